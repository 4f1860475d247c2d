/*
 * Lets the user pick a Wi‑Fi network for one camera host, identified by the "_did" Intent extra,
 * and sends the chosen SSID and password to it through the shared IpCamManager. onCreate connects
 * or logs in as needed, then requests the network type and the Wi‑Fi list. The IpCamInterFace
 * callbacks onConnect and onCmdIn wrap each event or reply in a Message. The single Handler then
 * updates the host's online state, the list shown by WifiAdapter and the loading dialog. In AP
 * mode (the "_ap" extra) a successful login also pushes the phone's time and zone, and a
 * successful Wi‑Fi set opens ApConnectSetActivity, whose OK result is passed back to this
 * Activity's caller.
 */
package com.belsato.hapseemate.ac;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bean.Base_P2P_Api_Data;
import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.adapter.old.WifiAdapter;
import com.belsato.hapseemate.ui.dialog.WifiDialog;
import com.belsato.hapseemate.ui.dialog.old.DialogSingleButtonMesg;
import com.belsato.hapseemate.ui.dialog.old.ProgressDialogMesg;
import com.belsato.hapseemate.ui.other.TitleView;
import com.belsato.own.app.OWN;
import com.belsato.own.box.CommUtil;
import com.belsato.own.box.DataTransUtil;
import com.belsato.own.box.IoCtrl;
import com.belsato.own.box.LogBox;
import com.belsato.own.md.db.Device;
import com.belsato.own.md.db.Wifi;
import com.belsato.own.md.mate.CameraMate;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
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

/**
 * The Activity registers itself as the manager's callback in onCreate and unregisters in
 * onDestroy. The callbacks only post messages, and all screen updates happen in the handler.
 */
public class WifiSettingActivity extends AppCompatActivity implements IpCamInterFace, View.OnClickListener {

    /**
     * This comes from IpCamManager.getInstance(). If it is null the Activity finishes at once, so
     * later methods use it without a null check.
     */
    private IpCamManager m_IpCamManager = null;
    private ListView lv_wifi;
    /**
     * Connection events and command replies whose did differs from this value are dropped before
     * they reach the handler.
     */
    private String DID;//主机DID
    private WifiAdapter adapter;
    /**
     * This is the same list object the adapter shows. Only the 833 reply clears and refills it,
     * and the 835 reply changes entry statuses in place. Item clicks index into it by position.
     */
    private final List<AVIOCTRLDEFs.SWifiAp> list = new ArrayList<>();
    private CameraMate hostDevBean;
    private TextView tv_tip;
    /**
     * Each request path creates this single loading dialog or reuses it. Login results and the 833
     * and 835 replies dismiss it and set the field back to null.
     */
    private ProgressDialogMesg progress;
    /**
     * This holds the password typed for the tapped network. It is stored only after it passes the
     * special-character check, and it is forwarded to ApConnectSetActivity on success.
     */
    private String ssid_pwd;
    /**
     * isfromap comes from the "_ap" extra and selects the AP-mode paths. isnewdev is set only when
     * onCreate had to create the P2P API, and back() then removes the host and tears the
     * connection down.
     */
    private boolean isfromap = false, isnewdev = false;
    /**
     * This guards the handler's fallback login so it is sent at most once per Activity instance. A
     * second failure therefore cannot start an endless retry loop.
     */
    private boolean isApRelogin = false;
    private String deviceType;
    /**
     * This is the network last tapped in the list. The 835 handler reads its SSID, so a set reply
     * is expected only after a tap has assigned it.
     */
    private AVIOCTRLDEFs.SWifiAp connect_wifiAp;

