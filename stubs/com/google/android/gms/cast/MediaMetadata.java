// Stand-in for the Cast framework's MediaMetadata (com.google.android.gms.cast): typed string
// values describing the loaded media.
package com.google.android.gms.cast;

import java.util.LinkedHashMap;
import java.util.Map;

public class MediaMetadata {
    public static final int MEDIA_TYPE_MOVIE = 1;
    public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";
    private final Map<String, String> values = new LinkedHashMap<>();

    /**
     * Ignores mediaType, which the Cast framework's MediaMetadata keeps for getMediaType.
     */
    public MediaMetadata(int mediaType) { }
    public void putString(String key, String value) { values.put(key, value); }
    public String getString(String key) { return values.get(key); }
}
