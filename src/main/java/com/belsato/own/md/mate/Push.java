/*
 * Public-field message holder. dsIndex and dsindex are separate fields, so each spelling of the
 * key lands in its own field.
 */
package com.belsato.own.md.mate;

public final class Push {
    public String did;//did
    public String dsIndex;
    public String dsindex;
    public String devType;
    public String mesg_type;//消息类型
    public String dev_type;//老版本设备类型
    public String dev_name;//老版本设备名称
    public String devName;//新版本设备名称
    public String sound;
}
