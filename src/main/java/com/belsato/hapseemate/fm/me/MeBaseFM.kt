/*
 * Runs the "me" screen: it shows the account label, the device count, a row of navigation entries,
 * a banner carousel and an ad slot, and it adds devices either through AP setup or by scanning a
 * share QR code. The share flow goes click, then camera permission, then the scanner with request
 * code 4. onActivityResult decrypts and parses the code into a Dev, builds sharehost and calls
 * shareByQRCode. shareByQRCode posts to mHandler with what 1, and the handler finishes the add.
 * did, sharehost and progressDialog carry state between onActivityResult and that handler, so one
 * share is in flight at a time. EventBus subscriptions are live from onCreate to onDestroy.
 */
package com.belsato.hapseemate.fm.me

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat

import com.alibaba.fastjson.JSON
import com.android.volley.VolleyError
import com.bean.Base_P2P_Api_Data
import com.belsato.hapseemate.R
import com.belsato.hapseemate.ac.AboutAC
import com.belsato.hapseemate.ac.AccountAC
import com.belsato.hapseemate.ac.ConnectActivity
import com.belsato.hapseemate.ac.HelpAndFeedback
import com.belsato.hapseemate.ac.MainAC
import com.belsato.hapseemate.Product_Introduction
import com.belsato.hapseemate.ac.PushSettingAC
import com.belsato.hapseemate.ac.SettingAC
import com.belsato.hapseemate.ac.add.ScanCodeConnectActivity
import com.belsato.hapseemate.ui.adapter.BannerAdapter
import com.belsato.hapseemate.ui.dialog.old.DialogSingleButtonMesg
import com.belsato.hapseemate.ui.dialog.old.ProgressDialogMesg
import com.belsato.hapseemate.ui.function.main.BarView
import com.belsato.hapseemate.ui.other.BaseFM
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox
import com.belsato.own.app.OWN
import com.belsato.own.app.Opera
import com.belsato.own.app.Power
import com.belsato.own.box.CommUtil
import com.belsato.own.box.DeviceUtil
import com.belsato.own.box.IoCtrl
import com.belsato.own.box.LogBox
import com.belsato.own.box.PreferBox
import com.belsato.own.box.PushTools
import com.belsato.own.box.StatusBarUtil
import com.belsato.own.box.StringBox
import com.belsato.own.box.ThreadManager
import com.belsato.own.box.Util
import com.belsato.own.md.db.Banner
import com.belsato.own.md.db.Device
import com.belsato.own.md.db.Mapping
import com.belsato.own.md.mate.CameraMate
import com.belsato.own.md.net.BannerArray
import com.belsato.own.md.net.Dev
import com.belsato.own.md.net.ToMap
import com.belsato.own.md.old.GsonResultBean
import com.belsato.own.net.BannerNet
import com.belsato.own.net.MappingNet
import com.belsato.own.net.UnMappingNet
import com.belsato.own.net.base.OneResponse
import com.belsato.own.net.httputil.AESUtil
import com.belsato.own.net.httputil.HttpSyncPostUtil
import com.ixrelor.ipcam.lib.control.IpCamManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.google.zxing.activity.GGGGUtil
import com.renrotor.sdk.UNADFeedAdView
import com.zhpan.bannerview.BannerViewPager

import java.util.Vector

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

