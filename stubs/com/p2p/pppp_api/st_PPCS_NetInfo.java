// Stand-in for the P2P SDK's network info (vendor jar not served): filled by PPCS_APIs.PPCS_NetworkDetect.
package com.p2p.pppp_api;

public class st_PPCS_NetInfo {
    String myLanIP = "";
    String myWanIP = "";
    int natType;

    public String getMyLanIP() { return myLanIP; }
    public String getMyWanIP() { return myWanIP; }
    public int getNAT_Type() { return natType; }
}
