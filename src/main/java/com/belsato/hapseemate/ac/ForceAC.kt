/*
 * Shows a blocking screen in one of two layouts, chosen by type: type 2 uses the resources named
 * "fix", and any other value uses the ones named "update". The starting type comes from the
 * intent. On each resume, if a network is available, ForceNet asks the server again. ForceEvent
 * acts only on status "200" and stores ver as "p_force". A ver of 3 or 2 redraws the screen as
 * type 2 or 1. A ver of 1, or any other ver, opens SplashAcNew and finishes this screen.
 */
package com.belsato.hapseemate.ac

import android.os.Bundle
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.belsato.hapseemate.R
import com.belsato.own.box.CommUtil
import com.belsato.own.box.PreferBox
import com.belsato.own.box.RunningBox
import com.belsato.own.box.StringBox
import com.belsato.own.box.tool.gone
import com.belsato.own.box.tool.visible
import com.belsato.own.md.net.Force
import com.belsato.own.net.ForceNet
import com.belsato.own.net.base.OneResponse

import org.jetbrains.anko.startActivity

class ForceAC : AppCompatActivity() {

    /**
     * Only 2 selects the fix layout; every other value falls to the update branch of onType.
     */
    private var type = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.ac_force)

        // A missing extra keeps the default of 1, so the update layout shows.
        type = intent.getIntExtra("bundle_default_force_type", 1)

        onType()
    }

    /**
     * The check repeats on every resume, so coming back to this screen can release it once the
     * server reports ver 1 or another value.
     */
    override fun onResume() {
        super.onResume()
        if (CommUtil.isNetworkAvailable(this))
            ForceNet(this, ForceEvent(this))
    }

    class ForceEvent(private val ac: ForceAC) : OneResponse<Force>() {
        override fun onResponse(result: Force) {
            // Any other status changes neither the preferences nor the screen.
            if ("200" == result.status) {
                when (result.ver) {
                    3 -> {
                        PreferBox.putInt("p_force", 3)
                        // A blank message is not written, so any message stored earlier stays and
                        // shows on the next redraw.
                        if (!StringBox.isBlank(result.massage)) {
                            PreferBox.putString("p_force_msg", result.massage)
                        }
                        if (!ac.isDestroyed) {
                            ac.type = 2
                            ac.onType()
                        }
                    }
                    2 -> {
                        PreferBox.putInt("p_force", 2)
                        if (!ac.isDestroyed) {
                            ac.type = 1
                            ac.onType()
                        }
                    }
                    1 -> {
                        PreferBox.putInt("p_force", 1)
                        if (!ac.isDestroyed) {
                            ac.onLogo()
                        }
                    }
                    else -> {
                        // Every ver outside 1 to 3 is stored as 0 and treated like ver 1.
                        PreferBox.putInt("p_force", 0)
                        if (!ac.isDestroyed) {
                            ac.onLogo()
                        }
                    }
                }
            }
        }
    }

    private fun onType() {
        if (type == 2) {
            findViewById<ImageView>(R.id.acForcePic).setImageResource(R.mipmap.ac_force_tool)
            findViewById<TextView>(R.id.acForceTitle).setText(R.string.ac_force_title_fix)
            findViewById<TextView>(R.id.acForceHint).setText(R.string.ac_force_hint_fix)
            // The fix layout hides the action button, so this layout offers no way forward from
            // here.
            findViewById<TextView>(R.id.acForceSure).gone()
            val msg = PreferBox.getString("p_force_msg")
            // A missing message hides the tip. So does a stored value equal to one of the literal
            // placeholder words.
            if (msg == null || "message" == msg || "massage" == msg) {
                findViewById<LinearLayout>(R.id.acForceTipLayout).gone()
            } else {
                findViewById<LinearLayout>(R.id.acForceTipLayout).visible()
                findViewById<TextView>(R.id.acForceTip).setText(msg)
            }
        } else {
            findViewById<ImageView>(R.id.acForcePic).setImageResource(R.mipmap.ac_force_fly)
            findViewById<TextView>(R.id.acForceTitle).setText(R.string.ac_force_title_update)
            findViewById<TextView>(R.id.acForceHint).setText(R.string.ac_force_hint_update)
            findViewById<LinearLayout>(R.id.acForceTipLayout).gone()
            findViewById<TextView>(R.id.acForceSure).visible()
            // The listener is set again on each redraw into the update layout, and the button then
            // calls onSure.
            findViewById<TextView>(R.id.acForceSure).setOnClickListener { onSure() }
        }
    }

    private fun onSure() {
        RunningBox.show(this)
    }

    private fun onLogo() {
        startActivity<SplashAcNew>()
        // Fades into the splash screen before this activity finishes.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        finish()
    }

}
