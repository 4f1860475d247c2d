/*
 * Shows a horizontal row of bottom action buttons inflated from md_bottom and reports each tap as
 * an Opera.RealSign on the hosting activity's EventBusBox. onMode stores the current mode and
 * decides which buttons are visible and how each is drawn: text color, white or dark background,
 * and icon. The toggle handlers later read that stored mode to redraw their own button after a
 * tap. Record, snapshot, speak and listen each keep a private on/off flag, post the flag's value
 * from before the tap, and then flip it, while quality, file, download and delete send a bare sign
 * with no state.
 */
package com.belsato.hapseemate.ui.function.real

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.belsato.hapseemate.R
import com.belsato.hapseemate.ui.function.main.SignView
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox
import com.belsato.own.app.Opera
import com.belsato.own.box.tool.gone
import com.belsato.own.box.tool.visible
import kotlinx.android.synthetic.main.md_bottom.view.*

class BottomView(context: Context,attrs: AttributeSet):LinearLayout(context, attrs) {

    // Colors are resolved from resources on first use. textDisable is used only for download and
    // delete in the cloud modes.
    private val textEnable by lazy { ContextCompat.getColor(context, R.color.md_bottom_text_yes) }
    private val textDisable by lazy { ContextCompat.getColor(context, R.color.md_bottom_text_no) }
    private val bgWhite by lazy { ContextCompat.getColor(context, R.color.white) }
    private val bgBlack by lazy { ContextCompat.getColor(context, R.color.black30) }

    // The bus lookup casts the context to AppCompatActivity, so this view must be inflated with an
    // activity context of that type. Because it is lazy, a wrong context fails at the first tap
    // rather than at construction.
    private val event by lazy { EventBusBox.getDefault((context as AppCompatActivity)) }

    companion object{
        /**
         * Mode values passed to onMode, each selecting one branch there. Any other value leaves
         * visibility and drawing untouched but is still stored in mode, so later taps skip the
         * mode-specific redraws; snapshot still redraws on white.
         */
        const val 实时 = 0
        const val 横屏 = 7
        const val 云存储 = 3   //界面
        const val 云存储可删除 = 5
        const val 云存储可下载 = 4
        const val 云存储可下载删除 = 6
        const val TF卡 = 1
        const val TF卡文件管理不可用 = 2


        //点击参数：
        const val QUALITY = 0
        /**
         * Sign codes carried in Opera.RealSign. They share numbers with the mode constants (横屏 and
         * DELETE are both 7), so the two sets must not be mixed.
         */
        const val RECORD = 1
        const val SNAPSHOT = 2
        const val SPEAK = 3
        const val LISTEN = 4
        const val FILE = 5
        const val DOWNLOAD = 6
        const val DELETE = 7
    }

    init {
        // Inflating with this as root attaches the md_bottom children directly to this layout, and
        // they must exist before the synthetic mdBottom* references below are used.
        LayoutInflater.from(context).inflate(R.layout.md_bottom,this)
        orientation= HORIZONTAL
        // These calls pass only a string resource; the three-argument form with text color,
        // background and icon is used by onMode and the toggle handlers.
        mdBottomQuality.onData(R.string.md_bottom_quality)
        mdBottomRecord.onData(R.string.md_bottom_record)
        mdBottomSnapshot.onData(R.string.md_bottom_snapshot)
        mdBottomSpeak.onData(R.string.md_bottom_speak)
        mdBottomListen.onData(R.string.md_bottom_listen)
        mdBottomFile.onData(R.string.md_bottom_file)
        mdBottomDownload.onData(R.string.md_bottom_download)
        mdBottomDelete.onData(R.string.md_bottom_delete)

        // Quality, file, download and delete post a sign without redrawing their button, and the
        // click posts even while download or delete is drawn with the disabled look.
        mdBottomQuality.setOnClickListener {
            onSign(QUALITY)
        }
        mdBottomRecord.setOnClickListener {
            onRecord()
        }
        mdBottomSnapshot.setOnClickListener {
            onSnapshot()
        }
        mdBottomSpeak.setOnClickListener {
            onSpeak()
        }
        mdBottomListen.setOnClickListener {
            onListen()
        }
        mdBottomFile.setOnClickListener {
            onSign(FILE)
        }
        mdBottomDownload.setOnClickListener {
            onSign(DOWNLOAD)
        }
        mdBottomDelete.setOnClickListener {
            onSign(DELETE)
        }
    }

    private fun onSign(sign:Int){
        event.post(Opera.RealSign(sign))
    }

