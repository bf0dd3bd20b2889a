/*
 * Opens the permission dialog from a running MainActivity and checks its notification and download
 * rows against what Robolectric reports for each permission. answer plays the part of the system
 * permission screen. It takes the pending request intent, answers each name with that permission's
 * current state and returns the names. A test therefore grants or denies through the application
 * shadow before calling it. Requests are answered one at a time, in the order the activity made
 * them.
 */
package pro.lanreria.android

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PorterDuffColorFilter
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import app.permission.MainActionRunnable
import app.permission.PermissionDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PermissionDialogFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    private val notifications = Manifest.permission.POST_NOTIFICATIONS
    private val storage = Manifest.permission.WRITE_EXTERNAL_STORAGE

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * A granted row shows the granted text with the accent tint; a row that is not granted shows
     * the not-granted text in red, read from the icon's color filter.
     */
    private fun assertRow(granted: Boolean, status: CharSequence, icon: ImageView) {
        assertEquals(app.getString(if (granted) R.string.granted else R.string.not_granted), status.toString())
        val color = app.getColor(if (granted) R.color.colorAccent else R.color.red)
        assertEquals(color, (icon.colorFilter as PorterDuffColorFilter).color)
    }

    /** The user answers the system's permission screen as the permissions now stand; gives what it asked for. */
    private fun answer(activity: Activity): List<String> {
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        // The names and results travel in the same extras the request carries, so the activity's
        // result handling reads them as it would from the real screen.
        val names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
        val result = Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", names.map { app.checkSelfPermission(it) }.toIntArray())
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result)
        idle()
        return names.toList()
    }

    @Test
    fun rowsShowEachPermissionAndButtonsAct() {
        // The start page does not need to load for this test.
        App.pendingUrl = "http://localhost:1/index.html"
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // the screen's own start-up request is answered first: one request at a time
        answer(activity)
        // Running MainActionRunnable with 4 opens the dialog under the dialogPermission tag, as
        // the lookup below shows.
        MainActionRunnable(activity, 4).run()
        idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("dialogPermission") as PermissionDialogFragment
        val binding = dialog.binding
        assertEquals(View.VISIBLE, binding.linNotification.visibility)
        // The download row is hidden but still kept up to date, so its text and icon are checked
        // anyway.
        assertEquals(View.GONE, binding.linDownload.visibility)
        assertRow(false, binding.tvStatusNotification.text, binding.imgStatusNotification)
        // from API 29 downloads need no storage permission: the row reads granted though it is denied
        assertEquals(PackageManager.PERMISSION_DENIED, app.checkSelfPermission(storage))
        assertRow(true, binding.tvStatusDownload.text, binding.imgStatusDownloadBack)

        // each row asks for its permission, and the answer shows
        binding.linNotification.performClick()
        // The permission is granted after the click but before answer, so the reply reports
        // granted, as a user tapping allow would.
        shadowOf(app).grantPermissions(notifications)
        assertEquals(listOf(notifications), answer(activity))
        assertRow(true, binding.tvStatusNotification.text, binding.imgStatusNotification)
        binding.linDownload.performClick()
        shadowOf(app).grantPermissions(storage)
        assertEquals(listOf(storage), answer(activity))
        assertRow(true, binding.tvStatusDownload.text, binding.imgStatusDownloadBack)

        binding.btnHelp.performClick()
        assertEquals(app.getString(R.string.permission_help), ShadowToast.getTextOfLatestToast())

        // settings opens the app's page; coming back re-reads both rows
        binding.btnSetting.performClick()
        val settings = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.action)
        assertEquals("package:pro.lanreria.android", settings.intent.dataString)
        // The notification permission is withdrawn while in settings. Coming back, even with
        // RESULT_CANCELED, makes the dialog read both states again.
        shadowOf(app).denyPermissions(notifications)
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        idle()
        assertRow(false, binding.tvStatusNotification.text, binding.imgStatusNotification)
        assertEquals(PackageManager.PERMISSION_GRANTED, app.checkSelfPermission(storage))

        // Close dismisses the dialog and removes it from the fragment manager.
        binding.imgClose.performClick()
        idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("dialogPermission"))
    }
}
