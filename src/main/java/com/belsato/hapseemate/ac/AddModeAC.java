/*
 * Activity that lets the user pick how to add a camera, starts the matching add flow, and
 * registers the device that flow returns. onCreate splits a comma-separated connectType extra and
 * shows only the rows whose mode tokens it contains. Each row starts a child activity under its
 * own request code. onActivityResult turns the returned did, password, type and database id into a
 * CameraMate in OWN's camera list, sets up its P2P API in IpCamManager, connects, and passes the
 * extras back to the caller. A scanned share QR code is decrypted, checked against existing
 * cameras and posted to the server, and mHandler adds the device when the reply arrives.
 */
package com.belsato.hapseemate.ac;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.bean.Base_P2P_Api_Data;
import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ac.add.AddProcessStepsActivity;
import com.belsato.hapseemate.ac.add.LineAddDeciceActivity;
import com.belsato.hapseemate.ui.dialog.old.DialogMesg;
import com.belsato.hapseemate.ui.dialog.old.DialogSingleButtonMesg;
import com.belsato.hapseemate.ui.dialog.old.ProgressDialogMesg;
import com.belsato.hapseemate.ui.other.TitleView;
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox;
import com.belsato.own.app.OWN;
import com.belsato.own.app.Opera;
import com.belsato.own.app.Power;
import com.belsato.own.box.DeviceUtil;
import com.belsato.own.box.IoCtrl;
import com.belsato.own.box.LanguageBox;
import com.belsato.own.box.LogBox;
import com.belsato.own.box.PreferBox;
import com.belsato.own.box.PushTools;
import com.belsato.own.box.StringBox;
import com.belsato.own.box.Util;
import com.belsato.own.md.db.Device;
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
import com.gyf.immersionbar.ImmersionBar;
import com.permissionx.guolindev.PermissionX;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so a single onClick dispatches every row tap by view id.
 */
public class AddModeAC extends AppCompatActivity implements View.OnClickListener {
    /**
     * Mode tokens compared, by exact and case-sensitive match, with the entries of the connectType
     * extra to decide which rows are shown.
     */
    private static final String SCAN_ADD = "scanCodeAddModel";
    private static final String NET_ADD = "networkCableAddModel";
    private static final String HOSE_ADD = "hostAddModel";
    private static final String WAVE_ADD = "acousticWaveAddModel";
    private static final String AP_ADD = "APDirectLinkAddModel";
    private static final int req_qrcode_share = 1;

    /**
     * Rows for the add modes. rl_1, rl_2, rl_3 and rl_qr are shown or hidden by connectType in
     * onCreate, while rl_4 and rl_5 keep their layout visibility.
     */
    private RelativeLayout rl_1, rl_2, rl_3, rl_4, rl_5, rl_qr;
    private TextView tv_no_net_look;
    private ImageView iv_hot;


