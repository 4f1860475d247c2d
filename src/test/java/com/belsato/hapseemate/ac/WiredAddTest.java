/*
 * Covers NetActivity's two ways of adding a device through ServerCase, which supplies the camera,
 * the signed-in account, the server and the polling helpers. Without a DID extra, the screen
 * searches the LAN and lists the camera; tapping it registers the DID and password on the server
 * and returns them in a RESULT_OK Intent with the type. With a scanned DID that the account
 * already owns, the screen shows the is_added toast, stays open and adds nothing.
 */
package com.belsato.hapseemate.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belsato.hapseemate.R;
import com.belsato.own.app.GpApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** Wired add: the LAN search finds the stand-in camera and the one tapped joins the account; a scanned device already there is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GpApp.class)
public class WiredAddTest extends ServerCase {
    private static final String DID = "WIRE-123456-ABCDE";

    @Before
    public void setUp() throws Exception {
        // The password "123" given to the camera here is the one later checked in the server's
        // device record.
        startCamera(DID, "123");
        signIn(3, "wired@mail.example.com");
    }

    @Test
    public void lanFoundCameraIsAddedToTheAccount() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), NetActivity.class);
        start.putExtra("deviceType", "03");
        NetActivity net = Robolectric.buildActivity(NetActivity.class, start).setup().get();
        // The screen's ListView is the first child of its content view, which is why it is looked
        // up by position.
        ListView list = (ListView) ((ViewGroup) net.findViewById(android.R.id.content)).getChildAt(0);
        await(() -> list.getCount() == 1);
        assertEquals(DID, list.getItemAtPosition(0));

        // Tapping row 0 registers the found camera and closes the screen with a result.
        list.performItemClick(null, 0, 0);
        await(net::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(net).getResultCode());
        Intent result = shadowOf(net).getResultIntent();
        assertEquals(DID, result.getStringExtra("did"));
        assertEquals("03", result.getStringExtra("type"));
        // Exactly one device record, holding the camera's DID and the password the camera was
        // started with.
        assertEquals(1, server.devices.size());
        assertEquals(DID, server.devices.get(0).did);
        assertEquals("123", server.devices.get(0).pwd);
    }

    @Test
    public void scannedDeviceAlreadyOnTheAccountIsRefused() throws Exception {
        // This record already ties the DID to user 3, the same user signed in by setUp, so the
        // scanned DID counts as already on the account.
        StandInServer.Dev dev = new StandInServer.Dev();
        dev.id = 1;
        dev.userId = 3;
        dev.masterId = 3;
        dev.did = DID;
        dev.name = "IPC";
        server.devices.add(dev);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), NetActivity.class);
        // The "did" and "pwd" extras make the screen use the scanned device without running a LAN
        // search.
        start.putExtra("did", DID);
        start.putExtra("pwd", "4g-key");
        start.putExtra("deviceType", "21");
        NetActivity net = Robolectric.buildActivity(NetActivity.class, start).setup().get();
        String added = net.getString(R.string.is_added);
        await(() -> ShadowToast.showedCustomToast(added, R.id.tv_toast_mesg));
        // The refused screen stays open, and the server's device list still holds only the record
        // added earlier.
        assertTrue(!net.isFinishing());
        assertEquals(1, server.devices.size());
    }
}
