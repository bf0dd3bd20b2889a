package app.download.store;

import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.recyclerview.widget.RecyclerView;

import layouts.ItemBinding;

/**
 * Holder for completed downloads. Tapping the whole card opens the item (type 0); the delete
 * button removes it (type 1).
 */
public final class DownloadedViewHolder extends RecyclerView.ViewHolder {
    public final ItemBinding binding;

    public DownloadedViewHolder(DownloadListAdapter adapter, ItemBinding itemBinding) {
        super((ConstraintLayout) itemBinding.rootView);
        this.binding = itemBinding;
        ConstraintLayout cardView = (ConstraintLayout) itemBinding.rootView;
        cardView.setOnClickListener(new DownloadActionClickListener(adapter, this, 0));
        ((ImageView) itemBinding.btnDelete).setOnClickListener(new DownloadActionClickListener(adapter, this, 1));
    }
}
