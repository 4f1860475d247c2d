/*
 * Shows up to four cameras' live video at once in a 2×2 grid of TextureCameraView tiles, and
 * drives talk, listen, PTZ and orientation controls for whichever tile is selected. The camera
 * list comes from DialogSelectDev or from the preference "more_pic_load_dev", which holds device
 * ids joined by "=::=". reLoadUI binds cameras to free tiles, attaches each tile to its
 * Base_P2P_Api as the frame receiver and starts live video after a short delay. IpCamManager
 * reports connection results through onConnect, which hops to the UI thread, and command replies
 * through onCmdIn, which forwards them to handler keyed by command type. Each tile keeps its own
 * state in view tags: the bound CameraMate as the plain tag, plus helper views, a live-time
 * countdown and a battery-poll counter under resource ids. DEVRunnable (every second) and
 * DEVInfoRunnable (every 3 s) poll these tags on DEVHandler until onDestroy clears it.
 */
package com.belsato.hapseemate.ac;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.dialog.DialogSelectDev;
import com.belsato.hapseemate.ui.dialog.old.DialogSingleButtonMesg;
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox;
import com.belsato.own.app.OWN;
import com.belsato.own.app.Opera;
import com.belsato.own.box.AudioManagerUtil;
import com.belsato.own.box.DataTransUtil;
import com.belsato.own.box.DeviceUtil;
import com.belsato.own.box.IoCtrl;
import com.belsato.own.box.LogBox;
import com.belsato.own.box.MoveBox;
import com.belsato.own.box.PreferBox;
import com.belsato.own.box.StatusBarUtil;
import com.belsato.own.box.ThreadManager;
import com.belsato.own.box.Util;
import com.belsato.own.md.db.Device;
import com.belsato.own.md.mate.CameraMate;
import com.ixrelor.ipcam.lib.control.Base_P2P_Api;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.ixrelor.ipcam.lib.control.Ret_Cmd;
import com.ixrelor.ipcam.lib.util.CMDUtil;
import com.ixrelor.ipcam.lib.util.req.SIoctrlStartLiveReq;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.OpenGLCameraInfterface;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.TextureCameraView;
import com.google.zxing.activity.GGGGUtil;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered in onCreate as the IpCamInterFace listener of the IpCamManager singleton, and set as
 * the OpenGL callback target of each bound tile; onDestroy detaches it from the manager again.
 * Tiles are numbered 1 to 4 throughout, matching initListView indices 0 to 3 and the containers
 * rl_tc_1 to rl_tc_4.
 */
public class RealACFour extends AppCompatActivity implements IpCamInterFace, OpenGLCameraInfterface {

    /**
     * Hidden in landscape and shown in portrait; in portrait all_tv is laid out below it.
     */
    RelativeLayout title_bar;

    ImageView mdRealTitleBack;
    TextView mdRealTitle;

    /**
     * 1-based number of the highlighted tile. The talk, listen and PTZ handlers read the camera
     * from initListView.get(select - 1), so the value has to stay within 1..4. switchF compares
     * the new value with this one before overwriting it.
     */
    public int select = 1;

    LinearLayout all_tv;

    /**
     * The four video tiles. initViews adds them to initListView in the order tv_1..tv_4, and every
     * helper view of a tile is reachable from the tile through a view tag.
     */
    TextureCameraView tv_4;
    TextureCameraView tv_3;
    TextureCameraView tv_2;
    TextureCameraView tv_1;


    /**
     * Per-tile placeholder images, stored on each tile under R.id.iv_111. reLoadUI shows them when
     * a camera is bound, and handler case 2 hides them once live video is confirmed.
     */
    ImageView iv_444;
    ImageView iv_333;
    ImageView iv_222;
    ImageView iv_111;
    /**
     * Shown in place of the four portrait arrows when DeviceUtil.hindPtz is true for the current
     * devType.
     */
    ImageView iv_ptz_not_can;


    /**
     * Portrait PTZ arrows. inittdlr attaches touch listeners that send a move on press and, for
     * most firmware versions, a stop on release.
     */
    ImageView iv_ptz_up;
    ImageView iv_ptz_left;
    ImageView iv_ptz_right;
    ImageView iv_ptz_down;

    /**
     * Landscape twins of the PTZ arrows. They use the same touch logic with the _h image
     * resources.
     */
    ImageView iv_ptz_up_h;
    ImageView iv_ptz_left_h;
    ImageView iv_ptz_right_h;
    ImageView iv_ptz_down_h;


    /**
     * Rows holding tiles 1–2 and 3–4. Portrait gives each row a fixed height of sw / 2; landscape
     * gives each row weight 1 and height 0, so the two rows split the screen evenly.
     */
    LinearLayout ll_12;
    LinearLayout ll_34;

    /**
     * Portrait talk, listen and rotate buttons. Their _h twins below sit in the landscape bar,
     * where the third button rotates back to portrait instead.
     */
    LinearLayout ll_speak_s;
    LinearLayout ll_voc;
    LinearLayout ll_hp;

    LinearLayout ll_speak_s_h;
    LinearLayout ll_voc_h;
    LinearLayout ll_hp_h;

    /**
     * Portrait and landscape control bars. LANDSCAPE and PORTRAIT switch which one is visible, and
     * rl_yt_h is shown only in portrait.
     */
    LinearLayout ll_kj;
    LinearLayout ll_kj_h;
    RelativeLayout rl_yt_h;

    /**
     * Cover images per tile, stored under R.id.iv. resetTVUI shows them for an empty tile, and
     * reLoadTVUI hides them one second after live video starts.
     */
    ImageView iv_4;
    ImageView iv_3;
    ImageView iv_2;
    ImageView iv_1;
    /**
     * Landscape-only back arrow. It goes through onBackPressed, which rotates back to portrait
     * while in landscape.
     */
    ImageView back_a;


    /**
     * Per-tile SIM and battery row (tag R.id.tv_1), shown by initiccidinfo only for devices where
     * GGGGUtil.isGGGGType is true.
     */
    LinearLayout single_ll_4_t;
    LinearLayout single_ll_3_t;
    LinearLayout single_ll_2_t;
    LinearLayout single_ll_1_t;

    /**
     * Signal-strength icons (tag R.id.tv_3), whose image initiccidinfo picks from the reported
     * signal value.
     */
    ImageView signalLevelIV_4_t;
    ImageView signalLevelIV_3_t;
    ImageView signalLevelIV_2_t;
    ImageView signalLevelIV_1_t;

    /**
     * Operator name texts (tag R.id.tv_4), filled by initiccidinfo from the operator code.
     */
    TextView simOperatorTV_4_t;
    TextView simOperatorTV_3_t;
    TextView simOperatorTV_2_t;
    TextView simOperatorTV_1_t;

    /**
     * Battery icons (tag R.id.iv_1), shown by upBattryValue for low-power cameras only.
     */
    ImageView iv_mode_battry_4_t;
    ImageView iv_mode_battry_3_t;
    ImageView iv_mode_battry_2_t;
    ImageView iv_mode_battry_1_t;

    /**
     * Camera name labels (tag R.id.tv_2), set when a camera is bound to the tile.
     */
    TextView simOperatorTV_4_b;
    TextView simOperatorTV_3_b;
    TextView simOperatorTV_2_b;
    TextView simOperatorTV_1_b;

    /**
     * Tile containers that receive taps. Each one carries its last tap time as the plain tag (a
     * Long), its enlarged state under R.id.acPic (0 grid, 1 enlarged), its own row, the other row
     * and its neighbour in the row.
     */
    RelativeLayout rl_tc_4;
    RelativeLayout rl_tc_3;
    RelativeLayout rl_tc_2;
    RelativeLayout rl_tc_1;

    /**
     * Bottom rows (tag R.id.iv_2), made visible when a camera is bound and INVISIBLE again by
     * resetTVUI.
     */
    LinearLayout single_ll_4_b;
    LinearLayout single_ll_3_b;
    LinearLayout single_ll_2_b;
    LinearLayout single_ll_1_b;

    /**
     * Opens the camera selection dialog through initSelectDev.
     */
    TextView mSelectDev;


    /**
     * Screen width and height in pixels, read once from the MainAC cache (or from the display if
     * the cache is 0). The layout math assumes sw is the short side: portrait tiles are sw / 2
     * high with video sw / 2 × 9 / 16, while landscape uses sh as a width and sw as a height.
     */
    public int sw = 0;
    public int sh = 0;
    public int p_h = 0;


    /**
     * Talk and listen icons and labels. Their images and colours follow isSpeak and isListener,
     * and they are updated by startSpeak, stopSpeak, startListener, stopListener and handler case
     * 6.
     */
    ImageView iv_speak_s;
    ImageView iv_voc;
    TextView tv_speak_s;
    TextView tv_voc;
    ImageView iv_speak_land;
    ImageView iv_listener_land;

    /**
     * Landscape PTZ panel. It is shown only in landscape, and only when the current devType
     * supports PTZ.
     */
    RelativeLayout rl_live_span_h;


    /**
     * Dark overlay per tile (tag R.id.rl_black_1). The showFGCenter* methods show it and disTip
     * hides it.
     */
    RelativeLayout rl_black_1;
    RelativeLayout rl_black_2;
    RelativeLayout rl_black_3;
    RelativeLayout rl_black_4;

    /**
     * Tip layer inside the overlay (tag R.id.rl_black_tip_1). It holds the live-time prompt and
     * the SIM error text.
     */
    RelativeLayout rl_black_tip_1;
    RelativeLayout rl_black_tip_2;
    RelativeLayout rl_black_tip_3;
    RelativeLayout rl_black_tip_4;

    /**
     * Tip texts (tag R.id.tv_tip_1), set from string resources by showFGCenterBtTipBg and
     * showFGCenterOnlyTipBg.
     */
    TextView tv_tip_1;
    TextView tv_tip_2;
    TextView tv_tip_3;
    TextView tv_tip_4;


    /**
     * Action text of the tip (tag R.id.tv_tip_bt_1), used for example as the continue button of
     * the live-time prompt; DEVRunnable sets its click listener.
     */
    TextView tv_tip_bt_1;
    TextView tv_tip_bt_2;
    TextView tv_tip_bt_3;
    TextView tv_tip_bt_4;


    /**
     * Centre image of the overlay (tag R.id.iv_show_1), showing the offline or refresh picture.
     * When a live period ends, DEVRunnable makes this image reconnect the camera on tap.
     */
    ImageView iv_show_1;
    ImageView iv_show_2;
    ImageView iv_show_3;
    ImageView iv_show_4;

    /**
     * Countdown labels (tag R.id.timeEnd1) that show the remaining live seconds of low-power
     * cameras during the last 16 seconds.
     */
    TextView timeEnd1;
    TextView timeEnd2;
    TextView timeEnd3;
    TextView timeEnd4;

    /**
     * Receiver for system connectivity changes. It is registered in initViews and unregistered in
     * onDestroy.
     */
    private ConnectivityReceiver connectivityReceiver;

    /**
     * Non-null while the talk-failure dialog of handler case 6 is showing, which stops a second
     * failure from opening another dialog. The dialog's button sets it back to null.
     */
    DialogSingleButtonMesg dialogSingleButtonMesg;


    /**
     * Created on first use in initSelectDev and reused for later openings.
     */
    DialogSelectDev dialogSelectDev = null;
    /**
     * Cameras shown in the tiles. After reLoadUI it holds every selected camera, both the newly
     * bound ones and those whose tile was kept.
     */
    public List<CameraMate> initList = null;

    /**
     * Cameras the user picked, in selection order; reLoadUI and onDestroy write them to
     * "more_pic_load_dev". selectDevsTmp is the copy given to the dialog as the pre-checked list,
     * so edits in the dialog do not touch selectDevs until onSure merges them.
     */
    public List<CameraMate> selectDevs = null;
    public List<CameraMate> selectDevsTmp = null;

    /**
     * IpCamManager singleton. Each command goes through sendCmd as a CMD_Head holding the device
     * id, the command type as third argument and a payload.
     */
    private IpCamManager manager = null;
    /**
     * The four tiles in fixed order, where index = tile number − 1. The loops in this class walk
     * this list and read the CameraMate from each tile's plain tag; null means the tile is free.
     */
    public List<TextureCameraView> initListView = null;


    private final byte StreamChannel = 2;


    /**
     * Stream type sent in the start-live requests built here, taken from the video entry of
     * IoCtrl.ENUM_STREAM_TYPE.
     */
    private final int flg_audio_video = IoCtrl.ENUM_STREAM_TYPE.SIO_TYPE_VIDEO
            .getValue();

    /**
     * Firmware version per device id. It is seeded from CameraMate.versionBuild in initLoadData
     * and overwritten by handler case 817. PTZ code passes it to noHasSendPTzStop, and a missing
     * entry counts as the empty string.
     */
    public HashMap<String, String> versionMap = null;

    /**
     * Scratch lists for reLoadUI: cameraViews collects tiles that are free for new cameras, and
     * oldCameraViews collects tiles whose camera stays.
     */
    public List<TextureCameraView> cameraViews = null;
    public List<TextureCameraView> oldCameraViews = null;


    /**
     * True while the landscape controls (PTZ panel, back arrow, control bar) are slid in. A tap on
     * the already-selected tile in landscape flips it through switchF, and LANDSCAPE slides the
     * controls back in if it is false.
     */
    private boolean isHKJS = true;


    /**
     * Main-thread Handler that runs DEVRunnable and DEVInfoRunnable. onDestroy removes both and
     * sets it to null, and both runnables repost themselves only while it is non-null.
     */
    Handler DEVHandler = new Handler();
    private static final int KEEP_STOP_TIME = 120;
    /**
     * 0 while the 2×2 grid is shown, otherwise the number (1–4) of the enlarged tile. LANDSCAPE
     * and PORTRAIT read it to rebuild the same view after a rotation.
     */
    private int indexShow = 0;

    private final int CODECID_A_G711_A = 82;

    /**
     * Talk and listen toggles. speakDID and listenerDID keep the device id the audio was started
     * for, so stopPreSpeak and stopPreVoc can still find the right tile after the selection moves.
     */
    private boolean isSpeak = false;
    private boolean isListener = false;
    private String speakDID = "";
    private  String listenerDID = "";


    /**
     * Status bar height from getStatusBarHeight, added to landscape video widths; it is 0 if the
     * lookup fails.
     */
    int statusBarHeight = 0;
    /**
     * Time of the last onResume. back() ignores presses within 1000 ms of it, and the title back
     * button ignores presses within 2000 ms.
     */
    private long backTime = 0;

    /**
     * dev_type of the selected camera as a number, set by switchF. Through DeviceUtil.hindPtz it
     * decides whether PTZ controls appear. It is -1 before the first switchF and 18 when the
     * selected tile has no entry in selectDevs.
     */
    private int devType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The manager is set up before setContentView and initViews, because initViews ends in
        // initLoadData and reLoadUI, which already call into it. setIpCamInterFace routes
        // onConnect and onCmdIn to this activity.
        manager = IpCamManager.getInstance();
        manager.setIpCamInterFace(this);
        manager.setContext(this);
        manager.setFrameSize(this, Util.getAvailMemory(this));

        // All lists exist before initViews, which fills initListView and may rebind tiles right
        // away.
        initList = new ArrayList<>();

        selectDevs = new ArrayList<>();
        selectDevsTmp = new ArrayList<>();

        initListView = new ArrayList<>();
        versionMap = new HashMap<>();

        cameraViews = new ArrayList<>();
        oldCameraViews = new ArrayList<>();

        setContentView(R.layout.ac_real_four);

