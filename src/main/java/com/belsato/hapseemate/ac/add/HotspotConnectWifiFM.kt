/*
 * Collects the Wi-Fi name and password a camera should join, then hands them on to the next step
 * of adding the device. On resume, and on each NetChangeWifi event, it reads the phone's current
 * network name into the name field. It then looks up a stored password, first through
 * Wifi.onListTarget and then under a PreferBox key. Tapping start validates both fields, builds
 * several forms of the credentials into a Bundle and, by apType and fromType, opens
 * HotspotConnectCameraFM, WifiConfigSetActivity or QrConnectCameraFM. Success or 120 results from
 * the screens it starts close the host activity with the same result, and LAN search callbacks
 * collect cameras not yet added and open NetActivity for one of them.
 */
package com.belsato.hapseemate.ac.add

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
import com.belsato.hapseemate.ui.other.fragmentation.ISupportFragment
import com.belsato.hapseemate.ac.WifiConfigSetActivity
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
import com.belsato.own.box.PreferBox
import com.belsato.own.box.StringBox
import com.belsato.own.md.db.Wifi
import com.belsato.own.md.mate.CameraMate
import com.belsato.own.md.old.HiWifiSearchResult
import com.ixrelor.ipcam.lib.control.IpCamInterFace
import com.ixrelor.ipcam.lib.control.IpCamManager
import com.ixrelor.ipcam.lib.control.LanSearchData
import com.ixrelor.ipcam.lib.control.P2p_Action_Response

import java.util.ArrayList
import java.util.Locale

import kotlin.text.Charsets

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 用于让用户输入连接的热点的wifi名和密码
 */
class HotspotConnectWifiFM : BaseFM(), View.OnClickListener, IpCamInterFace {
    /**
     * Argument "deviceType", defaulting to "05" when the bundle lacks it; it selects the header
     * icon, feeds DeviceUtil.isLowPowerCamera and is copied into the outgoing bundle in all three
     * routing branches of onClick.
     */
    private var deviceType: String? = null
    /**
     * True while the password is shown in plain text; it starts true, so the field opens visible,
     * and the eye icon toggles it.
     */
    private var vp = true
    /**
     * Argument "AP"; only the value 10 sends the credentials to HotspotConnectCameraFM and saves
     * the password under the trimmed name.
     */
    private var apType = 0 //ap 模式过来的
    /**
     * Argument "_did"; when it is exactly 17 characters long, a checksum prefix from
     * CalculateSumFromDid is put in front of the credential string.
     */
    private var did: String? = null
    /**
     * Set by onLanSearch to the uuid of a newly found camera and sent to NetActivity as "_did".
     */
    private var uid: String? = null
    private var dialogMesg: ProgressDialogMesg? = null

