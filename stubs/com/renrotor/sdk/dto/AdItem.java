// Stand-in for the ad SDK (com.renrotor.sdk) ad unit configuration.
package com.renrotor.sdk.dto;

import java.util.List;

public class AdItem {
    private String adUnitId;
    private String type;
    private boolean enable;
    private boolean openLogs;
    private boolean fullScreen;
    private List<SourceVO> adSource;

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getType() {
        return type;
    }

    public boolean isEnable() {
        return enable;
    }

    public boolean isOpenLogs() {
        return openLogs;
    }

    public boolean getFullScreen() {
        return fullScreen;
    }

    public List<SourceVO> getAdSource() {
        return adSource;
    }
}
