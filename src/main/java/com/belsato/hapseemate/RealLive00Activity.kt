/*
 * Routes an incoming push or launch intent to a screen, then finishes itself. Both onCreate and
 * onNewIntent run onIntentDataInit to fill the push field, then call onNext. onNext loads the
 * camera data when the list is empty and hands off to onCheck. onCheck sends unknown devices to
 * the main screen and closes quietly when the current camera already has the pushed did. In every
 * other case it calls onLive to open the live view that fits the device and message type.
 */
package com.belsato.hapseemate

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.WindowManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.belsato.hapseemate.ac.MainBaseAC
import com.belsato.hapseemate.ac.RealAC
import com.belsato.hapseemate.ac.RealBallActivity
import com.belsato.hapseemate.ac.ThreeCameraActivity
import com.belsato.hapseemate.ac.VideoCallActivity
import com.belsato.own.app.OWN
import com.belsato.own.box.DeviceUtil
import com.belsato.own.box.LogBox
import com.belsato.own.box.PlayloadDelegate
import com.belsato.own.box.Util
import com.belsato.own.box.tool.TYR
import com.belsato.own.md.mate.Push
import com.ixrelor.ipcam.lib.control.IpCamManager

class RealLive00Activity : Activity() {
    private var push: Push? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        TYR("透明页面")

        // The camera manager gets the application context and a frame size based on available
        // memory before any live screen can be opened from here.
        val ctrl = IpCamManager.getInstance()
        ctrl?.setContext(applicationContext)
        ctrl?.setFrameSize(applicationContext, Util.getAvailMemory(this))

        onIntentDataInit(intent)
        onNext()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Storing the new intent keeps getIntent in step with the one being handled. A null intent
        // falls back to the main screen.
        setIntent(intent)
        if (intent != null) {
            onIntentDataInit(intent)
            onNext()
        } else {
            onMain()
        }
    }

    /**
     * Back presses are consumed on ACTION_DOWN, so the user cannot leave this screen before it
     * routes itself away.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * A new Push is built only when none exists or it has no did. Once a did is held, later
     * intents leave push unchanged. When the extras carry no did, the push comes from
     * PlayloadDelegate instead.
     */
    private fun onIntentDataInit(intent: Intent) {
        if (push == null || push!!.did == null) {
            push = Push()
            push!!.did = intent.getStringExtra("did")
            push!!.dev_name = intent.getStringExtra("devName")
            if (push!!.did == null) {
                push = PlayloadDelegate().playload(this, intent)
            }
        }
    }

    private fun onNext() {
        when {
            push!!.did == null -> onMain()
            OWN.own().cameras.isEmpty() -> {
                Util.onInitDatas()
                onCheck()
            }
            else -> onCheck()
        }
    }

    private fun onCheck() {
        when {
            // The order matters. A device that OWN does not know goes to the main screen. With no
            // current camera, the live view opens. A current camera with the same did is already
            // showing, so this screen only closes.
            OWN.own().getHost(push!!.did) == null -> onMain()
            OWN.own().camera == null -> onLive()
            OWN.own().camera!!.did == push!!.did -> finish()
            else -> onLive()
        }
    }

    private fun onMain() {
        startActivity(Intent(this, MainBaseAC::class.java))
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        finish()
    }

    private fun onLive() {
        val intent = Intent("com.mt.push")
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        // econ ends up as the dev_type of the last camera whose did matches, or null when none
        // matches.
        var econ: String? = null
        for (mate in OWN.own().cameras) {
            if (push!!.did == mate.did)
                econ = mate.dev_type
        }
        LogBox.e("this way mesg_type:" + push!!.mesg_type)
        // Message type "14" is checked first, so it opens the video call screen whatever the
        // device type. The later branches choose by device type, and RealAC is the fallback.
        if ("14" == push!!.mesg_type) {
            val it = Intent(this, VideoCallActivity::class.java)
            it.putExtras(Bundle().apply {
                putString("did", push!!.did)
                putString("devName", push!!.dev_name)
                putString("MT", push!!.mesg_type)
                putBoolean("pushflag", true)
            })
            startActivity(it)
        } else if (econ != null && DeviceUtil.isQQDEV(econ)) {
            val it = Intent(this, RealBallActivity::class.java)
            it.putExtras(Bundle().apply {
                putString("did", push!!.did)
                putString("devName", push!!.dev_name)
                putString("MT", push!!.mesg_type)
                putBoolean("pushflag", true)
            })
            startActivity(it)
        } else if (econ != null && (DeviceUtil.isFakeThreeCamera(econ) || DeviceUtil.isRealThreeCamera(econ))) {
            ThreeCameraActivity.startThreeCameraActivity(this, push!!.did)
        } else {
            val it = Intent(this, RealAC::class.java)
            it.putExtras(Bundle().apply {
                putString("did", push!!.did)
                putString("devName", push!!.dev_name)
                putString("MT", push!!.mesg_type)
                putBoolean("pushflag", true)
            })
            startActivity(it)
        }
        finish()
    }
}
