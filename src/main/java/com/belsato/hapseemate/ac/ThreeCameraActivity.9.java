package com.belsato.hapseemate.ac;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.bean.Base_P2P_Api_Data;
import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.dialog.CloudDeleteSureDialog;
import com.belsato.hapseemate.ui.dialog.CloudDownloadNewDialog;
import com.belsato.hapseemate.ui.dialog.old.ProgressDialogMesg;
import com.belsato.own.box.CommUtil;
import com.belsato.own.box.DateUtils;
import com.belsato.own.box.DeviceUtil;
import com.belsato.own.box.IoCtrl;
import com.belsato.own.box.LogBox;
import com.belsato.own.box.ThreadManager;
import com.belsato.own.md.mate.CameraMate;
import com.belsato.own.md.net.CloudTsBean;
import com.belsato.own.net.CloudMonthFlgNet;
import com.belsato.own.net.CloudMonthTsNet;
import com.ixrelor.ipcam.lib.control.Base_P2P_Api;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.intface.RealLiveInfoInterface;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.TextureCameraView;
import com.google.zxing.activity.GGGGUtil;
import com.tutk.IOTC.AVIOCTRLDEFs;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import xyz.doikki.videoplayer.player.VideoView;

public class ThreeCameraActivity extends AppCompatActivity implements IpCamInterFace {
    private String did;//设备did
    private CameraMate cameraMate;
    private IpCamManager ipCamManager = IpCamManager.getInstance();
    private RelativeLayout oneScaleLayout, twoScaleLayout;
    private TextView oneOsdTimeTv, twoOsdTimeTv;
    private View loadingVideoView;
    private TextureCameraView videoOneView, videoTwoView, videoThreeView;
    private LinearLayout cloudAnd4GLayout;
    private TextView kbsTv;
    private float kbs1, kbs2;
    private boolean videoDataIsCome = false;
    private boolean isRecordVideoMp4 = false;
    private TextView playBackTimeDateTv;
    private VideoView cloudPlayBackVideoView;
    private int nowSelectVideoView = 1;// 默认第一个窗口
    private ImageView playbackPlayAndStopIv;
    private ProgressDialogMesg loadCloudProgressDialogMesg;
    private boolean nowPlayBackModeIsSD = true;// 当前是SD卡回放，否则是云存储
    private List<AVIOCTRLDEFs.SAvEvent> sdPlayBackList = new ArrayList<>();
    private boolean isReadyPlayRecord = false;
    private List<AVIOCTRLDEFs.SAvEvent> cloudPlayBackList = Collections.synchronizedList(new ArrayList<>());
    private AVIOCTRLDEFs.SAvEvent cloudSAvEvent = null;
    private String queryDate;
    private int startTimeRecord = 0;// 回放开始时间点
    private int endTimeRecord = 0;// 回放结束时间点
    private String yearAndMonthFlags = "YYYYMM";
    private AVIOCTRLDEFs.SAvEvent curEvent = null;
    private byte[] cloudDayFlags = new byte[32];
    private String cloudYearMonthFlags = "YYYYMM";
    private boolean isSeeDownLoadCloud = false;
    private int nowTimeRecord;
    private List<CloudTsBean> cloudTsBeanList = Collections.synchronizedList(new ArrayList<CloudTsBean>());

    private Runnable hereSureRunnable = new Runnable() {
        @Override
        public void run() {
            hereSureLoadDayDate();
        }
    };

    //***********************************************************************----云端录像回放----******************************************************************************

