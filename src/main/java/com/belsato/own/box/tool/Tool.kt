/*
 * Small view and error-handling helpers: extension functions that set View visibility,
 * plain-function twins for Java callers, a try/catch wrapper that prints and swallows exceptions,
 * Toolbar title centering, and layout inflation without attaching to a parent.
 */
package com.belsato.own.box.tool

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.appcompat.widget.Toolbar

//空操作，传入的值不做处理
fun <T> TYR(content: T) {
}

///try-catch
fun handleException(code: () -> Unit) {
    // Any Exception thrown by code is printed and swallowed, so the caller continues as if it
    // succeeded.
    try {
        code()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun View.visible() {
    this.visibility = View.VISIBLE
}
fun View.gone() {
    this.visibility = View.GONE
}
fun View.invisible() {
    this.visibility = View.INVISIBLE
}

/**
 * JvmName is needed because this function and the extension of the same name would otherwise
 * compile to the same static signature.
 */
@JvmName("visibleView")
fun visible(view: View) = view.visible()

@JvmName("goneView")
fun gone(view: View) = view.gone()

@JvmName("invisibleView")
fun invisible(view: View) = view.invisible()

//toolbar标题居中
fun Toolbar.onTitleCenter() {
    val mCount = this.childCount
    for (i in 0 until mCount) {
        val child: View = this.getChildAt(i)
        if (child is TextView) {
            //拿到toolbar内置的title的view
            if (this.title == child.text) {
                child.gravity = Gravity.CENTER
                val layoutParams = Toolbar.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                )
                layoutParams.gravity = Gravity.CENTER
                child.layoutParams = layoutParams
            }
            break
        }
    }
}

///扩展函数=====================================================================
//加载布局，不附加到父布局
fun Context.inflate(@LayoutRes res: Int, parent: ViewGroup? = null): View = LayoutInflater.from(this).inflate(res, parent, false)
