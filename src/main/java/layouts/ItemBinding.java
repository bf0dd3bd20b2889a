package layouts;

import android.view.View;

/**
 * Views of item_downloaded. The fields are typed loosely and callers cast them; the last
 * constructor argument tells the layout variant and is not kept.
 */
public final class ItemBinding {
    public final View rootView;
    public final View btnDelete;
    public final View imgSerial;
    public final View txtTitle;

    public ItemBinding(View rootView, View btnDelete, View imgSerial, View txtTitle, int variant) {
        this.rootView = rootView;
        this.btnDelete = btnDelete;
        this.imgSerial = imgSerial;
        this.txtTitle = txtTitle;
    }
}
