/*
 * Shows a camera's cloud-storage plan page in a WebView and passes the page's callbacks on to the
 * camera through the IpCamManager command channel. onCreate looks up the CameraMate for the
 * intent's did, sets up the WebView and registers this activity as the manager's listener, and
 * onResume loads the page URL again on every resume. onConnect and onCmdIn pack replies into
 * Messages for the handler, which updates bean.online and reports results. For low-power cameras,
 * keepAliveRun sends a 60-second keep-alive every 55 seconds, and the lifecycle methods start,
 * stop or hand off that loop. The isJumpO and isBackground flags tell a jump to the payment
 * activity apart from the app going to the background.
 */
package com.belsato.hapseemate.ac;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.dialog.old.DialogSingleButtonMesg;
import com.belsato.hapseemate.ui.dialog.old.ProgressDialogMesg;
import com.belsato.hapseemate.ui.old.CustomWebView;
import com.belsato.hapseemate.ui.other.TitleView;
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox;
import com.belsato.own.app.OWN;
import com.belsato.own.app.Opera;
import com.belsato.own.app.Power;
import com.belsato.own.box.AppUtil;
import com.belsato.own.box.CommUtil;
import com.belsato.own.box.DataTransUtil;
import com.belsato.own.box.DeviceConnectUtil;
import com.belsato.own.box.DeviceUtil;
import com.belsato.own.box.IoCtrl;
import com.belsato.own.box.LogBox;
import com.belsato.own.box.PreferBox;
import com.belsato.own.box.QuickstartPreferences;
import com.belsato.own.box.ThreadManager;
import com.belsato.own.box.Util;
import com.belsato.own.md.mate.CameraMate;
import com.belsato.own.net.httputil.AESUtil;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.ixrelor.ipcam.lib.control.Ret_Cmd;
import com.ixrelor.ipcam.lib.util.CMDUtil;
import com.gyf.immersionbar.ImmersionBar;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.util.ArrayList;

public class CloudStorageActivity extends AppCompatActivity implements IpCamInterFace {
    /**
     * Device record for the intent's did, read by the lifecycle methods, keepAliveRun and the JS
     * bridge; onCreate finishes the activity when the lookup gives null.
     */
    CameraMate bean;
    private String did = null,  loadUrl = null,deviceType;
    private ProgressDialogMesg progress_dialog = null;
    private CustomWebView mWebView;
    private IpCamManager manager = null;
    /**
     * Written by onPageStarted on the UI thread and read by JsObject methods, which WebView calls
     * on its own bridge thread, so it is volatile. Each bridge method returns at once while it is
     * false.
     */
    private volatile boolean pageFromCloudHost = false;

    /** True when url has the scheme and host of baseUrl; a null url or baseUrl gives false. */
    static boolean isSameHost(String url, String baseUrl) {
        if (url == null || baseUrl == null) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri base = Uri.parse(baseUrl);
        return page.getHost() != null && page.getHost().equalsIgnoreCase(base.getHost())
                && page.getScheme() != null && page.getScheme().equalsIgnoreCase(base.getScheme());
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_storage);
        ImmersionBar.with(this).fitsSystemWindows(true)
                .statusBarColorInt(Color.parseColor("#2abda0"))
                .navigationBarColorInt(Color.BLACK)
                .autoDarkModeEnable(true)
                .init();
        // A missing intent leaves did null, and the getHost lookup then decides whether bean is
        // null and the activity ends before any view or manager setup.
        Intent intent = getIntent();
        if (intent != null) {
            did = intent.getStringExtra("did");
            deviceType= intent.getStringExtra("deviceType");
        }
        bean = OWN.own().getHost(did);
        if (bean == null) {
            finish();
            return;
        }
        Util.wxpaydid = did;
        manager = IpCamManager.getInstance();
        // Makes this activity the target of onConnect and onCmdIn; onDestroy removes it again.
        manager.setIpCamInterFace(this);
        TitleView titleView = findViewById(R.id.acCloudStorageTitle);
        titleView.onData(R.string.cloud_storage_title, true, true);
        titleView.onBack(v -> back());
        titleView.onClose(this);
        mWebView = findViewById(R.id.web_pay);
        // Page scripts reach JsObject under the name "webkit", for example webkit.getSuitOk();
        // every method there first checks pageFromCloudHost.
        mWebView.addJavascriptInterface(new JsObject(), "webkit");
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        // With no cache, every load, including the reload in each onResume, fetches the page from
        // the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(false);
        mWebView.setVerticalScrollbarOverlay(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        mWebView.setWebViewClient(new MyWebViewClient());
        // Must run after bean is set, because createUrl reads bean.access.
        createUrl();
        // The manager's connect reply reaches handler case 2, which starts the keep-alive loop for
        // this low-power camera.
        if (DeviceUtil.isLowPowerCamera(bean)) {
            manager.connect(bean.did, bean.pw);
        }

    }
    /**
     * Builds loadUrl from the preference token (empty when none is stored), the did encrypted with
     * AESUtil and then encoded with CommUtil (changeSuit reverses these two steps in the opposite
     * order), the device type and the package name. Any nonzero bean.access gives isShare=1; for
     * example, access 3 gives 1 and access 0 gives 0.
     */
    private void createUrl(){
        int sharese = bean.access;
        boolean isShare = false;
        if (sharese != 0)
            isShare = true;
        String token = PreferBox.getString("token", "");
        String encodeDid = AESUtil.encryptDataweb(did);
        encodeDid = CommUtil.encode(encodeDid);
        loadUrl = Power.Url.API_SHARE_CLOUD_BUY + "?token=" + token + "&did=" + encodeDid + "&devType="+deviceType+"&appkey=" + getPackageName() + "&isShare=" + (isShare ? 1 : 0);
        Log.i("url", "----gp 云存储地址:"+ Power.Url.API_SHARE_CLOUD_BUY);

    }
    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
        // A dialog is only created when none is held; onPageFinished dismisses it and clears the
        // field, so the next resume shows a new one.
        if (progress_dialog == null) {
            progress_dialog = new ProgressDialogMesg(this, getString(R.string.dialog_loading), true);
            progress_dialog.show();
        }


