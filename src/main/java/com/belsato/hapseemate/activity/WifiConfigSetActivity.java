/*
 * Runs the sound-wave Wi-Fi setup for a device and waits for that device to announce itself. The
 * SSID/password extra is encoded into audio that a background thread plays repeatedly at full
 * music volume. A second thread listens for UDP broadcasts on port 8899 and registers the device
 * id it finds in the local DeviceStore. A one-second Handler timer drives the circular progress
 * view and fails the setup after about 90 seconds. The threads share finished, added and socket,
 * and stop when finished is set by success, a duplicate device, the back action or timeout. On
 * success the new device is mapped with a push server and the activity returns its details as the
 * result.
 */
package com.belsato.hapseemate.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.commutil.CommonUtil;
import com.belsato.hapseemate.commutil.DensityUtils;
import com.belsato.hapseemate.device.DeviceInfo;
import com.belsato.hapseemate.db.DeviceStore;
import com.belsato.hapseemate.net.HttpTask;
import com.belsato.hapseemate.registry.DeviceRegistry;
import com.belsato.hapseemate.util.SharedPrefs;
import com.belsato.hapseemate.util.ToastUtil;
import com.raltazo.echo.EchoCancel;
import com.king.view.circleprogressview.CircleProgressView;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

public class WifiConfigSetActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView titleView;

    private CircleProgressView progressView;
    private ImageView waveView1, waveView2;
    private AnimationDrawable waveAnim1, waveAnim2;
    private Handler timerHandler = new Handler();
    /**
     * Counts timer ticks; the label shows totalSeconds minus this value.
     */
    private int elapsedSeconds = 0;
    private int totalSeconds = 90;
    /**
     * Read by both worker threads and the UI thread; once true, the player and the listener stop
     * at their next check.
     */
    private volatile boolean finished = false;

    /**
     * Written by the player thread and released by releaseAudioTrack; audioLock keeps a write from
     * running on a released track.
     */
    private AudioTrack audioTrack = null;

    /**
     * When true the timeout path skips the failure toast; it is set both on success and by
     * cancelConfig.
     */
    private boolean added = false;
    private Lock audioLock = new ReentrantLock();

    /**
     * Stays -1 unless the track was created, so onDestroy only restores audio settings that were
     * actually changed.
     */
    private int originalVolume = -1; // 播放时相应的音量,要在onDestroy()恢复保存的音量.
    private int originalMode = AudioManager.MODE_NORMAL;

    /**
     * Created by the listener thread and closed from the listener, the timer and cancelConfig;
     * creation and the close in cancelConfig both lock on the activity.
     */
    private volatile DatagramSocket socket = null;
    private String deviceId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_config_set);
        progressView = (CircleProgressView) findViewById(R.id.cpv);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The SSID_PWD extra is required; a missing bundle or value fails before any view or audio
        // is set up.
        final String ssid_pwd = bundle.getString("SSID_PWD");
        initViews();
        waveView1 = (ImageView) findViewById(R.id.anni_wave);
        waveView2 = (ImageView) findViewById(R.id.anni_wave2);
        waveAnim1 = (AnimationDrawable) getResources().getDrawable(R.drawable.animation_voice_config);
        waveAnim2 = (AnimationDrawable) getResources().getDrawable(R.drawable.animation_voice_config2);
        waveView1.setBackground(waveAnim1);
        waveView2.setBackground(waveAnim2);
        waveAnim1.start();
        waveAnim2.start();
        finished = false;
        if (audioTrack == null) {
            // 16 kHz mono 16-bit PCM is 32000 bytes per second, so the 640-byte buffer holds 20 ms
            // of sound, matching the chunk size the player writes.
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 16000,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, 640, AudioTrack.MODE_STREAM);
            if (audioTrack != null) {
                audioTrack.play();
                // 打开回音消除
                EchoCancel.init(this);
                // 最大音量播放
                getApplicationContext();
                // The current mode and music volume are saved before the volume is raised to
                // maximum, and onDestroy restores both.
                AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                originalMode = am.getMode();
                am.setMode(AudioManager.MODE_RINGTONE);
                originalVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
            }
        }

        // 监听设备的UDP广播 进行绑定帐号
        Log.i("aaaa", "ssid_pwd received");
        final byte[] data = EchoCancel.voiceEncode(ssid_pwd, ssid_pwd.length());
        // If encoding returns null, neither thread starts and only a toast is shown, but the timer
        // below still runs and cancels after its timeout.
        if (data != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!finished) {
                        try {
                            synchronized (WifiConfigSetActivity.this) {
                                if (finished) {
                                    break;
                                }
                                if (socket == null) {
                                    // The socket is created lazily inside the lock so that a
                                    // cancel running at the same moment sees either no socket or a
                                    // complete one to close.
                                    socket = new DatagramSocket(8899, InetAddress.getByName("255.255.255.255"));
                                    socket.setReuseAddress(true);
                                }
                            }
                            byte[] backBuf = new byte[100];
                            // Only the first 41 bytes are filled: an 11-byte start flag, one
                            // skipped byte, a 17-byte device id, one skipped byte and an 11-byte
                            // end flag.
                            DatagramPacket respPkt = new DatagramPacket(backBuf, 41);
                            socket.receive(respPkt);
                            byte[] bkBuf = respPkt.getData();
                            if (bkBuf.length > 0) {
                                String startFlag = (new String(Arrays.copyOfRange(bkBuf, 0, 11))).trim();
                                String did = (new String(Arrays.copyOfRange(bkBuf, 12, 12 + 17))).trim();
                                String endFlag = (new String(Arrays.copyOfRange(bkBuf, 30, 30+ 11))).trim();
                                Log.i("aaaa", "startflag:" + startFlag + "--did:" + did + "--endflag:" + endFlag);
                                // Both flags must match ignoring case and trimmed; any other
                                // packet gives a failure toast and the loop keeps listening.
                                if (startFlag.equalsIgnoreCase("iotcare_lan") && endFlag.equalsIgnoreCase("iotcare_lan")) {
                                    // 判断设备是否已经存在
                                    boolean hasExsit = false;
                                    // A device already in the in-memory registry is not stored
                                    // twice; the screen reports it and closes.
                                    for (DeviceInfo deviceInfo : DeviceRegistry.devices) {
                                        if (did.equalsIgnoreCase(deviceInfo.did)) {
                                            hasExsit = true;
                                            break;
                                        }
                                    }

                                    if (hasExsit) {
                                        // 已经存在,提示已添加
                                        if (socket != null) {
                                            socket.close();
                                            socket = null;
                                        }

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                               ToastUtil.show(WifiConfigSetActivity.this, getString(R.string.is_added));
                                                cancelConfig();
                                            }
                                        });
                                        // Returning ends the listener thread; cancelConfig, run on
                                        // the UI thread, sets finished so the player stops too.
                                        return;
                                    }

                                    try {
                                        // The device is stored with fixed type, name and password
                                        // values; an id greater than zero counts as success.
                                        long dbId = DeviceStore.getInstance(WifiConfigSetActivity.this).addDevice("03", "IPCAM", "123", did, 0);
                                        if (dbId > 0) {
                                            // Setting added and finished before finishing stops
                                            // the player and lets the timer end without the
                                            // failure toast.
                                            added = true;
                                            finished = true;
                                            // 添加成功
                                            if (socket != null) {
                                                socket.close();
                                                socket = null;
                                            }

                                            deviceId = did;
                                            //新添加的设备，与后台服务器进行映射
                                            sendMappingRequest();

                                            finishWithResult(dbId, did, "123", "IPCAM", "03");
                                            break;
                                        } else {
                                           ToastUtil.show(WifiConfigSetActivity.this, getString(R.string.add_fail));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // 添加失败
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.show(WifiConfigSetActivity.this, getString(R.string.add_fail));
                                        }
                                    });
                                }
                            } else {
                                Log.i("aaaa", "resp data error");
                            }
                        } catch (Exception exception) {
                            // Exceptions do not end the thread; closing the socket elsewhere makes
                            // receive throw, and the loop then exits on the finished check.
                            System.out.println("线程出错 " + exception);
                        }
                    }
                }
            }).start();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 子线程负责循环播放声波, 最长88秒
                    long nowTime = System.currentTimeMillis() / 1000;
                    while (true) {
                        if (System.currentTimeMillis() / 1000 - 88 >= nowTime || finished) {
                            break;
                        }
                        int continueLen = data.length;
                        int offset = 0;
                        // Data is written in 640-byte chunks; for 1500 bytes that is 640, 640,
                        // then the last 220.
                        while (continueLen > 0 && !finished) {
                            audioLock.lock();
                            if (continueLen >= 640) {
                                if (audioTrack != null) {
                                    audioTrack.write(data, offset, 640);
                                    offset += 640;
                                    continueLen -= 640;
                                }
                            } else {
                                if (audioTrack != null) {
                                    audioTrack.write(data, offset, continueLen);
                                    continueLen = 0;
                                }
                            }
                            audioLock.unlock();

                            try {
                                // An 18 ms pause per 20 ms chunk keeps writes slightly ahead of
                                // playback without flooding the stream buffer.
                                Thread.sleep(18);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        // 播放完一次 睡眠2秒
                        try {
                            // A two-second gap separates repeated plays of the encoded sound.
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.i("aaaa", "voice play end");
                }
            }).start();
        } else {
          ToastUtil.show(this, getString(R.string.ssid_encode_error));
        }

        added = false;
        totalSeconds = 90;

        // The first tick runs at once with elapsedSeconds 0, showing 90; each later tick reposts
        // itself one second later.
        timerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressView.setProgress(elapsedSeconds);
                // The check runs before the increment, so the timeout fires on the tick where
                // elapsedSeconds is 91, about 91 seconds in, or on the first tick after finished
                // is set.
                if (elapsedSeconds > 90 || finished) {
                    timerHandler.removeCallbacks(this);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A successful add or a cancel leaves added true, so only a real
                            // timeout shows the failure and closes the screen.
                            if (added) {
                                return;
                            }
                            ToastUtil.show(WifiConfigSetActivity.this, getString(R.string.Configured_fail));
                            // 绑定失败,关闭UDP监听,退出等待界面
                            if (socket != null) {
                                socket.close();
                                socket = null;
                            }
                            cancelConfig();
                            Log.i("aaaa", "timer ended");
                        }
                    });
                } else {
                    progressView.setLabelText(totalSeconds - elapsedSeconds + "");
                    timerHandler.postDelayed(this, 1000);
                }
                ++elapsedSeconds;
            }
        }, 0);
    }

    /**
     * The request is sent only when both a push token and an os value are stored; otherwise the
     * device is not mapped.
     */
    private void sendMappingRequest() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("pkgname", this.getPackageName());
        String deviceToken = SharedPrefs.getString(this, "gcm_token", "");
        params.put("token", deviceToken);
        String os = SharedPrefs.getString(this, "os", "");
        if ((deviceToken.length() > 0) && (os.length() > 0)) {
            Log.i("aaaa", "mapping os:" + os);
            params.put("os", os);
            params.put("did", deviceId);
            params.put("lang", DensityUtils.getLanguage(this));
            params.put("imei", CommonUtil.getImei(this));
            params.put("devtype", "03");
            Log.i("aaaa", "os:" + os + "--did:" + deviceId);
            Map<String, String> options = new HashMap<String, String>();
            options.put("url", "https://push.example/icp/mapping.html");
            // Request code 222 is what responseHandler uses to recognise this reply.
            new HttpTask(responseHandler, 222).execute(options, params);
        }
    }

    /**
     * Runs on the thread that created the activity; a status of "0" stores the returned mid under
     * the device id plus "_m".
     */
    private Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 222:  // 设备映射
                    if (msg.obj != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(msg.obj.toString());
                            if (jsonObject.has("status")) {
                                String status = jsonObject.getString("status");
                                if (status != null) {
                                    if ("0".equals(status)) {
                                        String mid = jsonObject.getString("mid");
                                        Log.i("aaaa", "mid:" + mid);
                                        SharedPrefs.putString(WifiConfigSetActivity.this, deviceId + "_m", mid);
                                    }
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }

        }
    };
    /**
     * Toolbar navigation goes through cancelConfig so audio and the socket are released before
     * leaving.
     */
    private void initViews()
    {
        toolbar=(Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.wifi_ap_mode);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                cancelConfig();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseAudioTrack();
        if (originalVolume >= 0) {
            getApplicationContext();
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            am.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0); // 恢复播音之前的音量
            am.setMode(originalMode);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through cancelConfig before the default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelConfig();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Holding audioLock means the player thread is never mid-write when the track is stopped and
     * released.
     */
    private void releaseAudioTrack() {
        audioLock.lock();
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
        audioLock.unlock();
    }

    /**
     * The finished check makes repeat calls skip the audio release, while the socket close and
     * finish still run each time.
     */
    private void cancelConfig() {
        if (!finished) {
            added = true;
            finished = true;
            releaseAudioTrack();
        }

        synchronized (this) {
            if (socket != null) {
                socket.close();
                socket = null;
            }
        }
        finish();
    }

    // 新添加的设备
    private void finishWithResult(long l, String did, String pwd, String type, String devType) {
        Bundle conData = new Bundle();
        conData.putLong("db_id", l);
        conData.putString("did", did);
        conData.putString("dev_name", type);
        conData.putString("dev_pwd", pwd);
        conData.putString("type", devType);
        Intent intent = new Intent();
        intent.putExtras(conData);
        setResult(RESULT_OK, intent);
        finish();
    }
}
