/*
 * Declares five callbacks that a device list implementer receives: a menu tap with its position,
 * button and camera, a guard change by did, a cloud storage tap, a list refresh, and a reconnect
 * with a sync time and position.
 */
package com.belsato.own.inteface;

import android.widget.ImageButton;

import com.belsato.own.md.mate.CameraMate;

public interface DevOperationListener {
    void onMenuClickListener(int position,ImageButton ivMenu, CameraMate camera);
    void onGuardSwitchListener(final String did, final int guard);
    void onCloudStorageClick(final CameraMate camera);
    void reflashList();
    void onReconntionListener(String dLastSyncTime,int position);

}
