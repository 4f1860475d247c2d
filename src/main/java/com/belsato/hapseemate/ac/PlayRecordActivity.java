/*
 * Plays one recorded clip from a networked camera and lets the user pause it, seek in it, step to
 * the previous or next clip, take snapshots and zoom. onCreate looks up the device from the "did"
 * extra and sends a stop command for the clip, and the first onResume starts it. Every playback
 * command is a 24-byte little-endian payload built by PlayRecordParse and sent as command 794.
 * Device replies from onConnect and onCmdIn are repacked into Messages and handled on the
 * main-thread handler, which tracks connection state, logs in and reacts to playback states.
 * Shared flags such as is_play_pause, is_count_show_progress, isClickPreNext and
 * is_end_flg_from_play_end keep the buttons, the seek bar and the end-of-clip callback in step. A
 * connectivity receiver plus a 25-second keep-alive loop reconnect low-power cameras once the
 * network returns.
 */
package com.belsato.hapseemate.ac;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.adapter.VerticalSeekBar;
import com.belsato.hapseemate.ui.dialog.old.DialogSingleButtonMesg;
import com.belsato.hapseemate.ui.dialog.old.ProgressDialogMesg;
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox;
import com.belsato.own.app.OWN;
import com.belsato.own.app.Opera;
import com.belsato.own.box.AudioManagerUtil;
import com.belsato.own.box.CliockNoMoreUtil;
import com.belsato.own.box.DataTransUtil;
import com.belsato.own.box.DateTool;
import com.belsato.own.box.DateUtils;
import com.belsato.own.box.DeviceUtil;
import com.belsato.own.box.IoCtrl;
import com.belsato.own.box.LogBox;
import com.belsato.own.box.SystemUIBox;
import com.belsato.own.box.ThreadManager;
import com.belsato.own.box.Util;
import com.belsato.own.md.db.Device;
import com.belsato.own.md.mate.CameraMate;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.ixrelor.ipcam.lib.control.Ret_Cmd;
import com.ixrelor.ipcam.lib.intface.PlayRecodeInterface;
import com.ixrelor.ipcam.lib.util.CMDUtil;
import com.ixrelor.ipcam.lib.util.NetworkUtil;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.OpenGLCameraInfterface;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.TextureCameraView;
import com.google.zxing.activity.GGGGUtil;
import com.jarvislau.destureviewbinder.GestureViewBinder;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Packet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Date;

/**
 * The activity itself is the listener for every camera, GL view, click, seek bar, playback and
 * gesture callback, so all of the state below is shared by those callbacks and by the two
 * handlers.
 */
