/*
 * Keeps one shared helper that fetches the user's device list and cloud credentials by posting the
 * stored "token" preference to two endpoints. Both replies reach one Handler, which tells them
 * apart by the tag given to HttpSyncPostUtil. refreshhostlist starts the chain: a good list reply
 * updates matching entries in OWN's camera list, and if that list is non-empty it then calls
 * refreshauth. The credentials are stored in Util.ak, Util.sk and Util.securitytoken, which
 * refreshauth also reads so it can skip the request once all three are filled.
 */
package com.belsato.own.box;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.belsato.own.app.OWN;
import com.belsato.own.app.Power;
import com.belsato.own.md.mate.Camera;
import com.belsato.own.md.mate.CameraMate;
import com.belsato.own.md.net.Auth;
import com.belsato.own.md.net.CameraBag;
import com.belsato.own.net.httputil.AESUtil;
import com.belsato.own.net.httputil.HttpSyncPostUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class QuickstartPreferences {

    private static QuickstartPreferences instance;
    private Context myContext;

    /**
     * Creates the single instance on first use; mHandler is built with the no-argument Handler
     * constructor during that creation, so replies are handled on the looper of the thread that
     * first calls this.
     */
    public static QuickstartPreferences getInstance(){
        if(instance == null){
            instance = new QuickstartPreferences();
        }
        return instance;
    }

    public void init(Context context){
        myContext = context;
    }


    public void refreshhostlist() {
        Map params = new HashMap();
        params.put("token", PreferBox.getString("token", ""));
        params.put("did", "");
        params.put("type", "");
        Map url = new HashMap();
        url.put("url", Power.Url.API_DEV_GET_URL);
        // Tag 200 sends the reply to the device-list branch of mHandler; the URL and the form
        // fields travel as the two maps of the execute call.
        HttpSyncPostUtil task = new HttpSyncPostUtil(mHandler, 200);
        task.execute(new Map[]{url, params});
    }

    public void refreshauth() {
        // Credentials already held are reused: the request goes out only while at least one of the
        // three is empty.
        if(Util.ak.length() > 0 && Util.sk.length() > 0 && Util.securitytoken.length() > 0){
            return;
        }
        Map params = new HashMap();
        params.put("token", PreferBox.getString("token", ""));
        params.put("did", "");
        Map url = new HashMap();
        url.put("url", Power.Url.API_CLOUD_AUTH_URL);
        // Tag 100 selects the credential branch of mHandler.
        HttpSyncPostUtil task = new HttpSyncPostUtil(mHandler, 100);
        task.execute(new Map[]{url, params});
    }

    // 200: device list response, 100: cloud auth response
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    if (msg.obj != null) {
                        operationDevJson(msg.obj.toString());
                    }
                    break;
                case 100:
                    if (msg.obj != null) {
                        Auth auth = null;
                        try {
                            // A reply that fails to parse leaves auth null, so the empty catch
                            // drops it and the stored credentials stay as they were.
                            auth = JSON.parseObject(msg.obj.toString(), Auth.class);
                        } catch (Exception e) {
                        }
                        if (auth != null) {
                            // The zero code and the exact success text must both match before any
                            // credential is replaced.
                            if (auth.code == 0 && "get ast success".equals(auth.error)) {
                                Util.ak = auth.data.access;
                                Util.sk = auth.data.secret;
                                Util.securitytoken = auth.data.securitytoken;
                                LogBox.v("---QuickstartPreferences ak sk token 赋值");
                            }
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }

        ;
    };

    /**
     * Parses a device-list reply and copies the server's values for each device onto the host with
     * the same did already in OWN's list; this method adds no hosts of its own.
     */
    private void operationDevJson(String message) {
        CameraMate camera = null;
        CameraBag bag = null;
        ArrayList<Camera> cameras = null;
        try {
            CameraBag parsed = JSON.parseObject(message, CameraBag.class);
            if (parsed != null) {
                if ("0".equals(parsed.status)) {
                    cameras = parsed.onMates();
                }
            }
            bag = parsed;
        } catch (Exception e) {
            cameras = null;
        }
        // Nothing below runs unless the reply parsed and its status is "0", so a failed or
        // rejected reply neither changes hosts nor triggers refreshauth.
        if (bag != null && "0".equals(bag.status)) {
            if (cameras != null) {
                for (Camera devBag : cameras) {
                    // uid and pwd arrive encrypted and are decrypted with AESUtil.decryptDataweb
                    // before the CameraMate is built.
                    camera = new CameraMate(devBag.id, devBag.name,
                            AESUtil.decryptDataweb(devBag.uid),
                            AESUtil.decryptDataweb(devBag.pwd), devBag.type);
                    camera.isShareDevice = devBag.isShareDevice;
                    // Optional fields are copied only when the server sent them; otherwise the
                    // CameraMate keeps its own defaults.
                    if (devBag.shareDeviceId != null) {
                        camera.shareDeviceId = devBag.shareDeviceId;
                    }
                    camera.remoteId = devBag.id.toString();
                    if (devBag.shareAccess != null) {
                        camera.access = devBag.shareAccess;
                    }
                    if (devBag.suitState != null) {
                        camera.cloudstatus = devBag.suitState;
                    }
                    if(devBag.masterId != null){
                        camera.shareMasterId = devBag.masterId;
                    }
                    if(devBag.bucketName != null){
                        camera.bucketName = devBag.bucketName;
                    }
                    if(devBag.recordSwitch != null){
                        camera.cloudSwitch = devBag.recordSwitch;
                    }
                    camera.setPlatForm("ppcs");
                    // A cached snapshot path is looked up under the did followed by "snapshot".
                    camera.path = PreferBox.getString(camera.did+"snapshot","");
                    if(checkDidInHostDatas(camera.did)){
                        CameraMate cameraMate = OWN.own().getHost(camera.did);
                        if (cameraMate != null) {
                            cameraMate.access = camera.access;
                            cameraMate.cloudstatus = camera.cloudstatus;
                            cameraMate.shareMasterId = camera.shareMasterId;
                            cameraMate.pw = camera.pw;
                            cameraMate.remoteId = camera.remoteId;
                            cameraMate.name = camera.name;
                            cameraMate.bucketName = camera.bucketName;
                            cameraMate.cloudSwitch = camera.cloudSwitch;
                            // A positive share access marks the host as shared; zero or a negative
                            // value leaves its current flag unchanged.
                            if (cameraMate.access > 0) {
                                cameraMate.isShareDevice = true;
                            }
                        }
                    }
                }
            }

            // Credentials are requested only after the list exists; for example, with two hosts
            // present and the first non-null, refreshauth runs once per list reply.
            if (OWN.own().getCameras().size() > 0) {
                CameraMate tCamera0 = OWN.own().getCameras().get(0);
                if (tCamera0 != null) {
                    refreshauth();
                }
            }
        }
    }

    /**
     * Scans OWN's camera list in order and compares did with equals; an empty list returns false.
     */
    private boolean checkDidInHostDatas(String did){
        if (OWN.own().getCameras().size() > 0) {
            for (CameraMate cameraMate : OWN.own().getCameras()) {
                if(cameraMate.did.equals(did)){
                    return true;
                }
            }
        }
        return false;
    }
}
