/*
 * Hosts a SaveFMForReal fragment in the ac_picav container and passes it the bundle_default_id,
 * DID and FROM extras. It finishes itself when request code 1 returns result code 99.
 */
package com.belsato.hapseemate.ac

import android.content.Intent
import android.os.Bundle
import com.belsato.hapseemate.R
import com.belsato.hapseemate.fm.save.SaveFMForReal
import com.belsato.hapseemate.ui.other.BaseAC

class PicAVAC : BaseAC() {

    override fun onCreate() {
        setContentView(R.layout.ac_picav)
    }

    override fun onData(savedInstanceState: Bundle?) {
        val args = Bundle()
        // With no intent, each key gets an empty string.
        args.putString(
            "bundle_default_id",
            if (intent == null) "" else intent!!.getStringExtra("bundle_default_id")
        )
        args.putString("DID", if (intent == null) "" else intent!!.getStringExtra("DID"))
        args.putString("FROM", if (intent == null) "" else intent!!.getStringExtra("FROM"))

        loadRootFragment(R.id.acPicAvLayout, SaveFMForReal.newInstance(args))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (1 == requestCode && 99 == resultCode) {
            finish()
        }
    }
}
