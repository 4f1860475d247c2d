/*
 * Handles the server reply to adding a shared device, which arrives as message 1 with the JSON
 * text in obj. The reply is parsed into GsonResultBean<Int> and the handler branches on its
 * status. On success it saves the device locally, registers it with the P2P camera manager and
 * starts a connection. On the recognised error statuses it stops the progress display and shows a
 * one-button dialog. All device data comes from fm.sharehost, which must be set before the message
 * arrives.
 */
package com.belsato.hapseemate.fm.camera

import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import com.bean.Base_P2P_Api_Data
import com.belsato.hapseemate.R
import com.belsato.hapseemate.fm.me.MeBaseFM
import com.belsato.hapseemate.ui.dialog.old.DialogSingleButtonMesg
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox
import com.belsato.own.app.OWN
import com.belsato.own.app.Opera
import com.belsato.own.box.DeviceUtil
import com.belsato.own.box.IoCtrl
import com.belsato.own.box.PreferBox
import com.belsato.own.box.Util
import com.belsato.own.md.db.Device
import com.belsato.own.md.old.GsonResultBean
import com.belsato.own.net.MappingNet
import com.ixrelor.ipcam.lib.control.IpCamManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.google.zxing.activity.GGGGUtil

/**
 * Holds the CameraFM whose sharehost, did, manager, activity and progress display the branches
 * read or update.
 */
class ShareAddHandler : Handler {
    private var fm: CameraFM

