/*
 * Handles the reply to a news query for NewsFM. On status 200 it replaces or extends fm.news,
 * refreshes the adapter and decides whether the list may load more. The clean flag separates a
 * fresh load, which clears the list, from a next-page load, which appends.
 */
package com.belsato.hapseemate.fm.news

import android.view.View
import android.widget.LinearLayout

import com.android.volley.VolleyError
import com.belsato.hapseemate.R
import com.belsato.hapseemate.ui.other.BaseRecycler
import com.belsato.own.box.LogBox
import com.belsato.own.box.tool.gone
import com.belsato.own.box.tool.visible
import com.belsato.own.md.net.NewsArray
import com.belsato.own.net.base.OneResponse

class QueryNewsEvent(val fm: NewsFM, private val clean: Boolean) : OneResponse<NewsArray>() {

    override fun onResponse(result: NewsArray) {
        // Stops if the fragment is detached, so a late reply does not touch its list or views.
        if (fm.isDetached) return
        fm.view?.findViewById<LinearLayout>(R.id.fmNewsEmptyLayout)?.gone()

        if (result.status == 200) {
            val news = result.onMates()
            LogBox.v("---请求解析size：${news.size}")

            if (clean) fm.news.clear()
            if(news.isNotEmpty()){
                fm.news.addAll(news)
                fm.newsAdapter.mates = fm.news
            }
            fm.newsAdapter.mates = fm.news

            fm.newsAdapter.notifyDataSetChanged()

            // 本页不足20条或已取完全部时视为到底
            fm.view?.findViewById<BaseRecycler>(R.id.fmNewsRecycler)?.isBottom =
                    20 > news.size || fm.news.size >= result.total

            // Only while not at the bottom is the fragment kept as moreListener to fetch the next
            // page. For example, a page of 20 with 40 of 100 loaded keeps loading, and a page of
            // 12 stops.
            if (fm.view != null && fm.view!!.findViewById<View>(R.id.fmNewsRecycler) != null &&
                    !fm.view!!.findViewById<BaseRecycler>(R.id.fmNewsRecycler).isBottom) {
                fm.view!!.findViewById<BaseRecycler>(R.id.fmNewsRecycler).moreListener = fm
            } else fm.view?.findViewById<BaseRecycler>(R.id.fmNewsRecycler)?.moreListener = null

            fm.view?.findViewById<BaseRecycler>(R.id.fmNewsRecycler)?.visible()
        }
        // Runs for any status, including non-200 replies that leave the list unchanged.
        fm.onQueryNewsComplete()
    }

    override fun onErrorResponse(error: VolleyError?) {
        if (fm.isDetached) return
        fm.onQueryNewsComplete()
    }
}
