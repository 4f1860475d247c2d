package com.belsato.hapseemate.ui.old;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.belsato.hapseemate.ui.adapter.old.CalGridViewAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * A month as a 7-column grid of CalGridViewAdapter cells ("yyyy-MM,day,flag", blank cells before
 * the 1st). flag holds one byte per day (index 0 is the 1st); with month flags a day whose byte
 * is not 0 is marked. A tap on a day tells the listener "yyyy-MM-dd-f": f is that day's mark, or
 * "1" when the device gives no month flags (its days are not known to be empty).
 */
public class MyCalendar extends LinearLayout {

    public interface OnDaySelectListener {
        void onDaySelectListener(View view, String date);
    }

    private final GridView grid;
    private CalGridViewAdapter adapter;
    private final List<String> days = new ArrayList<>();
    private Calendar month = Calendar.getInstance();
    private byte[] flag;
    private String selday = "";
    private boolean issupportmonthflag;
    private OnDaySelectListener listener;

    public MyCalendar(Context context) {
        super(context);
        setOrientation(VERTICAL);
        grid = new GridView(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // every week shows: the grid takes the height of all its rows
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
            }
        };
        grid.setNumColumns(7);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String[] cell = days.get(position).split(",");
                if (listener == null || cell[0].equals(" ")) {
                    return;
                }
                String mark = issupportmonthflag ? cell[2] : "1";
                listener.onDaySelectListener(view, String.format(Locale.US, "%s-%02d-%s",
                        cell[0], Integer.parseInt(cell[1]), mark));
            }
        });
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Day flags, the chosen day "yyyy-MM-dd" (its month is shown) and whether the flags mark days. */
    public void setFlag(byte[] flag, String selday, boolean issupportmonthflag) {
        this.flag = flag;
        this.selday = selday == null ? "" : selday;
        this.issupportmonthflag = issupportmonthflag;
        if (this.selday.length() >= 10) {
            month.set(Integer.parseInt(this.selday.substring(0, 4)),
                    Integer.parseInt(this.selday.substring(5, 7)) - 1, 1);
        }
        build();
    }

    public void setOnDaySelectListener(OnDaySelectListener listener) {
        this.listener = listener;
    }

    /** Shows the month of the given date with its day flags. */
    public void notifyView(Calendar date, byte[] flag) {
        month = (Calendar) date.clone();
        this.flag = flag;
        build();
    }

    private void build() {
        Calendar first = (Calendar) month.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        String ym = String.format(Locale.US, "%04d-%02d", first.get(Calendar.YEAR), first.get(Calendar.MONTH) + 1);
        int offset = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int count = first.getActualMaximum(Calendar.DAY_OF_MONTH);
        days.clear();
        for (int i = 0; i < offset; i++) {
            days.add(" , ,0");
        }
        for (int day = 1; day <= count; day++) {
            boolean marked = issupportmonthflag && flag != null && day - 1 < flag.length && flag[day - 1] != 0;
            days.add(ym + "," + day + "," + (marked ? "1" : "0"));
        }
        if (adapter == null) {
            adapter = new CalGridViewAdapter(getContext(), days, selday, issupportmonthflag);
            grid.setAdapter(adapter);
        } else {
            adapter.notifyAdapter(days, selday, issupportmonthflag);
        }
    }
}