    private void startCloudDownload() {
        if (isSeeDownLoadCloud) {
            // Runs on a pool thread, so cloudPlayBackList is read from outside the UI thread. The
            // dialog and player calls are posted back with runOnUiThread.
            ThreadManager.getThreadPollProxy().execute(() -> {
                int size = cloudPlayBackList.size();
                if (size > 0) {
                    // With one entry, index size - 1 is also 0, so both branches give the same
                    // span. The span uses the first entry for the start and the last for the end,
                    // which is only right if the list is in time order.
                    if (size == 1) {
                        AVIOCTRLDEFs.SAvEvent savEvent = cloudPlayBackList.get(0);
                        startTimeRecord = savEvent.secindex;
                        endTimeRecord = savEvent.secindex + savEvent.duration;
                    } else {
                        AVIOCTRLDEFs.SAvEvent savEvent = cloudPlayBackList.get(size - 1);
                        AVIOCTRLDEFs.SAvEvent savEvent1 = cloudPlayBackList.get(0);
                        startTimeRecord = savEvent1.secindex;
                        endTimeRecord = savEvent.secindex + savEvent.duration;
                    }
                    // Clamps the span into one day of 86400 seconds. The start lands in 0..86398
                    // and the end in start+1..86399. For example, a start of 86399 becomes 86398
                    // and an end of 86400 becomes 86399.
                    if (startTimeRecord < 0) {
                        startTimeRecord = 0;
                    } else if (startTimeRecord >= (24 * 60 * 60 - 2)) {
                        startTimeRecord = 24 * 60 * 60 - 2;
                    }
                    if (endTimeRecord >= (24 * 60 * 60)) {
                        endTimeRecord = 24 * 60 * 60 - 1;
                    } else if (endTimeRecord <= startTimeRecord) {
                        endTimeRecord = startTimeRecord + 1;
                    }
                }
                // If the list is empty, startTimeRecord and endTimeRecord keep their values from
                // an earlier call. Both being 0 means no span has ever been set.
                if (startTimeRecord != 0 || endTimeRecord != 0) {
                    // The download dialog opens only when the current playback second lies inside
                    // the span. Otherwise the empty-download warning is shown.
                    if (nowTimeRecord <= endTimeRecord && nowTimeRecord >= startTimeRecord) {
                        runOnUiThread(() -> {
                            CloudDownloadNewDialog cloudDownloadDialog = new CloudDownloadNewDialog(ThreeCameraActivity.this, cloudPlayBackList, cloudTsBeanList, cameraMate.did, String.valueOf(0), queryDate, nowTimeRecord, startTimeRecord, endTimeRecord);
                            isReadyPlayRecord = true;
                            cloudPlayBackVideoView.pause();
                            playbackPlayAndStopIv.setImageResource(R.mipmap.center_ctr_play);
                        });
                        return;
                    }
                }
                runOnUiThread(() -> IoCtrl.showMesg(ThreeCameraActivity.this, getString(R.string.dl_cloud_download_empty_warn)));
            });
        }
    }

    private void deleteCloudDownload() {
        if (CommUtil.isNetworkAvailable(this)) {
            // cloudDayFlags is indexed by day minus one, so days 1..31 use entries 0..30. A value
            // of 1 marks a day with cloud recordings.
            if (cloudDayFlags[DateUtils.getDay(queryDate) - 1] == 1) {
                CloudDeleteSureDialog cloudDeleteSureDialog = new CloudDeleteSureDialog(this, cameraMate.did, queryDate);
                isReadyPlayRecord = false;
                cloudPlayBackVideoView.pause();
                playbackPlayAndStopIv.setImageResource(R.mipmap.center_ctr_play);
            } else {
                IoCtrl.showMesg(ThreeCameraActivity.this, getString(R.string.live_day_no_record));
                initRuleData();
            }
        } else {
            IoCtrl.showMesg(this, getString(R.string.net_work_err));
            initRuleData();
        }
    }

    private void getLocalCloudListForDay() {
        cloudSAvEvent = null;
        // release is posted to the UI thread so this method can be called from any thread.
        runOnUiThread(() -> cloudPlayBackVideoView.release());
        // 获取云存储列表
        LogBox.v("云存储获取某一天标识");
        // Sends year, month and day concatenated as one string, with channel "0".
        new CloudMonthTsNet(cameraMate.did, String.valueOf(0), "" + DateUtils.getDateValue(queryDate, 1) + DateUtils.getDateValue(queryDate, 2) + DateUtils.getDateValue(queryDate, 3), new CloudTsEvent());
    }

