/*
 * Alarm settings screen for the camera named by the "did" extra: it reads and changes motion or
 * PIR sensitivity, alarm linkage, person and face detection, warning light, anti-tamper and the
 * phone push switch. Device settings go out as numbered commands through IpCamManager. Replies
 * come back on the IpCamInterFace callbacks, which forward the device id and payload to a
 * main-thread handler, and its switch on the command number updates fields, preferences and views.
 * The push switch goes through server calls instead, with MappingEvent and AlarmEvent handling the
 * replies. Other settings screens report their results back as EventBus events.
 */
package com.belsato.hapseemate.ac;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.dialog.DialogTypeChoose;
import com.belsato.hapseemate.ui.dialog.old.DialogSingleButtonMesg;
import com.belsato.hapseemate.ui.dialog.old.DialogStringListMesg;
import com.belsato.hapseemate.ui.dialog.old.ProgressDialogMesg;
import com.belsato.hapseemate.ui.other.TitleView;
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox;
import com.belsato.own.app.OWN;
import com.belsato.own.app.Opera;
import com.belsato.own.app.Power;
import com.belsato.own.box.AppUtil;
import com.belsato.own.box.CmdManage;
import com.belsato.own.box.DataTransUtil;
import com.belsato.own.box.DeviceConnectUtil;
import com.belsato.own.box.DeviceUtil;
import com.belsato.own.box.IoCtrl;
import com.belsato.own.box.LogBox;
import com.belsato.own.box.PreferBox;
import com.belsato.own.box.PushBox;
import com.belsato.own.box.PushTools;
import com.belsato.own.box.StringBox;
import com.belsato.own.md.db.Device;
import com.belsato.own.md.db.Mapping;
import com.belsato.own.md.mate.Camera;
import com.belsato.own.md.mate.CameraMate;
import com.belsato.own.md.net.Base;
import com.belsato.own.md.net.CameraBag;
import com.belsato.own.md.net.ToMap;
import com.belsato.own.md.old.MoreServiceDetailBean;
import com.belsato.own.net.AlarmNet;
import com.belsato.own.net.MappingNet;
import com.belsato.own.net.UnMappingNet;
import com.belsato.own.net.base.OneResponse;
import com.belsato.own.net.httputil.AESUtil;
import com.belsato.own.net.httputil.HttpSyncPostUtil;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps view references and device state in fields shared by onCreate, the handler and the event
 * methods. Several switches have their listener removed, are set from a device value and then get
 * the listener back, so that showing a value read from the camera does not send it back as a new
 * command.
 */
public class AlarmSettingActivity extends AppCompatActivity implements View.OnClickListener, IpCamInterFace {
    /**
     * Cached host for DID, looked up from OWN. Its online value drives checkHostState: 2 logged
     * in, 1 connecting, 0 disconnected, and 3 or 5 after a failed login. The login reply also
     * fills in its capability flags, which the motion requests read.
     */
    private CameraMate hostDevBean;
    private TextView tv_motion;
    private TextView acAlarmSettingTip;
    private View acAlarmSettingTipLine;
    private RelativeLayout acAlarmNotifyLayout;
    private RelativeLayout rl_link_alarm;
    private RelativeLayout rl_alarm_record;
    private TextView tv_line_bottom1;
    private TextView tv_line_explosion_proof_disassembly;
    /**
     * Label of the current sensitivity or PIR mode. The entries of ls are ticked by comparing
     * their text with it, so it must hold exactly one of the same resource strings.
     */
    private String motion;
    /**
     * Push switch state, persisted under DID + "_switch" with default 1. The switch is checked
     * only when the value is 0, so 0 means push on. It flips after each change the server
     * confirms.
     */
    int switch_status = 1;
    private SwitchButton st_vilibale;
    private SwitchButton st_alarm_link;
    private TextView tv_move_hint;
    private ProgressDialogMesg progress_dialog = null;
    private String DID;
    private IpCamManager m_IpCamManager = null;
    /**
     * For ordinary cameras this is the sensitivity level 0 to 3, sent multiplied by 25. For
     * low-power cameras it is the PIR mode 0 to 2, restored from DID + "pir_value" in onResume and
     * sent unscaled on the GGGG or "25" path.
     */
    private int motionindex = 0;
    /**
     * Starts at 1, so the first 807 reply lowers it to 0 and closes the loading dialog. Later
     * replies take it below zero, and from then on they no longer close anything.
     */
    private int hide_loading_req_time = 1; //隐藏loading所需要的请求次数
    /**
     * Linkage state last sent or read back. The list dialog compares it with islinkalarm, together
     * with the index, to skip a request that changes nothing.
     */
    private boolean linkindex = false;
    public static final int CAMERA_CODE_GET_DEV_LIST = 2;
    /**
     * Static, so every instance and any other class share one value. It holds the alarm linkage
     * state used to build each motion set request, and it is passed on to PirSetAC as
     * "link_alarm".
     */
    public static boolean islinkalarm = false;
    private RelativeLayout rl_host_motion_setting;
    private RelativeLayout rl_host_light_setting;
    private RelativeLayout rl_host_explosion_proof_disassembly_setting;
    private RelativeLayout rl_host_intelligent_detection_setting;
    private RelativeLayout rlsbqj_rl, rlsbqqj_rl;
    private TextView tv_light_open;
    private TextView tv_intelligent_detection_open;
    private TextView tv_explosion_proof_disassembly__open;
    /**
     * Passed to PirSetAC as "pri_switch". It becomes false whenever the level or PIR mode is 0.
     */
    private boolean linSwith = false; //true 有移动设置，反之
    /**
     * Last PIR mode read from the device or reported by a PirSet event. It is passed to PirSetAC
     * as "model_value".
     */
    private int keeModelValue = 0; //PIR
    /**
     * Holds the four choices close, low, mid and high, in that order. initmotionDate fills it only
     * when the user may change settings, and a position in the list equals the level that is sent.
     */
    private final List<MoreServiceDetailBean> ls = new ArrayList<>();
    /**
     * The warning light and anti-tamper code both write this field, so it holds whichever of the
     * two reported last.
     */
    int nSwitch = 0;
    /**
     * Light duration, 10 until a light reply or a LightSet event replaces it. Each new value is
     * also stored under DID + "light_value".
     */
    int nSecs = 10;
    /**
     * faceValue and personValue stay at -1 until the first filter reply arrives. setCloseResult
     * clears the AI mode only when both are 0, so a single "off" reply cannot clear it alone.
     */
    int faceValue = -1;
    int personValue = -1;
    /**
     * AI mode, where 0 is off, 1 person and 2 face. It is cached under DID + "ai_model" and shown
     * through setViewByResult.
     */
    int cruAiValue = 0;
    private final int ALIVE_VALUE = 60;  //alive duration
    /**
     * Set before this screen opens one of its own sub-screens, so that the delayed background
     * check in onPause does nothing. onResume clears it again.
     */
    boolean isJumpO = false;
    boolean isBackground = false;
    LinearLayout qjpz_ll, qqjpz_ll, qq_ll, qqjpz_ll_th, qqjpz_ll_th_layout;
    TextView qjpz_tip_tv, qqjpz_tip_tv, qqjpz_tip_tv_th;
    SwitchButton st_link_rlsbqj, st_link_rlsbqqj;
    /**
     * Created once and reused by all three chooser rows. Each call to showChooseDialog configures
     * it again with its own flag.
     */
    DialogTypeChoose dialogTypeChoose = null;
    /**
     * Values most recently requested by the four set methods. decect_tmp and slv_decect_tmp decide
     * the label after the 1553 and 1809 replies.
     */
    int slv_decect_tmp = 0, slv_osd_tmp = 0, decect_tmp = 0, osd_tmp = 0;

