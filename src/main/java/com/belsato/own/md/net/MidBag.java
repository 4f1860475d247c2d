/*
 * Syncs the server's device-to-mapping list into local storage. onSave is gated on count being
 * non-empty and walks data once per distinct did, storing each entry's ispush flag in preferences.
 * For the camera passed in, it first clears any local Mapping rows whose value differs from the
 * server's mid: each is marked deleted, saved and unmapped on the server through UnMappingNet.
 * Only then does it save the new value. Other devices go through Mapping.onSaveForNoSync. Any
 * exception is printed and ends the loop, so entries after a failing one are not processed.
 */
package com.belsato.own.md.net;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belsato.own.box.LogBox;
import com.belsato.own.box.PreferBox;
import com.belsato.own.box.StringBox;
import com.belsato.own.md.db.Mapping;
import com.belsato.own.md.mate.CameraMate;
import com.belsato.own.net.UnMappingNet;

import java.util.List;

/**
 * Mapping bag
 */

public final class MidBag extends Base {

    public String count;
    /**
     * Array of objects read by the keys did, mid and ispush; ispush is unboxed to int, so a
     * missing value throws and stops the sync.
     */
    public JSONArray data;

    public String alias;

    public void onSave(CameraMate camera, boolean isMobPush) {
        try {
            if (count != null && !count.equals("")) {
                int size = data.size();
                StringBuilder sbDid = new StringBuilder();
                for (int i = 0; i < size; i++) {
                    JSONObject jsonObject = data.getJSONObject(i);
                    String did = jsonObject.getString("did");
                    String mapping = jsonObject.getString("mid");
                    int ispush = jsonObject.getInteger("ispush");

                    // sbDid holds "a,b,"; prefixing a comma gives ",a,b," so only whole ids match.
                    // For example, with sbDid "ab," the check for "b" looks for ",b," in ",ab,"
                    // and finds nothing.
                    if (!("," + sbDid).contains("," + did + ",")) {
                        // Stored before the blank checks, so the flag is written even when did or
                        // mid is blank.
                        PreferBox.putInt(did + "_switch", ispush);

                        if (!StringBox.isBlank(did) && !StringBox.isBlank(mapping)) {
                            if (camera != null && did.equals(camera.did)) {
                                List<Mapping> mappingList = Mapping.onDeviceList(camera.did);
                                for (Mapping map : mappingList) {
                                    LogBox.v("-------\u540c\u6b65\u4e2d\uff1aisshare:" + camera.isShareDevice + ",mapping:" + mapping);
                                    // Every stored row for this device whose value is not the
                                    // server's mid is removed.
                                    if (!mapping.equals(map.getMapping())) {
                                        map.setDelete(true);
                                        map.save();
                                        new UnMappingNet(map);
                                    }
                                }
                                Mapping.onSave(did, mapping, isMobPush);
                            } else { //other device
                                Mapping.onSaveForNoSync(did, mapping, isMobPush);
                            }
                        }
                        sbDid.append(did).append(",");
                    }
                }
                sbDid.setLength(0);
            }
        } catch (Exception px) {
            px.printStackTrace();
        }
    }
}
