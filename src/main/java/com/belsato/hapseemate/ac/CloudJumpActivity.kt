/*
 * Opens the cloud-storage screen for one camera, after making sure the camera is reachable and
 * logged in. The camera is looked up by the "did" extra. A camera that is already online (online
 * == 2) and passes DeviceUtil.isLowPowerCamera goes straight on. Any other online camera gets a
 * device-info request, and the activity waits up to six seconds for replies through the
 * IpCamInterFace callbacks. onConnect and onCmdIn pack each reply into a Message for the shared
 * handler, which updates the camera's online state, sends a login, reads capability flags and
 * finally calls buyCloudService or finishes. isstart and isSendCmd gate the handler, so replies
 * that arrive before the request or after onDestroy are ignored.
 */
package com.belsato.hapseemate.ac

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.belsato.hapseemate.R
import com.belsato.hapseemate.ui.dialog.old.DialogSingleButtonMesg
import com.belsato.hapseemate.ui.dialog.old.ProgressDialogMesg
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox
import com.belsato.own.app.OWN
import com.belsato.own.app.Opera
import com.belsato.own.box.DataTransUtil
import com.belsato.own.box.DeviceUtil
import com.belsato.own.box.IoCtrl
import com.belsato.own.box.PreferBox
import com.belsato.own.md.db.Device
import com.belsato.own.md.mate.CameraMate
import com.ixrelor.ipcam.lib.control.CMD_Head
import com.ixrelor.ipcam.lib.control.IpCamInterFace
import com.ixrelor.ipcam.lib.control.IpCamManager
import com.ixrelor.ipcam.lib.control.LanSearchData
import com.ixrelor.ipcam.lib.control.P2p_Action_Response
import com.gyf.immersionbar.ImmersionBar
import com.tutk.IOTC.AVIOCTRLDEFs
import java.util.ArrayList

