/*
 * Plays back one recorded clip from a P2P camera, identified by the device id, event type and time
 * passed in the intent. On first resume it sends a type-794 request with sub-command 16. Replies
 * come in through onCmdIn, which packs them into Messages for the main-thread handler, whose 795
 * branch drives playState (0 paused, 1 playing, 2 finished), starts or stops reading and rendering
 * the stream selected by playbackIndex, and keeps the play/pause label and centre button in step.
 * Connection and login results arrive through onConnect and the handler and update the shared
 * DeviceInfo.connectState, which checkDeviceReady checks before each request. Rotation swaps
 * between a portrait layout and a full-screen landscape layout, and snapshots go from
 * cameraView.snapShot to onSnapshot.
 */
package com.belsato.hapseemate;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belsato.hapseemate.adapter.VerticalSeekBar;
import com.belsato.hapseemate.adapter.LoadingDialog;
import com.belsato.hapseemate.adapter.InputDialog;
import com.belsato.hapseemate.adapter.HelpDialog;
import com.belsato.hapseemate.adapter.ConfirmDialog;
import com.belsato.hapseemate.device.DeviceInfo;
import com.belsato.hapseemate.commutil.CommonUtil;
import com.belsato.hapseemate.util.ByteUtil;
import com.belsato.hapseemate.util.ToastUtil;
import com.belsato.hapseemate.registry.DeviceRegistry;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.ixrelor.ipcam.lib.control.Ret_Cmd;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.CameraViewListener;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.OpenGLCameraView;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Packet;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 回放页面
 * */
