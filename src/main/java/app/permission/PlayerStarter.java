/*
 * Runs off the UI thread because it makes a blocking HTTP call, then posts the outcome back; a
 * found item is stored in App before VideoPlayerActivity starts.
 */
package app.permission;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;

import okhttp3.Request;
import okhttp3.Response;

import pro.lanreria.android.App;
import pro.lanreria.android.MainActivity;
import pro.lanreria.android.data.Item;
import pro.lanreria.android.ui.VideoPlayerActivity;

/**
 * Opens a player page (/play/ with a query) in the native player: the page's item is asked from
 * the site as JSON, then the player starts on it. If the site gives no item, the page loads in
 * the WebView as before.
 */
public final class PlayerStarter implements Runnable {
    private final MainActivity activity;
    private final String url;

    public PlayerStarter(MainActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    // The rule onPageStarted uses for player pages.
    public static boolean isPlayerPage(String url) {
        // A path containing /play/ with a query such as ?id=5 counts as a player page; /play/
        // without a query does not.
        return url.contains("/play/") && !Uri.parse(url).getQueryParameterNames().isEmpty();
    }

    @Override
    public void run() {
        // Stays null on any exception, a non-2xx reply or a JSON null body. Uri.encode below keeps
        // the page URL's own ? and & from splitting the query.
        Item item = null;
        // Built inside the try: without a site address (App.baseUrl empty) the page loads as is.
        try (Response response = activity.getClient().newCall(new Request.Builder()
                .url(App.baseUrl + "/api/item?url=" + Uri.encode(url))
                .build()).execute()) {
            if (response.isSuccessful() && response.body() != null) {
                item = new Gson().fromJson(response.body().string(), Item.class);
            }
        } catch (Exception e) {
            Log.e("TARVIK", "item of " + url, e);
        }
        // An effectively final copy, so the lambda can use it.
        Item found = item;
        activity.runOnUiThread(() -> {
            if (found == null) {
                // The fallback load sends the activity's request headers.
                activity.webView.loadUrl(url, activity.buildRequestHeaders());
                return;
            }
            // Both are set before the activity starts.
            App.Companion.setLaunchUrl(url);
            App.currentItem = found;
            Intent intent = new Intent(activity, VideoPlayerActivity.class);
            intent.putExtra("WEB_URL", url);
            activity.startActivity(intent);
        });
    }
}
