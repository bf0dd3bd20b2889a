package layouts;

import android.view.View;

/**
 * Views of item_downloaded. The fields are typed loosely and callers cast them.
 */
public final class ItemDownloadedBinding {
    public final View rootView;
    public final View btnDelete;
    public final View imgSerial;
    public final View txtTitle;

    public ItemDownloadedBinding(View rootView, View btnDelete, View imgSerial, View txtTitle) {
        this.rootView = rootView;
        this.btnDelete = btnDelete;
        this.imgSerial = imgSerial;
        this.txtTitle = txtTitle;
    }
}
