/*
 * Shows a modal confirm dialog as soon as a SureDialog is constructed, with a title, message and
 * yes/no buttons from the dl_sure layout. Each of title, text, yes and no works as a switch:
 * SureDialog.GONE hides that view, 0 keeps the layout's own text, and any other value is used as a
 * string resource id. The yes button posts yesEvent if given, calls clickListener, then dismisses;
 * the no button posts noEvent and dismisses. show and dismiss use the same hide-then-cancelable
 * fallback as ProtectDialog.
 */
package com.belsato.hapseemate.ui.dialog

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Color
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout

import androidx.appcompat.app.AlertDialog

import com.belsato.hapseemate.R
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox
import com.belsato.own.box.tool.gone

import kotlinx.android.synthetic.main.dl_sure.view.*

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.textResource

/**
 * With every argument left at its default of 0, the dialog shows the layout's default texts and
 * both buttons, each wired to dismiss.
 */
class SureDialog(val ac: Activity, val title: Int = 0, val text: Int = 0, val yes: Int = 0, val no: Int = 0, val yesEvent: Any? = null, val noEvent: Any? = null, val clickListener: View.OnClickListener? = null) : DialogInterface.OnKeyListener {
    companion object {
        /**
         * These are the values compared against title, text, yes and no; any other value is passed
         * to textResource.
         */
        const val GONE = -1
        const val VISIBLE = 0
    }

    /**
     * Must stay above the init block, since show() there reads this field and Kotlin initializes
     * in declaration order.
     */
    val dialog = AlertDialog.Builder(ac, R.style.ThemeDialogCustom1).apply {
        setOnKeyListener(this@SureDialog)
        setCancelable(false)
        setView(SureView(ac))
    }.create().apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
    }

    init {
        show()
    }

    inner class SureView(ac: Activity) : FrameLayout(ac) {
        init {
            LayoutInflater.from(context).inflate(R.layout.dl_sure, this)
            layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            backgroundColor = Color.TRANSPARENT
            // GONE is written qualified because View, a supertype of SureView, declares its own
            // GONE constant; View.VISIBLE and the companion VISIBLE both equal 0, so the
            // unqualified VISIBLE matches 0 either way.
            when (title) {
                SureDialog.GONE -> dlSureTitle.gone()
                VISIBLE -> {}
                else -> dlSureTitle.textResource = title
            }
            when (text) {
                SureDialog.GONE -> dlSureText.gone()
                VISIBLE -> {}
                else -> dlSureText.textResource = text
            }
            when (yes) {
                SureDialog.GONE -> dlSureYes.gone()
                // The 0 branch and the resource-id branch attach the same handler, and only the
                // resource branch changes the label; yesEvent is sent with post, not postSticky.
                VISIBLE -> dlSureYes.setOnClickListener {
                    if (yesEvent != null) EventBusBox.getDefault(ac).post(yesEvent)
                    // clickListener receives the SureView, not the button, as its view argument.
                    clickListener?.onClick(this@SureView)
                    dismiss()
                }
                else -> {
                    dlSureYes.textResource = yes
                    dlSureYes.setOnClickListener {
                        if (yesEvent != null) EventBusBox.getDefault(ac).post(yesEvent)
                        clickListener?.onClick(this@SureView)
                        dismiss()
                    }
                }
            }
            when (no) {
                SureDialog.GONE -> dlSureNo.gone()
                // The no button never calls clickListener.
                VISIBLE -> dlSureNo.setOnClickListener {
                    if (noEvent != null) EventBusBox.getDefault(ac).post(noEvent)
                    dismiss()
                }
                else -> {
                    dlSureNo.textResource = no
                    dlSureNo.setOnClickListener {
                        if (noEvent != null) EventBusBox.getDefault(ac).post(noEvent)
                        dismiss()
                    }
                }
            }
        }
    }

    // Consume back-key presses so the dialog cannot be closed with them
    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        // Only the down event of BACK returns true; its up event and other keys are left to
        // default handling.
        return event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_BACK
    }

    fun show() {
        try {
            // On failure this falls back to hide, then to making the dialog cancelable.
            dialog.show()
        } catch (e: Exception) {
            try {
                dialog.hide()
            } catch (e: Exception) {
                dialog.setCancelable(true)
            }
        }
    }

    fun dismiss() {
        try {
            // Same fallback chain as show.
            dialog.dismiss()
        } catch (e: Exception) {
            try {
                dialog.hide()
            } catch (e: Exception) {
                dialog.setCancelable(true)
            }
        }
    }
}
