// Stand-in for the Cast framework's MediaTrack (com.google.android.gms.cast): one text track of
// the loaded media.
package com.google.android.gms.cast;

public class MediaTrack {
    public static final int TYPE_TEXT = 1;
    public static final int SUBTYPE_SUBTITLES = 1;
    private final long id;
    private final int type;
    private String contentId;
    private String contentType;
    private String name;
    private String language;
    private int subtype;

    MediaTrack(long id, int type) { this.id = id; this.type = type; }

    public long getId() { return id; }
    public int getType() { return type; }
    public String getContentId() { return contentId; }
    public String getContentType() { return contentType; }
    public String getName() { return name; }
    public String getLanguage() { return language; }
    public int getSubtype() { return subtype; }

    public static class Builder {
        private final MediaTrack track;

        /**
         * Any type is accepted here, while the Cast framework's Builder throws
         * IllegalArgumentException for an invalid track type.
         */
        public Builder(long id, int type) { track = new MediaTrack(id, type); }
        public Builder setContentId(String id) { track.contentId = id; return this; }
        public Builder setContentType(String type) { track.contentType = type; return this; }
        public Builder setName(String name) { track.name = name; return this; }
        public Builder setLanguage(String language) { track.language = language; return this; }
        public Builder setSubtype(int subtype) { track.subtype = subtype; return this; }
        public MediaTrack build() { return track; }
    }
}
