package com.belsato.hapseemate.ac;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bean.Base_P2P_Api_Data;
import com.belsato.hapseemate.R;
import com.belsato.own.app.OWN;
import com.belsato.own.app.Power;
import com.belsato.own.box.DataTransUtil;
import com.belsato.own.box.IoCtrl;
import com.belsato.own.box.PreferBox;
import com.belsato.own.md.db.Device;
import com.belsato.own.md.mate.CameraMate;
import com.belsato.own.net.httputil.AESUtil;
import com.belsato.own.net.httputil.HttpSyncPostUtil;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.king.view.circleprogressview.CircleProgressView;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Last step of the AP (hotspot) pairing. Joined to the camera's hotspot, it connects to the camera
 * (already in the camera list, with its AP password) and logs in. When the caller has not set the
 * camera's Wi-Fi yet ("_ap"), it sends the home Wi-Fi ("ssid", "ssid_pwd"); once the camera takes
 * it, the camera is connected again. When the camera answers the login with the Wi-Fi set, it is
 * saved and returned to the caller (did, dev_name, dev_pwd, type, db_id); a camera paired through its
 * hotspot and not yet on the server is first added to the account, as the Wi-Fi set-up page does
 * (WifiConfigSetActivity). After 90 s without that
 * answer the page gives up.
 */
public class ApConnectSetActivity extends AppCompatActivity implements IpCamInterFace {

    private static final int TIMEOUT = 90;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private IpCamManager manager;
    private CameraMate host;
    private String ssid;
    private String ssidPwd;
    /** True once the camera has the home Wi-Fi: from the caller without "_ap", else from the camera's answer. */
    private boolean wifiSet;
    private int progress = 0;
    private CircleProgressView progressView;
    private TextView statusText;

    private final Runnable timer = new Runnable() {
        @Override
        public void run() {
            if (progress >= TIMEOUT) {
                IoCtrl.showMesg(ApConnectSetActivity.this, getString(R.string.AP_Configured_fail));
                finish();
                return;
            }
            progress++;
            progressView.setProgress(progress);
            progressView.setLabelText(String.valueOf(TIMEOUT - progress));
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ap_connect_set);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.wifi_ap_mode);
        progressView = findViewById(R.id.cpv);
        statusText = findViewById(R.id.tv_status);
        Intent intent = getIntent();
        wifiSet = !intent.getBooleanExtra("_ap", false);
        ssid = intent.getStringExtra("ssid");
        ssidPwd = intent.getStringExtra("ssid_pwd");
        manager = IpCamManager.getInstance();
        host = OWN.own().getHost(intent.getStringExtra("_did"));
        if (manager == null || host == null) {
            finish();
            return;
        }
        manager.setIpCamInterFace(this);
        if (manager.getP2pApi(host.did) == null) {
            Base_P2P_Api_Data data = new Base_P2P_Api_Data();
            data.setDevType(host.dev_type);
            manager.initP2PApi(host.did, data);
        }
        manager.connect(host.did, host.pw);
        handler.post(timer);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(timer);
        if (manager != null) manager.removeIpCamInterFace(this);
    }

    private void onAnswer(int type, byte[] data) {
        if (isFinishing()) return;
        if (type == IoCtrl.IOCTRL_DEV_LOGIN && data[0] == 0) {
            host.online = 2;
            if (wifiSet) {
                done();
            } else {
                statusText.setText(R.string.connstus_connected);
                byte[] req = AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq.parseContent(ssid.getBytes(StandardCharsets.UTF_8),
                        ssidPwd.getBytes(StandardCharsets.UTF_8), (byte) 1, (byte) IoCtrl.ENUM_AP_ENCTYPE.AVIOTC_WIFIAPENC_WPA2_AES);
                manager.sendCmd(new CMD_Head(host.did, 0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ, req));
            }
        } else if (type == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_RESP) {
            if (DataTransUtil.byteArrayToInt_Little(data, 0) == 0) {
                // The camera leaves its hotspot for the home Wi-Fi: wait for it there.
                wifiSet = true;
                statusText.setText(getString(R.string.wifi_set_success) + "\n" + getString(R.string.wifi_waiting_connect));
                manager.disConnect(host.did);
                manager.connect(host.did, host.pw);
            } else {
                IoCtrl.showMesg(this, getString(R.string.host_setting_fail));
            }
        }
    }

    private void done() {
        handler.removeCallbacks(timer);
        if (host.isApMode && "-1".equals(host.remoteId)) {
            Map<String, String> params = new HashMap<>();
            params.put("utoken", PreferBox.getString("token", ""));
            params.put("did", AESUtil.encryptDataweb(host.did));
            params.put("name", host.name);
            params.put("pwd", AESUtil.encryptDataweb(host.pw));
            params.put("type", host.dev_type);
            params.put("brand", "1");
            new HttpSyncPostUtil(new Handler(Looper.getMainLooper(), msg -> {
                saved();
                return true;
            }), 0).execute(Collections.singletonMap("url", Power.Url.API_DEV_ADD_URL), params);
        } else {
            saved();
        }
    }

    private void saved() {
        long id = Device.onSave(host);
        host.id = (int) id;
        Intent result = new Intent();
        result.putExtra("db_id", id);
        result.putExtra("did", host.did);
        result.putExtra("dev_name", host.name);
        result.putExtra("dev_pwd", host.pw);
        result.putExtra("type", host.dev_type);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onConnect(P2p_Action_Response response) {
        if (response == null || !host.did.equals(response.did)) return;
        int ret = response.ret_Connect;
        runOnUiThread(() -> {
            if (ret == IpCamManager.DEV_CONNECTED) {
                manager.sendCmd(new CMD_Head(host.did, 0, IoCtrl.IOCTRL_DEV_LOGIN, IoCtrl.SLOGINReq.createBuff(host.pw.getBytes(), 0)));
            }
        });
    }

    @Override
    public void onCmdIn(P2p_Action_Response response) {
        if (response == null || !host.did.equals(response.did)) return;
        int type = response.ret_CmdIn.ioCtrlType[0];
        byte[] data = response.ret_CmdIn.data;
        runOnUiThread(() -> onAnswer(type, data));
    }

    @Override
    public void onCmdOut(P2p_Action_Response response) {
    }

    @Override
    public void onVideo(P2p_Action_Response response) {
    }

    @Override
    public void onLanSearch(ArrayList<LanSearchData> list) {
    }
}
