/*
 * Provisions a device's Wi-Fi by sound: the SSID_PWD extra is encoded by EchoCancel.voiceEncode
 * into 16-bit PCM and replayed on an AudioTrack, while a background thread waits on UDP port 8899
 * for the device to report its did between "iotcare_lan" markers. A new did gets a CameraMate and
 * a P2P connection through IpCamManager; onConnect sends a login command, and a successful login
 * reply (ctrl type 16, routed through onCmdIn and cmdhandler) starts an HTTP add-device request
 * whose reply, handled by mHandler2, saves the device, starts push mapping and returns the result
 * to the caller. A one-second countdown on the circle view ends the page with a failure message
 * unless isconfigok turns true first. The flag isstop is shared by both worker threads and the
 * countdown, and the lock keeps the playback thread's writes from overlapping releaseAudioTrack.
 */
package com.belsato.hapseemate.ac;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.bean.Base_P2P_Api_Data;
import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.dialog.old.DialogSingleButtonMesg;
import com.belsato.hapseemate.ui.other.TitleView;
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox;
import com.belsato.own.app.OWN;
import com.belsato.own.app.Opera;
import com.belsato.own.app.Power;
import com.belsato.own.box.CommUtil;
import com.belsato.own.box.IoCtrl;
import com.belsato.own.box.LogBox;
import com.belsato.own.box.PreferBox;
import com.belsato.own.box.PushTools;
import com.belsato.own.box.StringBox;
import com.belsato.own.box.Util;
import com.belsato.own.md.db.Device;
import com.belsato.own.md.db.Mapping;
import com.belsato.own.md.db.Wifi;
import com.belsato.own.md.mate.CameraMate;
import com.belsato.own.md.net.ToMap;
import com.belsato.own.md.old.GsonResultBean;
import com.belsato.own.net.MappingNet;
import com.belsato.own.net.UnMappingNet;
import com.belsato.own.net.base.OneResponse;
import com.belsato.own.net.httputil.AESUtil;
import com.belsato.own.net.httputil.HttpSyncPostUtil;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.ixrelor.ipcam.lib.control.Ret_Cmd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.raltazo.echo.EchoCancel;
import com.king.view.circleprogressview.CircleProgressView;

import java.lang.reflect.Type;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Registers itself with IpCamManager as the IpCamInterFace in onCreate and unregisters in
 * onDestroy; of the five callbacks, onConnect and onCmdIn have bodies and the rest are empty.
 */
public class WifiConfigSetActivity extends AppCompatActivity implements IpCamInterFace {
    private ImageView iv_type;
    private String deviceType;

    private CircleProgressView cpv;
    private final Handler mHandler = new Handler();

    /**
     * Seconds elapsed on the countdown; it starts at 0 and is incremented after each tick, so with
     * max 120 the label counts 120 down to 0, and the tick that sees progress 121 ends the page,
     * about 121 seconds after onCreate.
     */
    private int progress = 0;
    private int max = 120;

    /**
     * Read by the UDP listener, the playback loop and the countdown; once true both loops exit at
     * their next check and the countdown skips its failure message, so success, back() and
     * onDestroy all set it.
     */
    private boolean isstop = false;//wifi页面结束标记
    private AudioTrack m_audioTrack = null;
    /**
     * Set on success (and by back()) so the countdown stops at its next tick instead of running to
     * max.
     */
    private boolean isconfigok = false;

    /**
     * Held around every AudioTrack write and around releaseAudioTrack, so the track cannot be
     * stopped and nulled between the writer's null check and its write.
     */
    private final Lock lock = new ReentrantLock();

    /**
     * Music-stream volume saved before it is raised to maximum; -1 means it was never changed, and
     * onDestroy restores it only when it is 0 or above.
     */
    private int curvolume = -1;

    /**
     * UDP socket on port 8899, created lazily by the listener thread and closed and nulled after a
     * did is handled, in back(), in the countdown's failure path and in onDestroy; closing it
     * makes a blocked receive throw, which the listener loop catches.
     */
    private DatagramSocket sender = null;

    /**
     * The did being configured: taken from the "did" extra or from the first valid UDP report, and
     * compared with the did of every P2P callback and command reply.
     */
    private String devid = null;

    private IpCamManager m_IpCamManager = null;

    /**
     * The device being set up; the add-device reply stores its database id and adds it to OWN's
     * camera list, while every failure path disconnects it and sets it to null, after which
     * onConnect ignores further callbacks.
     */
    private CameraMate cameraMate;

    WifiManager manager;
    /**
     * Acquired in onCreate and released in onDestroy, spanning the life of the UDP listener.
     */
    WifiManager.MulticastLock wifiLock;

    /**
     * Request codes handed to HttpSyncPostUtil and seen again as msg.what in mHandler2; its switch
     * has a case for req_add_host alone.
     */
    private final int req_add_host = 1;

