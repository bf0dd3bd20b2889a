/*
 * Hosts a full-screen WebView that loads a start address, carrying the app name and a stored token
 * as request headers, and exposes a JavaScript bridge named "app" to the page. onCreate configures
 * the WebView, builds the error and no-network fragments, and either loads App.pendingUrl or shows
 * the no-network panel. It also asks OkHttp for a script alongside the page. Page events come back
 * through the chrome client, the web client, the download handler and the numbered
 * MainActionRunnable objects, all given this activity. The file-chooser state (filePathCallback,
 * cameraImagePath) is filled elsewhere and consumed in onActivityResult.
 */
package pro.lanreria.android

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.text.Html
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.snackbar.SnackbarContentLayout

import pro.lanreria.android.data.DefaultAddress
import pro.lanreria.android.data.WebViewJavaScriptInterfaceForCache

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

import app.permission.ActionClickListener
import app.permission.ErrorFragment
import app.permission.NoInternetFragment
import app.permission.MainActionRunnable
import app.permission.BlockLongClickListener
import app.permission.DownloadHandler
import app.permission.ResponseCallback
import app.permission.AppWebViewClient
import app.permission.AppChromeClient

import okhttp3.OkHttpClient
import okhttp3.Request

class MainActivity : AppCompatActivity() {

    @JvmField var isFullscreen = false
    lateinit var webView: WebView
    lateinit var fragmentNoNet: NoInternetFragment
    lateinit var fragmentError: ErrorFragment
    /**
     * Set by the first back press that cannot go back in history; while it is true, the next back
     * press finishes the activity.
     */
    @JvmField var exitPressed = false
    @JvmField var lastUrl = ""
    /**
     * Request code used with requiredPermissions in onResume, kept apart from the code 1 used for
     * the camera and storage request in onCreate.
     */
    @JvmField val permissionRequestCode = 4
    @JvmField val requiredPermissions = listOf<String>(
        Manifest.permission.POST_NOTIFICATIONS).toTypedArray()

    /**
     * Pending WebView file-chooser callback; onActivityResult calls it at most once and then
     * clears it.
     */
    @JvmField var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Path of the photo the camera is asked to write; used as the result only when the returning
     * intent carries no data URI.
     */
    @JvmField var cameraImagePath: String? = null
    @JvmField var snackbar: Snackbar? = null
    companion object {
        @JvmStatic
        fun showErrorFragment(activity: MainActivity) {
            // Swaps the error fragment into its container and makes the container visible. The
            // WebView is then pointed at about:blank so the failed page no longer shows under it.
            val transaction = activity.supportFragmentManager.beginTransaction()
            transaction.replace(R.id.frmContainerError, activity.fragmentError, null)
            transaction.commit()
            val frm = activity.findViewById<FrameLayout>(R.id.frmContainerError)
            frm.visibility = View.VISIBLE
            activity.webView.loadUrl("about:blank")
        }

        @JvmStatic
        fun deleteOldFiles(fileOrDirectory: File?): Int {
            // Walks the tree depth first and returns how many entries were deleted. Subdirectories
            // are emptied before their own delete is tried. A null or non-directory argument
            // returns 0, and any exception ends the walk silently, returning the count reached so
            // far.
            var removed = 0
            if (fileOrDirectory != null && fileOrDirectory.isDirectory) {
                try {
                    for (child in fileOrDirectory.listFiles()) {
                        if (child.isDirectory) {
                            removed += deleteOldFiles(child)
                        }
                        val lastModified: Long = child.lastModified()
                        val age: Long = Date().time - lastModified
                        if (age > 1000L * 60 * 60 * 24 * 0) {
                            if (child.delete()) {
                                ++removed
                            }
                        }
                    }
                } catch (ignored: Exception) {
                }
            }
            return removed
        }
    }
    @JvmField var pageScript: String=""
    @JvmField val supportLink = "https://t.me/example_channel"
    @JvmField var pageImageUrl = ""
    val client = OkHttpClient()

