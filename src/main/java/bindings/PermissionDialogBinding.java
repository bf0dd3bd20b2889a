/*
 * Gives direct, typed access to the permission dialog's views. For each of the two permissions
 * there is a row layout, a status icon and a status text, and beside them sit the help, settings
 * and close controls. All nine are passed in once and the final fields never change.
 */
package bindings;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

// The views of dialog_permission that PermissionDialogFragment works with.
public final class PermissionDialogBinding {
    public final MaterialButton btnHelp;
    public final MaterialButton btnSetting;
    public final ImageView imgClose;
    public final ImageView imgStatusDownloadBack;
    public final ImageView imgStatusNotification;
    public final LinearLayout linDownload;
    public final LinearLayout linNotification;
    public final TextView tvStatusDownload;
    public final TextView tvStatusNotification;

    /**
     * Swapping two views of the same type, such as the two LinearLayouts or the two status
     * TextViews, still compiles but binds them the wrong way round.
     */
    public PermissionDialogBinding(MaterialButton btnHelp, MaterialButton btnSetting, ImageView imgClose,
            ImageView imgStatusDownloadBack, ImageView imgStatusNotification, LinearLayout linDownload,
            LinearLayout linNotification, TextView tvStatusDownload, TextView tvStatusNotification) {
        this.btnHelp = btnHelp;
        this.btnSetting = btnSetting;
        this.imgClose = imgClose;
        this.imgStatusDownloadBack = imgStatusDownloadBack;
        this.imgStatusNotification = imgStatusNotification;
        this.linDownload = linDownload;
        this.linNotification = linNotification;
        this.tvStatusDownload = tvStatusDownload;
        this.tvStatusNotification = tvStatusNotification;
    }
}
