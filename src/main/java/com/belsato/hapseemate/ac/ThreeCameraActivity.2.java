package com.belsato.hapseemate.ac;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.dialog.old.DialogMesg;
import com.belsato.hapseemate.ui.dialog.old.ProgressDialogMesg;
import com.belsato.hapseemate.ui.old.rule.TimeRuleView;
import com.belsato.hapseemate.ui.other.popupwindow.SGYQQPopup;
import com.belsato.own.box.DeviceUtil;
import com.belsato.own.box.IoCtrl;
import com.belsato.own.box.PreferBox;
import com.belsato.own.md.mate.CameraMate;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.TextureCameraView;
import com.google.zxing.activity.GGGGUtil;
import com.tutk.IOTC.AVIOCTRLDEFs;
import java.util.ArrayList;
import java.util.List;

import xyz.doikki.videoplayer.player.VideoView;

/**
 * Shows up to three video views for one device, with live video and with SD or cloud playback.
 */
public class ThreeCameraActivity extends AppCompatActivity implements IpCamInterFace{

    private IpCamManager ipCamManager=IpCamManager.getInstance();
    private CameraMate cameraMate;
    private String did;
    /**
     * Only 1 and 2 are used. The landscape quality button toggles between them.
     */
    private int videoQuality=2;//1超清，2高清
    private int screenMode=1;//屏幕模式
    private boolean isRecordVideoMp4=false;//是否正在录像
    /**
     * Cloud playback can only be entered while this is 1.
     */
    private int nowSelectVideoView=1;//当前选中哪个
    private boolean nowPlayBackModeIsSD=true;//当前回放是否是SD卡回放
    /**
     * Also reset to true by switchToLive.
     */
    private boolean nowIsLiveMode=true;//只存在两种模式(true:实时视频，false:回放视频)
    /**
     * Starts empty and is cleared each time SD playback is entered.
     */
    private List<AVIOCTRLDEFs.SAvEvent> sdPlayBackList=new ArrayList<>();//SD卡回放列表
    private boolean isReadyPlayRecord=false;
    private AVIOCTRLDEFs.SAvEvent cloudSAvEvent=null;
    private boolean isOpenCloud=false;
    private AVIOCTRLDEFs.SAvEvent curEvent=null;

    private ImageView batteryChargingIv;
    private ImageView batteryIv;
    private LinearLayout batteryLayout;
    private TextView cloudPlayBackTv;
    private VideoView cloudPlayBackVideoView;
    private RelativeLayout hpMenuLayout;
    private RelativeLayout hpVideoScaleLayout;
    private RelativeLayout hpYunTiaLayout;
    private SGYQQPopup lightPopup;
    private ScrollView liveLayout;
    private TextView liveSettingTv;
    private TextView liveShareTv;
    private ProgressDialogMesg loadCloudProgressDialogMesg;
    private ProgressDialogMesg loadSdProgressDialogMesg;
    private View loadingVideoView;
    private TextView oneOsdTimeTv;
    private FrameLayout oneVideoLayout;
    private TextView originSwitchHdBtn;
    private RelativeLayout originVideoMenuLayout;
    private LinearLayout playBackAllLayout;
    private TimeRuleView playBackLandRuleTimeBar;
    private TimeRuleView playBackRuleTimeBar;
    private TextView playbackTimeTv;
    private LinearLayout recordVideoLayout;
    private LinearLayout recordaPlaybackLayout;
    private TextView sdPlayBackTv;
    private LinearLayout signalLayout;
    private ImageView signalLeaveIv;
    private TextView simTv;
    private TextView switchHdBtn;
    private FrameLayout threeVideoLayout;
    private RelativeLayout threeVideoMenuLayout;
    private RelativeLayout titleLayout;
    private TextView twoOsdTimeTv;
    private FrameLayout twoVideoLayout;
    private TextureCameraView videoOneView;
    private TextureCameraView videoThreeView;
    private TextureCameraView videoTwoView;
    private RelativeLayout yuntaiLayout;



