/*
 * Shows the splash layout with the app's version name, then starts a background check of a domain
 * list. The native library supplies that list. The check runs in a new coroutine scope on the IO
 * dispatcher, using a client with 5-second connect, read and write timeouts. onCreate returns
 * right after launching the task and does not wait for it.
 */
package pro.lanreria.android;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import app.permission.DomainCheckTask;

import java.util.concurrent.TimeUnit;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Ref;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import okhttp3.OkHttpClient;

import pro.lanreria.utils.NativeLib;

public final class ActivitySplash extends AppCompatActivity {
  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Night mode is forced off before setContentView, so the splash is inflated with the day
    // theme.
    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    WindowStyler.style(getWindow());
    setContentView(R.layout.activity_splash);

    try {
      // Flag 0 asks only for basic package info, which is enough for versionName. If the lookup
      // fails, the label keeps its layout text.
      PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
      String version = pInfo.versionName;
      TextView tv = findViewById(R.id.appVersion);
      tv.setText(" Version: " + version);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    final NativeLib nativeLibObj = new NativeLib();

    final String[] domainAddresses = nativeLibObj.getAllDomainsAddress();
    final DomainCallback callback = new DomainCallback(4, this);

    OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
    clientBuilder.connectTimeout(5, TimeUnit.SECONDS);
    clientBuilder.readTimeout(5, TimeUnit.SECONDS);
    clientBuilder.writeTimeout(5, TimeUnit.SECONDS);
    // Each timeout is 5 seconds, which limits how long any one request phase can wait inside the
    // task.
    final OkHttpClient httpClient = new OkHttpClient(clientBuilder);

    final Ref.ObjectRef<String> domain = new Ref.ObjectRef<>();
    // The task gets the domains, an empty ObjectRef, the client and the callback that receives the
    // outcome.
    BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new DomainCheckTask(domainAddresses, domain, httpClient, callback, null));
  }
}
