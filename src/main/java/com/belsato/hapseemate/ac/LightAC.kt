/*
 * Lets the user switch a camera's light between three modes and, for one of them, manage a list of
 * timed light schedules, talking to the device through IpCamManager. Intent extras give the device
 * id and a starting mode. The activity registers itself as the manager's callback, and onConnect
 * and onCmdIn repackage replies for that id into Messages that handler processes on the main
 * thread. Requests go out as CMD_Head commands from onCheck, onEdit, onList and the
 * onRay/onColor/onAuto trio, and the matching reply branches update the host record, mode, the
 * schedule list mates and the views. Dialog results and list clicks come back as EventBus events
 * to the two onLight subscribers.
 */
package com.belsato.hapseemate.ac

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.belsato.hapseemate.R
import com.belsato.hapseemate.ui.adapter.LightAdapter
import com.belsato.hapseemate.ui.dialog.LightDialog
import com.belsato.hapseemate.ui.dialog.old.DialogSingleButtonMesg
import com.belsato.hapseemate.ui.other.BaseAC
import com.belsato.hapseemate.ui.other.BaseRecycler
import com.belsato.hapseemate.ui.other.Decoration
import com.belsato.hapseemate.ui.other.TitleView
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox
import com.belsato.own.app.OWN
import com.belsato.own.app.Opera
import com.belsato.own.box.CustomCommand
import com.belsato.own.box.DataTransUtil
import com.belsato.own.box.DateUtils
import com.belsato.own.box.IoCtrl
import com.belsato.own.box.RunningBox
import com.belsato.own.box.tool.TYR
import com.belsato.own.box.tool.gone
import com.belsato.own.box.tool.visible
import com.belsato.own.md.db.Device
import com.belsato.own.md.mate.CameraMate
import com.belsato.own.md.mate.Light
import com.ixrelor.ipcam.lib.control.CMD_Head
import com.ixrelor.ipcam.lib.control.IpCamInterFace
import com.ixrelor.ipcam.lib.control.IpCamManager
import com.ixrelor.ipcam.lib.control.LanSearchData
import com.ixrelor.ipcam.lib.control.P2p_Action_Response
import com.gyf.immersionbar.ImmersionBar
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.imageResource
import java.text.DecimalFormat
import java.util.Collections

/**
 * Implements IpCamInterFace so the manager can deliver connection and command results; only
 * onConnect and onCmdIn forward anything, and the other callbacks are empty.
 */
class LightAC : BaseAC(), IpCamInterFace {

    /**
     * Device id from the intent; incoming callbacks for any other id are dropped before they reach
     * handler.
     */
    private var DID: String? = null
    /**
     * Schedule entries shown by the adapter, which is given this same list, so every change must
     * be followed by onRefresh for the view to update. It is re-sorted with Light.LightComparator
     * after each change, and the add button is disabled once it holds 8.
     */
    private val mates = ArrayList<Light>()
    /**
     * Lazy, so it is built on first access in onData(), after mates exists.
     */
    private val adapter by lazy {
        LightAdapter(this, mates)
    }
    /**
     * Host record for DID from OWN; onData(Bundle) finishes the activity when it is null, and
     * later code dereferences it with !!.
     */
    private var camera: CameraMate? = null
    private var manager: IpCamManager? = null
    /**
     * Copy of the schedule entry sent in the last edit request, applied to mates only when the
     * 39206 reply reports success; its action says which change: 0 replace, 1 add, 2 delete.
     */
    private var select: Light? = null
    /**
     * Current light mode: 1 is shown by onRay, 2 by onColor, 3 by onAuto; 0 means not yet known,
     * in which case onCheck asks the device instead of acting.
     */
    private var mode = 0
    /**
     * Mode in force before the last set request, used by the 33127 failure branch to put the
     * choice back. Example: mode 1, user taps Color, recordMode becomes 1 and mode 2; if the
     * device reports failure, onRay() runs and mode returns to 1.
     */
    private var recordMode = 0

