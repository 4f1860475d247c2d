/*
 * Lets the user pick how long a device's LCD stays on, and exchanges that setting with the device
 * through IpCamManager. The static starter puts the device id in the intent. onCreate registers
 * this activity as the manager's listener, wires each label to select one checkbox, then sends a
 * get request. Replies come back through onCmdIn: a get reply fills the checkboxes through
 * initLcdTimeOutUI, and a set reply closes the screen. Submit turns the checked box into seconds
 * and sends a set request, and onDestroy unregisters the listener.
 */
package com.belsato.hapseemate.ac;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.other.TitleView;
import com.belsato.own.box.DataTransUtil;
import com.belsato.own.box.IoCtrl;
import com.belsato.own.box.LogBox;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.ixrelor.ipcam.lib.control.Ret_Cmd;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;

public class LcdTimeOutSettingActivity extends AppCompatActivity implements IpCamInterFace {
    
    private IpCamManager manager;
    private String deviceId;
    /**
     * Intent extra key that the starter writes the device id under and onCreate reads it back
     * from, so both sides must use this same key.
     */
    private static String DID_KEY="did_key";
    private TextView thirtyText;
    private TextView oneText;
    private TextView twoText;
    private TextView thereText;
    private TextView fourText;
    private TextView fiveText;
    private TextView neverText;
    private CheckBox thirtyCheckBox;
    private CheckBox oneCheckBox;
    private CheckBox twoCheckBox;
    private CheckBox thereCheckBox;
    private CheckBox fourCheckBox;
    private CheckBox fiveCheckBox;
    private CheckBox neverCheckBox;
    /**
     * Timeout in seconds, last read from the device or last submitted, where 0 means never as in
     * getSelectTimeOut.
     */
    private int nowTimeOut;
    private Button submit;
    /**
     * Builds the explicit intent carrying the device id. Without that extra, deviceId is null and
     * the did comparison in onCmdIn never matches a reply.
     */
    public static void startLcdTimeOutSettingActivity(Activity activity,String did){
        Intent intent=new Intent(activity,LcdTimeOutSettingActivity.class);
        intent.putExtra(DID_KEY,did);
        activity.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_lcd_timeout_setting);
        // Keeps the display awake while this screen is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColorInt(Color.parseColor("#2abda0"))
                .navigationBarColorInt(Color.BLACK)
                .autoDarkModeEnable(true)
                .init();
        TitleView titleView= (TitleView)findViewById(R.id.title);
        titleView.onData(getString(R.string.lcd_set));
        titleView.onBack(this);
        titleView.getTitleView().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        titleView.getBackView().setImageResource(R.mipmap.add_dev_back);

        manager = IpCamManager.getInstance();
        // Registering here, before getLcdTimeOut runs at the end of onCreate, lets the reply to
        // that request reach onCmdIn.
        manager.setIpCamInterFace(this);
        deviceId=getIntent().getStringExtra(DID_KEY);

