// Stand-in for Connect SDK's MediaInfo (com.connectsdk.core; the library is not served): the
// media a TV is asked to play.
package com.connectsdk.core;

public class MediaInfo {
    private final String url;
    private final String mimeType;
    private String title;
    private String description;
    private SubtitleInfo subtitleInfo;

    MediaInfo(String url, String mimeType) { this.url = url; this.mimeType = mimeType; }

    public String getUrl() { return url; }
    public String getMimeType() { return mimeType; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public SubtitleInfo getSubtitleInfo() { return subtitleInfo; }

    public static class Builder {
        private final MediaInfo info;

        public Builder(String url, String mimeType) { info = new MediaInfo(url, mimeType); }
        public Builder setTitle(String title) { info.title = title; return this; }
        public Builder setDescription(String description) { info.description = description; return this; }
        public Builder setSubtitleInfo(SubtitleInfo subtitle) { info.subtitleInfo = subtitle; return this; }
        public MediaInfo build() { return info; }
    }
}
