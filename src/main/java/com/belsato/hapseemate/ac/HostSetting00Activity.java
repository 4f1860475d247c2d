/*
 * Drives the settings screen for one camera, picked by the "_did" extra from the shared OWN
 * registry. It shows or hides each settings row by device type, sharing access and connection
 * mode, and opens sub-screens or sends binary commands through the IpCamManager singleton. Device
 * results arrive through the IpCamInterFace callbacks onConnect and onCmdIn, are packed into a
 * Bundle ("did", "resp") and posted to handler, whose switch on msg.what updates the camera record
 * and the views. Server calls return on webHandler, and firmware lookups return on updateHandler.
 * A firmware upgrade is a chain: an upgrade request, a 130-second progress timer in progressGo,
 * then a device-info query whose reply in case 817 decides success by comparing versions kept in
 * PreferBox.
 */
package com.belsato.hapseemate.ac;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.TimeZoomSettingActivity;
import com.belsato.hapseemate.ui.dialog.DialogNetUpdate;
import com.belsato.hapseemate.ui.dialog.old.DialogDevUpdateProgress;
import com.belsato.hapseemate.ui.dialog.old.DialogMesg;
import com.belsato.hapseemate.ui.dialog.old.DialogSingleButtonMesg;
import com.belsato.hapseemate.ui.dialog.old.DialogchangPWMesg;
import com.belsato.hapseemate.ui.dialog.old.ProgressDialogMesg;
import com.belsato.hapseemate.ui.other.TitleView;
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox;
import com.belsato.own.app.OWN;
import com.belsato.own.app.Opera;
import com.belsato.own.app.Power;
import com.belsato.own.box.AppUtil;
import com.belsato.own.box.CommUtil;
import com.belsato.own.box.CustomCommand;
import com.belsato.own.box.DataTransUtil;
import com.belsato.own.box.DeviceConnectUtil;
import com.belsato.own.box.DeviceUtil;
import com.belsato.own.box.IoCtrl;
import com.belsato.own.box.LanguageBox;
import com.belsato.own.box.LogBox;
import com.belsato.own.box.PreferBox;
import com.belsato.own.box.ThreadManager;
import com.belsato.own.box.UpdateCheckUtil;
import com.belsato.own.box.Util;
import com.belsato.own.md.db.Device;
import com.belsato.own.md.db.Mapping;
import com.belsato.own.md.mate.CameraMate;
import com.belsato.own.md.net.NetVersionBean;
import com.belsato.own.md.net.VersionArray;
import com.belsato.own.md.old.GsonResultBean;
import com.belsato.own.net.UnMappingNet;
import com.belsato.own.net.httputil.AESUtil;
import com.belsato.own.net.httputil.HttpSyncPostUtil;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.ixrelor.ipcam.lib.control.Ret_Cmd;
import com.ixrelor.ipcam.lib.util.CMDUtil;
import com.ixrelor.ipcam.lib.util.NetworkUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.activity.GGGGUtil;
import com.gyf.immersionbar.ImmersionBar;
import com.kyleduo.switchbutton.SwitchButton;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.renrotor.sdk.UNADFeedAd;
import com.renrotor.sdk.UNADFeedAdView;
import com.renrotor.sdk.dto.AdError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * Acts as the click listener for the rows registered in bindElement and as the IpCamInterFace
 * target, registered with the manager in onCreate and removed in onDestroy.
 */
public class HostSetting00Activity extends AppCompatActivity implements View.OnClickListener, IpCamInterFace {

    public static boolean islinkalarm;
    /**
     * hostName and DID are static, so they hold the values from the most recently created
     * instance. Most commands and all reply filtering in this class use DID.
     */
    public static String hostName;// 设备名称
    public static String DID;// 设备did
    /**
     * Set to 1 in onCreate and back to 0 in onDestroy; being static, other code can read it
     * without holding an instance.
     */
    public static int isstart = 0; // 设置页是否处于打开状态
    /**
     * Created at most once per activity by updateHandler; while it is non-null, later new-firmware
     * results do not open another dialog. It is cleared in onDestroy.
     */
    private DialogNetUpdate dmesg;
    private CameraMate hostDevBean;
    /**
     * newPWD is held after the password-change command is sent, because case 819 and the
     * PUSH_ADD_MAPPING handler both read it later.
     */
    private String newPWD;// 新密码
    private String oldPWD;// 老密码
    private String updateInfo;
    /**
     * DELETE_DEV and PUSH_SOUND share the value 1 but are handled by different handlers
     * (webHandler and mHandler), so they never meet. PUSH_ADD_MAPPING matches the literal 2 passed
     * to HttpSyncPostUtil for the password sync.
     */
    private static final int DELETE_DEV = 1;// 删除设备
    private static final int PUSH_SOUND = 1;
    private static final int PUSH_ADD_MAPPING = 2;
    private static final int UPDATA = 7;
    private String duallight;
    private RelativeLayout rl_host_motion_setting;
    private RelativeLayout rl_host_time_setting;
    private RelativeLayout rl_cloud_record;
    private RelativeLayout rl_host_share_setting;
    private RelativeLayout rl_host_loudspeaker_setting;
    private RelativeLayout rl_host_mic_setting;
    private RelativeLayout rl_host_dual_light_setting;
    private RelativeLayout rl_host_wifi_setting;
    private RelativeLayout rl_host_wifi_setting_reset;
    private RelativeLayout rl_host_pwd;
    private RelativeLayout rl_maintain;
    private RelativeLayout rl_dev_info;
    private RelativeLayout rl_dev_iccid_info;
    private TextView tvDelete;
    private TextView tvDid;
    private TextView tv_buildiccid;
    private TextView tv_build;
    private SwitchButton switch_flip;
    private RelativeLayout rl_flip;
    private RelativeLayout rl_baozhang;
    /**
     * A single shared loading dialog. Each request that shows one replaces this field, and reply
     * handlers dismiss it and set it to null so later checks see no dialog.
     */
    private ProgressDialogMesg progress_dialog = null;
    private TextView tv_set_recode;
    private RelativeLayout rl_motionflow;
    private RelativeLayout lcd_layout;
    private RelativeLayout petTrackingLayout;
    /**
     * Stays -1 until the first pet-tracking report in case 33173; the switch listener set in
     * bindElement ignores changes while it is -1.
     */
    private int petTrackStatus = -1;
    private SwitchButton switchPetTrack;
    /**
     * Used as the argument of each upgrade request (command 33046), both from mHandler and from
     * the firmware dialog.
     */
    private final int flg_edit = 0;
    private IpCamManager m_IpCamManager = null;
    private final int daulindex = 0;
    /**
     * Starts at 1. The first wifi-list reply (837) brings it to 0 and dismisses the loading
     * dialog, and case 33125 dismisses the dialog only once it has reached 0.
     */
    private int hide_loading_req_time = 1;
    /**
     * The "from" extra. The value "real" skips the on-demand connect in onCreate and the
     * disconnects in onDestroy and keepAliveRun, and it switches onPause to an immediate
     * background check.
     */
    String from = "";

