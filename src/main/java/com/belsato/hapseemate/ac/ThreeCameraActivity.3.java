package com.belsato.hapseemate.ac;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.dialog.old.DialogSingleButtonMesg;
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox;
import com.belsato.own.app.Opera;
import com.belsato.own.box.DeviceUtil;
import com.belsato.own.box.IoCtrl;
import com.belsato.own.box.ThreadManager;
import com.belsato.own.box.Util;
import com.belsato.own.md.mate.CameraMate;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.TextureCameraView;
import com.google.zxing.activity.GGGGUtil;

import java.io.File;
import java.util.Date;

import xyz.doikki.videoplayer.player.VideoView;

/**
 * Activity showing up to three live streams from one device, plus device SD or cloud playback. It
 * handles recording, snapshots, talk-back and zoom.
 */
public class ThreeCameraActivity extends AppCompatActivity implements IpCamInterFace {

    private IpCamManager ipCamManager = IpCamManager.getInstance();
    private CameraMate cameraMate;
    private String did;
    private ImageView cloudAnd4GIv;
    private TextView cloudAnd4GTv;
    private LinearLayout cloudAnd4GLayout;

    private int videoWidth;
    private int videoHeight;
    private LinearLayout recordVideoLayout;
    private LinearLayout recordaPlaybackLayout;

    private TextureCameraView videoOneView;
    private TextureCameraView videoTwoView;
    private TextureCameraView videoThreeView;
    private TextureCameraView playBackVideoView;      // 设备直接回放
    private VideoView cloudPlayBackVideoView;
    private ImageView playbackLandRecodeTv;
    private TextView playbackRecodeTv;
    private ImageView hpRecordBtn;
    private TextView recordBtn;
    private TextView originRecordBtn;
    private String recordPath;


    private int videoQuality = 2;                   // 保存图片质量


    private boolean isRecordVideoMp4 = false;
    private int nowSelectVideoView = 1;

    private RelativeLayout oneScaleLayout;
    private RelativeLayout twoScaleLayout;

    private boolean nowPlayBackModeIsSD = true;         // true-设备SD ，false-云录
    private boolean nowIsLiveMode = true;               // true-直播，false-设备回放
    private boolean isPlayBackStartPlay = false;        // 回放界面是否开始播放
    private int nowRecordVideoViewIndex = 1;

    private int recordTime = 0;                         // 录制视频时长（秒）
    private StringBuffer recordTimeStringBuffer = new StringBuffer();

