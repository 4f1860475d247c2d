/*
 * Shows a QR code built from the SSID_PWD argument, waits for the device that scans it to report
 * its DID, then opens WifiConfigSetActivity. Two paths race to get the DID. One is a background
 * thread that receives UDP datagrams on port 8899. The other is getDidRunnable, which sends a
 * server request every 2 seconds whose reply comes back to handler. Either path ends by clicking
 * bt_qr_next in code, and that click sets isstop, closes the socket and releases the multicast
 * lock, which stops the UDP thread. A RESULT_OK from the next screen is passed on to the host
 * activity, which then finishes.
 */
package com.belsato.hapseemate.ac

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

import com.alibaba.fastjson.JSON
import com.belsato.hapseemate.R
import com.belsato.hapseemate.ui.dialog.old.DialoBothButtonQrMesg
import com.belsato.hapseemate.ui.dialog.old.DialogSingleButtonQrMesg
import com.belsato.hapseemate.ui.other.BaseFM
import com.belsato.own.app.Opera
import com.belsato.own.app.Power
import com.belsato.own.box.BrightnessTools
import com.belsato.own.box.DeviceUtil
import com.belsato.own.box.LogBox
import com.belsato.own.box.PreferBox
import com.belsato.own.net.httputil.HttpSyncPostUtil

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.net.SocketException
import java.nio.charset.StandardCharsets

import org.greenrobot.eventbus.EventBus

import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder

/**
 * 二维码
 */
class QrCreateActivity : BaseFM(), View.OnClickListener {

