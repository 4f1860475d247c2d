/*
 * Holds six string fields; URLDataResult carries one of these as its data.
 */
package com.belsato.own.md.net;

public class URLData {
    public String cloud;
    public String privacy;
    public String push;
    public String version;
    public String user;
    public String support;
}
