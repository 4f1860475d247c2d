/*
 * Shows and edits a camera's microphone and speaker volume levels, plus a speak mode that is only
 * stored on the phone. On resume it sends a volume query through the camera manager. The manager's
 * callbacks (onConnect, onCmdIn) wrap each reply in a Message that carries the device id and the
 * raw bytes, and post it to the handler. The handler updates the shared host record's online
 * state, runs login and fills the seek bars. Seek bar moves keep ainindex and aoutindex current,
 * and the title-bar confirm button saves the mode and sends both levels in a set-volume command.
 * For low-power cameras a keep-alive repeats while the app is in the foreground, and the
 * connection is dropped once the app goes to the background.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belsato.hapseemate.R;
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
import com.belsato.own.box.PreferBox;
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

/**
 * Registers itself as the camera manager's listener in onCreate and removes itself in onDestroy,
 * so replies reach it only while the activity exists.
 */
public class VolumeSettingActivity extends AppCompatActivity implements IpCamInterFace, SeekBar.OnSeekBarChangeListener{

    /**
     * Device id from the "did" intent extra. It keys the host lookup and the speak-mode
     * preference, and it filters every callback.
     */
    private String DID;
    private String dev_type;

    private SeekBar seekbar_loadsperker;
    private SeekBar seekbar_mic;
    private TextView tv_loadsperker;
    private TextView tv_mic;

    /**
     * Host record for DID, which may be null. When it is null, the query in onResume, the send in
     * setVolume and the row hiding in onCreate are all skipped.
     */
    private CameraMate hostDevBean;
    LinearLayout llMic,llSperker;

    private IpCamManager m_IpCamManager = null;

    /**
     * Microphone level. It is filled from bytes 0–3 of the 33049 reply, changed by seekbar_mic,
     * and sent as the first argument of the set-volume request.
     */
    private int ainindex = 0;
    /**
     * Speaker level. It is filled from bytes 4–7 of the 33049 reply, changed by
     * seekbar_loadsperker, and sent as the second argument of the set-volume request.
     */
    private int aoutindex = 0;
    /**
     * Loading dialog. It is created in onResume and setVolume, and it is dismissed and nulled by
     * whichever reply handler runs first.
     */
    private ProgressDialogMesg progress_dialog = null;

    /**
     * Either 0 or 1, chosen by the two buttons. This class only stores it in preferences and
     * paints it; it is never put into a command.
     */
    private int speak_modl = 0;

    private Button btn_left;
    private Button btn_right;