    private final int req_edit_pwd = 2;

    /**
     * Created on the main thread, so command replies posted by onCmdIn are handled there; msg.what
     * carries the first ioctrl type and the bundle holds the reply bytes and the did.
     */
    private final Handler cmdhandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            byte[] resp = data.getByteArray("resp");
            String did = data.getString("did");

            // Replies for dids other than devid are still applied to the matching host in OWN's
            // registry; with no devid set, or no host found, the reply is dropped.
            if (!TextUtils.isEmpty(did) && !TextUtils.isEmpty(devid)) {
                try {
                    CameraMate host = null;
                    if (devid.equals(did)) {
                        host = cameraMate;
                    } else {
                        host = OWN.own().getHost(did);
                    }
                    if (host == null) {
                        return;
                    }

                    // Type 16 is the same command type that onConnect sends as the login request,
                    // so this branch handles the login reply; resp[0] of 0 means the login
                    // succeeded.
                    if (msg.what == 16) {
                        if (resp[0] == 0) {

                            // online values used in this file: 0 disconnected, 1 connecting, 2
                            // connected or logged in, 3 failed, 5 when a failed login reply has
                            // resp[0] of 3.
                            host.online = 2;

                            // Feature bits: bit 0 of byte 11 and bits 0x01 to 0x08 and 0x10 of
                            // byte 8 only ever set their flags true here, while bits 0x20 and 0x40
                            // set isLEDView and isMobPush either way; isMobPush later picks the
                            // branch MappingEvent takes.
                            if ((resp[11] & 1) == 1) {//月份卡套餐标示
                                host.isSupportMonthFlag = true;
                            }

                            if ((resp[8] & 0x01) == 0x01) {//支持云存套餐标示
                                host.isSupportPlanFlag = true;
                            }

                            if ((resp[8] & 0x02) == 0x02) {
                                host.isResetFlag = true;
                            }

                            if ((resp[8] & 0x04) == 0x04) {
                                host.isRulerViewFlag = true;
                            }

                            if ((resp[8] & 0x08) == 0x08) {
                                host.isCloudRecordFlag = true;
                            }

                            if ((resp[8] & 0x10) == 0x10) {//led指示灯设置标示
                                host.isLEDTime = true;
                            }

                            if ((resp[8] & 0x20) == 0x20) {//预览页面led部分
                                host.isLEDView = true;
                            } else {
                                host.isLEDView = false;
                            }

                            if ((resp[8] & 0x40) == 0x40) {//移动侦测推送部分
                                host.isMobPush = true;
                            } else {
                                host.isMobPush = false;
                            }

                            // Only the device being configured is registered with the server after
                            // login; the did and password "123" go through CommUtil.decode and
                            // then AES, the name is "IPC", and the reply reaches mHandler2 as
                            // req_add_host.
                            if (did.equals(devid)) {
                                String IPC = CommUtil.decode("IPC");
                                String diddata = CommUtil.decode(devid);
                                String password = CommUtil.decode("123");
                                Map<String, String> paramsApi = new HashMap<String, String>();
                                paramsApi.put("utoken", PreferBox.getString("token", ""));
                                paramsApi.put("did", AESUtil.encryptDataweb(diddata));
                                paramsApi.put("name", IPC);
                                paramsApi.put("pwd", AESUtil.encryptDataweb(password));
                                paramsApi.put("type", deviceType);
                                paramsApi.put("brand", "1");
                                Map<String, String> addinfo = new HashMap<String, String>();
                                addinfo.put("url", Power.Url.API_DEV_ADD_URL);
                                new HttpSyncPostUtil(mHandler2, req_add_host).execute(addinfo, paramsApi);
                            }


                        } else {
                            // A failed login for the configured device tears down its P2P API and
                            // drops it from OWN's camera list, so this attempt ends and the
                            // countdown runs on until it fails.
                            if (resp[0] == 3) {
                                host.online = 5;
                            } else {
                                host.online = 3;
                            }
                            if (did.equals(devid)) {
                                if (cameraMate != null) {
                                    if (m_IpCamManager.getP2pApi(devid) != null) {
                                        m_IpCamManager.disConnect(devid);
                                        m_IpCamManager.removeApi(devid);
                                    }

                                    if (OWN.own().getCameras().size() > 0) {
                                        OWN.own().getCameras().remove(cameraMate);
                                    }

                                    cameraMate = null;
                                }

                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        }

        ;
    };

    @Override
    public void onConnect(P2p_Action_Response response) {
        if (response != null) {
            String did = response.did;
            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", null);
            if (TextUtils.isEmpty(devid)) {
                LogBox.v("-----devid is null");
                return;
            } else {
                int ret_Connect = response.ret_Connect;
                if (!devid.equals(did)) {
                    LogBox.v("-----2个did不相等，后面不处理 ");
                    return;
                }
                LogBox.v("-----devid is not null,devid:" + devid + ",did:" + did);
                if (cameraMate == null) {
                    LogBox.v("-----host is null");
                    return;
                }

                runOnUiThread(() -> {
                    switch (ret_Connect) {

                        // Code 0 is a disconnect; since the did was already matched against devid
                        // above, the device is marked offline, disconnected and dropped, leaving
                        // the countdown to end the page.
                        case 0:
                            LogBox.v("-----声波 断开连接");
                            if (did.equals(devid)) {
                                LogBox.v("-----声波 断开连接，移除连接");
                                cameraMate.online = 0;
                                m_IpCamManager.disConnect(devid);

                                if (cameraMate != null) {
                                    if (m_IpCamManager.getP2pApi(devid) != null) {
                                        m_IpCamManager.removeApi(devid);
                                    }

                                    if (OWN.own().getCameras().size() > 0) {
                                        OWN.own().getCameras().remove(cameraMate);
                                    }

                                    cameraMate = null;
                                }

                            } else {
                                LogBox.v("-----声波 断开连接，发送登录指令");
                                cameraMate.online = 1;
                                CMD_Head cmdlogin = new CMD_Head(did, 0, 16, IoCtrl.SLOGINReq.createBuff(cameraMate.pw.getBytes(), OWN.own().getUserID()));
                                m_IpCamManager.sendCmd(cmdlogin);
                            }
                            break;
                        case 1:
                            LogBox.v("-----声波 连接中...");

                            cameraMate.online = 1;
                            break;
                        // Code 2 is a finished connection: the login request goes out as command
                        // type 16 carrying the password bytes and user id, and its reply comes
                        // back through onCmdIn to cmdhandler.
                        case 2:
                            LogBox.v("-----声波 连接成功，发送登录指令");
                            cameraMate.online = 2;

                            m_IpCamManager.getConnMode(did);

                            CMD_Head cmdlogin = new CMD_Head(did, 0, 16, IoCtrl.SLOGINReq.createBuff(cameraMate.pw.getBytes(), (byte) 0x3f, OWN.own().getUserID()));
                            m_IpCamManager.sendCmd(cmdlogin);

                            break;
                        case 3:
                            cameraMate.online = 3;
                            break;
                    }
                });
            }

        }

    }

    @Override
    public void onCmdIn(P2p_Action_Response response) {
        if (response != null) {
            Ret_Cmd ret_CmdIn = response.ret_CmdIn;
            byte[] resp = ret_CmdIn.data;
            int[] ctrltype = ret_CmdIn.ioCtrlType;
            String did = response.did;

            Bundle data = new Bundle();
            data.putString("did", did);
            data.putByteArray("resp", resp);
            Message msg = cmdhandler.obtainMessage();
            msg.what = ctrltype[0];
            msg.setData(data);
            cmdhandler.sendMessage(msg);
        }
    }

    @Override
    public void onCmdOut(P2p_Action_Response response) {

    }

    @Override
    public void onVideo(P2p_Action_Response response) {

    }

    @Override
    public void onLanSearch(ArrayList<LanSearchData> resultList) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_config_set);

        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColorInt(Color.parseColor("#2abda0"))
                .navigationBarColorInt(Color.BLACK)
                .autoDarkModeEnable(true)
                .init();

        cpv = findViewById(R.id.cpv);

        iv_type = findViewById(R.id.iv_qr_device_type);

        String ssid_pwd = "";

        // With no extras, ssid_pwd stays "" and deviceType stays null; with extras but no
        // deviceType key, the type defaults to "03".
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            ssid_pwd = extras.getString("SSID_PWD");
            deviceType = extras.getString("deviceType", "03");
        }

        initToolBar();

        m_IpCamManager = IpCamManager.getInstance();
        // On failure the method returns here, so no audio, threads or countdown start and the page
        // stays open showing the message.
        if (m_IpCamManager == null) {

            IoCtrl.showMesg(this, getString(R.string.init_fail));

            return;
        } else {
            m_IpCamManager.setIpCamInterFace(this);
        }

        setImgByType();

        // The QR and hotspot pages hand over the did the camera already reported: connect to it as to a did heard on the LAN.
        devid = extras == null ? null : extras.getString("did");
        if (!TextUtils.isEmpty(devid) && m_IpCamManager.getP2pApi(devid) == null) {
            cameraMate = new CameraMate(-1, "IPC", devid, "123", deviceType);
            Base_P2P_Api_Data base_p2p_api_data = new Base_P2P_Api_Data();
            base_p2p_api_data.setDevType(deviceType);
            m_IpCamManager.initP2PApi(devid, base_p2p_api_data);
            m_IpCamManager.connect(devid, "123");
        }

        // The permission state is only logged; playback and listening go ahead either way.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            LogBox.e("-----未授权RECORD_AUDIO");
        } else {
            LogBox.e("-----已授权RECORD_AUDIO");
        }


