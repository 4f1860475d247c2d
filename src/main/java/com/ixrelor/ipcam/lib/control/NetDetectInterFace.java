/*
 * Callback receiving a network status code through onNetChange.
 */
package com.ixrelor.ipcam.lib.control;

public interface NetDetectInterFace {
    void onNetChange(int netStatus);
}
