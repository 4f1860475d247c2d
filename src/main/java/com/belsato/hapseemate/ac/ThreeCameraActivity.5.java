package com.belsato.hapseemate.ac;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.other.popupwindow.SGYQQPopup;
import com.belsato.own.box.IoCtrl;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;

/**
 * Live view screen. Most controls exist as a plain view, an "origin" copy and an "hp" copy, and
 * each handler updates every copy so they all show the same state whichever one was tapped.
 */
public class ThreeCameraActivity extends AppCompatActivity implements IpCamInterFace {

    private String did;
    /**
     * Only ever 1 or 2 here. It starts at 2, and the quality buttons flip it between the two.
     */
    private int videoQuality = 2;
    private TextView switchModeBtn;
    private TextView originSwitchModeBtn;
    private TextView originSwitchHdBtn;
    private TextView switchHdBtn;
    private TextView voiceBtn;
    private TextView originVoiceBtn;
    /**
     * The switch-mode handlers move this between 1 and 2 and then copy it into lastScreenMode.
     */
    private int screenMode = 1; // 1: 16:9  2: 原始
    private int lastScreenMode = 1; // 1: 16:9  2: 原始
    private boolean isVoiceIsOpen = false;
    private boolean isSpeakIsOpen = false;
    private TextView yuntaiBtn;
    private TextView originYuntaiBtn;
    private ImageView speakBtn;
    private ImageView originSpeakBtn;
    private TextView photoBtn;
    private TextView originPhotoBtn;
    private TextView fullScreenBtn;
    private TextView originFullScreenBtn;
    private TextView jiaoZhunBtn;
    private TextView originJiaoZhunBtn;
    private TextView lightBtn;
    private TextView originLightBtn;
    private TextView snapshotBtn;
    private TextView originSnapshotBtn;
    private TextView flipBtn;
    private TextView originFlipBtn;
    private TextView recordBtn;
    private TextView originRecordBtn;
    /**
     * While this is true, quality changes are refused, and the record buttons stop recording
     * instead of starting it.
     */
    private boolean isRecordVideoMp4 = false;
    private TextView playbackBtn;
    private TextView originPlaybackBtn;
    /**
     * Passed to the light popup on every open, so the popup shows this mode.
     */
    private int lightMode = 0;
    private SGYQQPopup lightPopup;

    private RelativeLayout yuntaiLayout;


    private ImageView hpScreenBtn;
    private ImageView hpVoiceBtn;
    private RelativeLayout hpYunTiaLayout;
    private ImageView hpLightBtn;
    private ImageView hpYunTaiBtn;
    private ImageView hpSpeakBtn;
    private ImageView hpRecordBtn;
    private ImageView hpSnapShotBtn;

