package com.belsato.hapseemate.ac

import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import android.view.WindowManager
import com.belsato.own.box.tool.TYR

class GlassAC : Activity() {

    /**
     * The activity finishes itself within this same onCreate call, so it stays on screen only
     * briefly.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) //透明状态栏, 掩盖StatusBar

        TYR("Glass一次性百度推送使用透明页面")
        finish()
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Returning true consumes only the Back key's down event; its up event and every other key
        // go on to default dispatch.
        return if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_BACK) true else super.dispatchKeyEvent(event)
    }

}
