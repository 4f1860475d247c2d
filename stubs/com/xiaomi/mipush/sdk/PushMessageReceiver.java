// Stand-in for Xiaomi push (com.xiaomi.mipush.sdk): turns the broadcasts handed to it into command results and messages.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    /** a command result: its name, arguments (string list) and result code (long) */
    public static final String EXTRA_COMMAND = "command";
    public static final String EXTRA_ARGUMENTS = "arguments";
    public static final String EXTRA_RESULT_CODE = "resultCode";
    /** a message: its content and how it came ("passthrough", "clicked" or "arrived") */
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_KIND = "kind";

    /**
     * Decodes the broadcast right here from the extras named above and calls the callbacks at
     * once, on the receiving thread. The Xiaomi SDK's receiver instead hands the intent to its own
     * service, which decodes it and calls these methods later.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String command = intent.getStringExtra(EXTRA_COMMAND);
        if (command != null) {
            MiPushCommandMessage result = new MiPushCommandMessage(command,
                    intent.getStringArrayListExtra(EXTRA_ARGUMENTS), intent.getLongExtra(EXTRA_RESULT_CODE, 0));
            if ("register".equals(command)) {
                onReceiveRegisterResult(context, result);
            }
            onCommandResult(context, result);
            return;
        }
        MiPushMessage message = new MiPushMessage(intent.getStringExtra(EXTRA_CONTENT));
        String kind = intent.getStringExtra(EXTRA_KIND);
        if ("passthrough".equals(kind)) {
            onReceivePassThroughMessage(context, message);
        } else if ("clicked".equals(kind)) {
            onNotificationMessageClicked(context, message);
        } else {
            onNotificationMessageArrived(context, message);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
