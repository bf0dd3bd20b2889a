/*
 * Chrome client for the main activity's WebView. It shows the page's alert and confirm calls as
 * native dialogs that cannot be cancelled, and their buttons settle the JsResult through
 * DialogClickListener. Camera and microphone requests are granted only to the origin of
 * App.pendingUrl. File inputs are answered with a chooser of gallery and camera; the callback and
 * the camera file path are stored on the activity, and the chooser's result comes back to the
 * activity under request code 100.
 */
package app.permission;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

import pro.lanreria.android.App;
import pro.lanreria.android.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class AppChromeClient extends WebChromeClient {

    public final MainActivity activity;

    public AppChromeClient(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
        // Returning true tells the WebView that this dialog handles the alert. With
        // setCancelable(false), only the buttons can close it, so one of them always settles
        // result and the page's script is not left waiting.
        new AlertDialog.Builder(activity)
                .setTitle("")
                .setMessage(message)
                .setPositiveButton("تایید", new DialogClickListener(result, 2))
                .setNegativeButton("بازگشت", new DialogClickListener(result, 3))
                .setCancelable(false)
                .show();
        return true;
    }

    @Override
    public final boolean onJsConfirm(WebView webView, String url, String message, JsResult result) {
        // Ids 0 and 1 map to confirm and cancel, so the page's confirm() returns true for the
        // positive button and false for the negative one.
        new AlertDialog.Builder(activity)
                .setTitle("")
                .setMessage(message)
                .setPositiveButton("تایید", new DialogClickListener(result, 0))
                .setNegativeButton("بازگشت", new DialogClickListener(result, 1))
                .setCancelable(false)
                .show();
        return true;
    }

    @Override
    public final void onPermissionRequest(PermissionRequest permissionRequest) {
        Intrinsics.checkNotNull(permissionRequest);
        String[] requiredPermissions = permissionRequest.getResources();

        // only the site's own pages get the camera and microphone, with one grant(): a second would throw
        Uri site = Uri.parse(App.pendingUrl);
        Uri origin = permissionRequest.getOrigin();
        // Scheme and encoded authority (host and port) must both match. For example, a request
        // from the same host as pendingUrl but on another port is denied. A pendingUrl without an
        // authority denies every request.
        if (site.getEncodedAuthority() != null && site.getEncodedAuthority().equals(origin.getEncodedAuthority()) && Intrinsics.areEqual(site.getScheme(), origin.getScheme())) {
            permissionRequest.grant(requiredPermissions);
        } else {
            permissionRequest.deny();
        }
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // Kept on the activity so that the picked or captured image can be handed to the page
        // after the chooser returns.
        activity.filePathCallback = valueCallback;

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        PackageManager packageManager = activity.getPackageManager();
        // Null when no camera app can handle the capture, and then no output file is prepared.
        ComponentName component = cameraIntent.resolveActivity(packageManager);

        if (component != null) {
            File tempFile = null;
            try {
                tempFile = activity.createImageFile();
            } catch (IOException ex) {
                // without a file the camera option just has no output target
            }
            if (tempFile != null) {
                // The file: path is kept on the activity for reading back the capture. The camera
                // itself gets a content URI from FileProvider under the package name plus
                // ".provider", and getUriForFile throws if no provider is declared for that
                // authority.
                activity.cameraImagePath = "file:" + tempFile.getAbsolutePath();
                Intrinsics.checkNotNull(cameraIntent.putExtra("PhotoPath", activity.cameraImagePath));
                Context context = activity.getApplicationContext();
                String packageName = activity.getPackageName();
                String authority = packageName + ".provider";
                Uri photoURI = FileProvider.getUriForFile(context, authority, tempFile);
                Intrinsics.checkNotNullExpressionValue(photoURI, "getUriForFile(...)");
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            }
        }

        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        galleryIntent.setType("image/*");

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, galleryIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Select Image Source");
        // The camera intent is offered as an extra entry beside the gallery apps, even when it got
        // no output file.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});

        // Request code 100 is how the activity tells this chooser's result apart from other
        // results.
        activity.startActivityForResult(chooserIntent, 100);
        return true;
    }
}
