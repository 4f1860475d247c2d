// Stand-in for the ad SDK (com.renrotor.sdk) ad configuration: status and ad units.
package com.renrotor.sdk.dto;

import java.util.List;

public class AdInfo {
    private String status;
    private List<AdItem> adUnits;

    public String getStatus() {
        return status;
    }

    public List<AdItem> getAdUnits() {
        return adUnits;
    }
}
