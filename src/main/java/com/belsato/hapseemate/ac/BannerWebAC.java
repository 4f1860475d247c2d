/*
 * Shows a web page in an AgentWeb-managed WebView under a title bar, with URL and title taken from
 * intent extras. onCreate builds AgentWeb and starts the load, then registers a BannerWebInterface
 * for page JavaScript. Each later lifecycle callback forwards to the AgentWeb web lifecycle and to
 * one or more of the interface's methods. Both mAgentWeb and bannerWebInterface are set only in
 * onCreate, and every other override here uses them.
 */
package com.belsato.hapseemate.ac;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.other.TitleView;
import com.belsato.own.box.BannerWebInterface;
import com.belsato.own.box.PreferBox;
import com.gyf.immersionbar.ImmersionBar;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;

public class BannerWebAC extends AppCompatActivity
{
    /**
     * Overwritten in onCreate from the "adk_type" preference, so the 0 here is never passed on.
     */
    private int vType = 0;
    String loadUrl;
    String loadTitle;
    LinearLayout llCon;
    AgentWeb mAgentWeb;

    TitleView titleView;
    BannerWebInterface bannerWebInterface;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_banner_web);

        ImmersionBar.with(this).fitsSystemWindows(true).statusBarColorInt(Color.parseColor("#2abda0")).navigationBarColorInt(Color.BLACK).autoDarkModeEnable(true).init();

        loadUrl = getIntent().getStringExtra("loadurl");
        loadTitle = getIntent().getStringExtra("loadtitle");
        // Falls back to 3 when the preference was never stored; the value is used only as the
        // third argument to BannerWebInterface.
        vType = PreferBox.getInt("adk_type", 3);


        llCon = findViewById(R.id.ll_banner_top);


        titleView = findViewById(R.id.acBannerTitle);
        titleView.onData(loadTitle);
        titleView.onBack(this);


        // go() starts loading at once with the two client fields below; they are already set
        // because field initialisers run when the activity is constructed, before onCreate.
        // STRICT_CHECK and ASK keep AgentWeb's stricter checks and prompt the user before a link
        // opens another app.
        mAgentWeb = AgentWeb.with(this)
                            .setAgentWebParent(llCon, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                            .useDefaultIndicator()
                            .setWebChromeClient(mWebChromeClient)
                            .setWebViewClient(mWebViewClient)
                            .setMainFrameErrorView(R.layout.agentweb_error_page, -1)
                            .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                            .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)
                            .interceptUnkownUrl()
                            .createAgentWeb()
                            .ready()
                            .go(loadUrl);


        bannerWebInterface = new BannerWebInterface(mAgentWeb, BannerWebAC.this, vType);
        // Exposes the interface to page scripts under the JavaScript name "webkit".
        mAgentWeb.getJsInterfaceHolder().addJavaObject("webkit", bannerWebInterface);
    }


    /**
     * onPageStarted does nothing and shouldOverrideUrlLoading keeps the decision of AgentWeb's own
     * client.
     */
    private WebViewClient mWebViewClient = new WebViewClient()
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            return super.shouldOverrideUrlLoading(view, request);
        }
    };
    private WebChromeClient mWebChromeClient = new WebChromeClient()
    {
        @Override
        public void onReceivedTitle(WebView view, String title)
        {
            super.onReceivedTitle(view, title);
        }
    };


    /**
     * The interface is resumed before the WebView, and super runs last.
     */
    @Override
    protected void onResume()
    {
        bannerWebInterface.onResumeDx();
        mAgentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }


    /**
     * The WebView is paused first; the interface is paused only after super.onPause returns.
     */
    @Override
    protected void onPause()
    {
        mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();
        bannerWebInterface.onPauseDx();
    }


    @Override
    protected void onStop()
    {
        super.onStop();
        bannerWebInterface.onStopDx();
    }


    /**
     * The interface is torn down, first onDestroyDx then onDesMethod, while the WebView it was
     * built with still exists. The WebView is destroyed after that and super runs last.
     */
    @Override
    protected void onDestroy()
    {
        bannerWebInterface.onDestroyDx();
        bannerWebInterface.onDesMethod();
        mAgentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();
    }
}
