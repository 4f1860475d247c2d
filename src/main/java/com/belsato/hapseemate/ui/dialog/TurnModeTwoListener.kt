/*
 * Click handler that switches the dialog view to mode 2.
 */
package com.belsato.hapseemate.ui.dialog

import android.view.View

internal class TurnModeTwoListener(private val owner: CloudDownloadNewDialog.CloudDownloadView) : View.OnClickListener {
    override fun onClick(v: View?) = owner.onTurnMode(2)
}
