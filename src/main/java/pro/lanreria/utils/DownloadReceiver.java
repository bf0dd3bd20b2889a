package pro.lanreria.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import b7.l_2;

import t7.e_2;

public final class DownloadReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        // -1 stands for a missing download id, and it is passed on to the command unchanged.
        Log.d("DownloadReceiver", "onReceive: " + (intent != null ? intent.getIntExtra("DOWNLOAD_ID_KEY", -1) : null));
        if (intent != null) {
            int downloadId = intent.getIntExtra("DOWNLOAD_ID_KEY", -1);
            String action = intent.getAction();
            if (action != null) {
                // Unknown actions are ignored. Each handled action gets its command object from
                // e_2.b(), which must be an l_2 or the cast throws.
                switch (action) {
                    case "pro.lanreria.android.ACTION_RESUME":
                        Log.d("DownloadReceiver", "resume");
                        l_2 serviceCommands = (l_2) e_2.b();
                        serviceCommands.g(downloadId);
                        break;
                    case "pro.lanreria.android.ACTION_PAUSE":
                        Log.d("DownloadReceiver", "pause");
                        serviceCommands = (l_2) e_2.b();
                        serviceCommands.d(downloadId);
                        break;
                    case "pro.lanreria.android.ACTION_CANCEL":
                        Log.d("DownloadReceiver", "cancel");
                        serviceCommands = (l_2) e_2.b();
                        serviceCommands.b(downloadId);
                        break;
                }
            }
        }
    }
}
