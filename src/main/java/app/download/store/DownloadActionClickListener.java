package app.download.store;

import android.content.Context;
import android.util.Log;
import android.view.View;

import h1.r1_2;

import java.util.List;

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
                x6.b_2 download = (x6.b_2) downloadListAdapter.getItem(this.holder.c());
                ((DownloadFragment) downloadActionListener).onDownloadClick(download);
                return;
            default:
                DownloadListAdapter downloadListAdapter2 = this.adapter;
                r1_2 downloadedViewHolder = this.holder;
                DownloadActionListener downloadActionListener2 = downloadListAdapter2.listener;
                x6.b_2 download2 = (x6.b_2) downloadListAdapter2.getItem(downloadedViewHolder.c());
                DownloadFragment downloadFragment = (DownloadFragment) downloadActionListener2;
                Log.d("DOWNLOADER", "onDownloadRemove: ");
                Context appContext = App.appContext;
                x6.e_2 fetch = t7.e_2.b();
                int downloadId = ((y6.e_2) download2).d;
                b7.l_2 fetchImpl = (b7.l_2) fetch;
                // The single id is wrapped in a list for the batch remove action.
                List ids = m7.c_2.h0(downloadId);
                b7.c_2 callback = new b7.c_2(4);
                b7.i_2 removeAction = new b7.i_2(fetchImpl, ids, 1);
                // Enqueueing under fetchImpl.i serializes this post with other code that locks the
                // same object.
                synchronized (fetchImpl.i) {
                    fetchImpl.c.d(new b7.k_2(removeAction, fetchImpl, callback, 1));
                }
                return;
        }
    }
}
