/*
 * Hosts RegisterFM for changing the account and closes itself when a ChangeAccountClose event is
 * posted. The activity registers with EventBusBox in onCreate and unregisters in onDestroy, so
 * events reach it only during that span.
 */
package com.belsato.hapseemate.ac

import android.graphics.Color
import android.os.Bundle
import com.belsato.hapseemate.R
import com.belsato.hapseemate.fm.other.RegisterFM
import com.belsato.hapseemate.ui.other.BaseAC
import com.belsato.hapseemate.ui.other.fragmentation.ISupportFragment
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox
import com.belsato.own.app.Opera
import com.gyf.immersionbar.ImmersionBar
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ChangeAccountAC : BaseAC() {

    override fun onCreate() {
        setContentView(R.layout.ac_change_account)
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarColorInt(Color.parseColor("#2abda0"))
            .navigationBarColorInt(Color.BLACK)
            .init()
        EventBusBox.getDefault(this).register(this)
    }

    override fun onData(state: Bundle?) {
        // With no intent there is nothing to pass on, so the screen closes at once.
        if (intent == null) {
            finish()
            return
        }
        val mBundle = Bundle()
        // The register type defaults to 3 when the extra is missing. The account string is passed
        // on as is, null included.
        mBundle.putInt("bundle_default_register_type", intent.getIntExtra("bundle_default_register_type", 3))
        mBundle.putString("bundle_default_account", intent.getStringExtra("bundle_default_account"))
        loadRootFragment(R.id.acChangeAccountLayout, RegisterFM.newInstance(mBundle) as ISupportFragment)
    }

    override fun onDestroy() {
        EventBusBox.getDefault(this).unregister(this)
        super.onDestroy()
    }

    /**
     * The event is delivered on the main thread, so finish runs from there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChangeAccount(event: Opera.ChangeAccountClose) {
        finish()
    }

    override fun onData() {}
}
