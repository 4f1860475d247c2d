package com.belsato.hapseemate.ac;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.dialog.old.ProgressDialogMesg;
import com.belsato.hapseemate.ui.old.rule.TimeRuleView;
import com.belsato.own.box.AudioManagerUtil;
import com.belsato.own.box.DateUtils;
import com.belsato.own.box.IoCtrl;
import com.belsato.own.box.LogBox;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.util.NetworkUtil;
import com.tutk.IOTC.AVIOCTRLDEFs;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import xyz.doikki.videoplayer.player.VideoView;

/**
 * Plays back recordings from SD card or cloud events, keeping two time bars and two time labels
 * (portrait and landscape) in step.
 */
public class ThreeCameraActivity extends AppCompatActivity implements IpCamInterFace {

    private VideoView cloudPlayBackVideoView;
    private TextView playbackTimeTv, landPlaybackTimeTv;
    private ImageView playbackPlayAndStopIv;

    private boolean nowPlayBackModeIsSD = true;
    private TimeRuleView playBackRuleTimeBar, playBackLandRuleTimeBar;

    private boolean isSeeDownLoadCloud = false;

    private ProgressDialogMesg loadCloudProgressDialogMesg;

    private int nowTimeRecord;
    private String queryDate;
    private List<AVIOCTRLDEFs.SAvEvent> sdPlayBackList = new ArrayList<>();
    private boolean isReadyPlayRecord = false;
    private List<AVIOCTRLDEFs.SAvEvent> cloudPlayBackList = Collections.synchronizedList(new ArrayList<>());
    private AVIOCTRLDEFs.SAvEvent cloudSAvEvent = null;
    private boolean isOpenCloud = false;
    private boolean noSeekToCloud = false;
    private AVIOCTRLDEFs.SAvEvent curEvent = null;

