/*
 * Lets the user pick one of three AI detection modes for a camera: off (0), human-shape filtering
 * (1) or face filtering (2). It also lets the user toggle the matching on-screen box through a
 * switch. The activity registers itself as the IpCamManager listener. onConnect and onCmdIn repack
 * each callback for this camera into a Message whose what is the connect or command type and whose
 * Bundle carries "did" and "resp", and the handler acts on it. A click updates icons and hints at
 * once and sends the filter command. A successful reply then reads the box state, which sets the
 * switch. Low-power cameras are connected here and kept alive by a repeating heartbeat while the
 * app is in the foreground.
 */
package com.belsato.hapseemate.ac;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.dialog.old.DialogMesg;
import com.belsato.hapseemate.ui.dialog.old.ProgressDialogMesg;
import com.belsato.hapseemate.ui.other.TitleView;
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox;
import com.belsato.own.app.OWN;
import com.belsato.own.app.Opera;
import com.belsato.own.box.AppUtil;
import com.belsato.own.box.CmdManage;
import com.belsato.own.box.DataTransUtil;
import com.belsato.own.box.DeviceConnectUtil;
import com.belsato.own.box.DeviceUtil;
import com.belsato.own.box.IoCtrl;
import com.belsato.own.box.LogBox;
import com.belsato.own.box.PreferBox;
import com.belsato.own.box.ThreadManager;
import com.belsato.own.md.mate.CameraMate;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.ixrelor.ipcam.lib.control.Ret_Cmd;
import com.ixrelor.ipcam.lib.util.CMDUtil;
import com.google.zxing.activity.GGGGUtil;
import com.gyf.immersionbar.ImmersionBar;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;

/**
 * AI 检测设置
 */
public class AiSetAC extends AppCompatActivity implements IpCamInterFace, View.OnClickListener {

    TitleView titleView;
    RelativeLayout rlClose;
    RelativeLayout rlFace;
    RelativeLayout rlHuman;
    ImageView ivClose;
    ImageView ivFace;
    ImageView ivHuman;
    TextView tv_open_hint;
    TextView tv_ai_hint;
    Button btReset;
    ProgressBar progressBar;
    SwitchButton aiSet;

    /**
     * Shown only while mode 1 or 2 is displayed, hidden for off (see updateView).
     */
    RelativeLayout acAlarmNotifyLayout;

    /**
     * Loading dialog shared by onResume, which creates it, and the handler cases that dismiss it
     * and reset it to null.
     */
    private ProgressDialogMesg progress_dialog = null;

    /**
     * Seconds requested in each keep-alive command; keepAliveRun reposts itself after ALIVE_VALUE
     * - 5 = 55 s, so the next request goes out before the 60 s lapse.
     */
    private final int ALIVE_VALUE = 60; //60s

    private String DID;
    private CameraMate hostDevBean;
    private IpCamManager m_IpCamManager = null;
    /**
     * Set when a background check disconnects a low-power camera; onResume reconnects only while
     * it is true.
     */
    private boolean isBackground = false;
    /**
     * True while the mode is off; the filter-set replies skip the box read and the AiSet event
     * then, so the reply to an off command does not switch the mode back on.
     */
    private boolean isClose = false;

    /**
     * Value posted with Opera.PirSet after a successful 805 reply.
     */
    int keepvalue = -1;
    /**
     * Current mode 0, 1 or 2; it picks which box command the switch sends and which filter the
     * close click turns off.
     */
    int cruAiValue = 0;
    /**
     * Mode loaded in onCreate; setBtVisible compares clicks against it to decide whether to show
     * the restart button.
     */
    int fromAiValue = 0;


    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, the main
     * thread, so view, toast and dialog work below runs on the UI thread even though callbacks
     * arrive elsewhere.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            Bundle bundle = msg.getData();
            // Null for connect messages, since onConnect puts no payload; only command cases read
            // it.
            byte[] resp = bundle.getByteArray("resp");

            String did = bundle.getString("did");

            // Messages for a did that OWN no longer has a host for are dropped before any case
            // runs.
            CameraMate deviceBean = OWN.own().getHost(did);
            if (deviceBean == null) {
                return;
            }

