package com.belsato.hapseemate.ac;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.bean.Base_P2P_Api_Data;
import com.belsato.hapseemate.R;
import com.belsato.own.app.GpApp;
import com.belsato.own.app.OWN;
import com.belsato.own.box.DataTransUtil;
import com.belsato.own.md.mate.CameraMate;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.kyleduo.switchbutton.SwitchButton;
import com.p2p.pppp_api.PPCS_APIs;
import com.tutk.IOTC.AVIOCTRLDEFs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import camera.standin.StandInCamera;

/** Record mode and status LED pages against the stand-in camera, started as the settings hub starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GpApp.class)
public class RecordAndLedSettingTest {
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
    public void recordSwitchedToPlansListsTheCameraPlans() throws Exception {
        CameraMate mate = OWN.own().getHost(DID);
        mate.online = 2;
        mate.isSupportPlanFlag = true;
        camera.device(DID).timerPlans.put(1, Arrays.copyOf(DataTransUtil.intToByteArray_Little(1),
                AVIOCTRLDEFs.stTimerPlan.getTotalSize()));
        camera.device(DID).settings.put(784, Arrays.copyOf(DataTransUtil.intToByteArray_Little(0), 8));
        camera.device(DID).settings.get(784)[4] = 18;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordModeActivity.class).putExtra("_did", DID);
        RecordModeActivity ac = Robolectric.buildActivity(RecordModeActivity.class, intent).setup().get();
        View full = ac.findViewById(R.id.ibtn_record_mode_full);
        RealACTest.await("full-time mode from the camera", () -> full.getVisibility() == View.VISIBLE);

        RealACTest.await("logged in as the live view leaves it", () -> mate.online == 2);
        ac.findViewById(R.id.rl_record_plan).performClick();
        RealACTest.await("plan mode stored", () -> camera.device(DID).settings.get(784)[4] == 19);
        RealACTest.await("plans listed", () -> RecordModeActivity.list.size() == 1);
        assertEquals(1, RecordModeActivity.list.get(0).index);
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
