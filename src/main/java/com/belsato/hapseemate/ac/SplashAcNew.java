/*
 * Decides where the app goes at launch. It clears the Util credential fields, binds the
 * IpCamManager singleton, and sends an asynchronous request whose reply only stores a version in
 * PreferBox. It then picks one of three routes. An active call-request notification goes straight
 * to onTurn. A launch intent carrying mesg_type goes through showSplash. Any other launch loads a
 * splash ad whose fail and close callbacks both continue with onNext. onNext opens a device screen
 * for a pushed did that is a known host and otherwise falls back to onTurn, which chooses the main
 * or login screen from the stored token.
 */
package com.belsato.hapseemate.ac;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belsato.hapseemate.R;
import com.belsato.own.app.GpApp;
import com.belsato.own.app.OWN;
import com.belsato.own.app.Power;
import com.belsato.own.box.CommUtil;
import com.belsato.own.box.DeviceUtil;
import com.belsato.own.box.LogBox;
import com.belsato.own.box.PackageInstallUtil;
import com.belsato.own.box.PlayloadDelegate;
import com.belsato.own.box.PreferBox;
import com.belsato.own.box.Util;
import com.belsato.own.md.mate.CameraMate;
import com.belsato.own.md.mate.Push;
import com.belsato.own.net.httputil.HttpSyncPostUtil;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.renrotor.sdk.UNADSplash;
import com.renrotor.sdk.dto.AdError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SplashAcNew extends Activity {

    /**
     * 启动时传入的 Intent
     */
    private Intent mIntent;
    /**
     * Copy of the adk_ver preference read in onCreate, so it holds a value saved by an earlier
     * reply rather than this launch's; in this class it only appears in the onLogin log line.
     */
    private int ver = 0;
    /**
     * Assigned by checkNotify and again by onNext, each time from a fresh PlayloadDelegate parse
     * of the launch intent.
     */
    private Push push = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        hideSystemBar();
        super.onCreate(savedInstanceState);
        ver = PreferBox.getInt("adk_ver", 0);
        // The three Util credential fields are emptied on every launch; nothing in this class
        // fills them again.
        Util.ak = "";
        Util.sk = "";
        Util.securitytoken = "";
        mIntent = getIntent();
        ((GpApp) getApplication()).setRun(false);

        // The shared manager gets the application context rather than this activity, which
        // finishes on every startActivity route below; the frame size is derived from currently
        // available memory.
        IpCamManager ic = IpCamManager.getInstance();
        ic.setContext(GpApp.now().getApplicationContext());
        ic.setFrameSize(GpApp.now().getApplicationContext(), Util.getAvailMemory(this));

        // The request runs asynchronously and its reply lands in logoHandler; the routing below
        // does not wait for it.
        adkHttp();

        // checkNotify returns true only for an active call-request notification, which skips both
        // the force-update check and the ad; a push with a did makes it return false, so the
        // mesg_type extra then decides between showSplash and the ad.
        if (!checkNotify()) {
            if (mIntent.getStringExtra("mesg_type") != null) {
                showSplash(getIntent());
            } else {
                loadAd();
            }
        } else {
            onTurn();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * 广告开关接口的回调
     */
    private Handler logoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 1 is handled, matching the 1 passed to HttpSyncPostUtil in adkHttp.
            switch (msg.what) {
                case 1:
                    Object obj = msg.obj;
                    if (null != obj) {
                        try {
                            LogBox.v("---广告回调:" + obj.toString());
                            // The reply must be JSON with integer status, ver and advType; a
                            // missing or non-integer field throws before anything is stored, and
                            // only ver is persisted as adk_ver.
                            JSONObject mObj = new JSONObject(obj.toString());
                            int status = mObj.getInt("status");
                            int v = mObj.getInt("ver");
                            int advType = mObj.getInt("advType");
                            PreferBox.putInt("adk_ver", v);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Sends nothing without a network or when the version name cannot be resolved; a resolved name
     * is cached in OWN.own().version so later calls skip the package lookup, and advType defaults
     * to 3 when adk_type was never stored.
     */
    private void adkHttp() {
        if (CommUtil.isNetworkAvailable(this)) {
            if (OWN.own().version == null) {
                try {
                    OWN.own().version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                } catch (Exception e) {
                    OWN.own().version = null;
                }
            }
            if (OWN.own().version != null) {
                Map<String, String> maps = new HashMap<>();
                maps.put("appVer", OWN.own().version);
                maps.put("appkey", "YOUR_APP_KEY");
                maps.put("platform", "ANDROID");
                maps.put("advType", String.valueOf(PreferBox.getInt("adk_type", 3)));

                Map<String, String> url = new HashMap<>();
                url.put("url", Power.Url.API_ADV_SWITCH);
                new HttpSyncPostUtil(logoHandler, 1).execute(url, maps);
            }
        }
    }

    /**
     * 隐藏状态栏和导航栏
     */
    private void hideSystemBar() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        );

    }

    /**
     * 根据强制升级状态决定升级或继续跳转
     */

    private void showSplash(Intent intent) {
        // An unset p_force reads as 0 and takes the default branch, for example 0 or 1 both
        // continue to onNext, while 2 calls Util.onForce with 1 and 3 calls it with 2.
        int forceUp = PreferBox.getInt("p_force", 0);
        switch (forceUp) {
            case 2:
                Util.onForce(this, 1);
                break;
            case 3:
                Util.onForce(this, 2);
                break;
            default:
                onNext(intent);
                break;
        }
    }

    /**
     * 进入登录页或主页
     */
    private void onLogin() {
        OWN.own().logo = true;
        // A first install goes to login even if a token is stored; later launches reach the main
        // screen only with a non-empty token.
        boolean isFirstInstall = PackageInstallUtil.isFirstInstall(this);
        LogBox.v("---isFirstInstall:" + isFirstInstall + " true");
        if (isFirstInstall) {
            startActivity(new Intent(this, LoginAC.class));
            finish();
        } else {
            String str = PreferBox.getString("token", "");
            LogBox.v("---isFirstInstall:" + (TextUtils.isEmpty(str) ? "" : "***") + " " + ver);
            if (!TextUtils.isEmpty(str)) {
                startMainAc();
            } else {
                startActivity(new Intent(this, LoginAC.class));
                finish();
            }
        }
    }

    private void startMainAc() {
        Intent mNewIntent = new Intent(this, MainBaseAC.class);
        startActivity(mNewIntent);
        finish();
    }

    /**
     * 进入主页
     */
    private void onMain() {
        OWN.own().logo = true;
        LogBox.v("----start main ac");
        startMainAc();
    }


    /**
     * Shared fallback for every non-push route: a non-empty token clears Util.isfromlogin and
     * opens the main screen, and an empty token goes through onLogin, where both branches then end
     * on LoginAC.
     */
    private void onTurn() {
        String token = PreferBox.getString("token", "");
        LogBox.v("----启动页token：" + (TextUtils.isEmpty(token) ? "" : "***"));
        if (!TextUtils.isEmpty(token)) {
            Util.isfromlogin = false;
            onMain();
        } else {
            onLogin();
        }
    }

    private void onNext(Intent intent) {
        PlayloadDelegate delegate = new PlayloadDelegate();
        push = delegate.playload(this, intent);
        // Push routing applies only when the parsed push has a did and, after Util.onInitDatas,
        // that did is a known host; otherwise the launch continues as a normal start through
        // onTurn.
        if (push.did != null) {
            Util.onInitDatas();
            if (OWN.own().getHost(push.did) != null) {
                LogBox.v("----推送，不展示广告，直接跳过");
                Intent intentP = new Intent("com.mt.push");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intentP);
                CameraMate cam = null;
                String dev_type = null;
                // The loop does not stop at the first match, so if several cameras share the did
                // the last one's dev_type wins; no match leaves dev_type null.
                for (CameraMate camera : OWN.own().getCameras()) {
                    if (push.did.equals(camera.did)) {
                        cam = camera;
                        dev_type = cam.dev_type;
                    }
                }
                LogBox.e("推送过来的类型:" + push.mesg_type + " type: " + dev_type);
                // Three-camera types open their own screen and return before the extras bundle is
                // built.
                if (dev_type != null && (DeviceUtil.isFakeThreeCamera(dev_type) || DeviceUtil.isRealThreeCamera(dev_type))) {
                    ThreeCameraActivity.startThreeCameraActivity(this, push.did);
                    finish();
                    return;
                }
                // Later checks override earlier ones: RealAC by default, RealBallActivity for a
                // QQDEV type, and VideoCallActivity whenever mesg_type is 14; for example a QQDEV
                // camera with mesg_type 14 opens VideoCallActivity.
                Intent mIntent = new Intent(this, RealAC.class);
                if (dev_type != null && DeviceUtil.isQQDEV(dev_type)) {
                    mIntent = new Intent(SplashAcNew.this, RealBallActivity.class);
                }
                if ("14".equals(push.mesg_type)) {
                    mIntent = new Intent(this, VideoCallActivity.class);
                }

                Bundle mBundle = new Bundle();
                mBundle.putString("did", push.did);
                mBundle.putString("devName", push.dev_name);
                mBundle.putString("MT", push.mesg_type);
                mBundle.putBoolean("pushflag", true);
                mIntent.putExtras(mBundle);
                startActivity(mIntent);
                finish();
            } else {
                onTurn();
            }
        } else {
            onTurn();
        }
    }


    /**
     * 加载广告
     */
    public void loadAd() {
        // An exception while building or loading the ad goes to onTurn, which ignores any push in
        // the intent, whereas failures reported later through onAdFailed go to onNext.
        try{
            UNADSplash unadSplash = new UNADSplash(getApplication());
            //设置跳过按钮类型
            unadSplash.setSkipButtonType(UNADSplash.SKIPTYPE.CLICK);
            unadSplash.setAdUnitId("YOUR_AD_UNIT_ID");
            unadSplash.setAdViewListener(new UNADSplash.AdViewListener() {
                @Override
                public void onAdLoaded() {
                    Log.e("UNAD_SDK", "UI  :onAdViewLoaded");
                }

                @Override
                public void onAdFailed(AdError adError) {
                    Log.e("UNAD_SDK", "UI  :onAdViewFailed " + adError.getMessage());
                    // Failure and close both continue with the launch intent through onNext, so
                    // push routing still happens after the ad.
                    onNext(getIntent());
                }

                @Override
                public void onAdOpen() {

                }

                @Override
                public void onAdClicked() {

                }

                @Override
                public void onAdClose() {
                    Log.e("UNAD_SDK", "UI  :onAdViewClose");
                    onNext(getIntent());
                }
            });
            unadSplash.setBackgroundPicture(R.drawable.xd_sp_logo);
            unadSplash.setLogoPicture(R.drawable.ic_launcher);
            unadSplash.setDurationTime(10);
            unadSplash.setIntervals(1800);
            unadSplash.setTimeoutTime(8);
            unadSplash.loadAd(this);
        }catch (Exception e){
            onTurn();
        }

    }

    /**
     * Returns false as soon as the intent parses into a push with a did. Otherwise, on API 23 and
     * above, it returns true only if an active notification's android.text equals one of the two
     * call-request texts; below API 23, or on any exception, it returns false.
     */
    private boolean checkNotify() {
        PlayloadDelegate delegate = new PlayloadDelegate();
        push = delegate.playload(this, mIntent);
        if (null != push) {
            if (null != push.did) { //说明解析成功了，push!=null
                LogBox.e("获取到离线推送的消息");
                return false;
            }
        }
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean dealHasNotify = false;
                for (StatusBarNotification statusBarNotification : notificationManager.getActiveNotifications()) {
                    String notifyText = statusBarNotification.getNotification().extras.getString("android.text");
                    LogBox.e("notifyText:" + notifyText);
                    if ("正在请求与你通话".equals(notifyText) || "Initiating a call request".equals(notifyText)) {
                        dealHasNotify = true;
                        break;
                    }
                }
                LogBox.e("获取到离线推送的消息1:" + dealHasNotify);
                if (dealHasNotify) {
                    return true;
                }
            } else {
                LogBox.e("获取到离线推送的消息2");
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }
}
