/*
 * Shows another user's profile: avatar and name from the launching intent, follow and message
 * buttons chosen by followState, and that user's topics, loaded five per page into a list grouped
 * by month. Pages are requested through HttpTask and come back as messages to messageHandler,
 * which parses them with Gson, appends them to displayList and hands that list to infoAdapter.
 * pageNo and reachedEnd are shared by the refresh and load-more callbacks and by the handler:
 * refresh starts again at page 1, and load-more steps forward until the server answers "-2".
 * Follow and unfollow taps swap the buttons at once, post the new state and send a broadcast.
 */
package com.belsato.hapseemate;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.belsato.hapseemate.activity.BigImageSeeActivity;
import com.belsato.hapseemate.adapter.InfoAdapter;
import com.belsato.hapseemate.device.ApiResponse;
import com.belsato.hapseemate.bean.TopicItem;
import com.belsato.hapseemate.commutil.CommonUtil;
import com.belsato.hapseemate.commutil.DensityUtils;
import com.belsato.hapseemate.net.HttpTask;
import com.belsato.hapseemate.ui.ImageTarget;
import com.belsato.hapseemate.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonHomeActivity extends AppCompatActivity implements View.OnClickListener{
    private TextView titleView;
    private ImageView avatarView;
    private TextView nameView;
    private TextView attentionView;
    private TextView unattentionView;
    private ListView infoListView;
    private TextView unattentionMessView;
    private TextView privateMessView;
    private String avatarUrl;
    private String userName;
    /**
     * Avatar edge in pixels, scaled so it is 180 px on a 1080 px wide screen.
     */
    private int avatarSize;
    private DisplayMetrics metrics;
    /**
     * Year and month of the previous item while header flags are computed; both are reset to -1
     * before each pass.
     */
    private int lastYear = -1;
    private int lastMonth = -1;
    private int userId;
    /**
     * Holds only the latest page from the server; displayList accumulates every page loaded since
     * the last refresh and is the list infoAdapter shows.
     */
    private List<TopicItem> topicList = new ArrayList<TopicItem>();
    private InfoAdapter infoAdapter;
    private List<TopicItem> displayList = new ArrayList<TopicItem>();
    /**
     * Set when the server answers "-2", after which load-more only completes the spinner; a
     * pull-to-refresh clears it.
     */
    private boolean reachedEnd = false;
    /**
     * "0" shows the unfollow pair of views; any other value, null included, shows follow and
     * private message.
     */
    private String followState;
    private PtrClassicFrameLayout refreshLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_home);
        metrics = getResources().getDisplayMetrics();
        // Multiplying before dividing keeps integer precision: a 720 px wide screen gives 720 *
        // 180 / 1080 = 120 px, whereas 180 / 1080 alone would already be 0.
        avatarSize = metrics.widthPixels * 180 / 1080;
        avatarUrl = getIntent().getStringExtra("url");
        userName = getIntent().getStringExtra("name");
        // -1 when the extra is missing, and that value is still sent as the user id in page
        // requests.
        userId = getIntent().getIntExtra("userId", -1);
        followState = getIntent().getStringExtra("followState");
        Log.e("PersonHomAc", "followState 的值:"+followState);
        initViews();

        // CommonUtil.userId is a String, so userId is compared as text; on the user's own page all
        // follow buttons are hidden.
        if (String.valueOf(userId).equals(CommonUtil.userId)){
            // INVISIBLE keeps the space of the follow and message views, while GONE removes the
            // other two from the layout.
            attentionView.setVisibility(View.INVISIBLE);
            privateMessView.setVisibility(View.INVISIBLE);
            unattentionView.setVisibility(View.GONE);
            unattentionMessView.setVisibility(View.GONE);
        }else {

            // "0" is the state the follow request in onClick sends, so a user already followed
            // gets the unfollow views.
            if ("0".equals(followState)){
                attentionView.setVisibility(View.INVISIBLE);
                privateMessView.setVisibility(View.INVISIBLE);
                unattentionView.setVisibility(View.VISIBLE);
                unattentionMessView.setVisibility(View.VISIBLE);
            }else {
                attentionView.setVisibility(View.VISIBLE);
                privateMessView.setVisibility(View.VISIBLE);
                unattentionView.setVisibility(View.GONE);
                unattentionMessView.setVisibility(View.GONE);
            }
        }

        // The first page is requested before refreshLayout and infoAdapter exist; messageHandler,
        // built without a looper on the main thread, handles messages sent to it only after
        // onCreate returns, by which time both are set.
        loadTopicPage(pageNo);
        initRefresh();
        infoAdapter = new InfoAdapter(this, displayList);
        infoListView.setAdapter(infoAdapter);
        infoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //启动图片查看器
                TopicItem listBeen = displayList.get(position);
                if (listBeen != null){
                    List<TopicItem.ImageItem> imageList = listBeen.getImageList();
                    if (imageList!=null && imageList.size()>0){
                        Intent intent = new Intent(PersonHomeActivity.this,BigImageSeeActivity.class);
                        // The viewer gets the image list as an extra and the whole item under
                        // "topicListBean".
                        intent.putExtra("imageList",(Serializable) imageList);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("topicListBean", listBeen);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }

            }
        });
    }
    private void initRefresh() {

        //刷新
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.custom_view);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setLoadMoreEnable(true);
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
               // Restarts paging at page 1 with the end flag cleared and the shown list emptied,
               // so the reloaded page is not appended after old entries.
               pageNo=1;
                reachedEnd = false;
                /**
                 * 清空集合
                 */
                displayList.clear();
                loadTopicPage(pageNo);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Once the last page is reached no request is made; the spinner is only completed.
                if (reachedEnd){
                    refreshLayout.refreshComplete();
                }else {
                    // pageNo is advanced before the request; messageHandler steps it back if the
                    // request returns no body.
                    pageNo++;
                    loadTopicPage(pageNo);
                }
            }
        });

    }

    private void initViews() {
        Toolbar toolbar = (Toolbar)this.findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.my_album);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        infoListView = (ListView) findViewById(R.id.lv_info);
        avatarView = (ImageView) findViewById(R.id.iv_touxiang);
        privateMessView = (TextView) findViewById(R.id.tv_private_mesg);
        unattentionMessView = (TextView) findViewById(R.id.tv_private_mesg_unattention);
        nameView = (TextView) findViewById(R.id.tv_name);
        attentionView = (TextView) findViewById(R.id.tv_attention);
        unattentionView = (TextView) findViewById(R.id.tv_unattention);

        attentionView.setOnClickListener(this);
        unattentionView.setOnClickListener(this);
        privateMessView.setOnClickListener(this);
        //加载头像

        Glide
                .with(this)
                .load(avatarUrl)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(avatarSize, avatarSize)
                .placeholder(R.mipmap.navigation_view_default_icon)
                .into(new ImageTarget(avatarView));
        nameView.setText(userName);
    }

    private int pageNo = 1;
    /**
     * Runs on the main thread; what 0 carries a topic page body, while 1 and 2 carry the replies
     * to follow and unfollow requests, which are only logged.
     */
    private Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    Object mTopicListObj = msg.obj;
                    if (mTopicListObj!=null){
                        Log.e("PersonHomeActivity","mTopicListObj  的值:"+mTopicListObj);
                        Gson mGson = new Gson();
                        // A body that is not valid JSON is reported to the user as a system error.
                        ApiResponse<List<TopicItem>> response;
                        try {
                            response = mGson.fromJson(mTopicListObj.toString(), new TypeToken<ApiResponse<List<TopicItem>>>(){}.getType());
                        } catch (JsonParseException e) {
                            // loadMoreComplete(true) leaves load-more enabled, unlike the "-2"
                            // branch below.
                            refreshLayout.refreshComplete();
                            refreshLayout.loadMoreComplete(true);
                            ToastUtil.show(PersonHomeActivity.this, getString(R.string.sys_err));
                            break;
                        }
                        // Code "0" is a page of topics.
                        if ("0".equals(response.getCode())){
                            // getData may be null on a "0" code; nothing is added then.
                            topicList = response.getData();
                            if (topicList != null && topicList.size()>0){
                                displayList.addAll(topicList);
                                // headers are recomputed over the whole list
                                lastYear = -1;
                                lastMonth = -1;
                                for (TopicItem item :
                                        displayList) {
                                    int year = DensityUtils.getYear(item.getCreateTime());
                                    int month = DensityUtils.getMonth(item.getCreateTime());
                                    // An item gets a header only when its year or month differs
                                    // from the item before it; the -1 start values give the first
                                    // item a header for any year and month other than -1. Example:
                                    // items from month 3, month 3 and month 2 of one year get
                                    // true, false, true.
                                    if (lastMonth == month && lastYear == year){
                                        item.setShowHeader(false);
                                    }else {
                                        item.setShowHeader(true);
                                    }
                                    lastMonth = month;
                                    lastYear = year;
                                }
                                // setData receives the same displayList instance the adapter was
                                // built with.
                                infoAdapter.setData(displayList);

                            }

                            // Completion runs whether or not the page held items, so an empty page
                            // still stops the spinners.
                            refreshLayout.refreshComplete();
                            refreshLayout.loadMoreComplete(true);
                        }else if ("-2".equals(response.getCode())){
                            // "-2" means no more pages. The spinner is not finished with refreshComplete() here,
                            // only load-more is turned off.
                            reachedEnd = true;
                            refreshLayout.loadMoreComplete(false);
                            ToastUtil.show(PersonHomeActivity.this,"数据已加载完");
                        }else {
                            refreshLayout.refreshComplete();
                            refreshLayout.loadMoreComplete(true);
                            ToastUtil.show(PersonHomeActivity.this, getString(R.string.sys_err));
                        }
                    }else {
                        // A request with no body counts as failed: the page number is stepped back
                        // so the next load-more asks for the same page again, e.g. a failed page 3
                        // leaves pageNo 2 and the next load-more requests 3 again; page 1 is not
                        // decremented.
                        if (pageNo > 1) {
                            pageNo--;
                        }
                        refreshLayout.refreshComplete();
                        refreshLayout.loadMoreComplete(true);

                        ToastUtil.show(PersonHomeActivity.this, getString(R.string.sys_err));
                    }
                    break;
                case 1:
                    Object mTopicConcernObj = msg.obj;
                    if (mTopicConcernObj!=null){
                        Log.e("PersonHomeActivity","mTopicConcernObj  的值:"+mTopicConcernObj);

                    }
                    break;
                case 2:
                    Object mTopicuNnConcernObj = msg.obj;
                    if (mTopicuNnConcernObj!=null){
                        Log.e("PersonHomeActivity","mTopicuNnConcernObj  的值:"+mTopicuNnConcernObj);

                    }
                    break;
            }
        }
    };
    /**
     * The parameter shadows the field pageNo; the target URL travels in the separate header map
     * under "url", and the page size is fixed at 5. The 0 given to HttpTask matches the case in
     * messageHandler that parses pages, as 1 and 2 do for the follow replies.
     */
    private void loadTopicPage(int pageNo) {
        Map<String,String> header = new HashMap<>();
        header.put("url", "http://bbs.forum.example/topic/list.html");
        Map<String,String> topicMap = new HashMap<>();
        topicMap.put("userid", String.valueOf(userId));
        topicMap.put("pageno", String.valueOf(pageNo));
        topicMap.put("pagesize", "5");

        new HttpTask(messageHandler,0,1).execute(header,topicMap);
    }
    @Override
    public void onClick(View v) {
        // The broadcast with action "Flash Attention List" is sent on both follow and unfollow,
        // right after the request starts and before any reply.
        Intent intent = new Intent();
        intent.setAction("Flash Attention List");
        switch (v.getId()){
            case R.id.tv_attention:
                // The buttons switch before the server answers; the replies in cases 1 and 2 are
                // only logged, so nothing switches them back.
                attentionView.setVisibility(View.GONE);
                privateMessView.setVisibility(View.GONE);
                unattentionView.setVisibility(View.VISIBLE);
                unattentionMessView.setVisibility(View.VISIBLE);
                Map<String,String> param = new HashMap<>();
                param.put("userid", CommonUtil.userId);
                param.put("followuserid", String.valueOf(userId));
                // State "0" follows and "1" unfollows; userid is the signed-in user and
                // followuserid the owner of this profile.
                param.put("state", "0");
                Map<String,String> header = new HashMap<>();
                header.put("url", "https://bbs.forum.example/follow/concern.html");
                new HttpTask(messageHandler,1,1).execute(header,param);
                sendBroadcast(intent);
                break;
            case R.id.tv_unattention:
                attentionView.setVisibility(View.VISIBLE);
                privateMessView.setVisibility(View.VISIBLE);
                unattentionView.setVisibility(View.GONE);
                unattentionMessView.setVisibility(View.GONE);
                Map<String,String> pCollection = new HashMap<>();
                pCollection.put("userid", CommonUtil.userId);
                pCollection.put("followuserid", String.valueOf(userId));
                pCollection.put("state", "1");
                Map<String,String> header2 = new HashMap<>();
                header2.put("url", "https://bbs.forum.example/follow/concern.html");
                new HttpTask(messageHandler,2,1).execute(header2,pCollection);
                sendBroadcast(intent);
                break;
        }
    }
}
