package com.belsato.hapseemate.ac;

import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.dialog.CloudDeleteRunningNewDialog;
import com.belsato.hapseemate.ui.dialog.CloudDownloadRunningDialog;
import com.belsato.hapseemate.ui.dialog.CloudResultDialog;
import com.belsato.hapseemate.ui.dialog.old.ProgressDialogMesg;
import com.belsato.hapseemate.ui.old.rule.TimeRuleView;
import com.belsato.own.box.DataTransUtil;
import com.belsato.own.box.DateUtils;
import com.belsato.own.box.IoCtrl;
import com.belsato.own.box.LogBox;
import com.belsato.own.box.ThreadManager;
import com.belsato.own.box.Util;
import com.belsato.own.md.mate.CameraMate;
import com.belsato.own.md.net.Base;
import com.belsato.own.md.net.CloudDownloadBean;
import com.belsato.own.md.net.CloudMonthFlgBean;
import com.belsato.own.md.net.CloudMonthTsBean;
import com.belsato.own.md.net.CloudTsBean;
import com.belsato.own.md.net.CloudTsDataBean;
import com.belsato.own.net.base.OneResponse;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.tutk.IOTC.AVIOCTRLDEFs;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import xyz.doikki.videoplayer.player.VideoView;

// Cloud playback and cloud storage handling. Members used here but declared elsewhere in this class:
//   private void initRuleData()
//   private void getLocalCloudListForDay()
//   private void noCloudTsEventData()
//   private void setControlClickable(boolean clickable)
public class ThreeCameraActivity extends AppCompatActivity implements IpCamInterFace {

    private CameraMate cameraMate;
    private VideoView cloudPlayBackVideoView;
    private TextView playbackTimeTv;
    private TextView landPlaybackTimeTv;
    private TimeRuleView playBackRuleTimeBar;
    private TimeRuleView playBackLandRuleTimeBar;
    private String did;
    private String downPath;

    private List<AVIOCTRLDEFs.SAvEvent> cloudPlayBackList = Collections.synchronizedList(new ArrayList<>());
    private List<CloudTsBean> cloudTsBeanList = Collections.synchronizedList(new ArrayList<>());
    private String queryDate;
    private boolean isCloudMonflg = false;
    public CloudDownloadRunningDialog cloudDownloadRunningDialog = null;

    private ProgressDialogMesg loadCloudProgressDialogMesg;
    /**
     * One byte per day of the month, index day-1, where 1 means a recording exists.
     */
    private byte[] cloudDayFlags = new byte[32];
    private String cloudYearMonthFlags = "YYYYMM";
    private CloudDeleteRunningNewDialog cloudDeleteRunningNewDialog;

