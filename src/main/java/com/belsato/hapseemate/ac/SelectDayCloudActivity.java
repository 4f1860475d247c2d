/*
 * Shows one month of a calendar so the user can pick a day of cloud recordings for one device,
 * then returns that day to the caller. onCreate reads the device id, start day and per-day flag
 * array from the Intent, fills the month list for the picker, and calls initView. initView either
 * builds the calendar at once or first requests the flags for the start day's month. The previous
 * and next buttons and the month picker change cal_current and selindex and request that month's
 * flags. CloudMonthFlgEvent turns each reply into a 32-byte day array and then builds or redraws
 * the calendar.
 */
package com.belsato.hapseemate.ac;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.dialog.old.CityPickerViewDialog;
import com.belsato.hapseemate.ui.old.MyCalendar;
import com.belsato.own.app.OWN;
import com.belsato.own.box.CommUtil;
import com.belsato.own.box.DataTransUtil;
import com.belsato.own.box.DateUtils;
import com.belsato.own.box.IoCtrl;
import com.belsato.own.box.LanguageBox;
import com.belsato.own.box.LogBox;
import com.belsato.own.md.mate.CameraMate;
import com.belsato.own.md.net.CloudMonthFlgBean;
import com.belsato.own.net.CloudMonthFlgNet;
import com.belsato.own.net.base.OneResponse;
import com.ixrelor.ipcam.lib.control.IpCamManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Listens for day taps from MyCalendar and for clicks on the month label.
 */
