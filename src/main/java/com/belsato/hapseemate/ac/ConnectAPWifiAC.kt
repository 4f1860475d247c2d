/*
 * Collects the Wi-Fi name and password that a camera should join, validates them and hands them to
 * the next provisioning step. On resume and on each Opera.NetChangeWifi event, it reads the
 * phone's current SSID. It then prefills the password from the Wifi store or from a per-SSID
 * preference. Pressing start builds a bundle with the credentials, including a checksum-prefixed
 * SSID_PWD string, and routes it by the AP and add_type arguments to a hotspot page,
 * WifiConfigSetActivity or a QR page. As an IpCamInterFace it also turns LAN search results into a
 * NetActivity launch, and OK results for request codes 2 and 3 are passed up to the host activity
 * before it finishes.
 */
package com.belsato.hapseemate.ac

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.text.InputType
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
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
import com.belsato.own.box.PreferBox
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
 * The host must implement OnListener, which onAttach enforces. onCreate registers the fragment
 * with EventBus and IpCamManager, and onDestroy removes both registrations.
 */
class ConnectAPWifiAC : BaseFM(), View.OnClickListener, IpCamInterFace {
    /**
     * Created and registered on the first onResume only, so resuming again does not register a
     * second receiver; unregistered in onDestroy.
     */
    private var netReceiver: NetConnectChangedReceiver? = null
    private var mListener: OnListener? = null
    /**
     * Device ID from the "_did" argument. A 17-character value adds the checksum prefix to
     * SSID_PWD, and it is forwarded to WifiConfigSetActivity.
     */
    private var did: String? = null
    /**
     * Overwritten by every LAN search result, so it holds the last reported uuid, which the
     * handler sends to NetActivity.
     */
    private var uid: String? = null
    private var m_IpCamManager: IpCamManager? = null
    private var dialogMesg: ProgressDialogMesg? = null
    /**
     * Accumulates LAN search hosts not already in OWN.own().cameras. This class never clears it,
     * so once it is non-empty every later search sends message 1.
     */
    var serchHostList: MutableList<HiWifiSearchResult> = ArrayList()
    // true: password is shown in plain text
    private var vp = true
    /**
     * Read from "add_type" (default 0) and consulted only when apType is not 10.
     */
    private var fromType = 0
    /**
     * From "deviceType", defaulting to "03" when the key is absent. It picks the illustration in
     * setImgByType and is forwarded on each start-button route.
     */
    private var deviceType: String? = null
    /**
     * From "AP" (default 0). The value 10 selects the hotspot route in onClick, which also saves
     * the password under an apsave_pw_wifi key.
     */
    private var apType = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.ac_connectapwifi, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the display on while this screen is in use; the flag is set on the host activity's
        // window.
        get_mActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        EventBusBox.getDefault(get_mActivity()).register(this)
        m_IpCamManager = IpCamManager.getInstance()
        // Without a manager instance, the fragment shows an error and returns early. Arguments are
        // then not read and the location checks are skipped, so every field keeps its default.
        if (m_IpCamManager == null) {
            IoCtrl.showMesg2(get_mActivity(), getString(R.string.init_fail))
            return
        }
        m_IpCamManager!!.setIpCamInterFace(this)
        val bundle = arguments
        // Defaults apply when a key is missing: add_type and AP become 0, and deviceType becomes
        // "03".
        if (bundle != null) {
            did = bundle.getString("_did")
            fromType = bundle.getInt("add_type", 0)
            deviceType = bundle.getString("deviceType", "03")
            apType = bundle.getInt("AP", 0)
        }

