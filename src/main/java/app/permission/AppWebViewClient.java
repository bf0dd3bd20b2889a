/*
 * Page-loading client for the main activity's WebView. onPageStarted switches player pages to
 * fullscreen landscape. onPageFinished hides the loading screen, runs the script held in
 * pageScript and reads the page's featured image URL into pageImageUrl through ImageUrlCallback.
 * shouldOverrideUrlLoading handles every navigation itself and always returns true: the error-page
 * address goes to the error screen, phone, SMS and messenger links go to outside apps, media links
 * go to the shared download queue tagged with pageImageUrl, player pages go to PlayerStarter, and
 * all other URLs load in the WebView with the activity's headers.
 */
package app.permission;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.tonyodev.fetch2.EnqueueAction;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2.Priority;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2core.Extras;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import pro.lanreria.android.App;
import pro.lanreria.android.MainActivity;
import pro.lanreria.android.R;

import kotlin.jvm.internal.Intrinsics;

public final class AppWebViewClient extends WebViewClient {
    public final MainActivity activity;

    public AppWebViewClient(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        ((FrameLayout) activity.findViewById(R.id.frmContainerLoading)).setVisibility(View.GONE);
        // The loading overlay is hidden and the WebView shown each time a page finishes loading.
        View view = activity.webView;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
        view.setVisibility(View.VISIBLE);
        Log.d("TARVIK", "javaScript2: " + activity.pageScript);
        // The script runs only after ResponseCallback has stored a non-empty body. It is posted to
        // the UI thread as MainActionRunnable id 9, and it runs again on every finished page.
        if (activity.pageScript.length() > 0) {
            activity.runOnUiThread(new MainActionRunnable(activity, 9));
        }
        if (webView != null) {
            // The snippet returns the src of the first img.wp-post-image, or an empty string when
            // there is none. evaluateJavascript delivers the result JSON-encoded, which is why
            // ImageUrlCallback strips the quotes.
            webView.evaluateJavascript("\n            (function() {\n                var img = document.querySelector('img.wp-post-image');\n                return img ? img.src : '';\n            })();\n        ", new ImageUrlCallback(activity));
        }
    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        boolean fullscreen;
        super.onPageStarted(webView, url, bitmap);

        activity.getClass();

        Log.e("blbl", "URL: " + url);
        // A null URL becomes empty, so parsing and the contains test never see null, and the page
        // then counts as not fullscreen.
        if (url == null) {
            url = "";
        }
        // player pages with query parameters are shown fullscreen in landscape
        try {
            Uri uri = Uri.parse(url);
            // For example, a path with /play/12?ep=3 is fullscreen, /play/12 with no query is not,
            // and a query on a path without "/play/" is not.
            fullscreen = StringsKt.contains(url, "/play/", false) && !uri.getQueryParameterNames().isEmpty();
        } catch (Exception ex) {
            fullscreen = false;
        }

        // Only a change of state touches the window, so repeated loads of the same kind leave the
        // bars and the orientation as they are.
        if (fullscreen == activity.isFullscreen) {
            return;
        }
        Window window = activity.getWindow();
        View decorView = activity.getWindow().getDecorView();
        WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(window, decorView);
        if (fullscreen) {
            windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
            // With this behaviour a swipe shows the bars briefly over the content; the other
            // branch restores the default behaviour.
            windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        } else {
            windowInsetsController.show(WindowInsetsCompat.Type.systemBars());
            windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_DEFAULT);
        }
        // UNSPECIFIED releases the landscape lock and lets the system choose the orientation
        // again.
        activity.setRequestedOrientation(fullscreen ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // Recorded after the window changes, so the comparison above always reflects what is on
        // screen.
        activity.isFullscreen = fullscreen;
    }

