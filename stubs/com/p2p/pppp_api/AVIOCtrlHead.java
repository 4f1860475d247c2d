// Stand-in for the P2P SDK's command head (vendor jar not served): the 24-byte command frame head.
package com.p2p.pppp_api;

public class AVIOCtrlHead {
    public static final int MAGIC = 0x76768888;
    public static final int SIZE = 24;
    public int magic;
    public int dataLen;
    public int ioType;
}
