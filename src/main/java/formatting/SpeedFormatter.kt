/*
 * Turns a byte rate into a label: 512000 gives 500 KB/s and 1572864 gives 1.5 MB/s; KB values are
 * truncated.
 */
package formatting

import java.util.Locale

object SpeedFormatter {

    /** Bytes per second as "N KB/s", or "N.N MB/s" from one megabyte per second on. */
    @JvmStatic
    fun format(bytesPerSecond: Long): String {
        val kb = bytesPerSecond / 1024.0
        return if (kb < 1024) String.format(Locale.US, "%d KB/s", kb.toLong())
        else String.format(Locale.US, "%.1f MB/s", kb / 1024)
    }
}
