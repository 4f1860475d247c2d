/*
 * Plain holder pairing an integer type code with a byte payload.
 */
package com.lib.icare.mp4;

public class Mp4Info {
    public int type;
    public byte[] data;
}
