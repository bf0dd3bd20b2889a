/*
 * Feeds FCM a RemoteMessage built from a Bundle that carries the gcm.n.* notification keys. The
 * notification it posts is then read back through Robolectric's NotificationManager shadow. The
 * same service is then given a new token, which it stores in the app's private preferences under
 * the key token.
 */
package pro.lanreria.android

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FCMTest {

    @Test
    fun aPushMessageBecomesANotificationThatOpensTheApp() {
        val app = RuntimeEnvironment.getApplication()
        val bundle = Bundle().apply {
            putString("from", "/topics/general")
            putString("gcm.n.e", "1")
            putString("gcm.n.title", "New film")
            putString("gcm.n.body", "Now playing")
        }
        val service = Robolectric.buildService(FCM::class.java).create().get()
        service.onMessageReceived(RemoteMessage(bundle))
        val manager = app.getSystemService(NotificationManager::class.java)
        // The notification is expected under id 1, and a later message replaces it there instead
        // of adding another.
        val notification = shadowOf(manager).getNotification(1)
        assertEquals("Lanreria", manager.getNotificationChannel("Lanreria").name)
        assertEquals("New film", shadowOf(notification).contentTitle)
        assertEquals("Now playing", shadowOf(notification).contentText)
        assertEquals(R.layout.custom_ui_notification, notification.contentView.layoutId)
        // A tap opens ActivitySplash rather than MainActivity, so it passes through the address
        // check first.
        val opens = shadowOf(notification.contentIntent).savedIntent
        assertEquals(ActivitySplash::class.java.name, opens.component!!.className)

        // a message with only a body is shown too
        bundle.remove("gcm.n.title")
        service.onMessageReceived(RemoteMessage(bundle))
        assertEquals("Now playing", shadowOf(shadowOf(manager).getNotification(1)).contentText)

        service.onNewToken("fcm-token")
        assertEquals("fcm-token", app.getSharedPreferences(app.packageName, Context.MODE_PRIVATE).getString("token", null))
    }
}
