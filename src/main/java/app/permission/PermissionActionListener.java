/*
 * One listener class serves every button of the permission dialog, and actionId chooses the
 * action. 0 shows a help toast, 1 opens the app's system settings, 2 asks for storage write
 * access, 3 closes the dialog, and any other id asks for the fragment's own required permissions.
 */
package app.permission;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import pro.lanreria.android.R;

public final class PermissionActionListener implements View.OnClickListener {

    public final int actionId;
    public final PermissionDialogFragment fragment;

    public PermissionActionListener(PermissionDialogFragment fragment, int actionId) {
        this.actionId = actionId;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (actionId) {
            case 0:
                Toast.makeText(fragment.requireContext(), R.string.permission_help, Toast.LENGTH_LONG).show();
                break;
            case 1: {
                // the app's settings page; its result refreshes both rows
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", fragment.requireContext().getPackageName(), null));
                // Request code 1 marks this return in the fragment's onActivityResult.
                fragment.startActivityForResult(intent, 1);
                break;
            }
            case 2:
                // Request code 2 marks this answer in onRequestPermissionsResult.
                fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                break;
            case 3:
                fragment.dismiss();
                break;
            default:
                fragment.requestPermissions(fragment.requiredPermissions, fragment.permissionRequestCode);
                break;
        }
    }
}
