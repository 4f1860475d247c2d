package com.belsato.own.md.net;

import java.util.ArrayList;

/**
 * The download addresses of one cloud recording: code 0 is success, data the file URLs.
 */
public class CloudDownloadBean extends BaseTsBean {
    private ArrayList<String> data;

    public ArrayList<String> getData() {
        return data;
    }

    public void setData(ArrayList<String> data) {
        this.data = data;
    }

    public Integer getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "CloudDownloadBean{code=" + code + ", date=" + date + ", data=" + data + '}';
    }
}
