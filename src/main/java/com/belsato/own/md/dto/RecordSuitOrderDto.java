/*
 * Plain holder for one cloud storage order: each private field is set and read only through its
 * matching accessor, with no checks or conversion.
 */
package com.belsato.own.md.dto;

/**
 * A cloud storage order: state 1 paid, 0 unpaid.
 */
public class RecordSuitOrderDto {
    /**
     * A primitive int, so an order whose state is never set reads 0, the unpaid value.
     */
    private int state;
    /**
     * The price is kept as text and never parsed here.
     */
    private String price;
    private String orderNo;
    private String retain1;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getRetain1() {
        return retain1;
    }

    public void setRetain1(String retain1) {
        this.retain1 = retain1;
    }
}
