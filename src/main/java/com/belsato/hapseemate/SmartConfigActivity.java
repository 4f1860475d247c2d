/*
 * Sends the typed Wi-Fi name and password to a nearby camera through the ElianNative
 * smart-connection broadcast, then watches the LAN for cameras that DeviceRegistry does not hold
 * yet. onCreate takes the IpCamManager singleton and prefills the SSID from the phone's current
 * Wi-Fi link, and onResume registers this page as the manager's listener. Tapping start checks
 * that both fields are filled, starts the broadcast, shows a loading dialog and asks for a LAN
 * search, whose result arrives in onLanSearch. That callback moves on to AddDeviceActivity when a
 * new camera was seen; otherwise it restarts broadcast and search, so the two repeat until a
 * camera answers or the page is left. A successful result from AddDeviceActivity is handed back to
 * this page's caller, and the page closes.
 */
package com.belsato.hapseemate;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsato.hapseemate.adapter.ConfirmDialog;
import com.belsato.hapseemate.adapter.LoadingDialog;
import com.belsato.hapseemate.registry.DeviceRegistry;
import com.belsato.hapseemate.device.DeviceInfo;
import com.belsato.hapseemate.util.CameraHolder;
import com.belsato.hapseemate.util.ToastUtil;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.mediatek.elian.ElianNative;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SmartConfigActivity extends AppCompatActivity implements View.OnClickListener, IpCamInterFace{
    private EditText ssidEdit;
    private EditText pwdEdit;
    private WifiManager wifiManager;
    private ImageView waitImage;
    private ImageView configuringImage;
    private ImageView doneImage;
    private AnimationDrawable waitAnimation;
    private AnimationDrawable configuringAnimation;
    private AnimationDrawable doneAnimation;
    private TextView startConfigButton;
    private TextView skipButton;
    private ImageView rfButton;
    private IpCamManager ipCamManager = null;
    /**
     * Cameras found by the LAN search whose uuid is not registered yet. Any entry makes
     * onLanSearch leave for AddDeviceActivity, and onResume empties the list so a return from that
     * page starts a fresh round.
     */
    List<CameraHolder> lanDevices = new ArrayList<CameraHolder>();
    /**
     * Smart-connection sender; each start is preceded by InitSmartConnection and is ended by
     * StopSmartConnection in onLanSearch or onDestroy.
     */
    private ElianNative smartConnector;
    private LoadingDialog loadingDialog;
    private TextView titleView;
    /**
     * Builds the page and fails early: if IpCamManager.getInstance() gives null, a toast is shown
     * and the page closes before the other views are wired up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_config);
        smartConnector = new ElianNative();
        ElianNative.LoadLib();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView)findViewById(R.id.tv_title);
        titleView.setText(R.string.setup_WiFi);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ipCamManager = IpCamManager.getInstance();
        if(ipCamManager == null){
            ToastUtil.show(this, SmartConfigActivity.this.getString(R.string.init_fail));
            finish();
            return;
        }
        ssidEdit = (EditText)findViewById(R.id.wifi_ssid);
        pwdEdit = (EditText)findViewById(R.id.wifi_pwd);
        waitImage = (ImageView)findViewById(R.id.wifi_wait_anni);
        configuringImage = (ImageView)findViewById(R.id.wifi_configing_anni);
        doneImage = (ImageView)findViewById(R.id.wifi_done_anni);

        rfButton = (ImageView)findViewById(R.id.iv_rf);
        rfButton.setOnClickListener(this);
        startConfigButton = (TextView)findViewById(R.id.start_config);
        skipButton = (TextView)findViewById(R.id.skip);
        startConfigButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        // Each of the three status images holds an AnimationDrawable from the layout, and all
        // three run at once; the cast throws if a layout drawable is of another type.
        waitAnimation = (AnimationDrawable) waitImage.getDrawable();
        waitAnimation.start();
        configuringAnimation = (AnimationDrawable) configuringImage.getDrawable();
        configuringAnimation.start();
        doneAnimation = (AnimationDrawable) doneImage.getDrawable();
        doneAnimation.start();
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Prefills the SSID only when Wi-Fi is on. Android wraps a named SSID in double quotes, so
        // they are cut off: the quoted HomeNet has length 9, and substring(1, 8) gives HomeNet. An
        // SSID without quotes is used as it is.
        if(wifiManager.isWifiEnabled()){
            String ssidtext = wifiManager.getConnectionInfo().getSSID();
            int length = ssidtext.length();
            if(length == 0) {
                Log.i("aaaa", "");
            }else {
                if ((ssidtext.startsWith("\"")) && (ssidtext.endsWith("\""))) {
                    ssidtext = ssidtext.substring(1, length - 1);
                }
            }
            ssidEdit.setText(ssidtext);
        }
    }

    /**
     * Handles four views by id; any other id passes through the switch with no effect.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.rl_parent:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                        0);
                break;

            // Refresh button: rereads the current SSID the same way onCreate does. An empty SSID
            // leaves the field unchanged, and nothing happens when Wi-Fi is off.
            case R.id.iv_rf:
                wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);//获取wifi管理服务
                if (wifiManager.isWifiEnabled()) {
                    String ssidText = wifiManager.getConnectionInfo().getSSID();// 获取当前已连接的wifi信息
                    int length = ssidText.length();
                    if (length == 0) {
                        break;
                    }else {
                        if ((ssidText.startsWith("\"")) && (ssidText.endsWith("\""))) {
                            ssidText = ssidText.substring(1, length - 1);
                        }

                    }
                    ssidEdit.setText(ssidText);
                }
                break;
            // Start button: hides the keyboard only when some view has focus, then reads both
            // fields.
            case R.id.start_config:
                InputMethodManager imm2= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View focusedView = this.getCurrentFocus();
                if (focusedView != null) {
                    imm2.hideSoftInputFromWindow(focusedView.getWindowToken(),
                            0);
                }
                String ssid = ssidEdit.getText().toString();
                String pwd = pwdEdit.getText().toString();
                // An empty SSID or an empty password stops here with a hint dialog whose two
                // buttons both just dismiss it; nothing is sent and no search starts.
                if(ssid.length() == 0){
                    final ConfirmDialog dialog = new ConfirmDialog();
                    dialog.show(SmartConfigActivity.this, getText(R.string.dialog_hint).toString(), getText(R.string.wifi_is_null).toString(), getText(R.string.cancel).toString(), getText(R.string.ok).toString(),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                    break;
                }else if(pwd.length() == 0){
                    final ConfirmDialog dialog = new ConfirmDialog();
                    dialog.show(SmartConfigActivity.this, getText(R.string.dialog_hint).toString(), getText(R.string.pwd_is_null).toString(), getText(R.string.cancel).toString(), getText(R.string.ok).toString(),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                    break;
                }
                // Starts the broadcast of ssid and pwd right after InitSmartConnection, the same
                // pair of calls that onLanSearch repeats on each retry. lanSerch2 then asks for a
                // LAN search whose result comes back through onLanSearch, and the loading dialog
                // stays up until that callback sees a new camera.
                smartConnector.InitSmartConnection(null, 1, 1);
                smartConnector.StartSmartConnection(ssid, pwd,"0");
                loadingDialog = new LoadingDialog(SmartConfigActivity.this, getString(R.string.dialog_searching), false, 30);
                loadingDialog.show();
                ipCamManager.lanSerch2();
                break;
            // Skip button: opens AddDeviceActivity with request code 1 without broadcasting. The
            // password field is cleared first.
            case R.id.skip:
                pwdEdit.setText("");
                Intent addDeviceIntent = new Intent(SmartConfigActivity.this, com.belsato.hapseemate.ac.AddDeviceActivity.class);
                SmartConfigActivity.this.startActivityForResult(addDeviceIntent, 1);
                break;
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // the camera manager keeps every listener set on it: this page leaves its list, or its LAN search would go on
        ipCamManager.removeIpCamInterFace(this);
    }

    /**
     * Stops the broadcast as the page goes away, since a retry in onLanSearch may have restarted
     * it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        smartConnector.StopSmartConnection();
    }

    /**
     * Registers this page for camera callbacks each time it comes to the front, pairing with the
     * removal in onPause. It also drops the previous round's finds, so old entries cannot send the
     * next search result straight back to AddDeviceActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        ipCamManager.setIpCamInterFace(this);
        if(lanDevices.size() > 0){
            lanDevices.clear();
        }
    }

    /**
     * Request code 1 is AddDeviceActivity, opened from both the skip button and onLanSearch. Only
     * RESULT_OK is passed on, with its data, to this page's caller before closing; any other
     * result leaves this page open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                this.finish();
            }
        }
    }

    /**
     * The connect, command and video callbacks are left empty; this page acts only on onLanSearch.
     */
    @Override
    public void onConnect(P2p_Action_Response info) {

    }

    @Override
    public void onCmdIn(P2p_Action_Response info) {

    }

    @Override
    public void onCmdOut(P2p_Action_Response info) {

    }

    @Override
    public void onVideo(P2p_Action_Response info) {
    }

    /**
     * Linear scan of DeviceRegistry.devices by exact uuid match. An empty registry gives false, so
     * every camera found counts as new.
     */
    private boolean isRegistered(String uuid) {
        for (DeviceInfo info : DeviceRegistry.devices) {
            if (info.uuid.equals(uuid)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Each search entry is copied into a CameraHolder (uuid, ip, port) and kept only when its uuid
     * is not registered. A null or empty list adds nothing but still reaches the retry branch
     * below.
     */
    @Override
    public void onLanSearch(ArrayList<LanSearchData> info) {
        if(info != null && info.size() > 0){
            Iterator<LanSearchData> ii = info.iterator();
            while (ii.hasNext()) {
                LanSearchData s = ii.next();
                CameraHolder device = new CameraHolder();
                device.uuid = s.uuid;
                device.ip = s.ip;
                device.port = s.port;
                if(isRegistered(device.uuid)){
                    continue;
                }
                lanDevices.add(device);
            }
        }
        // The decision runs on the UI thread because both branches touch views or start an
        // activity. With at least one new camera, the broadcast stops, the dialog closes and
        // AddDeviceActivity opens. With none, the broadcast restarts with the fields' current text
        // and another lanSerch2 is issued, so searching goes on round after round.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (lanDevices.size() > 0) {
                    smartConnector.StopSmartConnection();
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.cancel();
                    }
                    pwdEdit.setText("");
                    Intent addDeviceIntent = new Intent(SmartConfigActivity.this, com.belsato.hapseemate.ac.AddDeviceActivity.class);
                    SmartConfigActivity.this.startActivityForResult(addDeviceIntent, 1);
                } else {
                    String ssid = ssidEdit.getText().toString();
                    String pwd = pwdEdit.getText().toString();
                    smartConnector.StopSmartConnection();
                    smartConnector.InitSmartConnection(null, 1, 1);
                    smartConnector.StartSmartConnection(ssid, pwd,"0");

                    ipCamManager.lanSerch2();
                    Log.i("aaaa", "================lanSerch2===================");
                }
            }
        });


    }
    View.OnClickListener stopSmartListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            smartConnector.StopSmartConnection();
        }
    };

}
