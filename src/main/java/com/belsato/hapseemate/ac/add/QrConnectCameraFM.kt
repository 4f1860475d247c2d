/*
 * Shows a QR code built from the SSID_PWD argument for a camera to scan, keeps the screen on and
 * bright, and then waits for the device's id to arrive by either of two paths. A worker thread
 * listens for UDP packets on port 8899, while getDidRunnable asks the server every 2 seconds using
 * relatInfo and the saved token. Whichever path yields a did first sets isstop, stops the polling
 * and clicks bt_qr_next. That click releases the socket and multicast lock and opens
 * WifiConfigSetActivity. A RESULT_OK coming back is passed up to the host activity, which then
 * finishes.
 */
package com.belsato.hapseemate.ac.add

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.belsato.hapseemate.R
import com.belsato.hapseemate.ac.QrCheckAC
import com.belsato.hapseemate.ui.dialog.old.DialoBothButtonQrMesg
import com.belsato.hapseemate.ui.dialog.old.DialogSingleButtonQrMesg
import com.belsato.hapseemate.ui.other.BaseFM
import com.belsato.own.app.Opera
import com.belsato.own.app.Power
import com.belsato.own.box.BrightnessTools
import com.belsato.own.box.DeviceUtil
import com.belsato.own.box.LogBox
import com.belsato.own.box.PreferBox
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import com.belsato.own.net.httputil.HttpSyncPostUtil

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.net.SocketException
import java.nio.charset.StandardCharsets
import java.util.Arrays
import java.util.HashMap

import kotlin.text.Charsets

import org.greenrobot.eventbus.EventBus

class QrConnectCameraFM : BaseFM(), View.OnClickListener {

    var manager: WifiManager? = null
    /**
     * Acquired in onCreate so the Wi-Fi stack delivers broadcast and multicast packets to the UDP
     * listener; released by the next-button click or in onDestroy.
     */
    var wifiLock: WifiManager.MulticastLock? = null
    var inPacket: DatagramPacket? = null
    /**
     * Stays empty until a UDP packet or a server reply supplies an id; it is only forwarded to
     * WifiConfigSetActivity when non-empty.
     */
    var did: String = ""
    var ssid_pwd: String? = ""
    var relatInfo: String? = ""
    private var sender: DatagramSocket? = null
    /**
     * Volatile because it is written on the main thread (click, handler, onDestroy) and read by
     * the background receive loop.
     */
    @Volatile
    private var isstop = false
    /**
     * Falls back to "05" when the arguments lack the key, and is overwritten with "01" or "09"
     * once a did is known.
     */
    private var deviceType: String? = null
    var qrcodeBitmap: Bitmap? = null

