package com.ixrelor.ipcam.lib.control;

import java.util.ArrayList;

/**
 * Listener for the results IpCamManager hands back on its handler thread.
 */
public interface IpCamInterFace {
    void onLanSearch(ArrayList<LanSearchData> list);

    void onConnect(P2p_Action_Response response);

    void onCmdIn(P2p_Action_Response response);

    void onCmdOut(P2p_Action_Response response);

    void onVideo(P2p_Action_Response response);
}
