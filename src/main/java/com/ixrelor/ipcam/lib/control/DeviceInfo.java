/*
 * Plain data holder for a device's remote and local endpoints, version strings, error code and
 * mode.
 */
package com.ixrelor.ipcam.lib.control;

public class DeviceInfo {
    public String remoteip;
    public int remoteport;
    public String localip;
    public int localport;

    public String firmVersion;
    public String apiVersion;

    public int error;

    public int mode;
}