    /**
     * Main-thread handler for PUSH_SOUND results and UPDATA upgrade requests. It also carries
     * keepAliveRun reposts and delayed finish() calls; onDestroy sets it to null, which ends those
     * reposts.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case PUSH_SOUND:
                    if (progress_dialog != null) {
                        if (progress_dialog.isShowing()) {
                            progress_dialog.dismiss();
                            progress_dialog = null;
                        }
                    }
                    // msg.obj holds a JSON reply string. A status of "0" resets the stored sound
                    // index for this DID to 0. When status is absent, the "error" text is shown
                    // instead; a reply with neither field throws inside the try, and the catch
                    // only prints the trace.
                    Object objsound = msg.obj;
                    if (objsound != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(objsound.toString());
                            if (jsonObject.has("status")) {
                                String str = jsonObject.getString("status");
                                if (str != null) {
                                    if ("0".equals(str)) {
                                        PreferBox.putInt(DID + "_soundIndex", 0);
                                        IoCtrl.showMesg(HostSetting00Activity.this, getString(R.string.host_setting_success));
                                    } else {
                                        IoCtrl.showMesg(HostSetting00Activity.this, getString(R.string.host_setting_fail));
                                    }
                                } else {
                                    String error = jsonObject.getString("error");
                                    IoCtrl.showMesg(HostSetting00Activity.this, error);
                                }
                            } else {
                                String error = jsonObject.getString("error");
                                IoCtrl.showMesg(HostSetting00Activity.this, error);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case UPDATA:// 固件升级请求
                    // Gated by checkHostState, like every device command here. The loading dialog
                    // it shows stays up until case 33047 of handler dismisses it.
                    if (checkHostState(HostSetting00Activity.this, hostDevBean)) {
                        progress_dialog = new ProgressDialogMesg(HostSetting00Activity.this, getString(R.string.dialog_loading), false);
                        progress_dialog.show();
                        byte[] cmd = AVIOCTRLDEFs.SMsgAVIoctrlUpgradeReq.parseContent(flg_edit);
                        CMD_Head cmd_head = new CMD_Head(DID, 0, 33046, cmd);
                        m_IpCamManager.sendCmd(cmd_head);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Main-thread dispatcher for connection states and command replies alike. msg.what is either
     * ret_Connect from onConnect (0 offline, 1 connecting, 2 connected, 3 failed; resp is null) or
     * ioCtrlType[0] from onCmdIn. A message whose did is not in the OWN registry is dropped before
     * the switch.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            Bundle bundle = msg.getData();
            byte[] resp = bundle.getByteArray("resp");
            String did = bundle.getString("did");
            CameraMate hostDevBeanTmp = OWN.own().getHost(did);
            if (hostDevBeanTmp != null) {
                switch (msg.what) {
                    case 0:
                        if (did.equals(DID)) {
                            if (progress_dialog != null) {
                                if (progress_dialog.isShowing()) {
                                    progress_dialog.dismiss();
                                    progress_dialog = null;
                                }
                            }
                            // In AP mode, a drop to offline shows the delete, share, wifi-reset
                            // and password rows again. This is the reverse of what a successful
                            // login in case 16 hides.
                            if (hostDevBeanTmp.isApMode) {
                                tvDelete.setVisibility(View.VISIBLE);
                                rl_host_share_setting.setVisibility(View.VISIBLE);
                                rl_host_wifi_setting_reset.setVisibility(View.VISIBLE);
                                rl_host_pwd.setVisibility(View.VISIBLE);
                            }
                        }
                        // 离线
                        hostDevBeanTmp.online = 0;
                        break;
                    case 1:
                        // 连接中
                        hostDevBeanTmp.online = 1;
                        // isNetDisconnect is set to true only here, when a low-power camera starts
                        // connecting while the phone has no network.
                        if (did.equals(hostDevBean.did)) {
                            Log.i("TTTUUUU", "----DEV_CONNECTING-----设置不可点击1");
                            if (DeviceUtil.isLowPowerCamera(hostDevBean)) {
                                if (!NetworkUtil.isNetworkAvailable(HostSetting00Activity.this)) {
                                    isNetDisconnect = true;
                                }
                            }
                        }
                        break;
                    // Each failure report opens its own rebind hint dialog, whose only button
                    // closes it.
                    case 3: {// 连接失败
                        hostDevBeanTmp.online = 3;
                        DialogSingleButtonMesg repairDialog = DialogSingleButtonMesg.createDialogConfig();
                        repairDialog.showDialog(HostSetting00Activity.this, getText(R.string.dialog_hint).toString(), getString(R.string.real_ac_rebang), getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                repairDialog.dismissDialog();
                            }
                        });
                        break;
                    }
                    case 2:
                        // Low-power cameras skip the login here: the connection itself makes the
                        // screen mark online 2. It then sends the query set to full-access users,
                        // starts the keep-alive loop once and asks for the battery level.
                        if (DeviceUtil.isLowPowerCamera(hostDevBeanTmp)) {
                            if (progress_dialog != null) {
                                if (progress_dialog.isShowing()) {
                                    progress_dialog.dismiss();
                                    progress_dialog = null;
                                }
                            }
                            if (hostDevBean != null){
                                if (hostDevBean.did.equals(did)){
                                    hostDevBean.online = 2;
                                }
                            }
                            hostDevBeanTmp.online = 2;
                            // Owner, or sharee with access 2, is the full-access test used
                            // throughout this class. Sharees with access 1 get no state queries.
                            if (hostDevBean.isShareDevice && hostDevBean.access == 2 || !hostDevBean.isShareDevice) {
                                sendCmds();
                            }
                            // isSendKeepCmd is true while a keep-alive loop runs. Removing
                            // keepAliveRun from both handlers before posting it leaves a single
                            // pending copy, since the runnable later reposts itself on mHandler.
                            if (!isSendKeepCmd) {
                                if (handler != null) {
                                    if (handler != null) {
                                        if (keepAliveRun != null) {
                                            handler.removeCallbacks(keepAliveRun);
                                        }
                                    }
                                    if (mHandler != null) {
                                        if (keepAliveRun != null) {
                                            mHandler.removeCallbacks(keepAliveRun);
                                        }
                                    }
                                    handler.post(keepAliveRun);
                                }
                            }
                            sendBattayCmd();
                        } else {
                            // Other cameras must log in with the stored password (command 16)
                            // before they are queried; an empty password sends nothing, so the
                            // screen waits. Full-access users pass their user id, others pass 0.
                            if (!TextUtils.isEmpty(hostDevBeanTmp.pw)) {
                                if (hostDevBean.isShareDevice && hostDevBean.access == 2 || !hostDevBean.isShareDevice) {
                                    LogBox.v("---设置页面,连接成功，下发登录指令");
                                    byte[] cmd = IoCtrl.SLOGINReq.createBuff(hostDevBeanTmp.pw.getBytes(), OWN.own().getUserID());
                                    CMD_Head cmd_head = new CMD_Head(did, 0, 16, cmd);
                                    m_IpCamManager.sendCmd(cmd_head);
                                } else {
                                    byte[] cmd = IoCtrl.SLOGINReq.createBuff(hostDevBeanTmp.pw.getBytes(), 0);
                                    CMD_Head cmd_head = new CMD_Head(did, 0, 16, cmd);
                                    m_IpCamManager.sendCmd(cmd_head);
                                }
                            }
                            Log.i("BelsaTo", "---IOCTRL_DEV_LOGIN sent");
                        }
                        break;
                    case 16: {
                        // The first four bytes are a little-endian status: 0 means logged in, 3
                        // means too many connections, and any other value is treated as a wrong
                        // password.
                        int status = DataTransUtil.byteArrayToInt_Little(resp, 0);
                        LogBox.v("----LOGIN：" + status);
                        if (status == 0) {// 登录成功
                            hostDevBeanTmp.online = 2;
                            // A login that succeeds after a wrong-password mark persists the
                            // current password through Device.onKey and clears the mark.
                            if (hostDevBeanTmp.isWrongPwd) {// 更新密码
                                hostDevBeanTmp.isWrongPwd = false;
                                Device.onKey(hostDevBeanTmp.id, hostDevBeanTmp.pw);
                            }
                            // Capability bits: resp[8] bits 0 to 6 map to plan, reset, ruler,
                            // cloud record, LED time, LED view and mobile push, and resp[11] bit 0
                            // maps to month support, read only when the reply has at least 12
                            // bytes. For example, resp[8] = 0x13 sets plan, reset and LED time.
                            // The first five flags are only ever set to true here, while LED view
                            // and push are overwritten on each login.
                            if (resp.length >= 12) {
                                if ((resp[11] & 1) == 1) {
                                    hostDevBeanTmp.isSupportMonthFlag = true;
                                }
                            }
                            if ((resp[8] & 0x01) == 1) {
                                hostDevBeanTmp.isSupportPlanFlag = true;
                            }
                            if ((resp[8] & 0x02) == 2) {// 是否支持恢复出厂
                                hostDevBeanTmp.isResetFlag = true;
                            }
                            if ((resp[8] & 0x04) == 4) {
                                hostDevBeanTmp.isRulerViewFlag = true;
                            }
                            if ((resp[8] & 0x08) == 8) {
                                hostDevBeanTmp.isCloudRecordFlag = true;
                            }
                            if ((resp[8] & 0x10) == 16) {
                                hostDevBeanTmp.isLEDTime = true;
                            }
                            hostDevBeanTmp.isLEDView = (resp[8] & 0x20) == 32;
                            hostDevBeanTmp.isMobPush = (resp[8] & 0x40) == 64;// 是否支持手机推送
                            // The dialog is dismissed and "connected" is reported only for the
                            // camera this screen shows, not for other dids that reach this
                            // handler.
                            if (did.equals(DID)) {
                                if (progress_dialog != null) {
                                    if (progress_dialog.isShowing()) {
                                        progress_dialog.dismiss();
                                        progress_dialog = null;
                                    }
                                }
                                if (hostDevBean.isApMode) {
                                    tvDelete.setVisibility(View.GONE);
                                    rl_host_share_setting.setVisibility(View.GONE);
                                    rl_host_wifi_setting_reset.setVisibility(View.GONE);
                                    rl_host_pwd.setVisibility(View.GONE);
                                }
                                IoCtrl.showMesg(HostSetting00Activity.this, getString(R.string.connstus_connected));
                            }
                            // Queries follow a successful login only for this screen's camera and
                            // only for full-access users.
                            if (hostDevBean != null && did.equals(hostDevBean.did)) {
                                if (hostDevBean.isShareDevice && hostDevBean.access == 2 || !hostDevBean.isShareDevice) {
                                    sendCmds();
                                }
                            }
                        } else {// 登录错误
                            // Login errors are ignored for low-power cameras. Otherwise, status 3
                            // sets online 5 and keeps the connection. Any other status marks the
                            // password wrong, sets online 3 and disconnects, so checkHostState
                            // then shows the rebind dialog.
                            if (!DeviceUtil.isLowPowerCamera(hostDevBeanTmp)) {
                                if (status == 3) {
                                    hostDevBeanTmp.online = 5;
                                } else {
                                    hostDevBeanTmp.isWrongPwd = true;
                                    hostDevBeanTmp.online = 3;// 设备密码错误
                                    m_IpCamManager.disConnect(hostDevBeanTmp.did);
                                }
                                if (did.equals(DID)) {
                                    if (progress_dialog != null) {
                                        if (progress_dialog.isShowing()) {
                                            progress_dialog.dismiss();
                                            progress_dialog = null;
                                        }
                                    }
                                    if (status == 3) {// 设备连接数量超出了最大连接数量
                                        IoCtrl.showMesg(HostSetting00Activity.this, getString(R.string.connstus_max_number));
                                    } else {
                                        DialogSingleButtonMesg repairDialog = DialogSingleButtonMesg.createDialogConfig();
                                        repairDialog.showDialog(HostSetting00Activity.this, getText(R.string.dialog_hint).toString(), getString(R.string.real_ac_rebang), getString(R.string.ok), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                repairDialog.dismissDialog();
                                            }
                                        });
                                    }
                                }
                            }
                        }
                        break;
                    }
                    case 817: {
                        if (progress_dialog != null) {
                            if (progress_dialog.isShowing()) {
                                progress_dialog.dismiss();
                                progress_dialog = null;
                            }
                        }
                        // Replies shorter than 56 bytes carry no version block. They can only
                        // close a pending upgrade check, which is then reported as failed, and the
                        // case returns without touching any stored version.
                        if (resp.length < 56) {
                            try {
                                if (resp.length > 55 && (resp[55] & 0x08) == 8) {
                                    hostDevBeanTmp.isReordDownload = true;
                                }
                                if (checkVersionOnfinish || isstartupdate) {
                                    checkVersionOnfinish = false;
                                    isstartupdate = false;
                                    if (ddp != null && ddp.dialogIsNotNull()) {
                                        if (ddp.isShow())
                                            ddp.complite(false, HostSetting00Activity.this);
                                    } else {
                                        ddp = new DialogDevUpdateProgress();
                                        ddp.showDialog(HostSetting00Activity.this, max);
                                        ddp.setProgress(max);
                                        ddp.complite(false, HostSetting00Activity.this);
                                    }
                                    PreferBox.putBoolean(DID + "update_dev_cancel_did", false);
                                    EventBusBox.getDefault(HostSetting00Activity.this).post(new Opera.ChangeDevVersion(hostDevBean.did, hostDevBean.versionBuild, false));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return;
                        }
                        byte[] temp = new byte[16];
                        byte[] temp0 = new byte[4];
                        byte[] temp1 = new byte[4];
                        byte[] temp2 = new byte[4];
                        byte[] temp3 = new byte[4];
                        byte[] temp4 = new byte[8];
                        System.arraycopy(resp, 16, temp, 0, 16);
                        System.arraycopy(resp, 32, temp0, 0, 4);
                        System.arraycopy(resp, 36, temp1, 0, 4);
                        System.arraycopy(resp, 40, temp2, 0, 4);
                        System.arraycopy(resp, 44, temp3, 0, 4);
                        System.arraycopy(resp, 48, temp4, 0, 8);
                        int v1 = DataTransUtil.byteArrayToShort_Little(Arrays.copyOfRange(temp4, 0, 0 + 2), 0);
                        int v2 = DataTransUtil.byteArrayToShort_Little(Arrays.copyOfRange(temp4, 2, 2 + 2), 0);
                        int v3 = DataTransUtil.byteArrayToShort_Little(Arrays.copyOfRange(temp4, 4, 4 + 2), 0);
                        String pV = DataTransUtil.byteArrayToInt_Little(temp0) + "";
                        // 版本号
                        String version = "V" + v1 + "." + v2 + "." + v3 + "." + pV;
                        // Outside an upgrade check, the version is recorded without the "V"
                        // prefix, both in memory and in PreferBox, as the baseline that a later
                        // check compares against.
                        if (!checkVersionOnfinish && !isstartupdate) {// 不是升级检查回调
                            versionOld = v1 + "." + v2 + "." + v3 + "." + pV;
                            PreferBox.putString(DID + "before_update_dev_version", versionOld);
                        }
                        // versionBuild is overwritten only for this screen's camera; the check
                        // below and versionCheck both read it.
                        if (did.equals(hostDevBean.did)) {
                            hostDevBean.versionBuild = version;
                        }
                        updateInfo = String.valueOf(v1);
                        // type pads v1 to four digits: 5 becomes "0005", 42 becomes "0042", 123
                        // becomes "0123", and values with four or more digits stay as they are.
                        // The padded form is only logged.
                        String type = Integer.toString(v1);
                        LogBox.v("----v1:" + v1);
                        if (type.length() == 1) {
                            type = "000" + v1;
                        } else if (type.length() == 2) {
                            type = "00" + v1;
                        } else if (type.length() == 3) {
                            type = "0" + v1;
                        }
                        LogBox.v("----type:" + type);
                        // Upgrade-check mode is armed by the end of progressGo's timer or by
                        // onResume after a cancel. Both flags are cleared first, so a second 817
                        // reply is handled as a normal read.
                        if (checkVersionOnfinish || isstartupdate) {
                            checkVersionOnfinish = false;
                            isstartupdate = false;
                            // Reloaded from PreferBox because versionOld in memory is empty when a
                            // new activity instance was armed by onResume.
                            versionOld = PreferBox.getString(DID + "before_update_dev_version", "");
                            if (hostDevBean != null && hostDevBean.versionBuild != null) {
                                // The upgrade counts as failed when the reported version still
                                // equals the version stored before the upgrade started (kept with
                                // or without its "V"); otherwise it counts as succeeded.
                                if (hostDevBean.versionBuild.equals(versionOld) || hostDevBean.versionBuild.equals("V" + versionOld)) {// 升级失败
                                    try {
                                        if (ddp != null && ddp.dialogIsNotNull()) {
                                            if (ddp.isShow())
                                                ddp.complite(false, HostSetting00Activity.this);
                                        } else {
                                            ddp = new DialogDevUpdateProgress();
                                            ddp.showDialog(HostSetting00Activity.this, max);
                                            ddp.setProgress(max);
                                            // The listener on this freshly created dialog lets a
                                            // cancel set the cancel flag, and on dismissal it runs
                                            // versionCheck once to look for firmware on the
                                            // server.
                                            ddp.setOnCancelXListener(new DialogDevUpdateProgress.onCancelXListener() {
                                                @Override
                                                public void onCancelX() {
                                                    // 支持取消操作
                                                    PreferBox.putBoolean(DID + "update_dev_cancel_did", true);
                                                }

                                                @Override
                                                public void onDismiss() {
                                                    if (!hasshowu) {// 禁止进入过多余的弹窗
                                                        versionCheck();
                                                        hasshowu = true;
                                                    }
                                                }
                                            });
                                            ddp.complite(false, HostSetting00Activity.this);
                                        }
                                        // Clearing the cancel flag keeps onResume from arming
                                        // another check. ChangeDevVersion is posted with false
                                        // here and with true on the success path below.
                                        PreferBox.putBoolean(DID + "update_dev_cancel_did", false);
                                        EventBusBox.getDefault(HostSetting00Activity.this).post(new Opera.ChangeDevVersion(hostDevBean.did, hostDevBean.versionBuild, false));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return;
                                }
                            }
                            // The version differs from the baseline, so the upgrade is shown as
                            // complete, the badge is recomputed and ChangeDevVersion is posted
                            // with true.
                            try {
                                if (ddp != null && ddp.dialogIsNotNull()) {
                                    if (ddp.isShow())
                                        ddp.complite(true, HostSetting00Activity.this);
                                } else {
                                    ddp = new DialogDevUpdateProgress();
                                    ddp.showDialog(HostSetting00Activity.this, max);
                                    ddp.setProgress(max);
                                    ddp.complite(true, HostSetting00Activity.this);
                                }

                                if (hostDevBeanTmp.did.equals(hostDevBean.did)) {// 当前设备升级了
                                    hostDevBean.isNewBuild = false;// 重置状态
                                    if ((hostDevBean.isShareDevice && hostDevBean.access == 2 || !hostDevBean.isShareDevice) && hostDevBean.isNewBuild) {
                                        tv_build.setVisibility(View.VISIBLE);
                                    } else {
                                        tv_build.setVisibility(View.GONE);
                                    }
                                }
                                for (CameraMate mate2 : OWN.own().getCameras()) {
                                    if (mate2.did.equals(hostDevBean.did)) {
                                        CameraMate current = hostDevBean;
                                    }
                                }
                                PreferBox.putBoolean(DID + "update_dev_cancel_did", false);
                                EventBusBox.getDefault(HostSetting00Activity.this).post(new Opera.ChangeDevVersion(hostDevBean.did, hostDevBean.versionBuild, true));
                                if (hostDevBean.isShareDevice && hostDevBean.access == 2 || !hostDevBean.isShareDevice) {
                                    if (hostDevBean.isNewBuild) {
                                        tv_build.setVisibility(View.VISIBLE);
                                    } else {
                                        tv_build.setVisibility(View.GONE);
                                    }
                                } else {
                                    tv_build.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return;
                        }
                        // Normal read path: after the first version read, versionCheck asks the
                        // server whether newer firmware exists, and hasshowu limits that to once
                        // per activity.
                        if (!hasshowu) {// 禁止进入过多余的弹窗
                            versionCheck();
                            hasshowu = true;
                        }
                        break;
                    }
                    case 819: {
                        // A zero status stores the new password in memory, then sends it
                        // AES-encrypted with the user token to the server. The reply returns on
                        // webHandler as PUSH_ADD_MAPPING (2), and the loading dialog stays up
                        // until then.
                        if (DataTransUtil.byteArrayToInt_Little(resp, 0) == 0) {
                            hostDevBean.pw = newPWD;
                            Map<String, String> param = new HashMap<String, String>();
                            param.put("utoken", PreferBox.getString("token", ""));
                            param.put("did", AESUtil.encryptDataweb(DID));
                            param.put("pwd", AESUtil.encryptDataweb(newPWD));
                            Map<String, String> url = new HashMap<String, String>();
                            url.put("url", Power.Url.API_DEV_UPDATE_PWD_URL);
                            new HttpSyncPostUtil(HostSetting00Activity.this.webHandler, 2).execute(url, param);
                        } else {
                            if (progress_dialog != null) {
                                if (progress_dialog.isShowing()) {
                                    progress_dialog.dismiss();
                                    progress_dialog = null;
                                }
                            }
                            IoCtrl.showMesg(HostSetting00Activity.this, getString(R.string.host_setting_fail));
                        }
                        break;
                    }
                    case 881: {
                        if (progress_dialog != null) {
                            if (progress_dialog.isShowing()) {
                                progress_dialog.dismiss();
                                progress_dialog = null;
                            }
                        }
                        // Byte 4 carries the result: 0 shows success and anything else shows
                        // failure. Replies of four bytes or fewer only close the dialog.
                        byte sResult[] = resp;
                        if (sResult.length > 4) {
                            if (sResult[4] == 0) {
                                IoCtrl.showMesg(HostSetting00Activity.this, getString(R.string.host_setting_success));
                            } else {
                                IoCtrl.showMesg(HostSetting00Activity.this, getString(R.string.host_setting_fail));
                            }
                        }
                        break;
                    }
                    case 883:
                        if (resp.length > 4) {
                            // A non-zero byte 4 means flip is on. The listener is attached only
                            // after setChecked, so loading the current state does not send a flip
                            // command (880), while later user toggles do; each reply replaces the
                            // listener.
                            if (resp[4] == 0) {// 上下左右翻转关
                                switch_flip.setChecked(false);
                            } else {// 上下左右翻转开
                                switch_flip.setChecked(true);
                            }
                            switch_flip.setOnCheckedChangeListener((buttonView, isChecked) -> switchflip(isChecked));
                        }
                        break;
                    case 837: {// 设备返回wifi列表
                        hide_loading_req_time--;
                        if (hide_loading_req_time == 0) {
                            if (progress_dialog != null) {
                                if (progress_dialog.isShowing()) {
                                    progress_dialog.dismiss();
                                    progress_dialog = null;
                                }
                            }
                        }
                        // Copies one SWifiAp-sized block from the start of the reply into
                        // WifiStatu.
                        byte[] StartResp = resp;
                        byte[] WifiStatu = new byte[AVIOCTRLDEFs.SWifiAp.getTotalSize()];
                        System.arraycopy(StartResp, 0, WifiStatu, 0, AVIOCTRLDEFs.SWifiAp.getTotalSize());
                        break;
                    }
                    case 913://获取电池电量回调
                        LogBox.v("----设置页面，电池电量回调");
                        if (resp != null) {
                            LogBox.v("----设置页面，电池电量回调,data.lengh:" + resp.length);
                            // The battery level is the little-endian int at offset 0, and the USB
                            // charging state is the one at offset 8. A null reply leaves the
                            // previous values.
                            hostDevBeanTmp.nBattryLevel = DataTransUtil.byteArrayToInt_Little(resp, 0);
                            hostDevBeanTmp.bUsbCharging = DataTransUtil.byteArrayToInt_Little(resp, 8);
                            LogBox.v("----设置页面，电池电量回调,nBattryLevel:" + hostDevBeanTmp.nBattryLevel + ",bUsbCharging:" + hostDevBeanTmp.bUsbCharging);
                        }
                        break;
                    case 915://保活反馈
                        LogBox.v("-----565656收到保活反馈");
                        break;
                    case 1290://获取LED灯的状态
                        // Any LED status reply reveals the LED setting row; forceClose is only
                        // logged, and the row opens LedSettingActivity for DID.
                        LogBox.v("获取led灯的状态:" + (int) new IoCtrl.SMsIoctrlLedStatResp(resp).forceClose);
                        ledSettingBtn.setVisibility(View.VISIBLE);
                        ledSettingBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent ledIntent = new Intent(HostSetting00Activity.this, LedSettingActivity.class);
                                ledIntent.putExtra("did", DID);
                                startActivity(ledIntent);
                            }
                        });
                        break;
                    case 33047://固件更新结果回调（0表示开始更新)
                        if (progress_dialog != null) {
                            if (progress_dialog.isShowing()) {
                                progress_dialog.dismiss();
                                progress_dialog = null;
                            }
                        }
                        // Status 0 starts the progress timer in progressGo. Any other status marks
                        // new firmware as still available, shows the badge for this screen's
                        // camera and reports the failure.
                        if (DataTransUtil.byteArrayToInt_Little(resp, 0) == 0) {
                            progressGo();
                        } else {
                            hostDevBeanTmp.isNewBuild = true;
                            if (hostDevBeanTmp.did.equals(hostDevBean.did)) {
                                hostDevBean.isNewBuild = true;
                                tv_build.setVisibility(View.VISIBLE);
                            }
                            IoCtrl.showMesg(HostSetting00Activity.this, getText(R.string.sys_info_update_fail).toString());

                        }
                        for (CameraMate mate2 : OWN.own().getCameras()) {
                            if (mate2.did.equals(hostDevBean.did)) {
                                CameraMate current = hostDevBean;
                            }
                        }
                        break;
                    case 33125: {//单双光是否支持显示回调
                        if (hide_loading_req_time == 0) {
                            if (progress_dialog != null) {
                                if (progress_dialog.isShowing()) {
                                    progress_dialog.dismiss();
                                    progress_dialog = null;
                                }
                            }
                        }
                        // Values 1 to 3 show the dual-light row. The value is kept in LEDMode
                        // either way and passed to LightAC as "mode".
                        int _type = DataTransUtil.byteArrayToInt_Little(resp, 0);
                        if (_type > 0 && _type < 4) {// 双光设置
                            rl_host_dual_light_setting.setVisibility(View.VISIBLE);
                        } else {
                            rl_host_dual_light_setting.setVisibility(View.GONE);
                        }
                        LEDMode = _type;
                        break;
                    }
                    case 33147: {
                        if (progress_dialog != null) {
                            progress_dialog.dismiss();
                            progress_dialog = null;
                        }
                        int type = DataTransUtil.byteArrayToInt_Little(resp, 0);
                        // Any non-negative flow-motion status reveals the motion-flow row;
                        // negative values leave it as bindElement set it.
                        if (type >= 0) {
                            rl_motionflow.setVisibility(View.VISIBLE);
                        }

                        break;
                    }
                    case 33151:
                        if (resp != null && resp.length > 0) {
                            // Non-empty replies store their first little-endian int through
                            // setGGGGState.
                            hostDevBeanTmp.setGGGGState(DataTransUtil.byteArrayToInt_Little(resp, 0));
                        }
                        break;
                    case 33173: {// 宠物跟踪状态
                        // Status 0 or 1 sets the switch before petTrackStatus is assigned. A
                        // listener call caused by the first report therefore sees -1 and sends
                        // nothing. Other status values only update petTrackStatus.
                        int status = DataTransUtil.byteArrayToInt_Little(resp, 0);
                        if (status == 0) {
                            switchPetTrack.setChecked(false);
                        } else if (status == 1) {
                            switchPetTrack.setChecked(true);
                        }
                        petTrackStatus = status;
                        LogBox.v("获取宠物跟踪状态:" + status);
                        break;
                    }
                    case 33175:
                        if (DataTransUtil.byteArrayToInt_Little(resp, 0) == 0) {
                            IoCtrl.showMesg2(HostSetting00Activity.this, getString(R.string.host_setting_success));
                        } else {
                            IoCtrl.showMesg2(HostSetting00Activity.this, getString(R.string.host_setting_fail));
                        }
                        break;
                }
            }
        }
    };

    // ============================网络请求===============================
    @SuppressLint("HandlerLeak")
    private final Handler webHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case DELETE_DEV:
                        if (progress_dialog != null) {
                            progress_dialog.dismiss();
                            progress_dialog = null;
                        }
                        // Server status codes: "0" deletes, "-1" is a platform error, "-2" means
                        // the delete failed, "-3" is an expired token (a disconnect event, then
                        // logout on OK), and "-4" means not logged in. Other codes show nothing.
                        Object obj = msg.obj;
                        if (obj != null) {
                            Log.i("BelsaTo", "DELETE_DEV:" + obj.toString());
                            Gson gson = new Gson();
                            TypeToken<GsonResultBean<String>> type = new TypeToken<GsonResultBean<String>>() {
                            };
                            GsonResultBean<String> bean = gson.fromJson(obj.toString(), type.getType());
                            String status = bean.getStatus();
                            if (bean.getStatus() != null) {
                                if ("0".equals(status)) {
                                    // Only owned devices get the reset command (33044) before
                                    // deletion. The 500 ms sleep runs on the main thread and
                                    // separates that command from the disconnect that deleteMethod
                                    // starts on the thread pool.
                                    if (!hostDevBean.isShareDevice) {     // 我的设备
                                        // 恢复出厂设置
                                        byte[] cmd = AVIOCTRLDEFs.SMsgAVIoctrlSetResetReq.parseContent(1);
                                        CMD_Head cmd_head = new CMD_Head(DID, 0, 33044, cmd);
                                        m_IpCamManager.sendCmd(cmd_head);

                                        Thread.sleep(500);
                                    }
                                    ThreadManager.getThreadPollProxy().execute(() -> {
                                        deleteMethod();
                                    });
                                } else if ("-1".equals(status)) {
                                    IoCtrl.showMesg(HostSetting00Activity.this, getString(R.string.platform_error));
                                } else if ("-2".equals(status)) {
                                    IoCtrl.showMesg(HostSetting00Activity.this, getString(R.string.delete_device_failed));
                                } else if ("-3".equals(status)) {
                                    EventBusBox.getDefault(HostSetting00Activity.this).post(new Opera.CameraDisConnect());
                                    DialogSingleButtonMesg repairDialog = DialogSingleButtonMesg.createDialogConfig();
                                    repairDialog.showDialog(HostSetting00Activity.this, getText(R.string.dialog_hint).toString(), getString(R.string.the_token_overdue_invalid), getString(R.string.ok), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            repairDialog.dismissDialog();
                                            Util.logout(HostSetting00Activity.this);
                                        }
                                    });
                                } else if ("-4".equals(status)) {
                                    IoCtrl.showMesg(HostSetting00Activity.this, getString(R.string.not_login));
                                }
                            }
                        } else {
                            IoCtrl.showMesg(HostSetting00Activity.this, getString(R.string.sys_err));
                        }
                        break;
                    case PUSH_ADD_MAPPING:// 修改密码同步到服务器
                        if (progress_dialog != null) {
                            if (progress_dialog.isShowing()) {
                                progress_dialog.dismiss();
                                progress_dialog = null;
                            }
                        }
                        Object objpush = msg.obj;
                        if (objpush != null) {
                            Gson gson = new Gson();
                            TypeToken<GsonResultBean<String>> type = new TypeToken<GsonResultBean<String>>() {
                            };
                            GsonResultBean<String> bean = gson.fromJson(objpush.toString(), type.getType());
                            String status = bean.getStatus();
                            Log.i("BelsaTo", "edit password json:" + objpush.toString());
                            // The server accepted the new password. It is persisted locally with
                            // Device.onKey, and the connection, opened with the old password, is
                            // dropped.
                            if ("0".equals(status)) {
                                hostDevBean.pw = newPWD;
                                Device.onKey(hostDevBean.id, newPWD);
                                IoCtrl.showMesg(HostSetting00Activity.this, getString(R.string.host_setting_success));
                                m_IpCamManager.disConnect(hostDevBean.did);
                            } else {
                                if ("-3".equals(status)) {
                                    EventBusBox.getDefault(HostSetting00Activity.this).post(new Opera.CameraDisConnect());
                                    DialogSingleButtonMesg repairDialog = DialogSingleButtonMesg.createDialogConfig();
                                    repairDialog.showDialog(HostSetting00Activity.this, getText(R.string.dialog_hint).toString(), getString(R.string.the_token_overdue_invalid), getString(R.string.recode_setting_off), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            repairDialog.dismissDialog();
                                            Util.logout(HostSetting00Activity.this);
                                        }
                                    });
                                } else {
                                    DialogMesg dialogMesg = new DialogMesg();
                                    dialogMesg.showDialog(HostSetting00Activity.this, getText(R.string.dialog_hint).toString(), getString(R.string.host_setting_fail), getText(R.string.cancel).toString(), getText(R.string.ac_setting_again).toString(), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialogMesg.dismissDialog();
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialogMesg.dismissDialog();
                                            Map<String, String> param = new HashMap<String, String>();
                                            param.put("utoken", PreferBox.getString("token", ""));
                                            param.put("did", AESUtil.encryptDataweb(DID));
                                            param.put("pwd", AESUtil.encryptDataweb(newPWD));
                                            Map<String, String> url = new HashMap<String, String>();
                                            url.put("url", Power.Url.API_DEV_UPDATE_PWD_URL);
                                            new HttpSyncPostUtil(webHandler, 2).execute(url, param);
                                        }
                                    });
                                }
                            }
                        } else {
                            IoCtrl.showMesg(HostSetting00Activity.this, getString(R.string.sys_err));
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Serializes the cameras whose id is 99999999 as a JSON array of did, pwd and name; deleteHost
     * stores the result under "olddevlist". Returns "[]" when no camera matches, and "" only if a
     * JSONException occurs.
     */
    private String createJson3() {
        String jsonString = "";
        try {
            JSONArray json = new JSONArray();
            JSONObject jsonm;
            for (CameraMate device : OWN.own().getCameras()) {
                if (device.id == 99999999) {
                    jsonm = new JSONObject();
                    jsonm.put("did", device.did);
                    jsonm.put("pwd", device.pw);
                    jsonm.put("name", device.name);
                    json.put(jsonm);
                }
            }
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonString;
    }

    /**
     * Asks for confirmation, then deletes in one of two ways. Cameras with id 99999999 are
     * disconnected and removed locally right away, and the screen closes after 500 ms. Others go
     * through the server delete request, whose DELETE_DEV reply in webHandler runs deleteMethod.
     * Without a network, only a message is shown.
     */
    private void deleteHost(final CameraMate mate) {
        String error = getString(R.string.net_work_err);
        if (!CommUtil.isNetworkAvailable(HostSetting00Activity.this)) {
            IoCtrl.showMesg(HostSetting00Activity.this, error);
            return;
        }
        DialogMesg dialogMesg = new DialogMesg();
        dialogMesg.showDialog(HostSetting00Activity.this, getText(R.string.dialog_hint).toString(), getString(R.string.host_delete_dev), getText(R.string.cancel).toString(), getText(R.string.host_delete).toString(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMesg.dismissDialog();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMesg.dismissDialog();
                // 删除本地设备
                LogBox.v("-------删除id》" + mate.id);
                if (mate.id == 99999999) {
                    PreferBox.deleteValueForInt(HostSetting00Activity.this, mate.did + "_switch");
                    m_IpCamManager.disConnect(mate.did);
                    m_IpCamManager.removeApi(mate.did);
                    // The click listener already runs on the main thread, so runOnUiThread
                    // executes this at once. The camera is removed from the list before
                    // createJson3, so the saved list no longer contains it.
                    HostSetting00Activity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mate != null) {
                                CameraMate d = mate;
                                String did = d.did;
                                // 刷新界面
                                EventBusBox.getDefault(HostSetting00Activity.this).post(new Opera.CameraAdapterRefresh(did));
                                String path = Util.getImagePathByDid2(HostSetting00Activity.this, did);
                                if (path != null) {
                                    Util.deleteDir(path);
                                }
                                PreferBox.putString(did + "snapshot", "");
                                boolean isFind = false;
                                // Mappings whose getMob() is true are deleted locally, and a
                                // single unmapping built by Mapping.onSave(did) follows after the
                                // loop. Other mappings are flagged deleted, saved and unmapped one
                                // by one.
                                for (Mapping mapping : Mapping.onDeviceList(did)) {
                                    if (mapping.getMob()) {
                                        mapping.delete();
                                        isFind = true;
                                    } else {
                                        mapping.setDelete(true);
                                        mapping.save();
                                        new UnMappingNet(mapping);
                                    }
                                }
                                if (isFind) {
                                    new UnMappingNet(Mapping.onSave(did));
                                }
                                OWN.own().getCameras().remove(mate);
                                String resStr = createJson3();
                                Log.i("BelsaTo", "delreaddevstr:" + resStr);
                                PreferBox.putString("olddevlist", resStr);
                                IoCtrl.showMesg(HostSetting00Activity.this, getString(R.string.host_delete_success));
                                EventBusBox.getDefault(HostSetting00Activity.this).post(new Opera.SaveResult(0));
                                EventBusBox.getDefault(HostSetting00Activity.this).post(new Opera.SaveResult(1));
                                EventBusBox.getDefault(HostSetting00Activity.this).post(new Opera.DeleteDev());
                            }
                        }
                    });
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 500);
                    return;
                }
                // Server path: sends the encrypted did with the share flag, share device id and
                // master id; the reply arrives on webHandler as DELETE_DEV.
                progress_dialog = new ProgressDialogMesg(HostSetting00Activity.this, getString(R.string.dialog_deleteing), false);
                progress_dialog.show();
                Map<String, String> param = new HashMap<>();
                param.put("utoken", PreferBox.getString("token", ""));
                param.put("did", AESUtil.encryptDataweb(hostDevBean.did));
                param.put("isShareDevice", hostDevBean.isShareDevice ? "true" : "false");    // 是否是分享设备
                param.put("shareDeviceId", Integer.toString(hostDevBean.shareDeviceId));   // 分享设备id
                param.put("masterId", Integer.toString(hostDevBean.shareMasterId));
                Map<String, String> url = new HashMap<>();
                url.put("url", Power.Url.API_DEV_DEL_URL);
                new HttpSyncPostUtil(webHandler, DELETE_DEV).execute(url, param);
            }
        });
    }

    /**
     * Finds the views, starts the ad load and sets each row's visibility from hostDevBean. It must
     * run after hostDevBean is resolved and before any reply handler touches the views. Later
     * rules override earlier ones: AP mode hides warranty, share, wifi-reset and password;
     * access-1 sharees also lose device info, time, record mode and maintenance; low-power cameras
     * lose password and wifi-reset and relabel the record-mode row.
     */
    private void bindElement() {

        mAdContainer = (FrameLayout) findViewById(R.id.flAdContainer);// AD container
        loadAdgo2();

        TitleView mHostSettingTitle = findViewById(R.id.acHostSettingTitle);
        mHostSettingTitle.onData(R.string.host_setting_title);
        mHostSettingTitle.onBack((Activity) this);
        tv_buildiccid = findViewById(R.id.tv_buildiccid_);
        rl_dev_iccid_info = findViewById(R.id.rl_dev_iccid_info);
        rl_baozhang = (RelativeLayout) findViewById(R.id.rl_baozhang);
        rl_baozhang.setOnClickListener(this);
        if(hostDevBean.isApMode) {
            rl_baozhang.setVisibility(View.GONE);
        }
        rl_host_time_setting = findViewById(R.id.rl_host_time_setting);
        rl_host_time_setting.setOnClickListener(this);
        rl_maintain = findViewById(R.id.rl_maintain);
        rl_maintain.setOnClickListener(this);
        rl_dev_info = findViewById(R.id.rl_dev_info);
        rl_dev_info.setOnClickListener(this);
        tvDelete = (TextView) findViewById(R.id.tv_delete);
        tvDelete.setOnClickListener(this);
        rl_motionflow = (RelativeLayout) findViewById(R.id.rl_motionflow);
        tvDid = (TextView) findViewById(R.id.tv_host_dev_did);
        rl_motionflow.setOnClickListener(this);
        // Delete is hidden only for an AP-mode camera that is already connected; handler cases 0
        // and 16 toggle it later.
        if (hostDevBean.isApMode && hostDevBean.online == 2) {
            tvDelete.setVisibility(View.GONE);
        } else {
            tvDelete.setVisibility(View.VISIBLE);
        }
        rl_host_motion_setting = findViewById(R.id.rl_host_motion_setting);// 报警声音设置
        rl_host_motion_setting.setOnClickListener(this);
        rl_host_loudspeaker_setting = findViewById(R.id.rl_host_loudsperker_setting);
        rl_host_loudspeaker_setting.setOnClickListener(this);
        rl_host_mic_setting = findViewById(R.id.rl_host_mic_setting);
        rl_host_mic_setting.setOnClickListener(this);
        rl_host_dual_light_setting = findViewById(R.id.rl_host_dual_light_setting);
        rl_host_dual_light_setting.setOnClickListener(this);
        rl_host_share_setting = findViewById(R.id.rl_host_share_setting);
        rl_host_share_setting.setOnClickListener(this);
        rl_host_pwd = findViewById(R.id.rl_host_pwd);
        rl_host_pwd.setOnClickListener(this);
        rl_flip = (RelativeLayout) findViewById(R.id.rl_flip);
        tv_build = (TextView) findViewById(R.id.tv_build);
        switch_flip = (SwitchButton) findViewById(R.id.switch_flip);
        tv_set_recode = (TextView) findViewById(R.id.tv_set_recode);
        // The field names and layout ids are crossed: rl_host_wifi_setting holds the record-mode
        // row, and rl_host_wifi_setting_reset holds the wifi row. onClick switches on the layout
        // ids.
        rl_host_wifi_setting = findViewById(R.id.rl_host_recode_mode);
        rl_host_wifi_setting.setOnClickListener(this);
        rl_host_wifi_setting_reset = findViewById(R.id.rl_host_wifi_setting);
        rl_host_wifi_setting_reset.setOnClickListener(this);
        lcd_layout = (RelativeLayout) findViewById(R.id.lcd_layout);
        lcd_layout.setOnClickListener(this);

        petTrackingLayout = findViewById(R.id.rl_pet_tracking);
        switchPetTrack = findViewById(R.id.switch_pet_track);

        LogBox.e("iccid:" + hostDevBean.iccid);
        String dev_type = hostDevBean.dev_type;
        DeviceUtil.hindPtz(dev_type);
        // 显示设备did
        tvDid.setText(DID);
        // Device types "21" and "22" get the LCD timeout row.
        if ("21".equals(hostDevBean.dev_type) || "22".equals(hostDevBean.dev_type)) {
            lcd_layout.setVisibility(View.VISIBLE);
        }

        // The pet-tracking row and its switch exist only for types accepted by
        // DeviceUtil.isTelecontrolCar. getPetTrack queries the same types.
        if (DeviceUtil.isTelecontrolCar(hostDevBean.dev_type)) {
            petTrackingLayout.setVisibility(View.VISIBLE);
            switchPetTrack.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (petTrackStatus != -1) {
                    onSwitchPetTrack(isChecked);
                }
            });
        }

        if (hostDevBean.isApMode) {
            rl_host_share_setting.setVisibility(View.GONE);
            rl_host_wifi_setting_reset.setVisibility(View.GONE);
            rl_host_pwd.setVisibility(View.GONE);
        }

        if ((hostDevBean.isShareDevice && hostDevBean.access == 2) ||
                !hostDevBean.isShareDevice) {
            if (hostDevBean.isNewBuild) {
                tv_build.setVisibility(View.VISIBLE);
            } else {
                tv_build.setVisibility(View.GONE);
            }
        } else {
            tv_build.setVisibility(View.GONE);
        }

        rl_cloud_record = (RelativeLayout) findViewById(R.id.rl_cloud_record);
        rl_cloud_record.setOnClickListener(this);
        if (hostDevBean.isShareDevice && hostDevBean.access == 1) {//分享者限制
            rl_dev_info.setVisibility(View.GONE);
            rl_host_pwd.setVisibility(View.GONE);
            rl_host_time_setting.setVisibility(View.GONE);
            rl_host_wifi_setting.setVisibility(View.GONE);
            rl_host_wifi_setting_reset.setVisibility(View.GONE);
            rl_maintain.setVisibility(View.GONE);
            rl_dev_info.setVisibility(View.GONE);
        } else if (DeviceUtil.isLowPowerCamera(hostDevBean)) {
            rl_host_pwd.setVisibility(View.GONE);
            tv_set_recode.setText(R.string.model_work);
            rl_host_wifi_setting_reset.setVisibility(View.GONE);
        } else {
            tv_set_recode.setText(R.string.host_setting_recode_mode);
        }
        // Sharees never see the share row, whatever their access level.
        if (hostDevBean.isShareDevice) {// 是分享设备隐藏分享功能
            rl_host_share_setting.setVisibility(View.GONE);
        }
        // Cloud recording is offered only in the China locale, with a cloudstatus other than "-1"
        // or "-2", to non-restricted users, outside AP mode and for cameras whose id is not
        // 99999999.
        if (!LanguageBox.isChina() || hostDevBean.cloudstatus.equals("-2") || hostDevBean.cloudstatus.equals("-1") || (hostDevBean.isShareDevice && hostDevBean.access == 1) ||
                hostDevBean.isApMode || hostDevBean.id == 99999999) {
            rl_cloud_record.setVisibility(View.GONE);
        }
        // GGGG types replace the wifi-reset row with the ICCID row for full-access users.
        if (GGGGUtil.isGGGGType(hostDevBean.dev_type)) {
            if (((hostDevBean.isShareDevice && hostDevBean.access == 2) ||
                    !hostDevBean.isShareDevice)) {
                rl_host_wifi_setting_reset.setVisibility(View.GONE);
                rl_dev_iccid_info.setVisibility(View.VISIBLE);
                if (hostDevBean != null && hostDevBean.iccid != null && hostDevBean.iccid != "") {
                    tv_buildiccid.setText(hostDevBean.iccid);
                } else {
                    tv_buildiccid.setText("");
                }
                tv_buildiccid.setVisibility(View.VISIBLE);
            }
        }


        // ledSettingBtn is shown only when an LED status reply (1290) arrives. The flip row is
        // skipped for the types that sendCmds also excludes from the video-mode query.
        ledSettingBtn = findViewById(R.id.ly_led_setting);
        //QQ设备不设置翻转
        if (!DeviceUtil.isQQDEV(hostDevBean.dev_type) && !DeviceUtil.isFakeThreeCamera(hostDevBean.dev_type)) {
            rl_flip.setVisibility(View.VISIBLE);
            switch_flip.setOnClickListener(this);
        }
    }

    // ========================设置设备密码=========================
    private boolean sendCmdChangePW(String oldPw, String newPW, String comfirmPw) {
        if (TextUtils.isEmpty(oldPw) || !oldPw.trim().equals(hostDevBean.pw)) {
            IoCtrl.showMesg(HostSetting00Activity.this, getString(R.string.host_setting_old_pwd_err));
            return false;
        }
        if (TextUtils.isEmpty(newPW)) {
            IoCtrl.showMesg(HostSetting00Activity.this, getString(R.string.host_setting_old_pwd_empt));
            return false;
        }
        // The new password is trimmed for this comparison but not for sending: "abc " with
        // confirmation "abc" passes, and "abc " is what goes to the camera.
        if (TextUtils.isEmpty(comfirmPw) || !newPW.trim().equals(comfirmPw)) {
            IoCtrl.showMesg(HostSetting00Activity.this, getString(R.string.host_setting_comfirm_err));
            return false;
        }
        if (oldPw.trim().equals(comfirmPw) || oldPw.trim().equals(newPW)) {
            IoCtrl.showMesg(HostSetting00Activity.this, getString(R.string.host_setting_new_old_same));
            return false;
        }
        if (newPW.equals("123")) {
            IoCtrl.showMesg(HostSetting00Activity.this, getString(R.string.login_pwd_default_rule));
            return false;
        } else if (newPW.contains("'") || newPW.contains("&")) {
            IoCtrl.showMesg(HostSetting00Activity.this, getString(R.string.check_pwd_contain_spec_char));
            return false;
        }
        // newPWD is stored only when the command is actually sent, because case 819 and the server
        // sync read it afterwards.
        if (checkHostState(HostSetting00Activity.this, hostDevBean)) {
            progress_dialog = new ProgressDialogMesg(HostSetting00Activity.this, getString(R.string.dialog_loading), false);
            progress_dialog.show();
            this.newPWD = newPW;
            this.oldPWD = oldPw;
            byte[] cmd = AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.parseContent(oldPw, newPW);
            CMD_Head cmd_head = new CMD_Head(DID, 0, 818, cmd);
            m_IpCamManager.sendCmd(cmd_head);
        } else {
            IoCtrl.showMesg(HostSetting00Activity.this, getString(R.string.host_dev_reconnect));
        }
        return true;
    }

    // ===================切换摄像头上/下/左/右翻转监听事件=======================
    private void switchflip(boolean isCheck) {
        if (checkHostState(this, hostDevBean)) {
            LogBox.v("----执行翻转设置");
            byte status = isCheck ? (byte) 3 : (byte) 0;
            byte[] cmd = AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(hostDevBean.ch, status);
            CMD_Head cmd_head = new CMD_Head(DID, 0, 880, cmd);
            m_IpCamManager.sendCmd(cmd_head);
        }
    }

    /**
     * The baseline firmware version, without the "V" prefix, mirrored in PreferBox under DID +
     * "before_update_dev_version".
     */
    private String versionOld = "";
    /**
     * The last dual-light mode from case 33125 or a HostSettingLEDMode event; it is passed to
     * LightAC.
     */
    private int LEDMode;

    /**
     * Gate for device commands. Low-power cameras always pass; others pass only when online is 2.
     * State 1 and state 0 show a message, state 3 shows the rebind dialog, and any other value,
     * such as 5 from case 16, fails without a message.
     */
    public boolean checkHostState(Context context, CameraMate hostDeviceBean) {
        if (DeviceUtil.isLowPowerCamera(hostDeviceBean)) {
            return true;
        } else {
            if (hostDeviceBean.online == 2) {
                return true;
            } else if (hostDeviceBean.online == 1) {
                IoCtrl.showMesg(context, context.getString(R.string.connstus_connecting));
                return false;
            } else if (hostDeviceBean.online == 3) {
                DialogSingleButtonMesg repairDialog = DialogSingleButtonMesg.createDialogConfig();
                // The dialog is attached to this activity, not to the context argument.
                repairDialog.showDialog(HostSetting00Activity.this, getText(R.string.dialog_hint).toString(), getString(R.string.real_ac_rebang), getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        repairDialog.dismissDialog();
                    }
                });
                return false;
            } else if (hostDeviceBean.online == 0) {
                IoCtrl.showMesg(context, context.getString(R.string.connstus_disconnect));
            }
            return false;
        }
    }

    /**
     * Sends command 33174 with 1 to enable and 0 to disable pet tracking.
     */
    private void onSwitchPetTrack(boolean isChecked) {
        if (isChecked) {
            byte[] content = IoCtrl.SIoctrlPetTrackReq.createBuffer(1);
            CMD_Head cmd_head = new CMD_Head(DID, 0, 33174, content);
            m_IpCamManager.sendCmd(cmd_head);
        } else {
            byte[] content = IoCtrl.SIoctrlPetTrackReq.createBuffer(0);
            CMD_Head cmd_head = new CMD_Head(DID, 0, 33174, content);
            m_IpCamManager.sendCmd(cmd_head);
        }
    }

    /**
     * Handles the server firmware lookup started by versionCheck (code 199). An entry whose
     * version is "1" marks newer firmware: for this camera, the badge shows and, the first time
     * only, a dialog offers the upgrade. An entry with another value clears the badge for this
     * camera, and a null data list clears it as well.
     */
    @SuppressLint("HandlerLeak")
    private final Handler updateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 199://获取最新固件url回调
                    String result = (String) msg.obj;
                    if (result != null) {
                        LogBox.e("----版本请求回调,result:" + result);
                        Gson gson = new Gson();
                        VersionArray versionArray = gson.fromJson(result, VersionArray.class);
                        LogBox.e("----版本请求回调," + versionArray.toString());
                        List<NetVersionBean> data = versionArray.getData();
                        if (data == null) {
                            if (progress_dialog != null) {
                                progress_dialog.dismiss();
                                progress_dialog = null;
                            }
                            tv_build.setVisibility(View.GONE);
                            return;
                        }
                        //  1 是新固件
                        for (NetVersionBean netVersionBean : data) {
                            if (netVersionBean.getVersion().equals("1")) {// 1 是新
                                if (progress_dialog != null) {
                                    progress_dialog.dismiss();
                                    progress_dialog = null;
                                }
                                if (netVersionBean.getDid().equals(hostDevBean.did)) {
                                    hostDevBean.isNewBuild = true;
                                    tv_build.setVisibility(View.VISIBLE);

                                    if (dmesg == null) {
                                        dmesg = new DialogNetUpdate();
                                        dmesg.showDialog(HostSetting00Activity.this, data, "", versionArray.details, getString(R.string.check_new_firmware_tip2), getText(R.string.cancel).toString(),
                                                getText(R.string.dialog_homebase_update_ok).toString(), 0, new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        dmesg.dismissDialog();
                                                    }
                                                }, new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // Confirming sends the upgrade request (33046) with
                                                        // the same gate and loading dialog as mHandler's
                                                        // UPDATA case; the dialog closes either way.
                                                        if (checkHostState(HostSetting00Activity.this, hostDevBean)) {
                                                            progress_dialog = new ProgressDialogMesg(HostSetting00Activity.this, getString(R.string.dialog_loading), false);
                                                            progress_dialog.show();
                                                            byte[] cmd = AVIOCTRLDEFs.SMsgAVIoctrlUpgradeReq.parseContent(flg_edit);
                                                            CMD_Head cmd_head = new CMD_Head(DID, 0, 33046, cmd);
                                                            m_IpCamManager.sendCmd(cmd_head);
                                                        }
                                                        dmesg.dismissDialog();
                                                    }
                                                });
                                    }

                                }
                            } else {// 0 是旧
                                if (netVersionBean.getDid().equals(hostDevBean.did)) {
                                    hostDevBean.isNewBuild = false;
                                    tv_build.setVisibility(View.GONE);
                                }
                            }
                            for (CameraMate mate : OWN.own().getCameras()) {
                                if (mate.did.equals(hostDevBean.did)) {
                                    CameraMate current = hostDevBean;
                                }
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Asks for the battery level through CMDUtil; case 913 is where the battery data is read.
     */
    private void sendBattayCmd() {
        CMD_Head cmd_head = CMDUtil.deviceBattryLevelReq(hostDevBean.did);
        m_IpCamManager.sendCmd(cmd_head);
    }

    private FrameLayout mAdContainer;
    private UNADFeedAd mADManager = null;
    /**
     * Loads one feed ad into mAdContainer. A loaded view is added and rendered, a closed ad
     * empties the container, and a failure leaves it empty.
     */
    private void loadAdgo2() {
        mADManager = new UNADFeedAd(this, "YOUR_ADGO_UNIT_ID", new UNADFeedAd.AdViewListener() {
            @Override
            public void onAdLoaded(UNADFeedAdView adView) {
                // 添加view,需要保证View内的素材不再变化
                mAdContainer.addView(adView);
                //调用rendering接口启动渲染
                adView.render();
            }

            @Override
            public void onAdFailed(AdError error) {
            }

            @Override
            public void onAdClose(UNADFeedAdView adView) {
                //广告被操作关闭时回调，接入方需要将adView移除
                mAdContainer.removeAllViews();
            }

            @Override
            public void onAdClicked(UNADFeedAdView adView) {
            }

            @Override
            public void onAdOpen(UNADFeedAdView adView) {

            }
        });
        mADManager.loadAd();
    }

    /**
     * Order matters here. The extras set DID, the camera is resolved from the registry, the screen
     * registers as the manager's callback target, and only then do bindElement and the commands
     * run. A null camera or manager ends the activity before any view is touched. Access-1 sharees
     * get neither a connection nor any query.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.host_setting00_activity);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  // 防止锁屏
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ImmersionBar.with(this).fitsSystemWindows(true)
                .statusBarColorInt(Color.parseColor("#2abda0"))
                .navigationBarColorInt(Color.BLACK)
                .autoDarkModeEnable(true)
                .init();
        // Registration comes before any early finish(), so the unregister in onDestroy always has
        // a matching register.
        EventBusBox.getDefault(this).register(this);
        isstart = 1;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            hostName = extras.getString("hostName");
            DID = extras.getString("_did");
            from = extras.getString("from");
        }
        hostDevBean = OWN.own().getHost(DID);
        m_IpCamManager = IpCamManager.getInstance();
        if (m_IpCamManager == null || hostDevBean == null) {
            IoCtrl.showMesg(this, getString(R.string.init_fail));
            finish();
            return;
        }
        m_IpCamManager.setIpCamInterFace(this);
        bindElement();
        if (!hostDevBean.isShareDevice || hostDevBean.access != 1) {
            // Low-power cameras outside the "real" flow are connected just for this screen. The
            // automatic reconnect for DID is stopped, a connect mode is set, and connect runs on
            // the thread pool; the resulting state arrives through onConnect.
            if (DeviceUtil.isLowPowerCamera(hostDevBean) && !"real".equals(from)) {// 低功耗设备
                // 低功耗设备创建时，取消自动连接任务，仅连接该设备
                m_IpCamManager.keepBaseconnetStop(DID);
                // GGGG types use connect mode 94, and all others use 126.
                if (GGGGUtil.isGGGGType(hostDevBean.dev_type)) {
                    m_IpCamManager.setconnectmodel(hostDevBean.did, 94);
                } else {
                    m_IpCamManager.setconnectmodel(hostDevBean.did, 126);
                }
                ThreadManager.getThreadPollProxy().execute(new Runnable() {
                    @Override
                    public void run() {
                        m_IpCamManager.connect(hostDevBean.did, hostDevBean.pw);
                    }
                });
                // If the camera is already marked connected, a loading dialog covers the new
                // connect until case 2 dismisses it.
                if (hostDevBean.online == 2) {
                    progress_dialog = new ProgressDialogMesg(HostSetting00Activity.this, 1, getText(R.string.dialog_loading).toString(), true, 8);
                    progress_dialog.show();
                }
            } else {
                // Other cameras are queried here only when already connected; otherwise the login
                // from case 2 and its success in case 16 send the queries later.
                if ((hostDevBean.isShareDevice && hostDevBean.access == 2) || !hostDevBean.isShareDevice) {
                    if (hostDevBean.online == 2) {
                        sendCmds();// 非低功耗设备，直接发送请求
                    }
                }
            }
            if (GGGGUtil.isGGGGType(hostDevBean.dev_type)) {
                onGetICCIDData();
            }
        }
    }

    private void onGetICCIDData() {
        // Requests the ICCID status with argument 0 (command 33150) for GGGG types.
        byte[] content = IoCtrl.SMsgIoctrlGetICCIDStatusReq.createBuff(0);
        CMD_Head cmd_head = new CMD_Head(DID, 0, 33150, content);
        m_IpCamManager.sendCmd(cmd_head);
    }

    /**
     * Sends the state queries whose replies drive row visibility: video mode (882, skipped for
     * types without the flip row), flow-motion status (33146), device info (816), dual-light mode
     * (33124, unless isLEDTime already shows support), LED state (1289) and pet tracking. It is
     * called after a login, after a low-power connection, or directly from onCreate.
     */
    private void sendCmds() {
        if (!DeviceUtil.isQQDEV(hostDevBean.dev_type) && !DeviceUtil.isFakeThreeCamera(hostDevBean.dev_type)) {
            byte[] data = AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq.parseContent(hostDevBean.ch);
            CMD_Head cmd_head = new CMD_Head(DID, 0, 882, data);
            m_IpCamManager.sendCmd(cmd_head);// 获取视频格式
        }
        byte[] data = AVIOCTRLDEFs.SMsgIoctrlGetFlowMotionStatusReq.createBuff(hostDevBean.ch);
        CMD_Head cmd_head = new CMD_Head(DID, 0, 33146, data);
        m_IpCamManager.sendCmd(cmd_head);
        // 获取设备信息
        if (DeviceUtil.isLowPowerCamera(hostDevBean) &&
                hostDevBean.voltage != 1 && !"real".equals(from)) {
            byte[] data1 = AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent();
            CMD_Head cmd_head1 = new CMD_Head(DID, 0, 816, data1);
            m_IpCamManager.sendCmd(cmd_head1);
        } else {
            // In this branch, device info is held back for 50 s after an upgrade started, using
            // the timestamp from progressGo. An upgrade started 30 s ago means no 816 now; one
            // started 60 s ago means it is sent.
            long begin = PreferBox.getLong(DID + "begin_update_dev_");
            if ((System.currentTimeMillis() - begin) > 50 * 1000) {
                byte[] data1 = AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent();
                CMD_Head cmd_head1 = new CMD_Head(DID, 0, 816, data1);
                m_IpCamManager.sendCmd(cmd_head1);
            }
        }
        if (hostDevBean.isLEDTime) {// 支持设置
            rl_host_dual_light_setting.setVisibility(View.VISIBLE);
        } else {
            // 需要获取一次,查看是否支持双光设置
            byte[] data3 = CustomCommand.SIoctrlGetdDoubleLightModeReq.createBuff(0);
            CMD_Head cmd_head3 = new CMD_Head(DID, 0, 33124, data3);
            m_IpCamManager.sendCmd(cmd_head3);
        }
        getLedState();
        getPetTrack();
    }

    boolean isBackground = false;
    /**
     * Set when this screen opens certain child screens; while it is true, onPause leaves a
     * low-power camera connected.
     */
    boolean isJumpO = false;

    @Override
    protected void onResume() {
        super.onResume();
        LogBox.v("---设置页onResume");
        // A cancel flag left by an upgrade dialog arms a version check: the next 817 reply is
        // treated as the upgrade outcome, and the badge is hidden in the meantime.
        if (PreferBox.getBoolean(DID + "update_dev_cancel_did", false)) {
            isstartupdate = true;
            tv_build.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        // For low-power cameras not left for a child screen: in the normal case the app gets 5 s
        // to come back before keepDisConnect, while from "real" the background check happens at
        // once. A voltage of 1 skips both.
        if (DeviceUtil.isLowPowerCamera(hostDevBean) && !isJumpO) {
            if (hostDevBean.voltage != 1 && !"real".equals(from)) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (AppUtil.isBackground(getApplicationContext())) {
                            isSendKeepCmd = false;
                            isBackground = true;
                            DeviceConnectUtil.keepDisConnect(m_IpCamManager, hostDevBean);
                        }
                    }
                }, 5000l);
            } else {
                if (hostDevBean.voltage != 1 && AppUtil.isBackground(getApplicationContext())) {
                    isBackground = true;
                    DeviceConnectUtil.keepDisConnect(m_IpCamManager, hostDevBean);
                }
            }
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops keep-alive. Pending runs are removed from both handlers, and isSendKeepCmd is set
        // to true so case 2 starts no new loop. mHandler and keepAliveRun are nulled so a run
        // already under way does not repost.
        if (hostDevBean != null && DeviceUtil.isLowPowerCamera(hostDevBean)) {
            //停止保活指令
            if (keepAliveRun != null) {
                if (mHandler != null) {
                    mHandler.removeCallbacks(keepAliveRun);
                }
            }
            if (keepAliveRun != null) {
                if (handler != null) {
                    handler.removeCallbacks(keepAliveRun);
                }
            }
            isSendKeepCmd = true;
            mHandler = null;
            keepAliveRun = null;
            if (!"real".equals(from)) {
                DeviceConnectUtil.keepDisConnect(m_IpCamManager, hostDevBean);
            }
        }
        isstart = 0;
        EventBusBox.getDefault(this).unregister(this);
        dmesg = null;
        // Removing the callback target keeps later replies from reaching this screen's handlers.
        m_IpCamManager.removeIpCamInterFace(this);
        super.onDestroy();
    }

    @Override
    public void onCmdOut(P2p_Action_Response response) {

    }

    @Override
    public void onLanSearch(ArrayList<LanSearchData> list) {

    }

    @Override
    public void onVideo(P2p_Action_Response response) {

    }

    @Override
    public void onConnect(P2p_Action_Response response) {
        // Only results for DID are forwarded, with ret_Connect as msg.what and a null resp, so
        // handler cases 0 to 3 do not read resp. Posting to handler moves the work to the main
        // thread, where the Handler was created.
        if (response == null) {
            return;
        }
        if (!response.isUdpBack) {// udp返回结果抛弃
            String did = response.did;
            if (did.equals(DID)) {
                int ret_connect = response.ret_Connect;
                Bundle bundle = new Bundle();
                bundle.putString("did", did);
                bundle.putByteArray("resp", null);
                Message msg = handler.obtainMessage();
                msg.what = ret_connect;
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Only the first ioCtrlType entry picks the case, and the raw reply bytes travel in the
     * Bundle. Connection codes and command codes share the same msg.what space.
     */
    @Override
    public void onCmdIn(P2p_Action_Response response) {
        if (response == null) {
            return;
        }
        Ret_Cmd ret_cmd = response.ret_CmdIn;
        byte[] resp = ret_cmd.data;
        int[] ioCtrlType = ret_cmd.ioCtrlType;
        String did = response.did;
        if (did.equals(DID)) {
            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", resp);
            Message msg = handler.obtainMessage();
            msg.what = ioCtrlType[0];
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    /**
     * Most rows run checkHostState before opening their screen; the cloud record, motion flow, LCD
     * and warranty rows open without it. isJumpO is set for the child screens after which onPause
     * keeps a low-power camera connected.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lcd_layout:
                LcdTimeOutSettingActivity.startLcdTimeOutSettingActivity(HostSetting00Activity.this, DID);
                break;
            case R.id.rl_cloud_record:
                Intent interSR = new Intent(HostSetting00Activity.this, CloudRecordActivity.class);
                interSR.putExtra("did", DID);
                startActivity(interSR);
                break;
            case R.id.rl_host_time_setting:// 日期设置
                if (checkHostState(HostSetting00Activity.this, hostDevBean)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("_did", DID);
                    bundle.putString("dev_type", hostDevBean.dev_type);
                    Intent timeZoomIntent = new Intent(HostSetting00Activity.this, TimeZoomSettingActivity.class);
                    timeZoomIntent.putExtras(bundle);
                    isJumpO = true;
                    startActivity(timeZoomIntent);
                }
                break;
            case R.id.rl_maintain:// 设备维护
                if (checkHostState(HostSetting00Activity.this, hostDevBean)) {
                    Intent maintain = new Intent(HostSetting00Activity.this, MaintainDeviceActivity.class);
                    maintain.putExtra("_did", DID);
                    maintain.putExtra("dev_type", hostDevBean.dev_type);
                    isJumpO = true;
                    startActivity(maintain);
                }
                break;
            case R.id.rl_dev_info:// 系统信息
                if (checkHostState(HostSetting00Activity.this, hostDevBean)) {
                    Intent maintain = new Intent(HostSetting00Activity.this, SystemInfoActivity.class);
                    maintain.putExtra("_did", DID);
                    maintain.putExtra("dev_type", hostDevBean.dev_type);
                    isJumpO = true;
                    startActivity(maintain);
                }

                break;
            case R.id.rl_motionflow:
                Intent interFlow = new Intent(HostSetting00Activity.this, MoveTrackerActivity.class);
                interFlow.putExtra("did", DID);
                startActivity(interFlow);
                break;
            case R.id.rl_host_motion_setting:// 报警声音
                if (hostDevBean != null){
                    if (checkHostState(HostSetting00Activity.this, hostDevBean)) {
                        Intent tent = new Intent(HostSetting00Activity.this, AlarmSettingActivity.class);
                        tent.putExtra("did", DID);
                        tent.putExtra("dev_type", "alarmsound");
                        isJumpO = true;
                        startActivity(tent);
                    }
                }
                break;

            case R.id.rl_host_mic_setting:
                if (hostDevBean != null){
                    if (checkHostState(HostSetting00Activity.this, hostDevBean)) {
                        Intent tent = new Intent(this, VolumeSettingActivity.class);
                        tent.putExtra("did", DID);
                        tent.putExtra("dev_type", "alarmsound");
                        isJumpO = true;
                        startActivity(tent);
                    }
                }
                break;

            case R.id.rl_baozhang:
                Intent intent = new Intent(this, BaozhangActivity.class);
                intent.putExtra("_did", DID);
                intent.putExtra("dev_type", hostDevBean.dev_type);
                intent.putExtra("iccid", hostDevBean.iccid);
                intent.putExtra("devicePwd", hostDevBean.pw);
                intent.putExtra("firmwareVersion", hostDevBean.versionBuild);
                startActivity(intent);
                break;
            case R.id.tv_delete:// 删除设备
                deleteHost(hostDevBean);
                break;
            case R.id.rl_host_share_setting:
                if (hostDevBean != null){
                    if (checkHostState(HostSetting00Activity.this, hostDevBean)) {
                        // A remote id of "-1" shows the share error dialog instead of opening the
                        // share screen.
                        if (hostDevBean.getRemoteId().equals("-1")) {
                            final DialogSingleButtonMesg repairDialog = DialogSingleButtonMesg.createDialogConfig();
                            repairDialog.showDialog(this, getString(R.string.goto_share_device_error_title), getString(R.string.goto_share_device_error_content), getString(R.string.recode_setting_off), v1 -> repairDialog.dismissDialog());
                            return;
                        }
                        Intent deviceShare_intent = new Intent(HostSetting00Activity.this, DeviceShareActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("_did", DID);
                        bundle.putString("dev_pwd", hostDevBean.pw);
                        bundle.putString("devId", hostDevBean.getRemoteId());
                        bundle.putString("hostName", hostDevBean.name);
                        bundle.putString("deviceType", hostDevBean.dev_type);
                        deviceShare_intent.putExtras(bundle);
                        isJumpO = true;
                        startActivity(deviceShare_intent);
                    }
                }
                break;
            case R.id.rl_host_pwd:
                if (checkHostState(HostSetting00Activity.this, hostDevBean)) {
                    final DialogchangPWMesg mesg = new DialogchangPWMesg();
                    // The dialog closes only when sendCmdChangePW returns true.
                    mesg.showDialog(HostSetting00Activity.this, view -> mesg.dismissDialog(), v12 -> {
                        if (sendCmdChangePW(mesg.getOldPw(), mesg.getNewPW(), mesg.getNewPW2())) {
                            mesg.dismissDialog();
                        }
                    });
                }
                break;
            case R.id.switch_flip:
                // The flip switch becomes unclickable while the camera fails checkHostState and
                // clickable again once it passes. The command itself is sent by the checked-change
                // listener set in case 883.
                if (hostDevBean != null && !checkHostState(HostSetting00Activity.this, hostDevBean)) {
                    switch_flip.setClickable(false);
                } else {
                    switch_flip.setClickable(true);
                }
                break;
            case R.id.rl_host_recode_mode:
                if (hostDevBean != null) {
                    // Low-power cameras open the work-mode screen without the connection gate;
                    // others open the record-mode screen after passing it.
                    if (DeviceUtil.isLowPowerCamera(hostDevBean)) {
                        Intent ledintent = new Intent(this, KeepModelSetAC.class);
                        ledintent.putExtra("did", DID);
                        isJumpO = true;
                        startActivity(ledintent);
                    } else {
                        if (checkHostState(HostSetting00Activity.this, hostDevBean)) {
                            Intent interWifiSetting = new Intent(HostSetting00Activity.this, RecordModeActivity.class);
                            interWifiSetting.putExtra("_did", DID);
                            startActivity(interWifiSetting);
                        }
                    }
                }
                break;
            case R.id.rl_host_wifi_setting:
                if (hostDevBean != null){
                    if (checkHostState(HostSetting00Activity.this, hostDevBean)) {
                        Intent maintain = new Intent(HostSetting00Activity.this, WifiSettingActivity.class);
                        maintain.putExtra("_did", DID);
                        startActivity(maintain);
                    }
                }
                break;
            case R.id.rl_host_dual_light_setting: // 双光，单光设备设置
                if (hostDevBean != null && checkHostState(HostSetting00Activity.this, hostDevBean)) {
                    Intent lightac = new Intent(this, LightAC.class);
                    lightac.putExtra("did", DID);
                    lightac.putExtra("mode", LEDMode);
                    startActivity(lightac);
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHostSetting(Opera.HostSettingClose hostSettingClose) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHostSetting(Opera.HostSettingLEDMode hostSettingLEDMode) {
        LEDMode = hostSettingLEDMode.getMode();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHostUpdate(Opera.CameraUpdateByDid hostUpdateByDid) {
        if (hostUpdateByDid.getDid().equals(hostDevBean.did)) {
            hostDevBean = OWN.own().getHost(DID);
            if ((hostDevBean.isShareDevice && hostDevBean.access == 2) ||
                    !hostDevBean.isShareDevice) {
                if (hostDevBean.isNewBuild) {
                    tv_build.setVisibility(View.VISIBLE);
                } else {
                    tv_build.setVisibility(View.GONE);
                }
            } else {
                tv_build.setVisibility(View.GONE);
            }
        }
    }


    /**
     * A DeviceReset event closes this screen, just as HostSettingClose does.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDevicesReset(Opera.DeviceReset deviceReset) {
        finish();
    }

    //获取最新版本号
    private void versionCheck() {
        LogBox.e("---versionCheck");
        UpdateCheckUtil.checkVersionHttp(hostDevBean, hostDevBean.versionBuild, updateHandler, "2", 1);
    }

    //获取led灯光的状态
    private void getLedState() {
        // Requests LED state with a buffer built from the byte 0; the LED row stays hidden until
        // case 1290 answers.
        byte[] data = IoCtrl.SMsIoctrlLedStatResp.createBuffer((byte) 0);
        CMD_Head cmd_head = new CMD_Head(DID, 0, 1289, data);
        m_IpCamManager.sendCmd(cmd_head);
        LogBox.e("发送获取led命令");
    }

    private void getPetTrack() {
        // Queried only for the types that show the pet-tracking row in bindElement.
        if (DeviceUtil.isTelecontrolCar(hostDevBean.dev_type)) {
            byte[] data = IoCtrl.SIoctrlPetTrackReq.createBuffer(0);
            CMD_Head cmdHead = new CMD_Head(DID, 0, 33172, data);
            m_IpCamManager.sendCmd(cmdHead);
            LogBox.v("发送获取宠物跟踪命令");
        }
    }

    private View ledSettingBtn;

    /**
     * Upgrade progress runs in one-second ticks up to max = 130, so the completion check starts
     * about 130 s after the upgrade began.
     */
    public int max = 130, progress = 0;
    // dev update
    private boolean checkVersionOnfinish = false;//是否是回调触发的check
    /**
     * The upgrade progress dialog. Case 817 reuses it while it exists; otherwise it creates one
     * already at max just to show the outcome.
     */
    DialogDevUpdateProgress ddp = null;
    boolean hasshowu = false;
    /**
     * True from progressGo, or from onResume after a cancel, until case 817 handles the outcome;
     * while it is false, the timer stops ticking.
     */
    public boolean isstartupdate = false;//是否开始更新设备了

    /**
     * Starts the upgrade wait. It records the start time (read by the 50 s rule in sendCmds), sets
     * isstartupdate and shows a progress dialog whose cancel sets the flag that onResume reads. A
     * runnable on handler then advances progress once per second.
     */
    public void progressGo() {
        PreferBox.putLong(DID + "begin_update_dev_", System.currentTimeMillis());//长时间滞留检查
        isstartupdate = true;
        progress = 0;
        //安装过程中
        ddp = new DialogDevUpdateProgress();
        ddp.setOnCancelXListener(new DialogDevUpdateProgress.onCancelXListener() {
            @Override
            public void onCancelX() {
                // 支持取消操作
                PreferBox.putBoolean(DID + "update_dev_cancel_did", true);
            }

            @Override
            public void onDismiss() {

            }
        });
        ddp.showDialog(this, max);
        // 每秒更新一次进度
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progress++;
                    // At the end, the bar is held at max - 1 (129) until the outcome arrives.
                    // Low-power cameras only stop their automatic reconnect here and send no
                    // query; others send 816, whose reply case 817 reads in check mode.
                    if (progress >= max && isstartupdate) {
                        ddp.setProgress(max - 1);
                        checkVersionOnfinish = true;
                        if (DeviceUtil.isLowPowerCamera(hostDevBean)) {
                            m_IpCamManager.keepBaseconnetStop(DID);
                            return;
                        }
                        // 获取设备信息,检查是否升级完成
                        byte[] data1 = AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent();
                        CMD_Head cmd_head1 = new CMD_Head(DID, 0, 816, data1);
                        m_IpCamManager.sendCmd(cmd_head1);
                    } else {
                        // Ticking stops as soon as the dialog is hidden or isstartupdate is
                        // cleared.
                        if (ddp != null && ddp.isShow() && isstartupdate) {
                            ddp.setProgress(progress);
                            if (handler != null)
                                handler.postDelayed(this, 1000);
                        }
                    }
                }
            }, 1000);
        }
    }

    /**
     * Runs on the thread pool after the server confirms the deletion. It removes the database row
     * and cached data, unmaps mappings, and drops the camera from the registry and the manager. It
     * then shows the result and closes the screen from the main thread.
     */
    private void deleteMethod() {
        LitePal.delete(Device.class, hostDevBean.id);
        PreferBox.deleteValueForInt(this, hostDevBean.did + "_switch");
        if (hostDevBean != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The disconnect runs on its own thread, in parallel with the cleanup below.
                    m_IpCamManager.disConnect(hostDevBean.did);
                }
            }).start();
            String did = hostDevBean.did;
            LogBox.v("----hostDevBean,id>" + hostDevBean.id + ",isShare:" + hostDevBean.isShareDevice);
            // 刷新界面
            EventBusBox.getDefault(HostSetting00Activity.this).post(new Opera.CameraAdapterRefresh(did));
            // Deletes the cached image directory for this did and clears its stored snapshot path.
            String path = Util.getImagePathByDid2(HostSetting00Activity.this, did);
            if (path != null) {
                Util.deleteDir(path);
            }
            PreferBox.putString(did + "snapshot", "");
            List<Mapping> list = Mapping.onDeviceList(did);
            for (Mapping mapping : list) {
                LogBox.v("------数据库设备信息:" + mapping.getDevice() + ",getMob:" + mapping.getMob() + ",Friend:" + mapping.getFriend() + ",类型：" + mapping.getMode() + ",mappingId:" + mapping.getMapping());
                // For getMob mappings, the unmapping depends on access. An access-1 sharee whose
                // mapping has an id unmaps that specific mapping with onSave(device, mapping,
                // true, true); everyone else sends onSave(did), once per such mapping.
                if (mapping.getMob()) {
                    mapping.delete();
                    if (TextUtils.isEmpty(mapping.getMapping()) || !hostDevBean.isShareDevice || hostDevBean.access != 1) {
                        new UnMappingNet(Mapping.onSave(did));
                    } else {
                        if (hostDevBean.isShareDevice && hostDevBean.access == 1) {
                            new UnMappingNet(Mapping.onSave(mapping.getDevice(), mapping.getMapping(), true, true));
                        }
                    }
                } else {
                    mapping.setDelete(true);
                    mapping.save();
                    new UnMappingNet(mapping);
                }
            }
            OWN.own().getCameras().remove(hostDevBean);
            m_IpCamManager.removeApi(hostDevBean.did);
            EventBusBox.getDefault(HostSetting00Activity.this).post(new Opera.SaveResult(0));
            EventBusBox.getDefault(HostSetting00Activity.this).post(new Opera.SaveResult(1));
            // UI work goes back to the main thread. finish() is delayed 500 ms on mHandler and is
            // skipped if onDestroy has already cleared mHandler.
            runOnUiThread(() -> {

                IoCtrl.showMesg(HostSetting00Activity.this, getString(R.string.host_delete_success));
                EventBusBox.getDefault(HostSetting00Activity.this).post(new Opera.DeleteDev());
                if (mHandler != null) {
                    mHandler.postDelayed(() -> finish(), 500);
                }
            });
        }
    }

    /**
     * Each keep-alive asks the camera to stay up for 180 s, and the next one is scheduled after
     * 175 s, leaving 5 s of overlap.
     */
    private final int ALIVE_VALUE = 180;// 保活时长(秒)
    /**
     * Keep-alive loop for low-power cameras: it sends one request, then reposts itself on mHandler
     * while the app is in the foreground. In the background the loop ends, and isSendKeepCmd is
     * cleared so the next connection (case 2) can start a new loop. The camera is then
     * disconnected unless its voltage is 1 or the screen came from "real".
     */
    Runnable keepAliveRun = new Runnable() {

        @Override
        public void run() {
            LogBox.v("-----HostSetting00Activity 下发180s保活指令");
            isSendKeepCmd = true;
            //发送保活
            m_IpCamManager.sendCmd(CMDUtil.deviceKeepAliveReq(hostDevBean.did, ALIVE_VALUE));
            if (mHandler != null) {
                if (!AppUtil.isBackground(getApplicationContext())) {
                    isSendKeepCmd = true;
                    isBackground = false;
                    mHandler.postDelayed(this, 175 * 1000);
                } else {
                    isSendKeepCmd = false;
                    isBackground = true;
                    if (hostDevBean.voltage != 1 && !"real".equals(from)) {
                        DeviceConnectUtil.keepDisConnect(m_IpCamManager, hostDevBean, 2);
                    }
                }
            }
        }
    };

    private boolean isSendKeepCmd = false;// 保活指令是否已经开启---防止重复启动保活指令
    boolean isNetDisconnect = false;// 是否已经断网

}
