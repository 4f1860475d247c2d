/*
 * Single-method callback, carrying no data, invoked through onNetOK.
 */
package com.ixrelor.ipcam.lib.control;

public interface NetOKInterFace {
    void onNetOK();
}
