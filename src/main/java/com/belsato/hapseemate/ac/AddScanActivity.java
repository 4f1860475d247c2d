/*
 * Runs a camera QR scanner that reads a device or share code and then drives the add-device flow
 * that follows. Codes come from the live preview, where AddScanActivityHandler calls handleDecode,
 * or from a picked gallery image decoded in QrCodeAsyncTask. Both paths strip spaces and dispatch
 * on the "from" intent extra to onWave, addMode or onOther. addMode starts a follow-up add
 * activity with a request code, and devCodeDo turns the returned extras into a registered,
 * connecting CameraMate before returning the data with result code 100. Share codes go to
 * shareByQRCode, whose HTTP reply reaches mHandler, which stores the device and may start a push
 * mapping that MappingEvent answers.
 */
package com.belsato.hapseemate.ac;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.bean.Base_P2P_Api_Data;
import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.dialog.old.DialogMesg;
import com.belsato.hapseemate.ui.dialog.old.DialogSingleButtonMesg;
import com.belsato.hapseemate.ui.dialog.old.ProgressDialogMesg;
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox;
import com.belsato.own.app.OWN;
import com.belsato.own.app.Opera;
import com.belsato.own.app.Power;
import com.belsato.own.box.DeviceUtil;
import com.belsato.own.box.IoCtrl;
import com.belsato.own.box.LogBox;
import com.belsato.own.box.PreferBox;
import com.belsato.own.box.PushTools;
import com.belsato.own.box.StringBox;
import com.belsato.own.box.Util;
import com.belsato.own.md.db.Device;
import com.belsato.own.md.db.DeviceType;
import com.belsato.own.md.db.Mapping;
import com.belsato.own.md.mate.CameraMate;
import com.belsato.own.md.net.Dev;
import com.belsato.own.md.net.ToMap;
import com.belsato.own.md.old.GsonResultBean;
import com.belsato.own.net.MappingNet;
import com.belsato.own.net.UnMappingNet;
import com.belsato.own.net.base.OneResponse;
import com.belsato.own.net.httputil.AESUtil;
import com.belsato.own.net.httputil.HttpSyncPostUtil;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.Result;
import com.google.zxing.activity.GGGGUtil;
import com.google.zxing.camera.CameraManager;
import com.google.zxing.decode.QRCodeParseUtils;
import com.google.zxing.utils.AddScanActivityHandler;
import com.google.zxing.utils.InactivityTimer;
import com.gyf.immersionbar.ImmersionBar;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses warnings for ignored return values and for deprecated APIs used below, such as
 * AsyncTask, Vibrator.vibrate(long) and Resources.getColor(int).
 */
