/*
 * Each map becomes one row: an icon when "icon" holds an Integer, then the "desc" text. The rows
 * are stacked inside a ScrollView shown in a ThemeDialogCustom1 dialog. showDialog is another name
 * for show. The dialog field holds the most recently shown dialog, which the tap handler closes.
 */
package com.belsato.hapseemate.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belsato.hapseemate.R;

import java.util.List;
import java.util.Map;

/**
 * The help of the older screens: one row per button, its icon ("icon", a drawable id) beside
 * what it does ("desc"). A tap anywhere closes it.
 */
public class HelpDialog {

    private Dialog dialog;

    public void show(Context context, List<Map<String, Object>> items) {
        LinearLayout rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        rows.setPadding(24, 24, 24, 24);
        for (Map<String, Object> item : items) {
            LinearLayout row = new LinearLayout(context);
            row.setPadding(0, 8, 0, 8);
            Object icon = item.get("icon");
            // Any value that is not an Integer, or a missing one, leaves the row with text only.
            if (icon instanceof Integer) {
                ImageView image = new ImageView(context);
                image.setImageResource((Integer) icon);
                row.addView(image);
            }
            TextView text = new TextView(context);
            text.setPadding(16, 0, 0, 0);
            // String.valueOf turns a missing "desc" into the text "null".
            text.setText(String.valueOf(item.get("desc")));
            row.addView(text);
            rows.addView(row);
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(rows);
        dialog = new Dialog(context, R.style.ThemeDialogCustom1);
        dialog.setContentView(scroll);
        // A tap on the scroll container closes the dialog, and setCanceledOnTouchOutside below
        // also closes it on touches outside.
        scroll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    public void showDialog(Context context, List<Map<String, Object>> items) {
        show(context, items);
    }
}