    /**
     * Value passed in every keep-alive request. The runnable re-posts itself after 1000 * (60 - 5)
     * = 55000 ms.
     */
    private final int ALIVE_VALUE = 60;
    /**
     * Set to true whenever a background disconnect is made, and to false whenever a keep-alive is
     * sent.
     */
    private boolean isBackground = false; //false -- not  background

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_volume_setting);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarColorInt(Color.parseColor("#2abda0")).navigationBarColorInt(Color.BLACK).autoDarkModeEnable(true).init();
        Intent intent = getIntent();
        // With no intent, DID stays null and the manager is never fetched or registered.
        if (intent != null) {
            DID = intent.getStringExtra("did");
            dev_type = intent.getStringExtra("dev_type");
        hostDevBean = OWN.own().getHost(DID);

            m_IpCamManager = IpCamManager.getInstance();
            // If the manager is unavailable, the method returns here, before any view is bound or
            // listener set.
            if (m_IpCamManager == null) {
                IoCtrl.showMesg(this, getString(R.string.init_fail));
                return;
            }
            m_IpCamManager.setIpCamInterFace(this);
        }
        // The key is the device id followed by "speak_mode". It defaults to 0 when nothing was
        // saved.
        speak_modl = PreferBox.getInt(DID+"speak_mode",0);
        initToolbar();
        llMic = findViewById(R.id.rl_host_mic_setting);
        llSperker = findViewById(R.id.rl_host_loudsperker_setting);
        btn_left= (Button) findViewById(R.id.btn_left);
        btn_right= (Button) findViewById(R.id.btn_right);
        tv_loadsperker = (TextView)findViewById(R.id.tv_loadsperker);
        tv_mic = (TextView)findViewById(R.id.tv_mic);
        seekbar_loadsperker = (SeekBar)findViewById(R.id.seekbar_loadsperker);
        seekbar_mic = (SeekBar)findViewById(R.id.seekbar_mic);

        // Paints the buttons from the saved mode before the click listeners can change it.
        setModlView(speak_modl);
        btn_left.setOnClickListener(view -> {
            speak_modl = 0;
            setModlView(0);
        });
        btn_right.setOnClickListener(view -> {
            speak_modl = 1;
            setModlView(1);
        });

        seekbar_loadsperker.setOnSeekBarChangeListener(this);
        seekbar_mic.setOnSeekBarChangeListener(this);
        // Shared devices with access 1 see neither row. Otherwise the microphone row is hidden
        // only for low-power cameras, and the speaker row keeps its layout visibility.
        if(hostDevBean!=null) {
            if (hostDevBean.isShareDevice && hostDevBean.access == 1) {
                llMic.setVisibility(View.GONE);
                llSperker.setVisibility(View.GONE);
            } else {
                if (DeviceUtil.isLowPowerCamera(hostDevBean)) {
                    llMic.setVisibility(View.GONE);
                } else {
                    llMic.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The query goes only to owned devices or to shared ones with access 2, the same test
        // setVolume uses. Any open dialog is dismissed first so that repeated resumes never stack
        // two of them.
        if (hostDevBean != null && (hostDevBean.isShareDevice && hostDevBean.access == 2 || !hostDevBean.isShareDevice)) {
            byte[] parms = AVIOCTRLDEFs.SMsgAVIoctrlGetVolumeReq.parseContent();
            CMD_Head cmd = new CMD_Head(DID, 0, 33048, parms);
            m_IpCamManager.sendCmd(cmd);

            if (progress_dialog != null) {
                progress_dialog.dismiss();
            }
            progress_dialog = new ProgressDialogMesg(this, getString(R.string.dialog_loading), true);
            progress_dialog.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // For low-power cameras, the app is checked five seconds after the pause. If it is then
        // wholly in the background, the connection is dropped; returning within that window leaves
        // the connection open.
        if (DeviceUtil.isLowPowerCamera(hostDevBean)) {
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (AppUtil.isBackground(getApplicationContext())) {
                            isBackground = true;
                            DeviceConnectUtil.keepDisConnect(m_IpCamManager, hostDevBean);
                        }
                    }
                }, 1000 * 5);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the keep-alive loop so that no more requests are posted after the screen is gone.
        if (DeviceUtil.isLowPowerCamera(hostDevBean)) {
            if (handler != null && keepAliveRun != null) {
                handler.removeCallbacks(keepAliveRun);
            }
        }

        // Unregistering stops the manager from calling back into a destroyed activity.
        m_IpCamManager.removeIpCamInterFace(this);
        super.onDestroy();
    }

    private void initToolbar() {
        TitleView titleView = findViewById(R.id.acVolumeSettingTitle);
        titleView.onData(R.string.host_setting_volume_setting);
        titleView.onBack(this);
        titleView.onOther(R.drawable.recode_date_yes_bg, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The mode is saved before the send, so it is kept even when setVolume returns
                // early because of permission or connection state.
                PreferBox.putInt(DID+"speak_mode",speak_modl);
                setVolume();
                if(hostDevBean!=null){
                    // Access-1 shared users get the success message without any command, because
                    // setVolume skips them.
                    if(hostDevBean.isShareDevice && hostDevBean.access == 1) {
                        IoCtrl.showMesg(VolumeSettingActivity.this, getString(R.string.host_setting_success));
                    }
                }

            }
        });
    }

    /**
     * Mode 0 highlights the left button; any other value highlights the right one.
     */
    private  void setModlView(int modle){
        if(modle==0){
            btn_left.setBackgroundResource(R.mipmap.btn_switch_right);
            btn_left.setTextColor(getResources().getColor(R.color.white));
            btn_right.setBackgroundResource(R.drawable.juxing_gray2);
            btn_right.setTextColor(getResources().getColor(R.color.color_text_7c));
        }else{
            btn_left.setBackgroundResource(R.drawable.juxing_gray2);
            btn_left.setTextColor(getResources().getColor(R.color.color_text_7c));
            btn_right.setBackgroundResource(R.mipmap.btn_switch_left);
            btn_right.setTextColor(getResources().getColor(R.color.white));
        }
    }

    private void setVolume() {
        // Uses the same permission test as onResume. After that, checkHostState must see online
        // value 2 before the request goes out.
        if (hostDevBean != null && (hostDevBean.isShareDevice && hostDevBean.access == 2 || !hostDevBean.isShareDevice)) {
            if (!checkHostState(this, hostDevBean)) return;

            byte[] parm = AVIOCTRLDEFs.SMsgAVIoctrlSetVolumeReq.parseContent(ainindex, aoutindex);
            CMD_Head cmd = new CMD_Head(DID, 0, 33050, parm);
            m_IpCamManager.sendCmd(cmd);

            // Non-cancelable dialog. It stays up until the 33051 reply or a disconnect or login
            // failure closes it.
            progress_dialog = new ProgressDialogMesg(this, getString(R.string.dialog_loading), false);
            progress_dialog.show();
        }
    }

    //检查设备状态
    public boolean checkHostState(Context context, CameraMate host) {
        // Maps host.online to a result: 2 passes; 1 shows "connecting"; 3 shows a dialog; 0 shows
        // "disconnected". Every other value, such as the 5 set on a connection-limit login,
        // returns false with no message.
        if (host.online == 2) {
            return true;
        }

        if (host.online == 1) {
            IoCtrl.showMesg(context, context.getString(R.string.connstus_connecting));
            return false;
        }

        if(host.online == 3){
            DialogSingleButtonMesg dialog_mesg = DialogSingleButtonMesg.createDialogConfig();
            dialog_mesg.showDialog(this, getText(R.string.dialog_hint).toString(),
                    getString(R.string.real_ac_rebang), getString(R.string.ok), back -> dialog_mesg.dismissDialog());
            return false;
        }

        if(host.online == 0) {
            IoCtrl.showMesg(context, context.getString(R.string.connstus_disconnect));
        }

        return false;
    }

    @Override
    public void onLanSearch(ArrayList<LanSearchData> lanSearchDatas) {

    }

    @Override
    public void onConnect(P2p_Action_Response connect) {
        if(connect==null)
            return;

        // Replies flagged as UDP-origin are ignored. Others for DID become a message whose code is
        // the connect result and whose resp is null.
        if(connect.isUdpBack)
            return;

        String did = connect.did;

        if (did.equals(DID)) {
            Bundle b = new Bundle();
            b.putString("did", did);
            b.putByteArray("resp", null);
            Message msg = handler.obtainMessage();
            msg.what = connect.ret_Connect;
            msg.setData(b);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onCmdIn(P2p_Action_Response cmdin) {
        if (cmdin != null) {
            // The first ioCtrlType entry becomes the message code, which the handler matches
            // against 16, 33049 and 33051.
            Ret_Cmd ret_cmd = cmdin.ret_CmdIn;
            byte[] data = ret_cmd.data;
            int[] type = ret_cmd.ioCtrlType;

            String did = cmdin.did;
            if (did.equals(DID)) {
                Bundle b = new Bundle();
                b.putString("did", did);
                b.putByteArray("resp", data);
                Message msg = handler.obtainMessage();
                msg.what = type[0];
                msg.setData(b);
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onCmdOut(P2p_Action_Response cmdout) {

    }

    @Override
    public void onVideo(P2p_Action_Response video) {

    }

    /**
     * Built with the no-argument constructor while the activity is constructed, so it runs on the
     * main looper. All view changes caused by manager callbacks happen there.
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            byte[] data = b.getByteArray("resp");
            String resp_did = b.getString("did");

            // The host is looked up by the reply's id, so state changes land on the shared host
            // record. The message is dropped if that record no longer exists.
            CameraMate host = OWN.own().getHost(resp_did);
            if (host == null) {
                return;
            }

            //处理连接返回结果
            if (msg.what == 2) {
                // Connect code 2 marks the host as connecting (1) and sends login command 16 with
                // the stored password. Owners send their user id; shared users send 0.
                host.online = 1;

                if (!host.isShareDevice) {
                    CMD_Head cmdHead = new CMD_Head(resp_did, 0, 16, IoCtrl.SLOGINReq.createBuff(host.pw.getBytes(), OWN.own().getUserID()));
                    m_IpCamManager.sendCmd(cmdHead);
                } else {
                    CMD_Head cmdHead = new CMD_Head(resp_did, 0, 16, IoCtrl.SLOGINReq.createBuff(host.pw.getBytes(), 0));
                    m_IpCamManager.sendCmd(cmdHead);
                }

                Log.i("BelsaTo", "IOCTRL_DEV_LOGIN sent");
                // For low-power cameras, any pending keep-alive is removed before posting a new
                // one, so only one loop runs. The loading dialog also closes here without waiting
                // for the volume reply.
                if (DeviceUtil.isLowPowerCamera(host)) {
                    if (handler != null && keepAliveRun != null) {
                        handler.removeCallbacks(keepAliveRun);
                        handler.post(keepAliveRun);

                        if (progress_dialog != null) {
                            progress_dialog.dismiss();
                            progress_dialog = null;
                        }
                    }
                }

                return;
            }

            //处理连接失败返回结果
            if (msg.what == 0) {
                // Connect code 0 marks the host as offline. The dialog and message apply only when
                // the reply is for this screen's device.
                host.online = 0;

                if ((resp_did.equals(DID))) {
                    if (progress_dialog != null) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }

                    IoCtrl.showMesg(VolumeSettingActivity.this, getString(R.string.connstus_disconnect));
                }

                return;
            }

            if (msg.what == 1) {
                // Connect code 1 only marks the host as connecting.
                host.online = 1;
                return;
            }

            //登录结果
            if (msg.what == 16) {
                // The login result is a little-endian int at offset 0. 0 is success; 3 sets state
                // 5 with a connection-limit message; any other value is treated as a wrong
                // password, giving state 3 and a disconnect.
                int resp = DataTransUtil.byteArrayToInt_Little(data, 0);

                if (resp == 0) {
                    // A success that follows a wrong-password state clears the flag and passes the
                    // host's id and password to Device.onKey.
                    if (host.isWrongPwd) {
                        host.isWrongPwd = false;
                        Device.onKey(host.id, host.pw);
                    }

                    // Capability flags are single bits of bytes 11 and 8. The first six are only
                    // ever set true here, while isLEDView and isMobPush are overwritten either
                    // way. For example, data[8] = 0x21 sets isSupportPlanFlag and isLEDView and
                    // clears isMobPush.
                    if ((data[11] & 1) == 1) {
                        host.isSupportMonthFlag = true;
                    }

                    if ((data[8] & 1) == 1) {
                        host.isSupportPlanFlag = true;
                    }

                    if ((data[8] & 2) == 2) {
                        host.isResetFlag = true;
                    }

                    if ((data[8] & 4) == 4) {
                        host.isRulerViewFlag = true;
                    }

                    if ((data[8] & 8) == 8) {
                        host.isCloudRecordFlag = true;
                    }

                    if ((data[8] & 16) == 16) {
                        host.isLEDTime = true;
                    }

                    host.isLEDView = (data[8] & 32) == 32;

                    host.isMobPush = (data[8] & 64) == 64;

                    // State 2 is the only value checkHostState accepts, so confirm can send only
                    // after this point.
                    host.online = 2;

                    if (resp_did.equals(DID)) {
                        IoCtrl.showMesg(VolumeSettingActivity.this, getString(R.string.connstus_connected));
                    }
                } else {
                    if (resp == 3) {
                        host.online = 5;
                    } else {
                        host.isWrongPwd = true;
                        m_IpCamManager.disConnect(host.did);
                        host.online = 3;
                    }

                    if (resp_did.equals(DID)) {
                        if (progress_dialog != null) {
                            progress_dialog.dismiss();
                            progress_dialog = null;
                        }

                        if (resp == 3) {
                            IoCtrl.showMesg(VolumeSettingActivity.this, getString(R.string.connstus_max_number));
                        } else {
                            IoCtrl.showMesg(VolumeSettingActivity.this, getString(R.string.connstus_wrong_password));
                        }
                    }
                }
                return;
            }

            //音量查询结果
            if (msg.what == 33049) {
                // The volume reply closes the loading dialog opened in onResume.
                if (progress_dialog != null) {
                    progress_dialog.dismiss();
                    progress_dialog = null;
                }

                // The microphone level is in bytes 0–3 and the speaker level in bytes 4–7.
                // setProgress can fire onProgressChanged, which writes the same values back into
                // these fields.
                ainindex = DataTransUtil.byteArrayToInt_Little(data, 0);
                aoutindex = DataTransUtil.byteArrayToInt_Little(data, 4);
                seekbar_loadsperker.setProgress(aoutindex);
                tv_loadsperker.setText(String.valueOf(aoutindex));
                seekbar_mic.setProgress(ainindex);
                tv_mic.setText(String.valueOf(ainindex));

                return;
            }

            //音量设置结果
            if (msg.what == 33051) {
                if (progress_dialog != null) {
                    progress_dialog.dismiss();
                    progress_dialog = null;
                }

                // A result code of 0 at offset 0 means the set-volume request succeeded; any other
                // value is reported as a failure.
                int resultCode = DataTransUtil.byteArrayToInt_Little(data, 0);
                if (resultCode == 0) {
                    IoCtrl.showMesg(VolumeSettingActivity.this, getString(R.string.host_setting_success));
                } else {
                    IoCtrl.showMesg(VolumeSettingActivity.this, getString(R.string.host_setting_fail));
                }

                return;
            }

        }
    };

    /**
     * In the foreground it sends a keep-alive and re-posts itself every 55000 ms. Once the app is
     * in the background it disconnects with argument 2 and does not reschedule, so the loop
     * restarts only on the next code-2 connect.
     */
    Runnable keepAliveRun = new Runnable() {
        @Override
        public void run() {
            if (!AppUtil.isBackground(getApplicationContext())) {
                LogBox.v("-----云存储界面，下发60s保活指令");
                isBackground = false;
                m_IpCamManager.sendCmd(CMDUtil.deviceKeepAliveReq(hostDevBean.did, ALIVE_VALUE));
                handler.postDelayed(this, 1000 * (ALIVE_VALUE - 5));
            } else {
                isBackground = true;
                DeviceConnectUtil.keepDisConnect(m_IpCamManager, hostDevBean, 2);
            }
        }
    };

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Seek bars are told apart by view id. Both user drags and programmatic setProgress calls
        // update the label and the field, and nothing is sent until confirm.
        if(seekBar.getId() == R.id.seekbar_loadsperker){
            tv_loadsperker.setText(String.valueOf(progress));
            aoutindex =  progress;
        }else if(seekBar.getId() == R.id.seekbar_mic){
            tv_mic.setText(String.valueOf(progress));
            ainindex =  progress;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
