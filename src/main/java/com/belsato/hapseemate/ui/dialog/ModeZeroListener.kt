/*
 * Click handler that switches the dialog view back to mode 0.
 */
package com.belsato.hapseemate.ui.dialog

import android.view.View

internal class ModeZeroListener(private val owner: CloudDownloadNewDialog.CloudDownloadView) : View.OnClickListener {
    override fun onClick(v: View?) = owner.onTurnMode(0)
}
