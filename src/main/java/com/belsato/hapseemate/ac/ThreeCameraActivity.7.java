package com.belsato.hapseemate.ac;

import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.old.rule.TimeRuleView;
import com.belsato.own.box.AudioManagerUtil;
import com.belsato.own.box.IoCtrl;
import com.belsato.own.box.LogBox;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.tutk.IOTC.AVIOCTRLDEFs;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import xyz.doikki.videoplayer.player.VideoView;

/**
 * Plays back recordings from the SD card or from cloud storage, and shows their position on a
 * landscape and a portrait time ruler. The two ruler listeners repeat the same logic, so a change
 * to one must be made to the other.
 */
public class ThreeCameraActivity extends AppCompatActivity implements IpCamInterFace {

    private VideoView cloudPlayBackVideoView;
    private TextView landPlaybackTimeTv;
    /**
     * Last ruler position in seconds of the day. It is only written while not in live mode.
     */
    private int nowTimeRecord;
    private TimeRuleView playBackLandRuleTimeBar;
    private TimeRuleView playBackRuleTimeBar;
    private ImageView playbackPlayAndStopIv;
    private TextView playbackTimeTv;
    private boolean nowPlayBackModeIsSD = true;
    private boolean nowIsLiveMode = true;
    /**
     * 远程录像播放相关
     */
    private List<AVIOCTRLDEFs.SAvEvent> sdPlayBackList = new ArrayList<>();
    private boolean isReadyPlayRecord = false;
    //云存录像播放相关
    private List<AVIOCTRLDEFs.SAvEvent> cloudPlayBackList = Collections.synchronizedList(new ArrayList<>());
    private AVIOCTRLDEFs.SAvEvent cloudSAvEvent = null;
    private int changeChannel = 0; // 0表示正常播放，1表示切换文件
    private boolean isOpenCloud = false;
    private boolean noSeekToCloud = false;
    private boolean isSeeDownLoadCloud = false;
    private AVIOCTRLDEFs.SAvEvent curEvent = null;

