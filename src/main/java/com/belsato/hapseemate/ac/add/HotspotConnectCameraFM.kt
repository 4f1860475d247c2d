/*
 * Guides the user onto a camera's own Wi-Fi hotspot and turns that connection into a camera record
 * ready for setup. The fragment reads the connected SSID at three points: when its window regains
 * focus, when the config button is tapped, and when the network-detect listener reports a change.
 * From an SSID of "HAP-" plus at least 17 characters it derives the device id. The main-thread
 * handler then registers or updates that camera with the password "123" and starts the setup
 * activity with request code 3, and an OK result is passed up before the host activity is
 * finished. The IpCamInterFace callbacks send a login command on connect and hand the replies to a
 * second handler, which decodes status and feature bits into the camera record. isStartConfig is
 * cleared on focus and set on pause, and it gates the pre-Oreo reconnect dialog.
 */
package com.belsato.hapseemate.ac.add

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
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
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.belsato.hapseemate.R
import com.belsato.hapseemate.ac.ApConnectDialogActivity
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
 * Fragment for adding a camera through its own hotspot. It reads the current Wi-Fi SSID, takes the
 * device id from an SSID of the form "HAP-<id>", logs in with the password "123" and hands off to
 * ApConnectSetActivity.
 */
class HotspotConnectCameraFM : BaseFM(), View.OnClickListener, IpCamInterFace,
    NetDetectInterFace {

    /**
     * Hotspot SSID with its first four characters removed, set by onWindowFocusChild and onClick;
     * onConnect and cmdhandler compare incoming dids against it, and handler message 1 reads it.
     */
    private var devid:String? =null
    /**
     * Taken from the "deviceType" argument; cmdhandler may overwrite it with "16" or "17", and the
     * new value then reaches the camera record and the setup intent.
     */
    private var deviceType: String? = null
    private var dialogMesg: ProgressDialogMesg?=null
    /**
     * Singleton fetched in onCreate and used to send login commands; its net-detect listener
     * points at this fragment until onDestroy.
     */
    private var m_IpCamManager: IpCamManager? = null

    /**
     * Last resolved SSID with surrounding quotes removed; onWindowFocusChild, onClick and
     * onNetChange each overwrite it.
     */
    private var wifissid: String? = null
    /**
     * SSID_NAME and SSID_PWD come from the arguments and are only forwarded unchanged as the
     * "ssid" and "ssid_pwd" extras of the setup intent.
     */
    private var SSID_NAME: String? = null
    private var SSID_PWD: String? = null
    private var hasRequestPermission: Boolean = false
    /**
     * Cleared when focus returns and before the setup activity starts, and set in onPause; handler
     * message 2 opens the reconnect dialog only while it is true.
     */
    var isStartConfig:Boolean = false
    /**
     * The same listener instance is kept so that onDestroyView can remove exactly what
     * onViewCreated added.
     */
    private var focusListener: ViewTreeObserver.OnWindowFocusChangeListener? = null


    companion object {
        /**
         * The default empty Bundle means arguments is never null for fragments built here;
         * onCreate reads the keys "deviceType", "SSID_NAME" and "SSID_PWDT".
         */
        fun newInstance(bundle: Bundle = Bundle()): HotspotConnectCameraFM {
            val fragment = HotspotConnectCameraFM()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the creating
     * thread, which is the main thread for a fragment. Message 0 shows the "join the hotspot" tip,
     * message 1 registers the camera and starts setup, and message 2 may open the reconnect
     * dialog. Every message first dismisses any pending progress dialog.
     */
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (dialogMesg != null) {
                dialogMesg!!.dismiss()
                dialogMesg = null
            }
            if (msg.what == 0) {
                IoCtrl.showMesg(_mActivity, getString(R.string.ap_wifi_tip))
            }else if (msg.what == 1) {
                // If no host is known for devid, a new record is built with password "123" and the
                // current deviceType, flagged as AP mode, not shared, with power -1 and platform
                // "ppcs", and appended to the camera list. A known host only gets its password
                // reset and persisted through Device.onKey, and only when the password differs.
                var mHost = OWN.own().getHost(devid)
                if (mHost == null) {
                    val mCamera = CameraMate(-1, "IPC", devid, "123", deviceType)
                    mCamera.isApMode = true
                    mCamera.isShareDevice = false
                    mCamera.power = -1
                    mCamera.setPlatForm("ppcs")
                    OWN.own().getCameras().add(mCamera)
                } else {
                    if ("123" != mHost.pw) {
                        mHost.pw = "123"
                        Device.onKey(mHost.id, mHost.pw)
                    }
                }
                isStartConfig = false
                val intent = Intent(_mActivity, com.belsato.hapseemate.ac.ApConnectSetActivity::class.java)
                intent.putExtra("_did", devid)
                intent.putExtra("_ap", true)
                intent.putExtra("ssid", SSID_NAME)
                intent.putExtra("ssid_pwd", SSID_PWD)
                intent.putExtra("deviceType", deviceType)
                // Request code 3 is the one onActivityResult checks before passing an OK result on
                // and finishing.
                _mActivity.startActivityForResult(intent, 3)
            } else if (msg.what == 2) {
                // Runs only below Android O, only when the dialog activity's static isstart flag
                // is false, and only after onPause has set isStartConfig; type is set to 0 before
                // the dialog is launched.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    if (!ApConnectDialogActivity.isstart && isStartConfig) {
                        ApConnectDialogActivity.type = 0
                        val dialog = Intent(_mActivity, ApConnectDialogActivity::class.java)
                        _mActivity.startActivity(dialog)
                    }
                }

            }
        }
    }

    /**
     * Receives the messages posted by onCmdIn: what is the first byte of the ioCtrlType, and the
     * data holds "did" and "resp". Only what 16 with a non-empty resp is decoded, which matches
     * the login command code sent in onConnect. resp[0] gives the state: 0 sets online to 2 and
     * decodes flags, 3 sets online to 5, and any other value sets online to 3. The did must
     * already be in the camera list, because every branch asserts getHost returned non-null.
     */
    private val cmdhandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            val bundle = msg.data
            val resp = bundle.getByteArray("resp")
            val did = bundle.getString("did")
            val mCamera = OWN.own().getHost(did)
            if (msg.what == 16 && resp != null && resp.isNotEmpty()) {
                val state = resp[0].toInt()
                if (state == 0) {
                    mCamera!!.online = 2
                    // For the hotspot camera a successful login also stores "123" again, marks it
                    // AP mode and not shared, and persists the key.
                    if (mCamera.did == devid) {
                        mCamera.pw = "123"
                        mCamera.isApMode = true
                        mCamera.isShareDevice = false
                        Device.onKey(mCamera.id, mCamera.pw)
                    }
                    // The size check means byte 11 is read only when resp has at least 12 bytes.
                    if (resp.size > 11 && (resp[11].toInt() and 0x01) == 0x01) {
                        mCamera.isSupportMonthFlag = true
                    }

                    // Bit 0x02 of byte 11 stores preference "qq_did_type_<did>" = 1 and switches
                    // deviceType to "17" when GGGGUtil classifies the current type, otherwise to
                    // "16". Message 1 then uses the new type when it builds the intent.
                    if (resp.size > 11 && (resp[11].toInt() and 0x02) == 0x02) {
                        PreferBox.putInt("qq_did_type_" + mCamera.did, 1)
                        deviceType =
                            if (GGGGUtil.isGGGGType(deviceType)) "17" else "16"
                        mCamera.dev_type = deviceType
                    }

                    // Byte 8 holds feature bits and needs at least 9 bytes. For example resp[8] =
                    // 0x45 has bits 0x01, 0x04 and 0x40 set, so plan, ruler view and mobile push
                    // become true and LED view becomes false. Bits 0x01 to 0x10 are only ever set
                    // to true here, while 0x20 and 0x40 are assigned in both directions.
                    if (resp.size > 8) {
                        if ((resp[8].toInt() and 0x01) == 0x01) {
                            mCamera.isSupportPlanFlag = true
                        }

                        if ((resp[8].toInt() and 0x02) == 0x02) {
                            mCamera.isResetFlag = true
                        }

                        if ((resp[8].toInt() and 0x04) == 0x04) {
                            mCamera.isRulerViewFlag = true
                        }

                        if ((resp[8].toInt() and 0x08) == 0x08) {
                            mCamera.isCloudRecordFlag = true
                        }

                        if ((resp[8].toInt() and 0x10) == 0x10) {
                            mCamera.isLEDTime = true
                        }

                        mCamera.isLEDView = (resp[8].toInt() and 0x20) == 0x20

                        mCamera.isMobPush = (resp[8].toInt() and 0x40) == 0x40
                    }
                } else if (state == 3) {
                    mCamera!!.online = 5
                } else {
                    mCamera!!.online = 3
                }
            }
            super.handleMessage(msg)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.activity_ap_connect1, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The flag is added to the host activity's window, so it affects the whole activity and
        // not just this fragment.
        _mActivity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        if (arguments != null) {
            deviceType = arguments!!.getString("deviceType")
            SSID_NAME = arguments!!.getString("SSID_NAME")
            SSID_PWD = arguments!!.getString("SSID_PWDT")
        }
        m_IpCamManager = IpCamManager.getInstance()
        // From here until onDestroy the manager delivers network changes to onNetChange.
        m_IpCamManager?.setM_NetDetectInterFace(this)
        // Android hides the Wi-Fi SSID while location services are off, so the user is offered the
        // location settings before any SSID is read.
        if (!isLocationEnabled) {
            showJumpLocationDialog()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.start_wifi_config).setOnClickListener(this)
        view.findViewById<View>(R.id.start_wifi_change).setOnClickListener(this)

        // Outside China a different hint image is used, and qie_next_ll is pushed down with a
        // 200-pixel top margin; the cast requires its parent to be a RelativeLayout.
        if (LanguageBox.isChina()) {
            view.findViewById<ImageView>(R.id.iv_tip).setImageResource(R.mipmap.ic_device_type_host_hint)
        } else {
            view.findViewById<ImageView>(R.id.iv_tip).setImageResource(R.mipmap.ic_device_type_host_hint_en)
            val layoutParams =
                view.findViewById<LinearLayout>(R.id.qie_next_ll).layoutParams as RelativeLayout.LayoutParams
            layoutParams.topMargin = 200
            view.findViewById<LinearLayout>(R.id.qie_next_ll).layoutParams = layoutParams
        }

        val viewTreeObserver = view.viewTreeObserver
        // Only focus gain is forwarded, so returning from the Wi-Fi or location settings screens
        // re-reads the SSID and refreshes the UI.
        val listener = ViewTreeObserver.OnWindowFocusChangeListener { has -> if (has) onWindowFocusChild(has) }
        focusListener = listener
        viewTreeObserver?.addOnWindowFocusChangeListener(listener)
    }

    override fun onDestroyView() {
        // If the view is already gone, nothing is removed and the reference is simply dropped.
        focusListener?.let { view?.viewTreeObserver?.removeOnWindowFocusChangeListener(it) }
        focusListener = null
        super.onDestroyView()
    }

    /**
     * Cancel only closes the dialog, and the confirm action closes it and opens the system
     * location settings.
     */
    private fun showJumpLocationDialog() {
        // 定位未开启,提示打开定位
        val proDialogMesg = DialogMesg()
        proDialogMesg.showDialog(_mActivity,
            getText(R.string.dialog_hint).toString(),
            getString(R.string.open_location),
            getText(R.string.cancel).toString(),
            getText(R.string.ok).toString(),
            { proDialogMesg.dismissDialog() }
        ) {
            proDialogMesg.dismissDialog()
            startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
        }
    }

    /**
     * Reads the secure LOCATION_MODE setting; a missing setting counts as disabled, and any mode
     * other than OFF counts as enabled.
     */
    val isLocationEnabled: Boolean
        get() {
            var locationMode = 0
            try {
                locationMode = Settings.Secure.getInt(
                    _mActivity.contentResolver,
                    Settings.Secure.LOCATION_MODE
                )
            } catch (e: Settings.SettingNotFoundException) {
                e.printStackTrace()
                return false
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF
        }

    /**
     * Only fine location is checked. When it is missing, just the first required permission is
     * requested with code 2000; when it is granted, the Wi-Fi change dialog is shown directly.
     */
    private fun onPermission() {
        if (!hasRequestPermission) {
            val message: MutableList<String> = ArrayList<String>()
            val permissionsRequired: MutableList<String> = ArrayList<String>()
            if (addPermission(
                    permissionsRequired,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            ) {
                message.add("need access location")
            }
            if (permissionsRequired.size > 0) {
                ActivityCompat.requestPermissions(
                    _mActivity, arrayOf(permissionsRequired[0])
                    , 2000
                )
            } else {
                changeWifiNet()
            }
        }
    }

    //Add Permission
    private fun addPermission(permissionsList: MutableList<String>, permission: String): Boolean {
        if (ActivityCompat.checkSelfPermission(
                _mActivity, permission
            ) != PackageManager.PERMISSION_GRANTED
        ) { //if permission not already added
            permissionsList.add(permission) //add permission to list
            return true
        } else {
            return false
        }
    }

    /**
     * The dialog's single action closes it and opens the system Wi-Fi settings so the user can
     * join the camera hotspot.
     */
    private fun changeWifiNet() {
        val alDialog = HostAddNetChangeMeg.createDialogConfig()
        alDialog.showDialog(
            _mActivity,
            getString(R.string.host_add_net_title_hint),
            getString(R.string.dialog_host_add_net_hint),
            { //立即修改
                alDialog.dismissDialog()
                startSettingSystem() }, false
        )
    }

    private fun startSettingSystem() {
        val wifiSetting = Intent(Settings.ACTION_WIFI_SETTINGS)
        // Coming back from the settings screen restores window focus, and that reruns
        // onWindowFocusChild to pick up the new SSID.
        startActivityForResult(wifiSetting, 200)
    }

    /**
     * Resolves the SSID in three steps: WifiInfo.ssid first; if that is null or "<unknown ssid>",
     * the TYPE_WIFI NetworkInfo's extraInfo (asserted non-null); if still null or empty, the
     * configured network whose networkId matches. onClick and onNetChange repeat the same
     * sequence, so any change to the matching rule has to be made in all three places.
     */
    fun onWindowFocusChild(hasFocus: Boolean) {
        if (hasFocus) {
            isStartConfig = false
            val mWifiManager =
                _mActivity.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

            val wifiInfo = mWifiManager.connectionInfo
            wifissid = wifiInfo.ssid
            Log.i("Contoso", "jdoe wifiInfo:$wifiInfo--")
            if (wifissid == null) {
                val connectManager =
                    _mActivity.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

                val netInfo = connectManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                wifissid = netInfo!!.extraInfo
                Log.i("Contoso", "jdoe netInfo:$netInfo--")
            } else if (wifissid == "<unknown ssid>") {
                val connectManager =
                    _mActivity.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

                val netInfo = connectManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                wifissid = netInfo!!.extraInfo
                Log.i("Contoso", "jdoe netInfo:$netInfo--")
            }
            if (wifissid == null || wifissid!!.length == 0) {
                // There are no visible SSIDs, so we check
                // our saved network SSID list bu using the
                // net ID in the WifiInfo.
                val netId = wifiInfo.getNetworkId()
                val configs = mWifiManager.getConfiguredNetworks()
                if (configs != null && configs.size > 0) {
                    for (wifiConfig in configs) {
                        if (wifiConfig.networkId == netId) {
                            wifissid = wifiConfig.SSID
                            break
                        }
                    }
                }
            }
            // WifiInfo reports a UTF-8 SSID inside double quotes, so one leading and one trailing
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


            // Both substrings are highlighted inside the full hint, which is rebuilt on every
            // focus gain.
            val allHintString = _mActivity.getString(R.string.ap_connect_hint_all)
            val connectHintStringSSB = SpannableString(allHintString)
            setSomeStr(
                _mActivity,
                allHintString,
                R.string.ap_connect_hint_all1,
                R.color.cloud_state_normal_text,
                connectHintStringSSB
            )
            setSomeStr(
                _mActivity,
                allHintString,
                R.string.ap_connect_hint_all2,
                R.color.cloud_state_normal_text,
                connectHintStringSSB
            )
            view?.findViewById<TextView>(R.id.tv_ap_hint_all)?.movementMethod =
                LinkMovementMethod.getInstance()
            view?.findViewById<TextView>(R.id.tv_ap_hint_all)?.text = connectHintStringSSB


            if (wifissid != null && wifissid!!.length > 0 && wifissid != null) {
                // The SSID must start with "HAP-" and be at least 21 characters long. devid drops the
                // first four characters, so "HAP-" plus 17 characters gives a 17-character id.
                if (wifissid!!.startsWith("HAP-") && wifissid!!.length >= 21) {
                    devid = wifissid!!.substring(4)
                    // Only a camera SSID swaps the change button for the config button; otherwise
                    // the buttons keep whatever visibility they already had.
                    view!!.findViewById<Button>(R.id.start_wifi_change).visibility= View.GONE
                    view!!.findViewById<Button>(R.id.start_wifi_config).visibility= View.VISIBLE
                    // The SSID is shown in color between the two notice strings, and the result is
                    // parsed as HTML into the tip text.
                    var html = String.format(
                        getString(R.string.ap_connect_notice_1) + " <font color=\"#2abda0\">%s</font> <font color=\"#333333\">%s</font>",
                        wifissid, getString(R.string.ap_mode_connect_notice_2)
                    )
                    view?.findViewById<TextView>(R.id.tx_tip0)?.text = Html.fromHtml(html)
                }
            }
        }
    }
    /**
     * Styles the first occurrence of the string resource str inside all with a white background,
     * the given text color and bold. Only a match starting after index 0 is styled, which also
     * excludes a miss (-1). For example, with "Join HAP then tap Next" and the substring "HAP",
     * the match starts at 5 and the spans cover [5, 8).
     */
    private fun setSomeStr(
        ctx: Activity,
        all: String,
        str: Int,
        color: Int,
        target: SpannableString
    ) {
        val startSubStr = ctx.getString(str)
        val startSubIndex = all.indexOf(startSubStr, 0)
        val endSubInex = startSubIndex + startSubStr.length
        if (startSubIndex > 0 && endSubInex > 0) {
            target.setSpan(
                BackgroundColorSpan(ContextCompat.getColor(ctx, R.color.white)),
                startSubIndex, endSubInex, (Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            )
            target.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(ctx, color)),
                startSubIndex, endSubInex, (Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            )
            target.setSpan(
                StyleSpan(Typeface.BOLD),
                startSubIndex, endSubInex, (Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            )
        }
    }

    /**
     * The change button starts the permission and Wi-Fi settings flow. The config button reads the
     * SSID again instead of relying on the value from the last focus gain.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.start_wifi_change -> {
                onPermission()
            }
            R.id.start_wifi_config -> {
                val mWifiManager =
                    _mActivity.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

                val wifiInfo = mWifiManager.connectionInfo
                wifissid = wifiInfo.ssid
                if (wifissid == null) {
                    val connectManager =
                        _mActivity.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

                    val netInfo = connectManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                    wifissid = netInfo!!.extraInfo
                } else if (wifissid == "<unknown ssid>") {
                    val connectManager =
                        _mActivity.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

                    val netInfo = connectManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                    wifissid = netInfo!!.extraInfo
                }
                if (wifissid == null || wifissid!!.length == 0) {
                    // There are no visible SSIDs, so we check
                    // our saved network SSID list bu using the
                    // net ID in the WifiInfo.
                    val netId = wifiInfo.getNetworkId()
                    val configs = mWifiManager.getConfiguredNetworks()
                    if (configs != null && configs.size > 0) {
                        for (wifiConfig in configs) {
                            if (wifiConfig.networkId == netId) {
                                wifissid = wifiConfig.SSID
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


                // Same SSID rule as on focus gain; for example "HAP-" plus exactly 17 characters
                // (length 21) passes. devid is set before message 1 is posted because the handler
                // reads it.
                if (wifissid != null && wifissid!!.startsWith("HAP-") && wifissid!!.length >= 21) {
                    devid = wifissid!!.substring(4)
                    handler.sendEmptyMessage(1)
                } else {
                    handler.sendEmptyMessage(0)
                }
            }
        }
    }


    /**
     * An OK result for request code 2 or 3 is copied to the host activity, and then that activity
     * finishes; any other code or result is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            _mActivity.setResult(Activity.RESULT_OK, data)
            activity?.finish()
        }
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            _mActivity.setResult(Activity.RESULT_OK, data)
            activity?.finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the listener so the singleton manager stops calling onNetChange on a destroyed
        // fragment.
        m_IpCamManager?.setM_NetDetectInterFace(null)
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen, for example to the Wi-Fi settings, arms the reconnect dialog of
        // handler message 2.
        isStartConfig = true
    }

    /**
     * The body runs on the UI thread. ret_Connect 0, 1 and 3 are copied into online, and the
     * camera must exist in the list. On 2 a login command of type 16 is sent: the hotspot device
     * uses "123" and user id 0, a non-shared camera uses its stored password and the app's user
     * id, and a shared camera uses its stored password and 0. The reply comes back through onCmdIn
     * to cmdhandler.
     */
    override fun onConnect(p2p_action_response: P2p_Action_Response) {
        val did = p2p_action_response.did
        val bundle = Bundle()
        bundle.putString("did", did)
        bundle.putByteArray("resp", null)
        _mActivity.runOnUiThread {
            val mCamera = OWN.own().getHost(did)
            when (p2p_action_response.ret_Connect) {
                0 -> {
                    mCamera!!.online = 0
                }
                1 -> {
                    mCamera!!.online = 1
                }
                2 -> {
                    if (did == devid) {
                        val pwBuff = "123".toByteArray()
                        val buff = IoCtrl.SLOGINReq.createBuff(pwBuff, 0)
                        val head = CMD_Head(did, 0, 16, buff)
                        m_IpCamManager!!.sendCmd(head)
                    } else {
                        if (!mCamera!!.isShareDevice) {
                            val pw = mCamera.pw
                            val pwBuff = pw.toByteArray()
                            val buff = IoCtrl.SLOGINReq.createBuff(pwBuff, OWN.own().userID)
                            val head = CMD_Head(did, 0, 16, buff)
                            m_IpCamManager!!.sendCmd(head)

                        } else {
                            val pw = mCamera.pw
                            val pwBuff = pw.toByteArray()
                            val buff = IoCtrl.SLOGINReq.createBuff(pwBuff, 0)
                            val head = CMD_Head(did, 0, 16, buff)
                            m_IpCamManager!!.sendCmd(head)
                        }
                    }
                }
                3 -> {
                    mCamera!!.online = 3
                }
                else -> {
                }
            }
        }
    }

    override fun onLanSearch(arrayList: ArrayList<LanSearchData>) {

    }

    /**
     * Forwards each incoming command to cmdhandler on the main thread, keyed by the first byte of
     * the ioCtrlType (which must be non-null) with the did and payload in the bundle.
     */
    override fun onCmdIn(p2p_action_response: P2p_Action_Response) {
        val did = p2p_action_response.did
        val buff = p2p_action_response.ret_CmdIn.data
        val ioCtrlType = p2p_action_response.ret_CmdIn.ioCtrlType
        val bundle = Bundle()
        bundle.putString("did", did)
        bundle.putByteArray("resp", buff)
        val message = cmdhandler.obtainMessage()
        message.what = ioCtrlType!![0].toInt()
        message.data = bundle
        cmdhandler.sendMessage(message)
    }

    override fun onVideo(p2p_action_response: P2p_Action_Response) {
    }

    /**
     * Only a value of 0 triggers SSID resolution, using the same three steps and quote stripping
     * as onWindowFocusChild.
     */
    override fun onNetChange(i: Int) {
        if (i == 0) {
            val mWifiManager =
                _mActivity.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

            val wifiInfo = mWifiManager.connectionInfo
            wifissid = wifiInfo.ssid
            if (wifissid == null) {
                val connectManager =
                    _mActivity.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

                val netInfo = connectManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                wifissid = netInfo!!.extraInfo
            } else if (wifissid == "<unknown ssid>") {
                val connectManager =
                    _mActivity.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

                val netInfo = connectManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                wifissid = netInfo!!.extraInfo
            }
            if (wifissid == null || wifissid!!.length == 0) {
                // There are no visible SSIDs, so we check
                // our saved network SSID list bu using the
                // net ID in the WifiInfo.
                val netId = wifiInfo.getNetworkId()
                val configs = mWifiManager.getConfiguredNetworks()
                if (configs != null && configs.size > 0) {
                    for (wifiConfig in configs) {
                        if (wifiConfig.networkId == netId) {
                            wifissid = wifiConfig.SSID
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

            // Only on a camera hotspot does the listed camera matching the hotspot id get the
            // password "123" and message 2 get posted.
            if (wifissid != null && wifissid!!.contains("HAP-") && wifissid!!.length >= 21) {
                if (!OWN.own().getCameras().isEmpty()) {
                    // Only the camera matching the hotspot id is reset to the default password
                    for (mHost in OWN.own().getCameras()) {
                        // The expected did is the SSID minus its first four characters, so
                        // "HAP-ABCDEFGHIJKLMNOPQ" matches only a camera whose did is
                        // "ABCDEFGHIJKLMNOPQ".
                        if (mHost.did != wifissid!!.substring(4)) continue
                        if (mHost.pw != "123") {
                            mHost.pw = "123"
                            Device.onKey(mHost.id, mHost.pw)
                        }
                        break
                    }
                }
                // Posted whenever the SSID qualifies, whether or not a matching camera was found;
                // the handler then applies its own Android-version and isStartConfig checks.
                handler.sendEmptyMessage(2)
            }
        }
    }

    override fun onCmdOut(p2p_action_response: P2p_Action_Response) {
    }
}
