/*
 * Lets the user pick a day from a month calendar of recordings and hands that day back to the
 * calling screen. The caller's intent supplies the first month's day flags, a device id, a channel
 * and a stream type. The month buttons move selectedCalendar and, when the device's status is 2,
 * send command 1287 for that month. Camera callbacks (onConnect, onCmdIn) repackage replies as
 * Messages for messageHandler, which updates device status, dialogs and, on type 1288, the
 * calendar's day flags. Tapping a valid day finishes with RESULT_OK and a "date" extra; the back
 * key finishes with an empty "date".
 */
package com.belsato.hapseemate;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsato.hapseemate.adapter.ConfirmDialog;
import com.belsato.hapseemate.adapter.InputDialog;
import com.belsato.hapseemate.adapter.LoadingDialog;
import com.belsato.hapseemate.commutil.BitUtils;
import com.belsato.hapseemate.commutil.DensityUtils;
import com.belsato.hapseemate.device.DeviceInfo;
import com.belsato.hapseemate.registry.DeviceRegistry;
import com.belsato.hapseemate.ui.MyCalendar;
import com.belsato.hapseemate.util.ByteUtil;
import com.belsato.hapseemate.util.ToastUtil;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.ixrelor.ipcam.lib.control.Ret_Cmd;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SelectDayActivity extends AppCompatActivity implements MyCalendar.OnDaySelectListener, IpCamInterFace {

    private TextView titleText;
    private LinearLayout calendarContainer;
    private MyCalendar calendar;
    private int year;
    private int month;
    private IpCamManager camManager;
    private TextView previousMonthButton;
    private TextView nextMonthButton;
    private Calendar selectedCalendar;
    private TextView yearText;
    private TextView monthText;
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat yearFormat;
    private SimpleDateFormat dayFormat;
    private String today;
    /**
     * One day in milliseconds, 86,400,000. This still fits in an int, so the int product does not
     * overflow.
     */
    private long dayMillis = 24 * 60 * 60 * 1000;
    /**
     * Per-day record flags handed to MyCalendar. At first this is the "flag" extra, which is null
     * if the extra is absent. Case 1288 replaces it with one byte per day of the shown month.
     */
    private byte[] flag;
    private DeviceInfo device;
    private String deviceId;
    /**
     * Channel and stream type default to 0 when the extras are missing. Both go into every
     * month-list command.
     */
    private int channel;
    private int streamType;
    /**
     * Null means no dialog is showing. The handler checks this before it creates or dismisses a
     * dialog, so dialogs are not stacked.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_day);

        // If there is no manager, onCreate finishes the screen and returns before any view is
        // built, so onResume is not reached.
        camManager = IpCamManager.getInstance();
        if (camManager == null) {
            ToastUtil.show(this, getString(R.string.init_fail));
            finish();
            return;
        }

        Intent intent = getIntent();
        if (intent != null) {
            flag = intent.getByteArrayExtra("flag");
            deviceId = intent.getStringExtra("_did");
            channel = intent.getIntExtra("ch", 0);
            streamType = intent.getIntExtra("type", 0);
            // The device entry is looked up once here. checkDeviceState reads its status on each
            // month change.
            device = DeviceRegistry.getDevice(deviceId);
        }

        dateFormat = new SimpleDateFormat("yyyy-MM-dd");//日历格式化
        // Today's date is captured once at creation. onDaySelect compares picked days against this
        // fixed string.
        today = dateFormat.format(new Date());       //今天
        yearFormat = new SimpleDateFormat("yyyy");
        dayFormat = new SimpleDateFormat("dd");

        initViews();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        titleText = (TextView) findViewById(R.id.tv_title);
        assert titleText != null;
        titleText.setText(R.string.select_day);

        calendarContainer = (LinearLayout) findViewById(R.id.ll);

        //返回
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        previousMonthButton = (TextView) findViewById(R.id.ibtn_preview_month);
        nextMonthButton = (TextView) findViewById(R.id.ibtn_next_month);
        yearText = (TextView) findViewById(R.id.tv_year);
        monthText = (TextView) findViewById(R.id.tv_month);

        Calendar calendar = Calendar.getInstance();
        Date currentDate = new Date();
        calendar.setTime(currentDate);

        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12.
        month = (calendar.get(Calendar.MONTH) + 1);  //记录当前月份

        if (month == 0) {
            monthText.setText("-12");
            yearText.setText(String.valueOf(year - 1));
        } else {
            // Single-digit months are zero-padded with a leading dash, so 3 becomes "-03" and 11
            // becomes "-11". The dash is stripped again with substring(1) when the command is
            // built.
            if (month < 10) {
                monthText.setText("-0" + month);
                yearText.setText(String.valueOf(year));
            } else {
                monthText.setText("-" + String.valueOf(month));
                yearText.setText(String.valueOf(year));
            }
        }

        // Tracks the month on screen. The 1288 reply takes its day count from this calendar.
        selectedCalendar = calendar;
        previousMonthButton.setOnClickListener(new MonthChangeListener(-1));
        nextMonthButton.setOnClickListener(new MonthChangeListener(1));

        initCalendar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Callbacks are registered only while the screen is in front and removed in onPause.
        // Replies that arrive in between are not seen here.
        camManager.setIpCamInterFace(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        camManager.removeIpCamInterFace(this);
    }

    private void initCalendar() {
        calendar = new MyCalendar(this);
        // The first drawing uses the flags from the intent. Later months are redrawn through
        // calendar.refresh in case 1288.
        calendar.setFlag(flag);
        calendar.setOnDaySelectListener(this);
        calendarContainer.addView(calendar);
    }

    @Override
    public void onDaySelect(View view, String day) {
        // The day string is split at its last dash: the part before it is the "yyyy-MM-dd" date,
        // the part after it is a count. For example "<date>-0" gives fileSize "0".
        String strSelect = day.substring(0, day.lastIndexOf("-"));
        String fileSize = day.substring(day.lastIndexOf("-") + 1, day.length());

        try {
            long selectD = dateFormat.parse(strSelect).getTime();
            long todayD = dateFormat.parse(today).getTime();
            // A future date, or a count of exactly "0", only shows the no-files toast. The screen
            // stays open.
            if ((selectD > todayD) || fileSize.equals("0")) {
                ToastUtil.show(this, getString(R.string.recode_no_recode_files));
                return;
            } else {
                // This is how many days the selected date lies before today.
                long daysBetween = (dateFormat.parse(today).getTime() - dateFormat.parse(strSelect).getTime()) / dayMillis;
                //超过90天
                if (daysBetween > 90) {
                    // A day more than 90 days back is ignored without any message. A difference of
                    // 91 × dayMillis returns here; exactly 90 passes.
                    return;
                }
            }
        } catch (ParseException e) {
            // If parsing fails, these checks are skipped and the selection still goes through.
            e.printStackTrace();
        }

        TextView dateText = (TextView) view.findViewById(R.id.tv_calendar_day);
        dateText.setTextColor(Color.WHITE);

        Bundle bundle = new Bundle();
        // Only the date part, without the count, is returned under "date".
        bundle.putString("date", strSelect);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Bundle bundle = new Bundle();
            // An empty "date" with RESULT_OK lets the caller tell a back press apart from a picked
            // day.
            bundle.putString("date", "");
            Intent intent = new Intent();
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Built with no explicit Looper on the thread that creates the activity, so handleMessage runs
     * there. Messages for a device id that is not in DeviceRegistry are dropped.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            byte[] pData = bundle.getByteArray("resp");
            String did = bundle.getString("did");
            DeviceInfo info = DeviceRegistry.getDevice(did);
            if (null == info) {
                return;
            }
            switch (msg.what) {
                // Only the first status-0 message for this screen's device opens the connecting
                // dialog. Later ones skip it because loadingDialog is no longer null.
                case 0:
                    if (did.equals(deviceId) && (loadingDialog == null)) {
                        loadingDialog = new LoadingDialog(SelectDayActivity.this,
                                getString(R.string.dev_is_connectiong), true, 0);
                        loadingDialog.show();
                    }
                    info.status = 0;
                    break;
                case 1:
                    info.status = 1;
                    break;
                case 2:
                    // For auth mode "00", connecting means status 2. For "A1", status stays 1 and
                    // command 16 sends the stored password; its reply arrives as case 16. Any
                    // other mode leaves the status unchanged.
                    if ("00".equals(info.authMode)) {
                        if (did.equals(deviceId) && (loadingDialog != null)) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                            ToastUtil.show(SelectDayActivity.this, getString(R.string.connstus_connected));
                        }
                        info.status = 2;
                    } else if ("A1".equals(info.authMode)) {
                        info.status = 1;
                        CMD_Head cmd_Head = new CMD_Head(did, 0, 16, ToastUtil.cmdAuth.encode(info.password.getBytes()));
                        camManager.sendCmd(cmd_Head);
                    }
                    break;
                case 3:
                    info.status = 3;
                    ToastUtil.show(SelectDayActivity.this, getString(R.string.connstus_wrong_password));
                    break;
                case 16:
                    // The result is the int in the first 4 bytes. A missing or shorter payload
                    // counts as -1, so only a readable 0 marks success.
                    int auth_result = (pData != null && pData.length >= 4) ? ByteUtil.bytesToInt(pData, 0) : -1;
                    if (auth_result == 0) {
                        info.status = 2;
                        if (did.equals(deviceId) && (loadingDialog != null)) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                            ToastUtil.show(SelectDayActivity.this, getString(R.string.connstus_connected));
                        }
                    } else {
                        info.status = 3;
                        if (did.equals(deviceId) && (loadingDialog != null)) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                            ToastUtil.show(SelectDayActivity.this, getString(R.string.connstus_wrong_password));
                        }
                    }
                    break;
                // The reply must hold 4 leading bytes plus one byte per day of the shown month. A
                // 30-day month needs at least 34 bytes; a shorter reply leaves flag and the
                // calendar untouched, though the loading dialog is already gone.
                case 1288:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    if (selectedCalendar != null) {
                        int days = selectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);   //某月天数
                        if (pData == null || pData.length < 4 + days) {
                            break;
                        }
                        // A fresh 32-byte array holds up to 31 day bytes. Bytes past the month's
                        // length stay 0.
                        flag = new byte[32];
                        System.arraycopy(pData, 4, flag, 0, days);

                        String binaryString = BitUtils.toBinaryString(flag);
                        // Any '1' bit means at least one recording. If there is none, a toast is
                        // shown, but the calendar is still redrawn with the empty flags.
                        boolean isExistRecord = binaryString.lastIndexOf("1") >= 0;
                        if (!isExistRecord) {
                            ToastUtil.show(SelectDayActivity.this, getString(R.string.recode_no_recodes));
                        }
                        calendar.refresh(selectedCalendar, flag);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onConnect(P2p_Action_Response data) {
        if (data != null) {
            String did = data.did;
            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", null);
            Message msg = messageHandler.obtainMessage();
            // The connect result code becomes msg.what, so codes 0 to 3 map to the status cases.
            // No payload is attached.
            msg.what = data.ret_Connect;
            msg.setData(bundle);
            messageHandler.sendMessage(msg);
        }
    }

    @Override
    public void onVideo(P2p_Action_Response data) {

    }

    @Override
    public void onLanSearch(ArrayList<LanSearchData> result) {

    }

    @Override
    public void onCmdIn(P2p_Action_Response data) {
        if (data != null) {
            Ret_Cmd cmd = data.ret_CmdIn;
            byte[] pData = cmd.data;
            int[] cmdType = cmd.ioCtrlType;
            String did = data.did;
            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", pData);
            Message msg = messageHandler.obtainMessage();
            // Only the first ioCtrlType entry chooses the handler case. The command payload
            // travels under "resp".
            msg.what = cmdType[0];
            msg.setData(bundle);
            messageHandler.sendMessage(msg);
        }
    }

    @Override
    public void onCmdOut(P2p_Action_Response data) {

    }

    /**
     * direction is -1 for the previous-month button and 1 for the next-month button.
     */
    class MonthChangeListener implements View.OnClickListener {
        private int direction = 1;

        public MonthChangeListener(int direction) {
            this.direction = direction;
        }

        @Override
        public void onClick(View view) {
            if (direction == (-1)) {
                // Only month changes here; the year field stays as set in initViews. The labels
                // take their year from the parsed calendar.
                month--;
                Calendar previousMonth = Calendar.getInstance();
                Date previousDate = DensityUtils.parseDate(year + "-" + month + "-01");//解析上个月的字符串
                previousMonth.setTime(previousDate);
                previousMonth.set(Calendar.DAY_OF_MONTH, 1);
                // MONTH is zero-based, so adding 1 gives the human month number.
                int nowMonth = previousMonth.get(Calendar.MONTH) + 1;       //获得上个月
                if (nowMonth == 0) {
                    monthText.setText("-12");
                    yearText.setText(String.valueOf(previousMonth.get(Calendar.YEAR) - 1));
                } else {
                    if (nowMonth < 10) {
                        monthText.setText("-0" + nowMonth);
                        yearText.setText(String.valueOf(previousMonth.get(Calendar.YEAR)));
                    } else {
                        monthText.setText("-" + String.valueOf(nowMonth));
                        yearText.setText(String.valueOf(previousMonth.get(Calendar.YEAR)));
                    }
                }
                // The new month becomes selectedCalendar before any request is sent, so the 1288
                // reply is checked against it.
                selectedCalendar = previousMonth;
            } else {
                month++;
                Date nextDate = DensityUtils.parseDate(year + "-" + month + "-01");      //解析下个月的字符串
                Date currentDate = new Date();
                // Date.getMonth is zero-based as well, so current is 1 to 12.
                int current = currentDate.getMonth() + 1;
                // Going past the current month number is refused and the change is undone. For
                // example, with current 6, a month of 7 goes back to 6 and the toast appears.
                if (month > current) {
                    month--;
                    ToastUtil.show(SelectDayActivity.this, getString(R.string.recode_list_serch_befor));
                    return;
                } else {
                    Calendar nextMonth = Calendar.getInstance();
                    nextMonth.setTime(nextDate);
                    nextMonth.set(Calendar.DAY_OF_MONTH, 1);
                    int nextDay = nextMonth.get(Calendar.MONTH) + 1;      //获得下个月月份

                    if (nextDay == 0) {
                        monthText.setText("-12");
                        yearText.setText(String.valueOf(nextMonth.get(Calendar.YEAR) - 1));
                    } else {
                        if (nextDay < 10) {
                            monthText.setText("-0" + nextDay);
                            yearText.setText(String.valueOf(nextMonth.get(Calendar.YEAR)));
                        } else {
                            monthText.setText("-" + String.valueOf(nextDay));
                            yearText.setText(String.valueOf(nextMonth.get(Calendar.YEAR)));
                        }
                    }
                    selectedCalendar = nextMonth;
                }
            }

            // The labels have already changed by this point. The list request is sent only when
            // the device's status is 2; otherwise checkDeviceState shows a toast or dialog
            // instead.
            if (checkDeviceState(SelectDayActivity.this, device)) {
                loadingDialog = new LoadingDialog(SelectDayActivity.this,
                        getString(R.string.dialog_loading), true);
                loadingDialog.show();

                // Year and month are parsed back from the labels: "-07" becomes "07" after
                // substring(1), which gives 7.
                byte[] data = ToastUtil.cmdListDate.build(streamType,
                        Integer.parseInt(yearText.getText().toString()),
                        Integer.parseInt(monthText.getText().toString().substring(1, monthText.getText().toString().length())),
                        channel);
                CMD_Head cmd_Head = new CMD_Head(deviceId, 0, 1287, data);
                camManager.sendCmd(cmd_Head);
            }
        }
    }

    /**
     * Returns true only for status 2. Status 1 shows a connecting toast, 3 asks for a new
     * password, 0 offers a reconnect, and any other value returns false silently.
     */
    public boolean checkDeviceState(Context context, final DeviceInfo info) {
        if (info.status == 2) {
            return true;
        } else if (info.status == 1) {
            ToastUtil.show(context, context.getString(R.string.connstus_connecting));
            return false;
        } else if (info.status == 3) {
            final InputDialog inputDialog = new InputDialog();
            inputDialog.show(context, context.getString(R.string.host_input_correct_pwd),
                    context.getString(R.string.cancel),
                    context.getString(R.string.ok),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            inputDialog.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            inputDialog.dismiss();
                            String pswd = inputDialog.getInput();
                            info.password = pswd;
                            // The new password is stored on the device entry before the auth
                            // command goes over the still open link (reply in case 16). A later
                            // reconnect therefore uses it.
                            CMD_Head cmd_Head = new CMD_Head(info.did, 0, 16, ToastUtil.cmdAuth.encode(pswd.getBytes()));
                            camManager.sendCmd(cmd_Head);
                        }
                    }
            );
            return false;
        } else if (info.status == 0) {
            final ConfirmDialog confirmDialog = new ConfirmDialog();
            confirmDialog.show(context,
                    context.getText(R.string.dialog_hint).toString(),//提示
                    context.getString(R.string.check_host_state_tip),
                    context.getText(R.string.cancel).toString(),//取消
                    context.getText(R.string.ok).toString(),//确定
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            confirmDialog.dismiss();
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            confirmDialog.dismiss();
                            // The reconnect runs uninit, disconnect, init and then connect with
                            // the stored password. Progress then comes back through onConnect into
                            // messageHandler's cases 0 to 3.
                            camManager.unInit(info.did);
                            camManager.disConnect(info.did);
                            camManager.initP2PApi(info.did);
                            camManager.connect(info.did, info.password);
                        }
                    }
            );
            return false;
        }
        return false;
    }
}
