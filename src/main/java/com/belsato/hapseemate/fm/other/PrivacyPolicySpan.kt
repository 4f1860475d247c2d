/*
 * Clickable span for agreement text that opens PrivacyPolicyActivity from the given activity when
 * tapped.
 */
package com.belsato.hapseemate.fm.other

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import com.belsato.hapseemate.ac.PrivacyPolicyActivity
import com.belsato.hapseemate.ui.other.BaseAC

import org.jetbrains.anko.startActivity

class PrivacyPolicySpan constructor(private val ac: BaseAC) : ClickableSpan() {
    override fun updateDrawState(ds: TextPaint) {
        // Super is not called, so neither the default underline nor the link colour is applied and
        // the text keeps its own paint.
        ds.isUnderlineText = false
    }

    override fun onClick(widget: View) {
        ac.startActivity<PrivacyPolicyActivity>()
    }
}
