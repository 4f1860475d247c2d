/*
 * Builds and sends camera control requests. Each helper serializes its parameters with an IoCtrl
 * or AVIOCTRLDEFs request builder, wraps the bytes in a CMD_Head together with the device id and a
 * fixed numeric command code, and passes the result to the given IpCamManager. The helpers only
 * send, so a read helper just requests the current value and the device's answer is handled
 * outside this class. The set helper and the read helper for the same feature use different
 * command codes.
 */
package com.belsato.own.box;

import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.tutk.IOTC.AVIOCTRLDEFs;

/**
 * @Description: 命令行管理,发送操作指令
 */
public class CmdManage {

    /**
     * 人体侦测 设置
     */
    public static void setHumanCmd(IpCamManager ipCamManager, String mDevId,boolean isOpen){
        // The boolean is sent as an int flag: true becomes 1 and false becomes 0.
        byte[] bytes = IoCtrl.SMsgAVIoctrlSetPersonDetectOnoffReq.createBuff(isOpen ? 1:0);
        // The second argument is 0 in every helper here. The command code must stay paired with
        // the payload builder on the line above, so change the two together.
        CMD_Head cmd = new CMD_Head(mDevId, 0, 1552, bytes);
        // Any result of sendCmd is ignored here.
        ipCamManager.sendCmd(cmd);
    }

    /**
     * 人体侦测 读取
     */
    public static void readHumanCmd(IpCamManager ipCamManager, String mDevId){
        byte[] bytes = IoCtrl.SMsgAVIoctrlGetPersonDetectOnoffReq.parseContent();
        CMD_Head cmd = new CMD_Head(mDevId, 0, 1544, bytes);
        ipCamManager.sendCmd(cmd);
    }
    /**
     *人体图框显示 设置
     */
    public static void setHumanBtCmd(IpCamManager ipCamManager, String mDevId,boolean isOpen){
        byte[] bytes = IoCtrl.SMsgAVIoctrlSetPersonOsdOnoffReq.createBuff(isOpen ?1:0);
        CMD_Head cmd = new CMD_Head(mDevId, 0, 1542, bytes);
        ipCamManager.sendCmd(cmd);
    }

    /**
     * 人体图框显示 读取
     */
    public static void readHumanBtCmd(IpCamManager ipCamManager, String mDevId){
        // This read builds its payload with createBuff(), while the detection reads use
        // parseContent(). Keep each builder matched with its own command code.
        byte[] bytes = IoCtrl.SMsgAVIoctrlGetPersonOsdOnoffReq.createBuff();
        CMD_Head cmd = new CMD_Head(mDevId, 0, 1540, bytes);
        ipCamManager.sendCmd(cmd);
    }

    /**
     * 人脸侦测 设置
     */
    public static void setFaceCmd(IpCamManager ipCamManager, String mDevId,boolean isOpen){
        // Same shape as setHumanCmd, but it uses the face-detection builder and its own command
        // code.
        byte[] bytes = IoCtrl.SMsgAVIoctrlSetFaceDetectOnoffReq.createBuff(isOpen ? 1:0);
        CMD_Head cmd = new CMD_Head(mDevId, 0, 1560, bytes);
        ipCamManager.sendCmd(cmd);
    }

    /**
     *人脸侦测 读取
     */
    public static void readFaceCmd(IpCamManager ipCamManager, String mDevId){
        byte[] bytes = IoCtrl.SMsgAVIoctrlGetFaceDetectOnoffReq.parseContent();
        CMD_Head cmd = new CMD_Head(mDevId, 0, 1558, bytes);
        ipCamManager.sendCmd(cmd);
    }

    /**
     * 人脸图框显示 设置
     */
    public static void setFaceBtCmd(IpCamManager ipCamManager, String mDevId,boolean isOpen){
        byte[] bytes = IoCtrl.SMsgAVIoctrlSetFaceOsdOnoffReq.createBuff(isOpen ?1:0);
        CMD_Head cmd = new CMD_Head(mDevId, 0, 1556, bytes);
        ipCamManager.sendCmd(cmd);
    }

    /**
     *人脸图框显示 读取
     */
    public static void readFaceBtCmd(IpCamManager ipCamManager, String mDevId){
        byte[] bytes = IoCtrl.SMsgAVIoctrlGetFaceOsdOnoffReq.createBuff();
        CMD_Head cmd = new CMD_Head(mDevId, 0, 1554, bytes);
        ipCamManager.sendCmd(cmd);
    }

    /**
     * 读取当前模式
     */
    public static void readCurModelCmd(IpCamManager ipCamManager, String mDevId){
        // The work mode comes back asynchronously from the device, not as a return value.
        byte[] bytes = IoCtrl.SMsgAVIoctrlGetBattryWorkModeReq.parseContent();
        CMD_Head cmd = new CMD_Head(mDevId, 0, 1536, bytes);
        ipCamManager.sendCmd(cmd);
    }
    /**
     * 设置当前模式
     */
    public static void setCurModelCmd(IpCamManager ipCamManager, String mDevId,int mode){
        // The mode is passed to the builder unchanged. No range check is done here.
        byte[] bytes = IoCtrl.SMsgAVIoctrlSetBattryWorkModeReq.createBuff(mode);
        CMD_Head cmd = new CMD_Head(mDevId, 0, 1538, bytes);
        ipCamManager.sendCmd(cmd);
    }

    /**
     * 重置
     */
    public static void resetCmd(IpCamManager ipCamManager, String mDevId, int value){
        // The reset payload comes from the AVIOCTRLDEFs definitions instead of IoCtrl. The value
        // is forwarded without any check.
        byte[] content = AVIOCTRLDEFs.SMsgAVIoctrlSetResetReq.parseContent(value);
        CMD_Head cmd = new CMD_Head(mDevId, 0, 33044, content);
        ipCamManager.sendCmd(cmd);
    }

}
