/*
 * Screen that hosts the other-account login fragment, with a colored status bar and a black
 * navigation bar.
 */
package com.belsato.hapseemate.ac

import android.graphics.Color

import com.belsato.hapseemate.R
import com.belsato.hapseemate.fm.other.OtherLoginAccountFM
import com.belsato.hapseemate.ui.other.BaseAC
import com.gyf.immersionbar.ImmersionBar

class OtherLoginAccountAC:BaseAC() {
    override fun onCreate() {
        setContentView(R.layout.ac_other_login_account)
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarColorInt(Color.parseColor("#2abda0"))
            .navigationBarColorInt(Color.BLACK)
            .autoDarkModeEnable(true)
            .init()
    }

    override fun onData() {
        // Attaches a new fragment instance to the container in the layout set in onCreate.
        loadRootFragment(R.id.acOtherLoginAccontLayout, OtherLoginAccountFM.newInstance())
    }
}
