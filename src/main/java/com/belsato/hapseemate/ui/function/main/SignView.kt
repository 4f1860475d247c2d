/*
 * Styles and labels a small sign made of an icon and a text. The onData overloads set the icon and
 * text color, optionally with a background, or set the text from a string or a string resource.
 * onTextFilter sets the text size. Each call touches only the views it names, so earlier settings
 * stay in place.
 */
package com.belsato.hapseemate.ui.function.main

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.belsato.hapseemate.R
import kotlinx.android.synthetic.main.md_sign.view.*
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textResource

class SignView(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {
    init {
        LayoutInflater.from(context).inflate(R.layout.md_sign, this)
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun onData(color:Int, bg:Int, pic:Int) {
        this.mdSignPic.imageResource = pic
        this.mdSignText.textColor = color
        this.backgroundColor = bg
    }

    fun onData(color:Int, pic:Int) {
        this.mdSignPic.imageResource = pic
        this.mdSignText.textColor = color
    }

    fun onData(text:String) {
        this.mdSignText.text = text
    }

    /**
     * The Int overload takes a string resource id, unlike the color and picture values of the
     * other overloads.
     */
    fun onData(text:Int) {
        this.mdSignText.textResource = text
    }

/**
 * The size is in raw pixels, so it does not follow the user's font scale.
 */
fun onTextFilter(small: Float) {
mdSignText.setTextSize(TypedValue.COMPLEX_UNIT_PX, small)
}
}
