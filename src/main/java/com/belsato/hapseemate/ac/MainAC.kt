/*
 * Hosts the app's four main tabs and switches between them in response to EventBus events from the
 * bottom bar. onCreate registers for events, records the screen size, starts two feed-ad loads and
 * gathers ad consent. The two onData overloads then restore or create the tab fragments, select
 * the saved tab, request permissions and fetch the device-type list. HTTP replies come back
 * through netHandler and rebuild the local DeviceType table or check the login token. Push events
 * and active call notifications are turned into a launch of RealAC, RealBallActivity,
 * VideoCallActivity or ThreeCameraActivity, each given a did, a device name and a message type.
 */
package com.belsato.hapseemate.ac

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.android.volley.VolleyError
import com.belsato.ad.GoogleMobileAdsConsentManager
import com.belsato.hapseemate.R
import com.belsato.hapseemate.fm.camera.CameraFM
import com.belsato.hapseemate.fm.me.MeFM
import com.belsato.hapseemate.fm.news.NewsFM
import com.belsato.hapseemate.fm.save.SaveFM
import com.belsato.hapseemate.ui.dialog.old.DialogSingleButtonMesg
import com.belsato.hapseemate.ui.function.main.BarView
import com.belsato.hapseemate.ui.other.BaseAC
import com.belsato.hapseemate.ui.other.BaseFM
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox
import com.belsato.own.app.OWN
import com.belsato.own.app.Opera
import com.belsato.own.app.Power
import com.belsato.own.box.AudioManagerUtil
import com.belsato.own.box.CpNetUtil
import com.belsato.own.box.DeviceUtil
import com.belsato.own.box.IoCtrl
import com.belsato.own.box.KeyBoardListener
import com.belsato.own.box.LogBox
import com.belsato.own.box.NetBox
import com.belsato.own.box.PreferBox
import com.belsato.own.box.QuickstartPreferences
import com.belsato.own.box.Util
import com.belsato.own.md.db.DeviceType
import com.belsato.own.md.mate.CameraMate
import com.belsato.own.md.net.DeviceData
import com.belsato.own.md.net.NewsArray
import com.belsato.own.md.old.GsonResultBean
import com.belsato.own.net.HttpManage
import com.belsato.own.net.QueryNewsNet
import com.belsato.own.net.base.OneResponse
import com.belsato.own.net.httputil.HttpSyncPostUtil
import com.belsato.pushutils.PushManager
import com.ixrelor.ipcam.lib.control.IpCamManager
import com.ixrelor.ipcam.lib.util.ThreadPoolManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renrotor.sdk.UNADFeedAd
import com.renrotor.sdk.UNADFeedAdView
import com.renrotor.sdk.dto.AdError
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements the keyboard listener so that keyBoard receives show and hide changes along with the
 * reported height, once onData() has registered this activity.
 */
open class MainAC : BaseAC(), KeyBoardListener.OnKeyBoardListener {
    /**
     * Only read once, in onData(), to pick the bar tab. onSaveInstanceState saves the bar's num
     * rather than this field, so a restore uses whichever tab the bar last showed.
     */
    private var currIndex = 0// 0为摄像头页，1为消息页，2为存储页，3为我的界面

    // 用于初始化 Fragment
    val fms: Array<BaseFM?> by lazy {
        // The array index is the tab index used by the bar and by MainSign's num and pre. When the
        // activity is recreated, onData(state) overwrites these fresh instances with the ones the
        // fragment manager restored, so later show and hide calls act on the attached fragments.
        arrayOf<BaseFM?>(CameraFM(), NewsFM(), SaveFM(), MeFM())
    }

    override fun onCreate() {
        setContentView(R.layout.ac_main)
        EventBusBox.getDefault(this).register(this)
        QuickstartPreferences.getInstance().init(this)
        alive = true
        // 第一次进入主界面初始化mob推送
        if (!PreferBox.getBoolean("mob_init", false)) {
            PushManager.submitPolicyGrantResult(true, null)
            PreferBox.putBoolean("mob_init", true)
        }
        // Screen size is taken in pixels from the default display and stored in the companion.
        // loadAdgo reads screenWidthW, so these lines must run before it.
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        screenWidthW = dm.widthPixels
        screenHeightH = dm.heightPixels

        loadAdgo()
        loadAdgo3()

        // 隐私协议相关功能
        loadAndShowConsentFormIfRequired()
    }