    private Handler handler = new Handler();
    /**
     * Ticks the recording clock once a second. It reposts itself for as long as the handler is
     * non-null and the callback has not been removed.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            recordVideoUI();
            if (handler != null) {
                //每1s循环一次
                handler.postDelayed(this, 1000);
            }
        }
    };


    private void initLiveBuyType() {
        cloudAnd4GLayout = (LinearLayout) findViewById(R.id.cloud_4g_layout);

        cloudAnd4GIv = (ImageView) findViewById(R.id.cloud_4g_image);
        cloudAnd4GTv = (TextView) findViewById(R.id.cloud_4g_text);
        // Starts hidden. In AP mode the method returns with no icon, text or click listener set.
        cloudAnd4GLayout.setVisibility(View.GONE);
        if (cameraMate.isApMode) {
            return;
        }
        // 4G devices get the 4G icon and a recharge flow. All other devices get the cloud icon and
        // open the cloud purchase screen with request code 2181.
        if (GGGGUtil.isGGGGType(cameraMate.dev_type)) {
            cloudAnd4GIv.setImageResource(R.mipmap.four_g);
            cloudAnd4GTv.setText(R.string.real_back_four_bg);
            cloudAnd4GTv.setTextColor(getResources().getColor(R.color.color_go_live_4g));
        } else {
            cloudAnd4GIv.setImageResource(R.mipmap.yun_g);
            cloudAnd4GTv.setText(R.string.real_back_cloud_bg);
            cloudAnd4GTv.setTextColor(getResources().getColor(R.color.cloud_jin));
        }
        cloudAnd4GLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (GGGGUtil.isGGGGType(cameraMate.dev_type)) {
                        // A 4G recharge needs both url and iccid. If either is null or empty, only
                        // an error dialog is shown.
                        if (cameraMate.url == null || cameraMate.url.equals("") || cameraMate.iccid == null || cameraMate.iccid.equals("")) {
                            DialogSingleButtonMesg dialog = DialogSingleButtonMesg.createDialogConfig();
                            dialog.showDialog(ThreeCameraActivity.this, getText(R.string.dialog_hint).toString(), getString(R.string.list_cz_gggg_error), getString(R.string.ok), button -> {
                                dialog.dismissDialog();
                            });
                            return;
                        }
                        // With no applet id the recharge goes through Util.GBuy using iccid and
                        // url. Otherwise the applet is opened with url and appletId.
                        if (cameraMate.appletId == null || cameraMate.appletId.equals("")) {
                            Util.GBuy(ThreeCameraActivity.this, cameraMate.iccid, cameraMate.url);
                        } else {
                            Util.onApplet(ThreeCameraActivity.this, cameraMate.url, cameraMate.appletId);
                        }

                    } else {
                        gotoCloudBuy(2181);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    private void gotoCloudBuy(int requestCode) {

        Intent intent = new Intent(this, CloudJumpActivity.class);
        intent.putExtra("did", cameraMate.did);
        startActivityForResult(intent, requestCode);
    }

    private void startShareDevice() {

        if (cameraMate.getRemoteId() == "-1") {
            DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
            dialogSingleButtonMesg.showDialog(this, getString(R.string.goto_share_device_error_title), getString(R.string.goto_share_device_error_content), getString(R.string.recode_setting_off), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogSingleButtonMesg.dismissDialog();
                }
            });
        }
        Intent intent = new Intent(this, DeviceShareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("_did", did);
        bundle.putString("dev_pwd", cameraMate.pw);
        bundle.putString("devId", cameraMate.getRemoteId());
        bundle.putString("hostName", cameraMate.name);
        bundle.putString("deviceType", cameraMate.dev_type);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void startDeviceSetting() {
        Bundle bundle = new Bundle();
        bundle.putString("_did", did);
        bundle.putString("hostName", cameraMate.name);
        bundle.putString("dev_type", cameraMate.dev_type);
        bundle.putBoolean("dev_lock_type", cameraMate.isLockTypeFlag);
        bundle.putString("from", "real");
        Intent intent = new Intent(this, HostSetting00Activity.class);
        intent.putExtras(bundle);
        // Settings are opened for a result with request code 123456 and "from" set to "real".
        startActivityForResult(intent, 123456);

    }


    private void initScaleUI() {
        oneScaleLayout = (RelativeLayout) findViewById(R.id.one_video_scale_layout);
        twoScaleLayout = (RelativeLayout) findViewById(R.id.two_video_scale_layout);


        initOneVideoScale();
        initTwoVideoScale();
        initThreeVideoScale();
        initPlayBackScale();
        initOneScaleBarUI();
        initTwoScaleBarUI();
        initYunTaiScaleBarUI();
        initHpScaleBarUI();
    }

    private void checkSpeakPermission() {
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // Request code 2177 marks the microphone request. Talk-back starts directly only when
            // RECORD_AUDIO is already granted.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    2177);
        } else {
            startAudioRecord();
        }
    }

    /**
     * Opens the device side before enabling speak. stopAudioRecord undoes the two steps in reverse
     * order.
     */
    private void startAudioRecord() {
        openDeviceSpeak();
        ipCamManager.speak(did, true);
    }

    private void stopAudioRecord() {
        ipCamManager.speak(did, false);
        closeDeviceSpeak();
    }

