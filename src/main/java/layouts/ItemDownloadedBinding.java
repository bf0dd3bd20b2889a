/*
 * Holds a finished download's row views: the root layout, delete button, cover image and title.
 * They are passed in once, so binding a row only reads these fields.
 */
package layouts;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.imageview.ShapeableImageView;

/**
 * Views of item_downloaded, looked up once when the row is created.
 */
public final class ItemDownloadedBinding {
    public final ConstraintLayout rootView;
    public final ImageView btnDelete;
    public final ShapeableImageView imgSerial;
    public final TextView txtTitle;

    /**
     * Each view is stored as given; a null from a failed lookup shows up only when that field is
     * used.
     */
    public ItemDownloadedBinding(ConstraintLayout rootView, ImageView btnDelete, ShapeableImageView imgSerial, TextView txtTitle) {
        this.rootView = rootView;
        this.btnDelete = btnDelete;
        this.imgSerial = imgSerial;
        this.txtTitle = txtTitle;
    }
}
