/*
 * A title bar view that inflates the md_title layout into itself and exposes setters for its title
 * text, back button, close button, an extra icon, an extra text action and a divider line. Callers
 * call the onData overloads for text and button visibility, then onBack, onClose and onOther to
 * attach click handlers. onWarnMode and onPicMode restyle the bar by swapping the back icon, text
 * colour and line visibility.
 */
package com.belsato.hapseemate.ui.other

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.belsato.hapseemate.R
import com.belsato.own.box.tool.gone
import com.belsato.own.box.tool.visible
import kotlinx.android.synthetic.main.md_title.view.*
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textResource

class TitleView(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {
    init {
        LayoutInflater.from(context).inflate(R.layout.md_title, this)
        layoutParams = LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * Sets literal text and hides the close button; back button visibility is left as it is.
     */
    fun onData(text: String) {
        mdTitleText.text = text
        mdTitleClose.gone()
    }

    fun onData(text: Int) {
        // An id of 0 means no title and hides the text view; a nonzero id only sets the text and
        // leaves visibility unchanged.
        if (text == 0) mdTitleText.gone()
        else mdTitleText.textResource = text
        mdTitleClose.gone()
    }

    /**
     * Sets title, back and close state in one call; each flag both shows and hides its button.
     */
    fun onData(text: Int, showBack: Boolean, showClose: Boolean) {
        if (text == 0) mdTitleText.gone()
        else mdTitleText.textResource = text
        if (showBack) mdTitleBack.visible()
        else mdTitleBack.gone()
        if (showClose) mdTitleClose.visible()
        else mdTitleClose.gone()
    }

    fun onBack(l: View.OnClickListener) {
        mdTitleBack.setOnClickListener(l)
    }

    /**
     * Here the button just finishes the given activity; onBack(l) lets the caller supply its own
     * handler instead.
     */
    fun onBack(ac: Activity) {
        mdTitleBack.setOnClickListener { ac.finish() }
    }

    fun onClose(ac: Activity) {
        mdTitleClose.setOnClickListener { ac.finish() }
    }

    /**
     * other is a drawable resource id; the icon is made visible on every call.
     */
    fun onOther(
        other: Int,
        l: View.OnClickListener
    ) {
        mdTitleOther.visible()
        mdTitleOther.imageResource = other
        mdTitleOther.setOnClickListener(l)
    }

    fun onOther(show: Boolean) {
        if (show) mdTitleOther.visible()
        else mdTitleOther.gone()
    }

    fun onOtherText(
        other: Int,
        l: OnClickListener
    ) {
        mdTitleOtherText.visible()
        mdTitleOtherText.textResource = other
        mdTitleOtherText.setOnClickListener(l)
    }

    /**
     * co is a colour resource id resolved through ContextCompat; boud false leaves the current
     * typeface rather than resetting it.
     */
    fun onOtherText(
        other: Int,
        co: Int,
        boud: Boolean,
        l: OnClickListener
    ) {
        mdTitleOtherText.visible()
        mdTitleOtherText.textResource = other
        mdTitleOtherText.textColor = ContextCompat.getColor(context, co)
        if (boud) mdTitleOtherText.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        mdTitleOtherText.setOnClickListener(l)
    }

    fun onOtherText(show: Boolean) {
        if (show) mdTitleOtherText.visible()
        else mdTitleOtherText.gone()
    }

    fun hideLine(hide: Boolean = true) {
        if (hide) mdTitleLine.gone()
        else mdTitleLine.visible()
    }

    /**
     * Only the back icon, text colour and line change; the background stays as it was.
     */
    fun onWarnMode() {
        mdTitleBack.imageResource = R.mipmap.default_back_white
        mdTitleText.textColorResource = R.color.white
        mdTitleLine.gone()
    }

    /**
     * landscape puts the bar on the black50 colour with white controls; otherwise it restores the
     * translate background, default back icon, black80 text and the line.
     */
    fun onPicMode(landscape: Boolean) {
        if (landscape) {
            backgroundResource = R.color.black50
            mdTitleBack.imageResource = R.mipmap.default_back_white
            mdTitleText.textColorResource = R.color.white
            mdTitleLine.gone()
        } else {
            backgroundResource = R.color.translate
            mdTitleBack.imageResource = R.mipmap.default_back
            mdTitleText.textColorResource = R.color.black80
            mdTitleLine.visible()
        }
    }

    /**
     * Expose the inner views so callers can style them beyond these setters.
     */
    val titleView: TextView get() = mdTitleText
    val backView: ImageView get() = mdTitleBack
}
