/*
 * Shows, in one flat list, the file names found in each registered device's snapshot folder and
 * then its record folder, in registry order; the rows have no tap action.
 */
package com.belsato.hapseemate.registry;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.belsato.hapseemate.commutil.CommonUtil;
import com.belsato.hapseemate.device.DeviceInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The older main screen's album tab: the snapshots and records kept for each device.
 */
public class PhotosFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        List<String> names = new ArrayList<>();
        for (DeviceInfo d : DeviceRegistry.devices) {
            // Only names are kept, so the same file name in two folders or two devices shows twice
            // with nothing to tell the rows apart.
            for (String folder : new String[]{CommonUtil.getSnapshotPath(inflater.getContext(), d.did),
                    CommonUtil.getRecordPath(inflater.getContext(), d.did)}) {
                File[] files = new File(folder).listFiles();
                // A missing folder gives null from listFiles and adds no rows.
                if (files != null) {
                    for (File f : files) {
                        names.add(f.getName());
                    }
                }
            }
        }
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, names));
        return list;
    }
}
