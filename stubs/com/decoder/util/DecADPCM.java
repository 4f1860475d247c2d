// Stand-in for the native ADPCM decoder (JNI library not available): keeps only the decoder state reset.
package com.decoder.util;

public class DecADPCM {
    private static int predicted;
    private static int index;

    public static void ResetDecoder() {
        predicted = 0;
        index = 0;
    }
}
