/*
 * Turns a list of AlarmItem entries into one CheckBox row each, labelled with the title and
 * content and checked when the item's state is "1". Toggling a box writes "1" or "0" straight back
 * into that same AlarmItem, so the caller's list itself carries the choices.
 */
package com.belsato.hapseemate.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.belsato.hapseemate.model.AlarmItem;

import java.util.List;

/**
 * The live-show reminders: title and host of each show with a box that turns its reminder on or
 * off.
 */
public class AlarmAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Held by reference, so changes made through the check boxes land in the caller's list
     * objects.
     */
    private final List<AlarmItem> items;

    public AlarmAdapter(Context context, List<AlarmItem> items) {
        this.context = context;
        this.items = items;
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
        final AlarmItem item = items.get(position);
        // convertView is ignored, so every call builds a fresh box and a recycled row can never
        // carry another item's listener.
        CheckBox row = new CheckBox(context);
        row.setText(item.title + "  " + item.content);
        // The state is applied before the listener is attached, so restoring it here does not
        // trigger the write-back below.
        row.setChecked("1".equals(item.state));
        row.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                item.state = checked ? "1" : "0";
            }
        });
        return row;
    }
}
