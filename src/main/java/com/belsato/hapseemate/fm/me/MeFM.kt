/*
 * Adds a WeChat entry to the base me screen: once the base view exists, three WeChat views are
 * shown and a tap on the text posts a background-change event, then tries a WeChat
 * subscribe-message request, falling back to a message or a dialog.
 */
package com.belsato.hapseemate.fm.me

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.belsato.hapseemate.R
import com.belsato.hapseemate.ui.dialog.SureDialog
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox
import com.belsato.own.app.Opera
import com.belsato.own.box.CommUtil
import com.belsato.own.box.IoCtrl
import com.belsato.own.box.LogBox
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class MeFM: MeBaseFM(){

    /**
     * Only delegates to the base class, as onCreateView does.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        LogBox.v("----cn MeFM onViewCreated")

        //改变微信的显示样式
        view.findViewById<TextView>(R.id.fmMeWechat).visibility = View.VISIBLE
        view.findViewById<ImageView>(R.id.fmMeWechatIv).visibility = View.VISIBLE
        view.findViewById<ImageView>(R.id.fmMeWechatRit).visibility = View.VISIBLE

        // The event is posted before onWechat, so it goes out even when no request is sent.
        view.findViewById<TextView>(R.id.fmMeWechat).setOnClickListener {
            EventBusBox.getDefault(_mActivity).post(Opera.MainChangeBg())
            onWechat()
        }
    }


    private fun onWechat(){
        // A new API instance is created and registered on every tap.
        val api: IWXAPI = WXAPIFactory.createWXAPI(_mActivity, "YOUR_WECHAT_APP_ID",false)
        api.registerApp("YOUR_WECHAT_APP_ID")
        if (api.isWXAppInstalled) {
            // Without a network, the error string is shown and no request is sent.
            if (CommUtil.isNetworkAvailable(_mActivity)){
                val req = SubscribeMessage.Req()
                req.scene = 1000
                req.templateID = "YOUR_WECHAT_TEMPLATE_ID"
                req.reserved = ""
                api.sendReq(req)

            }else{
                IoCtrl.showMesg(_mActivity,getString(R.string.net_work_err))
            }

        } else {
            // Reached when WeChat is not installed, whatever the network state, since connectivity
            // is checked only inside the installed branch.
            SureDialog(_mActivity,0,R.string.fm_me_wechat_hint,0,-1)
        }

    }
}
