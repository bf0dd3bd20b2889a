/*
 * Click handler for the two controls of a completed-download row, with clickType choosing the
 * action. Type 0 passes the row's current Download to the adapter's listener. Any other type
 * removes that download from App.fetchInstance by its id.
 */
package app.download.store;

import android.util.Log;
import android.view.View;

import com.tonyodev.fetch2.Download;

import pro.lanreria.android.App;

public final class DownloadActionClickListener implements View.OnClickListener {
    public final int clickType;
    public final DownloadListAdapter adapter;
    public final DownloadedViewHolder holder;

    public DownloadActionClickListener(DownloadListAdapter downloadListAdapter, DownloadedViewHolder downloadedViewHolder, int clickType) {
        this.clickType = clickType;
        this.adapter = downloadListAdapter;
        this.holder = downloadedViewHolder;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.clickType) {
            case 0:
                DownloadListAdapter downloadListAdapter = this.adapter;
                DownloadActionListener downloadActionListener = downloadListAdapter.listener;
                // The position is read at click time, so it must be a valid index in the differ's
                // current list. RecyclerView.NO_POSITION, which is -1, makes getItem throw.
                Download download = downloadListAdapter.getItem(this.holder.getBindingAdapterPosition());
                downloadActionListener.onDownloadClick(download);
                return;
            // Every value other than 0 lands here. DownloadedViewHolder passes 1 for its delete
            // button.
            default:
                Download removed = this.adapter.getItem(this.holder.getBindingAdapterPosition());
                Log.d("DOWNLOADER", "onDownloadRemove: ");
                int downloadId = removed.id;
                App.fetchInstance.remove(downloadId);
                return;
        }
    }
}
