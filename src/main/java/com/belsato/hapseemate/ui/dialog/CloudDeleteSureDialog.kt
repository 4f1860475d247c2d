/*
 * Asks the user to confirm deleting cloud storage for queryDate, and builds and shows the dialog
 * from the constructor. The back key is swallowed, so the dialog can only be closed by its
 * buttons. Yes posts a RealCloudDeleteDialogNew event through EventBusBox and then dismisses. No
 * only dismisses. show and dismiss fall back to hide(), then to setCancelable(true), when a call
 * throws.
 */
package com.belsato.hapseemate.ui.dialog

import android.app.Activity
import android.content.DialogInterface
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Window
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.belsato.hapseemate.R
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox
import com.belsato.own.app.Opera
import com.belsato.own.box.DateUtils

/**
 * 确认删除云存储
 */
class CloudDeleteSureDialog : DialogInterface.OnKeyListener {

    val ac: Activity
    val dialog: AlertDialog
    val did: String
    val queryDate: String
    private val year: Int
    private val month: Int
    private val day: Int

    constructor(ac: Activity, did: String, queryDate: String) {
        this.ac = ac
        this.did = did
        this.queryDate = queryDate
        // Year, month and day are parsed from queryDate once, at construction, through DateUtils.
        this.year = DateUtils.getYear(queryDate)
        this.month = DateUtils.getMonth(queryDate)
        this.day = DateUtils.getDay(queryDate)
        val builder = AlertDialog.Builder(ac, R.style.ThemeDialogCustom1)
        builder.setOnKeyListener(this)
        builder.setCancelable(false)
        builder.setView(SureView(ac))
        dialog = builder.create()
        // The title feature is requested before show(), because window features must be set before
        // the dialog installs its content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog.window
        if (window != null) {
            val decorView = window.decorView
            if (decorView != null) {
                decorView.setBackgroundColor(0)
            }
        }
        show()
    }

    override fun onKey(dialogInterface: DialogInterface, i: Int, keyEvent: KeyEvent): Boolean {
        // Consumes the back key's down event and does nothing with it, so back neither cancels nor
        // dismisses this dialog.
        return (keyEvent.action == KeyEvent.ACTION_DOWN && keyEvent.keyCode == KeyEvent.KEYCODE_BACK)
    }

    fun show() {
        try {
            dialog.show()
        } catch (e: Exception) {
            try {
                dialog.hide()
            } catch (e1: Exception) {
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
            } catch (e1: Exception) {
                dialog.setCancelable(true)
            }
        }
    }

    inner class SureView : FrameLayout {

        constructor(ac: Activity) : super(ac) {

            LayoutInflater.from(context).inflate(R.layout.dl_sure, this)

            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            )
            setBackgroundColor(0)

            findViewById<TextView>(R.id.dlSureText).apply {
                var string = ac.getString(R.string.dl_cloud_delete_hint)
                // The hint string is a format pattern; queryDate is substituted into it, e.g. a
                // pattern with one %s placeholder receives the date text.
                string = String.format(string, queryDate)

                text = string
            }

            findViewById<TextView>(R.id.dlSureYes).setOnClickListener {
                onDelete()
            }

            findViewById<TextView>(R.id.dlSureNo).setOnClickListener {
                dismiss()
            }
        }

        private fun onDelete() {
            // The event is posted before dismiss, so the delete request is sent even if closing
            // the dialog throws. It carries no date or device id.
            EventBusBox.getDefault(ac).post(Opera.RealCloudDeleteDialogNew())
            dismiss()
        }
    }
}