    /**
     * Setup runs in a fixed order. It resolves the host, binds the views, applies visibility rules
     * by device type, share access and connection state, and loads the cached push and AI values.
     * Then, only for a logged-in host the user may control, it sends the read commands and shows a
     * loading dialog that the replies close.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_alarm_setting);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ImmersionBar.with(this).fitsSystemWindows(true)
                .statusBarColorInt(Color.parseColor("#2abda0"))
                .navigationBarColorInt(Color.BLACK)
                .autoDarkModeEnable(true)
                .init();
        // Registration comes before the early finish. onDestroy still runs on that path and
        // unregisters.
        EventBusBox.getDefault(this).register(this);
        Intent intent = getIntent();
        if (intent != null) {
            DID = intent.getStringExtra("did");
            // The screen finishes without a host or a manager, because everything after this
            // dereferences hostDevBean and m_IpCamManager.
            hostDevBean = OWN.own().getHost(DID);
            m_IpCamManager = IpCamManager.getInstance();
            if (m_IpCamManager == null || hostDevBean == null) {
                finish();
                return;
            }
            // Makes this activity the callback target for device events. onDestroy removes it
            // again.
            m_IpCamManager.setIpCamInterFace(this);
        }
        //initView
        initToolbar();
        tv_motion = findViewById(R.id.tv_motion);
        acAlarmSettingTip = findViewById(R.id.acAlarmSettingTip);
        acAlarmSettingTipLine = findViewById(R.id.acAlarmSettingTipLine);
        st_vilibale = findViewById(R.id.st_vilibale);
        st_alarm_link = findViewById(R.id.st_alarm_link);
        rl_host_motion_setting = findViewById(R.id.rl_host_motion_setting);
        rl_host_motion_setting.setOnClickListener(this);
        acAlarmSettingTip.setOnClickListener(this);
        rl_alarm_record = findViewById(R.id.rl_alarm_record);
        acAlarmNotifyLayout = findViewById(R.id.acAlarmNotifyLayout);
        rl_link_alarm = findViewById(R.id.rl_link_alarm);
        tv_move_hint = findViewById(R.id.tv_move_hint);
        tv_line_bottom1 = findViewById(R.id.tv_line_bottom1);
        tv_intelligent_detection_open = findViewById(R.id.tv_intelligent_detection_open);
        rl_host_light_setting = findViewById(R.id.rl_host_light_setting);
        rl_host_light_setting.setOnClickListener(this);
        qjpz_ll = findViewById(R.id.qjpz_ll);
        qqjpz_ll = findViewById(R.id.qqjpz_ll);
        qqjpz_ll_th = findViewById(R.id.qqjpz_ll_th);
        qjpz_tip_tv = findViewById(R.id.qjpz_tip_tv);
        qqjpz_tip_tv = findViewById(R.id.qqjpz_tip_tv);
        qqjpz_tip_tv_th = findViewById(R.id.qqjpz_tip_tv_th);
        qqjpz_ll_th_layout = findViewById(R.id.qqjpz_ll_th_layout);
        rlsbqj_rl = findViewById(R.id.rlsbqj_rl);
        rlsbqqj_rl = findViewById(R.id.rlsbqqj_rl);
        qq_ll = findViewById(R.id.qq_ll);
        st_link_rlsbqj = findViewById(R.id.st_link_rlsbqj);
        st_link_rlsbqqj = findViewById(R.id.st_link_rlsbqqj);
        // The same test recurs below: a share with access 2 or an own device counts as
        // controllable, and online 2 means logged in. Only then do QQ and fake-three devices show
        // their extra block and read its five settings.
        if (hostDevBean != null && (hostDevBean.isShareDevice && hostDevBean.access == 2 || !hostDevBean.isShareDevice) && hostDevBean.online == 2) {
            if (DeviceUtil.isQQDEV(hostDevBean.dev_type) || DeviceUtil.isFakeThreeCamera(hostDevBean.dev_type)) {
                qq_ll.setVisibility(View.VISIBLE);
                getQQInfo();
            }
        }
        rl_host_intelligent_detection_setting = findViewById(R.id.rl_host_intelligent_detection_setting);
        rl_host_intelligent_detection_setting.setOnClickListener(this);
        tv_light_open = findViewById(R.id.tv_light_open);
        rl_host_explosion_proof_disassembly_setting = findViewById(R.id.rl_host_explosion_proof_disassembly_setting);
        tv_line_explosion_proof_disassembly = findViewById(R.id.tv_line_explosion_proof_disassembly);
        tv_explosion_proof_disassembly__open = findViewById(R.id.tv_explosion_proof_disassembly__open);
        rl_host_explosion_proof_disassembly_setting.setOnClickListener(this);
        rl_host_explosion_proof_disassembly_setting.setVisibility(View.VISIBLE);
        tv_line_explosion_proof_disassembly.setVisibility(View.VISIBLE);
        // The anti-tamper row stays only for non-GGGG types that DeviceUtil marks as having it,
        // and only for controllable access. Every other case hides it again.
        if (!GGGGUtil.isGGGGType(hostDevBean.dev_type) && DeviceUtil.isLowPowerCameraHasExplosionProofDisassembly(hostDevBean.dev_type)) {
            if ((hostDevBean.isShareDevice && hostDevBean.access == 2) || !hostDevBean.isShareDevice) {
                rl_host_explosion_proof_disassembly_setting.setVisibility(View.VISIBLE);
                tv_line_explosion_proof_disassembly.setVisibility(View.VISIBLE);
            } else {
                rl_host_explosion_proof_disassembly_setting.setVisibility(View.GONE);
                tv_line_explosion_proof_disassembly.setVisibility(View.GONE);
            }
        } else {
            rl_host_explosion_proof_disassembly_setting.setVisibility(View.GONE);
            tv_line_explosion_proof_disassembly.setVisibility(View.GONE);
        }
        // Low-power QQ and fake-three cameras hide the third chooser, the sensitivity one; their
        // level is shown as a PIR mode instead.
        if (DeviceUtil.isLowPowerCamera(hostDevBean) && (DeviceUtil.isQQDEV(hostDevBean.dev_type) || DeviceUtil.isFakeThreeCamera(hostDevBean.dev_type))) {
            qqjpz_ll_th_layout.setVisibility(View.GONE);
        }
        // AP-mode hosts do not show the push notification layout.
        if (hostDevBean.isApMode) {
            acAlarmNotifyLayout.setVisibility(View.GONE);
        }
        // Example: with nothing stored, the value is 1 and the switch below starts unchecked,
        // meaning push is off.
        switch_status = PreferBox.getInt(DID + "_switch", 1);
        Log.e("switch_status", "switch_status:" + switch_status + " :DID:" + DID);
        cruAiValue = PreferBox.getInt(DID + "ai_model", 0);
        LogBox.v("--推送开关值");
        st_vilibale.setChecked(switch_status == 0);
        // Turning push on while "lick_setting_just" is not 1 shows a tip, opens PushSettingAC and
        // unchecks the switch. Any other change goes to pushAlarm with the new state.
        st_vilibale.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked && PreferBox.getInt("lick_setting_just", 1) != 1) {
                IoCtrl.showMesg(AlarmSettingActivity.this, getString(R.string.fm_me_push_alarm_news_access_tip));
                isJumpO = true;
                Intent intent1 = new Intent(AlarmSettingActivity.this, PushSettingAC.class);
                intent1.putExtra("did", DID);
                startActivity(intent1);
                st_vilibale.setChecked(false);
            } else {
                pushAlarm(isChecked);
            }
        });
        // A read-only share (access 1) hides the linkage and motion rows and skips initmotionDate,
        // so ls stays empty.
        if (hostDevBean.isShareDevice && hostDevBean.access == 1) {
            rl_link_alarm.setVisibility(View.GONE);
            rl_host_motion_setting.setVisibility(View.GONE);
        } else {
            initmotionDate();
        }
        // QQ and fake-three cameras that are not low-power hide the motion row; their sensitivity
        // is set through chooser "3" instead.
        if (DeviceUtil.isQQDEV(hostDevBean.dev_type) || DeviceUtil.isFakeThreeCamera(hostDevBean.dev_type)) {
            if (!DeviceUtil.isLowPowerCamera(hostDevBean.did, hostDevBean.dev_type)) {
                rl_host_motion_setting.setVisibility(View.GONE);
            }
            if ((hostDevBean.isShareDevice && hostDevBean.access == 2) || !hostDevBean.isShareDevice) {
                qq_ll.setVisibility(View.VISIBLE);
            }
        }
        // On low-power cameras the linkage row starts hidden until an 807 reply shows it, and the
        // motion row is titled as PIR.
        if (DeviceUtil.isLowPowerCamera(hostDevBean)) {
            rl_link_alarm.setVisibility(View.GONE);
            tv_move_hint.setText(getString(R.string.pir_set_title));
        }
        if (!GGGGUtil.isGGGGType(hostDevBean.dev_type) && DeviceUtil.isLowPowerCameraHasLight(hostDevBean.dev_type)) {
            if ((hostDevBean.isShareDevice && hostDevBean.access == 2) || !hostDevBean.isShareDevice) {
                rl_host_light_setting.setVisibility(View.VISIBLE);
                tv_line_bottom1.setVisibility(View.VISIBLE);
            } else {
                rl_host_light_setting.setVisibility(View.GONE);
                tv_line_bottom1.setVisibility(View.GONE);
            }
        } else {
            rl_host_light_setting.setVisibility(View.GONE);
            tv_line_bottom1.setVisibility(View.GONE);
        }
        // The intelligent detection row is shown for controllable non-GGGG low-power cameras, and
        // for types "21" and "22" whatever the access. Both paths first show the cached AI mode
        // and then ask the device for its face and person filter states, whose replies may change
        // it.
        if (!GGGGUtil.isGGGGType(hostDevBean.dev_type) && DeviceUtil.isLowPowerCamera(hostDevBean.did, hostDevBean.dev_type)
                && ((hostDevBean.isShareDevice && hostDevBean.access == 2) || !hostDevBean.isShareDevice)) {
            setViewByResult(cruAiValue);
            sendHumanAndFaceCads(DID);
            rl_host_intelligent_detection_setting.setVisibility(View.VISIBLE);
        } else if ("21".equals(hostDevBean.dev_type) || "22".equals(hostDevBean.dev_type)) {
            setViewByResult(cruAiValue);
            sendHumanAndFaceCads(DID);
            rl_host_intelligent_detection_setting.setVisibility(View.VISIBLE);
        } else {
            rl_host_intelligent_detection_setting.setVisibility(View.GONE);
        }
        //获取当前状态
        if (hostDevBean != null && (hostDevBean.isShareDevice && hostDevBean.access == 2 || !hostDevBean.isShareDevice) && hostDevBean.online == 2) {
            if (!DeviceUtil.isQQDEV(hostDevBean.dev_type) || !DeviceUtil.isFakeThreeCamera(hostDevBean.dev_type)) {
                byte[] bytes = AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(hostDevBean.ch);
                // get motion detection
                CMD_Head head = new CMD_Head(DID, 0, 806, bytes);
                m_IpCamManager.sendCmd(head);
            }
            if (DeviceUtil.isLowPowerCameraHasLight(hostDevBean.dev_type)) {
                byte[] getLightMsgBytes = IoCtrl.SMsgIoctrlGetIpcWarnLedReq.createBuff();
                // get warning light
                CMD_Head headget = new CMD_Head(DID, 0, 33030, getLightMsgBytes);
                m_IpCamManager.sendCmd(headget);
            }
            if (DeviceUtil.isLowPowerCameraHasExplosionProofDisassembly(hostDevBean.dev_type)) {
                byte[] getexplosionProofDisassemblyBytes = IoCtrl.SMsgIoctrlGetIpcEpdReq.createBuff();
                // get anti-tamper
                CMD_Head headget = new CMD_Head(DID, 0, 1568, getexplosionProofDisassemblyBytes);
                m_IpCamManager.sendCmd(headget);
            }
            // The dialog opens after the reads are sent. The first motion reply, a disconnect, a
            // failed login or a low-power login closes it.
            progress_dialog = new ProgressDialogMesg(this, getString(R.string.dialog_loading), true);
            progress_dialog.show();
        }
        // The push tip row shows only on API 26 and up, the same level at which AlarmEvent opens
        // PushTipAC after push is first turned on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            acAlarmSettingTip.setVisibility(View.VISIBLE);
            acAlarmSettingTipLine.setVisibility(View.VISIBLE);
        } else {
            acAlarmSettingTip.setVisibility(View.GONE);
            acAlarmSettingTipLine.setVisibility(View.GONE);
        }
        // Flags "1", "2" and "3" choose the slave person detection, person detection and motion
        // sensitivity chooser.
        qjpz_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChooseDialog("1");
            }
        });
        qqjpz_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChooseDialog("2");
            }
        });
        qqjpz_ll_th.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChooseDialog("3");
            }
        });
    }

    /**
     * Sends five reads at once: motion, then slave detection, slave OSD, detection and OSD. Each
     * reply is handled separately in the handler, in whatever order the device answers.
     */
    public void getQQInfo() {
        getMotionSetting();
        sendGetSlvPersonDetectOnoffReq();
        sendGetSlvPersonOsdOnoffReq();
        sendGetPersonDetectOnoffReq();
        sendGetPersonOsdOnoffReq();
    }

    /**
     * Also used after a failed motion set, so the device's real state is read back and shown
     * again.
     */
    private void getMotionSetting() {
        //获取当前状态
        byte[] bytes = AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(hostDevBean.ch);
        CMD_Head head = new CMD_Head(DID, 0, 806, bytes);
        m_IpCamManager.sendCmd(head);
    }

    /**
     * Asks for the slave person detection state, which the handler shows in the first chooser's
     * label.
     */
    private void sendGetSlvPersonDetectOnoffReq() {
        byte[] bytesFace = IoCtrl.SMsgAVIoctrlSlvGetPersonDetectOnoffReq.parseContent();
        CMD_Head headFace = new CMD_Head(DID, 0, 1800, bytesFace);
        m_IpCamManager.sendCmd(headFace);
    }