    private void startVideoRecord() {

        // Recording needs the stream size. Until a frame size is known, the call does nothing and
        // the UI is left untouched.
        if (videoWidth <= 0 || videoHeight <= 0) {
            return;
        }

        isRecordVideoMp4 = true;
        String path = Util.getVideoPathByDid(this, did);
        // The file name is the camera name plus epoch milliseconds, e.g. "name_1700000000000.mp4".
        // recordPath is kept for the media scan in stopVideoRecord.
        String videoName = cameraMate.name + "_" + new java.util.Date().getTime() + ".mp4";
        recordPath = path + videoName;
        // Device SD playback records through the playback channel. It starts only once playback is
        // actually running, and it is the only branch that starts the on-screen clock.
        if (!nowIsLiveMode && nowPlayBackModeIsSD) {
            //播放端播放录像
            System.out.println("设备记录：" + isPlayBackStartPlay);
            // The flag was set optimistically above, so it must be cleared again when nothing is
            // recorded.
            if (!isPlayBackStartPlay) {
                isRecordVideoMp4 = false;
                return;
            }

            ipCamManager.startPlayBackRecord(did, true, recordPath, videoWidth, videoHeight);
            if (handler != null) {
                handler.post(runnable);
            }
        } else {

            // For this type only view 1 and "any other view" are told apart, and both map to two
            // stream ids. Other types use three ids: did, did + "T_T_T" and did + "T_T_T_T".
            if (DeviceUtil.isFakeThreeCamera(cameraMate.dev_type)) {
                //直播界面
                if (nowSelectVideoView == 1) {
                    ipCamManager.startRecode(did, true, recordPath, videoWidth, videoHeight);
                } else {
                    ipCamManager.startRecode(did + "T_T_T", true, recordPath, videoWidth, videoHeight);
                }
            } else {
                //直播界面
                if (nowSelectVideoView == 1) {
                    ipCamManager.startRecode(did, true, recordPath, videoWidth, videoHeight);
                } else if (nowSelectVideoView == 2) {
                    ipCamManager.startRecode(did + "T_T_T", true, recordPath, videoWidth, videoHeight);
                } else {
                    ipCamManager.startRecode(did + "T_T_T_T", true, recordPath, videoWidth, videoHeight);
                }
            }
        }
        // Remembers which view is being recorded, so stopVideoRecord stops that same stream even
        // if the user has switched views since.
        nowRecordVideoViewIndex = nowSelectVideoView;
        playbackLandRecodeTv.setImageResource(R.mipmap.ic_recode_land_1);
        Drawable recordBallDrawable1 = getResources().getDrawable(R.mipmap.ic_ball_record_1);
        recordBallDrawable1.setBounds(0, 0, recordBallDrawable1.getMinimumWidth(), recordBallDrawable1.getMinimumHeight());
        recordBtn.setCompoundDrawables(null, recordBallDrawable1, null, null);
        originRecordBtn.setCompoundDrawables(null, recordBallDrawable1, null, null);
        Drawable recordDrawable = getResources().getDrawable(R.mipmap.md_bottom_stop_pro_n);
        recordDrawable.setBounds(0, 0, recordDrawable.getMinimumWidth(), recordDrawable.getMinimumHeight());
        playbackRecodeTv.setCompoundDrawables(null, recordDrawable, null, null);
        hpRecordBtn.setImageResource(R.mipmap.ic_three_hp_record_select);
        recordVideoLayout.setVisibility(View.VISIBLE);
        recordaPlaybackLayout.setVisibility(View.VISIBLE);
    }

