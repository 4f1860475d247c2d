package com.belsato.hapseemate.util;

/**
 * A camera found on the local network: its id, address and port.
 */
public class CameraHolder {
    public String uuid;
    public String ip;
    public int port;
}
