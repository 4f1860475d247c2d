/*
 * Deletes a set of device mappings on the server by posting their ids, joined with commas, to the
 * mob delete URL. The outcome goes to a DelMappingsEvent that carries the push mode. The
 * constructor picks the charset and the parallel params/contents arrays from that mode and then
 * calls onBegin. Building the body through onBuilder also marks each Mapping deleted and saves it
 * locally, before the request is sent. An empty list returns early, so no request is made.
 */
package com.belsato.own.net;

import android.app.Activity;

import com.belsato.own.app.Power;
import com.belsato.own.box.LogBox;
import com.belsato.own.box.PreferBox;
import com.belsato.own.box.PushBox;
import com.belsato.own.box.StringBox;
import com.belsato.own.box.Util;
import com.belsato.own.md.db.Mapping;
import com.belsato.own.md.net.Base;
import com.belsato.own.net.base.BasePostNet;

import java.util.ArrayList;

/**
 * Delete All Device Mappings
 * */

public final class DelMappingsNet extends BasePostNet<Base> {

    public DelMappingsNet(Activity activity, boolean isMobPush, ArrayList<Mapping> list) {
        super(Power.Url.DELMAPPINGS_MOB, Base.class, new Util.DelMappingsEvent(isMobPush), null);

        if (list.isEmpty()) return;
        if (isMobPush) {
            charset = "UTF-8";
            int type0 = PreferBox.getInt("p_push_using", -1);
            // An unset push type (-1) falls back to 1.
            int type = type0 == -1 ? 1 : type0;
            String token = PushBox.onPushKey(type);
            String imei = Util.getPhoneIMEINew(activity);
            LogBox.v("-------DelMappingsNet >key:"+token+",imei:"+imei);
            // pushtoken gets the token when one exists, otherwise the IMEI, otherwise an empty
            // string.
            if (StringBox.isBlank(imei)) {
                if (token == null) {
                    contents = new String[]{"ANDROID", onBuilder(list), ""};
                } else {
                    contents = new String[]{"ANDROID", onBuilder(list), token};
                }
            } else {
                if (token == null) {
                    contents = new String[]{"ANDROID", onBuilder(list), imei};
                } else {
                    contents = new String[]{"ANDROID", onBuilder(list), token};
                }
            }
            params = new String[]{"platform", "mids", "pushtoken"};
            onBegin();
        } else {
            charset = "GB2312";
            contents = new String[]{"ANDROID", onBuilder(list)};
            params = new String[]{"platform", "mids"};
            onBegin();
        }
    }

    /**
     * Joins mapping values without a trailing comma; for example, two rows give "m1,m2". As a side
     * effect, each row is flagged deleted and saved.
     */
    private String onBuilder(ArrayList<Mapping> list) {
        StringBuilder sb = new StringBuilder();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            Mapping mapping = list.get(i);
            sb.append(mapping.getMapping());
            if (i != size - 1) {
                sb.append(",");
            }
            mapping.setDelete(true);
            mapping.save();
        }
        return sb.toString();
    }
}
