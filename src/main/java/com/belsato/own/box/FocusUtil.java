package com.belsato.own.box;

import android.view.View;
import android.widget.EditText;

/** Moves the input focus to a field, with the cursor at the end of its text. */
public class FocusUtil {

    public static void requestFocus(View view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        if (view instanceof EditText) {
            EditText edit = (EditText) view;
            edit.setSelection(edit.getText().length());
        }
    }
}
