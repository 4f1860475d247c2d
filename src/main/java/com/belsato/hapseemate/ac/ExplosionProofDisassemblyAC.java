/*
 * Lets the user turn the host camera's explosion-proof disassembly switch on or off, and reports
 * whether the camera accepted the change. onCreate resolves the camera from the "did" extra and
 * registers the activity as the IpCamManager listener. For low-power cameras it also sets a
 * connect mode and connects on a worker thread. Toggling the switch sends command 1570. The
 * manager's callbacks are packed into Messages and handled on the handler: connect result 2 starts
 * a keep-alive loop, and reply 1571 shows success or failure and posts the new state on the event
 * bus. For low-power cameras, onPause, onResume and onDestroy disconnect, reconnect and stop the
 * loop.
 */
package com.belsato.hapseemate.ac;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.dialog.old.ProgressDialogMesg;
import com.belsato.hapseemate.ui.other.TitleView;
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox;
import com.belsato.own.app.OWN;
import com.belsato.own.app.Opera;
import com.belsato.own.box.AppUtil;
import com.belsato.own.box.DataTransUtil;
import com.belsato.own.box.DeviceConnectUtil;
import com.belsato.own.box.DeviceUtil;
import com.belsato.own.box.IoCtrl;
import com.belsato.own.box.LogBox;
import com.belsato.own.box.PreferBox;
import com.belsato.own.box.ThreadManager;
import com.belsato.own.md.mate.CameraMate;
import com.belsato.own.md.old.EpdBean;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.ixrelor.ipcam.lib.control.Ret_Cmd;
import com.ixrelor.ipcam.lib.util.CMDUtil;
import com.google.zxing.activity.GGGGUtil;
import com.gyf.immersionbar.ImmersionBar;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

//===========================防爆拆===========================//
public class ExplosionProofDisassemblyAC extends AppCompatActivity implements IpCamInterFace {
    //控制参数
    private ProgressDialogMesg progress_dialog = null;    //加载等待
    /**
     * Obtained in onCreate, where this activity registers itself as its IpCamInterFace listener;
     * onDestroy removes that registration again.
     */
    private IpCamManager m_IpCamManager = null;
    /**
     * Desired switch state; it starts from the stored preference and then follows the switch
     * button.
     */
    private boolean isOpen;   //开关布尔
    /**
     * Device id from the "did" intent extra; used to look up the host and as the target of each
     * set command.
     */
    private String DID;

    //布局参数
    TitleView titleView;
    GifImageView gifImageView;//图片gif
    SwitchButton priSet;

