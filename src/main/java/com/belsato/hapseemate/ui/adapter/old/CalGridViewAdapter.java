/*
 * Draws a 7-column calendar grid from strings that each hold comma-separated fields: a year-month
 * prefix, a day number and a flag, with a single space standing for a blank field. Each cell
 * compares its day with today and with selday, both in yyyy-MM-dd form, to mark today, the
 * selected day, days with flag 1 and future days. notifyAdapter swaps in a new list, selection and
 * month-support flag, then redraws.
 */
package com.belsato.hapseemate.ui.adapter.old;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belsato.hapseemate.R;
import com.belsato.own.box.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CalGridViewAdapter extends BaseAdapter {
    private final Context context;
    private List<String> gvList;
    /**
     * Selected day in yyyy-MM-dd form; the matching cell is drawn white on red.
     */
    private String selday;
    /**
     * When true, every day without flag 1 is grayed, not only the days after today.
     */
    private boolean issupportmonthflag = false;

    public CalGridViewAdapter(Context context, List<String> gvList, String selday, boolean issupportmonthflag) {
        this.context = context;
        this.gvList = gvList;
        this.selday = selday;
        this.issupportmonthflag = issupportmonthflag;
        Log.i("BelsaTo", "selday:" + selday);
    }

    public void notifyAdapter(List<String> gvList, String selday, boolean issupportmonthflag) {
        this.gvList = gvList;
        this.selday = selday;
        this.issupportmonthflag = issupportmonthflag;
        notifyDataSetChanged();
    }

    public int getCount() {
        return gvList.size();
    }

    public String getItem(int position) {
        return gvList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        GrideViewHolder gHolder;
        // Worked out on each call, so "today" stays right when the app is open past midnight.
        String nowday = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        if (convertView == null) {
            gHolder = new GrideViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.common_calendar_gridview_item, null);
            gHolder.tv = convertView.findViewById(R.id.tv_calendar);
            gHolder.tvDay = convertView.findViewById(R.id.tv_calendar_day);
            convertView.setTag(gHolder);
        } else {
            gHolder = (GrideViewHolder) convertView.getTag();
        }

        if (gvList != null && gvList.get(position) != null) {
            // Entries without a comma draw nothing, so a recycled cell keeps what it last showed.
            if (gvList.get(position).contains(",")) {
                String str1[] = gvList.get(position).split(",");


                gHolder.tvDay.setText(str1[1]);

                // True for the first and last column of each row of seven: positions 0, 6, 7, 13
                // and so on.
                if (((position + 1) % 7) == 0 || position % 7 == 0) {
                    gHolder.tvDay.setTextColor(context.getResources().getColor(R.color.color_default));
                }

                if (!str1[0].equals(" ")) {

                    // Flag "1" gives the cell a red background; any entry whose first field is not
                    // blank needs this third field.
                    if (str1[2].equals("1")) {
                        gHolder.tv.setBackgroundResource(R.color.color_red);
                        gHolder.tvDay.setTextColor(context.getResources().getColor(R.color.color_default));

                    } else {
                        if (issupportmonthflag) {
                            gHolder.tvDay.setTextColor(context.getResources().getColor(R.color.gray_old));
                        } else {
                            // Pads the day to two digits to build yyyy-MM-dd: day 5 becomes "-05"
                            // after the prefix.
                            String ymd = String.format("%s-%02d", str1[0], Integer.parseInt(str1[1]));
                            Date targetDate = DateUtils.ConverToDate(ymd);
                            Date datenow = DateUtils.ConverToDate(nowday);
                            long target = targetDate.getTime();
                            long now = datenow.getTime();
                            // Only days strictly after today are grayed; today and earlier days
                            // keep the default colour.
                            if (target > now) {
                                gHolder.tvDay.setTextColor(context.getResources().getColor(R.color.gray_old));
                            } else {
                                gHolder.tvDay.setTextColor(context.getResources().getColor(R.color.color_default));
                            }
                        }
                        gHolder.tv.setBackgroundResource(R.color.translate);
                    }

                } else {
                    gHolder.tv.setText("");
                    gHolder.tv.setBackgroundResource(R.color.translate);
                }


                // A blank day field skips the today and selection checks.
                if (!str1[1].equals(" ")) {
                    String day = str1[1];
                    int rand = Integer.parseInt(str1[1]);
                    // Same padding as above, so the string matches nowday and selday exactly: 9
                    // becomes 09, and 10 stays 10.
                    if (rand < 10) {
                        day = "0" + str1[1];
                    }

                    if ((str1[0] + "-" + day).equals(nowday)) {
                        // Today's cell shows the today label in place of its number.
                        gHolder.tvDay.setText(R.string.today);
                    }

                    if ((str1[0] + "-" + day).equals(selday)) {
                        gHolder.tvDay.setTextColor(context.getResources().getColor(R.color.white));
                        gHolder.tvDay.setBackgroundResource(R.color.red_old);
                    } else {
                        gHolder.tvDay.setBackgroundResource(R.color.translate);
                    }
                }

            }
        }
        return convertView;
    }

    static class GrideViewHolder {
        TextView tv;
        TextView tvDay;
    }
}
