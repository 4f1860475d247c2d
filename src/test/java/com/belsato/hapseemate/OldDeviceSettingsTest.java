package com.belsato.hapseemate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


/** The older device setting pages against the stand-in camera: time zone and Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OldDeviceSettingsTest extends OldCameraCase {
    @Test
    public void timeZoneReadFromTheCameraAndTheChosenOneSent() throws Exception {
        camera.device(DID).settings.put(1139, AVIOCTRLDEFs.SMsgAVIoctrlTimeZoneExt
                .parseContent(276, 0, 8, "GMT+8".getBytes(), 1700000000L, 0));
        TimeZoomSettingActivity page = start(TimeZoomSettingActivity.class, open(TimeZoomSettingActivity.class));
        TextView zone = page.findViewById(R.id.tv_dev_timezone_val);
        OldShopTest.waitFor(() -> "GMT+8".equals(zone.getText().toString()));

        ListView zones = page.findViewById(R.id.lv_select_shiqu);
        zones.performItemClick(null, 20, 20);
        shadowOf(page).clickMenuItem(R.id.action_ok);
        OldShopTest.waitFor(page::isFinishing);
        assertEquals(9, DataTransUtil.byteArrayToInt_Little(camera.device(DID).settings.get(1139), 8));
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
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(size).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put(java.util.Arrays.copyOf(id.getBytes(), 12)).put(java.util.Arrays.copyOf(name.getBytes(), 20));
        b.putInt(4).putInt(90).putInt(1);
        return b.array();
    }

    @Test
    public void sensorsListedSwitchedOffAndRenamed() throws Exception {
        camera.device(DID).sensors.put(1033, new java.util.ArrayList<>(java.util.List.of(sensor("DOOR01", "Front", IoCtrl.SDoor.getTotalSize()))));
        camera.device(DID).sensors.put(1075, new java.util.ArrayList<>(java.util.List.of(sensor("PLUG01", "Lamp", IoCtrl.SSOCKET.getTotalSize()))));
        SensorListActivity list = Robolectric.buildActivity(SensorListActivity.class, open(SensorListActivity.class)).setup().visible().get();
        ListView rows = list.findViewById(R.id.ls_sensor);
        OldShopTest.waitFor(() -> rows.getAdapter().getCount() == 2);
        assertEquals(1, SensorListActivity.getSensorsByType(5).size());

        int door = SensorListActivity.sensors.indexOf(SensorListActivity.findSensorByDid("DOOR01"));
        View row = rows.getAdapter().getView(door, null, rows);
        ((CompoundButton) row.findViewById(R.id.stb_statue)).setChecked(false);
        OldShopTest.waitFor(() -> Integer.valueOf(0).equals(camera.device(DID).sensorSwitches.get("DOOR01")));
        OldShopTest.waitFor(() -> SensorListActivity.findSensorByDid("DOOR01").getState() == 0);

        ((ViewGroup) row).getChildAt(0).performClick();
        SensorSettingActivity setting = Robolectric.buildActivity(SensorSettingActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        ((EditText) ((ViewGroup) setting.findViewById(R.id.sensor_door_fragment_content)).getChildAt(0)).setText("Back");
        shadowOf(setting).clickMenuItem(R.id.action_ok);
        OldShopTest.waitFor(() -> new String(camera.device(DID).sensors.get(1033).get(0), 12, 4).equals("Back"));
    }

    @Test
    public void hubShowsTheCameraVolumeAndSendsTheChosenOne() throws Exception {
        HostSetting00Activity hub = start(HostSetting00Activity.class, open(HostSetting00Activity.class).putExtra("hostName", "Door"));
        TextView speaker = hub.findViewById(R.id.tv_loadsperker);
        OldShopTest.waitFor(() -> "50%".equals(speaker.getText().toString()));

        hub.findViewById(R.id.rl_host_loudsperker_setting).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((ListView) picker.findViewById(R.id.lv_sound)).performItemClick(null, 20, 20);
        picker.findViewById(R.id.tv_ok).performClick();
        OldShopTest.waitFor(() -> camera.device(DID).speakerVolume == 80);
        assertEquals(50, camera.device(DID).micVolume);
    }
}