    /**
     * 向上翻页
     */
    private void playBackLastDate() {
        // queryDate is expected as yyyy-MM-dd. The fields are cut out by fixed positions.
        int y = Integer.parseInt(queryDate.substring(0, 4));
        int m = Integer.parseInt(queryDate.substring(5, 7));
        int d = Integer.parseInt(queryDate.substring(8, 10));
        // SD卡回放已到最早可查询的日期
        if (nowPlayBackModeIsSD && y == DateUtils.getYear(DateUtils.getCurrentDay()) - 3 && m == DateUtils.getMonth(DateUtils.getCurrentDay()) - 1 && d == 1) {
            IoCtrl.showMesg(ThreeCameraActivity.this, getString(R.string.recode_list_serch_next));
            return;
        }

        if (d == 1) {
            if (m == 1) {
                y--;
                m = 12;
            } else {
                m--;
            }
            // Formats day 1 of the previous month first, only so getThisMonthDays can read that
            // month's length. The second format then moves to the last day, e.g. from a March 1 to
            // February 28 or 29.
            queryDate = String.format("%d-%02d-%02d", y, m, d);

            int dayCount = DateUtils.getThisMonthDays(queryDate);

            queryDate = String.format("%d-%02d-%02d", y, m, dayCount);
        } else {
            d--;
            queryDate = String.format("%d-%02d-%02d", y, m, d);
        }

        playBackTimeDateTv.setText(queryDate);
        // Cloud mode allows at most two months back. One step too far is undone with getNexteDay,
        // and nothing is loaded.
        if (!nowPlayBackModeIsSD && getMonthSpace(queryDate, DateUtils.getCurrentDay()) > 2) {
            queryDate = getNexteDay(queryDate);
            playBackTimeDateTv.setText(queryDate);
            IoCtrl.showMesg(ThreeCameraActivity.this, getString(R.string.recode_list_search_last_t));
            return;
        }

        // Debounce: each tap cancels the pending load and reposts it after 688 ms, so rapid paging
        // loads only the last chosen day.
        removeRunOnUIDelay(hereSureRunnable);
        runOnUIDelay(hereSureRunnable, 688);
    }

    /**
     * 向下翻页
     */
    private void playBackNextDate() {
        int y = Integer.parseInt(queryDate.substring(0, 4));
        int m = Integer.parseInt(queryDate.substring(5, 7));
        int d = Integer.parseInt(queryDate.substring(8, 10));
        // Paging forward stops at today. This relies on getCurrentDay using the same yyyy-MM-dd
        // format as queryDate.
        if (queryDate.equals(DateUtils.getCurrentDay())) {
            IoCtrl.showMesg(ThreeCameraActivity.this, getString(R.string.recode_list_serch_befor));
            return;
        }
        int dayCount = DateUtils.getThisMonthDays(queryDate);
        // After the last day of a month, paging forward moves to day 1 of the next month, and from
        // December to January of the next year.
        if (d == dayCount) {
            if (m == 12) {
                y++;
                m = 1;
            } else {
                m++;
            }
            d = 1;
            queryDate = String.format("%d-%02d-%02d", y, m, d);
        } else {
            d++;
            queryDate = String.format("%d-%02d-%02d", y, m, d);
        }

        playBackTimeDateTv.setText(queryDate);
        removeRunOnUIDelay(hereSureRunnable);
        runOnUIDelay(hereSureRunnable, 688);
    }

