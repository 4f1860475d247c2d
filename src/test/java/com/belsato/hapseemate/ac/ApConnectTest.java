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

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** AP add and the hotspot-mode page: joined to the camera's hotspot "HAP-<did>", the confirm hands the did on; any other network does not. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GpApp.class)
public class ApConnectTest {
    private static final String DID = "HOTS-123456-ABCDE";
    private ActivityController<? extends Activity> opened;

    private static void join(String ssid) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
    }

    private <T extends Activity> T joinedTo(Class<T> page, String ssid) {
        join(ssid);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), page);
        start.putExtra("deviceType", "14");
        opened = Robolectric.buildActivity(page, start).setup();
        return page.cast(opened.get());
    }

    @After
    public void tearDown() {
        opened.pause().stop().destroy(); // the page leaves the camera manager's listeners
    }

    private static void assertHandsOnTheDid(Activity connect) {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(connect.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(connect).getResultCode());
        Intent result = shadowOf(connect).getResultIntent();
        assertEquals(DID, result.getStringExtra("did"));
        assertEquals("123", result.getStringExtra("dev_pwd"));
        assertEquals("14", result.getStringExtra("type"));
    }

    @Test
    public void cameraHotspotGivesItsDid() {
        ConnectActivity connect = joinedTo(ConnectActivity.class, "HAP-" + DID);
        connect.findViewById(R.id.start_wifi_config).performClick();
        assertHandsOnTheDid(connect);
    }

    @Test
    public void homeNetworkStaysOnThePage() {
        ConnectActivity connect = joinedTo(ConnectActivity.class, "HomeNet");
        connect.findViewById(R.id.start_wifi_config).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!connect.isFinishing());
    }

    @Test
    public void hotspotModePageHandsOnTheDidOfTheJoinedHotspotOnly() {
        ConnectBelowActivity below = joinedTo(ConnectBelowActivity.class, "HomeNet");
        below.findViewById(R.id.btConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedCustomToast(below.getString(R.string.ap_wifi_tip), R.id.tv_toast_mesg));
        assertTrue(!below.isFinishing());
        join("HAP-" + DID);
        below.findViewById(R.id.btConfirm).performClick();
        assertHandsOnTheDid(below);
    }
}
