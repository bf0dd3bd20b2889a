package app.permission;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import f.i0_2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import k0.l1_2;
import k0.m1_2;
import k0.n1_2;
import k0.o1_2;

import pro.lanreria.android.App;
import pro.lanreria.android.MainActivity;
import pro.lanreria.android.R;

public final class AppWebViewClient extends WebViewClient {
    public static final int defaultFlag = 0;
    public final MainActivity activity;

    public AppWebViewClient(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        int code = MainActivity.DEFAULT_CODE;
        MainActivity mainActivity = activity;
        ((FrameLayout) mainActivity.findViewById(R.id.frmContainerLoading)).setVisibility(8);
        View view = mainActivity.webView;
        if (view == null) {
            d8.f_2.E0("webView");
            throw null;
        }
        view.setVisibility(0);
        Log.d("TARVIK", "javaScript2: " + mainActivity.javaScriptResult);
        if (mainActivity.javaScriptResult.length() > 0) {
            mainActivity.runOnUiThread(new MainActionRunnable(mainActivity, 9));
        }
        if (webView != null) {
            webView.evaluateJavascript("\n            (function() {\n                var img = document.querySelector('img.wp-post-image');\n                return img ? img.src : '';\n            })();\n        ", new ImageUrlCallback(mainActivity));
        }
    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        boolean fullscreen;
        super.onPageStarted(webView, url, bitmap);
        int code = MainActivity.DEFAULT_CODE;
        MainActivity mainActivity = activity;

        mainActivity.getClass();

        Log.e("blbl", "URL: " + url);
        if (url == null) {
            url = "";
        }
        // player pages with query parameters are shown fullscreen in landscape
        try {
            Uri uri = Uri.parse(url);
            fullscreen = u8.i_2.J0(url, "/play/", false) && !uri.getQueryParameterNames().isEmpty();
        } catch (Exception ex) {
            fullscreen = false;
        }

        if (fullscreen == mainActivity.hasLoaded) {
            return;
        }
        Window window = mainActivity.getWindow();
        View decorView = mainActivity.getWindow().getDecorView();
        i0_2 mCompat = new i0_2(decorView, 14);

        d6.d_2 windowInsetsController;
        if (Build.VERSION.SDK_INT >= 35) {
            windowInsetsController = new o1_2(window, mCompat);
        } else if (Build.VERSION.SDK_INT >= 30) {
            windowInsetsController = new n1_2(window, mCompat);
        } else if (Build.VERSION.SDK_INT >= 26) {
            windowInsetsController = new m1_2(window, mCompat);
        } else {
            windowInsetsController = new l1_2(window, mCompat);
        }
        if (fullscreen) {
            windowInsetsController.g();
            windowInsetsController.o(2);
        } else {
            windowInsetsController.p();
            windowInsetsController.o(1);
        }
        mainActivity.setRequestedOrientation(fullscreen ? 0 : -1);
        mainActivity.hasLoaded = fullscreen;
    }

