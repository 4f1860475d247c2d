package com.belsato.hapseemate;

import android.app.Activity;
import android.content.Intent;

import com.bean.Base_P2P_Api_Data;
import com.belsato.hapseemate.device.DeviceInfo;
import com.belsato.hapseemate.registry.DeviceRegistry;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.p2p.pppp_api.PPCS_APIs;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import camera.standin.StandInCamera;

/** Base of the older screens' tests: the stand-in camera with one device, connected and in the older registry. */
public abstract class OldCameraCase {
    private static int opened;
    /** A device of its own for each test, so no late answer for one test's device reaches the next. */
    protected final String DID = "OLDS-12345" + (++opened) + "-ABCDE";
    protected static final String PW = "123456";
    protected StandInCamera camera;
    protected IpCamManager manager;
    private final List<String> dids = new ArrayList<>();
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        camera = new StandInCamera(0).addDevice(DID, PW).start();
        System.setProperty(PPCS_APIs.SERVER_PROPERTY, camera.address());
        manager = IpCamManager.getInstance();
        manager.setContext(RuntimeEnvironment.getApplication());
        connect(DID);
    }

    /** Connects did (a device of the stand-in camera) and adds it to the older registry, online. */
    protected DeviceInfo connect(String did) throws InterruptedException {
        dids.add(did);
        manager.initP2PApi(did, new Base_P2P_Api_Data());
        manager.connect(did, PW);
        OldShopTest.waitFor(() -> manager.getConnectStatus(did) == IpCamManager.DEV_CONNECTED);
        DeviceInfo device = new DeviceInfo();
        device.did = did;
        device.uid = did;
        device.uuid = did;
        device.password = PW;
        device.status = 2;
        device.connectState = 2;
        DeviceRegistry.devices.add(device);
        return device;
    }

    /** Opens a screen as the system does; it is left (paused) when the test ends, so it stops listening to the camera. */
    protected <T extends Activity> T start(Class<T> page, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(page, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> screen : screens) {
            screen.pause();
        }
        DeviceRegistry.devices.clear();
        for (String did : dids) {
            manager.disConnect(did);
            manager.removeApi(did);
        }
        camera.stop();
    }

    protected Intent open(Class<?> page) {
        return new Intent(RuntimeEnvironment.getApplication(), page).putExtra("_did", DID);
    }
}
