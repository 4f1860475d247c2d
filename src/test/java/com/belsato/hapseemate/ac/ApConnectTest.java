package com.belsato.hapseemate.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.belsato.hapseemate.R;
import com.belsato.own.app.GpApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

/** AP add: joined to the camera's hotspot "HAP-<did>", the confirm hands the did on; any other network does not. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GpApp.class)
public class ApConnectTest {
    private static final String DID = "HOTS-123456-ABCDE";

    private ConnectActivity joinedTo(String ssid) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ConnectActivity.class);
        start.putExtra("deviceType", "14");
        return Robolectric.buildActivity(ConnectActivity.class, start).setup().get();
    }

    @Test
    public void cameraHotspotGivesItsDid() {
        ConnectActivity connect = joinedTo("HAP-" + DID);
        connect.findViewById(R.id.start_wifi_config).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(connect.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(connect).getResultCode());
        Intent result = shadowOf(connect).getResultIntent();
        assertEquals(DID, result.getStringExtra("did"));
        assertEquals("123", result.getStringExtra("dev_pwd"));
        assertEquals("14", result.getStringExtra("type"));
    }

    @Test
    public void homeNetworkStaysOnThePage() {
        ConnectActivity connect = joinedTo("HomeNet");
        connect.findViewById(R.id.start_wifi_config).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!connect.isFinishing());
    }
}
