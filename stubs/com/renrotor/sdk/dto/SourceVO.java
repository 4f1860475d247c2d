// Stand-in for the ad SDK (com.renrotor.sdk) ad source (network, id, price) of an ad unit.
package com.renrotor.sdk.dto;

public class SourceVO {
    private String id;
    private String source;
    private String price;
    private int index;

    public String getId() {
        return id;
    }

    public String getSource() {
        return source;
    }

    public String getPrice() {
        return price;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
