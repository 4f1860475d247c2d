package com.belsato.hapseemate.adapter;

import com.belsato.hapseemate.ui.dialog.old.DialogStringListMesg;
import com.belsato.own.md.old.MoreServiceDetailBean;

/**
 * The older settings hub's option picker: the list dialog DialogStringListMesg, whose
 * onOptionPicked(item, position) gets the option picked.
 */
public abstract class OptionPickerDialog extends DialogStringListMesg {

    public abstract void onOptionPicked(MoreServiceDetailBean item, int position);

    @Override
    public void buyService(MoreServiceDetailBean messageBean, int position) {
        onOptionPicked(messageBean, position);
    }
}
