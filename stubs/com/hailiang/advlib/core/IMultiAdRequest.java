// Stand-in for the Hailiang (Qumeng) ad SDK request.
package com.hailiang.advlib.core;

public interface IMultiAdRequest {
    void invokeADV(AdRequestParam param);
}
