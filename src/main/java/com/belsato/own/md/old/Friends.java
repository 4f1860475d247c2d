/*
 * Describes one entry in a pinyin-indexed list: a country name, server code and country code, plus
 * a nickname, state, creation date and top/added flags. getTarget, isNeedToPinyin and
 * isShowSuspension hand countryname and the inverse of isTop to the BaseIndexPinyinBean base.
 * Parcelable support pairs writeToParcel with the Parcel constructor, which is reached through
 * CREATOR; both must handle the same fields in the same order.
 */
package com.belsato.own.md.old;

import android.os.Parcel;
import android.os.Parcelable;

import com.belsato.hapseemate.ui.old.index.BaseIndexPinyinBean;

import java.util.Date;

public class Friends extends BaseIndexPinyinBean implements Parcelable {




    public static final Creator<Friends> CREATOR = new Creator<Friends>() {
        @Override
        public Friends createFromParcel(Parcel in) {
            return new Friends(in);
        }

        @Override
        public Friends[] newArray(int size) {
            return new Friends[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them, since a mismatch would shift
     * every later value; friendNickName and createTime are outside this sequence and stay null.
     */
    protected Friends(Parcel in) {
        countryname = in.readString();
        servercode = in.readString();
        countrycode = in.readString();
        if (in.readByte() == 0) {
            state = null;
        } else {
            state = in.readInt();
        }
        isTop = in.readByte() != 0;
        isAdded = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(countryname);
        dest.writeString(servercode);
        dest.writeString(countrycode);
        // A nullable Integer cannot go straight to writeInt, so a flag byte comes first: state 3
        // is written as byte 1 then int 3, and null as a lone 0.
        if (state == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(state);
        }
        // Each boolean travels as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (isTop ? 1 : 0));
        dest.writeByte((byte) (isAdded ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }



    private boolean isTop;
    private boolean isAdded;



    public boolean isTop() {
        return isTop;
    }

    public Friends setTop(boolean top) {
        isTop = top;
        return this;
    }

    public boolean isAdded() {
        return isAdded;
    }

    public void setAdded(boolean added) {
        isAdded = added;
    }

    /**
     * A top entry answers false here and in isShowSuspension, and every other entry answers true.
     */
    @Override
    public boolean isNeedToPinyin() {
        return !isTop;
    }

    @Override
    public boolean isShowSuspension() {
        return !isTop;
    }

    private String friendNickName;

    private Integer state;

    private Date createTime;

    private String countryname;
    private String servercode;
    private String countrycode;

    public Friends(String friendNickName, Integer state) {
        this.friendNickName = friendNickName;
        this.state = state;
    }

    /**
     * Parameters come in the order countrycode, servercode, countryname, which is not the field or
     * parcel order.
     */
    public Friends(String countrycode, String servercode,String countryname) {
        this.countrycode = countrycode;
        this.servercode = servercode;
        this.countryname = countryname;
    }

    public String getFriendNickName() {
        return friendNickName;
    }

    public void setFriendNickName(String friendNickName) {
        // Trims surrounding whitespace, and keeps null as null instead of throwing.
        this.friendNickName = friendNickName == null ? null : friendNickName.trim();
    }

    public String getCountryname() {
        return countryname;
    }

    public void setCountryname(String countryname) {
        this.countryname = countryname == null ? null : countryname.trim();
    }

    public String getCountrycode() {
        return countrycode;
    }

    public String getServercode() {
        return servercode;
    }

    public void setCountrycode(String countrycode) {
        this.countrycode = countrycode == null ? null : countrycode.trim();;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    /**
     * countryname is the string given to the base class as the target, so an entry built with the
     * nickname constructor returns null here.
     */
    @Override
    public String getTarget() {
        return countryname;
    }

    @Override
    public String toString() {
        return "----Friends{" +
                "friendNickName='" + friendNickName + '\'' +
                ", state=" + state +
                ", createTime=" + createTime +
                ", isTop=" + isTop +
                ", isAdded=" + isAdded +
                ", countryname='" + countryname + '\'' +
                ", servercode='" + servercode + '\'' +
                ", countrycode='" + countrycode + '\'' +
                '}';
    }
}
