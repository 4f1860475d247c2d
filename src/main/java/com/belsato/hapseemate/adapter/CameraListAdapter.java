/*
 * Builds one horizontal row per ChannelEntry of one device from three text views: the channel
 * name, a settings entry and a delete entry. Each of these forwards to the RealLiveCallback given
 * to setListener. The row whose channel number equals current is drawn red and the others black.
 * update swaps in a new list and current channel, then redraws. A long press on the name opens an
 * InputDialog, and its OK button hands the typed text, the channel number and the row position to
 * onCameraRename. The handlers call the listener directly, so setListener has to come before rows
 * can be tapped.
 */
package com.belsato.hapseemate.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.callback.RealLiveCallback;
import com.belsato.hapseemate.util.ToastUtil;
import com.belsato.hapseemate.util.protocol.ChannelEntry;

import java.util.List;

/**
 * The older live view's camera channels of a host: name (the one playing marked), a tap selects
 * the channel; settings and delete on each row; a long press renames it to the text typed.
 */
public class CameraListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Device id passed unchanged with the select, settings and delete callbacks.
     */
    private final String did;
    private List<ChannelEntry> cameras;
    /**
     * A channel number, not a list position; getView compares it with each ChannelEntry.channel to
     * pick the text colour.
     */
    private int current;
    private RealLiveCallback listener;

    public CameraListAdapter(Context context, List<ChannelEntry> cameras, String did, int current) {
        this.context = context;
        this.cameras = cameras;
        this.did = did;
        this.current = current;
    }

    public void setListener(RealLiveCallback listener) {
        this.listener = listener;
    }

    /**
     * Replaces the list and the current channel together, then notifies so every row's highlight
     * is recomputed; for example, update(list, 2) turns red the row whose channel is 2.
     */
    public void update(List<ChannelEntry> cameras, int current) {
        this.cameras = cameras;
        this.current = current;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cameras.size();
    }

    @Override
    public Object getItem(int position) {
        return cameras.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ChannelEntry camera = cameras.get(position);
        // The entry keeps its name as bytes; it is converted once here, and the same string is
        // used for display, selection and settings.
        final String name = ToastUtil.bytesToString(camera.name);
        LinearLayout row = new LinearLayout(context);
        TextView nameView = new TextView(context);
        nameView.setPadding(24, 16, 24, 16);
        nameView.setText(name);
        nameView.setTextColor(camera.channel == current ? Color.RED : Color.BLACK);
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands over the channel number, the device id, the entry's state and the shown
                // name; the row position is not part of this call.
                listener.onCameraSelected(camera.channel, did, camera.state, name);
            }
        });
        nameView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final InputDialog input = new InputDialog();
                // Title comes from host_setting_name, with cancel on the left button and OK on the
                // right.
                input.show(context, context.getString(R.string.host_setting_name), context.getString(R.string.cancel),
                        context.getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                input.dismiss();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                input.dismiss();
                                // position is the final parameter captured by this getView call,
                                // so it refers to the row as laid out when the long press began.
                                listener.onCameraRename(input.getInput(), camera.channel, position);
                            }
                        });
                // Returning true consumes the long press, so the name view's click, which selects
                // the channel, does not also fire.
                return true;
            }
        });
        TextView setting = new TextView(context);
        setting.setPadding(24, 16, 24, 16);
        setting.setText(R.string.host_setting_title);
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCameraSetting(camera.channel, did, name);
            }
        });
        TextView delete = new TextView(context);
        delete.setPadding(24, 16, 24, 16);
        delete.setText(R.string.host_delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCameraDelete(camera.channel, did);
            }
        });
        row.addView(nameView);
        row.addView(setting);
        row.addView(delete);
        return row;
    }
}
