package com.belsato.hapseemate.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.belsato.hapseemate.device.MediaItem;
import com.bumptech.glide.RequestManager;

import java.util.List;

/**
 * One full picture per page, loaded with Glide.
 */
public class PhotoPagerAdapter extends PagerAdapter {

    private final RequestManager glide;
    private final List<MediaItem> photos;

    public PhotoPagerAdapter(RequestManager glide, List<MediaItem> photos) {
        this.glide = glide;
        this.photos = photos;
    }

    @Override
    public int getCount() {
        return photos == null ? 0 : photos.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(container.getContext());
        glide.load(photos.get(position).getPath()).into(image);
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
