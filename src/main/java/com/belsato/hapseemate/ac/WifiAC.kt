/*
 * Collects the Wi-Fi name and password a camera should join, then hands them to the next setup
 * screen. On resume it fills the name from the phone's current connection and fills in any
 * password stored for that name. Next validates both fields, builds a payload string and launches
 * WifiSetAC or AddHotAiActivity with request code 3. An OK or 99 result from that screen is passed
 * back to this screen's caller. Of the IpCamInterFace callbacks, only LAN search results are kept,
 * and a tappable phrase in the hint opens the system Wi-Fi settings.
 */
package com.belsato.hapseemate.ac

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Bundle
import android.provider.Settings
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.BackgroundColorSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.belsato.hapseemate.R
import com.belsato.hapseemate.ui.other.TitleView
import com.belsato.own.app.OWN
import com.belsato.own.box.LogBox
import com.belsato.own.box.FocusUtil
import com.belsato.own.box.IoCtrl
import com.belsato.own.box.PasswordValidator
import com.belsato.own.md.db.Wifi
import com.belsato.own.md.old.HiWifiSearchResult
import com.ixrelor.ipcam.lib.control.IpCamInterFace
import com.ixrelor.ipcam.lib.control.IpCamManager
import com.ixrelor.ipcam.lib.control.LanSearchData
import com.ixrelor.ipcam.lib.control.P2p_Action_Response
import kotlinx.android.synthetic.main.ac_wifi.*

class WifiAC : AppCompatActivity(), View.OnClickListener, IpCamInterFace {

