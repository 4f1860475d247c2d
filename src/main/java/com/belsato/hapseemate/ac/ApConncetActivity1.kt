/*
 * Runs one step of adding a camera through the camera's own Wi-Fi hotspot: it works out the SSID
 * the phone is joined to, and when that SSID is "HAP-" followed by at least 17 more characters, it
 * takes those characters as the device id. The user either leaves for the system Wi-Fi settings
 * (after a location check) or confirms, which posts message 1 to handler; that message registers
 * or updates the camera with the fixed password and opens ApConnectSetActivity. As IpCamManager's
 * net-detect listener it also gets network changes, which reset the stored password and may post
 * message 2 to show ApConnectDialogActivity. P2P callbacks send command 16 on connect, and
 * cmdhandler parses the reply into the camera's online state and feature flags. isStartConfig is
 * shared across these paths: onPause sets it, and regaining focus or launching the set screen
 * clears it.
 */
package com.belsato.hapseemate.ac

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.belsato.hapseemate.R
import com.belsato.hapseemate.ui.dialog.old.DialogMesg
import com.belsato.hapseemate.ui.dialog.old.HostAddNetChangeMeg
import com.belsato.hapseemate.ui.dialog.old.ProgressDialogMesg
import com.belsato.hapseemate.ui.other.BaseFM
import com.belsato.own.app.OWN
import com.belsato.own.box.IoCtrl
import com.belsato.own.box.LanguageBox
import com.belsato.own.box.PreferBox
import com.belsato.own.md.db.Device
import com.belsato.own.md.mate.CameraMate
import com.ixrelor.ipcam.lib.control.CMD_Head
import com.ixrelor.ipcam.lib.control.IpCamInterFace
import com.ixrelor.ipcam.lib.control.IpCamManager
import com.ixrelor.ipcam.lib.control.LanSearchData
import com.ixrelor.ipcam.lib.control.NetDetectInterFace
import com.ixrelor.ipcam.lib.control.P2p_Action_Response
import com.google.zxing.activity.GGGGUtil

/**
 * Of the callbacks from the two interfaces, only onConnect, onCmdIn and onNetChange do work;
 * onVideo, onCmdOut and onLanSearch are empty.
 */
class ApConncetActivity1 : BaseFM(), View.OnClickListener, IpCamInterFace, NetDetectInterFace {

    private val TAG = "AcmeCam"
    private var dialogMesg: ProgressDialogMesg? = null
    private var m_IpCamManager: IpCamManager? = null
    private var deviceType: String? = null
    private var SSID_PWD: String? = null
    /**
     * The fixed password every hotspot-reached camera gets: it is written to host.pw, saved with
     * Device.onKey and used as the payload of command 16 in onConnect.
     */
    private val remove_pw = "123"

    private var SSID_NAME: String? = null
    /**
     * Set from the SSID after the four-character prefix; cmdhandler and onConnect compare incoming
     * dids with it to decide which device gets the fixed password.
     */
    private var devid: String? = null
    /**
     * True after onPause, false when the window regains focus and when message 1 runs; message 2
     * opens its dialog only while it is true.
     */
    var isStartConfig = false

