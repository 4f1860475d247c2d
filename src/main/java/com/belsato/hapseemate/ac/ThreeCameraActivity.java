package com.belsato.hapseemate.ac;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.dialog.CloudDeleteRunningNewDialog;
import com.belsato.hapseemate.ui.dialog.CloudDownloadRunningDialog;
import com.belsato.hapseemate.ui.dialog.old.ProgressDialogMesg;
import com.belsato.hapseemate.ui.old.rule.TimeRuleView;
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox;
import com.belsato.hapseemate.ui.other.popupwindow.SGYQQPopup;
import com.belsato.own.app.OWN;
import com.belsato.own.box.PreferBox;
import com.belsato.own.box.StatusBarUtil;
import com.belsato.own.md.mate.CameraMate;
import com.belsato.own.md.net.CloudTsBean;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.TextureCameraView;
import com.tutk.IOTC.AVIOCTRLDEFs;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import xyz.doikki.videoplayer.player.VideoView;

public class ThreeCameraActivity extends AppCompatActivity implements IpCamInterFace {

	/**
	 * Request codes must stay distinct from each other and from the select-day codes so results
	 * can be told apart.
	 */
	private static final int REQUEST_WRITE_PERMISSION_CODE = 2176;
	private static final int REQUEST_RECORD_AUDIO_PERMISSION_CODE = 2177;//录音
	private static final int REQUEST_PLAYBACK_WRITE_PERMISSION_CODE = 2179;
	private static final int REQUEST_BUY_CLOUD = 2181;
	private static final int REQUEST_VIDEO_WRITE_PERMISSION_CODE = 34833;

	private CameraMate cameraMate;
	private String did;
	private ProgressDialogMesg getTfInfoProgressDialogMesg;
	private ProgressDialogMesg loadSdProgressDialogMesg, loadCloudProgressDialogMesg;
	private int nowTimeRecord;
	private IpCamManager ipCamManager = IpCamManager.getInstance();


	private ScrollView liveLayout;
	private RelativeLayout titleLayout;
	private RelativeLayout threeVideoMenuLayout, hpMenuLayout;//ipc菜单
	private RelativeLayout oneScaleLayout, twoScaleLayout, hpVideoScaleLayout;//ipc视频缩放菜单
	private RelativeLayout yuntaiLayout, hpYunTiaLayout;
	private RelativeLayout originVideoMenuLayout;//单个

	private FrameLayout threeVideoLayout;
	private FrameLayout oneVideoLayout;
	private FrameLayout twoVideoLayout;
	private View loadingVideoView;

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

	private TextView oneOsdTimeTv, twoOsdTimeTv;
	private TextView lightBtn;
	private TextView flipBtn;
	private TextView fullScreenBtn;

	private TextView yuntaiBtn;
	private TextView jiaoZhunBtn;
	private TextView photoBtn;
	private TextView recordBtn;
	private TextView playbackBtn;
	private TextView kbsTv;
	private TextView simTv;
	private ImageView batteryChargingIv;
	private ImageView batteryIv;
	private LinearLayout batteryLayout;
	private ImageView signalLeaveIv;
	private LinearLayout signalLayout;
	private float kbs1;
	private float kbs2;

	private TextView voiceBtn;
	private ImageView speakBtn;
	private TextView switchModeBtn;
	private TextView switchHdBtn;

	private ImageView ptzUpIv;
	private ImageView ptzDownIv;
	private ImageView ptzLeftIv;
	private ImageView ptzRightIv;

	private ImageView hpPtzUpIv;
	private ImageView hpPtzDownIv;
	private ImageView hpPtzLeftIv;
	private ImageView hpPtzRightIv;

	private ImageView ptzScaleAddIv;
	private ImageView ptzScaleCutIv;
	private ImageView ptzScaleResetIv;
	private TextView ptzScaleHintTv;

