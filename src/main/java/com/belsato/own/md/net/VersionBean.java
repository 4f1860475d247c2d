/*
 * Pairs a verType string with a verList string, read and written through plain getters and setters
 * with no checks.
 */
package com.belsato.own.md.net;

public class VersionBean {
    private String verType;
    private String verList;

    public void setVerType(String verType) {
        this.verType = verType;
    }

    public String getVerType() {
        return verType;
    }

    public void setVerList(String verList) {
        this.verList = verList;
    }

    public String getVerList() {
        return verList;
    }

    /**
     * Both values are wrapped in quotes, so a null field prints as 'null'.
     */
    @Override
    public String toString() {
        return "VersionBean{" +
                "verType='" + verType + '\'' +
                ", verList='" + verList + '\'' +
                '}';
    }
}
