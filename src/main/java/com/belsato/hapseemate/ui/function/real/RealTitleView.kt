/*
 * Title bar for a video screen with a back button, a title, a speed text and a label that is shown
 * either as text or as a logo. onMode stores the mode and sets which of these are visible: 实时
 * shows speed and label text, TF卡 hides the speed and shows the playback label, 云存储 shows only the
 * logo. The stored mode gates onData, so label and speed updates apply only in 实时; call onMode
 * before onData when switching.
 */
package com.belsato.hapseemate.ui.function.real

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.belsato.hapseemate.R
import com.belsato.own.box.tool.gone
import com.belsato.own.box.tool.visible
import kotlinx.android.synthetic.main.md_real_title.view.*
import org.jetbrains.anko.textResource

class RealTitleView(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.md_real_title, this)
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    companion object {
        const val 实时 = 0
        const val TF卡 = 1
        const val 云存储 = 2
    }

    /**
     * Starts as 实时, so onData takes effect even before onMode is called.
     */
    private var mode = 0
    fun onMode(mode: Int) {
        this.mode = mode
        // An unknown mode is still stored but leaves visibility unchanged, and it also makes
        // onData ignore updates.
        when (mode) {
            实时 -> {
                mdRealTitleSpeed.visible()
                mdRealTitleSignText.visible()
                mdRealTitleSignLogo.gone()
                mdRealTitleSignText.textResource = R.string.host00_live_view
            }
            TF卡 -> {
                mdRealTitleSpeed.gone()
                mdRealTitleSignText.visible()
                mdRealTitleSignLogo.gone()
                mdRealTitleSignText.textResource = R.string.play_record_play_back
            }
            云存储 -> {
                mdRealTitleSpeed.gone()
                mdRealTitleSignText.gone()
                mdRealTitleSignLogo.visible()
            }
        }
    }

    fun onBack(l: View.OnClickListener) {
        this.mdRealTitleBack.setOnClickListener(l)
    }

    fun onData(text: String, speed: String? = null) {
        if (mode != 实时) return
        // A null speed clears the speed text.
        this.mdRealTitleSpeed.text = speed
        this.mdRealTitleSignText.text = text
    }
    fun onTitle(text:String){
        // An empty title is ignored, keeping the previous title.
        if(!TextUtils.isEmpty(text)){
            this.mdRealTitle.text=text
        }
    }
}
