/*
 * Shows a non-cancelable dialog that asks for the password of the Wi-Fi network named by ssid, and
 * fills the field with a stored key when one is found. Creating the object builds the dialog and
 * shows it right away. Its WifiView content reads ac, ssid and back from the outer instance. The
 * right button sends the trimmed input to back as a message with what 0 and then dismisses. The
 * left button only dismisses.
 */
package com.belsato.hapseemate.ui.dialog

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.Color
import android.os.Handler
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Window
import android.widget.AutoCompleteTextView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.belsato.hapseemate.R
import com.belsato.own.box.StringBox
import com.belsato.own.md.db.Wifi

class WifiDialog(ac: AppCompatActivity, ssid: String, back: Handler):
    DialogInterface.OnKeyListener {

    /**
     * These are declared before init, so they are already set when WifiView, which is built inside
     * init, reads them.
     */
    val ac= ac
    val ssid= ssid
    val back= back
    val dialog: AlertDialog

    init {
        var builder= AlertDialog.Builder(ac,
            R.style.ThemeDialogCustom1
        )
        builder.setOnKeyListener (this)
        // Because the dialog is not cancelable, touches outside it are ignored, and onKey below
        // takes back presses.
        builder.setCancelable(false)
        builder.setView(WifiView())
        dialog= builder.create()
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
        // This is the last step, after dialog is assigned, so constructing a WifiDialog is enough
        // to display it.
        show()
    }

    // Swallows the back key so it cannot close the dialog
    override fun onKey(dialogInterface: DialogInterface, keyCode: Int, keyEvent: KeyEvent): Boolean {
        when(keyEvent.keyCode){
            KeyEvent.KEYCODE_BACK->{
                // Only the down event is consumed; the matching up event falls through to return
                // false.
                if (keyEvent.action == KeyEvent.ACTION_DOWN) {
                    return true
                }
            }
        }
        return false
    }

    fun show(){
        // If show throws, this falls back to hide, and if that also throws, it turns cancelable
        // back on.
        try{
            dialog?.show()
        }catch (e: Exception){
            try{
                dialog?.hide()
            }catch (e: Exception){
                dialog?.setCancelable(true)
            }
        }
    }

    fun dismiss(){
        try{
            dialog?.dismiss()
        }catch (e: Exception){
            try{
                dialog?.hide()
            }catch (e: Exception){
                dialog?.setCancelable(true)
            }
        }
    }

    @SuppressLint("InflateParams")
    inner class WifiView: RelativeLayout(ac){

        init {
            LayoutInflater.from(ac).inflate(R.layout.dl_wifi, this)
            var params= LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            layoutParams= params
            setBackgroundColor(Color.TRANSPARENT)
            findViewById<TextView>(R.id.tv_title)
                .text= ac.getString(R.string.wifi_setting_connet_wifi)+"\n"+ssid
            // If an entry is found for ssid, its key fills the field; a null result leaves the
            // field empty.
            var wifi= Wifi.onListTarget(ssid)
            if (wifi==null){
                findViewById<AutoCompleteTextView>(R.id.et_input_mesg).setText("")
            }else{
                findViewById<AutoCompleteTextView>(R.id.et_input_mesg).setText(wifi.key)
                StringBox.putTextFocusEnd(findViewById<AutoCompleteTextView>(R.id.et_input_mesg))
            }
            findViewById<TextView>(R.id.tv_right).setOnClickListener{
                // The message carries what 0 and the trimmed field text as obj, so the receiving
                // Handler gets a CharSequence; for example, "  abc " arrives as "abc".
                back.sendMessage(
                    back.obtainMessage(0,
                        if (findViewById<AutoCompleteTextView>(R.id.et_input_mesg)==null){
                            ""
                        }else{
                            findViewById<AutoCompleteTextView>(R.id.et_input_mesg).text.trim()
                        }
                    ))
                dismiss()
            }
            findViewById<TextView>(R.id.tv_left).setOnClickListener{
                dismiss()
            }

        }

    }

}
