// Stand-in for Fetch2 (not served here): written from this app's callers, not from the library.
// It really downloads over OkHttp into each request's file, resumes with a Range header, retries
// connection failures, reports any other failure as an error, and keeps its downloads across
// restarts in files/fetch-<namespace>.json.
package com.tonyodev.fetch2.fetch

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.gson.Gson
import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.Error
import com.tonyodev.fetch2.Fetch
import com.tonyodev.fetch2.FetchConfiguration
import com.tonyodev.fetch2.FetchListener
import com.tonyodev.fetch2.Request
import com.tonyodev.fetch2.Status
import com.tonyodev.fetch2.database.DownloadInfo
import com.tonyodev.fetch2core.DownloadBlock
import com.tonyodev.fetch2core.Func
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

open class FetchImpl(private val config: FetchConfiguration) : Fetch {

    private val handler = Handler(Looper.getMainLooper())
    private val listeners = CopyOnWriteArraySet<FetchListener>()
    private val lock = Any()
    private val downloads = LinkedHashMap<Int, DownloadInfo>()
    /** Bumped on every start, pause, delete and remove: a transfer whose number is stale stops. */
    private val generations = HashMap<Int, Int>()
    private val store = File(config.context.filesDir, "fetch-${config.namespace}.json")

    init {
        // A download keeps its status; one that was queued or running comes back paused, for its row to resume.
        if (store.exists()) Gson().fromJson(store.readText(), Array<DownloadInfo>::class.java).forEach {
            if (it.status == Status.QUEUED || it.status == Status.DOWNLOADING) it.status = Status.PAUSED
            downloads[it.id] = it
        }
    }

    private class Job(val priority: Int, val body: Runnable) : Runnable, Comparable<Job> {
        override fun run() = body.run()
        override fun compareTo(other: Job) = other.priority - priority
    }

    private val executor = ThreadPoolExecutor(config.concurrentLimit, config.concurrentLimit, 10, TimeUnit.SECONDS,
        PriorityBlockingQueue<Runnable>()) { r -> Thread(r, "fetch-" + config.namespace).apply { isDaemon = true } }
        .apply { allowCoreThreadTimeOut(true) }

    private fun log(message: String) {
        if (config.loggingEnabled) Log.d("Fetch", message)
    }

    /** Saves the downloads and delivers a snapshot of info to every listener on the main thread. */
    private fun post(info: DownloadInfo, event: (FetchListener, Download) -> Unit) {
        store.writeText(Gson().toJson(downloads.values))
        val snapshot = info.copy()
        log("${snapshot.id} ${snapshot.status} ${snapshot.downloaded}/${snapshot.total}")
        handler.post { listeners.forEach { event(it, snapshot) } }
    }

    private fun isCurrent(info: DownloadInfo, generation: Int) = generations[info.id] == generation

    private fun nextGeneration(id: Int): Int {
        val generation = (generations[id] ?: 0) + 1
        generations[id] = generation
        return generation
    }

    private fun start(info: DownloadInfo) {
        val generation = nextGeneration(info.id)
        executor.execute(Job(info.priority.ordinal) { transfer(info, generation) })
    }

    override fun addListener(listener: FetchListener): Fetch = apply { listeners.add(listener) }

    override fun removeListener(listener: FetchListener): Fetch = apply { listeners.remove(listener) }

    override fun enqueue(requests: List<Request>, func: Func<List<Pair<Request, Error>>>?): Fetch = apply {
        val results = ArrayList<Pair<Request, Error>>()
        synchronized(lock) {
            for (request in requests) {
                // REPLACE_EXISTING: a download with the same id starts over.
                downloads[request.id]?.let { nextGeneration(it.id); File(it.file).delete() }
                val info = DownloadInfo()
                info.id = request.id; info.url = request.url; info.file = request.file
                info.priority = request.priority; info.headers = HashMap(request.headers); info.extras = request.extras
                info.status = Status.QUEUED
                downloads[info.id] = info
                post(info) { listener, download -> listener.onQueued(download) }
                start(info)
                results.add(Pair(request, Error.NONE))
            }
        }
        if (func != null) handler.post { func.call(results) }
    }

    override fun pause(id: Int): Fetch = apply {
        synchronized(lock) {
            val info = downloads[id] ?: return@apply
            if (info.status == Status.QUEUED || info.status == Status.DOWNLOADING) {
                nextGeneration(id)
                info.status = Status.PAUSED
                info.downloadedBytesPerSecond = 0
                post(info) { listener, download -> listener.onPaused(download) }
            }
        }
    }

    override fun resume(id: Int): Fetch = apply {
        synchronized(lock) {
            val info = downloads[id] ?: return@apply
            if (info.status == Status.PAUSED) {
                info.status = Status.QUEUED
                post(info) { listener, download -> listener.onResumed(download) }
                start(info)
            }
        }
    }

