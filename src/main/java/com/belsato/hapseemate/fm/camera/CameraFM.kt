/*
 * Runs the camera list tab and its ordering. onCreate registers with the event bus and the P2P
 * manager, onViewCreated binds an adapter to the shared camera list and fetches it, and onDestroy
 * undoes both and drops queued handler messages. onDevList merges the decrypted server list and
 * the locally kept AP-mode devices into that shared list, connecting new entries and dropping
 * vanished ones. P2P callbacks are repacked into Bundles and posted to cameraHandler. The firmware
 * flow runs saveVB to cache versions and ask the server, then selectUpdate or tabOnS to prompt,
 * then onCameraUpdate to send the upgrade command to the chosen cameras.
 */
package com.belsato.hapseemate.fm.camera

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.fastjson.JSON
import com.bean.Base_P2P_Api_Data
import com.belsato.hapseemate.R
import com.belsato.hapseemate.ac.CloudSelectActivity
import com.belsato.hapseemate.ac.HostSetting00Activity
import com.belsato.hapseemate.ac.RealAC
import com.belsato.hapseemate.ac.RealACFour
import com.belsato.hapseemate.ac.RealBallActivity
import com.belsato.hapseemate.ac.ThreeCameraActivity
import com.belsato.hapseemate.ac.add.AddDeviceActivity
import com.belsato.hapseemate.ui.adapter.old.HostRecyclerAdapter
import com.belsato.hapseemate.ui.dialog.DialogNetUpdate
import com.belsato.hapseemate.ui.dialog.old.DialogDevUpdateProgress
import com.belsato.hapseemate.ui.other.BaseFM
import com.belsato.hapseemate.ui.other.BaseRecycler
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox
import com.belsato.own.app.OWN
import com.belsato.own.app.Opera
import com.belsato.own.app.Power
import com.belsato.own.box.DeviceUtil
import com.belsato.own.box.IoCtrl
import com.belsato.own.box.LogBox
import com.belsato.own.box.PreferBox
import com.belsato.own.box.RunningBox
import com.belsato.own.box.UpdateCheckUtil
import com.belsato.own.box.tool.gone
import com.belsato.own.box.tool.visible
import com.belsato.own.inteface.DevOperationListener
import com.belsato.own.md.db.Device
import com.belsato.own.md.mate.CameraMate
import com.belsato.own.md.net.Dev
import com.belsato.own.md.net.NetVersionBean
import com.belsato.own.md.old.VerGBean
import com.belsato.own.net.httputil.AESUtil
import com.belsato.own.net.httputil.HttpSyncPostUtil
import com.chanven.lib.cptr.PtrClassicFrameLayout
import com.chanven.lib.cptr.PtrDefaultHandler
import com.chanven.lib.cptr.PtrFrameLayout
import com.google.gson.Gson
import com.google.zxing.activity.GGGGUtil
import com.ixrelor.ipcam.lib.control.CMD_Head
import com.ixrelor.ipcam.lib.control.IpCamInterFace
import com.ixrelor.ipcam.lib.control.IpCamManager
import com.ixrelor.ipcam.lib.control.LanSearchData
import com.ixrelor.ipcam.lib.control.P2p_Action_Response
import com.tutk.IOTC.AVIOCTRLDEFs
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import java.util.LinkedList

/**
 * Tab 0 of the main screen: the account's cameras. The list comes from the server
 * (API_DEV_GET_URL) and lives in OWN.own().cameras; each camera is connected through IpCamManager
 * and its connect/command replies go to CameraHandler, the server replies to NetHandler.
 */
class CameraFM : BaseFM(), IpCamInterFace, DevOperationListener {

    /**
     * These are request codes that tag the HTTP calls made with netHandler: getDevList uses 100
     * and editpwd uses 102.
     */
    val CAMERA_CODE_GET_LIST = 100
    val CAMERA_CODE_ADD_HOST = 101
    val CAMERA_CODE_CHANGE_PWD = 102

    /**
     * Set in onCreate to the IpCamManager singleton; every P2P call below goes through it and is
     * skipped when it is null.
     */
    var manager: IpCamManager? = null
    var cameraAdapter: HostRecyclerAdapter? = null
    val cameraHandler by lazy { CameraHandler(this) }
    val netHandler by lazy { NetHandler(this) }
    val shareAddHandler by lazy { ShareAddHandler(this) }

