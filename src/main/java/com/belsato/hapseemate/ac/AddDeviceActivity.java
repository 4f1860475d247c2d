/*
 * Lets the user add a camera in one of four ways and registers the device that comes back. Three
 * entries (hotspot, the AddHotAiActivity path with add_type 1, wired) start a sub-activity under
 * their own request code. The scan entry first checks the camera permission and then opens
 * AddScanActivity under request code 2. onActivityResult passes a scan result straight back to the
 * caller. Any other OK result goes to devCodeDo, which finds or creates the CameraMate in OWN's
 * camera list, prepares and connects its P2P session through IpCamManager, posts a list refresh,
 * returns result 100 and finishes.
 */
package com.belsato.hapseemate.ac;

import android.Manifest;
import android.app.Activity;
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
import androidx.annotation.Nullable;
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

    /**
     * Request codes for the three add paths; devCodeDo tells results apart only by these values,
     * so they must stay distinct from each other and from 2 and 3.
     */
    private int AP = 111;
    private int AI = 222;
    private int LINE = 333;
    /**
     * Matched in onRequestPermissionsResult so that only this activity's own camera request opens
     * the scanner.
     */
    private static final int CAMERA_REQUEST_CODE = 30855;

    private TitleView addTitle;
    private RelativeLayout ap_add, ai_add, line_add;
    private LinearLayout sao_add;
    private CameraManager cameraManager;
    /**
     * Assigned "01" by each of the three add paths, which also send the same value as the
     * "deviceType" extra.
     */
    private String deviceType;

    /**
     * Fetched in onCreate, before any result can arrive; devCodeDo uses it for every P2P init and
     * connect.
     */
    private IpCamManager m_IpCamManager = null;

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

        // Must be set before intview wires the click handlers, since every add path ends up
        // calling this manager.
        m_IpCamManager = IpCamManager.getInstance();
        intview();
    }

    /**
     * Sets up the title bar and routes clicks on all four add entries to onClick.
     */
    private void intview() {
        addTitle = findViewById(R.id.addTitle);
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
        switch (v.getId()) {
            case R.id.ap_add:
                // AP模式添加设备
                Intent intentAp = new Intent(this, AddHotAiActivity.class);
                // Hotspot and the add_type path both open AddHotAiActivity; they differ in
                // TitleType (0 or 1), the add_type extra and the request code (AP or AI), which
                // picks the devCodeDo branch.
                deviceType = "01";
                intentAp.putExtra("deviceType", "01");
                intentAp.putExtra("TitleType", 0);

                startActivityForResult(intentAp, AP);
                break;
            case R.id.ai_add:
                Intent intentAi = new Intent(this, AddHotAiActivity.class);
                deviceType = "01";
                intentAi.putExtra("deviceType", "01");
                intentAi.putExtra("add_type", 1);
                intentAi.putExtra("TitleType", 1);
                startActivityForResult(intentAi, AI);
                break;
            case R.id.line_add:
                Intent intent = new Intent(this, LineAddDeciceActivity.class);
                deviceType = "01";
                intent.putExtra("deviceType", "01");
                startActivityForResult(intent, LINE);
                break;

            // Scanning goes through the permission check, so the scanner opens either now or after
            // the user grants access.
            case R.id.sao_add:
                // 权限设置
                initPermission();
                break;
        }
    }

    /**
     * 初始化权限管理器
     */
    private void initPermission() {
        // If permission is missing, the flow pauses here and resumes in
        // onRequestPermissionsResult; if granted, the scanner opens at once.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
        } else {
            // 初始化相机操作
            initCamera();
        }
    }

    /**
     * 初始化相机操作
     */
    private void initCamera() {
        // Opened under request code 2, so onActivityResult forwards whatever the scanner returns
        // without going through devCodeDo.
        Intent intent = new Intent(this, AddScanActivity.class);
        intent.putExtra("from", 2);
        startActivityForResult(intent, 2);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Opens the scanner only when the first entry is CAMERA, it was granted and the code
        // matches; on denial nothing happens and the user stays on this screen.
        if (permissions.length > 0 && grantResults.length > 0
                && permissions[0].equals(Manifest.permission.CAMERA) && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == CAMERA_REQUEST_CODE) {
            initCamera();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A scan result of any kind, cancelled included, is handed to this activity's caller as-is
        // and the activity closes.
        if (requestCode == 2) {
            setResult(resultCode, data);
            finish();
        } else {
            /* 完成添加设备且携带数据返回 */
            if (resultCode == Activity.RESULT_OK && data != null) {
                devCodeDo(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Each branch reads dev_name, did, dev_pwd, type and db_id from the returned extras and looks
     * the device up by did. A known host is reconnected when its online field is 3. An unknown one
     * is built, added to OWN's camera list and connected. The branch then returns result 100 with
     * an isAp flag and finishes.
     */
    private void devCodeDo(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == LINE) {
            if (resultCode == Activity.RESULT_OK) {
                LogBox.v("-----收到有线反馈");
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String dev_name = bundle.getString("dev_name");
                    String did = bundle.getString("did");
                    String dev_pwd = bundle.getString("dev_pwd");
                    String type = bundle.getString("type");
                    // Bundle.getLong gives 0 when db_id is absent; the cast to int keeps only the
                    // low 32 bits.
                    int dbId = (int) bundle.getLong("db_id");
                    // Without a did the wired branch sets no result, so the caller gets the
                    // default RESULT_CANCELED when finish runs.
                    if (!TextUtils.isEmpty(did)) {
                        // The wired branch sets the did + "_switch" preference for existing and
                        // new hosts alike; the AI and AP branches set it only for new ones.
                        PreferBox.putInt(did + "_switch", 1);
                        CameraMate host = OWN.own().getHost(did);
                        if (host != null) {
                            // A P2P API is created only if none exists for this did, so adding the
                            // same device again keeps its current session object.
                            if (m_IpCamManager.getP2pApi(did) == null) {
                                Base_P2P_Api_Data base = new Base_P2P_Api_Data();
                                base.setDevType(type);
                                m_IpCamManager.initP2PApi(did, base);
                            }

                            // Hosts whose online value is anything other than 3 are not
                            // reconnected here.
                            if (host.online == 3) {
                                m_IpCamManager.connect(host.did, host.pw); // 重连
                            }
                        } else {
                            host = new CameraMate(dbId, dev_name, did, dev_pwd, type);
                            OWN.own().getCameras().add(host);
                            host.setPlatForm("ppcs");
                            // For a new wired host, connect runs only when this call also created
                            // the API; if one already existed for the did, no connect is made.
                            if (m_IpCamManager.getP2pApi(did) == null) {
                                Base_P2P_Api_Data base = new Base_P2P_Api_Data();
                                base.setDevType(type);
                                m_IpCamManager.initP2PApi(did, base);
                                m_IpCamManager.connect(did, dev_pwd); // 添加
                            }
                        }
                        // The flag, the refresh event and result 100 with isAp false are the same
                        // steps the AI and AP branches finish with.
                        host.isResetFlag = true;
                        data.putExtra("isAp", false);
                        EventBusBox.getDefault(this).post(new Opera.CameraAdapterRefresh(null));
                        setResult(100, data);
                    }
                }

                finish();
            }
        } else if (requestCode == AI) {
            if (resultCode == Activity.RESULT_OK) {
                LogBox.v("-----收到声波、二维码反馈");
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String dev_name = bundle.getString("dev_name");
                    String did = bundle.getString("did");
                    String dev_pwd = bundle.getString("dev_pwd");
                    String type = bundle.getString("type");
                    int dbId = (int) bundle.getLong("db_id");
                    // Keys that may be missing fall back to these defaults, so a bare result still
                    // gives remoteId "-1", shareDeviceId 0 and cloudSwitch -2.
                    String remote_id = bundle.getString("remoteid", "-1");
                    int shareId = bundle.getInt("shareId", 0);
                    String suitState = bundle.getString("suitState", "");
                    String bucketName = bundle.getString("bucketName", "");
                    String cloudswitch = bundle.getString("cloudswitch", "-2");
                    CameraMate host = OWN.own().getHost(did);
                    if (host != null) {
                        if (m_IpCamManager.getP2pApi(did) == null) {
                            Base_P2P_Api_Data base = new Base_P2P_Api_Data();
                            base.setDevType(type);
                            m_IpCamManager.initP2PApi(did, base);
                        }

                        if (host.online == 3) {
                            m_IpCamManager.connect(host.did, host.pw); // 重连
                        }

                        // The id is updated before createJson3 runs, so this host drops out of the
                        // saved list. Example: if three hosts have 99999999 and this one gets dbId
                        // 42, "olddevlist" ends up with two entries.
                        if (host.id == 99999999) {
                            host.id = dbId;
                            String allcamstr = createJson3();
                            Log.i("CamApp", "delreaddevstr:" + allcamstr);
                            PreferBox.putString("olddevlist", allcamstr);
                        }

                    } else {
                        host = new CameraMate(dbId, dev_name, did, dev_pwd, type);
                        PreferBox.putInt(did + "_switch", 1);
                        OWN.own().getCameras().add(host);
                        host.setPlatForm("ppcs");
                        if (m_IpCamManager.getP2pApi(did) == null) {
                            Base_P2P_Api_Data base = new Base_P2P_Api_Data();
                            base.setDevType(type);
                            m_IpCamManager.initP2PApi(did, base);
                        }

                        m_IpCamManager.connect(did, dev_pwd); // 添加
                    }

                    // These fields are overwritten for new and existing hosts alike, using the
                    // defaults when the extras are missing.
                    host.remoteId = remote_id;
                    host.cloudstatus = suitState;
                    host.shareDeviceId = shareId;
                    host.bucketName = bucketName;

                    host.isResetFlag = true;

                    // An empty cloudswitch leaves the previous value; the "-2" default is stored
                    // as -2.
                    if (cloudswitch.length() > 0) {
                        host.cloudSwitch = Integer.parseInt(cloudswitch);
                    }

                    data.putExtra("isAp", false);
                    EventBusBox.getDefault(this).post(new Opera.CameraAdapterRefresh(null));
                    setResult(100, data);
                }
                finish();
            }
        } else if (requestCode == AP) {
            if (resultCode == Activity.RESULT_OK) {
                LogBox.v("-----收到AP反馈");
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String dev_name = bundle.getString("dev_name");
                    String did = bundle.getString("did");
                    String dev_pwd = bundle.getString("dev_pwd");
                    String type = bundle.getString("type");
                    int dbId = (int) bundle.getLong("db_id");
                    // Unlike the AI branch, an existing host here gets no P2P API check, and a new
                    // host always gets a fresh API and a connect.
                    CameraMate host = OWN.own().getHost(did);
                    if (host != null) {

                        if (host.online == 3) {
                            m_IpCamManager.connect(host.did, host.pw); // 重连
                        }

                        host.isResetFlag = true;
                    } else {
                        host = new CameraMate(dbId, dev_name, did, dev_pwd, type);
                        OWN.own().getCameras().add(host);
                        host.isResetFlag = true;
                        Base_P2P_Api_Data base = new Base_P2P_Api_Data();
                        base.setDevType(type);
                        m_IpCamManager.initP2PApi(did, base);
                        m_IpCamManager.connect(did, dev_pwd); // 添加
                        PreferBox.putInt(did + "_switch", 1);
                    }
                    // The platform is set after both branches, so existing hosts are also switched
                    // to "ppcs".
                    host.setPlatForm("ppcs");
                    data.putExtra("isAp", false);
                    EventBusBox.getDefault(this).post(new Opera.CameraAdapterRefresh(null));
                    setResult(100, data);
                }
                finish();
            } else {
                setResult(100, data);
            }
        } else if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {// 设备直连
                LogBox.v("-----收到直连反馈");
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String dev_name = bundle.getString("dev_name");
                    String did = bundle.getString("did");
                    String dev_pwd = bundle.getString("dev_pwd");
                    String type = bundle.getString("type");
                    int dbId = (int) bundle.getLong("db_id");
                    CameraMate host = OWN.own().getHost(did);
                    if (host != null) {
                        if (host.online == 3) {
                            m_IpCamManager.connect(host.did, host.pw); // 重连
                        }
                    } else {
                        host = new CameraMate(dbId, dev_name, did, dev_pwd, type);
                        OWN.own().getCameras().add(host);
                        Base_P2P_Api_Data base = new Base_P2P_Api_Data();
                        base.setDevType(type);
                        m_IpCamManager.initP2PApi(did, base);
                        m_IpCamManager.connect(did, dev_pwd); // 添加
                    }
                    host.setPlatForm("ppcs");
                    host.isApMode = true;
                    host.isShareDevice = false;
                    data.putExtra("isAp", true);
                }
                // Result 100 is set even when the Intent has no extras; the data is then sent back
                // without the isAp extra.
                setResult(100, data);
                finish();
            }
        }
    }

    /**
     * Builds a JSON array of {did, pwd, name} for every host whose id is still 99999999. With no
     * such hosts it returns "[]"; if a JSONException occurs it returns the empty string.
     */
    private String createJson3() {
        String lookstarstr = "";
        try {
            JSONArray contacts = new JSONArray();
            for (CameraMate host : OWN.own().getCameras()) {
                if (host.id == 99999999) {
                    JSONObject item = new JSONObject();
                    item.put("did", host.did);
                    item.put("pwd", host.pw);
                    item.put("name", host.name);
                    contacts.put(item);
                }
            }
            lookstarstr = contacts.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return lookstarstr;
    }
}
