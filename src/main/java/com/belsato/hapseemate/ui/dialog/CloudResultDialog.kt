/*
 * Shows a full-screen dialog that the framework won't cancel, with its picture, title, text and
 * close button chosen by mode, one of the MODE values. The constructor builds the AlertDialog
 * around the inner CloudDeleteView, which reads the outer mode and wires its close button to the
 * outer dismiss, then shows it at once, so creating an instance is enough to display it. For mode
 * 0, and for any number outside MODE, the close button posts Opera.SaveResult(MODE.云存储下载失败) on the
 * activity's EventBusBox before dismissing. The back key posts it only for mode 0.
 */
package com.belsato.hapseemate.ui.dialog

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.view.KeyEvent
import android.view.LayoutInflater
import android.widget.RelativeLayout

import androidx.appcompat.app.AlertDialog

import com.belsato.hapseemate.R
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox
import com.belsato.own.app.Opera
import com.belsato.own.box.tool.gone

import kotlinx.android.synthetic.main.dl_cloud_result.view.*

import org.jetbrains.anko.dimen
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.textResource

/**
 * ac supplies the theme context and the EventBusBox instance. mode must already be set when
 * CloudDeleteView is built in init, and Kotlin sets constructor properties before init blocks run.
 */
class CloudResultDialog(val ac: Activity, val mode: Int) : DialogInterface.OnKeyListener {
    private val dialog: AlertDialog

    init {
        // setCancelable(false) stops back from cancelling the dialog, so onKey below handles back
        // on its own.
        val builder = AlertDialog.Builder(ac, R.style.ThemeDialogCustom1)
        builder.setOnKeyListener(this)
        builder.setCancelable(false)
        builder.setView(CloudDeleteView(ac))
        dialog = builder.create()
        // A transparent decor with no padding, and width and height of -1 (MATCH_PARENT), let the
        // inflated layout fill the whole window. The attributes are assigned back so the window
        // applies the changed values.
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
        // Runs from init, so callers don't call show() for the first display.
        show()
    }

    /**
     * These are the values accepted as mode. CloudDeleteView treats any other number like 0 for
     * the close button, and both keep the layout's default images and texts.
     */
    object MODE {
        const val 云存储下载成功 = 0
        const val 云存储下载失败 = 1
        const val 云存储删除成功 = 2
        const val 云存储删除失败 = 3
    }

    /**
     * Acts only on ACTION_DOWN of back and consumes it; the matching ACTION_UP and all other keys
     * return false. For example, with mode 0 the down event posts SaveResult(1) and then
     * dismisses; with mode 2 it only dismisses.
     */
    override fun onKey(dialogInterface: DialogInterface, keyCode: Int, keyEvent: KeyEvent): Boolean {
        return (keyEvent.action == KeyEvent.ACTION_DOWN) && when (keyEvent.keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                if (mode == 0) {
                    EventBusBox.getDefault(ac).post(Opera.SaveResult(MODE.云存储下载失败))
                }
                dismiss()
                true
            }
            else -> false
        }
    }

    /**
     * If dialog.show throws, it tries hide. If that throws as well, it makes the dialog
     * cancelable.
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
     * Uses the same fallback chain as show: dismiss, then hide, then setCancelable(true), each
     * step taken only when the one before it throws.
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

    /**
     * The dlCloudResult* views come from dl_cloud_result inflated into this layout. Each branch
     * overwrites the layout's own images and texts where it needs different ones.
     */
    inner class CloudDeleteView(context: Context) : RelativeLayout(context) {
        init {
            LayoutInflater.from(context).inflate(R.layout.dl_cloud_result, this)
            when (mode) {
                MODE.云存储下载成功 -> {
                    dlCloudResultClose.setOnClickListener {
                        EventBusBox.getDefault(ac).post(Opera.SaveResult(MODE.云存储下载失败))
                        dismiss()
                    }
                }
                MODE.云存储下载失败 -> {
                    dlCloudResultClose.imageResource = R.mipmap.dl_cloud_close_no
                    dlCloudResultPic.imageResource = R.mipmap.dl_cloud_notice_download_no
                    dlCloudResultTitle.textResource = R.string.dl_cloud_download_result_title_no
                    dlCloudResultText.textResource = R.string.dl_cloud_download_result_hint_no
                    dlCloudResultClose.setOnClickListener {
                        dismiss()
                    }
                }
                MODE.云存储删除成功 -> {
                    dlCloudResultPic.imageResource = R.mipmap.dl_cloud_notice_delete_yes
                    dlCloudResultTitle.textResource = R.string.dl_cloud_delete_result_title_yes
                    (dlCloudResultTitle.layoutParams as MarginLayoutParams).apply {
                        this.bottomMargin = dimen(R.dimen.base_x4)
                    }
                    dlCloudResultText.gone()
                    dlCloudResultClose.setOnClickListener {
                        dismiss()
                    }
                }
                MODE.云存储删除失败 -> {
                    dlCloudResultClose.imageResource = R.mipmap.dl_cloud_close_no
                    dlCloudResultPic.imageResource = R.mipmap.dl_cloud_notice_delete_no
                    dlCloudResultTitle.textResource = R.string.dl_cloud_delete_result_title_no
                    dlCloudResultText.textResource = R.string.dl_cloud_delete_result_hint_no
                    dlCloudResultClose.setOnClickListener {
                        dismiss()
                    }
                }
                else -> {
                    dlCloudResultClose.setOnClickListener {
                        EventBusBox.getDefault(ac).post(Opera.SaveResult(MODE.云存储下载失败))
                        dismiss()
                    }
                }
            }
        }
    }
}
