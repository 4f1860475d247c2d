/*
 * Click listener bound to one DialogSingleButtonMesg. Tapping the view dismisses that dialog and
 * does nothing else, so any follow-up has to come from elsewhere.
 */
package com.belsato.hapseemate.fm.camera

import android.view.View
import com.belsato.hapseemate.ui.dialog.old.DialogSingleButtonMesg

class CheckHostStateDismissListener : View.OnClickListener {
    private var dialogSingleButtonMesg: DialogSingleButtonMesg
    constructor(dialogSingleButtonMesg: DialogSingleButtonMesg){
        this.dialogSingleButtonMesg=dialogSingleButtonMesg
    }

    override fun onClick(v: View) {
        dialogSingleButtonMesg.dismissDialog()
    }

}
