/*
 * Hosts AccountFM as the root fragment and closes itself when a child screen returns a specific
 * result.
 */
package com.belsato.hapseemate.ac

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import com.belsato.hapseemate.R
import com.belsato.hapseemate.fm.me.AccountFM
import com.belsato.hapseemate.ui.other.BaseAC
import com.belsato.hapseemate.ui.other.fragmentation.ISupportFragment
import com.gyf.immersionbar.ImmersionBar

class AccountAC : BaseAC() {
    override fun onCreate() {
        setContentView(R.layout.ac_account)
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarColorInt(Color.parseColor("#2abda0")).navigationBarColorInt(Color.BLACK).autoDarkModeEnable(true).init()
    }

    override fun onData(state: Bundle?) {
        val bundle = Bundle()
        // bundle_default_id is passed through to the fragment, or an empty string when there is no
        // intent.
        bundle.putString("bundle_default_id", if (intent == null) "" else intent.getStringExtra("bundle_default_id"))
        loadRootFragment(R.id.acAccountLayout, AccountFM.newInstance(bundle) as ISupportFragment)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The activity closes only when request code 1 comes back with result code 99. Any other
        // result leaves it open.
        if (requestCode == 1 && resultCode == 99)
            finish()
    }
}
