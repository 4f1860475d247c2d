/*
 * Behaves the same as CameraHandlerUpdateDismissListener: a click dismisses the DialogNetUpdate
 * passed to the constructor.
 */
package com.belsato.hapseemate.fm.camera

import android.view.View
import com.belsato.hapseemate.ui.dialog.DialogNetUpdate

class CameraHandlerUpdateDismissListener2 : View.OnClickListener {
    private var dmesg: DialogNetUpdate
    constructor(dmesg: DialogNetUpdate){
        this.dmesg=dmesg
    }
    override fun onClick(v: View) {
        dmesg.dismissDialog()
    }
}
