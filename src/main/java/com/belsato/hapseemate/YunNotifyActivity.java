/*
 * Shows a device's cloud notification records in two tabs, one for SMS and one for phone, plus a
 * popup month calendar that marks which days have records. onCreate reads the device id, builds
 * the toolbar and tabs, then the popup and calendar, and finally places the SMS fragment.
 * Switching tabs or pressing a month arrow clears dayFlags and calls loadDayFlags. Its HTTP reply
 * arrives in responseHandler, which marks the days and refreshes the calendar. Picking a marked
 * day closes the popup and asks the active fragment to load that day's records. The static
 * selectedDate and flag arrays hold the chosen month between these steps.
 */
package com.belsato.hapseemate;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belsato.hapseemate.adapter.HelpDialog;
import com.belsato.hapseemate.adapter.LoadingDialog;
import com.belsato.hapseemate.commutil.CommonUtil;
import com.belsato.hapseemate.commutil.DensityUtils;
import com.belsato.hapseemate.net.HttpTask;
import com.belsato.hapseemate.util.ToastUtil;
import com.belsato.hapseemate.registry.SmsNotifyFragment;
import com.belsato.hapseemate.registry.PhoneNotifyFragment;
import com.belsato.hapseemate.ui.MyCalendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云告警界面
 */
public class YunNotifyActivity extends AppCompatActivity implements View.OnClickListener, MyCalendar.OnDaySelectListener {

    /**
     * Tracks the fragment now shown, so switchFragment knows which one to hide and can skip a
     * switch to the same fragment.
     */
    private Fragment currentFragment;//当前显示的Fragment
    private SmsNotifyFragment smsFragment;
    private PhoneNotifyFragment phoneFragment;

    private ImageButton phoneIcon, messageIcon;
    private TextView messageLabel, phoneLabel;
    private LinearLayout messageTab, phoneTab;

    //标题栏
    private TextView titleView;

    //设备ID
    private String deviceId;

    //选择日期
    private TextView tvMonth, tvYear;
    private LinearLayout llCalendar;
    private ImageButton ibLast, ibNext;
    private int currentYear, currentMonth;
    private MyCalendar myCalendar;

    /**
     * Points at the month now shown in the popup. It is replaced with a new Calendar on each month
     * or tab change rather than changed in place.
     */
    public static Calendar selectedDate;
    /**
     * One byte per day: index day-1 is 1 when that day has records. For example, day 15 is index
     * 14. The size of 32 covers days 1 to 31.
     */
    public static byte[] dayFlags;//标志指定月里有记录的日期，用于在日历里显示
    /**
     * Keeps the last flag array loaded for each tab. It is assigned the same array object as
     * dayFlags, not a copy.
     */
    public static byte[] smsDayFlags;
    public static byte[] phoneDayFlags;
    /**
     * 0 while the SMS tab (ll_photo) is active and 1 for the phone tab (ll_video). It starts at 0
     * to match the fragment placed in initFragment.
     */
    private int currentTab;

    private RelativeLayout parentView;
    private PopupWindow dayPopup;

    private LoadingDialog loadingDialog;
    /**
     * Remembered when a request is sent, so the response handler knows which per-tab flag array to
     * fill.
     */
    private String requestType;//SMS a或Phone b
    private String requestMonth;

