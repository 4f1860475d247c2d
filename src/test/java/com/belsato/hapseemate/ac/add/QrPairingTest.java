/*
 * Exercises the QR way of adding a camera: AddProcessStepsActivity started with add_type 1 and
 * TitleType 1, then WifiConfigSetActivity. setUp starts the camera, signs in and grants location
 * for every test; wifiStep and wifiPage reach and fill the Wi-Fi page through ServerCase's click
 * and type helpers. The tests cover the path where the server reports the did for the entered
 * credentials, the checks on the Wi-Fi fields, the SSID refilled after a connectivity change, a
 * LAN search, and a camera that never comes online. There is no @After here, so the LAN search
 * test clears the shared camera list itself in a finally block.
 */
package com.belsato.hapseemate.ac.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ac.NetActivity;
import com.belsato.hapseemate.ac.ServerCase;
import com.belsato.hapseemate.ac.WifiConfigSetActivity;
import com.belsato.own.app.GpApp;
import com.belsato.own.app.OWN;
import com.belsato.own.md.mate.CameraMate;
import com.ixrelor.ipcam.lib.control.LanSearchData;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** QR pairing: home Wi-Fi entered (the page follows a network change), the QR page learns the did the camera reported, the config page waits for it online and binds it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GpApp.class)
public class QrPairingTest extends ServerCase {
    /**
     * The camera's did; the server is told to report it for the entered Wi-Fi, and the config page
     * is expected to bind it.
     */
    private static final String DID = "QRPA-123456-ABCDE";