    /**
     * Fills cloudPlayBackList and cloudTsBeanList from the day's cloud segment listing.
     */
    class CloudTsEvent extends OneResponse<CloudMonthTsBean> {
        @Override
        public void onResponse(CloudMonthTsBean response) {
            super.onResponse(response);
            if (response == null || response.date == null) {
                noCloudTsEventData();
                return;
            }
            // Only a reply for the day asked for is used. queryDate without its dashes must equal
            // the returned date, so a late reply for another day is dropped.
            if (!response.date.equals(queryDate.replace("-", ""))) {
                return;
            }

            // Parsing runs on a pool thread, so the lists are synchronized and the ruler is
            // rebuilt through runOnUiThread.
            ThreadManager.getThreadPollProxy().execute(() -> {
                List<CloudTsDataBean> data = response.getData();
                cloudPlayBackList.clear();
                cloudTsBeanList.clear();
                if (data != null && data.size() > 0) {
                    for (int i = 0; i < data.size(); i++) {
                        CloudTsDataBean tsDataBean = data.get(i);
                        List<CloudTsBean> tsBeans = tsDataBean.getList();
                        cloudTsBeanList.addAll(tsBeans);
                        for (int m = 0; m < tsBeans.size(); m++) {
                            CloudTsBean tsBean = tsBeans.get(m);
                            tsBean.setPlayUri(tsDataBean.getPlayUrl());
                            // tslt must be numeric, or parseInt throws here, outside the try block
                            // below.
                            int tslt = Integer.parseInt(tsBean.getTslt());
                            String ts = tsBean.getTs();
                            AVIOCTRLDEFs.SAvEvent event = null;
                            if (!TextUtils.isEmpty(ts)) {
                                // ts is read as one channel digit followed by HHmmss and must hold
                                // at least 7 digits. For "1083015" that gives channel 1 and
                                // secindex 8*3600 + 30*60 + 15 = 30615.
                                String channel = ts.substring(0, 1);
                                String hour = ts.substring(1, 3);
                                String minute = ts.substring(3, 5);
                                String second = ts.substring(5, 7);
                                int secindex = Integer.parseInt(hour) * 60 * 60 + Integer.parseInt(minute) * 60 + Integer.parseInt(second);
                                event = new AVIOCTRLDEFs.SAvEvent(0, Integer.parseInt(channel),
                                        secindex, tslt, 0);
                            } else {
                                LogBox.v("----出现TS为空");
                                event = new AVIOCTRLDEFs.SAvEvent(0, 0,
                                        0, tslt, 0);
                            }
                            // thumbpath holds the play URL, which the offset loop uses as the key
                            // for grouping segments of the same file.
                            event.thumbpath = tsDataBean.getPlayUrl();
                            cloudPlayBackList.add(event);

                        }

                    }

                } else {
                    // Both lists are already cleared, so the empty state is shown over emptied
                    // data.
                    noCloudTsEventData();
                    return;
                }
                try {
                    if (cloudPlayBackList.size() > 0) {
                        // Sorting by start second makes "before" in the offset loop mean earlier
                        // in time. The subtraction cannot overflow because secindex stays within
                        // one day.
                        Collections.sort(cloudPlayBackList, (o1, o2) -> o1.secindex - o2.secindex);
                        List<AVIOCTRLDEFs.SAvEvent> list = new ArrayList<>();
                        for (AVIOCTRLDEFs.SAvEvent event : cloudPlayBackList) {
                            list.add(event);
                        }

                        // A single segment always plays from offset 0, and its channel is reset to
                        // 0.
                        if (cloudPlayBackList.size() == 1) {
                            AVIOCTRLDEFs.SAvEvent event = cloudPlayBackList.get(0);
                            event.playtime = 0;
                            event.endProgressIndex = event.duration;
                            event.channel = 0;
                        } else {
                            // Each event's playtime is the summed duration of the entries before
                            // it that share its play URL, so it is the seek offset inside that
                            // file. For durations 10, 20 and 15 on one URL the offsets are 0, 10
                            // and 30. An entry with a null URL gets 0.
                            int sum = 0;
                            for (int m = 0; m < cloudPlayBackList.size(); m++) {
                                AVIOCTRLDEFs.SAvEvent event1 = cloudPlayBackList.get(m);
                                sum = 0;
                                for (int n = 0; n < cloudPlayBackList.size(); n++) {
                                    AVIOCTRLDEFs.SAvEvent event2 = cloudPlayBackList.get(n);
                                    if (event1.thumbpath == null) {
                                        continue;
                                    }
                                    if (event2.thumbpath == null || ((!event2.thumbpath.equals(event1.thumbpath)))) {
                                        continue;
                                    }
                                    // The scan stops at the first entry with the same start
                                    // second, so two entries with equal secindex in one file get
                                    // the same offset.
                                    if (event1.secindex == event2.secindex) {
                                        break;
                                    } else {
                                        sum += event2.duration;
                                    }
                                }
                                //  遍历本轮并找出累计的时间
                                event1.playtime = sum;
                                event1.endProgressIndex = event1.duration;
                            }
                        }

                        runOnUiThread(() -> {
                            initRuleData();
                        });
                    } else {
                        return;
                    }
                } catch (Exception throwables) {
                    throwables.printStackTrace();
                }

            });

        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
        }
    }

