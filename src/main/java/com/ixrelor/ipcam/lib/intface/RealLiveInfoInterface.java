package com.ixrelor.ipcam.lib.intface;

/**
 * Live stream events: MP4 init result, online counts and raw audio.
 */
public interface RealLiveInfoInterface {

    void onInitMp4Res(int ret);

    void onUpdateFpsAndOnlines(int totalOnline,int dataType,int saveOnline,int noSaveOnline,int readyOnline);

    void onRecvAudioData(byte[] bBuff);


}