    /**
     * Asks for the person detection state, which the handler shows in the second chooser's label.
     */
    private void sendGetPersonDetectOnoffReq() {
        byte[] sendPersonOsdMsgBytes = IoCtrl.SMsgAVIoctrlGetPersonDetectOnoffReq.parseContent();
        CMD_Head sendPersonOsdMsgHead = new CMD_Head(DID, 0, 1544, sendPersonOsdMsgBytes);
        m_IpCamManager.sendCmd(sendPersonOsdMsgHead);
    }

    /**
     * Asks for the slave person OSD switch state, which sets st_link_rlsbqj.
     */
    private void sendGetSlvPersonOsdOnoffReq() {
        byte[] bytesFace = IoCtrl.SMsgAVIoctrlSlvGetPersonOsdOnoffReq.createBuff();
        CMD_Head headFace = new CMD_Head(DID, 0, 1796, bytesFace);
        m_IpCamManager.sendCmd(headFace);
    }

    /**
     * Asks for the person OSD switch state, which sets st_link_rlsbqqj.
     */
    private void sendGetPersonOsdOnoffReq() {
        byte[] sendPersonOsdMsgBytes = IoCtrl.SMsgAVIoctrlGetPersonOsdOnoffReq.createBuff();
        CMD_Head sendPersonOsdMsgHead = new CMD_Head(DID, 0, 1540, sendPersonOsdMsgBytes);
        m_IpCamManager.sendCmd(sendPersonOsdMsgHead);
    }

    /**
     * Each set method sends only when checkHostState passes; otherwise checkHostState shows a
     * message and nothing is sent. The requested value is stored before sending so the reply
     * handler can label the result.
     */
    public void sendSetSlvDelect(int osd_tmp) {
        if (checkHostState(this, hostDevBean)) {
            slv_decect_tmp = osd_tmp;
            byte[] bytesFace = IoCtrl.SMsgAVIoctrlSetSlvPersonDetectOnoffReq.createBuff(osd_tmp);
            CMD_Head headFace = new CMD_Head(DID, 0, 1808, bytesFace);
            m_IpCamManager.sendCmd(headFace);
        }
    }

    /**
     * Sets person detection (0 for the first choice, 1 for the second). On success the 1553 reply
     * reads decect_tmp to update the second chooser and its OSD row.
     */
    public void sendSetDelect(int osd_tmp) {
        if (checkHostState(this, hostDevBean)) {
            decect_tmp = osd_tmp;
            byte[] bytesFace = IoCtrl.SMsgAVIoctrlSetPersonDetectOnoffReq.createBuff(osd_tmp);
            CMD_Head headFace = new CMD_Head(DID, 0, 1552, bytesFace);
            m_IpCamManager.sendCmd(headFace);
        }
    }

    /**
     * Sets the slave person OSD switch. The set reply only reports success or failure.
     */
    public void sendSetSlvOsd(int osd_tmp) {
        if (checkHostState(this, hostDevBean)) {
            slv_osd_tmp = osd_tmp;
            byte[] bytesFace = IoCtrl.SMsgAVIoctrlSlvSetPersonOsdOnoffReq.createBuff(osd_tmp);
            CMD_Head headFace = new CMD_Head(DID, 0, 1798, bytesFace);
            m_IpCamManager.sendCmd(headFace);
        }
    }

    /**
     * Sets the person OSD switch. The set reply only reports success or failure.
     */
    public void sendSetOsd(int osd_tmp) {
        if (checkHostState(this, hostDevBean)) {
            this.osd_tmp = osd_tmp;
            byte[] bytesFace = IoCtrl.SMsgAVIoctrlSetPersonOsdOnoffReq.createBuff(osd_tmp);
            CMD_Head headFace = new CMD_Head(DID, 0, 1542, bytesFace);
            m_IpCamManager.sendCmd(headFace);
        }
    }

    /**
     * Flags "1" and "2" offer the two detection choices and flag "3" offers high, mid and low. Any
     * other flag shows an empty list.
     */
    public void showChooseDialog(String msg) {
        if (dialogTypeChoose == null) {
            dialogTypeChoose = new DialogTypeChoose();
        }
        dialogTypeChoose.createDialogConfig(msg);
        List<String> strList = new ArrayList<>();
        if (msg.equals("1") || msg.equals("2")) {
            strList.add(getString(R.string.qq_ydzc));
            strList.add(getString(R.string.qq_rxjc));
        }
        if (msg.equals("3")) {
            strList.add(getString(R.string.host_setting_hight));
            strList.add(getString(R.string.host_setting_midui));
            strList.add(getString(R.string.host_setting_low));
        }
        dialogTypeChoose.showDialog(AlarmSettingActivity.this, strList, "");
        // The chosen text is matched against the same resource strings. For example, picking the
        // mid entry under flag "3" calls sendSetMotionLMD(2, cont). The dialog closes after any
        // pick, even one that matches nothing.
        dialogTypeChoose.setOnClickView(new DialogTypeChoose.OnClickView() {
            @Override
            public void onClick(View view, String flag, String cont) {
                if ("1".equals(flag)) {
                    if (getString(R.string.qq_ydzc).equals(cont)) {
                        sendSetSlvDelect(0);
                    } else if (getString(R.string.qq_rxjc).equals(cont)) {
                        sendSetSlvDelect(1);
                    }
                } else if ("2".equals(flag)) {
                    if (getString(R.string.qq_ydzc).equals(cont)) {
                        sendSetDelect(0);
                    } else if (getString(R.string.qq_rxjc).equals(cont)) {
                        sendSetDelect(1);
                    }
                } else if ("3".equals(flag)) {
                    if (getString(R.string.host_setting_hight).equals(cont)) {
                        sendSetMotionLMD(3, cont);
                    } else if (getString(R.string.host_setting_midui).equals(cont)) {
                        sendSetMotionLMD(2, cont);
                    } else if (getString(R.string.host_setting_low).equals(cont)) {
                        sendSetMotionLMD(1, cont);
                    }
                }
                if (dialogTypeChoose != null) {
                    dialogTypeChoose.dismissDialog();
                }
            }
        });
    }

    /**
     * Example: level 2 sends 2 * 25 = 50 as the sensitivity. The mode is 3 or 2 with plan support,
     * and 1 or 0 without, depending on linkage. Unlike the list dialog path, this path sends no
     * checkHostState test and shows no loading dialog, and it ticks the matching entry of ls right
     * away.
     */
    public void sendSetMotionLMD(int pos, String cont) {
        motion = cont;
        motionindex = pos;
        linkindex = islinkalarm;
        byte[] bytes = AVIOCTRLDEFs.SMsgAVIoctrlSetMotionDetectReq.parseContent((hostDevBean.isSupportPlanFlag ? (islinkalarm ? 3 : 2) : (islinkalarm ? 1 : 0)), (motionindex * 25));
        CMD_Head head = new CMD_Head(DID, 0, 804, bytes);
        m_IpCamManager.sendCmd(head);
        for (MoreServiceDetailBean bean : ls) {
            bean.setIsCheck(bean.getDes().equals(cont));
        }
    }

    /**
     * The order of ls must match the level numbers, because the list dialog's index is sent
     * directly as index * 25. Picking the third entry, mid, sends 50.
     */
    private void initmotionDate() {
        MoreServiceDetailBean model0 = new MoreServiceDetailBean();
        model0.setDes(getString(R.string.host_setting_close));
        model0.setIsCheck(false);
        MoreServiceDetailBean model1 = new MoreServiceDetailBean();
        model1.setDes(getString(R.string.host_setting_low));
        model1.setIsCheck(false);
        MoreServiceDetailBean model2 = new MoreServiceDetailBean();
        model2.setDes(getString(R.string.host_setting_midui));
        model2.setIsCheck(false);
        MoreServiceDetailBean model3 = new MoreServiceDetailBean();
        model3.setDes(getString(R.string.host_setting_hight));
        model3.setIsCheck(false);
        ls.add(model0);
        ls.add(model1);
        ls.add(model2);
        ls.add(model3);
    }