    private void hereSureLoadDayDate() {
        // 如果当前是查看SD卡录像回放的话
        if (nowPlayBackModeIsSD) {
            if (curEvent != null) {
                isReadyPlayRecord = false;
                stopPlayBackPlay();
            }
            String yearAndMonth = DateUtils.getDateValue(queryDate, 1) + DateUtils.getDateValue(queryDate, 2);
            // yearAndMonthFlags starts as the placeholder "YYYYMM", which cannot match a numeric
            // year and month. The first load therefore always fetches the month flags.
            if (!TextUtils.isEmpty(yearAndMonthFlags) && !TextUtils.isEmpty(yearAndMonth)) {
                if (!yearAndMonth.equals(yearAndMonthFlags)) {
                    //获取SD卡录像月标识
                    getSDPlayBackMonthFlag();
                } else {
                    // The previous day's events and timeline are cleared before the new day is
                    // requested.
                    if (sdPlayBackList.size() > 0) {
                        sdPlayBackList.clear();
                        initRuleData();
                    }
                    // 获取这一天的SD卡录像
                    getRecordListForDay(Integer.parseInt(queryDate.substring(8, 10)));
                }
            }
        } else {

            // Any cloud playback is stopped and cloud data cleared before loading, so the old
            // day's video cannot keep playing under a new date.
            if (cloudPlayBackVideoView.isPlaying()) {
                cloudPlayBackVideoView.pause();
                cloudPlayBackVideoView.release();
            }
            isReadyPlayRecord = false;
            onCleanCloudData();
            initRuleData();
            // 如果当前是查看云存储回放的话
            // 获取选择月份中云存储录像标识
            String yearAndMonth = DateUtils.getDateValue(queryDate, 1) + DateUtils.getDateValue(queryDate, 2);
            if (!TextUtils.isEmpty(cloudYearMonthFlags) && !TextUtils.isEmpty(yearAndMonth)) {
                // A month change refetches the month flags first. Within the cached month, the
                // day's flag decides whether a list is requested at all.
                if (!yearAndMonth.equals(cloudYearMonthFlags)) {
                    new CloudMonthFlgNet(cameraMate.did, String.valueOf(0), DateUtils.getDateValue(queryDate, 1) + DateUtils.getDateValue(queryDate, 2), new CloudMonthFlgEvent());
                } else {
                    if (cloudDayFlags[DateUtils.getDay(queryDate) - 1] == 1) {
                        getLocalCloudListForDay();
                    } else {
                        IoCtrl.showMesg(ThreeCameraActivity.this, getString(R.string.live_day_no_record));
                        if (loadCloudProgressDialogMesg != null) {
                            loadCloudProgressDialogMesg.dismiss();
                            loadCloudProgressDialogMesg = null;
                        }
                        cloudPlayBackVideoView.setVisibility(View.GONE);
                    }
                }

            }

        }
    }

    private void startPlayBackPlay() {
        LogBox.e("playback:开始回放");
        int channel = 0;
        if (nowPlayBackModeIsSD) {
            // The fake three-camera device has only channels 0 and 1: window 1 uses channel 0 and
            // any other window uses channel 1. Other devices map windows 1, 2 and anything else to
            // channels 0, 1 and 2.
            if (DeviceUtil.isFakeThreeCamera(cameraMate.dev_type)) {
                if (nowSelectVideoView != 1) {
                    channel = 1;
                }
            } else {
                switch (nowSelectVideoView) {
                    case 1:
                        channel = 0;
                        break;
                    case 2:
                        channel = 1;
                        break;
                    default:
                        channel = 2;
                        break;
                }
            }
            if (cameraMate != null) {
                // Playback is requested only when online equals 2 and an event is selected.
                if (cameraMate.online == 2) {
                    if (curEvent != null) {
                        int type = 2;
                        //暂时只有事件
                        if (curEvent.event == 1) {
                            type = 1;
                        }
                        if (curEvent.event == 3) {
                            type = 1;
                        }
                        if (curEvent.event == 4) {
                            type = 1;
                        }
                        //开始回放
                        byte[] playRecordParse = PlayRecordParse(channel, 16, curEvent.moveindex, curEvent.utctime, (byte) type);
                        CMD_Head cmd_head = new CMD_Head(did, 0, 794, playRecordParse);
                        ipCamManager.sendCmd(cmd_head);
                        //读取视频数据
                        ipCamManager.readPlaybackVideo(did, true, 0);
                    }
                }
            }
        }
    }

    private void stopPlayBackPlay() {
        LogBox.e("playback:停止直播回放");
        int channel = 0;
        if (cameraMate != null) {
            if (cameraMate.online == 2) {
                if (curEvent != null) {
                    //暂时只有事件
                    int type = 2;
                    if (curEvent.event == 1) {
                        type = 1;
                    }
                    if (curEvent.event == 3) {
                        type = 1;
                    }
                    if (curEvent.event == 4) {
                        type = 1;
                    }
                    if (DeviceUtil.isFakeThreeCamera(cameraMate.dev_type)) {
                        if (nowSelectVideoView != 1) {
                            channel = 1;
                        }
                    } else {
                        switch (nowSelectVideoView) {
                            case 1:
                                channel = 0;
                                break;
                            case 2:
                                channel = 1;
                                break;
                            default:
                                channel = 2;
                                break;
                        }
                    }
                    byte[] playRecordParse = PlayRecordParse(channel, 1, 0, curEvent.utctime, (byte) type);
                    CMD_Head cmd_head = new CMD_Head(did, 0, 794, playRecordParse);
                    ipCamManager.sendCmd(cmd_head);
                }
            }
        }

        // MP4 recording is finished before playback reading stops. Reading and listening are
        // turned off even when no stop command could be sent.
        if (isRecordVideoMp4) {
            stopVideoRecord();
        }
        ipCamManager.readPlaybackVideo(did, false, 0);
        ipCamManager.listen(did, false);
    }

