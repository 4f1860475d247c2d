/*
 * Each camera is shown as a checkbox labelled with its name. The box writes straight into that
 * camera object's isChooseMsg, so the choice lives in the list's objects and the caller reads it
 * back from them.
 */
package com.belsato.hapseemate.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.belsato.hapseemate.R
import com.belsato.own.md.mate.CameraMate

/**
 * The cameras whose messages may be shown; a ticked box sets the camera's isChooseMsg.
 */
class MsgChooseAdapter(private val cameras: List<CameraMate>) :
    RecyclerView.Adapter<MsgChooseAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val check: CheckBox = view.findViewById(R.id.tv_choose)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_msg_device_choose, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val camera = cameras[position]
        // The old listener is removed before isChecked is set. Otherwise a recycled row's previous
        // listener would fire and write this row's state into the camera it showed before.
        holder.check.setOnCheckedChangeListener(null)
        holder.check.text = camera.name
        holder.check.isChecked = camera.isChooseMsg
        holder.check.setOnCheckedChangeListener { _, isChecked ->
            camera.isChooseMsg = isChecked
        }
    }

    override fun getItemCount(): Int = cameras.size
}
