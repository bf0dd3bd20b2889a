/*
 * Holder for a completed-download row. It keeps the binding and attaches two
 * DownloadActionClickListener instances: type 0 on the whole row, which reports to the listener,
 * and type 1 on btnDelete, which removes the download.
 */
package app.download.store;

import androidx.recyclerview.widget.RecyclerView;

import layouts.ItemDownloadedBinding;

public final class DownloadedViewHolder extends RecyclerView.ViewHolder {
    public final ItemDownloadedBinding binding;

    public DownloadedViewHolder(DownloadListAdapter adapter, ItemDownloadedBinding itemBinding) {
        super(itemBinding.rootView);
        this.binding = itemBinding;
        itemBinding.rootView.setOnClickListener(new DownloadActionClickListener(adapter, this, 0));
        itemBinding.btnDelete.setOnClickListener(new DownloadActionClickListener(adapter, this, 1));
    }
}
