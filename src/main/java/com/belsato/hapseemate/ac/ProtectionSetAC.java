/*
 * Edits the hourly arming schedule of one weekday for a camera host, then sends the whole week's
 * schedule back to the host. On create it reads the host id, the day being edited, a week byte
 * table and 24 hour beans from the intent extras, and builds three lists: hour labels, arrow
 * markers and hour content. Picking an hour arrives as an EventBus ProitemMove event and fills the
 * right-hand panel. The panel's two checkboxes write 0x0f or 0x00 into that hour's bean. Save
 * packs the 24 hours into 12 bytes on a pool thread, copies them into the edited day and every
 * toggled day of the week table, and sends one command. Replies come in through the IpCamInterFace
 * callbacks and pass through a Handler, and on a zero result code the screen posts a refresh event
 * and closes.
 */
package com.belsato.hapseemate.ac;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.adapter.ProtectionArrowAdapter;
import com.belsato.hapseemate.ui.adapter.ProtectionContentSetAdapter;
import com.belsato.hapseemate.ui.adapter.ProtectionRuleSetAdapter;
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
import com.belsato.own.md.old.ProArrowBean;
import com.belsato.own.md.old.ProContentBean;
import com.belsato.own.md.old.ProRuleBean;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 布防设置-设置界面
 */
public class ProtectionSetAC extends AppCompatActivity implements View.OnClickListener, IpCamInterFace {
    /**
     * Calendar day constant, from SUNDAY (1) to SATURDAY (7), for the day being edited; it picks
     * the disabled day button, the title text and the 12-byte slot of dayAll that always receives
     * the edited hours.
     */
    private int timeValue;
    private String dev_type;
    /**
     * Host id from the "_did" extra, used to look up the host and to address the save command.
     */
    public String DID;
    private CameraMate hostDevBean;
    RelativeLayout rlContentRight;
    TitleView titleView;
    RecyclerView rvRule, rvCentent, rvArrow;
    ProtectionRuleSetAdapter adapter;
    ProtectionArrowAdapter arrowAdapter;
    ProtectionContentSetAdapter contentAdapter;
    Button btMon, btTue, btWed, btThu, btFri, btSatu, btSun;
    TextView tvSelectTime;
    CheckBox cbOpen, cbClose;
    /**
     * Shared manager singleton; this activity registers itself as its callback listener in
     * onCreate and removes itself in onDestroy.
     */
    private IpCamManager m_IpCamManager = null;
    /**
     * Sunday comes first, so index i maps to the Calendar constant i + 1 in checkCopy.
     */
    List<Button> bts = new ArrayList<>();
    List<ProArrowBean> arrowBeans = new ArrayList<>();
    List<ProRuleBean> proRuleBeans = new ArrayList<>();
    List<ProContentBean> proContentBeans = new ArrayList<>();
    /**
     * Bean shown in the right-hand panel; the checkbox listeners write into it, so it must be
     * non-null before any checkbox changes state.
     */
    ProContentBean selectBean;
    /**
     * One day's 24 hours packed into 12 bytes, two hours per byte, rebuilt on every save.
     */
    byte[] day = new byte[12];
    /**
     * Replaced in onCreate by the "byts" extra, and null if that extra is absent; only its first
     * 88 bytes are used.
     */
    byte[] ds = new byte[88 + 4];
    /**
     * Week table of seven 12-byte day slots at offset (day - 1) * 12, so Sunday is at 0 and
     * Saturday at 72; bytes 84 to 87 keep whatever was copied from ds, because copyData never
     * writes them.
     */
    byte[] dayAll = new byte[88];
    byte[] day1 = new byte[12];
    byte[] day2 = new byte[12];
    byte[] day3 = new byte[12];
    byte[] day4 = new byte[12];
    byte[] day5 = new byte[12];
    byte[] day6 = new byte[12];
    byte[] day7 = new byte[12];

