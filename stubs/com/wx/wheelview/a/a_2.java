// Stand-in for WheelView's array adapter (com.wx.wheelview, obfuscated name a_2 as the caller uses it): the wheel shows its items' text.
package com.wx.wheelview.a;

import android.content.Context;

public class a_2<T> {
    private final Context context;

    public a_2(Context context) {
        this.context = context;
    }
}
