/*
 * Holds one service plan's details (id, name, mark, description, left, message id and text,
 * validity, price and service type) plus a selection flag, each with a plain getter and setter.
 */
package com.belsato.own.md.old;

public class MoreServiceDetailBean  {

    //"id":1,"name":"Free","mark":"","des":"Free Trial","left":30,"mesgid":1,"mesg":"Free Trial 30 days","vilidetime":"30Day"
    private int id;
    private String name;
    private String mark;
    private String des;
    /**
     * left holds a number such as 30 in the sample above, while vilidetime keeps its text form,
     * such as "30Day", unparsed.
     */
    private int left;
    private int mesgid;
    private String mesg;
    private String vilidetime;
    private int price;
    private String servicetype;

    /**
     * The selection flag is public, so code can read or write it directly as well as through
     * isCheck and setIsCheck; it is not among the plan fields in the sample record.
     */
    public boolean isCheck;

    public boolean isCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean check) {
        isCheck = check;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getMark() {
        return mark;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getDes() {
        return des;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getLeft() {
        return left;
    }

    public void setMesgid(int mesgid) {
        this.mesgid = mesgid;
    }

    public int getMesgid() {
        return mesgid;
    }

    public void setMesg(String mesg) {
        this.mesg = mesg;
    }

    public String getMesg() {
        return mesg;
    }

    public void setVilidetime(String vilidetime) {
        this.vilidetime = vilidetime;
    }

    public String getVilidetime() {
        return vilidetime;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getPrice() {
        return price;
    }

    public String getServicetype() {
        return servicetype;
    }

    public void setServicetype(String servicetype) {
        this.servicetype = servicetype;
    }
}