    // Taken from IpCamManager.getInstance() in onCreate; when it is null, setup stops after a
    // message and no click listeners or hint are set.
    private var ipCamManager: IpCamManager? = null
    // Overwritten with the uuid of every LAN search entry, so it holds the last one seen, whether
    // or not that device was already added.
    private var lastUuid: String? = null
    private var did: String? = null
    // LAN search hits whose uid is not yet a known camera did; entries accumulate across callbacks
    // and are not cleared in this class.
    private var searchResults: MutableList<HiWifiSearchResult> = ArrayList()
    // Chooses the next screen: 0, which is also the default when the extra is missing, leads to
    // WifiSetAC, and any other value leads to AddHotAiActivity.
    private var addType: Int? = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_wifi)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        ipCamManager = IpCamManager.getInstance()
        if (ipCamManager == null) {
            IoCtrl.showMesg(this, getString(R.string.init_fail))
            return
        }
        val acWifiTitle = findViewById<TitleView>(R.id.acWifiTitle)
        acWifiTitle.onData(R.string.ac_wifi_title)
        acWifiTitle.onBack(View.OnClickListener { closePage() })

        acWifiWhy.setOnClickListener(this)
        acWifiNext.setOnClickListener(this)

        // Without extras, did stays null, so no checksum prefix is added on Next.
        val bd = intent.extras
        if (bd != null) {
            did = bd.getString("_did")
            addType = bd.getInt("add_type", 0)
        }
        acWifiHint.text = buildHintText(this@WifiAC)
        // LinkMovementMethod lets the ClickableSpan in the hint receive taps, and the transparent
        // highlight hides the tap background.
        acWifiHint.highlightColor = Color.TRANSPARENT
        acWifiHint.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun closePage() {
        finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closePage()
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onCmdIn(data: P2p_Action_Response) {}
    override fun onCmdOut(data: P2p_Action_Response) {}
    override fun onVideo(data: P2p_Action_Response) {}
    override fun onConnect(data: P2p_Action_Response) {}
    // Request 3 comes from Next: an OK or 99 result is forwarded with its data and this screen
    // closes, while other results leave it open for another try. Requests 100 and 200 fall
    // through.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            2 -> if (RESULT_OK == resultCode) {
                setResult(RESULT_OK, data)
                finish()
            }
            3 -> if (RESULT_OK == resultCode || 99 == resultCode) {
                setResult(resultCode, data)
                finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, so coming back from the Wi-Fi settings refreshes the
        // name and password; focus goes to the password when a name was found.
        val name = currentSsid
        acWifiAccount.setText(name)
        if ("" != name) {
            FocusUtil.requestFocus(acWifiKey)
        } else {
            FocusUtil.requestFocus(acWifiAccount)
        }
        // A stored entry for this name fills in its key; with none the password field is cleared,
        // so a key typed for another network does not remain.
        val target = Wifi.onListTarget(name)
        if (target == null) {
            acWifiKey.setText("")
        } else {
            acWifiKey.setText(target.key)
        }
    }

    // Each entry becomes a HiWifiSearchResult with uid, ip and port, and it is appended only when
    // isDidAdded finds no camera with that did.
    override fun onLanSearch(lanSearchDatas: ArrayList<LanSearchData>) {
        if (lanSearchDatas.size > 0) {
            for (lanSearchData in lanSearchDatas) {
                val searchResult = HiWifiSearchResult()
                searchResult.UID = lanSearchData.uuid
                lastUuid = lanSearchData.uuid
                searchResult.IP = lanSearchData.ip
                searchResult.PORT = lanSearchData.port
                val uid = searchResult.UID
                val added = isDidAdded(uid)
                if (!added) {
                    searchResults.add(searchResult)
                }
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.acWifiWhy -> startActivityForResult(Intent(this, WifiWhyAC::class.java), 100)

            R.id.acWifiNext -> {
                // Checks run in order and stop at the first failure with a message: empty name,
                // name too long, then a password that PasswordValidator flags for a special
                // character.
                if (acWifiAccount.length() == 0) {
                    IoCtrl.showMesg(this, getString(R.string.wifi_is_null))
                    return
                }
                // A name over 32 bytes is rejected, since 32 bytes is the maximum SSID length in Wi-Fi.
                if (acWifiAccount.text.toString().toByteArray().size > 32) {
                    IoCtrl.showMesg(this, getString(R.string.ssid_is_overflow))
                    return
                }

                val null_str = acWifiKey.text.toString().trim()
                if(PasswordValidator.hasSpecialChar(null_str))
                {
                    IoCtrl.showMesg(this, getString(R.string.check_pwd_contain_spec_char))
                    return
                }

                var ssid_chk = ""
                // Only a 17-character did gets the checksum prefix; otherwise the prefix is empty
                // and the payload starts with S.
                if (did != null && did!!.length == 17) {
                    ssid_chk = checksumHex(did!!.toByteArray()).uppercase()
                }

                // trimIndent drops the blank first and last lines and the shared indent. For
                // prefix 4D2, name HomeNet and key abc123 this gives "4D2SHomeNet", a newline,
                // then "abc123".
                val ssidPwd = """
                    ${ssid_chk}S${acWifiAccount.text.toString()}
                    ${acWifiKey.text}
                    """.trimIndent()
                // The name and key go through Wifi.onCheckAdd, and the result is stored on the
                // shared OWN.own() object before the next screen starts.
                OWN.own().wifi = Wifi.onCheckAdd(acWifiAccount.text.toString(), acWifiKey.text.toString())
                val bd = Bundle()
                bd.putString("SSID_PWD", ssidPwd)
                bd.putString("did", did)
                addType?.let {
                    bd.putInt("add_type", addType!!)
                }
                when(addType)
                {
                    0->{
                        val intent = Intent(this@WifiAC, WifiSetAC::class.java)
                        intent.putExtras(bd)
                        startActivityForResult(intent, 3)
                    }

                    else -> {
                        val intent = Intent(this@WifiAC, AddHotAiActivity::class.java)
                        intent.putExtras(bd)
                        intent.putExtra("TitleType", 1)
                        startActivityForResult(intent, 3)
                    }
                }

            }
        }
    }

    private val currentSsid: String?
        get() {
            LogBox.v("这里Android 10 没有开GPS没法获取")
            var ssid: String? = null
            var connInfo: WifiInfo? = null

            // The connection info is tried first; a null or "<unknown ssid>" value falls back to
            // the extra info of the Wi-Fi NetworkInfo from ConnectivityManager.
            val wifiManager = applicationContext.getSystemService(WIFI_SERVICE) as WifiManager
            connInfo = wifiManager.connectionInfo
            if (connInfo != null) {
                ssid = connInfo.ssid
                if (ssid == null) {
                    val conManager = applicationContext
                        .getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
                    val mWifi = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                    ssid = mWifi!!.extraInfo
                } else if ("<unknown ssid>" == ssid) {
                    val conManager = applicationContext
                        .getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
                    val mWifi = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                    ssid = mWifi!!.extraInfo
                }
                // Fall back to the configured network matching the current network id
                if (ssid == null || ssid.length == 0) {
                    val netId = connInfo.networkId
                    // Without ACCESS_FINE_LOCATION the getter returns null at once, skipping the
                    // configured-network lookup and the quote stripping.
                    if (ActivityCompat.checkSelfPermission(
                            this@WifiAC,
                            android.Manifest.permission.ACCESS_FINE_LOCATION
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        return null
                    }

                    // Takes the SSID of the first configured network whose networkId matches the
                    // connected one; with no match, ssid keeps its empty or null value.
                    val configs = wifiManager.configuredNetworks
                    if (configs != null && configs.size > 0) {
                        for (conf in configs) {
                            if (conf.networkId == netId) {
                                ssid = conf.SSID
                                break
                            }
                        }
                    }
                }
                // A leading and a trailing double quote are stripped separately, so "\"HomeNet\""
                // becomes HomeNet and a value with only a leading quote loses just that quote.
                if (ssid != null && ssid.startsWith("\"")) {
                    ssid = ssid.substring(1, ssid.length)
                }
                if (ssid != null && ssid.endsWith("\"")) {
                    ssid = ssid.substring(0, ssid.length - 1)
                }
            }
            if (ssid == null) ssid = ""
            Log.i("NetSetup", "wifissid：$ssid")
            return ssid
        }

    // Linear scan of the shared camera list for a camera whose did equals the given uid.
    private fun isDidAdded(did: String): Boolean {
        val cameras = OWN.own().cameras
        for (camera in cameras) {
            if (camera.did == did) {
                return true
            }
        }
        return false
    }

    private fun buildHintText(act: Activity): SpannableString {
        val hint = act.getString(R.string.ac_wifi_hint)
        val click = act.getString(R.string.ac_wifi_hint_click)
        // The phrase is found case-insensitively in the hint; for hint "Tap here to open settings"
        // and phrase "here", src is 4 and dst is 8.
        val src = hint.indexOf(click, 0, true)
        val dst = src + click.length
        val ss = SpannableString(hint)
        // When the phrase is missing (src -1), the styling and link cover the whole hint from 0 up
        // to, but not including, its last character.
        if (src < 0
            || hint.length < src
            || hint.length < dst
            || dst < 0
        ) {
            ss.setSpan(
                BackgroundColorSpan(ContextCompat.getColor(act, R.color.white)),
                0,
                hint.length - 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            ss.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(act, R.color.red_old)),
                0,
                hint.length - 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            val clickableSpan: ClickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    this@WifiAC.startActivityForResult(Intent(Settings.ACTION_WIFI_SETTINGS), 200)
                }
            }
            ss.setSpan(clickableSpan, 0, hint.length - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else {
            // A white background, red_old text and a link to the system Wi-Fi settings (request
            // 200) are set on exactly src..dst, end exclusive.
            ss.setSpan(
                BackgroundColorSpan(ContextCompat.getColor(act, R.color.white)),
                src,
                dst,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            ss.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(act, R.color.red_old)),
                src,
                dst,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            val clickableSpan: ClickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    this@WifiAC.startActivityForResult(Intent(Settings.ACTION_WIFI_SETTINGS), 200)
                }
            }
            ss.setSpan(clickableSpan, src, dst, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return ss
    }

    // Sums the bytes as signed values and keeps the first three hex digits. A sum of 1234 is hex
    // 4d2, which the caller upper-cases to 4D2, and a sum of 4096 gives 1000, cut to 100.
    private fun checksumHex(data: ByteArray): String {
        var checksum = 0
        for (i in data.indices) {
            checksum += data[i].toInt()
        }
        return Integer.toHexString(checksum).substring(0, 3)
    }

}
