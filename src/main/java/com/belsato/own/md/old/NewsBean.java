/*
 * Plain data holder for one message-list entry: device id and name, channel name and index, event
 * type, image path, and message time and date, all as given. It also carries list UI state:
 * isCheck (read through get/setIsCheckOrVisi), a public type field with its own accessors, and an
 * isChoose flag. No logic runs beyond getters, setters and toString.
 */
package com.belsato.own.md.old;

public class NewsBean {
    private String id;
    private String did;
    private String dname;
    private String dsname;//通道名称
    private int etype;
    private int dsIndex;
    private String imgPath;
    private String msgTime;
    private String msgDate;
    /**
     * Kept as a String rather than a boolean, so callers compare its text.
     */
    private String isShareDevice;
    private String suitState;

    /**
     * Starts at -1, the same value as TYPE_GONE; the constructor overwrites it with the caller's
     * value.
     */
    private int isCheck = -1;  //是否被check,是否显示
    public static final int TYPE_GONE = -1;
    public static final int TYPE_VISIBLE = 0;
    public static final int TYPE_CHOOSE = 1;
    /**
     * Public and also reachable through get/setType; with no initializer it starts at 0, the value
     * of TYPE_VISIBLE.
     */
    public int type;
    private boolean isChoose;

    public NewsBean() {
    }

    /**
     * Sets every field except type and isChoose, which keep their defaults of 0 and false.
     */
    public NewsBean(String id, String did, String dname, String dsname, int etype, int dsIndex, String imgPath, String msgTime, String msgDate, String isShareDevice, String suitState, int isCheck) {
        this.id = id;
        this.did = did;
        this.dname = dname;
        this.dsname = dsname;
        this.etype = etype;
        this.dsIndex = dsIndex;
        this.imgPath = imgPath;
        this.msgTime = msgTime;
        this.msgDate = msgDate;
        this.isShareDevice = isShareDevice;
        this.suitState = suitState;
        this.isCheck = isCheck;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getDid() {
        return did;

    }

    public void setDname(String dname) {
        this.dname = dname;
    }

    public String getDname() {
        return dname;
    }

    public void setDsname(String dsname) {
        this.dsname = dsname;
    }

    public String getDsname() {
        return dsname;
    }

    public void setEtype(int etype) {
        this.etype = etype;
    }

    public int getEtype() {
        return etype;
    }

    public void setDsIndex(int dsIndex) {
        this.dsIndex = dsIndex;
    }

    public int getDsIndex() {
        return dsIndex;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public void setMsgDate(String msgDate) {
        this.msgDate = msgDate;
    }

    public String getMsgDate() {
        return msgDate;
    }

    /**
     * Accessor names differ from the field; this and setIsCheckOrVisi read and write isCheck.
     */
    public int getIsCheckOrVisi() {
        return isCheck;
    }

    public void setIsCheckOrVisi(int isCheck) {
        this.isCheck = isCheck;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isChoose() {
        return isChoose;
    }

    public void setChoose(boolean isChoose) {
        this.isChoose = isChoose;
    }


    public String getIsShareDevice() {
        return isShareDevice;
    }

    public void setIsShareDevice(String isShareDevice) {
        this.isShareDevice = isShareDevice;
    }

    public String getSuitState() {
        return suitState;
    }

    public void setSuitState(String suitState) {
        this.suitState = suitState;
    }

    /**
     * Prints all fields, UI state included, for logging.
     */
    @Override
    public String toString() {
        return "NewsBean{" +
                "isCheck=" + isCheck +
                ", isChoose=" + isChoose +
                ", id='" + id + '\'' +
                ", did='" + did + '\'' +
                ", dname='" + dname + '\'' +
                ", dsname='" + dsname + '\'' +
                ", etype=" + etype +
                ", dsIndex=" + dsIndex +
                ", imgPath='" + imgPath + '\'' +
                ", msgTime='" + msgTime + '\'' +
                ", msgDate='" + msgDate + '\'' +
                ", isShareDevice='" + isShareDevice + '\'' +
                ", suitState='" + suitState + '\'' +
                ", type=" + type +
                '}';
    }
}
