/*
 * Detects the soft keyboard showing or hiding by measuring the window's visible display frame on
 * every global layout pass of the activity's decor view. The first pass only stores a baseline
 * height. Later passes compare against it; a change larger than 200 pixels is reported as shown or
 * hidden with the size of the change, and then becomes the new baseline. Callers use the companion
 * setListener, which builds an instance and attaches the callback in one step.
 */
package com.belsato.own.box

import android.app.Activity
import android.graphics.Rect
import android.view.View

/***
 * 功能介绍：键盘弹出与隐藏的检测
 */
class KeyBoardListener(activity: Activity) {
    /**
     * 键盘状态接口
     */
    interface OnKeyBoardListener {
        /**
         * 键盘状态变化
         *
         * @param isShow 是否弹出
         * @param height 键盘高度
         */
        fun keyBoard(isShow: Boolean, height: Int)
    }

    /**
     * The decor view of the activity window, set once in init, whose tree observer drives the
     * detection.
     */
    private val rootView: View
    private var rootViewVisibleHeight = 0 //纪录根视图的显示高度

    //回调
    private var onKeyBoardBoardListener: OnKeyBoardListener? = null

    /**
     * 设置键盘状态回调
     */
    private fun setOnKeyBoardListener(onKeyBoardBoardListener: OnKeyBoardListener) {
        this.onKeyBoardBoardListener = onKeyBoardBoardListener
    }

    init {
        //获取Activity的根视图
        rootView = activity.window.decorView
        rootView.viewTreeObserver.addOnGlobalLayoutListener {
            val r = Rect()
            //获取当前根视图在屏幕上显示的大小
            rootView.getWindowVisibleDisplayFrame(r)
            val visibleHeight = r.height()
            // Zero means no pass has run yet, so the first height is stored without reporting
            // anything.
            if (rootViewVisibleHeight == 0) {
                rootViewVisibleHeight = visibleHeight
                return@addOnGlobalLayoutListener
            }
            //根视图显示高度没有变化，可以不看键盘，
            if (rootViewVisibleHeight == visibleHeight) {
                return@addOnGlobalLayoutListener
            }
            //根视图显示高度变小超过200，可以看做键盘显示了
            if (rootViewVisibleHeight - visibleHeight > 200) {
                if (onKeyBoardBoardListener != null) {
                    onKeyBoardBoardListener!!.keyBoard(true, rootViewVisibleHeight - visibleHeight)
                }
                // Moving the baseline after a report makes the later opposite change measure from
                // the reduced height.
                rootViewVisibleHeight = visibleHeight
                return@addOnGlobalLayoutListener
            }
            //根视图显示高度变大超过200，可以看做键盘隐藏了
            if (visibleHeight - rootViewVisibleHeight > 200) {
                if (onKeyBoardBoardListener != null) {
                    onKeyBoardBoardListener!!.keyBoard(false, visibleHeight - rootViewVisibleHeight)
                }
                rootViewVisibleHeight = visibleHeight
                return@addOnGlobalLayoutListener
            }
        }
    }

    companion object {
        //这个需要在需要监听键盘的Activity中直接调用
        fun setListener(activity: Activity, onKeyBoardBoardListener: OnKeyBoardListener) {
            // The instance is not kept here; only the registered layout listener holds it.
            val keyBoardListener = KeyBoardListener(activity)
            keyBoardListener.setOnKeyBoardListener(onKeyBoardBoardListener)
        }
    }
}
