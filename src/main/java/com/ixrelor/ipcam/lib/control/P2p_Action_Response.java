/*
 * Mutable result record handed to callbacks, carrying the action type, did, connect result,
 * command type, command outcomes and an optional decoded frame.
 */
package com.ixrelor.ipcam.lib.control;

public class P2p_Action_Response {
    public int  connectState;
    public int action_Type;
    public String did;
    public int ret_Connect;
    public int cmd_type;
    public boolean ret_CmdOut;
    public Ret_Cmd ret_CmdIn;
    public YUVData ret_Video;
    public boolean isUdpBack = false;

    /**
     * connectState and isUdpBack are not set here, so they stay 0 and false until assigned.
     */
    public P2p_Action_Response(int action_Type, String did, int ret_Connect, int cmd_type, boolean ret_CmdOut, Ret_Cmd ret_CmdIn,
                               YUVData ret_Video) {
        this.action_Type = action_Type;
        this.did = did;
        this.ret_Connect = ret_Connect;
        this.cmd_type = cmd_type;
        this.ret_CmdOut = ret_CmdOut;
        this.ret_CmdIn = ret_CmdIn;
        this.ret_Video = ret_Video;
    }
}
