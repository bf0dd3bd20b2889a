/*
 * Bridges a WebView page to native actions: methods marked @JavascriptInterface become callable
 * from the page's JavaScript, and most of them just run one of the Runnables given at
 * construction. sendToken forwards a string to the onTokenReceived callback, and share_android
 * opens the system share flow through the stored Context. The Runnables can be swapped later
 * through the setters, and the next call from the page runs whichever one is current.
 */
package pro.lanreria.android.data;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

public final class WebViewJavaScriptInterfaceForCache {
    /**
     * Used only by share_android to start the share activity.
     */
    private final Context context;
    private final Function1 onTokenReceived;
    /**
     * Not final: the setters below may replace each action after construction.
     */
    private Runnable runnableAddNotch;
    private Runnable runnableDownload;
    private Runnable runnableNoNet;
    private Runnable runnablePermission;
    private Runnable runnablePermissionCheck;
    private Runnable runnablePip;
    private Runnable runnableRemoveNotch;
    private Runnable runnableVersion;
    
    /**
     * All ten arguments are required; each null check throws, naming the parameter, before any
     * field is set.
     */
    public WebViewJavaScriptInterfaceForCache(Context context, Runnable runnableVersion, Runnable runnableNoNet, Runnable runnableDownload, Runnable runnablePermission, Runnable runnablePermissionCheck, Runnable runnablePip, Runnable runnableRemoveNotch, Runnable runnableAddNotch, Function1 onTokenReceived) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(runnableVersion, "runnableVersion");
        Intrinsics.checkNotNullParameter(runnableNoNet, "runnableNoNet");
        Intrinsics.checkNotNullParameter(runnableDownload, "runnableDownload");
        Intrinsics.checkNotNullParameter(runnablePermission, "runnablePermission");
        Intrinsics.checkNotNullParameter(runnablePermissionCheck, "runnablePermissionCheck");
        Intrinsics.checkNotNullParameter(runnablePip, "runnablePip");
        Intrinsics.checkNotNullParameter(runnableRemoveNotch, "runnableRemoveNotch");
        Intrinsics.checkNotNullParameter(runnableAddNotch, "runnableAddNotch");
        Intrinsics.checkNotNullParameter(onTokenReceived, "onTokenReceived");
        this.context = context;
        this.runnableVersion = runnableVersion;
        this.runnableNoNet = runnableNoNet;
        this.runnableDownload = runnableDownload;
        this.runnablePermission = runnablePermission;
        this.runnablePermissionCheck = runnablePermissionCheck;
        this.runnablePip = runnablePip;
        this.runnableRemoveNotch = runnableRemoveNotch;
        this.runnableAddNotch = runnableAddNotch;
        this.onTokenReceived = onTokenReceived;
    }
    
    /**
     * WebView calls bridge methods on a background thread rather than the main thread, so each
     * Runnable must move any view work to the main thread itself.
     */
    @JavascriptInterface
    public final void addNotch() {
        this.runnableAddNotch.run();
    }
    
    @JavascriptInterface
    public final void enterPiP() {
        this.runnablePip.run();
    }
    
    /**
     * Getters expose the current actions, reflecting any replacement made through the setters.
     */
    public final Runnable getRunnableAddNotch() {
        return this.runnableAddNotch;
    }
    
    public final Runnable getRunnableDownload() {
        return this.runnableDownload;
    }
    
    public final Runnable getRunnableNoNet() {
        return this.runnableNoNet;
    }
    
    public final Runnable getRunnablePermission() {
        return this.runnablePermission;
    }
    
    public final Runnable getRunnablePermissionCheck() {
        return this.runnablePermissionCheck;
    }
    
    public final Runnable getRunnablePip() {
        return this.runnablePip;
    }
    
    public final Runnable getRunnableRemoveNotch() {
        return this.runnableRemoveNotch;
    }
    
    public final Runnable getRunnableVersion() {
        return this.runnableVersion;
    }
    
    /**
     * Only triggers the check; nothing is returned to the page, so any result must reach it by
     * another route.
     */
    @JavascriptInterface
    public final void get_permission_status() {
        this.runnablePermissionCheck.run();
    }
    
    /**
     * Like the other void bridge methods, this gives the page no return value; the runnable does
     * all the work.
     */
    @JavascriptInterface
    public final void get_version() {
        this.runnableVersion.run();
    }
    
    @JavascriptInterface
    public final void open_download_manager() {
        this.runnableDownload.run();
    }
    
    @JavascriptInterface
    public final void open_permission_dialog() {
        this.runnablePermission.run();
    }
    
    @JavascriptInterface
    public final void removeNotch() {
        this.runnableRemoveNotch.run();
    }
    
    @JavascriptInterface
    public final void sendToken(String token) {
        // A null token from the page throws here, before the callback sees it.
        Intrinsics.checkNotNullParameter(token, "token");
        this.onTokenReceived.invoke(token);
    }
    
    /**
     * Each setter rejects null, so together with the constructor checks every action field always
     * holds a Runnable when a bridge method runs it.
     */
    public final void setRunnableAddNotch(Runnable runnable) {
        Intrinsics.checkNotNullParameter(runnable, "<set-?>");
        this.runnableAddNotch = runnable;
    }
    
    public final void setRunnableDownload(Runnable runnable) {
        Intrinsics.checkNotNullParameter(runnable, "<set-?>");
        this.runnableDownload = runnable;
    }
    
    public final void setRunnableNoNet(Runnable runnable) {
        Intrinsics.checkNotNullParameter(runnable, "<set-?>");
        this.runnableNoNet = runnable;
    }
    
    public final void setRunnablePermission(Runnable runnable) {
        Intrinsics.checkNotNullParameter(runnable, "<set-?>");
        this.runnablePermission = runnable;
    }
    
    public final void setRunnablePermissionCheck(Runnable runnable) {
        Intrinsics.checkNotNullParameter(runnable, "<set-?>");
        this.runnablePermissionCheck = runnable;
    }
    
    public final void setRunnablePip(Runnable runnable) {
        Intrinsics.checkNotNullParameter(runnable, "<set-?>");
        this.runnablePip = runnable;
    }
    
    public final void setRunnableRemoveNotch(Runnable runnable) {
        Intrinsics.checkNotNullParameter(runnable, "<set-?>");
        this.runnableRemoveNotch = runnable;
    }
    
    public final void setRunnableVersion(Runnable runnable) {
        Intrinsics.checkNotNullParameter(runnable, "<set-?>");
        this.runnableVersion = runnable;
    }
    
    /**
     * Unlike sendToken, text is not null-checked and goes into EXTRA_TEXT as given.
     */
    @JavascriptInterface
    public final void share_android(String text) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setType("text/plain");
        // Starts the share target directly, without a chooser; if no app accepts a text/plain
        // ACTION_SEND, this throws ActivityNotFoundException.
        this.context.startActivity(intent);
    }
    
    @JavascriptInterface
    public final void show_no_net() {
        // Runs whichever no-network action is current.
        this.runnableNoNet.run();
    }
}
