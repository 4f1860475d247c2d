/*
 * Base response whose data is a single URLData object.
 */
package com.belsato.own.md.net;

public class URLDataResult extends Base {
    public URLData data;
}
