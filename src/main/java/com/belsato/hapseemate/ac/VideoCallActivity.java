/*
 * Runs a two-way video call between the phone and a remote camera device. The device is identified
 * by deviceId and reached through the shared IpCamManager. A call either opens on a ringing screen
 * with a looping ringtone and a 30-second timeout, or goes straight into the call. Once answered,
 * the device's stream is drawn into textureCameraView, while phone preview frames go through a
 * HandlerThread into render(), which throttles them, rotates them and sends them as JPEG or
 * H.265/H.264 packets. Control runs from onConnect to loginDev; onCmdIn replies then start the
 * stream, the call, or the teardown. The flags isStartCall, isSwitchCamera, isNoNet and
 * cameraIsOpen are shared by the button handlers, the callbacks and the lifecycle methods.
 */
package com.belsato.hapseemate.ac;

import static com.belsato.own.app.OWN.own;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bean.Base_P2P_Api_Data;
import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.dialog.old.ProgressDialogMesg;
import com.belsato.own.box.DataTransUtil;
import com.belsato.own.box.IoCtrl;
import com.belsato.own.box.LogBox;
import com.belsato.own.box.PreferBox;
import com.belsato.own.box.ScreenUtils;
import com.belsato.own.box.Util;
import com.belsato.own.md.mate.CameraMate;
import com.belsato.video.H265Encode;
import com.ixrelor.ipcam.lib.control.Base_P2P_Api;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.Dy_P2P_Api;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.ixrelor.ipcam.lib.control.Ret_Cmd;
import com.ixrelor.ipcam.lib.intface.RealLiveInfoInterface;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.OpenGLCameraInfterface;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.TextureCameraView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * initCameraVideo registers the activity as the manager's IpCamInterFace, so onConnect and onCmdIn
 * may see events for any device; both handle only events whose did equals deviceId.
 */
public class VideoCallActivity extends AppCompatActivity implements IpCamInterFace {

    /**
     * These extra keys are used by startActivity below; a launch from a push notification carries
     * different keys ("pushflag" and "did"), which onCreate reads separately.
     */
    private static String DID_KEY = "did_key";
    private static String CALL_TYPE_KEY = "call_type_key";
    private static String PUSH_FLAG = "pushf";
    public static int WAIT_CALL_TYPE = 0;//等待接听类型
    public static int START_CALL_TYPE = 1;//已经接听类型
    private int callType;
    private String deviceId;
    /**
     * Goes into every call-control buffer as 0 when true and 1 when false; onCreate sets it from
     * whichever set of intent extras is present.
     */
    private boolean pushFlag = false;//触发端（true手机  false设备）

    private SurfaceView cameraSurfaceView;
    private SurfaceHolder surfaceHolder;
    private Camera camera;
    private Camera.Parameters parameters;
    private static String[] PERMISSION_CAMERA = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    private static int PERMISSION_CAMERA_REQUEST = 136;//请求码
    private static int PERMISSION_RECORD_AUDIO_REQUEST = 137;
    /**
     * Starts true even before any camera is opened; the on/off button toggles it, and switchCamera
     * does nothing while it is false.
     */
    private boolean cameraIsOpen = true;//镜头是否打开
    private ImageView ptzUp, ptzDown, ptzLeft, ptzRight;
    private ConnectivityReceiver connectivityReceiver;
    private ProgressDialogMesg progressDialog;
    /**
     * Passed directly to Camera.open; render also uses it to choose the rotation, turning by -90
     * degrees for index 1 and +90 for any other index.
     */
    private int nowCameraIndex = 1;//摄像头标志（0后置  1前置）

    /**
     * Created only on the ringing screen; it is cancelled by the answer button and again in
     * onDestroy.
     */
    private Timer waitCallTimer;
    private TimerTask waitCallTimerTask;

    private MediaPlayer callingVoicePlayer;

    /**
     * Builds the launch intent for non-push entry points; callType should be WAIT_CALL_TYPE or
     * START_CALL_TYPE, and anything other than WAIT is treated as an answered call.
     */
    public static void startActivity(Activity context, String did, int callType, boolean pushFlag) {
        Intent intent = new Intent(context, VideoCallActivity.class);
        intent.putExtra(DID_KEY, did);
        intent.putExtra(CALL_TYPE_KEY, callType);
        intent.putExtra(PUSH_FLAG, pushFlag);
        context.startActivity(intent);
    }

    /**
     * Process-wide singleton that owns the P2P sessions, so the connection for deviceId may
     * already exist when this screen opens.
     */
    private IpCamManager manager = null;
    private TextureCameraView textureCameraView;

