/*
 * Static connection settings: two lists of three host names, and the port and key used with them.
 */
package com.ixrelor.ipcam.lib.util;

/**
 * 基本配置信息
 *
 */
public class Conments {

    public static final String[] WEAKUP_HOSTS = { "keep_alive_app1.host-a.example",
            "keep_alive_app2.host-a.example", "keep_alive_app3.host-a.example" };
    public static final String[] WEAKUP_HOSTS_NEW = { "alive1.host-b.example",
            "alive2.host-b.example", "alive3.host-b.example" };

    public static final int WEAKUP_PORT = 12305;
    public static final String WEAKUP_KEY = "YOUR_WEAKUP_KEY";

 }
