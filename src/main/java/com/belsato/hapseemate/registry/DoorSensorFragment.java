package com.belsato.hapseemate.registry;

import android.app.Activity;

import com.belsato.own.box.IoCtrl;
import com.belsato.own.md.old.SensorBaseBean;

import java.io.UnsupportedEncodingException;

/**
 * The settings of a socket (13) or siren (14) of the host: only the name; saving sends the set
 * command of its kind.
 */
public class DoorSensorFragment extends SensorSettingFragment {

    public DoorSensorFragment() {
    }

    public DoorSensorFragment(Activity activity, String did, int sensorType, String sensorDid) {
        super(activity, did, sensorType, sensorDid);
    }

    @Override
    public void saveSettings(int sensorType) {
        SensorBaseBean s = sensor();
        try {
            if (sensorType == 13) {
                send(IoCtrl.IOCTRL_HOST_SET_SOCKET_REQ, IoCtrl.SIoctrlSetSocketReq.createBuff(s.getSzDevID(), name()));
            } else {
                send(IoCtrl.IOCTRL_HOST_SET_ALARM_REQ, IoCtrl.SIoctrlSetAlarmReq.createBuff(s.getSzDevID(), name()));
            }
            s.setSzDevName(name());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
