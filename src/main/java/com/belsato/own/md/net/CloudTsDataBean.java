/*
 * One group of CloudTsBean entries that share a playUrl; CloudMonthTsBean holds a list of these
 * groups.
 */
package com.belsato.own.md.net;

import java.util.List;

public class CloudTsDataBean {
    private String playUrl;
    private List<CloudTsBean> list;

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setList(List<CloudTsBean> list) {
        this.list = list;
    }

    public List<CloudTsBean> getList() {
        return list;
    }

    /**
     * The list part relies on CloudTsBean.toString, so each entry prints its three quoted fields.
     */
    @Override
    public String toString() {
        return "CloudTsDataBean{" +
                "playUrl='" + playUrl + '\'' +
                ", list=" + list +
                '}';
    }
}
