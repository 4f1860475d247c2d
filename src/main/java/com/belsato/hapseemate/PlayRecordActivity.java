/*
 * Plays one recorded camera file from a device over the IpCamManager session, with pause, seek,
 * stepping to neighbouring recordings, snapshots and volume control. The device callbacks
 * onConnect and onCmdIn wrap each response in a Message for msgHandler, which runs on the UI
 * thread, updates the device's connectState and reacts to playback replies. User actions build
 * 24-byte little-endian control requests with buildCommand and send them as request type 794. The
 * flags switching, ignoreFinish, playFinished, playing and wantPlay link switchRecord,
 * stopPlayback, the device's stop reply and onPlayRecodeEnd. A switch therefore runs as stop, then
 * wait for the reply, then a one-second delay, then start. The seek bar counts seconds: file
 * length replies set its range, and onFrameDecoded advances it.
 */
package com.belsato.hapseemate;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belsato.hapseemate.adapter.HelpDialog;
import com.belsato.hapseemate.adapter.LoadingDialog;
import com.belsato.hapseemate.adapter.VerticalSeekBar;
import com.belsato.hapseemate.commutil.CommonUtil;
import com.belsato.hapseemate.device.DeviceInfo;
import com.belsato.hapseemate.registry.DeviceRegistry;
import com.belsato.hapseemate.util.ByteUtil;
import com.belsato.hapseemate.util.ToastUtil;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.ixrelor.ipcam.lib.control.Ret_Cmd;
import com.ixrelor.ipcam.lib.intface.PlayRecodeInterface;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.CameraViewListener;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.OpenGLCameraView;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Packet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity acts as the camera manager's connection and command listener (registered in
 * onResume) and as the playback listener (registered in initViews). It is also the gesture, click,
 * touch, seek bar and GL view listener for its own views, so most behaviour enters through the
 * callbacks below.
 */
