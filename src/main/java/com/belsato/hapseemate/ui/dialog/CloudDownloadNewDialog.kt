/*
 * Shows a full-screen modal dialog where the user picks a start time and a length before a cloud
 * download for one day. The constructor turns the day string into a local midnight, turns the
 * second offsets now, start and end into calendars, builds the label lists, and shows the dialog
 * at once. CloudDownloadView switches one layout between three panels: a summary with Yes and No,
 * three wheels for hour, minute and second, and a list of four lengths. The wheels and their
 * adapters share the label records hourRecord, minuteRecord and secondRecord, and the adapters
 * narrow their ranges at the boundary hours and minutes. Yes on the summary passes the dialog to
 * OnDownloadTask on a background thread, while No and Back post an event with null fields and
 * dismiss.
 */
package com.belsato.hapseemate.ui.dialog

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Color
import android.view.KeyEvent
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import com.belsato.hapseemate.R
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox
import com.belsato.hapseemate.ui.other.picker.WheelAdapter
import com.belsato.hapseemate.ui.other.picker.WheelPicker
import com.belsato.own.app.Opera
import com.belsato.own.box.DateUtils
import com.belsato.own.box.tool.gone
import com.belsato.own.box.tool.visible
import com.belsato.own.md.net.CloudTsBean
import com.tutk.IOTC.AVIOCTRLDEFs
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.textResource

/**
 * Works on one day, queryDate, where now, start and end are seconds after that day's local
 * midnight: the preset time, the earliest allowed time and the latest allowed time. The hour of
 * now must lie between the hour of start and the hour of end, because hourRecord indexes hours by
 * that hour difference and throws otherwise. Implementing OnKeyListener lets the dialog handle
 * Back itself, since setCancelable(false) blocks the default cancel.
 */
class CloudDownloadNewDialog(val ac: Activity, internal val collect: List<AVIOCTRLDEFs.SAvEvent>, val tsList: List<CloudTsBean>, val did: String, val channel: String, val queryDate: String, var now: Int, start: Int, end: Int): DialogInterface.OnKeyListener {

    private val year = DateUtils.getYear(queryDate)
    private val month = DateUtils.getMonth(queryDate)
    private val day = DateUtils.getDay(queryDate)
    /**
     * Midnight of queryDate in local time. Calendar months start at 0, so the month from DateUtils
     * is treated as 1-based. set() keeps the current milliseconds, and the div and times by 1000
     * drop them: ...12345678 becomes ...12345000, so offsets added later land on whole seconds.
     */
    internal val zeroTime = Calendar.getInstance().apply { set(year, month - 1, day, 0, 0, 0) }.timeInMillis.div(1000).times(1000)
    /**
     * start and end are second offsets, and times(1000L) turns them into Long milliseconds before
     * they are added to midnight. For example, start 30615 gives 08:30:15.
     */
    private val startCalendar = Calendar.getInstance().apply { timeInMillis = start.times(1000L).plus(zeroTime) }
    private val endCalendar = Calendar.getInstance().apply { timeInMillis = end.times(1000L).plus(zeroTime) }
    private val durations by lazy {
        // Four labels for the length options, in the order 1, 3, 5, 10. Each click listener sets
        // duration to the number at the same index, so both orders must match.
        arrayOfNulls<String>(4).apply {
            val content = ac.getString(R.string.dl_cloud_download_long_content)
            set(0, String.format(content, 1))
            set(1, String.format(content, 3))
            set(2, String.format(content, 5))
            set(3, String.format(content, 10))
        }
    }
    private val hours by lazy {
        // One label for each hour from the hour of start to the hour of end, both included, so
        // index i stands for hour startHour + i. For example, start 08:30:15 and end 10:05:40 give
        // labels for 8, 9 and 10.
        arrayListOf<String>().apply {
            val hour0 = startCalendar.get(Calendar.HOUR_OF_DAY)
            val hour1 = endCalendar.get(Calendar.HOUR_OF_DAY)
            val content = ac.getString(R.string.dl_cloud_download_hour)
            for (i in 0 until 24) {
                if (hour0 <= i && i <= hour1) {
                    add(String.format(content, i))
                }
            }
        }
    }
    private val minutes by lazy {
        // Sixty labels where the index equals the minute. The code turns a label back into its
        // number with indexOf.
        arrayListOf<String>().apply {
            val content = ac.getString(R.string.dl_cloud_download_minute)
            for (i in 0 until 60) {
                add(String.format(content, i))
            }
        }
    }
    private val seconds by lazy {
        // Same as minutes, for seconds 0 to 59.
        arrayListOf<String>().apply {
            val content = ac.getString(R.string.dl_cloud_download_second)
            for (i in 0 until 60) {
                add(String.format(content, i))
            }
        }
    }
    /**
     * These are lazy, so each adapter is built when the view first calls setAdapter. The minute
     * and second adapters copy their lists at that moment.
     */
    private val hourAdapter by lazy { HourAdapter() }
    private val minuteAdapter by lazy { MinuteAdapter() }
    private val secondAdapter by lazy { SecondAdapter() }

