/*
 * Click listener for a single-button dialog. It first dismisses the dialog, then logs out through
 * Util.logout using the activity from the NetHandler's fm. ShareAddHandler performs the same two
 * steps inline when a token has expired.
 */
package com.belsato.hapseemate.fm.camera

import android.view.View
import com.belsato.hapseemate.ui.dialog.old.DialogSingleButtonMesg
import com.belsato.own.box.Util

class NetHandlerLogoutListener : View.OnClickListener {
    private var handler: NetHandler
    private var dialogSingleButtonMesg: DialogSingleButtonMesg
    constructor(handler: NetHandler,dialogSingleButtonMesg: DialogSingleButtonMesg){
        this.handler=handler
        this.dialogSingleButtonMesg=dialogSingleButtonMesg
    }
    override fun onClick(v: View) {
        dialogSingleButtonMesg.dismissDialog()
        Util.logout(handler.fm.get_mActivity())
    }

}
