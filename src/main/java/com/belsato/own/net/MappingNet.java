/*
 * Registers a device mapping for push delivery by posting parallel params/contents arrays to the
 * mob mapping URL; the response goes to the given OneResponse as both callbacks. For mob push it
 * uses UTF-8, treats an unset push type as 1, and sends the token only when one exists and the
 * IMEI only when it is not blank. It also sends an alias from onCount and the user id. Otherwise
 * it uses GB2312 and sends only when a push type is stored and a token exists. If that condition
 * fails, onBegin is never called and no request is made. Each contents array must line up index by
 * index with its params array.
 */
package com.belsato.own.net;

import android.app.Activity;

import com.belsato.own.app.OWN;
import com.belsato.own.app.Power;
import com.belsato.own.box.LanguageBox;
import com.belsato.own.box.LogBox;
import com.belsato.own.box.PreferBox;
import com.belsato.own.box.PushBox;
import com.belsato.own.box.StringBox;
import com.belsato.own.box.Util;
import com.belsato.own.md.mate.CameraMate;
import com.belsato.own.md.net.ToMap;
import com.belsato.own.net.base.BasePostNet;
import com.belsato.own.net.base.OneResponse;

public final class MappingNet extends BasePostNet<ToMap> {

    public MappingNet(Activity activity, CameraMate mate, OneResponse<ToMap> response) {
        super(Power.Url.MAPPING_MOB, ToMap.class, response, response);
        int type0 = PreferBox.getInt("p_push_using", -1);

        LogBox.v("----mapping,type00:" + type0);
        if (mate.isMobPush) {
            charset = "UTF-8";
            int type = type0 == -1 ? 1 : type0;
            String token = PushBox.onPushKey(type);
            LogBox.v("----mapping,type1111:" + type);
            String imei = Util.getPhoneIMEINew(activity);
            if (StringBox.isBlank(imei)) {
                if (token == null) {
                    // Eight values match the eight names on the next params line; token is left
                    // out entirely.
                    contents = new String[]{"ANDROID", activity.getPackageName(), mate.dev_type, mate.did, LanguageBox.onCheckForString(),
                            String.valueOf(type), onCount(), String.valueOf(OWN.own().getUserID())};
                    params = new String[]{"platform", "pkgname", "devtype", "did", "lang", "os", "alias", "userId"};
                } else {
                    contents = new String[]{"ANDROID", activity.getPackageName(), mate.dev_type, token, mate.did, LanguageBox.onCheckForString(),
                            String.valueOf(type), onCount(), String.valueOf(OWN.own().getUserID())};
                    params = new String[]{"platform", "pkgname", "devtype", "token", "did", "lang", "os", "alias", "userId"};
                }
            } else {
                if (token == null) {
                    // With no token, the IMEI fills both the imei slot and the token slot,
                    // matching the ten names set below.
                    contents = new String[]{"ANDROID", activity.getPackageName(), imei, mate.dev_type, imei, mate.did, LanguageBox.onCheckForString(),
                            String.valueOf(type), onCount(), String.valueOf(OWN.own().getUserID())};
                } else {
                    contents = new String[]{"ANDROID", activity.getPackageName(), imei, mate.dev_type, token, mate.did, LanguageBox.onCheckForString(),
                            String.valueOf(type), onCount(), String.valueOf(OWN.own().getUserID())};
                }
                params = new String[]{"platform", "pkgname", "imei", "devtype", "token", "did", "lang", "os", "alias", "userId"};
            }
            onBegin();
        } else {
            charset = "GB2312";
            String token = PushBox.onPushKey(type0);
            // An unset type (-1) or a missing token skips the request entirely.
            if (type0 != -1 && token != null) {
                contents = new String[]{"ANDROID", activity.getPackageName(), Util.getPhoneIMEINew(activity), mate.dev_type, token, mate.did,
                        LanguageBox.onCheckForString(), String.valueOf(type0)};
                params = new String[]{"platform", "pkgname", "imei", "devtype", "token", "did", "lang", "os"};
                onBegin();
            }
        }
    }

    /**
     * Picks the alias: the stored phone if non-empty, else the stored email, else an empty string;
     * for example, an empty phone with a stored email returns the email.
     */
    private String onCount() {
        String phone0 = PreferBox.getString("user_phone", "");
        if (phone0 != null && !"".equals(phone0)) return phone0;
        String email0 = PreferBox.getString("user_email", "");
        if (email0 != null && !"".equals(email0)) return email0;
        return "";
    }
}
