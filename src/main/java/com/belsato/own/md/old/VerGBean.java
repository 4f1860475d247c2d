package com.belsato.own.md.old;

/**
 * One cached firmware version answer: the device did and its version flag.
 */
public class VerGBean {
    private String did;
    private String version;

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
