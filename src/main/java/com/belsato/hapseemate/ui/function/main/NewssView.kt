/*
 * Renders one message entry as a row: `onData` fills the time, device name, an event
 * text/colour/icon chosen by `etype`, an optional picture and a selection checkbox from a
 * `NewsBean`. It also installs click handlers that write the selection back into that same bean
 * and post `Opera` events through `EventBusBox`. Picture clicks either open the picture enlarged
 * or, in one case, show a dialog leading to `CloudJumpActivity`. Every listener is set again on
 * each `onData` call, so a reused row always acts on the bean it was last bound to.
 */
package com.belsato.hapseemate.ui.function.main

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.lifecycle.Lifecycle

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.belsato.hapseemate.R
import com.belsato.hapseemate.ac.BannerLargenAC
import com.belsato.hapseemate.ac.CloudJumpActivity
import com.belsato.hapseemate.ui.dialog.old.DialogMesg
import com.belsato.hapseemate.ui.other.BaseAC
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox
import com.belsato.own.app.OWN
import com.belsato.own.app.Opera
import com.belsato.own.box.DateTool
import com.belsato.own.box.LogBox
import com.belsato.own.box.tool.gone
import com.belsato.own.box.tool.visible
import com.belsato.own.md.mate.CameraMate
import com.belsato.own.md.old.NewsBean

import java.util.Date

import kotlinx.android.synthetic.main.item_news.view.*