@SuppressWarnings({"ResultOfMethodCallIgnored", "deprecation"})
public class AddScanActivity extends AppCompatActivity implements SurfaceHolder.Callback, View.OnClickListener {
    // Values of the "from" intent extra read in onCreate. handleDecode and QrCodeAsyncTask switch
    // on them, and any unknown value falls through to the FROM_NET handling in onOther.
    public static final int FROM_NET = 0;
    public static final int FROM_WAVE = 1;
    public static final int FROM_ADDMODE = 2;
    private static final String TAG = "AddScanActivity";
    // onRequestPermissionsResult continues only when it sees this request code together with a
    // granted CAMERA result.
    private static final int CAMERA_REQUEST_CODE = 30855;
    // Used in two places. mHandler uses it as the Message.what of the share-by-QR HTTP reply.
    // onWave uses it as the request code for AddHotAiActivity, whose RESULT_OK data is passed
    // straight back to this screen's caller.
    private static final int req_qrcode_share = 1;
    // Request code for the gallery chooser opened from onPermission. Its result is resolved to a
    // file path and decoded off the main thread.
    private static final int REQUEST_CODE = 100;
    // Request codes for the follow-up add activities started by addMode. devCodeDo matches each of
    // them to its own registration branch.
    private static final int ai_add = 222;
    private static final int line_add = 333;
    private static final int ap_add = 111;
    private static final int gggg_add = 999;
    private SurfaceView scanPreview = null;
    private RelativeLayout scanContainer;
    private RelativeLayout scanCropView;
    private ImageView scanLine;
    private TextView text_tile;
    private ProgressDialogMesg progress_dialog;
    // Scan area in camera-frame coordinates. initCrop computes it once the camera is open, and
    // getCropRect exposes it. It is null until then.
    private Rect mCropRect = null;
    // True while the preview surface exists. surfaceCreated sets it and surfaceDestroyed clears
    // it, and every path that opens the camera driver checks it first.
    private boolean isHasSurface = false;
    private InactivityTimer inactivityTimer;
    private CameraManager cameraManager;
    // Decode loop tied to one open camera session. onPause quits it and sets it to null, so the
    // next initCamera(SurfaceHolder) builds a new one.
    private AddScanActivityHandler handler;
    private IpCamManager m_IpCamManager = null;
    private int from = FROM_NET;
    // Mirrors the torch state for the toggle. It is reset to false on pause and after every
    // decode, because the torch is switched off in both places.
    private boolean isFlashlightOpen;
    private ToggleButton capture_flashlight;
    private TextView tv_qrcode_notice;
    // Device id from the last scanned share code. mHandler uses it as the preference key prefix
    // and as the connection id, so devCodeDo sets it before calling shareByQRCode.
    private String did;
    private String photoPath;
    // Set from the sharedev extra. In onCreate it only changes the title and hides the notice
    // text.
    private boolean sharedev = false;
    // Device built from a decoded share code in devCodeDo. mHandler reads it when the share
    // request returns, so it is assigned before the request is sent.
    private CameraMate sharehost = null;
    // Device type used when a shared device is stored. onCreate seeds it, and addMode overwrites
    // it with the type chosen for the follow-up flow.
    private String deviceType;
    // Receives the share-by-QR reply under what == req_qrcode_share. msg.obj carries the JSON
    // body, and a null obj is reported as a network error.
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == req_qrcode_share) {
                if (msg.obj != null) {
                    Log.i("BelsaTo", "obj = " + msg.obj.toString());
                    Gson gson = new Gson();
                    // The body is parsed as a GsonResultBean whose data is an integer share id.
                    // The status string then picks a branch; for example, "-6" shows the
                    // expired-code dialog.
                    GsonResultBean<Integer> result = gson.fromJson(msg.obj.toString(), new TypeToken<GsonResultBean<Integer>>() {
                    }.getType());
                    if (result != null) {
                        if ("0".equals(result.getStatus())) {
                            // Push mapping is requested only for devices not in AP mode.
                            // MappingNet reports back through MappingEvent, which updates the
                            // stored push mappings for this did.
                            if (!sharehost.isApMode) {
                                new MappingNet(AddScanActivity.this, sharehost, new MappingEvent(AddScanActivity.this, sharehost));
                            }
                            // Per-device preference defaults keyed with the did as prefix. For
                            // example, did "X" gets "Xrecordduration" = 3, "X_switch" = 1 and
                            // "X_soundIndex" = 0.
                            PreferBox.putInt(did + "recordduration", 3);
                            PreferBox.putInt(did + "_switch", 1);
                            PreferBox.putInt(did + "_soundIndex", 0);
                            sharehost.isShareDevice = true;
                            // The device is persisted first so that the returned row id, narrowed
                            // from long to int, is on the CameraMate before it joins the shared
                            // camera list.
                            long id = Device.onAdd(sharehost.did, sharehost.pw, sharehost.isMobPush, deviceType, "IPC", sharehost.access, sharehost.isShareDevice, sharehost.masterAccount);
                            sharehost.id = (int) id;
                            // The integer in the reply's data becomes the share id kept on the
                            // device.
                            sharehost.shareDeviceId = result.getData();
                            OWN.own().getCameras().add(sharehost);
                            IpCamManager getinstance = IpCamManager.getInstance();
                            sharehost.setPlatForm("ppcs");
                            // A P2P API instance is created for the did with its device type. GGGG
                            // types and low-power cameras then get their own connect mode, and
                            // other types connect with the default.
                            Base_P2P_Api_Data api_data = new Base_P2P_Api_Data();
                            api_data.setDevType(sharehost.dev_type);
                            getinstance.initP2PApi(did, api_data);
                            if (GGGGUtil.isGGGGType(sharehost.dev_type)) {
                                getinstance.setconnectmodel(sharehost.did, 94);
                            } else if (DeviceUtil.isLowPowerCamera(sharehost)) {
                                getinstance.setconnectmodel(sharehost.did, 126);
                            }
                            getinstance.connect(did, sharehost.pw);
                            // The progress dialog closes only after the connect call has been
                            // made. The added did then goes back to the caller in the result
                            // extras.
                            stopProgress();
                            IoCtrl.showMesg(AddScanActivity.this, getString(R.string.add_success));
                            Bundle bundle = new Bundle();
                            bundle.putString("did", did);
                            Intent result2 = new Intent();
                            result2.putExtras(bundle);
                            setResult(android.app.Activity.RESULT_CANCELED, result2);
                            finish();
                        } else if ("-3".equals(result.getStatus())) {
                            stopProgress();
                            EventBusBox.getDefault(AddScanActivity.this).post(new Opera.CameraDisConnect());
                            DialogSingleButtonMesg single = DialogSingleButtonMesg.createDialogConfig();
                            single.showDialog(AddScanActivity.this, getString(R.string.dialog_hint), getString(R.string.the_token_overdue_invalid), getString(R.string.ok), v -> {
                                single.dismissDialog();
                                Util.logout(AddScanActivity.this);
                            });
                        } else if ("-8".equals(result.getStatus())) {
                            stopProgress();
                            DialogSingleButtonMesg single = DialogSingleButtonMesg.createDialogConfig();
                            single.showDialog(AddScanActivity.this, getString(R.string.dialog_hint), getString(R.string.share_max_notice), getString(R.string.recode_setting_off), v -> {
                                single.dismissDialog();
                            });
                        } else if ("-6".equals(result.getStatus())) {
                            stopProgress();
                            DialogSingleButtonMesg single = DialogSingleButtonMesg.createDialogConfig();
                            single.showDialog(AddScanActivity.this, getString(R.string.dialog_hint), getString(R.string.device_qrcode_expired), getString(R.string.recode_setting_off), v -> {
                                single.dismissDialog();
                            });
                        } else if ("-5".equals(result.getStatus())) {
                            stopProgress();
                            DialogSingleButtonMesg single = DialogSingleButtonMesg.createDialogConfig();
                            single.showDialog(AddScanActivity.this, getString(R.string.dialog_hint), getString(R.string.device_qrcode_invalid), getString(R.string.recode_setting_off), v -> {
                                single.dismissDialog();
                            });
                        } else {
                            stopProgress();
                            IoCtrl.showMesg(AddScanActivity.this, getString(R.string.sys_err));
                        }
                    } else {
                        stopProgress();
                        IoCtrl.showMesg(AddScanActivity.this, getString(R.string.sys_err));
                    }
                } else {
                    stopProgress();
                    IoCtrl.showMesg(AddScanActivity.this, getString(R.string.net_work_err));
                }
            }
        }
    };

    // Reads the launch extras, wires the views and starts the scan-line animation. The camera
    // itself is prepared only once initPermission finds the CAMERA permission granted.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on during scanning so the preview does not dim part-way through a scan.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_add_scan);
        // Uses black status and navigation bars and keeps the layout inside the system windows.
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarColorInt(Color.BLACK).navigationBarColorInt(Color.BLACK).autoDarkModeEnable(true).init();
        m_IpCamManager = IpCamManager.getInstance();
        from = getIntent().getIntExtra("from", FROM_NET);
        sharedev = getIntent().getBooleanExtra("sharedev", false);
        scanPreview = findViewById(R.id.capture_preview);
        scanContainer = findViewById(R.id.capture_container);
        scanCropView = findViewById(R.id.capture_crop_view);
        scanLine = findViewById(R.id.capture_scan_line);
        inactivityTimer = new InactivityTimer(this);
        // Moves the scan line from the top of its parent to 90% of the parent's height over 3.5 s,
        // restarting from the top indefinitely.
        TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.9f);
        animation.setDuration(3500);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        scanLine.startAnimation(animation);
        capture_flashlight = findViewById(R.id.capture_flashlight);
        capture_flashlight.setOnClickListener(this);
        findViewById(R.id.capture_scan_photo).setOnClickListener(this);
        tv_qrcode_notice = findViewById(R.id.tv_qrcode_notice);
        text_tile = findViewById(R.id.text_tile);
        if (sharedev) {
            text_tile.setText(getString(R.string.qr_code));
            tv_qrcode_notice.setVisibility(View.GONE);
        } else {
            text_tile.setText(getString(R.string.add_camera));
            tv_qrcode_notice.setVisibility(View.VISIBLE);
        }
        // The default type is the second stored device type; for example, a list [A, B, C] gives
        // B's type. With fewer than two entries, or a null type, it falls back to "01".
        List<DeviceType> devices = DeviceType.onList();
        if (devices != null && devices.size() > 1)
            deviceType = devices.get(1).getDevType();
        if (deviceType == null)
            deviceType = "01";
        findViewById(R.id.back_im).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.text_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), HelpAndFeedback.class);
                startActivity(intent);
            }
        });
        // Sound-wave mode only changes the hint text here. The decoded text is validated later in
        // onWave.
        if (from == FROM_WAVE) {
            tv_qrcode_notice.setText(getString(R.string.capture_scan));
        }
        // Creates the CameraManager now if the permission is already granted. Otherwise the
        // permission result decides whether the screen stays open.
        initPermission();
    }

    // Set after the first storage-permission request. Later photo-button taps then go straight to
    // the picker, whatever the user answered.
    boolean hasRequestPermission;

    // Handles the photo button. If write-storage permission is missing on the first tap, that tap
    // only shows the request. Otherwise it opens a chooser for an ACTION_PICK image, whose result
    // arrives in onActivityResult under REQUEST_CODE.
    private void onPermission() {
        if (!hasRequestPermission) {
            ArrayList<CharSequence> permissionsList = new ArrayList<>();
            ArrayList<String> permissions = new ArrayList<>();
            if (addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                permissionsList.add("write External Storage");
            if (permissions.size() > 0) {
                permissions.toArray();
                // Only the first missing permission in the list is requested, under code 203.
                ActivityCompat.requestPermissions(this, new String[]{permissions.get(0).toString()}, 203);
                hasRequestPermission = true;
            } else {
                Intent innerIntent = new Intent(Intent.ACTION_PICK);
                innerIntent.setType("image/*");
                Intent wrapperIntent = Intent.createChooser(innerIntent, "选择二维码图片");
                startActivityForResult(wrapperIntent, REQUEST_CODE);
            }
        } else {
            Intent innerIntent = new Intent(Intent.ACTION_PICK);
            innerIntent.setType("image/*");
            Intent wrapperIntent = Intent.createChooser(innerIntent, "选择二维码图片");
            startActivityForResult(wrapperIntent, REQUEST_CODE);
        }
    }

    // Adds the permission to the list and returns true only when it is not yet granted.
    private Boolean addPermission(ArrayList<String> permissionsList, String permission) {
        if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            return true;
        } else {
            return false;
        }
    }

    // Registers the surface callback on every resume. If the surface survived the pause and a
    // CameraManager exists, the driver closed in onPause is reopened here, because surfaceCreated
    // will not fire again.
    @Override
    protected void onResume() {
        super.onResume();
        scanPreview.getHolder().addCallback(this);
        if (isHasSurface && cameraManager != null) {
            initCamera(scanPreview.getHolder());
        }
        inactivityTimer.onResume();
    }

    // Requests the camera permission when it is missing. The answer comes back in
    // onRequestPermissionsResult, which either prepares the camera or closes the screen.
    private void initPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // 如果没有获取相机权限就申请
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    CAMERA_REQUEST_CODE);
        } else {
            // 获得相机权限后操作
            initCamera();
        }
    }

    // 初始化相机
    private void initCamera() {
        // 初始化相机管理类
        cameraManager = new CameraManager(getApplication());
        // Clearing the decode handler makes initCamera(SurfaceHolder) create a new one bound to
        // this CameraManager.
        handler = null;
    }

    // 授权之后回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Continues only for a granted CAMERA permission under CAMERA_REQUEST_CODE. Any other
        // outcome, such as a denial, empty result arrays or another request code, finishes the
        // activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissions.length > 0 && grantResults.length > 0
                && permissions[0].equals(Manifest.permission.CAMERA)
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && requestCode == CAMERA_REQUEST_CODE) {
            // 获得相机权限后操作
            initCamera();
            // If the surface was created before the permission was granted, surfaceCreated skipped
            // opening the camera, so it is opened here instead.
            if (isHasSurface) {
                initCamera(scanPreview.getHolder());
            }
        } else {
            finish();
        }
    }

    /**
     * 二维码解析回调函数
     */
    @SuppressLint("Range")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on RESULT_OK. The share-flow result is forwarded to the caller, and a picked
        // image is decoded. Every request code is then also passed to devCodeDo for the add-device
        // flows.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == android.app.Activity.RESULT_OK) {
            switch (requestCode) {
                case req_qrcode_share:
                    setResult(android.app.Activity.RESULT_OK, data);
                    finish();
                    break;
                case REQUEST_CODE:
                    if (data == null) {
                        return;
                    }
                    try {// 获取选中图片的路径
                        // Resolves the picked content URI to a file path through the MediaStore
                        // DATA column. If the resolver returns no cursor, the URI path itself is
                        // used.
                        String[] proj = {MediaStore.Images.Media.DATA};
                        Uri uri = data.getData();
                        if (uri != null) {
                            Cursor cursor = this.getContentResolver().query(uri, proj, null, null, null);
                            if (cursor == null) {
                                photoPath = uri.getPath();
                            } else {
                                try {
                                    // Reads the first row, and the finally block closes the cursor
                                    // even if the column lookup throws.
                                    cursor.moveToFirst();
                                    int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                                    photoPath = cursor.getString(idx);
                                } finally {
                                    cursor.close();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Bitmap decoding runs in QrCodeAsyncTask behind a progress dialog, which the
                    // task dismisses when it finishes.
                    if (photoPath != null) {
                        progress_dialog = new ProgressDialogMesg(AddScanActivity.this, getString(R.string.ac_capture_progress), true);
                        progress_dialog.show();
                        Log.e("hw", "识别二维码图片地址 ->" + photoPath);
                        new QrCodeAsyncTask(this, photoPath).execute();
                    } else {
                        Log.e("hw", "识别二维码图片地址为Null ");
                        IoCtrl.showMesg(this, getString(R.string.device_qrcode_invalid));
                    }
                    break;
                default:
                    break;
            }
            // Runs after the switch for every request code. Codes that devCodeDo does not match
            // have no effect there.
            devCodeDo(requestCode, resultCode, data);
        }
    }

    // Registers the device returned by a follow-up add activity. Most branches follow one pattern:
    // reuse the CameraMate for the did from OWN's list, or create one, add it and set up its P2P
    // API. They then connect, post a list-refresh event, return the extras with code 100 and
    // finish. Request code 4 instead decrypts a share code and sends the server request.
    private void devCodeDo(int requestCode, int resultCode, Intent data) {
        if (requestCode == line_add) {
            if (resultCode == android.app.Activity.RESULT_OK) {
                LogBox.v("-----收到有线反馈");
                // Reads the device name, did, password, type and database id. The long db_id is
                // narrowed to int.
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String desName = bundle.getString("dev_name");
                    String desDid = bundle.getString("did");
                    String desPwd = bundle.getString("dev_pwd");
                    String devType = bundle.getString("type");
                    int desDBId = (int) bundle.getLong("db_id");
                    // Without a did nothing is registered, but the screen still closes below
                    // without a result being set.
                    if (!TextUtils.isEmpty(desDid)) {
                        PreferBox.putInt(desDid + "_switch", 1);
                        CameraMate host = OWN.own().getHost(desDid);
                        if (host != null) { // 设备对象存在
                            // An existing host may lack a P2P API instance, so one is created
                            // before any connect attempt.
                            if (m_IpCamManager.getP2pApi(desDid) == null) {
                                Base_P2P_Api_Data api_data = new Base_P2P_Api_Data();
                                api_data.setDevType(devType);
                                m_IpCamManager.initP2PApi(desDid, api_data);
                            }
                            // An existing host is reconnected here only when its online value is
                            // 3. Hosts in other states are left as they are.
                            if (host.online == 3) {
                                m_IpCamManager.connect(host.did, host.pw);
                            }
                        } else { // 设备对象不存在
                            host = new CameraMate(desDBId, desName, desDid, desPwd, devType);
                            // 初始化P2P模块
                            OWN.own().getCameras().add(host);
                            host.setPlatForm("ppcs");
                            // For a new host, the connect call is made only when no API instance
                            // existed yet for the did.
                            if (m_IpCamManager.getP2pApi(desDid) == null) {
                                Base_P2P_Api_Data api_data = new Base_P2P_Api_Data();
                                api_data.setDevType(devType);
                                m_IpCamManager.initP2PApi(desDid, api_data);
                                m_IpCamManager.connect(desDid, desPwd);
                            }
                        }
                        // isResetFlag is set on the host in every registration branch except the
                        // direct-connect one under request code 3.
                        host.isResetFlag = true;
                        // The isAp extra tells the caller how the device was added. Only the
                        // request code 3 branch sets it to true.
                        data.putExtra("isAp", false);
                        EventBusBox.getDefault(AddScanActivity.this).post(new Opera.CameraAdapterRefresh(null));
                        setResult(100, data);
                    }
                }
                finish();
            }

        } else if (requestCode == ai_add) {
            if (resultCode == android.app.Activity.RESULT_OK) {
                LogBox.v("-----收到声波、二维码反馈");
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String desName = bundle.getString("dev_name");
                    String desDid = bundle.getString("did");
                    String desPwd = bundle.getString("dev_pwd");
                    String devType = bundle.getString("type");
                    int desDBId = (int) bundle.getLong("db_id");
                    // Cloud fields fall back to defaults when absent: remote id "-1", share id 0,
                    // empty plan state and bucket, and cloud switch "-2".
                    String remoteid = bundle.getString("remoteid", "-1");
                    int shareDeviceId = bundle.getInt("shareId", 0);
                    String state = bundle.getString("suitState", "");//云服务套餐是否开通

                    String bucketName = bundle.getString("bucketName", "");
                    String cloudswitch = bundle.getString("cloudswitch", "-2");

                    CameraMate host = OWN.own().getHost(desDid);
                    if (host != null) {
                        if (m_IpCamManager.getP2pApi(desDid) == null) {
                            Base_P2P_Api_Data api_data = new Base_P2P_Api_Data();
                            api_data.setDevType(devType);
                            m_IpCamManager.initP2PApi(desDid, api_data);
                        }
                        if (host.online == 3) {
                            m_IpCamManager.connect(host.did, host.pw);
                        }
                        // A host with the 99999999 id takes the database id from the result. The
                        // "olddevlist" preference is then rebuilt by createJson3 from the cameras
                        // that still have that id, so this host drops out of the list.
                        if (host.id == 99999999) {
                            host.id = desDBId;
                            String delreaddevstr = createJson3();
                            Log.i("BelsaTo", "delreaddevstr saved");
                            PreferBox.putString("olddevlist", delreaddevstr);
                        }
                    } else {
                        host = new CameraMate(desDBId, desName, desDid, desPwd, devType);
                        PreferBox.putInt(desDid + "_switch", 1);
                        OWN.own().getCameras().add(host);
                        host.setPlatForm("ppcs");
                        if (m_IpCamManager.getP2pApi(desDid) == null) {
                            Base_P2P_Api_Data api_data = new Base_P2P_Api_Data();
                            api_data.setDevType(devType);
                            m_IpCamManager.initP2PApi(desDid, api_data);
                        }
                        // A new host always gets a connect call here, whether or not an API
                        // instance already existed.
                        m_IpCamManager.connect(desDid, desPwd);
                    }
                    // Cloud and share fields from the result overwrite those of an existing host
                    // as well.
                    host.remoteId = remoteid;
                    host.cloudstatus = state;
                    host.shareDeviceId = shareDeviceId;
                    host.bucketName = bucketName;
                    host.isResetFlag = true;
                    // An empty cloudswitch leaves the field unchanged, and the default "-2" sets
                    // it to -2. A non-numeric value throws NumberFormatException here.
                    if (cloudswitch.length() > 0) {
                        host.cloudSwitch = Integer.parseInt(cloudswitch);
                    }
                    data.putExtra("isAp", false);
                    EventBusBox.getDefault(AddScanActivity.this).post(new Opera.CameraAdapterRefresh(null));
                    setResult(100, data);
                }
                finish();
            }
        } else if (requestCode == ap_add) {
            if (resultCode == android.app.Activity.RESULT_OK) {
                LogBox.v("-----收到AP反馈");
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String desName = bundle.getString("dev_name");
                    String desDid = bundle.getString("did");
                    String desPwd = bundle.getString("dev_pwd");
                    String devType = bundle.getString("type");
                    int desDBId = (int) bundle.getLong("db_id");
                    CameraMate host = OWN.own().getHost(desDid);
                    if (host != null) {
                        if (host.online == 3) {
                            m_IpCamManager.connect(host.did, host.pw);
                        }
                        host.isResetFlag = true;
                    } else {
                        host = new CameraMate(desDBId, desName, desDid, desPwd, devType);
                        OWN.own().getCameras().add(host);
                        host.isResetFlag = true;
                        Base_P2P_Api_Data api_data = new Base_P2P_Api_Data();
                        api_data.setDevType(devType);
                        m_IpCamManager.initP2PApi(desDid, api_data);
                        m_IpCamManager.connect(desDid, desPwd);
                        PreferBox.putInt(desDid + "_switch", 1);
                    }
                    // The platform is set after both branches here, whereas the line and AI
                    // branches set it only on new hosts.
                    host.setPlatForm("ppcs");
                    data.putExtra("isAp", false);
                    EventBusBox.getDefault(AddScanActivity.this).post(new Opera.CameraAdapterRefresh(null));
                    setResult(100, data);
                }
                finish();
            } else {
                setResult(100, data);
            }

        } else if (requestCode == 3) {
            //直连的回调
            if (resultCode == android.app.Activity.RESULT_OK) {
                LogBox.v("-----收到直连反馈");
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String desName = bundle.getString("dev_name");
                    String desDid = bundle.getString("did");
                    String desPwd = bundle.getString("dev_pwd");
                    String devType = bundle.getString("type");
                    int desDBId = (int) bundle.getLong("db_id");
                    CameraMate host = OWN.own().getHost(desDid);
                    if (host != null) {
                        if (host.online == 3) {
                            m_IpCamManager.connect(host.did, host.pw);
                        }
                    } else {
                        host = new CameraMate(desDBId, desName, desDid, desPwd, devType);
                        OWN.own().getCameras().add(host);
                        Base_P2P_Api_Data api_data = new Base_P2P_Api_Data();
                        api_data.setDevType(devType);
                        m_IpCamManager.initP2PApi(desDid, api_data);
                        m_IpCamManager.connect(desDid, desPwd);
                    }
                    host.setPlatForm("ppcs");
                    host.isApMode = true;
                    host.isShareDevice = false;
                    data.putExtra("isAp", true);
                }
                setResult(100, data);
                finish();
            }
        } else if (requestCode == 4) {//分享码扫描回调
            if (resultCode == android.app.Activity.RESULT_OK) {
                if (data != null) {
                    // The RESULT extra is AES-decrypted. An empty result means the text is not a
                    // valid share code.
                    String resultstr = data.getStringExtra("RESULT");
                    LogBox.e("RESULT:" + resultstr);
                    resultstr = AESUtil.decryptData(resultstr);
                    if (resultstr.length() > 0) {
                        Log.i("BelsaTo", "decstr received");
                        try {
                            // fastjson maps the decrypted JSON to Dev. A parse failure, or a
                            // non-numeric masterId in parseInt below, lands in the catch and shows
                            // the invalid-code message.
                            Dev dev = JSON.parseObject(resultstr, Dev.class);
                            if (dev != null) {
                                did = dev.did;
                                // A did already in the camera list is rejected with the is-added
                                // message. The comparison ignores case, so "abcd" matches an
                                // existing "ABCD".
                                Iterator<CameraMate> iterator = OWN.own().getCameras().iterator();
                                boolean isAdded = false;
                                while (iterator.hasNext()) {
                                    CameraMate entry = iterator.next();
                                    if (did.equalsIgnoreCase(entry.did)) {
                                        isAdded = true;
                                        break;
                                    }
                                }
                                if (isAdded) {
                                    IoCtrl.showMesg(AddScanActivity.this, getString(R.string.is_added));
                                } else {
                                    progress_dialog = new ProgressDialogMesg(AddScanActivity.this, getString(R.string.dialog_loading), true);
                                    progress_dialog.show();
                                    // The shared device starts with database id 0 and type "03".
                                    // mHandler replaces the id with the stored row id once the
                                    // server confirms the share.
                                    sharehost = new CameraMate(0, dev.name, dev.did, dev.pwd, "03");
                                    sharehost.access = dev.access;
                                    sharehost.shareMasterId = Integer.parseInt(dev.masterId);
                                    shareByQRCode(dev.masterId, dev.did, dev.deviceId, dev.access, dev.time, dev.sign);
                                }
                            } else {
                                IoCtrl.showMesg(AddScanActivity.this, getString(R.string.device_qrcode_invalid));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            IoCtrl.showMesg(AddScanActivity.this, getString(R.string.device_qrcode_invalid));
                        }
                    } else {
                        IoCtrl.showMesg(AddScanActivity.this, getString(R.string.device_qrcode_invalid));
                    }
                }
            }
        } else if (requestCode == gggg_add) {
            // The GGGG branch repeats the AI registration, but sets the result before posting the
            // refresh event.
            if (resultCode == android.app.Activity.RESULT_OK) {
                LogBox.v("-----收到声波、二维码反馈");
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String desName = bundle.getString("dev_name");
                    String desDid = bundle.getString("did");
                    String desPwd = bundle.getString("dev_pwd");
                    String devType = bundle.getString("type");
                    int desDBId = (int) bundle.getLong("db_id");
                    String remoteid = bundle.getString("remoteid", "-1");
                    int shareDeviceId = bundle.getInt("shareId", 0);
                    String state = bundle.getString("suitState", "");//云服务套餐是否开通

                    String bucketName = bundle.getString("bucketName", "");
                    String cloudswitch = bundle.getString("cloudswitch", "-2");

                    CameraMate host = OWN.own().getHost(desDid);
                    if (host != null) {
                        if (m_IpCamManager.getP2pApi(desDid) == null) {
                            Base_P2P_Api_Data api_data = new Base_P2P_Api_Data();
                            api_data.setDevType(devType);
                            m_IpCamManager.initP2PApi(desDid, api_data);
                        }
                        if (host.online == 3) {
                            m_IpCamManager.connect(host.did, host.pw);
                        }
                        if (host.id == 99999999) {
                            host.id = desDBId;
                            String delreaddevstr = createJson3();
                            Log.i("BelsaTo", "delreaddevstr saved");
                            PreferBox.putString("olddevlist", delreaddevstr);
                        }
                    } else {
                        host = new CameraMate(desDBId, desName, desDid, desPwd, devType);
                        PreferBox.putInt(desDid + "_switch", 1);
                        OWN.own().getCameras().add(host);
                        host.setPlatForm("ppcs");
                        if (m_IpCamManager.getP2pApi(desDid) == null) {
                            Base_P2P_Api_Data api_data = new Base_P2P_Api_Data();
                            api_data.setDevType(devType);
                            m_IpCamManager.initP2PApi(desDid, api_data);
                        }
                        m_IpCamManager.connect(desDid, desPwd);
                    }
                    host.remoteId = remoteid;
                    host.cloudstatus = state;
                    host.shareDeviceId = shareDeviceId;
                    host.bucketName = bucketName;
                    host.isResetFlag = true;
                    if (cloudswitch.length() > 0) {
                        host.cloudSwitch = Integer.parseInt(cloudswitch);
                    }
                    data.putExtra("isAp", false);
                    setResult(100, data);
                    EventBusBox.getDefault(AddScanActivity.this).post(new Opera.CameraAdapterRefresh(null));
                }
                finish();
            }
            if (resultCode == -200) {
                finish();
            }
        }
    }

    // Serialises every camera with the 99999999 id into a JSON array of objects holding did, pwd
    // and name. With no such camera it returns "[]", and it returns an empty string only if
    // building the JSON throws.
    private String createJson3() {
        String cameralist = "";
        try {
            JSONArray mDatasJsonArray = new JSONArray();

            for (Iterator iterator = OWN.own().getCameras().iterator(); iterator.hasNext(); ) {
                CameraMate cameraMate = (CameraMate) iterator.next();
                if (cameraMate.id == 99999999) {
                    JSONObject mDeviceListItemsJosn = new JSONObject();
                    mDeviceListItemsJosn.put("did", cameraMate.did);
                    mDeviceListItemsJosn.put("pwd", cameraMate.pw);
                    mDeviceListItemsJosn.put("name", cameraMate.name);

                    mDatasJsonArray.put(mDeviceListItemsJosn);

                }

            }
            cameralist = mDatasJsonArray.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return cameralist;
    }

    /**
     * 通过分享码扫描添加
     */
    private void shareByQRCode(String masterId, String did, String deviceId, int access, long time, String sign) {
        // Builds the form parameters for the share-by-QR endpoint from the decoded code plus the
        // stored login token, which is empty when none is saved. Numeric fields are sent as
        // decimal strings.
        Map<String, String> calmap = new HashMap<>();
        calmap.put("token", PreferBox.getString("token", ""));
        calmap.put("masterId", masterId);
        calmap.put("did", did);
        calmap.put("deviceId", deviceId);
        calmap.put("access", String.valueOf(access));
        calmap.put("time", String.valueOf(time));
        calmap.put("sign", sign);
        Map<String, String> setUrl = new HashMap<>();
        setUrl.put("url", Power.Url.API_DEV_SHARE_BY_QRCODE_URL);
        // The poster is given mHandler and req_qrcode_share, which is the message code mHandler
        // handles for this reply. The url map names the endpoint.
        HttpSyncPostUtil sync = new HttpSyncPostUtil(mHandler, req_qrcode_share);
        sync.execute(setUrl, calmap);
    }

    // Does nothing when no dialog is showing, so each reply branch can call it without checking
    // first.
    private void stopProgress() {
        if (progress_dialog != null) {
            progress_dialog.dismiss();
            progress_dialog = null;
        }
    }

    // Stops the decode loop before the camera driver is closed, then resets the torch state and
    // label to off.
    @Override
    protected void onPause() {
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        inactivityTimer.onPause();
        isFlashlightOpen = false;
        capture_flashlight.setChecked(false);
        capture_flashlight.setTextColor(getResources().getColor(R.color.white));
        if (cameraManager != null) {
            cameraManager.closeDriver();
        }
        // The surface callback is removed only when no surface exists. If the surface survives,
        // onResume reopens the camera on it.
        if (!isHasSurface) {
            scanPreview.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Shuts down the inactivity timer before the activity goes away.
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    /**
     * Surface回调函数
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A null holder is only logged. If the camera permission is granted,
        // initCamera(SurfaceHolder) then throws IllegalStateException.
        if (holder == null) {
            Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        LogBox.e("已经初始化...holder。。。。。。。");
        // Only the first callback after the surface appears opens the camera, and only when the
        // permission is already granted. Otherwise onRequestPermissionsResult opens it later.
        if (!isHasSurface) {
            LogBox.e("已经初始化...holder");
            isHasSurface = true;
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                initCamera(holder);
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogBox.e("已经初始化...surfaceDestroyed。。。。。。。");
        // Clearing the flag keeps onResume and the permission callback from opening the camera on
        // a surface that no longer exists.
        isHasSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LogBox.e("已经初始化...surfaceChanged。。。。。。。");
    }

    @Override
    public void onClick(View v) {
        // The photo button goes through onPermission. The flashlight button flips the torch and
        // colours its label accent when on and white when off.
        switch (v.getId()) {
            case R.id.capture_scan_photo:
                onPermission();
                break;
            case R.id.capture_flashlight:
                if (isFlashlightOpen) {
                    cameraManager.setTorch(false);
                    isFlashlightOpen = false;
                    capture_flashlight.setTextColor(getResources().getColor(R.color.white));
                } else {
                    cameraManager.setTorch(true);
                    isFlashlightOpen = true;
                    capture_flashlight.setTextColor(getResources().getColor(R.color.accent));
                }
                break;
            default:
                break;
        }
    }


    /**
     * 处理扫描结果
     *
     * @param result 扫描结果
     */
    public void handleDecode(Result result) {
        // Called with each decoded result from the live preview. It resets the inactivity timer,
        // vibrates for 200 ms and turns the torch off. It then removes all spaces and dispatches
        // the text the way QrCodeAsyncTask does; for example, "AB 12" becomes "AB12".
        inactivityTimer.onActivity();
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(200);
        }
        isFlashlightOpen = false;
        cameraManager.setTorch(false);
        capture_flashlight.setTextColor(getResources().getColor(R.color.white));
        capture_flashlight.setChecked(false);
        String resultstr = String.valueOf(result).replace(" ", "");
        switch (from) {
            case FROM_WAVE:
                onWave(resultstr);
                break;
            case FROM_ADDMODE:
                addMode(resultstr);
                break;
            case FROM_NET:
            default:
                onOther(resultstr);
                break;
        }
    }

    // Returns the text to the caller as the RESULT extra with RESULT_OK and closes the scanner.
    // Used for FROM_NET and for codes that addMode can decrypt.
    private void onOther(String resultstr) {
        Bundle bundle = new Bundle();
        bundle.putString("RESULT", resultstr);
        Intent result = new Intent();
        result.putExtras(bundle);
        setResult(android.app.Activity.RESULT_OK, result);
        finish();
    }

    // Accepts only a 17-character id with hyphens (byte 45) at positions 4 and 11, and ASCII
    // digits (48–57) or uppercase letters (65–90) elsewhere. For example, "ABCD-123456-XYZWV"
    // passes and a lowercase letter fails. A valid id opens AddHotAiActivity, and a bad character
    // or wrong length each show their own dialog.
    private void onWave(String resultstr) {
        if (resultstr.length() == 17) {
            byte[] bytes = resultstr.getBytes();
            boolean ischeck = true;
            for (int i = 0; i < bytes.length; i++) {
                byte item = bytes[i];
                if (i == 4 || i == 11) {
                    if (item != 45) {
                        ischeck = false;
                        break;
                    }
                } else if (!(48 <= item && item <= 57) && !(65 <= item && item <= 90)) {
                    ischeck = false;
                    break;
                }
            }
            if (ischeck) {
                Bundle bundle = new Bundle();
                bundle.putString("_did", resultstr);
                Intent intent = new Intent(this, AddHotAiActivity.class);
                intent.putExtras(bundle);
                intent.putExtra("TitleType", 1);
                startActivityForResult(intent, req_qrcode_share);
            } else {
                DialogSingleButtonMesg single = DialogSingleButtonMesg.createDialogConfig();
                single.showDialog(this, getText(R.string.dialog_hint).toString(), getText(R.string.wifi_did_invalid).toString(), getText(R.string.recode_setting_off).toString(), (view) -> {
                    single.dismissDialog();
                });
            }
        } else {
            DialogSingleButtonMesg single = DialogSingleButtonMesg.createDialogConfig();
            single.showDialog(this, getText(R.string.dialog_hint).toString(), getText(R.string.wifi_did_avalible).toString(), getText(R.string.recode_setting_off).toString(), (view) -> {
                single.dismissDialog();
            });
        }
    }

    // Exposes the decode handler. It is null before the camera opens and after onPause.
    public Handler getHandler() {
        return handler;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    // Opens the camera driver on the surface, creates the decode handler if there is none, then
    // computes the crop, which needs the open camera's resolution. A call while the driver is
    // already open returns early, which covers onResume and surfaceCreated both firing.
    private void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        if (cameraManager.isOpen()) {
            Log.w(TAG,
                    "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            if (handler == null) {
                handler = new AddScanActivityHandler(this, cameraManager, 768);
            }
            initCrop();

        } catch (IOException ioe) {
            Log.w(TAG, ioe);
            displayFrameworkBugMessageAndExit();
        } catch (RuntimeException e) {
            Log.w(TAG, "Unexpected error initializing camera", e);
            displayFrameworkBugMessageAndExit();
        }
    }

    /**
     * 显示报错窗口
     */
    private void displayFrameworkBugMessageAndExit() {
        // Cancel only dismisses the dialog. OK dismisses it and finishes the activity.
        DialogMesg dialogMesg = new DialogMesg();
        dialogMesg.showDialog(this, getText(R.string.dialog_hint).toString(), "相机打开出错\n如果您的手机系统是Android 6.0或以上，\n请检查是否允许了该APP可调用相机的权限。", getText(R.string.cancel).toString(), getText(R.string.ok).toString(), (view) -> {
            dialogMesg.dismissDialog();
        }, (view) -> {
            dialogMesg.dismissDialog();
            finish();
        });
    }

    // Returns the crop computed by initCrop. It is null before the camera has been opened.
    public Rect getCropRect() {
        return mCropRect;
    }

    // Maps the on-screen scan box into camera-frame coordinates, scaling screen x by the camera's
    // y resolution and screen y by its x. Example: camera 1920x1080, container 720x1280 and a
    // 480x480 box at (140, 400) give x = 140*1080/720 = 210, y = 400*1920/1280 = 600, and width
    // and height 720. The result is Rect(210, 600, 930, 1320). A zero-sized container throws
    // ArithmeticException.
    private void initCrop() {
        int cameraHeight = cameraManager.getCameraResolution().y;
        int cameraWidth = cameraManager.getCameraResolution().x;
        int[] location = new int[2];
        scanCropView.getLocationInWindow(location);
        int cropLeft = location[0];
        // The status bar height is subtracted from the window y, so the top is measured from below
        // the status bar.
        int cropTop = location[1] - getStatusBarHeight();
        int cropWidth = scanCropView.getWidth();
        int cropHeight = scanCropView.getHeight();
        int containerWidth = scanContainer.getWidth();
        int containerHeight = scanContainer.getHeight();
        int x = cropLeft * cameraHeight / containerWidth;
        int y = cropTop * cameraWidth / containerHeight;
        int width = cropWidth * cameraHeight / containerWidth;
        int height = cropHeight * cameraWidth / containerHeight;
        mCropRect = new Rect(x, y, x + width, y + height);
    }

    // Reads the platform's internal status_bar_height dimension id by reflection and converts it
    // to pixels. Any failure returns 0, and initCrop then uses the raw window y.
    private int getStatusBarHeight() {
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            return getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
            return 0;
        }
    }

    //识别二维码图片 - 异步
    private static class QrCodeAsyncTask extends AsyncTask<String, Integer, String> {

        /**
         * Held weakly so a pending decode does not keep a closed activity alive. onPostExecute
         * does nothing once the reference is cleared.
         */
        private final WeakReference<Activity> mWeakReference;
        private final String path;

        public QrCodeAsyncTask(Activity activity, String path) {
            mWeakReference = new WeakReference<>(activity);
            this.path = path;
        }

        @Override
        protected String doInBackground(String... params) {
            // Decodes the image file off the main thread. onPostExecute treats a null result as an
            // invalid code.
            return QRCodeParseUtils.syncDecodeQRCode(mWeakReference.get(), path);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            LogBox.v("识别二维码图片结果 - " + result);
            Log.e("hw", "识别二维码图片结果 ->" + result);
            // Back on the main thread, the progress dialog is dismissed. A non-null result is
            // stripped of spaces and routed by from, the same way handleDecode routes live scans.
            AddScanActivity ac = (AddScanActivity) mWeakReference.get();
            if (ac != null) {
                if (ac.progress_dialog != null) {
                    ac.progress_dialog.dismiss();
                    ac.progress_dialog = null;
                }
                if (result == null) {
                    IoCtrl.showMesg(ac, ac.getString(R.string.device_qrcode_invalid));
                } else {
                    String resultstr = result.replace(" ", "");
                    switch (ac.from) {
                        case FROM_WAVE:
                            ac.onWave(resultstr);
                            break;
                        case FROM_ADDMODE:
                            ac.addMode(resultstr);
                            break;
                        case FROM_NET:
                        default:
                            ac.onOther(resultstr);
                            break;
                    }
                }
            }
        }
    }

    // Routes a scanned code to the matching add flow. A code that AES-decrypts to non-empty text
    // is returned unchanged through onOther. Otherwise, text containing "CID=" is read as three
    // '&'-separated key=value pairs taken by position, and other text is sorted by a "MATE" check.
    // Each route records deviceType and starts an activity whose result devCodeDo handles.
    private void addMode(String resultstr) {
        try {
            String decodeResult = resultstr.trim();
            try {
                LogBox.e("data:" + decodeResult);
                // Decryption errors are swallowed so that plain device codes fall through to the
                // parsing below.
                String decryptData = AESUtil.decryptData(decodeResult);
                if (!TextUtils.isEmpty(decryptData)) {
                    onOther(decodeResult);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(decodeResult)) {
                // Example: "CID=ABC1&PWD=888&TYPE=14" gives uid "ABC1", pwd "888" and type "14".
                // Keys are not checked, only that both sides of '=' are non-empty, and a part
                // containing a second '=' leaves its value empty.
                if (decodeResult.contains("CID=")) {
                    String[] split = decodeResult.split("&");
                    String uid = "";
                    String pwd = "";
                    String type_str = "";
                    if (!TextUtils.isEmpty(split[0])) {
                        String[] split_uid = split[0].split("=");
                        if (split_uid != null && split_uid.length == 2 && !TextUtils.isEmpty(split_uid[0]) && !TextUtils.isEmpty(split_uid[1])) {
                            uid = split_uid[1];
                        }
                    }
                    // Fewer than three '&' parts make split[1] or split[2] throw, and the outer
                    // catch reports that as an invalid code.
                    if (!TextUtils.isEmpty(split[1])) {
                        String[] split_pwd = split[1].split("=");
                        if (split_pwd != null && split_pwd.length == 2 && !TextUtils.isEmpty(split_pwd[0]) && !TextUtils.isEmpty(split_pwd[1])) {
                            pwd = split_pwd[1];
                        }
                    }
                    if (!TextUtils.isEmpty(split[2])) {
                        String[] split_type = split[2].split("=");
                        if (split_type != null && split_type.length == 2 && !TextUtils.isEmpty(split_type[0]) && !TextUtils.isEmpty(split_type[1])) {
                            type_str = split_type[1];
                        }
                    }
                    // Checks run in order. GGGG types go to NetActivity, and a uid containing
                    // "MATE" or type "14" goes to the AP flow. Low-power cameras then keep their
                    // type, and everything else goes to the AI flow as type "09".
                    if (GGGGUtil.isGGGGType(type_str)) {
                        deviceType = type_str;
                        Intent intent = new Intent(this, NetActivity.class);
                        // Only the GGGG flow receives the parsed uid and password as extras. The
                        // other flows get just the type and title options.
                        intent.putExtra("did", uid);
                        intent.putExtra("pwd", pwd);
                        intent.putExtra("deviceType", deviceType);
                        startActivityForResult(intent, gggg_add);
                    } else if (uid.contains("MATE") || (!TextUtils.isEmpty(type_str) && "14".equals(type_str))) {
                        deviceType = type_str;
                        Intent intent = new Intent(this, AddHotAiActivity.class);
                        intent.putExtra("deviceType", type_str);
                        intent.putExtra("TitleType", 0);
                        startActivityForResult(intent, ap_add);
                    } else {
                        if (DeviceUtil.isLowPowerCamera(uid, type_str)) {
                            deviceType = type_str;
                            Intent intent = new Intent(this, AddHotAiActivity.class);
                            intent.putExtra("deviceType", type_str);
                            intent.putExtra("add_type", 1);
                            intent.putExtra("TitleType", 1);
                            startActivityForResult(intent, ai_add);
                        } else {
                            deviceType = "09";
                            Intent intent = new Intent(this, AddHotAiActivity.class);
                            intent.putExtra("deviceType", "09");//统一使用新设备添加流程
                            intent.putExtra("add_type", 1);
                            intent.putExtra("TitleType", 1);
                            startActivityForResult(intent, ai_add);
                        }
                    }
                } else if (decodeResult.contains("MATE")) {
                    deviceType = "01";
                    Intent intent = new Intent(this, AddHotAiActivity.class);
                    intent.putExtra("deviceType", "01");
                    intent.putExtra("TitleType", 0);
                    startActivityForResult(intent, ap_add);
                } else if (DeviceUtil.isLowPowerCamera(decodeResult, null)) {
                    deviceType = "09";
                    Intent intent = new Intent(this, AddHotAiActivity.class);
                    intent.putExtra("deviceType", "09");
                    intent.putExtra("add_type", 1);
                    intent.putExtra("TitleType", 1);
                    startActivityForResult(intent, ai_add);
                } else {
                    deviceType = "09";
                    Intent intent = new Intent(this, AddHotAiActivity.class);
                    intent.putExtra("deviceType", "09");//统一使用新设备添加流程
                    intent.putExtra("add_type", 1);
                    intent.putExtra("TitleType", 1);
                    startActivityForResult(intent, ai_add);
                }
            } else {
                // An empty code rebuilds the CameraManager and reopens the camera, or waits for
                // the surface callback, so scanning resumes. The inactivity timer restarts as
                // well.
                IoCtrl.showMesg(getApplicationContext(), getString(R.string.device_qrcode_invalid));
                cameraManager = new CameraManager(getApplication());
                if (isHasSurface) {
                    initCamera(scanPreview.getHolder());
                } else {
                    scanPreview.getHolder().addCallback(this);
                }
                inactivityTimer.onResume();
            }
        } catch (Exception e) {
            // Any other failure while parsing or starting a flow shows the invalid-code message.
            e.printStackTrace();
            IoCtrl.showMesg(getApplicationContext(), getString(R.string.device_qrcode_invalid));
        }
    }

    // Handles the reply to the push-mapping request made for a newly shared device. Devices with
    // mobile push expect status "200" and others expect "0". On success, every stored mapping for
    // the did that differs from the returned mid is marked deleted, saved and unmapped, then the
    // mid is saved. Example: stored mappings A and B with mid B leave only B active.
    public class MappingEvent extends OneResponse<ToMap> {
        private final Activity ac;
        private final CameraMate mate;

        public MappingEvent(Activity ac, CameraMate mate) {
            this.ac = ac;
            this.mate = mate;
        }

        @Override
        public void onResponse(ToMap response) {
            if (mate.isMobPush) {
                if ("200".equals(response.status)) {//响应成功
                    if (!StringBox.isBlank(response.mid)) {//设备唯一id
                        List<Mapping> mappingList = Mapping.onDeviceList(mate.did);//查询已存字段
                        for (Mapping mapping : mappingList) {//遍历数据库中已存的记录
                            if (!response.mid.equals(mapping.getMapping())) {//移动端返回的设备标识和数据库记录的不相同
                                mapping.setDelete(true);//数据库该记录移除
                                mapping.save();//保存
                                new UnMappingNet(mapping);//去掉该设备其它所有的pushid
                            }
                        }
                        Mapping.onSave(mate.did, response.mid, true);//数据库保存最新的记录
                        // Only the push case stores a returned switch value and alias. The other
                        // case saves the mapping with the push flag false.
                        if (response.ispush != null) {
                            PreferBox.putInt(mate.did + "_switch", response.ispush.intValue());//返回开关设置
                        }
                    }
                    if (!StringBox.isBlank(response.alias)) {
                        PushTools.setAlias(response.alias);//设置别名
                    }
                } else {
                    // Failure messages appear only while the activity is alive. The push case
                    // shows response.message, and the other case shows response.result.
                    if (!ac.isDestroyed()) {
                        IoCtrl.showMesg(AddScanActivity.this, response.message);
                    }
                }
            } else {
                if ("0".equals(response.status)) {//响应成功
                    if (!StringBox.isBlank(response.mid)) {//设备唯一id
                        List<Mapping> mappingList = Mapping.onDeviceList(mate.did);//查询已存字段
                        for (Mapping mapping : mappingList) {//遍历数据库中已存的记录
                            if (!response.mid.equals(mapping.getMapping())) {//移动端返回的设备标识和数据库记录的不相同
                                mapping.setDelete(true);//数据库该记录移除
                                mapping.save();//保存
                                new UnMappingNet(mapping);//去掉该设备其它所有的pushid
                            }
                        }
                        Mapping.onSave(mate.did, response.mid, false);//数据库保存最新的记录
                    }
                } else {
                    if (!ac.isDestroyed()) {
                        IoCtrl.showMesg(AddScanActivity.this, response.result);
                    }
                }
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Request errors show the generic system error unless the activity has already been
            // destroyed.
            if (!ac.isDestroyed()) {
                IoCtrl.showMesg(AddScanActivity.this, getString(R.string.sys_err));
            }
        }
    }

}
