/*
 * Lets the user pick a recording day for one camera from a month calendar and returns the chosen
 * date to the caller as an activity result. The per-day marks come first from the launching
 * intent. For each month the user moves to, they come either from a cloud month query or from a
 * device command whose reply arrives through the camera manager callbacks. Those callbacks post
 * messages to a Handler, which also records the device's connection and login state on its
 * CameraMate record; checkHostState reads that state before any device request. Month navigation
 * keeps selindex, year_lis, month_lis and cal_current in step, bounded by the month list that
 * initMonth builds.
 */
package com.belsato.hapseemate.ac;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.dialog.old.CityPickerViewDialog;
import com.belsato.hapseemate.ui.dialog.old.DialogSingleButtonMesg;
import com.belsato.hapseemate.ui.dialog.old.ProgressDialogMesg;
import com.belsato.hapseemate.ui.old.MyCalendar;
import com.belsato.own.app.OWN;
import com.belsato.own.box.CommUtil;
import com.belsato.own.box.DataTransUtil;
import com.belsato.own.box.DateUtils;
import com.belsato.own.box.IoCtrl;
import com.belsato.own.box.LanguageBox;
import com.belsato.own.box.LogBox;
import com.belsato.own.box.TransformUtils;
import com.belsato.own.md.db.Device;
import com.belsato.own.md.mate.CameraMate;
import com.belsato.own.md.net.CloudMonthFlgBean;
import com.belsato.own.net.CloudMonthFlgNet;
import com.belsato.own.net.base.OneResponse;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.ixrelor.ipcam.lib.control.Ret_Cmd;
import com.gyf.immersionbar.ImmersionBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SelectDayActivity extends AppCompatActivity implements View.OnClickListener, MyCalendar.OnDaySelectListener, IpCamInterFace {
    /**
     * DID identifies the camera and filters every callback. nowday is today as "yyyy-MM-dd", used
     * as the upper limit for selectable days and as the base for selindex.
     */
    private String DID, nowday;
    private SimpleDateFormat simpleDateFormat, formatYear, formatDay;
    private int channel;
    /**
     * One byte per day of the displayed month, at index day minus one, where 1 marks a day with
     * recordings. It starts as the intent's array, is replaced by a new 32-byte array on every
     * month reply, and is returned together with the chosen date.
     */
    private byte[] flag;
    /**
     * 24 * 60 * 60 * 1000, used to turn the difference of two parsed dates into whole days.
     */
    private final long oneDayMillis = 86400000;            //一天的毫秒数
    private TextView ibtn_pre_month, ibtn_next_month, tv_title, tv_mon, tv_tue, tv_wen, tv_thu, tv_fri, tv_sat, tv_sun, tv_year, tv_month;
    /**
     * selindex is the displayed month's offset from the current month (0 for now, -1 for one month
     * back), which is also the negated index into options1Items. year_lis and month_lis hold the
     * displayed year and the 1-based month.
     */
    private int select_type, selindex = 0, year_lis, month_lis;
    private MyCalendar calendarView;
    private IpCamManager m_IpCamManager;
    private ProgressDialogMesg progress_dialog;
    LinearLayout ll_nt, ll_month;
    private CameraMate hostDevBean;
    private ImageButton cancel;
    private LinearLayout calendarContainer;
    private boolean iscloudflag = false;                            //是否是云录像
    private String selday = "";                                //选择日期

    /**
     * Calendar for the month being shown. Month replies are drawn against it, and its month length
     * limits how many day marks are copied.
     */
    private Calendar cal_current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_day);
        ImmersionBar.with(this).fitsSystemWindows(true)
                .statusBarColorInt(Color.parseColor("#2abda0"))
                .navigationBarColorInt(Color.BLACK)
                .autoDarkModeEnable(true)
                .init();
        // 1.获取IPCManager实例对象
        m_IpCamManager = IpCamManager.getInstance();
        // Without the manager no device commands or callbacks are possible, so setup stops here
        // after showing the message.
        if (m_IpCamManager == null) {
            IoCtrl.showMesg(SelectDayActivity.this, getString(R.string.init_fail));
            return;
        }
        // Routes connection and command replies to onConnect and onCmdIn; onDestroy removes this
        // registration.
        m_IpCamManager.setIpCamInterFace(this);
        // 2.获取传入参数
        Intent intentThis = getIntent();
        if (intentThis != null) {
            flag = intentThis.getByteArrayExtra("flag");
            DID = intentThis.getStringExtra("_did");
            channel = intentThis.getIntExtra("ch", 0);
            // selday seeds both the highlighted day and the first month shown. select_type and ch
            // go into every device month request.
            selday = intentThis.getStringExtra("selday");
            select_type = intentThis.getIntExtra("type", 0);
            // Switches every month lookup to the cloud service and limits browsing to the current
            // and the previous month.
            iscloudflag = intentThis.getBooleanExtra("iscloudflag", false);

            // The host record carries the online state and the month-flag capability that the rest
            // of the screen reads.
            hostDevBean = OWN.own().getHost(DID);
        }

        // Without a host record none of the state checks can run, so the screen closes at once.
        if (hostDevBean == null) {
            finish();
            return;
        }

        LogBox.v("-----本地月标识：" + Arrays.toString(flag));

        // Runs after the intent is read because the cloud flag decides how many months are listed.
        initMonth();

        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Today's date is fixed once here and must exist before initView, which reads its year and
        // month by character position to compute selindex.
        nowday = simpleDateFormat.format(new Date());

        formatYear = new SimpleDateFormat("yyyy");
        formatDay = new SimpleDateFormat("dd");

        initView();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        tv_title = (TextView) findViewById(com.renrotor.sdk.R.id.tv_title);
        tv_title.setText(R.string.select_day);
        calendarContainer = findViewById(R.id.ll);
        toolbar.setNavigationIcon(R.mipmap.default_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ibtn_pre_month = findViewById(R.id.ibtn_preview_month);
        ibtn_next_month = findViewById(R.id.ibtn_next_month);
        tv_year = findViewById(R.id.tv_year);
        tv_month = findViewById(R.id.tv_month);
        ll_nt = findViewById(R.id.ll_nt);
        // The legend row is hidden when no per-day marks can be shown, that is when the device
        // reports no month-flag support and this is not cloud playback.
        if (!hostDevBean.isSupportMonthFlag && !iscloudflag) {
            ll_nt.setVisibility(View.GONE);
        } else {
            ll_nt.setVisibility(View.VISIBLE);
        }
        // Weekday labels use size 10 when LanguageBox.onTextFilter() is true, otherwise 13.
        int font_size = LanguageBox.onTextFilter() ? 10 : 13;

        tv_sun = (TextView) findViewById(R.id.tv_sun);
        tv_mon = (TextView) findViewById(R.id.tv_mon);
        tv_tue = (TextView) findViewById(R.id.tv_tue);
        tv_wen = (TextView) findViewById(R.id.tv_wen);
        tv_thu = (TextView) findViewById(R.id.tv_thu);
        tv_fri = (TextView) findViewById(R.id.tv_fri);
        tv_sat = (TextView) findViewById(R.id.tv_sat);
        tv_sun.setTextSize(font_size);
        tv_mon.setTextSize(font_size);
        tv_tue.setTextSize(font_size);
        tv_wen.setTextSize(font_size);
        tv_thu.setTextSize(font_size);
        tv_fri.setTextSize(font_size);
        tv_sat.setTextSize(font_size);
        ll_month = findViewById(R.id.ll_month);
        ll_month.setOnClickListener(this);

        Calendar cal = Calendar.getInstance();
        // The preselected day is set at noon. Calendar months are 0-based, hence the minus one
        // here and the plus one that turns the value back into the 1-based month_lis.
        cal.set(DateUtils.getYear(selday), DateUtils.getMonth(selday) - 1, DateUtils.getDay(selday), 12, 0, 0);

        year_lis = cal.get(Calendar.YEAR);
        month_lis = cal.get(Calendar.MONTH) + 1;

        if (month_lis == 0) {
            tv_month.setText("-12");
            tv_year.setText(String.valueOf(year_lis - 1));
        } else {
            // The month label is a dash plus two digits, so month 3 becomes "-03". Request code
            // later strips the first character with substring(1) and parses "03" back to 3, and
            // parses tv_year as the year.
            if (month_lis < 10) {
                tv_month.setText("-0" + month_lis);
                tv_year.setText(String.valueOf(year_lis));
            } else {
                tv_month.setText("-" + month_lis);
                tv_year.setText(String.valueOf(year_lis));
            }
        }

        // Initially this is the preselected day at noon rather than the 1st; the code here reads
        // only its year, month and month length.
        cal_current = cal;

        // Month distance from today: 12 per year of difference plus the month difference. For
        // example, month 12 of the previous year while the current month is 2 gives -12 + 12 - 2 =
        // -2, two months back, which the navigation limits then compare against.
        selindex = (year_lis - Integer.parseInt(nowday.substring(0, 4))) * 12 + month_lis - Integer.parseInt(nowday.substring(5, 7));

        Log.i("BelsaTo", "selindex:" + selindex);
        // A step of -1 takes the backward branch of MyOnClickListener; any other step takes the
        // forward branch.
        ibtn_pre_month.setOnClickListener(new MyOnClickListener(-1));
        ibtn_next_month.setOnClickListener(new MyOnClickListener(1));
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregisters so the manager no longer calls into this activity once it is destroyed.
        if (m_IpCamManager != null) {
            m_IpCamManager.removeIpCamInterFace(this);
        }
        super.onDestroy();
    }

    private void init() {
        calendarView = new MyCalendar(this);
        // The third argument tells the calendar whether the day marks mean anything. Cloud data
        // always has them; device data has them only when the camera reported month-flag support
        // at login.
        calendarView.setFlag(flag, selday, iscloudflag || hostDevBean.isSupportMonthFlag);
        calendarView.setOnDaySelectListener(this);
        calendarContainer.addView(calendarView);
    }


    @Override
    public void onDaySelectListener(View view, String date) {
        // Cloud days need no device connection. Device days require the logged-in state; otherwise
        // checkHostState shows why and nothing is returned.
        if (iscloudflag || checkHostState(SelectDayActivity.this, hostDevBean)) {
            // The calendar passes the day with its mark appended as a last dash-separated field.
            // Splitting at the last dash gives the day string and the mark, where "0" means no
            // recordings that day.
            String day = date.substring(0, date.lastIndexOf("-"));
            String check = date.substring(date.lastIndexOf("-") + 1);
            try {
                // Days after today and unmarked days are refused with the no-recordings message,
                // and the screen stays open.
                if (simpleDateFormat.parse(day).getTime() > simpleDateFormat.parse(nowday).getTime() || check.equals("0")) {
                    IoCtrl.showMesg(SelectDayActivity.this, getString(R.string.recode_no_recode_files));
                    return;
                }

                if ((simpleDateFormat.parse(day).getTime() - simpleDateFormat.parse(nowday).getTime()) / oneDayMillis > 90) {
                    return;
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The chosen cell is recolored before finishing so it shows as selected until the
            // screen closes.
            TextView view1 = (TextView) view.findViewById(R.id.tv_calendar_day);
            view1.setTextColor(getResources().getColor(R.color.white));
            view1.setBackgroundColor(getResources().getColor(R.color.red_old));
            Bundle bundle = new Bundle();
            bundle.putString("date", day);
            // The current flag array goes back with the date, so the caller receives the marks of
            // the month the day was picked from.
            bundle.putByteArray("flag", flag);

            Intent intent = new Intent();
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AudioManager mAudioManage = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Volume keys change the media stream and show the system volume UI.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mAudioManage.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                mAudioManage.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                return true;
            // Back also ends with RESULT_OK but with an empty date, so the caller tells a cancel
            // apart by the empty string, not by the result code.
            case KeyEvent.KEYCODE_BACK:
                Bundle bundle = new Bundle();
                bundle.putString("date", "");
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
                return true;
        }
        // Every other key is also reported as handled, so none of them reaches the default key
        // handling.
        return true;
    }

    @Override
    public void onConnect(P2p_Action_Response response) {
        if (response != null) {
            // Replies flagged isUdpBack are skipped. Only a connection result for this screen's
            // DID is forwarded, with the connect result as the message code and no payload.
            if (!response.isUdpBack) {
                String did = response.did;
                if (did.equals(DID)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("did", did);
                    bundle.putByteArray("resp", null);
                    Message msg = handler.obtainMessage();
                    msg.what = response.ret_Connect;
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            }
        }
    }

    @Override
    public void onCmdIn(P2p_Action_Response response) {
        if (response != null) {
            Ret_Cmd cmdIn = response.ret_CmdIn;
            byte[] resp = cmdIn.data;
            int[] ioCtrlType = cmdIn.ioCtrlType;
            String did = response.did;
            // The first ioCtrlType entry becomes the message code, so a login reply reaches the
            // handler as 16 and a month-flag reply as 1288, with the payload carried in the
            // bundle.
            if (did.equals(DID)) {
                Bundle bundle = new Bundle();
                bundle.putString("did", did);
                bundle.putByteArray("resp", resp);
                Message msg = handler.obtainMessage();
                msg.what = ioCtrlType[0];
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onCmdOut(P2p_Action_Response response) {

    }

    @Override
    public void onVideo(P2p_Action_Response response) {

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_month) {
                if (iscloudflag || checkHostState(SelectDayActivity.this, hostDevBean)) {
                    // The picker opens on index -selindex, the displayed month, because
                    // options1Items lists months newest first.
                    CityPickerViewDialog<String> cityPickerViewDialog1 = new CityPickerViewDialog<>(SelectDayActivity.this, new CityPickerViewDialog.setOnCitySelectListener() {
                        @Override
                        public void onCitySelect(int v1, int v2, int v3, View view1) {
                            // Picking the month already shown does nothing.
                            if (v1 == 0 - selindex) {
                                return;
                            }
                            final String dTime1 = options1Items.get(v1);
                            // The picker index maps back to selindex by negation. Year and month
                            // are read by position from the "yyyy-MM" entry.
                            selindex = 0 - v1;
                            year_lis = Integer.parseInt(dTime1.substring(0, 4));
                            month_lis = Integer.parseInt(dTime1.substring(5, 7));
                            // The label update and the lookup are posted to the handler and run as
                            // a separate message after this callback.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // cal is set to the 1st of the picked month and becomes
                                    // cal_current, the month the reply will be drawn against.
                                    Date date = DateUtils.ConverToDate(dTime1 + "-" + "01");
                                    Calendar cal = Calendar.getInstance();
                                    cal.setTime(date);
                                    cal.set(Calendar.DAY_OF_MONTH, 1);
                                    int month = cal.get(Calendar.MONTH) + 1;
                                    if (month == 0) {
                                        tv_month.setText("-12");
                                        tv_year.setText(String.valueOf(cal.get(cal.YEAR) - 1));
                                    } else {
                                        if (month < 10) {
                                            tv_month.setText("-0" + month);
                                            tv_year.setText(String.valueOf(cal.get(cal.YEAR)));
                                        } else {
                                            tv_month.setText("-" + month);
                                            tv_year.setText(String.valueOf(cal.get(cal.YEAR)));
                                        }
                                    }

                                    cal_current = cal;
                                    if (iscloudflag) {
                                        if (CommUtil.isNetworkAvailable(SelectDayActivity.this)) {
                                            // The cloud query passes the device id, "0" and the
                                            // year followed by the month without padding, so month
                                            // 3 gives the year digits then "3". The reply is
                                            // handled by CloudMonthFlgEvent.
                                            new CloudMonthFlgNet(hostDevBean.did, String.valueOf(0), cal_current.get(Calendar.YEAR) + "" + (cal_current.get(Calendar.MONTH) + 1), new CloudMonthFlgEvent());
                                        } else {
                                            IoCtrl.showMesg(SelectDayActivity.this, getString(R.string.net_work_err));
                                        }
                                    } else {
                                        if (checkHostState(SelectDayActivity.this, hostDevBean)) {
                                            // The loading dialog stays up until the handler gets
                                            // the 1288 reply or a login reply for this camera.
                                            progress_dialog = new ProgressDialogMesg(SelectDayActivity.this, getString(R.string.dialog_loading), true);
                                            progress_dialog.show();
                                            // Command 1287 asks the device for the day marks of
                                            // the month on the labels: the year label parsed whole
                                            // and the month label without its leading dash.
                                            byte[] resp_search = IoCtrl.SIoctrlGetEverydayExistedRecordFlagReq.createBuff(select_type, Integer.parseInt(tv_year.getText().toString()), Integer.parseInt(tv_month.getText().toString().substring(1)), channel);
                                            CMD_Head head = new CMD_Head(DID, 0, 1287, resp_search);
                                            m_IpCamManager.sendCmd(head);
                                        }
                                    }
                                }
                            });
                        }
                    }, 0 - selindex);
                    cityPickerViewDialog1.show(options1Items);
                }
        }
    }


    //获取云录像月标识
    class CloudMonthFlgEvent extends OneResponse<CloudMonthFlgBean> {
        @Override
        public void onResponse(CloudMonthFlgBean response) {
            // A new 32-entry array replaces flag on every reply, so a non-zero code or an empty
            // list leaves every day unmarked. Each returned string is a day number; for example
            // "5" sets flag[4], and numbers outside 1 to 32 are dropped by the bounds check.
            super.onResponse(response);
            LogBox.v("---选择日期，获取月标识：" + response.toString());
            flag = new byte[32];
            if (response.getCode() == 0) {
                List<String> list = response.getData();
                if (list != null && list.size() > 0) {
                    for (String days : list) {         //循环遍历，将月标识转换成32位数组（1代表有录像）
                        int index = Integer.parseInt(days) - 1;
                        if (index >= 0 && index < flag.length) {
                            flag[index] = 1;
                        }
                    }
                }
            }

            // Redraws against cal_current, which navigation set before the request was sent.
            calendarView.notifyView(cal_current, flag);

            LogBox.v("---选择日期，月标识转换:" + DataTransUtil.bytesToHexString(flag));
        }

    }

    /**
     * Selectable months as "yyyy-MM", newest first. Index 0 is the current month and index i is i
     * months back, which pairs with a selindex of -i.
     */
    private final ArrayList<String> options1Items = new ArrayList<>();

    private void initMonth() {
        // The current month string is read by position, so it must start with a four-digit year,
        // one separator and a two-digit month.
        String current_month = DateUtils.getCurrentMonth();
        options1Items.add(current_month);

        int year = Integer.parseInt(current_month.substring(0, 4));
        int month = Integer.parseInt(current_month.substring(5, 7));

        // Adds 36 earlier months for device recordings or 1 for cloud, giving 37 or 2 entries.
        // These counts match the -36 and -1 limits in MyOnClickListener.
        for (int i = 0; i < (iscloudflag ? 1 : 36); i++) {
            // Stepping back from month 1 wraps to month 12 of the previous year.
            if (month == 1) {
                year--;
                month = 12;
            } else {
                month--;
            }

            // %02d pads single-digit months so that substring(5, 7) reads them correctly later.
            String str = String.format("%d-%02d", year, month);
            options1Items.add(str);
        }

        Log.i("BelsaTo", "options1Items:" + options1Items.toString());
    }


    /**
     * Handles both month arrows. The step picks the direction, and both directions end in the same
     * month lookup.
     */
    class MyOnClickListener implements View.OnClickListener {

        private int monthStep;

        public MyOnClickListener(int monthStep) {
            this.monthStep = monthStep;
        }

        @Override
        public void onClick(View v) {
            // Device browsing needs the logged-in state first; cloud browsing skips this check.
            if (!iscloudflag) {
                if (!checkHostState(SelectDayActivity.this, hostDevBean)) {
                    return;
                }
            }
            // Limits on selindex keep navigation inside options1Items: at most one month back for
            // cloud or 36 for device, and never past the current month going forward.
            if (monthStep == -1) {     //向前
                if (iscloudflag) {
                    if (selindex == -1) {
                        IoCtrl.showMesg(SelectDayActivity.this, getString(R.string.recode_list_search_last));
                        return;
                    }
                } else {
                    if (selindex == -36) {
                        IoCtrl.showMesg(SelectDayActivity.this, getString(R.string.recode_list_serch_next));
                        return;
                    }
                }

                selindex--;
                month_lis--;

                // The labels are taken from the Calendar that DateUtils.ConverToDate builds from
                // year_lis and month_lis, not from month_lis directly.
                Calendar cal = Calendar.getInstance();
                Date date = DateUtils.ConverToDate(year_lis + "-" + month_lis + "-" + "01");
                cal.setTime(date);
                cal.set(Calendar.DAY_OF_MONTH, 1);

                int month = cal.get(cal.MONTH) + 1;
                if (month == 0) {
                    tv_month.setText("-12");
                    tv_year.setText(String.valueOf(cal.get(cal.YEAR) - 1));
                } else {
                    if (month < 10) {
                        tv_month.setText("-0" + month);
                        tv_year.setText(String.valueOf(cal.get(cal.YEAR)));
                    } else {
                        tv_month.setText("-" + month);
                        tv_year.setText(String.valueOf(cal.get(cal.YEAR)));
                    }
                }

                // cal_current moves to the 1st of the new month before the lookup, so the reply is
                // drawn for this month.
                cal_current = cal;
            } else {
                if (selindex >= 0) {
                    IoCtrl.showMesg(SelectDayActivity.this, getString(R.string.recode_list_serch_befor));
                    return;
                }
                month_lis++;
                Date date = DateUtils.ConverToDate(year_lis + "-" + month_lis + "-" + "01");
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                cal.set(Calendar.DAY_OF_MONTH, 1);

                selindex++;

                int month = cal.get(cal.MONTH) + 1;
                if (month == 0) {
                    tv_month.setText("-12");
                    tv_year.setText(String.valueOf(cal.get(cal.YEAR) - 1));
                } else {
                    if (month < 10) {
                        tv_month.setText("-0" + month);
                        tv_year.setText(String.valueOf(cal.get(cal.YEAR)));
                    } else {
                        tv_month.setText("-" + month);
                        tv_year.setText(String.valueOf(cal.get(cal.YEAR)));
                    }
                }
                cal_current = cal;
            }

            // Same lookup as the month picker: a cloud query when cloud playback is active and the
            // network is up, otherwise device command 1287 with a loading dialog.
            if (iscloudflag) {
                if (CommUtil.isNetworkAvailable(SelectDayActivity.this)) {
                    new CloudMonthFlgNet(hostDevBean.did, String.valueOf(0), cal_current.get(Calendar.YEAR) + "" + (cal_current.get(Calendar.MONTH) + 1), new CloudMonthFlgEvent());
                } else {
                    IoCtrl.showMesg(SelectDayActivity.this, getString(R.string.net_work_err));
                }
            } else {
                if (checkHostState(SelectDayActivity.this, hostDevBean)) {
                    progress_dialog = new ProgressDialogMesg(SelectDayActivity.this, getString(R.string.dialog_loading), true);
                    progress_dialog.show();
                    byte[] resp_search = IoCtrl.SIoctrlGetEverydayExistedRecordFlagReq.createBuff(select_type, Integer.parseInt(tv_year.getText().toString()), Integer.parseInt(tv_month.getText().toString().substring(1)), channel);
                    CMD_Head head = new CMD_Head(DID, 0, 1287, resp_search);
                    m_IpCamManager.sendCmd(head);
                } else {
                    calendarView.notifyView(cal_current, flag);
                }
            }
        }
    }


    /**
     * Receives every forwarded connection and command reply and applies it to the host record
     * looked up by the reply's did. Replies for a did without a host record are dropped.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            byte[] resp = bundle.getByteArray("resp");
            String did = bundle.getString("did");
            CameraMate bean = OWN.own().getHost(did);
            if (bean == null) {
                return;
            }

            // msg.what is either a connection result (0 to 3) or a command code (16, 1288). The
            // online values set here are 0 offline, 1 connecting, 2 logged in, 3 wrong password
            // and 5 too many connections, and checkHostState reads them.
            switch (msg.what) {
                case 0:
                    bean.online = 0;
                    break;
                case 1:

                    bean.online = 1;

                    break;
                // A completed connection is followed at once by login command 16 with the stored
                // password. Shared devices send 0 in place of the account's user ID.
                case 2:
                    bean.online = 1;
                    if (!bean.isShareDevice) {
                        CMD_Head cmd_login = new CMD_Head(did, 0, 16, IoCtrl.SLOGINReq.createBuff(bean.pw.getBytes(), OWN.own().getUserID()));
                        m_IpCamManager.sendCmd(cmd_login);
                    } else {
                        CMD_Head cmd_login1 = new CMD_Head(did, 0, 16, IoCtrl.SLOGINReq.createBuff(bean.pw.getBytes(), 0));
                        m_IpCamManager.sendCmd(cmd_login1);
                    }

                    break;
                case 3:
                    bean.online = 3;
                    IoCtrl.showMesg(SelectDayActivity.this, getString(R.string.connstus_wrong_password));
                    break;
                case 16:  //认证信息
                    // A login reply needs at least the 4-byte result code at offset 0, which is
                    // read little-endian.
                    if (resp == null || resp.length < 4) {
                        break;
                    }
                    int ret = DataTransUtil.byteArrayToInt_Little(resp, 0);
                    // Result 0 means logged in. A wrong-password mark from before is cleared and
                    // the stored password is saved through Device.onKey.
                    if (ret == 0) {
                        bean.online = 2;
                        if (bean.isWrongPwd) {
                            bean.isWrongPwd = false;
                            Device.onKey(bean.id, bean.pw);
                        }

                        // Capability bits: bit 0 of byte 11 enables month flags, and bits 0x01 to
                        // 0x40 of byte 8 set the other features; replies too short to hold these
                        // bytes count as having none of those bits. The first five flags are only
                        // ever set here, while LED view and push follow their bits both ways.
                        if (resp.length > 11 && (resp[11] & 1) == 1) {  //月录像标识
                            bean.isSupportMonthFlag = true;
                        }

                        byte caps = resp.length > 8 ? resp[8] : 0;

                        if ((caps & 0x01) == 0x01) {
                            bean.isSupportPlanFlag = true;
                        }

                        if ((caps & 0x02) == 0x02) {
                            bean.isResetFlag = true;
                        }

                        if ((caps & 0x04) == 0x04) {
                            bean.isRulerViewFlag = true;
                        }

                        if ((caps & 0x08) == 0x08) {
                            bean.isCloudRecordFlag = true;
                        }

                        if ((caps & 0x10) == 0x10) {
                            bean.isLEDTime = true;
                        }

                        bean.isLEDView = (caps & 0x20) == 0x20;
                        bean.isMobPush = (caps & 0x40) == 0x40;

                    } else if (ret == 3) {
                        bean.online = 5;
                    } else {
                        bean.isWrongPwd = true;
                        bean.online = 3;
                        m_IpCamManager.disConnect(bean.did);
                    }
                    // The dialog is dismissed and a message shown only when the reply is for this
                    // screen's camera and a request dialog is open.
                    if (did.equals(DID) && progress_dialog != null) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                        if (ret == 3) {
                            IoCtrl.showMesg(SelectDayActivity.this, getString(R.string.connstus_max_number));
                        } else if (ret != 0) {
                            IoCtrl.showMesg(SelectDayActivity.this, getString(R.string.connstus_wrong_password));
                        } else {
                            IoCtrl.showMesg(SelectDayActivity.this, getString(R.string.connstus_connected));
                        }
                    }
                    break;
                case 1288: //返回月份标识

                    if (progress_dialog != null) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }

                    if (cal_current != null) {
                        // The copy count is capped by the month length, by the 32-byte array and
                        // by the bytes after the 4-byte header. For example, a 30-day month and a
                        // 40-byte reply give min(30, 32, 36) = 30 marks; a reply of 4 bytes or
                        // fewer copies none.
                        int days = cal_current.getActualMaximum(Calendar.DAY_OF_MONTH);

                        flag = new byte[32];
                        int count = resp == null ? 0 : Math.max(0, Math.min(Math.min(days, flag.length), resp.length - 4));
                        if (count > 0) {
                            System.arraycopy(resp, 4, flag, 0, count);     //每天的录像标识从resp下标4开始，拷贝days位
                        }

                        String flag_str = TransformUtils.Byte2String(flag);
                        // When the string form holds no '1', the no-recordings message is shown,
                        // but the calendar is still redrawn.
                        if (flag_str.lastIndexOf("1") < 0) {
                            IoCtrl.showMesg(SelectDayActivity.this, getString(R.string.recode_no_recodes));
                        }
                        calendarView.notifyView(cal_current, flag);
                    }


                    break;
            }
        }
    };

    /**
     * Returns true only in the logged-in state 2. Every other state returns false: a toast for
     * connecting (1) or offline (0), a dialog for a wrong password (3), and no message for other
     * states such as 5. The toasts use mContext, but the dialog always uses this activity.
     */
    public boolean checkHostState(Context mContext, CameraMate bean) {

        if (bean.online == 2) {
            return true;
        }

        if (bean.online == 1) {
            IoCtrl.showMesg(mContext, mContext.getString(R.string.connstus_connecting));
            return false;
        }

        if (bean.online == 3) {
            final DialogSingleButtonMesg dialog = DialogSingleButtonMesg.createDialogConfig();
            dialog.showDialog(SelectDayActivity.this, SelectDayActivity.this.getText(R.string.dialog_hint).toString(), SelectDayActivity.this.getString(R.string.real_ac_rebang), SelectDayActivity.this.getString(R.string.ok), v -> dialog.dismissDialog());

            return false;
        }

        if (bean.online == 0) {
            IoCtrl.showMesg(mContext, mContext.getString(R.string.connstus_disconnect));
        }
        return false;
    }

    @Override
    public void onLanSearch(ArrayList<LanSearchData> result) {

    }
}
