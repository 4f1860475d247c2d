/*
 * Shows up to sixteen live camera feeds in a landscape grid that switches between 1, 4, 8 and 16
 * cells. Four index-aligned lists of views describe each cell, and entry i of the device list
 * starts out bound to cell i. A cell's OpenGL view carries the did of the camera it shows as its
 * tag, and its status icon carries the cell state and the did as two keyed tags. Connection
 * callbacks from the camera manager are moved onto the UI thread before they update device status
 * and cells. Shrinking the grid stores the dropped cameras in hiddenCameras, from which larger
 * grids, the empty-cell picker and long-press removal restore or add entries.
 */
package com.belsato.hapseemate;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belsato.hapseemate.adapter.CameraPickDialog;
import com.belsato.hapseemate.adapter.ConfirmDialog;
import com.belsato.hapseemate.adapter.LoadingDialog;
import com.belsato.hapseemate.commutil.CommonUtil;
import com.belsato.hapseemate.commutil.DensityUtils;
import com.belsato.hapseemate.device.DeviceInfo;
import com.belsato.hapseemate.registry.DeviceRegistry;
import com.belsato.hapseemate.util.ToastUtil;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.ixrelor.ipcam.lib.control.Ret_Cmd;
import com.ixrelor.ipcam.lib.intface.RealLiveInfoInterface;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.OpenGLCameraView;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.CameraEventListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click and long-click listener for the layout buttons and status icons, as the camera
 * manager's connection and command callback, and as the event listener of every GL view.
 */
public class MultiViewActivity extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener, IpCamInterFace, RealLiveInfoInterface, CameraEventListener {

    private ImageButton btnOneView, btnFourView, btnEightView, btnSixteenView, btnBack;
    private LinearLayout changeViewLayout;
    private ImageButton btnShowChangeView;

    /**
     * Button of the layout now in use; it stays hidden while selected. It starts as the 16-cell
     * button to match the default gridCount.
     */
    private ImageButton selectedViewButton;
    /**
     * Display size read once in onCreate. setGridSize derives every cell and icon size from these
     * two values.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * A new picker is built for each tap on an empty cell, and its onPick callback dismisses it
     * through this field.
     */
    private CameraPickDialog cameraPicker;

    //摄像头列表试图
    List<OpenGLCameraView> cameraViews = new ArrayList<>();

    //摄像头连接状态列表
    List<ImageView> statusIcons = new ArrayList<>();

    //摄像头布局列表
    List<RelativeLayout> cellLayouts = new ArrayList<>();

    //摄像头名字列表
    List<TextView> statusTexts = new ArrayList<>();

    //摄像头设备列表
    List<DeviceInfo> devices = new ArrayList<>();

    //netsdk
    private IpCamManager camManager = null;

    private LoadingDialog adapter = null;

    //格子数量 (默认显示16个)
    private int gridCount = 16;

