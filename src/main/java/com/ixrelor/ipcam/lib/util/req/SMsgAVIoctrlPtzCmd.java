/*
 * Builds the eight-byte pan-tilt-zoom command payload, with one byte per field in the order aux,
 * channel, control, limit, point, speed and two reserved bytes. The eight-argument overload calls
 * the seven-argument one and then overwrites byte 7, which the shorter form always sets to zero.
 */
package com.ixrelor.ipcam.lib.util.req;

public class SMsgAVIoctrlPtzCmd {
    byte aux;                         //功能：  外接IO：0x00--关(默认) 0x01--开
    byte channel;                  //通道：  0:第一路摄像头 1:第二路摄像头
    byte control;                    //控制
    byte limit;                         //限制：  0-没有到顶、底、左、右 1-到顶、底、左、右
    byte point;                        //走点：  0-1-2-3, 走点时，control 字段不作用，用point表示走哪个点
    byte speed;                       //速度：  0-1-2，速度由慢到快
    /**
     * These two reserved bytes bring the layout to eight bytes in all.
     */
    byte[] reserved = new byte[2];

    public SMsgAVIoctrlPtzCmd() {

    }

    /**
     * Each argument is stored by position, with no range checks. For example, point=2 and speed=1
     * give result[4]=2 and result[5]=1.
     */
    public static byte[] parseContent(byte aux, byte channel, byte control, byte limit, byte point, byte speed, byte reserved) {
        byte[] result = new byte[8];
        result[0] = aux;
        result[1] = channel;
        result[2] = control;
        result[3] = limit;
        result[4] = point;
        result[5] = speed;
        result[6] = reserved;
        result[7] = 0;

        return result;
    }

    /**
     * The same layout with both reserved bytes given.
     */
    public static byte[] parseContent(byte aux, byte channel, byte control, byte limit, byte point, byte speed, byte reserved, byte reserved2) {
        byte[] result = parseContent(aux, channel, control, limit, point, speed, reserved);
        result[7] = reserved2;
        return result;
    }
}
