package com.ixrelor.ipcam.lib.control;

/**
 * One A-law audio packet waiting in IpCamManager.audioQueue.
 */
public class AudioData {
    public byte[] buffer;

    public AudioData(byte[] buffer) {
        this.buffer = buffer;
    }
}
