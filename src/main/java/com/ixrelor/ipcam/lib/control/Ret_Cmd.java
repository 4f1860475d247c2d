package com.ixrelor.ipcam.lib.control;

/**
 * A command received from a device: its type and body.
 */
public class Ret_Cmd {
    public int[] ioCtrlType;
    public byte[] data;

    public Ret_Cmd(int[] type, byte[] body) {
        this.ioCtrlType = type.clone();
        this.data = body;
    }
}
