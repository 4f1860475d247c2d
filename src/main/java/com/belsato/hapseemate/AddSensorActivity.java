/*
 * Puts the home host into sensor pairing each time the page comes to the front, then waits for the
 * host's report. onResume registers the page with IpCamManager and sends the pairing request, and
 * onPause unregisters it. onCmdIn filters for the pairing reply, reads its result, and posts the
 * toast and, on success, the finish to the main thread.
 */
package com.belsato.hapseemate;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belsato.hapseemate.util.ByteUtil;
import com.belsato.hapseemate.util.ToastUtil;
import com.belsato.own.box.IoCtrl;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;

import java.util.ArrayList;

/**
 * Adds a sensor to the home host "_did": puts the host into pairing (command 1089) and waits for
 * the sensor it paired (reply 1090: sensor id, type, result); a paired sensor closes the page with
 * RESULT_OK so the sensor list loads again.
 */
public class AddSensorActivity extends AppCompatActivity implements IpCamInterFace {

    private String deviceId;
    private IpCamManager camManager;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The only view is a loading text, and it stays until a successful reply closes the page.
        TextView state = new TextView(this);
        state.setText(R.string.dialog_loading);
        setContentView(state);
        deviceId = getIntent().getStringExtra("_did");
        camManager = IpCamManager.getInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        camManager.setIpCamInterFace(this);
        // Sent on every resume, so returning to the page starts pairing again.
        camManager.sendCmd(new CMD_Head(deviceId, 0, IoCtrl.IOCTRL_HOST_SET_PAIRED_REQ, IoCtrl.SIoctrlSetPairedReq.createBuff(0)));
    }

    @Override
    protected void onPause() {
        super.onPause();
        camManager.removeIpCamInterFace(this);
    }

    @Override
    public void onCmdIn(P2p_Action_Response resp) {
        // Null responses and every other reply type are ignored, so other traffic through the
        // shared manager cannot end the page.
        if (resp == null || resp.ret_CmdIn == null || resp.ret_CmdIn.ioCtrlType[0] != IoCtrl.IOCTRL_HOST_SET_PAIRED_RESP) {
            return;
        }
        // The result is the int read at offset 16, and zero means paired. A non-zero value only
        // shows the failure toast, so the page keeps waiting for another reply.
        final boolean paired = ByteUtil.readInt(resp.ret_CmdIn.data, 16) == 0;
        // The toast, setResult and finish must run on the main thread, so they are posted rather
        // than run on the callback thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(AddSensorActivity.this, getString(paired ? R.string.host_setting_success : R.string.host_setting_fail));
                if (paired) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    @Override
    public void onLanSearch(ArrayList<LanSearchData> data) {
    }

    @Override
    public void onConnect(P2p_Action_Response resp) {
    }

    @Override
    public void onCmdOut(P2p_Action_Response resp) {
    }

    @Override
    public void onVideo(P2p_Action_Response resp) {
    }
}