    /**
     * Rebuilds both time bars from the list for the current mode, then selects a starting event
     * and shows its time, or 00:00:00 when the list is empty.
     */
    private void changeRuleData() {
        List<TimeRuleView.TimePart> playBackDateList = new ArrayList<>();
        if (nowPlayBackModeIsSD) {
            if (sdPlayBackList != null && sdPlayBackList.size() > 0) {
                int sdIndex = sdPlayBackList.size();
                for (int i = 0; i < sdIndex; i++) {
                    AVIOCTRLDEFs.SAvEvent event = sdPlayBackList.get(i);
                    TimeRuleView.TimePart timePart = new TimeRuleView.TimePart();
                    // Seconds since midnight: 01:02:03 gives 3723. The part ends duration seconds
                    // later.
                    timePart.startTime = event.timeDay.hour * 3600 + event.timeDay.minute * 60 + event.timeDay.second;
                    timePart.endTime = timePart.startTime + event.duration;
                    timePart.eventtype = event.event;
                    playBackDateList.add(timePart);
                }
            }

            playBackLandRuleTimeBar.setTimePartList(playBackDateList);
            playBackRuleTimeBar.setTimePartList(playBackDateList);

            if (sdPlayBackList.size() > 0) {

                // SD picks entry 0 for the current day and the last entry for other days.
                if (queryDate.equals(DateUtils.getCurrentDay())) {
                    curEvent = sdPlayBackList.get(0);
                } else {
                    curEvent = sdPlayBackList.get(sdPlayBackList.size() - 1);
                }

                startPlayBackPlay();
                int currentRecordTime = curEvent.timeDay.hour * 3600
                        + curEvent.timeDay.minute * 60
                        + curEvent.timeDay.second;

                playBackRuleTimeBar.setCurrentTime(currentRecordTime);
                playBackLandRuleTimeBar.setCurrentTime(currentRecordTime);
                int finalCurrentRecordTime = currentRecordTime;
                // Text views are updated on the UI thread.
                runOnUiThread(() -> {
                    playbackTimeTv.setText(TimeRuleView.formatTimeHHmmss(finalCurrentRecordTime));
                    landPlaybackTimeTv.setText(TimeRuleView.formatTimeHHmmss(finalCurrentRecordTime));
                });
            } else {
                playBackRuleTimeBar.setCurrentTime(0);
                playBackLandRuleTimeBar.setCurrentTime(0);
                runOnUiThread(() -> {
                    playbackTimeTv.setText(TimeRuleView.formatTimeHHmmss(0));
                    landPlaybackTimeTv.setText(TimeRuleView.formatTimeHHmmss(0));
                });
            }
        } else {
            AudioManagerUtil.setRingtoneModel(getApplicationContext());

            if (cloudPlayBackList != null) {
                int cloudIndex = cloudPlayBackList.size();

                for (int i = 0; i < cloudIndex; i++) {
                    TimeRuleView.TimePart timePart = new TimeRuleView.TimePart();
                    // Cloud entries carry their start as secindex, already in seconds of day.
                    timePart.startTime = cloudPlayBackList.get(i).secindex;
                    timePart.endTime = timePart.startTime + cloudPlayBackList.get(i).duration;
                    timePart.eventtype = cloudPlayBackList.get(i).event;

                    playBackDateList.add(timePart);
                }

                playBackLandRuleTimeBar.setTimePartList(playBackDateList);
                playBackRuleTimeBar.setTimePartList(playBackDateList);

                if (cloudIndex > 0) {
                    // An event is chosen and a player created only when none is selected yet.
                    // Otherwise the time display is reset to 0.
                    if (cloudSAvEvent == null) {
                        // Cloud picks the last entry for the current day and the first for other
                        // days, the reverse of the SD branch.
                        if (queryDate.equals(DateUtils.getCurrentDay())) {
                            cloudSAvEvent = cloudPlayBackList.get(cloudIndex - 1);
                            LogBox.v("--云存储当天," + cloudSAvEvent.toString());
                        } else {
                            cloudSAvEvent = cloudPlayBackList.get(0);
                            LogBox.v("---云存储不是当天：" + cloudSAvEvent.toString());
                        }

                        // isOpenCloud is cleared before creating the player so its prepared
                        // callback performs the setup in cloudPreparedPlay.
                        nowTimeRecord = cloudSAvEvent.secindex;
                        isOpenCloud = false;
                        cloudCreateAVPlay();

                        playbackTimeTv.setText(TimeRuleView.formatTimeHHmmss(cloudSAvEvent.secindex));
                        landPlaybackTimeTv.setText(TimeRuleView.formatTimeHHmmss(cloudSAvEvent.secindex));

                        playBackRuleTimeBar.setCurrentTime(cloudSAvEvent.secindex);
                        playBackLandRuleTimeBar.setCurrentTime(cloudSAvEvent.secindex);
                    } else {
                        playbackTimeTv.setText(TimeRuleView.formatTimeHHmmss(0));
                        landPlaybackTimeTv.setText(TimeRuleView.formatTimeHHmmss(0));
                        playBackRuleTimeBar.setCurrentTime(0);
                        playBackLandRuleTimeBar.setCurrentTime(0);
                    }
                } else {
                    playbackTimeTv.setText(TimeRuleView.formatTimeHHmmss(0));
                    landPlaybackTimeTv.setText(TimeRuleView.formatTimeHHmmss(0));
                    playBackRuleTimeBar.setCurrentTime(0);
                    playBackLandRuleTimeBar.setCurrentTime(0);
                }
            } else {
                playbackTimeTv.setText(TimeRuleView.formatTimeHHmmss(0));
                landPlaybackTimeTv.setText(TimeRuleView.formatTimeHHmmss(0));
                playBackRuleTimeBar.setCurrentTime(0);
                playBackLandRuleTimeBar.setCurrentTime(0);
            }
        }
    }

    private boolean isPlayBackStartPlay = false; //回放是否开始播放，状态位

    /**
     * Runs on the UI thread. Does nothing if no event is selected.
     */
    private void cloudSeekToBackPlay() {
        runOnUiThread(() -> {
            if (cloudSAvEvent != null) {
                isPlayBackStartPlay = true;
                // seekTo takes milliseconds. Playtime 20 plus moveindex 5 seeks to 25000.
                cloudPlayBackVideoView.seekTo((cloudSAvEvent.playtime + cloudSAvEvent.moveindex) * 1000);
            }
        });
    }

