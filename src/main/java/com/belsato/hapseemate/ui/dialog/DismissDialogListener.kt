/*
 * Closing handler that posts a RealCloudDownloadDialog event with both fields null on the
 * activity's event bus, then dismisses the dialog.
 */
package com.belsato.hapseemate.ui.dialog

import android.view.View
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox
import com.belsato.own.app.Opera

internal class DismissDialogListener(private val owner: CloudDownloadNewDialog.CloudDownloadView) :
        View.OnClickListener {
    override fun onClick(v: View?) {
        EventBusBox.getDefault(owner.owner.ac).post(Opera.RealCloudDownloadDialog(null, null,))
        owner.owner.dismiss()
    }
}