public class PlayRecord00Activity extends AppCompatActivity implements View.OnClickListener,
		IpCamInterFace, CameraViewListener
{

	//系统服务
	private AudioManager audioManager = null;
	/**
	 * Set in onCreate and used for every command, connect and stream call below.
	 */
	private IpCamManager camManager = null;// ipc平台管理类

	//界面元素
	private RelativeLayout titleLayout;//标题栏
	/**
	 * Shown in portrait, hidden on rotation to landscape, then faded in and out by taps in
	 * landscape.
	 */
	private RelativeLayout menuLayout;//竖屏时底部菜单部分
	/**
	 * Hidden in landscape and shown again in portrait.
	 */
	private RelativeLayout qualityLayout;//竖屏时视频分辨率
	/**
	 * Half-transparent background in landscape, transparent in portrait.
	 */
	private RelativeLayout bottomMenu;//横屏时底部菜单部分
	private ImageButton backButton;
	private ImageButton helpButton;
	private TextView scaleText;
	private TextView fblText; // 左下角分辨率文本显示
	private OpenGLCameraView cameraView;//播放器
	private ImageButton centerPlayButton;//居中大播放按钮
	private VerticalSeekBar volumeSeekBar;//声音调节
	private TextView recordTimeText;//左上角视频时间
	private TextView playPauseText;//左下角播放or暂停
	private TextView soundSwitchText;//左下角静音or不静音
	private TextView snapshotText;//中下角截图
	/**
	 * Last size reported by onVideoSizeChanged; both start at 0, so the first real report always
	 * refreshes the resolution text.
	 */
	private int videoWidth;// 播放流视频宽
	private int videoHeight;// 播放流视频高

	/** 设备id */
	private String deviceId;
	/** 播放设备实例 */
	private DeviceInfo deviceInfo;
	/**
	 * Read from the intent extra "eventtype" and sent, with playbackTime, in every 794 request.
	 */
	private int eventType = -1;
	/**
	 * Taken from the value field of the start reply; until then it stays -1 and every stream read,
	 * render and listen call is skipped.
	 */
	private int playbackIndex = -1;// 回放视频时的标识符
	/** 回放时间 */
	private AVIOCTRLDEFs.STimeDay playbackTime;
	/** 屏幕方向 */
	private int orientation = Configuration.ORIENTATION_PORTRAIT;
	/** 播放状态：0 - 暂停 , 1 - 播放 , 2 - 播放结束 */
	private int playState = 1;
	/** 设备名称 */
	private String deviceName = "";

	/**
	 * Read only in landscape by onViewClick to alternate between fading the title and menu out and
	 * fading them in.
	 */
	private boolean controlsVisible = false;// 标记当前是否显示播放按钮菜单

	/* 加载动画层 */
	private LoadingDialog loadingDialog = null;

	/** 所有事件的回调函数都在这个线程中执行 */
	private Handler handler = new Handler()
	{
		// Built with no Looper argument in a field initializer, so it binds to the thread that
		// constructs the activity, and every reply forwarded by onCmdIn is handled there.
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Keys "did" and "resp" match the ones onCmdIn writes.
			Bundle bundle = msg.getData();
			byte[] data = bundle.getByteArray("resp");
			String mDid = bundle.getString("did");

			// Replies for a device id that is not in the registry are dropped before any branch
			// runs.
			DeviceInfo dev = DeviceRegistry.getDevice(mDid);
			if (dev == null) {
				return;
			}

			// msg.what is the first ioCtrlType of the response, as set in onCmdIn.
			switch (msg.what)
			{
			// 连接断开
			case 0:
				// The dialog is only closed for this screen's device, but the state of any
				// registered device is still updated.
				if (mDid.equals(deviceId) && loadingDialog != null)
				{
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				dev.connectState = 0;
				ToastUtil.showToast(PlayRecord00Activity.this,
						getString(R.string.connstus_disconnect));
				break;
			// 连接中
			case 1:
				dev.connectState = 1;
				break;
			// 连接成功
			case 2:
				// P2P type 1 needs a login (type 16 carrying the encoded password), so the state
				// stays at 1 until the reply with what 16 arrives; any other type counts as logged
				// in at once.
				if (camManager.getP2PTypeByID(mDid) == 1)// TUTK,其他P2P需要再判断一下
				{
					dev.connectState = 1;

					CMD_Head camLoginHead = new CMD_Head(mDid, 0,
							16,
							ToastUtil.cmdAuth.encode(dev.password.getBytes()));
					camManager.sendCmd(camLoginHead);
					Log.i("aaaa", "IOCTRL_DEV_LOGIN sent");
				}
				else
				{
					dev.connectState = 2;
					if (mDid.equals(deviceId))
					{
						if (loadingDialog != null)
						{
							loadingDialog.dismiss();
							loadingDialog = null;
							ToastUtil.showToast(PlayRecord00Activity.this,
									getString(R.string.connstus_connected));
						}
					}
				}
				break;
			// 登录认证结果
			case 16:
				// A first int of 0 means the login was accepted and sets state 2; any other value
				// sets state 3, which makes checkDeviceReady ask for a new password next time.
				if (ByteUtil.readInt(data, 0) == 0)
				{
					dev.connectState = 2;
					if (mDid.equals(deviceId))
					{
						if (loadingDialog != null)
						{
							loadingDialog.dismiss();
							loadingDialog = null;
							ToastUtil.showToast(PlayRecord00Activity.this,
									getString(R.string.connstus_connected));
						}
					}
				}
				else
				{
					dev.connectState = 3;
					if (mDid.equals(deviceId))
					{
						if (loadingDialog != null)
						{
							loadingDialog.dismiss();
							loadingDialog = null;
							ToastUtil.showToast(PlayRecord00Activity.this,
									getString(R.string.connstus_wrong_password));
						}
					}
				}
				break;
			// 回放控制应答
			case 795:
			{
				// Reply payload is two little-endian ints, the sub-command at offset 0 and its
				// value at offset 4.
				int command = Packet.byteArrayToInt_Little(data, 0);
				int value = Packet.byteArrayToInt_Little(data, 4);
				switch (command)
				{
				// 开始播放
				case 16:
					Log.i("aaaa", "AVIOCTRL_RECORD_PLAY_START");
					playState = 1;
					// Example: a value of 3 makes playbackIndex 3, then reading of stream 3
					// starts, rendering is switched on and playback listening begins, in that
					// order. A negative value leaves the stream alone but still shows the pause
					// label.
					playbackIndex = value;

					if (playbackIndex >= 0)
					{
						camManager.readPlaybackVideo(deviceId, true, playbackIndex);
						cameraView.startVideo(
								camManager.getP2pApi(deviceId), true);
						camManager.listenPlayBack(deviceId, true);
					}

					CommonUtil.setTextIcon(PlayRecord00Activity.this, playPauseText,
							R.mipmap.play_recode_pause);
					playPauseText.setText(getString(R.string.pause));
					centerPlayButton.setVisibility(View.GONE);
					break;
				// 暂停/继续
				case 0:
					// Reply to the sub-command 0 request from sendPlayCommand; it closes the
					// dialog that onClick showed.
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
						loadingDialog = null;
					}
					// Toggles locally: 0 becomes 1 and rendering and listening resume, while 1
					// becomes 0 and only rendering stops. When playState is 2, neither branch
					// runs.
					if (playState == 0)
					{
						playState = 1;

						if (playbackIndex >= 0)
						{
							cameraView.startVideo(
									camManager.getP2pApi(deviceId), true);
							camManager.listenPlayBack(deviceId, true);
						}

						CommonUtil.setTextIcon(PlayRecord00Activity.this,
								playPauseText, R.mipmap.play_recode_pause);
						playPauseText.setText(getString(R.string.pause));
						centerPlayButton.setVisibility(View.GONE);
					}
					else if (playState == 1)
					{
						playState = 0;
						if (playbackIndex >= 0)
						{
							// Reading from the camera is left running here, so a later resume only
							// has to turn rendering and listening back on.
							cameraView.startVideo(
									camManager.getP2pApi(deviceId), false);
						}

						CommonUtil.setTextIcon(PlayRecord00Activity.this,
								playPauseText, R.mipmap.play_recode_play);
						playPauseText.setText(getString(R.string.play));
						centerPlayButton.setVisibility(View.VISIBLE);
					}
					break;
				// Sub-command 1 is what sendStopCommand sends; its reply is only logged.
				case 1:
					Log.i("aaaa", "AVIOCTRL_RECORD_PLAY_START");
					break;
				// 播放结束
				case 7:
					// With state 2, the next tap on play goes to startPlayback, which requests the
					// clip again, instead of sending a toggle.
					playState = 2;// 播放结束，回到未开始状态
					// Set so that onPause and onResume treat the clip as playing after it ends.
					playing = true;

					ToastUtil.showToast(PlayRecord00Activity.this,
							getString(R.string.play_record_play_finished));
					CommonUtil.setTextIcon(PlayRecord00Activity.this, playPauseText,
							R.mipmap.play_recode_play);
					playPauseText.setText(getString(R.string.play));
					centerPlayButton.setVisibility(View.VISIBLE);

					// Reading and rendering stop here for the finished index; listenPlayBack is
					// not called in this branch.
					if (playbackIndex >= 0)
					{
						camManager.readPlaybackVideo(deviceId, false,
								playbackIndex);
						cameraView.startVideo(
								camManager.getP2pApi(deviceInfo.did), false);
					}
					break;
				default:
					break;
				}
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Needs an extras bundle holding "did", "time" and "eventtype", and a registry entry for that
	 * id, because deviceInfo.name is read with no null check.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_record00);

		// 保持屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		camManager = IpCamManager.getInstance();
		if (camManager == null)
		{
			ToastUtil.showToast(this, getString(R.string.init_fail));
			// Returning here leaves every view unbound; onDestroy's null check on cameraView
			// covers that case.
			return;
		}

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		Bundle bundle = getIntent().getExtras();
		deviceId = bundle.getString("did");
		byte[] times = bundle.getByteArray("time");
		// playbackTime is built before initViews because initViews shows its local time in
		// recordTimeText.
		playbackTime = new AVIOCTRLDEFs.STimeDay(times);
		eventType = bundle.getInt("eventtype");
		deviceInfo = DeviceRegistry.getDevice(deviceId);
		deviceName = deviceInfo.name;

		initViews();

		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		// Example: a screen 1080 px wide gives 9*1080/16 = 607 px high, because integer division
		// drops the .5.
		cameraView.setAutoSize(width, 9 * width / 16, true);// 默认宽屏
	}

	/**
	 * Must run after deviceId and playbackTime are set. It binds views and wires listeners, then
	 * connects the device's P2P API to cameraView before any startVideo call can happen.
	 */
	private void initViews()
	{
		scaleText = (TextView) findViewById(R.id.tv_scale);//播放比例
		cameraView = (OpenGLCameraView) findViewById(R.id.glPlayback00);//播放器

		recordTimeText = (TextView) findViewById(R.id.tv_recode_time_val);
		recordTimeText.setText(playbackTime.getLocalTime());
		playPauseText = (TextView) findViewById(R.id.tv_play_pause);//左下角播放and停止暂停文本
		fblText = (TextView) findViewById(R.id.tv_fbl_val);//分辨率

		centerPlayButton = (ImageButton) findViewById(R.id.ibtn_play_puase_center);//居中大播放按钮
		snapshotText = (TextView) findViewById(R.id.tv_snapshot);//快照
		soundSwitchText = (TextView) findViewById(R.id.tv_sound_switch);//声音控制


		titleLayout = (RelativeLayout) findViewById(R.id.rl_title);//top title
		menuLayout = (RelativeLayout) findViewById(R.id.rl_menu);//竖屏视频分辨率和底部控制菜单
		backButton = (ImageButton) findViewById(R.id.ibtn_left);

		volumeSeekBar = (VerticalSeekBar) findViewById(R.id.vseekbar_control_sound);
		// The seek bar range matches the music stream's range, so progress maps one to one onto
		// volume steps.
		int maxPhoneVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		volumeSeekBar.setMax(maxPhoneVolume);
		volumeSeekBar.setProgress(currentVolume);
		volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Progress 0 shows the muted speaker icon; anything higher shows the normal one.
				if (progress == 0)
				{
					CommonUtil.setTextIcon(PlayRecord00Activity.this,
							soundSwitchText, R.mipmap.play_recode_sound_min);
				}
				else
				{
					CommonUtil.setTextIcon(PlayRecord00Activity.this,
							soundSwitchText, R.mipmap.play_recode_sound);
				}

				if (audioManager != null)
				{
					// The flag value 1 is AudioManager.FLAG_SHOW_UI, so the system volume panel
					// shows as the user drags.
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 1);
				}

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});



		playPauseText.setOnClickListener(this);
		centerPlayButton.setOnClickListener(this);
		snapshotText.setOnClickListener(this);
		soundSwitchText.setOnClickListener(this);
		backButton.setOnClickListener(this);
		helpButton = (ImageButton) findViewById(R.id.ibtn_help);
		helpButton.setOnClickListener(this);

		qualityLayout = (RelativeLayout) findViewById(R.id.rl_quality);//竖屏时，视频分辨率显示的layout
		bottomMenu = (RelativeLayout) findViewById(R.id.rl_b_menu);//横屏时底部菜单部分

		// Frames decoded by this device's P2P API are delivered to cameraView through this
		// interface.
		camManager.getP2pApi(deviceId).setFrameChangeInterface(
				cameraView);// 设置OpenGL的回调
		camManager.useHardWayDecode(deviceId, 1);// 开启硬解码

		// The view is tied to the same P2P API, and the activity receives its click, size and
		// snapshot callbacks.
		cameraView.initView(camManager.getP2pApi(deviceId));
		cameraView.setOpenGLCamraInterface(this);
	}

	/**
	 * 返回处理：竖屏时停止回放并关闭页面，横屏时先切回竖屏
	 */
	private void handleBack()
	{
		// In portrait, exiting is set before the stop command and finish, so the onPause that
		// follows does not send a play toggle.
		if (orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			exiting = true;
			sendStopCommand();
			camManager.removeIpCamInterFace(this);
			finish();
		}
		else
		{
			// In landscape, back only forces portrait, and the delayed runnable restores sensor
			// rotation after 2000 ms. Because it is posted as a Runnable, it runs without going
			// through handleMessage.
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			// 2秒后恢复为随传感器旋转
			handler.postDelayed(new Runnable() {
				@Override
				public void run()
				{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}
			}, 2000);
		}
	}

	/**
	 * 监听back键，并反转为竖屏
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key is always consumed, so the system never finishes the activity on its own.
		if (KeyEvent.KEYCODE_BACK == keyCode)
		{
			handleBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Play/pause controls and the centre button share one path. In state 2 the clip is requested
	 * again; otherwise a toggle is sent and the loading dialog waits for its reply.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.ibtn_left:
			handleBack();
			break;
		case R.id.ibtn_help:
			showHelpGuide();
			break;
		case R.id.ibtn_play_puase_center:
		case R.id.tv_play_pause:
			if (playState == 2)
			{
				startPlayback();
			}
			else
			{
				loadingDialog = new LoadingDialog(this,
						getString(R.string.dialog_loading), true);
				loadingDialog.show();
				sendPlayCommand();
				// playing records the state after the toggle: from 0 it becomes true, and from 1
				// it becomes false, so onPause and onResume leave a clip the user paused alone.
				playing = playState == 0 ? true : false;
			}
			break;
		case R.id.tv_sound_switch:
			// The sound control only shows or hides the volume bar; muting happens through the bar
			// itself.
			if (volumeSeekBar.getVisibility() == View.GONE)
			{
				volumeSeekBar.setVisibility(View.VISIBLE);
			}
			else
			{
				volumeSeekBar.setVisibility(View.GONE);
			}
			break;
		case R.id.tv_snapshot:
			takeSnapshot(); //截图
			break;
		default:
			break;
		}
	}

	/**
	 * Sends sub-command 0 with the channel, event type and time, only when checkDeviceReady
	 * passes; the handler's case 0 then flips playState.
	 */
	private void sendPlayCommand()
	{
		if (checkDeviceReady(this, deviceInfo))
		{
			byte[] data = AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord
					.parseContent(deviceInfo.channel, 0, eventType,
							playbackTime.toByteArray());

			CMD_Head camPause = new CMD_Head(deviceId, 0,
					794,
					data);
			camManager.sendCmd(camPause);
		}
	}

	/**
	 * Saves playState under "flg_play_pause" so applyPlayState can restore the labels after the
	 * layout changes.
	 */
	private Map<String, Integer> buildPlayStateMap()
	{
		Map<String, Integer> state = new HashMap<>();
		state.put("flg_play_pause", playState);
		return state;
	}

	/**
	 * Rendering is stopped and started again around the relayout. The resolution text and play
	 * state are captured first and restored at the end.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		String fbl = fblText.getText().toString();
		Map<String, Integer> state = buildPlayStateMap();

		cameraView.startVideo(camManager.getP2pApi(deviceInfo.did), false);
		// Both reads come from the configuration already in effect, so this value is the
		// orientation being switched to.
		int oldOrientation = this.getResources().getConfiguration().orientation;

		orientation = this.getResources().getConfiguration().orientation;
		cameraView.startVideo(camManager.getP2pApi(deviceInfo.did), true);

		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		if (oldOrientation == Configuration.ORIENTATION_LANDSCAPE)// 切换到横屏
		{
			helpButton.setVisibility(View.GONE);
			qualityLayout.setVisibility(View.GONE);
			recordTimeText.setTextColor(getResources().getColor(R.color.white));
			titleLayout.setBackgroundColor(getResources().getColor(R.color.half_translate_50));
			bottomMenu.setBackgroundColor(getResources().getColor(R.color.half_translate_50));
			backButton.setImageResource(R.mipmap.real_live_land_back);
			orientation = Configuration.ORIENTATION_LANDSCAPE;

			setFullScreenFlags(true);

			// Landscape keeps the screen height and derives a 16:9 width, e.g. a height of 1080
			// gives 1080*16/9 = 1920.
			cameraView.setAutoSize(height * 16 / 9, height, true);

			menuLayout.setVisibility(View.GONE);
			titleLayout.setVisibility(View.GONE);
		}
		else if (oldOrientation == Configuration.ORIENTATION_PORTRAIT)// 切换到竖屏
		{
			helpButton.setVisibility(View.VISIBLE);
			qualityLayout.setVisibility(View.VISIBLE);
			titleLayout.setVisibility(View.VISIBLE);
			recordTimeText.setTextColor(getResources().getColor(R.color.color_below_theme_black));
			titleLayout.setBackgroundColor(getResources().getColor(R.color.translate));
			bottomMenu.setBackgroundColor(getResources().getColor(R.color.translate));
			backButton.setImageResource(R.mipmap.ibtn_back_title);
			orientation = Configuration.ORIENTATION_PORTRAIT;

			menuLayout.setVisibility(View.VISIBLE);
			setFullScreenFlags(false);
			// Portrait uses the same full-width 16:9 sizing as onCreate.
			cameraView.setAutoSize(width, 9 * width / 16, true);// 默认宽屏
		}

		fblText.setText(fbl);
		applyPlayState(state);

		CommonUtil.refreshDisplay(this);
	}

	/**
	 * States 0 and 2 show the play icon with the centre button visible, and state 1 shows pause
	 * with it hidden. A null or empty map changes nothing.
	 */
	private void applyPlayState(Map<String, Integer> state)
	{
		if (state != null && state.size() > 0)
		{
			// The map must hold "flg_play_pause", because a missing key would fail when unboxed
			// into the int.
			playState = state.get("flg_play_pause");

			if (playState == 0 || playState == 2)
			{
				CommonUtil.setTextIcon(this, playPauseText,
						R.mipmap.play_recode_play);
				playPauseText.setText(getString(R.string.play));
				centerPlayButton.setVisibility(View.VISIBLE);
			}
			else if (playState == 1)
			{
				CommonUtil.setTextIcon(this, playPauseText,
						R.mipmap.play_recode_pause);
				playPauseText.setText(getString(R.string.pause));
				centerPlayButton.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * 设置全屏
	 * @param hidden true - 全屏, false - 非全屏
	 */
	private void setFullScreenFlags(boolean hidden)
	{
		// true adds FLAG_FULLSCREEN and hides the navigation bar; false clears the flag and makes
		// the system UI visible again.
		if (hidden) {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(params);
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

		} else {
			// 去除FLAG_FULLSCREEN标志,即非全屏
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(params);
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		}
	}

	/**
	 * 截取当前播放视频的一帧图像并保持在本地
	 */
	private void takeSnapshot()
	{
		// Shows a loading dialog and the pressed icon for the current orientation; onSnapshot
		// later closes the dialog and restores the normal icon.
		loadingDialog = new LoadingDialog(this,
				getString(R.string.dialog_loading), true);
		loadingDialog.show();
		if (orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			CommonUtil.setTextIcon(this, snapshotText,
					R.mipmap.play_recode_shoot_clicked);
		}
		else
		{
			CommonUtil.setTextIcon(this, snapshotText,
					R.mipmap.play_recode_shoot_land_clicked);
		}
		cameraView.snapShot();
	}

	/**
	 * Stops reading, rendering and listening for the current index, and does nothing before a
	 * start reply has set one. onConnect calls it on disconnect.
	 */
	private void releasePlaybackStream()
	{
		if (playbackIndex >= 0)
		{
			camManager.readPlaybackVideo(deviceId, false, playbackIndex);
			cameraView.startVideo(camManager.getP2pApi(deviceInfo.did), false);
			camManager.listenPlayBack(deviceId, false);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The callback interface is registered again on every resume, because handleBack removes
		// it on exit.
		camManager.setIpCamInterFace(this);

		// The first resume requests the clip. Later resumes send a toggle only when playing is
		// true, undoing the one onPause sent; e.g. playing, then pause sends 1→0 and resume sends
		// 0→1.
		if (!firstResume)
		{
			if (playing)
			{
				sendPlayCommand();
			}
		}
		else
		{
			startPlayback();
			firstResume = false;
		}

	}

	/**
	 * firstResume makes onResume call startPlayback once; playing tells the lifecycle methods
	 * whether to toggle; exiting stops onPause from toggling while the screen closes.
	 */
	private boolean firstResume = true;
	private boolean playing = true;
	private boolean exiting = false;

	@Override
	public void onPause()
	{
		super.onPause();
		// Skipped while exiting; otherwise, if playing, a toggle is sent that the camera answers
		// with case 0 and playState goes to 0.
		if (!exiting)
		{
			if (playing)
			{
				sendPlayCommand();
			}
		}
	}

	private void startPlayback()
	{
		// Sends sub-command 16 behind a loading dialog. The start reply does not close the dialog;
		// onVideoSizeChanged does when frames arrive, as do the case 0 reply and connection
		// changes.
		if (checkDeviceReady(this, deviceInfo))
		{
			loadingDialog = new LoadingDialog(this,
					getString(R.string.dialog_loading), true);
			loadingDialog.show();

			byte[] data = AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord
					.parseContent(deviceInfo.channel, 16,
							eventType,
							playbackTime.toByteArray());
			CMD_Head camPlay = new CMD_Head(deviceId, 0,
					794, data);
			camManager.sendCmd(camPlay);
		}
	}

	// 告诉摄像机停止回放，并关闭客户端listen,释放资源
	private void sendStopCommand()
	{
		// The stop request is only sent when the device is ready, but the local stream is released
		// whenever an index is known.
		if (checkDeviceReady(this, deviceInfo))
		{
			byte[] data = AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord
					.parseContent(deviceInfo.channel, 1, eventType,
							playbackTime.toByteArray());

			CMD_Head camStop = new CMD_Head(deviceId, 0,
					794,
					data);
			camManager.sendCmd(camStop);
		}

		if (playbackIndex >= 0)
		{
			camManager.readPlaybackVideo(deviceId, false, playbackIndex);
			cameraView.startVideo(camManager.getP2pApi(deviceInfo.did), false);
			camManager.listenPlayBack(deviceId, false);
		}

	}

	/**
	 * Connection events are handled on the UI thread through runOnUiThread, and they change the
	 * same connectState that checkDeviceReady reads.
	 */
	@Override
	public void onConnect(final P2p_Action_Response response)
	{
		if (response != null)
		{
			final String did = response.did;

			runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					DeviceInfo cam = DeviceRegistry.getDevice(did);
					switch (response.ret_Connect)
					{
					// 连接断开
					case 0:
						cam.connectState = 0;
						if (did.equals(deviceId))
						{
							// On disconnect, the toast and stream release happen only when no
							// loading dialog is open.
							if (loadingDialog == null)
							{
								ToastUtil.showToast(PlayRecord00Activity.this,
										getString(R.string.connstus_disconnect));

								releasePlaybackStream();
							}
						}
						break;
					// 连接中
					case 1:
						cam.connectState = 1;
						break;
					// 连接成功
					case 2:
						// Type "00" counts as connected at once and, if a loading dialog was open
						// for this device, playback is requested. Type "A1" must log in first; its
						// reply arrives through onCmdIn with what 16.
						if ("00".equals(cam.typeCode))
						{
							cam.connectState = 2;
							if (did.equals(deviceId))
							{
								if (loadingDialog != null)
								{
									loadingDialog.dismiss();
									loadingDialog = null;

									ToastUtil.showToast(PlayRecord00Activity.this,
											getString(R.string.connstus_connected));

									startPlayback();
								}
							}
						}
						else if ("A1".equals(cam.typeCode))
						{
							cam.connectState = 1;
							// 认证消息
							CMD_Head camLoginHead = new CMD_Head(
									did,
									0,
									16,
									ToastUtil.cmdAuth.encode(cam.password.getBytes()));
							camManager.sendCmd(camLoginHead);
						}
						break;
					// 密码错误
					case 3:
						cam.connectState = 3;
						if (did.equals(deviceId))
						{
							ToastUtil.showToast(PlayRecord00Activity.this,
									getString(R.string.connstus_wrong_password));
						}
						break;
					default:
						break;
					}
				}
			});
		}
	}

	@Override
	public void onLanSearch(ArrayList<LanSearchData> array)
	{

	}

	/**
	 * Only the first ioCtrlType is used. The payload and device id travel in a Bundle, so all
	 * reply handling runs in the handler rather than on the calling thread.
	 */
	@Override
	public void onCmdIn(final P2p_Action_Response response)
	{
		if (response != null)
		{
			Ret_Cmd retCmd = response.ret_CmdIn;
			final byte[] data = retCmd.data;
			int[] num = retCmd.ioCtrlType;
			final String did = response.did;

			Bundle bundle = new Bundle();
			bundle.putString("did", did);
			bundle.putByteArray("resp", data);
			Message message = handler.obtainMessage();
			message.what = num[0];
			message.setData(bundle);
			handler.sendMessage(message);
		}
	}

	@Override
	public void onCmdOut(P2p_Action_Response response) {}

	/**
	 * In landscape, taps alternate fade-out and fade-in of the title and menu; in portrait, the
	 * menu is simply made visible.
	 */
	@Override
	public void onViewClick(View v, String content)
	{
		if (orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			if (controlsVisible)
			{
				controlsVisible = false;
				Animation animation = AnimationUtils.loadAnimation(this,
						R.anim.anim_alpha_1_to_0);

				animation
						.setAnimationListener(new Animation.AnimationListener()
						{

							@Override
							public void onAnimationStart(Animation arg0)
							{
								// The views are made visible before the fade-out so it can be
								// seen, then set to GONE when it ends.
								menuLayout.setVisibility(View.VISIBLE);
								titleLayout.setVisibility(View.VISIBLE);
							}

							@Override
							public void onAnimationRepeat(Animation arg0)
							{

							}

							@Override
							public void onAnimationEnd(Animation arg0)
							{
								menuLayout.setVisibility(View.GONE);
								titleLayout.setVisibility(View.GONE);
							}
						});
				titleLayout.startAnimation(animation);
				menuLayout.startAnimation(animation);

			}
			else
			{
				controlsVisible = true;
				titleLayout.setVisibility(View.VISIBLE);
				menuLayout.setVisibility(View.VISIBLE);
				Animation animation = AnimationUtils.loadAnimation(this,
						R.anim.anim_alpha_0_to_1);

				animation
						.setAnimationListener(new Animation.AnimationListener()
						{

							@Override
							public void onAnimationStart(Animation animation)
							{
							}

							@Override
							public void onAnimationRepeat(Animation animation)
							{
							}

							@Override
							public void onAnimationEnd(Animation animation)
							{
							}
						});

				titleLayout.startAnimation(animation);
				menuLayout.startAnimation(animation);

			}
		}
		else
		{
			menuLayout.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onFrameDecoded(long arg0) {

	}

	// 回调刷新分辨率
	@Override
	public void onVideoSizeChanged(int w, int h)
	{
		// The first size report shows that video is arriving, so any open loading dialog is closed
		// here.
		if (loadingDialog != null)
		{
			loadingDialog.dismiss();
			loadingDialog = null;
		}

		// The text changes only when the size changes, e.g. a first 1280x720 report shows "1280 x
		// 720" and repeats of it are skipped.
		if (videoWidth != w || videoHeight != h)
		{
			videoWidth = w;
			videoHeight = h;

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					fblText.setText(videoWidth + " x " + videoHeight);
				}
			});
		}
	}

	public void onMessage(String str) {
	}

	@Override
	public void onVideo(P2p_Action_Response response) {

	}

	/**
	 * The file is named after the device plus the current milliseconds, or "noName_" when the name
	 * is null or empty. A failed save and a null bitmap get different toasts, and all three paths
	 * close the dialog and restore the snapshot icon for the current orientation.
	 */
	public void onSnapshot(final Bitmap wbmp)
	{
		if (wbmp != null)
		{
			if (CommonUtil.saveBitmap(wbmp, CommonUtil.getSnapshotPath(
					PlayRecord00Activity.this, deviceId),
					deviceName != null && !"".equals(deviceName)
							? deviceName + "_" + new Date().getTime() + ".png"
							: "noName_" + new Date().getTime() + ".png"))
			{

				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						if (loadingDialog != null)
						{
							loadingDialog.dismiss();
							loadingDialog = null;
						}
						ToastUtil.showToast(PlayRecord00Activity.this,
								getString(R.string.live_snapshoot_yes));
						if (orientation == Configuration.ORIENTATION_PORTRAIT)
						{
							CommonUtil.setTextIcon(PlayRecord00Activity.this,
									snapshotText, R.mipmap.play_recode_shoot);
						}
						else
						{
							CommonUtil.setTextIcon(PlayRecord00Activity.this,
									snapshotText,
									R.mipmap.play_recode_shoot_land);
						}
					}
				});

			}
			else
			{
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (loadingDialog != null)
						{
							loadingDialog.dismiss();
							loadingDialog = null;
						}
						ToastUtil.showToast(PlayRecord00Activity.this,
								getString(R.string.insert_sdcare));
						if (orientation == Configuration.ORIENTATION_PORTRAIT)
						{
							CommonUtil.setTextIcon(PlayRecord00Activity.this,
									snapshotText, R.mipmap.play_recode_shoot);
						}
						else
						{
							CommonUtil.setTextIcon(PlayRecord00Activity.this,
									snapshotText,
									R.mipmap.play_recode_shoot_land);
						}
					}
				});

			}
		}
		else
		{
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (loadingDialog != null)
					{
						loadingDialog.dismiss();
						loadingDialog = null;
					}
					ToastUtil.showToast(PlayRecord00Activity.this,
							getString(R.string.live_snapshoot_no));
					if (orientation == Configuration.ORIENTATION_PORTRAIT)
					{
						CommonUtil.setTextIcon(PlayRecord00Activity.this,
								snapshotText, R.mipmap.play_recode_shoot);
					}
					else
					{
						CommonUtil.setTextIcon(PlayRecord00Activity.this,
								snapshotText, R.mipmap.play_recode_shoot_land);
					}
				}
			});
		}
	}

	/**
	 * 检查当前Device是否可用
	 * @param context
	 * @param cam
	 * @return boolean
	 */
	public boolean checkDeviceReady(Context context, final DeviceInfo cam)
	{
		// Returns true only for state 2. State 1 shows a toast, and states 3 and 0 open dialogs
		// whose confirm buttons act later, so any request checked here is dropped and must be
		// repeated.
		if (cam.connectState == 2)
		{
			return true;
		}
		else if (cam.connectState == 1)
		{
			ToastUtil.showToast(context, context.getString(R.string.connstus_connecting));
			return false;
		}
		else if (cam.connectState == 3)
		{
			final InputDialog inputDialog = new InputDialog();
			inputDialog.show(
					context,
					getString(R.string.host_input_correct_pwd),
					getString(R.string.cancel),
					getString(R.string.ok),
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							inputDialog.dismiss();
						}
					},
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							inputDialog.dismiss();
							// The new password is stored first. "A1" devices get a fresh login;
							// "00" devices disconnect and reconnect with it.
							cam.connectState = 1;
							cam.password = inputDialog.getInput();
							if ("A1".equals(cam.typeCode))
							{
								CMD_Head camLoginHead = new CMD_Head(
										cam.did, 0,
										16,
										ToastUtil.cmdAuth.encode(cam.password.getBytes()));
								camManager.sendCmd(camLoginHead);
							}
							else if ("00".equals(cam.typeCode))
							{
								camManager.disConnect(cam.did);
								camManager.connect(cam.did, cam.password);
							}
						}
					});
			return false;
		}
		else if (cam.connectState == 0)
		{
			final ConfirmDialog confirmDialog = new ConfirmDialog();
			confirmDialog.show(context,
					context.getText(R.string.dialog_hint).toString(),
					context.getString(R.string.check_host_state_tip),
					context.getText(R.string.cancel).toString(),
					context.getText(R.string.ok).toString(),
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							confirmDialog.dismiss();
						}
					},
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							confirmDialog.dismiss();
							// A reconnect disconnects, reinitialises the P2P API and connects, in
							// that order, using the stored password.
							camManager.disConnect(cam.did);
							camManager.initP2PApi(cam.did);
							camManager.connect(cam.did, cam.password);
						}
					});
			return false;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Builds five help entries, each a map with "desc" and "icon" keys, in the order the help
	 * dialog shows them.
	 */
	private void showHelpGuide()
	{
		List<Map<String, Object>> datasource = new ArrayList<Map<String,Object>>();

		Map<String, Object> item = new HashMap<String, Object>();
		item.put("desc", getString(R.string.You_can_play_or_pause_this_video));
		item.put("icon", R.mipmap.play_recode_play);
		datasource.add(item);

		Map<String, Object> item2 = new HashMap<String, Object>();
		item2.put("desc",
				getString(R.string.You_can_switch_to_play_the_last_video));
		item2.put("icon", R.mipmap.play_recode_pre);
		datasource.add(item2);

		Map<String, Object> item3 = new HashMap<String, Object>();
		item3.put("desc",
				getString(R.string.You_can_switch_to_play_the_next_video));
		item3.put("icon", R.mipmap.play_recode_next);
		datasource.add(item3);

		Map<String, Object> item4 = new HashMap<String, Object>();
		item4.put("desc", getString(R.string.You_can_save_a_image_by_snapshot));
		item4.put("icon", R.mipmap.play_recode_shoot_land_clicked);
		datasource.add(item4);

		Map<String, Object> item5 = new HashMap<String, Object>();
		item5.put("desc", getString(R.string.You_can_adjust_the_volume_of_your_phone));
		item5.put("icon", R.mipmap.play_recode_sound);
		datasource.add(item5);

		HelpDialog helpDialog = new HelpDialog();
		helpDialog.show(this, datasource);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cameraView is null when onCreate returned early, so the GL release is guarded.
		if (cameraView != null)
		{
			cameraView.releaseGl();
		}
	}
}
