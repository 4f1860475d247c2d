/*
 * Holds the state of one device entry: identity and credentials (did, pw, name, dev_type and
 * database id), many public flags and numeric settings that callers read and write directly, and a
 * list of IoCtrl.SCamera entries. The constructors fill only identity fields, and everything else
 * starts at its declared default. Equality and hashing rest on did alone, so entries with the same
 * did count as one device in sets, maps and list lookups.
 */
package com.belsato.own.md.mate;

import com.belsato.own.box.IoCtrl;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CameraMate {
    public static final int DEV_DISCONNECT = 0;//设备未连接
    public static final int DEV_CONNECTING = 1;//设备正在连接
    public static final int DEV_CONNECTED = 2;//设备连接成功
    public static final int DEV_PWD_WRONG = 3;//密码错误
    public static final int DEV_VERIFY_PWD = 4;//获取密码过程中
    public static final int DEV_OVER_NUMBER = 5;//超过同时连接设备的上限
    public int ch = 0;
    public String did = "";
    public String pw = "";
    public String name = "";
    public boolean isSupportMonthFlag = false;
    public boolean isSupportPlanFlag = false;
    public boolean isWrongPwd = false;
    public boolean isApMode = false;
    public boolean isShareDevice = false;
    public boolean isResetFlag = false;
    public boolean isRulerViewFlag = false;//获取ruler开关
    public boolean isCloudRecordFlag = false;
    public boolean isLEDTime = false;
    public boolean isLEDView = false;
    public boolean isMobPush = false;
    public boolean isChooseMsg = false;
    public boolean isChooseUpdate = false;
    public boolean isHasTf = false; //是否有TF卡
    public boolean isLockTypeFlag = false;
    /**
     * online, isHardTfcardState and cloudSwitch start at 1 and guard starts at -1, so a freshly
     * built object does not read as all zeros.
     */
    public int online = 1;
    public boolean isReordDownload = false;
    public int isHardTfcardState = 1;
    public int voltage = 0;
    public int guard = -1;
    public int phonestroetime = 0;
    public int devstoretime = 0;
    public int bps = 0;
    public int fps = 0;
    public int h = 0;
    public int s = 0;
    public int b = 0;
    public int c = 0;
    public int envmode = 0;
    public int led_temp = 0;
    public int power = 0;
    public int shareDeviceId = 0;
    public int shareMasterId = 0;
    public int nBattryLevel;
    public int bUsbCharging;
    public int cloudSwitch = 1;
    public int access = 0;
    /**
     * Defaults to "-1". getRemoteId returns it, but this class has no setter for it, so it changes
     * only through direct field writes.
     */
    public String remoteId = "-1";
    public String bucketName = "";
    public String cloudstatus = "";
    public boolean isNewBuild = false;//新旧版本判断
    public boolean isSendUpdateCmd = false;
    public String masterAccount;
    public String isAutoFee = "";
    public String alarm = "";
    public String dev_id = "";
    public String dev_type;
    /**
     * setPlatForm/getPlatForm and setPlatform/getPlatform both read and write this one field.
     */
    public String platform = "ppcs";//云平台
    public int id;//数据库id
    public int GGGGState = -100;//GG状态 -100默认
    public boolean isKCloudFlag = false;
    public boolean isSupportH265 = false;//是否支持H265
    public String iccid;
    public String SIM;
    public String appletId;
    public String versionBuild;
    public String url;
    public String path;
    public String filename;
    private boolean isCheck;

    /**
     * getCamList returns this same instance, not a copy. Changes made through it show up here, and
     * clearCamList empties the list any caller holds.
     */
    public List<IoCtrl.SCamera> sCamerasList = new ArrayList<>();


    /**
     * The constructors that take an id set the database id. The others leave id at 0.
     */
    public CameraMate(int id, String name, String did, String pw, String dev_type) {
        this.id = id;
        this.did = did;
        this.pw = pw;
        this.name = name;
        this.dev_type = dev_type;
    }

    public CameraMate(int id, String name, String did, String pw, String dev_type, boolean isShareDevice) {
        this.id = id;
        this.did = did;
        this.pw = pw;
        this.name = name;
        this.dev_type = dev_type;
        this.isShareDevice = isShareDevice;
    }

    public CameraMate(int id, String name, String did, String pw, String dev_type, boolean isShareDevice, String masterAccount) {
        this.id = id;
        this.did = did;
        this.pw = pw;
        this.name = name;
        this.dev_type = dev_type;
        this.isShareDevice = isShareDevice;
        this.masterAccount = masterAccount;
    }

    public CameraMate(String did, String pw, String name) {
        this.did = did;
        this.pw = pw;
        this.name = name;
    }

    public CameraMate(String did, String pw, String name, String dev_type) {
        this.did = did;
        this.pw = pw;
        this.name = name;
        this.dev_type = dev_type;
    }

    /**
     * Only did is supplied: pw defaults to "123" and name to "IPCAM", while id stays 0 and
     * dev_type stays null.
     */
    public CameraMate(String did) {
        this.did = did;
        this.pw = "123";
        this.name = "IPCAM";
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public void setPlatForm(String platform) {
        this.platform = platform;
    }

    public String getPlatForm() {
        return this.platform;
    }

    public void addCamera(IoCtrl.SCamera sCamera) {
        sCamerasList.add(sCamera);
    }

    public List<IoCtrl.SCamera> getCamList() {
        return sCamerasList;
    }

    public void clearCamList() {
        sCamerasList.clear();
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
    /**
     * Compares class and did only. Two entries with different id, pw or name but the same did are
     * equal, and two entries whose did is null are also equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CameraMate that = (CameraMate) o;
        return Objects.equals(did, that.did);
    }
    @Override
    public int hashCode() {
        return did != null ? did.hashCode() : 0;
    }
    public int getGGGGState(){
        return GGGGState;
    }
    public void setGGGGState(int state){
        GGGGState = state;
    }

}