    /**
     * Built with the no-argument Handler constructor, so it delivers on the looper of the thread
     * that creates the fragment. Every message first dismisses any progress dialog; what 0 shows
     * the hotspot tip, 1 continues to the set screen, 2 may open the connect dialog.
     */
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (dialogMesg != null) {
                dialogMesg!!.dismiss()
                dialogMesg = null
            }
            if (msg.what == 0) {
                IoCtrl.showMesg(get_mActivity(), getString(R.string.ap_wifi_tip))
            } else if (msg.what == 1) {
                // An unknown device is created as an AP-mode, unshared CameraMate with the fixed
                // password, power -1 and platform "ppcs", and added to the camera list; a known
                // one only has its password replaced and saved when it differs.
                var host = OWN.own().getHost(devid)
                if (host == null) {
                    host = CameraMate(-1, "IPC", devid, remove_pw, deviceType)
                    host.isApMode = true
                    host.isShareDevice = false
                    host.power = -1
                    host.setPlatForm("ppcs")
                    OWN.own().getCameras().add(host)
                } else {
                    if (remove_pw != host.pw) {
                        host.pw = remove_pw
                        Device.onKey(host.id, host.pw)
                    }
                }
                isStartConfig = false
                // The set screen gets the device id, AP flag, SSID, SSID password and device type;
                // it is started from the host activity with request code 3, whose OK result
                // onActivityResult passes on.
                var intent = Intent(get_mActivity(), ApConnectSetActivity::class.java)
                intent.putExtra("_did", devid)
                intent.putExtra("_ap", true)
                intent.putExtra("ssid", SSID_NAME)
                intent.putExtra("ssid_pwd", SSID_PWD)
                intent.putExtra("deviceType", deviceType)
                get_mActivity().startActivityForResult(intent, 3)
            } else if (msg.what == 2) {
                // Only on API 21 through 24, only when the dialog's static isstart flag is false
                // and only while isStartConfig is true, which means after onPause and before focus
                // returns; the static type is set to 0 before starting.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    if (!ApConnectDialogActivity.isstart && isStartConfig) {
                        ApConnectDialogActivity.type = 0
                        val intent = Intent(get_mActivity(), ApConnectDialogActivity::class.java)
                        get_mActivity().startActivity(intent)
                    }
                }
            }
        }
    }

    /**
     * Fed by onCmdIn with what set to the first byte of ioCtrlType and a bundle holding did and
     * resp. Only 16, the type number of the command onConnect sends, is handled; resp[0] 0 marks
     * the host online 2 and reads its flags, 3 gives online 5, anything else 3. The did must be in
     * the camera list and resp non-null, or the !! calls throw.
     */
    private val cmdhandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            val parameter = msg.data
            val resp = parameter.getByteArray("resp")
            val did = parameter.getString("did")
            val host = OWN.own().getHost(did)
            if (msg.what == 16) {
                when (resp!![0].toInt()) {
                    0 -> {
                        host!!.online = 2
                        // For the device whose hotspot the phone is on, the reply also forces the
                        // fixed password, AP mode and unshared state, and saves the password.
                        if (host.did == devid) {
                            host.pw = remove_pw
                            host.isApMode = true
                            host.isShareDevice = false
                            Device.onKey(host.id, host.pw)
                        }
                        // Both checks test a bit. For example, resp[11] = 3 sets both the month
                        // flag and the QQ flag.
                        if (resp[11].toInt() and 1 == 1) {
                            //支持卡套餐，月套餐
                            host.isSupportMonthFlag = true
                        }
                        val flag = 2
                        if (resp[11].toInt() and flag == flag) {
                            //支持qq登录
                            PreferBox.putInt("qq_did_type_" + host.did, 1)
                            // When bit 2 is set, deviceType becomes "17" if GGGGUtil.isGGGGType
                            // accepts its current value and "16" otherwise; the new value goes to
                            // host.dev_type and is also what message 1 later passes on.
                            deviceType = if (GGGGUtil.isGGGGType(deviceType)) "17" else "16"
                            host.dev_type = (deviceType)
                        }
                        // resp[8] is a bit mask read with these seven values. Example: resp[8] =
                        // 0x25 sets Plan (0x01), RulerView (0x04) and LEDView (0x20), and leaves
                        // isMobPush false.
                        val Plan = 0x01
                        val Reset = 0x02
                        val RulerView = 0x04
                        val CloudRecord = 0x08
                        val LEDtime = 0x10
                        val LEDView = 0x20
                        val MobPush = 0x40

                        // The five flags up to LEDtime are only ever set to true here, so a
                        // cleared bit keeps an earlier true value; isLEDView and isMobPush below
                        // are assigned both ways on every reply.
                        if (resp[8].toInt() and Plan == Plan) {
                            host.isSupportPlanFlag = true
                        }
                        if (resp[8].toInt() and Reset == Reset) {
                            host.isResetFlag = true
                        }
                        if (resp[8].toInt() and RulerView == RulerView) {
                            host.isRulerViewFlag = true
                        }
                        if (resp[8].toInt() and CloudRecord == CloudRecord) {
                            host.isCloudRecordFlag = true
                        }
                        if (resp[8].toInt() and LEDtime == LEDtime) {
                            host.isLEDTime = true
                        }
                        host.isLEDView = (resp[8].toInt() and LEDView == LEDView)
                        host.isMobPush = (resp[8].toInt() and MobPush == MobPush)
                    }
                    3 -> host!!.online = 5
                    else -> host!!.online = 3
                }
            }
            super.handleMessage(msg)
        }
    }

    companion object {
        /**
         * onCreate reads the keys "deviceType", "SSID_NAME" and "SSID_PWDT" from this bundle;
         * missing keys leave those fields null.
         */
        fun newInstance(bundle: Bundle = Bundle()): ApConncetActivity1 {
            val fragment = ApConncetActivity1()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_ap_connect1, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the host activity's screen on while the user switches networks.
        get_mActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        arguments?.let {
            deviceType = it.getString("deviceType")
            SSID_NAME = it.getString("SSID_NAME")
            SSID_PWD = it.getString("SSID_PWDT")
        }
        // The shared manager routes network-change events here; onDestroy sets the listener back
        // to null so events stop reaching a destroyed fragment.
        m_IpCamManager = IpCamManager.getInstance()
        if (m_IpCamManager != null) {
            m_IpCamManager!!.setM_NetDetectInterFace(this)
        }
        // If location services are off, the user is asked to open the location settings.
        if (!isLocationEnabled) {
            showJumpLocationDialog()
        }
    }

    /**
     * Only a gain of focus triggers the SSID check, for example when the user comes back from the
     * system Wi-Fi settings.
     */
    private val focusListener = ViewTreeObserver.OnWindowFocusChangeListener { hasFocus ->
        if (hasFocus) {
            onWindowFocusChild(hasFocus)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<Button>(R.id.start_wifi_config).setOnClickListener(this)
        view.findViewById<Button>(R.id.start_wifi_change).setOnClickListener(this)
        if (LanguageBox.isChina()) {
            view.findViewById<ImageView>(R.id.iv_tip).setImageResource(R.mipmap.ic_device_type_host_hint)
        } else {
            view.findViewById<ImageView>(R.id.iv_tip).setImageResource(R.mipmap.ic_device_type_host_hint_en)
            // In non-Chinese locales the English hint image is shown and the button row is pushed
            // down by 200 raw pixels, not dp.
            val lp = view.findViewById<LinearLayout>(R.id.qie_next_ll).layoutParams as ViewGroup.MarginLayoutParams
            lp.topMargin = 200
            view.findViewById<LinearLayout>(R.id.qie_next_ll).layoutParams = lp
        }

        // Registered on the view's tree and removed in onDestroyView, so an old view never calls
        // back into the fragment.
        view.viewTreeObserver?.addOnWindowFocusChangeListener(focusListener)
    }

    override fun onDestroyView() {
        view?.viewTreeObserver?.removeOnWindowFocusChangeListener(focusListener)
        super.onDestroyView()
    }

    /**
     * Cancel only closes the dialog; OK closes it and opens the system location settings.
     */
    private fun showJumpLocationDialog() {
        val dmesg = DialogMesg()
        dmesg.showDialog(get_mActivity(), getText(R.string.dialog_hint).toString(), getString(R.string.open_location), getText(R.string.cancel).toString(),
                getText(R.string.ok).toString(), View.OnClickListener { dmesg.dismissDialog() }, View.OnClickListener {
            dmesg.dismissDialog()
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            startActivity(intent)
        })
    }

    //手机定位服务已开启或关闭
    val isLocationEnabled: Boolean
        get() {
            var locationMode = 0
            val locationProviders: String
            // On KitKat and newer, location counts as on unless LOCATION_MODE is off, and a
            // missing setting returns false; older versions check that the allowed-providers
            // string is non-empty.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                locationMode = try {
                    Settings.Secure.getInt(get_mActivity().contentResolver, Settings.Secure.LOCATION_MODE)
                } catch (e: Settings.SettingNotFoundException) {
                    e.printStackTrace()
                    return false
                }
                return locationMode != Settings.Secure.LOCATION_MODE_OFF
            } else {
                locationProviders = Settings.Secure.getString(get_mActivity().contentResolver, Settings.Secure.LOCATION_PROVIDERS_ALLOWED)
                return !TextUtils.isEmpty(locationProviders)
            }
        }

    private var hasRequestPermission = false
    /**
     * Returns at once when hasRequestPermission is true. Only ACCESS_FINE_LOCATION is checked: if
     * it is missing it is requested with code 2000, and if it is granted the network-change dialog
     * shows right away.
     */
    private fun onPermission() {
        if (hasRequestPermission) {
            return
        }
        val permissionsList = ArrayList<String>()
        val permissionsNeeded = ArrayList<String>()

        if (addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION)) {
            permissionsNeeded.add("need access location")
        }
        if (permissionsList.size > 0) {
            ActivityCompat.requestPermissions(get_mActivity(), arrayOf(permissionsList[0]),
                    2000)
        } else {
            changeWifiNet()
        }
    }

    /**
     * Returns true and adds the permission to the list when it is not yet granted.
     */
    private fun addPermission(permissionsList: ArrayList<String>, permission: String): Boolean {
        val res = ActivityCompat.checkSelfPermission(get_mActivity(), permission) != PackageManager.PERMISSION_GRANTED
        if (res) {
            permissionsList.add(permission)
        }
        return res
    }

    private fun changeWifiNet() {
        // The dialog's confirm action closes it and opens the system Wi-Fi settings.
        val dialog = HostAddNetChangeMeg.createDialogConfig()
        dialog.showDialog(get_mActivity(), getString(R.string.host_add_net_title_hint), getString(R.string.dialog_host_add_net_hint), {
            dialog.dismissDialog()
            startSettingSystem()
        }, false)
    }

    /**
     * 启动系统wifi配置
     */
    private fun startSettingSystem() {
        val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
        // Started with request code 200, which onActivityResult ignores; the return from settings
        // is picked up by the focus listener instead.
        startActivityForResult(intent, 200)
    }

    private var wifissid: String? = null
    /**
     * Resolves the current SSID, rebuilds the highlighted hint text and, for a hotspot SSID,
     * stores devid, swaps the change button for the config button and shows a notice naming the
     * SSID.
     */
    fun onWindowFocusChild(hasFocus: Boolean) {
        if (hasFocus) {
            isStartConfig = false
            val wifi = get_mActivity().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiInfo = wifi.connectionInfo
            wifissid = wifiInfo.ssid
            Log.i(TAG, "alex wifiInfo:" + wifiInfo + "--")
            // connectionInfo reports null or the platform's "<unknown ssid>" placeholder when it
            // withholds the name, so NetworkInfo.extraInfo is tried; the !! throws if there is no
            // Wi-Fi NetworkInfo.
            if (wifissid == null) {
                val connManager = get_mActivity().applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)!!
                wifissid = networkInfo.extraInfo
                Log.i(TAG, "alex netInfo:" + networkInfo + "--")
            } else if (wifissid == "<unknown ssid>") {
                val connManager = get_mActivity().applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)!!
                wifissid = networkInfo.extraInfo
                Log.i(TAG, "alex netInfo:" + networkInfo + "--")
            }
            // Last fallback: the name of the configured network whose networkId matches the
            // current connection.
            if (wifissid == null || wifissid!!.length == 0) {
                val mNetworkId = wifiInfo.networkId
                val list = wifi.configuredNetworks
                if (list != null && list!!.size > 0) {
                    for (config in list) {
                        if (config.networkId == mNetworkId) {
                            wifissid = config.SSID
                            break
                        }
                    }
                }
            }
            // The platform wraps UTF-8 SSIDs in double quotes, so one leading and one trailing
            // quote are stripped; "\"HAP-X\"" becomes HAP-X.
            if (wifissid != null) {
                if (wifissid!!.startsWith("\"")) {
                    wifissid = wifissid!!.substring(1)
                }
            }
            if (wifissid != null) {
                if (wifissid!!.endsWith("\"")) {
                    wifissid = wifissid!!.substring(0, wifissid!!.length - 1)
                }
            }

            val mApConnectHint = get_mActivity().getString(R.string.ap_connect_hint_all)
            val msp = SpannableString(mApConnectHint)
            // Highlights two phrases inside the combined hint string; see setSomeStr for the
            // matching rule.
            setSomeStr(get_mActivity(), mApConnectHint, R.string.ap_connect_hint_all1, R.color.cloud_state_normal_text, msp)
            setSomeStr(get_mActivity(), mApConnectHint, R.string.ap_connect_hint_all2, R.color.cloud_state_normal_text, msp)
            val tvApHint: TextView? = view?.findViewById(R.id.tv_ap_hint_all);
            tvApHint?.movementMethod = (LinkMovementMethod.getInstance())
            view?.findViewById<TextView>(R.id.tv_ap_hint_all)?.text = msp
            if (wifissid != null && wifissid!!.length > 0) {
                // The device's hotspot SSID carries its id after the "HAP-" prefix
                if (wifissid!!.startsWith("HAP-") && wifissid!!.length >= 21) {
                    // Example: "HAP-" plus 17 characters makes 21, passes, and devid becomes those
                    // 17 characters; a shorter name leaves devid and the buttons unchanged.
                    devid = wifissid!!.substring(4)
                    var btn = view?.findViewById<Button>(R.id.start_wifi_change)
                    btn!!.visibility = View.GONE
                    btn = view?.findViewById<Button>(R.id.start_wifi_config)
                    btn!!.visibility = View.VISIBLE

                    // Builds HTML with the SSID in green followed by the second notice string,
                    // then parses it with Html.fromHtml.
                    val tx = String.format(getString(R.string.ap_connect_notice_1) + " <font color=\"#2abda0\">%s</font> <font color=\"#333333\">%s</font>", wifissid, getString(R.string.ap_mode_connect_notice_2))
                    view?.findViewById<TextView>(R.id.tx_tip0)?.setText(Html.fromHtml(tx))
                }
            }
        }
    }

    /**
     * Finds the first occurrence of the phrase resource in all and gives that range a white
     * background, the given color and bold. A phrase that is absent (indexOf returns -1) or found
     * at index 0 gets no spans.
     */
    private fun setSomeStr(ctx: Activity, all: String, str: Int, color: Int, target: SpannableString) {
        val ssidName = ctx.getString(str)
        val from = all.indexOf(ssidName)
        val to = from + ssidName.length
        if (from > 0 && to > 0) {
            target.setSpan(BackgroundColorSpan(ContextCompat.getColor(ctx, R.color.white)), from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            target.setSpan(ForegroundColorSpan(ContextCompat.getColor(ctx, color)), from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            target.setSpan(StyleSpan(android.graphics.Typeface.BOLD), from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * The change button goes through the permission path. The config button re-resolves the SSID
     * with the same steps as onWindowFocusChild, then posts message 1 for a hotspot SSID or
     * message 0 (the tip) otherwise.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.start_wifi_change -> onPermission()
            R.id.start_wifi_config -> {
                val wifi = get_mActivity().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                val wifiInfo = wifi.connectionInfo
                wifissid = wifiInfo.ssid
                if (wifissid == null) {
                    val connManager = get_mActivity().applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    val networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)!!
                    wifissid = networkInfo.extraInfo
                } else if (wifissid == "<unknown ssid>") {
                    val connManager = get_mActivity().applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    val networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)!!
                    wifissid = networkInfo.extraInfo
                }
                if (wifissid == null || wifissid!!.length == 0) {
                    val mNetworkId = wifiInfo.networkId
                    val list = wifi.configuredNetworks
                    if (list != null && list!!.size > 0) {
                        for (config in list) {
                            if (config.networkId == mNetworkId) {
                                wifissid = config.SSID
                                break
                            }
                        }
                    }
                }
                if (wifissid != null) {
                    if (wifissid!!.startsWith("\"")) {
                        wifissid = wifissid!!.substring(1)
                    }
                }
                if (wifissid != null) {
                    if (wifissid!!.endsWith("\"")) {
                        wifissid = wifissid!!.substring(0, wifissid!!.length - 1)
                    }
                }
                if (wifissid != null) {
                    if (wifissid!!.startsWith("HAP-") && wifissid != null && wifissid!!.length >= 21) {
                        devid = wifissid!!.substring(4)
                        // The return keeps message 0 from being posted after message 1.
                        handler.sendEmptyMessage(1)
                        return
                    }
                }
                handler.sendEmptyMessage(0)
            }
        }
    }

    /**
     * An OK result for request 2 or 3 becomes the host activity's result, with its data, and the
     * activity finishes, ending the flow.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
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
        if (m_IpCamManager != null) m_IpCamManager!!.setM_NetDetectInterFace(null)
    }

    /**
     * Marks the fragment as away, for example while the Wi-Fi settings are open, so message 2 may
     * open the connect dialog.
     */
    override fun onPause() {
        super.onPause()
        isStartConfig = true
    }

    /**
     * The work is posted to the UI thread, where the handlers also change host state. Results 0, 1
     * and 3 are copied into host.online; 2 sends command 16. host!! throws for a did missing from
     * the list, except on the devid branch of 2.
     */
    override fun onConnect(p2p_action_response: P2p_Action_Response) {
        val did = p2p_action_response.did
        val data = Bundle()
        data.putString("did", did)
        data.putByteArray("resp", null)

        get_mActivity().runOnUiThread(Runnable {
            val host = OWN.own().getHost(did)
            when (p2p_action_response.ret_Connect) {
                0 -> {
                    host!!.online = 0
                }
                1 -> host!!.online = 1
                2 -> if (did == devid) {      //ap模式不验证，都是自动登录
                    // The hotspot device logs in with the fixed password and user id 0; other
                    // devices use their stored password, with the user id for own devices and 0
                    // for shared ones.
                    val buff_ = remove_pw.toByteArray()
                    val buf_ = IoCtrl.SLOGINReq.createBuff(buff_, 0)
                    val cmdhead_ = CMD_Head(did, 0, 16, buf_)
                    m_IpCamManager!!.sendCmd(cmdhead_)
                } else {
                    if (!host!!.isShareDevice) {
                        val buff = host.pw.toByteArray()
                        val buf = IoCtrl.SLOGINReq.createBuff(buff, OWN.own().getUserID())
                        val cmdhead = CMD_Head(did, 0, 16, buf)
                        m_IpCamManager!!.sendCmd(cmdhead)
                    } else {
                        val buff = host.pw.toByteArray()
                        val buf = IoCtrl.SLOGINReq.createBuff(buff, 0)
                        val cmdhead = CMD_Head(did, 0, 16, buf)
                        m_IpCamManager!!.sendCmd(cmdhead)
                    }
                }
                3 -> host!!.online = 3
            }
        })
    }

    override fun onVideo(p2p_action_response: P2p_Action_Response) {}
    /**
     * Copies did and payload into a bundle and posts it to cmdhandler; only the first byte of
     * ioCtrlType becomes msg.what, so only that byte chooses the branch.
     */
    override fun onCmdIn(p2p_action_response: P2p_Action_Response) {
        val ret_Cmd = p2p_action_response.ret_CmdIn
        val resp = ret_Cmd.data
        val ioCtrlType = ret_Cmd.ioCtrlType
        var did = p2p_action_response.did
        val data = Bundle()
        data.putString("did", did)
        data.putByteArray("resp", resp)
        val msg = cmdhandler.obtainMessage()
        msg.what = ioCtrlType[0].toInt()
        msg.data = data
        cmdhandler.sendMessage(msg)
    }

    override fun onCmdOut(p2p_action_response: P2p_Action_Response) {}
    override fun onLanSearch(cameraList: ArrayList<LanSearchData>) {}
    /**
     * Acts only when networkinfo is 0. The SSID is resolved into a local variable that shadows the
     * field, so the field wifissid keeps its value.
     */
    override fun onNetChange(networkinfo: Int) {
        if (networkinfo != 0) return
        val wifi = get_mActivity().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = wifi.connectionInfo
        var wifissid: String? = wifiInfo.ssid
        if (wifissid == null) {
            val connManager = get_mActivity().applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)!!
            wifissid = networkInfo.extraInfo
        } else if (wifissid == "<unknown ssid>") {
            val connManager = get_mActivity().applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)!!
            wifissid = networkInfo.extraInfo
        }
        if (wifissid == null || wifissid!!.length == 0) {
            val mNetworkId = wifiInfo.networkId
            val list = wifi.configuredNetworks
            if (list != null && list!!.size > 0) {
                for (config in list) {
                    if (config.networkId == mNetworkId) {
                        wifissid = config.SSID
                        break
                    }
                }
            }
        }
        if (wifissid != null) {
            if (wifissid!!.startsWith("\"")) {
                wifissid = wifissid!!.substring(1)
            }
        }
        if (wifissid != null) {
            if (wifissid!!.endsWith("\"")) {
                wifissid = wifissid!!.substring(0, wifissid!!.length - 1)
            }
        }
        if (wifissid != null) {
            // The test uses contains, but the id is still read from index 4, so a camera matches
            // only when the prefix starts the SSID; "HAP-" plus 17 characters compares those 17
            // with each did.
            if (wifissid!!.contains("HAP-") && wifissid != null && wifissid!!.length >= 21) {
                // Only the camera whose id matches the hotspot SSID gets the fixed password.
                // A null pw is compared as "0".
                if (OWN.own().getCameras().size > 0) {
                    for (c in OWN.own().getCameras()) {
                        if (c.did != wifissid!!.substring(4)) continue
                        if ((if (c.pw == null) "0" else c.pw) != remove_pw) {
                            c.pw = remove_pw
                            Device.onKey(c.id, c.pw)
                        }
                        break
                    }
                }
                // Posted whenever the SSID passes the test, even if no camera matched; the handler
                // decides whether the dialog opens.
                handler.sendEmptyMessage(2)
            }
        }
    }
}
