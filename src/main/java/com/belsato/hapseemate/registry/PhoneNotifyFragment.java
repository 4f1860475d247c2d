package com.belsato.hapseemate.registry;

import android.app.Activity;

import com.belsato.hapseemate.ui.MyCalendar;

import java.util.Calendar;

/**
 * The voice-call notifications (type "b") a device's alarms made on one day.
 */
public class PhoneNotifyFragment extends SmsNotifyFragment {

    public PhoneNotifyFragment() {
    }

    public PhoneNotifyFragment(Activity activity, String did, Calendar selectedDate, MyCalendar calendar) {
        super(activity, did, selectedDate, calendar);
    }

    @Override
    String type() {
        return "b";
    }
}