    /**
     * Cached from IpCamManager.getInstance() in onCreate and used by onActivityResult to register
     * P2P APIs and connect new cameras.
     */
    private IpCamManager m_IpCamManager = null;
    /**
     * Camera built from a scanned share QR code. It is set in onActivityResult before
     * shareByQRCode is called and read back in mHandler when the server replies, so it must stay
     * in place while a request is pending.
     */
    private CameraMate sharehost = null;
    /**
     * Non-null only while the share request is in flight; stopProgress dismisses and clears it.
     */
    private ProgressDialogMesg progress_dialog = null;
    /**
     * Request code for the camera permission asked before the QR scanner starts;
     * onRequestPermissionsResult matches on it.
     */
    private final int REQUEST_CODE_ASK_CAMERA_PERMISSIONS = 40;
    private String deviceType;
    /**
     * Device id from the last scanned share QR code; mHandler builds preference keys and the P2P
     * connection from it.
     */
    private String did;
    private String[] connectType;
    /**
     * List view over connectType, used only for contains checks.
     */
    private List<String> lsValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_two);

        m_IpCamManager = IpCamManager.getInstance();
        // Without the camera manager the method returns before the title, rows and listeners are
        // bound, so the screen shows its layout with no click handlers.
        if (m_IpCamManager == null) {
            IoCtrl.showMesg(AddModeAC.this, getString(R.string.init_fail));
            return;
        }

        ImmersionBar.with(this).fitsSystemWindows(true).statusBarColorInt(Color.parseColor("#2abda0")).navigationBarColorInt(Color.BLACK).autoDarkModeEnable(true).init();

        Intent intent = getIntent();
        String connectTypeStr = intent.getStringExtra("connectType");
        // connectType is a comma-separated list of mode tokens. For example,
        // "hostAddModel,scanCodeAddModel" splits into two entries, which later shows rl_3 and
        // rl_qr and hides rl_1 and rl_2.
        connectType = connectTypeStr.split(",");
        deviceType = intent.getStringExtra("deviceType");
        lsValue = Arrays.asList(connectType);

        TitleView titleView = (TitleView) findViewById(R.id.acAddHostTitle);
        titleView.onData(R.string.host_add_type_choose);
        titleView.onBack((Activity) this);

        rl_1 = findViewById(R.id.rl_1);
        rl_1.setOnClickListener(this);

        rl_2 = findViewById(R.id.rl_2);
        rl_2.setOnClickListener(this);

        rl_3 = findViewById(R.id.rl_3);
        rl_3.setOnClickListener(this);

        rl_4 = findViewById(R.id.rl_4);
        rl_4.setOnClickListener(this);

        rl_5 = findViewById(R.id.rl_5);
        rl_5.setOnClickListener(this);

        rl_qr = findViewById(R.id.rl_qr);
        rl_qr.setOnClickListener(this);

        iv_hot = findViewById(R.id.iv_hot);
        // Chooses the localized hint image by LanguageBox.isChina().
        if (LanguageBox.isChina()) {
            iv_hot.setImageResource(R.mipmap.hotcn);
        } else {
            iv_hot.setImageResource(R.mipmap.hot);
        }

        tv_no_net_look = findViewById(R.id.tv_no_net_look);
        // Wraps the string in u tags so Html.fromHtml renders it underlined, like a link.
        tv_no_net_look.setText(Html.fromHtml("<u>"+getString(R.string.net_no_look)+"</u>"));

        tv_no_net_look.setOnClickListener(this);

        // Each row is shown only when its token appears in connectType; a token that is not listed
        // leaves its row gone.
        if (lsValue.contains(HOSE_ADD)) {//显示直连
            rl_3.setVisibility(View.VISIBLE);
        } else {//不显示直连
            rl_3.setVisibility(View.GONE);
        }
        if (lsValue.contains(NET_ADD)) {//显示有线连接
            rl_2.setVisibility(View.VISIBLE);
        } else {//不显示有线连接
            rl_2.setVisibility(View.GONE);
        }
        if (lsValue.contains(WAVE_ADD)) {//显示声波
            LogBox.e("---声波显示");
            rl_1.setVisibility(View.VISIBLE);
        } else {//不显示声波
            LogBox.e("---声波不显示");
            rl_1.setVisibility(View.GONE);
        }
        if (lsValue.contains(SCAN_ADD)) {//显示二维码
            rl_qr.setVisibility(View.VISIBLE);
        } else {//不显示二维码
            rl_qr.setVisibility(View.GONE);
        }

        // The link to the no-network flow is hidden when DeviceUtil.isLowPowerCamera reports true
        // for did and deviceType.
        if (DeviceUtil.isLowPowerCamera(did, deviceType)) {
            tv_no_net_look.setVisibility(View.GONE);
        } else {
            tv_no_net_look.setVisibility(View.VISIBLE);
        }
        // Location permission is asked on every entry to this screen; its outcome is only logged.
        permissionsApplyAll();
    }

    /**
     * Shows the add-type guide dialog until the preference isfirstopenaddtype holds "1", which is
     * written when the user taps the dialog.
     */
    private void showguideView() {
        if (!"1".equals(PreferBox.getString("isfirstopenaddtype"))) {
            DialogMesg CustomDialog = new DialogMesg();
            CustomDialog.showDialogGuide(AddModeAC.this, null, 1, (v) -> {
                PreferBox.putString("isfirstopenaddtype", "1");
                CustomDialog.dismissDialog();
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Each add flow is started for a result, and its request code selects the branch in
        // onActivityResult: 0 for sound wave and QR (told apart by add_type 0 or 1), 1 for wired,
        // 2 for AddProcessStepsActivity with TitleType 0, 3 for ConnectActivity and 4 for the
        // share scanner.
        switch (v.getId()) {

            case R.id.rl_1: {//声波
                Intent intXm = new Intent(this, AddProcessStepsActivity.class);
                intXm.putExtra("TitleType", 1);
                intXm.putExtra("add_type", 0);
                intXm.putExtra("deviceType", deviceType);
                startActivityForResult(intXm, 0);
            }
            break;

            case R.id.rl_2: {//有线
                Intent intXm = new Intent(this, LineAddDeciceActivity.class);
                intXm.putExtra("deviceType", deviceType);
                startActivityForResult(intXm, 1);
            }
            break;

            case R.id.rl_3: {//直连
                Intent intXm = new Intent(this, AddProcessStepsActivity.class);
                intXm.putExtra("TitleType", 0);
                intXm.putExtra("deviceType", deviceType);
                startActivityForResult(intXm, 2);
            }
            break;

            // The underlined no-network link and rl_4 open the same ConnectActivity flow under
            // request code 3.
            case R.id.tv_no_net_look:
            case R.id.rl_4:
                Intent intentZl = new Intent(this, ConnectActivity.class);
                intentZl.putExtra("deviceType", deviceType);
                startActivityForResult(intentZl, 3);
                break;
            case R.id.rl_5: {
                // The scanner needs the camera, so the permission is requested first when it is
                // missing; once it is granted, the scan starts from onRequestPermissionsResult.
                if (ActivityCompat.checkSelfPermission(AddModeAC.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(AddModeAC.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_ASK_CAMERA_PERMISSIONS);
                } else {
                    startQrcodeActivity();
                }
            }
            break;
            case R.id.rl_qr: {//二维码
                Intent intXm = new Intent(this, AddProcessStepsActivity.class);
                intXm.putExtra("TitleType", 1);
                intXm.putExtra("deviceType", deviceType);
                // add_type 1 marks the QR variant; its result shares request code 0 with the
                // sound-wave flow.
                intXm.putExtra("add_type", 1);
                startActivityForResult(intXm, 0);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Starts the scanner by class name within this app's package, and the scanned text comes back
     * in the RESULT extra under request code 4.
     */
    private void startQrcodeActivity() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName(getApplicationContext(), "com.google.zxing.activity.CaptureActivity");
        intent.putExtra("from", 2);
        startActivityForResult(intent, 4);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_CAMERA_PERMISSIONS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startQrcodeActivity();
                } else {
                    // A refusal only shows a message, and the scan is not started.
                    IoCtrl.showMesg(AddModeAC.this, getString(R.string.deny_camera));
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Receives the share-by-QR reply posted with what 1 by shareByQRCode. A null obj means the
     * request failed. Status "0" adds the device, "-3" forces logout, "-8", "-6" and "-5" only
     * show a dialog. Any other status closes the progress dialog and shows an error.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // A null obj is treated as a network failure.
                    if (msg.obj == null) {
                        stopProgress();
                        IoCtrl.showMesg(AddModeAC.this, getString(R.string.net_work_err));
                        return;
                    }
                    Log.i("BelsaTo", "obj = " + msg.obj.toString());
                    // Gson parses the body as a GsonResultBean with Integer data; on success that
                    // data is the share id.
                    Gson gson = new Gson();
                    //定义泛型
                    Type listType = new TypeToken<GsonResultBean<Integer>>() {
                    }.getType();
                    //解析json数据
                    GsonResultBean<Integer> result = gson.fromJson(msg.obj.toString(), listType);
                    // Gson returns null for an empty body, which is shown as a system error.
                    if (result == null) {
                        stopProgress();
                        IoCtrl.showMesg(AddModeAC.this, getString(R.string.sys_err));
                        return;
                    }
                    if ("0".equals(result.getStatus())) {
                        // Push mapping is registered only for cameras not in AP mode; the
                        // MappingEvent handles the reply.
                        if (!sharehost.isApMode) {
                            CameraMate camera = sharehost;
                            CameraMate host = sharehost;
                            MappingEvent event = new MappingEvent(AddModeAC.this, host);
                            MappingNet mapping = new MappingNet(AddModeAC.this, camera, event);
                        }
                        // Default per-device preferences keyed by did. For example, did "ABC"
                        // gives the keys ABCrecordduration, ABC_switch and ABC_soundIndex.
                        PreferBox.putInt(did + "recordduration", 3);
                        PreferBox.putInt(did + "_switch", 1);
                        PreferBox.putInt(did + "_soundIndex", 0);
                        // isShareDevice is set before Device.onAdd so the stored row is saved as
                        // shared; the returned row id becomes the camera id.
                        sharehost.isShareDevice = true;
                        long id = Device.onAdd(sharehost.did, sharehost.pw, sharehost.isMobPush, deviceType, "IPC", sharehost.access, sharehost.isShareDevice, sharehost.masterAccount);
                        sharehost.id = (int) id;
                        sharehost.shareDeviceId = (int) result.getData();
                        // The camera joins the shared list before its P2P API is set up and
                        // connected under the scanned did.
                        OWN.own().getCameras().add(sharehost);
                        IpCamManager cameraClient = IpCamManager.getInstance();
                        sharehost.setPlatForm("ppcs");
                        Base_P2P_Api_Data param = new Base_P2P_Api_Data();
                        param.setDevType(sharehost.dev_type);
                        cameraClient.initP2PApi(did, param);
                        //连接设备
                        cameraClient.connect(did, sharehost.pw);
                        stopProgress();
                        IoCtrl.showMesg(AddModeAC.this, getString(R.string.add_success));
                        Bundle bundle = new Bundle();
                        bundle.putString("did", did);
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        // Returns the did to the caller with result code 0, not the 100 used by
                        // the other add flows.
                        setResult(0, intent);
                        finish();
                    } else if ("-3".equals(result.getStatus())) {
                        stopProgress();
                        // Status -3 disconnects cameras through the event bus, and the dialog's
                        // button then logs out.
                        EventBusBox.getDefault(AddModeAC.this).post(new Opera.CameraDisConnect());
                        DialogSingleButtonMesg dlg = DialogSingleButtonMesg.createDialogConfig();
                        dlg.showDialog(AddModeAC.this, getString(R.string.dialog_hint), getString(R.string.the_token_overdue_invalid), getString(R.string.recode_setting_off), (v) -> {
                            dlg.dismissDialog();
                            Util.logout(AddModeAC.this);
                        });
                    } else if ("-8".equals(result.getStatus())) {
                        stopProgress();
                        DialogSingleButtonMesg dlg = DialogSingleButtonMesg.createDialogConfig();
                        dlg.showDialog(AddModeAC.this, getString(R.string.dialog_hint), getString(R.string.share_max_notice), getString(R.string.recode_setting_off), (v) -> {
                            dlg.dismissDialog();
                        });
                    } else if ("-6".equals(result.getStatus())) {
                        stopProgress();
                        DialogSingleButtonMesg dlg = DialogSingleButtonMesg.createDialogConfig();
                        dlg.showDialog(AddModeAC.this, getString(R.string.dialog_hint), getString(R.string.device_qrcode_expired), getString(R.string.recode_setting_off), (v) -> {
                            dlg.dismissDialog();
                        });
                    } else if ("-5".equals(result.getStatus())) {
                        stopProgress();
                        DialogSingleButtonMesg dlg = DialogSingleButtonMesg.createDialogConfig();
                        dlg.showDialog(AddModeAC.this, getString(R.string.dialog_hint), getString(R.string.device_qrcode_invalid), getString(R.string.recode_setting_off), (v) -> {
                            dlg.dismissDialog();
                        });
                    } else {
                        stopProgress();
                        IoCtrl.showMesg(AddModeAC.this, getString(R.string.sys_err));
                    }
                    break;
            }
        }
    };

    /**
     * Clears the field after dismissing, so later calls do nothing and the next share request
     * creates a new dialog.
     */
    private void stopProgress() {
        if (progress_dialog != null) {
            progress_dialog.dismiss();
            progress_dialog = null;
        }
    }

    /**
     * 收集 id 为 99999999 的设备信息
     *
     * @return 设备解析为json字符串
     */
    private String createJson3() {
        // Builds a JSON array of did, pwd and name for every camera in OWN's list whose id is
        // still 99999999. A JSONException discards the partial array and returns an empty string.
        JSONArray jsonArray = new JSONArray();
        try {
            for (CameraMate device : OWN.own().getCameras()) {
                if (device.id != 99999999) {
                    continue;
                }
                JSONObject jsObj = new JSONObject();
                jsObj.put("did", device.did);
                jsObj.put("pwd", device.pw);
                jsObj.put("name", device.name);
                jsonArray.put(jsObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return jsonArray.toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {//有线连接
            if (resultCode == RESULT_OK) {//添加设备成功后回调
                LogBox.v("-----收到有线反馈");
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String name = bundle.getString("dev_name");
                    String did = bundle.getString("did");
                    String pwd = bundle.getString("dev_pwd");
                    String type = bundle.getString("type");
                    long id = bundle.getLong("db_id");
                    // In the wired flow, the switch preference is written for both existing and
                    // new cameras.
                    PreferBox.putInt(did + "_switch", 1);
                    // A did that is already known reuses its camera instead of adding it twice.
                    CameraMate mate = OWN.own().getHost(did);
                    if (mate != null) {
                        IpCamManager cameraClient = m_IpCamManager;
                        // Registers a P2P API only when none exists for this did, and reconnects
                        // only when online equals 3.
                        if (cameraClient.getP2pApi(did) == null) {
                            Base_P2P_Api_Data param = new Base_P2P_Api_Data();
                            param.setDevType(type);
                            cameraClient.initP2PApi(did, param);
                        }
                        if (mate.online == 3) {
                            //连接设备
                            cameraClient.connect(mate.did, mate.pw);
                        }
                    } else {
                        // A new CameraMate takes its id from db_id, and it is connected only when
                        // a P2P API was created just now.
                        mate = new CameraMate((int) id, name, did, pwd, type);
                        OWN.own().getCameras().add(mate);
                        mate.setPlatForm("ppcs");
                        IpCamManager cameraClient = m_IpCamManager;
                        if (cameraClient.getP2pApi(did) == null) {
                            Base_P2P_Api_Data param = new Base_P2P_Api_Data();
                            param.setDevType(type);
                            cameraClient.initP2PApi(did, param);

                            //连接设备
                            cameraClient.connect(did, pwd);
                        }
                    }
                    // isResetFlag is set on whichever camera instance ends up in mate.
                    mate.isResetFlag = true;

                    // After the camera list UI is told to refresh, the child's extras are passed
                    // on to the caller with isAp false and result code 100.
                    data.putExtra("isAp", false);
                    EventBusBox.getDefault(AddModeAC.this).post(new Opera.CameraAdapterRefresh(null));
                    setResult(100, data);

                }
                // finish runs even when the bundle is missing, and in that case no result is set
                // here.
                finish();
            }
        } else if (requestCode == 0) {//声波添加
            if (resultCode == RESULT_OK) {//添加设备成功后回调
                LogBox.v("-----收到声波、二维码反馈");
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String name = bundle.getString("dev_name");
                    String did = bundle.getString("did");
                    String pwd = bundle.getString("dev_pwd");
                    String type = bundle.getString("type");
                    long id = bundle.getLong("db_id");
                    // Missing extras fall back to defaults: remoteid "-1", shareId 0, empty
                    // suitState and bucketName, and cloudswitch "-2".
                    String remoteId = bundle.getString("remoteid", "-1");
                    int shareId = bundle.getInt("shareId", 0);
                    String suitState = bundle.getString("suitState", "");
                    String bucketName = bundle.getString("bucketName", "");
                    String cloudswitch = bundle.getString("cloudswitch", "-2");
                    CameraMate mate = OWN.own().getHost(did);
                    if (mate != null) {
                        IpCamManager cameraClient = m_IpCamManager;
                        if (cameraClient.getP2pApi(did) == null) {
                            Base_P2P_Api_Data param = new Base_P2P_Api_Data();
                            param.setDevType(type);
                            cameraClient.initP2PApi(did, param);
                        }
                        if (mate.online == 3) {
                            //连接设备
                            cameraClient.connect(mate.did, mate.pw);
                        }
                        // A camera still holding id 99999999 gets the new database id first, so
                        // createJson3 leaves it out and only the remaining such cameras are stored
                        // as olddevlist. For example, if two cameras hold that id and one is
                        // re-added, olddevlist keeps only the other.
                        if (mate.id == 99999999) {
                            mate.id = (int) id;
                            String delreaddevstr = createJson3();
                            Log.i("BelsaTo", "delreaddevstr:" + delreaddevstr);
                            PreferBox.putString("olddevlist", delreaddevstr);
                        }
                    } else {
                        mate = new CameraMate((int) id, name, did, pwd, type);
                        // Unlike the wired flow, this flow sets the switch preference only for new
                        // cameras.
                        PreferBox.putInt(did + "_switch", 1);
                        OWN.own().getCameras().add(mate);
                        mate.setPlatForm("ppcs");
                        // A new camera in this flow is always connected, whether or not a P2P API
                        // already existed for its did.
                        IpCamManager cameraClient = m_IpCamManager;
                        if (cameraClient.getP2pApi(did) == null) {
                            Base_P2P_Api_Data param = new Base_P2P_Api_Data();
                            param.setDevType(type);
                            cameraClient.initP2PApi(did, param);
                        }
                        //连接设备
                        cameraClient.connect(did, pwd);
                    }
                    // Cloud and share fields from the extras overwrite the camera's values in both
                    // branches.
                    mate.remoteId = remoteId;
                    mate.cloudstatus = suitState;
                    mate.shareDeviceId = shareId;
                    mate.bucketName = bucketName;
                    mate.isResetFlag = true;
                    // An empty cloudswitch keeps the camera's current value; the default "-2" is
                    // parsed and stored as -2.
                    if (cloudswitch.length() > 0) {
                        mate.cloudSwitch = Integer.parseInt(cloudswitch);
                    }
                    data.putExtra("isAp", false);
                    EventBusBox.getDefault(AddModeAC.this).post(new Opera.CameraAdapterRefresh(null));
                    setResult(100, data);
                }
                finish();
            }
        } else if (requestCode == 2) {//ap直连
            if (resultCode == RESULT_OK) {//添加设备成功后回调
                LogBox.v("-----收到AP反馈");
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String name = bundle.getString("dev_name");
                    String did = bundle.getString("did");
                    String pwd = bundle.getString("dev_pwd");
                    String type = bundle.getString("type");
                    long id = bundle.getLong("db_id");

                    CameraMate mate = OWN.own().getHost(did);
                    if (mate != null) {
                        // An existing camera is reconnected only when online equals 3, and no P2P
                        // API is registered for it here.
                        if (mate.online == 3) {
                            //连接设备
                            m_IpCamManager.connect(mate.did, mate.pw);
                        }
                        mate.isResetFlag = true;
                    } else {
                        mate = new CameraMate((int) id, name, did, pwd, type);
                        OWN.own().getCameras().add(mate);
                        //是否重置
                        mate.isResetFlag = true;

                        // A new camera always gets a fresh P2P API and a connect call, with no
                        // check for an existing API.
                        Base_P2P_Api_Data param = new Base_P2P_Api_Data();
                        param.setDevType(type);
                        m_IpCamManager.initP2PApi(did, param);
                        //连接设备
                        m_IpCamManager.connect(did, pwd);
                        PreferBox.putInt(did + "_switch", 1);
                    }
                    mate.setPlatForm("ppcs");

                    data.putExtra("isAp", false);
                    EventBusBox.getDefault(AddModeAC.this).post(new Opera.CameraAdapterRefresh(null));
                    setResult(100, data);
                }
                finish();
            } else {
                // A run that did not return RESULT_OK still forwards data with code 100 but leaves
                // this screen open.
                setResult(100, data);
            }
        } else if (requestCode == 3) {//直连
            if (resultCode == RESULT_OK) {//添加设备成功后回调
                LogBox.v("-----收到直连反馈");
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String name = bundle.getString("dev_name");
                    String did = bundle.getString("did");
                    String pwd = bundle.getString("dev_pwd");
                    String type = bundle.getString("type");
                    long id = bundle.getLong("db_id");

                    CameraMate mate = OWN.own().getHost(did);
                    if (mate != null) {
                        // Without braces, only the connect call depends on online equals 3.
                        if (mate.online == 3)
                            //连接设备
                            m_IpCamManager.connect(mate.did, mate.pw);
                    } else {
                        mate = new CameraMate((int) id, name, did, pwd, type);
                        OWN.own().getCameras().add(mate);

                        Base_P2P_Api_Data param = new Base_P2P_Api_Data();
                        param.setDevType(type);
                        m_IpCamManager.initP2PApi(did, param);
                        //连接设备
                        m_IpCamManager.connect(did, pwd);

                    }
                    mate.setPlatForm("ppcs");
                    // Cameras from this flow are marked as AP mode and not shared, and the caller
                    // sees isAp true.
                    mate.isApMode = true;
                    mate.isShareDevice = false;
                    data.putExtra("isAp", true);
                }
                // Unlike the other flows, the result is set and the screen finishes even when the
                // bundle is missing.
                setResult(100, data);
                finish();
            }
        } else if (requestCode == 4) {
            if (resultCode == RESULT_OK && data != null) {
                String content = data.getStringExtra("RESULT");
                // The scanned text is decrypted through AESUtil, and an empty result is reported
                // as an invalid device QR code.
                String decstr = AESUtil.decryptData(content);
                if (decstr.length() > 0) {
                    Log.i("BelsaTo", "decstr = " + decstr);
                    try {
                        // fastjson maps the decrypted JSON onto Dev; a parse failure lands in the
                        // catch below.
                        Dev bean = JSON.parseObject(decstr, Dev.class);
                        if (bean != null) {
                            // did is stored in the field because mHandler reads it when the share
                            // reply arrives.
                            did = bean.did;
                            boolean canadd = true;
                            for (CameraMate mate : OWN.own().getCameras()) {
                                // The duplicate check ignores case, so "abc1" matches an existing
                                // "ABC1".
                                if (did.equalsIgnoreCase(mate.did)) {
                                    canadd = false;
                                    break;
                                }
                            }
                            if (!canadd) {
                                IoCtrl.showMesg(AddModeAC.this, getString(R.string.is_added));
                                return;
                            }
                            // The progress dialog is shown before masterId is parsed, so a
                            // non-numeric masterId throws into the catch, which closes the dialog
                            // again.
                            progress_dialog = new ProgressDialogMesg(AddModeAC.this, getString(R.string.dialog_loading), true);
                            progress_dialog.show();
                            // The share camera starts with id 0 and type "05"; its stored id comes
                            // from Device.onAdd in mHandler.
                            sharehost = new CameraMate(0, bean.name, bean.did, bean.pwd, "05");
                            sharehost.access = bean.access;
                            sharehost.shareMasterId = Integer.parseInt(bean.masterId);
                            shareByQRCode(bean.masterId, bean.did, bean.deviceId, bean.access, bean.time, bean.sign);
                        } else {
                            IoCtrl.showMesg(AddModeAC.this, getString(R.string.device_qrcode_invalid));
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        stopProgress();
                        IoCtrl.showMesg(AddModeAC.this, getString(R.string.device_qrcode_invalid));
                    }
                } else {
                    IoCtrl.showMesg(AddModeAC.this, getString(R.string.device_qrcode_invalid));
                }
            }
        }
    }

    //二维码共享地址
    private void shareByQRCode(String masterid, String did, String deviceId, int access, long time, String sign) {
        // Posts the scanned share fields, with the saved login token (empty when none is saved),
        // to the share-by-QR endpoint. HttpSyncPostUtil reports back to mHandler with what 1,
        // where the reply is parsed.
        Map<String, String> params = new HashMap<>();
        params.put("token", PreferBox.getString("token", ""));
        params.put("masterId", masterid);
        params.put("did", did);
        params.put("deviceId", deviceId);
        params.put("access", String.valueOf(access));
        params.put("time", String.valueOf(time));
        params.put("sign", sign);

        Map<String, String> url = new HashMap<>();
        url.put("url", Power.Url.API_DEV_SHARE_BY_QRCODE_URL);
        HttpSyncPostUtil util = new HttpSyncPostUtil(mHandler, 1);
        util.execute(url, params);
    }

    //动态申请权限
    private void permissionsApplyAll() {
        // Requests fine and coarse location through PermissionX. The explain and settings
        // callbacks do nothing and the result is only logged, so the screen works either way.
        PermissionX.init(this).permissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).onExplainRequestReason((scope, deniedList, beforeRequest) -> {
        }).onForwardToSettings((scope, deniedList) -> {
        }).request((allGranted, grantedList, deniedList) -> {
            if (allGranted) {
                LogBox.v("---AddModeAC申请权限通过");
            } else {
                LogBox.v("---AddModeAC申请权限拒绝");
            }
        });
    }


    /***********************************************************************************************/

    public class MappingEvent extends OneResponse<ToMap> {

        /**
         * Checked with isDestroyed before any message is shown, so a reply that arrives after the
         * screen has closed shows nothing.
         */
        private final Activity ac;
        /**
         * Camera whose did and isMobPush choose the mapping rules below.
         */
        private final CameraMate mate;

        public MappingEvent(Activity ac, CameraMate mate) {
            this.ac = ac;
            this.mate = mate;
        }

        @Override
        public void onResponse(ToMap response) {
            // Mob-push cameras treat status "200" as success and show message on failure; other
            // cameras treat "0" as success and show result.
            if (mate.isMobPush) {
                if ("200".equals(response.status)) {
                    // With a non-blank mid, each stored mapping for this did whose value differs
                    // is marked deleted and saved, and an UnMappingNet is built from it. The new
                    // mid is then saved with push flag true. For example, with stored mids A and B
                    // and reply mid B, only A is marked.
                    if (!StringBox.isBlank(response.mid)) {
                        List<Mapping> mappings = Mapping.onDeviceList(mate.did);
                        for (Mapping mapping : mappings) {
                            if (!response.mid.equals(mapping.getMapping())) {
                                mapping.setDelete(true);
                                mapping.save();
                                UnMappingNet unMappingNet = new UnMappingNet(mapping);
                            }
                        }
                        Mapping.onSave(mate.did, response.mid, true);
                    }
                    // Only mob-push replies set a push alias.
                    if (!StringBox.isBlank(response.alias)) {
                        PushTools.setAlias(response.alias);
                    }
                } else {
                    if (!ac.isDestroyed()) {
                        IoCtrl.showMesg(AddModeAC.this, response.message);
                    }
                }
            } else {
                if ("0".equals(response.status)) {
                    if (!StringBox.isBlank(response.mid)) {
                        List<Mapping> mappings = Mapping.onDeviceList(mate.did);
                        for (Mapping mapping : mappings) {
                            if (!response.mid.equals(mapping.getMapping())) {
                                mapping.setDelete(true);
                                mapping.save();
                                UnMappingNet unMappingNet = new UnMappingNet(mapping);
                            }
                        }
                        // Saved with push flag false, since this camera has no mob push.
                        Mapping.onSave(mate.did, response.mid, false);
                    }
                } else {
                    if (!ac.isDestroyed()) {
                        IoCtrl.showMesg(AddModeAC.this, response.result);
                    }
                }
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Any error response shows the generic system error, but only while the activity is
            // still alive.
            if (!ac.isDestroyed()) {
                IoCtrl.showMesg(AddModeAC.this, getString(R.string.sys_err));
            }
        }
    }

}
