/*
 * Lists NewsBean items in a RecyclerView, one NewssView per row. The Lifecycle given to the
 * adapter is passed to every NewssView when it is created, not when it is bound. Binding passes
 * the bean and the activity to NewssView.onData. The list is a public var, so callers may replace
 * or mutate it.
 */
package com.belsato.hapseemate.ui.adapter.old

import android.view.ViewGroup

import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView

import com.belsato.hapseemate.ui.function.main.NewssView
import com.belsato.hapseemate.ui.other.BaseAC
import com.belsato.hapseemate.ui.other.BaseAdapter
import com.belsato.own.md.old.NewsBean

class NewssAdapter(
    var ac: BaseAC,
    var mates: ArrayList<NewsBean>,
    val lifecycle: Lifecycle
) :
    BaseAdapter() {

    override fun getItemCount(): Int {
        return mates.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = NewssView(ac,lifecycle)
        return Holder(view)
    }

    inner class Holder(view: NewssView) :
        RecyclerView.ViewHolder(view) {

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Guards the index: with 3 beans, position 3 is skipped instead of throwing, leaving the
        // row unbound.
        if (mates.size > 0 && mates.size > position) {
            val bean = mates.get(position)
            (holder.itemView as NewssView).onData(bean,ac)
        }
    }

}
