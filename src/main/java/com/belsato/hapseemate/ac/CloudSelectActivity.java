/*
 * Shows the cloud storage entry screen for one camera, named by the "did" intent extra, and
 * decides whether a tap opens CloudStorageActivity or first steers the user to a firmware upgrade.
 * onCreate registers the activity as the IpCamManager listener and, for an owned, logged-in, non
 * low-power camera, sends an 816 command. onConnect and onCmdIn repack every callback into a
 * Message for the main-thread handler, keyed by connection result or command type. The handler
 * updates the shared CameraMate state, reads model and version values from the 817 reply and
 * starts a background lookup of the remote version. onClick then combines isHas, isNew, isHasNet
 * and the per-camera "updating" preference to choose the next step.
 */
package com.belsato.hapseemate.ac;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.dialog.SureDialog;
import com.belsato.hapseemate.ui.dialog.VersionDialog;
import com.belsato.hapseemate.ui.dialog.old.DialogSingleButtonMesg;
import com.belsato.hapseemate.ui.dialog.old.ProgressDialogMesg;
import com.belsato.hapseemate.ui.other.TitleView;
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox;
import com.belsato.own.app.OWN;
import com.belsato.own.app.Opera;
import com.belsato.own.box.DataTransUtil;
import com.belsato.own.box.DeviceUtil;
import com.belsato.own.box.IoCtrl;
import com.belsato.own.box.LanguageBox;
import com.belsato.own.box.LogBox;
import com.belsato.own.box.PreferBox;
import com.belsato.own.md.db.Device;
import com.belsato.own.md.mate.CameraMate;
import com.belsato.own.net.httputil.httpdeom;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.ixrelor.ipcam.lib.control.Ret_Cmd;
import com.gyf.immersionbar.ImmersionBar;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.util.ArrayList;
import java.util.Arrays;

public class CloudSelectActivity extends AppCompatActivity implements View.OnClickListener, IpCamInterFace {
    /**
     * Shared IpCamManager instance; this activity registers as its listener in onCreate and
     * unregisters in onDestroy.
     */
    private IpCamManager manager;
    /**
     * Host for this screen's DID, used by onClick and checkHostState; the handler instead looks up
     * whichever host each reply names.
     */
    private CameraMate device;
    private String DID;
    /**
     * Only read when isHas is true; the 817 branch sets it false when the value read as v2 is
     * below 287.
     */
    private boolean isNew = true;//云台版本判断
    /**
     * True once an 817 reply reports a model value accepted by isHasVersion; while false, onClick
     * opens cloud storage without any version check.
     */
    private boolean isHas = false;
    /**
     * Written only from the background thread started in the 817 branch; true when the remote
     * version is newer than the camera's, which makes onClick show VersionDialog instead of
     * SureDialog.
     */
    private boolean isHasNet = false;//是否有新版本
    /**
     * Static flag, 1 from onCreate until onDestroy; the background version lookup drops its result
     * when it is not 1.
     */
    public static int isstart= 0;
    /**
     * At most one loading dialog at a time; each branch that ends a wait dismisses it and sets it
     * to null, so a later reply does not touch it again.
     */
    private ProgressDialogMesg progress_dialog = null;

