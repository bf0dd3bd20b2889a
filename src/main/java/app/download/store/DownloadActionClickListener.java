package app.download.store;

import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.database.DownloadInfo;
import com.tonyodev.fetch2.fetch.FetchImpl;

import app.download.DownloadFragment;
import pro.lanreria.android.App;

/**
 * clickType 0 opens the item. Any other value removes the download.
 */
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
                // The item is looked up from the holder when clicked, not captured when bound.
                Download download = (Download) downloadListAdapter.getItem(this.holder.getBindingAdapterPosition());
                ((DownloadFragment) downloadActionListener).onDownloadClick(download);
                return;
            default:
                DownloadListAdapter downloadListAdapter2 = this.adapter;
                RecyclerView.ViewHolder downloadedViewHolder = this.holder;
                DownloadActionListener downloadActionListener2 = downloadListAdapter2.listener;
                Download download2 = (Download) downloadListAdapter2.getItem(downloadedViewHolder.getBindingAdapterPosition());
                DownloadFragment downloadFragment = (DownloadFragment) downloadActionListener2;
                Log.d("DOWNLOADER", "onDownloadRemove: ");
                Context appContext = App.appContext;
                Fetch fetch = App.fetchInstance;
                int downloadId = ((DownloadInfo) download2).id;
                FetchImpl fetchImpl = (FetchImpl) fetch;
                fetchImpl.remove(downloadId);
                return;
        }
    }
}
