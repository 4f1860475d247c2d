/*
 * Styles the status and navigation bars in onCreate, then in onData hosts SettingFM in
 * acSettingLayout. The caller's "did" extra is passed on in a Bundle, and an empty string is used
 * when there is no intent.
 */
package com.belsato.hapseemate.ac

import android.graphics.Color
import android.os.Bundle

import com.belsato.hapseemate.R
import com.belsato.hapseemate.fm.me.SettingFM
import com.belsato.hapseemate.ui.other.BaseAC
import com.gyf.immersionbar.ImmersionBar

class SettingAC : BaseAC() {

    override fun onCreate() {
        setContentView(R.layout.ac_setting)
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColorInt(Color.parseColor("#2abda0"))
                .navigationBarColorInt(Color.BLACK)
                .autoDarkModeEnable(true)
                .init()
    }

    override fun onData() {
        val bundle = Bundle()
        bundle.putString("did", if (intent == null) "" else intent.getStringExtra("did"))

        loadRootFragment(R.id.acSettingLayout, SettingFM.newInstance(bundle))
    }
}