    /**
     * Declared with the base type, but render casts it to Dy_P2P_Api to check and write the
     * outgoing video buffer, so the manager must return that subtype.
     */
    private Base_P2P_Api dyP2PApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_video_call);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Created first because onDestroy calls stopEnCode on it unconditionally, even when H.265
        // is never initialised.
        h265Encode = new H265Encode();
        manager = IpCamManager.getInstance();
        cameraSurfaceView = (SurfaceView) findViewById(R.id.phone_camera_video);
        textureCameraView = (TextureCameraView) findViewById(R.id.camera_video);
        // The assignment inside the condition sets pushFlag to true exactly when the "pushflag"
        // extra exists; push launches always open on the ringing screen.
        if (pushFlag = getIntent().hasExtra("pushflag")) {//推送来的
            callType = WAIT_CALL_TYPE;
            deviceId = getIntent().getStringExtra("did");
        } else {
            // Missing extras default to the ringing screen and to a device-triggered call.
            callType = getIntent().getIntExtra(CALL_TYPE_KEY, WAIT_CALL_TYPE);
            deviceId = getIntent().getStringExtra(DID_KEY);
            pushFlag = getIntent().getBooleanExtra(PUSH_FLAG, false);
        }
        //监听网络变化通过注册广播方式处理
        connectivityReceiver = new ConnectivityReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Unregistered in onDestroy; the receiver only updates isNoNet and isStartCall.
        registerReceiver(connectivityReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        switchCameraUI();
        offOnCameraUI();
        offOnMid();
        offOnVoice();
        callEndUI();
        // Sizes textureCameraView before initUIByType, because answering immediately binds the
        // view to the P2P stream.
        countCameraVideo();
        initUIByType();
        initPtzUI();
    }

    /**
     * Each arrow sends a movement code while it is pressed and code 0 on release. Per-device
     * preferences can swap directions: a nonzero "appisflp"+deviceId swaps codes 1 and 2 between
     * up and down, and a nonzero "appismirror"+deviceId swaps codes 3 and 6 between left and
     * right. For example, with appisflp set to 1, pressing up sends 2, the code down sends
     * normally.
     */
    private void initPtzUI() {
        ptzUp = (ImageView) findViewById(R.id.ptz_up);
        ptzDown = (ImageView) findViewById(R.id.ptz_down);
        ptzLeft = (ImageView) findViewById(R.id.ptz_left);
        ptzRight = (ImageView) findViewById(R.id.ptz_right);
        ptzUp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        ptzUp.setImageResource(R.mipmap.ic_video_ptz_up);
                        int isF = PreferBox.getInt("appisflp" + deviceId, 0);
                        ptzClick(isF == 0 ? 1 : 2);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Removing the image clears the pressed-state highlight set on
                        // ACTION_DOWN.
                        ptzUp.setImageBitmap(null);
                        ptzClick(0);
                        break;
                }
                // Returning true consumes ACTION_DOWN, which is needed for the view to receive the
                // matching ACTION_UP that sends the stop code.
                return true;
            }
        });
        ptzLeft.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        ptzLeft.setImageResource(R.mipmap.ic_video_ptz_left);
                        int isM = PreferBox.getInt("appismirror" + deviceId, 0);
                        ptzClick(isM == 0 ? 3 : 6);
                        break;
                    case MotionEvent.ACTION_UP:
                        ptzLeft.setImageBitmap(null);
                        ptzClick(0);
                        break;
                }
                return true;
            }
        });
        ptzDown.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        ptzDown.setImageResource(R.mipmap.ic_video_ptz_down);
                        int isF = PreferBox.getInt("appisflp" + deviceId, 0);
                        ptzClick(isF == 0 ? 2 : 1);
                        break;
                    case MotionEvent.ACTION_UP:
                        ptzDown.setImageBitmap(null);
                        ptzClick(0);
                        break;
                }
                return true;
            }
        });
        ptzRight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        ptzRight.setImageResource(R.mipmap.ic_video_ptz_right);
                        int isM = PreferBox.getInt("appismirror" + deviceId, 0);
                        ptzClick(isM == 0 ? 6 : 3);
                        break;
                    case MotionEvent.ACTION_UP:
                        ptzRight.setImageBitmap(null);
                        ptzClick(0);
                        break;
                }
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        cancelNotify();
    }

    /**
     * 开启监听
     */
    private void startListener() {
        manager.listen(deviceId, true);
    }

    /**
     * 停止监听
     */
    private void stopListener() {
        manager.listen(deviceId, false);
    }

    /**
     * 开启说话
     */
    private void startSpeak() {
        manager.speak(deviceId, true);
    }

    /**
     * 停止说话
     */
    private void stopSpeak() {
        manager.speak(deviceId, false);
    }

    /**
     * 开启等待接听超时
     */
    private void startVideoCallTimeOut() {
        // The task fires once after 30 000 ms with no answer, running on the Timer's own thread;
        // it stops the ringtone and finishes the activity.
        waitCallTimer = new Timer();
        waitCallTimerTask = new TimerTask() {
            @Override
            public void run() {
                stopCallingVoice();
                finish();
            }
        };
        waitCallTimer.schedule(waitCallTimerTask, 1000 * 30);
    }

    /**
     * 初始化等待接听音效
     */
    private void initCallingVoice() {
        try {
            // MediaPlayer.create returns null when it cannot create the player; the resulting
            // exception is caught, and the ringing screen then stays silent.
            callingVoicePlayer = MediaPlayer.create(VideoCallActivity.this, R.raw.calling_start);
            callingVoicePlayer.setLooping(true);
            callingVoicePlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止等待接听音效
     */
    private void stopCallingVoice() {
        // The field keeps its reference after release, and this method is reached from the
        // timeout, reject, answer, back, stop and device-status paths. Later calls therefore rely
        // on the catch block when stop is invoked on a released player.
        if (callingVoicePlayer != null) {
            try {
                callingVoicePlayer.stop();
                callingVoicePlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示超时提示
     */
    private void showTimeDialog() {
        // The dialog stays until onCmdIn receives a command of type 2, or until onDestroy.
        progressDialog = new ProgressDialogMesg(VideoCallActivity.this, ProgressDialog.STYLE_HORIZONTAL, getText(R.string.dialog_loading).toString(), true, 30);
        progressDialog.show();
    }

    /**
     * 关闭超时提示
     */
    private void hideTimeDialog() {
        // Can be called repeatedly; the field is cleared so a second call does nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    private String notifyId = "";

    /**
     * 移除指定推送消息
     */
    private void cancelNotify() {
        // Cancels the notification whose tag is the "notifyId" extra, using id 0; nothing happens
        // when the extra is absent.
        notifyId = getIntent().getStringExtra("notifyId");
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notifyId != null) {
            notificationManager.cancel(notifyId, 0);
        }
    }

    /**
     * 根据类型分别处理ui
     */
    private void initUIByType() {
        // The ringing branch shows the device name, plays the ringtone and arms the 30 s timeout.
        // Rejecting sends the end command with first argument 2 (isNotAPP false). Answering
        // cancels the timeout, switches to START_CALL_TYPE, sets up the stream and audio, and
        // swaps the layouts. No camera or microphone permission is requested there; that happens
        // when the device's 39234 reply reports status 0. The other branch requests both
        // permissions at once.
        if (callType == WAIT_CALL_TYPE) {
            TextView camera_name = (TextView) findViewById(R.id.camera_name);
            camera_name.setText(own().getHost(deviceId).name);
            initCallingVoice();
            findViewById(R.id.wait_video_call_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.video_calling_layout).setVisibility(View.GONE);
            findViewById(R.id.call_video_end).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopCallingVoice();
                    sendEndCallingCmd(false);
                    finish();
                }
            });
            findViewById(R.id.call_video_start).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (waitCallTimer != null) {
                        waitCallTimer.cancel();
                    }
                    callType = START_CALL_TYPE;
                    initCameraVideo();
                    stopCallingVoice();
                    startListener();
                    findViewById(R.id.wait_video_call_layout).setVisibility(View.GONE);
                    findViewById(R.id.video_calling_layout).setVisibility(View.VISIBLE);
                    // The start command goes out here only when the device is already at online
                    // status 2; otherwise onCmdIn sends it after the login reply.
                    if (own().getHost(deviceId).online == 2) {
                        sendStartCallingCmd(false);
                    }
                }
            });
            startVideoCallTimeOut();
        } else {
            findViewById(R.id.wait_video_call_layout).setVisibility(View.GONE);
            findViewById(R.id.video_calling_layout).setVisibility(View.VISIBLE);
            initCameraVideo();
            startListener();
            checkCameraRecordPermission();
        }
    }

    private H265Encode h265Encode;

    private void initH265() {
        // Width and height are 240 and 320 because render rotates the 320x240 preview by 90
        // degrees, producing 240x320 bitmaps for the encoder; encoding starts only if init
        // succeeds.
        if (h265Encode.init(240, 320)) {
            h265Encode.startEnCode();
        }
    }

    private void showH265InitSuccessToast() {
        Toast.makeText(VideoCallActivity.this, "h系列编码初始化成功", Toast.LENGTH_SHORT).show();
    }

    private void showH265InitFailToast() {
        Toast.makeText(VideoCallActivity.this, "h系列初始化失败，使用mjpeg", Toast.LENGTH_SHORT).show();
    }

    /**
     * 初始化上报video数据
     */
    private void initCameraVideo() {
        // Reuses the manager's P2P session for deviceId when one exists. Otherwise it creates the
        // session with device type "21" and connects with the host's password, and the login then
        // follows asynchronously through onConnect.
        showTimeDialog();
        manager.setIpCamInterFace(this);
        dyP2PApi = manager.getP2pApi(deviceId);
        if (dyP2PApi == null) {
            Util.onInitDatas();
            Base_P2P_Api_Data p2p_api_data = new Base_P2P_Api_Data();
            p2p_api_data.setDevType("21");
            manager.initP2PApi(deviceId, p2p_api_data);
            dyP2PApi = manager.getP2pApi(deviceId);
            manager.connect(deviceId, own().getHost(deviceId).pw);
        }
        // Copies the manager's current status into the host record, so the checks below and the
        // answer button see the live value.
        own().getHost(deviceId).online = manager.getConnectStatus(deviceId);
        //是h系列的情况下要另行处理
        isH265Encode = own().getHost(deviceId).isSupportH265;
        if (isH265Encode) {
            initH265();
        }
        LogBox.e("获取到的状态:" + own().getHost(deviceId).online);
        manager.setRealLiveInfoInterface(deviceId, new RealLiveInfoInterface() {
            @Override
            public void onUpdateFpsAndOnlines(int fps, int vid, int aid, int pts, int onlines) {
                LogBox.e("shot:" + onlines);
                // An onlines value of 2 here ends the call from the device side; callEndByDevice
                // sends the end command and finishes, then the message is posted to the UI thread.
                if (onlines == 2) {//提示对方断开
                    callEndByDevice();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            IoCtrl.showMesg(VideoCallActivity.this, getString(R.string.video_device_call_end));
                        }
                    });
                }
            }

            @Override
            public void onInitMp4Res(int respone) {

            }

            @Override
            public void onRecvAudioData(byte[] pbuf) {

            }
        });//实时查看fps
        manager.useHardWayDecode(deviceId, 2);
        // The texture view is bound to the session and set as its frame listener, so incoming
        // device frames are drawn there.
        textureCameraView.initView(dyP2PApi);
        dyP2PApi.setFrameChangeInterface(textureCameraView);
        // Status 2 is the value for which onConnect logs in. If the session already has it,
        // streaming starts now; otherwise loginDev and the 16-type reply in onCmdIn start it.
        if (own().getHost(deviceId).online == 2) {
            startLiveVideo();
        }
        textureCameraView.setOpenGLCamraInterface(new OpenGLCameraInfterface() {
            @Override
            public void onShowVideo(int videoWidth, int videoHeight) {

            }

            @Override
            public void onShowTimeScale(long timesecond) {

            }

            @Override
            public void onSnapshot(Bitmap snapbmp) {

            }

            @Override
            public void onScale(float scale) {

            }

            @Override
            public void onScaleFinish() {

            }

            @Override
            public void openGLClick(View v, String did) {

            }

            @Override
            public void openGLLongClick(View v, String did) {

            }

            @Override
            public void onDecodFail(String did) {

            }

            @Override
            public void onVideoFlowHas(boolean flowHas) {

            }
        });
        // The send handler must exist before any camera is opened, because startCamera's preview
        // callback posts every frame to videoSendHandler.
        initVideoSendHandle();
    }

    /**
     * Only read and written on the videoSend thread, through onPreviewData.
     */
    private long lastFpsTime = 0;

    private Handler videoSendHandler;

    private HandlerThread handlerThread;

    /**
     * Moves JPEG conversion and encoding off the camera callback thread; each message carries one
     * NV21 preview buffer, and the thread is quit in onDestroy.
     */
    private void initVideoSendHandle() {
        handlerThread = new HandlerThread("videoSend");
        handlerThread.start();
        videoSendHandler = new Handler(handlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                byte[] bitmapFlow = (byte[]) msg.obj;
                onPreviewData(bitmapFlow);
                return true;
            }
        });
    }

    /**
     * Lets through at most one frame per 100 ms, about 10 fps. For example, frames arriving at 0,
     * 40, 90 and 130 ms give: 0 renders and sets the timestamp, 40 and 90 are dropped (gaps under
     * 100), and 130 renders.
     */
    private void onPreviewData(byte[] bitmapFlow) {
        if (lastFpsTime != 0) {
            long nowFpsTime = System.currentTimeMillis();
            if (nowFpsTime - lastFpsTime >= 100) {
                lastFpsTime = nowFpsTime;
                render(bitmapFlow, System.nanoTime());
            }
        } else {
            lastFpsTime = System.currentTimeMillis();
            render(bitmapFlow, System.nanoTime());
        }
    }

    /**
     * 登录设备
     */
    private void loginDev() {
        // Sends command type 16 with a login buffer built from the host password bytes; onCmdIn
        // treats a type-16 reply whose first data byte is 0 as the signal to start the stream and
        // the call.
        CameraMate hostMate = own().getHost(deviceId);
        CMD_Head cmd_head = new CMD_Head(deviceId, 0, 16, IoCtrl.SLOGINReq.createBuff(hostMate.pw.getBytes(), 0));
        manager.sendCmd(cmd_head);
    }

    /**
     * 计算上报的view的高度，宽度是手机屏幕宽度
     */
    private void countCameraVideo() {
        int width = ScreenUtils.getScreenWidth(VideoCallActivity.this);
        // The height is width times 0.5625, a 16:9 box; for example, a 1080-pixel-wide screen
        // gives 607 (607.5 truncated by the int cast).
        int height = (int) (width * 0.5625f);
        LogBox.e("height:" + height);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) textureCameraView.getLayoutParams();
        layoutParams.height = height;
        textureCameraView.setLayoutParams(layoutParams);
        textureCameraView.setAutoSize(width, height, false);
        textureCameraView.setScaleX(1.00001f);
    }

    /**
     * 切换摄像头
     */
    private void switchCameraUI() {
        TextView switchCamera = (TextView) findViewById(R.id.switch_camera);
        switchCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchCamera();
            }
        });
    }

    /**
     * 是否开启声音，实际是停止和开启监听
     */
    private void offOnVoice() {
        // The listener keeps its own state, starting true to match the startListener call made
        // when a call begins. setCompoundDrawables draws nothing without bounds, so setBounds is
        // called first.
        TextView voice = (TextView) findViewById(R.id.voice);
        voice.setOnClickListener(new View.OnClickListener() {
            boolean voiceIsOpen = true;

            @Override
            public void onClick(View v) {
                if (voiceIsOpen) {
                    Drawable drawable = getResources().getDrawable(R.mipmap.ic_call_voice_close);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    voice.setCompoundDrawables(null, drawable, null, null);
                    stopListener();
                    voiceIsOpen = false;
                } else {
                    Drawable drawable = getResources().getDrawable(R.mipmap.ic_call_voice);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    voice.setCompoundDrawables(null, drawable, null, null);
                    startListener();
                    voiceIsOpen = true;
                }
            }
        });
    }

    /**
     * 是否开启说话，实际是停止和开启临时说话
     */
    private void offOnMid() {
        // Turning speech back on goes through the microphone permission check, so speaking resumes
        // only once permission is granted; the icon flips regardless.
        TextView mid = (TextView) findViewById(R.id.mid);
        mid.setOnClickListener(new View.OnClickListener() {
            boolean midIsOpen = true;

            @Override
            public void onClick(View v) {
                if (midIsOpen) {
                    stopSpeak();
                    midIsOpen = false;
                    Drawable drawable = getResources().getDrawable(R.mipmap.ic_call_mid_close);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mid.setCompoundDrawables(null, drawable, null, null);
                } else {
                    checkRecordAudioPermission();
                    midIsOpen = true;
                    Drawable drawable = getResources().getDrawable(R.mipmap.ic_call_mid);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mid.setCompoundDrawables(null, drawable, null, null);
                }
            }
        });
    }

    /**
     * 开启关闭本地摄像头上报
     */
    private void offOnCameraUI() {
        // Turning the camera off hides the preview and sends device command 3 through closeCamera;
        // turning it on reopens the camera and sends command 4. Both paths set isSwitchCamera so
        // the device's next 39234 reply is skipped rather than read as call status.
        TextView offon_camera = (TextView) findViewById(R.id.offon_camera);
        offon_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cameraIsOpen) {
                    cameraSurfaceView.setVisibility(View.INVISIBLE);
                    closeCamera();
                    cameraIsOpen = false;
                    Drawable drawable = getResources().getDrawable(R.mipmap.ic_call_camera_close);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    offon_camera.setCompoundDrawables(null, drawable, null, null);
                } else {
                    cameraSurfaceView.setVisibility(View.VISIBLE);
                    openCamera();
                    cameraIsOpen = true;
                    Drawable drawable = getResources().getDrawable(R.mipmap.ic_call_camera);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    offon_camera.setCompoundDrawables(null, drawable, null, null);
                }
            }
        });
    }

    /**
     * 设备挂断电话
     */
    private void callEndByDevice() {
        // Also used by the hang-up button. It stops audio both ways and sends the end command with
        // first argument 0 (isNotAPP true). It then stops the stream, releases the camera and
        // finishes.
        stopListener();
        stopSpeak();
        sendEndCallingCmd(true);
        stopLiveVideo();
        closeCameraOnly();
        finish();
    }

    /**
     * 结束本次通话
     */
    private void callEndUI() {
        TextView end = (TextView) findViewById(R.id.call_end);
        end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callEndByDevice();
            }
        });
    }

    /**
     * 6.0以上动态权限需要进行申请
     */
    private void checkCameraPermission() {
        // Opens the camera at once if permission is already held; otherwise the result arrives in
        // onRequestPermissionsResult with code 136.
        if (ContextCompat.checkSelfPermission(VideoCallActivity.this,
                PERMISSION_CAMERA[0]) == PackageManager.PERMISSION_GRANTED) {
            initCamera();
        } else {
            //请求权限
            ActivityCompat.requestPermissions(VideoCallActivity.this, new String[]{PERMISSION_CAMERA[0]},
                    PERMISSION_CAMERA_REQUEST);
        }
    }

    /**
     * Starts speaking at once if the microphone is allowed; otherwise the result arrives with code
     * 137.
     */
    private void checkRecordAudioPermission() {
        if (ContextCompat.checkSelfPermission(VideoCallActivity.this,
                PERMISSION_CAMERA[1]) == PackageManager.PERMISSION_GRANTED) {
            startSpeak();
        } else {
            ActivityCompat.requestPermissions(VideoCallActivity.this, new String[]{PERMISSION_CAMERA[1]},
                    PERMISSION_RECORD_AUDIO_REQUEST);
        }
    }

    /**
     * 申请摄像头和录音权限
     */
    private void checkCameraRecordPermission() {
        // A combined request with code 100 is made only when both permissions are missing. If just
        // one is missing, the individual checks run: the granted one acts now and only the missing
        // one is requested. For example, with the camera granted and the microphone denied,
        // initCamera runs now and a 137 request is made.
        if (ContextCompat.checkSelfPermission(VideoCallActivity.this,
                PERMISSION_CAMERA[0]) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(VideoCallActivity.this,
                PERMISSION_CAMERA[1]) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(VideoCallActivity.this, PERMISSION_CAMERA, 100);
        } else {
            checkCameraPermission();
            checkRecordAudioPermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as when the request is interrupted, leaves both camera and speech
        // off.
        if (grantResults.length > 0) {
            LogBox.e("requestCode:" + requestCode + ",grantResults:" + grantResults[0] + " " + grantResults.length);
            // For code 100, index 0 is the camera and index 1 the microphone, following the order
            // of PERMISSION_CAMERA.
            if (grantResults.length == 2 && requestCode == 100) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {//允许了摄像头权限
                    initCamera();
                }
                if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {//允许了录音权限
                    startSpeak();
                }
                return;
            }
            switch (requestCode) {
                case 136://摄像头权限响应
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {//允许了摄像头权限
                        initCamera();
                    }
                    break;
                case 137://录音权限申请
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {//允许了录音权限
                        startSpeak();
                    }
                    break;
            }
        }
    }

    private int count = 0;

    /**
     * 打开摄像头
     */
    private void initCamera() {
        // Resetting count restarts the outgoing frame sequence numbers at 1 for the new camera
        // session.
        count = 0;
        surfaceHolder = cameraSurfaceView.getHolder();
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(@NonNull SurfaceHolder holder) {

            }

            @Override
            public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
                // The current camera is released before reopening, because Camera.open fails while
                // the same camera is still held; this runs on every surface size change.
                closeCameraOnly();
                camera = getCamera(nowCameraIndex);
                startCamera();
            }

            @Override
            public void surfaceDestroyed(@NonNull SurfaceHolder holder) {

            }
        });
        // If the surface already exists the camera opens at once; otherwise surfaceChanged opens
        // it later.
        if (surfaceHolder.getSurface() != null) {
            closeCameraOnly();
            camera = getCamera(nowCameraIndex);
            startCamera();
        }
    }

    private void startCamera() {
        if (camera != null) {
            try {
                // Each preview buffer is posted to the videoSend thread, and onPreviewData decides
                // whether to encode it.
                camera.setPreviewCallback(new Camera.PreviewCallback() {
                    @Override
                    public void onPreviewFrame(byte[] data, Camera camera) {
                        Message message = videoSendHandler.obtainMessage();
                        message.obj = data;
                        videoSendHandler.sendMessage(message);
                    }
                });
                // Rotates only the on-screen preview; the frames sent to the device are rotated
                // separately in render.
                camera.setDisplayOrientation(90);
                parameters = camera.getParameters();
                parameters.setPreviewFormat(ImageFormat.NV21);
                // render assumes exactly 320x240 NV21 buffers, so the format and size here must
                // match its hardcoded dimensions.
                parameters.setPreviewSize(320, 240);
                camera.setParameters(parameters);
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when the camera cannot be opened, for example when it is busy or the index does
     * not exist; startCamera then does nothing.
     */
    private Camera getCamera(int cameraIndex) {
        Camera cam = null;
        try {
            cam = Camera.open(cameraIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cam;
    }

    private void switchCamera() {
        // Only the local camera changes here; unlike the on/off button, no command is sent to the
        // device and isSwitchCamera is left unchanged.
        if (!cameraIsOpen) {
            return;
        }
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // CAMERA_FACING_FRONT is 1 and CAMERA_FACING_BACK is 0, so this toggles between the two
        // indexes Camera.open receives.
        if (nowCameraIndex == Camera.CameraInfo.CAMERA_FACING_FRONT) {//0 后置 1 前置
            nowCameraIndex = Camera.CameraInfo.CAMERA_FACING_BACK;
        } else {
            nowCameraIndex = Camera.CameraInfo.CAMERA_FACING_FRONT;
        }
        camera = getCamera(nowCameraIndex);
        startCamera();
    }

    /**
     * 关闭摄像头，首先释放摄像头资源，再通知设备关闭上报
     */
    private void closeCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // Set before the command is sent, so the 39234 reply to this command is skipped in
        // onCmdIn.
        isSwitchCamera = true;
        byte[] ioCtrl_buff = IoCtrl.SMsgIoctrlVideoToDeviceReq.createBuffer(3, pushFlag ? 0 : 1);
        CMD_Head swCmd = new CMD_Head(deviceId, 0, 39233, ioCtrl_buff);
        manager.sendCmd(swCmd);
    }

    /**
     * Releases the camera without telling the device; used for teardown and before reopening.
     */
    private void closeCameraOnly() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * One-shot flag: onCmdIn clears it on the next 39234 reply and skips that reply.
     */
    private boolean isSwitchCamera = false;//是否调用了开关摄像头命令

    /**
     * 开启摄像头
     */
    private void openCamera() {
        camera = getCamera(nowCameraIndex);
        startCamera();
        isSwitchCamera = true;
        byte[] ioCtrl_buff = IoCtrl.SMsgIoctrlVideoToDeviceReq.createBuffer(4, pushFlag ? 0 : 1);
        CMD_Head swCmd = new CMD_Head(deviceId, 0, 39233, ioCtrl_buff);
        manager.sendCmd(swCmd);
    }

    /**
     * Starts at 35 and drops to 20 the first time the outgoing buffer is found too full; no code
     * raises it again.
     */
    private int nowJpegQuality = 35;

    /**
     * Taken from the host's H.265 support flag in initCameraVideo; render turns it off for good
     * once the encoder reports it is not supported.
     */
    private boolean isH265Encode = false;
    /**
     * 渲染显示当前摄像头图象
     * yuv转成view上渲染
     *
     * @param data
     * @param timeStamp
     */
    private void render(byte[] data, long timeStamp) {
        // Converts the NV21 frame to a full-quality JPEG, decodes it and rotates it into a 240x320
        // bitmap. The frame is sent only while the write buffer is below 245760 bytes (512*480) in
        // encoder mode or 122880 bytes (256*480) in JPEG mode; otherwise it is dropped and JPEG
        // quality is lowered to 20. JPEG frames are written as type 4 with the next count value.
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            YuvImage image = new YuvImage(data, ImageFormat.NV21, 320, 240, null);
            image.compressToJpeg(new Rect(0, 0, 320, 240), 100, stream);
            Matrix matrix = new Matrix();
            if (nowCameraIndex == 1) {
                matrix.postRotate(-90);
            } else {
                matrix.postRotate(90);
            }
            Bitmap bmp = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size());
            Bitmap bitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            bmp.recycle();
            stream.reset();
            if (((Dy_P2P_Api) dyP2PApi).checkVideoWriteBuffer() < (isH265Encode ? 512 * 480 : 256 * 480)) {
                if (isH265Encode) {
                    // While the encoder is not yet initialised, frames in encoder mode are skipped
                    // without being written.
                    if (h265Encode.isInit()) {
                        // On the first frame the encoder rejects, that frame is sent as JPEG and
                        // all later frames use the JPEG path.
                        if (h265Encode.isNotSupport()) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, nowJpegQuality, stream);
                            byte[] bytes = stream.toByteArray();
                            ((Dy_P2P_Api) dyP2PApi).writeVideoFrame(bytes, 4, ++count);
                            isH265Encode = false;
                        } else {
                            List<byte[]> isH265List = h265Encode.bitmapToH265(bitmap, timeStamp);
                            int needType = 0;
                            for (int i = 0; i < isH265List.size(); i++) {
                                // The last byte of each packet is a marker. A marker of 1 maps to
                                // type 17 (H.265) or 1 (otherwise), and any other value to 18 or
                                // 2. The marker is removed before writing; for example, a
                                // 1001-byte H.265 packet ending in 1 is written as 1000 bytes of
                                // type 17.
                                byte realType = isH265List.get(i)[isH265List.get(i).length - 1];

                                if (h265Encode.isH265()) {
                                    needType = realType == 1 ? 17 : 18;
                                } else {
                                    needType = realType == 1 ? 1 : 2;
                                }
                                count++;
                                int mLength = isH265List.get(i).length - 1;
                                byte[] fixBuffer = new byte[mLength];
                                System.arraycopy(isH265List.get(i), 0, fixBuffer, 0, fixBuffer.length);
                                ((Dy_P2P_Api) dyP2PApi).writeVideoFrame(fixBuffer, needType, count);
                                LogBox.e("size:" + fixBuffer.length);
                            }
                        }
                    }
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, nowJpegQuality, stream);
                    byte[] bytes = stream.toByteArray();
                    ((Dy_P2P_Api) dyP2PApi).writeVideoFrame(bytes, 4, ++count);
                }
            } else {
                nowJpegQuality = 20;
                LogBox.e("当前数据传输网络如何:数据发不动，丢帧处理");
            }
            LogBox.e("当前数据传输网络如何:" + nowJpegQuality);
            stream.close();
            bitmap.recycle();
        } catch (Exception e) {
            // Any failure drops only the current frame; the next preview frame is processed
            // normally.
            e.printStackTrace();
        }
    }

    /**
     * 开启上报
     */

    private void startLiveVideo() {
        // Sends command type 1 with the start-live buffer, then enables reading the device's video
        // for this session.
        byte[] startData = IoCtrl.SIoctrlStartLiveReq.createBuff((byte) 2, (byte) 2, 0);
        CMD_Head startCmd = new CMD_Head(deviceId, 0, 1, startData);
        manager.sendCmd(startCmd);
        manager.readVideo(deviceId, true, (byte) 0, (byte) 0);
    }

    /**
     * 关闭上报
     */
    private void stopLiveVideo() {
        // Counterpart of startLiveVideo: command type 3, then reading is turned off.
        byte[] startData = IoCtrl.SIoctrlStopLiveReq.createBuff(0);
        CMD_Head startCmd = new CMD_Head(deviceId, 0, 3, startData);
        manager.sendCmd(startCmd);
        manager.readVideo(deviceId, false, (byte) 0, (byte) 0);
    }

    private boolean isStartCall = false;//是否已经点击接听了

    /**
     * 通知设备接听电话
     */
    private void sendStartCallingCmd(boolean isNotAPP) {
        // isStartCall makes this send at most once per call. It is cleared by sendEndCallingCmd
        // and by the connectivity receiver, so a later successful login sends the start command
        // again.
        if (isStartCall) {
            return;
        }
        isStartCall = true;
        LogBox.e("接听电话");
        byte[] ioCtrl_buff = IoCtrl.SMsgIoctrlVideoToDeviceReq.createBuffer(1, !pushFlag ? 1 : 0);
        CMD_Head swCmd = new CMD_Head(deviceId, 0, 39233, ioCtrl_buff);
        manager.sendCmd(swCmd);
    }

    /**
     * 通知设备结束通话
     */
    private void sendEndCallingCmd(boolean isNotAPP) {
        isStartCall = false;
        // The first argument is 0 on the back, hang-up, device-ended and stop paths (isNotAPP
        // true) and 2 when rejecting from the ringing screen; the second is 1 when pushFlag is
        // false and 0 when it is true.
        byte[] ioCtrl_buff = IoCtrl.SMsgIoctrlVideoToDeviceReq.createBuffer(isNotAPP ? 0 : 2, !pushFlag ? 1 : 0);
        CMD_Head swCmd = new CMD_Head(deviceId, 0, 39233, ioCtrl_buff);
        manager.sendCmd(swCmd);
    }

    private void ptzClick(int type) {
        // Code 0 comes from every arrow's release; the third argument is always 3.
        manager.controlPTZ(deviceId, type, (byte) 3);
    }

    @Override
    public void onLanSearch(ArrayList<LanSearchData> results) {

    }

    @Override
    public void onVideo(P2p_Action_Response p2p_action_response) {

    }

    /**
     * 根据返回的连接状态信息
     *
     * @param p2p_action_response
     */
    @Override
    public void onConnect(P2p_Action_Response p2p_action_response) {
        LogBox.e("videoCall:" + p2p_action_response.did + "," + p2p_action_response.ret_Connect);
        // For this device, status 2 records the host as online and logs in. Any other status for
        // it stops the encoder when H.265 is in use, and initH265 runs again after a later 39234
        // status of 0.
        if (p2p_action_response.did.equals(deviceId) && p2p_action_response.ret_Connect == 2) {
            own().getHost(deviceId).online = 2;
            loginDev();
        } else {
            if (p2p_action_response.did.equals(deviceId)) {
                if (isH265Encode) {
                    h265Encode.stopEnCode();
                }
            }
        }
    }

    /**
     * 处理返回的其他命令的数据
     * 每个命令针对不同的类型做不同的处理
     *
     * @param p2p_action_response
     */

    @Override
    public void onCmdIn(P2p_Action_Response p2p_action_response) {
        if (p2p_action_response != null && p2p_action_response.did.equals(deviceId)) {
            Ret_Cmd ret_cmd = p2p_action_response.ret_CmdIn;
            final byte[] data = ret_cmd.data;
            final int[] cmdType = ret_cmd.ioCtrlType;
            LogBox.e("cmdType:" + cmdType[0]);
            // Login reply: a first data byte of 0 starts the device stream and sends the
            // start-call command, which the isStartCall guard keeps to one send.
            if (cmdType[0] == 16 && data[0] == 0) {
                startLiveVideo();
                sendStartCallingCmd(false);
            }
            // Call-status reply. It is skipped once after a local camera toggle and ignored while
            // finishing; otherwise it is read on the UI thread as a little-endian int from offset
            // 0. For example, bytes 00 00 00 00 give 0, which requests camera and microphone
            // permissions and restarts H.265 setup, while any nonzero value tears the call down.
            if (cmdType[0] == 39234) {
                if (isSwitchCamera) {//换了摄像头不处理
                    isSwitchCamera = false;
                    return;
                }
                if (isFinishing()) {
                    return;
                }
                runOnUiThread(() -> {
                    int isCalling = DataTransUtil.byteArrayToInt_Little(data, 0);
                    LogBox.e("result:" + isCalling);
                    if (isCalling == 0) {//监听状态
                        checkCameraRecordPermission();
                        if (isH265Encode) {
                            initH265();
                        }
                    } else {
                        // The end-of-call message is not shown once the receiver has seen no
                        // active network.
                        if (!isNoNet) {
                            IoCtrl.showMesg(VideoCallActivity.this, getString(R.string.call_mesage));
                        }
                        stopSpeak();
                        if (isStartCall) {
                            sendEndCallingCmd(true);
                        }
                        stopLiveVideo();
                        stopCallingVoice();
                        closeCameraOnly();
                        finish();
                    }
                });
            }
            // Type 2 closes the loading dialog opened in initCameraVideo.
            if (cmdType[0] == 2) {
                hideTimeDialog();
            }
        }
    }

    @Override
    public void onCmdOut(P2p_Action_Response p2p_action_response) {

    }

    @Override
    public void onBackPressed() {
        // On the ringing screen only the ringtone stops and nothing is sent to the device; during
        // a call the full teardown runs before finishing.
        if (callType == WAIT_CALL_TYPE) {
            stopCallingVoice();
        } else {
            stopListener();
            stopSpeak();
            sendEndCallingCmd(true);
            stopLiveVideo();
            closeCameraOnly();
        }
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Nothing happens on the ringing screen. An activity that is already finishing with
        // network available was torn down by whichever path finished it. Otherwise, whether the
        // app was backgrounded mid-call or is finishing without network, the call is ended and the
        // activity finishes, so a call does not continue after the screen stops.
        if (callType == WAIT_CALL_TYPE) {

        } else if (isFinishing() && !isNoNet) {
        } else {
            stopSpeak();
            if (isStartCall) {
                sendEndCallingCmd(true);
            }
            stopLiveVideo();
            stopCallingVoice();
            closeCameraOnly();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases what onCreate and initCameraVideo set up: dialog, timer, receiver, manager
        // callback, send thread and encoder.
        super.onDestroy();
        hideTimeDialog();
        if (waitCallTimer != null) {
            waitCallTimer.cancel();
        }
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }
        manager.removeIpCamInterFace(this);
        if (handlerThread != null) {
            handlerThread.quitSafely();
        }
        h265Encode.stopEnCode();
    }

    /**
     * Set true by the receiver when there is no active network; no code sets it back to false.
     */
    private boolean isNoNet = false;

    /**
     * 监听网络状态
     */
    public class ConnectivityReceiver extends BroadcastReceiver {

        /**
         * A null active network sets isNoNet. A mobile or Wi-Fi network clears isStartCall, so the
         * next successful login reply sends the start-call command again.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            //获取ConnectivityManager对象对应的NetworkInfo对象
            NetworkInfo wifiNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (wifiNetworkInfo == null) {
                isNoNet = true;
            } else {
                int nowNet = wifiNetworkInfo.getType();
                if (nowNet == ConnectivityManager.TYPE_MOBILE || nowNet == ConnectivityManager.TYPE_WIFI) {
                    isStartCall = false;
                }
            }
        }
    }
}
