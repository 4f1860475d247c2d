/*
 * Plain holder of stream properties; every field is zero or null until assigned.
 */
package com.belsato.own.md.mate;

public class VideoInfo {
    public long duration;
    public String videoCodec;
    public int bitrate;
    public int fps;
    public int width;
    public int height;
    public int rotation;
}
