/*
 * Describes one command for a device: target did, a type code from the constants below, an int
 * parameter, an optional payload and a channel. Base_P2P_Api.sendCmd queues these objects. The
 * 1000-range codes are grouped under TUTK and the 3000-range codes under PPCS.
 */
package com.ixrelor.ipcam.lib.control;

public class CMD_Head {
	public String did = "";
	public int cmdtype = CMD_Head.CMDTYPE_NOME;
	public int cmdparam = 0;
	/**
	 * Stored as passed, not copied, so later changes by the caller show up in the command.
	 */
	public byte[] cmdbuf;
	/**
	 * Channel of a recorder (NVR) the command is for; 0 for a camera.
	 */
	public byte vchannel = 0;
		
	public CMD_Head(String d,int t,int p,byte[] cb){
		did = d;
		cmdtype = t;
		cmdparam = p;
		cmdbuf = cb;
	}

	/**
	 * Runs the four-argument form first, then sets the channel.
	 */
	public CMD_Head(String d,int t,int p,byte[] cb,byte vch){
		this(d, t, p, cb);
		vchannel = vch;
	}
	
	public static final int CMDTYPE_NOME = 0;
	public static final int CMDTYPE_TUTK_WifiSet = 1000;
	public static final int CMDTYPE_TUTK_VEDIOSTART = 1001;
	public static final int CMDTYPE_TUTK_VEDIO1080 = 1002;
	public static final int CMDTYPE_TUTK_AUDIOLISTEN = 1003;
	public static final int CMDTYPE_TUTK_AUDIOSPEAK = 1004;
	public static final int CMDTYPE_TUTK_Direct = 1005;
	public static final int CMDTYPE_TUTK_EventList = 1006;
	
	public static final int CMDTYPE_PPCS_WifiSet = 3000;
	public static final int CMDTYPE_PPCS_VEDIOSTART = 3001;
	public static final int CMDTYPE_PPCS_VEDIOSTOP = 3002;
	public static final int CMDTYPE_PPCS_AUDIOLISTEN = 3003;
	public static final int CMDTYPE_PPCS_Direct = 3005;
	public static final int CMDTYPE_PPCS_EventList = 3006;	
	
}
