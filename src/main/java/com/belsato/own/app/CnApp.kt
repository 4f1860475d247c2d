/*
 * Sets up app-wide SDKs when the application starts. The UMConfigure analytics SDK is always
 * pre-initialised, but full analytics setup and the UNAD ad SDK run only when the "p_protect" flag
 * in the "comm" preferences is true. The UNAD SDK starts only in the process named after the
 * package. WXEntryActivity.initWx runs afterwards, gated by a separate "p_protect" read through a
 * different PreferBox overload.
 */
package com.belsato.own.app

import android.app.Application
import android.content.Context
import android.util.Log
import com.belsato.hapseemate.wxapi.WXEntryActivity
import com.belsato.own.box.LogBox
import com.belsato.own.box.PreferBox
import com.umeng.commonsdk.UMConfigure
import com.renrotor.sdk.UNAD
import com.renrotor.sdk.dto.UNADConfig
import com.renrotor.sdk.dto.UnadError

/**
 * The same key goes to both preInit and init.
 */
private const val UM_APPKEY = "YOUR_UMENG_APP_KEY"

class CnApp : GpApp() {

    override fun onCreate() {
        super.onCreate()
        LogBox.v("----我是CnApp")
        // Pre-init runs before the flag check, so it happens on every launch.
        preInitUm()
        if (isProtect()) {
            initUm()
            adType()
            LogBox.v("---adgo 初始化")
            // Written through the context-free PreferBox overload, while isAdgoInit reads
            // "adgo_init" from the "comm" file.
            PreferBox.putBoolean("adgo_init", true)
            // If the process name is null, the ad SDK is not initialised.
            val processName =  getProcessName(this)
            // The ad SDK is only initialised in the main process
            if (processName != null && processName.equals(packageName, ignoreCase = true)) {
                Log.e("adgo", "init sdk")
                // Personalised recommendations stay enabled and debug output is off.
                val config = UNADConfig.Builder().disablePersonalRecommand(false).setDebug(false).build()
                UNAD.initialize(config, "YOUR_ADGO_APP_ID", this as Application, object : UNAD.InitCallback {
                    // Both callbacks only log; the init result is not kept anywhere.
                    override fun onSuccess() {
                        Log.e("adgo", "UI:onSuccess")
                    }

                    override fun onError(error: UnadError) {
                        Log.e("adgo", "UI:onError")
                    }
                })
            }
            adType()
        }

        isAdgoInit()
        // This uses the context-free overload, not isProtect, so the two flag reads can differ.
        if (PreferBox.getBoolean("p_protect")) {
            WXEntryActivity.initWx(this)
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        if (isProtect()) {
            adType()
        }
    }

    /**
     * The default is false, so nothing in the gated branches runs until the flag has been stored.
     */
    private fun isProtect() = PreferBox.getBoolean(this, "comm", "p_protect", false)

    private fun isAdgoInit() = PreferBox.getBoolean(this, "comm", "adgo_init", false)

    /**
     * Returns 2 when "adk_type" is not stored.
     */
    private fun adType() = PreferBox.getInt(this, "comm", "adk_type", 2)

    private fun initUm() {
        // The policy grant is submitted as accepted before init is called.
        UMConfigure.submitPolicyGrantResult(applicationContext, true)
        UMConfigure.init(
            this
            , UM_APPKEY, "CN"
            , UMConfigure.DEVICE_TYPE_PHONE // 设备类型
            , ""
        )
    }

    private fun preInitUm() {
        UMConfigure.setLogEnabled(true)
        UMConfigure.preInit(this, UM_APPKEY, "CN")
    }
}
