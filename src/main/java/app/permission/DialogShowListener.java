/*
 * Setting this on a dialog replaces any show listener set on it before.
 */
package app.permission;

import android.content.DialogInterface;

// The permission dialog's show listener: the dialog needs nothing done when it shows.
public final class DialogShowListener implements DialogInterface.OnShowListener {

    @Override
    public final void onShow(DialogInterface dialogInterface) {
    }
}
