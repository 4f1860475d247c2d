// Stand-in for Huawei push (com.huawei.hms.support.api.push): the name of the push API a client asks for.
package com.huawei.hms.support.api.push;

public class HuaweiPush {
    public static final Object PUSH_API = "HuaweiPush.API";
}
