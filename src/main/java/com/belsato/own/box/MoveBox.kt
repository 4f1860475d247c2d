/*
 * Plays short property animations on a view: a fade-in with a slide from the right, and vertical
 * or horizontal slides between the view's resting position and an offset of translation pixels.
 * Each slide first makes the view visible, including the hiding ones, which end with the view
 * shifted by the offset and still visible. Every animation starts at once, and nothing here
 * cancels an earlier animation on the same view.
 */
package com.belsato.own.box

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.View
import com.belsato.own.box.tool.visible

/***
 * 功能介绍：仅仅适用于控制隐藏或显示，如果切换其他平移控制，另外新建
 */
object MoveBox {

    //进场动画
    fun onTitle(v:View,time:Long = 2000){
        // The view starts 150 pixels right of its place and fully transparent. Both animations run
        // together over time milliseconds, 2000 by default, so it reaches rest and full opacity at
        // the same moment.
        val animatorMoveX =
            ObjectAnimator.ofFloat(v, "translationX", 150f, 0f)
        val animatorAlpha = ObjectAnimator.ofFloat(v, "alpha", 0f, 1f)
        val animatorSet = AnimatorSet()
        animatorSet.play(animatorMoveX).with(animatorAlpha)
        animatorSet.duration = time
        animatorSet.start()
    }

    /**
     * 上下滑出和滑入功能
     *  param1 隐藏控件
     * param2 是否显示 false表示隐藏
     * param3 是否在顶部滑入滑出，否则在底部
     */
    fun onPlay(v:View, show:Boolean, top:Boolean, translation:Int = 500, time:Long = 800){
        if (show) {
            LogBox.v("---onPlay show")
            //显示的时候是先显示在移动
            v.visible()
            // The top entry starts at minus translation, for example 500 pixels above its place,
            // and slides down to 0.
            if(top){
                //从顶部滑入
                ObjectAnimator.ofPropertyValuesHolder(
                    v,  // 为目标对象的属性做动画
                    PropertyValuesHolder.ofFloat("translationY", -1f * translation, 0f)
                ).setDuration(time).start()
            }else{
                //从底部滑入
                ObjectAnimator.ofPropertyValuesHolder(
                    v,  // 为目标对象的属性做动画
                    PropertyValuesHolder.ofFloat("translationY", 1f * translation, 0f)
                ).setDuration(time).start()
            }
        } else {//隐藏
            LogBox.v("---onPlay not show")
            // Hiding also makes the view visible so the slide-out can be seen, and the view stays
            // visible at the offset when the slide ends.
            v.visible()
            // Hiding runs from 0 to minus translation for the top and to plus translation for the
            // bottom, the reverse of the matching entry.
            if(top) {
                //顶部隐藏
                ObjectAnimator.ofPropertyValuesHolder(
                    v,  // 为目标对象的属性做动画
                    PropertyValuesHolder.ofFloat("translationY", 0f, -1f * translation)
                ).setDuration(time).start()
            }else{
                //底部隐藏
                ObjectAnimator.ofPropertyValuesHolder(
                    v,  // 为目标对象的属性做动画
                    PropertyValuesHolder.ofFloat("translationY", 0f, 1f * translation)
                ).setDuration(time).start()
            }
        }
    }

    /**
     * 左右滑出和滑入功能
     *  param1 隐藏控件
     * param2 是否显示 false表示隐藏
     * param3 是否是从右到左，否是从左到右
     */
    fun onPlayX(v:View, show:Boolean, out:Boolean, translation:Int = 500, time:Long = 800){
        if (show) {
            LogBox.v("---onPlay show")
            //显示的时候是先显示在移动
            v.visible()
            // When out is true the view enters from plus translation on the right and leaves
            // toward minus translation on the left, so a show followed by a hide carries it from
            // right to left across its place.
            if(out){
                //从右侧滑入
                ObjectAnimator.ofPropertyValuesHolder(
                    v,  // 为目标对象的属性做动画
                    PropertyValuesHolder.ofFloat("translationX", 1f * translation, 0f)
                ).setDuration(time).start()
            }else{
                //从左侧滑入
                ObjectAnimator.ofPropertyValuesHolder(
                    v,  // 为目标对象的属性做动画
                    PropertyValuesHolder.ofFloat("translationX", -1f * translation, 0f)
                ).setDuration(time).start()
            }
        } else {//隐藏
            LogBox.v("---onPlay not show")
            v.visible()
            // When out is false the exit goes right to plus translation, mirroring the entry from
            // the left.
            if(out) {
                //向左侧滑出
                ObjectAnimator.ofPropertyValuesHolder(
                    v,  // 为目标对象的属性做动画
                    PropertyValuesHolder.ofFloat("translationX", 0f, -1f * translation)
                ).setDuration(time).start()
            }else{
                //向右侧滑出
                ObjectAnimator.ofPropertyValuesHolder(
                    v,  // 为目标对象的属性做动画
                    PropertyValuesHolder.ofFloat("translationX", 0f, 1f * translation)
                ).setDuration(time).start()
            }
        }
    }
}
