/*
 * Bridges JavaScript running in an AgentWeb page to native code. Page scripts call the methods
 * annotated with @JavascriptInterface. Those methods either hand work to the main thread through a
 * Handler or answer by calling a named function in the page with a stored value.
 */
package com.belsato.own.box;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.just.agentweb.AgentWeb;

public class BannerWebInterface {
    int vType;
    private AgentWeb agent;
    private Context context;
    /**
     * Bound to the main looper. JavaScript interface calls arrive on a WebView background thread,
     * so openAdv posts its work here instead of running it directly.
     */
    private Handler deliver = new Handler(Looper.getMainLooper());

    public BannerWebInterface(AgentWeb agent, Context context, int vType) {
        this.agent = agent;
        this.context = context;
        this.vType = vType;
    }

    public void showIAD() {
    }

    public void loadIAD() {
    }

    public void loadVideoAd() {
    }

    public void onDesMethod() {
    }

    public void onPauseDx() {
    }

    public void onResumeDx() {
    }

    public void onStopDx() {
    }

    public void onDestroyDx() {
    }

    public void initDx() {
    }

    public boolean isAdValid() {
        return false;
    }

    private void initUNADInterstitial() {
    }

    /**
     * The string argument is only logged. The call always results in loadIAD being posted to the
     * main thread.
     */
    @JavascriptInterface
    public void openAdv(String empty) {
        LogBox.v("---js调用安卓,openAdv,:" + empty);
        this.deliver.post(() -> loadIAD());
    }

    @JavascriptInterface
    public void getToken() {
        LogBox.v("---js调用安卓,getToken");
        // Replies by calling the page's sendToken function with the stored token, or with an empty
        // string when none is saved. Nothing is returned to the script directly.
        this.agent.getJsAccessEntrace().quickCallJs("sendToken", PreferBox.getString("token", ""));
    }

    private void setOk(String read) {
        this.agent.getJsAccessEntrace().quickCallJs("readOK", read);
    }
}
