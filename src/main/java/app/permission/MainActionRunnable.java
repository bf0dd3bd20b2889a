/*
 * Runs one of the main activity's actions, chosen by actionId, both for work posted to the UI
 * thread and for calls from the page's JavaScript bridge thread that must move to it. Several ids
 * only repost another id with runOnUiThread: 1 posts 6, 5 posts 7 or 8, and 11 to 13 post 14 to
 * 16, so the window or WebView change itself happens on the UI thread. Ids 7, 8 and 9 call into
 * the page. Every id without a case of its own, including 10 from the no-net retry, hides the
 * no-net screen and then loads or reloads the page.
 */
package app.permission;

import android.Manifest;
import android.app.PictureInPictureParams;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import kotlin.jvm.internal.Intrinsics;

import pro.lanreria.android.App;
import pro.lanreria.android.MainActivity;
import pro.lanreria.android.R;
import pro.lanreria.android.data.DefaultAddress;
import pro.lanreria.android.download.DownloadActivity;

public final class MainActionRunnable implements Runnable {

    /**
     * Ids 10 and above 16 all fall to the default branch.
     */
    public final int actionId;
    public final MainActivity activity;

    public MainActionRunnable(MainActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (actionId) {
            case 0:
                activity.exitPressed = false;
                break;
            case 1:
                activity.runOnUiThread(new MainActionRunnable(activity, 6));
                break;
            case 2:
                // the page calls in on the JavaBridge thread; the screen changes on the UI thread
                activity.runOnUiThread(activity::showNoNetFragment);
                break;
            case 3:
                activity.startActivity(new Intent(activity, DownloadActivity.class));
                break;
            case 4:
                // Builds the permission dialog with a fresh PermissionDelegate and empty
                // arguments, and shows it under the tag dialogPermission.
                PermissionDelegate delegate = new PermissionDelegate();
                Bundle bundle = new Bundle();
                PermissionDialogFragment dialog = new PermissionDialogFragment();
                dialog.delegate = delegate;
                dialog.setArguments(bundle);

                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                dialog.show(fragmentManager, "dialogPermission");
                break;
            case 5:
                // Notifications are a runtime permission only from API 33. On older versions, or
                // once the permission is granted, the page is told ok through id 8.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    int checkPermission = ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS);

                    if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                        // The page is told no_ok before the system prompt is answered; the answer
                        // arrives in the activity's onRequestPermissionsResult under
                        // permissionRequestCode.
                        activity.runOnUiThread(new MainActionRunnable(activity, 7));
                        activity.requestPermissions(activity.requiredPermissions, activity.permissionRequestCode);
                        // Returning here skips the ok branch below.
                        return;
                    }
                }
                activity.runOnUiThread(new MainActionRunnable(activity, 8));
                break;
            case 6:

                try {
                    // The lookup is for this app's own package; if it throws anyway, the checked
                    // exception is rethrown unchanged.
                    String versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;

                    // The version name reaches the page through PageCallRunnable id 20 on the UI
                    // thread.
                    activity.runOnUiThread(new PageCallRunnable(20, activity, versionName));
                } catch (PackageManager.NameNotFoundException ex) {
                    throw rethrow(ex);
                }
                break;
            case 7:

                WebView webView = activity.webView;
                if (webView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
                // The javascript: URL calls permission_status in the loaded page, so the page must
                // define that function for the status to reach it.
                webView.loadUrl("javascript: permission_status('no_ok')");
                break;
            case 8:
                webView = activity.webView;
                if (webView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
                webView.loadUrl("javascript: permission_status('ok')");
                break;
            case 9:
                activity.getClass();
                Log.e("blbl", "jsCode");
                String pageScript = activity.pageScript;
                Log.e("blbl", "injectJavaScript" + pageScript);
                webView = activity.webView;
                if (webView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
                // Runs the whole fetched body as script without a result callback; onPageFinished
                // only posts this id when pageScript is non-empty.
                webView.evaluateJavascript(pageScript, null);
                break;
            case 11:
            case 12:
            case 13:
                // enterPiP, removeNotch and addNotch come on the JavaBridge thread: the window
                // changes on the UI thread
                activity.runOnUiThread(new MainActionRunnable(activity, actionId + 3));
                break;
            case 14:
                // Picture-in-picture needs API 26, so older devices ignore the request.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    activity.enterPictureInPictureMode(new PictureInPictureParams.Builder().build());
                }
                break;
            case 15:
            case 16:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
                    // 16 lets content extend into the cutout on the short edges and 15 keeps it
                    // out; below API 28 nothing changes.
                    attributes.layoutInDisplayCutoutMode = actionId == 16
                            ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                            : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
                    activity.getWindow().setAttributes(attributes);
                }
                break;
            default:
                ((FrameLayout) activity.findViewById(R.id.frmContainerNoNet)).setVisibility(View.GONE);
                webView = activity.webView;
                if (webView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
                if (webView.getUrl() == null) {
                    // started offline: nothing was loaded yet, so there is nothing to reload
                    if (App.pendingUrl.length() == 0) {
                        // Same fallback as the error screen's retry, so a first start without an
                        // address still loads the default page.
                        App.pendingUrl = DefaultAddress.defaultUrl();
                    }
                    webView.loadUrl(App.pendingUrl, activity.buildRequestHeaders());
                } else
                webView.reload();
                break;
        }
    }

    // Rethrows a checked exception unchanged, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Because of generic erasure, the cast does nothing at run time and the checked exception
        // propagates unchanged. The RuntimeException return type only lets callers write throw
        // rethrow(ex).
        throw (T) thrown;
    }
}
