/*
 * Static helpers that build a form map and post it through HttpSyncPostUtil, which reports back to
 * the given handler under the message code what. The first map passed to execute carries only the
 * "url" entry, and the second holds the form fields, including the fixed platform value.
 */
package com.belsato.own.net;

import android.content.Context;
import android.os.Handler;

import com.belsato.own.app.Power;
import com.belsato.own.box.PackageUtil;
import com.belsato.own.box.PreferBox;
import com.belsato.own.net.httputil.HttpSyncPostUtil;

import java.util.HashMap;
import java.util.Map;

public class HttpManage {
    private final static String PLATFORM_VALUE = "ANDROID";

    private final static String PLATFORM_KEY = "platform";

    /**
     * get the device type
     *
     * @param handler
     */
    public static void getDeviceType(Handler handler, int what) {
        Map<String, String> parames = new HashMap<>();
        // Sends an empty u_token when no token has been stored.
        parames.put("u_token", PreferBox.getString("token", ""));
        parames.put(PLATFORM_KEY, PLATFORM_VALUE);
        Map<String, String> params = new HashMap<>();
        params.put("url", Power.Url.DEVICETYPE);
        new HttpSyncPostUtil(handler, what).execute(params, parames);
    }

    /**
     * send adv status
     *
     * @param handler
     * @param what
     * @param advShow
     */
    public static void sendAdvStatus(Context context, Handler handler, int what, int advShow) {
        Map<String, String> parames = new HashMap<>();
        parames.put("appVer", PackageUtil.getAppVersionName(context));
        parames.put("appkey", PackageUtil.getAppName(context));
        parames.put(PLATFORM_KEY, PLATFORM_VALUE);
        // Defaults to 3 when no ad type has been saved.
        parames.put("advType", String.valueOf(PreferBox.getInt("adk_type", 3)));
        parames.put("advShow", String.valueOf(advShow));

        Map<String, String> params = new HashMap<>();
        params.put("url", Power.Url.API_ADV_STATUS);
        new HttpSyncPostUtil(handler, what).execute(params, parames);
    }

}
