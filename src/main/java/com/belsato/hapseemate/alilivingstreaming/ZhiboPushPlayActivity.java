/*
 * Runs a live camera push screen. onCreate builds a fixed parameter map and a recorder. The
 * SurfaceView's surface callbacks bind that recorder to the preview and size it. Tapping tv_zhubo
 * starts pushing to pushUrl and sets recording. surfaceDestroyed and onPause stop and reset the
 * recorder; onResume, or onSessionAttach after a new surface, starts the push again while
 * recording is true. Touches on the preview drive tap-to-focus and pinch-zoom. Orientation changes
 * switch between a portrait layout, with chat and a bottom menu, and a full-screen landscape
 * layout; tags on the left, right and lock buttons record which action each click takes.
 */
package com.belsato.hapseemate.alilivingstreaming;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.livecloud.live.AlivcMediaRecorder;
import com.alibaba.livecloud.live.AlivcMediaRecorderFactory;
import com.alibaba.livecloud.live.OnLiveRecordErrorListener;
import com.alibaba.livecloud.live.OnNetworkStatusListener;
import com.alibaba.livecloud.live.OnRecordStatusListener;
import com.belsato.hapseemate.BaseShareActivity;
import com.belsato.hapseemate.R;
import com.belsato.hapseemate.commutil.CommonUtil;
import com.belsato.hapseemate.commutil.DensityUtils;
import com.belsato.hapseemate.util.SharedPrefs;
import com.belsato.hapseemate.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * One listener serves every clickable view wired in initViews, so onClick tells them apart by view
 * id. showSharePopup is not declared here, so it is inherited from BaseShareActivity.
 */
public class ZhiboPushPlayActivity extends BaseShareActivity implements View.OnClickListener{
    private ImageButton btnLeft;//返回
    //注释是缩小时候的隐藏按钮
    private ImageButton btnLanShare;//分享
    private ImageButton btnLanGuanzhu;//关注
    private ImageButton btnLanSetting;//设置
    private ImageButton btnRight;//全屏展示

    private ImageButton btnLanLockScreen;//锁屏
    private ImageButton btnAddPhoto;//添加图片

    private TextView tvZanNumber;//点赞
    private TextView tvSeePeople;//观看人数
    private TextView tvMsg;//消息
    private TextView tvTakePhoto;//拍照
    private TextView tvShare;//分享
    private TextView tvRecode;//录屏
    private TextView tvSendComment;//发布评论

    private InputMethodManager inputMethodManager;

    private LinearLayout llLiveCommunication;//直播时的消息滚动部分
    private ListView lvCommunication; //消息内容部分
    private LinearLayout llButtomMenu;//最底部菜单部分（消息，分享，录屏，拍照）
    private LinearLayout llEt;//发消息
    private ScrollView scrollView;//视频分辨率，画质的选择部分
    private RelativeLayout rlSf;//直播view部分
    private LinearLayout llMenu;//全屏后视频分辨率，画质的选择部分

    private SurfaceView sfSurfaceView;
    private TextView tvCommunication;//聊天
    private TextView tvSendGift;//打赏
    private TextView tvGuanzhu;//关注
    private TextView tvZhubo;//主播


    //直播的必要设置
    private AlivcMediaRecorder recorder;
    private Surface previewSurface;
    /**
     * Holds a Configuration orientation constant. The initial 2 equals
     * Configuration.ORIENTATION_LANDSCAPE, but onCreate overwrites it from the current
     * configuration before any key can arrive. onConfigurationChanged keeps it current for
     * onKeyDown.
     */
    private int orientation = 2;
    /**
     * Filled once in initRecorder and passed as is to every prepare call. The camera, resolution
     * and bitrate chosen there therefore apply again each time the recorder is re-prepared after a
     * pause or a new surface.
     */
    private Map<String,Object> recorderParams = new HashMap<>();
    /**
     * Assigned in initRecorder. onSessionAttach, onResume and the tv_zhubo click all push to this
     * same URL.
     */
    private String pushUrl;

