/*
 * HTTP callback that stores a successful response body as the activity's pageScript, which
 * onPageFinished then runs on each page. Failures and unsuccessful status codes are only logged
 * and leave pageScript unchanged. The error and no-internet fragments also hold an instance as
 * their host, to reach the activity through its activity field.
 */
package app.permission;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import pro.lanreria.android.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ResponseCallback implements Callback {

    public final MainActivity activity;

    public ResponseCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Intrinsics.checkNotNullParameter(call, "call");
        Log.d("TARVIK", "onFailure: " + e.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        if (response.isSuccessful()) {
            Log.d("TARVIK", "onResponse: " + response.request().url());
            if (response.isSuccessful()) {
                ResponseBody body = response.body();
                // string() reads the whole body into memory, and the stored text replaces any
                // earlier script.
                String responseBodyAsString = String.valueOf(body != null ? body.string() : null);
                activity.pageScript = responseBodyAsString;
            }
            // Closing releases the connection on both paths; on success the body has already been
            // read completely by string().
            response.close();
            return;
        }
        Log.d("TARVIK", "onFailure: " + response.code());
        response.close();
    }
}
