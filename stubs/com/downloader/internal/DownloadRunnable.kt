// Stand-in for PRDownloader (not served here): written from this app's callers, not from the library.
// It really downloads over OkHttp into dirPath/fileName.temp, renamed to fileName once complete; a
// request run again after a pause continues the temp file with a Range header.
package com.downloader.internal

import com.downloader.Error
import com.downloader.Progress
import com.downloader.Status
import com.downloader.core.Core
import com.downloader.request.DownloadRequest
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import okhttp3.OkHttpClient
import okhttp3.Request

class DownloadRequestQueue private constructor() {
    @JvmField val currentRequestMap: MutableMap<Int, DownloadRequest> = ConcurrentHashMap()

    companion object {
        private val shared = DownloadRequestQueue()

        @JvmStatic
        fun getInstance(): DownloadRequestQueue = shared
    }
}

/** Runs one request; its status PAUSED, set from outside, stops the transfer; any failure goes to onError. */
class DownloadRunnable(private val request: DownloadRequest) : Runnable {
    private val main = Core.getInstance().executorSupplier.forMainThreadTasks()

    override fun run() {
        request.status = Status.RUNNING
        val temp = File(request.dirPath, request.fileName + ".temp")
        try {
            var downloaded = if (temp.exists()) temp.length() else 0L
            val builder = Request.Builder().url(request.url)
            if (downloaded > 0) builder.header("Range", "bytes=$downloaded-")
            client.newCall(builder.build()).execute().use { response ->
                if (!response.isSuccessful) return fail(Error(response.code, null))
                if (response.code != 206) downloaded = 0
                val length = response.body!!.contentLength()
                val total = if (length < 0) -1 else downloaded + length
                main.execute { request.onStartOrResumeListener?.onStartOrResume() }
                FileOutputStream(temp, downloaded > 0).use { out ->
                    val input = response.body!!.byteStream()
                    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                    while (true) {
                        if (request.status == Status.PAUSED) {
                            main.execute { request.onPauseListener?.onPause() }
                            return
                        }
                        val count = input.read(buffer)
                        if (count == -1) break
                        out.write(buffer, 0, count)
                        downloaded += count
                        val progress = Progress(downloaded, total)
                        main.execute { request.onProgressListener?.onProgress(progress) }
                    }
                }
            }
            val file = File(request.dirPath, request.fileName)
            file.delete()
            if (!temp.renameTo(file)) throw IOException("Cannot rename $temp")
            request.status = Status.COMPLETED
            DownloadRequestQueue.getInstance().currentRequestMap.remove(request.downloadId)
            main.execute { request.onDownloadListener?.onDownloadComplete() }
        } catch (e: Exception) {
            fail(Error(0, e))
        }
    }

    private fun fail(error: Error) {
        request.status = Status.FAILED
        DownloadRequestQueue.getInstance().currentRequestMap.remove(request.downloadId)
        main.execute { request.onDownloadListener?.onError(error) }
    }

    private companion object {
        val client = OkHttpClient()
    }
}
