/*
 * Builds each grid cell afresh: a Glide thumbnail, 100 dp square and centre-cropped, with a check
 * box over it in a FrameLayout. Selection lives in each MediaItem's state, not in the adapter: 1
 * means selected and 2 means unselected. The count is worked out over the whole list on every
 * check, so it stays right even when states change elsewhere. The listener may be null and is
 * looked up at each click.
 */
package com.belsato.hapseemate.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belsato.hapseemate.commutil.CommonUtil;
import com.belsato.hapseemate.commutil.DensityUtils;
import com.belsato.hapseemate.device.MediaItem;
import com.belsato.hapseemate.util.ToastUtil;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * The photo picker's grid: a thumbnail per photo with a box. Checking marks the photo selected
 * (state 1, at most CommonUtil.maxPhotoCount in the list) and tells the listener the new count;
 * a tap on the picture opens it.
 */
public class PhotoGridAdapter extends BaseAdapter {

    public interface OnPhotoSelectListener {
        void onPhotoSelected(int count, MediaItem photo);

        void onPhotoUnselected(int count, MediaItem photo);

        void onPhotoClick(int position, MediaItem photo);
    }

    private final Context context;
    private final List<MediaItem> photos;
    private OnPhotoSelectListener listener;

    public PhotoGridAdapter(Context context, List<MediaItem> photos) {
        this.context = context;
        this.photos = photos;
    }

    public void setOnPhotoSelectListener(OnPhotoSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Walks every photo in turn, once before a tick to test the limit and again to report the new
     * count.
     */
    private int selectedCount() {
        int count = 0;
        for (MediaItem p : photos) {
            if (p.getState() == 1) {
                count++;
            }
        }
        return count;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MediaItem photo = photos.get(position);
        // convertView is ignored, so every time a cell comes into view, a new cell is made and
        // Glide loads the picture again.
        FrameLayout cell = new FrameLayout(context);
        int size = DensityUtils.dp2px(context, 100);
        ImageView image = new ImageView(context);
        image.setLayoutParams(new FrameLayout.LayoutParams(size, size));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(context).load(photo.getPath()).into(image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPhotoClick(position, photo);
                }
            }
        });
        final CheckBox box = new CheckBox(context);
        // Any state other than 1 shows an empty box.
        box.setChecked(photo.getState() == 1);
        box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time onClick runs, the box has already toggled, so isChecked gives the
                // state the user asked for.
                if (box.isChecked()) {
                    // With maxPhotoCount 9 and nine photos selected, a tenth tick is undone and
                    // "9/9" is shown. That photo's state stays as it was and the listener is not
                    // called.
                    if (selectedCount() >= CommonUtil.maxPhotoCount) {
                        box.setChecked(false);
                        ToastUtil.show(context, CommonUtil.maxPhotoCount + "/" + CommonUtil.maxPhotoCount);
                        return;
                    }
                    photo.setState(1);
                    if (listener != null) {
                        // The count is taken after the state is set, so it includes this photo:
                        // from two selected, the listener gets 3.
                        listener.onPhotoSelected(selectedCount(), photo);
                    }
                } else {
                    // Unchecking sets state 2, not 0, and the count passed on no longer includes
                    // this photo.
                    photo.setState(2);
                    if (listener != null) {
                        listener.onPhotoUnselected(selectedCount(), photo);
                    }
                }
            }
        });
        cell.addView(image);
        cell.addView(box);
        return cell;
    }
}
