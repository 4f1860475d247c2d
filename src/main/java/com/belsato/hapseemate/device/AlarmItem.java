package com.belsato.hapseemate.device;

/**
 * A subscribed live show of the older screens: picture, host name, number of viewers, stream
 * address and whether it is live now ("1") or not ("0").
 */
public class AlarmItem {
    public String imageUrl;
    public String name;
    public int viewers;
    public String streamUrl;
    public String state;

    public AlarmItem(String imageUrl, String name, int viewers, String streamUrl, String state) {
        this.imageUrl = imageUrl;
        this.name = name;
        this.viewers = viewers;
        this.streamUrl = streamUrl;
        this.state = state;
    }
}
