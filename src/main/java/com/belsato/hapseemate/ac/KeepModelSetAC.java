/*
 * Shows and changes a camera's recording mode, 0 for event recording and 1 for continuous, over
 * the ipcam command channel. onCreate looks up the host from the intent's "did", finishes if the
 * manager or host is missing, registers this activity as the IpCamInterFace listener, shows the
 * mode cached in preferences and then asks the device for its actual mode. The onConnect and
 * onCmdIn callbacks pack the did and raw reply bytes into Messages for handler, which switches on
 * the code: connection states 0, 1 and 2, 1537 for the current-mode reply and 1539 for the
 * set-mode reply. For low-power cameras, keepAliveRun repeats a keep-alive request while the app
 * is in the foreground and disconnects once it is in the background.
 */
package com.belsato.hapseemate.ac;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.dialog.old.ProgressDialogMesg;
import com.belsato.hapseemate.ui.other.TitleView;
import com.belsato.own.app.OWN;
import com.belsato.own.box.AppUtil;
import com.belsato.own.box.CmdManage;
import com.belsato.own.box.DataTransUtil;
import com.belsato.own.box.DeviceConnectUtil;
import com.belsato.own.box.DeviceUtil;
import com.belsato.own.box.IoCtrl;
import com.belsato.own.box.LogBox;
import com.belsato.own.box.PreferBox;
import com.belsato.own.md.mate.CameraMate;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.ixrelor.ipcam.lib.control.Ret_Cmd;
import com.ixrelor.ipcam.lib.util.CMDUtil;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;

