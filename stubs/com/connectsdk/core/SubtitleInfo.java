// Stand-in for Connect SDK's SubtitleInfo (com.connectsdk.core): a subtitle file sent with media.
package com.connectsdk.core;

public class SubtitleInfo {
    private final String url;
    private String mimeType;
    private String language;
    private String label;

    SubtitleInfo(String url) { this.url = url; }

    public String getUrl() { return url; }
    public String getMimeType() { return mimeType; }
    public String getLanguage() { return language; }
    public String getLabel() { return label; }

    public static class Builder {
        private final SubtitleInfo info;

        public Builder(String url) { info = new SubtitleInfo(url); }
        public Builder setMimeType(String mimeType) { info.mimeType = mimeType; return this; }
        public Builder setLanguage(String language) { info.language = language; return this; }
        public Builder setLabel(String label) { info.label = label; return this; }
        public SubtitleInfo build() { return info; }
    }
}