    /**
     * 初始化标尺并设置监听器
     */
    private void initRule() {

        //横屏状态下
        playBackLandRuleTimeBar.setOnTimeChangedListener(new TimeRuleView.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(int newTimeValue) // 时间更改时的监听器
            {
                if (isReadyPlayRecord) {
                    isReadyPlayRecord = false;
                    if (nowPlayBackModeIsSD) {
                        stopPlayBackPlay();
                    } else {
                        if (cloudPlayBackVideoView.isPlaying()) {
                            cloudPlayBackVideoView.pause();
                        }
                    }
                }
                if (nowIsLiveMode == false) {
                    nowTimeRecord = newTimeValue;
                    playbackTimeTv.setText(TimeRuleView.formatTimeHHmmss(newTimeValue));
                    landPlaybackTimeTv.setText(TimeRuleView.formatTimeHHmmss(newTimeValue));
                }
            }

            @Override
            public void onScale(float newScale) // 比例大小更改监听器
            {

            }

            @Override
            public void onTimeChangeEnd(int newTimeValue) // 结束时的监听
            {
                if (nowPlayBackModeIsSD) {
                    isSeeDownLoadCloud = false;
                    if (sdPlayBackList.size() > 0) {

                        playbackTimeTv.setText(TimeRuleView.formatTimeHHmmss(newTimeValue));
                        landPlaybackTimeTv.setText(TimeRuleView.formatTimeHHmmss(newTimeValue));

                        int tempindex = -1;
                        for (Iterator<AVIOCTRLDEFs.SAvEvent> iterator = sdPlayBackList.iterator(); iterator.hasNext(); ) {
                            AVIOCTRLDEFs.SAvEvent tempevent = iterator.next();
                            // Turns the file start into seconds of the day, so it can be compared
                            // with the ruler value. For example, 13:05:30 gives 13*3600 + 5*60 +
                            // 30 = 47130.
                            int secindex = tempevent.timeDay.hour * 3600 + tempevent.timeDay.minute * 60 + tempevent.timeDay.second;
                            LogBox.v("----本地回放当个文件数据比较：newTimeValue：" + newTimeValue + ",secindex:" + secindex + ",tempevent.duration:"
                                    + tempevent.duration + ",文件时间：" + TimeRuleView.formatTimeHHmmss(secindex));
                            // Both ends count here, so a drop at exactly start + duration still
                            // picks this file. The cloud check below leaves the end out.
                            if (newTimeValue >= secindex && newTimeValue <= secindex + tempevent.duration) {
                                curEvent = tempevent;
                                // Offset into the file to start from. For example, a file starting
                                // at 47130 and a drop at 47190 give moveindex 60.
                                curEvent.moveindex = newTimeValue - secindex;
                                LogBox.v("----本地回放当个文件数据比较：curEvent.moveindex," + curEvent.moveindex + "," +
                                        "文件时间：" + TimeRuleView.formatTimeHHmmss(secindex) + ",当前时间：" + TimeRuleView.formatTimeHHmmss(newTimeValue));
                                // Playback is stopped now and restarted 500 ms later, not straight
                                // away. Keep this order so the old stream is stopped before the
                                // new one starts.
                                stopPlayBackPlay();
                                runOnUIDelay(() -> startPlayBackPlay(), 500);
                                return;
                            } else if (newTimeValue < secindex) {
                                // Every file that starts after the drop point overwrites
                                // tempindex. The file kept is the last such one in list order, and
                                // -1 stays only when none starts later.
                                tempindex = sdPlayBackList.indexOf(tempevent);
                            }
                        }
                        // tempindex is -1 when the drop point is after every file and inside none
                        // of them. The user is told there is no record at that time.
                        if (!(tempindex < sdPlayBackList.size()) || !(tempindex >= 0)) {
                            IoCtrl.showMesg(ThreeCameraActivity.this, getString(R.string.live_time_no_record));
                            return;
                        }
                        curEvent = sdPlayBackList.get(tempindex);
                        // The drop point is in no file, so playback starts from the beginning of
                        // the chosen file.
                        curEvent.moveindex = 0;
                        stopPlayBackPlay();
                        runOnUIDelay(() -> {
                            startPlayBackPlay();
                            // curEvent is a field, so it is read again when the delayed task runs.
                            // Another drag within the 500 ms can change it.
                            if (curEvent != null) {
                                int seconds = curEvent.timeDay.hour * 3600 + curEvent.timeDay.minute * 60 + curEvent.timeDay.second;
                                playbackTimeTv.setText(TimeRuleView.formatTimeHHmmss(seconds));
                                // Moves both rulers and both labels to the start of the file that
                                // will actually play, not to where the user dropped.
                                landPlaybackTimeTv.setText(TimeRuleView.formatTimeHHmmss(seconds));
                                playBackRuleTimeBar.setCurrentTime(seconds);
                                playBackLandRuleTimeBar.setCurrentTime(seconds);
                            }
                        }, 500);

                    } else if (nowPlayBackModeIsSD) {
                        // Reached only when the SD list is empty. The condition is always true
                        // here, since this branch is already the SD one.
                        IoCtrl.showMesg(ThreeCameraActivity.this, getString(R.string.live_day_no_record));
                    }
                } else {
                    // Set only on the cloud path. The SD path above clears it.
                    isSeeDownLoadCloud = true;
                    AudioManagerUtil.setRingtoneModel(getApplicationContext());
                    if (cloudPlayBackList.size() > 0) {
                        for (Iterator<AVIOCTRLDEFs.SAvEvent> iterator = cloudPlayBackList.iterator(); iterator.hasNext(); ) {
                            AVIOCTRLDEFs.SAvEvent model = iterator.next();
                            LogBox.v("----云存储：newTimeValue:" + newTimeValue + ",event.secindex:" + model.secindex + ",event.duration:" + model.duration);
                            // The start counts but the end does not. A drop at exactly secindex +
                            // duration belongs to the next file.
                            if (newTimeValue >= model.secindex && newTimeValue < model.secindex + model.duration) {
                                // The same thumbpath means this file is already loaded, so it
                                // seeks in place. Any other file has to be opened again after a
                                // delay.
                                if (cloudSAvEvent != null && model.thumbpath.equals(cloudSAvEvent.thumbpath)) {
                                    changeChannel = 0;
                                    cloudSAvEvent = model;
                                    //设置云存储位置
                                    cloudSAvEvent.moveindex = newTimeValue - cloudSAvEvent.secindex;
                                    isReadyPlayRecord = true;
                                    LogBox.v("---拖动，设置进度:" + (cloudSAvEvent.playtime + cloudSAvEvent.moveindex) + ",index:" + cloudPlayBackList.indexOf(cloudSAvEvent));
                                    cloudPlayBackVideoView.pause();
                                    playbackPlayAndStopIv.setImageResource(R.mipmap.center_ctr_stop);
                                    cloudSeekToBackPlay();
                                    try {
                                        // Blocks the calling thread for 200 ms between the seek
                                        // and the resume.
                                        Thread.sleep(200);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    cloudPlayBackVideoView.resume();
                                    LogBox.v("----云存储,拖动播放：newTimeValue:" + newTimeValue + ",event.secindex:" + model.secindex + ",event.duration:" + model.duration);
                                } else {
                                    Log.i("CamViewer", "===拖动，切换文件,上午垮到下午===");
                                    // changeChannel 1 marks a switch to another file. isOpenCloud
                                    // is cleared so that the new file is opened fresh.
                                    isOpenCloud = false;
                                    changeChannel = 1;
                                    cloudSAvEvent = model;
                                    //设置云存储位置
                                    cloudSAvEvent.moveindex = newTimeValue - cloudSAvEvent.secindex;
                                    LogBox.v("----云存储,拖动切换文件，上午垮到下午：newTimeValue：" + newTimeValue + ",event.secindex:" + model.secindex + ",event.duration:" + model.duration);
                                    runOnUIDelay(() -> {
                                        // Set just before the player is created, inside the
                                        // delayed task, so nothing that runs during the 1000 ms
                                        // wait sees it.
                                        noSeekToCloud = true;
                                        cloudCreateAVPlay();
                                    }, 1000);
                                }
                                Log.i("CamViewer", "-----model.secindex:" + cloudSAvEvent.secindex + "--playtime:" + cloudSAvEvent.playtime
                                        + "--moveindex:" + cloudSAvEvent.moveindex);
                                return;
                            }
                        }
                        // Always true on this path. The message shows only when the list has files
                        // but none covers the drop point. An empty cloud list shows nothing.
                        if (nowPlayBackModeIsSD == false) {
                            IoCtrl.showMesg(ThreeCameraActivity.this, getString(R.string.live_time_no_record));
                        }
                    }
                }
            }
        });

        //默认竖屏状态下
        playBackRuleTimeBar.setOnTimeChangedListener(new TimeRuleView.OnTimeChangedListener() {
            // Portrait ruler. It mirrors the landscape listener above.
            @Override
            public void onTimeChanged(int newTimeValue) // 时间更改时的监听器
            {
                // Playback is stopped only on the first move of a drag. The flag is cleared so
                // later moves in the same drag do not stop it again.
                if (isReadyPlayRecord) {
                    isReadyPlayRecord = false;
                    if (nowPlayBackModeIsSD) {
                        stopPlayBackPlay();
                    } else {
                        if (cloudPlayBackVideoView.isPlaying()) {
                            cloudPlayBackVideoView.pause();
                        }
                    }
                }
                if (nowIsLiveMode == false) {
                    nowTimeRecord = newTimeValue;
                    playbackTimeTv.setText(TimeRuleView.formatTimeHHmmss(newTimeValue));
                    landPlaybackTimeTv.setText(TimeRuleView.formatTimeHHmmss(newTimeValue));
                }
            }

            @Override
            public void onScale(float newScale) // 比例大小更改监听器
            {

            }

            @Override
            public void onTimeChangeEnd(int newTimeValue) // 结束时的监听
            {
                // Unlike the landscape listener, the SD path here leaves isSeeDownLoadCloud
                // unchanged.
                if (nowPlayBackModeIsSD && sdPlayBackList.size() > 0) {
                    playbackTimeTv.setText(TimeRuleView.formatTimeHHmmss(newTimeValue));
                    landPlaybackTimeTv.setText(TimeRuleView.formatTimeHHmmss(newTimeValue));

                    int tempindex = -1;
                    for (Iterator<AVIOCTRLDEFs.SAvEvent> iterator = sdPlayBackList.iterator(); iterator.hasNext(); ) {
                        AVIOCTRLDEFs.SAvEvent tempevent = iterator.next();
                        int secindex = tempevent.timeDay.hour * 3600 + tempevent.timeDay.minute * 60 + tempevent.timeDay.second;
                        LogBox.v("----本地回放当个文件数据比较：newTimeValue：" + newTimeValue + ",secindex:" + secindex + ",tempevent.duration:"
                                + tempevent.duration + ",文件时间：" + TimeRuleView.formatTimeHHmmss(secindex));
                        if (newTimeValue >= secindex && newTimeValue <= secindex + tempevent.duration) {
                            curEvent = tempevent;
                            curEvent.moveindex = newTimeValue - secindex;
                            LogBox.v("----本地回放当个文件数据比较：curEvent.moveindex," + curEvent.moveindex + "," +
                                    "文件时间：" + TimeRuleView.formatTimeHHmmss(secindex) + ",当前时间：" + TimeRuleView.formatTimeHHmmss(newTimeValue));
                            stopPlayBackPlay();
                            runOnUIDelay(() -> startPlayBackPlay(), 500);
                            return;
                        } else if (newTimeValue < secindex) {
                            tempindex = sdPlayBackList.indexOf(tempevent);
                        }
                    }
                    // Valid only when some file starts after the drop point. Otherwise the user is
                    // told there is no record at that time.
                    if (tempindex < sdPlayBackList.size() && tempindex >= 0) {
                        curEvent = sdPlayBackList.get(tempindex);
                        curEvent.moveindex = 0;
                        stopPlayBackPlay();
                        runOnUIDelay(() -> {
                            startPlayBackPlay();
                            if (curEvent != null) {
                                int seconds = curEvent.timeDay.hour * 3600 + curEvent.timeDay.minute * 60 + curEvent.timeDay.second;
                                playbackTimeTv.setText(TimeRuleView.formatTimeHHmmss(seconds));
                                landPlaybackTimeTv.setText(TimeRuleView.formatTimeHHmmss(seconds));
                                playBackRuleTimeBar.setCurrentTime(seconds);
                                playBackLandRuleTimeBar.setCurrentTime(seconds);
                            }
                        }, 500);
                    } else {
                        IoCtrl.showMesg(ThreeCameraActivity.this, getString(R.string.live_time_no_record));
                    }
                } else if (nowPlayBackModeIsSD) {
                    // SD mode with an empty list means the day has no SD recordings.
                    IoCtrl.showMesg(ThreeCameraActivity.this, getString(R.string.live_day_no_record));
                } else {
                    isSeeDownLoadCloud = true;
                    AudioManagerUtil.setRingtoneModel(getApplicationContext());
                    if (cloudPlayBackList.size() > 0) {
                        for (Iterator<AVIOCTRLDEFs.SAvEvent> iterator = cloudPlayBackList.iterator(); iterator.hasNext(); ) {
                            AVIOCTRLDEFs.SAvEvent model = iterator.next();
                            LogBox.v("----云存储：newTimeValue:" + newTimeValue + ",event.secindex:" + model.secindex + ",event.duration:" + model.duration);
                            if (newTimeValue >= model.secindex && newTimeValue < model.secindex + model.duration) {
                                if (cloudSAvEvent != null && model.thumbpath.equals(cloudSAvEvent.thumbpath)) {
                                    changeChannel = 0;
                                    cloudSAvEvent = model;
                                    //设置云存储位置
                                    cloudSAvEvent.moveindex = newTimeValue - cloudSAvEvent.secindex;
                                    isReadyPlayRecord = true;
                                    LogBox.v("---拖动，设置进度:" + (cloudSAvEvent.playtime + cloudSAvEvent.moveindex) + ",index:" + cloudPlayBackList.indexOf(cloudSAvEvent));
                                    cloudPlayBackVideoView.pause();
                                    playbackPlayAndStopIv.setImageResource(R.mipmap.center_ctr_stop);
                                    cloudSeekToBackPlay();
                                    try {
                                        // Blocks the calling thread for 200 ms between the seek
                                        // and the resume.
                                        Thread.sleep(200);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    cloudPlayBackVideoView.resume();
                                    LogBox.v("----云存储,拖动播放：newTimeValue:" + newTimeValue + ",event.secindex:" + model.secindex + ",event.duration:" + model.duration);
                                } else {
                                    Log.i("CamViewer", "===拖动，切换文件,上午垮到下午===");
                                    isOpenCloud = false;
                                    changeChannel = 1;
                                    cloudSAvEvent = model;
                                    //设置云存储位置
                                    cloudSAvEvent.moveindex = newTimeValue - cloudSAvEvent.secindex;
                                    LogBox.v("----云存储,拖动切换文件，上午垮到下午：newTimeValue：" + newTimeValue + ",event.secindex:" + model.secindex + ",event.duration:" + model.duration);
                                    runOnUIDelay(() -> {
                                        noSeekToCloud = true;
                                        cloudCreateAVPlay();
                                    }, 1000);
                                }
                                Log.i("CamViewer", "-----model.secindex:" + cloudSAvEvent.secindex + "--playtime:" + cloudSAvEvent.playtime
                                        + "--moveindex:" + cloudSAvEvent.moveindex);
                                return;
                            }
                        }
                        // Always true on this branch. An empty cloud list shows no message.
                        if (nowPlayBackModeIsSD == false) {
                            IoCtrl.showMesg(ThreeCameraActivity.this, getString(R.string.live_time_no_record));
                        }
                    }

                }

            }

        });
    }
}
