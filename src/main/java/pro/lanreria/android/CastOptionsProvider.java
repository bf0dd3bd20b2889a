package pro.lanreria.android;

import castutil.PatternHolder;

import runtime.Intrinsics;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import cast.LaunchOptions;

import castframework.CastOptions;
import castframework.CastMediaOptions;
import castframework.CastLaunchOptions;

import castreceiver.CastReceiverOptions;

public final class CastOptionsProvider {
    
    /**
     * Builds the cast options with launch options enabled and empty namespace and extras lists.
     * The constructor arguments are positional, so reordering them changes which option each value
     * sets.
     */
    public CastOptions getCastOptions(Context appContext) {
        Intrinsics.checkNotNullParameter(appContext, "context");
        LaunchOptions launchOptions = new LaunchOptions();
        launchOptions.enabled = true;
        ArrayList namespaces = new ArrayList<>();
        // The default locale is read, but the results are not used
        Locale locale = Locale.getDefault();
        Pattern pattern = PatternHolder.pattern;
        locale.getLanguage();
        TextUtils.isEmpty(locale.getCountry());
        TextUtils.isEmpty(locale.getVariant());
        ArrayList extras = new ArrayList<>();
        // Throws NullPointerException when CastOptions.ANALYTICS_OPTIONS is null, so that static
        // must be set before this method runs.
        CastReceiverOptions castReceiverOptions = CastOptions.ANALYTICS_OPTIONS;
        if (castReceiverOptions == null) {
            throw new NullPointerException("use Optional.orNull() instead of Optional.or(null)");
        }
        CastMediaOptions mediaOptions = CastOptions.MEDIA_OPTIONS;
        CastLaunchOptions castLaunchOptions = CastOptions.LAUNCH_OPTIONS;
        return new CastOptions("CC1AD845", namespaces, false, launchOptions, true, castReceiverOptions, true,
                0.05000000074505806, false, false, false, extras, true, false, mediaOptions, castLaunchOptions,
                false, false);
    }
    
    /**
     * After the context null check, this returns null for every context.
     */
    public List<com.google.android.gms.internal.cast.i> getAdditionalSessionProviders(Context appContext) {
        Intrinsics.checkNotNullParameter(appContext, "context");
        return null;
    }
}
