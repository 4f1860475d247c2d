/*
 * Runs the live doorbell call screen for the one device whose id arrives in the "_did" intent
 * extra. It binds a GL view to that device's P2P stream, starts video and listening on resume, and
 * stops them on pause through hangUp. Library callbacks arrive through the implemented interfaces:
 * command replies become messages for the handler, while connection changes and mp4 or snapshot
 * results are posted to the UI thread. Shared state is the static flags recordOn, callAnswered,
 * micOn and hdQuality, plus the single loadingDialog field that each flow replaces. Two
 * self-reposting Runnables on the same handler count talk time and recording time, and a rotation
 * rebuilds the visible portrait or landscape controls from those flags.
 */
package com.belsato.hapseemate;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belsato.hapseemate.adapter.HelpDialog;
import com.belsato.hapseemate.adapter.InputDialog;
import com.belsato.hapseemate.adapter.ConfirmDialog;
import com.belsato.hapseemate.adapter.LoadingDialog;
import com.belsato.hapseemate.prefs.AppSettings;
import com.belsato.hapseemate.commutil.CommonUtil;
import com.belsato.hapseemate.device.DeviceInfo;
import com.belsato.hapseemate.registry.DeviceRegistry;
import com.belsato.hapseemate.util.ByteUtil;
import com.belsato.hapseemate.util.ToastUtil;
import com.ixrelor.ipcam.lib.control.Base_P2P_Api;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.ixrelor.ipcam.lib.control.Ret_Cmd;
import com.ixrelor.ipcam.lib.intface.RealLiveInfoInterface;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.OpenGLCameraInterface;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.OpenGLCameraView;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 可视门铃
 */
public class DoorbellActivity extends AppCompatActivity implements View.OnClickListener, IpCamInterFace, RealLiveInfoInterface, OpenGLCameraInterface {

    private Toolbar toolbar;
    private ImageView iv_recode_point;
    private LinearLayout ll_hand_up_answer, ll_door_info;
    /**
     * rl_lan_1 and rl_lan_2 are the landscape control bars. onViewClick slides them in and out,
     * and a switch to portrait hides them.
     */
    private RelativeLayout rl_title, rl_lan_1, rl_lan_2;
    /**
     * Portrait buttons and their counterparts ending in _lan are all bound. Each handler updates
     * whichever icon matches the current orientation, so both sets must stay in step with the
     * static flags.
     */
    private TextView tv_line, tv_fbl_val, tv_title, tv_fps, tv_onlines, tv_speed, tv_scale,
            tv_hand_up, tv_answer, tv_photo, tv_quality, tv_no_voice, tv_record,
            tv_photo_lan, tv_record_lan, tv_voice_lan, tv_hand_up_lan, tv_quality_lan,
            tv_doorbell_state, tv_recode_time, tv_no_voice_live, tv_photo_live, tv_record_live, tv_quality_live;
    private RelativeLayout rl_recode;
    private View inTitle;
    private OpenGLCameraView glCameraView;
    //所有控制对AIP进行封装
    private IpCamManager ipCamManager;
    /**
     * Holds the last quality value sent by setStreamQuality. When a reply with what 801 reports
     * success, the handler shows the HD label for 3 and the SD label for any other value.
     */
    private int streamType = 1;
    /**
     * Registry entry for deviceDid. Its status field, 0 to 3, gates recording through
     * checkDeviceState and is rewritten by onConnect.
     */
    private DeviceInfo deviceInfo;
    private String deviceDid;
    /**
     * Set by the first disconnect callback for this device and cleared when it comes back online.
     * It stops repeated disconnect callbacks from opening another dialog and hanging up again.
     */
    private boolean connecting = false;
    /**
     * Written by onVideoSizeChanged. recordVideo refuses to start a recording while either value
     * is still 0.
     */
    private int videoWidth, videoHeight;
    //是否要录像
    public static boolean recordOn = false,
            //接听
            callAnswered = false,
            //麦克风是否开启
            micOn = false,
            //是否处于高清
            hdQuality = false;

    //横竖屏 1：竖屏 2：横屏
    private int orientation = 1;

    /**
     * Scratch fields for the two timers. timerTask fills hours, minutes and seconds, and
     * recordTimerTask fills the record* trio, each worked out afresh from its own counter on every
     * tick.
     */
    private int hours, minutes, seconds, recordHours, recordMinutes, recordSecs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a manager, the activity finishes here before any layout is set, so onResume does
        // not call into ipCamManager.
        ipCamManager = IpCamManager.getInstance();
        if (ipCamManager == null) {
            ToastUtil.show(this, getString(R.string.init_fail));
            finish();
            return;
        }

