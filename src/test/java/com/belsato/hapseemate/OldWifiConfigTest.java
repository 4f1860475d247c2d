/*
 * Runs three older Wi-Fi set-up routes against a camera and connection manager from OldCameraCase.
 * The routes are LAN SmartConfig, AP mode and WifiConfigOne's sound-based sending. The camera,
 * manager, DID, PW, start and open members all come from that superclass. Waits reuse
 * OldShopTest.waitFor, which idles the main looper while polling. Each test follows one route from
 * the first page to the activity it starts or the result it returns.
 */
package com.belsato.hapseemate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.belsato.hapseemate.activity.ApConnectSetActivity;
import com.belsato.hapseemate.activity.WifiConfigSetActivity;
import com.belsato.hapseemate.registry.DeviceRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The older Wi-Fi set-up pages against the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OldWifiConfigTest extends OldCameraCase {

    @Test
    public void smartConfigFindsTheNewCameraOnTheLan() throws Exception {
        // The device is registered with the camera before the page starts, so the LAN search has
        // something to find.
        camera.addDevice("OLDN-123456-ABCDE", PW);
        SmartConfigActivity page = start(SmartConfigActivity.class, new Intent());
        ((EditText) page.findViewById(R.id.wifi_ssid)).setText("Home");
        EditText pwd = page.findViewById(R.id.wifi_pwd);
        pwd.setText("secret12");
        shadowOf(page).setCurrentFocus(pwd); // the typing left the focus there
        page.findViewById(R.id.start_config).performClick();
        // peek leaves the queued start in place, so the get on the next line still finds it.
        OldShopTest.waitFor(() -> shadowOf(page).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult add = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(com.belsato.hapseemate.ac.AddDeviceActivity.class.getName(), add.intent.getComponent().getClassName());
        assertEquals(1, add.requestCode);
        // The password field is expected to be empty once the add-device page has been requested.
        assertEquals("", pwd.getText().toString());
    }

    @Test
    public void apModeSendsTheWifiAndWaitsForTheCameraOnline() throws Exception {
        WifiSettingActivity wifi = start(WifiSettingActivity.class, open(WifiSettingActivity.class).putExtra("_ap", true));
        ListView networks = wifi.findViewById(R.id.lv_wifi);
        // The network list fills asynchronously, so the test waits for its three entries before
        // clicking.
        OldShopTest.waitFor(() -> networks.getAdapter().getCount() == 3);
        // Position 1 is the entry whose name the camera later stores as its SSID, "Office".
        networks.performItemClick(null, 1, 1);
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.et_input_some)).setText("secret12");
        ask.findViewById(R.id.tv_right).performClick();
        // The start for result marks the moment the SSID has been sent; only then is the camera's
        // stored wifiSsid compared.
        OldShopTest.waitFor(() -> shadowOf(wifi).peekNextStartedActivityForResult() != null);
        assertEquals("Office", camera.device(DID).wifiSsid);
        ShadowActivity.IntentForResult next = shadowOf(wifi).getNextStartedActivityForResult();
        assertEquals(3, next.requestCode);

        ApConnectSetActivity waiting = start(ApConnectSetActivity.class, next.intent);
        DeviceRegistry.getDevice(DID).dbId = -1; // not saved yet
        manager.disConnect(DID); // the camera leaves its hotspot for the home network and is reached again there
        manager.connect(DID, PW);
        // The waiting page finishes only after the reconnect; its result must carry the did.
        OldShopTest.waitFor(waiting::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(waiting).getResultCode());
        assertEquals(DID, shadowOf(waiting).getResultIntent().getStringExtra("did"));
        assertEquals(2, DeviceRegistry.getDevice(DID).status);
        // dbId was set to -1 just above, so a positive value shows the device was saved while the
        // page waited.
        assertTrue(DeviceRegistry.getDevice(DID).dbId > 0);

        // Feeding the waiting page's OK result back to the Wi-Fi list is expected to close that
        // list as well.
        shadowOf(wifi).receiveResult(next.intent, Activity.RESULT_OK, shadowOf(waiting).getResultIntent());
        assertTrue(wifi.isFinishing());
    }

    @Test
    public void wifiConfigOneChecksTheWifiAndSendsItBySoundUntilNoCameraAnswers() throws Exception {
        WifiConfigOne one = start(WifiConfigOne.class, new Intent().putExtra("_did", "ABCD-123456-EFGHI"));
        ((EditText) one.findViewById(R.id.et_wifi_ssid)).setText("Home");
        EditText pwd = one.findViewById(R.id.et_wifi_pwd);
        // "short" has five characters and is refused with the pwd_is_overflow toast; no sending
        // page is started. The eight-character "secret12" below is accepted.
        pwd.setText("short");
        one.findViewById(R.id.start_wifi_config).performClick();
        assertEquals(one.getString(R.string.pwd_is_overflow), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(one).peekNextStartedActivityForResult());

        pwd.setText("secret12");
        one.findViewById(R.id.start_wifi_config).performClick();
        // The start happens synchronously in the click, so get is used directly without waiting.
        ShadowActivity.IntentForResult send = shadowOf(one).getNextStartedActivityForResult();
        assertEquals(WifiConfigSetActivity.class.getName(), send.intent.getComponent().getClassName());
        // the first three hex digits of the id's byte sum (0x3fc), then the network and its password
        assertEquals("3FCSHome\nsecret12", send.intent.getStringExtra("SSID_PWD"));

        AudioManager audio = (AudioManager) one.getSystemService(Context.AUDIO_SERVICE);
        // Starting from volume 0 makes the final check meaningful: any volume the sending page
        // raises has to be put back.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0); // the phone was silent
        ActivityController<WifiConfigSetActivity> sending = Robolectric.buildActivity(WifiConfigSetActivity.class, send.intent).setup();
        // Advancing the clock 92 seconds lets the sending page run out its time with no camera
        // answering. It then finishes with the Configured_fail toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(92));
        assertTrue(sending.get().isFinishing());
        assertEquals(one.getString(R.string.Configured_fail), ShadowToast.getTextOfLatestToast());
        // The lifecycle is driven through to destroy so that the page's clean-up runs before the
        // audio state is checked.
        sending.pause().stop().destroy();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC)); // as it was
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
    }
}
