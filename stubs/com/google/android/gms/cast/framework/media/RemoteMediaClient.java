// Stand-in for the Cast framework's RemoteMediaClient: the media channel of a Cast session. It
// really sends the Cast media messages (LOAD, EDIT_TRACKS_INFO) as JSON, by HTTP POST to the
// device's address, and reads the player state the device answers with.
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.TextTrackStyle;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class RemoteMediaClient {
    public interface MediaChannelResult extends Result {
    }

    public abstract static class Callback {
        public void onStatusUpdated() {}
    }

    private final CastDevice device;
    private final String receiverApplicationId;
    private final List<Callback> callbacks = new ArrayList<>();
    // The protocol's names of MediaInfo's stream types and MediaTrack's types and subtypes, by value
    // (no subtype: none sent).
    private static final String[] STREAM_TYPES = {"NONE", "BUFFERED", "LIVE"};
    private static final String[] TRACK_TYPES = {"UNKNOWN", "TEXT", "AUDIO", "VIDEO"};
    private static final String[] TRACK_SUBTYPES = {null, "SUBTITLES", "CAPTIONS", "DESCRIPTIONS", "CHAPTERS", "METADATA"};
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile String playerState = "IDLE";

    public RemoteMediaClient(CastDevice device, String receiverApplicationId) {
        this.device = device;
        this.receiverApplicationId = receiverApplicationId;
    }

    public void registerCallback(Callback callback) { callbacks.add(callback); }
    public boolean isPlaying() { return "PLAYING".equals(playerState); }

    public PendingResult<MediaChannelResult> load(MediaLoadRequestData request) {
        try {
            MediaInfo info = request.getMediaInfo();
            JSONObject media = new JSONObject()
                    .put("contentId", info.getContentId())
                    .put("contentType", info.getContentType())
                    .put("streamType", STREAM_TYPES[info.getStreamType()]);
            if (info.getMetadata() != null) {
                media.put("metadata", new JSONObject().put("title",
                        info.getMetadata().getString(MediaMetadata.KEY_TITLE)));
            }
            JSONArray tracks = new JSONArray();
            for (MediaTrack track : info.getMediaTracks()) {
                tracks.put(new JSONObject().put("trackId", track.getId()).put("type", TRACK_TYPES[track.getType()])
                        .put("trackContentId", track.getContentId()).put("trackContentType", track.getContentType())
                        .put("name", track.getName()).put("language", track.getLanguage()).put("subtype", TRACK_SUBTYPES[track.getSubtype()]));
            }
            media.put("tracks", tracks);
            JSONArray active = new JSONArray();
            if (request.getActiveTrackIds() != null) for (long id : request.getActiveTrackIds()) active.put(id);
            JSONObject message = new JSONObject().put("type", "LOAD").put("appId", receiverApplicationId)
                    .put("media", media).put("autoplay", request.getAutoplay())
                    .put("activeTrackIds", active);
            return send(message);
        } catch (Exception e) {
            return send(null);
        }
    }

    public PendingResult<MediaChannelResult> setTextTrackStyle(TextTrackStyle style) {
        try {
            JSONObject styleJson = new JSONObject()
                    .put("foregroundColor", style.getForegroundColor()).put("backgroundColor", style.getBackgroundColor())
                    .put("edgeType", style.getEdgeType()).put("edgeColor", style.getEdgeColor())
                    .put("fontFamily", style.getFontFamily()).put("fontScale", style.getFontScale());
            return send(new JSONObject().put("type", "EDIT_TRACKS_INFO").put("textTrackStyle", styleJson));
        } catch (Exception e) {
            return send(null);
        }
    }

    // Posts the message on a worker thread; the answer's playerState becomes this client's state.
    private PendingResult<MediaChannelResult> send(JSONObject message) {
        ChannelPendingResult result = new ChannelPendingResult(main);
        new Thread(() -> {
            Status status;
            try {
                if (message == null) throw new IllegalArgumentException("bad request");
                HttpURLConnection connection = (HttpURLConnection) new URL(device.getAddress()).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(message.toString().getBytes(StandardCharsets.UTF_8));
                }
                int code = connection.getResponseCode();
                if (code / 100 != 2) throw new IllegalStateException("HTTP " + code);
                try (InputStream in = connection.getInputStream()) {
                    String body = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
                    if (!body.isEmpty()) playerState = new JSONObject(body).optString("playerState", playerState);
                }
                status = Status.RESULT_SUCCESS;
            } catch (Exception e) {
                status = new Status(2100, e.getMessage());
            }
            Status done = status;
            main.post(() -> {
                for (Callback cb : new ArrayList<>(callbacks)) cb.onStatusUpdated();
            });
            result.complete(() -> done);
        }).start();
        return result;
    }

    static final class ChannelPendingResult extends PendingResult<MediaChannelResult> {
        private final Handler main;
        private final CountDownLatch latch = new CountDownLatch(1);
        private MediaChannelResult result;
        private ResultCallback<? super MediaChannelResult> callback;
        private boolean canceled;

        ChannelPendingResult(Handler main) { this.main = main; }

        synchronized void complete(MediaChannelResult r) {
            result = r;
            latch.countDown();
            deliver();
        }

        private synchronized void deliver() {
            if (result != null && callback != null && !canceled) {
                ResultCallback<? super MediaChannelResult> cb = callback;
                MediaChannelResult r = result;
                callback = null;
                main.post(() -> cb.onResult(r));
            }
        }

        @Override public MediaChannelResult await() {
            // The library throws when await is called on the main thread, but this one blocks it;
            // an interrupt gives null here, where the library returns a result with an interrupted
            // status.
            try { latch.await(); } catch (InterruptedException ignored) { }
            return result;
        }

        @Override public MediaChannelResult await(long time, TimeUnit unit) {
            // When the time runs out this returns null, where the library returns a result whose
            // status reports the timeout.
            try { latch.await(time, unit); } catch (InterruptedException ignored) { }
            return result;
        }

        @Override public synchronized void cancel() { canceled = true; }
        @Override public synchronized boolean isCanceled() { return canceled; }

        @Override public synchronized void setResultCallback(ResultCallback<? super MediaChannelResult> cb) {
            callback = cb;
            deliver();
        }

        @Override public void setResultCallback(ResultCallback<? super MediaChannelResult> cb, long time, TimeUnit unit) {
            // The time limit is ignored, so the callback waits for the reply however long it
            // takes; the library instead delivers a timed-out result once the time passes.
            setResultCallback(cb);
        }
    }
}