public class PlayRecordActivity extends Activity implements IpCamInterFace, OpenGLCameraInfterface,
        View.OnClickListener, SeekBar.OnSeekBarChangeListener, PlayRecodeInterface, View.OnTouchListener, GestureDetector.OnGestureListener {
    /**
     * Each connection callback and reply is compared with this id, and events for other devices
     * are dropped.
     */
    private String DID;// 设备DID
    /**
     * Looked up through getHost in onCreate; its online value gates every command through
     * checkHostState, and the handler updates it as connection replies arrive.
     */
    private CameraMate hostDevBean;
    /**
     * Shared manager; this activity registers itself as its callback in onCreate and removes
     * itself in onDestroy.
     */
    private IpCamManager m_IpCamManager = null;
    // 滑动手势监听器
    private final GestureDetector detector = new GestureDetector(this);
    //播放布局
    private RelativeLayout glCameraViewBG, rl_menu, rl_title, rl_time, rl_b_menu;
    /**
     * Large center play button: visible while paused or after the clip ends, hidden while playing.
     */
    private ImageButton ibtn_play_puase_center;
    //视频播放控件
    private TextureCameraView glPlayback;
    /**
     * Gives pinch zoom over glPlayback inside glCameraViewBG; it is re-targeted after each
     * rotation because the view sizes change.
     */
    private GestureViewBinder gestureViewBinder;
    /**
     * The controls ending in 1 are the landscape copies of the portrait controls;
     * onConfigurationChanged shows one set and hides the other, and the click and state code
     * updates both.
     */
    private TextView tv_play_pause, tv_fbl_val, tv_recode_time_val, tv_all_time, tv_current_progress,
            tv_top_line, tv_pre, tv_next, tv_sound_min, tv_play_pause1, tv_play_pre1, tv_play_next1;
    private ImageView ibtn_snapshot;
    private ImageButton ibtn_left, ibtn_right, ibtn_live_fs;
    //seekbar
    private SeekBar seekbar_playback;
    /**
     * Decides whether back() leaves the screen or only returns to portrait, and which sizing
     * branch onCountScreen takes.
     */
    private int nowOrientation = Configuration.ORIENTATION_PORTRAIT;
    //状态标志
    private boolean flg_show_menu_title = false, is_play_pause = true;
    //界面宽高
    private int screenWidth, screenHeight;
    //视频原始宽高
    private int videoWidth, videoHeight, PlayHeight;

    //屏幕比例
    private float srcollsize = 1.f;
    //录像时间
    private AVIOCTRLDEFs.STimeDay time;
    /**
     * Quality row; the landscape branch of onConfigurationChanged hides it.
     */
    private RelativeLayout rl_quality;
    /**
     * True between onPause and onResume; rotation changes are ignored while it is set.
     */
    private boolean isbackground = false;
    /**
     * Position of the current clip in EventList00Activity's list; playNextPre keeps it within 0
     * and size minus 1.
     */
    private int index = 0;
    /**
     * Prefix for snapshot file names; an empty or null name gives "noName_" instead.
     */
    private String camName = "";
    //是否点击前一个或后一个
    private boolean isClickPreNext = false;
    /**
     * Raw time bytes of the clip picked by playNextPre, wrapped into a new STimeDay.
     */
    private byte[] time_l = new byte[8];
    /**
     * Switched to ringtone mode in onCreate; back() restores the normal mode, and the volume bar
     * writes STREAM_MUSIC through it.
     */
    private AudioManager mAudioManager = null;
    //播放结束标志
    private boolean flg_play_end = false;
    /**
     * Tells onPlayRecodeEnd whether an end callback is a real end. playNextPre sets it to false so
     * that the callback caused by the clip switch is swallowed once, and that callback sets it
     * back to true.
     */
    private boolean is_end_flg_from_play_end = true;
    //录像播放进度
    private int moveindex = 0;
    /**
     * Recording type from the extras or from the list. Later commands send protocol byte 1 only
     * when it is 1, and 2 otherwise.
     */
    private int eventtype = -1;
    //音量控制
    private VerticalSeekBar vseekbar_control_sound;
    /**
     * flg stays true until the first onResume, which starts playback; later resumes go through
     * pausePlay instead. flg_isshow_when_click_homekey becomes false after a manual pause or an
     * end, so onPause and onResume then leave playback alone.
     */
    private boolean flg = true, flg_isshow_when_click_homekey = true;
    //进度条提示框
    private ProgressDialogMesg progress_dialog = null;
    //区别按返回键
    private boolean flg_back = false;

    /**
     * Runs in this order: screen sizing, audio mode, manager and callback registration, device
     * lookup, an initial stop command for the clip, then view and gesture wiring. Playback itself
     * starts in the first onResume. A missing manager or device ends set-up early.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_record);
        // Only computes numbers, so it can run before any view exists; the result is used by
        // setAutoSize further down.
        onCountScreen();
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.setMode(AudioManager.MODE_RINGTONE);
        this.m_IpCamManager = IpCamManager.getInstance();
        // On failure a message is shown and the activity stays open with no views wired.
        if (m_IpCamManager == null) {
            IoCtrl.showMesg(this, getString(R.string.init_fail));
            return;
        }
        m_IpCamManager.setIpCamInterFace(this);
        onSystemBar(true);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Expects the extras "did", "index", "time" (bytes for STimeDay) and "eventtype".
        Bundle bundle = getIntent().getExtras();
        DID = bundle.getString("did");
        hostDevBean = OWN.own().getHost(DID);
        // An unknown device finishes the screen at once; onDestroy still removes the callback, and
        // it skips the receiver because that is still null.
        if (hostDevBean == null) {
            this.finish();
            return;
        }
        // Turns off video reading and listening for the device before the clip is set up.
        m_IpCamManager.readPlaybackVideo(hostDevBean.did, false, 0);
        m_IpCamManager.listen(hostDevBean.did, false);
        camName = hostDevBean.name;
        index = bundle.getInt("index");
        this.time = new AVIOCTRLDEFs.STimeDay(bundle.getByteArray("time"));
        eventtype = bundle.getInt("eventtype");
        progress_dialog = new ProgressDialogMesg(this, getString(R.string.dialog_loading), false);
        progress_dialog.show();
        initView();
        // Protocol byte for this first stop command: eventtype 1, 3 or 4 gives 1, anything else
        // gives 2. The later commands use 1 only for eventtype 1, so for type 3 they send 2.
        byte protocol1ORprotocol2 = 2;
        if (this.eventtype == 4) {
            protocol1ORprotocol2 = 1;
        } else if (this.eventtype == 3) {
            protocol1ORprotocol2 = 1;
        } else if (this.eventtype == 1) {
            protocol1ORprotocol2 = 1;
        }
        // 录像播放控制：操作 1 为停止
        byte[] data = PlayRecordParse(hostDevBean.ch, 1, moveindex, time.toByteArray(), protocol1ORprotocol2);
        // Command 794 carries every playback action in this class; the state replies come back to
        // the handler under 795.
        CMD_Head head = new CMD_Head(DID, 0, 794, data);
        m_IpCamManager.sendCmd(head);
        // The first size uses the portrait numbers from onCountScreen.
        glPlayback.setAutoSize(screenWidth, screenHeight, true);
        gestureViewBinder = GestureViewBinder.bind(this, glCameraViewBG, glPlayback);
        //全屏模式：联动放大同一个组中的TextureView
        gestureViewBinder.setFullGroup(true);
        //设置一个监听器接管所有监听事件
        gestureViewBinder.setOnScaleListener(new GestureViewBinder.OnScaleListener() {
            @Override
            public void onOtherEvent(MotionEvent event) {
                detector.onTouchEvent(event);
            }

            @Override
            public void onSingleTapUp() {
                singletap();
            }

            @Override
            public void onScale(float size) {
                // At 1x the label is hidden after one second, but only if the zoom is still 1x
                // then, so zooming back in quickly keeps it visible.
                srcollsize = size;
                if (srcollsize == 1f) {
                    handler.postDelayed(() -> {
                        if (srcollsize == 1f) {
                            tv_scale.setVisibility(View.GONE);
                        }
                    }, 1000);
                }
                // Any factor of 1 or more is shown, so 1.0X stays visible briefly until the
                // delayed hide.
                runOnUiThread(() -> {
                    if (srcollsize >= 1f) {
                        tv_scale.setVisibility(View.VISIBLE);
                        tv_scale.setText(String.format("%.1f", srcollsize) + "X");
                    }
                });
            }
        });
        // Registered here and unregistered in onDestroy; its broadcasts drive the reconnect path
        // through doOnNetWork.
        connectivityReceiver = new ConnectivityReceiver();
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(connectivityReceiver, intentFilter, Context.RECEIVER_EXPORTED);
    }

    /**
     * Binds the views and listeners; it must run after setContentView and after time is set,
     * because it formats the clip time. It also registers this activity for the playback end, time
     * and video callbacks of this device.
     */
    private void initView() {
        m_IpCamManager.setPlayRecodeInterface(DID, this);
        tv_scale = findViewById(R.id.tv_scale);
        rl_title = findViewById(R.id.rl_title);
        rl_menu = findViewById(R.id.rl_menu);
        tv_play_pause = findViewById(R.id.tv_play_pause);
        seekbar_playback = findViewById(R.id.seekbar_playback);
        tv_fbl_val = findViewById(R.id.tv_fbl_val);
        tv_recode_time_val = findViewById(R.id.tv_recode_time_val);
        // Label showing the clip's start time, taken from the STimeDay milliseconds.
        tv_recode_time_val.setText(DateUtils.getLocalTime1(time.getTimeInMillis(), false));
        tv_all_time = findViewById(R.id.tv_all_time);
        tv_current_progress = findViewById(R.id.tv_current_progress);
        tv_play_pause.setOnClickListener(this);
        glCameraViewBG = findViewById(R.id.glCameraViewBG);
        seekbar_playback.setOnSeekBarChangeListener(this);
        glPlayback = findViewById(R.id.glPlayback);
        ibtn_live_fs = findViewById(R.id.ibtn_live_fs);
        ibtn_live_fs.setOnClickListener(this);
        ibtn_left = findViewById(R.id.ibtn_left);
        ibtn_right = findViewById(R.id.ibtn_right);
        tv_pre = findViewById(R.id.tv_play_pre);
        ibtn_snapshot = findViewById(R.id.ibtn_snapshot);
        tv_next = findViewById(R.id.tv_play_next);
        ibtn_play_puase_center = findViewById(R.id.ibtn_play_puase_center);
        tv_sound_min = findViewById(R.id.tv_sound_switch);
        vseekbar_control_sound = findViewById(R.id.vseekbar_control_sound);
        // The slider starts from the current and maximum STREAM_MUSIC volume, so both scales
        // match.
        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int now = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        vseekbar_control_sound.setMax(max);
        vseekbar_control_sound.setProgress(now);
        vseekbar_control_sound.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
                // A value of 0 switches the sound button to its muted icon.
                if (arg1 == 0) {
                    Util.setTextViewTopImage(PlayRecordActivity.this, tv_sound_min, R.mipmap.play_recode_sound_min);
                } else {
                    Util.setTextViewTopImage(PlayRecordActivity.this, tv_sound_min, R.mipmap.play_recode_sound);
                }
                if (mAudioManager != null) {
                    // FLAG_SHOW_UI makes the system volume panel appear on every change.
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, arg1, AudioManager.FLAG_SHOW_UI);
                }
            }
        });
        ibtn_left.setOnClickListener(this);
        ibtn_right.setOnClickListener(this);
        tv_pre.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        ibtn_snapshot.setOnClickListener(this);
        ibtn_play_puase_center.setOnClickListener(this);
        tv_sound_min.setOnClickListener(this);
        rl_b_menu = findViewById(R.id.rl_b_menu);
        rl_time = findViewById(R.id.rl_time);
        tv_top_line = findViewById(R.id.tv_top_line);
        tv_play_pre1 = findViewById(R.id.tv_play_pre1);
        tv_play_next1 = findViewById(R.id.tv_play_next1);
        tv_play_pause1 = findViewById(R.id.tv_play_pause1);
        tv_play_pre1.setOnClickListener(this);
        tv_play_next1.setOnClickListener(this);
        tv_play_pause1.setOnClickListener(this);
        rl_quality = findViewById(R.id.rl_quality);
        // With no session for the device, glPlayback is not initialised and gets no frame or click
        // callbacks.
        if (m_IpCamManager.getP2pApi(DID) != null) {
            m_IpCamManager.getP2pApi(DID).setFrameChangeInterface(glPlayback);
            glPlayback.initView(m_IpCamManager.getP2pApi(DID));
            glPlayback.setOpenGLCamraInterface(PlayRecordActivity.this);
        }
        // Hardware decoding is requested for this device with mode 1.
        m_IpCamManager.useHardWayDecode(DID, 1);

    }

    /**
     * The first resume starts the clip. Later resumes call pausePlay, which sends op 0 again and
     * flips the progress flag back after the pause from onPause. This is skipped when the user
     * paused by hand.
     */
    @Override
    public void onResume() {
        super.onResume();
        isbackground = false;
        if (!flg) {
            if (flg_isshow_when_click_homekey)
                pausePlay();
        } else {
            startPlay();
            flg = false;
        }
    }

    /**
     * Pauses and shows the play state when leaving, unless back() is finishing the screen or the
     * user has already paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        isbackground = true;
        if (!flg_back) {
            if (flg_isshow_when_click_homekey) {
                pausePlay();
                tv_play_pause.setText(R.string.play);
                is_play_pause = false;
                tv_play_pause1.setBackgroundResource(R.mipmap.play_recode_play_land);
                Util.setTextViewTopImage(PlayRecordActivity.this, tv_play_pause, R.mipmap.play_recode_play);
            }
        }
    }

    /**
     * Volume keys adjust the music stream with the system panel, and back goes through back().
     * Every key returns true, so none reaches the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;

            case KeyEvent.KEYCODE_VOLUME_UP:
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                return true;

            case KeyEvent.KEYCODE_BACK:
                back();
                return true;
            default:
                return true;
        }
    }

    /**
     * In portrait it ends the screen: restores the audio mode, ends the progress loop, stops
     * playback, releases GL and finishes. In landscape it only requests portrait, so the first
     * back press leaves fullscreen.
     */
    private void back() {
        if (nowOrientation == Configuration.ORIENTATION_PORTRAIT) {
            AudioManagerUtil.setNormalModel(getApplicationContext());
            flg_back = true;
            // Ends the loop in CountShowProgressThread.
            is_run = false;
            stopPlay();
            // glPlayback is set to null after release, and later code checks it for null.
            if (glPlayback != null) {
                glPlayback.releaseGl();
                glPlayback = null;
            }
            finish();
        } else {
            onSystemBar(true);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * true shows the system bars; false hides the status and navigation bars in sticky immersive
     * mode until the user swipes.
     */
    private void onSystemBar(boolean flg) {
        if (flg) {
            //点亮虚拟按键
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        } else {
            int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide navigation bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            getWindow().getDecorView().setSystemUiVisibility(flag);
        }
    }

    /**
     * Sets or clears FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS together, so that in landscape the
     * video can draw under the bars.
     */
    private void fullScreen(boolean enable) {
        if (enable) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attr);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * Loop condition of the progress thread; back() clears it.
     */
    private boolean is_run = true;
    private final boolean had_start = false;

    /**
     * Computes the video view size as 16:9, not the screen size. For example, a 1080x2340 portrait
     * screen gives 1080 x 607 (1080*9/16 = 607.5, truncated) and PlayHeight 1080; in landscape the
     * same phone gives width 1080/9*16 = 1920 and height 1080.
     */
    private void onCountScreen() {
        DisplayMetrics dm = SystemUIBox.INSTANCE.onScreen(this);
        // A zero metric keeps the previous value.
        if (dm.widthPixels > 0) {
            screenWidth = dm.widthPixels;
        }
        if (dm.heightPixels > 0) {
            screenHeight = dm.heightPixels;
        }
        if (nowOrientation == Configuration.ORIENTATION_PORTRAIT) {
            // The swap makes width the short side whatever rotation the metrics report.
            if (screenWidth > screenHeight) {
                int now = screenWidth;
                screenWidth = screenHeight;
                screenHeight = now;
            }
            // Multiplying before dividing keeps precision here, while the landscape branch divides
            // first: a 1079 side gives 119*16 = 1904.
            screenHeight = screenWidth * 9 / 16;
            PlayHeight = screenWidth;
        } else {
            if (screenWidth < screenHeight) {
                int now = screenWidth;
                screenWidth = screenHeight;
                screenHeight = now;
            }
            screenWidth = screenHeight / 9 * 16;
            // The landscape height is forced to the portrait width, which onCreate's portrait pass
            // always sets first.
            if (PlayHeight != screenHeight) {
                screenHeight = PlayHeight;
            }
        }
    }

    /**
     * Saves the seek bar range, its position and the resolution text, switches the layout between
     * the portrait and landscape control sets, resizes the video, then restores the saved values.
     * It is ignored in the background and before initView has run (ibtn_left null).
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isbackground) {
            return;
        }
        if (ibtn_left == null) {
            return;
        }
        int max = seekbar_playback.getMax();
        int now = seekbar_playback.getProgress();
        String value = tv_fbl_val.getText().toString();
        // Set before onCountScreen so the sizes follow the new orientation.
        nowOrientation = getResources().getConfiguration().orientation;
        if (getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape: immersive and fullscreen, and the title and menu stay hidden until a tap.
            onSystemBar(false);
            fullScreen(true);
            onCountScreen();
            ibtn_left.setImageResource(R.mipmap.real_live_land_back);
            rl_b_menu.setVisibility(View.GONE);
            tv_play_pause1.setVisibility(View.VISIBLE);
            tv_play_pre1.setVisibility(View.VISIBLE);
            tv_play_next1.setVisibility(View.VISIBLE);
            rl_title.setBackgroundColor(getResources().getColor(R.color.half_translate_50));
            rl_time.setBackgroundColor(getResources().getColor(R.color.half_translate_50));
            tv_top_line.setVisibility(View.GONE);
            rl_quality.setVisibility(View.GONE);
            tv_recode_time_val.setTextColor(getResources().getColor(R.color.white));
            ibtn_live_fs.setVisibility(View.GONE);
            ibtn_snapshot.setVisibility(View.GONE);
            if (glPlayback != null) {
                glPlayback.setAutoSize(screenWidth, screenHeight, true);
            }
            nowOrientation = Configuration.ORIENTATION_LANDSCAPE;
            rl_menu.setVisibility(View.GONE);
            rl_title.setVisibility(View.GONE);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            onSystemBar(true);
            fullScreen(false);
            onCountScreen();
            ibtn_left.setImageResource(R.mipmap.default_back);
            rl_time.setBackgroundColor(getResources().getColor(R.color.translate));
            rl_title.setBackgroundColor(getResources().getColor(R.color.translate));
            rl_b_menu.setVisibility(View.VISIBLE);
            tv_play_pause1.setVisibility(View.GONE);
            tv_play_pre1.setVisibility(View.GONE);
            tv_play_next1.setVisibility(View.GONE);
            ibtn_live_fs.setVisibility(View.VISIBLE);
            ibtn_snapshot.setVisibility(View.VISIBLE);
            tv_top_line.setVisibility(View.VISIBLE);
            tv_recode_time_val.setTextColor(getResources().getColor(R.color.color_text_7c));
            if (glPlayback != null) {
                glPlayback.setAutoSize(screenWidth, screenHeight, true);
            }
            nowOrientation = Configuration.ORIENTATION_PORTRAIT;
            rl_menu.setVisibility(View.VISIBLE);
            rl_title.setVisibility(View.VISIBLE);
        }
        // The binder is pointed at the resized views, and the zoom is reset to 1 below.
        if (gestureViewBinder != null) {
            if (glPlayback != null && glCameraViewBG != null) {
                gestureViewBinder.changeTargetView(this, glCameraViewBG, glPlayback);
            }
        }
        srcollsize = 1;
        tv_scale.setVisibility(View.GONE);
        tv_fbl_val.setText(value);
        seekbar_playback.setMax(max);
        seekbar_playback.setProgress(now);
        // Formats seconds as mm:ss; 125 gives "02:05", and minutes are not capped, so 3725 gives
        // "62:05".
        tv_all_time.setText((max / 60 < 10 ? "0" + max / 60 : max / 60) + ":" + (max % 60 < 10 ? "0"
                + max % 60 : max % 60));
    }

    /**
     * Stops the progress count and the local reading and listening without sending anything to the
     * device, which is unreachable.
     */
    private void stopPlayWhenDisconnect() {
        is_count_show_progress = false;
        m_IpCamManager.readPlaybackVideo(hostDevBean.did, false, 0);
        m_IpCamManager.listen(hostDevBean.did, false);
    }

    /**
     * Forwards a connection status to the handler with msg.what set to ret_Connect and a null
     * reply buffer. UDP replies and other devices are ignored.
     */
    @Override
    public void onConnect(P2p_Action_Response response) {
        if (response == null) return;
        if (response.isUdpBack) return;
        if (!response.did.equals(DID)) return;
        String did = response.did;
        Bundle bundle = new Bundle();
        bundle.putString("did", did);
        // The buffer stays null for connection events, so handler cases that read buff check for
        // null first.
        byte[] cmdBuff = null;
        bundle.putByteArray("resp", cmdBuff);
        Message msg = handler.obtainMessage();
        msg.what = response.ret_Connect;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @Override
    public void onCmdOut(P2p_Action_Response response) {

    }

    /**
     * Forwards a command reply: the first ioCtrlType becomes msg.what and the data goes into the
     * bundle. ret_CmdIn is dereferenced before the device check, so it must not be null.
     */
    @Override
    public void onCmdIn(P2p_Action_Response response) {
        if (response == null) return;
        Ret_Cmd ret_CmdIn = response.ret_CmdIn;
        //获取返回cmd 的buff
        byte[] buff = ret_CmdIn.data;
        //获取返回cmd命令的类型
        int[] cmdString = ret_CmdIn.ioCtrlType;
        String did = response.did;
        if (!did.equals(DID)) return;
        Bundle bundle = new Bundle();
        bundle.putString("did", did);
        bundle.putByteArray("resp", buff);
        Message msg = handler.obtainMessage();
        msg.what = cmdString[0];
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @Override
    public void onVideo(P2p_Action_Response response) {

    }

    @Override
    public void onLanSearch(ArrayList<LanSearchData> lists) {

    }

    /**
     * Unregisters the receiver and the manager callback and stops the keep-alive loop before the
     * framework teardown.
     */
    @Override
    protected void onDestroy() {
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }
        m_IpCamManager.removeIpCamInterFace(this);
        handler.removeCallbacks(keepAliveRun);
        super.onDestroy();
    }

    // 设备状态 online：0 断开，1 连接中，2 在线，3 密码错误，5 连接数已满
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            byte[] buff = bundle.getByteArray("resp");
            String did = bundle.getString("did");
            CameraMate device = OWN.own().getHost(did);
            if (device == null) {
                return;
            }
            switch (msg.what) {
                // For a low-power camera with no network, isNetDisconnect is set so that the next
                // success event reconnects instead of continuing.
                case 1: //连接中
                    device.online = 1;
                    if (did.equals(hostDevBean.did)) {
                        Log.i("TTTUUUU", "----DEV_CONNECTING-----设置不可点击1");
                        if (DeviceUtil.isLowPowerCamera(hostDevBean)) {
                            if (!NetworkUtil.isNetworkAvailable(PlayRecordActivity.this)) {
                                isNetDisconnect = true;
                                return;
                            }
                        }
                    }
                    break;
                case 0: //断开连接
                    device.online = 0;
                    if (did.equals(hostDevBean.did)) {
                        stopPlayWhenDisconnect();
                    }
                    break;
                // Low-power cameras go online and start the keep-alive here without logging in.
                // Other devices are set to connecting and sent a login (command 16) with their
                // password; shared devices send user id 0.
                case 2: //连接成功
                    if (DeviceUtil.isLowPowerCamera(device)) {
                        device.online = 2;
                        LogBox.v("----视频播放 KEEP 接收到连接成功指令，" + did + ",device.did:" + DID);
                        if (hostDevBean != null) {
                            if (hostDevBean.did.equals(did)) {
                                // A success that follows a connecting event seen without network
                                // triggers keepSendConnect and returns; the success after that
                                // continues normally.
                                if (isNetDisconnect) {
                                    LogBox.v("----视频播放 KEEP 接收到连接成功指令，是断网情况，需要从新连接");
                                    isNetDisconnect = false;
                                    keepSendConnect();
                                    return;
                                }
                                hostDevBean.online = 2;
                                // Removing first keeps only one keep-alive loop running.
                                handler.removeCallbacks(keepAliveRun);
                                handler.post(keepAliveRun);
                                // Set when the network came back. One second later playback
                                // restarts and jumps to the second the seek bar showed; the main
                                // thread is blocked 500 ms between the start and skip commands.
                                if (isNetDo) {
                                    isNetDo = false;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (handler != null) {
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        int now = seekbar_playback.getProgress();
                                                        startPlay();
                                                        try {
                                                            Thread.sleep(500);
                                                        } catch (InterruptedException e) {
                                                            e.printStackTrace();
                                                        }
                                                        skipPlay(0, now);
                                                    }
                                                }, 1000);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    } else {
                        device.online = 1;
                        if (!device.isShareDevice) {
                            CMD_Head head = new CMD_Head(did, 0, 16, IoCtrl.SLOGINReq.createBuff(device.pw.getBytes(), OWN.own().getUserID()));
                            m_IpCamManager.sendCmd(head);
                        } else {
                            CMD_Head head = new CMD_Head(did, 0, 16, IoCtrl.SLOGINReq.createBuff(device.pw.getBytes(), 0));
                            m_IpCamManager.sendCmd(head);
                        }
                    }
                    // Logged for every success event, including the low-power path where no login
                    // is sent.
                    Log.i("CamApp", "IOCTRL_DEV_LOGIN sent");
                    break;
                case 3: //密码错误
                    if (did.equals(DID)) {
                        IoCtrl.showMesg(PlayRecordActivity.this, getString(R.string.connstus_wrong_password));
                    }
                    break;
                // Login reply. The first little-endian int is the result: 0 succeeds, 3 sets
                // online 5 (connection limit), and any other value marks a wrong password and
                // disconnects. The reply must be longer than 4 bytes.
                case 16: //登录返回
                    if (buff == null || buff.length <= 4) return;
                    int type = DataTransUtil.byteArrayToInt_Little(buff, 0);
                    if (type == 0) {
                        if (device.isWrongPwd) {
                            device.isWrongPwd = false;
                            Device.onKey(device.id, device.pw);
                        }
                        // Feature bits. For example, buff[8] = 0x25 has bits 0, 2 and 5 set, which
                        // sets the plan, ruler and LED-view flags. Most flags are only ever set to
                        // true here, while isLEDView and isMobPush are assigned both ways.
                        if ((buff[11] & 1) == 1) {
                            device.isSupportMonthFlag = true;
                        }
                        if ((buff[8] & 0x01) == 1) {
                            device.isSupportPlanFlag = true;
                        }
                        if ((buff[8] & 0x02) == 2) device.isResetFlag = true;
                        if ((buff[8] & 0x04) == 4) device.isRulerViewFlag = true;
                        if ((buff[8] & 0x08) == 8) device.isCloudRecordFlag = true;
                        if ((buff[8] & 0x10) == 16) device.isLEDTime = true;
                        device.isLEDView = (buff[8] & 0x20) == 32;
                        device.isMobPush = (buff[8] & 0x40) == 64;
                        device.online = 2;
                        // A successful login for this device starts the clip.
                        if (did.equals(DID)) {
                            startPlay();
                        }
                    } else {
                        if (type == 3) {
                            device.online = 5;
                        } else {
                            device.isWrongPwd = true;
                            device.online = 3;
                            m_IpCamManager.disConnect(device.did);
                        }
                        if (did.equals(DID)) {
                            if (type == 3) {
                                IoCtrl.showMesg(PlayRecordActivity.this, getString(R.string.connstus_max_number));
                            } else {
                                IoCtrl.showMesg(PlayRecordActivity.this, getString(R.string.connstus_wrong_password));
                            }
                        }
                        return;
                    }
                    break;
                // Playback state reply. The int at offset 0 selects the state; the int at offset 4
                // is read and discarded here and is used only by state 16.
                case 795: //返回播放录像状态
                    boolean flag;
                    if (buff == null || buff.length == 0 || isFinishing()) break;
                    int playState = Packet.byteArrayToInt_Little(buff, 0);
                    Packet.byteArrayToInt_Little(buff, 4);
                    switch (playState) {
                        // State 0 only dismisses the loading dialog.
                        case 0:
                            if (progress_dialog != null && progress_dialog.isShowing()) {
                                progress_dialog.dismiss();
                                progress_dialog = null;
                            }
                            break;
                        // State 1 (stop) matters only during a clip switch: one second later it
                        // restores the pre/next icons and starts the new clip.
                        case 1: //停止播放
                            Log.i("CamApp", "AVIOCTRL_RECORD_PLAY_STOP");
                            if (isClickPreNext) {
                                isClickPreNext = false;
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (progress_dialog != null && progress_dialog.isShowing()) {
                                            progress_dialog.dismiss();
                                            progress_dialog = null;
                                        }
                                        Util.setTextViewTopImage(PlayRecordActivity.this, tv_pre, R.mipmap.play_recode_pre);
                                        Util.setTextViewTopImage(PlayRecordActivity.this, tv_next, R.mipmap.play_recode_next);
                                        Util.setTextViewTopImage(PlayRecordActivity.this, tv_play_pre1, R.mipmap.play_recode_pre_normal_land);
                                        Util.setTextViewTopImage(PlayRecordActivity.this, tv_play_next1, R.mipmap.play_recode_next_normal_land);
                                        startPlay();
                                    }
                                }, 1000);
                            }
                            break;
                        // State 6 (drag) reply. If the user had paused before dragging, cameras
                        // that are not low-power get a pause again 200 ms later through
                        // pausePlayNew. The UI is then set to the playing state and counting
                        // resumes.
                        case 6: //拖动播放回调
                            LogBox.v("----拖动播放回调");
                            if (progress_dialog != null && progress_dialog.isShowing()) {
                                progress_dialog.dismiss();
                                progress_dialog = null;
                            }
                            if (!is_play_pause) {
                                if (handler != null && !TextUtils.isEmpty(DID)) {
                                    if (!DeviceUtil.isLowPowerCamera(hostDevBean)) {
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                pausePlayNew();
                                            }
                                        }, 200);
                                    }
                                }
                            }
                            tv_play_pause.setText(R.string.pause);
                            is_play_pause = true;
                            flg_isshow_when_click_homekey = true;
                            Util.setTextViewTopImage(PlayRecordActivity.this, tv_play_pause, R.mipmap.play_recode_pause);
                            tv_play_pause1.setBackgroundResource(R.mipmap.play_recode_pause_land);
                            ibtn_play_puase_center.setVisibility(View.GONE);
                            startReadAndDecOnly();
                            break;
                        // State 7 (end): resets the position to 0, stops reading and listening,
                        // and shows the play state. flg_play_end makes the next play tap restart
                        // from the beginning.
                        case 7: //播放结束
                            flg_play_end = true;
                            flg_isshow_when_click_homekey = false;
                            moveindex = 0;
                            IoCtrl.showMesg(PlayRecordActivity.this, PlayRecordActivity.this.getString(R.string.play_record_play_finished));
                            m_IpCamManager.readPlaybackVideo(DID, false, 0);
                            if (glPlayback != null) {
                                m_IpCamManager.listen(hostDevBean.did, false);
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tv_play_pause.setText(R.string.play);
                                    is_play_pause = false;
                                    tv_current_progress.setText("00:00");
                                    seekbar_playback.setProgress(0);
                                    tv_play_pause1.setBackgroundResource(R.mipmap.play_recode_play_land);
                                    Util.setTextViewTopImage(PlayRecordActivity.this, tv_play_pause, R.mipmap.play_recode_play);
                                    ibtn_play_puase_center.setVisibility(View.VISIBLE);
                                }
                            });
                            break;
                        // State 16 (start). A negative int at offset 4 means the file could not be
                        // opened and leads to back(). Otherwise the short at offset 8 is the
                        // length in seconds; 300 gives a seek bar max of 300 and "05:00".
                        case 16: //开始播放

                            Log.i("CamApp", "AVIOCTRL_RECORD_PLAY_START");
                            int isSuccess = DataTransUtil.byteArrayToInt_Little(buff, 4);
                            if (isSuccess < 0) {
                                if (progress_dialog != null && progress_dialog.isShowing()) {
                                    progress_dialog.dismiss();
                                    progress_dialog = null;
                                }
                                flg_play_end = true;
                                IoCtrl.showMesg(PlayRecordActivity.this, getString(R.string.play_record_file_error));
                                back();
                                return;
                            }
                            flag = true;
                            startReadAndDecOnly();
                            int totalTime = DataTransUtil.byteArrayToShort_Little(buff, 8);
                            LogBox.v("-----录像时长:" + totalTime);
                            if (totalTime > 0) {
                                rl_time.setVisibility(View.VISIBLE);
                                seekbar_playback.setMax(totalTime);
                                seekbar_playback.setProgress(0);
                                tv_all_time.setText((totalTime / 60 < 10 ? "0" +
                                        totalTime / 60 : totalTime / 60) + ":" + (totalTime % 60 < 10 ? "0"
                                        + totalTime % 60 : totalTime % 60));
                                if (moveindex == 0) {
                                    seekbar_playback.setProgress(0);
                                    tv_current_progress.setText("00:00");
                                }
                            }
                            is_play_pause = true;
                            tv_play_pause.setText(R.string.pause);
                            ibtn_play_puase_center.setVisibility(View.GONE);
                            Util.setTextViewTopImage(PlayRecordActivity.this, tv_play_pause, R.mipmap.play_recode_pause);
                            tv_play_pause1.setBackgroundResource(R.mipmap.play_recode_pause_land);
                            // Listening is enabled only after a successful start; flag is always
                            // true at this point.
                            m_IpCamManager.listen(hostDevBean.did, flag);
                            break;
                    }
                    break;
                // Reply of at least 20 bytes holding little-endian ints: offset 0 is the position,
                // 4 and 8 the video width and height, 12 is read into play_value2, and 16 is the
                // length in seconds. It resets the bar to 0 and hides the center button.
                case 1290: //视频宽高与总时长
                    if (buff == null || buff.length < 20) break;
                    int now_position = DataTransUtil.byteArrayToInt_Little(buff, 0);
                    videoWidth = DataTransUtil.byteArrayToInt_Little(buff, 4);
                    videoHeight = DataTransUtil.byteArrayToInt_Little(buff, 8);
                    int play_value2 = DataTransUtil.byteArrayToInt_Little(buff, 12);
                    int maxprogress = DataTransUtil.byteArrayToInt_Little(buff, 16);
                    tv_fbl_val.setText(videoWidth + " x " + videoHeight);
                    seekbar_playback.setMax(maxprogress);
                    seekbar_playback.setProgress(0);
                    tv_all_time.setText((maxprogress / 60 < 10 ? "0" + maxprogress / 60 : maxprogress / 60)
                            + ":" + (maxprogress % 60 < 10 ? "0" + maxprogress % 60 : maxprogress % 60));
                    tv_current_progress.setText("00:00");
                    ibtn_play_puase_center.setVisibility(View.GONE);
                    break;
                // Same deferred start of the new clip as the stop reply, used when a clip switch
                // is in progress.
                case 1292:
                    if (isClickPreNext) {
                        isClickPreNext = false;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (progress_dialog != null && progress_dialog.isShowing()) {
                                    progress_dialog.dismiss();
                                    progress_dialog = null;
                                }
                                Util.setTextViewTopImage(PlayRecordActivity.this, tv_pre, R.mipmap.play_recode_pre);
                                Util.setTextViewTopImage(PlayRecordActivity.this, tv_next, R.mipmap.play_recode_next);
                                Util.setTextViewTopImage(PlayRecordActivity.this, tv_play_pre1, R.mipmap.play_recode_pre_normal_land);
                                Util.setTextViewTopImage(PlayRecordActivity.this, tv_play_next1, R.mipmap.play_recode_next_normal_land);
                                startPlay();
                            }
                        }, 1000);
                    }
                    break;
                // Only resumes the local progress count.
                case 1297:
                    startReadAndDecOnly();
                    break;
            }
        }
    };

    /**
     * Builds the 24-byte little-endian command body: channel at 0, operation at 4, progress in
     * seconds at 8, time bytes from 12, and the protocol byte at 20; bytes 21 to 23 stay 0. For
     * example, op 16 with progress 30 puts 10 00 00 00 at offset 4 and 1E 00 00 00 at offset 8.
     */
    private byte[] PlayRecordParse(int channel, int opt, int progress, byte[] time, byte protocol1ORprotocol2) {
        ByteBuffer record_byte = ByteBuffer.allocate(24);
        record_byte.order(ByteOrder.LITTLE_ENDIAN);
        record_byte.putInt(channel);
        record_byte.putInt(opt);
        record_byte.putInt(progress);
        record_byte.put(time);
        // Fixes the protocol byte at offset 20. A time array longer than 8 bytes would have its
        // later bytes overwritten, and one longer than 12 bytes would overflow the buffer.
        record_byte.position(20);
        record_byte.put(protocol1ORprotocol2);
        // Rewinding makes remaining() 24, so the copy below takes the whole buffer.
        record_byte.position(0);
        byte[] b = new byte[record_byte.remaining()];
        record_byte.get(b);
        return b;
    }

    //开始播放
    private void startPlay() {
        // Cleared before the state check, so it is also cleared when the device is offline and
        // nothing is sent.
        flg_play_end = false;
        if (checkHostState(this, hostDevBean)) {
            int status = 2;
            if (eventtype == 1) {
                status = 1;
            }
            // Op 16 from moveindex, so a restart resumes where the counter stopped; local reading
            // is then enabled.
            byte[] byteArray = PlayRecordParse(hostDevBean.ch, 16, moveindex, time.toByteArray(), (byte) status);
            CMD_Head head = new CMD_Head(DID, 0, 794, byteArray);
            m_IpCamManager.sendCmd(head);
            m_IpCamManager.readPlaybackVideo(hostDevBean.did, true, 0);
        }
    }

    //拖动进度条
    private void skipPlay(int skipType, int progress) {
        if (checkHostState(this, hostDevBean)) {
            if (time == null) return;
            int status = 2;
            if (eventtype == 1) {
                status = 1;
            }
            byte[] byteArray = PlayRecordParse(hostDevBean.ch, 6, progress, time.toByteArray(), (byte) status);
            CMD_Head head = new CMD_Head(DID, 0, 794, byteArray);
            m_IpCamManager.sendCmd(head);
        }
    }

    /**
     * Sends op 1 with progress 0 and then stops local reading and listening; the local part runs
     * even when the device is offline.
     */
    private void stopPlay() {
        // During a clip switch the counter flag is left alone here, because playNextPre has
        // already cleared it.
        if (!isClickPreNext)
            is_count_show_progress = false;
        // Restored to true on every stop, which is why playNextPre sets it false again after
        // calling this.
        is_end_flg_from_play_end = true;
        if (checkHostState(this, hostDevBean)) {
            int status = 2;
            if (eventtype == 1) {
                status = 1;
            }
            byte[] byteArray = PlayRecordParse(hostDevBean.ch, 1, 0, time.toByteArray(), (byte) status);
            CMD_Head head = new CMD_Head(DID, 0, 794, byteArray);
            m_IpCamManager.sendCmd(head);
        }
        m_IpCamManager.readPlaybackVideo(hostDevBean.did, false, 0);
        m_IpCamManager.listen(hostDevBean.did, false);
    }

    //only stop
    private void stopReadAndDecOnly() {
        // Changes only the local progress display; no command is sent.
        is_count_show_progress = false;
    }

    //only start
    private void startReadAndDecOnly() {
        is_count_show_progress = true;
    }

    //暂停，开始切换
    private void pausePlay() {
        // Op 0 is used for both pause and resume, so this flag is toggled even when offline and
        // must stay in step with the device's state.
        is_count_show_progress = !is_count_show_progress;
        if (checkHostState(this, hostDevBean)) {
            int status = 2;
            if (eventtype == 1) {
                status = 1;
            }
            byte[] byteArray = PlayRecordParse(hostDevBean.ch, 0, moveindex, time.toByteArray(), (byte) status);
            CMD_Head head = new CMD_Head(DID, 0, 794, byteArray);
            m_IpCamManager.sendCmd(head);
        }
    }

    /**
     * Sends the same op 0 as pausePlay but leaves the counter flag alone; the drag reply uses it
     * to re-pause the device.
     */
    private void pausePlayNew() {
        if (checkHostState(this, hostDevBean)) {
            int status = 2;
            if (eventtype == 1) {
                status = 1;
            }
            byte[] byteArray = PlayRecordParse(hostDevBean.ch, 0, moveindex, time.toByteArray(), (byte) status);
            CMD_Head head = new CMD_Head(DID, 0, 794, byteArray);
            m_IpCamManager.sendCmd(head);
        }
    }

    /**
     * Once per second while is_run holds, posts a tick to seekbar_handler if counting is enabled
     * and the UI shows playing; back() ends the loop.
     */
    private class CountShowProgressThread extends Thread {
        @Override
        public void run() {
            while (is_run) {
                if (is_count_show_progress && is_play_pause)
                    seekbar_handler.sendMessage(seekbar_handler.obtainMessage(0));
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same toggle as singletap, reached from the GL view's click callback.
     */
    @Override
    public void openGLClick(View view, String data) {
        if (nowOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (flg_show_menu_title) {
                flg_show_menu_title = false;
                Animation animation = AnimationUtils.loadAnimation(PlayRecordActivity.this,
                        R.anim.anim_alpha_1_to_0);
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation arg0) {
                        rl_menu.setVisibility(View.VISIBLE);
                        rl_title.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {

                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        rl_menu.setVisibility(View.GONE);
                        rl_title.setVisibility(View.GONE);
                    }
                });
                rl_title.startAnimation(animation);
                rl_menu.startAnimation(animation);
            } else {
                flg_show_menu_title = true;
                rl_title.setVisibility(View.VISIBLE);
                rl_menu.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(PlayRecordActivity.this,
                        R.anim.anim_alpha_0_to_1);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation arg0) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                    }
                });
                rl_title.startAnimation(animation);
                rl_menu.startAnimation(animation);
            }
        } else {
            rl_menu.setVisibility(View.VISIBLE);
            rl_title.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void openGLLongClick(View view, String data) {

    }

    /**
     * In landscape, taps alternate between fading the title and menu out and in. The fade-out
     * shows them at its start so the fade is visible, then hides them at its end. In portrait both
     * always stay visible.
     */
    private void singletap() {
        if (nowOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (flg_show_menu_title) {
                flg_show_menu_title = false;
                Animation animation = AnimationUtils.loadAnimation(PlayRecordActivity.this,
                        R.anim.anim_alpha_1_to_0);
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation arg0) {
                        rl_menu.setVisibility(View.VISIBLE);
                        rl_title.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {

                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        rl_menu.setVisibility(View.GONE);
                        rl_title.setVisibility(View.GONE);
                    }
                });
                rl_title.startAnimation(animation);
                rl_menu.startAnimation(animation);
            } else {
                flg_show_menu_title = true;
                rl_title.setVisibility(View.VISIBLE);
                rl_menu.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(PlayRecordActivity.this,
                        R.anim.anim_alpha_0_to_1);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation arg0) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                    }
                });
                rl_title.startAnimation(animation);
                rl_menu.startAnimation(animation);
            }
        } else {
            rl_menu.setVisibility(View.VISIBLE);
            rl_title.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        singletap();
        // Returning false leaves the tap unconsumed for the detector.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    @Override
    public boolean onScroll(MotionEvent event, MotionEvent event1, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {
    }

    @Override
    public boolean onFling(MotionEvent event, MotionEvent event1, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        detector.onTouchEvent(event);// 使用手势监听器的方法
        // Every touch is consumed after being passed to the detector.
        return true;
    }

    @Override
    public void onDecodFail(String did) {
    }

    /**
     * Library end-of-clip callback. On a real end it stops playback and shows the play state;
     * during a clip switch the first end is swallowed and the flag is restored.
     */
    @Override
    public void onPlayRecodeEnd() {
        if (is_end_flg_from_play_end) {
            flg_play_end = true;
            flg_isshow_when_click_homekey = false;
            stopPlay();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tv_play_pause.setText(R.string.play);
                    is_play_pause = false;
                    tv_play_pause1.setBackgroundResource(R.mipmap.play_recode_play_land);
                    Util.setTextViewTopImage(PlayRecordActivity.this, tv_play_pause, R.mipmap.play_recode_play);
                    ibtn_play_puase_center.setVisibility(View.VISIBLE);
                }
            });
        } else {
            is_end_flg_from_play_end = true;
        }
    }

    /**
     * The first frame dismisses the loading dialog and shows the fullscreen button; later calls
     * find the dialog null and do nothing.
     */
    @Override
    public void onShowVideo(int w, int h) {
        if (progress_dialog != null) {
            progress_dialog.dismiss();
            progress_dialog = null;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ibtn_live_fs.setVisibility(View.VISIBLE);
                }
            });
        }
    }


    /**
     * Each tick adds one second. SeekBar clamps at its max, so the position stops at the clip
     * length, and moveindex follows the bar; 61 shows "01:01".
     */
    private final Handler seekbar_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    seekbar_playback.setProgress(seekbar_playback.getProgress() + 1);
                    int progress = seekbar_playback.getProgress();
                    moveindex = progress;
                    tv_current_progress.setText((progress / 60 < 10 ? "0" + progress / 60 : progress / 60)
                            + ":" + (progress % 60 < 10 ? "0" + progress % 60 : progress % 60));
                    break;
            }
        }
    };

    /**
     * Updates the position only while counting is enabled, on the UI thread.
     */
    @Override
    public void onShowTimeScale(final long time) {
        runOnUiThread(() -> {
            if (is_count_show_progress) {
                // Low-power cameras report seconds; the UTC time of day of the frame is compared
                // with the clip's local start time of day. For example, a frame at 10:15:30
                // against a start at 10:15:00 gives 31. A negative result, such as across
                // midnight, is ignored.
                if (DeviceUtil.isLowPowerCamera(hostDevBean)) {
                    String date = DateTool.reUtcString(time * 1000);
                    String date1 = DateUtils.getLocalTime2(PlayRecordActivity.this.time.getTimeInMillis(), false);
                    int hour = DateTool.getTimeValue(date, 0);
                    int min = DateTool.getTimeValue(date, 1);
                    int sec = DateTool.getTimeValue(date, 2);
                    int hour1 = DateTool.getTimeValue(date1, 0);
                    int min1 = DateTool.getTimeValue(date1, 1);
                    int sec1 = DateTool.getTimeValue(date1, 2);
                    int value = hour * 3600 + min * 60 + sec;
                    int value1 = hour1 * 3600 + min1 * 60 + sec1;
                    int move = value - value1 + 1;
                    if (move >= 0) {
                        moveindex = move;
                        seekbar_playback.setProgress(move);
                        int progress = seekbar_playback.getProgress();
                        tv_current_progress.setText((progress / 60 < 10 ? "0" + progress / 60 : progress / 60)
                                + ":" + (progress % 60 < 10 ? "0" + progress % 60 : progress % 60));
                    }
                } else {
                    // Other cameras report milliseconds. The cast to int happens before the
                    // division, so the value must fit in an int (about 24 days of milliseconds).
                    moveindex = (int) time / 1000;
                    seekbar_playback.setProgress(moveindex);
                    int progress = seekbar_playback.getProgress();
                    tv_current_progress.setText((progress / 60 < 10 ? "0" + progress / 60 : progress / 60)
                            + ":" + (progress % 60 < 10 ? "0" + progress % 60 : progress % 60));
                }
            }
        });
    }

    /**
     * Saves the frame as <name>_<millis>.png in the per-device image folder. Success posts
     * SaveResult(0) on the event bus, a failed save shows the storage message, and a null bitmap
     * shows the failure message. The bitmap is recycled after both save outcomes, and the dialog
     * from the tap is dismissed.
     */
    @Override
    public void onSnapshot(Bitmap bitmap) {
        if (bitmap != null) {
            String filePath = Util.getImagePathByDid(this, DID);
            String imagename;
            if (camName != null && (!"".equals(camName))) {
                imagename = camName + "_" + new Date().getTime() + ".png";
            } else {
                imagename = "noName_" + new Date().getTime() + ".png";
            }
            if (Util.saveBitmap3(bitmap, filePath, imagename)) {
                runOnUiThread(() -> {
                    if (progress_dialog != null) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }
                    ibtn_snapshot.setImageResource(R.mipmap.md_bottom_snapshot_yes);
                    IoCtrl.showMesg(PlayRecordActivity.this, getString(R.string.live_snapshoot_yes));
                    EventBusBox.getDefault(PlayRecordActivity.this).post(new Opera.SaveResult(0));
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                });
            } else {
                runOnUiThread(() -> {
                    if (progress_dialog != null) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }
                    ibtn_snapshot.setImageResource(R.mipmap.md_bottom_snapshot_yes);
                    IoCtrl.showMesg(PlayRecordActivity.this, getString(R.string.insert_sdcare));
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                });
            }
        } else {
            runOnUiThread(() -> {
                if (progress_dialog != null) {
                    progress_dialog.dismiss();
                    progress_dialog = null;
                }
                ibtn_snapshot.setImageResource(R.mipmap.md_bottom_snapshot_yes);
                IoCtrl.showMesg(PlayRecordActivity.this, getString(R.string.live_snapshoot_no));
            });
        }
    }

    /**
     * Hides the zoom label 2 seconds after a GL zoom gesture ends.
     */
    @Override
    public void onScaleFinish() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tv_scale.setVisibility(View.GONE);
                    }

                }, 2000);
            }

        });
    }

    /**
     * When frames are flowing, reading and listening are re-enabled; false changes nothing.
     */
    @Override
    public void onVideoFlowHas(boolean hasFlow) {
        if (hasFlow) {
            m_IpCamManager.readPlaybackVideo(hostDevBean.did, true, 0);
            m_IpCamManager.listen(hostDevBean.did, true);
            return;
        }
    }

    /**
     * seekBar起始位置被触发的方法
     */
    @Override
    public void onStartTrackingTouch(SeekBar arg0) {
        if (checkHostState(this, hostDevBean)) {
            if (arg0.getId() == R.id.seekbar_playback) {
                stopReadAndDecOnly();
            }
        }
    }

    /**
     * seekBar结束位置被触发的方法
     */
    @Override
    public void onStopTrackingTouch(SeekBar arg0) {
        // Seeks to the released position; counting restarts when the state 6 reply arrives. If the
        // device is offline nothing is sent, and the count stays as it was.
        if (checkHostState(this, hostDevBean)) {
            if (arg0.getId() == R.id.seekbar_playback) {
                int progress = arg0.getProgress();
                skipPlay(0, progress);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
    }

    /**
     * Zoom label update coming from the GL view itself, separate from the gesture binder's
     * listener.
     */
    @Override
    public void onScale(final float value) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                tv_scale.setVisibility(View.VISIBLE);
                tv_scale.setText(String.format("%.1f", value) + "X");
            }
        });

    }

    /**
     * Zoom factor label: hidden on rotation and shortly after zooming ends.
     */
    private TextView tv_scale;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The layout switch itself happens in onConfigurationChanged once the rotation
            // arrives.
            case R.id.ibtn_live_fs:
                onSystemBar(false);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case R.id.ibtn_left:
                back();
                break;
            case R.id.ibtn_play_puase_center:
                // The action runs only when CliockNoMoreUtil.isFastClick() returns true.
                if (CliockNoMoreUtil.isFastClick()) {
                    if (!checkHostState(this, hostDevBean)) {
                        break;
                    }
                    // After an end, a tap restarts from second 0 through startPlay instead of
                    // toggling pause.
                    if (flg_play_end) {
                        moveindex = 0;
                        tv_play_pause.setText(R.string.pause);
                        is_play_pause = true;
                        flg_isshow_when_click_homekey = true;
                        tv_play_pause1.setBackgroundResource(R.mipmap.play_recode_pause_land);
                        Util.setTextViewTopImage(PlayRecordActivity.this, tv_play_pause, R.mipmap.play_recode_pause);
                        ibtn_play_puase_center.setVisibility(View.VISIBLE);
                        startPlay();
                        break;
                    }
                    // The UI is toggled first, then pausePlay sends op 0, which is the same
                    // command for both directions.
                    if (is_play_pause) {
                        tv_play_pause.setText(R.string.play);
                        is_play_pause = false;
                        flg_isshow_when_click_homekey = false;
                        tv_play_pause1.setBackgroundResource(R.mipmap.play_recode_play_land);
                        Util.setTextViewTopImage(PlayRecordActivity.this, tv_play_pause, R.mipmap.play_recode_play);
                        ibtn_play_puase_center.setVisibility(View.VISIBLE);
                    } else {
                        tv_play_pause.setText(R.string.pause);
                        is_play_pause = true;
                        flg_isshow_when_click_homekey = true;
                        tv_play_pause1.setBackgroundResource(R.mipmap.play_recode_pause_land);
                        Util.setTextViewTopImage(PlayRecordActivity.this, tv_play_pause, R.mipmap.play_recode_pause);
                        ibtn_play_puase_center.setVisibility(View.GONE);
                    }
                    pausePlay();
                }
                break;
            case R.id.ibtn_snapshot:
                if (!checkHostState(this, hostDevBean)) {
                    break;
                }
                // A cancelable loading dialog and a grey icon stay until onSnapshot restores them.
                progress_dialog = new ProgressDialogMesg(this, getString(R.string.dialog_loading), true);
                progress_dialog.show();
                ibtn_snapshot.setImageResource(R.mipmap.md_bottom_snapshot_no);
                if (glPlayback != null) glPlayback.snapShot();
                break;
            case R.id.tv_sound_switch:
                if (vseekbar_control_sound.getVisibility() == View.GONE) {
                    vseekbar_control_sound.setVisibility(View.VISIBLE);
                } else {
                    vseekbar_control_sound.setVisibility(View.GONE);
                }
                break;
            // Same logic as the center button, shared by the portrait and landscape pause buttons.
            case R.id.tv_play_pause:
            case R.id.tv_play_pause1:
                if (CliockNoMoreUtil.isFastClick()) {
                    if (!checkHostState(this, hostDevBean)) {
                        break;
                    }
                    if (flg_play_end) {
                        moveindex = 0;
                        tv_play_pause.setText(R.string.pause);
                        is_play_pause = true;
                        flg_isshow_when_click_homekey = true;
                        tv_play_pause1.setBackgroundResource(R.mipmap.play_recode_pause_land);
                        Util.setTextViewTopImage(PlayRecordActivity.this, tv_play_pause, R.mipmap.play_recode_pause);
                        ibtn_play_puase_center.setVisibility(View.VISIBLE);
                        startPlay();
                        return;
                    }
                    if (is_play_pause) {
                        tv_play_pause.setText(R.string.play);
                        is_play_pause = false;
                        flg_isshow_when_click_homekey = false;
                        tv_play_pause1.setBackgroundResource(R.mipmap.play_recode_play_land);
                        Util.setTextViewTopImage(PlayRecordActivity.this, tv_play_pause, R.mipmap.play_recode_play);
                        ibtn_play_puase_center.setVisibility(View.VISIBLE);
                    } else {
                        tv_play_pause.setText(R.string.pause);
                        is_play_pause = true;
                        flg_isshow_when_click_homekey = true;
                        tv_play_pause1.setBackgroundResource(R.mipmap.play_recode_pause_land);
                        Util.setTextViewTopImage(PlayRecordActivity.this, tv_play_pause, R.mipmap.play_recode_pause);
                        ibtn_play_puase_center.setVisibility(View.GONE);
                    }
                    pausePlay();
                }
                break;
            case R.id.tv_play_pre1:
            case R.id.tv_play_pre:
                playNextPre(false);
                break;
            case R.id.tv_play_next1:
            case R.id.tv_play_next:
                playNextPre(true);
                break;
            default:
                break;
        }
    }

    /**
     * Moves index by one and undoes the move at either end. It then marks a clip switch, loads the
     * new clip's time and type, and stops the current clip; the new clip starts when the stop
     * reply arrives (state 1 or 1292).
     */
    private void playNextPre(boolean flg) {
        if (CliockNoMoreUtil.isFastClick()) {
            if (!checkHostState(this, hostDevBean)) {
                return;
            }
            if (flg) { //next
                index++;
            } else { //pre
                index--;
            }
            if (index < 0) {
                IoCtrl.showMesg(PlayRecordActivity.this, getString(R.string.is_first_one));
                index++;
                return;
            }
            // With a list of 5, pressing next at index 4 gives 5, which equals the size, so a
            // message is shown and index goes back to 4.
            if (index == EventList00Activity.getSizeFromList()) {
                IoCtrl.showMesg(PlayRecordActivity.this, getString(R.string.video_play_lase_on));
                index--;
                return;
            }
            // Marks the coming end callback as a clip switch rather than a real end. stopPlay
            // below sets this back to true, so it is cleared again after the stop.
            is_end_flg_from_play_end = false;
            isClickPreNext = true;
            is_count_show_progress = false;
            if (flg_play_end) {
                tv_play_pause.setText(R.string.pause);
                is_play_pause = true;
                tv_play_pause1.setBackgroundResource(R.mipmap.play_recode_pause_land);
                Util.setTextViewTopImage(PlayRecordActivity.this, tv_play_pause, R.mipmap.play_recode_pause);
                ibtn_play_puase_center.setVisibility(View.GONE);
            }
            if (flg) {  //next
                Util.setTextViewTopImage(PlayRecordActivity.this, tv_play_next1, R.mipmap.play_recode_next_land);
                Util.setTextViewTopImage(PlayRecordActivity.this, tv_next, R.mipmap.play_recode_next_clicked);
            } else { //pre
                Util.setTextViewTopImage(PlayRecordActivity.this, tv_play_pre1, R.mipmap.play_recode_pre_land);
                Util.setTextViewTopImage(PlayRecordActivity.this, tv_pre, R.mipmap.play_recode_pre_clicked);
            }
            time_l = EventList00Activity.getPlayTimeFromList(index);
            // A null time from the list shows the last-item message and returns before the current
            // clip is stopped.
            if (time_l == null) {
                IoCtrl.showMesg(PlayRecordActivity.this, getString(R.string.video_play_lase_on));
                return;
            }
            eventtype = EventList00Activity.getPlaytypeFromList(index);
            // A new cancelable dialog replaces the field; the deferred start after the stop reply
            // dismisses it.
            progress_dialog = new ProgressDialogMesg(PlayRecordActivity.this, getString(R.string.dialog_loading), true);
            progress_dialog.show();
            time = new AVIOCTRLDEFs.STimeDay(time_l);
            tv_recode_time_val.setText(DateUtils.getLocalTime1(time.getTimeInMillis(), false));
            stopPlay();
            is_end_flg_from_play_end = false;
            // The new clip starts from second 0.
            moveindex = 0;
        }
    }

    /**
     * Progress worker; its loop runs while is_run is true and stops after back().
     */
    private final CountShowProgressThread countShowProgressThread = new CountShowProgressThread();

    /**
     * Gates both the one-second tick and onShowTimeScale. It starts true, is cleared while
     * dragging, switching clips or disconnected, and is toggled by pausePlay.
     */
    private boolean is_count_show_progress = true;

    /**
     * Returns true only for online 2. Online 1 shows a connecting message, 3 shows a dialog about
     * rebinding, and 0 shows a disconnected message; any other value, such as 5, returns false
     * silently.
     */
    public boolean checkHostState(Context context, CameraMate bean) {
        if (bean.online == 2) {
            return true;
        }
        if (bean.online == 1) {
            IoCtrl.showMesg(context, context.getString(R.string.connstus_connecting));
            return false;
        }
        if (bean.online == 3) {
            final DialogSingleButtonMesg dialogButton = DialogSingleButtonMesg.createDialogConfig();
            // The dialog is shown on this activity, not on the context argument.
            dialogButton.showDialog(this, getText(R.string.dialog_hint).toString(), getString(R.string.real_ac_rebang), getString(R.string.ok), v -> {
                dialogButton.dismissDialog();
            });
            return false;
        }

        if (bean.online == 0) {
            IoCtrl.showMesg(context, context.getString(R.string.connstus_disconnect));
        }
        return false;
    }

    private ConnectivityReceiver connectivityReceiver;

    /**
     * Sends a keep-alive with value 30 (logged as 30 s) and reposts itself every 25 seconds, so
     * each request goes out before the previous 30 runs out. onDestroy removes it, and case 2 of
     * the handler restarts it.
     */
    Runnable keepAliveRun = new Runnable() {
        @Override
        public void run() {
            LogBox.v("-----文件管理，下发30s保活指令");
            m_IpCamManager.sendCmd(CMDUtil.deviceKeepAliveReq(hostDevBean.did, 30));
            if (handler != null) {
                handler.postDelayed(this, 25 * 1000);
            }
        }
    };

    /**
     * Set when a broadcast finds no active network; the first mobile or Wi-Fi broadcast after it
     * triggers one reconnect.
     */
    boolean isNoNetNow = false;

    /**
     * After that reconnect, the next success event restarts playback at the saved position.
     */
    boolean isNetDo = false;

    /**
     * Mobile and Wi-Fi networks both go to doOnNetWork; other network types are ignored.
     */
    public class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent i) {
            ConnectivityManager con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = con.getActiveNetworkInfo();
            if (netInfo == null) {
                isNoNetNow = true;
                return;
            }
            int type = netInfo.getType();
            switch (type) {
                case ConnectivityManager.TYPE_MOBILE: {
                    doOnNetWork();
                    break;
                }
                case ConnectivityManager.TYPE_WIFI: {
                    doOnNetWork();
                    break;
                }
            }
        }
    }

    /**
     * Acts only after a no-network broadcast. It clears isNetDisconnect so that the next success
     * event does not reconnect a second time.
     */
    private void doOnNetWork() {
        if (isNoNetNow) {
            isNoNetNow = false;
            isNetDisconnect = false;
            keepSendConnect();
            isNetDo = true;
        }
    }

    /**
     * Sets four feature flags to true, stops the base connection, picks connect mode 94 or 126 by
     * device type, then connects on a pool thread so the main thread is not blocked. The result
     * comes back through onConnect.
     */
    private void keepSendConnect() {
        hostDevBean.isRulerViewFlag = true;
        hostDevBean.isSupportMonthFlag = true;
        hostDevBean.isSupportPlanFlag = true;
        hostDevBean.isCloudRecordFlag = true;
        m_IpCamManager.keepBaseconnetStop(hostDevBean.did);
        if (GGGGUtil.isGGGGType(hostDevBean.dev_type)) {
            m_IpCamManager.setconnectmodel(hostDevBean.did, 94);
        } else {
            m_IpCamManager.setconnectmodel(hostDevBean.did, 126);
        }
        ThreadManager.getThreadPollProxy().execute(() -> {
            m_IpCamManager.connect(hostDevBean.did, hostDevBean.pw);
        });
    }

    /**
     * Set in the connecting case when a low-power camera has no network, and read and cleared in
     * the success case.
     */
    boolean isNetDisconnect = false;
}
