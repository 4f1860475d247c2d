/*
 * Runs a maintenance screen for one camera host, offering storage format, factory reset and
 * reboot, each confirmed in a dialog and then sent as a command through the shared IpCamManager.
 * Connection and command callbacks arrive through IpCamInterFace and are packed into a Bundle with
 * "did" and "resp" keys. They are then passed to the handler, which updates the CameraMate's
 * online state and closes the progress dialog that the request opened. A command is sent only
 * while the host's online value is 2, so login has to succeed first. For low-power cameras a
 * keep-alive runnable repeats every 55 seconds while the app is in the foreground, and pausing or
 * destroying the screen either stops it or calls DeviceConnectUtil.keepDisConnect.
 */
package com.belsato.hapseemate.ac;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.dialog.old.DialogMesg;
import com.belsato.hapseemate.ui.dialog.old.DialogSingleButtonMesg;
import com.belsato.hapseemate.ui.dialog.old.ProgressDialogMesg;
import com.belsato.hapseemate.ui.other.TitleView;
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox;
import com.belsato.own.app.OWN;
import com.belsato.own.app.Opera;
import com.belsato.own.box.AppUtil;
import com.belsato.own.box.DataTransUtil;
import com.belsato.own.box.DeviceConnectUtil;
import com.belsato.own.box.DeviceUtil;
import com.belsato.own.box.IoCtrl;
import com.belsato.own.box.LogBox;
import com.belsato.own.md.db.Device;
import com.belsato.own.md.mate.CameraMate;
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

