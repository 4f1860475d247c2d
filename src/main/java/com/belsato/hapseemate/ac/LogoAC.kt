/*
 * Launch screen that decides where the app goes next. onCreate resets the shared token fields and
 * configures the camera manager. It then either hands off to Util.onForce for stored p_force
 * values 2 and 3, or calls onNext. onNext reads a push payload from the intent and, if it names a
 * known device, opens a live view chosen by device type; otherwise onTurn opens login or main
 * depending on the stored token. A token login runs in the background, and its reply reaches
 * logoHandler, which saves user details and sets Util.isgettoken.
 */
package com.belsato.hapseemate.ac

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.KeyEvent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.belsato.hapseemate.ui.other.BaseAC
import com.belsato.own.app.OWN
import com.belsato.own.app.Power
import com.belsato.own.box.CommUtil
import com.belsato.own.box.DeviceUtil
import com.belsato.own.box.PlayloadDelegate
import com.belsato.own.box.PreferBox
import com.belsato.own.box.StringBox
import com.belsato.own.box.Util
import com.belsato.own.box.tool.TYR
import com.belsato.own.md.mate.Push
import com.belsato.own.md.old.GsonResultBean
import com.belsato.own.net.httputil.HttpSyncPostUtil
import com.ixrelor.ipcam.lib.control.IpCamManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.jetbrains.anko.startActivity

class LogoAC: BaseAC() {
    // 推送数据
    private var push: Push? = null

    /**
     * 初始化token的handler
     */
    @SuppressLint("HandlerLeak")
    private val logoHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when(msg.what) {
                1 -> msg.obj?.let {
                    try {
                        // With Any as the type, data comes back as a Gson map. Only status "0"
                        // counts as success, and any parse or cast error is caught below, leaving
                        // isgettoken false.
                        val result = Gson().fromJson<GsonResultBean<Any>>(it.toString(), object : TypeToken<GsonResultBean<Any>>() {}.type)
                        if ("0" == result.status) {
                            val data = result.data
                            if ((data as Map<*, *>) ["id"] != null){
                                // Gson reads JSON numbers as Double, so 42 arrives as 42.0; going
                                // through toLong gives "42" instead of "42.0".
                                val id = data["id"].let { v -> if (v is Number) v.toLong().toString() else v.toString() }
                                // An id that does not fit an Int, such as 3000000000, is neither
                                // set nor saved.
                                id.toIntOrNull()?.let { OWN.own().userID = it; PreferBox.putString("user_id", id) }
                            }
                            // Each of phone, email and pwd is saved only when non-blank.
                            if (!StringBox.isBlank(data["phone"] as String?)) {
                                PreferBox.putString("user_phone", data["phone"] as String?)
                            }
                            if (!StringBox.isBlank(data["email"] as String?)) {
                                PreferBox.putString("user_email", data["email"] as String?)
                            }
                            if (!StringBox.isBlank(data["pwd"] as String?)) {
                                PreferBox.putString("user_pwd", data["pwd"] as String?)
                            }
                            Util.isgettoken = true
                        }
                    } catch (e: Exception){ e.printStackTrace() }
                }
            }
        }
    }

    override fun onCreate() {
        TYR("有时间要做平板和手机的分类处理")
        // Reset before any login attempt; only logoHandler sets isgettoken back to true.
        Util.isgettoken = false
        Util.ak = ""
        Util.sk = ""
        Util.securitytoken = ""
        val instance = IpCamManager.getInstance()
        instance?.setContext(this.applicationContext)
        instance?.setFrameSize(this.applicationContext, Util.getAvailMemory(this))
        val p = PreferBox.getInt("p_force", 0)
        // Values 2 and 3 go to Util.onForce with 1 and 2; any other value, including the default
        // 0, goes on to normal routing.
        when(p) {
            2 -> Util.onForce(this, 1)
            3 -> Util.onForce(this, 2)
            else -> onNext(intent)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        // When the held push already names a device, the new intent is only stored and no
        // navigation happens.
        if (push != null && push!!.did != null) {
        } else {
            onNext(intent)
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Back is swallowed on key down so this screen can't be left by it; other keys pass
        // through.
        if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    private fun onLogin() {
        // On the first pass the switch is posted 100 ms later and the shared logo flag is set, so
        // later passes navigate at once.
        if (OWN.own().logo) {
            startActivity<LoginAC>()
            finish()
        } else {
            window.decorView.postDelayed({
                startActivity<LoginAC>()
                finish()
            }, 100)
            OWN.own().logo = true
        }
    }

    private fun onMain() {
        // Uses the same first-pass delay and the same logo flag as onLogin.
        if (OWN.own().logo) {
            startActivity<MainBaseAC>()
            finish()
        } else {
            window.decorView.postDelayed({
                startActivity<MainBaseAC>()
                finish()
            }, 100)
            OWN.own().logo = true
        }
    }

    private fun onTurn() {
        val token = PreferBox.getString("token", "")
        if ("" == token || null == token) {
            onLogin()
        } else {
            // 注册token自动登录
            if (CommUtil.isNetworkAvailable(this)) {
                val params2 = HashMap<String, String>()
                params2["tk"] = token
                val params = HashMap<String, String>()
                params["url"] = Power.Url.API_USER_TOKEN_LOGIN_URL
                // The first map carries the url and the second carries the tk field; the reply
                // returns to logoHandler as what 1.
                HttpSyncPostUtil(logoHandler,1).execute(params, params2)
            }
            Util.isfromlogin = false
            // Main opens without waiting for the login reply.
            onMain()
        }
    }

    private fun onNext(intent: Intent?) {
        this.push = PlayloadDelegate().playload(this, intent)
        // A payload with no device id means an ordinary launch.
        if (this.push!!.did == null) {
            onTurn()
            return
        }
        // 再次初始化数据
        Util.onInitDatas()
        // 开始跳转
        if (OWN.own().getHost(push!!.did) == null) {
            onTurn()
            return
        }
        val intentupdata = Intent("com.mt.push")
        LocalBroadcastManager.getInstance(this).sendBroadcast(intentupdata)
        var dType: String? = null
        // If dids repeat, the last match wins; a device missing from the list leaves dType null
        // and leads to RealAC.
        for (c in OWN.own().cameras) {
            if (push!!.did == c.did) {
                dType = c.dev_type
            }
        }
        val intentreal: Intent?
        if (dType != null && DeviceUtil.isQQDEV(dType)) {
            intentreal = Intent(this, RealBallActivity::class.java)
            val bundle = Bundle()
            bundle.putString("did", push!!.did)
            bundle.putString("devName", push!!.dev_name)
            bundle.putString("MT", push!!.mesg_type)
            bundle.putBoolean("pushflag", true)
            intentreal.putExtras(bundle)
            startActivity(intentreal)
        } else if (dType != null && (DeviceUtil.isFakeThreeCamera(dType) || DeviceUtil.isRealThreeCamera(
                dType))) {
            intentreal = Intent(this, ThreeCameraActivity::class.java)
            val bundle = Bundle()
            bundle.putString("did", push!!.did)
            intentreal.putExtras(bundle)
            startActivity(intentreal)
        } else {
            intentreal = Intent(this, RealAC::class.java)
            val bundle = Bundle()
            bundle.putString("did", push!!.did)
            bundle.putString("devName", push!!.dev_name)
            bundle.putString("MT", push!!.mesg_type)
            bundle.putBoolean("pushflag", true)
            intentreal.putExtras(bundle)
            startActivity(intentreal)
        }
        // The launch screen closes after every push route.
        finish()
    }
}