        //生成声音

        manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiLock = manager.createMulticastLock("localWifi");
        wifiLock.acquire();


        isstop = false;

        // 16000 Hz mono 16-bit with a 160 × 2 × 2 = 640-byte buffer, which holds 320 samples or 20
        // ms of sound; the writer feeds exactly 640-byte chunks and sleeps 18 ms, a little under
        // one buffer's play time.
        if (m_audioTrack == null) {
            int SampleRate = 16000;
            int BufferElements2Rec = 160;
            m_audioTrack = new AudioTrack(
                    AudioManager.STREAM_MUSIC, SampleRate,//这里的SampleRate每秒采样次数 SampleRate=16000
                    AudioFormat.CHANNEL_OUT_MONO,//单通道
                    AudioFormat.ENCODING_PCM_16BIT, BufferElements2Rec * 2 * 2, AudioTrack.MODE_STREAM);//单次放入的数据越少，延时越低，但爆音越多，此时要注意手机的最小缓冲区数值
            if (m_audioTrack != null) {
                m_audioTrack.play();//开始播放。

                EchoCancel.setplayertospeaker(this);

                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                if (audioManager != null) {
                    // The current music volume is saved into curvolume before it is raised to the
                    // stream maximum, and onDestroy puts it back and resets the mode to normal.
                    audioManager.setMode(AudioManager.MODE_RINGTONE);
                    curvolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);//记录当前的音量
                    audioManager.setStreamVolume(audioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(audioManager.STREAM_MUSIC), 0);
                }
            }
        }
        //生成声音的数据
        byte[] out = EchoCancel.voiceEncode(ssid_pwd, ssid_pwd.length());

        if (out == null) {
            IoCtrl.showMesg(this, getString(R.string.ssid_encode_error));
        } else {

            //创建线程 接收设备返回过来的did
            new Thread(() -> {
                // Listens until isstop; any exception, including the one a closed socket raises
                // inside receive, is printed and the loop goes round again, reopening the socket
                // when sender is null.
                while (true) {
                    if (isstop) {
                        break;
                    }
                    try {
                        if (sender == null) {
                            // 创建对象，并指定广播地址信息，指定当前udp的端口
                            sender = new DatagramSocket(8899, InetAddress.getByName("255.255.255.255"));
                            sender.setReuseAddress(true);
                        }
                        // 创建出一个数据报对象 创建接收的对象
                        DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
                        sender.receive(packet);

                        byte[] data = packet.getData();
                        if (data.length > 0) {

                            // Only the bytes actually received are copied, so the layout offsets
                            // below are measured from the packet's real length.
                            int temp_len = packet.getLength();
                            byte[] temp = new byte[temp_len];
                            System.arraycopy(data, 0, temp, 0, temp_len);

                            LogBox.e("----wifi页面接收到udp原始数据：" + new String(temp, StandardCharsets.UTF_8));


                            // Layout: bytes 0 to 10 hold the start marker, the last 11 bytes the
                            // end marker, and the did lies from offset 12 up to length minus 12; a
                            // 40-byte packet gives the did at bytes 12 to 27. Packets shorter than
                            // 24 bytes make copyOfRange throw, which the outer catch absorbs.
                            String startflag = new String(Arrays.copyOfRange(temp, 0, 11)).trim();//截掉'\0'
                            String endflag = new String(Arrays.copyOfRange(temp, packet.getLength() - 11, packet.getLength())).trim();//截掉'\0'
                            String did = new String(Arrays.copyOfRange(temp, 12, packet.getLength() - 12)).trim();//截掉'\0'

                            LogBox.e("----startflag:" + startflag + ",endflag:" + endflag + ",did:" + did);
                            //收到的消息
                            if (!startflag.equalsIgnoreCase("iotcare_lan") || !endflag.equalsIgnoreCase("iotcare_lan")) {
                                runOnUiThread(() -> IoCtrl.showMesg(this, getString(R.string.add_fail)));
                                continue;
                            }

                            //判断是否有该设备
                            boolean isHaveMySqlData = false;
                            CameraMate tempHost = null;
                            // A did already in OWN's camera list, matched ignoring case, has its
                            // password reset to "123" both in memory and through Device.onKey
                            // before the known-device branch decides what to do.
                            for (CameraMate host : OWN.own().getCameras()) {
                                if (did.equalsIgnoreCase(host.did)) {
                                    tempHost = host;

                                    tempHost.pw = "123";
                                    Device.onKey(tempHost.id, tempHost.pw);

                                    LogBox.e("----有该设备-->temphost.isShareDevice:" + tempHost.isShareDevice + ",temphost.id: " + tempHost.id + ",temphost.isApMode:" + tempHost.isApMode + ",temphost.remoteId:" + tempHost.remoteId);

                                    isHaveMySqlData = true;
                                    break;
                                }
                            }

                            if (isHaveMySqlData) {
                                if (sender != null) {
                                    sender.close();
                                    sender = null;
                                }
                                Log.i("SoundWaveConfig", "duplicated device");

                                // Shared devices, id 99999999, and AP-mode devices whose remoteId
                                // is "-1" are registered with the server like a new device; any
                                // other known device has its password updated and is returned to
                                // the caller at once with db_id -1.
                                if (tempHost.isShareDevice || tempHost.id == 99999999 || (tempHost.isApMode && tempHost.remoteId.equals("-1"))) {
                                    //分享设备---执行添加设备请求
                                    cameraMate = tempHost;
                                    LogBox.e("----分享设备--执行添加设备请求,devid:" + devid);

                                    devid = did;
                                    String IPC = CommUtil.decode("IPC");
                                    String diddata = CommUtil.decode(devid);
                                    String password = CommUtil.decode("123");
                                    Map<String, String> paramsApi = new HashMap<String, String>();
                                    paramsApi.put("utoken", PreferBox.getString("token", ""));
                                    paramsApi.put("did", AESUtil.encryptDataweb(diddata));
                                    paramsApi.put("name", IPC);
                                    paramsApi.put("pwd", AESUtil.encryptDataweb(password));
                                    paramsApi.put("type", deviceType);
                                    paramsApi.put("brand", "1");
                                    Map<String, String> addinfo = new HashMap<String, String>();
                                    addinfo.put("url", Power.Url.API_DEV_ADD_URL);
                                    new HttpSyncPostUtil(mHandler2, req_add_host).execute(addinfo, paramsApi);
                                } else {

                                    editpwd(tempHost);

                                    isconfigok = true;
                                    isstop = true;


                                    goDevList(-1, tempHost.did, tempHost.pw, tempHost.name, tempHost.dev_type, tempHost.remoteId, tempHost.shareDeviceId, tempHost.cloudstatus, tempHost.bucketName, String.valueOf(tempHost.cloudSwitch));

                                }
                                // Ends the listener thread for good; the rest of the flow runs
                                // through mHandler2 or has already finished the page.
                                return;
                            }


                            //新设备
                            devid = did;
                            try {
                                cameraMate = new CameraMate(-1, "IPC", did, "123", deviceType);
                                cameraMate.setPlatForm("ppcs");
                                if (m_IpCamManager != null && m_IpCamManager.getP2pApi(devid) == null) {
                                    LogBox.e("------发送连接指令");
                                    Base_P2P_Api_Data base_p2p_api_data = new Base_P2P_Api_Data();
                                    base_p2p_api_data.setDevType(cameraMate.dev_type);
                                    m_IpCamManager.initP2PApi(devid, base_p2p_api_data);
                                    m_IpCamManager.connect(devid, "123");//连接帐号密码
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (sender != null) {
                                sender.close();
                                sender = null;
                            }
                        }
                    } catch (Exception e) {
                        System.out.println("线程出错 " + e);
                    }
                }
            }).start();

            //创建生成连线数据并且发送给用户的线程
            new Thread(new Runnable() {
                @Override
                public void run() {
                    long currenttime = System.currentTimeMillis() / 1000;
                    long now = System.currentTimeMillis() / 1000;
                    int finish = 0;

                    long deadtime = 198;//设置播放时长

                    // The loop runs while now is less than the start time plus 198 seconds, longer
                    // than the 121-second countdown, so in practice it ends through isstop.
                    while (now - deadtime < currenttime) {//可以让设备发现WiFi的有效时间

                        int hasreaddatalen = 0;
                        int buffersize = 640;

                        finish = out.length;

                        if (isstop) {
                            break;
                        }
                        while (finish > 0) {

                            if (isstop) {
                                break;
                            }


                            // When the track has already been released, nothing is written and
                            // finish is not reduced, so the inner loop idles in 18 ms steps until
                            // isstop breaks it.
                            lock.lock();
                            if (finish >= buffersize) {
                                if (m_audioTrack != null) {
                                    m_audioTrack.write(out, hasreaddatalen, buffersize);
                                    finish -= buffersize;
                                    hasreaddatalen += buffersize;
                                }
                            } else {
                                if (m_audioTrack != null) {
                                    m_audioTrack.write(out, hasreaddatalen, finish);
                                    finish = 0;
                                }
                            }
                            lock.unlock();

                            try {
                                Thread.sleep(18);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                        }

                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        now = System.currentTimeMillis() / 1000;
                    }

                }
            }).start();
        }


        isconfigok = false;
        // The first tick runs at once and each later tick reposts itself one second on; the label
        // shows max minus progress.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                cpv.setProgress(progress);
                // When configuration succeeded, isstop is also true, so the failure message and
                // back() are skipped and the timer simply stops.
                if (progress > max || isconfigok) {
                    mHandler.removeCallbacks(this);
                    runOnUiThread(() -> {
                        if (isstop) {
                            return;
                        }
                        IoCtrl.showMesg(WifiConfigSetActivity.this, getString(R.string.Configured_fail));
                        if (sender != null) {
                            sender.close();
                            sender = null;
                        }
                        back();
                        Log.i("SoundWaveConfig", "timer ended");
                    });
                } else {
                    cpv.setLabelText("" + (max - progress));
                    mHandler.postDelayed(this, 1000);
                }
                progress++;
            }
        }, 0);


    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        back();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP://按键响应，调大声音
                AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                audio.adjustStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE,
                        AudioManager.FX_FOCUS_NAVIGATION_UP);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN://按键响应，调小声音
                AudioManager audio2 = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                audio2.adjustStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER,
                        AudioManager.FX_FOCUS_NAVIGATION_UP);
                return true;
            case KeyEvent.KEYCODE_BACK:
                back();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


        if (curvolume >= 0) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, curvolume, 0);//回复当前的音量
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }

        isstop = true;
        releaseAudioTrack();
        if (sender != null) {
            if (sender.isConnected()) {
                sender.disconnect();
            }
            sender.close();
            sender = null;
        }

        if (wifiLock != null) {
            wifiLock.release();
        }

        if (manager != null) {
            manager = null;
        }

        m_IpCamManager.removeIpCamInterFace(this);
    }


    /**
     * Sends the did and the current password, each AES-encrypted with the saved token; the reply
     * is tagged req_edit_pwd.
     */
    private void editpwd(CameraMate host) {
        Map<String, String> paramsApi = new HashMap<String, String>();
        paramsApi.put("utoken", PreferBox.getString("token", ""));
        paramsApi.put("did", AESUtil.encryptDataweb(host.did));
        paramsApi.put("pwd", AESUtil.encryptDataweb(host.pw));
        Map<String, String> addinfo = new HashMap<String, String>();
        addinfo.put("url", Power.Url.API_DEV_UPDATE_PWD_URL);
        new HttpSyncPostUtil(mHandler2, req_edit_pwd).execute(addinfo, paramsApi);
    }


    /**
     * Runs on the main thread with HttpSyncPostUtil replies; msg.obj is the JSON body, parsed into
     * a status string and a string map, where status "0" means the device was added.
     */
    private final Handler mHandler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case req_add_host:
                    if (msg.obj != null) {

                        Gson gson = new Gson();
                        Type gsonType = new TypeToken<GsonResultBean<Map<String, String>>>() {
                        }.getType();
                        GsonResultBean gsonRet = gson.fromJson(msg.obj.toString(), gsonType);
                        Map<String, String> map = (Map<String, String>) gsonRet.getData();
                        String result = gsonRet.getStatus();
                        if ("0".equals(result)) {


                            try {
                                // Saves the device locally as "IPC" with password "123", keeps the
                                // returned id on cameraMate, adds it to OWN's list if that did is
                                // not yet there, then sets isconfigok and isstop to stop the
                                // countdown and both threads.
                                long id = Device.onAddNew(devid, "123", false, deviceType, "IPC", 0, false, "");

                                cameraMate.id = (int) id;
                                if (!OWN.own().checkCameraByID(devid)) {
                                    OWN.own().getCameras().add(cameraMate);
                                }
                                isconfigok = true;
                                isstop = true;

                                // Push mapping is started for devices not in AP mode; its reply is
                                // handled by MappingEvent.
                                if(!cameraMate.isApMode) {
                                    new MappingNet(WifiConfigSetActivity.this, cameraMate, new MappingEvent(WifiConfigSetActivity.this, cameraMate));
                                }

                                PreferBox.putInt(devid + "_switch", 1);

                                String catevideourl = "";
                                String bucketName = "";
                                int shareDeviceId = 0;
                                String suitState = "";
                                String cateVideoSwitch;

                                // Server fields go back to the caller: deviceId as remoteid,
                                // shareId as an int, suitState, bucketName and recordSwitch; if
                                // parseInt throws, the catch below logs it and goDevList is not
                                // reached.
                                if (map != null && map.size() > 0) {
                                    catevideourl = map.get("deviceId");
                                    shareDeviceId = Integer.parseInt(map.get("shareId"));
                                    suitState = map.get("suitState");
                                    bucketName = map.get("bucketName");
                                    cateVideoSwitch = map.get("recordSwitch");
                                    CameraMate host = OWN.own().getHost(devid);
                                    if (host != null) {
                                        host.isShareDevice = false;
                                        host.isApMode = false;
                                    }
                                } else {
                                    cateVideoSwitch = "";
                                }


                                goDevList(id, devid, "123", "IPC", deviceType, catevideourl, shareDeviceId, suitState, bucketName, cateVideoSwitch);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            // A rejected add tears down the P2P link and drops the device, then
                            // maps status -1 to -7 to a message; -5 shows an already-added dialog,
                            // -7 posts a camera-disconnect event and logs out when the dialog is
                            // dismissed, and other codes show nothing.
                            if (cameraMate != null) {
                                if (m_IpCamManager.getP2pApi(devid) != null) {
                                    m_IpCamManager.disConnect(devid);
                                    m_IpCamManager.removeApi(devid);
                                }
                                if (OWN.own().getCameras() != null && OWN.own().getCameras().size() > 0) {
                                    OWN.own().getCameras().remove(cameraMate);
                                }
                                cameraMate = null;
                            }

                            if ("-1".equals(result)) {
                                IoCtrl.showMesg(WifiConfigSetActivity.this, getString(R.string.platform_error));
                            } else if ("-2".equals(result)) {
                                IoCtrl.showMesg(WifiConfigSetActivity.this, getString(R.string.did_invalid));
                            } else if ("-3".equals(result)) {
                                IoCtrl.showMesg(WifiConfigSetActivity.this, getString(R.string.device_name_invalid));
                            } else if ("-4".equals(result)) {
                                IoCtrl.showMesg(WifiConfigSetActivity.this, getString(R.string.device_password_invalid));
                            } else if ("-5".equals(result)) {
                                if (!isDestroyed()) {
                                    DialogSingleButtonMesg mesg = DialogSingleButtonMesg.createDialogConfig();
                                    mesg.showDialog(WifiConfigSetActivity.this, getString(R.string.dialog_hint), getString(R.string.is_added), getString(R.string.recode_setting_off), v -> {
                                        mesg.dismissDialog();
                                    });
                                }

                            } else if ("-6".equals(result)) {
                                IoCtrl.showMesg(WifiConfigSetActivity.this, getString(R.string.not_login));
                            } else if ("-7".equals(result)) {
                                if (isDestroyed()) {
                                    return;
                                }
                                EventBusBox.getDefault(WifiConfigSetActivity.this).post(new Opera.CameraDisConnect());
                                DialogSingleButtonMesg mesg = DialogSingleButtonMesg.createDialogConfig();
                                mesg.showDialog(WifiConfigSetActivity.this, getString(R.string.dialog_hint), getString(R.string.the_token_overdue_invalid), getString(R.string.recode_setting_off), v -> {
                                    mesg.dismissDialog();
                                    Util.logout(WifiConfigSetActivity.this);
                                });
                            }

                        }

                    } else {
                        // With no response body, the device is dropped the same way and a
                        // request-failure message is shown.
                        if (cameraMate != null) {
                            if (m_IpCamManager.getP2pApi(devid) != null) {
                                m_IpCamManager.disConnect(devid);
                                m_IpCamManager.removeApi(devid);
                            }
                            if (OWN.own().getCameras() != null && OWN.own().getCameras().size() > 0) {
                                OWN.own().getCameras().remove(cameraMate);
                            }
                            cameraMate = null;
                        }

                        IoCtrl.showMesg(WifiConfigSetActivity.this, getString(R.string.http_request_failed));
                    }
                    break;

            }
        }
    };

    private void initToolBar() {

        // Sets the title and routes its back button to back() so leaving this way also tears
        // everything down.
        TitleView titleView = findViewById(R.id.acWifiConfigSetTitle);
        titleView.onData(R.string.wifi_ap_mode);
        titleView.onBack(view -> {
            back();
        });

    }

    /** Stops and releases the sound-wave player, under the lock its writer holds. */
    private void releaseAudioTrack() {
        lock.lock();
        if (m_audioTrack != null) {
            m_audioTrack.stop();//停止播放
            m_audioTrack.release();//释放底层资源
            // Nulling the field makes the playback thread skip further writes.
            m_audioTrack = null;
        }
        lock.unlock();
    }

    /**
     * Disconnects and drops any device still being set up, stops the threads and audio once (the
     * isstop check prevents a second release), closes the socket, resets the audio mode and
     * finishes without setting a result.
     */
    private void back() {

        if (cameraMate != null) {
            if (m_IpCamManager.getP2pApi(devid) != null) {
                m_IpCamManager.disConnect(devid);
                m_IpCamManager.removeApi(devid);
            }
            if (OWN.own().getCameras().size() > 0) {
                OWN.own().getCameras().remove(cameraMate);
            }
            cameraMate = null;
        }

        if (!isstop) {
            isconfigok = true;
            isstop = true;
            releaseAudioTrack();
        }

        if (sender != null) {
            sender.close();
            sender = null;
        }
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }

        finish();
    }

    /**
     * Returns the device details to the caller with RESULT_OK; a pending Wifi object in OWN is
     * mapped via onMap and cleared before the page finishes.
     */
    private void goDevList(long db_id, String did, String dev_pwd, String dev_name, String type, String remoteid, int shareId, String suitState, String bucketName, String cloudswitch) {
        Bundle bundle = new Bundle();
        bundle.putLong("db_id", db_id);
        bundle.putString("did", did);
        bundle.putString("dev_name", dev_name);
        bundle.putString("dev_pwd", dev_pwd);
        bundle.putString("type", type);
        bundle.putString("remoteid", remoteid);
        bundle.putInt("shareId", shareId);
        bundle.putString("suitState", suitState);
        bundle.putString("bucketName", bucketName);
        bundle.putString("cloudswitch", cloudswitch);
        Intent resultIntent = new Intent();
        resultIntent.putExtras(bundle);
        setResult(RESULT_OK, resultIntent);

        Wifi wifi = OWN.own().wifi;

        if (wifi != null) {
            wifi.onMap();
            OWN.own().wifi = null;
        }

        finish();
    }

    /**
     * Shorter result with five fields and no Wifi handling, otherwise the same as the ten-argument
     * form.
     */
    private void goDevList(long db_id, String did, String dev_pwd, String dev_name, String type) {
        Bundle bundle = new Bundle();
        bundle.putLong("db_id", db_id);
        bundle.putString("did", did);
        bundle.putString("dev_name", dev_name);
        bundle.putString("dev_pwd", dev_pwd);
        bundle.putString("type", type);
        Intent resultIntent = new Intent();
        resultIntent.putExtras(bundle);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    private void setImgByType() {
        // Null or empty types leave the layout's own image; codes other than those listed,
        // including the default "03" path's neighbours such as "04" and "05", fall to the default
        // image.
        if (TextUtils.isEmpty(deviceType)) {
            return;
        }

        switch (deviceType) {
            case "01":
                iv_type.setImageResource(R.mipmap.ic_device_type_connect_wifi_xm);
                break;
            case "02"://开关
                iv_type.setImageResource(R.mipmap.ic_device_type_connect_wifi_kg);
                break;
            case "03"://WIFI 网关
                iv_type.setImageResource(R.mipmap.ic_device_type_connect_wifi_wf);
                break;
            case "06":
                iv_type.setImageResource(R.mipmap.ic_device_type_connect_wifi_xy);
                break;
            case "07"://门禁
                iv_type.setImageResource(R.mipmap.ic_device_type_connect_wifi_mj);
                break;
            case "08":
                iv_type.setImageResource(R.mipmap.ic_device_type_connect_wifi_sw);
                break;
            default://普通摄像头，球机
                iv_type.setImageResource(R.mipmap.ic_device_type_connect_wifi_qj);
                break;
        }
    }

    /**
     * Handles the MappingNet reply for one device: isMobPush decides which status means success
     * ("200" or "0") and which message field is shown on failure.
     */
    public class MappingEvent extends OneResponse<ToMap> {

        private final Activity ac;
        private final CameraMate mate;

        public MappingEvent(Activity ac, CameraMate mate) {
            this.ac = ac;
            this.mate = mate;
        }

        @Override
        public void onResponse(ToMap t) {
            if (mate.isMobPush) {
                if ("200".equals(t.status)) {
                    // A new mapping id marks every other mapping row of this did as deleted, saves
                    // it and unmaps it through UnMappingNet, then saves the new id with the push
                    // flag true; the alias is set only on this push branch.
                    if (!StringBox.isBlank(t.mid)) {
                        List<Mapping> list = Mapping.onDeviceList(mate.did);
                        for (Mapping m : list) {
                            if (!t.mid.equals(m.getMapping())) {
                                m.setDelete(true);
                                m.save();
                                new UnMappingNet(m);
                            }
                        }
                        Mapping.onSave(mate.did, t.mid, true);
                    }

                    if (!StringBox.isBlank(t.alias)) {
                        PushTools.setAlias(t.alias);
                    }
                } else {
                    if (!ac.isDestroyed()) {
                        IoCtrl.showMesg(WifiConfigSetActivity.this, t.message);
                    }
                }
            } else {
                // Non-push devices treat status "0" as success, store the mapping with the push
                // flag false, and show t.result rather than t.message on failure.
                if ("0".equals(t.status)) {
                    if (!StringBox.isBlank(t.mid)) {
                        List<Mapping> list = Mapping.onDeviceList(mate.did);
                        for (Mapping m : list) {
                            if (!t.mid.equals(m.getMapping())) {
                                m.setDelete(true);
                                m.save();
                                new UnMappingNet(m);
                            }
                        }
                        Mapping.onSave(mate.did, t.mid, false);
                    }
                } else {
                    if (!ac.isDestroyed()) {
                        IoCtrl.showMesg(WifiConfigSetActivity.this, t.result);
                    }
                }
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Network errors show a generic system error unless the activity is already destroyed.
            if (!ac.isDestroyed()) {
                IoCtrl.showMesg(WifiConfigSetActivity.this, getString(R.string.sys_err));
            }
        }
    }
}
