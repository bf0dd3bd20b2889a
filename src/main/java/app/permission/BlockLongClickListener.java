package app.permission;

import android.view.View;

import pro.lanreria.android.MainActivity;

public final class BlockLongClickListener implements View.OnLongClickListener {

    public BlockLongClickListener() {
    }

    @Override
    public final boolean onLongClick(View view) {
        int code = MainActivity.DEFAULT_CODE;
        return true;
    }
}