    /** Device of a share-add request, handled by ShareAddHandler. */
    var sharehost: CameraMate? = null
    /**
     * shareAdd sets this to the scanned device's did just before sending the share request.
     */
    var did: String? = null

    /**
     * ddp is the upgrade progress dialog opened by onCameraUpdate; dmesgGG is the success
     * confirmation opened by tabOnS.
     */
    var ddp: DialogDevUpdateProgress? = null
    var dmesgGG: DialogNetUpdate? = null
    /** Firmware update progress runs from 0 to max, one step per second. */
    var max = 130

    /** True while this tab is the one shown. */
    var isVnow = true
    var isCheckUpdate = false
    var isGetList = true
    var isResetPwdKeep = false
    /**
     * onDevList sets this to true once a server list has been merged.
     */
    var isGetServerListOk = false
    /** An update prompt waits for the tab to be shown again. */
    var isNsud = false
    /** An update success waits for the tab to be shown again. */
    var isNssuccessd = false
    var showUpdateCount = 1
    var upStr: String? = null
    /**
     * The new password sent by resetPwdCmd; it is empty until another screen sets it.
     */
    var editPwd: String = ""
    var wifi_SSID: String? = null

    /**
     * Filled by setNeedShowUpDateG and shown by tabOnS when isNsud is set; while it is null
     * nothing is shown.
     */
    private var needShowUpdate: List<NetVersionBean>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration lets the @Subscribe methods below receive events on the main thread;
        // onDestroy must unregister it.
        EventBusBox.getDefault(_mActivity).register(this)
        manager = IpCamManager.getInstance()
        // Makes this fragment the receiver of onConnect and onCmdIn; onDestroy removes it again.
        manager!!.setIpCamInterFace(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fm_camera, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter wraps the same list object as OWN.own().cameras, so changes onDevList makes
        // to that list show after notifyDataSetChanged.
        cameraAdapter = HostRecyclerAdapter(_mActivity, OWN.own().cameras)
        cameraAdapter!!.setDevOperationListener(this)
        // The preference value 1 selects big rows; a missing key reads as 0, which selects small
        // rows.
        cameraAdapter!!.setIsbiglist(PreferBox.getInt("appisbigimage", 0) == 1)
        val recycler = view.findViewById<BaseRecycler>(R.id.fmCameraRecycler)
        recycler.layoutManager = LinearLayoutManager(_mActivity)
        recycler.adapter = cameraAdapter
        // Pulling down fetches the list again; stopProgress ends the spinner through
        // refreshComplete.
        view.findViewById<PtrClassicFrameLayout>(R.id.fmCameraRefresh).ptrHandler = object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout) {
                getDevList()
            }
        }
        // The add icon and the empty hint share this listener, and request code 2 is what
        // onActivityResult checks.
        val add = View.OnClickListener {
            startActivityForResult(Intent(_mActivity, AddDeviceActivity::class.java), 2)
        }
        view.findViewById<ImageView>(R.id.fmCameraAdd).setOnClickListener(add)
        view.findViewById<ImageView>(R.id.fmCameraFour).setOnClickListener { startActivity(Intent(_mActivity, RealACFour::class.java)) }
        view.findViewById<LinearLayout>(R.id.fmCameraEmptyLayout).setOnClickListener(add)
        onEmpty()
        wifi_SSID = readSSID()
        // The busy indicator is shown before the fetch; stopProgress dismisses it.
        RunningBox.show(_mActivity)
        getDevList()
    }

    override fun onDestroy() {
        EventBusBox.getDefault(_mActivity).unregister(this)
        manager?.removeIpCamInterFace(this)
        // Dropping all queued messages (null matches every token) keeps the handlers from running
        // code against a fragment that is being destroyed.
        cameraHandler.removeCallbacksAndMessages(null)
        netHandler.removeCallbacksAndMessages(null)
        shareAddHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun readSSID(): String? {
        // The platform wraps the SSID in double quotes, so a network named Home is reported with
        // quotes and becomes Home here. The result is null when there is no Wi-Fi service or
        // connection info.
        val wifi = _mActivity.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
        return wifi?.connectionInfo?.ssid?.replace("\"", "")
    }

    /** Shows the empty hint when the account has no camera. */
    fun onEmpty() {
        // Does nothing when the view is not created yet or is already gone.
        val v = view ?: return
        if (OWN.own().cameras.isEmpty()) {
            v.findViewById<LinearLayout>(R.id.fmCameraEmptyLayout).visible()
            v.findViewById<BaseRecycler>(R.id.fmCameraRecycler).gone()
        } else {
            v.findViewById<LinearLayout>(R.id.fmCameraEmptyLayout).gone()
            v.findViewById<BaseRecycler>(R.id.fmCameraRecycler).visible()
        }
    }

    //<editor-fold desc="device list">
    /** Asks the server for the account's devices; the reply goes to NetHandler. */
    fun getDevList() {
        val params = HashMap<String, String>()
        // The token is empty when none is stored; did and type are sent as empty strings.
        params["token"] = PreferBox.getString("token", "")
        params["did"] = ""
        params["type"] = ""
        val url = HashMap<String, String>()
        url["url"] = Power.Url.API_DEV_GET_URL
        HttpSyncPostUtil(netHandler, CAMERA_CODE_GET_LIST).execute(url, params)
    }

    /**
     * Puts the server's list into OWN.own().cameras: new devices are added and connected, known
     * ones take the server's fields, devices the server no longer has are dropped. Devices added
     * in AP mode and not yet on the server ("olddevlist", id 99999999) stay.
     */
    fun onDevList(cameras: List<com.belsato.own.md.mate.Camera>) {
        val list = OWN.own().cameras
        // dids collects every did that should stay; the last pass removes every camera whose did
        // is not in it.
        val dids = HashSet<String>()
        for (devBag in cameras) {
            // Server ids are encrypted. An entry that fails to decrypt is skipped and never added
            // to dids, so a known camera with that did is removed in the last pass.
            val d = AESUtil.decryptDataweb(devBag.uid) ?: continue
            dids.add(d)
            var mate = getHost(d)
            val isNew = mate == null
            if (mate == null) {
                mate = CameraMate(devBag.id ?: 0, devBag.name, d, AESUtil.decryptDataweb(devBag.pwd), devBag.type)
                // A new camera takes its last known version from ver_cache (which saveVB writes),
                // so a version shows before the camera reports one.
                mate.versionBuild = readVerCache()[d]
            }
            // Keeps the current id when the server sends none; a new camera already received id or
            // 0 from its constructor.
            mate.id = devBag.id ?: mate.id
            mate.name = devBag.name
            mate.pw = AESUtil.decryptDataweb(devBag.pwd)
            mate.dev_type = devBag.type
            mate.remoteId = devBag.id?.toString() ?: mate.remoteId
            mate.isShareDevice = devBag.isShareDevice ?: false
            // These optional server fields overwrite the camera's value only when they are
            // present.
            if (devBag.shareDeviceId != null) mate.shareDeviceId = devBag.shareDeviceId
            if (devBag.shareAccess != null) mate.access = devBag.shareAccess
            if (devBag.suitState != null) mate.cloudstatus = devBag.suitState
            if (devBag.masterId != null) mate.shareMasterId = devBag.masterId
            if (devBag.bucketName != null) mate.bucketName = devBag.bucketName
            if (devBag.recordSwitch != null) mate.cloudSwitch = devBag.recordSwitch
            mate.masterAccount = devBag.masterAccount
            mate.isAutoFee = devBag.isAutoFee ?: ""
            mate.alarm = devBag.alarm ?: ""
            mate.url = devBag.url
            mate.iccid = devBag.iccid
            mate.SIM = devBag.SIM
            mate.appletId = devBag.appletId
            mate.setPlatForm("ppcs")
            // The snapshot path is read from the preference under did + "snapshot" and is empty
            // when nothing is stored.
            mate.path = PreferBox.getString(d + "snapshot", "")
            // Only new cameras are appended and connected; known cameras keep their running
            // session.
            if (isNew) {
                list.add(mate)
                connect(mate)
            }
        }
        // olddevlist is a JSON array of objects with did, name and pwd; a stored empty string is
        // treated as "[]". An entry is skipped when its did is empty or the server already listed
        // it.
        val old = JSONArray(PreferBox.getString("olddevlist", "[]").ifEmpty { "[]" })
        for (i in 0 until old.length()) {
            val o = old.getJSONObject(i)
            val d = o.optString("did")
            if (d.isEmpty() || dids.contains(d)) continue
            dids.add(d)
            if (getHost(d) == null) {
                val mate = CameraMate(99999999, o.optString("name"), d, o.optString("pwd"), "")
                mate.setPlatForm("ppcs")
                list.add(mate)
                connect(mate)
            }
        }
        // Iterating a copy lets list.remove run without breaking the loop. Example: server has A
        // and B, the list holds A and C, olddevlist has D; the result is A, B and D, and C is
        // removed and its P2P session dropped.
        for (mate in ArrayList(list)) {
            if (!dids.contains(mate.did)) {
                list.remove(mate)
                manager?.removeApi(mate.did)
            }
        }
        isGetServerListOk = true
        cameraAdapter?.notifyDataSetChanged()
        onEmpty()
    }

    /** Sets up the P2P session of a camera and connects it (low-power cameras wake on demand). */
    fun connect(mate: CameraMate) {
        val m = manager ?: return
        val data = Base_P2P_Api_Data()
        data.setDevType(mate.dev_type)
        // The session is initialised with the device type before the connect model is set or
        // connect is called.
        m.initP2PApi(mate.did, data)
        // 4G types and type "21" get connect model 94 and low-power cameras get 126; other cameras
        // keep the manager's default.
        if (GGGGUtil.isGGGGType(mate.dev_type) || "21" == mate.dev_type) {
            m.setconnectmodel(mate.did, 94)
        } else if (DeviceUtil.isLowPowerCamera(mate)) {
            m.setconnectmodel(mate.did, 126)
        }
        // Low-power cameras are marked online 2 and their session is stopped; all others are
        // marked 1 and connected. openLive reconnects only at 0 or 3, so both values let the live
        // view open.
        if (DeviceUtil.isLowPowerCamera(mate)) {
            mate.online = 2
            keepStopConnection(mate.did, mate.voltage)
        } else {
            mate.online = 1
            m.connect(mate.did, mate.pw)
        }
    }

    fun getHost(did: String?): CameraMate? {
        return OWN.own().getHost(did)
    }

    fun stopProgress() {
        RunningBox.dismiss()
        view?.findViewById<PtrClassicFrameLayout>(R.id.fmCameraRefresh)?.refreshComplete()
    }

    /** A low-power camera is not held connected: its session is closed until it is opened. */
    fun keepStopConnection(did: String?, voltage: Int) {
        LogBox.v("-----keepStopConnection:$did,voltage:$voltage")
        manager?.keepBaseconnetStop(did)
        manager?.keepDisConnect(did)
    }
    //</editor-fold>

    //<editor-fold desc="camera commands">
    fun sendDeviceInfoCmd(did: String?) {
        manager?.sendCmd(CMD_Head(did, 0, 816, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent()))
    }

    /** After login the 4G cameras are asked for their SIM card state (reply 33151). */
    fun getAudioCodec(h: CameraMate) {
        // Only 4G device types send the request; every other camera sends nothing.
        if (GGGGUtil.isGGGGType(h.dev_type)) {
            manager?.sendCmd(CMD_Head(h.did, 0, IoCtrl.IOTYPE_USER_IPCAM_GET_ICCID_STATUS_REQ, IoCtrl.SMsgIoctrlGetICCIDStatusReq.createBuff(0)))
        }
    }

    /** Sets the password kept in editPwd on the camera (reply 819). */
    fun resetPwdCmd(h: CameraMate) {
        // h.pw is the old password and editPwd the new one, and this does not change h.pw. Because
        // editpwd sends h.pw, h.pw must hold the new password before editpwd is called.
        manager?.sendCmd(CMD_Head(h.did, 0, 818, AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.parseContent(h.pw, editPwd)))
    }

    /** Stores a password the camera accepted on the server; the reply goes to NetHandler. */
    fun editpwd(h: CameraMate) {
        val param = HashMap<String, String>()
        param["utoken"] = PreferBox.getString("token", "")
        // The did and password are encrypted with encryptDataweb, the counterpart of
        // decryptDataweb used on the list. This call sends the token as "utoken", not "token".
        param["did"] = AESUtil.encryptDataweb(h.did)
        param["pwd"] = AESUtil.encryptDataweb(h.pw)
        val url = HashMap<String, String>()
        url["url"] = Power.Url.API_DEV_UPDATE_PWD_URL
        HttpSyncPostUtil(netHandler, CAMERA_CODE_CHANGE_PWD).execute(url, param)
    }
    //</editor-fold>

    //<editor-fold desc="firmware">
    /** Keeps the version a camera reported and asks the server whether newer firmware exists. */
    fun saveVB(h: CameraMate) {
        // Devices with id 99999999 were added in AP mode and have no server id, so no build info
        // is stored for them.
        if (h.id != 99999999) {
            Device.onBuildInfo(h.id, h.versionBuild)
        }
        val cache = LinkedList<VerGBean>()
        val stored = PreferBox.getString("ver_cache", "")
        if (stored.isNotEmpty()) {
            cache.addAll(Gson().fromJson<LinkedList<VerGBean>>(stored, VerCacheTypeToken().type))
        }
        // Keeps one entry per did, with the newest at the end. Example: [A:1.0, B:2.0] after
        // saveVB for A with 1.1 becomes [B:2.0, A:1.1].
        cache.removeAll { it.did == h.did }
        cache.add(VerGBean().also { it.did = h.did; it.version = h.versionBuild })
        PreferBox.putString("ver_cache", Gson().toJson(cache))
        // The server check runs only for own devices or for shares with access 2.
        if (!h.isShareDevice || h.access == 2) {
            UpdateCheckUtil.checkVersionHttp(h, h.versionBuild, cameraHandler, "2", 1)
        }
    }

    /**
     * Returns an empty map when nothing is stored. If a did appeared twice, associate would keep
     * the later entry.
     */
    private fun readVerCache(): Map<String, String> {
        val stored = PreferBox.getString("ver_cache", "")
        if (stored.isEmpty()) return emptyMap()
        val cache: LinkedList<VerGBean> = Gson().fromJson(stored, VerCacheTypeToken().type)
        return cache.associate { it.did to it.version }
    }

    /** The last answer of the version check, read again by selectUpdate. */
    fun saveVBLast(list: List<NetVersionBean>) {
        PreferBox.putString("ver_last", Gson().toJson(list))
    }

    fun setNeedShowUpDateG(vs: List<NetVersionBean>) {
        needShowUpdate = vs
    }

    /** Offers the cameras that still have newer firmware for update. */
    fun selectUpdate() {
        // The list is built from each camera's isNewBuild flag, with "1" for each camera; the
        // dialog opens only when at least one camera qualifies. The details text comes from
        // "ver_c_tip_" and is empty when unset.
        val vs = ArrayList<NetVersionBean>()
        for (camera in OWN.own().cameras) {
            if (camera.isNewBuild) {
                vs.add(NetVersionBean(camera.did, "1"))
            }
        }
        if (vs.isNotEmpty()) {
            showUpdate(vs, PreferBox.getString("ver_c_tip_", ""))
        }
    }

    private fun showUpdate(vs: List<NetVersionBean>, details: String?) {
        // Each call creates a new dialog and hands that same instance to both listeners.
        val dmesg = DialogNetUpdate()
        dmesg.showDialog(
            _mActivity, vs, "", details,
            getString(R.string.check_new_firmware_tip2),
            getText(R.string.cancel).toString(),
            getText(R.string.dialog_homebase_update_ok).toString(),
            1, CameraHandlerUpdateDismissListener(dmesg), CameraHandlerUpdateDismissListener2(dmesg)
        )
    }

    /** MainAC reports every tab switch; waiting prompts are shown when this tab comes back. */
    fun tabOnS(num: Int) {
        // Any number other than 0 marks the tab as hidden. The waiting flags are cleared only
        // here, so prompts wait while another tab is shown; if needShowUpdate is null, isNsud is
        // cleared and nothing is shown.
        isVnow = num == 0
        if (!isVnow) return
        if (isNsud) {
            isNsud = false
            needShowUpdate?.let { showUpdate(it, upStr) }
        }
        if (isNssuccessd) {
            isNssuccessd = false
            dmesgGG = DialogNetUpdate()
            dmesgGG!!.showDialogComfirm(_mActivity, getString(R.string.update_s), getString(R.string.hint_yes),
                CameraHandlerDismissClickListener(cameraHandler))
        }
    }

    /** The chosen cameras (isChooseUpdate) are told to update their firmware (request 33046). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCameraUpdate(event: Opera.CameraUpdate) {
        for (camera in OWN.own().cameras) {
            // isChooseUpdate is cleared so that a repeated event does not resend the command. The
            // stored keys, each prefixed with the did, hold the version before the update, a
            // cancel flag and the start time in milliseconds.
            if (camera.isChooseUpdate && camera.isNewBuild) {
                camera.isChooseUpdate = false
                PreferBox.putString(camera.did + "before_update_dev_version", camera.versionBuild ?: "")
                PreferBox.putBoolean(camera.did + "update_dev_cancel_did", true)
                PreferBox.putLong(camera.did + "begin_update_dev_", System.currentTimeMillis())
                manager?.sendCmd(CMD_Head(camera.did, 0, 33046, AVIOCTRLDEFs.SMsgAVIoctrlUpgradeReq.parseContent(0)))
            }
        }
        // The progress dialog opens even when no camera matched.
        ddp = DialogDevUpdateProgress()
        ddp!!.showDialog(_mActivity, max)
    }
    //</editor-fold>

    //<editor-fold desc="P2P callbacks">
    override fun onLanSearch(list: ArrayList<LanSearchData>?) {}

    override fun onConnect(p2p_action_response: P2p_Action_Response?) {
        // A null response is ignored. The message's what is the connect result code and the Bundle
        // carries the did, so cameraHandler handles it on its own looper.
        if (p2p_action_response == null) return
        val bundle = Bundle()
        bundle.putString("did", p2p_action_response.did)
        val m = cameraHandler.obtainMessage()
        m.what = p2p_action_response.ret_Connect
        m.data = bundle
        cameraHandler.sendMessage(m)
    }

    override fun onCmdIn(p2p_action_response: P2p_Action_Response?) {
        // The message's what is the first element of ioCtrlType; "resp" holds the raw payload for
        // the handler to parse.
        if (p2p_action_response?.ret_CmdIn == null) return
        val bundle = Bundle()
        bundle.putString("did", p2p_action_response.did)
        bundle.putByteArray("resp", p2p_action_response.ret_CmdIn.data)
        val m = cameraHandler.obtainMessage()
        m.what = p2p_action_response.ret_CmdIn.ioCtrlType[0]
        m.data = bundle
        cameraHandler.sendMessage(m)
    }

    override fun onCmdOut(p2p_action_response: P2p_Action_Response?) {}

    override fun onVideo(p2p_action_response: P2p_Action_Response?) {}
    //</editor-fold>

    //<editor-fold desc="row actions">
    override fun onMenuClickListener(position: Int, ivMenu: ImageButton?, camera: CameraMate) {
        // position holds the clicked view's id, not a row index; any other id is ignored.
        when (position) {
            R.id.rl_index_content -> openLive(camera)
            R.id.config -> {
                val bundle = Bundle()
                bundle.putString("_did", camera.did)
                bundle.putString("hostName", camera.name)
                bundle.putString("dev_type", camera.dev_type)
                bundle.putBoolean("dev_lock_type", camera.isLockTypeFlag)
                bundle.putString("from", "main")
                val intent = Intent(_mActivity, HostSetting00Activity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
            }
        }
    }

    /** Opens the live view that fits the device type; an offline camera is connected again. */
    private fun openLive(camera: CameraMate) {
        // An offline camera (0 or 3) gets a reconnect and a message instead of the live view.
        if (camera.online == 0 || camera.online == 3) {
            manager?.connect(camera.did, camera.pw)
            IoCtrl.showMesg(_mActivity, getString(R.string.host_dev_reconnect))
            return
        }
        val type = camera.dev_type
        // Three-lens types are checked first, then the ball type; a null type falls through to
        // RealAC.
        if (type != null && (DeviceUtil.isFakeThreeCamera(type) || DeviceUtil.isRealThreeCamera(type))) {
            ThreeCameraActivity.startThreeCameraActivity(_mActivity, camera.did)
            return
        }
        val intent = if (type != null && DeviceUtil.isQQDEV(type)) {
            Intent(_mActivity, RealBallActivity::class.java)
        } else {
            Intent(_mActivity, RealAC::class.java)
        }
        intent.putExtra("did", camera.did)
        intent.putExtra("devName", camera.name)
        startActivity(intent)
    }

    override fun onGuardSwitchListener(did: String, guard: Int) {
        // The busy indicator is shown before the defend command with the chosen guard value is
        // sent.
        RunningBox.show(_mActivity)
        manager?.sendCmd(CMD_Head(did, 0, IoCtrl.IOCTRL_HOST_SET_DEFENSE_REQ, IoCtrl.SIoctrlSetDefenseReq.createBuff(guard)))
    }

    override fun onCloudStorageClick(camera: CameraMate) {
        val intent = Intent(_mActivity, CloudSelectActivity::class.java)
        intent.putExtra("did", camera.did)
        startActivity(intent)
    }

    override fun reflashList() {
        RunningBox.show(_mActivity)
        getDevList()
    }

    override fun onReconntionListener(dLastSyncTime: String?, position: Int) {
        // Positions outside the current list are ignored, so a stale row index can't throw.
        if (position in 0 until OWN.own().cameras.size) {
            val camera = OWN.own().cameras[position]
            manager?.connect(camera.did, camera.pw)
        }
    }

    /**
     * A device added from the add-device screens (result 100) is already in the list; a share code
     * scanned there comes back as RESULT_OK and is added through ShareAddHandler.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both results come from request code 2. RESULT_OK carries a scanned share code in
        // "RESULT".
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            shareAdd(data?.getStringExtra("RESULT"))
        }
        if (requestCode == 2 && resultCode == 100) {
            cameraAdapter?.notifyDataSetChanged()
            onEmpty()
            // An AP-mode add is not yet on the server, so the list is only redrawn and not fetched
            // again.
            if (data?.getBooleanExtra("isAp", false) != true) {
                getDevList()
            }
        }
    }

    /** Asks the server to share the device of a scanned share code with this account. */
    private fun shareAdd(code: String?) {
        val dev = try {
            // Reading masterId.toInt() inside the try makes a non-numeric masterId throw, so it is
            // rejected like undecryptable or malformed text.
            JSON.parseObject(AESUtil.decryptData(code), Dev::class.java)?.also { it.masterId.toInt() }
        } catch (e: Exception) {
            null
        }
        if (dev?.did == null) {
            IoCtrl.showMesg(_mActivity, getString(R.string.device_qrcode_invalid))
            return
        }
        // A did already in the list stops the request and shows a message.
        if (getHost(dev.did) != null) {
            IoCtrl.showMesg(_mActivity, getString(R.string.device_exist))
            return
        }
        // did and sharehost are kept so ShareAddHandler can add the device once the server agrees;
        // its id starts as 0.
        did = dev.did
        sharehost = CameraMate(0, dev.name, dev.did, dev.pwd, dev.type)
        sharehost!!.access = dev.access
        sharehost!!.shareMasterId = dev.masterId.toInt()
        RunningBox.show(_mActivity)
        val params = hashMapOf("token" to PreferBox.getString("token", ""), "masterId" to dev.masterId, "did" to dev.did,
            "deviceId" to dev.deviceId, "access" to dev.access.toString(), "time" to dev.time.toString(), "sign" to dev.sign)
        HttpSyncPostUtil(shareAddHandler, 1).execute(hashMapOf("url" to Power.Url.API_DEV_SHARE_BY_QRCODE_URL), params)
    }
    //</editor-fold>

    //<editor-fold desc="events">
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCameraStyle(event: Opera.CameraStyle) {
        cameraAdapter?.setIsbiglist(event.isBig)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCameraListRefresh(event: Opera.CameraListRefresh) {
        // Both list events fetch the whole list from the server again.
        getDevList()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCameraIP(event: Opera.CameraIP) {
        getDevList()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCameraAdapterRefresh(event: Opera.CameraAdapterRefresh) {
        cameraAdapter?.notifyDataSetChanged()
        onEmpty()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCameraDisConnect(event: Opera.CameraDisConnect) {
        // Every camera's session is closed, but the list itself is kept.
        for (camera in OWN.own().cameras) {
            manager?.disConnect(camera.did)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeleteDev(event: Opera.DeleteDev) {
        cameraAdapter?.notifyDataSetChanged()
        onEmpty()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShareAdd(event: Opera.MainShareAddSu) {
        cameraAdapter?.notifyDataSetChanged()
        onEmpty()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChangeDevName(event: Opera.ChangeDevName) {
        // The rename updates only the local camera and redraws just its row.
        getHost(event.didName)?.name = event.name
        cameraAdapter?.notifyItemByDid(event.didName)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChangeDevVersion(event: Opera.ChangeDevVersion) {
        val h = getHost(event.did) ?: return
        // The reported version is always stored, but isNewBuild is cleared only when the update
        // succeeded.
        h.versionBuild = event.version
        if (event.isSuccess) {
            h.isNewBuild = false
        }
        cameraAdapter?.notifyItemByDid(event.did)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAdView(event: Opera.UNADFeedAdView) {
        // The ad view is passed on when isAdd is true and cleared with null otherwise.
        cameraAdapter?.notifyAdViewChange(if (event.isAdd) event.view else null)
    }
    //</editor-fold>
}
