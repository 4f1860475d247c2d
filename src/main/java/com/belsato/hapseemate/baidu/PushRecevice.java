/*
 * Handles Baidu push SDK callbacks. A successful bind stores the registration token in
 * SharedPrefs. Pass-through messages become local notifications, each with a per-device sound. The
 * arrival and click callbacks parse the custom content JSON only to log it, and the tag callbacks
 * do nothing.
 */
package com.belsato.hapseemate.baidu;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.belsato.hapseemate.DoorbellActivity;
import com.belsato.hapseemate.MainActivity;
import com.belsato.hapseemate.R;
import com.belsato.hapseemate.commutil.CommonUtil;
import com.belsato.hapseemate.util.SharedPrefs;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushRecevice extends PushMessageReceiver {

    /**
     * 调用PushManager.startWork后，sdk将对push
     * server发起绑定请求，这个过程是异步的。绑定请求的结果通过onBind返回。 如果您需要用单播推送，需要把这里获取的channel
     * id和user id上传到应用server中，再通过server端发送单播。
     *
     * @param context
     * 上下文
     * @param errorCode
     * 错误码。0表示某些步骤实现成功，更多参数参见sdk文档
     * @param appid
     * 应用id。errorCode非0时为null
     * @param userId
     * 应用user id。errorCode非0时为null
     * @param channelId
     * 应用channel id。errorCode非0时为null
     * @param requestId
     * 向服务端发起的请求id。在追查问题时有用；
     * @return none
     */
    @Override
    public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {

        if (errorCode == 0) {
            // The token joins the two ids with an at sign; for example, userId u7 and channelId
            // c42 give u7@c42. Nothing is saved when errorCode is nonzero.
            String BaiDuRegistrationToken = userId + "@" + channelId;
            Log.d("aaaa", "BaiDu Registration Token: " + BaiDuRegistrationToken);
            saveDefaultToken(context, BaiDuRegistrationToken);

        } else {
            Log.i("aaaa", "BaiDu Registration Token error code is " + errorCode);
        }

    }

    /**
     * delTags() 的回调函数。
     *
     * @param context 上下文
     * @param errorCode 错误码。0表示某些步骤实现成功，更多参数参见sdk文档
     * @param successTags 成功删除的tag
     * @param failTags 失败删除的tag
     * @param requestId 向服务端发起的请求id。在追查问题时有用；
     */
    @Override
    public void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId) {
    }

    /**
     * listTags() 的回调函数。
     *
     * @param context 上下文
     * @param errorCode 错误码。0表示某些步骤实现成功，更多参数参见sdk文档
     * @param tags 当前应用设置的所有tag。
     * @param requestId 向服务端发起的请求id。在追查问题时有用；
     */
    @Override
    public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {

    }

    /**
     * 接收透传消息的函数。
     *
     * @param context
     * 上下文
     * @param message
     * 推送的消息
     */
    @Override
    public void onMessage(Context context, String message, String customContentString) {
        String messageString = "透传消息 message=\"" + message + "\" customContentString=" + customContentString;
        Log.i("aaaa", messageString);

        try {
            // JSONObject.get throws JSONException for any missing key, so all five keys must be
            // present, or the catch below skips the notification entirely.
            JSONObject JsonMessage = new JSONObject(message);
            if (JsonMessage != null) {
                String did = JsonMessage.get("did").toString();
                String message01 = JsonMessage.get("message").toString();
                String mesg_type = JsonMessage.get("mesg_type").toString();
                String dev_type = JsonMessage.get("dev_type").toString();
                String dev_name = JsonMessage.get("dev_name").toString();


                // The sound choice is stored per device under the did plus _soundIndex; for
                // example, did ABC reads ABC_soundIndex. The value is then used as an index into
                // CommonUtil.soundFiles.
                int soundIndex = SharedPrefs.getInt(context, did + "_soundIndex");

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(message01)
                        .setAutoCancel(true);

                // One value serves as both the PendingIntent request code and the notify id, so a
                // new id replaces neither an earlier notification nor its pending intent.
                int notificationId = CommonUtil.nextNotificationId();

                // Only dev_type C1 opens DoorbellActivity, with the device id and name as extras;
                // every other value opens MainActivity with no extras.
                if ("C1".equals(dev_type)) {
                    Intent intent = new Intent(context, DoorbellActivity.class);
                    intent.putExtra("_did", did);
                    intent.putExtra("hostName", dev_name);
                    //设置flag，让doorbellActivity在栈中位于栈顶
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // FLAG_ONE_SHOT: the intent can be used once; each notification uses its own
                    // request code.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_ONE_SHOT);

                    builder.setContentIntent(pendingIntent);
                } else {
                    builder.setContentIntent(PendingIntent.getActivity(context, notificationId, new Intent(context, MainActivity.class),
                            PendingIntent.FLAG_ONE_SHOT));
                }


                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Notification notification = builder.getNotification();

                notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + CommonUtil.soundFiles[soundIndex]);
                notificationManager.notify(notificationId, notification);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 接收通知点击的函数。注：推送通知被用户点击前，应用无法通过接口获取通知的内容。
     *
     * @param context
     * 上下文
     * @param title
     * 推送的通知的标题
     * @param description
     * 推送的通知的描述
     * @param customContentString
     * 自定义内容，为空或者json字符串
     */
    @Override
    public void onNotificationClicked(Context context, String title, String description, String customContentString) {
        String did = null;
        String message = null;
        String mesg_type = null;
        String dev_type = null;
        String dev_name = null;
        // Null or empty custom content skips parsing, leaving every field null.
        if (!TextUtils.isEmpty(customContentString)) {
            JSONObject customJson = null;
            try {
                customJson = new JSONObject(customContentString);
                JSONObject extras = null;
                String customJSONExtras = null;

                // mesg_type is optional at the top level, but extra is required: getString throws
                // when it is absent, and the catch ends parsing.
                Boolean message_type = customJson.isNull("mesg_type");


                if (!message_type) {
                    mesg_type = customJson.getString("mesg_type");
                }

                customJSONExtras = customJson.getString("extra");

                // The code expects extra to hold a JSON object with one extra character at each
                // end, which is cut off before parsing; for example, [{"did":"A1"}] becomes
                // {"did":"A1"}.
                String ss = customJSONExtras.substring(1, customJSONExtras.length() - 1);

                extras = new JSONObject(ss);

                // Each field is read only when present and non-null, so a missing key leaves its
                // local at null instead of throwing.
                Boolean message_did = extras.isNull("did");
                if (!message_did) {

                    did = extras.getString("did");
                }
                Boolean message_dev_name = extras.isNull("devName");
                if (!message_dev_name) {

                    dev_name = extras.getString("devName");
                }
                Boolean same_message = extras.isNull("sensorName");
                if (!same_message) {

                    message = extras.getString("sensorName");
                }
                Boolean dev_typess = extras.isNull("devType");
                if (!dev_typess) {

                    dev_type = extras.getString("devType");
                }
                // The parsed values go only to the log; no activity is opened from here.
                Log.i("aaaa","did = " + did + "--message=" + message + "--mesg_type = " + mesg_type + "--dev_type=" + dev_type);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNotificationArrived(Context context, String title, String description, String customContentString) {

        // Parses custom content the same way as onNotificationClicked, with the title logged
        // first.
        Log.i("aaaa", "onNotificationArrived" +":"+title+"--customContentString:"+customContentString);
        String did = null;
        String message = null;
        String mesg_type = null;
        String dev_type = null;
        String dev_name = null;
        if (!TextUtils.isEmpty(customContentString)) {
            JSONObject customJson = null;
            try {
                customJson = new JSONObject(customContentString);

                JSONObject extras = null;
                String customJSONExtras = null;

                Boolean message_type = customJson.isNull("mesg_type");


                if (!message_type) {
                    mesg_type = customJson.getString("mesg_type");
                }

                customJSONExtras = customJson.getString("extra");

                // As in onNotificationClicked, extra must be at least two characters long, because
                // its first and last characters are dropped before parsing.
                String ss = customJSONExtras.substring(1, customJSONExtras.length() - 1);

                extras = new JSONObject(ss);

                Boolean message_did = extras.isNull("did");
                if (!message_did) {

                    did = extras.getString("did");
                }
                Boolean message_dev_name = extras.isNull("devName");
                if (!message_dev_name) {

                    dev_name = extras.getString("devName");
                }
                Boolean same_message = extras.isNull("sensorName");
                if (!same_message) {

                    message = extras.getString("sensorName");
                }
                Boolean dev_typess = extras.isNull("devType");
                if (!dev_typess) {

                    dev_type = extras.getString("devType");
                }
                Log.i("aaaa","did = " + did + "--message=" + message + "--mesg_type = " + mesg_type + "--dev_type=" + dev_type);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * setTags() 的回调函数。
     *
     * @param context
     * 上下文
     * @param errorCode
     * 错误码。0表示某些步骤实现成功，更多参数参见sdk文档
     * @param sucessTags
     * 设置成功的tag
     * @param failTags
     * 设置失败的tag
     * @param requestId
     * 分配给对云推送的请求的id
     */
    @Override
    public void onSetTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId) {

    }


    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {

        // Every unbind result is logged; errorCode 0 also logs success, and the stored token is
        // left as it is.
        Log.i("aaaa", "onUnbind errorCode=" + errorCode +" requestId = "+requestId);
        if (errorCode == 0) {
            Log.i("aaaa", "解绑成功");// 解绑定成功
        }

    }

    private void saveDefaultToken(Context context, String token) {
        // Shares the gcm_token key with MyFirebaseInstanceIDService, so whichever registration
        // reports last sets the stored token; os records 3 for this path, against 1 for the
        // Firebase path.
        SharedPrefs.putString(context, "gcm_token", token);
        SharedPrefs.putString(context, "os", "3");
        Log.i("aaaa", "default token: " + token);
    }
}