    @Override
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        int code = MainActivity.DEFAULT_CODE;
        MainActivity mainActivity = activity;
        if (mainActivity.isNetworkAvailable()) {
            MainActivity.showErrorFragment(mainActivity);
        } else {
            mainActivity.showNoNetFragment();
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        d8.f_2.w(webView, "view");
        d8.f_2.w(url, "url");
        MainActivity mainActivity = activity;
        mainActivity.getClass();

        mainActivity.lastUrl = url;

        if (u8.i_2.J0(url, "defaultwebpage.cgi", false)) {
            Context mainActivity2 = mainActivity;

            mainActivity2.getClass();
            MainActivity.deleteOldFiles(mainActivity2.getCacheDir());

            MainActivity.showErrorFragment(mainActivity);
        } else if (u8.i_2.g1(url, "tel:", false) || u8.i_2.g1(url, "t.me:", false) || u8.i_2.g1(url, "sms:", false) || u8.i_2.J0(url, "instagram://", false) || u8.i_2.J0(url, "tg://", false) || u8.i_2.J0(url, "whatsapp://", false) || u8.i_2.J0(url, "instagram.com", false) || u8.i_2.J0(url, "maps.google.com", false) || u8.i_2.J0(url, "whatsapp", false)) {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            mainActivity.startActivity(intent);
        } else {
            if (mainActivity.isNetworkAvailable()) {
                if (u8.i_2.M0(url, ".mp4") || u8.i_2.M0(url, ".vtt") || u8.i_2.M0(url, ".srt") || u8.i_2.M0(url, ".ass") || u8.i_2.M0(url, ".mkv") || u8.i_2.M0(url, ".mka") || u8.i_2.M0(url, ".mp3") || u8.i_2.M0(url, ".m4v")) {
                    mainActivity.getClass();
                    // a media link may carry several ';'-separated URLs, each downloaded separately
                    Iterable iterable = u8.i_2.e1(url, new String[]{";"});
                    ArrayList parts = new ArrayList(a8.j_2.Q0(iterable));
                    Iterator it = iterable.iterator();
                    while (it.hasNext()) {
                        parts.add(u8.i_2.k1((String) it.next()).toString());
                    }
                    ArrayList links = new ArrayList();
                    Iterator partIterator = parts.iterator();
                    while (partIterator.hasNext()) {
                        Object next = partIterator.next();
                        String part = (String) next;
                        if (part.length() > 0 && u8.i_2.g1(part, "http", false)) {
                            links.add(next);
                        }
                    }
                    ArrayList requests = new ArrayList();
                    File externalStoragePublicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    Iterator linkIterator = links.iterator();
                    int index = 0;
                    while (linkIterator.hasNext()) {
                        int nextIndex = index + 1;
                        if (index < 0) {
                            m7.c_2.E0();
                            throw null;
                        }
                        String downloadUrl = (String) linkIterator.next();
                        Log.d("TARVIK", "Start downloading: " + downloadUrl);
                        String lastPathSegment = Uri.parse(downloadUrl).getLastPathSegment();
                        if (lastPathSegment == null) {
                            lastPathSegment = a.i_2.h("file", index, ".mp4");
                        }
                        File file = new File(externalStoragePublicDirectory, lastPathSegment);
                        if (!isInsideFolder(externalStoragePublicDirectory, file)) {
                            file = new File(externalStoragePublicDirectory, a.i_2.h("file", index, ".mp4"));
                        }
                        String path = file.getAbsolutePath();
                        d8.f_2.t(path);

                        Map extras = m7.c_2.l0(new z7.f_2("imageUrl", mainActivity.pendingUrl));
                        d8.f_2.w(downloadUrl, "url");
                        x6.o_2 request = new x6.n_2(downloadUrl, path);
                        request.g = x6.k_2.HIGH;
                        request.h = x6.j_2.ALL;
                        request.a(new g7.j_2(extras));
                        request.f.put("User-Agent", "Mozilla/5.0");
                        request.j = x6.c_2.REPLACE_EXISTING;
                        requests.add(request);
                        index = nextIndex;
                    }
                    n8.n_2 resultHolder = new n8.n_2();

                    Context contextR = App.appContext;

                    b7.l_2 downloader = (b7.l_2) t7.e_2.b();
                    m3.i_2 listener = new m3.i_2(4, resultHolder, mainActivity);
                    synchronized (downloader.i) {
                        b7.e_2 fetchHandler = new b7.e_2(requests, downloader, listener);
                        downloader.c.d(fetchHandler);
                    }

                    return true;
                }

                ((FrameLayout) mainActivity.findViewById(R.id.frmContainerError)).setVisibility(8);
                ((FrameLayout) mainActivity.findViewById(R.id.frmContainerNoNet)).setVisibility(8);

                mainActivity.getClass();
                webView.loadUrl(url, mainActivity.buildRequestHeaders());
            } else {
                mainActivity.showNoNetFragment();
            }

        }
        return true;
    }

    // Whether the file resolves to a location directly or indirectly below the folder.
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException ex) {
            return false;
        }
    }
}
