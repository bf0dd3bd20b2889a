package pro.lanreria.android;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import app.permission.DomainCheckTask;

import e9.d0_2;
import e9.e0_2;

import f.o_2;
import f.q_2;

import f9.b_2;

import i1.a0_2;

import java.util.concurrent.TimeUnit;

import m7.c_2;

import n8.n_2;

import pro.lanreria.utils.NativeLib;

import w8.n0_2;

public final class ActivitySplash extends o_2 {
  public static final int DEFAULT_ID = 0;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    q_2.l();
    c_2.w0(getWindow());
    setContentView(R.layout.activity_splash);

    try {
      PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
      String version = pInfo.versionName;
      TextView tv = findViewById(R.id.appVersion);
      // If the package is not found, the error is only logged and the version label stays unset.
      tv.setText(" Version: " + version);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    // Creating NativeLib loads the native library before the domain list is read.
    final NativeLib nativeLibObj = new NativeLib();

    final String[] domainAddresses = nativeLibObj.getAllDomainsAddress();
    final a0_2 callback = new a0_2(4, this);

    d0_2 clientBuilder = new d0_2();
    // Each of the three client timeouts is 5 seconds, bounding how long one domain check can hang.
    clientBuilder.r = b_2.b(5, TimeUnit.SECONDS);
    clientBuilder.s = b_2.b(5, TimeUnit.SECONDS);
    clientBuilder.t = b_2.b(5, TimeUnit.SECONDS);
    final e0_2 httpClient = new e0_2(clientBuilder);

    final n_2 domain = new n_2();
    // The task gets the domains, an empty n_2, the client and the callback that receives the
    // outcome.
    c_2.e0(c_2.a(n0_2.b), null, 0, new DomainCheckTask(domainAddresses, domain, httpClient, callback, null), 3);
  }
}