    @Override
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        // Connectivity decides which overlay appears: a failed load while a network is available
        // shows the error screen, and a failed load without a network shows the no-net screen.
        if (activity.isNetworkAvailable()) {
            MainActivity.showErrorFragment(activity);
        } else {
            activity.showNoNetFragment();
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        Intrinsics.checkNotNullParameter(webView, "view");
        Intrinsics.checkNotNullParameter(url, "url");
        // Every navigation attempt is recorded, including links handed to other apps and links
        // that are downloaded.
        activity.lastUrl = url;

        // A URL containing defaultwebpage.cgi is never loaded; the cache directory is passed to
        // deleteOldFiles and the error screen is shown instead.
        if (StringsKt.contains(url, "defaultwebpage.cgi", false)) {
            MainActivity.deleteOldFiles(activity.getCacheDir());

            MainActivity.showErrorFragment(activity);
        } else if (StringsKt.startsWith(url, "tel:", false) || StringsKt.startsWith(url, "t.me:", false) || StringsKt.startsWith(url, "sms:", false) || StringsKt.contains(url, "instagram://", false) || StringsKt.contains(url, "tg://", false) || StringsKt.contains(url, "whatsapp://", false) || StringsKt.contains(url, "instagram.com", false) || StringsKt.contains(url, "maps.google.com", false) || StringsKt.contains(url, "whatsapp", false)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            try {
                // If no app handles the link it is dropped, and the WebView stays on the current
                // page because true is returned.
                activity.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                // no app on the device opens this kind of link
            }
        } else {
            if (activity.isNetworkAvailable()) {
                // Only the end of the whole URL is tested. A media link followed by a query string
                // therefore loads in the WebView, and when several links are joined with ';' only
                // the last one's extension decides.
                if (StringsKt.endsWith(url, ".mp4", false) || StringsKt.endsWith(url, ".vtt", false) || StringsKt.endsWith(url, ".srt", false) || StringsKt.endsWith(url, ".ass", false) || StringsKt.endsWith(url, ".mkv", false) || StringsKt.endsWith(url, ".mka", false) || StringsKt.endsWith(url, ".mp3", false) || StringsKt.endsWith(url, ".m4v", false)) {
                    // a media link may carry several ';'-separated URLs, each downloaded separately
                    Iterable iterable = StringsKt.split(url, new String[]{";"}, false, 0);
                    ArrayList parts = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
                    Iterator it = iterable.iterator();
                    while (it.hasNext()) {
                        parts.add(StringsKt.trim((String) it.next()).toString());
                    }
                    ArrayList links = new ArrayList();
                    Iterator partIterator = parts.iterator();
                    while (partIterator.hasNext()) {
                        Object next = partIterator.next();
                        String part = (String) next;
                        if (part.length() > 0 && StringsKt.startsWith(part, "http", false)) {
                            links.add(next);
                        }
                    }
                    ArrayList requests = new ArrayList();
                    File externalStoragePublicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    Iterator linkIterator = links.iterator();
                    int index = 0;
                    while (linkIterator.hasNext()) {
                        int nextIndex = index + 1;
                        // Throws if the counter has wrapped to a negative value, so index always
                        // equals the link's position among the kept links.
                        if (index < 0) {
                            CollectionsKt.throwIndexOverflow();
                            throw null;
                        }
                        String downloadUrl = (String) linkIterator.next();
                        Log.d("TARVIK", "Start downloading: " + downloadUrl);
                        String lastPathSegment = Uri.parse(downloadUrl).getLastPathSegment();
                        // A URL with no path segment gets the name fileN.mp4, where N is its
                        // position; for example, the first kept link gets file0.mp4.
                        if (lastPathSegment == null) {
                            lastPathSegment = "file" + index + ".mp4";
                        }
                        File file = new File(externalStoragePublicDirectory, lastPathSegment);
                        // A segment that resolves outside Downloads, such as a decoded name
                        // containing "../", is replaced by the positional name, so every target
                        // path stays inside the folder.
                        if (!isInsideFolder(externalStoragePublicDirectory, file)) {
                            file = new File(externalStoragePublicDirectory, "file" + index + ".mp4");
                        }
                        String path = file.getAbsolutePath();
                        Intrinsics.checkNotNull(path);

                        // Each request carries the image URL read from the page that finished
                        // loading last, not necessarily the page that holds the media link.
                        Map extras = MapsKt.mapOf(new Pair("imageUrl", activity.pageImageUrl));
                        Intrinsics.checkNotNullParameter(downloadUrl, "url");
                        Request request = new Request(downloadUrl, path);
                        request.priority = Priority.HIGH;
                        request.networkType = NetworkType.ALL;
                        request.extras = new Extras(extras);
                        request.headers.put("User-Agent", "Mozilla/5.0");
                        // With REPLACE_EXISTING, a new request for a file path already known to
                        // the downloader replaces the earlier one instead of being added beside
                        // it.
                        request.enqueueAction = EnqueueAction.REPLACE_EXISTING;
                        requests.add(request);
                        index = nextIndex;
                    }
                    Ref.ObjectRef resultHolder = new Ref.ObjectRef();

                    // All requests go to the shared App.fetchInstance in one batch, and
                    // EnqueueCallback receives the outcome of the enqueue.
                    Fetch downloader = App.fetchInstance;
                    EnqueueCallback listener = new EnqueueCallback(4, resultHolder, activity);
                    downloader.enqueue(requests, listener);

                    // Returning true keeps the WebView on the current page while the files
                    // download.
                    return true;
                }

                // a player page plays in the native player
                if (PlayerStarter.isPlayerPage(url)) {
                    new Thread(new PlayerStarter(activity, url)).start();
                    return true;
                }

                ((FrameLayout) activity.findViewById(R.id.frmContainerError)).setVisibility(View.GONE);
                ((FrameLayout) activity.findViewById(R.id.frmContainerNoNet)).setVisibility(View.GONE);

                // Loading through loadUrl instead of returning false sends the activity's headers
                // with every in-app navigation, and the final return true stops the WebView from
                // loading the URL a second time.
                webView.loadUrl(url, activity.buildRequestHeaders());
            } else {
                // Without a network, a navigation never reaches the WebView.
                activity.showNoNetFragment();
            }

        }
        return true;
    }

    // Whether the file resolves to a location directly or indirectly below the folder.
    private static boolean isInsideFolder(File folder, File file) {
        // Canonical paths resolve "..", "." and symbolic links before the comparison, and an
        // IOException counts as outside the folder.
        try {
            String base = folder.getCanonicalPath();
            String target = file.getCanonicalPath();
            // The separator appended to base stops a sibling folder whose name only starts the
            // same way, such as Downloads2, from passing as inside Downloads.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException ex) {
            return false;
        }
    }
}
