/*
 * Shows one TextView per SAvEvent with its formatted time, channel and duration. A tap hands the
 * event's utctime bytes and its position to the optional OnEventClickListener.
 */
package com.belsato.hapseemate.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tutk.IOTC.AVIOCTRLDEFs;

import java.util.List;
import java.util.Locale;

/**
 * A device's recorded events: time, channel and length of each; a tap plays it.
 */
public class EventAdapter extends BaseAdapter {

    public interface OnEventClickListener {
        void onEventClick(byte[] utctime, int position);
    }

    private final Context context;
    private final List<AVIOCTRLDEFs.SAvEvent> events;
    private OnEventClickListener listener;

    public EventAdapter(Context context, List<AVIOCTRLDEFs.SAvEvent> events) {
        this.context = context;
        this.events = events;
    }

    public void setOnEventClickListener(OnEventClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public Object getItem(int position) {
        return events.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final AVIOCTRLDEFs.SAvEvent event = events.get(position);
        TextView row = new TextView(context);
        row.setPadding(24, 16, 24, 16);
        AVIOCTRLDEFs.STimeDay t = event.timeDay;
        // Locale.US keeps ASCII digits whatever the device language, and the padding widths turn
        // month 5 into "05"; an event without timeDay shows no time.
        String time = t == null ? "" : String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d",
                t.year, t.month, t.day, t.hour, t.minute, t.second);
        // Channels are stored from 0 but shown from 1: channel 0 with duration 30 reads "CH1
        // 30s".
        row.setText(time + "  CH" + (event.channel + 1) + "  " + event.duration + "s");
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // utctime goes out as the raw byte array, unchanged.
                    listener.onEventClick(event.utctime, position);
                }
            }
        });
        return row;
    }
}
