package com.belsato.own.md.old;

import java.io.Serializable;

/**
 * One half-hour cell of the protection (arming) schedule: index, the value sent to the device (0x0f armed, 0 not), set and select for the view.
 */
public class ProContentBean implements Serializable {
    private int index;
    private int value;
    private boolean set;
    private boolean select;

    private static final long serialVersionUID = 1L;

    public ProContentBean(int index, int value) {
        this.index = index;
        this.value = value;
        this.set = value != 0;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public boolean isSet() {
        return set;
    }

    public void setSet(boolean set) {
        this.set = set;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
