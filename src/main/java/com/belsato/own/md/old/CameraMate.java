/*
 * Holds the mutable state of one device, keyed by its did, in public fields with a few accessors.
 * Identity rests only on did: equals and hashCode ignore every other field, so sets and maps treat
 * two objects with the same did as one device. Sub-camera entries are appended to sCamerasList and
 * read back through getCamList.
 */
package com.belsato.own.md.old;

import com.belsato.own.box.IoCtrl;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CameraMate {
	private boolean isCheck;
	public String remoteId = "-1";
	public String bucketName = "";
	public String cloudstatus = "-2";
	public String platform = "ppcs";
	public static final int   DEV_DISCONNECT  = 0;
	public static final int   DEV_CONNECTING  = 1;
	public static final int   DEV_CONNECTED   = 2;
	public static final int   DEV_PWD_WRONG   = 3;
	public static final int   DEV_VERIFY_PWD  = 4;
	public static final int   DEV_OVER_NUMBER = 5;

	/**
	 * Fills pwd with "123" and name with "IPCAM", and leaves dev_type null.
	 */
	public CameraMate(String did)
	{
		this.did=did;
		this.pwd="123";
		this.name="IPCAM";
	}

	public CameraMate(String name, String did, String pwd, String dev_type)
	{
		this.did=did;
		this.pwd=pwd;
		this.name=name;
		this.dev_type=dev_type;
	}

	/**
	 * Same as the four-argument constructor, plus the isUpdateName flag.
	 */
	public CameraMate(String name, String did, String pwd, String dev_type,boolean isUpdateName)
	{
		this.did=did;
		this.pwd=pwd;
		this.name=name;
		this.dev_type=dev_type;
		this.isUpdateName=isUpdateName;
	}
	
	public String filename;
	public String path;
	/**
	 * The "" default only holds if no constructor assigns null, so equals and hashCode both allow
	 * a null did.
	 */
	public String did="";
	public String pwd="";
	public String name = "";
	public boolean isSupportMonthFlag = false;
	public boolean isSupportPlanFlag = false;
	public boolean isWrongPwd = false;
	public boolean isApMode = false;
	public boolean isShareDevice = false;
	public boolean isResetFlag = false;
	public boolean isRulerViewFlag = false;
	public boolean isCloudRecordFlag = false;
	public boolean isLEDTime = false;
	public boolean isLEDView = false;
	public boolean isMobPush = false;
	public int online  = 1;
	public boolean isUpdateName = false;

	public int ch = 0;
	public int flg_position;
	public int guard = -1;//布撤防
	public int flg_show_menu=0;
	public int quality=0; //清晰度
	public int phonestroetime=0;
	public int devstoretime=0;
	public int bps=0;
	public int fps=0;
	public int h=0;
	public int s=0;
	public int b=0;
	public int c=0;
	public String dev_type;
	public int envmode=0;
	public int led_temp=0;
	public int power=0;
	public int shareDeviceId=0;

	public int cloudswitch=1;

	public int access = 0; //展示

	public List<IoCtrl.SCamera> sCamerasList = new ArrayList<>();
	
	public boolean isCheck() {
		return isCheck;
	}

	public void setIsCheck(boolean check) {
		isCheck = check;
	}

	public String getRemoteId() {
		return remoteId;
	}

	/**
	 * This and setPlatform write the same field, so either setter is seen by getPlatForm and
	 * getPlatform.
	 */
	public void setPlatForm(String platForm) {
		this.platform = platForm;
	}

	public String getPlatForm() {
		return this.platform;
	}

	public int getFlg_position() {
		return flg_position;
	}

	public void setFlg_position(int flg_position) {
		this.flg_position = flg_position;
	}

	public void addCamera(IoCtrl.SCamera camera) {
		sCamerasList.add(camera);
	}

	/**
	 * Returns the live list, not a copy, so a caller's changes alter this object and clearCamList
	 * empties what callers hold.
	 */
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

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// The exact class must match, so a subclass instance never equals a CameraMate, even with
		// the same did.
		if (o == null || getClass() != o.getClass()) return false;
		CameraMate cameraMate = (CameraMate) o;
		return Objects.equals(did, cameraMate.did);
	}

	@Override
	public int hashCode() {
		// A null did hashes to 0, which matches equals treating two null dids as equal.
		return did != null ? did.hashCode() : 0;
	}
}
