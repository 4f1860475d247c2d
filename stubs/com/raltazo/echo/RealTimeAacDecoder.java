// Stand-in for the native real-time AAC decoder (JNI library not available): keeps its running state only.
package com.raltazo.echo;

public class RealTimeAacDecoder {
    private boolean running;

    public void start() {
        running = true;
    }

    public void release() {
        running = false;
    }
}