    /**
     * The chosen length, one of 1, 3, 5 or 10. It starts at 1 to match durations[0], which the
     * summary shows first.
     */
    internal var duration = 1
    /**
     * The confirmed start time. It changes only when the start-time panel is confirmed, and that
     * panel's No button rebuilds the records from it.
     */
    private var nowCalendar = Calendar.getInstance().apply { timeInMillis = zeroTime.plus(now.times(1000L)) }
    /**
     * The current wheel choices, kept as label strings, not numbers. The hour label is found by
     * its offset from start: now at 09:12:03 with start at 08:30:15 picks hours[1].
     */
    private var hourRecord = hours[nowCalendar.get(Calendar.HOUR_OF_DAY) - startCalendar.get(Calendar.HOUR_OF_DAY)]
    private var minuteRecord = minutes[nowCalendar.get(Calendar.MINUTE)]
    private var secondRecord = seconds[nowCalendar.get(Calendar.SECOND)]

    /**
     * Declared after every field the view reads in its init, because CloudDownloadView is built
     * here and would see unset fields if this came earlier. The dialog is not cancelable, so Back
     * reaches only onKey.
     */
    private val dialog = AlertDialog.Builder(ac, R.style.ThemeDialogCustom1).apply {
        setOnKeyListener(this@CloudDownloadNewDialog)
        setCancelable(false)
        setView(CloudDownloadView(ac))
    }.create().apply { window?.let {
        // Clears the window background and padding and stretches it to the whole screen, so only
        // the inflated layout is seen.
        it.decorView.run {
            setBackgroundColor(Color.TRANSPARENT)
            setPadding(0, 0, 0, 0)
        }
        it.attributes = it.attributes.apply {
            width = LinearLayout.LayoutParams.MATCH_PARENT
            height = LinearLayout.LayoutParams.MATCH_PARENT
        }
    }
    }

    init {
        // Building the object shows the dialog, so callers need no separate call.
        show()
    }

    override fun onKey(dialogInterface: DialogInterface, keyCode: Int, keyEvent: KeyEvent): Boolean {
        // Acts only on the down event of Back, so the matching up event falls through to false. It
        // posts the same null-field event as No before dismissing and returns true to consume the
        // key. Every other key returns false and gets the default handling.
        return if (keyEvent.action == KeyEvent.ACTION_DOWN && keyEvent.keyCode == KeyEvent.KEYCODE_BACK) {
            EventBusBox.getDefault(ac).post(Opera.RealCloudDownloadDialog(null, null))
            dismiss()
            true
        } else {
            false
        }
    }

    fun show(){
        // If show() throws, the code falls back to hide(). If that throws too, the dialog is made
        // cancelable, so Back can still close it.
        try {
            dialog.show()
        } catch (e: Exception) {
            try {
                dialog.hide()
            } catch (e: Exception) {
                dialog.setCancelable(true)
            }
        }
    }

    fun dismiss(){
        // Same fallback chain as show(): dismiss, then hide, then make the dialog cancelable.
        try {
            dialog.dismiss()
        } catch (e: Exception) {
            try {
                dialog.hide()
            } catch (e: Exception) {
                dialog.setCancelable(true)
            }
        }
    }

