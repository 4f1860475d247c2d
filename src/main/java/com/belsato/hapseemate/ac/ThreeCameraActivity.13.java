package com.belsato.hapseemate.ac;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.dialog.old.DialogSingleButtonMesg;
import com.belsato.hapseemate.ui.dialog.old.ProgressDialogMesg;
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox;
import com.belsato.own.box.DataTransUtil;
import com.belsato.own.box.DateUtils;
import com.belsato.own.box.DeviceUtil;
import com.belsato.own.box.IoCtrl;
import com.belsato.own.box.LogBox;
import com.belsato.own.box.PreferBox;
import com.belsato.own.box.StatusBarUtil;
import com.belsato.own.box.ThreadManager;
import com.belsato.own.box.TransformUtils;
import com.belsato.own.box.Util;
import com.belsato.own.md.mate.CameraMate;
import com.belsato.own.md.net.CloudTsBean;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.TextureCameraView;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Packet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import xyz.doikki.videoplayer.player.VideoView;

/**
 * Live view, SD-card playback and cloud playback for a multi-view camera. Device replies arrive
 * through IpCamInterFace and are moved onto the UI thread before views change.
 */
public class ThreeCameraActivity extends AppCompatActivity implements IpCamInterFace {
    private ImageView speakBtn, hpSpeakBtn, originSpeakBtn;
    private ImageView playbackPlayAndStopIv;
    private ImageView noTfCloudBackIv;
    private TextView noTfCloudTitle;
    private Button cloudExperience;
    private RelativeLayout playBackTitleBarLayout;
    private LinearLayout noTFCloudInclude, playBackAllLayout;
    private ScrollView liveLayout;
    private TextureCameraView videoOneView;
    private IpCamManager ipCamManager = IpCamManager.getInstance();
    private CameraMate cameraMate;
    private String did;
    private int videoQuality = 2;
    private boolean videoDataIsCome = false;
    private int screenMode = 1;
    private int lastScreenMode = 1;
    private boolean isVoiceIsOpen = false;
    private boolean isSpeakIsOpen = false;
    private boolean isRecordVideoMp4 = false;
    private int nowSelectVideoView = 1;
    private boolean nowPlayBackModeIsSD = true;
    private boolean nowIsLiveMode = true;
    private boolean isJumpToSelectDayResume = false;
    private boolean isResume = false;
    private boolean isFirstCome = true;
    private Calendar beginTimeCalendar;
    private ProgressDialogMesg loadSdProgressDialogMesg;
    private boolean isPlayBackStartPlay = false;
    private List<AVIOCTRLDEFs.SAvEvent> sdPlayBackList = new ArrayList<>();
    private boolean isReadyPlayRecord = false;
    /**
     * These lists are synchronized wrappers, so single calls are atomic. Iterating still needs
     * outside locking.
     */
    private List<AVIOCTRLDEFs.SAvEvent> cloudPlayBackList = Collections.synchronizedList(new ArrayList<AVIOCTRLDEFs.SAvEvent>());
    private AVIOCTRLDEFs.SAvEvent cloudSAvEvent = null;
    private boolean isOpenCloud = false;
    private List<CloudTsBean> cloudTsBeanList = Collections.synchronizedList(new ArrayList<CloudTsBean>());
    /**
     * Day flags for the queried month, one byte per day.
     */
    private byte[] exitDayFlags = new byte[32];
    private String yearAndMonthFlags = "YYYYMM";
    private String queryDate;
    private AVIOCTRLDEFs.SAvEvent curEvent = null;
    private boolean isCloudMonflg = false;
    private VideoView cloudPlayBackVideoView;
    private byte[] cloudDayFlags = new byte[32];