    /**
     * A non-null state means the activity was recreated. An existing CameraFM is taken as proof
     * that all four tab fragments survived. In that case they are looked up instead of loaded
     * again, which would otherwise stack duplicate fragments in acMainLayout.
     */
    override fun onData(state: Bundle?) {
        if (state != null) {
            currIndex = state.getInt("index")
        }
        var mCameraFM = findFragment(CameraFM::class.java)
        if (null == mCameraFM) {
            // Loads all four fragments into one container, with position 0 (the camera tab) as the
            // one shown. The others are added but kept hidden until MainSign switches to them.
            loadMultipleRootFragment(
                R.id.acMainLayout,
                0,
                fms[0],
                fms[1],
                fms[2],
                fms[3]
            )
        } else {
            fms[0] = mCameraFM
            fms[1] = findFragment(NewsFM::class.java)
            fms[2] = findFragment(SaveFM::class.java)
            fms[3] = findFragment(MeFM::class.java)
        }
    }

    /**
     * Maps currIndex to the matching bar method. An index outside 0..3 leaves the bar untouched.
     * The device list fetch at the end needs network, and its result arrives later on netHandler.
     */
    override fun onData() {
        KeyBoardListener.setListener(this, this)
        NetBox.onListener(this)
        when (currIndex) {
            0 -> findViewById<BarView>(R.id.acMainBar).near()
            1 -> findViewById<BarView>(R.id.acMainBar).onNews()
            2 -> findViewById<BarView>(R.id.acMainBar).onSave()
            3 -> findViewById<BarView>(R.id.acMainBar).onMe()
        }
        // 申请权限
        onPermission()
        PushManager.getRegistrationId()
        // 获取添加设备数据
        getDevicesHttp()

    }

    /**
     * Clears every UI flag first, then sets layout-fullscreen and layout-stable together, so
     * content is laid out behind the system bars with stable insets.
     */
    fun showBottomNav() {
        val decorView = window.decorView
        decorView.systemUiVisibility = 0
        decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }

