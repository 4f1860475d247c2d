package com.belsato.hapseemate.c;

import com.belsato.own.md.old.MoreServiceDetailBean;

/**
 * An option of the older settings hub's pickers: the option bean the list dialog
 * (DialogStringListMesg) shows, under the names the hub calls it by (a(name), a(picked), d() the
 * name).
 */
public class SelectableItem extends MoreServiceDetailBean {

    public void a(String name) {
        setName(name);
    }

    public void a(boolean picked) {
        setIsCheck(picked);
    }

    public String d() {
        return getName();
    }
}
