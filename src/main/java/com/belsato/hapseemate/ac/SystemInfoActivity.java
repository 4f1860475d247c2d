/*
 * An Android screen that shows one camera's device details (model, vendor, firmware version,
 * storage, LAN address), lets the owner rename it, and drives a firmware upgrade with a timed
 * progress dialog. The activity registers itself as the camera manager's callback; connection and
 * command replies are packed into Messages and handled on the main thread by `handler`, keyed by
 * connection code or command type. Two more handlers take HTTP results: `webHandler` for the
 * rename request and `updateHandler` for the server version check. An upgrade is confirmed in two
 * steps. The device accepts the request, a 130-second progress count runs, and then a fresh
 * device-info reply is compared with the version saved before the upgrade.
 */
package com.belsato.hapseemate.ac;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.dialog.DialogNetUpdate;
import com.belsato.hapseemate.ui.dialog.old.DialogDevUpdateProgress;
import com.belsato.hapseemate.ui.dialog.old.DialogProcessMesg;
import com.belsato.hapseemate.ui.dialog.old.DialogSingleButtonMesg;
import com.belsato.hapseemate.ui.dialog.old.ProgressDialogMesg;
import com.belsato.hapseemate.ui.other.TitleView;
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox;
import com.belsato.own.app.OWN;
import com.belsato.own.app.Opera;
import com.belsato.own.app.Power;
import com.belsato.own.box.AppUtil;
import com.belsato.own.box.DataTransUtil;
import com.belsato.own.box.DeviceConnectUtil;
import com.belsato.own.box.DeviceUtil;
import com.belsato.own.box.IoCtrl;
import com.belsato.own.box.LogBox;
import com.belsato.own.box.PreferBox;
import com.belsato.own.box.StringBox;
import com.belsato.own.box.UpdateCheckUtil;
import com.belsato.own.box.Util;
import com.belsato.own.md.db.Device;
import com.belsato.own.md.mate.CameraMate;
import com.belsato.own.md.net.NetVersionBean;
import com.belsato.own.md.net.VersionArray;
import com.belsato.own.net.httputil.AESUtil;
import com.belsato.own.net.httputil.HttpSyncPostUtil;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.ixrelor.ipcam.lib.control.Ret_Cmd;
import com.ixrelor.ipcam.lib.util.CMDUtil;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as the camera manager's callback for the device whose id arrives in the launching Intent,
 * and as the click listener for the rename button, manual row and version row.
 */
public class SystemInfoActivity extends AppCompatActivity implements IpCamInterFace, View.OnClickListener {

    private static final int CHECK_UPDATA = 1;
    private static final int DOWN_OVER = 3;
    private static final int DOWN_UPDATE = 2;
    private static final int NVR_UPDATA_FAIL = 4;
    private static final int NVR_UPDATA_PROCESS = 6;
    private static final int NVR_UPDATA_SUCCESS = 5;
    private static final int UPDATA = 7;

    /**
     * Device id from the "_did" extra; connect and command callbacks for any other id are dropped
     * before they reach the handler.
     */
    private String DID;
    private String IP;
    /**
     * Device type from the "dev_type" extra; the connect-success branch checks it against "C1".
     */
    private String dev_type;

    private String path;
    private String link;
    private String note;
    /**
     * Holds only the major version number (v1) as text, taken from the last device-info reply.
     */
    private String updateInfo;

    private DialogProcessMesg dialogProcessMesg;
    private Thread downLoadThread;

    private TextView tv_line_ip;
    private TextView tv_lan;
    private TextView tv_mode;
    private TextView tv_vendor;
    private TextView tv_version;
    private TextView tv_total_size;
    private TextView tv_avilible_size;
    private TextView tv_nvr_version;
    private TextView tv_temperature;
    private TextView tv_tfcard_state;
    private TextView tv_title;

    private EditText et_host_name;
    private ImageButton ibtn_setting_host_name;

    /**
     * The camera record looked up by DID in onCreate; the activity finishes at once if it is
     * absent, so later code relies on it being non-null.
     */
    private CameraMate hostDevBean;
    /**
     * Single shared loading dialog; most paths dismiss it and set it to null, so a null check
     * means nothing is currently showing.
     */
    private ProgressDialogMesg progress_dialog = null;

    private IpCamManager m_IpCamManager = null;
    public boolean down_flag = true;
    /**
     * False when a newer firmware build is known; only then does a tap on the version row offer
     * the upgrade dialog.
     */
    private boolean isNew = true;
    /**
     * Counts taps on the manual row while debug mode is off; it is reset after the tenth tap turns
     * debug on.
     */
    private int waitclickcnt_open = 0;
    private String version;
    private RelativeLayout rl_version;
    private RelativeLayout rl_lan;
    private RelativeLayout rl_use_shouce;
    /**
     * Name sent in the pending rename request, kept so webHandler can apply it once the server
     * reports success.
     */
    private String newname;