    /**
     * Runs on the main thread, so UI and host state change there; msg.what is either the
     * ret_Connect code from onConnect or the first ioCtrlType from onCmdIn, and resp is null for
     * connection results.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            byte[] fnlData = bundle.getByteArray("resp");
            String did = bundle.getString("did");
            // Replies can belong to any camera the manager is talking to, so state is written to
            // the host for the reply's did; replies for unknown hosts are dropped.
            CameraMate device = OWN.own().getHost(did);
            if (device == null) return;
            switch (msg.what) {

                case 0:
                    // The loading dialog belongs to this screen's camera, so only its own
                    // disconnect closes it, while online is updated for any host.
                    if (DID.equals(did)) {
                        if (progress_dialog != null && progress_dialog.isShowing()) {
                            progress_dialog.dismiss();
                            progress_dialog = null;
                        }
                    }

                    device.online = 0;
                    break;
                case 1:// 连接中...
                    device.online = 1;
                    break;
                case 2:// 已连接
                    // Low-power cameras count as ready on connect; others stay at 1 until the
                    // login reply of type 16 arrives.
                    if (DeviceUtil.isLowPowerCamera(device)) {
                        device.online = 2;
                    } else {
                        device.online = 1;

                        // The owner logs in with the account user ID; a shared device logs in with
                        // 0 as a guest.
                        if (!device.isShareDevice) {// 已经是设备，不是分享设备
                            CMD_Head head = new CMD_Head(did, 0, 16, IoCtrl.SLOGINReq.createBuff(device.pw.getBytes(), OWN.own().getUserID()));
                            manager.sendCmd(head);
                        } else {// 分享过来的设备，以宾客身份登录
                            CMD_Head head = new CMD_Head(did, 0, 16, IoCtrl.SLOGINReq.createBuff(device.pw.getBytes(), 0));
                            manager.sendCmd(head);
                        }
                    }
                    break;
                case 3:// 连接失败
                    device.online = 3;
                    IoCtrl.showMesg(CloudSelectActivity.this, getString(R.string.connstus_wrong_password));
                    break;
                case 16:// 登录结果
                    if (fnlData == null) break;
                    // The first little-endian int is the login result: 0 success, 3 too many
                    // connections, anything else handled as a wrong password.
                    int accountId = DataTransUtil.byteArrayToInt_Little(fnlData, 0);
                    switch (accountId) {
                        case 0:// 成功
                            device.online = 2;
                            if (device.isWrongPwd) {
                                device.isWrongPwd = false;
                                Device.onKey(device.id, device.pw);// 本来密码已经错误，修改密码成功，将新密码提交
                            }

                            // These bits from byte 11 and byte 8 only ever switch flags on, so a
                            // flag set by an earlier login stays set; isLEDView and isMobPush
                            // below are reassigned on every login.
                            if ((fnlData[11] & 1) == 1) {
                                device.isSupportMonthFlag = true;
                            }
                            if ((fnlData[8] & 0x01) == 0x01) {
                                device.isSupportPlanFlag = true;
                            }
                            if ((fnlData[8] & 0x02) == 0x02) {
                                device.isResetFlag = true;
                            }
                            if ((fnlData[8] & 0x04) == 0x04) {
                                device.isRulerViewFlag = true;
                            }
                            if ((fnlData[8] & 0x08) == 0x08) {
                                device.isCloudRecordFlag = true;
                            }
                            if ((fnlData[8] & 0x10) == 0x10) {
                                device.isLEDTime = true;
                            }
                            device.isLEDView = (fnlData[8] & 0x20) == 0x20;
                            device.isMobPush = (fnlData[8] & 0x40) == 0x40;

                            if (DID.equals(did)) {
                                if (progress_dialog != null && progress_dialog.isShowing()) {
                                    progress_dialog.dismiss();
                                    progress_dialog = null;
                                }

                                IoCtrl.showMesg(CloudSelectActivity.this, getString(R.string.connstus_connected));
                            }
                            break;
                        case 3://最大设备连接
                            device.online = 5;
                            if (DID.equals(did)) {
                                if (progress_dialog != null && progress_dialog.isShowing()) {
                                    progress_dialog.dismiss();
                                    progress_dialog = null;
                                }
                                IoCtrl.showMesg(CloudSelectActivity.this, getString(R.string.connstus_max_number));
                            }
                            break;
                        default:// 密码错误
                            device.isWrongPwd = true;
                            device.online = 3;
                            // The session is dropped after a rejected login; isWrongPwd is kept so
                            // the next successful login saves device.pw through Device.onKey.
                            manager.disConnect(device.did);
                            if (DID.equals(did)) {
                                if (progress_dialog != null && progress_dialog.isShowing()) {
                                    progress_dialog.dismiss();
                                    progress_dialog = null;
                                }

                                IoCtrl.showMesg(CloudSelectActivity.this, getString(R.string.connstus_wrong_password));
                            }
                            break;
                    }
                    break;
                case 33047://请求云台固件升级状态
                    // This branch does not compare the did, so any camera's reply of this type
                    // closes the loading dialog.
                    if (progress_dialog != null && progress_dialog.isShowing()) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }
                    if (fnlData == null) {
                        IoCtrl.showMesg(CloudSelectActivity.this, getText(R.string.sys_info_update_fail).toString());
                        return;
                    }
                    // A result of 0 marks DID + "updating" in preferences, which makes onClick
                    // refuse to continue, and onTip then closes the screen after three seconds;
                    // only a later 817 reply for a listed model clears the mark.
                    int result = DataTransUtil.byteArrayToInt_Little(fnlData, 0);
                    if (result == 0) {
                        PreferBox.putBoolean(DID + "updating", true);
                        String desc = getString(R.string.firmware_update_hint);
                        onTip(desc);

                    } else {
                        IoCtrl.showMesg(CloudSelectActivity.this, getText(R.string.sys_info_update_fail).toString());
                    }
                    break;
                case 881:
                    if (progress_dialog != null && progress_dialog.isShowing()) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }
                    // The status byte sits at index 4, so replies of four bytes or fewer are
                    // ignored.
                    if (fnlData == null || fnlData.length <= 4) return;
                    if (fnlData[4] == 0) {
                        IoCtrl.showMesg(CloudSelectActivity.this, getString(R.string.host_setting_success));
                    } else {
                        IoCtrl.showMesg(CloudSelectActivity.this, getString(R.string.host_setting_fail));
                    }
                    break;
                case 817:// 设备信息

                    if (progress_dialog != null && progress_dialog.isShowing()) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }
                    // Needs 56 bytes because the 8-byte type block is copied from offset 48; the
                    // 4-byte version block comes from offset 32.
                    if (fnlData != null && fnlData.length >= 56) {
                        byte[] type = new byte[8];
                        byte[] version = new byte[4];
                        System.arraycopy(fnlData, 6 * 8, type, 0, 8);
                        System.arraycopy(fnlData, 6 * 5 + 2, version, 0, 4);

                        // v1 is the little-endian short at type bytes 0–1 and is what isHasVersion
                        // checks; v2 is the short at bytes 4–5 and v3 the int of the version
                        // block, and both are compared with the remote version.
                        final int v2 = DataTransUtil.byteArrayToShort_Little(Arrays.copyOfRange(type, 4, 6), 0);
                        final int v1 = DataTransUtil.byteArrayToShort_Little(Arrays.copyOfRange(type, 0, 2), 0);
                        final int v3 = DataTransUtil.byteArrayToInt_Little(version);

                        String typeStr = Integer.toString(v1);
                        LogBox.v("----type0:" + v1);
                        // Left-pads to four digits for the remote lookup, e.g. 18 becomes "0018";
                        // five-digit values such as 21022 are used unchanged.
                        if (typeStr.length() == 1) {
                            typeStr = "000" + v1;
                        } else if (typeStr.length() == 2) {
                            typeStr = "00" + v1;
                        } else if (typeStr.length() == 3) {
                            typeStr = "0" + v1;
                        }

                        isHas = isHasVersion(v1);
                        if (isHas) {
                            // Example: v2 = 300 gives isNew true, so a tap opens cloud storage
                            // directly; v2 = 286 gives isNew false and the upgrade prompt path in
                            // onClick.
                            if (v2 < 287) {
                                isNew = false;//当前固件版小于默认版本
                            } else {
                                isNew = true;//当前固件版大于默认版本
                            }
                            LogBox.v("----v3:" + v2 + ",Constants.DEFAULT_FIRMWARE_NUM:287,isNew:" + isNew);
                            // A listed model answering with device info is taken as no longer
                            // upgrading, clearing the mark set by the 33047 branch.
                            PreferBox.putBoolean(DID + "updating", false);
                        }

                        String typeName = typeStr;
                        LogBox.v("----type:" + typeStr);
                        String newVersionUrl = "http://upgrade.camera.example/avsversion/GKW/Chip" + typeName + "/AvsVersion.html";
                        // The HTTP request runs off the main thread and its only output is
                        // isHasNet, so a tap before it finishes sees the earlier value, false on a
                        // fresh screen.
                        new Thread(() -> {
                            String newversion = httpdeom.sendGet(newVersionUrl, null);
                            Log.i("CameraApp", "newversion:" + newversion);
                            if (newversion != null && newversion.length() > 0) {
                                if(newversion.contains("-")){
                                    // The lookup result is discarded once onDestroy has reset
                                    // isstart, and replies of 50 characters or more are ignored.
                                    if(isstart!=1){return;}
                                    if(newversion.length() < 50) {
                                        String[] v = newversion.split("-")[1].split("\\.");
                                        if(v.length>3) {
                                            if(Integer.parseInt(v[2])>v2){
                                                isHasNet = true;
                                                return;
                                            }else if(Integer.parseInt(v[2])==v2){
                                                if(Integer.parseInt(v[3])>v3){
                                                    isHasNet = true;
                                                    return;
                                                }else{
                                                    isHasNet = false;
                                                    return;
                                                }
                                            }else{
                                                isHasNet = false;
                                                return;
                                            }
                                        }
                                    }
                                }

                            }
                        }).start();

                    }
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_storage_select);
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColorInt(Color.parseColor("#2abda0"))
                .navigationBarColorInt(Color.BLACK)
                .autoDarkModeEnable(true)
                .init();

        // Set before the early return below, so the flag is 1 even if the screen closes at once;
        // onDestroy sets it back to 0.
        isstart = 1;
        Intent intent = getIntent();
        if (intent != null) {
            DID = intent.getStringExtra("did");
        }
        device = OWN.own().getHost(DID);
        manager = IpCamManager.getInstance();
        // Without the manager or a known host for the did there is nothing to show, so the screen
        // closes right away.
        if (manager == null || device == null) {
            IoCtrl.showMesg(this, getString(R.string.init_fail));
            finish();
            return;
        }
        // Routes the manager's callbacks to onConnect and onCmdIn below for as long as this screen
        // lives.
        manager.setIpCamInterFace(this);
        TitleView title = (TitleView) findViewById(R.id.acCloudStorageSelectTitle);
        title.onData(getString(R.string.cloud_server));
        title.onBack(v -> back());
        RelativeLayout custom = (RelativeLayout) this.findViewById(R.id.ll_cloud_service);
        custom.setOnClickListener(this);

        // 获取设备信息
        if (!device.isShareDevice && device.online == 2 && !DeviceUtil.isLowPowerCamera(device)) {
            // Reached only for an owned camera already logged in (online 2) that is not low-power;
            // for any other camera no device info is requested, isHas stays false and a tap opens
            // cloud storage directly.
            progress_dialog = new ProgressDialogMesg(this, getString(R.string.dialog_loading), false, 3);
            progress_dialog.show();
            byte[] data = AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent();
            // The handler's 817 branch closes this loading dialog and parses the device info it
            // receives.
            CMD_Head head = new CMD_Head(DID, 0, 816, data);
            manager.sendCmd(head);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resetting isstart stops a lookup still in flight from changing isHasNet; unregistering
        // stops callbacks from reaching a finished screen.
        isstart = 0;
        manager.removeIpCamInterFace(this);
    }

    private void back() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Hardware back and the title's back button both go through back(), which only finishes.
        back();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_cloud_service:
                // While an upgrade started from this screen is marked in preferences, onTip shows
                // the hint and closes the screen instead of continuing.
                if (PreferBox.getBoolean(DID + "updating")) {
                    onTip(getString(R.string.camera_updataing_hint));
                    return;
                }
                // Only models accepted by isHasVersion and reporting a value below 287 are stopped
                // here; every other case opens CloudStorageActivity with the did and device type.
                if (isHas) {
                    if (isNew) {
                        Intent intent = new Intent(this, CloudStorageActivity.class);
                        intent.putExtra("did", device.did);
                        intent.putExtra("deviceType", device.dev_type);
                        startActivity(intent);
                    } else {
                        String hint;
                        // The camera's cloudstatus string picks which of the two upgrade hint
                        // texts is shown.
                        switch (device.cloudstatus) {
                            case "0":
                            case "-1":
                            case "-4":
                                hint = getString(R.string.firmware_version_updata_hint);
                                break;
                            default:
                                hint = getString(R.string.firmware_version_updata_hint2);
                                break;
                        }
                        // The upgrade offer appears only when the background lookup found a newer
                        // remote version; otherwise SureDialog just shows a version hint.
                        if (isHasNet) {
                            new VersionDialog(this, hint,
                                    getString(R.string.cancel_leave),
                                    LanguageBox.isChina(),
                                    new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    // The dialog reports 1 for upgrade and -1 for leave, matching
                                    // the two codes passed after this handler.
                                    switch (msg.what) {
                                        case 1:    //升级
                                            // The 33046 command is sent only when checkHostState
                                            // finds the camera logged in; the new loading dialog
                                            // is closed by whichever reply branch dismisses it
                                            // later.
                                            if (checkHostState(CloudSelectActivity.this, device)) {
                                                progress_dialog = new ProgressDialogMesg(CloudSelectActivity.this,
                                                        getString(R.string.dialog_loading), false, 5);
                                                progress_dialog.show();
                                                byte[] data = AVIOCTRLDEFs.SMsgAVIoctrlUpgradeReq.parseContent(0);
                                                CMD_Head head = new CMD_Head(DID, 0, 33046, data);
                                                manager.sendCmd(head);
                                            }
                                            break;
                                        case -1: //退出
                                            finish();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }, 1, -1);
                        }else{
                            new SureDialog(this, R.string.dialog_hint, R.string.formarm_version_hint, 0, 0, null, null, null);
                        }
                    }
                } else {
                    Intent intent = new Intent(this, CloudStorageActivity.class);
                    intent.putExtra("did", device.did);
                    intent.putExtra("deviceType", device.dev_type);
                    startActivity(intent);
                }
                break;
        }
    }

    //判断主机状态
    public boolean checkHostState(Context context, CameraMate device) {
        // Returns true only for online 2; states 1, 0 and 3 each show a message or dialog, and any
        // other value, such as 5 from the connection limit, returns false silently.
        if (device.online == 2) {
            return true;
        } else if (device.online == 1) {
            IoCtrl.showMesg(context, context.getString(R.string.connstus_connecting));
        } else if (device.online == 3) {
            // State 3 follows a rejected password, so a dialog is shown instead of a short
            // message.
            DialogSingleButtonMesg dialog = DialogSingleButtonMesg.createDialogConfig();
            dialog.showDialog(this, getText(R.string.dialog_hint).toString(), getString(R.string.real_ac_rebang),
                    getString(R.string.ok), v -> dialog.dismissDialog());
        } else if (device.online == 0) {
            IoCtrl.showMesg(context, context.getString(R.string.connstus_disconnect));
        }
        return false;
    }

    private void onTip(String desc) {
        // Posts a CloudClose event before showing the message; after 3000 ms the dialog is
        // dismissed and the screen finishes, used both after an upgrade starts and when a tap
        // comes during an upgrade.
        EventBusBox.getDefault(this).post(new Opera.CloudClose());
        final DialogSingleButtonMesg dialog = DialogSingleButtonMesg.createDialogConfig();
        dialog.showSimpleDialog(this, desc);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismissDialog();
                finish();
            }
        }, 3000);
    }

    private boolean isHasVersion(int type) {
        // Returns true only for the listed model values; any other value means no version check
        // happens in onClick.
        boolean isHas = false;
        switch (type) {
            case 18:
            case 1022:
            case 2022:
            case 21022:
            case 31022:
            case 41022:
            case 1025:
                isHas = true;
                break;
        }
        return isHas;
    }

    @Override
    public void onConnect(P2p_Action_Response response) {
        // Connection results carry no payload, so resp is null and msg.what is the ret_Connect
        // code handled as cases 0–3.
        if (response == null) return;
        String did = response.did;
        Bundle data = new Bundle();
        data.putString("did", did);
        data.putByteArray("resp", null);
        Message msg = handler.obtainMessage();
        msg.what = response.ret_Connect;
        msg.setData(data);
        handler.sendMessage(msg);
    }

    @Override
    public void onVideo(P2p_Action_Response response) {

    }

    @Override
    public void onCmdIn(P2p_Action_Response response) {
        // Only the first ioCtrlType becomes msg.what, and the payload is passed unchanged as resp
        // for the handler to parse.
        if (response == null) return;
        Ret_Cmd in = response.ret_CmdIn;
        byte[] cmdBuf = in.data;
        int[] cmdType = in.ioCtrlType;

        String did = response.did;
        Bundle data = new Bundle();
        data.putString("did", did);
        data.putByteArray("resp", cmdBuf);
        Message msg = handler.obtainMessage();
        msg.what = cmdType[0];
        msg.setData(data);
        handler.sendMessage(msg);
    }

    @Override
    public void onCmdOut(P2p_Action_Response response) {

    }

    @Override
    public void onLanSearch(ArrayList<LanSearchData> resultList) {

    }
}
