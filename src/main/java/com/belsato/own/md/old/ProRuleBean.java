/*
 * A section-list row that is either a header or an item carrying a time string.
 */
package com.belsato.own.md.old;

import com.chad.library.adapter.base.entity.JSectionEntity;

public class ProRuleBean extends JSectionEntity {

    private boolean isHeader;
    String time;

    public ProRuleBean(boolean isHeader,String time) {
        this.isHeader = isHeader;
        this.time = time;
    }

    /**
     * Returns the flag from the constructor or setHeader, so the section base class sees this row
     * as a header or an item.
     */
    @Override
    public boolean isHeader() {
        return isHeader;
    }

    public void setHeader(boolean header) {
        isHeader = header;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
