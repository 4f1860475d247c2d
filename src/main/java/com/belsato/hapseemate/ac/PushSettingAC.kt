/*
 * Shows the push-setting screen for one camera, chosen by the "did" intent extra, and keeps that
 * camera's link up only while the app is in the foreground, for cameras that DeviceUtil reports as
 * low-power. IpCamManager callbacks from onConnect and onCmdIn are packed into Bundles and posted
 * to handler. On a connect result of 2, handler restarts keepAliveRun and closes the loading
 * dialog. keepAliveRun keeps rescheduling itself while the app is visible and disconnects once it
 * is not. The isBackground flag, set by onPause's delayed check or by keepAliveRun, is what lets
 * onResume reconnect.
 */
package com.belsato.hapseemate.ac

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import com.belsato.hapseemate.R
import com.belsato.hapseemate.fm.me.PushSettingFM
import com.belsato.hapseemate.ui.dialog.old.ProgressDialogMesg
import com.belsato.hapseemate.ui.other.BaseAC
import com.belsato.own.app.OWN
import com.belsato.own.box.AppUtil
import com.belsato.own.box.DeviceConnectUtil
import com.belsato.own.box.DeviceUtil
import com.belsato.own.box.LogBox
import com.belsato.own.box.ThreadManager
import com.belsato.own.md.mate.CameraMate
import com.ixrelor.ipcam.lib.control.IpCamInterFace
import com.ixrelor.ipcam.lib.control.IpCamManager
import com.ixrelor.ipcam.lib.control.LanSearchData
import com.ixrelor.ipcam.lib.control.P2p_Action_Response
import com.ixrelor.ipcam.lib.util.CMDUtil
import com.google.zxing.activity.GGGGUtil
import com.gyf.immersionbar.ImmersionBar
import java.util.ArrayList

class PushSettingAC : BaseAC(), IpCamInterFace {
    private var ipCamManager: IpCamManager? = null
    private var hostDevBean: CameraMate? = null
    private var isBackground = false
    private var progressDialog: ProgressDialogMesg? = null
    /**
     * Holds the device id read from the intent. It is also the key for looking up hostDevBean.
     */
    private var DID: String? = null

    override fun onCreate() {
        setContentView(R.layout.ac_push_setting)
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarColorInt(Color.parseColor("#2abda0"))
            .navigationBarColorInt(-16777216).autoDarkModeEnable(true).init()

        ipCamManager = IpCamManager.getInstance()
        // This activity registers itself as the listener, so connect and command results arrive in
        // onConnect and onCmdIn. onDestroy unregisters it.
        ipCamManager?.setIpCamInterFace(this)

        hostDevBean?.let {
            if (GGGGUtil.isGGGGType(it.dev_type)) {
                ipCamManager!!.setconnectmodel(it.did, 94)
            }
        }

        // The extra is copied into DID as it is checked. If there is no intent or the id is empty,
        // hostDevBean stays null and every later lifecycle hook skips its device work.
        if (intent == null || TextUtils.isEmpty(intent.getStringExtra("did").also { DID = it })) {
            return
        }

        hostDevBean = OWN.own().getHost(DID)

        hostDevBean?.let {
            if (DeviceUtil.isLowPowerCamera(it)) {
                if (GGGGUtil.isGGGGType(it.dev_type)) ipCamManager!!.setconnectmodel(it.did, 94)
                else ipCamManager!!.setconnectmodel(it.did, 126)
                // The connect runs on a pool thread. The lambda reads hostDevBean again when it
                // runs, not the value captured by let.
                ThreadManager.getThreadPollProxy().execute { ipCamManager!!.connect(hostDevBean!!.did, hostDevBean!!.pw) }
            }
        }
    }

    override fun onResume() {
        hostDevBean?.let {
            // This reconnects only if the app was found in the background after the last pause, so
            // a short trip away from the activity leaves the link alone.
            if (DeviceUtil.isLowPowerCamera(it) && isBackground) {
                isBackground = false
                ThreadManager.getThreadPollProxy().execute { ipCamManager!!.connect(hostDevBean!!.did, hostDevBean!!.pw) }
                // When online is 2, a loading dialog is shown. handler closes it once the connect
                // result arrives.
                if (it.online == 2) {
                    progressDialog = ProgressDialogMesg(
                        this, 1,
                        this.getText(com.belsato.hapseemate.R.string.dialog_loading).toString(),
                        true
                    )
                    progressDialog?.show()
                }
            }
        }

        super.onResume()
    }

