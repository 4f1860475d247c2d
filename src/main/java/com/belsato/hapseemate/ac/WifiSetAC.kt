/*
 * Runs a device setup screen. It turns the credential string from the launching intent into sound
 * with EchoCancel.voiceEncode and replays it at full music volume. Meanwhile it waits for a device
 * ID, either passed in as "did" or read from a UDP packet on port 8899. A 120-second countdown
 * runs while it waits; once a device is recognised, onPlayRight switches to a 5-second countdown
 * and the saved CameraMate is returned through setResult. The isStop flag, shared by the UI thread
 * and both doAsync loops, ends the loops, and lock keeps onCleanAudio from releasing audioTrack
 * during a write.
 */
package com.belsato.hapseemate.ac

import android.content.Context
import android.content.Intent
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View

import com.belsato.hapseemate.R
import com.belsato.hapseemate.ui.other.BaseAC
import com.belsato.own.app.OWN
import com.belsato.own.net.MappingNet
import com.belsato.own.box.IoCtrl
import com.belsato.hapseemate.fm.me.MeBaseFM
import com.belsato.own.box.tool.gone
import com.belsato.own.box.tool.visible
import com.belsato.own.md.db.Device
import com.belsato.own.md.mate.CameraMate
import com.ixrelor.ipcam.lib.control.IpCamManager
import com.raltazo.echo.EchoCancel

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

import kotlinx.android.synthetic.main.ac_wifi_set.*

import org.jetbrains.anko.doAsync

class WifiSetAC : BaseAC() {

    /**
     * Stays -1 until onInitAudio saves the real music volume; onDestroy restores the volume and
     * mode only when this is 0 or more.
     */
    private var curvolume = -1
    private var curmode = AudioManager.MODE_NORMAL
    private var devid: String? = null
    private var account: String? = null
    /**
     * Created lazily by onInitSend and closed and nulled by onCleanSend, so the receive loop gets
     * a fresh socket after any cleanup.
     */
    private var sender: DatagramSocket? = null
    private var audioTrack: AudioTrack? = null
    private val lock: Lock = ReentrantLock()
    /**
     * Holds whichever countdown is active, the 120-second wait or the 5-second confirmation; each
     * replacement cancels the previous one first.
     */
    private var counter: CountDownTimer? = null
    /**
     * Read by the 5-second timer in onPlayRight: true closes the screen as a success, false shows
     * the failure layout.
     */
    private var isConfigOk = false
    var recevice_did: String? = null
    private var isStop = false
    var wifimanager: WifiManager? = null
    var wifiLock: WifiManager.MulticastLock? = null
    private var manager: IpCamManager? = null
    /**
     * Audio is played only when this is 0; getInt also yields 0 when extras exist but lack
     * "add_type".
     */
    var addType: Int? = 0

    /**
     * If IpCamManager is unavailable it returns before the multicast lock is created, so wifiLock
     * stays null and onDestroy skips the release.
     */
    override fun onCreate() {
        setContentView(R.layout.ac_wifi_set)
        if (intent.extras != null) {
            account = intent.extras!!.getString("SSID_PWD")
            recevice_did = intent.extras!!.getString("did")
            addType = intent.extras!!.getInt("add_type")
        }
        manager = IpCamManager.getInstance()
        if (manager == null) {
            IoCtrl.showMesg(this, getString(R.string.init_fail))
            return
        }
        wifimanager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        wifiLock = wifimanager!!.createMulticastLock("localWifi")
        // Held until onDestroy so the Wi-Fi stack keeps passing multicast traffic to the app
        // during setup.
        wifiLock?.acquire()
    }

    /**
     * The back arrow, the extra title text and the failure picture all go through onCancel, which
     * closes the screen with result 99.
     */
    override fun onData(state: Bundle?) {
        acWifiSetTitle.onData(R.string.ac_wifi_set_title)
        acWifiSetTitle.onBack(View.OnClickListener { onCancel() })
        acWifiSetTitle.onOtherText(R.string.hint_no, View.OnClickListener { onCancel() })
        acWifiSetFailPic.setOnClickListener { onCancel() }
    }

