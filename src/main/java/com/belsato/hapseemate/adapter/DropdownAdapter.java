/*
 * Every row is a padded TextView carrying the tv_sensor_name id, so callers can find the text view
 * by that id. String entries are split at their last comma into shown text and tag. Other objects
 * show their String.valueOf text.
 */
package com.belsato.hapseemate.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belsato.hapseemate.R;

import java.util.List;

/**
 * The drop-down menu under an older screen's title. An entry "name,value" shows its name and
 * keeps its value as the row text's tag; any other entry shows its text.
 */
public class DropdownAdapter extends BaseAdapter {

    private final Context context;
    private final List<?> items;

    public DropdownAdapter(Context context, List<?> items) {
        this.context = context;
        this.items = items;
    }

    public DropdownAdapter(Context context, List<?> items, int mode) {
        this(context, items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView name = new TextView(context);
        name.setId(R.id.tv_sensor_name);
        name.setPadding(24, 16, 24, 16);
        String text = String.valueOf(items.get(position));
        // Splits at the last comma: "Kitchen,3" shows "Kitchen" with tag "3", and "a,b,c" shows
        // "a,b" with tag "c".
        int comma = text.lastIndexOf(',');
        // Only real Strings are split; a non-String object whose text contains a comma is shown
        // whole.
        if (items.get(position) instanceof String && comma >= 0) {
            name.setText(text.substring(0, comma));
            name.setTag(text.substring(comma + 1));
        } else {
            name.setText(text);
        }
        return name;
    }
}
