/*
 * Edits one day of a camera's weekly motion-detection schedule and sends it to the device,
 * optionally copied to other weekdays. onCreate reads from the intent the device id, the day being
 * edited, the 92-byte schedule blob and a per-hour bean list, then feeds the beans to
 * ScheduleDayLineEdit. Hour selections come back through onSelHourChange, and the open/close panel
 * writes 15 or 0 into the selected beans. Saving packs the 24 hour values into 12 bytes on a
 * worker thread, places them in the 88-byte weekly buffer at each chosen day's offset, and sends
 * command 0x8110. Replies arrive through IpCamInterFace callbacks and are posted to a Handler; a
 * zero status in the 0x8111 reply posts a refresh event and closes the screen.
 */
package com.belsato.hapseemate.ac;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.other.BubbleLayout;
import com.belsato.hapseemate.ui.other.ScheduleDayLineEdit;
import com.belsato.hapseemate.ui.other.TitleView;
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox;
import com.belsato.own.app.OWN;
import com.belsato.own.app.Opera;
import com.belsato.own.box.DataTransUtil;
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
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 布防
 */
public class ProtectionSetAC1 extends AppCompatActivity implements View.OnClickListener, IpCamInterFace, ScheduleDayLineEdit.OnSelHourChangeListener {

    //控件
    TitleView titleView;
    BubbleLayout bubbleLayout;
    LinearLayout llContentRight, llOpen, llClose, llBottom;
    Button btMon, btTue, btWed, btThu, btFri, btSatu, btSun;
    TextView tvSelectTime;
    ScheduleDayLineEdit scheduleDayLineEdit;
    ImageView ivOpen, ivClose;

    //数据
    public String DID;
    private String dev_type;
    /**
     * true:全部打开；false：全部关闭
     */
    private boolean isSetBylist = true;
    private CameraMate hostDevBean;
    private IpCamManager m_IpCamManager = null;
    /**
     * Day being edited: 1 for Sunday through 7 for Saturday, as setButtonUnable and copyData both
     * read it.
     */
    private int timeValue;
    /**
     * Filled in initView in Sunday-to-Saturday order, so position i corresponds to day value i + 1
     * in copyData.
     */
    List<Button> bts = new ArrayList<>();
    /**
     * One bean per hour, where value 15 means armed and 0 means disarmed; suitDataAndSendCmd reads
     * indices 0 to 23, so the list needs at least 24 entries.
     */
    List<ProContentBean> proContentBeans = new ArrayList<>();
    /**
     * Hour indices currently selected in the line view; onSelHourChange replaces it with the
     * listener's list.
     */
    List<Integer> mSelList = new ArrayList<>();
    /**
     * Parallel to proContentBeans, holding only 15 or 0 per hour, and handed to the line view once
     * in onCreate.
     */
    private List<Integer> mHoursOfDayEnableList = new ArrayList<>();

    //单日数据
    byte[] day = new byte[12];
    //原始数据
    byte[] ds = new byte[92];


    //提交数据
    byte[] dayAll = new byte[88];
    byte[] day1 = new byte[12];
    byte[] day2 = new byte[12];
    byte[] day3 = new byte[12];
    byte[] day4 = new byte[12];
    byte[] day5 = new byte[12];
    byte[] day6 = new byte[12];
    byte[] day7 = new byte[12];


