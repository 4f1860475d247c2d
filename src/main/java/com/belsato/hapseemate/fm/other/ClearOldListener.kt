/*
 * Clears the fmKeyOld field found under rootView on each click; the clicked view itself is
 * ignored.
 */
package com.belsato.hapseemate.fm.other

import android.view.View
import android.widget.EditText

import com.belsato.hapseemate.R

/**
 * 回调
 *
 */
internal class ClearOldListener(private val rootView: View) : View.OnClickListener {
    override fun onClick(view: View) { rootView.findViewById<EditText>(R.id.fmKeyOld).setText("") }
}
