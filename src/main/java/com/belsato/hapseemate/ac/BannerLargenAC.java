/*
 * Shows one image full-screen: onCreate reads the "imgPath" extra and has Glide load it into
 * iv_large, with disk caching off.
 */
package com.belsato.hapseemate.ac;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.other.TitleView;
import com.gyf.immersionbar.ImmersionBar;

public class BannerLargenAC extends AppCompatActivity implements View.OnClickListener
{
    ImageView iv_large;
    String path;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_banner_largen);

        iv_large = findViewById(R.id.iv_large);

        ImmersionBar.with(this).fitsSystemWindows(true).statusBarColorInt(Color.parseColor("#2abda0")).navigationBarColorInt(Color.BLACK).autoDarkModeEnable(true).init();
        TitleView titleView = findViewById(R.id.acBannerLargeTitle);
        titleView.onBack((android.app.Activity) BannerLargenAC.this);


        Bundle bundle = getIntent().getExtras();
        path = bundle.getString("imgPath");
        // A null or empty path leaves the image view blank, with no load attempted.
        if(!TextUtils.isEmpty(path))
        {
            // Only an all-lowercase or all-uppercase suffix counts, so a path ending in "Gif"
            // takes the static branch. Otherwise Glide decodes it as an animated GIF.
            if(path.endsWith("gif")||path.endsWith("GIF"))
            {
                Glide.with(BannerLargenAC.this).asGif().load(path).diskCacheStrategy(DiskCacheStrategy.NONE).into(iv_large);
            }
            else
            {
                Glide.with(BannerLargenAC.this).load(path).diskCacheStrategy(DiskCacheStrategy.NONE).into(iv_large);
            }
        }
    }


    @Override
    public void onClick(View v)
    {

    }
}
