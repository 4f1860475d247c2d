// Stand-in for WheelView's array adapter (com.wx.wheelview): the wheel shows its items' text.
package com.wx.wheelview.adapter;

import android.content.Context;

public class ArrayWheelAdapter<T> {
    private final Context context;

    public ArrayWheelAdapter(Context context) {
        this.context = context;
    }
}
