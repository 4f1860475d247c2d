package com.belsato.hapseemate.device;

/**
 * A host of the user's account as the server lists it: its serial number and name.
 */
public class HostInfo {
    private String serialNumber;
    private String name;

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getName() {
        return name;
    }
}
