/*
 * Plays the live stream of one channel of a device picked from a list, and drives that device
 * through the shared IpCamManager: listen and talk audio, MP4 recording, snapshots, stream
 * quality, image flips, ptz moves and presets, renaming, deleting and a socket list. Outgoing
 * commands are byte payloads from the Cmd* builders, wrapped in a CMD_Head with a numeric type,
 * and most are sent only after checkConnectionStatus finds the device online (status 2). Incoming
 * replies arrive in onCmdIn and are handed to messageHandler, which parses each by type on the
 * main thread. Channel and quality switches tear playback down with startLiveStream and restart it
 * when a type 19 message arrives. Each toggle keeps its state in its view's tag as 0 or 1, and
 * readFlagTags and applyFlagTags carry those states across rotations.
 */
package com.belsato.hapseemate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.belsato.hapseemate.adapter.CameraListAdapter;
import com.belsato.hapseemate.adapter.ConfirmDialog;
import com.belsato.hapseemate.adapter.HelpDialog;
import com.belsato.hapseemate.adapter.HintDialog;
import com.belsato.hapseemate.adapter.InputDialog;
import com.belsato.hapseemate.adapter.LoadingDialog;
import com.belsato.hapseemate.adapter.SocketListAdapter;
import com.belsato.hapseemate.callback.LiveStateCallback;
import com.belsato.hapseemate.callback.RealLiveCallback;
import com.belsato.hapseemate.commutil.CommonUtil;
import com.belsato.hapseemate.device.CameraItem;
import com.belsato.hapseemate.device.DeviceInfo;
import com.belsato.hapseemate.registry.DeviceRegistry;
import com.belsato.hapseemate.util.ByteUtil;
import com.belsato.hapseemate.util.SensorTypes;
import com.belsato.hapseemate.util.SharedPrefs;
import com.belsato.hapseemate.util.ToastUtil;
import com.belsato.hapseemate.util.protocol.ChannelEntry;
import com.belsato.hapseemate.util.protocol.CmdAuth;
import com.belsato.hapseemate.util.protocol.CmdCamSettings;
import com.belsato.hapseemate.util.protocol.CmdChannelInfo;
import com.belsato.hapseemate.util.protocol.CmdDeleteDevice;
import com.belsato.hapseemate.util.protocol.CmdDeviceInfo;
import com.belsato.hapseemate.util.protocol.CmdDeviceList;
import com.belsato.hapseemate.util.protocol.CmdFlip;
import com.belsato.hapseemate.util.protocol.CmdListenStart;
import com.belsato.hapseemate.util.protocol.CmdListenStop;
import com.belsato.hapseemate.util.protocol.CmdPtzControl;
import com.belsato.hapseemate.util.protocol.CmdSetPassword;
import com.belsato.hapseemate.util.protocol.CmdSocketList;
import com.belsato.hapseemate.util.protocol.CmdSpeakStart;
import com.belsato.hapseemate.util.protocol.CmdSpeakStop;
import com.belsato.hapseemate.util.protocol.CmdStreamSettings;
import com.belsato.hapseemate.util.protocol.CmdVideoParams;
import com.belsato.hapseemate.util.protocol.CmdVideoStart;
import com.belsato.own.box.IoCtrl.ENUM_AUDIO_CODECID;
import com.belsato.own.box.IoCtrl.ENUM_PPCSPTZCMD;
import com.belsato.hapseemate.util.protocol.SensorStatusRecord;
import com.belsato.own.box.IoCtrl.ENUM_STREAM_TYPE;
import com.belsato.own.box.IoCtrl.ENUM_STREAM_RESOLUTION;
import com.ixrelor.ipcam.lib.control.Base_P2P_Api;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.ixrelor.ipcam.lib.control.Ret_Cmd;
import com.ixrelor.ipcam.lib.intface.RealLiveInfoInterface;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.OpenGLCameraCallback;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.OpenGLCameraView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One activity serves as the click, long-click and touch listener for its own views and as the
 * callback target for the list adapters, the camera manager, the live-info source and the OpenGL
 * view. All these callbacks share its fields, so currentChannel, streamType, the pending fields
 * and the view tags are read and written from many paths, and any change must keep those paths
 * consistent.
 */
