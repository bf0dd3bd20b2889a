/*
 * Paints both system bars black. The draw flag is added first because the bar colors take effect
 * only when the window draws the bar backgrounds itself.
 */
package pro.lanreria.android;

import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

// The app's screens draw dark system bars; both activities call this before setContentView.
public final class WindowStyler {
  private WindowStyler() {
  }

  public static void style(Window window) {
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    window.setStatusBarColor(Color.BLACK);
    window.setNavigationBarColor(Color.BLACK);
  }
}
