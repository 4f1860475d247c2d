/*
 * Settings screen for a camera's PIR motion detection: a switch turns detection on or off, and two
 * choices pick standard mode (1) or sensitive mode (2). Each change is sent to the device as
 * command 804, and the reply, ioctrl type 805, decides whether the value is saved. Camera
 * callbacks arrive through IpCamInterFace and are repackaged as Messages on handler, keyed by
 * connect result or ioctrl type, so all view work happens in handleMessage. The switch state and
 * mode are restored from PreferBox before the views are drawn. For low-power cameras, keepAliveRun
 * renews a keep-alive while the app is in the foreground, and the lifecycle methods and isJumpO
 * decide when to stop, restart or reconnect it.
 */
package com.belsato.hapseemate.ac;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belsato.hapseemate.R;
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
import com.belsato.own.box.PreferBox;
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
import com.kyleduo.switchbutton.SwitchButton;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.util.ArrayList;

public class PirSetAC extends AppCompatActivity implements View.OnClickListener, IpCamInterFace {
    /**
     * Device id from the "did" extra; it also prefixes the preference keys "_local_switch" and
     * "pir_value".
     */
    private String DID;
    private CameraMate hostDevBean;
    /**
     * Mirrors the switch and is stored under DID + "_local_switch", so the screen reopens in the
     * same state.
     */
    private boolean isOpen;
    ImageView ivDelicacy, ivNorModel, ivModelHint;
    TextView tvNorModel, tvDelicacy, tvAlarm;
    RelativeLayout rlProtection;
    SwitchButton priSet;
    ProgressBar progressBar;
    /**
     * Only read in sendSetCmd, where it selects 1 or 2 as the first field of the motion-detect
     * request.
     */
    boolean islinkalarm;//true:关联报警与异常

    TitleView titleView;
    private ProgressDialogMesg progress_dialog = null;

    private IpCamManager m_IpCamManager = null;
    /**
     * 0 is written to preferences when the switch is turned off; upViewBySwith(true) turns a 0
     * back into 1, so switching on always lands on standard mode.
     */
    private int keeModelValue = 1;  //默认标准模式为1，灵敏模式为2
    /**
     * Value carried by the last 804 request; a successful 805 reply persists it and posts it as an
     * event. It stays -1 until the first send.
     */
    int keepvalue = -1;

