package com.belsato.own.md.net;

import java.util.List;

/**
 * Cloud recording days of one month: code 0 is success, data the day numbers ("1".."31") that hold
 * recordings.
 */
public class CloudMonthFlgBean extends BaseTsBean {
    private List<String> data;

    public List<String> getData() {
        return data;
    }

    public void setData(List<String> data) {
        this.data = data;
    }

    public Integer getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "CloudMonthFlgBean{code=" + code + ", date=" + date + ", data=" + data + '}';
    }
}