    /**
     * Switches playback from SD to cloud after checking the device type, the current mode and the
     * cloud status.
     */
    private void onClickCloudView(){

        // For the GGGG device type, cloud playback is offered only when isKCloudFlag is set.
        if(GGGGUtil.isGGGGType(cameraMate.dev_type) && !cameraMate.isKCloudFlag)return;

        // Cloud playback is entered only from SD playback with view 1 selected. Any other state
        // ignores the click.
        if(!nowPlayBackModeIsSD || nowSelectVideoView!=1)return;

        if(cameraMate.cloudstatus.equals("-2")){//非激活用户
            // Playback is stopped while the dialog is open. The first listener restarts it if the
            // user cancels; the second closes the dialog and calls gotoCloudBuy instead.
            stopPlayBackPlay();
            DialogMesg dialogMesg = new DialogMesg();
            dialogMesg.showDialog(this,getText(R.string.dialog_hint).toString(), getString(R.string.host_list_cloud_unact),getText(R.string.cancel).toString(), getText(R.string.ok).toString(), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startPlayBackPlay();
                    dialogMesg.dismissDialog();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogMesg.dismissDialog();
                    gotoCloudBuy(2181);
                }
            });
            return;
        }

        cloudPlayBackTv.setBackground(getResources().getDrawable(R.drawable.shape_device_view_bg_blue));
        cloudPlayBackTv.setTextColor(getResources().getColor(R.color.white));
        sdPlayBackTv.setBackground(null);
        sdPlayBackTv.setTextColor(getResources().getColor(R.color.color_bg_group_b));


        loadCloudProgressDialogMesg=new ProgressDialogMesg(this, 1, getText(R.string.dialog_loading).toString(), true, 15);
        loadCloudProgressDialogMesg.show();
        // Order matters here: the ready flag is cleared, SD playback is stopped, old cloud data is
        // dropped and the player is rebuilt, all before the month and day flags are requested.
        isReadyPlayRecord=false;

        stopPlayBackPlay();
        onCleanCloudData();
        initCloudPlayBackVideoView();
        getCloudMonthAndDayFlg();
    }

    /**
     * Switches playback from cloud to SD. It requires a TF card and resets the time bar and the SD
     * list first.
     */
    private void onClickSDPlayBackView(){
        if(!cameraMate.isHasTf){
            IoCtrl.showMesg(this,getString(R.string.sys_no_yingpan));
            return;
        }
        // Clicking SD playback while already in SD mode does nothing. Without a TF card the user
        // only gets a message.
        if(nowPlayBackModeIsSD)return;

        // Both cloud event references are dropped so no cloud selection carries over into SD
        // playback.
        curEvent=null;
        cloudSAvEvent=null;

        isReadyPlayRecord=false;
        // The cloud player is paused and released only if it is currently playing.
        if(cloudPlayBackVideoView.isPlaying()){
            cloudPlayBackVideoView.pause();
            cloudPlayBackVideoView.release();
        }
        loadSdProgressDialogMesg=new ProgressDialogMesg(this, 1, getText(R.string.dialog_loading).toString(), true, 15);
        loadSdProgressDialogMesg.show();
        initPlayBackVideoView();
        // Both the portrait and landscape time labels and rule bars are reset to 0 together so
        // they stay in step.
        playbackTimeTv.setText(TimeRuleView.formatTimeHHmmss(0));
        landPlaybackTimeTv.setText(TimeRuleView.formatTimeHHmmss(0));
        playBackRuleTimeBar.setCurrentTime(0);
        playBackLandRuleTimeBar.setCurrentTime(0);
        if(sdPlayBackList!=null){
            // The old SD list is emptied and the rule marks rebuilt before new data is requested,
            // so stale ranges are not drawn.
            sdPlayBackList.clear();
            initRuleData();
        }
        // The month flag request is issued 500 ms later rather than immediately.
        runOnUIDelay(()->{getSDPlayBackMonthFlag();}, 500);
    }

    private ImageView hpPtzUpIv;
    private ImageView hpPtzDownIv;
    private ImageView hpPtzLeftIv;
    private ImageView hpPtzRightIv;

    private ImageView ptzUpIv;
    private ImageView ptzDownIv;
    private ImageView ptzLeftIv;
    private ImageView ptzRightIv;
    private ImageView closeBtn;


    /**
     * Leaves playback and restarts live video. The flags are reset so the next playback entry
     * begins in SD mode with cloud closed.
     */
    private void switchToLive() {
        stopPlayBackPlay();
        nowIsLiveMode=true;
        isOpenCloud=false;
        nowPlayBackModeIsSD=true;
        cloudPlayBackVideoView.pause();
        removeRunOnUIDelay(()->{setCloudTimeTicker();});


        playBackAllLayout.setVisibility(View.GONE);
        liveLayout.setVisibility(View.VISIBLE);


        // Frames are routed back to the first video view before live video starts, so live frames
        // land there.
        ipCamManager.getP2pApi(did).setFrameChangeInterface(videoOneView);
        startLive();
    }

    /**
     * Binds the portrait and landscape direction buttons. Each press sends a direction code and
     * each release sends 0.
     */
    private void initPtz(){
        ptzUpIv=findViewById(R.id.ptz_up);
        ptzUpIv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        ptzUpIv.setImageResource(R.mipmap.ic_three_up);
                        // The flip preference is stored per device under "appisflp" plus did and
                        // defaults to 0. When it is non-zero, the up and down buttons swap codes
                        // (up sends 2, down sends 1), so the drag matches the flipped picture.
                        int oricIcon1=PreferBox.getInt("appisflp"+did,0);
                        ptzClick(oricIcon1==0?1:2);
                        break;
                    case MotionEvent.ACTION_UP:
                        // The portrait buttons show an image only while pressed and clear it on
                        // release. The landscape buttons instead swap between a pressed image and
                        // a normal one.
                        ptzUpIv.setImageBitmap(null);
                        // Releasing any direction button sends 0. Every press is paired with this
                        // so the head stops when the finger lifts.
                        ptzClick(0);
                        break;
                }
                // Returning true consumes the touch. This view then keeps receiving the matching
                // ACTION_UP that sends the stop code.
                return true;
            }
        });

        hpPtzUpIv=findViewById(R.id.hp_ptz_up_iv);
        hpPtzUpIv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        hpPtzUpIv.setImageResource(R.mipmap.ic_live_up_press_h);
                        int oricIcon1=PreferBox.getInt("appisflp"+did,0);
                        ptzClick(oricIcon1==0?1:2);
                        break;
                    case MotionEvent.ACTION_UP:
                        hpPtzUpIv.setImageResource(R.mipmap.ic_live_up_h);
                        ptzClick(0);
                        break;
                }
                return true;
            }
        });
        ptzLeftIv=findViewById(R.id.ptz_left);
        ptzLeftIv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        ptzLeftIv.setImageResource(R.mipmap.ic_three_left);

                        // The mirror preference is keyed per device the same way. When it is
                        // non-zero, left sends 6 instead of 3, and the right buttons send 3
                        // instead of 6.
                        int isMirror=PreferBox.getInt("appismirror"+did,0);
                        ptzClick(isMirror==0?3:6);
                        break;
                    case MotionEvent.ACTION_UP:
                        ptzLeftIv.setImageBitmap(null);
                        ptzClick(0);
                        break;
                }
                return true;
            }
        });

        hpPtzLeftIv=findViewById(R.id.hp_ptz_left_iv);
        hpPtzLeftIv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        hpPtzLeftIv.setImageResource(R.mipmap.ic_live_left_press_h);

                        int isMirror=PreferBox.getInt("appismirror"+did,0);
                        ptzClick(isMirror==0?3:6);

                        break;
                    case MotionEvent.ACTION_UP:
                        hpPtzLeftIv.setImageResource(R.mipmap.ic_live_left_h);
                        ptzClick(0);
                        break;
                }
                return true;
            }
        });
        ptzDownIv =findViewById(R.id.ptz_down);
        ptzDownIv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        ptzDownIv.setImageResource(R.mipmap.ic_three_down);
                        int oricIcon1=PreferBox.getInt("appisflp"+did,0);

                        ptzClick(oricIcon1==0?2:1);
                        break;
                    case MotionEvent.ACTION_UP:
                        ptzDownIv.setImageBitmap(null);
                        ptzClick(0);
                        break;
                }

                return true;
            }

        });

        hpPtzDownIv =findViewById(R.id.hp_ptz_down_iv);
        hpPtzDownIv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        hpPtzDownIv.setImageResource(R.mipmap.ic_live_down_press_h);
                        int oricIcon1=PreferBox.getInt("appisflp"+did,0);

                        ptzClick(oricIcon1==0?2:1);
                        break;
                    case MotionEvent.ACTION_UP:
                        hpPtzDownIv.setImageResource(R.mipmap.ic_live_down_h);
                        ptzClick(0);
                        break;
                }
                return true;
            }

        });

        // 向右转动
        ptzRightIv=findViewById(R.id.ptz_right);
        ptzRightIv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        ptzRightIv.setImageResource(R.mipmap.ic_three_right);
                        int isMirror=PreferBox.getInt("appismirror"+did,0);
                        ptzClick(isMirror==0?6:3);
                        break;
                    case MotionEvent.ACTION_UP:
                        ptzRightIv.setImageBitmap(null);
                        ptzClick(0);
                        break;
                }
                return true;
            }

        });

        hpPtzRightIv=findViewById(R.id.hp_ptz_right_iv);
        hpPtzRightIv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        hpPtzRightIv.setImageResource(R.mipmap.ic_live_right_press_h);
                        int isMirror=PreferBox.getInt("appismirror"+did,0);
                        ptzClick(isMirror==0?6:3);
                        break;
                    case MotionEvent.ACTION_UP:
                        hpPtzRightIv.setImageResource(R.mipmap.ic_live_right_h);
                        ptzClick(0);
                        break;
                }
                return true;
            }

        });

        closeBtn=findViewById(R.id.close_iv);
        closeBtn.setOnClickListener(view -> {
            yuntaiLayout.setVisibility(View.GONE);
        });

    }


    /**
     * Syncs the quality labels and icon with videoQuality.
     */
    private void initHDBtnState() {
        // Any value other than 1 shows the value-2 label and icon.
        if(videoQuality==1){
            switchHdBtn.setText(R.string.md_bottom_quality_hd);
            originSwitchHdBtn.setText(R.string.md_bottom_quality_hd);

            ((TextView)findViewById(R.id.quality_land_tv)).setText(R.string.md_bottom_quality_hd);
        }else{
            switchHdBtn.setText(R.string.md_bottom_quality);
            originSwitchHdBtn.setText(R.string.md_bottom_quality);

            ((TextView)findViewById(R.id.quality_land_tv)).setText(R.string.md_bottom_quality);
        }

        Drawable drawable;
        if(videoQuality==1){
            drawable= this.getResources().getDrawable(R.mipmap.ic_ball_chaoqing);
        }else{
            drawable= this.getResources().getDrawable(R.mipmap.ic_ball_gaoqing);
        }

        // setCompoundDrawables draws with the drawable's existing bounds, so the bounds must be
        // set first or the icon does not show; the size comes from the drawable's own minimum
        // width and height.
        drawable.setBounds(0,0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        switchHdBtn.setCompoundDrawables(null,drawable,null,null);
        originSwitchHdBtn.setCompoundDrawables(null,drawable,null,null);

    }

    private TextView landPlaybackTimeTv;
    private LinearLayout landQualityLayout;//横屏清晰度
    private TextView kbsTv;//网络速度


    /**
     * Looks up the views, binds the click handlers and runs the UI setup steps.
     */
    private void initView() {
        landQualityLayout=findViewById(R.id.land_quality_layout);
        landQualityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //正在录像
                if(isRecordVideoMp4){
                    IoCtrl.showMesg(ThreeCameraActivity.this,getString(R.string.is_recording));
                    return;
                }

                // Toggles between 2 and 1 and updates the portrait, origin and landscape labels
                // together. Only the two portrait buttons get the icon.
                if(videoQuality==2){
                    switchHdBtn.setText(R.string.md_bottom_quality_hd);
                    originSwitchHdBtn.setText(R.string.md_bottom_quality_hd);
                    ((TextView)findViewById(R.id.quality_land_tv)).setText(R.string.md_bottom_quality_hd);

                    videoQuality=1;
                }else{
                    switchHdBtn.setText(R.string.md_bottom_quality);
                    originSwitchHdBtn.setText(R.string.md_bottom_quality);
                    ((TextView)findViewById(R.id.quality_land_tv)).setText(R.string.md_bottom_quality);

                    videoQuality=2;
                }

                Drawable drawable;
                if(videoQuality==1){
                    drawable= ThreeCameraActivity.this.getResources().getDrawable(R.mipmap.ic_ball_chaoqing);
                }else{
                    drawable= ThreeCameraActivity.this.getResources().getDrawable(R.mipmap.ic_ball_gaoqing);
                }

                drawable.setBounds(0,0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                switchHdBtn.setCompoundDrawables(null,drawable,null,null);
                originSwitchHdBtn.setCompoundDrawables(null,drawable,null,null);
                // Live video is stopped and restarted so the stream picks up the new quality.
                stopLive();
                startLive();
            }
        });
        kbsTv =findViewById(R.id.kbs_tv);

        liveShareTv=findViewById(R.id.live_share_tv);
        liveShareTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startShareDevice();
            }
        });


        liveSettingTv =findViewById(R.id.live_setting_tv);
        liveSettingTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startDeviceSetting();
            }
        });

        lightPopup =new SGYQQPopup(this,"0");
        // The chosen item position is passed straight to setLightMode.
        lightPopup.itemClick=position -> {
            setLightMode(position);
        };

        oneOsdTimeTv=findViewById(R.id.one_osd_tv);
        twoOsdTimeTv=findViewById(R.id.two_osd_tv);
        // Real three-camera devices hide the per-view OSD time labels.
        if(DeviceUtil.isRealThreeCamera(cameraMate.dev_type)){
            oneOsdTimeTv.setVisibility(View.GONE);
            twoOsdTimeTv.setVisibility(View.GONE);
        }

        recordVideoLayout=findViewById(R.id.record_video_layout);
        recordaPlaybackLayout=findViewById(R.id.record_playback_layout);
        liveLayout=findViewById(R.id.live_layout);

        batteryLayout=findViewById(R.id.battery_layout);
        signalLayout=findViewById(R.id.signal_layout);

        hpVideoScaleLayout=findViewById(R.id.hp_video_scale_layout);
        hpMenuLayout=findViewById(R.id.hp_menu_layout);
        titleLayout=findViewById(R.id.title_layout);
        originVideoMenuLayout=findViewById(R.id.origin_video_menu_layout);

        yuntaiLayout=findViewById(R.id.yuntai_layout);//云台
        hpYunTiaLayout=findViewById(R.id.hp_yuntai_layout);
        threeVideoMenuLayout=findViewById(R.id.three_video_menu_layout);


        oneVideoLayout=findViewById(R.id.video_one_layout);
        twoVideoLayout=findViewById(R.id.video_two_layout);
        threeVideoLayout=findViewById(R.id.video_three_layout);

        videoOneView=findViewById(R.id.video_one);
        videoTwoView=findViewById(R.id.video_two);
        videoThreeView=findViewById(R.id.video_three);
        // Only the fake three-camera type sets a render mode on views two and three, and each of
        // the two gets a different one.
        if(DeviceUtil.isFakeThreeCamera(cameraMate.dev_type)){
            videoTwoView.setRenderMode(2);
            videoThreeView.setRenderMode(1);
        }

        loadingVideoView=findViewById(R.id.loading);
        batteryChargingIv=findViewById(R.id.battery_charging);
        batteryIv=findViewById(R.id.battery);
        signalLeaveIv=findViewById(R.id.signal_leave);
        simTv=findViewById(R.id.sim);

        findViewById(R.id.back_btn).setOnClickListener(view -> {
            // In screen modes 3 and 4, back returns to portrait instead of closing the activity.
            if(screenMode==3||screenMode==4){
                requestPORTRAIT();
            }else{
                finish();
            }
        });

        ((TextView) findViewById(R.id.camera_name)).setText(cameraMate.name);

        // These run after every view field above has been assigned.
        countThreeVideoView();
        initPtz();

        initMenuButton();

        initScaleUI();
        initLiveBuyType();
    }




}
