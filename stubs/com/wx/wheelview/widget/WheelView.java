// Stand-in for WheelView (com.wx.wheelview, obfuscated names as the caller uses them): a NumberPicker wheel; a(WheelView) + a(HashMap) join a child wheel whose items follow this wheel's selected item.
package com.wx.wheelview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.wx.wheelview.a.a_2;

import java.util.HashMap;
import java.util.List;

public class WheelView extends NumberPicker {
    private List<?> items;
    private b listener;
    private WheelView child;
    private HashMap<String, List<String>> childItems;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setOnValueChangedListener((picker, oldValue, newValue) -> onSelected());
    }

    public void setWheelAdapter(a_2 adapter) {
    }

    public void setSkin(c skin) {
    }

    /** The style's colours and sizes are left to the platform picker. */
    public void setStyle(d style) {
    }

    public void setWheelData(List<?> data) {
        items = data;
        String[] names = new String[data == null || data.isEmpty() ? 1 : data.size()];
        names[0] = "";
        for (int i = 0; data != null && i < data.size(); i++) {
            names[i] = String.valueOf(data.get(i));
        }
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(names.length - 1);
        setDisplayedValues(names);
        setValue(0);
        onSelected();
    }

    public void setOnWheelItemSelectedListener(b listener) {
        this.listener = listener;
    }

    public int getSelection() {
        return getValue();
    }

    /** Joins the wheel whose items follow this one's selection. */
    public void a(WheelView child) {
        this.child = child;
    }

    /** The child wheel's items for each item of this wheel. */
    public void a(HashMap<String, List<String>> childItems) {
        this.childItems = childItems;
    }

    private void onSelected() {
        if (items == null || items.isEmpty()) {
            return;
        }
        Object item = items.get(getValue());
        if (listener != null) {
            listener.a(getValue(), item);
        }
        if (child != null && childItems != null) {
            child.setWheelData(childItems.get(String.valueOf(item)));
        }
    }

    /** Item-selected listener: a(position, item). */
    public interface b {
        void a(int position, Object item);
    }

    /** Skins. */
    public enum c {
        Holo
    }

    /** Style: b background, c text colour, d selected text colour, e text size, f selected text size. */
    public static class d {
        public int b;
        public int c;
        public int d;
        public int e;
        public int f;
    }
}
