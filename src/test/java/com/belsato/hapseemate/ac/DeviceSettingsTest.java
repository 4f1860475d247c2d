package com.belsato.hapseemate.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bean.Base_P2P_Api_Data;
import androidx.recyclerview.widget.RecyclerView;

import com.belsato.hapseemate.BuildConfig;
import com.belsato.hapseemate.R;
import com.belsato.hapseemate.TimeZoomSettingActivity;
import com.belsato.hapseemate.device.DeviceInfo;
import com.belsato.hapseemate.registry.DeviceRegistry;
import com.belsato.own.app.GpApp;
import com.belsato.own.app.OWN;
import com.belsato.own.app.Power;
import com.belsato.own.box.DataTransUtil;
import com.belsato.own.box.PreferBox;
import com.belsato.own.md.db.Mapping;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import camera.standin.StandInCamera;
import server.StandInServer;

/** Device setting pages against the stand-in camera, connected as the live view leaves it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GpApp.class)
public class DeviceSettingsTest {
    /**
     * Used both as the P2P did and as the did of the server's device records.
     */
    private static final String DID = "SETS-123456-ABCDE";
    /**
     * The camera password; the password test checks a wrong old one against it.
     */
    private static final String PW = "123456";
    private StandInCamera camera;
    private IpCamManager manager;

    @Before
    public void setUp() throws Exception {
        camera = new StandInCamera(0).addDevice(DID, PW).start();
        System.setProperty(PPCS_APIs.SERVER_PROPERTY, camera.address());
        manager = IpCamManager.getInstance();
        // The manager is given the app context before initP2PApi and connect.
        manager.setContext(RuntimeEnvironment.getApplication());
        // The account's camera entry that getHost(DID) returns to the pages.
        OWN.own().getCameras().add(new CameraMate(DID, PW, "Door", ""));
        manager.initP2PApi(DID, new Base_P2P_Api_Data());
        manager.connect(DID, PW);
        RealACTest.await("online", () -> manager.getConnectStatus(DID) == IpCamManager.DEV_CONNECTED);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle(); // the connect callbacks go by before a page opens
    }

    @After
    public void tearDown() throws Exception {
        // pages holds the newest first, so pages opened from a hub are destroyed before the hub.
        for (ActivityController<?> page : pages) {
            page.pause().stop().destroy();
        }
        // Only server() sets this; the roots then go back to the BuildConfig values through
        // Power.Url.server.
        if (server != null) {
            server.stop();
            Power.Url.setUSER_ROOT(Power.Url.server(BuildConfig.USER_ROOT));
            Power.Url.setACCESS_ROOT(Power.Url.server(BuildConfig.ACCESS_ROOT));
            Power.Url.setPUSH_MOB_ROOT(Power.Url.server(BuildConfig.PUSH_MOB_ROOT));
        }
        manager.disConnect(DID);
        manager.removeApi(DID);
        OWN.own().getCameras().clear();
        camera.stop();
    }

    /**
     * Controllers of every page opened by start, newest first; close removes one early.
     */
    private final List<ActivityController<?>> pages = new ArrayList<>();

    /** Opens a page as its caller starts it; the pages leave the camera's listeners when the test ends. */
    private <T extends android.app.Activity> T start(Class<T> page, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(page, intent).setup().visible();
        // Added at index 0 so tearDown destroys pages in the reverse of their opening order.
        pages.add(0, controller);
        return controller.get();
    }

    /** The intent as a device hands it to the started page: its extras go through a parcel, so the page edits its own copy of what they hold. */
    private static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds the parcel; without it createFromParcel would start reading after the written
        // data.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** A page that finished goes away as the system would take it down. */
    private void close(android.app.Activity page) {
        for (ActivityController<?> controller : pages) {
            if (controller.get() == page) {
                controller.pause().stop().destroy();
                // Removing inside the for-each is only fine because return follows at once; going
                // on would make the iterator throw ConcurrentModificationException.
                pages.remove(controller);
                return;
            }
        }
    }

    private int stored(int setType) {
        return stored(setType, 0);
    }

    /**
     * Reads the little-endian int at byte offset at of the body the camera stored under setType,
     * or -1 when nothing was stored. Example: body 01 00 00 00 32 00 00 00 gives 1 at 0 and 50 at
     * 4.
     */
    private int stored(int setType, int at) {
        byte[] body = camera.device(DID).settings.get(setType);
        return body == null ? -1 : DataTransUtil.byteArrayToInt_Little(body, at);
    }

    @Test
    public void recordModeShowsTheCameraModeAndSendsTheChosenOne() throws Exception {
        // The camera starts in mode 1, which the page shows with iv_continuous visible.
        camera.device(DID).settings.put(1538, DataTransUtil.intToByteArray_Little(1));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KeepModelSetAC.class).putExtra("did", DID);
        KeepModelSetAC ac = start(KeepModelSetAC.class, intent);
        View continuous = ac.findViewById(R.id.iv_continuous);
        RealACTest.await("mode from the camera", () -> continuous.getVisibility() == View.VISIBLE);

        ac.findViewById(R.id.rl_event).performClick();
        // Tapping the event row sends 0 under 1538, and the event mark shows.
        RealACTest.await("event mode stored", () -> stored(1538) == 0);
        assertEquals(View.VISIBLE, ac.findViewById(R.id.iv_event).getVisibility());
    }

    @Test
    public void pirSwitchedOnAndSensitiveIsSentAndKeptOnceTheCameraAccepts() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PirSetAC.class)
                .putExtra("did", DID).putExtra("link_alarm", true);
        PirSetAC ac = start(PirSetAC.class, intent);
        ((SwitchButton) ac.findViewById(R.id.st_pir)).setChecked(true);
        // The local switch preference is written at once, before any camera reply.
        assertTrue(PreferBox.getBoolean(DID + "_local_switch", false));
        ac.findViewById(R.id.iv_pir_delicacy).performClick();
        // pir_value becomes 2 only after the camera accepts; the body it stored then holds 1 at
        // byte 0 and 2 at byte 4.
        RealACTest.await("sensitive mode kept", () -> PreferBox.getInt(DID + "pir_value", 1) == 2);
        byte[] sent = camera.device(DID).settings.get(804);
        assertEquals(1, DataTransUtil.byteArrayToInt_Little(sent, 0));
        assertEquals(2, DataTransUtil.byteArrayToInt_Little(sent, 4));
    }

    @Test
    public void pushTipsOpenTheAppsNotificationSettings() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushTipAC.class).putExtra("did", DID);
        PushTipAC ac = start(PushTipAC.class, intent);
        ac.findViewById(R.id.acPushTipNext).performClick();
        Intent settings = shadowOf(ac).getNextStartedActivity();
        // The tips page opens the system notification settings for this app's package.
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals(ac.getPackageName(), settings.getStringExtra("android.provider.extra.APP_PACKAGE"));
    }

    @Test
    public void armingHoursSetForADayAreSentAndShownOnTheWeek() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProtectionAC.class)
                .putExtra("_did", DID).putExtra("dev_type", "");
        // Built outside start, so this test destroys it itself at the end.
        ActivityController<ProtectionAC> list = Robolectric.buildActivity(ProtectionAC.class, intent).setup().visible();
        ProtectionAC week = list.get();
        // Waits for 24 hour entries from the camera and for the first row to be laid out, so it
        // can be clicked.
        RealACTest.await("week from the camera", () -> week.proContentBeans1.size() == 24
                && week.rvCentent1.findViewHolderForAdapterPosition(0) != null);

        week.rvCentent1.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent edit = shadowOf(week).getNextStartedActivity();
        assertEquals(ProtectionSetAC2.class.getName(), edit.getComponent().getClassName());
        // The first row opens the day editor with time_index 1.
        assertEquals(1, edit.getIntExtra("time_index", 0));

        // delivered gives the day page a parcel copy, so its edits do not touch the week page's
        // objects.
        ProtectionSetAC2 day = start(ProtectionSetAC2.class, delivered(edit));
        // Selects hours 8 and 9 for day 0, md_open arms them and mdTitleOtherText sends the
        // schedule.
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
        // The week reloads from the camera after the day page closes; hours 8 and 9 are then set
        // and hour 10 is not.
        RealACTest.await("week refreshed", () -> week.proContentBeans1.size() == 24 && week.proContentBeans1.get(9).isSet());
        assertTrue(week.proContentBeans1.get(8).isSet());
        assertTrue(!week.proContentBeans1.get(10).isSet());
        // The day page finished, so it is destroyed now rather than in tearDown.
        close(day);

        week.rvCentent1.findViewHolderForAdapterPosition(0).itemView.performClick();
        ProtectionSetAC2 again = start(ProtectionSetAC2.class, delivered(shadowOf(week).getNextStartedActivity()));
        // Closing only hour 8 leaves hour 9 set, so md_close acts on the picked hours only.
        again.onSelHourChange(Arrays.asList(8), 0);
        again.findViewById(R.id.md_close).performClick();
        again.findViewById(R.id.mdTitleOtherText).performClick();
        RealACTest.await("hour taken off", () -> !week.proContentBeans1.get(8).isSet() && week.proContentBeans1.get(9).isSet());
        // Destroyed here because list was built outside start.
        list.pause().stop().destroy();
    }
    @Test
    public void recordSwitchedToPlansListsTheCameraPlans() throws Exception {
        // The host is marked online and as supporting plans before the page opens.
        CameraMate mate = OWN.own().getHost(DID);
        mate.online = 2;
        mate.isSupportPlanFlag = true;
        // One timer plan at index 1: the int 1 padded with zeros to the size of stTimerPlan.
        camera.device(DID).timerPlans.put(1, Arrays.copyOf(DataTransUtil.intToByteArray_Little(1),
                AVIOCTRLDEFs.stTimerPlan.getTotalSize()));
        // An eight-byte body under 784 with byte 4 set to 18; the page shows full-time mode for
        // it, and the plans tap sets byte 4 to 19.
        camera.device(DID).settings.put(784, Arrays.copyOf(DataTransUtil.intToByteArray_Little(0), 8));
        camera.device(DID).settings.get(784)[4] = 18;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordModeActivity.class).putExtra("_did", DID);
        RecordModeActivity ac = start(RecordModeActivity.class, intent);
        View full = ac.findViewById(R.id.ibtn_record_mode_full);
        RealACTest.await("full-time mode from the camera", () -> full.getVisibility() == View.VISIBLE);

        RealACTest.await("logged in as the live view leaves it", () -> mate.online == 2);
        ac.findViewById(R.id.rl_record_plan).performClick();
        RealACTest.await("plan mode stored", () -> camera.device(DID).settings.get(784)[4] == 19);
        // RecordModeActivity.list is static, so the listed plans are read from it directly.
        RealACTest.await("plans listed", () -> RecordModeActivity.list.size() == 1);
        assertEquals(1, RecordModeActivity.list.get(0).index);
    }

    @Test
    public void ledSwitchShowsTheCameraStateAndSendsTheUserToggle() throws Exception {
        // A one-byte body 1, so the LED switch starts on.
        camera.device(DID).settings.put(1291, new byte[]{1});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LedSettingActivity.class).putExtra("did", DID);
        LedSettingActivity ac = start(LedSettingActivity.class, intent);
        SwitchButton led = ac.findViewById(R.id.st_vilibale);
        RealACTest.await("state from the camera", led::isChecked);

        led.setChecked(false);
        RealACTest.await("off stored", () -> camera.device(DID).settings.get(1291)[0] == 0);
        // The page writes back a body of one byte, not a four-byte int.
        assertEquals(1, camera.device(DID).settings.get(1291).length);
    }

    private HostSetting00Activity hub() {
        // Every hub test opens it with the host online and with the extras the main list passes.
        OWN.own().getHost(DID).online = 2;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HostSetting00Activity.class)
                .putExtra("_did", DID).putExtra("hostName", "Door").putExtra("from", "main");
        return start(HostSetting00Activity.class, intent);
    }

    @Test
    public void hubShowsTheFlipAndNewerFirmwareAndItsTimeZonePageSetsTheZone() throws Exception {
        // Byte 4 of the body under 880 is 3, which the hub shows as the flip switch on.
        camera.device(DID).settings.put(880, new byte[]{0, 0, 0, 0, 3});
        server().latestFirmware.put(DID, "V1.2.3.20240102");
        HostSetting00Activity hub = hub();
        RealACTest.await("flip from the camera", ((SwitchButton) hub.findViewById(R.id.switch_flip))::isChecked);
        RealACTest.await("newer firmware marked", () -> hub.findViewById(R.id.tv_build).getVisibility() == View.VISIBLE);

        hub.findViewById(R.id.rl_host_time_setting).performClick();
        TimeZoomSettingActivity page = start(TimeZoomSettingActivity.class,
                shadowOf(hub).getNextStartedActivity());
        TextView zone = page.findViewById(R.id.tv_dev_timezone_val);
        // The camera reports GMT0, and the list marks the GMT+00:00 row as its zone.
        RealACTest.await("zone from the camera", () -> "GMT0".contentEquals(zone.getText()));
        ListView list = page.findViewById(R.id.lv_select_shiqu);
        assertEquals("GMT+00:00", markedZone(list));
        // Row index of the GMT+07:00 label, used both as position and id for the click.
        int row = zoneRows(list, "timezoom").indexOf("GMT+07:00");
        list.performItemClick(null, row, row);
        // The OK menu item sends the chosen zone; the page closes on the camera's answer, and the
        // body under 1139 then holds 7 at byte 8.
        page.onOptionsItemSelected(new RoboMenuItem(R.id.action_ok));
        RealACTest.await("page closed on the answer", page::isFinishing);
        assertEquals(7, stored(1139, 8));

        // Reopened with the first page's intent to show the camera now reports GMT+7 and the list
        // marks GMT+07:00.
        TimeZoomSettingActivity again = start(TimeZoomSettingActivity.class, page.getIntent());
        RealACTest.await("zone read back", () -> "GMT+7".contentEquals(((TextView) again.findViewById(R.id.tv_dev_timezone_val)).getText()));
        assertEquals("GMT+07:00", markedZone(again.findViewById(R.id.lv_select_shiqu)));
    }

    /** Each time zone row's value under key, as the page's list holds them. */
    @SuppressWarnings("unchecked")
    private static List<String> zoneRows(ListView list, String key) {
        // Each adapter item is a map; key "timezoom" holds the row's label and key "select" holds
        // "1" on the marked row.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((java.util.Map<String, String>) list.getAdapter().getItem(i)).get(key));
        }
        return rows;
    }

    /** The label of the row marked as the camera's zone. */
    private static String markedZone(ListView list) {
        // With no row marked "1", indexOf gives -1 and get throws IndexOutOfBoundsException.
        return zoneRows(list, "timezoom").get(zoneRows(list, "select").indexOf("1"));
    }

    /**
     * Null unless server() ran; tearDown checks it before resetting the roots.
     */
    private StandInServer server;
    /**
     * The signed-in owner; device() uses its id as master of every record.
     */
    private StandInServer.User user;

    /** The stand-in server with this account signed in, as the app's roots point at it. */
    private StandInServer server() throws Exception {
        server = new StandInServer().start(0);
        user = new StandInServer.User();
        user.id = 7;
        user.email = "owner@mail.example.com";
        user.pwd = "abc12345";
        user.token = "owner-token";
        server.users.put(user.email, user);
        // The token the app sends with its account calls.
        PreferBox.putString("token", user.token);
        Power.Url.setUSER_ROOT(server.base());
        Power.Url.setACCESS_ROOT(server.base());
        Power.Url.setPUSH_MOB_ROOT(server.base());
        return server;
    }

    private <T extends android.app.Activity> T open(Class<T> page, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), page);
        // extras are key, value pairs; an odd count throws ArrayIndexOutOfBoundsException on the
        // last key.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return start(page, intent);
    }

    private static void clickDialog(int button) {
        // Clicks a view in the latest dialog, which must be the one the previous tap raised.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    private AlarmSettingActivity alarmPage() {
        OWN.own().getHost(DID).online = 2;
        // Opened with the host online and dev_type "alarmsound".
        return open(AlarmSettingActivity.class, "did", DID, "dev_type", "alarmsound");
    }

    @Test
    public void hubPasswordChangeIsRefusedWithAWrongOldOneAndSentToTheCameraWithTheRightOne() throws Exception {
        HostSetting00Activity hub = hub();
        // First a wrong old password, then the right one: the dialog closes only for the right
        // one.
        for (String old : new String[]{"654321", PW}) {
            hub.findViewById(R.id.rl_host_pwd).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.et_old_mesg)).setText(old);
            ((EditText) dialog.findViewById(R.id.et_new_mesg)).setText("777888");
            ((EditText) dialog.findViewById(R.id.et_new_mesg2)).setText("777888");
            dialog.findViewById(R.id.tv_ok).performClick();
            assertEquals(old.equals(PW), !dialog.isShowing());
        }
        // The camera takes the new password first, then the account's entry for the did is
        // updated.
        RealACTest.await("password changed on the camera", () -> "777888".equals(camera.device(DID).password));
        RealACTest.await("and kept for the device", () -> "777888".equals(OWN.own().getHost(DID).pw));
    }

    @Test
    public void alarmPageShowsTheCameraMotionAndSendsLinkageAndThePushSwitch() throws Exception {
        StandInServer.Mapping mapping = new StandInServer.Mapping();
        mapping.mid = "m1";
        mapping.did = DID;
        // A push mapping on the server and in the local mapping table, so the push switch has a
        // record to change.
        server().mappings.put(mapping.mid, mapping);
        Mapping.onSave(DID, mapping.mid, false);
        // Body with 1 at byte 0 and 50 at byte 4; the page shows host_setting_midui and the
        // linkage switch on for it.
        camera.device(DID).settings.put(804, new byte[]{1, 0, 0, 0, 50, 0, 0, 0});
        AlarmSettingActivity ac = alarmPage();
        TextView motion = ac.findViewById(R.id.tv_motion);
        RealACTest.await("motion from the camera", () -> ac.getString(R.string.host_setting_midui).contentEquals(motion.getText()));
        SwitchButton link = ac.findViewById(R.id.st_alarm_link);
        assertTrue(link.isChecked());

        link.setChecked(false);
        // Clearing linkage clears bit 0 only; the 50 at byte 4 stays.
        RealACTest.await("linkage bit off stored", () -> (stored(804) & 1) == 0);
        assertEquals(50, stored(804, 4));
        ac.findViewById(R.id.rl_host_motion_setting).performClick();
        Dialog levels = ShadowDialog.getLatestDialog();
        ((ListView) levels.findViewById(R.id.lv_sound)).performItemClick(null, 3, 3);
        levels.findViewById(R.id.tv_ok).performClick();
        // Row 3 of the levels list stores 75 at byte 4, which the page shows as
        // host_setting_hight.
        RealACTest.await("high sensitivity stored", () -> stored(804, 4) == 75);
        RealACTest.await("shown", () -> ac.getString(R.string.host_setting_hight).contentEquals(motion.getText()));

        ((SwitchButton) ac.findViewById(R.id.st_vilibale)).setChecked(true);
        // Turning the switch on sends ispush 0 to the server and keeps 0 under the did's "_switch"
        // key.
        RealACTest.await("push on at the server", () -> mapping.ispush == 0);
        RealACTest.await("and kept", () -> PreferBox.getInt(DID + "_switch", 1) == 0);
    }

    @Test
    public void alarmSubPagesSendTheirSettingAndTheAlarmPageShowsIt() throws Exception {
        AlarmSettingActivity alarm = alarmPage();
        ((SwitchButton) open(LightSetAC.class, "did", DID).findViewById(R.id.st_light)).setChecked(true);
        // Light alarm on stores 1 at byte 0 with 60 at byte 4, and the alarm page, still open,
        // updates its label.
        RealACTest.await("light alarm on", () -> stored(33032) == 1);
        assertEquals(60, stored(33032, 4));
        TextView light = alarm.findViewById(R.id.tv_light_open);
        RealACTest.await("shown", () -> alarm.getString(R.string.dl_light_open).contentEquals(light.getText()));

        ((SwitchButton) open(ExplosionProofDisassemblyAC.class, "did", DID).findViewById(R.id.st_light)).setChecked(true);
        RealACTest.await("tamper alarm on", () -> stored(1570) == 1);
        // The tamper switch also ends up in the did's "_epd_switch" preference.
        RealACTest.await("shown", () -> PreferBox.getBoolean(DID + "_epd_switch", false));

        open(AiSetAC.class, "did", DID).findViewById(R.id.rl_figure).performClick();
        // Tapping the figure row stores 1 under 1552, and the alarm page shows ai_person.
        RealACTest.await("person detection on", () -> stored(1552) == 1);
        TextView ai = alarm.findViewById(R.id.tv_intelligent_detection_open);
        RealACTest.await("shown", () -> alarm.getString(R.string.ai_person).contentEquals(ai.getText()));
    }

    @Test
    public void maintenanceRebootsResetsAndFormatsEachAfterItsConfirm() throws Exception {
        OWN.own().getHost(DID).online = 2;
        // An LED body is seeded so the reset can be seen to empty the settings map.
        camera.device(DID).settings.put(1291, new byte[]{1});
        camera.device(DID).cardFreeMb = 10;
        MaintainDeviceActivity ac = open(MaintainDeviceActivity.class, "_did", DID, "dev_type", "");
        ac.findViewById(R.id.rl_restart).performClick();
        // The first reboot prompt is cancelled with the left button; reboots stays 0 below.
        clickDialog(R.id.tv_left);
        ac.findViewById(R.id.rl_format).performClick();
        clickDialog(R.id.tv_right);
        RealACTest.await("card formatted", () -> camera.device(DID).cardFreeMb == 16384);
        assertEquals(0, camera.device(DID).reboots);

        ac.findViewById(R.id.rl_reset).performClick();
        clickDialog(R.id.tv_right);
        RealACTest.await("factory settings", () -> camera.device(DID).settings.isEmpty());
        ac.findViewById(R.id.rl_restart).performClick();
        clickDialog(R.id.tv_right);
        RealACTest.await("rebooted", () -> camera.device(DID).reboots == 1);
        // The reboot answer is shown as host_setting_reboot_success in the custom toast.
        RealACTest.await("reboot reply shown", () -> ShadowToast.getLatestToast() != null && ac.getString(R.string.host_setting_reboot_success)
                .contentEquals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_mesg)).getText()));
    }

    @Test
    public void cardPageShowsTheCapacityAndFormats() throws Exception {
        OWN.own().getHost(DID).online = 2;
        camera.device(DID).cardFreeMb = 10;
        TFInfoAC ac = open(TFInfoAC.class, "_did", DID, "dev_type", "");
        TextView free = ac.findViewById(R.id.tv_storage_available);
        // Free and total sizes come from the camera in MB: 10 free of 16384.
        RealACTest.await("capacity", () -> "10MB".contentEquals(free.getText()));
        assertEquals("16384MB", ((TextView) ac.findViewById(R.id.tv_storage_total)).getText().toString());
        // The title's other text starts the format, confirmed by the dialog's right button, and
        // the free size is read again.
        ac.findViewById(R.id.mdTitleOtherText).performClick();
        clickDialog(R.id.tv_right);
        RealACTest.await("formatted and read again", () -> "16384MB".contentEquals(free.getText()));
    }

    @Test
    public void deviceInfoShowsTheFirmwareRenamesAndUpgradesWhenTheServerHasANewerOne() throws Exception {
        server().latestFirmware.put(DID, "V1.2.3.20240102");
        // The device on the owner's account, so the rename reaches dev.name at the server.
        StandInServer.Dev dev = device(user, false);
        CameraMate mate = OWN.own().getHost(DID);
        mate.online = 2;
        SystemInfoActivity ac = open(SystemInfoActivity.class, "_did", DID, "dev_type", "");
        TextView version = ac.findViewById(R.id.tv_version);
        RealACTest.await("firmware", () -> "V1.2.3.20240101".contentEquals(version.getText()));
        RealACTest.await("newer one offered", () -> mate.isNewBuild);

        ((EditText) ac.findViewById(R.id.et_host_name)).setText("Garden");
        ac.findViewById(R.id.ibtn_setting_host_name).performClick();
        RealACTest.await("renamed on the server", () -> "Garden".equals(dev.name));
        RealACTest.await("and here", () -> "Garden".equals(mate.name));

        ac.findViewById(R.id.rl_version).performClick();
        clickDialog(R.id.btn_update_sure);
        RealACTest.await("upgrade accepted", () -> ac.isstartupdate);
        assertEquals(20240102, camera.device(DID).firmwareBuild);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(ac.max + 5)); // the upgrade's progress runs its course
        RealACTest.await("new version read back", () -> "V1.2.3.20240102".contentEquals(version.getText()));
        // Once the new version is read back, the newer-build mark is cleared.
        assertTrue(!mate.isNewBuild);
    }

    @Test
    public void volumeShowsTheCameraLevelsAndSendsTheNewOnes() throws Exception {
        OWN.own().getHost(DID).online = 2;
        camera.device(DID).micVolume = 30;
        VolumeSettingActivity ac = open(VolumeSettingActivity.class, "did", DID, "dev_type", "alarmsound");
        SeekBar mic = ac.findViewById(R.id.seekbar_mic);
        RealACTest.await("levels from the camera", () -> mic.getProgress() == 30);
        ((SeekBar) ac.findViewById(R.id.seekbar_loadsperker)).setProgress(80);
        ac.findViewById(R.id.mdTitleOther).performClick();
        RealACTest.await("speaker stored", () -> camera.device(DID).speakerVolume == 80);
        // Saving leaves the mic at the camera's 30.
        assertEquals(30, camera.device(DID).micVolume);
    }

    @Test
    public void lcdTimeoutShowsTheCameraOneAndSendsTheChosenOne() throws Exception {
        // 120 seconds, which the page shows as the two-minute box.
        camera.device(DID).settings.put(39235, DataTransUtil.intToByteArray_Little(120));
        // The static starter uses the hub as context; the intent it built is taken from the
        // app-wide record of started activities.
        LcdTimeOutSettingActivity.startLcdTimeOutSettingActivity(hub(), DID);
        LcdTimeOutSettingActivity ac = start(LcdTimeOutSettingActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        CheckBox two = ac.findViewById(R.id.two_min);
        RealACTest.await("two minutes from the camera", two::isChecked);
        // The two-minute box is cleared and the thirty-second box checked before submit, so 30 is
        // stored.
        two.setChecked(false);
        ((CheckBox) ac.findViewById(R.id.thirty_second)).setChecked(true);
        ac.findViewById(R.id.submit).performClick();
        RealACTest.await("thirty seconds stored", () -> stored(39235) == 30);
    }

    @Test
    public void motionTrackingShowsTheCameraStateAndSendsTheSwitch() throws Exception {
        OWN.own().getHost(DID).online = 2;
        MoveTrackerActivity ac = open(MoveTrackerActivity.class, "did", DID);
        SwitchButton tracker = ac.findViewById(R.id.st_tracker);
        // Nothing is stored under 33148 yet, and the switch shows off.
        RealACTest.await("state from the camera", () -> camera.device(DID).settings.get(33148) == null && !tracker.isChecked());
        tracker.setChecked(true);
        RealACTest.await("on stored", () -> stored(33148) == 1);
    }

    @Test
    public void colourLightSchedulesAreListedAddedAndDeletedUpToEight() throws Exception {
        CameraMate mate = OWN.own().getHost(DID);
        mate.online = 2;
        mate.isLEDTime = true;
        // One schedule on channel 1.
        camera.device(DID).lights.put(1, new byte[]{1, 1, 0, 1, 1, 0, 0, 0});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LightAC.class).putExtra("did", DID).putExtra("mode", 2);
        LightAC ac = start(LightAC.class, intent);
        View add = ac.findViewById(R.id.acLightAdd);
        RecyclerView list = ac.findViewById(R.id.acLightRecycler);
        RealACTest.await("schedule from the camera", () -> list.getAdapter().getItemCount() == 1);

        add.performClick();
        // The add dialog's yes creates an entry on channel 2, the next free one.
        clickDialog(R.id.dlLightYes);
        RealACTest.await("entry added on the next channel", () -> camera.device(DID).lights.containsKey(2));
        RealACTest.await("and listed", () -> list.getAdapter().getItemCount() == 2);

        // Rows must be laid out before a view holder can be found.
        RealACTest.await("laid out", () -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mdLightDelete).performClick();
        RealACTest.await("first one deleted", () -> !camera.device(DID).lights.containsKey(1));
        RealACTest.await("and gone from the list", () -> list.getAdapter().getItemCount() == 1);

        // All eight channels are filled to reach the limit.
        for (int channel = 1; channel <= 8; channel++) {
            camera.device(DID).lights.put(channel, new byte[]{(byte) channel, 1, (byte) channel, 0, 1, 0, 0, 0});
        }
        LightAC full = start(LightAC.class, intent);
        RealACTest.await("eight listed", () -> ((RecyclerView) full.findViewById(R.id.acLightRecycler)).getAdapter().getItemCount() == 8);
        // With eight listed the add button is disabled.
        assertTrue(!full.findViewById(R.id.acLightAdd).isEnabled());
    }

    /** The device on the server: the owner's, or shared by the owner with this user. */
    private StandInServer.Dev device(StandInServer.User of, boolean shared) {
        // Builds a server device record for of; masterId is the signed-in user's id and shareId is
        // 100 plus of's id, so a user sharing with 11 gets shareId 111.
        StandInServer.Dev dev = new StandInServer.Dev();
        dev.userId = of.id;
        dev.did = DID;
        dev.name = "Door";
        dev.shared = shared;
        dev.masterId = user.id;
        dev.shareId = 100 + of.id;
        dev.access = 1;
        server.devices.add(dev);
        return dev;
    }

    private StandInServer.User friend(int id) {
        // A user with only id and email, enough for the server to find the account.
        StandInServer.User friend = new StandInServer.User();
        friend.id = id;
        friend.email = "friend" + id + "@mail.example.com";
        server.users.put(friend.email, friend);
        return friend;
    }

    private DeviceShareActivity sharePage() {
        // The host gets remoteId "5" before the hub opens the share page.
        OWN.own().getHost(DID).remoteId = "5";
        HostSetting00Activity hub = hub();
        hub.findViewById(R.id.rl_host_share_setting).performClick();
        return start(DeviceShareActivity.class, shadowOf(hub).getNextStartedActivity());
    }

    /** Types the account and taps the button labelled OK (the share dialog's right-hand one). */
    private static void shareTo(String account) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input_some)).setText(account);
        // The OK label sits on tv_cancel, so the label is checked before the click.
        TextView ok = dialog.findViewById(R.id.tv_cancel);
        assertEquals(dialog.getContext().getString(R.string.ok), ok.getText().toString());
        ok.performClick();
    }

    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Empty when no toast was shown; otherwise the text in the custom toast layout.
        return toast == null ? "" : ((TextView) toast.getView().findViewById(R.id.tv_toast_mesg)).getText().toString();
    }

    @Test
    public void sharingListsTheUsersSharesByAccountAndRemovesOne() throws Exception {
        server();
        device(user, false);
        StandInServer.Dev first = device(friend(11), true);
        StandInServer.User second = friend(12);
        DeviceShareActivity ac = sharePage();
        TextView shared = ac.findViewById(R.id.tv_shared);
        // Friend 11 already has a share, so the count starts at 1.
        RealACTest.await("one shared", () -> "1".contentEquals(shared.getText()));

        ac.findViewById(R.id.btn_account_share).performClick();
        shareTo(second.email);
        RealACTest.await("two shared", () -> "2".contentEquals(shared.getText()));

        RecyclerView rows = ac.findViewById(R.id.rv_had_shared_users);
        RealACTest.await("rows laid out", () -> rows.findViewHolderForAdapterPosition(0) != null);
        // Deletes the first row, confirmed with the right button; friend 11's record leaves the
        // server.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_del_shared).performClick();
        clickDialog(R.id.tv_right);
        RealACTest.await("one left", () -> "1".contentEquals(shared.getText()));
        assertTrue(!server.devices.contains(first));
        // One share left, so 4 more can still be shared out of five.
        assertEquals("4", ((TextView) ac.findViewById(R.id.tv_can_share)).getText().toString());
    }

    @Test
    public void sharingRefusesAnUnknownAccountAndStopsAtFiveUsers() throws Exception {
        server();
        device(user, false);
        // Friends 21 to 24 already share the device, so one share is left.
        for (int id = 21; id <= 24; id++) {
            device(friend(id), true);
        }
        DeviceShareActivity ac = sharePage();
        TextView left = ac.findViewById(R.id.tv_can_share);
        RealACTest.await("four shared", () -> "1".contentEquals(left.getText()));
        ac.findViewById(R.id.btn_account_share).performClick();
        shareTo("nobody@mail.example.com");
        // An account the server does not know is refused with share_invalid_user.
        RealACTest.await("refused", () -> ac.getString(R.string.share_invalid_user).equals(toast()));

        ac.findViewById(R.id.btn_account_share).performClick();
        shareTo(friend(25).email);
        RealACTest.await("five shared", () -> "0".contentEquals(left.getText()));
        // With five shares, face share shows only the the_token_share_limited dialog and starts
        // nothing.
        ac.findViewById(R.id.btn_face_share).performClick();
        assertEquals(ac.getString(R.string.the_token_share_limited),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_mesg)).getText().toString());
        assertEquals(null, shadowOf(ac).getNextStartedActivity());
    }

    @Test
    public void shareQrPageShowsACodeSignedByTheServer() throws Exception {
        server();
        device(user, false);
        DeviceShareActivity share = sharePage();
        share.findViewById(R.id.btn_face_share).performClick();
        DeviceShareQrcodeActivity ac = start(DeviceShareQrcodeActivity.class, shadowOf(share).getNextStartedActivity());
        ImageView code = ac.findViewById(R.id.iv_qrcode);
        // The code image appears once the server has answered, and refresh stays disabled.
        RealACTest.await("code shown", () -> code.getDrawable() != null);
        assertTrue(!ac.findViewById(R.id.btn_refresh_qrcode).isEnabled());
    }

    @Test
    public void wifiPageListsTheCameraNetworksAndSendsTheChosenOne() throws Exception {
        HostSetting00Activity hub = hub();
        hub.findViewById(R.id.rl_host_wifi_setting).performClick();
        WifiSettingActivity ac = start(WifiSettingActivity.class, shadowOf(hub).getNextStartedActivity());
        ListView list = ac.findViewById(R.id.lv_wifi);
        RealACTest.await("networks from the camera", () -> list.getAdapter().getCount() == 3);
        assertTrue(((TextView) ac.findViewById(R.id.tv_tip)).getText().toString().endsWith("WiFi"));

        list.performItemClick(null, 1, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input_mesg)).setText("office-key");
        dialog.findViewById(R.id.tv_right).performClick();
        RealACTest.await("camera joins it", () -> "Office".equals(camera.device(DID).wifiSsid));
    }

    @Test
    public void faultReportNeedsAReasonAndReachesTheServer() throws Exception {
        server();
        // The iccid the report is expected to carry.
        OWN.own().getHost(DID).iccid = "8986001";
        HostSetting00Activity hub = hub();
        hub.findViewById(R.id.rl_baozhang).performClick();
        BaozhangActivity ac = start(BaozhangActivity.class, shadowOf(hub).getNextStartedActivity());
        RadioGroup reasons = ac.findViewById(R.id.radioGroup1);
        // The fifth option with no cause typed is refused with the bz_yuanyi toast.
        reasons.getChildAt(4).performClick();
        ac.findViewById(R.id.but_submit).performClick();
        assertEquals(ac.getString(R.string.bz_yuanyi), toast());

        ((EditText) ac.findViewById(R.id.text_cause)).setText("Flickers");
        // With a cause typed and the second option picked, the report is sent.
        reasons.getChildAt(1).performClick();
        ac.findViewById(R.id.but_submit).performClick();
        RealACTest.await("report taken", ac::isFinishing);
        // The content is the second option's text, not the typed cause.
        assertEquals("无法连接", server.faultReports.get(0).get("content").getAsString());
        assertEquals("8986001", server.faultReports.get(0).get("iccid").getAsString());
        assertEquals(DID, server.faultReports.get(0).get("did").getAsString());
    }

    /** Picks hour and quarter in the time picker that is up and confirms. */
    private static void pickTime(View opener, int hour, int quarter) {
        opener.performClick();
        // Runs the click's posted work so the picker is the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The picker's view holds the hour column first and the quarter column second.
        ViewGroup columns = (ViewGroup) shadowOf(picker).getView();
        ((NumberPicker) columns.getChildAt(0)).setValue(hour);
        ((NumberPicker) columns.getChildAt(1)).setValue(quarter);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void recordPlanIsAddedUnlessItOverlapsAndIsDeletedAfterItsConfirm() throws Exception {
        CameraMate mate = OWN.own().getHost(DID);
        mate.online = 2;
        mate.isSupportPlanFlag = true;
        // Plan 1 runs from 8:00 to 10:00, and byte 4 set to 19 puts the camera in plan mode.
        camera.device(DID).timerPlans.put(1, AVIOCTRLDEFs.SMsgIoctrlAddTimerPlanReq.createBuff(1, (byte) 8, (byte) 0, (byte) 10, (byte) 0));
        camera.device(DID).settings.put(784, new byte[]{0, 0, 0, 0, 19, 0, 0, 0});
        RecordModeActivity plans = open(RecordModeActivity.class, "_did", DID);
        RealACTest.await("plans listed", () -> RecordModeActivity.list.size() == 1);

        plans.findViewById(R.id.rl_record_add_plan).performClick();
        Recorde_Plane_Activity add = start(Recorde_Plane_Activity.class, shadowOf(plans).getNextStartedActivity());
        // Hour 7 quarter 0 to hour 8 quarter 1 runs into the 8:00 plan and is refused with
        // plan_is_added_tip.
        pickTime(add.findViewById(R.id.start_recode01), 7, 0);
        pickTime(add.findViewById(R.id.end_recode01), 8, 1);
        // Cleared so toast() reads only what this save raises.
        ShadowToast.reset();
        add.findViewById(R.id.mdTitleOther).performClick();
        assertEquals(add.getString(R.string.plan_is_added_tip), toast());
        add.findViewById(R.id.btn_del_plan).performClick();
        clickDialog(R.id.tv_right); // a new plan has nothing to delete
        // 9:00 to 11:00 also overlaps; the 10:00 start below, still ending at 11:00, is taken as
        // plan 2 with 10 at byte 4.
        pickTime(add.findViewById(R.id.start_recode01), 9, 0);
        pickTime(add.findViewById(R.id.end_recode01), 11, 0);
        add.findViewById(R.id.mdTitleOther).performClick();
        assertEquals(add.getString(R.string.plan_is_added_tip), toast());
        pickTime(add.findViewById(R.id.start_recode01), 10, 0);
        add.findViewById(R.id.mdTitleOther).performClick();
        RealACTest.await("added after the first", () -> camera.device(DID).timerPlans.containsKey(2));
        assertEquals(10, camera.device(DID).timerPlans.get(2)[4]);
        RealACTest.await("page closed", add::isFinishing);
        close(add);

        ListView rows = plans.findViewById(R.id.rv_record);
        // The first row's view is built from the adapter and its delete clicked.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.delete).performClick();
        clickDialog(R.id.tv_right);
        RealACTest.await("deleted", () -> !camera.device(DID).timerPlans.containsKey(1));
        RealACTest.await("and gone from the list", () -> RecordModeActivity.list.isEmpty());
    }

    @Test
    public void nameTagBecomesTheDeviceName() throws Exception {
        server();
        StandInServer.Dev dev = device(user, false);
        HostNameTabActivity ac = open(HostNameTabActivity.class, "_did", DID, "hostName", "Door");
        // Checking tag 2 copies its label into the name field.
        ac.findViewById(R.id.checkbox_2).performClick();
        String tag = ((TextView) ac.findViewById(R.id.textview_2)).getText().toString();
        assertEquals(tag, ((EditText) ac.findViewById(R.id.host_name)).getText().toString());
        ac.findViewById(R.id.mdTitleOtherText).performClick();
        RealACTest.await("renamed", ac::isFinishing);
        assertEquals(tag, OWN.own().getHost(DID).name);
        // The server received the name URL-encoded.
        assertEquals(tag, URLDecoder.decode(dev.name, "UTF-8"));
    }

    @Test
    public void timeZonePageStillServesTheOlderScreensFromTheirRegistry() throws Exception {
        // Clears the camera list so the page can find the camera only in DeviceRegistry.
        OWN.own().getCameras().clear();
        DeviceInfo older = new DeviceInfo();
        older.did = older.uid = DID;
        older.password = PW;
        older.connectState = 2;
        DeviceRegistry.devices.add(older);
        try {
            TimeZoomSettingActivity page = open(TimeZoomSettingActivity.class, "_did", DID, "dev_type", "");
            TextView zone = page.findViewById(R.id.tv_dev_timezone_val);
            RealACTest.await("zone from the camera", () -> "GMT0".contentEquals(zone.getText()));
        } finally {
            // Removed in finally because DeviceRegistry.devices is shared with the other tests.
            DeviceRegistry.devices.remove(older);
        }
    }
}
