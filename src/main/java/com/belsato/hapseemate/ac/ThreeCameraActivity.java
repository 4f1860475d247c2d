/*
 * Drives one camera's live view and recorded playback from a single screen. onCreate resolves the
 * device record for did, binds the views, registers this activity as the IpCamInterFace listener
 * and opens up to three P2P sessions, keyed by did, did+"T_T_T" and did+"T_T_T_T", each feeding
 * one TextureCameraView. Device replies arrive in onCmdIn, which dispatches on the reply type to
 * the deal* handlers. SD playback asks the device for month flags, then a day's event list, then
 * play commands; cloud playback loads segment lists over HTTP and plays them in a VideoView.
 * Shared flags such as nowIsLiveMode, nowPlayBackModeIsSD and nowSelectVideoView decide which path
 * every handler and callback takes.
 */
package com.belsato.hapseemate.ac;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.VolleyError;
import com.bean.Base_P2P_Api_Data;
import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.dialog.CloudDeleteRunningNewDialog;
import com.belsato.hapseemate.ui.dialog.CloudDeleteSureDialog;
import com.belsato.hapseemate.ui.dialog.CloudDownloadNewDialog;
import com.belsato.hapseemate.ui.dialog.CloudDownloadRunningDialog;
import com.belsato.hapseemate.ui.dialog.CloudResultDialog;
import com.belsato.hapseemate.ui.dialog.old.DialogMesg;
import com.belsato.hapseemate.ui.dialog.old.DialogSingleButtonMesg;
import com.belsato.hapseemate.ui.dialog.old.ProgressDialogMesg;
import com.belsato.hapseemate.ui.old.rule.TimeRuleView;
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox;
import com.belsato.hapseemate.ui.other.popupwindow.SGYQQPopup;
import com.belsato.own.app.OWN;
import com.belsato.own.app.Opera;
import com.belsato.own.box.AudioManagerUtil;
import com.belsato.own.box.CommUtil;
import com.belsato.own.box.CustomCommand;
import com.belsato.own.box.DataTransUtil;
import com.belsato.own.box.DateTool;
import com.belsato.own.box.DateUtils;
import com.belsato.own.box.DeviceUtil;
import com.belsato.own.box.IoCtrl;
import com.belsato.own.box.LogBox;
import com.belsato.own.box.PreferBox;
import com.belsato.own.box.StatusBarUtil;
import com.belsato.own.box.StringBox;
import com.belsato.own.box.SystemUIBox;
import com.belsato.own.box.ThreadManager;
import com.belsato.own.box.TransformUtils;
import com.belsato.own.box.Util;
import com.belsato.own.box.Utility;
import com.belsato.own.md.mate.CameraMate;
import com.belsato.own.md.net.Base;
import com.belsato.own.md.net.CloudDownloadBean;
import com.belsato.own.md.net.CloudMonthFlgBean;
import com.belsato.own.md.net.CloudMonthTsBean;
import com.belsato.own.md.net.CloudTsBean;
import com.belsato.own.md.net.CloudTsDataBean;
import com.belsato.own.net.CloudDeleteNet;
import com.belsato.own.net.CloudDownloadNet;
import com.belsato.own.net.CloudMonthFlgNet;
import com.belsato.own.net.CloudMonthTsNet;
import com.belsato.own.net.base.OneResponse;
import com.google.zxing.activity.GGGGUtil;
import com.ixrelor.ipcam.lib.control.Base_P2P_Api;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.ixrelor.ipcam.lib.control.Ret_Cmd;
import com.ixrelor.ipcam.lib.intface.RealLiveInfoInterface;
import com.ixrelor.ipcam.lib.util.CMDUtil;
import com.ixrelor.ipcam.lib.util.NetworkUtil;
import com.ixrelor.ipcam.lib.util.req.SIoctrlStartLiveReq;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.OpenGLCameraInfterface;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.TextureCameraView;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Packet;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import xyz.doikki.videoplayer.player.VideoView;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Shows up to three video views for one device, with live video and with SD or cloud playback.
 *
 * Activity showing up to three live streams from one device, plus device SD or cloud playback. It
 * handles recording, snapshots, talk-back and zoom.
 *
 * Live view screen. Most controls exist as a plain view, an "origin" copy and an "hp" copy, and
 * each handler updates every copy so they all show the same state whichever one was tapped.
 *
 * Plays back recordings from the SD card or from cloud storage, and shows their position on a
 * landscape and a portrait time ruler. The two ruler listeners repeat the same logic, so a change
 * to one must be made to the other.
 *
 * Plays back recordings from SD card or cloud events, keeping two time bars and two time labels
 * (portrait and landscape) in step.
 *
 * Shows three camera streams in several layouts. Each count* method sets sizes, margins, gravity
 * and visibility directly instead of adjusting the current values, so it can follow any other
 * layout.
 *
 * Shows two camera views, each with its own pinch zoom and pan. screenMode 1 and 2 toggle the
 * scale overlays on tap, 3 moves to 4 on tap, and 4 toggles the full-screen title and menu.
 *
 * Live view, SD-card playback and cloud playback for a multi-view camera. Device replies arrive
 * through IpCamInterFace and are moved onto the UI thread before views change.
 *
 * Cloud playback and cloud storage handling.
 */
public class ThreeCameraActivity extends AppCompatActivity implements IpCamInterFace {

	/**
	 * checkWritePermission and onRequestPermissionsResult pass the literal 2176 rather than this
	 * constant, so a new value here must be copied to both places or snapshot permission results
	 * stop matching.
	 */
	private static final int REQUEST_WRITE_PERMISSION_CODE = 2176;
	/**
	 * Matched as the literal 2177 in checkSpeakPermission and onRequestPermissionsResult; a
	 * granted result starts two-way talk through startAudioRecord.
	 */
	private static final int REQUEST_RECORD_AUDIO_PERMISSION_CODE = 2177;//录音
	/**
	 * Playback snapshots use the literal 2179 in checkPlayBackWritePermission and
	 * onRequestPermissionsResult, where a grant leads straight to playBackSaveSnapshot for
	 * whichever player is active.
	 */
	private static final int REQUEST_PLAYBACK_WRITE_PERMISSION_CODE = 2179;
	/**
	 * Every call to gotoCloudBuy passes 2181, and onActivityResult finishes this activity whenever
	 * that request code comes back, whatever the result code.
	 */
	private static final int REQUEST_BUY_CLOUD = 2181;
	/**
	 * Video recording permission code, matched as the literal 34833 in checkWritePermission and
	 * onRequestPermissionsResult; a grant calls startVideoRecord.
	 */
	private static final int REQUEST_VIDEO_WRITE_PERMISSION_CODE = 34833;

	/**
	 * Device record looked up in initData. initPlayBackUI, initView and most handlers read its
	 * fields without null checks, so getHost must return a record for did before any view is
	 * bound.
	 */
	private CameraMate cameraMate;
	/**
	 * Key for every IpCamManager call and per-device preference on this screen; the second and
	 * third live sessions are addressed as did followed by a fixed suffix.
	 */
	private String did;//设备did
	/**
	 * Shown by switchToPlayBack while a low-power camera is still answering device-info requests;
	 * a task posted 5000 ms later dismisses it and calls switchToPlayBack again once
	 * getDeviceInfoCount has reached 2.
	 */
	private ProgressDialogMesg getTfInfoProgressDialogMesg;
	/**
	 * Loading dialogs for SD and cloud playback. Each is set to null right after it is dismissed,
	 * so the null checks before later dismiss calls keep a dialog from being dismissed twice.
	 */
	private ProgressDialogMesg loadSdProgressDialogMesg, loadCloudProgressDialogMesg;
    /**
     * Current playback position in seconds since midnight of queryDate. Ruler drags and the cloud
     * ticker write it; startCloudDownload reads it to decide whether the download dialog may open.
     */
    private int nowTimeRecord;
	/**
	 * Process-wide manager from IpCamManager.getInstance; the constructor assigns the same
	 * instance again.
	 */
	private IpCamManager ipCamManager = IpCamManager.getInstance();


	/**
	 * Root of the live screen; switchToLive, switchToPlayBack and initNoTFCloud show either it or
	 * playBackAllLayout, so only one half is visible at a time.
	 */
	private ScrollView liveLayout;
	private RelativeLayout titleLayout;
	/**
	 * threeVideoMenuLayout is the menu under the three stacked views (screenMode 1),
	 * originVideoMenuLayout the menu in screenMode 2, and hpMenuLayout the landscape menu used in
	 * screenMode 3 and 4.
	 */
	private RelativeLayout threeVideoMenuLayout, hpMenuLayout;//ipc菜单
	/**
	 * oneScaleLayout holds the zoom bar for videoTwoView and twoScaleLayout the one for
	 * videoThreeView; hpVideoScaleLayout zooms whichever view nowSelectVideoView names.
	 */
	private RelativeLayout oneScaleLayout, twoScaleLayout, hpVideoScaleLayout;//ipc视频缩放菜单
	/**
	 * PTZ panels: yuntaiLayout in portrait, which also holds the zoom bar for videoOneView, and
	 * hpYunTiaLayout in landscape.
	 */
	private RelativeLayout yuntaiLayout, hpYunTiaLayout;
	private RelativeLayout originVideoMenuLayout;//单个

	/**
	 * Containers whose LayoutParams the count* methods rewrite on every layout change; the
	 * TextureCameraViews inside them are only scaled and translated by the zoom code.
	 */
	private FrameLayout threeVideoLayout;
	private FrameLayout oneVideoLayout;
	private FrameLayout twoVideoLayout;
	/**
	 * Hidden by the first frame-rate callback of the main session in connect.
	 */
	private View loadingVideoView;

	/**
	 * Copies of the menu buttons placed in originVideoMenuLayout for screenMode 2; their handlers
	 * change both these and the plain buttons so both menus always show the same state.
	 */
	private TextView originLightBtn;
	private TextView originFlipBtn;
	private TextView originFullScreenBtn;
	private TextView originYuntaiBtn;
	private TextView originJiaoZhunBtn;
	private TextView originPhotoBtn;
	private TextView originRecordBtn;
	private TextView originPlaybackBtn;
	private TextView originSwitchModeBtn;
	private TextView originSwitchHdBtn;
	private TextView originVoiceBtn;
	private ImageView originSpeakBtn;

	/**
	 * Timestamp overlays, updated only for fake three-camera models from the "T_T_T" session
	 * callback and hidden in initView for real three-camera models.
	 */
	private TextView oneOsdTimeTv, twoOsdTimeTv;
	private TextView lightBtn;
	private TextView flipBtn;
	private TextView fullScreenBtn;

	private TextView yuntaiBtn;
	private TextView jiaoZhunBtn;
	private TextView photoBtn;
	private TextView recordBtn;
	private TextView playbackBtn;
	/**
	 * Shows kbs1 + kbs2 with two decimals; only the main and "T_T_T" sessions report into that
	 * sum.
	 */
	private TextView kbsTv;//网络速度
	private TextView simTv;
	private ImageView batteryChargingIv;
	private ImageView batteryIv;
	private LinearLayout batteryLayout;
	private ImageView signalLeaveIv;
	private LinearLayout signalLayout;
	/**
	 * Last bitrate value (arg2) from the main session and from the "T_T_T" session; each callback
	 * writes its own field, and the main session's callback displays the sum.
	 */
	private float kbs1;
	private float kbs2;

	private TextView voiceBtn;
	private ImageView speakBtn;
	private TextView switchModeBtn;
	private TextView switchHdBtn;

	/**
	 * Portrait PTZ arrows; pressing sends a direction through ptzClick and releasing sends 0.
	 */
	private ImageView ptzUpIv;
	private ImageView ptzDownIv;
	private ImageView ptzLeftIv;
	private ImageView ptzRightIv;

	/**
	 * Landscape PTZ arrows with the same press and release behaviour as the portrait ones.
	 */
	private ImageView hpPtzUpIv;
	private ImageView hpPtzDownIv;
	private ImageView hpPtzLeftIv;
	private ImageView hpPtzRightIv;

	/**
	 * Zoom bar inside yuntaiLayout, acting on videoOneView.
	 */
	private ImageView ptzScaleAddIv;
	private ImageView ptzScaleCutIv;
	private ImageView ptzScaleResetIv;
	private TextView ptzScaleHintTv;

	/**
	 * Zoom bar inside oneScaleLayout, acting on videoTwoView.
	 */
	private ImageView oneScaleAddIv;
	private ImageView oneScaleCutIv;
	private ImageView oneScaleResetIv;
	private TextView oneScaleHintTv;

	/**
	 * Zoom bar inside twoScaleLayout, acting on videoThreeView.
	 */
	private ImageView twoScaleAddIv;
	private ImageView twoScaleCutIv;
	private ImageView twoScaleResetIv;
	private TextView twoScaleHintTv;

	/**
	 * Landscape zoom bar, acting on the view selected by nowSelectVideoView.
	 */
	private ImageView hpScaleAddIv;
	private ImageView hpScaleCutIv;
	private ImageView hpScaleResetIv;
	private TextView hpScaleHintTv;

	private TextView snapshotBtn;
    /**
     * Only 1 and 2 occur. Loaded from the preference did+"_quality" in initData and written back
     * in onDestroy; startLive sends it in the start-live request and picks the OSD text size from
     * it, and saveSnapshot passes videoQuality == 1 to saveBitmap.
     */
    private int videoQuality = 2;//1超清，2高清
	/**
	 * Fallback extra key: initData first tries the "did" extra and uses this key only when that
	 * one is null or empty.
	 */
	private final static String DID_KEY = "did_key";
	private static final String FORMAT_OSD = "yyyy/MM/dd HH:mm:ss";
	/**
	 * Becomes true on the first callback of the "T_T_T" session and never goes back to false;
	 * until then portrait taps do not toggle overlays or highlight views, and saveDeviceSnapShot
	 * saves nothing.
	 */
	private boolean videoDataIsCome = false;
    /**
     * Beyond the two portrait values, 3 is landscape with videoOneView full screen and 4 is
     * landscape with views two and three side by side; onConfigurationChanged sets 3 and taps on
     * the video layouts move between 3 and 4.
     */
    private int screenMode = 1; // 1: 16:9  2: 原始
	/**
	 * Portrait layout to restore when leaving landscape; only the two switch-mode buttons write
	 * it, so landscape modes 3 and 4 never leak into portrait.
	 */
	private int lastScreenMode = 1; // 1: 16:9  2: 原始
	/**
	 * Both flags flip on every tap of the matching buttons; switchToPlayBack and dealSpeakerResp
	 * flip them back, while onPause stops audio and talk-back without changing them.
	 */
	private boolean isVoiceIsOpen = false;//是否打开音频
	private boolean isSpeakIsOpen = false;
    /**
     * While true the quality switches refuse to restart the stream; onPause, stopPlayBackPlay,
     * switchToPlayBack and the end-of-playback reply all end the recording.
     */
    private boolean isRecordVideoMp4 = false;//是否正在录像
    /**
     * 1, 2 or 3, set by taps on the three video layouts. Channel-based requests map it to channel
     * 0, 1 or 2, except on fake three-camera models where 1 is channel 0 and any other value
     * channel 1.
     */
    private int nowSelectVideoView = 1;// 默认第一个窗口
	private ImageView hpLightBtn;
	private ImageView hpScreenBtn;
	private ImageView hpVoiceBtn;
	private ImageView hpSpeakBtn;
	private ImageView hpRecordBtn;
	private ImageView hpSnapShotBtn;
	private ImageView hpYunTaiBtn;

	private TextView originSnapshotBtn;

    /**
     * initPlayBackVideoView and switchToLive set this true and initCloudPlayBackVideoView sets it
     * false; many handlers branch on it before touching either player.
     */
    private boolean nowPlayBackModeIsSD = true;//备放模式是否是sd卡回放，或者云回放
    /**
     * Set false in switchToPlayBack and true in switchToLive; onPause, onResume, onDestroy,
     * onConfigurationChanged and the device callbacks branch on it.
     */
    private boolean nowIsLiveMode = true;//现在是实况还是回放

	private LinearLayout playBackAllLayout;
	private LinearLayout playBackDownHalfLayout;
    //视频播放时间轴
    private TimeRuleView playBackRuleTimeBar, playBackLandRuleTimeBar;
	/**
	 * Set in getRecordListForDay to 23:59:59 of the requested day and used as the end of the
	 * event-list window.
	 */
	private Calendar beginTimeCalendar;
	/**
	 * Receives SD playback frames once initPlayBackVideoView makes it the base session's frame
	 * sink.
	 */
	private TextureCameraView playBackVideoView;      // 设备直接回放
	private ImageView playBackFullScreenIv;
	private FrameLayout playbackVideoLayout;
	private TextView playbackTimeTv, landPlaybackTimeTv;
	private LinearLayout playbackBottomLayout;
	/**
	 * Set when the SD day picker opens so that onResume does not restart playback;
	 * onActivityResult clears it for any returning request.
	 */
	private boolean isJumpToSelectDayResume = false;//是否跳转选择天日期
	/**
	 * onConnect and onCmdIn drop every callback while this is false, so device replies that arrive
	 * while the screen is paused are lost rather than queued.
	 */
	private boolean isResume = false;
	private ImageView calendarSelectIv, playBackTimeLastIv, playBackTimeNextIv;

    //日期的时间显示
    private TextView playBackTimeDateTv;//时间
	/**
	 * Lets onResume skip its restart work on the first resume, since connect in onCreate already
	 * starts the stream.
	 */
	private boolean isFirstCome = true;//是第一次进入
	/**
	 * For SD playback this follows the device's 795 status replies; for cloud playback the code
	 * sets it directly around start, pause, seek, completion and error.
	 */
	private boolean isPlayBackStartPlay = false;//回放是否开始播放
	private TextView playbackSnapshotTv;
	private ImageView playbackPlayAndStopIv;
	private LinearLayout playbackMenuLatout;
	private LinearLayout playbackCloudMenuLayout;//云回放底部菜单栏
	private TextView cloudDownloadTv;//云存储下载
	private TextView cloudDeleteTv;//云存储删除
	private TextView cloudSnapshotTv;//云存储截图
	private ImageView playBackBackIv;
	private TextView playbackFileListTv;
	private TextView playbackGoLiveTv;
	private TextView playbackRecodeTv;
	/**
	 * Both day-picker codes are matched as the literals 2178 and 2180 in startSelectDayBySD,
	 * startSelectDayByCloud and onActivityResult.
	 */
	private final static int REQUEST_SELECT_DAY_BY_SD = 2178;
	private final static int REQUEST_SELECT_DAY_BY_CLOUD = 2180;//回放重新加载数据,查询录像
	private TextView liveShareTv, liveSettingTv, playBackShareTv, playBackSettingTv;
	private LinearLayout noTFCloudInclude;
	private LinearLayout noTFHintLayout;
	private ImageView noTfCloudBackIv;
	private TextView noTfCloudTitle;
	private TextView cloudPlayBackTv, sdPlayBackTv;
	private LinearLayout sdCloudSwitchLayout, recordaPlaybackLayout;
	private LinearLayout recordVideoLayout;

	private LinearLayout cloudAnd4GLayout;//信号和云标志
	private ImageView cloudAnd4GIv;//信号和云标志
	private TextView cloudAnd4GTv;//信号和云标志


    /**
     * 三视频分屏
     */
    private TextureCameraView videoOneView, videoTwoView, videoThreeView;

    /**
     * 回放界面
     */
    private RelativeLayout playBackTitleBarLayout;
	private TextView playbackDeviceNameTv;
	private LinearLayout playbackRightLandLayout;
	private ImageView playbackLandSnapshotIv, playbackLandRecodeTv;

	private int videoWidth;
	private int videoHeight;
	private ImageView playbackLandFilelistIv;
	private ImageView playbackLandDownloadlistIv;
	private ImageView playbackLandDeletelistIv;

    /* ××××××云存储××××××*/
    private VideoView cloudPlayBackVideoView;//云回放


	private LinearLayout landQualityLayout;//横屏清晰度
	private ImageView closeBtn;
	private Button cloudExperience;
	private SGYQQPopup lightPopup;
	private CloudDeleteRunningNewDialog cloudDeleteRunningNewDialog;//云存储删除过程中对话框

    //云存储下载
    private String downPath;
	/**
	 * Path of the MP4 being written; stopVideoRecord hands it to the media scanner, so it must be
	 * set by startVideoRecord before any stop.
	 */
	private String recordPath;

	/**
	 * Kept so stopVideoRecord stops the session that started recording, even if another view was
	 * selected meanwhile.
	 */
	private int nowRecordVideoViewIndex = 1;//正在录像的窗口号
	/**
	 * Counted in whole ticks of recordVideoUI and reset to 0 by stopVideoRecord.
	 */
	private int recordTime = 0;                         // 录制视频时长（秒）
	/**
	 * Reused for every tick; recordVideoUI empties it before appending the new time.
	 */
	private StringBuffer recordTimeStringBuffer = new StringBuffer();
	/**
	 * Created with the activity on the main thread, so its posts run there; it only drives the SD
	 * playback recording timer.
	 */
	private Handler handler = new Handler();
	/**
	 * Self-reposting one-second timer for SD playback recording, removed by stopVideoRecord. Live
	 * recording does not use it, because the main session's frame-rate callback calls
	 * recordVideoUI instead.
	 */
	private final Runnable runnable = new Runnable() {
		@Override
		public void run() {
			recordVideoUI();
			if (null != handler) {
				// 设置定时器间隔为1000ms
				handler.postDelayed(this, 1000);
			}
		}
	};
    /**
     * Events of queryDate returned by the device, filtered and deduplicated in
     * dealSDPlayBackFileListResp and sorted with RealBallActivity.ComparatorEvent once the last
     * packet arrives.
     */
    private List<AVIOCTRLDEFs.SAvEvent> sdPlayBackList = new ArrayList<>();//播放的某天SD卡文件集合

