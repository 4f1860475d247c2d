/*
 * Sorts NewsBean items by id in descending order, comparing the right id against the left.
 */
package com.belsato.hapseemate.fm.news

import com.belsato.own.md.old.NewsBean

class NewsComparator : Comparator<NewsBean> {
    override fun compare(lhs: NewsBean, rhs: NewsBean): Int {
        val lhsId = lhs.getId()
        val rhsId = rhs.getId()

        //按id倒序
        return rhsId.compareTo(lhsId)
    }
}
