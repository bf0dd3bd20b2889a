/*
 * Supplies the Cast framework with its configuration: getCastOptions names the receiver
 * application and attaches launch options, while getAdditionalSessionProviders contributes no
 * further session providers.
 */
package pro.lanreria.android;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import java.util.List;

import com.google.android.gms.cast.LaunchOptions;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;

public final class CastOptionsProvider implements OptionsProvider {
    
    /**
     * Builds the cast options for the default media receiver with launch options enabled; every
     * other option keeps the builder's default.
     */
    public CastOptions getCastOptions(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Marks the sender as compatible with Android receivers; these launch options then travel
        // inside the CastOptions built below.
        LaunchOptions launchOptions = new LaunchOptions.Builder().setAndroidReceiverCompatible(true).build();
        return new CastOptions.Builder().setReceiverApplicationId("CC1AD845").setLaunchOptions(launchOptions)
                .build();
    }
    
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // No extra providers are supplied; the context is only null-checked and is otherwise
        // unused.
        return null;
    }
}
