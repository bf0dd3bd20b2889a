/*
 * Turns a WebView download request into a START intent for DownloadServiceExt2, carrying the URL
 * and a file name; the user agent and content length are not passed on.
 */
package app.permission;

import android.content.Intent;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import androidx.core.content.ContextCompat;

import pro.lanreria.android.MainActivity;
import pro.lanreria.android.download.DownloadServiceExt2;

// The WebView's download listener: a file the page offers goes to the download service's queue.
public final class DownloadHandler implements DownloadListener {

    public final MainActivity activity;

    public DownloadHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        Intent intent = new Intent(activity, DownloadServiceExt2.class).setAction("START");
        intent.putExtra("url", url);
        // The name is guessed from the URL, the Content-Disposition header and the MIME type.
        intent.putExtra("fileName", URLUtil.guessFileName(url, contentDisposition, mimeType));
        // the service runs in the foreground while it downloads
        ContextCompat.startForegroundService(activity, intent);
    }
}
