// Stand-in for Android-PickerView's options picker (com.bigkoo.pickerview): a dialog of up to three NumberPicker columns, linked (setPicker) or independent (setNPicker).
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.view.BasePickerView;

import java.util.Collections;
import java.util.List;

public class OptionsPickerView extends BasePickerView {
    private final Builder builder;
    private final NumberPicker[] columns = new NumberPicker[3];
    private List<?> items1;
    private List<?> items2;
    private List<?> items3;
    private boolean linked;

    private OptionsPickerView(Builder builder) {
        super(builder.context);
        this.builder = builder;
        for (int i = 0; i < columns.length; i++) {
            columns[i] = new NumberPicker(builder.context);
            columns[i].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        }
    }

    /** Linked columns: options2.get(i) lists the second column under item i, options3.get(i).get(j) the third. */
    public void setPicker(List options1, List options2, List options3) {
        linked = true;
        setItems(options1, options2, options3);
    }

    /** Independent columns. */
    public void setNPicker(List options1, List options2, List options3) {
        linked = false;
        setItems(options1, options2, options3);
    }

    private void setItems(List<?> options1, List<?> options2, List<?> options3) {
        items1 = options1;
        items2 = options2;
        items3 = options3;
        columns[0].setOnValueChangedListener((picker, oldValue, newValue) -> refreshLinked(1));
        columns[1].setOnValueChangedListener((picker, oldValue, newValue) -> refreshLinked(2));
        fill(columns[0], items1, builder.select1);
        refreshLinked(1);
        columns[1].setValue(Math.min(builder.select2, columns[1].getMaxValue()));
        refreshLinked(2);
        columns[2].setValue(Math.min(builder.select3, columns[2].getMaxValue()));
    }

    /** Fills the columns after the one that changed. */
    private void refreshLinked(int from) {
        if (from <= 1) {
            fill(columns[1], items2 != null && linked ? sub(items2, columns[0].getValue()) : items2, 0);
        }
        fill(columns[2], items3 != null && linked ? sub(sub(items3, columns[0].getValue()), columns[1].getValue()) : items3, 0);
    }

    private static List<?> sub(List<?> lists, int index) {
        return lists != null && index < lists.size() && lists.get(index) instanceof List
                ? (List<?>) lists.get(index) : Collections.emptyList();
    }

    private static void fill(NumberPicker column, List<?> items, int selected) {
        column.setDisplayedValues(null);
        int count = items == null ? 0 : items.size();
        column.setVisibility(items == null ? View.GONE : View.VISIBLE);
        String[] names = new String[Math.max(count, 1)];
        names[0] = "";
        for (int i = 0; i < count; i++) {
            names[i] = String.valueOf(items.get(i));
        }
        column.setMinValue(0);
        column.setMaxValue(names.length - 1);
        column.setDisplayedValues(names);
        column.setValue(Math.max(0, Math.min(selected, names.length - 1)));
    }

    public void show() {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (NumberPicker column : columns) {
            row.addView(column, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(builder.title)
                .setView(row)
                .setNegativeButton(builder.cancelText, null)
                .setPositiveButton(builder.submitText, null)
                .setCancelable(builder.outSideCancelable)
                .create();
        dialog.setOnShowListener(shown -> {
            View submit = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            submit.setOnClickListener(v -> {
                dialog.dismiss();
                builder.listener.onOptionsSelect(columns[0].getValue(), columns[1].getValue(), columns[2].getValue(), v);
            });
        });
        dialog.show();
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private String title;
        private String submitText = "OK";
        private String cancelText = "Cancel";
        private boolean outSideCancelable = true;
        private int select1;
        private int select2;
        /**
         * No setter in this stub's builder stores select3, so the third column always starts at
         * its first item; the library's builder also takes a third selected option.
         */
        private int select3;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setTitleText(String text) {
            title = text;
            return this;
        }

        public Builder setSubmitText(String text) {
            submitText = text;
            return this;
        }

        public Builder setCancelText(String text) {
            cancelText = text;
            return this;
        }

        public Builder setOutSideCancelable(boolean cancelable) {
            outSideCancelable = cancelable;
            return this;
        }

        public Builder setSelectOptions(int option1) {
            select1 = option1;
            return this;
        }

        public Builder setSelectOptions(int option1, int option2) {
            select1 = option1;
            select2 = option2;
            return this;
        }

        /** Looks (sizes, colours, spacing) are left to the platform picker. */
        public Builder setContentTextSize(int size) {
            return this;
        }

        public Builder setTitleColor(int color) {
            return this;
        }

        public Builder setTextColorCenter(int color) {
            return this;
        }

        public Builder setSubmitColor(int color) {
            return this;
        }

        public Builder setCancelColor(int color) {
            return this;
        }

        public Builder setLineSpacingMultiplier(float multiplier) {
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }
}
