/*
 * Drives the hotspot way of adding a camera through AddProcessStepsActivity under Robolectric,
 * against the camera that setUp starts with the inherited startCamera and the server that
 * ServerCase exposes. Each test builds the steps activity, walks to its Wi-Fi page, sets which
 * network the phone reports as joined, then clicks on and checks which activity was started for a
 * result. Robolectric only records started activities, so the tests build ApConnectSetActivity
 * themselves from the captured intent and hand its result back with receiveResult. tearDown
 * empties the camera list held by OWN.own(), which outlives a single test.
 */
package com.belsato.hapseemate.ac.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ac.ApConnectSetActivity;
import com.belsato.hapseemate.ac.ServerCase;
import com.belsato.own.app.GpApp;
import com.belsato.own.app.OWN;
import com.belsato.own.md.mate.CameraMate;
import com.ixrelor.ipcam.lib.control.LanSearchData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Hotspot pairing: the home Wi-Fi entered, joined to the camera's hotspot, the camera gets the Wi-Fi and is added once it answers again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GpApp.class)
public class HotspotPairingTest extends ServerCase {
    /**
     * The camera's did; the first test joins a network named "HAP-" followed by it, which the
     * camera page takes as this camera's hotspot.
     */
    private static final String DID = "HOTP-123456-ABCDE";

    @Before
    public void setUp() throws Exception {
        startCamera(DID, "123");
        // Granted before any activity starts; on Android, reading the joined Wi-Fi's SSID needs
        // location permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        // OWN.own() is shared across tests, and the LAN search test adds a camera to it, so
        // clearing here keeps that camera out of later tests.
        OWN.own().getCameras().clear();
    }

    /**
     * Runs what is queued on the main looper first, so fragment transactions from the last click
     * are committed, then returns the view of the fragment added last. Without the idle, a click
     * that switches pages would still find the old page. An empty fragment list throws here.
     */
    private static View top(AddProcessStepsActivity steps) {
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> shown = steps.getSupportFragmentManager().getFragments();
        return shown.get(shown.size() - 1).getView();
    }

