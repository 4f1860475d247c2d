// Stand-in for WheelView (com.wx.wheelview): a NumberPicker wheel; join(WheelView) + joinDatas(HashMap) join a child wheel whose items follow this wheel's selected item.
package com.wx.wheelview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.wx.wheelview.adapter.ArrayWheelAdapter;

import java.util.HashMap;
import java.util.List;

public class WheelView extends NumberPicker {
    private List<?> items;
    private OnWheelItemSelectedListener listener;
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

    public void setWheelAdapter(ArrayWheelAdapter adapter) {
    }

    public void setSkin(Skin skin) {
    }

    /** The style's colours and sizes are left to the platform picker. */
    public void setStyle(WheelViewStyle style) {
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

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelection() {
        return getValue();
    }

    /** Joins the wheel whose items follow this one's selection. */
    public void join(WheelView child) {
        this.child = child;
    }

    /** The child wheel's items for each item of this wheel. */
    public void joinDatas(HashMap<String, List<String>> childItems) {
        this.childItems = childItems;
    }

    private void onSelected() {
        if (items == null || items.isEmpty()) {
            return;
        }
        Object item = items.get(getValue());
        if (listener != null) {
            listener.onItemSelected(getValue(), item);
        }
        if (child != null && childItems != null) {
            child.setWheelData(childItems.get(String.valueOf(item)));
        }
    }

    /** Item-selected listener. */
    public interface OnWheelItemSelectedListener {
        void onItemSelected(int position, Object item);
    }

    /** Skins. */
    public enum Skin {
        Holo
    }

    /** Style: colours and text sizes. */
    public static class WheelViewStyle {
        public int holoBorderColor;
        public int textColor;
        public int selectedTextColor;
        public int textSize;
        public int selectedTextSize;
    }
}
