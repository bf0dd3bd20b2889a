/*
 * Error screen whose retry button is wired to ActionClickListener id 0. host must be set before
 * that button is clicked, because the listener reads it and throws while it is still null.
 */
package app.permission;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import pro.lanreria.android.R;

import kotlin.jvm.internal.Intrinsics;

public final class ErrorFragment extends Fragment {

    /**
     * Gives the retry access to the activity through its activity field; it is assigned from
     * outside, never inside this fragment.
     */
    public ResponseCallback host;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        View view = layoutInflater.inflate(R.layout.fragment_error, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(view, "inflate(...)");
        ((Button) view.findViewById(R.id.btnTry)).setOnClickListener(new ActionClickListener(0, this));
        return view;
    }
}
