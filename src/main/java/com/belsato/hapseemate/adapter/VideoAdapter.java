package com.belsato.hapseemate.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsato.hapseemate.commutil.DensityUtils;
import com.belsato.hapseemate.device.MediaItem;

import java.util.Date;
import java.util.List;

/**
 * The video picker's list: thumbnail, name and time of each video with a check box. Checking a
 * row marks it selected (checkState 1) and tells the listener, which clears the previous one.
 * Mode 0 lists the phone's videos, mode 1 the app's recordings.
 */
public class VideoAdapter extends BaseAdapter {

    public interface OnItemSelectedListener {
        void onItemSelected(int position, MediaItem video);
    }

    private final Context context;
    private final List<MediaItem> videos;
    private int mode;
    private OnItemSelectedListener listener;

    public VideoAdapter(Context context, List<MediaItem> videos) {
        this.context = context;
        this.videos = videos;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        final MediaItem video = videos.get(position);
        ImageView thumb = new ImageView(context);
        int size = DensityUtils.dp2px(context, 64);
        thumb.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        thumb.setImageBitmap(video.getThumbnail());
        TextView text = new TextView(context);
        text.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        text.setText(video.getName() + "\n" + DensityUtils.formatDate(new Date(video.getTime())));
        final CheckBox check = new CheckBox(context);
        check.setChecked(video.getCheckState() == 1);
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                video.setCheckState(check.isChecked() ? 1 : 2);
                if (check.isChecked() && listener != null) {
                    listener.onItemSelected(position, video);
                }
            }
        });
        row.addView(thumb);
        row.addView(text);
        row.addView(check);
        return row;
    }
}
