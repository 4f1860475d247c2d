/*
 * Describes each sensor kind as a T_Base object that carries a numeric index, a display name, two
 * drawable ids and, for some kinds, a Context. getSenSor turns a sensor type number into the
 * matching object. Each subclass declares its own static index and usually its own res_id,
 * res_left and sometimes name, and these hide the base fields, so each constructor copies them
 * into the base fields. Code holding a T_Base reference sees only those copied values. Names come
 * from string resources when the constructor takes a Context and from English literals otherwise.
 */
package com.belsato.own.box;

import android.content.Context;

import com.belsato.hapseemate.R;

public class SensorType {

    /**
     * The defaults describe the "All" entry: index -1, no icons (0) and no context.
     */
    public static class T_Base {
        public int index = -1;
        public String name = "All";
        public int res_id = 0;
        public int res_left = 0;
        public int animation;
        public Context context;
    }

    public static class T_All extends T_Base {
        /**
         * Hides T_Base.index, and the constructor writes it into the base field, so a T_Base
         * reference reads -1 while res_id and res_left stay 0.
         */
        public static int index = -1;

        public T_All(Context context) {
            super.index = index;
            this.context = context;
            this.name = context.getString(R.string.sensor_all);
        }
    }

    public static class T_SOS extends T_Base {
        public static int index = 0;
        /**
         * These initializers run after the T_Base constructor and before this constructor body, so
         * the copies below pick up the resource ids rather than zero.
         */
        public int res_id = R.mipmap.sensor_sos_icon;
        public int res_left = R.drawable.sensor_sos_left;

        /**
         * Seen through a T_Base reference, an SOS object reports index 0, the SOS icon pair and
         * the localized sensor_sos name.
         */
        public T_SOS(Context context) {
            super.index = index;
            super.res_id = res_id;
            super.res_left = res_left;
            this.context = context;
            this.name = context.getString(R.string.sensor_sos);
        }
    }

    public static class T_Infrared extends T_Base {
        public static int index = 1;
        /**
         * This name hides T_Base.name; without the copy in the constructor, a T_Base reference
         * would still read "All".
         */
        public String name = "Infrared";
        public int res_id = R.mipmap.sensor_sos_icon;
        public int res_left = R.drawable.sensor_sos_left;

        /**
         * Takes no Context, so the base context field stays null and the name is the fixed English
         * string.
         */
        public T_Infrared() {
            super.index = index;
            super.name = name;
            super.res_id = res_id;
            super.res_left = res_left;
        }
    }

    public static class T_Water extends T_Base {
        public static int index = 2;
        public String name = "Water";
        public int res_id = R.mipmap.sensor_sos_icon;
        public int res_left = R.drawable.sensor_sos_left;

        public T_Water() {
            super.index = index;
            super.name = name;
            super.res_id = res_id;
            super.res_left = res_left;
        }
    }

    public static class T_BodyTemp extends T_Base {
        public static int index = 3;
        public String name = "BodyTemp";
        public int res_id = R.mipmap.sensor_sos_icon;
        public int res_left = R.drawable.sensor_sos_left;

        public T_BodyTemp() {
            super.index = index;
            super.name = name;
            super.res_id = res_id;
            super.res_left = res_left;
        }
    }

    public static class T_Temperature extends T_Base {
        public static int index = 4;
        public int res_id = R.mipmap.sensor_sos_icon;
        public int res_left = R.drawable.sensor_sos_left;

        /**
         * Takes a Context for the name but does not store it, so context on the result stays null.
         */
        public T_Temperature(Context context) {
            super.index = index;
            this.name = context.getString(R.string.sensor_th);
            super.res_id = res_id;
            super.res_left = res_left;
        }
    }

    public static class T_Door extends T_Base {
        public static int index = 5;
        /**
         * Door sensors use their own icon pair rather than the SOS icons that most kinds share.
         */
        public int res_id = R.mipmap.sensor_menci_icon;
        public int res_left = R.drawable.sensor_menci_left;

        public T_Door(Context context) {
            super.index = index;
            this.name =  context.getString(R.string.sensor_door);
            super.res_id = res_id;
            super.res_left = res_left;
            this.context = context;
        }
    }

    public static class T_Smoke extends T_Base {
        public static int index = 6;
        public int res_id = R.mipmap.sensor_smock_icon;
        public int res_left = R.drawable.sensor_smock_left;

        public T_Smoke(Context context) {
            super.index = index;
            this.name = context.getString(R.string.sensor_smoke);
            super.res_id = res_id;
            super.res_left = res_left;
            this.context = context;
        }
    }

    public static class T_PIR extends T_Base {
        /**
         * Index 7 matches case 7 in getSenSor; the index of every subclass except T_All equals the
         * case value that creates it.
         */
        public static int index = 7;
        public int res_id = R.mipmap.sensor_rthw_icon;
        public int res_left = R.drawable.sensor_rthw_left;

