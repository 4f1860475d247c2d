/*
 * Loads a fixed policy page into the shared ac_web layout, whose title bar takes the heading and
 * closes the screen on back. The Chinese-language page is used when LanguageBox.isChina() returns
 * true, the English page otherwise.
 */
package com.belsato.hapseemate.ac;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.old.CustomWebView;
import com.belsato.hapseemate.ui.other.TitleView;
import com.belsato.own.box.LanguageBox;

/**
 * The push service's privacy policy, the address that the consent text names.
 */
public class PushPrivacyAC extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_web);
        TitleView title = findViewById(R.id.acWebTitle);
        title.onData(R.string.dl_protect_secret);
        title.onBack(this);
        CustomWebView web = findViewById(R.id.acWebContent);
        web.loadUrl(LanguageBox.isChina() ? "https://www.mob.com/about/policy" : "https://www.mob.com/about/policy/en");
    }
}
