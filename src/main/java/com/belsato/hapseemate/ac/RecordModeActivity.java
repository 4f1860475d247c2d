/*
 * Shows a camera's recording mode, lets the user change it, and manages the device's timer
 * recording plans through the IpCamManager command channel. onCreate finds the device from the
 * "_did" extra and registers this activity as the manager's callback. If the device is online, it
 * asks for the current mode. Mode rows send a set command. Replies and connection events come
 * through onConnect and onCmdIn, are posted as Messages to the handler, and are dispatched on
 * their type code to update the indicators, the plan list and the shared device record.
 * recodeindex holds the mode the screen shows, and the static list holds the plans the adapter
 * displays.
 */
package com.belsato.hapseemate.ac;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.adapter.old.PlanListAdapter;
import com.belsato.hapseemate.ui.dialog.old.DialogMesg;
import com.belsato.hapseemate.ui.dialog.old.DialogSingleButtonMesg;
import com.belsato.hapseemate.ui.dialog.old.ProgressDialogMesg;
import com.belsato.hapseemate.ui.other.TitleView;
import com.belsato.own.app.OWN;
import com.belsato.own.box.DataTransUtil;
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
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlGetRecordReq;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlSetRecordReq;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgIoctrlDelTimerPlanReq;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgIoctrlGetTimerPlanReq;
import com.tutk.IOTC.AVIOCTRLDEFs.stTimerPlan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Acts as click listener for the mode rows, as the manager's event callback, and as the plan
 * adapter's listener for row taps and deletes.
 */
