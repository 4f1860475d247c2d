package com.belsato.hapseemate.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belsato.hapseemate.device.DeviceInfo;
import com.belsato.hapseemate.device.HostDevice;
import com.belsato.hapseemate.device.SelectableItem;

import java.util.List;

/**
 * The choices of a service page's popup: its options (name and price), or with mode 1 the user's
 * devices (name and id); the picked row is marked and a tap hands its item to the page.
 */
public abstract class ServiceOptionAdapter extends BaseAdapter {

    private final Context context;
    private final List<?> items;

    public ServiceOptionAdapter(Context context, List<SelectableItem> options, HostDevice hostDevice) {
        this.context = context;
        this.items = options;
    }

    public ServiceOptionAdapter(Context context, List<DeviceInfo> devices, HostDevice hostDevice, int mode) {
        this.context = context;
        this.items = devices;
    }

    public abstract void onItemSelected(SelectableItem item, int position);

    public abstract void onDeviceSelected(DeviceInfo deviceInfo, int position);

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Object item = items.get(position);
        TextView row = new TextView(context);
        row.setPadding(24, 16, 24, 16);
        boolean selected;
        if (item instanceof SelectableItem) {
            SelectableItem option = (SelectableItem) item;
            row.setText(option.getName() + "  " + option.getPrice());
            selected = option.isSelected();
        } else {
            DeviceInfo device = (DeviceInfo) item;
            row.setText(device.name + "  " + device.deviceId);
            selected = device.isSelected();
        }
        row.setTextColor(selected ? Color.RED : Color.BLACK);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item instanceof SelectableItem) {
                    onItemSelected((SelectableItem) item, position);
                } else {
                    onDeviceSelected((DeviceInfo) item, position);
                }
            }
        });
        return row;
    }
}
