/*
 * The first form page of becoming a live host is a single OK button built by
 * RegisterFragment.next. Pressing it moves the host activity on to the second page.
 */
package com.belsato.hapseemate.fragments.zhibo.register;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.belsato.hapseemate.ZhiboRegisterActivity;

/**
 * The first form page of becoming a live host: goes on to the second page.
 */
public class FirstPageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return RegisterFragment.next(inflater, this, new Runnable() {
            @Override
            public void run() {
                // The page must sit in a ZhiboRegisterActivity, or this cast fails when the button
                // is pressed.
                ZhiboRegisterActivity activity = (ZhiboRegisterActivity) getActivity();
                // The second page is created once and kept on the activity, so later presses
                // switch to the same instance.
                if (activity.secondFragment == null) {
                    activity.secondFragment = new SecondPageFragment();
                }
                activity.switchFragment(FirstPageFragment.this, activity.secondFragment);
            }
        });
    }
}