    /**
     * Receives the replies of the HTTP helpers, which are handed this handler and a what code.
     * INT_GETLIST carries the device-type JSON and CHECK_TOKEN carries the token-login reply.
     * Because it is built with the no-argument Handler constructor, it runs on the looper of the
     * thread that first reads netHandler.
     */
    private class MainHandler(val ac: MainAC) : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == INT_GETLIST) {
                val objectsNew = ArrayList<DeviceType>()
                // 子线程中使用，先取出消息内容
                val obj = msg.obj
                if (null != obj) {
                    Log.i("CamApp", "--设备添加信息：object_shared:" + obj)
                    ThreadPoolManager.getInstance().execute(Runnable {
                        // Parsing runs on a pool thread. A null parse result, a status other than
                        // "0" or null data leaves the stored DeviceType rows unchanged.
                        val gsonFileInfos =
                            Gson().fromJson<GsonResultBean<MutableList<DeviceData>>>(
                                obj.toString(),
                                object :
                                    TypeToken<GsonResultBean<MutableList<DeviceData>>?>() {}.type
                            )
                                ?: return@Runnable
                        val status = gsonFileInfos.status
                        if (status == "0") {
                            val data: MutableList<DeviceData> =
                                gsonFileInfos.data ?: return@Runnable
                            // Existing rows are deleted only when the server sent at least one
                            // group, so an empty successful reply keeps the old table.
                            if (data.isNotEmpty()) {
                                DeviceType.onDelete()
                            }
                            val length = data.size
                            for (l in 0 until length) {
                                val deviceData: DeviceData = data[l]
                                // Each group yields one header row followed by its child rows, so
                                // objectsNew keeps the order header, children, header, children.
                                val deviceType: DeviceType = DeviceType(true)
                                deviceType.bigType = deviceData.getBigType()
                                deviceType.isHead = true
                                // The header id is "10" joined with the group index and then
                                // parsed: index 0 gives 100, index 3 gives 103 and index 12 gives
                                // 1012.
                                deviceType.id = ("10" + l).toInt()
                                deviceType.bigName = deviceData.getBigName()
                                objectsNew.add(deviceType)
                                //插入列表数据
                                val list: List<DeviceType> = deviceData.getList()
                                for (deviceData1 in list) {
                                    val deviceType1 = DeviceType(false)
                                    deviceType1.id = deviceData1.id
                                    deviceType1.bigType = deviceData1.bigType
                                    deviceType1.isHead = false
                                    deviceType1.bigName = deviceData1.bigName
                                    deviceType1.devType = deviceData1.devType
                                    deviceType1.devName = deviceData1.devName
                                    deviceType1.connectType = deviceData1.connectType
                                    deviceType1.imgPath = deviceData1.imgPath
                                    objectsNew.add(deviceType1)
                                }
                            }
                            // Rows are inserted only after the whole list is built, one onAdd call
                            // per row, in the same header-then-children order.
                            if (objectsNew.isNotEmpty()) {
                                for (deviceType in objectsNew) {
                                    DeviceType.onAdd(deviceType)
                                }
                            }
                        }
                    })
                }
                // Returns right after the parse is scheduled, so a device-list message is never
                // also tested against CHECK_TOKEN.
                super.handleMessage(msg)
                return
            }
            // The reply to the token check that MainSign starts when the user switches to tab 0.
            // Only status "-3" does anything: it posts a camera disconnect and then shows a
            // one-button dialog whose button dismisses itself and logs out. Any other status is
            // ignored.
            if (CHECK_TOKEN == msg.what) {
                if (null != msg.obj) {
                    val gsonFileInfos = Gson().fromJson<GsonResultBean<Any>>(
                        java.lang.String.valueOf(
                            msg.obj
                        ),
                        object : TypeToken<GsonResultBean<Any>>() {}.type
                    )
                    if (gsonFileInfos.status == "-3") {
                        // 马上退出登录
                        EventBusBox.getDefault(ac)
                            .post(Opera.CameraDisConnect())
                        val dialog = DialogSingleButtonMesg.createDialogConfig()
                        dialog.showDialog(
                            ac,
                            ac.getText(R.string.dialog_hint).toString(),
                            ac.getString(R.string.the_token_overdue_invalid),
                            ac.getString(R.string.recode_setting_off)
                        ) {
                            dialog.dismissDialog()
                            Util.logout(ac)
                        }
                    }
                }
            }
        }
    }

    /**
     * Lazy, so the handler is created on first use: the device fetch in onData(), a token check or
     * a push launch, whichever comes first.
     */
    private val netHandler: MainHandler by lazy {
        MainHandler(this)
    }

    /**
     * Loops over every permission in the result. If the user cancels the dialog the arrays are
     * empty, the loop body never runs and only super is called.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        for (i in permissions.indices) {
            if (permissions[i] == Manifest.permission.READ_PHONE_STATE) {
                // A granted READ_PHONE_STATE schedules onPushFirstSync 10000 ms later on
                // netHandler. A denial is only logged.
                if (grantResults.isNotEmpty() && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    netHandler.postDelayed({
                        onPushFirstSync()
                    }, 10000)
                } else {
                    Log.i("CamApp", "拒绝访问手机状态信息")
                }
            }
            // The i == 0 guard makes request 40 act once per result, not once per permission.
            // Denial shows the deny_camera message. A grant forwards the result to every top-level
            // fragment, and each of them decides whether the code is its own.
            if (requestCode == 40 && i == 0) {
                if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    IoCtrl.showMesg(
                        this,
                        getString(R.string.deny_camera)
                    )
                } else {
                    for (fragments in supportFragmentManager.fragments) {
                        fragments?.onRequestPermissionsResult(
                            requestCode,
                            permissions,
                            grantResults
                        )
                    }
                }
            }
            // Request 203 is forwarded only to the fragment in slot 2, and only when that slot
            // holds a SaveFM.
            if (requestCode == 203 && i == 0) {
                if (fms.size >= 4 && fms[2] is SaveFM) {
                    fms[2]?.onRequestPermissionsResult(
                        requestCode,
                        permissions,
                        grantResults
                    )
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Runs on every return to the screen. Any exception raised while reading active notifications
     * is printed and does not stop onResume.
     */
    override fun onResume() {
        super.onResume()
        changBg = true
        AudioManagerUtil.setNormalModel(applicationContext)
        try {
            checkNotifyMessage()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Posts the camera disconnect before the SDK is uninitialised and the shared camera list is
     * cleared. Clearing alive lets other code that reads MainAC.alive see the screen as gone.
     */
    override fun onDestroy() {
        LogBox.v("----------主界面onDestroy")
        EventBusBox.getDefault(this).post(
            Opera.CameraDisConnect()
        )
        IpCamManager.getInstance().unInitsdk()
        OWN.own().cameras.clear()
        alive = false
        NetBox.onDestroy(this)
        overridePendingTransition(
            android.R.anim.fade_in,
            android.R.anim.fade_out
        )
        ActivityCompat.finishAfterTransition(this)
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the bar's current tab number under "index", the key onData(state) reads back into
        // currIndex.
        outState.putInt("index", findViewById<BarView>(R.id.acMainBar).num)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    // 获取设备数据
    fun getDevicesHttp() {
        // No request is made without network. The reply goes to netHandler with what INT_GETLIST
        // and is parsed in MainHandler.
        if (CpNetUtil.getInstance().isNetworkAvailable(this@MainAC)) {
            LogBox.v("-----获取添加设备数据")
            HttpManage.getDeviceType(
                netHandler,
                INT_GETLIST
            )
        }
    }

    /**
     * -1 means no keyboard height has been stored yet. The first report stores height minus 76;
     * later reports only lower the stored value. For example, a first report of 900 stores 824, a
     * later 800 stores 800, and a later 850 changes nothing. The stored value is mirrored to
     * "p_keyboard", and MainKeyBoard is posted on every call.
     */
    override fun keyBoard(isShow: Boolean, height: Int) {
        if (OWN.own().onKeyBoard() == -1) {
            OWN.own().onKeyBoard(height - 76)
            PreferBox.putInt(
                "p_keyboard",
                height - 76
            )
        } else if (1 <= height && height < OWN.own().onKeyBoard()) {
            OWN.own().onKeyBoard(height)
            PreferBox.putInt(
                "p_keyboard",
                height
            )
        }
        EventBusBox.getDefault(this)
            .post(Opera.MainKeyBoard(isShow))
    }

    /**
     * Shows or hides the whole bottom bar. GONE also gives its space back to the fragment
     * container.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMain(event: Opera.MainBottom) {
        findViewById<BarView>(R.id.acMainBar).setVisibility(if (event.show) View.VISIBLE else View.GONE)
    }

    /**
     * Time in milliseconds of the last back press on the camera tab that showed the exit toast. 0
     * until the first such press.
     */
    private var time: Long = 0

    /**
     * On the camera tab, two presses less than 1500 ms apart close the app. With the first press
     * at 10000, a second at 11200 (a gap of 1200) closes, while a second at 12000 (a gap of 2000)
     * shows the toast again and becomes the new reference time. On any other tab, back switches to
     * the camera tab instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMain(event: Opera.MainBack) {
        if (findViewById<BarView>(R.id.acMainBar).num == 0) {
            if (System.currentTimeMillis() - time < 1500) {
                onMain(Opera.MainClose())
            } else {
                time = System.currentTimeMillis()
                val toast = Toast.makeText(this, R.string.hint_2out, Toast.LENGTH_LONG)
                toast.show()
            }
        } else {
            findViewById<BarView>(R.id.acMainBar).onCamera()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMain(event: Opera.MainChangeBg) {
        changBg = false
    }

    /**
     * Only type 3 acts. It resets currIndex and switches the bar to the camera tab. Other types
     * are only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMainMe(event: Opera.MainBg) {
        val type: Int = event.type
        LogBox.v("----收到，设置状态栏，$type")
        if (type == 3) {
            currIndex = 0
            findViewById<BarView>(R.id.acMainBar).onCamera()
        }
    }

    /**
     * num equal to pre means the current tab was tapped again. If the tab's child stack holds more
     * than one entry, it is popped back to the tab's root fragment, which stays. If it holds
     * exactly one, the tab's refresh event is posted. An empty stack does nothing. Any num other
     * than 1, 2 or 3 takes the camera branch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMain(event: Opera.MainSign) {
        val fragment: BaseFM?
        if (event.num == event.pre) {
            fragment = fms[event.num]
            if (fragment != null) {
                val childCount: Int = fragment.childFragmentManager.backStackEntryCount
                when (event.num) {
                    1 -> {
                        if (childCount > 1) {
                            fragment.popToChild(NewsFM::class.java, false)
                        }
                        if (childCount == 1) {
                            EventBusBox.getDefault(this)
                                .post(Opera.MainNews())
                        }
                    }
                    2 -> {
                        if (childCount > 1) {
                            fragment.popToChild(
                                SaveFM::class.java,
                                false
                            )
                        }
                        if (childCount == 1) {
                            EventBusBox.getDefault(this)
                                .post(Opera.MainSave())
                        }
                    }
                    3 -> {
                        if (childCount > 1) {
                            fragment.popToChild(MeFM::class.java, false)
                        }
                        if (childCount == 1) {
                            EventBusBox.getDefault(this)
                                .post(Opera.MainMe())
                        }
                    }
                    else -> {
                        if (childCount > 1) {
                            fragment.popToChild(
                                CameraFM::class.java,
                                false
                            )
                        }
                        if (childCount == 1) {
                            EventBusBox.getDefault(this)
                                .post(Opera.MainCamera())
                        }
                    }
                }
            }
        } else {
            // A real switch: show the new tab and hide the old one. Going to tab 0 with a stored
            // non-empty token starts a token-login request whose reply arrives as CHECK_TOKEN.
            // Tabs 1 and 2 post their refresh events, and tab 3 posts nothing.
            showHideFragment(fms[event.num], fms[event.pre])
            when (event.num) {
                0 -> {
                    val token = PreferBox.getString("token", "")
                    if (!TextUtils.isEmpty(token)) {
                        val formData: HashMap<String, String> = java.util.HashMap<String, String>()
                        formData["tk"] = token
                        val requestUrl =
                            HashMap<String, String>()
                        requestUrl["url"] =
                            Power.Url.API_USER_TOKEN_LOGIN_URL
                        HttpSyncPostUtil(netHandler, CHECK_TOKEN).execute(
                            requestUrl,
                            formData
                        )
                    }
                }
                1 -> EventBusBox.getDefault(this)
                    .post(Opera.MainNews())
                2 -> EventBusBox.getDefault(this)
                    .post(Opera.MainSave())
            }
            // CameraFM is told every new tab index, including switches away from it.
            if (fms.isNotEmpty() && fms[0] is CameraFM) {
                (fms[0] as CameraFM).tabOnS(event.num)
            }
        }
    }

    /**
     * Closes the screen in full: disconnect event, disconnect of all cameras, SDK uninit and list
     * clear, then a fade finish. onDestroy repeats most of this later and clears alive.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMain(event: Opera.MainClose) {
        EventBusBox.getDefault(this)
            .post(Opera.CameraDisConnect())
        IpCamManager.getInstance().disConnAll()
        IpCamManager.getInstance().unInitsdk()
        OWN.own().cameras.clear()
        overridePendingTransition(
            android.R.anim.fade_in,
            android.R.anim.fade_out
        )
        ActivityCompat.finishAfterTransition(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMain(event: Opera.NetBox) {
        when (event.type) {
            // Only NetBox event types 1 and 2 call Util.onControl. Every other type is ignored.
            1, 2 -> Util.onControl(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMain(event: Opera.MainSync) {
        onPushFirstSync()
    }

    private fun onPushFirstSync() {
    }

    /**
     * Set to true on every onResume and to false by a MainChangeBg event.
     */
    private var changBg = true

    /**
     * Collects every permission in the list that is not yet granted and asks for all of them in
     * one request with code 200. If nothing is missing, no dialog is shown. SYSTEM_ALERT_WINDOW is
     * checked only on API 23 and higher.
     */
    private fun onPermission() {
        val permissions: MutableList<String> = java.util.ArrayList<String>()
        val permissionsList: MutableList<String> =
            java.util.ArrayList<String>()
        if (addPermission(
                permissionsList,
                Manifest.permission.READ_PHONE_STATE
            )
        ) {
            permissions.add("Read Phone State")
        }

        if (addPermission(
                permissionsList,
                "android.permission.READ_PRECISE_PHONE_STATE"
            )
        ) {
            permissions.add("Read Phone precise state")
        }

        if (Build.VERSION.SDK_INT >= 23) {
            if (addPermission(
                    permissionsList,
                    Manifest.permission.SYSTEM_ALERT_WINDOW
                )
            ) {
                permissions.add("System Alert Window")
            }
        }
        if (permissionsList.size > 0) {
            ActivityCompat.requestPermissions(
                this,
                permissionsList.toTypedArray(),
                200
            )
        }
    }

    /**
     * Appends the permission and returns true only when it is not granted. Otherwise it leaves the
     * list alone and returns false.
     */
    private fun addPermission(permissionsList: MutableList<String>, permission: String): Boolean {
        val checkSelfPermission = ActivityCompat.checkSelfPermission(
            this, permission
        )
        val bool = checkSelfPermission != PackageManager.PERMISSION_GRANTED
        if (bool) {
            permissionsList.add(permission)
            return true
        } else {
            return false
        }
    }

    /**
     * RealCall and RealCallUp differ only in where their fields come from, and both feed the same
     * launcher.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMainCall(event: Opera.RealCall) {
        onMainCallUpCall(event.push.did, event.push.devName, event.push.mesg_type, event.mobNotifyId)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMainCallUp(event: Opera.RealCallUp) {
        onMainCallUpCall(event.did, event.dev_name, event.mesg_type, event.mobNotifyId)
    }

    /**
     * Only message types "11" and "14" are handled. Nothing happens when RealAC.DIDMT already
     * equals this did. The notification with tag mobNotifyId and id 0 is cancelled, and a local
     * "com.mt.push" broadcast goes out before the launch.
     */
    private fun onMainCallUpCall(did: String?, devName: String?, mesg_type: String?, mobNotifyId: String?) {
        LogBox.e("mesg_type:" + mesg_type + " mobNotifyId：" + mobNotifyId)
        // 只处理类型为11和14的推送
        if ("11" == mesg_type || "14" == mesg_type) {
            if (!TextUtils.isEmpty(RealAC.DIDMT) && RealAC.DIDMT == did) {
                return
            }
            if (null != mobNotifyId && mobNotifyId.isNotEmpty()) {
                val barService =
                    getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                barService.cancel(mobNotifyId, 0)
            }
            val intent = Intent("com.mt.push")
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)

            // 延迟800毫秒后在主线程跳转
            Thread {
                Thread.sleep(800)
                netHandler.post{
                    //不展示广告
                    LogBox.v("----推送，不展示广告，直接跳过：$mesg_type")
                    var jumpAc: Intent = Intent(
                        this@MainAC,
                        RealAC::class.java
                    )
                    var devType: String? = null
                    // Every camera with a matching did overwrites devType, so the last match in
                    // the list decides. No match leaves it null, and the default RealAC is used.
                    for (mate in OWN.own().cameras) {
                        if (did == mate.did) {
                            devType = mate.dev_type
                        }
                    }
                    if (null != devType && DeviceUtil.isQQDEV(devType)) {
                        jumpAc = Intent(
                            this@MainAC,
                            RealBallActivity::class.java
                        )
                    }
                    //VideoCallActivity为视频通话界面,RealAC为实时监控界面
                    if ("14" == mesg_type) {
                        jumpAc = Intent(
                            this@MainAC,
                            VideoCallActivity::class.java
                        )
                    }
                    //三目摄像头打开三目界面
                    if (null != devType && (DeviceUtil.isFakeThreeCamera(devType) || DeviceUtil.isRealThreeCamera(
                            devType
                        ))
                    ) {
                        ThreeCameraActivity.startThreeCameraActivity(this@MainAC, did)
                        return@post
                    }
                    // Every push launch gets the same extras: did, devName, MT (the message type),
                    // pushflag true and the notification tag.
                    val intentReal = Bundle()
                    intentReal.putString("did", did)
                    intentReal.putString("devName", devName)
                    intentReal.putString("MT", mesg_type)
                    intentReal.putBoolean("pushflag", true)
                    intentReal.putString("notifyId", mobNotifyId)
                    jumpAc.putExtras(intentReal)
                    startActivity(jumpAc)
                }
            }.start()

        }
    }

    /**
     * The first feed ad, created and loaded from onCreate through loadAdgo.
     */
    private var mADManager: UNADFeedAd? = null

    /**
     * A loaded ad view is posted as UNADFeedAdView(view, true), and closing it posts (null, false)
     * so subscribers can drop it. Failures, opens and clicks do nothing.
     */
    fun loadAdgo() {
        mADManager = UNADFeedAd(
            this,
            "Adgo-unit-PLACEHOLDER_1",
            object : UNADFeedAd.AdViewListener {
                override fun onAdLoaded(feedAdView: UNADFeedAdView?) {
                    EventBusBox.getDefault(this@MainAC).post(
                        Opera.UNADFeedAdView(feedAdView, true)
                    )
                }

                override fun onAdFailed(adError: AdError?) {
                }

                override fun onAdOpen(feedAdView: UNADFeedAdView) {
                }

                override fun onAdClose(feedAdView: UNADFeedAdView) {
                    EventBusBox.getDefault(this@MainAC).post(
                        Opera.UNADFeedAdView(null, false)
                    );
                }

                override fun onAdClicked(feedAdView: UNADFeedAdView) {
                }
            })

        // The ad width is the screen width in dp minus 60. For 1080 px at density 3.0 that is 360
        // dp, so 300. While screenWidthW is 0 the width is left at the SDK default.
        if (screenWidthW != 0) mADManager!!.setAdWidth(px2dp(this, screenWidthW.toFloat()) - 60)

        mADManager!!.loadAd()
    }

    /**
     * Divides by the display density and adds 0.5 before truncating, so the result is rounded to
     * the nearest dp. For example, 1080 / 2.75 = 392.7, plus 0.5 gives 393.2, which becomes 393.
     */
    fun px2dp(context: Context, pxValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (pxValue / scale + 0.5f).toInt()
    }

    private var mADManager2: UNADFeedAd? = null

    /**
     * Same listener pattern as loadAdgo, but it posts UNADFeedAdView2 events and never sets a
     * width.
     */
    fun loadAdgo3() {
        mADManager2 = UNADFeedAd(
            this,
            "Adgo-unit-PLACEHOLDER_2",
            object : UNADFeedAd.AdViewListener {
                override fun onAdLoaded(feedAdView: UNADFeedAdView?) {
                    EventBusBox.getDefault(this@MainAC).post(
                        Opera.UNADFeedAdView2(feedAdView, true)
                    )
                }

                override fun onAdFailed(adError: AdError?) {
                }

                override fun onAdOpen(feedAdView: UNADFeedAdView) {
                }

                override fun onAdClose(feedAdView: UNADFeedAdView) {
                    EventBusBox.getDefault(this@MainAC).post(
                        Opera.UNADFeedAdView2(null, false)
                    );
                }

                override fun onAdClicked(feedAdView: UNADFeedAdView) {
                }
            })
        mADManager2!!.loadAd()
    }

    /**
     * Runs only on API 23 and higher, where activeNotifications lists this app's own
     * notifications. Device names are taken from call notifications and matched to known cameras
     * with dev_type "21" or "22". Exactly one match opens VideoCallActivity, and more than one
     * queries the latest messages instead.
     */
    private fun checkNotifyMessage() {
        val mNotificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val notifications = mNotificationManager.activeNotifications
            val videoDeviceNames: MutableList<String> = ArrayList()
            var messPosTime: Long = 0
            var notifyId = ""
            for (notifyObj in notifications) {
                var notifyText = ""
                var notifyTitle = ""
                if (null != notifyObj.notification.extras.getString("android.text")) {
                    notifyText = notifyObj.notification.extras.getString("android.text")!!
                }
                LogBox.e("notifyText:$notifyText")
                if (null != notifyObj.notification.extras.getString("android.title")) {
                    notifyTitle = notifyObj.notification.extras.getString("android.title")!!
                }
                LogBox.e("notifyTitle:$notifyTitle")
                // notifyId and messPosTime are overwritten for every video-call notification, so
                // after the loop they hold the tag and post time of the last such one in the array.
                // Only these three call texts count as video-call notifications; any other
                // notification is skipped.
                when (notifyText) {
                    "Video call", "正在请求与你通话", "Initiating a call request" -> {
                        LogBox.e("notifyText:进来了")
                        notifyId = notifyObj.tag ?: ""
                        messPosTime = notifyObj.postTime
                        var videoDeviceName = ""
                        if (notifyTitle.startsWith("【")) {
                            LogBox.e("进来这里1")
                            // Takes the text between the first 【 and the first 】, so a title
                            // "【Door】..." gives "Door". The else branch does the same with [ and
                            // ].
                            videoDeviceName = notifyTitle.substring(
                                notifyTitle.indexOf("【") + 1,
                                notifyTitle.indexOf("】")
                            )
                            //添加视频通话的设备名称
                            videoDeviceNames.add(videoDeviceName)
                        } else {
                            LogBox.e("进来这里2")
                            videoDeviceName = notifyTitle.substring(
                                notifyTitle.indexOf("[") + 1,
                                notifyTitle.indexOf("]")
                            )
                            //添加视频通话的设备名称
                            videoDeviceNames.add(videoDeviceName)
                        }
                    }
                }
            }
            if (videoDeviceNames.size > 0) {
                //只有一台视频通话设备时才直接进入呼叫
                val realCARs: MutableList<CameraMate> =
                    ArrayList<CameraMate>()
                // A camera matches only when its name equals one of the extracted names exactly
                // and its dev_type is "21" or "22".
                for (cameraInfo in OWN.own().cameras) {
                    LogBox.e("cameraName:" + cameraInfo.name + " videoDeviceName:" + videoDeviceNames)
                    if (videoDeviceNames.contains(cameraInfo.name)) {
                        if ("21" == cameraInfo.dev_type || "22" == cameraInfo.dev_type) {
                            realCARs.add(cameraInfo)
                        }
                    }
                }
                // When no name matches, every camera of those two types becomes a candidate. One
                // such camera still leads to the direct launch below.
                if (realCARs.size == 0) {
                    //名称匹配不到时取所有视频通话设备
                    for (cameraInfo in OWN.own().cameras) {
                        LogBox.e("cameraName:" + cameraInfo.name + " videoDeviceName:" + videoDeviceNames)
                        if ("21" == cameraInfo.dev_type || "22" == cameraInfo.dev_type) {
                            realCARs.add(cameraInfo)
                        }
                    }
                }
                if (realCARs.size == 1) {
                    val info = realCARs[0]
                    if ("21" == info.dev_type || "22" == info.dev_type) {
                        //只有一台才直接启动
                        mNotificationManager.cancelAll()
                        // Measured from the post time of the last call notification in the scan.
                        // If it was posted 25 s ago, the call opens; if 31 s ago, the method
                        // returns after clearing.
                        if (System.currentTimeMillis() - messPosTime >= 30000) { //30秒
                            return
                        }
                        val jumpAc = Intent(
                            this@MainAC,
                            VideoCallActivity::class.java
                        )
                        val intentReal = Bundle()
                        intentReal.putString("did", info.did)
                        intentReal.putString("devName", info.name)
                        intentReal.putString("MT", "14") //VideoCallActivity为视频通话界面,RealAC为实时监控界面
                        intentReal.putBoolean("pushflag", true)
                        intentReal.putString("notifyId", notifyId)
                        jumpAc.putExtras(intentReal)
                        startActivity(jumpAc)
                    }
                } else if (realCARs.size > 1) {
                    //查询最新的一条视频通话消息记录
                    getMoreNewVideoMessage("")
                    //关闭所有通知
                    mNotificationManager.cancelAll()
                }
            }
        }
    }

    /**
     * Starts a QueryNewsNet request with 1, the current time in milliseconds as a string
     * (String.format with no format specifiers returns it unchanged) and the given did.
     * QueryNewsEvent handles the reply. checkNotifyMessage passes an empty did.
     */
    private fun getMoreNewVideoMessage(did: String) {
        val url: String = String.format(
            System.currentTimeMillis().toString()
        )
        QueryNewsNet(
            1,
            url,
            did,
            QueryNewsEvent()
        )
    }

    /**
     * Every item with etype 14 and a msgTime within 30000 ms of now starts its own
     * VideoCallActivity, so several fresh items start several screens. msgTime is compared with
     * currentTimeMillis, so it must be epoch milliseconds: 12000 ms old launches and 45000 ms old
     * is skipped. Error replies are ignored.
     */
    inner class QueryNewsEvent : OneResponse<NewsArray?>() {
        public override fun onResponse(response: NewsArray?) {
            val newsArray = response?.onMates()

            if (null != newsArray) {
                for (i in newsArray) {
                    LogBox.e("etype:" + i.etype + " time:" + i.msgTime)
                    val etype: Int = i.etype
                    if (etype == 14) {
                        //视频通话
                        val msgTime = i.msgTime.toLong()
                        if (System.currentTimeMillis() - msgTime <= 30000) { //当前时间大于消息上传时间30秒,则不跳转
                            val jumpAc = Intent(
                                this@MainAC,
                                VideoCallActivity::class.java
                            )
                            val intentReal = Bundle()
                            intentReal.putString("did", i.did)
                            intentReal.putString("devName", i.dname)
                            intentReal.putString("MT", "14") //VideoCallActivity为视频通话界面,RealAC为实时监控界面
                            intentReal.putBoolean("pushflag", true)
                            intentReal.putString("notifyId", "")
                            jumpAc.putExtras(intentReal)
                            startActivity(jumpAc)
                        }
                    }
                }
            }
        }

        public override fun onErrorResponse(error: VolleyError?) {
        }
    }

    //隐私协议相关功能
    private fun loadAndShowConsentFormIfRequired() {
        // Gathers ad consent through the shared consent manager. The callback's error argument is
        // ignored, and canRequestAds is checked only to log when ads are allowed.
        val googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(this)
        googleMobileAdsConsentManager.gatherConsent(
            this
        ) { _ ->
            if (googleMobileAdsConsentManager.canRequestAds()) {
                Log.e("UNAD_SDK", "通过")
            }
        }
    }

    /**
     * alive is true from onCreate until onDestroy. The screen sizes are in pixels and stay 0 until
     * onCreate sets them. CHECK_TOKEN and INT_GETLIST are the what codes that MainHandler uses to
     * tell the two HTTP replies apart.
     */
    companion object {
        @JvmStatic
        var alive = false
        private const val CHECK_TOKEN = 1
        private const val INT_GETLIST = 100
        @JvmStatic
        var screenWidthW = 0
        @JvmStatic
        var screenHeightH = 0
    }
}
