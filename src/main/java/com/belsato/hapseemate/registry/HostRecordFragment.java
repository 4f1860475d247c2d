/*
 * Lists the registered devices by name and, on a tap, starts the event list screen for the device
 * at that position. The names and the click handler both read one list captured when the view is
 * built.
 */
package com.belsato.hapseemate.registry;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.belsato.hapseemate.device.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The older main screen's "records" tab: the devices; a tap opens the device's event list.
 */
public class HostRecordFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        // A copy, so a position tapped later still matches the name shown even if
        // DeviceRegistry.devices changes meanwhile.
        final List<DeviceInfo> devices = new ArrayList<>(DeviceRegistry.devices);
        List<String> names = new ArrayList<>();
        for (DeviceInfo d : devices) {
            // Falls back to the did when a device has no name.
            names.add(d.name != null ? d.name : d.did);
        }
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent().setClassName(view.getContext(),
                        "com.belsato.hapseemate.EventList00Activity");
                // The position indexes the copied list, which is in the same order the adapter
                // shows.
                intent.putExtra("_did", devices.get(position).did);
                startActivity(intent);
            }
        });
        return list;
    }
}
