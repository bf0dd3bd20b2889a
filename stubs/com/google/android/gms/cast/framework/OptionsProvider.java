// Stand-in for the Cast framework's OptionsProvider: the app class named in the manifest's
// OPTIONS_PROVIDER_CLASS_NAME meta-data, which CastContext asks for its options.
package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.List;

public interface OptionsProvider {
    CastOptions getCastOptions(Context context);

    List<SessionProvider> getAdditionalSessionProviders(Context context);
}