    override fun retry(id: Int): Fetch = apply {
        synchronized(lock) {
            val info = downloads[id] ?: return@apply
            if (info.status == Status.FAILED) {
                info.status = Status.QUEUED
                post(info) { listener, download -> listener.onQueued(download) }
                start(info)
            }
        }
    }

    override fun delete(id: Int): Fetch = drop(id, true)

    override fun remove(id: Int): Fetch = drop(id, false)

    private fun drop(id: Int, deleteFile: Boolean): Fetch = apply {
        synchronized(lock) {
            val info = downloads.remove(id) ?: return@apply
            nextGeneration(id)
            if (deleteFile) File(info.file).delete()
            info.status = if (deleteFile) Status.DELETED else Status.REMOVED
            post(info) { listener, download -> if (deleteFile) listener.onDeleted(download) else listener.onRemoved(download) }
        }
    }

    override fun getDownloads(func: Func<List<Download>>): Fetch = getDownloadsWithStatus(Status.values().asList(), func)

    override fun getDownloadsWithStatus(statuses: List<Status>, func: Func<List<Download>>): Fetch = apply {
        val list = synchronized(lock) { downloads.values.filter { it.status in statuses }.map { it.copy() } }
        handler.post { func.call(list) }
    }

    /**
     * Runs on a worker thread; connection failures are retried up to the configured count, any
     * other failure (a malformed url) fails at once.
     */
    private fun transfer(info: DownloadInfo, generation: Int) {
        var attempt = 0
        while (true) {
            val failure = try {
                download(info, generation)
                return
            } catch (e: Exception) {
                e
            }
            synchronized(lock) {
                if (!isCurrent(info, generation)) return
                if (failure !is IOException) {
                    fail(info, Error.UNKNOWN, failure)
                    return
                }
                if (attempt++ >= config.autoRetryMaxAttempts) {
                    fail(info, Error.CONNECTION_ERROR, failure)
                    return
                }
            }
            log("${info.id} retry $attempt: $failure")
        }
    }

    private fun fail(info: DownloadInfo, error: Error, throwable: Throwable?) {
        info.status = Status.FAILED
        info.downloadedBytesPerSecond = 0
        post(info) { listener, download -> listener.onError(download, error, throwable) }
    }

    private fun download(info: DownloadInfo, generation: Int) {
        val file = File(info.file)
        val offset = synchronized(lock) {
            if (!isCurrent(info, generation)) return
            info.status = Status.DOWNLOADING
            // Bytes already on disk from this download are kept: the server is asked for the rest.
            if (info.downloaded > 0 && file.exists()) file.length() else 0L
        }
        config.downloader.execute(info.url, info.headers, offset).use { response ->
            if (!response.isSuccessful) {
                synchronized(lock) { if (isCurrent(info, generation)) fail(info, Error.REQUEST_NOT_SUCCESSFUL, null) }
                return
            }
            // A server that ignores the Range header sends the whole file again.
            val append = offset > 0 && response.code == 206
            val body = response.body!!
            val length = body.contentLength()
            synchronized(lock) {
                if (!isCurrent(info, generation)) return
                info.downloaded = if (append) offset else 0L
                info.total = if (length >= 0) info.downloaded + length else -1L
                // Started once the response gives the length (or -1 for none), so no start shows a negative percent.
                post(info) { listener, download -> listener.onStarted(download, listOf(DownloadBlock(download.id, download.downloaded, download.total)), 1) }
            }
            file.parentFile?.mkdirs()
            FileOutputStream(file, append).use { output ->
                val input = body.byteStream()
                val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                var lastTime = 0L
                var lastBytes = info.downloaded
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    synchronized(lock) {
                        // Once paused or dropped, this transfer writes nothing more: a resumed one
                        // may already be appending to the file.
                        if (!isCurrent(info, generation)) return
                        output.write(buffer, 0, read)
                        info.downloaded += read
                        val now = System.nanoTime()
                        // Progress is reported at most every half second here, a fixed interval;
                        // the library's default is two seconds, and its configuration can change
                        // it.
                        if (now - lastTime >= 500_000_000L) {
                            if (lastTime > 0) {
                                info.downloadedBytesPerSecond = (info.downloaded - lastBytes) * 1_000_000_000L / (now - lastTime)
                            }
                            val speed = info.downloadedBytesPerSecond
                            val eta = if (info.total > 0 && speed > 0) (info.total - info.downloaded) * 1000 / speed else -1L
                            lastTime = now
                            lastBytes = info.downloaded
                            post(info) { listener, download -> listener.onProgress(download, eta, download.downloadedBytesPerSecond) }
                        }
                    }
                }
            }
            synchronized(lock) {
                if (!isCurrent(info, generation)) return
                if (info.total < 0) info.total = info.downloaded
                info.status = Status.COMPLETED
                info.downloadedBytesPerSecond = 0
                post(info) { listener, download -> listener.onCompleted(download) }
            }
        }
    }
}
