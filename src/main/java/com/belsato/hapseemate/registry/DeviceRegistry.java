package com.belsato.hapseemate.registry;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.belsato.hapseemate.device.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The older main screen's device tab, and the list of devices the older screens share, looked up
 * by id.
 */
public class DeviceRegistry extends Fragment {

    public static final List<DeviceInfo> devices = new ArrayList<>();
    public static final List<DeviceInfo> deviceList = devices;

    public static DeviceInfo getDevice(String did) {
        if (did == null) {
            return null;
        }
        for (DeviceInfo d : devices) {
            if (did.equals(d.did) || did.equals(d.deviceId)) {
                return d;
            }
        }
        return null;
    }

    public static DeviceInfo get(String did) {
        return getDevice(did);
    }

    public static DeviceInfo find(String did) {
        return getDevice(did);
    }

    public static DeviceInfo a(String did) {
        return getDevice(did);
    }

    /** A copy: the multi-view pads its list with empty cells, which stay out of the registry. */
    public static List<DeviceInfo> getDeviceList() {
        return new ArrayList<>(devices);
    }

    /** Forgets every device's connection state. */
    public static void clearHosts() {
        for (DeviceInfo d : devices) {
            d.status = 0;
            d.connectState = 0;
        }
    }

    public static void unregisterAll() {
        clearHosts();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        List<String> names = new ArrayList<>();
        for (DeviceInfo d : devices) {
            names.add(d.name != null ? d.name : d.did);
        }
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, names));
        return list;
    }
}
