/*
 * Shows either in-progress or completed downloads in a RecyclerView, picked by a DownloadType
 * argument. The list comes from a Flow in the activity-scoped view model and goes to the adapter,
 * and one-shot events from the same view model become toasts. Clicking a completed download opens
 * its video, either from the local file or from a stored document-tree grant.
 */
package app.download

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import androidx.documentfile.provider.DocumentFile
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import databinding.FragmentDownloadBinding
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.Status
import pro.lanreria.utils.DownloadType
import app.download.store.DownloadListAdapter
import app.download.store.DownloadActionListener
import pro.lanreria.android.App
import java.io.File


@Suppress("UNCHECKED_CAST")
class DownloadFragment : Fragment(), DownloadActionListener {

    /**
     * Scoped to the activity, so every fragment instance in it shares the same lists and events.
     */
    val viewModel: DownloadViewModel by activityViewModels()
    private var _binding: FragmentDownloadBinding ? = null

    private lateinit var downloadAdapter: DownloadListAdapter

    /**
     * This property is only valid between [onCreateView] and
     * [onDestroyView].
     */
    private val binding get() = _binding!!


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If the argument is missing, downloadType is null and no list is ever collected below.
        val downloadType = arguments?.getParcelable("DOWNLOAD_TYPE") as DownloadType?

        val orientation = requireContext().resources.configuration.orientation
        // Used only by the grid: 4 columns in landscape, 2 otherwise.
        val spanCount = if (orientation == Configuration.ORIENTATION_LANDSCAPE) 4 else 2


        downloadAdapter = DownloadListAdapter(this)

        binding.rvDownloads.let {

            // Only the downloading list is a single column. The completed list uses the grid.
            it.layoutManager = when(downloadType == DownloadType.DOWNLOADING){
                true -> LinearLayoutManager(requireContext())
                else -> GridLayoutManager(requireContext(), spanCount)
            }

            it.adapter = downloadAdapter
            (it.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }


        // The coroutine dies with the view, while collection follows the activity: it starts on
        // each STARTED and is cancelled when the activity falls below it.
        viewLifecycleOwner.lifecycleScope.launch {

            requireActivity().lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED){

                when(downloadType){
                    DownloadType.DOWNLOADED -> viewModel.completedList

                    DownloadType.DOWNLOADING -> viewModel.currentDownloadingList

                    else -> null
                }?.collectLatest {
                    submitResult(it)
                }

            }
        }


        // Observing with viewLifecycleOwner removes the observer in onDestroyView, so toasts never
        // touch a dead view.
        viewModel.events.observe(viewLifecycleOwner) { event ->

            when(event){

                is DownloadEvent.Failure -> toast(text = event.message, length = Toast.LENGTH_SHORT)

                is DownloadEvent.Success -> {

                    // Only the two delete outcomes are handled; any other Success subtype does
                    // nothing.
                    when(event){
                        is DownloadEvent.Success.DeleteCompleted -> {
                            toast(event.message)
                        }

                        is DownloadEvent.Success.DeleteCanceled -> {
                            toast(event.message)
                        }
                    }
                }



                else -> Unit
            }
        }
    }

    override fun onDownloadClick(download: Download) {
        Log.d("ROBIN", "onDownloadClick: ")
        // Clicks on downloads in any other status are ignored.
        if (download.status == Status.COMPLETED) {
            val context = requireContext()
            // a file that still exists locally is shared through the FileProvider
            val uri = File(download.file).let { file ->
                when (file.exists()) {
                    // getUriForFile throws IllegalArgumentException if the file lies outside the
                    // provider's configured paths.
                    true -> FileProvider.getUriForFile(context, context.packageName + ".provider", file)
                    else -> {
                        // The file is gone locally, so the url is used as a key for a stored tree
                        // URI string. Each return here leaves onDownloadClick itself, because let
                        // is inline.
                        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(App.appContext)
                        val uriStr = sharedPrefs.getString(download.url, null) ?: return
                        val treeUri = uriStr.toUri() ?: return
                        // get file name from path
                        val fileName = download.url.split("/").lastOrNull() ?: return
                        val docFileTree = DocumentFile.fromTreeUri(context, treeUri)

                        // find the child of the granted tree with the same display name
                        docFileTree?.listFiles()?.firstOrNull {
                            it.name == fileName
                        }?.uri ?: return


                    }
                }
            }
            // The read grant lets the chosen viewer open the content URI, and NEW_TASK lets it
            // start from the application context.
            val intent = Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "video/*")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // With no app able to play video, the click fails silently.
            try {
                context.startActivity(intent)
            } catch (ignored: ActivityNotFoundException) {
            }
        }

    }

    private fun submitResult(data: List<Download>) {


        downloadAdapter.submitList(data)


    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding exists from here until onDestroyView; reading binding outside that window
        // throws NullPointerException.
        _binding = FragmentDownloadBinding.inflate(layoutInflater, container, false)
        return binding.root

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the reference lets the view hierarchy be collected while the fragment itself
        // stays alive.
        _binding = null
    }

    companion object{
        const val DEFAULT_POSITION = 0
    }

}
