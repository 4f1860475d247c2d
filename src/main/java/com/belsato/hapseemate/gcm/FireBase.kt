/*
 * Receives Firebase Cloud Messaging token refreshes and data messages for the app's devices. A new
 * token is saved to the "comm" preferences only when FCM is the selected push channel, or on first
 * run when no choice exists yet. Saving a token clears the mapping flag and posts a main-sync
 * event. A data message is dropped unless its "did" matches an owned camera. Otherwise the message
 * type picks the text, the device and message type pick the activity to open, and the notification
 * id is shared with a RealCall event.
 */
package com.belsato.hapseemate.gcm

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.belsato.hapseemate.R
import com.belsato.hapseemate.ac.RealAC
import com.belsato.hapseemate.ac.RealBallActivity
import com.belsato.hapseemate.ac.ThreeCameraActivity
import com.belsato.hapseemate.ac.VideoCallActivity
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox
import com.belsato.own.app.OWN
import com.belsato.own.app.Opera
import com.belsato.own.box.DeviceUtil
import com.belsato.own.box.ImageBox
import com.belsato.own.box.LogBox
import com.belsato.own.box.PreferBox
import com.belsato.own.box.StringBox
import com.belsato.own.box.Util
import com.belsato.own.md.mate.Push
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

/**
 * 接收FCM推送消息
 */