        // From API 28 on, reading the SSID needs fine location; without it WifiManager reports
        // "<unknown ssid>", which getWifi_SSID falls back from. Request code 200 is matched in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 28) {
            if (ContextCompat.checkSelfPermission(
                    get_mActivity(), Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    get_mActivity(), arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 200
                )
            }
        }

        // Both location steps run in sequence: GpsUtil gets a chance to turn location on, then
        // isLocationEnabled decides whether the settings dialog is still needed.
        if (!GpsUtil.isOPen(get_mActivity().applicationContext)) {
            LogBox.v("-----未打开定位")
            GpsUtil.openGPS(get_mActivity().applicationContext)
        }

        // 定位未开启时提示跳转到定位设置
        if (!isLocationEnabled()) {
            showJumpLocationDialog()
        }
    }

    /**
     * Wires the two buttons, applies the initial password visibility, locks the SSID field for
     * low-power cameras and sets the illustration. It depends on did and deviceType having been
     * read in onCreate.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tv_switch_wifi).setOnClickListener(this)
        view.findViewById<Button>(R.id.start_wifi_config).setOnClickListener(this)
        // vp starts true, so the password is first shown in plain text with the open-eye icon.
        if (vp) {
            view.findViewById<ImageView>(R.id.iv_hidepwd).setImageResource(R.mipmap.add_showpwd_icon)
            view.findViewById<EditText>(R.id.et_wifi_pwd).transformationMethod =
                HideReturnsTransformationMethod.getInstance()
            view.findViewById<EditText>(R.id.et_wifi_pwd).inputType =
                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            view.findViewById<EditText>(R.id.et_wifi_pwd)
                .setSelection(view.findViewById<EditText>(R.id.et_wifi_pwd).text.length)
        }
        view.findViewById<ImageView>(R.id.iv_hidepwd)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Each tap flips vp and swaps the icon, transformation and input type
                    // together, then puts the caret back at the end of the text.
                    if (vp) {
                        vp = false
                        view.findViewById<ImageView>(R.id.iv_hidepwd)
                            .setImageResource(R.mipmap.add_showpwd_icon_n)
                        view.findViewById<EditText>(R.id.et_wifi_pwd).transformationMethod =
                            PasswordTransformationMethod.getInstance()
                        view.findViewById<EditText>(R.id.et_wifi_pwd).inputType =
                            InputType.TYPE_TEXT_VARIATION_PASSWORD
                        view.findViewById<EditText>(R.id.et_wifi_pwd)
                            .setSelection(view.findViewById<EditText>(R.id.et_wifi_pwd).text.length)
                    } else {
                        vp = true
                        view.findViewById<ImageView>(R.id.iv_hidepwd)
                            .setImageResource(R.mipmap.add_showpwd_icon)
                        view.findViewById<EditText>(R.id.et_wifi_pwd).transformationMethod =
                            HideReturnsTransformationMethod.getInstance()
                        view.findViewById<EditText>(R.id.et_wifi_pwd).inputType =
                            InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        view.findViewById<EditText>(R.id.et_wifi_pwd)
                            .setSelection(view.findViewById<EditText>(R.id.et_wifi_pwd).text.length)
                    }
                }
            })
        // Low-power cameras get a non-focusable SSID field, so the name can only come from the
        // prefill in getSsidInfo.
        if (!TextUtils.isEmpty(deviceType)) {
            if (DeviceUtil.isLowPowerCamera(did, deviceType)) {
                try {
                    view.findViewById<EditText>(R.id.et_wifi_ssid).setFocusable(0)
                    view.findViewById<EditText>(R.id.et_wifi_ssid).isFocusableInTouchMode = false
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        setImgByType()
    }

    /**
     * Cancel only closes the dialog. OK also opens the system location settings, and onResume
     * reads the SSID again on return.
     */
    private fun showJumpLocationDialog() {
        val dmesg = DialogMesg()
        dmesg.showDialog(
            get_mActivity(),
            getText(R.string.dialog_hint).toString(),
            getString(R.string.open_location),
            getText(R.string.cancel).toString(),
            getText(R.string.ok).toString(),
            View.OnClickListener { dmesg.dismissDialog() },
            View.OnClickListener {
                dmesg.dismissDialog()
                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                startActivity(intent)
            })
    }

    /**
     * On API 19 and later, it reads Settings.Secure.LOCATION_MODE and treats a missing setting as
     * disabled. Earlier versions count location as on when the allowed-providers string is
     * non-empty.
     */
    fun isLocationEnabled(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            var locationMode = 0
            try {
                locationMode = Settings.Secure.getInt(
                    get_mActivity().contentResolver,
                    Settings.Secure.LOCATION_MODE
                )
            } catch (e: Settings.SettingNotFoundException) {
                e.printStackTrace()
                return false
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF
        } else {
            val locationProviders = Settings.Secure.getString(
                get_mActivity().contentResolver,
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED
            )
            return !TextUtils.isEmpty(locationProviders)
        }
    }

    /**
     * Maps the deviceType code to the connection illustration. A null deviceType and any unlisted
     * code use the generic image, which codes 12 to 14 also share.
     */
    private fun setImgByType() {
        when (deviceType) {
            "01" -> requireView().findViewById<ImageView>(R.id.iv_device_connect_type)
                .setImageResource(R.mipmap.ic_device_type_qr_connect_xm)
            "02" -> requireView().findViewById<ImageView>(R.id.iv_device_connect_type)
                .setImageResource(R.mipmap.ic_device_type_qr_connect_kg)
            "03" -> requireView().findViewById<ImageView>(R.id.iv_device_connect_type)
                .setImageResource(R.mipmap.ic_device_type_qr_connect_wf)
            "06" -> requireView().findViewById<ImageView>(R.id.iv_device_connect_type)
                .setImageResource(R.mipmap.ic_device_type_qr_connect_xy)
            "07" -> requireView().findViewById<ImageView>(R.id.iv_device_connect_type)
                .setImageResource(R.mipmap.ic_device_type_qr_connect_mj)
            "08" -> requireView().findViewById<ImageView>(R.id.iv_device_connect_type)
                .setImageResource(R.mipmap.ic_device_type_qr_connect_sw)
            "09" -> requireView().findViewById<ImageView>(R.id.iv_device_connect_type)
                .setImageResource(R.mipmap.ic_device_type_qr_connect_wifi_battery)
            "10" -> requireView().findViewById<ImageView>(R.id.iv_device_connect_type)
                .setImageResource(R.mipmap.ic_device_type_qr_connect_wf_nomal)
            "11" -> requireView().findViewById<ImageView>(R.id.iv_device_connect_type)
                .setImageResource(R.mipmap.ic_device_type_qr_connect_solar_cell)
            "12" -> requireView().findViewById<ImageView>(R.id.iv_device_connect_type)
                .setImageResource(R.mipmap.ic_device_type_qr_connect_other)
            "13" -> requireView().findViewById<ImageView>(R.id.iv_device_connect_type)
                .setImageResource(R.mipmap.ic_device_type_qr_connect_other)
            "14" -> requireView().findViewById<ImageView>(R.id.iv_device_connect_type)
                .setImageResource(R.mipmap.ic_device_type_qr_connect_other)
            "15" -> requireView().findViewById<ImageView>(R.id.iv_device_connect_type)
                .setImageResource(R.mipmap.ic_device_type_qr_connect_sw_qj)
            else -> requireView().findViewById<ImageView>(R.id.iv_device_connect_type)
                .setImageResource(R.mipmap.ic_device_type_qr_connect_other)
        }
    }

    /**
     * Only request code 200 is handled; when the first permission is granted, the SSID is read
     * again.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 200) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getWifi_SSID()
            }
        }
    }

    /**
     * Adds the bytes as signed values, formats the sum in lowercase hex and keeps the first three
     * digits. For example, a sum of 4660 is 1234 in hex and yields "123". A sum of 1234 gives
     * "4d2", which the caller upper-cases to "4D2".
     */
    private fun CalculateSumFromDid(did: ByteArray): String {
        var Sum = 0
        for (i in did.indices) {
            Sum += did[i].toInt()
        }
        return Integer.toHexString(Sum).substring(0, 3)
    }

    /**
     * 获取当前手机连接的wifi名称
     */
    private fun getWifi_SSID(): String {
        // Tries three sources in order. First WifiInfo.ssid; then ConnectivityManager's Wi-Fi
        // extraInfo when that is null or "<unknown ssid>"; then the configured network whose
        // networkId matches the connection.
        var str_SSID: String? = null
        LogBox.v("这里Android 10 没有开GPS没法获取")
        val wifiManager = get_mActivity().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val info = wifiManager.connectionInfo
        if (null != info) {
            str_SSID = info.ssid
            if (null == str_SSID) {
                str_SSID = (get_mActivity().applicationContext.getSystemService(
                    Context.CONNECTIVITY_SERVICE
                ) as ConnectivityManager).getNetworkInfo(
                    ConnectivityManager.TYPE_WIFI
                )!!.extraInfo
            } else if (str_SSID == "<unknown ssid>") {
                str_SSID = (get_mActivity().applicationContext.getSystemService(
                    Context.CONNECTIVITY_SERVICE
                ) as ConnectivityManager).getNetworkInfo(
                    ConnectivityManager.TYPE_WIFI
                )!!.extraInfo
            }
            if (str_SSID == null || str_SSID.isEmpty()) {
                val connectedNetId = info.networkId
                val configuredNetworks = wifiManager.configuredNetworks
                if (configuredNetworks != null && configuredNetworks.isNotEmpty()) {
                    for (config in configuredNetworks) {
                        if (config.networkId == connectedNetId) {
                            str_SSID = config.SSID
                            break
                        }
                    }
                }
            }
            // Android reports UTF-8 SSIDs wrapped in double quotes. The two checks strip one quote
            // from each end, so "\"HomeNet\"" becomes HomeNet.
            if (null != str_SSID && str_SSID.startsWith("\"")) {
                str_SSID = str_SSID.substring(1, str_SSID.length)
            }
            if (null != str_SSID && str_SSID.endsWith("\"")) {
                str_SSID = str_SSID.substring(0, str_SSID.length - 1)
            }
        }
        // The result is never null, so getSsidInfo can use it directly; "" means no source gave a
        // name.
        if (str_SSID == null) {
            str_SSID = ""
        }
        Log.i("WifiCam", "wifissid：$str_SSID")
        return str_SSID
    }

    /**
     * Only the start button and the Wi-Fi switch link are handled; other ids fall into the empty
     * branch.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.start_wifi_config -> {
                //1.检测wifi名字
                if (requireView().findViewById<EditText>(R.id.et_wifi_ssid).length() == 0) {
                    IoCtrl.showMesg2(get_mActivity(), getString(R.string.wifi_is_null))
                    return
                }
                //不能大于32个字符
                if (requireView().findViewById<EditText>(R.id.et_wifi_ssid).text.toString().toByteArray().size > 32) {
                    IoCtrl.showMesg2(get_mActivity(), getString(R.string.ssid_is_overflow))
                    return
                }
                // The checks below use trimmed copies. The byte-length check above and the
                // SSID_PWD and relatInfo strings use the raw field text, so leading or trailing
                // spaces are kept there.
                val Ssid =
                    requireView().findViewById<EditText>(R.id.et_wifi_ssid).text.toString().trim { it <= ' ' }
                // A true result from CommUtil.checkWifiPsw rejects the value, and the same check
                // is applied to the password below. subSequence(0, length) is the whole string.
                if (CommUtil.checkWifiPsw(Ssid.subSequence(0, Ssid.length).toString())) {
                    IoCtrl.showMesg2(
                        get_mActivity(),
                        getString(R.string.check_ssid_contain_spec_char)
                    )
                    return
                }
                //检测wifi密码
                val Pwd = requireView().findViewById<EditText>(R.id.et_wifi_pwd).text.toString().trim { it <= ' ' }
                if (CommUtil.checkWifiPsw(Pwd.subSequence(0, Pwd.length).toString())) {
                    IoCtrl.showMesg2(
                        get_mActivity(),
                        getString(R.string.check_pwd_contain_spec_char)
                    )
                    return
                }
                // The prefix is added only for a 17-character did. Otherwise it is empty and the
                // provisioning string begins directly with "S".
                val UUIDStr = if (did != null && did!!.length == 17) {
                    CalculateSumFromDid(did!!.toByteArray(charset("utf8"))).uppercase()
                } else {
                    ""
                }
                // 配网字符串：校验码 + "S" + SSID，换行后为密码
                val SSIDPWD = """
                    ${UUIDStr}S${requireView().findViewById<EditText>(R.id.et_wifi_ssid).text}
                    ${requireView().findViewById<EditText>(R.id.et_wifi_pwd).text}
                    """.trimIndent()
                // Stores the untrimmed pair through Wifi.onCheckAdd in OWN.own().wifi; getSsidInfo
                // looks networks up with Wifi.onListTarget.
                OWN.own().wifi = Wifi.onCheckAdd(
                    requireView().findViewById<EditText>(R.id.et_wifi_ssid).text.toString(),
                    requireView().findViewById<EditText>(R.id.et_wifi_pwd).text.toString()
                )
                // relatInfo is "ssid&pwd" from the raw text, SSID_PWD is the provisioning string,
                // and SSID_NAME and SSID_PWDT are the trimmed values. deviceType is added per
                // route below.
                val mBundle = Bundle()
                mBundle.putString(
                    "relatInfo", requireView().findViewById<EditText>(R.id.et_wifi_ssid).text.toString() +
                            "&" + requireView().findViewById<EditText>(R.id.et_wifi_pwd).text.toString()
                )
                // trimIndent drops the raw string's blank first and last lines and the shared
                // indentation, giving for example "4D2SHomeNet\nsecret" with no trailing newline.
                // With an empty password, the whitespace-only second line becomes empty, so
                // SSIDPWD already ends in one newline and this branch appends another.
                if (TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.et_wifi_pwd).text.toString())) {
                    LogBox.e("---含有空密码，加换行符")
                    mBundle.putString("SSID_PWD", "$SSIDPWD\n")
                } else {
                    mBundle.putString("SSID_PWD", SSIDPWD)
                }
                mBundle.putString("SSID_NAME", requireView().findViewById<EditText>(R.id.et_wifi_ssid).text.toString().trim())
                mBundle.putString("SSID_PWDT", requireView().findViewById<EditText>(R.id.et_wifi_pwd).text.toString().trim())
                // The saved key is "apsave_pw_wifi" plus the trimmed SSID, the same key
                // getSsidInfo reads when the Wifi store has no match. The host then switches its
                // title to page 2 and replaces the HotspotPager root with ApConncetActivity1.
                if (apType == 10) {
                    //热点配网：保存该wifi的密码
                    PreferBox.putString(
                        "apsave_pw_wifi" + requireView().findViewById<EditText>(R.id.et_wifi_ssid).text.toString().trim(),
                        requireView().findViewById<EditText>(R.id.et_wifi_pwd).text.toString().trim()
                    )

                    mBundle.putString("deviceType", deviceType)
                    mListener?.TitleChange(2)
                    get_mActivity().loadRootFragment(get_mActivity().findViewById<FrameLayout>(R.id.HotspotPager).id, ApConncetActivity1.newInstance(mBundle) as ISupportFragment)
                } else {
                    // add_type 0 opens WifiConfigSetActivity (request code 3) and passes the DID. Any
                    // other value shows the QR page in the host without it.
                    if (fromType == 0) {
                        // Started from the host activity with request code 3; an OK or 120 result
                        // for that code is handled in onActivityResult.
                        val intent = Intent(get_mActivity(), WifiConfigSetActivity::class.java)
                        mBundle.putString("deviceType", deviceType)
                        mBundle.putString("did", did)
                        intent.putExtras(mBundle)
                        get_mActivity().startActivityForResult(intent, 3)
                    } else {
                        mBundle.putString("deviceType", deviceType)
                        get_mActivity().loadRootFragment(get_mActivity().findViewById<FrameLayout>(R.id.HotspotPager).id, QrCreateActivity.newInstance(mBundle))
                    }
                }
            }
            // Request code 200 is not matched in onActivityResult. When the settings screen
            // closes, onResume refreshes the SSID instead.
            R.id.tv_switch_wifi ->                 //打开wifi设置界面
                startActivityForResult(Intent(Settings.ACTION_WIFI_SETTINGS), 200)
            else -> {
            }
        }
    }

    /**
     * Request 2 (NetActivity, started by the handler) and request 3 (WifiConfigSetActivity) with
     * RESULT_OK pass their data to the host activity and finish it. Request 3 with result 120
     * passes 120 without data, and any other combination is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            get_mActivity().setResult(Activity.RESULT_OK, data)
            activity?.finish()
        } else if (requestCode == 3 && resultCode == Activity.RESULT_OK)
        {
            get_mActivity().setResult(Activity.RESULT_OK, data)
            activity?.finish()
        }else if (requestCode==3&&resultCode==120)
        {
            get_mActivity().setResult(120)
            activity?.finish()
        }
    }

    /**
     * Refreshes the SSID and password on every resume, which covers returning from the Wi-Fi and
     * location settings screens.
     */
    override fun onResume() {
        super.onResume()
        if (netReceiver == null) {
            netReceiver = NetConnectChangedReceiver()
            val filter = IntentFilter()
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
            get_mActivity().registerReceiver(netReceiver, filter)
        }
        getSsidInfo()
    }

    /**
     * Undoes the registrations made in onCreate and onResume.
     */
    override fun onDestroy() {
        super.onDestroy()
        get_mActivity().unregisterReceiver(netReceiver)
        EventBusBox.getDefault(get_mActivity() as Activity).unregister(this)
        m_IpCamManager?.removeIpCamInterFace(this)
    }

    /**
     * getWifi_SSID never returns null, so this block always runs and overwrites both fields, even
     * with an empty name. The password comes from the Wifi store entry for the SSID, else the
     * apsave_pw_wifi preference saved during hotspot setup, else it is empty.
     */
    private fun getSsidInfo() {
        val SSID = getWifi_SSID()
        if (null != SSID)
        {
            view?.findViewById<EditText>(R.id.et_wifi_ssid)?.setText(SSID)
            val wifimate = Wifi.onListTarget(SSID)
            if (wifimate == null) {
                // Clearing first means a missing preference leaves the field empty rather than
                // showing the previous network's password. The preference key is built from the
                // field's text just set, trimmed.
                view?.findViewById<EditText>(R.id.et_wifi_pwd)?.setText("")
                // 使用本地保存的该wifi密码
                val pwd2 = PreferBox.getString(
                    "apsave_pw_wifi" + (view?.findViewById<EditText>(R.id.et_wifi_ssid)?.text?.toString() ?: SSID).trim(),
                    ""
                )
                if (pwd2 == null) {
                    view?.findViewById<EditText>(R.id.et_wifi_pwd)?.setText("")
                } else {
                    view?.findViewById<EditText>(R.id.et_wifi_pwd)?.setText(pwd2)
                }
            } else {
                view?.findViewById<EditText>(R.id.et_wifi_pwd)?.setText(wifimate.key)
            }

            StringBox.putTextFocusEnd(view?.findViewById<EditText>(R.id.et_wifi_ssid))
        }
    }

    /**
     * Linear scan of OWN.own().cameras; returns true when a camera already has this did, so known
     * devices are not listed again.
     */
    private fun isAddHost(uid: String): Boolean {
        for (mate in OWN.own().cameras) {
            if (mate.did == uid) {
                return true
            }
        }
        return false
    }


    /**
     * Delivered on the main thread, so the fields can be updated directly; each event re-reads the
     * SSID and password.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNetChange(event: Opera.NetChangeWifi) {
        LogBox.v("----收到wifi网络广播")
        getSsidInfo()
    }

    /**
     * uid takes each result's uuid, including hosts already added, so after the loop it names the
     * last result. The UI-thread decision then looks at the whole serchHostList, not just this
     * batch: any entry sends message 1, otherwise message 0.
     */
    override fun onLanSearch(infos: ArrayList<LanSearchData>) {
        if (infos.size > 0) {
            for (info in infos) {
                val host = HiWifiSearchResult()
                host.UID = info.uuid
                uid = info.uuid
                host.IP = info.ip
                host.PORT = info.port
                if (!isAddHost(host.UID)) {
                    serchHostList.add(host)
                }
            }
        }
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
                Log.i("WifiCam", "================lanSerch2===================")
            }
        }
    }

    /**
     * Built with the no-argument Handler constructor while the fragment is constructed, so it runs
     * on the Looper of that thread. Both messages first dismiss and drop the progress dialog.
     * Message 0 shows the configuration tip; message 1 starts NetActivity with uid as "_did" under
     * request code 2.
     */
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (dialogMesg != null) {
                dialogMesg!!.dismiss()
            }
            dialogMesg = null
            if (msg.what == 0) {
                //没有搜索到AP设备
                IoCtrl.showMesg2(get_mActivity(), getString(R.string.config_wifi_tip))
            }
            else if (msg.what==1)
            {
                val intent = Intent(get_mActivity(), NetActivity::class.java)
                val bundle = Bundle()
                bundle.putString("_did", uid)
                intent.putExtras(bundle)
                get_mActivity().startActivityForResult(intent, 2)
            }
        }
    }

    /**
     * The P2P callbacks required by IpCamInterFace are left empty; this screen only reacts to
     * onLanSearch.
     */
    override fun onCmdIn(data: P2p_Action_Response) {

    }

    override fun onCmdOut(data: P2p_Action_Response) {

    }

    override fun onVideo(data: P2p_Action_Response) {
    }

    override fun onConnect(data: P2p_Action_Response) {
    }

    /**
     * Implemented by the host activity; TitleChange(2) is sent before the hotspot page is loaded.
     */
    interface OnListener {
        /**
         * 切换标题栏到指定页
         */
        fun TitleChange(indext:Int)
    }

    /**
     * Throws a RuntimeException when the host does not implement OnListener, so mListener is set
     * for any attached fragment.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnListener) {
            mListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnListener")
        }
    }

    /**
     * Drops the host reference, which is why onClick calls it through ?. .
     */
    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    companion object {
        /**
         * Always sets arguments, so onCreate reads from a bundle; the empty default bundle leaves
         * every argument at its default.
         */
        fun newInstance(bundle: Bundle = Bundle()): ConnectAPWifiAC {
            val fragment = ConnectAPWifiAC()
            fragment.arguments = bundle
            return fragment
        }
    }

}
