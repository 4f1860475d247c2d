/*
 * Opens the product manual web page in a portrait-locked screen with no title bar. onCreate sets
 * up the toolbar and WebView, picks the manual address by device language, and loads it after
 * passing it through HttpTask.address. initView must run before loadManual because it assigns
 * webView.
 */
package com.belsato.hapseemate;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belsato.hapseemate.net.HttpTask;

import java.util.Locale;

public class Product_Introduction extends AppCompatActivity {

    private WebView webView;
    private String url;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Must come before setContentView, since Android rejects window features once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.product_introduction);
        this.initView();
        this.initUrl();
        this.loadManual();
    }

    private boolean isChinese() {
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        // True when the language code ends in "zh", as it does on a zh-CN device; any other
        // language gets the language=2 manual.
        if (language.endsWith("zh"))
            return true;
        else
            return false;
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.use_book);
        toolbar.setTitle("");
        this.setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = (WebView) findViewById(R.id.wvDirectionForUse);
        // 设置可以支持缩放
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        // 设置出现缩放工具
        webView.getSettings().setBuiltInZoomControls(true);
        // Lays the page out at its own viewport width, and overview mode starts it zoomed out so
        // that width fits the screen.
        webView.getSettings().setUseWideViewPort(true);

        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.getSettings().setLoadWithOverviewMode(true);

// 默认缩放大小
        webView.setInitialScale(100);
        // Keeps link navigation inside this WebView.
        webView.setWebViewClient(new InAppWebViewClient());
    }

    private void initUrl() {
        if (this.isChinese()) {
            url = "http://www.manual.example/manual.php?language=1";
        } else {
            url = "http://www.manual.example/manual.php?language=2";
        }
    }

    private void loadManual() {
        webView.loadUrl(HttpTask.address(url));
    }

    private class InAppWebViewClient extends WebViewClient {//不用再跳转浏览器了
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Each requested URL is loaded into this same view and true is returned, so no other
            // app handles the link.
            view.loadUrl(url);

            return true;
        }
    }
}
