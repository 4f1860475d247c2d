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
import android.widget.ListView;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ac.add.QrPairingTest;
import com.belsato.own.app.GpApp;
import com.belsato.own.app.OWN;
import com.belsato.own.box.DataTransUtil;
import com.belsato.own.md.mate.CameraMate;
import com.bean.Base_P2P_Api_Data;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.p2p.pppp_api.PPCS_APIs;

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

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import camera.standin.StandInCamera;

/** AP add and the hotspot-mode page: joined to the camera's hotspot "HAP-<did>", the confirm hands the did on, any other network does not; the confirmed set-up logs in over the hotspot. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GpApp.class)
public class ApConnectTest {
    /**
     * The tests join the SSID "HAP-" + DID, and the confirm tests expect exactly this string back
     * in the result's did extra.
     */
    private static final String DID = "HOTS-123456-ABCDE";
    /**
     * Every controller open builds, so tearDown can pause, stop and destroy each one.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private StandInCamera camera;

    /**
     * Replaces the connection info the shadowed WifiManager reports, so a page that reads the
     * current SSID afterwards sees ssid; it can be called mid-test to switch networks under an
     * open page.
     */
    private static void join(String ssid) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
    }

    /**
     * Joins first, so the page sees that network from onCreate on, then opens it with deviceType
     * "14", the value the result's type extra is expected to carry.
     */
    private <T extends Activity> T joinedTo(Class<T> page, String ssid) {
        join(ssid);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), page);
        start.putExtra("deviceType", "14");
        return open(page, start);
    }

    private <T extends Activity> T open(Class<T> page, Intent start) {
        // setup() runs create, start, resume and visible, so the returned page is on screen and
        // its buttons can be clicked.
        ActivityController<T> controller = Robolectric.buildActivity(page, start).setup();
        opened.add(controller);
        return controller.get();
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> page : opened) page.pause().stop().destroy(); // pages leave the camera manager's listeners
        if (camera == null) return;
        IpCamManager.getInstance().disConnect(DID);
        IpCamManager.getInstance().removeApi(DID);
        OWN.own().getCameras().clear();
        System.clearProperty(PPCS_APIs.SERVER_PROPERTY);
        camera.stop();
    }

    private static void assertHandsOnTheDid(Activity connect) {
        // Runs the work the click posted on the main looper, so finish and setResult have happened
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(connect.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(connect).getResultCode());
        Intent result = shadowOf(connect).getResultIntent();
        assertEquals(DID, result.getStringExtra("did"));
        // "123" is the password the page is expected to hand on together with the did.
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
        // A network without the hotspot name: the confirm must leave the page open.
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
        // On the home network the confirm shows ap_wifi_tip in the app's custom toast layout and
        // keeps the page.
        assertTrue(ShadowToast.showedCustomToast(below.getString(R.string.ap_wifi_tip), R.id.tv_toast_mesg));
        assertTrue(!below.isFinishing());
        // The same page, not reopened, now sees the hotspot, so the second confirm shows the SSID
        // is read at click time.
        join("HAP-" + DID);
        below.findViewById(R.id.btConfirm).performClick();
        assertHandsOnTheDid(below);
    }

    @Test
    public void confirmedSetUpLogsInOverTheHotspotAndListsTheCameraNetworks() throws Exception {
        camera = new StandInCamera(0).addDevice(DID, "123").start();
        System.setProperty(PPCS_APIs.SERVER_PROPERTY, camera.address());
        join("HAP-" + DID);
        // A null intent starts the confirm dialog page with no extras.
        ApConnectDialogActivity confirm = open(ApConnectDialogActivity.class, null);
        confirm.findViewById(R.id.tv_right).performClick();
        // Opens the set-up page with the very intent the confirm's right button started.
        ApConncetActivity ap = open(ApConncetActivity.class, shadowOf(confirm).getNextStartedActivity());
        ap.findViewById(R.id.start_wifi_config).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The set-up page starts the Wi-Fi settings page for a result, carrying the camera's did
        // under "_did".
        Intent setting = shadowOf(ap).getNextStartedActivityForResult().intent;
        assertEquals(DID, setting.getStringExtra("_did"));
        ListView list = open(WifiSettingActivity.class, setting).findViewById(R.id.lv_wifi);
        QrPairingTest.await(() -> list.getAdapter().getCount() == 3);
        // After the login the host entry for the did holds the password that was used.
        assertEquals("123", OWN.own().getHost(DID).pw);
    }

    @Test
    public void hotspotLoginSetsTheCameraClockInThePhonesZone() throws Exception {
        // Saves the default zone so finally can put it back for the tests that follow.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            camera = new StandInCamera(0).addDevice(DID, "123").start();
            System.setProperty(PPCS_APIs.SERVER_PROPERTY, camera.address());
            CameraMate mate = new CameraMate(-1, "IPC", DID, "123", "14");
            // Marks the camera as reached over its hotspot, the case this test is about.
            mate.isApMode = true;
            OWN.own().getCameras().add(mate);
            joinedTo(ConnectActivity.class, "HAP-" + DID);
            IpCamManager.getInstance().initP2PApi(DID, new Base_P2P_Api_Data());
            IpCamManager.getInstance().connect(DID, "123");
            ServerCase.awaitTicking(() -> camera.device(DID).received.containsKey(1139));
            assertEquals(9, DataTransUtil.byteArrayToInt_Little(camera.device(DID).received.get(1139), 8));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void hotspotKeepsTheOtherCamerasPassword() {
        // The hotspot page is joined to this DID's hotspot while a second camera with its own
        // password is put first in the list.
        ApConncetActivity ap = joinedTo(ApConncetActivity.class, "HAP-" + DID);
        CameraMate other = new CameraMate(-1, "IPC", "OTHR-123456-ABCDE", "secret", "14");
        OWN.own().getCameras().add(0, other);
        try {
            // A network change on the page must leave the other camera's password as it was.
            ap.onNetChange(0);
            assertEquals("secret", other.pw);
        } finally {
            // Removed in finally so the shared camera list is clean even when the assert fails.
            OWN.own().getCameras().remove(other);
        }
    }
}
