/*
 * The add tab is a single padded text line that opens the Wi-Fi setup activity for a new camera
 * when tapped.
 */
package com.belsato.hapseemate.registry;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belsato.hapseemate.R;

/**
 * The older main screen's "add" tab: sets up a new camera's Wi-Fi.
 */
public class AddFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(inflater.getContext());
        text.setPadding(32, 32, 32, 32);
        text.setText(R.string.setup_WiFi);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is named by a class-name string within this app; if no such
                // activity is declared, startActivity throws ActivityNotFoundException.
                startActivity(new Intent().setClassName(v.getContext(), "com.belsato.hapseemate.WifiConfigOne"));
            }
        });
        return text;
    }
}
