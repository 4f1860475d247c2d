/*
 * The entry page of becoming a live host, plus the view builder that every registration page uses.
 * next makes a bare OK button whose press runs the step the page passes in. This page's step
 * creates the first form page once, keeps it on the activity and switches to it.
 */
package com.belsato.hapseemate.fragments.zhibo.register;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ZhiboRegisterActivity;

/**
 * The first page of becoming a live host: its button goes on to the first form page.
 */
public class RegisterFragment extends Fragment {

    /**
     * Only the one-argument constructor sets this; onCreateView's step uses it to reach the
     * activity's pages.
     */
    private ZhiboRegisterActivity activity;

    public RegisterFragment() {
    }

    public RegisterFragment(ZhiboRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return next(inflater, this, new Runnable() {
            @Override
            public void run() {
                if (activity.firstFragment == null) {
                    activity.firstFragment = new FirstPageFragment();
                }
                activity.switchFragment(RegisterFragment.this, activity.firstFragment);
            }
        });
    }

    /** A page with one button, R.string.ok, that runs the step. */
    static View next(LayoutInflater inflater, Fragment page, final Runnable step) {
        // The button alone is the page's whole view: container is not used, and the inflater only
        // supplies the context.
        Button button = new Button(inflater.getContext());
        button.setText(R.string.ok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                step.run();
            }
        });
        return button;
    }
}
