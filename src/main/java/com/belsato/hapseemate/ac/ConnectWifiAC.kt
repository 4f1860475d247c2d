/*
 * Collects the Wi-Fi name and password that a device is to be set up with, fills them in from the
 * phone's current connection, and passes them on to WifiConfigSetActivity or to a QrCreateActivity
 * fragment, depending on the add_type argument. onCreate reads the arguments, registers with
 * EventBus and IpCamManager, and asks for location permission and location services, which the
 * SSID lookup relies on. onResume registers a connectivity receiver and refills the fields, and
 * onDestroy undoes those registrations. The start button validates the input and packs it into an
 * SSID_PWD string that is prefixed by a code derived from a 17-character did. LAN search callbacks
 * collect hosts not yet in OWN.own().cameras and drive a Handler that either shows a tip or opens
 * NetActivity; results from the started activities are handed back to the host activity before it
 * finishes.
 */
package com.belsato.hapseemate.ac

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.belsato.hapseemate.R
import com.belsato.hapseemate.ui.dialog.old.DialogMesg
import com.belsato.hapseemate.ui.dialog.old.ProgressDialogMesg
import com.belsato.hapseemate.ui.other.BaseFM
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox
import com.belsato.own.app.OWN
import com.belsato.own.app.Opera
import com.belsato.own.box.CommUtil
import com.belsato.own.box.DeviceUtil
import com.belsato.own.box.GpsUtil
import com.belsato.own.box.IoCtrl
import com.belsato.own.box.LogBox
import com.belsato.own.box.NetConnectChangedReceiver
import com.belsato.own.box.StringBox
import com.belsato.own.md.db.Wifi
import com.belsato.own.md.old.HiWifiSearchResult
import com.ixrelor.ipcam.lib.control.IpCamInterFace
import com.ixrelor.ipcam.lib.control.IpCamManager
import com.ixrelor.ipcam.lib.control.LanSearchData
import com.ixrelor.ipcam.lib.control.P2p_Action_Response

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ConnectWifiAC : BaseFM(), View.OnClickListener, IpCamInterFace {

    /*
     *连接设备wifi*/
    private var did: String? = null
    /**
     * Hosts from onLanSearch whose did is not already among OWN.own().cameras. The shown code only
     * adds to it, so hosts from earlier searches still count when a later search decides between
     * messages 1 and 0.
     */
    var serchHostList = mutableListOf<HiWifiSearchResult>()
    /**
     * Progress dialog that the handler dismisses and clears before acting on any message;
     * onLanSearch also cancels it when hosts were found.
     */
    private var dialogMesg: ProgressDialogMesg? = null
    /**
     * uuid of the latest LAN search entry, sent as "_did" to NetActivity by the handler.
     */
    private var uid: String? = null
    private var m_IpCamManager: IpCamManager? = null
    /**
     * Created and registered only once in onResume because of the null check there; onDestroy
     * unregisters it.
     */
    private var netReceiver: NetConnectChangedReceiver? = null
    /**
     * From the "add_type" argument. 0, which is also the default, sends the start button to
     * WifiConfigSetActivity; any other value shows the QR code fragment.
     */
    private var fromType = 0

    /**
     * From the "deviceType" argument, or "03" when the bundle lacks that key. It stays null when
     * there are no arguments at all. It picks the illustration and feeds
     * DeviceUtil.isLowPowerCamera.
     */
    private var deviceType: String? = null

    companion object {
        /**
         * onCreate reads "_did", "add_type" and "deviceType" from this bundle; an empty bundle
         * gives the defaults.
         */
        fun newInstance(bundle: Bundle = Bundle()): ConnectWifiAC {
            val ai = ConnectWifiAC()
            ai.arguments = bundle
            return ai
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.ac_connectwifi, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the screen on for as long as this screen's activity window is up.
        get_mActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Registered before the IpCamManager check, so onDestroy's unregister has a matching
        // register even when onCreate returns early.
        EventBusBox.getDefault(get_mActivity()).register(this)
        m_IpCamManager = IpCamManager.getInstance()
        // Without a manager an init_fail message is shown and onCreate stops; the arguments are
        // then never read, so did stays null and fromType stays 0.
        if (m_IpCamManager == null) {
            IoCtrl.showMesg2(get_mActivity(), getString(R.string.init_fail))
            return
        }
        m_IpCamManager!!.setIpCamInterFace(this)
        arguments?.let {
            did = it.getString("_did")
            fromType = it.getInt("add_type", 0)
            deviceType = it.getString("deviceType", "03")
        }
        //没有定位权限 则申请定位权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //需要位置权限
            if (ContextCompat.checkSelfPermission(get_mActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Request code 200 is matched in onRequestPermissionsResult, which reruns the SSID
                // lookup once the permission is granted.
                ActivityCompat.requestPermissions(get_mActivity(), arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 200)
            }
        }
        //gps未打开则打开
        if (!GpsUtil.isOPen(get_mActivity().applicationContext)) {
            LogBox.v("-----未打开定位")
            GpsUtil.openGPS(get_mActivity().applicationContext)
        }

        // A second check through the system setting; when location is off, the user is offered a
        // jump to the location settings screen.
        if (!isLocationEnabled()) {
            showJumpLocationDialog()
        }
    }

    private fun showJumpLocationDialog() {
        // Cancel only dismisses. Confirm dismisses and opens the location source settings;
        // onResume refills the fields when the user comes back.
        val dmesg = DialogMesg()
        dmesg.showDialog(get_mActivity(), getText(R.string.dialog_hint).toString(), getString(R.string.open_location), getText(R.string.cancel).toString(), getText(R.string.ok).toString(),
                { dmesg.dismissDialog() }) {
            dmesg.dismissDialog()
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            startActivity(intent)
        }

    }

    /**
     * 方法描述：判断定位是否开启
     * @return true 表示开启
     */
    fun isLocationEnabled(): Boolean {
        // From KitKat on, reads LOCATION_MODE and counts anything but LOCATION_MODE_OFF as
        // enabled; a missing setting makes the whole method return false. Older versions count
        // location as enabled when the allowed-providers string is not empty.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val locationMode = try {
                Settings.Secure.getInt(get_mActivity().contentResolver, Settings.Secure.LOCATION_MODE)
            } catch (e: Settings.SettingNotFoundException) {
                e.printStackTrace()
                return false
            }
            locationMode != Settings.Secure.LOCATION_MODE_OFF
        } else {
            val locationProviders =
                    Settings.Secure.getString(get_mActivity().contentResolver, Settings.Secure.LOCATION_PROVIDERS_ALLOWED)
            !TextUtils.isEmpty(locationProviders)
        }
    }

    /**
     * Starts true, so the password is shown in plain text when the view is first built; the eye
     * icon click flips it.
     */
    private var passwordVisible = true
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.tv_switch_wifi).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.start_wifi_config).setOnClickListener(this)
        // Shows the "visible" icon and transformation for the initial state, then moves the cursor
        // after the last character.
        if (passwordVisible) {
            requireView().findViewById<ImageView>(R.id.iv_hidepwd).setImageResource(R.mipmap.add_showpwd_icon)
            requireView().findViewById<EditText>(R.id.et_wifi_pwd).transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
            requireView().findViewById<EditText>(R.id.et_wifi_pwd).inputType = 0x90
            requireView().findViewById<EditText>(R.id.et_wifi_pwd).setSelection(requireView().findViewById<EditText>(R.id.et_wifi_pwd).text.length)
        }
        // Each click switches the flag, icon, transformation method and input type together, so
        // they stay consistent; the cursor is then put back at the end of the text.
        requireView().findViewById<ImageView>(R.id.iv_hidepwd).setOnClickListener {
            if (passwordVisible) {
                passwordVisible = false
                requireView().findViewById<ImageView>(R.id.iv_hidepwd).setImageResource(R.mipmap.add_showpwd_icon_n)
                requireView().findViewById<EditText>(R.id.et_wifi_pwd).transformationMethod =
                        PasswordTransformationMethod.getInstance()
                requireView().findViewById<EditText>(R.id.et_wifi_pwd).inputType = 0x80
                requireView().findViewById<EditText>(R.id.et_wifi_pwd).setSelection(requireView().findViewById<EditText>(R.id.et_wifi_pwd).text.length)
            } else {
                passwordVisible = true
                requireView().findViewById<ImageView>(R.id.iv_hidepwd).setImageResource(R.mipmap.add_showpwd_icon)
                requireView().findViewById<EditText>(R.id.et_wifi_pwd).transformationMethod =
                        HideReturnsTransformationMethod.getInstance()
                requireView().findViewById<EditText>(R.id.et_wifi_pwd).inputType = 0x90
                requireView().findViewById<EditText>(R.id.et_wifi_pwd).setSelection(requireView().findViewById<EditText>(R.id.et_wifi_pwd).text.length)
            }
        }
        //如果是低功耗局域网无法设置wifi
        if (!TextUtils.isEmpty(deviceType)) {
            if (DeviceUtil.isLowPowerCamera(did, deviceType)) {
                try {
                    requireView().findViewById<EditText>(R.id.et_wifi_ssid).focusable = View.NOT_FOCUSABLE
                    requireView().findViewById<EditText>(R.id.et_wifi_ssid).isFocusableInTouchMode = false
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        setImgByType()
    }

    /**
     * Picks the illustration from the deviceType code. "12", "13", "14", any unlisted code and
     * null all get the same generic image.
     */
    private fun setImgByType() {
        when (deviceType) {
            "01" -> {
                requireView().findViewById<ImageView>(R.id.iv_device_connect_type).setImageResource(R.mipmap.ic_device_type_qr_connect_xm)
            }
            "02" -> {
                requireView().findViewById<ImageView>(R.id.iv_device_connect_type).setImageResource(R.mipmap.ic_device_type_qr_connect_kg)

            }
            "03" -> {
                requireView().findViewById<ImageView>(R.id.iv_device_connect_type).setImageResource(R.mipmap.ic_device_type_qr_connect_wf)
            }
            "06" -> {
                requireView().findViewById<ImageView>(R.id.iv_device_connect_type).setImageResource(R.mipmap.ic_device_type_qr_connect_xy)
            }
            "07" -> {
                requireView().findViewById<ImageView>(R.id.iv_device_connect_type).setImageResource(R.mipmap.ic_device_type_qr_connect_mj)
            }
            "08" -> {
                requireView().findViewById<ImageView>(R.id.iv_device_connect_type).setImageResource(R.mipmap.ic_device_type_qr_connect_sw)
            }
            "09" -> {
                requireView().findViewById<ImageView>(R.id.iv_device_connect_type).setImageResource(R.mipmap.ic_device_type_qr_connect_wifi_battery)
            }
            "10" -> {
                requireView().findViewById<ImageView>(R.id.iv_device_connect_type).setImageResource(R.mipmap.ic_device_type_qr_connect_wf_nomal)
            }
            "11" -> {
                requireView().findViewById<ImageView>(R.id.iv_device_connect_type).setImageResource(R.mipmap.ic_device_type_qr_connect_solar_cell)
            }
            "12" -> {
                requireView().findViewById<ImageView>(R.id.iv_device_connect_type).setImageResource(R.mipmap.ic_device_type_qr_connect_other)
            }
            "13" -> {
                requireView().findViewById<ImageView>(R.id.iv_device_connect_type).setImageResource(R.mipmap.ic_device_type_qr_connect_other)
            }
            "14" -> {
                requireView().findViewById<ImageView>(R.id.iv_device_connect_type).setImageResource(R.mipmap.ic_device_type_qr_connect_other)
            }
            "15" -> {
                requireView().findViewById<ImageView>(R.id.iv_device_connect_type).setImageResource(R.mipmap.ic_device_type_qr_connect_sw_qj)
            }
            else -> {
                requireView().findViewById<ImageView>(R.id.iv_device_connect_type).setImageResource(R.mipmap.ic_device_type_qr_connect_other)
            }
        }
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        //获得定位权限后获取SSID
        if (requestCode == 200 && grantResults.isNotEmpty() && grantResults[0] == 0) {
            getWifi_SSID()
        }
    }

    /**
     * Adds the bytes as signed values and keeps the first three hex digits of the total. For
     * example, a sum of 1234 is "4d2" and is kept whole, while 5000 is "1388" and becomes "138";
     * onClick uppercases the result.
     */
    private fun CalculateSumFromDid(source: ByteArray): String {
        var sum = 0
        for (i in source) {
            sum += i.toInt()
        }
        val ret = Integer.toHexString(sum)
        return ret.substring(0, 3)
    }

    //need request GPS
    @SuppressLint("MissingPermission")
    private fun getWifi_SSID(): String {
        LogBox.v("这里Android 10 没有开GPS没法获取")
        var ssid: String? = null

        // Tries WifiManager.connectionInfo first. A null SSID or the "<unknown ssid>" placeholder
        // falls back to the Wi-Fi NetworkInfo extraInfo, and a result that is still empty is
        // looked up among the configured networks by networkId.
        val wm = this.get_mActivity().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val info = wm.connectionInfo
        if (info != null) {
            ssid = info.ssid
            if (ssid == null) {
                val connectivityManager: ConnectivityManager? = this.get_mActivity().applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val networkInfo = connectivityManager?.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                ssid = networkInfo!!.extraInfo
            } else if (ssid == "<unknown ssid>") {
                val connectivityManager: ConnectivityManager? = this.get_mActivity().applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val networkInfo = connectivityManager?.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                ssid = networkInfo!!.extraInfo
            }
            if (ssid == null || ssid.isEmpty()) {
                val netId = info.networkId
                val configs = wm.configuredNetworks
                if (configs != null && configs.size > 0) {
                    for (i in configs.indices) {
                        val config = configs[i]
                        if (config.networkId == netId) {
                            ssid = config.SSID
                            break
                        }
                    }
                }

            }
            // Strips the surrounding quotes, so "\"Home\"" becomes "Home"; a name without quotes
            // passes through unchanged.
            if (ssid != null && ssid.startsWith("\"")) {
                ssid = ssid.substring(1, ssid.length)
            }
            if (ssid != null && ssid.endsWith("\"")) {
                ssid = ssid.substring(0, ssid.length - 1)
            }
        }
        // Never returns null. When nothing is found or there is no connection info, the result is
        // "", which clears the SSID field in getSsidInfo.
        if (ssid == null) ssid = ""
        Log.i("BelsaTo", "wifissid：$ssid")
        return ssid
    }

    private fun back() {
        // Finishes the whole host activity rather than popping this fragment.
        activity?.finish()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.start_wifi_config -> {
                // Checks run in order and each failure shows a message and stops: empty SSID, SSID
                // too long, SSID characters, then password characters.
                if (requireView().findViewById<EditText>(R.id.et_wifi_ssid).length() == 0) {
                    IoCtrl.showMesg2(get_mActivity(), getString(R.string.wifi_is_null))
                    return
                }
                // The 32 limit matches the 802.11 SSID length, counted in encoded bytes.
                if (requireView().findViewById<EditText>(R.id.et_wifi_ssid).text.toString().toByteArray().size > 32) {
                    IoCtrl.showMesg2(get_mActivity(), getString(R.string.ssid_is_overflow))
                    return
                }

                // Trims characters with code 0x20 or lower from both ends. While f is true, st
                // moves past leading ones; then f turns false and len moves back over trailing
                // ones. "  ab " ends with st = 2 and len = 3, giving "ab"; an all-blank string
                // ends with st past len and gives "".
                val cswifi = requireView().findViewById<EditText>(R.id.et_wifi_ssid).text.toString()
                val i = cswifi
                var len = i.length - 1
                var st = 0
                var f = true
                while (st <= len) {
                    var c = i[if (f) st else len]
                    if (c.code <= 0x20) { //判断是否空格
                        if (f) {
                            st++
                        } else {
                            len--
                        }
                    } else {
                        if (f) {
                            f = false
                        } else {
                            break
                        }
                    }
                }
                val fwifi = cswifi.subSequence(st, len + 1).toString()
                // A true result from CommUtil.checkWifiPsw rejects the SSID. The trimmed copy is
                // used only for this check, while the packed string, relatInfo and the stored Wifi
                // use the raw field text.
                if (CommUtil.checkWifiPsw(fwifi)) {
                    IoCtrl.showMesg2(get_mActivity(), getString(R.string.check_ssid_contain_spec_char))
                    return
                }
                //判断密码是否包含空格或特殊字符
                val cpwwifi = requireView().findViewById<EditText>(R.id.et_wifi_pwd).text.toString()
                // Same trimming as for the SSID, applied to the password before its character
                // check.
                val pwm = cpwwifi
                var ll = pwm.length - 1
                var sst = 0
                var ff = true
                while (sst <= ll) {
                    var cc = pwm[if (ff) sst else ll]
                    if (cc.code <= 0x20) { //判断是否空格
                        if (ff) {
                            sst++
                        } else {
                            ll--
                        }
                    } else {
                        if (ff) {
                            ff = false
                        } else {
                            break
                        }
                    }
                }
                val fpwd = cpwwifi.subSequence(sst, ll + 1).toString()
                if (CommUtil.checkWifiPsw(fpwd)) {
                    IoCtrl.showMesg2(get_mActivity(), getString(R.string.check_pwd_contain_spec_char))
                    return
                }
                // Stays empty unless did has exactly 17 characters; in that case it holds the
                // uppercased three-hex-digit byte sum.
                var did_password = ""
                if (did != null) {
                    if (did!!.length == 17) {
                        val d = did!!.toByteArray()
                        val u = CalculateSumFromDid(d)
                        did_password = u.uppercase()
                    }
                }
                // trimIndent drops the raw string's first and last blank lines and the shared
                // indentation, leaving the code, "S", the SSID, a newline and the password. Code
                // "4D2", SSID "Home" and password "abc" give "4D2SHome\nabc"; without a
                // 17-character did, the string starts with "SHome".
                val ssid_pwd = """
                    ${did_password}S${requireView().findViewById<EditText>(R.id.et_wifi_ssid).text}
                    ${requireView().findViewById<EditText>(R.id.et_wifi_pwd).text}
                    """.trimIndent()
                // Replaces the shared OWN.own().wifi with the result of Wifi.onCheckAdd for the
                // raw SSID and password.
                OWN.own().wifi = Wifi.onCheckAdd(requireView().findViewById<EditText>(R.id.et_wifi_ssid).text.toString(), requireView().findViewById<EditText>(R.id.et_wifi_pwd).text.toString())
                val bd = Bundle()
                val pwd = requireView().findViewById<EditText>(R.id.et_wifi_pwd).text.toString()
                // Joined with "&", e.g. "Home&abc"; an "&" inside either value is not escaped.
                bd.putString("relatInfo", requireView().findViewById<EditText>(R.id.et_wifi_ssid).text.toString() + "&" + pwd)
                //密码为空时加换行符
                LogBox.e("---密码长度:${pwd.length}")
                // For an empty password, one more "\n" is appended to SSID_PWD.
                if (TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.et_wifi_pwd).text.toString())) {
                    LogBox.e("---含有空密码，加换行符")
                    bd.putString("SSID_PWD", ssid_pwd + "\n")
                } else {
                    bd.putString("SSID_PWD", ssid_pwd)
                }
                if (fromType == 0) {
                    // Started from the host activity with request code 3, the code that
                    // onActivityResult checks.
                    val intent = Intent(get_mActivity(), WifiConfigSetActivity::class.java)
                    bd.putString("deviceType", deviceType)
                    bd.putString("did", did)
                    intent.putExtras(bd)
                    get_mActivity().startActivityForResult(intent, 3)
                } else {
                    //生成二维码
                    bd.putString("deviceType", deviceType)
                    mListener?.TitleChange(3)
                    get_mActivity().loadRootFragment(get_mActivity().findViewById<FrameLayout>(R.id.HotspotPager).id, QrCreateActivity.newInstance(bd))
                }
            }
            R.id.tv_switch_wifi -> {
                //切换WiFi 跳转至WiFi设置
                val wifiSetting = Intent(Settings.ACTION_WIFI_SETTINGS)
                // Opens the system Wi-Fi settings; the fields are refreshed by onResume when that
                // screen closes.
                startActivityForResult(wifiSetting, 200)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 2 comes from NetActivity and code 3 from WifiConfigSetActivity. RESULT_OK hands the
        // data back to the host's caller and finishes; code 3 with result 120 passes 120 on
        // without data.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            get_mActivity().setResult(Activity.RESULT_OK, data)
            activity?.finish()

        } else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            get_mActivity().setResult(Activity.RESULT_OK, data)
            activity?.finish()
        } else if (requestCode == 3 && resultCode == 120) {
            get_mActivity().setResult(120)
            activity?.finish()
        }
    }

    override fun onResume() {
        super.onResume()
        if (netReceiver == null) {
            netReceiver = NetConnectChangedReceiver()
            val filter = IntentFilter()
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
            get_mActivity().registerReceiver(netReceiver, filter)
        }
        // Runs on every resume, so coming back from the Wi-Fi or location settings shows the
        // current network.
        getSsidInfo()
    }

    /**
     * Back finishes the activity, and the volume keys change the music stream with the system
     * volume UI shown. It returns true for every key, so the caller treats all keys as handled.
     */
    fun onKeyDownChild(keyCode: Int, event: KeyEvent, context: Activity): Boolean {
        try {
            val audioManager =
                    context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                back()
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                //调整音量的时候，显示系统的音量调整界面
                audioManager.adjustStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI
                )
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                //调整音量的时候，显示系统的音量调整界面
                audioManager.adjustStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI
                )
            }
        } catch (e: Settings.SettingNotFoundException) {
            e.printStackTrace()
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the receiver registration from onResume and the EventBus and IpCamManager
        // registrations from onCreate.
        get_mActivity().unregisterReceiver(netReceiver)
        EventBusBox.getDefault(get_mActivity()).unregister(this)
        m_IpCamManager?.removeIpCamInterFace(this)
    }

    /**
     * Puts the current SSID in its field and fills the password from Wifi.onListTarget for that
     * SSID, or clears the password when no entry is found. The view? calls do nothing once the
     * view is gone.
     */
    private fun getSsidInfo() {
        val ssidString = getWifi_SSID()
        if (ssidString != null) {
            view?.findViewById<EditText>(R.id.et_wifi_ssid)?.setText(ssidString)
            val wifi = Wifi.onListTarget(ssidString)
            if (wifi == null) {
                view?.findViewById<EditText>(R.id.et_wifi_pwd)?.setText("")
            } else {
                view?.findViewById<EditText>(R.id.et_wifi_pwd)?.setText(wifi.key)
            }
            StringBox.putTextFocusEnd(view?.findViewById<EditText>(R.id.et_wifi_ssid))
        }
    }

    private fun isAddHost(did: String): Boolean {
        // Linear scan that returns true on the first camera whose did matches.
        val list = OWN.own().cameras
        for (mate in list) {
            if (mate.did == did) {
                return true
            }
        }
        return false
    }

    /**
     * EventBus calls this on the main thread, so the EditTexts can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNetChange(bean: Opera.NetChangeWifi) {
        LogBox.v("----收到wifi网络广播")
        getSsidInfo()
    }

    @SuppressLint("HandlerLeak")
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (dialogMesg != null) {
                dialogMesg!!.dismiss()
                dialogMesg = null
            }
            if (msg.what == 0) {
                IoCtrl.showMesg2(get_mActivity(), getString(R.string.config_wifi_tip))
            } else if (msg.what == 1) {
                val intent = Intent(get_mActivity(), NetActivity::class.java)
                val bd = Bundle()
                bd.putString("_did", uid)
                intent.putExtras(bd)
                get_mActivity().startActivityForResult(intent, 2)
            }
        }
    }

    override fun onLanSearch(lanSearchDatas: ArrayList<LanSearchData>) {
        // Every entry overwrites the uid field, so after the loop it holds the last entry's uuid,
        // even one skipped as already added. The local uid below shadows the field.
        if (lanSearchDatas.size > 0) {
            for (data in lanSearchDatas) {
                val host = HiWifiSearchResult()
                host.UID = data.uuid
                uid = data.uuid
                host.IP = data.ip
                host.PORT = data.port
                val uid = host.UID
                if (!isAddHost(uid)) {
                    serchHostList.add(host)
                }
            }
        }
        // Posted to the UI thread: message 1 and a cancelled dialog when any host has been
        // collected, otherwise message 0.
        get_mActivity().runOnUiThread {
            if (serchHostList.size > 0) {
                handler.sendEmptyMessage(1)
                if (dialogMesg != null) {
                    if (dialogMesg!!.isShowing) {
                        dialogMesg!!.cancel()
                    }
                }
            } else {
                handler.sendEmptyMessage(0)
                Log.i("BelsaTo", "================lanSerch2===================")
            }
        }
    }

    /**
     * Only LAN search results are used; this and the other command, connect and video callbacks do
     * nothing.
     */
    override fun onCmdIn(data: P2p_Action_Response) {

    }

    override fun onCmdOut(data: P2p_Action_Response) {

    }

    override fun onConnect(data: P2p_Action_Response) {

    }

    override fun onVideo(data: P2p_Action_Response) {

    }

    /**
     * The host activity, set in onAttach and cleared in onDetach; onClick's safe call skips the
     * title change while it is null.
     */
    private var mListener: OnListener? = null

    /**
     * Implemented by the host activity; onClick calls TitleChange(3) when it shows the QR code
     * fragment.
     */
    interface OnListener {
        fun TitleChange(indext: Int)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a host that does not implement OnListener throws a RuntimeException, so
        // every host activity must implement it.
        if (context is OnListener) {
            mListener = context
        } else {
            throw RuntimeException("$context must implement OnListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }
}
