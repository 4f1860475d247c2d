package com.belsato.hapseemate.ac;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.dialog.CloudDeleteRunningNewDialog;
import com.belsato.hapseemate.ui.dialog.CloudDownloadRunningDialog;
import com.belsato.hapseemate.ui.dialog.CloudResultDialog;
import com.belsato.hapseemate.ui.dialog.old.ProgressDialogMesg;
import com.belsato.hapseemate.ui.old.rule.TimeRuleView;
import com.belsato.own.app.Opera;
import com.belsato.own.box.CommUtil;
import com.belsato.own.box.DateUtils;
import com.belsato.own.box.DeviceUtil;
import com.belsato.own.box.IoCtrl;
import com.belsato.own.box.LogBox;
import com.belsato.own.box.StringBox;
import com.belsato.own.box.Util;
import com.belsato.own.md.mate.CameraMate;
import com.belsato.own.md.net.Base;
import com.belsato.own.md.net.CloudTsBean;
import com.belsato.own.net.CloudDeleteNet;
import com.belsato.own.net.CloudDownloadNet;
import com.belsato.own.net.CloudMonthFlgNet;
import com.belsato.own.net.base.OneResponse;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.ixrelor.ipcam.lib.control.Ret_Cmd;
import com.google.zxing.activity.GGGGUtil;
import com.tutk.IOTC.AVIOCTRLDEFs;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import xyz.doikki.videoplayer.player.VideoView;

public class ThreeCameraActivity extends AppCompatActivity implements IpCamInterFace {
    private CameraMate cameraMate;
    private String did;//当前监控

    private boolean nowPlayBackModeIsSD = true;//当前回放模式（SD回放or Cloud回放）
    private boolean isJumpToSelectDayResume = false;//是否点击跳转日历
    private boolean isResume = false;

    private TextView playbackTimeTv;//回放时间
    private TextView landPlaybackTimeTv;//横屏回放时间


    private String queryDate;//查询时间
    private boolean nowIsLiveMode = true;//当前是否为直播模式


    private List<AVIOCTRLDEFs.SAvEvent> sdPlayBackList = new ArrayList<>();//播放的某天SD卡文件集合
    private boolean isReadyPlayRecord = false;//是否是点击播放就绪

    /* ××××××云存储××××××*/
    private VideoView cloudPlayBackVideoView;//回放视频流播放器
    /**
     * Each call on the list is synchronized. Iterating over it still needs a lock on the list
     * itself.
     */
    private List<AVIOCTRLDEFs.SAvEvent> cloudPlayBackList = Collections.synchronizedList(new ArrayList<AVIOCTRLDEFs.SAvEvent>());//云存储播放集合
    private AVIOCTRLDEFs.SAvEvent cloudSAvEvent = null;//当前播放云
    private List<CloudTsBean> cloudTsBeanList = Collections.synchronizedList(new ArrayList<>());//云存储TS集合

    private TextView cloudSnapshotTv;//云存储截图
    private TextView cloudDownloadTv;//云存储下载
    private TextView cloudDeleteTv;//云存储删除

    //SD卡
    private byte[] exitDayFlags = new byte[32];//SD卡当前月月历
    private String yearAndMonthFlags = "YYYYMM";
    private AVIOCTRLDEFs.SAvEvent curEvent = null;//当前播放事件记录

    //设备当前播放模式（SD卡/云存储）滑动条
    private TimeRuleView playBackRuleTimeBar;
    private TimeRuleView playBackLandRuleTimeBar;

    //日期的时间显示
    private TextView playBackTimeDateTv;

    //云存储
    private boolean isCloudMonflg = false;//是否可查询云存储月标识

    //云存储操作对话框
    private ProgressDialogMesg loadCloudProgressDialogMesg;
    public CloudDownloadRunningDialog cloudDownloadRunningDialog = null;//云存储下载中对话框
    private CloudDeleteRunningNewDialog cloudDeleteRunningNewDialog = null;//云存储删除过程中对话框

    //云存储下载
    private String downPath;
    private String cloudYearMonthFlags = "YYYYMM";
    private byte[] cloudDayFlags = new byte[32];

