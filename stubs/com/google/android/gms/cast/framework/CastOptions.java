// Stand-in for the Cast framework's CastOptions: the receiver application to launch and how.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.LaunchOptions;

public class CastOptions {
    private String receiverApplicationId;

    public String getReceiverApplicationId() { return receiverApplicationId; }

    public static final class Builder {
        private final CastOptions options = new CastOptions();

        public Builder setReceiverApplicationId(String id) { options.receiverApplicationId = id; return this; }
        // The stand-in launches no receiver application: the options are not kept.
        public Builder setLaunchOptions(LaunchOptions launchOptions) { return this; }
        /**
         * Returns the builder's own object every time, so a setter called after build changes
         * options already built; the library's build makes a new object.
         */
        public CastOptions build() { return options; }
    }
}
