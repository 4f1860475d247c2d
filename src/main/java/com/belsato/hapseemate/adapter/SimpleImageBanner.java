package com.belsato.hapseemate.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.belsato.hapseemate.device.BannerItem;
import com.belsato.hapseemate.net.HttpTask;
import com.bumptech.glide.Glide;
import com.flyco.banner.widget.Banner.base.BaseBanner;

/**
 * A banner of images: one page per BannerItem, its image loaded from its address.
 */
public class SimpleImageBanner extends BaseBanner<BannerItem, SimpleImageBanner> {

    public SimpleImageBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public View onCreateItemView(int position) {
        ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(getContext()).load(HttpTask.address(mDatas.get(position).imageUrl)).into(image);
        return image;
    }
}