    /**
     * The dialog's content. It inflates the layout, fills the summary texts, wires the buttons and
     * wheels, and listens to all three wheels.
     */
    inner class CloudDownloadView(context: Context): RelativeLayout(context), WheelPicker.OnValueChangeListener {
        init {
            LayoutInflater.from(context).inflate(R.layout.dl_cloud_download, this)
            // The summary starts with the query day, now as HH:mm:ss, and the first length,
            // matching duration = 1.
            findViewById<TextView>(R.id.dlCloudDownloadQuery).text = String.format(context.getString(R.string.dl_cloud_download_query), queryDate)
            findViewById<TextView>(R.id.dlCloudDownloadTimeContent).text = SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(nowCalendar.time)
            findViewById<TextView>(R.id.dlCloudDownloadLongContent).text = durations[0]
            findViewById<TextView>(R.id.dlCloudDownloadTimeOne).text = durations[0]
            findViewById<TextView>(R.id.dlCloudDownloadTimeThree).text = durations[1]
            findViewById<TextView>(R.id.dlCloudDownloadTimeFive).text = durations[2]
            findViewById<TextView>(R.id.dlCloudDownloadTimeTen).text = durations[3]

            // In landscape the layout gets fixed margins and paddings in pixels. Each cast names
            // the LayoutParams type of that view's parent, so moving a view into another kind of
            // parent in the layout would throw ClassCastException here.
            if (context.getResources().getConfiguration().orientation  == Configuration.ORIENTATION_LANDSCAPE){
                findViewById<ScrollView>(R.id.dl_scroll).layoutParams = (findViewById<ScrollView>(R.id.dl_scroll).layoutParams as FrameLayout.LayoutParams).apply {
                    leftMargin = 600
                    rightMargin = 600
                    bottomMargin = 38
                }
                findViewById<TextView>(R.id.dlCloudDownloadTitle).layoutParams = (findViewById<TextView>(R.id.dlCloudDownloadTitle).layoutParams as LinearLayout.LayoutParams).apply {
                    topMargin = 30
                }
                findViewById<TextView>(R.id.dlCloudDownloadTime).setPadding(100, 25, 20, 25)
                findViewById<TextView>(R.id.dlCloudDownloadLong).setPadding(100, 25, 20, 25)
                findViewById<TextView>(R.id.dlCloudDownloadNo).layoutParams = (findViewById<TextView>(R.id.dlCloudDownloadNo).layoutParams as LinearLayout.LayoutParams).apply {
                    bottomMargin = 30
                    topMargin = 30
                }
                findViewById<TextView>(R.id.dlCloudDownloadNo).setPadding(100, 25, 100, 25)
                findViewById<TextView>(R.id.dlCloudDownloadYes).layoutParams = (findViewById<TextView>(R.id.dlCloudDownloadYes).layoutParams as LinearLayout.LayoutParams).apply {
                    bottomMargin = 20
                    topMargin = 50
                }
                findViewById<TextView>(R.id.dlCloudDownloadYes).setPadding(100, 25, 100, 25)
                findViewById<LinearLayout>(R.id.ll_doThings).layoutParams = (findViewById<LinearLayout>(R.id.ll_doThings).layoutParams as LinearLayout.LayoutParams).apply {
                    bottomMargin = 0
                    topMargin = 10
                }
                findViewById<ConstraintLayout>(R.id.dlCloudDownloadPickerLayout).layoutParams = (findViewById<ConstraintLayout>(R.id.dlCloudDownloadPickerLayout).layoutParams as LinearLayout.LayoutParams).apply {
                    height = 450
                }
                findViewById<TextView>(R.id.dlCloudDownloadTimeOne).setPadding(0, 25, 0, 25)
                findViewById<TextView>(R.id.dlCloudDownloadTimeThree).setPadding(0, 25, 0, 25)
                findViewById<TextView>(R.id.dlCloudDownloadTimeFive).setPadding(0, 25, 0, 25)
                findViewById<TextView>(R.id.dlCloudDownloadTimeTen).setPadding(0, 25, 0, 25)
            }

            // Each length option stores its number, shows its label on the summary and returns to
            // the summary panel. Yes is hidden in the length panel, so these clicks are how a
            // length is picked.
            findViewById<TextView>(R.id.dlCloudDownloadTimeOne).setOnClickListener {
                findViewById<TextView>(R.id.dlCloudDownloadLongContent).text = durations[0]
                duration = 1
                onTurnMode(MODE.全部)
            }

            findViewById<TextView>(R.id.dlCloudDownloadTimeThree).setOnClickListener {
                findViewById<TextView>(R.id.dlCloudDownloadLongContent).text = durations[1]
                duration = 3
                onTurnMode(MODE.全部)
            }

            findViewById<TextView>(R.id.dlCloudDownloadTimeFive).setOnClickListener {
                findViewById<TextView>(R.id.dlCloudDownloadLongContent).text = durations[2]
                duration = 5
                onTurnMode(MODE.全部)
            }

            findViewById<TextView>(R.id.dlCloudDownloadTimeTen).setOnClickListener {
                findViewById<TextView>(R.id.dlCloudDownloadLongContent).text = durations[3]
                duration = 10
                onTurnMode(MODE.全部)
            }

            // The wheels read their labels through the adapters, and this view receives every
            // value change.
            findViewById<WheelPicker>(R.id.dlCloudDownloadHourPicker).setAdapter(hourAdapter)
            findViewById<WheelPicker>(R.id.dlCloudDownloadMinutePicker).setAdapter(minuteAdapter)
            findViewById<WheelPicker>(R.id.dlCloudDownloadSecondPicker).setAdapter(secondAdapter)
            findViewById<WheelPicker>(R.id.dlCloudDownloadHourPicker).setOnValueChangeListener(this)
            findViewById<WheelPicker>(R.id.dlCloudDownloadMinutePicker).setOnValueChangeListener(this)
            findViewById<WheelPicker>(R.id.dlCloudDownloadSecondPicker).setOnValueChangeListener(this)

            findViewById<TextView>(R.id.dlCloudDownloadTime).setOnClickListener {
                onTurnMode(MODE.开始时间)
            }

            findViewById<TextView>(R.id.dlCloudDownloadLong).setOnClickListener {
                onTurnMode(MODE.时长)
            }

            // These Yes and No handlers last only until the first onTurnMode call. The summary
            // branch there sets the same two handlers again after the other panels have replaced
            // them.
            findViewById<TextView>(R.id.dlCloudDownloadYes).setOnClickListener {
                onDownload()
            }

            findViewById<TextView>(R.id.dlCloudDownloadNo).setOnClickListener {
                EventBusBox.getDefault(ac).post(Opera.RealCloudDownloadDialog(null, null))
                dismiss()
            }

        }

        /**
         * Keeps the three records in step with the wheels and narrows the lower wheels when a
         * boundary hour or minute is reached. Blank labels, which the adapters give for positions
         * outside their range, arrive as an empty string and are ignored.
         */
        override fun onValueChange(picker: WheelPicker, oldVal: String, newVal: String) {
            if(newVal == "") {
                return
            }
            when(picker.id) {
                findViewById<WheelPicker>(R.id.dlCloudDownloadHourPicker).id -> {
                    // With only one hour there is nothing to switch, so the ranges stay as
                    // onCountTime set them.
                    if (hours.size > 1) {
                        hourRecord = newVal
                        when {
                            // Moving onto the first hour cuts off the minutes before the minute of
                            // start. If the recorded minute is at or before that bound, it is
                            // lifted to it and the seconds are cut at the second of start as well.
                            // For example, start 08:30:15 and record 08:10:05: minute 10 becomes
                            // 30 and second 5 becomes 15, giving 08:30:15. Otherwise the seconds
                            // get their full range back.
                            newVal == hours.first() -> if(oldVal != newVal){
                                minuteAdapter.onCount(true, false)
                                onMinuteInit()
                                minutes.indexOf(minuteRecord).let {
                                    if (it <= minuteAdapter.startNum) {
                                        minuteRecord = minutes[minuteAdapter.startNum]
                                        findViewById<WheelPicker>(R.id.dlCloudDownloadMinutePicker).scrollTo(minuteAdapter.startNum)
                                        secondAdapter.onCount(true, false)
                                        onSecondInit()
                                        seconds.indexOf(secondRecord).let { second ->
                                            if (second < secondAdapter.startNum) {
                                                secondRecord = seconds[secondAdapter.startNum]
                                                findViewById<WheelPicker>(R.id.dlCloudDownloadSecondPicker).scrollTo(secondAdapter.startNum)
                                            } else {
                                                findViewById<WheelPicker>(R.id.dlCloudDownloadSecondPicker).scrollTo(second)
                                            }
                                        }
                                    }else{
                                        findViewById<WheelPicker>(R.id.dlCloudDownloadMinutePicker).scrollTo(it)
                                        secondAdapter.onCount(false, false)
                                        onSecondInit()
                                        seconds.indexOf(secondRecord).let { second ->
                                            findViewById<WheelPicker>(R.id.dlCloudDownloadSecondPicker).scrollTo(second)
                                        }
                                    }
                                }
                            }
                            // Mirror of the first-hour case for the last hour. Minutes after the
                            // minute of end are cut, and a recorded minute at or past that bound
                            // is lowered to it, with the seconds cut at the second of end. For
                            // example, end 10:05:40 and record 10:50:55 give 10:05:40.
                            newVal == hours.last() -> if(oldVal != newVal){
                                minuteAdapter.onCount(false, true)
                                onMinuteInit()
                                minutes.indexOf(minuteRecord).let {
                                    if (it >= minuteAdapter.endNum) {
                                        minuteRecord = minutes[minuteAdapter.endNum]
                                        findViewById<WheelPicker>(R.id.dlCloudDownloadMinutePicker).scrollTo(minuteAdapter.endNum)
                                        secondAdapter.onCount(false, true)
                                        onSecondInit()
                                        seconds.indexOf(secondRecord).let { second ->
                                            if (second > secondAdapter.endNum) {
                                                secondRecord = seconds[secondAdapter.endNum]
                                                findViewById<WheelPicker>(R.id.dlCloudDownloadSecondPicker).scrollTo(secondAdapter.endNum)
                                            } else {
                                                findViewById<WheelPicker>(R.id.dlCloudDownloadSecondPicker).scrollTo(second)
                                            }
                                        }
                                    }else{
                                        findViewById<WheelPicker>(R.id.dlCloudDownloadMinutePicker).scrollTo(it)
                                        secondAdapter.onCount(false, false)
                                        onSecondInit()
                                        seconds.indexOf(secondRecord).let { second ->
                                            findViewById<WheelPicker>(R.id.dlCloudDownloadSecondPicker).scrollTo(second)
                                        }
                                    }
                                }
                            }
                            else -> if(oldVal == hours.first() || oldVal == hours.last()){
                                // Leaving a boundary hour for a middle one restores the full
                                // minute and second ranges and scrolls both wheels back to the
                                // records. Moving between middle hours needs no change.
                                minuteAdapter.onCount(false, false)
                                onMinuteInit()
                                findViewById<WheelPicker>(R.id.dlCloudDownloadMinutePicker).scrollTo(minutes.indexOf(minuteRecord))
                                secondAdapter.onCount(false, false)
                                onSecondInit()
                                findViewById<WheelPicker>(R.id.dlCloudDownloadSecondPicker).scrollTo(seconds.indexOf(secondRecord))
                            }
                        }
                    }
                }
                findViewById<WheelPicker>(R.id.dlCloudDownloadMinutePicker).id -> {
                    // When the minute range holds a single minute, there is no other minute to
                    // pick.
                    if (minuteAdapter.endNum != minuteAdapter.startNum) {
                        minuteRecord = newVal
                        when {
                            // The first minute of the first hour cuts the seconds below the second
                            // of start and lifts the record if needed. For example, with start
                            // 08:30:15, picking minute 30 with a recorded second of 5 gives 15.
                            newVal == minutes[minuteAdapter.startNum] && hourRecord  == hours.first() -> if(oldVal != newVal){
                                secondAdapter.onCount(true, false)
                                onSecondInit()
                                seconds.indexOf(secondRecord).let { second ->
                                    if (second < secondAdapter.startNum) {
                                        secondRecord = seconds[secondAdapter.startNum]
                                        findViewById<WheelPicker>(R.id.dlCloudDownloadSecondPicker).scrollTo(secondAdapter.startNum)
                                    } else {
                                        findViewById<WheelPicker>(R.id.dlCloudDownloadSecondPicker).scrollTo(second)
                                    }
                                }
                            }
                            // The last minute of the last hour cuts the seconds above the second
                            // of end and lowers the record if needed.
                            newVal == minutes[minuteAdapter.endNum] && hourRecord  == hours.last() -> if(oldVal != newVal){
                                secondAdapter.onCount(false, true)
                                onSecondInit()
                                seconds.indexOf(secondRecord).let { second ->
                                    if (second > secondAdapter.endNum) {
                                        secondRecord = seconds[secondAdapter.endNum]
                                        findViewById<WheelPicker>(R.id.dlCloudDownloadSecondPicker).scrollTo(secondAdapter.endNum)
                                    } else {
                                        findViewById<WheelPicker>(R.id.dlCloudDownloadSecondPicker).scrollTo(second)
                                    }
                                }
                            }
                            else -> if(oldVal == minutes[minuteAdapter.startNum] || oldVal == minutes[minuteAdapter.endNum]){
                                // Leaving a minute at either end of the range gives the seconds
                                // their full range back, scrolled to the recorded second.
                                secondAdapter.onCount(false, false)
                                onSecondInit()
                                findViewById<WheelPicker>(R.id.dlCloudDownloadSecondPicker).scrollTo(seconds.indexOf(secondRecord))
                            }
                        }
                    }
                }
                findViewById<WheelPicker>(R.id.dlCloudDownloadSecondPicker).id -> {
                    // Seconds bound no other wheel, so only the record changes.
                    secondRecord = newVal
                }
            }
        }

        /**
         * Switches the one dialog between panels by showing and hiding layouts and by rebinding
         * Yes and No, whose meaning differs per panel. turn takes a MODE value.
         */
        private fun onTurnMode(turn: Int){
            when (turn) {
                // Summary panel: Yes starts the download and No cancels the whole dialog. The
                // handlers are set again because the other two panels replace them.
                MODE.全部 -> {
                    findViewById<TextView>(R.id.dlCloudDownloadTitle).textResource = R.string.dl_cloud_download_title
                    findViewById<LinearLayout>(R.id.dlCloudDownloadDurationLayout).gone()
                    findViewById<ConstraintLayout>(R.id.dlCloudDownloadPickerLayout).gone()
                    findViewById<ConstraintLayout>(R.id.dlCloudDownloadAllLayout).visible()
                    findViewById<TextView>(R.id.dlCloudDownloadYes).visible()
                    findViewById<TextView>(R.id.dlCloudDownloadYes).textResource = R.string.dl_cloud_download_yes
                    findViewById<TextView>(R.id.dlCloudDownloadYes).setOnClickListener {
                        onDownload()
                    }
                    findViewById<TextView>(R.id.dlCloudDownloadNo).setOnClickListener {
                        EventBusBox.getDefault(ac).post(Opera.RealCloudDownloadDialog(null, null))
                        dismiss()
                    }
                }
                // Start-time panel: onCountTime first lines the wheels up with the records.
                MODE.开始时间 -> {
                    findViewById<TextView>(R.id.dlCloudDownloadTitle).textResource = R.string.dl_cloud_download_time
                    findViewById<ConstraintLayout>(R.id.dlCloudDownloadAllLayout).gone()
                    findViewById<ConstraintLayout>(R.id.dlCloudDownloadPickerLayout).visible()
                    findViewById<TextView>(R.id.dlCloudDownloadYes).textResource = R.string.hint_yes
                    onCountTime()

                    findViewById<TextView>(R.id.dlCloudDownloadYes).setOnClickListener {
                        // Turns the records back into seconds after midnight: (hour index + start
                        // hour) × 3600 + minute × 60 + second. For example, index 1, start hour 8,
                        // minute 30 and second 15 give 9×3600 + 1800 + 15 = 34215, which is
                        // 09:30:15.
                        now = hours.indexOf(hourRecord).plus(startCalendar.get(Calendar.HOUR_OF_DAY)).times(3600) + minutes.indexOf(minuteRecord).times(60) + seconds.indexOf(secondRecord)
                        nowCalendar.timeInMillis = zeroTime.plus(now.times(1000L))
                        findViewById<TextView>(R.id.dlCloudDownloadTimeContent).text = SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(nowCalendar.time)
                        onTurnMode(MODE.全部)
                    }

                    findViewById<TextView>(R.id.dlCloudDownloadNo).setOnClickListener {
                        // Cancel rebuilds the records from nowCalendar and drops the wheel moves,
                        // so the next time the panel opens it starts from the confirmed time.
                        hourRecord = hours[nowCalendar.get(Calendar.HOUR_OF_DAY) - startCalendar.get(Calendar.HOUR_OF_DAY)]
                        minuteRecord = minutes[nowCalendar.get(Calendar.MINUTE)]
                        secondRecord = seconds[nowCalendar.get(Calendar.SECOND)]
                        onTurnMode(MODE.全部)
                    }
                }
                MODE.时长 -> {
                    // Length panel: Yes is hidden, so either a length option or No leads back to
                    // the summary. The summary branch makes Yes visible again.
                    findViewById<TextView>(R.id.dlCloudDownloadTitle).textResource = R.string.dl_cloud_download_long
                    findViewById<ConstraintLayout>(R.id.dlCloudDownloadAllLayout).gone()
                    findViewById<ConstraintLayout>(R.id.dlCloudDownloadPickerLayout).gone()
                    findViewById<TextView>(R.id.dlCloudDownloadYes).gone()
                    findViewById<LinearLayout>(R.id.dlCloudDownloadDurationLayout).visible()

                    findViewById<TextView>(R.id.dlCloudDownloadNo).setOnClickListener {
                        onTurnMode(MODE.全部)
                    }
                }
            }
        }

        private fun onDownload(){
            // OnDownloadTask runs on a background thread with this dialog as its receiver. It holds
            // the dialog itself, so now and duration are as they stand when Yes is pressed.
            doAsync(task = OnDownloadTask(this@CloudDownloadNewDialog))
        }

        /**
         * Copies the adapter's current startNum and endNum into the minute wheel and redraws it.
         * Call it after onCount, or the wheel keeps its old bounds.
         */
        private fun onMinuteInit(){
            findViewById<WheelPicker>(R.id.dlCloudDownloadMinutePicker).setMin(minuteAdapter.startNum)
            findViewById<WheelPicker>(R.id.dlCloudDownloadMinutePicker).setMax(minuteAdapter.endNum)
            findViewById<WheelPicker>(R.id.dlCloudDownloadMinutePicker).invalidate()
        }

        /**
         * Same as onMinuteInit, for the second wheel and its adapter.
         */
        private fun onSecondInit(){
            findViewById<WheelPicker>(R.id.dlCloudDownloadSecondPicker).setMin(secondAdapter.startNum)
            findViewById<WheelPicker>(R.id.dlCloudDownloadSecondPicker).setMax(secondAdapter.endNum)
            findViewById<WheelPicker>(R.id.dlCloudDownloadSecondPicker).invalidate()
        }

        /**
         * Lines all three wheels up with the records when the start-time panel opens. It applies
         * the same narrowing as onValueChange, but it runs unconditionally because there is no old
         * value to compare.
         */
        private fun onCountTime(){
            // With one hour, the minutes are cut at both the minute of start and the minute of
            // end. If that leaves a single minute, the seconds are cut at both ends too. In this
            // branch clamping moves only the second wheel, not secondRecord.
            if (hours.size == 1) {
                findViewById<WheelPicker>(R.id.dlCloudDownloadHourPicker).scrollTo(0)
                minuteAdapter.onCount(true, true)
                onMinuteInit()
                if (minuteAdapter.endNum == minuteAdapter.startNum) {
                    findViewById<WheelPicker>(R.id.dlCloudDownloadMinutePicker).scrollTo(0)
                    secondAdapter.onCount(true, true)
                    onSecondInit()
                    findViewById<WheelPicker>(R.id.dlCloudDownloadSecondPicker).scrollToValue(secondRecord)
                } else {
                    minutes.indexOf(minuteRecord).let {
                        // A recorded minute at or before the minute of start is lifted to that
                        // bound, and the seconds are cut below the second of start.
                        if (it <= minuteAdapter.startNum) {
                            minuteRecord = minutes[minuteAdapter.startNum]
                            findViewById<WheelPicker>(R.id.dlCloudDownloadMinutePicker).scrollTo(minuteAdapter.startNum)
                            secondAdapter.onCount(true, false)
                            onSecondInit()
                            seconds.indexOf(secondRecord).let { second ->
                                if (second < secondAdapter.startNum) {
                                    findViewById<WheelPicker>(R.id.dlCloudDownloadSecondPicker).scrollTo(secondAdapter.startNum)
                                } else if (second > secondAdapter.endNum) {
                                    findViewById<WheelPicker>(R.id.dlCloudDownloadSecondPicker).scrollTo(secondAdapter.endNum)
                                } else {
                                    findViewById<WheelPicker>(R.id.dlCloudDownloadSecondPicker).scrollTo(second)
                                }
                            }
                        }else{
                            // A recorded minute at or after the minute of end is lowered to that
                            // bound, and the seconds are cut above the second of end.
                            if (it >= minuteAdapter.endNum) {
                                minuteRecord = minutes[minuteAdapter.endNum]
                                findViewById<WheelPicker>(R.id.dlCloudDownloadMinutePicker).scrollTo(minuteAdapter.endNum)
                                secondAdapter.onCount(false, true)
                                onSecondInit()
                                seconds.indexOf(secondRecord).let { second ->
                                    if (second < secondAdapter.startNum) {
                                        findViewById<WheelPicker>(R.id.dlCloudDownloadSecondPicker).scrollTo(secondAdapter.startNum)
                                    } else if (second > secondAdapter.endNum){
                                        findViewById<WheelPicker>(R.id.dlCloudDownloadSecondPicker).scrollTo(secondAdapter.endNum)
                                    } else{
                                        findViewById<WheelPicker>(R.id.dlCloudDownloadSecondPicker).scrollTo(second)
                                    }
                                }
                            }else{
                                // A minute strictly inside the range leaves the seconds free.
                                findViewById<WheelPicker>(R.id.dlCloudDownloadMinutePicker).scrollTo(it)
                                secondAdapter.onCount(false, false)
                                onSecondInit()
                                seconds.indexOf(secondRecord).let { second ->
                                    findViewById<WheelPicker>(R.id.dlCloudDownloadSecondPicker).scrollTo(second)
                                }
                            }
                        }
                    }
                }
            } else {
                // With several hours, the hour wheel is set to the record by value. The hour in
                // the record then decides the narrowing, in the same way as onValueChange.
                findViewById<WheelPicker>(R.id.dlCloudDownloadHourPicker).scrollToValue(hourRecord)
                when {
                    hourRecord == hours.first() -> {
                        minuteAdapter.onCount(true, false)
                        onMinuteInit()
                        minutes.indexOf(minuteRecord).let {
                            if (it <= minuteAdapter.startNum) {
                                minuteRecord = minutes[minuteAdapter.startNum]
                                findViewById<WheelPicker>(R.id.dlCloudDownloadMinutePicker).scrollTo(minuteAdapter.startNum)
                                secondAdapter.onCount(true, false)
                                onSecondInit()
                                seconds.indexOf(secondRecord).let { second ->
                                    if (second < secondAdapter.startNum) {
                                        secondRecord = seconds[secondAdapter.startNum]
                                        findViewById<WheelPicker>(R.id.dlCloudDownloadSecondPicker).scrollTo(secondAdapter.startNum)
                                    } else {
                                        findViewById<WheelPicker>(R.id.dlCloudDownloadSecondPicker).scrollTo(second)
                                    }
                                }
                            }else{
                                findViewById<WheelPicker>(R.id.dlCloudDownloadMinutePicker).scrollTo(it)
                                secondAdapter.onCount(false, false)
                                onSecondInit()
                                seconds.indexOf(secondRecord).let { second ->
                                    findViewById<WheelPicker>(R.id.dlCloudDownloadSecondPicker).scrollTo(second)
                                }
                            }
                        }
                    }
                    hourRecord == hours.last() -> {
                        minuteAdapter.onCount(false, true)
                        onMinuteInit()
                        minutes.indexOf(minuteRecord).let {
                            if (it >= minuteAdapter.endNum) {
                                minuteRecord = minutes[minuteAdapter.endNum]
                                findViewById<WheelPicker>(R.id.dlCloudDownloadMinutePicker).scrollTo(minuteAdapter.endNum)
                                secondAdapter.onCount(false, true)
                                onSecondInit()
                                seconds.indexOf(secondRecord).let { second ->
                                    if (second > secondAdapter.endNum) {
                                        secondRecord = seconds[secondAdapter.endNum]
                                        findViewById<WheelPicker>(R.id.dlCloudDownloadSecondPicker).scrollTo(secondAdapter.endNum)
                                    } else {
                                        findViewById<WheelPicker>(R.id.dlCloudDownloadSecondPicker).scrollTo(second)
                                    }
                                }
                            }else{
                                findViewById<WheelPicker>(R.id.dlCloudDownloadMinutePicker).scrollTo(it)
                                secondAdapter.onCount(false, false)
                                onSecondInit()
                                seconds.indexOf(secondRecord).let { second ->
                                    findViewById<WheelPicker>(R.id.dlCloudDownloadSecondPicker).scrollTo(second)
                                }
                            }
                        }
                    }
                    else -> {
                        // A middle hour needs no narrowing.
                        minuteAdapter.onCount(false, false)
                        onMinuteInit()
                        findViewById<WheelPicker>(R.id.dlCloudDownloadMinutePicker).scrollTo(minutes.indexOf(minuteRecord))
                        secondAdapter.onCount(false, false)
                        onSecondInit()
                        findViewById<WheelPicker>(R.id.dlCloudDownloadSecondPicker).scrollTo(seconds.indexOf(secondRecord))
                    }
                }
            }
        }

    }

