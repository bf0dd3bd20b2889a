// Stand-in for the Cast framework's CastOptions: the receiver application to launch and how.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.LaunchOptions;

public class CastOptions {
    private String receiverApplicationId;
    private LaunchOptions launchOptions = new LaunchOptions.Builder().build();

    public String getReceiverApplicationId() { return receiverApplicationId; }
    public LaunchOptions getLaunchOptions() { return launchOptions; }

    public static final class Builder {
        private final CastOptions options = new CastOptions();

        public Builder setReceiverApplicationId(String id) { options.receiverApplicationId = id; return this; }
        public Builder setLaunchOptions(LaunchOptions launchOptions) { options.launchOptions = launchOptions; return this; }
        public CastOptions build() { return options; }
    }
}
