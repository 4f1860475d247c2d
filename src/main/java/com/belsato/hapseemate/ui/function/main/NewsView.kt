/*
 * A list row that shows one EventBaseBean: its name, a hint made from a motion-setting label and
 * the bean's time, and a checkbox driven by isCheckOrVisi. Taps on the checkbox or the row write
 * the new state back into the bean and then post Opera.NewsSelect, so subscribers read the updated
 * beans.
 */
package com.belsato.hapseemate.ui.function.main

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import com.belsato.hapseemate.R
import com.belsato.hapseemate.ui.other.BaseAC
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox
import com.belsato.own.app.Opera
import com.belsato.own.box.tool.gone
import com.belsato.own.box.tool.visible
import com.belsato.own.md.old.EventBaseBean
import kotlinx.android.synthetic.main.md_news.view.*

@SuppressLint("ViewConstructor")
class NewsView(context: Context) : FrameLayout(context) {
    init {
        inflate(context, R.layout.md_news, this)
        // Width fills the parent and height wraps the row.
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun onData(data: EventBaseBean, ac: BaseAC) {
        mdNewsName.text = data.name

        mdNewsHint.text = ac.getString(R.string.host_setting_motion) + " " + data.time

        // 1 = checked, 0 = unchecked, -1 = checkbox hidden
        when (data.isCheckOrVisi) {
            1 -> {
                mdNewsCheck.isChecked = true
                mdNewsCheck.visible()
            }
            0 -> {
                mdNewsCheck.isChecked = false
                mdNewsCheck.visible()
            }
            -1 -> {
                mdNewsCheck.isChecked = false
                mdNewsCheck.gone()
            }
        }

        // The checkbox has already toggled itself when this runs, so isChecked is the new state.
        mdNewsCheck.setOnClickListener {
            if (mdNewsCheck.isChecked) {
                data.isCheckOrVisi = 1
            } else {
                data.isCheckOrVisi = 0
            }
            EventBusBox.getDefault(ac).post(Opera.NewsSelect())
        }
        // A row tap toggles the checkbox only while it is shown, so rows with -1 ignore taps and
        // post nothing.
        this.setOnClickListener {
            if (mdNewsCheck.visibility == VISIBLE) {
                if (mdNewsCheck.isChecked) {
                    mdNewsCheck.isChecked = false
                    data.isCheckOrVisi = 0
                } else {
                    mdNewsCheck.isChecked = true
                    data.isCheckOrVisi = 1
                }
                EventBusBox.getDefault(ac).post(Opera.NewsSelect())
            }
        }
    }
}