    /**
     * Int keys for the panels of onTurnMode: 0 is the summary, 1 the start-time wheels, 2 the
     * length list.
     */
    object MODE {
        const val 全部 = 0
        const val 开始时间 = 1
        const val 时长 = 2
    }

    /**
     * Serves the fixed hours list. The hour wheel is never narrowed.
     */
    inner class HourAdapter(): WheelAdapter {

        override fun getValue(position: Int): String {
            // Positions outside the list give an empty label, which onValueChange ignores.
            return if(position in 0..getMaxIndex()) { hours[position] }else{""}
        }

        override fun getPosition(vale: String): Int {
            val position = hours.indexOf(vale)
            // An unknown label maps to the last index instead of -1.
            return if(position >= 0){ position }else{ getMaxIndex() }
        }

        /**
         * Returns the last hour label.
         */
        override fun getTextWithMaximumLength(): String = hours.last()

        override fun getMinIndex(): Int = 0

        override fun getMaxIndex(): Int = hours.size-1

    }

    /**
     * Serves minute labels and blanks those outside startNum..endNum. onCount sets that range from
     * the chosen hour.
     */
    inner class MinuteAdapter(): WheelAdapter {
        var startNum: Int = 0
        var endNum: Int = minutes.size-1
        /**
         * The adapter's own copy of minutes, which onCount edits. The shared minutes list keeps
         * every label for indexOf and for restoring entries.
         */
        val mates = ArrayList<String>(minutes)

        // Blanks the minutes outside the recorded range when the first and/or last hour is selected
        fun onCount(isFirst: Boolean, isLast: Boolean){
            // Both bounds apply when start and end share an hour: only the minute of start through
            // the minute of end stay. If the minute of end is below the minute of start, the end
            // becomes the start + 1. In this case, entries inside the range are left as they were.
            if(isFirst){
                if(isLast){
                    var minStart = startCalendar.get(Calendar.MINUTE)
                    minStart =
                        when {
                            minStart > 59 -> 59
                            minStart < 0 -> 0
                            else -> minStart
                        }
                    var minEnd = endCalendar.get(Calendar.MINUTE)
                    minEnd =
                        when {
                            minEnd < 0 -> 0
                            minEnd in 59..Int.MAX_VALUE -> 59
                            minEnd < minStart -> minStart.plus(1)
                            else -> minEnd
                        }
                    (0..59).forEach {
                        if(it !in minStart..minEnd){
                            mates[it] = ""
                        }
                    }
                    startNum = minStart
                    endNum = minEnd
                }else{
                    // Lower bound only. For example, a start minute of 30 blanks 0 to 29, restores
                    // 30 to 59 and sets the range to 30..59.
                    var minStart = startCalendar.get(Calendar.MINUTE)
                    minStart =
                        when {
                            minStart > 59 -> 59
                            minStart < 0 -> 0
                            else -> minStart
                        }
                    (0..59).forEach {
                        if(it in 0 until minStart){
                            mates[it] = ""
                        }else{
                            mates[it] = minutes[it]
                        }
                    }
                    startNum = minStart
                    endNum = 59
                }
            }else{
                if(isLast){
                    // Upper bound only. For example, an end minute of 5 keeps 0 to 5, blanks 6 to
                    // 59 and sets the range to 0..5.
                    var minEnd = endCalendar.get(Calendar.MINUTE)
                    minEnd =
                        when {
                            minEnd < 0 -> 0
                            minEnd in 59..Int.MAX_VALUE -> 59
                            else -> minEnd
                        }
                    (0..59).forEach {
                        if(it in 0..minEnd){
                            mates[it] = minutes[it]
                        }else{
                            mates[it] = ""
                        }
                    }
                    startNum = 0
                    endNum = minEnd
                }else{
                    (0..59).forEach {
                        // No bound: every label is restored and the range is 0..59.
                        mates[it] = minutes[it]
                    }
                    startNum = 0
                    endNum = 59
                }
            }
        }

        override fun getMinIndex(): Int = startNum

        override fun getMaxIndex(): Int = endNum

        /**
         * Outside the range the wheel gets an empty label, even where mates still holds text.
         */
        override fun getValue(position: Int): String = if(position <= getMaxIndex() && position >= getMinIndex() ) { mates[position] } else{""}

        override fun getPosition(vale: String): Int {
            val position = mates.indexOf(vale)
            // An unknown label maps to endNum instead of -1.
            return if(position >= 0){ position }else{ getMaxIndex() }
        }

        /**
         * Uses the full list's last label, so the result does not depend on the current range.
         */
        override fun getTextWithMaximumLength(): String = minutes.last()
    }

