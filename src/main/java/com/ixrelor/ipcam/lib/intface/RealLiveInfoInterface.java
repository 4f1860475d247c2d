package com.ixrelor.ipcam.lib.intface;

/**
 * Live stream events: MP4 init result, online counts and raw audio.
 */
public interface RealLiveInfoInterface {

    void onInitMp4Res(int ret);

    /**
     * The older three-value form (frames a second, viewers, KB a second) that the five-value form
     * hands on unless it is overridden.
     */
    default void onUpdateFpsAndOnlines(int fps, int onlines, int kbps) {
    }

    default void onUpdateFpsAndOnlines(int totalOnline,int dataType,int saveOnline,int noSaveOnline,int readyOnline) {
        onUpdateFpsAndOnlines(totalOnline, dataType, saveOnline);
    }

    default void onRecvAudioData(byte[] bBuff) {
    }


}
