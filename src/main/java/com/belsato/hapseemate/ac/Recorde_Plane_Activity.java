/*
 * Lets the user choose a start and end time, in quarter-hour steps, for a timed recording plan on
 * the camera named by the "_did" extra, and then add, edit or delete that plan through the camera
 * manager. It reads and writes the static plan list held by RecordModeActivity: in edit mode
 * (fromindex 1) it loads the entry at curindex, and before sending, onOther checks the chosen span
 * against the quarter-hour slots of every other plan. Camera callbacks come in through onConnect
 * and onCmdIn, which pack the device id and reply bytes into a Message so that the handler does
 * all processing on the thread that built the activity. The handler tracks connection state, logs
 * in once connected, and closes the screen with RESULT_OK after a successful add, edit or delete
 * reply. The activity registers itself as the manager's listener in onCreate and removes itself in
 * onDestroy.
 */
package com.belsato.hapseemate.ac;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.dialog.old.CityPickerViewDialog;
import com.belsato.hapseemate.ui.dialog.old.DialogMesg;
import com.belsato.hapseemate.ui.dialog.old.DialogSingleButtonMesg;
import com.belsato.hapseemate.ui.dialog.old.ProgressDialogMesg;
import com.belsato.hapseemate.ui.other.TitleView;
import com.belsato.own.app.OWN;
import com.belsato.own.box.DataTransUtil;
import com.belsato.own.box.IoCtrl;
import com.belsato.own.box.LogBox;
import com.belsato.own.md.db.Device;
import com.belsato.own.md.mate.CameraMate;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.ixrelor.ipcam.lib.control.Ret_Cmd;
import com.gyf.immersionbar.ImmersionBar;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.util.ArrayList;

public class Recorde_Plane_Activity extends AppCompatActivity implements View.OnClickListener, IpCamInterFace {
    private TextView tv_title;
    private LinearLayout start_recode, end_recode;
    private Button btn_del_plan;
    private IpCamManager m_IpCamManager;
    /**
     * Device id from the intent; the handler compares each reply's id with it so that only this
     * camera's replies close the progress dialog.
     */
    private String DID;
    private CameraMate hostDevBean;
    private TextView start_record_time, end_record_time;
    /**
     * Hour labels 00 to 24 for the end picker, so that an end of 24:00 can be chosen;
     * options11Items holds 00 to 23 for the start picker and options2Items holds the four minute
     * labels 00, 15, 30 and 45.
     */
    private final ArrayList<String> options1Items = new ArrayList<>();
    private final ArrayList<String> options11Items = new ArrayList<>();
    private final ArrayList<String> options2Items = new ArrayList<>();
    /**
     * Shown while an add, edit or delete command is pending; the handler dismisses it and sets it
     * to null, and that null check keeps a late reply from showing a second message.
     */
    private ProgressDialogMesg progress_dialog;

    private final int curcnt = 0;
    /**
     * 0 means a new plan is being added and 1 means the plan at curindex is being edited; the
     * 33141 reply is read differently for each.
     */
    private int fromindex = 0;

