/*
 * Shows a QR code that another user can scan to be given access to a camera. It reads the device's
 * identity and credentials from the launching intent and posts a share-sign request to the server.
 * On success it builds a JSON payload around the returned sign, encrypts it, and renders it as a
 * bitmap on a worker thread. Each rendered code starts a 300-second countdown on mHandler, which
 * keeps the refresh button disabled until the countdown ends. For low-power cameras it also opens
 * a P2P connection and routes connect and command callbacks into a second handler. When that
 * handler sees message code 2, it starts a repeating keep-alive command that stops, with a
 * disconnect, once the app is in the background.
 */
package com.belsato.hapseemate.ac;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil;
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.dialog.old.DialogSingleButtonMesg;
import com.belsato.hapseemate.ui.dialog.old.ProgressDialogMesg;
import com.belsato.hapseemate.ui.other.TitleView;
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox;
import com.belsato.own.app.OWN;
import com.belsato.own.app.Opera;
import com.belsato.own.app.Power;
import com.belsato.own.box.AppUtil;
import com.belsato.own.box.DeviceConnectUtil;
import com.belsato.own.box.DeviceUtil;
import com.belsato.own.box.IoCtrl;
import com.belsato.own.box.LogBox;
import com.belsato.own.box.PreferBox;
import com.belsato.own.box.ThreadManager;
import com.belsato.own.box.Util;
import com.belsato.own.md.mate.CameraMate;
import com.belsato.own.md.old.GsonResultBean;
import com.belsato.own.net.httputil.AESUtil;
import com.belsato.own.net.httputil.HttpSyncPostUtil;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.ixrelor.ipcam.lib.control.Ret_Cmd;
import com.ixrelor.ipcam.lib.util.CMDUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.activity.GGGGUtil;
import com.gyf.immersionbar.ImmersionBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DeviceShareQrcodeActivity extends AppCompatActivity implements View.OnClickListener,IpCamInterFace {

    private TextView tv_title;
    private ImageView iv_qrcode;
    private Button btn_refresh_qrcode;
    private static final int req_qrcode_share = 0;
    /**
     * Measured in seconds. tickRunnable decrements cnt once per second, so the refresh button
     * stays disabled for 300 ticks after each new code.
     */
    private static final int REFRESH_TIME = 300;                   //5分钟
    private String DID,deviceId,pwd,name;
    private int access;
    /**
     * Static, so it is shared by every instance of this activity. release() recycles it.
     */
    private static Bitmap qrcodeBitmap;
    /**
     * Holds the millisecond timestamp sent with the latest sign request. The response handler puts
     * this same value into the QR payload, so it must be set before the request goes out.
     */
    private long time =0;
    private CameraMate hostDevBean;
    private IpCamManager m_IpCamManager = null;
    private String deviceType;
    /**
     * The number of seconds requested in each keep-alive command. keepAliveRun reposts itself 5
     * seconds before that time runs out: 60*1000-5000 = 55000 ms.
     */
    private final int ALIVE_VALUE = 60;//后台保活时长单位秒

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_share_qrcode);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initToolbar();
        initView();
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColorInt(Color.parseColor("#2abda0"))
                .navigationBarColorInt(Color.BLACK)
                .autoDarkModeEnable(true)
                .init();
        Intent intent = getIntent();
        if (intent != null){
            DID = intent.getStringExtra("_did");
            deviceId = intent.getStringExtra("deviceId");
            pwd = intent.getStringExtra("dev_pwd");
            access = intent.getIntExtra("access",0);
            name = intent.getStringExtra("name");
            deviceType = getIntent().getStringExtra("deviceType");
            // The host is looked up by the "_did" extra. The connection setup below and the
            // lifecycle methods all read fields from this object.
            hostDevBean =  OWN.own().getHost(DID);
            m_IpCamManager = IpCamManager.getInstance();
            // Registering this activity routes onConnect and onCmdIn callbacks here. onDestroy
            // unregisters it.
            m_IpCamManager.setIpCamInterFace(this);
            // The connect model must be set before connect is called. Low-power hosts of the GGGG
            // type get 94 and other low-power hosts get 126; hosts of that type get 94 even when
            // they are not low-power.
            if (GGGGUtil.isGGGGType(hostDevBean.dev_type)){
                    m_IpCamManager.setconnectmodel(hostDevBean.did, 94);
            }
                if (DeviceUtil.isLowPowerCamera(hostDevBean)) {
                    if (GGGGUtil.isGGGGType(hostDevBean.dev_type)){
                            m_IpCamManager.setconnectmodel(hostDevBean.did, 94);
                    }else {
                        m_IpCamManager.setconnectmodel(hostDevBean.did, 126);
                    }
                    // connect runs on a pool thread, so the main thread is not held while it runs.
                    ThreadManager.getThreadPollProxy().execute(() -> m_IpCamManager.connect(hostDevBean.did, hostDevBean.pw));
                }

            // Requests a sign right away, so a code appears without the user pressing refresh (the
            // button starts disabled).
            getSign();
        }


    }

    /**
     * Set to true only after a background check has disconnected the camera. onResume reconnects
     * only in that case, then clears the flag.
     */
    boolean isBackground = false;

    @Override
    protected void onResume () {
        super.onResume();
        if (hostDevBean != null && DeviceUtil.isLowPowerCamera(hostDevBean)
                && isBackground) {
            isBackground = false;
            ThreadManager.getThreadPollProxy().execute(new Runnable() {
                @Override
                public void run(){
                    m_IpCamManager.connect(hostDevBean.did, hostDevBean.pw);
                }
            });

            // While the host's online value is 2, a loading dialog is shown. The P2P handler
            // dismisses it when a message with code 2 arrives.
            if (hostDevBean.online == 2) {

                progress_dialog = new ProgressDialogMesg(this,
                        1,
                        getText(R.string.dialog_loading).toString(), true);
                progress_dialog.show();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Waits 5 seconds and disconnects only if the app is still in the background then. A pause
        // that returns to the foreground within that window keeps the connection.
        if (DeviceUtil.isLowPowerCamera(hostDevBean)){
        if (handler != null ) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (AppUtil.isBackground(getApplicationContext())) {
                            isBackground = true;
                            DeviceConnectUtil.keepDisConnect(m_IpCamManager, hostDevBean);
                        }
                    }
                }, 5000);

            }


        }
    }

    @Override
    public void onConnect(P2p_Action_Response ret) {
        if (ret != null) {
            LogBox.v("-------onConnect");
            String did=ret.did;
            Bundle data = new Bundle();
            data.putString("did", did);
            data.putByteArray("resp", null);
            Message msg = handler.obtainMessage();
            msg.what = ret.ret_Connect;
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onCmdIn(P2p_Action_Response ret) {
        if(ret!= null){
            LogBox.v("-------onCmdIn");
            Ret_Cmd ret_cmd= ret.ret_CmdIn;
            byte[] cmdData= ret_cmd.data;
            int[] nMsgType=ret_cmd.ioCtrlType;
            String did=ret.did;
            Bundle data = new Bundle();
            data.putString("did", did);
            data.putByteArray("resp", cmdData);
            Message msg = handler.obtainMessage();
            msg.what = nMsgType[0];
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onCmdOut(P2p_Action_Response ret) {
    }

    @Override
    public void onLanSearch(ArrayList<LanSearchData> list) {
    }

    @Override
    public void onVideo(P2p_Action_Response ret) {
    }

    /**
     * Builds the form from the stored token (empty if none is stored), the device identity, the
     * access level and the fresh timestamp. The result arrives in mHandler as message code
     * req_qrcode_share (0).
     */
    private void getSign(){
        time = System.currentTimeMillis();
        Map<String, String> map = new HashMap<>();
        map.put("token", PreferBox.getString("token", ""));
        map.put("did", DID);
        map.put("deviceId", deviceId);
        map.put("access", String.valueOf(access));
        map.put("time", String.valueOf(time));

        Map<String, String> parameters = new HashMap<>();
        parameters.put("url", Power.Url.API_DEV_SHARE_SIGN_URL);

        new HttpSyncPostUtil(mHandler, req_qrcode_share).execute(parameters,map);
    }

    private void initView() {
        iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
        btn_refresh_qrcode = (Button) findViewById(R.id.btn_refresh_qrcode);
        // Disabled until the first countdown finishes, so a new sign cannot be requested while the
        // current code is still counting down.
        btn_refresh_qrcode.setEnabled(false);
        btn_refresh_qrcode.setOnClickListener(this);
    }

    private void initToolbar() {
        TitleView tv_title = (TitleView) findViewById(R.id.acDeviceShareQrcodeTitle);
        tv_title.onData(R.string.share_device);
        //设置返回按键

        tv_title.onBack(view -> {

            // Recycles the bitmap and stops the countdown before the activity closes.
            release();
            finish();
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_refresh_qrcode:
                getSign();
                break;
        }
    }

    private int cnt = REFRESH_TIME;

    /**
     * Each run decrements cnt. While cnt is above zero, it reposts itself one second later and
     * shows the remaining seconds on the button. At zero it enables the button and resets cnt to
     * 300. For example, a code rendered at t=0 shows "299s" at 1 s, and the plain label returns at
     * 300 s.
     */
    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            cnt--;
            if (cnt > 0){
                mHandler.postDelayed(this, 1000);
                btn_refresh_qrcode.setText(getText(R.string.share_code_refresh) +"("+ cnt+"s)");
            }else {
                mHandler.removeCallbacks(this);
                btn_refresh_qrcode.setEnabled(true);
                btn_refresh_qrcode.setText(getText(R.string.share_code_refresh));
                cnt = REFRESH_TIME;
            }
        }
    };

    private final InnerHandler mHandler = new InnerHandler(this);

    /**
     * Holds the activity weakly, so a message that arrives after the activity is gone is dropped.
     * It handles only the sign response.
     */
    private class InnerHandler extends Handler {

        private final WeakReference<DeviceShareQrcodeActivity> mActivity;

        public InnerHandler(DeviceShareQrcodeActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DeviceShareQrcodeActivity activity = mActivity.get();
            if (activity == null){
                return;
            }
            if (msg.what == req_qrcode_share){
                // A null obj or an unparsable result is shown as a network error.
                if (msg.obj != null){
                    GsonResultBean<String> result = new Gson().fromJson(msg.obj.toString(),
                            new TypeToken<GsonResultBean<String>>() {}.getType());

                    if (result != null){
                        // Status "0" means the data field carries the sign. The payload combines
                        // it with the device identity, the access level, the same request
                        // timestamp, the current user id, the password and the name.
                        if ("0".equals(result.getStatus())){
                            final String sign = result.getData();
                            Log.i("BelsaTo","-----activity.access"+activity.access);
                            JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("type",deviceType);
                            jsonObject.addProperty("did", activity.DID);
                            jsonObject.addProperty("deviceId", activity.deviceId);
                            jsonObject.addProperty("access", activity.access);
                            jsonObject.addProperty("time",  activity.time);
                            jsonObject.addProperty("masterId", OWN.own().getUserID());
                            jsonObject.addProperty("sign", sign);
                            jsonObject.addProperty("pwd", activity.pwd);
                            jsonObject.addProperty("name", activity.name);
                            String codestart = jsonObject.toString();
                            //加密方式
                            String encodestar = AESUtil.encryptData(codestart);
                            if (!TextUtils.isEmpty(codestart)){
                                // QR encoding runs on a new thread and produces a 200dp-square
                                // black code. The view is updated back on the UI thread, and only
                                // if the activity is not destroyed.
                                new Thread(() -> {
                                    Log.i("input_account", Thread.currentThread().getName() + "--aaaa name");
                                    qrcodeBitmap = QRCodeEncoder.syncEncodeQRCode(
                                            encodestar,
                                            BGAQRCodeUtil.dp2px(activity, 200),
                                            Color.BLACK);
                                    if (qrcodeBitmap != null){
                                        activity.runOnUiThread(() -> {
                                            if (activity.isDestroyed()) {
                                                return;
                                            }
                                            activity.iv_qrcode.setImageBitmap(qrcodeBitmap);
                                            activity.btn_refresh_qrcode.setEnabled(false);
                                            // Removing any pending tick before reposting keeps a
                                            // single countdown running, restarted from 300.
                                            activity.mHandler.removeCallbacks(activity.tickRunnable);
                                            activity.cnt = REFRESH_TIME;
                                            activity.mHandler.postDelayed(activity.tickRunnable,1000);
                                        });
                                    }
                                }).start();
                            }


                        }else if ("-3".equals(result.getStatus())){

                            // Status "-3" is handled as an expired token. It posts a
                            // camera-disconnect event, then shows a dialog whose button dismisses
                            // it and logs the user out.
                            EventBusBox.getDefault(DeviceShareQrcodeActivity.this).post(new Opera.CameraDisConnect());
                            final DialogSingleButtonMesg mesg = DialogSingleButtonMesg.createDialogConfig();
                            mesg.showDialog(activity,
                                    activity.getString(R.string.dialog_hint),
                                    activity.getString(R.string.the_token_overdue_invalid),
                                    activity.getString(R.string.recode_setting_off),
                                    view -> {
                                        mesg.dismissDialog();
                                        Util.logout(activity);
                                    });
                        } else{

                            // For any other status, the server's error text is shown.
                            IoCtrl.showMesg(activity, result.getError());
                        }
                    }else {
                        IoCtrl.showMesg(activity,activity.getString(R.string.net_work_err));
                    }

                }else {
                    IoCtrl.showMesg(activity,activity.getString(R.string.net_work_err));
                }
            }

        }
    }
    private void release(){
        // The isRecycled check keeps a second call, from the back button and then from onDestroy,
        // from recycling the same bitmap twice.
        if (qrcodeBitmap != null && !qrcodeBitmap.isRecycled()) {
            qrcodeBitmap.recycle();
        }

        mHandler.removeCallbacks(tickRunnable);
    }

    @Override
    protected void onDestroy() {

        // Stops the keep-alive loop so it does not keep sending commands after the activity is
        // gone.
        if (DeviceUtil.isLowPowerCamera(hostDevBean)) {
            if (handler != null && keepAliveRun != null) {
                handler.removeCallbacks(keepAliveRun);
            }
        }

        // Unregisters the callbacks and dismisses any loading dialog that is still showing.
        m_IpCamManager.removeIpCamInterFace(this);
        if (progress_dialog != null) {
            progress_dialog.dismiss();
            progress_dialog = null;
        }
        super.onDestroy();
        release();
    }

    // 低功耗
    boolean isJumpO = false;
    private ProgressDialogMesg progress_dialog = null;
    /**
     * A main-thread handler for forwarded P2P callbacks. It looks up the device by the "did" in
     * the bundle. On code 2 for a low-power device, it removes and then reposts keepAliveRun, so
     * only one loop runs and the first command goes out immediately. It also dismisses the loading
     * dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            byte[] resp = data.getByteArray("resp");
            String did = data.getString("did");
            CameraMate devbean = OWN.own().getHost(did);
            if (devbean != null && msg.what == 2){
                if (DeviceUtil.isLowPowerCamera(devbean)){
                    if (handler != null && keepAliveRun != null) {
                        handler.removeCallbacks(keepAliveRun);
                        handler.post(keepAliveRun);
                        if (progress_dialog != null) {
                            progress_dialog.dismiss();
                            progress_dialog = null;
                        }
                    }
                }
            }

        }
    };

    /**
     * In the background, it marks isBackground, disconnects through keepDisConnect with the extra
     * argument 2, and does not repost, which ends the loop. In the foreground, it sends a
     * 60-second keep-alive command and runs again 55 seconds later.
     */
    Runnable keepAliveRun = new Runnable() {
        @Override
        public void run() {
            if (AppUtil.isBackground(getApplicationContext())){
                isBackground = true;
                DeviceConnectUtil.keepDisConnect(m_IpCamManager,hostDevBean,2);
            } else {
                LogBox.v("-----云存储界面，下发60s保活指令");
                isBackground = false;
                m_IpCamManager.sendCmd(CMDUtil.deviceKeepAliveReq(hostDevBean.did,ALIVE_VALUE));
                handler.postDelayed(this, ALIVE_VALUE*1000-5000);
            }
        }
    };

}
