package com.belsato.hapseemate.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belsato.hapseemate.R;
import com.belsato.own.app.GpApp;
import com.belsato.own.app.Power;
import com.belsato.own.box.PreferBox;
import com.p2p.pppp_api.PPCS_APIs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import camera.standin.StandInCamera;
import server.StandInServer;

/** Wired add: the LAN search finds the stand-in camera and the one tapped joins the account; a scanned device already there is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GpApp.class)
public class WiredAddTest {
    private static final String DID = "WIRE-123456-ABCDE";
    private StandInCamera camera;
    private StandInServer server;
    private String userRoot;

    @Before
    public void setUp() throws Exception {
        camera = new StandInCamera(0).addDevice(DID, "123").start();
        System.setProperty(PPCS_APIs.SERVER_PROPERTY, camera.address());
        server = new StandInServer().start(0);
        StandInServer.User user = new StandInServer.User();
        user.id = 3;
        user.email = "wired@mail.example.com";
        user.pwd = "abc12345";
        user.token = "wired-token";
        server.users.put(user.email, user);
        PreferBox.putString("token", user.token);
        userRoot = Power.Url.getUSER_ROOT();
        Power.Url.setUSER_ROOT(server.base());
    }

    @After
    public void tearDown() throws Exception {
        Power.Url.setUSER_ROOT(userRoot);
        System.clearProperty(PPCS_APIs.SERVER_PROPERTY);
        server.stop();
        camera.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void lanFoundCameraIsAddedToTheAccount() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), NetActivity.class);
        start.putExtra("deviceType", "03");
        NetActivity net = Robolectric.buildActivity(NetActivity.class, start).setup().get();
        ListView list = (ListView) ((ViewGroup) net.findViewById(android.R.id.content)).getChildAt(0);
        await(() -> list.getCount() == 1);
        assertEquals(DID, list.getItemAtPosition(0));

        list.performItemClick(null, 0, 0);
        await(net::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(net).getResultCode());
        Intent result = shadowOf(net).getResultIntent();
        assertEquals(DID, result.getStringExtra("did"));
        assertEquals("03", result.getStringExtra("type"));
        assertEquals(1, server.devices.size());
        assertEquals(DID, server.devices.get(0).did);
        assertEquals("123", server.devices.get(0).pwd);
    }

    @Test
    public void scannedDeviceAlreadyOnTheAccountIsRefused() throws Exception {
        StandInServer.Dev dev = new StandInServer.Dev();
        dev.id = 1;
        dev.userId = 3;
        dev.masterId = 3;
        dev.did = DID;
        dev.name = "IPC";
        server.devices.add(dev);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), NetActivity.class);
        start.putExtra("did", DID);
        start.putExtra("pwd", "4g-key");
        start.putExtra("deviceType", "21");
        NetActivity net = Robolectric.buildActivity(NetActivity.class, start).setup().get();
        String added = net.getString(R.string.is_added);
        await(() -> ShadowToast.showedCustomToast(added, R.id.tv_toast_mesg));
        assertTrue(!net.isFinishing());
        assertEquals(1, server.devices.size());
    }
}
