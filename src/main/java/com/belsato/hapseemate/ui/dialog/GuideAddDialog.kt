/*
 * Shows a full-screen guide overlay, with its dlGuideAddLine view pushed down by margin pixels,
 * that closes only through its close button. Creating the object shows it. The close button stores
 * "1" under "isfirstopenaddtype" in PreferBox and then dismisses. The dialog is built as
 * non-cancelable, and onKey consumes the back key.
 */
package com.belsato.hapseemate.ui.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.KeyEvent
import android.view.LayoutInflater
import android.widget.RelativeLayout

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.belsato.hapseemate.R
import com.belsato.own.box.LanguageBox
import com.belsato.own.box.PreferBox

import kotlinx.android.synthetic.main.dl_guide_add.view.*

import org.jetbrains.anko.imageResource

/**
 * The inner GuideAddView reads margin during init, which runs after the constructor properties are
 * set.
 */
class GuideAddDialog(val ac: AppCompatActivity, val margin: Int) : DialogInterface.OnKeyListener {
    val dialog: AlertDialog

    init {
        val builder = AlertDialog.Builder(ac, R.style.ThemeDialogCustom1)
        builder.setOnKeyListener(this)
        builder.setCancelable(false)
        builder.setView(GuideAddView(ac))
        dialog = builder.create()
        // A transparent, unpadded decor and a size of -1 (MATCH_PARENT) make the guide cover the
        // whole window.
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

    // Swallows the back key so the guide can only be closed by its button
    override fun onKey(dialogInterface: DialogInterface, keyCode: Int, keyEvent: KeyEvent): Boolean {
        return keyEvent.action == KeyEvent.ACTION_DOWN && when (keyEvent.keyCode) {
            KeyEvent.KEYCODE_BACK -> true
            else -> false
        }
    }

    /**
     * Falls back to hide, and then to setCancelable(true), when the call before it throws.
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
     * Same chain as show: dismiss, then hide, then setCancelable(true).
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

    inner class GuideAddView(context: Context) : RelativeLayout(context) {
        init {
            LayoutInflater.from(context).inflate(R.layout.dl_guide_add, this)
            // Fills the dialog both ways. The line's top margin below is changed before the first
            // layout, so that layout uses it.
            this.layoutParams = LayoutParams(-1, -1)
            (dlGuideAddLine.layoutParams as MarginLayoutParams).apply {
                topMargin = margin
            }
            // The picture changes only when LanguageBox.isChina() is true; otherwise the layout's
            // default image stays.
            if (LanguageBox.isChina()) {
                dlGuideAddPic.imageResource = R.mipmap.guideaddtypeiconcn
            }
            dlGuideAddClose.setOnClickListener {
                PreferBox.putString("isfirstopenaddtype", "1")
                dismiss()
            }
        }
    }
}
