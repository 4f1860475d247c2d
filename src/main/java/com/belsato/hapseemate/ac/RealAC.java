/*
 * Connects to one camera, starts its stream and runs the live controls for as long as the screen
 * is open. onCreate registers the screen as the manager's device listener and as an EventBus
 * subscriber. It creates the P2P session if none exists and hands the session to the video view.
 * Then it starts at once if the device is already connected, or connects and lets onConnect and
 * onCmdIn start the stream. Bus messages from the bottom bar and the quality and light popups
 * drive listen, talk, record, snapshot, quality and light mode. The live flag keeps a stream from
 * being started twice. stopLive ends recording, listening and talk before the stop request, and
 * onDestroy removes every listener it added.
 */
package com.belsato.hapseemate.ac;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.bean.Base_P2P_Api_Data;
import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.function.real.BottomView;
import com.belsato.hapseemate.ui.function.real.RealTitleView;
import com.belsato.hapseemate.ui.old.rule.CircularPZTView;
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox;
import com.belsato.hapseemate.ui.other.popupwindow.QualityPopup;
import com.belsato.hapseemate.ui.other.popupwindow.SGYPopup;
import com.belsato.own.app.OWN;
import com.belsato.own.app.Opera;
import com.belsato.own.box.AudioManagerUtil;
import com.belsato.own.box.CustomCommand;
import com.belsato.own.box.DataTransUtil;
import com.belsato.own.box.DeviceUtil;
import com.belsato.own.box.IoCtrl;
import com.belsato.own.box.PreferBox;
import com.belsato.own.box.Util;
import com.belsato.own.md.mate.CameraMate;
import com.ixrelor.ipcam.lib.control.Base_P2P_Api;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.ixrelor.ipcam.lib.intface.RealLiveInfoInterface;
import com.ixrelor.ipcam.lib.util.CMDUtil;
import com.ixrelor.ipcam.lib.util.req.SIoctrlStartLiveReq;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.OpenGLCameraInfterface;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.TextureCameraView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * Live view of one camera, opened from the device list and from pushes with the extras "did",
 * "devName", "MT" and "pushflag": it connects, starts the stream (quality 1 HD / 2 SD, kept per
 * device under did + "_quality" as the other live views keep it), shows the name and the state, and
 * carries listen, talk, PTZ, the quality switch and the light mode; leaving stops the stream.
 */
public class RealAC extends AppCompatActivity implements IpCamInterFace, OpenGLCameraInfterface {

    /** Set when the device list sees a card-record answer. */
    public static boolean isTF = false;
    /** The device this screen shows while it is open, so a push for it is not opened twice. */
    public static String DIDMT = "";

