package com.belsato.hapseemate.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bean.Base_P2P_Api_Data;
import com.belsato.hapseemate.R;
import com.belsato.hapseemate.TimeZoomSettingActivity;
import com.belsato.own.app.GpApp;
import com.belsato.own.app.OWN;
import com.belsato.own.box.DataTransUtil;
import com.belsato.own.box.PreferBox;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Arrays;

import camera.standin.StandInCamera;

/** Device setting pages against the stand-in camera, connected as the live view leaves it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GpApp.class)
public class DeviceSettingsTest {
    private static final String DID = "SETS-123456-ABCDE";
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

    private int stored(int setType) {
        return stored(setType, 0);
    }

    private int stored(int setType, int at) {
        byte[] body = camera.device(DID).settings.get(setType);
        return body == null ? -1 : DataTransUtil.byteArrayToInt_Little(body, at);
    }

    @Test
    public void recordModeShowsTheCameraModeAndSendsTheChosenOne() throws Exception {
        camera.device(DID).settings.put(1538, DataTransUtil.intToByteArray_Little(1));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KeepModelSetAC.class).putExtra("did", DID);
        KeepModelSetAC ac = Robolectric.buildActivity(KeepModelSetAC.class, intent).setup().get();
        View continuous = ac.findViewById(R.id.iv_continuous);
        RealACTest.await("mode from the camera", () -> continuous.getVisibility() == View.VISIBLE);

        ac.findViewById(R.id.rl_event).performClick();
        RealACTest.await("event mode stored", () -> stored(1538) == 0);
        assertEquals(View.VISIBLE, ac.findViewById(R.id.iv_event).getVisibility());
    }

    @Test
    public void pirSwitchedOnAndSensitiveIsSentAndKeptOnceTheCameraAccepts() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PirSetAC.class)
                .putExtra("did", DID).putExtra("link_alarm", true);
        PirSetAC ac = Robolectric.buildActivity(PirSetAC.class, intent).setup().get();
        ((SwitchButton) ac.findViewById(R.id.st_pir)).setChecked(true);
        assertTrue(PreferBox.getBoolean(DID + "_local_switch", false));
        ac.findViewById(R.id.iv_pir_delicacy).performClick();
        RealACTest.await("sensitive mode kept", () -> PreferBox.getInt(DID + "pir_value", 1) == 2);
        byte[] sent = camera.device(DID).settings.get(804);
        assertEquals(1, DataTransUtil.byteArrayToInt_Little(sent, 0));
        assertEquals(2, DataTransUtil.byteArrayToInt_Little(sent, 4));
    }

    @Test
    public void pushTipsOpenTheAppsNotificationSettings() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushTipAC.class).putExtra("did", DID);
        PushTipAC ac = Robolectric.buildActivity(PushTipAC.class, intent).setup().get();
        ac.findViewById(R.id.acPushTipNext).performClick();
        Intent settings = shadowOf(ac).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals(ac.getPackageName(), settings.getStringExtra("android.provider.extra.APP_PACKAGE"));
    }

    @Test
    public void armingHoursSetForADayAreSentAndShownOnTheWeek() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProtectionAC.class)
                .putExtra("_did", DID).putExtra("dev_type", "");
        ActivityController<ProtectionAC> list = Robolectric.buildActivity(ProtectionAC.class, intent).setup().visible();
        ProtectionAC week = list.get();
        RealACTest.await("week from the camera", () -> week.proContentBeans1.size() == 24
                && week.rvCentent1.findViewHolderForAdapterPosition(0) != null);

        week.rvCentent1.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent edit = shadowOf(week).getNextStartedActivity();
        assertEquals(ProtectionSetAC2.class.getName(), edit.getComponent().getClassName());
        assertEquals(1, edit.getIntExtra("time_index", 0));

        ProtectionSetAC2 day = Robolectric.buildActivity(ProtectionSetAC2.class, edit).setup().get();
        day.onSelHourChange(Arrays.asList(8, 9), 0);
        day.findViewById(R.id.md_open).performClick();
        day.findViewById(R.id.mdTitleOtherText).performClick();
        RealACTest.await("schedule stored", () -> camera.device(DID).settings.get(33040) != null);
        byte[] sent = camera.device(DID).settings.get(33040);
        assertEquals((byte) 0xFF, sent[4]);
        assertEquals(0, sent[3]);
        assertEquals(0, sent[5]);
        assertEquals(1, DataTransUtil.byteArrayToInt_Little(sent, 84));

        RealACTest.await("day page closed", day::isFinishing);
        RealACTest.await("week refreshed", () -> week.proContentBeans1.size() == 24 && week.proContentBeans1.get(9).isSet());
        assertTrue(week.proContentBeans1.get(8).isSet());
        assertTrue(!week.proContentBeans1.get(10).isSet());
        list.pause().stop().destroy();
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

    private HostSetting00Activity hub() {
        OWN.own().getHost(DID).online = 2;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HostSetting00Activity.class)
                .putExtra("_did", DID).putExtra("hostName", "Door").putExtra("from", "main");
        return Robolectric.buildActivity(HostSetting00Activity.class, intent).setup().get();
    }

    @Test
    public void hubShowsTheFlipAndItsTimeZonePageSetsTheZoneOnTheCamera() throws Exception {
        camera.device(DID).settings.put(880, new byte[]{0, 0, 0, 0, 3});
        HostSetting00Activity hub = hub();
        RealACTest.await("flip from the camera", ((SwitchButton) hub.findViewById(R.id.switch_flip))::isChecked);

        hub.findViewById(R.id.rl_host_time_setting).performClick();
        TimeZoomSettingActivity page = Robolectric.buildActivity(TimeZoomSettingActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        TextView zone = page.findViewById(R.id.tv_dev_timezone_val);
        RealACTest.await("zone from the camera", () -> "GMT0".contentEquals(zone.getText()));
        ListView list = page.findViewById(R.id.lv_select_shiqu);
        list.performItemClick(null, 19, 19);
        page.onOptionsItemSelected(new RoboMenuItem(R.id.action_ok));
        RealACTest.await("page closed on the answer", page::isFinishing);
        assertEquals(8, stored(1139, 8));
    }
}
