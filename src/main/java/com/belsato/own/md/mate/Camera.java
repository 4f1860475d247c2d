/*
 * Public-field record for one camera. CameraBag.onMates fills it from JSON through fastjson, which
 * matches keys to these field names.
 */
package com.belsato.own.md.mate;

public final class Camera {
    /**
     * The boxed Integer and Boolean fields stay null when the source JSON leaves them out, so
     * check them before unboxing.
     */
    public Integer id;
    public String uid;
    public String pwd;
    public String name;
    public String type;
    public String url;
    public String SIM;
    public String iccid;
    public String alarm;
    public String masterAccount;
    public Integer masterId;
    public String isAutoFee;
    public String suitState;
    public String suitMsg;

    public Integer recordSwitch;

    public Integer shareAccess;

    public String bucketName;
    public Boolean isShareDevice;

    public String appletId;
    public Integer shareDeviceId;

}
