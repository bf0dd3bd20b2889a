/*
 * Lets DiffUtil match list rows by download id and decide which rows to rebind.
 */
package app.download.store;

import androidx.recyclerview.widget.DiffUtil;

import com.tonyodev.fetch2.Download;

/**
 * Rows are the same download when the ids match. Each event brings a fresh snapshot, so a row is
 * redrawn when its status or byte counts moved.
 */
public final class DownloadDiffCallback extends DiffUtil.ItemCallback<Download> {
    @Override
    public boolean areItemsTheSame(Download oldItem, Download newItem) {
        return oldItem.id == newItem.id;
    }

    @Override
    public boolean areContentsTheSame(Download oldItem, Download newItem) {
        // A change in any other field alone, such as the eta, leaves the row as it is drawn.
        return oldItem.status == newItem.status && oldItem.downloaded == newItem.downloaded && oldItem.total == newItem.total;
    }
}
