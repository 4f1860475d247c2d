// Stand-in for the P2P SDK's command head (vendor jar not served): the 24-byte command frame head.
package com.p2p.pppp_api;

public class AVIOCtrlHead {
}
