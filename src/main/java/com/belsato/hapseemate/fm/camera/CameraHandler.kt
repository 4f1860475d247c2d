/*
 * Routes messages for one CameraFM on the handler's thread. Messages with no "did" string carry a
 * JSON version list in msg.obj: entries with version "1" mark the matching cameras in
 * OWN.own().cameras as having a new build, and only what 199 saves the list and then shows or
 * defers an update dialog through fields on fm. Messages with a "did" are device callbacks. Their
 * optional "resp" byte array is applied to the host that fm.getHost(did) returns, updating its
 * online state, capability flags, name, guard, camera list, firmware version or picture settings.
 * Some callbacks send further commands through fm.manager, and most end by refreshing that host's
 * adapter row.
 */
package com.belsato.hapseemate.fm.camera

import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import com.belsato.hapseemate.R
import com.belsato.hapseemate.ac.RealAC
import com.belsato.hapseemate.ui.dialog.DialogNetUpdate
import com.belsato.hapseemate.ui.dialog.old.DialogDevUpdateProgress
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox
import com.belsato.own.app.OWN
import com.belsato.own.app.Opera
import com.belsato.own.app.Power
import com.belsato.own.box.CommUtil
import com.belsato.own.box.DataTransUtil
import com.belsato.own.box.DeviceUtil
import com.belsato.own.box.IoCtrl
import com.belsato.own.box.LogBox
import com.belsato.own.box.PreferBox
import com.belsato.own.box.RunningBox
import com.belsato.own.md.db.Device
import com.belsato.own.md.db.Mapping
import com.belsato.own.md.net.NetVersionBean
import com.belsato.own.md.net.VersionArray
import com.belsato.own.net.UnMappingNet
import com.belsato.own.net.httputil.AESUtil
import com.belsato.own.net.httputil.HttpSyncPostUtil
import com.ixrelor.ipcam.lib.control.CMD_Head
import com.google.gson.Gson
import com.google.zxing.activity.GGGGUtil
import com.tutk.IOTC.AVIOCTRLDEFs
import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.util.Date

/**
 * The no-argument Handler constructor binds to the looper of the thread that creates the instance,
 * so every callback below runs on that thread. All state it changes lives on fm, on the hosts fm
 * returns, and in PreferBox.
 */
