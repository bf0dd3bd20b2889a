// Stand-in for the Cast framework's MediaLoadRequestData (com.google.android.gms.cast): what
// RemoteMediaClient.load sends to the receiver.
package com.google.android.gms.cast;

public class MediaLoadRequestData {
    private MediaInfo mediaInfo;
    private Boolean autoplay = true;
    private long[] activeTrackIds;

    public MediaInfo getMediaInfo() { return mediaInfo; }
    public Boolean getAutoplay() { return autoplay; }
    public long[] getActiveTrackIds() { return activeTrackIds; }

    public static class Builder {
        private final MediaLoadRequestData data = new MediaLoadRequestData();

        public Builder setMediaInfo(MediaInfo info) { data.mediaInfo = info; return this; }
        public Builder setAutoplay(Boolean autoplay) { data.autoplay = autoplay; return this; }
        public Builder setActiveTrackIds(long[] ids) { data.activeTrackIds = ids; return this; }
        public MediaLoadRequestData build() { return data; }
    }
}
