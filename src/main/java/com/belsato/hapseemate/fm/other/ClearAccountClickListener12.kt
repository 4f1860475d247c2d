/*
 * Click listener that empties the fmRegisterAccount text field found under the root view it was
 * built with.
 */
package com.belsato.hapseemate.fm.other

import android.view.View
import android.widget.EditText

import com.belsato.hapseemate.R

class ClearAccountClickListener12 constructor(private val rootView: View) : View.OnClickListener {
    override fun onClick(view: View) {
        rootView.findViewById<EditText>(R.id.fmRegisterAccount).setText("")
    }
}
