/*
 * Screen shown while a camera is brought onto Wi-Fi in AP mode. It animates two wave images and
 * counts down about 90 seconds on a circular progress view, and it listens to the camera library
 * as an IpCamInterFace between onResume and onPause. When the library reports connection state 2,
 * a login command of IOCTRL type 16 carrying the encrypted device password is sent. Replies arrive
 * in onCmdIn and are passed to respHandler on the main thread. A successful login for this page's
 * device saves it through saveDeviceAndFinish, which also sends a push mapping request whose
 * answer lands in mappingHandler; running out of time shows a failure dialog instead.
 */
package com.belsato.hapseemate.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.adapter.ConfirmDialog;
import com.belsato.hapseemate.adapter.HintDialog;
import com.belsato.hapseemate.device.DeviceInfo;
import com.belsato.hapseemate.commutil.CommonUtil;
import com.belsato.hapseemate.commutil.DensityUtils;
import com.belsato.hapseemate.util.SharedPrefs;
import com.belsato.hapseemate.util.ByteUtil;
import com.belsato.hapseemate.util.ToastUtil;
import com.belsato.hapseemate.registry.DeviceRegistry;
import com.belsato.hapseemate.db.DeviceStore;
import com.belsato.hapseemate.net.HttpTask;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.ixrelor.ipcam.lib.control.Ret_Cmd;
import com.king.view.circleprogressview.CircleProgressView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ApConnectSetActivity extends AppCompatActivity implements IpCamInterFace {

    private Toolbar toolbar;
    private TextView titleView;
    private CircleProgressView progressView;

    private ImageView waveView;
    private ImageView waveView2;
    private AnimationDrawable waveAnimation;
    private AnimationDrawable waveAnimation2;

    /**
     * Drives the once-per-second countdown; onDestroy clears it so no tick runs after the page is
     * gone.
     */
    private Handler handler = new Handler();
    /**
     * Ticks elapsed so far; the countdown label shows timeoutSeconds minus this, e.g. 90 - 30 = 60
     * after thirty ticks.
     */
    private int progress = 0;
    private int timeoutSeconds = 90;
    /**
     * Besides marking a login, setting this stops the countdown at its next tick; with finished
     * also true, no failure dialog is shown.
     */
    private boolean loggedIn = false;
    private TextView statusText;
    private boolean finished = false;
    /**
     * onDestroy restores the music stream to this volume only when it is positive, so the -1
     * default leaves the volume alone.
     */
    private int savedVolume = -1;
    private String ssid;
    private String wifiPassword;
    /**
     * Device id of the camera being set up, read from the "_did" extra; replies for other ids
     * still update their registry entries but never finish this page.
     */
    private String did = null;
    private IpCamManager ipCamManager = null;
    /**
     * Connection mode the camera manager reports for this device when connection state 2 arrives;
     * it is only logged.
     */
    private int connMode = 0;

    /**
     * Receives the push server's reply to sendMapping (what 222, posted by HttpTask). On status
     * "0" it stores the returned mid under the device id plus "_m", e.g. key "ABC_m" for device
     * "ABC"; parse errors are printed and ignored.
     */
    private Handler mappingHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 222:
                    Object obj = msg.obj;
                    if (obj == null) break;
                    try {
                        JSONObject jobj = new JSONObject(obj.toString());
                        if (jobj.has("status")){
                            String status = jobj.getString("status");
                            if (status != null && "0".equals(status)){
                                String mid = jobj.getString("mid");
                                Log.i("aaaa", "mid:"+mid);
                                SharedPrefs.putString(ApConnectSetActivity.this,did+"_m",mid);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Created on the main thread, so the command replies that onCmdIn posts are handled there;
     * msg.what is the IOCTRL type, and the bundle holds the device id and the reply bytes.
     */
    private Handler respHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            byte[] resp = bundle.getByteArray("resp");
            String did = bundle.getString("did");
            DeviceInfo dev = DeviceRegistry.get(did);
            // Replies for devices not in DeviceRegistry are dropped.
            if (null == dev) return;
            int cmd = msg.what;
            switch (cmd) {
                case 16: {
                    Log.i("aaaa", "IOCTRL_DEV_LOGIN data:" + did);
                    byte[] data = resp;
                    // A first byte of 0 means the login succeeded and gives status 2; any other
                    // value gives the device status 3.
                    if (data[0] == 0) { // login
                        dev.status = 2;
                        if (did.equals(ApConnectSetActivity.this.did)) {
                            finished = true;
                            loggedIn = true;
                            // Saving with password "123" and name "IPCAM" after setting both flags
                            // lets the countdown stop quietly at its next tick.
                            saveDeviceAndFinish(did, "123", "IPCAM", "03");
                        }
                    } else {
                        dev.status = 3;
                    }
                    break;
                }
                case 0x0343: {
                    byte[] data = resp;
                    // The Wi-Fi setting reply carries a result int at offset 0; 0 means the camera
                    // accepted the settings.
                    int result = ByteUtil.readInt(data, 0);
                    Log.i("aaaa", "SETWIFI_RESP:" + result);
                    if (result == 0) {
                        finished = true;
                        statusText.setText(getString(R.string.connstus_connected)+"\n"+getString(R.string.wifi_set_success)+"\n"+getString(R.string.wifi_waiting_connect));
                    } else {
                        ToastUtil.show(ApConnectSetActivity.this, getString(R.string.host_setting_fail));
                    }
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ap_connect_set);

        progressView = (CircleProgressView) findViewById(R.id.cpv);
        Bundle bundle = getIntent().getExtras();
        did = bundle.getString("_did");
        Log.i("aaaa", "did:" + did + "--pwd:" + wifiPassword + "--ssid" + ssid);
        initToolbar();
        statusText = (TextView) findViewById(R.id.tv_status);
        waveView = (ImageView) findViewById(R.id.anni_wave);
        waveView2 = (ImageView) findViewById(R.id.anni_wave2);
        waveAnimation = (AnimationDrawable) getResources()
                .getDrawable(R.drawable.animation_voice_config);
        waveAnimation2 = (AnimationDrawable) getResources()
                .getDrawable(R.drawable.animation_voice_config2);
        waveView.setBackground(waveAnimation);
        waveView2.setBackground(waveAnimation2);
        waveAnimation.start();
        waveAnimation2.start();
        // Flags and timeout are reset before the timer starts, so its first tick sees a fresh
        // state.
        loggedIn = false;
        finished = false;
        timeoutSeconds = 90;
        ipCamManager = IpCamManager.getInstance();
        // Without a camera manager the page closes at once, and returning here keeps the countdown
        // from being posted.
        if (null == ipCamManager) {
            finish();
            return;
        }
        // once-per-second countdown; shows the failure dialog when it runs out
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                progressView.setProgress(progress);
                // Stops once progress passes 90, which is the 92nd tick about 91 seconds after
                // start, after the label reached 0 at progress 90. It also stops as soon as a
                // login or an exit choice has set loggedIn.
                if (progress > 90 || loggedIn) {
                    handler.removeCallbacks(this);
                    runOnUiThread(new Runnable() {

                        public void run() {
                            // Every path that sets loggedIn also sets finished, so this returns
                            // after a login or an exit choice, and the failure dialog appears only
                            // on timeout.
                            if (finished && loggedIn) return;
                            final HintDialog dialog = HintDialog.getInstance();
                            dialog.show(ApConnectSetActivity.this,
                                    getText(R.string.dialog_hint).toString(),
                                    getText(R.string.AP_Configured_fail).toString(),
                                    getText(R.string.recode_setting_off).toString(), new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                            if (!loggedIn) {
                                                finished = true;
                                                loggedIn = true;
                                            }
                                            // Closing after a timeout returns RESULT_OK with no
                                            // data, so the caller gets no device bundle.
                                            setResult(RESULT_OK, null);
                                            finish();

                                        }
                                    });
                            Log.i("aaaa", "timer ended");
                        }
                    });
                } else {
                    progressView.setLabelText((timeoutSeconds - progress) + "");
                    handler.postDelayed(this, 1000);
                }
                // Incremented after the check, so the first tick shows progress 0 and a label of
                // 90.
                progress++;
            }
        }, 0);
    }

    /**
     * Registers this device with the push server. The request is sent only when the stored
     * "gcm_token" and "os" preferences are both non-empty; otherwise nothing happens. The reply
     * comes back to mappingHandler with what 222.
     */
    private void sendMapping() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("pkgname", getPackageName());
        String token = SharedPrefs.getString(this, "gcm_token", "");
        param.put("token", token);
        String os = SharedPrefs.getString(this, "os", "");
        if (token.length() > 0 && os.length() > 0) {
            Log.i("aaaa", "mapping os:" + os);
            param.put("os", os);
            param.put("did", did);
            param.put("lang", DensityUtils.getLanguage(this));
            param.put("imei", CommonUtil.getImei(this));
            // "03" is the same device type code that saveDeviceAndFinish is called with.
            param.put("devtype", "03");
            Log.i("aaaa", "os:" + os + "--did:" + did);
            Map<String, Object> httpMap = new HashMap<String, Object>();
            httpMap.put("url", "https://push-server.example/icp/mapping.html");
            new HttpTask(mappingHandler, 222).execute(httpMap, param);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and removing in onPause means connection and command callbacks reach
        // this page only while it is in front.
        ipCamManager.setIpCamInterFace(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // the camera manager keeps every listener set on it: this page leaves its list when it is left
        ipCamManager.removeIpCamInterFace(this);
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");//设置主标题
        setSupportActionBar(toolbar);//用Toolbar来替代ActionBar
        //自定义图标
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        //自定义标题
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.wifi_ap_mode);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing all pending callbacks ends the countdown, which would otherwise keep touching
        // the views of a destroyed page.
        handler.removeCallbacksAndMessages(null);
        if (savedVolume > 0){
            getApplicationContext();
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and turned into the same confirm dialog as the toolbar arrow.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Confirm dialog for leaving: cancel only dismisses it. OK sets both flags so the countdown
     * stops without a failure dialog, then saves the device with an empty password and name and
     * returns it.
     */
    private void showExitDialog() {
        final ConfirmDialog dialog = new ConfirmDialog();
        dialog.show(this, getText(R.string.dialog_hint).toString(),
                getString(R.string.AP_Configuring2),
                getText(R.string.cancel).toString(), getText(R.string.ok).toString(), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (!loggedIn) {
                            finished = true;
                            loggedIn = true;
                        }
                        saveDeviceAndFinish(did,"","","03");

                    }
                });
    }

    /**
     * Stores the current device if it has no database id yet, then returns it to the caller.
     */
    private void saveDeviceAndFinish(String did,String pass,String name,String type) {
        // The lookup uses the page's own did field, while the parameter did is what gets stored
        // and returned; both callers pass a value equal to that field.
        DeviceInfo dev = DeviceRegistry.get(this.did);
        if (null != dev) {
            // A negative dbId means the device is not in the database yet, so a repeat call for
            // the same device inserts nothing and sends no second mapping.
            if (dev.dbId < 0) {
                long id = DeviceStore.getInstance(ApConnectSetActivity.this).insertDevice(type, name, pass, did, 0);
                dev.dbId = (int)id;
                sendMapping();
                // A new device starts with its preference keyed as did plus "_switch" set to 0.
                SharedPrefs.putInt(this,this.did+"_switch",0);
            }
        }
        // The caller receives did, name, password and type; db_id is written as 0.
        Bundle b = new Bundle();
        b.putLong("db_id",0);
        b.putString("did", did);
        b.putString("dev_name", name);
        b.putString("dev_pwd", pass);
        b.putString("type", type);
        Intent intent = new Intent();
        intent.putExtras(b);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Connection state changes arrive here, and the handling moves to the UI thread before it
     * touches DeviceRegistry entries.
     */
    @Override
    public void onConnect(final P2p_Action_Response response) {
        if (null == response) return;
        final String did = response.did;
        Bundle bundle = new Bundle();
        bundle.putString("did", did);
        bundle.putByteArray("resp", null);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                DeviceInfo dev = DeviceRegistry.get(did);
                if (null == dev) return;
                // States 0, 1 and 3 are copied into the device status; state 2 starts the login
                // whose reply respHandler handles as type 16.
                switch (response.ret_Connect) {
                    case 0:
                        // DeviceRegistry.get may return null; like respHandler, this path
                        // returns early in that case.
                        dev.status = 0;
                        if (did.equals(ApConnectSetActivity.this.did)) {

                        }
                        break;
                    case 1:
                        dev.status = 1;
                        break;
                    case 2:
                        connMode = ApConnectSetActivity.this.ipCamManager.getConnMode(ApConnectSetActivity.this.did);
                        Log.i("aaaa", "CONN_MODE:" + connMode);
                        // The device password is encrypted with CmdAuth before it is sent as the
                        // command payload.
                        byte[] data = ToastUtil.CmdAuth.encrypt(dev.password.getBytes());
                        CMD_Head head = new CMD_Head(did, 0, 16, data);
                        ipCamManager.sendCmd(head);
                        break;
                    case 3:
                        dev.status = 3;
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onVideo(P2p_Action_Response response) {
    }

    /**
     * Forwards each incoming command reply to respHandler, using the IOCTRL type as msg.what so
     * the handler's switch can pick the reply kind.
     */
    @Override
    public void onCmdIn(P2p_Action_Response response) {
        if (null == response) return;
        Ret_Cmd back = response.ret_CmdIn;
        byte[] resp = back.data;
        int[] type = back.ioCtrlType;
        String did = response.did;
        final Bundle b = new Bundle();
        b.putString("did", did);
        b.putByteArray("resp", resp);
        final Message msg = respHandler.obtainMessage();
        // Only type[0] is used; any other entries of the array are ignored.
        msg.what = type[0];
        msg.setData(b);
        respHandler.sendMessage(msg);
    }

    @Override
    public void onCmdOut(P2p_Action_Response response) {
    }

    @Override
    public void onLanSearch(ArrayList<LanSearchData> ret) {

    }



}