    /**
     * Same scheme as MinuteAdapter, for seconds, using the second of start and the second of end.
     * Callers ask for bounds when the minute sits at an end of the range within a boundary hour.
     */
    inner class SecondAdapter(): WheelAdapter {
        var startNum: Int = 0
        var endNum: Int = seconds.size-1
        val mates = ArrayList<String>(seconds)

        // Blanks the seconds outside the recorded range when the first and/or last minute is selected
        fun onCount(isFirst: Boolean, isLast: Boolean){
            // For example, start 08:30:15 and end 08:30:40 keep seconds 15 to 40 and blank the
            // rest.
            if(isFirst){
                if(isLast){
                    var minStart = startCalendar.get(Calendar.SECOND)
                    minStart =
                        when {
                            minStart > 59 -> 59
                            minStart < 0 -> 0
                            else -> minStart
                        }
                    var minEnd = endCalendar.get(Calendar.SECOND)
                    minEnd =
                        when {
                            minEnd < 0 -> 0
                            minEnd in 59..Int.MAX_VALUE -> 59
                            minEnd < minStart -> minStart.plus(1)
                            else -> minEnd
                        }
                    (0..59).forEach {
                        if(it !in minStart..minEnd){
                            mates[it] = ""
                        }
                    }
                    startNum = minStart
                    endNum = minEnd
                }else{
                    // Lower bound only. For example, a start second of 15 blanks 0 to 14 and sets
                    // the range to 15..59.
                    var minStart = startCalendar.get(Calendar.SECOND)
                    minStart =
                        when {
                            minStart > 59 -> 59
                            minStart < 0 -> 0
                            else -> minStart
                        }
                    (0..59).forEach {
                        if(it in 0 until minStart){
                            mates[it] = ""
                        }else{
                            mates[it] = seconds[it]
                        }
                    }
                    startNum = minStart
                    endNum = 59
                }

            }else{
                if(isLast){
                    // Upper bound only. For example, an end second of 40 keeps 0 to 40 and sets
                    // the range to 0..40.
                    var minEnd = endCalendar.get(Calendar.SECOND)
                    minEnd =
                        when {
                            minEnd < 0 -> 0
                            minEnd in 59..Int.MAX_VALUE -> 59
                            else -> minEnd
                        }
                    (0..59).forEach {
                        if(it in 0..minEnd){
                            mates[it] = seconds[it]
                        }else{
                            mates[it] = ""
                        }
                    }
                    startNum = 0
                    endNum = minEnd
                }else{
                    (0..59).forEach {
                        mates[it] = seconds[it]
                    }
                    startNum = 0
                    endNum = 59
                }
            }
        }

        override fun getMinIndex(): Int = startNum

        override fun getMaxIndex(): Int = endNum

        /**
         * Returns an empty label outside startNum..endNum, like the minute adapter.
         */
        override fun getValue(position: Int): String = if(position <= getMaxIndex() && position >= getMinIndex() ) { mates[position] } else{""}

        override fun getPosition(vale: String): Int {
            val position = mates.indexOf(vale)
            return if(position >= 0){ position }else{ getMaxIndex() }
        }

        override fun getTextWithMaximumLength(): String = seconds.last()
    }

}
