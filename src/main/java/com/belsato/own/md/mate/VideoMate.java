package com.belsato.own.md.mate;

import android.graphics.Bitmap;

/**
 * One photo or video of the album: its file (name, path), when it was taken (time, ms), the
 * camera it came from (camName, hostType), type (0 mains camera, 1 battery camera), mode (1 cloud
 * download) and isCheckOrVisi (-1 no box shown, 0 box unchecked, 1 box checked). A video keeps
 * its thumbnail in bitmap.
 */
public class VideoMate {
    private String name;
    private String path;
    private long time;
    private int type;
    private int mode;
    private String camName;
    private String hostType;
    private int isCheckOrVisi = -1;
    private Bitmap bitmap;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getCamName() {
        return camName;
    }

    public void setCamName(String camName) {
        this.camName = camName;
    }

    public String getHostType() {
        return hostType;
    }

    public void setHostType(String hostType) {
        this.hostType = hostType;
    }

    public int getIsCheckOrVisi() {
        return isCheckOrVisi;
    }

    public void setIsCheckOrVisi(int isCheckOrVisi) {
        this.isCheckOrVisi = isCheckOrVisi;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