    private void stopVideoRecord() {
        isRecordVideoMp4 = false;
        recordTime = 0;

        // Any non-live mode stops the playback recording and the clock. Live mode stops the stream
        // chosen by nowRecordVideoViewIndex, using the same id mapping as startVideoRecord.
        if (!nowIsLiveMode) {
            ipCamManager.startPlayBackRecord(did, false, "", 0, 0);
            if (handler != null) {
                handler.removeCallbacks(runnable);
            }
        } else {

            if (DeviceUtil.isFakeThreeCamera(cameraMate.dev_type)) {
                if (nowRecordVideoViewIndex == 1) {
                    ipCamManager.startRecode(did, false, "", 0, 0);
                } else {
                    ipCamManager.startRecode(did + "T_T_T", false, "", 0, 0);
                }
            } else {
                if (nowRecordVideoViewIndex == 1) {
                    ipCamManager.startRecode(did, false, "", 0, 0);
                } else if (nowRecordVideoViewIndex == 2) {
                    ipCamManager.startRecode(did + "T_T_T", false, "", 0, 0);
                } else {
                    //直播界面
                    ipCamManager.startRecode(did + "T_T_T_T", false, "", 0, 0);
                }
            }
        }
        playbackLandRecodeTv.setImageResource(R.mipmap.ic_recode_land_0);
        Drawable recordBallDrawable = getResources().getDrawable(R.mipmap.ic_ball_record);
        recordBallDrawable.setBounds(0, 0, recordBallDrawable.getMinimumWidth(), recordBallDrawable.getMinimumHeight());
        recordBtn.setCompoundDrawables(null, recordBallDrawable, null, null);
        originRecordBtn.setCompoundDrawables(null, recordBallDrawable, null, null);
        Drawable recordDrawable = getResources().getDrawable(R.mipmap.ic_live_record_1_n);
        recordDrawable.setBounds(0, 0, recordDrawable.getMinimumWidth(), recordDrawable.getMinimumHeight());
        playbackRecodeTv.setCompoundDrawables(null, recordDrawable, null, null);

        recordVideoLayout.setVisibility(View.GONE);
        recordaPlaybackLayout.setVisibility(View.GONE);
        hpRecordBtn.setImageResource(R.mipmap.ic_three_hp_record);
        // SaveResult(1) marks a saved video, while snapshots post SaveResult(0).
        EventBusBox.getDefault(this).post(new Opera.SaveResult(1));
        IoCtrl.showMesg(this, getString(R.string.video_viewing));
        // Asks the media scanner to index the new file so it shows up in the gallery.
        File file = new File(recordPath);
        Uri mediaScanIntentUri = Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                mediaScanIntentUri);
        this.sendBroadcast(intent);
    }

    private void recordVideoUI() {

        // The buffer is reused on every tick, so it is cleared before the new time is appended.
        recordTimeStringBuffer.setLength(0);
        recordTime++;
        // Odd seconds hide the red dots and even seconds show them, so they blink with a
        // two-second period.
        if ((recordTime % 2) == 1) {
            findViewById(R.id.record_video_point_iv).setVisibility(View.GONE);
            findViewById(R.id.record_playback_point_iv).setVisibility(View.GONE);
        } else {
            findViewById(R.id.record_video_point_iv).setVisibility(View.VISIBLE);
            findViewById(R.id.record_playback_point_iv).setVisibility(View.VISIBLE);
        }
        // Splits the elapsed seconds into zero-padded hh:mm:ss. For example, 3725 s gives ss=5,
        // mm=62, then hh=1 and mm=2, shown as "01:02:05". Hours past 99 print with more digits.
        int ss = recordTime % 60;
        int mm = recordTime / 60;
        int hh = (mm / 60);
        mm = mm % 60;
        if (hh < 10) {
            recordTimeStringBuffer.append("0" + hh);
        } else {
            recordTimeStringBuffer.append(hh);
        }
        recordTimeStringBuffer.append(":");
        if (mm < 10) {
            recordTimeStringBuffer.append("0" + mm);
        } else {
            recordTimeStringBuffer.append(mm);
        }
        recordTimeStringBuffer.append(":");
        if (ss < 10) {
            recordTimeStringBuffer.append("0" + ss);
        } else {
            recordTimeStringBuffer.append(ss);
        }
        ((TextView) findViewById(R.id.record_video_time_tv)).setText(recordTimeStringBuffer);
        ((TextView) findViewById(R.id.record_playback_time_tv)).setText(recordTimeStringBuffer);
    }

    private void checkWritePermission(boolean _isVideo) {

        // From Android 13 on, WRITE_EXTERNAL_STORAGE is no longer granted, so READ_MEDIA_IMAGES is
        // checked and requested instead.
        if (ActivityCompat.checkSelfPermission(this,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The request code tells which action was asked for: 34833 for video recording, 2176
            // for a snapshot. The action runs directly only when the permission is already held.
            ActivityCompat.requestPermissions(this,
                    new String[]{Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ? Manifest.permission.WRITE_EXTERNAL_STORAGE : Manifest.permission.READ_MEDIA_IMAGES},
                    _isVideo ? 34833 : 2176);
        } else {
            if (_isVideo) {
                startVideoRecord();
            } else {
                saveSnapshot();
            }
        }
    }

    private void checkPlayBackWritePermission() {

        if (ActivityCompat.checkSelfPermission(this,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Request code 2179 is kept apart from the live-view codes (2176, 2177, 34833) and
            // from the activity result codes 2181 and 123456.
            ActivityCompat.requestPermissions(this,
                    new String[]{Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ? Manifest.permission.WRITE_EXTERNAL_STORAGE : Manifest.permission.READ_MEDIA_IMAGES},
                    2179);
        } else {
            playBackSaveSnapshot();
        }
    }

    private void startPlayBackFileList() {
        Bundle bundle = new Bundle();
        bundle.putString("_did", did);
        bundle.putString("hostName", cameraMate.name);
        bundle.putString("dev_type", cameraMate.dev_type);
        // "cn" is the zero-based channel for the event list, following the same two-way or
        // three-way split as recording.
        if (DeviceUtil.isFakeThreeCamera(cameraMate.dev_type)) {
            if (nowSelectVideoView == 1) {
                bundle.putInt("cn", 0);
            } else {
                bundle.putInt("cn", 1);
            }
        } else {
            if (nowSelectVideoView == 1) {
                bundle.putInt("cn", 0);
            } else if (nowSelectVideoView == 2) {
                bundle.putInt("cn", 1);
            } else {
                bundle.putInt("cn", 2);
            }
        }
        Intent intent = new Intent(this, EventList00Activity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * In SD mode the frame is read from the device playback texture view, otherwise from the cloud
     * player. Both save with the flag fixed to true, unlike live snapshots.
     */
    private void playBackSaveSnapshot() {
        if (nowPlayBackModeIsSD) {
            // The bitmap is read and saved on a pool thread. Only the success toast and event go
            // back to the UI thread, and nothing is shown when the bitmap is null or saving fails.
            ThreadManager.getThreadPollProxy().execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = playBackVideoView.getBitmap();
                    if (bitmap != null) {
                        String videoName = cameraMate.name + "_" + new Date().getTime() + ".png";
                        if (Util.saveBitmap(bitmap, Util.getImagePathByDid(ThreeCameraActivity.this, did), videoName, true, ThreeCameraActivity.this)) {
                            runOnUiThread(() -> {
                                EventBusBox.getDefault(ThreeCameraActivity.this).post(new Opera.SaveResult(0));
                                IoCtrl.showMesg(ThreeCameraActivity.this, getText(R.string.photo_viewing).toString());
                            });
                        }
                    }
                }
            });
        } else {
            ThreadManager.getThreadPollProxy().execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = cloudPlayBackVideoView.doScreenShot();
                    if (bitmap != null) {
                        String videoName = cameraMate.name + "_" + new Date().getTime() + ".png";
                        if (Util.saveBitmap(bitmap, Util.getImagePathByDid(ThreeCameraActivity.this, did), videoName, true, ThreeCameraActivity.this)) {
                            runOnUiThread(() -> {
                                EventBusBox.getDefault(ThreeCameraActivity.this).post(new Opera.SaveResult(0));
                                IoCtrl.showMesg(ThreeCameraActivity.this, getText(R.string.photo_viewing).toString());
                            });
                        }
                    }
                }
            });
        }

    }

    private void saveSnapshot() {
        ThreadManager.getThreadPollProxy().execute(() -> {

            Bitmap bitmap = null;
            // nowSelectVideoView is read on the worker thread. Any value other than 1 to 3 leaves
            // the bitmap null, and nothing is saved.
            switch (nowSelectVideoView) {
                case 1:
                    bitmap = videoOneView.getBitmap();
                    break;
                case 2:
                    bitmap = videoTwoView.getBitmap();
                    break;
                case 3:
                    bitmap = videoThreeView.getBitmap();
                    break;
            }
            if (bitmap != null) {
                String videoName = cameraMate.name + "_" + new java.util.Date().getTime() + ".png";
                // The quality flag is true only when videoQuality is 1. With the default of 2 it
                // is false.
                if (Util.saveBitmap(bitmap, Util.getImagePathByDid(ThreeCameraActivity.this, did), videoName, videoQuality == 1, ThreeCameraActivity.this)) {
                    runOnUiThread(() -> {
                        EventBusBox.getDefault(this).post(new Opera.SaveResult(0));
                        IoCtrl.showMesg(this, getText(R.string.photo_viewing).toString());
                    });
                }
            }
        });
    }


    private ImageView oneScaleAddIv;
    private TextView oneScaleHintTv;
    private ImageView oneScaleResetIv;
    private ImageView oneScaleCutIv;

    private void initOneScaleBarUI() {
        oneScaleHintTv = (TextView) findViewById(R.id.one_scale_text);
        oneScaleAddIv = (ImageView) findViewById(R.id.one_scale_add_iv);
        // These zoom controls act on videoTwoView. Each tap steps by 0.2 within the range 1.0 to
        // 8.0 and recentres the view.
        oneScaleAddIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float scale = videoTwoView.getScaleX();
                if (scale < 8.0f) {
                    // Clamps the last step, e.g. 7.9 + 0.2 would give 8.1, so the scale is set to
                    // 8.0.
                    if ((scale + 0.2f) > 8.0f) {
                        scale = 8.0f;
                    } else {
                        scale = scale + 0.2f;
                    }
                    videoTwoView.setScaleX(scale);
                    videoTwoView.setScaleY(scale);
                    videoTwoView.setTranslationX(0F);
                    videoTwoView.setTranslationY(0F);
                }

                // Any zoom-in tap, even at the 8.0 limit, swaps the hint for the reset button.
                oneScaleHintTv.setVisibility(View.GONE);
                oneScaleResetIv.setVisibility(View.VISIBLE);
            }
        });
        oneScaleCutIv = (ImageView) findViewById(R.id.one_scale_cut_iv);
        oneScaleCutIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float scale = videoTwoView.getScaleX();
                if (scale > 1.0f) {
                    scale = scale - 0.2f;
                    // Clamps the last step down, e.g. 1.1 - 0.2 gives 0.9, so the scale is set to
                    // 1.0, and the check below then restores the hint.
                    if (scale < 1.0f) {
                        scale = 1.0f;
                    }
                    videoTwoView.setScaleX(scale);
                    videoTwoView.setScaleY(scale);
                    videoTwoView.setTranslationX(0F);
                    videoTwoView.setTranslationY(0F);
                }
                if (scale <= 1.0f) {
                    oneScaleHintTv.setVisibility(View.VISIBLE);
                    oneScaleResetIv.setVisibility(View.GONE);
                }
            }
        });
        oneScaleResetIv = (ImageView) findViewById(R.id.one_scale_reset_iv);
        oneScaleResetIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset returns to 1.0 with no offset and restores the hint, matching the state
                // after zooming fully out.
                videoTwoView.setScaleX(1.0f);
                videoTwoView.setScaleY(1.0f);
                videoTwoView.setTranslationX(0F);
                videoTwoView.setTranslationY(0F);
                oneScaleHintTv.setVisibility(View.VISIBLE);
                oneScaleResetIv.setVisibility(View.GONE);
            }
        });
    }

}
