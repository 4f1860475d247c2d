/*
 * Screen that lets the user switch a camera's warning light on or off and sends that choice to the
 * device as command 33032, then reports the 33033 reply. Device callbacks arrive through the
 * IpCamInterFace methods, which pack the device id and payload into a Bundle and post a Message to
 * the handler, so replies are handled on the Handler's thread. For low-power cameras the screen
 * connects on create and runs a keep-alive loop that restarts on each message with what 2. It
 * drops the connection once the app goes to the background and reconnects on resume. The switch
 * state and the seconds value are read from preferences keyed by the device id.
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
import com.belsato.own.md.old.LightBean;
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

public class LightSetAC extends AppCompatActivity implements IpCamInterFace {

    /**
     * Shown in onResume while reconnecting a host whose online field is 2, and dismissed by the
     * handler on a 2 message or a 33033 reply.
     */
    private ProgressDialogMesg progress_dialog = null;
    private IpCamManager m_IpCamManager = null;
    private String DID;
    private boolean isOpen;
    /**
     * Seconds value sent together with the switch state; it is loaded from preferences in onCreate
     * and never changed on this screen.
     */
    private int keeModelValue=60;
    SwitchButton priSet;
    /**
     * 1 when the light is on, 0 when off; sendSetCmd sets it, and the 33033 success branch copies
     * it into the posted LightBean.
     */
    int nSwitch=0;
    GifImageView gifImageView;
    /**
     * Seconds passed to each keep-alive request; the loop repeats every 55 seconds, so a new
     * request is sent before this period runs out.
     */
    private final int ALIVE_VALUE=60;
    TitleView titleView;
    /**
     * True after the connection was dropped because the app went to the background; onResume
     * reconnects only in that case.
     */
    private boolean isBackground = false;
    private CameraMate hostDevBean;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_light_set);
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColorInt(Color.parseColor("#2abda0"))
                .navigationBarColorInt(Color.BLACK)
                .autoDarkModeEnable(true)
                .init();
        Intent intent=getIntent();
        if(intent!=null){
            // If the intent is null or the id is unknown, hostDevBean stays null and the check
            // below closes the screen.
            DID=intent.getStringExtra("did");
            hostDevBean= OWN.own().getHost(DID);
        }
        m_IpCamManager = IpCamManager.getInstance();
        // Later code uses hostDevBean and m_IpCamManager without null checks, so the return is
        // needed to stop onCreate after finish().
        if(m_IpCamManager==null||hostDevBean==null){
            finish();
            return;
        }
        isOpen= PreferBox.getBoolean(DID+"_local_light_switch",false);
        keeModelValue=PreferBox.getInt(DID+"light_value",60);
        // Registered before any connect call so that connection results reach onConnect on this
        // screen.
        m_IpCamManager.setIpCamInterFace(this);
        initView();
        // Model 94 is set for GGGG types whether or not they are low power; other low-power
        // cameras get 126 before connecting.
        if(GGGGUtil.isGGGGType(hostDevBean.dev_type)){
            m_IpCamManager.setconnectmodel(hostDevBean.did,94);
        }
        if(DeviceUtil.isLowPowerCamera(hostDevBean)){
            if (GGGGUtil.isGGGGType(hostDevBean.dev_type)) {
                m_IpCamManager.setconnectmodel(hostDevBean.did,94);
            } else {
                m_IpCamManager.setconnectmodel(hostDevBean.did,126);
            }
            // Connect runs on a pool thread, and its result comes back through onConnect as a
            // handler message.
            ThreadManager.getThreadPollProxy().execute(() -> m_IpCamManager.connect(hostDevBean.did, hostDevBean.pw));
        }

    }

    /**
     * Looks the host up by the id carried in the message, so messages for an unknown device are
     * dropped without action.
     */
    private final Handler handler = new Handler() {//接收线程处理函数的回调handle
        @Override
        public void handleMessage(Message msg) {
            Bundle bd = msg.getData();
            byte[] bt = bd.getByteArray("resp");
            String did = bd.getString("did");
            CameraMate hostDevBean = OWN.own().getHost(did);
            if(hostDevBean!=null){
                switch (msg.what) {
                    case 2: // connection state
                        if(DeviceUtil.isLowPowerCamera(hostDevBean)) {
                            if(handler != null && keepAliveRun != null) {
                                // Removing before posting keeps a single keep-alive loop even when
                                // several connection messages arrive.
                                handler.removeCallbacks(keepAliveRun);
                                handler.post(keepAliveRun);
                                if (progress_dialog != null) {
                                    progress_dialog.dismiss();
                                    progress_dialog = null;
                                }
                            }
                        }
                        break;
                    case 33033: // warn light set response
                        if(progress_dialog!=null){
                            progress_dialog.dismiss();
                            progress_dialog=null;
                        }
                        LogBox.v("----爆闪灯设置回调");
                        // The reply's first four bytes are read as a little-endian int; 0 is
                        // treated as success and any other value as failure.
                        int result= DataTransUtil.byteArrayToInt_Little(bt,0);
                        if(result==0){
                            IoCtrl.showMesg(LightSetAC.this,getString(R.string.host_setting_success));
                            LightBean lightBean=new LightBean();
                            lightBean.setnSecs(keeModelValue);
                            lightBean.setnSwitch(nSwitch);
                            // Posts an Opera.LightSet event carrying the seconds and switch values
                            // that were just sent.
                            EventBusBox.getDefault(LightSetAC.this).post(new Opera.LightSet(lightBean));
                        }else{
                            IoCtrl.showMesg(LightSetAC.this,getString(R.string.host_setting_fail));
                        }


                        break;
                }
            }



        }
    };

    private void initView(){
        gifImageView=findViewById(R.id.gv_light_hint);
        priSet=findViewById(R.id.st_light);
        titleView=findViewById(R.id.titleView);
        titleView.onData(R.string.light_control_hint);
        titleView.onBack(this);
        upViewBytype();
        priSet.setChecked(isOpen);
        // Each toggle saves the new state and sends the command at once, before the device
        // replies; a failed reply leaves the saved value unchanged.
        priSet.setOnCheckedChangeListener((v, isChecked) -> {
            this.isOpen=isChecked;
            PreferBox.putBoolean(DID+"_local_light_switch",isOpen);
            sendSetCmd();
        });
    }
    /**这个界面独有的保活心跳*/
    Runnable keepAliveRun = new Runnable() {
        @Override
        public void run() {
            // In the foreground it sends a request and schedules itself again in 55 seconds; in
            // the background it does not reschedule, so the loop stops until a 2 message restarts
            // it.
            if(!AppUtil.isBackground(getApplicationContext())) {
                LogBox.v("-----云存储界面，下发60s保活指令");
                isBackground = false;
                m_IpCamManager.sendCmd(CMDUtil.deviceKeepAliveReq(hostDevBean.did,ALIVE_VALUE));
                handler.postDelayed(this, 55*1000);
            }else{
                isBackground = true;
                DeviceConnectUtil.keepDisConnect(m_IpCamManager,hostDevBean,2);
            }
        }
    };
    @Override
    protected void onPause() {
        // Checks again after 5 seconds and disconnects only if the app is still in the background
        // then.
        if(DeviceUtil.isLowPowerCamera(hostDevBean)) {
            if(handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(AppUtil.isBackground(getApplicationContext())) {
                            isBackground = true;
                            DeviceConnectUtil.keepDisConnect(m_IpCamManager,hostDevBean);
                        }
                    }
                }, 5*1000);
            }
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Reconnects only when a pause or keep-alive step marked the app as backgrounded; the
        // loading dialog stays up until the handler gets a 2 message.
        if(hostDevBean != null && DeviceUtil.isLowPowerCamera(hostDevBean)) {
            if (isBackground) {
                isBackground = false;
                ThreadManager.getThreadPollProxy().execute(new Runnable() {
                    @Override
                    public void run() {
                        m_IpCamManager.connect(hostDevBean.did, hostDevBean.pw);
                    }
                });
                if(hostDevBean.online == 2) {
                    progress_dialog=new ProgressDialogMesg(this,1,getText(R.string.dialog_loading).toString(),true);
                    progress_dialog.show();
                }
            }
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops the keep-alive loop and unregisters this callback so the manager no longer calls
        // into the destroyed screen.
        if(DeviceUtil.isLowPowerCamera(hostDevBean)) {
            if(handler != null && keepAliveRun != null) {
                handler.removeCallbacks(keepAliveRun);
            }
        }
        m_IpCamManager.removeIpCamInterFace(this);
        super.onDestroy();
    }

    private void upViewBytype() {
        if(hostDevBean!=null){
            // Types 10, 11 and 15 each get their own hint animation; any other type keeps the
            // image set in the layout.
            switch (hostDevBean.dev_type){
                case "10":
                    gifImageView.setImageResource(R.mipmap.ic_light_qj);
                    break;
                case "11":
                    gifImageView.setImageResource(R.mipmap.ic_light_solarpower_qj);
                    break;
                case "15":
                    gifImageView.setImageResource(R.mipmap.ic_light_sw_qj);
                    break;
            }
        }
    }

    private void sendSetCmd(){
        // The payload built from the switch and seconds values goes out as command 33032 to this
        // device; the reply arrives in onCmdIn as 33033.
        nSwitch = isOpen? 1 : 0;
        LogBox.v("----发送爆闪灯设置,keepvalue："+keeModelValue);
        byte[] allData = IoCtrl.SMsgIoctrlSetIpcWarnLedReq.createBuff(nSwitch, keeModelValue);
        CMD_Head cmd = new CMD_Head(DID, 0, 33032, allData);
        m_IpCamManager.sendCmd(cmd);
    }

    //监听设备接口
    @Override
    public void onVideo(P2p_Action_Response p2p_action_response) {

    }

    @Override
    public void onConnect(P2p_Action_Response p2p_action_response) {
        if (p2p_action_response != null) {
            String did = p2p_action_response.did;
            Bundle bd = new Bundle();
            bd.putString("did", did);
            bd.putByteArray("resp", null);
            android.os.Message msg = handler.obtainMessage();
            // The connect result code becomes msg.what, so a result of 2 reaches case 2 in the
            // handler; no payload is attached.
            msg.what = p2p_action_response.ret_Connect;
            msg.setData(bd);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onCmdOut(P2p_Action_Response p2p_action_response) {

    }

    @Override
    public void onCmdIn(P2p_Action_Response p2p_action_response) {
        if(p2p_action_response != null) {
            Ret_Cmd ret_cmdin = p2p_action_response.ret_CmdIn;
            byte[] data = ret_cmdin.data;
            int[] type = ret_cmdin.ioCtrlType;
            String did = p2p_action_response.did;
            Bundle bd = new Bundle();
            bd.putString("did", did);
            bd.putByteArray("resp", data);
            android.os.Message msg = handler.obtainMessage();
            // Only the first entry of ioCtrlType is used as the command code that selects the
            // handler case.
            msg.what = type[0];
            msg.setData(bd);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onLanSearch(ArrayList<LanSearchData> arrayList) {

    }
}
