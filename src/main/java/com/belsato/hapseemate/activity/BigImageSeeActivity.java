/*
 * Shows a set of images full screen in a ViewPager with a position counter and a title, all taken
 * from Intent extras. The imageType extra selects the source. A value of 0 means life-circle
 * images, opened at the image whose id matches imageId. Any other value means topic images, opened
 * at the first one. Paging rewrites the counter, the details button (type 0 only) opens
 * LifeCirclePictureDetails, and the menu item opens the share popup from the base class.
 */
package com.belsato.hapseemate.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belsato.hapseemate.BaseShareActivity;
import com.belsato.hapseemate.R;
import com.belsato.hapseemate.adapter.ImagePagerAdapter;
import com.belsato.hapseemate.device.LifeCircleBean;
import com.belsato.hapseemate.device.TopicItem;
import com.belsato.hapseemate.commutil.IdGenerator;

import java.io.Serializable;
import java.util.List;

public class BigImageSeeActivity extends BaseShareActivity implements ViewPager.OnPageChangeListener, View.OnClickListener{

    private Toolbar toolbar;
    private TextView titleText;
    private TextView pictureCountText;
    private ViewPager pager;
    private RelativeLayout rootLayout;
    /**
     * Stays -1 until read from the extras; 0 selects the life-circle list and every other value
     * selects the topic list.
     */
    private int imageType = -1;
    private LifeCircleBean lifeCircleBean;
    private List<TopicItem.ImageItem> topicImages;
    private List<LifeCircleBean.LifeCircleImage> circleImages;
    private TopicItem topicListBean;
    private TextView toolbarLine;
    private ImagePagerAdapter adapter;
    private String imageId;
    /**
     * Start page. It stays 0 for topic images and for a life-circle imageId that matches nothing.
     */
    private int currentIndex =0;
    private ImageView detailsButton;
    private Boolean detailPicture = false;
    private LinearLayout maskLayout;
    private String traceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_big_image);
        // Views must be bound first, because loadIntentData may hide detailsButton.
        initViews();
        loadIntentData();

        if(imageType == 0){
            circleImages = (List<LifeCircleBean.LifeCircleImage>) getIntent().getSerializableExtra("imageList");
            adapter = new ImagePagerAdapter(Glide.with(this), circleImages,imageType);

            //通过图片的id来进行匹配，获取索引
            for(int i =0; i<circleImages.size();i++){
                // There is no break, so if several images share the id the last match wins.
                // imageId is dereferenced here, so it must be present for this type.
                if(imageId.equals(circleImages.get(i).getImageId())){
                    currentIndex = i;
                }
            }
            // The counter is 1-based: matching the third of five images gives index 2 and shows
            // 3/5.
            pictureCountText.setText((currentIndex+1)+"/"+circleImages.size());
            titleText.setText(lifeCircleBean.getTitle());
        }else{
            topicImages = (List<TopicItem.ImageItem>) getIntent().getSerializableExtra("imageList");
            adapter=new ImagePagerAdapter(Glide.with(this), topicImages);
            // Topic images always open on the first page, so the counter starts at 1.
            pictureCountText.setText("1"+"/"+topicImages.size());
            titleText.setText(topicListBean.getTitle());
        }

        pager.setAdapter(adapter);
        pager.setCurrentItem(currentIndex);
        currentPosition = currentIndex;
        // The listener is attached only after the start page is set, which is why both branches
        // above write the counter text by hand.
        pager.setOnPageChangeListener(this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        traceId =  IdGenerator.newId();
    }

    /**
     * 获取Intent传过来的值
     */
    private void loadIntentData(){
        imageType = getIntent().getIntExtra("imageType",-1);
        imageId = getIntent().getStringExtra("imageId");
        lifeCircleBean = (LifeCircleBean) getIntent().getSerializableExtra("lifeCircleBean");
        topicListBean = (TopicItem) getIntent().getSerializableExtra("topicListBean");
        detailPicture = getIntent().getBooleanExtra("isDetailPicture",false);
        //传过来的是详情页，不需要显示详情
        if(detailPicture){
            detailsButton.setVisibility(View.INVISIBLE);
        }
    }

    private void initViews(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        pager = (ViewPager) findViewById(R.id.pager);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_parent);
        detailsButton = (ImageView) findViewById(R.id.picture_details);
        detailsButton.setOnClickListener(this);
        toolbarLine = (TextView) findViewById(R.id.tool_bar_line);
        maskLayout = (LinearLayout) findViewById(R.id.ll_mask);
        toolbar.setBackgroundColor(getResources().getColor(R.color.black));
        rootLayout.setBackgroundColor(getResources().getColor(R.color.half_translate));
        titleText = (TextView) findViewById(R.id.tv_title);
        pictureCountText = (TextView) findViewById(R.id.tv_picture_number);
        titleText.setTextColor(getResources().getColor(R.color.white));
        toolbarLine.setVisibility(View.INVISIBLE);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.real_live_land_back);
    }

    @Override
    public void onClick(View v) {
        // The base class gets the click first; only the details button is handled here.
        super.onClick(v);
        switch (v.getId()){
            case R.id.picture_details:

                Intent intent = new Intent(this,LifeCirclePictureDetails.class);
                // For topic images the button does nothing. The list and the post are passed under
                // the same keys that LifeCirclePictureDetails reads.
                if(imageType == 0){
                    intent.putExtra("imageList", (Serializable) circleImages);
                    intent.putExtra("imageType",0);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("lifeCircleBean",lifeCircleBean);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    private int currentPosition;
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if(imageType == 0){
            // Shows the 1-based page over the size of whichever list is active; for example,
            // position 0 of 4 shows 1/4.
            pictureCountText.setText((position+1)+"/"+circleImages.size());
        }else{
            pictureCountText.setText((position+1)+"/"+topicImages.size());
        }
        currentPosition = position;
        // Makes the options menu be rebuilt through onCreateOptionsMenu.
        invalidateOptionsMenu();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_my_album, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than the share action goes to the default handling.
        if (item.getItemId() != R.id.action_menu) {
            return super.onOptionsItemSelected(item);
        }
        // maskLayout is passed to the share popup of the base class.
        showSharePopup(maskLayout,true);
        return true;
    }
}
