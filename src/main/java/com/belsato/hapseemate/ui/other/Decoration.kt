/*
 * Adds vertical spacing between RecyclerView items in one of three layouts chosen by mode: a gap
 * under every item, a gap above every item but the first, or a camera layout with its own top gap
 * for the first item. Sizes are read from dimension resources once at construction, and
 * getItemOffsets only applies them.
 */
package com.belsato.hapseemate.ui.other

import android.app.Activity
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.belsato.hapseemate.R
import org.jetbrains.anko.dimen

class Decoration(
    val ac: Activity,
    val mode: Int = LINEAR
) : RecyclerView.ItemDecoration() {
    @JvmField
    var marginTop = 0
    @JvmField
    var marginBottom = 0
    /**
     * Declared after marginTop and marginBottom so the CAMERA branch's assignments survive, since
     * their zero initializers run first. For CAMERA, margin is the first item's top gap.
     */
    @JvmField
    var margin = when (mode) {
        LIGHT -> ac.dimen(R.dimen.base_tiny)
        CAMERA -> {
            marginTop = ac.dimen(R.dimen.md_camera_top)
            marginBottom = ac.dimen(R.dimen.md_camera_bottom)
            ac.dimen(R.dimen.md_camera_top_init)
        }
        LINEAR -> ac.dimen(R.dimen.base_tiny_half)
        else -> ac.dimen(R.dimen.base)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Modes other than the three constants leave outRect unchanged, so no spacing is added.
        when (mode) {
            LINEAR -> {
                outRect.top = 0
                outRect.bottom = margin
                outRect.left = 0
                outRect.right = 0
            }

            LIGHT -> {
                if (parent.getChildAdapterPosition(view) == 0) outRect.top =
                    0
                else outRect.top = margin
                outRect.bottom = 0
                outRect.left = 0
                outRect.right = 0
            }

            CAMERA -> {
                if (parent.getChildAdapterPosition(view) == 0) outRect.top =
                    margin
                else outRect.top = marginTop
                outRect.bottom = marginBottom
                outRect.left = 0
                outRect.right = 0
            }
        }
    }

    companion object {
        const val LINEAR = 0
        const val CAMERA = 1
        const val LIGHT = 2
    }
}
