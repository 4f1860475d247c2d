/*
 * Shows a full-screen login guide from dl_guide_login_en that can't be cancelled and closes when
 * its rl_guide area is tapped. The tap stores "1" under "isfirstopenlogin", the key
 * GuideLoginDialog also writes, and then dismisses. Creating the object shows it, and onKey
 * swallows back.
 */
package com.belsato.hapseemate.ui.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.KeyEvent
import android.view.LayoutInflater
import android.widget.RelativeLayout

import androidx.appcompat.app.AlertDialog

import com.belsato.hapseemate.R
import com.belsato.hapseemate.ui.other.BaseAC
import com.belsato.own.box.PreferBox

class GuideLoginEnDialog(val ac: BaseAC) : DialogInterface.OnKeyListener {
    val dialog: AlertDialog

    init {
        val builder = AlertDialog.Builder(ac, R.style.ThemeDialogCustom1)
        builder.setOnKeyListener(this)
        // With setCancelable(false) and back swallowed in onKey, tapping rl_guide is the only
        // close path in this class.
        builder.setCancelable(false)
        builder.setView(GuideLoginView(ac))
        dialog = builder.create()
        // A transparent decor, no padding and a -1 (MATCH_PARENT) size let the guide image fill
        // the window.
        dialog.window?.let { window ->
            window.decorView.apply {
                this.setBackgroundColor(0)
                this.setPadding(0, 0, 0, 0)
            }
            window.attributes.apply {
                this.width = -1
                this.height = -1
                window.attributes = this
            }
        }
        show()
    }

    /**
     * Consumes back's ACTION_DOWN only; every other key event returns false.
     */
    override fun onKey(dialogInterface: DialogInterface, keyCode: Int, keyEvent: KeyEvent): Boolean {
        return keyEvent.action == KeyEvent.ACTION_DOWN && when (keyEvent.keyCode) {
            KeyEvent.KEYCODE_BACK -> true
            else -> false
        }
    }

    /**
     * Tries show, then hide, then setCancelable(true), moving on only when the previous call
     * throws.
     */
    fun show() {
        try {
            dialog.show()
        } catch (e: Exception) {
            try {
                dialog.hide()
            } catch (e: Exception) {
                dialog.setCancelable(true)
            }
        }
    }

    /**
     * The same fallback chain, starting from dismiss.
     */
    fun dismiss() {
        try {
            dialog.dismiss()
        } catch (e: Exception) {
            try {
                dialog.hide()
            } catch (e: Exception) {
                dialog.setCancelable(true)
            }
        }
    }

    inner class GuideLoginView(context: Context) : RelativeLayout(context) {
        init {
            LayoutInflater.from(context).inflate(R.layout.dl_guide_login_en, this)
            this.layoutParams = LayoutParams(-1, -1)
            // The layout must hold a RelativeLayout with id rl_guide. Otherwise findViewById gives
            // null and this call throws.
            findViewById<RelativeLayout>(R.id.rl_guide).setOnClickListener {
                PreferBox.putString("isfirstopenlogin", "1")
                dismiss()
            }
        }
    }
}