    /**
     * Receiving socket, created and bound by the UDP thread in onCreate and closed by the
     * bt_qr_next click or by onDestroy; closing it is what unblocks a pending receive.
     */
    private var sender: DatagramSocket? = null
    var qrcodeBitmap: Bitmap? = null
    /**
     * Shared stop flag: written on the main thread and read by the UDP loop, hence volatile. Once
     * true, the UDP loop exits after its current receive and later server replies with status 0
     * are ignored.
     */
    @Volatile private var isstop = false
    /**
     * Replaced on every loop pass with a fresh 1024-byte buffer and holds the last datagram
     * received.
     */
    var inPacket: DatagramPacket? = null
    var ssid_pwd: String? = "" //ssid和密码二维码信息
    var did = "" //did
    var relatInfo: String? = "" //设备回调参数
    var manager: WifiManager? = null
    /**
     * Held from onCreate until bt_qr_next or onDestroy; Android drops broadcast and multicast
     * Wi-Fi packets for an app unless such a lock is held, so the UDP thread depends on it.
     */
    var wifiLock: WifiManager.MulticastLock? = null
    /**
     * Starts from the arguments (default "03"), becomes "01" or "09" as soon as a DID arrives by
     * either path, and is forwarded to WifiConfigSetActivity.
     */
    private var deviceType:String? = null //低功耗设备类型
    /**
     * getDid循环设备回调接口
     */
    private val getDidRunnable: Runnable = object : Runnable {
        override fun run() {
            onDeviceDID()
            // Reposts itself, so after the first run at 100 ms the server is queried every 2000 ms
            // until removeCallbacks is called.
            handler!!.postDelayed(this, 2000)
        }
    }
    /**
     * Created with no Looper argument, so it handles messages on the thread that constructs the
     * fragment; the only message acted on has what 200, the code handed to HttpSyncPostUtil in
     * onDeviceDID.
     */
    val handler: Handler? = object : Handler() {

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                200 -> {
                    if (msg.obj != null) {
                        val jsonObj = JSON.parseObject(msg.obj.toString())
                        when (jsonObj.get("status").toString()) {
                            //接口调用成功
                            "0" -> {
                                // A request can still be in flight when polling stops, so the flag
                                // lets only the first successful reply count.
                                if (isstop) return
                                isstop = true
                                removeCallbacks(getDidRunnable)
                                val data = jsonObj.get("data")
                                val jsonArray = JSON.parseArray(data.toString())
                                LogBox.e("设备回调数据：" + data)
                                // Each entry overwrites did and deviceType, so with two entries
                                // the second one's values are kept.
                                for (i in jsonArray.indices) {
                                    val jsonObject = jsonArray.getJSONObject(i)
                                    did = jsonObject.get("did").toString()
                                    //低功耗设备类型
                                    deviceType = if(did.contains("MATE") || did.contains("ZSYAS")){
                                        "01"
                                    }else{
                                        if(DeviceUtil.isLowPowerCamera(did,null)){
                                            "09"
                                        }else{
                                            "01"
                                        }
                                    }
                                    LogBox.e("设备回调数据did：" + did)
                                }
                                // Runs the same code as a tap on bt_qr_next; if the fragment's
                                // view is already gone, view is null and nothing happens.
                                view?.findViewById<Button>(R.id.bt_qr_next)?.callOnClick()
                            }
                            //设备未回调DID信息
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

    companion object {
        /**
         * The default empty Bundle keeps arguments non-null, so onCreate always reads the three
         * keys for instances built here.
         */
        fun newInstance(bundle: Bundle = Bundle()): QrCreateActivity {
            val devicesAddACFragment = QrCreateActivity()
            devicesAddACFragment.setArguments(bundle)
            return devicesAddACFragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_qr_create, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the screen on while the QR code is displayed for scanning.
        get_mActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        if (arguments != null) {
            ssid_pwd = arguments!!.getString("SSID_PWD")
            relatInfo = arguments!!.getString("relatInfo")
            // The "03" default applies only when the key is absent or maps to null.
            deviceType = arguments!!.getString("deviceType","03")
        }
        LogBox.e("-----ssid_pwd:" + ssid_pwd)

        manager = get_mActivity().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        wifiLock = manager!!.createMulticastLock("localWifi")
        wifiLock!!.acquire()

        setBright()

        /*开启线程接收局域网udp过来的设备发送的数据*/
        Thread(object : Runnable {
            override fun run() {

                try {
                    if (sender == null) {
                        LogBox.e("---sender is null")
                        // Created unbound so that SO_REUSEADDR can be set before bind, as Java
                        // requires; the 8-second timeout makes receive return regularly so the
                        // loop can recheck isstop.
                        sender = DatagramSocket(null)
                        sender!!.reuseAddress = true
                        sender!!.soTimeout = 8000
                        sender!!.bind(InetSocketAddress(8899))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // A receive timeout, or a socket closed by onClick or onDestroy, throws inside the
                // loop; the catch below swallows it and the loop tests isstop again.
                while (!isstop) {
                    try {
                        inPacket = DatagramPacket(ByteArray(1024), 1024)
                        if (sender != null) {
                            sender!!.receive(inPacket)
                        }
                        // Packets shorter than 24 bytes are ignored, since the layout parsed below
                        // needs 11 start bytes, one skipped byte, the DID, one skipped byte and 11
                        // end bytes.
                        if (inPacket != null && inPacket!!.data.isNotEmpty() && inPacket!!.length >= 24) {
                            // A valid datagram stops the server polling, so from here on the UDP
                            // path supplies the DID.
                            handler!!.removeCallbacks(getDidRunnable)
                            val data = ByteArray(inPacket!!.length)
                            System.arraycopy(inPacket!!.data!!, 0, data, 0, data.size)
                            LogBox.e("----二维码QrCreate页面接收到udp原始数据：" + String(data, StandardCharsets.UTF_8))

                            // For a 40-byte packet the start flag is bytes 0–10, the DID bytes
                            // 12–27 (16 bytes) and the end flag bytes 29–39, with bytes 11 and 28
                            // skipped. At the 24-byte minimum the DID is empty. The trims strip
                            // spaces and control characters.
                            var startflag = String(data.copyOfRange(0, 11)).trim { it <= ' ' }
                            var endflag = String(data.copyOfRange(inPacket!!.length - 11, inPacket!!.length)).trim { it <= ' ' }
                            did = String(data.copyOfRange(12, inPacket!!.length - 12)).trim { it <= ' ' }
                            //低功耗设备类型
                            deviceType = if(did.contains("MATE") || did.contains("ZSYAS")){
                                "01"
                            }else{
                                // Unlike the server path, this passes the current deviceType,
                                // initially the argument or "03", to isLowPowerCamera.
                                if(DeviceUtil.isLowPowerCamera(did,deviceType)){
                                    "09"
                                }else{
                                    "01"
                                }
                            }
                            LogBox.e("----二维码页面startflag:${startflag},endflag:${endflag},did:${did}")
                            // Posted to the main thread because views may only be touched there;
                            // the isstop check skips the click if bt_qr_next has already run.
                            handler!!.post { if (!isstop) view?.findViewById<Button>(R.id.bt_qr_next)?.callOnClick() }

                        }

                    } catch (e: Exception) {
                        val message = "线程出错 $e"
                        println(message)
                    }

                }
            }
        }).start()

        if (handler != null) {
            // First server poll after 100 ms, racing the UDP thread for the DID.
            handler!!.postDelayed(getDidRunnable, 100)
        }

    }

    override fun onPause() {
        super.onPause()
        LogBox.e("-----onPause")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (view.findViewById<TextView>(R.id.tv_qr_no)).text = Html.fromHtml("<u>${getString(R.string.qr_scan_no)}</u>")
        view.findViewById<ImageView>(R.id.iv_qrs).setOnClickListener(this)
        view.findViewById<Button>(R.id.bt_qr_next).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tv_qr_no).setOnClickListener(this)

        // The QR image is encoded off the main thread at 200 dp and set on the UI thread; with an
        // empty SSID_PWD the image stays blank.
        if (!TextUtils.isEmpty(ssid_pwd)) {
            Thread(object : Runnable {
                override fun run() {
                    qrcodeBitmap = QRCodeEncoder.syncEncodeQRCode(ssid_pwd, BGAQRCodeUtil.dp2px(get_mActivity(), 200.toFloat()), Color.BLACK)
                    if (qrcodeBitmap != null)
                        get_mActivity().runOnUiThread(object : Runnable {
                            override fun run() {
                                view.findViewById<ImageView>(R.id.iv_qrs).setImageBitmap(qrcodeBitmap)
                            }
                        })

                }
            }).start()
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.bt_qr_next -> {
                // Set first, so the UDP loop exits and late status-0 replies are ignored before
                // the socket is torn down.
                isstop = true
                try {
                    // When no socket exists, an unbound one is made only so that the close below
                    // has something to act on.
                    if (sender == null) {
                        LogBox.e("---sender is null")
                        sender = DatagramSocket(null)
                        sender!!.reuseAddress = true
                    }
                    LogBox.e("----二维码页面设置为空")
                    // close function
                    sender!!.disconnect()
                    // Closing makes a receive blocked in the UDP thread throw SocketException; the
                    // loop's catch absorbs it, and the loop then sees isstop and ends.
                    sender!!.close()
                    sender = null


                } catch (e: SocketException) {
                    e.printStackTrace()
                }

                if (inPacket != null)
                    inPacket = null
                if (wifiLock != null) {
                    if (wifiLock!!.isHeld) wifiLock!!.release()
                    wifiLock = null
                }
                if (manager != null)
                    manager = null

                EventBus.getDefault().post(Opera.Finish())
                // Request code 3 is matched in onActivityResult. SSID_PWD and deviceType are
                // always sent, but did is added only when a non-empty DID was received.
                startActivityForResult(Intent(get_mActivity(), WifiConfigSetActivity::class.java).apply {
                    putExtras(Bundle().apply {
                        putString("SSID_PWD", ssid_pwd)
                        putString("deviceType", deviceType)
                        if (!TextUtils.isEmpty(did)){
                            putString("did", did)
                        }
                    })
                }, 3)
            }
            R.id.iv_qrs -> {
                LogBox.e("---点击放大")
                // Here view is the tapped ImageView itself, and findViewById returns a view whose
                // own id matches, so the position and size passed are the thumbnail's own;
                // QrCheckAC also gets the text to encode.
                startActivity(Intent(get_mActivity(), QrCheckAC::class.java).apply {
                    val location = IntArray(2)
                    view.findViewById<ImageView>(R.id.iv_qrs)!!.getLocationOnScreen(location)
                    putExtra("locationX", location[0])
                    putExtra("locationY", location[1])
                    putExtra("SSID_PWD", ssid_pwd)
                    putExtra("width", view.findViewById<ImageView>(R.id.iv_qrs)!!.width)
                    putExtra("height", view.findViewById<ImageView>(R.id.iv_qrs)!!.height)
                })
                // Zero enter and exit animations, so the enlarged code opens with no transition.
                get_mActivity().overridePendingTransition(0, 0)
            }
            R.id.tv_qr_no -> {
                LogBox.v("---设备类型:$deviceType")
                // Low-power cameras get a single-button dialog that only closes; other devices get
                // a two-button dialog whose second button leaves this screen with result code 120.
                if(DeviceUtil.isLowPowerCamera(did,deviceType)){
                    val mesg = DialogSingleButtonQrMesg.createDialogConfig()
                    mesg.showDialog(
                        get_mActivity(),
                        getString(R.string.qr_scan_no),
                        getString(R.string.qr_no_scan_ba),
                        object : View.OnClickListener {
                            override fun onClick(view: View) {

                                mesg.dismissDialog()
                            }
                        })
                }else{
                    val bothMesg = DialoBothButtonQrMesg.createDialogConfig()
                    bothMesg.showDialog(
                        get_mActivity(), getString(R.string.qr_scan_no),
                        getString(R.string.qr_scan_no_content2), "", "",
                        object : View.OnClickListener {
                            override fun onClick(view: View) {
                                LogBox.v("----再試一次")
                                bothMesg.dismissDialog()
                            }
                        },
                        object : View.OnClickListener {
                            override fun onClick(v: View) {
                                bothMesg.dismissDialog()
                                // Result code 120 is set on the host activity before it finishes,
                                // distinct from the RESULT_OK used on success.
                                get_mActivity().setResult(120)
                                activity?.finish()
                            }
                        })
                }

            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // RESULT_OK from request 2 or 3 is forwarded with its data to the host activity, which
        // then finishes; any other result leaves this screen open.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            get_mActivity().setResult(Activity.RESULT_OK, data)
            activity?.finish()
        }
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            get_mActivity().setResult(Activity.RESULT_OK, data)
            activity?.finish()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the UDP loop, unblocks its receive by closing the socket, and releases the lock
        // and stops polling in case bt_qr_next never ran.
        isstop = true
        sender?.close()
        if (wifiLock?.isHeld == true) wifiLock?.release()
        if (handler != null) {
            handler?.removeCallbacks(getDidRunnable)
        }
    }

    /**
     * 屏幕较暗时调高亮度
     */
    private fun setBright(){
        val currentBrightness = BrightnessTools.getScreenBrightness(get_mActivity())
        LogBox.e("----亮度值：$currentBrightness")
        // At 220 or below, brightness is raised to 230, so 150 becomes 230; 221 and above are left
        // alone.
        if(currentBrightness <= 220){
            BrightnessTools.setBrightness(get_mActivity(),230)
        }
    }

    /**
     * 请求设备的did
     */
    private fun onDeviceDID() {
        // An empty string is sent as tk when no token is stored.
        val tk = PreferBox.getString("token", "")
        val params = HashMap<String, String?>()
        params["relatInfo"] = relatInfo
        params["tk"] = tk
        params["platform"] = "ANDROID"
        val entity = HashMap<String, String?>()
        entity["url"] = Power.Url.API_DEVICE_DID
        // The reply reaches handler as what 200, where msg.obj is parsed as JSON with status and
        // data fields.
        HttpSyncPostUtil(handler, 200).execute(entity, params)
    }
}
