/*
 * Pages over a list of either TopicItem.ImageItem or LifeCircleBean.LifeCircleImage.
 * instantiateItem creates a new ImageView, loads the element's URL with the given RequestManager,
 * adds the view to the container and returns the view itself as the page key. destroyItem removes
 * that view again, and isViewFromObject compares by identity.
 */
package com.belsato.hapseemate.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.belsato.hapseemate.device.LifeCircleBean;
import com.belsato.hapseemate.device.TopicItem;
import com.bumptech.glide.RequestManager;

import java.util.List;

/**
 * One image of a post (type 0: life circle images) or of a topic per page, loaded with Glide.
 */
public class ImagePagerAdapter extends PagerAdapter {

    private final RequestManager glide;
    /**
     * A wildcard list so both constructors can share one field; the element type is checked per
     * item in instantiateItem.
     */
    private final List<?> images;

    public ImagePagerAdapter(RequestManager glide, List<TopicItem.ImageItem> images) {
        this.glide = glide;
        this.images = images;
    }

    public ImagePagerAdapter(RequestManager glide, List<LifeCircleBean.LifeCircleImage> images, int type) {
        this.glide = glide;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images == null ? 0 : images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = images.get(position);
        // Anything that is not a LifeCircleImage is cast to TopicItem.ImageItem.
        String url = item instanceof LifeCircleBean.LifeCircleImage
                ? ((LifeCircleBean.LifeCircleImage) item).getUrl() : ((TopicItem.ImageItem) item).getUrl();
        ImageView image = new ImageView(container.getContext());
        glide.load(url).into(image);
        container.addView(image);
        // The view itself is the page key, which is what isViewFromObject's identity test relies
        // on.
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Detaches pages the ViewPager no longer keeps, so only its retained pages stay in the
        // container.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