    override fun onBackPressed() {
        // Steps back in history only when there is history and the current page is not the start
        // address; otherwise the two-press exit flow runs.
        if (webView.canGoBack() && lastUrl!=App.pendingUrl) {
            webView.goBack()
        } else {
            if (exitPressed) {
                overridePendingTransition(R.anim.fadein,R.anim.fadeout)
                finish()
            } else {
                exitPressed = true

                val message = getString(R.string.exit_title)
                // The message is wrapped in a font tag so it shows white; Html.fromHtml with
                // FROM_HTML_MODE_LEGACY is used from Android N, and the single-argument form
                // before that.
                val html = "<font color=\"#ffffff\">$message</font>"
                snackbar = Snackbar.make(
                    findViewById<RelativeLayout>(R.id.mainLayout),
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) else Html.fromHtml(html),
                    Snackbar.LENGTH_SHORT
                )
                val textColor = Color.parseColor("#ff0036") // Red color
                // ActionClickListener gets code 1 and this activity. The action text colour is set
                // by reaching into the Snackbar's content layout, its first child.
                snackbar!!.setAction(getString(R.string.backExit), ActionClickListener(1, this))
                ((snackbar!!.view as ViewGroup).getChildAt(0) as SnackbarContentLayout)
                    .actionView.setTextColor(textColor) // Apply text color to action
                snackbar!!.show()
                // The runnable with code 0 runs 1.5 seconds after the first press, on the main
                // thread's looper.
                Handler().postDelayed(MainActionRunnable(this, 0), 1500L)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        WindowStyler.style(window)
        setContentView(R.layout.layout_main)

        // Initialize WebView
        webView = findViewById(R.id.webview)
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT)
        webView.settings.blockNetworkImage = false
        webView.settings.javaScriptCanOpenWindowsAutomatically = false
        webView.settings.setSupportMultipleWindows(false)
        webView.settings.setGeolocationEnabled(false)
        webView.settings.setDatabaseEnabled(false)
        // Disable Scroll Bars
        webView.isVerticalScrollBarEnabled = false
        webView.isHorizontalScrollBarEnabled = false
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY)
        webView.isHorizontalScrollBarEnabled = false

        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptThirdPartyCookies(webView, true)
        webView.settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        // The isInitialized guards keep fragments that already exist; both must exist before
        // showNoNetFragment or showErrorFragment can run.
        if (!this::fragmentError.isInitialized) fragmentError = ErrorFragment().apply {
            arguments = Bundle()
            host = ResponseCallback(this@MainActivity)
        }
        if (!this::fragmentNoNet.isInitialized) fragmentNoNet = NoInternetFragment().apply {
            arguments = Bundle()
            host = ResponseCallback(this@MainActivity)
        }
        val settings = webView.settings
        settings.builtInZoomControls = false
        settings.setSupportZoom(false)

        // Without a connection nothing is loaded and the no-network panel is shown; with one, both
        // overlay containers are hidden first so the page is visible.
        if (isNetworkAvailable()) {
            val frmError = findViewById<FrameLayout>(R.id.frmContainerError)
            frmError.visibility = View.GONE
            val frm = findViewById<FrameLayout>(R.id.frmContainerNoNet)
            frm.visibility = View.GONE
            // An empty pendingUrl falls back to DefaultAddress, so the value passed to loadUrl and
            // the back-press check is set from here on.
            if (App.pendingUrl.isEmpty()) {
                App.pendingUrl = DefaultAddress.defaultUrl()
            }
            webView.loadUrl(App.pendingUrl, buildRequestHeaders())

        } else showNoNetFragment()
        ActivityCompat.requestPermissions(
            this,
            arrayOf<String>(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
            1
        )
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        webView.settings.setDomStorageEnabled(true)
        webView.settings.setSupportZoom(false)
        webView.settings.allowFileAccess = true
        webView.settings.setPluginState(WebSettings.PluginState.ON)
        webView.settings.loadsImagesAutomatically = true
        webView.settings.allowContentAccess = true
        webView.settings.javaScriptEnabled = true
        webView.setOnLongClickListener(BlockLongClickListener())
        webView.setLongClickable(false)
        webView.settings.saveFormData=true

        // Each MainActionRunnable shares this activity and differs only in its action code; the
        // bridge gets them all so page calls can run native actions.
        val versionRunnable=MainActionRunnable(this,1)
        val noNetRunnable=MainActionRunnable(this,2)
        val downloadRunnable=MainActionRunnable(this,3)
        val permissionRunnable = MainActionRunnable(this, 4)
        val permissionCheckRunnable = MainActionRunnable(this, 5)

        val pipRunnable = MainActionRunnable(this, 11)
        val removeNotchRunnable = MainActionRunnable(this, 12)
        val addNotchRunnable = MainActionRunnable(this, 13)

        val jsBridge = WebViewJavaScriptInterfaceForCache(this, versionRunnable, noNetRunnable, downloadRunnable, permissionRunnable, permissionCheckRunnable, pipRunnable, removeNotchRunnable, addNotchRunnable, { token: String -> App.token = token })
        jsBridge.setRunnableVersion(versionRunnable)
        jsBridge.setRunnableNoNet(noNetRunnable)
        jsBridge.setRunnableDownload(downloadRunnable)
        jsBridge.setRunnablePermission(permissionRunnable)
        jsBridge.setRunnablePermissionCheck(permissionCheckRunnable)
        // JavaScript in the page reaches this object as window.app. The token lambda stores
        // whatever the page passes into App.token.
        webView.addJavascriptInterface(jsBridge, "app")

        webView.settings.allowFileAccess = true
        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        // Restores back/forward history from a saved state; it runs after the loadUrl call above.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState)
        }
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true