    constructor(fm: CameraFM){
        this.fm=fm
    }
    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        // Only what == 1 is handled; any other message passes through with no effect.
        when (msg.what) {
            1 -> {
                val obj = msg.obj
                if (obj != null) {
                    Log.i("Acmevision", "obj = " + obj)
                    // The anonymous TypeToken subclass keeps Int as the data type. Gson returns
                    // null for an empty string, which sends such a reply to the sys_err branch
                    // below.
                    val resultBean: GsonResultBean<Int>? = Gson().fromJson(obj.toString(),
                            object : TypeToken<GsonResultBean<Int>>() {}.getType()
                    )
                    if (resultBean != null) {
                        // Statuses are matched as strings. A status other than 0, -3, -8, -6 or -5
                        // takes no branch.
                        if ("0" == resultBean!!.status) {// 添加设备成功
                            // Hosts not in AP mode get a MappingNet built with a MappingEvent for
                            // the same host; AP-mode hosts skip this step.
                            if (!fm!!.sharehost!!.isApMode) {
                                val op = MappingNet(fm!!.get_mActivity(), fm!!.sharehost,
                                        MeBaseFM.MappingEvent
                                            (fm!!.get_mActivity(), fm!!.sharehost!!))
                            }
                            // Per-device defaults are stored under keys made by appending a suffix
                            // to fm.did. For example, did ABC gives ABCrecordduration = 3,
                            // ABC_switch = 1 and ABC_soundIndex = 0.
                            PreferBox.putInt(fm!!.did + "recordduration", 3)
                            PreferBox.putInt(fm!!.did + "_switch", 1)
                            PreferBox.putInt(fm!!.did + "_soundIndex", 0)
                            // Device.onAdd stores the host locally, and the id it returns becomes
                            // sharehost.id as an Int.
                            val id = Device.onAdd(fm!!.sharehost!!.did, fm!!.sharehost!!.pw,
                                    fm!!.sharehost!!.isMobPush, fm!!.sharehost!!.dev_type,
                                    "IPC",fm!!.sharehost!!.access,fm!!.sharehost!!.isShareDevice,fm!!.sharehost!!.masterAccount)
                            fm!!.sharehost!!.id = id!!.toInt()
                            // The server's Int data is kept as shareDeviceId, and the host is
                            // flagged as shared before it joins OWN's app-wide camera list.
                            fm!!.sharehost!!.shareDeviceId = resultBean!!.getData()
                            fm!!.sharehost!!.isShareDevice=true
                            OWN.own().cameras.add(fm!!.sharehost)
                            val mgn = IpCamManager.getInstance()
                            // The platform is set first, then the P2P API for this did is
                            // initialised with the host's device type. Connect-model selection and
                            // the connection come after that.
                            fm!!.sharehost!!.setPlatForm("ppcs")
                            val apiData = Base_P2P_Api_Data()
                            apiData.setDevType(fm!!.sharehost!!.dev_type)
                            fm!!.manager!!.initP2PApi(
                                    fm!!.sharehost!!.did,
                                    apiData)
                            // The connect model is chosen by type. GGGG types or dev_type "21" get
                            // 94, other low-power cameras get 126, and any remaining device gets
                            // no call. The first test wins, so a low-power GGGG-type device gets
                            // 94.
                            if (GGGGUtil.isGGGGType(fm!!.sharehost!!.dev_type) || "21" == fm!!.sharehost!!.dev_type) {
                                mgn!!.setconnectmodel(fm!!.sharehost!!.did, 94);
                            } else if (DeviceUtil.isLowPowerCamera(fm!!.sharehost)){
                                mgn!!.setconnectmodel(fm!!.sharehost!!.did, 126);
                            }

                            // Low-power cameras go through keepStopConnection with their voltage
                            // instead of a direct connect. Other devices connect at once using
                            // fm.did and the host password.
                            if (DeviceUtil.isLowPowerCamera(fm!!.sharehost)) {
                                fm!!.keepStopConnection(fm!!.sharehost!!.did,fm!!.sharehost!!.voltage)
                            } else {
                                mgn!!.connect(fm!!.did, fm!!.sharehost!!.pw);
                            }
                            // User feedback follows: progress stops, a success message shows, and
                            // two events are posted to EventBusBox.
                            fm!!.stopProgress()
                            IoCtrl.showMesg(fm!!.get_mActivity(), fm!!.get_mActivity().getString(R.string.add_success))
                            EventBusBox.getDefault(fm!!.get_mActivity()).post(Opera.MainBg(3))
                            EventBusBox.getDefault(fm!!.get_mActivity()).post(Opera.MainShareAddSu())
                            // Low-power cameras are also marked online = 2, sent a wakeup search
                            // and sent a device-info command.
                            if (DeviceUtil.isLowPowerCamera(fm!!.sharehost)) {
                                fm!!.sharehost!!.online = 2
                                fm!!.manager!!.wakeupSearch(fm!!.sharehost!!.did)
                                fm!!.sendDeviceInfoCmd(fm!!.sharehost!!.did)
                            }
                            // The device list is requested last, after the host is in local
                            // storage and the camera list.
                            fm!!.getDevList()
                        } else if ("-3" == resultBean!!.status) {//token过期或非法，需要重新登录
                            // Posts CameraDisConnect, then shows a dialog whose OK button
                            // dismisses it and logs out, the same steps as
                            // NetHandlerLogoutListener.
                            fm!!.stopProgress()
                            EventBusBox.getDefault(fm!!.get_mActivity()).post(Opera.CameraDisConnect())
                            val mesg = DialogSingleButtonMesg.createDialogConfig()
                            mesg.showDialog(fm!!.get_mActivity(), fm!!.get_mActivity().getString(R.string.dialog_hint), fm!!.get_mActivity().getString(R.string.the_token_overdue_invalid),
                                    fm!!.get_mActivity().getString(R.string.ok), object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    mesg.dismissDialog()
                                    Util.logout(fm!!.get_mActivity())
                                }
                            })
                        } else if ("-8"==resultBean!!.status) {//超出是最大数量
                            // Each remaining error stops progress and shows a one-button dialog
                            // with its own message. The button only dismisses the dialog.
                            fm!!.stopProgress()
                            val mesg = DialogSingleButtonMesg.createDialogConfig()
                            mesg.showDialog(fm!!.get_mActivity(), fm!!.get_mActivity().getString(R.string.dialog_hint), fm!!.get_mActivity().getString(R.string.share_max_notice),
                                    fm!!.get_mActivity().getString(R.string.recode_setting_off), object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    mesg.dismissDialog()
                                }
                            })
                        } else if ("-6"==resultBean!!.status) {//二维码过期
                            fm!!.stopProgress()
                            val mesg = DialogSingleButtonMesg.createDialogConfig()
                            mesg.showDialog(fm!!.get_mActivity(), fm!!.get_mActivity().getString(R.string.dialog_hint), fm!!.get_mActivity().getString(R.string.device_qrcode_expired),
                                    fm!!.get_mActivity().getString(R.string.recode_setting_off), object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    mesg.dismissDialog()
                                }
                            })
                        }else if ("-5"==resultBean!!.status) {//二维码非法
                            fm!!.stopProgress()
                            val mesg = DialogSingleButtonMesg.createDialogConfig()
                            mesg.showDialog(fm!!.get_mActivity(), fm!!.get_mActivity().getString(R.string.dialog_hint), fm!!.get_mActivity().getString(R.string.device_qrcode_invalid),
                                    fm!!.get_mActivity().getString(R.string.recode_setting_off), object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    mesg.dismissDialog()
                                }
                            })
                        }
                    } else {
                        // A reply that parses to null is reported as a system error.
                        fm!!.stopProgress()
                        IoCtrl.showMesg(fm!!.get_mActivity(), fm!!.get_mActivity().getString(R.string.sys_err))
                    }
                } else {
                    // A message with no obj at all is reported as a network error.
                    fm!!.stopProgress()
                    IoCtrl.showMesg(fm!!.get_mActivity(), fm!!.get_mActivity().getString(R.string.net_work_err))
                }
            }
        }
    }
}
