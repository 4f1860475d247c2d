/*
 * Asks the server for one day's notification records of a device and shows each as a text row.
 * loadRecords posts did, day and type() through HttpTask, and the handler parses the reply in
 * msg.obj and refills rows, the list the adapter shows. Subclasses change only type(), as
 * PhoneNotifyFragment does with "b".
 */
package com.belsato.hapseemate.registry;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.belsato.hapseemate.net.HttpTask;
import com.belsato.hapseemate.ui.MyCalendar;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SMS notifications (type "a") a device's alarms sent on one day, as the server lists them:
 * the time and the number of each.
 */
public class SmsNotifyFragment extends Fragment {

    private String did;
    /**
     * Owned here and handed to the adapter unchanged, so editing it and calling
     * notifyDataSetChanged updates the screen.
     */
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public SmsNotifyFragment() {
    }

    public SmsNotifyFragment(Activity activity, String did, Calendar selectedDate, MyCalendar calendar) {
        this.did = did;
    }

    /** The type the server files these notifications under. */
    String type() {
        return "a";
    }

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Cleared first, so an unparseable reply leaves only the rows added before the
            // failure, or none.
            rows.clear();
            try {
                JSONObject json = new JSONObject(String.valueOf(msg.obj));
                JSONArray data = json.optJSONArray("data");
                for (int i = 0; data != null && i < data.length(); i++) {
                    JSONObject o = data.getJSONObject(i);
                    // Each row is the time, two spaces, then the number, and a missing key gives
                    // an empty string; for example, time 10:05 and number 123 show as "10:05
                    // 123".
                    rows.add(o.optString("time") + "  " + o.optString("number"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (getContext() != null) {
                    Toast.makeText(getContext(), "Could not load the notifications", Toast.LENGTH_SHORT).show();
                }
            }
            // The adapter exists only after onCreateView, so a reply that comes before that fills
            // rows without a redraw.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    public void loadRecords(String day) {
        Map<String, String> params = new HashMap<>();
        params.put("did", did);
        params.put("day", day);
        params.put("type", type());
        Map<String, String> url = new HashMap<>();
        url.put("url", "https://push.cloud-service.example/cloudservice/dayrecords.html");
        new HttpTask(handler, 0).execute(url, params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, rows);
        list.setAdapter(adapter);
        return list;
    }
}