    override fun onCreate() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.ac_light)
        // Registration lets the two onLight subscribers receive events; it is undone in onDestroy.
        EventBusBox.getDefault(this).register(this)
        val bar = ImmersionBar.with(this)
        bar.fitsSystemWindows(true)
        bar.statusBarColorInt(Color.parseColor("#2abda0"))
        bar.navigationBarColorInt(Color.BLACK)
        bar.autoDarkModeEnable(true)
        bar.init()
    }

    /**
     * Reads mode and did from the extras and looks up the host. The manager callback is set and
     * the schedule list requested only when both manager and host exist; otherwise the user is
     * told and the activity ends. Without extras, camera stays null and that failure path is
     * taken.
     */
    override fun onData(state: Bundle?) {
        if (intent.extras != null) {
            mode = intent.extras!!.getInt("mode")
            DID = intent.extras!!.getString("did")
            if (DID != null) {
                camera = OWN.own().getHost(DID!!)
            }
        }
        manager = IpCamManager.getInstance()
        if (manager != null && camera != null) {
            manager!!.setIpCamInterFace(this)
            onList()
        } else {
            IoCtrl.showMesg(this, getString(R.string.init_fail))
            finish()
        }
    }

    /**
     * Wires the views and shows the starting mode. It reads mode as set by onData(Bundle): 0 leads
     * to a device query through onCheck, 1 to 3 only update the views, and any other value ends
     * the activity.
     */
    override fun onData() {
        findViewById<TitleView>(R.id.acLightTitle).onData(R.string.ac_light_title)
        findViewById<TitleView>(R.id.acLightTitle).onBack(this)
        findViewById<BaseRecycler>(R.id.acLightRecycler).adapter = adapter
        findViewById<BaseRecycler>(R.id.acLightRecycler).addItemDecoration(Decoration(
                this, 2))
        findViewById<BaseRecycler>(R.id.acLightRecycler).layoutManager =
                LinearLayoutManager(this)
        findViewById<TextView>(R.id.acLightRay).setOnClickListener {
            // Clicks go through onCheck, so nothing is sent unless the host is logged in (online
            // 2) and the mode is known; setData makes the mode method send the set request as well
            // as update the views.
            onCheck { onRay(setData = true) }
        }
        findViewById<TextView>(R.id.acLightAuto).setOnClickListener {
            onCheck { onAuto(setData = true) }
        }
        findViewById<TextView>(R.id.acLightColor).setOnClickListener {
            onCheck { onColor(setData = true) }
        }
        findViewById<TextView>(R.id.acLightAdd).setOnClickListener {
            // -1 as the channel marks a new entry; the dialog's result comes back through
            // onLight(Opera.LightDialog), which treats a negative channel as an add. The dialog
            // starts at the current hour and minute.
            LightDialog(this@LightAC, mates, -1, true, DateUtils.getCurrentHour(), DateUtils.getCurrentMinute())
        }
        when (mode) {
            0 -> {
                onCheck()
            }
            1 -> {
                // setMode is false because mode already holds this value; only the views change
                // and no request is sent.
                onRay(setMode = false)
            }
            2 -> {
                onColor(setMode = false)
            }
            3 -> {
                onAuto(setMode = false)
            }
            else -> {
                IoCtrl.showMesg(this, getString(R.string.ac_light_warn))
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                finish()
            }
        }
    }

    /**
     * Removing this activity as the manager's callback stops replies from arriving after the
     * screen is gone.
     */
    override fun onDestroy() {
        EventBusBox.getDefault(this).unregister(this)
        if (manager != null) {
            manager!!.removeIpCamInterFace(this)
        }
        super.onDestroy()
    }

    /**
     * Connection results carry no payload, so resp is stored as null and ret_Connect becomes
     * msg.what, which handler maps through branches 0 to 3.
     */
    override fun onConnect(resp: P2p_Action_Response?) {
        if (resp != null) {
            val did = resp.did
            val bun = Bundle()
            bun.putString("did", did)
            bun.putByteArray("resp", null)
            if (did == DID) {
                val msg = handler.obtainMessage()
                msg.what = resp.ret_Connect
                msg.data = bun
                handler.sendMessage(msg)
            }
        }
    }

    /**
     * Created on the activity's thread, so handleMessage runs there and may touch views. msg.what
     * selects the branch: 0 to 3 are connection states, the others are command codes from onCmdIn.
     * Messages for a did with no host record are ignored.
     */
    @SuppressLint("HandlerLeak")
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            val bun = msg.data
            val resp = bun.getByteArray("resp")
            val did = bun.getString("did")
            if (did != null) {
                val host = OWN.own().getHost(did)
                if (host != null) {
                    when (msg.what) {
                        0 -> {
                            host.online = 0
                        }
                        1 -> {
                            host.online = 1
                        }
                        2 -> {
                            // connected: log in to the device
                            host.online = 1
                            // Shared devices log in with user id 0, others with the signed-in
                            // user's id; both send the stored password under command 16, whose
                            // reply is handled in the 16 branch below.
                            if (!host.isShareDevice) {
                                val pwd = host.pw
                                val pw = pwd.toByteArray()
                                val buff = IoCtrl.SLOGINReq.createBuff(pw, OWN.own().userID)
                                val head = CMD_Head(did, 0, 16, buff)
                                if (manager != null)
                                    manager!!.sendCmd(head)
                            } else {
                                val pwd = host.pw
                                val pw = pwd.toByteArray()
                                val buff = IoCtrl.SLOGINReq.createBuff(pw, 0)
                                val head = CMD_Head(did, 0, 16, buff)
                                if (manager != null) {
                                    manager!!.sendCmd(head)
                                }
                            }
                        }
                        3 -> {
                            TYR("DEV_WRONGPWD")
                            host.online = 3
                            IoCtrl.showMesg(this@LightAC, getString(R.string.connstus_wrong_password))
                        }
                        16 -> {
                            // login result
                            val result = DataTransUtil.byteArrayToInt_Little(resp, 0)
                            if (result == 0 && resp != null) {
                                host.online = 2
                                if (host.isWrongPwd) {
                                    host.isWrongPwd = false
                                    // A host marked with a wrong password has its key saved again
                                    // through Device.onKey once a login succeeds.
                                    Device.onKey(host.id, host.pw, host.access)
                                }
                                if (resp[11].toInt() and 1 == 1) {
                                    host.isSupportMonthFlag = true
                                }
                                //第一位 0 不支持时间计划 1 支持时间计划
                                //第二位 0 没有重置设置 1 有重置设置
                                //第三位 0 不支持视野定义 1 支持视野定义
                                //第四位 0 不支持云录像 1 支持云录像
                                //第五位 0 不支持LED灯设置 1 支持LED灯设置
                                if (resp[8].toInt() and 0x01 == 0x01) {
                                    host.isSupportPlanFlag = true
                                }
                                if (resp[8].toInt() and 0x02 == 0x02) {
                                    host.isResetFlag = true
                                }
                                if (resp[8].toInt() and 0x04 == 0x04) {
                                    host.isRulerViewFlag = true
                                }
                                if (resp[8].toInt() and 0x08 == 0x08) {
                                    host.isCloudRecordFlag = true
                                }
                                if (resp[8].toInt() and 0x10 == 0x10) {
                                    host.isLEDTime = true
                                }
                                // Unlike the flags above, which this code only ever turns on,
                                // isLEDView and isMobPush are overwritten with their bit's value
                                // on every login. Example: resp[8] = 0x30 sets isLEDTime and
                                // isLEDView and clears isMobPush.
                                host.isLEDView = resp[8].toInt() and 0x20 == 0x20
                                host.isMobPush = resp[8].toInt() and 0x40 == 0x40
                                if (did == camera!!.did) {
                                    IoCtrl.showMesg(this@LightAC, getString(R.string.connstus_connected))
                                    // After login the schedule list is requested again; onList
                                    // sends only if the host has isLEDTime and is online 2.
                                    onList()
                                }
                            } else {
                                // Result 3 keeps the connection and sets state 5; any other
                                // failure marks the password wrong, sets state 3, which
                                // checkHostState answers with a rebind dialog, and disconnects.
                                if (result == 3) {
                                    host.online = 5
                                } else {
                                    host.isWrongPwd = true
                                    host.online = 3
                                    manager!!.disConnect(host.did)
                                }
                                if (result == 3 && did == camera!!.did) {
                                    IoCtrl.showMesg(this@LightAC, getString(R.string.connstus_max_number))
                                } else {
                                    IoCtrl.showMesg(this@LightAC, getString(R.string.connstus_wrong_password))
                                }
                            }
                        }
                        33125 -> {
                            // current light mode
                            RunningBox.dismiss()
                            // Value 1, 2 or 3 selects the matching mode view with setMode true, so
                            // mode is set; no set request is sent. Any other value ends the
                            // activity. This branch only updates the screen, so a button tapped
                            // before the query must be tapped again.
                            val flag = DataTransUtil.byteArrayToInt_Little(resp, 0)
                            when (flag) {
                                1 -> {
                                    onRay()
                                }
                                2 -> {
                                    onColor()
                                }
                                3 -> {
                                    onAuto()
                                }
                                else -> {
                                    IoCtrl.showMesg(this@LightAC, getString(R.string.ac_light_warn))
                                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                                    finish()
                                }
                            }
                        }
                        33127 -> {
                            // result of setting the light mode
                            RunningBox.dismiss()
                            // 0 means success, and only then, on hosts with isLEDTime, does
                            // isLEDView follow whether the new mode is 2. On failure the previous
                            // mode is shown again from recordMode; a recordMode of 0 matches no
                            // branch and leaves the new choice on screen.
                            val flag = DataTransUtil.byteArrayToInt_Little(resp, 0)
                            if (flag == 0) {
                                IoCtrl.showMesg(this@LightAC, getString(R.string.host_setting_success))
                                if (host.isLEDTime) {
                                    host.isLEDView = mode == 2
                                }
                            } else {
                                IoCtrl.showMesg(this@LightAC, getString(R.string.host_setting_fail))
                                when (recordMode) {
                                    1 -> {
                                        onRay()
                                    }
                                    2 -> {
                                        onColor()
                                    }
                                    3 -> {
                                        onAuto()
                                    }
                                }
                            }
                            // Posted on both outcomes, carrying mode as it stands after any
                            // restore, so other screens learn the mode in force.
                            val bus = EventBusBox.getDefault(this@LightAC)
                            bus.post(Opera.HostSettingLEDMode(mode))
                        }
                        39206 -> {
                            // result of editing a schedule
                            RunningBox.dismiss()
                            val flag = DataTransUtil.byteArrayToInt_Little(resp, 0)
                            if (flag == 0) {
                                IoCtrl.showMesg(this@LightAC, getString(R.string.host_setting_success))
                                // For action 0 the old entry is removed and the copy added; remove
                                // finds the old entry only through Light equality with the copy.
                                when (select!!.action) {
                                    0 -> {
                                        mates.remove(select!!)
                                        mates.add(select!!)
                                        Collections.sort(mates, Light.LightComparator())
                                        onRefresh()
                                    }
                                    1 -> {
                                        mates.add(select!!)
                                        Collections.sort(mates, Light.LightComparator())
                                        // Adding can bring the list to 8 entries, which turns the
                                        // add button off; a delete always turns it back on.
                                        findViewById<TextView>(R.id.acLightAdd).isEnabled = mates.size < 8
                                        onRefresh()
                                    }
                                    2 -> {
                                        mates.remove(select!!)
                                        Collections.sort(mates, Light.LightComparator())
                                        findViewById<TextView>(R.id.acLightAdd).isEnabled = true
                                        onRefresh()
                                    }
                                }
                            } else {
                                IoCtrl.showMesg(this@LightAC, getString(R.string.host_setting_fail))
                            }
                        }
                        39208 -> {
                            // schedule list
                            RunningBox.dismiss()
                            // The parsed list replaces mates entirely. A null list leaves mates
                            // and the view unchanged; an empty one clears them and enables adding.
                            val resps = IoCtrl.SIoctrlsWhiteLightScheduleListGettingResp(resp)
                            if (resps.mates != null) {
                                mates.clear()
                                if (resps.mates.isNullOrEmpty()) {
                                    findViewById<TextView>(R.id.acLightAdd).isEnabled = true
                                    onRefresh()
                                } else {
                                    mates.addAll(resps.mates)
                                    Collections.sort(mates, Light.LightComparator())
                                    findViewById<TextView>(R.id.acLightAdd).isEnabled = mates.size < 8
                                    onRefresh()
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Forwards command replies for DID only; the first ioCtrlType value becomes msg.what and the
     * payload goes into the bundle for handler.
     */
    override fun onCmdIn(resp: P2p_Action_Response?) {
        if (resp != null) {
            val bean = resp.ret_CmdIn
            val buff = bean.data
            val type = bean.ioCtrlType
            val did = resp.did
            if (did == DID) {
                val bun = Bundle()
                bun.putString("did", did)
                bun.putByteArray("resp", buff)
                val msg = handler.obtainMessage()
                msg.what = type[0]
                msg.data = bun
                handler.sendMessage(msg)
            }
        }
    }

    override fun onCmdOut(resp: P2p_Action_Response?) {}
    override fun onVideo(resp: P2p_Action_Response?) {}
    override fun onLanSearch(list: ArrayList<LanSearchData>?) {}

    /**
     * List item events. A delete sends a copy of the entry with action 2, so mates is untouched
     * until the device confirms; otherwise the dialog opens prefilled with the entry's channel,
     * mode and time.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLight(item: Opera.LightView) {
        val mate = mates[item.position]
        if (item.isDelete) {
            select = mate.onCopy()
            select!!.action = 2
            onEdit(select!!)
        } else {
            LightDialog(this, mates, mate.channel, mate.mode, mate.hour, mate.minute)
        }
    }

    /**
     * Dialog results, ignored when enable is false. A negative channel creates a new entry on the
     * first free channel with action 1; otherwise the entry for that channel is rebuilt with
     * action 0. Time is zero-padded, so hour 7 and minute 5 give 07:05. Each accepted result goes
     * to onEdit.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLight(item: Opera.LightDialog) {
        if (item.enable) {
            if (item.channel < 0) {
                select = Light()
                select!!.use = true
                select!!.mode = item.isOpen
                select!!.channel = onCountIndex()
                select!!.hour = item.hour
                select!!.minute = item.minute
                val f00 = DecimalFormat("00")
                select!!.time = f00.format(item.hour) + ":" + f00.format(item.minute)
                select!!.action = 1
                onEdit(select!!)
            } else {
                select = Light()
                select!!.use = true
                select!!.mode = item.isOpen
                select!!.channel = item.channel
                select!!.hour = item.hour
                select!!.minute = item.minute
                val f00 = DecimalFormat("00")
                select!!.time = f00.format(item.hour) + ":" + f00.format(item.minute)
                select!!.action = 0
                onEdit(select!!)
            }
        }
    }

    /**
     * Returns true only when online is 2 (logged in). States 1, 0 and 3 show a message or dialog,
     * and any other state, such as 5 after too many connections, returns false with no notice.
     */
    fun checkHostState(): Boolean {
        when {
            camera!!.online == 2 -> return true
            camera!!.online == 1 -> IoCtrl.showMesg(this, getString(R.string.connstus_connecting))
            camera!!.online == 3 -> {
                val config = DialogSingleButtonMesg.createDialogConfig()
                (config).showDialog(this@LightAC, getString(R.string.dialog_hint), getString(R.string.real_ac_rebang),
                        getString(R.string.ok)) { config.dismissDialog() }
            }
            camera!!.online == 0 -> IoCtrl.showMesg(this, getString(R.string.connstus_disconnect))
        }
        return false
    }

    /**
     * Requests the schedule list only for hosts with isLEDTime that are logged in; the reply is
     * handled in the 39208 branch. Called at start and after each successful login for this
     * camera.
     */
    private fun onList() {
        if (camera!!.isLEDTime) {
            if (camera!!.online == 2) {
                RunningBox.show(this)
                val buff = IoCtrl.SIoctrlsWhiteLightScheduleListGettingReq.cmd(0)
                val head = CMD_Head(camera!!.did, 0, 39207, buff)
                manager!!.sendCmd(head)
            }
        }
    }

    /**
     * Lowest channel from 1 to 8 not already in mates, tested with contains against a fresh Light
     * whose channel is the only field set here. Example: channels 1, 2 and 4 in use give 3. An
     * empty list gives 1.
     */
    private fun onCountIndex(): Int {
        if (mates.isNotEmpty()) {
            val light = Light()
            for (i in 1 until 9) {
                light.channel = i
                if (!mates.contains(light)) {
                    return i
                }
            }
        }
        return 1
    }

    /**
     * Sends the entry under 39205 only when the host is logged in; the reply arrives in the 39206
     * branch, which applies select to mates. If the check fails, nothing is sent and select stays
     * as set.
     */
    private fun onEdit(item: Light) {
        if (checkHostState()) {
            RunningBox.show(this)
            val buff = IoCtrl.SIoctrlsWhiteLightScheduleListSettingReq.cmd(item)
            val head = CMD_Head(camera!!.did, 0, 39205, buff)
            manager!!.sendCmd(head)
        }
    }

    /**
     * Runs code only when the host is logged in and mode is 1 to 3. With mode 0 it asks the device
     * for its mode instead, and code is not run.
     */
    private fun onCheck(code: () -> Unit = {}) {
        if (checkHostState()) {
            if (mode in 1..3) {
                code()
            } else {
                // mode unknown: ask the device for it
                RunningBox.show(this)
                val buff = CustomCommand.SIoctrlGetdDoubleLightModeReq.createBuff(0)
                val head = CMD_Head(camera!!.did, 0, 33124, buff)
                manager!!.sendCmd(head)
            }
        }
    }

    /**
     * Pattern shared by onRay, onAuto and onColor: with setData the previous mode is saved in
     * recordMode and a set request with the mode number goes out under 33126, answered in the
     * 33127 branch, while the screen switches at once without waiting. setMode false leaves mode
     * unchanged. This mode hides the schedule panel.
     */
    private fun onRay(setMode: Boolean = true, setData: Boolean = false) {
        if (setData) {
            RunningBox.show(this)
            recordMode = mode
            val buff = CustomCommand.SIoctrlSetdDoubleLightModeReq.createBuff(1)
            val head = CMD_Head(camera!!.did, 0, 33126, buff)
            manager!!.sendCmd(head)
        }
        if (setMode)
            mode = 1
        findViewById<ImageView>(R.id.acLightRayChoose).imageResource = R.mipmap.default_flat_choose
        findViewById<ImageView>(R.id.acLightAutoChoose).imageResource = R.mipmap.default_flat_unchoose
        findViewById<ImageView>(R.id.acLightColorChoose).imageResource = R.mipmap.default_flat_unchoose
        findViewById<TextView>(R.id.acLightColor).backgroundResource = R.drawable.shape_default
        gone(findViewById(R.id.acLightAddLayout))
        gone(findViewById(R.id.acLightRecycler))
    }

    /**
     * Same steps as onRay, but for mode 3; the schedule panel is hidden as well.
     */
    private fun onAuto(setMode: Boolean = true, setData: Boolean = false) {
        if (setData) {
            RunningBox.show(this)
            recordMode = mode
            val buff = CustomCommand.SIoctrlSetdDoubleLightModeReq.createBuff(3)
            val head = CMD_Head(camera!!.did, 0, 33126, buff)
            manager!!.sendCmd(head)
        }
        if (setMode)
            mode = 3
        findViewById<ImageView>(R.id.acLightRayChoose).imageResource = R.mipmap.default_flat_unchoose
        findViewById<ImageView>(R.id.acLightAutoChoose).imageResource = R.mipmap.default_flat_choose
        findViewById<ImageView>(R.id.acLightColorChoose).imageResource = R.mipmap.default_flat_unchoose
        findViewById<TextView>(R.id.acLightColor).backgroundResource = R.drawable.shape_default
        gone(findViewById(R.id.acLightAddLayout))
        gone(findViewById(R.id.acLightRecycler))
    }

    /**
     * Same steps as onRay for mode 2, and the only mode that can show the schedule panel and list,
     * for hosts with isLEDTime alone. When camera is null, no request is sent and the panel is
     * left as it was.
     */
    private fun onColor(setMode: Boolean = true, setData: Boolean = false) {
        if (setData) {
            RunningBox.show(this)
            recordMode = mode
            val buff = CustomCommand.SIoctrlSetdDoubleLightModeReq.createBuff(2)
            if (camera != null) {
                val head = CMD_Head(camera!!.did, 0, 33126, buff)
                manager!!.sendCmd(head)
            }
        }
        if (setMode)
            mode = 2
        findViewById<ImageView>(R.id.acLightRayChoose).imageResource = R.mipmap.default_flat_unchoose
        findViewById<ImageView>(R.id.acLightAutoChoose).imageResource = R.mipmap.default_flat_unchoose
        findViewById<ImageView>(R.id.acLightColorChoose).imageResource = R.mipmap.default_flat_choose
        if (camera != null) {
            if (camera!!.isLEDTime) {
                findViewById<TextView>(R.id.acLightColor).backgroundResource = R.drawable.shape_default_top
                visible(findViewById(R.id.acLightAddLayout))
                visible(findViewById(R.id.acLightRecycler))
                onRefresh()
            } else {
                findViewById<TextView>(R.id.acLightColor).backgroundResource = R.drawable.shape_default
                gone(findViewById(R.id.acLightAddLayout))
                gone(findViewById(R.id.acLightRecycler))
            }
        }
    }

    /**
     * Redraws the whole list and picks the add row's background by whether entries follow it:
     * shape_default_bottom when mates is empty, shape_default_center otherwise.
     */
    private fun onRefresh() {
        adapter.notifyDataSetChanged()
        if (mates.isEmpty()) {
            findViewById<LinearLayout>(R.id.acLightAddLayout).backgroundResource = R.drawable.shape_default_bottom
        } else {
            findViewById<LinearLayout>(R.id.acLightAddLayout).backgroundResource = R.drawable.shape_default_center
        }
    }
}
