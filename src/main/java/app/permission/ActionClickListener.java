package app.permission;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import pro.lanreria.android.ActivitySplash;
import pro.lanreria.android.App;
import pro.lanreria.android.MainActivity;
import pro.lanreria.android.R;
import pro.lanreria.android.download.DownloadActivity;

public final class ActionClickListener implements View.OnClickListener {

    public final int actionId;
    public final Object target;

    public ActionClickListener(int actionId, Object target) {
        this.actionId = actionId;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (actionId) {

            case 0: {
                ErrorFragment fragment = (ErrorFragment) target;
                ResponseCallback delegate = fragment.host;
                if (delegate == null) {
                    d8.f_2.E0("delegate");
                    throw null;
                }
                int code = MainActivity.DEFAULT_CODE;
                MainActivity mainActivity = delegate.activity;
                mainActivity.getClass();
                if (App.pendingUrl.length() == 0) {
                    int splashCode = ActivitySplash.DEFAULT_CODE;
                    App.pendingUrl = d6.d_2.b();
                }
                WebView webView = mainActivity.webView;
                if (webView == null) {
                    d8.f_2.E0("webView");
                    throw null;
                }
                webView.loadUrl(App.pendingUrl, mainActivity.buildRequestHeaders());
                break;
            }
            case 1: {
                MainActivity mainActivity = (MainActivity) target;
                l5.m_2 snackbar = mainActivity.snackbar;
                if (snackbar == null) {
                    d8.f_2.E0("snack");
                    throw null;
                }
                snackbar.a(3);
                mainActivity.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                mainActivity.finish();
                break;
            }
            default: {
                Activity activity = (DownloadActivity) target;
                int code = DownloadActivity.DEFAULT_CODE;
                activity.finish();
                break;
            }
        }
    }
}