	private ImageView oneScaleAddIv;
	private ImageView oneScaleCutIv;
	private ImageView oneScaleResetIv;
	private TextView oneScaleHintTv;

	private ImageView twoScaleAddIv;
	private ImageView twoScaleCutIv;
	private ImageView twoScaleResetIv;
	private TextView twoScaleHintTv;

	private ImageView hpScaleAddIv;
	private ImageView hpScaleCutIv;
	private ImageView hpScaleResetIv;
	private TextView hpScaleHintTv;

	private TextView snapshotBtn;


	private int videoQuality = 2;
	private final static String DID_KEY = "did_key";
	private static final String FORMAT_OSD = "yyyy/MM/dd HH:mm:ss";
	private boolean videoDataIsCome = false;
	private int screenMode = 1;
	private int lastScreenMode = 1;
	private boolean isVoiceIsOpen = false;//是否打开音频
	private boolean isSpeakIsOpen = false;
	private boolean isRecordVideoMp4 = false;

	private int nowSelectVideoView = 1;
	private ImageView hpLightBtn;
	private ImageView hpScreenBtn;
	private ImageView hpVoiceBtn;
	private ImageView hpSpeakBtn;
	private ImageView hpRecordBtn;
	private ImageView hpSnapShotBtn;
	private ImageView hpYunTaiBtn;

	private TextView originSnapshotBtn;
	private boolean nowPlayBackModeIsSD = true;//备放模式是否是sd卡回放，或者云回放
	private boolean nowIsLiveMode = true;//现在是实况还是回放

	private LinearLayout playBackAllLayout;
	private LinearLayout playBackDownHalfLayout;
	private TimeRuleView playBackRuleTimeBar, playBackLandRuleTimeBar;
	private Calendar beginTimeCalendar;
	private TextureCameraView playBackVideoView;
	private ImageView playBackFullScreenIv;
	private FrameLayout playbackVideoLayout;
	private TextView playbackTimeTv, landPlaybackTimeTv;
	private LinearLayout playbackBottomLayout;
	private boolean isJumpToSelectDayResume = false;//是否跳转选择天日期
	private boolean isResume = false;
	private ImageView calendarSelectIv, playBackTimeLastIv, playBackTimeNextIv;
	private TextView playBackTimeDateTv;//时间
	private boolean isFirstCome = true;//是第一次进入
	private boolean isPlayBackStartPlay = false;//回放是否开始播放
	private TextView playbackSnapshotTv;
	private ImageView playbackPlayAndStopIv;
	private LinearLayout playbackMenuLatout;
	private LinearLayout playbackCloudMenuLayout;//云回放底部菜单栏
	private TextView cloudDownloadTv;
	private TextView cloudDeleteTv;
	private TextView cloudSnapshotTv;
	private ImageView playBackBackIv;
	private TextView playbackFileListTv;
	private TextView playbackGoLiveTv;
	private TextView playbackRecodeTv;
	/**
	 * This must not collide with the permission and purchase request codes above.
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

	private TextureCameraView videoOneView, videoTwoView, videoThreeView;

	private RelativeLayout playBackTitleBarLayout;
	private TextView playbackDeviceNameTv;
	private LinearLayout playbackRightLandLayout;
	private ImageView playbackLandSnapshotIv, playbackLandRecodeTv;

	private int videoWidth;
	private int videoHeight;
	private ImageView playbackLandFilelistIv;
	private ImageView playbackLandDownloadlistIv;
	private ImageView playbackLandDeletelistIv;
	private VideoView cloudPlayBackVideoView;//云回放


	private LinearLayout landQualityLayout;
	private ImageView closeBtn;
	private Button cloudExperience;
	private SGYQQPopup lightPopup;
	private CloudDeleteRunningNewDialog cloudDeleteRunningNewDialog;
	private String downPath;
	private String recordPath;

	private int nowRecordVideoViewIndex = 1;//正在录像的窗口号
	private int recordTime = 0;
	private StringBuffer recordTimeStringBuffer = new StringBuffer();
	private Handler handler = new Handler();
	/**
	 * Each run updates the record UI and then re-posts itself one second later, so every post
	 * starts a loop that continues until the callbacks are removed or handler is null.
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
	private List<AVIOCTRLDEFs.SAvEvent> sdPlayBackList = new ArrayList<>();
	private String queryDate;//要查询的日期
	private boolean isReadyPlayRecord = false;
	/**
	 * The wrapper makes single calls atomic, but iterating still needs a synchronized block on the
	 * list itself.
	 */
	private List<AVIOCTRLDEFs.SAvEvent> cloudPlayBackList = Collections.synchronizedList(new ArrayList<>());
	private AVIOCTRLDEFs.SAvEvent cloudSAvEvent = null;
	private boolean isCloudPlayError = false;
	private int cloudPlayErrorIndex = 0;
	private int changeChannel = 0;
	private boolean isOpenCloud = false;
	private boolean noSeekToCloud = false;
	private int startTimeRecord = 0;
	private int endTimeRecord = 0;
	private boolean isSeeDownLoadCloud = false;
	/**
	 * The same rule applies here: iterate only while holding the list's lock.
	 */
	private List<CloudTsBean> cloudTsBeanList = Collections.synchronizedList(new ArrayList<>());
	private Runnable hereSureRunnable = new Runnable() {
		@Override
		public void run() {
			hereSureLoadDayDate();
		}
	};
	private int lightMode = 0;
	private int nowSetLightMode = 0;
	private byte[] deviceMode = new byte[16];
	private int getDeviceInfoCount = -1;
	private byte[] exitDayFlags = new byte[32];
	private String yearAndMonthFlags = "YYYYMM";
	private AVIOCTRLDEFs.SAvEvent curEvent = null;
	private boolean isCloudMonflg = false;
	public CloudDownloadRunningDialog cloudDownloadRunningDialog = null;
	private byte[] cloudDayFlags = new byte[32];
	private String cloudYearMonthFlags = "YYYYMM";



