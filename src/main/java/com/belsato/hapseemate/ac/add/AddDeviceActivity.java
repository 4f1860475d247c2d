/*
 * Offers four ways to add a camera (AP setup, sound-wave setup, wired, and QR scan) and starts the
 * matching screen for a result. A successful result from the setup or wired flows goes from
 * onActivityResult to devCodeDo. devCodeDo reads the device fields from the extras, finds or
 * creates the CameraMate in OWN.own()'s shared camera list, and makes sure IpCamManager has a P2P
 * API for the did and a connection. It then posts a list-refresh event and hands the data back to
 * its own caller with result code 100. A scan result is passed straight through, and
 * m_IpCamManager is fetched in onCreate so it is ready before any result comes back.
 */
package com.belsato.hapseemate.ac.add;

import android.app.Activity;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.bean.Base_P2P_Api_Data;
import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.other.TitleView;
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox;
import com.belsato.own.app.OWN;
import com.belsato.own.app.Opera;
import com.belsato.own.box.LogBox;
import com.belsato.own.box.PreferBox;
import com.belsato.own.md.mate.CameraMate;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.google.zxing.camera.CameraManager;
import com.gyf.immersionbar.ImmersionBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddDeviceActivity extends AppCompatActivity implements View.OnClickListener {
    private TitleView addTitle;
    private RelativeLayout ap_add,ai_add,line_add;
    private LinearLayout sao_add;
    /**
     * Checked in onRequestPermissionsResult, so only the answer to this app's camera request can
     * open the scanner.
     */
    private static final int CAMERA_REQUEST_CODE = 30855;
    /**
     * AP, AI and LINE are the request codes that devCodeDo uses to pick how the returned extras
     * are parsed; they must stay distinct from each other and from 2 (scan) and 3.
     */
    private int AP = 111;
    private int AI = 222;
    private int LINE = 333;
    private String deviceType;//设备类型
    private CameraManager cameraManager;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColorInt(Color.parseColor("#2abda0"))
                .navigationBarColorInt(Color.BLACK)
                .autoDarkModeEnable(true)
                .init();
        // The singleton is kept in a field because every branch of devCodeDo calls getP2pApi,
        // initP2PApi or connect on it.
        m_IpCamManager = IpCamManager.getInstance();
        intview();
    }
    private IpCamManager m_IpCamManager=null;

    private void intview() {
        addTitle = findViewById(R.id.addTitle);
        //初始化标题
        addTitle.onData(R.string.action_add_host);
        addTitle.getTitleView().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        addTitle.getBackView().setImageResource(R.mipmap.add_dev_back);
        addTitle.onBack((Activity) this);
        ap_add = findViewById(R.id.ap_add);
        ai_add = findViewById(R.id.ai_add);
        line_add = findViewById(R.id.line_add);
        sao_add = findViewById(R.id.sao_add);
        ap_add.setOnClickListener(this);
        ai_add.setOnClickListener(this);
        line_add.setOnClickListener(this);
        sao_add.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // The wired flow and both setup flows all send deviceType "01"; the two setup flows share
        // AddProcessStepsActivity and differ only in TitleType, add_type and request code.
        switch (v.getId()){
            case R.id.ap_add:
                Intent apintent = new Intent(this, AddProcessStepsActivity.class);
                deviceType= "01";//根据不同设备确定类型
                apintent.putExtra("deviceType",deviceType);//设备标识，用于AP配网分流
                apintent.putExtra("TitleType",0);//使用TitleType来区分使用什么标题
                startActivityForResult(apintent,AP);
                break;
            case R.id.ai_add:
                Intent intent = new Intent(this, AddProcessStepsActivity.class);
                deviceType = "01";//根据不同设备确定类型
                intent.putExtra("deviceType", deviceType);//设备标识，用于配网分流
                intent.putExtra("add_type",1);//add_type==1，说明从声波配网来
                intent.putExtra("TitleType",1);//使用TitleType来区分使用什么标题
                startActivityForResult(intent,AI);
                break;
            case R.id.line_add:
                Intent intents = new Intent(this, LineAddDeciceActivity.class);
                deviceType= "01";//根据不同设备确定类型
                intents.putExtra("deviceType",deviceType);//设备标识，用于AP配网分流
                startActivityForResult(intents,LINE);
                break;
            case R.id.sao_add:
                // Scanning needs the camera, so permission is checked before
                // ScanCodeConnectActivity is started.
                initPermission();
                break;
        }
    }

    private void initPermission() {
        // If permission is missing, the request's answer arrives later in
        // onRequestPermissionsResult; otherwise the scanner starts at once.
        if (ActivityCompat.checkSelfPermission(this,Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
        }else {
            initCamera();
        }
    }
    private void initCamera() {
        Intent sao_add = new Intent(this, ScanCodeConnectActivity.class);
        sao_add.putExtra("from",2);
        // Request code 2 is handled separately in onActivityResult and is never passed to
        // devCodeDo.
        startActivityForResult(sao_add,2);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first entry is checked; an empty or denied answer leaves the user on this
        // screen with nothing started.
        if (permissions.length > 0 && grantResults.length > 0 &&
                permissions[0].equals(Manifest.permission.CAMERA)&&grantResults[0]==PackageManager.PERMISSION_GRANTED&&
                requestCode==CAMERA_REQUEST_CODE){
            initCamera();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scan result is forwarded whatever its code and data are, and this screen closes
        // without parsing it.
        if (requestCode == 2) {
            setResult(resultCode, data);
            finish();
            return;
        }
        // For the other flows, a result other than RESULT_OK, or a null intent, keeps this screen
        // open and changes nothing.
        if (resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }
            devCodeDo(requestCode, resultCode, data);
        }
    }


    /**
     * Every branch reads dev_name, did, dev_pwd, type and db_id from the extras. db_id arrives as
     * a long and is cast to int, so a value above Integer.MAX_VALUE wraps to a negative id. The
     * branches differ in how they treat a host that is already in the list.
     */
    private void devCodeDo(int requestCode, int resultCode, Intent data) {
        // Wired result: it only registers anything when did is non-empty, but the screen finishes
        // either way, and in that case no result has been set.
        if (requestCode == LINE) {
            if (resultCode == RESULT_OK) {//有线反馈
                LogBox.v("-----收到有线反馈");
                String dev_name;
                String dev_pwd;
                int db_id;
                String did = null;
                String dev_type = null;
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    dev_name = bundle.getString("dev_name");
                    did = bundle.getString("did");
                    dev_pwd = bundle.getString("dev_pwd");
                    dev_type = bundle.getString("type");
                    db_id = (int) bundle.getLong("db_id");
                    if (!TextUtils.isEmpty(did)) {
                        // The "_switch" preference is written before the lookup, so it is set to 1
                        // for both new and existing hosts.
                        PreferBox.putInt(did + "_switch", 1);
                        CameraMate mate = OWN.own().getHost(did);
                        if (null != mate) {
                            // initP2PApi is called only when getP2pApi returns null for this did,
                            // so an API that is already registered is not initialized again.
                            if (m_IpCamManager.getP2pApi(did) == null) {
                                Base_P2P_Api_Data data1 = new Base_P2P_Api_Data();
                                data1.setDevType(dev_type);
                                m_IpCamManager.initP2PApi(did, data1);
                            }
                            // An existing host is reconnected only when its online field equals 3,
                            // using the password already stored on it rather than dev_pwd.
                            if (mate.online == 3) {
                                m_IpCamManager.connect(mate.did, mate.pw);
                            }
                        } else {
                            // A new host is built from the extras and appended to the shared list;
                            // here it is connected only when no API existed before.
                            mate = new CameraMate(db_id, dev_name, did, dev_pwd, dev_type);
                            OWN.own().getCameras().add(mate);
                            mate.setPlatForm("ppcs");
                            if (m_IpCamManager.getP2pApi(did) == null) {
                                Base_P2P_Api_Data data1 = new Base_P2P_Api_Data();
                                data1.setDevType(dev_type);
                                m_IpCamManager.initP2PApi(did, data1);
                                m_IpCamManager.connect(did, dev_pwd);
                            }
                        }
                        mate.isResetFlag = true;
                        data.putExtra("isAp", false);
                        EventBusBox.getDefault(this).post(new Opera.CameraAdapterRefresh(null));
                        // Code 100 rather than RESULT_OK is returned, so the caller must test for
                        // 100; isAp false marks this as a non-direct add.
                        setResult(100, data);
                    }
                }
                finish();
            }
        } else if ((requestCode == AI)) {
            if (resultCode == RESULT_OK) {
                LogBox.v("-----收到声波、二维码反馈");
                String dev_name;
                String dev_pwd;
                String suitState;
                String bucketName;
                String cloudSwitch;
                int db_id;
                String remoteId;
                int shareId;
                CameraMate mate = null;
                String did = null;
                String dev_type = null;
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    dev_name = bundle.getString("dev_name");
                    did = bundle.getString("did");
                    dev_pwd = bundle.getString("dev_pwd");
                    dev_type = bundle.getString("type");
                    db_id = (int) bundle.getLong("db_id");
                    remoteId = bundle.getString("remoteid", "-1");
                    shareId = bundle.getInt("shareId", 0);
                    suitState = bundle.getString("suitState", "");
                    bucketName = bundle.getString("bucketName", "");
                    cloudSwitch = bundle.getString("cloudswitch", "-2");
                    mate = OWN.own().getHost(did);
                    if (null != mate) {
                        if (m_IpCamManager.getP2pApi(did) == null) {
                            Base_P2P_Api_Data data1 = new Base_P2P_Api_Data();
                            data1.setDevType(dev_type);
                            m_IpCamManager.initP2PApi(did, data1);
                        }
                        if (mate.online == 3) {
                            m_IpCamManager.connect(mate.did, mate.pw);
                        }
                        // When a host's id is still 99999999, it takes the server db_id first, and
                        // then "olddevlist" is rewritten. Because the id has already changed,
                        // createJson3 leaves this host out of the saved list.
                        if (mate.id == 99999999) {
                            mate.id = db_id;
                            String delreaddevstr = createJson3();
                            Log.i("CamApp", "delreaddevstr:" + delreaddevstr);
                            PreferBox.putString("olddevlist", delreaddevstr);
                        }
                    } else {
                        mate = new CameraMate(db_id, dev_name, did, dev_pwd, dev_type);
                        // In this branch the "_switch" preference is written only for new hosts.
                        PreferBox.putInt(did + "_switch", 1);
                        OWN.own().getCameras().add(mate);
                        mate.setPlatForm("ppcs");
                        if (m_IpCamManager.getP2pApi(did) == null) {
                            Base_P2P_Api_Data data1 = new Base_P2P_Api_Data();
                            data1.setDevType(dev_type);
                            m_IpCamManager.initP2PApi(did, data1);
                        }
                        // A new host is always connected here, even when an API for the did
                        // already existed.
                        m_IpCamManager.connect(did, dev_pwd);
                    }
                    // These cloud and share fields are overwritten on new and existing hosts
                    // alike, so the defaults above replace any earlier values when the extras lack
                    // them.
                    mate.remoteId = remoteId;
                    mate.cloudstatus = suitState;
                    mate.shareDeviceId = shareId;
                    mate.bucketName = bucketName;
                    mate.isResetFlag = true;

                    // The default "-2" parses to -2; an empty string leaves cloudSwitch unchanged,
                    // and a non-numeric string throws NumberFormatException.
                    if (cloudSwitch.length() > 0)
                        mate.cloudSwitch = Integer.parseInt(cloudSwitch);

                    data.putExtra("isAp", false);
                    EventBusBox.getDefault(this).post(new Opera.CameraAdapterRefresh(null));
                    setResult(100, data);
                }
                finish();
            }
        } else if (requestCode == AP) {
            if (resultCode == RESULT_OK) {
                LogBox.v("-----收到AP反馈");
                String dev_name;
                String dev_pwd;
                int db_id;
                String did = null;
                String dev_type = null;
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    dev_name = bundle.getString("dev_name");
                    did = bundle.getString("did");
                    dev_pwd = bundle.getString("dev_pwd");
                    dev_type = bundle.getString("type");
                    db_id = (int) bundle.getLong("db_id");
                    CameraMate mate = OWN.own().getHost(did);
                    if (null != mate) {
                        if (mate.online == 3) {
                            m_IpCamManager.connect(mate.did, mate.pw);
                        }
                        mate.isResetFlag = true;
                    } else {
                        mate = new CameraMate(db_id, dev_name, did, dev_pwd, dev_type);
                        OWN.own().getCameras().add(mate);
                        mate.isResetFlag = true;
                        Base_P2P_Api_Data data1 = new Base_P2P_Api_Data();
                        data1.setDevType(dev_type);
                        m_IpCamManager.initP2PApi(did, data1);
                        m_IpCamManager.connect(did, dev_pwd);
                        PreferBox.putInt(did + "_switch", 1);
                    }
                    // The platform is set after the branch, so existing hosts are also switched to
                    // "ppcs".
                    mate.setPlatForm("ppcs");
                    data.putExtra("isAp", false);
                    EventBusBox.getDefault(this).post(new Opera.CameraAdapterRefresh(null));
                    setResult(100, data);
                }
                finish();
            } else {
                setResult(100, data);
            }
        } else if (requestCode == 3) {//直连
            if (resultCode == RESULT_OK) {
                LogBox.v("-----收到直连反馈");
                String dev_name;
                String dev_pwd;
                int db_id;
                String did = null;
                String dev_type = null;
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    dev_name = bundle.getString("dev_name");
                    did = bundle.getString("did");
                    dev_pwd = bundle.getString("dev_pwd");
                    dev_type = bundle.getString("type");
                    db_id = (int) bundle.getLong("db_id");
                    CameraMate mate = OWN.own().getHost(did);
                    if (null != mate) {
                        if (mate.online == 3) {
                            m_IpCamManager.connect(mate.did, mate.pw);
                        }
                    } else {
                        mate = new CameraMate(db_id, dev_name, did, dev_pwd, dev_type);
                        OWN.own().getCameras().add(mate);
                        Base_P2P_Api_Data data1 = new Base_P2P_Api_Data();
                        data1.setDevType(dev_type);
                        m_IpCamManager.initP2PApi(did, data1);
                        m_IpCamManager.connect(did, dev_pwd);
                    }
                    mate.setPlatForm("ppcs");
                    mate.isApMode = true;
                    mate.isShareDevice = false;
                    data.putExtra("isAp", true);
                }
                // Unlike the other branches, result 100 is set even when the extras bundle is
                // null.
                setResult(100, data);
                finish();
            }
        }
    }
    /**
     * Builds a JSON array of did, pwd and name for each camera whose id is still 99999999. For
     * example, two such cameras give a two-object array, none give "[]", and a JSONException gives
     * "".
     */
    private String createJson3() {
        try {
            JSONArray jsonArray2 = new JSONArray();
            for (CameraMate mate : OWN.own().getCameras()) {
                if (mate.id == 99999999) {
                    JSONObject device = new JSONObject();
                    device.put("did", mate.did);
                    device.put("pwd", mate.pw);
                    device.put("name", mate.name);
                    jsonArray2.put(device);
                }
            }
            return jsonArray2.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

}