class CloudJumpActivity : AppCompatActivity(), IpCamInterFace {
    private var manager: IpCamManager? = null
    private var DID: String? = null
    private var device: CameraMate? = null
    private var progress_dialog: ProgressDialogMesg? = null
    private var isNew = true
    var isstart = 0    //当前是否已经开始了 0:未开始 1:已开始
    private var isHas = false
    /**
     * Set only after the device-info request goes out; while false the handler drops every
     * message, so cameras that never entered the waiting path are left alone.
     */
    private var isSendCmd = false
    private var isHasNet = false
    /**
     * Used as the `what` of the delayed timeout message, so it must not match any connection
     * status or command type the handler acts on.
     */
    val EndCode = 400
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onCreate()
    }

    /**
     * Every path ends in finish() except the waiting path. There the activity stays open until a
     * reply in the handler or the six-second timeout closes it.
     */
    fun onCreate() {
        setContentView(View(this))
        val barColor = Color.parseColor("#00000000")
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarColorInt(barColor)
            .navigationBarColorInt(Color.BLACK)
            .autoDarkModeEnable(true)
            .init()
        // The handler checks this before acting, and onDestroy resets it to 0.
        isstart = 1
        val intent = intent
        if (intent != null) {
            DID = intent.getStringExtra("did")
        }
        // DID stays null when there is no intent or no "did" extra. In that case the lookup result
        // decides whether the null check below ends the activity.
        device = OWN.own().getHost(DID)
        manager = IpCamManager.getInstance()
        if (manager == null || device == null) {
            IoCtrl.showMesg(this, getString(R.string.init_fail))
            finish()
            return
        }
        // Registers before any command is sent, so no reply can arrive unseen.
        manager!!.setIpCamInterFace(this)
        // An online camera that fails the low-power check is not trusted to be ready; a fresh
        // device-info request, type 816, is used to confirm it answers.
        if (device!!.online == 2 && !DeviceUtil.isLowPowerCamera(device)) {
            progress_dialog = ProgressDialogMesg(
                this,
                getString(R.string.dialog_loading),
                false,
                6
            )
            if (progress_dialog != null) {
                progress_dialog!!.show()
            }
            val sMsgAVIoctrlDeviceInfoReq: ByteArray =
                AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent()
            val cmd_head = CMD_Head(DID, 0, 816, sMsgAVIoctrlDeviceInfoReq)
            manager!!.sendCmd(cmd_head)
            isSendCmd = true
            // Close the activity if no answer arrives within 6 seconds
            if (handler != null) {
                handler.sendEmptyMessageDelayed(EndCode, 6000)
            }
            return
        }
        // Online states 0 and 1 get the same hint. An online low-power camera skips the request
        // entirely. Any other state value is reported as an error.
        if (device!!.online == 0) {
            IoCtrl.showMesg(this, getString(R.string.check_device_online_tip))
        } else if (device!!.online == 1) {
            IoCtrl.showMesg(this, getString(R.string.check_device_online_tip))
        } else if (device!!.online == 2 && DeviceUtil.isLowPowerCamera(device)) {
            buyCloudService()
        } else {
            IoCtrl.showMesg(this, getString(R.string.get_dev_msg_error))
        }
        finish()
    }

    /**
     * Clearing isstart makes the handler drop replies or a pending timeout that are still queued
     * after the screen is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        isstart = 0
        manager?.removeIpCamInterFace(this)
    }

    override fun onBackPressed() {
        back()
    }

    private fun back() {
        finish()
    }

    /**
     * Checks first whether the camera was marked as updating by a zero result in the 33047 reply;
     * in that case a tip is shown instead of the cloud screen. In the shown code every other
     * branch starts CloudStorageActivity with the same "did" and "deviceType" extras and then
     * finishes.
     */
    private fun buyCloudService() {
        if (PreferBox.getBoolean(DID + "updating")) {
            val show_text = getString(R.string.camera_updataing_hint)
            onTip(show_text)
            finish()
        } else if (isHas) {
            if (isNew) {
                val intent = Intent(this, CloudStorageActivity::class.java)
                intent.putExtra("did", device!!.did)
                intent.putExtra("deviceType", device!!.dev_type)
                startActivity(intent)
                finish()
            } else {
                var reminderStr = ""
                reminderStr = when (device!!.cloudstatus) {
                    "0", "-1", "-4" -> getString(R.string.firmware_version_updata_hint)
                    else -> getString(R.string.firmware_version_updata_hint2)
                }
                if (isHasNet) {
                    val intent = Intent(this, CloudStorageActivity::class.java)
                    intent.putExtra("did", device!!.did)
                    intent.putExtra("deviceType", device!!.dev_type)
                    startActivity(intent)
                    finish()
                } else {
                    val intent = Intent(this, CloudStorageActivity::class.java)
                    intent.putExtra("did", device!!.did)
                    intent.putExtra("deviceType", device!!.dev_type)
                    startActivity(intent)
                    finish()
                }
            }
        } else {
            val intent = Intent(this, CloudStorageActivity::class.java)
            intent.putExtra("did", device!!.did)
            intent.putExtra("deviceType", device!!.dev_type)
            startActivity(intent)
            finish()
        }
        finish()
    }

    override fun onVideo(p2p_action_response: P2p_Action_Response?) {}
    /**
     * The connection status (ret_Connect) becomes the message `what`, so statuses 0 to 3 land in
     * the handler's matching cases. The bundle carries the did and a null response.
     */
    override fun onConnect(p2p_action_response: P2p_Action_Response?) {
        if (p2p_action_response != null) {
            val did = p2p_action_response.did
            val bundle = Bundle()
            bundle.putString("did", did)
            bundle.putByteArray("resp", null)
            val msg = handler.obtainMessage()
            msg.what = p2p_action_response.ret_Connect
            msg.data = bundle
            handler.sendMessage(msg)
        }
    }

    /**
     * The first ioCtrlType entry becomes the message `what`, so command replies such as 16, 817 or
     * 33047 are dispatched by type. The raw payload travels under "resp".
     */
    override fun onCmdIn(p2p_action_response: P2p_Action_Response?) {
        if (p2p_action_response != null) {
            val ret_cmd = p2p_action_response.ret_CmdIn
            val data = ret_cmd.data
            val ioCtrlType = ret_cmd.ioCtrlType
            val did = p2p_action_response.did
            val bundle = Bundle()
            bundle.putString("did", did)
            bundle.putByteArray("resp", data)
            val msg = handler.obtainMessage()
            msg.what = ioCtrlType[0]
            msg.data = bundle
            handler.sendMessage(msg)
        }
    }

    override fun onCmdOut(p2p_action_response: P2p_Action_Response?) {}
    override fun onLanSearch(arrayList: ArrayList<LanSearchData?>?) {}

    /**
     * A Handler created with no looper argument is tied to the thread that builds the activity.
     * Callback results therefore run there, one at a time, which is why both callbacks post here
     * instead of acting directly.
     */
    private val handler: Handler = @SuppressLint("HandlerLeak") object : Handler() {
        @Synchronized
        override fun handleMessage(msg: Message) {
            val bundle = msg.data
            val data = bundle.getByteArray("resp")
            val to_did = bundle.getString("did")
            // The timeout message carries an empty bundle with no did, so it is handled before the
            // host lookup, which would otherwise return early.
            if (msg.what == EndCode && isstart != 0 && isSendCmd) {
                finish()
                return
            }
            val host = OWN.own().getHost(to_did) ?: return
            // Covers both late messages after onDestroy and replies that arrive when this screen
            // never sent its request.
            if (isstart == 0 || !isSendCmd) {
                return
            }
            when (msg.what) {
                // Status 0 marks the camera disconnected. The loading dialog is closed only when
                // the status is for this screen's own camera.
                0 -> {
                    if (DID == to_did && progress_dialog != null) {
                        if (progress_dialog!!.isShowing) {
                            progress_dialog!!.dismiss()
                            progress_dialog = null
                        }
                    }
                    host.online = 0
                }
                1 -> host.online = 1
                // Status 2: a low-power camera is treated as online at once. Any other camera is
                // kept at 1 until a login, command type 16, built from its stored password,
                // succeeds.
                2 -> if (DeviceUtil.isLowPowerCamera(host)) {
                    host.online = 2
                    runOnUiThread { buyCloudService() }
                } else {
                    host.online = 1
                    var sLoginReq: ByteArray
                    val cmd_head: CMD_Head
                    // An owned camera logs in with the current userID. A shared camera sends 0 in
                    // that place.
                    if (!host.isShareDevice) {
                        sLoginReq = IoCtrl.SLOGINReq.createBuff(
                            host.pw.toByteArray(),
                            OWN.own().userID
                        )
                        cmd_head = CMD_Head(to_did, 0, 16, sLoginReq)
                        manager!!.sendCmd(cmd_head)
                    } else {
                        sLoginReq = IoCtrl.SLOGINReq.createBuff(host.pw.toByteArray(), 0)
                        cmd_head = CMD_Head(to_did, 0, 16, sLoginReq)
                        manager!!.sendCmd(cmd_head)
                    }
                }
                // Login reply. A null payload is reported as a platform error, and the screen
                // closes.
                16 -> {
                    if (data != null) {
                        // The int at offset 0 is the login result: 0 means success, 3 gives online
                        // state 5 and the max-number message, and any other value is treated as a
                        // wrong password.
                        val order = DataTransUtil.byteArrayToInt_Little(data, 0)
                        if (order == 0) {
                            host.online = 2
                            // A successful login clears a remembered wrong-password mark, and the
                            // password is stored again through Device.onKey.
                            if (host.isWrongPwd) {
                                host.isWrongPwd = false
                                Device.onKey(host.id, host.pw)
                            }
                            // Capability flags carried in the login response
                            if (data[11].toInt() and 1 == 1) {
                                host.isSupportMonthFlag = true
                            }
                            // Byte 8 is a bit set. For example 0x25 has bits 0x01, 0x04 and 0x20
                            // set, which gives isSupportPlanFlag, isRulerViewFlag and isLEDView
                            // true and isMobPush false. The if-guarded flags above are only ever
                            // set to true here, never cleared.
                            if (data[8].toInt() and 0x01 == 0x01) {
                                host.isSupportPlanFlag = true
                            }
                            if (data[8].toInt() and 0x02 == 0x02) {
                                host.isResetFlag = true
                            }
                            if (data[8].toInt() and 0x04 == 0x04) {
                                host.isRulerViewFlag = true
                            }
                            if (data[8].toInt() and 0x08 == 0x08) {
                                host.isCloudRecordFlag = true
                            }
                            if (data[8].toInt() and 0x10 == 0x10) {
                                host.isLEDTime = true
                            }
                            // Unlike the flags above, these two are assigned both ways, so a
                            // cleared bit resets them.
                            host.isLEDView = data[8].toInt() and 0x20 == 0x20
                            host.isMobPush = data[8].toInt() and 0x40 == 0x40
                            // Replies for other cameras only update their stored state. Only this
                            // screen's camera continues to the cloud screen.
                            if (DID == to_did) {
                                if (progress_dialog != null) {
                                    if (progress_dialog!!.isShowing) {
                                        progress_dialog!!.dismiss()
                                        progress_dialog = null
                                    }
                                }
                                IoCtrl.showMesg(
                                    this@CloudJumpActivity,
                                    getString(R.string.connstus_connected)
                                )
                                runOnUiThread { buyCloudService() }
                            }
                        } else {
                            if (order == 3) {
                                host.online = 5
                            } else {
                                host.isWrongPwd = true
                                host.online = 3
                                // A rejected password also drops the connection, leaving the
                                // camera in state 3 until it is bound again.
                                manager!!.disConnect(host.did)
                            }
                            if (DID == to_did) {
                                if (progress_dialog != null) {
                                    if (progress_dialog!!.isShowing) {
                                        progress_dialog!!.dismiss()
                                        progress_dialog = null
                                    }
                                }
                                if (order == 3) {
                                    IoCtrl.showMesg(
                                        this@CloudJumpActivity,
                                        getString(R.string.connstus_max_number)
                                    )
                                    finish()
                                } else {
                                    val mesg = DialogSingleButtonMesg.createDialogConfig()
                                    mesg.showDialog(
                                        this@CloudJumpActivity,
                                        getString(R.string.dialog_hint),
                                        getString(R.string.real_ac_rebang),
                                        getString(R.string.ok)
                                    ) { mesg.dismissDialog() }
                                    finish()
                                }
                            }
                        }
                    } else {
                        IoCtrl.showMesg(this@CloudJumpActivity, getString(R.string.platform_error))
                        finish()
                    }
                }
                // Status 3 marks the camera as needing to be bound again, shows the rebind hint
                // and closes.
                3 -> {
                    host.online = 3
                    run {
                        val mesg = DialogSingleButtonMesg.createDialogConfig()
                        mesg.showDialog(
                            this@CloudJumpActivity,
                            getString(R.string.dialog_hint),
                            getString(R.string.real_ac_rebang),
                            getString(R.string.ok)
                        ) { mesg.dismissDialog() }
                        finish()
                    }
                }
                881 -> {
                    if (progress_dialog != null) {
                        if (progress_dialog!!.isShowing) {
                            progress_dialog!!.dismiss()
                            progress_dialog = null
                        }
                    }
                    // The payload must have at least five bytes before byte 4, the result byte, is
                    // read. A shorter or null payload closes the dialog but leaves the screen open
                    // until the timeout.
                    if (data != null && data.size > 4) {
                        if (data[4].toInt() == 0) {
                            IoCtrl.showMesg(
                                this@CloudJumpActivity,
                                getString(R.string.host_setting_success)
                            )
                            finish()
                        } else {
                            IoCtrl.showMesg(
                                this@CloudJumpActivity,
                                getString(R.string.host_setting_fail)
                            )
                            finish()
                        }
                    }
                }
                819 -> finish()
                // Reply 817 continues to the cloud screen and then closes the loading dialog.
                817 -> runOnUiThread {
                    buyCloudService()
                    if (progress_dialog != null) {
                        if (progress_dialog!!.isShowing) {
                            progress_dialog!!.dismiss()
                            progress_dialog = null
                        }
                    }
                }
                // A zero int at offset 0 sets the "updating" preference for this DID.
                // buyCloudService later checks that preference and shows the update tip instead of
                // opening the cloud screen. The screen closes whatever the result.
                33047 -> {
                    if (progress_dialog != null) {
                        if (progress_dialog!!.isShowing) {
                            progress_dialog!!.dismiss()
                            progress_dialog = null
                        }
                    }
                    if (data == null) {
                        IoCtrl.showMesg(
                            this@CloudJumpActivity,
                            resources.getText(R.string.sys_info_update_fail).toString()
                        )
                    } else {
                        val fImportantDataVersion: Int =
                            DataTransUtil.byteArrayToInt_Little(data, 0)
                        if (fImportantDataVersion == 0) {
                            PreferBox.putBoolean(DID + "updating", true)
                            val show_text = getString(R.string.firmware_update_hint)
                            onTip(show_text)
                        } else {
                            IoCtrl.showMesg(
                                this@CloudJumpActivity,
                                resources.getText(R.string.sys_info_update_fail).toString()
                            )
                        }
                    }
                    finish()
                }
                EndCode -> {
                    finish()
                }
            }
        }
    }

    /**
     * Maps a camera's online state to a yes/no answer. Only state 2 returns true. State 1 shows
     * the connecting message, state 3 shows the rebind dialog, state 0 shows the disconnected
     * message, and any other state returns false with no message.
     */
    fun checkHostState(
        context: Context,
        host: CameraMate
    ): Boolean {
        return if (host.online == 2) {
            true
        } else if (host.online == 1) {
            IoCtrl.showMesg(context, context.getString(R.string.connstus_connecting))
            false
        } else if (host.online == 3) {
            val mesg = DialogSingleButtonMesg.createDialogConfig()
            mesg.showDialog(
                this,
                getString(R.string.dialog_hint),
                getString(R.string.real_ac_rebang),
                getString(R.string.ok)
            ) { mesg.dismissDialog() }
            false
        } else {
            if (host.online == 0) {
                IoCtrl.showMesg(context, context.getString(R.string.connstus_disconnect))
            }
            false
        }
    }

    /**
     * Posts Opera.CloudClose through EventBusBox before showing the tip, so listeners of that
     * event are told the cloud flow is closing.
     */
    private fun onTip(eventBoxTip: String) {
        EventBusBox.getDefault(this).post(Opera.CloudClose())
        val mesg = DialogSingleButtonMesg.createDialogConfig()
        mesg.showSimpleDialog(
            this,
            eventBoxTip
        )
        // Keeps the tip on screen for three seconds, then dismisses it and finishes.
        Handler().postDelayed({
            mesg.dismissDialog()
            finish()
        }, 3000)
    }
}
