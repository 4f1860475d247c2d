package com.belsato.hapseemate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bean.Base_P2P_Api_Data;
import com.belsato.hapseemate.device.DeviceInfo;
import com.belsato.hapseemate.registry.DeviceRegistry;
import com.belsato.own.box.DataTransUtil;
import com.ixrelor.ipcam.lib.control.IpCamManager;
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
import org.robolectric.shadows.ShadowDialog;

import camera.standin.StandInCamera;

/** The older device setting pages against the stand-in camera: time zone and Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OldDeviceSettingsTest {
    private static final String DID = "OLDS-123456-ABCDE";
    private static final String PW = "123456";
    private StandInCamera camera;
    private IpCamManager manager;

    @Before
    public void setUp() throws Exception {
        camera = new StandInCamera(0).addDevice(DID, PW).start();
        System.setProperty(PPCS_APIs.SERVER_PROPERTY, camera.address());
        manager = IpCamManager.getInstance();
        manager.setContext(RuntimeEnvironment.getApplication());
        manager.initP2PApi(DID, new Base_P2P_Api_Data());
        manager.connect(DID, PW);
        OldShopTest.waitFor(() -> manager.getConnectStatus(DID) == IpCamManager.DEV_CONNECTED);
        DeviceInfo device = new DeviceInfo();
        device.did = DID;
        device.uid = DID;
        device.password = PW;
        device.status = 2;
        device.connectState = 2;
        DeviceRegistry.devices.add(device);
    }

    @After
    public void tearDown() throws Exception {
        DeviceRegistry.devices.clear();
        manager.disConnect(DID);
        manager.removeApi(DID);
        camera.stop();
    }

    private Intent open(Class<?> page) {
        return new Intent(RuntimeEnvironment.getApplication(), page).putExtra("_did", DID);
    }

    @Test
    public void timeZoneReadFromTheCameraAndTheChosenOneSent() throws Exception {
        camera.device(DID).settings.put(1139, AVIOCTRLDEFs.SMsgAVIoctrlTimeZoneExt
                .parseContent(276, 0, 8, "GMT+8".getBytes(), 1700000000L, 0));
        TimeZoomSettingActivity page = Robolectric.buildActivity(TimeZoomSettingActivity.class, open(TimeZoomSettingActivity.class)).setup().get();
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
        WifiSettingActivity page = Robolectric.buildActivity(WifiSettingActivity.class, open(WifiSettingActivity.class)).setup().get();
        ListView networks = page.findViewById(R.id.lv_wifi);
        OldShopTest.waitFor(() -> networks.getAdapter().getCount() == 3);
        OldShopTest.waitFor(() -> DeviceRegistry.find(DID).status == 2); // the page's own login answered

        networks.performItemClick(null, 1, 1);
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.et_input_some)).setText("secret12");
        ask.findViewById(R.id.tv_right).performClick();
        OldShopTest.waitFor(() -> "Office".equals(camera.device(DID).wifiSsid));
    }
}
