// Stand-in for BottomTabBar (com.hjm.bottomtabbar): a fragment area over a row of tabs; a tab shows its fragment.
package com.hjm.bottomtabbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

public class BottomTabBar extends LinearLayout {
    private final FrameLayout content;
    private final View divider;
    private final LinearLayout tabRow;
    private final List<Tab> tabs = new ArrayList<>();
    private FragmentManager fragmentManager;
    private float imageWidth;
    private float imageHeight;
    private float fontSize = 12;
    private float paddingTop;
    private float paddingMiddle;
    private float paddingBottom;
    private int selectedColor = Color.BLACK;
    private int normalColor = Color.GRAY;
    private OnTabChangeListener listener;
    private int current = -1;

    public BottomTabBar(Context context) {
        this(context, null);
    }

    public BottomTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        content = new FrameLayout(context);
        content.setId(View.generateViewId());
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        divider = new View(context);
        divider.setBackgroundColor(Color.LTGRAY);
        divider.setVisibility(GONE);
        addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        tabRow = new LinearLayout(context);
        addView(tabRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public BottomTabBar init(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        return this;
    }

    /** Icon size in dp; 0 keeps the icon's own size. */
    public BottomTabBar setImgSize(float width, float height) {
        imageWidth = width;
        imageHeight = height;
        return this;
    }

    /** Text size in sp. */
    public BottomTabBar setFontSize(float size) {
        fontSize = size;
        return this;
    }

    /** Paddings in dp: above the icon, between icon and text, below the text. */
    public BottomTabBar setTabPadding(float top, float middle, float bottom) {
        paddingTop = top;
        paddingMiddle = middle;
        paddingBottom = bottom;
        return this;
    }

    /** Text colours of the selected and the other tabs. */
    public BottomTabBar setChangeColor(int selected, int normal) {
        selectedColor = selected;
        normalColor = normal;
        return this;
    }

    /** Adds a tab: its name, selected and normal icons, and the fragment it shows. */
    public BottomTabBar addTabItem(String name, int selectedIcon, int normalIcon, Class<?> fragmentClass) {
        Tab tab = new Tab(name, selectedIcon, normalIcon, fragmentClass, new TextView(getContext()));
        int index = tabs.size();
        tabs.add(tab);
        tab.view.setText(name);
        tab.view.setGravity(Gravity.CENTER);
        tab.view.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        tab.view.setPadding(0, dp(paddingTop), 0, dp(paddingBottom));
        tab.view.setCompoundDrawablePadding(dp(paddingMiddle));
        tab.view.setOnClickListener(v -> select(index));
        tabRow.addView(tab.view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        if (index == 0) {
            select(0);
        } else {
            show(tab, false);
        }
        return this;
    }

    /** Background of the tab row (a drawable or colour resource). */
    public BottomTabBar setTabBarBackgroundResource(int backgroundResource) {
        tabRow.setBackgroundResource(backgroundResource);
        return this;
    }

    /** Shows a line above the tabs. */
    public BottomTabBar isShowDivider(boolean showDivider) {
        divider.setVisibility(showDivider ? VISIBLE : GONE);
        return this;
    }

    public BottomTabBar setOnTabChangeListener(OnTabChangeListener listener) {
        this.listener = listener;
        return this;
    }

    private void select(int index) {
        if (index == current) {
            return;
        }
        current = index;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < tabs.size(); i++) {
            Tab tab = tabs.get(i);
            show(tab, i == index);
            Fragment fragment = fragmentManager.findFragmentByTag(tag(i));
            if (i == index && fragment == null) {
                fragment = fragmentManager.getFragmentFactory().instantiate(getContext().getClassLoader(), tab.fragmentClass.getName());
                transaction.add(content.getId(), fragment, tag(i));
            } else if (i == index) {
                transaction.show(fragment);
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        transaction.commitAllowingStateLoss();
        if (listener != null) {
            listener.onTabChange(index, tabs.get(index).name);
        }
    }

    private void show(Tab tab, boolean selected) {
        tab.view.setTextColor(selected ? selectedColor : normalColor);
        Drawable icon = getContext().getDrawable(selected ? tab.selectedIcon : tab.normalIcon);
        if (icon != null) {
            int width = imageWidth > 0 ? dp(imageWidth) : icon.getIntrinsicWidth();
            int height = imageHeight > 0 ? dp(imageHeight) : icon.getIntrinsicHeight();
            icon.setBounds(0, 0, Math.max(width, 0), Math.max(height, 0));
        }
        tab.view.setCompoundDrawables(null, icon, null, null);
    }

    private String tag(int index) {
        return "bottom_tab_" + index;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** Tab-change listener. */
    public interface OnTabChangeListener {
        void onTabChange(int position, String name);
    }

    private static class Tab {
        final String name;
        final int selectedIcon;
        final int normalIcon;
        final Class<?> fragmentClass;
        final TextView view;

        Tab(String name, int selectedIcon, int normalIcon, Class<?> fragmentClass, TextView view) {
            this.name = name;
            this.selectedIcon = selectedIcon;
            this.normalIcon = normalIcon;
            this.fragmentClass = fragmentClass;
            this.view = view;
        }
    }
}
