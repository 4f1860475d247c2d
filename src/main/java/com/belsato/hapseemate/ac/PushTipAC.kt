/*
 * Guides the user to turn on notifications for the app: help texts and pictures are picked by a
 * stored preference and by whether the locale is China, and the next button opens the system
 * notification settings. When the user comes back with notifications enabled, onResume restarts
 * push through PushManager. If the "did" extra names a low-power camera, the activity also keeps a
 * P2P link to it. IpCamManager callbacks become Messages for the handler, where a message whose
 * what is 2 starts the keepAliveRun loop. Going into the background disconnects the camera, and
 * the next onResume reconnects it.
 */
package com.belsato.hapseemate.ac

import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Html
import android.text.TextUtils

import androidx.core.app.NotificationManagerCompat

import com.belsato.hapseemate.R
import com.belsato.hapseemate.ui.dialog.old.ProgressDialogMesg
import com.belsato.hapseemate.ui.other.BaseAC
import com.belsato.own.app.OWN
import com.belsato.own.box.AppUtil
import com.belsato.own.box.DeviceConnectUtil
import com.belsato.own.box.DeviceUtil
import com.belsato.own.box.IoCtrl
import com.belsato.own.box.LanguageBox
import com.belsato.own.box.LogBox
import com.belsato.own.box.PreferBox
import com.belsato.own.box.ThreadManager
import com.belsato.own.md.mate.CameraMate
import com.belsato.pushutils.PushManager
import com.ixrelor.ipcam.lib.control.IpCamInterFace
import com.ixrelor.ipcam.lib.control.IpCamManager
import com.ixrelor.ipcam.lib.control.LanSearchData
import com.ixrelor.ipcam.lib.control.P2p_Action_Response
import com.ixrelor.ipcam.lib.util.CMDUtil
import com.gyf.immersionbar.ImmersionBar

import java.lang.reflect.Method
import java.util.ArrayList

import kotlinx.android.synthetic.main.ac_push_tip.*

import org.jetbrains.anko.imageResource
import org.jetbrains.anko.textResource

class PushTipAC : BaseAC(), IpCamInterFace {

    /**
     * Process-wide manager fetched in onCreate, with this activity registered as its listener
     * until onDestroy.
     */
    private var m_IpCamManager: IpCamManager? = null
    private var progress_dialog: ProgressDialogMesg? = null
    private var hostDevBean: CameraMate? = null
    /**
     * Set to true when the camera was disconnected because the app was in the background; onResume
     * reconnects once and clears it.
     */
    private var isBackground = false
    private val ALIVE_VALUE = 60
    private var DID: String? = null
    /**
     * Set when the settings screen is opened, so onResume restarts push only after returning from
     * it, and only once.
     */
    private var isGoPushSet = false

