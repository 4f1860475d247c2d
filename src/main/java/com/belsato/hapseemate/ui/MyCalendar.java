package com.belsato.hapseemate.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsato.hapseemate.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * A month of days, one row per week. flag holds one byte per day (index 0 is the 1st); a day
 * whose byte is not 0 has something recorded and is marked. A tap on a day tells the listener
 * "yyyy-MM-dd-f", f being that day's byte.
 */
public class MyCalendar extends LinearLayout {

    public interface OnDaySelectListener {
        default void onDaySelect(View view, String day) {
        }

        default void onDaySelected(View view, String day) {
        }
    }

    private Calendar month = Calendar.getInstance();
    private byte[] flag;
    private OnDaySelectListener listener;

    public MyCalendar(Context context) {
        super(context);
        setOrientation(VERTICAL);
        build();
    }

    public void setFlag(byte[] flag) {
        this.flag = flag;
        build();
    }

    public void setOnDaySelectListener(OnDaySelectListener listener) {
        this.listener = listener;
    }

    /** Shows the month of the given date with its day flags. */
    public void refresh(Calendar date, byte[] flag) {
        month = (Calendar) date.clone();
        this.flag = flag;
        build();
    }

    public void update(Calendar date, byte[] flag) {
        refresh(date, flag);
    }

    private int flagOf(int day) {
        return flag != null && day - 1 < flag.length ? flag[day - 1] : 0;
    }

    private void build() {
        removeAllViews();
        Calendar first = (Calendar) month.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        int offset = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = first.getActualMaximum(Calendar.DAY_OF_MONTH);
        LinearLayout week = null;
        for (int cell = 0; cell < offset + days; cell++) {
            if (cell % 7 == 0) {
                week = new LinearLayout(getContext());
                week.setWeightSum(7);
                addView(week);
            }
            TextView view = new TextView(getContext());
            view.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            view.setGravity(Gravity.CENTER);
            view.setPadding(0, 12, 0, 12);
            if (cell >= offset) {
                final int day = cell - offset + 1;
                final int f = flagOf(day);
                view.setId(R.id.tv_calendar_day); // the pickers read the tapped day's text under this id
                view.setText(String.valueOf(day));
                view.setTextColor(f != 0 ? Color.RED : Color.DKGRAY);
                final String text = String.format(Locale.US, "%04d-%02d-%02d-%d",
                        first.get(Calendar.YEAR), first.get(Calendar.MONTH) + 1, day, f);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onDaySelect(v, text);
                            listener.onDaySelected(v, text);
                        }
                    }
                });
            }
            week.addView(view);
        }
    }
}
