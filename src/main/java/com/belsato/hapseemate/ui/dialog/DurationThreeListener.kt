/*
 * Sets the download length to 3 minutes, shows the label at index 1 of durations, and returns the
 * view to mode 0.
 */
package com.belsato.hapseemate.ui.dialog

import android.view.View
import android.widget.TextView

internal class DurationThreeListener(private val owner: CloudDownloadNewDialog.CloudDownloadView) : View.OnClickListener {
    override fun onClick(v: View?) {
        val view = owner.findViewById<TextView>(com.belsato.hapseemate.R.id.dlCloudDownloadLongContent,)
        view.text = owner.owner.durations[1]
        owner.owner.duration = 3
        owner.onTurnMode(0)
    }
}
