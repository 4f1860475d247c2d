package com.belsato.own.md.net;

/**
 * Device request body; sign is built from user name and password, and access 1 marks a shared
 * device that cannot be edited.
 */
public final class Dev {
    public String did;//did
    public String name;//设备名称
    public String pwd;//设备密码
    public String type;//设备类型
    public String sign;//签名用户名、密码的字符串
    public long time;//时间
    public int access;//0可以编辑，1不能编辑（分享的设备）
    public String masterId;//要分享设备id
    public String deviceId;//分享设备id
}
