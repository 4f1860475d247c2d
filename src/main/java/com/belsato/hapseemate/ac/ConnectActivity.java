/*
 * Walks the user through joining a camera's own Wi-Fi hotspot and hands the detected camera back
 * to the calling screen. It reads the current SSID through up to three fallbacks and strips
 * surrounding quotes. It treats an SSID starting with "HAP-" and at least 21 characters long as a
 * camera hotspot, and takes the text after the first four characters as the device id. On confirm,
 * a match stores the fixed password on the cached camera record and returns did, password and type
 * as the result. The activity also listens to IpCamManager: connect events trigger a login
 * command, and login replies update the camera's online state and feature flags. A network change
 * can open ApConnectDialogActivity, gated by isStartConfig, which onPause and onResume toggle.
 */
package com.belsato.hapseemate.ac;

import android.app.Activity;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.dialog.old.ProgressDialogMesg;
import com.belsato.hapseemate.ui.other.TitleView;
import com.belsato.own.app.OWN;
import com.belsato.own.box.IoCtrl;
import com.belsato.own.box.LanguageBox;
import com.belsato.own.md.db.Device;
import com.belsato.own.md.mate.CameraMate;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.NetDetectInterFace;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.ixrelor.ipcam.lib.control.Ret_Cmd;
import com.gyf.immersionbar.ImmersionBar;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ConnectActivity extends AppCompatActivity implements View.OnClickListener, IpCamInterFace,NetDetectInterFace {

    /**
     * Request code passed with the fine-location permission request in checkPermission.
     */
    private final static int WIFI_PERMISSION_REQUEST_CODE = 869;

    private Button start_wifi_config;
    private TextView et_ap_ssid, tv_switch_ap,tx_tip,tx_tip0;
    private ImageView iv_tip;
    /**
     * wifissid holds the last SSID read, with quotes stripped; devid is set only when that SSID
     * qualifies as a hotspot; deviceType comes from the launch intent and is echoed back in the
     * result.
     */
    private String wifissid,devid,deviceType;
    private IpCamManager m_IpCamManager = null;
    /**
     * True between onPause and the next onResume, for example while the system Wi-Fi settings are
     * in front; message 2 opens the hotspot dialog only while it is true.
     */
    private boolean isStartConfig = false;
    private ProgressDialogMesg dialogMesg;

    /**
     * Runs on the main thread and dismisses any open progress dialog first. Message 0 shows the
     * "join the hotspot" tip, 1 returns the detected camera to the caller, and 2 may open
     * ApConnectDialogActivity.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (dialogMesg != null) {
                dialogMesg.dismiss();
                dialogMesg = null;
            }
            if (msg.what == 0) {
                IoCtrl.showMesg(ConnectActivity.this, getString(R.string.ap_wifi_tip));
            } else if(msg.what == 1) {
                isStartConfig = false;
                CameraMate cameraMate =  OWN.own().getHost(devid);
                if(cameraMate != null) {
                    // The same fixed password is written to the cached record, persisted through
                    // Device.onKey under the record id, and put in the result bundle, so the
                    // caller and the later login agree.
                    cameraMate.pw = "123";
                    Device.onKey(cameraMate.id, cameraMate.pw);
                }
                Bundle bundle = new Bundle();
                // -1 is put in the result as the database id.
                bundle.putLong("db_id", -1);
                bundle.putString("did", devid);
                bundle.putString("dev_name", "IPC");
                bundle.putString("dev_pwd", "123");
                bundle.putString("type", deviceType);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                ConnectActivity.this.setResult(RESULT_OK, intent);
                ConnectActivity.this.finish();
            }else if(msg.what == 2) {
                // The dialog is launched only on API 21 through 25; on other versions this message
                // just logs.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && android.os.Build.VERSION.SDK_INT  < Build.VERSION_CODES.O) {
                    // The static isstart flag keeps a second dialog from stacking on one already
                    // shown; type is set before launch so the dialog reads it on start.
                    if(!ApConnectDialogActivity.isstart && isStartConfig) {
                        ApConnectDialogActivity.type = 1;
                        Intent intent = new Intent();
                        intent.setClass(ConnectActivity.this, ApConnectDialogActivity.class);
                        ConnectActivity.this.startActivity(intent);

                    }
                }
                Log.i("NorthCam", "ApConnectDialogActivity.isstart:"+ApConnectDialogActivity.isstart);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ap_mode_connect);
        // Keeps the screen on while the user switches networks and waits.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColorInt(Color.parseColor("#2abda0"))
                .navigationBarColorInt(Color.BLACK)
                .autoDarkModeEnable(true)
                .init();
        initToolBar();

        getIntent().getExtras();
        // Null when the caller did not supply the extra; it is returned as-is in the result.
        deviceType = getIntent().getStringExtra("deviceType");
        Log.i("NorthCam", "ConnectActivity onCreate");
        start_wifi_config = (Button) findViewById(R.id.start_wifi_config);
        start_wifi_config.setOnClickListener(this);
        iv_tip = (ImageView)findViewById(R.id.iv_tip);
        if(LanguageBox.isChina()){
            iv_tip.setImageResource(R.mipmap.ap_connect_ng_cn);
        }else{
            iv_tip.setImageResource(R.mipmap.ap_connect_ng_en);
        }

        et_ap_ssid = (TextView) findViewById(R.id.et_ap_ssid);
        tv_switch_ap = findViewById(R.id.tv_switch_ap);
        tv_switch_ap.setOnClickListener(this);

        m_IpCamManager = IpCamManager.getInstance();
        // Registers this activity for both command and network-change callbacks; onDestroy
        // unregisters both.
        m_IpCamManager.setIpCamInterFace(this);
        if (m_IpCamManager != null) {
            m_IpCamManager.setM_NetDetectInterFace(this);
        }
        tx_tip0 = findViewById(R.id.tx_tip0);
        tx_tip = findViewById(R.id.tx_tip);

        if(LanguageBox.isChina()){
            iv_tip.setImageResource(R.mipmap.ap_connect_ng_cn);
        }else{
            iv_tip.setImageResource(R.mipmap.ap_connect_ng_en);
        }
        // The SSID is also read on every window focus gain, so this only matters for the
        // permission prompt on newer versions.
        checkPermission();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Clears the pause marker, so network changes seen while this screen is in front do not
        // launch the dialog.
        isStartConfig = false;
    }
    private void initToolBar(){
        TitleView acApModeConnectTitle = findViewById(R.id.acApModeConnectTitle);
        acApModeConnectTitle.onData(R.string.wifi_hotspot_mode);
        acApModeConnectTitle.onBack((Activity) this);

        // Opens the system Wi-Fi settings under request code 200, which onActivityResult ignores;
        // on return, the focus change rereads the SSID.
        acApModeConnectTitle.onOtherText(R.string.wifi_switch, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                startActivityForResult(intent, 200);
            }
        });
    }
    private void checkPermission() {
        // Only API 28 and above asks for fine location, which the platform needs before it reveals
        // the SSID. Below that nothing happens here, and onWindowFocusChanged does the read.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{ Manifest.permission.ACCESS_FINE_LOCATION },
                        WIFI_PERMISSION_REQUEST_CODE);
            } else {
                initSSID();
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any first grant re-reads the SSID; the request code is not compared, and a denial leaves
        // the default notice.
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                initSSID();
        }
    }
    /**
     * Fills wifissid from WifiInfo. It falls back to the Wi-Fi NetworkInfo extra when the name is
     * null or the platform's "<unknown ssid>" placeholder, and then to the saved configuration
     * whose network id matches. It then updates the notice text, showing the hotspot message only
     * on a match.
     */
    private void initSSID(){
        WifiManager mWifiManager = (WifiManager) this.getApplicationContext().getSystemService(WIFI_SERVICE);
        WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
        wifissid = mWifiInfo.getSSID();
        Log.i("NorthCam", "mira wifiInfo:" + mWifiInfo+"--");
        if(wifissid == null){
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // The extra info for the Wi-Fi network normally carries the SSID in quotes, handled by
            // the stripping below.
            wifissid = netInfo.getExtraInfo();
            Log.i("NorthCam", "mira netInfo:" + netInfo+"--");
        }else if(wifissid.equals("<unknown ssid>")){
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            wifissid = netInfo.getExtraInfo();
            Log.i("NorthCam", "mira netInfo:" + netInfo+"--");
        }
        if(wifissid == null || wifissid.length() == 0) {
            // fall back to the configured network with the current network id
            int networkId = mWifiInfo.getNetworkId();
            List<WifiConfiguration> configurations = mWifiManager.getConfiguredNetworks();
            if (configurations != null && configurations.size() > 0) {
                for (WifiConfiguration wifiConfiguration : configurations) {
                    if (wifiConfiguration.networkId == networkId) {
                        wifissid = wifiConfiguration.SSID;
                        break;
                    }
                }
            }
        }
        // The platform reports SSIDs in double quotes; one leading and one trailing quote are
        // removed, so "\"HAP-X\"" becomes HAP-X.
        if(wifissid != null && wifissid.startsWith("\"")){
            wifissid = wifissid.substring(1);
        }
        if(wifissid != null && wifissid.endsWith("\"")){
            wifissid = wifissid.substring(0,wifissid.length()-1);
        }

        // Default notice: the first string followed by a red and a gray HTML span. It stays in
        // place whenever no hotspot matches.
        String str = String.format(getString(R.string.ap_unconnect_notice_2_1)
                +"<font color=\"#ff0000\">%s</font> <font color=\"#333333\">%s</font>",
                getString(R.string.ap_unconnect_notice_2_2),
                getString(R.string.ap_unconnect_notice_2_3));
        tx_tip.setText(Html.fromHtml(str));
        // The secondary tip is shown by default and hidden only when a hotspot SSID is found.
        tx_tip0.setVisibility(View.VISIBLE);
        if(wifissid != null && wifissid.length() > 0) {
            Log.i("NorthCam", "mira ssid:" + wifissid + "--");
            et_ap_ssid.setText(wifissid);
            // An SSID counts as a camera hotspot only if it starts with "HAP-" and is at least 21
            // characters long; the device id is everything after the first four characters, so a
            // 21-character SSID gives a 17-character id.
            if (wifissid != null && wifissid.startsWith("HAP-") && wifissid.length() >= 21) {
                devid = wifissid.substring(4);
                tx_tip0.setVisibility(View.GONE);
                // Replaces the notice with the hotspot name highlighted in the app's green,
                // followed by the second notice string.
                str = String.format(getString(R.string.ap_connect_notice_1)
                                +" <font color=\"#2abda0\">%s</font> <font color=\"#333333\">%s</font>",
                        wifissid,
                        getString(R.string.ap_mode_connect_notice_2));
                tx_tip.setText(Html.fromHtml(str));
            }
        }
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.i("NorthCam", "界面开始:" + hasFocus);
        // Rereads the SSID on each focus gain, for example after returning from Wi-Fi settings, so
        // the text follows the network actually joined.
        if (hasFocus) {
            initSSID();
        }
    }

    @Override
    public void onClick(View view) {
        // Repeats the SSID lookup and quote stripping from initSSID so the check uses the network
        // at click time, then posts message 1 on a hotspot match or message 0 otherwise.
        if (view.getId() == R.id.start_wifi_config) {
            Log.i("NorthCam", "confirm clicked ");
            WifiManager mWifiManager = (WifiManager) this.getApplicationContext().getSystemService(WIFI_SERVICE);
            WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
            wifissid = mWifiInfo.getSSID();
            if(wifissid == null) {
                ConnectivityManager connectivityManager =
                        (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                wifissid = netInfo.getExtraInfo();
            }else if(wifissid.equals("<unknown ssid>")){
                ConnectivityManager connectivityManager =
                        (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                wifissid = netInfo.getExtraInfo();
            }
            if(wifissid == null || wifissid.length() == 0) {
                int networkId = mWifiInfo.getNetworkId();
                List<WifiConfiguration> configurations = mWifiManager.getConfiguredNetworks();
                if (configurations != null && configurations.size() > 0) {
                    for (WifiConfiguration wifiConfiguration : configurations) {
                        if (wifiConfiguration.networkId == networkId) {
                            wifissid = wifiConfiguration.SSID;
                            break;
                        }
                    }
                }
            }
            Log.i("NorthCam", "confirm clicked --get wifi:" + wifissid);
            if(wifissid != null && wifissid.startsWith("\"")){
                wifissid = wifissid.substring(1);
            }
            if(wifissid != null && wifissid.endsWith("\"")){
                wifissid = wifissid.substring(0,wifissid.length()-1);
            }

            if (wifissid != null && wifissid.startsWith("HAP-") && wifissid.length() >= 21) {
                // Example: a 21-character SSID "HAP-" plus 17 characters gives a 17-character
                // devid, which message 1 then returns.
                devid = wifissid.substring(4);
                handler.sendEmptyMessage(1);
            }else{
                handler.sendEmptyMessage(0);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for request codes 2 and 3 are passed through unchanged to this activity's
        // caller, which then finishes.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
        if (requestCode == 3 && resultCode == RESULT_OK) {
            Log.i("NorthCam", "ConnectActivity onActivityResult data:"+ data);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i("NorthCam", "ConnectActivity onNewIntent");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches both listener registrations made in onCreate so the manager stops calling into
        // a destroyed activity.
        if (m_IpCamManager != null) {
            m_IpCamManager.setM_NetDetectInterFace(null);
        }
        m_IpCamManager.removeIpCamInterFace(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Marks that the screen left the foreground; see isStartConfig.
        isStartConfig = true;
    }

    @Override
    public void onConnect(P2p_Action_Response mReponse) {
        if(mReponse != null) {
            final String did = mReponse.did;
            Bundle bundle = new Bundle();
            bundle.putString("did",did);
            bundle.putByteArray("resp",null);
            runOnUiThread(()-> {
                CameraMate camera = OWN.own().getHost(did);
                if (camera == null) return;

                switch (mReponse.ret_Connect) {
                    case 0:
                        camera.online = 0;
                        break;

                    case 1:
                        camera.online = 1;
                        break;

                    case 2:
                        // The hotspot camera logs in with the fixed password and user id 0. Other
                        // cameras use their stored password with the app user id, or with 0 when
                        // shared.
                        if (did.equals(devid)) {
                            CMD_Head h = new CMD_Head(did, 0, 16,
                                    IoCtrl.SLOGINReq.createBuff("123".getBytes(), 0));
                            m_IpCamManager.sendCmd(h);
                            Log.i("NorthCam","IOCTRL_DEV_LOGIN:123");
                        }else {
                            if (!camera.isShareDevice) {
                                CMD_Head h = new CMD_Head(did, 0, 16,
                                        IoCtrl.SLOGINReq.createBuff(camera.pw.getBytes(), OWN.own().getUserID()));
                                m_IpCamManager.sendCmd(h);
                            } else {
                                CMD_Head h = new CMD_Head(did, 0, 16,
                                        IoCtrl.SLOGINReq.createBuff(camera.pw.getBytes(), 0));
                                m_IpCamManager.sendCmd(h);
                            }
                        }
                        break;
                    case 3:
                        camera.online = 3;
                        break;
                }
            });

        }
    }

    @Override
    public void onVideo(P2p_Action_Response mReponse) {

    }

    @Override
    public void onLanSearch(ArrayList<LanSearchData> result) {

    }

    @Override
    public void onCmdIn(P2p_Action_Response mReponse) {
        if (mReponse != null) {
            Ret_Cmd ret = mReponse.ret_CmdIn;
            byte[] resp = ret.data;
            int[] cmds = ret.ioCtrlType;
            String did = mReponse.did;

            Bundle bundle = new Bundle();
            bundle.putString("did",did);
            bundle.putByteArray("resp",resp);

            Message msg = cmdhandler.obtainMessage();
            msg.what = cmds[0];
            msg.setData(bundle);
            cmdhandler.sendMessage(msg);
        }
    }

    @Override
    public void onCmdOut(P2p_Action_Response mReponse) {

    }

    @Override
    public void onNetChange(int state) {
        if (state == 0) {
            WifiManager mWifiManager = (WifiManager) this.getApplicationContext().getSystemService(WIFI_SERVICE);
            WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
            String wifissid = mWifiInfo.getSSID();
            if(wifissid == null) {
                ConnectivityManager connManager = (ConnectivityManager) this.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo network_info = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                wifissid = network_info.getExtraInfo();
            }else if(wifissid.equals("<unknown ssid>")){
                ConnectivityManager connManager = (ConnectivityManager) this.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo network_info = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                wifissid = network_info.getExtraInfo();
            }
            if(wifissid == null  || wifissid.length() == 0) {
                int networkId = mWifiInfo.getNetworkId();
                List<WifiConfiguration> configurations = mWifiManager.getConfiguredNetworks();
                if (configurations != null && configurations.size() > 0) {
                    for (WifiConfiguration wifiConfiguration : configurations) {
                        if (wifiConfiguration.networkId == networkId) {
                            wifissid = wifiConfiguration.SSID;
                            break;
                        }
                    }
                }
            }
            if(wifissid != null && wifissid.startsWith("\"")){
                wifissid = wifissid.substring(1);
            }
            if(wifissid != null && wifissid.endsWith("\"")){
                wifissid = wifissid.substring(0,wifissid.length()-1);
            }
            if (wifissid != null && wifissid.contains("HAP-") && wifissid.length() >= 21) {
                handler.sendEmptyMessage(2);
            }
            Log.i("NorthCam", "wifissid:" + wifissid);
        }
    }

    /**
     * Handles only login replies (code 16); other codes pass straight to the base handler. It
     * expects a record for the did and, on success, a reply of at least 12 bytes.
     */
    private final Handler cmdhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            byte[] resp = bundle.getByteArray("resp");
            String did = bundle.getString("did");
            CameraMate cameraMate = OWN.own().getHost(did);
            // login response
            if(msg.what == 16){
                // First byte: 0x00 sets online to 2, 0x03 sets 5, and any other value sets 3.
                byte flag = resp[0];
                if (flag == 0x00) { //成功
                    cameraMate.online = 2;
                    // After a successful login, the hotspot camera's fixed password is persisted
                    // again.
                    if(cameraMate.did.equals(devid)) {
                        cameraMate.pw = "123";
                        Device.onKey(cameraMate.id, cameraMate.pw);
                    }
                    // Bit 0 of byte 11 and bits 0 to 4 of byte 8 only ever set their flags to
                    // true. Bits 5 and 6 are assigned both ways. Example: byte 8 = 0x45 sets plan,
                    // ruler and push, and clears LED view.
                    if((resp[11] & 1) == 1) {
                        cameraMate.isSupportMonthFlag = true;
                    }
                    if((resp[8] & 0x01) == 0x01) {
                        cameraMate.isSupportPlanFlag = true;
                    }
                    if((resp[8] & 0x02) == 0x02) {
                        cameraMate.isResetFlag = true;
                    }
                    if((resp[8] & 0x04) == 0x04) {
                        cameraMate.isRulerViewFlag = true;
                    }
                    if((resp[8] & 0x08) == 0x08) {
                        cameraMate.isCloudRecordFlag = true;
                    }
                    if((resp[8] & 0x10) == 0x10) {
                        cameraMate.isLEDTime = true;
                    }
                    cameraMate.isLEDView = (resp[8] & 0x20) == 0x20;
                    cameraMate.isMobPush = (resp[8] & 0x40) == 0x40;
                    // For AP-mode cameras, sends command 1139 with the local time as
                    // "yyyy-MM-dd;HH:mm:ss", epoch seconds and a whole-hour zone.
                    if (cameraMate.isApMode){
                        java.util.Date nowTime = new java.util.Date();
                        String dateTime = new SimpleDateFormat("yyyy-MM-dd;HH:mm:ss").format(nowTime);
                        long utctime = nowTime.getTime();
                        // Integer division truncates toward zero: an offset of +5:30 gives 5, and
                        // -3:30 gives -3.
                        int zone = java.util.TimeZone.getDefault().getOffset(utctime) / 3600000;
                        Log.i("NorthCam", "set timestr:"+dateTime+"--"+"utctime:"+utctime+"--"+"zone:"+zone);
                        byte[] timeZoneByte = AVIOCTRLDEFs.SMsgAVIoctrlTimeZoneExt.parseContent(276,0,zone ,dateTime.getBytes(StandardCharsets.UTF_8),utctime/1000, 0);
                        CMD_Head h1 = new CMD_Head(cameraMate.did,0,1139,timeZoneByte);
                        m_IpCamManager.sendCmd(h1);
                    }
                } else if (flag == (byte) 0x03) { //验证失败
                    cameraMate.online = 5;
                } else {
                    cameraMate.online = 3;
                }
            }
            super.handleMessage(msg);
        }
    };
}
