/*
 * Shows three HTML-formatted notices in a layout that extends under the system bars, and the
 * confirm button opens DeleteAC for a result. Only a result of 99 for request code 1 is passed
 * back to this activity's caller, and then the activity closes; any other result leaves it open.
 */
package com.belsato.hapseemate.ac

import android.content.Intent
import android.text.Html
import android.view.View

import com.belsato.hapseemate.R
import com.belsato.hapseemate.ui.other.BaseAC

import kotlinx.android.synthetic.main.ac_safe.*

import org.jetbrains.anko.startActivityForResult

class SafeAC : BaseAC() {

    override fun onCreate() {
        setContentView(R.layout.ac_safe)
        val decorView = window.decorView
        val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        decorView.systemUiVisibility = option

        acSafeTitle.onData(R.string.ac_safe_title)
        acSafeTitle.hideLine()
        acSafeTitle.onBack(this)
        acSafeOne.text = Html.fromHtml(getString(R.string.ac_safe_one))
        acSafeTwo.text = Html.fromHtml(getString(R.string.ac_safe_two))
        acSafeThree.text = Html.fromHtml(getString(R.string.ac_safe_three))
        acSafeSure.setOnClickListener {
            startActivityForResult<DeleteAC>(1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 matches the one used in startActivityForResult above.
        if (requestCode == 1 && resultCode == 99) {
            setResult(resultCode)
            finish()
        }
    }
}
