/*
 * Lets a Context with no Activity get a largest window size. From API 30 it asks WindowManager for
 * the maximum window bounds; below that it uses the display metrics' pixel size with the origin at
 * 0,0.
 */
package pro.lanreria.android.record

import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.view.WindowManager
import androidx.window.layout.WindowMetrics
import androidx.window.layout.WindowMetricsCalculator

/**
 * androidx.window 1.0.0, the version served, measures only an Activity's window. The recording
 * service has none, so its largest window is the display's.
 */
fun WindowMetricsCalculator.computeMaximumWindowMetrics(context: Context): WindowMetrics {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        return WindowMetrics(context.getSystemService(WindowManager::class.java).maximumWindowMetrics.bounds)
    }
    val metrics = context.resources.displayMetrics
    return WindowMetrics(Rect(0, 0, metrics.widthPixels, metrics.heightPixels))
}
