package com.belsato.hapseemate;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.belsato.hapseemate.db.DeviceStore;
import com.belsato.hapseemate.device.DeviceInfo;
import com.belsato.hapseemate.registry.DeviceRegistry;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.p2p.pppp_api.PPCS_APIs;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import camera.standin.StandInCamera;

/** Base of the older screens' tests: the stand-in camera with one device, added to the device table, which the older registry reads and connects. */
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
        emptyRegistry();
        connect(DID);
    }

    /** Adds did (a device of the stand-in camera) to the device table as the older add pages do; the registry finds and connects it. */
    protected DeviceInfo connect(String did) throws InterruptedException {
        DeviceStore.getInstance(RuntimeEnvironment.getApplication()).insertDevice("03", "IPCAM", PW, did, 0);
        return online(did);
    }

    /** Looks did up in the older registry, as a screen does, and waits for it online. */
    protected DeviceInfo online(String did) throws InterruptedException {
        dids.add(did);
        DeviceInfo device = DeviceRegistry.getDevice(did);
        OldShopTest.waitFor(() -> device.status == 2);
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
        emptyRegistry();
        for (String did : dids) {
            manager.disConnect(did);
            manager.removeApi(did);
        }
        camera.stop();
    }

    /** The registry and the device table (a singleton that outlives the test) start and end empty. */
    private static void emptyRegistry() throws Exception {
        DeviceRegistry.devices.clear();
        Field db = DeviceStore.class.getDeclaredField("db");
        db.setAccessible(true);
        ((SQLiteDatabase) db.get(DeviceStore.getInstance(RuntimeEnvironment.getApplication()))).delete("device", null, null);
    }

    protected Intent open(Class<?> page) {
        return new Intent(RuntimeEnvironment.getApplication(), page).putExtra("_did", DID);
    }
}
