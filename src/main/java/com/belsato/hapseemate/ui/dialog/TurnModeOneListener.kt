/*
 * Click handler that switches the dialog view to mode 1.
 */
package com.belsato.hapseemate.ui.dialog

import android.view.View

internal class TurnModeOneListener(private val owner: CloudDownloadNewDialog.CloudDownloadView) : View.OnClickListener {
    override fun onClick(v: View?) = owner.onTurnMode(1)
}
