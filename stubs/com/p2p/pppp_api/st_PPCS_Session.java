// Stand-in for the P2P SDK's session info (vendor jar not served): filled by PPCS_APIs.PPCS_Check.
package com.p2p.pppp_api;

public class st_PPCS_Session {
    String remoteIP = "";
    int remotePort;
    String myLocalIP = "";
    int myLocalPort;
    String myWanIP = "";
    int myWanPort;
    int connectTime;
    int corD;
    int mode;

    public String getRemoteIP() { return remoteIP; }
    public int getRemotePort() { return remotePort; }
    public String getMyLocalIP() { return myLocalIP; }
    public int getMyLocalPort() { return myLocalPort; }
    public String getMyWanIP() { return myWanIP; }
    public int getMyWanPort() { return myWanPort; }
    public int getConnectTime() { return connectTime; }
    public int getCorD() { return corD; }
    /** 0 peer to peer, 1 relay */
    public int getMode() { return mode; }
}
