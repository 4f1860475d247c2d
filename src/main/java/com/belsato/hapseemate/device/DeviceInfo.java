package com.belsato.hapseemate.device;

import com.belsato.hapseemate.util.ToastUtil;
import com.belsato.hapseemate.util.protocol.ChannelEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * A camera or host of the older screens: its id and password, and the state of its connection
 * (status and connectState: 0 offline, 1 connecting, 2 online, 3 wrong password).
 */
public class DeviceInfo {
    public long dbId;
    public String did;
    public String deviceId;
    public String uid;
    public String uuid;
    public String name;
    public String deviceName;
    public String username;
    public String password;
    public String deviceNo;
    public String model;
    /** The older screens' device type ("00" camera, "A1" host, "03" added camera, ...). */
    public String type;
    public int typeCode;
    public int channel;
    public int connectType;
    public int authMode;
    public int status;
    public int connectState;
    /** The older settings' host type ("A1", "B1", "00", "03", ...) and its temperatures (max, current). */
    public String hostType;
    public int maxTemp;
    public int curTemp;
    private boolean selected;
    private final List<ChannelEntry> channels = new ArrayList<>();
    private final List<ToastUtil.HostEntry> hostList = new ArrayList<>();

    /** The camera channels the host reported. */
    public List<ChannelEntry> getChannels() {
        return channels;
    }

    public void addChannel(ChannelEntry channel) {
        channels.add(channel);
    }

    public void clearChannels() {
        channels.clear();
    }

    /** The recording hosts of this device: the cameras on its channels (id, name), as the registry fills them. */
    public List<ToastUtil.HostEntry> getHostList() {
        return hostList;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
