/*
 * Adjusts an activity's window: system UI visibility flags on the decor view, the window's
 * full-screen flags, and display metrics.
 */
package com.belsato.own.box

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager

// 系统栏填充工具
object SystemUIBox {

    /**
     * 初始化工具
     */
    fun onListen(ac: Activity) {
        ac.getWindow()?.getDecorView()?.let {
            it.setOnSystemUiVisibilityChangeListener { visibility ->

            }
        }

    }

    fun onHide(ac: Activity) {
        // Sticky immersive mode hides the status and navigation bars again after a swipe shows
        // them. The layout flags keep content laid out as if the bars were absent.
        ac.getWindow()?.getDecorView()?.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    /**
     * 取消全窗口模式
     */
    fun onShow(ac: Activity) {
        // Setting this value clears every flag, including the layout flags set by onHide.
        ac.getWindow()?.getDecorView()?.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
    }

    /**
     * 整页模式下 离开该页面前
     */
    fun onStop(ac: Activity) {
        ac.getWindow()?.getDecorView()
    }

    /**
     * 全屏显示效果
     */
    fun onFullScreen(ac: Activity, full: Boolean) {
        val lp = ac.window.attributes
        if (full) {
            // The attributes must be assigned back for the flag change on lp to apply.
            lp.flags = lp.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
            ac.window.attributes = lp
            ac.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        } else {
            lp.flags = lp.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
            ac.window.attributes = lp
            ac.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        }
    }

    /**
     * 获取分辨率信息
     */
    fun onScreen(ac: Activity): DisplayMetrics {
        val dm = DisplayMetrics()
        val wm = ac.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // getMetrics can leave out system decoration such as the navigation bar, while
        // onRealScreen reports the full display.
        wm.defaultDisplay.getMetrics(dm)
        return dm
    }

    /**
     * 获取真机分辨率信息
     */
    fun onRealScreen(ac: Activity): DisplayMetrics {
        val dm = DisplayMetrics()
        ac.windowManager.defaultDisplay.getRealMetrics(dm)
        return dm
    }
}