    override fun onData() {
        loadRootFragment(R.id.acPushSettingLayout, PushSettingFM.newInstance())
    }

    /**
     * The keep-alive value sent to the device. keepAliveRun uses it to set the resend interval.
     */
    private val ALIVE_VALUE = 60
    override fun onDestroy() {
        hostDevBean?.let {
            if (DeviceUtil.isLowPowerCamera(it) && handler != null && keepAliveRun != null)
                handler.removeCallbacks(keepAliveRun)
        }

        ipCamManager?.removeIpCamInterFace(this)

        super.onDestroy()
    }

    override fun onPause() {
        hostDevBean?.let {
            //判断是否是低功耗的IPC，如果是，超过5妙放入后台，则断开连接
            if (DeviceUtil.isLowPowerCamera(it)) {
                // The check runs 5000 ms after the pause, so a quick switch between screens does
                // not break the link.
                handler?.postDelayed({
                    val isBack = AppUtil.isBackground(applicationContext)
                    if (isBack) {
                        isBackground = true
                        DeviceConnectUtil.keepDisConnect(ipCamManager, hostDevBean)
                    }
                }, 5000)
            }
        }


        super.onPause()
    }

    override fun onConnect(p2p_action_response: P2p_Action_Response?) {
        if (p2p_action_response == null) return
        val did = p2p_action_response.did
        val bundle = Bundle()
        bundle.putString("did", did)
        // A connect result has no payload. Only the did and the code in what matter here.
        bundle.putByteArray("resp", null)
        val m = handler.obtainMessage()
        m.what = p2p_action_response.ret_Connect
        m.data = bundle
        handler.sendMessage(m)
    }

    override fun onCmdIn(p2p_action_response: P2p_Action_Response?) {
        if (p2p_action_response == null) return
        val ret_CmdIn = p2p_action_response.ret_CmdIn
        val data = ret_CmdIn.data
        val ioCtrlType = ret_CmdIn.ioCtrlType
        val did = p2p_action_response.did
        val bundle = Bundle()
        bundle.putString("did", did)
        bundle.putByteArray("resp", data)
        val m = handler.obtainMessage()
        // The first element of ioCtrlType becomes the message code, and the raw command bytes go
        // under "resp".
        m.what = ioCtrlType[0]
        m.data = bundle
        handler.sendMessage(m)
    }

    override fun onCmdOut(p2p_action_response: P2p_Action_Response?) {}
    override fun onVideo(p2p_action_response: P2p_Action_Response?) {}

    /**
     * This is created while the activity is being built, so it is tied to that thread's looper.
     * Callbacks from the camera library are therefore handled there, together with the dialog and
     * the runnable.
     */
    val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            val bundle = msg.data
            bundle.getByteArray("resp")
            val did = bundle.getString("did")
            val devBean = OWN.own().getHost(did)
            // what == 2: the device connected, restart the keep-alive loop
            if (devBean != null && msg.what == 2) {
                if (DeviceUtil.isLowPowerCamera(devBean)) {
                    if (keepAliveRun != null) {
                        // The removal comes before the post so that repeated connect results never
                        // leave two keep-alive loops running.
                        removeCallbacks(keepAliveRun)
                        post(keepAliveRun)
                        progressDialog?.let {
                            it.dismiss()
                            progressDialog = null
                        }
                    }
                }
            }
        }
    }

    override fun onLanSearch(arrayList: ArrayList<LanSearchData>?) {
    }

    var keepAliveRun: Runnable = object : Runnable {
        override fun run() {
            if (hostDevBean == null) return
            if (!AppUtil.isBackground(applicationContext)) {
                LogBox.v("-----云存储界面，下发60s保活指令")
                isBackground = false
                ipCamManager!!.sendCmd(CMDUtil.deviceKeepAliveReq(hostDevBean!!.did, ALIVE_VALUE))
                // The next request is sent 5 s before the last one runs out: (60 − 5) × 1000 =
                // 55000 ms.
                handler.postDelayed(this, (ALIVE_VALUE - 5) * 1000L)
            } else {
                isBackground = true
                // The loop is not rescheduled on this path. It starts again only after a new
                // connect result, which reaches handler with what 2.
                DeviceConnectUtil.keepDisConnect(ipCamManager, hostDevBean, 2)
            }
        }
    }
}
