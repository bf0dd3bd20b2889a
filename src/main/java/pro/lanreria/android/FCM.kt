/*
 * Turns incoming Firebase Cloud Messaging messages into a custom-layout notification that opens
 * ActivitySplash, and keeps the newest registration token in the app's private preferences.
 * onMessageReceived posts a notification only when the message has a notification payload; a data
 * payload is only logged. onNewToken stores the token under "token" in preferences named after the
 * package.
 */
package pro.lanreria.android

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class FCM : FirebaseMessagingService() {

	
	
	/**
	 * Called when a message is received from Firebase Cloud Messaging.
	 */
	override fun onMessageReceived(remoteMessage: RemoteMessage) {
		
		// from
		val from = remoteMessage.getFrom()!!
		android.util.Log.e("test", "from:$from")
		// Check if message contains a data payload
		val intent = Intent(getApplicationContext(), ActivitySplash::class.java)
		if (remoteMessage.getData().size > 0) {
			Log.e("test", "Message data payload: " + remoteMessage.getData());
		}
		if (remoteMessage.getNotification() != null) {
			val context = getApplicationContext()
			// A notification payload may carry only a title or only a body.
			val title = remoteMessage.getNotification()!!.getTitle()
			val body = remoteMessage.getNotification()!!.getBody()
			// The app name serves as channel id, channel name and description, so every
			// notification goes to this one channel.
			val channelId: String = context.getString(R.string.app_name)
			// Request code 0 with FLAG_UPDATE_CURRENT makes all these notifications share one
			// PendingIntent; an explicit mutability flag is required when targeting Android 12 or
			// later.
			val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
			val notificationManager = context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
			val notificationBuilder = NotificationCompat.Builder(context, channelId)
			val simpleContentView = RemoteViews(context.getPackageName(), R.layout.custom_ui_notification)
			simpleContentView.setTextViewText(R.id.notifTitle, title)
			simpleContentView.setTextViewText(R.id.notifDetail, body)
			notificationBuilder.setContentTitle(title)
			notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_foreground)
			notificationBuilder.setContentIntent(pendingIntent)
			notificationBuilder.setContentText(body)
			// setContent swaps the standard layout for custom_ui_notification, whose notifTitle
			// and notifDetail views received the title and body above.
			notificationBuilder.setContent(simpleContentView)
			notificationBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
			// From Android 8 a channel must exist before notify; creating it again with the same
			// id keeps its importance. Priority, color and auto-cancel are set only on older
			// versions.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				val notificationChannel = NotificationChannel(
						channelId,
						context.getString(R.string.app_name),
						NotificationManager.IMPORTANCE_HIGH,
					)
				notificationChannel.setDescription(context.getString(R.string.app_name))
				notificationManager.createNotificationChannel(notificationChannel)
			}else{
				notificationBuilder.setContentTitle(title)
				notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH)
				notificationBuilder.setColor(ContextCompat.getColor(context, android.R.color.transparent))
				notificationBuilder.setAutoCancel(true)
			}
			// The fixed id 1 makes each new notification replace the previous one instead of
			// stacking.
			notificationManager.notify(1, notificationBuilder.build())
			
		}
		if (remoteMessage.notification != null) {
			Log.e("test", "Message Notification Body: " + remoteMessage.notification!!.body);
		}
	}
	
	override fun onNewToken(token: String) {
		android.util.Log.e("test", token)
		val context = getApplicationContext()
		val preferences = context.getSharedPreferences(context.getPackageName(),
			Context.MODE_PRIVATE)
		val editor: SharedPreferences.Editor = preferences.edit()
		// apply() writes to disk in the background; each new token overwrites the last.
		editor.putString("token", token)
		editor.apply()
	}
}