	/**
	 * This passes the device id under DID_KEY, which initData reads when no "did" extra is
	 * present.
	 */
	public static void startThreeCameraActivity(Activity activity, String did) {
		Intent intent = new Intent(activity, ThreeCameraActivity.class);
		intent.putExtra(DID_KEY, did);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_three_camera);


		// The order matters: initData must set cameraMate before initPlayBackUI reads it, and
		// dealShareAndSetting needs views from both initPlayBackUI and initView.
		initData();
		initPlayBackUI();
		initView();

		// The listener is registered before connect so callbacks raised while connecting already
		// reach this activity.
		ipCamManager.setIpCamInterFace(this);

		dealShareAndSetting();


		connect();

		initHDBtnState();

		EventBusBox.getDefault(this).register(this);

		StatusBarUtil.setDrawable(this, R.drawable.shape_camera_live_top);
	}

	/**
	 * Passing false hides both status and navigation bars; passing true clears every flag at once.
	 */
	private void onSystemBar(boolean isShow ) {
		View decorView = getWindow().getDecorView();
		if (isShow) {
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		} else {
			// LAYOUT_STABLE and the LAYOUT_* flags stop the content from resizing when bars appear
			// or hide, and IMMERSIVE_STICKY lets swiped-in bars hide again on their own.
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


		// INVISIBLE keeps the buttons' layout space so neighbouring views do not shift; clickable
		// is cleared as well.
		if (cameraMate.isShareDevice) {//禁止分享
			playBackShareTv.setVisibility(View.INVISIBLE);
			playBackShareTv.setClickable(false);
			liveShareTv.setVisibility(View.INVISIBLE);
			liveShareTv.setClickable(false);
		}

		// For Chinese the icons are removed and text labels are shown instead.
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
			String did2 = intent.getStringExtra("did");
			// The "did" extra wins over DID_KEY; null or an empty string falls back to DID_KEY.
			if (null != did2 && !did2.equals("")) {
				did = did2;
			} else {
				did = getIntent().getStringExtra(DID_KEY);
			}
		} else {
			did = getIntent().getStringExtra(DID_KEY);
		}

		cameraMate = OWN.own().getHost(did);

		// The quality is stored per device, e.g. did "ABC" reads key "ABC_quality", with 2 when
		// nothing is saved.
		videoQuality = PreferBox.getInt(did + "_quality", 2);
	}

	private void initPlayBackUI() {
		playbackDeviceNameTv = (TextView) findViewById(R.id.playback_device_name);
		// When no host is found for did, the name falls back to empty text.
		playbackDeviceNameTv.setText(cameraMate != null ? cameraMate.name : "");
		playbackPlayAndStopIv = (ImageView) findViewById(R.id.playback_stop_and_start_play);

		playbackPlayAndStopIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// SD playback is stopped and restarted through the camera link, while cloud
				// playback only pauses and resumes the local video view.
				if (nowPlayBackModeIsSD) {
					if (isPlayBackStartPlay) {
						stopPlayBackPlay();
						playbackPlayAndStopIv.setImageResource(R.mipmap.center_ctr_play);
					} else {
						startPlayBackPlay();
						playbackPlayAndStopIv.setImageResource(R.mipmap.center_ctr_stop);
					}
				} else {//云回放
					if (isPlayBackStartPlay) {
						cloudPlayBackVideoView.pause();
						playbackPlayAndStopIv.setImageResource(R.mipmap.center_ctr_play);
						isPlayBackStartPlay = false;
					} else {
						if (null != cloudSAvEvent) {
							// A position above zero means a clip was loaded and paused, so resume
							// keeps the place; at zero nothing is loaded yet and a new player is
							// built for cloudSAvEvent.
							int position = (int) cloudPlayBackVideoView.getCurrentPosition();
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
				// In portrait, back leaves playback for live view; in landscape it only returns to
				// portrait first.
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					switchToLive();
				} else {
					requestPORTRAIT();
				}
			}
		});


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
		// A tap while recording stops it; otherwise recording starts only after the write
		// permission check.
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


		playBackRuleTimeBar = (TimeRuleView) findViewById(R.id.time_rule_bar);

		playBackLandRuleTimeBar = (TimeRuleView) findViewById(R.id.playback_land_time_rule);


		playBackVideoView = (TextureCameraView) findViewById(R.id.sd_playback_video_view);
		playbackTimeTv = (TextView) findViewById(R.id.playback_time_tv);
		landPlaybackTimeTv = (TextView) findViewById(R.id.land_playback_time_tv);
		playbackBottomLayout = (LinearLayout) findViewById(R.id.playback_bottom_layout);
		calendarSelectIv = (ImageView) findViewById(R.id.calendar_select_iv);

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
		// The same toggle as the landscape record button, so both must keep using isRecordVideoMp4
		// as the single recording state.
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

		noTFCloudInclude = (LinearLayout) findViewById(R.id.no_tf_cloud_include);
		// The no-card cloud panel starts hidden whatever the layout declares.
		noTFCloudInclude.setVisibility(View.GONE);

		sdCloudSwitchLayout = (LinearLayout) findViewById(R.id.sd_cloud_layout);
		// Shared devices cannot switch between SD and cloud playback, so the switch is hidden.
		if (cameraMate.isShareDevice) {
			sdCloudSwitchLayout.setVisibility(View.GONE);
		}
		cloudPlayBackTv = (TextView) findViewById(R.id.cloud_playback);
		sdPlayBackTv = (TextView) findViewById(R.id.sd_playback);
		// For AP-mode or shared devices the cloud tab gets no listener, so tapping it does
		// nothing.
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

}
