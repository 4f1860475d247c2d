/*
 * Walks the sound-wave Wi-Fi set-up under Robolectric: the guide page starts the Wi-Fi page for a
 * result, and the Wi-Fi page checks the network name and key and then starts the sending page with
 * them in an SSID_PWD extra. Tests run the sending page either until its 120-second-scale wait
 * gives up with no camera answering, or, when a camera id was passed in, until it finishes, saves
 * a Device row and returns the id. Time moves through the main looper's clock in the idle helper.
 * send returns null when the page refused to move on, which the rules test checks together with
 * the toast shown.
 */
package com.belsato.hapseemate.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.belsato.hapseemate.R;
import com.belsato.own.app.GpApp;
import com.belsato.own.md.db.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Sound-wave set-up: the guide, the home Wi-Fi page with its rules, and the sending page with its result. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GpApp.class)
public class SoundWaveTest {

    /**
     * Moves the main looper's clock on by whole seconds, running every delayed post that falls
     * due.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Before
    public void setUp() {
        // Granted in setUp so the Wi-Fi page does not stop at a location permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static WifiAC wifiPage() {
        WaveHowAC how = Robolectric.buildActivity(WaveHowAC.class).setup().get();
        how.findViewById(R.id.acWaveHowNext).performClick();
        // The guide starts the Wi-Fi page for a result; the result code later travels back along
        // the same path.
        Intent next = shadowOf(how).getNextStartedActivityForResult().intent;
        assertEquals(WifiAC.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(WifiAC.class, next).setup().get();
    }

    private static Intent send(WifiAC wifi, String ssid, String key) {
        ((EditText) wifi.findViewById(R.id.acWifiAccount)).setText(ssid);
        ((EditText) wifi.findViewById(R.id.acWifiKey)).setText(key);
        wifi.findViewById(R.id.acWifiNext).performClick();
        ShadowActivity.IntentForResult next = shadowOf(wifi).getNextStartedActivityForResult();
        // No activity started means the page refused the input and stayed.
        return next == null ? null : next.intent;
    }

    @Test
    public void wifiIsSentBySoundUntilNoCameraAnswers() {
        WifiAC wifi = wifiPage();
        Intent sending = send(wifi, "Home", "secret1");
        assertEquals(WifiSetAC.class.getName(), sending.getComponent().getClassName());
        // Without a camera id the payload is "S", the name, a newline, then the key.
        assertEquals("SHome\nsecret1", sending.getStringExtra("SSID_PWD"));
        ActivityController<WifiSetAC> controller = Robolectric.buildActivity(WifiSetAC.class, sending).setup();
        WifiSetAC set = controller.get();
        assertEquals(View.VISIBLE, set.findViewById(R.id.acWifiSetRunningLayout).getVisibility());
        // 121 s of looper time passes the sending page's wait, so it switches from the running
        // layout to the fail layout.
        idle(121);
        assertEquals(View.GONE, set.findViewById(R.id.acWifiSetRunningLayout).getVisibility());
        assertEquals(View.VISIBLE, set.findViewById(R.id.acWifiSetFailLayout).getVisibility());
        set.findViewById(R.id.acWifiSetFailPic).performClick();
        assertTrue(set.isFinishing());
        controller.destroy();
        // Hands the sending page's result code back to the Wi-Fi page, which finishes and passes
        // on 99.
        shadowOf(wifi).receiveResult(sending, shadowOf(set).getResultCode(), null);
        assertTrue(wifi.isFinishing());
        assertEquals(99, shadowOf(wifi).getResultCode());
    }

    @Test
    public void knownCameraGetsItsChecksumAndIsSavedAndReturned() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), WifiAC.class).putExtra("_did", "WAVE-123456-ABCDE");
        Intent sending = send(Robolectric.buildActivity(WifiAC.class, start).setup().get(), "Home", "secret1");
        // With a camera id given, the payload gains a "411" prefix ahead of the same "S" form.
        assertEquals("411SHome\nsecret1", sending.getStringExtra("SSID_PWD"));
        ActivityController<WifiSetAC> controller = Robolectric.buildActivity(WifiSetAC.class, sending).setup();
        WifiSetAC set = controller.get();
        // Each round advances 1 s of looper time and sleeps 10 ms of real time, so the camera
        // answer on another thread can arrive; the limit is 300 rounds.
        for (int i = 0; i < 300 && !set.isFinishing(); i++) {
            idle(1);
            try { Thread.sleep(10); } catch (InterruptedException ignored) { }
        }
        assertTrue(set.isFinishing());
        controller.destroy();
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        assertEquals("WAVE-123456-ABCDE", shadowOf(set).getResultIntent().getStringExtra("did"));
        // The camera is saved as exactly one Device row.
        assertEquals(1, LitePal.where("device = ?", "WAVE-123456-ABCDE").find(Device.class).size());
    }

    @Test
    public void homeWifiRulesKeepThePage() {
        WifiAC wifi = wifiPage();
        // An empty name is refused with the wifi_is_null toast.
        assertNull(send(wifi, "", "secret1"));
        assertTrue(ShadowToast.showedCustomToast(wifi.getString(R.string.wifi_is_null), R.id.tv_toast_mesg));
        // A 34-character name is refused as too long.
        assertNull(send(wifi, "H123456789012345678901234567890123", "secret1"));
        assertTrue(ShadowToast.showedCustomToast(wifi.getString(R.string.ssid_is_overflow), R.id.tv_toast_mesg));
        // A key containing a space is refused as having a special character.
        assertNull(send(wifi, "Home", "sec ret"));
        assertTrue(ShadowToast.showedCustomToast(wifi.getString(R.string.check_pwd_contain_spec_char), R.id.tv_toast_mesg));
        // The "why" link opens WifiWhyAC.
        wifi.findViewById(R.id.acWifiWhy).performClick();
        assertEquals(WifiWhyAC.class.getName(), shadowOf(wifi).getNextStartedActivity().getComponent().getClassName());
    }
}