    /**
     * Serialised so two loads cannot interleave release, setUrl and start on the same player.
     */
    private synchronized void cloudCreateAVPlay() {
        // Set before the checks, so it is true even when no URL is loaded.
        isSeeDownLoadCloud = true;

        if (cloudSAvEvent != null && cloudPlayBackVideoView != null) {
            String url = cloudSAvEvent.thumbpath;
            if (url == null || url.length() == 0) {
                return;
            }

            // The ticker counts from the start of the event.
            cloudSAvEvent.moveindex = 0;

            // The previous stream is released before the new URL is set.
            cloudPlayBackVideoView.release();
            cloudPlayBackVideoView.setLooping(false);
            cloudPlayBackVideoView.setUrl(url);
            cloudPlayBackVideoView.addOnStateChangeListener(new VideoView.OnStateChangeListener() {
                @Override
                public void onPlayerStateChanged(int playerState) {

                }

                @Override
                public void onPlayStateChanged(int playState) {
                    // Only error, prepared and completed states drive the cloud playback logic.
                    // Others are ignored.
                    switch (playState) {
                        case VideoView.STATE_ERROR:
                            LogBox.e("---播放出错");
                            cloudPlayError();
                            break;
                        case VideoView.STATE_PREPARED:
                            LogBox.e("---准备播放 : " + isOpenCloud);
                            cloudPreparedPlay();
                            break;
                        case VideoView.STATE_PLAYBACK_COMPLETED:
                            LogBox.e("---播放完成");
                            cloudPlayEnd();
                            break;
                        default:
                            break;
                    }
                }
            });
            cloudPlayBackVideoView.start();
            playbackPlayAndStopIv.setImageResource(R.mipmap.center_ctr_stop);
            isPlayBackStartPlay = true;
        }
    }

    private int changeChannel = 0;

    //预设位置
    private void cloudPresetIndex() {
        if (cloudSAvEvent != null) {
            LogBox.v("----预设位置通道presetIndex：" + changeChannel);
            if (changeChannel == 0) {
                // Channel 0 presets a position only for the current day and when more than one
                // event exists.
                if (cloudPlayBackList.size() > 1) {
                    if (queryDate.equals(DateUtils.getCurrentDay())) {
                        int indexCount = cloudPlayBackList.indexOf(cloudSAvEvent);
                        LogBox.v("---文件索引通道0:" + indexCount);
                        if (isCloudPlayError) {
                            LogBox.v("---云存储当天,提前预设到上一个结束位置00，" + cloudPlayErrorIndex + ",总长度：" + cloudPlayBackVideoView.getDuration());
                            // Resume where cloudPlayError recorded the position. Both error fields
                            // are cleared so a later prepare does not reuse them.
                            cloudPlayBackVideoView.skipPositionWhenPlay(cloudPlayErrorIndex);
                            cloudPlayErrorIndex = 0;
                            isCloudPlayError = false;
                        } else {
                            LogBox.v("---云存储当天,提前预设到上一个结束位置0，" + ((int) cloudPlayBackVideoView.getDuration() - cloudSAvEvent.duration * 1000) + ",总长度：" + cloudPlayBackVideoView.getDuration());
                            // Same rule as for a new file: file length minus event duration times
                            // 1000.
                            cloudPlayBackVideoView.skipPositionWhenPlay(Long.valueOf(cloudPlayBackVideoView.getDuration() - cloudSAvEvent.duration * 1000).intValue());
                        }
                    }
                }
            } else {
                int index = cloudPlayBackList.indexOf(cloudSAvEvent);
                LogBox.v("---文件索引通道1:" + index);

                if (index == 0) {
                    LogBox.v("---云存储当天,提前预设到上一个结束位置1，" + cloudSAvEvent.moveindex * 1000);
                    // First list entry: start at moveindex seconds into the file.
                    cloudPlayBackVideoView.skipPositionWhenPlay(cloudSAvEvent.moveindex * 1000);
                } else {
                    AVIOCTRLDEFs.SAvEvent proEvent = cloudPlayBackList.get(index - 1);
                    if (proEvent.thumbpath.equals(cloudSAvEvent.thumbpath)) {
                        LogBox.v("---云存储当天,提前预设到上一个结束位置2，" + (proEvent.endProgressIndex + cloudSAvEvent.moveindex) * 1000);
                        LogBox.v("---云存储当天,提前预设到上一个结束位置2，proEvent.endProgressIndex：" + proEvent.endProgressIndex + ",curEvent.moveindex:" + cloudSAvEvent.moveindex);
                        // Same file as the previous entry: the position is that entry's
                        // endProgressIndex plus moveindex, in seconds, times 1000.
                        // endProgressIndex 30 with moveindex 0 gives 30000 ms.
                        cloudPlayBackVideoView.skipPositionWhenPlay((proEvent.endProgressIndex + cloudSAvEvent.moveindex) * 1000);
                    } else {
                        LogBox.v("---云存储当天,提前预设到上一个结束位置3，" + (cloudPlayBackVideoView.getDuration() - cloudSAvEvent.duration * 1000) + ",总长度：" + cloudPlayBackVideoView.getDuration());
                        // Different file: start at the last event.duration seconds of it. A 120000
                        // ms file with duration 60 starts at 60000 ms.
                        cloudPlayBackVideoView.skipPositionWhenPlay((int) (cloudPlayBackVideoView.getDuration() - cloudSAvEvent.duration * 1000));
                    }
                }
            }
            playbackTimeTv.setText(TimeRuleView.formatTimeHHmmss(cloudSAvEvent.secindex));
            landPlaybackTimeTv.setText(TimeRuleView.formatTimeHHmmss(cloudSAvEvent.secindex));

            playBackRuleTimeBar.setCurrentTime(cloudSAvEvent.secindex);
            playBackLandRuleTimeBar.setCurrentTime(cloudSAvEvent.secindex);
        }

    }

