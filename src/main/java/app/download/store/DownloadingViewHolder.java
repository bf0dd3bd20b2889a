package app.download.store;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;

import h1.r1_2;

import bindings.ItemDownloadingBinding;
import app.download.DownloadFragment;
import pro.lanreria.android.App;
import pro.lanreria.android.R;
import pro.lanreria.android.download.DownloadActivity;
import pro.lanreria.utils.AppDownloadService;

/**
 * A single listener serves all five controls and dispatches on the clicked view's id.
 */
public final class DownloadingViewHolder extends r1_2 implements View.OnClickListener {
    public final DownloadListAdapter adapter;
    public final ItemDownloadingBinding binding;

    public DownloadingViewHolder(DownloadListAdapter adapter, ItemDownloadingBinding itemBinding) {
        super(itemBinding.rootView);
        this.adapter = adapter;
        this.binding = itemBinding;
        itemBinding.btnDelete.setOnClickListener(this);
        itemBinding.btnResume.setOnClickListener(this);
        itemBinding.btnSave.setOnClickListener(this);
        itemBinding.rootDownload.setOnClickListener(this);
        itemBinding.btnRetry.setOnClickListener(this);
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Integer viewId;
        // A null view leaves viewId null, so none of the branches run.
        if (view != null) {
            viewId = view.getId();
        } else {
            viewId = null;
        }
        DownloadListAdapter downloadListAdapter = this.adapter;
        if (viewId != null && viewId.intValue() == R.id.rootDownload) {
            x6.b_2 download = (x6.b_2) downloadListAdapter.getItem(c());
            ((DownloadFragment) downloadListAdapter.listener).onDownloadClick(download);
        } else if (viewId != null && viewId.intValue() == R.id.btnDelete) {
            x6.b_2 download = (x6.b_2) downloadListAdapter.getItem(c());
            DownloadFragment downloadFragment = (DownloadFragment) downloadListAdapter.listener;
            Log.d("DOWNLOADER", "onDownloadDelete: ");
            Context appContext = App.appContext;
            x6.e_2 fetch = t7.e_2.b();
            int downloadId = ((y6.e_2) download).d;
            ((b7.l_2) fetch).b(downloadId);
        } else if (viewId != null && viewId.intValue() == R.id.btnResume) {
            x6.b_2 download = (x6.b_2) downloadListAdapter.getItem(c());
            DownloadFragment downloadFragment = (DownloadFragment) downloadListAdapter.listener;
            Log.d("DOWNLOADER", "onDownloadResume: ");
            y6.e_2 downloadInfo = (y6.e_2) download;
            x6.p_2 status = downloadInfo.m;
            // One button covers three cases. DOWNLOADING goes to d(), FAILED to h(), and any other
            // status to g(). Its icon level in bind follows the same status.
            if (status == x6.p_2.DOWNLOADING) {
                Context appContext = App.appContext;
                x6.e_2 fetch = t7.e_2.b();
                int downloadId = downloadInfo.d;
                ((b7.l_2) fetch).d(downloadId);
            } else if (status == x6.p_2.FAILED) {
                // The service is started before h() is called for this download.
                Intent intent = new Intent(downloadFragment.I(), AppDownloadService.class);
                Context context = downloadFragment.I();
                Object lock = b0.a_2.a;
                // API 26 and later limit starting background services, so those releases go
                // through a0.u_2.p. Older ones call startService directly.
                if (Build.VERSION.SDK_INT >= 26) {
                    a0.u_2.p(context, intent);
                } else {
                    context.startService(intent);
                }
                Context appContext = App.appContext;
                x6.e_2 fetch = t7.e_2.b();
                int downloadId = downloadInfo.d;
                ((b7.l_2) fetch).h(downloadId);
            } else {
                Intent intent = new Intent(downloadFragment.I(), AppDownloadService.class);
                Context context = downloadFragment.I();
                Object lock = b0.a_2.a;
                if (Build.VERSION.SDK_INT >= 26) {
                    a0.u_2.p(context, intent);
                } else {
                    context.startService(intent);
                }
                Context appContext = App.appContext;
                x6.e_2 fetch = t7.e_2.b();
                int downloadId = downloadInfo.d;
                ((b7.l_2) fetch).g(downloadId);
            }
        } else if (viewId != null && viewId.intValue() == R.id.btnSave) {
            x6.b_2 download = (x6.b_2) downloadListAdapter.getItem(c());
            DownloadFragment downloadFragment = (DownloadFragment) downloadListAdapter.listener;
            Log.d("DOWNLOADER", "onDownloadSave: ");
            DownloadActivity activity = (DownloadActivity) downloadFragment.H();
            // The URL is stored on the activity before the picker opens, because the picker result
            // arrives later and outside this holder.
            activity.urlAddress = ((y6.e_2) download).f;
            // Opens the system picker for choosing a directory tree.
            Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
            // read, write, persistable and prefix URI permission grants
            intent.addFlags(195);
            activity.folderPickerLauncher.a(intent);
        } else if (viewId != null && viewId.intValue() == R.id.btnRetry) {
            x6.b_2 download = (x6.b_2) downloadListAdapter.getItem(c());
            DownloadFragment downloadFragment = (DownloadFragment) downloadListAdapter.listener;
            Log.d("DOWNLOADER", "onDownloadRetry: ");
            Context appContext = App.appContext;
            x6.e_2 fetch = t7.e_2.b();
            int downloadId = ((y6.e_2) download).d;
            ((b7.l_2) fetch).h(downloadId);
            Log.d("DOWNLOADER", "onDownloadRetry1: ");
        }
    }
}