    private void dealSDPlayBackMonthResp(byte[] date) {
        runOnUiThread(() -> {
            try {
                int dayCount = DateUtils.getThisMonthDays(queryDate);
                // One byte per day is copied, starting at offset 4 of the reply. exitDayFlags has
                // 32 bytes, so a 31-day month fits.
                System.arraycopy(date, 4, exitDayFlags, 0, dayCount);
                int dayNum = DateUtils.getDay(queryDate);
                String getvalue = TransformUtils.Byte2String(exitDayFlags);
                LogBox.e("playback,flagStr:" + getvalue);
                yearAndMonthFlags = DateUtils.getDateValue(queryDate, 1) + DateUtils.getDateValue(queryDate, 2);
                if (sdPlayBackList.size() > 0) {
                    sdPlayBackList.clear();
                }
                // The character at index dayNum - 1 stands for the queried day, so day 1 is index
                // 0. String.startsWith with an offset returns false when the offset is past the
                // end, so a day outside the flag string counts as having no record.
                if (getvalue.startsWith("1", dayNum - 1)) {
                    getRecordListForDay(dayNum);
                } else {
                    // The loading dialog is closed here only when no list request follows.
                    // Otherwise it stays open until the file list reply with end flag 1.
                    if (loadSdProgressDialogMesg != null) {
                        loadSdProgressDialogMesg.dismiss();
                        loadSdProgressDialogMesg = null;
                    }
                    // A "1" anywhere in the month means recordings exist on other days. This
                    // separates "nothing on this day" from "nothing this month".
                    if (getvalue.contains("1")) {
                        if (nowPlayBackModeIsSD) {
                            IoCtrl.showMesg(ThreeCameraActivity.this, getString(R.string.live_day_no_record));
                        }
                    } else {
                        if (nowPlayBackModeIsSD) {
                            IoCtrl.showMesg(ThreeCameraActivity.this, getString(R.string.recode_no_recodes));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void getRecordListForDay(int day) {
        int channel;
        // The channel follows the selected view. On a fake three-camera device, view 1 is channel
        // 0 and every other view is channel 1. Otherwise views 1, 2 and any other map to channels
        // 0, 1 and 2. startSelectDayBySD uses the same mapping.
        if (DeviceUtil.isFakeThreeCamera(cameraMate.dev_type)) {
            if (nowSelectVideoView != 1) {
                channel = 1;
            } else {
                channel = 0;
            }
        } else {
            if (nowSelectVideoView == 1) {
                channel = 0;
            } else if (nowSelectVideoView == 2) {
                channel = 1;
            } else {
                channel = 2;
            }
        }
        beginTimeCalendar = Calendar.getInstance();
        // Calendar months are zero-based, so the month from queryDate is reduced by one. The end
        // bound is 23:59:59 of the chosen day, and the start bound is 86,399,000 ms (23h 59m 59s)
        // earlier, which is 00:00:00 of the same day.
        beginTimeCalendar.set(DateUtils.getYear(queryDate), DateUtils.getMonth(queryDate) - 1, day, 23, 59, 59);
        byte[] getFileListReq = AVIOCTRLDEFs.SMsgAVIoctrlListEventReq.parseConent(
                channel,
                beginTimeCalendar.getTimeInMillis() - (86400000 - 1000),
                beginTimeCalendar.getTimeInMillis(),
                (byte) 0,
                (byte) 0);
        CMD_Head cmdHead = new CMD_Head(did, 0, 792, getFileListReq);
        ipCamManager.sendCmd(cmdHead);
    }

    private void dealSDPlayBackFileListResp(byte[] fileBack) {
        runOnUiThread(() -> {
            // The reply header is 16 bytes: the total at offset 4, the record count at 8, a packet
            // index at byte 12 and the end flag at byte 13. Records follow from offset 16. A
            // shorter reply only closes the loading dialog.
            if (fileBack.length >= 16) {
                if (nowPlayBackModeIsSD) {
                    try {
                        int fileTotal = DataTransUtil.byteArrayToInt_Little(fileBack, 4);
                        byte indexertId = fileBack[12];
                        byte endFlag = fileBack[13];
                        int recordCount = DataTransUtil.byteArrayToInt_Little(fileBack, 8);
                        LogBox.e("playBack:, ------文件列表total:" + fileTotal + "--count:" + recordCount + "--endflg:" + endFlag + ",index:" + indexertId);
                        if (recordCount > 0) {
                            boolean isDouble = false;
                            byte[] event = new byte[AVIOCTRLDEFs.SAvEvent.getTotalSize()];
                            for (int i = 0; i < recordCount; i++) {
                                isDouble = false;
                                if (AVIOCTRLDEFs.SAvEvent.getTotalSize() * i + 16 <=
                                        fileBack.length - 12) {
                                    System.arraycopy(fileBack, AVIOCTRLDEFs.SAvEvent.getTotalSize() * i + 16, event, 0,
                                            AVIOCTRLDEFs.SAvEvent.getTotalSize());
                                    AVIOCTRLDEFs.SAvEvent s = new AVIOCTRLDEFs.SAvEvent(event);
                                    s.timeDay = new AVIOCTRLDEFs.STimeDay(s.utctime);
                                    LogBox.v("---回放，返回录像day:" + s.timeDay.day + ",当前请求的日期day:" + DateUtils.getDay(queryDate));
                                    if (!"1970".equals(s.timeDay.year + "")) {
                                        if ((s.timeDay.hour >= 0 && s.timeDay.day == DateUtils.getDay(queryDate)) ||
                                                s.timeDay.year == 1970) {
                                            // The list can arrive over several packets, so an
                                            // entry whose utctime matches one already kept is
                                            // skipped. Only entries with a duration from 1 to 700
                                            // are added.
                                            for (AVIOCTRLDEFs.SAvEvent fela : sdPlayBackList) {
                                                if (Arrays.equals(fela.utctime, s.utctime)) {
                                                    isDouble = true;
                                                    break;
                                                }
                                            }
                                            if (s.duration > 700) {
                                                isDouble = true;
                                            } else if (s.timeDay.year == 1970) {
                                                isDouble = true;
                                            }
                                            if (!isDouble) {
                                                if (s.duration > 0) {
                                                    sdPlayBackList.add(s);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Sorting and choosing a clip wait for the packet whose end flag is 1.
                        // Earlier packets only add to sdPlayBackList.
                        if (endFlag == 1) {
                            if (loadSdProgressDialogMesg != null) {
                                loadSdProgressDialogMesg.dismiss();
                                loadSdProgressDialogMesg = null;
                            }
                            Collections.sort(sdPlayBackList, new RealBallActivity.ComparatorEvent());
                            if (sdPlayBackList != null && sdPlayBackList.size() > 0) {
                                if (nowPlayBackModeIsSD) {
                                    initRuleData();
                                }
                            }
                            if (sdPlayBackList.size() == 0) {
                                curEvent = null;
                                if (nowPlayBackModeIsSD) {
                                    IoCtrl.showMesg(ThreeCameraActivity.this, getString(R.string.live_day_no_record));
                                }
                                return;
                            }
                            if (curEvent == null || curEvent.timeDay == null) {
                                if (nowPlayBackModeIsSD) {
                                    IoCtrl.showMesg(ThreeCameraActivity.this, getString(R.string.live_time_no_record));
                                }
                                return;
                            }
                            // This is seconds since midnight. For example, 01:02:03 gives 3723.
                            int curDayTimer = curEvent.timeDay.hour * 3600 + curEvent.timeDay.minute * 60 + curEvent.timeDay.second;
                            int listTimer = 0;
                            int compareIndex = -1;
                            for (AVIOCTRLDEFs.SAvEvent event:sdPlayBackList){
                                listTimer = event.timeDay.hour * 3600 + event.timeDay.minute * 60 + event.timeDay.second;
                                // Both ends of the range are inclusive. For a clip starting at
                                // 3600 with a duration of 300 and a current time of 3723,
                                // moveindex becomes 123, the offset into the clip in seconds.
                                if (curDayTimer >= listTimer && curDayTimer <= listTimer + event.duration) {
                                    curEvent = event;
                                    curEvent.moveindex = curDayTimer - listTimer;
                                    return;
                                }
                                // This is overwritten on every later-starting entry, so it ends at
                                // the last such entry in list order. It stays -1 when none starts
                                // after the current time.
                                if (curDayTimer < listTimer) {
                                    compareIndex = sdPlayBackList.indexOf(event);
                                }
                            }
                            if (nowPlayBackModeIsSD) {
                                if (compareIndex < sdPlayBackList.size() && compareIndex >= 0) {
                                    curEvent = sdPlayBackList.get(compareIndex);
                                    curEvent.moveindex = 0;
                                } else {
                                    IoCtrl.showMesg(ThreeCameraActivity.this, getString(R.string.live_time_no_record));
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (loadSdProgressDialogMesg != null) {
                    loadSdProgressDialogMesg.dismiss();
                    loadSdProgressDialogMesg = null;
                }
            }
        });
    }

    private void dealSDPlayBackPlayControlResp(byte[] response) {
        runOnUiThread(() -> {
            try {
                if (response.length > 0) {
                    // Only codes 0, 1, 7 and 16 change state. Codes 0 and 1 show the play icon, 7
                    // ends the current clip, and 16 marks playback as running.
                    int cmd = Packet.byteArrayToInt_Little(response, 0);
                    if (cmd == 0) {
                        isPlayBackStartPlay = false;
                        playbackPlayAndStopIv.setImageResource(R.mipmap.center_ctr_play);
                    } else if (cmd == 1) {
                        isReadyPlayRecord = false;
                        isPlayBackStartPlay = false;
                        playbackPlayAndStopIv.setImageResource(R.mipmap.center_ctr_play);
                    } else if (cmd == 7) {
                        // When a clip finishes, listening and playback reading stop before the
                        // next clip is started.
                        ipCamManager.listen(did, false);
                        ipCamManager.readPlaybackVideo(did, false, 0);
                        if (sdPlayBackList.size() > 0) {
                            // Playback moves toward index 0. Finishing the entry at index 0 ends
                            // playback, and any other entry is followed by the one just before it.
                            if (sdPlayBackList.get(0).equals(curEvent)) {
                                runOnUiThread(() -> IoCtrl.showMesg(ThreeCameraActivity.this, getString(R.string.play_record_play_finished)));
                                curEvent = null;
                                isReadyPlayRecord = false;
                                if (isRecordVideoMp4) {
                                    stopVideoRecord();
                                }
                            } else {
                                int indexValue = sdPlayBackList.indexOf(curEvent);
                                // indexOf returns -1 when curEvent is not in the list. The lower
                                // bound of 1 then prevents any advance, and it also guards the
                                // index - 1 read.
                                if (indexValue <= sdPlayBackList.size() && indexValue >= 1) {
                                    curEvent = sdPlayBackList.get(indexValue - 1);
                                    curEvent.moveindex = 0;
                                    startPlayBackPlay();
                                }
                            }
                        }
                        isPlayBackStartPlay = false;
                        playbackPlayAndStopIv.setImageResource(R.mipmap.center_ctr_play);
                    } else if (cmd == 16) {
                        // If a start report arrives while the live view is shown, the playback
                        // stream is stopped, but the flag and icon are still set to playing.
                        if (nowIsLiveMode) {
                            stopPlayBackPlay();
                        }
                        isPlayBackStartPlay = true;
                        playbackPlayAndStopIv.setImageResource(R.mipmap.center_ctr_stop);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void dealSpeakerResp(byte[] response) {
        // Only 4-byte replies are read. Other lengths are ignored.
        if (response.length == 4) {
            int sta = DataTransUtil.byteArrayToInt_Little(response, 0);
            LogBox.v("---通话回调 " + sta);
            if (sta < 0) {
                LogBox.e("---通话被占用 回调：" + sta);
                // A negative status means the talk channel is in use. The flag is inverted, not
                // cleared, so it ends false only if it was true.
                isSpeakIsOpen = !isSpeakIsOpen;

                stopAudioRecord();
                speakBtn.setImageResource(R.mipmap.ic_live_speak);
                originSpeakBtn.setImageResource(R.mipmap.ic_live_speak);
                hpSpeakBtn.setImageResource(R.mipmap.ic_three_hp_speak);

                DialogSingleButtonMesg mesg = DialogSingleButtonMesg.createDialogConfig();
                mesg.showDialog(this,
                        getText(R.string.dialog_hint).toString(),
                        getText(R.string.live_speak_failed).toString(),
                        getText(R.string.recode_setting_off).toString(),
                        v -> {
                            LogBox.v("---通话被占用，关闭");
                            mesg.dismissDialog();
                        });
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            onSystemBar(false);
            fullScreen(true);
            StatusBarUtil.setDrawable(this, null);
            if (nowIsLiveMode) {
                // Landscape live view always uses mode 3. lastScreenMode is left unchanged so
                // portrait can restore it.
                screenMode = 3;
                countLandscapeView();
            } else {
                playBackTitleBarLayout.setVisibility(View.VISIBLE);
                countPlayBackLandscapeView();
            }
        } else {
            onSystemBar(true);
            fullScreen(false);
            StatusBarUtil.setDrawable(this, R.drawable.shape_camera_live_top);
            if (nowIsLiveMode) {
                // Portrait restores the mode saved before landscape. Mode 1 uses the three-view
                // layout and any other value uses the original layout.
                screenMode = lastScreenMode;
                if (screenMode == 1) {
                    countThreeVideoView();
                } else {
                    countThreeOriginalView();
                }
            } else {
                playBackTitleBarLayout.setVisibility(View.VISIBLE);
                countPlayBackView();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        isResume = true;
        // The first resume does nothing. Later resumes restart the stream that onPause stopped.
        if (!isFirstCome) {
            if (nowIsLiveMode) {
                startLive();
            } else {
                if (nowPlayBackModeIsSD) {
                    // On return from day selection, SD playback is not restarted here.
                    if (!isJumpToSelectDayResume) {
                        initPlayBackVideoView();
                        startPlayBackPlay();
                    }
                } else {
                    initCloudPlayBackVideoView();
                    cloudPlayBackVideoView.pause();
                }
            }
        } else {
            isFirstCome = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResume = false;
        // The snapshot is saved on the pool thread, so onPause does not wait for the file write.
        ThreadManager.getThreadPollProxy().execute(() -> saveDeviceSnapShot());
        if (nowIsLiveMode) {
            stopLive();
        } else {
            if (nowPlayBackModeIsSD) {
                stopPlayBackPlay();
            } else {
                if (cloudPlayBackVideoView.isPlaying()) {
                    cloudPlayBackVideoView.pause();
                    isPlayBackStartPlay = false;
                    playbackPlayAndStopIv.setImageResource(R.mipmap.center_ctr_play);
                }
            }
        }
        if (isRecordVideoMp4) {
            stopVideoRecord();
        }
        if (isVoiceIsOpen) {
            voiceSetting(false);
        }
        if (isSpeakIsOpen) {
            stopAudioRecord();
        }

    }

    @Override
    protected void onDestroy() {
        if (nowIsLiveMode) {
            stopLive();
        } else {
            stopPlayBackPlay();
            if (cloudPlayBackVideoView.isPlaying()) {
                cloudPlayBackVideoView.pause();
                cloudPlayBackVideoView.release();
            }
            onCleanCloudData();
        }
        ipCamManager.removeIpCamInterFace(this);
        // Only low-power cameras are fully disconnected when the screen closes.
        if (DeviceUtil.isLowPowerCamera(cameraMate)) {
            ipCamManager.keepBaseconnetStop(did);
            ipCamManager.keepDisConnect(did);
            ipCamManager.disConnect(did);
        }
        // The chosen quality is kept per device under did + "_quality".
        PreferBox.putInt(did + "_quality", videoQuality);
        EventBusBox.getDefault(this).unregister(this);
        super.onDestroy();
    }

    private void disConnect() {
        ipCamManager.removeIpCamInterFace(this);
        ipCamManager.keepBaseconnetStop(did);
        ipCamManager.keepDisConnect(did);
        ipCamManager.disConnect(did);
        ipCamManager.removeApi(did);
        // Both API entries for the device are removed: the plain did and did + "T_T_T".
        ipCamManager.removeApi(did + "T_T_T");
    }

    private void initNoTFCloud() {
        playBackAllLayout.setVisibility(View.VISIBLE);
        liveLayout.setVisibility(View.GONE);
        noTFCloudInclude.setVisibility(View.VISIBLE);
        noTfCloudBackIv = findViewById(R.id.iv_no_tf_back);
        noTfCloudBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchToLive();
            }
        });
        noTfCloudTitle = findViewById(R.id.iv_no_tf_title);
        noTfCloudTitle.setText(cameraMate.name);
        cloudExperience = findViewById(R.id.bt_cloud_experience);
        cloudExperience.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Without the cloud record flag, a camera that is not low-power only gets the rule
                // dialog. All other cameras go to the cloud purchase page.
                if (cameraMate.isCloudRecordFlag == false && !DeviceUtil.isLowPowerCamera(cameraMate)) {
                    DialogSingleButtonMesg mesg = DialogSingleButtonMesg.createDialogConfig();
                    mesg.showDialog(ThreeCameraActivity.this,
                            getString(R.string.dialog_hint),
                            getString(R.string.host_list_cloud_rule),
                            getString(R.string.recode_setting_off),
                            v -> {
                                mesg.dismissDialog();
                            });
                } else {
                    gotoCloudBuy(2181);
                }
            }
        });
    }

    private void saveDeviceSnapShot() {
        // A snapshot is taken only after video data has arrived.
        if (videoDataIsCome) {
            Bitmap bitmap = videoOneView.getBitmap();
            String imageDir = Util.getImagePathByDid3(this, did);
            if (imageDir != null) {
                String imgName = "snapshot.png";
                String oldPicPath = PreferBox.getString(did + "snapshot", "");
                // alternate between two file names so the previous snapshot is not overwritten in place
                if (!"".equals(oldPicPath)) {
                    // "tempsnapshot.png" contains "snapshot.png", so it has to be tested first.
                    // Saves alternate between snapshot.png and tempsnapshot.png, and the stored
                    // path changes only when the save succeeds.
                    if (!oldPicPath.contains("tempsnapshot.png")) {
                        if (oldPicPath.contains("snapshot.png")) {
                            imgName = "tempsnapshot.png";
                        }
                    }
                }
                if (Util.saveBitmap3(bitmap, imageDir, imgName)) {
                    PreferBox.putString(did + "snapshot", imageDir + imgName);
                }
            }
        }
    }

    private void startSelectDayBySD() {
        Intent intent = new Intent(ThreeCameraActivity.this, SelectDayActivity.class);
        intent.putExtra("flag", exitDayFlags);
        intent.putExtra("_did", did);
        if (DeviceUtil.isFakeThreeCamera(cameraMate.dev_type)) {
            if (nowSelectVideoView == 1) {
                intent.putExtra("ch", 0);
            } else {
                intent.putExtra("ch", 1);
            }
        } else {
            if (nowSelectVideoView == 1) {
                intent.putExtra("ch", 0);
            } else if (nowSelectVideoView == 2) {
                intent.putExtra("ch", 1);
            } else {
                intent.putExtra("ch", 2);
            }
        }
        intent.putExtra("selday", queryDate);
        intent.putExtra("iscloudflag", false);
        intent.putExtra("type", 1);
        startActivityForResult(intent, 2178);
        // This flag makes onResume skip restarting SD playback after the day picker closes.
        isJumpToSelectDayResume = true;
    }

    private void startSelectDayByCloud() {
        Intent intent = new Intent(ThreeCameraActivity.this, SelectDayCloudActivity.class);
        intent.putExtra("flag", cloudDayFlags);
        intent.putExtra("_did", cameraMate.did);
        // Cloud day selection sends channel -1 instead of a view-based channel.
        intent.putExtra("ch", -1);
        intent.putExtra("selday", queryDate);
        intent.putExtra("iscloudflag", true);
        intent.putExtra("getflag", isCloudMonflg);
        intent.putExtra("type", 1);
        startActivityForResult(intent, 2180);
    }

    private void onCleanCloudData() {
        cloudPlayBackList.clear();
        cloudTsBeanList.clear();
        cloudSAvEvent = null;
        isOpenCloud = false;
        removeRunOnUIDelay(() -> setCloudTimeTicker());
        playbackPlayAndStopIv.setImageResource(R.mipmap.center_ctr_play);
    }
}
