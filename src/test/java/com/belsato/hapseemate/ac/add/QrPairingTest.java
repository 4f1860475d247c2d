package com.belsato.hapseemate.ac.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ac.WifiConfigSetActivity;
import com.belsato.own.app.GpApp;
import com.belsato.own.app.Power;
import com.belsato.own.box.PreferBox;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import camera.standin.StandInCamera;
import server.StandInServer;

/** QR pairing: home Wi-Fi entered, the QR page learns the did the camera reported, the config page waits for it online and binds it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GpApp.class)
public class QrPairingTest {
    private static final String DID = "QRPA-123456-ABCDE";
    private StandInCamera camera;
    private StandInServer server;
    private String userRoot;

    @Before
    public void setUp() throws Exception {
        camera = new StandInCamera(0).addDevice(DID, "123").start();
        System.setProperty(PPCS_APIs.SERVER_PROPERTY, camera.address());
        server = new StandInServer().start(0);
        StandInServer.User user = new StandInServer.User();
        user.id = 4;
        user.email = "qr@mail.example.com";
        user.token = "qr-token";
        server.users.put(user.email, user);
        PreferBox.putString("token", user.token);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        userRoot = Power.Url.getUSER_ROOT();
        Power.Url.setUSER_ROOT(server.base());
    }

    @After
    public void tearDown() throws Exception {
        Power.Url.setUSER_ROOT(userRoot);
        IpCamManager.getInstance().disConnect(DID);
        IpCamManager.getInstance().removeApi(DID);
        System.clearProperty(PPCS_APIs.SERVER_PROPERTY);
        server.stop();
        camera.stop();
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    private AddProcessStepsActivity wifiPage(String ssid, String pwd) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AddProcessStepsActivity.class);
        start.putExtra("deviceType", "01").putExtra("add_type", 1).putExtra("TitleType", 1);
        AddProcessStepsActivity steps = Robolectric.buildActivity(AddProcessStepsActivity.class, start).setup().get();
        steps.findViewById(R.id.btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) steps.findViewById(R.id.et_wifi_ssid)).setText(ssid);
        ((EditText) steps.findViewById(R.id.et_wifi_pwd)).setText(pwd);
        steps.findViewById(R.id.start_wifi_config).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return steps;
    }

    @Test
    public void reportedCameraComesOnlineAndIsBound() throws Exception {
        server.pairings.put("Home&secret1", Collections.singletonList(DID));
        AddProcessStepsActivity steps = wifiPage("Home", "secret1");
        await(() -> shadowOf(steps).peekNextStartedActivityForResult() != null);
        Intent config = shadowOf(steps).getNextStartedActivityForResult().intent;
        assertEquals(WifiConfigSetActivity.class.getName(), config.getComponent().getClassName());
        assertEquals(DID, config.getStringExtra("did"));

        ActivityController<WifiConfigSetActivity> controller = Robolectric.buildActivity(WifiConfigSetActivity.class, config).setup();
        WifiConfigSetActivity set = controller.get();
        await(set::isFinishing);
        controller.destroy();
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        assertEquals(DID, shadowOf(set).getResultIntent().getStringExtra("did"));
        assertEquals(1, server.devices.size());
        assertEquals(DID, server.devices.get(0).did);
    }

    @Test
    public void wifiFieldsAreCheckedBeforeTheQrIsShown() throws Exception {
        AddProcessStepsActivity steps = wifiPage("", "secret1");
        assertTrue(ShadowToast.showedCustomToast(steps.getString(R.string.wifi_is_null), R.id.tv_toast_mesg));
        ((EditText) steps.findViewById(R.id.et_wifi_ssid)).setText("Home");
        ((EditText) steps.findViewById(R.id.et_wifi_pwd)).setText("cl\u00e9");
        steps.findViewById(R.id.start_wifi_config).performClick();
        assertTrue(ShadowToast.showedCustomToast(steps.getString(R.string.check_pwd_contain_spec_char), R.id.tv_toast_mesg));
        assertNull(steps.findViewById(R.id.bt_qr_next));
    }

    @Test
    public void cameraNeverOnlineEndsInFailure() throws Exception {
        Intent config = new Intent(RuntimeEnvironment.getApplication(), WifiConfigSetActivity.class)
                .putExtra("SSID_PWD", "SHome\nsecret1").putExtra("deviceType", "01").putExtra("did", "GONE-123456-ABCDE");
        ActivityController<WifiConfigSetActivity> controller = Robolectric.buildActivity(WifiConfigSetActivity.class, config).setup();
        WifiConfigSetActivity set = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
        assertTrue(!set.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(set.isFinishing());
        controller.destroy();
        assertTrue(ShadowToast.showedCustomToast(set.getString(R.string.Configured_fail), R.id.tv_toast_mesg));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(set).getResultCode());
        assertTrue(server.devices.isEmpty());
    }
}
