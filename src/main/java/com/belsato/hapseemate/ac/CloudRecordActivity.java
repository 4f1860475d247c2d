/*
 * Shows and changes the cloud-recording switch for the camera whose id comes in the "did" extra.
 * Each toggle saves the new state on the host object, sends an HTTP POST, and also sends a device
 * command when the host reports online state 2. mHandler reads the server's JSON reply and flips
 * the switch back unless the code is "0". The activity is the IpCamManager callback from onCreate
 * until onDestroy. onConnect and onCmdIn pass events for this DID to handler, which updates the
 * host's online state, logs in type "03" devices and reads capability bits from the login reply.
 */
package com.belsato.hapseemate.ac;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.dialog.old.DialogSingleButtonMesg;
import com.belsato.hapseemate.ui.dialog.old.ProgressDialogMesg;
import com.belsato.hapseemate.ui.other.TitleView;
import com.belsato.own.app.OWN;
import com.belsato.own.app.Power;
import com.belsato.own.box.DataTransUtil;
import com.belsato.own.box.IoCtrl;
import com.belsato.own.box.LogBox;
import com.belsato.own.md.db.Device;
import com.belsato.own.md.mate.CameraMate;
import com.belsato.own.net.httputil.AESUtil;
import com.belsato.own.net.httputil.HttpSyncPostUtil;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.ixrelor.ipcam.lib.control.Ret_Cmd;
import com.gyf.immersionbar.ImmersionBar;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 云存储设置
 */
public class CloudRecordActivity extends AppCompatActivity implements IpCamInterFace {
    /**
     * Shared by cloudswitch and both handlers. It is set to null after each dismiss, so the
     * connection toasts in handler show only while a dialog is still open.
     */
    private ProgressDialogMesg progress_dialog = null;
    private IpCamManager manager = null;

    /**
     * Used to drop callbacks for other devices and to build every command and request for this
     * screen.
     */
    private String DID;
    private CameraMate hostDevBean;

