/*
 * BaseSimple response that adds a typed list of NetVersionBean, read and written through a getter
 * and setter.
 */
package com.belsato.own.md.net;

import java.util.List;

public final class VersionArray extends BaseSimple {
    private List<NetVersionBean> data;

    public List<NetVersionBean> getData() {
        return data;
    }

    public void setData(List<NetVersionBean> data) {
        this.data = data;
    }

    /**
     * Prints only the data list; the inherited status, message and details fields are left out.
     */
    @Override
    public String toString() {
        return "VersionArray{" +
                "data=" + data +
                '}';
    }
}