    private void cloudPreparedPlay() {
        // Runs once per loaded file. isOpenCloud is cleared before each load and set here, so
        // repeated STATE_PREPARED events are ignored, and so are events in SD mode.
        if (isOpenCloud == false && !nowPlayBackModeIsSD) {
            isOpenCloud = true;
            isReadyPlayRecord = true;
            playbackPlayAndStopIv.setVisibility(View.GONE);
            cloudPlayBackVideoView.setVisibility(View.VISIBLE);

            cloudPresetIndex();
            if (loadCloudProgressDialogMesg != null && loadCloudProgressDialogMesg.isShowing()) {
                loadCloudProgressDialogMesg.dismiss();
                loadCloudProgressDialogMesg = null;
            }
            if (cloudSAvEvent != null) {
                // Ticker starts 150 ms after prepare and only with a selected event.
                runOnUIDelay(this::setCloudTimeTicker, 150);
            }

            if (noSeekToCloud) {
                noSeekToCloud = false;
                // Remove before posting so at most one delayed seek is pending.
                removeRunOnUIDelay(this::cloudSeekToBackPlay);
                runOnUIDelay(this::cloudSeekToBackPlay, 800);
            }
        }
    }

    private void cloudPlayEnd() {
        isPlayBackStartPlay = false;
        if (cloudPlayBackList.size() > 0 && cloudSAvEvent != null) {
            int ind = cloudPlayBackList.indexOf(cloudSAvEvent);
            LogBox.e("---播放结束，ind：" + ind);
            // Position at completion, kept in the same field the error path uses.
            cloudPlayErrorIndex = (int) cloudPlayBackVideoView.getCurrentPosition();
            // The last entry of the day ends playback: ticker removed, selection cleared, play
            // icon shown.
            if (ind == cloudPlayBackList.size() - 1) {
                LogBox.e("---播放结束，该天最后一个文件");
                IoCtrl.showMesg(this, getString(R.string.play_record_play_finished));
                isOpenCloud = false;
                cloudSAvEvent = null;
                isReadyPlayRecord = false;
                removeRunOnUIDelay(this::setCloudTimeTicker);
                playbackPlayAndStopIv.setImageResource(R.mipmap.center_ctr_play);
            } else {
                LogBox.e("---播放结束，该天上午最后一个文件，垮到下午");
                if (ind >= cloudPlayBackList.size()) {
                    IoCtrl.showMesg(this, getString(R.string.play_record_play_finished));
                    cloudSAvEvent = null;
                    isOpenCloud = false;
                    isReadyPlayRecord = false;
                    removeRunOnUIDelay(this::setCloudTimeTicker);
                    playbackPlayAndStopIv.setImageResource(R.mipmap.center_ctr_play);
                }
            }
        }
    }

    private int cloudPlayErrorIndex = 0;
    private boolean isCloudPlayError = false;

