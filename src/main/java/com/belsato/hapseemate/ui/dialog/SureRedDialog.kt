/*
 * Builds and immediately shows a non-cancelable confirmation dialog from the dl_sure layout, with
 * each part set by an integer code. The AlertDialog is created in a property initializer with
 * SureView as its content, and the init block then calls show(), so constructing the class is
 * enough to display it. A button tap posts the optional yes or no event to EventBusBox, runs the
 * optional click listener on the yes path only, and closes the dialog through dismiss().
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
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.belsato.hapseemate.R
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox
import com.belsato.own.box.tool.gone
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.textResource

/**
 * title, text, yes and no take GONE (-1) to hide the view, VISIBLE (0) to keep the layout's own
 * text, and any other value as a string resource id; textString is read only when text is -1.
 */
class SureRedDialog(
    val ac: Activity,
    val title: Int = 0,
    val text: Int = 0,
    val textString: String? = null,
    val yes: Int = 0,
    val no: Int = 0,
    val yesEvent: Any? = null,
    val noEvent: Any? = null,
    val clickListener: View.OnClickListener? = null
) :
    DialogInterface.OnKeyListener {
    /**
     * This is declared before the init block, so the dialog already exists when init calls show();
     * SureView reads the constructor properties, which are set before this initializer runs.
     */
    val dialog: AlertDialog = AlertDialog.Builder(ac, R.style.ThemeDialogCustom1).apply {
        setOnKeyListener(this@SureRedDialog)
        setCancelable(false)
        setView(SureView(ac))
    }.create().apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * Consuming the back key-down works with setCancelable(false) to keep the dialog open on back;
     * every other key, and the back key-up, returns false and passes on.
     */
    override fun onKey(dialogInterface: DialogInterface, p1: Int, keyEvent: KeyEvent): Boolean =
        keyEvent.action == KeyEvent.ACTION_DOWN && keyEvent.keyCode == KeyEvent.KEYCODE_BACK

    init {
        show()
    }


    fun show() {
        // If showing throws, the dialog is hidden instead, and if that also throws it is made
        // cancelable so it can still be closed.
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

    inner class SureView(ac: Activity) : FrameLayout(ac) {
        init {
            LayoutInflater.from(ac).inflate(R.layout.dl_sure, this)
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            setBackgroundColor(Color.TRANSPARENT)
            when (title) {
                -1 -> findViewById<TextView>(R.id.dlSureTitle).gone()
                0 -> {
                }
                else -> findViewById<TextView>(R.id.dlSureTitle).textResource = title
            }
            // With text -1, a non-null textString is shown as plain text; only a null textString
            // hides the view.
            when (text) {
                -1 -> {
                    when (textString) {
                        null -> findViewById<TextView>(R.id.dlSureText).gone()
                        else -> findViewById<TextView>(R.id.dlSureText).text = textString
                    }
                }
                0 -> {
                }
                else -> findViewById<TextView>(R.id.dlSureText).textResource = text
            }
            when (yes) {
                -1 -> findViewById<TextView>(R.id.dlSureYes).gone()
                // VISIBLE keeps the layout's button label but still applies the red background and
                // the same click handling as a custom label.
                0 -> {
                    findViewById<TextView>(R.id.dlSureYes).backgroundColorResource = R.color.red
                    findViewById<TextView>(R.id.dlSureYes).setOnClickListener {
                        yesEvent?.let {
                            EventBusBox.getDefault(ac).post(yesEvent)
                        }
                        // A yes tap posts the event first, then calls clickListener with this
                        // SureView as the clicked view, and only then dismisses.
                        clickListener?.onClick(this@SureView)
                        dismiss()
                    }
                }
                else -> {
                    findViewById<TextView>(R.id.dlSureYes).backgroundColorResource = R.color.red
                    findViewById<TextView>(R.id.dlSureYes).textResource = yes
                    findViewById<TextView>(R.id.dlSureYes).setOnClickListener {
                        yesEvent?.let {
                            EventBusBox.getDefault(ac).post(yesEvent)
                        }
                        clickListener?.onClick(this@SureView)
                        dismiss()
                    }
                }
            }
            when (no) {
                -1 -> findViewById<TextView>(R.id.dlSureNo).gone()
                // The no button gets no red background and never calls clickListener; it only
                // posts noEvent when one is set, then dismisses.
                0 -> findViewById<TextView>(R.id.dlSureNo).setOnClickListener {
                    noEvent?.let {
                        EventBusBox.getDefault(ac).post(noEvent)
                    }
                    dismiss()
                }
                else -> {
                    findViewById<TextView>(R.id.dlSureNo).textResource = no
                    findViewById<TextView>(R.id.dlSureNo).setOnClickListener {
                        noEvent?.let {
                            EventBusBox.getDefault(ac).post(noEvent)
                        }
                        dismiss()
                    }
                }
            }
        }
    }

    companion object {
        //不显示
        const val GONE = -1

        //显示
        const val VISIBLE = 0
    }
}
