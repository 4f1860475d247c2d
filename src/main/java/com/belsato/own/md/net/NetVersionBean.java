package com.belsato.own.md.net;

/**
 * A device firmware version entry: did, and version "1" when a newer one exists.
 */
public class NetVersionBean {
    private String did;
    private String version;

    public NetVersionBean() {
    }

    public NetVersionBean(String did, String version) {
        this.did = did;
        this.version = version;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
