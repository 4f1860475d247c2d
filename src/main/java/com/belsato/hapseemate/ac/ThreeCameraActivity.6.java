package com.belsato.hapseemate.ac;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.bean.Base_P2P_Api_Data;
import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.dialog.old.ProgressDialogMesg;
import com.belsato.hapseemate.ui.old.rule.TimeRuleView;
import com.belsato.own.box.DateTool;
import com.belsato.own.box.DateUtils;
import com.belsato.own.box.DeviceUtil;
import com.belsato.own.box.IoCtrl;
import com.belsato.own.box.LogBox;
import com.belsato.own.box.SystemUIBox;
import com.belsato.own.box.ThreadManager;
import com.belsato.own.md.mate.CameraMate;
import com.ixrelor.ipcam.lib.control.Base_P2P_Api;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.OpenGLCameraInfterface;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.TextureCameraView;
import com.google.zxing.activity.GGGGUtil;
import com.tutk.IOTC.AVIOCTRLDEFs;
import java.util.ArrayList;
import java.util.List;

import xyz.doikki.videoplayer.player.VideoView;

public class ThreeCameraActivity extends AppCompatActivity implements IpCamInterFace {

    private IpCamManager ipCamManager = IpCamManager.getInstance();
    private CameraMate cameraMate;
    private String did;

    //播放按钮
    private ImageView speakBtn, originSpeakBtn, hpSpeakBtn, hpVoiceBtn;
    private TextView voiceBtn, originVoiceBtn, landPlaybackTimeTv;

    private boolean isVoiceIsOpen = false, isSpeakIsOpen = false;

    //录制视频
    private boolean isRecordVideoMp4 = false;
    //选中的视频框
    private int nowSelectVideoView = 1;

    private LinearLayout playBackAllLayout, playbackMenuLatout, playbackCloudMenuLayout;
    private TextureCameraView playBackVideoView;
    private VideoView cloudPlayBackVideoView;

    //SD卡传递的日期格式
    private String queryDate;
    private TextView sdPlayBackTv, cloudPlayBackTv;
    private TextView playbackTimeTv, playBackTimeDateTv;
    //视频播放时间轴
    private TimeRuleView playBackRuleTimeBar, playBackLandRuleTimeBar;

    private ProgressDialogMesg loadSdProgressDialogMesg, getTfInfoProgressDialogMesg;

    //当前模式 true-SD回放 false-云存储回放
    private boolean nowPlayBackModeIsSD = true;
    private boolean nowIsLiveMode = true;

    private List<AVIOCTRLDEFs.SAvEvent> sdPlayBackList = new ArrayList<>();

    private ScrollView liveLayout;

