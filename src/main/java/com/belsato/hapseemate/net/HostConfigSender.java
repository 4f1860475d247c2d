package com.belsato.hapseemate.net;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the push server whether a newer firmware than version exists for a device type; the reply
 * (status, result "yes"/"no", note, link, version) goes to the handler as message what.
 */
public final class HostConfigSender {

    private HostConfigSender() {
    }

    public static void requestVersion(Context context, String type, String version, Handler handler, int what) {
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("version", version);
        Map<String, String> url = new HashMap<>();
        url.put("url", "http://push.service.example/icp/checkversion.html");
        new HttpTask(handler, what).execute(url, params);
    }
}
