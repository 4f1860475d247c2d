/*
 * Shows a modal privacy consent dialog as soon as a ProtectDialog is constructed, and it cannot be
 * closed with the back key. The dialog hosts ProtectView, whose text comes from onLinkSetting with
 * tappable spans that open the user agreement, privacy policy or PushPrivacyAC screens. The
 * confirm and decline buttons store the choice under the "p_protect" preference, post a sticky
 * PrivacyAgree or PrivacyUnAgree event through EventBusBox, and close the dialog. show and dismiss
 * wrap the AlertDialog calls in a fallback that tries hide and then makes the dialog cancelable.
 */
package com.belsato.hapseemate.ui.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.BackgroundColorSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.belsato.hapseemate.R
import com.belsato.hapseemate.ac.PrivacyPolicyActivity
import com.belsato.hapseemate.ac.PushPrivacyAC
import com.belsato.hapseemate.ac.UserAgreementActivity
import com.belsato.hapseemate.ui.other.BaseAC
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox
import com.belsato.own.app.Opera
import com.belsato.own.box.LanguageBox
import com.belsato.own.box.PreferBox

import kotlinx.android.synthetic.main.dl_protect.view.*

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.startActivity

class ProtectDialog(val ac: BaseAC) : DialogInterface.OnKeyListener {
    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this field must
     * stay above the init block because show() reads it there; setCancelable(false) together with
     * the key listener keeps the dialog open until a button is pressed.
     */
    val dialog = AlertDialog.Builder(ac, R.style.ThemeDialogCustom1).apply {
        setOnKeyListener(this@ProtectDialog)
        setCancelable(false)
        setView(ProtectView(ac))
    }.create().apply {
        // The title feature is dropped and the decor background cleared so that only the inflated
        // layout's own drawing is visible.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
    }

    init {
        show()
    }

    /**
     * The constructor parameter shadows the outer ac, but both are the activity passed to
     * ProtectDialog; the button listeners call the outer dismiss(), which only runs on a click,
     * after the dialog field has been assigned.
     */
    inner class ProtectView(ac: BaseAC) : FrameLayout(ac) {
        init {
            LayoutInflater.from(context).inflate(R.layout.dl_protect, this)
            layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            backgroundColor = Color.TRANSPARENT
            // onLinkSetting returns null if building the spans throws, and the TextView then shows
            // no text.
            dlProtectText.text = onLinkSetting(ac)
            dlProtectText.highlightColor = Color.TRANSPARENT
            // LinkMovementMethod is what delivers taps to the ClickableSpans; the transparent
            // highlight above hides the tint a pressed span would otherwise get.
            dlProtectText.movementMethod = LinkMovementMethod.getInstance()
            // Confirm stores true and posts the agree event before closing.
            dlProtectSure.setOnClickListener {
                PreferBox.putBoolean("p_protect", true)
                EventBusBox.getDefault(ac).postSticky(Opera.PrivacyAgree())
                dismiss()
            }
            // Unlike confirm, decline closes the dialog first and then records false and posts the
            // decline event.
            dlProtectNo.setOnClickListener {
                dismiss()
                PreferBox.putBoolean("p_protect", false)
                EventBusBox.getDefault(ac).postSticky(Opera.PrivacyUnAgree())
            }
        }
    }

    // Consume back-key presses so the dialog cannot be closed with them
    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        // Only the down event of BACK returns true; the up event and every other key fall through
        // to default handling.
        return event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_BACK
    }

    /**
     * Returns null when building the spans throws; the exception is only printed.
     */
    private fun onLinkSetting(ac: BaseAC): SpannableString? {
        try {
            val tipText = ac.getString(R.string.dl_protect_all)
            val userAgreeText = ac.getString(R.string.dl_protect_user)
            val privacyText = ac.getString(R.string.dl_protect_secret)
            // One of two fixed policy URLs is chosen by LanguageBox.isChina(), and it becomes a
            // link only if that exact string appears inside the tip text.
            val manageUrl = if (LanguageBox.isChina()) "https://www.mob.com/about/policy" else "https://www.mob.com/about/policy/en"
            // indexOf gives -1 for a missing label; for example, tip "Read User Terms and Privacy"
            // with label "User Terms" gives userStart 5 and userEnd 15, an end-exclusive range.
            val userStart = tipText.indexOf(userAgreeText)
            val userEnd = userStart + userAgreeText.length
            val privacyStart = tipText.indexOf(privacyText)
            val privacyEnd = privacyStart + privacyText.length
            // These stay 0 when the URL is absent and are only read inside the matching contains
            // check below.
            var authorStart = 0
            var authorEnd = 0
            if (tipText.contains(manageUrl)) {
                authorStart = tipText.indexOf(manageUrl)
                authorEnd = authorStart + manageUrl.length
            }
            val span = SpannableString(tipText)
            // Spans are added only when both labels are found at an index above 0; otherwise the
            // tip is returned with no styling or links.
            if (userStart > 0 && privacyStart > 0) {
                span.setSpan(BackgroundColorSpan(ContextCompat.getColor(ac, R.color.white)), userStart, userEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                span.setSpan(ForegroundColorSpan(ContextCompat.getColor(ac, R.color.default_text_choose)), userStart, userEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                // Each link gets a white background, the default_text_choose color, and a
                // ClickableSpan that turns off the underline and starts its own activity.
                span.setSpan(object : ClickableSpan() {
                    override fun updateDrawState(ds: TextPaint) {
                        ds.isUnderlineText = false
                    }

                    override fun onClick(widget: View) {
                        ac.startActivity<UserAgreementActivity>()
                    }
                }, userStart, userEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                span.setSpan(BackgroundColorSpan(ContextCompat.getColor(ac, R.color.white)), privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                span.setSpan(ForegroundColorSpan(ContextCompat.getColor(ac, R.color.default_text_choose)), privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                span.setSpan(object : ClickableSpan() {
                    override fun updateDrawState(ds: TextPaint) {
                        ds.isUnderlineText = false
                    }

                    override fun onClick(widget: View) {
                        ac.startActivity<PrivacyPolicyActivity>()
                    }
                }, privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                if (tipText.contains(manageUrl)) {
                    span.setSpan(BackgroundColorSpan(ContextCompat.getColor(ac, R.color.white)), authorStart, authorEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    span.setSpan(ForegroundColorSpan(ContextCompat.getColor(ac, R.color.default_text_choose)), authorStart, authorEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    span.setSpan(object : ClickableSpan() {
                        override fun updateDrawState(ds: TextPaint) {
                            ds.isUnderlineText = false
                        }

                        override fun onClick(widget: View) {
                            ac.startActivity<PushPrivacyAC>()
                        }
                    }, authorStart, authorEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
            return span
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun show() {
        try {
            // If show throws, hide is tried, and if that also throws the dialog is made
            // cancelable.
            dialog.show()
        } catch (e: Exception) {
            try {
                dialog.hide()
            } catch (e: Exception) {
                dialog.setCancelable(true)
            }
        }
    }

    fun dismiss() {
        try {
            // Same fallback chain as show: hide if dismiss throws, then setCancelable(true) if
            // hide throws too.
            dialog.dismiss()
        } catch (e: Exception) {
            try {
                dialog.hide()
            } catch (e: Exception) {
                dialog.setCancelable(true)
            }
        }
    }
}