    override fun onCreate() {
        setContentView(R.layout.ac_push_tip)
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColorInt(Color.parseColor("#2abda0"))
                .navigationBarColorInt(Color.BLACK)
                .autoDarkModeEnable(true)
                .init()

        acPushTipTitle.onData(R.string.ac_push_tip_title)
        acPushTipTitle.onBack(this)
        acPushTipTextZero.text = Html.fromHtml(getString(R.string.ac_push_tip_text_zero))
        acPushTipNext.setOnClickListener { onPushSet() }

        if (PreferBox.getInt("p_push_using") != -1) {
            acPushTipTextOne.textResource = R.string.ac_push_tip_text_one_other
            acPushTipTextFour.text = Html.fromHtml(getString(R.string.ac_push_tip_text_four_other))
            acPushTipTextFive.text = Html.fromHtml(getString(R.string.ac_push_tip_text_third_other))
            acPushTipPicOne.imageResource = R.mipmap.ac_push_tip_two
        } else {
            acPushTipTextFour.text = Html.fromHtml(getString(R.string.ac_push_tip_text_four))
            acPushTipTextFive.text = Html.fromHtml(getString(R.string.ac_push_tip_text_five))
        }
        if (LanguageBox.isChina()) {
            acPushTipPicZero.imageResource = R.mipmap.ac_push_tip_zero
            acPushTipPicOne.imageResource = R.mipmap.ac_push_tip_one
            acPushTipPicTwo.imageResource = R.mipmap.ac_push_tip_two
        } else {
            acPushTipPicZero.imageResource = R.mipmap.ac_push_tip_zero_en
            acPushTipPicOne.imageResource = R.mipmap.ac_push_tip_one_en
            acPushTipPicTwo.imageResource = R.mipmap.ac_push_tip_two_en
        }
        m_IpCamManager = IpCamManager.getInstance()
        m_IpCamManager!!.setIpCamInterFace(this)
        // The apply block stores the extra into DID even when it is empty; the host lookup runs
        // only for a non-empty id.
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("did").apply { DID = this })) {
            hostDevBean = OWN.own().getHost(DID)
            if (hostDevBean != null && DeviceUtil.isLowPowerCamera(hostDevBean)) {
                // Only low-power cameras get a link: the connect model is set first, then connect
                // runs on the thread pool off the main thread, and its result comes back through
                // onConnect.
                m_IpCamManager!!.setconnectmodel(hostDevBean!!.did, 126)
                ThreadManager.getThreadPollProxy().execute {
                    m_IpCamManager!!.connect(hostDevBean!!.did, hostDevBean!!.pw)
                }
            }
        }
    }

    private fun onPushSet() {
        isGoPushSet = true
        try {
            val intent = Intent()
            // Both branches use the same action and differ only in the extra keys: API 26 and up
            // uses the provider keys, older versions the app_package and app_uid pair.
            if (Build.VERSION.SDK_INT >= 26) {
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
                intent.putExtra("android.provider.extra.CHANNEL_ID", applicationInfo.uid)
            }
            if (Build.VERSION.SDK_INT < 26) {
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("app_package", packageName)
                intent.putExtra("app_uid", applicationInfo.uid)
            }
            startActivity(intent)
        } catch (e: Exception) {
            // If the notification settings screen cannot be started, fall back to the app details
            // page, and if that also fails, show the hint message.
            try {
                val intent = Intent()
                intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                intent.data = Uri.fromParts("package", packageName, null)
                startActivity(intent)
            } catch (e1: Exception) {
                IoCtrl.showMesg(this, getString(R.string.hint))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Below API 24 the reflective isNotificationEnable check is used, otherwise
        // NotificationManagerCompat; both also require isGoPushSet, which is cleared so a later
        // resume does not restart push again.
        if (Build.VERSION.SDK_INT < 24) {
            if (isNotificationEnable(this) && isGoPushSet) {
                isGoPushSet = false
                PushManager.restartPush()
            }
        } else {
            val isOpened = NotificationManagerCompat.from(this).areNotificationsEnabled()
            if (isOpened && isGoPushSet) {
                isGoPushSet = false
                PushManager.restartPush()
            }
        }
        // Reconnects after a background disconnect; the loading dialog shown when online is 2 is
        // dismissed by the handler once a message with what 2 arrives.
        if (hostDevBean != null && DeviceUtil.isLowPowerCamera(hostDevBean) && isBackground) {
            isBackground = false
            ThreadManager.getThreadPollProxy().execute { m_IpCamManager!!.connect(hostDevBean!!.did, hostDevBean!!.pw) }
            if (hostDevBean!!.online == 2) {
                progress_dialog = ProgressDialogMesg(this, 1, getText(R.string.dialog_loading).toString(), true)
                progress_dialog!!.show()
            }
        }
    }

    override fun onDestroy() {
        if (hostDevBean != null && DeviceUtil.isLowPowerCamera(hostDevBean)) {
            // Stops the keep-alive chain so it does not keep posting after the activity is gone,
            // then unregisters from IpCamManager.
            handler?.removeCallbacks(keepAliveRun)
        }
        m_IpCamManager?.removeIpCamInterFace(this)
        super.onDestroy()
    }

    override fun onPause() {
        if (hostDevBean != null && DeviceUtil.isLowPowerCamera(hostDevBean)) {
            // The check runs 5000 ms after the pause, so only AppUtil.isBackground's answer at
            // that moment decides whether the camera is disconnected.
            handler?.postDelayed({
                if (AppUtil.isBackground(applicationContext)) {
                    isBackground = true
                    DeviceConnectUtil.keepDisConnect(m_IpCamManager, hostDevBean)
                }
            }, 5000)
        }
        super.onPause()
    }

    // Sends a keep-alive command to a low-power camera while the app is in the foreground
    var keepAliveRun: Runnable = object : Runnable {
        // Each foreground run sends the request with ALIVE_VALUE 60 and reposts itself after (60 -
        // 5) * 1000 = 55000 ms, five seconds before the 60 it sent runs out.
        override fun run() {
            if (!AppUtil.isBackground(applicationContext)) {
                LogBox.v("-----云存储界面，下发60s保活指令")
                isBackground = false
                m_IpCamManager!!.sendCmd(CMDUtil.deviceKeepAliveReq(hostDevBean!!.did, ALIVE_VALUE))
                handler.postDelayed(this, ((ALIVE_VALUE - 5) * 1000).toLong())
            } else {
                // In the background the chain is not reposted; it starts again only when the
                // handler receives another message with what 2.
                isBackground = true
                DeviceConnectUtil.keepDisConnect(m_IpCamManager, hostDevBean, 2)
            }
        }
    }

    /**
     * Handler() binds to the looper of the thread that builds the activity, so messages sent from
     * the IpCamManager callbacks are handled on that thread.
     */
    val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {

            val bundle = msg.data
            val resp = bundle.getByteArray("resp")
            val did = bundle.getString("did")

            // Messages for ids unknown to OWN are dropped; the branch below acts on hostDevBean,
            // not on the message's did.
            if (OWN.own().getHost(did) == null) return
            if (msg.what == 2) {
                // Removing before posting keeps a single keep-alive chain even when several
                // messages with what 2 arrive.
                if (DeviceUtil.isLowPowerCamera(hostDevBean) && keepAliveRun != null) {
                    removeCallbacks(keepAliveRun)
                    post(keepAliveRun)
                    if (progress_dialog != null) {
                        progress_dialog!!.dismiss()
                        progress_dialog = null
                    }
                }
            }
        }
    }

    /**
     * 判断手机是否开启了通知/推送
     */
    private fun isNotificationEnable(_mActivity: Context): Boolean {
        // Reflectively calls AppOpsManager.checkOpNoThrow with OP_POST_NOTIFICATION for this app's
        // uid and package and compares the mode with MODE_ALLOWED.
        val AppOpsMgr = _mActivity.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val appInfo = _mActivity.applicationInfo
        val pkg = _mActivity.applicationContext.packageName
        val uid = appInfo.uid
        val appOpsMgrClass: Class<*>
        var checkOpNoThrowMethod: Method? = null
        try {
            appOpsMgrClass = Class.forName(AppOpsManager::class.java.name)
            checkOpNoThrowMethod = appOpsMgrClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String::class.java)
            val opPostNotificationValue = appOpsMgrClass.getDeclaredField("OP_POST_NOTIFICATION")
            val value = opPostNotificationValue.get(Int::class.javaPrimitiveType) as Int
            val result = checkOpNoThrowMethod!!.invoke(AppOpsMgr, value, uid, pkg) as Int
            return result == AppOpsManager.MODE_ALLOWED
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return true
    }

    /**
     * Forwards ret_Connect as the message's what with a null "resp"; a null response sends
     * nothing.
     */
    override fun onConnect(p2p_action_response: P2p_Action_Response?) {
        if (p2p_action_response != null) {
            val did = p2p_action_response.did
            val bundle = Bundle()
            bundle.putString("did", did)
            bundle.putByteArray("resp", null)
            val message = handler.obtainMessage()
            message.what = p2p_action_response.ret_Connect
            message.data = bundle
            handler.sendMessage(message)
        }
    }

    /**
     * The first element of ioCtrlType becomes what and the command payload travels in "resp",
     * though the handler acts only on what.
     */
    override fun onCmdIn(p2p_action_response: P2p_Action_Response?) {
        if (p2p_action_response != null) {
            val ret_CmdIn = p2p_action_response.ret_CmdIn
            val resp = ret_CmdIn.data
            val msgType = ret_CmdIn.ioCtrlType
            val did = p2p_action_response.did
            val bundle = Bundle()
            bundle.putString("did", did)
            bundle.putByteArray("resp", resp)
            val message = handler.obtainMessage()
            message.what = msgType[0]
            message.data = bundle
            handler.sendMessage(message)
        }
    }

    /**
     * This callback, LAN search and video are required by IpCamInterFace but do nothing here.
     */
    override fun onCmdOut(p2p_action_response: P2p_Action_Response?) {

    }

    override fun onLanSearch(arrayList: ArrayList<LanSearchData>?) {

    }

    override fun onVideo(p2p_action_response: P2p_Action_Response?) {

    }

}
