/*
 * Exposes push-related entry points as static methods on a companion object. @JvmStatic lets Java
 * code call them as PushManager.init(...), and @Keep stops code shrinking from removing or
 * renaming them. Every method body here is empty. The public payload parser returns null, so
 * callers get no map back.
 */
package com.belsato.pushutils

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import androidx.annotation.Keep

import java.util.HashMap

@Keep
class PushManager {
    @Keep
    companion object {
        @Keep
        @JvmStatic
        fun init(context: Context) {

        }

        @Keep
        @JvmStatic
        fun setAlias(alias: String) {

        }


        @Keep
        @JvmStatic
        fun deleteAlias() {

        }

        @Keep
        @JvmStatic
        fun getAlias() {

        }

        @Keep
        @JvmStatic
        fun getRegistrationId() {

        }

        @Keep
        @JvmStatic
        fun deleteStopClear() {

        }

        @Keep
        @JvmStatic
        fun getDeviceToken(ac: Activity) {

        }

        @Keep
        @JvmStatic
        fun HmsMessaging(ac: Activity) {

        }

        @Keep
        @JvmStatic
        fun getDeviceTokenG(ac: Activity) {

        }

        @Keep
        @JvmStatic
        fun stopPush() {

        }

        @Keep
        @JvmStatic
        fun restartPush() {

        }

        /**
         * Always returns null, whatever the Bundle holds, so any caller must handle a missing
         * payload map.
         */
        @Keep
        @JvmStatic
        fun parseNormalPlayload(bundle: Bundle): HashMap<String, Any?>? {

            return null
        }
        @Keep
        @JvmStatic
        fun submitPolicyGrantResult(granted: Boolean, opcallback: Any?) {

        }

        @Keep
        @JvmStatic
        fun addPushReceiver(notificationManager: NotificationManager) {

        }

        /**
         * Parse oppo pushMessage.
         */
        @Keep
        private fun parseOPPOPlayload(bundle: Bundle): HashMap<String, Any?>? {
            return null
        }
    }
}
