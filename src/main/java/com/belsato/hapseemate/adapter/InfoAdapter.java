/*
 * Feeds a list with one plain TextView row per topic, built in code and reused when the list hands
 * back a TextView. setData swaps the whole list by reference and asks for a redraw.
 */
package com.belsato.hapseemate.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belsato.hapseemate.bean.TopicItem;

import java.util.List;

/**
 * The topics of a person's home page: the time (with the month as a header where one starts) and
 * the text of each.
 */
public class InfoAdapter extends BaseAdapter {

    private final Context context;
    private List<TopicItem> topics;

    public InfoAdapter(Context context, List<TopicItem> topics) {
        this.context = context;
        this.topics = topics;
    }

    public void setData(List<TopicItem> topics) {
        this.topics = topics;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, but getItem and getView index it directly, so they rely on
        // being asked only for positions below getCount.
        return topics == null ? 0 : topics.size();
    }

    @Override
    public Object getItem(int position) {
        return topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TopicItem topic = topics.get(position);
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        row.setPadding(24, 16, 24, 16);
        String time = topic.getCreateTime() == null ? "" : topic.getCreateTime();
        // The header is the time's first seven characters on a line of its own. It appears only
        // when the topic asks for it and the time has at least seven characters, so a null time,
        // read as empty, never gets one.
        String header = topic.isShowHeader() && time.length() >= 7 ? time.substring(0, 7) + "\n" : "";
        // Null content shows as empty, after two spaces.
        row.setText(header + time + "  " + (topic.getContent() == null ? "" : topic.getContent()));
        return row;
    }
}
