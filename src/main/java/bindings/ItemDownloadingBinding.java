/*
 * Holds the twelve views of one downloading row, handed in once already typed. Binding a row then
 * only reads these fields to set name, percent, status, time and the progress bar, and to wire the
 * delete, resume, retry and save buttons, without a findViewById on every bind.
 */
package bindings;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.android.material.imageview.ShapeableImageView;

/**
 * Views of item_downloading, looked up once when the row is created.
 */
public final class ItemDownloadingBinding {
    public final CardView rootView;
    public final ImageView btnDelete;
    public final ImageView btnResume;
    public final ImageView btnRetry;
    public final ImageView btnSave;
    public final ShapeableImageView imageView;
    public final ProgressBar progress;
    public final CardView rootDownload;
    public final TextView txtName;
    public final TextView txtPercent;
    public final TextView txtStatus;
    public final TextView txtTime;

    /**
     * Arguments are stored in the order given. Several share a type, such as the two CardViews,
     * the four ImageViews and the four TextViews, so swapping two of them compiles but binds the
     * wrong view.
     */
    public ItemDownloadingBinding(CardView rootView, ImageView btnDelete, ImageView btnResume, ImageView btnRetry, ImageView btnSave, ShapeableImageView imageView, ProgressBar progress, CardView rootDownload, TextView txtName, TextView txtPercent, TextView txtStatus, TextView txtTime) {
        this.rootView = rootView;
        this.btnDelete = btnDelete;
        this.btnResume = btnResume;
        this.btnRetry = btnRetry;
        this.btnSave = btnSave;
        this.imageView = imageView;
        this.progress = progress;
        this.rootDownload = rootDownload;
        this.txtName = txtName;
        this.txtPercent = txtPercent;
        this.txtStatus = txtStatus;
        this.txtTime = txtTime;
    }
}
