// Stand-in for Android-PickerView's base (com.bigkoo.pickerview): holds the context its pickers show in.
package com.bigkoo.pickerview.view;

import android.content.Context;

public class BasePickerView {
    protected final Context context;

    public BasePickerView(Context context) {
        this.context = context;
    }
}
