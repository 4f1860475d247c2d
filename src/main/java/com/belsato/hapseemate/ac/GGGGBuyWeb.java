/*
 * Shows a purchase web page for the GGGG service and, when an iccid is given, a customer-service
 * page in a second panel. onCreate picks both addresses from the "iccid" and "url" extras, sets up
 * the title bar, and loads the purchase page into web_c. It also exposes JsObject to that page's
 * scripts for payment. The title's back button and the customer-service button switch between
 * web_c and web_url, and isReturn decides whether back closes the activity.
 */
package com.belsato.hapseemate.ac;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.other.TitleView;
import com.belsato.own.app.Power;
import com.belsato.own.box.PreferBox;
import com.belsato.own.box.Util;
import com.gyf.immersionbar.ImmersionBar;
import com.just.agentweb.AgentWeb;

import java.util.HashMap;
import java.util.Map;

public class GGGGBuyWeb extends AppCompatActivity {
    private LinearLayout web_url;
    private LinearLayout web_c;
    /**
     * Purchase page address; it is replaced by the "url" extra when both that extra and the iccid
     * are given, or by API_GGGG_R plus the stored token when iccid is empty.
     */
    private String strHtml = "https://h5.smaint-iot.com?appkey=YOUR_APP_KEY";
    /**
     * Customer-service address; the iccid is appended only when both extras are present.
     */
    private String strUrl = "http://support.helpdesk.example/dist/contact?iccid="; //初始化链接
    String iccid;
    private TitleView acWebTitle;
    /**
     * Set by a back tap and cleared by the customer-service button; while it is true, the next
     * back tap finishes the activity.
     */
    private boolean isReturn = false; //是否在咨询界面返回,默认第一次不是

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ac_web_gggg);
        acWebTitle = findViewById(R.id.acWebTitle);
        web_url = findViewById(R.id.web_url);
        web_c = findViewById(R.id.web_c);
        // With an iccid but no url, both addresses keep their initial values; with no intent at
        // all, the same holds.
        if (getIntent() != null) {
            iccid = getIntent().getStringExtra("iccid");
            String url = getIntent().getStringExtra("url");
            if (!TextUtils.isEmpty(iccid)) {
                if (!TextUtils.isEmpty(url)) {
                    strHtml = url;
                    strUrl = strUrl + iccid;
                }
            } else {
                strHtml = Power.Url.API_GGGG_R + PreferBox.getString("token", "");
            }
        }

        initComponent();
        loadHtmlCode();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void initComponent() {
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColorInt(Color.parseColor("#2abda0"))
                .navigationBarColorInt(Color.BLACK)
                .autoDarkModeEnable(true)
                .init();
        acWebTitle.onData(R.string.fm_me_gggg_buy, true, false);
        acWebTitle.getTitleView().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));//加粗
        acWebTitle.getBackView().setImageResource(R.mipmap.add_dev_back);
        acWebTitle.onBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first back tap only shows the purchase panel and sets isReturn, so leaving
                // from the purchase page takes two taps; after visiting customer service, one tap
                // returns to purchase and the next tap closes.
                if (isReturn) {
                    finish();
                } else {
                    isReturn = true;
                    web_c.setVisibility(View.VISIBLE);
                    web_url.setVisibility(View.GONE);
                }
            }
        });
        //绑卡后才有客服
        if (!TextUtils.isEmpty(iccid)) {
            //右边客服
            acWebTitle.onOtherText(R.string.ac_web_kefu, R.color.black, true, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap hides the purchase panel, builds a new AgentWeb inside web_url, and
                    // loads strUrl there.
                    isReturn = false;
                    web_c.setVisibility(View.GONE);
                    web_url.setVisibility(View.VISIBLE);
                    AgentWeb.with(GGGGBuyWeb.this)
                            .setAgentWebParent(web_url, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                            .useDefaultIndicator().createAgentWeb().ready().go(strUrl);
                }
            });
        }
    }

    private void loadHtmlCode() {
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("referer", "https://h5.smaint-iot.com");
        // Loads strHtml into web_c, filling it in both directions (-1 is MATCH_PARENT), and then
        // registers JsObject for the page's scripts.
        AgentWeb agentWeb = AgentWeb.with(GGGGBuyWeb.this)
                .setAgentWebParent(web_c, new LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator()
                .createAgentWeb()
                .ready()
                .go(strHtml);

        //注册js调用支付
        agentWeb.getJsInterfaceHolder().addJavaObject("webkit", new JsObject());
    }


    public class JsObject {
        @JavascriptInterface
        public void appletPayNative(String originalGhId, String wxPath) {
            // Calls with a null or empty id are ignored; otherwise the path and id are passed to
            // Util.onApplet.
            if (originalGhId != null && !originalGhId.equals("")) {
                Util.onApplet(GGGGBuyWeb.this, wxPath, originalGhId);
            }
        }
    }
}
