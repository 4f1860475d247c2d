/*
 * Holds process-wide session state in a lazily created singleton: the known cameras, the selected
 * camera, the user id, the keyboard height and app flags. Camera lookups scan the shared camera
 * list for a matching did.
 */
package com.belsato.own.app

import com.belsato.own.box.PreferBox
import com.belsato.own.md.db.Wifi
import com.belsato.own.md.mate.CameraMate
import java.util.Vector

class OWN private constructor() {
    @JvmField
    var isDebug = false
    /**
     * Renames the JVM getter so it does not clash with the explicit getCameras() method.
     */
    @get:JvmName("camerasList")
    val cameras by lazy { Vector<CameraMate>() }

    fun getCameras(): Vector<CameraMate> = cameras

    /**
     * Parsed once at construction, with "0" as the default. A non-numeric stored value makes toInt
     * throw.
     */
    @get:JvmName("userIDValue")
    var userID: Int = PreferBox.getString("user_id", "0").toInt()

    fun getUserID(): Int = userID

    @JvmField
    var isNewApp = false
    @JvmField
    var version : String? = null
    @JvmField
    var logo = false
    @JvmField
    var wifi : Wifi? = null

    private var keyboard: Int = 0

    var camera : CameraMate? = null

    /**
     * Heights of zero or less are ignored, so the last known height is kept.
     */
    fun onKeyBoard(height: Int) {
        if (height > 0)
            this.keyboard = height
    }
    /**
     * Zero means unknown. The height is then loaded from "p_keyboard", and is reloaded on each
     * call while it stays 0.
     */
    fun onKeyBoard() : Int {
        if (keyboard == 0 ) {
            keyboard = PreferBox.getInt("p_keyboard")
        }
        return keyboard
    }

    /**
     * Does a linear scan that returns the first camera whose did matches, or null if none does.
     */
    fun getHost(did: String?): CameraMate? {
        var host: CameraMate? = null
        for (mate in own().cameras) {
            if (mate.did == did) {
                host = mate
                break
            }
        }
        return host
    }

    fun findCameraByID(did: String?): CameraMate? {
        return getHost(did)
    }

    fun checkCameraByID(did: String?): Boolean {
        return getHost(did) != null
    }

    companion object {
        @Volatile
        private var own: OWN? = null
        @JvmStatic
        fun own(): OWN {
            if (own == null) {
                synchronized(OWN::class.java) {
                    if (own == null) {
                        own = OWN()
                    }
                }
            }
            return own!!
        }
    }
}
