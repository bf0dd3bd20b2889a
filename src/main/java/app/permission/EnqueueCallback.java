/*
 * Fetch calls this with one pair per enqueued request, each pair holding the request and its
 * error; the holder gets the whole list, including pairs with errors.
 */
package app.permission;

import android.content.Intent;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.tonyodev.fetch2.Error;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2core.Func;

import java.util.List;

import kotlin.Pair;
import kotlin.jvm.internal.Ref;

import pro.lanreria.android.MainActivity;
import pro.lanreria.android.R;
import pro.lanreria.utils.AppDownloadService;

// Result of enqueueing a page's media links: kept in the holder, the user is told the download started,
// and the service that mirrors downloads in notifications is started.
public final class EnqueueCallback implements Func<List<Pair<Request, Error>>> {

    public final int actionId;
    public final Ref.ObjectRef resultHolder;
    public final MainActivity activity;

    public EnqueueCallback(int actionId, Ref.ObjectRef resultHolder, MainActivity activity) {
        this.actionId = actionId;
        this.resultHolder = resultHolder;
        this.activity = activity;
    }

    @Override
    public final void call(List<Pair<Request, Error>> result) {
        resultHolder.element = result;
        // The toast is shown on every call, whatever errors the list holds.
        Toast.makeText(activity, R.string.download_started, Toast.LENGTH_SHORT).show();
        // Android requires a service started this way to call startForeground shortly after it
        // starts.
        ContextCompat.startForegroundService(activity, new Intent(activity, AppDownloadService.class));
    }
}
