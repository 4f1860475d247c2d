package com.belsato.hapseemate.listener;

/**
 * What a sensor row asks its screen to do with its sensor (by type and id).
 */
public interface SensorActionListener {
    void openSensorSettings(int sensorType, String sensorDid);

    void confirmDeleteSensor(String sensorDid);

    void switchSensorStatus(int sensorType, String sensorDid);
}
