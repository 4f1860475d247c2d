/*
 * A horizontal bar of four tabs (camera, news, save, me) that highlights the tapped tab and
 * reports each tap on the activity's event bus. Every tap handler first posts Opera.MainSign with
 * the previous and the new tab index, then recolors all four tabs, then stores the new index in
 * num. near() only recolors, so it can set the camera highlight without posting anything.
 */
package com.belsato.hapseemate.ui.function.main

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.belsato.hapseemate.R
import com.belsato.hapseemate.ui.other.BaseAC
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox
import com.belsato.own.app.Opera
import com.belsato.own.box.LanguageBox
import kotlinx.android.synthetic.main.md_bar.view.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.dimen

class BarView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {
    private val small: Float by lazy { context.dimen(R.dimen.text_small).toFloat() }
    private val textYes: Int by lazy { ContextCompat.getColor(context, R.color.md_bar_text_yes) }
    private val textNo: Int by lazy { ContextCompat.getColor(context, R.color.md_bar_text_no) }
    private val bgYes: Int by lazy { ContextCompat.getColor(context, R.color.white) }
    private val bgNo: Int by lazy { ContextCompat.getColor(context, R.color.white) }
    /**
     * The bus is looked up on the first post, and the hosting context must be a BaseAC for that
     * cast to succeed.
     */
    private val event: EventBus by lazy { EventBusBox.getDefault(context as BaseAC) }

    /**
     * Index of the highlighted tab, one of the companion constants; it starts at 0 (CAMERA) even
     * though no tab is highlighted until near() or a tap.
     */
    var num: Int = 0

    init {
        inflate(context, R.layout.md_bar, this)
        orientation = HORIZONTAL

        mdBarCamera.onData(context.getString(R.string.device))
        mdBarNews.onData(context.getString(R.string.host_recode))
        mdBarSave.onData(context.getString(R.string.host_photos))
        mdBarMe.onData(context.getString(R.string.my))

        // When LanguageBox.onTextFilter() returns true, all four tabs get the text_small dimension
        // through their own onTextFilter.
        if (LanguageBox.onTextFilter()) {
            mdBarCamera.onTextFilter(small)
            mdBarNews.onTextFilter(small)
            mdBarSave.onTextFilter(small)
            mdBarMe.onTextFilter(small)
        }

        mdBarCamera.setOnClickListener { onCamera() }
        mdBarNews.setOnClickListener { onNews() }
        mdBarSave.setOnClickListener { onSave() }
        mdBarMe.setOnClickListener { onMe() }
    }

    // Highlights the camera tab without posting an event or changing num
    fun near() {
        mdBarCamera.onData(textYes, bgYes, R.mipmap.md_sign_camera_yes)
        mdBarNews.onData(textNo, bgNo, R.mipmap.md_sign_news_no)
        mdBarSave.onData(textNo, bgNo, R.mipmap.md_sign_save_no)
        mdBarMe.onData(textNo, bgNo, R.mipmap.md_sign_me_no)
    }

    fun onCamera() {
        // Posting before num changes makes the event carry the old and new index, e.g. num = 2,
        // tap camera gives MainSign(2, 0), then num = 0; tapping the current tab again still
        // posts, e.g. MainSign(0, 0).
        event.post(Opera.MainSign(num, CAMERA))

        near()
        num = CAMERA
    }

    /**
     * Follows the same order as onCamera: post the old and new index, give only this tab the "yes"
     * colors and icon, then update num.
     */
    fun onNews() {
        event.post(Opera.MainSign(num, NEWS))

        mdBarCamera.onData(textNo, bgNo, R.mipmap.md_sign_camera_no)
        mdBarNews.onData(textYes, bgYes, R.mipmap.md_sign_news_yes)
        mdBarSave.onData(textNo, bgNo, R.mipmap.md_sign_save_no)
        mdBarMe.onData(textNo, bgNo, R.mipmap.md_sign_me_no)
        num = NEWS
    }

    fun onSave() {
        event.post(Opera.MainSign(num, SAVE))

        mdBarCamera.onData(textNo, bgNo, R.mipmap.md_sign_camera_no)
        mdBarNews.onData(textNo, bgNo, R.mipmap.md_sign_news_no)
        mdBarSave.onData(textYes, bgYes, R.mipmap.md_sign_save_yes)
        mdBarMe.onData(textNo, bgNo, R.mipmap.md_sign_me_no)
        num = SAVE
    }

    fun onMe() {
        event.post(Opera.MainSign(num, ME))

        mdBarCamera.onData(textNo, bgNo, R.mipmap.md_sign_camera_no)
        mdBarNews.onData(textNo, bgNo, R.mipmap.md_sign_news_no)
        mdBarSave.onData(textNo, bgNo, R.mipmap.md_sign_save_no)
        mdBarMe.onData(textYes, bgYes, R.mipmap.md_sign_me_yes)
        num = ME
    }

    /**
     * Tab indexes used both in num and in every Opera.MainSign posted by this bar.
     */
    companion object {
        const val CAMERA = 0
        const val NEWS = 1
        const val SAVE = 2
        const val ME = 3
    }

}
