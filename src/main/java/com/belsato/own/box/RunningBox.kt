/*
 * Keeps one loading dialog for the whole app: show reuses it or rebuilds it, and dismiss closes it
 * and forgets both the dialog and its context.
 */
package com.belsato.own.box

import android.content.Context
import android.view.KeyEvent
import com.belsato.hapseemate.ui.dialog.RunningDialog

object RunningBox {

    var dialog: RunningDialog? = null

    private var dialogContext: Context? = null

    /**
     * 显示加载中
     * 仅仅限制UI线程！！！！！！！！！！！！！！！！
     */
    @JvmStatic
    fun show(context: Context) {
        // One dialog is shared app-wide. It is reused while it is showing for the same context,
        // and built again otherwise.
        val old = dialog
        if (old == null || dialogContext !== context || !old.isShowing) {
            if (old != null && old.isShowing) {
                runCatching { old.dismiss() }
            }
            dialogContext = context
            dialog = RunningDialog(context)
            // Back closes the dialog through dismiss, and returning false lets the key event
            // continue.
            dialog!!.setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0) {
                    dismiss()
                }
                false
            }
        }
        dialog!!.show()
    }

    /**
     * 关闭加载中
     */
    @JvmStatic
    fun dismiss() {
        dialog?.let {
            // A dialog that is not showing stays referenced, and the next show builds a new one.
            if (it.isShowing) {
                it.dismiss()
                dialog = null
                dialogContext = null
            }
        }
    }
}
