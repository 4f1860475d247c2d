/*
 * Clears the fmKeyOnce field under rootView on each click, looking the field up anew every time.
 */
package com.belsato.hapseemate.fm.other

import android.view.View
import android.widget.EditText

import com.belsato.hapseemate.R

internal class ClearOnceListener(private val rootView: View) : View.OnClickListener {
    override fun onClick(view: View) {
        rootView.findViewById<EditText>(R.id.fmKeyOnce).setText("")
    }
}
