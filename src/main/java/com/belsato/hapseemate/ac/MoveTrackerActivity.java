/*
 * Screen that reads and changes a camera's motion-tracking setting and, for some device types, a
 * second link on/off setting, by sending commands through IpCamManager. onCreate registers the
 * activity as the manager's callback and, for devices passing isQQDEV or isFakeThreeCamera, asks
 * for the link state; onResume asks for the tracking state when the host's online value is 2.
 * Replies arrive in onConnect and onCmdIn, which wrap them as Messages for one Handler. The
 * Handler switches on the code and updates the CameraMate, both switches, the extra layout and the
 * progress dialog. The switches get their listeners only inside Handler cases, so a toggle sends
 * nothing until the first reply has set them.
 */
package com.belsato.hapseemate.ac;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.dialog.old.DialogSingleButtonMesg;
import com.belsato.hapseemate.ui.dialog.old.ProgressDialogMesg;
import com.belsato.hapseemate.ui.other.TitleView;
import com.belsato.own.app.OWN;
import com.belsato.own.box.DataTransUtil;
import com.belsato.own.box.DeviceUtil;
import com.belsato.own.box.IoCtrl;
import com.belsato.own.md.db.Device;
import com.belsato.own.md.mate.CameraMate;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.ixrelor.ipcam.lib.control.Ret_Cmd;
import com.gyf.immersionbar.ImmersionBar;
import com.kyleduo.switchbutton.SwitchButton;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.util.ArrayList;

public class MoveTrackerActivity extends AppCompatActivity implements IpCamInterFace {

    /**
     * Holds at most one dialog at a time. Handler cases dismiss it and set it to null, so a later
     * reply does not dismiss it twice.
     */
    private ProgressDialogMesg progress_dialog = null;
    private String DID;
    /**
     * 1 means tracking is on and 0 means off. It comes from the intent, is then replaced by the
     * status read in case 33147, and tracker() sets it before the device answers.
     */
    private int trackerindex = 0;
    private CameraMate hostDevBean;
    private SwitchButton st_tracker;
    SwitchButton st_tracker_b;
    RelativeLayout qq_ll;
    /**
     * link_qq holds the link state the device has confirmed. link_qq_t holds the value last sent
     * by setQQLD, which case 1811 copies into link_qq only when the reply is not negative.
     */
    private int link_qq = 0;
    private int link_qq_t = 0;

