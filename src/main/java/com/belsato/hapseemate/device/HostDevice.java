package com.belsato.hapseemate.device;

/**
 * A paid service bought for a device, as the server lists it.
 */
public class HostDevice {
    private int serviceId;
    private String transactionId;
    private String name;
    private String description;

    public int getServiceId() {
        return serviceId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