class CameraHandler(val fm: CameraFM) : Handler() {
    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        val bundle = msg.data
        // resp may be null, and some branches rely on that: what 2 proceeds only when it is null,
        // and what 817 treats null as a separate case.
        val resp = bundle.getByteArray("resp")
        val did = bundle.getString("did")
        // A missing did marks a version-list reply rather than a device callback, so no host
        // lookup is done on this path.
        if (did == null) {
            if (msg.what == 199) {
                val returnObj = msg.obj
                if (returnObj != null) {
                    LogBox.e("----" + "版本请求回调" + ",result:" + returnObj)
                    val versionArray = Gson().fromJson(returnObj.toString(), VersionArray::class.java)
                    LogBox.e("----" + "版本请求回调" + "," + versionArray)
                    // This is set before the null-data check, so a reply without data still counts
                    // as checked.
                    fm.isCheckUpdate = true
                    val netVersionList = versionArray.data
                    // A null list returns before saveVBLast and before any adapter refresh.
                    if (netVersionList == null) {
                        return
                    }

                    val vs: MutableList<NetVersionBean> = ArrayList()
                    // The whole list is saved before filtering, so entries whose version is not
                    // "1" are stored too.
                    fm.saveVBLast(netVersionList)
                    for (netVersionBean in netVersionList) {
                        // Only entries with version "1" count. Example: [{did A, version "1"},
                        // {did B, version "0"}] adds only A's bean to vs and flags only camera A.
                        // A bean is added once for each camera that shares its did.
                        if (netVersionBean.version == "1") {
                            for (camera in OWN.own().cameras) {
                                if (netVersionBean.did == camera.did) {
                                    vs.add(netVersionBean)
                                    // This pass only sets the flag to true. Flags left over from
                                    // earlier replies stay set until the 817 success path clears
                                    // them.
                                    camera.isNewBuild = true
                                }
                            }
                        }
                    }
                    fm.cameraAdapter!!.notifyDataSetChanged()

                    //判断是否有摄像头有新固件更新
                    for (camera in OWN.own().cameras) {
                        // The loop returns at the first flagged camera, so at most one dialog or
                        // one deferral happens per message. Flags left from earlier replies also
                        // trigger it.
                        if (camera.isNewBuild) {
                            PreferBox.putString("ver_c_tip_", versionArray.details)
                            // Example: with isVnow true and showUpdateCount 2, the next two such
                            // replies each show a dialog. Later replies take the deferred branch.
                            if (fm.isVnow && fm.showUpdateCount > 0) {
                                //showUpdateCount 用完后不再弹出升级提示
                                val dmesg = DialogNetUpdate()
                                dmesg.showDialog(
                                    fm._mActivity, vs, "", versionArray.details,
                                    fm._mActivity.getString(R.string.check_new_firmware_tip2),
                                    fm._mActivity.getText(R.string.cancel).toString(),
                                    fm._mActivity.getText(R.string.dialog_homebase_update_ok).toString(),
                                    1, CameraHandlerUpdateDismissListener(dmesg), CameraHandlerUpdateDismissListener2(dmesg)
                                )
                                // The count is decremented only after the dialog is shown, so the
                                // deferred branch never uses it up.
                                fm.showUpdateCount--
                                return
                            } else {
                                // In the deferred case the list, the details text and the isNsud
                                // flag are stored on fm instead of showing a dialog.
                                fm.setNeedShowUpDateG(vs)
                                fm.upStr = versionArray.details
                                fm.isNsud = true
                                return
                            }
                        }
                    }
                }
            } else if (msg.what == 1919) {
                // Parsing and flagging match what 199, but nothing is saved and no dialog or
                // deferral happens. vs is only built here, and only the camera flags and the
                // refresh have any effect.
                val obj = msg.obj
                if (obj != null) {
                    LogBox.e("----" + "版本请求回调" + ",result:" + obj)
                    val versionArray = Gson().fromJson(obj.toString(), VersionArray::class.java)
                    LogBox.e("----" + "版本请求回调" + "," + versionArray)
                    fm.isCheckUpdate = true
                    val data = versionArray.data ?: return

                    val vs: MutableList<NetVersionBean> = ArrayList()
                    for (netVersionBean in data) {
                        if (netVersionBean.version == "1") {
                            for (camera0 in OWN.own().cameras) {
                                if (netVersionBean.did == camera0.did) {
                                    vs.add(netVersionBean)
                                    camera0.isNewBuild = true
                                }
                            }
                        }
                    }
                    fm.cameraAdapter!!.notifyDataSetChanged()
                }
            }
            // This return keeps version replies from reaching the host lookup below.
            return
        }