    /**
     * 切换到回放
     */
    private void switchToPlayBack() {
        // Saved on a worker thread and before any permission check, so the snapshot is kept even
        // when the switch stops early below.
        queryDate = DateUtils.getCurrentDay();
        ThreadManager.getThreadPollProxy().execute(new Runnable() {
            @Override
            public void run() {
                saveDeviceSnapShot();
            }
        });
        //判断权限(如果是分享设备 并且对方未设置可以回放的时间)
        if (cameraMate.isShareDevice && cameraMate.access == 1) {
            IoCtrl.showMesg(ThreeCameraActivity.this, getString(R.string.share_device_not_setting2));
            return;
        }

        //如果设备在线，APP还需要判断这个设备是否具有SD存储和APP是否被允许使用SD回放
        if (cameraMate.online == 2) {
            if (!cameraMate.isHasTf) {//如果没有内置SD卡
                //通过IO控制查询SD状态的
                if (DeviceUtil.isLowPowerCamera(cameraMate)) {
                    // getDeviceInfoCount starts at -1, so the first attempt always waits here.
                    // After 5 s this method is called again only if the count has reached 2 by
                    // then; otherwise the dialog just closes and playback is not opened.
                    if (getDeviceInfoCount < 2) {
                        getTfInfoProgressDialogMesg = new ProgressDialogMesg(this, 1, getString(R.string.dialog_loading), true, 6);
                        getTfInfoProgressDialogMesg.show();
                        runOnUIDelay(new Runnable() {
                            @Override
                            public void run() {
                                if (getTfInfoProgressDialogMesg != null && getTfInfoProgressDialogMesg.isShowing()) {
                                    getTfInfoProgressDialogMesg.dismiss();
                                }
                                if (getDeviceInfoCount >= 2) {
                                    switchToPlayBack();
                                }
                            }
                        }, 5000L);
                        return;
                    }
                }
            }
        }
        //没有SD卡
        if (!cameraMate.isHasTf) {
            //分享设备不能回放
            if (cameraMate.isShareDevice) {
                IoCtrl.showMesg(ThreeCameraActivity.this, getString(R.string.sys_no_yingpan));
                return;
            }
        }
        // Talk, sound and recording are stopped before live view is left, and every button copy is
        // set back to its idle icon.
        if (isSpeakIsOpen) {
            //关闭说话
            isSpeakIsOpen = !isSpeakIsOpen;
            stopAudioRecord();
            speakBtn.setImageResource(R.mipmap.ic_live_speak);
            originSpeakBtn.setImageResource(R.mipmap.ic_live_speak);
            hpSpeakBtn.setImageResource(R.mipmap.ic_three_hp_speak);
        }
        //如果声音已打开
        if (isVoiceIsOpen) {
            //关闭语音
            isVoiceIsOpen = !isVoiceIsOpen;
            voiceSetting(false);
            Drawable voiceIv = getResources().getDrawable(R.mipmap.ic_ball_voc);
            voiceIv.setBounds(0, 0, voiceIv.getMinimumWidth(), voiceIv.getMinimumHeight());
            voiceBtn.setCompoundDrawables(null, voiceIv, null, null);
            originVoiceBtn.setCompoundDrawables(null, voiceIv, null, null);
            hpVoiceBtn.setImageResource(R.mipmap.ic_three_hp_no_voice);
        }
        if (isRecordVideoMp4) {
            //停止录像
            stopVideoRecord();
        }

        //云存储？是否是耀盘？
        if ((cameraMate.isShareDevice && cameraMate.access == 2) || !cameraMate.isShareDevice) {
            //如果设备在线，APP还需要判断这个设备是否具有云存储或者耀盘和APP是否被允许使用云存储回放
            if (cameraMate.online == 2) {//设备在线
                // cloudstatus "-2" is the only value that sends a device without a TF card into
                // cloud playback.
                if (cameraMate.cloudstatus.equals("-2")) {
                    if (!cameraMate.isHasTf) {//是否有耀盘
                        // Cloud-only devices return here, before the layout switch below. The
                        // loading dialog is nulled so a later retry creates a fresh one.
                        if (!GGGGUtil.isGGGGType(cameraMate.dev_type) || cameraMate.isKCloudFlag) {
                            if (getTfInfoProgressDialogMesg != null) {
                                getTfInfoProgressDialogMesg.dismiss();
                                getTfInfoProgressDialogMesg = null;
                            }
                            initNoTFCloud();
                            return;
                        }
                        IoCtrl.showMesg(ThreeCameraActivity.this, getString(R.string.sys_no_yingpan));
                    }
                } else if (!cameraMate.isHasTf) {
                    // Without a TF card, cloud view may only be opened from video view 1.
                    if (nowSelectVideoView != 1) {
                        IoCtrl.showMesg(ThreeCameraActivity.this, getString(R.string.sys_no_yingpan));
                        return;
                    }
                    onClickCloudView();
                }
            } else {
                //设备离线时云存储的要进入回放
                if (cameraMate.cloudstatus.equals("-2")) {
                    onClickCloudView();
                }
            }
        }

        // Set before stopLive so timeline callbacks that are still queued are dropped by the
        // nowIsLiveMode check.
        nowIsLiveMode = false;
        playBackAllLayout.setVisibility(View.VISIBLE);
        liveLayout.setVisibility(View.GONE);
        stopLive();
        if (cameraMate.isHasTf) {
            //初始化p2p的播放回放数据
            initPlayBackVideoView();
        }
        //初始化时间轴
        if (cameraMate.isHasTf) {//如果有内置TF卡
            loadSdProgressDialogMesg = new ProgressDialogMesg(this, 1, getText(R.string.dialog_loading).toString(), true, 15);
            loadSdProgressDialogMesg.show();
            // The month query is delayed 500 ms, after the P2P view has been set up above. The
            // timeline and clocks start at 00:00:00 on today's date.
            runOnUIDelay(this::getSDPlayBackMonthFlag, 500);
            playbackTimeTv.setText(TimeRuleView.formatTimeHHmmss(0));
            landPlaybackTimeTv.setText(TimeRuleView.formatTimeHHmmss(0));
            playBackRuleTimeBar.setCurrentTime(0);
            playBackLandRuleTimeBar.setCurrentTime(0);
            playBackTimeDateTv.setText(queryDate);
            //清空之前的
            if (sdPlayBackList != null) {
                sdPlayBackList.clear();
                initRuleData();
            }
        }
    }