    /**
     * Returns the number of whole calendar months between two yyyy-MM-dd dates; the day of month
     * is ignored. From November of one year to February of the next gives 12 + (1 - 10) = 3,
     * because Calendar.MONTH counts from 0. Dates in the same month return 1, never 0. A date that
     * fails to parse returns 0.
     */
    private int getMonthSpace(String date1, String date2) {
        int result = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Calendar c1 = Calendar.getInstance();
            Calendar c2 = Calendar.getInstance();
            c1.setTime(sdf.parse(date1));
            c2.setTime(sdf.parse(date2));

            int yearSpace = c2.get(Calendar.YEAR) - c1.get(Calendar.YEAR);
            int monthSpace = 0;
            if (yearSpace < 0) {
                yearSpace = -yearSpace;
                monthSpace = yearSpace * 12;
            } else if (yearSpace > 0) {
                monthSpace = yearSpace * 12;
            }
            monthSpace += (c2.get(Calendar.MONTH) - c1.get(Calendar.MONTH));
            if (monthSpace == 0) {
                return 1;
            } else {
                return Math.abs(monthSpace);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
    }

    private void onCloudDeleteDispose() {
        LogBox.e("---清除云存储列表数据onCloudDeleteDispose，停止播放");
        cloudPlayBackVideoView.release();
        cloudPlayBackList.clear();
        cloudTsBeanList.clear();
        cloudSAvEvent = null;
        isReadyPlayRecord = false;
        // The page returns to portrait once the cloud clip is gone.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (CommUtil.isNetworkAvailable(this)) {
            // cloudDayFlags is indexed by day of month minus one, so day 1 is index 0. After a
            // delete the day is marked as having no cloud record. This only happens while the
            // network is available.
            cloudDayFlags[DateUtils.getDay(queryDate) - 1] = 0;
            noCloudTsEventData();
        } else {
            IoCtrl.showMesg(this, getString(R.string.net_work_err));
        }
    }

    private void noCloudTsEventData() {
        // Posted to the UI thread so this may be called from any thread before the views are
        // reset.
        runOnUiThread(() -> {
            playbackTimeTv.setText(TimeRuleView.formatTimeHHmmss(0));
            landPlaybackTimeTv.setText(TimeRuleView.formatTimeHHmmss(0));
            playBackRuleTimeBar.setCurrentTime(0);
            playBackLandRuleTimeBar.setCurrentTime(0);
            initRuleData();
            LogBox.v("没有这天云存储文件数据");
        });
    }