public class MaintainDeviceActivity extends AppCompatActivity implements View.OnClickListener, IpCamInterFace {
    /**
     * Device id read from the "_did" extra; callbacks whose did differs are dropped in onConnect
     * and onCmdIn.
     */
    private String DID;
    private String deviceType;
    private RelativeLayout rl_format, rl_reset, rl_restart;
    private TextView tv_host_geshihua, tv_title, line_restart, line_reset;
    /**
     * Host looked up from OWN by DID; its online field decides whether any command may be sent,
     * and a null host closes the screen in onCreate.
     */
    private CameraMate hostDevBean;
    /**
     * Only one progress dialog is referenced at a time; each response case dismisses it and sets
     * it to null, so a second response finds nothing to dismiss.
     */
    private ProgressDialogMesg progress_dialog = null;
    private IpCamManager m_IpCamManager = null;
    boolean isBackground = false;
    /**
     * Value passed with each keep-alive request; keepAliveRun schedules the next request 55 000 ms
     * after the current one.
     */
    private final int ALIVE_VALUE = 60;
    /**
     * True while TFInfoAC has been opened from this screen; onPause then skips the disconnect
     * timer, and onResume restarts the keep-alive and clears the flag.
     */
    boolean isJumpO = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintain_device);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarColorInt(Color.parseColor("#2abda0")).navigationBarColorInt(Color.BLACK).autoDarkModeEnable(true).init();
        Intent it = getIntent();
        // Without an intent, DID and hostDevBean stay null, which leads to the failure branch
        // below.
        if (it != null) {
            DID = it.getStringExtra("_did");
            deviceType = it.getStringExtra("dev_type");
            hostDevBean = OWN.own().getHost(DID);
        }
        m_IpCamManager = IpCamManager.getInstance();
        m_IpCamManager.setIpCamInterFace(this);
        // If no host is found, the user sees a message and the screen finishes without binding any
        // views.
        if (m_IpCamManager == null || hostDevBean == null) {
            IoCtrl.showMesg(this, getString(R.string.init_fail));
            finish();
        } else {
            initToolbar();
            rl_format = findViewById(R.id.rl_format);
            rl_format.setOnClickListener(this);
            rl_reset = findViewById(R.id.rl_reset);
            rl_reset.setOnClickListener(this);
            rl_restart = findViewById(R.id.rl_restart);
            rl_restart.setOnClickListener(this);
            line_restart = findViewById(R.id.line_restart);
            line_reset = findViewById(R.id.line_reset);
            tv_host_geshihua = findViewById(R.id.tv_host_geshihua);
            // Low-power cameras get the TF info label because tapping this row opens TFInfoAC
            // instead of formatting directly.
            if (DeviceUtil.isLowPowerCamera(DID, deviceType)) {
                tv_host_geshihua.setText(R.string.tf_info);
            } else {
                tv_host_geshihua.setText(R.string.host_setting_formate);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (DeviceUtil.isLowPowerCamera(hostDevBean)) {
            // Acts only on the return from TFInfoAC; removing callbacks before posting keeps a
            // single keep-alive chain running instead of two.
            if (isJumpO) {
                if (handler != null && keepAliveRun != null) {
                    handler.removeCallbacks(keepAliveRun);
                    handler.post(keepAliveRun);
                }
                isJumpO = false;
            }

        }
    }

    @Override
    protected void onPause() {
        // When leaving by any route other than TFInfoAC, the app is checked again after 5000 ms,
        // and the connection is dropped only if the whole app is in the background by then.
        if (DeviceUtil.isLowPowerCamera(hostDevBean) && !isJumpO) {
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
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending keep-alive posts are removed so no requests are sent after the screen is gone,
        // and the interface is unregistered so library callbacks stop reaching this handler.
        if (DeviceUtil.isLowPowerCamera(hostDevBean)) {
            if (handler != null) {
                if (keepAliveRun != null) {
                    handler.removeCallbacks(keepAliveRun);
                }
            }
        }
        m_IpCamManager.removeIpCamInterFace(this);
    }

    private void initToolbar() {
        TitleView view = findViewById(R.id.acMaintainTitle);
        view.onData(R.string.host_setting_system_info);
        view.onBack((Activity) MaintainDeviceActivity.this);
    }

    @Override
    public void onClick(View v) {
        // Each row opens a confirm dialog; cancel only dismisses it, while OK dismisses it and
        // then runs the action.
        switch (v.getId()) {
            case R.id.rl_reset:
                DialogMesg reset_dialog = new DialogMesg();
                reset_dialog.showDialog(this, getText(R.string.dialog_hint).toString(), getString(R.string.host_setting_reset_tip), getText(R.string.cancel).toString(), getText(R.string.ok).toString(), v1 -> reset_dialog.dismissDialog(), v1 -> {
                    reset_dialog.dismissDialog();
                    reset();
                });
                break;
            case R.id.rl_format:
                // For low-power cameras there is no format dialog; isJumpO is set before
                // startActivity so that the onPause which follows sees it.
                if (DeviceUtil.isLowPowerCamera(DID, deviceType)) {
                    Intent intent = new Intent(this, TFInfoAC.class);
                    intent.putExtra("_did", DID);
                    intent.putExtra("dev_type", deviceType);
                    isJumpO = true;
                    startActivity(intent);
                } else {
                    DialogMesg format_dialog = new DialogMesg();
                    format_dialog.showDialog(this, getText(R.string.dialog_hint).toString(), getString(R.string.host_setting_formate_tip), getText(R.string.cancel).toString(), getText(R.string.ok).toString(), v1 -> format_dialog.dismissDialog(), v1 -> {
                        format_dialog.dismissDialog();
                        formatNvr();
                    });
                }
                break;
            case R.id.rl_restart:
                DialogMesg reboot_dialog = new DialogMesg();
                reboot_dialog.showDialog(this, getText(R.string.dialog_hint).toString(), getString(R.string.host_setting_reboot_tip), getText(R.string.cancel).toString(), getText(R.string.ok).toString(), v1 -> reboot_dialog.dismissDialog(), v1 -> {
                    reboot_dialog.dismissDialog();
                    reboot();
                });
                break;
        }
    }

    private void reboot() {
        // Nothing is shown or sent unless checkHostState returns true.
        if (checkHostState(this, hostDevBean)) {
            progress_dialog = new ProgressDialogMesg(this, getString(R.string.host_setting_rebooting), false);
            progress_dialog.show();
            // Mode 0 is sent here, while reset() sends mode 1 with the same command number.
            byte[] data = AVIOCTRLDEFs.SMsgAVIoctrlSetResetReq.parseContent(0);
            // 33044: reboot / reset request, mode given in the payload
            CMD_Head cmd = new CMD_Head(DID, 0, 33044, data);
            m_IpCamManager.sendCmd(cmd);
        }
    }

    private void reset() {
        if (checkHostState(this, hostDevBean)) {
            progress_dialog = new ProgressDialogMesg(this, getString(R.string.host_setting_reseting), false);
            progress_dialog.show();
            byte[] data = AVIOCTRLDEFs.SMsgAVIoctrlSetResetReq.parseContent(1);
            CMD_Head cmd = new CMD_Head(DID, 0, 33044, data);
            m_IpCamManager.sendCmd(cmd);
        }
    }

    private void formatNvr() {
        // Same gate as reboot; the result arrives as type 897 in the handler.
        if (checkHostState(this, hostDevBean)) {
            progress_dialog = new ProgressDialogMesg(this, getString(R.string.host_setting_formateing), false);
            progress_dialog.show();
            byte[] data = AVIOCTRLDEFs.SMsgAVIoctrlFormatExtStorageReq.parseContent(0);
            // 896: format external storage request
            CMD_Head cmd = new CMD_Head(DID, 0, 896, data);
            m_IpCamManager.sendCmd(cmd);
        }
    }

    // online: 0 disconnected, 1 connecting, 2 logged in, 3 wrong password
    public boolean checkHostState(Context context, CameraMate cameraMate) {
        if (cameraMate.online == 2) {
            return true;
        } else if (cameraMate.online == 1) {
            IoCtrl.showMesg(context, context.getString(R.string.connstus_connecting));
        } else if (cameraMate.online == 3) {
            // A wrong password gets a one-button dialog instead of a toast.
            DialogSingleButtonMesg mesg = DialogSingleButtonMesg.createDialogConfig();
            mesg.showDialog(this, getText(R.string.dialog_hint).toString(), getString(R.string.real_ac_rebang), getString(R.string.ok), v -> mesg.dismissDialog());
        } else if (cameraMate.online == 0) {
            IoCtrl.showMesg(context, context.getString(R.string.connstus_disconnect));
        }
        return false;
    }

    /**
     * A Handler built with no Looper argument binds to the thread that creates the activity, so
     * library callbacks forwarded here run their dialog and toast work on that thread. Every
     * message must carry "did", and a did unknown to OWN returns early.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            byte[] data = b.getByteArray("resp");
            String did = b.getString("did");
            CameraMate cameraMate = OWN.own().getHost(did);
            if (cameraMate == null) {
                return;
            }
            switch (msg.what) {
                // The dialog and message are limited to this screen's device, but any known host
                // is marked offline.
                case 0: { // connect failed
                    if (did.equals(DID)) {
                        if (progress_dialog != null) {
                            progress_dialog.dismiss();
                            progress_dialog = null;
                        }
                        IoCtrl.showMesg(MaintainDeviceActivity.this, getString(R.string.connstus_disconnect));
                    }
                    cameraMate.online = 0;
                    break;
                }
                case 1: { // connecting
                    cameraMate.online = 1;
                    break;
                }
                // Connected but not yet logged in, so online stays 1. An owned device sends the
                // user ID with the password, and a shared device sends 0.
                case 2: { // connected, send login
                    cameraMate.online = 1;
                    if (!cameraMate.isShareDevice) {
                        CMD_Head head = new CMD_Head(did, 0, 16, IoCtrl.SLOGINReq.createBuff(cameraMate.pw.getBytes(), OWN.own().getUserID()));
                        m_IpCamManager.sendCmd(head);
                    } else {
                        CMD_Head head = new CMD_Head(did, 0, 16, IoCtrl.SLOGINReq.createBuff(cameraMate.pw.getBytes(), 0));
                        m_IpCamManager.sendCmd(head);
                    }
                    // Low-power cameras restart the keep-alive chain as soon as login is sent and
                    // drop any open progress dialog.
                    if (DeviceUtil.isLowPowerCamera(cameraMate)) {
                        if (handler != null && keepAliveRun != null) {
                            handler.removeCallbacks(keepAliveRun);
                            handler.post(keepAliveRun);
                            if (progress_dialog != null) {
                                progress_dialog.dismiss();
                                progress_dialog = null;
                            }
                        }
                    }
                    Log.i("CamApp", "IOCTRL_DEV_LOGIN sent");
                    break;
                }
                case 16: { // login response
                    // The result code is the first 4 bytes read little-endian; for example, bytes
                    // 00 00 00 00 give 0, which means success.
                    int resState = DataTransUtil.byteArrayToInt_Little(data, 0);
                    if (resState == 0) {
                        cameraMate.online = 2;
                        // A login that succeeds after an earlier wrong password clears the flag
                        // and stores the password through Device.onKey.
                        if (cameraMate.isWrongPwd) {
                            cameraMate.isWrongPwd = false;
                            Device.onKey(cameraMate.id, cameraMate.pw);
                        }
                        // Byte 11 and the bits of byte 8 carry feature flags. For example, data[8]
                        // = 0x23 sets bits 0x01, 0x02 and 0x20, which marks plan and reset support
                        // and sets isLEDView true, while isLEDTime is left alone and isMobPush
                        // becomes false. The if-guarded flags are only ever set to true here,
                        // whereas isLEDView and isMobPush are assigned on every login.
                        if (data[11] == (byte) 1) {
                            cameraMate.isSupportMonthFlag = true;
                        }
                        if (((data[8] & 0x01) == (byte) 1)) {
                            cameraMate.isSupportPlanFlag = true;
                        }
                        if (((data[8] & 0x02) == (byte) 2)) {
                            cameraMate.isResetFlag = true;
                        }
                        if (((data[8] & 0x04) == (byte) 4)) {
                            cameraMate.isRulerViewFlag = true;
                        }
                        if (((data[8] & 0x08) == (byte) 8)) {
                            cameraMate.isCloudRecordFlag = true;
                        }
                        if (((data[8] & 0x10) == (byte) 16)) {
                            cameraMate.isLEDTime = true;
                        }
                        cameraMate.isLEDView = (data[8] & 0x20) == 32;
                        cameraMate.isMobPush = (data[8] & 0x40) == 64;
                        if (did.equals(DID)) {
                            IoCtrl.showMesg(MaintainDeviceActivity.this, getString(R.string.connstus_connected));
                        }
                    } else {
                        // resState 3 gives online 5, which checkHostState rejects without a
                        // message; any other nonzero code is treated as a wrong password,
                        // disconnects and sets online 3.
                        if (resState == 3) {
                            cameraMate.online = 5;
                        } else {
                            cameraMate.isWrongPwd = true;
                            m_IpCamManager.disConnect(cameraMate.did);
                            cameraMate.online = 3;
                        }
                        if (did.equals(DID)) {
                            if (progress_dialog != null) {
                                progress_dialog.dismiss();
                                progress_dialog = null;
                            }
                            if (resState == 3) {
                                IoCtrl.showMesg(MaintainDeviceActivity.this, getString(R.string.connstus_max_number));
                            } else {
                                IoCtrl.showMesg(MaintainDeviceActivity.this, getString(R.string.connstus_wrong_password));
                            }
                        }
                    }
                    break;
                }
                case 897: { // format external storage response
                    if (progress_dialog != null) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }
                    // Only byte 4 of the reply decides the outcome, with 0 meaning success.
                    if (data[4] == (byte) 0) {
                        IoCtrl.showMesg(MaintainDeviceActivity.this, getString(R.string.host_setting_formateing_success));
                    } else {
                        IoCtrl.showMesg(MaintainDeviceActivity.this, getString(R.string.host_setting_formateing_fail));
                    }

                    break;
                }
                case 32773: { // reboot reply
                    if (progress_dialog != null) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }
                    // A state of 0 counts as success, and the connection to the host is then
                    // closed by disConnect.
                    int state = DataTransUtil.byteArrayToInt_Little(data, 0);
                    if (state == 0) {
                        m_IpCamManager.disConnect(hostDevBean.did);
                        IoCtrl.showMesg(MaintainDeviceActivity.this, getString(R.string.host_setting_reboot_success));
                    } else {
                        IoCtrl.showMesg(MaintainDeviceActivity.this, getString(R.string.host_setting_reboot_fail));
                    }
                    break;
                }
                case 33045: { // reset response
                    if (progress_dialog != null) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }
                    // On success an Opera.SettingReBoot event is posted on the EventBusBox bus in
                    // addition to the toast.
                    int state = DataTransUtil.byteArrayToInt_Little(data, 0);
                    if (state == 0) {
                        IoCtrl.showMesg(MaintainDeviceActivity.this, getString(R.string.host_setting_success));
                        EventBusBox.getDefault(MaintainDeviceActivity.this).post(new Opera.SettingReBoot());
                    } else {
                        IoCtrl.showMesg(MaintainDeviceActivity.this, getString(R.string.host_setting_fail));
                    }
                    break;
                }
            }
        }
    };

    @Override
    public void onConnect(P2p_Action_Response action_response) {
        // Null responses and responses flagged isUdpBack are ignored. ret_Connect becomes
        // msg.what, so the values 0, 1 and 2 select the connection cases, and "resp" is null
        // because those cases never read data.
        if (action_response == null) {
            return;
        }
        if (action_response.isUdpBack) {
            return;
        }
        String did = action_response.did;
        if (did.equals(DID)) {
            Bundle b = new Bundle();
            b.putString("did", did);
            b.putByteArray("resp", null);
            Message msg = handler.obtainMessage();
            msg.what = action_response.ret_Connect;
            msg.setData(b);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onCmdIn(P2p_Action_Response action_response) {
        if (action_response == null) {
            return;
        }
        // The first ioCtrlType entry becomes msg.what, so command types and connection states
        // share one switch; the payload travels as "resp" for the byte checks in the handler.
        Ret_Cmd ret_cmd = action_response.ret_CmdIn;
        byte[] data = ret_cmd.data;
        int[] ioCtrlType = ret_cmd.ioCtrlType;
        String did = action_response.did;
        if (did.equals(DID)) {
            Bundle b = new Bundle();
            b.putString("did", did);
            b.putByteArray("resp", data);
            Message msg = handler.obtainMessage();
            msg.what = ioCtrlType[0];
            msg.setData(b);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onCmdOut(P2p_Action_Response action_response) {

    }

    @Override
    public void onVideo(P2p_Action_Response action_response) {

    }

    /**
     * In the foreground it sends a keep-alive with ALIVE_VALUE and reschedules itself. In the
     * background it does not reschedule, which ends the chain, and it calls keepDisConnect with 2.
     */
    Runnable keepAliveRun = new Runnable() {
        @Override
        public void run() {
            if (!AppUtil.isBackground(getApplicationContext())) {
                LogBox.v("-----云存储界面，下发60s保活指令");
                isBackground = false;
                m_IpCamManager.sendCmd(CMDUtil.deviceKeepAliveReq(hostDevBean.did, ALIVE_VALUE));
                // 55 * 1000 = 55 000 ms between requests, counted from each run.
                handler.postDelayed(this, 55 * 1000);
            } else {
                isBackground = true;
                DeviceConnectUtil.keepDisConnect(m_IpCamManager, hostDevBean, 2);
            }
        }
    };

    @Override
    public void onLanSearch(ArrayList<LanSearchData> _alLanDev) {

    }
}
