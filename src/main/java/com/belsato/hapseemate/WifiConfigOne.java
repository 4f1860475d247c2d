/*
 * Collects a Wi-Fi network name and password, checks their lengths, and passes them as one encoded
 * string to WifiConfigSetActivity; when that screen returns OK, this screen passes the result to
 * its own caller and closes. The SSID field is refilled from the phone's current Wi-Fi connection
 * on every resume, and the "_did" extra supplies a three-character checksum prefix. As an
 * IpCamInterFace listener, a LAN search result is filtered against DeviceRegistry, and uiHandler
 * then either shows a tip or opens AddDeviceActivity for the last new device, again forwarding an
 * OK result.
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

public class WifiConfigOne extends AppCompatActivity implements View.OnClickListener, IpCamInterFace {

    private Toolbar toolbar;

    private TextView titleView;

    private TextView switchWifiText, tipView;

    private EditText ssidEdit;

    private EditText pwdEdit;

    private Button startButton;

    /**
     * Device id from the "_did" extra; it is used for the checksum prefix only when it is exactly
     * 17 characters long.
     */
    private String deviceId;

    private LoadingDialog waitDialog;

    private IpCamManager camManager = null;

    /**
     * Holds only the latest search's devices that are not yet in DeviceRegistry; access in
     * onLanSearch is guarded by locking this list.
     */
    List<CameraHolder> foundDevices = new ArrayList<>();

    /**
     * UUID of the last unregistered device seen in a search; uiHandler sends it to
     * AddDeviceActivity.
     */
    private String lastUuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_config_one);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initToolbar();
        camManager = IpCamManager.getInstance();
        // Without a manager the method returns before the views are bound, so the fields stay
        // null; onResume checks ssidEdit for that reason.
        if (camManager == null) {
            ToastUtil.show(this, getString(R.string.init_fail));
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

        // Extras may be absent, which leaves deviceId null and the checksum prefix empty.
        Bundle bundleGet = getIntent().getExtras();
        if (bundleGet != null) {
            deviceId = bundleGet.getString("_did");
        }
    }

    /**
     * Sums the bytes as signed values, so bytes above 0x7F lower the total; for example, a total
     * of 1234 is hex "4d2", which gives "4d2".
     */
    private String deviceChecksum(byte[] bytes) {
        int i, j = 0;

        for (i = 0; i < bytes.length; i++) {
            j += bytes[i];
        }

        // Keeps the first three hex digits; a negative total gives an eight-digit two's-complement
        // string, so its leading "fff" is kept.
        return (Integer.toHexString(j)).substring(0, 3);
    }

    /**
     * Reads the connected network's name and falls back to the Wi-Fi NetworkInfo extra when the
     * name is missing or is the "<unknown ssid>" placeholder; it returns "" rather than null.
     */
    private String getWifiSsid() {
        String ssid = null;
        WifiManager mgrWifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = mgrWifi.getConnectionInfo();

        if (info != null) {
            ssid = info.getSSID();
            if (ssid == null || ssid.equals("<unknown ssid>")) {// fall back to the extra info of the wifi network
                NetworkInfo netInfo = ((ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE))
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                ssid = netInfo != null ? netInfo.getExtraInfo() : null;
            }

            // Android reports SSIDs wrapped in quotes, so "\"Home\"" becomes "Home"; each quote is
            // stripped on its own.
            if (ssid != null && ssid.startsWith("\"")) {
                ssid = ssid.substring(1, ssid.length());
            }

            if (ssid != null && ssid.endsWith("\"")) {
                ssid = ssid.substring(0, ssid.length() - 1);
            }
        }

        if (ssid == null)
            ssid = "";

        Log.i("aaaa", "wifissid：" + ssid);
        return ssid;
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
        // After finishing, the key is still handed to super, so the default back handling also
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.start_wifi_config: {
                if (ssidEdit.length() == 0) {
                    ToastUtil.show(this, getString(R.string.wifi_is_null));
                    return;
                }

                if (pwdEdit.length() == 0) {
                    ToastUtil.show(this, getString(R.string.pwd_is_null));
                    return;
                }

                // The 32 limit is measured in encoded bytes, not characters, so multi-byte names
                // reach it sooner.
                if (ssidEdit.getText().toString().getBytes().length > 32) {
                    ToastUtil.show(this, getString(R.string.ssid_is_overflow));
                    return;
                }

                // The password must be 8 to 32 characters; for example, 7 or 33 characters are
                // rejected.
                if (pwdEdit.length() > 32 || pwdEdit.length() < 8) {
                    ToastUtil.show(this, getString(R.string.pwd_is_overflow));
                    return;
                }

                String devid_checksum = "";
                // Any other id length leaves the prefix empty.
                if (deviceId != null && deviceId.length() == 17) {
                    devid_checksum = deviceChecksum(deviceId.getBytes()).toUpperCase();
                }

                Log.i("aaaa", "devid checksum:" + devid_checksum);

                // Format is checksum, 'S', SSID, newline, password; for example, "4D2", "Home" and
                // "secret12" give "4D2SHome\nsecret12", and with no prefix "SHome\nsecret12".
                String iMsg = devid_checksum + 'S' + ssidEdit.getText().toString() + '\n' + pwdEdit.getText().toString();

                Bundle bundle = new Bundle();
                bundle.putString("SSID_PWD", iMsg);
                Intent gotoConfigSet = new Intent(this, com.belsato.hapseemate.activity.WifiConfigSetActivity.class);
                gotoConfigSet.putExtras(bundle);
                // Request code 3 is matched in onActivityResult to forward an OK result.
                startActivityForResult(gotoConfigSet, 3);
            }
            break;

            case R.id.tv_switch_wifi: {
                Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                // No result branch matches code 200 or 100, so returning from these screens only
                // triggers onResume, which refreshes the SSID.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Codes 2 (add device) and 3 (config set) each pass an OK result and its data upward and
        // close; code 1 and cancelled results are ignored.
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

        // ssidEdit is null when onCreate stopped early because no camera manager was available.
        if (ssidEdit != null) {
            ssidEdit.setText(getWifiSsid());
        }
    }


    /**
     * Rebuilds foundDevices from the search result, skipping registered UUIDs, and lets the UI
     * thread decide between the tip and the add-device path.
     */
    @Override
    public void onLanSearch(ArrayList<LanSearchData> result) {
        final boolean found;
        synchronized (foundDevices) {
            foundDevices.clear();
            if (result != null && (result.size() > 0)) {
                for (LanSearchData searchData : result) {
                    final CameraHolder stor = new CameraHolder();
                    stor.uuid = searchData.uuid;
                    stor.ip = searchData.ip;
                    stor.port = searchData.port;
                    // 过滤已绑定的设备
                    if (!isDeviceListed(stor.uuid)) {
                        // Records the last uuid of a device that is not yet registered.
                        lastUuid = searchData.uuid;
                        foundDevices.add(stor);
                    }
                }
            }
            // The flag is captured under the lock so the posted Runnable does not read the shared
            // list.
            found = foundDevices.size() > 0;
        }

        runOnUiThread(new Runnable() {
            public void run() {
                // foundDevices holds only the devices of the latest search result.
                if (found) {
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
     * Linear scan comparing each registered uuid to the given one with equals.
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
     * A Handler created without a Looper binds to the thread that builds the activity, so messages
     * run on the UI thread.
     */
    private Handler uiHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Any waiting dialog is closed and cleared before either outcome is handled.
            if (waitDialog != null) {
                waitDialog.dismiss();
                waitDialog = null;
            }

            if (msg.what == 0) {
                ToastUtil.show(WifiConfigOne.this, getString(R.string.config_wifi_tip));
            } else if (msg.what == 1) {
                // what 1 opens AddDeviceActivity with lastUuid; its OK result (request 2) closes
                // this screen too.
                Intent addDev = new Intent(WifiConfigOne.this, com.belsato.hapseemate.ac.AddDeviceActivity.class);

                Bundle bundle = new Bundle();
                bundle.putString("_did", lastUuid);
                addDev.putExtras(bundle);

                startActivityForResult(addDev, 2);
            }
        }
    };
}
