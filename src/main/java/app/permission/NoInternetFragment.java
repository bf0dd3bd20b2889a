package app.permission;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.d0_2;

import pro.lanreria.android.R;

public final class NoInternetFragment extends d0_2 {

    public ResponseCallback host;

    @Override
    public final View t(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        d8.f_2.w(layoutInflater, "inflater");
        View view = layoutInflater.inflate(R.layout.fragment_no_internet, viewGroup, false);
        d8.f_2.v(view, "inflate(...)");
        ((Button) view.findViewById(R.id.btnTry)).setOnClickListener(new NoInternetClickListener(this, 0));
        ((Button) view.findViewById(R.id.btnTelegram)).setOnClickListener(new NoInternetClickListener(this, 1));
        return view;
    }
}
