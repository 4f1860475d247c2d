package com.belsato.own.md.old;

/**
 * One column header of the protection (arming) schedule; select marks the chosen one.
 */
public class ProArrowBean {
    private boolean select;

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