        // An unknown did is only logged, and no adapter row is refreshed.
        val h = fm.getHost(did)
        if (h != null) {
            when (msg.what) {
                16 -> {
                    LogBox.v("------CameraFM IOCTRL_DEV_LOGIN回调")
                    RunningBox.dismiss()
                    // Byte 11 is read below, so replies shorter than 12 bytes are ignored
                    // completely and the host's online state stays as it was.
                    if (resp!!.size >= 12) {
                        // The first four bytes, read little-endian, hold the login result: 0 is
                        // success, 3 sets online 5, and anything else is handled in the last
                        // branch.
                        val loginRes = DataTransUtil.byteArrayToInt_Little(resp, 0)
                        LogBox.v("------CameraFM IOCTRL_DEV_LOGIN回调，loginRes：" + loginRes + ",did:" + did)
                        if (loginRes == 0) {
                            h.online = 2
                            // After a successful login that follows an earlier wrong password, the
                            // flag is cleared and the current password is persisted through
                            // Device.onKey.
                            if (h.isWrongPwd) {
                                h.isWrongPwd = false
                                Device.onKey(h.id, h.pw, h.access)
                            }
                            // Infix `and` binds tighter than `==`, so this tests bit value 2 of
                            // byte 11. Example: byte 11 = 0x03 sets this AP type and
                            // isSupportMonthFlag.
                            if (h.isApMode && resp[11].toInt() and 2 == 2) {
                                PreferBox.putInt("qq_did_type_" + h.did, 1)
                                // In AP mode, the dev_type becomes "17" for GGGG types and "16"
                                // otherwise, and the did is recorded in PreferBox.
                                if (GGGGUtil.isGGGGType(h.dev_type)) {
                                    h.dev_type = "17"
                                } else {
                                    h.dev_type = "16"
                                }
                            }
                            if (resp[11].toInt() and 1 == 1) {
                                h.isSupportMonthFlag = true
                            }
                            // Byte 8 is a bit set: 1 plan, 2 reset, 4 ruler, 8 cloud record, 16
                            // LED time, 32 LED view, 128 lock type. Example: 0x25 (37) sets the
                            // plan, ruler and LED view flags.
                            if (resp[8].toInt() and 1 == 1) {
                                h.isSupportPlanFlag = true
                            }
                            if (resp[8].toInt() and 2 == 2) {
                                h.isResetFlag = true
                            }
                            if (resp[8].toInt() and 4 == 4) {
                                h.isRulerViewFlag = true
                            }
                            if (resp[8].toInt() and 8 == 8) {
                                h.isCloudRecordFlag = true
                            }
                            if (resp[8].toInt() and 16 == 16) {
                                h.isLEDTime = true
                            }
                            if (resp[8].toInt() and 128 == 128) {
                                h.isLockTypeFlag = true
                            }
                            // Unlike the flags above, which are only ever set to true, this one is
                            // assigned both ways on every successful login.
                            h.isLEDView = resp[8].toInt() and 32 == 32
                            // This is set true unconditionally, so the mapping loop below only
                            // removes mappings whose mob is false.
                            h.isMobPush = true
                            LogBox.v("------是否新设备，支持新推送>" + h.isMobPush + ",did>" + h.did)
                            if (h.isApMode) {
                                val now = Date()
                                val sdf = SimpleDateFormat("yyyy-MM-dd;HH:mm:ss")
                                val date = sdf.format(now)
                                val tsLong = now.time
                                // The offset is in whole hours and integer division truncates.
                                // Example: +5:30 is 19800000 ms, which gives 5.
                                val zone = java.util.TimeZone.getDefault().getOffset(tsLong) / 3600000
                                Log.i(
                                    "AppLog",
                                    "set timestr:$date--utctime:$tsLong--zone:$zone"
                                )
                                // tsLong / 1000 turns milliseconds into seconds. The local date
                                // text goes in as UTF-8 bytes.
                                val str = AVIOCTRLDEFs.SMsgAVIoctrlTimeZoneExt.parseContent(
                                    276, 0, zone,
                                    date.toByteArray(StandardCharsets.UTF_8), tsLong / 1000, 0
                                )
                                // The time payload is sent as command 1139 to the same did right
                                // after login.
                                fm.manager!!.sendCmd(
                                    CMD_Head(
                                        h.did,
                                        0, 1139, str
                                    )
                                )
                            } else {
                                // Outside AP mode, each mapping that does not match the push mode
                                // is marked deleted and saved locally before UnMappingNet is
                                // created for it.
                                val mappings = Mapping.onDeviceList(h.did)
                                if (!mappings.isEmpty()) {
                                    for (mapping in mappings) {
                                        if (h.isMobPush) {
                                            if (!mapping.mob) {
                                                mapping.delete = true
                                                mapping.save()
                                                UnMappingNet(mapping)
                                            }
                                        } else {
                                            if (mapping.mob) {
                                                mapping.delete = true
                                                mapping.save()
                                                UnMappingNet(mapping)
                                            }
                                        }
                                    }
                                }
                            }
                            // Low-power and shared hosts never receive the device info request
                            // after login.
                            if (!DeviceUtil.isLowPowerCamera(h) && !h.isShareDevice) {
                                fm.sendDeviceInfoCmd(h.did)
                            }
                            // The add request is sent only for id 99999999 and only once fm has
                            // its server list. The did and password go out encrypted, and the name
                            // is encoded.
                            if (fm.isGetServerListOk && h.id == 99999999) {
                                val netParams = HashMap<String, String>()
                                // If no token is stored, an empty string is sent.
                                val token = PreferBox.getString("token", "")
                                netParams["utoken"] = token
                                netParams["did"] = AESUtil.encryptDataweb(h.did)
                                netParams["name"] = CommUtil.encode(h.name)
                                netParams["pwd"] = AESUtil.encryptDataweb(h.pw)
                                netParams["type"] = h.dev_type
                                netParams["brand"] = "2"
                                val map = HashMap<String, String>()
                                map["url"] = Power.Url.API_DEV_ADD_URL
                                // The reply arrives on fm.netHandler with fm.CAMERA_CODE_ADD_HOST
                                // as its code.
                                HttpSyncPostUtil(fm.netHandler, fm.CAMERA_CODE_ADD_HOST).execute(
                                    map,
                                    netParams
                                )
                            }

                            // Audio codec setup runs last, and only after a successful login.
                            fm.getAudioCodec(h)
                        } else if (loginRes == 3) {
                            h.online = 5
                        } else if (!DeviceUtil.isLowPowerCamera(h)) {
                            h.isWrongPwd = true
                            h.online = 3
                            fm.manager!!.disConnect(h.did)
                        }
                    }
                }

                2 -> {
                    // Only a null resp counts as a connect event. Returning here also skips the
                    // row refresh at the end.
                    if (resp != null) {
                        return
                    }
                    LogBox.v("-----在线," + h.did + ",host.remoteId:" + h.remoteId + ",host.id:" + h.id + ",host.isShareDevice:" + h.isShareDevice)
                    // Low-power hosts go straight to online 2 without a login. Other hosts wait at
                    // 1 until the login reply sets 2.
                    if (DeviceUtil.isLowPowerCamera(h)) {
                        h.online = 2
                    } else {
                        h.online = 1
                        val SSID = fm.wifi_SSID
                        // A current SSID that contains "HAP-" and is at least 21 characters long
                        // puts the host into AP mode with a fixed password. The password is
                        // persisted only when the host has a positive id.
                        if (SSID != null && SSID.contains("HAP-") && SSID.length >= 21) {
                            h.isApMode = true
                            h.isShareDevice = false
                            h.pw = "123"
                            if (h.id > 0) {
                                Device.onKey(h.id, h.pw, h.access)
                            }
                        }
                        //分享设备或 id 为 99999999 的设备
                        if (h.isShareDevice || h.id == 99999999) {
                            if (!DeviceUtil.isLowPowerCamera(h)) {
                                // Shared hosts and id 99999999 log in with 0x3f only when
                                // isResetFlag is set, otherwise with 0, and with a zero user
                                // value. Owned hosts below always send 0x3f and OWN.own().userID.
                                val bytes = IoCtrl.SLOGINReq.createBuff(
                                    h.pw.toByteArray(StandardCharsets.UTF_8),
                                    (if (h.isResetFlag) 0x3f else 0).toByte(), 0
                                )
                                fm.manager!!.sendCmd(
                                    CMD_Head(
                                        did,
                                        0,
                                        16, bytes
                                    )
                                )
                            }
                        } else {
                            if (!DeviceUtil.isLowPowerCamera(h)) {
                                LogBox.v("-----常电，发送登录指令:" + h.did)
                                fm.manager!!.sendCmd(
                                    CMD_Head(
                                        did,
                                        0, 16,
                                        IoCtrl.SLOGINReq.createBuff(
                                            h.pw.toByteArray(StandardCharsets.UTF_8),
                                            0x3f.toByte(), OWN.own().userID
                                        )
                                    )
                                )
                            }
                            // isGetList is cleared before posting, so only the first connect that
                            // sees it schedules the list runnable, 1000 ms later.
                            if (fm.isGetList) {
                                fm.isGetList = false
                                postDelayed(CameraHandlerDevListRunnable(this), 1000)
                            }
                            // A pending password reset is resumed on connect. The 819 reply clears
                            // isResetPwdKeep whatever its result.
                            if (fm.isResetPwdKeep) {
                                fm.resetPwdCmd(h)
                            }
                        }
                    }
                }

                1 -> {
                    LogBox.v("-----连线中," + h.did)
                    h.online = 1
                }

                // Going offline also clears AP mode, so the next connect checks the SSID again.
                0 -> {
                    RunningBox.dismiss()
                    h.online = 0
                    h.isApMode = false
                }

                3 -> {
                    h.online = 3
                }

                // The switch is stored only on result 0, and this branch never writes false.
                805 -> if (DataTransUtil.byteArrayToInt_Little(resp, 0) == 0) {
                    PreferBox.putBoolean(did + "_local_switch", true)
                }

                819 -> {
                    val result = DataTransUtil.byteArrayToInt_Little(resp, 0)
                    LogBox.v("----重置密码回调,设备返回值:" + result)
                    // On success the password comes from fm.editPwd, is persisted and is passed to
                    // fm.editpwd. Only hosts that are not low-power dismiss the progress view and
                    // show a toast.
                    if (result == 0) {
                        if (DeviceUtil.isLowPowerCamera(h)) {
                            LogBox.v("---Camera页面重置密码回调成功")
                            h.pw = fm.editPwd
                            Device.onKey(h.id, h.pw, h.access)
                            fm.editpwd(h)
                        } else {
                            h.pw = fm.editPwd
                            RunningBox.dismiss()
                            IoCtrl.showMesg(
                                fm._mActivity,
                                fm.getString(R.string.host_setting_success)
                            )
                            LogBox.v("----重置密码回调,新密码:" + "***")
                            Device.onKey(h.id, h.pw, h.access)
                            fm.editpwd(h)
                        }
                    } else {
                        RunningBox.dismiss()
                        IoCtrl.showMesg(
                            fm._mActivity,
                            fm.getString(R.string.host_setting_fail)
                        )
                    }
                    fm.isResetPwdKeep = false
                }

                1030 -> {
                    // The result sits in the first four bytes and the name in the 24 bytes after
                    // them, so the reply needs at least 28 bytes. The name is applied only when
                    // the result is 0.
                    val error = DataTransUtil.byteArrayToInt_Little(resp)
                    val name = ByteArray(24)
                    System.arraycopy(resp!!, 4, name, 0, 24)
                    val allName = IoCtrl.getString(name)
                    if (error == 0) {
                        h.name = allName
                    }
                }

                1026 -> {
                    RunningBox.dismiss()
                    val setalarmRes = DataTransUtil.byteArrayToInt_Little(resp)
                    // The guard becomes 0 when the result is 0, and 1 otherwise.
                    if (setalarmRes == 0) {
                        h.guard = 0
                    } else {
                        h.guard = 1
                    }
                }

                1028 -> {
                    RunningBox.dismiss()
                    val setRes = DataTransUtil.byteArrayToInt_Little(resp)
                    // A successful reply flips the guard between 0 and 1. A failure leaves it
                    // unchanged and shows a failure toast.
                    if (setRes == 0) {
                        if (h.guard == 1) {
                            h.guard = 0
                        } else {
                            h.guard = 1
                        }
                        IoCtrl.showMesg(
                            fm._mActivity, fm.getString(R.string.host_setting_success)
                        )
                    } else {
                        IoCtrl.showMesg(
                            fm._mActivity,
                            fm.getString(R.string.host_setting_fail)
                        )
                    }
                }

                1096 -> {
                    val count = DataTransUtil.byteArrayToInt_Little(resp, 0)
                    // The list is cleared first, so a reply with count 0, or with fewer than 96
                    // bytes, leaves it empty.
                    h.clearCamList()
                    if (count > 0 && resp!!.size >= 96) {
                        val camera = ByteArray(IoCtrl.SCamera.getTotalSize())
                        // The entry count is capped by the bytes available after the 4-byte count.
                        // Example: with entry size S and 4 + 2S bytes, a count of 5 adds only 2
                        // entries.
                        val entries = minOf(count, (resp.size - 4) / IoCtrl.SCamera.getTotalSize())
                        for (i in 0 until entries) {
                            System.arraycopy(
                                resp, IoCtrl.SCamera.getTotalSize() * i + 4, camera, 0,
                                IoCtrl.SCamera.getTotalSize()
                            )
                            h.addCamera(IoCtrl.SCamera(camera))
                        }
                    }
                }

                1311 -> {
                    if (DataTransUtil.byteArrayToInt_Little(resp, 0) == 0) {
                        val mapIndex = DataTransUtil.byteArrayToInt_Little(resp, 4)
                        // On result 0, the index at offset 4 is stored as text under the
                        // did-specific key.
                        PreferBox.putString("$did" + "_mapping_index", "" + mapIndex.toString())
                    }
                }

                1317 -> {
                    DataTransUtil.byteArrayToInt_Little(resp, 0)
                }

                33029 -> {
                    // The storage time is taken as-is from the first four bytes.
                    h.devstoretime = DataTransUtil.byteArrayToInt_Little(resp, 0)
                }

                33151 -> {
                    // An empty or null reply leaves the GGGG state unchanged, but the row is still
                    // refreshed.
                    if (resp != null && resp.size > 0) {
                        val state = DataTransUtil.byteArrayToInt_Little(resp, 0)
                        h.setGGGGState(state)
                    }
                    if (fm.cameraAdapter != null) {
                        fm.cameraAdapter!!.notifyItemByDid(h.did)
                    }
                }

                817 -> {
                    // RealAC.isTF is set on every 817 message, whether or not resp is null.
                    RealAC.isTF = true
                    if (null == resp) {
                        // A null resp matters only while the stored per-did flag is set. The
                        // progress dialog then finishes as failed, the flag is cleared, and a
                        // ChangeDevVersion event with false is posted.
                        if (PreferBox.getBoolean(h.did + "update_dev_cancel_did", false)) {
                            // An existing dialog is completed only if it is showing. Otherwise a
                            // new one is shown already filled to fm.max and then completed as
                            // failed.
                            if (fm.ddp != null && fm.ddp!!.dialogIsNotNull()) {
                                if (fm.ddp!!.isShow()) {
                                    fm.ddp!!.complite(false, fm._mActivity)
                                }
                            } else {
                                fm.ddp = DialogDevUpdateProgress()
                                fm.ddp!!.showDialog(fm._mActivity, fm.max)
                                fm.ddp!!.setProgress(fm.max)
                                fm.ddp!!.complite(false, fm._mActivity)
                            }
                            PreferBox.putBoolean(h.did + "update_dev_cancel_did", false)
                            EventBusBox.getDefault(fm._mActivity)
                                .post(Opera.ChangeDevVersion(h.did, h.versionBuild, false))
                        }
                    } else {
                        // Replies shorter than 56 bytes are ignored. The TF value is at offset 40,
                        // the build at 32, and three little-endian shorts at 48, 50 and 52.
                        if (resp.size >= 56) {
                            val dev_type_temp = ByteArray(4)
                            System.arraycopy(resp, 40, dev_type_temp, 0, 4)
                            val tf = DataTransUtil.byteArrayToInt_Little(dev_type_temp)
                            LogBox.v("--CameraFM ,Tf值:$tf")
                            h.isHasTf = tf > 0
                            val version_temp = ByteArray(8)
                            val buildbuf = ByteArray(4)
                            System.arraycopy(resp, 32, buildbuf, 0, 4)
                            System.arraycopy(resp, 48, version_temp, 0, 8)
                            val buildbuild = DataTransUtil.byteArrayToInt_Little(buildbuf)
                            val s_build = java.lang.Integer.toString(buildbuild)
                            h.versionBuild = ("V" + DataTransUtil.byteArrayToShort_Little(
                                version_temp.copyOfRange(
                                    0, 2
                                ), 0
                            )
                                    + "." + DataTransUtil.byteArrayToShort_Little(
                                version_temp.copyOfRange(
                                    2,
                                    4
                                ), 0
                            ) + "." + DataTransUtil.byteArrayToShort_Little(
                                version_temp.copyOfRange(
                                    4,
                                    6
                                ), 0
                            ) + "." + s_build)
                            LogBox.v("---版本信息：" + h.versionBuild + ",did:" + h.did)
                            fm.saveVB(h)
                            // Once the version is saved, the rest runs only while the stored
                            // per-did flag is set.
                            if (PreferBox.getBoolean(h.did + "update_dev_cancel_did", false)) {
                                val before_dev_version = PreferBox.getString(
                                    h.did + "before_update_dev_version",
                                    ""
                                )
                                // A version equal to the stored pre-update version, with or
                                // without a leading "V", is treated as unchanged. The dialog
                                // finishes as failed and the event carries false.
                                if (h.versionBuild != null && (h.versionBuild == before_dev_version
                                            || h.versionBuild == "V$before_dev_version")
                                ) {
                                    try {
                                        if (fm.ddp != null && fm.ddp!!.dialogIsNotNull()) {
                                            if (fm.ddp!!.isShow()) {
                                                fm.ddp!!.complite(false, fm._mActivity)
                                            }
                                        } else {
                                            fm.ddp = DialogDevUpdateProgress()
                                            fm.ddp!!.showDialog(fm._mActivity, fm.max)
                                            fm.ddp!!.setProgress(fm.max)
                                            fm.ddp!!.complite(false, fm._mActivity)
                                        }
                                        PreferBox.putBoolean(h.did + "update_dev_cancel_did", false)
                                        EventBusBox.getDefault(fm._mActivity).post(
                                            Opera.ChangeDevVersion(
                                                h.did, h.versionBuild, false
                                            )
                                        )
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                } else {
                                    try {
                                        if (fm.isVnow) {
                                            // A dialog is created only when none exists, which
                                            // keeps repeated replies from stacking dialogs. If fm
                                            // is not current, isNssuccessd is set instead.
                                            if ((fm.dmesgGG == null) || !(fm.dmesgGG!!.dialogIsNotNull())) {
                                                fm.dmesgGG = DialogNetUpdate()
                                                fm.dmesgGG!!.showDialogComfirm(
                                                    fm._mActivity,
                                                    fm.getString(R.string.update_s),
                                                    fm.getString(R.string.hint_yes),
                                                    View.OnClickListener {
                                                        fm.dmesgGG?.dismissDialog()
                                                        // isVnow is checked again at click time, since the
                                                        // fragment may have left the foreground after the
                                                        // dialog appeared.
                                                        if (fm.isVnow) {
                                                            fm.selectUpdate()
                                                        }
                                                    })
                                            }
                                        } else {
                                            fm.isNssuccessd = true
                                        }
                                        // The new-build flag is cleared on this host and on every
                                        // camera in OWN.own().cameras that has the same did.
                                        h.isNewBuild = false
                                        for (mm in OWN.own().cameras) {
                                            if (mm.did == h.did) {
                                                mm.isNewBuild = h.isNewBuild
                                            }
                                        }
                                        // The flag is cleared so that later 817 replies skip this
                                        // comparison.
                                        PreferBox.putBoolean(h.did + "update_dev_cancel_did", false)
                                        EventBusBox.getDefault(fm._mActivity).post(
                                            Opera.ChangeDevVersion(
                                                h.did, h.versionBuild, true
                                            )
                                        )
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                        }
                    }
                }

                33033 -> {
                    // Seven little-endian ints are read at offsets 0 through 24, so the reply
                    // needs 28 bytes. The fps value is also passed on to the manager.
                    h.h = DataTransUtil.byteArrayToInt_Little(resp, 0)
                    h.s = DataTransUtil.byteArrayToInt_Little(resp, 4)
                    h.b = DataTransUtil.byteArrayToInt_Little(resp, 8)
                    h.c = DataTransUtil.byteArrayToInt_Little(resp, 12)
                    h.fps = DataTransUtil.byteArrayToInt_Little(resp, 16)
                    h.bps = DataTransUtil.byteArrayToInt_Little(resp, 20)
                    h.envmode = DataTransUtil.byteArrayToInt_Little(resp, 24)
                    fm.manager!!.setfps(h.did, h.fps)
                }
            }
            // Every handled callback ends here, except a what 2 message with a non-null resp,
            // which returned earlier.
            fm.cameraAdapter!!.notifyItemByDid(did)
        } else {
            LogBox.v("-----连接回调host is  null")
        }
    }
}