    private IpCamManager m_IpCamManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move_tracker);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColorInt(Color.parseColor("#2abda0"))
                .navigationBarColorInt(Color.BLACK)
                .autoDarkModeEnable(true)
                .init();

        Intent it = getIntent();
        if (it != null) {
            this.DID = it.getStringExtra("did");
            this.trackerindex = it.getIntExtra("trackerindex", 0);

            // Later code reads dev_type and online from this object without a null check, so the
            // "did" extra must name a known host.
            this.hostDevBean = OWN.own().getHost(DID);

            this.m_IpCamManager = IpCamManager.getInstance();
            if (m_IpCamManager == null) {
                IoCtrl.showMesg(MoveTrackerActivity.this, this.getString(R.string.init_fail));
                return;
            }
            // Registering here routes onConnect and onCmdIn to this activity until onDestroy
            // removes it.
            m_IpCamManager.setIpCamInterFace(this);
        }

        this.initToolbar();

        this.st_tracker = this.findViewById(R.id.st_tracker);

        this.st_tracker_b = this.findViewById(R.id.st_tracker_b);

        this.qq_ll = this.findViewById(R.id.qq_ll);

        // Only these device types read the link state. For other types st_tracker_b never gets a
        // listener, and qq_ll is never made visible.
        if (DeviceUtil.isQQDEV(hostDevBean.dev_type) || DeviceUtil.isFakeThreeCamera(hostDevBean.dev_type)) {
            this.getQQLD();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The request goes out only when online is 2, the same value checkHostState treats as
        // ready. In any other state, no request is sent and no loading dialog is shown.
        if (this.hostDevBean != null && this.hostDevBean.online == 2) {
            byte[] data = AVIOCTRLDEFs.SMsgIoctrlGetFlowMotionStatusReq.createBuff(hostDevBean.ch);
            CMD_Head cmd = new CMD_Head(this.DID, 0, 33146, data);
            this.m_IpCamManager.sendCmd(cmd);
            // An earlier dialog is dismissed before the reference is replaced, so it cannot stay
            // on screen with nothing left to dismiss it.
            if (progress_dialog != null) {
                progress_dialog.dismiss();
            }
            progress_dialog = new ProgressDialogMesg(MoveTrackerActivity.this, getString(R.string.dialog_loading), true);
            progress_dialog.show();
        }
    }

    private void initToolbar() {
        TitleView tv = this.findViewById(R.id.acMoveTrackerTitle);
        tv.onData(this.getString(R.string.move_track));

        tv.onBack(this);
    }

    private void tracker(boolean isOn){
        progress_dialog = new ProgressDialogMesg(MoveTrackerActivity.this, getString(R.string.dialog_setting), false);
        progress_dialog.show();

        // The new value is stored before the reply arrives so case 33149 can restore the old one.
        // For example, turning the switch on sets 1, and a failed reply flips it back to 0 and
        // unchecks the switch.
        this.trackerindex = isOn ? 1 : 0;

        byte[] data = AVIOCTRLDEFs.SMsgIoctrlSetFlowMotionStatusReq.createBuff(isOn ? 1 : 0);
        CMD_Head cmd = new CMD_Head(this.DID, 0, 33148, data);
        this.m_IpCamManager.sendCmd(cmd);
    }

    private void setQQLD(boolean isLinksOn){
        // The requested value is kept in link_qq_t rather than link_qq, so a failed reply can put
        // the switch back to the last confirmed state.
        link_qq_t = 0;

        if (isLinksOn){
            link_qq_t = 1;
        }

        byte[] data = IoCtrl.SMsgIoctrlSetLinkOnOffStatusReq.createBuff(link_qq_t);
        CMD_Head cmd = new CMD_Head(this.DID, 0, 1810, data);
        this.m_IpCamManager.sendCmd(cmd);
    }

    private void getQQLD(){
        // The request carries 0. The state arrives in the Handler under code 1813, where it is
        // stored in link_qq.
        byte[] data = IoCtrl.SMsgIoctrlGetLinkOnOffStatusReq.createBuff(0);
        CMD_Head cmd = new CMD_Head(this.DID, 0, 1812, data);
        this.m_IpCamManager.sendCmd(cmd);
    }

    /**
     * Returns true only when online is 2. For 1 and 0 it shows a connecting or disconnected
     * message, for 3 it shows a dialog, and for any other value it returns false with no message.
     */
    public boolean checkHostState(Context context, CameraMate host) {
        if (host.online == 2) {
            return true;
        }
        if (host.online == 1) {
            IoCtrl.showMesg(context, context.getString(R.string.connstus_connecting));
            return false;
        }
        if (host.online == 3) {
            final DialogSingleButtonMesg mDialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
            mDialogSingleButtonMesg.showDialog(MoveTrackerActivity.this, MoveTrackerActivity.this.getText(R.string.dialog_hint).toString(), MoveTrackerActivity.this.getString(R.string.real_ac_rebang), MoveTrackerActivity.this.getString(R.string.ok), view -> mDialogSingleButtonMesg.dismissDialog());
            return false;
        }
        if (host.online == 0) {
            IoCtrl.showMesg(context, context.getString(R.string.connstus_disconnect));
        }
        return false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the callback stops the manager from delivering replies to a destroyed activity.
        this.m_IpCamManager.removeIpCamInterFace(this);
    }

    @Override
    public void onConnect(P2p_Action_Response resp) {
        if (resp == null) {
            return;
        }
        // Responses flagged isUdpBack are dropped and never reach the Handler.
        if (resp.isUdpBack) {
            return;
        }

        String did = resp.did;

        // Only events for this screen's device are forwarded. The message code is the connect
        // result, and "resp" is null because cases 0, 1 and 2 read no payload.
        if (did.equals(this.DID)) {
            Bundle data = new Bundle();
            data.putString("did", did);
            data.putByteArray("resp", null);
            Message msg = handler.obtainMessage();
            msg.what = resp.ret_Connect;
            msg.setData(data);
            handler.sendMessage(msg);
        }

    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity. That way
     * switch, dialog and toast updates run on that thread no matter which thread calls onConnect
     * or onCmdIn.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            byte[] resp = data.getByteArray("resp");
            String did = data.getString("did");

            // A message whose device id is unknown to OWN is ignored before any case runs, so no
            // case has to handle a null host.
            CameraMate host = OWN.own().getHost(did);
            if (host == null) {
                return;
            }

            // Connect results (0, 1, 2) and command reply codes share one switch on msg.what. A
            // code with no case falls through with no effect.
            switch (msg.what) {
                case 0:
                    if (did.equals(MoveTrackerActivity.this.DID)) {
                        if (MoveTrackerActivity.this.progress_dialog != null) {
                            MoveTrackerActivity.this.progress_dialog.dismiss();
                            MoveTrackerActivity.this.progress_dialog = null;
                        }
                        IoCtrl.showMesg(MoveTrackerActivity.this, MoveTrackerActivity.this.getString(R.string.connstus_disconnect));
                    }

                    // The online state changes for any matching host, even when the did check
                    // above fails, so other screens that read this CameraMate see the change.
                    host.online = 0;
                    break;
                case 1:
                    host.online = 1;
                    break;
                // On this result the host stays at online 1 until the login reply (code 16)
                // arrives. For a shared device, 0 is sent where the user ID would go.
                case 2:
                    host.online = 1;
                    if (!host.isShareDevice) {
                        CMD_Head cmd = new CMD_Head(did, 0, 16, IoCtrl.SLOGINReq.createBuff(host.pw.getBytes(), OWN.own().getUserID()));
                        MoveTrackerActivity.this.m_IpCamManager.sendCmd(cmd);
                    } else {
                        CMD_Head cmd = new CMD_Head(did, 0, 16, IoCtrl.SLOGINReq.createBuff(host.pw.getBytes(), 0));
                        MoveTrackerActivity.this.m_IpCamManager.sendCmd(cmd);
                    }
                    Log.i("BelsaTo", "IOCTRL_DEV_LOGIN sent");
                    break;
                case 16:
                    // The first int of the reply decides the outcome: 0 means logged in, 3 sets
                    // online to 5, and any other value is treated as a wrong password.
                    int curver = DataTransUtil.byteArrayToInt_Little(resp, 0);
                    if (curver == 0) {
                        host.online = 2;
                        if (host.isWrongPwd) {
                            host.isWrongPwd = false;
                            Device.onKey(host.id, host.pw);
                        }

                        // Feature bits sit at bytes 8 and 11, so the reply must be at least 12
                        // bytes long. The flags in these if blocks are only ever set to true, so a
                        // flag that is already true stays true.
                        if ((resp[11] & 1) == 1) {
                            host.isSupportMonthFlag = true;
                        }
                        if ((resp[8] & 1) == 1) {
                            host.isSupportPlanFlag = true;
                        }
                        if ((resp[8] & 2) == 2) {
                            host.isResetFlag = true;
                        }
                        if ((resp[8] & 4) == 4) {
                            host.isRulerViewFlag = true;
                        }
                        if ((resp[8] & 8) == 8) {
                            host.isCloudRecordFlag = true;
                        }
                        if ((resp[8] & 16) == 16) {
                            host.isLEDTime = true;
                        }
                        // Unlike the flags above, these two are assigned both ways. For example,
                        // if resp[8] is 37 (1 + 4 + 32), the plan, LED-time and LED-view flags
                        // become true and isMobPush becomes false.
                        host.isLEDView = (resp[8] & 32) == 32;
                        host.isMobPush = (resp[8] & 64) == 64;
                        if (did.equals(MoveTrackerActivity.this.DID)) {
                            IoCtrl.showMesg(MoveTrackerActivity.this, MoveTrackerActivity.this.getString(R.string.connstus_connected));
                        }
                    } else {
                        // For any other non-zero value, the session is closed, online becomes 3,
                        // and the host is marked isWrongPwd. A later successful login then clears
                        // that mark and passes the id and password to Device.onKey.
                        if (curver == 3) {
                            host.online = 5;
                            if (did.equals(MoveTrackerActivity.this.DID)) {
                                if (MoveTrackerActivity.this.progress_dialog != null) {
                                    MoveTrackerActivity.this.progress_dialog.dismiss();
                                    MoveTrackerActivity.this.progress_dialog = null;
                                }
                                IoCtrl.showMesg(MoveTrackerActivity.this, MoveTrackerActivity.this.getString(R.string.connstus_max_number));
                            }
                        } else {
                            host.isWrongPwd = true;
                            MoveTrackerActivity.this.m_IpCamManager.disConnect(host.did);
                            host.online = 3;
                            if (did.equals(MoveTrackerActivity.this.DID)) {
                                if (MoveTrackerActivity.this.progress_dialog != null) {
                                    MoveTrackerActivity.this.progress_dialog.dismiss();
                                    MoveTrackerActivity.this.progress_dialog = null;
                                }

                                final DialogSingleButtonMesg mDialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
                                mDialogSingleButtonMesg.showDialog(MoveTrackerActivity.this, MoveTrackerActivity.this.getText(R.string.dialog_hint).toString(), MoveTrackerActivity.this.getString(R.string.real_ac_rebang), MoveTrackerActivity.this.getString(R.string.ok), view -> mDialogSingleButtonMesg.dismissDialog());
                            }
                        }
                    }
                    break;
                // The tracking state read from the device replaces trackerindex and is shown on
                // st_tracker.
                case 33147:
                    if (MoveTrackerActivity.this.progress_dialog != null) {
                        MoveTrackerActivity.this.progress_dialog.dismiss();
                        MoveTrackerActivity.this.progress_dialog = null;
                    }

                    MoveTrackerActivity.this.trackerindex = DataTransUtil.byteArrayToInt_Little(resp,0);
                    // The listener is removed first because setChecked fires
                    // OnCheckedChangeListener. If it stayed attached, showing the device's state
                    // would call tracker() and send a set command back to the device.
                    MoveTrackerActivity.this.st_tracker.setOnCheckedChangeListener(null);
                    MoveTrackerActivity.this.st_tracker.setChecked(trackerindex == 1);

                    st_tracker.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        tracker(isChecked);
                    });

                    // qq_ll is hidden whenever tracking is off, but it is shown only when the
                    // device type also matches. If tracking is on and the type does not match, its
                    // visibility is left as it was.
                    if (!MoveTrackerActivity.this.st_tracker.isChecked()) {
                        qq_ll.setVisibility(View.GONE);
                    }else {
                        if (DeviceUtil.isQQDEV(hostDevBean.dev_type) || DeviceUtil.isFakeThreeCamera(hostDevBean.dev_type)) {
                            qq_ll.setVisibility(View.VISIBLE);
                        }
                    }

                    break;
                // A result of 0 means the set succeeded. Any other value inverts trackerindex
                // again, undoing the early update made in tracker().
                case 33149:
                    if (MoveTrackerActivity.this.progress_dialog != null) {
                        MoveTrackerActivity.this.progress_dialog.dismiss();
                        MoveTrackerActivity.this.progress_dialog = null;
                    }

                    int ert = DataTransUtil.byteArrayToInt_Little(resp,0);
                    if (ert == 0){
                        IoCtrl.showMesg(MoveTrackerActivity.this, MoveTrackerActivity.this.getString(R.string.host_setting_success));
                    }else {
                        IoCtrl.showMesg(MoveTrackerActivity.this, MoveTrackerActivity.this.getString(R.string.host_setting_fail));
                        // The switch is reset with its listener removed so the undo does not send
                        // a new set command.
                        MoveTrackerActivity.this.trackerindex = MoveTrackerActivity.this.trackerindex == 1 ? 0 : 1;
                        st_tracker.setOnCheckedChangeListener(null);
                        st_tracker.setChecked(MoveTrackerActivity.this.trackerindex == 1);
                        st_tracker.setOnCheckedChangeListener((buttonView, isChecked) -> tracker(isChecked));
                    }

                    // Visibility follows the switch after any undo, so a failed change leaves the
                    // layout matching the restored state.
                    if (!MoveTrackerActivity.this.st_tracker.isChecked()) {
                        qq_ll.setVisibility(View.GONE);
                    }else {
                        if (DeviceUtil.isQQDEV(hostDevBean.dev_type) || DeviceUtil.isFakeThreeCamera(hostDevBean.dev_type)) {
                            qq_ll.setVisibility(View.VISIBLE);

                        }
                    }

                    break;
                // A reply of 0 or more counts as success and commits link_qq_t. A negative reply
                // keeps the old link_qq, so the switch below snaps back. For example, turning it
                // on with a reply of -1 leaves link_qq at 0, and the switch shows off.
                case 1811:
                    if (MoveTrackerActivity.this.progress_dialog != null) {
                        MoveTrackerActivity.this.progress_dialog.dismiss();
                        MoveTrackerActivity.this.progress_dialog = null;
                    }

                    int r1 = DataTransUtil.byteArrayToInt_Little(resp,0);
                    if (r1 >= 0){
                        link_qq = link_qq_t;
                        IoCtrl.showMesg(MoveTrackerActivity.this, MoveTrackerActivity.this.getString(R.string.host_setting_success));
                    }else {
                        IoCtrl.showMesg(MoveTrackerActivity.this, MoveTrackerActivity.this.getString(R.string.host_setting_fail));
                    }

                    // The listener is detached while the confirmed state is shown, so correcting
                    // the switch does not call setQQLD again.
                    st_tracker_b.setOnCheckedChangeListener(null);
                    st_tracker_b.setChecked(link_qq == 1);
                    st_tracker_b.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            setQQLD(isChecked);
                        }
                    });

                    break;
                // The link state that was read decides st_tracker_b. qq_ll uses the same
                // visibility rule as the tracking cases.
                case 1813:
                    if (MoveTrackerActivity.this.progress_dialog != null) {
                        MoveTrackerActivity.this.progress_dialog.dismiss();
                        MoveTrackerActivity.this.progress_dialog = null;
                    }

                    if (MoveTrackerActivity.this.st_tracker.isChecked()) {
                        if (DeviceUtil.isQQDEV(hostDevBean.dev_type) || DeviceUtil.isFakeThreeCamera(hostDevBean.dev_type)) {
                            qq_ll.setVisibility(View.VISIBLE);
                        }
                    }else {
                        qq_ll.setVisibility(View.GONE);
                    }

                    // Stored as the confirmed value. st_tracker_b is checked only when it equals
                    // exactly 1.
                    link_qq = DataTransUtil.byteArrayToInt_Little(resp,0);

                    st_tracker_b.setOnCheckedChangeListener(null);
                    st_tracker_b.setChecked(link_qq == 1);
                    st_tracker_b.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            setQQLD(isChecked);
                        }
                    });

                    break;
            }
        }
    };

    /**
     * 会话回调
     * @param resp
     */
    @Override
    public void onCmdIn(P2p_Action_Response resp) {
        if (resp == null) {
            return;
        }

        Ret_Cmd cmdIn = resp.ret_CmdIn;
        byte[] data = cmdIn.data;
        int[] cmd = cmdIn.ioCtrlType;
        String did = resp.did;
        // Only replies for this screen's device are forwarded. The first entry of ioCtrlType
        // becomes the Handler code, and the payload goes into the bundle as "resp".
        if (did.equals(this.DID)) {
            Bundle b = new Bundle();
            b.putString("did", did);
            b.putByteArray("resp", data);
            Message msg = handler.obtainMessage();
            msg.what = cmd[0];
            msg.setData(b);
            handler.sendMessage(msg);
        }
    }

    /**
     * This screen does not use outgoing-command, LAN search or video callbacks from the manager.
     */
    @Override
    public void onCmdOut(P2p_Action_Response p2p_action_response) {

    }

    @Override
    public void onLanSearch(ArrayList<LanSearchData> arrayList) {

    }

    @Override
    public void onVideo(P2p_Action_Response p2p_action_response) {

    }
}
