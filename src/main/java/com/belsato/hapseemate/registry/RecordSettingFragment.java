/*
 * Shows two radio buttons for the record mode and talks to the device through IpCamManager. While
 * resumed the fragment is a registered listener: it asks for the current mode on each resume and
 * sends the checked mode on save. Replies come in through onCmdIn, which hands them to the main
 * thread to check the matching button or to show a success or failure toast.
 */
package com.belsato.hapseemate.registry;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.RecodeDateActivity;
import com.belsato.hapseemate.util.ByteUtil;
import com.belsato.hapseemate.util.ToastUtil;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.util.ArrayList;

import androidx.fragment.app.Fragment;

/**
 * The record mode (0 off, 1 all the time) of the camera picked on the record page
 * (RecodeDateActivity.sensorId): read from the device (786, reply 787: channel, mode) and saved to
 * it (784, reply 785: result).
 */
public class RecordSettingFragment extends Fragment implements IpCamInterFace {

    private String did;
    private RadioGroup modes;
    /**
     * Bound to the main looper, so work posted from onCmdIn runs on the UI thread, where views may
     * be changed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public RecordSettingFragment() {
    }

    public RecordSettingFragment(Activity activity, String did) {
        this.did = did;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        modes = new RadioGroup(inflater.getContext());
        int[] names = {R.string.host_setting_close, R.string.recode_setting_all_time};
        for (int i = 0; i < names.length; i++) {
            RadioButton mode = new RadioButton(inflater.getContext());
            // Button ids are the mode plus one: id 1 is off (mode 0) and id 2 is all the time
            // (mode 1). save and the 787 reply convert with minus one and plus one.
            mode.setId(i + 1);
            mode.setText(names[i]);
            modes.addView(mode);
        }
        return modes;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered before reload, so the 787 reply to the request that reload sends reaches this
        // fragment; onPause unregisters it.
        IpCamManager.getInstance().setIpCamInterFace(this);
        reload();
    }

    @Override
    public void onPause() {
        super.onPause();
        IpCamManager.getInstance().removeIpCamInterFace(this);
    }

    public void reload() {
        // Reads RecodeDateActivity.sensorId at send time, so the record page must have set it
        // first.
        IpCamManager.getInstance().sendCmd(new CMD_Head(did, 0, 786,
                AVIOCTRLDEFs.SMsgAVIoctrlGetRecordReq.parseContent(RecodeDateActivity.sensorId)));
    }

    public void save() {
        IpCamManager.getInstance().sendCmd(new CMD_Head(did, 0, 784,
                AVIOCTRLDEFs.SMsgAVIoctrlSetRecordReq.parseContent(RecodeDateActivity.sensorId, modes.getCheckedRadioButtonId() - 1)));
    }

    @Override
    public void onCmdIn(P2p_Action_Response resp) {
        final int type = resp.ret_CmdIn.ioCtrlType[0];
        final byte[] data = resp.ret_CmdIn.data;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (type == 787 && modes != null) {
                    // The mode sits after the channel, at byte 4 of the reply; for example, mode 1
                    // checks button 2. modes is null until the view exists.
                    modes.check(ByteUtil.readInt(data, 4) + 1);
                } else if (type == 785 && getActivity() != null) {
                    // A result of 0 at byte 0 counts as success; any other value shows the failure
                    // text.
                    ToastUtil.show(getActivity(), getString(ByteUtil.readInt(data, 0) == 0
                            ? R.string.host_setting_success : R.string.host_setting_fail));
                }
            }
        });
    }

    @Override
    public void onLanSearch(ArrayList<LanSearchData> list) {
    }

    @Override
    public void onConnect(P2p_Action_Response response) {
    }

    @Override
    public void onCmdOut(P2p_Action_Response response) {
    }

    @Override
    public void onVideo(P2p_Action_Response response) {
    }
}
