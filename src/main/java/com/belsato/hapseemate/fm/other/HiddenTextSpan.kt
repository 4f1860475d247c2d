/*
 * Clickable span drawn without an underline whose click does nothing but pass a fixed message to
 * TYR.
 */
package com.belsato.hapseemate.fm.other

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import com.belsato.own.box.tool.TYR

class HiddenTextSpan constructor() : ClickableSpan() {
    override fun updateDrawState(ds: TextPaint) {
        // Overriding without calling super skips both the default underline and the link colour.
        ds.isUnderlineText = false
    }

    override fun onClick(widget: View) {
        TYR("为了屏蔽过长的点击范围设置的隐藏文字")
    }
}