        thirtyCheckBox=findViewById(R.id.thirty_second);
        oneCheckBox=findViewById(R.id.one_min);
        twoCheckBox=findViewById(R.id.two_min);
        thereCheckBox=findViewById(R.id.there_min);
        fourCheckBox=findViewById(R.id.four_min);
        fiveCheckBox=findViewById(R.id.five_min);
        neverCheckBox=findViewById(R.id.never_close);
        thirtyText=findViewById(R.id.thirty_text);
        // Every label click clears all seven boxes first, so only the tapped one stays checked. It
        // does not recolor the label; only initLcdTimeOutUI turns text blue.
        thirtyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetCheckBox();
                thirtyCheckBox.setChecked(true);
            }
        });
        oneText=findViewById(R.id.one_text);
        oneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetCheckBox();
                oneCheckBox.setChecked(true);
            }
        });
        twoText=findViewById(R.id.two_text);
        twoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetCheckBox();
                twoCheckBox.setChecked(true);
            }
        });
        thereText=findViewById(R.id.there_text);
        thereText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetCheckBox();
                thereCheckBox.setChecked(true);
            }
        });
        fourText=findViewById(R.id.four_text);
        fourText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetCheckBox();
                fourCheckBox.setChecked(true);
            }
        });
        fiveText=findViewById(R.id.five_text);
        fiveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetCheckBox();
                fiveCheckBox.setChecked(true);
            }
        });
        neverText=findViewById(R.id.never_text);
        neverText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetCheckBox();
                neverCheckBox.setChecked(true);
            }
        });
        submit=findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no box is checked, getSelectTimeOut() returns -1 and nothing is sent.
                int select=getSelectTimeOut();
                // -1 means nothing is selected, while 0 (never) is a real value, so the test is
                // below zero rather than at or below it.
                if (select<0){
                    return;
                }
                // Recorded before sending. The screen closes only when the 39236 reply arrives.
                nowTimeOut=select;
                setLcdTimeOut(nowTimeOut);
            }
        });
        // Sent last, after every view is bound, because the reply calls initLcdTimeOutUI, which
        // touches all checkboxes and labels.
        getLcdTimeOut();
    }

    /**
     * Maps the checked box to seconds: 30, 60 to 300 in steps of 60, and 0 for "never", or -1 when
     * no box is checked. The checks run in order, so if several boxes are checked the last one wins.
     */
    private int getSelectTimeOut(){
        int time=-1;
        if (thirtyCheckBox.isChecked()){
            time=30;
        }
        if (oneCheckBox.isChecked()){
            time=60;
        }
        if (twoCheckBox.isChecked()){
            time=60*2;
        }
        if (thereCheckBox.isChecked()){
            time=60*3;
        }
        if (fourCheckBox.isChecked()){
            time=60*4;
        }
        if (fiveCheckBox.isChecked()){
            time=60*5;
        }
        if (neverCheckBox.isChecked()){
            time=0;
        }
        return time;
    }

    // 39237: get LCD timeout request
    private void getLcdTimeOut(){
        // The get request uses the same request layout as set, with the timeout field at 0.
        byte[] data= IoCtrl.SMsgIoctrSetOrGetLcdTimeoutReq.createBuffer(0);
        CMD_Head head=new CMD_Head(deviceId,0,39237,data);
        manager.sendCmd(head);
    }

    // 39235: set LCD timeout request
    private void setLcdTimeOut(int time){
        // time is in seconds as produced by getSelectTimeOut, for example 180 for three minutes.
        byte[] data= IoCtrl.SMsgIoctrSetOrGetLcdTimeoutReq.createBuffer(time);
        CMD_Head head=new CMD_Head(deviceId,0,39235,data);
        manager.sendCmd(head);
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

    /**
     * Checks the box that matches a timeout reported by the device and colors its label blue. 30
     * is tested first because 30/60 is 0 and would otherwise land on never. Other values go by
     * whole minutes through integer division: 0 gives never, 150 gives 2 (two minutes), and 59
     * gives 0 (never). A value of 360 or more matches no case, so after the reset no box is
     * checked and getSelectTimeOut returns -1 until the user picks one.
     */
    private void initLcdTimeOutUI(int timeOut){
        nowTimeOut=timeOut;
        resetCheckBox();
        if (timeOut==30){
            thirtyCheckBox.setChecked(true);
            thirtyText.setTextColor(Color.parseColor("#2275ff"));
        }else {
            switch (timeOut/60){
                case 0:
                    neverCheckBox.setChecked(true);
                    neverText.setTextColor(Color.parseColor("#2275ff"));
                    break;
                case 1:
                    oneCheckBox.setChecked(true);
                    oneText.setTextColor(Color.parseColor("#2275ff"));
                    break;
                case 2:
                    twoCheckBox.setChecked(true);
                    twoText.setTextColor(Color.parseColor("#2275ff"));
                    break;
                case 3:
                    thereCheckBox.setChecked(true);
                    thereText.setTextColor(Color.parseColor("#2275ff"));
                    break;
                case 4:
                    fourCheckBox.setChecked(true);
                    fourText.setTextColor(Color.parseColor("#2275ff"));
                    break;
                case 5:
                    fiveCheckBox.setChecked(true);
                    fiveText.setTextColor(Color.parseColor("#2275ff"));
                    break;
            }
        }
    }

    /**
     * Unchecks all seven boxes and turns every label grey. Callers then check a single box, which
     * keeps one selection at a time.
     */
    private void resetCheckBox(){
        thirtyCheckBox.setChecked(false);
        oneCheckBox.setChecked(false);
        twoCheckBox.setChecked(false);
        thereCheckBox.setChecked(false);
        fourCheckBox.setChecked(false);
        fiveCheckBox.setChecked(false);
        neverCheckBox.setChecked(false);
        thirtyText.setTextColor(Color.parseColor("#666666"));
        oneText.setTextColor(Color.parseColor("#666666"));
        twoText.setTextColor(Color.parseColor("#666666"));
        thereText.setTextColor(Color.parseColor("#666666"));
        fourText.setTextColor(Color.parseColor("#666666"));
        fiveText.setTextColor(Color.parseColor("#666666"));
        neverText.setTextColor(Color.parseColor("#666666"));
    }

    @Override
    public void onCmdIn(P2p_Action_Response p2p_action_response) {
        if (p2p_action_response!=null){
            // Replies whose did differs from the device this screen was opened for are dropped.
            if (p2p_action_response.did.equals(deviceId)){
                // The first entry of ioCtrlType is the reply code compared against the command
                // numbers below.
                Ret_Cmd ret_cmd=p2p_action_response.ret_CmdIn;
                byte[] pData=ret_cmd.data;
                int [] type=ret_cmd.ioCtrlType;
                // 39238: get LCD timeout response
                if (type[0]==39238){
                    // Reads the first four bytes of the reply as a little-endian int, the timeout
                    // in seconds.
                    int timeOut= DataTransUtil.byteArrayToInt_Little(pData,0);
                    LogBox.e("timeOut:"+timeOut);
                    // The view changes go through runOnUiThread so they run on the UI thread,
                    // whichever thread delivers the reply.
                    runOnUiThread(()->{
                        initLcdTimeOutUI(timeOut);
                    });
                }
                // 39236: set LCD timeout response
                if (type[0]==39236){
                    LogBox.e("timeOut:"+DataTransUtil.byteArrayToInt_Little(pData,0));
                   // The set reply ends the screen; its value is only logged, not checked.
                   finish();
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
        manager.removeIpCamInterFace(this);
        super.onDestroy();
    }
}
