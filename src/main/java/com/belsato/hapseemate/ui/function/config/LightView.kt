/*
 * Displays the state of one light: an open or closed icon and label chosen from mate.mode, plus
 * mate.time as text. The layout is inflated once, at full width and wrapped height. onData can
 * then be called again and again to refresh the same child views.
 */
package com.belsato.hapseemate.ui.function.config

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.belsato.hapseemate.R
import com.belsato.hapseemate.ui.other.BaseAC
import com.belsato.own.md.mate.Light

class LightView(context: Context): FrameLayout(context){

    init{
        LayoutInflater.from(context).inflate(R.layout.md_light, this)
        var layoutParams= FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT)
        setLayoutParams(layoutParams)
    }

    fun onData(ac: BaseAC, mate: Light){
        if (mate.mode){
            findViewById<ImageView>(R.id.mdLightPic).setImageResource(R.mipmap.md_light_open)
            findViewById<TextView>(R.id.mdLightTitle).setText(R.string.md_light_open)
        }else{
            findViewById<ImageView>(R.id.mdLightPic).setImageResource(R.mipmap.md_light_close)
            findViewById<TextView>(R.id.mdLightTitle).setText(R.string.md_light_close)
        }
        findViewById<TextView>(R.id.mdLightTime).text= mate.time
    }

}
