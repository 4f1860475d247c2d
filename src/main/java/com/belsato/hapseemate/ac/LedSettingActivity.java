/*
 * Shows a switch for a device's LED state and keeps it in step with the device through
 * IpCamManager. onCreate finds the host by the did extra, registers this activity as the listener
 * and sends a get request. Toggling the switch sends a set request with 1 or 0 while a progress
 * dialog shows. onCmdIn handles the get reply by updating the switch without re-sending, and the
 * set reply by dismissing the dialog and showing a success message.
 */
package com.belsato.hapseemate.ac;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.dialog.old.ProgressDialogMesg;
import com.belsato.hapseemate.ui.other.TitleView;
import com.belsato.own.app.OWN;
import com.belsato.own.box.IoCtrl;
import com.belsato.own.box.LogBox;
import com.belsato.own.md.mate.CameraMate;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.ixrelor.ipcam.lib.control.Ret_Cmd;
import com.gyf.immersionbar.ImmersionBar;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;

public class LedSettingActivity extends AppCompatActivity implements IpCamInterFace {
    private String did;
    private CameraMate hostDevBean;
    private IpCamManager ipCamManager;
    private ProgressDialogMesg progressDialog;
    private SwitchButton ledStatusSwitch;
    /**
     * LED flag taken from the device's forceClose field, where any nonzero value means the switch
     * is on. It stays 0, so the switch starts off, until the get reply arrives.
     */
    private byte ledStatus;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColorInt(Color.parseColor("#2abda0"))
                .navigationBarColorInt(Color.BLACK)
                .autoDarkModeEnable(true)
                .init();
        setContentView(R.layout.activity_led_setting);
        initToolbar();
        Intent intent = getIntent();
        if (intent != null) {
            did = intent.getStringExtra("did");
            hostDevBean = OWN.own().getHost(did);
            ipCamManager = IpCamManager.getInstance();
            // The screen cannot work without a manager or a known host, so it closes before any
            // listener is registered.
            if (ipCamManager == null || hostDevBean == null) {
                finish();
                return;
            }
        }
        ipCamManager.setIpCamInterFace((IpCamInterFace)this);
        ledStatusSwitch=(SwitchButton)findViewById(R.id.st_vilibale);
        ledStatusSwitch.setChecked(ledStatus==0?false:true);
        setSwitchListener();
        getLedState();
    }

    /**
     * Each user toggle maps to 1 for on and 0 for off and sends a set request at once.
     */
    private void setSwitchListener(){
        ledStatusSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            setLedState(isChecked?(byte)1:(byte)0);
        });
    }

    private void initToolbar() {
        TitleView titleView = (TitleView) findViewById(R.id.acAlarmSettingTitle);
        titleView.onData(this.getString(R.string.led_seting));
        titleView.onBack(this);
        titleView.getTitleView().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        titleView.getBackView().setImageResource(R.mipmap.add_dev_back);
    }



    // 1291: set LED state request
    private void setLedState(byte state){
        // A new dialog is made for every request, and the 1292 reply dismisses the one held in
        // this field, which is the most recent.
        progressDialog=new ProgressDialogMesg(this,getString(R.string.dialog_setting),false);
        progressDialog.show();
        byte[] data=IoCtrl.SMsIoctrlLedStatResp.createBuffer(state);
        CMD_Head cmd_head=new CMD_Head(did,0, 1291,data);
        ipCamManager.sendCmd(cmd_head);
        LogBox.e("发送设置led命令");
    }
    // 1289: get LED state request
    private void getLedState(){
        // The get request reuses the LED status layout with the state set to 0.
        byte[] data=IoCtrl.SMsIoctrlLedStatResp.createBuffer((byte) 0);
        CMD_Head cmd_head=new CMD_Head(did,0, 1289,data);
        ipCamManager.sendCmd(cmd_head);
        LogBox.e("发送获取led命令");
    }
    @Override
    public void onVideo(P2p_Action_Response p2p_action_response) {

    }

    @Override
    public void onConnect(P2p_Action_Response p2p_action_response) {

    }

    @Override
    public void onCmdOut(P2p_Action_Response p2p_action_response) {

    }

    @Override
    public void onCmdIn(P2p_Action_Response p2p_action_response) {
    if (p2p_action_response!=null){
        // Calling equals on the stored did keeps a reply with a null did from throwing, and it
        // drops replies for other devices.
        if (did.equals(p2p_action_response.did)){
            Ret_Cmd ret_cmd=p2p_action_response.ret_CmdIn;
            byte [] pData=ret_cmd.data;
            int type=p2p_action_response.ret_CmdIn.ioCtrlType[0];
            // 1292: set LED state response, 1290: get LED state response
            if (type==1292){
                LogBox.e("设置了，然后返回");
                runOnUiThread(()->{
                    progressDialog.dismiss();
                    IoCtrl.showMesg(this,getString(R.string.host_setting_success));
                });
            }else if (type==1290){
                // The reply is parsed on the delivering thread; only the field copy and the switch
                // update are posted to the UI thread.
                IoCtrl.SMsIoctrlLedStatResp resp=new IoCtrl.SMsIoctrlLedStatResp(pData);
                runOnUiThread(()->{
                    LogBox.e("获取了，然后返回");
                    ledStatus=resp.forceClose;
                    // The listener is detached while the switch is set from the reply. Otherwise
                    // setChecked would fire it and send a set request that echoes the device's own
                    // value back. It is reattached afterwards.
                    ledStatusSwitch.setOnCheckedChangeListener(null);
                    ledStatusSwitch.setChecked(ledStatus==0?false:true);
                    setSwitchListener();
                });
                }
            }
    }
    }

    @Override
    public void onLanSearch(ArrayList<LanSearchData> arrayList) {

    }

    @Override
    protected void onDestroy() {
        // Unregisters this activity so the manager stops calling back into it after it is
        // destroyed.
        ipCamManager.removeIpCamInterFace(this);
        super.onDestroy();
    }
}
