/*
 * Must be posted to the UI thread, where WebView calls belong; it runs the page's set_version
 * function with value by loading a javascript: URL.
 */
package app.permission;

import android.webkit.WebView;

import pro.lanreria.android.MainActivity;

// Answers a page's call with a value, on the UI thread (20: the version asked by get_version()).
public final class PageCallRunnable implements Runnable {

    public final int actionId;
    public final MainActivity activity;
    public final String value;

    public PageCallRunnable(int actionId, MainActivity activity, String value) {
        this.actionId = actionId;
        this.activity = activity;
        this.value = value;
    }

    @Override
    public final void run() {
        WebView webView = activity.webView;
        webView.loadUrl("javascript: set_version('" + value + "')");
    }
}
