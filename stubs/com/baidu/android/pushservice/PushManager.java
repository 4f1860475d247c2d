// Stand-in for Baidu push (com.baidu.android.pushservice): starting binds at once and hands the app's receiver an onBind result.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("baidupush_standin", Context.MODE_PRIVATE);
    }

    /**
     * loginType is ignored; the first call's channel id is stored and reused, and apiKey returns
     * as appid.
     */
    public static void startWork(Context context, int loginType, String apiKey) {
        SharedPreferences prefs = prefs(context);
        String channelId = prefs.getString("channelId", null);
        if (channelId == null) {
            channelId = UUID.randomUUID().toString();
        }
        prefs.edit().putString("channelId", channelId).putBoolean("enabled", true).apply();
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION).setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_METHOD, "onBind")
                .putExtra("errorCode", 0)
                .putExtra("appid", apiKey)
                .putExtra("userId", channelId)
                .putExtra("channelId", channelId)
                .putExtra("requestId", UUID.randomUUID().toString()));
    }

    /**
     * Only sets the flag, with no broadcast.
     */
    public static void resumeWork(Context context) {
        prefs(context).edit().putBoolean("enabled", true).apply();
    }

    public static boolean isPushEnabled(Context context) {
        return prefs(context).getBoolean("enabled", false);
    }
}
