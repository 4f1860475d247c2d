/*
 * Shows a non-cancelable standard AlertDialog with an icon, title, message and up to two buttons,
 * each taken from a resource id and left out when that id is 0. Both buttons report to this
 * object's onClick, which dismisses the dialog and then posts the matching object to EventBusBox
 * if one was given. The init block shows the dialog at construction.
 */
package com.belsato.hapseemate.ui.dialog

import android.app.Activity
import android.content.DialogInterface
import android.view.KeyEvent
import android.view.Window
import androidx.appcompat.app.AlertDialog
import com.belsato.hapseemate.R
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox

class TextDialog(
    val ac: Activity,
    icon: Int,
    title: Int,
    content: Int,
    yes: Int,
    no: Int,
    private val yesObject: Any?,
    private val noObject: Any?
) : DialogInterface.OnKeyListener,
    DialogInterface.OnClickListener {

    val dialog: AlertDialog = AlertDialog.Builder(ac, R.style.ThemeDialogCustom1).apply {
        setOnKeyListener(this@TextDialog)
        setCancelable(false)
        if (icon != 0) {
            setIcon(icon)
        }
        if (title != 0) {
            setTitle(title)
        }
        if (content != 0) {
            setMessage(content)
        }
        if (yes != 0) {
            setPositiveButton(yes, this@TextDialog)
        }
        if (no != 0) {
            setNegativeButton(no, this@TextDialog)
        }
    }.create().apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        // Only the negative and positive buttons are ever set, so any other value of which falls
        // through and nothing happens.
        when (which) {
            DialogInterface.BUTTON_NEGATIVE -> {
                dismiss()
                noObject?.apply {
                    EventBusBox.getDefault(ac).post(noObject)
                }
            }
            DialogInterface.BUTTON_POSITIVE -> {
                dismiss()
                yesObject?.apply {
                    EventBusBox.getDefault(ac).post(yesObject)
                }
            }
        }
    }

    /**
     * The back key-down is consumed, so back does not close the dialog; other keys pass on.
     */
    override fun onKey(dialogInterface: DialogInterface, p1: Int, keyEvent: KeyEvent): Boolean =
        keyEvent.action == KeyEvent.ACTION_DOWN && keyEvent.keyCode == KeyEvent.KEYCODE_BACK

    init {
        show()
    }


    fun show() {
        // If showing fails, hiding is tried, and if that fails too, the dialog is made cancelable.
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
}
