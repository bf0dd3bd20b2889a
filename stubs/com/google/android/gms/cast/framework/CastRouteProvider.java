// Part of the Cast framework stand-in: the MediaRouteProvider that publishes each Cast device a
// test adds (CastContext.addDevice) as a MediaRouter route of the Cast category, the device in the
// route's extras. Selecting such a route is what starts a session (SessionManager).
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;

import com.google.android.gms.cast.CastDevice;

import java.util.ArrayList;
import java.util.List;

final class CastRouteProvider extends MediaRouteProvider {
    private final String category;
    private final List<MediaRouteDescriptor> routes = new ArrayList<>();

    CastRouteProvider(Context context, String category) {
        super(context);
        this.category = category;
    }

    void addDevice(CastDevice device) {
        IntentFilter filter = new IntentFilter();
        filter.addCategory(category);
        Bundle extras = new Bundle();
        device.putInBundle(extras);
        routes.add(new MediaRouteDescriptor.Builder(device.getAddress(), device.getFriendlyName())
                .addControlFilter(filter).setExtras(extras).build());
        setDescriptor(new MediaRouteProviderDescriptor.Builder().addRoutes(routes).build());
    }

    // MediaRouter selects a route only through a controller; the session does the device's work.
    @Override
    public RouteController onCreateRouteController(String routeId) {
        return new RouteController() { };
    }
}
