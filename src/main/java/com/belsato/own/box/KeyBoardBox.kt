/*
 * Shows or hides the soft keyboard through the activity's InputMethodManager, doing nothing when
 * the view is null, and can make a view hide the keyboard when it is clicked.
 */
package com.belsato.own.box

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.belsato.hapseemate.ui.other.BaseAC

/**
 * 功能介绍：键盘管理类
 */
object KeyBoardBox {
    /**
     * 隐藏键盘
     */
    fun onHide(ac: BaseAC, v: View?) {
        if (v != null) {
            // 隐藏键盘
            (ac.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(v.windowToken, 0)
        }
    }

    /**
     * 打开键盘
     */
    fun onShow(ac: BaseAC, v: View?) {
        if (v != null) {
            // 弹出键盘
            (ac.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .showSoftInput(v, 0)
        }
    }


    /**
     * 点击自动隐藏键盘
     */
    fun onAutoHide(ac: BaseAC, v: View) {
        // The hide uses the clicked view's own window token, and setting it replaces any click
        // listener already on v.
        v.setOnClickListener { onHide(ac, v) }
    }
}
