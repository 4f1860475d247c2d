// Stand-in for the native ADPCM decoder (JNI library not available): the app only resets it.
package com.decoder.util;

public class DecADPCM {
    /** No decoder state is kept here, so there is nothing to reset. */
    public static void ResetDecoder() {
    }
}