    /**
     * Receives the command responses that onCmdIn posts, on the thread whose looper this Handler
     * was built with. It unpacks the did and payload from the Bundle and looks the device up.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle b = msg.getData();
            byte[] resp = b.getByteArray("resp");
            String did = b.getString("did");
            // A did with no registered device ends handling here.
            DeviceInfo ds = DeviceRegistry.getDevice(did);
            if (ds == null) {
                return;
            }
        }
    };

    private long lastSwitchTime = 0;

    //隐藏的摄像的列表
    public List<Map<String,String>> hiddenCameras = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtil.setupWindow(this, true);
        // Without a manager instance the activity shows a toast and returns before it sets a
        // layout, binds views or registers callbacks.
        camManager = IpCamManager.getInstance();
        if (camManager == null) {
            ToastUtil.show(MultiViewActivity.this, getString(R.string.init_fail));
            return;
        }

        // Registers for connection and command callbacks. onResume registers again and onPause
        // removes the registration.
        camManager.setIpCamInterFace(this);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        // The navigation bar height is added so the height covers the full display, not only the
        // area the metrics report.
        screenHeight = displayMetrics.heightPixels + DensityUtils.getNavigationBarHeight(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_multi_view);
        // initViews must run first: it fills the four 16-entry view lists and pads devices, and
        // both loops below index them by cell.
        initViews();
        // Quarter sizes match the default 16-cell grid. For example, a 1080 by 1920 measurement
        // gives 270 and 480. Note that setAutoSize receives height before width here.
        int width = screenWidth / 4;
        int height = screenHeight / 4;

        for (int i = 0; i < cameraViews.size(); i++) {
            OpenGLCameraView cameraView = cameraViews.get(i);
            cameraView.setIsSupportZoom(false);
            // 绑定摄像头设备列表 和 视图列表
            DeviceInfo deviceInfo = devices.get(i);
            // For a cell with a device, hardware decoding is switched on and the view is bound to
            // the device's P2P API and registered as its frame receiver. The did is stored as the
            // view tag so findCellIndex can find the cell. Status 2 clears the label; any other
            // status shows the name followed by the disconnected text.
            if (deviceInfo != null) {
                camManager.setRealLiveInfoInterface(deviceInfo.did, this);
                camManager.useHardWayDecode(deviceInfo.did, 1);
                cameraView.initView(camManager.getP2pApi(deviceInfo.did));
                cameraView.setAutoSize(height, width, false);
                camManager.getP2pApi(deviceInfo.did).setFrameChangeInterface(cameraView);
                cameraView.setOpenGLCamraInterface(this);
                cameraView.setTag(deviceInfo.did);  //给视图设置did
                if (deviceInfo.status == 2) {
                    statusTexts.get(i).setText("");
                } else {
                    statusTexts.get(i).setText(deviceInfo.name + " " + getString(R.string.connstus_disconnect));
                }
            } else {
                // An empty cell gets a view with no P2P API, a null tag and the "none" label.
                cameraView.setAutoSize(height, width, false);
                cameraView.initView();
                cameraView.setOpenGLCamraInterface(this);
                cameraView.setTag(null);
                statusTexts.get(i).setText(getString(R.string.none));
            }
        }


        // 绑定状态图标和设备列表
        for (int i = 0; i < devices.size(); i++) {
            // Icon tag1 holds the cell state that onClick and onLongClick read: 2 means no camera
            // (also used for hidden devices), 0 means status 2 with the icon hidden, and 1 means
            // the offline image is shown. Tag2 holds the did, or null for an empty cell.
            DeviceInfo deviceInfo = devices.get(i);
            if (deviceInfo == null || isHidden(deviceInfo.did)) {
                statusIcons.get(i).setImageResource(R.drawable.gl_no_cam);
                statusIcons.get(i).setTag(R.id.mutl_iv_tag1, 2);
                statusIcons.get(i).setTag(R.id.mutl_iv_tag2, null);
            } else {
                if (deviceInfo.status == 2) {
                    statusIcons.get(i).setVisibility(View.GONE);
                    statusIcons.get(i).setTag(R.id.mutl_iv_tag1, 0);
                    statusIcons.get(i).setTag(R.id.mutl_iv_tag2, deviceInfo.did);
                } else {
                    statusIcons.get(i).setImageResource(R.drawable.gl_cam_offline);
                    statusIcons.get(i).setTag(R.id.mutl_iv_tag1, 1);
                    statusIcons.get(i).setTag(R.id.mutl_iv_tag2, deviceInfo.did);
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    //初始化控件
    private void initViews() {
        // Order matters: position i must be the same cell in all four lists (gl_i, iv_i, rl_i,
        // tv_i), because every other method indexes the lists together.
        cameraViews.add((OpenGLCameraView) findViewById(R.id.gl_1));
        cameraViews.add((OpenGLCameraView) findViewById(R.id.gl_2));
        cameraViews.add((OpenGLCameraView) findViewById(R.id.gl_3));
        cameraViews.add((OpenGLCameraView) findViewById(R.id.gl_4));
        cameraViews.add((OpenGLCameraView) findViewById(R.id.gl_5));
        cameraViews.add((OpenGLCameraView) findViewById(R.id.gl_6));
        cameraViews.add((OpenGLCameraView) findViewById(R.id.gl_7));
        cameraViews.add((OpenGLCameraView) findViewById(R.id.gl_8));
        cameraViews.add((OpenGLCameraView) findViewById(R.id.gl_9));
        cameraViews.add((OpenGLCameraView) findViewById(R.id.gl_10));
        cameraViews.add((OpenGLCameraView) findViewById(R.id.gl_11));
        cameraViews.add((OpenGLCameraView) findViewById(R.id.gl_12));
        cameraViews.add((OpenGLCameraView) findViewById(R.id.gl_13));
        cameraViews.add((OpenGLCameraView) findViewById(R.id.gl_14));
        cameraViews.add((OpenGLCameraView) findViewById(R.id.gl_15));
        cameraViews.add((OpenGLCameraView) findViewById(R.id.gl_16));

        //初始化状态图标控件列表
        statusIcons.add((ImageView) findViewById(R.id.iv_1));
        statusIcons.add((ImageView) findViewById(R.id.iv_2));
        statusIcons.add((ImageView) findViewById(R.id.iv_3));
        statusIcons.add((ImageView) findViewById(R.id.iv_4));
        statusIcons.add((ImageView) findViewById(R.id.iv_5));
        statusIcons.add((ImageView) findViewById(R.id.iv_6));
        statusIcons.add((ImageView) findViewById(R.id.iv_7));
        statusIcons.add((ImageView) findViewById(R.id.iv_8));
        statusIcons.add((ImageView) findViewById(R.id.iv_9));
        statusIcons.add((ImageView) findViewById(R.id.iv_10));
        statusIcons.add((ImageView) findViewById(R.id.iv_11));
        statusIcons.add((ImageView) findViewById(R.id.iv_12));
        statusIcons.add((ImageView) findViewById(R.id.iv_13));
        statusIcons.add((ImageView) findViewById(R.id.iv_14));
        statusIcons.add((ImageView) findViewById(R.id.iv_15));
        statusIcons.add((ImageView) findViewById(R.id.iv_16));

        //初始化布局控件列表
        cellLayouts.add((RelativeLayout) findViewById(R.id.rl_1));
        cellLayouts.add((RelativeLayout) findViewById(R.id.rl_2));
        cellLayouts.add((RelativeLayout) findViewById(R.id.rl_3));
        cellLayouts.add((RelativeLayout) findViewById(R.id.rl_4));
        cellLayouts.add((RelativeLayout) findViewById(R.id.rl_5));
        cellLayouts.add((RelativeLayout) findViewById(R.id.rl_6));
        cellLayouts.add((RelativeLayout) findViewById(R.id.rl_7));
        cellLayouts.add((RelativeLayout) findViewById(R.id.rl_8));
        cellLayouts.add((RelativeLayout) findViewById(R.id.rl_9));
        cellLayouts.add((RelativeLayout) findViewById(R.id.rl_10));
        cellLayouts.add((RelativeLayout) findViewById(R.id.rl_11));
        cellLayouts.add((RelativeLayout) findViewById(R.id.rl_12));
        cellLayouts.add((RelativeLayout) findViewById(R.id.rl_13));
        cellLayouts.add((RelativeLayout) findViewById(R.id.rl_14));
        cellLayouts.add((RelativeLayout) findViewById(R.id.rl_15));
        cellLayouts.add((RelativeLayout) findViewById(R.id.rl_16));

        //初始化摄像头名字控制列表
        statusTexts.add((TextView) findViewById(R.id.tv_1));
        statusTexts.add((TextView) findViewById(R.id.tv_2));
        statusTexts.add((TextView) findViewById(R.id.tv_3));
        statusTexts.add((TextView) findViewById(R.id.tv_4));
        statusTexts.add((TextView) findViewById(R.id.tv_5));
        statusTexts.add((TextView) findViewById(R.id.tv_6));
        statusTexts.add((TextView) findViewById(R.id.tv_7));
        statusTexts.add((TextView) findViewById(R.id.tv_8));
        statusTexts.add((TextView) findViewById(R.id.tv_9));
        statusTexts.add((TextView) findViewById(R.id.tv_10));
        statusTexts.add((TextView) findViewById(R.id.tv_11));
        statusTexts.add((TextView) findViewById(R.id.tv_12));
        statusTexts.add((TextView) findViewById(R.id.tv_13));
        statusTexts.add((TextView) findViewById(R.id.tv_14));
        statusTexts.add((TextView) findViewById(R.id.tv_15));
        statusTexts.add((TextView) findViewById(R.id.tv_16));

        // Status icons take both taps and long presses, and the tags set on them decide what each
        // gesture does.
        for (ImageView iv : statusIcons) {
            iv.setOnClickListener(this);
            iv.setOnLongClickListener(this);
        }
        btnOneView = (ImageButton) findViewById(R.id.ibtn_one_view);
        btnFourView = (ImageButton) findViewById(R.id.ibtn_four_view);
        btnEightView = (ImageButton) findViewById(R.id.ibtn_eight_view);
        btnSixteenView = (ImageButton) findViewById(R.id.ibtn_sixteen_view);
        btnBack = (ImageButton) findViewById(R.id.ibtn_back);

        // The initial selection matches gridCount's default of 16. selectViewButton swaps
        // visibility only when a different button is chosen.
        selectedViewButton = btnSixteenView;

        btnOneView.setOnClickListener(this);
        btnFourView.setOnClickListener(this);
        btnEightView.setOnClickListener(this);
        btnSixteenView.setOnClickListener(this);
        btnBack.setOnClickListener(this);

        changeViewLayout = (LinearLayout) findViewById(R.id.ll_change_view);
        btnShowChangeView = (ImageButton) findViewById(R.id.ibtn_show_change_view);
        btnShowChangeView.setOnClickListener(this);

        // 加载设备列表，不足16个时用空位补齐
        devices = DeviceRegistry.getDeviceList();
        if (devices.size() < 16) {
            for (int i = devices.size(); i < 16; i++) {
                devices.add(null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_show_change_view:
                // Slides the layout switcher in. The toggle button hides when the animation
                // starts, and the switcher becomes visible only when it ends.
                Animation showAnim = AnimationUtils.loadAnimation(this, R.anim.anim_right_to_left_in);
                changeViewLayout.clearAnimation();
                showAnim.reset();
                changeViewLayout.setAnimation(showAnim);
                showAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        btnShowChangeView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        changeViewLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                break;
            case R.id.ibtn_back:
                // Back does not leave the activity. It slides the switcher out, then hides it and
                // shows the toggle button again when the animation ends.
                Animation hideAnim = AnimationUtils.loadAnimation(this, R.anim.anim_left_to_right_out);
                changeViewLayout.clearAnimation();
                hideAnim.reset();
                changeViewLayout.setAnimation(hideAnim);
                hideAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        changeViewLayout.setVisibility(View.GONE);
                        btnShowChangeView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                break;

            case R.id.ibtn_one_view:
                // resetCellsFrom(1) stops and stores every camera outside cell 0 before the grid
                // shrinks to a single cell.
                resetCellsFrom(1);
                selectViewButton(btnOneView);
                setGridSize(1);
                break;

            case R.id.ibtn_four_view:
                // gridCount still holds the old size here, because selectViewButton updates it
                // only afterwards. That order decides whether cells are removed or restored. For
                // example, from 16, cells 4 to 15 are reset; from 1, stored cameras with glindex
                // below 4 come back.
                if (gridCount > 4) {
                    resetCellsFrom(4);
                } else {
                    restoreHiddenCameras(4);
                }
                selectViewButton(btnFourView);
                setGridSize(4);
                break;

            case R.id.ibtn_eight_view:
                // Same rule for eight cells: from 16, cells 8 to 15 are reset; from 1 or 4, stored
                // cameras with glindex 0 to 7 are shown again.
                if (gridCount > 8) {
                    resetCellsFrom(8);
                } else {
                    restoreHiddenCameras(8);
                }
                selectViewButton(btnEightView);
                setGridSize(8);
                break;

            case R.id.ibtn_sixteen_view:
                // Sixteen is the largest grid, so nothing needs resetting. Every stored entry with
                // flg "1" has glindex below 16, so all of them are restored.
                restoreHiddenCameras(16);
                selectViewButton(btnSixteenView);
                setGridSize(16);
                break;

            case R.id.iv_1:
            case R.id.iv_2:
            case R.id.iv_3:
            case R.id.iv_4:
            case R.id.iv_5:
            case R.id.iv_6:
            case R.id.iv_7:
            case R.id.iv_8:
            case R.id.iv_9:
            case R.id.iv_10:
            case R.id.iv_11:
            case R.id.iv_12:
            case R.id.iv_13:
            case R.id.iv_14:
            case R.id.iv_15:
            case R.id.iv_16:
                // Tag1 is the cell state kept up to date wherever icons change. 1 shows a
                // connecting toast, 2 opens the camera picker, and 0 does nothing.
                int status = Integer.parseInt(v.getTag(R.id.mutl_iv_tag1).toString());
                if (status == 1) {  //未连接
                    ToastUtil.show(MultiViewActivity.this, getString(R.string.connstus_connecting));
                } else if (status == 2) {   //没有摄像头
                    //显示选择对话框
                    if(hiddenCameras.size() == 0) {
                        ToastUtil.show(MultiViewActivity.this,"没有可以添加的摄像头了");
                        return;
                    }
                    // The cell index is captured before the dialog opens, so the pick fills the
                    // tapped cell.
                    final int cellIndex = indexOfIconId(v.getId());
                    cameraPicker = new CameraPickDialog() {
                        @Override
                        public void onPick(int index) {
                            // An index of -1 means nothing was chosen, and the dialog stays open.
                            // A valid pick shows the camera in the tapped cell, then drops its
                            // entry from hiddenCameras so it cannot be picked again.
                            if(index == -1) {
                                ToastUtil.show(MultiViewActivity.this,"你还没有选择摄像头");
                                return;
                            }
                            Map<String, String> item = hiddenCameras.get(index);
                            String did = item.get("did");
                            showCameraInCell(did,cellIndex);
                            hiddenCameras.remove(hiddenCameras.get(index));
                            cameraPicker.dismiss();
                        }
                    };
                    cameraPicker.show(this, hiddenCameras);
                }
                break;
        }
    }

    /**
     * Linear search over the status icons by view id; returns -1 when no icon has that id.
     */
    public int indexOfIconId(int iconId) {
        for (int i = 0; i < statusIcons.size(); i++) {
            if (statusIcons.get(i).getId() == iconId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Shows the first cellCount cells and hides the rest, resizes each visible icon and GL view,
     * then rewrites the placement of cells 3 and 4. The width is taken from screenHeight and the
     * height from screenWidth. Only 1, 4, 8 and 16 resize anything; other counts only change
     * visibility.
     */
    public void setGridSize(int cellCount) {
        for (int i = 0; i < cellLayouts.size(); i++) {
            RelativeLayout cell = cellLayouts.get(i);
            if (i < cellCount) {
                cell.setVisibility(View.VISIBLE);
                if (cellCount == 1) {
                    // One cell fills the whole area. Four cells use halves: with screenWidth 1080
                    // and screenHeight 1920, each icon is 960 wide and 540 high.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) statusIcons.get(i).getLayoutParams();
                    params.width = screenHeight;
                    params.height = screenWidth;
                    statusIcons.get(i).setLayoutParams(params);
                    cameraViews.get(i).setAutoSize(screenHeight, screenWidth, false);
                } else if (cellCount == 4) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) statusIcons.get(i).getLayoutParams();
                    params.width = screenHeight * 1 / 2;
                    params.height = screenWidth * 1 / 2;
                    statusIcons.get(i).setLayoutParams(params);
                    cameraViews.get(i).setAutoSize(screenHeight * 1 / 2, screenWidth * 1 / 2, false);
                } else if (cellCount == 8) {
                    // In the 8-cell layout, cell 0 is the large view: 3/4 of each dimension plus
                    // 8, so 1920 and 1080 give 1448 by 818. The other seven cells get quarters,
                    // 480 by 270.
                    if (i == 0) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) statusIcons.get(i).getLayoutParams();
                        params.width = screenHeight * 3 / 4 + 8;
                        params.height = screenWidth * 3 / 4 + 8;
                        statusIcons.get(i).setLayoutParams(params);
                        cameraViews.get(i).setAutoSize(screenHeight * 3 / 4 + 8, screenWidth * 3 / 4 + 8, false);
                    } else {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) statusIcons.get(i).getLayoutParams();
                        params.width = screenHeight * 1 / 4;
                        params.height = screenWidth * 1 / 4;
                        statusIcons.get(i).setLayoutParams(params);
                        cameraViews.get(i).setAutoSize(screenHeight * 1 / 4, screenWidth * 1 / 4, false);
                    }
                } else if (cellCount == 16) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) statusIcons.get(i).getLayoutParams();
                    params.width = screenHeight * 1 / 4;
                    params.height = screenWidth * 1 / 4;
                    statusIcons.get(i).setLayoutParams(params);
                    cameraViews.get(i).setAutoSize(screenHeight * 1 / 4, screenWidth * 1 / 4, false);
                }
            } else {
                cell.setVisibility(View.GONE);
            }
        }

        // 布局第3， 4号格子
        if (cellCount == 4) {
            // Four cells: cell 3 goes below cell 1 at the left edge and cell 4 below cell 1, right
            // of cell 3, which gives a 2x2 square.
            RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) cellLayouts.get(2).getLayoutParams();
            layoutParams3.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
            layoutParams3.addRule(RelativeLayout.RIGHT_OF, 0);
            layoutParams3.addRule(RelativeLayout.BELOW, R.id.rl_1);
            layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            cellLayouts.get(2).setLayoutParams(layoutParams3);

            RelativeLayout.LayoutParams layoutParams4 = (RelativeLayout.LayoutParams) cellLayouts.get(3).getLayoutParams();
            layoutParams4.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
            layoutParams4.addRule(RelativeLayout.RIGHT_OF, 0);
            layoutParams4.addRule(RelativeLayout.BELOW, R.id.rl_1);
            layoutParams4.addRule(RelativeLayout.RIGHT_OF, R.id.rl_3);
            cellLayouts.get(3).setLayoutParams(layoutParams4);
        } else if (cellCount == 8) {
            // Eight cells: cells 3 and 4 stack below cell 2 and to the right of the large cell 1.
            RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) cellLayouts.get(2).getLayoutParams();
            layoutParams3.addRule(RelativeLayout.BELOW , 0);
            layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            layoutParams3.addRule(RelativeLayout.RIGHT_OF, 0);
            layoutParams3.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
            layoutParams3.addRule(RelativeLayout.BELOW, R.id.rl_2);
            layoutParams3.addRule(RelativeLayout.RIGHT_OF, R.id.rl_1);
            cellLayouts.get(2).setLayoutParams(layoutParams3);

            RelativeLayout.LayoutParams layoutParams4 = (RelativeLayout.LayoutParams) cellLayouts.get(3).getLayoutParams();
            layoutParams4.addRule(RelativeLayout.BELOW , 0);
            layoutParams4.addRule(RelativeLayout.RIGHT_OF, 0);
            layoutParams4.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
            layoutParams4.addRule(RelativeLayout.BELOW, R.id.rl_3);
            layoutParams4.addRule(RelativeLayout.RIGHT_OF, R.id.rl_1);
            cellLayouts.get(3).setLayoutParams(layoutParams4);
        }
        else if (cellCount == 16) {
            // Sixteen cells: cells 3 and 4 return to cell 1's row, bottom-aligned with it, to the
            // right of cells 2 and 3 in turn.
            RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) cellLayouts.get(2).getLayoutParams();
            layoutParams3.addRule(RelativeLayout.BELOW , 0);
            layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            layoutParams3.addRule(RelativeLayout.RIGHT_OF, 0);
            layoutParams3.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.rl_1);
            layoutParams3.addRule(RelativeLayout.RIGHT_OF, R.id.rl_2);
            cellLayouts.get(2).setLayoutParams(layoutParams3);

            RelativeLayout.LayoutParams layoutParams4 = (RelativeLayout.LayoutParams) cellLayouts.get(3).getLayoutParams();
            layoutParams4.addRule(RelativeLayout.BELOW , 0);
            layoutParams4.addRule(RelativeLayout.RIGHT_OF, 0);
            layoutParams4.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.rl_1);
            layoutParams4.addRule(RelativeLayout.RIGHT_OF, R.id.rl_3);
            cellLayouts.get(3).setLayoutParams(layoutParams4);
        }
    }

    /**
     * Re-shows the previously selected button, hides the new one and sets gridCount from its id.
     * Choosing the button already selected returns early and leaves everything as it is.
     */
    public void selectViewButton(ImageButton btnClick) {
        if (selectedViewButton == btnClick) {
            return;
        }
        selectedViewButton.setVisibility(View.VISIBLE);
        selectedViewButton = btnClick;
        selectedViewButton.setVisibility(View.GONE);

        switch (selectedViewButton.getId()) {
            case R.id.ibtn_one_view:
                gridCount = 1;
                break;
            case R.id.ibtn_four_view:
                gridCount = 4;
                break;
            case R.id.ibtn_eight_view:
                gridCount = 8;
                break;
            case R.id.ibtn_sixteen_view:
                gridCount = 16;
                break;
        }
    }

    //设置摄像头离线
    private void setCameraOffline(final String did) {
        // findCellIndex must run before the view tag is cleared below, because the tag is the only
        // link from did to cell.
        int cameraIconIndex = findCellIndex(did);
        DeviceInfo deviceInfo = DeviceRegistry.getDevice(did);
        // Only a device still at status 2 has video to stop. Reading is turned off and frames are
        // detached before the view is untagged.
        if (deviceInfo.status == 2) {
            camManager.readVideo(did, false, (byte) 0, (byte) 0);
            camManager.getP2pApi(did).setFrameChangeInterface(null);
            if (cameraIconIndex != -1) {
                cameraViews.get(cameraIconIndex).setTag(null);
            }
        }
        // The offline icon with tag1 1 keeps the did in tag2, so a long press can still offer to
        // remove the camera.
        if (cameraIconIndex != -1) {
            statusIcons.get(cameraIconIndex).setVisibility(View.VISIBLE);
            statusIcons.get(cameraIconIndex).setImageResource(R.drawable.gl_cam_offline);
            statusIcons.get(cameraIconIndex).setTag(R.id.mutl_iv_tag1, 1);
            statusIcons.get(cameraIconIndex).setTag(R.id.mutl_iv_tag2, did);
        }
    }

    private void clearCamera(final String did) {
        // Stops the device's video if it is at status 2, then empties the cell's view tag and sets
        // its label to "none". The icon is left for the caller to change, as onLongClick does.
        int cameraIconIndex = findCellIndex(did);
        DeviceInfo deviceInfo = DeviceRegistry.getDevice(did);
        if (deviceInfo.status == 2) {
            camManager.readVideo(did, false, (byte) 0, (byte) 0);
            camManager.getP2pApi(did).setFrameChangeInterface(null);
        }
        if (cameraIconIndex != -1) {
            cameraViews.get(cameraIconIndex).setTag(null);
            statusTexts.get(cameraIconIndex).setText(getString(R.string.none));
        }
    }

    public void showCameraInCell(String did, int index) {
        // An index of -1 from findCellIndex or indexOfIconId means there is no cell, and nothing
        // changes.
        if(index == -1) return;
        OpenGLCameraView cameraView = cameraViews.get(index);
        if(cameraView == null) return;
        // The frame receiver and tag are bound first, so findCellIndex sees this cell whatever the
        // device's status.
        camManager.getP2pApi(did).setFrameChangeInterface(cameraView);
        cameraView.setTag(did);

        //查看摄像头的状态来绑定状态图标
        DeviceInfo deviceInfo = DeviceRegistry.getDevice(did);
        // At status 2 the label and icon are cleared, reading starts and the view begins
        // rendering; tag1 0 makes later taps do nothing.
        if (deviceInfo != null && deviceInfo.status == 2) {
            statusTexts.get(index).setText("");
            statusIcons.get(index).setVisibility(View.GONE);
            camManager.readVideo(did, true, (byte) 0, (byte) 0);
            cameraView.startVideo(camManager.getP2pApi(did), true);
            statusIcons.get(index).setTag(R.id.mutl_iv_tag1, 0);
        } else {
            // Any other status shows the offline icon and the name plus the disconnected text;
            // tag1 1 makes taps report connecting.
            statusTexts.get(index).setText(deviceInfo.name + " " + getString(R.string.connstus_disconnect));
            statusIcons.get(index).setVisibility(View.VISIBLE);
            statusIcons.get(index).setImageResource(R.drawable.gl_cam_offline);
            statusIcons.get(index).setTag(R.id.mutl_iv_tag1, 1);
        }
        // Tag2 is set in both branches, so the icon always names the camera it belongs to.
        statusIcons.get(index).setTag(R.id.mutl_iv_tag2, did);
    }

    // 根据摄像头ID查找显示它的视图位置，找不到返回-1
    public int findCellIndex(String did) {
        // Empty cells carry a null tag and are skipped. The first view whose tag string equals the
        // did wins; otherwise the result is -1.
        int index = -1;
        for (int i = 0; i < cameraViews.size(); i++) {
            OpenGLCameraView cameraView = cameraViews.get(i);
            if (cameraView.getTag() == null) {
                continue;
            }
            if (cameraView.getTag().toString().equals(did)) {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public void onConnect(P2p_Action_Response p2p_Action_Response) {
        if (p2p_Action_Response != null) {
            final String did = p2p_Action_Response.did;
            Bundle b = new Bundle();
            b.putString("did", did);
            b.putByteArray("resp", null);
            // DeviceInfo and view changes are posted with runOnUiThread, so they run on the main
            // thread whichever thread delivers the callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DeviceInfo ds = DeviceRegistry.getDevice(did);
                    if (ds == null) {
                        return;
                    }
                    // ret_Connect drives the device status. 0 sets status 0 and marks the cell
                    // offline, 1 sets status 1, 2 picks a status by device type and refreshes the
                    // cell, and 3 sets status 3 and reconnects. Other values are ignored.
                    switch (p2p_Action_Response.ret_Connect) {
                        case 0:
                            ds.status = 0;
                            setCameraOffline(ds.did);
                            break;
                        case 1:
                            ds.status = 1;
                            break;
                        case 2: {
                            // Types "00", "B1" and "C1" go straight to status 2. Type "A1" stays
                            // at 1 and sends a command carrying its password encoded by
                            // ToastUtil.cmdAuth. Any other type keeps its previous status.
                            if ("00".equals(ds.type)) {
                                ds.status = 2;
                            } else if ("A1".equals(ds.type)) {
                                ds.status = 1;
                                CMD_Head cmd_head = new CMD_Head(did, 0, 16,
                                        ToastUtil.cmdAuth.encode(ds.password.getBytes()));
                                camManager.sendCmd(cmd_head);
                            } else if ("B1".equals(ds.type) || "C1".equals(ds.type)) {
                                ds.status = 2;
                            }

                            // A device not shown in any cell yields -1, and showCameraInCell then
                            // returns without changes.
                            int position = findCellIndex(ds.did);
                            showCameraInCell(ds.did, position);
                            break;
                        }
                        case 3:
                            ds.status = 3;
                            // The existing session is dropped before connecting again with the
                            // stored password.
                            camManager.disConnect(ds.did);
                            camManager.connect(ds.did, ds.password);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void onCmdIn(P2p_Action_Response p2p_Action_Response) {
        // Forwards the command payload to handler. The did and data go into the Bundle, and the
        // first ioCtrlType value becomes msg.what, so ioCtrlType must have at least one element.
        if (p2p_Action_Response != null) {
            Ret_Cmd ret = p2p_Action_Response.ret_CmdIn;
            byte[] data = ret.data;
            int[] resp = ret.ioCtrlType;
            String did = p2p_Action_Response.did;
            Bundle b = new Bundle();
            b.putString("did", did);
            b.putByteArray("resp", data);
            Message msg = handler.obtainMessage();
            msg.what = resp[0];
            msg.setData(b);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onLiveInfo(int progress, int live) {
        // do nothing
    }

    @Override
    public void onFrameBitmap(Bitmap bitmap) {
        // do nothing
    }

    @Override
    public void onViewClick(View view, final String did) {
        if (gridCount != 8) return;
        long currentTime = (new Date()).getTime();
        // Switching is throttled to once every 10000 ms. For example, a previous switch at 50000
        // and a tap at 57000 gives 7000, so a toast is shown and nothing changes. The time is
        // recorded only when a switch proceeds.
        if (currentTime - lastSwitchTime < 10000) {
            ToastUtil.show(this, getString(R.string.switch_too_frequently));
            return;
        }
        lastSwitchTime = currentTime;
        // This is the tapped camera's cell, found by its did before any tags change.
        final int cameraViewIndex = findCellIndex(did);
        String preDid;
        if (cameraViews.get(0).getTag() == null) {
            preDid = "";
        } else {
            preDid = cameraViews.get(0).getTag().toString();
        }

        // If cell 0 is empty, the camera moves there and the tapped cell becomes empty, with the
        // no-camera icon and tag1 2.
        if (TextUtils.isEmpty(preDid)) {
            statusIcons.get(0).setVisibility(View.GONE);
            statusIcons.get(0).setTag(R.id.mutl_iv_tag1, 0);
            statusIcons.get(0).setTag(R.id.mutl_iv_tag2, did);

            cameraViews.get(0).setTag(did);
            camManager.getP2pApi(did).setFrameChangeInterface(cameraViews.get(0));
            statusTexts.get(0).setText("");

            cameraViews.get(cameraViewIndex).setTag(null);
            statusIcons.get(cameraViewIndex).setVisibility(View.VISIBLE);
            statusIcons.get(cameraViewIndex).setImageResource(R.drawable.gl_no_cam);
            statusIcons.get(cameraViewIndex).setTag(R.id.mutl_iv_tag1, 2);
            statusIcons.get(cameraViewIndex).setTag(R.id.mutl_iv_tag2, null);

        } else {
            // If cell 0 is occupied, the two dids trade places. Each view is re-pointed with
            // refreshDid, becomes its device's frame receiver and takes the new tag. reGetIFrame
            // is requested for both devices.
            DeviceInfo preDev = DeviceRegistry.getDevice(preDid);

            camManager.reGetIFrame(did);
            cameraViews.get(0).refreshDid(did);
            camManager.getP2pApi(did).setFrameChangeInterface(cameraViews.get(0));
            cameraViews.get(0).setTag(did);
            statusIcons.get(0).setTag(R.id.mutl_iv_tag2, did);
            // When the device leaving cell 0 is not at status 2, cell 0's icon and label are
            // cleared, and the tapped cell shows the offline icon with that device's name.
            if (preDev.status != 2) {
                statusIcons.get(0).setVisibility(View.GONE);
                statusTexts.get(0).setText("");
            }
            camManager.reGetIFrame(preDid);
            cameraViews.get(cameraViewIndex).refreshDid(preDid);
            camManager.getP2pApi(preDid).setFrameChangeInterface(cameraViews.get(cameraViewIndex));
            cameraViews.get(cameraViewIndex).setTag(preDid);
            statusIcons.get(cameraViewIndex).setTag(R.id.mutl_iv_tag2, preDid);
            if (preDev.status != 2) {
                statusIcons.get(cameraViewIndex).setVisibility(View.VISIBLE);
                statusIcons.get(cameraViewIndex).setImageResource(R.drawable.gl_cam_offline);
                statusTexts.get(cameraViewIndex).setText(DeviceRegistry.getDevice(preDid).name + " " + getString(R.string.connstus_disconnect));
            }
        }
    }

    @Override
    public void onNetworkControl(long p2p_netWork_Control) {

    }

    @Override
    public void onRestartVideo(String did) {
        // Restarts one camera's stream: reading stops and the view stops rendering, then after 300
        // ms the frame receiver is reattached and reading resumes. The delayed step runs through
        // handler. The did must be shown in a cell, since the index is used directly.
        final int postion = findCellIndex(did);
        camManager.readVideo(did, false, (byte) 0, (byte) 0);
        cameraViews.get(postion).startVideo(camManager.getP2pApi(did), false);
        final String finalDid = did;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                camManager.getP2pApi(finalDid).setFrameChangeInterface(cameraViews.get(postion));
                camManager.readVideo(finalDid, true, (byte) 0, (byte) 0);
            }
        }, 300);
    }

    @Override
    protected void onDestroy() {
        // Each of the sixteen views releases its GL resources when the activity is destroyed.
        super.onDestroy();
        //退出页面时释放所有视图的GL资源
        for (OpenGLCameraView cameraView : cameraViews) {
            cameraView.releaseGl();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers again because onPause removes this activity as the callback receiver.
        camManager.setIpCamInterFace(this);
        //状态为2（在线）且未隐藏的设备，重新开始读取视频
        for (int i = 0; i < devices.size(); i++) {
            DeviceInfo deviceInfo = devices.get(i);
            // A device's position in devices is used as its cell index. Empty positions and hidden
            // devices are skipped.
            if (deviceInfo == null || isHidden(deviceInfo.did)) continue;
            if (deviceInfo.status == 2) {
                camManager.readVideo(deviceInfo.did, true, (byte) 0, (byte) 0);
                String did = deviceInfo.did;
                cameraViews.get(i).startVideo(IpCamManager.getInstance().getP2pApi(did), true);
            }
        }
    }

    /**
     * Linear scan of hiddenCameras comparing each entry's "did" value; every entry added in this
     * class carries that key.
     */
    private boolean isHidden(String did) {
        boolean hide = false;
        for(Map<String,String> item: hiddenCameras) {
            if(item.get("did").equals(did)) {
                hide = true;
                break;
            }
        }
        return hide;
    }

    @Override
    protected void onPause() {
        // Reading and rendering stop for every non-null entry in devices, including hidden ones.
        // The callback registration is removed afterwards, so no connection events reach a paused
        // screen.
        super.onPause();
        // 停止所有设备的视频读取
        for (int i = 0; i < devices.size(); i++) {
            DeviceInfo deviceInfo = devices.get(i);
            if (deviceInfo == null) continue;
            camManager.readVideo(deviceInfo.did, false, (byte) 0, (byte) 0);
            String did = deviceInfo.did;
            cameraViews.get(i).startVideo(camManager.getP2pApi(did), false);
        }
        camManager.removeIpCamInterFace(this);
    }

    @Override
    public void onUpdateFpsAndOnlines(int onlines, int totals, int fps) {
        // do nothing
    }

    @Override
    public void onVideo(P2p_Action_Response p2p_Action_Response) {
        // do nothing
    }

    @Override
    public void onInitMp4Res(int initMp4Res) {
        // do nothing
    }

    @Override
    public void onLanSearch(ArrayList<LanSearchData> arrayList) {
        // do nothing
    }

    @Override
    public void onCmdOut(P2p_Action_Response p2p_Action_Response) {
        // do nothing
    }

    /**
     * Frees every cell from index upward: stops its video, detaches frames, hides its layout and
     * marks the icon empty. setGridSize then shows the cells that remain in range.
     */
    public void resetCellsFrom(int index) {
        for (int i = index; i < cameraViews.size(); i++) {
            OpenGLCameraView view = cameraViews.get(i);
            Object did = view.getTag();
            if (did != null) {
                camManager.readVideo(did.toString(), false, (byte) 0, (byte) 0);
                camManager.getP2pApi(did.toString()).setFrameChangeInterface(null);
                cellLayouts.get(i).setVisibility(View.GONE);
                statusIcons.get(i).setVisibility(View.VISIBLE);
                statusIcons.get(i).setImageResource(R.drawable.gl_no_cam);
                statusIcons.get(i).setTag(R.id.mutl_iv_tag1, 2);
                statusIcons.get(i).setTag(R.id.mutl_iv_tag2, null);
                statusTexts.get(i).setText(R.string.none);
                view.setTag(null);
                // Each stored camera gets flg "1" and its cell index as glindex, which
                // restoreHiddenCameras uses to put it back in the same cell.
                Map<String,String> item = new HashMap<>();
                item.put("name",DeviceRegistry.getDevice(did.toString()).name);
                item.put("did",did.toString());
                item.put("flg","1");
                item.put("glindex",String.valueOf(i));
                hiddenCameras.add(item);
            } else {
                // Cells already empty are only hidden and given the no-camera image; their tags
                // stay as they were.
                cellLayouts.get(i).setVisibility(View.GONE);
                statusIcons.get(i).setVisibility(View.VISIBLE);
                statusIcons.get(i).setImageResource(R.drawable.gl_no_cam);
            }
        }
    }

    /**
     * Shows again every stored camera with flg "1" whose glindex is below maxIndex. For example,
     * after 16 to 4, switching to 8 restores glindex 4 to 7 and keeps 8 to 15 stored. Entries with
     * flg "0" are never restored here.
     */
    public void restoreHiddenCameras(int maxIndex) {
        List<Map<String,String>> toBeRemoved = new ArrayList<>();
        for(Map<String,String> item: hiddenCameras) {
            if("1".equals(item.get("flg"))) {
               int index = Integer.parseInt(item.get("glindex"));
               String did = item.get("did");
               if(index < maxIndex) {
                   showCameraInCell(did,index);
                   toBeRemoved.add(item);
               }
            }
        }
        // Entries are removed after the loop, because removing from hiddenCameras while iterating
        // it would throw ConcurrentModificationException.
        hiddenCameras.removeAll(toBeRemoved);
    }

    @Override
    public boolean onLongClick(View v) {
        // Only cells in state 1, which show the offline icon, offer removal. Other states fall
        // through to return false.
        int status = Integer.parseInt(v.getTag(R.id.mutl_iv_tag1).toString());
        if(status == 1) {
            final String did = v.getTag(R.id.mutl_iv_tag2).toString();
            final int cellIndex = indexOfIconId(v.getId());
            if(!TextUtils.isEmpty(did)) {
                final ConfirmDialog dialog = new ConfirmDialog();
                dialog.show(this,
                        getText(R.string.dialog_hint).toString(),
                        "是否停止观看"+ DeviceRegistry.getDevice(did).name + "?",
                        getText(R.string.cancel).toString(),
                        getText(R.string.ok).toString(),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Confirming clears the camera and marks the cell empty with tag1
                                // 2, so a later tap opens the picker.
                                clearCamera(did);
                                statusIcons.get(cellIndex).setVisibility(View.VISIBLE);
                                statusIcons.get(cellIndex).setImageResource(R.drawable.gl_no_cam);
                                statusIcons.get(cellIndex).setTag(R.id.mutl_iv_tag1, 2);
                                statusIcons.get(cellIndex).setTag(R.id.mutl_iv_tag2, null);

                                Map<String, String> items = new HashMap<>();
                                items.put("name",DeviceRegistry.getDevice(did).name);
                                items.put("did", did);
                                // The entry is stored with flg "0", so the camera shows up in the
                                // picker but is not restored by a layout switch.
                                items.put("flg", "0"); // 0：切换布局时不自动恢复
                                items.put("glindex", String.valueOf(cellIndex));
                                hiddenCameras.add(items);
                                dialog.dismiss();
                            }
                        });
            }
        }
        // The long press is not reported as consumed.
        return false;
    }
}
