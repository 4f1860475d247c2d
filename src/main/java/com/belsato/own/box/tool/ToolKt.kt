/*
 * View and Kotlin conveniences: exception swallowing around a block, visibility shortcuts,
 * centering a Toolbar title, and layout inflation from a Context.
 */
package com.belsato.own.box.tool

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar

inline fun  handleException(code: () -> Unit) {
    try {
        // Any Exception is printed and discarded, so the caller carries on after the block;
        // Throwables that are not Exceptions still propagate.
        code()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun  View.visible() {
    visibility = View.VISIBLE
}

fun  View.gone() {
    visibility = View.GONE
}

fun  View.invisible() {
    visibility = View.INVISIBLE
}

fun  Toolbar.onTitleCenter() {
    // The loop stops at the first TextView child, which is centered only if its text equals the
    // Toolbar title.
    for (index in 0 until this.childCount) {
        val child = this.getChildAt(index)
        if (child !is TextView) {
            continue
        }

        if (this.title == child.text) {
            child.gravity = Gravity.CENTER
            val params = Toolbar.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            params.gravity = Gravity.CENTER
            child.layoutParams = params
        }
        break
    }
}

/**
 * attachToRoot is false, so parent only supplies layout params and the inflated view comes back
 * unattached.
 */
fun Context.inflate(res: Int, parent: ViewGroup? = null): View = LayoutInflater.from(this).inflate(res, parent, false)

inline fun <T> TYR(content: T) {}
