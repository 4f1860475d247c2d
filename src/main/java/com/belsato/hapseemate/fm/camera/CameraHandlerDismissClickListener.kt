/*
 * Click listener that clears handler.fm.dmesgGG when tapped, and changes nothing when that field
 * is already null.
 */
package com.belsato.hapseemate.fm.camera

import android.view.View

class CameraHandlerDismissClickListener : View.OnClickListener {
    private var handler: CameraHandler

    constructor(handler: CameraHandler){
        this.handler=handler
    }
    override fun onClick(v: View) {
        if (handler.fm.dmesgGG != null) {
            handler.fm.dmesgGG = null
        }
    }
}
