/*
 * Clears the fmKeyTwice field under rootView on each click, the same way ClearTwiceListener does.
 */
package com.belsato.hapseemate.fm.other

import android.view.View
import android.widget.EditText

import com.belsato.hapseemate.R

internal class ClearTwiceListener3(private val rootView: View) : View.OnClickListener {
    override fun onClick(view: View) { rootView.findViewById<EditText>(R.id.fmKeyTwice).setText("") }
}
