package com.belsato.hapseemate.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.device.SensorInfo;
import com.belsato.hapseemate.listener.SensorActionListener;
import com.belsato.hapseemate.util.ToastUtil;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.List;

/**
 * A host's sensors: name, an on/off switch (stb_statue), settings and delete; each action goes to
 * the screen's SensorActionListener with the sensor's type and id.
 */
public class SensorListAdapter extends BaseAdapter {

    private final Context context;
    private List<SensorInfo> sensors;
    private SensorActionListener listener;

    public SensorListAdapter(Context context, List<SensorInfo> sensors) {
        this.context = context;
        this.sensors = sensors;
    }

    public void setActionListener(SensorActionListener listener) {
        this.listener = listener;
    }

    public void updateList(List<SensorInfo> sensors) {
        this.sensors = sensors;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return sensors.size();
    }

    @Override
    public Object getItem(int position) {
        return sensors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SensorInfo sensor = sensors.get(position);
        final String did = ToastUtil.toDid(sensor.getId());
        LinearLayout row = new LinearLayout(context);
        TextView name = new TextView(context);
        name.setText(ToastUtil.toName(sensor.getName()));
        name.setPadding(24, 16, 24, 16);
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.openSensorSettings(sensor.getType(), did);
            }
        });
        SwitchButton state = new SwitchButton(context);
        state.setId(R.id.stb_statue);
        state.setChecked(sensor.getState() == 1);
        state.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.switchSensorStatus(sensor.getType(), did);
            }
        });
        TextView delete = new TextView(context);
        delete.setText(R.string.host_delete);
        delete.setPadding(24, 16, 24, 16);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.confirmDeleteSensor(did);
            }
        });
        row.addView(name);
        row.addView(state);
        row.addView(delete);
        return row;
    }
}
