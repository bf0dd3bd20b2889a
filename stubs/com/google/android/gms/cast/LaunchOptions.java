// Stand-in for the Cast framework's LaunchOptions (com.google.android.gms.cast): how a receiver
// application is launched.
package com.google.android.gms.cast;

public class LaunchOptions {
    public static final class Builder {
        private final LaunchOptions options = new LaunchOptions();

        /**
         * Ignores the flag, which the real builder stores.
         */
        public Builder setAndroidReceiverCompatible(boolean compatible) { return this; }

        public LaunchOptions build() { return options; }
    }
}
