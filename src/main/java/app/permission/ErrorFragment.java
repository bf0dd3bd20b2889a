package app.permission;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.d0_2;

import pro.lanreria.android.R;

public final class ErrorFragment extends d0_2 {

    public ResponseCallback host;

    @Override
    public final View t(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        d8.f_2.w(layoutInflater, "inflater");
        View view = layoutInflater.inflate(R.layout.fragment_error, viewGroup, false);
        d8.f_2.v(view, "inflate(...)");
        ((Button) view.findViewById(R.id.btnTry)).setOnClickListener(new ActionClickListener(0, this));
        return view;
    }
}
