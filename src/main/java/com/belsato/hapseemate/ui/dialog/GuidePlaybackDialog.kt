/*
 * Shows a full-screen guide overlay that cannot be cancelled, as soon as the object is
 * constructed. The dialog property wraps the inner GuidePlaybackView in an AlertDialog, and init
 * then calls show(). The view offsets its placeholder image by the caller's margin. Its close
 * button stores a preference flag and calls dismiss(). If the show or dismiss call throws, both
 * methods fall back to hide(), and if that also throws, they make the dialog cancelable.
 */
package com.belsato.hapseemate.ui.dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.belsato.hapseemate.R
import com.belsato.own.box.LanguageBox
import com.belsato.own.box.PreferBox
import org.jetbrains.anko.imageResource

class GuidePlaybackDialog(val ac: AppCompatActivity, val margin: Int) : DialogInterface.OnKeyListener {
    /**
     * This must stay above the init block because property initializers and init blocks run in
     * source order, and show() reads this property.
     */
    val dialog: AlertDialog = AlertDialog.Builder(ac, R.style.ThemeDialogCustom1).let {
        it.setOnKeyListener(this@GuidePlaybackDialog)
        it.setCancelable(false)
        it.setView(GuidePlaybackView(ac))
        it.create()
    }.apply {
        // A transparent decor with no padding and MATCH_PARENT in both dimensions lets the layout
        // cover the whole screen.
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

    inner class GuidePlaybackView(context: Context) : RelativeLayout(context) {
        init {
            LayoutInflater.from(context).inflate(R.layout.dl_guide_playback, this)
            layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            // This is 8 dp in pixels. For example, with a margin of 300 and a density of 3.0, px
            // is 24 and the top margin becomes 276.
            val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, context.resources.displayMetrics).toInt()
            val imgSettingsPlace: ImageView = this.findViewById(R.id.dlGuidePlaybackPlace)
            val layoutParamsSettings: ViewGroup.MarginLayoutParams = imgSettingsPlace.layoutParams as ViewGroup.MarginLayoutParams
            layoutParamsSettings.topMargin = margin - px

            // When LanguageBox.isChina() returns false, the picture is replaced with
            // guideliveicon; otherwise the layout's own image stays.
            if(! LanguageBox.isChina()){
                val imgPic: ImageView = this.findViewById(R.id.dlGuidePlaybackPic)
                imgPic.imageResource = R.mipmap.guideliveicon
            }

            this.findViewById<ImageView>(R.id.dlGuidePlaybackClose).setOnClickListener {
                // The flag is written before dismiss(), so it is stored whichever path dismissing
                // takes.
                PreferBox.putString("isfirstopenlive","1")
                dismiss()
            }
        }
    }
}