    /**
     * Finds the menu buttons and attaches their click handlers. Several handlers read fields that
     * are assigned further down in this method, such as originVoiceBtn, hpVoiceBtn, originSpeakBtn
     * and hpSpeakBtn. This works because a listener reads the field when it is clicked, not when
     * it is created. Any button that can be clicked before its partner fields are assigned would
     * hit a null.
     */
    private void initMenuButton() {

        hpRecordBtn = findViewById(R.id.hp_record_btn);
        hpRecordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isRecordVideoMp4) {
                    stopVideoRecord();
                } else {
                    // The true argument is what separates recording from the snapshot buttons,
                    // which pass false.
                    checkWritePermission(true);
                }
            }
        });

        switchHdBtn = findViewById(R.id.switch_hd_tv);
        originSwitchHdBtn = findViewById(R.id.origin_switch_hd_tv);
        switchHdBtn.setOnClickListener(view -> {

            // Changing quality during a recording is blocked before any state changes, so the
            // label, icon and stream all stay as they were.
            if (isRecordVideoMp4 == true) {
                IoCtrl.showMesg(ThreeCameraActivity.this, getString(R.string.is_recording));
                return;
            }
            // 2 becomes 1 and shows the md_bottom_quality_hd label. 1 becomes 2 and shows
            // md_bottom_quality. The landscape label is looked up again on each click.
            if (videoQuality == 2) {
                switchHdBtn.setText(R.string.md_bottom_quality_hd);
                originSwitchHdBtn.setText(R.string.md_bottom_quality_hd);
                TextView qualityLand = findViewById(R.id.quality_land_tv);
                qualityLand.setText(R.string.md_bottom_quality_hd);
                videoQuality = 1;

            } else {
                switchHdBtn.setText(R.string.md_bottom_quality);
                originSwitchHdBtn.setText(R.string.md_bottom_quality);
                TextView qualityLand = findViewById(R.id.quality_land_tv);
                qualityLand.setText(R.string.md_bottom_quality);
                videoQuality = 2;
            }
            // The icon follows the new videoQuality value, so this block must stay after the
            // toggle above.
            Drawable imgSwitchHp = null;
            if (videoQuality == 1) {
                imgSwitchHp = getResources().getDrawable(R.mipmap.ic_ball_chaoqing);
            } else {
                imgSwitchHp = getResources().getDrawable(R.mipmap.ic_ball_gaoqing);
            }
            // setCompoundDrawables draws nothing from a drawable with empty bounds, so bounds are
            // set to the drawable's minimum size first. The same instance is then placed on both
            // buttons.
            imgSwitchHp.setBounds(0, 0, imgSwitchHp.getMinimumWidth(), imgSwitchHp.getMinimumHeight());
            switchHdBtn.setCompoundDrawables(null, imgSwitchHp, null, null);
            originSwitchHdBtn.setCompoundDrawables(null, imgSwitchHp, null, null);
            // The stream is restarted only after videoQuality holds its new value. Stop comes
            // before start.
            stopLive();
            startLive();
        });
        // Same behaviour as switchHdBtn. Both handlers must be changed together.
        originSwitchHdBtn.setOnClickListener(view -> {

            if (isRecordVideoMp4 == true) {
                IoCtrl.showMesg(ThreeCameraActivity.this, getString(R.string.is_recording));
                return;
            }
            if (videoQuality == 2) {
                switchHdBtn.setText(R.string.md_bottom_quality_hd);
                originSwitchHdBtn.setText(R.string.md_bottom_quality_hd);
                TextView qualityLand = findViewById(R.id.quality_land_tv);
                qualityLand.setText(R.string.md_bottom_quality_hd);
                videoQuality = 1;
            } else {
                switchHdBtn.setText(R.string.md_bottom_quality);
                originSwitchHdBtn.setText(R.string.md_bottom_quality);
                TextView qualityLand = findViewById(R.id.quality_land_tv);
                qualityLand.setText(R.string.md_bottom_quality);
                videoQuality = 2;
            }
            Drawable imgSwitchHp = null;
            if (videoQuality == 1) {
                imgSwitchHp = getResources().getDrawable(R.mipmap.ic_ball_chaoqing);
            } else {
                imgSwitchHp = getResources().getDrawable(R.mipmap.ic_ball_gaoqing);
            }
            imgSwitchHp.setBounds(0, 0, imgSwitchHp.getMinimumWidth(), imgSwitchHp.getMinimumHeight());
            switchHdBtn.setCompoundDrawables(null, imgSwitchHp, null, null);
            originSwitchHdBtn.setCompoundDrawables(null, imgSwitchHp, null, null);
            stopLive();
            startLive();
        });

        switchModeBtn = findViewById(R.id.switch_mode_tv);
        switchModeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mode 1 switches to 2 and lays out the original-ratio view. Any other value
                // switches to 1 and lays out the 16:9 view.
                if (screenMode == 1) {
                    //切换成原始比例
                    screenMode = 2;
                    countThreeOriginalView();
                } else {
                    screenMode = 1;
                    countThreeVideoView();
                }
                // lastScreenMode is kept equal to the mode just chosen by the user.
                lastScreenMode = screenMode;
            }
        });
        originSwitchModeBtn = findViewById(R.id.origin_switch_mode_tv);
        originSwitchModeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (screenMode == 1) {
                    //切换成原始比例
                    screenMode = 2;
                    countThreeOriginalView();
                } else {
                    screenMode = 1;
                    countThreeVideoView();
                }
                lastScreenMode = screenMode;
            }
        });

        yuntaiBtn = findViewById(R.id.yuntai_tv);


        yuntaiBtn.setOnClickListener(view -> {

            // yuntaiLayout is not assigned in this method. It must be non-null before the first
            // click, or this line throws.
            if (yuntaiLayout.getVisibility() == View.GONE) {
                yuntaiLayout.setVisibility(View.VISIBLE);
                // Raises the panel above its sibling views so it is not hidden under the video.
                yuntaiLayout.bringToFront();
            } else {
                yuntaiLayout.setVisibility(View.GONE);
            }

        });
        originYuntaiBtn = findViewById(R.id.origin_yuntai_tv);
        originYuntaiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (yuntaiLayout.getVisibility() == View.GONE) {
                    yuntaiLayout.setVisibility(View.VISIBLE);
                    yuntaiLayout.bringToFront();
                } else {
                    yuntaiLayout.setVisibility(View.GONE);
                }
            }
        });

        fullScreenBtn = findViewById(R.id.full_screen_tv);
        fullScreenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both full-screen buttons go to landscape. hpScreenBtn is the one that returns to
                // portrait.
                requestLANDSCAPE();
            }
        });
        originFullScreenBtn = findViewById(R.id.origin_full_screen_tv);
        originFullScreenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestLANDSCAPE();
            }
        });
        voiceBtn = findViewById(R.id.voice_tv);
        voiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is flipped first, so voiceSetting receives the new state, not the old
                // one.
                isVoiceIsOpen = !isVoiceIsOpen;
                voiceSetting(isVoiceIsOpen);
                Drawable imgVoice = null;
                if (isVoiceIsOpen) {
                    imgVoice = getResources().getDrawable(R.mipmap.ic_ball_voc_1);
                } else {
                    imgVoice = getResources().getDrawable(R.mipmap.ic_ball_voc);
                }
                // Bounds are required for setCompoundDrawables, as in the quality handler.
                imgVoice.setBounds(0, 0, imgVoice.getMinimumWidth(), imgVoice.getMinimumHeight());
                voiceBtn.setCompoundDrawables(null, imgVoice, null, null);
                originVoiceBtn.setCompoundDrawables(null, imgVoice, null, null);
                // The landscape voice button uses its own image pair and is kept in step with the
                // flag.
                if (isVoiceIsOpen){
                    hpVoiceBtn.setImageResource(R.mipmap.ic_three_hp_voice);
                }else{
                    hpVoiceBtn.setImageResource(R.mipmap.ic_three_hp_no_voice);
                }
            }
        });
        originVoiceBtn = findViewById(R.id.origin_voice_tv);
        // Same behaviour as voiceBtn. The three voice handlers must stay in step.
        originVoiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isVoiceIsOpen = !isVoiceIsOpen;
                voiceSetting(isVoiceIsOpen);
                Drawable imgVoice = null;
                if (isVoiceIsOpen) {
                    imgVoice = getResources().getDrawable(R.mipmap.ic_ball_voc_1);
                } else {
                    imgVoice = getResources().getDrawable(R.mipmap.ic_ball_voc);
                }
                imgVoice.setBounds(0, 0, imgVoice.getMinimumWidth(), imgVoice.getMinimumHeight());
                voiceBtn.setCompoundDrawables(null, imgVoice, null, null);
                originVoiceBtn.setCompoundDrawables(null, imgVoice, null, null);
                if (isVoiceIsOpen){
                    hpVoiceBtn.setImageResource(R.mipmap.ic_three_hp_voice);
                }else{
                    hpVoiceBtn.setImageResource(R.mipmap.ic_three_hp_no_voice);
                }
            }
        });

        lightBtn = findViewById(R.id.light_tv);
        lightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Background and mode are refreshed before each show, so the popup reflects the
                // current lightMode. lightPopup must be non-null by the first click.
                lightPopup.setViewBackground();
                lightPopup.setViewByType(lightMode);
                //设置坐标
                lightPopup.setPopupGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL).setBlurBackgroundEnable(false).setBackground(0).setOverlayStatusbar(false).setOverlayNavigationBar(false).showPopupWindow(lightBtn);
            }

        });
        originLightBtn = findViewById(R.id.origin_light_tv);
        originLightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lightPopup.setViewBackground();
                lightPopup.setViewByType(lightMode);
                //设置坐标
                lightPopup.setPopupGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL).setBlurBackgroundEnable(false).setBackground(0).setOverlayStatusbar(false).setOverlayNavigationBar(false).showPopupWindow(originLightBtn);
            }
        });
        photoBtn = findViewById(R.id.picture_tv);
        photoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens PicAVAC with the device id under "DID" and the origin marker "REAL" under
                // "FROM".
                Intent intent = new Intent(ThreeCameraActivity.this, PicAVAC.class);
                intent.putExtra("DID", did);
                intent.putExtra("FROM", "REAL");
                startActivity(intent);
            }
        });
        originPhotoBtn = findViewById(R.id.origin_picture_tv);
        originPhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ThreeCameraActivity.this, PicAVAC.class);
                intent.putExtra("DID", did);
                intent.putExtra("FROM", "REAL");
                startActivity(intent);
            }
        });

        jiaoZhunBtn = findViewById(R.id.jiaozhun_tv);
        jiaoZhunBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both calibrate buttons share this single entry point.
                initAutoJiaoZhun();
            }
        });
        originJiaoZhunBtn = findViewById(R.id.origin_jiaozhun_tv);
        originJiaoZhunBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initAutoJiaoZhun();
            }
        });
        snapshotBtn = findViewById(R.id.photo_tv);
        snapshotBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // false selects the snapshot path of checkWritePermission. Every snapshot button
                // passes false.
                checkWritePermission(false);
            }
        });
        originSnapshotBtn = findViewById(R.id.origin_photo_tv);
        originSnapshotBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkWritePermission(false);
            }
        });
        flipBtn = findViewById(R.id.flip_tv);
        flipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFlip();
            }
        });
        originFlipBtn = findViewById(R.id.origin_flip_tv);
        originFlipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFlip();
            }
        });

        hpLightBtn = findViewById(R.id.hp_light_btn);
        hpLightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lightPopup.setViewBackground();
                lightPopup.setViewByType(lightMode);
                //设置坐标
                lightPopup.setPopupGravity(Gravity.TOP).setBlurBackgroundEnable(false).setBackground(0).setOverlayStatusbar(false).setOverlayNavigationBar(false).showPopupWindow(hpLightBtn);
            }

        });
        hpYunTaiBtn = findViewById(R.id.hp_yuntai_btn);

        // Toggles the landscape pan-tilt panel. The button shows the selected image exactly when
        // the panel is visible. hpYunTiaLayout must be non-null by the first click.
        hpYunTaiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hpYunTiaLayout.getVisibility() == View.GONE){
                    hpYunTiaLayout.setVisibility(View.VISIBLE);
                    hpYunTaiBtn.setImageResource(R.mipmap.ic_three_hp_yuntai_select);
                }else{
                    hpYunTiaLayout.setVisibility(View.GONE);
                    hpYunTaiBtn.setImageResource(R.mipmap.ic_three_hp_yuntai);
                }
            }
        });

        hpSnapShotBtn = findViewById(R.id.hp_snapshot_btn);

        hpSnapShotBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkWritePermission(false);
            }
        });

        hpVoiceBtn = findViewById(R.id.hp_voice_btn);
        hpVoiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle as voiceBtn, but the landscape image is set before the portrait
                // compound drawables. The resulting state is identical.
                isVoiceIsOpen = !isVoiceIsOpen;
                voiceSetting(isVoiceIsOpen);
                if (isVoiceIsOpen){
                    hpVoiceBtn.setImageResource(R.mipmap.ic_three_hp_voice);
                }else{
                    hpVoiceBtn.setImageResource(R.mipmap.ic_three_hp_no_voice);
                }

                Drawable imgVoice = null;
                if (isVoiceIsOpen) {
                    imgVoice = getResources().getDrawable(R.mipmap.ic_ball_voc_1);
                } else {
                    imgVoice = getResources().getDrawable(R.mipmap.ic_ball_voc);
                }
                imgVoice.setBounds(0, 0, imgVoice.getMinimumWidth(), imgVoice.getMinimumHeight());
                voiceBtn.setCompoundDrawables(null, imgVoice, null, null);
                originVoiceBtn.setCompoundDrawables(null, imgVoice, null, null);
            }
        });

        hpScreenBtn = findViewById(R.id.hp_screen_btn);
        hpScreenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPORTRAIT();
            }
        });

        speakBtn = findViewById(R.id.speak_iv);
        speakBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The branch tests the state from before this click. The flag is flipped only
                // after all three icons have been updated.
                if (isSpeakIsOpen) {
                    stopAudioRecord();
                    speakBtn.setImageResource(R.mipmap.ic_live_speak);
                    originSpeakBtn.setImageResource(R.mipmap.ic_live_speak);
                    hpSpeakBtn.setImageResource(R.mipmap.ic_three_hp_speak);
                } else {
                    // The icons switch to the speaking state as soon as checkSpeakPermission
                    // returns.
                    checkSpeakPermission();
                    speakBtn.setImageResource(R.mipmap.ic_live_speak_s_1_n);
                    originSpeakBtn.setImageResource(R.mipmap.ic_live_speak_s_1_n);
                    hpSpeakBtn.setImageResource(R.mipmap.ic_three_hp_select_speak);
                }
                isSpeakIsOpen = !isSpeakIsOpen;
            }
        });
        originSpeakBtn = findViewById(R.id.origin_speak_iv);
        // Same behaviour as speakBtn. All three speak handlers must be changed together.
        originSpeakBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSpeakIsOpen) {
                    stopAudioRecord();
                    speakBtn.setImageResource(R.mipmap.ic_live_speak);
                    originSpeakBtn.setImageResource(R.mipmap.ic_live_speak);
                    hpSpeakBtn.setImageResource(R.mipmap.ic_three_hp_speak);
                } else {
                    checkSpeakPermission();
                    speakBtn.setImageResource(R.mipmap.ic_live_speak_s_1_n);
                    originSpeakBtn.setImageResource(R.mipmap.ic_live_speak_s_1_n);
                    hpSpeakBtn.setImageResource(R.mipmap.ic_three_hp_select_speak);
                }
                isSpeakIsOpen = !isSpeakIsOpen;
            }
        });

        hpSpeakBtn = findViewById(R.id.hp_speak_btn);
        // Landscape copy of the speak toggle. It updates the portrait icons as well.
        hpSpeakBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSpeakIsOpen) {
                    stopAudioRecord();
                    speakBtn.setImageResource(R.mipmap.ic_live_speak);
                    originSpeakBtn.setImageResource(R.mipmap.ic_live_speak);
                    hpSpeakBtn.setImageResource(R.mipmap.ic_three_hp_speak);
                } else {
                    checkSpeakPermission();
                    speakBtn.setImageResource(R.mipmap.ic_live_speak_s_1_n);
                    originSpeakBtn.setImageResource(R.mipmap.ic_live_speak_s_1_n);
                    hpSpeakBtn.setImageResource(R.mipmap.ic_three_hp_select_speak);
                }
                isSpeakIsOpen = !isSpeakIsOpen;
            }
        });

        playbackBtn = findViewById(R.id.playback_tv);
        playbackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both playback buttons share this single entry point.
                switchToPlayBack();
            }
        });
        originPlaybackBtn = findViewById(R.id.origin_playback_tv);
        originPlaybackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchToPlayBack();
            }
        });
        recordBtn = findViewById(R.id.record_tv);
        recordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same start/stop logic as hpRecordBtn. All three record handlers must stay in
                // step.
                if (isRecordVideoMp4) {
                    stopVideoRecord();
                } else {
                    checkWritePermission(true);
                }
            }
        });
        originRecordBtn = findViewById(R.id.origin_record_tv);
        originRecordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isRecordVideoMp4) {
                    stopVideoRecord();
                } else {
                    checkWritePermission(true);
                }
            }
        });

    }
}