class FireBase : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.i("BelsaTo", "----FCM TOKEN - " + token)
        LogBox.v("----FCM TOKEN - $token")
        val ctx: Context = this
        // The stored value -1 means nothing is saved yet, and 1 means FCM is in use. Any other
        // value leaves the token unsaved.
        val p = PreferBox.getInt(ctx, "comm", "p_push_using", -1)
        if (p != -1) {
            if (p == 1) {
                sync(ctx, token)
            }
        } else { //首次,设置为使用FCM
            PreferBox.putInt(ctx, "comm", "p_push_using", 1)
            sync(ctx, token)
        }
    }

    //比较推送TOKEN
    private fun sync(ctx: Context, token: String?) {
        val def = PreferBox.getString(ctx, "comm", "p_push_gcm", PreferBox.DEF_STRING)
        // The token is written only when nothing is stored or the new token differs. An identical
        // token, or a null one, changes nothing and posts no event.
        if (def == null || (token != null && def != token)) { //存储更新
            if (token != null) {
                PreferBox.putString(ctx, "comm", "p_push_gcm", token)
                //需重新映射推送
                PreferBox.putBoolean("p_mapping_ok", false)
                // The token is stored before this event is posted, so a handler that reads
                // p_push_gcm sees the new value.
                EventBusBox.getDefault(null).post(Opera.MainSync())
            }
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val data = remoteMessage.data
        var did: String? = null
        var devName: String? = null
        var mesg_type: String? = null
        var alert: String? = null
        // Any exception while reading the payload drops the whole message, with no notification.
        try {
            if (data.isNotEmpty()) {
                LogBox.e("messageBody:$data")
                did = data["did"]
                devName = data["dev_name"]
                alert = data["alert"]
                val recvDevType = data["dev_type"]

                // The "dev_name" key wins; the "devName" key is used only when the first is blank
                // or absent.
                devName = if (!StringBox.isBlank(devName)) {
                    devName
                } else {
                    data["devName"]
                }
                mesg_type = data["mesg_type"]
                try {
                    if (!StringBox.isBlank(devName)) {
                        // The name arrives URL-encoded, so "Front%20Door" or "Front+Door" both
                        // become "Front Door".
                        devName = URLDecoder.decode(devName, "UTF-8")
                    }
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            return
        }
        if (StringBox.isBlank(did)) {
            return
        }
        LogBox.v("----FCM推送 - $did")
        // The device list is reloaded before the lookup, so a camera added since the last load is
        // still matched.
        if (onCheck(did!!)) {
            LogBox.v("----FCM推送,有当前设备")
            // A non-blank name gets a trailing space so it can sit in front of the message text. A
            // blank name adds nothing.
            val t = if (!StringBox.isBlank(devName)) "$devName " else ""
            // Types 4 to 9 accept both the one-digit and the zero-padded form. Types 11 to 14 must
            // match exactly, and any other value, including null, falls back to the same text as
            // type 4.
            val mesg: String = if ("4" == mesg_type || "04" == mesg_type) {
                getString(R.string.msg_move_hint)
            } else if ("5" == mesg_type || "05" == mesg_type) {
                getString(R.string.msg_battery_low)
            } else if ("6" == mesg_type || "06" == mesg_type) {
                getString(R.string.msg_battery_full)
            } else if ("7" == mesg_type || "07" == mesg_type) {
                getString(R.string.msg_type_person)
            } else if ("8" == mesg_type || "08" == mesg_type) {
                getString(R.string.msg_type_face)
            } else if ("9" == mesg_type || "09" == mesg_type) {
                getString(R.string.epd_ling_ling)
            } else if ("11" == mesg_type) {
                getString(R.string.call_request)
            } else if ("12" == mesg_type) {
                getString(R.string.smoke_alarm)
            } else if ("13" == mesg_type) {
                getString(R.string.gas_alarm)
            } else if ("14" == mesg_type) {
                getString(R.string.call_video)
            } else {
                getString(R.string.msg_move_hint)
            }
            var intent = Intent(this@FireBase, RealAC::class.java)
            var bundle = Bundle()
            bundle.putString("did", did)
            bundle.putString("MT", mesg_type)
            bundle.putString("devName", t)
            bundle.putBoolean("pushflag", true)
            bundle.putString("NOTICE", "true")
            intent.putExtras(bundle)
            var dev_type: String? = null
            // The loop does not stop at the first match, so if two cameras share a did, the last
            // one's dev_type is used.
            for (mate in OWN.own().cameras) {
                if (did == mate.did) {
                    dev_type = mate.dev_type
                }
            }
            // Each later check replaces the intent chosen before it. A three-camera device wins
            // over type "14", which wins over the RealBallActivity choice. The three-camera intent
            // carries only "did".
            if (dev_type != null && DeviceUtil.isQQDEV(dev_type)) {
                intent = Intent(this@FireBase, RealBallActivity::class.java)
                bundle = Bundle()
                bundle.putString("did", did)
                bundle.putString("MT", mesg_type)
                bundle.putString("devName", t)
                bundle.putBoolean("pushflag", true)
                bundle.putString("NOTICE", "true")
                intent.putExtras(bundle)
            }
            if ("14" == mesg_type) {
                intent = Intent(this@FireBase, VideoCallActivity::class.java)
                bundle = Bundle()
                bundle.putString("did", did)
                bundle.putString("MT", mesg_type)
                bundle.putString("devName", t)
                bundle.putBoolean("pushflag", true)
                bundle.putString("NOTICE", "true")
                intent.putExtras(bundle)
            }
            if (dev_type != null && (DeviceUtil.isFakeThreeCamera(dev_type) || DeviceUtil.isRealThreeCamera(
                    dev_type
                ))
            ) {
                intent = Intent(this@FireBase, ThreeCameraActivity::class.java)
                bundle = Bundle()
                bundle.putString("did", did)
                intent.putExtras(bundle)
            }
            val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            try {
                val c = "$t $mesg"
                var title = getString(R.string.app_name)
                val text: String
                // For type "11", the title and text come from the payload. If "alert" is missing,
                // the !! throws, and the catch below skips the notification and the event.
                if ("11" == mesg_type) {
                    //呼叫请求使用推送自带的标题和内容
                    text = alert!!
                    title = data["title"].toString()
                } else {
                    text = c
                }
                val push = Push()
                push.did = did
                push.devName = t
                push.mesg_type = mesg_type
                // The same id serves as the PendingIntent request code, the notification id, and
                // the RealCall tag. Each message therefore gets its own PendingIntent, and
                // FLAG_UPDATE_CURRENT only refreshes extras when the same id comes up again.
                val notify_id = Util.getRoundCode()
                val builder = NotificationCompat.Builder(this, "acebell002")
                    .setLargeIcon(
                        ImageBox.drawableToBitmap(
                            ContextCompat.getDrawable(
                                this,
                                R.mipmap.ic_launcher
                            )
                        )
                    )
                    .setSmallIcon(R.mipmap.default_push)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setAutoCancel(true)
                    .setContentIntent(
                        PendingIntent.getActivity(
                            this,
                            notify_id,
                            intent,
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
                        )
                    )
                val n = builder.build()
                manager.notify(notify_id, n)
                // The event is posted only after notify succeeds, so listeners can use the string
                // id to find the shown notification.
                EventBusBox.getDefault(null).post(Opera.RealCall(push, notify_id.toString()))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            LogBox.v("----FCM推送,无当前设备")
        }
    }

    /**
     * Returns true only when the did is among the owned cameras after they are reloaded.
     */
    private fun onCheck(did: String): Boolean {
        Util.onInitDatas()
        return OWN.own().checkCameraByID(did)
    }
}
