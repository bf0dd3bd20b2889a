/*
 * Handles broadcasts for download actions. It maps the resume, pause and cancel action strings to
 * calls on App.fetchInstance, passing the id read from DOWNLOAD_ID_KEY.
 */
package pro.lanreria.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import pro.lanreria.android.App;

public final class DownloadReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        // The log shows -1 when the extra is missing and null when the intent itself is null.
        Log.d("DownloadReceiver", "onReceive: " + (intent != null ? intent.getIntExtra("DOWNLOAD_ID_KEY", -1) : null));
        if (intent != null) {
            // A missing extra gives -1, and that value is still passed to the matching call below.
            int downloadId = intent.getIntExtra("DOWNLOAD_ID_KEY", -1);
            String action = intent.getAction();
            if (action != null) {
                // Unknown actions are ignored.
                switch (action) {
                    case "pro.lanreria.android.ACTION_RESUME":
                        Log.d("DownloadReceiver", "resume");
                        App.fetchInstance.resume(downloadId);
                        break;
                    case "pro.lanreria.android.ACTION_PAUSE":
                        Log.d("DownloadReceiver", "pause");
                        App.fetchInstance.pause(downloadId);
                        break;
                    case "pro.lanreria.android.ACTION_CANCEL":
                        Log.d("DownloadReceiver", "cancel");
                        // Cancel maps to delete, not to pause.
                        App.fetchInstance.delete(downloadId);
                        break;
                }
            }
        }
    }
}
