// Stand-in for the Cast framework's CastContext (Google Play services is absent here). It reads
// the app's OptionsProvider from the manifest meta-data like the real one, finds no devices on
// the network: a test adds one with addDevice.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.cast.CastDevice;

import java.util.ArrayList;
import java.util.List;

public class CastContext {
    public static final String OPTIONS_PROVIDER_CLASS_NAME_KEY =
            "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";
    private static CastContext instance;
    private final CastOptions options;
    private final SessionManager sessionManager = new SessionManager(this);
    private final List<CastDevice> devices = new ArrayList<>();

    private CastContext(CastOptions options) { this.options = options; }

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
                instance = new CastContext(provider.getCastOptions(context.getApplicationContext()));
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

    /** Devices found so far (only those a test added). */
    public List<CastDevice> getDevices() { return new ArrayList<>(devices); }

    public void addDevice(CastDevice device) { devices.add(device); }
}
