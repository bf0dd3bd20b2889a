/*
 * Receives the result of the image-lookup script run in AppWebViewClient.onPageFinished. It
 * removes the surrounding double quotes and stores the image URL in the activity's pageImageUrl,
 * or an empty string when the page has no image. Downloads queued afterwards read that field, so
 * they carry the image of the last page whose lookup finished.
 */
package app.permission;

import android.util.Log;
import android.webkit.ValueCallback;

import pro.lanreria.android.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ImageUrlCallback implements ValueCallback {

    public final MainActivity activity;

    public ImageUrlCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceiveValue(Object value) {
        String raw = (String) value;
        Intrinsics.checkNotNull(raw);
        // strip the surrounding quotes of the JavaScript string result
        char[] trimChars = {'"'};
        int end = raw.length() - 1;
        boolean trimmingEnd = false;
        int start = 0;
        // Trims quotes from the front until a character is not a quote, then from the back. For
        // example, "\"x.jpg\"" becomes x.jpg and the two-character result "\"\"" becomes empty.
        while (start <= end) {
            char current = raw.charAt(trimmingEnd ? end : start);
            boolean matched = false;
            int index = 0;
            while (true) {
                // There is only one trim character, so reaching index 1 means the current
                // character matched none.
                if (index >= 1) {
                    matched = false;
                    break;
                }
                char candidate = trimChars[index];
                boolean equal = current == candidate;
                if (!equal) {
                    index++;
                } else if (index >= 0) {
                    matched = true;
                    break;
                } else {
                    matched = false;
                    break;
                }
            }
            if (trimmingEnd) {
                if (matched) {
                    end--;
                } else {
                    break;
                }
            } else if (matched) {
                start++;
            } else {
                trimmingEnd = true;
            }
        }
        String urlString = raw.subSequence(start, end + 1).toString();

        // An empty result stores an empty pageImageUrl instead of keeping the previous page's
        // image; only the log text differs.
        if (urlString.length() > 0) {
            activity.pageImageUrl = urlString;
        } else {
            activity.pageImageUrl = "";
            urlString = "Image not found";
        }
        Log.d("MainImageURL", urlString);
    }
}
