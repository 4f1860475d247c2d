/*
 * Base response that adds the strings result, alias, mid and did, and an Integer ispush.
 */
package com.belsato.own.md.net;

public class ToMap extends Base {
    public String result;
    public String alias;
    public String mid;
    public Integer ispush;

    public String did;
}
