/*
 * Collects a Wi-Fi network name and password, validates them, and sends them as separate "_ssid"
 * and "_pwd" extras to ApConncetActivity; when that screen returns OK, this screen passes the
 * result to its caller and closes. The SSID field is refilled from the current Wi-Fi connection on
 * each resume. As an IpCamInterFace listener, a LAN search result is filtered against
 * DeviceRegistry, then uiHandler shows a tip or opens AddDeviceActivity for the last unregistered
 * device. Screen setup ends with finish() when no IpCamManager instance exists.
 */
package com.belsato.hapseemate;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belsato.hapseemate.adapter.LoadingDialog;
import com.belsato.hapseemate.registry.DeviceRegistry;
import com.belsato.hapseemate.device.DeviceInfo;
import com.belsato.hapseemate.util.CameraHolder;
import com.belsato.hapseemate.util.ToastUtil;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;

import java.util.ArrayList;
import java.util.List;

public class WifiConfigOne2 extends AppCompatActivity implements View.OnClickListener, IpCamInterFace {

    private Toolbar toolbar;

    private TextView titleView;

    private TextView switchWifiText, tipView;

    private EditText ssidEdit;

    private EditText pwdEdit;

    private Button startButton;

    private String deviceId;

    private LoadingDialog waitDialog;

    private IpCamManager camManager = null;

    /**
     * Only the latest search's unregistered devices; onLanSearch replaces it while holding the
     * activity's lock.
     */
    List<CameraHolder> foundDevices = new ArrayList<>();

