/*
 * Sets the download length to 1 minute, shows the label at index 0 of durations, and returns the
 * view to mode 0.
 */
package com.belsato.hapseemate.ui.dialog

import android.view.View
import android.widget.TextView

internal class DurationOneListener(private val owner: CloudDownloadNewDialog.CloudDownloadView) : View.OnClickListener {
    override fun onClick(v: View?) {
        val view = owner.findViewById<TextView>(com.belsato.hapseemate.R.id.dlCloudDownloadLongContent)
        view.text = owner.owner.durations[0]
        owner.owner.duration = 1
        owner.onTurnMode(0)
    }
}
