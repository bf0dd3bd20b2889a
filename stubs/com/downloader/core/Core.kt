// Stand-in for PRDownloader (not served here): written from this app's callers, not from the library.
package com.downloader.core

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class ExecutorSupplier {
    private val downloads = Executors.newFixedThreadPool(3) { r -> Thread(r, "prdownloader").apply { isDaemon = true } }
    private val handler = Handler(Looper.getMainLooper())

    fun forDownloadTasks(): ExecutorService = downloads

    /** The listeners of a request are called on the main thread. */
    fun forMainThreadTasks(): Executor = Executor { handler.post(it) }
}

class Core private constructor() {
    val executorSupplier = ExecutorSupplier()

    companion object {
        private val shared = Core()

        @JvmStatic
        fun getInstance(): Core = shared
    }
}
