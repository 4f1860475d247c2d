/*
 * Guides the user onto a camera's Wi-Fi hotspot, then hands the hotspot's device id back to the
 * calling screen. Each time the window gains focus, and again on the confirm click, it reads the
 * current SSID with several fallbacks and strips its quotes. An SSID that starts with "HAP-" and
 * is long enough yields the device id. The result goes out through the UI handler, which also
 * shows a hint dialog on some Android versions when onNetChange reports a hotspot network while
 * the screen is not in front. As the IpCamManager listener, it sends login requests when a device
 * connects and passes command replies to cmdhandler, which parses the login reply and pushes the
 * phone's time to AP-mode devices.
 */
package com.belsato.hapseemate.ac;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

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
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ConnectBelowActivity extends AppCompatActivity implements View.OnClickListener, IpCamInterFace, NetDetectInterFace {
    private Button start_wifi_config;
    private TextView et_ap_ssid;
    /**
     * Current SSID with quotes stripped, written by onWindowFocusChanged and onClick; onNetChange
     * declares a local of the same name, so it never changes this field.
     */
    private String wifissid;
    private String ssid;
    private String pwd;
    /**
     * Device id cut from a "HAP-" SSID. Handler message 1 returns it, onConnect checks it to
     * choose the fixed login, and cmdhandler checks it to reset that device's stored password.
     */
    private String devid;
    private Toolbar toolbar;
    private TextView tv_title;
    private IpCamManager m_IpCamManager = null;
    private String uid;
    private String deviceType;

    private TextView tx_tip;

    private TextView tx_tip0;
    private TextView tv_switch_ap;
    /**
     * True from onPause until the next onResume, so it is true while another screen, such as Wi-Fi
     * settings, is in front. Handler message 2 launches its dialog only while this is true, and
     * message 1 clears it.
     */
    private boolean isStartConfig = false;

    private View mViewNeedOffset;
    private ProgressDialogMesg dialogMesg;
    private ImageView iv_tip;
    private boolean ischeckwifi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ap_mode_connect);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColorInt(Color.parseColor("#2abda0"))
                .navigationBarColorInt(Color.BLACK)
                .autoDarkModeEnable(true)
                .init();

        // Read once from the launching intent and returned unchanged as "type" in the result
        // bundle; it is null if the caller set no such extra.
        deviceType = getIntent().getStringExtra("deviceType");
        initToolBar();

        start_wifi_config = findViewById(R.id.btConfirm);
        start_wifi_config.setOnClickListener(this);

        iv_tip = findViewById(R.id.iv_tip);
        if (LanguageBox.isChina()) {
            iv_tip.setImageResource(R.mipmap.ap_connect_ng_cn);
        } else {
            iv_tip.setImageResource(R.mipmap.ap_connect_ng_en);
        }

        et_ap_ssid = findViewById(R.id.et_ap_ssid);
        tv_switch_ap = findViewById(R.id.tv_switch_ap);
        tv_switch_ap.setOnClickListener(this);

        // Registers this activity for both connection callbacks and network-change callbacks;
        // onDestroy removes both registrations.
        m_IpCamManager = IpCamManager.getInstance();
        m_IpCamManager.setIpCamInterFace(this);
        if (m_IpCamManager != null) {
            m_IpCamManager.setM_NetDetectInterFace(this);
        }

        tx_tip0 = findViewById(R.id.tv_ap_tip_0);
        tx_tip = findViewById(R.id.tx_tip);
        if (LanguageBox.isChina()) {
            iv_tip.setImageResource(R.mipmap.ap_connect_ng_cn);
        } else {
            iv_tip.setImageResource(R.mipmap.ap_connect_ng_en);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isStartConfig = false;


    }

    /**
     * Sets up the title bar: title, back action, and a text action that opens the system Wi-Fi
     * settings with request code 200. That code is not handled in onActivityResult; instead the
     * new network is picked up when onWindowFocusChanged runs after the user returns.
     */
    private void initToolBar() {
        TitleView tbTitleView = findViewById(R.id.acApModeConnectTitle);
        tbTitleView.onData(R.string.wifi_hotspot_mode);
        tbTitleView.onBack((Activity) ConnectBelowActivity.this);
        tbTitleView.onOtherText(R.string.wifi_switch, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivityForResult(intent, 200);
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.i("BelsaTo", "界面开始:" + hasFocus);
        if (hasFocus) {
            ischeckwifi = false;
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // getSSID may return the name in double quotes or the placeholder "<unknown ssid>"
            // when the platform withholds it; both null and the placeholder fall back to the Wi-Fi
            // NetworkInfo extra info.
            wifissid = wifiInfo.getSSID();
            Log.i("BelsaTo", "tany wifiInfo:" + wifiInfo + "--");
            if (wifissid == null) {
                NetworkInfo networkInfo = ((ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                wifissid = networkInfo.getExtraInfo();
                Log.i("BelsaTo", "tany netInfo:" + networkInfo + "--");
            } else if (wifissid.equals("<unknown ssid>")) {
                NetworkInfo networkInfo = ((ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                wifissid = networkInfo.getExtraInfo();
                Log.i("BelsaTo", "tany netInfo:" + networkInfo + "--");
            }
            if (wifissid == null || wifissid.length() == 0) {
                // fall back to the configured network matching the current network id
                int networkId = wifiInfo.getNetworkId();
                List<WifiConfiguration> confNetworks = wifiManager.getConfiguredNetworks();
                if (confNetworks != null && confNetworks.size() > 0) {
                    for (WifiConfiguration network : confNetworks) {
                        if (network.networkId == networkId) {
                            wifissid = network.SSID;
                            break;
                        }
                    }
                }
            }
            //判空
            if (wifissid != null && wifissid.startsWith("\"")) {
                wifissid = wifissid.substring(1);
            }
            if (wifissid != null && wifissid.endsWith("\"")) {
                wifissid = wifissid.substring(0, wifissid.length() - 1);
            }


            // Builds the default "not connected" tip as HTML, with the second string in red and
            // the third in grey. It stays unless the SSID below turns out to be a device hotspot.
            String str_tip = String.format(this.getString(R.string.ap_unconnect_notice_2_1) + "<font color=\"#ff0000\">%s</font> <font color=\"#333333\">%s</font>", this.getString(R.string.ap_unconnect_notice_2_2), this.getString(R.string.ap_unconnect_notice_2_3));
            tx_tip.setText(Html.fromHtml(str_tip));
            tx_tip0.setVisibility(View.VISIBLE);
            if (wifissid != null && wifissid.length() > 0) {
                Log.i("BelsaTo", "tany ssid:" + wifissid + "--");
                et_ap_ssid.setText(wifissid);
                // Same test as onClick, but here a match only stores devid and swaps the tip to
                // name the joined hotspot in the app's green; the activity stays open until
                // confirm is clicked.
                if (wifissid != null && wifissid.startsWith("HAP-") && wifissid.length() >= 21) {
                    devid = wifissid.substring(4);


                    tx_tip0.setVisibility(View.GONE);
                    String str_tip2 = String.format(this.getString(R.string.ap_connect_notice_1) + " <font color=\"#2abda0\">%s</font> <font color=\"#333333\">%s</font>", wifissid, this.getString(R.string.ap_mode_connect_notice_2));
                    tx_tip.setText(Html.fromHtml(str_tip2));

                }


            }
        }


    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btConfirm) {
            Log.i("BelsaTo", "confirm clicked ");
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            wifissid = wifiInfo.getSSID();
            if (wifissid == null) {
                NetworkInfo networkInfo = ((ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                wifissid = networkInfo.getExtraInfo();
            } else if (wifissid.equals("<unknown ssid>")) {
                NetworkInfo networkInfo = ((ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                wifissid = networkInfo.getExtraInfo();
            }
            if (wifissid == null || wifissid.length() == 0) {
                int networkId = wifiInfo.getNetworkId();
                List<WifiConfiguration> confNetworks = wifiManager.getConfiguredNetworks();
                if (confNetworks != null && confNetworks.size() > 0) {
                    for (WifiConfiguration network : confNetworks) {
                        if (network.networkId == networkId) {
                            wifissid = network.SSID;
                            break;
                        }
                    }
                }
            }
            Log.i("BelsaTo", "confirm clicked --get wifi:" + wifissid);

            if (wifissid != null && wifissid.startsWith("\"")) {
                wifissid = wifissid.substring(1);
            }
            if (wifissid != null && wifissid.endsWith("\"")) {
                wifissid = wifissid.substring(0, wifissid.length() - 1);
            }

            // An SSID counts as a device hotspot only if it starts with "HAP-" and is at least 21
            // characters; the device id is everything after the first four characters, so "HAP-"
            // must be the prefix for devid to come out right. A 21-character SSID gives a
            // 17-character id.
            if (wifissid != null && wifissid.startsWith("HAP-") && wifissid.length() >= 21) {
                devid = wifissid.substring(4);
                // Both outcomes go through the handler: message 1 returns the device, message 0
                // shows the "join the device Wi-Fi" hint.
                handler.sendEmptyMessage(1);
            } else {
                handler.sendEmptyMessage(0);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
        if (requestCode == 3 && resultCode == RESULT_OK) {
            Log.i("BelsaTo", "ConnectBelowActivity onActivityResult data:" + data);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i("BelsaTo", "ConnectBelowActivity onNewIntent");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (m_IpCamManager != null) {
            m_IpCamManager.setM_NetDetectInterFace(null);
        }
        m_IpCamManager.removeIpCamInterFace(this);

    }


    @Override
    protected void onPause() {
        super.onPause();
        isStartConfig = true;
    }

    /**
     * Created with no Looper argument while the activity is being constructed, so it is tied to
     * that thread's looper, the main thread, and handleMessage can touch views. Codes: 0 shows the
     * hint, 1 returns the device, 2 may open the AP dialog.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any progress dialog is dismissed before a message is acted on, whatever its code.
            if (dialogMesg != null) {
                dialogMesg.dismiss();
                dialogMesg = null;
            }
            if (msg.what == 0) {
                IoCtrl.showMesg(ConnectBelowActivity.this, getString(R.string.ap_wifi_tip));
            } else if (msg.what == 1) {
                // Returns the device to the caller. If the device is already known, its password
                // is first set to "123" and saved through Device.onKey. The result carries db_id
                // -1, did = devid, the name "IPC", the password "123" and deviceType.
                isStartConfig = false;
                Log.i("BelsaTo", "apmode");

                CameraMate host = OWN.own().getHost(devid);
                if (host != null) {
                    host.pw = "123";
                    Device.onKey(host.id, host.pw);
                }

                Log.i("BelsaTo", "apmode");
                Bundle datas = new Bundle();
                datas.putLong("db_id", -1);
                datas.putString("did", devid);
                datas.putString("dev_name", "IPC");
                datas.putString("dev_pwd", "123");
                datas.putString("type", deviceType);
                Intent intent = new Intent();
                intent.putExtras(datas);
                setResult(RESULT_OK, intent);
                finish();
            } else if (msg.what == 2) {
                // The dialog is started only on API 21 to 25, only while
                // ApConnectDialogActivity.isstart is false, and only while this screen is paused.
                // The static type field is set before the start.
                if (Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT < 26) {
                    if (!ApConnectDialogActivity.isstart&& isStartConfig) {
                        ApConnectDialogActivity.type = 1;
                        Intent intent = new Intent(ConnectBelowActivity.this, com.belsato.hapseemate.ac.ApConnectDialogActivity.class);
                        startActivity(intent);
                    }

                }
                Log.i("BelsaTo", "ApConnectDialogActivity.isstart:" + ApConnectDialogActivity.isstart);

            }
        }
    };


    @Override
    public void onLanSearch(ArrayList<LanSearchData> searchResultArrayList) {
    }

    @Override
    public void onConnect(final P2p_Action_Response p2p_action_response) {
        if (p2p_action_response == null) {
            return;
        }
        String did = p2p_action_response.did;
        Bundle bundle = new Bundle();
        final String did_ = did;
        bundle.putString("did", did_);
        final byte[] null_resp = null;
        bundle.putByteArray("resp", null_resp);
        runOnUiThread(() -> {
            CameraMate host = null;
            host = OWN.own().getHost(did_);
            if (host == null) {
                return;
            }
            // ret_Connect values 0, 1 and 3 are copied into host.online; value 2 triggers a login
            // request; any other value leaves the host unchanged.
            switch (p2p_action_response.ret_Connect) {
                case 0:
                    host.online = 0;
                    break;
                case 1:
                    host.online = 1;
                    break;
                case 3:
                    host.online = 3;
                    break;
                case 2:
                    // send the login request for the connected device
                    if (did_.equals(devid)) {
                        // The device being set up logs in with the same fixed "123" that message 1
                        // returns, with user id 0. The login goes out as command type 16, the type
                        // that cmdhandler parses as the reply.
                        CMD_Head head = new CMD_Head(did_, 0, 16, IoCtrl.SLOGINReq.createBuff("123".getBytes(), 0));
                        m_IpCamManager.sendCmd(head);
                        Log.i("BelsaTo", ("IOCTRL_DEV_LOGIN:" + "123"));
                    } else {

                        // Other devices log in with their stored password: own devices send the
                        // account's user id, shared devices send 0.
                        if (!host.isShareDevice) {
                            CMD_Head head = new CMD_Head(did_, 0, 16, IoCtrl.SLOGINReq.createBuff(host.pw.getBytes(), OWN.own().getUserID()));
                            m_IpCamManager.sendCmd(head);
                        } else {
                            CMD_Head head = new CMD_Head(did_, 0, 16, IoCtrl.SLOGINReq.createBuff(host.pw.getBytes(), 0));
                            m_IpCamManager.sendCmd(head);
                        }
                    }
                    break;
            }
        });
    }

    @Override
    public void onVideo(P2p_Action_Response p2p_action_response) {

    }

    @Override
    public void onCmdIn(P2p_Action_Response p2p_action_response) {
        if (p2p_action_response == null) {
            return;
        }
        Ret_Cmd ret_Cmd = p2p_action_response.ret_CmdIn;
        byte[] resp = ret_Cmd.data;
        int[] type = ret_Cmd.ioCtrlType;
        String did = p2p_action_response.did;
        Bundle bundle = new Bundle();
        final String did_ = did;
        bundle.putString("did", did_);
        byte[] c_resp = resp;
        bundle.putByteArray("resp", c_resp);
        Message msg = cmdhandler.obtainMessage();
        msg.what = type[0];
        msg.setData(bundle);
        cmdhandler.sendMessage(msg);
    }

    @Override
    public void onCmdOut(P2p_Action_Response p2p_action_response) {

    }

    @Override
    public void onNetChange(int i) {
        if (i == 0) {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String wifissid = wifiInfo.getSSID();
            if (wifissid == null) {
                NetworkInfo networkInfo = ((ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                wifissid = networkInfo.getExtraInfo();
            } else if (wifissid.equals("<unknown ssid>")) {
                NetworkInfo networkInfo = ((ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                wifissid = networkInfo.getExtraInfo();
            }
            if (wifissid == null || wifissid.length() == 0) {
                int networkId = wifiInfo.getNetworkId();
                List<WifiConfiguration> confNetworks = wifiManager.getConfiguredNetworks();
                if (confNetworks != null && confNetworks.size() > 0) {
                    for (WifiConfiguration network : confNetworks) {
                        if (network.networkId == networkId) {
                            wifissid = network.SSID;
                            break;
                        }
                    }
                }
            }
            //判空
            if (wifissid != null && wifissid.startsWith("\"")) {
                wifissid = wifissid.substring(1);
            }
            if (wifissid != null && wifissid.endsWith("\"")) {
                wifissid = wifissid.substring(0, wifissid.length() - 1);
            }


            if (wifissid != null && wifissid.contains("HAP-") && wifissid.length() >= 21) {
                handler.sendEmptyMessage(2);

            }
            Log.i("BelsaTo", "wifissid:" + wifissid);
        }

    }

    /**
     * Parses command replies on the main thread. Only type 16, the login reply, is handled; every
     * other type goes straight to super.handleMessage.
     */
    private final Handler cmdhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            final byte[] resp = bundle.getByteArray("resp");
            final String currentdid = bundle.getString("did");
            CameraMate host = null;
            host = OWN.own().getHost(currentdid);
            switch (msg.what) {

                // dev login block
                case 16:
                    // The first byte is the login status: 0 sets online to 2 and reads the
                    // capability bits, 3 sets online to 5, and any other value sets online to 3.
                    switch (resp[0]) {
                        case 0:
                            host.online = 2;
                            // When the device being set up logs in, its stored password is reset
                            // to "123" and saved, the same as in handler message 1.
                            if (host.did.equals(devid)) {
                                host.pw = "123";
                                Device.onKey(host.id, host.pw);
                            }


                            // Capability bits sit in byte 11, bit 0, and in byte 8, bits 0 to 6.
                            // For example, resp[8] = 0x25 sets the plan and ruler flags and makes
                            // isLEDView true and isMobPush false.
                            if ((resp[11] & 1) == 1) {
//                            支持月份
                                host.isSupportMonthFlag = true;
                            }

                            // The flags in this chain are only ever set to true, so a later reply
                            // with the bit cleared does not turn them off.
                            if ((resp[8] & 1) == 1) {
//                            支持定时检测录像
                                host.isSupportPlanFlag = true;
                            }
                            if ((resp[8] & 2) == 2) {
//                            支持设备恢复出厂设置
                                host.isResetFlag = true;
                            }
                            if ((resp[8] & 4) == 4) {
//                                是否支持标尺功能
                                host.isRulerViewFlag = true;
                            }
                            if ((resp[8] & 8) == 8) {
                                host.isCloudRecordFlag = true;
                            }
                            if ((resp[8] & 0x10) == 16) {
//                                是否支持led指示灯工作时间
                                host.isLEDTime = true;
                            }
                            // Unlike the flags above, these two are assigned on every successful
                            // login, so they always match the latest reply.
                            host.isLEDView = (resp[8] & 0x20) == 32;
                            host.isMobPush = (resp[8] & 0x40) == 64;


                            // For AP-mode hosts, the phone's local time is sent as
                            // "yyyy-MM-dd;HH:mm:ss" text, together with epoch seconds and the zone
                            // in hours. For example, UTC+8 gives 28800000 / 3600000 = 8, while
                            // UTC+5:30 gives 19800000 / 3600000 = 5, because integer division
                            // drops the half hour.
                            if (host.isApMode) {
                                Date d = new Date();
                                SimpleDateFormat timeformat = new SimpleDateFormat("yyyy-MM-dd;HH:mm:ss");
                                String timestr = timeformat.format(d);
                                long time = d.getTime();
                                // The zone value is the phone's own time zone offset in whole
                                // hours, matching the local time text.
                                int zoneint = TimeZone.getDefault().getOffset(time) / 3600000;
                                Log.i("BelsaTo", "set timestr:" + timestr + "--utctime:" + time + "--zone:" + zoneint);
                                // time / 1000 turns epoch milliseconds into seconds, e.g.
                                // 1700000000123 becomes 1700000000.
                                byte[] buffer = AVIOCTRLDEFs.SMsgAVIoctrlTimeZoneExt.parseContent(276, 0, zoneint, timestr.getBytes(StandardCharsets.UTF_8), time / 1000, 0);

                                // The time-setting payload goes to the same device as command type
                                // 1139.
                                CMD_Head head = new CMD_Head(host.did, 0, 1139, buffer);
                                m_IpCamManager.sendCmd(head);
                            }
                            break;
                        case 3:
                            host.online = 5;
                            break;
                        default:
                            host.online = 3;
                            break;
                    }

            }
            super.handleMessage(msg);
        }
    };
}
