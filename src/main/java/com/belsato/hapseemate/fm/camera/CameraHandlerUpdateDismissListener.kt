/*
 * Click listener that dismisses the DialogNetUpdate given to its constructor, so each listener
 * serves exactly one dialog.
 */
package com.belsato.hapseemate.fm.camera

import android.view.View
import com.belsato.hapseemate.ui.dialog.DialogNetUpdate

class CameraHandlerUpdateDismissListener : View.OnClickListener {
    private var dmesg: DialogNetUpdate
    constructor(dmesg: DialogNetUpdate){
        this.dmesg=dmesg
    }
    override fun onClick(v: View) {
        dmesg.dismissDialog()
    }
}