    //扫描到的热点列表
    var serchHostList: MutableList<HiWifiSearchResult> = ArrayList()
    /**
     * Argument "add_type"; when apType is not 10, the value 0 opens WifiConfigSetActivity and any
     * other value loads QrConnectCameraFM.
     */
    private var fromType = 0
    /**
     * Shared manager from IpCamManager.getInstance; this fragment registers itself as the callback
     * receiver in onCreate and removes itself in onDestroy.
     */
    private var m_IpCamManager: IpCamManager? = null
    /**
     * Among the callbacks implemented here only onLanSearch does work; these four are left empty.
     */
    override fun onCmdOut(data: P2p_Action_Response) {}
    override fun onConnect(data: P2p_Action_Response) {}
    override fun onCmdIn(data: P2p_Action_Response) {}
    override fun onVideo(data: P2p_Action_Response) {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.ac_connectapwifi, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The flag is set on the host activity's window, not on this fragment's view.
        _mActivity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // EventBus registration comes before the possible early return below, so the unregister in
        // onDestroy always has a matching register.
        EventBusBox.getDefault(_mActivity).register(this)
        m_IpCamManager = IpCamManager.getInstance()
        // Without a manager a message is shown and the rest is skipped: arguments are not read and
        // no permission is requested, so did and deviceType stay null and setImgByType falls to
        // its default icon.
        if (null == m_IpCamManager) {
            IoCtrl.showMesg2(
                _mActivity,
                getString(R.string.init_fail)
            )
            return
        }
        m_IpCamManager?.setIpCamInterFace(this)
        val bundle = arguments
        if (null != bundle) {
            did = bundle.getString("_did")
            fromType = bundle.getInt("add_type")
            // "05" is not among the codes setImgByType handles, so a missing deviceType shows the
            // generic icon.
            deviceType = bundle.getString("deviceType", "05")
            apType = bundle.getInt("AP")
        }
        // On newer Android versions, reading the name of the connected Wi-Fi network needs fine
        // location permission and location services switched on; these checks prepare for
        // getWifi_SSID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && ContextCompat.checkSelfPermission(
                _mActivity,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Request code 200 is matched in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(
                _mActivity,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                200
            )
        }
        if (!GpsUtil.isOPen(_mActivity.applicationContext)) {
            LogBox.v("-----未打开定位")
            GpsUtil.openGPS(_mActivity.applicationContext)
        }
        // Location mode is checked through secure settings as well; if it still reads off, the
        // user is offered the system location settings.
        if (!isLocationEnabled()) {
            showJumpLocationDialog()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tv_switch_wifi).setOnClickListener(this)
        view.findViewById<Button>(R.id.start_wifi_config).setOnClickListener(this)
        // Applies the starting state of vp before any tap, so the icon and the field agree on
        // first display.
        if (vp) {
            view.findViewById<ImageView>(R.id.iv_hidepwd).setImageResource(R.mipmap.add_showpwd_icon)
            view.findViewById<EditText>(R.id.et_wifi_pwd).transformationMethod =
                HideReturnsTransformationMethod.getInstance()
            // The inputType is switched together with the transformation method in every branch,
            // and setSelection afterwards keeps the cursor at the end of the text.
            view.findViewById<EditText>(R.id.et_wifi_pwd).inputType = 0x90
            view.findViewById<EditText>(R.id.et_wifi_pwd)
                .setSelection(view.findViewById<EditText>(R.id.et_wifi_pwd).text.length)
        }
        // Each tap flips vp and swaps icon, transformation and inputType as one set; the two
        // branches mirror each other.
        view.findViewById<ImageView>(R.id.iv_hidepwd).setOnClickListener {
            if (vp) {
                vp = false
                view.findViewById<ImageView>(R.id.iv_hidepwd).setImageResource(R.mipmap.add_showpwd_icon_n)
                view.findViewById<EditText>(R.id.et_wifi_pwd).transformationMethod =
                    PasswordTransformationMethod.getInstance()
                view.findViewById<EditText>(R.id.et_wifi_pwd).inputType = 0x80
                view.findViewById<EditText>(R.id.et_wifi_pwd)
                    .setSelection(view.findViewById<EditText>(R.id.et_wifi_pwd).text.length)
            } else {
                vp = true
                view.findViewById<ImageView>(R.id.iv_hidepwd).setImageResource(R.mipmap.add_showpwd_icon)
                view.findViewById<EditText>(R.id.et_wifi_pwd).transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
                view.findViewById<EditText>(R.id.et_wifi_pwd).inputType = 0x90
                view.findViewById<EditText>(R.id.et_wifi_pwd)
                    .setSelection(view.findViewById<EditText>(R.id.et_wifi_pwd).text.length)
            }
        }
        // For cameras DeviceUtil judges low power, the name field cannot take focus, so the user
        // cannot type into it and it keeps the name filled in by getSsidInfo.
        if (!TextUtils.isEmpty(deviceType) && DeviceUtil.isLowPowerCamera(
                did,
                deviceType
            )
        ) { //主页面的电池隐藏类型监测
            // A failure here is printed and ignored, leaving the field editable.
            try {
                view.findViewById<EditText>(R.id.et_wifi_ssid).setFocusable(View.NOT_FOCUSABLE)
                view.findViewById<EditText>(R.id.et_wifi_ssid).isFocusableInTouchMode = false
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // setImgByType uses getView()!!, so it runs here once the view exists rather than in
        // onCreate.
        setImgByType() // 设置顶部的typeimg
    }

    //去打开位置服务
    private fun showJumpLocationDialog() {
        // Two-button dialog: cancel only closes it, while confirm closes it and opens the system
        // location settings; coming back triggers onResume, which reads the network name again.
        val dialogMesg = DialogMesg()
        dialogMesg.showDialog(
            _mActivity,
            getText(R.string.dialog_hint).toString(),
            getString(R.string.open_location),
            getText(R.string.cancel).toString(),
            getText(R.string.ok).toString(),
            { dialogMesg.dismissDialog() }
        ) {
            dialogMesg.dismissDialog()
            startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
        }
    }

    //位置是否打开
    fun isLocationEnabled(): Boolean {
        // Reads LOCATION_MODE from secure settings; any mode other than off counts as enabled, and
        // a missing setting counts as disabled.
        return try {
            Settings.Secure.getInt(_mActivity.contentResolver, Settings.Secure.LOCATION_MODE) != Settings.Secure.LOCATION_MODE_OFF
        } catch (e: Settings.SettingNotFoundException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 主页面的添加方式的 typeimg
     */
    private fun setImgByType() {
        // Each known code picks its own icon; "12", "13" and "14" share the generic icon, which is
        // also used for null and any other code, such as the default "05".
        when (deviceType) {
            "01" -> getView()!!.findViewById<ImageView>(R.id.iv_device_connect_type).setImageResource(R.mipmap.ic_device_type_qr_connect_xm)
            "02" -> getView()!!.findViewById<ImageView>(R.id.iv_device_connect_type).setImageResource(R.mipmap.ic_device_type_qr_connect_kg)
            "03" -> getView()!!.findViewById<ImageView>(R.id.iv_device_connect_type).setImageResource(R.mipmap.ic_device_type_qr_connect_wf)
            "06" -> getView()!!.findViewById<ImageView>(R.id.iv_device_connect_type).setImageResource(R.mipmap.ic_device_type_qr_connect_xy)
            "07" -> getView()!!.findViewById<ImageView>(R.id.iv_device_connect_type).setImageResource(R.mipmap.ic_device_type_qr_connect_mj)
            "08" -> getView()!!.findViewById<ImageView>(R.id.iv_device_connect_type).setImageResource(R.mipmap.ic_device_type_qr_connect_sw)
            "09" -> getView()!!.findViewById<ImageView>(R.id.iv_device_connect_type).setImageResource(R.mipmap.ic_device_type_qr_connect_wifi_battery)
            "10" -> getView()!!.findViewById<ImageView>(R.id.iv_device_connect_type).setImageResource(R.mipmap.ic_device_type_qr_connect_wf_nomal)
            "11" -> getView()!!.findViewById<ImageView>(R.id.iv_device_connect_type).setImageResource(R.mipmap.ic_device_type_qr_connect_solar_cell)
            "12", "13", "14" -> getView()!!.findViewById<ImageView>(R.id.iv_device_connect_type).setImageResource(R.mipmap.ic_device_type_qr_connect_other)
            "15" -> getView()!!.findViewById<ImageView>(R.id.iv_device_connect_type).setImageResource(R.mipmap.ic_device_type_qr_connect_sw_qj)
            else -> getView()!!.findViewById<ImageView>(R.id.iv_device_connect_type).setImageResource(R.mipmap.ic_device_type_qr_connect_other)
        }
    }


    /**
     * Request code 200 matches the location request made in onCreate; a non-empty result whose
     * first entry is PERMISSION_GRANTED calls getWifi_SSID at once, while a denial or an empty
     * result does nothing here.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 200) { //从定位服务回来的
            if (grantResults.isNotEmpty()) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getWifi_SSID()
                }
            }
        }
    }

    /**
     * Adds the bytes as signed values and keeps the first three hex digits: a did of 17 'A' bytes
     * gives 17 × 65 = 1105 = 0x451, so "451", and onClick then upper-cases it. For 17 printable
     * ASCII bytes the sum lies between 544 (0x220) and 2142 (0x85E), so it always has three hex
     * digits.
     */
    private fun CalculateSumFromDid(source: ByteArray): String {
        var sum = 0
        for (i in source.indices) {
            sum += source[i]
        }
        val hex = Integer.toHexString(sum)
        return hex.substring(0, 3)
    }

    /**
     * 获取当前wifi名称
     */
    private fun getWifi_SSID(): String? {
        // Tries several sources in turn and returns "" rather than null when none gives a name:
        // WifiInfo.ssid first, then the Wi-Fi NetworkInfo extraInfo when that is null or the
        // placeholder, then the saved configuration whose networkId matches. A surrounding pair of
        // quotes is then removed, so "\"Home\"" becomes "Home".
        var ssid: String? = null
        LogBox.v("这里Android 10 没有开GPS没法获取")
        val wifiManager = _mActivity.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = wifiManager.connectionInfo
        if (wifiInfo != null) {
            //注意ssid前后有双引号，需去掉
            ssid = wifiInfo.ssid
            if (ssid == null) {
                val info =
                    (_mActivity.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).getNetworkInfo(
                        ConnectivityManager.TYPE_WIFI
                    )
                ssid = info!!.extraInfo
            } else {
                // WifiManager reports this placeholder when it withholds the real name, for
                // example without location access.
                if (ssid == "<unknown ssid>") {
                    val info =
                        (_mActivity.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).getNetworkInfo(
                            ConnectivityManager.TYPE_WIFI
                        )
                    ssid = info!!.extraInfo
                }
            }
            // Reached when the earlier sources gave nothing; the configured network list is
            // searched for the current networkId and the first match wins.
            if (ssid == null || ssid.isEmpty()) {
                val netId = wifiInfo.networkId
                val configuredNetworks = wifiManager.configuredNetworks
                if (configuredNetworks != null && configuredNetworks.size > 0) {
                    for (existingConfig in configuredNetworks) {
                        if (existingConfig.networkId == netId) {
                            ssid = existingConfig.SSID
                            break
                        }
                    }
                }
            }
            // Each end is checked on its own, so a name quoted only at the start loses just that
            // quote.
            if (ssid != null && ssid.startsWith("\"")) {
                ssid = ssid.substring(1, ssid.length)
            }
            if (ssid != null && ssid.endsWith("\"")) {
                ssid = ssid.substring(0, ssid.length - 1)
            }
        }
        if (ssid == null) {
            ssid = ""
        }
        Log.i("BelsaTo", "wifissid：$ssid")
        return ssid
    }


    /**
     * 更改wifi
     */
    override fun onClick(v: View) {
        when (v.id) { //去连接wifi名和密码
            // The checks run in order and the first failure shows its message and stops: empty
            // name, name over 32 bytes, then special characters in the trimmed name and in the
            // trimmed password.
            R.id.start_wifi_config -> {
                // length() counts characters, while the next check counts UTF-8 bytes: eleven
                // Chinese characters pass this test but make 33 bytes and are rejected there.
                if (getView()!!.findViewById<EditText>(R.id.et_wifi_ssid).length() == 0) {
                    IoCtrl.showMesg2(
                        _mActivity,
                        getString(R.string.wifi_is_null)
                    )
                    return
                }
                //wifi名长度判断
                if (getView()!!.findViewById<EditText>(R.id.et_wifi_ssid).text.toString().toByteArray().size > 32) {
                    IoCtrl.showMesg2(
                        _mActivity,
                        getString(R.string.ssid_is_overflow)
                    )
                    return
                }

                //wifi名不能有特殊字符
                val objName = getView()!!.findViewById<EditText>(R.id.et_wifi_ssid).text.toString()
                // Trims characters with code 32 or less from both ends: s moves forward past
                // leading ones, then e moves back past trailing ones. For " a " both end at 1,
                // giving "a"; for an empty or all-blank text s passes e and the checked text is
                // "".
                var s = 0
                var e = objName.length - 1 //最后一个字符的索引
                var empty = true
                while (s <= e) {
                    if (empty) { //从头找
                        if (objName[s].code <= 32) { //空格
                            s++
                        } else { //找到开头位置，标记一下，去找结尾位置
                            empty = false
                        }
                    } else { //从尾部找
                        if (objName[e].code <= 32) { //空格
                            e--
                        } else {
                            break
                        }
                    }
                }
                // Only the trimmed name is checked; the texts sent on keep their spaces, except
                // SSID_NAME and SSID_PWDT, which are trimmed.
                if (CommUtil.checkWifiPsw(objName.subSequence(s, e + 1).toString())) {
                    IoCtrl.showMesg2(
                        _mActivity,
                        getString(R.string.check_ssid_contain_spec_char)
                    )
                    return
                }

                //密码不能有特殊字符
                val obj = getView()!!.findViewById<EditText>(R.id.et_wifi_pwd).text.toString()
                // The same trim for the password reuses s, e and empty, which is why all three are
                // reset before the second pass.
                s = 0
                e = obj.length - 1 //最后一个字符的索引
                empty = true
                while (s <= e) {
                    if (empty) { //从头找
                        if (obj[s].code <= 32) { //空格
                            s++
                        } else { //找到开头位置，标记一下，去找结尾位置
                            empty = false
                        }
                    } else { //从尾部找
                        if (obj[e].code <= 32) { //空格
                            e--
                        } else {
                            break
                        }
                    }
                }
                // An empty or all-blank password trims to "" and still goes through this check.
                if (CommUtil.checkWifiPsw(obj.subSequence(s, e + 1).toString())) {
                    IoCtrl.showMesg2(
                        _mActivity,
                        getString(R.string.check_pwd_contain_spec_char)
                    )
                    return
                }
                // The checksum prefix is added only when did has exactly 17 characters; otherwise
                // the credential string starts with "S".
                var sumStr = ""
                if (did != null) {
                    if (did!!.length == 17) {
                        sumStr = CalculateSumFromDid(did!!.toByteArray(Charsets.UTF_8)).uppercase(Locale.getDefault())
                    }
                }
                // trimIndent drops the blank first and last lines and the common 20-space indent,
                // so prefix "451", name "Home" and password "abc123" give "451SHome\nabc123". With
                // an empty password the second line stays blank and the result is "451SHome\n".
                val FirstPart = ("\n                    " + sumStr + "S" + getView()!!.findViewById<EditText>(R.id.et_wifi_ssid).text + "\n                    " + getView()!!.findViewById<EditText>(
                    R.id.et_wifi_pwd
                ).text + "\n                    ").trimIndent()

                // Wifi.onCheckAdd gets the untrimmed texts, and its return value is stored as
                // OWN.own().wifi.
                val code = Wifi.onCheckAdd(
                    getView()!!.findViewById<EditText>(R.id.et_wifi_ssid).text.toString(),
                    getView()!!.findViewById<EditText>(R.id.et_wifi_pwd).text.toString()
                )

                OWN.own().wifi = code
                val bundle = Bundle()
                // Joins the untrimmed name and password with "&", for example "Home&abc123".
                val relatInfo =
                    getView()!!.findViewById<EditText>(R.id.et_wifi_ssid).text.toString() + "&" + getView()!!.findViewById<EditText>(
                        R.id.et_wifi_pwd
                    ).text.toString()
                bundle.putString("relatInfo", relatInfo)
                // With an empty password one more line break is appended, so "451SHome\n" is
                // passed on as "451SHome\n\n".
                if (TextUtils.isEmpty(
                        getView()!!.findViewById<EditText>(R.id.et_wifi_pwd).text.toString()
                    )
                ) { //无密码时加换行符
                    LogBox.e("---含有空密码，加换行符")
                    bundle.putString("SSID_PWD", "$FirstPart\n")
                } else {
                    bundle.putString("SSID_PWD", FirstPart)
                }
                bundle.putString("SSID_NAME", getView()!!.findViewById<EditText>(R.id.et_wifi_ssid).text.toString().trim { it <= ' ' })
                bundle.putString("SSID_PWDT", getView()!!.findViewById<EditText>(R.id.et_wifi_pwd).text.toString().trim { it <= ' ' })
                // apType 10 saves the password under "apsave_pw_wifi" plus the trimmed name, the
                // same key getSsidInfo reads when Wifi.onListTarget finds nothing, and loads
                // HotspotConnectCameraFM into the HotspotPager container.
                if (apType == 10) {
                    PreferBox.putString(
                        "apsave_pw_wifi" + getView()!!.findViewById<EditText>(R.id.et_wifi_ssid).text.toString().trim { it <= ' ' }, getView()!!.findViewById<EditText>(R.id.et_wifi_pwd).text.toString().trim { it <= ' ' })
                    bundle.putString("deviceType", deviceType)

                    // Asks the host, through the listener set in onAttach, to switch its title to
                    // index 2 before the next page loads.
                    mListener?.TitleChange(2)

                    //加Fm
                    _mActivity.loadRootFragment(
                        _mActivity.findViewById<FrameLayout>(R.id.HotspotPager).id,
                        HotspotConnectCameraFM.newInstance(bundle)
                    )
                } else {
                    // The configuration screen uses request code 3, whose RESULT_OK and 120
                    // outcomes are handled in onActivityResult; the QR page is shown in the host.
                    if (fromType == 0) { // startWifi 配置界面  这里打开Wstartcofing配网
                        // On top of the shared credential keys, this bundle also carries
                        // deviceType and did.
                        val intent = Intent(_mActivity, WifiConfigSetActivity::class.java)
                        bundle.putString("deviceType", deviceType)
                        bundle.putString("did", did)
                        intent.putExtras(bundle)
                        _mActivity.startActivityForResult(intent, 3)
                    } else {
                        //ap 摄像头绑定界面
                        bundle.putString("deviceType", deviceType)
                        // Loads into the same HotspotPager container as the apType 10 branch.
                        _mActivity.loadRootFragment(
                            _mActivity.findViewById<FrameLayout>(R.id.HotspotPager).id,
                            QrConnectCameraFM.newInstance(bundle) as ISupportFragment
                        )
                    }
                }
            }
            R.id.tv_switch_wifi -> { //获取wifi失败时，去系统去连接
                // This request also uses code 200, which onActivityResult does not match; the new
                // network name is picked up when onResume calls getSsidInfo after the user
                // returns.
                startActivityForResult(Intent(Settings.ACTION_WIFI_SETTINGS), 200)
            }

            else -> {}
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 2 comes from NetActivity, started by the handler; code 3 comes from the
        // configuration or binding screens. Success is passed up with its data, 120 is passed up
        // without data, and in both cases the activity closes.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            _mActivity.setResult(Activity.RESULT_OK, data)
            activity?.finish()
        } else if (requestCode == 3 && resultCode == Activity.RESULT_OK) { //摄像机绑定回来了
            _mActivity.setResult(Activity.RESULT_OK, data)
            activity?.finish()
        } else if (requestCode == 3 && resultCode == 120) { //摄像机绑定回来了
            _mActivity.setResult(120)
            activity?.finish()
        }
    }

    //网络变化广播接收器
    private var netReceiver: NetConnectChangedReceiver? = null
    /**
     * The receiver is created once and reused. It is registered on every resume and unregistered
     * on every pause, so the two calls stay paired; getSsidInfo then refreshes the fields, which
     * also covers a return from the Wi-Fi or location settings.
     */
    override fun onResume() {
        super.onResume()
        if (null == netReceiver) {
            netReceiver = NetConnectChangedReceiver()
        }

        //注册广播接收器，监听网络改变
        val filter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        _mActivity.registerReceiver(netReceiver, filter, Context.RECEIVER_EXPORTED)
        getSsidInfo()
    }

    override fun onPause() {
        super.onPause()
        //取消监听广播
        _mActivity.unregisterReceiver(netReceiver)
    }

    /**
     * Undoes the EventBus registration from onCreate and detaches from the shared IpCamManager, so
     * its callbacks no longer reach this fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBusBox.getDefault(_mActivity).unregister(this)
        m_IpCamManager?.removeIpCamInterFace(this)
    }

    //获取连接的SSID
    private fun getSsidInfo() {
        // Fills the name field with the current network, then fills the password with one of three
        // things: the key from Wifi.onListTarget when it knows the name, else the string saved
        // under "apsave_pw_wifi" plus the trimmed name, else "". Any exception is printed and
        // leaves the fields as they were at that point.
        try {
            val ssidStr = getWifi_SSID()
            // getWifi_SSID never returns null, so this branch always runs, even when the name is
            // "".
            if (null != ssidStr) {
                if (null != view) {
                    view?.findViewById<EditText>(R.id.et_wifi_ssid)?.setText(ssidStr)
                }
                val TempInfo = Wifi.onListTarget(ssidStr)
                if (null == TempInfo) { //没有则去SharePreference 里面找
                    if (null != view) {
                        view?.findViewById<EditText>(R.id.et_wifi_pwd)?.setText("")
                    }
                    // The key is built from the name field just set above, trimmed, which matches
                    // how onClick stores it when apType is 10.
                    val ssidNamePwd =
                        PreferBox.getString("apsave_pw_wifi" + getView()!!.findViewById<EditText>(R.id.et_wifi_ssid).text.toString().trim { it <= ' ' }, "")
                    if (null == ssidNamePwd) {
                        if (null != view) {
                            view?.findViewById<EditText>(R.id.et_wifi_pwd)?.setText("")
                        }
                    } else {
                        if (null != view) {
                            view?.findViewById<EditText>(R.id.et_wifi_pwd)?.setText(ssidNamePwd)
                        }
                    }
                } else {
                    if (null != view) {
                        view?.findViewById<EditText>(R.id.et_wifi_pwd)?.setText(TempInfo.key)
                    }
                }
                StringBox.putTextFocusEnd(view?.findViewById<EditText>(R.id.et_wifi_ssid))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Linear search of OWN.own().cameras; it is true when any entry's did equals the given id,
     * which lets onLanSearch skip cameras already added.
     */
    private fun isAddHost(Did: String): Boolean {
        var result = false
        val cameraMateList: List<CameraMate> = OWN.own().cameras
        for (CameraMataInfo in cameraMateList) {
            if (CameraMataInfo.did == Did) {
                result = true
                break
            }
        }
        return result
    }

    /**
     * Delivered on the main thread, so getSsidInfo can update the views directly; the subscription
     * is registered in onCreate.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNetChange(event: Opera.NetChangeWifi) {
        LogBox.v("----收到wifi网络广播")
        getSsidInfo()
    }

    //DID Lan搜索
    override fun onLanSearch(data: ArrayList<LanSearchData>) {
        // Only new entries go into serchHostList, and uid keeps the uuid of the last of them. The
        // list is never cleared here, so hits from earlier searches still count. A null uuid
        // throws at the !!.
        if (data.size > 0) {
            for (mLanSearchDatah in data) {
                val mHiWifiSearchResult = HiWifiSearchResult()
                mHiWifiSearchResult.UID = mLanSearchDatah.uuid
                mHiWifiSearchResult.IP = mLanSearchDatah.ip
                mHiWifiSearchResult.PORT = mLanSearchDatah.port
                val UID = mHiWifiSearchResult.UID
                if (!isAddHost(UID!!)) {
                    serchHostList.add(mHiWifiSearchResult)
                    uid = UID
                }
            }
        }
        _mActivity.runOnUiThread {
            if (serchHostList.size > 0) {
                handler.sendEmptyMessage(1)
                if (null != dialogMesg && dialogMesg!!.isShowing) {
                    dialogMesg!!.cancel()
                }
            } else {
                handler.sendEmptyMessage(0)
                Log.i("BelsaTo", "================lanSerch2===================")
            }
        }
    }

    /**
     * Handler() binds to the looper of the thread that builds the fragment. The progress dialog is
     * closed first. what 0 shows the no-camera tip; what 1 opens NetActivity for uid under
     * request code 2.
     */
    private val handler: Handler = object : Handler() {
        // The dialog field is set to null after dismissing, so a later message does not dismiss it
        // again.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (null != dialogMesg) {
                dialogMesg!!.dismiss()
                dialogMesg = null
            }
            if (msg.what == 0) {
                IoCtrl.showMesg2(
                    _mActivity,
                    getString(R.string.config_wifi_tip)
                )
            } else if (msg.what == 1) {
                val intent = Intent(_mActivity, com.belsato.hapseemate.ac.NetActivity::class.java)
                val bundle = Bundle()
                bundle.putString("_did", uid)
                intent.putExtras(bundle)
                _mActivity.startActivityForResult(intent, 2)
            }
        }
    }

    //回调到上层（activity）
    interface OnListener {
        //改变title
        fun TitleChange(index: Int)
    }

    /**
     * Set in onAttach and cleared in onDetach; this fragment uses it only for TitleChange(2) in
     * the apType 10 branch.
     */
    private var mListener: OnListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement OnListener; any other context throws at attach time,
        // before onCreate runs.
        if (context is OnListener) {
            mListener = context
        } else {
            throw RuntimeException("$context must implement OnListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null //解除引用
    }

    companion object {
        /**
         * The default empty bundle still makes arguments non-null, so onCreate reads defaults: did
         * null, add_type 0, deviceType "05" and AP 0, which leads to the WifiConfigSetActivity
         * branch in onClick.
         */
        fun newInstance(bundle: Bundle = Bundle()): HotspotConnectWifiFM {

            val fragment = HotspotConnectWifiFM()

            fragment.arguments = bundle

            return fragment

        }
    }
}
