/*
 * Tracks connectivity changes for an activity and turns each one into two outputs: a numeric code
 * passed to IpCamManager.test and an Opera.NetBox event posted on the activity's EventBusBox.
 * onListener must run first, because it stores the activity that both nested classes read through
 * the shared ac field, and it registers NetChangeReceiver for the connectivity broadcast.
 * onDestroy unregisters that receiver. NetCallbackImpl maps NetworkCallback updates to the same
 * pair of outputs.
 */
package com.belsato.own.box

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox
import com.belsato.own.app.Opera
import com.ixrelor.ipcam.lib.control.IpCamManager

object NetBox {

    /**
     * Both nested classes use this activity for the event bus and the connectivity service, and
     * each onListener call replaces it.
     */
    private lateinit var ac: Activity
    private lateinit var receiver: BroadcastReceiver

    /**
     * These are the codes carried by Opera.NetBox events, while test() gets its own scale from 0
     * to 3.
     */
    const val UNUSE = -1
    const val NONE = 0
    const val WIFI = 1
    const val MOBILE = 2
    var status = UNUSE

    @JvmStatic
    fun onListener(ac: Activity) {
        if (ac.isFinishing) return
        // On the first call ac and receiver are not set yet, so this access throws and the empty
        // catch moves on. Later calls remove the receiver from the previous activity before
        // switching.
        try {
            // 清理原来的
            this.ac.unregisterReceiver(receiver)
        } catch (e: Exception) {
        }
        this.ac = ac
        try {
            // 重新监听 兼容性处理
            receiver = NetChangeReceiver()
            val mFilter = IntentFilter()
            mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
            ac.registerReceiver(receiver, mFilter)
        } catch (e: Exception) {

        }
    }

    @JvmStatic
    fun onDestroy(ac: Activity) {
        try {
            // This throws if receiver was never set or was registered with another activity, and
            // the exception is ignored.
            ac.unregisterReceiver(receiver)
        } catch (e: Exception) {

        }
    }


    class NetCallbackImpl : ConnectivityManager.NetworkCallback() {

        override fun onLost(network: Network) {
            super.onLost(network)
            EventBusBox.getDefault(ac).post(Opera.NetBox(NetBox.NONE))
            IpCamManager.getInstance()?.test(3)
        }

        override fun onCapabilitiesChanged(
            network: Network,
            networkCapabilities: NetworkCapabilities
        ) {
            super.onCapabilitiesChanged(network, networkCapabilities)
            // Networks that are not yet validated post nothing. A validated Wi-Fi network posts
            // WIFI with test(0), ethernet posts MOBILE with test(1), and any other transport posts
            // MOBILE with test(2).
            if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                val isWiFi = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                if (isWiFi) {
                    EventBusBox.getDefault(ac).post(Opera.NetBox(NetBox.WIFI))
                    IpCamManager.getInstance()?.test(0)
                } else {
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        EventBusBox.getDefault(ac).post(Opera.NetBox(NetBox.MOBILE))
                        IpCamManager.getInstance()?.test(1)
                    } else {
                        EventBusBox.getDefault(ac).post(Opera.NetBox(NetBox.MOBILE))
                        IpCamManager.getInstance()?.test(2)
                    }

                }
            }

        }
    }

    class NetChangeReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            // Connectivity is queried through the stored activity rather than the broadcast
            // context, so onListener must have run.
            if ("android.net.conn.CONNECTIVITY_CHANGE" == intent.action) {
                //获取联网状态的NetworkInfo对象
                val info =
                    (ac.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
                //获取不到网络的情况下，info是 null。
                // 如果存在，并且如果可以建立连接并且可以使用网络，则为true；否则为false。
                val net_type: Int
                if (info != null && info.isAvailable) {
                    val name = info.type
                    if (name == ConnectivityManager.TYPE_WIFI) {
                        //WiFi网络
                        net_type = 0
                    } else if (name == ConnectivityManager.TYPE_ETHERNET) {
                        //有线网络
                        net_type = 1
                    } else if (name == ConnectivityManager.TYPE_MOBILE) {
                        //移动数据
                        net_type = 2
                    } else {
                        net_type = 3
                    }
                } else {
                    // 当前无网络
                    net_type = 3
                }
                IpCamManager.getInstance()?.test(net_type)
                // test() gets the raw code while the event folds it down: ethernet (1) posts WIFI,
                // mobile (2) posts MOBILE, and 3 posts NONE.
                EventBusBox.getDefault(ac)
                    .post(
                        Opera.NetBox(
                            when (net_type) {
                                0, 1 -> WIFI
                                2 -> MOBILE
                                else -> NONE
                            }
                        )
                    )
            }
        }
    }
}
