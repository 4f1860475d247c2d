/*
 * Sets up push delivery through Firebase Cloud Messaging: push creates the notification channels,
 * checks Google Play services, then uses the token stored in PreferBox or asks Firebase for a new
 * one. Every token ends in onGCM, which claims the p_push_using slot for OS_GCM when it is unset
 * (-1). onGCM then hands the token to syncGCM, which stores it and posts Opera.MainSync only when
 * it differs from the stored one. Without Play services the slot is reset, but only if OS_GCM held
 * it.
 */
package com.belsato.own.box

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log
import com.belsato.hapseemate.R
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox
import com.belsato.own.app.Opera
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging

object PushBox {

    const val OS_GCM = 1 // FCM推送 也是GCM

    fun google(ac: Activity) {
        // checkGoogleApi may finish the activity as a side effect, so this call can close the
        // caller.
        FirebaseMessaging.getInstance().isAutoInitEnabled =
            checkGoogleApi(ac)

    }

    fun push(ac: Activity) {
        buildChannel(ac)
        if (checkGoogleApi(ac)) {
            // 处理GCM
            val p = onPushKey(OS_GCM)
            // A missing or empty stored token triggers an asynchronous fetch, while a stored one
            // goes straight to onGCM.
            if (p != null && "" != p) {
                onGCM(ac, p)
            } else {
                getFcmToken(ac)
            }
        } else {
            // 此处要 复位Push选项
            if (PreferBox.getInt("p_push_using", -1) == OS_GCM) {
                PreferBox.putInt("p_push_using", -1)
            }
        }
    }

    private fun buildChannel(ac: Activity) {
        val nm = ac.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android 8.0 on. Creating a channel again with an existing id
        // does not duplicate it, so this can run on every push call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            var channel =
                NotificationChannel(
                    "vendor001",
                    "vendor_Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            channel.enableVibration(true)
            // The first channel plays the app's raw inform sound through an android.resource URI
            // built from the package name.
            channel.setSound(
                Uri.parse("android.resource://" + ac.packageName + "/" + R.raw.inform),
                Notification.AUDIO_ATTRIBUTES_DEFAULT
            )
            nm.createNotificationChannel(channel)
            // 二级频道 无声音
            channel =
                NotificationChannel(
                    "vendor002",
                    "vendor_Channel2",
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            channel.enableVibration(true)
            nm.createNotificationChannel(channel)
        }
    }

    @JvmStatic
    fun onPushKey(uset: Int): String? {
        return if (uset == OS_GCM)
            PreferBox.getString("p_push_gcm", PreferBox.DEF_STRING)
        else null

    }

    private fun checkGoogleApi(ac: Activity): Boolean {
        val gào = GoogleApiAvailability.getInstance()
        val code = gào.isGooglePlayServicesAvailable(ac)
        // A user-resolvable error leaves the activity open, any other failure finishes it, and
        // both cases return false.
        if (code != ConnectionResult.SUCCESS) {
            if (!gào.isUserResolvableError(code)) {
                ac.finish()
            }
            return false
        } else {
            return true
        }
    }

    private fun onGCM(ac: Activity, tk: String) {
        LogBox.v("------------------------Gp-GCM-TOKEN-------------------------")
        LogBox.v("GCM-TOKEN - $tk")
        Log.i("AppPush", "------------------------Gp-GCM-TOKEN-------------------------")
        Log.i("AppPush", "GCM-TOKEN - $tk")
        val using = PreferBox.getInt("p_push_using")
        // Any value other than -1 or OS_GCM means another push type holds the slot, and the token
        // is ignored.
        when (using) {
            -1 -> {
                PreferBox.putInt("p_push_using", OS_GCM)

                syncGCM(ac, tk)
            }
            OS_GCM -> {
                syncGCM(ac, tk)
            }
        }


    }

    private fun syncGCM(ac: Activity, tk: String) {
        val ph = PreferBox.getString("p_push_gcm")
        // When push passes in the token that is already stored, it matches here and nothing is
        // posted. p_mapping_ok is reset only for a new token.
        if (ph != null && ph == tk) {
            return
        }
        PreferBox.putString("p_push_gcm", tk)
        PreferBox.putBoolean("p_mapping_ok", false)
        EventBusBox.getDefault(ac).post(Opera.MainSync())
    }

    // 获取当前设备的FCM Token
    private fun getFcmToken(ac: Activity) {
        // The listener runs later, after push has returned, and a failed task is only logged.
        FirebaseInstanceId.getInstance().instanceId
            .addOnCompleteListener(
                OnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        Log.i("isFcm", "------gp getInstanceId failed", task.exception)
                        return@OnCompleteListener
                    }
                    val una = task.result
                    val refreshedToken = una?.token.toString()
                    if (!TextUtils.isEmpty(refreshedToken)) {
                        LogBox.v("-----gp 获取到FCM token:$refreshedToken")
                        onGCM(ac, refreshedToken)
                    } else LogBox.v("-----gp 获取到FCM token is null")
                })
    }


}