    override fun onData() {
        // account must be non-null here because its length is passed with it; a null result from
        // the encoder goes straight to the failure layout.
        val data = EchoCancel.voiceEncode(account, account!!.length)
        if (data == null) {
            gone(acWifiSetRunningLayout)
            visible(acWifiSetFailLayout)
            onCleanAudio()
            onCleanSend()
        } else {
            visible(acWifiSetRunningLayout)
            gone(acWifiSetFailLayout)
            onInitRunningLeft()
            onInitAudio()
            // Ticks every second for 120 seconds; onFinish shows failure and releases audio and
            // socket only if nothing has set isStop yet.
            counter?.cancel();counter = object : CountDownTimer(120000, 1000) {
                override fun onFinish() {
                    if (!isDestroyed && !isStop) {
                        isStop = true
                        gone(acWifiSetRunningLayout)
                        visible(acWifiSetFailLayout)
                        onCleanAudio()
                        onCleanSend()
                    }
                }

                override fun onTick(millisUntilFinished: Long) {
                    if (!isDestroyed) {
                        // isStop was set elsewhere, for example by a cancel, so resources are
                        // released and the timer cancelled, which also suppresses onFinish.
                        if (isStop) {
                            onCleanAudio()
                            onCleanSend()
                            cancel()
                        } else
                            acWifiSetLeftNum.text = "${(millisUntilFinished / 1000).toInt()}s"
                    }
                }
            };counter?.start()
            // Runs off the UI thread; receive blocks, and UI changes are posted with
            // runOnUiThread.
            doAsync {
                // A did supplied by the intent counts as already received, so the UDP wait is
                // skipped entirely.
                if (!TextUtils.isEmpty(recevice_did)) {
                    runOnUiThread { onPlayRight() }
                    var hasDevice = false
                    var iot: CameraMate? = null
                    for (tmp in OWN.own().cameras)
                        // IDs are compared case-insensitively; a matching stored camera gets its
                        // password field set to "123" and is saved again.
                        if (recevice_did.equals(tmp.did, true)) {
                            tmp.pw = "123"
                            Device.onSave(tmp)
                            hasDevice = true
                            iot = tmp
                            break
                        }
                    onCleanSend()
                    if (hasDevice) {
                        isConfigOk = true
                        isStop = true
                        // This only sets the result; the screen closes when the 5-second timer
                        // from onPlayRight finishes and sees isConfigOk.
                        goDevList(iot!!.did,iot.pw,iot.name,iot.dev_type,iot.remoteId,iot.shareDeviceId,iot.cloudstatus,iot.bucketName,  "${iot.cloudSwitch}")
                    } else
                    try {
                        iot = CameraMate(recevice_did, "123", "IPCAM", "05")
                        Device.onSave(iot)
                        isConfigOk = true
                        isStop = true
                        onCleanSend()
                        devid = recevice_did
                        // Only newly created cameras get a MappingNet, and their result carries
                        // just the four basic fields.
                        MappingNet(this@WifiSetAC, iot, MeBaseFM.MappingEvent(this@WifiSetAC, iot))
                        goDevList(iot.did, iot.pw, iot.name, iot.dev_type)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    return@doAsync
                }
                // Each pass calls onInitSend to recreate the socket if onCleanSend closed it;
                // closing it from another thread makes receive throw, the catch below absorbs
                // that, and the loop re-checks isStop.
                while (!isStop) {
                    try {
                        onInitSend()
                        val recByte = ByteArray(100)
                        // The length of 41 limits each read to the first 41 bytes of the 100-byte
                        // buffer.
                        val dp = DatagramPacket(recByte, 41)
                        sender!!.receive(dp)
                        val data_rev = dp.data
                        if (data_rev.isEmpty()) continue
                        // 0..11 与 30..41 为标识，12..29 为设备 ID
                        val tmpDataSource = String(data_rev.copyOfRange(0, 11)).trim()
                        val did = String(data_rev.copyOfRange(12, 29)).trim()
                        val tmpDataSource1 = String(data_rev.copyOfRange(30, 41)).trim()
                        // Both markers must equal "iotcare_lan", ignoring case; any other packet
                        // shows failure and frees audio and socket, but isStop stays false, so the
                        // loop keeps listening.
                        if (tmpDataSource.equals("iotcare_lan",
                                        true) && tmpDataSource1.equals("iotcare_lan", true)) {
                            runOnUiThread { onPlayRight() }
                            var hasDevice = false
                            var iot: CameraMate? = null
                            for (tmp in OWN.own().cameras)
                                if (did.equals(tmp.did, true)) {
                                    tmp.pw = "123"
                                    Device.onSave(tmp)
                                    hasDevice = true
                                    iot = tmp
                                    break
                                }
                            onCleanSend()
                            if (hasDevice) {
                                isConfigOk = true
                                isStop = true
                                goDevList(iot!!.did,iot.pw,iot.name,iot.dev_type,iot.remoteId,iot.shareDeviceId,iot.cloudstatus,iot.bucketName,  "${iot.cloudSwitch}")
                            } else
                            try {
                                iot = CameraMate(did, "123", "IPCAM", "05")
                                Device.onSave(iot)
                                isConfigOk = true
                                isStop = true
                                onCleanSend()
                                devid = did
                                MappingNet(this@WifiSetAC, iot, MeBaseFM.MappingEvent(this@WifiSetAC, iot))
                                goDevList(iot.did, iot.pw, iot.name, iot.dev_type)
                                // A new device leaves the loop here; a known device ends it
                                // through isStop on the next check.
                                break
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else {
                            onCleanAudio()
                            onCleanSend()
                            runOnUiThread {
                                gone(acWifiSetRunningLayout)
                                visible(acWifiSetFailLayout)
                            }
                        }
                    } catch (e: Exception) {
                        // Any error, including a socket closed during receive, is printed and the
                        // loop retries.
                        println("线程出错 $e")
                    }

                }
            }
            // Second background task, used only for addType 0: it replays the encoded sound while
            // the receiver listens.
            if (addType != null && addType == 0){
                doAsync {
                    val start_time = System.currentTimeMillis() / 1000
                    while (true) {
                        // Runs for fewer than 198 whole seconds: with start_time 1000, second 1197
                        // gives 999 < 1000 and plays on, second 1198 gives 1000 < 1000 and stops.
                        if (System.currentTimeMillis() / 1000 - 198 < start_time && !isStop) {
                            var len = data!!.size
                            var offset = 0
                            // Writes the data in 640-byte chunks under the lock; 640 bytes of
                            // 16-bit mono at 16000 Hz is 320 samples, 20 ms of sound, paced by an
                            // 18 ms sleep. For example, 1500 bytes go out as 640, 640 and 220.
                            while (len > 0 && !isStop) {
                                lock.lock()
                                if (len >= 640) {//超过640的按640发送
                                    // After onCleanAudio nulls the track, the chunk is skipped
                                    // without moving offset or len, and the loop ends once isStop
                                    // is set.
                                    if (audioTrack != null) {
                                        audioTrack!!.write(data, offset, 640)
                                        offset += 640
                                        len -= 640
                                    }
                                } else {
                                    //不超过640 按len发送
                                    if (audioTrack != null) {
                                        audioTrack!!.write(data, offset, len)
                                        len = 0
                                    }
                                }
                                lock.unlock()
                                try {
                                    Thread.sleep(18)
                                } catch (e: InterruptedException) {
                                    e.printStackTrace()
                                }

                            }
                            try {
                                // Pauses two seconds between full repetitions of the encoded data.
                                Thread.sleep(2000)
                            } catch (e: InterruptedException) {
                                e.printStackTrace()
                            }

                        } else {
                            break
                        }
                    }
                }
            }

        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // onCancel calls finish, and the super call still runs so the default back handling
        // happens as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onCancel()
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The volume and mode are restored only if onInitAudio changed them.
        if (curvolume >= 0) {
            val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, curvolume, 0)
            audioManager.mode = curmode
        }
        // Setting isStop ends both background loops, and closing the socket unblocks any pending
        // receive.
        isStop = true
        onCleanSend()
        if (wifiLock != null) wifiLock!!.release()
        if (manager != null) manager = null
    }

    /**
     * isOk true leaves in place the result already set by goDevList; otherwise the result is 99.
     * isConfigOk and isStop are both set, so no timer callback shows failure afterwards.
     */
    private fun onCancel(isOk: Boolean = false){
        isConfigOk = true
        isStop = true
        onCleanAudio()
        onCleanSend()
        if (!isOk) setResult(99)
        finish()
    }

    private fun onPlayRight() {
        // Runs on the UI thread once a device is recognised; it cancels the 120-second timer and
        // starts a 5-second one.
        onInitRunningRight()
        counter?.cancel()
        counter = object : CountDownTimer(5000, 1000) {
            override fun onFinish() {
                if (!isDestroyed)
                    // onCancel(true) finishes without overwriting the result that goDevList set.
                    if (isConfigOk) onCancel(true)
                    else {
                        gone(acWifiSetRunningLayout)
                        visible(acWifiSetFailLayout)
                        onCleanAudio()
                        onCleanSend()
                    }
            }

            override fun onTick(millisUntilFinished: Long) {
                if (!isDestroyed)
                    acWifiSetRightNum.text = "${(millisUntilFinished / 1000).toInt()}s"
            }
        };counter?.start()
    }

    /**
     * Shows the waiting state: the left counter is visible and the router and server icons are in
     * their "no" images.
     */
    private fun onInitRunningLeft() {
        visible(acWifiSetLeftNum)
        gone(acWifiSetRightNum)
        acWifiSetRouter.setImageResource(R.mipmap.ac_wifi_set_router_no)
        acWifiSetServer.setImageResource(R.mipmap.ac_wifi_set_server_no)
        acWifiSetLeft.setImageResource(R.mipmap.ac_wifi_set_point)
        acWifiSetRight.setImageResource(R.mipmap.ac_wifi_set_point_off)
        acWifiSetLeftNum.setText(R.string.ac_wifi_set_num)
    }

    /**
     * Shows the recognised state: the right counter is visible, the router shows "yes" and the
     * server stays "no".
     */
    private fun onInitRunningRight() {
        gone(acWifiSetLeftNum)
        visible(acWifiSetRightNum)
        acWifiSetRouter.setImageResource(R.mipmap.ac_wifi_set_router_yes)
        acWifiSetServer.setImageResource(R.mipmap.ac_wifi_set_server_no)
        acWifiSetLeft.setImageResource(R.mipmap.ac_wifi_set_point_on)
        acWifiSetRight.setImageResource(R.mipmap.ac_wifi_set_point)
        acWifiSetRightNum.setText(R.string.ac_wifi_set_num)
    }

    private fun onInitSend() {
        if (sender == null) {
            // Binds port 8899 on the broadcast address, and only when no socket exists, so
            // repeated loop passes reuse one socket.
            sender = DatagramSocket(8899, InetAddress.getByName("255.255.255.255"))
            sender!!.setReuseAddress(true)
        }
    }

    private fun onCleanSend() {
        // The field is cleared before close, so a concurrent onInitSend builds a new socket
        // instead of reusing the closed one.
        val s = sender
        sender = null
        s?.close()
    }

    private fun onInitAudio() {
        if (audioTrack == null) {
            // 16 kHz mono 16-bit PCM with a 640-byte buffer, matching the chunk size in the
            // playback loop; the last argument, 1, is AudioTrack.MODE_STREAM.
            audioTrack = AudioTrack(AudioManager.STREAM_MUSIC, 16000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, 640, 1)
            audioTrack!!.play()
            EchoCancel.setup(this)
            val am = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // The current mode and volume are saved before the stream is forced to its maximum, so
            // onDestroy can put them back.
            curmode = am.mode
            am.mode = AudioManager.MODE_RINGTONE
            curvolume = am.getStreamVolume(AudioManager.STREAM_MUSIC)
            val tmp = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            am.setStreamVolume(AudioManager.STREAM_MUSIC, tmp, 0)
        }
    }

    /**
     * Takes the same lock as the playback loop, then stops, releases and nulls the track so a
     * write never reaches a released track.
     */
    private fun onCleanAudio() = lock.lock().run{ if (audioTrack != null) {audioTrack!!.stop();audioTrack!!.release();audioTrack = null};lock.unlock() }

    /** 把设备信息设置为页面结果 */
    private fun goDevList(did: String?, pwd: String, name: String, type: String,remoteid: String?,shareId : Int ,suitState: String?, bucketName: String?,cloudswitch : String?) {
        // Result code -1 is Activity.RESULT_OK; this variant also returns the remote, sharing,
        // cloud and bucket fields of a camera already stored.
        val bundle = Bundle()
        bundle.putString("did", did)
        bundle.putString("dev_name", name)
        bundle.putString("dev_pwd", pwd)
        bundle.putString("type", type)
        bundle.putString("remoteid", remoteid)
        bundle.putInt("shareId", shareId)
        bundle.putString("suitState", suitState)
        bundle.putString("bucketName", bucketName)
        bundle.putString("cloudswitch", cloudswitch)
        val intent = Intent()
        intent.putExtras(bundle)
        setResult(-1, intent)
        // Any pending OWN.own().wifi gets onMap called once and is then cleared, so a second
        // result does not repeat it.
        if (OWN.own().wifi != null) {
            OWN.own().wifi!!.onMap()
            OWN.own().wifi = null
        }
    }

    /** 把设备信息设置为页面结果 */
    private fun goDevList(did: String, pwd: String, name: String, type: String) {
        // Used for a newly created camera, so only the ID, name, password and type are returned.
        val bundle = Bundle()
        bundle.putString("did", did)
        bundle.putString("dev_name", name)
        bundle.putString("dev_pwd", pwd)
        bundle.putString("type", type)
        val intent = Intent()
        intent.putExtras(bundle)
        setResult(-1, intent)
        if (OWN.own().wifi != null) {
            OWN.own().wifi!!.onMap()
            OWN.own().wifi = null
        }
    }
}
