/*
 * Screen for writing and sending a post: the user picks one of seven category tabs, types text,
 * and attaches either photos or one video through two picker screens whose results arrive in
 * onActivityResult. Tapping send reads the text on the UI thread, then runs submitContent on a new
 * thread, which builds the form fields and a LifeCircleBean, posts a multipart form and parses the
 * JSON status. The outcome goes back through handler to the main thread, which broadcasts the bean
 * and closes the screen on success or shows a toast on failure. The fields topicType,
 * selectedImages, videoPath and topic carry state between these steps, and a tap outside a focused
 * EditText hides the soft keyboard.
 */
package com.belsato.hapseemate;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belsato.hapseemate.commutil.CommonUtil;
import com.belsato.hapseemate.commutil.DensityUtils;
import com.belsato.hapseemate.device.LifeCircleBean;
import com.belsato.hapseemate.device.MediaItem;
import com.belsato.hapseemate.net.FormFile;
import com.belsato.hapseemate.net.FormUploader;
import com.belsato.hapseemate.ui.ImageTarget;
import com.belsato.hapseemate.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发生活圈圈
 */
public class SaySayActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Category tabs; the highlighted one is the single entry in selectedTabs, and each has its own
     * topicType code set in onClick.
     */
    private TextView technologyTab;
    private TextView originalityTab;
    private TextView emotionTab;
    private TextView funnyTab;
    private TextView entertainmentTab;
    private TextView fashionTab;


    /**
     * Bottom sheet with video, photo and cancel options, built once in initViews and shown again
     * by each showPopup call.
     */
    private PopupWindow popupWindow;
    private LinearLayout popupView;
    private TextView videoOption,photoOption,cancelOption;

    private ImageButton addButton;

    /**
     * The six thumbnail slots in layout order iv_1 to iv_6; onActivityResult addresses them by
     * index 0 to 5, so the order of the adds in initViews matters.
     */
    private List<ImageView> thumbs = new ArrayList<>();
    private ImageView thumb1,thumb2,thumb3,thumb4,thumb5,thumb6;

    private LinearLayout mediaArea;
    /**
     * Second row of thumbnails, made visible only when three or more photos come back from the
     * photo picker.
     */
    private LinearLayout extraMediaArea;
    private TextView cancelButton;
    private TextView sendButton;

    private EditText contentEdit;

    /**
     * Category code sent as the "type" form field; it starts at "1" to match lifeTab, which
     * onCreate highlights, and the tabs set it to "1" through "7".
     */
    private String topicType = "1";
    /**
     * Read from the EditText on the UI thread in onClick before the worker thread starts, so
     * submitContent never touches the view.
     */
    private String content;
    /**
     * At most one kind of media is kept: picking a video sets this to null, and picking photos
     * sets videoPath to null.
     */
    private List<MediaItem> selectedImages;
    private String videoPath;
    /**
     * Built fresh by submitContent on each send and passed to handler as msg.obj.
     */
    private LifeCircleBean topic;

    // 1: 带图片或视频提交, 0: 纯文字提交
    private int uploadMode = -1;

    /**
     * Holds exactly one tab at all times; each tab click reads index 0 to grey it out, clears the
     * list and adds the new tab, so onCreate must seed it before any click.
     */
    List<TextView> selectedTabs = new ArrayList<>();
    private  TextView lifeTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_say_say);

        // initViews must come first because it assigns lifeTab, which the next lines highlight.
        initViews();


        lifeTab.setBackgroundResource(R.drawable.life_send_choose_background);
        lifeTab.setTextColor(getResources().getColor(R.color.white));
        selectedTabs.add(lifeTab);

    }

    private void initViews() {
        addButton = (ImageButton) findViewById(R.id.ibtn_add);
        addButton.setOnClickListener(this);

        // Inflated without a parent since it only lives inside the PopupWindow; the camera and
        // album option ids are relabelled as video and photo just below.
        popupView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.popwindow_form_buttom, null);
        videoOption = (TextView) popupView.findViewById(R.id.tv_photo_by_cam);
        photoOption = (TextView) popupView.findViewById(R.id.tv_photo_by_xiangce);
        cancelOption = (TextView) popupView.findViewById(R.id.tv_cancle);

        lifeTab = (TextView) findViewById(R.id.tv_life);
        technologyTab = (TextView) findViewById(R.id.tv_technology);
        originalityTab = (TextView) findViewById(R.id.tv_originality);
        emotionTab = (TextView) findViewById(R.id.tv_emotion);
        funnyTab = (TextView) findViewById(R.id.tv_funny);
        entertainmentTab = (TextView) findViewById(R.id.tv_entertainment);
        fashionTab = (TextView) findViewById(R.id.tv_fashion);

        videoOption.setText(  "视频");
        photoOption.setText("照片");

        videoOption.setOnClickListener(this);
        photoOption.setOnClickListener(this);
        cancelOption.setOnClickListener(this);

        // Full screen width, height wrapped to the three options.
        popupWindow = new PopupWindow(popupView,  LinearLayout.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        thumb1 = (ImageView) findViewById(R.id.iv_1);
        thumb2 = (ImageView) findViewById(R.id.iv_2);
        thumb3 = (ImageView) findViewById(R.id.iv_3);
        thumb4 = (ImageView) findViewById(R.id.iv_4);
        thumb5 = (ImageView) findViewById(R.id.iv_5);
        thumb6 = (ImageView) findViewById(R.id.iv_6);
        thumbs.add(thumb1);
        thumbs.add(thumb2);
        thumbs.add(thumb3);
        thumbs.add(thumb4);
        thumbs.add(thumb5);
        thumbs.add(thumb6);

        mediaArea = (LinearLayout) findViewById(R.id.ll_1);
        extraMediaArea = (LinearLayout) findViewById(R.id.ll_2);

        cancelButton = (TextView) findViewById(R.id.tv_cancle1);
        sendButton = (TextView) findViewById(R.id.tv_send);

        contentEdit = (EditText) findViewById(R.id.edit_content);

        cancelButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        lifeTab.setOnClickListener(this);
        technologyTab.setOnClickListener(this);
        originalityTab.setOnClickListener(this);
        emotionTab.setOnClickListener(this);
        funnyTab.setOnClickListener(this);
        entertainmentTab.setOnClickListener(this);
        fashionTab.setOnClickListener(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Checked only on ACTION_DOWN, once per gesture; super is still called so the touch also
        // reaches the views below.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (shouldHideKeyboard(v, ev)) {
                // v is not null here, because shouldHideKeyboard returns false for a null view.
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }
    /**
     * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时则不能隐藏
     */
    private boolean shouldHideKeyboard(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            // Builds the EditText's box in window coordinates and tests the tap against it.
            // Example: at left 40, top 200, size 600 by 100, the box spans x 40 to 640 and y 200
            // to 300; a tap at (50, 250) keeps the keyboard, a tap at (50, 350) hides it. The
            // comparisons are strict, so a tap exactly on an edge counts as outside.
            int[] l = { 0, 0 };
            v.getLocationInWindow(l);
            int left = l[0];
            int top = l[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略
        return false;
    }
    /**
     * 获取InputMethodManager，隐藏软键盘
     */
    private void hideKeyboard(IBinder token) {
        // A view that is not attached to a window has no token, and then nothing is hidden.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * Request codes that let onActivityResult tell a photo pick from a video pick.
     */
    private final int REQUEST_PHOTO = 10;
    private final int REQUEST_VIDEO = 11;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_life:

                // Each tab case follows the same steps: set topicType, grey out the previously
                // selected tab, then highlight this one. Clicking the tab that is already selected
                // greys it and highlights it again, so it looks unchanged.
                topicType = "1";

                TextView tab1 = selectedTabs.get(0);
                tab1.setBackgroundResource(R.drawable.life_send_not_choose_background);
                tab1.setTextColor(getResources().getColor(R.color.gray));
                selectedTabs.clear();

                lifeTab.setBackgroundResource(R.drawable.life_send_choose_background);
                lifeTab.setTextColor(getResources().getColor(R.color.white));
                selectedTabs.add(lifeTab);
                break;

            case R.id.tv_technology:

                topicType = "2";

                TextView tab2 = selectedTabs.get(0);
                tab2.setBackgroundResource(R.drawable.life_send_not_choose_background);
                tab2.setTextColor(getResources().getColor(R.color.gray));
                selectedTabs.clear();

                technologyTab.setBackgroundResource(R.drawable.life_send_choose_background);
                technologyTab.setTextColor(getResources().getColor(R.color.white));
                selectedTabs.add(technologyTab);
                break;

            case R.id.tv_originality:
                topicType = "3";
                TextView tab3 = selectedTabs.get(0);
                tab3.setBackgroundResource(R.drawable.life_send_not_choose_background);
                tab3.setTextColor(getResources().getColor(R.color.gray));
                selectedTabs.clear();

                originalityTab.setBackgroundResource(R.drawable.life_send_choose_background);
                originalityTab.setTextColor(getResources().getColor(R.color.white));
                selectedTabs.add(originalityTab);
                break;
            case R.id.tv_emotion:
                topicType = "4";
                TextView tab4 = selectedTabs.get(0);
                tab4.setBackgroundResource(R.drawable.life_send_not_choose_background);
                tab4.setTextColor(getResources().getColor(R.color.gray));
                selectedTabs.clear();

                emotionTab.setBackgroundResource(R.drawable.life_send_choose_background);
                emotionTab.setTextColor(getResources().getColor(R.color.white));
                selectedTabs.add(emotionTab);
                break;
            case R.id.tv_funny:
                topicType = "5";
                TextView tab5 = selectedTabs.get(0);
                tab5.setBackgroundResource(R.drawable.life_send_not_choose_background);
                tab5.setTextColor(getResources().getColor(R.color.gray));
                selectedTabs.clear();

                funnyTab.setBackgroundResource(R.drawable.life_send_choose_background);
                funnyTab.setTextColor(getResources().getColor(R.color.white));
                selectedTabs.add(funnyTab);
                break;
            case R.id.tv_entertainment:
                topicType = "6";
                TextView tab6 = selectedTabs.get(0);
                tab6.setBackgroundResource(R.drawable.life_send_not_choose_background);
                tab6.setTextColor(getResources().getColor(R.color.gray));
                selectedTabs.clear();


                entertainmentTab.setBackgroundResource(R.drawable.life_send_choose_background);
                entertainmentTab.setTextColor(getResources().getColor(R.color.white));
                selectedTabs.add(entertainmentTab);
                break;
            case R.id.tv_fashion:
                topicType = "7";
                TextView tab7 = selectedTabs.get(0);
                tab7.setBackgroundResource(R.drawable.life_send_not_choose_background);
                tab7.setTextColor(getResources().getColor(R.color.gray));
                selectedTabs.clear();

                fashionTab.setBackgroundResource(R.drawable.life_send_choose_background);
                fashionTab.setTextColor(getResources().getColor(R.color.white));
                selectedTabs.add(fashionTab);
                break;
            case R.id.ibtn_add:
                showPopup();
                break;
            // The option with the camera id is labelled video in initViews and opens the video
            // picker; the popup is dismissed once the picker is launched.
            case  R.id.tv_photo_by_cam:
                Intent intent = new Intent(this, SelectVideoActivity.class);
                startActivityForResult(intent, REQUEST_VIDEO);
                popupWindow.dismiss();
                break;
            case R.id.tv_photo_by_xiangce:
                Intent intent1 = new Intent(this, SelectPhotoActivity.class);
                startActivityForResult(intent1, REQUEST_PHOTO);
                popupWindow.dismiss();
                break;
            case R.id.tv_cancle:
                popupWindow.dismiss();
                break;
            case R.id.tv_cancle1:
                // Leaves the screen without sending anything.
                finish();
                break;
            case R.id.tv_send:

                // The text must be read here on the main thread; submitContent then blocks only
                // the new thread, and its result comes back through handler.
                popupWindow.dismiss();

                content = contentEdit.getText().toString();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        submitContent(content);
                    }
                }).start();

                break;
            default:
                break;

        }
    }

    /**
     * Runs on the main thread. msg.what 0 is an upload result: arg1 0 means success and obj is the
     * built topic. Any other arg1 is the server status code (-1 when no status came back), and a
     * toast is shown.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:

                    Object object = msg.obj;
                    int errorCode = msg.arg1;
                    // arg1 is 0 only when the server answered status "0", so the broadcast and
                    // finish happen only after a confirmed post.
                    if (errorCode==0){
                        //成功,发送广播，并且finish
                        Intent intent = new Intent();
                        // Other screens can receive the new post through this action, with the
                        // built bean under the extra "bean".
                        intent.setAction("Life Send Content");
                        intent.putExtra("bean",(LifeCircleBean)object);
                        sendBroadcast(intent);

                        // The screen stays open on failure, so the typed text and picked media
                        // remain for another try.
                        finish();
                    }else {
                        //失败
                        ToastUtil.show(SaySayActivity.this, "发送失败，请稍后重试。");
                    }
                    break;

            }
        };
    };

    /**
     * Runs off the UI thread. Photos are the ones the photo picker last returned, and the post is
     * sent as a multipart form with one "image" part per photo; a video the video picker returned
     * instead goes as one "video" part. With neither, files stays null and the post is text only.
     */
    public void submitContent(String content) {
        // A new bean on each send, so a retry starts again from topicId 0 instead of reusing an
        // earlier one.
        topic = new LifeCircleBean();

        if (content == null && selectedImages.size() <= 0) {

            ToastUtil.show(this, getString(R.string.Please_input_text_content_or_add_images));

        } else {//发送提交

            // Form fields for the post; everything except content and type comes from static
            // values in CommonUtil.
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("content", content);
            paramMap.put("ip", CommonUtil.ip);
            paramMap.put("userid", CommonUtil.userId);
            paramMap.put("longitude", CommonUtil.longitude);
            paramMap.put("latitude", CommonUtil.latitude);
            paramMap.put("type", topicType);
            paramMap.put("platform", "ANDROID");

            List<LifeCircleBean.LifeCircleImage> images = new ArrayList<>();
            FormFile[] files = null;
            // uploadMode is 1 when images or a video are attached and 0 for text only. The images
            // list mirrors the local photo paths so the broadcast bean can show them before the
            // server serves its own copies.
            if (selectedImages != null && selectedImages.size() > 0) {
                //图片
                uploadMode = 1;
                // One form part per picked photo, all sent under the same field name "image"; this
                // covers every entry in selectedImages, even beyond the six thumbnail slots.
                files = new FormFile[selectedImages.size()];
                int index = 0;
                for (MediaItem mediaItem : selectedImages) {
                    files[index] = new FormFile(mediaItem.getPath(), "image");

                    images.add(new LifeCircleBean.LifeCircleImage(mediaItem.getPath(), "1"));
                    index++;
                }
            }else if (videoPath != null) {
                uploadMode = 1;
                files = new FormFile[]{new FormFile(videoPath, "video")};
            }else {
                uploadMode = 0;
            }
                // CommonUtil.userId must hold a decimal integer string here, because parseInt
                // throws on anything else.
                topic.setUserId(Integer.parseInt(CommonUtil.userId));
                topic.setUserName(CommonUtil.userName);
                String time =DensityUtils.formatDate(new Date());
                topic.setCreateTime(time);
                topic.setLikeCount(0);
                // Zero until the server's reply supplies the real id below.
                topic.setTopicId(0);

                topic.setImages(images);
                topic.setIp(CommonUtil.ip);
                topic.setLatitude(CommonUtil.latitude);
                topic.setLongitude(CommonUtil.longitude);
                topic.setPlatform("ANDROID");
                // A new post starts with zero counts, an empty comment list and the local photo
                // paths as its images.
                topic.setCommentCount(0);
                topic.setContent(content);
                topic.setShareCount(0);
                topic.setViewCount(0);
                topic.setComments(new ArrayList());
                topic.setStatus(1);


            // The post blocks this worker thread until it finishes; result is the response body,
            // or null when nothing came back.
            FormUploader uploader = new FormUploader();
            String result = uploader.post("https://forum.example/topic/add.html",
                    paramMap.entrySet(), files);
            // errorCode starts at -1, so a null response, or JSON without "status", is reported as
            // a failure; only status "0" sets it to 0.
            int errorCode = -1;

            if (result != null) {

                Gson g = new Gson();
                // The reply is read as a flat string-to-string map. Example:
                // {"status":"0","data":"123"} sets topicId to 123 and errorCode to 0, while
                // {"status":"5"} gives errorCode 5.
                Map<String, String> map = g.fromJson(result, new TypeToken<Map<String, String>>() {
                }.getType());

                if (map != null && map.containsKey("status")) {
                    String status = map.get("status");
                    if (status != null && "0".equals(status)) {

                        String data = map.get("data");
                        // On success the "data" field must be a decimal integer string; parseInt
                        // throws otherwise.
                        int id = Integer.parseInt(data);
                        topic.setTopicId(id);
                        errorCode = 0;

                    } else {
                        errorCode = Integer.parseInt(status);
                    }
                }
            }
            // Sent whether or not the post succeeded: what 0, arg1 the error code, arg2 unused,
            // obj the bean.
            handler.sendMessage(handler.obtainMessage(0, errorCode,0 , topic));
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picker closed without a result leaves the current media and slots as they were.
        if(resultCode == RESULT_OK){
            // For a video, thumbs index 1 becomes the add button, index 0 shows the video
            // thumbnail, and slots 2 to 5 are hidden. The video replaces any photos picked before.
            if(requestCode == REQUEST_VIDEO){
                selectedImages = null;
                addButton.setVisibility(View.GONE);
                mediaArea.setVisibility(View.VISIBLE);
                thumbs.get(1).setVisibility(View.VISIBLE);
                // Slot 1 shows the add icon rather than a second video, with the default video
                // image as the placeholder while it loads.
                Glide.with(this).load(Integer.valueOf(R.mipmap.life_circle_add)).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate()
                        .placeholder(R.mipmap.life_circle_video_default).into(new ImageTarget(thumbs.get(1)));

                // Tapping slot 1 reopens the popup, so the user can replace the video or switch to
                // photos.
                thumbs.get(1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopup();
                    }
                });

                thumbs.get(2).setVisibility(View.GONE);
                thumbs.get(3).setVisibility(View.GONE);
                thumbs.get(4).setVisibility(View.GONE);
                thumbs.get(5).setVisibility(View.GONE);
                if(data != null){
                    // isLocalVideo 0 takes the video from SelectVideoActivity.localVideos; any
                    // other value takes it from appVideos. nowPostion, spelled as the picker sends
                    // it, indexes into the chosen list; -1 (nothing chosen) gives no video, so no
                    // thumbnail and nothing to send.
                    int isLocalVideo = data.getIntExtra("isLocalVideo", 0);
                    int nowPosition = data.getIntExtra("nowPostion", 0);
                    MediaItem video = isLocalVideo == 0 ? SelectVideoActivity.getLocalVideo(nowPosition)
                            : SelectVideoActivity.getAppVideo(nowPosition);
                    videoPath = video == null ? null : video.getPath();

                    if(video != null){
                        // The picker's thumbnail Bitmap is encoded to PNG bytes so Glide can load
                        // it like any other source; PNG is lossless, so the quality value of 100
                        // has no effect.
                        ByteArrayOutputStream outByteStream = new ByteArrayOutputStream();



                        video.getThumbnail().
                                compress(Bitmap.CompressFormat.PNG, 100, outByteStream);
                        byte[] bytes = outByteStream.toByteArray();


                        Glide.with(this).load(bytes).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate()
                                .placeholder(R.mipmap.life_circle_video_default).into(new ImageTarget(thumbs.get(0)));
                    }
                }
            }else if(requestCode == REQUEST_PHOTO){
                // selectedImages points at the same list object as the picker's static field, and
                // the old video path is dropped.
                selectedImages = SelectPhotoActivity.selectedPhotos;
                videoPath = null;
                int size = SelectPhotoActivity.selectedPhotos.size();
                // Both branches hide the add button and show the first row; only three or more
                // photos also show the second row.
                if(size >=3){
                    addButton.setVisibility(View.GONE);
                    mediaArea.setVisibility(View.VISIBLE);
                    extraMediaArea.setVisibility(View.VISIBLE);
                }else{
                    addButton.setVisibility(View.GONE);
                    mediaArea.setVisibility(View.VISIBLE);
                }
                // Slots below size show photos and lose any click listener, the slot at index size
                // becomes the add button, and the rest are hidden. Example: with 2 photos, slots 0
                // and 1 show photos, slot 2 shows the add icon, and slots 3 to 5 are gone; with 6
                // photos i never equals size, so no add slot appears.
                for(int i = 0;i<thumbs.size();i++){
                    if(i<size){
                        thumbs.get(i).setVisibility(View.VISIBLE);
                        thumbs.get(i).setOnClickListener(null);
                        Glide.with(this).load(SelectPhotoActivity.selectedPhotos.get(i).getPath()).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate()
                                .placeholder(R.mipmap.life_circle_video_default).into(new ImageTarget(thumbs.get(i)));
                    }else if(i == size){
                        thumbs.get(i).setVisibility(View.VISIBLE);

                        Glide.with(this).load(Integer.valueOf(R.mipmap.life_circle_add)).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate()
                                .placeholder(R.mipmap.life_circle_video_default).into(new ImageTarget(thumbs.get(i)));

                        thumbs.get(i).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showPopup();
                            }
                        });


                    }else{
                        thumbs.get(i).setOnClickListener(null);
                        thumbs.get(i).setVisibility(View.GONE);
                    }
                }
            }
        }
        // Called after the picker result is handled, whatever the request code or result.
        super.onActivityResult(requestCode, resultCode, data);
    }



    /**
     * 弹出选择视频或照片的窗口
     */
    public  void showPopup(){

        // A focusable popup with a background drawable takes key input and closes on a touch
        // outside it or on back.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Dims the activity to half while the popup is up; the dismiss listener restores full
        // opacity on every close path, whether it is an option, outside touch or back.
        setBackgroundAlpha(0.5f);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);

        // Anchored to the bottom right of the decor view with x offset 0, raised by the offset
        // DensityUtils.getBottomOffset computes for this activity.
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.RIGHT, 0, DensityUtils.getBottomOffset(SaySayActivity.this));

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);

            }
        });
    }

    /**
     * 设置窗口背景透明度
     */
    public void setBackgroundAlpha(float f){
        // Alpha applies to the whole activity window: 0.5 dims it and 1 restores it.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = f;
        getWindow().setAttributes(layoutParams);
    }
}
