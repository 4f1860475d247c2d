/*
 * Holds one event row: a fixed id and user name plus a changeable time, device id, event type and
 * checkbox state flag, all first set through the constructor.
 */
package com.belsato.own.md.old;

public class EventBaseBean {

    public static final int TYPE_VISIBLE = 0;
    public static final int TYPE_GONE = -1;
    public static final int TYPE_CHOOSE = 1;


    private String time;//事件发生的开始时改
    private String did;//设备ID
    private final String name;//用户名
    private int event_type;//事件类型
    private int isCheck;

    private final long event_id;

    /**
     * Arguments are stored as given, with no null or range check; event_id and name cannot change
     * afterwards.
     */
    public EventBaseBean(long event_id, String name, String did, int event_type, String time, int isCheck) {
        this.event_id = event_id;
        this.time = time;
        this.did = did;
        this.name = name;
        this.event_type = event_type;
        this.isCheck = isCheck;
    }

    /*设置checkbox是否可见及是否选中*/
    public int getIsCheckOrVisi() {
        return isCheck;
    }

    public void setIsCheckOrVisi(int isCheck) {
        this.isCheck = isCheck;
    }

    public String getTime() {
        return time;
    }

    /**
     * Accessor names differ from field names: getID returns event_id, and getContent and
     * setContent below read and write event_type.
     */
    public long getID() {
        return event_id;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDid() {
        return did;
    }

    public String getName() {
        return name;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public int getContent() {
        return event_type;
    }

    public void setContent(int content) {
        this.event_type = content;
    }
}
