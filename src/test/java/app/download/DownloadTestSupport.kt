/*
 * Helpers shared by the download tests. They provide a polling wait that also advances the main
 * looper and blocking reads of the Fetch download list. They also provide an enqueue that builds
 * the app's media request, and a ContentProvider that serves a plain directory as a document tree
 * for the folder-save flow.
 */
package app.download

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.EnqueueAction
import com.tonyodev.fetch2.NetworkType
import com.tonyodev.fetch2.Priority
import com.tonyodev.fetch2.Request
import com.tonyodev.fetch2core.Extras
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import pro.lanreria.android.App
import java.io.File
import java.time.Duration

/** Runs posted main-thread work until cond holds (10 s at most). */
fun waitUntil(cond: () -> Boolean) {
    // The deadline uses wall-clock time, because idleFor moves only the looper's own clock. Idling
    // 16 ms per turn does not bring the timeout any closer.
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        // Each turn advances main-looper time by 16 ms and runs whatever became due, so delayed UI
        // posts and callbacks get to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        if (cond()) return
        // Once 10 s pass without cond holding, check throws IllegalStateException with the text
        // timed out.
        check(System.currentTimeMillis() < end) { "timed out" }
        // The sleep gives background threads, such as Fetch and the web server, real time to make
        // progress between turns.
        Thread.sleep(10)
    }
}

fun downloads(): List<Download> {
    var result: List<Download>? = null
    // The list arrives through a callback that may come later, so waitUntil keeps the looper
    // running until result is set.
    App.fetchInstance.getDownloads { result = it }
    waitUntil { result != null }
    return result!!
}

/**
 * first throws NoSuchElementException when no download has this URL.
 */
fun download(url: String) = downloads().first { it.url == url }

/** Builds and enqueues the request the way AppWebViewClient does for a media link. */
fun enqueueLikeWebView(url: String, imageUrl: String = ""): File {
    val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
    // The file takes its name from the URL's last path segment inside the public Download folder,
    // so /slow.mp4 gives slow.mp4. A URL with no path segment throws at the !!.
    val file = File(dir, Uri.parse(url).lastPathSegment!!)
    val request = Request(url, file.absolutePath)
    request.priority = Priority.HIGH
    request.networkType = NetworkType.ALL
    request.extras = Extras(mapOf("imageUrl" to imageUrl))
    request.headers["User-Agent"] = "Mozilla/5.0"
    // REPLACE_EXISTING lets a test enqueue the same URL again, replacing the earlier request.
    request.enqueueAction = EnqueueAction.REPLACE_EXISTING
    App.fetchInstance.enqueue(listOf(request), null)
    // The returned file lets a test check whether the download stays on disk.
    return file
}

/**
 * A folder the user could pick: a document tree over a plain directory, answering the queries,
 * the create call and the file opening that DocumentFile makes.
 */
class TreeProvider : ContentProvider() {
    /**
     * Maps a document id to a path under dir. A leading root is removed along with the slashes
     * after it, so root/a.mp4 maps to dir/a.mp4 and root maps to dir itself.
     */
    private fun file(id: String) = File(dir, id.removePrefix("root").trimStart('/'))

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
        val id = DocumentsContract.getDocumentId(uri)
        // A children query lists the directory and builds each child id as the parent id, a slash
        // and the name. Any other URI describes only the document it names.
        val ids = if (uri.lastPathSegment == "children") file(id).list()!!.map { "$id/$it" } else listOf(id)
        // Columns are filled in the order of the projection, and unknown columns get null.
        return MatrixCursor(projection).apply {
            ids.forEach { doc ->
                addRow(projection!!.map {
                    when (it) {
                        Document.COLUMN_DOCUMENT_ID -> doc
                        Document.COLUMN_DISPLAY_NAME -> file(doc).name
                        Document.COLUMN_MIME_TYPE -> if (file(doc).isDirectory) Document.MIME_TYPE_DIR else "application/octet-stream"
                        Document.COLUMN_FLAGS -> Document.FLAG_DIR_SUPPORTS_CREATE
                        else -> null
                    }
                })
            }
        }
    }

    /**
     * Handles the create-document call. The new id is the parent id, a slash and the display name,
     * and the reply carries that document's URI within the same tree.
     */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle {
        val parent = extras!!.getParcelable<Uri>(DocumentsContract.EXTRA_URI)!!
        val id = DocumentsContract.getDocumentId(parent) + "/" + extras.getString(Document.COLUMN_DISPLAY_NAME)
        // createNewFile leaves an existing file untouched and returns false.
        file(id).createNewFile()
        return Bundle().apply { putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(parent, id)) }
    }

    /**
     * Uses the same id mapping. parseMode turns mode strings such as w or rw into open flags.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(file(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode))

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    companion object {
        /**
         * Held in the companion because Robolectric, not the test, builds the provider instance.
         * install must run before any query reaches it.
         */
        lateinit var dir: File

        /** Registers the provider over directory and returns the tree URI a folder picker would. */
        fun install(directory: File): Uri {
            dir = directory.apply { mkdirs() }
            // The authority is the same one used in the tree URI built below, so requests for that
            // URI reach this provider.
            Robolectric.setupContentProvider(TreeProvider::class.java, "test.tree")
            return DocumentsContract.buildTreeDocumentUri("test.tree", "root")
        }
    }
}