    private SwitchButton st_tracker;
    /**
     * Kept in a field so rollBackSwitch can detach it and attach the same listener again.
     */
    private CompoundButton.OnCheckedChangeListener switchListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_record);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColorInt(Color.parseColor("#2abda0"))
                .navigationBarColorInt(Color.BLACK)
                .autoDarkModeEnable(true)
                .init();
        Intent intent =this.getIntent();
        // With no intent, DID and hostDevBean stay null.
        if (intent!=null){
            DID=intent.getStringExtra("did");
            hostDevBean=OWN.own().getHost(DID);
        }
        manager=IpCamManager.getInstance();
        // Registers this activity for connection and command callbacks; onDestroy removes the
        // registration.
        manager.setIpCamInterFace(this);
        initToolbar();
        st_tracker = findViewById(R.id.st_tracker);
        // 是否开启云存储
        st_tracker.setChecked(hostDevBean.cloudSwitch==1);
        switchListener = (v, isChecked) -> {
            // 设备在线才向设备设置
            if (hostDevBean!=null){
                // The device command needs host online state 2; otherwise checkHostState only
                // shows a message and returns false.
                if (checkHostState(CloudRecordActivity.this, hostDevBean)) {
                    byte[] data;
                    if (isChecked){
                        data = IoCtrl.UserSetCloudRecordSwitchReq.parseContent(1);
                    }else {
                        data = IoCtrl.UserSetCloudRecordSwitchReq.parseContent(0);
                    }
                    // The device's reply to this command reaches handler through onCmdIn and is
                    // handled by the case marked as the cloud switch setting reply.
                    CMD_Head head = new CMD_Head(DID, 0, 0x9923, data);
                    manager.sendCmd(head);
                }
            }
            // The server request is sent even when the host is missing or offline, so the server
            // state can change without the device being told.
            cloudswitch(isChecked);
        };
        st_tracker.setOnCheckedChangeListener(switchListener);
    }

    /**
     * 设置界面TitleView及标题
     */
    private void initToolbar() {
        TitleView toolbar = findViewById(R.id.acCloudRecordTitle);
        toolbar.onData("云存储设置");
        toolbar.onBack(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 开关云存储
     */
    private void cloudswitch(boolean isopen) {
        // The new state is stored before the server answers; rollBackSwitch reads this value to
        // decide which state to restore.
        hostDevBean.cloudSwitch = isopen?1:0;
        progress_dialog = new ProgressDialogMesg(CloudRecordActivity.this, getString(R.string.dialog_setting), false);
        progress_dialog.show();
        Map<String, String> map = new HashMap<String, String>();
        // The request carries userId, the AES-encrypted did and state "1" or "0".
        map.put("userId", String.valueOf(OWN.own().getUserID()));
        map.put("did", AESUtil.encryptDataweb(DID));
        map.put("state", String.valueOf(hostDevBean.cloudSwitch));
        Map<String, String> m = new HashMap<String, String>();
        m.put("url", Power.Url.API_CLOUD_RECORD_SWITCH_URL);
        // The URL goes in the first map and the form fields in the second; the result comes back
        // to mHandler under the code 100 given here.
        new HttpSyncPostUtil(mHandler, 100).execute(m, map);
    }

    /**
     * Flips the switch and cloudSwitch back to the value held before the request. The listener is
     * removed first so setChecked does not fire cloudswitch and send a second request, then the
     * original listener is restored, so later toggles still send the 0x9923 device command as well
     * as the server request.
     */
    private void rollBackSwitch() {
        st_tracker.setOnCheckedChangeListener(null);
        // Example: the user turns the switch on, so cloudSwitch is 1; on failure the else branch
        // sets the switch to off and cloudSwitch to 0.
        if (hostDevBean.cloudSwitch == 0) {
            st_tracker.setChecked(true);
            hostDevBean.cloudSwitch = 1;
        } else {
            st_tracker.setChecked(false);
            hostDevBean.cloudSwitch = 0;
        }
        st_tracker.setOnCheckedChangeListener(switchListener);
    }

    /**
     * Handles only the server reply to cloudswitch; device callbacks go to handler.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    // The dialog is closed before the reply is parsed, so it closes on success and
                    // on failure alike.
                    if (progress_dialog != null) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }
                    // Any exception, such as non-JSON text, is printed, the switch and
                    // cloudSwitch are rolled back to the state held before the request and the
                    // user is told it failed.
                    if (msg.obj != null) {
                        try {
                            JSONObject resJson = new JSONObject(msg.obj.toString());
                            Log.i("BelsaTo", "resJson:" + resJson.toString());
                            // The setting counts as saved only when "code" reads as the string
                            // "0"; Android's JSONObject.getString also turns a numeric 0 into "0".
                            if (resJson.has("code")) {
                                String code = resJson.getString("code");
                                if (code != null) {
                                    if ("0".equals(code)) {
                                        IoCtrl.showMesg(CloudRecordActivity.this, getString(R.string.host_setting_success));
                                    } else {
                                        // On failure the switch and cloudSwitch are flipped back
                                        // to the value held before the request.
                                        rollBackSwitch();
                                        IoCtrl.showMesg(CloudRecordActivity.this, resJson.optString("error"));
                                    }
                                } else {
                                    rollBackSwitch();
                                    IoCtrl.showMesg(CloudRecordActivity.this, resJson.optString("error"));
                                }
                            } else {
                                rollBackSwitch();
                                IoCtrl.showMesg(CloudRecordActivity.this, resJson.optString("error"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            rollBackSwitch();
                            IoCtrl.showMesg(CloudRecordActivity.this, getString(R.string.host_setting_fail));
                        }
                    }
                    // When msg.obj is null, only the dialog is closed: the switch keeps its new
                    // state and no message is shown.
                    break;
            }
        }
    };

    @Override
    public void onConnect(P2p_Action_Response obj) {
        if (obj != null) {
            LogBox.v("-----onConnect");
            String id = obj.did;
            Bundle data = new Bundle();
            data.putString("did", id);
            data.putByteArray("resp", null);
            // The check runs after the bundle is built; events for other devices are dropped
            // before anything is posted.
            if (!id.equals(DID))
                return;
            // Sending through handler moves the event onto the thread of that handler's looper
            // before any view or dialog is touched.
            Message msg = handler.obtainMessage();
            msg.what = obj.ret_Connect;
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onCmdIn(P2p_Action_Response obj) {
        if (obj != null) {
            LogBox.v("-----onCmdIn");
            // The first ioCtrlType value becomes msg.what, and the command payload travels as
            // "resp".
            Ret_Cmd ret_CmdIn = obj.ret_CmdIn;
            byte[] buf = ret_CmdIn.data;
            int[] param = ret_CmdIn.ioCtrlType;
            String  id = obj.did;
            if (!id.equals(DID))
                return;
            Bundle data = new Bundle();
            data.putString("did", id);
            data.putByteArray("resp", buf);
            Message msg = handler.obtainMessage();
            msg.what = param[0];
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onCmdOut(P2p_Action_Response obj) {

    }

    @Override
    public void onVideo(P2p_Action_Response obj) {

    }

    @Override
    public void onLanSearch(ArrayList<LanSearchData> lanSearchList) {

    }

    /**
     * Handles connection states 0 to 3, which come from onConnect, and command replies keyed by
     * their type, which come from onCmdIn. The host object is looked up again by the did in the
     * bundle.
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            byte[] resp = bundle.getByteArray("resp");
            String daid = bundle.getString("did");
            CameraMate host = OWN.own().getHost(daid);
            if (host == null)
                return;
            switch (msg.what) {
                case 0:// 连接断开
                    if (daid.equals(DID)) {
                        if (progress_dialog != null) {
                            progress_dialog.dismiss();
                            progress_dialog = null;
                            IoCtrl.showMesg(CloudRecordActivity.this, getString(R.string.connstus_disconnect));
                        }
                    }
                    // The online codes set here are read by checkHostState: 2 online, 1
                    // connecting, 3 rejected, 0 disconnected.
                    host.online=0;
                    break;
                case 1:// 连接中
                    host.online=1;
                    break;
                case 2:// 已连接
                    // B1 and C1 devices count as online as soon as they connect. A "03" device
                    // stays at state 1 until the login reply in case 16.
                    if ("B1".equals(host.dev_type) || "C1".equals(host.dev_type)) {
                        if (daid.equals(DID) ){
                            if (progress_dialog != null) {
                                progress_dialog.dismiss();
                                progress_dialog = null;
                                IoCtrl.showMesg(CloudRecordActivity.this, getString(R.string.connstus_connected));
                            }
                        }
                        host.online=2;
                    } else if ("03".equals(host.dev_type)) {
                        host.online=1;
                        if (!host.isShareDevice) {
                            // Login uses command type 16 with the password bytes and the user id.
                            // A shared device sends 0 in place of the user id.
                            CMD_Head head = new CMD_Head(daid, 0, 16, IoCtrl.SLOGINReq.createBuff(host.pw.getBytes(), OWN.own().getUserID()));
                            manager.sendCmd(head);
                        } else {
                            CMD_Head head = new CMD_Head(daid, 0, 16, IoCtrl.SLOGINReq.createBuff(host.pw.getBytes(), 0));
                            manager.sendCmd(head);
                        }
                    }
                    break;
                case 3:// 连接失败
                    host.online=3;
                    IoCtrl.showMesg(CloudRecordActivity.this, getString(R.string.connstus_wrong_password));
                    break;
                case 16:// 登录回复
                    // The first four bytes, read little-endian, give the result: 0 is success, 3
                    // sets state 5, and any other value is treated as a wrong password.
                    int i = DataTransUtil.byteArrayToInt_Little(resp, 0);
                    if (i == 0) {// 登录成功
                        host.online=2;
                        if (host.isWrongPwd) {
                            host.isWrongPwd = false;
                            Device.onKey(host.id,host.pw);
                        }
                        // resp must hold at least 12 bytes here. Bits 0 to 4 of byte 8 and bit 0
                        // of byte 11 only ever set their flags to true, while isLEDView and
                        // isMobPush are assigned both ways. Example: resp[8] = 0x28 sets
                        // isCloudRecordFlag (0x8) and isLEDView (0x20), and leaves isMobPush
                        // false.
                        if ((resp[11] & 1) == 1)
                            host.isSupportMonthFlag=true;
                        if ((resp[8] & 0x1) == 0x1) {
                            host.isSupportPlanFlag=true;
                        }
                        if ((resp[8] & 0x2) == 0x2) {
                            host.isResetFlag=true;
                        }
                        if ((resp[8] & 0x4) == 0x4) {
                            host.isRulerViewFlag=true;
                        }
                        if ((resp[8] & 0x8) == 0x8) {
                            host.isCloudRecordFlag=true;
                        }
                        if ((resp[8] & 0x10) == 0x10) {
                            host.isLEDTime =true;
                        }
                        host.isLEDView = (resp[8]&0x20) == 0x20;
                        host.isMobPush=(resp[8]&0x40) == 0x40;
                        if (daid.equals(DID) ){
                            if (progress_dialog != null) {
                                progress_dialog.dismiss();
                                progress_dialog = null;
                                IoCtrl.showMesg(CloudRecordActivity.this, getString(R.string.connstus_connected));
                            }
                        }
                    } else{
                        if (i == 3) {
                            // checkHostState has no branch for state 5, so it returns false
                            // without showing a message.
                            host.online=5;
                        }else{
                            host.isWrongPwd = true;
                            host.online=3;
                            // After a wrong password the connection is closed and isWrongPwd is
                            // set; the next successful login clears the flag and calls
                            // Device.onKey.
                            manager.disConnect(host.did);
                        }

                        if (daid.equals(DID)) {
                            if (progress_dialog != null) {
                                progress_dialog.dismiss();
                                progress_dialog = null;
                                if(i == 3)
                                    IoCtrl.showMesg(CloudRecordActivity.this, getString(R.string.connstus_max_number));
                                else
                                    IoCtrl.showMesg(CloudRecordActivity.this, getString(R.string.connstus_wrong_password));
                            }
                        }
                    }
                    break;
                case 39204:// 设备端云存储开关设置回复
                    // Only a reply whose first int is 0 gives feedback; a null or nonzero reply is
                    // ignored.
                    if (resp != null && DataTransUtil.byteArrayToInt_Little(resp, 0) == 0) {
                        IoCtrl.showMesg(CloudRecordActivity.this, getString(R.string.host_setting_success));
                    }
                    break;
            }
            super.handleMessage(msg);
        }

    };
    /**
     * 检查主机设备状态方法
     *
     * @return 是否在线
     */
    public boolean checkHostState(Context context, CameraMate host) {
        // Returns true only for state 2. States 1, 3 and 0 each show their own message or dialog,
        // and any other value returns false silently.
        if (host.online==2) {
            return true;
        }else if(host.online==1){
            IoCtrl.showMesg(context,context.getString(R.string.connstus_connecting));
        }else if(host.online==3){
            DialogSingleButtonMesg dialog=DialogSingleButtonMesg.createDialogConfig();
            // State 3 shows a one-button dialog whose OK button only closes it.
            dialog.showDialog(CloudRecordActivity.this,getText(R.string.dialog_hint).toString(),getString(R.string.real_ac_rebang),getString(R.string.ok), view->dialog.dismissDialog());
        }else if(host.online==0){
            IoCtrl.showMesg(context,context.getString(R.string.connstus_disconnect));
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the callback so the manager stops calling into this finished activity.
        manager.removeIpCamInterFace(this);
    }
}
