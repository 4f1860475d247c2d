package com.belsato.hapseemate.registry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.belsato.hapseemate.commutil.CommonUtil;
import com.belsato.hapseemate.device.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The records saved from one device; a tap plays the record (the player gets way "recode" and
 * the index into videos).
 */
public class RecordListFragment extends Fragment {

    public static final List<MediaItem> videos = new ArrayList<>();

    private String did;
    /** The channel whose records are listed. */
    public int channel;

    public RecordListFragment() {
    }

    public RecordListFragment(Activity activity, String did) {
        this.did = did;
    }

    /** Lists the records again for the camera picked (sensorId) on channel. */
    public void loadRecords(int sensorId, int channel) {
        this.channel = channel;
        if (getView() != null) {
            ((ListView) getView()).setAdapter(adapter(getView().getContext()));
        }
    }

    /** Leaving the page during a download ends it: the record page no longer counts one as running. */
    public void download() {
        com.belsato.hapseemate.RecodeDateActivity.isDownloading = false;
    }

    /** The record at a position, null outside the list. */
    public static MediaItem getVideo(int position) {
        return position >= 0 && position < videos.size() ? videos.get(position) : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        list.setAdapter(adapter(inflater.getContext()));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent().setClassName(view.getContext(), "com.belsato.hapseemate.VideoPalyActivity");
                intent.putExtra("way", "recode");
                intent.putExtra("index", position);
                startActivity(intent);
            }
        });
        return list;
    }

    /** The device's saved records, read again into videos. */
    private ArrayAdapter<String> adapter(Context context) {
        videos.clear();
        List<String> names = new ArrayList<>();
        File[] files = new File(CommonUtil.getRecordPath(context, did)).listFiles();
        if (files != null) {
            for (File f : files) {
                MediaItem item = new MediaItem();
                item.setName(f.getName());
                item.setPath(f.getPath());
                item.setTime(f.lastModified());
                item.setDid(did);
                videos.add(item);
                names.add(f.getName());
            }
        }
        return new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names);
    }
}
