/*
 * Builds one list row for a saved video record: camera name, capture time, a Glide-loaded
 * thumbnail, an icon for the camera kind and a selection checkbox. onData binds a VideoMate and
 * wires the click listeners, and each listener acts on the record passed to that call. The
 * record's isCheckOrVisi holds the row state (-1 checkbox hidden, 0 unchecked, 1 checked), so
 * selection comes back when the row is bound again. When the checkbox is visible, clicks toggle
 * that state and post Opera.SaveSelect(1) through EventBusBox; otherwise they start
 * VideoPalyActivity with the position and the from string.
 */
package com.belsato.hapseemate.ui.function.main

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bumptech.glide.Glide
import com.belsato.hapseemate.R
import com.belsato.hapseemate.ac.VideoPalyActivity
import com.belsato.hapseemate.ui.other.BaseAC
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox
import com.belsato.own.app.Opera
import com.belsato.own.box.LogBox
import com.belsato.own.box.tool.gone
import com.belsato.own.box.tool.visible
import com.belsato.own.md.mate.VideoMate
import kotlinx.android.synthetic.main.md_save_video.view.*
import org.jetbrains.anko.imageResource
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SaveVideoView(context: Context) : FrameLayout(context) {

    init {
        LayoutInflater.from(context).inflate(R.layout.md_save_video, this)
        layoutParams =
            LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun onData(data: VideoMate, position: Int, ac: BaseAC, from: String?) {
        LogBox.v("--$data")
        mdSaveVideoCameraName.text = data.camName
        // data.time is read as epoch milliseconds and shown as year/month/day, two spaces, then
        // 24-hour time.
        mdSaveVideoTime.text =
            SimpleDateFormat("yyyy/MM/dd  HH:mm:ss", Locale.CHINA).format(Date(data.time))
        // Mode 0 loads the thumbnail from the in-memory bitmap and any other mode from the file
        // path; both show the placeholder while loading and the fallback picture on failure.
        if (data.mode == 0) {
            Glide.with(ac).load(data.bitmap)
                .placeholder(R.color.black05)
                .error(R.mipmap.md_save_video_pic)
                .into(mdSaveVideoPic)
        } else {
            Glide.with(ac).load(data.path)
                .placeholder(R.color.black05)
                .error(R.mipmap.md_save_video_pic)
                .into(mdSaveVideoPic)
        }
        // The picture gets its own listener with the same logic as the row listener below, so a
        // tap on either behaves the same: the checkbox's visibility decides between toggling
        // selection and opening playback.
        mdSaveVideoPic.setOnClickListener {
            if (mdSaveVideoCheck.visibility == View.VISIBLE) {
                if (mdSaveVideoCheck.isChecked) {
                    data.isCheckOrVisi = 0
                    mdSaveVideoCheck.isChecked = false
                } else {
                    data.isCheckOrVisi = 1
                    mdSaveVideoCheck.isChecked = true
                }
                // Posted after the record is updated, so a receiver that counts the checked
                // records sees the new state.
                EventBusBox.getDefault(ac).post(Opera.SaveSelect(1))
            } else {
                val saveIntent = Intent(ac, VideoPalyActivity::class.java)
                saveIntent.putExtra("postion", position)
                saveIntent.putExtra("from", from)
                ac.startActivity(saveIntent)
            }
        }
        // Mode 1 shows the cloud icon whatever the type. For other modes only types 0 and 1 set an
        // icon, so any other type keeps whatever image the view already had.
        if (data.mode == 1) {
            mdSaveVideoCamera.imageResource = R.mipmap.ic_save_video_cloud
        } else {
            if (data.type == 0) {
                mdSaveVideoCamera.imageResource = R.mipmap.ic_save_video_normal
            } else if (data.type == 1) {
                mdSaveVideoCamera.imageResource = R.mipmap.ic_save_video_battery
            }
        }
        // Values other than -1, 0 and 1 leave the checkbox as it was.
        when (data.isCheckOrVisi) {
            0 -> {
                mdSaveVideoCheck.isChecked = false
                mdSaveVideoCheck.visible()
            }
            1 -> {
                mdSaveVideoCheck.isChecked = true
                mdSaveVideoCheck.visible()
            }
            -1 -> {
                mdSaveVideoCheck.isChecked = false
                mdSaveVideoCheck.gone()
            }
        }
        // The CheckBox has already flipped its own state when this runs, so isChecked is the new
        // value and is copied into the record.
        mdSaveVideoCheck.setOnClickListener {
            if (mdSaveVideoCheck.isChecked) {
                data.isCheckOrVisi = 1
            } else {
                data.isCheckOrVisi = 0
            }
            EventBusBox.getDefault(ac).post(Opera.SaveSelect(1))
        }
        this.setOnClickListener {
            if (mdSaveVideoCheck.visibility == View.VISIBLE) {
                if (mdSaveVideoCheck.isChecked) {
                    data.isCheckOrVisi = 0
                    mdSaveVideoCheck.isChecked = false
                } else {
                    data.isCheckOrVisi = 1
                    mdSaveVideoCheck.isChecked = true
                }
                EventBusBox.getDefault(ac).post(Opera.SaveSelect(1))
            } else {
                val saveIntent = Intent(ac, VideoPalyActivity::class.java)
                saveIntent.putExtra("postion", position)
                saveIntent.putExtra("from", from)
                ac.startActivity(saveIntent)
            }
        }
    }
}
