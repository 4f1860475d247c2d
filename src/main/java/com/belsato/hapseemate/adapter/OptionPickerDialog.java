package com.belsato.hapseemate.adapter;

import android.content.Context;

import com.belsato.hapseemate.c.SelectableItem;
import com.belsato.hapseemate.ui.dialog.old.DialogStringListMesg;
import com.belsato.own.md.old.MoreServiceDetailBean;

import java.util.List;

/**
 * The older settings hub's option picker: the list dialog DialogStringListMesg, under the names the
 * hub calls it by; a(item, position) gets the option picked.
 */
public abstract class OptionPickerDialog extends DialogStringListMesg {

    public abstract void a(SelectableItem item, int position);

    @Override
    public void buyService(MoreServiceDetailBean messageBean, int position) {
        a((SelectableItem) messageBean, position);
    }

    /** The option shown as picked. */
    public void a(int selected, int unused) {
        setCurindex(selected, unused);
    }

    /** Shows the options; titleType picks the title as showDialog does. */
    @SuppressWarnings("unchecked")
    public void a(Context context, List<SelectableItem> options, int titleType) {
        showDialog(context, (List<MoreServiceDetailBean>) (List<?>) options, titleType);
    }
}
