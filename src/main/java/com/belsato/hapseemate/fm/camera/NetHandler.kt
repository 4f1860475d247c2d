/*
 * Handles CameraFM's server replies, with the message's what naming the request (device list,
 * added device or changed password) and its obj holding the reply text. A missing obj means the
 * request failed. Each reply is parsed, and a parse failure is treated as no result. Status "0"
 * for the list hands the cameras to fm.onDevList, and status "0" for an added device requests the
 * list again. Status "-3" from any of the three requests goes to onLogout.
 */
package com.belsato.hapseemate.fm.camera

import android.os.Handler
import android.os.Message
import com.alibaba.fastjson.JSON
import com.belsato.hapseemate.R
import com.belsato.hapseemate.ui.dialog.old.DialogSingleButtonMesg
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox
import com.belsato.own.app.Opera
import com.belsato.own.box.IoCtrl
import com.belsato.own.box.LogBox
import com.belsato.own.md.net.CameraBag
import com.belsato.own.md.old.GsonResultBean
import com.google.gson.Gson

/**
 * Takes the server replies of CameraFM: the device list, a device added to the server and a
 * changed password. Status "-3" (token expired or invalid) asks the user to log in again.
 */
class NetHandler(val fm: CameraFM) : Handler() {
    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        val obj = msg.obj
        // The progress stops before the null check, so a failed list request also ends it.
        if (msg.what == fm.CAMERA_CODE_GET_LIST) {
            fm.stopProgress()
        }
        if (obj == null) {
            // Only the list request tells the user about a failed request; the other two end
            // silently.
            if (msg.what == fm.CAMERA_CODE_GET_LIST) {
                IoCtrl.showMesg(fm.get_mActivity(), fm.get_mActivity().getString(R.string.net_work_err))
            }
            return
        }
        LogBox.v("-----CameraFM server reply ${msg.what}: $obj")
        when (msg.what) {
            fm.CAMERA_CODE_GET_LIST -> {
                val bag = try {
                    JSON.parseObject(obj.toString(), CameraBag::class.java)
                } catch (e: Exception) {
                    null
                }
                // A null bag (no reply or unparsable text) shows the network error, and any status
                // other than "0" or "-3" does nothing.
                when (bag?.status) {
                    "0" -> fm.onDevList(bag.onMates())
                    "-3" -> onLogout()
                    null -> IoCtrl.showMesg(fm.get_mActivity(), fm.get_mActivity().getString(R.string.net_work_err))
                }
            }
            fm.CAMERA_CODE_ADD_HOST -> {
                val result: GsonResultBean<Map<String, String>>? = try {
                    Gson().fromJson(obj.toString(), AddHostResultTypeToken().type)
                } catch (e: Exception) {
                    null
                }
                when (result?.status) {
                    "0" -> fm.getDevList()
                    "-3" -> onLogout()
                }
            }
            fm.CAMERA_CODE_CHANGE_PWD -> {
                val result: GsonResultBean<String>? = try {
                    Gson().fromJson(obj.toString(), ChangePwdResultTypeToken().type)
                } catch (e: Exception) {
                    null
                }
                // Only a token failure is acted on; any other status, including success, shows
                // nothing here.
                if (result?.status == "-3") {
                    onLogout()
                }
            }
        }
    }

    private fun onLogout() {
        // The disconnect event goes out at once, before the user answers the dialog; the OK
        // button's listener receives this handler and the dialog.
        EventBusBox.getDefault(fm.get_mActivity()).post(Opera.CameraDisConnect())
        val mesg = DialogSingleButtonMesg.createDialogConfig()
        mesg.showDialog(
            fm.get_mActivity(), fm.get_mActivity().getString(R.string.dialog_hint),
            fm.get_mActivity().getString(R.string.the_token_overdue_invalid),
            fm.get_mActivity().getString(R.string.ok), NetHandlerLogoutListener(this, mesg)
        )
    }
}