        mWebView.loadUrl(loadUrl);
        // paypalNative sets isJumpO before starting the payment activity, so onPause skipped the
        // background disconnect. On return the keep-alive loop is restarted once, and
        // removeCallbacks first keeps two copies of the loop from running.
        if (DeviceUtil.isLowPowerCamera(bean) && isJumpO) {
            if (handler != null && keepAliveRun != null){
                handler.removeCallbacks(keepAliveRun);
                handler.post(keepAliveRun);
            }
            isJumpO = false;
        }

        if (bean != null) {
            // isBackground is only set by onPause's delayed check after it disconnected, so in
            // that case the camera is reconnected on a worker thread. If bean.online still holds
            // 2, the loading dialog is replaced, and handler case 2 dismisses it when the connect
            // reply arrives.
            if (DeviceUtil.isLowPowerCamera(bean) && isBackground) {
                isBackground = false;
                ThreadManager.getThreadPollProxy().execute(new Runnable() {
                    @Override
                    public void run() {
                        manager.connect(bean.did, bean.pw);
                    }
                });
                if (bean.online == 2){
                    if (progress_dialog != null) {
                        progress_dialog.dismiss();
                    }
                    progress_dialog = new ProgressDialogMesg(this, 1, getText(R.string.dialog_loading).toString(), true);
                    progress_dialog.show();
                }
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebView.onPause();
        // For a low-power camera not leaving for the payment page, the app is checked again after
        // 5000 ms. Only if it is then in the background is the keep-alive loop stopped and the
        // camera disconnected, with isBackground marking that onResume must reconnect. A pause
        // that ends within the 5 s leaves the connection alone.
        if (DeviceUtil.isLowPowerCamera(bean) && !isJumpO) {
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (AppUtil.isBackground(getApplicationContext())) {
                            isBackground = true;
                            handler.removeCallbacks(keepAliveRun);
                            DeviceConnectUtil.keepDisConnect(manager, bean);
                        }
                    }
                },5000);
            }
        }
    }
    @Override
    protected void onDestroy() {
        // The WebView is torn down and any error from destroy is printed rather than thrown. The
        // keep-alive stop and keepDisConnect with the value 2 then run on a worker thread.
        super.onDestroy();
        if (mWebView != null) {
            mWebView.removeAllViews();
            try {
                mWebView.destroy();
            }catch (Throwable e){
                e.printStackTrace();
            }
            mWebView = null;
        }
        ThreadManager.getThreadPollProxy().execute(() -> {
            if (bean != null) {
                if (DeviceUtil.isLowPowerCamera(bean)){
                    if (handler != null) {
                        if (keepAliveRun != null) {
                            handler.removeCallbacks(keepAliveRun);
                        }
                    }
                    LogBox.v("----云存储,f下发保活2s指令");
                    DeviceConnectUtil.keepDisConnect(manager, bean, 2);
                }
            }
        });
        if (manager != null) {
            manager.removeIpCamInterFace(this);
        }
        // Clears every pending callback and message, including keepAliveRun and onPause's delayed
        // 5 s check, so neither runs against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Used by both the title bar back button and the system back key; it steps back through page
     * history first and only finishes the activity from the first page.
     */
    private void back() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Recomputed at each page start, so leaving the cloud host disables the JS bridge
            // until a page on that host starts again.
            pageFromCloudHost = isSameHost(url, Power.Url.API_SHARE_CLOUD_BUY);
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (progress_dialog != null) {
                progress_dialog.dismiss();
                progress_dialog = null;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // http and https links load in this same WebView, so onPageStarted re-checks their
            // host. Links with any other scheme are consumed and not loaded.
            if (url.startsWith("http") || url.startsWith("https")) {
                LogBox.v("-----shouldOverrideUrlLoading url:"+url);
                view.loadUrl(url);
                return true;
            }
            return true;
        }
    }

    /**
     * 在WebView中增加一个javascript交互对象
     */
    public class JsObject {

        /**
         * Sends a request built by createBuff(0,0) to this did as command 33144, marks the local
         * record with cloudSwitch 1 and cloudstatus "0", and posts CameraListRefresh so other
         * screens reload their camera lists.
         */
        @JavascriptInterface
        public void getSuitOk() {
            if (!pageFromCloudHost) {
                return;
            }
            Log.i("CloudApp", "-----H5调用getSuitOk");
            byte[] parse = AVIOCTRLDEFs.SMsgIoctrlGetCloudStatusReq.createBuff(0,0);
            CMD_Head cmd_head = new CMD_Head(did, 0, 33144, parse);
            IpCamManager.getInstance().sendCmd(cmd_head);
            if(null != bean){
                bean.cloudSwitch = 1;
                bean.cloudstatus = "0";
            }
            EventBusBox.getDefault(CloudStorageActivity.this).post(new Opera.CameraListRefresh());
        }

        @JavascriptInterface
        public void onError(int code){
            if (!pageFromCloudHost) {
                return;
            }
            Log.i("CloudApp", "onError:"+code);
            runOnUiThread(() -> {
                EventBusBox.getDefault(CloudStorageActivity.this).post(new Opera.CameraDisConnect());
                DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
                dialogSingleButtonMesg.showDialog(CloudStorageActivity.this, getText(R.string.dialog_hint).toString(),
                        getString(R.string.the_token_overdue_invalid),
                        getString(R.string.recode_setting_off), new View.OnClickListener() {
                            @Override
                            public void onClick(View v)
                            {
                                dialogSingleButtonMesg.dismissDialog();
                                Util.logout(CloudStorageActivity.this);
                            }
                        });
            });
        }
        @JavascriptInterface
        public void changeSuit(String deviceIds, String states, String ctype) {
            if (!pageFromCloudHost) {
                return;
            }
            LogBox.v("-----h5 调用changeSuit,did:"+ deviceIds+",state:"+ states+",ctype:"+ctype);
            String device = CommUtil.decode(deviceIds);
            device= AESUtil.decryptDataweb(device);
            LogBox.v("---解密网关:"+device);
            if (bean!= null) {
                if (ctype.equals("0")) {
                    LogBox.v("---更新状态:"+device+",当前状态:"+bean.online);
                    int state = Integer.parseInt(states);
                    bean.cloudSwitch = state;
                    if (bean.online == 2) {
                        LogBox.v("---发送开关指令,"+state);
                        // Any state other than 1 is sent as 0, for example "2" sends 0 and "1"
                        // sends 1, while bean.cloudSwitch keeps the raw value. The command only
                        // goes out while bean.online is 2; otherwise only the local field changes.
                        int targState = 0;
                        if (state ==1){
                            targState = 1;
                        }
                        byte[] content = IoCtrl.UserSetCloudRecordSwitchReq.parseContent(targState);
                        CMD_Head head = new CMD_Head(device, 0, 39203, content);
                        boolean b = manager.sendCmd(head);
                        LogBox.v("---发送开关指令,结果:"+b);
                    }
                }
                QuickstartPreferences.getInstance().refreshhostlist();
            }
        }

        @JavascriptInterface
        public void paypalNative(String url) {
            if (!pageFromCloudHost) {
                return;
            }
            LogBox.v("-----h5 调用paypalNative："+url);
            runOnUiThread(() -> {
                LogBox.v("-----重新加载url："+url);
                isLoadPay = true;
                Intent intent = new Intent(CloudStorageActivity.this, CloudStoragePalpayActivity.class);
                intent.putExtra("did", did);
                intent.putExtra("palpay_url", url);
                intent.putExtra("deviceType",deviceType);
                isJumpO = true;
                startActivity(intent);
            });

        }

    }


    /**
     * Created without a Looper, so it uses the thread that builds the activity. Each message
     * carries "did" and "resp". The local did and bean hide the fields, so replies are applied to
     * the device named in the message, and messages for unknown devices are dropped.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            byte[] respData = b.getByteArray("resp");
            String did = b.getString("did");
            CameraMate bean = OWN.own().getHost(did);
            if (null == bean) {
                return;
            }
            switch (msg.what) {
                // msg.what here is the connect result code. A low-power camera gets online 2, a
                // restarted keep-alive loop and its loading dialog dismissed; any other camera
                // gets online 1.
                case 2: {
                    if (DeviceUtil.isLowPowerCamera(bean)){
                        LogBox.v("---云存储连接成功");
                        bean.online = 2;
                    }else{
                        bean.online = 1;
                    }
                    if (DeviceUtil.isLowPowerCamera(bean)) {
                        handler.removeCallbacks(keepAliveRun);
                        handler.post(keepAliveRun);
                        if (progress_dialog != null) {
                            progress_dialog.dismiss();
                            progress_dialog = null;
                        }
                    }
                    break;
                }
                case 16: {
                    // Reads the first four reply bytes as a little-endian int, so bytes 00 00 00
                    // 00 give 0 and set online to 2; any other result leaves online unchanged.
                    int result = DataTransUtil.byteArrayToInt_Little(respData, 0);
                    if (result == 0) {
                        bean.online= 2;
                    }
                    break;

                }
                case 39204: {
                    LogBox.v("---设置云存储开关回调:");
                    if (null != respData) {
                        // A result of 0 shows the success message; a nonzero result or an absent
                        // reply shows nothing.
                        int result = DataTransUtil.byteArrayToInt_Little(respData, 0);
                        LogBox.v("---设置云存储开关回调:"+result);
                        if (result == 0){
                            IoCtrl.showMesg(CloudStorageActivity.this, getString(R.string.host_setting_success));
                        }
                    }
                    break;
                }
            }

            super.handleMessage(msg);
        }

    };



    boolean isLoadPay = false,isPayfail=false;

    /**
     * Seconds of keep-alive asked for in each request. The loop reposts after (60-5)*1000 = 55000
     * ms, so each new request arrives 5 s before the previous window ends.
     */
    private final int ALIVE_VALUE = 60;
    private boolean isBackground = false;
    /**
     * True from paypalNative's start of the payment activity until the next onResume restarts the
     * keep-alive.
     */
    boolean isJumpO = false;
    /**
     * Runs on the handler's thread and reschedules itself after each send. It only stops when
     * onPause's delayed check, onDestroy, or a restart in onResume or case 2 removes it.
     */
    Runnable keepAliveRun = new Runnable() {
        @Override
        public void run() {
            LogBox.v("-----云存储界面，下发60s保活指令");
            manager.sendCmd(CMDUtil.deviceKeepAliveReq(bean.did, ALIVE_VALUE));
            //55s
            handler.postDelayed(this, (ALIVE_VALUE-5) * 1000);
        }
    };

    @Override
    public void onConnect(P2p_Action_Response resp) {
        if (resp != null) {
            LogBox.v("-----云存储页面onConnect");
            String did = resp.did;
            byte[] respData = null;
            Bundle b = new Bundle();
            b.putString("did", did);
            b.putByteArray("resp", respData);
            Message msg = handler.obtainMessage();
            msg.what = resp.ret_Connect;
            msg.setData(b);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onCmdIn(P2p_Action_Response resp) {
        if (resp != null) {
            LogBox.v("-----云存储页面onCmdIn");
            Ret_Cmd ret_cmdin = resp.ret_CmdIn;
            byte[] respData = ret_cmdin.data;
            int[] cmd = ret_cmdin.ioCtrlType;

            String did = resp.did;
            Bundle b = new Bundle();
            b.putString("did", did);
            b.putByteArray("resp", respData);
            Message msg = handler.obtainMessage();
            msg.what = cmd[0];
            msg.setData(b);
            handler.sendMessage(msg);
        }
    }

    /**
     * Outgoing-command, LAN search and video callbacks are required by IpCamInterFace and do
     * nothing on this screen.
     */
    @Override
    public void onCmdOut(P2p_Action_Response arg0) {

    }

    @Override
    public void onLanSearch(final ArrayList<LanSearchData> deviceList) {

    }

    @Override
    public void onVideo(P2p_Action_Response arg0) {

    }
}
