package com.belsato.hapseemate.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.util.ToastUtil;

import java.util.List;

/**
 * The cameras of a host to pick on the record page: each row's name view (tv_sensor_name) shows
 * the name and carries the camera's id as its tag.
 */
public class RecodeDateAdapter extends BaseAdapter {

    private final Context context;
    private final List<ToastUtil.HostEntry> hosts;

    public RecodeDateAdapter(Context context, List<ToastUtil.HostEntry> hosts) {
        this.context = context;
        this.hosts = hosts;
    }

    @Override
    public int getCount() {
        return hosts.size();
    }

    @Override
    public Object getItem(int position) {
        return hosts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return hosts.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView name = new TextView(context);
        name.setId(R.id.tv_sensor_name);
        name.setPadding(24, 16, 24, 16);
        name.setText(ToastUtil.formatName(hosts.get(position).name));
        name.setTag(hosts.get(position).id);
        return name;
    }
}
