/*
 * Lets the user edit the motion-detection arming hours of one day for a camera and send the week's
 * schedule back to it. onCreate reads from the intent extras the device id, the day being edited,
 * the device's current schedule bytes and one ProContentBean per hour, then passes per-hour on/off
 * flags to the ScheduleDayLineEdit. Hour selections arrive in onSelHourChange, and the open and
 * close rows in onClick set the selected beans to 15 or 0. Saving packs the beans into 12 bytes,
 * copies them into the edited day and each ticked weekday of an 88-byte week buffer, and sends
 * command 33040. IpCamManager callbacks go through the handler, where reply 33041 with code 0
 * closes the screen, and low-power cameras are kept alive or disconnected depending on whether the
 * app is in the foreground.
 */
package com.belsato.hapseemate.ac;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.dialog.old.ProgressDialogMesg;
import com.belsato.hapseemate.ui.other.BubbleLayout;
import com.belsato.hapseemate.ui.other.ScheduleDayLineEdit;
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
import com.belsato.own.box.StringUtil;
import com.belsato.own.box.ThreadManager;
import com.belsato.own.md.mate.CameraMate;
import com.belsato.own.md.old.ProContentBean;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.ixrelor.ipcam.lib.control.Ret_Cmd;
import com.ixrelor.ipcam.lib.util.CMDUtil;
import com.google.zxing.activity.GGGGUtil;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 布防设置
 */