public class KeepModelSetAC extends AppCompatActivity implements View.OnClickListener, IpCamInterFace {
        TitleView titleView;
        RelativeLayout rlEvent;
        RelativeLayout rlContinuous;
        RelativeLayout rlTimer;
        ImageView ivEvent;
        ImageView ivContinuous;
        TextView tvTimerTitle;
        ProgressBar progressBar;
    private ProgressDialogMesg progress_dialog=null;
    private String DID;
    private CameraMate hostDevBean;
    private IpCamManager m_IpCamManager = null;
    /**
     * Current mode, 0 event or 1 continuous; seeded from the preference key DID +
     * "keep_recode_model" with default 0, which this class reads but never writes.
     */
    private int keeModelValue = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_model_set);
        ImmersionBar.with(KeepModelSetAC.this).fitsSystemWindows(true)
                .statusBarColorInt(Color.parseColor("#2abda0"))
                .navigationBarColorInt(Color.BLACK)
                .autoDarkModeEnable(true).init();
        Intent mintent = getIntent();
        if(mintent != null ){
            DID = mintent.getStringExtra("did");
            hostDevBean =OWN.own().getHost(DID) ;
        }
        m_IpCamManager=IpCamManager.getInstance();
        // Returning right after finish skips listener registration and view setup, which both need
        // the manager and host.
        if(m_IpCamManager==null || hostDevBean==null){
            finish();
            return;
        }
        // Registered here so connect and command callbacks reach this screen; onDestroy removes it
        // again.
        m_IpCamManager.setIpCamInterFace(this);
        keeModelValue = PreferBox.getInt(DID+"keep_recode_model",0);
        initView();
        // The cached mode is shown at once, and the device's answer to getModelCmd, code 1537, may
        // replace it shortly after.
        setViewByType(keeModelValue);
        getModelCmd();
    }


    private void initView(){
        titleView = findViewById(R.id.acModelTitle);
        titleView.onData(getString(R.string.model_work));
        titleView.onBack((Activity) this);

        rlEvent = (RelativeLayout)findViewById(R.id.rl_event);
        rlContinuous = (RelativeLayout)findViewById(R.id.rl_continuous);
        rlTimer = (RelativeLayout)findViewById(R.id.rl_timer);
        ivEvent = (ImageView) findViewById(R.id.iv_event);
        ivContinuous = (ImageView) findViewById(R.id.iv_continuous);
        tvTimerTitle = (TextView) findViewById(R.id.tv_timer_hint);
        rlEvent.setOnClickListener(this);
        rlContinuous.setOnClickListener(this);
        rlTimer.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // Tapping the row of the current mode does nothing. Otherwise the view switches before the
        // device answers, and a failed 1539 reply flips it back.
        switch (view.getId()){
            case R.id.rl_event:
                LogBox.v( "---点击1，当前模式:"+keeModelValue);
                if(keeModelValue != 0){
                    keeModelValue = 0;
                    setViewByType(0);
                    setModelCmd(0);
                }
                break;
            case R.id.rl_continuous:
                LogBox.v( "---点击2，当前模式:"+keeModelValue);
                if(keeModelValue != 1){
                    keeModelValue = 1;
                    setViewByType(1);
                    setModelCmd(1);
                }
                break;
            case R.id.rl_timer:
                // Opens ProtectionAC with the device id under "_did" and its dev_type.
                Bundle bundle = new Bundle();
                bundle.putString("_did",DID);
                bundle.putString("dev_type",hostDevBean.dev_type);
                Intent intent = new Intent(this,ProtectionAC.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onConnect(P2p_Action_Response arg0) {
        // Null responses and those flagged isUdpBack are dropped, and only events for this
        // screen's DID are forwarded; ret_Connect becomes the message code that handler reads as
        // 0, 1 or 2, with no payload.
        if(arg0 == null || arg0.isUdpBack){
            return;
        }
        String did = arg0.did;
        if(did.equals(DID)) {
            Bundle data = new Bundle();
            data.putString("did", did);//返回当前设备did
            data.putByteArray("resp", null); // 直接返回字节数组
            Message msg1 = handler.obtainMessage();
            msg1.what = arg0.ret_Connect;
            msg1.setData(data);
            handler.sendMessage(msg1);
        }
    }



    @Override
    public void onCmdIn(P2p_Action_Response arg0) {
        // The first entry of ioCtrlType becomes the message code, for example 1537 or 1539, and
        // the raw reply bytes travel with it under "resp".
        if(arg0!=null){
            Ret_Cmd ac=arg0.ret_CmdIn;
            byte[]	 byteData=ac.data;
            int[]   succ_Cmd=ac.ioCtrlType;
            String	did=arg0.did;
            if(did.equals(DID)){
                Bundle data = new Bundle();
                data.putString("did", did);//返回当前设备did
                data.putByteArray("resp", byteData); // 直接返回字节数组
                Message msg1 = handler.obtainMessage();
                msg1.what = succ_Cmd[0];
                msg1.setData(data);
                handler.sendMessage(msg1);
            }
        }
    }




    @Override
    public void onCmdOut(P2p_Action_Response arg0) {
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the keep-alive loop for low-power cameras before the listener is removed.
        if (DeviceUtil.isLowPowerCamera(hostDevBean) &&handler!=null && keepAliveRun!=null){
            handler.removeCallbacks(keepAliveRun);
        }
        m_IpCamManager.removeIpCamInterFace(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Five seconds after pausing, a low-power camera is disconnected only if the whole app is
        // in the background, so moving to another screen of the app keeps the link.
        if (DeviceUtil.isLowPowerCamera(hostDevBean)){
            if (handler!=null)
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (AppUtil.isBackground(getApplicationContext())){
                            isBackground = true;
                            DeviceConnectUtil.keepDisConnect(m_IpCamManager,hostDevBean);
                        }
                    }
                },5000);
        }
    }
    @Override
    public void onLanSearch(ArrayList<LanSearchData> arg0) {
    }
    @Override
    public void onVideo(P2p_Action_Response arg0) {
    }

    /**
     * Passed with each keep-alive request; the loop resends every 55 seconds, a shorter interval
     * than this 60, which the log line calls seconds.
     */
    private final int ALIVE_VALUE = 60;
    Runnable keepAliveRun =  new Runnable() {
        @Override
        public void run() {
            if(!AppUtil.isBackground(getApplicationContext())){
                LogBox.v("-----云存储界面，下发60s保活指令");
                isBackground = false;
                m_IpCamManager.sendCmd(CMDUtil.deviceKeepAliveReq(hostDevBean.did, ALIVE_VALUE));
                handler.postDelayed(this, 55 * 1000);
            }else {
                isBackground = true;
                DeviceConnectUtil.keepDisConnect(m_IpCamManager,hostDevBean,2);
            }
        }
    };
    private boolean isBackground = false;
    // 事件返回处理
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            Bundle data = msg.getData();
            byte[] resp = data.getByteArray("resp");
            String did = data.getString("did");
            CameraMate dev=null;
            // Messages whose did matches no known host are dropped entirely, including the online
            // state change.
            if((dev=OWN.own().getHost(did))!=null){
                switch ((msg.what)) {
                    // The disconnect message appears only if a progress dialog was open; the
                    // device is marked offline either way.
                    case 0:
                        // 连接失败
                        if(did.equals(DID)){
                            if(progress_dialog!=null){
                                progress_dialog.dismiss();
                                progress_dialog=null;
                                IoCtrl.showMesg(KeepModelSetAC.this, getString(R.string.connstus_disconnect));
                            }
                        }
                        dev.online=0;
                        break;
                    case 1:
                        // 连接成功
                        dev.online=1;
                        break;
                    // removeCallbacks before post ensures only one keep-alive loop runs even when
                    // state 2 arrives repeatedly.
                    case 2:
                        // 低功耗设备开始保活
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
                    case 1539:
                        // 模式设置回复
                        if(progress_dialog!=null){
                            progress_dialog.dismiss();
                            progress_dialog=null;
                        }
                        // The first four reply bytes are read as a little-endian int, so bytes 00
                        // 00 00 00 give 0, which means success; any other value counts as failure.
                        int state = DataTransUtil.byteArrayToInt_Little(resp, 0);
                        LogBox.v("----模式设置回调,"+state);
                        if (state==0){
                            IoCtrl.showMesg(KeepModelSetAC.this, getString(R.string.host_setting_success));// 修改成功
                        }else{
                            IoCtrl.showMesg(KeepModelSetAC.this, getString(R.string.host_setting_fail));// 修改失败
                            // With only two modes, a failed change is undone by flipping back to
                            // the other value, and then the device is asked again for its actual
                            // mode.
                            keeModelValue = keeModelValue==0 ? 1 : 0;
                            setViewByType(keeModelValue);
                            getModelCmd();
                        }
                        break;
                    case 1537:
                        // 当前模式回复
                        if(progress_dialog!=null){
                            progress_dialog.dismiss();
                            progress_dialog=null;
                        }
                        int keeModel = DataTransUtil.byteArrayToInt_Little(resp, 0);
                        LogBox.v("----当前模式回调，" + keeModel);
                        // Values other than 0 or 1 are ignored, so the mode already shown stays.
                        if (keeModel==0||keeModel==1) {
                            keeModelValue = keeModel;
                            setViewByType(keeModelValue);
                        }
                        break;

                }
            }
        }
    };

    /**
     *
     * @param type 0:事件录像；1:连续录像
     */
    private void setViewByType(int type){
        // Both known modes hide the timer row and its hint; any other type leaves all views
        // unchanged.
        switch (type){
            case 0:
                rlTimer.setVisibility(View.GONE);
                tvTimerTitle.setVisibility(View.GONE);
                ivContinuous.setVisibility(View.GONE);
                ivEvent.setVisibility(View.VISIBLE);
                break;
            case 1:
                rlTimer.setVisibility(View.GONE);
                tvTimerTitle.setVisibility(View.GONE);
                ivContinuous.setVisibility(View.VISIBLE);
                ivEvent.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 获取当前模式
     */
    private void getModelCmd(){
        LogBox.v("----获取当前模式指令");
        // The device's answer returns through onCmdIn as code 1537.
        CmdManage.readCurModelCmd(m_IpCamManager,DID);
    }

    /**
     * 设置当前模式
     */
    private void setModelCmd(int model){
        LogBox.v("----设置模式指令");
        // The device's answer returns through onCmdIn as code 1539, where a nonzero state reverts
        // the choice.
        CmdManage.setCurModelCmd(m_IpCamManager,DID,model);
    }



}
