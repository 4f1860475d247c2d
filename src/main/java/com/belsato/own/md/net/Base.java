/*
 * Common response fields that every net response extending Base inherits: code, status, message,
 * error and three bucket strings.
 */
package com.belsato.own.md.net;

public class Base {
    public Integer code;//状态
    public String status;
    public String message; //信息
    public String error;

    public String bucketurl;
    public String bucketarea;
    public String bucketlist;
}
