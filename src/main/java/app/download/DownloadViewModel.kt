/*
 * Keeps the list in a StateFlow that Fetch's getDownloads seeds and that update and remove patch;
 * completedList and currentDownloadingList split it by status. Toasts go through SingleEvent and
 * progress goes through LiveData. The listener is added in init and removed in onCleared, so it
 * lives exactly as long as the view model.
 */
package app.download

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.Status
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import pro.lanreria.android.App
import pro.lanreria.android.R

/**
 * The Downloads screen's state: every download Fetch knows, kept current by a type 1
 * DownloadEventListener for as long as the screen lives.
 */
class DownloadViewModel : ViewModel() {

    val downloads = MutableStateFlow<List<Download>>(emptyList())

    /** (index among unfinished downloads, eta in ms, bytes per second) of the last progress. */
    val progress = MutableLiveData<Triple<Int, Long, Long>>()

    val events = SingleEvent<DownloadEvent>()

    /**
     * These are cold flows, so the filter reruns for each collector on every new list.
     */
    val completedList = downloads.map { list -> list.filter { it.status == Status.COMPLETED } }

    val currentDownloadingList = downloads.map { list -> list.filter { it.status != Status.COMPLETED } }

    private val listener = DownloadEventListener(1, this)

    init {
        App.fetchInstance.addListener(listener)
        App.fetchInstance.getDownloads { downloads.value = it }
    }

    /** Drops a deleted or removed download and posts the toast for it: finished or canceled. */
    fun remove(id: Int) {
        // An id that is not in the list returns with no toast, so a second remove of the same id
        // is silent.
        val gone = downloads.value.firstOrNull { it.id == id } ?: return
        downloads.value = downloads.value.filter { it.id != id }
        events.value = if (gone.status == Status.COMPLETED)
            DownloadEvent.Success.DeleteCompleted(App.appContext.getString(R.string.download_deleted))
        else DownloadEvent.Success.DeleteCanceled(App.appContext.getString(R.string.download_canceled))
    }

    override fun onCleared() {
        App.fetchInstance.removeListener(listener)
    }

    companion object {
        /** Puts download in place of the entry with its id, or adds it at the end. */
        fun update(viewModel: DownloadViewModel, download: Download) {
            // A new list is assigned instead of mutating the old one, so the StateFlow sees a
            // different value. For ids [1, 2], id 2 is replaced at index 1 and id 3 is appended.
            val list = viewModel.downloads.value.toMutableList()
            val index = list.indexOfFirst { it.id == download.id }
            if (index >= 0) list[index] = download else list.add(download)
            viewModel.downloads.value = list
        }
    }
}

/**
 * Hands each value to one observer, once: both lists of the screen observe the events, and a new
 * view must not show the last toast again.
 */
class SingleEvent<T> : MutableLiveData<T>() {
    /**
     * One flag serves all observers: the first observer to receive a value clears it, and the rest
     * skip that value.
     */
    private var pending = false

    override fun setValue(value: T?) {
        // The flag is set before super.setValue, which delivers to active observers at once.
        pending = true
        super.setValue(value)
    }

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) =
        super.observe(owner) { if (pending) { pending = false; observer.onChanged(it) } }
}
