/*
 * Settles a page's JsResult when a dialog button is pressed: ids 0 and 2 confirm, while 1 and
 * every other id cancel. This lets the confirm and alert dialogs in AppChromeClient share one
 * listener type. The dialog's own which argument is ignored, and a null result makes the click do
 * nothing.
 */
package app.permission;

import android.content.DialogInterface;
import android.webkit.JsResult;

public final class DialogClickListener implements DialogInterface.OnClickListener {

    /**
     * Fixed for each button when the dialog is built, and it alone decides the outcome of the
     * click.
     */
    public final int buttonId;
    public final JsResult result;

    public DialogClickListener(JsResult result, int buttonId) {
        this.buttonId = buttonId;
        this.result = result;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (buttonId) {
            case 0:
                if (result != null) {
                    result.confirm();
                    break;
                }
                break;
            case 1:
                if (result != null) {
                    result.cancel();
                    break;
                }
                break;
            case 2:
                if (result != null) {
                    result.confirm();
                    break;
                }
                break;
            default:
                if (result != null) {
                    result.cancel();
                    break;
                }
                break;
        }
    }
}
