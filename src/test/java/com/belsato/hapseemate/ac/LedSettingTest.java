package com.belsato.hapseemate.ac;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.bean.Base_P2P_Api_Data;
import com.belsato.hapseemate.R;
import com.belsato.own.app.GpApp;
import com.belsato.own.app.OWN;
import com.belsato.own.md.mate.CameraMate;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.kyleduo.switchbutton.SwitchButton;
import com.p2p.pppp_api.PPCS_APIs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import camera.standin.StandInCamera;

/** Status LED page against the stand-in camera, started as the settings hub starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GpApp.class)
public class LedSettingTest {
    private static final String DID = "LEDS-123456-ABCDE";
    private static final String PW = "123456";
    private StandInCamera camera;
    private IpCamManager manager;

    @Before
    public void setUp() throws Exception {
        camera = new StandInCamera(0).addDevice(DID, PW).start();
        System.setProperty(PPCS_APIs.SERVER_PROPERTY, camera.address());
        manager = IpCamManager.getInstance();
        manager.setContext(RuntimeEnvironment.getApplication());
        OWN.own().getCameras().add(new CameraMate(DID, PW, "Door"));
        manager.initP2PApi(DID, new Base_P2P_Api_Data());
        manager.connect(DID, PW);
        RealACTest.await("online", () -> manager.getConnectStatus(DID) == IpCamManager.DEV_CONNECTED);
    }

    @After
    public void tearDown() throws Exception {
        manager.disConnect(DID);
        manager.removeApi(DID);
        OWN.own().getCameras().clear();
        camera.stop();
    }

    @Test
    public void ledSwitchShowsTheCameraStateAndSendsTheUserToggle() throws Exception {
        camera.device(DID).settings.put(1291, new byte[]{1});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LedSettingActivity.class).putExtra("did", DID);
        LedSettingActivity ac = Robolectric.buildActivity(LedSettingActivity.class, intent).setup().get();
        SwitchButton led = ac.findViewById(R.id.st_vilibale);
        RealACTest.await("state from the camera", led::isChecked);

        led.setChecked(false);
        RealACTest.await("off stored", () -> camera.device(DID).settings.get(1291)[0] == 0);
        assertEquals(1, camera.device(DID).settings.get(1291).length);
    }
}