@SuppressLint("ViewConstructor")
class NewssView(context: Context, val lifecycle: Lifecycle): FrameLayout(context) {
    init {
        LayoutInflater.from(context).inflate(R.layout.item_news,this)
        // The row is given full width and content height before any parent adds it.
        this.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT)
    }

    // Binds `data` into the inflated children; it must run after `init` has inflated `item_news`,
    // since every child reference comes from that layout.
    fun onData(data: NewsBean, ac: BaseAC) {
        LogBox.v("---:$data")
        // The host is looked up once per bind and captured by the picture click handler below; a
        // later change in `OWN` is not seen until the row is bound again.
        var mCameraBean : CameraMate? = OWN.own().getHost(data.did)
        var time = data.msgTime.toLong()
        // The timestamp goes through `DateTool` twice, and `mdNewsHint` is written only when both
        // steps return non-null; otherwise it keeps its previous text.
        var zone = DateTool.formatUTCDate(Date(time))
        zone?.let {
            var time = DateTool.parseUTCText(zone)
            time?.let {
                mdNewsHint!!.text=time
            }
        }
        // `isEmpty` is true for both null and "", so `dname` is shown whenever `dsname` is
        // missing.
        if (TextUtils.isEmpty(data.dsname)){
            tv_did_name!!.text = data.dname
        }else{
            tv_did_name!!.text = data.dsname
        }
        // Each `etype` sets text, colour and icon together, so all three stay consistent; any
        // unlisted value falls back to the same look as 4.
        when(data.etype){

            4->{
                mdNewsContent!!.text = context.getString(R.string.msg_move_hint)
                mdNewsContent!!.setTextColor(Color.parseColor("#2ABDA0"))
                mdNewsPics!!.setImageResource(R.mipmap.ic_msg_move)
            }
            5->{
                mdNewsContent!!.text = context.getString(R.string.msg_battery_low)
                mdNewsContent!!.setTextColor(Color.parseColor("#FF4C30"))
                mdNewsPics!!.setImageResource(R.mipmap.ic_msg_low_battery)
            }
            6->{
                mdNewsContent!!.text = context.getString(R.string.msg_battery_full)
                mdNewsContent!!.setTextColor(Color.parseColor("#00D12E"))
                mdNewsPics!!.setImageResource(R.mipmap.ic_msg_man)
            }
            7->{
                mdNewsContent!!.text = context.getString(R.string.msg_type_person)
                mdNewsContent!!.setTextColor(Color.parseColor("#2ABDA0"))
                mdNewsPics!!.setImageResource(R.mipmap.ic_msg_youren)
            }
            8->{
                mdNewsContent!!.text = context.getString(R.string.msg_type_face)
                mdNewsContent!!.setTextColor(Color.parseColor("#2ABDA0"))
                mdNewsPics!!.setImageResource(R.mipmap.ic_msg_renlian)
            }
            9->{
                mdNewsContent!!.text = context.getString(R.string.epd_ling_ling)
                mdNewsContent!!.setTextColor(Color.parseColor("#FF4C30"))
                mdNewsPics!!.setImageResource(R.mipmap.ic_msg_fbj)
            }
            11->{
                mdNewsContent!!.text = context.getString(R.string.call_request)+"!"
                mdNewsContent!!.setTextColor(Color.parseColor("#2ABDA0"))
                mdNewsPics!!.setImageResource(R.mipmap.ic_msg_calling)
            }
            12->{
                mdNewsContent!!.text = context.getString(R.string.smoke_alarm)+"!"
                mdNewsContent!!.setTextColor(Color.parseColor("#FF4C30"))
                mdNewsPics!!.setImageResource(R.mipmap.ic_msg_ygbj)
            }
            13->{
                mdNewsContent!!.text = context.getString(R.string.gas_alarm)+"!"
                mdNewsContent!!.setTextColor(Color.parseColor("#FF4C30"))
                mdNewsPics!!.setImageResource(R.mipmap.ic_msg_mgbj)
            }
            14 -> {
                mdNewsContent!!.text = context.getString(R.string.call_video)+"!"
                mdNewsContent!!.setTextColor(Color.parseColor("#2ABDA0"))
                mdNewsPics!!.setImageResource(R.mipmap.ic_video_call_msg)
            }
            else -> {
                mdNewsContent!!.text = context.getString(R.string.msg_move_hint)
                mdNewsContent!!.setTextColor(Color.parseColor("#2ABDA0"))
                mdNewsPics!!.setImageResource(R.mipmap.ic_msg_move)
            }

        }

        // `-1` hides the checkbox, `0` shows it unchecked, and `1` shows it checked; any other
        // value leaves the checkbox as the previous bind set it.
        when(data.isCheckOrVisi){
            -1    -> {
                mdNewsCheck!!.isChecked = false
                mdNewsCheck.gone()
            }
            0     -> {
                mdNewsCheck!!.isChecked = false
                mdNewsCheck.visible()
            }
            1     -> {
                mdNewsCheck!!.isChecked = true
                mdNewsCheck.visible()
            }
        }

        if( !TextUtils.isEmpty(data.imgPath)){
            iv_img.setVisibility(View.VISIBLE)
            // The GIF check is a case-sensitive suffix match, so only "gif" or "GIF" endings load
            // as animated. Both branches skip Glide's disk cache.
            if (data.imgPath.endsWith("gif") || data.imgPath.endsWith("GIF")) {
                Glide.with(iv_img).asGif()
                    .load(data.imgPath)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(iv_img)
            } else {
                Glide.with(iv_img)
                    .load(data.imgPath)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(iv_img)

            }
        }else{
            iv_img.setVisibility(View.GONE)
        }


        // Enlarges the picture unless all of these hold: a host is known, `etype` is neither 5 nor
        // 6, `cloudstatus` is "-2", and the host is not shared. For example, `etype` 4 with
        // `cloudstatus` "-2" on an owned host shows the dialog instead. Without a picture path, a
        // click does nothing.
        iv_img.setOnClickListener({
            LogBox.v("----点击banner，bean:" + mCameraBean)
            if (mCameraBean == null) {
                if (!TextUtils.isEmpty(data.imgPath)) {
                    LogBox.v("----点击放大")
                    toImfLarge(data.imgPath)
                }
            } else {
                if (!TextUtils.isEmpty(data.imgPath)) {
                    if (data.etype == 5 || data.etype == 6) {
                        LogBox.v("----点击放大")
                        toImfLarge(data.imgPath)
                    } else {
                        if (mCameraBean!!.cloudstatus == "-2") {
                            LogBox.v("----点击放大")
                            if (mCameraBean!!.isShareDevice) {
                                toImfLarge(data.imgPath)
                            } else {
                                var mesg=DialogMesg()
                                mesg.showDialog(context,
                                    context!! .getText(R.string.dialog_hint).toString(),
                                    context!!.getString(R.string.host_list_cloud_unact),
                                    context!! .getText(R.string.cancel).toString(),
                                    context!! .getText(R.string.ok).toString() ,
                                    View.OnClickListener {mesg!!.dismissDialog() },
                                    View.OnClickListener {
                                        mesg!!.dismissDialog()
                                        // `mCameraBean` is non-null on this branch, which
                                        // satisfies the `!!` inside `gotocloud`.
                                        gotocloud(mCameraBean) })
                            }
                        } else
                        {
                            toImfLarge(data.imgPath)
                        }
                    }
                }
            }
        })
        // By the time this listener runs, the checkbox has already toggled itself, so its new
        // state is copied into the bean before listeners are told the selection changed.
        mdNewsCheck!!.setOnClickListener{
            if (mdNewsCheck!!.isChecked){
                data.isCheckOrVisi=1
            }else{
                data.isCheckOrVisi=0
            }
            EventBusBox.getDefault(ac).post(Opera.NewsSelect())
        }

        // A row click acts as a checkbox toggle only while the checkbox is visible (selection
        // mode). It flips the box by hand, keeping the box and `isCheckOrVisi` in step.
        this@NewssView.setOnClickListener{
            LogBox.v("----点击")
            if (mdNewsCheck!!.visibility==VISIBLE){
                if (mdNewsCheck!!.isChecked){
                    mdNewsCheck!!.isChecked=false
                    data.isCheckOrVisi=0
                }else{
                    mdNewsCheck!!.isChecked=true
                    data.isCheckOrVisi=1
                }
                EventBusBox.getDefault(ac).post(Opera.NewsSelect())
            }
        }
        // Only the bean id is posted; removing the entry is left to whoever receives
        // `NewsDeletebByid`.
        rl_right_delete.setOnClickListener { EventBusBox.getDefault(ac).post(Opera.NewsDeletebByid(data.id)) }



    }

    // Opens `CloudJumpActivity` with the host's `did` as the "did" extra; a null `bean` throws
    // here.
    private fun gotocloud(bean: CameraMate?) {
        val intent = Intent(context, CloudJumpActivity::class.java)
        intent.putExtra("did",bean!!.did)
        context.startActivity(intent)
    }


    // Callers check the path with `isEmpty` first, so the `!!` holds on every shown call path.
    private fun toImfLarge(path:String?) {
        var intent = Intent(context, BannerLargenAC::class.java)
        intent.putExtra("imgPath",path!!)
        context.startActivity(intent)
    }
}