    private final int ALIVE_VALUE = 60;  // 低功耗摄像机，设置保活时长 (s)
    /**
     * Set just before ProtectionAC opens, so onPause does not schedule a disconnect and onResume
     * restarts the keep-alive chain.
     */
    boolean isJumpO = false;
    /**
     * True when the screen went to the background and the connection may have been dropped;
     * onResume then reconnects.
     */
    boolean isBackground = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_pir_set);
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColorInt(Color.parseColor("#2abda0"))
                .navigationBarColorInt(Color.BLACK)
                .autoDarkModeEnable(true)
                .init();
        Intent intent = getIntent();
        if (intent != null) {
            DID = intent.getStringExtra("did");
            // The default is the field's own value, false, when the extra is missing.
            islinkalarm = intent.getBooleanExtra("link_alarm", islinkalarm);
            hostDevBean = OWN.own().getHost(DID);
        }
        m_IpCamManager = IpCamManager.getInstance();
        // Without a manager or a known host bean there is nothing to configure, so the activity
        // closes at once.
        if (m_IpCamManager == null || hostDevBean == null) {
            finish();
            return;
        }
        // Both values are read before initView so that upViewBySwith draws the stored state on the
        // first frame.
        isOpen = PreferBox.getBoolean(DID + "_local_switch", false);
        keeModelValue = PreferBox.getInt(DID + "pir_value", 1);
        
        // Registered before any connect so that onConnect and onCmdIn for this device reach this
        // activity.
        m_IpCamManager.setIpCamInterFace(this);
        initView();

        if (GGGGUtil.isGGGGType(hostDevBean.dev_type)) {
            m_IpCamManager.setconnectmodel(hostDevBean.did, 94);
        }
        // Low-power cameras must be connected here; the connect mode value depends on whether the
        // device type passes isGGGGType.
        if (DeviceUtil.isLowPowerCamera(hostDevBean)) {
            if (GGGGUtil.isGGGGType(hostDevBean.dev_type)) {
                m_IpCamManager.setconnectmodel(hostDevBean.did, 94);
            } else {
                m_IpCamManager.setconnectmodel(hostDevBean.did, 126);
            }
            // Connect runs on a pool thread; its result comes back through onConnect, and result 2
            // starts keepAliveRun in handler.
            ThreadManager.getThreadPollProxy().execute(() -> m_IpCamManager.connect(hostDevBean.did, hostDevBean.pw));
        }
    }

    @Override
    protected void onPause() {
        // 低功耗摄像机：切到后台5秒后断开连接
        if (DeviceUtil.isLowPowerCamera(hostDevBean) && !isJumpO) {
            // Waits 5 s and disconnects only if the whole app, not just this screen, is in the
            // background. isBackground is set so that onResume reconnects.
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
    protected void onResume() {
        super.onResume();
        // 低功耗摄像机，从跳转页面返回后重新开始保活
        if (DeviceUtil.isLowPowerCamera(hostDevBean) && isJumpO) {
            // Removing before posting keeps a single keep-alive chain running, not two overlapping
            // ones.
            if (handler != null && keepAliveRun != null) {
                handler.removeCallbacks(keepAliveRun);
                handler.post(keepAliveRun);
            }
            isJumpO = false;
        }
        if (GGGGUtil.isGGGGType(hostDevBean.dev_type)) {
            m_IpCamManager.setconnectmodel(hostDevBean.did, 94);
        }
        if (hostDevBean != null && DeviceUtil.isLowPowerCamera(hostDevBean)) {
            if (isBackground) {// 切到后台后，可能断开了连接，切到前台后，检查状态
                isBackground = false;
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
                // When the cached online value is 2, a loading dialog is shown; handler dismisses
                // it on connect result 2 or on a 805 reply.
                if (hostDevBean.online == 2) {
                    progress_dialog = new ProgressDialogMesg(this, 1, getText(R.string.dialog_loading).toString(), true);
                    progress_dialog.show();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusBox.getDefault(this).unregister(this);
        // 关闭低功耗摄像机保活
        if (DeviceUtil.isLowPowerCamera(hostDevBean)) {
            if (handler != null && keepAliveRun != null) {
                // Stops the repeating keep-alive so it cannot run against a destroyed activity.
                handler.removeCallbacks(keepAliveRun);
            }
        }
        if (progress_dialog != null) {
            progress_dialog.dismiss();
            progress_dialog = null;
        }
        // Detaches this listener so the manager stops delivering callbacks here.
        m_IpCamManager.removeIpCamInterFace(this);
    }

    private void initView() {
        priSet = (SwitchButton) findViewById(R.id.st_pir);
        rlProtection = (RelativeLayout) findViewById(R.id.rl_protection);
        ivNorModel = (ImageView) findViewById(R.id.iv_pir_normal);
        ivDelicacy = (ImageView) findViewById(R.id.iv_pir_delicacy);
        ivModelHint = (ImageView) findViewById(R.id.iv_model_hint);
        tvNorModel = (TextView) findViewById(R.id.tv_pir_normal);
        tvDelicacy = (TextView) findViewById(R.id.tv_pir_delicacy);
        tvAlarm = (TextView) findViewById(R.id.tv_alarm_hint);
        progressBar = findViewById(R.id.myprogressbar);

        rlProtection.setOnClickListener(this);
        ivNorModel.setOnClickListener(this);
        ivDelicacy.setOnClickListener(this);
        tvNorModel.setOnClickListener(this);
        tvDelicacy.setOnClickListener(this);

        titleView = findViewById(R.id.acPirTitle);
        titleView.onData(R.string.pir_set_title);
        titleView.onBack((Activity) this);
        titleView.getTitleView().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        titleView.getBackView().setImageResource(R.mipmap.add_dev_back);

        upViewBySwith(isOpen);
        // setChecked runs before the listener is attached, so restoring the saved state does not
        // send a command.
        priSet.setChecked(isOpen);
        // Turning off writes pir_value 0 at once; turning on leaves pir_value unchanged until a
        // successful 805 reply saves keepvalue.
        priSet.setOnCheckedChangeListener((buttonView, isChecked) -> {
            isOpen = isChecked;
            PreferBox.putBoolean(DID + "_local_switch", isOpen);
            if (!isOpen) {
                PreferBox.putInt(DID + "pir_value", 0);
            }
            upViewBySwith(isChecked);
            sendSetCmd();
        });
    }


    /**
     * Enables or disables the mode controls and draws the selection. The progress bar shows 50 for
     * standard, 100 for sensitive, and 0 for any other value or when off.
     */
    private void upViewBySwith(boolean isChecked) {
        if (isChecked) {
            rlProtection.setEnabled(true);
            ivNorModel.setEnabled(true);
            ivDelicacy.setEnabled(true);
            tvNorModel.setEnabled(true);
            tvDelicacy.setEnabled(true);
            ivModelHint.setImageResource(R.mipmap.ic_pir_hint_open);
            tvAlarm.setTextColor(getResources().getColor(R.color.color_default));
            tvNorModel.setTextColor(getResources().getColor(R.color.color_default));
            tvDelicacy.setTextColor(getResources().getColor(R.color.color_default));
            // This changes the field itself, so a following sendSetCmd sends 1, not 0.
            if (keeModelValue == 0) {
                keeModelValue = 1;
            }
            switch (keeModelValue) {
                case 1:
                    ivNorModel.setImageResource(R.mipmap.ic_pir_select_open);
                    ivDelicacy.setImageResource(R.mipmap.ic_pir_unselect);
                    progressBar.setProgress(50);
                    break;
                case 2:
                    ivNorModel.setImageResource(R.mipmap.ic_pir_unselect);
                    ivDelicacy.setImageResource(R.mipmap.ic_pir_select_open);
                    progressBar.setProgress(100);
                    break;
                default:
                    ivNorModel.setImageResource(R.mipmap.ic_pir_unselect);
                    ivDelicacy.setImageResource(R.mipmap.ic_pir_unselect);
                    progressBar.setProgress(0);
                    break;
            }
        } else {
            rlProtection.setEnabled(false);
            ivNorModel.setEnabled(false);
            ivDelicacy.setEnabled(false);
            tvNorModel.setEnabled(false);
            tvDelicacy.setEnabled(false);
            ivModelHint.setImageResource(R.mipmap.ic_pir_hint_close);
            tvAlarm.setTextColor(getResources().getColor(R.color.pir_content_unpress));
            tvNorModel.setTextColor(getResources().getColor(R.color.pir_content_unpress));
            tvDelicacy.setTextColor(getResources().getColor(R.color.pir_content_unpress));
            progressBar.setProgress(0);
            // While off, the chosen mode is still marked, with the closed icon, so it shows again
            // when the switch returns.
            switch (keeModelValue) {
                case 1:
                    ivNorModel.setImageResource(R.mipmap.ic_pir_select_close);
                    ivDelicacy.setImageResource(R.mipmap.ic_pir_unselect);
                    break;
                case 2:
                    ivNorModel.setImageResource(R.mipmap.ic_pir_unselect);
                    ivDelicacy.setImageResource(R.mipmap.ic_pir_select_close);
                    break;
                default:
                    ivNorModel.setImageResource(R.mipmap.ic_pir_unselect);
                    ivDelicacy.setImageResource(R.mipmap.ic_pir_unselect);
                    break;
            }
        }
    }

    /**
     * keepvalue is the mode when on and 0 when off. The first field is islinkalarm ? 1 : 2 when
     * keepvalue equals keeModelValue, else 0. For example, on, sensitive, linked gives (1, 2); off
     * with mode 1 gives keepvalue 0 and (0, 0).
     */
    private void sendSetCmd() {
        if (isOpen) {
            keepvalue = keeModelValue;
        } else {
            keepvalue = 0;
        }
        LogBox.v("----发送pir设置,keepvalue：" + keepvalue);
        byte[] byteArray = AVIOCTRLDEFs.SMsgAVIoctrlSetMotionDetectReq.parseContent(
                keepvalue == keeModelValue ? (islinkalarm ? 1 : 2) : 0,
                keepvalue);
        // The reply comes back through onCmdIn with ioctrl type 805 and is handled in handler.
        CMD_Head bpc = new CMD_Head(DID, 0, 804, byteArray);
        m_IpCamManager.sendCmd(bpc);
    }

    @Override
    public void onClick(View v) {
        // Mode views are disabled while the switch is off, so mode clicks arrive only when on. A
        // chosen mode is persisted only through keepvalue after a successful reply.
        switch (v.getId()) {
            case R.id.iv_pir_normal:
            case R.id.tv_pir_normal:
                keeModelValue = 1;
                ivNorModel.setImageResource(R.mipmap.ic_pir_select_open);
                ivDelicacy.setImageResource(R.mipmap.ic_pir_unselect);
                progressBar.setProgress(50);
                sendSetCmd();
                break;
            case R.id.iv_pir_delicacy:
            case R.id.tv_pir_delicacy:
                keeModelValue = 2;
                ivNorModel.setImageResource(R.mipmap.ic_pir_unselect);
                ivDelicacy.setImageResource(R.mipmap.ic_pir_select_open);
                progressBar.setProgress(100);
                sendSetCmd();
                break;
            case R.id.rl_protection:
                Bundle bundle = new Bundle();
                bundle.putString("_did", DID);
                bundle.putString("dev_type", hostDevBean.dev_type);
                // ProtectionAC receives the device id under "_did", not "did", along with the
                // device type.
                Intent intent = new Intent(PirSetAC.this, ProtectionAC.class);
                intent.putExtras(bundle);
                isJumpO = true;//跳转标记
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onConnect(P2p_Action_Response response) {
        // UDP-back responses and other devices are ignored; connect events carry no payload, so
        // "resp" is null.
        if (response != null && !response.isUdpBack) {
            String did = response.did;
            if (did.equals(DID)) {
                Message message = handler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putString("did", did);
                bundle.putByteArray("resp", null);
                // The connect result becomes the message code; handler acts only on 2.
                message.what = response.ret_Connect;
                message.setData(bundle);
                handler.sendMessage(message);
            }
        }
    }

    @Override
    public void onCmdOut(P2p_Action_Response response) {
    }

    /**
     * Runs on the manager's callback thread; only the first ioctrl type and the payload are
     * forwarded, so all view changes happen on handler's thread.
     */
    @Override
    public void onCmdIn(P2p_Action_Response response) {
        if (response != null) {
            Ret_Cmd ret_CmdIn = response.ret_CmdIn;
            byte[] data = ret_CmdIn.data;
            int[] ioCtrlType = ret_CmdIn.ioCtrlType;

            String did = response.did;
            if (did.equals(DID)) {
                Message message = handler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putString("did", did);
                bundle.putByteArray("resp", data);
                message.what = ioCtrlType[0];
                message.setData(bundle);
                handler.sendMessage(message);
            }
        }
    }

    @Override
    public void onVideo(P2p_Action_Response response) {
    }

    @Override
    public void onLanSearch(ArrayList<LanSearchData> arrayList) {
    }

    /**
     * Created with the activity, so messages are handled on the main thread. Messages for a device
     * id with no host bean are dropped.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int type = msg.what;
            Bundle bundle = msg.getData();
            byte[] resp_data = bundle.getByteArray("resp");
            String did = bundle.getString("did");
            CameraMate bean = OWN.own().getHost(did);
            if (bean == null) {
                return;
            }
            switch (type) {
                case 2:
                    // 连接成功后， 低功耗摄像机，打开保活指令
                    if (DeviceUtil.isLowPowerCamera(bean) && handler != null && keepAliveRun != null) {
                        handler.removeCallbacks(keepAliveRun);
                        handler.post(keepAliveRun);
                        if (progress_dialog != null) {
                            progress_dialog.dismiss();
                            progress_dialog = null;
                        }
                    }
                    break;
                case 805:
                    // PIR设置回复
                    if (progress_dialog != null) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }
                    LogBox.v("----pir设置设置回调");
                    // The first 4 bytes of the reply, read little-endian, are the result; 0 means
                    // success, and only then is keepvalue broadcast and saved as pir_value.
                    if (DataTransUtil.byteArrayToInt_Little(resp_data, 0) == 0) {
                        EventBusBox.getDefault(PirSetAC.this).post(new Opera.PirSet(keepvalue));
                        PreferBox.putInt(DID + "pir_value", keepvalue);
                        IoCtrl.showMesg(PirSetAC.this, getString(R.string.host_setting_success));
                    } else {
                        IoCtrl.showMesg(PirSetAC.this, getString(R.string.host_setting_fail));
                    }
                    break;
            }
        }
    };


    // ---------------------------------------------------------- 低功耗摄像机（自定义cmd保活指令）
    Runnable keepAliveRun = new Runnable() {
        @Override
        public void run() {
            if (!AppUtil.isBackground(getApplicationContext())) {// 前台
                LogBox.v("-----云存储界面，下发60s保活指令");
                isBackground = false;
                m_IpCamManager.sendCmd(CMDUtil.deviceKeepAliveReq(hostDevBean.did, ALIVE_VALUE));
                // (60 - 5) * 1000 = 55000 ms, so each renewal arrives 5 s before the previous 60 s
                // window runs out.
                handler.postDelayed(this, (ALIVE_VALUE - 5) * 1000);
            } else {
                isBackground = true;
                DeviceConnectUtil.keepDisConnect(m_IpCamManager, hostDevBean, 2);
            }
        }
    };
}
