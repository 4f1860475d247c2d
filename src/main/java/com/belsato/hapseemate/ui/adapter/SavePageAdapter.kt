package com.belsato.hapseemate.ui.adapter

import com.belsato.hapseemate.ui.other.BaseFM
import com.belsato.hapseemate.ui.other.fragmentation.fragment.Fragment
import com.belsato.hapseemate.ui.other.fragmentation.fragment.FragmentManager
import com.belsato.hapseemate.ui.other.fragmentation.fragment.FragmentPagerAdapter

/**
 * Fragments come from the array in order.
 */
class SavePageAdapter(manager: FragmentManager, private var fms : Array<BaseFM>) : FragmentPagerAdapter(manager, 1) {

    override fun getItem(position: Int): Fragment = fms[position]

    /**
     * The count is fixed at 2, so fms must hold at least two fragments or getItem fails.
     */
    override fun getCount(): Int = 2 // 返回切换视图总数

}
