package com.belsato.hapseemate.util;

import android.content.Context;

import com.belsato.hapseemate.R;

/**
 * The sensor kinds of the sensor list's type menu, each with its name and the type number the list
 * gives that kind's records (-1: all kinds).
 */
public final class SensorTypes {

    private SensorTypes() {
    }

    public static class SensorType {
        public final String label;
        public final int typeValue;

        SensorType(Context context, int label, int typeValue) {
            this.label = context.getString(label);
            this.typeValue = typeValue;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    public static class AllSensorType extends SensorType {
        public AllSensorType(Context context) {
            super(context, R.string.sensor_all, -1);
        }
    }

    /** Sockets (records of reply 1076). */
    public static class ChatouSensorType extends SensorType {
        public static final int typeId = 13;
        public static final int TYPE = typeId;

        public ChatouSensorType(Context context) {
            super(context, R.string.sensor_socket, typeId);
        }
    }

    /** SOS buttons (reply 1062). */
    public static class DoorSensorType2 extends SensorType {
        public DoorSensorType2(Context context) {
            super(context, R.string.sensor_sos, 0);
        }
    }

    /** Door sensors (reply 1040). */
    public static class DoorSensorType extends SensorType {
        public DoorSensorType(Context context) {
            super(context, R.string.sensor_door, 5);
        }
    }

    /** Infrared body sensors (reply 1044). */
    public static class RthwSensorType extends SensorType {
        public RthwSensorType(Context context) {
            super(context, R.string.sensor_pir, 7);
        }
    }

    /** Smoke sensors (reply 1048). */
    public static class PowerSensorType extends SensorType {
        public PowerSensorType(Context context) {
            super(context, R.string.sensor_smoke, 6);
        }
    }

    /** Sirens (reply 1080). */
    public static class AlarmSensorType extends SensorType {
        public static final int typeId = 14;

        public AlarmSensorType(Context context) {
            super(context, R.string.sensor_alarm, typeId);
        }
    }
}
