// Stand-in for the Cast framework's MediaInfo (com.google.android.gms.cast), written from the
// app's callers: what a receiver is asked to load. Google Play services is absent here.
package com.google.android.gms.cast;

import java.util.ArrayList;
import java.util.List;

public class MediaInfo {
    public static final int STREAM_TYPE_BUFFERED = 1;
    private final String contentId;
    private int streamType = STREAM_TYPE_BUFFERED;
    private String contentType;
    private MediaMetadata metadata;
    private List<MediaTrack> mediaTracks = new ArrayList<>();

    MediaInfo(String contentId) {
        this.contentId = contentId;
    }

    public String getContentId() { return contentId; }
    public int getStreamType() { return streamType; }
    public String getContentType() { return contentType; }
    public MediaMetadata getMetadata() { return metadata; }
    public List<MediaTrack> getMediaTracks() { return mediaTracks; }

    public static class Builder {
        private final MediaInfo info;

        public Builder(String contentId) { info = new MediaInfo(contentId); }
        public Builder setStreamType(int type) { info.streamType = type; return this; }
        public Builder setContentType(String type) { info.contentType = type; return this; }
        public Builder setMetadata(MediaMetadata metadata) { info.metadata = metadata; return this; }
        public Builder setMediaTracks(List<MediaTrack> tracks) { info.mediaTracks = new ArrayList<>(tracks); return this; }
        public MediaInfo build() { return info; }
    }
}
