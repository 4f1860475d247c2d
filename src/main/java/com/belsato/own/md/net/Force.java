/*
 * Base response that adds an Integer ver, null when absent, and a massage string.
 */
package com.belsato.own.md.net;

public class Force extends Base {
    public Integer ver;//是否强制升级
    public String massage;//版本号
}
