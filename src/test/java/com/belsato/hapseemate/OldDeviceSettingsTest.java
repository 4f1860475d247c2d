package com.belsato.hapseemate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belsato.hapseemate.registry.DeviceRegistry;
import com.belsato.own.box.DataTransUtil;
import com.belsato.own.box.IoCtrl;
import com.tutk.IOTC.AVIOCTRLDEFs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;


/** The older device setting pages against the stand-in camera: time zone, Wi-Fi, sensors, hub, channel, system info; the phone's hotspot page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OldDeviceSettingsTest extends OldCameraCase {
    @Test
    public void timeZoneReadFromTheCameraAndTheChosenOneSent() throws Exception {
        // Seeds the camera's stored record under key 1139 before the page opens, so the page's
        // first read returns the zone name "GMT+8" that the label must show.
        camera.device(DID).settings.put(1139, AVIOCTRLDEFs.SMsgAVIoctrlTimeZoneExt
                .parseContent(276, 0, 8, "GMT+8".getBytes(), 1700000000L, 0));
        TimeZoomSettingActivity page = start(TimeZoomSettingActivity.class, open(TimeZoomSettingActivity.class));
        TextView zone = page.findViewById(R.id.tv_dev_timezone_val);
        OldShopTest.waitFor(() -> "GMT+8".equals(zone.getText().toString()));

        ListView zones = page.findViewById(R.id.lv_select_shiqu);
        // Picks row 20 of the zone list; the final assertion expects that choice to arrive as the
        // little-endian int 9 at byte offset 8 of the record the camera keeps.
        zones.performItemClick(null, 20, 20);
        shadowOf(page).clickMenuItem(R.id.action_ok);
        // The page finishes only after sending, so waiting for isFinishing orders the send before
        // the camera's record is read.
        OldShopTest.waitFor(page::isFinishing);
        assertEquals(9, DataTransUtil.byteArrayToInt_Little(camera.device(DID).settings.get(1139), 8));
    }

    @Test
    public void timeZoneSentWithTheDaylightSavingSwitch() throws Exception {
        TimeZoomSettingActivity page = start(TimeZoomSettingActivity.class, open(TimeZoomSettingActivity.class));
        OldShopTest.waitFor(() -> ((ListView) page.findViewById(R.id.lv_select_shiqu)).getAdapter() != null); // the camera's zone is in
        ((CompoundButton) page.findViewById(R.id.st_vilibale)).setChecked(true);
        shadowOf(page).clickMenuItem(R.id.action_ok);
        OldShopTest.waitFor(page::isFinishing);
        // Only the daylight-saving switch was changed, so the check reads the int at byte offset
        // 272 of the same record and expects 1 for the switched-on state.
        assertEquals(1, DataTransUtil.byteArrayToInt_Little(camera.device(DID).settings.get(1139), 272));
    }

    @Test
    public void wifiPageRetriesAWrongPasswordWithTheNewOne() throws Exception {
        WifiSettingActivity page = start(WifiSettingActivity.class, open(WifiSettingActivity.class));
        OldShopTest.waitFor(() -> DeviceRegistry.find(DID).status == 2);
        DeviceRegistry.find(DID).status = 3; // as after a wrong password
        // With the status forced to 3, refreshing asks for a password in a dialog instead of
        // listing networks; entering the right one must bring the device back to status 2.
        page.findViewById(R.id.ibtn_refresh_network).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.et_input_some)).setText(PW);
        ask.findViewById(R.id.tv_right).performClick();
        OldShopTest.waitFor(() -> DeviceRegistry.find(DID).status == 2);
    }

    @Test
    public void wifiListedByTheCameraAndTheChosenNetworkSent() throws Exception {
        WifiSettingActivity page = start(WifiSettingActivity.class, open(WifiSettingActivity.class));
        ListView networks = page.findViewById(R.id.lv_wifi);
        OldShopTest.waitFor(() -> networks.getAdapter().getCount() == 3);
        OldShopTest.waitFor(() -> DeviceRegistry.find(DID).status == 2); // the page's own login answered

        networks.performItemClick(null, 1, 1);
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.et_input_some)).setText("secret12");
        ask.findViewById(R.id.tv_right).performClick();
        OldShopTest.waitFor(() -> "Office".equals(camera.device(DID).wifiSsid));
    }

    /** A sensor record as the host lists it: id (12), name (20), signal, battery, switch, ... */
    private static byte[] sensor(String id, String name, int size) {
        // The buffer is zero-filled by allocate, so everything past the three ints stays 0; size
        // comes from the matching IoCtrl record so the host sees a full-length record.
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(size).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // Arrays.copyOf pads with zeros or cuts to exactly 12 and 20 bytes, which keeps the name
        // at byte offset 12 whatever the id's length.
        b.put(java.util.Arrays.copyOf(id.getBytes(), 12)).put(java.util.Arrays.copyOf(name.getBytes(), 20));
        b.putInt(4).putInt(90).putInt(1);
        return b.array();
    }

    @Test
    public void sensorsListedSwitchedOffAndRenamed() throws Exception {
        // Door and plug records are stored under different keys, so the page must merge two lists
        // to reach the count of 2 waited for below.
        camera.device(DID).sensors.put(1033, new java.util.ArrayList<>(java.util.List.of(sensor("DOOR01", "Front", IoCtrl.SDoor.getTotalSize()))));
        camera.device(DID).sensors.put(1075, new java.util.ArrayList<>(java.util.List.of(sensor("PLUG01", "Lamp", IoCtrl.SSOCKET.getTotalSize()))));
        SensorListActivity list = start(SensorListActivity.class, open(SensorListActivity.class));
        ListView rows = list.findViewById(R.id.ls_sensor);
        OldShopTest.waitFor(() -> rows.getAdapter().getCount() == 2);
        // Exactly one of the two seeded sensors is expected to be of type 5.
        assertEquals(1, SensorListActivity.getSensorsByType(5).size());

        // The door's row position is looked up in the page's static list instead of being assumed
        // from seeding order.
        int door = SensorListActivity.sensors.indexOf(SensorListActivity.findSensorByDid("DOOR01"));
        // With no recycled view passed in, getView builds a fresh row bound to the door sensor,
        // whose switch then sends its change to the camera.
        View row = rows.getAdapter().getView(door, null, rows);
        ((CompoundButton) row.findViewById(R.id.stb_statue)).setChecked(false);
        OldShopTest.waitFor(() -> Integer.valueOf(0).equals(camera.device(DID).sensorSwitches.get("DOOR01")));
        // The camera storing 0 is checked first, then the page's own copy, so both the request and
        // the page's handling of the answer are covered.
        OldShopTest.waitFor(() -> SensorListActivity.findSensorByDid("DOOR01").getState() == 0);

        ((ViewGroup) row).getChildAt(0).performClick();
        // Robolectric only records the intent the row click launched; starting it here also
        // registers the setting screen to be paused at teardown.
        SensorSettingActivity setting = start(SensorSettingActivity.class, shadowOf(list).getNextStartedActivity());
        ((EditText) ((ViewGroup) setting.findViewById(R.id.sensor_door_fragment_content)).getChildAt(0)).setText("Back");
        shadowOf(setting).clickMenuItem(R.id.action_ok);
        // Reads the 4 bytes at offset 12, where the name field begins, of the door record the
        // camera now holds; "Back" is exactly 4 bytes.
        OldShopTest.waitFor(() -> new String(camera.device(DID).sensors.get(1033).get(0), 12, 4).equals("Back"));
    }

    @Test
    public void aHostWithoutSensorsSaysSo() throws Exception {
        SensorListActivity list = start(SensorListActivity.class, open(SensorListActivity.class));
        // The camera has no sensors seeded for this device, so the page's only answer is the
        // no-sensor toast, compared with the string resource.
        OldShopTest.waitFor(() -> list.getString(R.string.sensor_list_no_sebsor).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((ListView) list.findViewById(R.id.ls_sensor)).getAdapter().getCount());
    }

    @Test
    public void hubShowsTheCameraVolumeAndSendsTheChosenOne() throws Exception {
        HostSetting00Activity hub = start(HostSetting00Activity.class, open(HostSetting00Activity.class).putExtra("hostName", "Door"));
        TextView speaker = hub.findViewById(R.id.tv_loadsperker);
        // The speaker label starts at the camera's volume, 50%, before any choice is made.
        OldShopTest.waitFor(() -> "50%".equals(speaker.getText().toString()));

        hub.findViewById(R.id.rl_host_loudsperker_setting).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView rows = picker.findViewById(R.id.lv_sound);
        // Row 20 of the picker reads "80%", which is why clicking it must store 80 on the camera.
        assertEquals("80%", ((TextView) rows.getAdapter().getView(20, null, rows).findViewById(R.id.tv_sound)).getText().toString());
        rows.performItemClick(null, 20, 20);
        picker.findViewById(R.id.tv_ok).performClick();
        OldShopTest.waitFor(() -> camera.device(DID).speakerVolume == 80);
        // The microphone volume stays at 50 because only the speaker was changed.
        assertEquals(50, camera.device(DID).micVolume);
    }

    @Test
    public void hubRenamesTheCameraWithANameLongerThanTheRequestHolds() throws Exception {
        HostSetting00Activity hub = start(HostSetting00Activity.class, open(HostSetting00Activity.class).putExtra("hostName", "Door"));
        EditText name = hub.findViewById(R.id.et_host_name);
        OldShopTest.waitFor(() -> "Camera".equals(name.getText().toString())); // the camera's name, read on opening
        name.setText("前门摄像头前门摄像头前"); // 33 bytes in UTF-8: the request holds 32
        hub.findViewById(R.id.ibtn_setting_host_name).performClick();
        // Each of the 11 characters takes 3 bytes, so 33 bytes exceed the 32 the request holds;
        // the 11th character is dropped whole and 10 characters (30 bytes) arrive.
        OldShopTest.waitFor(() -> "前门摄像头前门摄像头".equals(camera.device(DID).name));
        OldShopTest.waitFor(() -> hub.getString(R.string.host_setting_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void channelRenamedAndItsPasswordChangedOnTheCamera() throws Exception {
        // The intent carries the extras the live view passes, including an empty password, which
        // decides the first password attempt below.
        Intent fromLive = new Intent(RuntimeEnvironment.getApplication(), HostCameraSettingActivity.class)
                .putExtra("did", DID).putExtra("ch", 0).putExtra("name", "Camera").putExtra("pwd", "");
        // Built directly rather than through start so this first page is not in the teardown list
        // and can be paused by hand before the page is opened again.
        ActivityController<HostCameraSettingActivity> first = Robolectric.buildActivity(HostCameraSettingActivity.class, fromLive).setup();
        HostCameraSettingActivity page = first.get();
        ((EditText) page.findViewById(R.id.et_s_camera_name)).setText("Porch");
        page.findViewById(R.id.ibtn_setting_cam_name).performClick();
        OldShopTest.waitFor(() -> page.getString(R.string.host_setting_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Porch", camera.device(DID).name);

        changePassword(page); // the live view hands no password: no old one matches
        assertEquals(page.getString(R.string.host_setting_old_pwd_err), ShadowToast.getTextOfLatestToast());
        first.pause(); // the user leaves it before opening the page again
        // Reopened with the right old password, this time through start so teardown pauses it.
        changePassword(start(HostCameraSettingActivity.class, fromLive.putExtra("pwd", PW)));
        OldShopTest.waitFor(() -> "654321".equals(camera.device(DID).password));
    }

    /**
     * Fills the old password with PW and the new one twice; whether the page accepts it depends on
     * the password it was opened with.
     */
    private static void changePassword(HostCameraSettingActivity page) {
        page.findViewById(R.id.tv_cam_pwd_setting).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.et_old_mesg)).setText(PW);
        ((EditText) ask.findViewById(R.id.et_new_mesg)).setText("654321");
        ((EditText) ask.findViewById(R.id.et_new_mesg2)).setText("654321");
        ask.findViewById(R.id.tv_ok).performClick();
    }

    @Test
    public void systemInfoShowsTheCameraAndUpgradesToTheNewerFirmware() throws Exception {
        StandInServer server = new StandInServer().start(0);
        System.setProperty("hapseemate.server", server.base());
        try {
            // The listed firmware, 1.2.4, is newer than the 1.2.3 the camera reports, so the page
            // must mark a new version.
            server.firmwarePages.put("/avsversion/GKW/Chip0001/AvsVersion.html", "GKW-1.2.4.20240101");
            SystemInfoActivity page = start(SystemInfoActivity.class, open(SystemInfoActivity.class));
            TextView version = page.findViewById(R.id.tv_version);
            OldShopTest.waitFor(() -> "V1.2.3.20240101".equals(version.getText().toString()));
            assertEquals("16.00G", ((TextView) page.findViewById(R.id.tv_total_size)).getText().toString());
            TextView newer = page.findViewById(R.id.tv_nvr_version);
            OldShopTest.waitFor(() -> page.getString(R.string.have_new_version).equals(newer.getText().toString()));

            page.findViewById(R.id.rl_version).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
            // Confirming the dialog starts the upgrade; the camera's build number changing to
            // 20240102 shows the newer firmware was applied.
            OldShopTest.waitFor(() -> camera.device(DID).firmwareBuild == 20240102);
        } finally {
            System.clearProperty("hapseemate.server");
            server.stop();
        }
    }

    @Test
    public void openWifiTurnsWifiOffAndKeepsTheButtonWhenTheHotspotFails() {
        // The hotspot page needs no device, so an empty intent is enough.
        OpenWifiActivity page = start(OpenWifiActivity.class, new Intent());
        ((EditText) page.findViewById(R.id.et_wifi_name)).setText("CamNet");
        ((EditText) page.findViewById(R.id.et_wifi_pwd)).setText("secret12");
        page.findViewById(R.id.cd_wpa2).performClick();
        Button open = page.findViewById(R.id.btn_open_wifi);
        open.performClick();
        WifiManager wifi = (WifiManager) page.getApplicationContext().getSystemService(android.content.Context.WIFI_SERVICE);
        // Wi-Fi is turned off before the hotspot is tried, and stays off even though the hotspot
        // then fails.
        assertFalse(wifi.isWifiEnabled());
        // the phone has no setWifiApEnabled: the hotspot fails, a toast says so and the button stays
        assertEquals("热点操作失败", ShadowToast.getTextOfLatestToast());
        assertEquals(page.getString(R.string.lt_open_wi_fi), open.getText().toString());
        // A second click after the failure still leaves the button's label unchanged.
        open.performClick();
        assertEquals(page.getString(R.string.lt_open_wi_fi), open.getText().toString());
    }

    @Test
    public void sensorAddedByPairingJoinsTheList() throws Exception {
        SensorListActivity list = start(SensorListActivity.class, open(SensorListActivity.class));
        shadowOf(list).clickMenuItem(R.id.action_add_host);
        // The intent the add menu launched is kept so the result can be delivered against that
        // same request.
        Intent add = shadowOf(list).getNextStartedActivity();
        AddSensorActivity pairing = start(AddSensorActivity.class, add);
        OldShopTest.waitFor(pairing::isFinishing);
        // The pairing page finishing does not return a result to the list under Robolectric, so
        // RESULT_OK is handed to the list by hand.
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
        // A pause and resume makes the list read the sensors again, which is when the newly paired
        // sensor should appear.
        list.onPause();
        list.onResume();
        OldShopTest.waitFor(() -> SensorListActivity.findSensorByDid("SENSOR01") != null);
    }
}
