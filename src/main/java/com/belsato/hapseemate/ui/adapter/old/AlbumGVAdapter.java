/*
 * Fills a photo grid for one group of VideoMate items, where each item's isCheckOrVisi value picks
 * the mode: -1 is browse mode, and 0 and 1 are the unchecked and checked states of select mode. In
 * browse mode a tap opens PicAC for a result and passes the item's grid position, the group's list
 * position and the from tag. In select mode, taps and checkbox changes write 0 or 1 back into the
 * item and post SaveSelect on the event bus. Each thumbnail is loaded by Glide as a square whose
 * size is scaled from the screen width.
 */
package com.belsato.hapseemate.ui.adapter.old;

import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ac.PicAC;
import com.belsato.hapseemate.ui.other.BaseAC;
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox;
import com.belsato.own.app.Opera;
import com.belsato.own.md.mate.VideoMate;
import com.rishabhharit.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class AlbumGVAdapter extends BaseAdapter {
    /**
     * Position of this grid's group in the outer list; it is forwarded to PicAC as lv_postion so
     * the viewer can find the group.
     */
    private final int lv_postion;
    private String from;
    private final BaseAC ac;
    private final ArrayList<VideoMate> list;
    private final DisplayMetrics mDisplayMetrics;

    public AlbumGVAdapter(BaseAC ac, ArrayList<VideoMate> list, int lv_postion, String from) {
        this.ac = ac;
        this.list = list;
        this.lv_postion = lv_postion;
        // Passed through unchanged to PicAC as the from extra.
        this.from = from;
        mDisplayMetrics = ac.getResources().getDisplayMetrics();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler selectHolder;
        if (convertView == null) {
            selectHolder = new ViewHodler();
            convertView = View.inflate(ac, R.layout.item_ablum_photo_gv, null);
            selectHolder.iv = convertView.findViewById(R.id.iv);
            selectHolder.cb_select_all = convertView.findViewById(R.id.cb_select_all);
            selectHolder.cb_select_all_layout = convertView.findViewById(R.id.cb_select_all_layout);
            convertView.setTag(selectHolder);
        } else {
            selectHolder = (ViewHodler) convertView.getTag();
        }

        if (list != null && list.get(position) != null) {
            VideoMate bean = list.get(position);
            // The thumbnail edge is 235/1080 of the screen width: 1080 px gives 235, and 720 px
            // gives 720*235/1080 = 156 after integer division.
            int width = mDisplayMetrics.widthPixels;
            int width1 = width * 235 / 1080;

            // -1 means not selecting: the checkbox frame is hidden but keeps its space, and a tap
            // opens the viewer.
            if (bean.getIsCheckOrVisi() == -1) {
                selectHolder.cb_select_all_layout.setVisibility(View.INVISIBLE);
                convertView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(ac, PicAC.class);
                        intent.putExtra("gv_postion", position);
                        intent.putExtra("lv_postion", lv_postion);
                        intent.putExtra("from", from);
                        // Request code 1; the result comes back to the host activity's
                        // onActivityResult.
                        ac.startActivityForResult(intent, 1);//==跳到PicAC
                    }
                });
            } else {
                // The listener left from the cell's previous item is cleared before setChecked,
                // so binding does not write that item's state or post SaveSelect.
                selectHolder.cb_select_all.setOnCheckedChangeListener(null);
                // Value 1 shows as checked and 0 as unchecked.
                selectHolder.cb_select_all.setChecked(bean.getIsCheckOrVisi() == 1);
                selectHolder.cb_select_all_layout.setVisibility(View.VISIBLE);
                final ViewHodler finalSelectHolder = selectHolder;
                // A tap anywhere in the checkbox frame flips the box and stores the new state;
                // setChecked also runs the change listener set below, which stores the same value
                // and posts SaveSelect again.
                selectHolder.cb_select_all_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (finalSelectHolder.cb_select_all.isChecked()) {
                            finalSelectHolder.cb_select_all.setChecked(false);
                            bean.setIsCheckOrVisi(0);
                        } else {
                            finalSelectHolder.cb_select_all.setChecked(true);
                            bean.setIsCheckOrVisi(1);
                        }
                        EventBusBox.getDefault(ac).post(new Opera.SaveSelect(0));
                    }
                });
                // Covers taps that land on the CheckBox itself and keeps the item's 0/1 state in
                // step with the box.
                selectHolder.cb_select_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            bean.setIsCheckOrVisi(1);
                        } else {
                            bean.setIsCheckOrVisi(0);
                        }
                        EventBusBox.getDefault(ac).post(new Opera.SaveSelect(0));
                    }
                });
            }
            // Passing the same value twice to override asks Glide for a square decode; centerCrop
            // fills it without stretching, and the placeholder colour shows while the image loads.
            Glide.with(ac)
                    .load(bean.getPath())
                    .override(width1, width1)
                    .centerCrop()
                    .placeholder(R.color.black05)
                    .into(selectHolder.iv);
        }
        return convertView;
    }

    static class ViewHodler {
        RoundedImageView iv;
        FrameLayout cb_select_all_layout;
        CheckBox cb_select_all;
    }
}