open class MeBaseFM : BaseFM() {
    /**
     * Device id read from the scanned QR code; the share handler later uses it for preference keys
     * and for the P2P connect call.
     */
    private var did: String? = null
    private lateinit var mViewPager: BannerViewPager<Banner>
    /**
     * Carousel data; created on first access, and BannerEvent replaces its contents when the
     * banner request succeeds.
     */
    val banners: Vector<Banner> by lazy {
        Vector<Banner>()
    }
    /**
     * Feed ad view received through the UNADFeedAdView2 event and rendered into mAdContainer.
     */
    private var adView: UNADFeedAdView? = null
    /**
     * Camera being added from a share QR code. onActivityResult builds it, and the what == 1
     * branch of mHandler completes and registers it.
     */
    private var sharehost: CameraMate? = null
    /**
     * Loading dialog shown while the share request runs; stopProgress dismisses it and clears this
     * field.
     */
    private var progressDialog: ProgressDialogMesg? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Subscribers here get events until onDestroy unregisters this fragment.
        EventBusBox.getDefault(_mActivity).register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fm_me, container, false)
    }

    //<editor-fold desc="变量">
    private var ID: String = "00000000"
    private var accountype = 1
    //</editor-fold>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // AP setup uses AP_REQUEST_CODE, so its result comes back in the AP branch of
        // onActivityResult.
        view.findViewById<RelativeLayout>(R.id.fmAp).setOnClickListener {//AP添加
            _mActivity.startActivityFromFragment(this, Intent(_mActivity, ConnectActivity::class.java).apply {
                putExtra("deviceType", "01")
                putExtra("AP", 10)
            }, AP_REQUEST_CODE)
        }
        view.findViewById<RelativeLayout>(R.id.fmMeGGGG).setOnClickListener {
            Util.GBuy(_mActivity, "", "")
        }//GGGG
        view.findViewById<RelativeLayout>(R.id.fmMeBg).setOnClickListener {//账号信息
            // Each navigation entry posts MainChangeBg before opening its screen; the account
            // entry also passes the zero-padded user ID built in onCountInfo.
            EventBusBox.getDefault(_mActivity).post(Opera.MainChangeBg())
            _mActivity.startActivity(Intent(_mActivity, AccountAC::class.java).apply {
                putExtra("bundle_default_id", ID)
            })
        }
        view.findViewById<TextView>(R.id.fmMeSetting).setOnClickListener {//设置
            EventBusBox.getDefault(_mActivity).post(Opera.MainChangeBg())
            _mActivity.startActivity<SettingAC>()
        }
        view.findViewById<TextView>(R.id.fmMePushSetting).setOnClickListener {//报警设置
            EventBusBox.getDefault(_mActivity).post(Opera.MainChangeBg())
            _mActivity.startActivity<PushSettingAC>()
        }
        view.findViewById<TextView>(R.id.fmMeTool).setOnClickListener {//商品介绍
            EventBusBox.getDefault(_mActivity).post(Opera.MainChangeBg())
            _mActivity.startActivity<Product_Introduction>()
        }
        view.findViewById<TextView>(R.id.fmMeHelp).setOnClickListener {//帮助与反馈
            EventBusBox.getDefault(_mActivity).post(Opera.MainChangeBg())
            _mActivity.startActivity<HelpAndFeedback>()
        }
        view.findViewById<TextView>(R.id.fmMeAbout).setOnClickListener {//关于
            EventBusBox.getDefault(_mActivity).post(Opera.MainChangeBg())
            _mActivity.startActivity<AboutAC>()
        }
        view.findViewById<TextView>(R.id.fmMeAddShare).setOnClickListener {//添加分享
            // Without camera permission the click only requests it and stops;
            // onRequestPermissionsResult below opens the scanner once
            // REQUEST_CODE_ASK_CAMERA_PERMISSIONS is granted.
            if (ActivityCompat.checkSelfPermission(_mActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(_mActivity, arrayOf(Manifest.permission.CAMERA), REQUEST_CODE_ASK_CAMERA_PERMISSIONS)
                return@setOnClickListener
            }
            ThreadManager.getThreadPollProxy().execute { startQrcodeActivity() }
        }

        // The pager gets its adapter, lifecycle and create() call before any data arrives;
        // BannerEvent later fills it through refreshData.
        mViewPager = view.findViewById(R.id.banner)
        with(mViewPager) {
            setAdapter(BannerAdapter())
            setLifecycleRegistry(lifecycle)
            create()
        }

        // The banner request reports to BannerEvent, which keeps a reference to this fragment to
        // update mViewPager and banners.
        BannerNet(BannerEvent(this))
    }

    // <editor-fold defaultstate="collapsed" desc="APP中分享设备">
    private fun startQrcodeActivity() {
        // Request code 4 routes the scan result to the QR-share branch of onActivityResult; the
        // extras from = 2 and sharedev = true go to the scanner.
        val intent = Intent(_mActivity, ScanCodeConnectActivity::class.java).apply {
            putExtra("from", 2)
            putExtra("sharedev", true)
        }
        startActivityForResult(intent, 4)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == REQUEST_CODE_ASK_CAMERA_PERMISSIONS) {
            // Android passes an empty grantResults when the permission interaction is cancelled,
            // so the size check comes before reading element 0.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startQrcodeActivity()
            } else {
                IoCtrl.showMesg(_mActivity, getString(R.string.deny_camera))
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    //</editor-fold>

    //<editor-fold desc="页面生命周期">
    override fun onSupportVisible() {
        // Each time the fragment becomes visible it re-applies the status bar drawable and light
        // mode and refreshes the device count, since other screens may have changed both.
        super.onSupportVisible()
        LogBox.v("-----MeFM onSupportVisible")

        StatusBarUtil.setDrawable(_mActivity, R.drawable.shape_camera_me_top)
        StatusBarUtil.setLightMode(_mActivity)
        deviceNum()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
    }

    override fun onResume() {
        super.onResume()
        // Re-reads the account label and user ID on every resume, because they can change in
        // AccountAC or after a login.
        onCountInfo(view)
    }

    override fun onDestroy() {
        // Unregisters before super.onDestroy, matching the registration in onCreate.
        EventBusBox.getDefault(_mActivity).unregister(this)
        super.onDestroy()
    }
    //</editor-fold>

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // QR-share branch. The RESULT extra is AES-decrypted, and an empty decrypted string is
        // reported as an invalid code.
        if (requestCode == 4) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val str = data.getStringExtra("RESULT")
                var decstr = AESUtil.decryptData(str)
                if (decstr.isNotEmpty()) {
                    // the decoded content carries the device password, so only its length is logged
                    Log.i("AppLog", "---decstr length = ${decstr.length}")
                    try {
                        // A parse failure throws into the catch below; a null Dev returns before
                        // any dialog is shown.
                        val dev = JSON.parseObject(decstr, Dev::class.java)
                        if (dev != null) {
                            did = dev.did
                            decstr = dev.type
                            LogBox.v("---decstr = $decstr")
                        } else {
                            IoCtrl.showMesg(_mActivity, getString(R.string.device_qrcode_invalid))
                            return
                        }

                        // Duplicate check ignores case, so a scanned did "abc123" matches a stored
                        // camera "ABC123" and the add stops with device_exist.
                        val cameras = OWN.own().cameras
                        for (camera in cameras) {
                            if (did.equals(camera.did, true)) {
                                IoCtrl.showMesg(_mActivity, getString(R.string.device_exist))
                                return
                            }
                        }

                        // The dialog is shown before the request is sent. It is closed either by
                        // stopProgress in mHandler or by the catch block.
                        progressDialog = ProgressDialogMesg(_mActivity, getString(R.string.dialog_loading), true).apply {
                            show()
                        }
                        // Built with id 0; the real database id is set in mHandler after
                        // Device.onAdd stores the device.
                        sharehost = CameraMate(0, dev.name, dev.did, dev.pwd, dev.type)
                        sharehost?.access = dev.access
                        // toInt() throws if masterId is not numeric. The catch below then dismisses
                        // the dialog and reports the code as invalid before any network call.
                        sharehost?.shareMasterId = dev.masterId.toInt()
                        // Sends the signed fields (masterId, did, deviceId, access, time, sign)
                        // from the QR code to the server; the answer arrives in mHandler with what
                        // 1.
                        shareByQRCode(dev.masterId, dev.did, dev.deviceId, dev.access, dev.time, dev.sign)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        stopProgress()
                        IoCtrl.showMesg(_mActivity, getString(R.string.device_qrcode_invalid))
                    }
                } else {
                    IoCtrl.showMesg(_mActivity, getString(R.string.device_qrcode_invalid))
                }
            }
        } else if (requestCode == AP_REQUEST_CODE) {
            // AP branch. A camera already in the list is only reconnected when its online value is
            // 3. An unknown did is built from the returned extras, added to the camera list, given
            // P2P API data for its type and connected.
            if (resultCode == Activity.RESULT_OK) {
                val extras = data!!.extras
                if (extras != null) {
                    val devName = extras.getString("dev_name")
                    val devDid = extras.getString("did")
                    val devPwd = extras.getString("dev_pwd")
                    val devType = extras.getString("type")
                    val dbId = extras.getLong("db_id").toInt()

                    var camera = OWN.own().getHost(devDid)

                    if (camera != null) {
                        if (camera.online == 3) {
                            IpCamManager.getInstance().connect(camera.did, camera.pw)
                        }
                    } else {
                        camera = CameraMate(dbId, devName, devDid, devPwd, devType)
                        OWN.own().cameras.add(camera)
                        val data = Base_P2P_Api_Data()
                        data.setDevType(devType)
                        IpCamManager.getInstance().initP2PApi(devDid, data)
                        IpCamManager.getInstance().connect(devDid, devPwd)
                    }
                    // Both paths mark the camera as an AP, non-shared device on the "ppcs"
                    // platform before the result is forwarded.
                    camera.setPlatForm("ppcs")
                    camera.isApMode = true
                    camera.isShareDevice = false
                    // The same Intent, tagged with isAp, goes to MainAC's first fragment as
                    // requestCode 2 and resultCode 100, and then the main bar switches to its
                    // camera tab.
                    data.putExtra("isAp", true)
                    (_mActivity as MainAC).fms[0]?.onActivityResult(2, 100, data)
                    (_mActivity as MainAC).findViewById<BarView>(R.id.acMainBar).onCamera()
                }
            }
        }
    }

    //<editor-fold desc="映射">
    /**
     * 扫码获取设备信息，调取共享接口
     */
    private fun shareByQRCode(masterId: String, did: String, deviceId: String, access: Int, time: Long, sign: String) {
        // Form body: the stored login token plus the QR fields, with access and time turned to
        // strings. HttpSyncPostUtil receives mHandler and what 1, so the reply lands in the
        // matching handler case.
        val pager = HashMap<String, String>()
        val token = PreferBox.getString("token", "")
        pager["token"] = token
        pager["masterId"] = masterId
        pager["did"] = did
        pager["deviceId"] = deviceId
        pager["access"] = access.toString()
        pager["time"] = time.toString()
        pager["sign"] = sign
        val maps = HashMap<String, String>()
        maps["url"] = Power.Url.API_DEV_SHARE_BY_QRCODE_URL
        HttpSyncPostUtil(mHandler, 1).execute(maps, pager)
    }
    //</editor-fold>

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMeFM(event: Opera.MainMe) {
        // A MainMe event pops any child fragments so the screen returns to its root.
        popChild()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMeFM(event: Opera.MeRefresh) {
        // MeRefresh only updates the account info while the view exists.
        view?.let { onCountInfo(it) }
    }

    /**
     * Label priority is phone, then the email shortened by CommUtil.emailShot, then user_name_.
     * For example, an empty phone with a stored email shows the shortened email. Afterwards ID is
     * rebuilt from OWN's userID and the device count is refreshed.
     */
    private fun onCountInfo(view: View?) {
        val phone = PreferBox.getString("user_phone", "")
        if (phone.isEmpty()) {
            val email = PreferBox.getString("user_email", "")
            if (email.isNotEmpty()) {
                val intro = CommUtil.emailShot(email)
                view?.findViewById<TextView>(R.id.fmMeAccount)?.text =
                    intro
            } else {
                val set = PreferBox.getString("user_name_", "")
                if (set != null) {
                    view?.findViewById<TextView>(R.id.fmMeAccount)?.text =
                        set
                }
            }
        } else {
            view?.findViewById<TextView>(R.id.fmMeAccount)?.text =
                phone
        }

        val info = OWN.own().userID.toString()
        ID = StringBox.patchID(info) //完整id补零

        deviceNum()
    }

    private fun deviceNum() {
        // Returns quietly once the view is gone. With 3 cameras the label reads "3" followed by
        // the me_device_hint text.
        val size = OWN.own().cameras.size
        LogBox.v("----设备数:$size")
        val tvID = view?.findViewById<TextView>(R.id.fmMeID) ?: return
        tvID.text = "$size${getString(R.string.me_device_hint)}"
    }

    /**
     * Calling this twice is harmless: the second call finds progressDialog null and does nothing.
     */
    private fun stopProgress() {
        progressDialog?.let {
            it.dismiss()
            progressDialog = null
        }
    }

    //<editor-fold desc="广告">

    private val mHandler = object : Handler() {
        // Only what 1 (the share-by-QR reply) is handled. A null obj means the request produced no
        // body and is shown as a network error.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1//   分享通过二维码添加
                -> {
                    val obj = msg.obj
                    if (obj != null) {
                        Log.i("AppLog", "obj = $obj")
                        val mGson = Gson()
                        //将json转换为bean对象
                        val result: GsonResultBean<Any>? = mGson.fromJson(obj.toString(), object : TypeToken<GsonResultBean<Any>>() {}.type)

                        if (result == null) {
                            stopProgress()
                            IoCtrl.showMesg(_mActivity, _mActivity.getString(R.string.sys_err))
                            return
                        }

                        // Status "0" means the share was accepted. The branch registers the device
                        // locally, sets up P2P, connects and announces the add.
                        if (result.status == "0") {
                            // The MappingNet push registration is only started for non-AP devices;
                            // MappingEvent handles its reply.
                            if (!sharehost?.isApMode!!) {
                                val mapping = MappingEvent(_mActivity, sharehost!!)
                                MappingNet(_mActivity, sharehost!!, mapping)
                            }
                            // Per-device defaults keyed by did. For did "X" the keys are
                            // "Xrecordduration" = 3, "X_switch" = 1 and "X_soundIndex" = 0; only
                            // the first key has no underscore.
                            PreferBox.putInt("$did" + "recordduration", 3)
                            PreferBox.putInt("${did}_switch", 1)
                            PreferBox.putInt("${did}_soundIndex", 0)

                            sharehost!!.isShareDevice = true
                            // Device.onAdd stores the camera and returns its id, which becomes the
                            // in-memory id. Gson deserialises an untyped JSON number as a Double,
                            // so data is read through Number before toInt.
                            var onAdd = Device.onAdd(sharehost!!.did, sharehost!!.pw, sharehost!!.isMobPush,
                                    sharehost!!.dev_type, "IPC", sharehost!!.access,
                                    sharehost!!.isShareDevice, sharehost!!.masterAccount)
                            sharehost!!.id = onAdd.toInt()
                            sharehost!!.shareDeviceId = (result.data as Number).toInt()
                            OWN.own().cameras.add(sharehost!!)

                            val manager = IpCamManager.getInstance()
                            sharehost!!.setPlatForm("ppcs")
                            val data = Base_P2P_Api_Data().apply {
                                setDevType(sharehost!!.dev_type)
                            }
                            manager.initP2PApi(sharehost!!.did, data)

                            // Connect model choice: a GGGG type gets 94, type "21" gets 94, any
                            // other low-power camera gets 126, and the remaining types keep the
                            // manager's default.
                            if (!GGGGUtil.isGGGGType(sharehost!!.dev_type)) {
                                if ("21" != sharehost!!.dev_type) {
                                    if (DeviceUtil.isLowPowerCamera(sharehost)) {
                                        manager.setconnectmodel(sharehost!!.did, 126)
                                    }
                                } else {
                                    manager.setconnectmodel(sharehost!!.did, 94)
                                }
                            } else {
                                manager.setconnectmodel(sharehost!!.did, 94)
                            }
                            // After connecting, the dialog closes, a success message shows, and
                            // MainBg(3) and MainShareAddSu are posted for other screens.
                            manager.connect(did, sharehost!!.pw)
                            stopProgress()
                            IoCtrl.showMesg(_mActivity, _mActivity.getString(R.string.add_success))
                            EventBusBox.getDefault(_mActivity).post(Opera.MainBg(3))
                            EventBusBox.getDefault(_mActivity).post(Opera.MainShareAddSu())
                        } else if (result.status == "-3") {
                            // Status "-3" disconnects cameras through CameraDisConnect and shows a
                            // one-button dialog whose button logs the user out.
                            stopProgress()
                            EventBusBox.getDefault(_mActivity).post(Opera.CameraDisConnect())
                            val dialog = DialogSingleButtonMesg.createDialogConfig()
                            dialog.showDialog(_mActivity, _mActivity.getString(R.string.dialog_hint),
                                            _mActivity.getString(R.string.the_token_overdue_invalid),
                                            _mActivity.getString(R.string.recode_setting_off)) {
                                        dialog.dismissDialog()
                                        Util.logout(_mActivity)
                                    }

                        } else if (result.status == "-8") {//达到分享最大限制数；
                            stopProgress()
                            val dialog = DialogSingleButtonMesg.createDialogConfig()
                            dialog.showDialog(_mActivity,
                                    _mActivity.getString(R.string.dialog_hint), _mActivity.getString(R.string.share_max_notice),
                                    _mActivity.getString(R.string.recode_setting_off)) { dialog.dismissDialog() }

                        } else if (result.status == "-6") {    //二维码失效
                            stopProgress()
                            val dialog = DialogSingleButtonMesg.createDialogConfig()
                            dialog.showDialog(_mActivity, _mActivity.getString(R.string.dialog_hint),
                                            _mActivity.getString(R.string.device_qrcode_expired),
                                            _mActivity.getString(R.string.recode_setting_off)) { dialog.dismissDialog() }

                        } else if (result.status == "-5") {    //二维码无效
                            stopProgress()
                            val dialog = DialogSingleButtonMesg.createDialogConfig()
                            dialog.showDialog(_mActivity, _mActivity.getString(R.string.dialog_hint),
                                            _mActivity.getString(R.string.device_qrcode_invalid),
                                            _mActivity.getString(R.string.recode_setting_off)) { dialog.dismissDialog() }
                        } else {
                            // Any status not handled above closes the dialog and shows a generic
                            // system error.
                            stopProgress()
                            IoCtrl.showMesg(_mActivity, _mActivity.getString(R.string.sys_err))
                        }
                    } else {
                        // A reply without a body is reported as a network error.
                        stopProgress()
                        IoCtrl.showMesg(_mActivity, _mActivity.getString(R.string.net_work_err))
                    }
                }
                else -> {

                }
            }
        }
    }

    /**
     * Handles the MappingNet reply for one camera. Push (isMobPush) cameras treat "200" as
     * success, and local ones treat "0" as success. In both cases a non-blank mid replaces any
     * other stored mapping for the did. Failures show the server text, message or result, only
     * while the activity is not destroyed.
     */
    class MappingEvent(private val ac: Activity, private val mate: CameraMate) : OneResponse<ToMap>() {
        override fun onResponse(result: ToMap) {
            super.onResponse(result)
            if (mate.isMobPush) {//远程
                if (result.status == "200") {
                    if (!StringBox.isBlank(result.mid)) {
                        // Example: stored mappings "m1" and "m2" with result.mid "m2" means "m1"
                        // is flagged deleted, saved and unmapped on the server, and then "m2" is
                        // saved with the remote flag true.
                        val onDeviceList = Mapping.onDeviceList(mate.did)
                        for (mapping in onDeviceList) {
                            if (result.mid != mapping.mapping) {
                                mapping.delete = true
                                mapping.save()
                                UnMappingNet(mapping)
                            }
                        }
                        Mapping.onSave(mate.did, result.mid, true)
                    }
                    if (!StringBox.isBlank(result.alias)) {
                        // Only the push path applies a returned alias to PushTools.
                        PushTools.setAlias(result.alias)
                    }
                } else {
                    if (!ac.isDestroyed)
                        IoCtrl.showMesg(ac, result.message)
                }
            } else {//本地
                if (result.status == "0") {
                    if (!StringBox.isBlank(result.mid)) {
                        // Same replacement as the push path, but the mapping is saved with the
                        // flag false.
                        val onDeviceList = Mapping.onDeviceList(mate.did)
                        for (mapping in onDeviceList) {
                            if (result.mid != mapping.mapping) {
                                mapping.delete = true
                                mapping.save()
                                UnMappingNet(mapping)
                            }
                        }
                        Mapping.onSave(mate.did, result.mid, false)
                    }
                } else {
                    if (!ac.isDestroyed)
                        IoCtrl.showMesg(ac, result.result)
                }
            }
        }

        override fun onErrorResponse(volleyError: VolleyError) {
            // Network failure is reported as a generic system error unless the activity is already
            // destroyed.
            if (!ac.isDestroyed)
                IoCtrl.showMesg(ac, ac.getString(R.string.sys_err))
        }
    }

    /**
     * Receives the banner list. On status "0" with a non-empty list it shows the pager, replaces
     * banners wholesale and refreshes the pager; an empty list leaves both untouched.
     */
    class BannerEvent(val fm: MeBaseFM) : OneResponse<BannerArray>() {
        override fun onResponse(result: BannerArray?) {
            super.onResponse(result)
            if (result!!.status == "0") {
                val onMates = result.onMates()
                if (onMates.isNotEmpty()) {
                    fm.view?.findViewById<BannerViewPager<Banner?>>(R.id.banner)?.visibility = View.VISIBLE
                    fm.banners.clear()
                    fm.banners.addAll(onMates)
                    fm.mViewPager.refreshData(fm.banners)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun twoAdView(event: Opera.UNADFeedAdView2) {
        //延时加载广告的,延时500毫秒
        mHandler.postDelayed({
            // Runs on mHandler after the delay. isAdd casts, renders and attaches the ad view;
            // otherwise every child of the container is removed.
            if (event.isAdd) {
                adView = event.view as UNADFeedAdView?
                adView?.render()
                view?.findViewById<FrameLayout>(R.id.mAdContainer)?.addView(event.view)
            } else {
                view?.findViewById<FrameLayout>(R.id.mAdContainer)?.removeAllViews()
            }
        }, 500)
    }
    //</editor-fold>

    companion object {
        /**
         * AP添加的请求码
         */
        const val AP_REQUEST_CODE = 3
        /**
         * 创建带参数的实例
         */
        fun newInstance(bundle: Bundle = Bundle()): MeFM {
            // The default empty Bundle means callers that pass nothing still get non-null
            // arguments.
            val fragment = MeFM()
            fragment.arguments = bundle
            return fragment
        }

    }


    /**
     * Request code shared by the camera permission request in the share click handler and the
     * check in onRequestPermissionsResult.
     */
    private val REQUEST_CODE_ASK_CAMERA_PERMISSIONS = 40

}
