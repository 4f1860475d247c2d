/*
 * Base response whose data stays an untyped fastjson array for the caller to read.
 */
package com.belsato.own.md.net;

import com.alibaba.fastjson.JSONArray;

public final class BaseArray extends Base {
    public JSONArray data;
}
