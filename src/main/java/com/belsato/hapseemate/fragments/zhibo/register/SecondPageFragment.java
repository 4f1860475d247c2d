package com.belsato.hapseemate.fragments.zhibo.register;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * The last page of becoming a live host: its button closes the registration.
 */
public class SecondPageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return RegisterFragment.next(inflater, this, new Runnable() {
            @Override
            public void run() {
                getActivity().finish();
            }
        });
    }
}