    private LinearLayout llMask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yun_notify);

        // The device id is sent with every flag request and passed to each fragment. It is null if
        // the intent lacks the extra.
        deviceId = getIntent().getStringExtra("_did");

        initViews();
        initPopup();

        // initFragment runs after initPopup because the fragment constructors take selectedDate
        // and myCalendar, which initPopup sets.
        initFragment(savedInstanceState);
    }

    private void initViews() {
        //标题栏
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.host_notification);

        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        messageIcon = (ImageButton) findViewById(R.id.ibtn_photo);
        phoneIcon = (ImageButton) findViewById(R.id.ibtn_video);

        messageLabel = (TextView) findViewById(R.id.tv_yun_photo);
        phoneLabel = (TextView) findViewById(R.id.tv_yun_video);

        messageTab = (LinearLayout) findViewById(R.id.ll_photo);
        phoneTab = (LinearLayout) findViewById(R.id.ll_video);
        // Both tabs go to this activity's onClick, which tells them apart by view id.
        messageTab.setOnClickListener(this);
        phoneTab.setOnClickListener(this);

        // The mask is a dimming layer that is visible only while the day popup is open.
        llMask = (LinearLayout) findViewById(R.id.ll_mask);
    }

    /**
     * The popup is inflated once and reused. Its arrows and labels stay bound to the same views
     * for the life of the activity.
     */
    private void initPopup() {
        parentView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.popwindow_select_day,
                null);
        dayPopup = new PopupWindow(parentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.WRAP_CONTENT);

        ibLast = (ImageButton) parentView.findViewById(R.id.ibtn_last);
        ibNext = (ImageButton) parentView.findViewById(R.id.ibtn_next);

        tvMonth = (TextView) parentView.findViewById(R.id.tv_month);
        tvYear = (TextView) parentView.findViewById(R.id.tv_year);

        llCalendar = (LinearLayout) parentView.findViewById(R.id.ll_cal);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        currentYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12. For example, March reads as 3.
        currentMonth = calendar.get(Calendar.MONTH) + 1;

        if (currentMonth == 0) {
            tvMonth.setText("-12");
            tvYear.setText(String.valueOf(currentYear - 1));
        } else {
            // The label shows the month as a dash and two digits beside a separate year label.
            // Month 3 becomes "-03" and month 11 becomes "-11".
            if (currentMonth < 10) {
                tvMonth.setText("-0" + currentMonth);
                tvYear.setText(String.valueOf(currentYear));
            } else {
                tvMonth.setText("-" + String.valueOf(currentMonth));
                tvYear.setText(String.valueOf(currentYear));
            }
        }
        selectedDate = calendar;

        ibLast.setOnClickListener(new MonthChangeListener(-1));
        ibNext.setOnClickListener(new MonthChangeListener(1));

        // Fresh zeroed arrays mean no day is marked until the first response arrives.
        dayFlags = new byte[32];
        smsDayFlags = new byte[32];
        phoneDayFlags = new byte[32];
        // initCalendar needs llCalendar and dayFlags, so it must run after both are set above.
        initCalendar();
    }

    public void showPopup() {
        llMask.setVisibility(View.VISIBLE);
        // A background drawable together with setFocusable lets a touch outside the popup or the
        // back key dismiss it. That in turn fires the listener that hides the mask.
        dayPopup.setBackgroundDrawable(new BitmapDrawable());
        dayPopup.setFocusable(true);
        dayPopup.setAnimationStyle(R.style.PopupAnimation);
        // The popup is anchored to the window bottom and raised by the navigation bar height, so
        // it sits above that bar.
        dayPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.RIGHT, 0,
                DensityUtils.getNavigationBarHeight(this));

        dayPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                llMask.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Handles the two month arrows. A flag of -1 steps back one month, and any other value steps
     * forward.
     */
    class MonthChangeListener implements View.OnClickListener {

        private int flag = 1;

        public MonthChangeListener(int flag) {
            this.flag = flag;
        }

        @Override
        public void onClick(View v) {
            if (flag == -1) {
                currentMonth--;
                Calendar calendar = Calendar.getInstance();
                // The month is rebuilt by parsing a "year-month-01" string. Its year and month
                // then drive the labels and the dateStr sent to the server.
                calendar.setTime(DensityUtils.parseDate(currentYear +
                        "-" + currentMonth + "-01"));
                calendar.set(Calendar.DATE, 1);
                int month = calendar.get(Calendar.MONTH) + 1;
                if (month == 0) {
                    tvMonth.setText("-12");
                    tvYear.setText(String.valueOf(calendar.get(Calendar.YEAR) - 1));
                } else {
                    if (month < 10) {
                        tvMonth.setText("-0" + month);
                        tvYear.setText(String.valueOf(calendar.get(Calendar.YEAR)));
                    } else {
                        tvMonth.setText("-" + String.valueOf(month));
                        tvYear.setText(String.valueOf(calendar.get(Calendar.YEAR)));
                    }
                }
                selectedDate = calendar;

                // dateStr has no zero padding. For example, April 2024 becomes "2024-4", which is
                // the form loadDayFlags sends as the month.
                String dateStr = String.valueOf(selectedDate.get(Calendar.YEAR)) + "-" +
                        String.valueOf(selectedDate.get(Calendar.MONTH) + 1);

                selectedDate.getActualMaximum(Calendar.DAY_OF_MONTH);
                // The flags are cleared before the request, so the old month's marks are not shown
                // on the new month.
                dayFlags = new byte[32];//能够点击显示记录的日期
                // The request type follows the active tab: "a" for SMS and "b" for phone.
                if (currentTab == 0) {
                    loadDayFlags(dateStr, "a");
                } else {
                    loadDayFlags(dateStr, "b");
                }
            } else {
                currentMonth++;
                Date date = new Date();
                // Moving forward is refused once currentMonth would pass the current calendar
                // month. The increment is undone so the counter stays on the month shown, and a
                // toast explains why.
                if (currentMonth > date.getMonth() + 1) {
                    currentMonth--;
                    ToastUtil.showToast(YunNotifyActivity.this, YunNotifyActivity.this.
                            getString(R.string.recode_list_serch_befor));
                    return;
                }
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(DensityUtils.parseDate(currentYear +
                        "-" + currentMonth + "-01"));
                calendar.set(Calendar.DATE, 1);
                int month = calendar.get(Calendar.MONTH) + 1;
                if (month == 0) {
                    tvMonth.setText("-12");
                    tvYear.setText(String.valueOf(calendar.get(Calendar.YEAR) - 1));
                } else {
                    if (month < 10) {
                        tvMonth.setText("-0" + month);
                        tvYear.setText(String.valueOf(calendar.get(Calendar.YEAR)));
                    } else {
                        tvMonth.setText("-" + String.valueOf(month));
                        tvYear.setText(String.valueOf(calendar.get(Calendar.YEAR)));
                    }
                }
                selectedDate = calendar;

                String dateStr = String.valueOf(selectedDate.get(Calendar.YEAR)) + "-" +
                        String.valueOf(selectedDate.get(Calendar.MONTH) + 1);

                selectedDate.getActualMaximum(Calendar.DAY_OF_MONTH);
                dayFlags = new byte[32];//能够点击显示记录的日期
                if (currentTab == 0) {
                    loadDayFlags(dateStr, "a");
                } else {
                    loadDayFlags(dateStr, "b");
                }
            }

        }
    }

    /**
     * 当选择某一天时，显示对应的数据
     *
     * @param dateTime 所选日期，最后一段为是否有记录的标志
     */
    @Override
    public void onDaySelected(View view, String dateTime) {
        // The text is split at its last dash. For example, "2024-3-15-1" gives day "2024-3-15" and
        // flag "1".
        String day = dateTime.substring(0, dateTime.lastIndexOf("-"));
        String flag = dateTime.substring(dateTime.lastIndexOf("-") + 1, dateTime.length());
        // A flag of "0" means the day has no records. The popup then stays open so another day can
        // be picked.
        if (flag.equals("0")) {
            ToastUtil.showToast(YunNotifyActivity.this, getString(R.string.recode_no_recode_files));
            return;
        }
        dayPopup.dismiss();
        llMask.setVisibility(View.GONE);

        // The record load goes to the fragment of the active tab. That fragment is created here on
        // demand, with the same arguments used elsewhere.
        if (!TextUtils.isEmpty(day)) {
            if (currentTab == 0) {
                if (null == smsFragment) {
                    smsFragment = new SmsNotifyFragment(this, deviceId, selectedDate, myCalendar);
                }
                smsFragment.loadRecords(day);
            } else {
                if (null == phoneFragment) {
                    phoneFragment = new PhoneNotifyFragment(this, deviceId, selectedDate, myCalendar);
                }
                phoneFragment.loadRecords(day);
            }
        }
    }

    private void initCalendar() {
        myCalendar = new MyCalendar(this);
        // The calendar starts with the initial array. Later months are given new arrays through
        // update in the response handler.
        myCalendar.setFlag(dayFlags);
        myCalendar.setOnDaySelectListener(this);
        llCalendar.addView(myCalendar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_yun, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The help item opens the feature guide, and the ok item opens the day-picker popup.
        if (id == R.id.action_help) {
            showHelp();
        } else if (id == R.id.action_ok) {
            showPopup();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * When called from onCreate, currentFragment is still null, so the SMS fragment always
     * replaces whatever is in the container.
     */
    public void initFragment(Bundle savedInstanceState) {
        //默认显示短信界面
        if (savedInstanceState == null || currentFragment == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            if (null == smsFragment) {
                smsFragment = new SmsNotifyFragment(this, deviceId, selectedDate, myCalendar);
            }
            currentFragment = smsFragment;
            ft.replace(R.id.yun_notify_fragment_content, smsFragment).commit();
        }
    }

    /**
     * A target added for the first time is added beside the hidden one. Later switches only hide
     * and show, so both fragments keep their views and state.
     */
    public void switchFragment(Fragment from, Fragment to) {
        if (currentFragment != to) {
            currentFragment = to;
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            if (!to.isAdded()) {
                // 先判断是否被add过
                ft.hide(from).add(R.id.yun_notify_fragment_content, to).commit(); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                ft.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
            }
        }
    }

    /**
     * Any tab click first resets the selection to today's month and redraws the labels. This
     * happens even if the active tab is clicked again, though no reload follows then.
     */
    @Override
    public void onClick(View v) {
        //重新开始选择
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH) + 1;

        if (currentMonth == 0) {
            tvMonth.setText("-12");
            tvYear.setText(String.valueOf(currentYear - 1));
        } else {
            if (currentMonth < 10) {
                tvMonth.setText("-0" + currentMonth);
                tvYear.setText(String.valueOf(currentYear));
            } else {
                tvMonth.setText("-" + String.valueOf(currentMonth));
                tvYear.setText(String.valueOf(currentYear));
            }
        }
        selectedDate = calendar;

        switch (v.getId()) {
            case R.id.ll_photo:
                // Only an actual tab change switches the fragment, updates the tab colours and
                // reloads flags for the current month.
                if (currentTab == 1) {//to message
                    currentTab = 0;
                    messageIcon.setImageResource(R.mipmap.yun_notify_message_select);
                    messageLabel.setTextColor(getResources().getColor(R.color.color_red_theme_us));

                    phoneIcon.setImageResource(R.mipmap.yun_notify_phone_no_select);
                    phoneLabel.setTextColor(getResources().getColor(R.color.color_theme_black));

                    if (null == smsFragment) {
                        smsFragment = new SmsNotifyFragment(this, deviceId, selectedDate, myCalendar);
                    }
                    switchFragment(currentFragment, smsFragment);
                    dayFlags = new byte[32];
                    loadDayFlags(currentYear + "-" + currentMonth, "a");
                }
                break;
            case R.id.ll_video:
                if (currentTab == 0) {//to phone
                    currentTab = 1;
                    phoneIcon.setImageResource(R.mipmap.yun_notify_phone_select);
                    phoneLabel.setTextColor(getResources().getColor(R.color.color_red_theme_us));

                    messageIcon.setImageResource(R.mipmap.yun_notify_messge_no_select);
                    messageLabel.setTextColor(getResources().getColor(R.color.color_theme_black));

                    if (null == phoneFragment) {
                        phoneFragment = new PhoneNotifyFragment(this, deviceId, selectedDate, myCalendar);
                    }
                    switchFragment(currentFragment, phoneFragment);
                    dayFlags = new byte[32];
                    loadDayFlags(currentYear + "-" + currentMonth, "b");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the month-flag request for one device, month and type. The loading dialog shown here
     * is dismissed only in responseHandler.
     */
    public void loadDayFlags(String dateStr, String type) {
        requestType = type;
        requestMonth = dateStr;
        loadingDialog = new LoadingDialog(this, getString(R.string.dialog_loading), false);
        loadingDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("did", deviceId);
        params.put("month", dateStr);
        // The parameter names and values are passed to the server exactly as written.
        params.put("flg", "1");
        params.put("type", type);
        Map url = new HashMap<>();
        url.put("url", "https://push.cloud-service.example/cloudservice/whichdayofmonth.html");
        // The code 4 given to HttpTask is the message what value that responseHandler checks for.
        new HttpTask(responseHandler, 4).execute(url, params);
    }

    private Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The dialog is dismissed first, so it closes even when the response is null or cannot
            // be parsed.
            if (msg.what == 4) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                Object response = msg.obj;
                if (response != null) {
                    try {
                        JSONObject json = new JSONObject(response.toString());
                        String status = (String) json.get("status");
                        // Status "0" means success, "-40" means the month has no records, and any
                        // other status shows the server's error text as a toast.
                        if (status.equals("0")) {
                            String countStr = (String) json.get("count");
                            if (CommonUtil.isNumeric(countStr)) {
                                int count = Integer.parseInt(countStr);
                                JSONArray array = json.getJSONArray("data");
                                // Days are marked only when the data array holds exactly as many
                                // entries as count. Otherwise the calendar keeps the cleared
                                // flags.
                                if (array != null && array.length() == count) {
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject obj = array.getJSONObject(i);
                                        if (obj != null) {
                                            String dayStr = (String) obj.get("day");
                                            // Each entry's day string becomes a zero-based index.
                                            // For example, "7" marks index 6. Values outside 1 to
                                            // 32 are skipped by the bounds check.
                                            int dayIndex = Integer.valueOf(dayStr) - 1;
                                            if (dayIndex >= 0 && dayIndex < dayFlags.length) {
                                                dayFlags[dayIndex] = 1;
                                            }
                                        }
                                    }
                                    // The filled array is saved under the tab type recorded when
                                    // the request was sent, not under the tab that is active now.
                                    if ("a".equals(requestType)) {
                                        smsDayFlags = dayFlags;
                                    } else {
                                        phoneDayFlags = dayFlags;
                                    }
                                }
                            }
                        } else if (status.equals("-40")) {
                            ToastUtil.showToast(YunNotifyActivity.this, getString(R.string.recode_no_recodes));
                        } else {
                            ToastUtil.showToast(YunNotifyActivity.this, (String) json.get("error"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // This runs for every reply with code 4, including null or failed ones. The
                // calendar then shows whatever dayFlags holds, possibly all zeros.
                myCalendar.update(selectedDate, dayFlags);
            }
            super.handleMessage(msg);
        }
    };

    private void showHelp() {
        // Each entry is a map with "desc" text and an "icon" resource. The seven entries are
        // handed to HelpDialog in the order added.
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> map1 = new HashMap<>();
        map1.put("desc", getString(R.string.You_can_look_up_notification_record_of_SMS));
        map1.put("icon", R.mipmap.yun_notify_messge_no_select);
        list.add(map1);
        Map<String, Object> map2 = new HashMap<>();
        map2.put("desc", getString(R.string.You_can_look_up_notification_record_of_voice));
        map2.put("icon", R.mipmap.yun_notify_phone_no_select);
        list.add(map2);
        Map<String, Object> map3 = new HashMap<>();
        map3.put("desc", getString(R.string.You_can_turn_on_or_turn_off_notification_of_SMS_or_voice));
        map3.put("icon", R.mipmap.help_switch);
        list.add(map3);
        Map<String, Object> map4 = new HashMap<>();
        map4.put("desc", getString(R.string.You_can_select_some_day_to_look_up_notification_record_of_SMS_or_voice));
        map4.put("icon", R.mipmap.yun_calc);
        list.add(map4);
        Map<String, Object> map5 = new HashMap<>();
        map5.put("desc", getString(R.string.You_can_look_up_if_existed_notification_record_in_the_last_month));
        map5.put("icon", R.mipmap.left_arrow);
        list.add(map5);
        Map<String, Object> map6 = new HashMap<>();
        map6.put("desc", getString(R.string.You_can_look_up_if_existed_notification_record_in_the_next_month));
        map6.put("icon", R.mipmap.right_arrow);
        list.add(map6);
        Map<String, Object> map7 = new HashMap<>();
        map7.put("desc", getString(R.string.You_can_charge_for_SMS_or_voice_service));
        map7.put("icon", R.mipmap.help_pkage);
        list.add(map7);

        new HelpDialog().show(this, list);
    }

}
