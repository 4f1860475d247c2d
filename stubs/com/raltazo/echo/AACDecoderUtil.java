// Stand-in for the native AAC decoder helper (JNI library not available): declared by the P2P library, not called.
package com.raltazo.echo;

public class AACDecoderUtil {
}
