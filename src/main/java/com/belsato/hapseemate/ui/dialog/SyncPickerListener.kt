/*
 * Resets the hour, minute and second records to match the time already held in nowCalendar, then
 * returns the view to mode 0.
 */
package com.belsato.hapseemate.ui.dialog

import android.view.View
import java.util.Calendar

internal class SyncPickerListener(private val owner: CloudDownloadNewDialog.CloudDownloadView) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The hours list is indexed by the offset from the start hour, so 10:00 with a start hour
        // of 8 selects hours[2].
        owner.owner.hourRecord = owner.owner.hours[owner.owner.nowCalendar.get(Calendar.HOUR_OF_DAY) -
                owner.owner.startCalendar.get(Calendar.HOUR_OF_DAY)]
        owner.owner.minuteRecord = owner.owner.minutes[owner.owner.nowCalendar.get(Calendar.MINUTE)]
        owner.owner.secondRecord = owner.owner.seconds[owner.owner.nowCalendar.get(Calendar.SECOND)]
        owner.onTurnMode(0)
    }
}
