/*
 * Shows a full-screen login guide that closes through its close button. The button stores "1"
 * under "isfirstopenlogin" in PreferBox before dismissing. Like the other dialogs, it shows itself
 * from init. It switches to an English picture when LanguageBox.isChina() is false.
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
import com.belsato.own.box.LanguageBox
import com.belsato.own.box.PreferBox

import kotlinx.android.synthetic.main.dl_guide_login.*
import kotlinx.android.synthetic.main.dl_guide_login.view.*

import org.jetbrains.anko.imageResource

class GuideLoginDialog(val ac: BaseAC) : DialogInterface.OnKeyListener {
    val dialog: AlertDialog

    init {
        val builder = AlertDialog.Builder(ac, R.style.ThemeDialogCustom1)
        builder.setOnKeyListener(this)
        // Set as cancelable, unlike the other guides. onKey still consumes the back key's down
        // event, so back doesn't close it.
        builder.setCancelable(true)
        builder.setView(GuideLoginView(ac))
        dialog = builder.create()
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
     * Consumes only the ACTION_DOWN of back. Other keys and the ACTION_UP return false and reach
     * the dialog's default handling.
     */
    override fun onKey(dialogInterface: DialogInterface, keyCode: Int, keyEvent: KeyEvent): Boolean {
        return keyEvent.action == KeyEvent.ACTION_DOWN && when (keyEvent.keyCode) {
            KeyEvent.KEYCODE_BACK -> true
            else -> false
        }
    }

    /**
     * If showing throws, falls back to hide and then to setCancelable(true).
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
     * Dismiss, then hide, then setCancelable(true), each tried only when the one before it throws.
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
            LayoutInflater.from(context).inflate(R.layout.dl_guide_login, this)
            this.layoutParams = LayoutParams(-1, -1)
            // Locales other than China get dl_guide_login_en; China keeps the layout's default
            // picture.
            if (!LanguageBox.isChina()) {
                dlGuideLoginPic.imageResource = R.mipmap.dl_guide_login_en
            }
            // Writes the same key as GuideLoginEnDialog, so closing either guide records the same
            // flag.
            dlGuideLoginClose.setOnClickListener {
                PreferBox.putString("isfirstopenlogin", "1")
                dismiss()
            }
        }
    }
}
