package app.download.store;

import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.recyclerview.widget.RecyclerView;

import layouts.ItemDownloadedBinding;

/**
 * Holder for completed downloads. Tapping the whole card opens the item (type 0); the delete
 * button removes it (type 1).
 */
public final class DownloadedViewHolder extends RecyclerView.ViewHolder {
    public final ItemDownloadedBinding binding;

    public DownloadedViewHolder(DownloadListAdapter adapter, ItemDownloadedBinding itemBinding) {
        super((ConstraintLayout) itemBinding.rootView);
        this.binding = itemBinding;
        ConstraintLayout cardView = (ConstraintLayout) itemBinding.rootView;
        cardView.setOnClickListener(new DownloadActionClickListener(adapter, this, 0));
        ((ImageView) itemBinding.btnDelete).setOnClickListener(new DownloadActionClickListener(adapter, this, 1));
    }
}