public class PlayRecordActivity extends Activity implements GestureDetector.OnGestureListener, View.OnClickListener,
        View.OnTouchListener, SeekBar.OnSeekBarChangeListener, IpCamInterFace, PlayRecodeInterface,
        CameraViewListener {
    /**
     * Start time of the current recording. Its byte form is copied into every control request from
     * offset 12, and switchRecord replaces it with the time of the newly chosen entry.
     */
    private AVIOCTRLDEFs.STimeDay recordTime;
    private ImageButton helpButton;
    private int videoHeight;
    private RelativeLayout timeLayout;
    private VerticalSeekBar soundSeekBar;
    private TextView prevButton;
    private ImageButton centerPlayButton;
    private TextView nextButton;
    private OpenGLCameraView cameraView;
    private int videoWidth;
    private RelativeLayout menuLayout;
    private TextView prevLandButton;
    private RelativeLayout titleLayout;
    private TextView playPauseButton;
    private ImageButton leftButton;
    private String deviceId;
    private TextView soundSwitchButton;
    private TextView downloadButton;
    private TextView scaleText;
    private LoadingDialog loadingDialog = null;
    private IpCamManager camManager = null;
    private GestureDetector gestureDetector = new GestureDetector(this);
    /**
     * Starts at 1, which equals Configuration.ORIENTATION_PORTRAIT. onConfigurationChanged keeps
     * it current, and exitPlayer only finishes the activity while it is 1.
     */
    private int orientation = 1;
    /**
     * Landscape only: whether the title and menu overlays are shown. Each tap or view click flips
     * it and fades the overlays in or out to match.
     */
    private boolean controlsVisible = false;
    /**
     * Whether the controls currently show the playing state. The play buttons flip it, and the
     * finished reply and onPlayRecodeEnd clear it; while it is false ProgressTicker posts no
     * ticks.
     */
    private boolean playing = true;
    private TextView topLine;
    /**
     * Position of the current recording in EventList00Activity's list. switchRecord moves it by
     * one and undoes the move when it would leave the range 0 to count minus 1.
     */
    private int fileIndex = 0;
    private String deviceName = "";
    private DeviceInfo deviceInfo;
    /**
     * True from switchRecord until the device answers the stop request (command 1 in reply 795, or
     * message 1292). That reply clears it and schedules the start of the new file.
     */
    private boolean switching = false;
    private TextView resolutionText;
    private TextView nextLandButton;
    private RelativeLayout bottomMenu;
    private RelativeLayout qualityLayout;
    /**
     * Raw time bytes of the entry chosen by switchRecord. A new STimeDay is built from them to
     * replace recordTime.
     */
    private byte[] eventTimeBytes = new byte[8];
    private AudioManager audioManager = null;
    /**
     * Audio mode found in onCreate. onDestroy restores it after the activity has run in
     * MODE_RINGTONE.
     */
    private int savedAudioMode = AudioManager.MODE_NORMAL;
    /**
     * Set when the file ends or fails to open. While it is set, the play buttons call
     * startPlayback to replay from the start instead of sending a pause toggle.
     */
    private boolean playFinished = false;
    private boolean ignoreFinish = true;
    private TextView playPauseLandButton;
    /**
     * Kind of recording, taken from the intent or the event list. Control requests only tell 1
     * apart from every other value, -1 included.
     */
    private int eventType = -1;
    /**
     * Separates the first onResume, which starts the file, from later resumes, which only undo the
     * pause sent by onPause.
     */
    private boolean firstResume = true;
    /**
     * Whether the user wants playback running. onPause and onResume send the pause toggle only
     * while it is true, so their toggles pair up as pause then resume.
     */
    private boolean wantPlay = true;
    /**
     * Set by exitPlayer before finish(), so the onPause that follows does not send a pause toggle
     * after stopPlayback.
     */
    private boolean exiting = false;
    /**
     * Created while the activity is built, so messages run on the main thread and may touch views
     * directly. Each message carries the device id under did and the payload under resp. what
     * holds either the connect result from onConnect or the first command type from onCmdIn.
     * Messages for devices missing from DeviceRegistry are dropped.
     */
    private Handler msgHandler = new Handler() {

        @Override
        public void handleMessage (Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            byte[] respData = data.getByteArray("resp");
            String did = data.getString("did");
            DeviceInfo info = DeviceRegistry.get(did);
            if (info == null) return;
            switch (msg.what) {
                // Connect result 0: sets the device's state to 0. For this activity's device it
                // also shows the disconnected message and stops video reading and audio listening;
                // the connection itself is left to the manager.
                case 0:
                    info.connectState = 0;
                    if (did.equals(deviceInfo.uid)) {
                        ToastUtil.show(PlayRecordActivity.this, getString(R.string.connstus_disconnect));
                        stopListening();
                    }
                    break;
                case 1:
                    info.connectState = 1;
                    break;
                // When the P2P type is 1 the session is not yet usable. The state stays 1 and a
                // login command 16 with the encoded password is sent; its reply is handled by case
                // 16 below. Any other type counts as connected at once, state 2.
                case 2:
                    if (camManager.getP2PTypeByID(did) == 1) {
                        info.connectState = 1;
                        // 16: device login
                        CMD_Head verCmd = new CMD_Head(did, 0, 16,
                                ToastUtil.CmdAuth.encode(info.password.getBytes()));
                        camManager.sendCmd(verCmd);
                        Log.i("aaaa", "IOCTRL_DEV_LOGIN sent");
                        break;
                    }
                    if (did.equals(deviceId)) {
                        ToastUtil.show(PlayRecordActivity.this, getString(R.string.connstus_connected));
                    }
                    info.connectState = 2;
                    break;
                // Login reply. An int of 0 at offset 0 means accepted: state 2, and for this
                // device playback starts at once. Any other value sets state 3, which
                // checkConnected reports as a wrong password.
                case 16:
                    if (ByteUtil.toInt(respData, 0) == 0) {
                        info.connectState = 2;
                        if (did.equals(deviceId)) {
                            ToastUtil.show(PlayRecordActivity.this, getString(R.string.connstus_connected));
                            startPlayback();
                        }
                    } else {
                        info.connectState = 3;
                        if (did.equals(deviceId)) {
                            ToastUtil.show(PlayRecordActivity.this, getString(R.string.connstus_wrong_password));
                        }
                    }
                    break;
                // Connect result 3 only shows the wrong-password message for this device; the
                // stored state is left unchanged.
                case 3:
                    if (did.equals(deviceId)) {
                        ToastUtil.show(PlayRecordActivity.this, getString(R.string.connstus_wrong_password));
                    }
                    break;
                // Runs the same delayed restart as the stop reply below, but only while a switch
                // is pending. Clearing switching first means a second reply cannot start the file
                // twice.
                case 1292:
                    if (switching) {
                        switching = false;
                        // Waits one second before starting the new file. It then closes the
                        // loading dialog opened by switchRecord, puts back the normal prev/next
                        // icons and sends the start request built from the new recordTime.
                        msgHandler.postDelayed(new Runnable() {
                            @Override
                            public void run () {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                    loadingDialog = null;
                                }
                                CommonUtil.setDrawable(PlayRecordActivity.this, prevButton, R.mipmap.play_recode_pre);
                                CommonUtil.setDrawable(PlayRecordActivity.this, nextButton, R.mipmap.play_recode_next);
                                CommonUtil.setDrawable(PlayRecordActivity.this, prevLandButton, R.mipmap.play_recode_pre_normal_land);
                                CommonUtil.setDrawable(PlayRecordActivity.this, nextLandButton, R.mipmap.play_recode_next_normal_land);
                                startPlayback();
                            }
                        }, 1000);
                    }
                    break;
                // Re-enables the progress timer, the same effect as the seek reply handled under
                // 795.
                case 1297:
                    resumeTimer();
                    break;
                case 1290:
                    // playback file info: width, height and length in seconds
                    if (respData == null || respData.length < 20) break;
                    ByteUtil.toInt(respData, 0);
                    // Five ints are read: width at offset 4, height at 8 and length in seconds at
                    // 16. The ones at offsets 0 and 12 are read but not kept, and the 20-byte
                    // check above covers all five.
                    videoWidth = ByteUtil.toInt(respData, 4);
                    videoHeight = ByteUtil.toInt(respData, 8);
                    ByteUtil.toInt(respData, 12);
                    // The length sets the seek bar range and the total time text. For example, 125
                    // seconds gives 125/60 = 2 and 125%60 = 5, shown as 02:05.
                    int fileTime = ByteUtil.toInt(respData, 16);
                    resolutionText.setText(videoWidth + " x " + videoHeight);
                    playbackSeekBar.setMax(fileTime);
                    playbackSeekBar.setProgress(0);
                    totalTimeText.setText(new StringBuilder()
                            .append(fileTime / 60 < 10 ? "0" + fileTime / 60 : fileTime / 60).append(":")
                            .append(fileTime % 60 < 10 ? "0" + fileTime % 60 : fileTime % 60).toString());
                    currentTimeText.setText("00:00");
                    centerPlayButton.setVisibility(View.GONE);
                    // Turns on video reading, then audio listening, then GL rendering for the
                    // device, so frames start arriving at position 0.
                    camManager.readPlaybackVideo(deviceInfo.uid, true, 0);
                    camManager.listen(deviceInfo.uid, true);
                    cameraView.startVideo(camManager.getP2pApi(deviceInfo.uid), true);
                    break;
                case 795:
                    // record play control response
                    int cmd = Packet.byteArrayToInt_Little(respData, 0);
                    Packet.byteArrayToInt_Little(respData, 4);
                    switch (cmd) {
                        case 16:
                            Log.i("aaaa", "AVIOCTRL_RECORD_PLAY_START");
                            // A negative result at offset 4 means the device could not open the
                            // file. The file is marked finished, the error is shown and exitPlayer
                            // runs; in landscape exitPlayer only turns the screen back to
                            // portrait.
                            if (ByteUtil.toInt(respData, 4) < 0) {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                    loadingDialog = null;
                                }
                                playFinished = true;
                                ToastUtil.show(PlayRecordActivity.this, getString(R.string.play_record_file_error));
                                exitPlayer();
                            } else {
                                // Duration is a short at offset 8. When it is zero or negative,
                                // the seek bar range and total time text stay as a 1290 reply left
                                // them.
                                short dur = ByteUtil.toShort(respData, 8);
                                if (dur > 0) {
                                    timeLayout.setVisibility(View.VISIBLE);
                                    playbackSeekBar.setMax(dur);
                                    playbackSeekBar.setProgress(0);
                                    totalTimeText.setText(new StringBuilder()
                                            .append(dur / 60 < 10 ? "0" + dur / 60 : dur / 60).append(":")
                                            .append(dur % 60 < 10 ? "0" + dur % 60 : dur % 60).toString());
                                    currentTimeText.setText("00:00");
                                }
                                centerPlayButton.setVisibility(View.GONE);
                                camManager.listen(deviceInfo.uid, true);
                            }
                            break;
                        // Stop reply. It is ignored outside a switch; during one it runs the same
                        // one-second delayed restart as message 1292.
                        case 1:
                            Log.i("aaaa", "AVIOCTRL_RECORD_PLAY_STOP");
                            if (!switching) break;
                            switching = false;
                            msgHandler.postDelayed(new Runnable() {
                                @Override
                                public void run () {
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                        loadingDialog = null;
                                    }
                                    CommonUtil.setDrawable(PlayRecordActivity.this, prevButton, R.mipmap.play_recode_pre);
                                    CommonUtil.setDrawable(PlayRecordActivity.this, nextButton, R.mipmap.play_recode_next);
                                    CommonUtil.setDrawable(PlayRecordActivity.this, prevLandButton, R.mipmap.play_recode_pre_normal_land);
                                    CommonUtil.setDrawable(PlayRecordActivity.this, nextLandButton, R.mipmap.play_recode_next_normal_land);
                                    startPlayback();
                                }
                            }, 1000);
                            break;
                        // Pause toggle reply: it only closes a loading dialog that is still
                        // showing.
                        case 0:
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }
                            break;
                        // Seek reply: it closes the dialog and re-enables the timer that
                        // onStartTrackingTouch paused.
                        case 6:
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }
                            resumeTimer();
                            break;
                        // End of file reported by the device. Video reading, rendering and
                        // listening are stopped and the controls reset to play at 00:00, so the
                        // next press of play goes through startPlayback.
                        case 7:
                            playFinished = true;
                            wantPlay = false;
                            ToastUtil.show(PlayRecordActivity.this, getString(R.string.play_record_play_finished));
                            camManager.readPlaybackVideo(deviceId, false, 0);
                            cameraView.startVideo(camManager.getP2pApi(deviceInfo.uid), false);
                            camManager.listen(deviceInfo.uid, false);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run () {
                                    playPauseButton.setText(R.string.play);
                                    playing = false;
                                    currentTimeText.setText("00:00");
                                    playbackSeekBar.setProgress(0);
                                    playPauseLandButton.setBackgroundResource(R.mipmap.play_recode_play_land);
                                    CommonUtil.setDrawable(PlayRecordActivity.this, playPauseButton, R.mipmap.play_recode_play);
                                    centerPlayButton.setVisibility(View.VISIBLE);
                                }
                            });
                            break;
                    }
            }
        }
    };
    /**
     * Message 0 advances the seek bar by one second and rewrites the current time text from the
     * bar's value. ProgressBar clamps setProgress at max, so the text stops at the file length.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage (Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                case 0:
                    playbackSeekBar.setProgress(playbackSeekBar.getProgress() + 1);
                    int v = playbackSeekBar.getProgress();
                    // For example, progress 75 gives 75/60 = 1 and 75%60 = 15, shown as 01:15; any
                    // part below 10 gets a leading zero.
                    currentTimeText.setText(new StringBuilder().append(v / 60 < 10 ? "0" + v / 60 : v / 60).append(":")
                            .append(v % 60 < 10 ? "0" + v % 60 : v % 60).toString());
                    break;
            }
        }
    };
    private boolean busy = false;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_record_old);
        DisplayMetrics outMetrics = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(outMetrics);
        int screenWidth = outMetrics.widthPixels;
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        savedAudioMode = audioManager.getMode();
        // The mode switch lasts for the life of the activity; onDestroy restores savedAudioMode.
        audioManager.setMode(AudioManager.MODE_RINGTONE);
        camManager = IpCamManager.getInstance();
        // Without a manager the method returns here, so no extras are read and no views are bound.
        if (camManager == null) {
            ToastUtil.show(this, getString(R.string.init_fail));
            return;
        }
        // Expects the extras did, index, time and eventtype. The device must already be in
        // DeviceRegistry, because its name is read on the next lines without a null check.
        Bundle extras = getIntent().getExtras();
        this.deviceId = extras.getString("did");
        this.deviceInfo = DeviceRegistry.get(deviceId);
        this.deviceName = deviceInfo.name;
        this.fileIndex = extras.getInt("index");
        this.recordTime = new AVIOCTRLDEFs.STimeDay(extras.getByteArray("time"));
        this.eventType = extras.getInt("eventtype");
        // The dialog stays up until a video size arrives, the start reply reports an error, a
        // pause or seek reply comes back, or a switch restart closes it.
        loadingDialog = new LoadingDialog(PlayRecordActivity.this, getString(R.string.dialog_loading), false);
        loadingDialog.show();
        // Must run before setAutoSize, because initViews assigns cameraView.
        initViews();
        cameraView.setAutoSize(screenWidth, screenWidth * 9 / 16, true);
        cameraView.setOnTouchListener(this);
    }

    /**
     * Binds every view and listener, then ties the renderer to the device's P2P API: decoded
     * frames are sent to cameraView, and cameraView is set up from the same API. Needs camManager,
     * audioManager, deviceId and recordTime to be set first, as onCreate does.
     */
    private void initViews () {
        camManager.setPlayRecodeInterface(deviceId, this);
        scaleText = (TextView) findViewById(R.id.tv_scale);
        titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
        menuLayout = (RelativeLayout) findViewById(R.id.rl_menu);
        playPauseButton = (TextView) findViewById(R.id.tv_play_pause);
        playbackSeekBar = (SeekBar) findViewById(R.id.seekbar_playback);
        resolutionText = (TextView) findViewById(R.id.tv_fbl_val);
        recordTimeText = (TextView) findViewById(R.id.tv_recode_time_val);
        recordTimeText.setText(recordTime.getLocalTime());
        totalTimeText = (TextView) findViewById(R.id.tv_all_time);
        currentTimeText = (TextView) findViewById(R.id.tv_current_progress);
        playPauseButton.setOnClickListener(this);
        playbackSeekBar.setOnSeekBarChangeListener(this);
        cameraView = (OpenGLCameraView) findViewById(R.id.glPlayback);
        leftButton = (ImageButton) findViewById(R.id.ibtn_left);
        rightButton = (ImageButton) findViewById(R.id.ibtn_right);
        prevButton = (TextView) findViewById(R.id.tv_play_pre);
        downloadButton = (TextView) findViewById(R.id.tv_download);
        nextButton = (TextView) findViewById(R.id.tv_play_next);
        centerPlayButton = (ImageButton) findViewById(R.id.ibtn_play_puase_center);
        soundSwitchButton = (TextView) findViewById(R.id.tv_sound_switch);
        soundSeekBar = (VerticalSeekBar) findViewById(R.id.vseekbar_control_sound);
        // The volume bar uses the music stream's own range, so its steps match the device's volume
        // steps one to one.
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        soundSeekBar.setMax(maxVolume);
        soundSeekBar.setProgress(currentVolume);
        soundSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch (SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch (SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged (SeekBar seekBar, int progress, boolean fromUser) {
                // Position 0 shows the muted icon. Each change is written straight to the music
                // stream with the system volume panel shown.
                if (progress == 0) {
                    CommonUtil.setDrawable(PlayRecordActivity.this, soundSwitchButton, R.mipmap.play_recode_sound_min);
                } else {
                    CommonUtil.setDrawable(PlayRecordActivity.this, soundSwitchButton, R.mipmap.play_recode_sound);
                }
                if (audioManager != null) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress,
                            AudioManager.FLAG_SHOW_UI);
                }
            }
        });
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        centerPlayButton.setOnClickListener(this);
        soundSwitchButton.setOnClickListener(this);
        helpButton = (ImageButton) findViewById(R.id.ibtn_help);
        helpButton.setOnClickListener(this);
        bottomMenu = (RelativeLayout) findViewById(R.id.rl_b_menu);
        timeLayout = (RelativeLayout) findViewById(R.id.rl_time);
        topLine = (TextView) findViewById(R.id.tv_top_line);
        prevLandButton = (TextView) findViewById(R.id.tv_play_pre1);
        nextLandButton = (TextView) findViewById(R.id.tv_play_next1);
        playPauseLandButton = (TextView) findViewById(R.id.tv_play_pause1);
        prevLandButton.setOnClickListener(this);
        nextLandButton.setOnClickListener(this);
        playPauseLandButton.setOnClickListener(this);
        qualityLayout = (RelativeLayout) findViewById(R.id.rl_quality);
        camManager.getP2pApi(deviceId).setFrameChangeInterface(cameraView);
        camManager.useHardWayDecode(deviceId, 1);
        cameraView.initView(camManager.getP2pApi(deviceId));
        cameraView.setOpenGLCamraInterface(this);
    }

    /**
     * Registers for connection and command callbacks on every resume. The first resume starts the
     * file. Later resumes send the pause toggle again to undo the one onPause sent, but only if
     * the user had playback running.
     */
    @Override
    public void onResume () {
        super.onResume();
        camManager.setIpCamInterFace(this);
        if (firstResume) {
            startPlayback();
            firstResume = false;
        } else {
            if (wantPlay) {
                sendPlayPauseCmd();
            }
        }
    }

    /**
     * Pauses the device stream when the activity leaves the foreground. This is skipped during
     * exit, because stopPlayback has already stopped the stream.
     */
    @Override
    public void onPause () {
        super.onPause();
        if (!exiting && wantPlay) {
            sendPlayPauseCmd();
        }
    }

    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitPlayer();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * In portrait it stops playback, frees the GL view, unregisters and finishes. In landscape it
     * only forces portrait and hands orientation back to the sensor after one second, so a second
     * press is needed to leave.
     */
    private void exitPlayer () {
        if (orientation == 1) {
            exiting = true;
            // Clearing timerRunning ends the ProgressTicker loop after its current one-second
            // sleep.
            timerRunning = false;
            stopPlayback();
            // GL resources are released once, and the field is nulled so a repeated call skips the
            // release.
            if (cameraView != null) {
                cameraView.releaseGl();
                cameraView = null;
            }
            camManager.removeIpCamInterFace(this);
            finish();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            msgHandler.postDelayed(new Runnable() {
                @Override
                public void run () {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }, 1000);
        }
    }

    /**
     * Toggles FLAG_FULLSCREEN through the window attributes and FLAG_LAYOUT_NO_LIMITS through
     * add/clear, so landscape video can use the whole screen under the status bar.
     */
    private void setFullScreen (boolean enabled) {
        if (enabled) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * Restyles the existing views in place for the new orientation instead of rebuilding them. It
     * records the center button visibility, seek range, position and resolution text first and
     * puts them back at the end.
     */
    @Override
    public void onConfigurationChanged (Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int visibility = centerPlayButton.getVisibility();
        int max = playbackSeekBar.getMax();
        int progress = playbackSeekBar.getProgress();
        String resValue = resolutionText.getText().toString();
        orientation = getResources().getConfiguration().orientation;
        DisplayMetrics outMetrics = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            leftButton.setImageResource(R.mipmap.real_live_land_back);
            helpButton.setImageResource(R.mipmap.play_recode_shoot_land);
            bottomMenu.setVisibility(View.GONE);
            playPauseLandButton.setVisibility(View.VISIBLE);
            prevLandButton.setVisibility(View.VISIBLE);
            nextLandButton.setVisibility(View.VISIBLE);
            titleLayout.setBackgroundColor(getResources().getColor(R.color.half_translate_50));
            timeLayout.setBackgroundColor(getResources().getColor(R.color.half_translate_50));
            topLine.setVisibility(View.GONE);
            qualityLayout.setVisibility(View.GONE);
            recordTimeText.setTextColor(getResources().getColor(R.color.white));
            // Landscape video fills the screen height at 16:9. A height of 1080 gives 16*1080/9 =
            // 1920 pixels wide.
            cameraView.setAutoSize(16 * height / 9, height, true);
            setFullScreen(true);
            orientation = Configuration.ORIENTATION_LANDSCAPE;
            // The overlays start hidden in landscape; a tap on the video brings them back through
            // onSingleTapUp or onViewClick.
            menuLayout.setVisibility(View.GONE);
            titleLayout.setVisibility(View.GONE);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            leftButton.setImageResource(R.mipmap.ibtn_back_title);
            helpButton.setImageResource(R.mipmap.btn_help_other);
            timeLayout.setBackgroundColor(getResources().getColor(R.color.translate));
            titleLayout.setBackgroundColor(getResources().getColor(R.color.translate));
            bottomMenu.setVisibility(View.VISIBLE);
            playPauseLandButton.setVisibility(View.GONE);
            prevLandButton.setVisibility(View.GONE);
            nextLandButton.setVisibility(View.GONE);
            topLine.setVisibility(View.VISIBLE);
            qualityLayout.setVisibility(View.VISIBLE);
            recordTimeText.setTextColor(getResources().getColor(R.color.color_text_7c));
            cameraView.setAutoSize(width, 9 * width / 16, true);
            setFullScreen(false);
            orientation = Configuration.ORIENTATION_PORTRAIT;
            menuLayout.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.VISIBLE);
        }
        centerPlayButton.setVisibility(visibility);
        resolutionText.setText(resValue);
        playbackSeekBar.setMax(max);
        playbackSeekBar.setProgress(progress);
        // The total time is rebuilt from the saved max. For example, 3600 seconds shows 60:00.
        totalTimeText.setText(new StringBuilder()
                .append(max / 60 < 10 ? "0" + max / 60 : max / 60).append(":")
                .append(max % 60 < 10 ? "0" + max % 60 : max % 60).toString());
    }

    /**
     * Stops video reading and audio listening and disables the timer, but leaves the connection
     * and the device's playback state alone.
     */
    private void stopListening () {
        timerEnabled = false;
        camManager.readPlaybackVideo(deviceInfo.uid, false, 0);
        camManager.listen(deviceInfo.uid, false);
    }

    @Override
    public void onConnect (final P2p_Action_Response resp) {
        if (resp != null) {
            String did = resp.did;
            int connRet = resp.ret_Connect;
            Bundle data = new Bundle();
            data.putString("did", did);
            data.putByteArray("resp", null);
            Message msg = msgHandler.obtainMessage();
            msg.what = connRet;
            msg.setData(data);
            msgHandler.sendMessage(msg);
        }
    }

    @Override
    public void onCmdIn (final P2p_Action_Response resp) {
        if (resp != null) {
            Ret_Cmd cmdIn = resp.ret_CmdIn;
            byte[] data = cmdIn.data;
            int[] types = cmdIn.ioCtrlType;
            String did = resp.did;
            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", data);
            Message msg = msgHandler.obtainMessage();
            msg.what = types[0];
            msg.setData(bundle);
            msgHandler.sendMessage(msg);
        }
    }

    @Override
    protected void onDestroy () {
        if (audioManager != null) {
            audioManager.setMode(savedAudioMode);
        }
        msgHandler.removeCallbacksAndMessages(null);
        if (camManager != null) {
            camManager.removeIpCamInterFace(this);
        }
        super.onDestroy();
    }

    /**
     * Lays out 24 little-endian bytes: channel at 0, command at 4, seek second at 8, time bytes
     * from 12, and the type byte at 20. Unused bytes stay zero. For example, command 16 puts 10 00
     * 00 00 at offset 4. Time bytes longer than 12 would overflow into offset 24 and make put
     * throw.
     */
    private byte[] buildCommand (int channel, int command, int seekTime, byte[] timeBuf, byte eventType) {
        ByteBuffer bb = ByteBuffer.allocate(24);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.putInt(channel);
        bb.putInt(command);
        bb.putInt(seekTime);
        bb.put(timeBuf);
        bb.position(20);
        bb.put(eventType);
        bb.position(0);
        byte[] temp = new byte[bb.remaining()];
        bb.get(temp);
        return temp;
    }

    /**
     * Clears playFinished even when not connected. It sends start with seek 0 and the current
     * recordTime, then turns on video reading; the device answers with reply 795 and command 16.
     */
    private void startPlayback () {
        this.playFinished = false;
        if (!checkConnected(this, this.deviceInfo)) {
            return;
        }
        // eventType 1 maps to byte 1, and every other value maps to 2. The same mapping is used
        // for seek, stop and pause requests.
        int recType = this.eventType == 1 ? 1 : 2;
        // command 16: start playback
        byte[] cmd = buildCommand(this.deviceInfo.channel,
                16, 0, this.recordTime.toByteArray(), (byte) recType);
        // 794: record play control request
        CMD_Head req = new CMD_Head(this.deviceId, 0, 794, cmd);
        this.camManager.sendCmd(req);
        this.camManager.readPlaybackVideo(this.deviceInfo.uid, true, 0);
    }

    /**
     * Only point reaches the request, as the seek second at offset 8. The reply, 795 with command
     * 6, re-enables the timer.
     */
    private void seekPlayback (int start, int point) {
        if (!checkConnected(this, this.deviceInfo)) {
            return;
        }
        if (this.recordTime == null) {
            return;
        }
        Log.i("aaaa", "AVIOCTRL_RECORD_PLAY_SEEKTIME");
        int endFlag = this.eventType == 1 ? 1 : 2;
        // command 6: seek to the given second
        byte[] cmd = buildCommand(this.deviceInfo.channel,
                6, point, this.recordTime.toByteArray(), (byte) endFlag);
        CMD_Head req = new CMD_Head(this.deviceId, 0, 794, cmd);
        this.camManager.sendCmd(req);
    }

    private void stopPlayback () {
        if (!this.switching) {
            this.timerEnabled = false;
        }
        // Re-arms ignoreFinish so the next onPlayRecodeEnd() counts as a real finish,
        // except during a switch: switchRecord clears it just before calling here, so the stop it
        // triggers is swallowed once.
        if (!this.switching) {
            this.ignoreFinish = true;
        }
        // The stop request is sent only when connected, but video reading and audio listening are
        // turned off either way.
        if (checkConnected(this, this.deviceInfo)) {
            int endFlag = this.eventType == 1 ? 1 : 2;
            // command 1: stop playback
            byte[] cmd = buildCommand(this.deviceInfo.channel,
                    1, 0, this.recordTime.toByteArray(), (byte) endFlag);
            CMD_Head req = new CMD_Head(this.deviceId, 0, 794, cmd);
            this.camManager.sendCmd(req);
        }
        this.camManager.readPlaybackVideo(this.deviceInfo.uid, false, 0);
        this.camManager.listen(this.deviceInfo.uid, false);
    }

    /**
     * Stops the one-second ticks without touching the device stream, so the seek bar does not move
     * while the user drags it.
     */
    private void pauseTimer () {
        this.timerEnabled = false;
    }

    private void resumeTimer () {
        this.timerEnabled = true;
    }

    /**
     * The device request is the same for pause and resume, so the local state depends on calls
     * staying paired. timerEnabled flips before the connection check, so it flips even when no
     * request is sent.
     */
    private void sendPlayPauseCmd () {
        this.timerEnabled = !this.timerEnabled;
        if (!checkConnected(this, this.deviceInfo)) {
            return;
        }
        int endFlag = this.eventType == 1 ? 1 : 2;
        // command 0: toggle pause
        byte[] cmd = buildCommand(this.deviceInfo.channel,
                0, 0, this.recordTime.toByteArray(), (byte) endFlag);
        CMD_Head req = new CMD_Head(this.deviceId, 0, 794, cmd);
        this.camManager.sendCmd(req);
    }

    @Override
    public void onViewClick (View v, String tag) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (controlsVisible) {
                controlsVisible = false;
                // The fade-out listener makes the layouts visible when it starts, so the fade can
                // be seen, and hides them with GONE only at its end. One Animation object drives
                // both layouts.
                Animation alpha10 = AnimationUtils.loadAnimation(PlayRecordActivity.this,
                        R.anim.anim_alpha_1_to_0);
                alpha10.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart (Animation animation) {
                        menuLayout.setVisibility(View.VISIBLE);
                        titleLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat (Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd (Animation animation) {
                        menuLayout.setVisibility(View.GONE);
                        titleLayout.setVisibility(View.GONE);
                    }
                });
                titleLayout.startAnimation(alpha10);
                menuLayout.startAnimation(alpha10);
            } else {
                controlsVisible = true;
                titleLayout.setVisibility(View.VISIBLE);
                menuLayout.setVisibility(View.VISIBLE);
                Animation alpha01 = AnimationUtils.loadAnimation(PlayRecordActivity.this,
                        R.anim.anim_alpha_0_to_1);
                alpha01.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart (Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat (Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd (Animation animation) {
                    }
                });
                titleLayout.startAnimation(alpha01);
                menuLayout.startAnimation(alpha01);
            }
        } else {
            menuLayout.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * End-of-stream callback from the camera session. While ignoreFinish is false, as just after a switch,
     * it only re-arms the flag and keeps playing state. Otherwise it marks the file finished and
     * stops playback.
     */
    @Override
    public void onPlayRecodeEnd () {
        if (this.ignoreFinish) {
            this.playFinished = true;
            this.wantPlay = false;
            // stopPlayback runs here with switching false, so it also disables the timer. The UI
            // changes are posted with runOnUiThread rather than made directly.
            stopPlayback();
            runOnUiThread(new Runnable() {
                @Override
                public void run () {
                    playPauseButton.setText(R.string.play);
                    playing = false;
                    playPauseLandButton.setBackgroundResource(R.mipmap.play_recode_play_land);
                    CommonUtil.setDrawable(PlayRecordActivity.this, playPauseButton, R.mipmap.play_recode_play);
                    centerPlayButton.setVisibility(View.VISIBLE);
                }
            });
        } else {
            this.ignoreFinish = true;
        }
    }

    @Override
    public boolean onDown (MotionEvent e) {

        return false;
    }

    /**
     * The first reported size closes the loading dialog. The resolution text is rewritten only
     * when width or height differs from the stored values, such as those set by a 1290 reply.
     */
    @Override
    public void onVideoSizeChanged (int width, int height) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (videoWidth != width || videoHeight != height) {
            videoWidth = width;
            videoHeight = height;
            runOnUiThread(new Runnable() {
                @Override
                public void run () {
                    resolutionText.setText(videoWidth + " x " + videoHeight);
                }
            });
        }
    }

    @Override
    public void onShowPress (MotionEvent e0) {
    }

    /**
     * Same overlay toggle as onViewClick, for taps the gesture detector sees on cameraView. It
     * returns false.
     */
    @Override
    public boolean onSingleTapUp (MotionEvent e0) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (controlsVisible) {
                controlsVisible = false;
                Animation alpha10 = AnimationUtils.loadAnimation(PlayRecordActivity.this,
                        R.anim.anim_alpha_1_to_0);
                alpha10.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart (Animation animation) {
                        menuLayout.setVisibility(View.VISIBLE);
                        titleLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat (Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd (Animation animation) {
                        menuLayout.setVisibility(View.GONE);
                        titleLayout.setVisibility(View.GONE);
                    }
                });
                titleLayout.startAnimation(alpha10);
                menuLayout.startAnimation(alpha10);
            } else {
                controlsVisible = true;
                titleLayout.setVisibility(View.VISIBLE);
                menuLayout.setVisibility(View.VISIBLE);
                Animation alpha01 = AnimationUtils.loadAnimation(PlayRecordActivity.this,
                        R.anim.anim_alpha_0_to_1);
                alpha01.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart (Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat (Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd (Animation animation) {
                    }
                });
                titleLayout.startAnimation(alpha01);
                menuLayout.startAnimation(alpha01);
            }
        } else {
            menuLayout.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.VISIBLE);
        }
        return false;
    }

    @Override
    public boolean onTouch (View v, MotionEvent event) {
        // Every event is fed to the gesture detector and consumed, so this listener receives the
        // whole down-to-up sequence that tap detection needs.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void onLongPress (MotionEvent e) {
    }

    @Override
    public boolean onFling (MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onScroll (MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onFrameDecoded (long time) {
        runOnUiThread(new Runnable() {
            public void run () {
                int timeSecond = (int) time / 1000;
                playbackSeekBar.setProgress(timeSecond);
                int v = playbackSeekBar.getProgress();
                currentTimeText.setText(new StringBuilder()
                        .append(v / 60 < 10 ? "0" + v / 60 : v / 60).append(":")
                        .append(v % 60 < 10 ? "0" + v % 60 : v % 60).toString());
            }
        });
    }

    @Override
    public void onLanSearch (final ArrayList<LanSearchData> devicesInLan) {

    }

    @Override
    public void onClick (View v) {
        switch (v.getId()) {
            // In landscape this button acts as the snapshot button and shows the pressed snapshot
            // icon, matching the image onConfigurationChanged gives it. In portrait it opens the
            // help list.
            case R.id.ibtn_help:
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    loadingDialog = new LoadingDialog(PlayRecordActivity.this, getString(R.string.dialog_loading), true);
                    loadingDialog.show();
                    helpButton.setImageResource(R.mipmap.play_recode_shoot_land_clicked);
                    cameraView.snapShot2();
                } else {
                    showHelp();
                }
                break;
            case R.id.ibtn_left:
                exitPlayer();
                break;
            // Takes a snapshot of the current frame only when connected. The result comes back
            // through onSnapshot, which closes this dialog and resets the icons.
            case R.id.tv_download:
                if (checkConnected(this, this.deviceInfo)) {
                    loadingDialog = new LoadingDialog(PlayRecordActivity.this, getString(R.string.dialog_loading), true);
                    loadingDialog.show();
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        helpButton.setImageResource(R.mipmap.play_recode_shoot_land_clicked);
                    }
                    CommonUtil.setDrawable(PlayRecordActivity.this, downloadButton, R.mipmap.play_recode_shoot_clicked);
                    cameraView.snapShot2();
                }
                break;
            case R.id.tv_play_pause1:
            case R.id.tv_play_pause:
                if (!checkConnected(this, this.deviceInfo)) {
                    return;
                }
                // After the file has ended, play restarts it from the beginning with
                // startPlayback, because the device stream has already been stopped.
                if (this.playFinished) {
                    playPauseButton.setText(R.string.pause);
                    playing = true;
                    wantPlay = true;
                    playPauseLandButton.setBackgroundResource(R.mipmap.play_recode_pause_land);
                    CommonUtil.setDrawable(PlayRecordActivity.this, playPauseButton, R.mipmap.play_recode_pause);
                    centerPlayButton.setVisibility(View.GONE);
                    startPlayback();
                    break;
                }
                // Flips the playing state and both play buttons, then sends the single pause
                // toggle. wantPlay follows, so onPause and onResume respect the user's choice.
                if (playing) {
                    playPauseButton.setText(R.string.play);
                    playing = false;
                    wantPlay = false;
                    playPauseLandButton.setBackgroundResource(R.mipmap.play_recode_play_land);
                    CommonUtil.setDrawable(PlayRecordActivity.this, playPauseButton, R.mipmap.play_recode_play);
                    centerPlayButton.setVisibility(View.VISIBLE);
                } else {
                    playPauseButton.setText(R.string.pause);
                    playing = true;
                    wantPlay = true;
                    playPauseLandButton.setBackgroundResource(R.mipmap.play_recode_pause_land);
                    CommonUtil.setDrawable(PlayRecordActivity.this, playPauseButton, R.mipmap.play_recode_pause);
                    centerPlayButton.setVisibility(View.GONE);
                }
                sendPlayPauseCmd();
                break;
            // The center overlay button follows the same rules as the play/pause buttons.
            case R.id.ibtn_play_puase_center:
                if (!checkConnected(this, this.deviceInfo)) {
                    return;
                }
                if (this.playFinished) {
                    playPauseButton.setText(R.string.pause);
                    playing = true;
                    wantPlay = true;
                    playPauseLandButton.setBackgroundResource(R.mipmap.play_recode_pause_land);
                    CommonUtil.setDrawable(PlayRecordActivity.this, playPauseButton, R.mipmap.play_recode_pause);
                    centerPlayButton.setVisibility(View.GONE);
                    startPlayback();
                    break;
                }
                if (playing) {
                    playPauseButton.setText(R.string.play);
                    playing = false;
                    wantPlay = false;
                    playPauseLandButton.setBackgroundResource(R.mipmap.play_recode_play_land);
                    CommonUtil.setDrawable(PlayRecordActivity.this, playPauseButton, R.mipmap.play_recode_play);
                    centerPlayButton.setVisibility(View.VISIBLE);
                } else {
                    playPauseButton.setText(R.string.pause);
                    playing = true;
                    wantPlay = true;
                    playPauseLandButton.setBackgroundResource(R.mipmap.play_recode_pause_land);
                    CommonUtil.setDrawable(PlayRecordActivity.this, playPauseButton, R.mipmap.play_recode_pause);
                    centerPlayButton.setVisibility(View.GONE);
                }
                sendPlayPauseCmd();
                break;
            // The portrait and landscape buttons share one action.
            case R.id.tv_play_pre1:
            case R.id.tv_play_pre:
                switchRecord(false);
                break;
            case R.id.tv_play_next1:
            case R.id.tv_play_next:
                switchRecord(true);
                break;
            // Shows or hides the vertical volume bar. Volume changes themselves happen in that
            // bar's own listener.
            case R.id.tv_sound_switch:
                if (soundSeekBar.getVisibility() == View.GONE) {
                    soundSeekBar.setVisibility(View.VISIBLE);
                } else {
                    soundSeekBar.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Steps by one entry and rejects moves past either end. For example, with 5 entries at index
     * 4, next gives 5, which equals the count, so a message is shown and the index goes back to 4.
     */
    private void switchRecord (boolean next) {
        if (!checkConnected(this, this.deviceInfo)) {
            return;
        }
        if (next) {
            fileIndex++;
        } else {
            fileIndex--;
        }
        if (fileIndex < 0) {
            ToastUtil.show(PlayRecordActivity.this, getString(R.string.is_first_one));
            fileIndex++;
            return;
        } else if (fileIndex == EventList00Activity.getEventCount()) {
            ToastUtil.show(PlayRecordActivity.this, getString(R.string.video_play_lase_on));
            fileIndex--;
            return;
        }
        // Order matters: clear ignoreFinish and set switching before stopPlayback. stopPlayback
        // then keeps the timer and ignoreFinish as set here, and the device's stop reply sees
        // switching.
        this.ignoreFinish = false;
        // Set before stopPlayback so that stopPlayback leaves the timer and ignoreFinish as set
        // here, and the stop reply sees a pending switch.
        this.switching = true;
        this.timerEnabled = false;
        // A file that had finished gets its controls reset to the playing state, because the
        // switch will start the new file running.
        if (this.playFinished) {
            playPauseButton.setText(R.string.pause);
            playing = true;
            playPauseLandButton.setBackgroundResource(R.mipmap.play_recode_pause_land);
            CommonUtil.setDrawable(PlayRecordActivity.this, playPauseButton, R.mipmap.play_recode_pause);
            centerPlayButton.setVisibility(View.GONE);
        }
        if (next) {
            // The pressed icon stays on the button until the delayed restart after the stop reply
            // puts the normal icons back.
            CommonUtil.setDrawable(PlayRecordActivity.this, nextLandButton, R.mipmap.play_recode_next_land);
            CommonUtil.setDrawable(PlayRecordActivity.this, nextButton, R.mipmap.play_recode_next_clicked);
        } else {
            CommonUtil.setDrawable(PlayRecordActivity.this, prevLandButton, R.mipmap.play_recode_pre_land);
            CommonUtil.setDrawable(PlayRecordActivity.this, prevButton, R.mipmap.play_recode_pre_clicked);
        }
        this.eventTimeBytes = EventList00Activity.getUtcTime(this.fileIndex);
        // Without time bytes for the entry, a message is shown and the method returns before any
        // stop request is sent.
        if (this.eventTimeBytes == null) {
            ToastUtil.show(PlayRecordActivity.this, getString(R.string.video_play_lase_on));
            return;
        }
        this.eventType = EventList00Activity.getEventType(this.fileIndex);
        loadingDialog = new LoadingDialog(PlayRecordActivity.this, getString(R.string.dialog_loading), true);
        loadingDialog.show();
        this.recordTime = new AVIOCTRLDEFs.STimeDay(this.eventTimeBytes);
        this.recordTimeText.setText(this.recordTime.getLocalTime());
        // Stopping is the last step. The new file starts only from the stop reply handling in
        // msgHandler, after its one-second delay.
        stopPlayback();
    }

    public void onMessage (String path) {

    }

    /**
     * Receives the result of snapShot2. A null bitmap shows a failure message; otherwise the
     * bitmap is saved as PNG under the device's save path, and a failed save shows the storage
     * message.
     */
    public void onSnapshot (final Bitmap bm) {
        if (null == bm) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run () {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    ToastUtil.show(PlayRecordActivity.this, getString(R.string.live_snapshoot_no));
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        helpButton.setImageResource(R.mipmap.play_recode_shoot_land);
                    }
                    CommonUtil.setDrawable(PlayRecordActivity.this, downloadButton, R.mipmap.play_recode_shoot);
                }
            });
        } else {
            // The file name is the device name, or noName when the name is empty, plus an
            // underscore and the current time in milliseconds. For example,
            // Porch_1700000000000.png.
            boolean result = CommonUtil.saveBitmap(bm, CommonUtil.getSavePath(this, this.deviceId),
                    (deviceName == null || "".equals(deviceName)) ? "noName_" + new Date().getTime() + ".png"
                            : deviceName + "_" + new Date().getTime() + ".png");
            if (result) {
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run () {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        ToastUtil.show(PlayRecordActivity.this, getString(R.string.live_snapshoot_yes));
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            helpButton.setImageResource(R.mipmap.play_recode_shoot_land);
                        }
                        CommonUtil.setDrawable(PlayRecordActivity.this, downloadButton, R.mipmap.play_recode_shoot);
                        // The bitmap is recycled only after saving has finished, inside the
                        // UI-thread runnable.
                        if (bm != null) {
                            bm.recycle();
                        }
                    }
                });
            } else {
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run () {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        ToastUtil.show(PlayRecordActivity.this, getString(R.string.insert_sdcare));
                        CommonUtil.setDrawable(PlayRecordActivity.this, downloadButton, R.mipmap.play_recode_shoot);
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            helpButton.setImageResource(R.mipmap.play_recode_shoot_land);
                        }
                        if (bm != null) {
                            bm.recycle();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onCmdOut (final P2p_Action_Response resp) {

    }

    @Override
    public void onVideo (final P2p_Action_Response resp) {

    }

    @Override
    public void onProgressChanged (SeekBar seekBar, int progress, boolean fromUser) {
    }

    /**
     * Pausing the timer stops ticks from moving the bar under the user's finger. It resumes on the
     * seek reply.
     */
    @Override
    public void onStartTrackingTouch (SeekBar seekBar) {
        if (!checkConnected(this, this.deviceInfo)) {
            return;
        }
        if (seekBar.getId() == R.id.seekbar_playback) {
            pauseTimer();
        }
    }

    /**
     * Sends the bar position as a second. For example, a drag ending at 90 asks the device to seek
     * to second 90.
     */
    @Override
    public void onStopTrackingTouch (SeekBar seekBar) {
        if (!checkConnected(this, this.deviceInfo)) {
            return;
        }
        if (seekBar.getId() == R.id.seekbar_playback) {
            seekPlayback(0, seekBar.getProgress());
        }
    }

    /**
     * Only state 2 passes. States 1, 3 and 0 show connecting, wrong-password and disconnected
     * messages. Any other value is rejected without a message.
     */
    public boolean checkConnected (Context context, DeviceInfo device) {
        if (device.connectState == 2) {
            return true;
        } else if (device.connectState == 1) {
            ToastUtil.show(context, context.getString(R.string.connstus_connecting));
            return false;
        } else if (device.connectState == 3) {
            ToastUtil.show(context, context.getString(R.string.connstus_wrong_password));
            return false;
        } else if (device.connectState == 0) {
            ToastUtil.show(context, context.getString(R.string.connstus_disconnect));
            return false;
        }
        return false;
    }

    /**
     * Builds five help rows, each a map with desc text and icon resource, in the order play/pause,
     * previous, next, snapshot and volume, and shows them in HelpDialog.
     */
    private void showHelp () {
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("desc", getString(R.string.You_can_play_or_pause_this_video));
        map.put("icon", R.mipmap.play_recode_play);
        data.add(map);

        map = new HashMap<String, Object>();
        map.put("desc", getString(R.string.You_can_switch_to_play_the_last_video));
        map.put("icon", R.mipmap.play_recode_pre);
        data.add(map);

        map = new HashMap<String, Object>();
        map.put("desc", getString(R.string.You_can_switch_to_play_the_next_video));
        map.put("icon", R.mipmap.play_recode_next);
        data.add(map);

        map = new HashMap<String, Object>();
        map.put("desc", getString(R.string.You_can_save_a_image_by_snapshot));
        map.put("icon", R.mipmap.play_recode_shoot_land_clicked);
        data.add(map);

        map = new HashMap<String, Object>();
        map.put("desc", getString(R.string.You_can_adjust_the_volume_of_your_phone));
        map.put("icon", R.mipmap.play_recode_sound);
        data.add(map);

        HelpDialog help = new HelpDialog();
        help.show(this, data);
    }

    /**
     * Started nowhere in this class, so progress comes from the onFrameDecoded callback unless the
     * thread is started elsewhere.
     */
    private class ProgressTicker extends Thread {
        /**
         * Once a second it posts tick 0 to timerHandler while both timerEnabled and playing are
         * true. It keeps looping while paused and stops only after timerRunning turns false.
         */
        public void run () {
            while (timerRunning) {
                if (timerEnabled && playing) {
                    timerHandler.sendMessage(timerHandler.obtainMessage(0));
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Cleared by exitPlayer to end the ProgressTicker loop.
     */
    private boolean timerRunning = true;
    /**
     * Gates the ticks. The seek drag, switching and stopping clear it, the seek and 1297 replies
     * set it, and sendPlayPauseCmd flips it.
     */
    private boolean timerEnabled = true;
    private ProgressTicker progressTicker = new ProgressTicker();
    private ImageButton rightButton;
    private SeekBar playbackSeekBar;
    private TextView recordTimeText;
    private TextView totalTimeText;
    private TextView currentTimeText;

}
