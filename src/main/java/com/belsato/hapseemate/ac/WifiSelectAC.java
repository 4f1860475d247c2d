/*
 * Lists the Wi-Fi access points a camera can see and sends the chosen SSID and password back to
 * it. It works in a normal mode or in an AP mode read from the "_ap" extra. P2P callbacks arrive
 * through IpCamInterFace, are wrapped into Messages, and are handled on the main thread. Each
 * camera's connect status, login reply, AP list, set-Wi-Fi reply and network-type reply update the
 * shared CameraMate and this screen. The flow runs in order: connect, then log in with command 16,
 * then list APs (832 → 833), then set Wi-Fi (834 → 835). In AP mode a successful set hands over to
 * ApConnectSetActivity. Leaving AP mode removes a camera that this screen connected.
 */
package com.belsato.hapseemate.ac;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.adapter.WifiApAdapter;
import com.belsato.hapseemate.ui.dialog.WifiDialog;
import com.belsato.hapseemate.adapter.LoadingDialog;
import com.belsato.hapseemate.adapter.InputDialog;
import com.belsato.hapseemate.ui.other.TitleView;
import com.belsato.own.app.OWN;
import com.belsato.own.box.DataTransUtil;
import com.belsato.own.box.IoCtrl;
import com.belsato.own.box.PasswordValidator;
import com.belsato.own.md.db.Device;
import com.belsato.own.md.db.Wifi;
import com.belsato.own.md.mate.CameraMate;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.ixrelor.ipcam.lib.control.Ret_Cmd;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**************
 设备WiFi列表选择与配置
 **************/

public class WifiSelectAC extends AppCompatActivity implements View.OnClickListener, IpCamInterFace {

    /**
     * Shared P2P manager from IpCamManager.getInstance(). If it is null, onCreate finishes before
     * anything else uses it.
     */
    private IpCamManager camManager = null;

    private CameraMate camera;
    /**
     * Id of the camera being configured. Messages for other ids only update that camera's state
     * and never touch the dialog or the toasts here.
     */
    private String did;
    private List<AVIOCTRLDEFs.SWifiAp> apList = new ArrayList<>();
    private ListView wifiList;
    private ImageButton refreshButton;
    private TextView networkTypeView;
    private WifiApAdapter adapter;
    private LoadingDialog loadingDialog = null;
    private boolean apMode = false;
    /**
     * Access point the user tapped last. The 835 handler compares list entries to it by reference,
     * so it must be an object that is still in apList.
     */
    private AVIOCTRLDEFs.SWifiAp selectedAp;
    /**
     * True only when this activity itself created the P2P API and connected. cleanupAndExit relies
     * on it so that it never deletes a camera that was already connected elsewhere.
     */
    private boolean connectStarted = false;
    /**
     * Makes the AP-mode fallback login run at most once, so a failing fallback cannot loop through
     * repeated 16 replies.
     */
    private boolean apRelogin = false;

