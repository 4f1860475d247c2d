/*
 * Shows a Vector of EventBaseBean items in a RecyclerView, one NewsView per row. Each view is
 * built in code from the activity rather than inflated from the parent. Binding hands the bean and
 * the activity to NewsView.onData.
 */
package com.belsato.hapseemate.ui.adapter.old

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.belsato.hapseemate.ui.function.main.NewsView
import com.belsato.hapseemate.ui.other.BaseAC
import com.belsato.hapseemate.ui.other.BaseAdapter
import com.belsato.own.md.old.EventBaseBean

import java.util.Vector

class NewsAdapter(
    private val ac: BaseAC,
    private var mates: Vector<EventBaseBean>)
    : BaseAdapter() {

    override fun getItemCount(): Int {
        return mates.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = NewsView(ac)
        return Holder(view)
    }

    inner class Holder(view: NewsView) :
        RecyclerView.ViewHolder(view) {

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A null slot returns before any binding, so a recycled NewsView keeps its previous
        // content.
        if (mates.get(position) == null) return

        val mate = mates.get(position)
        (holder.itemView as NewsView).onData(mate,ac)
    }

}