        // getExtras() is null when the intent carries no extras, so every launch of this screen
        // must put the "_did" extra on the intent.
        deviceDid = getIntent().getExtras().getString("_did");
        Log.i("aaaa", "from push mesg---> did " + deviceDid);
        deviceInfo = DeviceRegistry.getDevice(deviceDid);
        // An id the registry does not know restarts the app at the splash screen. Returning before
        // setContentView leaves glCameraView null, which onDestroy checks before releasing it.
        if (deviceInfo == null) {
            startActivity(new Intent(DoorbellActivity.this, SplashScreenActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_door_bel);

        // Views must be bound before the stream is wired, because glCameraView is found in
        // initViews and used just below.
        initViews();
        ipCamManager.setRealLiveInfoInterface(deviceDid, this);
        Base_P2P_Api base_p2p_api = ipCamManager.getP2pApi(deviceDid);
        // The GL view is given frames, initialised and sized only when a P2P api exists for this
        // device. The frame listener is set on the api so decoded frames reach glCameraView.
        if (base_p2p_api != null) {
            base_p2p_api.setFrameChangeInterface(glCameraView);

            ipCamManager.useHardWayDecode(deviceDid, 1);
            glCameraView.initView(base_p2p_api);
            glCameraView.setOpenGLCamraInterface(this);
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            // Portrait size is the screen width by width*9/16 in integer maths. For example, a
            // 1080-pixel-wide screen gives 1080 x 607, since 9720/16 is 607.5 and the fraction is
            // dropped.
            glCameraView.setAutoSize(screenWidth, screenWidth * 9 / 16, true);
        }

        // The saved quality choice is read last. onResume uses it to pick stream value 3 or 1.
        hdQuality = AppSettings.isHdQuality();
    }

    private void handleBackPress() {
        // orientation starts at 1, which equals Configuration.ORIENTATION_PORTRAIT. Back therefore
        // finishes the screen until a configuration change reports landscape.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            finish();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Portrait is forced first, and after 2000 ms the request returns to sensor rotation.
            // Without the second call the screen would stay locked in portrait.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }, 2000);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true, so the system never finishes the activity itself and
        // handleBackPress decides instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
            return true;
        }
        // Only keys other than back are passed to the superclass.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //设置监听的类
        ipCamManager.setIpCamInterFace(this);
        // A new loading dialog is shown on every resume. The handler closes it when message 123456
        // arrives from onVideoSizeChanged or when a reply with what 801 arrives.
        loadingDialog = new LoadingDialog(this, getText(R.string.dialog_loading).toString(), false);
        loadingDialog.show();

        // hdQuality true sends stream value 3 and false sends 1. streamType keeps that value for
        // the handler's label update.
        setStreamQuality(hdQuality ? 3 : 1);

        startLiveStream();

        // Audio listening is turned on 200 ms after the video request rather than together with
        // it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ipCamManager.listen(deviceDid, true);
            }
        }, 200);
        // Resuming counts as answering the call. callAnswered then decides which live controls
        // onConfigurationChanged shows again.
        callAnswered = true;
        tv_answer.setVisibility(View.GONE);
        ll_hand_up_answer.setBottom(200);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // hangUp(false) stops video and listening and turns the mic off without finishing.
        // Recording state is left as it is.
        hangUp(false);
        ipCamManager.removeIpCamInterFace(this);
        // reset runs before setHdQuality, so the quality choice is written after the reset and
        // survives it.
        AppSettings.reset();
        AppSettings.setHdQuality(hdQuality);
    }

    /**
     * Undoes startLiveStream and also turns listening off. startLiveStream never turns listening
     * on, so callers that need audio call listen(true) after it.
     */
    private void stopLiveStream() {
        ipCamManager.readVideo(deviceInfo.did, false, (byte) 0, (byte) 0);
        glCameraView.startVideo(ipCamManager.getP2pApi(deviceInfo.did), false);
        ipCamManager.listen(deviceDid, false);
    }

    /**
     * Asks the device for video and starts the GL view drawing frames from the same P2P api. Audio
     * listening is left to the caller.
     */
    private void startLiveStream() {
        ipCamManager.readVideo(deviceInfo.did, true, (byte) 0, (byte) 0);
        glCameraView.startVideo(ipCamManager.getP2pApi(deviceInfo.did), true);
    }

    /**
     * Needs deviceInfo to be set already, because the title text comes from its name. The
     * toolbar's navigation click finishes directly without going through handleBackPress, so it
     * leaves even in landscape.
     */
    private void initViews() {
        tv_scale = (TextView) findViewById(R.id.tv_scale);
        inTitle = findViewById(R.id.in_title);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(deviceInfo.name);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DoorbellActivity.this.finish();
            }
        });

        glCameraView = (OpenGLCameraView) findViewById(R.id.glCameraView);
        tv_hand_up = (TextView) findViewById(R.id.tv_hand_up);
        tv_answer = (TextView) findViewById(R.id.tv_answer);
        tv_no_voice = (TextView) findViewById(R.id.tv_no_voice);
        tv_photo = (TextView) findViewById(R.id.tv_photo);
        tv_record = (TextView) findViewById(R.id.tv_record);
        tv_quality = (TextView) findViewById(R.id.tv_quality);
        tv_hand_up.setOnClickListener(this);
        tv_answer.setOnClickListener(this);
        tv_no_voice.setOnClickListener(this);
        tv_photo.setOnClickListener(this);
        tv_record.setOnClickListener(this);
        tv_quality.setOnClickListener(this);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        rl_lan_1 = (RelativeLayout) findViewById(R.id.rl_lan_1);
        rl_lan_2 = (RelativeLayout) findViewById(R.id.rl_lan_2);
        ll_hand_up_answer = (LinearLayout) findViewById(R.id.ll_hand_up_answer);
        ll_door_info = (LinearLayout) findViewById(R.id.ll_door_info);
        tv_photo_lan = (TextView) findViewById(R.id.tv_photo_lan);
        tv_record_lan = (TextView) findViewById(R.id.tv_record_lan);
        tv_voice_lan = (TextView) findViewById(R.id.tv_voice_lan);
        tv_hand_up_lan = (TextView) findViewById(R.id.tv_hand_up_lan);
        tv_quality_lan = (TextView) findViewById(R.id.tv_quality_lan);
        tv_photo_lan.setOnClickListener(this);
        tv_record_lan.setOnClickListener(this);
        tv_voice_lan.setOnClickListener(this);
        tv_hand_up_lan.setOnClickListener(this);
        tv_quality_lan.setOnClickListener(this);

        tv_fbl_val = (TextView) findViewById(R.id.tv_fbl_val);
        tv_fps = (TextView) findViewById(R.id.tv_fps);
        tv_onlines = (TextView) findViewById(R.id.tv_onlines);
        tv_speed = (TextView) findViewById(R.id.tv_speed);

        // The resolution label starts as fixed text. The handler replaces it with a string
        // resource once a quality reply reports success.
        tv_fbl_val.setText("标清");

        tv_doorbell_state = (TextView) findViewById(R.id.tv_doorbell_state);

        // The *_live fields are bound to the same ids as tv_no_voice, tv_photo, tv_record and
        // tv_quality, so each pair refers to one view.
        tv_no_voice_live = (TextView) findViewById(R.id.tv_no_voice);
        tv_photo_live = (TextView) findViewById(R.id.tv_photo);
        tv_record_live = (TextView) findViewById(R.id.tv_record);
        tv_quality_live = (TextView) findViewById(R.id.tv_quality);
        tv_line = (TextView) findViewById(R.id.tv_line);

        rl_recode = (RelativeLayout) findViewById(R.id.rl_recode);
        tv_recode_time = (TextView) findViewById(R.id.tv_recode_time);
        iv_recode_point = (ImageView) findViewById(R.id.iv_recode_point);
    }

    @Override
    public void onClick(View v) {
        // Portrait and landscape buttons that share an action fall into one case. Record and mic
        // have a separate case per orientation because each updates its own icon.
        switch (v.getId()) {
            // Hanging up clears callAnswered, restores the portrait background, and then finishes
            // through hangUp(true).
            case R.id.tv_hand_up:
            case R.id.tv_hand_up_lan:
                callAnswered = false;
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    rl_title.setBackgroundResource(R.mipmap.door_bell_bg);
                }
                hangUp(true);
                break;
            case R.id.tv_answer:
                // Answering hides the answer button, sets the title background to the translate
                // color and shows the live controls. showCallControls also restarts video.
                callAnswered = true;
                tv_answer.setVisibility(View.GONE);
                rl_title.setBackgroundColor(getResources().getColor(R.color.translate));
                ll_hand_up_answer.setBottom(200);
                showCallControls();
                break;
            // Only the portrait mic button reaches toggleMicrophone. The landscape one repeats
            // that logic further down with landscape icons.
            case R.id.tv_no_voice:
                toggleMicrophone();
                break;
            case R.id.tv_photo:
            case R.id.tv_photo_lan:
                // onSnapshot closes this dialog whatever the outcome: null bitmap, failed save or
                // success.
                loadingDialog = new LoadingDialog(this, getText(R.string.live_snapshooting).toString(), true);
                loadingDialog.show();
                glCameraView.snapShot();
                break;
            case R.id.tv_record:
                toggleRecord();
                break;
            case R.id.tv_record_lan:
                // The landscape record button flips recordOn and its own icon, then uses the same
                // recordVideo path as toggleRecord. As there, nothing changes while offline.
                if (!checkDeviceState(this, deviceInfo)) {
                    break;
                }
                recordOn = !recordOn;
                if (recordOn) {
                    CommonUtil.setTopIcon(this, tv_record_lan, R.mipmap.door_bell_lan_record_press);
                } else {
                    CommonUtil.setTopIcon(this, tv_record_lan, R.mipmap.door_bell_lan_record_select);
                }
                recordVideo(recordOn ? 0 : 1);
                break;
            case R.id.tv_quality:
            // Changing quality flips hdQuality, stops video and listening, and after 500 ms sends
            // the new stream value and restarts both. The dialog stays up until the handler closes
            // it.
            case R.id.tv_quality_lan:
                loadingDialog = new LoadingDialog(this, getText(R.string.dialog_setting).toString(), true);
                loadingDialog.show();
                hdQuality = !hdQuality;
                stopLiveStream();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setStreamQuality(hdQuality ? 3 : 1);
                        startLiveStream();
                        ipCamManager.listen(deviceDid, true);
                    }
                }, 500);
                break;
            case R.id.tv_voice_lan:
                // Same steps as toggleMicrophone with landscape icons. Turning on shows 00:00:00
                // and starts timerTask, turning off stops it and clears the count and text, and
                // speak follows the new micOn.
                micOn = !micOn;
                if (micOn) {
                    CommonUtil.setTopIcon(this, tv_voice_lan, R.mipmap.door_bell_lan_scilen_select);
                    tv_doorbell_state.setText("00:00:00");
                    handler.post(timerTask);
                } else {
                    CommonUtil.setTopIcon(this, tv_voice_lan, R.mipmap.door_bell_lan_scilen_press);
                    handler.removeCallbacks(timerTask);
                    timeText.setLength(0);
                    elapsedSeconds = 0;
                    tv_doorbell_state.setText("");
                }

                ipCamManager.speak(deviceDid, micOn);
                break;
            default:
                break;
        }
    }

    /**
     * The device state is checked first, so recordOn and the record icon only change when the
     * device is online.
     */
    private void toggleRecord() {
        if (!checkDeviceState(this, deviceInfo)) {
            return;
        }
        recordOn = !recordOn;
        if (recordOn) {
            CommonUtil.setTopIcon(this, tv_record, R.mipmap.door_bell_record_select);
        } else {
            CommonUtil.setTopIcon(this, tv_record, R.mipmap.door_bell_record_no_select);
        }
        // After the flip, recordOn true means start and gives flag 0, and false means stop and
        // gives flag 1, matching recordVideo's flag values.
        recordVideo(recordOn ? 0 : 1);
    }

    private void toggleMicrophone() {
        // handler.post runs timerTask at once, so it shows 00:00:00 from elapsedSeconds 0 and then
        // reposts itself every second. Turning off removes the pending run and zeroes the count,
        // so the next start begins at 00:00:00 again.
        micOn = !micOn;
        if (micOn) {
            CommonUtil.setTopIcon(this, tv_no_voice, R.mipmap.door_bell_scilen_no_select);
            tv_doorbell_state.setText("00:00:00");
            handler.post(timerTask);
        } else {
            CommonUtil.setTopIcon(this, tv_no_voice, R.mipmap.door_bell_scilen_select);
            handler.removeCallbacks(timerTask);
            timeText.setLength(0);
            elapsedSeconds = 0;
            tv_doorbell_state.setText("");
        }

        ipCamManager.speak(deviceDid, micOn);
    }

    /**
     * 通话控制按钮
     */
    public void showCallControls() {
        // Shows the four portrait live controls and restarts video. Listening is not touched here.
        tv_no_voice_live.setVisibility(View.VISIBLE);
        tv_photo_live.setVisibility(View.VISIBLE);
        tv_record_live.setVisibility(View.VISIBLE);
        tv_quality_live.setVisibility(View.VISIBLE);

        startLiveStream();
    }

    /**
     * 挂断
     */
    public void hangUp(boolean isManual) {
        //相关状态还原
        stopLiveStream();
        // Mic teardown runs only when the mic was on. It mirrors the off branch of
        // toggleMicrophone and picks the portrait or landscape icon by the current orientation.
        if (micOn) {
            micOn = !micOn;
            ipCamManager.speak(deviceDid, false);
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                CommonUtil.setTopIcon(this, tv_no_voice, R.mipmap.door_bell_scilen_select);
            } else {
                CommonUtil.setTopIcon(this, tv_voice_lan, R.mipmap.door_bell_lan_scilen_press);
            }
            handler.removeCallbacks(timerTask);
            timeText.setLength(0);
            elapsedSeconds = 0;
            tv_doorbell_state.setText("");
        }

        // Only a user hang-up passes true and finishes. onPause and the disconnect path pass false
        // so the screen stays open.
        if (isManual) {
            finish();
        }

    }

    /**
     * 设置清晰度
     */
    public void setStreamQuality(int quality) {
        // streamType is stored before sending so a later reply can be labelled. The request body
        // carries the device channel and the quality byte and is sent with 1002 and 800 in the
        // header.
        streamType = quality;
        byte[] bytes = AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq.parseContent(deviceInfo.channel, (byte) quality);
        CMD_Head headNet = new CMD_Head(deviceDid, 1002, 800, bytes);
        ipCamManager.sendCmd(headNet);
    }

    /**
     * 录像标识: 0:开始录像； 1:停止录像
     */
    private void recordVideo(int flag) {
        //先检查设备是否在线
        if (!checkDeviceState(this, deviceInfo)) {
            return;
        }

        // The name is built for both start and stop as record path + device name + "_" + current
        // millis + ".mp4", for example <path>Door_<millis>.mp4.
        String recordFileName = CommonUtil.getRecordPath(this, deviceDid) + deviceInfo.name + "_"
                + new Date().getTime() + ".mp4";
        if (flag == 0) {
            if (recordFileName != null) {
                loadingDialog = new LoadingDialog(this, getText(R.string.dialog_loading).toString(), true);
                loadingDialog.show();

                // A recording can start only after onVideoSizeChanged has reported a positive
                // size. Otherwise the start is undone: the dialog closes, recordOn goes back to
                // false and both record icons show their off state. On success the dialog waits
                // for onInitMp4Res.
                if (videoWidth > 0 && videoHeight > 0) {
                    ipCamManager.startRecode(deviceDid, true, recordFileName, videoWidth, videoHeight);
                } else {
                    ToastUtil.show(this, "视频的宽高有误");
                    loadingDialog.dismiss();
                    loadingDialog = null;
                    recordOn = false;
                    CommonUtil.setTopIcon(this, tv_record, R.mipmap.door_bell_record_no_select);
                    CommonUtil.setTopIcon(this, tv_record_lan, R.mipmap.door_bell_lan_record_select);
                }
            }
        } else {
            // Stopping hides the record indicator, stops the library recording, then removes
            // recordTimerTask and zeroes its counter so the next recording counts from 00:00:00.
            // The save toast shows without waiting for any callback.
            rl_recode.setVisibility(View.GONE);
            tv_recode_time.setVisibility(View.GONE);
            iv_recode_point.setVisibility(View.GONE);

            ipCamManager.startRecode(deviceDid, false, recordFileName, 0, 0);
            handler.removeCallbacks(recordTimerTask);
            recordTimeText.setLength(0);
            recordSeconds = 0;
            ToastUtil.show(this, getString(R.string.save_success));
        }
    }

    /**
     * One dialog slot shared by the resume, quality, snapshot, record and reconnect flows. Each
     * new flow overwrites it, and whoever dismisses it sets it back to null.
     */
    private LoadingDialog loadingDialog = null;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // orientation takes Configuration values here, so afterwards it matches the
        // ORIENTATION_PORTRAIT and ORIENTATION_LANDSCAPE checks elsewhere. The metrics are read
        // after the change, so width and height belong to the new orientation.
        orientation = newConfig.orientation;
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait shows the title, toolbar and bottom controls, hides the landscape bars and
            // leaves full screen. The live controls return only if the call was answered, and
            // icons and the record indicator are restored from micOn and recordOn.
            if (callAnswered) {
                tv_no_voice_live.setVisibility(View.VISIBLE);
                tv_photo_live.setVisibility(View.VISIBLE);
                tv_record_live.setVisibility(View.VISIBLE);
                tv_quality_live.setVisibility(View.VISIBLE);
                tv_doorbell_state.setVisibility(View.VISIBLE);
            }
            tv_line.setVisibility(View.VISIBLE);
            inTitle.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.VISIBLE);
            tv_title.setVisibility(View.VISIBLE);
            if (micOn) {
                CommonUtil.setTopIcon(this, tv_no_voice, R.mipmap.door_bell_scilen_no_select);
            } else {
                CommonUtil.setTopIcon(this, tv_no_voice, R.mipmap.door_bell_scilen_select);
            }
            if (recordOn) {
                rl_recode.setVisibility(View.VISIBLE);
                tv_recode_time.setVisibility(View.VISIBLE);
                iv_recode_point.setVisibility(View.VISIBLE);
                CommonUtil.setTopIcon(this, tv_record, R.mipmap.door_bell_record_select);
            } else {
                CommonUtil.setTopIcon(this, tv_record, R.mipmap.door_bell_record_no_select);
            }
            if (callAnswered) {
                rl_title.setBackgroundColor(getResources().getColor(R.color.translate));
            } else {
                rl_title.setVisibility(View.VISIBLE);
            }
            rl_lan_1.setVisibility(View.GONE);
            rl_lan_2.setVisibility(View.GONE);
            CommonUtil.setFullScreen(this, false);
            rl_title.setVisibility(View.VISIBLE);
            ll_hand_up_answer.setVisibility(View.VISIBLE);
            ll_door_info.setVisibility(View.VISIBLE);
            // Same 16:9 sizing as in onCreate, using the new portrait width.
            glCameraView.setAutoSize(screenWidth, screenWidth * 9 / 16, true);
        } else {
            // Landscape goes full screen, hides the portrait chrome and shows both landscape bars.
            // The landscape mic and record icons are set from the static flags, so a toggle made
            // in portrait shows here.
            tv_doorbell_state.setVisibility(View.GONE);
            tv_no_voice_live.setVisibility(View.INVISIBLE);
            tv_photo_live.setVisibility(View.GONE);
            tv_record_live.setVisibility(View.GONE);
            tv_quality_live.setVisibility(View.GONE);
            tv_line.setVisibility(View.GONE);
            inTitle.setVisibility(View.GONE);
            toolbar.setVisibility(View.GONE);
            tv_title.setVisibility(View.GONE);
            CommonUtil.setFullScreen(this, true);
            ll_hand_up_answer.setVisibility(View.GONE);
            ll_door_info.setVisibility(View.GONE);
            rl_lan_1.setVisibility(View.VISIBLE);
            rl_lan_2.setVisibility(View.VISIBLE);
            // Height fills the screen and width is height*16/9. For example, a 1080-pixel height
            // gives 1920 x 1080.
            glCameraView.setAutoSize(screenHeight * 16 / 9, screenHeight, true);
            if (micOn) {
                CommonUtil.setTopIcon(this, tv_voice_lan, R.mipmap.door_bell_lan_scilen_select);
            } else {
                CommonUtil.setTopIcon(this, tv_voice_lan, R.mipmap.door_bell_lan_scilen_press);
            }
            if (callAnswered) {
                rl_title.setVisibility(View.VISIBLE);
                rl_title.setBackgroundColor(getResources().getColor(R.color.translate));
            } else {
                rl_title.setVisibility(View.VISIBLE);
            }

            if (recordOn) {
                rl_recode.setVisibility(View.VISIBLE);
                tv_recode_time.setVisibility(View.VISIBLE);
                iv_recode_point.setVisibility(View.VISIBLE);
                CommonUtil.setTopIcon(this, tv_record_lan, R.mipmap.door_bell_lan_record_press);
            } else {
                CommonUtil.setTopIcon(this, tv_record_lan, R.mipmap.door_bell_lan_record_select);
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The interface callbacks this screen does not need are left empty.
     */
    @Override
    public void onTimeChanged(final long time) {

    }

    @Override
    public void onCmdOut(P2p_Action_Response p2p_action_response) {

    }

    @Override
    public void onCmdIn(P2p_Action_Response p2p_action_response) {
        // A null response is ignored. Otherwise the first ioCtrlType value becomes msg.what, and
        // the payload and device id travel in the Bundle under "resp" and "did", the keys the
        // handler reads.
        if (p2p_action_response == null)
            return;

        Ret_Cmd p2p_cmdIn = p2p_action_response.ret_CmdIn;

        byte[] data = p2p_cmdIn.data;
        int[] cmd = p2p_cmdIn.ioCtrlType;

        String did2 = p2p_action_response.did;
        Bundle b = new Bundle();
        b.putString("did", did2);
        b.putByteArray("resp", data);
        Message msg2 = handler.obtainMessage();
        msg2.what = cmd[0];
        msg2.setData(b);
        // Replies are forwarded for any device id. The handler drops only ids that are missing
        // from the registry.
        handler.sendMessage(msg2);
    }

    @Override
    public void onConnect(final P2p_Action_Response p2p_action_response) {
        if (p2p_action_response == null)
            return;

        final String did = p2p_action_response.did;

        Bundle b = new Bundle();
        b.putString("did", did);
        b.putByteArray("resp", null);

        // Work moves to the UI thread because every branch may touch views, dialogs or the shared
        // flags.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final DeviceInfo d = DeviceRegistry.getDevice(did);
                if (d == null) {
                    return;
                }

                // ret_Connect values 0, 1 and 2 set status 0, 1 and 2, and 3 sets status 3 and may
                // open the password prompt. checkDeviceState reacts to the same four status
                // values.
                switch (p2p_action_response.ret_Connect) {
                    case 0://Disconnect
                        d.status = 0;
                        if (did.equals(deviceInfo.did)) {
                            deviceInfo.status = 0;
                        }

                        // Only the first disconnect for this device acts, because connecting
                        // blocks repeats. A running recording is stopped with an empty file name
                        // and its timer and indicators are reset, then hangUp(false) stops the
                        // stream and mic without leaving.
                        if (did.equals(deviceDid) && !connecting) {
                            connecting = true;
                            loadingDialog = new LoadingDialog(DoorbellActivity.this, getText(R.string.dev_is_connectiong).toString(), false, 30);
                            loadingDialog.show();
                            if (recordOn) {
                                recordOn = !recordOn;
                                ipCamManager.startRecode(deviceDid, false, "", 0, 0);
                                rl_recode.setVisibility(View.GONE);
                                tv_recode_time.setVisibility(View.GONE);
                                iv_recode_point.setVisibility(View.GONE);
                                CommonUtil.setTopIcon(DoorbellActivity.this, tv_record, R.mipmap.door_bell_record_no_select);
                                CommonUtil.setTopIcon(DoorbellActivity.this, tv_record_lan, R.mipmap.door_bell_lan_record_select);
                                handler.removeCallbacks(recordTimerTask);
                                recordTimeText.setLength(0);
                                recordSeconds = 0;
                            }
                            hangUp(false);
                        }
                        break;
                    case 1://CONNECTING
                        d.status = 1;

                        if (did.equals(deviceInfo.did)) {
                            deviceInfo.status = 1;
                        }

                        break;
                    case 2://ONLINE
                        // deviceInfo goes to 2 whenever the ids match. For d, type "00" becomes
                        // online at once, while "A1" is held at 1 and an auth command with the
                        // encoded password is sent. Other types leave d.status unchanged.
                        if (did.equals(deviceInfo.did)) {
                            deviceInfo.status = 2;
                        }

                        if ("00".equals(d.type)) {
                            d.status = 2;
                        } else if ("A1".equals(d.type)) {
                            d.status = 1;
                            CMD_Head headNet = new CMD_Head(did, 0, 16, ToastUtil.CmdAuth.encode(d.password.getBytes()));
                            ipCamManager.sendCmd(headNet);
                        }

                        // This device coming back clears the connecting guard, restarts video and
                        // listening, and shows the online toast.
                        if (did.equals(deviceDid)) {
                            connecting = false;
                            startLiveStream();
                            ipCamManager.listen(deviceDid, true);
                            ToastUtil.show(DoorbellActivity.this, getString(R.string.device_online));
                        }

                        break;
                    case 3:
                        // Status 3 is stored for any device. The prompt opens only for this
                        // screen's device and only for type "00", and the return leaves the
                        // Runnable early for other devices.
                        d.status = 3;

                        if (!did.equals(deviceDid)) {
                            return;
                        }

                        if ("00".equals(d.type)) {
                            final InputDialog idlg1 = new InputDialog();
                            idlg1.show(DoorbellActivity.this, getString(R.string.host_input_correct_pwd), getString(R.string.cancel), getString(R.string.ok),
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            idlg1.dismiss();
                                        }
                                    },
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            // On OK the entered text becomes the password and the
                                            // status goes back to 1. For type "00" the device is
                                            // disconnected and then connected again with that
                                            // password.
                                            idlg1.dismiss();

                                            d.status = 1;
                                            d.password = idlg1.getInputText();
                                            if ("A1".equals(d.type)) {
                                                CMD_Head headNet = new CMD_Head(d.did, 0, 16, ToastUtil.CmdAuth.encode(d.password.getBytes()));
                                                ipCamManager.sendCmd(headNet);
                                            } else if ("00".equals(d.type)) {
                                                ipCamManager.disConnect(d.did);
                                                ipCamManager.connect(d.did, d.password);
                                            }
                                        }
                                    }
                            );
                        }
                        break;
                }

            }
        });
    }

    @Override
    public void onVideo(P2p_Action_Response p2p_action_response) {
    }

    @Override
    public void onDeviceMessage(String did) {

    }

    @Override
    public void onLanSearch(ArrayList<LanSearchData> arrayList) {

    }

    /**
     * 处理视频尺寸就绪和清晰度设置的回应
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 123456 comes from onVideoSizeChanged without a bundle, so it is handled
            // before the bundle is read. It sets the title background to the translate color and
            // closes any loading dialog.
            if (msg.what == 123456) {
                rl_title.setBackgroundColor(getResources().getColor(R.color.translate));
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                return;
            }
            Bundle b = msg.getData();
            byte[] data = b.getByteArray("resp");
            String did = b.getString("did");

            DeviceInfo d = DeviceRegistry.getDevice(did);
            // Messages from onCmdIn whose id is not in the registry are dropped here.
            if (d == null) {
                return;
            }

            // For what 801, the first int of the payload is the result and 0 means success. The
            // dialog closes either way, and any nonzero result only shows the failure toast.
            if (msg.what == 801) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                int result = ByteUtil.toInt(data, 0);
                if (result == 0) {
                    // streamType 3 shows the HD label and any other value shows SD. The labels are
                    // set from the value last sent, not from what the device reports.
                    if (streamType == 3) {
                        tv_fbl_val.setText(getString(R.string.live_quality_hd));
                        tv_quality_live.setText(getString(R.string.live_quality_hd));
                        tv_quality_lan.setText(getString(R.string.live_quality_hd));
                    } else {
                        tv_fbl_val.setText(getString(R.string.live_quality_sd));
                        tv_quality_live.setText(getString(R.string.live_quality_sd));
                        tv_quality_lan.setText(getString(R.string.live_quality_sd));
                    }
                } else {
                    ToastUtil.show(DoorbellActivity.this, getString(R.string.host_setting_fail));
                }
            }
        }
    };

    /**
     * Talk-timer state. elapsedSeconds counts ticks since the mic was turned on, and timeText is
     * reused for each formatted value.
     */
    private int elapsedSeconds = 0;
    private StringBuffer timeText = new StringBuffer();
    /**
     * Formats elapsedSeconds as HH:MM:SS with zero padding, then increments it and reposts itself
     * each second until removeCallbacks. For example, 3725 gives 3725%60 = 5, (3725/60)%60 = 2 and
     * 3725/3600 = 1, shown as 01:02:05. Hours never wrap, so 100 hours shows as 100.
     */
    private Runnable timerTask = new Runnable() {
        public void run() {
            timeText.setLength(0);
            seconds = (elapsedSeconds) % 60;
            minutes = ((elapsedSeconds) / 60) % 60;
            hours = elapsedSeconds / 3600;
            if (hours < 10) {
                timeText.append("0" + hours);
            } else {
                timeText.append(hours);
            }
            timeText.append(":");
            if (minutes < 10) {
                timeText.append("0" + minutes);
            } else {
                timeText.append(minutes);
            }
            timeText.append(":");
            if (seconds < 10) {
                timeText.append("0" + seconds);
            } else {
                timeText.append(seconds);
            }
            tv_doorbell_state.setText(timeText);
            elapsedSeconds++;

            // 继续发送
            handler.postDelayed(timerTask, 1000);
        }

    };

    /**
     * Recording-timer state. blinkOn flips on every tick, so iv_recode_point is visible one second
     * and gone the next.
     */
    private int recordSeconds = 0;
    private StringBuffer recordTimeText = new StringBuffer();
    private boolean blinkOn = false;
    /**
     * Uses the same HH:MM:SS formatting as timerTask for recordSeconds, so 59 shows 00:00:59 and
     * the next tick 00:01:00. It reposts every 1000 ms until recordVideo's stop branch or the
     * disconnect path removes it.
     */
    private Runnable recordTimerTask = new Runnable() {
        public void run() {
            recordTimeText.setLength(0);
            recordSecs = (recordSeconds) % 60;
            recordMinutes = ((recordSeconds) / 60) % 60;
            recordHours = recordSeconds / 3600;
            if (recordHours < 10) {
                recordTimeText.append("0" + recordHours);
            } else {
                recordTimeText.append(recordHours);
            }
            recordTimeText.append(":");
            if (recordMinutes < 10) {
                recordTimeText.append("0" + recordMinutes);
            } else {
                recordTimeText.append(recordMinutes);
            }
            recordTimeText.append(":");
            if (recordSecs < 10) {
                recordTimeText.append("0" + recordSecs);
            } else {
                recordTimeText.append(recordSecs);
            }
            tv_recode_time.setText(recordTimeText);
            if (blinkOn) {
                iv_recode_point.setVisibility(View.GONE);
            } else {
                iv_recode_point.setVisibility(View.VISIBLE);
            }
            blinkOn = !blinkOn;

            recordSeconds++;

            // 继续发送
            handler.postDelayed(recordTimerTask, 1000);
        }

    };

    @Override
    public void onUpdateFpsAndOnlines(final int fps, final int onlines, final int speed) {
        // Stats are updated only while in portrait, on the UI thread. Values that arrive in
        // landscape are dropped, not queued.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tv_fps.setText(fps + "fps");
                    tv_onlines.setText(onlines + "");
                    tv_speed.setText(speed + "kb/s");
                }
            });
        }
    }

    @Override
    public void onInitMp4Res(final int res) {
        // Result of starting a recording. 1 shows the record indicator and starts recordTimerTask
        // at once, and any other value only shows a failure toast. The dialog from recordVideo is
        // closed in both cases.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                if (res == 1) {
                    rl_recode.setVisibility(View.VISIBLE);
                    tv_recode_time.setVisibility(View.VISIBLE);
                    iv_recode_point.setVisibility(View.VISIBLE);

                    //开始录像计时
                    handler.post(recordTimerTask);
                } else {
                    ToastUtil.show(DoorbellActivity.this, getText(R.string.live_init_mp4_fail).toString());
                }
            }
        });
    }

    @Override
    public void onViewClick(View view, String videoBase64Data) {
        // In landscape a tap on the video toggles each bar with a slide animation, judged by that
        // bar's own current visibility. In portrait both bars are simply kept hidden.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (rl_lan_1.getVisibility() == View.VISIBLE) {//隐藏
                //从右往左
                hideWithAnimation(rl_lan_1, R.anim.anim_right_to_left_out);
            } else {
                //从左往右
                showOrHide(rl_lan_1, R.anim.anim_left_to_right_in_doorbell);
            }
            if (rl_lan_2.getVisibility() == View.VISIBLE) {
                //从左往右
                hideWithAnimation(rl_lan_2, R.anim.anim_left_to_right_out);
            } else {
                //从右往左
                showOrHide(rl_lan_2, R.anim.anim_right_to_left_in_doorbell);
            }
        } else {
            rl_lan_1.setVisibility(View.GONE);
            rl_lan_2.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the view VISIBLE when the animation starts and changes nothing at its end, so the view
     * stays shown.
     */
    private void showOrHide(final View view, int anim) {
        Animation animation = AnimationUtils.loadAnimation(this, anim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }

    // 播放动画后隐藏
    private void hideWithAnimation(final View view, int anim) {
        // The view stays visible for the length of the animation and is set to GONE only in
        // onAnimationEnd, so the slide-out is seen before the view disappears.
        Animation animation = AnimationUtils.loadAnimation(this, anim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }

    @Override
    public void onVideoSizeChanged(int videoWidth, int videoHeight) {
        // Stores the size for recordVideo's check, then signals 123456 so the UI work runs on the
        // main thread, where the handler was created with the activity.
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        handler.sendEmptyMessage(123456);
    }

    @Override
    public void onSnapshot(final Bitmap btmap) {
        // A null bitmap is reported at once. Otherwise the save runs on a new thread and both
        // outcomes return to the UI thread to close the dialog and toast. The file is the title
        // text + "_" + millis + ".png", and a false from saveBitmap shows the insert_sdcare
        // message.
        if (btmap != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String dir = CommonUtil.getSnapshotPath(DoorbellActivity.this, deviceDid);
                    String fileName = tv_title.getText().toString() + "_"
                            + new Date().getTime() + ".png";
                    if (CommonUtil.saveBitmap(btmap, dir, fileName)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                    loadingDialog = null;
                                }
                                ToastUtil.show(DoorbellActivity.this,
                                        getText(R.string.live_snapshoot_yes).toString());
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                    loadingDialog = null;
                                }
                                ToastUtil.show(DoorbellActivity.this,
                                        getText(R.string.insert_sdcare).toString());
                            }
                        });
                    }
                }
            }).start();

        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    ToastUtil.show(DoorbellActivity.this,
                            getText(R.string.live_snapshoot_no).toString());
                }
            });
        }
    }

    /**
     * 检查设备的连接状态
     * 如果设备已经离线，则提示重新连接设备
     */
    public boolean checkDeviceState(final Context context, final DeviceInfo deviceInfo) {
        // Returns true only for status 2. Every other status returns false after reacting: 1 shows
        // a connecting toast, 3 asks for a password and retries as onConnect does, and 0 offers to
        // reconnect. An unknown status just returns false.
        if (deviceInfo.status == 2) {
            return true;
        } else if (deviceInfo.status == 1) {
            ToastUtil.show(context, context.getString(R.string.connstus_connecting));
        } else if (deviceInfo.status == 3) {
            final InputDialog inputDialog = new InputDialog();
            inputDialog.show(context, getString(R.string.host_input_correct_pwd), getString(R.string.cancel), getString(R.string.ok),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            inputDialog.dismiss();
                        }
                    },
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            inputDialog.dismiss();

                            deviceInfo.status = 1;
                            deviceInfo.password = inputDialog.getInputText();
                            if ("A1".equals(deviceInfo.type)) {
                                CMD_Head headNet = new CMD_Head(deviceInfo.did, 0, 16, ToastUtil.CmdAuth.encode(deviceInfo.password.getBytes()));
                                ipCamManager.sendCmd(headNet);
                            } else if ("00".equals(deviceInfo.type)) {
                                ipCamManager.disConnect(deviceInfo.did);
                                ipCamManager.connect(deviceInfo.did, deviceInfo.password);
                            }
                        }
                    }
            );
        } else if (deviceInfo.status == 0) {
            // Confirming runs disConnect, initP2PApi and then connect with the stored password, in
            // that order, so the connection uses a freshly built P2P api.
            final ConfirmDialog dialog = new ConfirmDialog();
            dialog.show(context, context.getText(R.string.dialog_hint).toString(),
                    context.getString(R.string.check_host_state_tip),
                    context.getText(R.string.cancel).toString(),
                    context.getText(R.string.ok).toString(),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    },
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                            ipCamManager.disConnect(deviceInfo.did);
                            ipCamManager.initP2PApi(deviceInfo.did);
                            ipCamManager.connect(deviceInfo.did, deviceInfo.password);
                        }
                    }
            );

        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The GL view is released only if onCreate got far enough to bind it.
        if (glCameraView != null) {
            glCameraView.releaseGl();
        }
        // A recording still marked on goes through toggleRecord, which acts only if
        // checkDeviceState passes.
        if (recordOn) {
            toggleRecord();
        }
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_help, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Help opens the dialog but the item still goes to the superclass, whose return value is
        // passed back.
        if (id == R.id.action_help) {
            showHelpDialog();
        }

        return super.onOptionsItemSelected(item);
    }

    private void showHelpDialog() {
        // Builds one row per control in the order mic, quality, snapshot, record, answer, hang up.
        // Each map holds a "desc" string and an "icon" resource id for HelpDialog to display.
        List<Map<String, Object>> maples = new ArrayList<>();
        Map<String, Object> map_1 = new HashMap<>();
        map_1.put("desc", getString(R.string.You_can_open_or_close_your_microphone));
        map_1.put("icon", R.mipmap.door_bell_scilen_no_select_help);
        maples.add(map_1);
        Map<String, Object> map_2 = new HashMap<>();
        map_2.put("desc", getString(R.string.You_can_switch_display_quality_such_as_VGA_or_HD));
        map_2.put("icon", R.mipmap.door_bell_quality_no_select_help);
        maples.add(map_2);
        Map<String, Object> map_3 = new HashMap<>();
        map_3.put("desc", getString(R.string.You_can_save_a_image_by_snapshot));
        map_3.put("icon", R.mipmap.door_bell_photo_no_select_help);
        maples.add(map_3);
        Map<String, Object> map_4 = new HashMap<>();
        map_4.put("desc", getString(R.string.You_can_save_a_video_to_device_s_photos));
        map_4.put("icon", R.mipmap.door_bell_record_no_select_help);
        maples.add(map_4);
        Map<String, Object> map_5 = new HashMap<>();
        map_5.put("desc", getString(R.string.You_can_accept_calling_of_remote_doorbell));
        map_5.put("icon", R.mipmap.door_bell_answer_help);
        maples.add(map_5);
        Map<String, Object> map_6 = new HashMap<>();
        map_6.put("desc", getString(R.string.You_can_handup_calling_of_remote_doorbell));
        map_6.put("icon", R.mipmap.door_bell_hand_up_help);
        maples.add(map_6);
        HelpDialog helpDialog = new HelpDialog();
        helpDialog.show(this, maples);
    }

}