public class RecordModeActivity extends AppCompatActivity implements View.OnClickListener, IpCamInterFace, PlanListAdapter.IPlanListener {
    private ImageButton ibtn_record_mode_close;
    private ImageButton ibtn_record_mode_full;
    private ImageButton ibtn_record_mode_plan;
    private ImageButton ibtn_record_alarm;
    private RelativeLayout rl_record_close;
    private RelativeLayout rl_record_plan;
    private RelativeLayout rl_record_full_time, rl_record_alarm;
    private LinearLayout plan_recode_list;
    private RelativeLayout rl_record_add_plan;
    private ListView rv_record;
    private PlanListAdapter adapter;
    private TextView recode_plan;
    /**
     * Static, so it outlives each instance and keeps the previous id when an intent carries no
     * "_did" extra; every outgoing command and the callback filters use it.
     */
    public static String DID;
    /**
     * Position in list of the plan awaiting deletion. It is set when the confirm dialog opens,
     * used to build the delete request, and used again to remove the row when the 33143 reply
     * reports success.
     */
    private int delindex;
    private CameraMate hostDevBean;
    /**
     * Handed to the adapter in onCreate and passed to notifylistchange after each change. Being
     * static, plans from an earlier visit stay here until the next 33139 reply clears it.
     */
    public static ArrayList<stTimerPlan> list = new ArrayList<stTimerPlan>();
    /**
     * Only one loading dialog is tracked. Each reply that ends a request dismisses it and sets it
     * to null, so a later reply that finds null skips the dismiss.
     */
    private ProgressDialogMesg progress_dialog = null;
    private IpCamManager m_IpCamManager = null;
    /**
     * Mode code the screen shows as selected, -1 until the device reports one. By the indicator
     * each code switches on, plan-capable devices use 16 close, 17 alarm, 18 full time and 19
     * plan; other devices use 0 close, 1 full time and 2 plan.
     */
    private int recodeindex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_mode_activity);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        ImmersionBar.with(RecordModeActivity.this).fitsSystemWindows(true).statusBarColorInt(Color.parseColor("#2abda0")).navigationBarColorInt(Color.BLACK)
                .autoDarkModeEnable(true).init();

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            DID = bundle.getString("_did");
        }
        // getHost can return null for an unknown id; the check below then ends setup after the
        // views are bound, so no callback is registered and no request is sent.
        hostDevBean = OWN.own().getHost(DID);

        // Must run before the visibility calls below, because the row fields are only assigned
        // inside bindElement.
        bindElement();

        m_IpCamManager = IpCamManager.getInstance();

        if (hostDevBean == null || m_IpCamManager == null) {
            IoCtrl.showMesg(this, this.getString(R.string.init_fail));
            return;
        }
        // From here on the manager delivers events to onConnect and onCmdIn; onDestroy removes
        // this registration.
        m_IpCamManager.setIpCamInterFace(this);

        // The alarm and plan rows appear only when the login reply has set the plan capability bit
        // for this device.
        if (hostDevBean.isSupportPlanFlag) {
            rl_record_alarm.setVisibility(View.VISIBLE);
            rl_record_plan.setVisibility(View.VISIBLE);
        } else {
            rl_record_alarm.setVisibility(View.GONE);
            rl_record_plan.setVisibility(View.GONE);
        }

        adapter = new PlanListAdapter(this, list);
        adapter.setiPlanListener(this);
        rv_record.setAdapter(adapter);

        // ask the online device for its current record mode
        if (hostDevBean != null && hostDevBean.online == 2) {
            // The second argument is 1 for plan-capable devices, and the 787 handler then accepts
            // only codes 16 to 19; otherwise it accepts 0 or 1.
            byte[] record_req = SMsgAVIoctrlGetRecordReq.parseContent2(0, (byte) (hostDevBean.isSupportPlanFlag ? 1 : 0));
            // The handler treats type 787 as the reply to this request and reads the mode from it.
            CMD_Head cmd = new CMD_Head(DID, 0, 786, record_req);
            m_IpCamManager.sendCmd(cmd);
            progress_dialog = new ProgressDialogMesg(this, getString(R.string.dialog_loading), false);
            progress_dialog.show();

            Log.i("BelsaTo", "idplsn:" + (hostDevBean.isSupportPlanFlag ? 1 : 0));
        }
    }

    /**
     * Looks up every view this screen uses and wires the row clicks. The add row, plan list and
     * plan label start hidden until plan mode is chosen or reported. rv_record must be found here,
     * before onCreate attaches the adapter.
     */
    private void bindElement() {
        TitleView acRecordModeTitle = findViewById(R.id.acRecordModeTitle);
        acRecordModeTitle.onData(R.string.host_setting_recode_mode);
        acRecordModeTitle.onBack((Activity) this);

        ibtn_record_mode_close = (ImageButton) findViewById(R.id.ibtn_record_mode_close);
        ibtn_record_mode_full = (ImageButton) findViewById(R.id.ibtn_record_mode_full);
        ibtn_record_mode_plan = (ImageButton) findViewById(R.id.ibtn_record_mode_plan);
        ibtn_record_alarm = (ImageButton) findViewById(R.id.ibtn_record_alarm);

        rl_record_close = (RelativeLayout) findViewById(R.id.rl_record_close);
        rl_record_plan = (RelativeLayout) findViewById(R.id.rl_record_plan);
        rl_record_full_time = (RelativeLayout) findViewById(R.id.rl_record_full_time);
        rl_record_add_plan = (RelativeLayout) findViewById(R.id.rl_record_add_plan);
        recode_plan = (TextView) findViewById(R.id.recode_plan);
        rl_record_alarm = (RelativeLayout) findViewById(R.id.rl_record_alarm);

        plan_recode_list = (LinearLayout) findViewById(R.id.plan_recode_list);
        rl_record_add_plan.setVisibility(View.GONE);
        plan_recode_list.setVisibility(View.GONE);
        recode_plan.setVisibility(View.GONE);
        rl_record_add_plan.setOnClickListener(this);

        rl_record_close.setOnClickListener(this);
        rl_record_plan.setOnClickListener(this);
        rl_record_alarm.setOnClickListener(this);
        rl_record_full_time.setOnClickListener(this);

        rv_record = (android.widget.ListView) findViewById(R.id.rv_record);
    }

    @Override
    public void onClick(View v) {
        // Each mode row follows the same steps: require a logged-in device, ignore a click on the
        // mode already active, store the new code, switch the indicator, show the loading dialog,
        // and send command 784 with the code.
        switch (v.getId()) {

            case R.id.rl_record_close:
                if(hostDevBean!=null&&checkHostState(RecordModeActivity.this, hostDevBean)) {
                    // Example: on a plan-capable device already in close mode (16), the click
                    // breaks out here and sends nothing.
                    if (hostDevBean.isSupportPlanFlag ? (recodeindex == 16) : (recodeindex == 0))
                        break;

                    // The new mode is stored before the device confirms it. If the 785 reply
                    // reports failure, the device is asked again for its current mode.
                    recodeindex = hostDevBean.isSupportPlanFlag ? 16 : 0;
                    ibtn_record_mode_plan.setVisibility(View.GONE);
                    ibtn_record_mode_full.setVisibility(View.GONE);
                    ibtn_record_mode_close.setVisibility(View.VISIBLE);
                    ibtn_record_alarm.setVisibility(View.GONE);
                    plan_recode_list.setVisibility(View.GONE);

                    progress_dialog = new ProgressDialogMesg(this, getString(R.string.dialog_loading), false);
                    progress_dialog.show();

                    // Plan-capable devices get the parseContent2 form with an extra byte of 1;
                    // other devices get the shorter parseContent form, both for channel
                    // hostDevBean.ch.
                    byte[] record_req = hostDevBean.isSupportPlanFlag?SMsgAVIoctrlSetRecordReq.parseContent2(hostDevBean.ch, recodeindex,(byte)1) :SMsgAVIoctrlSetRecordReq.parseContent(hostDevBean.ch, recodeindex);
                    CMD_Head cmd = new CMD_Head(DID, 0, 784, record_req);
                    m_IpCamManager.sendCmd(cmd);
                }
          break;
            case R.id.rl_record_plan:
                if (hostDevBean != null && checkHostState(RecordModeActivity.this, hostDevBean)) {

                    if (hostDevBean.isSupportPlanFlag ? (recodeindex == 19) : (recodeindex == 2))
                        break;

                    // Plan mode also shows the add row and the plan label. The plan entries
                    // themselves are fetched only after a successful 785 reply for code 19.
                    recodeindex = hostDevBean.isSupportPlanFlag ? 19 : 2;
                    ibtn_record_mode_plan.setVisibility(View.VISIBLE);
                    ibtn_record_mode_full.setVisibility(View.GONE);
                    ibtn_record_mode_close.setVisibility(View.GONE);
                    ibtn_record_alarm.setVisibility(View.GONE);
                    plan_recode_list.setVisibility(View.VISIBLE);
                    rl_record_add_plan.setVisibility(View.VISIBLE);
                    recode_plan.setVisibility(View.VISIBLE);

                    progress_dialog = new ProgressDialogMesg(this, getString(R.string.dialog_loading), false);
                    progress_dialog.show();

                    byte[] record_req = hostDevBean.isSupportPlanFlag?SMsgAVIoctrlSetRecordReq.parseContent2(hostDevBean.ch, recodeindex, (byte) 1) :SMsgAVIoctrlSetRecordReq.parseContent(hostDevBean.ch, recodeindex);
                    CMD_Head cmd = new CMD_Head(DID, 0, 784, record_req);
                    m_IpCamManager.sendCmd(cmd);
                }
           break;
            case R.id.rl_record_full_time:
                if (hostDevBean != null && checkHostState(RecordModeActivity.this, hostDevBean)) {
                    if (hostDevBean.isSupportPlanFlag ? (recodeindex == 18) : (recodeindex == 1))
                        break;

                    recodeindex = hostDevBean.isSupportPlanFlag ? 18 : 1;
                    ibtn_record_mode_plan.setVisibility(View.GONE);
                    ibtn_record_mode_close.setVisibility(View.GONE);
                    ibtn_record_mode_full.setVisibility(View.VISIBLE);
                    ibtn_record_alarm.setVisibility(View.GONE);
                    plan_recode_list.setVisibility(View.GONE);

                    progress_dialog = new ProgressDialogMesg(this, getString(R.string.dialog_loading), false);
                    progress_dialog.show();

                    byte[] record_req = hostDevBean.isSupportPlanFlag?SMsgAVIoctrlSetRecordReq.parseContent2(hostDevBean.ch, recodeindex, (byte) 1) :SMsgAVIoctrlSetRecordReq.parseContent(hostDevBean.ch, recodeindex);
                    CMD_Head cmd = new CMD_Head(DID, 0, 784, record_req);
                    m_IpCamManager.sendCmd(cmd);
                }

           break;
            case R.id.rl_record_alarm:
                if (hostDevBean != null && checkHostState(RecordModeActivity.this, hostDevBean)) {
                    // The alarm row is shown only when isSupportPlanFlag was set at creation, so
                    // 17 needs no flag check here.
                    if (recodeindex == 17) break;

                    recodeindex = 17;
                    ibtn_record_mode_plan.setVisibility(View.GONE);
                    ibtn_record_mode_close.setVisibility(View.GONE);
                    ibtn_record_mode_full.setVisibility(View.GONE);
                    ibtn_record_alarm.setVisibility(View.VISIBLE);
                    plan_recode_list.setVisibility(View.GONE);
                    progress_dialog = new ProgressDialogMesg(this, getString(R.string.dialog_loading), false);
                    progress_dialog.show();

                    byte[] record_req = hostDevBean.isSupportPlanFlag?SMsgAVIoctrlSetRecordReq.parseContent2(hostDevBean.ch, recodeindex, (byte) 1) :SMsgAVIoctrlSetRecordReq.parseContent(hostDevBean.ch, recodeindex);
                    CMD_Head cmd = new CMD_Head(DID, 0, 784, record_req);
                    m_IpCamManager.sendCmd(cmd);
                }
          break;
            case R.id.rl_record_add_plan:
                if (hostDevBean != null && checkHostState(RecordModeActivity.this, hostDevBean)) {
                    // Opened from the add row with fromindex 0. Request code 100 makes
                    // onActivityResult fetch the plan list from the device again on RESULT_OK.
                    Intent i = new Intent(this, Recorde_Plane_Activity.class);
                    i.putExtra("fromindex", 0);
                    i.putExtra("_did", DID);
                    startActivityForResult(i, 100);
                }
           break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops the manager from calling back into a finished activity and its
        // handler.
        super.onDestroy();
        if (m_IpCamManager != null) {
            m_IpCamManager.removeIpCamInterFace(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 100 (add row) asks the device for its plans with 33138, and the 33139 reply
        // rebuilds list. Request 200 (plan row tap) only redraws the adapter from list, without a
        // device request.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {

                byte[] data2 = SMsgIoctrlGetTimerPlanReq.createBuff(hostDevBean.ch);
                CMD_Head cmd2 = new CMD_Head(DID, 0, 33138, data2);
                m_IpCamManager.sendCmd(cmd2);
            }
        } else if (requestCode == 200) {
            if (resultCode == RESULT_OK) {
                adapter.notifylistchange(list);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Built with the no-argument Handler constructor during field initialisation, so it runs on
     * the thread that created the activity. Manager callbacks post here so views are only touched
     * on that thread.
     */
    private final Handler handler = new Handler() {

        public void handleMessage(Message msg) {

            Bundle b = msg.getData();
            // Messages from onConnect carry a null array, so any case that reads data depends on
            // the message having come from onCmdIn.
            byte[] data = b.getByteArray("resp");
            String did = b.getString("did");

            // Always 0; used as the offset of the login result and as the second CMD_Head
            // argument.
            int startIndex = 0;

            // Messages for a device OWN does not know are dropped. bean is the shared device
            // record whose online state and flags the cases below update.
            CameraMate bean = OWN.own().getHost(did);
            if (bean == null) {
                return;
            }
            switch (msg.what) {

                // set record mode response
                case 785:

                    if (progress_dialog != null) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }

                    // The first four bytes, read little-endian, hold the result; 0 means the
                    // device accepted the mode.
                    if ((DataTransUtil.byteArrayToInt_Little(data, 0)) == 0) {
                        IoCtrl.showMesg(RecordModeActivity.this, RecordModeActivity.this.getString(R.string.host_setting_success));

                        // After a switch to plan mode (19), the plan list is requested so that the
                        // list area shown by the click gets filled.
                        if (recodeindex == 19) {
                            byte[] data2 = SMsgIoctrlGetTimerPlanReq.createBuff(hostDevBean.ch);
                            CMD_Head cmd2 = new CMD_Head(DID, 0, 33138, data2);
                            m_IpCamManager.sendCmd(cmd2);
                        }
                    } else {

                        IoCtrl.showMesg(RecordModeActivity.this, RecordModeActivity.this.getString(R.string.host_setting_fail));
                        // Resetting to -1 means the next click on any row is not treated as a
                        // repeat of the rejected mode, while the new 786 request lets the 787
                        // handler restore the real indicator.
                        recodeindex = -1;
                        byte[] get_req = SMsgAVIoctrlGetRecordReq.parseContent2(0, (byte) (hostDevBean.isSupportPlanFlag ? 1 : 0));
                        m_IpCamManager.sendCmd(new CMD_Head(DID, 0, 786, get_req));
                    }

                    break;
                // get record mode response
                case 787:

                    if (progress_dialog != null) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }

                    // The mode is the little-endian int at offset 4, after the four bytes at
                    // offset 0.
                    recodeindex = DataTransUtil.byteArrayToInt_Little(data, startIndex + 4);
                    Log.i("BelsaTo", "recodeindex:" + recodeindex);

                    if (hostDevBean.isSupportPlanFlag) {
                        // Codes outside 16..19 become 10, which matches none of the branches
                        // below, so every indicator keeps its current visibility. Example: a
                        // reported 3 on a plan device changes nothing on screen.
                        if (recodeindex < 16 || recodeindex > 19)
                            recodeindex = 10;
                        if (recodeindex == 16) {
                            ibtn_record_mode_plan.setVisibility(View.GONE);
                            ibtn_record_mode_full.setVisibility(View.GONE);
                            ibtn_record_alarm.setVisibility(View.GONE);
                            ibtn_record_mode_close.setVisibility(View.VISIBLE);
                            plan_recode_list.setVisibility(View.GONE);
                        } else if (recodeindex == 17) {
                            ibtn_record_mode_plan.setVisibility(View.GONE);
                            ibtn_record_mode_close.setVisibility(View.GONE);
                            ibtn_record_alarm.setVisibility(View.VISIBLE);
                            ibtn_record_mode_full.setVisibility(View.GONE);
                            plan_recode_list.setVisibility(View.GONE);
                        } else if (recodeindex == 18) {
                            ibtn_record_mode_plan.setVisibility(View.GONE);
                            ibtn_record_mode_close.setVisibility(View.GONE);
                            ibtn_record_alarm.setVisibility(View.GONE);
                            plan_recode_list.setVisibility(View.GONE);
                            ibtn_record_mode_full.setVisibility(View.VISIBLE);
                        } else if (recodeindex == 19) {

                            ibtn_record_mode_plan.setVisibility(View.VISIBLE);
                            ibtn_record_mode_full.setVisibility(View.GONE);
                            ibtn_record_alarm.setVisibility(View.GONE);
                            ibtn_record_mode_close.setVisibility(View.GONE);
                            rl_record_add_plan.setVisibility(View.VISIBLE);
                            recode_plan.setVisibility(View.VISIBLE);
                            plan_recode_list.setVisibility(View.VISIBLE);

                            // When the device reports plan mode, its plans are fetched at once so
                            // the visible list is filled.
                            byte[] data2 = SMsgIoctrlGetTimerPlanReq.createBuff(hostDevBean.ch);
                            CMD_Head cmd2 = new CMD_Head(DID, 0, 33138, data2);
                            m_IpCamManager.sendCmd(cmd2);
                        }

                    } else {
                        // Anything but 0 or 1 is shown as 0 (close); a reported 2, for example,
                        // lights the close indicator.
                        if (recodeindex != 0 && recodeindex != 1)
                            recodeindex = 0;
                        if (recodeindex == 0) {
                            ibtn_record_mode_plan.setVisibility(View.GONE);
                            ibtn_record_mode_full.setVisibility(View.GONE);
                            ibtn_record_mode_close.setVisibility(View.VISIBLE);
                        } else if (recodeindex == 1) {
                            ibtn_record_mode_plan.setVisibility(View.GONE);
                            ibtn_record_mode_close.setVisibility(View.GONE);
                            ibtn_record_mode_full.setVisibility(View.VISIBLE);
                        }
                    }

                    break;
                // timer plan list response
                case 33139:
                    // The list is rebuilt from scratch for every reply, so it never holds entries
                    // from an earlier response.
                    list.clear();
                    byte[] showplan = new byte[stTimerPlan.getTotalSize()];
                    stTimerPlan splan;
                    // At most 20 entries of size S are read, entry i starting at i*S+4; an entry
                    // is read while its start is at most length-4. Example: with S=12 and a
                    // 40-byte reply, starts 4, 16 and 28 are read, and start 40 ends the loop.
                    for (int i = 0; i < 20; i++) {
                        if ((i * stTimerPlan.getTotalSize() + 4) <= (data.length - 4)) {
                            System.arraycopy(data, i * stTimerPlan.getTotalSize() + 4, showplan, 0, stTimerPlan.getTotalSize());
                            splan = new stTimerPlan(showplan);
                            // Entries whose index is 0 or below are not added to the list.
                            if (splan.index > 0) {
                                Log.i("BelsaTo", "splan.index:" + splan.index);
                                list.add(splan);
                            }
                        } else {

                            break;
                        }
                    }

                    // Two or more plans are sorted by start time. The adapter is refreshed in both
                    // branches, so an empty reply also clears the rows before the hint dialog
                    // appears.
                    if (list.size() > 0) {
                        if (list.size() > 1)
                            Collections.sort(list, new Comparatorplan());

                        adapter.notifylistchange(list);
                    } else {
                        adapter.notifylistchange(list);

                        DialogSingleButtonMesg dialog = DialogSingleButtonMesg.createDialogConfig();
                        dialog.showDialog(RecordModeActivity.this, RecordModeActivity.this.getText(R.string.dialog_hint).toString(),
                                RecordModeActivity.this.getText(R.string.plan_is_null_tip).toString(), RecordModeActivity.this.getText(R.string.recode_setting_off).toString(), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismissDialog();
                                            }
                                        }
                        );
                    }
                    break;
                // delete timer plan response
                case 33143:
                    if (progress_dialog != null) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }

                    // Same result layout as the set reply: a little-endian int at offset 0, where
                    // 0 means deleted.
                    if ((DataTransUtil.byteArrayToInt_Little(data, 0)) == 0) {
                        IoCtrl.showMesg(RecordModeActivity.this, RecordModeActivity.this.getString(R.string.host_delete_success));
                        // delindex is the position chosen in PlanListDelete; removing it locally
                        // avoids another list request.
                        list.remove(delindex);
                        adapter.notifylistchange(list);
                    } else {

                        IoCtrl.showMesg(RecordModeActivity.this, RecordModeActivity.this.getString(R.string.host_delete_fail));
                    }
                    break;
                // connection lost
                case 0:
                    // The device record is marked disconnected, but the dialog is closed and the
                    // message shown only when the event is for this screen's device.
                    bean.online = 0;
                    if (did.equals(DID)) {
                        if (progress_dialog != null) {
                            progress_dialog.dismiss();
                            progress_dialog = null;
                        }

                        IoCtrl.showMesg(RecordModeActivity.this, RecordModeActivity.this.getString(R.string.connstus_disconnect));
                    }

                    break;
                // connected, log in to the device
                case 2:
                    // The device is marked connecting and a login of type 16 is sent; its reply is
                    // handled in case 16 below.
                    bean.online = 1;
                    CMD_Head cmd1;
                    // Shared devices log in with user id 0; owned devices log in with the current
                    // user's id from OWN.
                    if (bean.isShareDevice) {
                        cmd1 = new CMD_Head(did,
                                startIndex, 16,
                                IoCtrl.SLOGINReq.createBuff(bean.pw.getBytes(), 0));
                        m_IpCamManager.sendCmd(cmd1);
                    } else {
                        cmd1 = new CMD_Head(did,
                                startIndex, 16,
                                IoCtrl.SLOGINReq.createBuff(bean.pw.getBytes(), OWN.own().getUserID()));
                        m_IpCamManager.sendCmd(cmd1);
                    }

                    break;
                // connection refused because of a wrong password
                case 3:
                    bean.online = 3;
                    IoCtrl.showMesg(RecordModeActivity.this, RecordModeActivity.this.getString(R.string.connstus_wrong_password));
                    break;
                // login response
                case 16:
                    // Result codes: 0 means logged in (state 2); 3 gives state 5 with the
                    // connection-limit message; any other value is treated as a wrong password and
                    // the connection is dropped.
                    if ((DataTransUtil.byteArrayToInt_Little(data, startIndex)) == 0) {
                        bean.online = 2;

                        if (bean.isWrongPwd) {
                            bean.isWrongPwd = false;
                            // After a wrong-password state, a successful login clears the flag and
                            // passes the device id and password to Device.onKey.
                            Device.onKey(bean.id, bean.pw);
                        }

                        // Bit 0 of byte 11 and bits 0 to 4 of byte 8 only ever set their flags to
                        // true, so a later reply without a bit leaves that flag set; bits 5 and 6
                        // are assigned both ways. Example: byte 8 = 0x21 sets plan support and
                        // isLEDView and makes isMobPush false.
                        if ((data[11] & 1) == 1) bean.isSupportMonthFlag = true;
                        if ((data[8] & 0x01) == 1) bean.isSupportPlanFlag = true;
                        if ((data[8] & 0x02) == 0x02) bean.isResetFlag = true;
                        if ((data[8] & 0x04) == 0x04) bean.isRulerViewFlag = true;
                        if ((data[8] & 0x08) == 0x08) bean.isCloudRecordFlag = true;
                        if ((data[8] & 0x10) == 0x10) bean.isLEDTime = true;
                        bean.isLEDView = (data[8] & 0x20) == 0x20;
                        bean.isMobPush = (data[8] & 0x40) == 0x40;
                        if (did.equals(DID)) {
                            if (progress_dialog != null) {
                                progress_dialog.dismiss();
                                progress_dialog = null;
                            }
                            IoCtrl.showMesg(RecordModeActivity.this, RecordModeActivity.this.getString(R.string.connstus_connected));
                        }
                    } else if ((DataTransUtil.byteArrayToInt_Little(data, startIndex)) == 3) {
                        bean.online = 5;

                        if (did.equals(DID)) {
                            if (progress_dialog != null) {
                                progress_dialog.dismiss();
                                progress_dialog = null;
                            }
                            IoCtrl.showMesg(RecordModeActivity.this, RecordModeActivity.this.getString(R.string.connstus_max_number));
                        }
                    } else {

                        // State 3 here makes checkHostState show the rebind dialog on the next
                        // attempt, instead of a plain status message.
                        bean.isWrongPwd = true;
                        bean.online = 3;
                        m_IpCamManager.disConnect(bean.did);

                        if (did.equals(DID)) {
                            if (progress_dialog != null) {
                                progress_dialog.dismiss();
                                progress_dialog = null;
                            }
                            IoCtrl.showMesg(RecordModeActivity.this, RecordModeActivity.this.getString(R.string.connstus_wrong_password));
                        }
                    }
                    break;
                // connecting
                case 1:
                    // Connecting state; checkHostState shows the connecting message and refuses
                    // actions until the login succeeds.
                    bean.online = 1;
                    break;
            }
        }
    };

    @Override
    public void onConnect(P2p_Action_Response resp) {
        if (resp == null)
            return;

        if (resp.isUdpBack) {
            return;
        }
        String did = resp.did;

        if (did.equals(DID)) {

            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", null);

            if (did.equals(DID)) {
                Message msg = handler.obtainMessage();
                msg.what = resp.ret_Connect;
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onCmdIn(P2p_Action_Response resp) {//信令处理
        if (resp == null)
            return;
        Ret_Cmd cmd = resp.ret_CmdIn;
        byte[] data = cmd.data;
        int[] type = cmd.ioCtrlType;
        String did = resp.did;
        if (did.equals(DID)) {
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
    public void onLanSearch(ArrayList<LanSearchData> searchResult) {

    }

    @Override
    public void onVideo(P2p_Action_Response resp) {

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Returns true only for state 2 (logged in). States 1, 3 and 0 tell the user why the action is
     * refused, and any other value, such as 5 from the connection-limit login reply, returns false
     * without a message.
     */
    public boolean checkHostState(Context ctx, CameraMate tagetDevBean) {

        boolean checkResult = false;
        if (tagetDevBean.online == 2) {
            checkResult = true;
        } else if (tagetDevBean.online == 1) {
            checkResult = false;
            IoCtrl.showMesg(ctx, ctx.getString(R.string.connstus_connecting));
        } else if (tagetDevBean.online == 3) {
            checkResult = false;
            final DialogSingleButtonMesg dialog = DialogSingleButtonMesg.createDialogConfig();
            dialog.showDialog(RecordModeActivity.this, RecordModeActivity.this.getText(R.string.dialog_hint).toString(), this.getString(R.string.real_ac_rebang), this.getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismissDialog();

                        }
                    }
            );
        } else if (tagetDevBean.online == 0) {
            checkResult = false;
            IoCtrl.showMesg(ctx, ctx.getString(R.string.connstus_disconnect));
        }
        return checkResult;
    }


    @Override
    public void PlanListClick(int index) {
        if (checkHostState(RecordModeActivity.this, hostDevBean)) {
            Intent i = new Intent();
            i.setClass(RecordModeActivity.this, Recorde_Plane_Activity.class);
            i.putExtra("fromindex", 1);
            i.putExtra("curindex", index);
            i.putExtra("_did", DID);
            startActivityForResult(i, 200);
        }
    }

    @Override
    public void onCmdOut(P2p_Action_Response resp) {

    }

    @Override
    public void PlanListDelete(int index) {
        delindex = index;
        final DialogMesg dialog = new DialogMesg();
        dialog.showDialog(RecordModeActivity.this, RecordModeActivity.this.getText(R.string.dialog_hint).toString(), RecordModeActivity.this.getText(R.string.host_delete_file).toString(), RecordModeActivity.this.getText(R.string.cancel).toString(), RecordModeActivity.this.getText(R.string.ok).toString(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismissDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CMD_Head cmd = null;
                        dialog.dismissDialog();

                        if (checkHostState(RecordModeActivity.this, hostDevBean)) {
                            // The request identifies the plan by its index plus its start and end
                            // hour and minute, read from list at confirm time.
                            byte[] data2 = SMsgIoctrlDelTimerPlanReq.createBuff(list.get(delindex).index, list.get(delindex).starthour, list.get(delindex).startminute, list.get(delindex).endhour, list.get(delindex).endminute);
                            cmd = new CMD_Head(DID, 0, 33142, data2);
                            m_IpCamManager.sendCmd(cmd);
                        }
                    }
                }
        );

    }

    /**
     * Orders plans by start hour, then start minute, ascending. It returns 1 when the first plan
     * starts later, otherwise -1. Example: 08:30 against 08:15 gives 1, so 08:15 sorts first.
     */
    private class Comparatorplan implements Comparator {
        stTimerPlan bean1 = null;
        stTimerPlan bean2 = null;
        @Override
        public int compare(Object o1, Object o2) {
            bean1 = (stTimerPlan) o1;
            bean2 = (stTimerPlan) o2;

            return ((bean1.starthour > bean2.starthour) || ((bean1.starthour == bean2.starthour) && (bean1.startminute > bean2.startminute)) )? 1 : -1;
        }
    }
}
