/*
 * Shows a Wi-Fi connection help page that has only a title bar, and its back button returns to the
 * previous screen.
 */
package com.belsato.hapseemate.ac;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.other.TitleView;

/**************
 WIFI连接说明
 **************/

public class WifiWhyAC extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_wifi_why);

        initTitleView();
    }

    /**
     * Puts the page title into the shared TitleView and lets its back control close this activity.
     */
    private void initTitleView() {
        TitleView titleView = findViewById(R.id.acWifiConfigTipDetailTitle);
        titleView.onData(R.string.ac_wifi_why_title);
        titleView.onBack(this);
    }
}