        webView.webChromeClient = AppChromeClient(this)
        webView.webViewClient = AppWebViewClient(this)
        webView.setDownloadListener(DownloadHandler(this))

        // The script address is the page address with ".html" replaced by ".js", so "page.html"
        // becomes "page.js"; an address without ".html" is requested unchanged.
        val fileUrl = App.pendingUrl.replace(".html", ".js")
        // offline, a first start has no page yet, so no script to fetch
        if (fileUrl.isNotEmpty()) {
            val scriptRequest=Request.Builder().apply {
                url(fileUrl)
            }.build()
            // The request runs on OkHttp's own thread, and ResponseCallback receives the result
            // later.
            client.newCall(scriptRequest).enqueue(ResponseCallback(this))
        }
        Log.d("ZORBAN","javaScript1: $pageScript")
    }



    /**
     * activeNetworkInfo is null when there is no default network, and that gives false, just like
     * a network that exists but is not connected.
     */
    fun isNetworkAvailable(): Boolean {
        val connectivityManager = applicationContext.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Unlike showErrorFragment, this leaves the WebView's current page loaded under the panel.
     */
    fun showNoNetFragment() {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.frmContainerNoNet, fragmentNoNet, null)
        transaction.commit()
        val frm = findViewById<FrameLayout>(R.id.frmContainerNoNet)
        frm.visibility = View.VISIBLE
    }

    /**
     * Names the file with a "JPEG_" prefix, a yyyyMMdd_HHmmss timestamp and createTempFile's
     * unique suffix, so two captures in the same second still get distinct names.
     */
    @Throws(IOException::class)
    fun createImageFile(): File {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 100 is the file chooser. A cancelled or failed result leaves results null,
        // and the callback is still invoked with null so the WebView is not left waiting.
        if (requestCode == 100) {
            var results: Array<Uri>? = null
            if (resultCode == Activity.RESULT_OK) {
                // A camera capture returns no data URI, so the path saved before launch is used
                // instead; a gallery or file pick returns its URI in data.data.
                if (data == null || data.data == null) {
                    // Captured from camera
                    if (cameraImagePath != null) {
                        results = arrayOf<Uri>(Uri.parse(cameraImagePath))
                    }
                } else {
                    // Picked from gallery or file
                    val dataString = data.data
                    if (dataString != null) {
                        results = arrayOf<Uri>(dataString)
                    }
                }
            }
            // Clearing the callback after use means a late or repeated result cannot deliver a
            // value twice.
            if (filePathCallback != null) {
                filePathCallback!!.onReceiveValue(results)
                filePathCallback = null
            }

        }
    }

    override fun onResume() {
        super.onResume()
        // POST_NOTIFICATIONS is a runtime permission only from API 33. Because this runs on every
        // resume, the request repeats until it is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED
            ){
                this.requestPermissions(requiredPermissions,permissionRequestCode)
            }
        }
    }


    /**
     * Every page load from onCreate carries these two headers.
     */
    fun buildRequestHeaders(): HashMap<String, String> {
        val headers: HashMap<String, String> = HashMap<String, String>()
        val preferences= getSharedPreferences(packageName, MODE_PRIVATE)
        // The token is read from the preferences file named after the package; a missing token
        // gives the empty default, so the fcm header is always present.
        val token = preferences.getString("token", "")!!
        headers["app"] = "android"
        headers["fcm"] = token
        return headers
    }
}
