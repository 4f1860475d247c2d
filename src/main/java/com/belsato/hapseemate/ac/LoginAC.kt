/*
 * Hosts the login screen and reacts to EventBus events from its fragments. It registers on the bus
 * in onCreate, where it also shows the privacy dialog until "p_protect" is set. In onData it
 * decides whether to show the guide pager and loads LoginFM. When the screen was opened after an
 * account deletion, that load waits until DeleteResultAC returns. On a non-first install, onData
 * also starts the network listener, schedules unmapping and deletes the push alias. The events
 * then drive the screen: LoginSure opens MainBaseAC, LoginPlaying blocks exiting with the back
 * button, and the privacy events either record consent or end the process.
 */
package com.belsato.hapseemate.ac

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.view.KeyEvent
import android.widget.Toast

import androidx.core.app.ActivityCompat

import com.belsato.hapseemate.R
import com.belsato.hapseemate.fm.login.LoginFM
import com.belsato.hapseemate.ui.dialog.ProtectDialog
import com.belsato.hapseemate.ui.function.login.GuidePagerView
import com.belsato.hapseemate.ui.other.BaseAC
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox
import com.belsato.own.app.OWN
import com.belsato.own.app.Opera
import com.belsato.own.box.CommUtil
import com.belsato.own.box.KeyBoardListener
import com.belsato.own.box.LogBox
import com.belsato.own.box.NetBox
import com.belsato.own.box.PackageInstallUtil
import com.belsato.own.box.PreferBox
import com.belsato.own.box.Util
import com.belsato.own.md.db.Mapping
import com.belsato.own.net.UnMappingNet
import com.belsato.pushutils.PushManager

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

import kotlin.system.exitProcess

class LoginAC : BaseAC(), KeyBoardListener.OnKeyBoardListener {

    /**
     * Set from LoginPlaying events; while it is true, a double back press does not finish the
     * screen.
     */
    private var isViewPage = false
    var isDeleteAccount = false
    /**
     * Time of the last back press, used for the 1500 ms double-press exit window.
     */
    private var time = 0L