    /**
     * Packs a 24-byte little-endian playback command: channel at bytes 0-3, data at 4-7, moveindex
     * at 8-11, and utctime from byte 12 onward.
     */
    private byte[] PlayRecordParse(int channel, int data, int moveindex, byte[] utctime, byte type) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(24);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.putInt(channel);
        byteBuffer.putInt(data);
        byteBuffer.putInt(moveindex);
        // utctime may be at most 12 bytes or put throws BufferOverflowException. Any byte past the
        // 8th lands on or after offset 20, where type overwrites it.
        byteBuffer.put(utctime);

        // type always sits at byte 20, whatever the length of utctime. Bytes 21-23 stay zero.
        byteBuffer.position(20);
        byteBuffer.put(type);
        // Rewinding makes remaining() the full 24 bytes, so the whole buffer is copied out.
        byteBuffer.position(0);
        byte[] array = new byte[byteBuffer.remaining()];
        byteBuffer.get(array);
        return array;
    }


    private void voiceSetting(boolean isOpen) {
        ipCamManager.listen(did, isOpen);
    }

    private void ptzClick(int direction) {
        ipCamManager.controlPTZ(did, direction, (byte) 3);
    }

    private void connect() {
        boolean isInit = false;
        Base_P2P_Api_Data mBase_P2P_Api_Data;
        Base_P2P_Api mBase_P2P_Api;
        // isInit is true only when this call created the P2P API for did. That decides below
        // between a fresh connect and reusing the session.
        if (ipCamManager.getP2pApi(did) == null) {
            mBase_P2P_Api_Data = new Base_P2P_Api_Data();
            ipCamManager.initP2PApi(did, mBase_P2P_Api_Data);
            //标识新起连接
            isInit = true;
        }
        ipCamManager.useHardWayDecode(did, 2);
        mBase_P2P_Api = ipCamManager.getP2pApi(did);
        mBase_P2P_Api.setFrameChangeInterface(videoOneView);

        // The live session is keyed by did, the second by did + "T_T_T" and the third by did +
        // "T_T_T_T". Listener keys must match those suffixes.
        ipCamManager.setRealLiveInfoInterface(did, new RealLiveInfoInterface() {
            int time = 1;
            boolean isShowScale = false;

            @Override
            public void onRecvAudioData(byte[] buff) {

            }

            @Override
            public void onInitMp4Res(int res) {

            }


            @Override
            public void onUpdateFpsAndOnlines(int arg0, int arg1, int arg2, int arg3, int arg4) {
                try {

                    LogBox.e("osd1:" + arg3);
                    kbs1 = arg2;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The shown rate sums both streams. kbs2 comes from the second
                            // session's listener.
                            float totalStream = kbs1 + kbs2;
                            kbsTv.setText(String.format("%.2fKBS", totalStream));
                            cloudAnd4GLayout.setVisibility(View.VISIBLE);
                        }
                    });
                    if (loadingVideoView.getVisibility() == View.VISIBLE) {
                        runOnUiThread(() -> loadingVideoView.setVisibility(View.GONE));
                    }
                    // isShowScale makes the scale layouts appear only once, even before the UI
                    // thread has applied VISIBLE.
                    if (oneScaleLayout.getVisibility() == View.GONE && !isShowScale) {
                        isShowScale = true;
                        runOnUiThread(() -> {
                            oneScaleLayout.setVisibility(View.VISIBLE);
                            twoScaleLayout.setVisibility(View.VISIBLE);
                        });
                    }

                    if (isRecordVideoMp4) {
                        runOnUiThread(() -> {
                            recordVideoUI();
                        });

                    }

                    // time starts at 1 and resets to 0 just before the increment, so battery and
                    // ICCID are polled once every 10 callbacks.
                    if (time % 10 == 0) {
                        time = 0;
                        if (DeviceUtil.isLowPowerCamera(cameraMate)) {
                            getBattery();
                        }
                        if (GGGGUtil.isGGGGType(cameraMate.dev_type)) {
                            getICCID();
                        }
                    }
                    time++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        Base_P2P_Api_Data mBase_P2P_Api_Data1 = new Base_P2P_Api_Data();
        mBase_P2P_Api_Data1.did_End = "T_T_T";
        Base_P2P_Api mBase_P2P_Api1 = null;
        mBase_P2P_Api1 = ipCamManager.QFinitP2PApi(did, mBase_P2P_Api_Data1);

        ipCamManager.setRealLiveInfoInterface(did + "T_T_T", new RealLiveInfoInterface() {
            int lastTime = 0;

            @Override
            public void onUpdateFpsAndOnlines(int arg0, int arg1, int arg2, int arg3, int arg4) {
                try {
                    videoDataIsCome = true;
                    kbs2 = arg2;
                    if (DeviceUtil.isFakeThreeCamera(cameraMate.dev_type)) {
                        LogBox.e("osd:" + arg3);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Runs only on the UI thread. The first OSD value only seeds
                                // lastTime, and later values update both labels once time has
                                // advanced at least one second.
                                if (lastTime == 0) {
                                    lastTime = arg3;
                                    return;
                                }
                                if (arg3 - lastTime >= 1) {
                                    lastTime = arg3;
                                    oneOsdTimeTv.setText(osdSwitch(arg3));
                                    twoOsdTimeTv.setText(osdSwitch(arg3));
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRecvAudioData(byte[] buff) {

            }

            @Override
            public void onInitMp4Res(int res) {

            }
        });

        ipCamManager.useHardWayDecode(did + mBase_P2P_Api_Data1.did_End, 2);
        mBase_P2P_Api1.p2P_api_data = mBase_P2P_Api_Data1;
        mBase_P2P_Api1.setFrameChangeInterface(videoTwoView);

        // On the fake three-camera device, the third view is fed by the second session's data. No
        // third session is created.
        if (DeviceUtil.isFakeThreeCamera(cameraMate.dev_type)) {
            mBase_P2P_Api_Data1.removeView(did);
            mBase_P2P_Api_Data1.addVView(did, videoThreeView);
        } else {
            Base_P2P_Api mBase_P2P_Api3 = null;
            Base_P2P_Api_Data mBase_P2P_Api_Data3 = new Base_P2P_Api_Data();
            mBase_P2P_Api_Data3.did_End = "T_T_T_T";
            mBase_P2P_Api3 = ipCamManager.QFTinitP2PApi(did, mBase_P2P_Api_Data3);
            mBase_P2P_Api3.p2P_api_data = mBase_P2P_Api_Data3;
            mBase_P2P_Api3.setFrameChangeInterface(videoThreeView);
            ipCamManager.useHardWayDecode(did + mBase_P2P_Api_Data3.did_End, 2);
            ipCamManager.setRealLiveInfoInterface(did + "T_T_T_T", new RealLiveInfoInterface() {
                @Override
                public void onRecvAudioData(byte[] buff) {

                }

                @Override
                public void onInitMp4Res(int res) {

                }

                @Override
                public void onUpdateFpsAndOnlines(int arg0, int arg1, int arg2, int arg3, int arg4) {

                }
            });
        }

        LogBox.e("设备类型:" + cameraMate.dev_type);
        // A new or low-power session must connect first. An existing session starts live view and
        // queries right away.
        if (DeviceUtil.isLowPowerCamera(cameraMate) || isInit) {
            if (GGGGUtil.isGGGGType(cameraMate.dev_type)) {
                LogBox.e("设备类型4g低功耗:" + cameraMate.dev_type);
                ipCamManager.setconnectmodel(did, 94);
            } else {
                ipCamManager.setconnectmodel(did, 126);
            }
            ipCamManager.connect(did, cameraMate.pw);
        } else {
            startLive();
            getDeviceInfo();
            getLightMode();
            if (GGGGUtil.isGGGGType(cameraMate.dev_type)) {
                getICCID();
            }
        }
    }

    private String osdSwitch(int fileTime) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        // Widening to long before multiplying keeps seconds-to-milliseconds from overflowing int.
        // For example, 1700000000 * 1000 exceeds Integer.MAX_VALUE. The result is formatted in the
        // device's default time zone.
        long l = fileTime;
        return df.format(l * 1000);
    }

}