    @Before
    public void setUp() throws Exception {
        startCamera(DID, "123");
        // Account 4 is signed in for every test; the first and last tests read the server's device
        // list for it.
        signIn(4, "qr@mail.example.com");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Starts the steps page in QR mode and clicks next, leaving the Wi-Fi page shown and empty;
     * the refill and LAN search tests begin here.
     */
    private static AddProcessStepsActivity wifiStep() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AddProcessStepsActivity.class);
        start.putExtra("deviceType", "01").putExtra("add_type", 1).putExtra("TitleType", 1);
        AddProcessStepsActivity steps = Robolectric.buildActivity(AddProcessStepsActivity.class, start).setup().get();
        click(steps, R.id.btn_next);
        return steps;
    }

    /**
     * Fills SSID and password, then clicks start; an empty SSID or a rejected password should stop
     * on a toast, as wifiFieldsAreCheckedBeforeTheQrIsShown checks.
     */
    private static AddProcessStepsActivity wifiPage(String ssid, String pwd) {
        AddProcessStepsActivity steps = wifiStep();
        type(steps, R.id.et_wifi_ssid, ssid);
        type(steps, R.id.et_wifi_pwd, pwd);
        click(steps, R.id.start_wifi_config);
        return steps;
    }

    @Test
    public void reportedCameraComesOnlineAndIsBound() throws Exception {
        // The map key joins SSID and password with "&", the same pair wifiPage enters below, so
        // the server reports DID for exactly this Wi-Fi.
        server.pairings.put("Home&secret1", Collections.singletonList(DID));
        AddProcessStepsActivity steps = wifiPage("Home", "secret1");
        // peek leaves the recorded start in place, so the get on the next line can still consume
        // it.
        awaitTicking(() -> shadowOf(steps).peekNextStartedActivityForResult() != null);
        Intent config = shadowOf(steps).getNextStartedActivityForResult().intent;
        assertEquals(WifiConfigSetActivity.class.getName(), config.getComponent().getClassName());
        // The QR page passes on the did it learned in the "did" extra.
        assertEquals(DID, config.getStringExtra("did"));

        ActivityController<WifiConfigSetActivity> controller = Robolectric.buildActivity(WifiConfigSetActivity.class, config).setup();
        WifiConfigSetActivity set = controller.get();
        // Waits until the config page finishes itself, after which its result and the server's
        // list are read.
        awaitTicking(set::isFinishing);
        controller.destroy();
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        assertEquals(DID, shadowOf(set).getResultIntent().getStringExtra("did"));
        // Exactly one device is bound, and it is the reported one.
        assertEquals(1, server.devices.size());
        assertEquals(DID, server.devices.get(0).did);
    }

    @Test
    public void wifiFieldsAreCheckedBeforeTheQrIsShown() throws Exception {
        // An empty SSID is rejected first with the wifi_is_null toast.
        AddProcessStepsActivity steps = wifiPage("", "secret1");
        assertTrue(ShadowToast.showedCustomToast(steps.getString(R.string.wifi_is_null), R.id.tv_toast_mesg));
        type(steps, R.id.et_wifi_ssid, "Home");
        // A password holding a non-ASCII letter, which the page is expected to reject with
        // check_pwd_contain_spec_char.
        type(steps, R.id.et_wifi_pwd, "cl\u00e9");
        click(steps, R.id.start_wifi_config);
        assertTrue(ShadowToast.showedCustomToast(steps.getString(R.string.check_pwd_contain_spec_char), R.id.tv_toast_mesg));
        // No bt_qr_next view means the QR page was never shown after either rejection.
        assertNull(steps.findViewById(R.id.bt_qr_next));
    }

    @Test
    public void joiningAnotherNetworkRefillsTheWifiPage() throws Exception {
        // EventBus.getDefault builds its instance lazily when the static field is null, so
        // clearing it makes the next call create a new one.
        Field bus = EventBus.class.getDeclaredField("defaultInstance"); // a fresh bus on this test's main looper
        bus.setAccessible(true);
        bus.set(null, null);
        AddProcessStepsActivity steps = wifiStep();
        // Only the reported SSID changes here; the receivers are told below.
        HotspotPairingTest.joinedTo("Garden");
        ConnectivityManager net = (ConnectivityManager) steps.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The receivers that query the active network see a connected Wi-Fi.
        shadowOf(net).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Robolectric's registered receivers are walked by hand, and each one listening for
        // CONNECTIVITY_ACTION is called directly with the steps activity as context.
        for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (registered.getIntentFilter().hasAction(ConnectivityManager.CONNECTIVITY_ACTION)) { // a phone hands the registering screen
                registered.getBroadcastReceiver().onReceive(steps, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            }
        }
        // Runs whatever the receiver posted to the main looper before the field is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The SSID field now holds the network just joined.
        assertEquals("Garden", ((TextView) steps.findViewById(R.id.et_wifi_ssid)).getText().toString());
    }

    @Test
    public void lanSearchOpensTheNetworkAddPageForTheNewCamera() {
        OWN.own().getCameras().add(new CameraMate("OLDC-123456-ABCDE", "123", "Porch"));
        try {
            AddProcessStepsActivity steps = wifiStep();
            List<Fragment> shown = steps.getSupportFragmentManager().getFragments();
            // The fragment added last is the QR Wi-Fi page; the cast fails if another page is on
            // top.
            QrConnectWifiFM fm = (QrConnectWifiFM) shown.get(shown.size() - 1);
            fm.onLanSearch(new ArrayList<>(Arrays.asList(new LanSearchData("NEWC-123456-ABCDE", "127.0.0.1", 32100),
                    new LanSearchData("OLDC-123456-ABCDE", "127.0.0.1", 32100))));
            shadowOf(Looper.getMainLooper()).idle();
            Intent net = shadowOf(steps).getNextStartedActivityForResult().intent;
            assertEquals(NetActivity.class.getName(), net.getComponent().getClassName());
            // The new camera's did goes to NetActivity in "_did", not the did already listed.
            assertEquals("NEWC-123456-ABCDE", net.getStringExtra("_did"));
        } finally {
            // No @After in this class, so the camera added above is removed here even when an
            // assertion fails.
            OWN.own().getCameras().clear();
        }
    }

    @Test
    public void cameraNeverOnlineEndsInFailure() throws Exception {
        // Opens the config page directly, without the QR step, with SSID and password in SSID_PWD
        // separated by a newline, and a did for which no camera was started.
        Intent config = new Intent(RuntimeEnvironment.getApplication(), WifiConfigSetActivity.class)
                .putExtra("SSID_PWD", "SHome\nsecret1").putExtra("deviceType", "01").putExtra("did", "GONE-123456-ABCDE");
        ActivityController<WifiConfigSetActivity> controller = Robolectric.buildActivity(WifiConfigSetActivity.class, config).setup();
        WifiConfigSetActivity set = controller.get();
        // After 119 seconds the page is still waiting, and 3 seconds later (122 in all) it has
        // finished, which places its giving up between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
        assertTrue(!set.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(set.isFinishing());
        controller.destroy();
        assertTrue(ShadowToast.showedCustomToast(set.getString(R.string.Configured_fail), R.id.tv_toast_mesg));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(set).getResultCode());
        // A camera that never came online is not bound to the account.
        assertTrue(server.devices.isEmpty());
    }
}