    /**
     * Marks which days of the queried month have cloud recordings.
     */
    class CloudMonthFlgEvent extends OneResponse<CloudMonthFlgBean> {
        @Override
        public void onResponse(CloudMonthFlgBean response) {
            super.onResponse(response);
            LogBox.v("---获取云存储月标识：" + response.toString());
            int code = response.getCode();
            // The flags are rebuilt on every reply. Day d sets index d-1, so only days 1 to 32
            // fit.
            cloudDayFlags = new byte[32];
            // Records which year and month the flags belong to.
            cloudYearMonthFlags = DateUtils.getDateValue(queryDate, 1) + DateUtils.getDateValue(queryDate, 2);
            if (code == 0) {
                List<String> data = response.getData();
                if (data != null && data.size() > 0) {
                    for (String day : data) {
                        cloudDayFlags[Integer.parseInt(day) - 1] = 1;
                    }
                    LogBox.v("---月标识转换:" + DataTransUtil.bytesToHexString(cloudDayFlags));
                }
            }

            // Only the first reply picks the start state. Later replies only refresh the flags.
            if (!isCloudMonflg) {
                isCloudMonflg = true;
                if (cloudDayFlags[DateUtils.getDay(queryDate) - 1] == 1) {
                    setControlClickable(true);
                    initRuleData();
                    getLocalCloudListForDay();
                } else {
                    // With no recording that day, controls are disabled, the loading dialog is
                    // closed, and both time labels and rulers go back to 0.
                    setControlClickable(false);
                    IoCtrl.showMesg(ThreeCameraActivity.this, getString(R.string.live_day_no_record));
                    if (loadCloudProgressDialogMesg != null) {
                        loadCloudProgressDialogMesg.dismiss();
                        loadCloudProgressDialogMesg = null;
                    }
                    playbackTimeTv.setText(TimeRuleView.formatTimeHHmmss(0));
                    landPlaybackTimeTv.setText(TimeRuleView.formatTimeHHmmss(0));
                    playBackRuleTimeBar.setCurrentTime(0);
                    playBackLandRuleTimeBar.setCurrentTime(0);

                    initRuleData();
                }
            }

        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            LogBox.v("---获取月标识出错：" + error.toString());
        }
    }

    /**
     * Starts the download dialog with the returned file list.
     */
    class CloudDownloadEvent extends OneResponse<CloudDownloadBean> {
        @Override
        public void onResponse(CloudDownloadBean response) {
            super.onResponse(response);
            if (response == null || response.code != 0) {
                return;
            } else {
                ArrayList<String> data = response.getData();
                if (data != null && data.size() > 0) {
                    // A null directory means no storage is available, so playback resumes and
                    // nothing is downloaded.
                    String videoPathByDid = Util.getVideoPathByDid(ThreeCameraActivity.this, cameraMate.did);
                    if (videoPathByDid == null) {
                        IoCtrl.showMesg(ThreeCameraActivity.this, getText(R.string.insert_sdcare).toString());
                        cloudPlayBackVideoView.resume();
                        return;
                    }
                    if (cloudDownloadRunningDialog != null) {
                        cloudDownloadRunningDialog = null;
                    }
                    // The target path is the device directory, then the camera name, then
                    // downPath.
                    cloudDownloadRunningDialog = new CloudDownloadRunningDialog(ThreeCameraActivity.this,
                            videoPathByDid + cameraMate.name + downPath, response.getData());
                } else {
                    cloudPlayBackVideoView.resume();
                }

            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            LogBox.v("---下载云存储出错：" + error.toString());
        }
    }

    /**
     * Closes the delete progress dialog, then shows result type 2 on success or 3 on failure.
     */
    class DeletCloudTsEvent extends OneResponse<Base> {
        @Override
        public void onResponse(Base response) {
            super.onResponse(response);
            int code = response.code;
            if (cloudDeleteRunningNewDialog != null) {
                cloudDeleteRunningNewDialog.dismiss();
            } else {
                LogBox.e("---云存储cloudDeleteRunningNewDialog is null");
            }
            if (code == 0) {
                new CloudResultDialog(ThreeCameraActivity.this, 2);
            } else {
                new CloudResultDialog(ThreeCameraActivity.this, 3);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            LogBox.v("---删除云存储出错：" + error.toString());
        }
    }
}
