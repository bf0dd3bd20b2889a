package app.permission;

import android.util.Log;

import e9.l0_2;
import e9.o0_2;

import java.io.IOException;

import pro.lanreria.android.MainActivity;

public final class ResponseCallback implements e9.f_2 {

    public final MainActivity activity;

    public ResponseCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(i9.i_2 call, IOException e) {
        d8.f_2.w(call, "call");
        Log.d("TARVIK", "onFailure: " + e.getMessage());
    }

    @Override
    public void b(i9.i_2 call, l0_2 response) throws IOException {

        if (response.e()) {
            Log.d("TARVIK", "onResponse: " + response.d.b);
            if (response.e()) {
                o0_2 body = response.j;
                String responseBodyAsString = String.valueOf(body != null ? body.s() : null);
                activity.javaScriptResult = responseBodyAsString;
            }
            response.close();
            return;
        }
        Log.d("TARVIK", "onFailure: " + response.g);
    }
}
