/*
 * Builds a full-screen ruler guide overlay that cannot be cancelled, in the same way as the
 * playback guide. An AlertDialog wraps GuideRulerView and is shown at once from init. The view
 * positions its close button from the caller's margin. Tapping the button stores a preference flag
 * and then calls dismiss(). Like show(), dismiss() falls back to hide() and then to making the
 * dialog cancelable when a call throws.
 */
package com.belsato.hapseemate.ui.dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.belsato.hapseemate.R
import com.belsato.own.box.PreferBox

class GuideRulerDialog(val ac: AppCompatActivity, val margin: Int) : DialogInterface.OnKeyListener {
    /**
     * This must stay above the init block, since initializers run in source order and show() reads
     * this property.
     */
    val dialog: AlertDialog = AlertDialog.Builder(ac, R.style.ThemeDialogCustom1).let {
        it.setOnKeyListener(this@GuideRulerDialog)
        it.setCancelable(false)
        it.setView(GuideRulerView(ac))
        it.create()
    }.apply {
        window?.let {
            it.decorView.run {
                setBackgroundColor(Color.TRANSPARENT)
                setPadding(0, 0, 0, 0)
            }
            it.attributes = it.attributes.also { lp ->
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }
    }

    // Consumes the back key so the guide can only be closed with its close button.
    override fun onKey(dialogInterface: DialogInterface, keyCode: Int, keyEvent: KeyEvent): Boolean {
        // Only the back key's down event returns true; its up event and all other keys return
        // false and get default handling.
        return keyEvent.action == KeyEvent.ACTION_DOWN && keyEvent.keyCode == KeyEvent.KEYCODE_BACK
    }

    init {
        show()
    }

    fun show() {
        try{
            dialog.show()
        } catch (e: Exception){
            try{
                dialog.hide()
            } catch (e1: Exception){
                dialog.setCancelable(true)
            }
        }
    }

    fun dismiss() {
        try{
            dialog.dismiss()
        } catch (e: Exception){
            try{
                dialog.hide()
            } catch (e1: Exception){
                dialog.setCancelable(true)
            }
        }
    }

    inner class GuideRulerView(context: Context) : RelativeLayout(context) {
        init {
            LayoutInflater.from(context).inflate(R.layout.dl_guide_ruler, this)
            layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            val imgWhitePlace: ImageView = this.findViewById(R.id.dlGuideRulerClose)
            val lpWhite: ViewGroup.MarginLayoutParams = imgWhitePlace.layoutParams as ViewGroup.MarginLayoutParams
            // The margin is used as raw pixels on the close button's bottom edge, with no 8 dp
            // offset subtracted as in the playback guide.
            lpWhite.bottomMargin = margin

            this.findViewById<ImageView>(R.id.dlGuideRulerClose).setOnClickListener {
                // The flag is written before dismiss(), so it is stored even if dismissing falls
                // back to hide().
                PreferBox.putString("isfirstopentimeruler","1")
                dismiss()
            }
        }
    }
}