    /**
     * UUID of the last unregistered device from a search; it is not reset when a search finds
     * nothing, but uiHandler then takes the tip path and does not read it.
     */
    private String lastUuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_config_one2);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initToolbar();
        camManager = IpCamManager.getInstance();
        // Finishing inside onCreate skips onResume, which is why onResume can use ssidEdit without
        // a null check.
        if (camManager == null) {
            ToastUtil.show(this, getString(R.string.init_fail));
            finish();
            return;
        }
        switchWifiText = (TextView) findViewById(R.id.tv_switch_wifi);
        switchWifiText.setOnClickListener(this);

        tipView = (TextView) findViewById(R.id.tv_tip2);
        tipView.setOnClickListener(this);
        tipView.setText(getString(R.string.wifi_demands) + " >");

        pwdEdit = (EditText) findViewById(R.id.et_wifi_pwd);
        ssidEdit = (EditText) findViewById(R.id.et_wifi_ssid);
        startButton = (Button) findViewById(R.id.start_wifi_config);
        startButton.setOnClickListener(this);

        Bundle bundleGet = getIntent().getExtras();
        if (bundleGet != null) {
            deviceId = bundleGet.getString("_did");
        }
    }

    /**
     * Returns the connected network's name without its surrounding quotes, or "" when no name can
     * be found; for example, "\"Home\"" becomes "Home".
     */
    private String getWifiSsid() {
        String ssid = null;
        WifiManager mgrWifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = mgrWifi.getConnectionInfo();

        if (info != null) {
            ssid = info.getSSID();
            // Both a null name and the "<unknown ssid>" placeholder fall back to the Wi-Fi
            // NetworkInfo extra.
            if (ssid == null) {// fall back to the extra info of the wifi network
                ssid = getWifiExtraInfo();
            } else if (ssid.equals("<unknown ssid>")) {
                ssid = getWifiExtraInfo();
            }

            // Each quote is removed separately, so a value with only a leading quote is still
            // trimmed.
            if (ssid != null && ssid.startsWith("\"")) {
                ssid = ssid.substring(1, ssid.length());
            }

            if (ssid != null && ssid.endsWith("\"")) {
                ssid = ssid.substring(0, ssid.length() - 1);
            }
        }

        if (ssid == null)
            ssid = "";

        Log.i("aaaa", ssid);
        return ssid;
    }

    /**
     * Returns null when there is no Wi-Fi NetworkInfo.
     */
    private String getWifiExtraInfo() {
        NetworkInfo netInfo = ((ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE))
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return netInfo != null ? netInfo.getExtraInfo() : null;
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);// 设置导航图标
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.wifi_connect);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
    }

    private void goBack() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.start_wifi_config: {
                // The checks run in order and stop at the first failure, each with its own toast.
                if (ssidEdit.length() == 0) {
                    ToastUtil.show(this, getString(R.string.wifi_is_null));
                    return;
                }

                if (pwdEdit.length() == 0) {
                    ToastUtil.show(this, getString(R.string.pwd_is_null));
                    return;
                }

                // Measured in encoded bytes, so non-ASCII names hit the 32 limit earlier than
                // their character count suggests.
                if (ssidEdit.getText().toString().getBytes().length > 32) {
                    ToastUtil.show(this, getString(R.string.ssid_is_overflow));
                    return;
                }

                // Accepts passwords of 8 to 32 characters.
                if (pwdEdit.length() > 32 || pwdEdit.length() < 8) {
                    ToastUtil.show(this, getString(R.string.pwd_is_overflow));
                    return;
                }

                // Rejects names that contain "HAP-" and are exactly 21 characters long, such as
                // "HAP-" plus 17 more characters; a 20- or 22-character name containing "HAP-"
                // passes.
                if (ssidEdit.getText().toString().contains("HAP-") && ssidEdit.length() == 21) {
                    ToastUtil.show(this, getString(R.string.wifi_is_invalid));
                    return;
                }

                // The name and password are sent unencoded as separate extras.
                Bundle bundle = new Bundle();
                bundle.putString("_ssid", ssidEdit.getText().toString());
                bundle.putString("_pwd", pwdEdit.getText().toString());
                Intent gotoConfigSet = new Intent(this, com.belsato.hapseemate.ac.ApConncetActivity.class);
                gotoConfigSet.putExtras(bundle);
                // Request code 3 is matched in onActivityResult to forward an OK result.
                startActivityForResult(gotoConfigSet, 3);
            }
            break;

            case R.id.tv_switch_wifi: {
                Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivityForResult(wifiIntent, 200);
            }
            break;

            case R.id.tv_tip2: {
                Intent gotoTipToGetInSoftAP = new Intent(this, com.belsato.hapseemate.ac.WifiConfigTipDetailActivity.class);
                startActivityForResult(gotoTipToGetInSoftAP, 100);
            }
            break;
        }
    }

    /**
     * Codes 2 and 3 pass an OK result upward and close; code 1, cancels, and the settings and tip
     * screens (200, 100) change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (requestCode == 2 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        } else if (requestCode == 1 && resultCode == RESULT_OK) {

        } else if (requestCode == 3 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to this screen, so returning from system Wi-Fi settings shows the
        // newly joined network.
        ssidEdit.setText(getWifiSsid());
    }


    /**
     * Adds only devices not yet in DeviceRegistry; lastUuid follows the last such device.
     */
    @Override
    public synchronized void onLanSearch(ArrayList<LanSearchData> result) {
        // Each result fully replaces the earlier list.
        foundDevices.clear();
        if (result != null && (result.size() > 0)) {
            for (LanSearchData searchData : result) {
                final CameraHolder stor = new CameraHolder();
                stor.uuid = searchData.uuid;
                stor.ip = searchData.ip;
                stor.port = searchData.port;
                // 过滤已绑定的设备
                if (!isDeviceListed(stor.uuid)) {
                    foundDevices.add(stor);
                    lastUuid = searchData.uuid;
                }
            }
        }

        // The count is copied into a final local so the posted Runnable does not touch the list
        // after the lock is released.
        final int foundCount = foundDevices.size();
        runOnUiThread(new Runnable() {
            public void run() {
                // Only devices from this search count, so an earlier find does not keep
                // triggering the add-device path.
                if (foundCount > 0) {
                    uiHandler.sendEmptyMessage(1);
                    if (waitDialog != null && waitDialog.isShowing()) {
                        waitDialog.cancel();
                    }
                } else {
                    uiHandler.sendEmptyMessage(0);
                    Log.i("aaaa", "================lanSerch2===================");
                }
            }
        });
    }

    /**
     * Linear scan of DeviceRegistry.devices comparing uuids with equals; it returns true on the
     * first match.
     */
    private boolean isDeviceListed(String uuid) {
        for (DeviceInfo info : DeviceRegistry.devices) {
            if (info.uuid.equals(uuid))
                return true;
        }

        return false;
    }

    /**
     * These callbacks have empty bodies; only LAN search results are acted on here.
     */
    @Override
    public void onVideo(P2p_Action_Response response) {
    }

    @Override
    public void onCmdIn(P2p_Action_Response response) {
    }

    @Override
    public void onCmdOut(P2p_Action_Response response) {
    }

    @Override
    public void onConnect(P2p_Action_Response response) {
    }

    /**
     * Created without a Looper, so it is bound to the activity's creating thread and runs its
     * messages on the UI thread.
     */
    private Handler uiHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // The dialog is dismissed and cleared before either outcome is handled.
            if (waitDialog != null) {
                waitDialog.dismiss();
                waitDialog = null;
            }

            if (msg.what == 0) {
                ToastUtil.show(WifiConfigOne2.this, getString(R.string.config_wifi_tip));
            } else if (msg.what == 1) {
                Intent addDev = new Intent(WifiConfigOne2.this, com.belsato.hapseemate.ac.AddDeviceActivity.class);

                Bundle bundle = new Bundle();
                bundle.putString("_did", lastUuid);
                addDev.putExtras(bundle);

                startActivityForResult(addDev, 2);
            }
        }
    };
}
