/*
 * Lets the user set an on or off state and an hour and minute for one light channel, then posts
 * the result as an Opera.LightDialog event on the activity's EventBusBox. Constructing LightDialog
 * builds the dialog and shows it at once. LightDialogView holds the layout and switches between a
 * summary panel and two WheelPicker columns fed by HourAdapter and MinuteAdapter. While the user
 * scrolls, the pickers write hourRecord and minuteRecord, and only the picker's Yes copies them
 * into hour and minute. Confirming rejects a time already used by another entry in mates.
 */
package com.belsato.hapseemate.ui.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.belsato.hapseemate.R
import com.belsato.hapseemate.ui.other.BaseAC
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox
import com.belsato.hapseemate.ui.other.picker.WheelAdapter
import com.belsato.hapseemate.ui.other.picker.WheelPicker
import com.belsato.own.app.Opera
import com.belsato.own.box.IoCtrl
import com.belsato.own.box.tool.gone
import com.belsato.own.box.tool.visible
import com.belsato.own.md.mate.Light
import java.text.DecimalFormat

/**
 * hour must be in 0..23 and minute in 0..59, because hourRecord and minuteRecord index the lists
 * directly during construction.
 */
class LightDialog(
    val ac: BaseAC,
    val mates: ArrayList<Light>,
    val targetChannel: Int,
    var open: Boolean,
    var hour: Int,
    var minute: Int
) : DialogInterface.OnKeyListener {

    /**
     * Entry i is built from the resource pattern with i, so a list position equals the hour
     * number; turning a picked string back into a number relies on indexOf finding that position.
     */
    private val hours: ArrayList<String> by lazy {
        ArrayList<String>().apply {
            val strings = ac.getString(R.string.dl_light_hour)
            for (i in 0..23) {
                add(String.format(strings, i))
            }
        }
    }

    private val minutes: ArrayList<String> by lazy {
        ArrayList<String>().apply {
            val strings = ac.getString(R.string.dl_light_minute)
            for (i in 0..59) {
                add(String.format(strings, i))
            }
        }
    }

    private val hourAdapter: HourAdapter by lazy { HourAdapter() }
    private val minuteAdapter: MinuteAdapter by lazy { MinuteAdapter() }
    /**
     * Pads to two digits, so hour 7 and minute 5 display as "07:05".
     */
    private val format = DecimalFormat("00")

    /**
     * Keeps the picker's pending choice apart from hour and minute, so that cancelling the picker
     * can restore it.
     */
    private var hourRecord = hours[hour]
    private var minuteRecord = minutes[minute]
    /**
     * Position of the first element of mates equal to a new Light whose channel is targetChannel,
     * or -1 if none is equal; onYes uses it to tell editing an existing entry from adding a new
     * one.
     */
    private val index: Int
    private val dialog: AlertDialog

    init {
        val light = Light()
        light.channel = targetChannel
        index = mates.indexOf(light)

        val builder = AlertDialog.Builder(ac, R.style.ThemeDialogCustom1)
        builder.setOnKeyListener(this)
        // Not cancelable, so Back reaches onKey and is reported through onNo.
        builder.setCancelable(false)
        builder.setView(LightDialogView(ac))

        dialog = builder.create()
        val window = dialog.window
        // Clears the decor background and padding and stretches the window so the inflated layout
        // fills the screen.
        if (window != null) {
            val decorView = window.decorView
            decorView.setBackgroundColor(Color.TRANSPARENT)
            decorView.setPadding(0, 0, 0, 0)
            val attributes = window.attributes
            attributes.width = MATCH_PARENT
            attributes.height = MATCH_PARENT
            window.attributes = attributes
        }
        // Showing is part of construction, so callers don't need to call show themselves.
        show()
    }

    /**
     * Consumes only the key-down of Back and treats it like the No button; the key-up and every
     * other key return false.
     */
    override fun onKey(dialogInterface: DialogInterface, i: Int, keyEvent: KeyEvent): Boolean {
        if (keyEvent.action == KeyEvent.ACTION_DOWN && keyEvent.keyCode == KeyEvent.KEYCODE_BACK) {
            onNo()
            return true
        }
        return false
    }

    private fun onNo() {
        // Posts false as the first argument, with literal false and zeros in place of open and the
        // time.
        EventBusBox.getDefault(ac).post(Opera.LightDialog(false, targetChannel, false, 0, 0))
        dismiss()
    }

    /**
     * If showing throws, it falls back to hide, and if that throws too, it makes the dialog
     * cancelable; dismiss uses the same fallback.
     */
    fun show() {
        try {
            dialog.show()
        } catch (e: Exception) {
            try {
                dialog.hide()
            } catch (exception: Exception) {
                dialog.setCancelable(true)
            }
        }
    }

    fun dismiss() {
        try {
            dialog.dismiss()
        } catch (e: Exception) {
            try {
                dialog.hide()
            } catch (exception: Exception) {
                dialog.setCancelable(true)
            }
        }
    }

    inner class LightDialogView @SuppressLint("SetTextI18n") constructor(context: Context) :
        RelativeLayout(context), WheelPicker.OnValueChangeListener {

        init {
            LayoutInflater.from(context).inflate(R.layout.dl_light, this)

            // Paints the switch buttons for the initial state and writes that state back into
            // open.
            onSwitch(open)
            findViewById<TextView>(R.id.dlLightTimeContent).text =
                "${format.format(hour)}:${format.format(minute)}"

            // 选择器
            findViewById<WheelPicker>(R.id.dlLightHourPicker).adapter = hourAdapter
            findViewById<WheelPicker>(R.id.dlLightMinutePicker).adapter = minuteAdapter

            // 监听
            findViewById<TextView>(R.id.dlLightSwitchOpen).setOnClickListener { onSwitch(true) }
            findViewById<TextView>(R.id.dlLightSwitchClose).setOnClickListener { onSwitch(false) }
            // Both pickers share this listener, and onValueChange tells them apart by view id.
            findViewById<WheelPicker>(R.id.dlLightHourPicker).setOnValueChangeListener(this)
            findViewById<WheelPicker>(R.id.dlLightMinutePicker).setOnValueChangeListener(this)

            // 监听
            findViewById<TextView>(R.id.dlLightTime).setOnClickListener { onTurnMode(MODE.时间) }
            findViewById<TextView>(R.id.dlLightYes).setOnClickListener { onYes() }
            findViewById<TextView>(R.id.dlLightNo).setOnClickListener { onNo() }
        }

        override fun onValueChange(picker: WheelPicker, oldVal: String, newVal: String) {
            // The adapters return an empty string for positions outside the list, so such values
            // are skipped rather than stored as a record.
            if (newVal != "") {
                if(picker.id == findViewById<WheelPicker>(R.id.dlLightHourPicker).id){
                    hourRecord = newVal
                }else if(picker.id == findViewById<WheelPicker>(R.id.dlLightMinutePicker).id){
                    minuteRecord = newVal
                }
            }
        }

        @SuppressLint("SetTextI18n")
        private fun onTurnMode(turn: Int) {
            if (turn == MODE.时间) {
                gone(findViewById(R.id.dlLightAllLayout))
                visible(findViewById(R.id.dlLightPickerLayout))

                // Starts the wheels at the committed time, not at an earlier scroll that was never
                // confirmed.
                findViewById<WheelPicker>(R.id.dlLightHourPicker).scrollTo(hour)
                findViewById<WheelPicker>(R.id.dlLightMinutePicker).scrollTo(minute)

                findViewById<TextView>(R.id.dlLightYes).setOnClickListener {
                    // Turns the picked strings back into numbers; for example, hourRecord taken
                    // from hours[8] gives 8.
                    hour = hours.indexOf(hourRecord)
                    minute = minutes.indexOf(minuteRecord)
                    findViewById<TextView>(R.id.dlLightTimeContent).text =
                        "${format.format(hour)}:${format.format(minute)}"
                    onTurnMode(MODE.全部)
                }
                findViewById<TextView>(R.id.dlLightNo).setOnClickListener {
                    // Drops choices that were scrolled but not confirmed, so the next opening of
                    // the pickers and any later commit see the committed time.
                    hourRecord = hours[hour]
                    minuteRecord = minutes[minute]
                    findViewById<TextView>(R.id.dlLightTimeContent).text =
                        "${format.format(hour)}:${format.format(minute)}"
                    onTurnMode(MODE.全部)
                }
            } else {
                visible(findViewById(R.id.dlLightAllLayout))
                gone(findViewById(R.id.dlLightPickerLayout))

                findViewById<TextView>(R.id.dlLightYes).setOnClickListener { onYes() }
                findViewById<TextView>(R.id.dlLightNo).setOnClickListener { onNo() }
            }
        }

        /**
         * Only updates open and the button backgrounds; nothing is posted until onYes.
         */
        private fun onSwitch(isOpen: Boolean) {
            open = isOpen
            if (isOpen) {
                findViewById<TextView>(R.id.dlLightSwitchOpen).setBackgroundResource(R.drawable.shape_default_left_yes)
                findViewById<TextView>(R.id.dlLightSwitchClose).setBackgroundResource(R.drawable.shape_default_right_no)
            } else {
                findViewById<TextView>(R.id.dlLightSwitchOpen).setBackgroundResource(R.drawable.shape_default_left_no)
                findViewById<TextView>(R.id.dlLightSwitchClose).setBackgroundResource(R.drawable.shape_default_right_yes)
            }
        }

        /**
         * Finds the last entry in mates with the same hour and minute. For a new channel (index
         * -1), any match shows the warning. When editing, a match passes only if it is the edited
         * entry itself: with 07:30 stored only at mates[2] and index 2, flag is 2 and the event is
         * posted, while an index of 0 gets the warning. On success it posts true, targetChannel,
         * open, hour and minute, then closes the dialog.
         */
        private fun onYes() {
            if (index == -1) {
                var flag = -1
                mates.forEachIndexed { index, light ->
                    if (light.hour == hour && light.minute == minute) {
                        flag = index
                    }
                }
                flag.let {
                    if (it == -1) {
                        EventBusBox.getDefault(ac).post(
                            Opera.LightDialog(true, targetChannel, open, hour, minute)
                        )
                        dismiss()
                    } else {
                        IoCtrl.showMesg(ac, ac.getString(R.string.dl_light_warn))
                    }
                }

            } else {
                var flag = -1
                mates.forEachIndexed { index, light ->
                    if (light.hour == hour && light.minute == minute) {
                        flag = index
                    }
                }
                flag.let {
                    if (it == -1 || index == it) {
                        EventBusBox.getDefault(ac).post(
                            Opera.LightDialog(true, targetChannel, open, hour, minute)
                        )
                        dismiss()
                    } else {
                        IoCtrl.showMesg(ac, ac.getString(R.string.dl_light_warn))
                    }
                }
            }
        }
    }

    object MODE {
        const val 全部 = 0
        const val 时间 = 1
    }

    inner class HourAdapter : WheelAdapter {
        /**
         * Range is 0..23, taken from the size of hours.
         */
        override fun getMaxIndex(): Int = hours.size - 1
        override fun getMinIndex(): Int = 0

        override fun getTextWithMaximumLength(): String {
            return hours.last()
        }

        /**
         * Out-of-range positions such as 24 give "", which onValueChange skips.
         */
        override fun getValue(position: Int): String {
            return if (position >= getMinIndex() && position <= getMaxIndex()) hours[position] else ""
        }

        /**
         * An unknown string maps to the last position, 23, rather than -1.
         */
        override fun getPosition(vale: String): Int {
            val indexOf = hours.indexOf(vale)
            return if (indexOf >= 0) indexOf else getMaxIndex()
        }
    }

    /**
     * Works like HourAdapter but over minutes, so positions run from 0 to 59 and an unknown string
     * maps to 59.
     */
    inner class MinuteAdapter : WheelAdapter {
        override fun getMaxIndex(): Int = minutes.size - 1
        override fun getMinIndex(): Int = 0

        override fun getTextWithMaximumLength(): String {
            return minutes.last()
        }

        override fun getValue(position: Int): String {
            return if (position >= getMinIndex() && position <= getMaxIndex()) minutes[position] else ""
        }

        override fun getPosition(vale: String): Int {
            val indexOf = minutes.indexOf(vale)
            return if (indexOf >= 0) indexOf else getMaxIndex()
        }
    }
}
