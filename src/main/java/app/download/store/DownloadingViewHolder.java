/*
 * Holder for an unfinished-download row that routes every click through one onClick, branching on
 * the clicked view's id. The card body reports to the adapter's listener. Delete, the combined
 * pause/retry/resume button and retry call App.fetchInstance with the row's download id. Save
 * stores the URL on the hosting DownloadActivity and launches its folder picker. Each branch reads
 * the Download at click time through getBindingAdapterPosition and the adapter.
 */
package app.download.store;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Status;

import bindings.ItemDownloadingBinding;
import app.download.DownloadFragment;
import pro.lanreria.android.App;
import pro.lanreria.android.R;
import pro.lanreria.android.download.DownloadActivity;
import pro.lanreria.utils.AppDownloadService;

public final class DownloadingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final DownloadListAdapter adapter;
    public final ItemDownloadingBinding binding;

    public DownloadingViewHolder(DownloadListAdapter adapter, ItemDownloadingBinding itemBinding) {
        super(itemBinding.rootView);
        this.adapter = adapter;
        this.binding = itemBinding;
        // This holder is the listener for all five views, so onClick must tell them apart by view
        // id.
        itemBinding.btnDelete.setOnClickListener(this);
        itemBinding.btnResume.setOnClickListener(this);
        itemBinding.btnSave.setOnClickListener(this);
        itemBinding.rootDownload.setOnClickListener(this);
        itemBinding.btnRetry.setOnClickListener(this);
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // A null view leaves viewId null, so no branch matches and the click does nothing.
        Integer viewId;
        if (view != null) {
            viewId = view.getId();
        } else {
            viewId = null;
        }
        DownloadListAdapter downloadListAdapter = this.adapter;
        if (viewId != null && viewId.intValue() == R.id.rootDownload) {
            Download download = downloadListAdapter.getItem(getBindingAdapterPosition());
            downloadListAdapter.listener.onDownloadClick(download);
        } else if (viewId != null && viewId.intValue() == R.id.btnDelete) {
            Download download = downloadListAdapter.getItem(getBindingAdapterPosition());
            Log.d("DOWNLOADER", "onDownloadDelete: ");
            int downloadId = download.id;
            // In Fetch, delete also removes the downloaded file, while remove, used by completed
            // rows, keeps it.
            App.fetchInstance.delete(downloadId);
        } else if (viewId != null && viewId.intValue() == R.id.btnResume) {
            Download download = downloadListAdapter.getItem(getBindingAdapterPosition());
            // Cast needed for requireContext below. The listener must be a DownloadFragment or
            // this throws.
            DownloadFragment downloadFragment = (DownloadFragment) downloadListAdapter.listener;
            Log.d("DOWNLOADER", "onDownloadResume: ");
            Status status = download.status;
            // One button covers three cases. DOWNLOADING goes to pause(), FAILED to retry(), and any
            // other status to resume(). Its icon level in bind follows the same status.
            if (status == Status.DOWNLOADING) {
                int downloadId = download.id;
                App.fetchInstance.pause(downloadId);
            } else if (status == Status.FAILED) {
                // The service is started before retry() is called for this download.
                Intent intent = new Intent(downloadFragment.requireContext(), AppDownloadService.class);
                Context context = downloadFragment.requireContext();
                // API 26 and later limit starting background services, so those releases go
                // through ContextCompat.startForegroundService. Older ones call startService directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(context, intent);
                } else {
                    context.startService(intent);
                }
                int downloadId = download.id;
                App.fetchInstance.retry(downloadId);
            } else {
                // Resume follows the same order as retry: start AppDownloadService, then call
                // resume() for this id.
                Intent intent = new Intent(downloadFragment.requireContext(), AppDownloadService.class);
                Context context = downloadFragment.requireContext();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(context, intent);
                } else {
                    context.startService(intent);
                }
                int downloadId = download.id;
                App.fetchInstance.resume(downloadId);
            }
        } else if (viewId != null && viewId.intValue() == R.id.btnSave) {
            Download download = downloadListAdapter.getItem(getBindingAdapterPosition());
            DownloadFragment downloadFragment = (DownloadFragment) downloadListAdapter.listener;
            Log.d("DOWNLOADER", "onDownloadSave: ");
            // The hosting activity must be a DownloadActivity. urlAddress is set before the picker
            // launches, so it holds this row's URL while the picker is open.
            DownloadActivity activity = (DownloadActivity) downloadFragment.requireActivity();
            activity.urlAddress = download.url;
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            // Asks for read, write, persistable and prefix grants on the folder tree the user
            // picks.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
            activity.folderPickerLauncher.launch(intent);
        } else if (viewId != null && viewId.intValue() == R.id.btnRetry) {
            Download download = downloadListAdapter.getItem(getBindingAdapterPosition());
            Log.d("DOWNLOADER", "onDownloadRetry: ");
            int downloadId = download.id;
            // Unlike the combined button, this path calls retry() without starting
            // AppDownloadService first.
            App.fetchInstance.retry(downloadId);
            Log.d("DOWNLOADER", "onDownloadRetry1: ");
        }
    }
}
