/*
 * Shows a full-screen, non-cancelable busy dialog while a cloud-storage delete runs, and builds
 * and shows it from the constructor. The inner view spins an icon and schedules a timeout
 * runnable. When the runnable fires, it changes the title and sets isCanCancel, so onKey starts
 * letting the back key close the dialog. dismiss stops the animation and removes the pending
 * runnable before closing, so the timeout cannot fire on a closed dialog. show and dismiss fall
 * back to hide(), then to setCancelable(true), when a call throws.
 */
package com.belsato.hapseemate.ui.dialog

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.belsato.hapseemate.R
import com.belsato.own.box.LogBox

/**
 * 删除数据
 */
class CloudDeleteRunningNewDialog : DialogInterface.OnKeyListener {

    val ac: Activity
    private val dialog: AlertDialog
    private val contentView: CloudDeleteRunningNewView

    /**
     * Stays false until the timeout runnable runs. onKey checks it before allowing a back-key
     * dismiss.
     */
    private var isCanCancel = false

    constructor(ac: Activity) {
        this.ac = ac
        val builder = AlertDialog.Builder(ac, R.style.ThemeDialogCustom1)
        builder.setOnKeyListener(this)
        builder.setCancelable(false)
        contentView = CloudDeleteRunningNewView(ac)
        builder.setView(contentView)
        dialog = builder.create()
        val window = dialog?.window
        if (window != null) {
            val decorView = window.decorView
            decorView.setBackgroundColor(0)
            decorView.setPadding(0, 0, 0, 0)
            val layoutParams = window.attributes
            // -1 is MATCH_PARENT, so the window fills the screen in both directions.
            layoutParams.width = -1
            layoutParams.height = -1
            window.attributes = layoutParams
        }
        show()
    }

    override fun onKey(dialogInterface: DialogInterface, i: Int, keyEvent: KeyEvent): Boolean {
        if (keyEvent.action == KeyEvent.ACTION_DOWN && keyEvent.keyCode == KeyEvent.KEYCODE_BACK) {
            if (isCanCancel) {
                dismiss()
            }
            // The back key's down event is always consumed, so it never closes the dialog by
            // default; other keys return false and pass through.
            return true
        }
        return false
    }

    fun show() {
        try {
            dialog?.show()
        } catch (e: Exception) {
            try {
                dialog?.hide()
            } catch (e1: Exception) {
                dialog?.setCancelable(true)
            }
        }
    }

    fun dismiss() {
        LogBox.v("---删除云存储 dissmiss")
        try {
            // The animator is cancelled and the timeout callback removed first, so neither keeps
            // running against a dismissed view.
            contentView.animator.cancel()
            LogBox.v("---取消删除云存储倒计时")
            contentView.removeCallbacks(contentView.runnable)
            dialog?.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
            try {
                dialog?.hide()
            } catch (e1: Exception) {
                dialog?.setCancelable(true)
            }
        }
    }

    inner class CloudDeleteRunningNewView : RelativeLayout {

        var animator: ObjectAnimator

        val runnable: Runnable

        constructor(context: Context) : super(context) {
            LayoutInflater.from(context).inflate(R.layout.dl_cloud_delete_running_new, this)

            animator = ObjectAnimator.ofFloat(
                findViewById<ImageView>(R.id.dlCloudDeleteRunningNew),
                "rotation", 0.0f, 360.0f
            ).apply {
                duration = 500
                interpolator = LinearInterpolator()
                repeatMode = ObjectAnimator.RESTART
                // With 500 ms per turn and 5000 repeats, the icon spins for 5001 turns, about 2500
                // seconds, unless it is cancelled.
                repeatCount = 5000
            }
            animator.start()

            // 超时后提示并允许返回键关闭
            runnable = Runnable {
                findViewById<TextView>(R.id.dlCloudDeleteRunningTitleNew).setText(R.string.dl_cloud_delete_running_timeout)
                isCanCancel = true
            }
            // Fires after 305000 ms, which is 305 seconds. Until then the back key is ignored.
            postDelayed(runnable, 305000)
        }
    }
}
