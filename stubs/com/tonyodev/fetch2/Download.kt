// Stand-in for Fetch2 (not served here): written from this app's callers, not from the library.
package com.tonyodev.fetch2

import com.tonyodev.fetch2core.Extras

/** What listeners are told about one download: a snapshot taken when the event happened. */
abstract class Download {
    @JvmField var id = 0
    @JvmField var url = ""
    @JvmField var file = ""
    @JvmField var status = Status.ADDED
    @JvmField var downloaded = 0L
    /** -1 while the size is unknown. */
    @JvmField var total = -1L
    @JvmField var extras = Extras(emptyMap())
    @JvmField var downloadedBytesPerSecond = 0L

    /** Percent done, or -1 while the size is unknown. */
    val progress: Int
        get() = if (total > 0) (downloaded * 100 / total).toInt() else if (status == Status.COMPLETED) 100 else -1
}