            switch (msg.what) {
                case 805: // PIR感应
                    if (progress_dialog != null) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }
                    LogBox.v("----pir设置设置回调");
                    // Each reply's first four bytes are read as a little-endian int, and 0 means
                    // success in every case here.
                    int flag = DataTransUtil.byteArrayToInt_Little(resp,
                            0);
                    if (flag == 0) {
                        IoCtrl.showMesg(AiSetAC.this,getString(R.string.host_setting_success));
                        EventBusBox.getDefault(AiSetAC.this).post(new Opera.PirSet(keepvalue));
                    } else
                        IoCtrl.showMesg(AiSetAC.this, getString(R.string.host_setting_fail));
                    break;
                case 1553://人形过滤设置回调
                    int result = DataTransUtil.byteArrayToInt_Little(resp, 0);
                    LogBox.v("---人形过滤设置回调:" + result);
                    if (result == 0) {
                        if (!isClose){
                            // The mode is only committed once the device confirms; reading the
                            // human box state next lets setSwiView set the switch to match.
                            cruAiValue = 1;
                            getPersonBtCmd();
                            EventBusBox.getDefault(AiSetAC.this).post(new Opera.AiSet(1));
                        }
                    } else {
                        IoCtrl.showMesg(AiSetAC.this, getString(R.string.host_setting_fail));
                    }
                    break;
                case 1561://人脸过滤设置回调
                    int result1 = DataTransUtil.byteArrayToInt_Little(resp, 0);
                    LogBox.v("---人脸过滤设置回调:" + result1);
                    if (result1 == 0) {
                        if (!isClose){
                            // Same flow as the human reply above, but for face mode 2 and the face
                            // box.
                            cruAiValue = 2;
                            getFaceBtCmd();
                            EventBusBox.getDefault(AiSetAC.this).post(new Opera.AiSet(2));
                        }
                    } else {
                        IoCtrl.showMesg(AiSetAC.this, getString(R.string.host_setting_fail));
                    }
                    break;
                // Replies to the box set commands sent from the switch listener; they only show a
                // toast.
                case 1543:
                case 1557:// 人形框or人脸框设置
                    int result3 = DataTransUtil.byteArrayToInt_Little(resp, 0);
                    LogBox.v("---人形框or人脸框设置回调:" + result3);
                    if (result3 == 0) {
                        IoCtrl.showMesg(AiSetAC.this, getString(R.string.host_setting_success));
                    } else {
                        IoCtrl.showMesg(AiSetAC.this, getString(R.string.host_setting_fail));
                    }
                    break;
                // Box read replies: only status 1 checks the switch, any other value unchecks it.
                case 1541:
                case 1555:// 人形框or人脸框读取
                    int status = DataTransUtil.byteArrayToInt_Little(resp, 0);
                    LogBox.v("---人形框or人脸框回调:" + status);
                    boolean res = false;
                    if (status == 1) { // 1 开启
                        res = true;
                    }
                    setSwiView(res);
                    break;
                //设备重启回调
                case 33045:
                    if (progress_dialog != null) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }
                    if (DataTransUtil.byteArrayToInt_Little(resp, 0) == 0) {
                        EventBusBox.getDefault(AiSetAC.this).post(new Opera.DeviceReset());
                        finish();
                    } else
                        IoCtrl.showMesg(AiSetAC.this, getString(R.string.host_setting_fail));
                    break;
                //上电回调
                case 2:
                    if (DeviceUtil.isLowPowerCamera(deviceBean)) {
                        if (handler != null && keepAliveRun != null) {
                            handler.removeCallbacks(keepAliveRun);
                            handler.post(keepAliveRun);
                            if (progress_dialog != null) {
                                progress_dialog.dismiss();
                                progress_dialog = null;
                            }
                        }
                    }
                    break;
            }

        }
    };

    //发送心跳
    Runnable keepAliveRun = new Runnable() {
        @Override
        public void run() {
            if (!AppUtil.isBackground(getApplicationContext())) {
                LogBox.v("-----云存储界面，下发60s保活指令");
                isBackground = false;
                m_IpCamManager.sendCmd(CMDUtil.deviceKeepAliveReq(hostDevBean.did, ALIVE_VALUE));
                handler.postDelayed(this, (ALIVE_VALUE - 5) * 1000L);
            } else {
                isBackground = true;
                DeviceConnectUtil.keepDisConnect(m_IpCamManager, hostDevBean, 2);
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_ai_check);

        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColorInt(Color.parseColor("#2abda0"))
                .navigationBarColorInt(Color.BLACK)
                .autoDarkModeEnable(true)
                .init();

        // The camera is found by the "did" extra; if no intent, no host or no manager, the
        // activity finishes before views or the listener are set up.
        Intent intent = getIntent();
        if (intent != null) {
            DID = intent.getStringExtra("did");
            hostDevBean = OWN.own().getHost(DID);
        }
        m_IpCamManager = IpCamManager.getInstance();
        if (null == m_IpCamManager || hostDevBean == null) {
            finish();
            return;
        }

        // Mode is stored under DID + "ai_model", defaulting to 0 (off); for did abc the key is
        // abcai_model.
        cruAiValue = PreferBox.getInt(DID + "ai_model", 0);
        fromAiValue = cruAiValue;
        isClose = cruAiValue == 0;

        // Registered before any command is sent, so replies to the reads below reach onCmdIn.
        m_IpCamManager.setIpCamInterFace(this);

        initView();
        // Hidden until a click picks a mode other than fromAiValue.
        btReset.setVisibility(View.GONE);
        updateView(cruAiValue);
        upViewSwiButton(cruAiValue);
        // Reads the box state of the stored mode; for off nothing is read and the switch keeps its
        // layout state.
        getCabs(cruAiValue);


        if (GGGGUtil.isGGGGType(hostDevBean.dev_type)) {
            m_IpCamManager.setconnectmodel(hostDevBean.did, 94);
        }

        // Low-power cameras get a connect model chosen by device type, then connect on a pool
        // thread rather than the UI thread; the connect reply starts the heartbeat.
        if (DeviceUtil.isLowPowerCamera(hostDevBean)) {
            if (GGGGUtil.isGGGGType(hostDevBean.dev_type)) {
                m_IpCamManager.setconnectmodel(hostDevBean.did, 94);
            } else {
                m_IpCamManager.setconnectmodel(hostDevBean.did, 126);
            }

            ThreadManager.getThreadPollProxy().execute(() -> {
                m_IpCamManager.connect(hostDevBean.did, hostDevBean.pw);
            });
        }

    }

    @Override
    protected void onPause() {
        //退出后台
        if (DeviceUtil.isLowPowerCamera(hostDevBean) && handler != null) {
            // Checks again after 5 s, so leaving for another screen of the app keeps the link,
            // while going to the background disconnects and marks isBackground.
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
        //进入前台
        if (hostDevBean != null && DeviceUtil.isLowPowerCamera(hostDevBean) && isBackground) {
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

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        //清除心跳
        if (DeviceUtil.isLowPowerCamera(hostDevBean)) {
            // Removes the pending heartbeat so it stops sending after the activity is gone.
            if (handler != null && keepAliveRun != null) {
                handler.removeCallbacks(keepAliveRun);
            }
        }

        // Unregisters so later callbacks no longer reach this handler.
        m_IpCamManager.removeIpCamInterFace(this);

        super.onDestroy();
    }

    private void initView() {
        titleView = findViewById(R.id.acAiTitle);
        titleView.onData(R.string.ai_check_hint);
        titleView.onBack((Activity) this);
        rlClose = findViewById(R.id.rl_close);
        rlFace = findViewById(R.id.rl_face);
        rlHuman = findViewById(R.id.rl_figure);
        ivClose = findViewById(R.id.iv_al_close);
        ivFace = findViewById(R.id.iv_face);
        ivHuman = findViewById(R.id.iv_figure);

        tv_open_hint = findViewById(R.id.tv_open_hint);
        tv_ai_hint = findViewById(R.id.tv_ai_hint);

        btReset = findViewById(R.id.btReset);
        aiSet = findViewById(R.id.st_vilibale);

        // Declared below onClick; hidden for device types "21" and "22".
        ll_ai_hint = findViewById(R.id.ll_ai_hint);
        acAlarmNotifyLayout = findViewById(R.id.acAlarmNotifyLayout);

        rlClose.setOnClickListener(this);
        rlFace.setOnClickListener(this);
        rlHuman.setOnClickListener(this);

        btReset.setOnClickListener(this);

        // For device types "21" and "22" the face row and AI hint are hidden, leaving only off and
        // human; setBtVisible also never shows restart for them.
        if ("21".equals(hostDevBean.dev_type) || "22".equals(hostDevBean.dev_type)) {
            ll_ai_hint.setVisibility(View.GONE);
            rlFace.setVisibility(View.GONE);
        }

    }

    LinearLayout ll_ai_hint;

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.rl_close:
                LogBox.v("---点击关闭，当前值:" + cruAiValue);
                isClose = true;
                // Read before updateView(0) hides every icon, since after that ivHuman would never
                // be visible.
                boolean humanShown = ivHuman.getVisibility() == View.VISIBLE;
                updateView(0);
                upViewSwiButton(0);
                // Off is announced at once, while modes 1 and 2 are announced only after a
                // successful reply.
                EventBusBox.getDefault(this).post(new Opera.AiSet(0));
                // Turns off the filter that matches the current or selected mode. Otherwise,
                // including 0, face-off is sent.
                if (cruAiValue == 1 || humanShown) {
                    cruAiValue = 0;
                    //关闭人形检测过滤
                    setPersonCmd(false);

                } else {
                    cruAiValue = 0;
                    //关闭人脸检测过滤
                    setFaceCmd(false);

                }
                setBtVisible(0);

                break;
            case R.id.rl_face:
                // A click on the mode already committed does nothing; cruAiValue itself changes
                // only in the 1561 or 1553 reply, so until then the switch keeps acting for the
                // old mode.
                if (cruAiValue != 2) {
                    isClose = false;
                    updateView(2);
                    upViewSwiButton(2);
                    //开启人脸检测过滤
                    setFaceCmd(true);

                    setBtVisible(2);
                }

                break;

            case R.id.rl_figure:
                if (cruAiValue != 1) {
                    isClose = false;
                    updateView(1);
                    upViewSwiButton(1);
                    //开启人形检测过滤
                    setPersonCmd(true);

                    setBtVisible(1);
                }
                break;
            case R.id.btReset:  //重启
                resetDevice();
                break;
            default:
                break;
        }
    }

    /**
     * Shows exactly one of the three check icons; a status other than 0, 1 or 2 leaves the views
     * unchanged.
     */
    private void updateView(int status) {
        switch (status) {
            case 0:
                ivClose.setVisibility(View.VISIBLE);
                ivFace.setVisibility(View.GONE);
                ivHuman.setVisibility(View.GONE);

                acAlarmNotifyLayout.setVisibility(View.GONE);

                break;
            case 1:
                ivClose.setVisibility(View.GONE);
                ivFace.setVisibility(View.GONE);
                ivHuman.setVisibility(View.VISIBLE);

                acAlarmNotifyLayout.setVisibility(View.VISIBLE);

                break;
            case 2:
                ivClose.setVisibility(View.GONE);
                ivFace.setVisibility(View.VISIBLE);
                ivHuman.setVisibility(View.GONE);

                acAlarmNotifyLayout.setVisibility(View.VISIBLE);

                break;
        }
    }


    @Override
    public void onConnect(P2p_Action_Response response) {

        if (response == null) {
            return;
        }

        String did = response.did;
        int type = response.ret_Connect;
        // Only callbacks for this activity's camera are forwarded; the connect type becomes
        // msg.what, sharing the handler's switch with command types.
        if (did.equals(DID)) {
            Bundle bundle = new Bundle();
            bundle.putString("did",did);
            bundle.putByteArray("resp", null);
            Message msg = handler.obtainMessage();
            msg.what = type;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }


    }

    @Override
    public void onVideo(P2p_Action_Response response) {

    }

    @Override
    public void onCmdIn(P2p_Action_Response response) {
        if (response == null) {
            return;
        }

        Ret_Cmd ret = response.ret_CmdIn;
        byte[] resp = ret.data;
        int[] type = ret.ioCtrlType;
        String did = response.did;
        if (did.equals(DID)) {
            Bundle bundle = new Bundle();
            bundle.putString("did",did);
            bundle.putByteArray("resp", resp);
            Message msg = handler.obtainMessage();
            // Only the first ioCtrlType entry selects the handler case.
            msg.what = type[0];
            msg.setData(bundle);
            handler.sendMessage(msg);
        }

    }

    @Override
    public void onCmdOut(P2p_Action_Response response) {

    }

    @Override
    public void onLanSearch(ArrayList<LanSearchData> arrayList) {
    }

    /**
     * 获取框
     * @param ai
     */
    private void getCabs(int ai){
        switch (ai) {
            case 0:
               break;
            case 1:
                getPersonBtCmd();
                break;
            case 2:
                getFaceBtCmd();
                break;
        }
    }

    //获取人脸框
    private void getFaceBtCmd() {
        LogBox.v("------获取人脸框");
        CmdManage.readFaceBtCmd(m_IpCamManager,DID);
    }

    //获取人形框
    private void getPersonBtCmd() {
        LogBox.v("-----获取人形框");
        CmdManage.readHumanBtCmd(m_IpCamManager,DID);
    }

    //人形过滤
    private void setPersonCmd(boolean isSet) {
        LogBox.v("-----设置人形过滤");
        CmdManage.setHumanCmd(m_IpCamManager,DID,isSet);
    }
    //人脸过滤
    private void setFaceCmd(boolean isSet) {
        LogBox.v("-----设置人脸过滤");
        CmdManage.setFaceCmd(m_IpCamManager,DID,isSet);
    }

    //设置人形框
    private void setPersonBtCmd(boolean isSet){
        LogBox.v("-----设置人形框");
        CmdManage.setHumanBtCmd(m_IpCamManager,DID,isSet);
    }
    //设置人脸框
    private void setFaceBtCmd(boolean isSet){
        LogBox.v("-----设置人脸框");
        CmdManage.setFaceBtCmd(m_IpCamManager,DID,isSet);
    }

    /**
     * For off only the AI hint changes; tv_open_hint keeps the text of the last mode shown.
     */
    private void upViewSwiButton(int viewStatus) {
        switch (viewStatus) {
            case 1://人形检测
                tv_open_hint.setText(getString(R.string.ai_person_bt_open));
                tv_ai_hint.setText(getString(R.string.ai_person_bg_hint));
                break;
            case 2://人脸识别
                tv_open_hint.setText(getString(R.string.ai_face_bt_open));
                tv_ai_hint.setText(getString(R.string.ai_face_bg_hint));
                break;
            default://关闭
                tv_ai_hint.setText(R.string.ai_close_hint);
                break;
        }
    }

    /**
     * The listener reads cruAiValue when toggled, so it sends the face or human box command for
     * the committed mode; in mode 0 a toggle sends nothing.
     */
    private void setSwiView(boolean checked) {
        LogBox.v("---设置状态：" + checked);
        // The previous listener is removed and the state is set before this call attaches its
        // listener, so a read from the device does not send a set command back.
        aiSet.setOnCheckedChangeListener(null);
        aiSet.setChecked(checked);
        aiSet.setOnCheckedChangeListener((buttonView, isChecked) -> {
            LogBox.v("---执行设置事件,cruAiValue:" + cruAiValue);
            switch (cruAiValue) {
                case 2://人脸
                    setFaceBtCmd(isChecked);

                    break;

                case 1://人形
                    setPersonBtCmd(isChecked);
                    break;


            }
        });
    }

    /**
     * The restart command is sent only from the confirm button; cancel just closes the dialog.
     */
    private void resetDevice() {
        DialogMesg dialogMesg = new DialogMesg();
        dialogMesg.showDialog(AiSetAC.this, getText(R.string.dialog_hint).toString(),
                getText(R.string.host_setting_reboot_tip).toString(),
                getText(R.string.cancel).toString(),
                getText(R.string.host_setting_reboot).toString(),
                view -> dialogMesg.dismissDialog(),
                view -> {
                    dialogMesg.dismissDialog();
                    resetCmd();

                });
    }

    //重启
    private void resetCmd() {
        // Its reply arrives as type 33045, handled in the handler.
        CmdManage.resetCmd(m_IpCamManager,DID, 0);
    }

    /**
     * 记录上一次的ai模型，如果点击变化了，那就显示重启按钮
     *
     * @param cruAiValue
     */
    private void setBtVisible(int cruAiValue) {
        if (!"21".equals(hostDevBean.dev_type) && !"22".equals(hostDevBean.dev_type)) {
            if (fromAiValue != cruAiValue)
                btReset.setVisibility(View.VISIBLE);
        }
    }


}