public class RealLiveActivity extends Activity implements OnClickListener, OnLongClickListener, OnTouchListener,
        RealLiveCallback, LiveStateCallback, IpCamInterFace, RealLiveInfoInterface, OpenGLCameraCallback {

    /**
     * Frame size sent with the CODECID_A_G711_A codec id in the talk-start command; startSpeak is
     * its only reader.
     */
    private final int audioFrameSize = 160;
    /**
     * Shared manager from IpCamManager.getInstance(); every command, stream and audio switch for
     * deviceId goes through it. When it is null, onCreate stops before any view is bound.
     */
    private IpCamManager camManager = null;
    /**
     * Current screen orientation as a Configuration constant. It starts as portrait and changes
     * only in onConfigurationChanged; nearly every icon and colour choice below branches on it.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * In landscape the six ptz views steer the camera; the tags of the two loop views (0 or 1)
     * record whether a sweep was started from them.
     */
    private TextView scaleText, qualityValueText, ptzTopText, ptzBottomText, ptzLeftRightText, ptzUpDownText;
    /**
     * Live statistics, refreshed by onUpdateFpsAndOnlines only while the screen is in portrait.
     */
    private TextView fpsText, onlinesText, speedText;
    /**
     * The tag of each of these toggle views holds its state as 0 or 1 and must parse as an int.
     * For listenerText and speakText 0 means active; for recodeText and snapshotText 1 means
     * active.
     */
    private TextView titleText, listenerText, speakText, recodeText, snapshotText, positionText;
    /**
     * The qualityText and positionText tags are 1 while their panel is open, and the flip tags are
     * 1 while switched on. hdText and sdText pick the stream in the quality panel, and presetText1
     * to 4 go to or save presets.
     */
    private TextView qualityText, flipTbText, flipLrText, hdText, sdText, presetText1, presetText2, presetText3, presetText4,
            recodeTimeText, tmpText, ptzLeftText, ptzRightText;
    /**
     * glBgLayout is hidden once the first video size is reported; the other three switch
     * visibility between portrait and landscape.
     */
    private RelativeLayout glBgLayout, camListLayout, controlLayout, titleLayout;
    /**
     * menuLayout holds the toggle rows; in landscape it becomes a bottom overlay that onViewClick
     * fades in and out.
     */
    private LinearLayout menuLayout, menuLayoutOne, menuLayoutTwo, camInfoLayout, landTopMenuLayout, listenerLayout, speakLayout, recodeLayout,
            snapshotLayout, positionLayout, qualityLayout, flipTbLayout, recodeTimeLayout, flipLrLayout;
    private LinearLayout changeQualityLayout, positionSpanLayout;
    /**
     * True while the landscape overlay menu and title are shown. Every rotation to landscape
     * resets it to false, and the overlay then starts hidden.
     */
    private boolean menuToggled = false;
    /**
     * OpenGL view bound in initViews; onCreate gives it the device's P2P object and registers this
     * activity as its callback.
     */
    private OpenGLCameraView cameraView;
    private ImageButton helpButton, leftButton, rightButton, refreshButton;
    /** 设备ID */
    private String deviceId;
    /** 当前设备对象 */
    private DeviceInfo deviceInfo;
    /** 当前的通道号 */
    private int currentChannel = -1;
    /** 上一个通道 */
    private int previousChannel = -1;
    /** 长按云台转动中 */
    private boolean ptzMoving = false;
    /** 码流类型：2高清，4标清 */
    private byte streamType = 2;
    /** 当前连接模式 */
    private int connMode = -1;
    /**
     * Channel entries of deviceId shown by cameraListAdapter. It is cleared before each list
     * request, reassigned from deviceInfo.getChannels() in case 1096 and given states in case
     * 1299.
     */
    private List<ChannelEntry> cameraList = new ArrayList<ChannelEntry>();
    /**
     * Created once; later initViews calls rebind it and refresh it with the current list and
     * channel.
     */
    private CameraListAdapter cameraListAdapter;
    private ListView cameraListView;
    /**
     * Its tag selects the visible list, 0 for cameras and 1 for sockets; refreshCameraList
     * branches on the same tag.
     */
    private ImageView chargesImage;
    /**
     * Single loading dialog reference. Actions assign a new dialog, and the reply or callback that
     * ends the action dismisses it and sets the field back to null.
     */
    private LoadingDialog loadingDialog = null;
    /**
     * Target stream chosen in the quality panel. Case 19 uses a value other than -1 to tell a
     * quality change from a channel switch, then sets it back to -1.
     */
    private int pendingStreamType = -1;// -1 表示没有待切换的码流
    /** 翻转模式:0未翻转;1上下翻转;2左右翻转 */
    private int flipMode = 0;
    /** MP4 文件的四个参数 */
    int camParamOne = 0, camParamTwo = 0, camParamThree = 0, camParamFour = 0;
    /** 发起播放的类型 */
    private int sioType = ENUM_STREAM_TYPE.SIO_TYPE_VIDEO.getValue();
    /**
     * Socket records from case 1076; each such message replaces the whole list.
     */
    private List<SensorStatusRecord> socketList = new ArrayList<SensorStatusRecord>();
    private SocketListAdapter socketListAdapter;
    private ListView socketListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts locked to portrait; onCameraSelected switches to sensor orientation once a
        // channel is chosen.
        setRequestedOrientation(orientation);

        setContentView(R.layout.activity_real_live);

        camManager = IpCamManager.getInstance();

        // Without a manager the activity returns before binding views, so no view field or
        // listener is set.
        if (camManager == null) {
            ToastUtil.show(this, getString(R.string.init_fail));
            return;
        }

        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        // Portrait width in pixels; the video height is derived from it below.
        int width = dm.widthPixels;

        Intent passRsult = this.getIntent();
        Bundle extras = passRsult.getExtras();
        // The device id passed by the caller keys every registry lookup and every command this
        // activity sends.
        deviceId = extras.getString("_did");
        // Registry DeviceInfo for deviceId. Its status field decides every checkConnectionStatus
        // result, and both onConnect and messageHandler update it.
        deviceInfo = DeviceRegistry.getDevice(deviceId);

        // Connection mode read once; sendStreamSettings and case 19 pick their frame rate and
        // bitrate presets from it.
        connMode = camManager.getConnMode(deviceId);

        // Must run before the lines below, which use cameraView and the adapters assigned inside
        // it.
        initViews(orientation);

        // Registers this activity as the live-info listener of deviceId.
        camManager.setRealLiveInfoInterface(deviceId, this);
        Base_P2P_Api p2p = camManager.getP2pApi(deviceId);
        // The P2P object reports frame changes to cameraView, which initView below attaches to the
        // same P2P object.
        p2p.setFrameChangeInterface(cameraView);
        // 1：使用硬解
        camManager.useHardWayDecode(deviceId, 1);
        cameraView.initView(p2p);

        // Keeps a 16:9 picture with integer division; a width of 1080 pixels gives 1080 * 9 / 16 =
        // 607.
        int glHeight = width * 9 / 16;
        cameraView.setAutoSize(width, glHeight, true);
        // Registers this activity as the GL view's callback.
        cameraView.setOpenGLCamraInterface(this);
    }

    /**
     * Shows frame rate, viewer count and throughput. The orientation is tested on the calling
     * thread, so nothing is posted in landscape; in portrait the update goes through runOnUiThread
     * so the views change on the main thread.
     */
    @Override
    public void onUpdateFpsAndOnlines(final int fps, final int onlines, final int kbps) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 每秒帧数
                    fpsText.setText(fps + "fps");
                    // 用户人数
                    onlinesText.setText("" + onlines);
                    // 网络速度
                    speedText.setText(kbps + "kb/s");
                }
            });
        }
    }

    /**
     * Result of starting an MP4 recording. It dismisses the loading dialog that toggleRecode
     * showed. A result of 1 reveals the timer row and starts recodeTimerTask, which then reposts
     * itself every second; other results show a failure toast.
     */
    @Override
    public void onInitMp4Res(final int res) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                if (res == 1) {
                    recodeTimeLayout.setVisibility(View.VISIBLE);
                    messageHandler.post(recodeTimerTask);
                } else {
                    ToastUtil.show(RealLiveActivity.this, getText(R.string.live_init_mp4_fail).toString());
                }
            }
        });
    }


    /**
     * 视图初始化函数，用来为控件赋值和设置监听
     * @param orientation 屏幕方向
     */
    private void initViews(int orientation) {
        // Every lookup uses ids from activity_real_live, so this method must run after
        // setContentView.
        scaleText = (TextView) findViewById(R.id.tv_scale);
        cameraView = (OpenGLCameraView) findViewById(R.id.glRealLive);
        titleText = (TextView) findViewById(R.id.tv_title);
        listenerText = (TextView) findViewById(R.id.tv_listener);
        speakText = (TextView) findViewById(R.id.tv_speak);
        recodeText = (TextView) findViewById(R.id.tv_recode);
        snapshotText = (TextView) findViewById(R.id.tv_snapshot);
        positionText = (TextView) findViewById(R.id.tv_position);
        qualityText = (TextView) findViewById(R.id.tv_quality);
        flipTbText = (TextView) findViewById(R.id.tv_filp_tb);
        flipLrText = (TextView) findViewById(R.id.tv_filp_lr);
        changeQualityLayout = (LinearLayout) findViewById(R.id.ll_change_quality);
        hdText = (TextView) findViewById(R.id.tv_hd);
        sdText = (TextView) findViewById(R.id.tv_sd);
        positionSpanLayout = (LinearLayout) findViewById(R.id.ll_position_span);
        presetText1 = (TextView) findViewById(R.id.tv_p1);
        presetText2 = (TextView) findViewById(R.id.tv_p2);
        presetText3 = (TextView) findViewById(R.id.tv_p3);
        presetText4 = (TextView) findViewById(R.id.tv_p4);
        leftButton = (ImageButton) findViewById(R.id.ibtn_left);
        menuLayout = (LinearLayout) findViewById(R.id.ll_menu);
        recodeTimeLayout = (LinearLayout) findViewById(R.id.ll_recode_time);
        recodeTimeText = (TextView) findViewById(R.id.tv_recode_time);

        refreshButton = (ImageButton) findViewById(R.id.ibtn_refresh_network);
        cameraListView = (ListView) findViewById(R.id.ls_real_live);
        socketListView = (ListView) findViewById(R.id.ls_socket);
        rightButton = (ImageButton) findViewById(R.id.ibtn_right);
        qualityValueText = (TextView) findViewById(R.id.tv_fbl_val);
        fpsText = (TextView) findViewById(R.id.tv_fps);
        onlinesText = (TextView) findViewById(R.id.tv_onlines);
        speedText = (TextView) findViewById(R.id.tv_speed);
        // The adapter outlives view binding. It is built once with the initial channel of -1, and
        // a second call reuses it, rebinding it and refreshing it with the current list and
        // channel.
        if (cameraListAdapter == null) {
            cameraListAdapter = new CameraListAdapter(this, cameraList, deviceId, currentChannel);
            cameraListAdapter.setListener(this);
            cameraListView.setAdapter(cameraListAdapter);
        } else {
            cameraListAdapter.setListener(this);
            cameraListView.setAdapter(cameraListAdapter);
            cameraListAdapter.update(cameraList, currentChannel);
        }

        // Same reuse rule for the socket adapter; notifyDataSetChanged redraws it from socketList,
        // which it was given when it was built.
        if (socketListAdapter == null) {
            socketListAdapter = new SocketListAdapter(this, socketList, deviceId);
            socketListAdapter.setListener(this);
            socketListView.setAdapter(socketListAdapter);
        } else {
            socketListAdapter.setListener(this);
            socketListView.setAdapter(socketListAdapter);
            socketListAdapter.notifyDataSetChanged();
        }

        // Taps on the toggle rows and on their labels share onClick, and each row and its label
        // map to the same case.
        rightButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        listenerLayout = (LinearLayout) findViewById(R.id.ll_listener);
        speakLayout = (LinearLayout) findViewById(R.id.ll_speak);
        recodeLayout = (LinearLayout) findViewById(R.id.ll_recode);
        snapshotLayout = (LinearLayout) findViewById(R.id.ll_snapshot);
        positionLayout = (LinearLayout) findViewById(R.id.ll_position);
        qualityLayout = (LinearLayout) findViewById(R.id.ll_quality);
        flipTbLayout = (LinearLayout) findViewById(R.id.ll_filp_tb);
        flipLrLayout = (LinearLayout) findViewById(R.id.ll_filp_lr);
        glBgLayout = (RelativeLayout) findViewById(R.id.rl_gl_bg);
        tmpText = (TextView) findViewById(R.id.tv_tmp);
        chargesImage = (ImageView) findViewById(R.id.iv_show_charges);
        listenerLayout.setOnClickListener(this);
        speakLayout.setOnClickListener(this);
        recodeLayout.setOnClickListener(this);
        snapshotLayout.setOnClickListener(this);
        positionLayout.setOnClickListener(this);
        qualityLayout.setOnClickListener(this);
        flipTbLayout.setOnClickListener(this);
        flipLrLayout.setOnClickListener(this);
        chargesImage.setOnClickListener(this);
        helpButton = (ImageButton) findViewById(R.id.ibtn_help);
        helpButton.setOnClickListener(this);
        camListLayout = (RelativeLayout) findViewById(R.id.rl_cam_list);
        controlLayout = (RelativeLayout) findViewById(R.id.rl_chazuo);
        menuLayoutOne = (LinearLayout) findViewById(R.id.ll_menu_1);
        menuLayoutTwo = (LinearLayout) findViewById(R.id.ll_menu_2);
        camInfoLayout = (LinearLayout) findViewById(R.id.ll_cam_info);
        landTopMenuLayout = (LinearLayout) findViewById(R.id.ll_land_top_menu);
        titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
        ptzLeftText = (TextView) findViewById(R.id.tv_live_land_ptz_left);
        ptzRightText = (TextView) findViewById(R.id.tv_live_land_ptz_right);
        ptzTopText = (TextView) findViewById(R.id.tv_live_land_ptz_top);
        ptzBottomText = (TextView) findViewById(R.id.tv_live_land_ptz_bottom);
        ptzLeftRightText = (TextView) findViewById(R.id.tv_live_land_ptz_xh_lr);
        ptzUpDownText = (TextView) findViewById(R.id.tv_live_land_ptz_xh_tb);
        // Each direction view gets a click for a single step, a long click to start a continuous
        // move and a touch listener that stops the move when the finger lifts. The two loop views
        // take clicks only.
        ptzLeftText.setOnClickListener(this);
        ptzRightText.setOnClickListener(this);
        ptzTopText.setOnClickListener(this);
        ptzBottomText.setOnClickListener(this);
        ptzLeftRightText.setOnClickListener(this);
        ptzUpDownText.setOnClickListener(this);
        ptzLeftText.setOnLongClickListener(this);
        ptzRightText.setOnLongClickListener(this);
        ptzTopText.setOnLongClickListener(this);
        ptzBottomText.setOnLongClickListener(this);
        ptzLeftText.setOnTouchListener(this);
        ptzRightText.setOnTouchListener(this);
        ptzTopText.setOnTouchListener(this);
        ptzBottomText.setOnTouchListener(this);

        listenerText.setOnClickListener(this);
        speakText.setOnClickListener(this);
        recodeText.setOnClickListener(this);
        snapshotText.setOnClickListener(this);
        positionText.setOnClickListener(this);
        qualityText.setOnClickListener(this);
        flipTbText.setOnClickListener(this);
        flipLrText.setOnClickListener(this);
        hdText.setOnClickListener(this);
        sdText.setOnClickListener(this);
        presetText1.setOnClickListener(this);
        presetText2.setOnClickListener(this);
        presetText3.setOnClickListener(this);
        presetText4.setOnClickListener(this);
        // A long press on a preset saves the current position under that number, while a tap moves
        // the camera to it.
        presetText1.setOnLongClickListener(this);
        presetText2.setOnLongClickListener(this);
        presetText3.setOnLongClickListener(this);
        presetText4.setOnLongClickListener(this);
        leftButton.setOnClickListener(this);
    }

    /**
     * Copies every toggle tag into a map keyed by fixed names. onConfigurationChanged takes this
     * copy before it restyles the views, so applyFlagTags can redraw each toggle for the new
     * orientation. Each tag must parse as an int, or Integer.parseInt throws
     * NumberFormatException.
     */
    private Map<String, Integer> readFlagTags() {
        Map<String, Integer> tags = new HashMap<String, Integer>();
        tags.put("flg_recode", Integer.parseInt(recodeText.getTag().toString()));
        tags.put("flg_listener", Integer.parseInt(listenerText.getTag().toString()));
        tags.put("flg_speak", Integer.parseInt(speakText.getTag().toString()));
        tags.put("flg_position", Integer.parseInt(positionText.getTag().toString()));
        tags.put("flg_quality", Integer.parseInt(qualityText.getTag().toString()));
        tags.put("flg_snapshot", Integer.parseInt(snapshotText.getTag().toString()));
        tags.put("flg_filp_tb", Integer.parseInt(flipTbText.getTag().toString()));
        tags.put("flg_filp_lr", Integer.parseInt(flipLrText.getTag().toString()));
        return tags;
    }

    /**
     * Redraws each toggle from the saved map for the current orientation. Portrait uses a coloured
     * background, a clicked icon and white text when active; landscape keeps a transparent
     * background and swaps in the land icons. Tags are written only where the preset and quality
     * panels exclude each other.
     */
    private void applyFlagTags(Map<String, Integer> tags) {
        if (tags == null || tags.size() <= 0) {
            return;
        }

        // 处理录像标签
        if (tags.get("flg_recode") == 1) {
            // A running recording keeps its timer row and forces menuLayout visible, even in
            // landscape, where the rotation has just hidden it.
            recodeTimeLayout.setVisibility(View.VISIBLE);
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                recodeLayout.setBackgroundResource(R.color.color_real_live_recode);
                CommonUtil.setIcon(RealLiveActivity.this, recodeText, R.mipmap.real_live_recode_clicked);
                recodeText.setTextColor(getResources().getColor(R.color.white));
            } else {
                recodeLayout.setBackgroundResource(R.color.translate);
                CommonUtil.setIcon(RealLiveActivity.this, recodeText, R.mipmap.real_live_recode_land_clicked);
            }
            menuLayout.setVisibility(View.VISIBLE);
        } else {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                recodeLayout.setBackgroundResource(R.color.translate);
                CommonUtil.setIcon(RealLiveActivity.this, recodeText, R.mipmap.real_live_recode);
                recodeText.setTextColor(getResources().getColor(R.color.color_text_7c));
            } else {
                recodeLayout.setBackgroundResource(R.color.translate);
                CommonUtil.setIcon(RealLiveActivity.this, recodeText, R.mipmap.real_live_recode_land);
            }
        }

        // 处理监听标签
        if (tags.get("flg_listener") == 0) {
            // Here 0 means listening, so this branch draws the active style; the polarity is the
            // opposite of recording.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                listenerLayout.setBackgroundResource(R.color.color_real_live_listen);
                CommonUtil.setIcon(RealLiveActivity.this, listenerText, R.mipmap.real_live_listener_clicked);
                listenerText.setTextColor(getResources().getColor(R.color.white));
            } else {
                listenerLayout.setBackgroundResource(R.color.translate);
                CommonUtil.setIcon(RealLiveActivity.this, listenerText, R.mipmap.real_live_listener_land_clicked);
            }
        } else {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                listenerLayout.setBackgroundResource(R.color.translate);
                CommonUtil.setIcon(RealLiveActivity.this, listenerText, R.mipmap.real_live_listener);
                listenerText.setTextColor(getResources().getColor(R.color.color_text_7c));
            } else {
                listenerLayout.setBackgroundResource(R.color.translate);
                CommonUtil.setIcon(RealLiveActivity.this, listenerText, R.mipmap.real_live_listener_land);
            }
        }

        // 处理讲话标签
        if (tags.get("flg_speak") == 0) {
            // As with listening, talk is active at 0.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                speakLayout.setBackgroundResource(R.color.color_real_live_speak);
                CommonUtil.setIcon(RealLiveActivity.this, speakText, R.mipmap.real_live_sound_clicked);
                speakText.setTextColor(getResources().getColor(R.color.white));
            } else {
                speakLayout.setBackgroundResource(R.color.translate);
                CommonUtil.setIcon(RealLiveActivity.this, speakText, R.mipmap.real_live_sound_land_clicked);
            }
        } else {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                speakLayout.setBackgroundResource(R.color.translate);
                CommonUtil.setIcon(RealLiveActivity.this, speakText, R.mipmap.real_live_sound);
                speakText.setTextColor(getResources().getColor(R.color.color_text_7c));
            } else {
                speakLayout.setBackgroundResource(R.color.translate);
                CommonUtil.setIcon(RealLiveActivity.this, speakText, R.mipmap.real_live_sound_land);
            }
        }

        // 处理预置点标签
        if (tags.get("flg_position") == 1) {
            // The preset and quality panels exclude each other: opening the preset panel hides the
            // quality panel and writes 0 to qualityText's tag.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                changeQualityLayout.setVisibility(View.GONE);
                qualityLayout.setBackgroundResource(R.color.translate);
                qualityText.setTextColor(getResources().getColor(R.color.color_text_7c));
                CommonUtil.setIcon(RealLiveActivity.this, qualityText, R.mipmap.real_live_quality);
                qualityText.setTag(0);
                positionLayout.setBackgroundResource(R.color.color_real_live_position);
                CommonUtil.setIcon(RealLiveActivity.this, positionText, R.mipmap.real_live_position_clicked);
                positionText.setTextColor(getResources().getColor(R.color.white));
            } else {
                changeQualityLayout.setVisibility(View.GONE);
                CommonUtil.setIcon(RealLiveActivity.this, qualityText, R.mipmap.real_live_quality_land);
                qualityText.setTag(0);
                positionLayout.setBackgroundResource(R.color.translate);
                CommonUtil.setIcon(RealLiveActivity.this, positionText, R.mipmap.real_live_position_land_clicked);
            }
            // An open panel also needs the menu row shown in order to be seen.
            menuLayout.setVisibility(View.VISIBLE);
            positionSpanLayout.setVisibility(View.VISIBLE);
        } else {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                positionLayout.setBackgroundResource(R.color.translate);
                CommonUtil.setIcon(RealLiveActivity.this, positionText, R.mipmap.real_live_position);
                positionText.setTextColor(getResources().getColor(R.color.color_text_7c));
            } else {
                positionLayout.setBackgroundResource(R.color.translate);
                CommonUtil.setIcon(RealLiveActivity.this, positionText, R.mipmap.real_live_position_land);
            }
        }

        // 处理清晰度标签
        if (tags.get("flg_quality") == 1) {
            // Mirror of the preset case: an open quality panel hides the preset panel and writes 0
            // to positionText's tag.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                positionSpanLayout.setVisibility(View.GONE);
                positionLayout.setBackgroundResource(R.color.translate);
                positionText.setTextColor(getResources().getColor(R.color.color_text_7c));
                CommonUtil.setIcon(RealLiveActivity.this, positionText, R.mipmap.real_live_position);
                positionText.setTag(0);
                qualityLayout.setBackgroundResource(R.color.color_real_live_quality);
                CommonUtil.setIcon(RealLiveActivity.this, qualityText, R.mipmap.real_live_quality_clicked);
                qualityText.setTextColor(getResources().getColor(R.color.white));
            } else {
                positionSpanLayout.setVisibility(View.GONE);
                CommonUtil.setIcon(RealLiveActivity.this, positionText, R.mipmap.real_live_position_land);
                positionText.setTag(0);
                qualityLayout.setBackgroundResource(R.color.translate);
                CommonUtil.setIcon(RealLiveActivity.this, qualityText, R.mipmap.real_live_quality_land_clicked);
            }
            menuLayout.setVisibility(View.VISIBLE);
            changeQualityLayout.setVisibility(View.VISIBLE);
        } else {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                qualityLayout.setBackgroundResource(R.color.translate);
                CommonUtil.setIcon(RealLiveActivity.this, qualityText, R.mipmap.real_live_quality);
                qualityText.setTextColor(getResources().getColor(R.color.color_text_7c));
            } else {
                qualityLayout.setBackgroundResource(R.color.translate);
                CommonUtil.setIcon(RealLiveActivity.this, qualityText, R.mipmap.real_live_quality_land);
            }
        }

        // 处理快照标签
        if (tags.get("flg_snapshot") == 1) {
            // The snapshot flag is 1 only between the tap and the reset in onSnapshot, so this
            // branch redraws a capture still in progress.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                snapshotLayout.setBackgroundResource(R.color.color_real_live_shoot);
                CommonUtil.setIcon(RealLiveActivity.this, snapshotText, R.mipmap.real_live_photo_clicked);
                snapshotText.setTextColor(getResources().getColor(R.color.white));
            } else {
                snapshotLayout.setBackgroundResource(R.color.translate);
                CommonUtil.setIcon(RealLiveActivity.this, snapshotText, R.mipmap.real_live_photo_land_clicked);
            }
        } else {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                snapshotLayout.setBackgroundResource(R.color.translate);
                CommonUtil.setIcon(RealLiveActivity.this, snapshotText, R.mipmap.real_live_photo);
                snapshotText.setTextColor(getResources().getColor(R.color.color_text_7c));
            } else {
                snapshotLayout.setBackgroundResource(R.color.translate);
                CommonUtil.setIcon(RealLiveActivity.this, snapshotText, R.mipmap.real_live_photo_land);
            }
        }

        // 处理上下翻转标签
        if (tags.get("flg_filp_tb") == 1) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                flipTbLayout.setBackgroundResource(R.color.color_real_live_filptb);
                CommonUtil.setIcon(RealLiveActivity.this, flipTbText, R.mipmap.real_live_filp_tb_clicked);
                flipTbText.setTextColor(getResources().getColor(R.color.white));
            } else {
                flipTbLayout.setBackgroundResource(R.color.translate);
                CommonUtil.setIcon(RealLiveActivity.this, flipTbText, R.mipmap.real_live_filp_tb_land_clicked);
            }
        } else {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                flipTbLayout.setBackgroundResource(R.color.translate);
                CommonUtil.setIcon(RealLiveActivity.this, flipTbText, R.mipmap.real_live_filp_tb);
                flipTbText.setTextColor(getResources().getColor(R.color.color_text_7c));
            } else {
                flipTbLayout.setBackgroundResource(R.color.translate);
                CommonUtil.setIcon(RealLiveActivity.this, flipTbText, R.mipmap.real_live_filp_tb_land);
            }
        }

        // 处理左右翻转标签
        if (tags.get("flg_filp_lr") == 1) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                flipLrLayout.setBackgroundResource(R.color.color_real_live_filplr);
                CommonUtil.setIcon(RealLiveActivity.this, flipLrText, R.mipmap.real_live_filp_lr_clicked);
                flipLrText.setTextColor(getResources().getColor(R.color.white));
            } else {
                flipLrLayout.setBackgroundResource(R.color.translate);
                CommonUtil.setIcon(RealLiveActivity.this, flipLrText, R.mipmap.real_live_filp_lr_land_clicked);
            }
        } else {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                flipLrLayout.setBackgroundResource(R.color.translate);
                CommonUtil.setIcon(RealLiveActivity.this, flipLrText, R.mipmap.real_live_filp_lr);
                flipLrText.setTextColor(getResources().getColor(R.color.color_text_7c));
            } else {
                flipLrLayout.setBackgroundResource(R.color.translate);
                CommonUtil.setIcon(RealLiveActivity.this, flipLrText, R.mipmap.real_live_filp_lr_land);
            }
        }
    }

    /**
     * Lays out the existing views again for the new orientation. Landscape hides the lists, the
     * info row and the controls, goes full screen and turns menuLayout into a hidden bottom
     * overlay with two equal halves. Portrait restores the stacked layout below the video. Tags
     * are read first and applied again last, so every toggle keeps its state but gets the icons
     * for the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Stops any fade started by onViewClick before the visibility of these views is set below.
        menuLayout.clearAnimation();
        titleLayout.clearAnimation();

        // Must be set before applyFlagTags runs, because that method styles the views for this
        // value.
        orientation = newConfig.orientation;

        // 首先读取标签值
        Map<String, Integer> tags = readFlagTags();

        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        // Width and height after the rotation; each branch sizes the video from one of them.
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
            camListLayout.setVisibility(View.GONE);
            controlLayout.setVisibility(View.GONE);
            camInfoLayout.setVisibility(View.GONE);
            landTopMenuLayout.setVisibility(View.VISIBLE);

            helpButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);

            leftButton.setImageResource(R.mipmap.real_live_land_back);
            titleLayout.setBackgroundColor(getResources().getColor(R.color.half_translate));
            // Landscape fills the height and derives a 16:9 width; a height of 1080 pixels gives
            // 1080 * 16 / 9 = 1920.
            int glWidth = height * 16 / 9;
            cameraView.setAutoSize(glWidth, height, true);
            // Goes full screen so the video can cover the status bar area.
            setFullScreen(true);
            menuLayout.setBackgroundColor(getResources().getColor(R.color.half_translate));
            menuLayout.setOrientation(LinearLayout.HORIZONTAL);
            menuLayoutOne.setBackgroundColor(getResources().getColor(R.color.translate));
            menuLayoutTwo.setBackgroundColor(getResources().getColor(R.color.translate));
            RelativeLayout.LayoutParams menuParamsOne = (LayoutParams) menuLayout.getLayoutParams();
            // Passing 0 clears the BELOW rule, so the menu can align to the parent bottom as an
            // overlay.
            menuParamsOne.addRule(RelativeLayout.BELOW, 0);
            menuParamsOne.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            menuLayout.setLayoutParams(menuParamsOne);
            LinearLayout.LayoutParams menuParamsTwo = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams menuParamsThree = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Equal weights split the horizontal menu evenly between its two halves.
            menuParamsTwo.weight = 1;
            menuParamsThree.weight = 1;
            menuLayoutOne.setLayoutParams(menuParamsTwo);
            menuLayoutTwo.setLayoutParams(menuParamsThree);
            // The overlay starts hidden; the first tap on the video shows it through onViewClick.
            menuLayout.setVisibility(View.GONE);
            menuToggled = false;

            // The title bar also stays hidden until that tap.
            titleLayout.setVisibility(View.GONE);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {// 竖屏
            camListLayout.setVisibility(View.VISIBLE);
            controlLayout.setVisibility(View.VISIBLE);
            camInfoLayout.setVisibility(View.VISIBLE);
            landTopMenuLayout.setVisibility(View.GONE);

            helpButton.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);

            leftButton.setImageResource(R.drawable.btn_live_back);
            titleLayout.setBackgroundColor(getResources().getColor(R.color.translate));
            // Back to a 16:9 height from the portrait width, as in onCreate.
            int glHeight = width * 9 / 16;
            cameraView.setAutoSize(width, glHeight, true);
            setFullScreen(false);
            menuLayout.setOrientation(LinearLayout.VERTICAL);
            menuLayout.setBackgroundColor(getResources().getColor(R.color.white));
            menuLayoutOne.setBackgroundResource(R.mipmap.real_live_statue_bg);
            menuLayoutTwo.setBackgroundResource(R.mipmap.real_live_statue_bg_shi);
            RelativeLayout.LayoutParams menuParams = (LayoutParams) menuLayout.getLayoutParams();
            // Reverses the landscape rules: it drops the bottom alignment and places the menu
            // below the video view.
            menuParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            menuParams.addRule(RelativeLayout.BELOW, R.id.glRealLive);
            menuLayout.setLayoutParams(menuParams);
            LinearLayout.LayoutParams layoutParamsOne = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams layoutParamsTwo = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            menuLayoutOne.setLayoutParams(layoutParamsOne);
            menuLayoutTwo.setLayoutParams(layoutParamsTwo);
            menuLayout.setVisibility(View.VISIBLE);

            titleLayout.setVisibility(View.VISIBLE);
        }

        // 重新设置标签
        applyFlagTags(tags);

        CommonUtil.applyOrientation(this);
    }

    /**
     * Adds or clears FLAG_FULLSCREEN through the window attributes and FLAG_LAYOUT_NO_LIMITS
     * through the window, so video in landscape can cover the whole display. Both flags change
     * together in either direction.
     */
    private void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(params);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attr);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registers for connection and command callbacks while the screen is visible; onPause
        // removes the registration.
        camManager.setIpCamInterFace(this);

        // Stream settings are sent only if a channel is already chosen. The lists and device info
        // are requested again whenever the device is online.
        if (checkConnectionStatus(this, deviceInfo)) {
            sendStreamSettings();

            refreshCameraList();

            requestDeviceInfo();
        }
    }

    /**
     * Stops the timer. If a recording is running, it stops it with an empty path and zero
     * parameters, then frees the GL resources.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        messageHandler.removeCallbacks(recodeTimerTask);
        // recodeText is null when onCreate returned early, and the null test then skips the call
        // that stops recording.
        if (recodeText != null && Integer.parseInt(recodeText.getTag().toString()) == 1) {
            camManager.startRecode(deviceId, false, "", 0, 0);
        }
        if (cameraView != null) {
            cameraView.releaseGl();
        }
    }

    /**
     * Sends command 1075 with CmdDeviceInfo for this device number, only while online. It is
     * called from onResume and from the socket branch of refreshCameraList.
     */
    private void requestDeviceInfo() {
        if (checkConnectionStatus(this, deviceInfo)) {
            byte[] deviceInfoData = CmdDeviceInfo.build(deviceInfo.deviceNo);
            CMD_Head head = new CMD_Head(deviceId, 0, 1075, deviceInfoData);
            camManager.sendCmd(head);
        }
    }

    /**
     * Sends command 1302 for the current channel, only when online and a channel is chosen;
     * reloadChannel calls it on the first channel selection.
     */
    private void requestChannelInfo() {
        if (checkConnectionStatus(this, deviceInfo)) {
            if (currentChannel >= 0) {
                byte[] channelData = CmdChannelInfo.build(currentChannel);
                CMD_Head head = new CMD_Head(deviceId, 0, 1302, channelData);
                camManager.sendCmd(head);
            }
        }
    }

    /**
     * 发送视频流设置帧到下位机
     */
    private void sendStreamSettings() {
        // Nothing is sent while offline or before a channel is chosen, so the call from onResume
        // does nothing until a channel has been picked.
        if (!checkConnectionStatus(this, deviceInfo)) return;

        if (currentChannel < 0) return;

        // 默认值
        int zmStreamType = ENUM_STREAM_RESOLUTION.STREAM_FIRST.getValue();
        // These defaults stay in effect when connMode is none of 0, 1 or 2.
        int bps = 256;
        int fps = 12;
        int quality = 1;
        int gop = 0;
        // Mode 0 follows the saved quality preference. High quality gives the first stream at 10
        // fps, 384 bps, quality 3 and gop 20; otherwise it is the second stream at 12 fps, 256
        // bps, quality 1 and gop 24.
        if (connMode == 0) {
            if (SharedPrefs.isHighQuality(RealLiveActivity.this) == true) {
                zmStreamType = ENUM_STREAM_RESOLUTION.STREAM_FIRST.getValue();
                fps = 10;
                bps = 384;
                quality = 3;
                gop = 20;
            } else {
                zmStreamType = ENUM_STREAM_RESOLUTION.STREAM_SECOND.getValue();
                fps = 12;
                bps = 256;
                quality = 1;
                gop = 24;
            }
        } else if (connMode == 1) {
            // Mode 1 keeps the default 12 fps, 256 bps and quality 1, but uses the second stream
            // with gop 24.
            zmStreamType = ENUM_STREAM_RESOLUTION.STREAM_SECOND.getValue();
            gop = 24;
        } else if (connMode == 2) {
            // Mode 2 asks for the first stream at 15 fps, 1024 bps, quality 1 and gop 30.
            zmStreamType = ENUM_STREAM_RESOLUTION.STREAM_FIRST.getValue();
            fps = 15;
            bps = 1024;
            quality = 1;
            gop = 30;

        }

        // Command 1306 carries these settings for currentChannel; the 0 and -1 arguments are
        // passed as they stand.
        byte[] data = CmdStreamSettings.build(0, currentChannel, zmStreamType, -1, fps, bps, quality, gop);
        CMD_Head head = new CMD_Head(deviceId, 0, 1306, data);
        camManager.sendCmd(head);

        // The same values then go to applyVideoSettings. currentChannel is narrowed to a byte,
        // which leaves channels 0 to 127 unchanged.
        applyVideoSettings(zmStreamType, streamType, (byte) currentChannel, fps, bps, quality);
    }

    /**
     * 发送将要播放的视频设置到下位机
     */
    private void applyVideoSettings(int zmStreamType, byte streamType, byte channel, int fps, int bps, int quality) {
        // Stores fps, bitrate and quality in the manager for the channel even when offline. Only
        // when online does it also send command 1 with CmdVideoParams, built from the stream type,
        // sioType and the channel. sendStreamSettings calls it after command 1306, and case 19
        // calls it on its own after a quality change.
        camManager.setCamFpsBps(deviceId, fps, bps, quality, channel, zmStreamType);
        if (checkConnectionStatus(this, deviceInfo)) {
            byte[] data = CmdVideoParams.build(zmStreamType, sioType, channel);

            CMD_Head head = new CMD_Head(deviceId, 0, 1, data);
            camManager.sendCmd(head);
        }
    }

    /**
     * Leaving the screen first stops talk, which needs the device online to send its stop command.
     * It then tears down playback of the current channel and finally drops the callback
     * registration.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (currentChannel >= 0) {
            if (Integer.parseInt(speakText.getTag().toString()) == 0) {
                stopSpeak(currentChannel);
            }
            startLiveStream(streamType, (byte) currentChannel);
        }

        camManager.removeIpCamInterFace(this);
    }

    /**
     * Tears down playback of streamChannel. It stops reading video and local listening, stops the
     * GL view, sends command 3 with CmdVideoStart for that channel and resets any active listen or
     * talk toggle. It is used before pausing, reconnecting, switching channel, changing quality
     * and deleting the playing channel; playback resumes later through case 19 or through
     * sendStreamSettings.
     */
    private void startLiveStream(byte streamType, byte streamChannel) {
        // 停止读取视频
        camManager.readVideo(deviceId, false, streamType, streamChannel);

        camManager.listen(deviceId, false);
        cameraView.startVideo(camManager.getP2pApi(deviceId), false);

        // 停止播放当前通道
        byte[] cmdStartVideo = CmdVideoStart.build(streamChannel);
        CMD_Head head = new CMD_Head(deviceId, 0, 3, cmdStartVideo);
        camManager.sendCmd(head);

        // 同时停止监听
        if (Integer.parseInt(listenerText.getTag().toString()) == 0) {
            listenerText.setTag(1);
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                listenerLayout.setBackgroundResource(R.color.translate);
                CommonUtil.setIcon(RealLiveActivity.this, listenerText, R.mipmap.real_live_listener);
                listenerText.setTextColor(getResources().getColor(R.color.color_text_7c));
            } else {
                CommonUtil.setIcon(RealLiveActivity.this, listenerText, R.mipmap.real_live_listener_land);
            }
            // Playback of received audio is turned off here, and command 5 goes to the device for
            // this channel.
            camManager.listen(deviceId, false);
            byte[] listenStart = CmdListenStart.build(streamChannel);
            CMD_Head head2 = new CMD_Head(deviceId, 0, 5, listenStart);
            camManager.sendCmd(head2);
        }

        // 同时停止说话
        if (Integer.parseInt(speakText.getTag().toString()) == 0) {
            speakText.setTag(1);
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                speakLayout.setBackgroundResource(R.color.translate);
                CommonUtil.setIcon(RealLiveActivity.this, speakText, R.mipmap.real_live_sound);
                speakText.setTextColor(getResources().getColor(R.color.color_text_7c));
            } else {
                CommonUtil.setIcon(RealLiveActivity.this, speakText, R.mipmap.real_live_sound_land);
            }
            camManager.speak(deviceId, false);
        }
    }

    /**
     * Derives a list state for one channel entry from the camera records of case 1299. The first
     * record whose uid or name equals the entry's decides: entry state 0 maps to 3 and 1 maps to
     * 2. Any other entry state, or no matching record, gives 0. For example, an entry with state 1
     * whose uid matches a record yields 2.
     */
    private byte matchDeviceState(ChannelEntry cameraInfo, List<CameraItem> jsonList) {
        byte cameraStatus = 0;
        for (CameraItem jsonResultCamera : jsonList) {
            if (jsonResultCamera.getUid().equals(ToastUtil.bytesToString(cameraInfo.uid)) || jsonResultCamera.getName().equals(ToastUtil.bytesToString(cameraInfo.name))) {
                if (cameraInfo.state == 0) {
                    cameraStatus = 3;
                } else if (cameraInfo.state == 1) {
                    cameraStatus = 2;
                }
                break;
            }
        }

        return cameraStatus;
    }

    /**
     * LAN search results are not used on this screen.
     */
    @Override
    public void onLanSearch(ArrayList<LanSearchData> strEvent) {

    }

    /**
     * Applies a connection result to the matching DeviceInfo on the main thread. Result 0 sets
     * status 0 and, for this device, runs a teardown once until case 16 reports a login. Result 1
     * sets status 1. Result 2 sets status 2 for type "00"; for type "A1" it sets status 1 and
     * sends the stored password as command 16. Result 3 sets status 3.
     */
    @Override
    public void onConnect(final P2p_Action_Response resp) {
        if (resp == null) return;
        // Null responses and null ids are dropped before anything is posted.
        final String did = resp.did;
        if (did == null) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DeviceInfo d = DeviceRegistry.getDevice(did);
                // Uses the activity's own object when the ids match, so the status written below
                // is the one checkConnectionStatus reads.
                if (deviceInfo.did.equals(did)) {
                    d = deviceInfo;
                }
                if (d == null) {
                    return;
                }
                switch (resp.ret_Connect) {
                    case 0:
                        d.status = 0;
                        // connectHandled lets only the first result 0 for this device run the
                        // teardown; case 16 sets it back to false after a successful login.
                        if (did.equals(deviceId) && !connectHandled) {
                            connectHandled = true;
                            // A loading dialog that cannot be cancelled, built with a 30 argument,
                            // covers the teardown; messageHandler dismisses it when a video size
                            // is reported.
                            loadingDialog = new LoadingDialog(RealLiveActivity.this, getText(R.string.dev_is_connectiong).toString(), false, 30);
                            loadingDialog.show();
                            if (currentChannel >= 0) {
                                camManager.readVideo(deviceId, false, streamType, (byte) currentChannel);
                                cameraView.startVideo(camManager.getP2pApi(deviceId), false);
                            }
                            // A running recording is stopped with the same reset that toggleRecode
                            // performs when stopping.
                            if (Integer.parseInt(recodeText.getTag().toString()) == 1) {
                                recodeText.setTag(0);
                                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                    recodeLayout.setBackgroundResource(R.color.translate);
                                    CommonUtil.setIcon(RealLiveActivity.this, recodeText, R.mipmap.real_live_recode);
                                    recodeText.setTextColor(getResources().getColor(R.color.color_text_7c));
                                } else {
                                    CommonUtil.setIcon(RealLiveActivity.this, recodeText, R.mipmap.real_live_recode_land);
                                }
                                camManager.startRecode(deviceId, false, "", 0, 0);
                                recodeTimeLayout.setVisibility(View.GONE);
                                messageHandler.removeCallbacks(recodeTimerTask);
                                timeBuffer.setLength(0);
                                recodeSeconds = 0;
                            }
                            // Last, the stream of the current channel is torn down.
                            startLiveStream(streamType, (byte) currentChannel);
                        }

                        break;
                    case 1:
                        d.status = 1;
                        break;
                    case 2:
                        // For result 2 the device type decides: "00" counts as online, and "A1" is
                        // marked as connecting and, for this device, is sent its stored password
                        // as command 16.
                        if ("00".equals(d.type)) {
                            d.status = 2;
                        } else if ("A1".equals(d.type)) {
                            d.status = 1;
                            if (did.equals(deviceId)) {
                                CMD_Head head = new CMD_Head(did, 0, 16,
                                        CmdAuth.build(d.password.getBytes()));
                                camManager.sendCmd(head);
                            }
                        }

                        break;
                    case 3:
                        d.status = 3;
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Makes the result-0 teardown in onConnect run only once; case 16 sets it back to false after
     * a successful login.
     */
    private boolean connectHandled = false;

    /**
     * Moves each incoming command onto messageHandler. The first entry of ioCtrlType becomes
     * msg.what, and the device id and payload travel in the Bundle, so the array must hold at
     * least one entry. The handler then parses the payload on the thread that created the
     * activity.
     */
    @Override
    public void onCmdIn(P2p_Action_Response paramP2p_Action_Response) {
        if (paramP2p_Action_Response == null) return;

        Ret_Cmd resp = paramP2p_Action_Response.ret_CmdIn;
        byte[] respData = resp.data;
        int[] messageTypes = resp.ioCtrlType;
        String did = paramP2p_Action_Response.did;

        Bundle data = new Bundle();
        data.putString("did", did);
        data.putByteArray("resp", respData);
        Message msg = messageHandler.obtainMessage();
        msg.what = messageTypes[0];
        msg.setData(data);
        messageHandler.sendMessage(msg);
    }

    /**
     * Echoes of outgoing commands need no action on this screen.
     */
    @Override
    public void onCmdOut(P2p_Action_Response paramP2p_Action_Response) {

    }

    /**
     * Video callbacks are not used here; rendering is set up in onCreate.
     */
    @Override
    public void onVideo(P2p_Action_Response paramP2p_Action_Response) {

    }

    /**
     * The back key is always consumed, so in landscape it rotates to portrait instead of closing
     * the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 捕获返回按键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackAction();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * In portrait it closes the screen. In landscape it forces portrait, then two seconds later
     * hands orientation back to the sensor, so a device still held sideways is not turned straight
     * back to landscape.
     */
    private void handleBackAction() {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            finish();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 2秒后恢复由传感器决定屏幕方向
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }, 2000);
        }
    }

    /**
     * Elapsed recording time in seconds. The timer task shows it and then adds one, and stopping a
     * recording sets it back to 0.
     */
    private int recodeSeconds = 0;
    /**
     * Parts of recodeSeconds, computed again on each tick.
     */
    private int recodeHours;
    private int recodeMinutes;
    private int recodeSecs;
    /**
     * Reused buffer for the HH:MM:SS text; it is cleared on each tick and whenever a recording
     * stops.
     */
    private StringBuffer timeBuffer = new StringBuffer();
    /**
     * Ticks once a second on messageHandler while recording. It splits recodeSeconds into hours,
     * minutes and seconds, pads each to two digits and shows the result; for example 3725 gives 1
     * h, 2 min and 5 s, shown as 01:02:05, and hours of 100 or more print three digits. It reposts
     * itself until toggleRecode, onConnect or onDestroy removes it.
     */
    private Runnable recodeTimerTask = new Runnable() {
        @Override
        public void run() {
            timeBuffer.setLength(0); // 清空
            recodeSecs = recodeSeconds % 60;
            recodeMinutes = recodeSeconds / 60 % 60;
            recodeHours = recodeSeconds / 3600;

            if (recodeHours < 10) {
                timeBuffer.append("0" + recodeHours);
            } else {
                timeBuffer.append(recodeHours);
            }
            timeBuffer.append(":");
            if (recodeMinutes < 10) {
                timeBuffer.append("0" + recodeMinutes);
            } else {
                timeBuffer.append(recodeMinutes);
            }
            timeBuffer.append(":");
            if (recodeSecs < 10) {
                timeBuffer.append("0" + recodeSecs);
            } else {
                timeBuffer.append(recodeSecs);
            }
            // The value is shown before the increment below, so the first tick reads 00:00:00.
            recodeTimeText.setText(timeBuffer);
            // 录像计时
            recodeSeconds++;
            messageHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Routes every tap by view id. Most cases call a helper; listening, talk, the HD and SD choice
     * and the two loop sweeps are handled inline.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_left:
                handleBackAction();
                break;
            case R.id.ibtn_refresh_network:
                refreshCameraList();
                break;
            case R.id.ibtn_right:
                openAddCamera();
                break;
            case R.id.ll_recode:
            case R.id.tv_recode:
                toggleRecode();
                break;
            // Listening and talk exclude each other: while talk is active (speak tag 0), listening
            // cannot be switched.
            case R.id.ll_listener:
            case R.id.tv_listener:
                // 说话时不可以听
                if (Integer.parseInt(speakText.getTag().toString()) == 0) {
                    ToastUtil.show(RealLiveActivity.this, getString(R.string.is_speaking));
                    break;
                } else {
                    if (checkConnectionStatus(this, deviceInfo)) {
                        if (currentChannel >= 0) {
                            // A flag of 0 means listening is on, so the first branch turns it off
                            // and the second turns it on.
                            int flg = Integer.parseInt(listenerText.getTag().toString());
                            if (flg == 0) {// 停止收听
                                if (checkConnectionStatus(this, deviceInfo)) {
                                    // Turning listening off sends command 5 for the channel, then
                                    // stops local audio playback and sets the tag to 1.
                                    byte[] listenStart = CmdListenStart.build(currentChannel);
                                    CMD_Head head = new CMD_Head(deviceId, 0, 5, listenStart);
                                    camManager.sendCmd(head);
                                }
                                camManager.listen(deviceId, false);
                                listenerText.setTag(1);
                                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                    listenerLayout.setBackgroundResource(R.color.translate);
                                    CommonUtil.setIcon(RealLiveActivity.this, listenerText, R.mipmap.real_live_listener);
                                    listenerText.setTextColor(getResources().getColor(R.color.color_text_7c));
                                } else {
                                    CommonUtil.setIcon(RealLiveActivity.this, listenerText, R.mipmap.real_live_listener_land);
                                }
                            } else {// 收听
                                if (checkConnectionStatus(this, deviceInfo)) {
                                    // Turning listening on sends command 4, then starts local
                                    // audio playback and sets the tag to 0.
                                    byte[] listenStop = CmdListenStop.build(currentChannel);
                                    CMD_Head head = new CMD_Head(deviceId, 0, 4, listenStop);
                                    camManager.sendCmd(head);
                                }
                                camManager.listen(deviceId, true);
                                listenerText.setTag(0);
                                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                    listenerLayout.setBackgroundResource(R.color.color_real_live_listen);
                                    CommonUtil.setIcon(RealLiveActivity.this, listenerText, R.mipmap.real_live_listener_clicked);
                                    listenerText.setTextColor(getResources().getColor(R.color.white));
                                } else {
                                    CommonUtil.setIcon(RealLiveActivity.this, listenerText, R.mipmap.real_live_listener_land_clicked);
                                }
                            }
                        } else {
                            ToastUtil.show(RealLiveActivity.this, getString(R.string.live_select_a_cam));
                        }
                    }
                }
                break;
            // Talk is refused while listening; otherwise the speak tag picks stop (0) or start
            // (1).
            case R.id.ll_speak:
            case R.id.tv_speak:
                // 正在听时不可以说
                if (Integer.parseInt(listenerText.getTag().toString()) == 0) {
                    ToastUtil.show(RealLiveActivity.this, getString(R.string.is_listening));
                    break;
                } else {
                    int scflg = Integer.parseInt(speakText.getTag().toString());
                    if (scflg == 0) {
                        stopSpeak(currentChannel);
                    } else {
                        startSpeak();
                    }
                }
                break;
            case R.id.ll_snapshot:
            case R.id.tv_snapshot:
                toggleSnapshot();
                break;
            case R.id.ll_quality:
            case R.id.tv_quality:
                toggleQualityMenu();
                break;
            // Switch to HD. The current stream is torn down while streamType still names the old
            // stream; then the target goes into pendingStreamType and streamType becomes 2. Case
            // 19 sees the pending value and restarts with it.
            case R.id.tv_hd:
                loadingDialog = new LoadingDialog(RealLiveActivity.this, getText(R.string.dialog_loading).toString(), true);
                loadingDialog.show();
                startLiveStream(streamType, (byte) currentChannel);
                pendingStreamType = ENUM_STREAM_RESOLUTION.STREAM_FIRST.getValue();
                streamType = 2;
                break;
            // The same switch to SD, with streamType 4 and the second stream.
            case R.id.tv_sd:
                loadingDialog = new LoadingDialog(RealLiveActivity.this, getText(R.string.dialog_loading).toString(), true);
                loadingDialog.show();
                startLiveStream(streamType, (byte) currentChannel);
                pendingStreamType = ENUM_STREAM_RESOLUTION.STREAM_SECOND.getValue();
                streamType = 4;
                break;
            case R.id.ll_position:
            case R.id.tv_position:
                // 简单的显示和隐藏逻辑
                togglePositionMenu();
                break;
            case R.id.tv_p1:
                gotoPreset(1);
                break;
            case R.id.tv_p2:
                gotoPreset(2);
                break;
            case R.id.tv_p3:
                gotoPreset(3);
                break;
            case R.id.tv_p4:
                gotoPreset(4);
                break;
            case R.id.ll_filp_tb:
            case R.id.tv_filp_tb:
                toggleFlipTb();
                break;
            case R.id.ll_filp_lr:
            case R.id.tv_filp_lr:
                toggleFlipLr();
                break;
            case R.id.tv_live_land_ptz_left:
                sendPtzCommand(ENUM_PPCSPTZCMD.IOCTRL_PTZ_LEFT.getValue());
                break;
            case R.id.tv_live_land_ptz_right:
                sendPtzCommand(ENUM_PPCSPTZCMD.IOCTRL_PTZ_RIGHT.getValue());
                break;
            case R.id.tv_live_land_ptz_top:
                sendPtzCommand(ENUM_PPCSPTZCMD.IOCTRL_PTZ_UP.getValue());
                break;
            case R.id.tv_live_land_ptz_bottom:
                sendPtzCommand(ENUM_PPCSPTZCMD.IOCTRL_PTZ_DOWN.getValue());
                break;
            // The loop sweep toggles on its tag: 0 starts the left-right sweep and sets 1, and 1
            // sends a stop and sets 0.
            case R.id.tv_live_land_ptz_xh_lr:
                if (Integer.parseInt(ptzLeftRightText.getTag().toString()) == 0) {
                    sendPtzCommand(ENUM_PPCSPTZCMD.IOCTRL_PTZ_LEFT_RIGHT.getValue());
                    ptzLeftRightText.setTag(1);
                } else {
                    sendPtzCommand(ENUM_PPCSPTZCMD.IOCTRL_PTZ_STOP.getValue());
                    ptzLeftRightText.setTag(0);
                }
                break;
            case R.id.tv_live_land_ptz_xh_tb:
                if (Integer.parseInt(ptzUpDownText.getTag().toString()) == 0) {
                    sendPtzCommand(ENUM_PPCSPTZCMD.IOCTRL_PTZ_UP_DOWN.getValue());
                    ptzUpDownText.setTag(1);
                } else {
                    sendPtzCommand(ENUM_PPCSPTZCMD.IOCTRL_PTZ_STOP.getValue());
                    ptzUpDownText.setTag(0);
                }
                break;
            case R.id.ibtn_help:
                showHelpDialog();
                break;
            case R.id.iv_show_charges:
                toggleSocketList();
                break;
        }
    }

    /** 切换显示插座列表 */
    private void toggleSocketList() {
        // Swaps the camera list and the socket list with a slide. The tag of chargesImage (0 for
        // cameras, 1 for sockets) is flipped first, together with the header text and the icon.
        // Then the visible list slides out while the other list is made visible and slides in.
        if (Integer.parseInt(chargesImage.getTag().toString()) == 0) {
            chargesImage.setTag(1);
            tmpText.setText(getText(R.string.live_socketlist_title));
            chargesImage.setImageResource(R.mipmap.real_live_charge_off);

            // Both animations are loaded fresh on every toggle; clearing and resetting first drops
            // any slide still running from a quick second tap.
            final Animation leftOutAnim = AnimationUtils.loadAnimation(RealLiveActivity.this, R.anim.anim_right_to_left_out);
            final Animation rightInAnim = AnimationUtils.loadAnimation(RealLiveActivity.this, R.anim.anim_right_to_left_in);
            cameraListView.clearAnimation();
            socketListView.clearAnimation();
            rightInAnim.reset();
            leftOutAnim.reset();
            cameraListView.startAnimation(leftOutAnim);
            // The listener is attached right after startAnimation but before the next frame runs
            // the animation, so onAnimationStart still fires and starts the incoming slide
            // together with the outgoing one.
            leftOutAnim.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // 开始播放右侧划入动画
                    socketListView.setVisibility(View.VISIBLE);
                    socketListView.startAnimation(rightInAnim);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The camera list leaves the layout only after its slide-out has ended.
                    cameraListView.setVisibility(View.GONE);
                }
            });
        } else {
            chargesImage.setTag(0);
            tmpText.setText(getText(R.string.live_camlist_title));
            chargesImage.setImageResource(R.mipmap.real_live_charge);

            final Animation rightInAnim = AnimationUtils.loadAnimation(RealLiveActivity.this, R.anim.anim_left_to_right_in);
            final Animation leftOutAnim = AnimationUtils.loadAnimation(RealLiveActivity.this, R.anim.anim_left_to_right_out);
            socketListView.clearAnimation();
            cameraListView.clearAnimation();
            leftOutAnim.reset();
            rightInAnim.reset();
            socketListView.startAnimation(leftOutAnim);
            leftOutAnim.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // 开始播放左侧划入动画
                    cameraListView.setVisibility(View.VISIBLE);
                    cameraListView.startAnimation(rightInAnim);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    socketListView.setVisibility(View.GONE);
                    cameraListView.setVisibility(View.VISIBLE);
                }
            });

        }
    }

    /**
     * 发送云台控制指令
     * @param action 云台动作
     */
    private void sendPtzCommand(int action) {
        // A single step. With the device online and a channel chosen, it shows a loading dialog,
        // highlights the matching direction or loop view in the theme colour and sends command
        // 1308 with the action and three zero arguments. Case 1309 dismisses the dialog and
        // restores the icon unless a long-press move is running.
        if (checkConnectionStatus(this, deviceInfo)) {
            if (currentChannel >= 0) {
                // 显示加载
                loadingDialog = new LoadingDialog(RealLiveActivity.this, getText(R.string.dialog_loading).toString(), true);
                loadingDialog.show();

                if (action == ENUM_PPCSPTZCMD.IOCTRL_PTZ_LEFT.getValue()) {
                    CommonUtil.setIcon(RealLiveActivity.this, ptzLeftText, R.mipmap.real_live_land_ptz_left_clicked);
                    ptzLeftText.setTextColor(getResources().getColor(R.color.color_red_theme_us));
                } else if (action == ENUM_PPCSPTZCMD.IOCTRL_PTZ_RIGHT.getValue()) {
                    CommonUtil.setIcon(RealLiveActivity.this, ptzRightText, R.mipmap.real_live_land_ptz_right_clicked);
                    ptzRightText.setTextColor(getResources().getColor(R.color.color_red_theme_us));
                } else if (action == ENUM_PPCSPTZCMD.IOCTRL_PTZ_UP.getValue()) {
                    CommonUtil.setIcon(RealLiveActivity.this, ptzTopText, R.mipmap.real_live_land_ptz_top_clicked);
                    ptzTopText.setTextColor(getResources().getColor(R.color.color_red_theme_us));
                } else if (action == ENUM_PPCSPTZCMD.IOCTRL_PTZ_DOWN.getValue()) {
                    CommonUtil.setIcon(RealLiveActivity.this, ptzBottomText, R.mipmap.real_live_land_ptz_bottom_clicked);
                    ptzBottomText.setTextColor(getResources().getColor(R.color.color_red_theme_us));
                } else if (action == ENUM_PPCSPTZCMD.IOCTRL_PTZ_LEFT_RIGHT.getValue()) {
                    CommonUtil.setIcon(RealLiveActivity.this, ptzLeftRightText, R.mipmap.real_live_land_ptz_xh_lr_clicked);
                    ptzLeftRightText.setTextColor(getResources().getColor(R.color.color_red_theme_us));
                } else if (action == ENUM_PPCSPTZCMD.IOCTRL_PTZ_UP_DOWN.getValue()) {
                    CommonUtil.setIcon(RealLiveActivity.this, ptzUpDownText, R.mipmap.real_live_land_ptz_xh_tb_clicked);
                    ptzUpDownText.setTextColor(getResources().getColor(R.color.color_red_theme_us));
                }

                if (checkConnectionStatus(this, deviceInfo)) {
                    byte[] cmdData = CmdPtzControl.build(currentChannel, action, 0, 0, 0);
                    CMD_Head head = new CMD_Head(deviceId, 0, 1308, cmdData);
                    camManager.sendCmd(head);
                }
            }
        }
    }

    /**
     * 转到预置点
     * @param index 预置点序号
     */
    private void gotoPreset(int index) {
        // Sends command 1308 with the goto action and the preset number as the last argument;
        // unlike a single step, it shows no loading dialog.
        if (checkConnectionStatus(this, deviceInfo)) {
            if (currentChannel >= 0) {
                byte[] cmdData = CmdPtzControl.build(currentChannel, ENUM_PPCSPTZCMD.IOCTRL_PTZ_GOTO_POINT.getValue(), 0, 0, index);
                CMD_Head head = new CMD_Head(deviceId, 0, 1308, cmdData);
                camManager.sendCmd(head);
            }
        }
    }

    /**
     * Refreshes whichever list is visible, after showing a loading dialog that can be cancelled.
     * With sockets shown, it clears socketList and requests device info. With cameras shown, it
     * clears both the local list and the device's channels, sends command 1095 for the device
     * number and also requests the socket list.
     */
    private void refreshCameraList() {
        if (checkConnectionStatus(this, deviceInfo)) {
            // 显示加载
            loadingDialog = new LoadingDialog(RealLiveActivity.this, getText(R.string.dialog_loading).toString(), true);
            loadingDialog.show();
            if (Integer.parseInt(chargesImage.getTag().toString()) == 1) {// 显示插座
                socketList.clear();
                requestDeviceInfo();
            } else {
                cameraList.clear();
                deviceInfo.clearChannels();

                byte[] data = CmdDeviceList.build(deviceInfo.deviceNo);
                CMD_Head head = new CMD_Head(deviceId, 0, 1095, data);
                camManager.sendCmd(head);

                requestSocketList();
            }
        }
    }

    /**
     * Sends command 1298 for the device number. It does no connection check itself:
     * refreshCameraList checks before calling it, and the delayed refresh in case 1319 calls it
     * directly.
     */
    private void requestSocketList() {
        byte[] data = CmdSocketList.build(deviceInfo.deviceNo);
        CMD_Head head = new CMD_Head(deviceId, 0, 1298, data);
        camManager.sendCmd(head);
    }

    /** 画质菜单的显示和隐藏 */
    private void toggleQualityMenu() {
        // Opens or closes the quality panel, only once a channel is chosen. Opening marks the
        // active stream in red (HD for streamType 2, SD for 4, both white otherwise) and closes
        // the preset panel by writing 0 to its tag, so only one panel is open at a time. Closing
        // restores the idle icon.
        if (currentChannel >= 0) {
            if (Integer.parseInt(qualityText.getTag().toString()) == 0) {
                qualityText.setTag(1);
                if (streamType == 2) {
                    hdText.setTextColor(getResources().getColor(R.color.red));
                    sdText.setTextColor(getResources().getColor(R.color.white));
                } else if (streamType == 4) {
                    hdText.setTextColor(getResources().getColor(R.color.white));
                    sdText.setTextColor(getResources().getColor(R.color.red));
                } else {
                    hdText.setTextColor(getResources().getColor(R.color.white));
                    sdText.setTextColor(getResources().getColor(R.color.white));
                }
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    positionSpanLayout.setVisibility(View.GONE);
                    positionLayout.setBackgroundResource(R.color.translate);
                    positionText.setTextColor(getResources().getColor(R.color.color_text_7c));
                    CommonUtil.setIcon(RealLiveActivity.this, positionText, R.mipmap.real_live_position);
                    positionText.setTag(0);
                    qualityLayout.setBackgroundResource(R.color.color_real_live_quality);
                    CommonUtil.setIcon(RealLiveActivity.this, qualityText, R.mipmap.real_live_quality_clicked);
                    qualityText.setTextColor(getResources().getColor(R.color.white));
                } else {
                    positionSpanLayout.setVisibility(View.GONE);
                    CommonUtil.setIcon(RealLiveActivity.this, positionText, R.mipmap.real_live_position_land);
                    positionText.setTag(0);
                    CommonUtil.setIcon(RealLiveActivity.this, qualityText, R.mipmap.real_live_quality_land_clicked);
                }

                changeQualityLayout.setVisibility(View.VISIBLE);
            } else {
                qualityText.setTag(0);
                changeQualityLayout.setVisibility(View.GONE);
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    qualityLayout.setBackgroundResource(R.color.translate);
                    CommonUtil.setIcon(RealLiveActivity.this, qualityText, R.mipmap.real_live_quality);
                    qualityText.setTextColor(getResources().getColor(R.color.color_text_7c));
                } else {
                    CommonUtil.setIcon(RealLiveActivity.this, qualityText, R.mipmap.real_live_quality_land);
                }
            }
        } else {
            ToastUtil.show(RealLiveActivity.this, getString(R.string.live_select_a_cam));
        }
    }

    /** 预置点菜单的显示和隐藏 */
    private void togglePositionMenu() {
        // Same open and close rule for the preset panel; opening it closes the quality panel by
        // writing 0 to qualityText's tag.
        if (currentChannel >= 0) {
            if ((Integer.parseInt(positionText.getTag().toString())) == 0) {
                positionText.setTag(1);
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    changeQualityLayout.setVisibility(View.GONE);
                    qualityLayout.setBackgroundResource(R.color.translate);
                    qualityText.setTextColor(getResources().getColor(R.color.color_text_7c));
                    CommonUtil.setIcon(RealLiveActivity.this, qualityText, R.mipmap.real_live_quality);
                    qualityText.setTag(0);
                    positionLayout.setBackgroundResource(R.color.color_real_live_position);
                    CommonUtil.setIcon(RealLiveActivity.this, positionText, R.mipmap.real_live_position_clicked);
                    positionText.setTextColor(getResources().getColor(R.color.white));
                } else {
                    changeQualityLayout.setVisibility(View.GONE);
                    CommonUtil.setIcon(RealLiveActivity.this, qualityText, R.mipmap.real_live_quality_land);
                    qualityText.setTag(0);

                    CommonUtil.setIcon(RealLiveActivity.this, positionText, R.mipmap.real_live_position_land_clicked);
                }

                positionSpanLayout.setVisibility(View.VISIBLE);
            } else {
                positionText.setTag(0);
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    positionLayout.setBackgroundResource(R.color.translate);
                    CommonUtil.setIcon(RealLiveActivity.this, positionText, R.mipmap.real_live_position);
                    positionText.setTextColor(getResources().getColor(R.color.color_text_7c));
                } else {
                    CommonUtil.setIcon(RealLiveActivity.this, positionText, R.mipmap.real_live_position_land);
                }
                positionSpanLayout.setVisibility(View.GONE);
            }
        } else {
            ToastUtil.show(RealLiveActivity.this, getString(R.string.live_select_a_cam));
        }
    }

    /** 左右翻转的点击响应方法 */
    private void toggleFlipLr() {
        // flipMode is set to 2 before either branch, so case 1315 resets this button. Switching on
        // draws the active style and sends command 1314 with mode 2; switching off only resets the
        // view and sends nothing.
        if (checkConnectionStatus(this, deviceInfo)) {
            if (currentChannel >= 0) {
                flipMode = 2;
                if (Integer.parseInt(flipLrText.getTag().toString()) == 0) {
                    flipLrText.setTag(1);
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        flipLrLayout.setBackgroundResource(R.color.color_real_live_filplr);
                        CommonUtil.setIcon(RealLiveActivity.this, flipLrText, R.mipmap.real_live_filp_lr_clicked);
                        flipLrText.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        CommonUtil.setIcon(RealLiveActivity.this, flipLrText, R.mipmap.real_live_filp_lr_land_clicked);
                    }
                    // 发送翻转命令
                    if (checkConnectionStatus(this, deviceInfo)) {
                        byte[] flipCmd = CmdFlip.build(currentChannel, 2);
                        CMD_Head head = new CMD_Head(deviceId, 0, 1314, flipCmd);
                        camManager.sendCmd(head);
                    }
                } else {
                    flipLrText.setTag(0);
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        flipLrLayout.setBackgroundResource(R.color.translate);
                        CommonUtil.setIcon(RealLiveActivity.this, flipLrText, R.mipmap.real_live_filp_lr);
                        flipLrText.setTextColor(getResources().getColor(R.color.color_text_7c));
                    } else {
                        CommonUtil.setIcon(RealLiveActivity.this, flipLrText, R.mipmap.real_live_filp_lr_land);
                    }
                }
            } else {
                ToastUtil.show(RealLiveActivity.this, getString(R.string.live_select_a_cam));
            }
        }
    }

    /** 上下翻转的点击响应方法 */
    private void toggleFlipTb() {
        // Mirror of toggleFlipLr: flipMode 1, and mode 1 in command 1314.
        if (checkConnectionStatus(this, deviceInfo)) {
            if (currentChannel >= 0) {
                flipMode = 1;
                if (Integer.parseInt(flipTbText.getTag().toString()) == 0) {
                    flipTbText.setTag(1);
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        flipTbLayout.setBackgroundResource(R.color.color_real_live_filptb);
                        CommonUtil.setIcon(RealLiveActivity.this, flipTbText, R.mipmap.real_live_filp_tb_clicked);
                        flipTbText.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        CommonUtil.setIcon(RealLiveActivity.this, flipTbText, R.mipmap.real_live_filp_tb_land_clicked);
                    }
                    // 发送翻转命令
                    byte[] flipCmd = CmdFlip.build(currentChannel, 1);
                    CMD_Head head = new CMD_Head(deviceId, 0, 1314, flipCmd);
                    camManager.sendCmd(head);
                } else {
                    flipTbText.setTag(0);
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        flipTbLayout.setBackgroundResource(R.color.translate);
                        CommonUtil.setIcon(RealLiveActivity.this, flipTbText, R.mipmap.real_live_filp_tb);
                        flipTbText.setTextColor(getResources().getColor(R.color.color_text_7c));
                    } else {
                        CommonUtil.setIcon(RealLiveActivity.this, flipTbText, R.mipmap.real_live_filp_tb_land);
                    }
                }
            } else {
                ToastUtil.show(RealLiveActivity.this, getString(R.string.live_select_a_cam));
            }
        }
    }

    /** 快照的点击响应方法 */
    private void toggleSnapshot() {
        // A tag of 0 starts a capture: a loading dialog is shown, the tag becomes 1 and
        // cameraView.snapShot() is asked for a frame, which comes back through onSnapshot. Tapping
        // while the tag is 1 only resets the view.
        if (checkConnectionStatus(this, deviceInfo)) {
            if (currentChannel >= 0) {
                if (Integer.parseInt(snapshotText.getTag().toString()) == 0) {
                    // 显示加载
                    loadingDialog = new LoadingDialog(RealLiveActivity.this, getText(R.string.live_snapshooting).toString(), true);
                    loadingDialog.show();
                    snapshotText.setTag(1);
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        snapshotLayout.setBackgroundResource(R.color.color_real_live_shoot);
                        CommonUtil.setIcon(RealLiveActivity.this, snapshotText, R.mipmap.real_live_photo_clicked);
                        snapshotText.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        CommonUtil.setIcon(RealLiveActivity.this, snapshotText, R.mipmap.real_live_photo_land_clicked);
                    }

                    cameraView.snapShot();
                } else {
                    snapshotText.setTag(0);
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        snapshotLayout.setBackgroundResource(R.color.translate);
                        CommonUtil.setIcon(RealLiveActivity.this, snapshotText, R.mipmap.real_live_photo);
                        snapshotText.setTextColor(getResources().getColor(R.color.color_text_7c));
                    } else {
                        CommonUtil.setIcon(RealLiveActivity.this, snapshotText, R.mipmap.real_live_photo_land);
                    }
                }
            } else {
                ToastUtil.show(RealLiveActivity.this, getString(R.string.live_select_a_cam));
            }
        }
    }

    /** 录像的点击响应方法 */
    private void toggleRecode() {
        // Starts or stops MP4 recording of the current channel. The path is the record directory
        // for this device plus the title, an underscore, the current time in milliseconds and
        // .mp4, so a title of Front gives Front_<millis>.mp4. Starting picks a parameter pair
        // stored by case 1303, and onInitMp4Res later dismisses the dialog and starts the timer.
        // Stopping calls startRecode with false and resets the timer.
        if (checkConnectionStatus(this, deviceInfo)) {

            if (currentChannel >= 0) {
                int recodeTag = Integer.parseInt(recodeText.getTag().toString());
                String path = CommonUtil.getRecordPath(RealLiveActivity.this, deviceId) + titleText.getText().toString() + "_"
                        + ((new Date()).getTime()) + ".mp4";
                if (recodeTag == 0) {
                    recodeText.setTag(1);
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        recodeLayout.setBackgroundResource(R.color.color_real_live_recode);
                        CommonUtil.setIcon(RealLiveActivity.this, recodeText, R.mipmap.real_live_recode_clicked);
                        recodeText.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        CommonUtil.setIcon(RealLiveActivity.this, recodeText, R.mipmap.real_live_recode_land_clicked);
                    }
                    if (path == null) {
                        return;
                    }
                    // 显示加载
                    loadingDialog = new LoadingDialog(RealLiveActivity.this, getText(R.string.dialog_loading).toString(), true);
                    loadingDialog.show();
                    // 开始录像
                    if (streamType == 2) {
                        // Stream 2 uses camParamOne and camParamTwo, stream 4 uses camParamThree
                        // and camParamFour; any other streamType starts nothing.
                        camManager.startRecode(deviceId, true, path, camParamOne, camParamTwo);
                    } else if (streamType == 4) {
                        camManager.startRecode(deviceId, true, path, camParamThree, camParamFour);
                    }

                } else {
                    recodeText.setTag(0);
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        recodeLayout.setBackgroundResource(R.color.translate);
                        CommonUtil.setIcon(RealLiveActivity.this, recodeText, R.mipmap.real_live_recode);
                        recodeText.setTextColor(getResources().getColor(R.color.color_text_7c));
                    } else {
                        CommonUtil.setIcon(RealLiveActivity.this, recodeText, R.mipmap.real_live_recode_land);
                    }
                    if (path == null) {
                        return;
                    }
                    // 结束录像
                    camManager.startRecode(deviceId, false, path, 0, 0);
                    // Hides the timer row, stops its ticks and zeroes the count, so the next
                    // recording starts at 00:00:00.
                    recodeTimeLayout.setVisibility(View.GONE);
                    messageHandler.removeCallbacks(recodeTimerTask);
                    timeBuffer.setLength(0);
                    recodeSeconds = 0;
                }
            } else {
                ToastUtil.show(RealLiveActivity.this, getString(R.string.live_select_a_cam));
            }
        }
    }

    /**
     * Opens the add-camera screen for this device with request code 0 and a fade transition.
     */
    private void openAddCamera() {
        Intent intent = new Intent(RealLiveActivity.this, AddHostCameraActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("_did", deviceId);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 with RESULT_OK sends new stream settings, and those still need the
        // device online and a channel chosen.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            sendStreamSettings();
        }
    }

    /**
     * 停止讲话
     * @param index 通道号
     */
    private void stopSpeak(int index) {
        // Only while online: sets the speak tag to 1, draws the idle style, sends command 7 for
        // the given channel and then stops local talk. A negative index shows the choose-a-camera
        // toast instead.
        if (checkConnectionStatus(this, deviceInfo)) {
            if (index >= 0) {
                speakText.setTag(1);
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    speakLayout.setBackgroundResource(R.color.translate);
                    CommonUtil.setIcon(RealLiveActivity.this, speakText, R.mipmap.real_live_sound);
                    speakText.setTextColor(getResources().getColor(R.color.color_text_7c));
                } else {
                    CommonUtil.setIcon(RealLiveActivity.this, speakText, R.mipmap.real_live_sound_land);
                }
                byte[] speakStop = CmdSpeakStop.build(index);
                CMD_Head head = new CMD_Head(deviceId, 0, 7, speakStop);
                camManager.sendCmd(head);
                // 停止对讲
                camManager.speak(deviceId, false);
            } else {
                ToastUtil.show(RealLiveActivity.this, getString(R.string.live_select_a_cam));
            }
        }
    }

    /**
     * 开始讲话
     */
    private void startSpeak() {
        // Only while online and with a channel chosen: sets the speak tag to 0, draws the active
        // style, sends command 6 with the CODECID_A_G711_A codec id and audioFrameSize, then
        // starts local talk.
        if (checkConnectionStatus(this, deviceInfo)) {
            if (currentChannel >= 0) {
                speakText.setTag(0);
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    speakLayout.setBackgroundResource(R.color.color_real_live_speak);
                    CommonUtil.setIcon(RealLiveActivity.this, speakText, R.mipmap.real_live_sound_clicked);
                    speakText.setTextColor(getResources().getColor(R.color.white));
                } else {
                    CommonUtil.setIcon(RealLiveActivity.this, speakText, R.mipmap.real_live_sound_land_clicked);
                }

                byte[] speakStart = CmdSpeakStart.build(currentChannel, ENUM_AUDIO_CODECID.CODECID_A_G711_A.getValue(), audioFrameSize);
                CMD_Head head = new CMD_Head(deviceId, 0, 6, speakStart);
                camManager.sendCmd(head);
                // 开始对讲
                camManager.speak(deviceId, true);
            } else {
                ToastUtil.show(RealLiveActivity.this, getString(R.string.live_select_a_cam));
            }
        }
    }

    /**
     * Handles a tap on the video. In portrait it only makes the menu and title visible. In
     * landscape it first closes an open panel, the preset panel taking priority over the quality
     * panel, then flips menuToggled and fades the menu and title in or out.
     */
    @Override
    public void onViewClick(View view, final String content) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int qCheck = Integer.parseInt(qualityText.getTag().toString());
            if (Integer.parseInt(positionText.getTag().toString()) == 1) {
                positionText.setTag(0);
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    positionLayout.setBackgroundResource(R.color.translate);
                    CommonUtil.setIcon(RealLiveActivity.this, positionText, R.mipmap.real_live_position);
                    positionText.setTextColor(getResources().getColor(R.color.color_text_7c));
                } else {
                    CommonUtil.setIcon(RealLiveActivity.this, positionText, R.mipmap.real_live_position_land);
                }
                positionSpanLayout.setVisibility(View.GONE);
            } else if (qCheck == 1) {
                qualityText.setTag(0);
                changeQualityLayout.setVisibility(View.GONE);
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    qualityLayout.setBackgroundResource(R.color.translate);
                    CommonUtil.setIcon(RealLiveActivity.this, qualityText, R.mipmap.real_live_quality);
                    qualityText.setTextColor(getResources().getColor(R.color.color_text_7c));
                } else {
                    CommonUtil.setIcon(RealLiveActivity.this, qualityText, R.mipmap.real_live_quality_land);
                }
            }

            if (menuToggled) {
                menuToggled = false;
                // One animation instance runs on both views. Its listener shows them at the start
                // so the fade can be seen, and at the end hides them only if the screen is still
                // in landscape.
                Animation menuComeInAnim = AnimationUtils.loadAnimation(this, R.anim.anim_alpha_1_to_0);
                menuComeInAnim.setAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        menuLayout.setVisibility(View.VISIBLE);
                        titleLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            menuLayout.setVisibility(View.GONE);
                            titleLayout.setVisibility(View.GONE);
                        }
                    }
                });
                titleLayout.startAnimation(menuComeInAnim);
                menuLayout.startAnimation(menuComeInAnim);

            } else {
                // Fade in: the views are made visible before the animation starts.
                menuToggled = true;
                titleLayout.setVisibility(View.VISIBLE);
                menuLayout.setVisibility(View.VISIBLE);
                Animation menuComeBackAnim = AnimationUtils.loadAnimation(this, R.anim.anim_alpha_0_to_1);
                titleLayout.startAnimation(menuComeBackAnim);
                menuLayout.startAnimation(menuComeBackAnim);
            }

        } else {
            menuLayout.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Saves the captured bitmap as a PNG, named from the title and the current milliseconds, in
     * the device's snapshot directory. Saving runs on a new thread, and the outcome is posted back
     * with runOnUiThread: success dismisses the dialog, shows a toast and resets the snapshot
     * toggle, while failure dismisses the dialog and shows the SD card message. A null bitmap
     * dismisses the dialog and shows a failure toast.
     */
    @Override
    public void onSnapshot(final Bitmap bitmap) {
        if (bitmap != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String snapshotPath = CommonUtil.getSnapshotPath(RealLiveActivity.this, deviceId);
                    String snapshotName = titleText.getText().toString() + "_" + ((new Date()).getTime()) + ".png";
                    final boolean success = CommonUtil.saveBitmap(bitmap, snapshotPath, snapshotName);
                    if (success) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                    loadingDialog = null;
                                }
                                ToastUtil.show(RealLiveActivity.this, getText(R.string.live_snapshoot_yes).toString());
                                snapshotText.setTag(0);
                                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                    snapshotLayout.setBackgroundResource(R.color.translate);
                                    CommonUtil.setIcon(RealLiveActivity.this, snapshotText, R.mipmap.real_live_photo);
                                    snapshotText.setTextColor(getResources().getColor(R.color.color_text_7c));
                                } else {
                                    CommonUtil.setIcon(RealLiveActivity.this, snapshotText, R.mipmap.real_live_photo_land);
                                }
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
                                ToastUtil.show(RealLiveActivity.this, getText(R.string.insert_sdcare).toString());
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
                    ToastUtil.show(RealLiveActivity.this, getText(R.string.live_snapshoot_no).toString());
                }
            });
        }
    }

    /**
     * A reported video size means frames are arriving. The message lets messageHandler hide the
     * placeholder and dismiss the loading dialog on the main thread.
     */
    @Override
    public void onVideoSize(int width, int height) {
        messageHandler.sendEmptyMessage(DISMISS_LOADINGDIALOG);
    }

    /**
     * Time and message callbacks are not used on this screen.
     */
    @Override
    public void onTimeChanged(long time) {

    }

    @Override
    public void onMessage(String message) {

    }

    /**
     * Message code sent from onVideoSize; it differs from every reply type that the switch below
     * handles.
     */
    private final int DISMISS_LOADINGDIALOG = 123456;
    /**
     * Handler for device replies forwarded by onCmdIn, keyed by reply type in msg.what, and for
     * the DISMISS_LOADINGDIALOG signal. It is created with the activity, so it runs on the main
     * looper; the recording timer, the delayed restarts and the delayed delete are posted on it
     * too.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == DISMISS_LOADINGDIALOG) {
                // The placeholder over the video goes away once frames have a size.
                if (glBgLayout.getVisibility() == View.VISIBLE) {
                    glBgLayout.setVisibility(View.GONE);
                }

                if ((loadingDialog != null) && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }

                // The dismiss signal carries no Bundle, so it returns before the reply parsing
                // below.
                return;
            }

            Bundle data = msg.getData();
            byte[] respData = data.getByteArray("resp");
            final String did = data.getString("did");
            // Each reply is matched to the registry entry for its id; replies for unknown ids stop
            // here.
            final DeviceInfo currentInfo = DeviceRegistry.getDevice(did);
            if (currentInfo == null) {
                return;
            }

            switch (msg.what) {
                // A payload under 16 bytes shows 0 x 0 and starts no video. Otherwise the ints at
                // offsets 4 and 8 are the resolution: a width of 1280 or 1080, or a height of 720
                // or 1920, counts as HD, so 1280 x 720 shows HD and 640 x 360 shows SD.
                case 2:
                    if (respData == null || respData.length < 16) {
                        qualityValueText.setText("0 x 0");
                    } else {
                        // 根据返回的分辨率设置画质显示
                        ByteUtil.readInt(respData, 0);
                        int mResolutionX = ByteUtil.readInt(respData, 4);
                        int mResolutionY = ByteUtil.readInt(respData, 8);
                        ByteUtil.readInt(respData, 12);

                        if (mResolutionX == 1280
                                || mResolutionY == 720
                                || mResolutionX == 1080
                                || mResolutionY == 1920) {
                            qualityValueText.setText(getText(R.string.live_quality_hd));
                        } else {
                            qualityValueText.setText(getText(R.string.live_quality_sd));
                        }

                        // Video reading and GL playback start only here. Audio playback starts as
                        // well when sioType includes audio.
                        camManager.readVideo(deviceId, true, streamType, (byte) currentChannel);
                        cameraView.startVideo(camManager.getP2pApi(deviceId), true);
                        if (sioType == ENUM_STREAM_TYPE.SIO_TYPE_ALL.getValue() || sioType == ENUM_STREAM_TYPE.SIO_TYPE_AUDIO.getValue()) {
                            camManager.listen(deviceId, true);
                        }
                    }
                    break;
                // The first int is a login result. 0 marks the device online, sets connectHandled
                // back to false so a later drop is handled again, sends stream settings again when
                // a channel is chosen and shows a toast. Any other value marks the device as
                // needing a password and opens the password dialog.
                case 16:
                    if (ByteUtil.readInt(respData, 0) == 0) {
                        currentInfo.status = 2;
                        connectHandled = false;
                        if (currentChannel >= 0) {
                            sendStreamSettings();
                        }
                        ToastUtil.show(RealLiveActivity.this, getString(R.string.device_online));
                    } else {
                        currentInfo.status = 3;
                        final InputDialog pwdDialog = new InputDialog();
                        pwdDialog.showDialog(RealLiveActivity.this, getString(R.string.host_input_correct_pwd),
                                getString(R.string.cancel), getString(R.string.ok), new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pwdDialog.dismissDialog();
                            }
                        }, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pwdDialog.dismissDialog();
                                // Confirming marks the device as connecting and stores the new
                                // password. An "A1" device is sent it as command 16; a "00" device
                                // is disconnected and connected again with it.
                                deviceInfo.status = 1;
                                deviceInfo.password = pwdDialog.getInput();
                                if ("A1".equals(deviceInfo.type)) {
                                    CMD_Head head = new CMD_Head(did, 0, 16, CmdAuth.build(deviceInfo.password.getBytes()));
                                    camManager.sendCmd(head);
                                } else if ("00".equals(deviceInfo.type)) {
                                    camManager.disConnect(did);
                                    camManager.connect(did, deviceInfo.password);
                                }
                            }
                        });
                    }
                    break;
                // Restarts playback when type 19 arrives. A pending delete instead sets both
                // channel fields to -1 and restarts nothing.
                case 19:
                    if (pendingDeleteChannel >= 0) {
                        currentChannel = -1;
                        previousChannel = -1;
                        return;
                    }
                    // With no quality change pending, this is a channel switch. One second later
                    // the adapter highlight is refreshed, streamType goes back to 2 and
                    // sendStreamSettings starts the new channel; postDelayed here is the handler's
                    // own, so this runs on the main thread.
                    if (pendingStreamType != ENUM_STREAM_RESOLUTION.STREAM_FIRST.getValue()
                            && pendingStreamType != ENUM_STREAM_RESOLUTION.STREAM_SECOND.getValue()) {
                        // 切换通道后重新发起播放
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (cameraListAdapter != null) {
                                    cameraListAdapter.update(cameraList, currentChannel);
                                }
                                streamType = 2;
                                sendStreamSettings();
                            }
                        }, 1000);
                        break;
                    }
                    // 切换画质后重新发起播放
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Quality change: fps, bitrate and quality are computed with the same
                            // presets as sendStreamSettings (for example connMode 2 gives 15 fps
                            // and 1024 bps), and only applyVideoSettings is sent, not command
                            // 1306.
                            int fps;
                            int bps;
                            int quality;
                            if (connMode == 0) {
                                if (SharedPrefs.isHighQuality(RealLiveActivity.this)) {
                                    fps = 10;
                                    bps = 384;
                                    quality = 3;
                                } else {
                                    fps = 12;
                                    bps = 256;
                                    quality = 1;
                                }
                            } else {
                                if (connMode == 2) {
                                    fps = 15;
                                    bps = 1024;
                                } else {
                                    fps = 12;
                                    bps = 256;
                                }
                                quality = 1;
                            }
                            // For example, an SD tap on channel 2 leaves streamType at 4 and the
                            // second stream pending, so this sends command 1 for that stream on
                            // channel 2. The pending value then goes back to -1 and the quality
                            // panel closes.
                            applyVideoSettings(pendingStreamType, streamType, (byte) currentChannel, fps, bps, quality);
                            pendingStreamType = -1;
                            qualityText.setTag(0);
                            changeQualityLayout.setVisibility(View.GONE);
                            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                qualityLayout.setBackgroundResource(R.color.translate);
                                CommonUtil.setIcon(RealLiveActivity.this, qualityText, R.mipmap.real_live_quality);
                                qualityText.setTextColor(getResources().getColor(R.color.color_text_7c));
                            } else {
                                CommonUtil.setIcon(RealLiveActivity.this, qualityText, R.mipmap.real_live_quality_land);
                            }
                        }
                    }, 1000);
                    break;
                // Socket list: the first int is a count, and records of SensorStatusRecord.size()
                // bytes follow from offset 4. Each record becomes a socket of the ChatouSensorType
                // type.
                case 1076: {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    ByteUtil.convert(respData);
                    int socketCounts = ByteUtil.readInt(respData, 0);
                    // Each reply holds all the sockets, so it replaces the list.
                    socketList.clear();
                    if (socketCounts > 0) {
                        byte[] socketInfo = new byte[SensorStatusRecord.size()];
                        // Stops at the count or when the next record would run past the payload.
                        // With record size S, a payload of 4 + 2S bytes and a count of 3 yield two
                        // records.
                        for (int i = 0; i < socketCounts
                                && SensorStatusRecord.size() * i + 4 + SensorStatusRecord.size() <= respData.length; i++) {
                            System.arraycopy(respData, SensorStatusRecord.size() * i + 4, socketInfo, 0, SensorStatusRecord.size());
                            SensorStatusRecord sensorStatusRecord = new SensorStatusRecord(socketInfo);
                            sensorStatusRecord.setType(SensorTypes.ChatouSensorType.TYPE);
                            socketList.add(sensorStatusRecord);
                        }
                    }
                    socketListAdapter.notifyDataSetChanged();
                    break;
                }
                // Dismisses the loading dialog and reports the first int: 0 as success, anything
                // else as failure.
                case 1094:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    if (ByteUtil.readInt(respData, 0) == 0) {
                        ToastUtil.show(RealLiveActivity.this, getString(R.string.host_setting_success));
                    } else {
                        ToastUtil.show(RealLiveActivity.this, getString(R.string.host_setting_fail));
                    }
                    break;
                case 1096: {
                    int channelCount = ByteUtil.readInt(respData, 0);
                    // Channel entries are parsed only when the reply holds at least 96 bytes and
                    // deviceInfo is set. A reply is this camera's whole list (the registry asks for
                    // it too when a device comes online): it replaces the channels.
                    if (channelCount > 0 && respData.length >= 96 && deviceInfo != null && did.equals(deviceId)) {
                        deviceInfo.clearChannels();
                        byte[] channelInfo = new byte[ChannelEntry.size()];
                        // Entries start at offset 4, each ChannelEntry.size() bytes long, and
                        // parsing stops at the count or at the first entry that would pass the end
                        // of the payload.
                        for (int i = 0; i < channelCount
                                && ChannelEntry.size() * i + 4 + ChannelEntry.size() <= respData.length; i++) {
                            System.arraycopy(respData, ChannelEntry.size() * i + 4, channelInfo, 0, ChannelEntry.size());
                            ChannelEntry channel = new ChannelEntry(channelInfo);
                            // 逐项加入到结果集合
                            deviceInfo.addChannel(channel);
                        }

                        // The adapter is not refreshed here; case 1299 calls
                        // cameraListAdapter.update with the list assigned here.
                        cameraList = deviceInfo.getChannels();
                    }
                    break;
                }
                // Camera states: a count sits at offset 0, and 56-byte CameraItem records start at
                // offset 4. With a count of 2 and a 100-byte payload only one record is read,
                // since the second would end at byte 116. Each channel entry then takes its state
                // from matchDeviceState, and the adapter is refreshed even when the count is 0.
                case 1299: {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    int cameraCount = ByteUtil.readInt(respData, 0);
                    if (cameraCount > 0) {
                        byte[] cameraBytes = new byte[56];
                        List<CameraItem> jsonList = new ArrayList<CameraItem>();
                        for (int i = 0; i < cameraCount && i * 56 + 4 + cameraBytes.length <= respData.length; i++) {
                            System.arraycopy(respData, i * 56 + 4, cameraBytes, 0, cameraBytes.length);
                            jsonList.add(new CameraItem(cameraBytes));
                        }
                        if (cameraList.size() > 0 && jsonList.size() > 0) {
                            for (ChannelEntry cameraInfo : cameraList) {
                                cameraInfo.state = matchDeviceState(cameraInfo, jsonList);
                            }
                        }
                    }
                    cameraListAdapter.update(cameraList, currentChannel);
                    break;
                }
                // Delete result. When the first int is 0, the entry whose channel equals
                // pendingDeleteChannel is removed from cameraList and the adapter is refreshed.
                // Either way pendingDeleteChannel goes back to -1, so case 19 resumes normal
                // restarts.
                case 1301:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    // 收到设备删除指令的返回
                    if (respData != null && ByteUtil.readInt(respData, 0) == 0) {
                        if (pendingDeleteChannel >= 0) {
                            if (cameraList.size() > 0) {
                                ChannelEntry toDelete = null;
                                for (ChannelEntry bean : cameraList) {
                                    if (bean.channel == pendingDeleteChannel) {
                                        toDelete = bean;
                                        break;
                                    }
                                }
                                if (toDelete != null) {
                                    cameraList.remove(toDelete);
                                    // 更新视图
                                    cameraListAdapter.update(cameraList, currentChannel);
                                }
                            }
                        }

                        pendingDeleteChannel = -1;

                        ToastUtil.show(RealLiveActivity.this, getText(R.string.host_delete_success).toString());
                    } else {
                        pendingDeleteChannel = -1;
                        ToastUtil.show(RealLiveActivity.this, getText(R.string.host_delete_fail).toString());
                    }
                    break;
                // Channel record of at least 60 bytes: a 32-byte password string at offset 0, the
                // channel at 32, four parameters at 36, 40, 44 and 48 kept for recording, and 8
                // bytes from 52. Only when the first of those 8 bytes is 0 are the values passed
                // to the manager and stream settings sent; otherwise only the parameters are kept.
                case 1303: {
                    if (respData == null || respData.length < 60) {
                        break;
                    }
                    final byte[] pwd = new byte[32];
                    System.arraycopy(respData, 0, pwd, 0, pwd.length);
                    String pwdStr = ToastUtil.bytesToString(pwd);
                    final int channel = ByteUtil.readInt(respData, 32);
                    camParamOne = ByteUtil.readInt(respData, 36);
                    camParamTwo = ByteUtil.readInt(respData, 40);
                    camParamThree = ByteUtil.readInt(respData, 44);
                    camParamFour = ByteUtil.readInt(respData, 48);
                    byte[] devBasicInfoStruct = new byte[8];
                    System.arraycopy(respData, 52, devBasicInfoStruct, 0, devBasicInfoStruct.length);
                    boolean directlyFlag = false;
                    if (devBasicInfoStruct[0] == 0) {
                        directlyFlag = true;
                    }
                    if (directlyFlag) {
                        camManager.setCamDevInfo(deviceId, pwdStr, channel, camParamOne, camParamTwo, camParamThree, camParamFour);
                        sendStreamSettings();
                    }
                    break;
                }
                // Ptz result: the int at 0 is the result and the int at 4 the action it answers.
                // On success, a saved preset gives a toast, direction and loop icons go back to
                // normal unless a long-press move is still running, and a stop clears ptzMoving.
                // On failure only a preset save is reported.
                case 1309: {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    // 结果
                    int resultCode = ByteUtil.readInt(respData, 0);
                    // 请求项ID
                    int requestCode = ByteUtil.readInt(respData, 4);
                    if (resultCode == 0) {
                        if (requestCode == ENUM_PPCSPTZCMD.IOCTRL_PTZ_SET_POINT.getValue()) {
                            // 预置点记录回复
                            ToastUtil.show(RealLiveActivity.this, getText(R.string.host_setting_success).toString());
                        } else if (requestCode == ENUM_PPCSPTZCMD.IOCTRL_PTZ_LEFT.getValue()) {
                            if (!ptzMoving) {
                                // 左转回复
                                CommonUtil.setIcon(RealLiveActivity.this, ptzLeftText, R.mipmap.real_live_land_ptz_left);
                                ptzLeftText.setTextColor(getResources().getColor(R.color.white));
                            }
                        } else if (requestCode == ENUM_PPCSPTZCMD.IOCTRL_PTZ_RIGHT.getValue()) {
                            if (!ptzMoving) {
                                // 右转回复
                                CommonUtil.setIcon(RealLiveActivity.this, ptzRightText, R.mipmap.real_live_land_ptz_right);
                                ptzRightText.setTextColor(getResources().getColor(R.color.white));
                            }
                        } else if (requestCode == ENUM_PPCSPTZCMD.IOCTRL_PTZ_UP.getValue()) {
                            if (!ptzMoving) {
                                // 上仰回复
                                CommonUtil.setIcon(RealLiveActivity.this, ptzTopText, R.mipmap.real_live_land_ptz_to);
                                ptzTopText.setTextColor(getResources().getColor(R.color.white));
                            }
                        } else if (requestCode == ENUM_PPCSPTZCMD.IOCTRL_PTZ_DOWN.getValue()) {
                            if (!ptzMoving) {
                                // 俯视回复
                                CommonUtil.setIcon(RealLiveActivity.this, ptzBottomText, R.mipmap.real_live_land_ptz_bottom);
                                ptzBottomText.setTextColor(getResources().getColor(R.color.white));
                            }
                        } else if (requestCode == ENUM_PPCSPTZCMD.IOCTRL_PTZ_LEFT_RIGHT.getValue()) {
                            if (!ptzMoving) {
                                CommonUtil.setIcon(RealLiveActivity.this, ptzLeftRightText, R.mipmap.real_live_land_ptz_xh_lr);
                                ptzLeftRightText.setTextColor(getResources().getColor(R.color.white));
                            }
                        } else if (requestCode == ENUM_PPCSPTZCMD.IOCTRL_PTZ_UP_DOWN.getValue()) {
                            if (!ptzMoving) {
                                CommonUtil.setIcon(RealLiveActivity.this, ptzUpDownText, R.mipmap.real_live_land_ptz_xh_tb);
                                ptzUpDownText.setTextColor(getResources().getColor(R.color.white));
                            }
                        } else if (requestCode == ENUM_PPCSPTZCMD.IOCTRL_PTZ_STOP.getValue()) {
                            ptzMoving = false;
                        }
                    } else {
                        if (requestCode == ENUM_PPCSPTZCMD.IOCTRL_PTZ_SET_POINT.getValue()) {
                            ToastUtil.show(RealLiveActivity.this, getText(R.string.host_setting_fail).toString());
                        }
                    }
                    break;
                }
                // Flip result: the button named by flipMode, set by the last flip tap, goes back
                // to off; the payload is not read.
                case 1315:
                    if (flipMode == 1) {
                        // 上下翻转
                        flipTbText.setTag(0);
                        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                            flipTbLayout.setBackgroundResource(R.color.translate);
                            CommonUtil.setIcon(RealLiveActivity.this, flipTbText, R.mipmap.real_live_filp_tb);
                            flipTbText.setTextColor(getResources().getColor(R.color.color_text_7c));
                        } else {
                            CommonUtil.setIcon(RealLiveActivity.this, flipTbText, R.mipmap.real_live_filp_tb_land);
                        }
                    } else if (flipMode == 2) {
                        // 左右翻转
                        flipLrText.setTag(0);
                        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                            flipLrLayout.setBackgroundResource(R.color.translate);
                            CommonUtil.setIcon(RealLiveActivity.this, flipLrText, R.mipmap.real_live_filp_lr);
                            flipLrText.setTextColor(getResources().getColor(R.color.color_text_7c));
                        } else {
                            CommonUtil.setIcon(RealLiveActivity.this, flipLrText, R.mipmap.real_live_filp_lr_land);
                        }
                    }
                    break;
                // Four seconds later the channel list is cleared and requested again with command
                // 1095, together with the socket list; the runnable does no connection check.
                case 1319:
                    // 4秒后重新请求通道列表
                    messageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cameraList.clear();
                            deviceInfo.clearChannels();
                            byte[] listData = CmdDeviceList.build(deviceInfo.deviceNo);
                            CMD_Head head = new CMD_Head(deviceId, 0, 1095, listData);
                            camManager.sendCmd(head);
                            requestSocketList();
                        }
                    }, 4000);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Long presses save presets or start continuous moves. Returning true tells Android the long
     * press was consumed, so the click listener does not also fire when the finger lifts.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.tv_p1:
                // 设置预置点1
                setPreset(1);
                break;
            case R.id.tv_p2:
                // 设置预置点2
                setPreset(2);
                break;
            case R.id.tv_p3:
                // 设置预置点3
                setPreset(3);
                break;
            case R.id.tv_p4:
                // 设置预置点4
                setPreset(4);
                break;
            case R.id.tv_live_land_ptz_left:
                //左转
                ptzControl(ENUM_PPCSPTZCMD.IOCTRL_PTZ_LEFT.getValue(), false);
                break;
            case R.id.tv_live_land_ptz_right:
                //右转
                ptzControl(ENUM_PPCSPTZCMD.IOCTRL_PTZ_RIGHT.getValue(), false);
                break;
            case R.id.tv_live_land_ptz_top:
                //上仰
                ptzControl(ENUM_PPCSPTZCMD.IOCTRL_PTZ_UP.getValue(), false);
                break;
            case R.id.tv_live_land_ptz_bottom:
                //俯视
                ptzControl(ENUM_PPCSPTZCMD.IOCTRL_PTZ_DOWN.getValue(), false);
                break;
        }
        return true;
    }

    /**
     * Saves the current position as preset index with command 1308. It tests deviceInfo.status ==
     * 2 directly instead of calling checkConnectionStatus, so a press while offline shows nothing.
     * Case 1309 dismisses the dialog and reports success or failure.
     */
    private void setPreset(int index) {
        if (deviceInfo != null
                && deviceInfo.status == 2 && currentChannel >= 0) {
            loadingDialog = new LoadingDialog(RealLiveActivity.this, getText(R.string.dialog_setting).toString(), true);
            loadingDialog.show();
            byte[] setPointCmd = CmdPtzControl.build(currentChannel, ENUM_PPCSPTZCMD.IOCTRL_PTZ_SET_POINT.getValue(), 0, 0, index);
            CMD_Head head = new CMD_Head(deviceId, 0, 1308, setPointCmd);
            camManager.sendCmd(head);
        }
    }

    /**
     * When the finger lifts on a direction view during a long-press move, it calls ptzControl with
     * true, which sends the stop. Returning false leaves click and long-click detection to the
     * view.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.tv_live_land_ptz_left:
                //左转
                if (event.getAction() == MotionEvent.ACTION_UP) {// 手指抬起
                    if (ptzMoving) {
                        ptzControl(ENUM_PPCSPTZCMD.IOCTRL_PTZ_LEFT.getValue(), true);
                    }
                }
                break;
            case R.id.tv_live_land_ptz_right:
                //右转
                if (event.getAction() == MotionEvent.ACTION_UP) {// 手指抬起
                    if (ptzMoving) {
                        ptzControl(ENUM_PPCSPTZCMD.IOCTRL_PTZ_RIGHT.getValue(), true);
                    }
                }
                break;
            case R.id.tv_live_land_ptz_top:
                //上仰
                if (event.getAction() == MotionEvent.ACTION_UP) {// 手指抬起
                    if (ptzMoving) {
                        ptzControl(ENUM_PPCSPTZCMD.IOCTRL_PTZ_UP.getValue(), true);
                    }
                }
                break;
            case R.id.tv_live_land_ptz_bottom:
                //俯视
                if (event.getAction() == MotionEvent.ACTION_UP) {// 手指抬起
                    if (ptzMoving) {
                        ptzControl(ENUM_PPCSPTZCMD.IOCTRL_PTZ_DOWN.getValue(), true);
                    }
                }
                break;
        }
        return false;
    }

    /**
     * With longClick false it starts a continuous move: it sets ptzMoving, highlights the
     * direction and sends command 1308 with the action and 1 as the next argument. With true it
     * stops: it clears ptzMoving, restores the icon and sends the stop action the same way. While
     * ptzMoving is set, case 1309 leaves the highlight in place.
     */
    private void ptzControl(int ctrlCmd, boolean longClick) {
        if (checkConnectionStatus(this, deviceInfo)) {
            // 显示加载
            loadingDialog = new LoadingDialog(RealLiveActivity.this, getText(R.string.dialog_loading).toString(), true);
            loadingDialog.show();
            if (!longClick) {
                ptzMoving = true;
                if (ctrlCmd == ENUM_PPCSPTZCMD.IOCTRL_PTZ_LEFT.getValue()) {
                    CommonUtil.setIcon(RealLiveActivity.this, ptzLeftText, R.mipmap.real_live_land_ptz_left_clicked);
                    ptzLeftText.setTextColor(getResources().getColor(R.color.color_red_theme_us));
                } else if (ctrlCmd == ENUM_PPCSPTZCMD.IOCTRL_PTZ_RIGHT.getValue()) {
                    CommonUtil.setIcon(RealLiveActivity.this, ptzRightText, R.mipmap.real_live_land_ptz_right_clicked);
                    ptzRightText.setTextColor(getResources().getColor(R.color.color_red_theme_us));
                } else if (ctrlCmd == ENUM_PPCSPTZCMD.IOCTRL_PTZ_UP.getValue()) {
                    CommonUtil.setIcon(RealLiveActivity.this, ptzTopText, R.mipmap.real_live_land_ptz_top_clicked);
                    ptzTopText.setTextColor(getResources().getColor(R.color.color_red_theme_us));
                } else if (ctrlCmd == ENUM_PPCSPTZCMD.IOCTRL_PTZ_DOWN.getValue()) {
                    CommonUtil.setIcon(RealLiveActivity.this, ptzBottomText, R.mipmap.real_live_land_ptz_bottom_clicked);
                    ptzBottomText.setTextColor(getResources().getColor(R.color.color_red_theme_us));
                }
                byte[] ctrlData = CmdPtzControl.build(currentChannel, ctrlCmd, 1, 0, 0);
                CMD_Head head = new CMD_Head(deviceId, 0, 1308, ctrlData);
                camManager.sendCmd(head);
            } else {
                ptzMoving = false;
                if (ctrlCmd == ENUM_PPCSPTZCMD.IOCTRL_PTZ_LEFT.getValue()) {
                    CommonUtil.setIcon(RealLiveActivity.this, ptzLeftText, R.mipmap.real_live_land_ptz_left);
                    ptzLeftText.setTextColor(getResources().getColor(R.color.white));
                } else if (ctrlCmd == ENUM_PPCSPTZCMD.IOCTRL_PTZ_RIGHT.getValue()) {
                    CommonUtil.setIcon(RealLiveActivity.this, ptzRightText, R.mipmap.real_live_land_ptz_right);
                    ptzRightText.setTextColor(getResources().getColor(R.color.white));
                } else if (ctrlCmd == ENUM_PPCSPTZCMD.IOCTRL_PTZ_UP.getValue()) {
                    CommonUtil.setIcon(RealLiveActivity.this, ptzTopText, R.mipmap.real_live_land_ptz_to);
                    ptzTopText.setTextColor(getResources().getColor(R.color.white));
                } else if (ctrlCmd == ENUM_PPCSPTZCMD.IOCTRL_PTZ_DOWN.getValue()) {
                    CommonUtil.setIcon(RealLiveActivity.this, ptzBottomText, R.mipmap.real_live_land_ptz_bottom);
                    ptzBottomText.setTextColor(getResources().getColor(R.color.white));
                }
                byte[] ctrlData = CmdPtzControl.build(currentChannel, ENUM_PPCSPTZCMD.IOCTRL_PTZ_STOP.getValue(), 1, 0, 0);
                CMD_Head head = new CMD_Head(deviceId, 0, 1308, ctrlData);
                camManager.sendCmd(head);
            }
        }
    }

    /**
     * Adapter callback for a rename. After showing a loading dialog it sends command 1093 with the
     * name bytes in the platform default charset, the channel and the index.
     */
    @Override
    public void onCameraRename(String name, int ch, int index) {
        if (checkConnectionStatus(this, deviceInfo)) {
            // 显示加载
            loadingDialog = new LoadingDialog(RealLiveActivity.this, getString(R.string.dialog_setting), true);
            loadingDialog.show();
            byte[] modifyData = CmdCamSettings.build(name.getBytes(), ch, index);
            CMD_Head head = new CMD_Head(deviceId, 0, 1093, modifyData);
            camManager.sendCmd(head);
        }
    }

    /**
     * Adapter callback for a tap on a channel. State 0 shows an offline hint, and state 3 asks for
     * a password and sends it for that channel as command 1318. Any other state switches playback
     * to ch unless ch is already playing: rotation is handed to the sensor, the title used in file
     * names is set, the previous channel is recorded and reloadChannel runs.
     */
    @Override
    public void onCameraSelected(final int ch, String did, byte state, String oldname) {
        if (state == 0) {
            final HintDialog hintDialog = HintDialog.getInstance();
            hintDialog.showDialog(RealLiveActivity.this, getText(R.string.dialog_hint).toString(), getText(R.string.dev_is_offline_check_net).toString(), getText(R.string.ok).toString(), new OnClickListener() {
                @Override
                public void onClick(View paramView) {
                    hintDialog.dismissDialog();
                }
            });
        } else if (state == 3) {
            final InputDialog dialog = new InputDialog();
            dialog.showDialog(RealLiveActivity.this, getText(R.string.enter_pwd).toString(), getText(R.string.cancel).toString(), getText(R.string.ok).toString(), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismissDialog();
                }
            }, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismissDialog();
                    final String pwd = dialog.getInput();
                    if (checkConnectionStatus(RealLiveActivity.this, deviceInfo)) {
                        loadingDialog = new LoadingDialog(RealLiveActivity.this, getText(R.string.dialog_setting).toString(), true);
                        loadingDialog.show();
                        byte[] setPwd = CmdSetPassword.build(ch, pwd.getBytes());
                        CMD_Head head = new CMD_Head(deviceId, 0, 1318, setPwd);
                        camManager.sendCmd(head);
                    }
                }
            });
        } else {// 切换通道
            if (currentChannel == ch) {
                ToastUtil.show(RealLiveActivity.this, getString(R.string.is_playing));
                return;
            }

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

            titleText.setText(oldname);

            if (currentChannel >= 0) {
                // previousChannel is set only when a channel was playing, which tells
                // reloadChannel whether a teardown is needed.
                previousChannel = currentChannel;
                currentChannel = ch;
            } else {
                currentChannel = ch;
            }

            // 切换通道播放
            reloadChannel();
        }
    }

    /**
     * 重新加载通道
     */
    private void reloadChannel() {
        // A loading dialog that cannot be cancelled stays up until the first video size. With a
        // previous channel, talk is stopped and that stream torn down, and case 19 later starts
        // currentChannel. On the first selection there is nothing to stop, so the list highlight
        // is refreshed and channel info requested, after which case 1303 may send the stream
        // settings.
        loadingDialog = new LoadingDialog(RealLiveActivity.this, getText(R.string.dialog_loading).toString(), false);
        loadingDialog.show();
        if (previousChannel >= 0) {// 先停止旧的通道
            // 停止说话
            if (Integer.parseInt(speakText.getTag().toString()) == 0) {
                stopSpeak(previousChannel);
            }
            startLiveStream(streamType, (byte) previousChannel);
        } else {
            if (cameraListAdapter != null) {
                cameraListAdapter.update(cameraList, currentChannel);
            }
            requestChannelInfo();
        }
    }

    /**
     * Opens the camera settings screen with the device id, the channel, the name and an empty
     * password.
     */
    @Override
    public void onCameraSetting(int ch, String did, String name) {
        Intent it = new Intent(RealLiveActivity.this, HostCameraSettingActivity.class);
        it.putExtra("did", did);
        it.putExtra("ch", ch);
        it.putExtra("name", name);
        it.putExtra("pwd", "");
        startActivity(it);
    }

    /**
     * Asks for confirmation, then, when online, shows a deleting dialog. Deleting the playing
     * channel first stops talk and tears its stream down. pendingDeleteChannel is set in the same
     * main-thread step, before any case 19 message can be handled, so that case sets the channel
     * fields to -1 instead of restarting. Command 1300 follows 300 ms later on messageHandler.
     */
    @Override
    public void onCameraDelete(final int ch, String did) {
        final ConfirmDialog dialog = new ConfirmDialog();
        dialog.showDialog(RealLiveActivity.this, getText(R.string.dialog_hint).toString(), getText(R.string.host_delete_dev).toString(), getText(R.string.cancel).toString(), getText(R.string.ok).toString(), new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissDialog();
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissDialog();
                if (checkConnectionStatus(RealLiveActivity.this, deviceInfo)) {
                    loadingDialog = new LoadingDialog(RealLiveActivity.this, getString(R.string.dialog_deleteing), true);
                    loadingDialog.show();

                    if (ch == currentChannel) {
                        // 停止说话
                        if (Integer.parseInt(speakText.getTag().toString()) == 0) {
                            stopSpeak(currentChannel);
                        }
                        startLiveStream(streamType, (byte) currentChannel);
                    }

                    pendingDeleteChannel = ch;

                    messageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            byte[] delCam = CmdDeleteDevice.build(ch);
                            CMD_Head head = new CMD_Head(deviceId, 0, 1300, delCam);
                            camManager.sendCmd(head);
                        }
                    }, 300);

                }
            }
        });
    }

    /**
     * Channel waiting for a delete result, -1 when there is none; set in onCameraDelete and
     * cleared by case 1301.
     */
    private int pendingDeleteChannel = -1;

    /** 检查设备连接状态，仅在线时返回 true */
    public boolean checkConnectionStatus(Context context, final DeviceInfo info) {
        // info must not be null, since its status is read at once. Status 2 returns true. Status 1
        // dismisses any loading dialog and shows a connecting toast, and 0 does the same with a
        // disconnected toast. Status 3 dismisses the dialog and opens the password dialog, whose
        // confirm marks the device as connecting and tries again the way case 16 does. Any other
        // status returns false without a message.
        if (info.status == 2) {
            return true;
        }
        if (info.status == 1) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            ToastUtil.show(context, context.getString(R.string.connstus_connecting));
            return false;
        }
        if (info.status == 3) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            final InputDialog pwdDialog = new InputDialog();
            pwdDialog.showDialog(context, getString(R.string.host_input_correct_pwd), getString(R.string.cancel),
                    getString(R.string.ok), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pwdDialog.dismissDialog();
                }
            }, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pwdDialog.dismissDialog();
                    info.status = 1;
                    info.password = pwdDialog.getInput();
                    if ("A1".equals(info.type)) {
                        CMD_Head head = new CMD_Head(info.did, 0, 16, CmdAuth.build(info.password.getBytes()));
                        camManager.sendCmd(head);
                    } else if ("00".equals(info.type)) {
                        camManager.disConnect(info.did);
                        camManager.connect(info.did, info.password);
                    }
                }
            });
            return false;
        }
        if (info.status == 0) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            ToastUtil.show(context, context.getString(R.string.connstus_disconnect));
            return false;
        }
        return false;
    }

    /** 显示功能说明 */
    private void showHelpDialog() {
        // Builds nineteen pairs of description and icon, one per feature, in this order: listen,
        // talk, preset, quality, snapshot, record, the two flips, the four directions, the two
        // sweeps, refresh, rename, delete and the two socket entries. It then shows them in a
        // HelpDialog.
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("desc", getString(R.string.You_can_listen_to_the_sound_of_the_device));
        map.put("icon", R.mipmap.real_live_listener);
        list.add(map);
        Map<String, Object> map1 = new HashMap<String, Object>();
        map1.put("desc", getString(R.string.Device_side_can_listen_to_your_voice));
        map1.put("icon", R.mipmap.real_live_sound);
        list.add(map1);
        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("desc", getString(R.string.You_can_save_preset_and_then_remove_to_preset));
        map2.put("icon", R.mipmap.real_live_position);
        list.add(map2);
        Map<String, Object> map3 = new HashMap<String, Object>();
        map3.put("desc", getString(R.string.You_can_switch_display_quality_such_as_VGA_or_HD));
        map3.put("icon", R.mipmap.real_live_quality);
        list.add(map3);
        Map<String, Object> map4 = new HashMap<String, Object>();
        map4.put("desc", getString(R.string.You_can_save_a_image_by_snapshot));
        map4.put("icon", R.mipmap.real_live_photo);
        list.add(map4);
        Map<String, Object> map5 = new HashMap<String, Object>();
        map5.put("desc", getString(R.string.You_can_save_a_video_to_device_s_photos));
        map5.put("icon", R.mipmap.real_live_recode);
        list.add(map5);
        Map<String, Object> map6 = new HashMap<String, Object>();
        map6.put("desc", getString(R.string.You_can_turn_left_or_right_to_Flip_Video));
        map6.put("icon", R.mipmap.real_live_filp_lr);
        list.add(map6);
        Map<String, Object> map7 = new HashMap<String, Object>();
        map7.put("desc", getString(R.string.You_can_turn_up_or_down_to_Flip_Video));
        map7.put("icon", R.mipmap.real_live_filp_tb);
        list.add(map7);
        Map<String, Object> map8 = new HashMap<String, Object>();
        map8.put("desc", getString(R.string.You_can_control_the_camera_to_turn_left));
        map8.put("icon", R.mipmap.real_live_land_ptz_left_clicked);
        list.add(map8);
        Map<String, Object> map9 = new HashMap<String, Object>();
        map9.put("desc", getString(R.string.You_can_control_the_camera_to_turn_right));
        map9.put("icon", R.mipmap.real_live_land_ptz_right_clicked);
        list.add(map9);
        Map<String, Object> map10 = new HashMap<String, Object>();
        map10.put("desc", getString(R.string.You_can_control_the_camera_to_turn_up));
        map10.put("icon", R.mipmap.real_live_land_ptz_top_clicked);
        list.add(map10);
        Map<String, Object> map11 = new HashMap<String, Object>();
        map11.put("desc", getString(R.string.You_can_control_the_camera_to_turn_down));
        map11.put("icon", R.mipmap.real_live_land_ptz_bottom_clicked);
        list.add(map11);
        Map<String, Object> map12 = new HashMap<String, Object>();
        map12.put("desc",
                getString(R.string.You_can_control_the_camera_to_turn_between_left_and_right_click_again_to_stop));
        map12.put("icon", R.mipmap.real_live_land_ptz_xh_lr_clicked);
        list.add(map12);
        Map<String, Object> map13 = new HashMap<String, Object>();
        map13.put("desc",
                getString(R.string.You_can_control_the_camera_to_turn_between_up_and_down_click_again_to_stop));
        map13.put("icon", R.mipmap.real_live_land_ptz_xh_tb_clicked);
        list.add(map13);
        Map<String, Object> map14 = new HashMap<String, Object>();
        map14.put("desc", getString(R.string.You_can_refresh_camera_list));
        map14.put("icon", R.mipmap.add_refresh_icon);
        list.add(map14);
        Map<String, Object> map15 = new HashMap<String, Object>();
        map15.put("desc", getString(R.string.You_can_edit_camera_s_name));
        map15.put("icon", R.mipmap.real_live_camlist_set);
        list.add(map15);
        Map<String, Object> map16 = new HashMap<String, Object>();
        map16.put("desc", getString(R.string.You_can_remove_the_camera_from_the_device));
        map16.put("icon", R.mipmap.real_live_camlist_del);
        list.add(map16);
        Map<String, Object> map17 = new HashMap<String, Object>();
        map17.put("desc",
                getString(R.string.You_can_show_or_hidden_socket_list_and_control_socket_status));
        map17.put("icon", R.mipmap.real_live_charge);
        list.add(map17);
        Map<String, Object> map18 = new HashMap<String, Object>();
        map18.put("desc", getString(R.string.You_can_turn_on_or_off_power_of_these_socket));
        map18.put("icon", R.mipmap.sensor_setting_switch_on);
        list.add(map18);
        new HelpDialog().showDialog(this, list);
    }

}
