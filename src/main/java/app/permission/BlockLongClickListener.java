/*
 * Consumes every long click by returning true, so the default long-press handling of the view it
 * is set on never runs.
 */
package app.permission;

import android.view.View;

public final class BlockLongClickListener implements View.OnLongClickListener {

    public BlockLongClickListener() {
    }

    @Override
    public final boolean onLongClick(View view) {
        return true;
    }
}