    /**
     * Device id from the "did" extra. It keys the session, the stored quality and the record and
     * snapshot folders, and it filters the manager's callbacks to this device.
     */
    protected String did;
    /**
     * Null when OWN.own().getHost has no entry for did. The code then uses did as the name and an
     * empty password.
     */
    protected CameraMate camera;
    protected IpCamManager manager;
    protected RealTitleView titleView;
    protected TextureCameraView videoView;
    protected BottomView bottomView;
    /**
     * Default 2 until onCreate reads the stored value, which itself defaults to 2.
     */
    protected int videoQuality = 2;
    /**
     * Only onConnect and onCmdIn start the stream, and only while this is false. onRealQualty
     * restarts and onDestroy stops only while it is true.
     */
    private boolean live = false;
    /**
     * Lets stopLive send the talk-stop before the stream stops.
     */
    private boolean speaking = false;
    /**
     * Lets stopLive send the audio-stop before the stream stops.
     */
    private boolean listening = false;
    private QualityPopup qualityPopup;
    private SGYPopup lightPopup;
    /**
     * The last mode sent, so the popup reopens marked on it; 0 until one is picked.
     */
    private int lightMode = 0;
    /**
     * Filled from the live-start answer in onCmdIn. Both stay 0 until that answer arrives and are
     * passed to startRecode as they are.
     */
    private int videoWidth, videoHeight;
    /**
     * Non-null while a local recording runs; stopLive checks it to end the recording first.
     */
    private String recordPath;
    /**
     * The current connection text. The rate callback shows it again beside the KB/s figure, so the
     * state is not lost from the title.
     */
    private String stateText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_real);
        manager = IpCamManager.getInstance();
        did = getIntent().getStringExtra("did");
        // Marks this device as shown so a push for it is not opened again; onDestroy clears it.
        DIDMT = did;
        camera = OWN.own().getHost(did);
        videoQuality = PreferBox.getInt(did + "_quality", 2);

        titleView = findViewById(R.id.realTitle);
        titleView.onMode(RealTitleView.实时);
        String name = getIntent().getStringExtra("devName");
        // Title precedence: the "devName" extra, then the stored camera's name, then the bare did.
        titleView.onTitle(name != null ? name : camera != null ? camera.name : did);
        titleView.onBack(v -> finish());
        bottomView = findViewById(R.id.realBottom);
        // turned sideways the bar is the landscape one, with quality and record
        bottomView.onMode(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? BottomView.横屏 : BottomView.实时);
        videoView = findViewById(R.id.realVideo);
        TextView quality = findViewById(R.id.realQuality);
        quality.setOnClickListener(v -> onQualityPopup(v));
        findViewById(R.id.realLight).setOnClickListener(v -> {
            // Created on first tap and reused on later taps.
            if (lightPopup == null) {
                lightPopup = new SGYPopup(this);
            }
            // Marks the current mode before the popup is shown.
            lightPopup.setViewByType(lightMode);
            lightPopup.showPopupWindow(v);
        });
        CircularPZTView ptz = findViewById(R.id.realPtz);
        // Each joystick change, release included, goes through ptz().
        ptz.delegate = type -> ptz(type);

        // Registered before any control can post, so no bar or popup message is missed.
        EventBusBox.getDefault(this).register(this);
        // Routes onConnect, onCmdIn and the other device callbacks to this screen; removed again
        // in onDestroy.
        manager.setIpCamInterFace(this);
        // Makes sure a session exists, so getP2pApi below returns one to hand to the video view.
        if (manager.getP2pApi(did) == null) {
            manager.initP2PApi(did, new Base_P2P_Api_Data());
        }
        manager.useHardWayDecode(did, 2); // frames go to the view's decoder, as in the other live views
        // the KB received each second, as the three-camera view shows it
        manager.setRealLiveInfoInterface(did, new RealLiveInfoInterface() {
            @Override
            public void onInitMp4Res(int ret) {
            }

            @Override
            public void onUpdateFpsAndOnlines(int fps, int onlines, int kbps) {
                // Posted to the main thread because the title bar is a view.
                runOnUiThread(() -> titleView.onData(stateText, kbps + "KB/s"));
            }
        });
        Base_P2P_Api api = manager.getP2pApi(did);
        videoView.initView(api);
        // Decoded frames from the session go to the view from here on; onDestroy detaches it
        // again.
        api.setFrameChangeInterface(videoView);
        videoView.setOpenGLCamraInterface(this);
        // An existing connection is reused, so the stream starts at once without a connect or
        // login round.
        if (manager.getConnectStatus(did) == IpCamManager.DEV_CONNECTED) {
            showState(IpCamManager.DEV_CONNECTED);
            startLive();
        } else {
            showState(IpCamManager.DEV_CONNECTING);
            manager.connect(did, camera != null ? camera.pw : "");
        }
    }

    private void showState(int status) {
        // Any status other than connected or connecting shows the disconnected text.
        int text = status == IpCamManager.DEV_CONNECTED ? R.string.connstus_connected
                : status == IpCamManager.DEV_CONNECTING ? R.string.connstus_connecting : R.string.connstus_disconnect;
        stateText = getString(text);
        titleView.onData(stateText, null);
    }

    /** Start-live with the chosen quality; low-power cameras get their password in it. */
    protected void startLive() {
        // Audio is put into communication mode before the stream starts.
        AudioManagerUtil.setInCommunicationModel(getApplicationContext());
        // For a low-power camera the password bytes are appended to the request; other cameras
        // send only quality and the fixed fields.
        byte[] buff = camera != null && DeviceUtil.isLowPowerCamera(camera)
                ? SIoctrlStartLiveReq.createBuff(videoQuality, 2, 0, camera.pw.getBytes())
                : SIoctrlStartLiveReq.createBuff(videoQuality, 2, 0);
        manager.sendCmd(new CMD_Head(did, 0, IoCtrl.IOCTRL_TYPE_LIVE_START_REQ, buff));
        // Starts reading video frames for this session; stopLive passes false to end the reading.
        manager.readVideo(did, true, (byte) 0, (byte) 0);
        live = true;
    }

    protected void stopLive() {
        // Recording, listening and talk are ended first, so each sends its own stop while the
        // session still carries the stream.
        if (recordPath != null) {
            onRecord(false);
        }
        if (listening) {
            onListen(false);
        }
        if (speaking) {
            onSpeak(false);
        }
        manager.sendCmd(CMDUtil.deviceLiveStopReq(did));
        manager.readVideo(did, false, (byte) 0, (byte) 0);
        live = false;
    }

    protected void onListen(boolean start) {
        listening = start;
        // Sound goes to the speakerphone unless IpCamManager.isheadflag is set.
        if (start && !IpCamManager.isheadflag) {
            AudioManagerUtil.setSpeakerphoneModel(getApplicationContext());
        }
        byte[] buff = start ? IoCtrl.SIoctrlStartAudioReq.createBuff(0) : IoCtrl.SIoctrlStopAudioReq.createBuff(0);
        manager.sendCmd(new CMD_Head(did, 0, start ? IoCtrl.IOCTRL_TYPE_AUDIO_START : IoCtrl.IOCTRL_TYPE_AUDIO_STOP, buff));
        manager.listen(did, start);
    }

    protected void onSpeak(boolean start) {
        // Without the microphone permission the permission is requested under code 200 and talk
        // stays off. onRequestPermissionsResult calls this again if the user grants it.
        if (start && ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 200);
            return;
        }
        speaking = start;
        // Talk-start names the G.711 A-law codec; talk-stop carries only the channel.
        byte[] buff = start ? IoCtrl.SIoctrlTalkStartReq.createBuff(0, IoCtrl.ENUM_AUDIO_CODECID.CODECID_A_G711_A.getValue(), 320)
                : IoCtrl.SIoctrlTalkStopReq.createBuff(0);
        manager.sendCmd(new CMD_Head(did, 0, start ? IoCtrl.IOCTRL_TYPE_SPEAKER_START : IoCtrl.IOCTRL_TYPE_SPEAKER_STOP, buff));
        manager.speak(did, start);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial or an empty result leaves talk off with no retry.
        if (requestCode == 200 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onSpeak(true);
        }
    }

    /** Each joystick direction moves the camera; letting go stops it. */
    private void ptz(CircularPZTView.CarViewDirection type) {
        IoCtrl.ENUM_PPCSPTZCMD cmd;
        switch (type) {
            case DirectionUp: cmd = IoCtrl.ENUM_PPCSPTZCMD.IOCTRL_PTZ_UP; break;
            case DirectionUpRight: cmd = IoCtrl.ENUM_PPCSPTZCMD.IOCTRL_PTZ_RIGHT_UP; break;
            case DirectionRight: cmd = IoCtrl.ENUM_PPCSPTZCMD.IOCTRL_PTZ_RIGHT; break;
            case DirectionDownRight: cmd = IoCtrl.ENUM_PPCSPTZCMD.IOCTRL_PTZ_RIGHT_DOWN; break;
            case DirectionDown: cmd = IoCtrl.ENUM_PPCSPTZCMD.IOCTRL_PTZ_DOWN; break;
            case DirectionDownLeft: cmd = IoCtrl.ENUM_PPCSPTZCMD.IOCTRL_PTZ_LEFT_DOWN; break;
            case DirectionLeft: cmd = IoCtrl.ENUM_PPCSPTZCMD.IOCTRL_PTZ_LEFT; break;
            case DirectionUpLeft: cmd = IoCtrl.ENUM_PPCSPTZCMD.IOCTRL_PTZ_LEFT_UP; break;
            // Any other direction, such as the joystick's release, falls to the stop command.
            default: cmd = IoCtrl.ENUM_PPCSPTZCMD.IOCTRL_PTZ_STOP; break;
        }
        manager.controlPTZ(did, cmd.getValue(), (byte) 3);
    }

    private void onQualityPopup(View anchor) {
        if (qualityPopup == null) {
            qualityPopup = new QualityPopup(this);
        }
        // Marks the current quality before showing the popup.
        qualityPopup.setViewByType(videoQuality);
        qualityPopup.showPopupWindow(anchor);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRealSign(Opera.RealSign sign) {
        // The bottom bar posts the state before its click, so false means "start".
        switch (sign.getNum()) {
            case BottomView.LISTEN:
                onListen(!sign.getState());
                break;
            case BottomView.SPEAK:
                onSpeak(!sign.getState());
                break;
            case BottomView.RECORD:
                onRecord(!sign.getState());
                break;
            case BottomView.SNAPSHOT:
                videoView.snapShot();
                break;
            case BottomView.QUALITY:
                onQualityPopup(bottomView);
                break;
        }
    }

    /** A new quality is kept for the device and the stream restarts with it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRealQualty(Opera.RealQualty quality) {
        // An unchanged or null choice does nothing: nothing is stored and the stream is not
        // restarted.
        if (quality.getQualty() == null || quality.getQualty() == videoQuality) {
            return;
        }
        videoQuality = quality.getQualty();
        PreferBox.putInt(did + "_quality", videoQuality);
        // Example: going from 2 to 1 while live stores 1, sends the stop, and restarts with 1.
        // When not live, the stored value is used by the next startLive.
        if (live) {
            stopLive();
            startLive();
        }
    }

    /** The light mode picked in the popup (1 to 5) is sent to the camera as it is. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRealSGY(Opera.RealSGY sgy) {
        // A null pick is ignored, so the previous mode stays.
        if (sgy.getSgy() == null) {
            return;
        }
        lightMode = sgy.getSgy();
        manager.sendCmd(new CMD_Head(did, 0, CustomCommand.IOTYPE_USER_IPCAM_SET_DOUBLE_LIGHT_MODE_REQ, CustomCommand.SIoctrlSetdDoubleLightModeReq.createBuff(lightMode)));
    }

    @Override
    public void onConnect(P2p_Action_Response response) {
        // The manager serves every device, so answers for other dids are dropped.
        if (response == null || !did.equals(response.did)) {
            return;
        }
        if (camera != null) {
            // The stored camera keeps the latest connection status.
            camera.online = response.ret_Connect;
        }
        showState(response.ret_Connect);
        // Only a fresh connection starts anything; an already running stream is left alone.
        if (response.ret_Connect == IpCamManager.DEV_CONNECTED && !live) {
            // Low-power cameras take their password in the start-live request; the others log in
            // first and start on the login answer.
            if (camera != null && DeviceUtil.isLowPowerCamera(camera)) {
                startLive();
            } else {
                manager.sendCmd(new CMD_Head(did, 0, IoCtrl.IOCTRL_DEV_LOGIN,
                        IoCtrl.SLOGINReq.createBuff((camera != null ? camera.pw : "").getBytes(), OWN.own().getUserID())));
            }
        }
    }

    @Override
    public void onCmdIn(P2p_Action_Response response) {
        // Drops answers for other devices and answers with no command body.
        if (response == null || !did.equals(response.did) || response.ret_CmdIn == null) {
            return;
        }
        byte[] data = response.ret_CmdIn.data;
        // the start answer: width at 4, height at 8, result 0 at 16
        if (response.ret_CmdIn.ioCtrlType[0] == IoCtrl.IOCTRL_TYPE_LIVE_START_RESP && data != null && data.length >= 20
                && DataTransUtil.byteArrayToInt_Little(data, 16) == 0) {
            // These sizes feed onRecord; data.length of at least 20 covers the 4-byte read at
            // offset 16.
            videoWidth = DataTransUtil.byteArrayToInt_Little(data, 4);
            videoHeight = DataTransUtil.byteArrayToInt_Little(data, 8);
        }
        // A login answer whose first byte is 0 starts the stream, once, while not yet live.
        if (response.ret_CmdIn.ioCtrlType[0] == IoCtrl.IOCTRL_DEV_LOGIN && data != null && data.length > 0
                && data[0] == 0 && !live) {
            startLive();
        }
    }

    /**
     * This screen does not use these callbacks; its frames reach the video view through the
     * session.
     */
    @Override
    public void onCmdOut(P2p_Action_Response response) {
    }

    @Override
    public void onVideo(P2p_Action_Response response) {
    }

    @Override
    public void onLanSearch(ArrayList<LanSearchData> list) {
    }

    /** Local recording into the camera's album folder, with the picture size the start answer gave. */
    private void onRecord(boolean start) {
        // Folder for the device plus name, "_", the current millis and ".mp4", e.g.
        // "Door_123456.mp4".
        if (start) {
            recordPath = Util.getVideoPathByDid(this, did) + (camera != null ? camera.name : did) + "_" + System.currentTimeMillis() + ".mp4";
            manager.startRecode(did, true, recordPath, videoWidth, videoHeight);
        } else {
            // Cleared before the stop, so stopLive does not end the recording a second time.
            recordPath = null;
            manager.startRecode(did, false, "", 0, 0);
            // Posts SaveResult(1) for a video; onSnapshot posts SaveResult(0) for a picture.
            EventBusBox.getDefault(this).post(new Opera.SaveResult(1));
            IoCtrl.showMesg(this, getString(R.string.video_viewing));
        }
    }

    /** The picture goes into the camera's album folder, as the other live views save it. */
    @Override
    public void onSnapshot(Bitmap bitmap) {
        String name = (camera != null ? camera.name : did) + "_" + System.currentTimeMillis() + ".png";
        // The event and the message are sent only when saveBitmap returns true. The last flag
        // passed to it is whether the quality is 1.
        if (Util.saveBitmap(bitmap, Util.getImagePathByDid(this, did), name, videoQuality == 1, this)) {
            EventBusBox.getDefault(this).post(new Opera.SaveResult(0));
            IoCtrl.showMesg(this, getString(R.string.photo_viewing));
        }
    }

    /**
     * Zoom, time-scale, size, flow, click and decode callbacks from the video view are not used
     * here.
     */
    @Override
    public void onScale(float scale) {
    }

    @Override
    public void onScaleFinish() {
    }

    @Override
    public void onShowTimeScale(long time) {
    }

    @Override
    public void onShowVideo(int width, int height) {
    }

    @Override
    public void onVideoFlowHas(boolean has) {
    }

    @Override
    public void openGLClick(View view, String did) {
    }

    @Override
    public void openGLLongClick(View view, String did) {
    }

    @Override
    public void onDecodFail(String did) {
    }

    @Override
    protected void onDestroy() {
        // Stops the stream only if this screen started it.
        if (live) {
            stopLive();
        }
        // Every listener added in onCreate is removed so the manager and the bus stop calling into
        // a closed screen.
        manager.removeIpCamInterFace(this);
        manager.setRealLiveInfoInterface(did, null);
        Base_P2P_Api api = manager.getP2pApi(did);
        if (api != null) {
            api.setFrameChangeInterface(null);
        }
        EventBusBox.getDefault(this).unregister(this);
        // Clears DIDMT only if it still names this device, since another live screen may have set
        // it since.
        if (did != null && did.equals(DIDMT)) {
            DIDMT = "";
        }
        super.onDestroy();
    }
}
