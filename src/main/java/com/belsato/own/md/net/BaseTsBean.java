/*
 * Response header fields; CloudMonthTsBean extends them with its list of CloudTsDataBean.
 */
package com.belsato.own.md.net;

public class BaseTsBean {
    public Integer code;//状态
    public String error;
    public String date;

    public String bucketurl;
    public String bucketarea;
    public String bucketlist;
}
