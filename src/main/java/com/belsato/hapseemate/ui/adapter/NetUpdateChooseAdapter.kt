package com.belsato.hapseemate.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.belsato.hapseemate.R
import com.belsato.own.app.OWN
import com.belsato.own.md.net.NetVersionBean

/**
 * The cameras that have newer firmware, each with a box; a ticked box sets the camera's
 * isChooseUpdate, which the update then reads.
 */
class NetUpdateChooseAdapter(private val versions: List<NetVersionBean>) :
    RecyclerView.Adapter<NetUpdateChooseAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val check: CheckBox = view.findViewById(R.id.update_net_cb)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_net_update_choose, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val camera = OWN.own().getHost(versions[position].did)
        holder.check.setOnCheckedChangeListener(null)
        holder.check.text = camera?.name ?: versions[position].did
        holder.check.isChecked = camera?.isChooseUpdate ?: false
        holder.check.setOnCheckedChangeListener { _, isChecked ->
            camera?.isChooseUpdate = isChecked
        }
    }

    override fun getItemCount(): Int = versions.size

    /** True when at least one camera of the list is chosen. */
    fun isChooseByList(): Boolean {
        return versions.any { OWN.own().getHost(it.did)?.isChooseUpdate == true }
    }
}
