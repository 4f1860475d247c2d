/*
 * Converts the selected hour, minute and second records into seconds since zeroTime, shows that
 * moment as HH:mm:ss and returns the view to mode 0.
 */
package com.belsato.hapseemate.ui.dialog

import android.view.View
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

internal class ApplyTimeListener(private val owner: CloudDownloadNewDialog.CloudDownloadView) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The hours list holds offsets from the start hour, so index 2 with a start hour of 8
        // gives hh = 10.
        val hh = owner.owner.hours.indexOf(owner.owner.hourRecord) + owner.owner.startCalendar.get(Calendar.HOUR_OF_DAY)
        val mm = owner.owner.minutes.indexOf(owner.owner.minuteRecord)
        val ss = owner.owner.seconds.indexOf(owner.owner.secondRecord)
        // Here now counts seconds from zeroTime; for example, 10:05:30 gives 36000 + 300 + 30 =
        // 36330.
        owner.owner.now = hh * 60 * 60 + mm * 60 + ss
        owner.owner.nowCalendar.timeInMillis = (owner.owner.zeroTime + owner.owner.now * 1000L)
        owner.findViewById<TextView>(com.belsato.hapseemate.R.id.dlCloudDownloadTimeContent)
                .text = SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(owner.owner.nowCalendar.time,)
        owner.onTurnMode(0)
    }
}
