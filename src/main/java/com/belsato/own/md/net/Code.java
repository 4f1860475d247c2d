/*
 * Base response whose data is a single string.
 */
package com.belsato.own.md.net;

public final class Code extends Base {//验证码数据类
    public String data;
}
