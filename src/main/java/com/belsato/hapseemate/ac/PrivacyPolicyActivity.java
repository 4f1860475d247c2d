package com.belsato.hapseemate.ac;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.old.CustomWebView;
import com.belsato.hapseemate.ui.other.TitleView;
import com.belsato.own.app.Power;

/**
 * The privacy policy page: the policy address that the server's root lookup gives (App sets
 * Power.Url.getPRIVACY_POLICY()) in the app's web page layout.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_web);
        TitleView title = findViewById(R.id.acWebTitle);
        title.onData(R.string.dl_protect_secret);
        title.onBack(this);
        CustomWebView web = findViewById(R.id.acWebContent);
        web.loadUrl(Power.Url.getPRIVACY_POLICY());
    }
}