    /**
     * Picker positions used to preselect the dialogs: the hour index equals the hour and the
     * minute index is minute / 15.
     */
    private int starthourindex = 0, starminindex = 0, endhourindex = 0, endminindex = 0;
    /**
     * -1 means not chosen yet, and onOther refuses to send while any of the four is negative; they
     * are bytes because they go straight into the plan request buffers.
     */
    private byte starthour = -1, startmin = -1, endhour = -1, endmin = -1;
    /**
     * Position in RecordModeActivity.list of the plan being edited; it stays -1 when adding, which
     * disables delete and means no plan is skipped in the overlap check.
     */
    private int curindex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorde__plane);
        // 初始化沉浸式
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarColorInt(Color.parseColor("#2abda0")).navigationBarColorInt(Color.BLACK).autoDarkModeEnable(true).init();
        DID = getIntent().getStringExtra("_did");
        hostDevBean = OWN.own().getHost(DID);
        m_IpCamManager = IpCamManager.getInstance();
        // Both the host record and the manager are needed; without them only an init failure
        // message is shown, and no views are bound, no pickers filled and no listener registered.
        if (hostDevBean != null && m_IpCamManager != null) {
            // Registering here is what routes connection and command replies to onConnect and
            // onCmdIn.
            m_IpCamManager.setIpCamInterFace(this);
            fromindex = getIntent().getIntExtra("fromindex", 0);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            bindElement();
            inithour();
            initminute();
            // In edit mode the four times come from the shared list entry, and the picker
            // positions are derived from them; for example 13:45 gives starthourindex 13 and
            // starminindex 3.
            if (fromindex == 1) {
                curindex = getIntent().getIntExtra("curindex", 0);
                // If curindex is out of range the times stay -1, so the page opens empty and
                // onOther asks the user to choose times.
                if (curindex < RecordModeActivity.list.size()) {
                    starthour = RecordModeActivity.list.get(curindex).starthour;
                    startmin = RecordModeActivity.list.get(curindex).startminute;
                    endhour = RecordModeActivity.list.get(curindex).endhour;
                    endmin = RecordModeActivity.list.get(curindex).endminute;
                    starthourindex = starthour;
                    starminindex = startmin / 15;
                    endhourindex = endhour;
                    endminindex = endmin / 15;
                    start_record_time.setText(String.format("%02d:%02d", RecordModeActivity.list.get(curindex).starthour, RecordModeActivity.list.get(curindex).startminute));
                    end_record_time.setText(String.format("%02d:%02d", RecordModeActivity.list.get(curindex).endhour, RecordModeActivity.list.get(curindex).endminute));
                }
            }
        } else {
            IoCtrl.showMesg(this, getString(R.string.init_fail));
        }

    }

    /**
     * Wires the title bar's back action and its extra button, which submits through onOther; the
     * two time rows and the delete button go to onClick.
     */
    private void bindElement() {
        TitleView rtv = findViewById(R.id.acRecordPlaneTitle);
        rtv.onData(R.string.recore_plane_title);
        rtv.onBack((Activity) this);
        rtv.onOther(R.drawable.recode_date_yes_bg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOther();
            }
        });

        btn_del_plan = findViewById(R.id.btn_del_plan);
        start_recode = findViewById(R.id.start_recode01);
        end_recode = findViewById(R.id.end_recode01);
        start_record_time = findViewById(R.id.start_record_time);
        end_record_time = findViewById(R.id.end_record_time);
        start_recode.setOnClickListener(this);
        end_recode.setOnClickListener(this);
        btn_del_plan.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds the hour labels by appending the localized hours suffix to a two-digit number; the
     * picker's chosen position is used directly as the hour, so the label order must match 0, 1, 2
     * and so on.
     */
    private void inithour() {
        for (int i = 0; i < 25; i++) {
            options1Items.add(String.format("%02d%s", i, getString(R.string.hours)));
        }
        for (int i = 0; i < 24; i++) {
            options11Items.add(String.format("%02d%s", i, getString(R.string.hours)));
        }
        Log.i("BelsaTo", "options1Items:" + options1Items.toString());
    }

    /**
     * The minute picker's position is multiplied by 15 elsewhere, so these four labels must stay
     * in 0, 15, 30, 45 order.
     */
    private void initminute() {
        for (int i = 0; i < 4; i++) {
            options2Items.add(String.format("%02d%s", i * 15, getString(R.string.min)));
        }
        Log.i("BelsaTo", "options1Items:" + options2Items.toString());

    }

    /**
     * Validates the chosen span, checks it against the other plans in quarter-hour slots, and then
     * sends an add or edit request; any failed check shows a message and returns before the
     * progress dialog appears.
     */
    private void onOther() {
        if (starthour < 0 || startmin < 0
                || endhour < 0 || endmin < 0) {
            IoCtrl.showMesg(this, getString(R.string.reocode_select_tip));
            return;
        }
        // A plan whose start equals its end covers no time and is rejected.
        if (starthour == endhour && startmin == endmin) {
            IoCtrl.showMesg(this, getString(R.string.plan_is_same_tip));
            return;
        }
        // The overlap check runs only when other plans exist; with an empty list the request is
        // sent right away.
        if (RecordModeActivity.list.size() > 0) {
            // one slot per quarter hour of the day, 1 = taken by another plan
            byte[] times = new byte[96];
            StringBuffer stringBuffer = new StringBuffer();
            for (AVIOCTRLDEFs.stTimerPlan strTiemUtil : RecordModeActivity.list
            ) {
                Log.i("BelsaTo", "plan.index:" + strTiemUtil.index+"--curindex:"+curindex);
                // The plan being edited is matched by its plan index, not its list position, and
                // skipped so that its own old span does not count as a conflict.
                if (curindex >= 0 && strTiemUtil.index == RecordModeActivity.list.get(curindex).index) {
                    continue;
                } else {
                    // Slot number is hour * 4 + minute / 15; for example 22:30 gives 90 and an end
                    // of 24:00 gives 96.
                    int startinex = strTiemUtil.starthour * 4 + strTiemUtil.startminute / 15;
                    int endindex = strTiemUtil.endhour * 4 + strTiemUtil.endminute / 15;
                    // Plans whose slot numbers fall outside 0..96 are left out of the map.
                    if (startinex < 0 || startinex > 96 || endindex < 0 || endindex > 96) {
                        continue;
                    }
                    int cnt = 0;
                    // A start after the end means the plan crosses midnight; for example 22:00
                    // (88) to 02:00 (8) gives 96 - 88 + 8 = 16 slots.
                    if (startinex > endindex) {
                        cnt = 96 - startinex + endindex;
                    } else {
                        cnt = endindex - startinex;
                    }
                    // Marks cnt slots beginning at the start slot, so the end slot itself stays
                    // free; for example 08:00 (32) to 09:00 (36) marks 32 to 35.
                    for (int i = 0; i < cnt; i++) {
                        if (startinex > endindex) {
                            int newindex = startinex + i;
                            // Slots past 95 wrap to the start of the day; in the 22:00 to 02:00
                            // example slots 88 to 95 and then 0 to 7 are marked.
                            if (newindex >= 96) {
                                times[newindex - 96] = 1;
                            } else {
                                times[newindex] = 1;
                            }
                        } else if (startinex == 0) {
                            times[startinex + i] = 1;
                        } else {
                            times[startinex + i] = 1;
                        }
                    }
                    Log.i("BelsaTo", "startinex:" + startinex + "--endindex:" + endindex);
                    LogBox.v("----startinex:" + startinex + "--endindex:" + endindex);
                }
            }
            // Turns the map into a 96-character string of 0s and 1s, so that occupied slots can be
            // found with substring and contains.
            for (int i = 0; i < 96; i++) {
                stringBuffer.append(times[i]);
            }
            Log.i("BelsaTo", "timestr:" + stringBuffer);
            LogBox.v("-----timestr:" + stringBuffer);
            int newstartindex = starthour * 4 + startmin / 15;
            int newendindex = endhour * 4 + endmin / 15;
            LogBox.v("-----newstartindex:" + newstartindex + ",newendindex:" + newendindex);
            // For a new span that crosses midnight, slots from its start to 95 and from 0 up to
            // its end slot (exclusive) must all be free.
            if (newstartindex > newendindex) {
                LogBox.v("-----newstartindex > newendindex");
                String substring_start = stringBuffer.substring(newstartindex);
                String substring_end = stringBuffer.substring(0, newendindex);
                if (substring_start.contains("1")) {
                    IoCtrl.showMesg(this, getString(R.string.plan_is_added_tip));
                    return;
                } else if (substring_end.contains("1")) {
                    IoCtrl.showMesg(this, getString(R.string.plan_is_added_tip));
                    return;
                }
            } else {
                LogBox.v("-----newstartindex <= newendindex");
                // Makes newendindex the last slot the new plan covers; for example 08:00 to 09:00
                // gives 32 to 35.
                newendindex = newendindex - 1;
                LogBox.v("-----截取值：" + stringBuffer.substring(newstartindex, newendindex));
                // If the start slot sits just past the adjusted end, the span is empty and the
                // method returns without sending.
                if (newstartindex == newendindex + 1) {
                    return;
                } else if (newendindex == newstartindex) {
                    //如果开始到结束都是为1，则被占用,有相等的值
                    if (String.valueOf(stringBuffer.charAt(newstartindex)).equals("1")) {
                        IoCtrl.showMesg(this, getString(R.string.plan_is_added_tip));
                        return;
                    }
                } else {
                    // The end argument is newendindex + 1 because substring excludes it, so the
                    // last covered slot is included in the check.
                    String substring = stringBuffer.substring(newstartindex, newendindex + 1);
                    if (substring.contains("1")) {
                        IoCtrl.showMesg(this, getString(R.string.plan_is_added_tip));
                        return;
                    }
                }
            }
        }

        // The dialog stays up until the handler receives the 33141 reply.
        progress_dialog = new ProgressDialogMesg(this, getString(R.string.dialog_loading), true);
        progress_dialog.show();
        if (fromindex == 0) {
            // Picks the lowest plan index from 1 to 20 that no existing plan uses; with an empty
            // list it is 1, and if all 20 are taken index stays 0.
            byte index = 0;
            if (RecordModeActivity.list.size() > 0) {
                // first free plan index from 1 to 20
                for (int i = 1; i < 21; i++) {
                    boolean isFill = false;
                    for (AVIOCTRLDEFs.stTimerPlan strTiemUtil : RecordModeActivity.list
                    ) {
                        if (strTiemUtil.index == i) {
                            isFill = true;
                            break;
                        }
                    }
                    Log.i("BelsaTo", "index:" + index + "--i:" + i);
                    if (!isFill) {
                        index = (byte) i;
                        break;
                    }
                }
            } else {
                index = 1;
            }

            Log.i("BelsaTo", "index:" + index);
            // The request buffer carries the plan index and the four time bytes and goes out with
            // command type 33140; the handler's 33141 case takes the result.
            byte[] rebyte = AVIOCTRLDEFs.SMsgIoctrlAddTimerPlanReq.createBuff(index, starthour, startmin, endhour, endmin);
            CMD_Head cmd_head = new CMD_Head(DID, 0, 33140, rebyte);
            m_IpCamManager.sendCmd(cmd_head);

        } else {
            // Editing sends the same command type with the existing plan's own index; since
            // fromindex is 1, the handler treats the reply as an edit result.
            byte[] rebyte = AVIOCTRLDEFs.SMsgIoctrlAddTimerPlanReq.createBuff(RecordModeActivity.list.get(curindex).index, starthour, startmin, endhour, endmin);
            CMD_Head cmd_head = new CMD_Head(DID, 0, 33140, rebyte);
            m_IpCamManager.sendCmd(cmd_head);
            Log.i("BelsaTo", "修改 index:" + RecordModeActivity.list.get(curindex).index);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_recode01:

                // The start picker offers hours 00 to 23 and the four quarter-hour choices,
                // preselected at the current positions.
                new CityPickerViewDialog<String>(this, new CityPickerViewDialog.setOnCitySelectListener() {
                    @Override
                    public void onCitySelect(int options1, int options2, int options3, View v) {
                        // Choosing the same time again changes nothing.
                        if (options1 == starthour && options2 == startmin / 15) {
                            return;
                        }
                        starthour = (byte) options1;
                        // The picker position is turned into minutes; for example position 2 gives
                        // 30.
                        startmin = (byte) (options2 * 15);
                        starthourindex = options1;
                        starminindex = options2;
                        start_record_time.setText(String.format("%02d:%02d", starthour, startmin));
                    }
                }, starthourindex, starminindex).show(options11Items, options2Items);
                break;
            case R.id.end_recode01:
                // The end picker uses the 25-entry hour list, so an end of 24:00 can be chosen.
                new CityPickerViewDialog<String>(this, new CityPickerViewDialog.setOnCitySelectListener() {
                            @Override
                            public void onCitySelect(int options1, int options2, int options3, View v) {
                                if (options1 == endhour && options2 == endmin / 15) {
                                    return;
                                }
                                // An end after 24:00, or an end of 00:00, only shows a hint dialog
                                // and leaves the end time unchanged.
                                if ((options1 == 24 && options2 != 0) || (options1 == 0 && options2 == 0)) {
                                    DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
                                    dialogSingleButtonMesg.showDialog(Recorde_Plane_Activity.this,
                                            getText(R.string.dialog_hint).toString(),
                                            getText(R.string.plan_is_endtime_tip).toString(),
                                            getText(R.string.recode_setting_off).toString(),
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    dialogSingleButtonMesg.dismissDialog();
                                                }
                                            });
                                } else {
                                    endhour = (byte) options1;
                                    endmin = (byte) (options2 * 15);
                                    endhourindex = options1;
                                    endminindex = options2;
                                    end_record_time.setText(String.format("%02d:%02d", endhour, endmin));
                                }
                            }
                        }
                        , endhourindex, endminindex
                ).show(options1Items, options2Items);
                break;
            case R.id.btn_del_plan:
                // Cancel only closes the dialog; the OK listener sends the delete request.
                DialogMesg dmesg = new DialogMesg();
                dmesg.showDialog(this,
                        getText(R.string.dialog_hint).toString(),
                        getText(R.string.host_delete_file).toString(),
                        getText(R.string.cancel).toString(),
                        getText(R.string.ok).toString(),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dmesg.dismissDialog();
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dmesg.dismissDialog();
                                // Deleting needs an existing plan (curindex not -1) and a
                                // logged-in host; the request repeats the plan's index and times
                                // and uses command type 33142, whose 33143 reply the handler
                                // processes.
                                if (curindex >= 0 && checkHostState(Recorde_Plane_Activity.this, hostDevBean)) {
                                    byte[] rebyte = AVIOCTRLDEFs.SMsgIoctrlDelTimerPlanReq.createBuff(
                                            RecordModeActivity.list.get(curindex).index,
                                            RecordModeActivity.list.get(curindex).starthour,
                                            RecordModeActivity.list.get(curindex).startminute,
                                            RecordModeActivity.list.get(curindex).endhour,
                                            RecordModeActivity.list.get(curindex).endminute);
                                    CMD_Head cmd_head = new CMD_Head(DID, 0, 33142, rebyte);
                                    m_IpCamManager.sendCmd(cmd_head);
                                }
                            }
                        });
                break;
        }
    }

    /**
     * Each message's what is either a connection result code or a command reply type, and its data
     * holds the device id under "did" and the reply bytes under "resp".
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bdle = msg.getData();
            byte[] resp = bdle.getByteArray("resp");
            String did = bdle.getString("did");
            CameraMate dev = OWN.own().getHost(did);
            // Replies for a device not found among the hosts are dropped.
            if (dev == null)
                return;
            switch (msg.what) {
                // The online values used here are 0 disconnected, 1 connecting, 2 logged in, 3
                // wrong password and 5 too many connections, matching the messages in
                // checkHostState.
                case 0:
                    dev.online = 0;
                    break;
                case 1:
                    dev.online = 1;
                    break;
                // Once connected, a login command of type 16 is sent with the password bytes and
                // the user id, or with 0 in place of the user id for a shared device.
                case 2:
                    dev.online = 1;
                    if (!dev.isShareDevice) {
                        CMD_Head cmd_head = new CMD_Head(did, 0, 16, IoCtrl.SLOGINReq.createBuff(dev.pw.getBytes(), OWN.own().getUserID()));
                        m_IpCamManager.sendCmd(cmd_head);
                    } else {
                        CMD_Head cmd_head = new CMD_Head(did, 0, 16, IoCtrl.SLOGINReq.createBuff(dev.pw.getBytes(), 0));
                        m_IpCamManager.sendCmd(cmd_head);
                    }
                    break;
                case 16:
                    // The first four reply bytes, read little-endian, are the login result, and 0
                    // means success.
                    int res = DataTransUtil.byteArrayToInt_Little(resp, 0);
                    if (res == 0) {
                        dev.online = 2;
                        // After a good login a password that was marked wrong is cleared, and the
                        // device's stored password is passed to Device.onKey.
                        if (dev.isWrongPwd) {
                            dev.isWrongPwd = false;
                            Device.onKey(dev.id, dev.pw);
                        }
                        // Feature bits from reply bytes 11 and 8: the first five flags are only
                        // ever set to true here, while the last two are assigned on every login.
                        if ((resp[11] & 1) == 1) {
                            dev.isSupportMonthFlag = true;
                        }
                        if ((resp[8] & 1) == 1) {
                            dev.isSupportPlanFlag = true;
                        }
                        if ((resp[8] & 2) == 2) {
                            dev.isResetFlag = true;
                        }
                        if ((resp[8] & 4) == 4) {
                            dev.isRulerViewFlag = true;
                        }
                        if ((resp[8] & 8) == 8) {
                            dev.isCloudRecordFlag = true;
                        }
                        if ((resp[8] & 0x10) == 0x10) {
                            dev.isLEDTime = true;
                        }
                        dev.isLEDView = (resp[8] & 0x20) == 0x20;
                        dev.isMobPush = (resp[8] & 0x40) == 0x40;
                        // Only a reply for this screen's camera closes the progress dialog and
                        // shows the connected message.
                        if (did.equals(DID)) {
                            if (progress_dialog != null) {
                                progress_dialog.dismiss();
                                progress_dialog = null;
                                IoCtrl.showMesg(Recorde_Plane_Activity.this, getString(R.string.connstus_connected));
                            }
                        }

                    } else {
                        // Result 3 marks the device as having too many connections; any other
                        // nonzero result flags a wrong password, sets state 3 and disconnects the
                        // device.
                        if (res == 3)
                            dev.online = 5;
                        else {
                            dev.isWrongPwd = true;
                            dev.online = 3;
                            m_IpCamManager.disConnect(dev.did);
                        }
                        if (did.equals(DID)) {
                            if (progress_dialog != null) {
                                progress_dialog.dismiss();
                                progress_dialog = null;
                                //超过最大连接数
                                if (res == 3) {
                                    IoCtrl.showMesg(Recorde_Plane_Activity.this, getString(R.string.connstus_max_number));
                                } else {
                                    IoCtrl.showMesg(Recorde_Plane_Activity.this, getString(R.string.connstus_wrong_password));
                                }
                            }
                        }
                    }
                    break;
                // Reply to the add or edit request: the dialog is always closed first, then
                // fromindex decides whether the result means add or edit.
                case 33141:
                    if (progress_dialog != null) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }
                    if (fromindex == 0) {
                        // A result of 0 finishes the screen with RESULT_OK; any other value only
                        // shows a failure message and leaves the page open.
                        int bRet = DataTransUtil.byteArrayToInt_Little(resp, 0);
                        if (bRet == 0) {
                            IoCtrl.showMesg(Recorde_Plane_Activity.this, getString(R.string.add_success));
                            setResult(RESULT_OK);
                            finish();
                            //添加成功
                        } else {
                            //添加失败
                            IoCtrl.showMesg(Recorde_Plane_Activity.this, getString(R.string.add_fail));
                        }
                    } else {
                        int ret = DataTransUtil.byteArrayToInt_Little(resp, 0);
                        Log.i("BelsaTo", "IOTYPE_USER_IPCAM_ADD_TIMER_PLAN_RESP:" + ret);
                        if (ret == 0) {
                            //修改成功
                            IoCtrl.showMesg(Recorde_Plane_Activity.this, getString(R.string.host_setting_success));
                            // On a successful edit the shared list entry is updated in place, so
                            // the list already holds the new times when this screen finishes.
                            RecordModeActivity.list.get(curindex).starthour = starthour;
                            RecordModeActivity.list.get(curindex).startminute = startmin;
                            RecordModeActivity.list.get(curindex).endhour = endhour;
                            RecordModeActivity.list.get(curindex).endminute = endmin;
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            //修改失败
                            IoCtrl.showMesg(Recorde_Plane_Activity.this, getString(R.string.host_setting_fail));
                        }
                    }
                    break;
                // Delete reply: on result 0 the entry at curindex is removed from the shared list
                // before finishing with RESULT_OK.
                case 33143:
                    if (progress_dialog != null) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }
                    int bRet = DataTransUtil.byteArrayToInt_Little(resp, 0);
                    if (bRet == 0) {
                        //删除成功
                        IoCtrl.showMesg(Recorde_Plane_Activity.this, getString(R.string.host_delete_success));
                        RecordModeActivity.list.remove(curindex);
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        //删除失败
                        IoCtrl.showMesg(Recorde_Plane_Activity.this, getString(R.string.host_delete_fail));
                    }
                    break;
            }
        }
    };

    /**
     * Turns the connection result code into the message's what, with null reply bytes, and hands
     * it to the handler so that its processing runs on the handler's thread.
     */
    @Override
    public void onConnect(P2p_Action_Response _resp) {
        if (_resp != null) {
            String did = _resp.did;
            Bundle bdle = new Bundle();
            bdle.putString("did", did);
            bdle.putByteArray("resp", null);
            Message msg = handler.obtainMessage();
            msg.what = _resp.ret_Connect;
            msg.setData(bdle);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onCmdIn(P2p_Action_Response _resp) {
        if (_resp != null) {
            Ret_Cmd ret_CmdIn = _resp.ret_CmdIn;
            byte[] data = ret_CmdIn.data;
            int[] ioCtrlType = ret_CmdIn.ioCtrlType;
            String did = _resp.did;
            Bundle bdle = new Bundle();
            bdle.putString("did", did);
            bdle.putByteArray("resp", data);
            Message msg = handler.obtainMessage();
            msg.what = ioCtrlType[0];
            msg.setData(bdle);
            handler.sendMessage(msg);
        }
    }

    /**
     * Returns true only when the device is logged in (state 2); any other state returns false
     * after a matching message, with state 3 showing a dialog and other values such as 5 showing
     * nothing.
     */
    public boolean checkHostState(Context context, CameraMate dev) {
        if (dev.online == 2) {
            return true;
        } else if (dev.online == 1) {
            IoCtrl.showMesg(context, context.getString(R.string.connstus_connecting));
        } else if (dev.online == 3) {
            DialogSingleButtonMesg exitDialog = DialogSingleButtonMesg.createDialogConfig();
            exitDialog.showDialog(this, getText(R.string.dialog_hint).toString(), getString(R.string.real_ac_rebang), getString(R.string.ok), view -> {
                exitDialog.dismissDialog();
            });
        }
        else if (dev.online == 0)
            IoCtrl.showMesg(context, context.getString(R.string.connstus_disconnect));
        return false;
    }

    /**
     * Removing the listener stops camera callbacks from reaching this activity after it is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        m_IpCamManager.removeIpCamInterFace(this);
    }

    /**
     * Outgoing command, video and LAN search callbacks are not needed by this screen and are left
     * empty.
     */
    @Override
    public void onCmdOut(P2p_Action_Response _resp) {

    }

    @Override
    public void onVideo(P2p_Action_Response _resp) {

    }

    @Override
    public void onLanSearch(ArrayList<LanSearchData> list) {

    }
}
