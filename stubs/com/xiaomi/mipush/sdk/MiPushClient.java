// Stand-in for Xiaomi push (com.xiaomi.mipush.sdk): registering hands the app's receiver a "register" result with this install's id.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

public class MiPushClient {

    /**
     * appId and appKey are ignored here, and the registration id is a random UUID kept in local
     * preferences, whereas the real SDK gets its id from the push server.
     */
    public static void registerPush(Context context, String appId, String appKey) {
        SharedPreferences prefs = context.getSharedPreferences("mipush_standin", Context.MODE_PRIVATE);
        String regId = prefs.getString("regId", null);
        if (regId == null) {
            regId = UUID.randomUUID().toString();
            prefs.edit().putString("regId", regId).apply();
        }
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION).setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_COMMAND, "register")
                .putStringArrayListExtra(PushMessageReceiver.EXTRA_ARGUMENTS, new ArrayList<>(Collections.singletonList(regId)))
                .putExtra(PushMessageReceiver.EXTRA_RESULT_CODE, 0L));
    }
}
