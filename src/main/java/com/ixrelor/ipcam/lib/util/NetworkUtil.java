/*
 * Two connectivity checks. One asks ConnectivityManager whether an active network is connected.
 * The other needs no Context and walks the network interfaces looking for one that is up and is
 * not loopback.
 */
package com.ixrelor.ipcam.lib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.NetworkInterface;
import java.util.Enumeration;

public class NetworkUtil {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without the connectivity service the answer is false rather than an exception.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when some interface other than loopback is up.
     */
    public static boolean isNetworkOnline() {
        try {
            Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();
            // A null enumeration, meaning no interfaces, counts as offline, and so does any
            // exception thrown while walking the interfaces.
            while (e != null && e.hasMoreElements()) {
                NetworkInterface ni = e.nextElement();
                if (ni.isUp() && !ni.isLoopback()) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }
}