    /**
     * Created on the main thread, so every UI update below runs there; msg.what is either a
     * connection code from onConnect or the command type from onCmdIn, and the bundle carries the
     * device id and raw reply bytes.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            byte[] resp = b.getByteArray("resp");
            String did = b.getString("did");

            // Replies for a device id the app no longer knows are ignored.
            CameraMate mate = OWN.own().getHost(did);
            if (mate == null) {
                return;
            }

            switch (msg.what) {

                // Connection codes map onto the online field read by checkHostState: 1 connecting,
                // 0 disconnected, 2 connected, 3 wrong password.
                case 1:
                    mate.online = 1;
                    break;

                // Besides setting the state, this ends a pending load for the current device and
                // tells the user the link dropped.
                case 0:
                    mate.online = 0;
                    if (did.equals(DID) && progress_dialog != null) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                        IoCtrl.showMesg(SystemInfoActivity.this, getString(R.string.connstus_disconnect));
                    }
                    break;

                // Code 2 means the link is up; most device types still need a login command before
                // they count as online = 2.
                case 2:
                    // For B1 or C1 types no login is sent and the device is marked fully connected
                    // (2) right away.
                    if (!"B1".equals(mate.dev_type) && !"C1".equals(dev_type)) {
                        LogBox.v("---系统信息页面,连接成功，下发登录指令");
                        mate.online = 1;
                        if (!mate.isShareDevice) {
                            // The login request carries the stored password and, for owned
                            // devices, the user id; shared devices send 0 instead of the user id.
                            CMD_Head cmdHead = new CMD_Head(did, 0, 16,
                                    IoCtrl.SLOGINReq.createBuff(mate.pw.getBytes(), OWN.own().getUserID()));
                            m_IpCamManager.sendCmd(cmdHead);
                        } else {
                            CMD_Head cmdHead = new CMD_Head(did, 0, 16,
                                    IoCtrl.SLOGINReq.createBuff(mate.pw.getBytes(), 0));
                            m_IpCamManager.sendCmd(cmdHead);
                        }
                    } else {
                        if (did.equals(DID) && progress_dialog != null) {
                            progress_dialog.dismiss();
                            progress_dialog = null;
                            IoCtrl.showMesg(SystemInfoActivity.this, getString(R.string.connstus_connected));
                        }
                        mate.online = 2;
                    }
                    // Low-power cameras start the keep-alive loop as soon as the link is up;
                    // removing any queued run first keeps only one loop alive.
                    if (DeviceUtil.isLowPowerCamera(mate) && handler != null && keepAliveRun != null) {
                        handler.removeCallbacks(keepAliveRun);
                        handler.post(keepAliveRun);
                        if (progress_dialog != null) {
                            progress_dialog.dismiss();
                            progress_dialog = null;
                        }
                    }
                    break;

                // Wrong password reported at connect time; state 3 makes checkHostState show the
                // rebind dialog.
                case 3:
                    mate.online = 3;
                    IoCtrl.showMesg(SystemInfoActivity.this, getString(R.string.connstus_wrong_password));
                    break;

                // Login reply: a little-endian int at offset 0 is the result, 0 for success, 3 for
                // too many connections, anything else for a bad password.
                case 16:
                    // On a successful login a remembered wrong-password flag is cleared and the
                    // current password is saved through Device.onKey.
                    int loginRet = DataTransUtil.byteArrayToInt_Little(resp, 0);
                    if (loginRet == 0) {
                        mate.online = 2;
                        if (mate.isWrongPwd) {
                            mate.isWrongPwd = false;
                            Device.onKey(mate.id, mate.pw);
                        }
                        // Feature bits sit in bytes 8 and 11. For example resp[8] = 0x25 sets the
                        // plan flag (0x01), ruler flag (0x04) and LED-view flag (0x20) and leaves
                        // isMobPush false.
                        if ((resp[11] & 1) == 1) {
                            mate.isSupportMonthFlag = true;
                        }
                        if ((resp[8] & 1) == 1) {
                            mate.isSupportPlanFlag = true;
                        }
                        if ((resp[8] & 2) == 2) {
                            mate.isResetFlag = true;
                        }
                        if ((resp[8] & 4) == 4) {
                            mate.isRulerViewFlag = true;
                        }
                        if ((resp[8] & 8) == 8) {
                            mate.isCloudRecordFlag = true;
                        }
                        if ((resp[8] & 0x10) == 16) {
                            mate.isLEDTime = true;
                        }
                        // Unlike the flags above, which are only ever set to true, these two are
                        // reassigned on every login, so a cleared bit turns them off.
                        mate.isLEDView = (resp[8] & 0x20) == 32;
                        mate.isMobPush = (resp[8] & 0x40) == 64;
                        if (did.equals(DID) && progress_dialog != null) {
                            progress_dialog.dismiss();
                            progress_dialog = null;
                            IoCtrl.showMesg(SystemInfoActivity.this, getString(R.string.connstus_connected));
                        }
                        // Device info is requested only for the owner, or for a shared device with
                        // access level 2, the same rule onCreate uses.
                        if (hostDevBean != null && did.equals(hostDevBean.did)
                                && ((hostDevBean.isShareDevice && hostDevBean.access == 2) || !hostDevBean.isShareDevice)) {
                            sendSysCmds();
                        }
                    } else {
                        // Too many connections sets state 5 and keeps the link; any other failure
                        // marks the password wrong, sets state 3 and disconnects.
                        if (loginRet == 3) {
                            mate.online = 5;
                        } else {
                            mate.isWrongPwd = true;
                            mate.online = 3;
                            m_IpCamManager.disConnect(mate.did);
                        }
                        if (did.equals(DID) && progress_dialog != null) {
                            progress_dialog.dismiss();
                            progress_dialog = null;
                            if (loginRet == 3) {
                                IoCtrl.showMesg(SystemInfoActivity.this, getString(R.string.connstus_max_number));
                            } else {
                                IoCtrl.showMesg(SystemInfoActivity.this, getString(R.string.connstus_wrong_password));
                            }
                        }
                    }
                    break;

                // Device-info reply. It is parsed here both for display and, while an upgrade is
                // running, to decide whether the upgrade worked.
                case 817:
                    if (progress_dialog != null) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }
                    // A full reply is 56 bytes (16+16+4+4+4+4+8). A shorter one during an upgrade
                    // check is reported as a failed upgrade, and the cancel flag is cleared.
                    if (resp.length < 56) {
                        try {
                            if (checkVersionOnfinish || isstartupdate) {
                                checkVersionOnfinish = false;
                                isstartupdate = false;
                                if (ddp != null && ddp.dialogIsNotNull()) {
                                    if (ddp.isShow()) {
                                        ddp.complite(false, SystemInfoActivity.this);
                                    }
                                } else {
                                    ddp = new DialogDevUpdateProgress();
                                    ddp.showDialog(SystemInfoActivity.this, max);
                                    ddp.setProgress(max);
                                    ddp.complite(false, SystemInfoActivity.this);
                                }
                                PreferBox.putBoolean(DID + "update_dev_cancel_did", false);
                                EventBusBox.getDefault(SystemInfoActivity.this).post(new Opera.ChangeDevVersion(hostDevBean.did, hostDevBean.versionBuild, false));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    }

                    // Layout: model 0-15, vendor 16-31, build number 32-35, reserved 36-39, total
                    // storage 40-43, free storage 44-47, version 48-55.
                    byte[] model = new byte[16];
                    byte[] vendor = new byte[16];
                    byte[] versionNum = new byte[4];
                    byte[] reserved = new byte[4];
                    byte[] total = new byte[4];
                    byte[] free = new byte[4];
                    byte[] version = new byte[8];
                    System.arraycopy(resp, 0, model, 0, 16);
                    System.arraycopy(resp, 16, vendor, 0, 16);
                    System.arraycopy(resp, 32, versionNum, 0, 4);
                    System.arraycopy(resp, 36, reserved, 0, 4);
                    System.arraycopy(resp, 40, total, 0, 4);
                    System.arraycopy(resp, 44, free, 0, 4);
                    System.arraycopy(resp, 48, version, 0, 8);

                    tv_mode.setText(IoCtrl.getString2(model));//型号
                    tv_vendor.setText(IoCtrl.getString3(vendor));//厂商

                    // The fourth version part is the 4-byte little-endian build number; the first
                    // three are little-endian shorts from the version block.
                    String v4 = Integer.toString(DataTransUtil.byteArrayToInt_Little(versionNum));

                    int v1 = DataTransUtil.byteArrayToShort_Little(Arrays.copyOfRange(version, 0, 2), 0);
                    int v2 = DataTransUtil.byteArrayToShort_Little(Arrays.copyOfRange(version, 2, 4), 0);
                    int v3 = DataTransUtil.byteArrayToShort_Little(Arrays.copyOfRange(version, 4, 6), 0);

                    Log.i("BelsaTo", "v1:" + v1 + "--v2:" + v2 + "--v3:" + v3 + "--v4:" + DataTransUtil.byteArrayToInt_Little(versionNum));

                    String vi = "V" + v1 + "." + v2 + "." + v3 + "." + v4;

                    // The version is saved as the "before" version only outside an upgrade, so the
                    // stored value still holds the pre-upgrade version when the post-upgrade reply
                    // arrives.
                    if (!checkVersionOnfinish && !isstartupdate) {
                        versionOld = v1 + "." + v2 + "." + v3 + "." + v4;
                        PreferBox.putString(DID + "before_update_dev_version", versionOld);
                    }
                    tv_version.setText(vi);

                    // Storing the new version on the host record is what the success comparison
                    // below reads.
                    if (did.equals(hostDevBean.did)) {
                        hostDevBean.versionBuild = vi;
                    }

                    updateInfo = String.valueOf(v1);

                    // A total of zero or less is shown as no disk; otherwise both figures are
                    // shown as whole megabytes, e.g. 29824 becomes "29824MB".
                    int size = DataTransUtil.byteArrayToInt_Little(total);
                    if (size <= 0) {
                        tv_total_size.setText(R.string.sys_no_yingpan);
                        tv_avilible_size.setText(R.string.sys_no_yingpan);
                        tv_tfcard_state.setText(R.string.sys_no_yingpan);
                    } else {
                        tv_tfcard_state.setText(R.string.sys_info_tfcard_ok);
                        DecimalFormat df = new DecimalFormat("0");//格式化小数点位数
                        tv_total_size.setText(df.format((float) (size)) + "MB");
                        int avil = DataTransUtil.byteArrayToInt_Little(free);
                        tv_avilible_size.setText(df.format((float) (avil)) + "MB");
                    }

                    String ver = Integer.toString(v1);
                    if (ver.length() != 1 && ver.length() != 2) {
                        int len = ver.length();
                    }
                    // During an upgrade, both flags are cleared first so later replies are treated
                    // as ordinary info replies.
                    if (checkVersionOnfinish || isstartupdate) {
                        checkVersionOnfinish = false;
                        isstartupdate = false;

                        versionOld = PreferBox.getString(DID + "before_update_dev_version", "");
                        if (hostDevBean != null && hostDevBean.versionBuild != null && hostDevBean.versionBuild.equals("V" + versionOld)) {
                            try {
                                if (ddp != null && ddp.dialogIsNotNull()) {
                                    if (ddp.isShow()) {
                                        ddp.complite(false, SystemInfoActivity.this);
                                    }
                                } else {
                                    ddp = new DialogDevUpdateProgress();
                                    ddp.showDialog(SystemInfoActivity.this, max);
                                    ddp.setProgress(max);
                                    ddp.complite(false, SystemInfoActivity.this);
                                }

                                PreferBox.putBoolean(DID + "update_dev_cancel_did", false);
                                EventBusBox.getDefault(SystemInfoActivity.this).post(new Opera.ChangeDevVersion(hostDevBean.did, hostDevBean.versionBuild, false));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            // Success: the progress dialog is completed as true, or created
                            // already full if it was closed. The device is then marked up to date,
                            // and listeners get the new version through the event bus.
                            try {
                                if (ddp != null && ddp.dialogIsNotNull()) {
                                    if (ddp.isShow()) {
                                        ddp.complite(true, SystemInfoActivity.this);
                                    }
                                } else {
                                    ddp = new DialogDevUpdateProgress();
                                    ddp.showDialog(SystemInfoActivity.this, max);
                                    ddp.setProgress(max);
                                    ddp.complite(true, SystemInfoActivity.this);
                                }

                                if (mate.did.equals(hostDevBean.did)) {
                                    hostDevBean.isNewBuild = false;
                                    tv_nvr_version.setText(R.string.sys_info_new);
                                    tv_nvr_version.setTextColor(getResources().getColor(R.color.color_text_2));
                                    isNew = true;
                                }
                                for (CameraMate cameraMateT : OWN.own().getCameras()) {
                                    if (cameraMateT.did.equals(hostDevBean.did)) {
                                        cameraMateT = hostDevBean;
                                    }
                                }

                                PreferBox.putBoolean(DID + "update_dev_cancel_did", false);
                                EventBusBox.getDefault(SystemInfoActivity.this).post(new Opera.ChangeDevVersion(hostDevBean.did, hostDevBean.versionBuild, true));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Outside an upgrade, each info reply triggers a server check for newer
                        // firmware, answered in updateHandler.
                        versionCheck();
                    }
                    break;

                // Upgrade-request reply: result 0 starts the progress count, and any other value
                // keeps the device marked as having a newer build and reports failure.
                case 33047:
                    if (progress_dialog != null) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }
                    int recvUpdateRet = DataTransUtil.byteArrayToInt_Little(resp, 0);
                    if (recvUpdateRet == 0) {
                        progressGo();
                    } else {
                        mate.isNewBuild = true;
                        if (mate.did.equals(hostDevBean.did)) {
                            hostDevBean.isNewBuild = true;
                            tv_nvr_version.setText(R.string.have_new_version);
                            tv_nvr_version.setTextColor(getResources().getColor(R.color.red_old));
                        }

                        IoCtrl.showMesg(SystemInfoActivity.this, getText(R.string.sys_info_update_fail).toString());
                    }

                    for (CameraMate cameraMateT : OWN.own().getCameras()) {
                        if (cameraMateT.did.equals(hostDevBean.did)) {
                            cameraMateT = hostDevBean;
                        }
                    }
                    break;

                // LAN address reply: the first 4 bytes are skipped and the next 16 hold the
                // address text.
                case 39188:
                    byte[] ip_LAN = new byte[16];
                    System.arraycopy(resp, 4, ip_LAN, 0, 16);// 跳过开头的4字节

                    // The address text fades in over one second each time a reply arrives.
                    ObjectAnimator ani = ObjectAnimator.ofFloat(tv_lan, "alpha", 0.0f, 1.0f);
                    ani.setDuration(1000);
                    ani.start();

                    String str = IoCtrl.getString2(ip_LAN);

                    // A null or empty address is replaced by the "no LAN" text, so the label is
                    // never left blank.
                    if (str == null || str.length() <= 0 || !str.contains("")) {
                        str = getString(R.string.sys_lan_empty);
                    }

                    // The LAN row and its label are revealed only for a non-blank address; by
                    // default they stay as laid out.
                    if (!(StringBox.isBlank(str))) {
                        rl_lan.setVisibility(View.VISIBLE);
                        tv_line_ip.setVisibility(View.VISIBLE);
                    }
                    tv_lan.setText(str);
                    break;
            }
            super.handleMessage(msg);
        }

        ;
    };

    /**
     * Receives the rename POST result from HttpSyncPostUtil with what = 1 and the response body in
     * msg.obj.
     */
    private final Handler webHandler = new Handler() {
        @SuppressLint("SetTextI18n")
        public void handleMessage(Message msg) {

            // The loading dialog is dismissed here for any result, before the body is examined.
            if (progress_dialog != null) {
                progress_dialog.dismiss();
            }
            if (msg.what == 1) {
                try {
                    if (msg.what == 1) {
                        Object result = msg.obj;
                        if (result != null) {
                            JSONObject jsonObject = new JSONObject(result.toString());
                            // A body without a "status" key gives no feedback at all; malformed
                            // JSON lands in the catch and shows the generic error.
                            if (jsonObject.has("status")) {
                                String status = jsonObject.getString("status");
                                // Only status "0" commits the rename, saving it through
                                // Device.onName and updating the in-memory record.
                                if (status != null && "0".equals(status)) {
                                    Device.onName(hostDevBean.id, newname);
                                    hostDevBean.name = newname;

                                    IoCtrl.showMesg2(SystemInfoActivity.this, getString(R.string.host_setting_success));

                                } else {
                                    IoCtrl.showMesg2(SystemInfoActivity.this, getString(R.string.host_setting_fail));
                                }
                            }
                        } else {
                            // A null body means the request produced no response.
                            Log.i("BelsaTo", "同步名称失败");
                            IoCtrl.showMesg(SystemInfoActivity.this, getString(R.string.sys_err));
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    IoCtrl.showMesg(SystemInfoActivity.this, getString(R.string.sys_err));
                }
            }
        }
    };

    /**
     * Receives the firmware check started by versionCheck; only what = 199 is handled, and msg.obj
     * is a JSON string parsed with Gson into VersionArray.
     */
    @SuppressLint("HandlerLeak")
    private Handler updateHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 199) {
                String result = (String) msg.obj;
                if (result == null) {
                    return;
                }
                LogBox.e("----版本请求回调,result:" + result);

                Gson gson = new Gson();
                VersionArray versionInfor = gson.fromJson(result, VersionArray.class);
                LogBox.e("----版本请求回调," + versionInfor.toString());
                List<NetVersionBean> data = versionInfor.getData();


                if (data != null) {
                    for (NetVersionBean versionInfor2 : data) {
                        String version = versionInfor2.getVersion();

                        // Each entry carries a device id and a version flag. "1" for this device
                        // means a newer build exists, which clears isNew and shows the red label;
                        // any other value for this device means it is up to date.
                        if (version.equals("1")) {
                            if (progress_dialog != null) {
                                progress_dialog.dismiss();
                                progress_dialog = null;
                            }
                            if (versionInfor2.getDid().equals(hostDevBean.did)) {
                                isNew = false;
                                hostDevBean.isNewBuild = true;
                                tv_nvr_version.setText(R.string.have_new_version);
                                tv_nvr_version.setTextColor(getResources().getColor(R.color.red_old));
                            }

                        } else if (versionInfor2.getDid().equals(hostDevBean.did)) {
                            isNew = true;
                            hostDevBean.isNewBuild = false;
                            tv_nvr_version.setText(R.string.sys_info_new);
                            tv_nvr_version.setTextColor(getResources().getColor(R.color.color_gray));
                        }
                        // For every entry, a matching camera in the app list causes a
                        // CameraUpdateByDid event, so other screens refresh that device.
                        for (CameraMate cameraMateT : OWN.own().getCameras()) {
                            if (cameraMateT.did.equals(hostDevBean.did)) {
                                cameraMateT = hostDevBean;
                                EventBusBox.getDefault(SystemInfoActivity.this).post(new Opera.CameraUpdateByDid(hostDevBean.did));
                            }
                        }
                    }
                } else {
                    // Without a data list the device is shown as up to date.
                    if (progress_dialog != null) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }
                    tv_nvr_version.setText(R.string.sys_info_new);
                    tv_nvr_version.setTextColor(getResources().getColor(R.color.color_gray));
                }
            }
        }
    };

    /**
     * Keep-alive period in seconds sent to low-power cameras.
     */
    private final int ALIVE_VALUE = 60;
    /**
     * Records whether the last keep-alive tick found the app in the background.
     */
    private boolean isBackground = false;//是否在后台

    /**
     * Runs on the main handler. In the foreground it sends a keep-alive and reschedules itself 55
     * s later (60 × 1000 − 5000 ms), so the next request lands before the 60 s window ends.
     */
    Runnable keepAliveRun = new Runnable() {
        @Override
        public void run() {
            if (!AppUtil.isBackground(getApplicationContext())) {
                LogBox.v("-----云存储界面，下发60s保活指令");
                isBackground = false;
                m_IpCamManager.sendCmd(CMDUtil.deviceKeepAliveReq(hostDevBean.did, ALIVE_VALUE));
                /*注意这里的时间计算方式  定义的 ALIVE_VALUE 要 *1000    ，还应该预留出来 5 秒 ， */
                handler.postDelayed(this, (ALIVE_VALUE * 1000) - 5000);
            } else {
                // Once the app is in the background the loop stops rescheduling and the low-power
                // connection is handed to DeviceConnectUtil.keepDisConnect.
                isBackground = true;
                DeviceConnectUtil.keepDisConnect(m_IpCamManager, hostDevBean, 2);
            }
        }
    };

    /**
     * Reads the device id and type, registers for camera callbacks, binds views, shows the cached
     * update state, and requests device info when the device is allowed and ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_info);

        // The screen is kept on while this page is open, which also covers the long upgrade
        // countdown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColorInt(Color.parseColor("#2abda0"))
                .navigationBarColorInt(Color.BLACK)
                .autoDarkModeEnable(true)
                .init();

        DID = getIntent().getStringExtra("_did");
        dev_type = getIntent().getStringExtra("dev_type");
        hostDevBean = OWN.own().getHost(DID);
        m_IpCamManager = IpCamManager.getInstance();
        // Without a camera manager or a known device nothing on this page can work, so it closes
        // before any view is bound.
        if (m_IpCamManager == null || hostDevBean == null) {
            finish();
            return;
        }
        // Registration must happen before sendSysCmds, or the replies would not reach this
        // activity; onDestroy removes it.
        m_IpCamManager.setIpCamInterFace(this);

        bindElement();
        note = getString(R.string.dev_upgrade_note);

        // The label starts from the cached isNewBuild flag until the server check in updateHandler
        // replaces it.
        if (hostDevBean != null) {
            if (hostDevBean.isNewBuild) {
                isNew = false;
                tv_nvr_version.setText(R.string.have_new_version);
                tv_nvr_version.setTextColor(getResources().getColor(R.color.red_old));
            } else {
                isNew = true;
                tv_nvr_version.setText(R.string.sys_info_new);
                tv_nvr_version.setTextColor(getResources().getColor(R.color.color_gray));
            }
        }

        // Same permission rule as after login: owners, or shared users with access 2. The loading
        // dialog is shown only when checkHostState allows sending.
        if (hostDevBean != null && ((hostDevBean.isShareDevice && hostDevBean.access == 2) || !hostDevBean.isShareDevice)) {
            if (checkHostState(SystemInfoActivity.this, hostDevBean)) {
                progress_dialog = new ProgressDialogMesg(this, getString(R.string.dialog_loading), false);
                progress_dialog.show();
                sendSysCmds();
            }
        }
    }

    /**
     * Sends two requests on channel 0: device info (816) and network info (39187). The 817 and
     * 39188 cases of the handler parse model, version, storage and the LAN address.
     */
    private void sendSysCmds() {
        byte[] param = AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent();
        CMD_Head cmdHead = new CMD_Head(DID, 0, 816, param);
        m_IpCamManager.sendCmd(cmdHead);

        byte[] param2 = IoCtrl.UserGetIPCNetInfoReq.parseContent();
        CMD_Head cmdHead2 = new CMD_Head(DID, 0, 39187, param2);
        m_IpCamManager.sendCmd(cmdHead2);
    }

    /**
     * Looks up all views; hostDevBean must already be set because the name and share state are
     * read here.
     */
    private void bindElement() {
        tv_lan = (TextView) findViewById(R.id.tv_lan);
        tv_mode = (TextView) findViewById(R.id.tv_mode);
        tv_vendor = (TextView) findViewById(R.id.tv_vendor);
        tv_version = (TextView) findViewById(R.id.tv_version);
        tv_total_size = (TextView) findViewById(R.id.tv_total_size);
        tv_temperature = (TextView) findViewById(R.id.tv_temperature);
        tv_avilible_size = (TextView) findViewById(R.id.tv_avilible_size);
        tv_nvr_version = (TextView) findViewById(R.id.tv_nvr_version);
        tv_tfcard_state = (TextView) findViewById(R.id.tv_tfcard_state);
        tv_line_ip = (TextView) findViewById(R.id.tv_line_ip);

        rl_lan = (RelativeLayout) findViewById(R.id.rl_lan);

        TitleView mTitleView = (TitleView) findViewById(R.id.acSystemInfoTitle);
        mTitleView.onData(R.string.host_setting_dev_info);
        mTitleView.onBack((Activity) this);

        et_host_name = (EditText) findViewById(R.id.et_host_name);
        ibtn_setting_host_name = (ImageButton) findViewById(R.id.ibtn_setting_host_name);

        // Only owned devices get a working rename button; on shared devices the button has no
        // listener.
        if (!hostDevBean.isShareDevice) {
            et_host_name.setClickable(false);
            ibtn_setting_host_name.setOnClickListener(this);
        }

        et_host_name.setText(hostDevBean.name);
        // The cursor is placed after the current name, which requires the name to be non-null.
        et_host_name.setSelection((hostDevBean.name).length());

        rl_use_shouce = (RelativeLayout) findViewById(R.id.rl_use_shouce);
        rl_use_shouce.setOnClickListener(this);
        rl_version = (RelativeLayout) findViewById(R.id.rl_version);
        rl_version.setOnClickListener(this);
    }

    @Override
    public void onVideo(P2p_Action_Response response) {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Forwards connect events for this device to the handler, using the connect result code as
     * msg.what and no reply bytes.
     */
    @Override
    public void onConnect(P2p_Action_Response response) {
        if (response == null) {
            return;
        }
        LogBox.v("-------onConnect");
        // Responses flagged isUdpBack are ignored here and never reach the handler.
        if (response.isUdpBack) {
            return;
        }
        String did = response.did;
        if (!did.equals(DID)) {
            return;
        }
        Bundle b = new Bundle();
        b.putString("did", did);
        b.putByteArray("resp", null);
        Message msg = handler.obtainMessage();
        msg.what = response.ret_Connect;//此处提供连接回复信息
        msg.setData(b);
        handler.sendMessage(msg);//将反馈信息传递到handler里面
    }

    /**
     * Forwards command replies for this device to the handler. The first entry of ioCtrlType
     * becomes msg.what, and the raw data travels in the bundle as "resp".
     */
    @Override
    public void onCmdIn(P2p_Action_Response response) {
        if (response == null) {
            return;
        }
        LogBox.v("-------onCmdIn");
        Ret_Cmd ret_CmdIn = response.ret_CmdIn;
        byte data[] = ret_CmdIn.data;
        int ioCtrlType[] = ret_CmdIn.ioCtrlType;
        String did = response.did;
        if (!did.equals(DID)) {
            return;
        }
        Bundle b = new Bundle();
        b.putString("did", did);
        b.putByteArray("resp", data);
        Message msg = handler.obtainMessage();
        msg.what = ioCtrlType[0];//此处提供 发来的信息
        msg.setData(b);
        handler.sendMessage(msg);//将反馈信息传递到handler里面
    }

    @Override
    public void onCmdOut(P2p_Action_Response response) {
    }

    @Override
    public void onLanSearch(ArrayList<LanSearchData> list) {
    }

    /**
     * Low-power cameras have their keep-alive loop cancelled, and the activity unregisters so the
     * manager stops calling into it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (DeviceUtil.isLowPowerCamera(hostDevBean)) {
            if (handler != null && keepAliveRun != null) {
                handler.removeCallbacks(keepAliveRun);
            }
        }
        m_IpCamManager.removeIpCamInterFace(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Dispatches the three clickable rows: rename, a hidden debug switch on the manual row, and
     * the firmware upgrade.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibtn_setting_host_name:
                String name = et_host_name.getText().toString().trim();
                // Names that Util.isSpecialChar rejects are refused with a hint before any network
                // call.
                boolean res = Util.isSpecialChar(name);
                if (!res) {
                    sendCmdChangHostName(name);
                } else {
                    IoCtrl.showMesg(this, getText(R.string.device_modify_hint).toString());
                }
                break;
            case R.id.rl_use_shouce:
                // Hidden switch: the fifth tap shows a hint, and the tenth turns debug mode on and
                // resets the counter. Once debug is on, further taps do nothing.
                if (!OWN.own().isDebug) {
                    waitclickcnt_open++;
                    if (waitclickcnt_open == 10) {
                        OWN.own().isDebug = true;
                        waitclickcnt_open = 0;
                        IoCtrl.showMesg(this, getString(R.string.debug_click_opened));
                        return;
                    }
                    if (waitclickcnt_open == 5) {
                        IoCtrl.showMesg(this, getString(R.string.debug_click_open));
                    }
                }
                break;
            case R.id.rl_version:
                // The upgrade dialog is offered only when a newer build is known (isNew false).
                if (!isNew) {
                    DialogNetUpdate dialog = new DialogNetUpdate();
                    dialog.showDialog(this, new ArrayList<>(), "", "", getString(R.string.dev_upgrade_note),
                            getText(R.string.cancel).toString(),
                            getText(R.string.dialog_homebase_update_ok).toString(),
                            0,
                            view1 -> dialog.dismissDialog(), view1 -> {

                                // Confirming sends the upgrade request (33046, parameter 0) only
                                // if the device is ready. Its reply, type 33047, either starts
                                // progressGo or reports failure. The dialog closes either way.
                                if (checkHostState(SystemInfoActivity.this, hostDevBean)) {
                                    progress_dialog = new ProgressDialogMesg(this, getString(R.string.dialog_loading), false);
                                    progress_dialog.show();

                                    byte[] by = AVIOCTRLDEFs.SMsgAVIoctrlUpgradeReq.parseContent(0);
                                    CMD_Head cmdHead = new CMD_Head(DID, 0, 33046, by);
                                    m_IpCamManager.sendCmd(cmdHead);
                                }
                                dialog.dismissDialog();
                            });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Validates the new name and posts it to the rename API; the result comes back in webHandler.
     */
    private void sendCmdChangHostName(final String name) {
        String sName = name;
        // Empty names and names over 100 characters both get the "name empty" message.
        if (!TextUtils.isEmpty(sName) && sName.length() <= 100) {

            // An unchanged name or one containing emoji is refused locally, with no loading dialog
            // and no request.
            if (sName.equals(hostDevBean.name)) {
                IoCtrl.showMesg(this, getString(R.string.host_setting_name_same));
                return;
            }

            if (IoCtrl.containsEmoji(sName.trim())) {
                IoCtrl.showMesg(this, getString(R.string.nick_name_emoji));
                return;
            }
            progress_dialog = new ProgressDialogMesg(this, getString(R.string.dialog_loading), false);
            progress_dialog.show();

            // Stored before the request so webHandler can apply the same value on success.
            newname = sName;

            Map<String, Object> paramsPost = new HashMap<>();
            String token = PreferBox.getString("token", "");
            paramsPost.put("utoken", token);
            // The device id is sent AES-encrypted through AESUtil, next to the saved login token
            // and the plain new name.
            paramsPost.put("did", AESUtil.encryptDataweb(DID));
            paramsPost.put("name", newname);

            Map<String, String> urlmap = new HashMap<>();
            urlmap.put("url", Power.Url.API_DEV_UPDATE_NAME_URL);

            new HttpSyncPostUtil(webHandler, 1).execute(urlmap, paramsPost);

        } else {
            IoCtrl.showMesg(this, getString(R.string.host_setting_name_empt));
        }
    }


    /**
     * Returns whether a command can be sent now, showing a message or dialog when it cannot.
     */
    public boolean checkHostState(final Context mContext, final CameraMate mDev) {
        // For ordinary cameras only state 2 (logged in) passes. States 1, 3 and 0 each explain why
        // not, and any other state, such as 5, returns false silently.
        if (!DeviceUtil.isLowPowerCamera(mDev)) {
            if (mDev.online == 2) {
                return true;
            } else if (mDev.online == 1) {
                IoCtrl.showMesg(mContext, mContext.getString(R.string.connstus_connecting));
                return false;
            } else if (mDev.online == 3) {
                DialogSingleButtonMesg dialog = DialogSingleButtonMesg.createDialogConfig();
                dialog.showDialog(this, getText(R.string.dialog_hint).toString(), getString(R.string.real_ac_rebang), getString(R.string.ok), view -> dialog.dismissDialog());
                return false;
            } else if (mDev.online == 0) {
                IoCtrl.showMesg(mContext, mContext.getString(R.string.connstus_disconnect));
                return false;
            }
            return false;
        } else {
            // Low-power cameras always pass; this check does not look at their online state.
            return true;
        }
    }

    //====================版本和升级 BEGIN
    DialogDevUpdateProgress ddp = null;
    /**
     * Version text without the leading "V", saved before an upgrade and compared afterwards in the
     * 817 case.
     */
    private String versionOld = "";
    /**
     * True from the start of the progress count until an info reply settles the upgrade result.
     */
    public boolean isstartupdate = false;
    /**
     * Number of one-second ticks in the progress count, i.e. about 130 seconds before the version
     * is re-checked.
     */
    public int max = 130;
    public int progress = 0;

    private void versionCheck() {
        LogBox.e("---versionCheck");
        UpdateCheckUtil.checkVersionHttp(hostDevBean, hostDevBean.versionBuild, updateHandler, "2", 1);
    }

    /**
     * Set when the count reaches max; it makes the next info reply act as the upgrade result
     * instead of a normal refresh.
     */
    private boolean checkVersionOnfinish = false;

    /**
     * Starts the upgrade wait: records the start time, opens the progress dialog and ticks once
     * per second on the main handler.
     */
    public void progressGo() {
        long current = System.currentTimeMillis();
        // The start time and cancel flag are stored in preferences under keys prefixed with the
        // device id, so they are kept per device.
        PreferBox.putLong(DID + "begin_update_dev_", current);

        isstartupdate = true;
        progress = 0;

        ddp = new DialogDevUpdateProgress();
        ddp.setOnCancelXListener(new DialogDevUpdateProgress.onCancelXListener() {
            @Override
            public void onCancelX() {
                // Closing with the X only records a cancel flag; it does not stop the ticking or
                // the upgrade.
                PreferBox.putBoolean(DID + "update_dev_cancel_did", true);
            }

            @Override
            public void onDismiss() {
            }
        });
        ddp.showDialog(this, max);
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progress++;
                    // After the last tick the bar is held at max − 1 so it only fills when the
                    // result is known. Example: tick 130 of 130 shows 129.
                    if (progress >= max && isstartupdate) {
                        ddp.setProgress(max - 1);
                        checkVersionOnfinish = true;
                        // Low-power cameras stop the base connection here; other cameras request
                        // device info again so the 817 case can compare versions.
                        if (DeviceUtil.isLowPowerCamera(hostDevBean)) {
                            m_IpCamManager.keepBaseconnetStop(DID);
                        } else {
                            byte[] param = AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent();
                            CMD_Head cmdHead = new CMD_Head(
                                    DID,
                                    0,
                                    816,
                                    param);
                            m_IpCamManager.sendCmd(cmdHead);
                        }
                    } else if (ddp != null && ddp.isShow() && isstartupdate) {
                        // Ticks continue only while the dialog is showing and the upgrade is
                        // active; hiding the dialog stops the count before it reaches max.
                        ddp.setProgress(progress);
                        if (handler != null) {
                            handler.postDelayed(this, 1000);
                        }
                    }

                }
            }, 1000);
        }
    }
    //====================版本和升级 END

}