    /**
     * Created during activity construction, so it handles messages on the main thread. msg.what is
     * either a connect status from onConnect (with null "resp") or an IO-control type from
     * onCmdIn. Every message first resolves its camera from the global list.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            byte[] data = b.getByteArray("resp");
            String did = b.getString("did");

            CameraMate c = OWN.own().findCameraByID(did);
            // Messages for cameras no longer in the global list are dropped, and the adapter is
            // not refreshed for them.
            if (c == null) return;

            switch (msg.what) {
                case 0: {
                    // Shows the disconnect toast only for this screen's camera and only outside AP
                    // mode. In AP mode the loading dialog stays up while onCreate waits for a
                    // reconnect.
                    if (did.equals(WifiSelectAC.this.did)&&!apMode){
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        IoCtrl.showMesg(WifiSelectAC.this, getString(R.string.connstus_disconnect));
                    }
                    c.online = 0;
                }
                break;
                case 1:
                    c.online = 1;
                    break;
                case 2: {
                    c.online = 1;

                    // 连接成功后发送密码认证
                    CMD_Head cmd = new CMD_Head(did, 0,
                            16,
                            IoCtrl.SLOGINReq.createBuff(c.pw.getBytes(), 0));
                    camManager.sendCmd(cmd);
                }
                break;
                case 3: {
                    c.online = 3;

                    IoCtrl.showMesg(WifiSelectAC.this, getString(R.string.connstus_wrong_password));
                }
                break;
                case 16: {
                    // Byte 0 holds the login result: 0 is success, 3 is handled as too many
                    // connections, and anything else as a wrong password.
                    int result = data[0];
                    if (result == 0) {
                        c.online = 2;
                        // Capability bits. For example, data[8] = 0x23 sets the plan, reset and
                        // LED-view flags and leaves isMobPush false. The first six flags are only
                        // ever set to true here. isLEDView and isMobPush are overwritten on every
                        // successful login.
                        if ((data[11] & 1) == 1) c.isSupportMonthFlag = true;
                        if ((data[8] & 1) == 1) c.isSupportPlanFlag = true;
                        if ((data[8] & 2) == 2) c.isResetFlag = true;
                        if ((data[8] & 4) == 4) c.isRulerViewFlag = true;
                        if ((data[8] & 8) == 8) c.isCloudRecordFlag = true;
                        if ((data[8] & 0x10) == 0x10) c.isLEDTime = true;
                        c.isLEDView = ((data[8] & 0x20) == 0x20);
                        c.isMobPush = ((data[8] & 0x40) == 0x40);

                        if (did.equals(WifiSelectAC.this.did)) {
                            if (apMode) {
                                Date dat = new Date();
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd;HH:mm:ss");
                                String str = sdf.format(dat);
                                long unix = dat.getTime();
                                // getOffset gives milliseconds, and integer division keeps only
                                // whole hours. For example, +8:00 gives 28800000 / 3600000 = 8,
                                // while +5:30 gives 19800000 / 3600000 = 5.
                                int zone = TimeZone.getDefault().getOffset(unix) / 3600000;
                                Log.i("BelsaTo", "set timestr:" + str + "--utctime:" + unix + "--zone:" + zone);
                                try {
                                    byte[] timestr = str.getBytes("utf-8");
                                    // Sends the phone's local time string and the Unix time in
                                    // seconds (milliseconds / 1000) with the hour offset, under
                                    // type 1139.
                                    byte[] timezone = AVIOCTRLDEFs.SMsgAVIoctrlTimeZoneExt.parseContent(276, 0, zone, timestr, unix / 1000, 0);
                                    CMD_Head cmd = new CMD_Head(c.did, 0,
                                            1139,
                                            timezone);
                                    camManager.sendCmd(cmd);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                                // In AP mode the AP list is requested right after login. Its 833
                                // reply closes the loading dialog that onCreate opened.
                                byte[] trans = AVIOCTRLDEFs.SMsgAVIoctrlListWifiApReq.parseContent();
                                CMD_Head cmd = new CMD_Head(WifiSelectAC.this.did, 0,
                                        832,
                                        trans);
                                camManager.sendCmd(cmd);
                            } else {
                                // Normal mode: closes the dialog. A camera that logged in after an
                                // earlier wrong password has that flag cleared and saved.
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                    loadingDialog = null;
                                }
                                if (c.isWrongPwd) {
                                    c.isWrongPwd = false;

                                    Device.onSave(c);
                                }

                                IoCtrl.showMesg(WifiSelectAC.this, getString(R.string.connstus_connected));
                            }
                        } else {
                            if (c.isWrongPwd) {
                                c.isWrongPwd = false;

                                Device.onSave(c);
                            }
                        }
                    } else {
                        // On failure, result 3 sets online to 5 and gets the max-connections
                        // toast. Other results set online to 3, which makes checkCameraOnline ask
                        // for a new password.
                        if (result == 3) {
                            c.online = 5;
                        } else {
                            // Outside AP mode a wrong password is remembered and the link is
                            // dropped, so the camera waits for the password prompt.
                            if (!apMode){
                                c.isWrongPwd = true;
                                camManager.disConnect(c.did);
                            }
                            c.online = 3;
                        }

                        // In AP mode a failed login still requests network info (33128). It then
                        // retries once with the fixed AP-mode password.
                        if (apMode) {
                            byte[] trans = AVIOCTRLDEFs.SMsgIoctrlGetNetworkInfoReq.createBuff(0);
                            CMD_Head cmd = new CMD_Head(WifiSelectAC.this.did, 0,
                                    33128,
                                    trans);
                            camManager.sendCmd(cmd);
                            // AP模式下使用默认密码重新认证
                            if (!apRelogin) {
                                apRelogin = true;
                                CMD_Head auth = new CMD_Head(WifiSelectAC.this.did, 0,
                                        16,
                                        IoCtrl.SLOGINReq.createBuff("123".getBytes(), 0));
                                camManager.sendCmd(auth);
                            }
                        } else {
                            if (did.equals(WifiSelectAC.this.did)) {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                    loadingDialog = null;
                                }
                                if (result == 3) {
                                    IoCtrl.showMesg(WifiSelectAC.this, getString(R.string.connstus_max_number));
                                } else {
                                    IoCtrl.showMesg(WifiSelectAC.this, getString(R.string.connstus_wrong_password));
                                }
                            }
                        }
                    }
                }
                break;
                // Reply to the set-Wi-Fi request (834). A little-endian int 0 at offset 0 means
                // success. The loading dialog is closed in every case.
                case 835: {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    if (DataTransUtil.byteArrayToInt_Little(data, 0) == 0) {
                        // AP mode moves on to ApConnectSetActivity with request code 3. Its result
                        // is passed on by onActivityResult.
                        if (apMode) {
                            c.power = 0;

                            Bundle trans = new Bundle();
                            trans.putString("_did", did);
                            Intent it = new Intent(WifiSelectAC.this, ApConnectSetActivity.class);
                            it.putExtras(trans);
                            startActivityForResult(it, 3);
                        } else {
                            IoCtrl.showMesg(WifiSelectAC.this, getString(R.string.host_setting_success));

                            // Normal mode marks the tapped AP with status 1 and every other AP
                            // with status 2, so the adapter can show which network the camera now
                            // uses.
                            for (int i = 0; i < apList.size(); i++) {
                                AVIOCTRLDEFs.SWifiAp ap = apList.get(i);
                                if (ap == selectedAp) {
                                    ap.status = 1;
                                } else {
                                    ap.status = 2;
                                }
                            }
                        }
                    } else {
                        IoCtrl.showMesg(WifiSelectAC.this, getString(R.string.host_setting_fail));
                    }
                }
                break;
                case 833: {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    // The list is rebuilt from scratch on each reply. The layout is a 4-byte
                    // little-endian count followed by fixed-size SWifiAp records. If the header
                    // claims 10 records but the data holds only 3, count is clamped to 3. Null or
                    // data shorter than 4 bytes gives an empty list.
                    apList.clear();
                    int apSize = AVIOCTRLDEFs.SWifiAp.getTotalSize();
                    int count = 0;
                    if (data != null && data.length >= 4) {
                        count = DataTransUtil.byteArrayToInt_Little(data, 0);
                        int maxCount = apSize > 0 ? (data.length - 4) / apSize : 0;
                        if (count > maxCount) count = maxCount;
                    }
                    byte[] ap = new byte[apSize];
                    if (count > 0) {
                        for (int i = 0; i < count; i++) {
                            System.arraycopy(data,
                                    4 + i * AVIOCTRLDEFs.SWifiAp.getTotalSize(),
                                    ap,
                                    0,
                                    AVIOCTRLDEFs.SWifiAp.getTotalSize());
                            AVIOCTRLDEFs.SWifiAp wifi = new AVIOCTRLDEFs.SWifiAp(ap);
                            apList.add(wifi);
                        }
                    }
                }
                break;
                case 33129: {
                    // 网络类型: 1有线, 2WiFi, 3 4G
                    switch (data[4]) {
                        case 1:
                            networkTypeView.setText(String.format(getString(R.string.network_type) + ":" + getString(R.string.network_cable)));
                            break;
                        case 2:
                            networkTypeView.setText(String.format(getString(R.string.network_type) + ":WiFi"));
                            break;
                        case 3:
                            networkTypeView.setText(String.format(getString(R.string.network_type) + ":4G"));
                            break;
                    }
                }
                break;
            }
            // Runs after every message that passed the camera lookup, so list status changes show
            // without a separate refresh.
            adapter.notifyDataSetChanged();
            super.handleMessage(msg);
        }
    };

    /**
     * Connect callbacks carry no payload. Their status becomes msg.what, so the handler sees them
     * as cases 0–3 with null data.
     */
    public void onConnect(P2p_Action_Response resp) {
        if (resp != null) {
            String did = resp.did;
            Bundle trans = new Bundle();
            trans.putString("did", did);
            trans.putByteArray("resp", null);

            Message m = handler.obtainMessage();
            m.what = resp.ret_Connect;
            m.setData(trans);
            handler.sendMessage(m);
        }
    }

