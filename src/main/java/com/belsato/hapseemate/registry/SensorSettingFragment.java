/*
 * Edits the name of one sensor of a host and sends it back with the sensor's other stored fields.
 * sensor() finds the sensor's bean through SensorListActivity by sensorDid, and onCreateView fills
 * the text box from it. saveSettings builds the request for the type passed in, sends it to the
 * host did and then stores the new name in the bean. The package-level fields and helpers are
 * shared with DoorSensorFragment, which sends socket and siren requests instead.
 */
package com.belsato.hapseemate.registry;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.belsato.hapseemate.SensorListActivity;
import com.belsato.hapseemate.util.ToastUtil;
import com.belsato.own.box.IoCtrl;
import com.belsato.own.md.old.SensorBaseBean;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamManager;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * The settings of one sensor of the host "did" (door 5, PIR 7, smoke 6, SOS 0): its name, edited
 * here; saving sends the sensor's set command with the new name and its other fields as listed.
 */
public class SensorSettingFragment extends Fragment {

    String did;
    String sensorDid;
    EditText nameEdit;

    public SensorSettingFragment() {
    }

    public SensorSettingFragment(Activity activity, String did, int sensorType, String sensorDid) {
        this.did = did;
        this.sensorDid = sensorDid;
    }

    /**
     * Looked up again on each call, so it reflects the sensor list at that moment; it may be null,
     * as onCreateView checks.
     */
    SensorBaseBean sensor() {
        return (SensorBaseBean) SensorListActivity.findSensorByDid(sensorDid);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        nameEdit = new EditText(inflater.getContext());
        SensorBaseBean sensor = sensor();
        if (sensor != null) {
            nameEdit.setText(ToastUtil.toName(sensor.getSzDevName()));
        }
        return nameEdit;
    }

    /** The name as the 20-byte field the commands carry. */
    byte[] name() throws UnsupportedEncodingException {
        // The UTF-8 bytes are cut or zero-padded to 20: "Door" gives 4 bytes followed by 16 zero
        // bytes, and a name over 20 bytes is cut at byte 20.
        return Arrays.copyOf(nameEdit.getText().toString().getBytes("utf-8"), 20);
    }

    void send(int type, byte[] body) {
        IpCamManager.getInstance().sendCmd(new CMD_Head(did, 0, type, body));
    }

    public void saveSettings(int sensorType) throws UnsupportedEncodingException {
        SensorBaseBean s = sensor();
        byte[] id = s.getSzDevID();
        // Types 7 and 6 also carry sensitivity; 0 and every other type go without it, and any type
        // other than 7, 6 or 0, including 5, gets the door request.
        if (sensorType == 7) {
            send(IoCtrl.IOCTRL_HOST_SET_PIR_REQ, IoCtrl.SIoctrlSetPirReq.createBuff(id, name(), s.getSignal(), s.getBattery(),
                    s.getLinkSocket(), s.getLinkCamera(), s.getLinkAlarm(), s.getSensitivity()));
        } else if (sensorType == 6) {
            send(IoCtrl.IOCTRL_HOST_SET_SMOKE_REQ, IoCtrl.SIoctrlSetSmokeReq.createBuff(id, name(), s.getSignal(), s.getBattery(),
                    s.getLinkSocket(), s.getLinkCamera(), s.getLinkAlarm(), s.getSensitivity()));
        } else if (sensorType == 0) {
            send(IoCtrl.IOCTRL_HOST_SET_SOS_REQ, IoCtrl.SIoctrlSetSosReq.createBuff(id, name(), s.getSignal(), s.getBattery(),
                    s.getLinkSocket(), s.getLinkCamera(), s.getLinkAlarm()));
        } else {
            send(IoCtrl.IOCTRL_HOST_SET_DOOR_REQ, IoCtrl.SIoctrlSetDoorReq.createBuff(id, name(), s.getSignal(), s.getBattery(),
                    s.getLinkSocket(), s.getLinkCamera(), s.getLinkAlarm()));
        }
        s.setSzDevName(name());
    }
}