    companion object {
        fun newInstance(bundle: Bundle = Bundle()): QrConnectCameraFM {
            val fm = QrConnectCameraFM()
            fm.arguments = bundle
            return fm
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.activity_qr_create, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        get_mActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        val bundle = arguments
        if (bundle != null) {
            ssid_pwd = bundle.getString("SSID_PWD")
            relatInfo = bundle.getString("relatInfo")
            deviceType = bundle.getString("deviceType", "05")
        }
        // Logs only whether credentials are present, masking their value.
        LogBox.e("-----ssid_pwd:${if (TextUtils.isEmpty(ssid_pwd)) "" else "***"}")

        manager = get_mActivity().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        wifiLock = manager!!.createMulticastLock("localWifi")
        wifiLock!!.acquire()
        setBright()

        Thread {
            try {
                if (null == sender) {
                    LogBox.e("---sender is null")
                    // The socket is created unbound so reuseAddress can take effect before bind,
                    // then bound to port 8899 on all local addresses.
                    sender = DatagramSocket(null)
                    sender?.reuseAddress = true
                    // With the 8-second timeout, receive throws periodically; the catch in the
                    // loop absorbs it, so isstop is re-checked instead of the thread blocking
                    // forever.
                    sender?.soTimeout = 8 * 1000//开启超时设置
                    sender?.bind(InetSocketAddress(8899))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The loop ends once isstop is true; closing the socket elsewhere makes a pending
            // receive throw, so the loop wakes and sees the flag.
            while (!isstop) {
                try {
                    inPacket = DatagramPacket(ByteArray(1024), 1024)
                    sender?.receive(inPacket)
                    val tmpByte = inPacket?.data
                    if (tmpByte != null && tmpByte.isNotEmpty()) {
                        // Any received packet stops the server polling, because the UDP path now
                        // supplies the id.
                        handler.removeCallbacks(getDidRunnable)
                        // The buffer is 1024 bytes, so only the received length is copied.
                        val byteTmp = ByteArray(inPacket!!.length)
                        System.arraycopy(tmpByte, 0, byteTmp, 0, byteTmp.size)
                        LogBox.e("----二维码QrCreate页面接收到udp原始数据：" + String(byteTmp, StandardCharsets.UTF_8))
                        // The packet is read as an 11-byte start flag, an 11-byte end flag and the
                        // id between byte 12 and length-12; for a 40-byte packet the id is bytes
                        // 12 to 27. The flags are only logged. A packet shorter than 24 bytes
                        // makes copyOfRange throw, and the loop's catch absorbs this.
                        val startflag = String(
                            Arrays.copyOfRange(byteTmp, 0, 11), Charsets.UTF_8
                        ).trim { it <= ' ' }
                        val endflag = String(
                            Arrays.copyOfRange(
                                byteTmp,
                                inPacket!!.length - 11,
                                inPacket!!.length
                            ), Charsets.UTF_8
                        ).trim { it <= ' ' }
                        val didb = String(
                            Arrays.copyOfRange(
                                byteTmp,
                                12,
                                inPacket!!.length - 12
                            ), Charsets.UTF_8
                        ).trim { it <= ' ' }
                        did = didb
                        // An id containing "MATE" or "ZSYAS" maps to "01"; otherwise "09" if
                        // DeviceUtil judges it a low-power camera (given the current deviceType),
                        // else "01".
                        deviceType = if (did.contains("MATE") || did.contains("ZSYAS")) {
                            "01"
                        } else {
                            if (DeviceUtil.isLowPowerCamera(did, deviceType)) "09" else "01"
                        }
                        LogBox.e("----二维码页面startflag:$startflag,endflag:$endflag,did:$did")
                        // Runs on the main thread and re-checks isstop, so if the server path has
                        // already advanced, no second click happens.
                        handler.post {
                            if (!isstop) view?.findViewById<Button>(R.id.bt_qr_next)?.callOnClick()
                        }
                    }
                } catch (e: Exception) {
                    println("线程出错 $e")
                }
            }
        }.start()

        // The first server poll runs after 100 ms; getDidRunnable then repeats every 2 seconds.
        handler.postDelayed(getDidRunnable, 100)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tv_qr_no).text = Html.fromHtml(
            "<u>${getString(R.string.qr_scan_no)}</u>"
        )
        view.findViewById<ImageView>(R.id.iv_qrs).setOnClickListener(this)
        view.findViewById<Button>(R.id.bt_qr_next).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tv_qr_no).setOnClickListener(this)
        // The QR image is built only when credentials exist, encoded on a worker thread at 200dp
        // converted to pixels, and set on the UI thread.
        if (!TextUtils.isEmpty(ssid_pwd)) {
            Thread{
                qrcodeBitmap = QRCodeEncoder.syncEncodeQRCode(
                    ssid_pwd,
                    BGAQRCodeUtil.dp2px(get_mActivity(), 200F),
                    Color.BLACK
                )
                if (qrcodeBitmap != null) {
                    get_mActivity().runOnUiThread {
                        view.findViewById<ImageView>(R.id.iv_qrs).setImageBitmap(qrcodeBitmap)
                    }
                }
            }.start()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Opens QrCheckAC with the image's screen position, size and the credentials, and
            // overrides the transition with (0, 0).
            R.id.iv_qrs -> {
                LogBox.e("---点击放大")
                //点击放大二维码
                val intent = Intent(get_mActivity(), QrCheckAC::class.java)
                val location = IntArray(2)
                v.findViewById<ImageView>(R.id.iv_qrs).getLocationOnScreen(location)
                intent.putExtra("locationX", location[0])
                intent.putExtra("locationY", location[1])
                intent.putExtra("SSID_PWD", ssid_pwd)
                intent.putExtra("width", v.findViewById<ImageView>(R.id.iv_qrs).width)
                intent.putExtra("height", v.findViewById<ImageView>(R.id.iv_qrs).height)
                startActivity(intent)
                get_mActivity().overridePendingTransition(0, 0)
            }

            R.id.bt_qr_next -> {
                // Set first so the receive loop and the handler's success branch both stop acting.
                isstop = true
                try {
                    if (null == sender) {
                        LogBox.e("---sender is null")
                        sender = DatagramSocket(null)
                        sender?.reuseAddress = true
                    }
                    LogBox.e("----二维码页面设置为空")
                    // Closing the socket makes the worker's pending receive throw, which ends its
                    // loop because isstop is now true.
                    sender?.disconnect()
                    sender?.close()
                    sender = null
                } catch (e: SocketException) {
                    e.printStackTrace()
                }
                if (inPacket != null) {
                    inPacket = null
                }
                // The lock is released only if still held and then nulled, so the later check in
                // onDestroy is skipped.
                if (wifiLock != null) {
                    if (wifiLock!!.isHeld) wifiLock!!.release()
                    wifiLock = null
                }
                if (manager != null) {
                    manager = null
                }
                // Posts Opera.Finish on the default EventBus before the next screen is started.
                EventBus.getDefault().post(Opera.Finish())
                val intent = Intent(get_mActivity(), com.belsato.hapseemate.ac.WifiConfigSetActivity::class.java)
                val bundle = Bundle()
                bundle.putString("SSID_PWD", ssid_pwd)
                bundle.putString("deviceType", deviceType)
                if (!TextUtils.isEmpty(did)) {
                    bundle.putString("did", did)
                }
                intent.putExtras(bundle)
                // Request code 3 is matched in onActivityResult, which passes a RESULT_OK back up
                // to the host activity.
                startActivityForResult(intent, 3)

            }

            R.id.tv_qr_no -> {
                LogBox.v("---设备类型:${deviceType}")
                //二维码扫描不成功提示
                if (DeviceUtil.isLowPowerCamera(did, deviceType)) {
                    val qrMesg = DialogSingleButtonQrMesg.createDialogConfig()
                    qrMesg.showDialog(get_mActivity() as Activity, getString(R.string.qr_scan_no),
                        getString(R.string.qr_no_scan_ba)
                    ) { _: View? ->
                        qrMesg.dismissDialog()
                    }

                } else {
                    val dialogCustomMesg = DialoBothButtonQrMesg.createDialogConfig()
                    dialogCustomMesg.showDialog(
                        get_mActivity() as Activity, getString(R.string.qr_scan_no),
                        getString(R.string.qr_scan_no_content2), "", "", {
                            LogBox.v("----再試一次")
                            dialogCustomMesg.dismissDialog()
                        }, {
                            dialogCustomMesg.dismissDialog()
                            get_mActivity().setResult(120)
                            activity?.finish()
                        }
                    )
                }

            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Codes 2 and 3 are handled the same way: RESULT_OK and its data go to the host activity,
        // which then finishes.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            get_mActivity().setResult(Activity.RESULT_OK, data)
            activity?.finish()
        }
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            //获取返回结果然后向上发送回去
            get_mActivity().setResult(Activity.RESULT_OK, data)
            activity?.finish()
        }
    }

    /**
     * Stops the polling and the receive loop and closes the socket, which also unblocks a pending
     * receive. After a next-button click these are already null or released, so this is then
     * mostly a no-op.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacks(getDidRunnable)
        isstop = true
        sender?.close()
        sender = null
        wifiLock?.let { if (it.isHeld) it.release() }
    }

    override fun onPause() {
        super.onPause()
        LogBox.e("-----onPause")
    }

    /**
     * 设置屏幕亮度
     */
    private fun setBright() {
        val brightValue = BrightnessTools.getScreenBrightness(get_mActivity() as Activity)
        LogBox.e("----亮度值：${brightValue}")
        // Brightness is raised to 230 only when the current value is 220 or lower; brighter
        // screens are left alone.
        if (brightValue <= 220) {
            BrightnessTools.setBrightness(get_mActivity() as Activity, 230)
        }
    }

    //每2秒请求一次did
    private val getDidRunnable: Runnable = object : Runnable {
        // Each run sends one request and re-posts itself 2000 ms later, until removeCallbacks is
        // called in the UDP loop, the success branch or onDestroy.
        override fun run() {
            onDeviceDID()
            handler.postDelayed(this, 2000)
        }
    }

    /**
     * 获取did的网络请求
     */
    private fun onDeviceDID() {
        // Falls back to an empty token when none is saved.
        val tk: String = PreferBox.getString("token", "")
        val param = HashMap<String, String?>()
        param["relatInfo"] = relatInfo
        param["tk"] = tk
        param["platform"] = "ANDROID"
        val parm = HashMap<String, String>()
        parm["url"] = Power.Url.API_DEVICE_DID
        // The 200 passed here matches the msg.what value that handleMessage accepts, so the reply
        // comes back through handler.
        HttpSyncPostUtil(handler, 200).execute(parm, param)
    }

    /**
     * Created with the looper of the thread constructing the fragment. It both schedules the poll
     * and receives its replies, and the UDP thread posts its click through it too.
     */
    val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 200) {
                val obj = msg.obj
                if (obj != null) {
                    val jsonObject: JSONObject = JSON.parseObject(obj.toString())
                    // "0" means success, "-2" means no id yet (polling continues) and "-6" is only
                    // logged; any other status is ignored.
                    val result: String = jsonObject.get("status").toString()
                    when (result) {
                        "0" -> {
                            // Only the first successful reply acts; later replies, or any reply
                            // after the UDP path has advanced, return here.
                            if (isstop) return
                            isstop = true
                            removeCallbacks(getDidRunnable)
                            val datas = jsonObject.get("data")
                            val deviceJsonArray: JSONArray = JSON.parseArray(datas.toString())
                            LogBox.e("设备回调数据：$datas")
                            // With several entries the last one's did and deviceType win; an empty
                            // array leaves did unchanged before advancing.
                            for (index in 0 until deviceJsonArray.size) {
                                val jsonObject1: JSONObject = deviceJsonArray.getJSONObject(index)
                                did = (jsonObject1.get("did").toString())
                                deviceType = if (did.contains("MATE") || did.contains("ZSYAS")) {
                                    "01"
                                } else {
                                    // Unlike the UDP path, the low-power check here is given null
                                    // instead of the current deviceType.
                                    if (DeviceUtil.isLowPowerCamera(did, null)) "09" else "01"
                                }
                                LogBox.e("设备回调数据did：" + did)
                            }
                            // Advances through the same click path the UDP listener uses.
                            view?.findViewById<Button>(R.id.bt_qr_next)!!.callOnClick()
                        }

                        "-2" -> {
                            LogBox.e("没有DID")
                        }

                        "-6" -> {
                            LogBox.e("未登录(或系统错误)")
                        }
                    }
                }
            }
        }
    }

}
