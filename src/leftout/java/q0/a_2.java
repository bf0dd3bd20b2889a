/*
 * Answers accessibility requests for the virtual children of the b_2 held in e. Node lookups
 * return a copy of the info that e.n(...) builds. Focus lookups read e.k for accessibility focus
 * and e.l for other focus, where Integer.MIN_VALUE means no child. Id -1 sends the action to the
 * host view. Focus actions update e.k, invalidate the view and send the matching event through
 * e.q. Clicks on ids 0 and 1 are handled through a Chip.
 */
package q0;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.android.material.chip.Chip;

import java.util.WeakHashMap;

import k0.t0_2;

public final class a_2 extends d.a_2 {

  public final b_2 e;

  public a_2(b_2 host) {
    super();
    this.e = host;
  }

  @Override
  public final l0.d_2 a(int virtualViewId) {
     // obtain(...) makes a copy, so a caller can change the returned node without touching the one
     // e.n returned.
     AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain(
        e.n(virtualViewId).a_3);
    return new l0.d_2(node);
  }

  @Override
  public final l0.d_2 b(int focus) {
    // FOCUS_ACCESSIBILITY reads e.k; any other focus type, such as FOCUS_INPUT, reads e.l.
    int accessibilityFocusedVirtualViewId =
        focus == AccessibilityNodeInfo.FOCUS_ACCESSIBILITY
        ? e.k
        : e.l;

    if (accessibilityFocusedVirtualViewId == Integer.MIN_VALUE) {
      return null;
    }

    return a(accessibilityFocusedVirtualViewId);
  }

  @Override
  public final boolean f(int virtualViewId, int action, Bundle arguments) {
    switch (virtualViewId) {
      // Id -1 stands for the host view itself, so the action and arguments go to it unchanged.
      case -1:
        View view = e.i;
        WeakHashMap map = t0_2.a;
        return view.performAccessibilityAction(action, arguments);
      default:
        switch (action) {
          case AccessibilityNodeInfo.ACTION_FOCUS:
            return e.p(virtualViewId);
          case AccessibilityNodeInfo.ACTION_CLEAR_FOCUS:
            return e.j(virtualViewId);
          case AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS:
            AccessibilityManager manager = e.h;
            // Focus moves only while touch exploration is on. It returns false otherwise, and also
            // when this id already holds focus.
            if (manager.isEnabled() && manager.isTouchExplorationEnabled()) {
              int focusedId = e.k;
              if (focusedId != virtualViewId) {
                // The old holder is cleared first, so its FOCUS_CLEARED event is sent before the
                // FOCUSED event for the new id.
                if (focusedId != Integer.MIN_VALUE) {
                  e.k = Integer.MIN_VALUE;
                  e.i.invalidate();
                  e.q(focusedId, AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED);
                }
                e.k = virtualViewId;
                e.i.invalidate();
                e.q(virtualViewId, AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                return true;
              }
            }
            return false;
          case AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS:
            if (e.k == virtualViewId) {
              e.k = Integer.MIN_VALUE;
              e.i.invalidate();
              e.q(virtualViewId, AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED);
              return true;
            }
            return false;
        }
    }
    // Reached only for virtual ids with actions other than the four focus ones. Here e must be a
    // b5.c_2, or the cast throws.
    b5.c_2 chipHelper = (b5.c_2) e;
    if (action == AccessibilityNodeInfo.ACTION_CLICK) {
      Chip chip = chipHelper.q;
      // Id 0 clicks the chip itself through its normal performClick.
      if (virtualViewId == 0) {
        return chip.performClick();
      }
      if (virtualViewId == 1) {
        // Click on the close icon: play the click sound and notify its listener
        chip.playSoundEffect(0);
        boolean handled = false;
        View.OnClickListener listener = chip.k;
        if (listener != null) {
          listener.onClick(chip);
          handled = true;
        }
        // chip.t.q(1, 1) runs whether or not a listener exists; the return value reflects only
        // whether a listener ran.
        chip.t.q(1, 1);
        return handled;
      }
    }

    return false;
  }
}
