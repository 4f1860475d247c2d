/*
 * Callbacks for frame size changes, raw H264Data buffers from a Base_P2P_Api source, the decode
 * type and did refreshes.
 */
package com.ixrelor.ipcam.lib.control;

public interface FrameChangeInterface {
    boolean getflg_mediacode_init_over();

    boolean onFrameChange(Base_P2P_Api base_p2P_api, int width, int height);

    void refreshDid(String did);

    void sendRawBuf(Base_P2P_Api base_p2P_api, H264Data h264Data);
    void setDecodeType(int type);
}