    /**
     * For low-power cameras, leaving the screen other than to one of its own sub-screens schedules
     * a check five seconds later. If the app is in the background by then, the device connection
     * is dropped through keepDisConnect.
     */
    @Override
    protected void onPause() {
        if (DeviceUtil.isLowPowerCamera(hostDevBean) && !isJumpO) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Context context = getApplicationContext();
                    if (AppUtil.isBackground(context)) {
                        isBackground = true;
                        DeviceConnectUtil.keepDisConnect(m_IpCamManager, hostDevBean);
                    }
                }
            }, 5000);
        }
        super.onPause();
    }

    /**
     * Clears the sub-screen marker and reloads the PIR mode that PirSetAC or an 807 reply stored,
     * so the next linkage request uses it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isJumpO = false;
        if (DeviceUtil.isLowPowerCamera(hostDevBean)) {
            motionindex = PreferBox.getInt(DID + "pir_value", 0);
            LogBox.e("----motionindex----:" + motionindex);
        }
    }

    /**
     * Stops the keep-alive loop for low-power cameras and detaches from EventBus and the device
     * callbacks, so no reply reaches a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusBox.getDefault(this).unregister(this);
        if (DeviceUtil.isLowPowerCamera(hostDevBean)) {
            if (handler != null && keepAliveRun != null) {
                handler.removeCallbacks(keepAliveRun);
            }
        }
        m_IpCamManager.removeIpCamInterFace(this);
    }

    /**
     * Sets the title, the back action, a bold title font and the back icon.
     */
    private void initToolbar() {
        TitleView titleView = findViewById(R.id.acAlarmSettingTitle);
        titleView.onData(R.string.host_setting_alarm_setting);
        titleView.onBack((Activity) this);
        titleView.getTitleView().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        titleView.getBackView().setImageResource(R.mipmap.add_dev_back);
    }

    /**
     * Message code for netHandler. It runs the same push-mapping path as pushAlarm, without
     * opening a loading dialog.
     */
    public final static int CAMERA_CODE_ADD_HOST = 6;

    //change alarm linkage switch
    private void linkalarm(boolean switch_status) {
        // The listener is removed first so the 805 reply can set the switch without calling this
        // method again. When the host is not logged in, it is attached again at once and no
        // command is sent.
        st_alarm_link.setOnCheckedChangeListener(null);
        if (checkHostState(this, hostDevBean)) {
            islinkalarm = switch_status;
            progress_dialog = new ProgressDialogMesg(this, getString(R.string.dialog_loading), false);
            progress_dialog.show();
            linkindex = islinkalarm;
            LogBox.e("---motionindex:" + motionindex);
            // Example: linkage on with plan support gives mode 3. Linkage off without plan support
            // gives 0. The sensitivity is motionindex * 25, for instance 75 at level 3.
            byte[] bytes = AVIOCTRLDEFs.SMsgAVIoctrlSetMotionDetectReq.parseContent((hostDevBean.isSupportPlanFlag ? (islinkalarm ? 3 : 2) : (islinkalarm ? 1 : 0)), (motionindex * 25));
            // Java binds && before ||, so type "25" takes this branch whether or not the camera is
            // low-power. This branch sends 1 for linkage on and 2 for off, with the unscaled PIR
            // mode; the 807 handling reads those same 1 and 2 values back.
            if (DeviceUtil.isLowPowerCamera(hostDevBean) && GGGGUtil.isGGGGType(hostDevBean.dev_type) || "25".equals(hostDevBean.dev_type)) {
                bytes = AVIOCTRLDEFs.SMsgAVIoctrlSetMotionDetectReq.parseContent((islinkalarm ? 1 : 2), motionindex);
            }
            CMD_Head head = new CMD_Head(DID, 0, 804, bytes);
            m_IpCamManager.sendCmd(head);
        } else {
            st_alarm_link.setOnCheckedChangeListener((buttonView, isChecked) -> linkalarm(isChecked));
        }
    }

    //change mobile push switch
    private void pushAlarm(boolean isOpen) {
        // The requested state is kept in a field because the mapping and alarm replies read it
        // later, possibly after this call has returned.
        switch_status_one = isOpen;
        progress_dialog = new ProgressDialogMesg(this, getString(R.string.dialog_setting), false);
        progress_dialog.show();
        // With no stored mapping, one is created first and MappingEvent continues from there.
        // Otherwise the alarm is set on the last mapping in the list.
        ArrayList<Mapping> mList = Mapping.onDeviceList(hostDevBean.did, hostDevBean.isMobPush);
        if (mList.isEmpty()) {
            if (hostDevBean.isMobPush) {
                new MappingNet(AlarmSettingActivity.this, hostDevBean, new MappingEvent(AlarmSettingActivity.this, hostDevBean));
            } else {
                int p_push_using = PreferBox.getInt("p_push_using", -1);
                String pushKey = PushBox.onPushKey(p_push_using);
                // Without a chosen push service (-1) or its key, the device list is refreshed, the
                // failure is shown and the switch is reset to switch_status.
                if (p_push_using == -1 || pushKey == null) {
                    getDevList();
                    IoCtrl.showMesg(AlarmSettingActivity.this, getString(R.string.host_setting_fail));
                    onResetSwitch();
                    if (progress_dialog != null) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }
                } else {
                    new MappingNet(AlarmSettingActivity.this, hostDevBean, new MappingEvent(AlarmSettingActivity.this, hostDevBean));
                }
            }
        } else {
            Mapping mapping = mList.get(mList.size() - 1);
            // The flag is inverted: turning push on sends 0 and turning it off sends 1, matching
            // the meaning of switch_status.
            new AlarmNet(hostDevBean, mapping.getMapping(), (switch_status_one ? 0 : 1), new AlarmEvent(AlarmSettingActivity.this, mapping));
        }
    }

    /**
     * Posts the stored token with empty did and type to the device-list address. The reply reaches
     * netHandler as CAMERA_CODE_GET_DEV_LIST, which passes it to disposeData.
     */
    public void getDevList() {
        Map<String, String> params = new HashMap<>();
        params.put("token", PreferBox.getString("token", ""));
        params.put("did", "");
        params.put("type", "");
        Map<String, String> urlParams = new HashMap<>();
        urlParams.put("url", Power.Url.API_DEV_GET_URL);
        new HttpSyncPostUtil(netHandler, CAMERA_CODE_GET_DEV_LIST)
                .execute(urlParams, params);
    }

    /**
     * Handles the reply that creates a push mapping. MobPush servers report success as "200" and
     * others as "0". Stored mappings whose id differs from the returned mid are deleted locally
     * and on the server, and alarms are then set to the requested state for the new mapping.
     */
    public class MappingEvent extends OneResponse<ToMap> {
        private final AlarmSettingActivity ac;
        private final CameraMate mate;

        public MappingEvent(AlarmSettingActivity ac, CameraMate mate) {
            this.ac = ac;
            this.mate = mate;
        }

        @Override
        public void onResponse(ToMap response) {
            if (mate.isMobPush) {
                if ("200".equals(response.status)) {
                    if (!StringBox.isBlank(response.alias)) {
                        PushTools.setAlias(response.alias);
                    }
                    if (!StringBox.isBlank(response.mid)) {
                        List<Mapping> mappingList = Mapping.onDeviceList(mate.did);
                        for (Mapping mapping : mappingList) {
                            if (!response.mid.equals(mapping.getMapping())) {
                                mapping.setDelete(true);
                                mapping.save();
                                new UnMappingNet(mapping);
                            }
                        }
                        Mapping mapping = Mapping.onSave(mate.did, response.mid, true);
                        // When the server reports a push state, it overwrites the stored switch
                        // value before the alarm call has finished.
                        if (response.ispush != null) {
                            PreferBox.putInt(mate.did + "_switch", response.ispush);
                        }
                        // Alarms are set to the state the user asked for, with the same inverted
                        // flag.
                        new AlarmNet(mate, response.mid, ac.switch_status_one ? 0 : 1, new AlarmEvent(ac, mapping));
                    }
                } else {
                    // The message and the reset are skipped once the activity is destroyed, since
                    // they touch its views and dialogs.
                    if (!ac.isDestroyed()) {
                        IoCtrl.showMesg(AlarmSettingActivity.this, response.message);
                        onResetSwitch();
                        if (progress_dialog != null) {
                            progress_dialog.dismiss();
                            progress_dialog = null;
                        }
                    }
                }
            } else {
                if ("0".equals(response.status)) {
                    if (!StringBox.isBlank(response.mid)) {
                        List<Mapping> mappingList = Mapping.onDeviceList(mate.did);
                        for (Mapping mapping : mappingList) {
                            if (!response.mid.equals(mapping.getMapping())) {
                                mapping.setDelete(true);
                                mapping.save();
                                new UnMappingNet(mapping);
                            }
                        }
                        Mapping mapping = Mapping.onSave(mate.did, response.mid, false);
                        new AlarmNet(mate, response.mid, ac.switch_status_one ? 0 : 1, new AlarmEvent(ac, mapping));
                    }
                } else {
                    if (!ac.isDestroyed()) {
                        IoCtrl.showMesg(AlarmSettingActivity.this, response.result);
                        onResetSwitch();
                        if (progress_dialog != null) {
                            progress_dialog.dismiss();
                            progress_dialog = null;
                        }
                    }
                }
            }
        }

        /**
         * A network failure shows a generic message, resets the switch to switch_status and closes
         * the dialog, unless the screen is already gone.
         */
        @Override
        public void onErrorResponse(VolleyError error) {
            if (!ac.isDestroyed()) {
                IoCtrl.showMesg(AlarmSettingActivity.this, getString(R.string.http_request_failed));
                onResetSwitch();
                if (progress_dialog != null) {
                    progress_dialog.dismiss();
                    progress_dialog = null;
                }
            }
        }
    }

    /**
     * Handles the server's reply to an alarm on or off request for one mapping. MobPush mappings
     * report success as "200" and others as "0". On success the stored and shown push state flip;
     * a stale-mapping status deletes the mapping and retries through pushAlarm; anything else
     * resets the switch.
     */
    public class AlarmEvent extends OneResponse<Base> {
        private final AlarmSettingActivity ac;
        private final Mapping mapping;

        public AlarmEvent(AlarmSettingActivity ac, Mapping mapping) {
            this.ac = ac;
            this.mapping = mapping;
        }

        @Override
        public void onResponse(Base response) {
            if (mapping.getMob()) {
                if ("200".equals(response.status)) {
                    // The preference is written before the destroyed check, so a confirmed change
                    // is kept even if the screen closed meanwhile. Example: switch_status 1 stores
                    // 0.
                    PreferBox.putInt(DID + "_switch", switch_status == 0 ? 1 : 0);
                }
                if (!ac.isDestroyed()) {
                    if (progress_dialog != null) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }
                    if ("200".equals(response.status)) {
                        IoCtrl.showMesg(AlarmSettingActivity.this, getString(R.string.host_setting_success));
                        // Example: turning push on from 1 gives 0 here, which now agrees with the
                        // checked switch. The field flips rather than copying the request, so it
                        // stays correct only while each change starts from the state that was
                        // shown.
                        switch_status = (switch_status == 0 ? 1 : 0);
                        //弹窗
                        if (switch_status == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if (!PreferBox.getBoolean("p_push_tip")) {
                                PreferBox.putBoolean("p_push_tip", true);
                                Intent intent = new Intent(ac, PushTipAC.class);
                                intent.putExtra("did", DID);
                                isJumpO = true;
                                ac.startActivity(intent);
                            }
                        }
                    } else if ("10013".equals(response.status)) {
                        mapping.setDelete(true);
                        mapping.save();
                        new UnMappingNet(mapping);
                        ac.pushAlarm(switch_status == 1);
                    } else {
                        onResetSwitch();
                        // Inside this branch getMob() is true, so the server's message text is the
                        // one shown.
                        IoCtrl.showMesg(AlarmSettingActivity.this, mapping.getMob() ? response.message : response.error);
                    }
                }
            } else {
                if ("0".equals(response.status)) {
                    PreferBox.putInt(DID + "_switch", switch_status == 0 ? 1 : 0);
                }
                if (!ac.isDestroyed()) {
                    if (progress_dialog != null) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }
                    if ("0".equals(response.status)) {
                        IoCtrl.showMesg(AlarmSettingActivity.this, getString(R.string.host_setting_success));
                        switch_status = (switch_status == 0 ? 1 : 0);
                        if (switch_status == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if (!PreferBox.getBoolean("p_push_tip")) {
                                PreferBox.putBoolean("p_push_tip", true);
                                Intent intent = new Intent(ac, PushTipAC.class);
                                intent.putExtra("did", DID);
                                isJumpO = true;
                                ac.startActivity(intent);
                            }
                        }
                    } else if ("-2".equals(response.status)) {
                        mapping.setDelete(true);
                        mapping.save();
                        new UnMappingNet(mapping);
                        ac.pushAlarm(switch_status == 1);
                    } else {
                        onResetSwitch();
                        IoCtrl.showMesg(AlarmSettingActivity.this, mapping.getMob() ? response.message : response.error);
                    }
                }
            }
        }

        /**
         * A network failure closes the dialog, resets the switch and shows a network error, unless
         * the screen is already destroyed.
         */
        @Override
        public void onErrorResponse(VolleyError error) {
            if (!ac.isDestroyed()) {
                if (progress_dialog != null) {
                    progress_dialog.dismiss();
                    progress_dialog = null;
                }
                onResetSwitch();
                IoCtrl.showMesg(AlarmSettingActivity.this, getString(R.string.net_work_err));
            }
        }
    }

    /**
     * Builds a JSON array of did, pwd and name for every cached camera whose id is still the
     * placeholder 99999999. A JSONException gives an empty string.
     */
    private String createJson3() {
        String result;
        try {
            JSONArray jsonArray = new JSONArray();
            for (CameraMate camerase : OWN.own().getCameras()) {
                if (camerase.id == 99999999) {
                    JSONObject json1 = new JSONObject();
                    json1.put("did", camerase.did);
                    json1.put("pwd", camerase.pw);
                    json1.put("name", camerase.name);
                    jsonArray.put(json1);
                }
            }
            result = jsonArray.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    /**
     * Merges the server device list into the database and the OWN cache. If jsonBean is null, only
     * the failure message is shown. A status other than "0" also shows the failure message, and
     * "-4" adds the not-logged-in message.
     */
    public void disposeData(String json) {
        List<Camera> cameras = new ArrayList<>();
        CameraBag jsonBean = JSON.parseObject(json, CameraBag.class);
        if (jsonBean != null && jsonBean.status.equals("0")) {
            cameras = jsonBean.onMates();
        } else {
            IoCtrl.showMesg(this, getString(R.string.host_setting_fail));
        }
        String status = "";
        if (jsonBean != null && !TextUtils.isEmpty(jsonBean.status)) {
            status = jsonBean.status;
            if (status.equals("0")) {
                if (cameras.size() > 0) {
                    boolean isDatabase = PreferBox.getBoolean("p_database");
                    PreferBox.putBoolean("p_database", true);
                    List<CameraMate> list = Device.onList();
                    List<CameraMate> updateList = new ArrayList<>(list.size());
                    for (Camera camera : cameras) {
                        // The server sends uid and pwd encrypted; decryptDataweb turns them back
                        // into the DID and password the rest of the app uses.
                        CameraMate tmpMate = new CameraMate(camera.id.intValue(), camera.name, AESUtil.decryptDataweb(camera.uid), AESUtil.decryptDataweb(camera.pwd), camera.type);
                        // Low-power cameras are marked for MobPush, which decides which mapping
                        // path pushAlarm takes for them.
                        if (DeviceUtil.isLowPowerCamera(tmpMate)) {
                            tmpMate.isMobPush = true;
                        }
                        tmpMate.isShareDevice = camera.isShareDevice;
                        if (camera.shareDeviceId != null) {
                            tmpMate.shareDeviceId = camera.shareDeviceId;
                        }
                        tmpMate.remoteId = camera.id.toString();
                        if (camera.shareAccess != null) {
                            tmpMate.access = camera.shareAccess;
                        }
                        if (camera.suitState != null) {
                            tmpMate.cloudstatus = camera.suitState;
                        }
                        if (camera.recordSwitch != null) {
                            tmpMate.cloudSwitch = camera.recordSwitch;
                        }
                        if (camera.masterId != null) {
                            tmpMate.shareMasterId = camera.masterId;
                        }
                        if (camera.bucketName != null) {
                            tmpMate.bucketName = camera.bucketName;
                        }
                        tmpMate.setPlatForm("ppcs");
                        String path = "";
                        path = PreferBox.getString(tmpMate.did + "snapshot", "");
                        tmpMate.path = path;
                        // A stored device with the same DID is updated only when the decrypted
                        // password is not blank and the password or the access differs. Its key,
                        // access and name go to the database, and the cached host gets the new
                        // password.
                        if (!StringBox.isBlank(tmpMate.did)) {
                            for (CameraMate updateMate : list) {
                                if (TextUtils.equals(tmpMate.did, updateMate.did)) {
                                    if (!StringBox.isBlank(tmpMate.pw)) {
                                        if (!TextUtils.equals(tmpMate.pw, updateMate.pw) || tmpMate.access != updateMate.access) {
                                            updateMate.pw = tmpMate.pw;
                                            updateMate.access = tmpMate.access;
                                            Device.onKey(updateMate.id, updateMate.pw, updateMate.access);
                                            //update hostList
                                            Device.onName(updateMate.id, tmpMate.name);
                                            CameraMate host = OWN.own().getHost(updateMate.did);
                                            if (host != null) {
                                                host.pw = updateMate.pw;
                                                updateList.add(host);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        //add mate
                        if (!checkDidInHostDatas(tmpMate.did)) {
                            int id = (int) Device.onAdd(tmpMate.did, tmpMate.pw, tmpMate.isMobPush, tmpMate.dev_type, tmpMate.name,
                                    tmpMate.access, tmpMate.isShareDevice, tmpMate.masterAccount);
                            tmpMate.id = id;
                            OWN.own().getCameras().add(tmpMate);
                            tmpMate.phonestroetime = PreferBox.getInt(tmpMate.did + "recordduration", 0);
                        } else {
                            CameraMate old_host = OWN.own().getHost(tmpMate.did);
                            if (old_host == null) {
                                continue;
                            }
                            old_host.access = tmpMate.access;
                            old_host.cloudstatus = tmpMate.cloudstatus;
                            old_host.shareMasterId = tmpMate.shareMasterId;
                            if (!old_host.isApMode) {
                                old_host.pw = tmpMate.pw;
                            }
                            old_host.remoteId = tmpMate.remoteId;
                            old_host.name = tmpMate.name;
                            old_host.bucketName = tmpMate.bucketName;
                            old_host.shareDeviceId = tmpMate.shareDeviceId;
                            old_host.cloudSwitch = tmpMate.cloudSwitch;
                            old_host.isShareDevice = tmpMate.isShareDevice;
                            // A cached camera still holding the placeholder id gets a real
                            // database row. createJson3 runs after the new id is assigned, so this
                            // camera is no longer listed in "olddevlist".
                            if (old_host.id == 99999999) {
                                int id = (int) Device.onAdd(tmpMate.did, tmpMate.pw, tmpMate.isMobPush, tmpMate.dev_type, tmpMate.name,
                                        tmpMate.access, tmpMate.isShareDevice, tmpMate.masterAccount);
                                old_host.id = id;
                                String jsonStr = createJson3();
                                PreferBox.putString("olddevlist", jsonStr);
                            }
                        }
                    }
                }
                // Cached cameras absent from the server list are handled here, except placeholder
                // and AP-mode ones. With status "0" but an empty list, every other cached camera
                // counts as absent.
                List<CameraMate> list = OWN.own().getCameras();
                List<CameraMate> delMates = new ArrayList<>();
                for (CameraMate dlmate : list) {
                    if (!checkdidDelFromRemote(cameras, dlmate.did) && dlmate.id != 99999999 && !dlmate.isApMode) {
                        delMates.add(dlmate);
                        Boolean delfrom = false;
                        List<Mapping> mappingList = Mapping.onDeviceList(dlmate.did);
                        for (Mapping mapping : mappingList) {
                            // MobPush mappings with an id are saved again through Mapping.onSave
                            // with both extra flags true. Other mappings are marked deleted, saved
                            // and removed on the server.
                            if (mapping.getMob()) {
                                LogBox.v("-----CameraFM mapping 0000类型>" + mapping.getMode() + ",isshare:" + dlmate.isShareDevice);
                                delfrom = true;
                                if (dlmate.isShareDevice) {
                                    if (dlmate.access == 1) {
                                        if (!TextUtils.isEmpty(mapping.getMapping())) {
                                            Mapping.onSave(dlmate.did, mapping.getMapping(), true, true);
                                        }
                                    } else {
                                        if (!TextUtils.isEmpty(mapping.getMapping())) {
                                            Mapping.onSave(dlmate.did, mapping.getMapping(), true, true);
                                        }
                                    }
                                } else {
                                    if (!TextUtils.isEmpty(mapping.getMapping())) {
                                        Mapping.onSave(dlmate.did, mapping.getMapping(), true, true);
                                    }
                                }
                            } else {
                                mapping.setDelete(true);
                                mapping.save();
                                new UnMappingNet(mapping);
                            }
                        }
                    } else if (!checkdidDelFromRemote(cameras, dlmate.did) && dlmate.id == 99999999) {
                        int online = dlmate.online;
                    }
                }
            } else if (status.equals("-4")) {
                IoCtrl.showMesg(this, getString(R.string.not_login));
            }
        }
    }

    /**
     * Linear scan of the OWN cache by DID. An empty cache gives false.
     */
    private Boolean checkDidInHostDatas(String host) {
        if (OWN.own().getCameras().size() > 0) {
            for (CameraMate cameradata : OWN.own().getCameras()) {
                if (TextUtils.equals(cameradata.did, host)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Decrypts each server uid and returns true when the given DID is among them, that is, when
     * the camera is still on the server.
     */
    private Boolean checkdidDelFromRemote(List<Camera> cameras, String host) {
        for (Camera did : cameras) {
            if (TextUtils.equals(host, AESUtil.decryptDataweb(did.uid))) {
                return true;
            }
        }
        return false;
    }

    //reset switch
    private void onResetSwitch() {
        st_vilibale.setOnCheckedChangeListener(null);
        st_vilibale.setChecked(switch_status == 0);
        st_vilibale.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked && PreferBox.getInt("lick_setting_just", 1) != 1) {
                IoCtrl.showMesg(AlarmSettingActivity.this, getString(R.string.fm_me_push_alarm_news_access_tip));
                isJumpO = true;
                Intent mintent = new Intent(AlarmSettingActivity.this, PushSettingAC.class);
                mintent.putExtra("did", DID);
                startActivity(mintent);
                st_vilibale.setChecked(false);
            } else {
                pushAlarm(isChecked);
            }
        });
    }

    /**
     * For low-power cameras, the motion row opens PirSetAC with the current PIR state. For other
     * cameras it opens the four-level list; every sub-screen launch first sets isJumpO.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_host_motion_setting:
                if (DeviceUtil.isLowPowerCamera(hostDevBean)) {
                    Intent intent = new Intent(AlarmSettingActivity.this, PirSetAC.class);
                    intent.putExtra("did", DID);
                    intent.putExtra("pri_switch", linSwith);
                    intent.putExtra("model_value", keeModelValue);
                    intent.putExtra("link_alarm", islinkalarm);
                    isJumpO = true;
                    startActivity(intent);
                } else {
                    DialogStringListMesg dialog = new DialogStringListMesg() {
                        @Override
                        public void buyService(MoreServiceDetailBean msdb, int index) {
                            if (checkHostState(AlarmSettingActivity.this, hostDevBean)) {
                                // If neither the level nor the linkage changed since the last
                                // request or read, the dialog selection is ignored.
                                if (index == motionindex && islinkalarm == linkindex) {
                                    return;
                                }
                                progress_dialog = new ProgressDialogMesg(AlarmSettingActivity.this, getString(R.string.dialog_loading), false);
                                progress_dialog.show();
                                motion = msdb.getDes();
                                motionindex = index;
                                linkindex = islinkalarm;
                                // Same mode and scaling as sendSetMotionLMD. Example: index 1
                                // without plan support and with linkage off sends mode 0 and
                                // sensitivity 25.
                                byte[] bytes = AVIOCTRLDEFs.SMsgAVIoctrlSetMotionDetectReq.parseContent((hostDevBean.isSupportPlanFlag ? (islinkalarm ? 3 : 2) : (islinkalarm ? 1 : 0)), (index * 25));
                                CMD_Head head = new CMD_Head(DID, 0, 804, bytes);
                                m_IpCamManager.sendCmd(head);
                                for (MoreServiceDetailBean bean : ls) {
                                    bean.setIsCheck(bean.getDes().equals(msdb.getDes()));
                                }
                            }
                        }
                    };
                    // Marks the current level in the list before showing it.
                    dialog.setCurindex(motionindex, 0);
                    dialog.showDialog(this, ls, 2);
                }
                break;
            case R.id.acAlarmSettingTip:
                Intent intent = new Intent(AlarmSettingActivity.this, PushTipAC.class);
                intent.putExtra("did", DID);
                isJumpO = true;
                startActivity(intent);
                break;
            case R.id.rl_host_light_setting:
                Intent lightintent = new Intent(AlarmSettingActivity.this, LightSetAC.class);
                lightintent.putExtra("did", DID);
                isJumpO = true;
                startActivity(lightintent);
                break;
            case R.id.rl_host_explosion_proof_disassembly_setting:
                Intent epdintent = new Intent(AlarmSettingActivity.this, ExplosionProofDisassemblyAC.class);
                epdintent.putExtra("did", DID);
                isJumpO = true;
                startActivity(epdintent);
                break;
            case R.id.rl_host_intelligent_detection_setting:
                Intent intelligentintent = new Intent(AlarmSettingActivity.this, AiSetAC.class);
                intelligentintent.putExtra("did", DID);
                intelligentintent.putExtra("cruAiValue", cruAiValue);
                isJumpO = true;
                startActivity(intelligentintent);
                break;
            default:
                break;
        }
    }

    /**
     * 判断设备状态
     */
    public boolean checkHostState(final Context context, final CameraMate host) {
        // Only online 2 allows a command. Value 1 shows connecting, 3 shows the rebind dialog and
        // 0 shows disconnected. Any other value, such as the 5 set after a too-many-users login,
        // returns false with no message.
        if (host.online == 2) {
            return true;
        } else if (host.online == 1) {
            IoCtrl.showMesg(context, context.getString(R.string.connstus_connecting));
            return false;
        } else if (host.online == 3) {
            DialogSingleButtonMesg real_ac_rebang_dialog = DialogSingleButtonMesg.createDialogConfig();
            real_ac_rebang_dialog.showDialog(this, getText(R.string.dialog_hint).toString(), getString(R.string.real_ac_rebang), getString(R.string.ok), view -> {
                real_ac_rebang_dialog.dismissDialog();
            });
            return false;
        } else if (host.online == 0) {
            IoCtrl.showMesg(context, context.getString(R.string.connstus_disconnect));
            return false;
        }
        return false;
    }

    /**
     * PirSetAC reports its result here. The mode is stored, and mode 0 also unchecks the linkage
     * switch without sending a linkage command, because the listener is removed around setChecked.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPirSet(Opera.PirSet event) {
        int index = event.getIndex();
        keeModelValue = index;
        LogBox.v("---PIR设置值:" + keeModelValue);
        PreferBox.putInt(DID + "pir_value", index);
        switch (index) {
            case 0:
                PreferBox.putBoolean(DID + "_local_switch", false);
                tv_motion.setText(getString(R.string.host_setting_close));
                linSwith = false;
                st_alarm_link.setOnCheckedChangeListener(null);
                st_alarm_link.setChecked(false);
                st_alarm_link.setOnCheckedChangeListener((buttonView, isChecked) -> linkalarm(isChecked));
                break;
            case 1:
                PreferBox.putBoolean(DID + "_local_switch", true);
                tv_motion.setText(getString(R.string.pir_standard_mode));
                linSwith = true;
                break;
            case 2:
                PreferBox.putBoolean(DID + "_local_switch", true);
                tv_motion.setText(getString(R.string.pir_sensitive_model));
                linSwith = true;
                break;
        }
    }

    /**
     * The light screen's result updates the cached duration, the on/off flag and the label. Values
     * other than 0 and 1 only store the duration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLightSet(Opera.LightSet event) {
        nSwitch = event.getValue().getnSwitch();
        nSecs = event.getValue().getnSecs();
        PreferBox.putInt(DID + "light_value", nSecs);
        switch (nSwitch) {
            case 0:
                PreferBox.putBoolean(DID + "_local_light_switch", false);
                tv_light_open.setText(getString(R.string.host_setting_close));
                break;
            case 1:
                PreferBox.putBoolean(DID + "_local_light_switch", true);
                tv_light_open.setText(getString(R.string.dl_light_open));
                break;
        }
    }

    /**
     * Stores and shows the anti-tamper switch reported by its settings screen. Values other than 0
     * and 1 change nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExplosionProofDisassemblySet(Opera.ExplosionProofDisassemblySet event) {
        nSwitch = event.getValue().getnSwitch();
        switch (nSwitch) {
            case 0:
                PreferBox.putBoolean(DID + "_epd_switch", false);
                tv_explosion_proof_disassembly__open.setText(getString(R.string.host_setting_close));
                break;
            case 1:
                PreferBox.putBoolean(DID + "_epd_switch", true);
                tv_explosion_proof_disassembly__open.setText(getString(R.string.dl_light_open));
                break;
        }
    }

    /**
     * The AI screen's choice is cached and shown directly, without waiting for a device reply.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAiModelSet(Opera.AiSet event) {
        int index = event.getIndex();
        PreferBox.putInt(DID + "ai_model", index);
        setViewByResult(index);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceReset(Opera.DeviceReset event) {
        finish();
    }

    @Override
    public void onLanSearch(ArrayList<LanSearchData> arrayList) {

    }

    /**
     * Connection callbacks may arrive off the main thread, so they are passed on to handler.
     * UDP-backed responses and other devices are dropped, and the connection result is used as the
     * message code, with no payload.
     */
    @Override
    public void onConnect(P2p_Action_Response p2p_action_response) {
        if (p2p_action_response != null) {
            if (p2p_action_response.isUdpBack) {
                return;
            }
            String did = p2p_action_response.did;
            if (!did.equals(DID)) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", null);
            Message msg = handler.obtainMessage();
            int type = p2p_action_response.ret_Connect;
            msg.what = type;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onCmdOut(P2p_Action_Response p2p_action_response) {

    }

    @Override
    public void onVideo(P2p_Action_Response p2p_action_response) {

    }

    /**
     * Command replies for DID are passed to handler with the first ioCtrlType as the message code
     * and the raw payload attached.
     */
    @Override
    public void onCmdIn(P2p_Action_Response p2p_action_response) {
        if (p2p_action_response != null) {
            Ret_Cmd ret_cmdin = p2p_action_response.ret_CmdIn;
            byte[] data = ret_cmdin.data;
            int[] ioCtrlType = ret_cmdin.ioCtrlType;
            String did = p2p_action_response.did;
            if (!did.equals(DID)) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", data);
            Message msg = handler.obtainMessage();
            msg.what = ioCtrlType[0];
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    /**
     * Created on the activity's thread with no looper argument, so every case runs on the UI
     * thread and may touch views. Connection results and command numbers share one switch.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            byte[] data = bundle.getByteArray("resp");
            String did = bundle.getString("did");
            CameraMate host = OWN.own().getHost(did);
            if (host == null) {
                return;
            }
            switch (msg.what) {
                // Connection code 2 leads to a login request. Own devices send the user id, and
                // shared devices send 0. For low-power cameras the keep-alive loop restarts and
                // the loading dialog closes.
                case 2: //登录请求
                    host.online = 1;
                    if (!host.isShareDevice) {
                        CMD_Head head = new CMD_Head(did, 0, 16, IoCtrl.SLOGINReq.createBuff(host.pw.getBytes(), OWN.own().getUserID()));
                        m_IpCamManager.sendCmd(head);
                    } else {
                        CMD_Head head = new CMD_Head(did, 0, 16, IoCtrl.SLOGINReq.createBuff(host.pw.getBytes(), 0));
                        m_IpCamManager.sendCmd(head);
                    }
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
                    Log.i("BelsaTo", "IOCTRL_DEV_LOGIN sent");
                    break;
                case 1: // connecting
                    host.online = 1;
                    break;
                case 0: // disconnected
                    if (did.equals(DID)) {
                        if (progress_dialog != null) {
                            progress_dialog.dismiss();
                            progress_dialog = null;
                        }
                        IoCtrl.showMesg(AlarmSettingActivity.this, getString(R.string.connstus_disconnect));
                    }
                    host.online = 0;
                    break;
                case 16://登录请求返回值
                    // The first little-endian int of the payload is the login result. 0 means
                    // success, 3 gives online 5 with the maximum-users message, and anything else
                    // marks the password wrong, disconnects and gives online 3.
                    int res = DataTransUtil.byteArrayToInt_Little(data, 0);
                    if (res == 0) {
                        host.online = 2;
                        // 0： 登陆成功
                        if (host.isWrongPwd) {
                            host.isWrongPwd = false;
                            Device.onKey(host.id, host.pw);
                        }
                        // Capability bits: bit 0 of byte 11 is the month flag. In byte 8, 0x01 is
                        // plan, 0x02 reset, 0x04 ruler, 0x08 cloud record and 0x10 LED time; these
                        // are only ever set here, never cleared. LEDView (0x20) and MobPush (0x40)
                        // are assigned both ways. Example: byte 8 = 0x41 sets plan and MobPush.
                        if ((data[11] & 1) == 1) {
                            host.isSupportMonthFlag = true;
                        }
                        if (((data[8] & 0x01) == 0x01)) {
                            host.isSupportPlanFlag = true;
                        }
                        if ((data[8] & 0x02) == 0x02) {
                            host.isResetFlag = true;
                        }
                        if ((data[8] & 0x04) == 0x04) {
                            host.isRulerViewFlag = true;
                        }
                        if ((data[8] & 0x08) == 0x08) {
                            host.isCloudRecordFlag = true;
                        }
                        if ((data[8] & 0x10) == 0x10) {
                            host.isLEDTime = true;
                        }
                        host.isLEDView = (data[8] & 0x20) == 0x20;
                        host.isMobPush = (data[8] & 0x40) == 0x40;
                        if (did.equals(DID)) {
                            IoCtrl.showMesg(AlarmSettingActivity.this, getString(R.string.connstus_connected));
                        }
                    } else {
                        if (res == 0x03) {
                            host.online = 5;
                        } else {
                            host.isWrongPwd = true;
                            m_IpCamManager.disConnect(host.did);
                            host.online = 3;
                        }
                        if (did.equals(DID)) {
                            if (progress_dialog != null) {
                                progress_dialog.dismiss();
                                progress_dialog = null;
                            }
                            if (res == 3) {
                                IoCtrl.showMesg(AlarmSettingActivity.this, getString(R.string.connstus_max_number));
                            } else {
                                DialogSingleButtonMesg dialog = DialogSingleButtonMesg.createDialogConfig();
                                dialog.showDialog(AlarmSettingActivity.this, AlarmSettingActivity.this.getText(R.string.dialog_hint).toString(), AlarmSettingActivity.this.getString(R.string.real_ac_rebang), AlarmSettingActivity.this.getString(R.string.ok), view -> dialog.dismissDialog());
                            }
                            return;
                        }
                    }
                    break;
                case 805: //设置移动侦测设置
                    if (progress_dialog != null) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }
                    // The switch takes the requested linkage state and gets its listener back,
                    // which linkalarm removed. On failure the device state is read back, without
                    // the listener, so showing it sends nothing; the 807 reply attaches it again.
                    st_alarm_link.setChecked(islinkalarm);
                    st_alarm_link.setOnCheckedChangeListener((buttonView, isChecked) -> linkalarm(isChecked));
                    // A result of 0 from the set reply means success.
                    res = DataTransUtil.byteArrayToInt_Little(data, 0);
                    //返回 成功
                    if (res == 0) {
                        //---低功耗
                        if (DeviceUtil.isLowPowerCamera(hostDevBean)) {
                            // The label is rebuilt from motionindex. The high level (3) has no
                            // case, so motion keeps the text stored when the request was sent.
                            switch (motionindex) {
                                case 0:
                                    motion = getString(R.string.host_setting_close);
                                    linSwith = false;
                                    break;
                                case 1:
                                    motion = getString(R.string.pir_standard_mode);
                                    linSwith = true;
                                    break;
                                case 2:
                                    motion = getString(R.string.pir_sensitive_model);
                                    linSwith = true;
                                    break;
                            }
                        } else {
                            switch (motionindex) {
                                case 0:
                                    motion = getString(R.string.host_setting_close);
                                    linSwith = false;
                                    break;
                                case 1:
                                    motion = getString(R.string.host_setting_low);
                                    linSwith = true;
                                    break;
                                case 2:
                                    motion = getString(R.string.host_setting_midui);
                                    linSwith = true;
                                    break;
                            }
                        }
                        tv_motion.setText(motion);
                        IoCtrl.showMesg(AlarmSettingActivity.this, getString(R.string.host_setting_success));
                        if (DeviceUtil.isQQDEV(hostDevBean.dev_type) || DeviceUtil.isFakeThreeCamera(hostDevBean.dev_type)) {
                            qqjpz_tip_tv_th.setText(motion);
                        }
                    } else {
                        IoCtrl.showMesg(AlarmSettingActivity.this, getString(R.string.host_setting_fail));
                        st_alarm_link.setOnCheckedChangeListener(null);
                        getMotionSetting();
                    }
                    // For ordinary cameras, the record row is shown only with an active level and
                    // no plan support.
                    if (!DeviceUtil.isLowPowerCamera(host)) {
                        if (motionindex > 0) {
                            if (!host.isSupportPlanFlag) {
                                rl_alarm_record.setVisibility(View.VISIBLE);
                            } else {
                                rl_alarm_record.setVisibility(View.GONE);
                            }
                        } else {
                            rl_alarm_record.setVisibility(View.GONE);
                        }
                    }
                    break;
                //获取移动侦测设置
                case 807:
                    hide_loading_req_time--;
                    if (hide_loading_req_time == 0 && progress_dialog != null) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }
                    res = DataTransUtil.byteArrayToInt_Little(data, 0);
                    LogBox.v("---原始值设置值:" + res);
                    // The first int of the reply is the linkage mode and the second is the level.
                    // For low-power cameras, mode 1 shows linkage on, 2 shows it off and 0 hides
                    // the row. The GGGG branch also adopts the PIR mode as motionindex; the other
                    // branch changes the row only for QQ devices and type "25".
                    if (DeviceUtil.isLowPowerCamera(hostDevBean)) {
                        if (GGGGUtil.isGGGGType(hostDevBean.dev_type)) {
                            islinkalarm = (res == 1);
                            linkindex = islinkalarm;
                            int index = DataTransUtil.byteArrayToInt_Little(data, 4);
                            keeModelValue = index;
                            LogBox.v("---PIR设置值:" + keeModelValue);
                            if (index == 0) {
                                PreferBox.putBoolean(DID + "_local_switch", false);
                                tv_motion.setText(getString(R.string.host_setting_close));
                                linSwith = false;
                            } else if (index == 1) {
                                PreferBox.putBoolean(DID + "_local_switch", true);
                                PreferBox.putInt(DID + "pir_value", 1);
                                tv_motion.setText(getString(R.string.pir_standard_mode));
                                linSwith = true;
                            } else if (index == 2) {
                                PreferBox.putBoolean(DID + "_local_switch", true);
                                PreferBox.putInt(DID + "pir_value", 2);
                                tv_motion.setText(getString(R.string.pir_sensitive_model));
                                linSwith = true;
                            }
                            if (res == 0) {
                                rl_link_alarm.setVisibility(View.GONE);
                            } else if (res == 1) {
                                islinkalarm = true;
                                linkindex = true;
                                rl_link_alarm.setVisibility(View.VISIBLE);
                                st_alarm_link.setChecked(islinkalarm);
                                st_alarm_link.setOnCheckedChangeListener((buttonView, isChecked) -> linkalarm(isChecked));
                            } else if (res == 2) {
                                islinkalarm = false;
                                linkindex = false;
                                rl_link_alarm.setVisibility(View.VISIBLE);
                                st_alarm_link.setChecked(islinkalarm);
                                st_alarm_link.setOnCheckedChangeListener((buttonView, isChecked) -> linkalarm(isChecked));
                            }
                            motionindex = index;
                        } else {
                            islinkalarm = (res == 1);
                            linkindex = islinkalarm;
                            int index = DataTransUtil.byteArrayToInt_Little(data, 4);
                            keeModelValue = index;
                            LogBox.v("---PIR设置值:" + keeModelValue);
                            if (index == 0) {
                                PreferBox.putBoolean(DID + "_local_switch", false);
                                tv_motion.setText(getString(R.string.host_setting_close));
                                linSwith = false;
                            } else {
                                if (index == 1) {
                                    PreferBox.putBoolean(DID + "_local_switch", true);
                                    PreferBox.putInt(DID + "pir_value", 1);
                                    tv_motion.setText(getString(R.string.pir_standard_mode));
                                    linSwith = true;
                                } else if (index == 2) {
                                    PreferBox.putBoolean(DID + "_local_switch", true);
                                    PreferBox.putInt(DID + "pir_value", 2);
                                    tv_motion.setText(getString(R.string.pir_sensitive_model));
                                    linSwith = true;
                                }
                            }
                            if (DeviceUtil.isQQDEV(hostDevBean.dev_type) || "25".equals(hostDevBean.dev_type)) {
                                if (res == 0) {
                                    rl_link_alarm.setVisibility(View.GONE);
                                } else if (res == 1) {
                                    islinkalarm = true;
                                    linkindex = true;
                                    rl_link_alarm.setVisibility(View.VISIBLE);
                                    st_alarm_link.setChecked(islinkalarm);
                                    st_alarm_link.setOnCheckedChangeListener((buttonView, isChecked) -> linkalarm(isChecked));
                                } else if (res == 2) {
                                    islinkalarm = false;
                                    linkindex = false;
                                    rl_link_alarm.setVisibility(View.VISIBLE);
                                    st_alarm_link.setChecked(islinkalarm);
                                    st_alarm_link.setOnCheckedChangeListener((buttonView, isChecked) -> linkalarm(isChecked));
                                }
                            }
                        }
                    } else {
                        islinkalarm = (res == 1);
                        linkindex = islinkalarm;
                        // The sensitivity is turned back into a level. Example: 0 gives level 0; 1
                        // to 25 gives 1; 26 to 50 gives 2; anything else, including 75 or a
                        // negative value, gives 3. A value of 50 sent for mid therefore reads back
                        // as mid.
                        int value = DataTransUtil.byteArrayToInt_Little(data, 4);
                        if (value == 0) {
                            motion = getString(R.string.host_setting_close);
                            motionindex = 0;
                            PreferBox.putBoolean(DID + "_local_switch", false);
                        } else if (value > 0 && value <= 25) {
                            motion = getString(R.string.host_setting_low);
                            motionindex = 1;
                            PreferBox.putBoolean(DID + "_local_switch", true);
                        } else if (value > 25 && value <= 50) {
                            motion = getString(R.string.host_setting_midui);
                            motionindex = 2;
                            PreferBox.putBoolean(DID + "_local_switch", true);
                        } else {
                            motionindex = 3;
                            motion = getString(R.string.host_setting_hight);
                            PreferBox.putBoolean(DID + "_local_switch", true);
                        }
                        LogBox.v("---motionindex:" + motionindex + ",host.isSupportPlanFlag:" + host.isSupportPlanFlag);
                        if (DeviceUtil.isQQDEV(hostDevBean.dev_type) || DeviceUtil.isFakeThreeCamera(hostDevBean.dev_type)) {
                            qqjpz_tip_tv_th.setText(motion);
                        } else {
                            tv_motion.setText(motion);
                        }
                        if (!DeviceUtil.isLowPowerCamera(host)) {
                            if (motionindex > 0 && !host.isSupportPlanFlag) {
                                rl_alarm_record.setVisibility(View.VISIBLE);
                            } else {
                                rl_alarm_record.setVisibility(View.GONE);
                            }
                        }
                        // The linkage switch is set before its listener is attached, so showing
                        // the device value sends nothing.
                        st_alarm_link.setChecked(islinkalarm);
                        st_alarm_link.setOnCheckedChangeListener((buttonView, isChecked) -> linkalarm(isChecked));
                        for (MoreServiceDetailBean bean : ls) {
                            bean.setIsCheck(bean.getDes().equals(motion));
                        }
                    }
                    break;
                case 1541: // person OSD switch state
                    // The OSD switch is set with its listener removed; the new listener then sends
                    // 1 or 0. A value other than 0 or 1 leaves the switch as it was.
                    res = DataTransUtil.byteArrayToInt_Little(data, 0);
                    st_link_rlsbqqj.setOnCheckedChangeListener(null);
                    if (res == 0) {
                        st_link_rlsbqqj.setChecked(false);
                    } else if (res == 1) {
                        st_link_rlsbqqj.setChecked(true);
                    }
                    st_link_rlsbqqj.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                sendSetOsd(1);
                            } else {
                                sendSetOsd(0);
                            }
                        }
                    });
                    break;
                case 1543: // set person OSD result
                    // Any non-negative result counts as success.
                    if (DataTransUtil.byteArrayToInt_Little(data, 0) >= 0) {
                        IoCtrl.showMesg(AlarmSettingActivity.this, getString(R.string.host_setting_success));
                    } else {
                        IoCtrl.showMesg(AlarmSettingActivity.this, getString(R.string.host_setting_fail));
                    }
                    break;
                case 1545: // person detection state
                    // On QQ and fake-three devices this reply drives the second chooser, and
                    // detection 1 also reveals its OSD row. On other devices it is the person
                    // filter for the AI label.
                    if (DeviceUtil.isQQDEV(hostDevBean.dev_type) || DeviceUtil.isFakeThreeCamera(hostDevBean.dev_type)) {
                        res = DataTransUtil.byteArrayToInt_Little(data, 0);
                        if (res == 0) {
                            qqjpz_tip_tv.setText(R.string.qq_ydzc);
                        } else if (res == 1) {
                            qqjpz_tip_tv.setText(R.string.qq_rxjc);
                            rlsbqqj_rl.setVisibility(View.VISIBLE);
                            st_link_rlsbqqj.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if (isChecked) {
                                        sendSetOsd(1);
                                    } else {
                                        sendSetOsd(0);
                                    }
                                }
                            });
                        }
                    } else {
                        res = DataTransUtil.byteArrayToInt_Little(data, 0);
                        LogBox.v("---人形过滤回调，" + res);
                        personValue = res;
                        // Example: person 1 shows person mode. Person 0 leaves the label alone
                        // until the face reply is also 0, because faceValue starts at -1.
                        if (res == 1) {
                            cruAiValue = 1;
                            setViewByResult(cruAiValue);
                            PreferBox.putInt(DID + "ai_model", cruAiValue);
                        } else {
                            setCloseResult();
                        }
                    }
                    break;
                case 1553: // set person detection result
                    if (DataTransUtil.byteArrayToInt_Little(data, 0) >= 0) {
                        IoCtrl.showMesg(AlarmSettingActivity.this, getString(R.string.host_setting_success));
                        // The label follows the value that was requested, since the set reply
                        // carries only a result code. Value 0 also hides the OSD row.
                        if (decect_tmp == 0) {
                            qqjpz_tip_tv.setText(R.string.qq_ydzc);
                            rlsbqqj_rl.setVisibility(View.GONE);
                        } else if (decect_tmp == 1) {
                            qqjpz_tip_tv.setText(R.string.qq_rxjc);
                            rlsbqqj_rl.setVisibility(View.VISIBLE);
                            st_link_rlsbqqj.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if (isChecked) {
                                        sendSetOsd(1);
                                    } else {
                                        sendSetOsd(0);
                                    }
                                }
                            });
                        }
                    } else {
                        IoCtrl.showMesg(AlarmSettingActivity.this, getString(R.string.host_setting_fail));
                    }
                    break;
                case 1559: // face filter state
                    res = DataTransUtil.byteArrayToInt_Little(data, 0);
                    LogBox.v("---人脸过滤回调，" + res);
                    faceValue = res;
                    // Face 1 takes priority in the label, but a later person reply of 1 replaces
                    // it with person mode.
                    if (res == 1) {
                        //设置为人脸
                        cruAiValue = 2;
                        PreferBox.putInt(DID + "ai_model", cruAiValue);
                        setViewByResult(cruAiValue);
                    } else {
                        setCloseResult();
                    }
                    break;
                case 1569: // anti-tamper state
                    LogBox.v("----防爆拆查询回调");
                    nSwitch = DataTransUtil.byteArrayToInt_Little(data, 0);
                    LogBox.v("----防爆拆查询回调,nSwitch:" + nSwitch);
                    // Any non-zero value counts as on, both in the label and in the stored DID +
                    // "_epd_switch".
                    tv_explosion_proof_disassembly__open.setText(nSwitch == 0 ? getString(R.string.host_setting_close) : getString(R.string.dl_light_open));
                    PreferBox.putBoolean(DID + "_epd_switch", nSwitch != 0);
                    break;
                case 1797: // slave person OSD switch state
                    res = DataTransUtil.byteArrayToInt_Little(data, 0);
                    st_link_rlsbqj.setOnCheckedChangeListener(null);
                    if (res == 0) {
                        st_link_rlsbqj.setChecked(false);
                    } else if (res == 1) {
                        st_link_rlsbqj.setChecked(true);
                    }
                    st_link_rlsbqj.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                sendSetSlvOsd(1);
                            } else {
                                sendSetSlvOsd(0);
                            }
                        }
                    });
                    break;
                case 1799: // set slave person OSD result
                    if (DataTransUtil.byteArrayToInt_Little(data, 0) >= 0) {
                        IoCtrl.showMesg(AlarmSettingActivity.this, getString(R.string.host_setting_success));
                    } else {
                        IoCtrl.showMesg(AlarmSettingActivity.this, getString(R.string.host_setting_fail));
                    }
                    break;
                case 1801: // slave person detection state
                    // Same handling as the person detection reply, but for the first chooser and
                    // the slave OSD row.
                    res = DataTransUtil.byteArrayToInt_Little(data, 0);
                    if (res == 0) {
                        qjpz_tip_tv.setText(R.string.qq_ydzc);
                    } else if (res == 1) {
                        qjpz_tip_tv.setText(R.string.qq_rxjc);
                        rlsbqj_rl.setVisibility(View.VISIBLE);
                        st_link_rlsbqj.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    sendSetSlvOsd(1);
                                } else {
                                    sendSetSlvOsd(0);
                                }
                            }
                        });
                    }
                    break;
                case 1809: // set slave person detection result
                    if (DataTransUtil.byteArrayToInt_Little(data, 0) >= 0) {
                        IoCtrl.showMesg(AlarmSettingActivity.this, getString(R.string.host_setting_success));
                        // The requested value, not the reply, decides the label and the visibility
                        // of the slave OSD row.
                        if (slv_decect_tmp == 0) {
                            qjpz_tip_tv.setText(R.string.qq_ydzc);
                            rlsbqj_rl.setVisibility(View.GONE);
                        } else if (slv_decect_tmp == 1) {
                            qjpz_tip_tv.setText(R.string.qq_rxjc);
                            rlsbqj_rl.setVisibility(View.VISIBLE);
                            st_link_rlsbqj.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if (isChecked) {
                                        sendSetSlvOsd(1);
                                    } else {
                                        sendSetSlvOsd(0);
                                    }
                                }
                            });
                        }
                    } else {
                        IoCtrl.showMesg(AlarmSettingActivity.this, getString(R.string.host_setting_fail));
                    }
                    break;
                case 33031: // warning light state
                    LogBox.v("----爆闪灯查询回调");
                    // The payload holds the switch at offset 0 and the duration at offset 4. Both
                    // are cached for the light screen, and any non-zero switch counts as on.
                    nSwitch = DataTransUtil.byteArrayToInt_Little(data, 0);
                    nSecs = DataTransUtil.byteArrayToInt_Little(data, 4);
                    LogBox.v("----爆闪灯查询回调,nSwitch:" + nSwitch + ",nSecs:" + nSecs);
                    tv_light_open.setText(nSwitch == 0 ? getString(R.string.host_setting_close) : getString(R.string.dl_light_open));
                    PreferBox.putInt(DID + "light_value", nSecs);
                    PreferBox.putBoolean(DID + "_local_light_switch", nSwitch != 0);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Asks the device for the face and the person filter states. Their replies update faceValue,
     * personValue and the AI label.
     */
    private void sendHumanAndFaceCads(String did) {
        LogBox.v("---发送人形、人脸过滤指令");
        //人脸指令
        CmdManage.readFaceCmd(m_IpCamManager, did);
        //人形指令
        CmdManage.readHumanCmd(m_IpCamManager, did);
    }

    private void setCloseResult() {
        // AI mode falls to off only after both filters have reported 0. Example: face 0 with
        // person still -1 changes nothing.
        if (faceValue == 0 && personValue == 0) {
            cruAiValue = 0;
            PreferBox.putInt(DID + "ai_model", cruAiValue);
            setViewByResult(cruAiValue);
        }
    }

    /**
     * 0-关闭，1-AI人形识别，2-AI人脸识别
     */
    private void setViewByResult(int cruAiValue) {
        // Any value other than 1 or 2 falls to the default and shows closed.
        switch (cruAiValue) {
            case 0:
            default:
                tv_intelligent_detection_open.setText(getString(R.string.host_setting_close));
                break;
            case 1:
                tv_intelligent_detection_open.setText(getString(R.string.ai_person));
                break;
            case 2:
                tv_intelligent_detection_open.setText(getString(R.string.ai_face));
                break;
        }
    }

    /**
     * Receives the device-list HTTP reply and the add-host code. Both run on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    public Handler netHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CAMERA_CODE_GET_DEV_LIST:
                    disposeData(msg.obj.toString());
                    break;
                case CAMERA_CODE_ADD_HOST:
                    List<Mapping> mappingList = Mapping.onDeviceList(hostDevBean.did, hostDevBean.isMobPush);
                    // Mirrors pushAlarm's mapping choice, but with no loading dialog and no switch
                    // reset on failure.
                    if (mappingList.isEmpty()) {
                        if (hostDevBean.isMobPush) {
                            new MappingNet(AlarmSettingActivity.this, hostDevBean, new MappingEvent(AlarmSettingActivity.this, hostDevBean));
                        } else {
                            int p_push_using = PreferBox.getInt("p_push_using", -1);
                            String pushKey = PushBox.onPushKey(p_push_using);
                            // 安卓平台，未初始化成功或者没有选择服务逻辑
                            if (p_push_using == -1 || pushKey == null) {
                                IoCtrl.showMesg(AlarmSettingActivity.this, getString(R.string.host_setting_fail));
                            } else {
                                new MappingNet(AlarmSettingActivity.this, hostDevBean, new MappingEvent(AlarmSettingActivity.this, hostDevBean));
                            }
                        }
                    } else {
                        Mapping mapping = mappingList.get(mappingList.size() - 1);
                        new AlarmNet(hostDevBean, mapping.getMapping(), switch_status_one ? 0 : 1, new AlarmEvent(AlarmSettingActivity.this, mapping));
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Requested push state, read by pushAlarm, MappingEvent and this handler. true sends 0 to the
     * server.
     */
    private boolean switch_status_one = false; //设备开启状态
    //keeplive
    Runnable keepAliveRun = new Runnable() {
        @Override
        public void run() {
            Context context = getApplicationContext();
            if (!AppUtil.isBackground(context)) {
                LogBox.v("-----云存储界面，下发60s保活指令");
                isBackground = false;
                m_IpCamManager.sendCmd(CMDUtil.deviceKeepAliveReq(hostDevBean.did, ALIVE_VALUE));
                handler.postDelayed(this, 55000L);
            } else {
                isBackground = true;
                DeviceConnectUtil.keepDisConnect(m_IpCamManager, hostDevBean, 2);
            }
        }
    };
}
