// Stand-in for Baidu push (com.baidu.android.pushservice): turns the broadcasts handed to it into bind results, messages and notifications.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.baidu.android.pushservice.action.MESSAGE";
    /** which callback: onBind, onUnbind, onMessage, onNotificationClicked or onNotificationArrived; the rest are extras of the same names */
    public static final String EXTRA_METHOD = "method";

    @Override
    public void onReceive(Context context, Intent intent) {
        String method = String.valueOf(intent.getStringExtra(EXTRA_METHOD));
        int errorCode = intent.getIntExtra("errorCode", 0);
        String requestId = intent.getStringExtra("requestId");
        // Unlike the Baidu SDK, which calls the tag callbacks when tag requests finish, this stub
        // never calls onSetTags, onDelTags or onListTags, and any other or missing method value,
        // including none ("null"), falls through to onMessage.
        switch (method) {
            case "onBind":
                onBind(context, errorCode, intent.getStringExtra("appid"), intent.getStringExtra("userId"),
                        intent.getStringExtra("channelId"), requestId);
                break;
            case "onUnbind":
                onUnbind(context, errorCode, requestId);
                break;
            case "onNotificationClicked":
                onNotificationClicked(context, intent.getStringExtra("title"), intent.getStringExtra("description"),
                        intent.getStringExtra("customContentString"));
                break;
            case "onNotificationArrived":
                onNotificationArrived(context, intent.getStringExtra("title"), intent.getStringExtra("description"),
                        intent.getStringExtra("customContentString"));
                break;
            default:
                onMessage(context, intent.getStringExtra("message"), intent.getStringExtra("customContentString"));
                break;
        }
    }

    public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);

    public abstract void onNotificationClicked(Context context, String title, String description, String customContentString);

    public abstract void onNotificationArrived(Context context, String title, String description, String customContentString);
}