    /**
     * These three values are copied into recorderParams once, in initRecorder. Changing them
     * afterwards has no effect unless the map is filled again.
     */
    int cameraFacing = 0;
    int outputResolution = 0;
    boolean rotated = false;
    /**
     * Set only by surfaceChanged, so both stay 0 until the surface first reports a size.
     * onSingleTapUp skips focusing while either is 0, which also keeps it from dividing by zero.
     */
    private int previewWidth = 0;
    private int previewHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhibo_play);
        // Read before anything else so that onKeyDown sees the real starting orientation, not the
        // field's initial value.
        orientation = getResources().getConfiguration().orientation;
        //实例化录播设置
        initRecorder();
        // Only the camera permission is requested, with request code 1, which
        // onRequestPermissionsResult matches. The recorder has already been created whether or not
        // the user grants it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},1);
        }
    }
    /**
     * In this class recording is only ever set to true, by the tv_zhubo click. From then on, each
     * session re-attach or resume starts the push again.
     */
    private boolean recording = false;

    /**
     * The recorder calls these methods back. Only onSessionAttach and onIllegalOutputResolution
     * act; the other callbacks are left empty.
     */
    private OnRecordStatusListener recordStatusListener = new OnRecordStatusListener() {
        @Override
        public void onSessionAttach() { // 此时surface绑定完毕
            // The push restarts here only when the flag is set and the URL is non-empty. A new
            // surface that arrives before tv_zhubo was tapped therefore just shows the preview.
            if (recording && !TextUtils.isEmpty(pushUrl)) {
                recorder.startRecord(pushUrl);
            }
            // Focus uses coordinates normalised to 0..1, so 0.5, 0.5 is the centre of the preview,
            // on the same scale that onSingleTapUp computes.
            recorder.focusing(0.5f, 0.5f);
        }

        @Override
        public void onSessionDetach() {

        }

        @Override
        public void onDeviceAttach() {

        }

        @Override
        public void onDeviceDetach() {

        }

        @Override
        public void onDeviceAttachFailed(int errorCode) {

        }

        @Override
        public void onIllegalOutputResolution() {
            Log.d("ZhiboPushPlayActivity", "selected illegal output resolution"); // 视频推流分辨率过高
            ToastUtil.show(ZhiboPushPlayActivity.this,"选择输出分辨率过大");
        }
    };

    private OnLiveRecordErrorListener recordErrorListener = new OnLiveRecordErrorListener() {

        @Override
        public void onError(int errorCode) {
            // 直播异常通知
            if (errorCode == -1313558101) {
                Log.i("LiveRecord", "==== live auth failed, need new auth key ====");
                ToastUtil.show(ZhiboPushPlayActivity.this,"live auth failed, need new auth key");
                return;
            }
            Log.i("LiveRecord", "=== Live stream connection error-->" + errorCode + " ===");
            ToastUtil.show(ZhiboPushPlayActivity.this,"Live stream connection error-->" + errorCode);
        }
    };

    private OnNetworkStatusListener networkStatusListener = new OnNetworkStatusListener() {
        @Override
        public void onNetworkBusy() {
            // 直播网络状态不佳通知
            Toast toast =  Toast.makeText(ZhiboPushPlayActivity.this,"当前网络状态极差，已无法正常流畅直播，确认要继续直播吗？", Toast.LENGTH_SHORT);
            // Pins the toast to the top centre. It then looks up the toast's own message TextView
            // by android.R.id.message to centre the text inside it.
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,0,0);
            TextView message = (TextView) toast.getView().findViewById(android.R.id.message);
            message.setGravity(Gravity.CENTER);
            toast.show();
            Log.d("LiveRecord", "=== onNetworkBusy ===");
        }

        @Override
        public void onNetworkFree() {
            Log.d("ZhiboPushPlayActivity", "=== onNetworkFree ===");
        }

        @Override
        public boolean onNetworkReconnect() {
            return true; // 断网后自动重连
        }

        @Override
        public void onConnectionStatusChange(int status) {
            // The status meanings follow the log text beside each case: 4 is the connection
            // closing, 1 a connection starting and 2 a connection established. Any other value is
            // ignored.
            switch (status) {
                case 4:
                    Log.d("LiveRecord", "=== AlivcStatusCode.STATUS_CONNECTION_CLOSED ===");
                    ToastUtil.show(ZhiboPushPlayActivity.this,"Live stream connection is closed!"); // 直播推流连接关闭
                    // On a closed connection the recorder stops pushing, but recording stays true.
                    // A later session attach or resume will try to push again.
                    recorder.stopRecord();
                    break;
                case 1:
                    ToastUtil.show(ZhiboPushPlayActivity.this,"Start live stream connection!"); // 开始直播流连接
                    Log.d("LiveRecord", "=== AlivcStatusCode.STATUS_CONNECTION_START ===");
                    break;
                case 2:
                    Log.d("LiveRecord", "=== AlivcStatusCode.STATUS_CONNECTION_ESTABLISHED ===");
                    ToastUtil.show(ZhiboPushPlayActivity.this,"Live stream connection is established!"); // 直播流连接建立
                    break;

            }
        }
    };

    private void initRecorder() {
        initViews();
        // Kept for the message input row; the tv_msg, tv_send_comment and preview-click handlers
        // show or hide the soft keyboard through it.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        pushUrl = "rtmp://video-center.alivecdn.com/liveapp/ipc?vhost=video.live.example";
        /**
         * 录制参数相关设置
         */
        recorderParams.put("camera-facing", cameraFacing);
        recorderParams.put("max-zoom-level", 3); // 填数字，语义为最高几倍变焦
        recorderParams.put("output-resolution", outputResolution);
        recorderParams.put("max-video-bitrate", 800000);
        // With rotated false this always puts 0 into the map; only a rotated value of true before
        // this line would give 90.
        recorderParams.put("display-rotation", rotated ? 90 : 0);
        recorderParams.put("exposure-compensation", 20);

        // gestureListener and scaleListener are field initializers, so they are already non-null
        // here even though they are declared further down. Field initializers run before onCreate.
        gestureDetector = new GestureDetector(sfSurfaceView.getContext(), gestureListener);
        scaleGestureDetector = new ScaleGestureDetector(sfSurfaceView.getContext(), scaleListener);

        /**
         * 初始化
         */
        recorder = AlivcMediaRecorderFactory.createMediaRecorder();
        recorder.init(this);
        // 设置推流状态监听器
        recorder.setOnRecordStatusListener(recordStatusListener);
        // 设置网络状态监听器
        recorder.setOnNetworkStatusListener(networkStatusListener);
        // 设置错误监听器
        recorder.setOnRecordErrorListener(recordErrorListener);
    }

    //初始化各种View,包括按钮点击，lisenner监听
    private void initViews() {
        btnLeft = (ImageButton) findViewById(R.id.ibtn_left);
        // Tag 0 means a click finishes the activity, and tag 1 means a click returns to portrait.
        // onConfigurationChanged resets the tag to match each new orientation.
        btnLeft.setTag(0);
        btnLeft.setOnClickListener(this);

        btnLanShare = (ImageButton) findViewById(R.id.ibtn_lan_share);
        btnLanShare.setOnClickListener(this);
        btnLanGuanzhu = (ImageButton) findViewById(R.id.ibtn_lan_guanzhu);
        btnLanSetting = (ImageButton) findViewById(R.id.ibtn_lan_setting);
        btnRight = (ImageButton) findViewById(R.id.ibtn_right);
        btnLanLockScreen = (ImageButton) findViewById(R.id.ibtn_lan_lock_screen);
        btnAddPhoto = (ImageButton) findViewById(R.id.ibtn_add_photo);

        // The right button's tag picks the next orientation on click: 0 asks for landscape and 1
        // for portrait. The lock button's tag picks between free sensor rotation and landscape
        // only.
        btnRight.setTag(0);
        btnRight.setOnClickListener(this);
        btnLanLockScreen.setTag(0);
        btnLanLockScreen.setOnClickListener(this);
        btnLanSetting.setOnClickListener(this);//设置
        btnAddPhoto.setOnClickListener(this);//添加图片
        btnLanGuanzhu.setOnClickListener(this);//全屏下关注按钮监听

        llLiveCommunication = (LinearLayout) findViewById(R.id.ll_live_communication);
        lvCommunication = (ListView) findViewById(R.id.lv_communication);

        llButtomMenu = (LinearLayout) findViewById(R.id.ll_buttom_menu);
        sfSurfaceView = (SurfaceView) findViewById(R.id.sf_surface_view);
        rlSf = (RelativeLayout) findViewById(R.id.rl_sf);
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);

        // Sizes the preview for 16:9 from the screen width. The multiplication comes before the
        // division, so a 1080 px wide screen gives 1080*9 = 9720, then 9720/16 = 607 px after
        // integer truncation.
        int screenWidth = dm.widthPixels;
        int screenHeight = screenWidth * 9/16;
        ViewGroup.LayoutParams lp = sfSurfaceView.getLayoutParams();
        lp.width = screenWidth;
        lp.height = screenHeight;
        sfSurfaceView.setLayoutParams(lp);
        // Registering the callback ties recorder prepare, resize and reset to the life of this
        // surface.
        sfSurfaceView.getHolder().addCallback(surfaceCallback);
        // 屏幕的点击等触摸事件, 在surfaceView上监听
        sfSurfaceView.setOnTouchListener(touchListener);
        sfSurfaceView.setOnClickListener(this);//为SurfaceView添加点击事件

        llMenu = (LinearLayout) findViewById(R.id.ll_menu);
        llEt = (LinearLayout) findViewById(R.id.ll_et);
        //菜单部分（scrollView显示）
        scrollView = (ScrollView) findViewById(R.id.sv);//存放右上方按钮的scrollview
        tvCommunication = (TextView) findViewById(R.id.tv_communication);//聊天
        tvSendGift = (TextView) findViewById(R.id.tv_send_gift);//打赏
        tvZhubo = (TextView) findViewById(R.id.tv_zhubo);
        tvGuanzhu = (TextView) findViewById(R.id.tv_guanzhu);//关注
        tvZanNumber= (TextView) findViewById(R.id.tv_zan_number);//赞
        tvSeePeople= (TextView) findViewById(R.id.tv_see_people);//查看人物
        tvMsg= (TextView) findViewById(R.id.tv_msg);//消息
        tvTakePhoto= (TextView) findViewById(R.id.tv_take_photo);//拍照
        tvShare= (TextView) findViewById(R.id.tv_share);//分享
        tvRecode= (TextView) findViewById(R.id.tv_recode);//录制
        tvSendComment= (TextView) findViewById(R.id.tv_send_comment);//发布评论

        //给上方设置按钮添加监听事件
        tvCommunication.setOnClickListener(this);
        tvSendGift.setOnClickListener(this);
        tvZhubo.setOnClickListener(this);
        tvGuanzhu.setOnClickListener(this);
        tvZanNumber.setOnClickListener(this);
        tvMsg.setOnClickListener(this);
        tvTakePhoto.setOnClickListener(this);
        tvShare.setOnClickListener(this);
        tvRecode.setOnClickListener(this);
        tvSendComment.setOnClickListener(this);
    }

    /**
     * onScale hands the detector's scale factor straight to setZoom. That factor is the ratio
     * since the previous scale event, not since the gesture began. onScaleBegin returns true so
     * that the detector keeps sending onScale for the gesture.
     */
    private ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // 双指放大缩小预览
            recorder.setZoom(detector.getScaleFactor(), null);
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

        }
    };

    /**
     * Of these callbacks only onSingleTapUp acts, by turning a tap into a focus point. The rest
     * either return false or do nothing.
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            // 对焦操作
            if (previewWidth > 0 && previewHeight > 0) {
                // Converts the tap from pixels to the 0..1 range that focusing takes. For example,
                // a tap at (540, 300) on a 1080 x 607 preview gives x = 0.5 and y of about 0.494.
                float x = event.getX() / previewWidth;
                float y = event.getY() / previewHeight;
                recorder.focusing(x, y);
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    };
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // 添加滑动和双指操作
            gestureDetector.onTouchEvent(event);
            scaleGestureDetector.onTouchEvent(event);
            return true;
        }
    };
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleGestureDetector;
    /**
     * Drives the recorder from the surface's lifecycle. Create binds and prepares, change sets the
     * preview size and stores it for focusing, and destroy stops, resets and clears the stored
     * surface.
     */
    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            holder.setKeepScreenOn(true); // 保持屏幕长亮
            // The surface is kept so that onResume can prepare the recorder again without waiting
            // for a new surface.
            previewSurface = holder.getSurface();
            recorder.prepare(recorderParams, previewSurface);
            // The value is unboxed from the Object map; it is an Integer because initRecorder
            // stored the int field cameraFacing. The flag is added only when camera-facing is 1.
            if ((Integer)recorderParams.get("camera-facing") == 1) {
                recorder.addFlag(1); // 前置摄像头时添加标志
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            recorder.setPreviewSize(width, height);
            Log.e("setPreviewSize","setPreviewSize height的值："+ height);
            Log.e("setPreviewSize","setPreviewSize width的值："+ width);
            // Stored after the recorder is told, so that onSingleTapUp normalises taps against the
            // current surface size.
            previewWidth = width;
            previewHeight = height;
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Clearing the surface stops onResume from preparing the recorder against one that no
            // longer exists. Stop and reset leave recording unchanged, so the next surfaceCreated
            // and session attach can start the push again.
            previewSurface = null;
            recorder.stopRecord();
            recorder.reset();
        }
    };

        @Override
        protected void onResume() {
            super.onResume();
            if (previewSurface != null) {
                recorder.prepare(recorderParams, previewSurface);
                if (recording) {
                    recorder.startRecord(pushUrl);
                }
            }
        }

        @Override
        protected void onPause() {
            // Stopping and resetting here pairs with the prepare and startRecord in onResume. Each
            // pause fully tears down the session, and each resume builds it again.
            recorder.stopRecord();
            recorder.reset();
            super.onPause();
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            // Runs after super.onDestroy. By then onPause has already stopped and reset the
            // recorder, so release only frees it.
            recorder.release();
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // Matches the request code 1 used in onCreate. Each denied permission is checked on
            // its own. Camera and audio denials get their own message, and any other permission
            // leaves tipResId at 0, so no toast is shown.
            if (requestCode == 1) {
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        int tipResId = 0;
                        if (Manifest.permission.CAMERA.equals(permissions[i])) {
                            tipResId = R.string.no_camera_permission;

                        } else if (Manifest.permission.RECORD_AUDIO.equals(permissions[i])) {
                            tipResId = R.string.no_record_audio_permission;
                        }
                        if (tipResId != 0)
                            Toast.makeText(this, tipResId, Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }

        //横竖屏切换
        @Override
        public void onConfigurationChanged(Configuration configuration) {
            super.onConfigurationChanged(configuration);

            // Saved for onKeyDown, which uses it to decide whether back should leave landscape
            // before it leaves the screen.
            orientation = configuration.orientation;

            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                btnLanShare.setVisibility(View.VISIBLE);
                btnLanGuanzhu.setVisibility(View.VISIBLE);
                btnLanSetting.setVisibility(View.VISIBLE);
                btnRight.setImageResource(R.drawable.btn_zhibo_no_full_screen);
                btnLanLockScreen.setVisibility(View.VISIBLE);
                //显示设置按钮（全屏）
                llMenu.setVisibility(View.VISIBLE);
                // Setting both tags to 1 makes the next left or right click return to portrait,
                // rather than finishing the activity or asking for landscape again.
                btnRight.setTag(1);
                btnLeft.setTag(1);

                llLiveCommunication.setVisibility(View.GONE);//隐藏直播时的滚动消息区域
                /**
                 * 隐藏底部
                 */
                llButtomMenu.setVisibility(View.GONE);//隐藏直播时底部的功能按钮区域
                /**
                 * 隐藏滚动消息部分
                 */
                llLiveCommunication.setVisibility(View.GONE);
                // In landscape the preview container fills its parent. The portrait branch instead
                // gives it a fixed 200 dp height, converted to pixels by DensityUtils.
                RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                rlSf.setLayoutParams(rl);
                setFullScreenFlag(true);
            } else {
                // The side menu is hidden outright only when going to portrait. In landscape it
                // stays as it was until showSideMenu or hideSideMenu animates it.
                scrollView.setVisibility(View.GONE);
                btnLanShare.setVisibility(View.GONE);
                btnLanGuanzhu.setVisibility(View.GONE);
                btnLanSetting.setVisibility(View.GONE);
                btnRight.setImageResource(R.drawable.btn_zhibo_play_full_screen);
                btnLanLockScreen.setVisibility(View.GONE);
                //隐藏设置按钮
                llMenu.setVisibility(View.GONE);

                btnRight.setTag(0);
                btnLeft.setTag(0);

                llLiveCommunication.setVisibility(View.VISIBLE);//显示直播时的滚动消息区域
                /**
                 * 显示底部
                 */
                llButtomMenu.setVisibility(View.VISIBLE);//显示直播时底部的功能按钮区域
                /**
                 * 显示滚动消息部分
                 */
                llLiveCommunication.setVisibility(View.VISIBLE);
                int heightPixels = DensityUtils.dp2px(ZhiboPushPlayActivity.this,200);
                RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPixels);
                rlSf.setLayoutParams(rl);
                setFullScreenFlag(false);
            }
        }
        //点击事件监听
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id){
                case R.id.ibtn_left:
                    // With tag 0 a click finishes the activity. With tag 1 it requests portrait,
                    // and onConfigurationChanged then sets the tag to 0 again.
                    if (((int)v.getTag()) == 0){
                        finish();
                        v.setTag(1);
                    } else{
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                        v.setTag(0);
                    }
                    break;
                case R.id.ibtn_right:
                    if (((int)v.getTag()) == 0){
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        v.setTag(1);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                        v.setTag(0);
                    }
                    break;

                case R.id.ibtn_lan_lock_screen:
                    // Tag 0 unlocks rotation to follow the sensor and shows the unlocked icon. Tag
                    // 1 locks back to sensor landscape and shows the locked icon.
                    if (((int)v.getTag()) == 0){
                        btnLanLockScreen.setImageResource(R.mipmap.zhibo_play_no_lock_screen);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        v.setTag(1);
                    } else{
                        btnLanLockScreen.setImageResource(R.mipmap.zhibo_play_lock_screen);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        v.setTag(0);
                    }

                    break;
                //全屏状态设置按钮监听
                case R.id.ibtn_lan_setting:
                    //显示侧边菜单
                    showSideMenu();
                    break;
                //加号图标
                case R.id.ibtn_add_photo:
                    // Must run before pickImage, which puts shareFile into the picker intent.
                    // shareFile is only created on the first prepareShareFile call.
                    prepareShareFile();
                    /**
                     * 从相册选择图片
                     */
                    pickImage();
                    break;

                //关注
                case R.id.tv_guanzhu:
                case R.id.ibtn_lan_guanzhu:
                    // Both the portrait text view and the landscape button are restyled on every
                    // toggle, so either control shows the same followed state.
                    if (followed == false){
                        tvGuanzhu.setBackgroundColor(getResources().getColor(R.color.white));
                        tvGuanzhu.setTextColor(getResources().getColor(R.color.color_below_theme_black));
                        btnLanGuanzhu.setBackgroundResource(R.mipmap.zhibo_play_lan_guanzhu_select);
                        CommonUtil.setTextDrawable(this, tvGuanzhu, com.belsato.hapseemate.R.mipmap.zhibo_play_guanzhu_select);
                        ToastUtil.show(this,"关注成功");
                        followed = true;
                    } else {
                        followed = false;
                        tvGuanzhu.setBackgroundColor(getResources().getColor(R.color.color_red_theme_us));
                        tvGuanzhu.setTextColor(getResources().getColor(R.color.white));
                        btnLanGuanzhu.setBackgroundResource(R.mipmap.zhibo_play_lan_guanzhu_no_select);
                        CommonUtil.setTextDrawable(this, tvGuanzhu, com.belsato.hapseemate.R.mipmap.zhibo_play_guanzhu_no_select);
                        ToastUtil.show(this,"取消关注成功");
                    }

                    break;

                /**
                 * 竖屏非全屏状态下监听的事件
                 */
                //聊天
                case R.id.tv_communication:
                    ToastUtil.show(this,"聊天正在开发");
                    break;
                //打赏
                case R.id.tv_send_gift:
                    ToastUtil.show(this,"打赏正在开发");
                    break;
                //主播
                case R.id.tv_zhubo:
                    // Starts the push and sets recording. From then on, session re-attach and
                    // resume also start the push.
                    recorder.startRecord(pushUrl);
                    recording = true;
                    ToastUtil.show(this,"主播正在开发");
                    break;

                //赞
                case R.id.tv_zan_number:
                    if (liked == false){
                        // The counter's text must be a plain integer, or parseInt throws. For
                        // example, "12" becomes 13. liked then blocks any further increase for
                        // this activity instance.
                        String strZan = tvZanNumber.getText().toString();
                        int intZan = Integer.parseInt(strZan);
                        intZan ++;
                        tvZanNumber.setText(String.valueOf(intZan));
                        liked = true;
                    }else{
                        ToastUtil.show(this,"已经点赞过了");
                    }
                    break;

                //消息
                case R.id.tv_msg:
                    /**
                     * 隐藏底部按钮，显示输入框
                     */
                    tvMsg.setVisibility(View.GONE);
                    tvShare.setVisibility(View.GONE);
                    tvRecode.setVisibility(View.GONE);
                    tvTakePhoto.setVisibility(View.GONE);
                    btnAddPhoto.setVisibility(View.VISIBLE);
                    llEt.setVisibility(View.VISIBLE);
                    tvSendComment.setVisibility(View.VISIBLE);
                    inputMethodManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
                    break;
                //拍照
                case R.id.tv_take_photo:
                    ToastUtil.show(this,"快照正在开发");
                    break;
                //分享
                case R.id.ibtn_lan_share:
                case R.id.tv_share:
                    //开始分享
                    showSharePopup(null,false);
                    break;
                //录制
                case R.id.tv_recode:
                    ToastUtil.show(this,"录像正在开发");
                    break;

                //发布评论
                case R.id.tv_send_comment:
                    //先隐藏输入法
                    inputMethodManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
                    // The bottom buttons come back 100 ms later through handler, which posts to
                    // the thread that built the activity. Until then the input row stays in place
                    // while the keyboard closes.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //再撤回下方按钮
                            tvMsg.setVisibility(View.VISIBLE);
                            tvShare.setVisibility(View.VISIBLE);
                            tvRecode.setVisibility(View.VISIBLE);
                            tvTakePhoto.setVisibility(View.VISIBLE);
                            btnAddPhoto.setVisibility(View.GONE);
                            llEt.setVisibility(View.GONE);
                            tvSendComment.setVisibility(View.GONE);
                        }
                    },100);
                    break;
                case R.id.sf_surface_view:
                    //隐藏自己的键盘
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),0);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //再撤回下方按钮
                            tvMsg.setVisibility(View.VISIBLE);
                            tvShare.setVisibility(View.VISIBLE);
                            tvRecode.setVisibility(View.VISIBLE);
                            tvTakePhoto.setVisibility(View.VISIBLE);
                            btnAddPhoto.setVisibility(View.GONE);
                            llEt.setVisibility(View.GONE);
                            tvSendComment.setVisibility(View.GONE);
                        }
                    },100);
                    if (scrollView.getVisibility() == View.VISIBLE){
                        hideSideMenu();
                    }
                    break;
            }
        }

        /**
         * Adds or clears the same two window flags, so a true call followed by a false call brings
         * the window back to its earlier flags.
         */
        private void setFullScreenFlag(boolean fullScreen) {
            if (fullScreen) {
                WindowManager.LayoutParams attr = getWindow().getAttributes();
                attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getWindow().setAttributes(attr);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            } else {
                WindowManager.LayoutParams attr = getWindow().getAttributes();
                attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().setAttributes(attr);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        }

    /**
     * Both flags belong to this activity instance and start false again whenever the activity is
     * created again.
     */
    private boolean followed = false;
    private boolean liked = false;

    //从右往左显示菜单
    public void showSideMenu(){
        Animation in,out;
        // The out animation runs on scrollView. Its listener makes the menu visible when the
        // animation starts and clears the animation when it ends, so the menu stays shown.
        out = AnimationUtils.loadAnimation(this,R.anim.anim_right_to_left_hanf_out);
        in = AnimationUtils.loadAnimation(this,R.anim.anim_right_to_left_hanf_in);
        out.reset();
        scrollView.startAnimation(out);
        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                scrollView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                scrollView.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }
    //从左往右隐藏菜单
    private void hideSideMenu() {
        Animation in;
        in = AnimationUtils.loadAnimation(this,R.anim.anim_right_to_left_hanf_in);
        // The menu is made visible and any running animation is cleared first, so the hide
        // animation always starts from a visible menu. The menu becomes GONE only when that
        // animation ends.
        scrollView.setVisibility(View.VISIBLE);
        scrollView.clearAnimation();
        in.reset();
        scrollView.startAnimation(in);
        //侧边栏隐藏动画
        in.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                scrollView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In landscape, back first returns to portrait and the key is consumed there.
        if (keyCode == KeyEvent.KEYCODE_BACK && orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }

    //分享文件专用
    private String sharePath = "";
    private File shareFile;
    public void prepareShareFile(){
        // The empty initial value marks the path as not yet built, so the folder and File are set
        // up only once per instance. With an SD card the path is the app folder under external
        // storage followed by "_share.jpg". Without one, the folder part stays empty and only the
        // bare file name is used.
        if (sharePath.equals("")) {
            String sdDir_share = "";
            if (SharedPrefs.hasSdCard()) {
                sdDir_share = Environment.getExternalStorageDirectory()+ File.separator + "ICare" + File.separator;
                File file = new File(sdDir_share);
                if (!file.exists()) {
                    file.mkdir();
                }
            }
            //分享文件路径
            sharePath = sdDir_share+"_share.jpg";
            shareFile = new File(sharePath);
        }
        // Checked on every call, not just the first, so the user is told about the missing card
        // each time.
        if (!SharedPrefs.hasSdCard()){
            ToastUtil.show(this,getString(R.string.insert_sdcare));
        }
    }

    public void pickImage(){
            //获得相册路径
            Intent intent = new Intent(Intent.ACTION_PICK);
            // Opens the image picker. Request code 11 is the one onActivityResult matches.
            // shareFile is passed as the output target, so prepareShareFile must have run first.
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
            //设置输出文件
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(shareFile));
            startActivityForResult(intent,11);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        if (requestCode == 11) {
            //相册选择完毕以后回调撤回下方按钮
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //再撤回下方按钮
                    tvMsg.setVisibility(View.VISIBLE);
                    tvShare.setVisibility(View.VISIBLE);
                    tvRecode.setVisibility(View.VISIBLE);
                    tvTakePhoto.setVisibility(View.VISIBLE);
                    btnAddPhoto.setVisibility(View.GONE);
                    llEt.setVisibility(View.GONE);
                    tvSendComment.setVisibility(View.GONE);
                }
            },100);
            // Only a returned URI is used. The full bitmap is loaded through the content resolver,
            // and an IOException is printed and otherwise ignored.
            if (data != null && data.getData()!= null) {
                pickedImageUri = data.getData();

                ToastUtil.show(this,"nadao=="+pickedImageUri.toString());
                Bitmap thumbnail = null;
                try {
                    thumbnail = MediaStore.Images.Media.getBitmap(getContentResolver(), pickedImageUri);
                    if (thumbnail != null) {
                        //挑选完圖片后進行的操作
                        ToastUtil.show(this,"nadao");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Called for every request code, including 11, so the base class also sees every result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Built with no Looper argument, so it posts to the thread that creates the activity. The
     * delayed Runnables in onClick and onActivityResult rely on this to change views on that
     * thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Holds the most recent URI returned by the picker. It stays null until a pick returns data.
     */
    private Uri pickedImageUri = null;
}
