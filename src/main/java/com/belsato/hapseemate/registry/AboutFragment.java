/*
 * The about tab is a single padded text line with the app's name, then "V", then the installed
 * versionName from the package manager.
 */
package com.belsato.hapseemate.registry;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belsato.hapseemate.R;

/**
 * The older main screen's "about" tab: the app's name and version.
 */
public class AboutFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(inflater.getContext());
        // setPadding takes pixels, so the 32 is not scaled for screen density.
        text.setPadding(32, 32, 32, 32);
        // If the package lookup fails the version stays empty, and the line ends in a bare "V".
        String version = "";
        try {
            version = inflater.getContext().getPackageManager()
                    .getPackageInfo(inflater.getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        text.setText(getString(R.string.app_name) + " V" + version);
        return text;
    }
}
