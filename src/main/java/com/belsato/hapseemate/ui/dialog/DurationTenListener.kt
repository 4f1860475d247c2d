/*
 * Sets the download length to 10 minutes, shows the label at index 3 of durations, and returns the
 * view to mode 0.
 */
package com.belsato.hapseemate.ui.dialog

import android.view.View
import android.widget.TextView

internal class DurationTenListener(private val owner: CloudDownloadNewDialog.CloudDownloadView) : View.OnClickListener {
    override fun onClick(v: View?) {
        val view = owner.findViewById<TextView>(com.belsato.hapseemate.R.id.dlCloudDownloadLongContent,)
        view.text = owner.owner.durations[3]
        owner.owner.duration = 10
        owner.onTurnMode(0)
    }
}
