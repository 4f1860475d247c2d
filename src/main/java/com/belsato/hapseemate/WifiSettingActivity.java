/*
 * Lets the user pick a Wi-Fi network for one camera device and send it that network's password,
 * either on an already connected device or in AP mode, where the page may open the link itself.
 * The device id and AP flag come from the launching intent, and the device's shared `DeviceInfo`
 * is looked up in `DeviceRegistry`. Camera callbacks arrive through the `IpCamInterFace` methods
 * and are repackaged as messages, so `messageHandler` does all state changes and UI work in one
 * place. Flow: connect (and log in if needed), request the AP list, show it, then send the chosen
 * SSID with the typed password and react to the result.
 */
package com.belsato.hapseemate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.belsato.hapseemate.activity.ApConnectSetActivity;
import com.belsato.hapseemate.adapter.ConfirmDialog;
import com.belsato.hapseemate.adapter.InputDialog;
import com.belsato.hapseemate.adapter.LoadingDialog;
import com.belsato.hapseemate.adapter.WifiApAdapter;
import com.belsato.hapseemate.device.DeviceInfo;
import com.belsato.hapseemate.registry.DeviceRegistry;
import com.belsato.hapseemate.util.ByteUtil;
import com.belsato.hapseemate.util.ToastUtil;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.ixrelor.ipcam.lib.control.Ret_Cmd;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlListWifiApReq;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq;
import com.tutk.IOTC.AVIOCTRLDEFs.SWifiAp;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class WifiSettingActivity extends AppCompatActivity implements View.OnClickListener, IpCamInterFace {
    private TextView titleText;
    private ListView wifiListView;
    private ImageButton refreshButton;
    private WifiApAdapter wifiAdapter;
    /**
     * Shared camera manager singleton; every command and connection call on this page goes through
     * it.
     */
    private IpCamManager camManager = null;
    private String deviceId;
    private DeviceInfo deviceInfo;
    /**
     * Backing list of the adapter; it is cleared and refilled on each AP list reply, so its
     * entries are new objects after every refresh.
     */
    private List<SWifiAp> apList = new ArrayList<>();
    /**
     * At most one loading dialog is tracked; each reply handler dismisses it and sets it to null,
     * so a stale dialog is not dismissed twice.
     */
    private LoadingDialog loadingDialog = null;
    /**
     * Set when a list row is tapped; compared by identity against `apList` entries when the
     * set-Wi-Fi reply arrives.
     */
    private SWifiAp selectedAp;
    /**
     * True when launched with the "_ap" extra; changes the title, the exit teardown, and whether a
     * ready device triggers an AP list request.
     */
    private boolean isApMode = false;
    //本页是否自行建立了设备连接，ap模式退出时需断开并移除
    private boolean connectedBySelf = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_setting);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Without the manager no command can be sent, so the page closes straight away.
        camManager = IpCamManager.getInstance();
        if (camManager == null) {
            ToastUtil.show(this, getString(R.string.init_fail));
            finish();
            return;
        }
        deviceId = getIntent().getStringExtra("_did");
        isApMode = getIntent().getBooleanExtra("_ap", false);
        deviceInfo = DeviceRegistry.find(deviceId);
        if (camManager.getP2pApi(deviceId) == null) {//设备尚未连接时由本页建立连接
            // The listener is registered before `connect` so the connection result of this
            // self-made link reaches `onConnect`.
            camManager.setIpCamInterFace(this);
            camManager.initP2PApi(deviceId);
            camManager.connect(deviceId, "123");
            connectedBySelf = true;
        }
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {//返回键按下时exitActivity
            exitActivity();
        }
        // The back key still falls through to the default handling after `exitActivity` has run.
        return super.onKeyDown(keyCode, event);
    }

    private void exitActivity() {
        // Teardown happens only when both AP mode is on and this page opened the link; a link made
        // elsewhere is left untouched.
        if (isApMode) {
            if(connectedBySelf){//软ap设置wifi退出本页时
                DeviceRegistry.devices.remove(deviceInfo);
                camManager.disConnect(deviceId);
                camManager.removeApi(deviceId);
            }
        }
        finish();
    }

    /**
     * Wires the toolbar, refresh button and list; tapping a row goes through `checkConnectState`
     * first, so the password prompt appears only while the device status is 2.
     */
    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleText = (TextView) findViewById(R.id.tv_title);
        if (isApMode) {
            titleText.setText(R.string.wifi_ap_mode);
        } else {
            titleText.setText(R.string.wifi_config);
        }
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitActivity();
            }
        });
        //关联控件
        wifiListView = (ListView) findViewById(R.id.lv_wifi);
        refreshButton = (ImageButton) findViewById(R.id.ibtn_refresh_network);
        refreshButton.setOnClickListener(this);
        wifiAdapter = new WifiApAdapter(this, apList);
        wifiListView.setAdapter(wifiAdapter);
        wifiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (checkConnectState(WifiSettingActivity.this, deviceInfo)) {
                    selectedAp = apList.get(position);
                    final InputDialog inputDialog = new InputDialog();
                    inputDialog.show(WifiSettingActivity.this, getString(R.string.wifi_setting_connet_wifi) + "\n" + ToastUtil.bytesToString(selectedAp.ssid), getString(R.string.cancel), getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            inputDialog.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            inputDialog.dismiss();
                            // The password is sent as UTF-8 bytes, while the SSID bytes are passed
                            // back exactly as they came in the AP list, together with that AP's
                            // mode and encryption type.
                            String pwd = inputDialog.getInput();
                            loadingDialog = new LoadingDialog(WifiSettingActivity.this, getString(R.string.dialog_loading), false);
                            loadingDialog.show();
                            try {
                                byte[] bytes = SMsgAVIoctrlSetWifiReq.parseContent(selectedAp.ssid, pwd.getBytes("utf-8"), selectedAp.mode, selectedAp.enctype);
                                // The loading dialog shown above stays until the set-Wi-Fi reply
                                // reaches `messageHandler`.
                                CMD_Head cmdHead = new CMD_Head(deviceId, 0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ, bytes);
                                camManager.sendCmd(cmdHead);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            inputDialog.show(WifiSettingActivity.this);
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns true only for status 2; for each other status it shows a hint or dialog and returns
     * false, so callers send nothing. Status 1 only gets a toast, status 3 asks for a new
     * password, and status 0 offers a full reconnect.
     */
    public boolean checkConnectState(Context mContext, final DeviceInfo deviceInfo) {
        if (deviceInfo.status == 2) {
            return true;
        } else if (deviceInfo.status == 1) {
            ToastUtil.show(mContext, mContext.getString(R.string.connstus_connecting));
        } else if (deviceInfo.status == 3) {
            final InputDialog inputDialog = new InputDialog();
            inputDialog.show(mContext,
                    getString(R.string.host_input_correct_pwd),
                    getString(R.string.cancel),
                    getString(R.string.ok),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            inputDialog.dismiss();
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            inputDialog.dismiss();
                            // Status goes to 1 at once, so another tap during the retry only shows
                            // the connecting toast.
                            deviceInfo.status = 1;
                            deviceInfo.password = inputDialog.getInput();
                            // The retry path depends on the model. Model "A1" resends the encoded
                            // login command on the existing link, and any other model reconnects
                            // with the new password.
                            if ("A1".equals(deviceInfo.model)) {
                                CMD_Head head = new CMD_Head(deviceInfo.did, 0, 16, ToastUtil.loginCodec.encode(deviceInfo.password.getBytes()));
                                camManager.sendCmd(head);
                            } else {
                                camManager.disConnect(deviceInfo.did);
                                camManager.connect(deviceInfo.did, deviceInfo.password);
                            }
                        }
                    });
        } else if (deviceInfo.status == 0) {
            final ConfirmDialog confirmDialog = new ConfirmDialog();
            confirmDialog.show(mContext,
                    mContext.getText(R.string.dialog_hint).toString(),
                    mContext.getString(R.string.check_host_state_tip),
                    mContext.getText(R.string.cancel).toString(),
                    mContext.getText(R.string.ok).toString(),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                            // The old link is dropped and the P2P API created again before
                            // connecting, with the password stored on the device.
                            camManager.disConnect(deviceInfo.did);
                            camManager.initP2PApi(deviceInfo.did);
                            camManager.connect(deviceInfo.did, deviceInfo.password);
                        }
                    });
        }
        // Every status other than 2, including values not handled above, ends here as not ready.
        return false;
    }

    /**
     * 取消ip camera cmd响应监听
     */
    @Override
    protected void onPause() {
        super.onPause();
        // While the page is paused no camera callbacks are delivered to it.
        camManager.removeIpCamInterFace(this);
    }

    /**
     * 注册ip camera cmd响应监听
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Registered again on every resume, since `onPause` removed it.
        camManager.setIpCamInterFace(this);
        //进入本页即查询ap
        if (deviceInfo.status == 2) {
            loadingDialog = new LoadingDialog(WifiSettingActivity.this, getString(R.string.dialog_loading), false);
            loadingDialog.show();
            byte[] bytes = SMsgAVIoctrlListWifiApReq.parseContent();
            CMD_Head cmdHead = new CMD_Head(deviceId, 0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_REQ, bytes);
            camManager.sendCmd(cmdHead);
            Log.i("aaaa", "IOTYPE_USER_IPCAM_LISTWIFIAP_REQ");
        } else if (isApMode) {
            loadingDialog = new LoadingDialog(WifiSettingActivity.this, getString(R.string.dialog_loading), false);
            loadingDialog.show();
        }
    }

    @Override
    public void onLanSearch(ArrayList<LanSearchData> arrayList) {
    }

    @Override
    public void onCmdIn(P2p_Action_Response resp) {
        // Only the first entry of `ioCtrlType` is used as the message code, and the reply payload
        // rides along under "resp".
        if (resp != null) {
            Ret_Cmd ret = resp.ret_CmdIn;
            byte[] data = ret.data;
            int[] typeArr = ret.ioCtrlType;
            String did = resp.did;
            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", data);
            Message msg = messageHandler.obtainMessage();
            msg.what = typeArr[0];
            msg.setData(bundle);
            messageHandler.sendMessage(msg);
        }
    }

    @Override
    public void onVideo(P2p_Action_Response resp) {

    }

    @Override
    public void onConnect(P2p_Action_Response resp) {
        if (resp != null) {
            String did = resp.did;
            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", null);
            Message msg = messageHandler.obtainMessage();
            msg.what = resp.ret_Connect;
            msg.setData(bundle);
            messageHandler.sendMessage(msg);
        }
    }

    @Override
    public void onCmdOut(P2p_Action_Response resp) {

    }

    /**
     * The page's camera is connected (and logged in). In AP mode the loading dialog from onResume
     * stays up: it is dismissed only when the Wi-Fi list reply arrives, which is requested here.
     * Otherwise the dialog goes and the page says connected.
     */
    private void onDeviceReady() {
        if (isApMode) {
            byte[] bs = SMsgAVIoctrlListWifiApReq.parseContent();
            CMD_Head cmdHead = new CMD_Head(deviceId, 0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_REQ, bs);
            camManager.sendCmd(cmdHead);
        } else {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            ToastUtil.show(WifiSettingActivity.this, getString(R.string.connstus_connected));
        }
    }

    /**
     * Handles connection codes (0 to 3) and command reply types in one switch, on the thread that
     * built the activity. Connection codes change the registry status of whichever device sent
     * them, while toasts and dialogs react only when it is this page's device.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            byte[] bytes = bundle.getByteArray("resp");
            String devId = bundle.getString("did");
            // Messages for devices no longer in the registry are dropped before any state changes.
            DeviceInfo deviceInfo = DeviceRegistry.find(devId);
            if (deviceInfo == null) {
                return;
            }
            switch (msg.what) {
                case 0://连接状态
                    deviceInfo.status = 0;
                    if (devId.equals(deviceId)) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        ToastUtil.show(WifiSettingActivity.this, getString(R.string.connstus_disconnect));
                    }
                    break;
                case 1://在线状态
                    deviceInfo.status = 1;
                    break;
                case 2:
                    // P2P type 1 links need an explicit login (command 16 with the encoded
                    // password); status stays 1 until the login reply.
                    if (camManager.getP2PTypeByID(devId) == 1) {
                        deviceInfo.status = 1;
                        CMD_Head head = new CMD_Head(devId, 0, 16, ToastUtil.loginCodec.encode(deviceInfo.password.getBytes()));
                        camManager.sendCmd(head);
                        Log.i("aaaa", "IOCTRL_DEV_LOGIN sent");
                    } else {
                        // Other link types count as logged in right away.
                        if (devId.equals(deviceId)) {
                            onDeviceReady();
                        }
                        deviceInfo.status = 2;
                    }
                    break;
                case 16://登录响应
                    // Only the first byte of the login reply is read: 0 means success, anything
                    // else is a wrong password.
                    int respLoginCode = bytes[0];
                    if (respLoginCode == 0) {
                        deviceInfo.status = 2;
                        if (devId.equals(deviceId)) {
                            onDeviceReady();
                        }
                    } else {
                        deviceInfo.status = 3;
                        if (devId.equals(deviceId)) {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }
                            ToastUtil.show(WifiSettingActivity.this, getString(R.string.connstus_wrong_password));
                        }
                    }
                    break;
                case 3:
                    deviceInfo.status = 3;
                    if (devId.equals(deviceId)) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        ToastUtil.show(WifiSettingActivity.this, getString(R.string.connstus_wrong_password));
                    }
                    break;
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_RESP:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    // The reply is a 4-byte count followed by fixed-size AP records. The count is
                    // capped by what the payload can hold: with a record size of 36 and a 112-byte
                    // reply, maxNum is (112 - 4) / 36 = 3, so a count of 5 is cut to 3.
                    apList.clear();
                    int apSize = SWifiAp.getTotalSize();
                    int apNum = 0;
                    if (bytes != null && bytes.length >= 4) {
                        apNum = ByteUtil.readInt(bytes, 0);
                        int maxNum = (bytes.length - 4) / apSize;
                        if (apNum > maxNum) {
                            apNum = maxNum;
                        }
                    }
                    // One scratch buffer is reused; each `SWifiAp` is built from it right after
                    // its record is copied in.
                    byte[] tempBytes = new byte[apSize];
                    // A missing or shorter-than-4-byte payload leaves apNum at 0 and the list
                    // empty.
                    if (apNum > 0) {
                        for (int i = 0; i < apNum; i++) {
                            System.arraycopy(bytes, 4 + i * SWifiAp.getTotalSize(), tempBytes, 0, SWifiAp.getTotalSize());
                            SWifiAp wifiAp1 = new SWifiAp(tempBytes);
                            apList.add(wifiAp1);
                        }
                    }
                    break;
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_RESP:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    // The result is the int at the start of the reply; 0 means the device accepted
                    // the network.
                    int setResult = ByteUtil.readInt(bytes, 0);
                    if (setResult == 0) {
                        ToastUtil.show(WifiSettingActivity.this, getString(R.string.host_setting_success));
                        // The chosen AP is marked 1 and every other AP 2. If the list was
                        // refreshed after the tap, no entry is the same object, so all become 2.
                        for (int i = 0; i < apList.size(); i++) {
                            SWifiAp ap1 = apList.get(i);
                            if (ap1 == selectedAp) {
                                ap1.status = 1;
                            } else {
                                ap1.status = 2;
                            }
                        }
                        // In AP mode the next step opens `ApConnectSetActivity` with request code
                        // 3, which `onActivityResult` matches.
                        if (isApMode) {
                            Bundle b = new Bundle();
                            b.putString("_did", devId);
                            Intent i = new Intent(WifiSettingActivity.this, ApConnectSetActivity.class);
                            i.putExtras(b);
                            startActivityForResult(i, 3);
                        }
                    } else {
                        ToastUtil.show(WifiSettingActivity.this, getString(R.string.host_setting_fail));
                    }
                    break;
            }
            // Runs after every message, including connection codes, so the list is redrawn each
            // time.
            wifiAdapter.notifyDataSetChanged();
            super.handleMessage(msg);
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ibtn_refresh_network) {
            // Refresh sends the same AP list request as `onResume`, but only when the device is
            // ready.
            if (checkConnectState(WifiSettingActivity.this, deviceInfo)) {
                loadingDialog = new LoadingDialog(WifiSettingActivity.this, getString(R.string.dialog_loading), false);
                loadingDialog.show();
                byte[] bytes = SMsgAVIoctrlListWifiApReq.parseContent();
                CMD_Head cmdHead = new CMD_Head(deviceId, 0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_REQ, bytes);
                camManager.sendCmd(cmdHead);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 3:
                // A successful result from the AP connect step is passed up to this page's caller,
                // and this page closes too; any other result keeps the user here.
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
