package app.permission;

import android.content.Intent;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import pro.lanreria.android.MainActivity;

// The WebView's download listener: a file the page offers goes to the download service's queue.
public final class DownloadHandler implements DownloadListener {

    // named, not referenced: the service is built in its own part of the app
    public static final String SERVICE = "pro.lanreria.android.download.DownloadServiceExt2";

    public final MainActivity activity;

    public DownloadHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        Intent intent = new Intent("START");
        intent.setClassName(activity, SERVICE);
        intent.putExtra("url", url);
        intent.putExtra("fileName", URLUtil.guessFileName(url, contentDisposition, mimeType));
        activity.startService(intent);
    }
}
