/*
 * Shows a non-cancelable dialog built from the dl_version layout, with a text and yes and no image
 * buttons, and reports the choice to a Handler instead of an event bus. The dialog is created in a
 * property initializer with VersionView as its content and is shown from init. Yes sends a message
 * whose what is single; no sends noSingle only when it is nonzero. Both buttons then dismiss.
 */
package com.belsato.hapseemate.ui.dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Handler
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.belsato.hapseemate.R
import com.belsato.own.box.StringBox

class VersionDialog(
    val ac: AppCompatActivity,
    var text: String,
    var noText: String?,
    var isChina: Boolean,
    var handle: Handler,
    var single: Int,
    var noSingle: Int = 0
) :
    DialogInterface.OnKeyListener {
    val dialog: AlertDialog = AlertDialog.Builder(ac, R.style.ThemeDialogCustom1).apply {
        setOnKeyListener(this@VersionDialog)
        setCancelable(false)
        setView(VersionView(ac))
    }.create().apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * Returns true only for the back key-down, so back never closes the dialog.
     */
    override fun onKey(dialogInterface: DialogInterface, p1: Int, keyEvent: KeyEvent): Boolean =
        keyEvent.action == KeyEvent.ACTION_DOWN && keyEvent.keyCode == KeyEvent.KEYCODE_BACK

    init {
        show()
    }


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
     * If dismissing throws, hiding is tried, then making the dialog cancelable.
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

    inner class VersionView(context: Context) : RelativeLayout(context) {
        init {
            LayoutInflater.from(context).inflate(R.layout.dl_version, this)
            layoutParams = LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            setBackgroundColor(Color.TRANSPARENT)
            findViewById<TextView>(R.id.dlVersionTextGone).text = text
            findViewById<TextView>(R.id.dlVersionText).text = text
            // When StringBox.isBlank reports noText as blank, the no label keeps whatever text the
            // layout gives it.
            if (!StringBox.isBlank(noText))
                findViewById<TextView>(R.id.dlVersionNoText).text = noText
            // isChina picks which of the two top banner images Glide loads into dlVersionTop.
            if (isChina)
                Glide.with(this@VersionView).load(R.mipmap.dl_version_top)
                    .into(findViewById<ImageView>(R.id.dlVersionTop))
            else
                Glide.with(this@VersionView).load(R.mipmap.dl_version_top_en)
                    .into(findViewById<ImageView>(R.id.dlVersionTop))

            findViewById<ImageView>(R.id.dlVersionYes).setOnClickListener {
                // obtainMessage(single) builds a message with what set to single, and sendMessage
                // queues it on the Handler's looper; if that looper is the main thread, the
                // message is handled after this click and dismiss have run.
                handle.sendMessage(handle.obtainMessage(single))
                dismiss()
            }
            findViewById<ImageView>(R.id.dlVersionNo).setOnClickListener {
                // With the default noSingle of 0, tapping no only closes the dialog and sends no
                // message.
                if (noSingle != 0) {
                    handle.sendMessage(handle.obtainMessage(noSingle))
                }
                dismiss()
            }
        }
    }
}
