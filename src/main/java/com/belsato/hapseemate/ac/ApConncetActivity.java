/*
 * Guides the user through joining a device's Wi-Fi hotspot, then hands off to the Wi-Fi setting
 * page for that device. The current SSID is read with the same fallback chain whenever the window
 * regains focus, when the start button is pressed and on each network change. A hotspot SSID
 * starting with HAP- yields the device id kept in devid. The IpCamManager callbacks log in to that
 * device with a fixed default password and pass login replies through cmdhandler, which updates
 * the shared CameraMate state. The handler field turns outcomes into UI steps, and the static
 * isStartConfig flag decides whether a network change in the background may raise
 * ApConnectDialogActivity.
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
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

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

import java.util.ArrayList;
import java.util.List;

public class ApConncetActivity extends AppCompatActivity implements View.OnClickListener, IpCamInterFace, NetDetectInterFace {
    /**
     * 自定义标题栏
     */
    private TitleView acApConnectTitle;
    /**
     * 提示文字
     */
    private TextView tx_tip;
    /**
     * wifi的ssid号
     */
    private String wifissid;
    /**
     * Device id cut from the hotspot SSID after its four-character HAP- prefix. It is written by
     * onWindowFocusChanged and onClick, and read by the handler and the login code to tell the
     * hotspot device apart from other saved cameras.
     */
    private String devid;
    /**
     * ap配置
     */
    private Button start_wifi_config;
    /**
     * ap配置
     */
    private CheckBox checkBox;
    /**
     * 等待对话框
     */
    private ProgressDialogMesg dialogMesg;
    /**
     * 页面提示图片
     */
    private ImageView iv_tip;
    /**
     * 设备类型
     */
    private String deviceType;

    /**
     * 此代码设备启动热点，手机连接后直接发送SDK账号绑定密码，绑定成功后到配网页面进行配置
     */

    private IpCamManager m_IpCamManager = null;

    /**
     * 标明当前页面是不是正在配网的页面
     */
    public static boolean isStartConfig;
    /**
     * 正在打开配网页面，此时onPause不再标记isStartConfig
     */
    private boolean openingWifiSetting;
    /**
     * Turns outcomes into UI steps on the thread that created the activity: what 0 warns that the
     * phone is not on a device hotspot, 1 registers or updates the device and opens the Wi-Fi
     * setting page, and 2 may raise the confirmation dialog. Each message first dismisses any
     * waiting dialog.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (dialogMesg != null) {
                dialogMesg.dismiss();
                dialogMesg = null;
            }
            if (msg.what == 0) {
                //设备没连上之前的操作
                IoCtrl.showMesg(ApConncetActivity.this, getString(R.string.ap_wifi_tip));
            } else if (msg.what == 1) {
                //第一次绑定该设备的时候先把需要绑定的设备信息添加到全局
                CameraMate cameraMate = OWN.own().getHost(devid);
                if (null == cameraMate) {
                    //新绑定一个设备的时候
                    cameraMate = new CameraMate(-1, "IPC", devid, "123",deviceType);
                    cameraMate.isApMode = true;
                    cameraMate.isShareDevice = false;
                    cameraMate.power = -1;
                    cameraMate.setPlatForm("ppcs");//绑定一个新设备默认用P2P的方式登陆
                    OWN.own().getCameras().add(cameraMate);
                } else {
                    // For an already saved device, the password is reset to the default and handed
                    // to Device.onKey only when it differs.
                    if (!"123".equals(cameraMate.pw)) {
                        cameraMate.pw = "123";
                        Device.onKey(cameraMate.id, cameraMate.pw);
                    }
                }
                // Clearing isStartConfig and setting openingWifiSetting before the launch keeps
                // onPause from flagging this page as waiting. A network change while the setting
                // page is on top therefore does not raise the dialog.
                isStartConfig = false;
                openingWifiSetting = true;
                Intent wifiSetting = new Intent(ApConncetActivity.this, WifiSettingActivity.class);
                wifiSetting.putExtra("_did", devid);
                wifiSetting.putExtra("_ap", true);
                wifiSetting.putExtra("deviceType", deviceType);
                // Request code 3 is matched in onActivityResult, which closes this page with the
                // setting page's result when that result is RESULT_OK.
                startActivityForResult(wifiSetting, 3);
            } else if (msg.what == 2) {
                // The check covers API levels 21 through 25 inclusive; on any other level message
                // 2 does nothing. The dialog opens only while this page is paused outside the
                // setting hand-off and no dialog instance is alive, so repeated network changes do
                // not stack dialogs.
                if (Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT < 26) {
                    //Android 5.0 到 7.1 之间，弹出确认对话框判断是否正在配网
                    if (!ApConnectDialogActivity.isstart && isStartConfig) {
                        ApConnectDialogActivity.type = 0;
                        Intent intent = new Intent(ApConncetActivity.this, ApConnectDialogActivity.class);
                        startActivity(intent);
                    }
                }
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ap_connect);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColorInt(Color.parseColor("#2abda0"))
                .navigationBarColorInt(Color.BLACK)
                .autoDarkModeEnable(true)
                .init();
        // The device type from the launching intent is stored in a newly created CameraMate and
        // forwarded to WifiSettingActivity.
        deviceType = getIntent().getStringExtra("deviceType");
        initToolBar();
        start_wifi_config = (Button) findViewById(R.id.start_wifi_config);
        checkBox = (CheckBox) findViewById(R.id.cb_choose_host);
        start_wifi_config.setOnClickListener(this);
        iv_tip=(ImageView)findViewById(R.id.iv_tip);
        if(LanguageBox.isChina()){
            iv_tip.setImageResource(R.mipmap.ic_device_type_host_hint);
        }else{
            iv_tip.setImageResource(R.mipmap.ic_device_type_host_hint_en);
        }
        // The start button follows the checkbox; onWindowFocusChanged ticks the box itself once a
        // hotspot SSID is detected.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> start_wifi_config.setEnabled(isChecked));
        // Registers this activity for both connection and network-change callbacks; onDestroy
        // removes both registrations.
        m_IpCamManager = IpCamManager.getInstance();
        m_IpCamManager.setIpCamInterFace(this);
        if (m_IpCamManager != null) {
            m_IpCamManager.setM_NetDetectInterFace(this);
        }
         tx_tip=(TextView)findViewById(R.id.tx_tip);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 2 and 3 both pass a successful result (-1 equals RESULT_OK) up to the
        // caller and close this page. Other codes fall through, including 200 from the system
        // Wi-Fi settings, whose return is handled by the SSID check when the window regains focus.
        if (requestCode == 2 && resultCode == -1) {
            setResult(-1, data);
            finish();
        }
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    private void initToolBar() {
        acApConnectTitle = findViewById(R.id.acApConnectTitle);
        acApConnectTitle.onData(R.string.wifi_hotspot_mode);
        acApConnectTitle.onBack((Activity) this);
        // The title's extra text opens the system Wi-Fi settings so the user can join the device
        // hotspot.
        acApConnectTitle.onOtherText(R.string.wifi_switch, v -> startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 200));
    }

    /**
     *窗口获得焦点时读取当前wifi的ssid，若是设备热点则更新提示并连接设备
     * */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Regaining focus means this page is in front again, so both flags are reset before
            // the SSID is checked.
            isStartConfig = false;
            openingWifiSetting = false;
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // getSSID can return null or the placeholder <unknown ssid> when Android does not
            // expose the name. The code then tries the Wi-Fi NetworkInfo extra info and, if that
            // is still empty, the configured network whose networkId matches the current
            // connection.
            wifissid = wifiInfo.getSSID();
            Log.i("HotspotSetup", "jdoe wifiInfo:" + wifiInfo + "--");
            if (wifissid == null) {
                NetworkInfo info = ((ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                wifissid = info.getExtraInfo();
                Log.i("HotspotSetup", "jdoe netInfo:" + info + "--");
            } else if (wifissid.equals("<unknown ssid>")) {
                NetworkInfo info = ((ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                wifissid = info.getExtraInfo();
                Log.i("HotspotSetup", "jdoe netInfo:" + info + "--");
            }

            if (wifissid == null || wifissid.length() == 0) {
                int netId = wifiInfo.getNetworkId();
                List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
                if (configs != null && configs.size() > 0)
                    for (WifiConfiguration config : configs) {
                        if (config.networkId == netId) {
                            wifissid = config.SSID;
                            break;
                        }
                    }
            }

            // Android reports SSIDs wrapped in double quotes, so a reported value of Home in
            // quotes becomes Home. Each quote is stripped on its own, so a value with only a
            // leading quote loses just that one.
            if (wifissid != null && wifissid.startsWith("\"")) {
                wifissid = wifissid.substring(1);
            }
            if (wifissid != null && wifissid.endsWith("\"")) {
                wifissid = wifissid.substring(0, wifissid.length() - 1);
            }
            String format = getString(R.string.ap_unconnect_notice_2_1) +
                    "<font color=\"#ff0000\">%s</font> <font color=\"#333333\">%s</font>";
            format = String.format(format, getString(R.string.ap_unconnect_notice_2_2),
                    getString(R.string.ap_unconnect_notice_2_3));

            if (wifissid != null && wifissid.length() > 0) {
                // Only a hotspot SSID updates the tip, ticks the box and enables the start button;
                // otherwise devid keeps its previous value.
                if ( wifissid != null && wifissid.startsWith("HAP-") && wifissid.length() >= 21) {
                    devid = wifissid.substring(4);
                    String format2= getString(R.string.ap_connect_notice_1)+ wifissid +getString(R.string.ap_connect_notice_2) ;
                    tx_tip.setText(format2);
                    checkBox.setChecked(true);
                    start_wifi_config.setEnabled(true);
                    CameraMate cameraMate = OWN.own().getHost(devid);
                    // A reconnect is tried only for an already saved device whose online state is
                    // 3. That value is set by onConnect case 3 or by a failed login reply in
                    // cmdhandler.
                    if (cameraMate != null && cameraMate.online == 3) {
                        m_IpCamManager.connect(cameraMate.did, "123");
                    }
                }
            }

        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        //判断当前的ssid号是不是设备热点，是就进入wifi配置页面，否则提示连接设备热点
        if (viewId == R.id.start_wifi_config) {
            // Re-reads the SSID with the same fallbacks as onWindowFocusChanged rather than
            // reusing the stored value, because the network may have changed since focus was last
            // gained.
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            wifissid = wifiInfo.getSSID();
            if (wifissid == null) {
                NetworkInfo info = ((ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                wifissid = info.getExtraInfo();
            } else if (wifissid.equals("<unknown ssid>")) {
                NetworkInfo info = ((ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                wifissid = info.getExtraInfo();
            }
            if (wifissid == null || wifissid.length() == 0) {
                int netId = wifiInfo.getNetworkId();
                List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
                if (configs != null && configs.size() > 0)
                    for (WifiConfiguration config : configs) {
                        if (config.networkId == netId) {
                            wifissid = config.SSID;
                            break;
                        }
                    }
            }
            if (wifissid != null && wifissid.startsWith("\"")) {
                wifissid = wifissid.substring(1);
            }
            if (wifissid != null && wifissid.endsWith("\"")) {
                wifissid = wifissid.substring(0, wifissid.length() - 1);
            }
            // A device hotspot is any SSID starting with "HAP-" with at least 21 characters; the
            // device id is everything after that prefix. For example a 21-character SSID gives a
            // 17-character id.
            if (wifissid != null && wifissid.startsWith("HAP-") && wifissid.length() >= 21) {
                devid = wifissid.substring(4);
                // Message 1 goes on to device registration and the setting page; message 0 only
                // shows the hint to join the hotspot.
                handler.sendEmptyMessage(1);
            } else {
                handler.sendEmptyMessage(0);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters both listeners so the shared IpCamManager instance no longer calls back into
        // this destroyed page.
        m_IpCamManager.removeIpCamInterFace(this);
        if (m_IpCamManager != null) {
            m_IpCamManager.setM_NetDetectInterFace(null);
        }
    }

    /**
     * The static isStartConfig flag is set while this page is in the background, except under the
     * Wi-Fi setting page it opened, and only then may handler message 2 open the dialog.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!openingWifiSetting) {
            isStartConfig = true;
        }
    }

    @Override
    public void onLanSearch(ArrayList<LanSearchData> result) {
    }

    /**
     *连接设备通道
     * */
    @Override
    public void onConnect(P2p_Action_Response resp) {
        if (resp != null) {
            String did = resp.did;
            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", null);
            // The state change and any login command are posted to the UI thread, where both
            // handlers also touch the same CameraMate objects. Responses for a did with no saved
            // CameraMate are dropped.
            runOnUiThread(() -> {
                //更新设备在线信息
                CameraMate cameraMate = OWN.own().getHost(did);
                if (cameraMate == null)
                    return;
                // ret_Connect values 0, 1 and 3 are copied straight into online. Value 2 leaves
                // online unchanged and sends a login request built by IoCtrl.SLOGINReq with type
                // 16; cmdhandler later sets online from the reply.
                switch (resp.ret_Connect) {
                    case 0:
                        cameraMate.online = 0;
                        break;
                    case 1:
                        cameraMate.online = 1;
                        break;
                    case 2:
                        //发送登录请求
                        if (did.equals(devid)) {
                            byte[] pwbufstring = "123".getBytes();
                            byte[] buff = IoCtrl.SLOGINReq.createBuff(pwbufstring, 0);
                            CMD_Head head = new CMD_Head(did, 0, 16, buff);
                            m_IpCamManager.sendCmd(head);

                        } else {
                            if (!cameraMate.isShareDevice) {
                                byte[] pwbufstring = cameraMate.pw.getBytes();
                                byte[] buff = IoCtrl.SLOGINReq.createBuff(pwbufstring, OWN.own().getUserID());
                                CMD_Head head = new CMD_Head(did, 0, 16, buff);
                                m_IpCamManager.sendCmd(head);
                            } else {
                                byte[] pwbufstring = cameraMate.pw.getBytes();
                                byte[] buff = IoCtrl.SLOGINReq.createBuff(pwbufstring, 0);
                                CMD_Head head = new CMD_Head(did, 0, 16, buff);
                                m_IpCamManager.sendCmd(head);
                            }
                        }

                        break;
                    case 3:
                        cameraMate.online = 3;
                        break;
                }

            });

        }
    }

    /**
     *监听数据返回的变化
     * */
    @Override
    public void onCmdIn(P2p_Action_Response resp) {
        // Each incoming command is repackaged with its did and raw bytes and posted to cmdhandler,
        // keyed by the first ioCtrlType entry, so parsing runs on the handler's thread.
        if (resp != null) {
            Ret_Cmd cmd = resp.ret_CmdIn;
            byte[] data = cmd.data;
            int[] ioCtrlType = cmd.ioCtrlType;
            String did = resp.did;
            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", data);
            Message cmdMsg = cmdhandler.obtainMessage();
            cmdMsg.what = ioCtrlType[0];
            cmdMsg.setData(bundle);
            cmdhandler.sendMessage(cmdMsg);
        }
    }

    @Override
    public void onCmdOut(P2p_Action_Response resp) {
    }

    @Override
    public void onVideo(P2p_Action_Response result) {
    }



    /**
     * Parses replies keyed by ioCtrlType. Only type 16, the same type as the login request sent
     * from onConnect, is handled; other types pass through untouched.
     */
    private final Handler cmdhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            byte[] resp = bundle.getByteArray("resp");
            String did = bundle.getString("did");
            CameraMate cameraMate = OWN.own().getHost(did);
            switch (msg.what) {
                case 16:
                    // A zero status byte resp[0] sets online to 2 and decodes the capability bytes
                    // that follow.
                    if (resp[0] == 0) {
                        cameraMate.online = 2;
                        // For the hotspot device, the default password and AP flags are applied
                        // again and the password is handed to Device.onKey, matching what the
                        // handler set up before opening the setting page.
                        if (cameraMate.did.equals(devid)) {
                            cameraMate.pw = "123";
                            cameraMate.isApMode = true;
                            cameraMate.isShareDevice = false;
                            Device.onKey(cameraMate.id, cameraMate.pw);
                        }
                        //根据返回的能力标志更新设备属性
                        if ((resp[11] & 1) == 1) {
                            cameraMate.isSupportMonthFlag = true;
                        }
                        if ((resp[8] & 0x01) == 0x01) {

                            cameraMate.isSupportPlanFlag = true;
                        }

                        if ((resp[8] & 0x02) == 0x02) {
                            cameraMate.isResetFlag = true;
                        }

                        if ((resp[8] & 0x04) == 0x04) {
                            cameraMate.isRulerViewFlag = true;
                        }

                        if ((resp[8] & 0x08) == 0x08) {
                            cameraMate.isCloudRecordFlag = true;
                        }
                        if ((resp[8] & 0x10) == 0x10) {
                            cameraMate.isLEDTime = true;
                        }
                        cameraMate.isLEDView = (resp[8] & 0x20) == 0x20;
                        if ((resp[8] & 0x40) == 0x40) {
                            cameraMate.isMobPush = true;
                        } else {
                            cameraMate.isMobPush = false;
                        }

                    } else {
                        // A non-zero status maps to online 5 when it is 3 and to online 3
                        // otherwise. Online 3 makes the next focus gain retry the connection.
                        if (resp[0] == 3) {
                            cameraMate.online = 5;
                        } else {
                            cameraMate.online = 3;
                        }
                    }

                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     *监听网络变化
     * */
    @Override
    public void onNetChange(int netType) {
        // Only netType 0 is handled. The SSID is read into a local variable with the same
        // fallbacks as elsewhere, so the devid and wifissid fields stay untouched.
        if (netType == 0) {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String wifissid = wifiInfo.getSSID();
            if (wifissid == null) {
                NetworkInfo info = ((ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                wifissid = info.getExtraInfo();
            } else if (wifissid.equals("<unknown ssid>")) {
                NetworkInfo info = ((ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                wifissid = info.getExtraInfo();
            }

            if (wifissid == null || wifissid.length() == 0) {
                int netId = wifiInfo.getNetworkId();
                List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
                if (configs != null && configs.size() > 0)
                    for (WifiConfiguration config : configs) {
                        if (config.networkId == netId) {
                            wifissid = config.SSID;
                            break;
                        }
                    }
            }

            if (wifissid != null && wifissid.startsWith("\"")) {
                wifissid = wifissid.substring(1);
            }
            if (wifissid != null && wifissid.endsWith("\"")) {
                wifissid = wifissid.substring(0, wifissid.length() - 1);
            }

            // This test accepts HAP- anywhere in the name, while the id compared with each
            // camera's did is everything from the fifth character on.
            if (wifissid != null && wifissid.contains("HAP-") && wifissid.length() >= 21) {
                // Only the camera whose did matches the hotspot device has its password reset
                // to "123".
                if (OWN.own().getCameras().size() > 0) {
                    for (CameraMate camera : OWN.own().getCameras()) {
                        if (!wifissid.substring(4).equals(camera.did)) {
                            continue;
                        }
                        if (!camera.pw.equals("123")) {
                            camera.pw = "123";
                            Device.onKey(camera.id, camera.pw);
                        }
                        break;
                    }
                }
                // Message 2 goes to the handler even when no saved camera matched, so the dialog
                // check runs for any SSID that passed the test.
                handler.sendEmptyMessage(2);
            }
        }
    }

}