    /**
     * Hour index of a single-hour selection, used by the open/close handlers when exactly one hour
     * is selected; multi-hour selections use mSelList instead.
     */
    int selectIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_protection_set1);
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColorInt(Color.parseColor("#2abda0"))
                .navigationBarColorInt(Color.BLACK)
                .autoDarkModeEnable(true)
                .init();
        Bundle bd = getIntent().getExtras();
        if (bd != null) {
            dev_type = bd.getString("dev_type");
            DID = bd.getString("_did");
            // time_index defaults to 1, the Sunday slot.
            timeValue = bd.getInt("time_index", 1);
            // Replaces the default 92-byte array; if the bundle lacks this key the result is null,
            // the copy below is skipped, and dayAll keeps its initial zero contents.
            ds = bd.getByteArray("byts");
            proContentBeans = (List<ProContentBean>) bd.getSerializable("data");
        }
        hostDevBean = OWN.own().getHost(DID);
        m_IpCamManager = IpCamManager.getInstance();
        // The host record and the manager are both needed to send and to handle replies, so the
        // screen closes early rather than run without them.
        if (m_IpCamManager == null || hostDevBean == null) {
            //配置失败，提示
            IoCtrl.showMesg(this, getString(R.string.init_fail));
            this.finish();
            return;
        }
        // Registers this activity for connect and command callbacks; onDestroy removes it again.
        m_IpCamManager.setIpCamInterFace(this);
        // Only the first 88 bytes of ds are kept; its last 4 bytes are not part of the submitted
        // buffer.
        if (ds != null && ds.length >= 92) {
            System.arraycopy(ds, 0, dayAll, 0, dayAll.length);
        }
        // initView must run before the loop and the setSelList calls below, because it looks up
        // scheduleDayLineEdit.
        initView();
        LogBox.v("---原始值：" + Arrays.toString(dayAll));

        // Any value other than 15 is mapped to 0, so the line view sees only the two states.
        for (ProContentBean proContentBean : proContentBeans) {
            if (proContentBean.getValue() == 15) {
                //打开
                mHoursOfDayEnableList.add(15);
            } else {
                mHoursOfDayEnableList.add(0);
            }
        }
        // mSelList is still empty here, so no hour starts selected.
        scheduleDayLineEdit.setSelList(mSelList);
        scheduleDayLineEdit.setHoursOfDayEnableList(mHoursOfDayEnableList);
    }

    private void initView() {
        titleView = findViewById(R.id.acProtectionTitle);
        llContentRight = findViewById(R.id.ll_select);
        scheduleDayLineEdit = findViewById(R.id.sc_line);
        bubbleLayout = findViewById(R.id.bubble);
        llBottom = findViewById(R.id.ll_bottom_hint);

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

        // The order matters: checkCopy maps list position i to copyData(i + 1), so Sunday must
        // come first to match the 1 = Sunday numbering.
        bts.add(btSun);
        bts.add(btMon);
        bts.add(btTue);
        bts.add(btWed);
        bts.add(btThu);
        bts.add(btFri);
        bts.add(btSatu);

        titleView.onOtherText(R.string.rescore_save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                suitDataAndSendCmd();
            }
        });
        titleView.onBack((Activity) this);

        // Disables the button of the day being edited, because copyData(timeValue) writes that day
        // whatever copy targets are chosen.
        setButtonUnable(timeValue);
    }

    /**
     * Packs the edited day and sends the whole week on a ThreadManager pool thread, so
     * proContentBeans and the button tags are read off the main thread.
     */
    private void suitDataAndSendCmd() {
        ThreadManager.getThreadPollProxy().execute(() -> {
            int type = 0;
            // Byte i combines hours 2i and 2i+1, so beans 0 to 23 must exist; for example, byte 3
            // is built from hours 6 and 7.
            for (int i = 0; i < 12; i++) {
                int content1 = proContentBeans.get(i * 2).getValue();
                int content2 = proContentBeans.get(i * 2 + 1).getValue();
                // type becomes 1 if any hour of the edited day is armed and stays 0 otherwise;
                // createBuff receives it together with the weekly buffer.
                if (content1 == 15 || content2 == 15) {
                    //存在开启的时段
                    type = 1;
                }
                String s1 = StringUtil.tenToanyHexNumberNew(content1);
                String s2 = StringUtil.tenToanyHexNumberNew(content2);
                // The later hour's string comes first, so hour 2i+1 fills the leading part of the
                // string that StringUtil.bit2byte turns into one byte.
                String binaryString = s2 + s1;
                LogBox.v("---原始二进制:" + binaryString);
                day[i] = StringUtil.bit2byte(binaryString);
            }
            // The edited day is written first, then checkCopy copies the same 12 bytes into every
            // day whose toggle tag is "1".
            copyData(timeValue);
            checkCopy();
            LogBox.v("---提交值：" + Arrays.toString(dayAll));
            byte[] tmpData = IoCtrl.SMsgIoctrlSetIpcMdEnableFlagsReq.createBuff(dayAll, type);
            // 0x8110 is the request code; the device's answer is handled under 0x8111 in handler.
            CMD_Head head = new CMD_Head(DID, 0, 0x8110, tmpData);
            m_IpCamManager.sendCmd(head);
        });
    }

    /**
     * Maps the day value to its button and title label, from 1 for Sunday to 7 for Saturday, then
     * disables and restyles that button so the edited day can't also be toggled as a copy target.
     * Values outside 1 to 7 change nothing.
     */
    private void setButtonUnable(int time) {
        switch (time) {
            case 1:
                //周日
                titleView.onData("周日");
                btSun.setEnabled(false);
                btSun.setTextColor(getResources().getColor(R.color.protection_content_unpress));
                btSun.setBackground(getResources().getDrawable(R.drawable.shape_protection_btn_unpress));
                break;
            case 2:
                titleView.onData("周一");
                btMon.setEnabled(false);
                btMon.setTextColor(getResources().getColor(R.color.protection_content_unpress));
                btMon.setBackground(getResources().getDrawable(R.drawable.shape_protection_btn_unpress));

                break;
            case 3:
                titleView.onData("周二");

                btTue.setEnabled(false);
                btTue.setTextColor(getResources().getColor(R.color.protection_content_unpress));
                btTue.setBackground(getResources().getDrawable(R.drawable.shape_protection_btn_unpress));
                break;
            case 4:
                titleView.onData("周三");

                btWed.setEnabled(false);
                btWed.setTextColor(getResources().getColor(R.color.protection_content_unpress));
                btWed.setBackground(getResources().getDrawable(R.drawable.shape_protection_btn_unpress));
                break;
            case 5:
                titleView.onData("周四");
                btThu.setEnabled(false);
                btThu.setTextColor(getResources().getColor(R.color.protection_content_unpress));
                btThu.setBackground(getResources().getDrawable(R.drawable.shape_protection_btn_unpress));
                break;
            case 6:
                titleView.onData("周五");
                btFri.setEnabled(false);
                btFri.setTextColor(getResources().getColor(R.color.protection_content_unpress));
                btFri.setBackground(getResources().getDrawable(R.drawable.shape_protection_btn_unpress));
                break;
            case 7:
                titleView.onData("周六");
                btSatu.setEnabled(false);
                btSatu.setTextColor(getResources().getColor(R.color.protection_content_unpress));
                btSatu.setBackground(getResources().getDrawable(R.drawable.shape_protection_btn_unpress));
                break;
        }
    }

    /**
     * Reads each day button's tag as a string, so every button needs a non-null tag;
     * setButtonSelect stores Integer 0 or 1, and their toString still yields "0" or "1". A tag of
     * "1" at list position i copies day into the slot for day value i + 1.
     */
    private void checkCopy() {
        for (int i = 0; i < bts.size(); i++) {
            if (bts.get(i).getTag().toString().equals("1")) {
                copyData(i + 1);
            }
        }
    }

    /**
     * Writes the 12 packed bytes into dayAll at offset (time - 1) * 12; for example, time 4
     * (Wednesday) lands at bytes 36 to 47. Seven days fill bytes 0 to 83, so bytes 84 to 87 keep
     * what came from ds, and values outside 1 to 7 write nothing.
     */
    private void copyData(int time) {
        switch (time) {
            case 1:
                //周日
                LogBox.v("----arraycopy 周天");
                System.arraycopy(day, 0, dayAll, 0, day.length);
                break;
            case 2:
                LogBox.v("----arraycopy 周一");
                System.arraycopy(day, 0, dayAll, 12, day.length);
                break;
            case 3:
                LogBox.v("----arraycopy 周二");
                System.arraycopy(day, 0, dayAll, 24, day.length);
                break;
            case 4:
                LogBox.v("----arraycopy 周三");
                System.arraycopy(day, 0, dayAll, 36, day.length);
                break;
            case 5:
                LogBox.v("----arraycopy 周四");
                System.arraycopy(day, 0, dayAll, 48, day.length);
                break;
            case 6:
                LogBox.v("----arraycopy 周五");
                System.arraycopy(day, 0, dayAll, 60, day.length);
                break;
            case 7:
                LogBox.v("----arraycopy 周六");
                System.arraycopy(day, 0, dayAll, 72, day.length);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the callback added in onCreate; the null check covers the early-exit path
        // where no manager was obtained.
        if (m_IpCamManager != null) {
            m_IpCamManager.removeIpCamInterFace(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_Mon:
                //周一
                setButtonSelect(btMon);
                break;
            case R.id.bt_Tue:
                //周二
                setButtonSelect(btTue);
                break;
            case R.id.bt_Wednes:
                //周三
                setButtonSelect(btWed);
                break;
            case R.id.bt_Thurs:
                //周四
                setButtonSelect(btThu);
                break;
            case R.id.bt_Fri:
                //周五
                setButtonSelect(btFri);
                break;
            case R.id.bt_Satur:
                //周六
                setButtonSelect(btSatu);
                break;
            case R.id.bt_Sun:
                //周日
                setButtonSelect(btSun);
                break;
            // Arms the selected hours: a single selection uses selectIndex and several use every
            // index in mSelList. With an empty selection no bean changes, but the line view and
            // the icons are still updated.
            case R.id.md_open:
                if (mSelList != null) {
                    if (mSelList.size() == 1) {
                        proContentBeans.get(selectIndex).setSet(true);
                        proContentBeans.get(selectIndex).setValue(15);
                    }
                    if (mSelList.size() > 1) {
                        for (int i = 0; i < mSelList.size(); i++) {
                            Integer integer = mSelList.get(i);
                            proContentBeans.get(integer).setSet(true);
                            proContentBeans.get(integer).setValue(15);
                        }
                    }
                    // Keeps the line view's own enable state in step with the beans, since
                    // onCreate passed the enable list only once.
                    scheduleDayLineEdit.enableSelectedHours(15);
                }
                showOpenAndClose(true);
                break;
            // Mirrors md_open, writing 0 with setSet(false) and calling disableSelectedHours.
            case R.id.md_close:
                if (mSelList != null) {
                    if (mSelList.size() == 1) {
                        proContentBeans.get(selectIndex).setSet(false);
                        proContentBeans.get(selectIndex).setValue(0);
                    }

                    if (mSelList.size() > 1) {
                        for (int i = 0; i < mSelList.size(); i++) {
                            Integer integer = mSelList.get(i);
                            proContentBeans.get(integer).setSet(false);
                            proContentBeans.get(integer).setValue(0);
                        }
                    }
                    scheduleDayLineEdit.disableSelectedHours();
                }
                showOpenAndClose(false);
                break;
        }
    }

    /**
     * Toggles a day button between not copied (tag 0, black text, default shape) and copied (tag
     * 1, pressed style). The tag is the only record of this choice, and checkCopy reads it at save
     * time.
     */
    private void setButtonSelect(Button button) {
        //取出tag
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
    public void onLanSearch(ArrayList<LanSearchData> result) {

    }

    @Override
    public void onConnect(P2p_Action_Response response) {
        // Forwards the result to handler with ret_Connect as the message code and a null payload;
        // handler's only branch, for 0x8111, needs a non-null payload, so these messages change
        // nothing there.
        if (response != null) {
            String did = response.did;
            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", null);
            Message msg = handler.obtainMessage();
            msg.what = response.ret_Connect;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onCmdIn(P2p_Action_Response response) {
        // Repackages the reply into a Message, with the first ioCtrlType entry as its code and the
        // raw data as payload, so handleMessage processes it on handler's looper.
        if (response != null) {
            LogBox.v("----ProtectionSetAC onCmdIn");
            byte[] data = response.ret_CmdIn.data;
            int[] ioCtrlType = response.ret_CmdIn.ioCtrlType;
            String did = response.did;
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
     * Built during field initialisation with the creating thread's looper, which for an activity
     * is the main thread. Messages whose did has no host record are ignored.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            Bundle bd = msg.getData();
            byte[] resp = bd.getByteArray("resp");
            String did = bd.getString("did");
            CameraMate devTmp = OWN.own().getHost(did);
            if (devTmp != null) {
                switch (msg.what) {
                    case 0x8111:
                        LogBox.v("----设置布防回调");
                        if (resp != null) {
                            // The status is a little-endian int at byte 0; only 0 counts as
                            // success, and any other code leaves the screen open without a
                            // message.
                            int status = DataTransUtil.byteArrayToInt_Little(resp, 0);
                            LogBox.v("----设置布防回调,data.lengh:" + resp.length + ",code:" + status);
                            if (status == 0) {
                                IoCtrl.showMesg(ProtectionSetAC1.this, getString(R.string.host_setting_success));
                                // Posts ProitemRefresh(0) through EventBusBox and then closes this
                                // screen.
                                runOnUiThread(() -> {
                                    EventBusBox.getDefault(ProtectionSetAC1.this).post(new Opera.ProitemRefresh(0));
                                    ProtectionSetAC1.this.finish();
                                });
                            }
                        }
                        break;
                }
            }
        }
    };

    @Override
    public void onCmdOut(P2p_Action_Response response) {

    }

    @Override
    public void onVideo(P2p_Action_Response response) {

    }

    /**
     * 选择的item
     */
    @Override
    public void onSelHourChange(List<Integer> selList, int i) {
        LogBox.v("---选择的时间size:" + selList.size() + ",i:" + i);
        llContentRight.setVisibility(View.VISIBLE);
        bubbleLayout.setVisibility(View.VISIBLE);
        llBottom.setVisibility(View.GONE);
        // Points the bubble's triangle at the selection, using i plus 30 plus one hour's height
        // from the line view; for example, i = 100 with an hour height of 40 gives 170.
        bubbleLayout.setTriangleOffset(i + 30 + scheduleDayLineEdit.getOneHourHeight());

        // A null or empty list leaves the previous selection and label as they were, though the
        // panel is still shown.
        if (selList != null && selList.size() > 0) {
            // Stores the listener's list itself rather than a copy.
            mSelList = selList;
            if (selList.size() == 1) {
                int index = selList.get(0);
                selectIndex = index;
                llContentRight.setVisibility(View.VISIBLE);
                showSelectData(index, proContentBeans.get(index));
                LogBox.v("---000当前下标:" + index);
            }
            if (selList.size() > 1) {
                // The label runs from the first selected hour to the first hour plus the count,
                // which matches the range only for contiguous ascending hours; for example, [8, 9,
                // 10] gives num2 = 11 and "08:00 - 11:00".
                Integer num1 = selList.get(0);
                int num2 = num1 + selList.size();
                if (num1 < 10) {
                    if (num2 < 10) {
                        tvSelectTime.setText("0" + num1 + ":00 - 0" + num2 + ":00");
                    } else {
                        tvSelectTime.setText("0" + num1 + ":00 - " + num2 + ":00");
                    }
                } else {
                    tvSelectTime.setText(num1 + ":00 - " + num2 + ":00");
                }

                // isSetBylist ends true only if every selected hour is non-zero; the first 0 sets
                // it false and stops the loop, so values [15, 0, 15] show the closed state.
                for (int j = 0; j < selList.size(); j++) {
                    Integer integer = selList.get(j);
                    LogBox.v("---111当前值:" + integer);
                    int value = proContentBeans.get(integer).getValue();
                    LogBox.v("---111当前下标:" + integer + ",当前值：" + value);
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

    /**
     * Formats a one-hour label with zero padding: index 5 gives "05:00 - 06:00", index 9 takes the
     * middle branch for "09:00 - 10:00", and 14 gives "14:00 - 15:00". Only value 15 shows as
     * open.
     */
    private void showSelectData(int index, ProContentBean bean) {
        if ((index + 1) < 10) {
            tvSelectTime.setText("0" + index + ":00 - 0" + (index + 1) + ":00");
        } else if (index < 10) {
            tvSelectTime.setText("0" + index + ":00 - " + (index + 1) + ":00");
        } else {
            tvSelectTime.setText(index + ":00 - " + (index + 1) + ":00");
        }

        if (bean.getValue() == 15) {
            showOpenAndClose(true);
        } else {
            showOpenAndClose(false);
        }
    }

    /**
     * Disables the option matching the current state, so only the opposite one can be clicked, and
     * swaps the two icons to match.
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
     * Scales by display density and adds 0.5 before truncating, which rounds positive input to the
     * nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
     */
    public int dpToPx(float dp) {
        float scale = this.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
