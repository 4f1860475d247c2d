package com.belsato.hapseemate.adapter;

import android.content.Context;

import com.belsato.hapseemate.ui.dialog.old.DialogStringListMesg;
import com.belsato.own.md.old.MoreServiceDetailBean;

import java.util.List;

/**
 * The older settings hub's option picker: the list dialog DialogStringListMesg, under the names the
 * hub calls it by; a(item, position) gets the option picked.
 */
public abstract class OptionPickerDialog extends DialogStringListMesg {

    public abstract void a(MoreServiceDetailBean item, int position);

    @Override
    public void buyService(MoreServiceDetailBean messageBean, int position) {
        a(messageBean, position);
    }

    /** Shows the options; titleType picks the title as showDialog does. */
    public void a(Context context, List<MoreServiceDetailBean> options, int titleType) {
        showDialog(context, options, titleType);
    }
}
