/*
 * Adds a list of CloudTsDataBean groups to the BaseTsBean header fields.
 */
package com.belsato.own.md.net;

import java.util.List;

public class CloudMonthTsBean extends BaseTsBean {
    private List<CloudTsDataBean> data;

    public List<CloudTsDataBean> getData() {
        return data;
    }

    public void setData(List<CloudTsDataBean> data) {
        this.data = data;
    }

    /**
     * Prints only the list; the inherited code, error, date and bucket fields are left out.
     */
    @Override
    public String toString() {
        return "CloudMonthTsBean{" +
                "data=" + data +
                '}';
    }
}
