/*
 * Runs screen capture as a foreground service. A START_RECORDING intent carrying a RecordingConfig
 * posts a notification and obtains a MediaProjection. It then sizes the capture to fit within 80%
 * of the screen, sets up the MediaRecorder to write an MP4 into the cache directory, and mirrors
 * the screen into the recorder's surface through a virtual display. A STOP_RECORDING intent stops
 * and resets the recorder and stops the projection. Recorder, projection and display are held in
 * fields so onDestroy can release them, and the companion flow carries the recording flag to
 * observers.
 */
package pro.lanreria.android.record

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.MediaRecorder
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.window.layout.WindowMetricsCalculator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import pro.lanreria.android.MainActivity
import pro.lanreria.android.R
import recording.ProjectionCallback
import recording.RecordingConfig
import java.io.File

class ScreenRecordingService : Service() {
    /**
     * Lazy, so the recorder is built only after the service has a context; from Android S it uses
     * the context constructor. One instance serves every recording and is reset between them.
     */
    private val mediaRecorder by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(this) else MediaRecorder()
    }

    fun getRecorder(): MediaRecorder {
        return mediaRecorder
    }

    private val scope = CoroutineScope(Dispatchers.IO + Job())
    /**
     * The name is fixed, so each new recording overwrites the previous file in the cache
     * directory.
     */
    private val recordingFile by lazy { File(cacheDir, "screen_recording.mp4") }

    fun getOutputFile(): File {
        return recordingFile
    }

    private val projectionManager by lazy { getSystemService(MediaProjectionManager::class.java) }
    /**
     * This callback is registered on each new projection and unregistered in onDestroy.
     */
    private val projectionCallback = ProjectionCallback(this)
    var mediaProjection: MediaProjection? = null
    var virtualDisplay: VirtualDisplay? = null
    /**
     * Set only when a START_RECORDING intent carries a config. Reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var recordingSize: Pair<Int, Int>

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onDestroy() {
        super.onDestroy()
        recordingState.value = false
        // A recording still running ends with the service: its display, projection and recorder
        // are let go.
        virtualDisplay?.release()
        mediaProjection?.unregisterCallback(projectionCallback)
        mediaProjection?.stop()
        getRecorder().release()
        // Cancels the scope's child jobs but leaves the parent Job itself active.
        scope.coroutineContext[Job]?.children?.forEach { it.cancel() }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        // Actions are matched as plain strings. A null intent or any other action changes nothing
        // and falls through to START_STICKY.
        if (intent?.action == "STOP_RECORDING") {

            Log.d("DEVLOG", "stopRecording3")
            // stop() is attempted only while the flag says recording. If it throws, the error is
            // logged and reset() still runs, so the recorder returns to its initial state and can
            // be configured again.
            if (recordingState.value) {
                try {
                    getRecorder().stop()
                } catch (e: Exception) {
                    Log.e("Recorder", "stop failed", e)
                }
                getRecorder().reset()
                mediaProjection?.stop()
            }

        } else if (intent?.action == "START_RECORDING") {

            val context = applicationContext
            // Tapping the notification opens MainActivity. FLAG_IMMUTABLE keeps the wrapped intent
            // from being altered by the receiver.
            val pendingIntent: PendingIntent = PendingIntent.getActivity(
                context,
                0,
                Intent(context, MainActivity::class.java),
                PendingIntent.FLAG_IMMUTABLE
            )
            val notification = NotificationCompat.Builder(context, "screen_recording_channel")
                .setContentTitle("Screen recording")
                .setContentText("Recording in progress...")
                .setSmallIcon(R.drawable.warning_48px)
                .setContentIntent(pendingIntent)
                .build()
            // From Android O a notification needs an existing channel. Creating a channel with an
            // id that already exists is allowed and does not duplicate it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationChannel = NotificationChannel(
                    "screen_recording_channel",
                    "Screen recording",
                    NotificationManager.IMPORTANCE_LOW
                )
                notificationChannel.setDescription("Recording in progress...")
                val notificationManager = context.getSystemService(NotificationManager::class.java)
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(notificationChannel)
                }
            }
            // From Android Q the declared service type must include media projection. From R,
            // microphone is added as well because the recorder captures MIC audio.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    startForeground(
                        1, notification,
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION or ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
                    )
                } else {
                    startForeground(
                        1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION
                    )
                }
            } else {
                startForeground(1, notification)
            }

            // Set before the config is read, so the flag turns true even when the intent carries
            // no config.
            recordingState.value = true

            val recordingConfig = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent?.getParcelableExtra("KEY_RECORDING_CONFIG", RecordingConfig::class.java)
            } else {
                intent?.getParcelableExtra<RecordingConfig>("KEY_RECORDING_CONFIG")
            }

            recordingConfig?.let { config ->

                mediaProjection = projectionManager?.getMediaProjection(config.resultCode, config.resultData)
                mediaProjection?.registerCallback(projectionCallback, null)

                // Maximum window metrics give the full display bounds, not the current window.
                val windowMetrics = WindowMetricsCalculator.getOrCreate()
                    .computeMaximumWindowMetrics(applicationContext)
                val width = windowMetrics.bounds.width()
                val height = windowMetrics.bounds.height()
                val aspectRatio = width.toFloat() / height.toFloat()

                // Target 80% of the screen size
                var recordingWidth = (width * 0.8f).toInt()
                // Height follows from width and the aspect ratio. For a 1000x2000 screen: aspect
                // 0.5, width 800, height 1600.
                var recordingHeight = (recordingWidth / aspectRatio).toInt()
                val maxHeight = height * 0.8f

                // Calculate recording dimensions maintaining aspect ratio
                if (recordingHeight > maxHeight) {
                    recordingHeight = maxHeight.toInt()
                    recordingWidth = (recordingHeight * aspectRatio).toInt()
                }

                recordingSize = Pair(recordingWidth, recordingHeight)

                Log.d("DEVLOG", "Recording size: ${recordingSize.first / 2 * 2} x ${recordingSize.second / 2 * 2}")

                val recorder = getRecorder()
                // MediaRecorder enforces this order: sources, then output format, then file,
                // encoders and sizes, then prepare(). Calls out of order throw
                // IllegalStateException.
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC)
                recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE)
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                recorder.setOutputFile(getOutputFile().absolutePath)
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264)
                recorder.setAudioEncodingBitRate(128_000)
                recorder.setAudioSamplingRate(44_100)
                // Ensure even dimensions for video encoding
                recorder.setVideoSize(
                    (recordingSize.first / 2) * 2,
                    (recordingSize.second / 2) * 2
                )
                recorder.setVideoEncodingBitRate(8_000_000)
                recorder.setVideoFrameRate(30)

                // The recorder's surface is usable only after prepare(), so this must come before
                // the virtual display is created.
                recorder.prepare()

                // Renders the mirrored default display into the recorder's surface. It uses the
                // same even size as the encoder and the screen's density.
                virtualDisplay = mediaProjection?.createVirtualDisplay(
                    "Screen",
                    (recordingSize.first / 2) * 2,
                    (recordingSize.second / 2) * 2,
                    resources.displayMetrics.densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    getRecorder().surface,
                    null,
                    null
                )

                // Started last, once the display is feeding the surface.
                getRecorder().start()

            }

        }

        // If the system kills the service, it may recreate it with a null intent, which neither
        // branch acts on.
        return START_STICKY
    }

    companion object {
        /**
         * Kept in the companion so the flag outlives any single service instance. isRecording
         * exposes it read-only, while recordingState stays publicly writable.
         */
        val recordingState: MutableStateFlow<Boolean> = MutableStateFlow(false)
        val isRecording: StateFlow<Boolean> = recordingState.asStateFlow()
    }
}