    override fun onCreate() {
        setContentView(R.layout.ac_login)

        EventBusBox.getDefault(this).register(this)

        onProtect()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // While the registration flag is set, the key clears it, broadcasts the change and
        // consumes the event, so the default handling never runs.
        if (isInRegist) {
            isInRegist = false

            EventBusBox.getDefault(this).post(Opera.isInRegist())

            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onData() {
        val currentIsShowLogo = PreferBox.getString("isfirstopenloginsplash")
        val isLoginOut = PreferBox.getString("login_out")
        val isFirst = PackageInstallUtil.isFirstInstall(this)
        LogBox.v("---isFirstLogo:$currentIsShowLogo,isFirstInstall:$isFirst")

        if (intent != null) {
            isDeleteAccount = intent?.getBooleanExtra("delete", false) ?: false
        }

        // After a deletion, LoginFM is loaded only in onActivityResult, once DeleteResultAC
        // returns.
        if (!isDeleteAccount)
            loadRootFragment(R.id.acLoginLayout, LoginFM.newInstance())

        if (OWN.own().isNewApp) {
            PreferBox.putString("isfirstopenaddtype", "0")
            PreferBox.putString("isfirstopenhost", "0")
            PreferBox.putString("isfirstopenlive", "0")
            PreferBox.putString("isfirstopentimeruler", "0")
        }

        // Traced: with "1" stored, login_out set to "1" and a non-first install, the guide shows.
        // With login_out set to "2" it does not. With any value other than "1" stored, the guide
        // always shows.
        if ("1" != currentIsShowLogo) {
            /* 首次登录，显示引导页 */
            findViewById<GuidePagerView>(R.id.acLoginPager).onData(this)
            isShowGuide = true
        } else if ("2" != isLoginOut) {
            if (!isFirst) {
                findViewById<GuidePagerView>(R.id.acLoginPager).onData(this)
                isShowGuide = true
            }
        }

        // A first install skips the network listener, the unmapping task and the alias deletion.
        if (!isFirst) {
            NetBox.onListener(this)

            onPushTask()
            //登录前删除别名
            PushManager.deleteAlias()
        }

        KeyBoardListener.setListener(this, this)

        if (intent != null) {
            if (intent.getBooleanExtra("delete", false)) {
                // Request code 300 must match the check in onActivityResult, or LoginFM never
                // loads for a deletion arrival.
                startActivityForResult(Intent(this, DeleteResultAC::class.java), 300)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 300) {
            if (isDeleteAccount)
                loadRootFragment(R.id.acLoginLayout, LoginFM.newInstance())
        }
    }

    override fun onBackPressedSupport() {
        // A second press within 1500 ms finishes the screen. For example, a press 2000 ms after
        // the last one only restarts the window and shows the hint again.
        if (System.currentTimeMillis() - time < 1500) {
            if (!isViewPage) {
                finish()
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
        } else {
            time = System.currentTimeMillis()
            Toast.makeText(this, R.string.hint_2out, Toast.LENGTH_LONG).show()
        }
    }

    override fun onDestroy() {
        NetBox.onDestroy(this)
        EventBusBox.getDefault(this).unregister(this) // a closed login screen no longer opens the main screen
        super.onDestroy()
    }

    override fun keyBoard(isShow: Boolean, height: Int) {
        // -1 means no height is stored yet, so the first report is saved minus 76. After that, a
        // report replaces the stored height only when it lies between 1 and the stored value. For
        // example, 900 gives 824, then 800 replaces it and 850 is ignored.
        if (OWN.own().onKeyBoard() == -1) {
            OWN.own().onKeyBoard(height - 76)
            PreferBox.putInt("p_keyboard", height - 76)
        } else
            //获取键盘高度
            if (1 <= height && height < OWN.own().onKeyBoard()) {
                OWN.own().onKeyBoard(height)
                PreferBox.putInt("p_keyboard", height)
            }

        EventBusBox.getDefault(this).post(Opera.LoginKeyBoard(isShow))
    }

    private fun onProtect() {
        if (!PreferBox.getBoolean("p_protect"))
            ProtectDialog(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogin(event: Opera.LoginSure) {
        onMain()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogin(event: Opera.LoginPlaying) {
        isViewPage = event.playing
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogin(event: Opera.NetBox) {
        when (event.type) {
            // Only types 1 and 2 trigger Util.onControl; any other type is ignored.
            1, 2 -> Util.onControl(this)
            else -> return
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAgree(event: Opera.PrivacyAgree) {
        LogBox.v("-----已同意隐私协议")
        // Records consent and reports the grant to PushManager before umInit.
        PreferBox.putBoolean("mob_init", true)
        PushManager.submitPolicyGrantResult(true, null)
        umInit()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUnAgree(event: Opera.PrivacyUnAgree) {
        LogBox.v("-----不同意隐私协议")
        finish()
        // Finishing alone would leave the process running, so the process is ended here too.
        exitProcess(0)
    }

    private fun onMain() {
        // The flag is written before MainBaseAC starts, and push restarts, presumably so both are
        // in place before the main screen comes up.
        PreferBox.putInt("lick_setting_just", 1)
        PushManager.restartPush()

        startActivity<MainBaseAC>()
        finish()
    }

    /**
     * Each permission not yet granted goes into permissionsList, with a label in permissions. One
     * request with code 200 covers them all, and nothing is requested when all are granted. From
     * API 33 the media-images permission takes the place of external-storage writing.
     */
    private fun onPermission() {
        val permissions = ArrayList<String>()
        val permissionsList = arrayListOf<String>()
        if (addPermission(permissionsList, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.WRITE_EXTERNAL_STORAGE))
            permissions.add("write External Storage")
        if (addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION))
            permissions.add("Fine Location")
        if (addPermission(permissionsList, Manifest.permission.ACCESS_COARSE_LOCATION))
            permissions.add("Coarse Location")
        if (addPermission(permissionsList, Manifest.permission.READ_PHONE_STATE))
            permissions.add("Read Phone State")
        if (addPermission(permissionsList, Manifest.permission.RECORD_AUDIO))
            permissions.add("Wifi Audio")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (addPermission(permissionsList, Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                permissions.add("System Alert Window")
            }
        }

        if (permissionsList.isNotEmpty()) {
            ActivityCompat.requestPermissions(this, permissionsList.toTypedArray(), 200)
        }
    }

    /**
     * Returns true only when the permission was missing and has been added.
     */
    private fun addPermission(permissionsList: MutableList<String>, permission: String): Boolean {
        if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(this, permission)) {
            permissionsList.add(permission)
            return true
        }

        return false
    }

    private fun umInit() {
    }

    /**
     * The network is checked only when scheduling. Ten seconds later, each mapping from
     * Mapping.onDeleteList(true) gets mode 0 and is sent through UnMappingNet.
     */
    private fun onPushTask() {
        if (CommUtil.isNetworkAvailable(this)) {
            val handler = Handler()
            handler.postDelayed({
                val mappingList = Mapping.onDeleteList(true)
                for (m in mappingList) {
                    m.mode = 0
                    UnMappingNet(m)
                }
            }, 1000 * 10)
        }
    }

    companion object {
        /**
         * Shared static flags. onKeyDown clears isInRegist, and onData sets isShowGuide whenever
         * the guide pager is shown.
         */
        @JvmStatic
        var isInRegist = false

        @JvmStatic
        var isShowGuide = false
    }

}