public class ProtectionSetAC2 extends AppCompatActivity implements View.OnClickListener, IpCamInterFace, ScheduleDayLineEdit.OnSelHourChangeListener {
    /**
     * Device id from the "_did" extra. onConnect and onCmdIn drop callbacks for any other device,
     * and the save command is addressed to it.
     */
    public String DID;
    private String dev_type;
    /**
     * Host record looked up by DID in onCreate. It supplies the did, password, type and online
     * state used for connecting and for keep-alive.
     */
    private CameraMate hostDevBean;
    /**
     * True when no hour in a multi-hour selection has value 0. onSelHourChange recomputes it
     * before choosing which row to mark.
     */
    private boolean isSetBylist = true;
    /**
     * Shared camera manager. This activity registers itself as the callback in onCreate and
     * removes itself in onDestroy.
     */
    private IpCamManager m_IpCamManager = null;
    /**
     * Selection panel views. onSelHourChange shows bubbleLayout and llContentRight and hides the
     * two hint areas once an hour is picked.
     */
    BubbleLayout bubbleLayout;
    ScheduleDayLineEdit scheduleDayLineEdit;
    LinearLayout llContentRight;
    LinearLayout llBottom;
    RelativeLayout rlHint2;
    /**
     * Weekday buttons. Each button's tag reads "0" or "1" for whether the edited day is also
     * copied to that day on save, so every button needs a tag from the layout before
     * setButtonSelect or checkCopy read it.
     */
    Button btMon;
    Button btTue;
    Button btWed;
    Button btThu;
    Button btFri;
    Button btSatu;
    Button btSun;
    TextView tvSelectTime;
    /**
     * Open and close rows with their icons. showOpenAndClose disables the row that matches the
     * current state.
     */
    ImageView ivOpen;
    ImageView ivClose;
    LinearLayout llOpen;
    LinearLayout llClose;
    /**
     * 可选的按钮
     */
    List<Button> bts = new ArrayList<>();
    /**
     * One bean per hour of the edited day, indexed by hour. Saving reads indices 0 to 23, and the
     * open and close rows write 15 (on) or 0 into it.
     */
    List<ProContentBean> proContentBeans = new ArrayList<>();
    /**
     * Hour indices currently selected in the schedule view. It starts as the empty list given to
     * the view in onCreate and is replaced by each non-empty selection.
     */
    List<Integer> mSelList = new ArrayList<>();
    /**
     * Display flags for the schedule view: 15 where the bean's value is 15, otherwise 0. Built
     * once in onCreate.
     */
    private List<Integer> mHoursOfDayEnableList = new ArrayList<>();
    //每天12个字节的数据
    byte[] day = new byte[12];
    //布防的byte[]
    byte[] ds = new byte[92];
    //每天都可以设置同样的值（12个字节）
    byte[] dayAll = new byte[88];
    //选择的时间
    private int timeValue;
    /**
     * Title bar. It shows the day hint from setButtonUnable and holds the save and back actions.
     */
    TitleView titleView;
    //点击的下标
    int selectIndex = 0;
    /**
     * Loading dialog shown on resume while a low-power camera reconnects. It is dismissed when
     * connect status 2 is handled.
     */
    private ProgressDialogMesg progress_dialog = null;
    /**
     * Keep-alive length in seconds sent to low-power cameras. keepAliveRun re-sends it every 55 s,
     * 5 s before it would run out.
     */
    private final int ALIVE_VALUE = 60;
    /**
     * Set when the low-power connection was dropped because the app went to the background, so
     * that onResume knows to reconnect.
     */
    private boolean isBackground = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_protection_set2);
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarColorInt(Color.parseColor("#2abda0")).navigationBarColorInt(Color.BLACK).autoDarkModeEnable(true).init();
        // Extras are "dev_type", "_did", "time_index" (day being edited: 1 = Sunday through 7 =
        // Saturday, default 1), "byts" (current schedule) and "data" (hour beans). Without a
        // bundle the field defaults stay in place.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            dev_type = bundle.getString("dev_type");
            DID = bundle.getString("_did");
            timeValue = bundle.getInt("time_index", 1);
            // Replaces the 92-byte default with the caller's array, which may be null.
            ds = bundle.getByteArray("byts");
            proContentBeans = (List<ProContentBean>) bundle.getSerializable("data");
        }
        hostDevBean = OWN.own().getHost(DID);
        m_IpCamManager = IpCamManager.getInstance();
        if (m_IpCamManager == null || hostDevBean == null) {
            IoCtrl.showMesg(this, getString(R.string.init_fail));
            finish();
            return;
        }
        m_IpCamManager.setIpCamInterFace(this);
        // Only the first 88 bytes are taken (seven 12-byte days plus 4 trailing bytes), and only
        // when at least 92 arrive. Otherwise dayAll stays all zero, and days not edited here are
        // sent as zero.
        if (ds != null) {
            if (ds.length >= 92) {
                System.arraycopy(ds, 0, dayAll, 0, dayAll.length);
            }

        }
        // Views must be bound before the schedule view receives its lists below. initView also
        // locks the edited day's button.
        initView();
        LogBox.v("---原始值：" + Arrays.toString(dayAll));
        // Any value other than 15 is shown as off.
        for (ProContentBean hourValueBean : proContentBeans) {
            if (hourValueBean.getValue() == 15) {
                mHoursOfDayEnableList.add(15);
            } else {
                mHoursOfDayEnableList.add(0);
            }
        }
        scheduleDayLineEdit.setSelList(mSelList);
        scheduleDayLineEdit.setHoursOfDayEnableList(mHoursOfDayEnableList);
        // GGGG-type hosts get connect model 94 whether or not they are low power. Other low-power
        // hosts get 126 and then connect on a pool thread, and the status arrives later through
        // onConnect.
        if (GGGGUtil.isGGGGType(hostDevBean.dev_type)) {
            m_IpCamManager.setconnectmodel(hostDevBean.did, 94);
        }
        if (DeviceUtil.isLowPowerCamera(hostDevBean)) {         //低功耗设备
            if (GGGGUtil.isGGGGType(hostDevBean.dev_type)) {
                m_IpCamManager.setconnectmodel(hostDevBean.did, 94);
            } else {
                m_IpCamManager.setconnectmodel(hostDevBean.did, 126);
            }
            ThreadManager.getThreadPollProxy().execute(() -> m_IpCamManager.connect(hostDevBean.did, hostDevBean.pw));
        }
    }

    private void initView() {
        llContentRight = findViewById(R.id.ll_select);
        scheduleDayLineEdit = findViewById(R.id.sc_line);
        bubbleLayout = findViewById(R.id.bubble);
        llBottom = findViewById(R.id.ll_bottom_hint);
        rlHint2 = findViewById(R.id.rl_hint2);

        btMon = findViewById(R.id.bt_Mon);
        btTue = findViewById(R.id.bt_Tue);
        btWed = findViewById(R.id.bt_Wednes);
        btThu = findViewById(R.id.bt_Thurs);
        btFri = findViewById(R.id.bt_Fri);
        btSatu = findViewById(R.id.bt_Satur);
        btSun = findViewById(R.id.bt_Sun);

        tvSelectTime = findViewById(R.id.tv_pro_select_time);
        llOpen = findViewById(R.id.md_open);
        llClose = findViewById(R.id.md_close);
        ivOpen = findViewById(R.id.iv_md_open);
        ivClose = findViewById(R.id.iv_md_close);
        llOpen.setOnClickListener(this);
        llClose.setOnClickListener(this);
        btMon.setOnClickListener(this);
        btTue.setOnClickListener(this);
        btWed.setOnClickListener(this);
        btThu.setOnClickListener(this);
        btFri.setOnClickListener(this);
        btSatu.setOnClickListener(this);
        btSun.setOnClickListener(this);
        scheduleDayLineEdit.setOnSelHourChangeListener(this);
        // bts is ordered Sunday first, so list position i maps to day value i + 1, the numbering
        // used by copyData and setButtonUnable.
        bts.add(btSun);
        bts.add(btMon);
        bts.add(btTue);
        bts.add(btWed);
        bts.add(btThu);
        bts.add(btFri);
        bts.add(btSatu);
        titleView = findViewById(R.id.acProtectionTitle);
        titleView.onOtherText(R.string.rescore_save, view -> suitDataAndSendCmd());
        titleView.onBack((Activity) this);
        // Locks the edited day's button so it can't be toggled. That day is written by
        // copyData(timeValue) on every save anyway.
        setButtonUnable(timeValue);
    }


    /**
     * 组装数据，设置数据
     */
    private void suitDataAndSendCmd() {
        // The packing and sending run on a pool thread. The device's answer comes back later
        // through onCmdIn as 33041.
        ThreadManager.getThreadPollProxy().execute(() -> {
            //是否有布防
            int flag = 0;
            //每一天12个字节，每个字节两个小时
            for (int i = 0; i < 12; i++) {
                // Byte i covers hours 2i and 2i+1, so the list must hold at least 24 beans. For
                // example, i = 3 reads hours 6 and 7.
                int latter = proContentBeans.get(i * 2).getValue();
                int letter = proContentBeans.get(i * 2 + 1).getValue();
                // flag becomes 1 if any hour of the edited day has value 15.
                if (latter == 15 || letter == 15) {
                    flag = 1;
                }
                String latterString = StringUtil.tenToanyHexNumberNew(latter);
                String letterString = StringUtil.tenToanyHexNumberNew(letter);
                //低位在后
                String mergeString = letterString + latterString;
                LogBox.v("---原始二进制:" + mergeString);
                day[i] = StringUtil.bit2byte(mergeString);
            }
            //包含12个字节
            copyData(timeValue);
            // After the edited day's slot is written, the same 12 bytes are repeated into each
            // weekday whose button is ticked.
            checkCopy();
            LogBox.v("---提交值：" + Arrays.toString(dayAll));
            // If the edited day has no hour set to 15, flag still becomes 1 when any byte of the
            // week buffer is non-zero. So flag is 0 only for an all-zero week; Monday cleared but
            // Friday set gives 1.
            if (flag == 0) {
                for (int i = 0; i < dayAll.length; i++) {
                    if (dayAll[i] != 0) {
                        flag = 1;
                        break;
                    }
                }
            }
            // Packs the week buffer and the flag into the request body, which is sent as command
            // 33040 through the shared manager.
            byte[] bytes = IoCtrl.SMsgIoctrlSetIpcMdEnableFlagsReq.createBuff(dayAll, flag);
            CMD_Head nn = new CMD_Head(DID, 0, 33040, bytes);
            m_IpCamManager.sendCmd(nn);
        });
    }

    /**
     * 设置按钮不可按
     */
    private void setButtonUnable(int value) {
        // value uses the Sunday-first numbering (1 = Sunday, 2 = Monday, up to 7 = Saturday).
        // Other values leave every button enabled and the title unchanged.
        switch (value) {
            case 1:
                titleView.onData(getString(R.string.sun_hint));
                btSun.setEnabled(false);
                btSun.setTextColor(getResources().getColor(R.color.protection_content_unpress));
                btSun.setBackground(getResources().getDrawable(R.drawable.shape_protection_btn_unpress));
                break;
            case 2:
                titleView.onData(getString(R.string.mon_hint));
                btMon.setEnabled(false);
                btMon.setTextColor(getResources().getColor(R.color.protection_content_unpress));
                btMon.setBackground(getResources().getDrawable(R.drawable.shape_protection_btn_unpress));
                break;
            case 3:
                titleView.onData(getString(R.string.tue_hint));
                btTue.setEnabled(false);
                btTue.setTextColor(getResources().getColor(R.color.protection_content_unpress));
                btTue.setBackground(getResources().getDrawable(R.drawable.shape_protection_btn_unpress));
                break;
            case 4:
                titleView.onData(getString(R.string.wed_hint));
                btWed.setEnabled(false);
                btWed.setTextColor(getResources().getColor(R.color.protection_content_unpress));
                btWed.setBackground(getResources().getDrawable(R.drawable.shape_protection_btn_unpress));
                break;
            case 5:
                titleView.onData(getString(R.string.thur_hint));
                btThu.setEnabled(false);
                btThu.setTextColor(getResources().getColor(R.color.protection_content_unpress));
                btThu.setBackground(getResources().getDrawable(R.drawable.shape_protection_btn_unpress));
                break;
            case 6:
                titleView.onData(getString(R.string.fri_hint));
                btFri.setEnabled(false);
                btFri.setTextColor(getResources().getColor(R.color.protection_content_unpress));
                btFri.setBackground(getResources().getDrawable(R.drawable.shape_protection_btn_unpress));
                break;
            case 7:
                titleView.onData(getString(R.string.sat_hint));
                btSatu.setEnabled(false);
                btSatu.setTextColor(getResources().getColor(R.color.protection_content_unpress));
                btSatu.setBackground(getResources().getDrawable(R.drawable.shape_protection_btn_unpress));
                break;
            default:
                break;
        }
    }

    /**
     * Walks bts in Sunday-first order. Each button whose tag reads "1" copies day into slot i + 1;
     * for example, a ticked Friday at position 5 calls copyData(6).
     */
    private void checkCopy() {
        for (int i = 0; i < bts.size(); i++) {
            if (bts.get(i).getTag().toString().equals("1")) {
                copyData(i + 1);
            }
        }
    }

    /**
     * Each day takes 12 bytes at offset (value - 1) * 12; for example, value 4 (Wednesday) fills
     * bytes 36 to 47. Bytes 84 to 87 are never written here, and values outside 1 to 7 do nothing.
     */
    private void copyData(int value) {
        switch (value) {
            case 1:
                LogBox.v("----arraycopy 周天");
                System.arraycopy(day, 0, dayAll, 0, 12);

                break;
            case 2:
                LogBox.v("----arraycopy 周一");
                System.arraycopy(day, 0, dayAll, 12, 12);
                break;
            case 3:
                LogBox.v("----arraycopy 周二");
                System.arraycopy(day, 0, dayAll, 24, 12);
                break;
            case 4:
                LogBox.v("----arraycopy 周三");
                System.arraycopy(day, 0, dayAll, 36, 12);
                break;
            case 5:
                LogBox.v("----arraycopy 周四");
                System.arraycopy(day, 0, dayAll, 48, 12);
                break;
            case 6:
                LogBox.v("----arraycopy 周五");
                System.arraycopy(day, 0, dayAll, 60, 12);
                break;
            case 7:
                LogBox.v("----arraycopy 周六");
                System.arraycopy(day, 0, dayAll, 72, 12);
                break;
            default:
                break;
        }
    }

    /**
     * Toggles on the tag's text. "0" becomes Integer 1 with the pressed look, and anything else
     * goes back to Integer 0 with the plain look. checkCopy compares via toString, so both String
     * and Integer tags match.
     */
    private void setButtonSelect(Button button) {
        if (button.getTag().toString().equals("0")) {
            button.setTag(1);
            button.setTextColor(getResources().getColor(R.color.color_camera_2));
            button.setBackground(getResources().getDrawable(R.drawable.shape_protection_btn_press));
        } else {
            button.setTag(0);
            button.setTextColor(getResources().getColor(R.color.black));
            button.setBackground(getResources().getDrawable(R.drawable.shape_protection_button));
        }
    }

    @Override
    protected void onPause() {
        // For low-power cameras, checks 5 s after leaving whether the whole app is in the
        // background. Only then does it drop the connection and set isBackground for onResume.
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
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (hostDevBean != null) {
            // Reconnects only after onPause or keepAliveRun has disconnected. The dialog shown
            // when online is 2 is closed by the connect-status 2 message.
            if (DeviceUtil.isLowPowerCamera(hostDevBean) && isBackground) {         //低功耗设备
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
        super.onResume();
    }

    /**
     * Built during construction on the activity's thread, so manager callbacks forwarded by
     * onConnect and onCmdIn are handled there. msg.what is either a command type from onCmdIn or a
     * connect status from onConnect.
     */
    private final Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            byte[] data = bundle.getByteArray("resp");
            String did = bundle.getString("did");
            CameraMate devItem = OWN.own().getHost(did);
            // Messages for hosts that OWN no longer knows are dropped.
            if (devItem == null) {
                return;
            }
            switch (msg.what) {
                case 33041: {         //设置移动侦测布防回调
                    LogBox.v("----设置布防回调");
                    if (data != null) {
                        // The reply code is a little-endian int at the start of the data. Only 0
                        // shows success, posts ProitemRefresh(0) and closes the screen; any other
                        // code is ignored and the screen stays open.
                        int result = DataTransUtil.byteArrayToInt_Little(data, 0);
                        LogBox.v("----设置布防回调,data.lengh:" + data.length + ",code:" + result);
                        if (result == 0) {
                            IoCtrl.showMesg(ProtectionSetAC2.this, getString(R.string.host_setting_success));
                            runOnUiThread(() -> {
                                EventBusBox.getDefault(ProtectionSetAC2.this).post(new Opera.ProitemRefresh(0));
                                finish();
                            });
                        }
                    }
                }
                break;
                // Connect status 2 from onConnect. For low-power cameras, it restarts the
                // keep-alive loop from now and closes the reconnect dialog.
                case 2: {
                    if (DeviceUtil.isLowPowerCamera(devItem)) {         //低功耗设备
                        if (handler != null && keepAliveRun != null) {
                            // Removing the runnable first keeps a single keep-alive chain when
                            // status 2 arrives more than once.
                            handler.removeCallbacks(keepAliveRun);
                            handler.post(keepAliveRun);
                            if (progress_dialog != null) {
                                progress_dialog.dismiss();
                                progress_dialog = null;
                            }
                        }
                    }
                }
                break;
            }
        }
    };


    /**
     * While the app is in the foreground, sends a 60 s keep-alive and reschedules itself after 55
     * s. Once the app is in the background, it stops rescheduling, calls keepDisConnect with 2 and
     * sets isBackground so that onResume reconnects.
     */
    Runnable keepAliveRun = new Runnable() {
        @Override
        public void run() {
            if (!AppUtil.isBackground(getApplicationContext())) {
                LogBox.v("-----云存储界面，下发60s保活指令");
                isBackground = false;
                m_IpCamManager.sendCmd(CMDUtil.deviceKeepAliveReq(hostDevBean.did, ALIVE_VALUE));
                handler.postDelayed(this, (ALIVE_VALUE - 5) * 1000);
            } else {
                isBackground = true;
                DeviceConnectUtil.keepDisConnect(m_IpCamManager, hostDevBean, 2);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Stops the keep-alive chain and unregisters this activity from the manager before it is
        // destroyed.
        if (hostDevBean != null && DeviceUtil.isLowPowerCamera(hostDevBean)) {         //低功耗设备
            if (handler != null) {
                if (keepAliveRun != null) {
                    handler.removeCallbacks(keepAliveRun);
                }
            }
        }
        if (m_IpCamManager != null) {
            m_IpCamManager.removeIpCamInterFace(this);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_Mon:
                setButtonSelect(btMon);
                break;
            case R.id.bt_Tue:
                setButtonSelect(btTue);
                break;
            case R.id.bt_Wednes:
                setButtonSelect(btWed);
                break;
            case R.id.bt_Thurs:
                setButtonSelect(btThu);
                break;
            case R.id.bt_Fri:
                setButtonSelect(btFri);
                break;
            case R.id.bt_Satur:
                setButtonSelect(btSatu);
                break;
            case R.id.bt_Sun:
                setButtonSelect(btSun);
                break;
            // Turns the selected hours on. A single selection uses selectIndex, and several use
            // every index in mSelList. The schedule view is told to show 15 for its own selection,
            // and the open row is then disabled. With nothing selected, only the view and row
            // state change.
            case R.id.md_open:
                if (mSelList != null) {
                    if (mSelList.size() == 1) {
                        proContentBeans.get(selectIndex).setSet(true);
                        proContentBeans.get(selectIndex).setValue(15);
                    }
                    if (mSelList.size() > 1) {
                        for (int i = 0; i < mSelList.size(); i++) {
                            Integer ss = mSelList.get(i);
                            proContentBeans.get(ss).setSet(true);
                            proContentBeans.get(ss).setValue(15);
                        }
                    }
                    scheduleDayLineEdit.enableSelectedHours(15);
                }
                showOpenAndClose(true);
                break;
            // Mirrors the open case, but writes value 0 and clears the set mark.
            case R.id.md_close:
                if (mSelList != null) {
                    if (mSelList.size() == 1) {
                        proContentBeans.get(selectIndex).setSet(false);
                        proContentBeans.get(selectIndex).setValue(0);
                    }
                    if (mSelList.size() > 1) {
                        for (int i = 0; i < mSelList.size(); i++) {
                            Integer ks = mSelList.get(i);
                            proContentBeans.get(ks).setSet(false);
                            proContentBeans.get(ks).setValue(0);
                        }
                    }
                    scheduleDayLineEdit.disableSelectedHours();
                }
                showOpenAndClose(false);
                break;
        }
    }

    @Override
    public void onVideo(P2p_Action_Response P2PVideo) {

    }

    @Override
    public void onConnect(P2p_Action_Response P2PConnect) {
        // UDP-back responses are ignored. For this device, the connect status becomes msg.what
        // with no data attached.
        if (P2PConnect != null) {
            if (!P2PConnect.isUdpBack) {
                String did = P2PConnect.did;
                if (did.equals(DID)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("did", did);
                    bundle.putByteArray("resp", null);
                    Message msg = handler.obtainMessage();
                    msg.what = P2PConnect.ret_Connect;
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            }

        }
    }

    @Override
    public void onLanSearch(ArrayList<LanSearchData> arrayList) {

    }

    @Override
    public void onCmdIn(P2p_Action_Response P2PCmdIn) {
        // Only the first ioCtrlType entry is forwarded as msg.what, together with the reply bytes;
        // a save reply arrives as 33041.
        if (P2PCmdIn != null) {
            LogBox.v("----ProtectionSetAC onCmdIn");
            Ret_Cmd ret_CmdIn = P2PCmdIn.ret_CmdIn;
            byte[] data = ret_CmdIn.data;
            int[] ioCtrlType = ret_CmdIn.ioCtrlType;
            String did = P2PCmdIn.did;
            if (did.equals(DID)) {
                Bundle bundle = new Bundle();
                bundle.putString("did", did);
                bundle.putByteArray("resp", data);
                Message msg = handler.obtainMessage();
                msg.what = ioCtrlType[0];
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onCmdOut(P2p_Action_Response P2PCmdOut) {

    }

    /**
     * Formats one hour as a range with two-digit hours, e.g. index 9 gives "09:00 - 10:00" and 23
     * gives "23:00 - 24:00". The first branch covers 0 to 8, and the second covers only 9.
     */
    private void showSelectData(int index, ProContentBean bean) {
        int endTime = index + 1;
        if (endTime < 10) {
            tvSelectTime.setText("0" + index + ":00 - " + "0" + endTime + ":00");
        } else if (index < 10) {
            tvSelectTime.setText("0" + index + ":00 - " + endTime + ":00");
        } else {
            tvSelectTime.setText("" + index + ":00 - " + endTime + ":00");
        }
        if (bean.getValue() == 15) {
            showOpenAndClose(true);
        } else {
            showOpenAndClose(false);
        }
    }

    /**
     * isOpen true means the current selection is on. The open row is disabled and shows the chosen
     * icon, and the close row is enabled.
     */
    private void showOpenAndClose(boolean isOpen) {
        if (isOpen) {
            llOpen.setEnabled(false);
            llClose.setEnabled(true);
            ivOpen.setImageResource(R.mipmap.ic_msg_ischoose);
            ivClose.setImageResource(R.mipmap.ic_msg_dischoose);
        } else {
            llOpen.setEnabled(true);
            llClose.setEnabled(false);
            ivOpen.setImageResource(R.mipmap.ic_msg_dischoose);
            ivClose.setImageResource(R.mipmap.ic_sch_close);
        }
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel; for example, 10 dp at density 2.75
     * gives 27.5 + 0.5 = 28.
     */
    public int dpToPx(float dpValue) {
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();

        float density = displayMetrics.density;
        return (int) (dpValue * density + 0.5f);
    }

    @Override
    public void onSelHourChange(List<Integer> selList, int i) {
        LogBox.v("---选择的时间size:" + selList.size() + ",i:" + i);
        llContentRight.setVisibility(View.VISIBLE);
        bubbleLayout.setVisibility(View.VISIBLE);
        llBottom.setVisibility(View.GONE);
        rlHint2.setVisibility(View.GONE);
        bubbleLayout.setTriangleOffset(i + 30 + scheduleDayLineEdit.getOneHourHeight());
        // An empty selection leaves mSelList as it was while the panel is still shown.
        if (selList.size() > 0) {
            // Keeps the view's own list instance, so later open and close presses act on this
            // selection.
            mSelList = selList;
            if (selList.size() == 1) {
                Integer index = selList.get(0);
                selectIndex = index;
                llContentRight.setVisibility(View.VISIBLE);
                showSelectData(index, proContentBeans.get(index));
                LogBox.v("---000当前下标:" + index);
            }
            if (selList.size() > 1) {
                // The label runs from the first selected hour for as many hours as are selected;
                // for example, [8, 9, 10] gives "08:00 - 11:00".
                Integer showIndex0 = selList.get(0);
                int showIndex1 = showIndex0 + selList.size();
                if (showIndex0 < 10) {
                    if (showIndex1 < 10) {
                        tvSelectTime.setText("0" + showIndex0 + ":00 - " + "0" + showIndex1 + ":00");
                    } else {
                        tvSelectTime.setText("0" + showIndex0 + ":00 - " + showIndex1 + ":00");
                    }
                } else {
                    tvSelectTime.setText("" + showIndex0 + ":00 - " + showIndex1 + ":00");
                }
                // Stops at the first hour whose value is 0. isSetBylist ends true only when every
                // selected hour is non-zero, and the open row is then shown as chosen.
                for (int j = 0; j < selList.size(); j++) {
                    Integer k = selList.get(j);
                    LogBox.v("---111当前值:" + k);
                    int value = proContentBeans.get(k).getValue();
                    LogBox.v("---111当前下标:" + k + ",当前值：" + value);
                    if (value == 0) {
                        isSetBylist = false;
                        break;
                    } else {
                        isSetBylist = true;
                    }
                }
                if (isSetBylist) {
                    showOpenAndClose(true);
                } else {
                    showOpenAndClose(false);
                }
            }
        }
    }
}
