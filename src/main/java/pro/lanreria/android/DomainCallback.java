/*
 * Records the address the splash settled on in App.pendingUrl and derives App.baseUrl from it. It
 * then opens MainActivity with a fade and finishes the splash, so back does not return to it.
 */
package pro.lanreria.android;

import android.content.Intent;
import android.net.Uri;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import pro.lanreria.android.data.DefaultAddress;

// Receives the splash's domain check outcome (the first answering address, or null) on the main thread.
public final class DomainCallback implements Function1<String, Unit> {
  public final int actionId;
  public final ActivitySplash activity;

  public DomainCallback(int actionId, ActivitySplash activity) {
    this.actionId = actionId;
    this.activity = activity;
  }

  @Override
  public final Unit invoke(String address) {
    // MainActivity takes no extras: the start page goes through App. With no answer it still opens,
    // on the default address, and shows its error or no-net screen from there.
    String url = address != null ? address : DefaultAddress.defaultUrl();
    App.pendingUrl = url;
    Uri uri = Uri.parse(url);
    if (uri.getScheme() != null) {
      App.baseUrl = uri.getScheme() + "://" + uri.getEncodedAuthority();
    }
    activity.startActivity(new Intent(activity, MainActivity.class));
    // Must come right after startActivity to apply to that transition.
    activity.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    activity.finish();
    return Unit.INSTANCE;
  }
}