    /**
     * 初始化 SD的播放界面
     */
    private void initPlayBackVideoView() {
        int width = SystemUIBox.INSTANCE.onScreen(this).widthPixels;
        // 16:9 height using integer division, e.g. width 1080 gives 1080 * 9 / 16 = 607.
        int height = width * 9 / 16;
        Base_P2P_Api p2pApi = ipCamManager.getP2pApi(did);
        // An existing P2P session for this did is reused. A new one is created only when none is
        // registered.
        if (p2pApi == null) {
            p2pApi = ipCamManager.initP2PApi(did, new Base_P2P_Api_Data());
        }
        playBackVideoView.initView(p2pApi);
        p2pApi.setFrameChangeInterface(playBackVideoView);
        playBackVideoView.setOpenGLCamraInterface(new OpenGLCameraInfterface() {
            @Override
            public void openGLClick(View v, String reason) {

            }

            @Override
            public void openGLLongClick(View v, String reason) {

            }

            @Override
            public void onShowTimeScale(long timeStamp) {
                runOnUiThread(() -> {
                    // Runs on the UI thread. Updates are ignored in live mode and before an event
                    // has been chosen.
                    if (nowIsLiveMode || curEvent == null) {
                        return;
                    }
                    //只在SD卡回放时更新时间轴
                    if (nowPlayBackModeIsSD) {
                        // While the user drags either ruler, incoming times would pull it back, so
                        // they are skipped.
                        if (playBackRuleTimeBar.isMoving || playBackLandRuleTimeBar.isMoving) {//时间轴被拖动
                            return;
                        }
                        if (DeviceUtil.isLowPowerCamera(cameraMate)) {
                            // On low-power cameras the stamp is in seconds and is turned into
                            // seconds of the day. For example, hour 8, minute 30, second 15 gives
                            // 8*3600 + 30*60 + 15 = 30615.
                            String timeStr = DateTool.reUtcString(timeStamp * 1000);
                            int s = DateTool.getTimeValue(timeStr, 0) * 60 * 60 + DateTool.getTimeValue(timeStr, 1) * 60 + DateTool.getTimeValue(timeStr, 2);
                            playbackTimeTv.setText(timeStr);
                            landPlaybackTimeTv.setText(timeStr);
                            playBackRuleTimeBar.setCurrentTime(s);
                            playBackLandRuleTimeBar.setCurrentTime(s);
                        } else {
                            // Otherwise the stamp is milliseconds since the event start. The UI is
                            // updated at most once per whole second. For example, an event at
                            // 10:00:00 with stamp 5300 gives moveindex 5 and s = 36000 + 5 =
                            // 36005.
                            if ((timeStamp - curEvent.moveindex * 1000) >= 1000) {
                                curEvent.moveindex = (int) (timeStamp / 1000);
                                int s = curEvent.timeDay.hour * 60 * 60 + curEvent.timeDay.minute * 60 + curEvent.timeDay.second + curEvent.moveindex;

                                playbackTimeTv.setText(TimeRuleView.formatTimeHHmmss(s));
                                landPlaybackTimeTv.setText(TimeRuleView.formatTimeHHmmss(s));
                                playBackRuleTimeBar.setCurrentTime(s);
                                playBackLandRuleTimeBar.setCurrentTime(s);
                            }
                        }
                    }
                });

            }

            @Override
            public void onSnapshot(Bitmap bitmap) {

            }

            @Override
            public void onScale(float distance) {

            }

            @Override
            public void onScaleFinish() {

            }

            @Override
            public void onDecodFail(String errorStr) {

            }

            @Override
            public void onShowVideo(int width, int height) {

            }

            @Override
            public void onVideoFlowHas(boolean isVideoFlow) {
                // Audio listening starts only once SD playback actually delivers video.
                if (isVideoFlow && !nowIsLiveMode && nowPlayBackModeIsSD) {
                    ipCamManager.listen(did, true);
                }
            }
        });

        //设置SD和云存储切换的UI
        sdPlayBackTv.setBackground(getResources().getDrawable(R.drawable.shape_device_view_bg_blue));
        sdPlayBackTv.setTextColor(getResources().getColor(R.color.white));

        cloudPlayBackTv.setBackground(null);
        cloudPlayBackTv.setTextColor(getResources().getColor(R.color.color_bg_group_b));

        // The SD tab is highlighted and nowPlayBackModeIsSD is set last, after the views have
        // switched.
        playBackVideoView.setAutoSize(width, height, false);

        //UI变换
        cloudPlayBackVideoView.setVisibility(View.GONE);
        playBackVideoView.setVisibility(View.VISIBLE);

        playbackCloudMenuLayout.setVisibility(View.GONE);
        playbackMenuLatout.setVisibility(View.VISIBLE);
        nowPlayBackModeIsSD = true;
    }

    /**
     * 初始化 云存储的播放界面
     */
    private void initCloudPlayBackVideoView() {
        int width = SystemUIBox.INSTANCE.onScreen(this).widthPixels;
        int height = width * 9 / 16;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) cloudPlayBackVideoView.getLayoutParams();
        // Only the height is changed; the width stays as the layout gives it.
        layoutParams.height = height;
        nowPlayBackModeIsSD = false;
        cloudPlayBackVideoView.setLayoutParams(layoutParams);
        cloudPlayBackVideoView.setVisibility(View.VISIBLE);
        playBackVideoView.setVisibility(View.GONE);

        playbackCloudMenuLayout.setVisibility(View.VISIBLE);
        playbackMenuLatout.setVisibility(View.GONE);
    }

    //***********************************************播放SD卡***********************************************

    private void initRuleData() {
        // The ruler must be initialised before its data is applied.
        initRule();
        changeRuleData();
        LogBox.v("云存储初始化回放进度条");
    }

    //***********************************************播放云存储的数据***********************************************

    private AVIOCTRLDEFs.SAvEvent curEvent = null;
    private int getDeviceInfoCount = -1;

}
