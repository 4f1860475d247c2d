package com.belsato.own.app

import android.util.Log
import com.belsato.own.box.LogBox
import com.belsato.own.box.PreferBox
import com.renrotor.sdk.UNAD
import com.renrotor.sdk.dto.AdError

open class GpApp : App() {
    var isRun = false

    override fun onCreate() {
        super.onCreate()
        LogBox.v("----GpApp")
        // Runs whether or not p_protect is set.
        preInitUm()
        // The ad SDK and initUm run only when the p_protect preference is true.
        if (isProtect()) {
            // Only the process named after the package, compared ignoring case, initializes the ad
            // SDK; a null process name skips it. CnApp initializes it itself, with its own app id
            // and config, so it is skipped here for CnApp.
            if (this !is CnApp && getProcessName(this)?.equals(packageName, true) == true) {
                UNAD.initialize("YOUR_UNAD_APP_ID", applicationContext, object : UNAD.InitCallback {
                    override fun onSuccess() {
                        Log.i("TAG", "onSuccess");
                    }
                    override fun onError(error: AdError) {
                        Log.i("TAG", "error:" + error.message);
                    }
                });
            }
            initUm()
        }
    }

    private fun isProtect(): Boolean {
        return PreferBox.getBoolean(this,"comm","p_protect",false)
    }

    private fun preInitUm() {
    }

    private fun initUm() {
    }
}