    private void cloudPlayError() {
        isPlayBackStartPlay = false;
        if (loadCloudProgressDialogMesg != null) {
            loadCloudProgressDialogMesg.dismiss();
            loadCloudProgressDialogMesg = null;
        }
        if (cloudSAvEvent != null) {
            int ind = cloudPlayBackList.indexOf(cloudSAvEvent);
            // On error, step back to the previous entry when one exists. Entry 0 stays selected.
            if (ind > 0) {
                cloudSAvEvent = cloudPlayBackList.get(ind - 1);
            }
        }
        isCloudPlayError = true;
        // Stored in milliseconds for cloudPresetIndex to resume from on the next prepare.
        cloudPlayErrorIndex = (int) cloudPlayBackVideoView.getCurrentPosition();
        LogBox.e("---播放出错,当前进度：" + cloudPlayErrorIndex);
        isReadyPlayRecord = false;
        // Stops the ticker and lets the next prepare run setup again.
        isOpenCloud = false;
        // Without a network the message names the network. Otherwise it names the file.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            IoCtrl.showMesg(this, getString(R.string.net_work_err));
        } else {
            IoCtrl.showMesg(this, getString(R.string.play_record_file_error));
        }
    }

    /**
     * Per-second clock for cloud playback. It advances the position inside the current event and
     * switches events at their end.
     */
    private void setCloudTimeTicker() {
        if (isOpenCloud) {
            int time = (int) cloudPlayBackVideoView.getCurrentPosition();
            boolean isPlaying = cloudPlayBackVideoView.isPlaying();
            int playState = cloudPlayBackVideoView.getCurrentPlayState();
            Log.e("云存储回放vlc", "playState: " + playState);
            // The clock advances only while the player reports a position above 0, is playing, and
            // is buffered or playing, so a stall does not move the time bar.
            if (time > 0 && isPlaying) {
                if (cloudPlayBackList != null && cloudPlayBackList.size() > 0) {
                    if (playState == VideoView.STATE_BUFFERED || playState == VideoView.STATE_PLAYING) {
                        isReadyPlayRecord = true;

                        if (cloudSAvEvent != null) {
                            int space = 1;
                            cloudSAvEvent.moveindex += space;

                            // Shown time is seconds of day: secindex 3600 plus moveindex 12 gives
                            // 3612, shown as 01:00:12.
                            nowTimeRecord = cloudSAvEvent.secindex + cloudSAvEvent.moveindex;
                            int finalNowTimeRecord = nowTimeRecord;
                            runOnUiThread(() -> {
                                playbackTimeTv.setText(TimeRuleView.formatTimeHHmmss(finalNowTimeRecord));
                                landPlaybackTimeTv.setText(TimeRuleView.formatTimeHHmmss(finalNowTimeRecord));
                                playBackRuleTimeBar.setCurrentTime(finalNowTimeRecord);
                                playBackLandRuleTimeBar.setCurrentTime(finalNowTimeRecord);
                                Log.e("云存储回放vlc", "" + finalNowTimeRecord);
                            });
                            int ind = cloudPlayBackList.indexOf(cloudSAvEvent);
                            // When the per-event counter reaches the event's duration in seconds,
                            // playback moves to the next list entry. Entries sharing a thumbpath
                            // are one file, so the running player just continues with moveindex
                            // reset. A different file is loaded fresh.
                            if (cloudSAvEvent.moveindex >= cloudSAvEvent.duration) {
                                if (ind == cloudPlayBackList.size() - 1) {
                                    isOpenCloud = false;
                                } else {
                                    int index = ind + 1;
                                    if (index <= cloudPlayBackList.size() - 1) {
                                        if (cloudSAvEvent.thumbpath.equals(cloudPlayBackList.get(index).thumbpath)) {
                                            cloudSAvEvent = cloudPlayBackList.get(index);
                                            cloudSAvEvent.moveindex = 0;
                                        } else {
                                            cloudSAvEvent = cloudPlayBackList.get(index);
                                            cloudSAvEvent.moveindex = 0;

                                            // Set before loading so the next STATE_PREPARED
                                            // schedules cloudSeekToBackPlay for the new file.
                                            noSeekToCloud = true;
                                            cloudCreateAVPlay();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Re-posts itself every 1000 ms only while isOpenCloud holds, so moveindex counts
            // whole seconds. Clearing isOpenCloud ends the loop.
            runOnUIDelay(this::setCloudTimeTicker, 1000);
        }
    }

}
