/*
 * Each ServiceImage's relative url is appended to the fixed service base, passed through
 * HttpTask.address and loaded by Glide into a reused or new ImageView. setData replaces the list
 * and redraws it.
 */
package com.belsato.hapseemate.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belsato.hapseemate.device.ServiceImage;
import com.belsato.hapseemate.net.HttpTask;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * A service's detail images, one per row, from the service server.
 */
public class ImageListAdapter extends BaseAdapter {

    private final Context context;
    private List<ServiceImage> images;

    public ImageListAdapter(Context context, List<ServiceImage> images) {
        this.context = context;
        this.images = images;
    }

    public void setData(List<ServiceImage> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the adapter can be set before any data arrives.
        return images == null ? 0 : images.size();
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
        ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        image.setAdjustViewBounds(true);
        // getUrl is treated as a path under the base, so "a.jpg" is loaded from the base followed
        // by "a.jpg".
        Glide.with(context).load(HttpTask.address("http://www.shop-service.example/" + images.get(position).getUrl())).into(image);
        return image;
    }
}
