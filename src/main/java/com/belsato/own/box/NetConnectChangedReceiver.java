/*
 * Reacts to a broadcast by checking network availability. Only when connected, it logs whether the
 * link is Wi-Fi and posts an Opera.NetChangeWifi event on the event bus tied to the receiving
 * context.
 */
package com.belsato.own.box;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox;
import com.belsato.own.app.Opera;

public class NetConnectChangedReceiver extends BroadcastReceiver {

    public NetConnectChangedReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // A disconnected result is logged but posts nothing.
        boolean isConnected = CpNetUtil.getInstance().isNetworkAvailable(context);
        LogBox.v("----网络变化，isConnected判断：" + isConnected);
        if (isConnected) {
            LogBox.v("----网络变化，wifi判断：" + CpNetUtil.getInstance().isWifi(context));
            //发布消息出去
            EventBusBox.getDefault((Activity) context).post(new Opera.NetChangeWifi());
        }
    }
}
