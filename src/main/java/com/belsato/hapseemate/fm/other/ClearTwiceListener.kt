/*
 * Clears the fmKeyTwice field found under rootView on each click; the clicked view itself is
 * ignored.
 */
package com.belsato.hapseemate.fm.other

import android.view.View
import android.widget.EditText

import com.belsato.hapseemate.R

internal class ClearTwiceListener(private val rootView: View) : View.OnClickListener {
    override fun onClick(view: View) { rootView.findViewById<EditText>(R.id.fmKeyTwice).setText("") }
}
