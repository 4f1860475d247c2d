/*
 * Wraps the Android-PickerView OptionsPickerView so a caller can show one to three wheel columns
 * of options and receive the chosen indices through setOnCitySelectListener. Each show overload
 * builds a fresh picker through one of two private builders. optionsPickerView feeds nested lists
 * to setPicker, so each column's options depend on the row chosen in the column before it, and
 * titles the picker with select_month. optionsPickerView2 feeds flat lists to setNPicker, so the
 * columns are independent, and titles it with select_time. Start indices given to the constructor
 * are applied through setSelectOptions; selindex2 is read only on the two-list path. The class
 * extends BasePickerView, but each show overload displays the separately built OptionsPickerView.
 */
package com.belsato.hapseemate.ui.dialog.old;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.view.BasePickerView;
import com.belsato.hapseemate.R;

import java.util.List;

public class CityPickerViewDialog <T> extends BasePickerView {
    /**
     * Receives every confirmed selection; it is not null-checked, so a null listener fails only
     * when the user presses OK.
     */
    private final setOnCitySelectListener onCitySelectListener;
    private final Context mContext;
    /**
     * Start row for the first column, passed to setSelectOptions by both builders.
     */
    private int selindex = 0;
    /**
     * Start row for the second column, read only by optionsPickerView2; the three-argument
     * constructor leaves it at 0.
     */
    private int selindex2 = 0;

    public CityPickerViewDialog(Context context, setOnCitySelectListener onCitySelectListener, int selindex) {
        super(context);
        this.mContext = context;
        this.onCitySelectListener = onCitySelectListener;
        this.selindex = selindex;
    }

    public CityPickerViewDialog(Context context, setOnCitySelectListener onCitySelectListener, int selindex,int selindex2) {
        super(context);
        this.mContext = context;
        this.onCitySelectListener = onCitySelectListener;
        this.selindex = selindex;
        this.selindex2 = selindex2;
    }

    /**
     * Callback for a confirmed selection; unused columns still arrive as index arguments, and v is
     * the view handed over by the picker library.
     */
    public interface setOnCitySelectListener {
        void onCitySelect(int options1, int option2, int option3,View v);
    }

    private OptionsPickerView optionsPickerView(List<T> option1Items, List<List<T>> option2Items, List<List<List<T>>> option3Items) {

        OptionsPickerView pickerView = new OptionsPickerView.Builder(
                mContext, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option22, int options3,View v) {
                // Forwards the library's indices unchanged, so each index refers to a position in
                // the lists passed to show.
                onCitySelectListener.onCitySelect(options1, option22, options3,v);
            }

        })
                .setTitleText(mContext.getString(R.string.select_month))
                .setCancelText(mContext.getString(R.string.cancel))
                .setSubmitText(mContext.getString(R.string.ok))
                .setContentTextSize(20)
                .setTitleColor(mContext.getResources().getColor(R.color.color_text_7c))
                .setTextColorCenter(mContext.getResources().getColor(R.color.color_text_7c))
                .setSubmitColor(mContext.getResources().getColor(R.color.red_old))
                .setCancelColor(mContext.getResources().getColor(R.color.color_text_2))
                .setOutSideCancelable(false)
                .setLineSpacingMultiplier(2f)
                .setSelectOptions(selindex)
                .build();

        // Passing null for the inner lists, as the single-list show does, leaves a picker with one
        // column.
        pickerView.setPicker(option1Items, option2Items, option3Items);
        return pickerView;
    }
    private OptionsPickerView optionsPickerView2(List<T> option1Items, List<T> option2Items, List<T> option3Items) {

        OptionsPickerView pickerView = new OptionsPickerView.Builder(
                mContext, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option22, int options3,View v) {
                onCitySelectListener.onCitySelect(options1, option22, options3,v);
            }

        })
                .setTitleText(mContext.getString(R.string.select_time))
                .setCancelText(mContext.getString(R.string.cancel))
                .setSubmitText(mContext.getString(R.string.ok))
                .setContentTextSize(20)
                .setTitleColor(mContext.getResources().getColor(R.color.color_text_7c))
                .setTextColorCenter(mContext.getResources().getColor(R.color.color_text_7c))
                .setSubmitColor(mContext.getResources().getColor(R.color.red_old))
                .setCancelColor(mContext.getResources().getColor(R.color.color_text_2))
                .setOutSideCancelable(false)
                .setLineSpacingMultiplier(2f)
                .setSelectOptions(selindex,selindex2)
                .build();

        // Independent columns: each index in the callback refers directly to its own flat list.
        pickerView.setNPicker(option1Items, option2Items, option3Items);
        return pickerView;
    }

    public void show(List<T> option1Items) {
        // A single column goes through the linked builder, so it carries the select_month title
        // and only selindex.
        OptionsPickerView pickerView = optionsPickerView(option1Items, null, null);
        pickerView.show();
    }

    public void show(List<T> option1Items, List<T> option2Items) {
        // The third list is null, so two independent columns are shown, starting at selindex and
        // selindex2.
        OptionsPickerView pickerView = optionsPickerView2(option1Items, option2Items, null);
        pickerView.show();
    }

    public void show(List<T> option1Items, List<List<T>> option2Items, List<List<List<T>>> option3Items) {
        // The option2Items row list for option i sits at option2Items.get(i), and likewise one
        // level deeper for option3Items.
        OptionsPickerView pickerView = optionsPickerView(option1Items, option2Items, option3Items);
        pickerView.show();
    }
}
