/*
 * Toggles how the fmKeyOnce field shows its text and swaps the fmKeyOnceEye icon to match, so each
 * click flips the field between two input types.
 */
package com.belsato.hapseemate.fm.other

import android.view.View
import android.widget.EditText
import android.widget.ImageView

import com.belsato.hapseemate.R
import com.belsato.own.box.StringBox

/**
 * 回调
 *
 */
internal class ToggleOnceEyeListener(private val rootView: View) : View.OnClickListener {
    override fun onClick(view: View) {
        // Any type other than 144, such as 129, becomes 144 with the visible icon; 144 goes back
        // to 129.
        if (rootView.findViewById<EditText>(R.id.fmKeyOnce).inputType != 144) {
            rootView.findViewById<ImageView>(R.id.fmKeyOnceEye).setImageResource(R.mipmap.default_visible)
            rootView.findViewById<EditText>(R.id.fmKeyOnce).inputType = (144)
        } else {
            rootView.findViewById<ImageView>(R.id.fmKeyOnceEye).setImageResource(R.mipmap.default_gone)
            rootView.findViewById<EditText>(R.id.fmKeyOnce).inputType = (129)
        }
        StringBox.putTextFocusEnd(rootView.findViewById<EditText>(R.id.fmKeyOnce))
    }
}