public class SelectDayCloudActivity extends AppCompatActivity
        implements MyCalendar.OnDaySelectListener, View.OnClickListener {

    private MyCalendar calendarView;
    LinearLayout ll_month;
    private SimpleDateFormat simpleDateFormat;

    private IpCamManager m_IpCamManager;
    private String nowday;
    private SimpleDateFormat formatYear, formatDay;

    private TextView tv_sun, tv_mon, tv_tue, tv_wen, tv_thu, tv_fri, tv_sat;

    private TextView tv_month, tv_year;
    private int month_lis;
    private int year_lis;
    private String DID;
    private int ch;
    private TextView tv_title;
    /**
     * Per-day marks, where index d-1 stands for day d of the shown month. Arrays built here hold
     * 32 bytes and mark a day with 1.
     */
    private byte[] flag;
    private TextView ibtn_pre_month, ibtn_next_month;
    private LinearLayout calendarContainer;
    private Calendar cal_current;
    private CameraMate hostDevBean;
    /**
     * The caller must supply this. initView reads its first seven characters and compares them
     * with the same prefix of DateUtils.getCurrentDay().
     */
    private String selday = "";
    private final long millisPerDay = 24 * 3600 * 1000;
    /**
     * Month offset of the shown month from the current month: 0 is the current month and negative
     * values are earlier months. It is also the negated index into options1Items.
     */
    private int selindex = 0;
    private int select_type;
    /**
     * When false, day taps, both month buttons and the month picker do nothing. It defaults to
     * true when the extra is absent.
     */
    private boolean iscloudflag = false;
    /**
     * When true and the start day is in the current month, the flags from the Intent are used as
     * they are and no request is made.
     */
    private boolean getflag = false;
    LinearLayout ll_nt;


    private boolean isRefresh = false;//所选不是当前月时，获取月标识后再创建日历

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_day);
        // Without the manager, setup stops here after a message, and the activity is not finished.
        m_IpCamManager = IpCamManager.getInstance();
        if (m_IpCamManager == null) {
            IoCtrl.showMesg(this, getString(R.string.init_fail));
            return;
        }
        Intent intent = getIntent();
        if (intent != null) {
            flag = intent.getByteArrayExtra("flag");
            this.DID = intent.getStringExtra("_did");
            this.ch = intent.getIntExtra("ch", 0);
            selday = intent.getStringExtra("selday");
            select_type = intent.getIntExtra("type", 0);
            iscloudflag = intent.getBooleanExtra("iscloudflag", true);
            getflag = intent.getBooleanExtra("getflag", false);
            hostDevBean = OWN.own().getHost(DID);
            LogBox.v("-----SelectDayCloudActivity 云存储日历selday：" + selday);

        }
        // Reached when the Intent was null or OWN has no host for DID.
        if (hostDevBean == null) {
            finish();
            return;
        }


        LogBox.v("-----云存储月标识：" + Arrays.toString(flag));
        // Must run after iscloudflag is read, because that flag sets how many months the picker
        // lists.
        initMonth();
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Today as yyyy-MM-dd. selindex reads the year from characters 0 to 3 and the month from
        // characters 5 and 6.
        nowday = simpleDateFormat.format(new Date());
        formatYear = new SimpleDateFormat("yyyy");
        formatDay = new SimpleDateFormat("dd");
        initView();
    }


    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        tv_title = findViewById(R.id.tv_title);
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
        if (hostDevBean.isSupportMonthFlag || iscloudflag) {
            ll_nt.setVisibility(View.VISIBLE);
        } else {
            ll_nt.setVisibility(View.GONE);
        }

        // setTextSize(float) uses sp, so weekday labels are 13sp, or 10sp when
        // LanguageBox.onTextFilter() is true.
        int week_flag = 13;
        if (LanguageBox.onTextFilter()) {
            week_flag = 10;
        }

        tv_sun = findViewById(R.id.tv_sun);
        tv_mon = findViewById(R.id.tv_mon);
        tv_tue = findViewById(R.id.tv_tue);
        tv_wen = findViewById(R.id.tv_wen);
        tv_thu = findViewById(R.id.tv_thu);
        tv_fri = findViewById(R.id.tv_fri);
        tv_sat = findViewById(R.id.tv_sat);

        tv_sun.setTextSize(week_flag);
        tv_mon.setTextSize(week_flag);
        tv_tue.setTextSize(week_flag);
        tv_wen.setTextSize(week_flag);
        tv_thu.setTextSize(week_flag);
        tv_fri.setTextSize(week_flag);
        tv_sat.setTextSize(week_flag);
        ll_month = findViewById(R.id.ll_month);
        ll_month.setOnClickListener(this);

        Calendar calendar = Calendar.getInstance();
        // Converts the 1-based month to Calendar's 0-based month. Noon keeps the day away from
        // midnight.
        calendar.set(DateUtils.getYear(selday), DateUtils.getMonth(selday) - 1, DateUtils.getDay(selday), 12, 0, 0);
        year_lis = calendar.get(Calendar.YEAR);
        // Back to 1-based. The "-" and zero-padded labels make tv_year and tv_month read together
        // as year-month.
        month_lis = calendar.get(Calendar.MONTH) + 1;
        if (month_lis == 0) {
            tv_month.setText("-12");
            final int i = calendar.get(Calendar.YEAR);
            tv_year.setText(String.valueOf(i - 1));
        } else if (month_lis < 10) {
            tv_month.setText("-0" + month_lis);
            tv_year.setText(String.valueOf(calendar.get(Calendar.YEAR)));
        } else {
            tv_month.setText("-" + month_lis);
            tv_year.setText(String.valueOf(calendar.get(Calendar.YEAR)));
        }
        cal_current = calendar;
        // Months between the shown month and today. For example, in the same year with shown month
        // 1 and current month 3, the result is 0*12+1-3 = -2. With the shown month 12 of the
        // previous year and current month 1, it is -12+12-1 = -1.
        selindex = ((year_lis - Integer.parseInt(nowday.substring(0, 4))) * 12) + month_lis - (Integer.parseInt(nowday.substring(5, 7)));
        Log.i("AppLog", "selindex:" + selindex);
        ibtn_pre_month.setOnClickListener(new MyOnClickListener(-1));
        ibtn_next_month.setOnClickListener(new MyOnClickListener(1));

        String oCurrentDay = DateUtils.getCurrentDay();
        LogBox.v("---SelectDayCloudActivity 当前时间:" + oCurrentDay);
        final String sCurrentMonth = oCurrentDay.substring(0, 7);
        String sSelectDate = selday.substring(0, 7);

        // When the start day is in another month, the calendar is not built here. calendarView
        // stays null until the first reply calls init, so the month buttons do nothing until then.
        if (!sCurrentMonth.equals(sSelectDate)) {
            isRefresh = true;
            LogBox.v("---SelectDayCloudActivity 不是当前月，重新获取月标识:" + selday);
            // cal_current must already be set, because CloudMonthFlgEvent captures its month when
            // constructed.
            new CloudMonthFlgNet(hostDevBean.did, String.valueOf(0),
                    DateUtils.getDateValue(selday, 1) + DateUtils.getDateValue(selday, 2),
                    new CloudMonthFlgEvent());
        } else {
            // Builds the calendar right away with the flags from the Intent. The optional request
            // below then replaces them.
            init();
            if (!getflag) {
                new CloudMonthFlgNet(hostDevBean.did, String.valueOf(0),
                        DateUtils.getDateValue(selday, 1) + DateUtils.getDateValue(selday, 2),
                        new CloudMonthFlgEvent());
            }
        }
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
        super.onDestroy();
    }

    /**
     * Called once, either here or from the first reply when isRefresh is set. Each call adds
     * another MyCalendar to the container.
     */
    private void init() {
        calendarView = new MyCalendar(this);
        calendarView.setFlag(flag, selday, iscloudflag || hostDevBean.isSupportMonthFlag);
        calendarView.setOnDaySelectListener(this);
        calendarContainer.addView(calendarView);
    }

    /**
     * Year-month strings: index 0 is the current month and index i is i months earlier, so the
     * picker index equals -selindex.
     */
    private final ArrayList<String> options1Items = new ArrayList<>();

    @Override
    public void onDaySelectListener(View view, String date) {
        if (!iscloudflag) {
            return;
        }
        // The text before the last '-' is the date that is returned. The part after it is checked
        // against "0" below.
        String day = date.substring(0, date.lastIndexOf("-"));

        if (hostDevBean.isSupportMonthFlag || iscloudflag) {
            final String currentDay = date.substring((date.lastIndexOf("-") + 1));

            try {
                // Both dates are parsed at midnight by the yyyy-MM-dd format, so today itself
                // passes. A suffix of "0" also counts as a day without recordings.
                if (simpleDateFormat.parse(day).getTime() > simpleDateFormat.parse(nowday).getTime() || currentDay.equals("0")) {
                    //设备支持获取本月，此处所选时间大于当前时间
                    IoCtrl.showMesg(SelectDayCloudActivity.this, getString(R.string.recode_no_recode_files));
                    return;
                } else if ((simpleDateFormat.parse(nowday).getTime() - simpleDateFormat.parse(day).getTime()) / millisPerDay > 90) {
                    //所选时间超过当前时间90天
                    return;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            //设备不支持获取本月，此处所选时间大于当前时间
            if (DateUtils.ConverToDate(date).getTime() > DateUtils.ConverToDate(nowday).getTime()) {
                return;
            }
        }

        // Highlights the tapped cell before the screen closes.
        TextView tv_date = view.findViewById(R.id.tv_calendar_day);
        tv_date.setTextColor(getResources().getColor(R.color.white));
        tv_date.setBackgroundColor(getResources().getColor(R.color.red_old));
        Bundle bundle = new Bundle();
        bundle.putString("date", day);
        bundle.putByteArray("flag", flag);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        // -1 is Activity.RESULT_OK. The result carries the yyyy-MM-dd date and the flag array of
        // the shown month.
        setResult(-1, intent);//返回
        finish();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Volume keys change the media stream and show the system volume UI. Every key returns
        // true, so all are reported as handled.
        AudioManager audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_BACK:
                Bundle bundle = new Bundle();
                // Back also returns RESULT_OK, but with an empty date string and no flags.
                bundle.putString("date", "");
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(-1, intent);//返回
                finish();
                return true;
        }
        return true;
    }


    //监听上一个月与下一个月的按钮，更改相应的TexTView信息
    class MyOnClickListener implements View.OnClickListener {
        /**
         * -1 moves one month back and 1 moves one month forward.
         */
        private int direction = 1;

        public MyOnClickListener(int i) {
            this.direction = i;
        }

        @Override
        public void onClick(View oView) {
            // calendarView is null while the first reply for a non-current start month is still
            // pending.
            if (!iscloudflag || calendarView == null) {
                return;
            }
            if (direction == -1) {
                // -1 is the lowest offset, so these buttons only reach the current month and the
                // one before it.
                if (selindex == -1) {
                    IoCtrl.showMesg(SelectDayCloudActivity.this, getString(R.string.recode_list_search_last));
                    return;
                }
                selindex = selindex - 1;
                month_lis--;
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(DateUtils.ConverToDate(year_lis + "-" + month_lis + "-01"));
                calendar.set(Calendar.DATE, 1);
                final int month = calendar.get(Calendar.MONTH) + 1;
                if (month == 0) {
                    tv_month.setText("-12");
                    final int i = calendar.get(Calendar.YEAR);
                    tv_year.setText(String.valueOf(i - 1));
                } else if (month < 10) {
                    tv_month.setText("-0" + month);
                    tv_year.setText(String.valueOf(calendar.get(Calendar.YEAR)));
                } else {
                    tv_month.setText("-" + month);
                    tv_year.setText(String.valueOf(calendar.get(Calendar.YEAR)));
                }
                cal_current = calendar;
            } else {
                // Blocks moving past the current month.
                if (selindex >= 0) {
                    IoCtrl.showMesg(SelectDayCloudActivity.this, getString(R.string.recode_list_serch_befor));
                    return;
                }
                month_lis++;
                Date date = DateUtils.ConverToDate(year_lis + "-" + month_lis + "-01");
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                calendar.set(Calendar.DATE, 1);
                selindex = selindex + 1;

                final int month = calendar.get(Calendar.MONTH) + 1;
                if (month == 0) {
                    tv_month.setText("-12");
                    final int i = calendar.get(Calendar.YEAR);
                    tv_year.setText(String.valueOf(i - 1));
                } else if (month < 10) {
                    tv_month.setText("-0" + month);
                    tv_year.setText(String.valueOf(calendar.get(Calendar.YEAR)));
                } else {
                    tv_month.setText("-" + month);
                    tv_year.setText(String.valueOf(calendar.get(Calendar.YEAR)));
                }
                cal_current = calendar;
            }
            // Clears the marks and redraws before the request, so the old month's marks never show
            // on the new month.
            flag = new byte[32];
            calendarView.notifyView(cal_current, flag);
            LogBox.e("---时间:" + cal_current);
            // When there is no network, the calendar keeps the empty flags after the message.
            if (CommUtil.isNetworkAvailable(SelectDayCloudActivity.this)) {
                // Builds the year plus a two-digit month, for example month 3 becomes "03".
                final int month = cal_current.get(Calendar.MONTH) + 1;
                String sMonth;
                if (month < 10) {
                    sMonth = ("0" + month);
                } else {
                    sMonth = (month + "");
                }
                // A new event captures cal_current now. A slower reply for a month the user has
                // already left is dropped by the check in onResponse.
                new CloudMonthFlgNet(hostDevBean.did, String.valueOf(0),
                        cal_current.get(Calendar.YEAR) + sMonth,
                        new CloudMonthFlgEvent());
            } else {
                IoCtrl.showMesg(SelectDayCloudActivity.this, getString(R.string.net_work_err));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Opens the month picker on options1Items, preselected at index -selindex.
        if (v.getId() == R.id.ll_month) {
            if (!iscloudflag) {
                return;
            }
            CityPickerViewDialog<String> cityPickerViewDialog = new CityPickerViewDialog<>(SelectDayCloudActivity.this, new CityPickerViewDialog.setOnCitySelectListener() {
                @Override
                public void onCitySelect(int options1, int options2, int options3, View view) {
                    // Choosing the month already shown does nothing.
                    if (options1 == 0 - selindex) {
                        return;
                    }
                    // Entries are "yyyy-MM", so the year is characters 0 to 3 and the month is
                    // characters 5 and 6.
                    final String month = options1Items.get(options1);
                    selindex = 0 - options1;
                    year_lis = Integer.parseInt(month.substring(0, 4));
                    month_lis = Integer.parseInt(month.substring(5, 7));
                    // The UI work is posted to the Handler created with the activity, so it runs
                    // after the picker callback returns.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Date date = DateUtils.ConverToDate(month + "-01");
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(date);
                            calendar.set(Calendar.DATE, 1);
                            final int month = calendar.get(Calendar.MONTH) + 1;
                            if (month == 0) {
                                tv_month.setText("-12");
                                final int i = calendar.get(Calendar.YEAR);
                                tv_year.setText(String.valueOf(i - 1));
                            } else if (month < 10) {
                                tv_month.setText("-0" + month);
                                tv_year.setText(String.valueOf(calendar.get(Calendar.YEAR)));
                            } else {
                                tv_month.setText("-" + month);
                                tv_year.setText(String.valueOf(calendar.get(Calendar.YEAR)));
                            }
                            // The flags are not cleared here. The calendar is redrawn when the
                            // reply arrives in CloudMonthFlgEvent.
                            cal_current = calendar;

                            if (CommUtil.isNetworkAvailable(SelectDayCloudActivity.this)) {
                                final int month1 = cal_current.get(Calendar.MONTH) + 1;
                                String sMonth1;
                                if (month1 < 10) {
                                    sMonth1 = ("0" + month1);
                                } else {
                                    sMonth1 = (month1 + "");
                                }
                                new CloudMonthFlgNet(hostDevBean.did, String.valueOf(0),
                                        cal_current.get(Calendar.YEAR) + sMonth1,
                                        new CloudMonthFlgEvent());
                            } else {
                                IoCtrl.showMesg(SelectDayCloudActivity.this, getString(R.string.net_work_err));
                            }
                        }
                    });
                }
            }, 0 - selindex);
            cityPickerViewDialog.show(options1Items);
        }
    }

    /**
     * Adds the current month, then walks backwards iSize months, wrapping from month 1 to month 12
     * of the previous year. For example, in cloud mode with current month 1, the list holds the
     * current month and month 12 of the previous year. Outside cloud mode it holds 37 entries.
     */
    private void initMonth() {
        String oCurrentMonth = DateUtils.getCurrentMonth();
        options1Items.add(oCurrentMonth);
        int year = Integer.parseInt(oCurrentMonth.substring(0, 4));
        int month = Integer.parseInt(oCurrentMonth.substring(5, 7));
        int iSize = iscloudflag ? 1 : 36;//云存储时只列出当前月和上个月
        for (int i = 0; i < iSize; i++) {
            if (month == 1) {
                month = 12;
                year--;
            } else {
                month--;
            }
            options1Items.add(String.format("%d-%02d", year, month));
        }
        Log.i("AppLog", "options1Items:" + options1Items.toString());
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity.
     */
    private final Handler handler = new Handler();

    class CloudMonthFlgEvent extends OneResponse<CloudMonthFlgBean> {
        /**
         * 12*year plus the 0-based month gives each month its own number. For example, year Y and
         * month index 2 give 12Y+2, and the next year's month 0 follows right after 12Y+11.
         */
        private final int requestMonth = cal_current.get(Calendar.YEAR) * 12 + cal_current.get(Calendar.MONTH);

        @Override
        public void onResponse(CloudMonthFlgBean bean) {
            super.onResponse(bean);
            LogBox.v("---选择日期，获取月标识：" + bean.toString());
            // A response for a month other than the one now shown is ignored.
            if (requestMonth != cal_current.get(Calendar.YEAR) * 12 + cal_current.get(Calendar.MONTH)) {
                return;
            }
            // A fresh array per reply. A nonzero code leaves every day unmarked.
            flag = new byte[32];

            if (bean.getCode() == 0) {
                List<String> data = bean.getData();
                if (data != null && data.size() > 0) {
                    for (String day : data) {
                        // Each entry must be a decimal day number from 1 to 32, and anything else
                        // throws here. For example, "5" sets index 4.
                        flag[Integer.parseInt(day) - 1] = 1;
                    }
                }
            }
            // The first reply after a non-current start month builds the calendar with these
            // flags. Later replies only redraw it.
            if (isRefresh) {
                isRefresh = false;
                init();
            } else {
                calendarView.notifyView(cal_current, flag);
            }
            LogBox.v("---选择日期，月标识转换:" + DataTransUtil.bytesToHexString(flag));
        }
    }
}
