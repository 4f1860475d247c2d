/*
 * Holds three strings for one entry: tslt, ts and playUri. CloudTsDataBean keeps a list of these
 * entries, and none of the setters check their input.
 */
package com.belsato.own.md.net;

public class CloudTsBean {
    private String tslt;
    private String ts;
    private String playUri;

    public void setTslt(String tslt) {
        this.tslt = tslt;
    }

    public String getTslt() {
        return tslt;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public String getTs() {
        return ts;
    }

    public String getPlayUri() {
        return playUri;
    }

    public void setPlayUri(String playUri) {
        this.playUri = playUri;
    }

    /**
     * Each value is wrapped in quotes, so a null field prints as 'null' inside the quotes.
     */
    @Override
    public String toString() {
        return "CloudTsBean{" +
                "tslt='" + tslt + '\'' +
                ", ts='" + ts + '\'' +
                ", playUri='" + playUri + '\'' +
                '}';
    }
}