    /**
     * Command replies are keyed by their first ioCtrlType value. The raw payload travels in the
     * "resp" bundle entry.
     */
    public void onCmdIn(P2p_Action_Response resp) {
        if (resp != null) {
            Ret_Cmd cmd = resp.ret_CmdIn;
            byte[] data = cmd.data;
            int type = cmd.ioCtrlType[0];

            String did = resp.did;
            Bundle trans = new Bundle();
            trans.putString("did", did);
            trans.putByteArray("resp", data);

            Message m = handler.obtainMessage();
            m.what = type;
            m.setData(trans);
            handler.sendMessage(m);
        }
    }

    public void onCmdOut(P2p_Action_Response resp) {
    }

    public void onVideo(P2p_Action_Response resp) {
    }

    public void onLanSearch(ArrayList<LanSearchData> searchDatas) {
    }

    /**
     * The refresh button re-requests the AP list (832) only when checkCameraOnline allows it. The
     * 833 reply replaces the list and closes the dialog.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.ibtn_refresh_network) {
            if (checkCameraOnline(WifiSelectAC.this, camera)) {
                loadingDialog = new LoadingDialog(this,
                        getString(R.string.dialog_loading), false, 30);
                loadingDialog.show();

                byte[] trans = AVIOCTRLDEFs.SMsgAVIoctrlListWifiApReq.parseContent();
                CMD_Head cmd = new CMD_Head(did, 0,
                        832,
                        trans);
                camManager.sendCmd(cmd);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_setting);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        camManager = IpCamManager.getInstance();
        if (null == camManager) {
            finish();
            return;
        }

        // "_did" must name a camera in the global list, or the screen closes. "_ap" defaults to
        // normal mode.
        did = this.getIntent().getStringExtra("_did");
        apMode = this.getIntent().getBooleanExtra("_ap", false);
        camera = OWN.own().findCameraByID(did);
        if (camera == null) {
            finish();
            return;
        }

        // A connection is started here only when no P2P API exists yet for this camera. In AP mode
        // the stored password is first replaced with the fixed AP-mode one.
        if (camManager.getP2pApi(did) == null) {
            camManager.setIpCamInterFace(this);
            camManager.initP2PApi(did);

            if (apMode) {
                if (!"123".equals(camera.pw)) camera.pw = "123";
            }
            camManager.connect(did, camera.pw);
            connectStarted = true;
        }

        initViews();

        // Registered again even when an API already existed, so replies for an existing connection
        // reach this screen.
        camManager.setIpCamInterFace(this);

        // A camera that is already logged in (online 2) gets its network type and AP list
        // requested at once.
        if (camera != null && camera.online == 2) {
            loadingDialog = new LoadingDialog(this,
                    getString(R.string.dialog_loading), false, 30);
            loadingDialog.show();

            byte[] trans2 = AVIOCTRLDEFs.SMsgIoctrlGetNetworkInfoReq.createBuff(0);
            CMD_Head cmd2 = new CMD_Head(did, 0, 33128, trans2);
            camManager.sendCmd(cmd2);

            byte[] trans = AVIOCTRLDEFs.SMsgAVIoctrlListWifiApReq.parseContent();
            CMD_Head cmd = new CMD_Head(did, 0, 832, trans);
            camManager.sendCmd(cmd);
        } else if (apMode) {
            if (camera != null && (camera.online == 3 || camera.online == 1)) {
                if (!"123".equals(camera.pw)) camera.pw = "123";
                camManager.connect(camera.did, camera.pw);
            }

            loadingDialog = new LoadingDialog(this,
                    getString(R.string.dialog_loading), false, 30);
            loadingDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from ApConnectSetActivity that are RESULT_OK (-1) or 99 are forwarded to this
        // screen's caller and close it.
        if (requestCode == 3 && (resultCode == -1 || resultCode == 99)) {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back runs the AP-mode cleanup before the default back handling.
            case KeyEvent.KEYCODE_BACK:
                cleanupAndExit();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this screen again as the callback target on every resume, so replies keep
        // arriving here after returning from another screen.
        camManager.setIpCamInterFace(this);
    }

    private void initViews() {
        TitleView titleView = findViewById(R.id.acWifiSettingTitle);
        if (apMode) {
            titleView.onData(R.string.wifi_ap_mode);
        } else {
            titleView.onData(R.string.host_setting_wifi);
        }
        titleView.onBack((View.OnClickListener) v -> onTitleBack(v));

        wifiList = findViewById(R.id.lv_wifi);
        refreshButton = findViewById(R.id.ibtn_refresh_network);
        refreshButton.setOnClickListener(this);

        networkTypeView = findViewById(R.id.tv_tip);

        adapter = new WifiApAdapter(this, apList);
        wifiList.setAdapter(adapter);
        wifiList.setOnItemClickListener((parent, view, position, id) -> onWifiItemClick(parent, view, position, id));
    }

    private void onTitleBack(View v) {
        cleanupAndExit();
    }

    /**
     * Only a logged-in camera can be configured. Otherwise checkCameraOnline shows a status
     * message or a password prompt.
     */
    private void onWifiItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (checkCameraOnline(WifiSelectAC.this, camera)) {
            selectedAp = apList.get(i);

            final String ssid = IoCtrl.getString(selectedAp.ssid);

            new WifiDialog(WifiSelectAC.this, ssid, new Handler() {
                public void handleMessage(Message msg) {
                    // The dialog delivers the typed password in msg.obj.
                    String pwd = String.valueOf(msg.obj);

                    // Passwords with special characters are refused before anything is sent or
                    // stored.
                    if (PasswordValidator.hasSpecialChar(pwd)) {
                        IoCtrl.showMesg(WifiSelectAC.this, getString(R.string.check_pwd_contain_spec_char));
                    } else {
                        loadingDialog = new LoadingDialog(WifiSelectAC.this,
                                getString(R.string.dialog_loading), false, 30);
                        loadingDialog.show();

                        // The SSID and password pair is recorded through Wifi.onCheckAdd and kept
                        // in OWN.own().wifi before the camera confirms.
                        OWN.own().wifi = Wifi.onCheckAdd(IoCtrl.getString(selectedAp.ssid), pwd);

                        try {
                            byte[] bssid = selectedAp.ssid;
                            byte[] bpwd = pwd.getBytes("utf-8");
                            // The raw SSID bytes from the camera's list are sent back unchanged,
                            // with the UTF-8 password and the AP's own mode and encryption type,
                            // under type 834.
                            byte[] trans = AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq.parseContent(bssid, bpwd, selectedAp.mode, selectedAp.enctype);
                            CMD_Head cmd = new CMD_Head(WifiSelectAC.this.did, 0, 834, trans);
                            camManager.sendCmd(cmd);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Only online 2 (logged in) returns true. For 1 it shows "connecting", for 3 it opens a
     * password prompt, and for 0 it shows "disconnected". Any other value, such as 5, returns
     * false without a message.
     */
    public boolean checkCameraOnline(Context context, CameraMate c) {
        if (c.online == 2) {
            return true;
        }
        if (c.online == 1) {
            IoCtrl.showMesg(context, context.getString(R.string.connstus_connecting));

            return false;
        }
        if (c.online == 3) {
            final InputDialog dlg = new InputDialog();
            dlg.show(context, getString(R.string.host_input_correct_pwd),
                    getString(R.string.cancel),
                    getString(R.string.ok),
                    v -> dismissPwdDialog(dlg, v),
                    v -> onPwdConfirm(dlg, c, v));

            return false;
        }
        if (c.online == 0) {
            IoCtrl.showMesg(context, context.getString(R.string.connstus_disconnect));
        }

        return false;
    }

    private static void dismissPwdDialog(InputDialog dlg, View v) {
        dlg.dismiss();
    }

    /**
     * Marks the camera as connecting and reconnects with the typed password. The 2 → 16 login path
     * then decides whether it is accepted.
     */
    private void onPwdConfirm(InputDialog dlg, CameraMate c, View v) {
        dlg.dismiss();

        c.online = 1;
        c.pw = dlg.getInput();
        camManager.connect(c.did, c.pw);
    }

    /**
     * Undoes an AP-mode connection this screen started. It deletes the stored device, removes it
     * from the camera list, disconnects and removes its P2P API. In every other case the screen
     * just closes.
     */
    private void cleanupAndExit() {
        if (apMode && connectStarted) {
            Device.onDelete(camera.did);
            OWN.own().getCameras().remove(camera);
            camManager.disConnect(did);
            camManager.removeApi(did);
        }
        finish();
    }

}