    //SD卡传递的日期格式
    private String queryDate;//要查询的日期
	/**
	 * Marks that playback is positioned and ready; the first ruler movement while it is true stops
	 * the current playback before the drag goes on, and clears the flag.
	 */
	private boolean isReadyPlayRecord = false;//是否是点击播放就绪
	/**
	 * Synchronized because CloudTsEvent refills it on a pool thread while the rulers and ticker
	 * read it on the main thread; the ruler listeners also hold its lock while iterating.
	 */
	private List<AVIOCTRLDEFs.SAvEvent> cloudPlayBackList = Collections.synchronizedList(new ArrayList<>());//云存储播放集合
	/**
	 * Cloud segment now playing; its moveindex is the offset in seconds from secindex, and its
	 * thumbpath holds the stream URL.
	 */
	private AVIOCTRLDEFs.SAvEvent cloudSAvEvent = null;//当前播放云
	/**
	 * Set by cloudPlayError with the player position at the failure; cloudPresetIndex consumes and
	 * clears them on the next prepare of today's stream.
	 */
	private boolean isCloudPlayError = false;
	private int cloudPlayErrorIndex = 0;
	private int changeChannel = 0; // 0表示正常播放，1表示切换文件
	/**
	 * Becomes true on the first STATE_PREPARED after cloudCreateAVPlay; while false the ticker
	 * stops reposting itself, and the next prepare runs cloudPreparedPlay again.
	 */
	private boolean isOpenCloud = false;
	/**
	 * Requests a seek to the segment position 800 ms after the next prepare; set when playback
	 * moves to a segment that lives in a different stream URL.
	 */
	private boolean noSeekToCloud = false;
	/**
	 * Download window in seconds of the day, filled by startCloudDownload from the first and last
	 * cloud segments.
	 */
	private int startTimeRecord = 0;// 回放开始时间点
	private int endTimeRecord = 0;// 回放结束时间点
	/**
	 * startCloudDownload does nothing unless this is true; cloudCreateAVPlay and cloud ruler drags
	 * set it, and a landscape SD drag clears it.
	 */
	private boolean isSeeDownLoadCloud = false;
	/**
	 * Raw segment descriptors for queryDate; onRealDeleteCloud sends the ts of the last entry, and
	 * the download dialog receives the whole list.
	 */
	private List<CloudTsBean> cloudTsBeanList = Collections.synchronizedList(new ArrayList<>());//云存储TS集合
	/**
	 * Debounced day loader: the date arrows remove and re-post it with a 688 ms delay, so several
	 * quick taps load only the last date shown.
	 */
	private Runnable hereSureRunnable = new Runnable() {
		@Override
		public void run() {
			hereSureLoadDayDate();
		}
	};
	/**
	 * Kept as a single instance so removeRunOnUIDelay, which matches runnables by identity, can
	 * cancel the pending tick.
	 */
	private final Runnable cloudTickerRunnable = this::setCloudTimeTicker;
    /**
     * Light mode last reported by the device (reply 33125); nowSetLightMode holds a requested mode
     * until the set reply confirms it with 0.
     */
    private int lightMode = 0;
	private int nowSetLightMode = 0;
	/**
	 * First 16 bytes of the last device-info reply; dealInitAutoJiaoZhunResp reads bytes 0 and 1
	 * of it.
	 */
	private byte[] deviceMode = new byte[16];
	/**
	 * Starts at -1 and rises by one for each device-info reply of at least 56 bytes, so the third
	 * reply brings it to 2, the value switchToPlayBack waits for on low-power cameras without a
	 * card.
	 */
	private int getDeviceInfoCount = -1;
    private byte[] exitDayFlags = new byte[32];//SD卡当前月月历
	/**
	 * The month cached for SD flags as yyyyMM, next to exitDayFlags, which holds one byte per day
	 * copied from offset 4 of the month-flag reply. The placeholder never equals a real yyyyMM
	 * string, so the first day change always fetches flags.
	 */
	private String yearAndMonthFlags = "YYYYMM";

    //***********************************************播放云存储的数据***********************************************

    private AVIOCTRLDEFs.SAvEvent curEvent = null;//当前播放事件记录

    //云存储
    private boolean isCloudMonflg = false;//是否可查询云存储月标识
	/**
	 * Replaced by CloudDownloadEvent for each download and dismissed when a
	 * RealCloudDownloadRunningDialog event arrives.
	 */
	public CloudDownloadRunningDialog cloudDownloadRunningDialog = null;//云存储下载中对话框
    private byte[] cloudDayFlags = new byte[32];
	/**
	 * Month cached for cloudDayFlags, where index day-1 is 1 when the cloud has recordings that
	 * day; 32 entries cover days 1 to 31. The placeholder never matches, so a first day change
	 * refetches.
	 */
	private String cloudYearMonthFlags = "YYYYMM";



	/**
	 * Starts this screen for one device, passing did under DID_KEY.
	 */
	public static void startThreeCameraActivity(Activity activity, String did) {
		Intent intent = new Intent(activity, ThreeCameraActivity.class);
		intent.putExtra(DID_KEY, did);
		activity.startActivity(intent);
	}

	/**
	 * The order of these calls matters: initData must set cameraMate before any view reads it,
	 * dealShareAndSetting needs buttons from both initPlayBackUI and initView, connect binds
	 * videoOneView, and initHDBtnState needs the quality buttons made in initView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_three_camera);


		initData();
		initPlayBackUI();
		initView();

		// Registered before connect so the first connect state and command replies reach onConnect
		// and onCmdIn.
		ipCamManager.setIpCamInterFace(this);

		dealShareAndSetting();


		connect();

		initHDBtnState();

		// Receives Opera events from dialogs and other screens on the main thread; unregistered in
		// onDestroy.
		EventBusBox.getDefault(this).register(this);

		StatusBarUtil.setDrawable(this, R.drawable.shape_camera_live_top);
	}

	/**
	 * Shows or hides status and navigation bars; the sticky immersive flag lets them reappear on a
	 * swipe and hide again without a new call.
	 */
	private void onSystemBar(boolean isShow ) {
		View decorView = getWindow().getDecorView();
		if (isShow) {
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		} else {
			int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION   //隐藏底部导航条
					| View.SYSTEM_UI_FLAG_FULLSCREEN      // 隐藏状态栏(全屏)
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

			decorView.setSystemUiVisibility(uiOptions);
		}
	}

	//处理分享和设置
	private void dealShareAndSetting() {


		// Shared devices may not be shared onward, so both share buttons become invisible and stop
		// taking clicks.
		if (cameraMate.isShareDevice) {//禁止分享
			playBackShareTv.setVisibility(View.INVISIBLE);
			playBackShareTv.setClickable(false);
			liveShareTv.setVisibility(View.INVISIBLE);
			liveShareTv.setClickable(false);
		}

		// For a Chinese locale the share and settings buttons drop their icons and show text
		// labels instead.
		if (Locale.getDefault().getLanguage().equals("zh")) {
			playBackShareTv.setCompoundDrawables(null, null, null, null);
			playBackShareTv.setText(R.string.real_share);

			liveShareTv.setCompoundDrawables(null, null, null, null);
			liveShareTv.setText(R.string.real_share);


			playBackSettingTv.setCompoundDrawables(null, null, null, null);
			playBackSettingTv.setText(R.string.real_setting);

			liveSettingTv.setCompoundDrawables(null, null, null, null);
			liveSettingTv.setText(R.string.real_setting);
		}
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			// A non-empty "did" extra wins over DID_KEY, so callers using either key open the same
			// device.
			String did2 = intent.getStringExtra("did");
			if (null != did2 && !did2.equals("")) {
				did = did2;
			} else {
				did = getIntent().getStringExtra(DID_KEY);
			}
		} else {
			did = getIntent().getStringExtra(DID_KEY);
		}

		// Returns the stored device record that the whole screen reads.
		cameraMate = OWN.own().getHost(did);

