/*
 * Handles the no-net screen's two buttons: id 0 retries and id 1 opens the activity's supportLink.
 * Both buttons reach the activity through the fragment's host, which must be set before either is
 * clicked, or the click throws.
 */
package app.permission;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import pro.lanreria.android.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class NoInternetClickListener implements View.OnClickListener {

    public final int actionId;
    public final NoInternetFragment fragment;

    public NoInternetClickListener(NoInternetFragment fragment, int actionId) {
        this.actionId = actionId;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (actionId) {
            case 0: {

                ResponseCallback delegate = fragment.host;

                if (delegate == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("delegate");
                    throw null;
                }
                MainActivity mainActivity = delegate.activity;
                if (mainActivity.isNetworkAvailable()) {
                    // When a network is available, the retry runs 800 ms later on the main looper
                    // as MainActionRunnable id 10. That id takes the default branch, which hides
                    // the no-net screen and loads or reloads the page.
                    new Handler(Looper.getMainLooper()).postDelayed(new MainActionRunnable(mainActivity, 10), 800L);
                    return;
                } else {
                    // Still offline, so the no-net screen is requested again and no load is
                    // attempted.
                    mainActivity.showNoNetFragment();
                    return;
                }
            }
            default: {
                ResponseCallback delegate = fragment.host;
                if (delegate == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("delegate");
                    throw null;
                }
                MainActivity mainActivity = delegate.activity;
                String telegramUrl = mainActivity.supportLink;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(telegramUrl));
                // Setting the package limits the view intent to that one app. When the app is
                // missing, startActivity throws ActivityNotFoundException and the fallback sends
                // the same link without a package.
                intent.setPackage("org.telegram.messenger");

                try {
                    mainActivity.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    // Telegram app is missing, open the link in any viewer
                    Intent fallbackIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(telegramUrl));
                    mainActivity.startActivity(fallbackIntent);
                }
                return;
            }
        }
    }
}