    /**
     * Host camera looked up by DID; if it is null, onCreate finishes the activity before anything
     * else uses it.
     */
    private CameraMate hostDevBean;
    /**
     * Value last sent in the set command; the 1571 reply handler publishes this value rather than
     * reading the state from the reply.
     */
    int nSwitch = 0; //0:关 1:开
    /**
     * Keep-alive duration sent to the camera; keepAliveRun re-sends every 55 s, which is 5 s
     * before these 60 s run out.
     */
    private final int ALIVE_VALUE = 60;//设置60秒发一个保活

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_epd_set);
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColorInt(Color.parseColor("#2abda0"))
                .navigationBarColorInt(Color.BLACK)
                .autoDarkModeEnable(true)
                .init();
        Intent intent = getIntent();
        if (intent != null) {
            DID = intent.getStringExtra("did");
            // A missing extra or an unknown did leaves hostDevBean null, which ends the activity
            // just below.
            hostDevBean = OWN.own().getHost(DID);
        }
        m_IpCamManager = IpCamManager.getInstance();
        if (m_IpCamManager == null || hostDevBean == null) {
            finish();
            return;
        }

        // The key is the did plus a fixed suffix, e.g. did "ABC" reads "ABC_epd_switch"; the
        // switch is off when nothing is stored.
        isOpen = PreferBox.getBoolean(DID + "_epd_switch", false);
        // Registered before any connect, so that connect and command callbacks reach this
        // activity.
        m_IpCamManager.setIpCamInterFace(this);

        initView();
        //-------设置连接模式--------
        if (GGGGUtil.isGGGGType(hostDevBean.dev_type)) {
            m_IpCamManager.setconnectmodel(hostDevBean.did, 94);
        }
        if (DeviceUtil.isLowPowerCamera(hostDevBean)) {
            if (GGGGUtil.isGGGGType(hostDevBean.dev_type)) {
                m_IpCamManager.setconnectmodel(hostDevBean.did, 94);
            } else {
                m_IpCamManager.setconnectmodel(hostDevBean.did, 126);
            }
            // Only low-power cameras are connected from this screen; the connect call runs on the
            // thread pool so onCreate does not wait for it.
            ThreadManager.getThreadPollProxy().execute(() -> {
                //连接
                m_IpCamManager.connect(hostDevBean.did, hostDevBean.pw);
            });
        }
    }

    private void initView() {
        gifImageView = findViewById(R.id.gv_light_hint);
        priSet = findViewById(R.id.st_light);
        titleView = findViewById(R.id.title_layout);
        titleView.onData(R.string.explosion_proof_disassembly_hint);
        titleView.onBack(this);
        upViewBytype();

        // The saved state is applied before the listener is attached, so restoring it sends no
        // command; only later user toggles do.
        priSet.setChecked(isOpen);
        priSet.setOnCheckedChangeListener((buttonView, isChecked) -> {
            isOpen = isChecked;
            sendSetCmd();
        });
    }

    private void upViewBytype() {
        if (hostDevBean != null) {
            // Picks the hint animation by device type string; types other than "15", "10" and "11"
            // keep whatever image the layout sets.
            switch (hostDevBean.dev_type) {
                case "15":
                    gifImageView.setImageResource(R.mipmap.ic_light_sw_qj);
                    break;
                case "10":
                    gifImageView.setImageResource(R.mipmap.ic_light_qj);
                    break;
                case "11":
                    gifImageView.setImageResource(R.mipmap.ic_light_solarpower_qj);
                    break;
            }
        }
    }

    private void sendSetCmd() {
        // For example, switching on gives nSwitch 1, which IoCtrl packs into the request body.
        nSwitch = isOpen ? 1 : 0;
        LogBox.v("----发送防爆拆,ExplosionProofDisassembly isOpen：" + nSwitch);
        byte[] bytes = IoCtrl.SMsgIoctrlSetIpcExplosionProofDisassemblyReq.createBuff(nSwitch);
        // Wraps the body as command 1570 for DID; the camera's answer comes back through onCmdIn
        // as message 1571.
        CMD_Head cmd_head = new CMD_Head(DID, 0, 1570, bytes);
        m_IpCamManager.sendCmd(cmd_head);
    }

    //----------------------------------//
    //  ipcam控制参数
    //----------------------------------//
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            // Messages come from onConnect and onCmdIn, which put the device id under "did" and
            // the reply bytes under "resp" (null for connect events); messages for a did that OWN
            // no longer knows are dropped.
            Bundle bundle = msg.getData();
            final byte[] resp = bundle.getByteArray("resp");
            final String did = bundle.getString("did");
            CameraMate dev = OWN.own().getHost(did);
            if (dev == null) return;

            // what holds the connect result for connect events and the first ioctrl type for
            // command replies, so both kinds share one switch.
            switch (msg.what) {
                case 2:
                    // For a low-power camera, connect result 2 removes any queued keep-alive and
                    // posts a fresh one, so only one loop runs; it also closes the loading dialog
                    // that onResume may have shown.
                    if (DeviceUtil.isLowPowerCamera(dev)) {
                        if (handler != null && keepAliveRun != null) {
                            handler.removeCallbacks(keepAliveRun);
                            handler.post(keepAliveRun);
                            if (progress_dialog != null) {
                                progress_dialog.dismiss();
                                progress_dialog = null;
                            }
                        }
                    }
                    break;

                case 1571:
                    if (progress_dialog != null) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }
                    LogBox.v("----防爆拆设置回调");
                    // The result code is the first four bytes of the reply, read little-endian; 0
                    // counts as success and any other value as failure.
                    int ret = DataTransUtil.byteArrayToInt_Little(resp, 0);
                    if (ret == 0) {
                        IoCtrl.showMesg(ExplosionProofDisassemblyAC.this, getString(R.string.host_setting_success));
                        // Publishes the sent nSwitch on the event bus so other screens can update
                        // their copy of the setting.
                        EpdBean data = new EpdBean();
                        data.setnSwitch(nSwitch);
                        //更改状态
                        EventBusBox.getDefault(ExplosionProofDisassemblyAC.this).post(new Opera.ExplosionProofDisassemblySet(data));
                    } else {
                        IoCtrl.showMesg(ExplosionProofDisassemblyAC.this, getText(R.string.host_setting_fail).toString());
                    }
                    break;

            }
        }
    };

    @Override
    public void onConnect(P2p_Action_Response p2p_action_response) {
        // Connect events are handed to the handler, which was created with the activity on the
        // main thread, so dialogs and views are touched there and not on the callback's thread.
        if (p2p_action_response != null) {
            String did = p2p_action_response.did;
            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", null);
            Message msg = handler.obtainMessage();
            msg.what = p2p_action_response.ret_Connect;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onCmdIn(P2p_Action_Response p2p_action_response) {
        if (p2p_action_response != null) {
            Ret_Cmd ret_cmdIn = p2p_action_response.ret_CmdIn;
            byte[] resp = ret_cmdIn.data;
            int[] ioCtrlType = ret_cmdIn.ioCtrlType;

            String did = p2p_action_response.did;
            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", resp);
            Message msg = handler.obtainMessage();
            // Only the first entry of ioCtrlType becomes the message code.
            msg.what = ioCtrlType[0];
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    /**
     * Outgoing-command, video and LAN search events are not used by this screen and are ignored.
     */
    @Override
    public void onCmdOut(P2p_Action_Response p2p_action_response) {
    }

    @Override
    public void onVideo(P2p_Action_Response p2p_action_response) {

    }

    @Override
    public void onLanSearch(ArrayList<LanSearchData> arrayList) {

    }

    //-----------保活叭---------//
    private boolean isBackground = false;
    /**
     * Keep-alive loop for low-power cameras; connect result 2 starts it and onDestroy removes it.
     */
    Runnable keepAliveRun;

    {
        keepAliveRun = new Runnable() {
            @Override
            public void run() {
                //保活开启，判断是否后台，后台跳过
                if (AppUtil.isBackground(getApplicationContext())) {
                    // In the background the loop stops rescheduling itself and disconnects the
                    // camera; isBackground then makes onResume reconnect.
                    isBackground = true;
                    DeviceConnectUtil.keepDisConnect(m_IpCamManager, hostDevBean, 2);
                } else {
                    isBackground = false;
                    LogBox.v("-----云存储界面，下发60s保活指令");
                    // Requests a 60 s keep-alive and runs again after 55 s, so the next request
                    // arrives before the current one lapses.
                    m_IpCamManager.sendCmd(CMDUtil.deviceKeepAliveReq(hostDevBean.did, ALIVE_VALUE));
                    handler.postDelayed(this, 55 * 1000);
                }
            }
        };
    }

    @Override
    protected void onPause() {
        // Five seconds after pausing, a low-power camera is disconnected if the app is in the
        // background by then; returning within that time keeps the connection.
        if (DeviceUtil.isLowPowerCamera(hostDevBean) && handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (AppUtil.isBackground(getApplicationContext())) {
                        isBackground = true;
                        DeviceConnectUtil.keepDisConnect(m_IpCamManager, hostDevBean);
                    }
                }
            }, 5 * 1000);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Reconnects only after a background disconnect; the connect call runs on the thread pool.
        if (hostDevBean != null && DeviceUtil.isLowPowerCamera(hostDevBean) && isBackground) {
            isBackground = false;
            ThreadManager.getThreadPollProxy().execute(new Runnable() {
                @Override
                public void run() {
                    //连接
                    m_IpCamManager.connect(hostDevBean.did, hostDevBean.pw);
                }
            });
            // When online equals 2, a loading dialog is shown; it is dismissed when connect result
            // 2 or the 1571 reply arrives.
            if (hostDevBean.online == 2) {
                progress_dialog = new ProgressDialogMesg(ExplosionProofDisassemblyAC.this, 1, getText(R.string.dialog_loading).toString(), true);
                progress_dialog.show();
            }
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Removes the queued keep-alive so that no more keep-alive commands are sent after the
        // screen closes.
        if (DeviceUtil.isLowPowerCamera(hostDevBean)) {
            if (handler != null && keepAliveRun != null) {
                handler.removeCallbacks(keepAliveRun);
            }
        }
        // Unregisters this activity so the manager stops delivering callbacks to it.
        m_IpCamManager.removeIpCamInterFace(this);
        super.onDestroy();
    }

}
