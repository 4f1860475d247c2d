package com.belsato.hapseemate.device;

/**
 * A sensor of a home host as the sensor list shows it: the sensor records of each kind
 * (ToastUtil.Sensor*Record, the camera's own sensor structs) are it; id, name and on/off state are
 * their id, name and switch fields.
 */
public interface SensorInfo {

    int getType();

    byte[] getSzDevID();

    byte[] getSzDevName();

    int getSensorSwitch();

    void setSensorSwitch(int sensorSwitch);

    default byte[] getId() {
        return getSzDevID();
    }

    default byte[] getName() {
        return getSzDevName();
    }

    default int getState() {
        return getSensorSwitch();
    }

    default void setState(int state) {
        setSensorSwitch(state);
    }
}
