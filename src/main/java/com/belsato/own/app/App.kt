/*
 * Runs at process start-up and sets up several things. It registers a camera command callback
 * whose replies reach cmdHandler as Messages. It fetches the server base addresses and starts
 * push, database and player setup. The address fetch is a loop: getAllUrl1Net or getAllUrl2Net
 * posts to urlHandler. On success urlHandler stores decrypted addresses in Power.Url, and on
 * failure it schedules reget, whose counter alternates the endpoint. A process lifecycle observer
 * brings P2P up on resume and tears it down on stop, marking cameras offline. onCreate stores this
 * instance, which now() then returns.
 */
package com.belsato.own.app

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.webkit.WebView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import com.alibaba.fastjson.JSON
import com.belsato.hapseemate.ui.other.fragmentation.Fragmentation
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox
import com.belsato.own.box.IoCtrl
import com.belsato.own.box.LogBox
import com.belsato.own.box.PreferBox
import com.belsato.own.box.StringBox
import com.belsato.own.box.DeviceUtil
import com.belsato.own.box.tool.TYR
import com.belsato.own.md.db.Device
import com.belsato.own.md.mate.CameraMate
import com.belsato.own.md.net.URLDataResult
import com.belsato.own.net.base.VolleyBox
import com.belsato.own.net.httputil.AESUtil
import com.belsato.own.net.httputil.HttpSyncPostUtil
import com.belsato.own.sql.DatabaseHelper
import com.belsato.pushutils.PushManager
import com.ixrelor.ipcam.lib.control.CMD_Head
import com.ixrelor.ipcam.lib.control.IpCamManager
import org.jetbrains.anko.notificationManager
import org.litepal.LitePal
import xyz.doikki.videoplayer.exo.ExoMediaPlayerFactory
import xyz.doikki.videoplayer.player.PlayerFactory
import xyz.doikki.videoplayer.player.VideoViewConfig
import xyz.doikki.videoplayer.player.VideoViewManager
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException

/**
 * Application that sets up the video player, push, database, server URLs and the P2P lifecycle.
 */
open class App : Application() {
    companion object {

        @Volatile
        private var now: App? = null
            get() {
                if (field == null) {
                    synchronized(App::class.java) {
                        if (field == null) {
                            field = App()
                        }
                    }
                }
                return field
            }

        /**
         * Callers reached after onCreate's assignment get the running Application object, and
         * JvmStatic lets Java call it as a static method.
         */
        @JvmStatic
        fun now(): App {
            return now as App
        }

        /**
         * Computed on each read, so the address follows whatever Power.Url.server returns at that
         * moment. URL_ALL2 below is the endpoint that reget uses on odd retry counts.
         */
        val URL_ALL1 get() = Power.Url.server("https://public.vendor-one.example") + "/domainname/all"

        val URL_ALL2 get() = Power.Url.server("https://public.vendor-two.example") + "/domainname/all"

    }

