package app.permission;

import a.t_2;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.fragment.app.a_2;
import androidx.fragment.app.y0_2;

import pro.lanreria.android.MainActivity;
import pro.lanreria.android.R;
import pro.lanreria.android.download.DownloadActivity;

public final class MainActionRunnable implements Runnable {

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
                int code = MainActivity.DEFAULT_CODE;
                MainActivity mainActivity = activity;
                mainActivity.runOnUiThread(new MainActionRunnable(mainActivity, 6));
                break;
            case 2:
                code = MainActivity.DEFAULT_CODE;
                activity.showNoNetFragment();
                break;
            case 3:
                code = MainActivity.DEFAULT_CODE;
                mainActivity = activity;
                mainActivity.startActivity(new Intent(mainActivity, DownloadActivity.class));
                break;
            case 4:
                code = MainActivity.DEFAULT_CODE;
                mainActivity = activity;

                t7.b_2 delegate = new t7.b_2();
                Bundle bundle = new Bundle();
                PermissionDialogFragment dialog = new PermissionDialogFragment();
                dialog.delegate = delegate;
                dialog.L(bundle);

                y0_2 fragmentManager = mainActivity.getSupportFragmentManager();
                dialog.n0 = false;
                dialog.o0 = true;
                fragmentManager.getClass();
                a_2 transaction = new a_2(fragmentManager);
                transaction.o = true;
                transaction.f(0, dialog, "dialogPermission", 1);
                transaction.e(false, true);
                break;
            case 5:
                code = MainActivity.DEFAULT_CODE;
                mainActivity = activity;

                if (Build.VERSION.SDK_INT >= 33) {
                    int checkPermission = b0.a_2.a(mainActivity.getApplicationContext(), "android.permission.POST_NOTIFICATIONS");

                    if (checkPermission != 0) {
                        mainActivity.runOnUiThread(new MainActionRunnable(mainActivity, 7));
                        mainActivity.requestPermissions(mainActivity.requiredPermissions, mainActivity.permissionRequestCode);
                        return;
                    }
                }
                mainActivity.runOnUiThread(new MainActionRunnable(mainActivity, 8));
                break;
            case 6:

                code = MainActivity.DEFAULT_CODE;
                mainActivity = activity;

                try {
                    String versionName = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0).versionName;

                    mainActivity.runOnUiThread(new t_2(20, mainActivity, versionName));
                } catch (PackageManager.NameNotFoundException ex) {
                    throw rethrow(ex);
                }
                break;
            case 7:

                WebView webView = activity.webView;
                if (webView == null) {
                    d8.f_2.E0("webView");
                    throw null;
                }
                webView.loadUrl("javascript: permission_status('no_ok')");
                break;
            case 8:
                webView = activity.webView;
                if (webView == null) {
                    d8.f_2.E0("webView");
                    throw null;
                }
                webView.loadUrl("javascript: permission_status('ok')");
                break;
            case 9:
                int flag = AppWebViewClient.defaultFlag;
                code = MainActivity.DEFAULT_CODE;
                mainActivity = activity;
                mainActivity.getClass();
                Log.e("blbl", "jsCode");
                String javaScriptResult = mainActivity.javaScriptResult;
                Log.e("blbl", "injectJavaScript" + javaScriptResult);
                webView = mainActivity.webView;
                if (webView == null) {
                    d8.f_2.E0("webView");
                    throw null;
                }
                webView.evaluateJavascript(javaScriptResult, null);
                break;
            default:
                code = MainActivity.DEFAULT_CODE;
                mainActivity = activity;
                ((FrameLayout) mainActivity.findViewById(R.id.frmContainerNoNet)).setVisibility(View.GONE);
                webView = mainActivity.webView;
                if (webView == null) {
                    d8.f_2.E0("webView");
                    throw null;
                }
                webView.reload();
                break;
        }
    }

    // Rethrows a checked exception unchanged, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
