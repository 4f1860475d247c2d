/*
 * Presents the fragments of the given array as view pager pages, and only the current page's
 * fragment is resumed.
 */
package com.belsato.hapseemate.ui.adapter

import com.belsato.hapseemate.ui.other.BaseFM
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class SavePageAdapter(manager: FragmentManager, private var fms : Array<BaseFM>) : FragmentPagerAdapter(manager, 1) {

    override fun getItem(position: Int): Fragment = fms[position]

    /**
     * The array needs at least two fragments, and any beyond the second are never shown.
     */
    override fun getCount(): Int = 2 // 返回切换视图总数

}