    override fun onCreate() {
        VideoViewManager.setConfig(
            VideoViewConfig.newBuilder()
                .setPlayerFactory(ExoMediaPlayerFactory.create() as PlayerFactory<*>)
                .build()
        )
        // Each callback is repacked into a Bundle and sent to cmdHandler, so the reply is handled
        // on the looper of the thread that constructed App, not inside the callback.
        IpCamManager.getInstance().setIpCamInterFaceJustCMDType {
            it?.apply {
                val byte = ret_CmdIn.data
                val msgCmd = ret_CmdIn.ioCtrlType
                val did = this.did
                val b = Bundle()
                b.putString("did", did)
                b.putByteArray("resp", byte)
                val msg = cmdHandler.obtainMessage()
                // Only the first element of ioCtrlType becomes the message code that cmdHandler
                // compares against.
                msg.what = msgCmd[0]
                msg.data = b
                cmdHandler.sendMessage(msg)
            }
        }
        super.onCreate()
        getAllUrl1Net()
        now = this
        TYR("-------------------------App-------------------------")
        // Push setup runs only when onCheckProcessName reports the main process, or when the name
        // could not be read.
        onMobPush(onCheckProcessName())
        Fragmentation.builder().debug(false).install()
        VolleyBox.initialize(this)
        onDataBase()
        initPlayer()
        // ProcessLifecycleOwner sends ON_RESUME when the first activity resumes and ON_STOP after
        // the last one stops, so P2P runs only while the app is in the foreground.
        val onAppStateListener = ProcessLifecycleOwner.get().lifecycle
        onAppStateListener.addObserver(LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> IpCamManager.getInstance().initP2p()
                Lifecycle.Event.ON_STOP -> {
                    IpCamManager.getInstance().unInitP2p()
                    OWN.own().cameras.forEach {
                        // Low-power cameras keep their online flag across the stop. Every other
                        // camera is set to 0, because P2P has just been torn down.
                        if (!DeviceUtil.isLowPowerCamera(it)) {
                            it.online = 0
                        }
                    }
                }
                else -> {}
            }
        })
    }

    /**
     * Looks up the sending camera by did and acts on a single command code. Replies from dids not
     * in OWN.own().cameras, or with no did in the bundle, are dropped.
     */
    @SuppressLint("HandlerLeak")
    private val cmdHandler: Handler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            val data = msg.data
            data.getByteArray("resp")
            val did = data.getString("did")
            if (did != null) {
                val host = getHost(did)
                // Incoming call request from the device: notify the UI and answer with a calling request
                if (host != null && msg.what == 33156) {
                    val up = Opera.RealCallUp(did, host.name, "11", null)
                    EventBusBox.getDefault(null).post(up)
                    val bs = IoCtrl.SMsgIoctrlVoipCallingReq.createBuff(0, 0, 0)
                    val head = CMD_Head(did, 0, 33152, bs)
                    IpCamManager.getInstance().sendCmd(head)
                }
            }
        }
    }

    /**
     * Linear scan of the shared camera list. It returns the first camera whose did matches, so a
     * duplicate did resolves to the earliest entry, and it returns null when none matches.
     */
    fun getHost(did: String): CameraMate? {
        OWN.own().cameras.forEach {
            if (it.did == did) {
                return it
            }
        }
        return null
    }

    /**
     * Posts the platform, version and package name to the first endpoint. The URL travels in its
     * own map as the first execute argument. urlHandler acts only on what == 200, the code passed
     * here.
     */
    private fun getAllUrl1Net() {
        val argsMap = HashMap<String, String>()
        argsMap["platform"] = "ANDROID"
        argsMap["version"] = "2.6.9"
        argsMap["appkey"] = packageName
        val characterEncodingMap = HashMap<String, String>()
        characterEncodingMap["url"] = URL_ALL1
        HttpSyncPostUtil(urlHandler, 200).execute(
            *arrayOf<HashMap<String, String>>(
                characterEncodingMap,
                argsMap
            )
        )
    }

    /**
     * Same request as getAllUrl1Net, sent to the second endpoint.
     */
    private fun getAllUrl2Net() {
        val argsMap = HashMap<String, String>()
        argsMap["platform"] = "ANDROID"
        argsMap["version"] = "2.6.9"
        argsMap["appkey"] = packageName
        val characterEncodingMap = HashMap<String, String>()
        characterEncodingMap["url"] = URL_ALL2
        HttpSyncPostUtil(urlHandler, 200).execute(
            *arrayOf<HashMap<String, String>>(
                characterEncodingMap,
                argsMap
            )
        )
    }

    /**
     * Increments first, then picks the endpoint by parity. Count 1 queries URL_ALL2, count 2 goes
     * back to URL_ALL1, and so on.
     */
    fun reget() {
        regetUrlCount++
        if (regetUrlCount % 2 == 0) {
            getAllUrl1Net()
        } else {
            getAllUrl2Net()
        }
    }

    @SuppressLint("HandlerLeak")
    private val urlHandler: Handler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            // The delay is chosen from the count before reget increments it. Example: the first
            // failure at count 0 waits 100 ms, then reget makes the count 1 and queries URL_ALL2.
            // If that fails the wait is 10000 ms, and count 2 queries URL_ALL1.
            if (regetUrlCount % 2 == 0) {
                GET_URL_TIME = 100L
            } else {
                GET_URL_TIME = 10000L
            }
            // Messages with any other what are ignored, and no retry is scheduled for them.
            if (msg.what == 200) {
                if (msg.obj != null) {
                    try {
                        val urlDataResult =
                            JSON.parseObject(msg.obj.toString(), URLDataResult::class.java)
                        // A "0" status ends the retry loop even when data is null. Only non-null
                        // fields are decrypted and stored, so absent fields keep their previous
                        // Power.Url value.
                        if (urlDataResult.status == "0") {
                            if (urlDataResult.data != null) {
                                if (urlDataResult.data.cloud != null) {
                                    Power.Url.ACCESS_ROOT =
                                        AESUtil.decryptDataUrl(urlDataResult.data.cloud)
                                }
                                if (urlDataResult.data.privacy != null) {
                                    Power.Url.PRIVACY_POLICY =
                                        AESUtil.decryptDataUrl(urlDataResult.data.privacy)
                                }
                                if (urlDataResult.data.user != null) {
                                    Power.Url.USER_ROOT = AESUtil.decryptDataUrl(urlDataResult.data.user)
                                }
                                if (urlDataResult.data.version != null) {
                                    Power.Url.USER_DO_ROOT =
                                        AESUtil.decryptDataUrl(urlDataResult.data.version)
                                }
                                if (urlDataResult.data.push != null) {
                                    Power.Url.PUSH_MOB_ROOT =
                                        AESUtil.decryptDataUrl(urlDataResult.data.push)
                                }
                                if (urlDataResult.data.support != null) {
                                    Power.Url.SUPPORT =
                                        AESUtil.decryptDataUrl(urlDataResult.data.support)
                                }
                            }
                        } else {
                            postDelayed({ reget() }, GET_URL_TIME)
                        }
                    } catch (e: Exception) {
                        postDelayed({ reget() }, GET_URL_TIME)
                    }
                } else {
                    postDelayed({ reget() }, GET_URL_TIME)
                }
            }
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // This runs before onCreate, so the WebView data directory suffix is in place before any
        // WebView is created in this process.
        setWebDataSuffixPath(this)
    }

    private fun initPlayer() {
        VideoViewManager.setConfig(
            VideoViewConfig.newBuilder()
                .setPlayerFactory(ExoMediaPlayerFactory.create() as PlayerFactory<*>)
                .build()
        )
    }

    private fun onMobPush(isMainThread: Boolean) {
        LogBox.v("----onMobPush,isMainThread:$isMainThread")
        if (isMainThread) {
            LogBox.v("----onMobPush 初始化")
            PushManager.init(this)
            PushManager.addPushReceiver(this.notificationManager)
            // A stored 1, which is also the default when the key is unset, restarts push; any
            // other value stops it.
            if (PreferBox.getInt("lick_setting_just", 1) == 1) {
                PushManager.restartPush()
            } else {
                PushManager.stopPush()
            }
        }
    }

    var nowAddNewDeviceId = ""

    /**
     * Takes one of three paths. On a first launch ("isfirstopenhost" blank) LitePal is initialised
     * and the app is flagged as new. When "p_database" is set, the old database file is deleted.
     * Otherwise every device from DatabaseHelper is copied into LitePal.
     */
    private fun onDataBase() {
        val firstOpenHost = PreferBox.getString("isfirstopenhost")
        if (StringBox.isBlank(firstOpenHost)) {
            LitePal.initialize(this)
            OWN.own().isNewApp = true
            LogBox.v("后面有时间重新安排好所有引导的记录")
            return
        }
        if (PreferBox.getBoolean("p_database")) {
            LitePal.initialize(this)
            deleteDatabase("siteEnforcementRecorder.db")
            return
        }
        // Move devices from the old database into LitePal
        val dbHelper = DatabaseHelper(this)
        // The old list is read through DatabaseHelper before LitePal.initialize. Each copied
        // device gets "05" and 0 for two fixed Device.onAdd arguments.
        val dList: List<CameraMate> = dbHelper.devList
        LitePal.initialize(this)
        for (m in dList) {
            try {
                Device.onAdd(
                    m.did,
                    m.pw,
                    m.isMobPush,
                    "05",
                    m.name,
                    0,
                    m.isShareDevice,
                    m.masterAccount
                )
            } catch (e: Exception) {
                // A failing device is logged and the loop moves on to the next, so the copy can
                // end up partial.
                e.printStackTrace()
            }
        }
    }

    var nowIsAddDevice = false

    /**
     * Retry delay in milliseconds, which urlHandler rewrites before every retry it schedules.
     */
    private var GET_URL_TIME = 100L

    /**
     * Retry counter whose parity selects both the endpoint in reget and the delay in urlHandler;
     * nothing in this file resets it.
     */
    var regetUrlCount = 0

    @SuppressLint("PrivateApi")
    private fun onCheckProcessName(): Boolean {
        val pid = android.os.Process.myPid()
        var br: BufferedReader? = null
        return try {
            br = BufferedReader(FileReader("/proc/$pid/cmdline"))
            var processName = br.readLine()
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim { it <= ' ' }
            }
            processName == applicationContext.packageName
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            true
        } finally {
            try {
                br?.close()
            } catch (exception: IOException) {
                exception.printStackTrace()
            }
        }
    }

    private fun setWebDataSuffixPath(context: Context) {
        // On API 28 and later, each process except com.belsato.cloudbirds gets a WebView data
        // directory suffix equal to its process name. Android P does not allow processes to share
        // one WebView data directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = getProcessName(context)
            processName?.let {
                if ("com.belsato.cloudbirds" != it) {
                    WebView.setDataDirectorySuffix(it)
                }
            }
        }
    }

    /**
     * Matches the current pid against the running app processes. Returns null for a null context
     * or when the pid is not listed.
     */
    fun getProcessName(context: Context?): String? {
        if (context == null) {
            return null
        }
        for (process in (context.getSystemService(
            Context.ACTIVITY_SERVICE
        ) as ActivityManager).runningAppProcesses) {
            if (process.pid == android.os.Process.myPid()) {
                return process.processName
            }
        }
        return null
    }
}
