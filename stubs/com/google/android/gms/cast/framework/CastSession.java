// Stand-in for the Cast framework's CastSession: a connected Cast device and its media channel.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession extends Session {
    private final RemoteMediaClient remoteMediaClient;

    CastSession(CastDevice device, String receiverApplicationId) {
        this.remoteMediaClient = new RemoteMediaClient(device, receiverApplicationId);
    }

    public RemoteMediaClient getRemoteMediaClient() { return connected ? remoteMediaClient : null; }
}
