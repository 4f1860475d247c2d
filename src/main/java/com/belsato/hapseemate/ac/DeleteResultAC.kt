/*
 * Shows a full-screen result page, laid out behind the system bars, whose only button closes it
 * and returns to the caller.
 */
package com.belsato.hapseemate.ac

import android.view.View
import android.widget.Button

import com.belsato.hapseemate.R
import com.belsato.hapseemate.ui.other.BaseAC

class DeleteResultAC : BaseAC() {

    override fun onCreate() {
        setContentView(R.layout.ac_delete_result)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE

        findViewById<Button>(R.id.acDeleteResultSure).setOnClickListener { finish() }
    }

}