    // Starts false and is not touched by onMode, so its value carries over between modes.
    private var isRecording=false
    private fun onRecord() {
        // The event carries the state before the tap. The first tap posts RealSign(RECORD, false)
        // and sets isRecording to true, switching the 横屏 icon to md_bottom_stop; a second tap
        // posts true and restores md_bottom_record_yes.
        event.post(Opera.RealSign(RECORD,isRecording))
        isRecording=!isRecording
        // Only 横屏 shows the record button, so other modes skip the redraw.
        if (mode == 横屏) {
            mdBottomRecord.onData(textEnable,bgBlack,if(isRecording) R.mipmap.md_bottom_stop else R.mipmap.md_bottom_record_yes)
        }
    }
    private var isSnapshoting=false
    private fun onSnapshot() {
        event.post(Opera.RealSign(SNAPSHOT,isSnapshoting))
        isSnapshoting=!isSnapshoting
        if (mode == 横屏) {
            // The icon is md_bottom_snapshot_yes while the flag is false and md_bottom_snapshot_no
            // while it is true.
            mdBottomSnapshot.onData(textEnable,bgBlack,if(!isSnapshoting) R.mipmap.md_bottom_snapshot_yes else R.mipmap.md_bottom_snapshot_no)
        }else{
            // Every mode other than 横屏, including the cloud and TF card modes, redraws on the
            // white background.
            mdBottomSnapshot.onData(textEnable,bgWhite,if(!isSnapshoting) R.mipmap.md_bottom_snapshot_yes else R.mipmap.md_bottom_snapshot_no)
        }
    }
    private var isSpeaking=false
    private fun onSpeak() {
        // Same order as record: the first tap posts RealSign(SPEAK, false), then isSpeaking
        // becomes true and the icon becomes md_bottom_speak_no.
        event.post(Opera.RealSign(SPEAK,isSpeaking))
        isSpeaking=!isSpeaking
        // Speak is visible only in 实时 and 横屏, so other modes skip the redraw; the two branches
        // differ only in background.
        when {
            mode == 实时 -> {
                mdBottomSpeak.onData(textEnable,bgWhite,if(!isSpeaking) R.mipmap.md_bottom_speak_yes else R.mipmap.md_bottom_speak_no)
            }
            mode == 横屏 -> {
                mdBottomSpeak.onData(textEnable,bgBlack,if(!isSpeaking) R.mipmap.md_bottom_speak_yes else R.mipmap.md_bottom_speak_no)
            }
        }
    }
    private var isListening=false
    private fun onListen() {
        // Mirrors onSpeak. The posted flag is the pre-tap value, and the icon is
        // md_bottom_listen_no while isListening is true.
        event.post(Opera.RealSign(LISTEN,isListening))
        isListening=!isListening
        when {
            mode == 实时 -> {
                mdBottomListen.onData(textEnable,bgWhite,if(!isListening) R.mipmap.md_bottom_listen_yes else R.mipmap.md_bottom_listen_no)
            }
            mode == 横屏 -> {
                mdBottomListen.onData(textEnable,bgBlack,if(!isListening) R.mipmap.md_bottom_listen_yes else R.mipmap.md_bottom_listen_no)
            }
        }
    }
    //当前模式，决定按钮的显示和背景
    private var mode=实时
    // Stores the mode first so later taps pick the right background, then shows this mode's
    // buttons, hides the rest and draws each visible button in its idle look. Hidden buttons are
    // not redrawn.
    public fun onMode(mode:Int){
        this.mode=mode
        when (mode) {
            实时 ->  {
                //实时
                visible(mdBottomSnapshot)
                visible(mdBottomSpeak)
                visible(mdBottomListen)
                gone(mdBottomQuality)
                gone(mdBottomRecord)
                gone(mdBottomFile)
                gone(mdBottomDownload)
                gone(mdBottomDelete)
                mdBottomSnapshot.onData(textEnable,bgWhite,R.mipmap.md_bottom_snapshot_yes)
                mdBottomSpeak.onData(textEnable,bgWhite,R.mipmap.md_bottom_speak_yes)
                mdBottomListen.onData(textEnable,bgWhite, R.mipmap.md_bottom_listen_yes)
            }
            // 横屏 is the only mode drawn on the dark background and the only one showing quality
            // and record.
            横屏 -> {
                visible(mdBottomQuality)
                visible(mdBottomRecord)
                visible(mdBottomSnapshot)
                visible(mdBottomSpeak)
                visible(mdBottomListen)
                gone(mdBottomFile)
                gone(mdBottomDownload)
                gone(mdBottomDelete)
                mdBottomQuality.onData(textEnable,bgBlack, R.mipmap.md_bottom_quality_yes)
                mdBottomRecord.onData(textEnable,bgBlack, R.mipmap.md_bottom_record_yes)
                mdBottomSnapshot.onData(textEnable,bgBlack, R.mipmap.md_bottom_snapshot_yes)
                mdBottomSpeak.onData(textEnable,bgBlack, R.mipmap.md_bottom_speak_yes)
                mdBottomListen.onData(textEnable,bgBlack, R.mipmap.md_bottom_listen_yes)

            }
            // The four cloud modes show the same set of snapshot, download and delete. They differ
            // only in which of download and delete gets the enabled color and _yes icon: 云存储
            // neither, 云存储可下载 download, 云存储可删除 delete, 云存储可下载删除 both.
            云存储 -> {
                //云存储界面
                visible(mdBottomSnapshot)
                visible(mdBottomDownload)
                visible(mdBottomDelete)
                gone(mdBottomFile)
                gone(mdBottomQuality)
                gone(mdBottomRecord)
                gone(mdBottomSpeak)
                gone(mdBottomListen)
                mdBottomSnapshot.onData(textEnable,bgWhite, R.mipmap.md_bottom_snapshot_yes)
                mdBottomDownload.onData(textDisable,bgWhite, R.mipmap.md_bottom_download_no)
                mdBottomDelete.onData(textDisable,bgWhite, R.mipmap.md_bottom_delete_no)
            }
            云存储可下载 -> {
                visible(mdBottomSnapshot)
                visible(mdBottomDownload)
                visible(mdBottomDelete)
                gone(mdBottomFile)
                gone(mdBottomQuality)
                gone(mdBottomRecord)
                gone(mdBottomSpeak)
                gone(mdBottomListen)
                mdBottomSnapshot.onData(textEnable,bgWhite, R.mipmap.md_bottom_snapshot_yes)
                mdBottomDownload.onData(textEnable,bgWhite, R.mipmap.md_bottom_download_yes)
                mdBottomDelete.onData(textDisable,bgWhite, R.mipmap.md_bottom_delete_no)

            }
            云存储可下载删除 -> {
                visible(mdBottomSnapshot)
                visible(mdBottomDownload)
                visible(mdBottomDelete)
                gone(mdBottomFile)
                gone(mdBottomQuality)
                gone(mdBottomRecord)
                gone(mdBottomSpeak)
                gone(mdBottomListen)
                mdBottomSnapshot.onData(textEnable,bgWhite, R.mipmap.md_bottom_snapshot_yes)
                mdBottomDownload.onData(textEnable,bgWhite, R.mipmap.md_bottom_download_yes)
                mdBottomDelete.onData(textEnable,bgWhite, R.mipmap.md_bottom_delete_yes)
            }
            云存储可删除 -> {
                visible(mdBottomSnapshot)
                visible(mdBottomDownload)
                visible(mdBottomDelete)
                gone(mdBottomFile)
                gone(mdBottomQuality)
                gone(mdBottomRecord)
                gone(mdBottomSpeak)
                gone(mdBottomListen)
                mdBottomSnapshot.onData(textEnable,bgWhite, R.mipmap.md_bottom_snapshot_yes)
                mdBottomDownload.onData(textDisable,bgWhite, R.mipmap.md_bottom_download_no)
                mdBottomDelete.onData(textEnable,bgWhite, R.mipmap.md_bottom_delete_yes)
            }
            // Both TF card modes show snapshot and file with enabled text and differ only in the
            // file icon.
            TF卡 -> {
                visible(mdBottomSnapshot)
                visible(mdBottomFile)
                gone(mdBottomDownload)
                gone(mdBottomDelete)
                gone(mdBottomQuality)
                gone(mdBottomRecord)
                gone(mdBottomSpeak)
                gone(mdBottomListen)
                mdBottomSnapshot.onData(textEnable,bgWhite, R.mipmap.md_bottom_snapshot_yes)
                mdBottomFile.onData(textEnable,bgWhite, R.mipmap.md_bottom_file_yes)
            }
            TF卡文件管理不可用 -> {
                visible(mdBottomSnapshot)
                visible(mdBottomFile)
                gone(mdBottomDownload)
                gone(mdBottomDelete)
                gone(mdBottomQuality)
                gone(mdBottomRecord)
                gone(mdBottomSpeak)
                gone(mdBottomListen)
                mdBottomSnapshot.onData(textEnable,bgWhite, R.mipmap.md_bottom_snapshot_yes)
                mdBottomFile.onData(textEnable,bgWhite, R.mipmap.md_bottom_file_no)
            }
        }
    }
}
