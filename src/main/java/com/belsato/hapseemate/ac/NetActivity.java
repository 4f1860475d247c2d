/*
 * Gathers device ids from the intent and from LAN search results into dids, which the ArrayAdapter
 * shows, and adds the tapped id to the account. addHost records the id and key being added, shows
 * a progress dialog and posts the request through HttpSyncPostUtil to mHandler. mHandler reads the
 * status, saves the device locally on success and returns it to the caller. A scanned id skips the
 * list and the search entirely, so in that case the page is never registered as a listener.
 */
package com.belsato.hapseemate.ac;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.dialog.old.ProgressDialogMesg;
import com.belsato.own.app.OWN;
import com.belsato.own.app.Power;
import com.belsato.own.box.CommUtil;
import com.belsato.own.box.IoCtrl;
import com.belsato.own.box.PreferBox;
import com.belsato.own.md.db.Device;
import com.belsato.own.md.old.GsonResultBean;
import com.belsato.own.net.httputil.AESUtil;
import com.belsato.own.net.httputil.HttpSyncPostUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wired (LAN) add: searches the local network for cameras not yet in the list, and adds the one
 * tapped to the account the way the Wi-Fi pages do (name "IPC", key "123"). The caller gets
 * did, dev_name, dev_pwd, type, db_id, remoteid, shareId and suitState under RESULT_OK. Started
 * by the wired-add guides, the Wi-Fi pages when a camera answers on the LAN ("_did") and the
 * one-key config page. A scanned 4G device ("did" and "pwd" from its QR code) is added at once.
 */
public class NetActivity extends AppCompatActivity implements IpCamInterFace {

    /**
     * Message code given to HttpSyncPostUtil and checked in mHandler, so only the add reply is
     * handled there.
     */
    private static final int req_add_host = 1;
    /**
     * Ids offered for adding. The adapter reads this list directly, so it must be notified after
     * each change.
     */
    private final List<String> dids = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ProgressDialogMesg progress;
    private String deviceType;
    /**
     * Id and key of the add in flight, kept so mHandler can save and return them. A second add
     * started before the reply overwrites them.
     */
    private String addingDid;
    private String addingPwd = "123";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.add_camera);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, dids);
        list.setAdapter(adapter);
        // A tap always adds with the default key "123".
        list.setOnItemClickListener((parent, view, position, id) -> addHost(dids.get(position), "123"));
        setContentView(list);
        deviceType = getIntent().getStringExtra("deviceType");
        if (deviceType == null) {
            // Without a "deviceType" extra, the add is sent and saved as type "03".
            deviceType = "03";
        }
        String scanned = getIntent().getStringExtra("did");
        if (scanned != null) {
            String pwd = getIntent().getStringExtra("pwd");
            // Returning here means no listener is set and no search starts, so the list stays
            // empty while the add runs.
            addHost(scanned, pwd == null ? "123" : pwd);
            return;
        }
        String did = getIntent().getStringExtra("_did");
        // An id handed over by a Wi-Fi page is listed first, unless the camera list already holds
        // it.
        if (did != null && !OWN.own().checkCameraByID(did)) {
            dids.add(did);
        }
        IpCamManager.getInstance().setIpCamInterFace(this);
        // Results come back through onLanSearch.
        IpCamManager.getInstance().lanSerch2();
    }

    @Override
    protected void onDestroy() {
        IpCamManager.getInstance().removeIpCamInterFace(this);
        super.onDestroy();
    }

    @Override
    public void onLanSearch(ArrayList<LanSearchData> list) {
        if (list != null) {
            for (LanSearchData data : list) {
                // Ids that the camera list already has, or that are already shown, are skipped, so
                // repeated search results add no duplicate rows.
                if (!OWN.own().checkCameraByID(data.uuid) && !dids.contains(data.uuid)) {
                    dids.add(data.uuid);
                }
            }
        }
        adapter.notifyDataSetChanged();
        // The tip appears whenever a search leaves the list empty, including when the result is
        // null.
        if (dids.isEmpty()) {
            IoCtrl.showMesg(this, getString(R.string.config_wifi_tip));
        }
    }

    private void addHost(String did, String pwd) {
        addingDid = did;
        addingPwd = pwd;
        progress = new ProgressDialogMesg(this, getString(R.string.add_camera), false);
        progress.show();
        Map<String, String> paramsApi = new HashMap<>();
        paramsApi.put("utoken", PreferBox.getString("token", ""));
        // The id and key go through CommUtil.decode and are then encrypted with AESUtil. The name
        // is decoded but sent in plain text.
        paramsApi.put("did", AESUtil.encryptDataweb(CommUtil.decode(did)));
        paramsApi.put("name", CommUtil.decode("IPC"));
        paramsApi.put("pwd", AESUtil.encryptDataweb(CommUtil.decode(pwd)));
        paramsApi.put("type", deviceType);
        paramsApi.put("brand", "1");
        Map<String, String> addinfo = new HashMap<>();
        addinfo.put("url", Power.Url.API_DEV_ADD_URL);
        new HttpSyncPostUtil(mHandler, req_add_host).execute(addinfo, paramsApi);
    }

    /**
     * Created with the activity on the main thread, so the no-argument Handler delivers replies
     * there.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != req_add_host) {
                return;
            }
            if (progress != null) {
                progress.dismiss();
            }
            String result = null;
            Map<String, String> map = null;
            // A null reply leaves result null, so it falls through to the platform error message.
            if (msg.obj != null) {
                GsonResultBean<Map<String, String>> ret = new Gson().fromJson(msg.obj.toString(),
                        new TypeToken<GsonResultBean<Map<String, String>>>() {
                        }.getType());
                result = ret.getStatus();
                map = ret.getData();
            }
            // Status "0" means success and "-5" means the camera is already added. Any other
            // status, or none, shows the platform error, and the page stays open.
            if ("0".equals(result)) {
                // The device is saved locally under the name "IPC" before the result is built, and
                // the returned row id goes back to the caller as db_id.
                long id = Device.onAddNew(addingDid, addingPwd, false, deviceType, "IPC", 0, false, "");
                Intent data = new Intent();
                data.putExtra("did", addingDid);
                data.putExtra("dev_name", "IPC");
                data.putExtra("dev_pwd", addingPwd);
                data.putExtra("type", deviceType);
                data.putExtra("db_id", id);
                if (map != null) {
                    data.putExtra("remoteid", map.get("deviceId"));
                    // shareId is returned as an int parsed from the reply's text, so "7" becomes
                    // 7.
                    data.putExtra("shareId", Integer.parseInt(map.get("shareId")));
                    data.putExtra("suitState", map.get("suitState"));
                }
                setResult(RESULT_OK, data);
                finish();
            } else if ("-5".equals(result)) {
                IoCtrl.showMesg(NetActivity.this, getString(R.string.is_added));
            } else {
                IoCtrl.showMesg(NetActivity.this, getString(R.string.platform_error));
            }
        }
    };

    @Override
    public void onConnect(P2p_Action_Response response) {
    }

    @Override
    public void onCmdIn(P2p_Action_Response response) {
    }

    @Override
    public void onCmdOut(P2p_Action_Response response) {
    }

    @Override
    public void onVideo(P2p_Action_Response response) {
    }
}
