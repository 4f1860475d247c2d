package com.belsato.hapseemate.model;

/**
 * A live-show reminder of the older screens: the show's picture, title and host, its room and
 * whether the reminder is on ("1") or off ("0").
 */
public class AlarmItem {
    public String type;
    public String imageUrl;
    public String title;
    public String content;
    public String roomId;
    public String state;

    public AlarmItem(String type, String imageUrl, String title, String content, String roomId, String state) {
        this.type = type;
        this.imageUrl = imageUrl;
        this.title = title;
        this.content = content;
        this.roomId = roomId;
        this.state = state;
    }
}