    /**
     * Calendar.add carries across month ends, so the 31st of January gives the 1st of February.
     */
    private String getNexteDay(String time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        Date d = null;//定义并初始化日期
        try {
            d = formatter.parse(time);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Calendar startDT = Calendar.getInstance();
        startDT.setTime(d);
        startDT.add(Calendar.DAY_OF_MONTH, +1);

        return formatter.format(startDT.getTime());
    }

    /**
     * true enables all three cloud actions and false disables all three. There is no per-button
     * state.
     */
    private void setControlClickable(boolean isCloudFlag) {
        if (isCloudFlag) {
            cloudSnapshotTv.setClickable(true);
            cloudDownloadTv.setClickable(true);
            cloudDeleteTv.setClickable(true);
        } else {
            cloudSnapshotTv.setClickable(false);
            cloudDownloadTv.setClickable(false);
            cloudDeleteTv.setClickable(false);
        }
    }

    /**
     * Until the month flags have been fetched, this only requests them. After that, the flag for
     * queryDate's day decides whether the day's list loads.
     */
    private void getCloudMonthAndDayFlg() {
        if (!isCloudMonflg) {
            //获取云存储月信息
            new CloudMonthFlgNet(cameraMate.did, String.valueOf(0), DateUtils.getDateValue(queryDate, 1) + DateUtils.getDateValue(queryDate, 2), new CloudMonthFlgEvent());
        } else {
            if (cloudDayFlags[DateUtils.getDay(queryDate) - 1] == 1) {
                setControlClickable(true);
                initRuleData();
                getLocalCloudListForDay();
            } else {
                setControlClickable(false);
                IoCtrl.showMesg(this, getString(R.string.live_day_no_record));
                // Set to null after dismissing so later checks see no dialog open.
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

    //---------------------------Camer接口监听-----------------------------
    @Override
    public void onLanSearch(ArrayList<LanSearchData> arrayList) {

    }

    @Override
    public void onVideo(P2p_Action_Response p2p_action_response) {

    }

    @Override
    public void onConnect(P2p_Action_Response p2p_action_response) {
        // Reacts only while resumed, only to non-UDP responses, and only for the camera this page
        // shows. Responses for other dids leave cameraMate.online unchanged.
        if (isResume && !p2p_action_response.isUdpBack && did.equals(p2p_action_response.did)) {
            int ret_Connect = p2p_action_response.ret_Connect;
            // With 0 or 1, the live stream or SD playback is stopped. With 2, low-power cameras
            // start streaming directly and other cameras log in first.
            if (ret_Connect == 0 || ret_Connect == 1) {
                if (nowIsLiveMode) {
                    stopLive();
                } else {
                    //暂停播放SD卡录像
                    if (null != exitDayFlags) {
                        if (nowPlayBackModeIsSD) {
                            stopPlayBackPlay();
                        }
                    }
                }
            } else if (ret_Connect == 2) {
                if (DeviceUtil.isLowPowerCamera(cameraMate)) {
                    if (nowIsLiveMode) {
                        startLive();
                        getLightMode();
                        getBattery();
                        getDeviceInfo();
                        // ICCID is requested only for dev_type values that GGGGUtil accepts.
                        if (GGGGUtil.isGGGGType(cameraMate.dev_type)) {
                            getICCID();
                        }
                    } else {
                        //开始播放SD卡录像
                        if (null != exitDayFlags) {
                            if (nowPlayBackModeIsSD) {
                                startPlayBackPlay();
                            }
                        }
                    }
                } else {
                    loginDev();
                }
            }
            cameraMate.online = p2p_action_response.ret_Connect;
        }
    }

    /**
     * ThreadMode.MAIN delivers on the main thread, so these handlers touch views and dialogs
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRealFinish(Opera.DeleteDev realDeleted) {
        LogBox.v("---设置删除，关闭直播页面");
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRealCloudDownload(Opera.RealCloudDownloadNewDialog rcdnd) {
        LogBox.v("云存储下载:" + rcdnd.getPath() + ",StartTs:" + rcdnd.getStartTs() + ",DurationTime:" + rcdnd.getDurationTime());
        if (CommUtil.isNetworkAvailable(this)) {
            downPath = rcdnd.getPath();
            // Download requests use parts 1, 2 and 3 of queryDate joined together, together with
            // the clip's start ts and duration.
            String dateAndTime = DateUtils.getDateValue(queryDate, 1) + DateUtils.getDateValue(queryDate, 2) + DateUtils.getDateValue(queryDate, 3);
            new CloudDownloadNet(cameraMate.did, String.valueOf(0), dateAndTime, rcdnd.getStartTs(), rcdnd.getDurationTime(), new CloudDownloadEvent());
        } else {
            IoCtrl.showMesg(this, getString(R.string.net_work_err));
            // The cloud player is resumed on every early exit from download and delete.
            cloudPlayBackVideoView.resume();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onErrorCloudDownload(Opera.RealCloudDownloadDialog rcgd) {
        if (CommUtil.isNetworkAvailable(this)) {
            if (!StringBox.isBlank(Util.ak) && !StringBox.isBlank(Util.sk) && !StringBox.isBlank(Util.securitytoken)) {
                if (Util.getVideoPathByDid(this, cameraMate.did) == null) {
                    IoCtrl.showMesg(this, getText(R.string.insert_sdcare).toString());
                }
            } else {
                LogBox.v("------下载云视频异常-ak：" + StringBox.isBlank(Util.ak) + ",sk:" + StringBox.isBlank(Util.sk) + ",securitytoken:" + StringBox.isBlank(Util.securitytoken));
                IoCtrl.showMesg(this, getString(R.string.dl_cloud_result_warn));
            }
        } else {
            IoCtrl.showMesg(this, getString(R.string.net_work_err));
        }
        cloudPlayBackVideoView.resume();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRunningCloudDownload(Opera.RealCloudDownloadRunningDialog rcgd) {
        // The running dialog is dismissed and set to null before the result dialog is shown.
        if (cloudDownloadRunningDialog != null) {
            cloudDownloadRunningDialog.dismiss();
            cloudDownloadRunningDialog = null;
        }
        // No result dialog is shown once the activity is destroyed.
        if (!isDestroyed()) {
            if (rcgd.isOK()) {
                // Result dialog kinds: 0 download succeeded, 1 download failed, 2 delete
                // succeeded, 3 delete failed.
                new CloudResultDialog(this, 0);
            } else {
                new CloudResultDialog(this, 1);
            }
            cloudPlayBackVideoView.resume();
        }
    }

    class DeletCloudTsEvent extends OneResponse<Base> {
        @Override
        public void onResponse(Base base) {
            super.onResponse(base);
            int intValue = base.code;
            // Dismisses the running dialog, if one exists, before showing the delete result.
            if (cloudDeleteRunningNewDialog != null) {
                cloudDeleteRunningNewDialog.dismiss();
            } else {
                LogBox.e("---云存储cloudDeleteRunningNewDialog is null");
            }
            if (intValue == 0) {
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRealDeleteCloud(Opera.RealCloudDeleteDialogNew rcddn) {
        if (!CommUtil.isNetworkAvailable(this)) {
            IoCtrl.showMesg(this, getString(R.string.net_work_err));
            cloudPlayBackVideoView.resume();
            return;
        }
        cloudDeleteRunningNewDialog = new CloudDeleteRunningNewDialog(this);
        String dateAndTime = DateUtils.getDateValue(queryDate, 1) + DateUtils.getDateValue(queryDate, 2) + DateUtils.getDateValue(queryDate, 3);
        // The ts of the last entry is read before onCloudDeleteDispose clears cloudTsBeanList, so
        // this call must stay first. The list must be non-empty here, or get throws
        // IndexOutOfBoundsException.
        new CloudDeleteNet(cameraMate.did, String.valueOf(0), dateAndTime, cloudTsBeanList.get(cloudTsBeanList.size() - 1).getTs(), new DeletCloudTsEvent());
        // Clears the list and the player as soon as the delete request is sent. The outcome is
        // reported later by DeletCloudTsEvent.
        onCloudDeleteDispose();
    }


    @Override
    public void onCmdIn(P2p_Action_Response p2p_action_response) {
        if (isResume && did.equals(p2p_action_response.did)) {
            Ret_Cmd ret_Cmd = p2p_action_response.ret_CmdIn;
            byte[] cmdData = ret_Cmd.data;
            // Only the first element of ioCtrlType picks the handler. Types not listed here are
            // dropped.
            switch (ret_Cmd.ioCtrlType[0]) {
                case 2:
                    dealStartLiveRespData(cmdData);
                    break;
                case 6:
                    dealSpeakerResp(cmdData);
                    break;
                case 16:
                    dealLoginResp(cmdData);
                    break;
                case 793:
                    dealSDPlayBackFileListResp(cmdData);
                    break;
                case 795:
                    //收到回放播放回复
                    dealSDPlayBackPlayControlResp(cmdData);
                    break;

                case 817:
                    dealDeviceInfoResp(cmdData);
                    break;
                case 883:
                    dealFlipResp(cmdData);
                    break;
                case 913:
                    dealBatteryRespData(cmdData);
                    break;
                case 1288:
                    //回放时 获取某月文件分布
                    dealSDPlayBackMonthResp(cmdData);
                    break;
                case 4111:
                    dealInitAutoJiaoZhunResp(cmdData);
                    break;
                case 33125:
                    dealLightResp(cmdData);
                    break;
                case 33127:
                    dealSetLightResp(cmdData);
                    break;
                case 33151:
                    dealICCIDRespData(cmdData);
                    break;

            }
        }
    }

    @Override
    public void onCmdOut(P2p_Action_Response p2p_action_response) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        /* 授权结果 */
        if (permissions.length > 0) {
            if ((requestCode == 2176) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                saveSnapshot();
            }
            if ((requestCode == 34833) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                startVideoRecord();
            }
            if ((requestCode == 2177) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                startAudioRecord();
            }
            if ((requestCode == 2179) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                playBackSaveSnapshot();
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /* 处理日历选择 */
        isJumpToSelectDayResume = false;
        // -1 is RESULT_OK. The calendar results 2178 and 2180 are handled only on success.
        if (-1 == resultCode) {
            if (2178 == requestCode) {
                if (!data.getExtras().getString("date").equals("")) {
                    String seltime = data.getExtras().getString("date");
                    byte[] tmpmflags = data.getByteArrayExtra("flag");
                    LogBox.e("playback:curtime:" + queryDate + "--seltime:" + seltime + "--");
                    // Choosing the date already shown does nothing, so no reload happens.
                    if (queryDate.equals(seltime)) {
                        return;
                    }
                    if (nowPlayBackModeIsSD) {
                        exitDayFlags = tmpmflags;
                        // Only on API 25 and above is running SD playback stopped and curEvent
                        // cleared before the day changes.
                        if (Build.VERSION.SDK_INT > 24) {
                            if (curEvent != null) {
                                stopPlayBackPlay();
                            }
                            curEvent = null;
                        }
                        queryDate = seltime;
                        // Keeps the SD month key in step with the newly chosen queryDate, using
                        // parts 1 and 2 of it.
                        yearAndMonthFlags = DateUtils.getDateValue(queryDate, 1) + DateUtils.getDateValue(queryDate, 2);
                        // Clears and redraws the rule only when the old day had entries.
                        if (sdPlayBackList.size() > 0) {
                            sdPlayBackList.clear();
                            initRuleData();
                        }
                        playBackTimeDateTv.setText(queryDate);
                        final int currentDay = DateUtils.getDay(queryDate);
                        getRecordListForDay(currentDay);
                    }
                }
            } else if (2180 == requestCode) {
                // For cloud dates a null Intent is skipped.
                if (data != null) {
                    String seltime = data.getExtras().getString("date");
                    byte[] tmpmflags = data.getByteArrayExtra("flag");
                    LogBox.e("云存储 playback:curtime:" + queryDate + "--seltime:" + seltime + "--");
                    if (queryDate.equals(seltime)) {
                        return;
                    }
                    if (!nowPlayBackModeIsSD) {
                        cloudDayFlags = tmpmflags;
                        queryDate = seltime;
                        cloudYearMonthFlags = DateUtils.getDateValue(queryDate, 1) + DateUtils.getDateValue(queryDate, 2);
                        LogBox.e("----云存储当前时间：" + queryDate);
                        onCleanCloudData();
                        playBackTimeDateTv.setText(queryDate);

                        playbackTimeTv.setText(TimeRuleView.formatTimeHHmmss(0));
                        landPlaybackTimeTv.setText(TimeRuleView.formatTimeHHmmss(0));
                        playBackRuleTimeBar.setCurrentTime(0);
                        playBackLandRuleTimeBar.setCurrentTime(0);
                        if (CommUtil.isNetworkAvailable(this)) {
                            // A value of 1 means the chosen day has cloud records. Snapshot,
                            // download and delete become clickable only then.
                            boolean flag = (cloudDayFlags[DateUtils.getDay(queryDate) - 1] == 1);
                            setControlClickable(flag);
                        } else {
                            IoCtrl.showMesg(this, getString(R.string.net_work_err));
                        }
                        if (cloudPlayBackList.size() > 0) {
                            cloudPlayBackList.clear();
                            initRuleData();
                        }
                        getLocalCloudListForDay();
                    }
                }
            }
        }
        // 2181 closes the page whatever the resultCode is.
        if (2181 == requestCode) {
            finish();
        }
    }

    //将电量值归到固定档位
    private int parseBatteryLevel(int s) {
        int temp = 0;
        if (0 <= s && s <= 20) {
            temp = s;
        }
        if (20 < s && s <= 30) {
            temp = 25;
        }
        if (30 < s && s <= 40) {
            temp = 35;
        }
        if (40 < s && s <= 50) {
            temp = 45;
        }
        if (50 < s && s <= 60) {
            temp = 55;
        }
        // This band is twice as wide as the others, so 61 to 80 all show 75.
        if (60 < s && s <= 80) {
            temp = 75;
        }
        if (80 < s) {
            temp = 100;
        }
        return temp;
    }
}
