/*
 * Runs the screen where the user enters the Wi-Fi name and password a camera should join, then
 * passes them to the next setup step. On creation it reads the device id, add type and device type
 * from the arguments, asks for fine location and prompts the user to turn location on. On each
 * resume it registers a connectivity receiver and refills the name from the current connection and
 * the password from Wifi.onListTarget. The submit button validates both fields and builds a
 * Bundle, then starts WifiConfigSetActivity or loads QrConnectCameraFM depending on fromType. LAN
 * search callbacks fill serchHostList and uid, and the handler turns the outcome into a tip or a
 * NetActivity launch whose result is passed back to the host activity.
 */
package com.belsato.hapseemate.ac.add

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Context.AUDIO_SERVICE
import android.content.Context.CONNECTIVITY_SERVICE
import android.content.Context.WIFI_SERVICE
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.provider.Settings.SettingNotFoundException
import android.text.InputType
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
import com.belsato.hapseemate.ac.WifiConfigSetActivity
import com.belsato.hapseemate.ui.dialog.old.DialogMesg
import com.belsato.hapseemate.ui.dialog.old.ProgressDialogMesg
import com.belsato.hapseemate.ui.other.BaseFM
import com.belsato.hapseemate.ui.other.fragmentation.ISupportFragment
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

/**
 * Implements IpCamInterFace so IpCamManager can deliver LAN search results. It registers itself in
 * onCreate and removes itself in onDestroy.
 */
class QrConnectWifiFM : BaseFM(), View.OnClickListener, IpCamInterFace {
    /**
     * Drives setImgByType and is forwarded to the next step. It stays null when there are no
     * arguments or when IpCamManager is missing, and then the generic device image is shown.
     */
    private var deviceType: String? = null
    private var did: String? = null
    /**
     * Zero, the default, makes submit start WifiConfigSetActivity. Any other value loads
     * QrConnectCameraFM inside this activity instead.
     */
    private var fromType = 0
    /**
     * Set in onAttach, which throws unless the host activity implements OnListener, and cleared in
     * onDetach.
     */
    private var mListener: OnListener? = null
    private var m_IpCamManager: IpCamManager? = null
    private var netReceiver: NetConnectChangedReceiver? = null
    /**
     * Collects only devices that are not yet in OWN's camera list, and it is never cleared.
     */
    var serchHostList: MutableList<HiWifiSearchResult> = ArrayList<HiWifiSearchResult>()
    /**
     * Holds the UUID of the last new device found by onLanSearch. The handler passes it to
     * NetActivity as "_did".
     */
    private var uid: String? = null
    private var dialogMesg: ProgressDialogMesg? = null
    /**
     * True means the password is shown in plain text. It starts true and is flipped by the eye
     * icon.
     */
    private var vp: Boolean = true

    /**
     * Always closes any progress dialog first, then acts on msg.what: 0 shows a configuration tip
     * and 1 opens NetActivity.
     */
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (this@QrConnectWifiFM.dialogMesg != null) {
                this@QrConnectWifiFM.dialogMesg!!.dismiss()
                this@QrConnectWifiFM.dialogMesg = null
            }
            if (msg.what == 0) {
                IoCtrl.showMesg2(get_mActivity(), getString(R.string.config_wifi_tip))
            } else if (msg.what == 1) {
                val intent = Intent(
                    get_mActivity(),
                    com.belsato.hapseemate.ac.NetActivity::class.java
                )
                val bundle = Bundle()
                bundle.putString("_did", this@QrConnectWifiFM.uid)
                intent.putExtras(bundle)
                // Request code 2 is matched in onActivityResult, which forwards a RESULT_OK result
                // to the host and finishes it.
                get_mActivity().startActivityForResult(intent, 2)
            }
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.ac_connectwifi, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        get_mActivity().window
            .addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Registered before the early return below, so the unregister in onDestroy is always
        // paired with it.
        EventBusBox.getDefault(get_mActivity()).register(this)

        m_IpCamManager = IpCamManager.getInstance()
        // When no manager is available, the arguments are not read at all. The did, fromType and
        // deviceType fields then keep their defaults.
        if (m_IpCamManager == null) {
            IoCtrl.showMesg2(get_mActivity(), getString(R.string.init_fail))
            return
        }
        m_IpCamManager!!.setIpCamInterFace(this)
        val bb = arguments
        if (bb != null) {
            did = bb.getString("_did")
            fromType = bb.getInt("add_type", 0)
            // "05" applies only when arguments exist but lack the key.
            deviceType = bb.getString("deviceType", "05")
        }

