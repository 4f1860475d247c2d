/*
 * Lists Light entries in a RecyclerView, with each row drawn by a LightView. The last row uses a
 * second view type that only changes its background. A tap on a row or on its delete icon is
 * posted as an Opera.LightView event with the row's position, so the handler receives positions
 * rather than Light objects.
 */
package com.belsato.hapseemate.ui.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.belsato.hapseemate.R
import com.belsato.hapseemate.ui.function.config.LightView
import com.belsato.hapseemate.ui.other.BaseAC
import com.belsato.hapseemate.ui.other.BaseAdapter
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox
import com.belsato.own.app.Opera
import com.belsato.own.md.mate.Light
import org.jetbrains.anko.backgroundResource

class LightAdapter(private val ac: BaseAC, private var mates: ArrayList<Light>) :
    BaseAdapter() {

    override fun getItemCount(): Int {
        return mates.size
    }

    override fun getItemViewType(position: Int): Int {
        // The last position gets type 1; for example, with 3 lights, position 2 is the bottom row.
        // An empty list shows no rows.
        return if (position == mates.size - 1) 1 else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 1) {
            BottomHolder(LightView(ac))
        } else Holder(LightView(ac))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val mate: Light = mates[position]
        (holder.itemView as LightView).onData(ac, mate)
    }

    open inner class Holder(view: LightView) : RecyclerView.ViewHolder(view),
        View.OnClickListener {
        init {
            view.backgroundResource = R.color.white
            (view.findViewById<View>(R.id.mdLightDelete) as ImageView).setOnClickListener(this)
            view.setOnClickListener(this)
        }

        /**
         * The delete icon sends true and any other tap sends false. Both use layoutPosition, which
         * is the row's place at the moment it is clicked.
         */
        override fun onClick(v: View) {
            if (v.id == R.id.mdLightDelete) {
                EventBusBox.getDefault(ac as Activity)
                    .post(Opera.LightView(layoutPosition, true))
                return
            }
            EventBusBox.getDefault(ac as Activity).post(Opera.LightView(layoutPosition, false))
        }
    }

    inner class BottomHolder(view: LightView) : Holder(view) {
        init {
            // This init runs after Holder's init, so this background replaces the white one set
            // there.
            view.backgroundResource = R.drawable.shape_default_bottom
        }
    }
}
