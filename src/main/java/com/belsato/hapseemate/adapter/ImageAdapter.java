/*
 * Each BannerItem's imageUrl passes through HttpTask.address, and Glide loads the result into an
 * ImageView, reusing the one the list hands back when there is one.
 */
package com.belsato.hapseemate.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belsato.hapseemate.device.BannerItem;
import com.belsato.hapseemate.net.HttpTask;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * A product's detail images, one per row.
 */
public class ImageAdapter extends BaseAdapter {

    private final Context context;
    private final List<BannerItem> images;

    public ImageAdapter(Context context, List<BannerItem> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled ImageView is reused; Glide's into() on it replaces that view's earlier
        // request, so the row switches to this position's image.
        ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        // Keeps the image's aspect ratio, so the row height follows the image.
        image.setAdjustViewBounds(true);
        Glide.with(context).load(HttpTask.address(images.get(position).imageUrl)).into(image);
        return image;
    }
}