    /**
     * Every message carries a "did" string and a "resp" byte array, which is null for connection
     * events. msg.what is either the connect state from onConnect or the IO control type from
     * onCmdIn, and both share one switch. The adapter is refreshed after every message whose host
     * is known.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            byte[] resp = data.getByteArray("resp");
            String did = data.getString("did");
            CameraMate host = OWN.own().getHost(did);
            // A message for a DID that OWN does not know is dropped, including the adapter refresh
            // at the end.
            if (host == null) return;
            switch (msg.what) {
                case 0:// 断开连接
                    if (did.equals(DID)) {
                        if (!isfromap) {
                            if (progress != null) {
                                progress.dismiss();
                                progress = null;
                            }
                            IoCtrl.showMesg(WifiSettingActivity.this, getString(R.string.connstus_disconnect));
                        }
                    }
                    // The host is marked offline even when no message is shown in AP mode, so
                    // checkHostState blocks later taps and refreshes.
                    host.online = 0;
                    break;
                case 1:// 正在连接
                    host.online = 1;
                    break;
                case 2:// 已经连接上，发送登录指令
                    host.online = 1;
                    // Own devices log in with the current user ID, and shared devices send 0 in
                    // its place. Both use the host's stored password, and the reply comes back as
                    // type 16.
                    if (!host.isShareDevice) {
                        CMD_Head cmd_Head = new CMD_Head(did, 0,
                                16,
                                IoCtrl.SLOGINReq.createBuff(host.pw.getBytes(), OWN.own().getUserID()));
                        m_IpCamManager.sendCmd(cmd_Head);
                    } else {
                        CMD_Head cmd_Head = new CMD_Head(did, 0,
                                16,
                                IoCtrl.SLOGINReq.createBuff(host.pw.getBytes(), 0));
                        m_IpCamManager.sendCmd(cmd_Head);
                    }
                    Log.i("IpcamApp", "--------连接成功，发送登录指令IOCTRL_DEV_LOGIN sent");
                    break;
                case 3:// 密码错误
                    host.online = 3;
                    IoCtrl.showMesg(WifiSettingActivity.this, getString(R.string.connstus_wrong_password));
                    break;
                case 16:// 登录指令回调
                    Log.i("IpcamApp", "--------登录指令回调值:" + (int) resp[0]);
                    switch (resp[0]) {// 第1个字节，密码验证结果
                        case 0:
                            host.online = 2;
                            // Byte 8 is a bit field: bit 0 plan, bit 1 reset, bit 2 ruler view,
                            // bit 3 cloud record, bit 4 LED time, bit 5 LED view and bit 6 push.
                            // Bit 0 of byte 11 is the month flag. The first six flags are only
                            // ever set to true here, while isLEDView and isMobPush are overwritten
                            // either way. For example, resp[8] = 0x25 sets plan, ruler view and
                            // LED view.
                            if ((resp[11] & 1) == 1) host.isSupportMonthFlag = true;
                            if ((resp[8] & 1) == 1) host.isSupportPlanFlag = true;
                            if ((resp[8] & 2) == 2) host.isResetFlag = true;
                            if ((resp[8] & 4) == 4) host.isRulerViewFlag = true;
                            if ((resp[8] & 8) == 8) host.isCloudRecordFlag = true;
                            if ((resp[8] & 0x10) == 0x10) host.isLEDTime = true;
                            host.isLEDView = (resp[8] & 0x20) == 0x20;
                            host.isMobPush = (resp[8] & 0x40) == 0x40;
                            if (did.equals(DID)) {
                                // In AP mode the time sync and the Wi‑Fi list request follow login
                                // directly. Otherwise a successful login only closes the dialog
                                // and reports the connected state.
                                if (isfromap) {
                                    //同步时区
                                    Date date = new Date();
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd;HH:mm:ss");
                                    String timestr = sdf.format(date);
                                    long utctime = date.getTime();
                                    // The zone is the phone's own offset in whole hours, together
                                    // with the local formatted time and UTC seconds from the same Date.
                                    int zone = TimeZone.getDefault().getOffset(utctime) / 3600000;
                                    Log.i("IpcamApp", "set timestr:" + timestr +
                                            "--utctime:" + utctime + "--zone:" + zone);
                                    // The buffer carries the hour offset, the local
                                    // "yyyy-MM-dd;HH:mm:ss" text and the UTC time in seconds. A
                                    // phone at UTC+8 sends zone 8. A zone such as +5:30 gives
                                    // 19800000 / 3600000 and is truncated to 5 by integer
                                    // division.
                                    byte[] buff_time = AVIOCTRLDEFs.SMsgAVIoctrlTimeZoneExt.parseContent(
                                            276, 0, zone, timestr.getBytes(StandardCharsets.UTF_8), utctime / 1000, 0);
                                    CMD_Head cmd_Head = new CMD_Head(host.did, 0,
                                            1139, buff_time);
                                    m_IpCamManager.sendCmd(cmd_Head);

                                    // A dialog may still be open from onCreate, so a new one is
                                    // created only when none exists. Both creating and showing are
                                    // skipped once the Activity is finishing.
                                    if (progress == null) {
                                        if (!isFinishing())
                                            progress = new ProgressDialogMesg(WifiSettingActivity.this, getString(R.string.dialog_loading), false, 30);
                                    }
                                    if (!isFinishing()) {
                                        progress.show();
                                    }
                                    setCmdListWifiAp(AVIOCTRLDEFs.SMsgAVIoctrlListWifiApReq.parseContent(),
                                            832);
                                } else {
                                    if (progress != null) {
                                        progress.dismiss();
                                        progress = null;
                                    }
                                    // A login that succeeds after an earlier rejected password
                                    // clears the flag and passes the host id and the accepted
                                    // password to Device.onKey.
                                    if (host.isWrongPwd) {
                                        host.isWrongPwd = false;
                                        Device.onKey(host.id, host.pw);
                                    }
                                    IoCtrl.showMesg(WifiSettingActivity.this, getString(R.string.connstus_connected));
                                }
                            } else {
                                if (host.isWrongPwd) {
                                    host.isWrongPwd = false;
                                    Device.onKey(host.id, host.pw);
                                }
                            }
                            break;
                        default:
                            if (resp[0] == 3) {//已达最大连接数
                                host.online = 5;
                            } else {//密码错误
                                // Outside AP mode a rejected password flags the host and drops the
                                // connection. In AP mode the connection is kept, so the
                                // fixed-password retry below can use it.
                                if (!isfromap) {
                                    host.isWrongPwd = true;
                                    m_IpCamManager.disConnect(host.did);
                                }
                                host.online = 3;
                            }
                            // In AP mode a failed login does not stop the flow. The network info
                            // request is sent, then login is retried once with the fixed password
                            // "123".
                            if (isfromap) {
                                setCmdListWifiAp(
                                        AVIOCTRLDEFs.SMsgIoctrlGetNetworkInfoReq.createBuff(0),
                                        33128);
                                // isApRelogin is never reset. If the retry also fails, this branch
                                // runs again but only re-sends the network info request.
                                if (!isApRelogin) {
                                    isApRelogin = true;
                                    CMD_Head cmd_Head = new CMD_Head(DID, 0, 16,
                                            IoCtrl.SLOGINReq.createBuff("123".getBytes(), 0));
                                    m_IpCamManager.sendCmd(cmd_Head);
                                }
                            } else if (did.equals(DID)) {
                                if (progress != null) {
                                    progress.dismiss();
                                    progress = null;
                                }
                                if (resp[0] == 3) {
                                    IoCtrl.showMesg(WifiSettingActivity.this, getString(R.string.connstus_max_number));
                                } else {
                                    IoCtrl.showMesg(WifiSettingActivity.this, getString(R.string.connstus_wrong_password));
                                }
                            }
                            break;
                    }
                    break;
                // Byte 4 of the network info reply selects the label. Any value other than 1, 2 or
                // 3 leaves tv_tip as it was.
                case 33129:// 网络类型
                    switch (resp[4]) {//type 1：网线，2 wifi，3 4g
                        case 1:
                            tv_tip.setText(String.format(getString(R.string.network_type) + ":" + getString(R.string.network_cable)));
                            break;
                        case 2:
                            tv_tip.setText(String.format(getString(R.string.network_type) + ":" + "WiFi"));
                            break;
                        case 3:
                            tv_tip.setText(String.format(getString(R.string.network_type) + ":" + "4G"));
                            break;
                    }
                    break;
                case 833:// wifi列表
                    // The dialog is dismissed and released here only if it is currently showing.
                    if (progress != null) {
                        if (progress.isShowing()) {
                            progress.dismiss();
                            progress = null;
                        }
                    }
                    // The reply is a 4-byte little-endian count followed by fixed-size SWifiAp
                    // records. The count is capped by what the buffer can hold. With a record size
                    // of S and a reply of 4 + 3S bytes, a claimed count of 10 becomes 3.
                    list.clear();
                    int count = DataTransUtil.byteArrayToInt_Little(resp, 0);
                    // The same scratch array is refilled for each record before that record is
                    // parsed.
                    byte[] apByte = new byte[AVIOCTRLDEFs.SWifiAp.getTotalSize()];
                    int maxCount = (resp.length - 4) / AVIOCTRLDEFs.SWifiAp.getTotalSize();
                    if (count > maxCount) count = maxCount;
                    // After the clear above, a count of zero or less leaves the list empty.
                    if (count > 0) {
                        for (int i = 0; i < count; i++) {
                            System.arraycopy(resp, i * AVIOCTRLDEFs.SWifiAp.getTotalSize() + 4, apByte, 0, AVIOCTRLDEFs.SWifiAp.getTotalSize());
                            AVIOCTRLDEFs.SWifiAp wifiAp = new AVIOCTRLDEFs.SWifiAp(apByte);
                            list.add(wifiAp);
                        }
                    }
                    break;
                case 835:// 设置wifi结果
                    if (progress != null) {
                        progress.dismiss();
                        progress = null;
                    }
                    // The first 4 bytes, read little-endian, are the result code. 0 means success,
                    // and any other value shows the failure message.
                    int result = DataTransUtil.byteArrayToInt_Little(resp, 0);
                    if (result == 0) {//设置成功
                        IoCtrl.showMesg(WifiSettingActivity.this, getString(R.string.host_setting_success));
                        if (isfromap) {
                            // On success in AP mode, the DID, the SSID, the typed password and the
                            // device type are handed to ApConnectSetActivity with request code 3,
                            // which onActivityResult waits for.
                            host.power = 0;
                            Log.i("IpcamApp", "wifiset resp host:" + host);
                            LogBox.v("-----传递的wifi：" + IoCtrl.getString4(connect_wifiAp.ssid));
                            Bundle bundle = new Bundle();
                            bundle.putString("_did", did);
                            bundle.putString("ssid", IoCtrl.getString4(connect_wifiAp.ssid));
                            bundle.putString("ssid_pwd", ssid_pwd);
                            bundle.putString("deviceType", deviceType);
                            Intent intent = new Intent(WifiSettingActivity.this, ApConnectSetActivity.class);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 3);
                        } else {
                            for (int i = 0; i < list.size(); i++) {
                                AVIOCTRLDEFs.SWifiAp wifiAp = list.get(i);
                                // This compares SSIDs. The entry with the tapped network's SSID
                                // is marked 1 and every other entry is marked 2, even if the list
                                // was rebuilt by a later 833 reply.
                                if (IoCtrl.getString4(wifiAp.ssid).equals(IoCtrl.getString4(connect_wifiAp.ssid))) {
                                    wifiAp.status = 1;
                                } else {
                                    wifiAp.status = 2;
                                }
                            }
                        }
                    } else {
                        IoCtrl.showMesg(WifiSettingActivity.this, getString(R.string.host_setting_fail));
                    }
                    break;
            }
            // This single refresh covers list rebuilds and status changes from every case, so the
            // cases do not refresh the adapter themselves.
            adapter.notifyDataSetChanged();
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_setting);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮

        //设置自定义状态栏
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColorInt(Color.parseColor("#2abda0"))
                .navigationBarColorInt(Color.BLACK)
                .autoDarkModeEnable(true)
                .init();

        // Without the manager nothing can be sent, so the screen closes before any view is bound.
        m_IpCamManager = IpCamManager.getInstance();
        if (m_IpCamManager == null) {
            finish();
            return;
        }
        Intent intent = getIntent();
        DID = intent.getStringExtra("_did");
        deviceType = intent.getStringExtra("deviceType");
        // The "_ap" extra selects AP mode and defaults to false when absent.
        isfromap = intent.getBooleanExtra("_ap", false);
        Log.i("IpcamApp", "did:" + DID + "isfromap:" + isfromap);

        // The host must already be in OWN's list, since the handler looks hosts up the same way
        // for every message.
        hostDevBean = OWN.own().getHost(DID);
        if (hostDevBean == null) {
            finish();
            return;
        }
        // The callback is registered before the connect or login below, so their replies reach
        // this Activity.
        m_IpCamManager.setIpCamInterFace(this);

        LogBox.v("----did：" + DID + "，isfromap:" + isfromap);

        // No P2P API for this DID means no connection exists yet. An API is created with the
        // host's device type and connected, and isnewdev records that back() must undo it. In AP
        // mode the password is forced to "123" first.
        if (m_IpCamManager.getP2pApi(DID) == null) {
            Base_P2P_Api_Data base = new Base_P2P_Api_Data();
            base.setDevType(hostDevBean.dev_type);
            m_IpCamManager.initP2PApi(DID, base);
            if (!"123".equals(hostDevBean.pw) && isfromap) hostDevBean.pw = "123";
            m_IpCamManager.connect(DID, hostDevBean.pw);
            progress = new ProgressDialogMesg(WifiSettingActivity.this, getString(R.string.dialog_loading), false, 30);
            progress.show();
            isnewdev = true;
        } else {
            // When an existing connection's last login was rejected in AP mode, login is resent
            // with "123". The handler's case 16 processes the reply.
            if (hostDevBean.online == 3 && isfromap) {
                if (!"123".equals(hostDevBean.pw)) hostDevBean.pw = "123";
                progress = new ProgressDialogMesg(WifiSettingActivity.this, getString(R.string.dialog_loading), false, 30);
                progress.show();
                m_IpCamManager.sendCmd(new CMD_Head(DID, 0, 16,
                        IoCtrl.SLOGINReq.createBuff(hostDevBean.pw.getBytes(), 0)));
            }
        }

        bindElement();

        if (hostDevBean == null) return;
        // The host is already logged in, so no login reply will arrive to trigger requests. Both
        // the network info and the Wi‑Fi list are requested here.
        if (hostDevBean.online == 2) {
            progress = new ProgressDialogMesg(WifiSettingActivity.this, getString(R.string.dialog_loading), false, 30);
            progress.show();
            LogBox.v("----000000发送获取wifi列表指令");
            setCmdListWifiAp(
                    AVIOCTRLDEFs.SMsgIoctrlGetNetworkInfoReq.createBuff(0),
                    33128);
            setCmdListWifiAp(
                    AVIOCTRLDEFs.SMsgAVIoctrlListWifiApReq.parseContent(),
                    832);
            Log.i("IpcamApp", "IOTYPE_USER_IPCAM_LISTWIFIAP_REQ");
        } else {
            //重新登录
            if (isfromap && hostDevBean != null && hostDevBean.online == 3) {
                if (!"123".equals(hostDevBean.pw)) hostDevBean.pw = "123";
                if (progress == null) {
                    progress = new ProgressDialogMesg(WifiSettingActivity.this, getString(R.string.dialog_loading), false, 30);
                    progress.show();
                }
            }
        }
    }

    /**
     * The setup is undone only when this screen created the P2P API in AP mode: the host is
     * removed from OWN's camera list, disconnected and its API dropped. Otherwise the existing
     * connection is left open.
     */
    private void back() {
        if (isfromap && isnewdev) {
            OWN.own().getCameras().remove(hostDevBean);
            m_IpCamManager.disConnect(DID);
            m_IpCamManager.removeApi(DID);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        AudioManager audioManager = (AudioManager) getSystemService(this.AUDIO_SERVICE);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                back();
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI);
                return true;
            default:
                return true;
        }
    }

    /**
     * Binds the title, refresh button, tip text and list. The adapter wraps the same list object
     * that the handler fills, so the list must be changed in place and never replaced.
     */
    private void bindElement() {
        TitleView titleView = findViewById(R.id.acWifiSettingTitle);
        if (isfromap) {
            titleView.onData(R.string.wifi_ap_mode);
        } else {
            titleView.onData(R.string.host_setting_wifi);
        }
        titleView.onBack(v-> back());

        lv_wifi = findViewById(R.id.lv_wifi);
        ibtn_refresh_network = findViewById(R.id.ibtn_refresh_network);
        ibtn_refresh_network.setOnClickListener(this);
        tv_tip = findViewById(R.id.tv_tip);
        adapter = new WifiAdapter(this, list);
        lv_wifi.setAdapter(adapter);
        // A tap is accepted only while the host is logged in (online 2). The chosen entry is
        // stored before the dialog opens, because the 835 reply is matched against it.
        lv_wifi.setOnItemClickListener((parent, view, position, id) -> {
            if (checkHostState(this, hostDevBean)) {
                connect_wifiAp = list.get(position);
                LogBox.v("-----当前wifi：" + IoCtrl.getString4(connect_wifiAp.ssid));
                new WifiDialog(WifiSettingActivity.this,
                        IoCtrl.getString4(connect_wifiAp.ssid),
                        new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                // The WifiDialog delivers the typed password as msg.obj.
                                String ssid_pwd = String.valueOf(msg.obj);
                                // When CommUtil.checkWifiPsw returns true, the special-character
                                // message is shown and nothing is sent.
                                if (CommUtil.checkWifiPsw(ssid_pwd)) {
                                    IoCtrl.showMesg(WifiSettingActivity.this, getString(R.string.check_pwd_contain_spec_char));
                                } else {
                                    //把密码传给下面的activity
                                    WifiSettingActivity.this.ssid_pwd = ssid_pwd;

                                    progress = new ProgressDialogMesg(WifiSettingActivity.this, getString(R.string.dialog_loading), false, 30);
                                    progress.show();

                                    // The SSID and password are passed to Wifi.onCheckAdd, and its
                                    // result is kept in OWN's wifi field before the request goes
                                    // out.
                                    OWN.own().wifi = Wifi.onCheckAdd(IoCtrl.getString4(connect_wifiAp.ssid), ssid_pwd);//记录wifi

                                    // The SSID bytes, mode and encryption type come unchanged from
                                    // the scanned entry, and only the password is encoded, as
                                    // UTF-8. The handler expects the reply as type 835.
                                    byte[] buff_wifi = AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq.parseContent(
                                            connect_wifiAp.ssid, ssid_pwd.getBytes(StandardCharsets.UTF_8),
                                            connect_wifiAp.mode, connect_wifiAp.enctype);
                                    CMD_Head cmd_Head = new CMD_Head(DID, 0,
                                            834, buff_wifi);
                                    m_IpCamManager.sendCmd(cmd_Head);
                                }
                            }
                        });
            }
        });
    }

    /**
     * Returns true only for online 2. States 1, 3 and 0 each show their own message and return
     * false. Any other value, such as 5 after the connection limit, returns false with no message.
     */
    public boolean checkHostState(Context context, CameraMate mate) {
        if (mate.online == 2) {
            return true;
        } else if (mate.online == 1) {
            IoCtrl.showMesg(context, context.getString(R.string.connstus_connecting));
        } else if (mate.online == 3) {
            DialogSingleButtonMesg mesg = DialogSingleButtonMesg.createDialogConfig();
            mesg.showDialog(this, getText(R.string.dialog_hint).toString(),
                    getString(R.string.real_ac_rebang), getString(R.string.ok),
                    b -> mesg.dismissDialog());
        } else if (mate.online == 0) {
            IoCtrl.showMesg(context, context.getString(R.string.connstus_disconnect));
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onConnect(P2p_Action_Response action_response) {
        // Null responses and UDP replies are ignored. ret_Connect becomes msg.what, which matches
        // the handler's cases 0 to 3, and no payload is attached.
        if (action_response == null) return;
        if (action_response.isUdpBack) return;//udp不处理
        String did = action_response.did;
        if (!did.equals(DID)) return;
        Bundle bundle = new Bundle();
        bundle.putString("did", did);
        bundle.putByteArray("resp", null);
        Message msg = handler.obtainMessage();
        msg.what = action_response.ret_Connect;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @Override
    public void onCmdIn(P2p_Action_Response action_response) {
        if (action_response == null) return;
        // The first IO control type becomes msg.what and the raw data becomes "resp". The handler
        // reads it in cases 16, 833, 835 and 33129.
        Ret_Cmd ret_Cmd = action_response.ret_CmdIn;
        byte[] cmd_resp = ret_Cmd.data;
        int[] type = ret_Cmd.ioCtrlType;
        String did = action_response.did;
        if (!did.equals(DID)) return;
        Bundle bundle = new Bundle();
        bundle.putString("did", did);
        bundle.putByteArray("resp", cmd_resp);
        Message msg = handler.obtainMessage();
        msg.what = type[0];
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Video, outgoing-command and LAN-search callbacks are required by the interface but are left
     * empty here.
     */
    @Override
    public void onVideo(P2p_Action_Response action_response) {
    }

    @Override
    public void onCmdOut(P2p_Action_Response ret_cmd) {
    }

    @Override
    public void onLanSearch(ArrayList<LanSearchData> arrayList) {
    }

    /**
     * Assigned in bindElement and used only to receive clicks.
     */
    private ImageButton ibtn_refresh_network;

    @Override
    public void onClick(View v) {
        // Refresh is allowed only for a logged-in host and requests just the Wi‑Fi list. The
        // network type is requested only from onCreate and after a failed AP login.
        switch (v.getId()) {
            case R.id.ibtn_refresh_network:
                if (checkHostState(this, hostDevBean)) {
                    progress = new ProgressDialogMesg(WifiSettingActivity.this, getString(R.string.dialog_loading), false, 30);
                    progress.show();
                    setCmdListWifiAp(
                            AVIOCTRLDEFs.SMsgAVIoctrlListWifiApReq.parseContent(),
                            832);
                }
                break;
        }
    }

    /**
     * Wraps the payload and IO control type in a CMD_Head for DID with 0 as the second argument.
     * It is used for both the Wi‑Fi list and the network info requests.
     */
    private void setCmdListWifiAp(byte[] data, int IOTYPE) {
        CMD_Head cmd_Head = new CMD_Head(DID, 0, IOTYPE, data);
        m_IpCamManager.sendCmd(cmd_Head);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops the manager from calling into a destroyed Activity. The P2P
        // connection itself is not closed here.
        super.onDestroy();
        m_IpCamManager.removeIpCamInterFace(this);
    }
}