        // Fine location is requested from Android P up. The answer comes back to
        // onRequestPermissionsResult with code 200.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (ContextCompat.checkSelfPermission(
                    get_mActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    get_mActivity(),
                    arrayOf<String>(Manifest.permission.ACCESS_FINE_LOCATION),
                    200
                )
            }
        }

        if (!GpsUtil.isOPen(get_mActivity().applicationContext)) {
            LogBox.v("-----未打开定位")
            GpsUtil.openGPS(get_mActivity().applicationContext)
        }

        // Checks the system location mode separately from the GpsUtil check above. If it is off, a
        // dialog offers to open the location settings screen.
        if (!isLocationEnabled()) {
            showJumpLocationDialog()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tv_switch_wifi).setOnClickListener(this)
        view.findViewById<Button>(R.id.start_wifi_config).setOnClickListener(this)

        // Sets the initial plain-text state so that it matches vp before the toggle listener is
        // attached.
        if (vp) {                   //默认显示密码
            (view.findViewById<ImageView>(R.id.iv_hidepwd)).setImageResource(R.mipmap.add_showpwd_icon)//改为显示状态的资源
            (view.findViewById<EditText>(R.id.et_wifi_pwd))
                .transformationMethod = HideReturnsTransformationMethod.getInstance()
            (view.findViewById<EditText>(R.id.et_wifi_pwd))
                .setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)    //显示密码
            (view.findViewById<EditText>(R.id.et_wifi_pwd)).setSelection((view.findViewById<EditText>(R.id.et_wifi_pwd)).length()) //设置光标
        }


        (view.findViewById<ImageView>(R.id.iv_hidepwd)).setOnClickListener {
            // Each branch swaps the icon, the transformation method and the input type together,
            // then moves the cursor to the end of the password field.
            if (vp) {
                vp = false
                (view.findViewById<ImageView>(R.id.iv_hidepwd)).setImageResource(R.mipmap.add_showpwd_icon_n) //改为隐藏状态的资源
                (view.findViewById<EditText>(R.id.et_wifi_pwd))
                    .transformationMethod = PasswordTransformationMethod.getInstance() //隐藏密码方式
                (view.findViewById<EditText>(R.id.et_wifi_pwd))
                    .setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD) //隐藏密码
                (view.findViewById<EditText>(R.id.et_wifi_pwd)).setSelection((view.findViewById<EditText>(R.id.et_wifi_pwd)).length()) //设置光标到末尾
            } else {
                vp = true
                (view.findViewById<ImageView>(R.id.iv_hidepwd)).setImageResource(R.mipmap.add_showpwd_icon) //改为显示状态的资源
                (view.findViewById<EditText>(R.id.et_wifi_pwd))
                    .transformationMethod = HideReturnsTransformationMethod.getInstance() //显示密码方式
                (view.findViewById<EditText>(R.id.et_wifi_pwd))
                    .setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)    //显示密码
                (view.findViewById<EditText>(R.id.et_wifi_pwd)).setSelection((view.findViewById<EditText>(R.id.et_wifi_pwd)).length()) //设置光标
            }
        }


        if (!TextUtils.isEmpty(deviceType)) {
            // For low-power cameras the name field becomes non-focusable, so the user cannot edit
            // it and it keeps the SSID detected from the phone's connection.
            if (DeviceUtil.isLowPowerCamera(did, deviceType)) {
                try {
                    (view.findViewById<EditText>(R.id.et_wifi_ssid)).setFocusable(0)
                    (view.findViewById<EditText>(R.id.et_wifi_ssid)).setFocusableInTouchMode(false)
                } catch (ex: java.lang.Exception) {
                    ex.printStackTrace()
                }
            }
        }

        // Must run after the view exists, because setImgByType reads view!!.
        setImgByType()
    }

    /**
     * Cancel only closes the dialog. OK closes it and opens the system location source settings.
     */
    private fun showJumpLocationDialog() {
        val mesg: DialogMesg = DialogMesg()
        mesg.showDialog(
            get_mActivity(), getText(R.string.dialog_hint).toString(), getString(R.string.open_location),
            getText(R.string.cancel).toString(), getText(R.string.ok).toString(),
            { mesg.dismissDialog() },
            {
                mesg.dismissDialog()
                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        )
    }


    /**
     * Returns true for any location mode other than LOCATION_MODE_OFF. It returns false when the
     * setting cannot be found.
     */
    fun isLocationEnabled(): Boolean {
        try {
            return if (Settings.Secure.getInt(
                    get_mActivity().getContentResolver(),
                    Settings.Secure.LOCATION_MODE
                ) != Settings.Secure.LOCATION_MODE_OFF
            ) true else false
        } catch (e: SettingNotFoundException) {
            e.printStackTrace()
            return false
        }
    }


    /**
     * 根据类型配置不同类型设备图片
     */
    private fun setImgByType() {
        // A null or unlisted deviceType falls through to the generic image.
        when (deviceType) {
            "01" -> view!!.findViewById<ImageView>(R.id.iv_device_connect_type)
                .setImageResource(R.mipmap.ic_device_type_qr_connect_xm)

            "02" -> view!!.findViewById<ImageView>(R.id.iv_device_connect_type)
                .setImageResource(R.mipmap.ic_device_type_qr_connect_kg)

            "03" -> view!!.findViewById<ImageView>(R.id.iv_device_connect_type)
                .setImageResource(R.mipmap.ic_device_type_qr_connect_wf)

            "06" -> view!!.findViewById<ImageView>(R.id.iv_device_connect_type)
                .setImageResource(R.mipmap.ic_device_type_qr_connect_xy)

            "07" -> view!!.findViewById<ImageView>(R.id.iv_device_connect_type)
                .setImageResource(R.mipmap.ic_device_type_qr_connect_mj)

            "08" -> view!!.findViewById<ImageView>(R.id.iv_device_connect_type)
                .setImageResource(R.mipmap.ic_device_type_qr_connect_sw)

            "09" -> view!!.findViewById<ImageView>(R.id.iv_device_connect_type)
                .setImageResource(R.mipmap.ic_device_type_qr_connect_wifi_battery)

            "10" -> view!!.findViewById<ImageView>(R.id.iv_device_connect_type)
                .setImageResource(R.mipmap.ic_device_type_qr_connect_wf_nomal)

            "11" -> view!!.findViewById<ImageView>(R.id.iv_device_connect_type)
                .setImageResource(R.mipmap.ic_device_type_qr_connect_solar_cell)

            "15" -> view!!.findViewById<ImageView>(R.id.iv_device_connect_type)
                .setImageResource(R.mipmap.ic_device_type_qr_connect_sw_qj)

            else -> view!!.findViewById<ImageView>(R.id.iv_device_connect_type)
                .setImageResource(R.mipmap.ic_device_type_qr_connect_other)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            200 -> {
                if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) getWifi_SSID()
            }
        }
    }

    /**
     * Adds up the bytes as signed values, writes the sum in lowercase hex and keeps its first
     * three characters. For example, a byte sum of 1234 gives "4d2", which the caller uppercases
     * to "4D2".
     */
    private fun CalculateSumFromDid(WillBeCalStr: ByteArray): String {
        var CalculateString: kotlin.String? = null
        var CalculateInt = 0
        var i = 0
        val length = WillBeCalStr.size
        while (i < length) {
            run a@{
                val ibyte = WillBeCalStr[i].toInt()
                CalculateInt += ibyte.toInt()
            }
            i++
        }
        // Integer.toHexString prints the sum without leading zeros, so the three characters are
        // the most significant hex digits.
        CalculateString = Integer.toHexString(CalculateInt)
        return CalculateString.substring(0, 3)
    }

    /*
          Call System Api to get wifi ssid
           */
    private fun getWifi_SSID(): String {
        // Tries the sources in order: WifiManager.connectionInfo, then NetworkInfo.extraInfo when
        // the name is null or "<unknown ssid>", then the configured network whose networkId
        // matches. It never returns null.
        var ssid: kotlin.String? = null
        var connManager: ConnectivityManager? = null
        var info: NetworkInfo? = null
        LogBox.v("这里Android 10 没有开GPS没法获取")
        val wifiManager = get_mActivity().applicationContext.getSystemService(WIFI_SERVICE) as WifiManager
        val wifiInfo = wifiManager.connectionInfo
        if ((null != wifiInfo)) {
            ssid = wifiInfo.ssid
            if (null == ssid) {
                connManager =
                    get_mActivity().applicationContext.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
                info = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                ssid = info!!.extraInfo
            } else if (ssid == "<unknown ssid>") {
                connManager =
                    get_mActivity().applicationContext.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
                info = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                ssid = info!!.extraInfo
            }
            // The configured-network lookup runs only when both earlier sources gave nothing.
            if (ssid == null || ssid.length == 0) {
                val networkId = wifiInfo.networkId
                val configuredNetworks = wifiManager.configuredNetworks
                if ((configuredNetworks != null && configuredNetworks.size > 0)) {
                    val iterator: Iterator<*> = configuredNetworks.iterator()
                    while (iterator.hasNext()) {
                        val conf = iterator.next() as WifiConfiguration
                        if (conf.networkId == networkId) {
                            ssid = conf.SSID
                            break
                        }
                    }
                }
            }
            // Platform SSIDs come wrapped in double quotes. For example, "\"Home\"" becomes "Home"
            // after both strips.
            if ((ssid != null && ssid.startsWith("\""))) {
                ssid = ssid.substring(1, ssid.length)
            }
            if ((ssid != null && ssid.endsWith("\""))) {
                ssid = ssid.substring(0, ssid.length - 1)
            }
        }
        // With no connection info at all, the result is an empty string, and the name field is
        // cleared.
        if (ssid == null) ssid = ""
        Log.i("BelsaTo", "wifissid：$ssid")
        return ssid
    }

    /**
     * Finishes the host activity if it is still attached. This ends the whole flow, not just this
     * fragment.
     */
    private fun back() {
        if ((activity != null)) {
            activity!!.finish()
        }
    }

    /**
     * Submit checks, in this order: empty name, name longer than 32 bytes, the trimmed name, then
     * the trimmed password. The first check that fails shows a message and stops.
     */
    override fun onClick(views: View) {
        val id = views.getId()
        if (id == R.id.start_wifi_config) {
            if ((view!!.findViewById<EditText>(R.id.et_wifi_ssid)).getText().length == 0) {
                IoCtrl.showMesg2(
                    get_mActivity(), getString(
                        R.string.wifi_is_null
                    )
                )
                return
            }
            // The limit counts the encoded bytes of the name, as Wi-Fi allows 32 bytes.
            if (((view!!.findViewById<EditText>(R.id.et_wifi_ssid)).getText().toString().toByteArray().size > 32)) {
                IoCtrl.showMesg2(
                    get_mActivity(), getString(
                        R.string.ssid_is_overflow
                    )
                )
                return
            }
            // Gives the same result as String.trim with the rule char <= ' '. For example, "  Home
            // " gives start 2 and end 5, which yields "Home".
            var trim = view!!.findViewById<EditText>(R.id.et_wifi_ssid).getText().toString()
            var start = 0
            var end = trim.length - 1
            var startFound = false
            // 去掉首尾的空白字符
            while ((start <= end)) {
                // Until the first non-blank character is found, the loop tests from the front.
                // After that it tests from the back.
                val flag: Boolean = if (!startFound) trim[start].code <= ' '.code else trim[end].code <= ' '.code
                if (!startFound) {
                    if (!flag) {
                        startFound = true
                    } else {
                        start++
                    }
                } else {
                    if (!flag) {
                        break
                    } else {
                        end--
                    }
                }
            }
            // A true result from CommUtil.checkWifiPsw rejects the input. Only the trimmed copy is
            // checked, while the raw field text is what gets sent on.
            if (CommUtil.checkWifiPsw(trim.subSequence(start, end + 1).toString())) {
                IoCtrl.showMesg2(
                    get_mActivity(),
                    getString(R.string.check_ssid_contain_spec_char)
                )
                return
            }
            // Runs the same trimming loop on the password, reusing start and end.
            trim = view!!.findViewById<EditText>(R.id.et_wifi_pwd).getText().toString()
            start = 0
            end = trim.length - 1
            var startFound1 = false
            while ((start <= end)) {
                val flag1: Boolean = if (!startFound1) trim[start].code <= ' '.code else trim[end].code <= ' '.code
                if (!startFound1) {
                    if (!flag1) {
                        startFound1 = true
                    } else {
                        start++
                    }
                } else {
                    if (!flag1) {
                        break
                    } else {
                        end--
                    }
                }
            }
            if (CommUtil.checkWifiPsw(trim.subSequence(start, end + 1).toString())) {
                IoCtrl.showMesg2(
                    get_mActivity(), getString(
                        R.string.check_pwd_contain_spec_char
                    )
                )
                return
            }
            var check: String
            // The three-character checksum prefix is added only for a 17-character did. Any other
            // did, or a null one, gives an empty prefix.
            if (did != null) {
                var sst = "";
                if (did!!.length == 17) {
                    sst = CalculateSumFromDid(did!!.toByteArray()).uppercase()
                }
                // trimIndent drops the blank first and last lines and the shared indent. For
                // example, prefix "4D2", name "Home" and password "abc" give "4D2SHome\nabc".
                check = "\n                    ${sst}S${view!!.findViewById<EditText>(R.id.et_wifi_ssid).text}\n                    ${
                    view!!.findViewById<EditText>(R.id.et_wifi_pwd).text
                }\n                    ".trimIndent()
            } else {
                check = "\n                    ${""}S${view!!.findViewById<EditText>(R.id.et_wifi_ssid).text}\n                    ${
                    view!!.findViewById<EditText>(R.id.et_wifi_pwd).text
                }\n                    ".trimIndent()
            }

            // Stores the result of Wifi.onCheckAdd for the raw name and password in the OWN
            // singleton before moving to the next step.
            OWN.own().wifi =
                Wifi.onCheckAdd(
                    view!!.findViewById<EditText>(R.id.et_wifi_ssid).text.toString(),
                    view!!.findViewById<EditText>(R.id.et_wifi_pwd).text.toString()
                )
            // "relatInfo" joins the raw name and password with '&', for example "Home&abc".
            val bundle = Bundle()
            bundle.putString(
                "relatInfo",
                "${view!!.findViewById<EditText>(R.id.et_wifi_ssid).text}&${
                    view!!.findViewById<EditText>(R.id.et_wifi_pwd).text
                }"
            )
            // For an empty password, a newline is appended to the combined string.
            if (TextUtils.isEmpty(view!!.findViewById<EditText>(R.id.et_wifi_pwd).text.toString())) {
                LogBox.e("---含有空密码，加换行符")
                bundle.putString("SSID_PWD", "$check\n")
            } else {
                bundle.putString("SSID_PWD", check)
            }
            // The device type and did are added only on this path. The in-activity path below
            // passes the device type but not the did.
            if ((fromType == 0)) {
                val intent = Intent(
                    get_mActivity(),
                    WifiConfigSetActivity::class.java
                )
                bundle.putString("deviceType", deviceType)
                bundle.putString("did", did)
                intent.putExtras(bundle)
                // Request code 3 is matched in onActivityResult for both RESULT_OK and result code
                // 120.
                get_mActivity().startActivityForResult(intent, 3)
            } else {
                bundle.putString("deviceType", deviceType)
                if (mListener != null) {
                    mListener!!.TitleChange(3)
                }
                // Loads QrConnectCameraFM into the HotspotPager container of the host activity,
                // after TitleChange(3) updates the host's title.
                get_mActivity().loadRootFragment(
                    get_mActivity().findViewById<FrameLayout>(R.id.HotspotPager).id,
                    QrConnectCameraFM.newInstance(bundle) as ISupportFragment
                )
            }
        } else if (id == R.id.tv_switch_wifi) {
            // Opens the system Wi-Fi settings. Coming back triggers onResume, which refills the
            // name field.
            val intent = Intent(Settings.ACTION_WIFI_SETTINGS)

            startActivityForResult(intent, 200)
        }
    }

    /**
     * Each handled case copies the result to the host activity and then finishes it. Any other
     * combination of request and result codes is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if ((requestCode == 2 && resultCode == -1)) {
            get_mActivity().setResult(-1, data)
            if ((activity != null)) {
                activity!!.finish()
            }
        } else if ((requestCode == 3 && resultCode == -1)) {
            get_mActivity().setResult(-1, data)
            if ((activity != null)) {
                activity!!.finish()
            }
        } else if ((requestCode == 3 && resultCode == 120)) {
            // Forwards only the code 120, without the returned Intent.
            get_mActivity().setResult(120)
            if ((activity != null)) {
                activity!!.finish()
            }
        }
    }

    /**
     * Registration here is paired with the unregister in onPause, so the receiver is registered
     * only while the fragment is resumed. The same receiver object is reused every time.
     */
    override fun onResume() {
        super.onResume()
        if (netReceiver == null) {
            netReceiver = NetConnectChangedReceiver()
        }
        val filter = IntentFilter()
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        get_mActivity().registerReceiver(netReceiver, filter, Context.RECEIVER_EXPORTED)
        // Overwrites both fields on every resume. Text the user typed before leaving the screen is
        // replaced by the current connection's name and the stored password.
        getSsidInfo()
    }

    override fun onPause() {
        super.onPause()
        get_mActivity().unregisterReceiver(netReceiver)
    }

    /**
     * Always returns true. Back finishes the host activity, and the volume keys change the music
     * stream volume with the volume UI shown.
     */
    fun onKeyDownChild(keyCode: Int, event: KeyEvent, context: Activity): Boolean {
        try {
            val mam = context.getSystemService(AUDIO_SERVICE) as AudioManager
            when (keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    back()
                    return true
                }

                KeyEvent.KEYCODE_VOLUME_UP -> {
                    mam.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 1)
                    return true
                }

                KeyEvent.KEYCODE_VOLUME_DOWN -> {
                    mam.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 1)
                    return true
                }

                else -> {}
            }
        } catch (ex: SettingNotFoundException) {
            ex.printStackTrace()
        }
        return true;
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusBox.getDefault(get_mActivity()).unregister(this)
        // Detaches this fragment from the manager, matching the setIpCamInterFace call in
        // onCreate.
        m_IpCamManager?.removeIpCamInterFace(this)
    }

    /**
     * Requires the view to exist. It is called from onResume and from onNetChange.
     */
    private fun getSsidInfo() {
        val ssid = getWifi_SSID()
        view!!.findViewById<EditText>(R.id.et_wifi_ssid).setText(ssid)
        // A matching entry from Wifi.onListTarget fills the password with its key. No match clears
        // the password field.
        val wifiInfo = Wifi.onListTarget(ssid)
        if (wifiInfo == null) {
            view!!.findViewById<EditText>(R.id.et_wifi_pwd).setText("")
        } else {
            view!!.findViewById<EditText>(R.id.et_wifi_pwd).setText(wifiInfo.key)
        }
        StringBox.putTextFocusEnd(view?.findViewById<EditText?>(R.id.et_wifi_ssid))
    }

    /**
     * Matches by exact did against every camera OWN currently holds. A null did matches only a
     * camera whose did is also null.
     */
    private fun isAddHost(did: String?): Boolean {
        for (mate in OWN.own()!!.getCameras()) {
            if (mate.did == did) {
                return true
            }
        }
        return false
    }


    /**
     * Delivered on the main thread, so the view can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNetChange(event: Opera.NetChangeWifi) {
        LogBox.v("----收到wifi网络广播")
        getSsidInfo()
    }

    /**
     * Must be implemented by the host activity, because onAttach throws otherwise. The fragment
     * calls TitleChange(3) before it loads QrConnectCameraFM.
     */
    interface OnListener {
        fun TitleChange(indext: Int)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnListener) {
            mListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    /**
     * Devices already in the camera list are skipped, and uid keeps the uuid of the last new one.
     * The list is not cleared here, so earlier results still count.
     */
    override fun onLanSearch(lanSearchDatas: ArrayList<LanSearchData>) {
        // Converts each result to a HiWifiSearchResult, copying its UUID, IP and port.
        if (lanSearchDatas.size > 0) {
            for (data in lanSearchDatas) {
                val res = HiWifiSearchResult()
                res.UID = data.uuid
                res.IP = data.ip
                res.PORT = data.port
                val uid = res.UID
                if (!isAddHost(uid)) {
                    serchHostList.add(res)
                    this.uid = uid
                }
            }
        }
        // Runs on the UI thread. A non-empty list, including entries from earlier searches, sends
        // message 1; otherwise the handler shows the tip.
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

    override fun onCmdIn(data: P2p_Action_Response) {
    }

    override fun onCmdOut(data: P2p_Action_Response) {
    }

    override fun onConnect(data: P2p_Action_Response) {
    }

    override fun onVideo(data: P2p_Action_Response) {
    }

    companion object {
        /**
         * Reads the keys "_did", "add_type" and "deviceType" from the bundle in onCreate. The
         * default empty Bundle leaves all three at their defaults.
         */
        fun newInstance(bundle: Bundle = Bundle()): QrConnectWifiFM {
            val fm = QrConnectWifiFM()
            fm.arguments = bundle
            return fm
        }
    }
}