        public T_PIR(Context context) {
            super.index = index;
            this.name = context.getString(R.string.sensor_pir);
            super.res_id = res_id;
            super.res_left = res_left;
            this.context = context;
        }
    }

    public static class T_Gas extends T_Base {
        public static int index = 8;
        public String name = "Gas";
        public int res_id = R.mipmap.sensor_sos_icon;
        public int res_left = R.drawable.sensor_sos_left;

        public T_Gas() {
            super.index = index;
            super.name = name;
            super.res_id = res_id;
            super.res_left = res_left;
        }
    }

    public static class T_Co extends T_Base {
        public static int index = 9;
        public String name = "CO";
        public int res_id = R.mipmap.sensor_sos_icon;
        public int res_left = R.drawable.sensor_sos_left;

        public T_Co() {
            super.index = index;
            super.name = name;
            super.res_id = res_id;
            super.res_left = res_left;
        }
    }

    /**
     * The three switch kinds share the SOS icons and differ only in index and English name.
     */
    public static class T_SwOne extends T_Base {
        public static int index = 10;
        public String name = "Switch One";
        public int res_id = R.mipmap.sensor_sos_icon;
        public int res_left = R.drawable.sensor_sos_left;

        public T_SwOne() {
            super.index = index;
            super.name = name;
            super.res_id = res_id;
            super.res_left = res_left;
        }
    }

    public static class T_SwTwo extends T_Base {
        public static int index = 11;
        public String name = "Switch Two";
        public int res_id = R.mipmap.sensor_sos_icon;
        public int res_left = R.drawable.sensor_sos_left;

        public T_SwTwo() {
            super.index = index;
            super.name = name;
            super.res_id = res_id;
            super.res_left = res_left;
        }
    }

    public static class T_SwThree extends T_Base {
        public static int index = 12;
        public String name = "Switch Three";
        public int res_id = R.mipmap.sensor_sos_icon;
        public int res_left = R.drawable.sensor_sos_left;

        public T_SwThree() {
            super.index = index;
            super.name = name;
            super.res_id = res_id;
            super.res_left = res_left;
        }
    }

    public static class T_Socket extends T_Base {
        public static int index = 13;
        public int res_id = R.mipmap.sensor_chatou_icon;
        public int res_left = R.drawable.sensor_chatou_left;

        /**
         * Like every Context constructor except T_Temperature's, this one keeps the Context in the
         * base field.
         */
        public T_Socket(Context context) {
            super.index = index;
            this.name = context.getString(R.string.sensor_socket);
            super.res_id = res_id;
            super.res_left = res_left;
            this.context = context;
        }
    }

    public static class T_Alarm extends T_Base {
        public static int index = 14;
        public int res_id = R.mipmap.sensor_alarm_icon;
        public int res_left = R.drawable.sensor_alarm_left;

        public T_Alarm(Context context) {
            super.index = index;
            this.name = context.getString(R.string.sensor_alarm);
            super.res_id = res_id;
            super.res_left = res_left;
            this.context = context;
        }
    }

    public static class T_Sound extends T_Base {
        /**
         * The index is read from this static field at construction time, so assigning a new value
         * to it changes the index of objects created afterwards.
         */
        public static int index = 15;
        public String name = "Sound";
        public int res_id = R.mipmap.sensor_sos_icon;
        public int res_left = R.drawable.sensor_sos_left;

        public T_Sound() {
            super.index = index;
            super.name = name;
            super.res_id = res_id;
            super.res_left = res_left;
        }
    }

    /**
     * Maps a sensor type number to a new object; for example, 5 yields a T_Door named from
     * R.string.sensor_door. Any number outside 0 to 15, including T_All's -1, returns null. The
     * Context is used only by the kinds whose constructor takes one.
     */
    public static T_Base getSenSor(int nSensorType, Context context) {
        switch (nSensorType) {
            case 0:
                return new T_SOS(context);
            case 2:
                return new T_Water();
            case 1:
                return new T_Infrared();
            case 3:
                return new T_BodyTemp();
            case 4:
                return new T_Temperature(context);
            case 5:
                return new T_Door(context);
            case 6:
                return new T_Smoke(context);
            case 7:
                return new T_PIR(context);
            case 8:
                return new T_Gas();
            case 9:
                return new T_Co();
            case 10:
                return new T_SwOne();
            case 11:
                return new T_SwTwo();
            case 12:
                return new T_SwThree();
            case 13:
                return new T_Socket(context);
            case 14:
                return new T_Alarm(context);
            case 15:
                return new T_Sound();
            default:
                return  null;
        }
    }
}