        initViews();
        // LANDSCAPE removes this top-bar drawable and PORTRAIT restores it.
        StatusBarUtil.setDrawable(this, R.drawable.shape_camera_live_top);
    }


    /**
     * Looks up every view, wires each tile to its helper views through tags, and installs the tap,
     * talk, listen, rotate and PTZ listeners. It then starts DEVRunnable, registers the receivers
     * and EventBus, restores the saved cameras and selects tile 1. The tag wiring has to come
     * before initLoadData, because reLoadUI, disTip and resetTVUI reach helper views only through
     * those tags.
     */
    private void initViews() {

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // The screen size is cached in MainAC: the first screen that asks stores the display
        // metrics and later ones reuse them, so sw and sh keep that first reading even after a
        // rotation.
        if (MainAC.getScreenWidthW() == 0) {
            this.sw = dm.widthPixels;
            MainAC.setScreenWidthW(dm.widthPixels);
        } else {
            this.sw = MainAC.getScreenWidthW();
        }
        if (MainAC.getScreenHeightH() == 0) {
            this.sh = dm.heightPixels;
            MainAC.setScreenHeightH(dm.heightPixels);
        } else {
            this.sh = MainAC.getScreenHeightH();
        }
        this.p_h = (int) this.getResources().getDimension(R.dimen.real_four_height);

        statusBarHeight = getStatusBarHeight();

        title_bar = findViewById(R.id.title_bar);

        mdRealTitleBack = findViewById(R.id.mdRealTitleBack);
        mdRealTitle = findViewById(R.id.mdRealTitle);

        mSelectDev = findViewById(R.id.mSelectDev);
        back_a = findViewById(R.id.back_a);

        tv_4 = findViewById(R.id.tv_4);
        tv_3 = findViewById(R.id.tv_3);
        tv_2 = findViewById(R.id.tv_2);
        tv_1 = findViewById(R.id.tv_1);

        iv_444 = findViewById(R.id.iv_444);
        iv_333 = findViewById(R.id.iv_333);
        iv_222 = findViewById(R.id.iv_222);
        iv_111 = findViewById(R.id.iv_111);
        iv_ptz_not_can = findViewById(R.id.iv_ptz_not_can);


        iv_ptz_up = findViewById(R.id.iv_ptz_up);
        iv_ptz_left = findViewById(R.id.iv_ptz_left);
        iv_ptz_right = findViewById(R.id.iv_ptz_right);
        iv_ptz_down = findViewById(R.id.iv_ptz_down);

        iv_ptz_up_h = findViewById(R.id.iv_ptz_up_h);
        iv_ptz_left_h = findViewById(R.id.iv_ptz_left_h);
        iv_ptz_right_h = findViewById(R.id.iv_ptz_right_h);
        iv_ptz_down_h = findViewById(R.id.iv_ptz_down_h);


        single_ll_4_t = findViewById(R.id.single_ll_4_t);
        single_ll_3_t = findViewById(R.id.single_ll_3_t);
        single_ll_2_t = findViewById(R.id.single_ll_2_t);
        single_ll_1_t = findViewById(R.id.single_ll_1_t);


        signalLevelIV_4_t = findViewById(R.id.signalLevelIV_4_t);
        signalLevelIV_3_t = findViewById(R.id.signalLevelIV_3_t);
        signalLevelIV_2_t = findViewById(R.id.signalLevelIV_2_t);
        signalLevelIV_1_t = findViewById(R.id.signalLevelIV_1_t);

        simOperatorTV_4_t = findViewById(R.id.simOperatorTV_4_t);
        simOperatorTV_3_t = findViewById(R.id.simOperatorTV_3_t);
        simOperatorTV_2_t = findViewById(R.id.simOperatorTV_2_t);
        simOperatorTV_1_t = findViewById(R.id.simOperatorTV_1_t);

        iv_mode_battry_4_t = findViewById(R.id.iv_mode_battry_4_t);
        iv_mode_battry_3_t = findViewById(R.id.iv_mode_battry_3_t);
        iv_mode_battry_2_t = findViewById(R.id.iv_mode_battry_2_t);
        iv_mode_battry_1_t = findViewById(R.id.iv_mode_battry_1_t);

        simOperatorTV_4_b = findViewById(R.id.simOperatorTV_4_b);
        simOperatorTV_3_b = findViewById(R.id.simOperatorTV_3_b);
        simOperatorTV_2_b = findViewById(R.id.simOperatorTV_2_b);
        simOperatorTV_1_b = findViewById(R.id.simOperatorTV_1_b);


        rl_tc_4 = findViewById(R.id.rl_tc_4);
        rl_tc_3 = findViewById(R.id.rl_tc_3);
        rl_tc_2 = findViewById(R.id.rl_tc_2);
        rl_tc_1 = findViewById(R.id.rl_tc_1);

        single_ll_4_b = findViewById(R.id.single_ll_4_b);
        single_ll_3_b = findViewById(R.id.single_ll_3_b);
        single_ll_2_b = findViewById(R.id.single_ll_2_b);
        single_ll_1_b = findViewById(R.id.single_ll_1_b);


        iv_4 = findViewById(R.id.iv_4);
        iv_3 = findViewById(R.id.iv_3);
        iv_2 = findViewById(R.id.iv_2);
        iv_1 = findViewById(R.id.iv_1);

        ll_12 = findViewById(R.id.ll_12);
        ll_34 = findViewById(R.id.ll_34);

        ll_speak_s = findViewById(R.id.ll_speak_s);
        ll_voc = findViewById(R.id.ll_voc);
        ll_hp = findViewById(R.id.ll_hp);
        ll_speak_s_h = findViewById(R.id.ll_speak_s_h);
        ll_voc_h = findViewById(R.id.ll_voc_h);
        ll_hp_h = findViewById(R.id.ll_hp_h);
        ll_kj = findViewById(R.id.ll_kj);
        ll_kj_h = findViewById(R.id.ll_kj_h);
        rl_yt_h = findViewById(R.id.rl_yt_h);

        all_tv = findViewById(R.id.all_tv);

        rl_live_span_h = findViewById(R.id.rl_live_span_h);


        iv_speak_s = findViewById(R.id.iv_speak_s);
        iv_voc = findViewById(R.id.iv_voc);
        tv_speak_s = findViewById(R.id.tv_speak_s);
        tv_voc = findViewById(R.id.tv_voc);
        iv_speak_land = findViewById(R.id.iv_speak_land);
        iv_listener_land = findViewById(R.id.iv_listener_land);

        rl_black_1 = findViewById(R.id.rl_black_1);
        rl_black_2 = findViewById(R.id.rl_black_2);
        rl_black_3 = findViewById(R.id.rl_black_3);
        rl_black_4 = findViewById(R.id.rl_black_4);

        rl_black_tip_1 = findViewById(R.id.rl_black_tip_1);
        rl_black_tip_2 = findViewById(R.id.rl_black_tip_2);
        rl_black_tip_3 = findViewById(R.id.rl_black_tip_3);
        rl_black_tip_4 = findViewById(R.id.rl_black_tip_4);


        tv_tip_1 = findViewById(R.id.tv_tip_1);
        tv_tip_2 = findViewById(R.id.tv_tip_2);
        tv_tip_3 = findViewById(R.id.tv_tip_3);
        tv_tip_4 = findViewById(R.id.tv_tip_4);

        tv_tip_bt_1 = findViewById(R.id.tv_tip_bt_1);
        tv_tip_bt_2 = findViewById(R.id.tv_tip_bt_2);
        tv_tip_bt_3 = findViewById(R.id.tv_tip_bt_3);
        tv_tip_bt_4 = findViewById(R.id.tv_tip_bt_4);

        iv_show_1 = findViewById(R.id.iv_show_1);
        iv_show_2 = findViewById(R.id.iv_show_2);
        iv_show_3 = findViewById(R.id.iv_show_3);
        iv_show_4 = findViewById(R.id.iv_show_4);


        timeEnd1 = findViewById(R.id.timeEnd1);
        timeEnd2 = findViewById(R.id.timeEnd2);
        timeEnd3 = findViewById(R.id.timeEnd3);
        timeEnd4 = findViewById(R.id.timeEnd4);


        // Order matters here. Index 0..3 must match tiles 1..4, because select and indexShow
        // become indices by subtracting 1.
        initListView.add(tv_1);
        initListView.add(tv_2);
        initListView.add(tv_3);
        initListView.add(tv_4);

        // Every status widget starts hidden and empty. Binding a camera and the command replies in
        // handler reveal the ones that apply.
        single_ll_4_b.setVisibility(View.GONE);
        single_ll_3_b.setVisibility(View.GONE);
        single_ll_2_b.setVisibility(View.GONE);
        single_ll_1_b.setVisibility(View.GONE);

        simOperatorTV_4_b.setText("");
        simOperatorTV_3_b.setText("");
        simOperatorTV_2_b.setText("");
        simOperatorTV_1_b.setText("");

        iv_mode_battry_4_t.setVisibility(View.GONE);
        iv_mode_battry_3_t.setVisibility(View.GONE);
        iv_mode_battry_2_t.setVisibility(View.GONE);
        iv_mode_battry_1_t.setVisibility(View.GONE);

        simOperatorTV_4_t.setText("");
        simOperatorTV_3_t.setText("");
        simOperatorTV_2_t.setText("");
        simOperatorTV_1_t.setText("");

        signalLevelIV_4_t.setVisibility(View.GONE);
        signalLevelIV_3_t.setVisibility(View.GONE);
        signalLevelIV_2_t.setVisibility(View.GONE);
        signalLevelIV_1_t.setVisibility(View.GONE);

        single_ll_4_t.setVisibility(View.GONE);
        single_ll_3_t.setVisibility(View.GONE);
        single_ll_2_t.setVisibility(View.GONE);
        single_ll_1_t.setVisibility(View.GONE);


        simOperatorTV_4_b.setVisibility(View.GONE);
        simOperatorTV_3_b.setVisibility(View.GONE);
        simOperatorTV_2_b.setVisibility(View.GONE);
        simOperatorTV_1_b.setVisibility(View.GONE);


        // Tag wiring per tile, using resource ids purely as keys: R.id.action_bar holds a name,
        // R.id.action_bar_root the tile number (compared with select in onConnect), R.id.iv the
        // cover image, R.id.tv_1 the SIM row, R.id.tv_2 the name label, R.id.tv_3 the signal icon,
        // R.id.tv_4 the operator text, R.id.iv_1 the battery icon and R.id.iv_2 the bottom row.
        tv_4.setTag(R.id.action_bar, "tv4");
        tv_3.setTag(R.id.action_bar, "tv3");
        tv_2.setTag(R.id.action_bar, "tv2");
        tv_1.setTag(R.id.action_bar, "tv1");


        tv_4.setTag(R.id.action_bar_root, 4);
        tv_3.setTag(R.id.action_bar_root, 3);
        tv_2.setTag(R.id.action_bar_root, 2);
        tv_1.setTag(R.id.action_bar_root, 1);


        tv_4.setTag(R.id.iv, iv_4);
        tv_3.setTag(R.id.iv, iv_3);
        tv_2.setTag(R.id.iv, iv_2);
        tv_1.setTag(R.id.iv, iv_1);


        tv_4.setTag(R.id.tv_1, single_ll_4_t);
        tv_3.setTag(R.id.tv_1, single_ll_3_t);
        tv_2.setTag(R.id.tv_1, single_ll_2_t);
        tv_1.setTag(R.id.tv_1, single_ll_1_t);


        tv_4.setTag(R.id.tv_2, simOperatorTV_4_b);
        tv_3.setTag(R.id.tv_2, simOperatorTV_3_b);
        tv_2.setTag(R.id.tv_2, simOperatorTV_2_b);
        tv_1.setTag(R.id.tv_2, simOperatorTV_1_b);


        tv_4.setTag(R.id.tv_3, signalLevelIV_4_t);
        tv_3.setTag(R.id.tv_3, signalLevelIV_3_t);
        tv_2.setTag(R.id.tv_3, signalLevelIV_2_t);
        tv_1.setTag(R.id.tv_3, signalLevelIV_1_t);


        tv_4.setTag(R.id.tv_4, simOperatorTV_4_t);
        tv_3.setTag(R.id.tv_4, simOperatorTV_3_t);
        tv_2.setTag(R.id.tv_4, simOperatorTV_2_t);
        tv_1.setTag(R.id.tv_4, simOperatorTV_1_t);


        tv_4.setTag(R.id.iv_1, iv_mode_battry_4_t);
        tv_3.setTag(R.id.iv_1, iv_mode_battry_3_t);
        tv_2.setTag(R.id.iv_1, iv_mode_battry_2_t);
        tv_1.setTag(R.id.iv_1, iv_mode_battry_1_t);


        tv_4.setTag(R.id.iv_2, single_ll_4_b);
        tv_3.setTag(R.id.iv_2, single_ll_3_b);
        tv_2.setTag(R.id.iv_2, single_ll_2_b);
        tv_1.setTag(R.id.iv_2, single_ll_1_b);

        // Container tags: R.id.btn_account_share holds the tile's own row, R.id.btn_face_share the
        // other row and R.id.iv the neighbour in the same row. Enlarging a tile hides the other
        // row and the neighbour so the tile can take the whole area.
        rl_tc_4.setTag(R.id.btn_account_share, ll_34);
        rl_tc_4.setTag(R.id.btn_face_share, ll_12);
        rl_tc_4.setTag(R.id.iv, rl_tc_3);

        rl_tc_3.setTag(R.id.btn_account_share, ll_34);
        rl_tc_3.setTag(R.id.btn_face_share, ll_12);
        rl_tc_3.setTag(R.id.iv, rl_tc_4);

        rl_tc_2.setTag(R.id.btn_account_share, ll_12);
        rl_tc_2.setTag(R.id.btn_face_share, ll_34);
        rl_tc_2.setTag(R.id.iv, rl_tc_1);

        rl_tc_1.setTag(R.id.btn_account_share, ll_12);
        rl_tc_1.setTag(R.id.btn_face_share, ll_34);
        rl_tc_1.setTag(R.id.iv, rl_tc_2);


        // The plain tag holds the time of the last tap as a Long. Starting at 0 means the first
        // tap never counts as a double tap.
        rl_tc_4.setTag(0L);
        rl_tc_3.setTag(0L);
        rl_tc_2.setTag(0L);
        rl_tc_1.setTag(0L);


        // R.id.acPic is 0 while the tile is in the grid and 1 while it is enlarged; handler case 2
        // reads it to size new video.
        rl_tc_4.setTag(R.id.acPic, 0);
        rl_tc_3.setTag(R.id.acPic, 0);
        rl_tc_2.setTag(R.id.acPic, 0);
        rl_tc_1.setTag(R.id.acPic, 0);


        // Overlay wiring: the black layer, tip layer, tip text, tip button, centre image,
        // countdown label, placeholder image and container of each tile. With these, the
        // showFGCenter* helpers and handler can reach everything from the TextureCameraView alone.
        tv_4.setTag(R.id.rl_black_1, rl_black_4);
        tv_3.setTag(R.id.rl_black_1, rl_black_3);
        tv_2.setTag(R.id.rl_black_1, rl_black_2);
        tv_1.setTag(R.id.rl_black_1, rl_black_1);


        tv_4.setTag(R.id.rl_black_tip_1, rl_black_tip_4);
        tv_3.setTag(R.id.rl_black_tip_1, rl_black_tip_3);
        tv_2.setTag(R.id.rl_black_tip_1, rl_black_tip_2);
        tv_1.setTag(R.id.rl_black_tip_1, rl_black_tip_1);

        tv_4.setTag(R.id.tv_tip_1, tv_tip_4);
        tv_3.setTag(R.id.tv_tip_1, tv_tip_3);
        tv_2.setTag(R.id.tv_tip_1, tv_tip_2);
        tv_1.setTag(R.id.tv_tip_1, tv_tip_1);


        tv_4.setTag(R.id.tv_tip_bt_1, tv_tip_bt_4);
        tv_3.setTag(R.id.tv_tip_bt_1, tv_tip_bt_3);
        tv_2.setTag(R.id.tv_tip_bt_1, tv_tip_bt_2);
        tv_1.setTag(R.id.tv_tip_bt_1, tv_tip_bt_1);

        tv_4.setTag(R.id.iv_show_1, iv_show_4);
        tv_3.setTag(R.id.iv_show_1, iv_show_3);
        tv_2.setTag(R.id.iv_show_1, iv_show_2);
        tv_1.setTag(R.id.iv_show_1, iv_show_1);


        tv_4.setTag(R.id.timeEnd1, timeEnd4);
        tv_3.setTag(R.id.timeEnd1, timeEnd3);
        tv_2.setTag(R.id.timeEnd1, timeEnd2);
        tv_1.setTag(R.id.timeEnd1, timeEnd1);

        tv_4.setTag(R.id.iv_111, iv_444);
        tv_3.setTag(R.id.iv_111, iv_333);
        tv_2.setTag(R.id.iv_111, iv_222);
        tv_1.setTag(R.id.iv_111, iv_111);


        tv_4.setTag(R.id.rl_tc_1, rl_tc_4);
        tv_3.setTag(R.id.rl_tc_1, rl_tc_3);
        tv_2.setTag(R.id.rl_tc_1, rl_tc_2);
        tv_1.setTag(R.id.rl_tc_1, rl_tc_1);


        // The PTZ touch listeners need the arrow views looked up above.
        inittdlr();

        back_a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The title back button calls finish directly and skips the landscape check in back(), but
        // only once more than 2000 ms have passed since onResume.
        mdRealTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - backTime > 2000) {
                    finish();
                }
            }
        });


        mSelectDev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initSelectDev();
            }
        });


        // a second tap within 300 ms toggles the tile between grid and enlarged view
        rl_tc_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Landscape: an enlarged tile is sh wide and sw high, i.e. the values read in
                // portrait are used swapped. Example with sw = 1080, sh = 2340 and a status bar of
                // 80: enlarged video is 2420 × 1080, and grid video is 2340 / 2 + 80 / 2 = 1210 ×
                // 540.
                if (RealACFour.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    LinearLayout btn_face_share = (LinearLayout) v.getTag(R.id.btn_face_share);
                    RelativeLayout iv = (RelativeLayout) v.getTag(R.id.iv);
                    int acPic = (int) v.getTag(R.id.acPic);
                    long oldAT = (long) v.getTag();
                    long newAT = System.currentTimeMillis();
                    // Only a second tap within 300 ms of the previous one changes the layout. A
                    // single tap just records its time, and switchF below selects the tile.
                    if (newAT - oldAT < 300) {
                        // acPic 0 means enlarge: the tile and its row grow, the other row and the
                        // neighbour are hidden, and indexShow remembers tile 1 for later
                        // rotations.
                        if (acPic == 0) {
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
                            layoutParams.width = sh;
                            layoutParams.height = sw;
                            v.setLayoutParams(layoutParams);

                            LinearLayout btn_account_share = (LinearLayout) v.getTag(R.id.btn_account_share);
                            LinearLayout.LayoutParams layoutParams_ttt = (LinearLayout.LayoutParams) btn_account_share.getLayoutParams();

                            layoutParams_ttt.height = sw;

                            ll_12.setLayoutParams(layoutParams_ttt);

                            btn_face_share.setVisibility(View.GONE);
                            iv.setVisibility(View.GONE);

                            v.setTag(R.id.acPic, 1);
                            initListView.get(0).setAutoSize(sh + statusBarHeight, sw, false);
                            indexShow = 1;
                        } else {
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
                            layoutParams.width = 0;
                            layoutParams.height = sw / 2;
                            layoutParams.weight = 1;
                            v.setLayoutParams(layoutParams);
                            LinearLayout btn_account_share = (LinearLayout) v.getTag(R.id.btn_account_share);
                            LinearLayout.LayoutParams layoutParams_ttt = (LinearLayout.LayoutParams) btn_account_share.getLayoutParams();
                            layoutParams_ttt.height = 0;
                            layoutParams_ttt.weight = 1;
                            ll_12.setLayoutParams(layoutParams_ttt);

                            btn_face_share.setVisibility(View.VISIBLE);
                            iv.setVisibility(View.VISIBLE);

                            v.setTag(R.id.acPic, 0);

                            initListView.get(0).setAutoSize(sh / 2 + statusBarHeight / 2, sw / 2, false);

                            indexShow = 0;
                        }
                        // Resetting the stored time means a third quick tap starts a new pair
                        // instead of toggling again.
                        v.setTag(0L);
                    } else {
                        v.setTag(newAT);
                    }
                } else {
                    // Portrait: the enlarged tile is sw × sw and its video keeps 16:9. Example
                    // with sw = 1080: enlarged video is 1080 × 607 (1080 × 9 / 16 = 607.5, cut by
                    // integer division), and grid video is 540 × 303.
                    LinearLayout btn_face_share = (LinearLayout) v.getTag(R.id.btn_face_share);
                    RelativeLayout iv = (RelativeLayout) v.getTag(R.id.iv);
                    int acPic = (int) v.getTag(R.id.acPic);
                    long oldAT = (long) v.getTag();
                    long newAT = System.currentTimeMillis();
                    if (newAT - oldAT < 300) {
                        if (acPic == 0) {
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
                            layoutParams.width = sw;
                            layoutParams.height = sw;
                            v.setLayoutParams(layoutParams);

                            LinearLayout btn_account_share = (LinearLayout) v.getTag(R.id.btn_account_share);
                            LinearLayout.LayoutParams layoutParams_ttt = (LinearLayout.LayoutParams) btn_account_share.getLayoutParams();
                            layoutParams_ttt.height = sw;
                            ll_12.setLayoutParams(layoutParams_ttt);
                            btn_face_share.setVisibility(View.GONE);
                            iv.setVisibility(View.GONE);
                            v.setTag(R.id.acPic, 1);
                            initListView.get(0).setAutoSize(sw, sw * 9 / 16, false);
                            indexShow = 1;
                        } else {
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
                            layoutParams.width = 0;
                            layoutParams.height = sw / 2;
                            layoutParams.weight = 1;
                            v.setLayoutParams(layoutParams);
                            LinearLayout btn_account_share = (LinearLayout) v.getTag(R.id.btn_account_share);
                            LinearLayout.LayoutParams layoutParams_ttt = (LinearLayout.LayoutParams) btn_account_share.getLayoutParams();
                            layoutParams_ttt.height = sw / 2;
                            ll_12.setLayoutParams(layoutParams_ttt);
                            btn_face_share.setVisibility(View.VISIBLE);
                            iv.setVisibility(View.VISIBLE);
                            v.setTag(R.id.acPic, 0);
                            initListView.get(0).setAutoSize(sw / 2, sw / 2 * 9 / 16, false);
                            indexShow = 0;
                        }
                        v.setTag(0L);
                    } else {
                        v.setTag(newAT);
                    }
                }

                // Runs after every tap, so a tap always selects the tile. A tap on the tile that
                // is already selected in landscape also slides the overlay controls in or out.
                switchF(1);
            }
        });


        // Same double-tap logic as tile 1, acting on initListView index 1 and setting indexShow to
        // 2.
        rl_tc_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RealACFour.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    LinearLayout btn_face_share = (LinearLayout) v.getTag(R.id.btn_face_share);
                    RelativeLayout iv = (RelativeLayout) v.getTag(R.id.iv);
                    int acPic = (int) v.getTag(R.id.acPic);
                    long oldAT = (long) v.getTag();
                    long newAT = System.currentTimeMillis();
                    if (newAT - oldAT < 300) {
                        if (acPic == 0) {
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
                            layoutParams.width = sh;
                            layoutParams.height = sw;
                            v.setLayoutParams(layoutParams);
                            LinearLayout btn_account_share = (LinearLayout) v.getTag(R.id.btn_account_share);
                            LinearLayout.LayoutParams layoutParams_ttt = (LinearLayout.LayoutParams) btn_account_share.getLayoutParams();
                            layoutParams_ttt.height = sw;
                            ll_12.setLayoutParams(layoutParams_ttt);
                            btn_face_share.setVisibility(View.GONE);
                            iv.setVisibility(View.GONE);
                            v.setTag(R.id.acPic, 1);
                            initListView.get(1).setAutoSize(sh + statusBarHeight, sw, false);
                            indexShow = 2;
                        } else {
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
                            layoutParams.width = 0;
                            layoutParams.height = sw / 2;
                            layoutParams.weight = 1;
                            v.setLayoutParams(layoutParams);
                            LinearLayout btn_account_share = (LinearLayout) v.getTag(R.id.btn_account_share);
                            LinearLayout.LayoutParams layoutParams_ttt = (LinearLayout.LayoutParams) btn_account_share.getLayoutParams();
                            layoutParams_ttt.height = 0;
                            layoutParams_ttt.weight = 1;
                            ll_12.setLayoutParams(layoutParams_ttt);

                            btn_face_share.setVisibility(View.VISIBLE);
                            iv.setVisibility(View.VISIBLE);

                            v.setTag(R.id.acPic, 0);
                            initListView.get(1).setAutoSize(sh / 2 + statusBarHeight / 2, sw / 2, false);

                            indexShow = 0;
                        }
                        v.setTag(0L);
                    } else {
                        v.setTag(newAT);
                    }
                } else {
                    LinearLayout btn_face_share = (LinearLayout) v.getTag(R.id.btn_face_share);
                    RelativeLayout iv = (RelativeLayout) v.getTag(R.id.iv);
                    int acPic = (int) v.getTag(R.id.acPic);
                    long oldAT = (long) v.getTag();
                    long newAT = System.currentTimeMillis();
                    if (newAT - oldAT < 300) {
                        if (acPic == 0) {
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
                            layoutParams.width = sw;
                            layoutParams.height = sw;
                            v.setLayoutParams(layoutParams);
                            LinearLayout btn_account_share = (LinearLayout) v.getTag(R.id.btn_account_share);
                            LinearLayout.LayoutParams layoutParams_ttt = (LinearLayout.LayoutParams) btn_account_share.getLayoutParams();
                            layoutParams_ttt.height = sw;
                            ll_12.setLayoutParams(layoutParams_ttt);
                            btn_face_share.setVisibility(View.GONE);
                            iv.setVisibility(View.GONE);
                            v.setTag(R.id.acPic, 1);
                            initListView.get(1).setAutoSize(sw, sw * 9 / 16, false);
                            indexShow = 2;
                        } else {
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
                            layoutParams.width = 0;
                            layoutParams.height = sw / 2;
                            layoutParams.weight = 1;
                            v.setLayoutParams(layoutParams);
                            LinearLayout btn_account_share = (LinearLayout) v.getTag(R.id.btn_account_share);
                            LinearLayout.LayoutParams layoutParams_ttt = (LinearLayout.LayoutParams) btn_account_share.getLayoutParams();
                            layoutParams_ttt.height = sw / 2;
                            ll_12.setLayoutParams(layoutParams_ttt);
                            btn_face_share.setVisibility(View.VISIBLE);
                            iv.setVisibility(View.VISIBLE);
                            v.setTag(R.id.acPic, 0);
                            initListView.get(1).setAutoSize(sw / 2, sw / 2 * 9 / 16, false);
                            indexShow = 0;
                        }
                        v.setTag(0L);
                    } else {
                        v.setTag(newAT);
                    }
                }

                switchF(2);
            }
        });


        // Same double-tap logic for tile 3 (index 2, indexShow 3); its own row is ll_34 and its
        // neighbour is rl_tc_4.
        rl_tc_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RealACFour.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    LinearLayout btn_face_share = (LinearLayout) v.getTag(R.id.btn_face_share);
                    RelativeLayout iv = (RelativeLayout) v.getTag(R.id.iv);
                    int acPic = (int) v.getTag(R.id.acPic);
                    long oldAT = (long) v.getTag();
                    long newAT = System.currentTimeMillis();
                    if (newAT - oldAT < 300) {
                        if (acPic == 0) {
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
                            layoutParams.width = sh;
                            layoutParams.height = sw;
                            v.setLayoutParams(layoutParams);
                            LinearLayout btn_account_share = (LinearLayout) v.getTag(R.id.btn_account_share);
                            LinearLayout.LayoutParams layoutParams_ttt = (LinearLayout.LayoutParams) btn_account_share.getLayoutParams();
                            layoutParams_ttt.height = sw;
                            ll_12.setLayoutParams(layoutParams_ttt);
                            btn_face_share.setVisibility(View.GONE);
                            iv.setVisibility(View.GONE);
                            v.setTag(R.id.acPic, 1);
                            initListView.get(2).setAutoSize(sh + statusBarHeight, sw, false);
                            indexShow = 3;
                        } else {
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
                            layoutParams.width = 0;
                            layoutParams.height = sw / 2;
                            layoutParams.weight = 1;
                            v.setLayoutParams(layoutParams);
                            LinearLayout btn_account_share = (LinearLayout) v.getTag(R.id.btn_account_share);
                            LinearLayout.LayoutParams layoutParams_ttt = (LinearLayout.LayoutParams) btn_account_share.getLayoutParams();
                            layoutParams_ttt.height = 0;
                            layoutParams_ttt.weight = 1;
                            ll_12.setLayoutParams(layoutParams_ttt);
                            btn_face_share.setVisibility(View.VISIBLE);
                            iv.setVisibility(View.VISIBLE);
                            v.setTag(R.id.acPic, 0);
                            initListView.get(2).setAutoSize(sh / 2 + statusBarHeight / 2, sw / 2, false);
                            indexShow = 0;
                        }
                        v.setTag(0L);
                    } else {
                        v.setTag(newAT);
                    }
                } else {
                    LinearLayout btn_face_share = (LinearLayout) v.getTag(R.id.btn_face_share);
                    RelativeLayout iv = (RelativeLayout) v.getTag(R.id.iv);
                    int acPic = (int) v.getTag(R.id.acPic);
                    long oldAT = (long) v.getTag();
                    long newAT = System.currentTimeMillis();
                    if (newAT - oldAT < 300) {
                        if (acPic == 0) {
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
                            layoutParams.width = sw;
                            layoutParams.height = sw;
                            v.setLayoutParams(layoutParams);
                            LinearLayout btn_account_share = (LinearLayout) v.getTag(R.id.btn_account_share);
                            LinearLayout.LayoutParams layoutParams_ttt = (LinearLayout.LayoutParams) btn_account_share.getLayoutParams();
                            layoutParams_ttt.height = sw;
                            ll_12.setLayoutParams(layoutParams_ttt);
                            btn_face_share.setVisibility(View.GONE);
                            iv.setVisibility(View.GONE);
                            v.setTag(R.id.acPic, 1);
                            initListView.get(2).setAutoSize(sw, sw * 9 / 16, false);
                            indexShow = 3;
                        } else {
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
                            layoutParams.width = 0;
                            layoutParams.height = sw / 2;
                            layoutParams.weight = 1;
                            v.setLayoutParams(layoutParams);
                            LinearLayout btn_account_share = (LinearLayout) v.getTag(R.id.btn_account_share);
                            LinearLayout.LayoutParams layoutParams_ttt = (LinearLayout.LayoutParams) btn_account_share.getLayoutParams();
                            layoutParams_ttt.height = sw / 2;
                            ll_12.setLayoutParams(layoutParams_ttt);
                            btn_face_share.setVisibility(View.VISIBLE);
                            iv.setVisibility(View.VISIBLE);
                            v.setTag(R.id.acPic, 0);
                            initListView.get(2).setAutoSize(sw / 2, sw / 2 * 9 / 16, false);
                            indexShow = 0;
                        }
                        v.setTag(0L);
                    } else {
                        v.setTag(newAT);
                    }
                }

                switchF(3);
            }
        });

        // Same double-tap logic for tile 4 (index 3, indexShow 4); its own row is ll_34 and its
        // neighbour is rl_tc_3.
        rl_tc_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (RealACFour.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    LinearLayout btn_face_share = (LinearLayout) v.getTag(R.id.btn_face_share);
                    RelativeLayout iv = (RelativeLayout) v.getTag(R.id.iv);
                    int acPic = (int) v.getTag(R.id.acPic);
                    long oldAT = (long) v.getTag();
                    long newAT = System.currentTimeMillis();
                    if (newAT - oldAT < 300) {
                        if (acPic == 0) {
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
                            layoutParams.width = sh;
                            layoutParams.height = sw;
                            v.setLayoutParams(layoutParams);
                            LinearLayout btn_account_share = (LinearLayout) v.getTag(R.id.btn_account_share);
                            LinearLayout.LayoutParams layoutParams_ttt = (LinearLayout.LayoutParams) btn_account_share.getLayoutParams();
                            layoutParams_ttt.height = sw;
                            ll_12.setLayoutParams(layoutParams_ttt);
                            btn_face_share.setVisibility(View.GONE);
                            iv.setVisibility(View.GONE);
                            v.setTag(R.id.acPic, 1);
                            initListView.get(3).setAutoSize(sh + statusBarHeight, sw, false);
                            indexShow = 4;
                        } else {
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
                            layoutParams.width = 0;
                            layoutParams.height = sw / 2;
                            layoutParams.weight = 1;
                            v.setLayoutParams(layoutParams);
                            LinearLayout btn_account_share = (LinearLayout) v.getTag(R.id.btn_account_share);
                            LinearLayout.LayoutParams layoutParams_ttt = (LinearLayout.LayoutParams) btn_account_share.getLayoutParams();
                            layoutParams_ttt.height = 0;
                            layoutParams_ttt.weight = 1;
                            ll_12.setLayoutParams(layoutParams_ttt);
                            btn_face_share.setVisibility(View.VISIBLE);
                            iv.setVisibility(View.VISIBLE);
                            v.setTag(R.id.acPic, 0);
                            initListView.get(3).setAutoSize(sh / 2 + statusBarHeight / 2, sw / 2, false);
                            indexShow = 0;
                        }
                        v.setTag(0L);
                    } else {
                        v.setTag(newAT);
                    }
                } else {
                    LinearLayout btn_face_share = (LinearLayout) v.getTag(R.id.btn_face_share);
                    RelativeLayout iv = (RelativeLayout) v.getTag(R.id.iv);
                    int acPic = (int) v.getTag(R.id.acPic);
                    long oldAT = (long) v.getTag();
                    long newAT = System.currentTimeMillis();
                    if (newAT - oldAT < 300) {
                        if (acPic == 0) {
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
                            layoutParams.width = sw;
                            layoutParams.height = sw;
                            v.setLayoutParams(layoutParams);
                            LinearLayout btn_account_share = (LinearLayout) v.getTag(R.id.btn_account_share);
                            LinearLayout.LayoutParams layoutParams_ttt = (LinearLayout.LayoutParams) btn_account_share.getLayoutParams();
                            layoutParams_ttt.height = sw;
                            ll_12.setLayoutParams(layoutParams_ttt);
                            btn_face_share.setVisibility(View.GONE);
                            iv.setVisibility(View.GONE);
                            v.setTag(R.id.acPic, 1);
                            initListView.get(3).setAutoSize(sw, sw * 9 / 16, false);
                            indexShow = 4;
                        } else {
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
                            layoutParams.width = 0;
                            layoutParams.height = sw / 2;
                            layoutParams.weight = 1;
                            v.setLayoutParams(layoutParams);
                            LinearLayout btn_account_share = (LinearLayout) v.getTag(R.id.btn_account_share);
                            LinearLayout.LayoutParams layoutParams_ttt = (LinearLayout.LayoutParams) btn_account_share.getLayoutParams();
                            layoutParams_ttt.height = sw / 2;
                            ll_12.setLayoutParams(layoutParams_ttt);
                            btn_face_share.setVisibility(View.VISIBLE);
                            iv.setVisibility(View.VISIBLE);
                            v.setTag(R.id.acPic, 0);
                            initListView.get(3).setAutoSize(sw / 2, sw / 2 * 9 / 16, false);
                            indexShow = 0;
                        }
                        v.setTag(0L);
                    } else {
                        v.setTag(newAT);
                    }
                }

                switchF(4);
            }
        });


        // Initial portrait grid: each row is sw / 2 high, e.g. 540 px on a 1080 px wide screen.
        LinearLayout.LayoutParams layoutParams_ttt_1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, sw / 2);
        ll_12.setLayoutParams(layoutParams_ttt_1);
        LinearLayout.LayoutParams layoutParams_ttt_2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, sw / 2);
        ll_34.setLayoutParams(layoutParams_ttt_2);

        // The talk, listen and rotate buttons act on the tile number held in select at the moment
        // of the tap.
        ll_speak_s.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSpeaks(select);
            }
        });

        ll_voc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onVoc(select);
            }
        });

        // In portrait this button rotates to landscape; its landscape twin ll_hp_h calls onSp and
        // rotates back.
        ll_hp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHp(select);
            }
        });


        ll_speak_s_h.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSpeaks(select);
            }
        });

        ll_voc_h.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onVoc(select);
            }
        });

        ll_hp_h.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSp(select);
            }
        });


        iv_4.setImageResource(R.mipmap.more_dev_default_pic);
        iv_3.setImageResource(R.mipmap.more_dev_default_pic);
        iv_2.setImageResource(R.mipmap.more_dev_default_pic);
        iv_1.setImageResource(R.mipmap.more_dev_default_pic);


        iv_4.setVisibility(View.VISIBLE);
        iv_3.setVisibility(View.VISIBLE);
        iv_2.setVisibility(View.VISIBLE);
        iv_1.setVisibility(View.VISIBLE);


        // DEVRunnable runs once now and then reposts itself every second.
        DEVHandler.post(DEVRunnable);

        connectivityReceiver = new ConnectivityReceiver();
        IntentFilter Filter = new IntentFilter();
        Filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // isFirstInCon makes the receiver skip its first delivery, so only later network changes
        // reconnect the cameras.
        registerReceiver(connectivityReceiver, Filter, Context.RECEIVER_EXPORTED);

        IntentFilter localIntentFilter = new IntentFilter();
        // Local actions: "com.mt.push" pauses the streams and "com.mt.push.end" rebinds them;
        // MyBroadcast handles both.
        localIntentFilter.addAction("com.mt.push");
        localIntentFilter.addAction("com.mt.push.end");
        LocalBroadcastManager.getInstance(RealACFour.this).registerReceiver(myBroadcast, localIntentFilter);

        // Needs the tag wiring and DEVHandler above, because reLoadUI uses both.
        initLoadData();

        // Highlights tile 1 and sets devType from the first selected camera.
        switchF(1);

        // Unregistered again in onDestroy.
        EventBusBox.getDefault(RealACFour.this).register(this);
    }


    /**
     * Shows or hides the PTZ arrows for devType. The landscape panel rl_live_span_h is changed
     * only while in landscape, because PORTRAIT keeps it hidden anyway.
     */
    private void changeViewStateByDevType() {
        if (DeviceUtil.hindPtz(String.valueOf(devType))) {
            iv_ptz_up.setVisibility(View.GONE);
            iv_ptz_right.setVisibility(View.GONE);
            iv_ptz_down.setVisibility(View.GONE);
            iv_ptz_left.setVisibility(View.GONE);
            iv_ptz_not_can.setVisibility(View.VISIBLE);
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                rl_live_span_h.setVisibility(View.GONE);
            }
        } else {
            iv_ptz_up.setVisibility(View.VISIBLE);
            iv_ptz_right.setVisibility(View.VISIBLE);
            iv_ptz_down.setVisibility(View.VISIBLE);
            iv_ptz_left.setVisibility(View.VISIBLE);
            iv_ptz_not_can.setVisibility(View.GONE);

            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                rl_live_span_h.setVisibility(View.VISIBLE);
            }
        }

        // Sets the talk listeners again with the same behaviour as in initViews, so each call
        // replaces them with equivalent ones.
        ll_speak_s.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSpeaks(select);
            }
        });

        ll_speak_s_h.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSpeaks(select);
            }
        });
    }


    /**
     * Restores the last selection from the preference "more_pic_load_dev". Each stored id is
     * matched against OWN's camera list, so ids of removed cameras drop out. If nothing is stored
     * or nothing matches, the selection dialog opens instead. It also fills versionMap from the
     * cameras' stored firmware strings.
     */
    private void initLoadData() {

        String value = PreferBox.getString("more_pic_load_dev");

        if (value != null && value != "") {

            // Example: "A=::=B=::=" splits into ["A", "B"]. String.split drops trailing empty
            // strings, and the isEmpty check below skips empty ones in between.
            String[] valuesHour = value.split("=::=");

            if (valuesHour.length > 0) {

                if (selectDevs == null) {
                    selectDevs = new ArrayList<>();
                }

                selectDevs.clear();

                // Order follows the stored string, so when all tiles are free the cameras land in
                // the same tiles as before.
                for (String ss : valuesHour) {
                    if (!TextUtils.isEmpty(ss)) {
                        for (CameraMate cm : OWN.own().getCameras()) {
                            if (cm.did.equals(ss)) {
                                selectDevs.add(cm);
                            }
                        }
                    }
                }


                // initList is rebuilt as a copy of selectDevs, and reLoadUI then binds it to the
                // tiles.
                if (selectDevs != null && selectDevs.size() > 0) {
                    if (initList == null) {
                        initList = new ArrayList<>();
                    }
                    initList.clear();
                    for (CameraMate ca : selectDevs) {
                        initList.add(ca);
                    }
                    reLoadUI();
                } else {
                    initSelectDev();
                }


            } else {
                initSelectDev();
            }


        } else {

            initSelectDev();

        }

        if (versionMap == null) {
            versionMap = new HashMap<>();
        }

        // Only cameras with a non-empty versionBuild are added here; the others get a version
        // later from handler case 817.
        for (CameraMate ca : OWN.own().getCameras()) {
            if (!TextUtils.isEmpty(ca.versionBuild)) {
                versionMap.put(ca.did, ca.versionBuild);
            }
        }

    }


    /**
     * Opens DialogSelectDev with all cameras and the current selection pre-checked, and stops any
     * talk or listen session, because the selected tile may change. The onSure callback merges the
     * result into selectDevs so that cameras kept in the selection keep their tiles.
     */
    private void initSelectDev() {

        if (dialogSelectDev == null) {
            dialogSelectDev = new DialogSelectDev();
        }


        if (selectDevsTmp == null) {
            selectDevsTmp = new ArrayList<>();
        }

        selectDevsTmp.clear();

        // The dialog gets a copy, so the original list stays unchanged until onSure merges the
        // result.
        for (CameraMate camera : selectDevs) {
            selectDevsTmp.add(camera);
        }

        // Merge example: selectDevs is [A, B, C] and the dialog returns [B, C, D]. miao gets B and
        // C (still chosen) and miao2 gets A (dropped). B and C are removed from mateNews, A is
        // removed from selectDevs, and D is appended, so selectDevs becomes [B, C, D]. reLoadUI
        // then frees A's tile and binds D to the lowest free tile.
        dialogSelectDev.setOnSureClickListener(new DialogSelectDev.onSureClickListener() {
            @Override
            public void onSure(List<CameraMate> mateNews) {


                List<CameraMate> miao = new ArrayList<>();
                List<CameraMate> miao2 = new ArrayList<>();

                for (CameraMate mates : selectDevs) {
                    boolean is_zaiLi = false;
                    for (CameraMate camera : mateNews) {
                        if (mates.did.equals(camera.did)) {
                            miao.add(camera);
                            is_zaiLi = true;
                        }
                    }
                    if (!is_zaiLi) {
                        miao2.add(mates);
                    }
                }


                // Removing the cameras that were already selected leaves only new ones in
                // mateNews. The entries in miao are the same objects taken from mateNews, so each
                // remove finds its match.
                for (CameraMate ca : miao) {
                    mateNews.remove(ca);
                }

                for (CameraMate ca : miao2) {
                    selectDevs.remove(ca);
                }

                for (CameraMate ca : mateNews) {
                    selectDevs.add(ca);
                }


                if (initList == null) {
                    initList = new ArrayList<>();
                }

                initList.clear();

                for (CameraMate ca : selectDevs) {
                    initList.add(ca);
                }

                reLoadUI();
                // Highlights the tile whose number equals the new count, e.g. tile 3 for three
                // cameras.
                switchF(selectDevs.size());
            }
        });


        // If the account has no cameras, no dialog is shown.
        if (OWN.own().getCameras() == null || OWN.own().getCameras().size() == 0) {
        } else if (selectDevsTmp == null || selectDevsTmp.size() == 0) {

            // When the current selection is empty, it is first reloaded from the preference so the
            // dialog can pre-check the saved cameras.
            String value = PreferBox.getString("more_pic_load_dev");

            if (value != null && value != "") {

                String[] valuesHour = value.split("=::=");

                if (valuesHour.length > 0) {

                    if (selectDevs == null) {
                        selectDevs = new ArrayList<>();
                    }

                    selectDevs.clear();

                    for (String ss : valuesHour) {
                        if (!TextUtils.isEmpty(ss)) {
                            for (CameraMate cm : OWN.own().getCameras()) {
                                if (cm.did.equals(ss)) {
                                    selectDevs.add(cm);
                                }
                            }
                        }
                    }
                }
            }

            if (selectDevsTmp == null) {
                selectDevsTmp = new ArrayList<>();
            }

            selectDevsTmp.clear();
            for (CameraMate camera : selectDevs) {
                selectDevsTmp.add(camera);
            }

            // The dialog shows all cameras with selectDevsTmp pre-checked; the user's choice
            // arrives in onSure.
            dialogSelectDev.showDialog(this, OWN.own().getCameras(), selectDevsTmp, "");

            // Talk and listen are stopped before the selection can change. The flags are cleared
            // here because stopPreSpeak and stopPreVoc leave them set.
            stopPreSpeak();
            stopPreVoc();
            isSpeak = false;
            isListener = false;
        } else {
            dialogSelectDev.showDialog(this, OWN.own().getCameras(), selectDevsTmp, "");
            stopPreSpeak();
            stopPreVoc();
            isSpeak = false;
            isListener = false;
        }
    }


    /**
     * Makes the tiles match initList. Tiles whose camera is no longer listed are stopped and
     * cleared, and tiles whose camera stays keep running. Each listed camera without a tile is
     * bound to the lowest-numbered free tile and started 200 ms later. Afterwards the selection is
     * persisted and DEVInfoRunnable is restarted.
     */
    private void reLoadUI() {

        List<CameraMate> newCameras = initList;

        if (initList != null && initList.size() > 0) {

            // All listed ids concatenated. The contains checks below are plain substring tests on
            // this string, e.g. ui is "AB12CD34" for ids AB12 and CD34.
            String ui = "";

            for (int i = 0; i < initList.size(); i++) {
                ui += initList.get(i).did;
            }

            // Both scratch lists are rebuilt from scratch on each call, so nothing carries over
            // from an earlier reload.
            if (cameraViews == null) {
                cameraViews = new ArrayList<>();
            }

            cameraViews.clear();


            if (oldCameraViews == null) {
                oldCameraViews = new ArrayList<>();
            }

            oldCameraViews.clear();


            String uiOld = "";


            // Sorts the four tiles: a free tile (no tag) or one whose camera is not in initList
            // goes to cameraViews; one holding a listed camera goes to oldCameraViews, and its id
            // is added to uiOld.
            for (int j = 0; j < initListView.size(); j++) {

                TextureCameraView tv = initListView.get(j);

                if (tv.getTag() != null) {
                    CameraMate ca = (CameraMate) tv.getTag();

                    if (!ui.contains(ca.did)) {

                        if (ca != null) {


                            // Only a camera marked online (2) gets a stop-live command and a GL
                            // release, plus, for low-power models, a closed keep connection.
                            if (ca.online == 2) {


                                byte[] sendBuff = IoCtrl.SIoctrlStopLiveReq.createBuff(0);
                                CMD_Head cmdHead = new CMD_Head(ca.did, 0,
                                        3, sendBuff);

                                manager.sendCmd(cmdHead);
                                if (tv != null)
                                    tv.releaseGl();
                                keepStopConnection(ca);
                            }


                        }

                        // The tile is cleared whatever the camera's state: overlays hidden, status
                        // views hidden, camera tag removed, and the tile is then offered for
                        // reuse.
                        resetTVUI(tv);
                        disTip(tv);
                        tv.setTag(null);
                        cameraViews.add(tv);
                    } else {
                        oldCameraViews.add(tv);
                        uiOld += ca.did;
                    }
                } else {
                    // A tile with no camera tag is free and goes straight into the pool, in tile
                    // order.
                    cameraViews.add(tv);
                }
            }


            // Only cameras without a tile go into newCameras, so the loop below binds exactly
            // those.
            newCameras = new ArrayList<>();

            for (int i = 0; i < initList.size(); i++) {
                CameraMate ca = initList.get(i);
                // Uses the same substring test on uiOld as the one on ui above.
                if (!uiOld.contains(ca.did)) {
                    newCameras.add(ca);
                }
            }

        }


        // When initList is null or empty, newCameras is that same list and nothing is bound; only
        // the DEVInfoRunnable restart at the end runs.
        if (newCameras != null && newCameras.size() > 0) {

            for (int i = 0; i < newCameras.size(); i++) {

                final CameraMate ca = newCameras.get(i);

                // Takes the lowest-numbered free tile, because cameraViews was filled in tile
                // order.
                final TextureCameraView oneView = cameraViews.remove(0);
                // -100 in the baseline tag means no live-time countdown is running; handler case 2
                // sets 120 once a low-power camera's live start succeeds.
                oneView.setTag(com.renrotor.sdk.R.id.baseline, -100);

                disTip(oneView);


                // Name label and bottom row are shown before the api check, so they appear even if
                // binding does not go ahead.
                TextView tv_2_1 = (TextView) oneView.getTag(R.id.tv_2);
                tv_2_1.setVisibility(View.VISIBLE);
                tv_2_1.setText(ca.name);

                LinearLayout tv_2_b = (LinearLayout) oneView.getTag(R.id.iv_2);

                tv_2_b.setVisibility(View.VISIBLE);

                if (manager != null) {
                    // Without a Base_P2P_Api for the id, the tile shows the name but gets no
                    // camera tag, so later loops treat it as free.
                    Base_P2P_Api api = manager.getP2pApi(ca.did);
                    if (api != null && oneView != null) {

                        manager.getConnMode(ca.did);


                        manager.useHardWayDecode(ca.did, 2);

                        manager.setRealLiveInfoInterface(ca.did,
                                null);

                        // Video delivery stays off until handler case 2 confirms the live start
                        // and calls readVideo with true.
                        manager.readVideo(ca.did, false, (byte) 0,
                                (byte) 0);

                        // The GL surface is released before the new api is attached and initView
                        // runs.
                        oneView.releaseGl();

                        api.setFrameChangeInterface(oneView);


                        oneView.initView(api);

                        oneView.setOpenGLCamraInterface(RealACFour.this);
                        oneView.setScaleX(1.00001f);
                        ImageView ic = (ImageView) oneView.getTag(R.id.iv_111);
                        ic.setImageResource(R.mipmap.more_dev_default_pic);
                        ic.setVisibility(View.VISIBLE);

                        // From here on the tile counts as bound; the plain tag is what the loops
                        // in this class use to find a camera's tile.
                        oneView.setTag(ca);
                        // While R.id.one_view_key is empty, DEVInfoRunnable sends a device-info
                        // request for this camera every 3 s; a known version fills it and stops
                        // those requests.
                        oneView.setTag(R.id.one_view_key, "");

                        if (versionMap != null) {

                            String value = versionMap.get(ca.did);

                            if (!TextUtils.isEmpty(value)) {
                                oneView.setTag(R.id.one_view_key, value);
                            }
                        }


                        // A counter of 1 makes the next DEVRunnable tick send a battery request
                        // for low-power cameras.
                        oneView.setTag(R.id.tag_key_tic, 1);

                        if (handler != null) {
                            // Runs 200 ms later: low-power cameras reconnect through
                            // keepSendConnect; other cameras start live if online (2) and
                            // otherwise show the offline image.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    // Low-power cameras always go through a fresh connect and
                                    // login here, whatever their online value.
                                    if (DeviceUtil.isLowPowerCamera(ca)) {
                                        keepSendConnect(ca);
                                    } else {
                                        if (ca.online == 2) {
                                            liveStart(ca);
                                        } else {
                                            showFGCenterBg(oneView, R.mipmap.dev_off_line_state_bt);
                                        }
                                    }

                                }
                            }, 200);
                        }
                    }
                }
            }


            // Persists the selection, e.g. ids A and B become "A=::=B=::=", which initLoadData
            // reads back.
            if (selectDevs != null && selectDevs.size() > 0) {
                String ui = "";
                for (CameraMate cm : selectDevs) {
                    ui += cm.did + "=::=";
                }

                PreferBox.putString("more_pic_load_dev", ui);

            }

        }

        // Removing before posting keeps a single DEVInfoRunnable chain; it runs at once for the
        // newly bound tiles.
        if (DEVHandler != null) {
            DEVHandler.removeCallbacks(DEVInfoRunnable);
            DEVHandler.post(DEVInfoRunnable);
        }
    }


    /**
     * Shows the camera name and bottom row, then one second later hides the cover image and the
     * dark overlay so the started video becomes visible.
     */
    private void reLoadTVUI(TextureCameraView tv, CameraMate ca, int connectSatue, int singleIa) {
        TextView tv_2_1 = (TextView) tv.getTag(R.id.tv_2);
        tv_2_1.setVisibility(View.VISIBLE);
        tv_2_1.setText(ca.name);
        LinearLayout tv_2_b = (LinearLayout) tv.getTag(R.id.iv_2);
        tv_2_b.setVisibility(View.VISIBLE);

        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ImageView iv_2 = (ImageView) tv.getTag(R.id.iv);
                    iv_2.setVisibility(View.GONE);
                    RelativeLayout rl_black_2 = (RelativeLayout) tv.getTag(R.id.rl_black_1);
                    rl_black_2.setVisibility(View.GONE);
                }
            }, 1000);
        }


    }


    /**
     * Returns a tile to its empty look: cover image visible, and name, rows, signal, operator,
     * battery and tip button hidden. INVISIBLE keeps their space in the layout, unlike GONE.
     */
    private void resetTVUI(TextureCameraView tv) {
        ImageView iv_1 = (ImageView) tv.getTag(R.id.iv);
        iv_1.setVisibility(View.VISIBLE);

        TextView tv_1_1 = (TextView) tv.getTag(R.id.tv_2);
        tv_1_1.setVisibility(View.INVISIBLE);

        ((LinearLayout) tv.getTag(R.id.iv_2)).setVisibility(View.INVISIBLE);
        ((LinearLayout) tv.getTag(R.id.tv_1)).setVisibility(View.INVISIBLE);
        ((ImageView) tv.getTag(R.id.tv_3)).setVisibility(View.INVISIBLE);
        ((TextView) tv.getTag(R.id.tv_4)).setVisibility(View.INVISIBLE);
        ((ImageView) tv.getTag(R.id.iv_1)).setVisibility(View.INVISIBLE);
        ((TextView) tv.getTag(R.id.tv_tip_bt_1)).setVisibility(View.INVISIBLE);


    }

    /**
     * Toggles talk on tile select. Starting needs an online (2) camera and, for low-power models,
     * a running countdown (baseline tag ≥ 0, i.e. live video confirmed). Stopping skips these
     * checks so talk can always be switched off. An empty tile does nothing.
     */
    private void onSpeaks(int select) {


        if (initListView == null) {
            return;
        }

        // select is 1-based, so tile 1 is index 0.
        TextureCameraView tv = initListView.get(select - 1);


        if (tv != null) {

            CameraMate ca = (CameraMate) tv.getTag();

            if (ca != null && !isSpeak) {
                if (DeviceUtil.isLowPowerCamera(ca)) {
                    // A negative value (-100 idle or -1 expired) means there is no confirmed live
                    // video, so talk cannot start.
                    int time = (int) tv.getTag(com.renrotor.sdk.R.id.baseline);
                    if (time < 0) {
                        return;
                    }
                }
                if (ca.online == 2) {
                } else {
                    return;
                }
            }


            if (ca != null) {

                if (isSpeak) {
                    stopSpeak(ca);
                    isSpeak = false;
                } else {
                    // isSpeak becomes true even when startSpeak has only asked for the microphone
                    // permission; onRequestPermissionsResult then starts the talk itself.
                    startSpeak(ca);
                    isSpeak = true;
                }
            }
        }

    }


    /**
     * Starts two-way audio with the camera. After the online check it needs RECORD_AUDIO; with it,
     * it sets the talk icons, remembers the id in speakDID, sends the talk-start command (type 6)
     * and tells the manager to send microphone audio. A failure reply is handled in handler case
     * 6.
     */
    private void startSpeak(CameraMate ca) {

        if (!checkHostState(RealACFour.this, ca)) {
            return;
        }


        // Without the permission only the request (code 200) is made, and nothing is sent to the
        // camera.
        if (ActivityCompat.checkSelfPermission(RealACFour.this,
                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(RealACFour.this, new String[]{
                    Manifest.permission.RECORD_AUDIO}, 200);

        } else {

            iv_speak_s.setImageResource(R.mipmap.ic_live_speak_press_1_n);
            tv_speak_s.setTextColor(getResources().getColor(R.color.default_text_choose));
            iv_speak_land.setImageResource(R.mipmap.ic_live_speak_land_press);

            speakDID = ca.did;


            // CODECID_A_G711_A and 320 are passed as-is in the talk-start request.
            // onRequestPermissionsResult reaches this request through startSpeak.
            byte[] sendBuff = IoCtrl.SIoctrlTalkStartReq.createBuff(0,
                    CODECID_A_G711_A, 320);

            CMD_Head cmdHead = new CMD_Head(ca.did, 0, 6,
                    sendBuff);
            manager.sendCmd(cmdHead);
            manager.speak(ca.did, true);
        }


    }

    /**
     * Reverses startSpeak using the talk-stop command (type 7). It returns early when the camera
     * is not online (2), leaving the icons and speakDID as they were.
     */
    private void stopSpeak(CameraMate ca) {

        if (!checkHostState(RealACFour.this, ca)) {
            return;
        }


        iv_speak_s.setImageResource(R.mipmap.ic_live_speak_s_1_n);
        iv_speak_land.setImageResource(R.mipmap.ic_live_speak_land_normal);
        tv_speak_s.setTextColor(getResources().getColor(R.color.white));

        speakDID = "";

        byte[] sendBuff = IoCtrl.SIoctrlTalkStopReq.createBuff(0);
        CMD_Head cmdHead = new CMD_Head(ca.did, 0, 7,
                sendBuff);
        manager.sendCmd(cmdHead);
        manager.speak(ca.did, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // i tracks the index shared by permissions and grantResults, so each permission is matched
        // with its own result.
        int i = 0;
        for (String s : permissions) {
            if (s.equals(Manifest.permission.RECORD_AUDIO)) {
                // permission granted: start the talk that was requested
                if (grantResults.length > 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED) {

                    // Uses the tile selected at the moment the result arrives.
                    CameraMate ca = (CameraMate) initListView.get(select - 1).getTag();
                    if (ca != null) {
                        startSpeak(ca);
                        isSpeak = true;
                    }
                }
            }
            i++;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    /**
     * Toggles listening on tile select with the same checks as onSpeaks: starting needs an online
     * camera and, for low-power models, confirmed live video; stopping has no such checks.
     */
    private void onVoc(int select) {

        if (this.initListView == null) {
            return;
        }
        TextureCameraView tv = this.initListView.get(select - 1);
        if (tv != null) {
            CameraMate ca = (CameraMate) tv.getTag();

            if (ca != null && !isListener) {
                if (DeviceUtil.isLowPowerCamera(ca)) {
                    int time = (int) tv.getTag(com.renrotor.sdk.R.id.baseline);
                    if (time < 0) {
                        return;
                    }
                }

                if (ca.online == 2) {
                } else {
                    return;
                }
            }


            if (ca != null) {


                if (isListener) {
                    stopListener(ca);
                    isListener = false;
                } else {
                    startListener(ca);
                    isListener = true;
                }
            }

        }
    }

    /**
     * Routes audio to the speakerphone unless IpCamManager.isheadflag is set, sends the
     * audio-start command (type 4) and turns on audio playback in the manager. There is no online
     * check here; onVoc does it before calling.
     */
    private void startListener(CameraMate camera) {
        if (!IpCamManager.isheadflag) {
            AudioManagerUtil.setSpeakerphoneModel(this
                    .getApplicationContext());
        }

        listenerDID = camera.did;

        iv_voc.setImageResource(R.mipmap.ic_live_voc_1_n);
        iv_listener_land.setImageResource(R.mipmap.ic_live_land_listen_press);

        byte[] sendBuff = IoCtrl.SIoctrlStartAudioReq.createBuff(0);
        CMD_Head cmdHead = new CMD_Head(camera.did, 0,
                4, sendBuff);
        this.manager.sendCmd(cmdHead);
        this.manager.listen(camera.did, true);
    }

    /**
     * Sends the audio-stop command (type 5) and stops playback. It has no online check, so it
     * always clears listenerDID and resets the icons.
     */
    private void stopListener(CameraMate camera) {

        listenerDID = "";

        iv_voc.setImageResource(R.mipmap.ic_live_voc_1_n_n);
        iv_listener_land.setImageResource(R.mipmap.ic_live_land_listen_normal);

        byte[] sendBuff = IoCtrl.SIoctrlStopAudioReq.createBuff(0);
        CMD_Head cmdHead = new CMD_Head(camera.did, 0,
                5, sendBuff);
        this.manager.sendCmd(cmdHead);
        this.manager.listen(camera.did, false);
    }

    /**
     * Reacts to network changes. Losing the network stops talk and listen; a mobile or Wi-Fi
     * connection reconnects the cameras through doCon. Other network types are ignored.
     */
    public class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Registering for CONNECTIVITY_ACTION delivers the current state right away as a
            // sticky broadcast; this flag skips that first delivery.
            if (isFirstInCon) {
                isFirstInCon = false;
                return;
            }
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // No active network: audio is stopped and the flags cleared, but the video tiles are
            // left as they are.
            if (null == activeNetwork) {
                stopPreSpeak();
                stopPreVoc();
                isSpeak = false;
                isListener = false;
                return;
            }

            int netType = activeNetwork.getType();
            switch (netType) {
                case ConnectivityManager.TYPE_MOBILE:
                    doCon();
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    doCon();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Re-establishes the bound cameras after a network change. Mains-powered cameras restart live
     * video 3.6 s later if still online (2). Low-power cameras drop their keep connection and
     * reconnect 1 s later through keepSendConnect, which leads to a fresh login.
     */
    public void doCon() {
        for (TextureCameraView tv : initListView) {
            if (tv.getTag() != null) {
                final CameraMate tv1 = (CameraMate) tv.getTag();
                if (!DeviceUtil.isLowPowerCamera(tv1)) {
                    if (DEVHandler != null)
                        DEVHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (tv1.online == 2) {
                                    liveStart(tv1);
                                }
                            }
                        }, 3600);
                } else {
                    // keepStopConnection waits 200 ms on a pool thread before disconnecting, so
                    // the 1000 ms delay below gives the disconnect time to finish before
                    // keepSendConnect.
                    keepStopConnection(tv1);
                    if (DEVHandler != null)
                        DEVHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                keepSendConnect(tv1);
                            }
                        }, 1000);
                }
            }
        }
    }

    /**
     * Rebinds every bound tile to its camera's stream the same way reLoadUI binds a new camera,
     * then after 1 s reconnects low-power cameras or restarts live for online ones. onResume and
     * the "com.mt.push.end" broadcast call it; on first start it runs after the binding already
     * done in onCreate.
     */
    public void doCon2() {
        for (TextureCameraView tv : initListView) {
            if (tv.getTag() != null) {
                final CameraMate tv1 = (CameraMate) tv.getTag();
                if (tv1 != null) {
                    // The manager singleton is fetched and configured again before each rebind.
                    manager = IpCamManager.getInstance();
                    manager.setContext(this);
                    manager.setFrameSize(this, Util.getAvailMemory(this));

                    manager.useHardWayDecode(tv1.did, 2);


                    Base_P2P_Api api = manager.getP2pApi(tv1.did);
                    if (api != null && tv != null) {

                        manager.getConnMode(tv1.did);


                        manager.useHardWayDecode(tv1.did, 2);

                        manager.setRealLiveInfoInterface(tv1.did,
                                null);

                        manager.readVideo(tv1.did, false, (byte) 0,
                                (byte) 0);

                        // Releasing the GL surface before initView lets the tile attach to the api
                        // afresh.
                        tv.releaseGl();

                        api.setFrameChangeInterface(tv);


                        tv.initView(api);

                        tv.setOpenGLCamraInterface(RealACFour.this);
                        tv.setScaleX(1.00001f);
                        ImageView ic = (ImageView) tv.getTag(R.id.iv_111);
                        ic.setImageResource(R.mipmap.more_dev_default_pic);


                        // The camera tag is set again to the same object. The version tag is reset
                        // to "" and refilled from versionMap, which re-arms DEVInfoRunnable for
                        // cameras whose version is still unknown.
                        tv.setTag(tv1);
                        tv.setTag(R.id.one_view_key, "");

                        if (versionMap != null) {

                            String value = versionMap.get(tv1.did);

                            if (!TextUtils.isEmpty(value)) {
                                tv.setTag(R.id.one_view_key, value);
                            }
                        }


                        tv.setTag(R.id.tag_key_tic, 1);

                        if (handler != null) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    if (DeviceUtil.isLowPowerCamera(tv1)) {
                                        keepSendConnect(tv1);
                                    } else {
                                        if (tv1.online == 2) {
                                            liveStart(tv1);
                                        } else {
                                            showFGCenterBg(tv, R.mipmap.dev_off_line_state_bt);
                                        }
                                    }

                                }
                            }, 1000);
                        }
                    }
                }
            }
        }
    }


    /**
     * Opens a new connection to a camera. The four capability flags are set to true up front, and
     * the login reply in handler case 16 only ever switches flags on. The keep connection is
     * stopped first, a connect model is chosen by GGGGUtil.isGGGGType (94 or 126), and
     * manager.connect runs on a ThreadManager pool thread instead of the UI thread.
     */
    private void keepSendConnect(final CameraMate camera) {
        if (camera != null) {
            camera.isRulerViewFlag = true;
            camera.isSupportMonthFlag = true;
            camera.isSupportPlanFlag = true;
            camera.isCloudRecordFlag = true;

            manager.keepBaseconnetStop(camera.did);

            if (GGGGUtil.isGGGGType(camera.dev_type)) {
                manager.setconnectmodel(camera.did, 94);
            } else {
                manager.setconnectmodel(camera.did, 126);
            }

            // The outcome of this connect is reported through onConnect.
            ThreadManager.getThreadPollProxy().execute(() -> manager.connect(camera.did, camera.pw));
        }
    }


    /**
     * Requests live video with fixed settings: stream channel 2, 15 fps, 256 bps, protocol 1 and
     * mutimage 0. Unless the camera is online (2) it sends nothing, and checkHostState schedules
     * the offline image instead.
     */
    private void liveStart(CameraMate camera) {

        if (!checkHostState(this, camera)) {
            return;
        }


        // Audio mode is switched to communication before streaming starts.
        AudioManagerUtil.setInCommunicationModel(getApplicationContext());

        int streamChannel = 2;
        byte audioflag = 2;
        byte mutimage = 0;
        int fps = 15;
        int bps = 256;
        int Protocol = 1;
        sendLiveStart(camera, streamChannel, audioflag, mutimage, fps, bps,
                Protocol);
    }

    /**
     * Stores the stream settings in the manager, then sends the start-live command (type 1).
     * Mains-powered cameras get the plain request; low-power ones get the SIoctrlStartLiveReq
     * variant that carries the password bytes, and no request at all when the password is "123".
     * Handler case 2 handles the outcome.
     */
    private void sendLiveStart(CameraMate camera, int streamChannle,
                               byte audioflag, byte mutimage, int fps, int bps, int Protocol) {
        this.manager.setCamFpsBps(camera.did, fps, bps, Protocol, mutimage,
                streamChannle);
        if (camera != null) {
            if (!DeviceUtil.isLowPowerCamera(camera)) {
                byte[] sendBuff = IoCtrl.SIoctrlStartLiveReq.createBuff(streamChannle,
                        this.flg_audio_video, mutimage);
                CMD_Head cmdHead = new CMD_Head(camera.did, 0,
                        1, sendBuff);
                this.manager.sendCmd(cmdHead);
            } else {
                if (!camera.pw.equals("123")) {
                    sendCmdStartLiveByKeep(camera, streamChannle, mutimage);
                }
            }

        }
    }


    /**
     * Start-live request (type 1) whose payload also carries camera.pw, encoded in the platform's
     * default charset.
     */
    private void sendCmdStartLiveByKeep(CameraMate camera, int streamChannle,
                                        byte mutimage) {

        byte[] sendBuff = SIoctrlStartLiveReq.createBuff(streamChannle,
                this.flg_audio_video, mutimage, camera.pw.getBytes());
        CMD_Head cmdHead = new CMD_Head(camera.did, 0,
                1, sendBuff);
        this.manager.sendCmd(cmdHead);

    }

    /**
     * Hides every overlay part of a tile: dark layer, tip layer, tip text, tip button, centre
     * image and countdown label. A null tile is ignored.
     */
    private void disTip(TextureCameraView oneView) {

        if (oneView != null) {

            RelativeLayout rl_black_2 = (RelativeLayout) oneView.getTag(R.id.rl_black_1);
            rl_black_2.setVisibility(View.GONE);

            RelativeLayout rl_black_tip_2 = (RelativeLayout) oneView.getTag(R.id.rl_black_tip_1);
            rl_black_tip_2.setVisibility(View.GONE);

            TextView tv_tip_2 = (TextView) oneView.getTag(R.id.tv_tip_1);
            tv_tip_2.setVisibility(View.GONE);

            TextView tv_tip_bt_2 = (TextView) oneView.getTag(R.id.tv_tip_bt_1);
            tv_tip_bt_2.setVisibility(View.GONE);

            ImageView iv_show_2 = (ImageView) oneView.getTag(R.id.iv_show_1);
            iv_show_2.setVisibility(View.GONE);

            TextView t4 = (TextView) oneView.getTag(R.id.timeEnd1);
            t4.setVisibility(View.GONE);

        }
    }


    /**
     * Shows the dark layer with only the centre image, e.g. the offline or refresh picture. The
     * tips are hidden and the countdown label is left as it is.
     */
    private void showFGCenterBg(final TextureCameraView oneView, int iv) {
        if (oneView != null) {

            RelativeLayout rl_black_2 = (RelativeLayout) oneView.getTag(R.id.rl_black_1);
            rl_black_2.setVisibility(View.VISIBLE);

            RelativeLayout rl_black_tip_2 = (RelativeLayout) oneView.getTag(R.id.rl_black_tip_1);
            rl_black_tip_2.setVisibility(View.GONE);

            TextView tv_tip_2 = (TextView) oneView.getTag(R.id.tv_tip_1);
            tv_tip_2.setVisibility(View.GONE);

            TextView tv_tip_bt_2 = (TextView) oneView.getTag(R.id.tv_tip_bt_1);
            tv_tip_bt_2.setVisibility(View.GONE);

            ImageView iv_show_2 = (ImageView) oneView.getTag(R.id.iv_show_1);
            iv_show_2.setVisibility(View.VISIBLE);

            iv_show_2.setImageResource(iv);

        }
    }

    /**
     * Shows the dark layer with a tip text and its action button, both given as string resource
     * ids, and hides the centre image. DEVRunnable uses it for the live-time prompt.
     */
    private void showFGCenterBtTipBg(final TextureCameraView oneView, int tip, int tip_bt) {
        if (oneView != null) {

            RelativeLayout rl_black_2 = (RelativeLayout) oneView.getTag(R.id.rl_black_1);
            rl_black_2.setVisibility(View.VISIBLE);

            RelativeLayout rl_black_tip_2 = (RelativeLayout) oneView.getTag(R.id.rl_black_tip_1);
            rl_black_tip_2.setVisibility(View.VISIBLE);

            TextView tv_tip_2 = (TextView) oneView.getTag(R.id.tv_tip_1);
            tv_tip_2.setVisibility(View.VISIBLE);

            TextView tv_tip_bt_2 = (TextView) oneView.getTag(R.id.tv_tip_bt_1);
            tv_tip_bt_2.setVisibility(View.VISIBLE);

            ImageView iv_show_2 = (ImageView) oneView.getTag(R.id.iv_show_1);
            iv_show_2.setVisibility(View.GONE);

            tv_tip_2.setText(tip);
            tv_tip_bt_2.setText(tip_bt);

        }
    }

    /**
     * Shows the dark layer with a tip text but no button and no image; handler case 33151 uses it
     * for the SIM error.
     */
    private void showFGCenterOnlyTipBg(final TextureCameraView oneView, int tip) {
        if (oneView != null) {

            RelativeLayout rl_black_2 = (RelativeLayout) oneView.getTag(R.id.rl_black_1);
            rl_black_2.setVisibility(View.VISIBLE);

            RelativeLayout rl_black_tip_2 = (RelativeLayout) oneView.getTag(R.id.rl_black_tip_1);
            rl_black_tip_2.setVisibility(View.VISIBLE);

            TextView tv_tip_2 = (TextView) oneView.getTag(R.id.tv_tip_1);
            tv_tip_2.setVisibility(View.VISIBLE);

            TextView tv_tip_bt_2 = (TextView) oneView.getTag(R.id.tv_tip_bt_1);
            tv_tip_bt_2.setVisibility(View.GONE);

            ImageView iv_show_2 = (ImageView) oneView.getTag(R.id.iv_show_1);
            iv_show_2.setVisibility(View.GONE);


            tv_tip_2.setText(tip);

        }
    }


    /**
     * Shows the remaining seconds as text, e.g. "15s".
     */
    private void showTikTime(TextureCameraView oneView, int time) {
        if (oneView != null) {
            TextView t4 = (TextView) oneView.getTag(R.id.timeEnd1);
            t4.setVisibility(View.VISIBLE);
            t4.setText(time + "s");
        }
    }

    private void disTikTime(TextureCameraView oneView) {
        if (oneView != null) {
            TextView t4 = (TextView) oneView.getTag(R.id.timeEnd1);
            t4.setVisibility(View.GONE);
        }
    }


    /**
     * Returns true only when online is 2. For 1 or 0 it returns false and, one second later, puts
     * the offline image on whatever tile holds that camera then. For any other value, or a null
     * camera, it just returns false. Talk, PTZ and live start all depend on it.
     */
    public boolean checkHostState(final Context context,
                                  final CameraMate myehost) {

        if (myehost == null) {
            return false;
        }

        if (myehost.online == 2) {
            return true;
        } else {

            if (myehost.online == 1) {

                if (handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The tile is looked up when the delayed task runs, so a camera that
                            // left the grid in the meantime gets no image.
                            for (TextureCameraView tv : initListView) {
                                if (tv.getTag() != null) {
                                    CameraMate ca = (CameraMate) tv.getTag();

                                    if (ca.did.equals(myehost.did)) {
                                        showFGCenterBg(tv, R.mipmap.dev_off_line_state_bt);
                                    }
                                }

                            }
                        }
                    }, 1000);
                }

            } else if (myehost.online == 0) {
                if (handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            for (TextureCameraView tv : initListView) {
                                if (tv.getTag() != null) {
                                    CameraMate ca = (CameraMate) tv.getTag();

                                    if (ca.did.equals(myehost.did)) {
                                        showFGCenterBg(tv, R.mipmap.dev_off_line_state_bt);
                                    }
                                }
                            }
                        }
                    }, 1000);
                }
            }

            return false;
        }
    }


    /**
     * Lays out the screen for landscape. It slides the controls back in if a tap had hidden them,
     * goes full screen without the status-bar drawable, swaps the portrait bars for the landscape
     * ones and makes the two rows share the height. With indexShow 0 every video gets a quarter of
     * the screen; otherwise the enlarged tile is rebuilt at full size.
     */
    private void LANDSCAPE() {
        // isHKJS false means a tap slid the controls out; they are slid back in so a rotation
        // always starts with them visible.
        if (!isHKJS) {
            if (!DeviceUtil.hindPtz(String.valueOf(devType))) {
                MoveBox.INSTANCE.onPlayX(rl_live_span_h, true, false, 800, 10L);
            }
            MoveBox.INSTANCE.onPlayX(ll_kj_h, true, true, 300, 10L);

            isHKJS = true;
        }

        fullScreen(true);
        StatusBarUtil.setDrawable(RealACFour.this, null);


        if (title_bar != null)
            title_bar.setVisibility(View.GONE);

        if (ll_kj != null)
            ll_kj.setVisibility(View.GONE);

        if (ll_kj_h != null)
            ll_kj_h.setVisibility(View.VISIBLE);

        if (rl_yt_h != null)
            rl_yt_h.setVisibility(View.GONE);

        if (rl_live_span_h != null && !DeviceUtil.hindPtz(String.valueOf(devType)))
            rl_live_span_h.setVisibility(View.VISIBLE);

        if (back_a != null) {
            back_a.setVisibility(View.VISIBLE);
        }


        // Grid example with sw = 1080, sh = 2340 and a status bar of 80: each video is 2340 / 2 +
        // 80 / 2 = 1210 wide and 540 high.
        if (indexShow == 0) {
            RelativeLayout.LayoutParams layoutParams_ttt_0 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            all_tv.setLayoutParams(layoutParams_ttt_0);
            LinearLayout.LayoutParams layoutParams_ttt_1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams_ttt_1.weight = 1;
            layoutParams_ttt_1.height = 0;
            ll_12.setLayoutParams(layoutParams_ttt_1);
            LinearLayout.LayoutParams layoutParams_ttt_2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams_ttt_2.weight = 1;
            layoutParams_ttt_2.height = 0;
            ll_34.setLayoutParams(layoutParams_ttt_2);


            for (TextureCameraView tv : initListView) {
                tv.setAutoSize(sh / 2 + statusBarHeight / 2, sw / 2, false);
            }


        } else {
            RelativeLayout.LayoutParams layoutParams_ttt_0 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            all_tv.setLayoutParams(layoutParams_ttt_0);
            LinearLayout.LayoutParams layoutParams_ttt_1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams_ttt_1.weight = 1;
            layoutParams_ttt_1.height = 0;
            ll_12.setLayoutParams(layoutParams_ttt_1);
            LinearLayout.LayoutParams layoutParams_ttt_2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams_ttt_2.weight = 1;
            layoutParams_ttt_2.height = 0;
            ll_34.setLayoutParams(layoutParams_ttt_2);

            // Every tile first gets the quarter size (sh / 2 + 20 wide); the enlarged one is then
            // resized below, and the method returns after it.
            for (TextureCameraView tv : initListView) {
                tv.setAutoSize(sh / 2 + 20, sw / 2, false);
            }


            // Reapplies tile 1's enlarged layout the same way the landscape tap handler does.
            if (indexShow == 1) {

                LinearLayout btn_face_share = (LinearLayout) rl_tc_1.getTag(R.id.btn_face_share);
                RelativeLayout iv = (RelativeLayout) rl_tc_1.getTag(R.id.iv);


                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rl_tc_1.getLayoutParams();
                layoutParams.width = sh;
                layoutParams.height = sw;
                rl_tc_1.setLayoutParams(layoutParams);

                LinearLayout btn_account_share = (LinearLayout) rl_tc_1.getTag(R.id.btn_account_share);
                LinearLayout.LayoutParams layoutParams_ttt = (LinearLayout.LayoutParams) btn_account_share.getLayoutParams();

                layoutParams_ttt.height = sw;

                ll_12.setLayoutParams(layoutParams_ttt);

                btn_face_share.setVisibility(View.GONE);
                iv.setVisibility(View.GONE);

                rl_tc_1.setTag(R.id.acPic, 1);
                initListView.get(0).setAutoSize(sh + statusBarHeight, sw, false);

                indexShow = 1;

                return;
            }


            if (indexShow == 2) {

                LinearLayout btn_face_share = (LinearLayout) rl_tc_2.getTag(R.id.btn_face_share);
                RelativeLayout iv = (RelativeLayout) rl_tc_2.getTag(R.id.iv);


                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rl_tc_2.getLayoutParams();
                layoutParams.width = sh;
                layoutParams.height = sw;
                rl_tc_2.setLayoutParams(layoutParams);

                LinearLayout btn_account_share = (LinearLayout) rl_tc_2.getTag(R.id.btn_account_share);
                LinearLayout.LayoutParams layoutParams_ttt = (LinearLayout.LayoutParams) btn_account_share.getLayoutParams();

                layoutParams_ttt.height = sw;

                ll_12.setLayoutParams(layoutParams_ttt);

                btn_face_share.setVisibility(View.GONE);
                iv.setVisibility(View.GONE);

                rl_tc_2.setTag(R.id.acPic, 1);
                initListView.get(1).setAutoSize(sh + statusBarHeight, sw, false);

                indexShow = 2;

                return;
            }


            if (indexShow == 3) {

                LinearLayout btn_face_share = (LinearLayout) rl_tc_3.getTag(R.id.btn_face_share);
                RelativeLayout iv = (RelativeLayout) rl_tc_3.getTag(R.id.iv);


                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rl_tc_3.getLayoutParams();
                layoutParams.width = sh;
                layoutParams.height = sw;
                rl_tc_3.setLayoutParams(layoutParams);

                LinearLayout btn_account_share = (LinearLayout) rl_tc_3.getTag(R.id.btn_account_share);
                LinearLayout.LayoutParams layoutParams_ttt = (LinearLayout.LayoutParams) btn_account_share.getLayoutParams();

                layoutParams_ttt.height = sw;

                ll_12.setLayoutParams(layoutParams_ttt);

                btn_face_share.setVisibility(View.GONE);
                iv.setVisibility(View.GONE);

                rl_tc_3.setTag(R.id.acPic, 1);
                initListView.get(2).setAutoSize(sh + statusBarHeight, sw, false);
                indexShow = 3;

                return;
            }

            if (indexShow == 4) {

                LinearLayout btn_face_share = (LinearLayout) rl_tc_4.getTag(R.id.btn_face_share);
                RelativeLayout iv = (RelativeLayout) rl_tc_4.getTag(R.id.iv);


                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rl_tc_4.getLayoutParams();
                layoutParams.width = sh;
                layoutParams.height = sw;
                rl_tc_4.setLayoutParams(layoutParams);

                LinearLayout btn_account_share = (LinearLayout) rl_tc_4.getTag(R.id.btn_account_share);
                LinearLayout.LayoutParams layoutParams_ttt = (LinearLayout.LayoutParams) btn_account_share.getLayoutParams();

                layoutParams_ttt.height = sw;

                ll_12.setLayoutParams(layoutParams_ttt);

                btn_face_share.setVisibility(View.GONE);
                iv.setVisibility(View.GONE);

                rl_tc_4.setTag(R.id.acPic, 1);
                initListView.get(3).setAutoSize(sh + statusBarHeight, sw, false);

                indexShow = 4;

                return;
            }
        }


    }

    /**
     * Lays out the screen for portrait. It leaves full screen, restores the top bar and portrait
     * controls, hides the landscape ones and puts the grid below the title bar with rows sw / 2
     * high. Each video is sw / 2 wide and 16:9, e.g. 540 × 303 on a 1080 px screen; an enlarged
     * tile is rebuilt at sw × sw with an sw × sw × 9 / 16 video.
     */
    private void PORTRAIT() {
        fullScreen(false);
        StatusBarUtil.setDrawable(RealACFour.this, R.drawable.shape_camera_live_top);
        if (title_bar != null)
            title_bar.setVisibility(View.VISIBLE);

        if (ll_kj != null)
            ll_kj.setVisibility(View.VISIBLE);

        if (ll_kj_h != null)
            ll_kj_h.setVisibility(View.GONE);

        if (rl_yt_h != null)
            rl_yt_h.setVisibility(View.VISIBLE);

        if (rl_live_span_h != null) {
            rl_live_span_h.setVisibility(View.GONE);
        }

        if (back_a != null) {
            back_a.setVisibility(View.GONE);
        }


        if (indexShow == 0) {
            RelativeLayout.LayoutParams layoutParams_ttt_0 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams_ttt_0.addRule(RelativeLayout.BELOW, R.id.title_bar);
            all_tv.setLayoutParams(layoutParams_ttt_0);
            LinearLayout.LayoutParams layoutParams_ttt_1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, sw / 2);
            ll_12.setLayoutParams(layoutParams_ttt_1);
            LinearLayout.LayoutParams layoutParams_ttt_2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, sw / 2);
            ll_34.setLayoutParams(layoutParams_ttt_2);


            for (TextureCameraView tv : initListView) {
                tv.setAutoSize(sw / 2, sw / 2 * 9 / 16, false);
            }

        } else {
            RelativeLayout.LayoutParams layoutParams_ttt_0 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams_ttt_0.addRule(RelativeLayout.BELOW, R.id.title_bar);

            all_tv.setLayoutParams(layoutParams_ttt_0);
            LinearLayout.LayoutParams layoutParams_ttt_1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, sw / 2);
            ll_12.setLayoutParams(layoutParams_ttt_1);
            LinearLayout.LayoutParams layoutParams_ttt_2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, sw / 2);
            ll_34.setLayoutParams(layoutParams_ttt_2);

            for (TextureCameraView tv : initListView) {
                tv.setAutoSize(sw / 2, sw / 2 * 9 / 16, false);
            }


            // After the grid sizes are applied, the enlarged tile, if any, is resized and the
            // method returns.
            if (indexShow == 1) {

                LinearLayout btn_face_share = (LinearLayout) rl_tc_1.getTag(R.id.btn_face_share);
                RelativeLayout iv = (RelativeLayout) rl_tc_1.getTag(R.id.iv);


                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rl_tc_1.getLayoutParams();
                layoutParams.width = sw;
                layoutParams.height = sw;
                rl_tc_1.setLayoutParams(layoutParams);

                LinearLayout btn_account_share = (LinearLayout) rl_tc_1.getTag(R.id.btn_account_share);
                LinearLayout.LayoutParams layoutParams_ttt = (LinearLayout.LayoutParams) btn_account_share.getLayoutParams();

                layoutParams_ttt.height = sw;

                ll_12.setLayoutParams(layoutParams_ttt);

                btn_face_share.setVisibility(View.GONE);
                iv.setVisibility(View.GONE);

                rl_tc_1.setTag(R.id.acPic, 1);
                initListView.get(0).setAutoSize(sw, sw * 9 / 16, false);

                indexShow = 1;

                return;
            }


            if (indexShow == 2) {

                LinearLayout btn_face_share = (LinearLayout) rl_tc_2.getTag(R.id.btn_face_share);
                RelativeLayout iv = (RelativeLayout) rl_tc_2.getTag(R.id.iv);


                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rl_tc_2.getLayoutParams();
                layoutParams.width = sw;
                layoutParams.height = sw;
                rl_tc_2.setLayoutParams(layoutParams);

                LinearLayout btn_account_share = (LinearLayout) rl_tc_2.getTag(R.id.btn_account_share);
                LinearLayout.LayoutParams layoutParams_ttt = (LinearLayout.LayoutParams) btn_account_share.getLayoutParams();

                layoutParams_ttt.height = sw;

                ll_12.setLayoutParams(layoutParams_ttt);

                btn_face_share.setVisibility(View.GONE);
                iv.setVisibility(View.GONE);

                rl_tc_2.setTag(R.id.acPic, 1);
                initListView.get(1).setAutoSize(sw, sw * 9 / 16, false);

                indexShow = 2;

                return;
            }


            if (indexShow == 3) {

                LinearLayout btn_face_share = (LinearLayout) rl_tc_3.getTag(R.id.btn_face_share);
                RelativeLayout iv = (RelativeLayout) rl_tc_3.getTag(R.id.iv);


                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rl_tc_3.getLayoutParams();
                layoutParams.width = sw;
                layoutParams.height = sw;
                rl_tc_3.setLayoutParams(layoutParams);

                LinearLayout btn_account_share = (LinearLayout) rl_tc_3.getTag(R.id.btn_account_share);
                LinearLayout.LayoutParams layoutParams_ttt = (LinearLayout.LayoutParams) btn_account_share.getLayoutParams();

                layoutParams_ttt.height = sw;

                ll_12.setLayoutParams(layoutParams_ttt);

                btn_face_share.setVisibility(View.GONE);
                iv.setVisibility(View.GONE);

                rl_tc_3.setTag(R.id.acPic, 1);
                initListView.get(2).setAutoSize(sw, sw * 9 / 16, false);

                indexShow = 3;

                return;
            }

            if (indexShow == 4) {

                LinearLayout btn_face_share = (LinearLayout) rl_tc_4.getTag(R.id.btn_face_share);
                RelativeLayout iv = (RelativeLayout) rl_tc_4.getTag(R.id.iv);


                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rl_tc_4.getLayoutParams();
                layoutParams.width = sw;
                layoutParams.height = sw;
                rl_tc_4.setLayoutParams(layoutParams);

                LinearLayout btn_account_share = (LinearLayout) rl_tc_4.getTag(R.id.btn_account_share);
                LinearLayout.LayoutParams layoutParams_ttt = (LinearLayout.LayoutParams) btn_account_share.getLayoutParams();

                layoutParams_ttt.height = sw;

                ll_12.setLayoutParams(layoutParams_ttt);

                btn_face_share.setVisibility(View.GONE);
                iv.setVisibility(View.GONE);

                rl_tc_4.setTag(R.id.acPic, 1);
                initListView.get(3).setAutoSize(sw, sw * 9 / 16, false);

                indexShow = 4;

                return;
            }


        }

    }


    /**
     * Rebuilds the layout for the orientation of the updated configuration. indexShow is kept, so
     * an enlarged tile stays enlarged across the rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LANDSCAPE();
        } else {
            PORTRAIT();
        }
    }


    /**
     * Requests landscape orientation for the activity.
     */
    private void onHp(int select) {
        setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

    }

    /**
     * Requests portrait orientation for the activity.
     */
    private void onSp(int select) {
        setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }


    @Override
    public void onBackPressed() {
        back();
    }


    /**
     * In landscape, back only rotates to portrait. In portrait it leaves the screen, but not
     * within 1000 ms of onResume, so a press right after returning is dropped.
     */
    private void back() {
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            if (System.currentTimeMillis() - backTime > 1000) {
                super.onBackPressed();
            }
        }
    }



    /**
     * Selects a tile. It sets devType from the selected camera and updates the PTZ controls,
     * handles a landscape tap on the already-selected tile, stops talk and listen when the
     * selection moves, and draws the highlight. Example: with two cameras, switchF(3) sets devType
     * to 18 because tile 3 has no entry in selectDevs.
     */
    private void switchF(int select) {

        try {

            // selectDevs is indexed by tile number here. A dev_type that is not a number throws,
            // the exception is caught, and devType and the PTZ controls stay unchanged.
            if (selectDevs.size() >= select) {

                devType = Integer.parseInt(selectDevs.get(select - 1).dev_type);

                changeViewStateByDevType();

            } else {
                devType = 18;
                changeViewStateByDevType();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        // Same tile again in landscape: the PTZ panel, back arrow and control bar slide out when
        // isHKJS is true and back in when it is false.
        if (this.select == select) {
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (isHKJS) {
                    if (!DeviceUtil.hindPtz(String.valueOf(devType))) {
                        MoveBox.INSTANCE.onPlayX(rl_live_span_h, false, true, 800, 500L);
                    }
                    MoveBox.INSTANCE.onPlayX(back_a, false, true, 800, 500L);
                    MoveBox.INSTANCE.onPlayX(ll_kj_h, false, false, 300, 500L);
                    isHKJS = false;
                } else {
                    if (!DeviceUtil.hindPtz(String.valueOf(devType))) {
                        MoveBox.INSTANCE.onPlayX(rl_live_span_h, true, false, 800, 500L);
                    }
                    MoveBox.INSTANCE.onPlayX(back_a, true, false, 800, 500L);
                    MoveBox.INSTANCE.onPlayX(ll_kj_h, true, true, 300, 500L);
                    isHKJS = true;
                }
            }
        } else {
            // A different tile was chosen: talk and listen belong to the old one, so both are
            // stopped.
            stopPreSpeak();
            stopPreVoc();
            isSpeak = false;
            isListener = false;
        }

        // The selected container gets 3 px padding and the highlight drawable, the others no
        // padding and a black background; values outside 1..4 leave the highlight unchanged.
        switch (select) {
            case 1:


                rl_tc_1.setPadding(3, 3, 3, 3);
                rl_tc_2.setPadding(0, 0, 0, 0);
                rl_tc_3.setPadding(0, 0, 0, 0);
                rl_tc_4.setPadding(0, 0, 0, 0);

                rl_tc_1.setBackgroundResource(R.drawable.shape_realfour_select_bg);
                rl_tc_2.setBackgroundColor(getResources().getColor(R.color.black));
                rl_tc_3.setBackgroundColor(getResources().getColor(R.color.black));
                rl_tc_4.setBackgroundColor(getResources().getColor(R.color.black));


                break;
            case 2:

                rl_tc_1.setPadding(0, 0, 0, 0);
                rl_tc_2.setPadding(3, 3, 3, 3);
                rl_tc_3.setPadding(0, 0, 0, 0);
                rl_tc_4.setPadding(0, 0, 0, 0);

                rl_tc_1.setBackgroundColor(getResources().getColor(R.color.black));
                rl_tc_2.setBackgroundResource(R.drawable.shape_realfour_select_bg);
                rl_tc_3.setBackgroundColor(getResources().getColor(R.color.black));
                rl_tc_4.setBackgroundColor(getResources().getColor(R.color.black));


                break;
            case 3:

                rl_tc_1.setPadding(0, 0, 0, 0);
                rl_tc_2.setPadding(0, 0, 0, 0);
                rl_tc_3.setPadding(3, 3, 3, 3);
                rl_tc_4.setPadding(0, 0, 0, 0);

                rl_tc_1.setBackgroundColor(getResources().getColor(R.color.black));
                rl_tc_2.setBackgroundColor(getResources().getColor(R.color.black));
                rl_tc_3.setBackgroundResource(R.drawable.shape_realfour_select_bg);
                rl_tc_4.setBackgroundColor(getResources().getColor(R.color.black));


                break;
            case 4:

                rl_tc_1.setPadding(0, 0, 0, 0);
                rl_tc_2.setPadding(0, 0, 0, 0);
                rl_tc_3.setPadding(0, 0, 0, 0);
                rl_tc_4.setPadding(3, 3, 3, 3);

                rl_tc_1.setBackgroundColor(getResources().getColor(R.color.black));
                rl_tc_2.setBackgroundColor(getResources().getColor(R.color.black));
                rl_tc_3.setBackgroundColor(getResources().getColor(R.color.black));
                rl_tc_4.setBackgroundResource(R.drawable.shape_realfour_select_bg);

                break;
            default:
                break;
        }


        // Stored last, after the comparison above has used the previous value.
        this.select = select;

    }


    /**
     * Stops talk on the tile holding speakDID, if talk is on. It leaves isSpeak set, and every
     * caller clears it afterwards.
     */
    private void stopPreSpeak() {
        if (isSpeak) {
            if (!TextUtils.isEmpty(speakDID)) {
                for (TextureCameraView tv : initListView) {
                    if (tv != null) {
                        CameraMate ca = (CameraMate) tv.getTag();
                        if (ca != null) {
                            if (ca.did.equals(speakDID)) {
                                stopSpeak(ca);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Stops listening on the tile holding listenerDID, if listening is on. It leaves isListener
     * set for the caller to clear.
     */
    private void stopPreVoc() {
        if (isListener) {
            if (!TextUtils.isEmpty(listenerDID)) {
                for (TextureCameraView tv : initListView) {
                    if (tv != null) {
                        CameraMate ca = (CameraMate) tv.getTag();
                        if (ca != null) {
                            if (ca.did.equals(listenerDID)) {
                                stopListener(ca);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Sets or clears FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS together, so in landscape the
     * window can lay out beyond its usual bounds.
     */
    private void fullScreen(boolean yesNo) {
        WindowManager.LayoutParams attr = this.getWindow().getAttributes();
        if (yesNo) {
            attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            this.getWindow().setAttributes(attr);
            this.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().setAttributes(attr);
            this.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }


    /**
     * Handles a connection result delivered on the manager's thread. It hops to the UI thread,
     * ignores ids that are unknown or not in initList, and finds the tile holding the camera,
     * which may be null. ret_Connect 0 and 1 set online to that value and reset the tile; 2 logs
     * in to mains-powered cameras and restarts live for low-power ones; other values are ignored.
     */
    @Override
    public void onConnect(P2p_Action_Response response) {
        if (response == null) {
            return;
        }

        final String did = response.did;

        Bundle bundle = new Bundle();
        bundle.putString("did", did);
        bundle.putByteArray("resp", null);


        // Everything below touches views and shared lists, so it runs on the UI thread.
        runOnUiThread(() -> {

            CameraMate host = OWN.own().getHost(did);

            if (host == null) {
                return;
            }

            if (initList == null) {
                return;
            }

            boolean isEx = false;

            for (CameraMate cm : initList) {
                if (cm.did.equals(host.did)) {
                    isEx = true;
                    break;
                }
            }

            if (!isEx) {
                return;
            }


            TextureCameraView mt = null;

            for (TextureCameraView tv : initListView) {

                if (tv.getTag() != null) {
                    CameraMate cm = (CameraMate) tv.getTag();
                    if (cm.did.equals(did)) {
                        mt = tv;
                        break;

                    }
                }
            }


            final CameraMate _host = host;
            final TextureCameraView tv = mt;

            int ret_Connect = response.ret_Connect;
            switch (ret_Connect) {
                case 0:

                    _host.online = 0;

                    // The tile number (R.id.action_bar_root) decides whether this camera is the
                    // selected one whose audio must be stopped; the fallback 0 for a missing tile
                    // never matches select.
                    int index = tv != null ? (int) tv.getTag(R.id.action_bar_root) : 0;
                    if (tv != null) {
                        resetTVUI(tv);
                        showFGCenterBg(tv, R.mipmap.dev_off_line_state_bt);
                        tv.setTag(com.renrotor.sdk.R.id.baseline, -100);

                        if (index == select) {
                            // With online no longer 2, stopSpeak's checkHostState returns false
                            // and leaves the talk icons unchanged, so they are reset directly
                            // below.
                            stopListener(_host);
                            stopSpeak(_host);

                            iv_speak_s.setImageResource(R.mipmap.ic_live_speak_s_1_n);

                            iv_speak_land.setImageResource(R.mipmap.ic_live_speak_land_normal);
                            tv_speak_s.setTextColor(getResources().getColor(R.color.white));

                            isListener = false;
                            isSpeak = false;
                        }

                    }
                    break;
                case 1:
                    _host.online = 1;

                    int index1 = tv != null ? (int) tv.getTag(R.id.action_bar_root) : 0;
                    if (tv != null) {
                        resetTVUI(tv);
                        showFGCenterBg(tv, R.mipmap.dev_off_line_state_bt);

                        tv.setTag(com.renrotor.sdk.R.id.baseline, -100);

                        if (index1 == select) {

                            stopListener(_host);
                            stopSpeak(_host);



                            iv_speak_s.setImageResource(R.mipmap.ic_live_speak_s_1_n);

                            iv_speak_land.setImageResource(R.mipmap.ic_live_speak_land_normal);
                            tv_speak_s.setTextColor(getResources().getColor(R.color.white));

                            isListener = false;
                            isSpeak = false;
                        }

                    }
                    break;

                case 2:

                    if (isFinishing()) {
                        return;
                    }
                    // Mains-powered cameras are not live yet: online stays 1 until the login reply
                    // in handler case 16 sets it to 2 and starts live.
                    if (!DeviceUtil.isLowPowerCamera(_host)) {

                        _host.online = 1;

                        if (_host != null && _host.did.equals(did)) {
                            _host.online = 1;
                        }

                        // Shared devices log in with the password and flag 0 only. Owned ones also
                        // send the user id, with a flag of 0 when remoteId is "-1" and 63
                        // otherwise. Both use command type 16, the same type handler case 16
                        // parses.
                        if (_host.isShareDevice) {
                            byte[] sendBuff4 = IoCtrl.SLOGINReq.createBuff(_host.pw.getBytes(), (byte) 0);
                            CMD_Head cmdHead4 = new CMD_Head(did, 0, 16, sendBuff4);
                            manager.sendCmd(cmdHead4);
                            return;

                        }

                        byte[] sendBuff = IoCtrl.SLOGINReq.createBuff(_host.pw.getBytes(),
                                _host.remoteId.equals("-1") ? (byte) 0 : (byte) 63, OWN.own().getUserID());
                        CMD_Head cmdHead = new CMD_Head(did, 0, 16,
                                sendBuff);
                        manager.sendCmd(cmdHead);

                    } else {
                        // Low-power cameras count as online at once; a stop-live is sent first and
                        // live restarts 3.5 s later.
                        _host.online = 2;
                        byte[] sendBuff = IoCtrl.SIoctrlStopLiveReq.createBuff(0);
                        CMD_Head cmdHead = new CMD_Head(_host.did, 0,
                                3, sendBuff);
                        manager.sendCmd(cmdHead);

                        if (handler != null) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    liveStart(_host);
                                }
                            }, 3500);
                        }
                    }

                    break;

                default:
                    break;
            }
        });

    }


    MyBroadcast myBroadcast = new MyBroadcast();

    /**
     * Audio is stopped whenever the screen leaves the foreground; the video streams are not
     * touched here.
     */
    @Override
    protected void onPause() {
        stopPreSpeak();
        stopPreVoc();
        isSpeak = false;
        isListener = false;
        super.onPause();
    }

    /**
     * Tears down in order: it stops the timers, persists the selection, then for each bound tile
     * stops live, detaches the frame receiver and stops video delivery. The 150 ms sleep per tile
     * runs on the UI thread, up to 600 ms for four tiles. Finally it unregisters the receivers,
     * posts Opera.MorePicEnd and detaches from the manager.
     */
    @Override
    protected void onDestroy() {

        if (DEVHandler != null) {
            DEVHandler.removeCallbacks(DEVRunnable);
            DEVHandler.removeCallbacks(DEVInfoRunnable);
            // Setting this to null stops DEVRunnable and DEVInfoRunnable from reposting, even if
            // one of them is already running.
            DEVHandler = null;
        }


        String ui = "";

        if (selectDevs != null && selectDevs.size() > 0) {
            for (CameraMate cm : selectDevs) {
                ui += cm.did + "=::=";
            }
            PreferBox.putString("more_pic_load_dev", ui);
        }


        for (TextureCameraView tv : this.initListView) {
            if (tv.getTag() != null) {
                CameraMate ca = (CameraMate) tv.getTag();

                if (ca != null && manager != null) {
                    byte[] sendBuff = IoCtrl.SIoctrlStopLiveReq.createBuff(0);
                    CMD_Head cmdHead = new CMD_Head(ca.did, 0,
                            3, sendBuff);
                    this.manager.sendCmd(cmdHead);
                    manager.setRealLiveInfoInterface(ca.did,
                            null);

                    final Base_P2P_Api api = manager.getP2pApi(ca.did);

                    if (api != null) {

                        api.setFrameChangeInterface(null);
                    }


                    manager.readVideo(ca.did, false, (byte) 0, (byte) 0);


                    try {
                        Thread.sleep(150);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Low-power cameras additionally have their keep connection closed on a pool
                    // thread.
                    if (DeviceUtil.isLowPowerCamera(ca)) {
                        keepStopConnection(ca);
                    }

                }
            }

        }

        if (connectivityReceiver != null) {
            this.unregisterReceiver(this.connectivityReceiver);

        }


        LocalBroadcastManager.getInstance(RealACFour.this).unregisterReceiver(myBroadcast);

        // Low-power ids in initList, each preceded by "[]", e.g. "[]A[]B", passed in the
        // MorePicEnd event.
        String speed = "";

        for (CameraMate cameraMate : initList) {
            if (cameraMate != null) {
                if (DeviceUtil.isLowPowerCamera(cameraMate)) {
                    speed += "[]" + cameraMate.did;
                }
            }
        }


        EventBusBox.getDefault(RealACFour.this).post(new Opera.MorePicEnd(speed));
        EventBusBox.getDefault(RealACFour.this).unregister(this);
        // Detaches this activity from the manager's callbacks.
        manager.removeIpCamInterFace(this);
        super.onDestroy();
    }

    /**
     * Set to false by the first ConnectivityReceiver delivery.
     */
    private boolean isFirstInCon = true;


    /**
     * Handles the app's local push broadcasts. "com.mt.push" is acted on at most once per 2000 ms
     * (see rytime): unless the extra "real" is true, it stops live video on every tile and
     * releases their GL surfaces, and 3 s later it broadcasts "com.mt.push_mm". "com.mt.push.end"
     * rebinds all tiles through doCon2.
     */
    private class MyBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.mt.push":

                    long newAT = System.currentTimeMillis();

                    // Example: pushes at 0 ms and 1500 ms mean only the first acts; another at
                    // 2100 ms acts again.
                    if (newAT - rytime >= 2000) {

                        rytime = newAT;

                        boolean isReal = intent.getBooleanExtra("real", false);

                        if (!isReal) {
                            for (TextureCameraView tv : initListView) {
                                if (tv.getTag() != null) {
                                    final CameraMate ca = (CameraMate) tv.getTag();
                                    byte[] sendBuff = IoCtrl.SIoctrlStopLiveReq.createBuff(0);
                                    CMD_Head cmdHead = new CMD_Head(ca.did, 0,
                                            3, sendBuff);
                                    manager.sendCmd(cmdHead);

                                    tv.releaseGl();

                                }
                            }
                        }

                        if (handler != null) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent ait = new Intent("com.mt.push_mm");
                                    LocalBroadcastManager.getInstance(RealACFour.this)
                                            .sendBroadcast(ait);
                                }
                            }, 3000);
                        }
                    }
                    break;
                case "com.mt.push.end":

                    doCon2();

                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Time of the last handled "com.mt.push"; the starting value 0 lets the first one through.
     */
    private long rytime = 0;


    @Override
    public void onDecodFail(String did) {

    }

    @Override
    protected void onResume() {

        backTime = System.currentTimeMillis();


        // backTime is reset before doCon2, so back presses right after returning are ignored;
        // doCon2 then rebinds every bound tile.
        doCon2();

        super.onResume();

    }


    /**
     * Runs on the manager's thread. It forwards the reply to handler with the first command type
     * as msg.what and the id and payload in the bundle, so all parsing happens on the UI thread.
     */
    @Override
    public void onCmdIn(P2p_Action_Response response) {
        if (response == null) {
            return;
        }
        Ret_Cmd ret_CmdIn = response.ret_CmdIn;
        byte[] buff = ret_CmdIn.data;
        int[] pIOCtridType = ret_CmdIn.ioCtrlType;
        String did = response.did;
        Bundle bundle = new Bundle();
        bundle.putString("did", did);
        bundle.putByteArray("resp", buff);

        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = pIOCtridType[0];
            msg.setData(bundle);
            handler.sendMessage(msg);
        }

    }

    @Override
    public void onCmdOut(P2p_Action_Response response) {

    }

    @Override
    public void onVideo(P2p_Action_Response response) {

    }

    @Override
    public void onSnapshot(Bitmap bitmap) {

    }

    @Override
    public void onLanSearch(ArrayList<LanSearchData> list) {

    }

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


    /**
     * True for three exact firmware version strings. For those, ptzClick sends moves with type 0
     * and releasing an arrow sends no stop; every other version, including "" for unknown, gets
     * type 3 and a stop on release.
     */
    private Boolean noHasSendPTzStop(String version) {

        if ("V8728.1054.466.20221028".equals(version)) {
            return true;
        }

        if ("V6021.2053.384.20220303".equals(version)) {
            return true;
        }

        if ("V5020.2053.391.20220422".equals(version)) {
            return true;
        }

        return false;
    }


    /**
     * Installs the PTZ touch listeners. Pressing an arrow sends a move for the selected tile's
     * camera; releasing sends action 0 unless noHasSendPTzStop is true for its version. Up and
     * down swap (1 and 2) when the per-camera preference "appisflp"+id is non-zero; left and right
     * swap (3 and 6) when "appismirror"+id is non-zero. Each listener returns true so it keeps
     * receiving the release.
     */
    private void inittdlr() {


        iv_ptz_up.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Only ACTION_DOWN and ACTION_UP are handled; any other action is just consumed.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        CameraMate ma = null;

                        if (initListView != null) {
                            TextureCameraView ai = initListView.get(select - 1);

                            if (ai != null) {
                                ma = (CameraMate) ai.getTag();
                                if (ma == null) {
                                    return true;
                                }
                            }
                        }

                        // Example: with "appisflp" stored as 1 for this camera, pressing up sends
                        // 2, and pressing down sends 1.
                        int value = PreferBox.getInt("appisflp" + ma.did, 0);

                        // 0: not flipped
                        ptzClick(value == 0 ? 1 : 2, ma);

                        iv_ptz_up.setImageResource(R.mipmap.ic_live_up_press);

                        break;
                    case MotionEvent.ACTION_UP:

                        CameraMate ma2 = null;

                        if (initListView != null) {
                            TextureCameraView ai = initListView.get(select - 1);

                            if (ai != null) {
                                ma2 = (CameraMate) ai.getTag();
                                if (ma2 == null) {
                                    return true;
                                }
                            }
                        }

                        String version = "";


                        if (versionMap != null) {
                            String value1 = versionMap.get(ma2.did);
                            if (value1 != null) {
                                version = value1;
                            }
                        }


                        // The stop is skipped for the versions that move with type 0.
                        if (!noHasSendPTzStop(version)) {
                            ptzClick(0, ma2);
                        }
                        iv_ptz_up.setImageResource(R.mipmap.ic_live_up);


                        break;
                }
                return true;

            }
        });


        // Left sends 3, or 6 when the mirror preference is non-zero.
        iv_ptz_left.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        CameraMate ma = null;

                        if (initListView != null) {
                            TextureCameraView ai = initListView.get(select - 1);

                            if (ai != null) {
                                ma = (CameraMate) ai.getTag();
                                if (ma == null) {
                                    return true;
                                }
                            }
                        }

                        int value = PreferBox.getInt("appismirror" + ma.did, 0);
                        // 0: not mirrored
                        ptzClick(value == 0 ? 3 : 6, ma);

                        iv_ptz_left.setImageResource(R.mipmap.ic_live_left_press);

                        break;
                    case MotionEvent.ACTION_UP:

                        CameraMate ma2 = null;

                        if (initListView != null) {
                            TextureCameraView ai = initListView.get(select - 1);

                            if (ai != null) {
                                ma2 = (CameraMate) ai.getTag();
                                if (ma2 == null) {
                                    return true;
                                }
                            }
                        }


                        String version = "";


                        if (versionMap != null) {
                            String value1 = versionMap.get(ma2.did);
                            if (value1 != null) {
                                version = value1;
                            }
                        }


                        if (!noHasSendPTzStop(version)) {
                            ptzClick(0, ma2);
                        }
                        iv_ptz_left.setImageResource(R.mipmap.ic_live_left);


                        break;
                }
                return true;

            }
        });


        // Right is the reverse of left: 6 normally, 3 when the mirror preference is non-zero.
        iv_ptz_right.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        CameraMate ma = null;

                        if (initListView != null) {
                            TextureCameraView ai = initListView.get(select - 1);

                            if (ai != null) {
                                ma = (CameraMate) ai.getTag();
                                if (ma == null) {
                                    return true;
                                }
                            }
                        }

                        int value = PreferBox.getInt("appismirror" + ma.did, 0);
                        // 0: not mirrored
                        ptzClick(value == 0 ? 6 : 3, ma);

                        iv_ptz_right.setImageResource(R.mipmap.ic_live_right_press);

                        break;
                    case MotionEvent.ACTION_UP:

                        CameraMate ma2 = null;

                        if (initListView != null) {
                            TextureCameraView ai = initListView.get(select - 1);

                            if (ai != null) {
                                ma2 = (CameraMate) ai.getTag();
                                if (ma2 == null) {
                                    return true;
                                }
                            }
                        }


                        String version = "";


                        if (versionMap != null) {
                            String value1 = versionMap.get(ma2.did);
                            if (value1 != null) {
                                version = value1;
                            }
                        }


                        if (!noHasSendPTzStop(version)) {
                            ptzClick(0, ma2);
                        }
                        iv_ptz_right.setImageResource(R.mipmap.ic_live_right);


                        break;
                }
                return true;

            }
        });


        // Down sends 2, or 1 when the flip preference is non-zero.
        iv_ptz_down.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        CameraMate ma = null;

                        if (initListView != null) {
                            TextureCameraView ai = initListView.get(select - 1);

                            if (ai != null) {
                                ma = (CameraMate) ai.getTag();
                                if (ma == null) {
                                    return true;
                                }
                            }
                        }

                        int value = PreferBox.getInt("appisflp" + ma.did, 0);

                        // 0: not flipped
                        ptzClick(value == 0 ? 2 : 1, ma);

                        iv_ptz_down.setImageResource(R.mipmap.ic_live_down_press);

                        break;
                    case MotionEvent.ACTION_UP:

                        CameraMate ma2 = null;

                        if (initListView != null) {
                            TextureCameraView ai = initListView.get(select - 1);

                            if (ai != null) {
                                ma2 = (CameraMate) ai.getTag();
                                if (ma2 == null) {
                                    return true;
                                }
                            }
                        }


                        String version = "";


                        if (versionMap != null) {
                            String value1 = versionMap.get(ma2.did);
                            if (value1 != null) {
                                version = value1;
                            }
                        }


                        if (!noHasSendPTzStop(version)) {
                            ptzClick(0, ma2);
                        }
                        iv_ptz_down.setImageResource(R.mipmap.ic_live_down);


                        break;

                }
                return true;

            }
        });

        //横屏
        iv_ptz_up_h.setOnTouchListener(new View.OnTouchListener() {
            // Landscape arrows repeat the portrait logic and only switch to the _h images.
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        CameraMate ma = null;

                        if (initListView != null) {
                            TextureCameraView ai = initListView.get(select - 1);

                            if (ai != null) {
                                ma = (CameraMate) ai.getTag();
                                if (ma == null) {
                                    return true;
                                }
                            }
                        }

                        int value = PreferBox.getInt("appisflp" + ma.did, 0);

                        // 0: not flipped
                        ptzClick(value == 0 ? 1 : 2, ma);

                        iv_ptz_up_h.setImageResource(R.mipmap.ic_live_up_press_h);

                        break;
                    case MotionEvent.ACTION_UP:

                        CameraMate ma2 = null;

                        if (initListView != null) {
                            TextureCameraView ai = initListView.get(select - 1);

                            if (ai != null) {
                                ma2 = (CameraMate) ai.getTag();
                                if (ma2 == null) {
                                    return true;
                                }
                            }
                        }


                        String version = "";


                        if (versionMap != null) {
                            String value1 = versionMap.get(ma2.did);
                            if (value1 != null) {
                                version = value1;
                            }
                        }


                        if (!noHasSendPTzStop(version)) {
                            ptzClick(0, ma2);
                        }
                        iv_ptz_up_h.setImageResource(R.mipmap.ic_live_up_h);


                        break;
                }
                return true;

            }
        });


        // Landscape left: 3, or 6 when mirrored, with a stop on release as in portrait.
        iv_ptz_left_h.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        CameraMate ma = null;

                        if (initListView != null) {
                            TextureCameraView ai = initListView.get(select - 1);

                            if (ai != null) {
                                ma = (CameraMate) ai.getTag();
                                if (ma == null) {
                                    return true;
                                }
                            }
                        }

                        int value = PreferBox.getInt("appismirror" + ma.did, 0);
                        // 0: not mirrored
                        ptzClick(value == 0 ? 3 : 6, ma);

                        iv_ptz_left_h.setImageResource(R.mipmap.ic_live_left_press_h);

                        break;
                    case MotionEvent.ACTION_UP:

                        CameraMate ma2 = null;

                        if (initListView != null) {
                            TextureCameraView ai = initListView.get(select - 1);

                            if (ai != null) {
                                ma2 = (CameraMate) ai.getTag();
                                if (ma2 == null) {
                                    return true;
                                }
                            }
                        }


                        String version = "";


                        if (versionMap != null) {
                            String value1 = versionMap.get(ma2.did);
                            if (value1 != null) {
                                version = value1;
                            }
                        }


                        if (!noHasSendPTzStop(version)) {
                            ptzClick(0, ma2);
                        }
                        iv_ptz_left_h.setImageResource(R.mipmap.ic_live_left_h);


                        break;
                }
                return true;

            }
        });


        // Landscape right: 6, or 3 when mirrored.
        iv_ptz_right_h.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        CameraMate ma = null;

                        if (initListView != null) {
                            TextureCameraView ai = initListView.get(select - 1);

                            if (ai != null) {
                                ma = (CameraMate) ai.getTag();
                                if (ma == null) {
                                    return true;
                                }
                            }
                        }

                        int value = PreferBox.getInt("appismirror" + ma.did, 0);
                        // 0: not mirrored
                        ptzClick(value == 0 ? 6 : 3, ma);

                        iv_ptz_right_h.setImageResource(R.mipmap.ic_live_right_press_h);

                        break;
                    case MotionEvent.ACTION_UP:

                        CameraMate ma2 = null;

                        if (initListView != null) {
                            TextureCameraView ai = initListView.get(select - 1);

                            if (ai != null) {
                                ma2 = (CameraMate) ai.getTag();
                                if (ma2 == null) {
                                    return true;
                                }
                            }
                        }


                        String version = "";


                        if (versionMap != null) {
                            String value1 = versionMap.get(ma2.did);
                            if (value1 != null) {
                                version = value1;
                            }
                        }


                        if (!noHasSendPTzStop(version)) {
                            ptzClick(0, ma2);
                        }
                        iv_ptz_right_h.setImageResource(R.mipmap.ic_live_right_h);


                        break;
                }
                return true;

            }
        });


        // Landscape down: 2, or 1 when flipped.
        iv_ptz_down_h.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        CameraMate ma = null;

                        if (initListView != null) {
                            TextureCameraView ai = initListView.get(select - 1);

                            if (ai != null) {
                                ma = (CameraMate) ai.getTag();
                                if (ma == null) {
                                    return true;
                                }
                            }
                        }

                        int value = PreferBox.getInt("appisflp" + ma.did, 0);

                        // 0: not flipped
                        ptzClick(value == 0 ? 2 : 1, ma);

                        iv_ptz_down_h.setImageResource(R.mipmap.ic_live_down_press_h);

                        break;
                    case MotionEvent.ACTION_UP:

                        CameraMate ma2 = null;

                        if (initListView != null) {
                            TextureCameraView ai = initListView.get(select - 1);

                            if (ai != null) {
                                ma2 = (CameraMate) ai.getTag();
                                if (ma2 == null) {
                                    return true;
                                }
                            }
                        }


                        String version = "";


                        if (versionMap != null) {
                            String value1 = versionMap.get(ma2.did);
                            if (value1 != null) {
                                version = value1;
                            }
                        }


                        if (!noHasSendPTzStop(version)) {
                            ptzClick(0, ma2);
                        }
                        iv_ptz_down_h.setImageResource(R.mipmap.ic_live_down_h);


                        break;

                }
                return true;

            }
        });

    }


    /**
     * Sends one PTZ action for the camera, but only while it is online (2). typeStop is 0 for the
     * three versions matched by noHasSendPTzStop and 3 otherwise, e.g. 3 for a camera whose
     * version is unknown.
     */
    private void ptzClick(int ptzAction, CameraMate host) {
        String version = "";


        if (versionMap != null) {
            String value = versionMap.get(host.did);
            if (value != null) {
                version = value;
            }
        }


        if (!checkHostState(RealACFour.this, host)) {
            return;
        }


        int typeStop = noHasSendPTzStop(version) ? 0 : 3;

        manager.controlPTZ(host.did, ptzAction, (byte) typeStop);


    }


    /**
     * For low-power cameras only: on a pool thread, waits 200 ms, disconnects and stops the keep
     * connection; exceptions are printed and dropped. Other cameras stay connected.
     */
    private void keepStopConnection(final CameraMate ca) {

        if (ca != null) {

            if (DeviceUtil.isLowPowerCamera(ca)) {

                ThreadManager.getThreadPollProxy().execute(() -> {
                    try {
                        Thread.sleep(200);
                        manager.disConnect(ca.did);
                        manager.keepBaseconnetStop(ca.did);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        }


    }


    /**
     * Reads the framework's internal status_bar_height dimension by reflection and converts it to
     * pixels. Any failure, such as the class or field being unavailable, returns 0.
     */
    private int getStatusBarHeight() {
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            return getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void MainCamera(Opera.MainCamera doorEvent) {

    }

    /**
     * Per-second tick for low-power cameras. It counts down R.id.tag_key_tic and sends a battery
     * request when that reaches 0, and it runs the live-time countdown in the baseline tag, with a
     * prompt at 15 s and a stop at -1. Mains-powered tiles only get their countdown label hidden.
     * It reposts itself while DEVHandler is non-null.
     */
    private Runnable DEVRunnable = new Runnable() {
        @Override
        public void run() {
            for (TextureCameraView tv : initListView) {
                CameraMate ca = (CameraMate) tv.getTag();
                if (ca != null) {

                    if (DeviceUtil.isLowPowerCamera(ca)) {
                        // Battery polling: reLoadUI sets 1, so the first tick sends a request. The
                        // 0 is not stored, so requests repeat every second until handler case 913
                        // sets 10; after that the next request follows ten ticks later.
                        int time = (int) tv.getTag(R.id.tag_key_tic);
                        time -= 1;
                        if (time == 0) {
                            sendBattayCmd(ca);
                        } else {
                            tv.setTag(R.id.tag_key_tic, time);
                        }
                    }

                    if (DeviceUtil.isLowPowerCamera(ca)) {
                        // live countdown in seconds; -1 ends the live view

                        if (tv.getTag(com.renrotor.sdk.R.id.baseline) != null) {


                            // Trace from 120 (set by handler case 2): the label stays hidden down
                            // to 16, shows "15s" with the continue prompt at 15, counts down to
                            // "0s", then stores -1. The next tick, about 121 s after the start,
                            // takes the -1 branch below. -100 and other negative values only hide
                            // the label.
                            int time = (int) tv.getTag(com.renrotor.sdk.R.id.baseline);
                            if (time >= 0) {
                                if (time < 16) {
                                    showTikTime(tv, time);

                                    int oo = time;

                                    // At exactly 15 the prompt appears once. Its button restarts
                                    // the countdown at 120, clears the overlay and removes its own
                                    // listener.
                                    if (oo == 15) {

                                        showFGCenterBtTipBg(tv,
                                                R.string.countdown_hint,
                                                R.string.continue_hint);


                                        TextView bt = (TextView) tv.getTag(R.id.tv_tip_bt_1);

                                        bt.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                tv.setTag(com.renrotor.sdk.R.id.baseline, 120);
                                                disTip(tv);
                                                bt.setOnClickListener(null);
                                            }
                                        });

                                    }
                                } else {
                                    TextView t4 = (TextView) tv.getTag(R.id.timeEnd1);
                                    t4.setVisibility(View.GONE);
                                }

                                time -= 1;
                                tv.setTag(com.renrotor.sdk.R.id.baseline, time);

                            } else if (time == -1) {

                                // End of the live period: the refresh image for a camera still
                                // online (2), the offline image otherwise. Video is stopped and
                                // the keep connection closed 500 ms later.
                                disTip(tv);
                                if (ca.online == 2) {
                                    showFGCenterBg(tv, R.mipmap.reflash_in_time_z);
                                } else {
                                    showFGCenterBg(tv, R.mipmap.dev_off_line_state_bt);
                                }

                                ImageView iv = (ImageView) tv.getTag(R.id.iv_show_1);

                                byte[] sendBuff = IoCtrl.SIoctrlStopLiveReq
                                        .createBuff(0);

                                CMD_Head cmdHead = new CMD_Head(ca.did, 0,
                                        3, sendBuff);
                                manager.sendCmd(cmdHead);


                                if (handler != null) {

                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            keepStopConnection(ca);
                                        }
                                    }, 500);

                                }


                                // Tapping the image sets the countdown to idle (-100) and
                                // reconnects; a new live start then sets 120 again through handler
                                // case 2.
                                iv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        tv.setTag(com.renrotor.sdk.R.id.baseline, -100);
                                        disTip(tv);
                                        keepSendConnect(ca);
                                        iv.setOnClickListener(null);
                                    }
                                });


                                // Talk or listen running on this camera is stopped as its video
                                // ends.
                                if (!TextUtils.isEmpty(speakDID) && speakDID.equals(ca.did)) {
                                    if (isSpeak) {
                                        stopPreSpeak();
                                        isSpeak = false;
                                    }
                                }
                                if (!TextUtils.isEmpty(listenerDID) && listenerDID.equals(ca.did)) {
                                    if (isListener) {
                                        stopPreVoc();
                                        isListener = false;
                                    }

                                }

                            } else {
                                TextView t4 = (TextView) tv.getTag(R.id.timeEnd1);
                                t4.setVisibility(View.GONE);
                            }


                        }
                    } else {
                        TextView t4 = (TextView) tv.getTag(R.id.timeEnd1);
                        t4.setVisibility(View.GONE);
                    }

                }

            }


            if (DEVHandler != null) {
                DEVHandler.postDelayed(DEVRunnable, 1000);
            }
        }
    };


    /**
     * Every 3 s, sends a device-info request (type 816) for each tile whose R.id.one_view_key tag
     * is empty. Tiles where that tag was never set are skipped, and sendDeviceInfoCmd ignores a
     * tile with no camera. It reposts itself while DEVHandler is non-null.
     */
    private Runnable DEVInfoRunnable = new Runnable() {
        @Override
        public void run() {
            for (TextureCameraView tv : initListView) {
                if (tv.getTag(R.id.one_view_key) == null) {
                    continue;
                }

                String  value = tv.getTag(R.id.one_view_key).toString();

                CameraMate ca = (CameraMate) tv.getTag();
                if (TextUtils.isEmpty(value)) {
                    sendDeviceInfoCmd(ca);
                }
            }
            if (DEVHandler != null) {
                DEVHandler.postDelayed(DEVInfoRunnable, 3000);
            }
        }
    };


    /**
     * Parses command replies forwarded by onCmdIn, on the UI thread, keyed by msg.what. Replies
     * are dropped while finishing, for unknown ids, or for cameras not in initList. Case 2 turns
     * on a tile's video or shows it offline, 16 applies a successful login and starts live, 6
     * reports a failed talk start, 33151 updates SIM status, 913 the battery and 817 the firmware
     * version.
     */
    private Handler handler = new Handler() {
        @Override
        public synchronized void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (isFinishing()) {
                return;
            }

            Bundle bundle = msg.getData();

            byte[] buff = bundle.getByteArray("resp");
            String did = bundle.getString("did");

            CameraMate host = OWN.own().getHost(did);
            if (host == null) {
                return;
            }

            if (initList == null) {
                return;
            }

            boolean isEx = false;

            for (CameraMate cm : initList) {
                if (cm.did.equals(host.did)) {
                    isEx = true;
                    break;
                }
            }

            if (!isEx) {
                return;
            }


            switch (msg.what) {
                case 2:

                    // The result is the little-endian int at bytes 16–19: 0 shows video on the
                    // camera's tile, any other value shows the offline image.
                    if (buff != null && buff.length >= 20) {
                        if (DataTransUtil.byteArrayToInt_Little(buff, 16) == 0) {
                            for (TextureCameraView tv : initListView) {
                                CameraMate ca = (CameraMate) tv.getTag();
                                ImageView iv = (ImageView) tv.getTag(R.id.iv);
                                tv.getTag(R.id.action_bar).toString();
                                if (ca != null && iv != null && ca.did.equals(did)) {
                                    tv.setVisibility(View.VISIBLE);
                                    int acPic = (int) ((RelativeLayout) tv.getTag(R.id.rl_tc_1)).getTag(R.id.acPic);
                                    // Only portrait sizes the video here; acPic 1 means the tile
                                    // is enlarged. Example with sw = 1080: grid video 540 × 303,
                                    // enlarged 1080 × 607.
                                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                        if (acPic == 0) {
                                            tv.setAutoSize(sw / 2, sw / 2 * 9 / 16, false);
                                        } else {
                                            tv.setAutoSize(sw, sw * 9 / 16, false);
                                        }
                                    }
                                    ((ImageView) tv.getTag(R.id.iv_111)).setVisibility(View.GONE);
                                    manager.readVideo(ca.did, true, (byte) 0, (byte) 0);
                                    // Low-power cameras get a 120 s live period counted down by
                                    // DEVRunnable; others get -100, meaning no countdown.
                                    if (DeviceUtil.isLowPowerCamera(ca)) {
                                        tv.setTag(com.renrotor.sdk.R.id.baseline, 120);
                                    } else {
                                        tv.setTag(com.renrotor.sdk.R.id.baseline, -100);
                                    }
                                    reLoadTVUI(tv, ca, 0, -1);
                                }
                            }
                        } else {
                            for (TextureCameraView tv : initListView) {
                                if (tv.getTag() == null) {
                                    continue;
                                }
                                CameraMate ca = (CameraMate) tv.getTag();
                                if (ca.did.equals(host.did)) {
                                    showFGCenterBg(tv, R.mipmap.dev_off_line_state_bt);
                                    if (DeviceUtil.isLowPowerCamera(ca)) {
                                        tv.setTag(com.renrotor.sdk.R.id.baseline, -100);
                                    }
                                }
                            }
                        }
                    }
                    break;

                case 16:

                    LogBox.v("------Real IOCTRL_DEV_LOGIN\u56de\u8c03\uff0cdid:" + host.did);

                    // Needs at least 12 bytes: buff[0] is the result (0 success), byte 11 the
                    // monthly flag and byte 8 a bit field. Non-zero results are ignored.
                    if (buff != null && buff.length >= 12) {
                        int loginResult = buff[0];
                        if (loginResult == 0) { // 密码正确

                            // A camera flagged with a wrong password is cleared, and its password
                            // is stored again through Device.onKey.
                            if (host.isWrongPwd) {
                                host.isWrongPwd = false;
                                Device.onKey(host.id, host.pw);
                            }

                            host.online = 2;

                            if (buff[11] == (byte) 1) {
                                host.isSupportMonthFlag = true;
                            }

                            // Bits in byte 8: 0x01 plan, 0x02 reset, 0x04 ruler view, 0x08 cloud
                            // record, 0x10 LED time, 0x80 lock type; these only ever switch flags
                            // on. Example: 0x25 sets plan and ruler view here and makes isLEDView
                            // true below.
                            if ((buff[8] & 0x01) == 1) {

                                host.isSupportPlanFlag = true;
                            }

                            if ((buff[8] & 0x02) == 2) {
                                host.isResetFlag = true;
                            }

                            if ((buff[8] & 0x04) == 4) {
                                host.isRulerViewFlag = true;
                            }

                            if ((buff[8] & 0x08) == 8) {
                                host.isCloudRecordFlag = true;
                            }

                            if ((buff[8] & 0x10) == 16) {
                                host.isLEDTime = true;
                            }

                            if ((buff[8] & 0x80) == 0x80) {
                                if (!TextUtils.isEmpty(host.did)) {
                                    host.isLockTypeFlag = true;
                                }
                            }


                            // 0x20 and 0x40 are assigned both ways, so a cleared bit turns these
                            // flags off.
                            host.isLEDView = (buff[8] & 0x20) == 0x20;

                            host.isMobPush = (buff[8] & 0x40) == 0x40;


                            // Live starts only after a successful login for cameras that go
                            // through this path.
                            liveStart(host);


                            // The tile's CameraMate may be a different object from OWN's host, so
                            // online and the flags are copied onto it.
                            for (int j = 0; j < initListView.size(); j++) {
                                TextureCameraView tv = initListView.get(j);
                                if (tv.getTag() != null) {
                                    CameraMate ca = (CameraMate) tv.getTag();
                                    if (ca.did.equals(did)) {
                                        ca.online = 2;

                                        ca.isSupportMonthFlag = host.isSupportMonthFlag;
                                        ca.isSupportPlanFlag = host.isSupportPlanFlag;

                                        ca.isResetFlag = host.isResetFlag;
                                        ca.isRulerViewFlag = host.isRulerViewFlag;
                                        ca.isCloudRecordFlag = host.isCloudRecordFlag;
                                        ca.isLEDTime = host.isLEDTime;
                                        break;
                                    }
                                }
                            }

                            return;
                        }
                    }
                    break;

                case 6:

                    // A 4-byte reply holding a negative little-endian int means talk failed: the
                    // talk UI is reset and manager.speak is switched off.
                    if (buff != null && buff.length == 4 && DataTransUtil.byteArrayToInt_Little(buff, 0) < 0) {
                        iv_speak_s.setTag(1);
                        iv_speak_s.setImageResource(R.mipmap.ic_live_speak_s_1_n);
                        iv_speak_land.setImageResource(R.mipmap.ic_live_speak_land_normal);
                        tv_speak_s.setTextColor(getResources().getColor(R.color.white));
                        manager.speak(host.did, false);
                        isSpeak = false;

                        if (dialogSingleButtonMesg == null) {
                            dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();

                            dialogSingleButtonMesg.showDialog(RealACFour.this,
                                    getText(R.string.dialog_hint).toString(),
                                    getText(R.string.live_speak_failed).toString(),
                                    getText(R.string.recode_setting_off).toString(),
                                    v -> {
                                        dialogSingleButtonMesg.dismissDialog();
                                        dialogSingleButtonMesg = null;
                                    });

                        }
                    }

                    break;


                case 33151:

                    // Three little-endian ints: state at offset 0, operator code at 4 and signal
                    // at 8. A state of 0 or more updates the signal display; -1 shows the SIM
                    // error, stops live, disconnects and closes the keep connection.
                    if (buff != null && buff.length >= 12) {
                        int iccidState = DataTransUtil.byteArrayToInt_Little(buff, 0);
                        int op = DataTransUtil.byteArrayToInt_Little(buff, 4);
                        int signal = DataTransUtil.byteArrayToInt_Little(buff, 8);

                        if (iccidState >= 0) {
                            for (TextureCameraView tv : initListView) {
                                if (tv.getTag() != null) {
                                    CameraMate ca = (CameraMate) tv.getTag();
                                    if (ca.did.equals(host.did)) {
                                        initiccidinfo(tv, host, op, signal);
                                    }
                                }
                            }
                        }

                        host.setGGGGState(iccidState);

                        if (iccidState == -1) {
                            for (TextureCameraView tv : initListView) {
                                if (tv.getTag() == null) {
                                    continue;
                                }
                                CameraMate ca = (CameraMate) tv.getTag();
                                if (ca.did.equals(host.did)) {
                                    showFGCenterOnlyTipBg(tv, R.string.camera_ka_wrong);
                                    byte[] sendBuff = IoCtrl.SIoctrlStopLiveReq.createBuff(0);
                                    CMD_Head cmdHead = new CMD_Head(ca.did, 0, 3, sendBuff);
                                    manager.sendCmd(cmdHead);
                                    if (tv != null) {
                                        tv.releaseGl();
                                    }
                                    manager.disConnect(host.did);
                                    keepStopConnection(ca);
                                }
                            }
                        }
                    }

                    break;


                case 913:


                    // Battery level comes from bytes 0–3 and the charging flag from bytes 8–11;
                    // the counter of 10 puts the next battery request ten DEVRunnable ticks away.
                    if (buff != null && buff.length >= 12) {
                        host.nBattryLevel = DataTransUtil.byteArrayToInt_Little(buff, 0);
                        host.bUsbCharging = DataTransUtil.byteArrayToInt_Little(buff, 8);

                        for (int j = 0; j < initListView.size(); j++) {
                            TextureCameraView tv = initListView.get(j);
                            if (tv.getTag() != null) {
                                CameraMate ca = (CameraMate) tv.getTag();
                                if (ca.did.equals(host.did)) {
                                    upBattryValue(tv, host);
                                    tv.setTag(R.id.tag_key_tic, 10);
                                }
                            }
                        }
                    }
                    break;

                case 817:
                    if (buff == null) {
                        break;
                    }
                    LogBox.v("--收到版本信息回调,长度：" + buff.length);
                    if (buff.length >= 56) {

                        byte[] _Tf = new byte[4];
                        System.arraycopy(buff, 40, _Tf, 0, 4);

                        LogBox.v("--收到版本信息回调,Tf值:"
                                + DataTransUtil.byteArrayToInt_Little(_Tf));


                        byte[] Tn = new byte[16];
                        byte[] Tb = new byte[4];
                        byte[] BP = new byte[4];
                        byte[] FT = new byte[4];
                        byte[] FS = new byte[8];
                        System.arraycopy(buff, 16, Tn, 0, 16);
                        System.arraycopy(buff, 32, Tb, 0, 4);
                        System.arraycopy(buff, 36, BP, 0, 4);
                        System.arraycopy(buff, 40, _Tf, 0, 4);
                        System.arraycopy(buff, 44, FT, 0, 4);
                        System.arraycopy(buff, 48, FS, 0, 8);

                        String Tb1 = Integer.toString(
                                DataTransUtil.byteArrayToInt_Little(Tb));

                        int FS1 = DataTransUtil.byteArrayToShort_Little(Arrays.copyOfRange(FS, 0, 2), 0);
                        int FS2 = DataTransUtil.byteArrayToShort_Little(Arrays.copyOfRange(FS, 2, 4), 0);
                        int FS3 = DataTransUtil.byteArrayToShort_Little(Arrays.copyOfRange(FS, 4, 6), 0);

                        DataTransUtil.byteArrayToInt_Little(Tb);

                        String value = "V" + FS1 + "." + FS2 + "." + FS3 + "." + Tb1;

                        if (versionMap == null) {
                            versionMap = new HashMap<>();
                        }


                        // Replaces any version taken from versionBuild; the PTZ code reads it on
                        // the next press.
                        versionMap.put(host.did, value);

                    }
                    break;

                default:
                    break;

            }

        }


    };


    /**
     * Shows the SIM row for GGGGUtil.isGGGGType devices and hides it for others. The operator code
     * picks one of three operator name strings, and any other code clears the text. The signal
     * value picks one of five icons: 1–25, 26–50, 51–75, above 75, and 0 or below (single_0); e.g.
     * signal 60 gives single_3. The battery icon is shown only for low-power cameras.
     */
    private void initiccidinfo(TextureCameraView tv, CameraMate ca, int op, int signal) {
        LinearLayout t1 = (LinearLayout) tv.getTag(R.id.tv_1);
        t1.setVisibility(View.VISIBLE);

        if (GGGGUtil.isGGGGType(ca.dev_type)) {
            ImageView t3 = (ImageView) tv.getTag(R.id.tv_3);
            t3.setVisibility(View.VISIBLE);

            TextView t4 = (TextView) tv.getTag(R.id.tv_4);
            t4.setVisibility(View.VISIBLE);

            if (DeviceUtil.isLowPowerCamera(ca)) {
                ImageView t5 = (ImageView) tv.getTag(R.id.iv_1);
                t5.setVisibility(View.VISIBLE);
            }

            if (op == 46001) { // 联通
                t4.setText(R.string.single_ChinaUnicom);
            } else if (op == 46011) {
                t4.setText(R.string.single_ChinaTelecom);
            } else if (op == 46000) {
                t4.setText(R.string.single_CMCC);
            } else {
                t4.setText("");
            }

            if (signal > 0 && signal <= 25) {
                t3.setImageResource(R.mipmap.single_1);
            } else if (25 < signal && signal <= 50) {
                t3.setImageResource(R.mipmap.single_2);
            } else if (50 < signal && signal <= 75) {
                t3.setImageResource(R.mipmap.single_3);
            } else if (75 < signal) {
                t3.setImageResource(R.mipmap.single_4);
            } else {
                t3.setImageResource(R.mipmap.single_0);
            }
        } else {
            t1.setVisibility(View.GONE);
        }


    }


    /**
     * Sends the device-info request (type 816); a null camera sends nothing.
     */
    private void sendDeviceInfoCmd(CameraMate ca) {
        if (ca != null) {
            byte[] parseContent;
            CMD_Head cmdHead;

            parseContent = AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq
                    .parseContent();
            cmdHead = new CMD_Head(ca.did, 0,
                    816, parseContent);
            manager.sendCmd(cmdHead);

        }
    }


    /**
     * Sends a SIM status request (type 33150) with argument 0x00; a null camera sends nothing.
     */
    private void onGetICCIDData(CameraMate ca) {
        if (ca != null) {
            byte[] buffer = IoCtrl.SMsgIoctrlGetICCIDStatusReq
                    .createBuff(0x00);
            CMD_Head sepHead = new CMD_Head(ca.did, 0,
                    33150, buffer);
            manager.sendCmd(sepHead);
        }
    }


    /**
     * Sends the battery request built by CMDUtil.deviceBattryLevelReq; DEVRunnable calls this when
     * a tile's poll counter reaches 0.
     */
    private void sendBattayCmd(CameraMate ca) {
        if (ca != null) {
            CMD_Head cmdHead = CMDUtil
                    .deviceBattryLevelReq(ca.did);
            manager.sendCmd(cmdHead);
        }
    }

    /**
     * For low-power cameras, shows the battery icon. parseBattryLevel picks one of five levels,
     * and a non-zero bUsbCharging selects the charging image set; level 0 gets the default image.
     * The SIM row is then shown only for GGGG types. For other cameras the icon is hidden.
     */
    private void upBattryValue(TextureCameraView tv, CameraMate tv1) {

        ImageView ivBattry = (ImageView) tv.getTag(R.id.iv_1);


        if (tv1 != null && DeviceUtil.isLowPowerCamera(tv1)) {

            ivBattry.setVisibility(View.VISIBLE);

            int nBattryLevel = tv1.nBattryLevel;
            int isCharg = tv1.bUsbCharging;


            int battry = parseBattryLevel(nBattryLevel);


            if (isCharg == 0) { // 0 没充电
                // 1 低于20%  2 20%—40% 3 40—60% 4 60—80% 5 80%—100%
                switch (battry) {
                    case 1:
                        ivBattry.setImageResource(R.mipmap.ic_battry_low);
                        break;
                    case 2:
                        ivBattry.setImageResource(R.mipmap.ic_battry_2);
                        break;
                    case 3:
                        ivBattry.setImageResource(R.mipmap.ic_battry_3);
                        break;
                    case 4:
                        ivBattry.setImageResource(R.mipmap.ic_battry_4);
                        break;
                    case 5:
                        ivBattry.setImageResource(R.mipmap.ic_battry_5);
                        break;
                    default:

                        ivBattry.setImageResource(R.mipmap.ic_battry_default);
                        break;
                }
            } else {
                switch (battry) {
                    case 1:
                        ivBattry.setImageResource(R.mipmap.ic_battry_c_low);
                        break;
                    case 2:
                        ivBattry.setImageResource(R.mipmap.ic_battry_c_2);
                        break;
                    case 3:
                        ivBattry.setImageResource(R.mipmap.ic_battry_c_3);
                        break;
                    case 4:
                        ivBattry.setImageResource(R.mipmap.ic_battry_c_4);
                        break;
                    case 5:
                        ivBattry.setImageResource(R.mipmap.ic_battry_c_5);
                        break;
                    default:
                        ivBattry.setImageResource(R.mipmap.ic_battry_default);
                        break;
                }
            }


            // The SIM row's visibility is settled again here, because initiccidinfo may have shown
            // it before the battery reply arrived.
            LinearLayout ll_img1 = (LinearLayout) tv.getTag(R.id.tv_1);

            if (tv.getTag() != null) {
                CameraMate ca = (CameraMate) tv.getTag();
                if (ca != null && DeviceUtil.isLowPowerCamera(ca)) {
                    if (GGGGUtil.isGGGGType(ca.dev_type)) {
                        ll_img1.setVisibility(View.VISIBLE);
                    } else {
                        ll_img1.setVisibility(View.GONE);
                    }
                }
            }


        } else {
            ivBattry.setVisibility(View.GONE);
        }

    }


    /**
     * Maps a percentage to 1–5 in steps of 20, with inclusive upper bounds: 20 gives 1, 21 gives 2
     * and 100 gives 5. 0, negative values and anything above 100 give 0.
     */
    private int parseBattryLevel(int nBattryLevel) {


        if (nBattryLevel > 0 && nBattryLevel <= 20) {
            return 1;
        } else if (nBattryLevel > 20 && nBattryLevel <= 40) {
            return 2;
        } else if (nBattryLevel > 40 && nBattryLevel <= 60) {
            return 3;
        } else if (nBattryLevel > 60 && nBattryLevel <= 80) {
            return 4;
        } else if (nBattryLevel > 80 && nBattryLevel <= 100) {
            return 5;
        } else {
            return 0;
        }


    }
}