    /**
     * Only the connection info of the shadow WifiManager changes; no broadcast is sent.
     * QrPairingTest reuses this to set the joined network.
     */
    static void joinedTo(String ssid) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** The steps page at its last step: home Wi-Fi entered, camera page shown. */
    private static AddProcessStepsActivity cameraStep() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AddProcessStepsActivity.class)
                .putExtra("deviceType", "01").putExtra("TitleType", 0);
        AddProcessStepsActivity steps = Robolectric.buildActivity(AddProcessStepsActivity.class, start).setup().get();
        // The first page's next button leads to the Wi-Fi entry page, whose fields are filled
        // below.
        top(steps).findViewById(R.id.btn_next).performClick();
        View wifi = top(steps);
        ((EditText) wifi.findViewById(R.id.et_wifi_ssid)).setText("MyHome");
        ((EditText) wifi.findViewById(R.id.et_wifi_pwd)).setText("secret1");
        wifi.findViewById(R.id.start_wifi_config).performClick();
        return steps;
    }

    @Test
    public void cameraGetsTheHomeWifiAndIsAdded() throws Exception {
        // Signs in before the flow; the camera is expected to end up as the first device the
        // server lists.
        signIn(6, "hotspot@mail.example.com");
        AddProcessStepsActivity steps = cameraStep();
        // Joined after the Wi-Fi page is filled, under the hotspot name built from DID;
        // homeNetworkIsNotTheCameraHotspot shows that a plain home name is refused.
        joinedTo("HAP-" + DID);
        top(steps).findViewById(R.id.start_wifi_config).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivityForResult consumes the recorded start, so the intent is kept and
        // used both to build ApConnectSetActivity and to hand its result back.
        Intent set = shadowOf(steps).getNextStartedActivityForResult().intent;
        assertEquals(ApConnectSetActivity.class.getName(), set.getComponent().getClassName());
        ActivityController<ApConnectSetActivity> controller = Robolectric.buildActivity(ApConnectSetActivity.class, set).setup();
        ApConnectSetActivity ap = controller.get();
        // Waits until the setup page finishes itself; its result and the camera's Wi-Fi are read
        // only after that.
        awaitTicking(ap::isFinishing);
        controller.destroy();
        // The camera received the home SSID that cameraStep entered.
        assertEquals("MyHome", camera.device(DID).wifiSsid);
        assertEquals(Activity.RESULT_OK, shadowOf(ap).getResultCode());
        assertEquals(DID, shadowOf(ap).getResultIntent().getStringExtra("did"));
        assertEquals(DID, server.devices.get(0).did);
        // Hands the setup page's result back to the steps page as the system would; the steps page
        // is then expected to finish with the same did.
        shadowOf(steps).receiveResult(set, Activity.RESULT_OK, shadowOf(ap).getResultIntent());
        assertTrue(steps.isFinishing());
        assertEquals(DID, shadowOf(steps).getResultIntent().getStringExtra("did"));
    }

    @Test
    public void homeNetworkIsNotTheCameraHotspot() {
        AddProcessStepsActivity steps = cameraStep();
        // A network without the hotspot name: the page should show the ap_wifi_tip toast and start
        // nothing.
        joinedTo("MyHome");
        View page = top(steps);
        page.findViewById(R.id.start_wifi_config).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedCustomToast(steps.getString(R.string.ap_wifi_tip), R.id.tv_toast_mesg));
        // Null here means no activity was started for a result.
        assertNull(shadowOf(steps).getNextStartedActivityForResult());
        // The change button opens a dialog whose title the test expects to be
        // host_add_net_title_hint.
        page.findViewById(R.id.start_wifi_change).performClick();
        Dialog change = ShadowDialog.getLatestDialog();
        assertEquals(steps.getString(R.string.host_add_net_title_hint), ((TextView) change.findViewById(R.id.tv_net_connect_title)).getText().toString());
    }

    @Test
    public void cameraThatNeverAnswersEndsInFailure() {
        // Joined before the steps are built, under a hotspot name for a did that no started camera
        // has, so nothing answers there.
        joinedTo("HAP-GONE-123456-ABCDE");
        AddProcessStepsActivity steps = cameraStep();
        top(steps).findViewById(R.id.start_wifi_config).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent set = shadowOf(steps).getNextStartedActivityForResult().intent;
        ActivityController<ApConnectSetActivity> controller = Robolectric.buildActivity(ApConnectSetActivity.class, set).setup();
        ApConnectSetActivity ap = controller.get();
        // Moves the main looper's clock 91 seconds on with no camera answering; by then the page
        // is expected to have given up, with the AP_Configured_fail toast and RESULT_CANCELED.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(91));
        assertTrue(ap.isFinishing());
        controller.destroy();
        assertTrue(ShadowToast.showedCustomToast(ap.getString(R.string.AP_Configured_fail), R.id.tv_toast_mesg));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(ap).getResultCode());
    }

    @Test
    public void lanSearchOpensTheNetworkAddPageForTheNewCamera() {
        // A camera already in the user's list, which the LAN search below reports next to a new
        // one.
        OWN.own().getCameras().add(new CameraMate("OLDC-123456-ABCDE", "123", "Porch"));
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AddProcessStepsActivity.class)
                .putExtra("deviceType", "01").putExtra("TitleType", 0);
        AddProcessStepsActivity steps = Robolectric.buildActivity(AddProcessStepsActivity.class, start).setup().get();
        top(steps).findViewById(R.id.btn_next).performClick();
        // Called only for its idle, so the Wi-Fi fragment is attached before its instance is taken
        // from the fragment manager.
        top(steps);
        List<Fragment> shown = steps.getSupportFragmentManager().getFragments();
        ((HotspotConnectWifiFM) shown.get(shown.size() - 1)).onLanSearch(new ArrayList<>(Arrays.asList(
                new LanSearchData("NEWC-123456-ABCDE", "127.0.0.1", 32100), new LanSearchData("OLDC-123456-ABCDE", "127.0.0.1", 32100))));
        shadowOf(Looper.getMainLooper()).idle();
        // The started page is expected to carry the new camera's did in "_did", not the did
        // already listed.
        assertEquals("NEWC-123456-ABCDE", shadowOf(steps).getNextStartedActivityForResult().intent.getStringExtra("_did"));
    }
}
