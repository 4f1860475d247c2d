/*
 * Shows a list of images in a ViewPager, one page per VideoMate entry. Each page inflates its own
 * layout, loads the entry's path through the supplied Glide RequestManager and sends taps on the
 * image to the one shared click listener. Paths that start with "http" are parsed as URIs; any
 * other path is treated as a local file.
 */
package com.belsato.hapseemate.ui.adapter.old;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.RequestManager;
import com.belsato.hapseemate.R;
import com.belsato.own.md.mate.VideoMate;

import java.io.File;
import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter {

    private final List<VideoMate> paths;
    private final RequestManager mGlide;
    private final View.OnClickListener clickListener;

    public PhotoPagerAdapter(RequestManager with, List<VideoMate> paths, View.OnClickListener listener) {
        this.clickListener = listener;
        this.paths = paths;
        this.mGlide = with;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager drop and re-create every page on
        // notifyDataSetChanged, so changes to the list are shown.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext())
                .inflate(R.layout.__picker_picker_item_pager, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_pager);
        // If the entry is null, the inflated view is returned without being added to the
        // container.
        if(null!=paths && null!=paths.get(position)){
            String url = paths.get(position).getPath();
            Uri mPath;
            if(url.startsWith("http")){
                mPath = Uri.parse(url);
            }else{
                mPath = Uri.fromFile(new File(url));
            }
            // A tenth-size thumbnail shows first and the decode is capped at 800x800; the same
            // drawable is used while loading and on failure.
            mGlide.load(mPath)
                    .thumbnail(0.1f)
                    .dontAnimate()
                    .dontTransform()
                    .override(800, 800)
                    .placeholder(R.mipmap.banner_default)
                    .error(R.mipmap.banner_default)
                    .into(imageView);
            imageView.setOnClickListener(clickListener);
            container.addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned from instantiateItem is the page view itself.
        return view == object;
    }
}