    /**
     * Selected hour, 0 to 23, used as the index into both proContentBeans and arrowBeans.
     */
    int selectIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_protection_set);
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarColorInt(Color.parseColor("#2abda0"))
                .navigationBarColorInt(Color.BLACK)
                .autoDarkModeEnable(true).init();
        // Registration lets onProMove receive hour picks; onDestroy unregisters it.
        EventBusBox.getDefault(this).register(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            dev_type = bundle.getString("dev_type");
            DID = bundle.getString("_did");
            // Falls back to Sunday when no day is passed.
            timeValue = bundle.getInt("time_index", Calendar.SUNDAY);
            ds = bundle.getByteArray("byts");
            // Unchecked cast; the list must be non-empty for onCreate and hold at least 24 beans
            // for save, which reads indexes 0 to 23.
            proContentBeans = (List<ProContentBean>) bundle.getSerializable("data");
        }
        hostDevBean = OWN.own().getHost(DID);
        m_IpCamManager = IpCamManager.getInstance();
        // The host lookup and the manager are both required, so without them the activity shows an
        // error and finishes before any view is set up.
        if (m_IpCamManager == null || hostDevBean == null) {
            IoCtrl.showMesg(this, getString(R.string.init_fail));
            finish();
            return;
        }
        m_IpCamManager.setIpCamInterFace(this);
        // Copies only when at least 92 bytes arrived; otherwise dayAll stays zero-filled, and days
        // that are not written on save are sent as zeros.
        if (ds != null && ds.length >= 88 + 4) System.arraycopy(ds, 0, dayAll, 0, dayAll.length);
        initView();
        // The rule and arrow lists must be filled before handleViewByData builds the adapters over
        // them.
        ininRuleData();
        initArrowData();
        handleViewByData();
        // Must be assigned before showSelectData, because setting the checkboxes there fires their
        // listeners, which call selectBean.setSet.
        selectBean = proContentBeans.get(selectIndex);
        showSelectData(selectIndex, selectBean);
        LogBox.v("---原始值：" + Arrays.toString(dayAll));
        // Highlights hour 0 in the content list, matching the arrow that initArrowData preselects.
        for (int i = 0; i < proContentBeans.size(); i++) {
            if (selectIndex == i) {
                proContentBeans.get(i).setSelect(true);
            } else {
                proContentBeans.get(i).setSelect(false);
            }
        }
        contentAdapter.notifyDataSetChanged();
    }

    private void initView() {
        rvRule = findViewById(R.id.rv_protection_rule);
        rvCentent = findViewById(R.id.rv_protection_content);
        rvArrow = findViewById(R.id.rv_protection_allow);
        rlContentRight = findViewById(R.id.rl_content_right);
        btMon = findViewById(R.id.bt_Mon);
        btTue = findViewById(R.id.bt_Tue);
        btWed = findViewById(R.id.bt_Wednes);
        btThu = findViewById(R.id.bt_Thurs);
        btFri = findViewById(R.id.bt_Fri);
        btSatu = findViewById(R.id.bt_Satur);
        btSun = findViewById(R.id.bt_Sun);
        tvSelectTime = findViewById(R.id.tv_pro_select_time);
        cbOpen = findViewById(R.id.cb_protection_choose);
        cbClose = findViewById(R.id.cb_protection_unchoose);
        btMon.setOnClickListener(this);
        btTue.setOnClickListener(this);
        btWed.setOnClickListener(this);
        btThu.setOnClickListener(this);
        btFri.setOnClickListener(this);
        btSatu.setOnClickListener(this);
        btSun.setOnClickListener(this);
        // The list order is Sunday to Saturday, unlike the click wiring above, so positions line
        // up with the Calendar constants.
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
        // The edited day's button is disabled so it can't be toggled as a copy target;
        // copyData(timeValue) writes that day's slot regardless.
        setButtonUnable(timeValue);
        // The checkboxes act as a pair: checking one unchecks the other and sets the selected hour
        // to 0x0f (open) or 0x00 (closed). Unchecking a box does nothing by itself.
        cbOpen.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                selectBean.setSet(true);
                cbClose.setChecked(false);
                // Both the panel bean and the list entry at selectIndex are updated, because save
                // reads only the list.
                proContentBeans.get(selectIndex).setSet(true);
                proContentBeans.get(selectIndex).setValue(0x0f);
                contentAdapter.notifyDataSetChanged();
            }
        });
        cbClose.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                selectBean.setSet(false);
                cbOpen.setChecked(false);
                proContentBeans.get(selectIndex).setSet(false);
                proContentBeans.get(selectIndex).setValue(0x00);
                contentAdapter.notifyDataSetChanged();
            }
        });
    }

    private void suitDataAndSendCmd() {
        // Runs on a pool thread, reading the beans and writing day and dayAll off the main thread.
        ThreadManager.getThreadPollProxy().execute(() -> {
            int enable = 0x00;
            // Byte i holds hours 2i and 2i + 1, with the even hour's string first; for example, i
            // = 3 packs hours 6 and 7 into day[3].
            for (int i = 0; i < 12; i++) {
                int one = proContentBeans.get(i * 2).getValue();
                int two = proContentBeans.get(i * 2 + 1).getValue();
                // The enable flag becomes 1 if any hour of the edited day is 0x0f; hours already
                // in other day slots of dayAll are not checked.
                if (one == 0x0f || two == 0x0f) {
                    enable = 0x01;
                }
                String oneS = StringUtil.tenToanyHexNumberNew(one);
                String twoS = StringUtil.tenToanyHexNumberNew(two);
                String OE = oneS + twoS;
                LogBox.v("---原始二进制:" + OE);
                // The two converted strings are joined and turned into one byte by
                // StringUtil.bit2byte.
                day[i] = StringUtil.bit2byte(OE);
            }
            //12个字节转换成十六进制数的字节
            copyData(timeValue);
            checkCopy();
            LogBox.v("---提交值：" + Arrays.toString(dayAll));
            // The request carries the full 88-byte week table plus the enable flag.
            byte[] buffer = IoCtrl.SMsgIoctrlSetIpcMdEnableFlagsReq.createBuff(dayAll, enable);
            // Sent to this host as type 33040; the handler's 33041 case processes the reply.
            CMD_Head head = new CMD_Head(DID, 0, 33040, buffer);
            m_IpCamManager.sendCmd(head);
        });
    }

    /**
     * Builds 25 labels from "00:00" to "24:00", one more than the hours so the last row closes the
     * day; for example, i = 7 gives "07:00" and i = 15 gives "15:00". Rows 0, 6, 12, 18 and 24 are
     * marked as headers.
     */
    private void ininRuleData() {
        for (int i = 0; i < 25; i++) {
            ProRuleBean proRuleBean;
            if (i < 10) {
                proRuleBean = new ProRuleBean(false, "0" + i + ":00");
            } else {
                proRuleBean = new ProRuleBean(false, i + ":00");
            }
            if (i == 0 || i == 6 || i == 12 || i == 18 || i == 24) {
                proRuleBean.setHeader(true);
            }
            proRuleBeans.add(proRuleBean);
        }
    }

    /**
     * One arrow per hour, with the first selected to match the initial selectIndex of 0.
     */
    private void initArrowData() {
        for (int i = 0; i < 24; i++) {
            ProArrowBean proArrowBean = new ProArrowBean();
            if (i == 0) {
                proArrowBean.setSelect(true);
            } else {
                proArrowBean.setSelect(false);
            }
            arrowBeans.add(proArrowBean);
        }
    }

    /**
     * Keeps exactly one arrow selected, the one at index, and clears the rest.
     */
    private void upArrowData(int index) {
        for (int i = 0; i < arrowBeans.size(); i++) {
            if (index == i) {
                arrowBeans.get(i).setSelect(true);
            } else {
                arrowBeans.get(i).setSelect(false);
            }
        }
        arrowAdapter.notifyDataSetChanged();
    }

    /**
     * Creates the adapters that the later notifyDataSetChanged calls rely on, so it must run
     * before any selection or checkbox change.
     */
    private void handleViewByData() {
        rvRule.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ProtectionRuleSetAdapter(R.layout.item_protection_rule_set, R.layout.item_protection_rule_hint_set, proRuleBeans);
        rvRule.setAdapter(adapter);
        rvCentent.setLayoutManager(new LinearLayoutManager(this));
        contentAdapter = new ProtectionContentSetAdapter(proContentBeans);
        rvCentent.setAdapter(contentAdapter);
        rvArrow.setLayoutManager(new LinearLayoutManager(this));
        arrowAdapter = new ProtectionArrowAdapter(arrowBeans);
        rvArrow.setAdapter(arrowAdapter);
    }

    /**
     * Shows the day name in the title and greys out and disables that day's button; a tag outside
     * 1 to 7 matches no case and changes nothing.
     */
    private void setButtonUnable(int tag) {
        switch (tag) {
            case Calendar.SUNDAY:
                titleView.onData("周日");
                btSun.setEnabled(false);
                btSun.setTextColor(getResources().getColor(R.color.protection_content_unpress));
                btSun.setBackground(getResources().getDrawable(R.drawable.shape_protection_btn_unpress));
                break;
            case Calendar.MONDAY:
                titleView.onData("周一");
                btMon.setEnabled(false);
                btMon.setTextColor(getResources().getColor(R.color.protection_content_unpress));
                btMon.setBackground(getResources().getDrawable(R.drawable.shape_protection_btn_unpress));
                break;
            case Calendar.TUESDAY:
                titleView.onData("周二");
                btTue.setEnabled(false);
                btTue.setTextColor(getResources().getColor(R.color.protection_content_unpress));
                btTue.setBackground(getResources().getDrawable(R.drawable.shape_protection_btn_unpress));
                break;
            case Calendar.WEDNESDAY:
                titleView.onData("周三");
                btWed.setEnabled(false);
                btWed.setTextColor(getResources().getColor(R.color.protection_content_unpress));
                btWed.setBackground(getResources().getDrawable(R.drawable.shape_protection_btn_unpress));
                break;
            case Calendar.THURSDAY:
                titleView.onData("周四");
                btThu.setEnabled(false);
                btThu.setTextColor(getResources().getColor(R.color.protection_content_unpress));
                btThu.setBackground(getResources().getDrawable(R.drawable.shape_protection_btn_unpress));
                break;
            case Calendar.FRIDAY:
                titleView.onData("周五");
                btFri.setEnabled(false);
                btFri.setTextColor(getResources().getColor(R.color.protection_content_unpress));
                btFri.setBackground(getResources().getDrawable(R.drawable.shape_protection_btn_unpress));
                break;
            case Calendar.SATURDAY:
                titleView.onData("周六");
                btSatu.setEnabled(false);
                btSatu.setTextColor(getResources().getColor(R.color.protection_content_unpress));
                btSatu.setBackground(getResources().getDrawable(R.drawable.shape_protection_btn_unpress));
                break;
        }
    }

    /**
     * A tag of "1" marks a day toggled on as a copy target; position 0 (Sunday) maps to
     * copyData(1). toString is used because setButtonSelect stores Integer tags, and each button
     * needs a non-null tag here or the call throws.
     */
    private void checkCopy() {
        for (int i = 0; i < bts.size(); i++) {
            if (bts.get(i).getTag().toString().equals("1")) {
                copyData(i + 1);
            }
        }
    }

    /**
     * Copies day into slot offset (value - 1) * 12; for example, WEDNESDAY (4) goes to offset 36.
     * Any other value copies nothing.
     */
    private void copyData(int value) {
        switch (value) {
            case Calendar.SUNDAY:
                LogBox.v("----arraycopy 周天");
                System.arraycopy(day, 0, dayAll, 0, 12);
                break;
            case Calendar.MONDAY:
                LogBox.v("----arraycopy 周一");
                System.arraycopy(day, 0, dayAll, 12, 12);
                break;
            case Calendar.TUESDAY:
                LogBox.v("----arraycopy 周二");
                System.arraycopy(day, 0, dayAll, 24, 12);
                break;
            case Calendar.WEDNESDAY:
                LogBox.v("----arraycopy 周三");
                System.arraycopy(day, 0, dayAll, 36, 12);
                break;
            case Calendar.THURSDAY:
                LogBox.v("----arraycopy 周四");
                System.arraycopy(day, 0, dayAll, 48, 12);
                break;
            case Calendar.FRIDAY:
                LogBox.v("----arraycopy 周五");
                System.arraycopy(day, 0, dayAll, 60, 12);
                break;
            case Calendar.SATURDAY:
                LogBox.v("----arraycopy 周六");
                System.arraycopy(day, 0, dayAll, 72, 12);
                break;
        }
    }

    /**
     * Toggles the tag between 0 and 1 along with the colors; any tag other than "0" counts as on
     * and is switched off.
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

    /**
     * Detaches from both the camera manager and EventBus so neither keeps calling a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (m_IpCamManager != null) m_IpCamManager.removeIpCamInterFace(this);
        EventBusBox.getDefault(this).unregister(this);
    }

    /**
     * Each day button toggles only its own copy-target state.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_Sun:
                setButtonSelect(btSun);
                break;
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
        }
    }

    /**
     * Hands the connect result to the handler, with the connect code as what and no payload.
     */
    @Override
    public void onConnect(P2p_Action_Response mActionResponse) {
        if (mActionResponse != null) {
            String did = mActionResponse.did;
            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", null);
            Message msg = handler.obtainMessage();
            msg.what = mActionResponse.ret_Connect;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    /**
     * Hands the incoming command to the handler, with the first ioCtrlType as what and the payload
     * under "resp", so processing runs on the handler's looper.
     */
    @Override
    public void onCmdIn(P2p_Action_Response mActionResponse) {
        if (mActionResponse != null) {
            LogBox.v("----ProtectionSetAC onCmdIn");
            byte[] data = mActionResponse.ret_CmdIn.data;
            int[] type = mActionResponse.ret_CmdIn.ioCtrlType;
            String did = mActionResponse.did;
            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", data);
            Message msg = handler.obtainMessage();
            msg.what = type[0];
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onVideo(P2p_Action_Response mActionResponse) {
    }

    @Override
    public void onCmdOut(P2p_Action_Response mActionResponse) {
    }

    @Override
    public void onLanSearch(ArrayList<LanSearchData> msg) {
    }

    /**
     * Bound to the looper of the thread that constructs the activity, which on Android is the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            Bundle bundle = msg.getData();
            byte[] data = bundle.getByteArray("resp");
            String did = bundle.getString("did");
            // Messages for hosts that aren't known are ignored.
            if (OWN.own().getHost(did) != null) {
                switch (msg.what) {
                    case 33041:
                        LogBox.v("----设置布防回调");
                        if (data != null) {
                            // The result code is a little-endian int at offset 0; only 0 counts as
                            // success, so a non-zero code or a null payload shows nothing.
                            int code = DataTransUtil.byteArrayToInt_Little(data, 0);
                            LogBox.v("----设置布防回调,data.lengh:" + data.length + ",code:" + code);
                            if (code == 0) {
                                IoCtrl.showMesg(ProtectionSetAC.this, getString(R.string.host_setting_success));
                                // Posts the refresh event before finishing, so the previous screen
                                // reloads its schedule.
                                runOnUiThread(() -> {
                                    EventBusBox.getDefault(ProtectionSetAC.this).post(new Opera.ProitemRefresh(0));
                                    finish();
                                });
                            }
                        }
                        break;
                }
            }
        }
    };

    /**
     * Fired on the main thread when an hour is picked in the content list; it reveals the panel,
     * moves the arrow, fills the panel and moves the highlight to that hour.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProMove(Opera.ProitemMove proitemMove) {
        rlContentRight.setVisibility(View.VISIBLE);
        selectBean = proitemMove.getValue();
        selectIndex = proitemMove.getIndex();
        LogBox.v("----selectIndex:" + selectIndex);
        upArrowData(selectIndex);
        showSelectData(selectIndex, selectBean);
        for (int i = 0; i < proContentBeans.size(); i++) {
            if (selectIndex == i) {
                proContentBeans.get(i).setSelect(true);
            } else {
                proContentBeans.get(i).setSelect(false);
            }
        }
        contentAdapter.notifyDataSetChanged();
    }

    /**
     * Labels hour i; for example, i = 9 gives "09:00 - 10:00" and i = 23 gives "23:00 - 24:00".
     * Any value other than 0x0f shows as closed, and if that checks cbClose, its listener rewrites
     * the hour to 0x00.
     */
    private void showSelectData(int i, ProContentBean proContentBean) {
        if (i < 10) {
            tvSelectTime.setText("0" + i + ":00 - " + (i + 1 < 10 ? "0" : "") + (i + 1) + ":00");
        } else {
            tvSelectTime.setText(i + ":00 - " + (i + 1) + ":00");
        }
        if (proContentBean.getValue() == 0x0f) {
            cbOpen.setChecked(true);
            cbClose.setChecked(false);
        } else {
            cbOpen.setChecked(false);
            cbClose.setChecked(true);
        }
    }

    /**
     * Converts dp to pixels, rounding to nearest; for example, 10 dp at density 2.75 gives 27.5 +
     * 0.5, which truncates to 28.
     */
    public int dpToPx(float dipValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
}
