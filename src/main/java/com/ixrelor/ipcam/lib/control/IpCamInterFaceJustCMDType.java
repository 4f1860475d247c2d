/*
 * A single callback through which incoming commands arrive as a P2p_Action_Response.
 */
package com.ixrelor.ipcam.lib.control;

public interface IpCamInterFaceJustCMDType {
    void onCmdIn(P2p_Action_Response response);
}
