/*
 * Base response that adds the strings result and mid.
 */
package com.belsato.own.md.net;

public class UnMap extends Base {
    public String result;
    public String mid;
}
