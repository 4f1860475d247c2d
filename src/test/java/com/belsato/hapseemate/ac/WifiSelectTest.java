/*
 * Tests WifiSelectAC against a StandInCamera. In normal mode the screen connects, the refresh
 * button lists the camera's three access points, and the chosen one is sent with its key. In AP
 * mode the screen sends the phone's time zone to the camera as setting 1139. Each test builds the
 * screen with the "_did" extra; tearDown removes the screen's listener from IpCamManager, drops
 * the connection and clears the camera list and the P2P address property.
 */
package com.belsato.hapseemate.ac;

import static com.belsato.hapseemate.ac.ServerCase.awaitTicking;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.belsato.hapseemate.R;
import com.belsato.own.app.GpApp;
import com.belsato.own.app.OWN;
import com.belsato.own.box.DataTransUtil;
import com.belsato.own.md.mate.CameraMate;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.p2p.pppp_api.PPCS_APIs;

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

import java.util.TimeZone;

import camera.standin.StandInCamera;

/** Device Wi-Fi list: the APs the camera reports are listed and the chosen one is sent with its key. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GpApp.class)
public class WifiSelectTest {
    private static final String DID = "WSEL-123456-ABCDE";
    private StandInCamera camera;
    private WifiSelectAC select;

    @Before
    public void setUp() throws Exception {
        // The camera's password "pw1" matches the CameraMate below, so the screen can connect.
        camera = new StandInCamera(0).addDevice(DID, "pw1").start();
        System.setProperty(PPCS_APIs.SERVER_PROPERTY, camera.address());
        // The screen is given only "_did", so it takes the password from this entry in OWN's
        // camera list.
        OWN.own().getCameras().add(new CameraMate(1, "IPC", DID, "pw1", "01"));
    }

    @After
    public void tearDown() throws Exception {
        IpCamManager manager = IpCamManager.getInstance();
        // Three removals match the three registrations, so IpCamManager keeps no reference to this
        // activity after the test.
        for (int i = 0; i < 3; i++) manager.removeIpCamInterFace(select); // added on create (twice) and on resume, never removed
        manager.disConnect(DID);
        manager.removeApi(DID);
        OWN.own().getCameras().clear();
        System.clearProperty(PPCS_APIs.SERVER_PROPERTY);
        camera.stop();
    }

    @Test
    public void chosenApIsSentToTheCamera() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), WifiSelectAC.class).putExtra("_did", DID);
        ActivityController<WifiSelectAC> controller = Robolectric.buildActivity(WifiSelectAC.class, start).setup();
        select = controller.get();
        String connected = select.getString(R.string.connstus_connected);
        // The refresh is clicked only after the connected toast, so the request goes over a live
        // link.
        awaitTicking(() -> ShadowToast.showedCustomToast(connected, R.id.tv_toast_mesg));
        select.findViewById(R.id.ibtn_refresh_network).performClick();
        ListView list = select.findViewById(R.id.lv_wifi);
        // The list fills asynchronously from the camera's reply; 3 is the number of access points
        // the camera reports.
        awaitTicking(() -> list.getAdapter().getCount() == 3);
        // Position 1 is the second access point; the key entered in the dialog is sent with it.
        list.performItemClick(null, 1, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_input_mesg)).setText("office-key");
        dialog.findViewById(R.id.tv_right).performClick();
        String done = select.getString(R.string.host_setting_success);
        awaitTicking(() -> ShadowToast.showedCustomToast(done, R.id.tv_toast_mesg));
        // "Office" must be the SSID at list position 1, and the camera stores the SSID it was
        // sent.
        assertEquals("Office", camera.device(DID).wifiSsid);
        controller.destroy();
    }

    @Test
    public void apModeGivesTheCameraThePhonesTimeZone() throws Exception {
        TimeZone phone = TimeZone.getDefault();
        // Switching to GMT+02:00 gives a known offset; the finally block restores the phone's zone
        // even when an assertion fails.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
        try {
            // The camera password is set to "123" before the AP-mode screen is opened.
            camera.device(DID).password = "123";
            Intent start = new Intent(RuntimeEnvironment.getApplication(), WifiSelectAC.class).putExtra("_did", DID).putExtra("_ap", true);
            ActivityController<WifiSelectAC> controller = Robolectric.buildActivity(WifiSelectAC.class, start).setup();
            select = controller.get();
            awaitTicking(() -> camera.device(DID).settings.containsKey(1139));
            // The int at byte offset 8 of setting 1139, read little-endian, must be 2, which is
            // the +2 hour offset of GMT+02:00.
            assertEquals(2, DataTransUtil.byteArrayToInt_Little(camera.device(DID).settings.get(1139), 8));
            controller.destroy();
        } finally {
            TimeZone.setDefault(phone);
        }
    }
}
