/*
 * A RecyclerView that watches its own scrolling and reports three things to optional listeners:
 * when the last item comes into view while scrolling down, whether the summed vertical offset is
 * back at or above the start, and the direction of a clear scroll. Load-more requests are gated by
 * isForMore, which is set when loadMore fires and cleared only by onFinish, so the caller must
 * call onFinish after each load or no further request is made.
 */
package com.belsato.hapseemate.ui.other

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class BaseRecycler(context: Context, attrs: AttributeSet) : RecyclerView(context, attrs) {
    /**
     * When true, no load-more request is made however far the list scrolls.
     */
    @JvmField
    var isBottom: Boolean = false
    @JvmField
    var isForMore: Boolean = false
    @JvmField
    var count = 0
    @JvmField
    var topListener: OnTopListener? = null
    @JvmField
    var moreListener: OnMoreListener? = null
    @JvmField
    var showListener: OnShowListener? = null

    interface OnTopListener {
        fun atTop(top: Boolean)
    }

    interface OnMoreListener {
        fun loadMore()
    }

    interface OnShowListener {
        fun showHide(show: Boolean)
    }

    init {
        addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (moreListener != null) {
                    if (!isBottom && !isForMore) {
                        // Needs a LinearLayoutManager and a non-null adapter, or the cast or the
                        // !! throws. With 20 items, last visible position 19 meets 19 and, on a
                        // downward scroll, triggers one load.
                        val find = (layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                        if (find >= adapter!!.itemCount - 1) {
                            if (dy > 0) {
                                moreListener?.loadMore()
                                isForMore = true
                            }
                        }
                    }
                }
                if (topListener != null) {
                    count += dy
                    // Zero or below counts as at the top, for example after +120 then -120.
                    if (count <= 0) {
                        topListener?.atTop(true)
                    } else {
                        topListener?.atTop(false)
                    }
                }
                if (showListener != null) {
                    // Moves of 5 pixels or less either way call nothing, so small jitters do not
                    // toggle the listener.
                    when {
                        dy > 5 -> //常规向下
                            showListener?.showHide(false)
                        dy < -5 -> //常规向上
                            showListener?.showHide(true)
                    }
                }
            }
        })
    }

    fun onFinish() {
        isForMore = false
    }
}
