/*
 * Binds a Vector of VideoMate items to a RecyclerView, creating one SaveVideoView per row with no
 * layout inflation. getItemCount reads the vector's size on every call. Binding passes the item,
 * its position, the activity and the optional from string to SaveVideoView.onData.
 */
package com.belsato.hapseemate.ui.adapter.old

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.belsato.hapseemate.ui.function.main.SaveVideoView
import com.belsato.hapseemate.ui.other.BaseAC
import com.belsato.hapseemate.ui.other.BaseAdapter
import com.belsato.own.md.mate.VideoMate

import java.util.Vector

class AlbumVideoAdapter(
    private val ac: BaseAC,
    private var mates: Vector<VideoMate>,
    private var from: String?
) :
    BaseAdapter() {

    override fun getItemCount(): Int {
        return mates.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =  SaveVideoView(ac)
        return Holder(view)
    }

    inner class Holder(view: SaveVideoView) :
        RecyclerView.ViewHolder(view) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A null entry is skipped rather than bound, so a recycled row keeps showing whatever item
        // it last held.
        if (mates.get(position) != null) {
            val mate = mates.get(position)
            (holder.itemView as SaveVideoView).onData(mate, position,ac,from)
        }
    }

}