		// Devices with no saved quality start at 2.
		videoQuality = PreferBox.getInt(did + "_quality", 2);
	}

	/**
	 * Binds the playback half of the screen: play controls, both rulers, both players, the SD and
	 * cloud menus and the source tabs.
	 */
	private void initPlayBackUI() {
		playbackDeviceNameTv = (TextView) findViewById(R.id.playback_device_name);
		playbackDeviceNameTv.setText(cameraMate != null ? cameraMate.name : "");
		playbackPlayAndStopIv = (ImageView) findViewById(R.id.playback_stop_and_start_play);

		playbackPlayAndStopIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// SD playback is started and stopped by device commands; the icon flips at once,
				// and the 795 reply later settles isPlayBackStartPlay.
				if (nowPlayBackModeIsSD) {
					if (isPlayBackStartPlay) {
						stopPlayBackPlay();
						playbackPlayAndStopIv.setImageResource(R.mipmap.center_ctr_play);
					} else {
						startPlayBackPlay();
						playbackPlayAndStopIv.setImageResource(R.mipmap.center_ctr_stop);
					}
				} else {//云回放
					// Cloud playback: pausing keeps the loaded stream; playing resumes it when it
					// has a position, otherwise reloads the current segment from its URL.
					if (isPlayBackStartPlay) {
						cloudPlayBackVideoView.pause();
						playbackPlayAndStopIv.setImageResource(R.mipmap.center_ctr_play);
						isPlayBackStartPlay = false;
					} else {
						if (null != cloudSAvEvent) {
							int position = (int) cloudPlayBackVideoView.getCurrentPosition();
							// A position of 0 means nothing has played since the last release, so
							// resume would have nothing to continue.
							if (position > 0) {
								cloudPlayBackVideoView.resume();
							} else {
								cloudCreateAVPlay();
							}
						}


						isPlayBackStartPlay = true;
						playbackPlayAndStopIv.setImageResource(R.mipmap.center_ctr_stop);
					}
				}
			}
		});

		playBackBackIv = (ImageView) findViewById(R.id.playback_back_iv);
		playBackBackIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In portrait the back arrow returns to live; in landscape it only rotates back to
				// portrait.
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					switchToLive();
				} else {
					requestPORTRAIT();
				}
			}
		});


		// Landscape snapshot goes through the same permission path as the portrait playback
		// snapshot button.
		playbackLandSnapshotIv = (ImageView) findViewById(R.id.playback_land_snapshot_iv);
		playbackLandSnapshotIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkPlayBackWritePermission();
			}
		});

		playbackLandFilelistIv = (ImageView) findViewById(R.id.playback_land_filelist_iv);
		playbackLandFilelistIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startPlayBackFileList();
			}
		});
		playbackLandDownloadlistIv = (ImageView) findViewById(R.id.playback_land_download_iv);
		playbackLandDownloadlistIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startCloudDownload();
			}
		});

		playbackLandDeletelistIv = (ImageView) findViewById(R.id.playback_land_delete_iv);
		playbackLandDeletelistIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteCloudDownload();
			}
		});

		playbackLandRecodeTv = (ImageView) findViewById(R.id.playback_land_recode_tv);
		// Landscape recording toggle; starting goes through the write-permission check with
		// request code 34833.
		playbackLandRecodeTv.setOnClickListener(v -> {
			if (isRecordVideoMp4) {
				stopVideoRecord();
			} else {
				checkWritePermission(true);
			}
		});

		playbackRightLandLayout = (LinearLayout) findViewById(R.id.playback_right_land_layout);
		playBackShareTv = (TextView) findViewById(R.id.playback_share_tv);
		playBackShareTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startShareDevice();
			}
		});

		playBackSettingTv = (TextView) findViewById(R.id.playback_setting_tv);

		playBackSettingTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startDeviceSetting();
			}
		});
		playBackTitleBarLayout = (RelativeLayout) findViewById(R.id.title_bar_layout);
		playBackFullScreenIv = (ImageView) findViewById(R.id.playback_full_screen_iv);
		playBackFullScreenIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestLANDSCAPE();
			}
		});

		playbackVideoLayout = (FrameLayout) findViewById(R.id.playback_video_layout);

		playBackAllLayout = (LinearLayout) findViewById(R.id.playback_layout);

		playBackDownHalfLayout = (LinearLayout) findViewById(R.id.playback_down_half_layout);


		// The portrait and landscape rulers are always updated together, so either orientation
		// shows the same position.
		playBackRuleTimeBar = (TimeRuleView) findViewById(R.id.time_rule_bar);

		playBackLandRuleTimeBar = (TimeRuleView) findViewById(R.id.playback_land_time_rule);


		playBackVideoView = (TextureCameraView) findViewById(R.id.sd_playback_video_view);
		playbackTimeTv = (TextView) findViewById(R.id.playback_time_tv);
		landPlaybackTimeTv = (TextView) findViewById(R.id.land_playback_time_tv);
		playbackBottomLayout = (LinearLayout) findViewById(R.id.playback_bottom_layout);
		calendarSelectIv = (ImageView) findViewById(R.id.calendar_select_iv);

		// Opens the day picker for whichever playback source is active.
		calendarSelectIv.setOnClickListener(v -> {
			if (nowPlayBackModeIsSD) {
				startSelectDayBySD();
			} else {
				startSelectDayByCloud();
			}
		});

		playBackTimeLastIv = (ImageView) findViewById(R.id.time_last_iv);
		playBackTimeLastIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playBackLastDate();
			}
		});
		playBackTimeNextIv = (ImageView) findViewById(R.id.time_next_iv);

		playBackTimeNextIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playBackNextDate();
			}
		});


		playBackTimeDateTv = (TextView) findViewById(R.id.time_tv);//日期
		playbackGoLiveTv = (TextView) findViewById(R.id.playback_go_live_tv);
		playbackGoLiveTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchToLive();
			}
		});

		playbackSnapshotTv = (TextView) findViewById(R.id.playback_snapshot_tv);
		playbackSnapshotTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkPlayBackWritePermission();
			}
		});

		playbackFileListTv = (TextView) findViewById(R.id.playback_file_manager_tv);
		playbackFileListTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startPlayBackFileList();//跳转文件列表
			}
		});
		playbackRecodeTv = (TextView) findViewById(R.id.playback_recode_tv);
		playbackRecodeTv.setOnClickListener(v -> {
			if (isRecordVideoMp4) {
				stopVideoRecord();//停止录制
			} else {
				checkWritePermission(true);
			}
		});
		cloudPlayBackVideoView = (VideoView) findViewById(R.id.cloud_playback_video_view);
		playbackMenuLatout = (LinearLayout) findViewById(R.id.playback_menu_layout);
		playbackCloudMenuLayout = (LinearLayout) findViewById(R.id.playback_cloud_menu_layout);
		cloudSnapshotTv = (TextView) findViewById(R.id.cloud_snapshot_tv);
		cloudSnapshotTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkPlayBackWritePermission();
			}
		});
		cloudDownloadTv = (TextView) findViewById(R.id.cloud_file_manager_tv);
		cloudDownloadTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startCloudDownload();
			}
		});

		cloudDeleteTv = (TextView) findViewById(R.id.cloud_delete_tv);
		cloudDeleteTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteCloudDownload();
			}
		});

		// Placeholder shown by initNoTFCloud when the device has neither a card nor an active
		// cloud plan.
		noTFCloudInclude = (LinearLayout) findViewById(R.id.no_tf_cloud_include);
		noTFCloudInclude.setVisibility(View.GONE);

		sdCloudSwitchLayout = (LinearLayout) findViewById(R.id.sd_cloud_layout);
		// Shared devices get no SD/cloud source tabs.
		if (cameraMate.isShareDevice) {
			sdCloudSwitchLayout.setVisibility(View.GONE);
		}
		cloudPlayBackTv = (TextView) findViewById(R.id.cloud_playback);
		sdPlayBackTv = (TextView) findViewById(R.id.sd_playback);
		// The cloud tab only gets a listener on devices that are neither in AP mode nor shared.
		if (!cameraMate.isApMode && !cameraMate.isShareDevice) {
			cloudPlayBackTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					onClickCloudView();
				}
			});
		}
		sdPlayBackTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				onClickSDPlayBackView();
			}
		});
	}



    /**
     * Switches playback from SD to cloud. GGGG-type devices need isKCloudFlag. A cloudstatus of
     * "-2" stops SD playback and offers the purchase screen instead of switching.
     */
    private void onClickCloudView(){

        if(GGGGUtil.isGGGGType(cameraMate.dev_type) && !cameraMate.isKCloudFlag)return;

        // Already in cloud mode, or a view other than the first is selected: the tab does nothing.
        if(!nowPlayBackModeIsSD || nowSelectVideoView!=1)return;

        // Cancel restarts the SD playback stopped here; OK opens the cloud purchase screen with
        // request code 2181.
        if(cameraMate.cloudstatus.equals("-2")){//非激活用户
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


        // 15 is passed as the dialog's timeout argument; cloudPreparedPlay or a no-recording path
        // dismisses it earlier.
        loadCloudProgressDialogMesg=new ProgressDialogMesg(this, 1, getText(R.string.dialog_loading).toString(), true, 15);
        loadCloudProgressDialogMesg.show();
        isReadyPlayRecord=false;

        // SD playback is stopped and old cloud state cleared before the cloud player is shown, so
        // no stale segment or ticker survives the switch.
        stopPlayBackPlay();
        onCleanCloudData();
        initCloudPlayBackVideoView();
        // Requests month flags on first use, otherwise goes straight to the day's segment list.
        getCloudMonthAndDayFlg();
    }

    /**
     * Returns from cloud to SD playback; requires a card and does nothing if SD mode is already
     * active.
     */
    private void onClickSDPlayBackView(){
        if(!cameraMate.isHasTf){
            IoCtrl.showMesg(this,getString(R.string.sys_no_yingpan));
            return;
        }
        if(nowPlayBackModeIsSD)return;

        // Both current events are dropped so no old position is reused for the new source.
        curEvent=null;
        cloudSAvEvent=null;

        isReadyPlayRecord=false;
        // The cloud player is released only while it is playing.
        if(cloudPlayBackVideoView.isPlaying()){
            cloudPlayBackVideoView.pause();
            cloudPlayBackVideoView.release();
        }
        loadSdProgressDialogMesg=new ProgressDialogMesg(this, 1, getText(R.string.dialog_loading).toString(), true, 15);
        loadSdProgressDialogMesg.show();
        initPlayBackVideoView();
        // Ruler and labels reset to 00:00:00 before the new day's list arrives.
        playbackTimeTv.setText(TimeRuleView.formatTimeHHmmss(0));
        landPlaybackTimeTv.setText(TimeRuleView.formatTimeHHmmss(0));
        playBackRuleTimeBar.setCurrentTime(0);
        playBackLandRuleTimeBar.setCurrentTime(0);
        if(sdPlayBackList!=null){
            sdPlayBackList.clear();
            initRuleData();
        }
        // The month-flag request goes out 500 ms after the SD player has been rebound to the base
        // session.
        runOnUIDelay(()->{getSDPlayBackMonthFlag();}, 500);
    }


    /**
     * Returns from playback to live video: stops SD playback, pauses the cloud player and cancels
     * the cloud ticker before showing the live layout.
     */
    private void switchToLive() {
        stopPlayBackPlay();
        nowIsLiveMode=true;
        isOpenCloud=false;
        nowPlayBackModeIsSD=true;
        cloudPlayBackVideoView.pause();
        removeRunOnUIDelay(cloudTickerRunnable);


        playBackAllLayout.setVisibility(View.GONE);
        liveLayout.setVisibility(View.VISIBLE);


        // Playback rebinds the base session to playBackVideoView, so videoOneView must become its
        // frame sink again before startLive.
        ipCamManager.getP2pApi(did).setFrameChangeInterface(videoOneView);
        startLive();
    }

    /**
     * Binds the eight PTZ arrows. Each touch listener returns true so it also receives ACTION_UP,
     * where ptzClick(0) stops the motion.
     */
    private void initPtz(){
        ptzUpIv=findViewById(R.id.ptz_up);
        ptzUpIv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        ptzUpIv.setImageResource(R.mipmap.ic_three_up);
                        // When the preference "appisflp"+did is non-zero, up and down swap: up
                        // sends 2 instead of 1, and down sends 1 instead of 2.
                        int oricIcon1=PreferBox.getInt("appisflp"+did,0);
                        ptzClick(oricIcon1==0?1:2);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Setting a null bitmap clears the pressed image on release.
                        ptzUpIv.setImageBitmap(null);
                        ptzClick(0);
                        break;
                }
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

                        // When the preference "appismirror"+did is non-zero, left and right swap:
                        // left sends 6 instead of 3, and right sends 3 instead of 6.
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

        // Closes the portrait PTZ panel.
        closeBtn=findViewById(R.id.close_iv);
        closeBtn.setOnClickListener(view -> {
            yuntaiLayout.setVisibility(View.GONE);
        });

    }


    /**
     * Sets quality texts and icon from the saved videoQuality: 1 shows the HD string and
     * ic_ball_chaoqing, any other value the other string and ic_ball_gaoqing.
     */
    private void initHDBtnState() {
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

        // setCompoundDrawables does not size the drawable, so its bounds are set to its minimum
        // size first.
        drawable.setBounds(0,0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        switchHdBtn.setCompoundDrawables(null,drawable,null,null);
        originSwitchHdBtn.setCompoundDrawables(null,drawable,null,null);

    }


    /**
     * Binds the live half of the screen, applies the stacked three-view layout, and sets up PTZ,
     * menus, zoom bars and the cloud badge.
     */
    private void initView() {
        landQualityLayout=findViewById(R.id.land_quality_layout);
        // Landscape quality toggle; like switchHdBtn it refuses while recording, swaps
        // videoQuality between 1 and 2 and restarts the stream.
        landQualityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //正在录像
                if(isRecordVideoMp4){
                    IoCtrl.showMesg(ThreeCameraActivity.this,getString(R.string.is_recording));
                    return;
                }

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
                // The new quality only takes effect through a fresh start-live request, so the
                // stream is stopped and started again.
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

        // The popup reports the chosen position, which setLightMode sends to the device as the
        // light mode.
        lightPopup =new SGYQQPopup(this,"0");
        lightPopup.itemClick=position -> {
            setLightMode(position);
        };

        oneOsdTimeTv=findViewById(R.id.one_osd_tv);
        twoOsdTimeTv=findViewById(R.id.two_osd_tv);
        // Real three-camera models hide the timestamp overlays.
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
        // Fake three-camera models set render modes 2 and 1 on views two and three, which connect
        // feeds from the same "T_T_T" session.
        if(DeviceUtil.isFakeThreeCamera(cameraMate.dev_type)){
            videoTwoView.setRenderMode(2);
            videoThreeView.setRenderMode(1);
        }

        loadingVideoView=findViewById(R.id.loading);
        batteryChargingIv=findViewById(R.id.battery_charging);
        batteryIv=findViewById(R.id.battery);
        signalLeaveIv=findViewById(R.id.signal_leave);
        simTv=findViewById(R.id.sim);

        // In landscape modes the back button rotates to portrait; in portrait it closes the
        // screen.
        findViewById(R.id.back_btn).setOnClickListener(view -> {
            if(screenMode==3||screenMode==4){
                requestPORTRAIT();
            }else{
                finish();
            }
        });

        ((TextView) findViewById(R.id.camera_name)).setText(cameraMate.name);

        // The stacked portrait layout is the starting state, matching the initial screenMode of 1.
        countThreeVideoView();
        initPtz();

        initMenuButton();

        initScaleUI();
        initLiveBuyType();
    }


    /**
     * Sets up the cloud or 4G badge. It starts hidden and the first frame-rate callback shows it;
     * in AP mode it gets no click listener.
     */
    private void initLiveBuyType() {
        cloudAnd4GLayout = (LinearLayout) findViewById(R.id.cloud_4g_layout);

        cloudAnd4GIv = (ImageView) findViewById(R.id.cloud_4g_image);
        cloudAnd4GTv = (TextView) findViewById(R.id.cloud_4g_text);
        cloudAnd4GLayout.setVisibility(View.GONE);
        if (cameraMate.isApMode) {
            return;
        }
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
                    // GGGG-type devices need both url and iccid; without an appletId the top-up
                    // page opens through Util.GBuy, otherwise through Util.onApplet.
                    if (GGGGUtil.isGGGGType(cameraMate.dev_type)) {
                        if (cameraMate.url == null || cameraMate.url.equals("") || cameraMate.iccid == null || cameraMate.iccid.equals("")) {
                            DialogSingleButtonMesg dialog = DialogSingleButtonMesg.createDialogConfig();
                            dialog.showDialog(ThreeCameraActivity.this, getText(R.string.dialog_hint).toString(), getString(R.string.list_cz_gggg_error), getString(R.string.ok), button -> {
                                dialog.dismissDialog();
                            });
                            return;
                        }
                        if (cameraMate.appletId == null || cameraMate.appletId.equals("")) {
                            Util.GBuy(ThreeCameraActivity.this, cameraMate.iccid, cameraMate.url);
                        } else {
                            Util.onApplet(ThreeCameraActivity.this, cameraMate.url, cameraMate.appletId);
                        }

                    } else {
                        gotoCloudBuy(2181);
                    }
                } catch (Exception ex) {
                    // Any exception from the purchase helpers is printed and the tap is otherwise
                    // ignored.
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens the cloud purchase flow for this device; onActivityResult closes this screen when
     * request code 2181 returns.
     */
    private void gotoCloudBuy(int requestCode) {

        Intent intent = new Intent(this, CloudJumpActivity.class);
        intent.putExtra("did", cameraMate.did);
        startActivityForResult(intent, requestCode);
    }

    private void startShareDevice() {

        // A remote id of "-1" means the device cannot be shared yet, so an explanation dialog is
        // shown instead of the share screen.
        if ("-1".equals(cameraMate.getRemoteId())) {
            DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
            dialogSingleButtonMesg.showDialog(this, getString(R.string.goto_share_device_error_title), getString(R.string.goto_share_device_error_content), getString(R.string.recode_setting_off), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogSingleButtonMesg.dismissDialog();
                }
            });
            return;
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
        // Settings are opened for a result with request code 2182 (a request code must fit in 16 bits) and "from" set to "real".
        startActivityForResult(intent, 2182);

    }


    /**
     * Installs pinch, tap and pan gestures on the three live views and the SD player, and wires
     * the four zoom bars.
     */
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

    /**
     * Talk-back needs RECORD_AUDIO; without it the permission result calls startAudioRecord later.
     */
    private void checkSpeakPermission() {
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    2177);
        } else {
            startAudioRecord();
        }
    }

    /**
     * The device is told to start talk-back before local capture starts.
     */
    private void startAudioRecord() {
        openDeviceSpeak();
        ipCamManager.speak(did, true);
    }

    /**
     * Local capture stops before the device is told to end talk-back, the reverse of
     * startAudioRecord.
     */
    private void stopAudioRecord() {
        ipCamManager.speak(did, false);
        closeDeviceSpeak();
    }

    /**
     * Starts MP4 recording of the selected live view or of SD playback. Width and height come from
     * the start-live reply; until that reply has arrived this returns without recording or any
     * message.
     */
    private void startVideoRecord() {

        if (videoWidth <= 0 || videoHeight <= 0) {
            return;
        }

        isRecordVideoMp4 = true;
        String path = Util.getVideoPathByDid(this, did);
        // File name is device name, underscore and current epoch milliseconds, under the
        // per-device video folder.
        String videoName = cameraMate.name + "_" + new java.util.Date().getTime() + ".mp4";
        recordPath = path + videoName;
        // SD playback is recorded from the playback stream and only while it plays; the one-second
        // runnable drives the clock because no live frame-rate callback runs then.
        if (!nowIsLiveMode && nowPlayBackModeIsSD) {
            //播放端播放录像
            System.out.println("设备记录：" + isPlayBackStartPlay);
            if (!isPlayBackStartPlay) {
                isRecordVideoMp4 = false;
                return;
            }

            ipCamManager.startPlayBackRecord(did, true, recordPath, videoWidth, videoHeight);
            if (handler != null) {
                handler.post(runnable);
            }
        } else {

            // Live recording uses the selected view's session: did for view 1, did+"T_T_T" for
            // view 2, and did+"T_T_T_T" for view 3 except on fake three-camera models, whose
            // second and third views share "T_T_T".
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
        nowRecordVideoViewIndex = nowSelectVideoView;
        // Every record button copy switches to its recording image so all menus agree.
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

    /**
     * Ends recording, restores all record icons, announces a saved video and asks the media
     * scanner to index the file.
     */
    private void stopVideoRecord() {
        isRecordVideoMp4 = false;
        recordTime = 0;

        // Any non-live state stops playback recording, including cloud playback, and cancels the
        // one-second timer.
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
        // SaveResult(1) announces a video; snapshots post SaveResult(0).
        EventBusBox.getDefault(this).post(new Opera.SaveResult(1));
        IoCtrl.showMesg(this, getString(R.string.video_viewing));
        File file = new File(recordPath);
        Uri mediaScanIntentUri = Uri.fromFile(file);
        // The scan broadcast makes gallery apps see the new file at recordPath.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                mediaScanIntentUri);
        this.sendBroadcast(intent);
    }

    /**
     * Advances the recording clock one tick and redraws it as HH:mm:ss, blinking the dot. Example:
     * recordTime 3725 gives ss 5, mm 62, then hh 1 and mm 2, so 01:02:05. Odd ticks hide the dot,
     * even ticks show it.
     */
    private void recordVideoUI() {

        recordTimeStringBuffer.setLength(0);
        recordTime++;
        if ((recordTime % 2) == 1) {
            findViewById(R.id.record_video_point_iv).setVisibility(View.GONE);
            findViewById(R.id.record_playback_point_iv).setVisibility(View.GONE);
        } else {
            findViewById(R.id.record_video_point_iv).setVisibility(View.VISIBLE);
            findViewById(R.id.record_playback_point_iv).setVisibility(View.VISIBLE);
        }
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

    /**
     * From API 33 the check uses READ_MEDIA_IMAGES, before that WRITE_EXTERNAL_STORAGE; the result
     * comes back by request code to recording (34833) or snapshot (2176).
     */
    private void checkWritePermission(boolean _isVideo) {

        if (ActivityCompat.checkSelfPermission(this,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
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
            // from the activity result codes 2181 and 2182.
            ActivityCompat.requestPermissions(this,
                    new String[]{Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ? Manifest.permission.WRITE_EXTERNAL_STORAGE : Manifest.permission.READ_MEDIA_IMAGES},
                    2179);
        } else {
            playBackSaveSnapshot();
        }
    }

    /**
     * Opens the event list for the selected view's channel, using the same view-to-channel mapping
     * as the playback commands.
     */
    private void startPlayBackFileList() {
        Bundle bundle = new Bundle();
        bundle.putString("_did", did);
        bundle.putString("hostName", cameraMate.name);
        bundle.putString("dev_type", cameraMate.dev_type);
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
     * Grabs the frame from whichever player is active on a pool thread and saves it as PNG; only a
     * successful save posts SaveResult(0) and a toast, back on the UI thread.
     */
    private void playBackSaveSnapshot() {
        if (nowPlayBackModeIsSD) {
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

    /**
     * Live snapshot of the selected view on a pool thread; a selection outside 1..3 leaves bitmap
     * null and nothing is saved.
     */
    private void saveSnapshot() {
        ThreadManager.getThreadPollProxy().execute(() -> {

            Bitmap bitmap = null;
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
                if (Util.saveBitmap(bitmap, Util.getImagePathByDid(ThreeCameraActivity.this, did), videoName, videoQuality == 1, ThreeCameraActivity.this)) {
                    runOnUiThread(() -> {
                        EventBusBox.getDefault(this).post(new Opera.SaveResult(0));
                        IoCtrl.showMesg(this, getText(R.string.photo_viewing).toString());
                    });
                }
            }
        });
    }

    /**
     * Zoom buttons step the scale by 0.2 within 1 to 8 and clear the pan, since pan limits depend
     * on the scale. Example: at 7.9 the next add clamps to 8.0; at 1.1 a cut clamps to 1.0 and
     * restores the hint.
     */
    private void initOneScaleBarUI() {
        oneScaleHintTv = (TextView) findViewById(R.id.one_scale_text);
        oneScaleAddIv = (ImageView) findViewById(R.id.one_scale_add_iv);
        oneScaleAddIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float scale = videoTwoView.getScaleX();
                if (scale < 8.0f) {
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

                // Add swaps hint for reset icon on every press, including presses at the 8.0
                // limit.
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
                videoTwoView.setScaleX(1.0f);
                videoTwoView.setScaleY(1.0f);
                videoTwoView.setTranslationX(0F);
                videoTwoView.setTranslationY(0F);
                oneScaleHintTv.setVisibility(View.VISIBLE);
                oneScaleResetIv.setVisibility(View.GONE);
            }
        });
    }

	/**
	 * Same stepping as initOneScaleBarUI, applied to videoThreeView.
	 */
	private void initTwoScaleBarUI(){
		twoScaleHintTv=(TextView) findViewById(R.id.two_scale_text);
		twoScaleAddIv=(ImageView) findViewById(R.id.two_scale_add_iv);
		twoScaleAddIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				float scale=videoThreeView.getScaleX();
				if(scale<8) {
					scale+=0.2F;
					if(scale>8) scale=8;
					videoThreeView.setScaleX(scale);
					videoThreeView.setScaleY(scale);
					videoThreeView.setTranslationX(0);
					videoThreeView.setTranslationY(0);
				}
				twoScaleHintTv.setVisibility(View.GONE);
				twoScaleResetIv.setVisibility(View.VISIBLE);
			}
		});
		twoScaleCutIv=(ImageView) findViewById(R.id.two_scale_cut_iv);
		twoScaleCutIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				float scale=videoThreeView.getScaleX();
				if(scale>1) {
					scale-=0.2F;
					if(scale<1) scale=1;
					videoThreeView.setScaleX(scale);
					videoThreeView.setScaleY(scale);
					videoThreeView.setTranslationX(0);
					videoThreeView.setTranslationY(0);
				}
				if(scale<=1){
					twoScaleHintTv.setVisibility(View.VISIBLE);
					twoScaleResetIv.setVisibility(View.GONE);
				}
			}
		});
		twoScaleResetIv=(ImageView) findViewById(R.id.two_scale_reset_iv);
		twoScaleResetIv.setOnClickListener(view->{
				videoThreeView.setScaleX(1);
				videoThreeView.setScaleY(1);
				videoThreeView.setTranslationX(0);
				videoThreeView.setTranslationY(0);
			twoScaleHintTv.setVisibility(View.VISIBLE);
			twoScaleResetIv.setVisibility(View.GONE);
		});
	}

	/**
	 * Same stepping applied to videoOneView from the PTZ panel.
	 */
	private void initYunTaiScaleBarUI(){
		ptzScaleHintTv=(TextView) findViewById(R.id.yuntai_scale_text);
		ptzScaleAddIv=(ImageView) findViewById(R.id.yuntai_scale_add_iv);
		ptzScaleAddIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				float scale=videoOneView.getScaleX();
				if(scale<8) {
					scale+=0.2F;
					if(scale>8) scale=8;
					videoOneView.setScaleX(scale);
					videoOneView.setScaleY(scale);
					videoOneView.setTranslationX(0);
					videoOneView.setTranslationY(0);
				}
				ptzScaleHintTv.setVisibility(View.GONE);
				ptzScaleResetIv.setVisibility(View.VISIBLE);
			}
		});
		ptzScaleCutIv=(ImageView) findViewById(R.id.yuntai_scale_cut_iv);
		ptzScaleCutIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				float scale=videoOneView.getScaleX();
				if(scale>1) {
					scale-=0.2F;
					if(scale<1) scale=1;
					videoOneView.setScaleX(scale);
					videoOneView.setScaleY(scale);
					videoOneView.setTranslationX(0);
					videoOneView.setTranslationY(0);
				}
				if(scale<=1){
					ptzScaleHintTv.setVisibility(View.VISIBLE);
					ptzScaleResetIv.setVisibility(View.GONE);
				}
			}
		});
		ptzScaleResetIv=(ImageView) findViewById(R.id.yuntai_scale_reset_iv);
		ptzScaleResetIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				videoOneView.setScaleX(1);
				videoOneView.setScaleY(1);
				videoOneView.setTranslationX(0);
				videoOneView.setTranslationY(0);
				ptzScaleHintTv.setVisibility(View.VISIBLE);
				ptzScaleResetIv.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Returns 1 when the selection is not 1, 2 or 3.
	 */
	private float getNowSelectVideoViewScale(){
			float scale=1;
			switch (nowSelectVideoView){
				case 1:
					scale=videoOneView.getScaleX();
					break;
				case 2:
					scale=videoTwoView.getScaleX();
					break;
				case 3:
					scale=videoThreeView.getScaleX();
					break;
			}
			return scale;
	}

	/**
	 * Applies the scale to both axes and clears the pan on the selected view only.
	 */
	private void setNowSelectVideoViewScale(float scale){
		switch (nowSelectVideoView){
			case 1:
				videoOneView.setScaleX(scale);
				videoOneView.setScaleY(scale);
				videoOneView.setTranslationX(0);
				videoOneView.setTranslationY(0);
				break;
			case 2:
				videoTwoView.setScaleX(scale);
				videoTwoView.setScaleY(scale);
				videoTwoView.setTranslationX(0);
				videoTwoView.setTranslationY(0);
				break;
			case 3:
				videoThreeView.setScaleX(scale);
				videoThreeView.setScaleY(scale);
				videoThreeView.setTranslationX(0);
				videoThreeView.setTranslationY(0);
				break;
		}
	}

	/**
	 * Landscape zoom bar on the selected view; here cut also sets hint and reset icon to match a
	 * scale that stays above 1.
	 */
	private void initHpScaleBarUI(){
		hpScaleHintTv=(TextView) findViewById(R.id.hp_scale_text);
		hpScaleAddIv=(ImageView) findViewById(R.id.hp_scale_add_iv);
		hpScaleAddIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				float scale=getNowSelectVideoViewScale();
				if(scale<8) {
					scale+=0.2F;
					if(scale>8) scale=8;
					setNowSelectVideoViewScale(scale);
				}
				hpScaleHintTv.setVisibility(View.GONE);
				hpScaleResetIv.setVisibility(View.VISIBLE);
			}
		});
		hpScaleCutIv=(ImageView) findViewById(R.id.hp_scale_cut_iv);
		hpScaleCutIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				float scale=getNowSelectVideoViewScale();
				if(scale>1) {
					scale-=0.2F;
					if(scale<1) scale=1;
					setNowSelectVideoViewScale(scale);
				}
				if(scale<=1){
					hpScaleHintTv.setVisibility(View.VISIBLE);
					hpScaleResetIv.setVisibility(View.GONE);
				}else{
					hpScaleHintTv.setVisibility(View.GONE);
					hpScaleResetIv.setVisibility(View.VISIBLE);
				}
			}
		});
		hpScaleResetIv=(ImageView) findViewById(R.id.hp_scale_reset_iv);
		hpScaleResetIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setNowSelectVideoViewScale(1);
				hpScaleHintTv.setVisibility(View.VISIBLE);
				hpScaleResetIv.setVisibility(View.GONE);
			}
		});
	}

    /**
     * Wires every live menu button. Most actions exist as plain, origin and hp copies that call
     * the same helpers and update the images of all copies together.
     */
    private void initMenuButton() {

        hpRecordBtn = findViewById(R.id.hp_record_btn);
        hpRecordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isRecordVideoMp4) {
                    stopVideoRecord();
                } else {
                    checkWritePermission(true);
                }
            }
        });

        switchHdBtn = findViewById(R.id.switch_hd_tv);
        originSwitchHdBtn = findViewById(R.id.origin_switch_hd_tv);
        // Quality toggle: refused while recording, because the stream restart would cut the
        // recording; otherwise swaps 1 and 2, updates all three labels and restarts the stream.
        switchHdBtn.setOnClickListener(view -> {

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

        // Switches portrait layout between stacked views (1) and one large view with two small
        // ones (2), and stores the result as the portrait mode to restore after landscape.
        switchModeBtn = findViewById(R.id.switch_mode_tv);
        switchModeBtn.setOnClickListener(new View.OnClickListener() {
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


        // bringToFront keeps the PTZ panel above the video layouts that the count* methods
        // reorder.
        yuntaiBtn.setOnClickListener(view -> {

            if (yuntaiLayout.getVisibility() == View.GONE) {
                yuntaiLayout.setVisibility(View.VISIBLE);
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
        // Audio toggle: sends listen on or off and updates the plain, origin and hp voice icons.
        voiceBtn = findViewById(R.id.voice_tv);
        voiceBtn.setOnClickListener(new View.OnClickListener() {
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
        originVoiceBtn = findViewById(R.id.origin_voice_tv);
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

        // Opens the light popup above the tapped button, preselecting the last mode the device
        // reported.
        lightBtn = findViewById(R.id.light_tv);
        lightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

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
        // Opens the picture list for this device.
        photoBtn = findViewById(R.id.picture_tv);
        photoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        // Starts PTZ calibration; the device reply triggers the follow-up adjust command in
        // dealInitAutoJiaoZhunResp.
        jiaoZhunBtn = findViewById(R.id.jiaozhun_tv);
        jiaoZhunBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
        // Asks the selected channel for its video mode; dealFlipResp then sends back the toggled
        // value.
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

        // Landscape PTZ panel toggle with matching icon.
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

        // Talk-back toggle: all three icons change before any permission result, and the flag
        // flips last.
        speakBtn = findViewById(R.id.speak_iv);
        speakBtn.setOnClickListener(new View.OnClickListener() {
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
        originSpeakBtn = findViewById(R.id.origin_speak_iv);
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

        // Both playback buttons go through switchToPlayBack.
        playbackBtn = findViewById(R.id.playback_tv);
        playbackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

    /**
     * 切换到回放
     */
    private void switchToPlayBack() {
        // Playback always opens on today's date.
        queryDate = DateUtils.getCurrentDay();
        // A still of the main view is saved off the UI thread as the device snapshot before
        // leaving live.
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
            // A connected low-power camera without a known card waits up to 5 s for more
            // device-info replies; switchToPlayBack is called again only if getDeviceInfoCount has
            // reached 2, otherwise the screen stays on live.
            if (!cameraMate.isHasTf) {//如果没有内置SD卡
                //通过IO控制查询SD状态的
                if (DeviceUtil.isLowPowerCamera(cameraMate)) {
                    if (getDeviceInfoCount < 2) {
                        getTfInfoProgressDialogMesg = new ProgressDialogMesg(this, 1, getString(R.string.dialog_loading), true, 6);
                        getTfInfoProgressDialogMesg.show();
                        // The delayed task runs on the main thread through the content view.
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
        // Talk-back, audio and recording belong to the live stream, so each is shut off and its
        // icons reset before leaving it.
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
                // cloudstatus "-2" and no card: non-GGGG devices, or GGGG ones with isKCloudFlag,
                // get the no-card cloud offer and stop here; other GGGG devices get a no-card
                // message and continue.
                if (cameraMate.cloudstatus.equals("-2")) {
                    if (!cameraMate.isHasTf) {//是否有耀盘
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
                    // Cloud but no card: only view 1 may enter, and onClickCloudView starts cloud
                    // loading while the code below still switches the layout.
                    if (nowSelectVideoView != 1) {
                        IoCtrl.showMesg(ThreeCameraActivity.this, getString(R.string.sys_no_yingpan));
                        return;
                    }
                    onClickCloudView();
                }
            } else {
                //设备离线时云存储的要进入回放
                if (cameraMate.cloudstatus.equals("-2")) {
                    // Offline with "-2": onClickCloudView shows the activation prompt, and the
                    // switch below still happens.
                    onClickCloudView();
                }
            }
        }

        // From here the screen is in playback mode; the live stream stops after the layout switch.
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
            // With a card, month flags are requested 500 ms after the SD player is bound, and the
            // ruler starts empty at 00:00:00 on today's date.
            loadSdProgressDialogMesg = new ProgressDialogMesg(this, 1, getText(R.string.dialog_loading).toString(), true, 15);
            loadSdProgressDialogMesg.show();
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
        // Binds the SD player to the device's base session, creating the session if needed, and
        // makes SD the active source. The 16:9 size from the screen width reaches the player
        // through setAutoSize.
        int width = SystemUIBox.INSTANCE.onScreen(this).widthPixels;
        int height = width * 9 / 16;
        Base_P2P_Api p2pApi = ipCamManager.getP2pApi(did);
        if (p2pApi == null) {
            p2pApi = ipCamManager.initP2PApi(did, new Base_P2P_Api_Data());
        }
        playBackVideoView.initView(p2pApi);
        // From here frames of the base session go to the playback view instead of videoOneView.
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
                // Updates are posted to the main thread and skipped in live mode or when no event
                // is current.
                runOnUiThread(() -> {
                    if (nowIsLiveMode || curEvent == null) {
                        return;
                    }
                    //只在SD卡回放时更新时间轴
                    if (nowPlayBackModeIsSD) {
                        // While either ruler is being dragged, the reported position does not
                        // overwrite the drag.
                        if (playBackRuleTimeBar.isMoving || playBackLandRuleTimeBar.isMoving) {//时间轴被拖动
                            return;
                        }
                        // Low-power cameras report an absolute UTC time in seconds, turned into a
                        // time string and then into seconds of the day.
                        if (DeviceUtil.isLowPowerCamera(cameraMate)) {
                            String timeStr = DateTool.reUtcString(timeStamp * 1000);
                            int s = DateTool.getTimeValue(timeStr, 0) * 60 * 60 + DateTool.getTimeValue(timeStr, 1) * 60 + DateTool.getTimeValue(timeStr, 2);
                            playbackTimeTv.setText(timeStr);
                            landPlaybackTimeTv.setText(timeStr);
                            playBackRuleTimeBar.setCurrentTime(s);
                            playBackLandRuleTimeBar.setCurrentTime(s);
                        } else {
                            // Other cameras report milliseconds into the event, and the ruler
                            // moves only once a whole second has passed. Example: an event at
                            // 10:15:30 and timeStamp 42500 give moveindex 42 and s = 36930 + 42 =
                            // 36972, shown as 10:16:12.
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
                // Device audio is turned on only once SD playback frames actually flow.
                if (isVideoFlow && !nowIsLiveMode && nowPlayBackModeIsSD) {
                    ipCamManager.listen(did, true);
                }
            }
        });

        //设置SD和云存储切换的UI
        sdPlayBackTv.setBackground(getResources().getDrawable(R.drawable.shape_device_view_bg_blue));
        // The SD tab is highlighted and the cloud tab cleared.
        sdPlayBackTv.setTextColor(getResources().getColor(R.color.white));

        cloudPlayBackTv.setBackground(null);
        cloudPlayBackTv.setTextColor(getResources().getColor(R.color.color_bg_group_b));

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
        // Makes the cloud VideoView the active player with a 16:9 height from the screen width,
        // and swaps the SD menu for the cloud menu.
        int width = SystemUIBox.INSTANCE.onScreen(this).widthPixels;
        int height = width * 9 / 16;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) cloudPlayBackVideoView.getLayoutParams();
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
        // Re-installs the ruler listeners and then loads the current list into both rulers;
        // changeRuleData may also start playback.
        initRule();
        changeRuleData();
        LogBox.v("云存储初始化回放进度条");
    }

    /**
     * 初始化标尺并设置监听器
     */
    private void initRule() {

        //横屏状态下
        playBackLandRuleTimeBar.setOnTimeChangedListener(new TimeRuleView.OnTimeChangedListener() {
            // Both rulers get the same handling: onTimeChanged fires during a drag and only pauses
            // playback and moves the labels; onTimeChangeEnd picks the recording for the released
            // time and starts it there.
            @Override
            public void onTimeChanged(int newTimeValue) // 时间更改时的监听器
            {
                // The first movement stops playback that was ready, and the flag is cleared so
                // later movements of the same drag skip this.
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
                    // nowTimeRecord follows the drag so a download opened afterwards checks the
                    // new time.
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
                // SD: find the event whose span holds the released time and start it at that
                // offset. Example: an event at 08:00:00 lasting 600 s and a release at 08:05:00
                // (29100 s) give moveindex 29100 - 28800 = 300.
                if (nowPlayBackModeIsSD) {
                    isSeeDownLoadCloud = false;
                    if (sdPlayBackList.size() > 0) {

                        playbackTimeTv.setText(TimeRuleView.formatTimeHHmmss(newTimeValue));
                        landPlaybackTimeTv.setText(TimeRuleView.formatTimeHHmmss(newTimeValue));

                        int tempindex = -1;
                        for (Iterator<AVIOCTRLDEFs.SAvEvent> iterator = sdPlayBackList.iterator(); iterator.hasNext(); ) {
                            AVIOCTRLDEFs.SAvEvent tempevent = iterator.next();
                            int secindex = tempevent.timeDay.hour * 3600 + tempevent.timeDay.minute * 60 + tempevent.timeDay.second;
                            LogBox.v("----本地回放当个文件数据比较：newTimeValue：" + newTimeValue + ",secindex:" + secindex + ",tempevent.duration:"
                                    + tempevent.duration + ",文件时间：" + TimeRuleView.formatTimeHHmmss(secindex));
                            // The end is inclusive here, unlike the cloud check below.
                            if (newTimeValue >= secindex && newTimeValue <= secindex + tempevent.duration) {
                                curEvent = tempevent;
                                curEvent.moveindex = newTimeValue - secindex;
                                LogBox.v("----本地回放当个文件数据比较：curEvent.moveindex," + curEvent.moveindex + "," +
                                        "文件时间：" + TimeRuleView.formatTimeHHmmss(secindex) + ",当前时间：" + TimeRuleView.formatTimeHHmmss(newTimeValue));
                                stopPlayBackPlay();
                                // The new play request is posted 500 ms after the stop request, on
                                // the main thread.
                                runOnUIDelay(() -> startPlayBackPlay(), 500);
                                return;
                            } else if (newTimeValue < secindex) {
                                tempindex = sdPlayBackList.indexOf(tempevent);
                            }
                        }
                        // No event starts later either, so the time lies after every recording of
                        // the day.
                        if (!(tempindex < sdPlayBackList.size()) || !(tempindex >= 0)) {
                            IoCtrl.showMesg(ThreeCameraActivity.this, getString(R.string.live_time_no_record));
                            return;
                        }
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

                    } else if (nowPlayBackModeIsSD) {
                        IoCtrl.showMesg(ThreeCameraActivity.this, getString(R.string.live_day_no_record));
                    }
                } else {
                    // Cloud: the ringtone model is set, then the segment holding the time is
                    // searched while the list lock is held.
                    isSeeDownLoadCloud = true;
                    AudioManagerUtil.setRingtoneModel(getApplicationContext());
                    if (cloudPlayBackList.size() > 0) {
                        synchronized (cloudPlayBackList) {
                        for (Iterator<AVIOCTRLDEFs.SAvEvent> iterator = cloudPlayBackList.iterator(); iterator.hasNext(); ) {
                            AVIOCTRLDEFs.SAvEvent model = iterator.next();
                            LogBox.v("----云存储：newTimeValue:" + newTimeValue + ",event.secindex:" + model.secindex + ",event.duration:" + model.duration);
                            // The end is exclusive: a release exactly at secindex + duration
                            // belongs to the next segment.
                            if (newTimeValue >= model.secindex && newTimeValue < model.secindex + model.duration) {
                                // Same URL as the loaded stream: seek inside it to playtime +
                                // offset without reloading.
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
                                    // The 200 ms sleep runs on the main thread, between the seek
                                    // request and resume.
                                    try {
                                        Thread.sleep(200);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    cloudPlayBackVideoView.resume();
                                    LogBox.v("----云存储,拖动播放：newTimeValue:" + newTimeValue + ",event.secindex:" + model.secindex + ",event.duration:" + model.duration);
                                } else {
                                    // Different URL: reload after 1000 ms with noSeekToCloud set,
                                    // so cloudPreparedPlay seeks once the new stream is ready.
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
                        }
                        // Reached only when no segment holds the released time.
                        if (nowPlayBackModeIsSD == false) {
                            IoCtrl.showMesg(ThreeCameraActivity.this, getString(R.string.live_time_no_record));
                        }
                    }
                }
            }
        });

        //默认竖屏状态下
        playBackRuleTimeBar.setOnTimeChangedListener(new TimeRuleView.OnTimeChangedListener() {
            // Portrait ruler; it repeats the landscape handling, except that SD releases here
            // leave isSeeDownLoadCloud unchanged.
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
                    IoCtrl.showMesg(ThreeCameraActivity.this, getString(R.string.live_day_no_record));
                } else {
                    isSeeDownLoadCloud = true;
                    AudioManagerUtil.setRingtoneModel(getApplicationContext());
                    if (cloudPlayBackList.size() > 0) {
                        synchronized (cloudPlayBackList) {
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
                        }
                        if (nowPlayBackModeIsSD == false) {
                            IoCtrl.showMesg(ThreeCameraActivity.this, getString(R.string.live_time_no_record));
                        }
                    }

                }

            }

        });
    }

    /**
     * Turns the active list into TimeParts for both rulers and picks where playback starts. SD
     * starts at the first event when queryDate is today and at the last otherwise; cloud starts at
     * the last segment for today and the first otherwise, and only when no segment is current.
     */
    private void changeRuleData() {
        List<TimeRuleView.TimePart> playBackDateList = new ArrayList<>();
        if (nowPlayBackModeIsSD) {
            if (sdPlayBackList != null && sdPlayBackList.size() > 0) {
                int sdIndex = sdPlayBackList.size();
                for (int i = 0; i < sdIndex; i++) {
                    AVIOCTRLDEFs.SAvEvent event = sdPlayBackList.get(i);
                    TimeRuleView.TimePart timePart = new TimeRuleView.TimePart();
                    // startTime and endTime are seconds of the day: an event at 01:02:03 lasting
                    // 60 s covers 3723 to 3783.
                    timePart.startTime = event.timeDay.hour * 3600 + event.timeDay.minute * 60 + event.timeDay.second;
                    timePart.endTime = timePart.startTime + event.duration;
                    timePart.eventtype = event.event;
                    playBackDateList.add(timePart);
                }
            }

            playBackLandRuleTimeBar.setTimePartList(playBackDateList);
            playBackRuleTimeBar.setTimePartList(playBackDateList);

            if (sdPlayBackList.size() > 0) {

                if (queryDate.equals(DateUtils.getCurrentDay())) {
                    curEvent = sdPlayBackList.get(0);
                } else {
                    curEvent = sdPlayBackList.get(sdPlayBackList.size() - 1);
                }

                // SD playback starts right away at the chosen event's moveindex.
                startPlayBackPlay();
                int currentRecordTime = curEvent.timeDay.hour * 3600
                        + curEvent.timeDay.minute * 60
                        + curEvent.timeDay.second;

                playBackRuleTimeBar.setCurrentTime(currentRecordTime);
                playBackLandRuleTimeBar.setCurrentTime(currentRecordTime);
                int finalCurrentRecordTime = currentRecordTime;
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
                    timePart.startTime = cloudPlayBackList.get(i).secindex;
                    timePart.endTime = timePart.startTime + cloudPlayBackList.get(i).duration;
                    timePart.eventtype = cloudPlayBackList.get(i).event;

                    playBackDateList.add(timePart);
                }

                playBackLandRuleTimeBar.setTimePartList(playBackDateList);
                playBackRuleTimeBar.setTimePartList(playBackDateList);

                if (cloudIndex > 0) {
                    // A segment that is already current is kept, and the labels fall back to
                    // 00:00:00.
                    if (cloudSAvEvent == null) {
                        if (queryDate.equals(DateUtils.getCurrentDay())) {
                            cloudSAvEvent = cloudPlayBackList.get(cloudIndex - 1);
                            LogBox.v("--云存储当天," + cloudSAvEvent.toString());
                        } else {
                            cloudSAvEvent = cloudPlayBackList.get(0);
                            LogBox.v("---云存储不是当天：" + cloudSAvEvent.toString());
                        }

                        // nowTimeRecord is set to the start so a download right after loading
                        // passes the range check.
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

    /**
     * Seeks the cloud player to the segment's place in its stream, (playtime + moveindex) seconds.
     * Example: playtime 120 and moveindex 30 seek to 150000 ms.
     */
    private void cloudSeekToBackPlay() {
        runOnUiThread(() -> {
            if (cloudSAvEvent != null) {
                isPlayBackStartPlay = true;
                cloudPlayBackVideoView.seekTo((cloudSAvEvent.playtime + cloudSAvEvent.moveindex) * 1000);
            }
        });
    }

    /**
     * Loads the current segment's URL into a freshly released player and starts it; the method is
     * synchronized on the activity. An empty URL returns before the player is touched.
     */
    private synchronized void cloudCreateAVPlay() {
        isSeeDownLoadCloud = true;

        if (cloudSAvEvent != null && cloudPlayBackVideoView != null) {
            String url = cloudSAvEvent.thumbpath;
            if (url == null || url.length() == 0) {
                return;
            }

            // moveindex is reset, so the segment counts from its start until a later seek sets a
            // new offset.
            cloudSAvEvent.moveindex = 0;

            cloudPlayBackVideoView.release();
            cloudPlayBackVideoView.setLooping(false);
            cloudPlayBackVideoView.setUrl(url);
            cloudPlayBackVideoView.setOnStateChangeListener(new VideoView.OnStateChangeListener() {
                @Override
                public void onPlayerStateChanged(int playerState) {

                }

                @Override
                public void onPlayStateChanged(int playState) {
                    // Player events drive what follows: errors go to cloudPlayError, prepare to
                    // cloudPreparedPlay and completion to cloudPlayEnd.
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

    //预设位置
    private void cloudPresetIndex() {
        // Chooses where the freshly prepared stream starts through skipPositionWhenPlay. With
        // changeChannel 0 and several segments on today's date it returns to the error position or
        // skips to duration minus segment length. Example: a 600000 ms stream and a 120 s segment
        // skip to 480000 ms.
        if (cloudSAvEvent != null) {
            LogBox.v("----预设位置通道presetIndex：" + changeChannel);
            if (changeChannel == 0) {
                if (cloudPlayBackList.size() > 1) {
                    if (queryDate.equals(DateUtils.getCurrentDay())) {
                        int indexCount = cloudPlayBackList.indexOf(cloudSAvEvent);
                        LogBox.v("---文件索引通道0:" + indexCount);
                        if (isCloudPlayError) {
                            LogBox.v("---云存储当天,提前预设到上一个结束位置00，" + cloudPlayErrorIndex + ",总长度：" + cloudPlayBackVideoView.getDuration());
                            cloudPlayBackVideoView.skipPositionWhenPlay(cloudPlayErrorIndex);
                            cloudPlayErrorIndex = 0;
                            isCloudPlayError = false;
                        } else {
                            LogBox.v("---云存储当天,提前预设到上一个结束位置0，" + ((int) cloudPlayBackVideoView.getDuration() - cloudSAvEvent.duration * 1000) + ",总长度：" + cloudPlayBackVideoView.getDuration());
                            cloudPlayBackVideoView.skipPositionWhenPlay(Long.valueOf(cloudPlayBackVideoView.getDuration() - cloudSAvEvent.duration * 1000).intValue());
                        }
                    }
                }
            } else {
                // changeChannel 1 (a drag onto another URL): index 0 starts at moveindex seconds;
                // otherwise a previous segment on the same URL puts the start at its
                // endProgressIndex plus moveindex, and a different URL uses duration minus segment
                // length.
                int index = cloudPlayBackList.indexOf(cloudSAvEvent);
                LogBox.v("---文件索引通道1:" + index);

                if (index == 0) {
                    LogBox.v("---云存储当天,提前预设到上一个结束位置1，" + cloudSAvEvent.moveindex * 1000);
                    cloudPlayBackVideoView.skipPositionWhenPlay(cloudSAvEvent.moveindex * 1000);
                } else {
                    AVIOCTRLDEFs.SAvEvent proEvent = cloudPlayBackList.get(index - 1);
                    if (proEvent.thumbpath.equals(cloudSAvEvent.thumbpath)) {
                        LogBox.v("---云存储当天,提前预设到上一个结束位置2，" + (proEvent.endProgressIndex + cloudSAvEvent.moveindex) * 1000);
                        LogBox.v("---云存储当天,提前预设到上一个结束位置2，proEvent.endProgressIndex：" + proEvent.endProgressIndex + ",curEvent.moveindex:" + cloudSAvEvent.moveindex);
                        cloudPlayBackVideoView.skipPositionWhenPlay((proEvent.endProgressIndex + cloudSAvEvent.moveindex) * 1000);
                    } else {
                        LogBox.v("---云存储当天,提前预设到上一个结束位置3，" + (cloudPlayBackVideoView.getDuration() - cloudSAvEvent.duration * 1000) + ",总长度：" + cloudPlayBackVideoView.getDuration());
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

    /**
     * Runs once per created stream, on the first prepare and only in cloud mode: presets the
     * start, closes the loading dialog, starts the ticker after 150 ms and, when requested, seeks
     * 800 ms later.
     */
    private void cloudPreparedPlay() {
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
                runOnUIDelay(cloudTickerRunnable, 150);
            }

            if (noSeekToCloud) {
                noSeekToCloud = false;
                removeRunOnUIDelay(this::cloudSeekToBackPlay);
                runOnUIDelay(this::cloudSeekToBackPlay, 800);
            }
        }
    }

    /**
     * When the last segment of the day finishes, cloud playback ends: a toast, the current segment
     * cleared, the ticker stopped and the play icon shown.
     */
    private void cloudPlayEnd() {
        isPlayBackStartPlay = false;
        if (cloudPlayBackList.size() > 0 && cloudSAvEvent != null) {
            int ind = cloudPlayBackList.indexOf(cloudSAvEvent);
            LogBox.e("---播放结束，ind：" + ind);
            // The end position is kept for cloudPresetIndex on the next prepare.
            cloudPlayErrorIndex = (int) cloudPlayBackVideoView.getCurrentPosition();
            if (ind == cloudPlayBackList.size() - 1) {
                LogBox.e("---播放结束，该天最后一个文件");
                IoCtrl.showMesg(this, getString(R.string.play_record_play_finished));
                isOpenCloud = false;
                cloudSAvEvent = null;
                isReadyPlayRecord = false;
                removeRunOnUIDelay(cloudTickerRunnable);
                playbackPlayAndStopIv.setImageResource(R.mipmap.center_ctr_play);
            } else {
                LogBox.e("---播放结束，该天上午最后一个文件，垮到下午");
                if (ind >= cloudPlayBackList.size()) {
                    IoCtrl.showMesg(this, getString(R.string.play_record_play_finished));
                    cloudSAvEvent = null;
                    isOpenCloud = false;
                    isReadyPlayRecord = false;
                    removeRunOnUIDelay(cloudTickerRunnable);
                    playbackPlayAndStopIv.setImageResource(R.mipmap.center_ctr_play);
                }
            }
        }
    }

    /**
     * Records the failure position and steps the current segment back by one, so the next prepare
     * can resume near where playback stopped; the message depends on whether the network is
     * available.
     */
    private void cloudPlayError() {
        isPlayBackStartPlay = false;
        if (loadCloudProgressDialogMesg != null) {
            loadCloudProgressDialogMesg.dismiss();
            loadCloudProgressDialogMesg = null;
        }
        if (cloudSAvEvent != null) {
            int ind = cloudPlayBackList.indexOf(cloudSAvEvent);
            if (ind > 0) {
                cloudSAvEvent = cloudPlayBackList.get(ind - 1);
            }
        }
        isCloudPlayError = true;
        cloudPlayErrorIndex = (int) cloudPlayBackVideoView.getCurrentPosition();
        LogBox.e("---播放出错,当前进度：" + cloudPlayErrorIndex);
        isReadyPlayRecord = false;
        isOpenCloud = false;
        if (!NetworkUtil.isNetworkAvailable(this)) {
            IoCtrl.showMesg(this, getString(R.string.net_work_err));
        } else {
            IoCtrl.showMesg(this, getString(R.string.play_record_file_error));
        }
    }

    /**
     * One-second cloud progress tick. It adds one second to moveindex rather than reading the
     * player position, and moves to the next segment when moveindex reaches the duration. Example:
     * secindex 3600 and moveindex 59 become 60, so 01:01:00 is shown.
     */
    private void setCloudTimeTicker() {
        if (isOpenCloud) {
            int time = (int) cloudPlayBackVideoView.getCurrentPosition();
            boolean isPlaying = cloudPlayBackVideoView.isPlaying();
            int playState = cloudPlayBackVideoView.getCurrentPlayState();
            Log.e("云存储回放vlc", "playState: " + playState);
            if (time > 0 && isPlaying) {
                if (cloudPlayBackList != null && cloudPlayBackList.size() > 0) {
                    // Seconds only advance while the player reports buffered or playing.
                    if (playState == VideoView.STATE_BUFFERED || playState == VideoView.STATE_PLAYING) {
                        isReadyPlayRecord = true;

                        if (cloudSAvEvent != null) {
                            int space = 1;
                            cloudSAvEvent.moveindex += space;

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
                            if (cloudSAvEvent.moveindex >= cloudSAvEvent.duration) {
                                if (ind == cloudPlayBackList.size() - 1) {
                                    isOpenCloud = false;
                                } else {
                                    int index = ind + 1;
                                    if (index <= cloudPlayBackList.size() - 1) {
                                        // The next segment on the same URL continues in the same
                                        // stream, so no reload; a different URL is loaded and
                                        // sought after prepare.
                                        if (cloudSAvEvent.thumbpath.equals(cloudPlayBackList.get(index).thumbpath)) {
                                            cloudSAvEvent = cloudPlayBackList.get(index);
                                            cloudSAvEvent.moveindex = 0;
                                        } else {
                                            cloudSAvEvent = cloudPlayBackList.get(index);
                                            cloudSAvEvent.moveindex = 0;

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

            // Reposts itself only while isOpenCloud stays true.
            runOnUIDelay(cloudTickerRunnable, 1000);
        }
    }

    //***********************************************************************----云端录像回放----******************************************************************************

    private void startCloudDownload() {
        // Offers a download of the current cloud day. On a pool thread it takes the span from the
        // first to the last segment, clamps it to the day, and opens the dialog only when
        // nowTimeRecord lies inside it.
        if (isSeeDownLoadCloud) {
            ThreadManager.getThreadPollProxy().execute(() -> {
                int size = cloudPlayBackList.size();
                if (size > 0) {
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
                    // Clamping keeps start within 0..86398 and end within start+1..86399. Example:
                    // a span 86399..86420 becomes 86398..86399.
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
                // A window of 0 to 0 offers nothing to download.
                if (startTimeRecord != 0 || endTimeRecord != 0) {
                    if (nowTimeRecord <= endTimeRecord && nowTimeRecord >= startTimeRecord) {
                        // The dialog is built on the main thread, and playback pauses while it is
                        // open.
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

    /**
     * Asks for confirmation before deleting the whole cloud day; the deletion itself runs in
     * onRealDeleteCloud on a RealCloudDeleteDialogNew event. Without recordings or network the
     * rulers are reloaded instead.
     */
    private void deleteCloudDownload() {
        if (CommUtil.isNetworkAvailable(this)) {
            // Index day-1: the 15th reads cloudDayFlags[14].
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

    /**
     * Drops the current segment, releases the player and requests the segment list for queryDate
     * as yyyyMMdd; CloudTsEvent ignores replies for any other date.
     */
    private void getLocalCloudListForDay() {
        cloudSAvEvent = null;
        runOnUiThread(() -> cloudPlayBackVideoView.release());
        // 获取云存储列表
        LogBox.v("云存储获取某一天标识");
        new CloudMonthTsNet(cameraMate.did, String.valueOf(0), "" + DateUtils.getDateValue(queryDate, 1) + DateUtils.getDateValue(queryDate, 2) + DateUtils.getDateValue(queryDate, 3), new CloudTsEvent());
    }

    /**
     * 向上翻页
     */
    private void playBackLastDate() {
        // queryDate is always yyyy-MM-dd, read back through fixed substrings. This steps one day
        // back across month and year; SD browsing stops at day 1 of the previous month three years
        // back, cloud browsing more than two months back.
        int y = Integer.parseInt(queryDate.substring(0, 4));
        int m = Integer.parseInt(queryDate.substring(5, 7));
        int d = Integer.parseInt(queryDate.substring(8, 10));
        // SD卡回放已到最早可查询的日期
        if (nowPlayBackModeIsSD && y == DateUtils.getYear(DateUtils.getCurrentDay()) - 3 && m == DateUtils.getMonth(DateUtils.getCurrentDay()) - 1 && d == 1) {
            IoCtrl.showMesg(ThreeCameraActivity.this, getString(R.string.recode_list_serch_next));
            return;
        }

        // Going back from day 1 lands on the last day of the previous month: the date is first
        // built with day 1 so getThisMonthDays can report that month's length. Example: from month
        // 3 day 1 the month becomes 2 and the day its length.
        if (d == 1) {
            if (m == 1) {
                y--;
                m = 12;
            } else {
                m--;
            }
            queryDate = String.format("%d-%02d-%02d", y, m, d);

            int dayCount = DateUtils.getThisMonthDays(queryDate);

            queryDate = String.format("%d-%02d-%02d", y, m, dayCount);
        } else {
            d--;
            queryDate = String.format("%d-%02d-%02d", y, m, d);
        }

        playBackTimeDateTv.setText(queryDate);
        // A cloud date too far back is undone by stepping one day forward again.
        if (!nowPlayBackModeIsSD && getMonthSpace(queryDate, DateUtils.getCurrentDay()) > 2) {
            queryDate = getNexteDay(queryDate);
            playBackTimeDateTv.setText(queryDate);
            IoCtrl.showMesg(ThreeCameraActivity.this, getString(R.string.recode_list_search_last_t));
            return;
        }

        // The load itself is debounced through hereSureRunnable.
        removeRunOnUIDelay(hereSureRunnable);
        runOnUIDelay(hereSureRunnable, 688);
    }

    /**
     * 向下翻页
     */
    private void playBackNextDate() {
        // Steps one day forward but never past today.
        int y = Integer.parseInt(queryDate.substring(0, 4));
        int m = Integer.parseInt(queryDate.substring(5, 7));
        int d = Integer.parseInt(queryDate.substring(8, 10));
        if (queryDate.equals(DateUtils.getCurrentDay())) {
            IoCtrl.showMesg(ThreeCameraActivity.this, getString(R.string.recode_list_serch_befor));
            return;
        }
        // The last day of December wraps to January 1 of the next year.
        int dayCount = DateUtils.getThisMonthDays(queryDate);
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

    /**
     * Loads the day now in queryDate. SD reuses cached month flags in the same month and asks for
     * the day list, otherwise asks for flags first. Cloud clears its state, then fetches month
     * flags for a new month or the segment list for a flagged day.
     */
    private void hereSureLoadDayDate() {
        // 如果当前是查看SD卡录像回放的话
        if (nowPlayBackModeIsSD) {
            if (curEvent != null) {
                isReadyPlayRecord = false;
                stopPlayBackPlay();
            }
            String yearAndMonth = DateUtils.getDateValue(queryDate, 1) + DateUtils.getDateValue(queryDate, 2);
            if (!TextUtils.isEmpty(yearAndMonthFlags) && !TextUtils.isEmpty(yearAndMonth)) {
                if (!yearAndMonth.equals(yearAndMonthFlags)) {
                    //获取SD卡录像月标识
                    getSDPlayBackMonthFlag();
                } else {
                    // Old events are cleared and empty rulers drawn before the new list arrives.
                    if (sdPlayBackList.size() > 0) {
                        sdPlayBackList.clear();
                        initRuleData();
                    }
                    // 获取这一天的SD卡录像
                    getRecordListForDay(Integer.parseInt(queryDate.substring(8, 10)));
                }
            }
        } else {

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

    /**
     * Sends the play command for curEvent on the selected channel, then starts reading playback
     * video. Nothing is sent unless SD mode is active, the device is connected (online 2) and an
     * event is chosen.
     */
    private void startPlayBackPlay() {
        LogBox.e("playback:开始回放");
        int channel = 0;
        if (nowPlayBackModeIsSD) {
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
                if (cameraMate.online == 2) {
                    if (curEvent != null) {
                        // Event types 1, 3 and 4 are sent as type 1, all others as type 2.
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
                        // Play request of type 794 with data 16 and the start offset; the status
                        // reply arrives as type 795.
                        CMD_Head cmd_head = new CMD_Head(did, 0, 794, playRecordParse);
                        ipCamManager.sendCmd(cmd_head);
                        //读取视频数据
                        ipCamManager.readPlaybackVideo(did, true, 0);
                    }
                }
            }
        }
    }

    /**
     * Sends the stop form of the play command (data 1, offset 0) for the current event, ends any
     * playback recording, and always stops playback video reading and audio, even with no event or
     * link.
     */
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

        if (isRecordVideoMp4) {
            stopVideoRecord();
        }
        ipCamManager.readPlaybackVideo(did, false, 0);
        ipCamManager.listen(did, false);
    }

    /**
     * Builds the 24-byte little-endian play request: channel at 0, data at 4, moveindex at 8,
     * utctime from 12 and the type byte at 20. utctime may be at most 12 bytes to fit; if it is
     * longer than 8 its tail at offset 20 is overwritten by type.
     */
    private byte[] PlayRecordParse(int channel, int data, int moveindex, byte[] utctime, byte type) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(24);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.putInt(channel);
        byteBuffer.putInt(data);
        byteBuffer.putInt(moveindex);
        byteBuffer.put(utctime);

        byteBuffer.position(20);
        byteBuffer.put(type);
        // Rewinds so all 24 bytes are copied out.
        byteBuffer.position(0);
        byte[] array = new byte[byteBuffer.remaining()];
        byteBuffer.get(array);
        return array;
    }


    /**
     * Turns device audio on or off for the base session only.
     */
    private void voiceSetting(boolean isOpen) {
        ipCamManager.listen(did, isOpen);
    }

    /**
     * Direction 0 stops motion; the third argument is always 3.
     */
    private void ptzClick(int direction) {
        ipCamManager.controlPTZ(did, direction, (byte) 3);
    }

    /**
     * Creates or reuses the base session for did, adds did+"T_T_T" and, except on fake
     * three-camera models, did+"T_T_T_T", and binds each to one view. New sessions and low-power
     * cameras wait for onConnect; an existing link starts live video at once.
     */
    private void connect() {
        boolean isInit = false;
        Base_P2P_Api_Data mBase_P2P_Api_Data;
        Base_P2P_Api mBase_P2P_Api;
        if (ipCamManager.getP2pApi(did) == null) {
            mBase_P2P_Api_Data = new Base_P2P_Api_Data();
            ipCamManager.initP2PApi(did, mBase_P2P_Api_Data);
            //标识新起连接
            isInit = true;
        }
        // Hardware decoding mode 2 is requested for every session.
        ipCamManager.useHardWayDecode(did, 2);
        mBase_P2P_Api = ipCamManager.getP2pApi(did);
        mBase_P2P_Api.setFrameChangeInterface(videoOneView);

        ipCamManager.setRealLiveInfoInterface(did, new RealLiveInfoInterface() {
            // time counts callbacks: the 10th and each later 10th one polls battery on low-power
            // cameras and the SIM on GGGG-type devices.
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
                    // This callback drives the live UI: bitrate text, badge, loading view, first
                    // scale bars and the recording clock.
                    kbs1 = arg2;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            float totalStream = kbs1 + kbs2;
                            kbsTv.setText(String.format("%.2fKBS", totalStream));
                            cloudAnd4GLayout.setVisibility(View.VISIBLE);
                        }
                    });
                    if (loadingVideoView.getVisibility() == View.VISIBLE) {
                        runOnUiThread(() -> loadingVideoView.setVisibility(View.GONE));
                    }
                    // isShowScale makes the scale bars appear only once after the stream starts.
                    if (oneScaleLayout.getVisibility() == View.GONE && !isShowScale) {
                        isShowScale = true;
                        runOnUiThread(() -> {
                            oneScaleLayout.setVisibility(View.VISIBLE);
                            twoScaleLayout.setVisibility(View.VISIBLE);
                        });
                    }

                    // Live recording's clock advances once per callback of this session.
                    if (isRecordVideoMp4) {
                        runOnUiThread(() -> {
                            recordVideoUI();
                        });

                    }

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
            // lastTime is the OSD value last shown; the first callback only seeds it, later ones
            // update when arg3 has moved by at least one.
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

        // Fake three-camera models get no third session: videoThreeView is added as a second view
        // of the "T_T_T" session data instead.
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
        // Low-power cameras and newly created sessions set connect model 94 (GGGG-type) or 126 and
        // connect; onConnect starts video once the link reports state 2.
        if (DeviceUtil.isLowPowerCamera(cameraMate) || isInit) {
            if (GGGGUtil.isGGGGType(cameraMate.dev_type)) {
                LogBox.e("设备类型4g低功耗:" + cameraMate.dev_type);
                ipCamManager.setconnectmodel(did, 94);
            } else {
                ipCamManager.setconnectmodel(did, 126);
            }
            ipCamManager.connect(did, cameraMate.pw);
        } else {
            // With an existing session, video and the info, light and SIM queries start
            // immediately.
            startLive();
            getDeviceInfo();
            getLightMode();
            if (GGGGUtil.isGGGGType(cameraMate.dev_type)) {
                getICCID();
            }
        }
    }

    /**
     * Formats epoch seconds in the default time zone; the value is widened to long before
     * multiplying by 1000, so large values do not overflow int.
     */
    private String osdSwitch(int fileTime) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        long l = fileTime;
        return df.format(l * 1000);
    }


    /**
     * screenMode 2: view one full width at 16:9 below a 68 dp gap, views two and three side by
     * side under it, the origin menu filling the rest. Example: a 1080 px screen gives a 607 px
     * main view; if dip2px(10) is 30 px the small views are 525 by 295 px.
     */
    private void countThreeOriginalView() {
        DisplayMetrics dm = SystemUIBox.INSTANCE.onScreen(this);
        int screenWidth = dm.widthPixels;
        int screenHeight = screenWidth * 9 / 16;

        FrameLayout videoLayout = (FrameLayout) findViewById(R.id.video_layout);
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) videoLayout.getLayoutParams();
        linearLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        videoLayout.setLayoutParams(linearLayoutParams);


        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) oneVideoLayout.getLayoutParams();
        lp.leftMargin = 0;
        lp.width = screenWidth;
        lp.height = screenHeight;
        lp.topMargin = (int) Utility.dip2px(68);
        lp.gravity = Gravity.NO_GRAVITY;
        lp.bottomMargin = 0;
        oneVideoLayout.setLayoutParams(lp);
        oneVideoLayout.setPadding(0, 0, 0, 0);


        int singleWidth = (screenWidth - (int) Utility.dip2px(10)) / 2;
        int singleHeight = singleWidth * 9 / 16;

        FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) twoVideoLayout.getLayoutParams();
        lp2.width = singleWidth;
        lp2.height = singleHeight;
        // The small views sit 88 dp plus the main view's height from the top, 20 dp below the main
        // view, since it starts 68 dp down.
        lp2.topMargin = screenHeight + (int) Utility.dip2px(88);
        lp2.gravity = Gravity.LEFT;
        lp2.leftMargin = 0;
        twoVideoLayout.setLayoutParams(lp2);
        int defaultPadding = (int) Utility.dip2px(1);
        twoVideoLayout.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
        twoVideoLayout.setBackgroundColor(Color.BLACK);

        FrameLayout.LayoutParams lp3 = (FrameLayout.LayoutParams) threeVideoLayout.getLayoutParams();
        lp3.width = singleWidth;
        lp3.height = singleHeight;
        lp3.topMargin = screenHeight + (int) Utility.dip2px(88);
        lp3.gravity = Gravity.RIGHT;
        lp3.leftMargin = 0;
        threeVideoLayout.setLayoutParams(lp3);
        threeVideoLayout.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
        threeVideoLayout.setBackgroundColor(Color.BLACK);

        FrameLayout.LayoutParams melayoutParams = (FrameLayout.LayoutParams) originVideoMenuLayout.getLayoutParams();
        // Menu top is 108 dp plus both view heights; its height takes whatever is left of the
        // screen.
        melayoutParams.topMargin = screenHeight + singleHeight + (int) Utility.dip2px(108);
        melayoutParams.height = dm.heightPixels - melayoutParams.topMargin;
        originVideoMenuLayout.setLayoutParams(melayoutParams);
        originVideoMenuLayout.setVisibility(View.VISIBLE);

        threeVideoMenuLayout.setVisibility(View.GONE);
        hpMenuLayout.setVisibility(View.GONE);
        hpVideoScaleLayout.setVisibility(View.GONE);

        FrameLayout.LayoutParams recordParams = (FrameLayout.LayoutParams) recordVideoLayout.getLayoutParams();
        recordParams.topMargin = (int) Utility.dip2px(88) + screenHeight + singleHeight;
        recordVideoLayout.setLayoutParams(recordParams);
        recordVideoLayout.bringToFront();

        titleLayout.setBackgroundColor(Color.TRANSPARENT);


        FrameLayout.LayoutParams tvParams = (FrameLayout.LayoutParams) kbsTv.getLayoutParams();
        tvParams.topMargin = (int) Utility.dip2px(88) + screenHeight + singleHeight;
        kbsTv.setLayoutParams(tvParams);

        landQualityLayout.setVisibility(View.GONE);
        titleLayout.setVisibility(View.VISIBLE);

        // Every layout change resets zoom and pan on all three views, since pan limits depend on
        // view size.
        videoOneView.setScaleX(1.0f);
        videoOneView.setScaleY(1.0f);
        videoOneView.setTranslationX(0f);
        videoOneView.setTranslationY(0f);

        videoTwoView.setScaleX(1.0f);
        videoTwoView.setScaleY(1.0f);
        videoTwoView.setTranslationX(0f);
        videoTwoView.setTranslationY(0f);

        videoThreeView.setScaleX(1.0f);
        videoThreeView.setScaleY(1.0f);
        videoThreeView.setTranslationX(0f);
        videoThreeView.setTranslationY(0f);
    }

    /**
     * screenMode 1: the three views stacked full width at 16:9 with the menu under the third.
     * Example: on a 1080 px screen each view is 607 px high, starting at 0, 607 and 1214, and the
     * menu starts at 1821.
     */
    private void countThreeVideoView() {
        DisplayMetrics dm = SystemUIBox.INSTANCE.onScreen(this);
        int screenWidth = dm.widthPixels;
        int screenHeight = screenWidth * 9 / 16;

        FrameLayout videoLayout = (FrameLayout) findViewById(R.id.video_layout);
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) videoLayout.getLayoutParams();
        linearLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        videoLayout.setLayoutParams(linearLayoutParams);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) oneVideoLayout.getLayoutParams();
        lp.leftMargin = 0;
        lp.width = screenWidth;
        lp.height = screenHeight;
        lp.topMargin = 0;
        lp.gravity = Gravity.NO_GRAVITY;
        lp.bottomMargin = 0;
        oneVideoLayout.setLayoutParams(lp);
        oneVideoLayout.setPadding(0, 0, 0, 0);

        FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) twoVideoLayout.getLayoutParams();
        lp2.width = screenWidth;
        lp2.height = screenHeight;
        lp2.topMargin = screenHeight;
        lp2.gravity = Gravity.NO_GRAVITY;
        lp2.leftMargin = 0;
        twoVideoLayout.setLayoutParams(lp2);
        twoVideoLayout.setPadding(0, 0, 0, 0);

        FrameLayout.LayoutParams lp3 = (FrameLayout.LayoutParams) threeVideoLayout.getLayoutParams();
        lp3.width = screenWidth;
        lp3.height = screenHeight;
        lp3.topMargin = screenHeight * 2;
        lp3.gravity = Gravity.NO_GRAVITY;
        lp3.leftMargin = 0;
        threeVideoLayout.setLayoutParams(lp3);
        threeVideoLayout.setPadding(0, 0, 0, 0);

        FrameLayout.LayoutParams melayoutParams = (FrameLayout.LayoutParams) threeVideoMenuLayout.getLayoutParams();
        melayoutParams.topMargin = screenHeight * 3;
        threeVideoMenuLayout.setLayoutParams(melayoutParams);

        // 在三视频状态
        originVideoMenuLayout.setVisibility(View.GONE);
        threeVideoMenuLayout.setVisibility(View.VISIBLE);

        // The title is kept above the first view it overlaps.
        titleLayout.bringToFront();

        hpMenuLayout.setVisibility(View.GONE);
        hpVideoScaleLayout.setVisibility(View.GONE);

        FrameLayout.LayoutParams recordParams = (FrameLayout.LayoutParams) recordVideoLayout.getLayoutParams();
        recordParams.topMargin = screenHeight * 3 - (int) Utility.dip2px(30);
        recordVideoLayout.setLayoutParams(recordParams);
        recordVideoLayout.bringToFront();

        titleLayout.setBackgroundColor(Color.TRANSPARENT);

        FrameLayout.LayoutParams tvParams = (FrameLayout.LayoutParams) kbsTv.getLayoutParams();
        tvParams.topMargin = screenHeight * 3 - (int) Utility.dip2px(20);
        kbsTv.setLayoutParams(tvParams);

        landQualityLayout.setVisibility(View.GONE);
        titleLayout.setVisibility(View.VISIBLE);

        videoOneView.setScaleX(1.0f);
        videoOneView.setScaleY(1.0f);
        videoOneView.setTranslationX(0f);
        videoOneView.setTranslationY(0f);

        videoTwoView.setScaleX(1.0f);
        videoTwoView.setScaleY(1.0f);
        videoTwoView.setTranslationX(0f);
        videoTwoView.setTranslationY(0f);

        videoThreeView.setScaleX(1.0f);
        videoThreeView.setScaleY(1.0f);
        videoThreeView.setTranslationX(0f);
        videoThreeView.setTranslationY(0f);
    }

    /**
     * screenMode 3: view one fills the real screen height, views two and three become 200 by 113
     * dp thumbnails along the bottom at 90 dp and 292 dp from the left, and the landscape menu and
     * zoom bar appear.
     */
    private void countLandscapeView() {
        DisplayMetrics dm = SystemUIBox.INSTANCE.onRealScreen(this);
        int screenHeight = dm.heightPixels;

        yuntaiLayout.setVisibility(View.GONE);
        threeVideoMenuLayout.setVisibility(View.GONE);
        originVideoMenuLayout.setVisibility(View.GONE);


        FrameLayout videoLayout = (FrameLayout) findViewById(R.id.video_layout);
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) videoLayout.getLayoutParams();
        linearLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        videoLayout.setLayoutParams(linearLayoutParams);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) oneVideoLayout.getLayoutParams();
        lp.topMargin = 0;
        lp.leftMargin = 0;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = screenHeight;
        lp.bottomMargin = 0;
        oneVideoLayout.setPadding(0, 0, 0, 0);

        oneVideoLayout.setLayoutParams(lp);

        FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) twoVideoLayout.getLayoutParams();
        lp2.width = (int) Utility.dip2px(200);
        lp2.height = (int) Utility.dip2px(113);
        lp2.topMargin = 0;
        lp2.leftMargin = (int) Utility.dip2px(90);
        lp2.bottomMargin = (int) Utility.dip2px(10);
        lp2.gravity = Gravity.BOTTOM;
        int defaultPadding = (int) Utility.dip2px(1);
        twoVideoLayout.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
        twoVideoLayout.setLayoutParams(lp2);
        twoVideoLayout.setBackgroundColor(Color.WHITE);
        twoVideoLayout.bringToFront();

        FrameLayout.LayoutParams lp3 = (FrameLayout.LayoutParams) threeVideoLayout.getLayoutParams();
        lp3.width = (int) Utility.dip2px(200);
        lp3.height = (int) Utility.dip2px(113);
        lp3.topMargin = 0;
        lp3.leftMargin = (int) Utility.dip2px(292);
        lp3.bottomMargin = (int) Utility.dip2px(10);
        lp3.gravity = Gravity.BOTTOM;
        threeVideoLayout.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
        threeVideoLayout.setLayoutParams(lp3);
        threeVideoLayout.bringToFront();
        threeVideoLayout.setBackgroundColor(Color.WHITE);

        titleLayout.bringToFront();
        titleLayout.setBackgroundResource(R.mipmap.real_top_bg);
        oneScaleLayout.setVisibility(View.GONE);
        twoScaleLayout.setVisibility(View.GONE);

        hpMenuLayout.setVisibility(View.VISIBLE);
        hpMenuLayout.bringToFront();

        hpVideoScaleLayout.setVisibility(View.VISIBLE);
        hpVideoScaleLayout.bringToFront();

        FrameLayout.LayoutParams recordParams = (FrameLayout.LayoutParams) recordVideoLayout.getLayoutParams();
        recordParams.topMargin = dm.heightPixels - (int) Utility.dip2px(30);
        recordVideoLayout.setLayoutParams(recordParams);
        recordVideoLayout.bringToFront();

        FrameLayout.LayoutParams tvParams = (FrameLayout.LayoutParams) kbsTv.getLayoutParams();
        tvParams.topMargin = dm.heightPixels - (int) Utility.dip2px(20);
        kbsTv.setLayoutParams(tvParams);
        kbsTv.bringToFront();

        landQualityLayout.setVisibility(View.VISIBLE);


        videoOneView.setScaleX(1.0f);
        videoOneView.setScaleY(1.0f);
        videoOneView.setTranslationX(0f);
        videoOneView.setTranslationY(0f);

        videoTwoView.setScaleX(1.0f);
        videoTwoView.setScaleY(1.0f);
        videoTwoView.setTranslationX(0f);
        videoTwoView.setTranslationY(0f);

        videoThreeView.setScaleX(1.0f);
        videoThreeView.setScaleY(1.0f);
        videoThreeView.setTranslationX(0f);
        videoThreeView.setTranslationY(0f);
    }

    /**
     * screenMode 4: views two and three side by side, each half the width minus 30 dp, centred
     * vertically; view one becomes the bottom thumbnail. Example: 2340 px width with 90 px for 30
     * dp gives 1125 by 632 px views.
     */
    private void countLandscapeThreeView() {
        DisplayMetrics dm = SystemUIBox.INSTANCE.onRealScreen(this);


        int screenWidth = (dm.widthPixels - (int) Utility.dip2px(30)) / 2;
        int screenHeight = screenWidth * 9 / 16;

        FrameLayout videoLayout = (FrameLayout) findViewById(R.id.video_layout);
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) videoLayout.getLayoutParams();
        linearLayoutParams.height = dm.heightPixels;
        videoLayout.setLayoutParams(linearLayoutParams);


        FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) twoVideoLayout.getLayoutParams();
        lp2.width = screenWidth;
        lp2.height = screenHeight;
        lp2.topMargin = 0;
        lp2.gravity = Gravity.CENTER_VERTICAL;
        lp2.leftMargin = (int) Utility.dip2px(10);
        lp2.bottomMargin = 0;
        int defaultPadding = (int) Utility.dip2px(1);
        twoVideoLayout.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
        twoVideoLayout.setLayoutParams(lp2);
        twoVideoLayout.setBackgroundColor(Color.BLACK);

        FrameLayout.LayoutParams lp3 = (FrameLayout.LayoutParams) threeVideoLayout.getLayoutParams();
        lp3.width = screenWidth;
        lp3.height = screenHeight;
        lp3.topMargin = 0;
        lp3.gravity = Gravity.CENTER_VERTICAL;
        // Starting the third view 20 dp past the second's width leaves a 10 dp gap, matching the
        // second view's 10 dp left inset.
        lp3.leftMargin = screenWidth + (int) Utility.dip2px(20);
        lp3.bottomMargin = 0;
        threeVideoLayout.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
        threeVideoLayout.setLayoutParams(lp3);
        threeVideoLayout.setBackgroundColor(Color.BLACK);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) oneVideoLayout.getLayoutParams();
        lp.width = (int) Utility.dip2px(200);
        lp.height = (int) Utility.dip2px(113);
        lp.topMargin = 0;
        lp.gravity = Gravity.BOTTOM;
        lp.leftMargin = (int) Utility.dip2px(90);
        lp.bottomMargin = (int) Utility.dip2px(10);
        oneVideoLayout.setBackgroundColor(Color.WHITE);
        oneVideoLayout.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding);

        oneVideoLayout.setLayoutParams(lp);
        oneVideoLayout.bringToFront();

        oneScaleLayout.setVisibility(View.GONE);
        twoScaleLayout.setVisibility(View.GONE);

        hpMenuLayout.setVisibility(View.VISIBLE);
        hpMenuLayout.bringToFront();

        hpVideoScaleLayout.setVisibility(View.VISIBLE);
        hpVideoScaleLayout.bringToFront();

        FrameLayout.LayoutParams recordParams = (FrameLayout.LayoutParams) recordVideoLayout.getLayoutParams();
        recordParams.topMargin = dm.heightPixels - (int) Utility.dip2px(30);
        recordVideoLayout.setLayoutParams(recordParams);
        recordVideoLayout.bringToFront();

        FrameLayout.LayoutParams tvParams = (FrameLayout.LayoutParams) kbsTv.getLayoutParams();
        tvParams.topMargin = dm.heightPixels - (int) Utility.dip2px(20);
        kbsTv.setLayoutParams(tvParams);
        kbsTv.bringToFront();

        landQualityLayout.setVisibility(View.VISIBLE);


        videoOneView.setScaleX(1.0f);
        videoOneView.setScaleY(1.0f);
        videoOneView.setTranslationX(0f);
        videoOneView.setTranslationY(0f);

        videoTwoView.setScaleX(1.0f);
        videoTwoView.setScaleY(1.0f);
        videoTwoView.setTranslationX(0f);
        videoTwoView.setTranslationY(0f);

        videoThreeView.setScaleX(1.0f);
        videoThreeView.setScaleY(1.0f);
        videoThreeView.setTranslationX(0f);
        videoThreeView.setTranslationY(0f);

    }


    /**
     * Landscape playback: the SD player fills the screen, the cloud player keeps a 16:9 height,
     * and the right column shows SD or cloud actions by mode.
     */
    private void countPlayBackLandscapeView() {
        DisplayMetrics dm = SystemUIBox.INSTANCE.onRealScreen(this);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) playbackVideoLayout.getLayoutParams();
        lp.topMargin = 0;
        lp.width = screenWidth;
        lp.height = screenHeight;
        playBackVideoView.setAutoSize(lp.width, lp.height, false);
        playBackVideoView.setTranslationX(0);
        playBackVideoView.setTranslationY(0);
        playBackVideoView.setScaleY(1);
        playBackVideoView.setScaleX(1);
        playbackVideoLayout.setLayoutParams(lp);

        FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) cloudPlayBackVideoView.getLayoutParams();
        lp2.height = 9 * screenWidth / 16;
        cloudPlayBackVideoView.setLayoutParams(lp2);

        playbackRightLandLayout.setVisibility(View.VISIBLE);
        if (nowPlayBackModeIsSD) {
            playbackLandFilelistIv.setVisibility(View.VISIBLE);
            playbackLandRecodeTv.setVisibility(View.VISIBLE);
            playbackLandDownloadlistIv.setVisibility(View.GONE);
            playbackLandDeletelistIv.setVisibility(View.GONE);
        } else {
            playbackLandDownloadlistIv.setVisibility(View.VISIBLE);
            playbackLandDeletelistIv.setVisibility(View.VISIBLE);
            playbackLandFilelistIv.setVisibility(View.GONE);
            playbackLandRecodeTv.setVisibility(View.GONE);
        }

        playBackSettingTv.setVisibility(View.GONE);
        playBackShareTv.setVisibility(View.GONE);

        playBackTitleBarLayout.setBackgroundResource(R.mipmap.real_top_bg);
        playBackTitleBarLayout.bringToFront();

        playbackBottomLayout.setVisibility(View.VISIBLE);
        playBackDownHalfLayout.setVisibility(View.GONE);
        playBackFullScreenIv.setVisibility(View.GONE);

    }

    /**
     * Portrait playback: a 16:9 player 72 dp from the top with the lower panel visible; zoom and
     * pan are reset.
     */
    private void countPlayBackView() {
        playbackRightLandLayout.setVisibility(View.GONE);

        playBackSettingTv.setVisibility(View.VISIBLE);
        playBackShareTv.setVisibility(View.VISIBLE);

        playBackTitleBarLayout.setBackgroundColor(Color.BLACK);

        playbackBottomLayout.setVisibility(View.GONE);
        playBackDownHalfLayout.setVisibility(View.VISIBLE);

        playBackFullScreenIv.setVisibility(View.VISIBLE);

        DisplayMetrics dm = SystemUIBox.INSTANCE.onRealScreen(this);
        int screenWidth = dm.widthPixels;
        int screenHeight = 9 * screenWidth / 16;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) playbackVideoLayout.getLayoutParams();
        lp.topMargin = (int) Utility.dip2px(72);
        lp.width = screenWidth;
        lp.height = screenHeight;

        playBackVideoView.setAutoSize(lp.width, lp.height, false);
        playbackVideoLayout.setLayoutParams(lp);
        playBackVideoView.setTranslationX(0);
        playBackVideoView.setTranslationY(0);
        playBackVideoView.setScaleY(1);
        playBackVideoView.setScaleX(1);

        FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) cloudPlayBackVideoView.getLayoutParams();
        lp2.height = screenHeight;
        cloudPlayBackVideoView.setLayoutParams(lp2);

    }

    /**
     * The layout itself is rebuilt in onConfigurationChanged when the orientation changes.
     */
    private void requestLANDSCAPE() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    private void requestPORTRAIT() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * FLAG_LAYOUT_NO_LIMITS lets the window extend under the system bars in landscape; both flags
     * are cleared again in portrait.
     */
    private void fullScreen(boolean enable) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (enable) {
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(lp);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    //===================开启码流,解析码流回调,进入监测---------------------------------------
    private void startLive(){

        // Start-live request with videoQuality; low-power cameras also get the password bytes. It
        // is sent as type 1, and the size reply comes back as type 2.
        if(DeviceUtil.isLowPowerCamera(cameraMate)){
            byte[] msgBuff = SIoctrlStartLiveReq.createBuff(videoQuality,2,0,cameraMate.pw.getBytes());
            CMD_Head cmd = new CMD_Head(did,0,1,msgBuff);
            ipCamManager.sendCmd(cmd);
            LogBox.e("liveStart:开启码流");

        }else {
            byte[] msgBuff = SIoctrlStartLiveReq.createBuff(videoQuality,2,0);
            CMD_Head cmd = new CMD_Head(did,0,1,msgBuff);
            ipCamManager.sendCmd(cmd);
        }

        // HD streams get larger OSD text, 11 sp instead of 8 sp.
        if(videoQuality==1){
            oneOsdTimeTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,11);
            twoOsdTimeTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,11);

        }else {
            oneOsdTimeTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
            twoOsdTimeTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
        }

        // Reading is enabled on every live session so frames reach all views.
        ipCamManager.readVideo(did,true, (byte) 0, (byte) 0);
        ipCamManager.readVideo(did+"T_T_T",true, (byte) 0, (byte) 0);
        if(DeviceUtil.isRealThreeCamera(cameraMate.dev_type)){
            ipCamManager.readVideo(did+"T_T_T_T",true, (byte) 0, (byte) 0);
        }

        videoOneView.releaseGl();
        videoTwoView.releaseGl();
        videoThreeView.releaseGl();
    }
    //==================关闭码流----------------------------------------------------------------
    private void stopLive(){
        // One stop request goes to the device, then reading is turned off on every session.
        ipCamManager.sendCmd(CMDUtil.deviceLiveStopReq(did));

        ipCamManager.readVideo(did,false, (byte) 0, (byte) 0);
        ipCamManager.readVideo(did+"T_T_T",false, (byte) 0, (byte) 0);
        if(DeviceUtil.isRealThreeCamera(cameraMate.dev_type)){
            ipCamManager.readVideo(did+"T_T_T_T",false, (byte) 0, (byte) 0);
        }


    }

    /**
     * The battery reply is dealt with as type 913.
     */
    private void getBattery(){
        ipCamManager.sendCmd(CMDUtil.deviceBattryLevelReq(did));
    }
    /**
     * Type 33150; the 33151 reply goes to dealICCIDRespData.
     */
    private void getICCID(){
        byte[] msgBuff = IoCtrl.SMsgIoctrlGetICCIDStatusReq.createBuff(0);
        CMD_Head cmd = new CMD_Head(did,0,33150,msgBuff);
        ipCamManager.sendCmd(cmd);
    }
    /**
     * Type 33124; the 33125 reply sets lightMode.
     */
    private void getLightMode(){
        byte[] msgBuff = CustomCommand.SIoctrlGetdDoubleLightModeReq.createBuff(0);
        CMD_Head cmd = new CMD_Head(did,0,33124,msgBuff);
        ipCamManager.sendCmd(cmd);
    }
    //--------------------------------------------------------------------------------------------
    private void dealStartLiveRespData(byte[] body){
        try {
            LogBox.e("liveStart:开启码流"+"resp1");
            // Status int at offset 16; 0 carries width at 4 and height at 8, the size recording
            // needs.
            int flag = DataTransUtil.byteArrayToInt_Little(body,16);
            if (flag==0){
                LogBox.e("liveStart:开启码流"+"resp2");

                videoWidth = DataTransUtil.byteArrayToInt_Little(body,4);
                videoHeight = DataTransUtil.byteArrayToInt_Little(body,8);
            }
        }catch (Exception e){
            LogBox.e("liveStart:开启码流"+"resp3");
            e.printStackTrace();
        }

    }
    /**
     * Battery level int at offset 0 and charging state at offset 8.
     */
    private void dealBatteryRespData(byte[] body){
        int v1 = DataTransUtil.byteArrayToInt_Little(body,0);
        int v2 = DataTransUtil.byteArrayToInt_Little(body,8);
        int batteryState = v2;
        int batteryLevel = v1;


        // Icons by band: 35 or 45 → ic_battry_2, 55 → 3, 75 → 4, 100 → 5, 0 → low icon, and raw
        // 1..20 or 25 → default icon.
        int resBatteryLevel = parseBatteryLevel(batteryLevel);
        runOnUiThread(() -> {
            if (batteryLayout.getVisibility()== View.INVISIBLE)batteryLayout.setVisibility(View.VISIBLE);

            if(batteryState==0) batteryChargingIv.setVisibility(View.INVISIBLE);
            else batteryChargingIv.setVisibility(View.VISIBLE);

            if(resBatteryLevel!=0){
                switch (resBatteryLevel){
                    case 35:case 45:{
                        batteryIv.setImageResource(R.mipmap.ic_battry_2);
                    }break;
                    case 55:{
                        batteryIv.setImageResource(R.mipmap.ic_battry_3);
                    }break;

                    case 75:{
                        batteryIv.setImageResource(R.mipmap.ic_battry_4);
                    }break;

                    case 100:{
                        batteryIv.setImageResource(R.mipmap.ic_battry_5);
                    }break;
                    default:{
                        batteryIv.setImageResource(R.mipmap.ic_battry_default);
                    }break;
                }
            }else {
                batteryIv.setImageResource(R.mipmap.ic_battry_low);
            }
        });


    }
    /**
     * Result at 0, operator code at 4 and signal strength at 8. A negative result stops video,
     * disconnects and closes the screen after a dialog.
     */
    private void dealICCIDRespData(byte[] body){
        int iccidResult = DataTransUtil.byteArrayToInt_Little(body,0);
        int simAndSignal = DataTransUtil.byteArrayToInt_Little(body,4);
        int signalPower = DataTransUtil.byteArrayToInt_Little(body,8);
        if(iccidResult>=0){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogBox.e("信号:"+signalPower);

                    if(signalLayout.getVisibility()==View.GONE)signalLayout.setVisibility(View.VISIBLE);

                    // Known operator codes map to their name strings; any other code shows a
                    // fallback string.
                    switch (simAndSignal){
                        case 46000:simTv.setText(R.string.single_CMCC);break;
                        case 46001:simTv.setText(R.string.single_ChinaUnicom);break;
                        case 46011:simTv.setText(R.string.single_ChinaTelecom);break;
                        default:
                            simTv.setText(R.string.ac_delete_empty);
                            break;
                    }
                    // Signal bands: 1-25, 26-50, 51-75 and above 75; 0 or less shows the empty
                    // icon.
                    if(signalPower>0&&signalPower<=25){
                        signalLeaveIv.setImageResource(R.mipmap.single_1);
                    }else if(25<signalPower&&signalPower<=50){
                        signalLeaveIv.setImageResource(R.mipmap.single_2);
                    }else if(50<signalPower&&signalPower<=75){
                        signalLeaveIv.setImageResource(R.mipmap.single_3);
                    }else if(signalPower>75){
                        signalLeaveIv.setImageResource(R.mipmap.single_4);
                    }else {
                        signalLeaveIv.setImageResource(R.mipmap.single_0);
                    }
                }
            });
        }else {
            runOnUiThread(() -> {

                stopLive();
                disConnect();
                DialogSingleButtonMesg configDD = DialogSingleButtonMesg.createDialogConfig();
                configDD.showDialog(this, getText(R.string.dialog_hint).toString(), getString(R.string.camera_ka_wrong), getString(R.string.ok), (result)->{
                    configDD.dismissDialog();
                    finish();
                });

            });

        }


    }


    //----------------初始化回放视频缩放------------------------------------------------------------
    private void initPlayBackScale(){

        // Pinch changes the SD player's scale by a fixed 0.05 per scale event whatever the factor,
        // clamped to 1..8; oneScale lives in the listener, so layout resets of the view's scale do
        // not reset it.
        ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener(){
            float oneScale =1.0f;
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if(detector.getScaleFactor()>1){
                    oneScale+=0.05f;
                }else {
                    oneScale-=0.05f;
                }
                if(oneScale<1){
                    oneScale=1;
                }else if(oneScale>8){
                    oneScale=8;
                }
                playBackVideoView.setScaleX(oneScale);
                playBackVideoView.setScaleY(oneScale);
                playBackVideoView.setTranslationX(0);
                playBackVideoView.setTranslationY(0);
                return super.onScale(detector);
            }
        });
        GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener(){

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A landscape tap toggles all playback chrome; a portrait tap only toggles the
                // play button.
                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){

                    if(playBackTitleBarLayout.getVisibility()==View.GONE){

                        playbackBottomLayout.setVisibility(View.VISIBLE);
                        playbackRightLandLayout.setVisibility(View.VISIBLE);
                        if(nowPlayBackModeIsSD){
                            playbackLandFilelistIv.setVisibility(View.VISIBLE);
                            playbackLandRecodeTv.setVisibility(View.VISIBLE);
                            playbackLandDownloadlistIv.setVisibility(View.GONE);
                            playbackLandDeletelistIv.setVisibility(View.GONE);

                        }else {
                            playbackLandDownloadlistIv.setVisibility(View.VISIBLE);
                            playbackLandDeletelistIv.setVisibility(View.VISIBLE);
                            playbackLandFilelistIv.setVisibility(View.GONE);
                            playbackLandRecodeTv.setVisibility(View.GONE);
                        }
                        playBackTitleBarLayout.setVisibility(View.VISIBLE);
                        playbackPlayAndStopIv.setVisibility(View.VISIBLE);
                    }else {


                        playbackBottomLayout.setVisibility(View.GONE);
                        playbackRightLandLayout.setVisibility(View.GONE);
                        playBackTitleBarLayout.setVisibility(View.GONE);
                        playbackPlayAndStopIv.setVisibility(View.GONE);
                    }
                }else {
                    if(playbackPlayAndStopIv.getVisibility()==View.GONE){
                        playbackPlayAndStopIv.setVisibility(View.VISIBLE);
                    }else {
                        playbackPlayAndStopIv.setVisibility(View.GONE);
                    }
                }

                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Panning only applies while zoomed, and a new offset is accepted while it stays
                // within half the extra size. Example: a 1000 px view at scale 2 accepts offsets
                // from -500 to 500.
                float oneScale = playBackVideoView.getScaleX();

                if(oneScale>1){

                    float disX = distanceX-playBackVideoView.getTranslationX();
                    float disY = distanceY-playBackVideoView.getTranslationY();
                    float w = playBackVideoView.getWidth();
                    float h = playBackVideoView.getHeight();
                    LogBox.e("disx:"+distanceX+",disX:"+disX+",tranX:"+playBackVideoView.getTranslationX());

                    float fw = w*oneScale;
                    if((w-fw)/2f<=disX&&disX<(fw-w)/2f){
                        playBackVideoView.setTranslationX(-disX);
                    }
                    float fh = h*oneScale;
                    if((h-fh)/2f<=disY&&disY<(fh-h)/2f){
                        playBackVideoView.setTranslationY(-disY);
                    }
                }

                return super.onScroll(e1, e2, distanceX, distanceY);
            }
        });


        // Returning true keeps the whole gesture stream for both detectors.
        playbackVideoLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scaleGestureDetector.onTouchEvent(event);
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
    }


    //-----------初始化第一路视频缩放------------
    private void initOneVideoScale(){
        // Pinch zoom for videoOneView with the same 0.05 steps, also keeping the PTZ panel's hint
        // and reset icon in step with the scale.
        ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener(){
            float oneScale =1.0f;


            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if(detector.getScaleFactor()>1){
                    oneScale+=0.05f;
                }else {
                    oneScale-=0.05f;
                }
                if(oneScale<1){
                    oneScale=1;
                }else if(oneScale>8){
                    oneScale=8;
                }
                videoOneView.setScaleX(oneScale);
                videoOneView.setScaleY(oneScale);
                videoOneView.setTranslationX(0);
                videoOneView.setTranslationY(0);


                if(oneScale<=1){
                    ptzScaleHintTv.setVisibility(View.VISIBLE);
                    ptzScaleResetIv.setVisibility(View.GONE);
                }else {
                    ptzScaleHintTv.setVisibility(View.GONE);
                    ptzScaleResetIv.setVisibility(View.VISIBLE);
                }

                return super.onScale(detector);
            }
        });
        GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener(){

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Tap by screenMode: 4 returns to layout 3, 3 toggles title and landscape menu,
                // portrait toggles the PTZ panel once video has arrived. View 1 is then selected
                // and the landscape zoom bar shows its scale.
                if(screenMode==4){
                    countLandscapeView();
                    screenMode=3;

                }else if(screenMode==3){

                    if(hpMenuLayout.getVisibility()==View.GONE){
                        hpMenuLayout.setVisibility(View.VISIBLE);
                        titleLayout.setVisibility(View.VISIBLE);
                        titleLayout.bringToFront();
                        hpMenuLayout.bringToFront();
                    }else {
                        hpMenuLayout.setVisibility(View.GONE);
                        titleLayout.setVisibility(View.GONE);
                    }

                }else {
                    if(videoDataIsCome){
                        if(yuntaiLayout.getVisibility()==View.GONE) {
                            yuntaiLayout.setVisibility(View.VISIBLE);
                            yuntaiLayout.bringToFront();
                        }
                        else {
                            yuntaiLayout.setVisibility(View.GONE);

                        }
                    }
                }
                nowSelectVideoView =1;


                if(hpVideoScaleLayout.getVisibility()==View.VISIBLE){
                    if(videoOneView.getScaleX()<=1){
                        hpScaleHintTv.setVisibility(View.VISIBLE);
                        hpScaleResetIv.setVisibility(View.GONE);
                    }else {
                        hpScaleHintTv.setVisibility(View.GONE);
                        hpScaleResetIv.setVisibility(View.VISIBLE);
                    }
                }
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                float oneScale = videoOneView.getScaleX();

                if(oneScale>1){

                    float disX = distanceX-videoOneView.getTranslationX();
                    float disY = distanceY-videoOneView.getTranslationY();
                    float w = videoOneView.getWidth();
                    float h = videoOneView.getHeight();
                    LogBox.e("disx:"+distanceX+",disX:"+disX+",tranX:"+videoOneView.getTranslationX());

                    float fw = w*oneScale;
                    if((w-fw)/2f<=disX&&disX<(fw-w)/2f){
                        videoOneView.setTranslationX(-disX);
                    }
                    float fh = h*oneScale;
                    if((h-fh)/2f<=disY&&disY<(fh-h)/2f){
                        videoOneView.setTranslationY(-disY);
                    }
                }

                return super.onScroll(e1, e2, distanceX, distanceY);
            }
        });

        oneVideoLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scaleGestureDetector.onTouchEvent(event);
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
    }

    /**
     * Field initializers have already run when this body executes, so these assignments repeat the
     * declared values.
     */
    public ThreeCameraActivity() {
        ipCamManager = IpCamManager.getInstance();
        videoDataIsCome = false;

        lightMode = 0;
        nowSetLightMode = 0;

        deviceMode = new byte[16];


    }






    /**
     * Pinch and tap for videoTwoView. A tap in mode 3 switches to layout 4; in portrait it toggles
     * both zoom bars once video has arrived; in mode 4 it toggles title and menu.
     */
    private void initTwoVideoScale() {
        //缩放手势监听
        ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (detector.getScaleFactor() > 1.0f) {
                    oneScale += 0.05f;
                } else {
                    oneScale -= 0.05f;
                }
                if (oneScale < 1) {
                    oneScale = 1;
                } else if (oneScale > 8) {
                    oneScale = 8;
                }
                videoTwoView.setScaleX(oneScale);
                videoTwoView.setScaleY(oneScale);
                videoTwoView.setTranslationX(0);
                videoTwoView.setTranslationY(0);
                if (oneScale <= 1) {
                    oneScaleHintTv.setVisibility(View.VISIBLE);
                    oneScaleResetIv.setVisibility(View.GONE);
                } else {
                    oneScaleHintTv.setVisibility(View.GONE);
                    oneScaleResetIv.setVisibility(View.VISIBLE);
                }
                return super.onScale(detector);
            }

            float oneScale = 1.0F;//缩放的比例
        });

        //点击和移动手势
        GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (screenMode == 3) {
                    screenMode = 4;
                    countLandscapeThreeView();
                } else if (screenMode == 1 || screenMode == 2) {
                    if (videoDataIsCome) {
                        if (oneScaleLayout.getVisibility() == View.GONE) {
                            oneScaleLayout.setVisibility(View.VISIBLE);
                            twoScaleLayout.setVisibility(View.VISIBLE);
                        } else {
                            oneScaleLayout.setVisibility(View.GONE);
                            twoScaleLayout.setVisibility(View.GONE);
                        }
                    }
                } else if (screenMode==4) {
                    if (hpMenuLayout.getVisibility()==View.GONE){
                        hpMenuLayout.setVisibility(View.VISIBLE);
                        titleLayout.setVisibility(View.VISIBLE);
                        titleLayout.bringToFront();
                        hpMenuLayout.bringToFront();
                    } else {
                        titleLayout.setVisibility(View.GONE);
                        hpMenuLayout.setVisibility(View.GONE);
                    }

                }


                // View 2 becomes the target for channel commands; once video has arrived its frame
                // turns green and view 3's black.
                nowSelectVideoView = 2;
                if (videoDataIsCome) {
                    twoVideoLayout.setBackgroundColor(Color.parseColor("#70FD84"));
                    threeVideoLayout.setBackgroundColor(Color.BLACK);
                }


                if (videoTwoView.getScaleX() <= 1) {
                    hpScaleHintTv.setVisibility(View.VISIBLE);
                    hpScaleResetIv.setVisibility(View.GONE);
                } else {
                    hpScaleHintTv.setVisibility(View.GONE);
                    hpScaleResetIv.setVisibility(View.VISIBLE);
                }

                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                //distanceX,distanceY是手指在X,Y方向上滚动的距离
                float scale = videoTwoView.getScaleX();
                if (scale > 1) {
                    float disX = distanceX - videoTwoView.getTranslationX();
                    float disY = distanceY - videoTwoView.getTranslationY();
                    float noScaleWidth = videoTwoView.getWidth();
                    float noScaleHeight = videoTwoView.getHeight();

                    LogBox.e("disx:" + distanceX + ",disX:" + disX + ",tranX:" + videoTwoView.getTranslationX());
                    if ((noScaleWidth - (noScaleWidth * scale)) / 2 <= disX && disX < ((noScaleWidth * scale) - noScaleWidth) / 2) {
                        videoTwoView.setTranslationX(-disX);
                    }
                    if ((noScaleHeight - (noScaleHeight * scale)) / 2 <= disY && disY < ((noScaleHeight * scale) - noScaleHeight) / 2) {
                        videoTwoView.setTranslationY(-disY);
                    }
                }
                return super.onScroll(e1, e2, distanceX, distanceY);
            }

        });
        twoVideoLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scaleGestureDetector.onTouchEvent(event);
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
    }
    /**
     * Same handling for videoThreeView, which selects view 3 and outlines it.
     */
    private void initThreeVideoScale() {
        //缩放手势监听
        ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (detector.getScaleFactor() > 1.0f) {
                    oneScale += 0.05f;
                } else {
                    oneScale -= 0.05f;
                }
                if (oneScale < 1) {
                    oneScale = 1;
                } else if (oneScale > 8) {
                    oneScale = 8;
                }
                videoThreeView.setScaleX(oneScale);
                videoThreeView.setScaleY(oneScale);
                videoThreeView.setTranslationX(0);
                videoThreeView.setTranslationY(0);
                if (oneScale <= 1) {
                    twoScaleHintTv.setVisibility(View.VISIBLE);
                    twoScaleResetIv.setVisibility(View.GONE);
                } else {
                    twoScaleHintTv.setVisibility(View.GONE);
                    twoScaleResetIv.setVisibility(View.VISIBLE);
                }
                return super.onScale(detector);
            }

            float oneScale = 1.0F;//缩放的比例
        });

        //点击和移动手势
        GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (screenMode == 3) {
                    screenMode = 4;
                    countLandscapeThreeView();
                } else if (screenMode == 1 || screenMode == 2) {
                    if (videoDataIsCome) {
                        if (oneScaleLayout.getVisibility() == View.GONE) {
                            oneScaleLayout.setVisibility(View.VISIBLE);
                            twoScaleLayout.setVisibility(View.VISIBLE);
                        } else {
                            oneScaleLayout.setVisibility(View.GONE);
                            twoScaleLayout.setVisibility(View.GONE);
                        }
                    }
                } else if (screenMode==4) {
                    if (hpMenuLayout.getVisibility()==View.GONE){
                        hpMenuLayout.setVisibility(View.VISIBLE);
                        titleLayout.setVisibility(View.VISIBLE);
                        titleLayout.bringToFront();
                        hpMenuLayout.bringToFront();
                    } else {
                        hpMenuLayout.setVisibility(View.GONE);
                        titleLayout.setVisibility(View.GONE);
                    }

                }


                nowSelectVideoView = 3;
                if (videoDataIsCome) {
                    threeVideoLayout.setBackgroundColor(Color.parseColor("#70FD84"));
                    twoVideoLayout.setBackgroundColor(Color.BLACK);
                }


                if (videoThreeView.getScaleX() <= 1) {
                    hpScaleHintTv.setVisibility(View.VISIBLE);
                    hpScaleResetIv.setVisibility(View.GONE);
                } else {
                    hpScaleHintTv.setVisibility(View.GONE);
                    hpScaleResetIv.setVisibility(View.VISIBLE);
                }

                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                //distanceX,distanceY是手指在X,Y方向上滚动的距离
                float scale = videoThreeView.getScaleX();
                if (scale > 1) {
                    float disX = distanceX - videoThreeView.getTranslationX();
                    float disY = distanceY - videoThreeView.getTranslationY();
                    float noScaleWidth = videoThreeView.getWidth();
                    float noScaleHeight = videoThreeView.getHeight();

                    LogBox.e("disx:" + distanceX + ",disX:" + disX + ",tranX:" + videoThreeView.getTranslationX());
                    if ((noScaleWidth - (noScaleWidth * scale)) / 2 <= disX && disX < ((noScaleWidth * scale) - noScaleWidth) / 2) {
                        videoThreeView.setTranslationX(-disX);
                    }
                    if ((noScaleHeight - (noScaleHeight * scale)) / 2 <= disY && disY < ((noScaleHeight * scale) - noScaleHeight) / 2) {
                        videoThreeView.setTranslationY(-disY);
                    }
                }
                return super.onScroll(e1, e2, distanceX, distanceY);
            }

        });
        threeVideoLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scaleGestureDetector.onTouchEvent(event);
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
    }

    /**
     * Type 33126; nowSetLightMode waits for the 33127 reply.
     */
    private void setLightMode(int lightMode) {
        nowSetLightMode=lightMode;
        byte[] sendByte = CustomCommand.SIoctrlSetdDoubleLightModeReq.createBuff(lightMode);
        CMD_Head head = new CMD_Head(did, 0, 33126, sendByte);
        ipCamManager.sendCmd(head);
    }

    /**
     * Only a 0 result commits the requested mode.
     */
    private void dealSetLightResp(byte[] resp) {
        int set = DataTransUtil.byteArrayToInt_Little(resp, 0);
        if (set == 0) {
            lightMode = nowSetLightMode;
        }
    }
    private void dealLightResp(byte[] resp) {
        lightMode = DataTransUtil.byteArrayToInt_Little(resp, 0);
    }


    /**
     * Type 4110; the 4111 reply makes dealInitAutoJiaoZhunResp send the adjust command.
     */
    private void initAutoJiaoZhun() {
        byte[] sendByte = IoCtrl.SMsgAVIoctrlGotoPTZoriginReq.createBuff(0);
        CMD_Head head = new CMD_Head(did, 0, 4110, sendByte);
        ipCamManager.sendCmd(head);
    }

    private void setAutoJiaoZhunData(short x, short y) {
        byte[] sendByte = IoCtrl.SMsgAVIoctr1AdjustPTZReq.createBuff(1, x, y);
        CMD_Head head = new CMD_Head(did, 0, 4108, sendByte);
        ipCamManager.sendCmd(head);
    }

    /**
     * On a non-negative result x is always 50 and y comes from deviceMode: with byte 0 'P', byte 1
     * '2' gives 100, '3' gives 35, '4' gives 50 and others 0; other models get 0.
     */
    private void dealInitAutoJiaoZhunResp(byte[] resp) {
        int intResult = DataTransUtil.byteArrayToInt_Little(resp, 0);
        if (intResult >= 0) {
            if (deviceMode[0] == 'P') {  //摇头机
                switch (deviceMode[1]) {
                    case '1':
                    case '0':
                        setAutoJiaoZhunData((short) 50, (short) 0);
                        break;
                    case '2':
                        setAutoJiaoZhunData((short) 50, (short) 100);
                        break;
                    case '3':
                        setAutoJiaoZhunData((short) 50, (short) 35);
                        break;
                    case '4':
                        setAutoJiaoZhunData((short) 50, (short) 50);
                        break;
                    default:
                        setAutoJiaoZhunData((short) 50, (short) 0);
                        break;
                }
            } else {
                setAutoJiaoZhunData((short) 50, (short) 0);
            }
        }
    }


    /**
     * Ignores replies under 56 bytes. Stores the first 16 bytes, reads the card total at offset 40
     * (positive means a card) and flag byte 55, whose 0x08 bit marks record download support.
     * Low-power cameras reporting no card are asked again after 1.5 s until the counter reaches 2.
     */
    private void dealDeviceInfoResp(byte[] resp) {
        if (resp.length < 56) {
            return;
        }

        getDeviceInfoCount++;
        System.arraycopy(resp, 0, deviceMode, 0, 16);

        byte[] tp = new byte[4];
        System.arraycopy(resp, 40, tp, 0, 4);
        int totalInt = DataTransUtil.byteArrayToInt_Little(tp);

        cameraMate.isHasTf = totalInt > 0;
        LogBox.e("是否有tf卡:" + cameraMate.isHasTf + ",totalInt:" + totalInt);
        boolean isReordDownload = (resp[55] & 0x08) == 0x08;
        if (isReordDownload) {
            cameraMate.isReordDownload = true;
        }
        byte isTfCardState = resp[55];
        cameraMate.isHardTfcardState = isTfCardState;

        if (!cameraMate.isHasTf && DeviceUtil.isLowPowerCamera(cameraMate)&& getDeviceInfoCount < 2) {
            runOnUIDelay(new Runnable() {
                @Override
                public void run() {
                    LogBox.e("是否有tf卡，重新获取");
                    getDeviceInfo();
                }
            }, 1500);
        }
    }


    /**
     * Type 816; the reply is type 817.
     */
    private void getDeviceInfo() {
        LogBox.e(" 是否有tf卡:获取设备信息");
        byte[] sendByte = AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent();
        CMD_Head head = new CMD_Head(did, 0, 816, sendByte);
        ipCamManager.sendCmd(head);
    }



    /**
     * Type 882 for the selected channel's video mode; the reply is type 883.
     */
    private void getFlip() {
        int mode = -1;
        if (DeviceUtil.isFakeThreeCamera(cameraMate.dev_type)) {
            mode = nowSelectVideoView == 1 ? 0 : 1;
        } else {
            switch (nowSelectVideoView) {
                case 1:
                    mode = 0;
                    break;
                case 2:
                    mode = 1;
                    break;
                default:
                    mode = 2;
                    break;
            }

        }

        byte[] sendByte = AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq.parseContent(mode);
        CMD_Head head = new CMD_Head(did, 0, 882, sendByte);
        ipCamManager.sendCmd(head);
    }

    private void dealFlipResp(byte[] resp) {
        int mode = -1;
        if (DeviceUtil.isFakeThreeCamera(cameraMate.dev_type)) {
            mode = nowSelectVideoView == 1 ? 0 : 1;
        } else {
            switch (nowSelectVideoView) {
                case 1:
                    mode = 0;
                    break;
                case 2:
                    mode = 1;
                    break;
                default:
                    mode = 2;
                    break;
            }

        }

        // Byte 4 of the reply is the current mode: 0 becomes 3 and anything else 0, sent back as
        // type 880, so each tap toggles between the two values.
        if (resp.length > 4) {
            int value = resp[4] == 0 ? 3 : 0;
            byte[] sendByte = AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(mode, (byte) value);
            CMD_Head head = new CMD_Head(did, 0, 880, sendByte);
            ipCamManager.sendCmd(head);
        }
    }



    /**
     * Month flag request (type 1287, reply 1288) for queryDate's year and 1-based month; mode is
     * the channel and stays 2 for an unknown selection.
     */
    private void getSDPlayBackMonthFlag() {
        int mode = 2;
        if (DeviceUtil.isFakeThreeCamera(cameraMate.dev_type)) {
            mode = nowSelectVideoView == 1 ? 0 : 1;
        } else {
            switch (nowSelectVideoView) {
                case 1:
                    mode = 0;
                    break;
                case 2:
                    mode = 1;
                    break;
                case 3:
                    mode = 2;
                    break;
            }

        }
        byte[] sendByte = IoCtrl.SIoctrlGetEverydayExistedRecordFlagReq.createBuff(1
                , DateUtils.ConverToCalendar(queryDate).get(Calendar.YEAR),
                DateUtils.ConverToCalendar(queryDate).get(Calendar.MONTH) + 1,
                mode);
        CMD_Head head = new CMD_Head(did, 0, 1287, sendByte);
        ipCamManager.sendCmd(head);
    }




    /**
     * Posts on the content view, so the runnable runs on the main thread; removal needs the same
     * instance.
     */
    private void runOnUIDelay(final Runnable runnable, long delay) {
        final View rootView = this.findViewById(android.R.id.content);
        rootView.postDelayed(runnable, delay);
    }

    private void removeRunOnUIDelay(final Runnable runnable) {
        final View rootView = this.findViewById(android.R.id.content);
        rootView.removeCallbacks(runnable);
    }


    /**
     * Talk start is type 6, and its reply is also read as type 6 by dealSpeakerResp.
     */
    private void openDeviceSpeak() {
        byte[] sendByte = IoCtrl.SIoctrlTalkStartReq.createBuff(0, 82, 320);
        CMD_Head head = new CMD_Head(did, 0, 6, sendByte);
        ipCamManager.sendCmd(head);
    }

    /**
     * Type 7 ends talk-back on the device.
     */
    private void closeDeviceSpeak() {
        byte[] sendByte = IoCtrl.SIoctrlTalkStopReq.createBuff(0);
        CMD_Head head = new CMD_Head(did, 0, 7, sendByte);
        ipCamManager.sendCmd(head);
    }


    /**
     * Login with the device password and user id, type 16; the type 16 reply goes to
     * dealLoginResp.
     */
    private void loginDev() {
        byte[] sendByte = IoCtrl.SLOGINReq.createBuff(cameraMate.pw.getBytes(), OWN.own().getUserID());
        CMD_Head head = new CMD_Head(did, 0, 16, sendByte);
        ipCamManager.sendCmd(head);
    }

    /**
     * Accepts replies of at least 8 bytes whose first byte is 0. In live mode it restarts video
     * and re-queries the device; in SD playback it resumes playback.
     */
    private void dealLoginResp(byte[] resp) {
        if (resp.length >= 8 && resp[0] == 0) {
            if (nowIsLiveMode) {
                stopLive();
                startLive();
                getLightMode();

                // Bit 0x08 of byte 11 can only turn record download support on, never off.
                boolean isReordDownload = (resp[11] & 0x08) == 0x08;
                if (isReordDownload) {
                    cameraMate.isReordDownload = true;
                }

                getDeviceInfo();
                if (GGGGUtil.isGGGGType(cameraMate.dev_type)){
                    getICCID();
                }


            } else if (exitDayFlags != null) {
                if (nowPlayBackModeIsSD) {
                    startPlayBackPlay();
                }
            }

        }
    }

    /**
     * Copies one flag per day from offset 4 into exitDayFlags and decides from their string form
     * whether the day has recordings; the month is cached so hereSureLoadDayDate can skip a new
     * request within it.
     */
    private void dealSDPlayBackMonthResp(byte[] date) {
        runOnUiThread(() -> {
            try {
                int dayCount = DateUtils.getThisMonthDays(queryDate);
                System.arraycopy(date, 4, exitDayFlags, 0, dayCount);
                int dayNum = DateUtils.getDay(queryDate);
                String getvalue = TransformUtils.Byte2String(exitDayFlags);
                LogBox.e("playback,flagStr:" + getvalue);
                yearAndMonthFlags = DateUtils.getDateValue(queryDate, 1) + DateUtils.getDateValue(queryDate, 2);
                if (sdPlayBackList.size() > 0) {
                    sdPlayBackList.clear();
                }
                // startsWith with an offset tests the character at dayNum-1; a "1" elsewhere means
                // only other days of the month have recordings.
                if (getvalue.startsWith("1", dayNum - 1)) {
                    getRecordListForDay(dayNum);
                } else {
                    if (loadSdProgressDialogMesg != null) {
                        loadSdProgressDialogMesg.dismiss();
                        loadSdProgressDialogMesg = null;
                    }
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

    /**
     * Requests events from 00:00:00 to 23:59:59 of the given day: the end is 23:59:59 and the
     * start 86399000 ms earlier. Type 792; the 793 reply may come in several packets.
     */
    private void getRecordListForDay(int day) {
        int channel;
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

    /**
     * Accumulates one packet of the event list. Header: total at 4, count at 8, packet index at
     * 12, end flag at 13; records of getTotalSize bytes start at 16. Events of another day,
     * repeats by utctime, durations over 700 s and zero durations are skipped.
     */
    private void dealSDPlayBackFileListResp(byte[] fileBack) {
        runOnUiThread(() -> {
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
                                // A record is read only while its offset is at most the packet
                                // length minus 12.
                                if (AVIOCTRLDEFs.SAvEvent.getTotalSize() * i + 16 <=
                                        fileBack.length - 12) {
                                    System.arraycopy(fileBack, AVIOCTRLDEFs.SAvEvent.getTotalSize() * i + 16, event, 0,
                                            AVIOCTRLDEFs.SAvEvent.getTotalSize());
                                    AVIOCTRLDEFs.SAvEvent s = new AVIOCTRLDEFs.SAvEvent(event);
                                    s.timeDay = new AVIOCTRLDEFs.STimeDay(s.utctime);
                                    LogBox.v("---回放，返回录像day:" + s.timeDay.day + ",当前请求的日期day:" + DateUtils.getDay(queryDate));
                                    // timeDay is decoded from utctime before the day and year
                                    // checks use it.
                                    if (!"1970".equals(s.timeDay.year + "")) {
                                        if ((s.timeDay.hour >= 0 && s.timeDay.day == DateUtils.getDay(queryDate)) ||
                                                s.timeDay.year == 1970) {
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
                        // After the last packet the list is sorted, drawn on the rulers, and
                        // curEvent is moved onto the event holding its time, or the last later
                        // one.
                        if (endFlag == 1) {
                            if (loadSdProgressDialogMesg != null) {
                                loadSdProgressDialogMesg.dismiss();
                                loadSdProgressDialogMesg = null;
                            }
                            // The sort runs only once every packet has arrived.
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
                            // initRuleData has just set curEvent through changeRuleData, so this
                            // re-matches it against the sorted list.
                            if (curEvent == null || curEvent.timeDay == null) {
                                if (nowPlayBackModeIsSD) {
                                    IoCtrl.showMesg(ThreeCameraActivity.this, getString(R.string.live_time_no_record));
                                }
                                return;
                            }
                            int curDayTimer = curEvent.timeDay.hour * 3600 + curEvent.timeDay.minute * 60 + curEvent.timeDay.second;
                            int listTimer = 0;
                            int compareIndex = -1;
                            for (AVIOCTRLDEFs.SAvEvent event:sdPlayBackList){
                                listTimer = event.timeDay.hour * 3600 + event.timeDay.minute * 60 + event.timeDay.second;
                                if (curDayTimer >= listTimer && curDayTimer <= listTimer + event.duration) {
                                    curEvent = event;
                                    curEvent.moveindex = curDayTimer - listTimer;
                                    return;
                                }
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

    /**
     * Playback status replies (795): 0 and 1 stop, 7 ends the current event, 16 means playing. On
     * 7 the previous list entry plays next; when the first entry ends, playback is over.
     */
    private void dealSDPlayBackPlayControlResp(byte[] response) {
        runOnUiThread(() -> {
            try {
                if (response.length > 0) {
                    int cmd = Packet.byteArrayToInt_Little(response, 0);
                    if (cmd == 0) {
                        isPlayBackStartPlay = false;
                        playbackPlayAndStopIv.setImageResource(R.mipmap.center_ctr_play);
                    } else if (cmd == 1) {
                        isReadyPlayRecord = false;
                        isPlayBackStartPlay = false;
                        playbackPlayAndStopIv.setImageResource(R.mipmap.center_ctr_play);
                    } else if (cmd == 7) {
                        ipCamManager.listen(did, false);
                        ipCamManager.readPlaybackVideo(did, false, 0);
                        if (sdPlayBackList.size() > 0) {
                            if (sdPlayBackList.get(0).equals(curEvent)) {
                                runOnUiThread(() -> IoCtrl.showMesg(ThreeCameraActivity.this, getString(R.string.play_record_play_finished)));
                                curEvent = null;
                                isReadyPlayRecord = false;
                                if (isRecordVideoMp4) {
                                    stopVideoRecord();
                                }
                            } else {
                                int indexValue = sdPlayBackList.indexOf(curEvent);
                                // indexValue is at least 1 here, so index-1 is valid.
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
                        // A playing reply that arrives after returning to live stops the playback.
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

    /**
     * A negative status means talk-back was refused; the flag flips back, capture stops and a
     * dialog explains.
     */
    private void dealSpeakerResp(byte[] response) {
        if (response.length == 4) {
            int sta = DataTransUtil.byteArrayToInt_Little(response, 0);
            LogBox.v("---通话回调 " + sta);
            if (sta < 0) {
                LogBox.e("---通话被占用 回调：" + sta);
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

    /**
     * Applies the landscape or portrait layout for the mode in use; entering landscape always
     * starts at layout 3, and portrait restores lastScreenMode.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            onSystemBar(false);
            fullScreen(true);
            StatusBarUtil.setDrawable(this, null);
            if (nowIsLiveMode) {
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

    /**
     * From the second resume on, restarts live video or SD playback, except while the day picker
     * returns; cloud only rebinds its player and stays paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isResume = true;
        if (!isFirstCome) {
            if (nowIsLiveMode) {
                startLive();
            } else {
                if (nowPlayBackModeIsSD) {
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

    /**
     * Stops everything tied to the device stream: live video or playback, recording, audio and
     * talk-back. A snapshot of the main view is saved first on a pool thread.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isResume = false;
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

    /**
     * Stops video or playback, clears cloud state and drops the device listener. Only low-power
     * cameras are disconnected here. The quality is saved for the next visit.
     */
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
        if (DeviceUtil.isLowPowerCamera(cameraMate)) {
            ipCamManager.keepBaseconnetStop(did);
            ipCamManager.keepDisConnect(did);
            ipCamManager.disConnect(did);
        }
        PreferBox.putInt(did + "_quality", videoQuality);
        EventBusBox.getDefault(this).unregister(this);
        super.onDestroy();
    }

    /**
     * Full teardown used when the SIM check fails; it removes the base and "T_T_T" sessions.
     */
    private void disConnect() {
        ipCamManager.removeIpCamInterFace(this);
        ipCamManager.keepBaseconnetStop(did);
        ipCamManager.keepDisConnect(did);
        ipCamManager.disConnect(did);
        ipCamManager.removeApi(did);
        ipCamManager.removeApi(did + "T_T_T");
    }

    /**
     * Shows the no-card cloud offer over the playback area; its back arrow returns to live.
     */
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
                // Devices without isCloudRecordFlag, unless low-power, get an explanation instead
                // of the purchase screen.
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

    /**
     * Saves the main view as the device snapshot, alternating between snapshot.png and
     * tempsnapshot.png. "tempsnapshot.png" also contains "snapshot.png", so it is tested first: a
     * stored .../snapshot.png gives tempsnapshot.png and a stored .../tempsnapshot.png gives
     * snapshot.png.
     */
    private void saveDeviceSnapShot() {
        if (videoDataIsCome) {
            Bitmap bitmap = videoOneView.getBitmap();
            String imageDir = Util.getImagePathByDid3(this, did);
            if (imageDir != null) {
                String imgName = "snapshot.png";
                String oldPicPath = PreferBox.getString(did + "snapshot", "");
                // alternate between two file names so the previous snapshot is not overwritten in place
                if (!"".equals(oldPicPath)) {
                    if (!oldPicPath.contains("tempsnapshot.png")) {
                        if (oldPicPath.contains("snapshot.png")) {
                            imgName = "tempsnapshot.png";
                        }
                    }
                }
                // The preference changes only after a successful save, so a failed write keeps the
                // old path.
                if (Util.saveBitmap3(bitmap, imageDir, imgName)) {
                    PreferBox.putString(did + "snapshot", imageDir + imgName);
                }
            }
        }
    }

    /**
     * Opens the SD day picker with the month flags and channel; isJumpToSelectDayResume keeps
     * onResume from restarting playback meanwhile.
     */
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
        isJumpToSelectDayResume = true;
    }

    /**
     * The cloud picker gets channel -1, the cloud flags and whether they have been loaded yet.
     */
    private void startSelectDayByCloud() {
        Intent intent = new Intent(ThreeCameraActivity.this, SelectDayCloudActivity.class);
        intent.putExtra("flag", cloudDayFlags);
        intent.putExtra("_did", cameraMate.did);
        intent.putExtra("ch", -1);
        intent.putExtra("selday", queryDate);
        intent.putExtra("iscloudflag", true);
        intent.putExtra("getflag", isCloudMonflg);
        intent.putExtra("type", 1);
        startActivityForResult(intent, 2180);
    }

    /**
     * Clears cloud lists and position, stops the ticker and shows the play icon; the player itself
     * is not released here.
     */
    private void onCleanCloudData() {
        cloudPlayBackList.clear();
        cloudTsBeanList.clear();
        cloudSAvEvent = null;
        isOpenCloud = false;
        removeRunOnUIDelay(cloudTickerRunnable);
        playbackPlayAndStopIv.setImageResource(R.mipmap.center_ctr_play);
    }

    /**
     * Month distance between two yyyy-MM-dd dates, giving 1 for the same month and 0 on a parse
     * error. Example: month 11 of one year to month 2 of the next gives 12 + (1 - 10) = 3.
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

    /**
     * Clears local cloud data right after the delete request, rotates to portrait and marks the
     * day empty in cloudDayFlags.
     */
    private void onCloudDeleteDispose() {
        LogBox.e("---清除云存储列表数据onCloudDeleteDispose，停止播放");
        cloudPlayBackVideoView.release();
        cloudPlayBackList.clear();
        cloudTsBeanList.clear();
        cloudSAvEvent = null;
        isReadyPlayRecord = false;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (CommUtil.isNetworkAvailable(this)) {
            cloudDayFlags[DateUtils.getDay(queryDate) - 1] = 0;
            noCloudTsEventData();
        } else {
            IoCtrl.showMesg(this, getString(R.string.net_work_err));
        }
    }

    /**
     * Resets labels and rulers to 00:00:00 on the main thread and redraws the emptied list.
     */
    private void noCloudTsEventData() {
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
     * Adds one day with Calendar, so month and year ends roll over.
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
     * Enables or disables the three cloud actions together.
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
     * Fetches month flags on first use; afterwards the cached flags decide between loading the
     * day's segments and reporting no recording.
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

    /**
     * Handles link state for did only while resumed. States 0 and 1 pause video or SD playback;
     * state 2 restarts low-power cameras directly and logs other cameras in first. The state is
     * kept in cameraMate.online, which other code compares with 2.
     */
    @Override
    public void onConnect(P2p_Action_Response p2p_action_response) {
        if (isResume && !p2p_action_response.isUdpBack && did.equals(p2p_action_response.did)) {
            int ret_Connect = p2p_action_response.ret_Connect;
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
     * Closes this screen when the device is deleted elsewhere.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRealFinish(Opera.DeleteDev realDeleted) {
        LogBox.v("---设置删除，关闭直播页面");
        finish();
    }

    /**
     * Starts a cloud download for the chosen range; downPath later becomes part of the local file
     * name in CloudDownloadEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRealCloudDownload(Opera.RealCloudDownloadNewDialog rcdnd) {
        LogBox.v("云存储下载:" + rcdnd.getPath() + ",StartTs:" + rcdnd.getStartTs() + ",DurationTime:" + rcdnd.getDurationTime());
        if (CommUtil.isNetworkAvailable(this)) {
            downPath = rcdnd.getPath();
            String dateAndTime = DateUtils.getDateValue(queryDate, 1) + DateUtils.getDateValue(queryDate, 2) + DateUtils.getDateValue(queryDate, 3);
            new CloudDownloadNet(cameraMate.did, String.valueOf(0), dateAndTime, rcdnd.getStartTs(), rcdnd.getDurationTime(), new CloudDownloadEvent());
        } else {
            IoCtrl.showMesg(this, getString(R.string.net_work_err));
            cloudPlayBackVideoView.resume();
        }
    }

    /**
     * Explains a failed download: missing storage when credentials exist, otherwise a credential
     * warning; playback resumes in every case.
     */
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

    /**
     * Closes the progress dialog and shows result 0 or 1 unless the activity is already destroyed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRunningCloudDownload(Opera.RealCloudDownloadRunningDialog rcgd) {
        if (cloudDownloadRunningDialog != null) {
            cloudDownloadRunningDialog.dismiss();
            cloudDownloadRunningDialog = null;
        }
        if (!isDestroyed()) {
            if (rcgd.isOK()) {
                new CloudResultDialog(this, 0);
            } else {
                new CloudResultDialog(this, 1);
            }
            cloudPlayBackVideoView.resume();
        }
    }

    /**
     * Result of the cloud delete: code 0 shows result dialog 2, any other code dialog 3.
     */
    class DeletCloudTsEvent extends OneResponse<Base> {
        @Override
        public void onResponse(Base base) {
            super.onResponse(base);
            int intValue = base.code;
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

    /**
     * Deletes the cloud day up to the last known segment ts, then clears local cloud data at once
     * without waiting for the reply.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRealDeleteCloud(Opera.RealCloudDeleteDialogNew rcddn) {
        if (!CommUtil.isNetworkAvailable(this)) {
            IoCtrl.showMesg(this, getString(R.string.net_work_err));
            cloudPlayBackVideoView.resume();
            return;
        }
        if (cloudTsBeanList.isEmpty()) {
            IoCtrl.showMesg(this, getString(R.string.live_day_no_record));
            cloudPlayBackVideoView.resume();
            return;
        }
        cloudDeleteRunningNewDialog = new CloudDeleteRunningNewDialog(this);
        String dateAndTime = DateUtils.getDateValue(queryDate, 1) + DateUtils.getDateValue(queryDate, 2) + DateUtils.getDateValue(queryDate, 3);
        new CloudDeleteNet(cameraMate.did, String.valueOf(0), dateAndTime, cloudTsBeanList.get(cloudTsBeanList.size() - 1).getTs(), new DeletCloudTsEvent());
        onCloudDeleteDispose();
    }


    /**
     * Dispatches device replies for did by their type while resumed; replies for other devices, or
     * while paused, are dropped.
     */
    @Override
    public void onCmdIn(P2p_Action_Response p2p_action_response) {
        if (isResume && did.equals(p2p_action_response.did)) {
            Ret_Cmd ret_Cmd = p2p_action_response.ret_CmdIn;
            byte[] cmdData = ret_Cmd.data;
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

    /**
     * Each request code maps back to the action that asked; a denial does nothing.
     */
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


    /**
     * Handles the two day pickers (result -1 is OK) and the cloud purchase screen. Picking the
     * same day again is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /* 处理日历选择 */
        isJumpToSelectDayResume = false;
        if (-1 == resultCode) {
            if (2178 == requestCode) {
                // An empty date string from the SD picker leaves everything as it was.
                if (!data.getExtras().getString("date").equals("")) {
                    String seltime = data.getExtras().getString("date");
                    byte[] tmpmflags = data.getByteArrayExtra("flag");
                    LogBox.e("playback:curtime:" + queryDate + "--seltime:" + seltime + "--");
                    if (queryDate.equals(seltime)) {
                        return;
                    }
                    if (nowPlayBackModeIsSD) {
                        exitDayFlags = tmpmflags;
                        // On API levels above 24 the current SD playback is stopped and forgotten
                        // before loading the new day.
                        if (Build.VERSION.SDK_INT > 24) {
                            if (curEvent != null) {
                                stopPlayBackPlay();
                            }
                            curEvent = null;
                        }
                        queryDate = seltime;
                        yearAndMonthFlags = DateUtils.getDateValue(queryDate, 1) + DateUtils.getDateValue(queryDate, 2);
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
                            // Cloud actions are enabled only when the new day is flagged.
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
        // Returning from the cloud purchase screen closes this screen whatever the result.
        if (2181 == requestCode) {
            finish();
        }
    }

    //将电量值归到固定档位
    private int parseBatteryLevel(int s) {
        // Buckets a battery percentage: 0-20 kept, 21-30 → 25, 31-40 → 35, 41-50 → 45, 51-60 → 55,
        // 61-80 → 75, above 80 → 100, negatives → 0. Example: 47 becomes 45.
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
        if (60 < s && s <= 80) {
            temp = 75;
        }
        if (80 < s) {
            temp = 100;
        }
        return temp;
    }

    /**
     * Turns the day's cloud segment list into SAvEvents on a pool thread and redraws the rulers on
     * the main thread.
     */
    class CloudTsEvent extends OneResponse<CloudMonthTsBean> {
        @Override
        public void onResponse(CloudMonthTsBean response) {
            super.onResponse(response);
            if (response == null || response.date == null) {
                noCloudTsEventData();
                return;
            }
            // A reply for another date is dropped, since queryDate can change while the request
            // runs.
            if (!response.date.equals(queryDate.replace("-", ""))) {
                return;
            }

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
                            int tslt = Integer.parseInt(tsBean.getTslt());
                            String ts = tsBean.getTs();
                            AVIOCTRLDEFs.SAvEvent event = null;
                            if (!TextUtils.isEmpty(ts)) {
                                // ts starts with a one-digit channel and HHmmss. Example:
                                // "0123045" gives hour 12, minute 30, second 45, so secindex
                                // 45045.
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
                            event.thumbpath = tsDataBean.getPlayUrl();
                            cloudPlayBackList.add(event);

                        }

                    }

                } else {
                    noCloudTsEventData();
                    return;
                }
                try {
                    if (cloudPlayBackList.size() > 0) {
                        // Sorted by secindex so the rulers and the ticker walk segments in time
                        // order.
                        Collections.sort(cloudPlayBackList, (o1, o2) -> o1.secindex - o2.secindex);
                        List<AVIOCTRLDEFs.SAvEvent> list = new ArrayList<>();
                        for (AVIOCTRLDEFs.SAvEvent event : cloudPlayBackList) {
                            list.add(event);
                        }

                        if (cloudPlayBackList.size() == 1) {
                            AVIOCTRLDEFs.SAvEvent event = cloudPlayBackList.get(0);
                            event.playtime = 0;
                            event.endProgressIndex = event.duration;
                            event.channel = 0;
                        } else {
                            // playtime is a segment's offset within its stream: the summed
                            // durations of earlier segments on the same URL. Example: three
                            // segments on one URL lasting 60, 90 and 30 s get playtimes 0, 60 and
                            // 150.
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
     * Stores the month's cloud flags from day strings "1" to "31". Only the first reply loads the
     * day; later replies just refresh the flags and cached month.
     */
    class CloudMonthFlgEvent extends OneResponse<CloudMonthFlgBean> {
        @Override
        public void onResponse(CloudMonthFlgBean response) {
            super.onResponse(response);
            LogBox.v("---获取云存储月标识：" + response.toString());
            int code = response.getCode();
            cloudDayFlags = new byte[32];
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

            if (!isCloudMonflg) {
                isCloudMonflg = true;
                if (cloudDayFlags[DateUtils.getDay(queryDate) - 1] == 1) {
                    setControlClickable(true);
                    initRuleData();
                    getLocalCloudListForDay();
                } else {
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
     * On success opens the download dialog writing to the video folder plus device name plus
     * downPath; missing storage or an empty list resumes playback.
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
                    String videoPathByDid = Util.getVideoPathByDid(ThreeCameraActivity.this, cameraMate.did);
                    if (videoPathByDid == null) {
                        IoCtrl.showMesg(ThreeCameraActivity.this, getText(R.string.insert_sdcare).toString());
                        cloudPlayBackVideoView.resume();
                        return;
                    }
                    if (cloudDownloadRunningDialog != null) {
                        cloudDownloadRunningDialog = null;
                    }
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
}
