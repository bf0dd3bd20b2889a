// Stand-in for the Cast framework's CastContext (Google Play services is absent here). It reads
// the app's OptionsProvider from the manifest meta-data like the real one. Its devices are routes
// of Android's MediaRouter in the Cast category of the receiver id: it finds none on the network,
// a test adds one with addDevice.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;

public class CastContext {
    public static final String OPTIONS_PROVIDER_CLASS_NAME_KEY =
            "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";
    private static CastContext instance;
    private final CastOptions options;
    private final SessionManager sessionManager = new SessionManager(this);
    private final Context context;
    private final MediaRouteSelector mergedSelector;
    private final CastRouteProvider provider;
    // Held: MediaRouter keeps its routers, and so their callbacks, by weak reference.
    private MediaRouter router;

    private CastContext(Context context, CastOptions options) {
        this.context = context.getApplicationContext();
        this.options = options;
        String category = "com.google.android.gms.cast.CATEGORY_CAST/" + options.getReceiverApplicationId();
        mergedSelector = new MediaRouteSelector.Builder().addControlCategory(category).build();
        provider = new CastRouteProvider(this.context, category);
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        if (instance == null) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);
                String name = info.metaData == null ? null : info.metaData.getString(OPTIONS_PROVIDER_CLASS_NAME_KEY);
                if (name == null) {
                    throw new IllegalStateException("The fully qualified name of the implementation of OptionsProvider must be provided as a metadata in the AndroidManifest.xml with key " + OPTIONS_PROVIDER_CLASS_NAME_KEY + ".");
                }
                OptionsProvider provider = (OptionsProvider) Class.forName(name).getDeclaredConstructor().newInstance();
                // Only getCastOptions is asked for here; getAdditionalSessionProviders is never
                // called, while the Cast framework also takes the session providers it returns.
                instance = new CastContext(context, provider.getCastOptions(context.getApplicationContext()));
            } catch (IllegalStateException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalStateException("Failed to initialize CastContext.", e);
            }
        }
        return instance;
    }

    public CastOptions getCastOptions() { return options; }
    public SessionManager getSessionManager() { return sessionManager; }
    public MediaRouteSelector getMergedSelector() { return mergedSelector; }

    /**
     * Publishes a device as a MediaRouter route (this stand-in discovers none itself). The provider
     * and the session manager's route callback join the process's MediaRouter here, where there is
     * first something to select; joining again changes nothing.
     */
    public void addDevice(CastDevice device) {
        provider.addDevice(device);
        router = MediaRouter.getInstance(context);
        router.addProvider(provider);
        router.addCallback(mergedSelector, sessionManager.routeCallback);
    }
}
