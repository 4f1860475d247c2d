/*
 * Shows the total and free capacity of a camera's storage card and lets the user format it,
 * talking to the device through the IpCamManager singleton. Requests go out through sendCmd as
 * command 816 for card info and 896 for formatting. Replies come back through onConnect and
 * onCmdIn, which repackage them as messages for handler, keyed by connect result or by the first
 * ioCtrl type. handler drops other devices' messages and updates the views, the shared progress
 * dialog and the host's online state. For low-power cameras the screen connects by itself, sends a
 * keep-alive every 55 seconds while in the foreground and disconnects once the app is in the
 * background.
 */
package com.belsato.hapseemate.ac;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.dialog.old.DialogMesg;
import com.belsato.hapseemate.ui.dialog.old.DialogSingleButtonMesg;
import com.belsato.hapseemate.ui.dialog.old.ProgressDialogMesg;
import com.belsato.hapseemate.ui.other.TitleView;
import com.belsato.own.app.OWN;
import com.belsato.own.box.AppUtil;
import com.belsato.own.box.DataTransUtil;
import com.belsato.own.box.DeviceConnectUtil;
import com.belsato.own.box.DeviceUtil;
import com.belsato.own.box.IoCtrl;
import com.belsato.own.box.LogBox;
import com.belsato.own.box.ThreadManager;
import com.belsato.own.md.mate.CameraMate;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.ixrelor.ipcam.lib.control.Ret_Cmd;
import com.ixrelor.ipcam.lib.util.CMDUtil;
import com.google.zxing.activity.GGGGUtil;
import com.gyf.immersionbar.ImmersionBar;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class TFInfoAC extends AppCompatActivity implements IpCamInterFace {


    TitleView titleView;
    TextView tv_storage_available;
    TextView tv_storage_total;

    /**
     * Set once a keep-alive run or the delayed onPause check has found the app in the background
     * and disconnected; onResume reconnects only while it is true, then clears it.
     */
    private boolean isBackground;

    /**
     * From the _did extra; every command is addressed to it and handler drops messages for any
     * other did.
     */
    private String DID;

    private String dev_type;
    private IpCamManager m_IpCamManager = null;
    private CameraMate hostDevBean;
    /**
     * One dialog shared by the info, format and reconnect waits; the reply that closes it also
     * nulls it, so a later reply finds nothing to close.
     */
    private ProgressDialogMesg progress_dialog = null;

    /**
     * Keep-alive value sent with each request; keepAliveRun repeats every 55 seconds, 5 seconds
     * short of the 60 its log names.
     */
    private final int ALIVE_VALUE = 60;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isBackground = false;
        setContentView(R.layout.ac_tf_info);
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarColorInt(Color.parseColor("#2abda0")).navigationBarColorInt(Color.BLACK).autoDarkModeEnable(true).init();
        DID = getIntent().getStringExtra("_did");
        dev_type = getIntent().getStringExtra("dev_type");
        // Null for an unknown did; sendDeviceInfoCmd then sends nothing and onResume skips
        // reconnecting.
        hostDevBean = OWN.own().getHost(DID);

        m_IpCamManager = IpCamManager.getInstance();
        if (m_IpCamManager == null) {
            finish();
            return;
        } else {
            m_IpCamManager.setIpCamInterFace(this);
        }

        titleView = findViewById(R.id.acTfTitle);
        tv_storage_available = findViewById(R.id.tv_storage_available);
        tv_storage_total = findViewById(R.id.tv_storage_total);

        titleView.onData(getString(R.string.tf_info));
        // The title bar's extra button asks for confirmation first; only the OK button runs
        // formatNvr.
        titleView.onOtherText(R.string.host_setting_formate, view -> {
            final DialogMesg mDialog = new DialogMesg();
            mDialog.showDialog(TFInfoAC.this, getText(R.string.dialog_hint).toString(), getString(R.string.host_setting_formate_tip), getText(R.string.cancel).toString(), getText(R.string.ok).toString(), v -> mDialog.dismissDialog(), v -> {
                mDialog.dismissDialog();
                formatNvr();
            });
        });
        titleView.onBack(this);
        // The info request goes out now only if the host is already online (state 2); a low-power
        // camera connected below gets it again from handler's case 2.
        sendDeviceInfoCmd();

        if (hostDevBean != null && GGGGUtil.isGGGGType(hostDevBean.dev_type)) {
            m_IpCamManager.setconnectmodel(hostDevBean.did, 94);
        }


        // Low-power cameras use connect model 94 for GGGG types and 126 otherwise, then connect on
        // a pooled thread rather than the UI thread.
        if (DeviceUtil.isLowPowerCamera(hostDevBean)) {
            if (GGGGUtil.isGGGGType(hostDevBean.dev_type))
                m_IpCamManager.setconnectmodel(hostDevBean.did, 94);
            else
                m_IpCamManager.setconnectmodel(hostDevBean.did, 126);
            ThreadManager.getThreadPollProxy().execute(() -> m_IpCamManager.connect(hostDevBean.did, hostDevBean.pw));
        }
    }

    private void sendDeviceInfoCmd() {
        if (hostDevBean == null) {
            return;
        }
        if (!checkHostState(this, hostDevBean)) {
            return;
        }
        progress_dialog = new ProgressDialogMesg(this, getString(R.string.dialog_loading), false);
        progress_dialog.show();
        sendCmd(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent(), 816);
    }

    /**
     * Each request type here is answered by the type one higher, 816 by 817 and 896 by 897, which
     * is what handler switches on.
     */
    private void sendCmd(byte[] content, int type) {
        CMD_Head cmd = new CMD_Head(DID, 0, type, content);
        m_IpCamManager.sendCmd(cmd);
    }


    private void formatNvr() {
        if (!checkHostState(this, hostDevBean)) {
            return;
        }
        progress_dialog = new ProgressDialogMesg(this, getString(R.string.host_setting_formateing), false, 60);
        progress_dialog.show();
        sendCmd(AVIOCTRLDEFs.SMsgAVIoctrlFormatExtStorageReq.parseContent(0), 896);
    }

    /**
     * Only online state 2 allows a command. State 1 shows a connecting message, 3 a dialog, 0 a
     * disconnected message, and any other value is refused without a message.
     */
    public boolean checkHostState(Context context, CameraMate mBean) {
        if (mBean.online == 2) {
            return true;
        }
        if (mBean.online == 1) {
            IoCtrl.showMesg(context, context.getString(R.string.connstus_connecting));
            return false;
        }
        if (mBean.online == 3) {
            final DialogSingleButtonMesg mDialog = DialogSingleButtonMesg.createDialogConfig();
            mDialog.showDialog(TFInfoAC.this, getText(R.string.dialog_hint).toString(), getString(R.string.real_ac_rebang), getString(R.string.ok), v -> mDialog.dismissDialog());
            return false;
        }
        if (mBean.online == 0) {
            IoCtrl.showMesg(context, context.getString(R.string.connstus_disconnect));
        }
        return false;
    }


    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle mBundle = msg.getData();
            byte[] resp = mBundle.getByteArray("resp");
            String did = mBundle.getString("did");
            // The host is looked up by the did in the message, so callbacks for cameras that are
            // not known hosts or not this screen's camera are ignored.
            CameraMate hostDevBean = OWN.own().getHost(did);
            if (hostDevBean != null && did != null && did.equals(DID)) {
                switch (msg.what) {
                    // Marks the host as connecting, so checkHostState refuses further commands
                    // until the state changes.
                    case 1: {
                        hostDevBean.online = 1;
                        break;
                    }
                    case 817: {
                        if (progress_dialog != null) {
                            progress_dialog.dismiss();
                            progress_dialog = null;
                        }
                        // Byte layout: name 0-15, info 16-31, status 32-35, reserved 36-39, total
                        // 40-43, free 44-47, video format 48-55, so 56 bytes are needed; a shorter
                        // reply still closes the dialog but leaves both views unchanged.
                        if (resp.length >= 56) {
                            byte[] sdName = new byte[4 * 4];
                            byte[] info = new byte[4 * 4];
                            byte[] status = new byte[4];
                            byte[] reserved = new byte[4];
                            byte[] total = new byte[4];
                            byte[] free = new byte[4];
                            byte[] videoFormat = new byte[8];
                            System.arraycopy(resp, 0, sdName, 0, 16);
                            System.arraycopy(resp, 16, info, 0, 16);
                            System.arraycopy(resp, 16 * 2, status, 0, 4);
                            System.arraycopy(resp, 16 * 2 + 4, reserved, 0, 4);
                            System.arraycopy(resp, 16 * 2 + 4 * 2, total, 0, 4);
                            System.arraycopy(resp, 16 * 2 + 4 * 3, free, 0, 4);
                            System.arraycopy(resp, 16 * 2 + 4 * 4, videoFormat, 0, 8);
                            // Values are little-endian and shown as whole MB; for example total
                            // bytes 00 40 00 00 give 16384 and display 16384MB, while a total of
                            // zero or below shows the no-info text in both views.
                            int total1 = DataTransUtil.byteArrayToInt_Little(total);
                            if (total1 <= 0) {
                                tv_storage_total.setText(R.string.tf_no_info);
                                tv_storage_available.setText(R.string.tf_no_info);
                            } else {
                                DecimalFormat df = new DecimalFormat("0");
                                tv_storage_total.setText(df.format((float) total1) + "MB");
                                int free1 = DataTransUtil.byteArrayToInt_Little(free);
                                tv_storage_available.setText(df.format((float) free1) + "MB");
                            }
                        }
                        break;
                    }
                    case 897: {
                        LogBox.e("---收到格式化回调");
                        if (progress_dialog != null) {
                            progress_dialog.dismiss();
                            progress_dialog = null;
                        }
                        // Byte 4 carries the result: 0 reports success and requests the card info
                        // again so the views refresh, and any other value reports failure.
                        if (resp[4] == 0) {
                            IoCtrl.showMesg(TFInfoAC.this, getString(R.string.host_setting_formateing_success));
                            sendCmd(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent(), 816);
                        } else {
                            IoCtrl.showMesg(TFInfoAC.this, getString(R.string.host_setting_formateing_fail));
                        }
                        break;
                    }
                    case 2: {
                        // Applies only to low-power cameras: the keep-alive chain is removed
                        // before being posted again so repeated connects never run two chains,
                        // then the waiting dialog closes and the info request is resent.
                        if (DeviceUtil.isLowPowerCamera(hostDevBean)) {
                            if (handler != null && keepAliveRun != null) {
                                handler.removeCallbacks(keepAliveRun);
                                //连接成功之后才开始调度
                                handler.post(keepAliveRun);
                                if (progress_dialog != null) {
                                    progress_dialog.dismiss();
                                    progress_dialog = null;
                                }
                            }
                            sendCmd(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent(), 816);
                        }
                        break;
                    }
                }
            }
        }
    };

    Runnable keepAliveRun = new Runnable() {
        @Override
        public void run() {
            // Each foreground run sends one keep-alive and schedules the next; a background run
            // marks isBackground, disconnects and does not reschedule, so the chain ends until the
            // next connect result 2 posts it again.
            if (!AppUtil.isBackground(getApplicationContext())) {
                LogBox.v("-----云存储界面，下发60s保活指令");
                isBackground = false;
                m_IpCamManager.sendCmd(CMDUtil.deviceKeepAliveReq(hostDevBean.did, ALIVE_VALUE));
                //55秒后再次下发保活指令
                handler.postDelayed(this, 55 * 1000);
            } else {
                isBackground = true;
                DeviceConnectUtil.keepDisConnect(m_IpCamManager, hostDevBean, 2);
            }

        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // The disconnect happens only if the app is still in the background 5 seconds after the
        // pause.
        if (DeviceUtil.isLowPowerCamera(hostDevBean)) {
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (AppUtil.isBackground(getApplicationContext())) {
                            isBackground = true;
                            DeviceConnectUtil.keepDisConnect(m_IpCamManager, hostDevBean);
                        }
                    }
                }, 5 * 1000);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hostDevBean != null) {
            if (DeviceUtil.isLowPowerCamera(hostDevBean)) {
                // Only a screen that disconnected earlier reconnects; the connect result then
                // arrives as handler's case 2, which restarts keep-alive and closes this dialog.
                if (isBackground) {
                    //恢复连接
                    isBackground = false;
                    ThreadManager.getThreadPollProxy().execute(new Runnable() {
                        @Override
                        public void run() {
                            m_IpCamManager.connect(hostDevBean.did, hostDevBean.pw);
                        }
                    });
                    if (hostDevBean.online == 2) {
                        progress_dialog = new ProgressDialogMesg(this, 1, getText(R.string.dialog_loading).toString(), true);
                        progress_dialog.show();
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the keep-alive chain and unregisters this screen from the manager.
        if (DeviceUtil.isLowPowerCamera(hostDevBean)) {
            if (handler != null) {
                if (keepAliveRun != null) {
                    handler.removeCallbacks(keepAliveRun);
                }
            }
        }
        m_IpCamManager.removeIpCamInterFace(this);
    }

    @Override
    public void onConnect(P2p_Action_Response res) {
        // The connect result code becomes msg.what and resp is null; handler's cases 1 and 2,
        // which match connect results, do not read resp.
        if (res == null) {
            return;
        }
        LogBox.v("-------onConnect");
        String did = res.did;
        Bundle mBundle = new Bundle();
        mBundle.putString("did", did);
        mBundle.putByteArray("resp", null);
        Message mMessage = handler.obtainMessage();
        mMessage.what = res.ret_Connect;
        mMessage.setData(mBundle);
        handler.sendMessage(mMessage);
    }


    @Override
    public void onCmdIn(P2p_Action_Response res) {
        if (res == null) {
            return;
        }
        LogBox.v("-------onCmdIn");
        Ret_Cmd mRet_Cmd = res.ret_CmdIn;
        byte[] resp = mRet_Cmd.data;
        int[] ioCtrl = mRet_Cmd.ioCtrlType;
        String did = res.did;
        Bundle mBundle = new Bundle();
        mBundle.putString("did", did);
        mBundle.putByteArray("resp", resp);
        Message mMessage = handler.obtainMessage();
        // Only the first ioCtrl type is used as msg.what; the raw reply travels as resp for
        // handler to parse.
        mMessage.what = ioCtrl[0];
        mMessage.setData(mBundle);
        handler.sendMessage(mMessage);
    }


    /**
     * Outgoing command, LAN search and video callbacks are not used by this screen.
     */
    @Override
    public void onCmdOut(P2p_Action_Response res) {

    }

    @Override
    public void onLanSearch(ArrayList<LanSearchData> lanSearchDatas) {

    }

    @Override
    public void onVideo(P2p_Action_Response res) {

    }

}
