// Stand-in for the Cast framework's SessionManager: like the real one it follows MediaRouter's
// route selection. A selected Cast route starts the one Cast session on the route's device, an
// unselected one ends it; the registered listeners hear both.
package com.google.android.gms.cast.framework;

import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {
    private final CastContext context;
    private final List<SessionManagerListener<CastSession>> listeners = new ArrayList<>();
    private CastSession current;

    SessionManager(CastContext context) { this.context = context; }

    // Added by CastContext with its merged selector, so it hears Cast routes only.
    final MediaRouter.Callback routeCallback = new MediaRouter.Callback() {
        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route, int reason) {
            startSession(CastDevice.getFromBundle(route.getExtras()));
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route, int reason) {
            endCurrentSession();
        }
    };

    public CastSession getCurrentCastSession() { return current; }

    @SuppressWarnings("unchecked")
    public <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> type) {
        // The type is ignored, so every listener hears every session; the library delivers to a
        // listener only sessions of the class it was added with.
        listeners.add((SessionManagerListener<CastSession>) listener);
    }

    public <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> type) {
        listeners.remove(listener);
    }

    private void startSession(CastDevice device) {
        endCurrentSession();
        CastSession session = new CastSession(device, context.getCastOptions().getReceiverApplicationId());
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) listener.onSessionStarting(session);
        session.connected = true;
        current = session;
        // The device's friendly name is passed where the library passes the session id.
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) listener.onSessionStarted(session, device.getFriendlyName());
    }

    private void endCurrentSession() {
        CastSession session = current;
        if (session == null) return;
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) listener.onSessionEnding(session);
        session.connected = false;
        current = null;
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) listener.onSessionEnded(session, 0);
    }
}
