/*
 * Handles clicks for three screens, chosen by actionId, with target cast to the type each case
 * expects. Id 0 retries the page load from the error screen, id 1 dismisses the snackbar and
 * closes the main activity with a fade, and any other id closes a download activity. The id and
 * the target must be paired correctly, because a wrong target type only fails, with a
 * ClassCastException, when the view is clicked.
 */
package app.permission;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.google.android.material.snackbar.Snackbar;

import pro.lanreria.android.App;
import pro.lanreria.android.MainActivity;
import pro.lanreria.android.R;
import pro.lanreria.android.data.DefaultAddress;
import pro.lanreria.android.download.DownloadActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ActionClickListener implements View.OnClickListener {

    /**
     * Chooses the branch in onClick; 0 and 1 have their own cases, and every other value takes the
     * default branch.
     */
    public final int actionId;
    /**
     * Must be an ErrorFragment for id 0, a MainActivity for id 1 and a DownloadActivity for any
     * other id.
     */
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
                    Intrinsics.throwUninitializedPropertyAccessException("delegate");
                    throw null;
                }
                MainActivity mainActivity = delegate.activity;
                mainActivity.getClass();
                // An empty pending address falls back to the default one, so the retry never calls
                // loadUrl with an empty URL.
                if (App.pendingUrl.length() == 0) {
                    App.pendingUrl = DefaultAddress.defaultUrl();
                }
                WebView webView = mainActivity.webView;
                if (webView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
                // the error screen covers the page: it goes away with the retry
                ((FrameLayout) mainActivity.findViewById(R.id.frmContainerError)).setVisibility(View.GONE);
                webView.loadUrl(App.pendingUrl, mainActivity.buildRequestHeaders());
                break;
            }
            case 1: {
                MainActivity mainActivity = (MainActivity) target;
                Snackbar snackbar = mainActivity.snackbar;
                if (snackbar == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("snack");
                    throw null;
                }
                snackbar.dismiss();
                // The transition is set before finish so that the closing uses the fade
                // animations.
                mainActivity.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                mainActivity.finish();
                break;
            }
            default: {
                Activity activity = (DownloadActivity) target;
                activity.finish();
                break;
            }
        }
    }
}
