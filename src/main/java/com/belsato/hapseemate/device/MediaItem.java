/*
 * Holds one media entry's file path, name, time, type, an int title, a thumbnail bitmap and a
 * device id, plus two selection flags. It has no logic: each getter returns the field as the
 * matching setter last left it.
 */
package com.belsato.hapseemate.device;

import android.graphics.Bitmap;

/**
 * A photo or video on the phone or taken from a camera, as the older pickers and viewers list it.
 * state and checkState: 1 selected, 2 not selected.
 */
public class MediaItem {
    private String path;
    private String name;
    private long time;
    /**
     * Both flags start at 2, so a new item counts as not selected on both until a setter changes
     * it.
     */
    private int state = 2;
    private int checkState = 2;
    private int type;
    private int title;
    /**
     * The bitmap is kept in memory as given and stays null until setThumbnail is called.
     */
    private Bitmap thumbnail;
    private String did;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getCheckState() {
        return checkState;
    }

    public void setCheckState(int checkState) {
        this.checkState = checkState;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTitle() {
        return title;
    }

    public void setTitle(int title) {
        this.title = title;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }
}
