package com.belsato.hapseemate.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.callback.LiveStateCallback;
import com.belsato.hapseemate.util.ToastUtil;
import com.belsato.hapseemate.util.protocol.SensorStatusRecord;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.List;

/**
 * The host's sockets in the older live view: name and an on/off switch that sends the socket's new
 * state to the host (command 1093) and tells the live view.
 */
public class SocketListAdapter extends BaseAdapter {

    private final Context context;
    private final List<SensorStatusRecord> sockets;
    private final String did;
    private LiveStateCallback listener;

    public SocketListAdapter(Context context, List<SensorStatusRecord> sockets, String did) {
        this.context = context;
        this.sockets = sockets;
        this.did = did;
    }

    public void setListener(LiveStateCallback listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return sockets.size();
    }

    @Override
    public Object getItem(int position) {
        return sockets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SensorStatusRecord socket = sockets.get(position);
        final String name = ToastUtil.toName(socket.getSzDevName());
        LinearLayout row = new LinearLayout(context);
        TextView nameView = new TextView(context);
        nameView.setPadding(24, 16, 24, 16);
        nameView.setText(name);
        SwitchButton state = new SwitchButton(context);
        state.setChecked(socket.getSensorSwitch() == 1);
        state.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                socket.setSensorSwitch(isChecked ? 1 : 0);
                IpCamManager.getInstance().sendCmd(new CMD_Head(did, 0, 1093,
                        ToastUtil.CmdCamSettings.build(socket.getSzDevID(), isChecked ? 1 : 0, socket.getType())));
                listener.onMessage(name + " " + context.getString(isChecked ? R.string.sensor_list_open : R.string.sensor_list_close));
            }
        });
        row.addView(nameView);
        row.addView(state);
        return row;
    }
}
