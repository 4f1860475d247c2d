/*
 * Holds the settings of one sensor: type, ID and name bytes, signal, battery, on/off switch and
 * sensitivity, plus its links to a camera preset, a smart socket and an alarm. Every field except
 * type is public, so callers may use either the fields or the matching accessors. The byte-array
 * fields start as zero-filled buffers of fixed length.
 */
package com.belsato.own.md.old;

import java.util.Arrays;

public class SensorBaseBean {

    private int type;//设备类型
    /**
     * szDevID starts as 12 bytes, and szDevName, LinkSocket and LinkAlarm as 20 each; the setters
     * replace the array reference without checking its length.
     */
    public byte[] szDevID = new byte[12]; //传感器 id
    public byte[] szDevName = new byte[20]; //传感器名称
    public int Signal;//信号
    public int Battery;//电池

    public int SensorSwitch;//传感器切换 0 off ,1 on

    public int LinkCamera;//联动摄像头      摄像头序列号  1-11
    public int CamPreset;//摄像头预置点    1-8
    public byte[] LinkSocket = new byte[20];//联动智能插座       插座序列号
    public int SocketActivated;/////0(取消联动) 01（激活联动）
    public byte[] LinkAlarm = new byte[20]; //联动警报器       警报器序列号

    public int sensitivity; //1 high 2 Mid 3 low

    public int getSensitivity() {
        return sensitivity;
    }

    /**
     * No setter checks the ranges noted on the fields; any int is stored as given.
     */
    public void setSensitivity(int sensitivity) {
        this.sensitivity = sensitivity;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The array getters return the stored array itself, so writing into it changes this bean.
     */
    public byte[] getSzDevID() {
        return szDevID;
    }

    public void setSzDevID(byte[] szDevID) {
        this.szDevID = szDevID;
    }

    public byte[] getSzDevName() {
        return szDevName;
    }

    public void setSzDevName(byte[] szDevName) {
        this.szDevName = szDevName;
    }

    public int getSignal() {
        return Signal;
    }

    public void setSignal(int signal) {
        Signal = signal;
    }

    public int getBattery() {
        return Battery;
    }

    public void setBattery(int battery) {
        Battery = battery;
    }

    public int getSensorSwitch() {
        return SensorSwitch;
    }

    public void setSensorSwitch(int sensorSwitch) {
        SensorSwitch = sensorSwitch;
    }

    public int getLinkCamera() {
        return LinkCamera;
    }

    public void setLinkCamera(int linkCamera) {
        LinkCamera = linkCamera;
    }

    public int getCamPreset() {
        return CamPreset;
    }

    public void setCamPreset(int camPreset) {
        CamPreset = camPreset;
    }

    public byte[] getLinkSocket() {
        return LinkSocket;
    }

    public void setLinkSocket(byte[] linkSocket) {
        LinkSocket = linkSocket;
    }

    public int getSocketActivated() {
        return SocketActivated;
    }

    public void setSocketActivated(int socketActivated) {
        SocketActivated = socketActivated;
    }

    public byte[] getLinkAlarm() {
        return LinkAlarm;
    }

    public void setLinkAlarm(byte[] linkAlarm) {
        LinkAlarm = linkAlarm;
    }

    /**
     * Arrays.toString prints each byte array as a list of numbers, so a fresh szDevID shows as
     * twelve zeros, [0, 0, ..., 0], not as text.
     */
    @Override
    public String toString() {
        return "SensorBaseBean{" +
                "type=" + type +
                ", szDevID=" + Arrays.toString(szDevID) +
                ", szDevName=" + Arrays.toString(szDevName) +
                ", Signal=" + Signal +
                ", Battery=" + Battery +
                ", SensorSwitch=" + SensorSwitch +
                ", LinkCamera=" + LinkCamera +
                ", CamPreset=" + CamPreset +
                ", LinkSocket=" + Arrays.toString(LinkSocket) +
                ", SocketActivated=" + SocketActivated +
                ", LinkAlarm=" + Arrays.toString(LinkAlarm) +
                ", sensitivity=" + sensitivity +
                '}';
    }
}
