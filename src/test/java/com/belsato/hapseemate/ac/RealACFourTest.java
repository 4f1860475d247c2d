package com.belsato.hapseemate.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;
import android.widget.TextView;

import com.bean.Base_P2P_Api_Data;
import com.belsato.hapseemate.R;
import com.belsato.own.app.GpApp;
import com.belsato.own.app.OWN;
import com.belsato.own.box.PreferBox;
import com.belsato.own.md.mate.CameraMate;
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
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import camera.standin.StandInCamera;
import server.StandInServer;

/** The four-grid live view against the stand-in camera, with the cameras the device list connected. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GpApp.class)
public class RealACFourTest {
    /**
     * The character at index 10 of each id is its serial's last digit, so the cameras are named
     * "Cam 1" and "Cam 2".
     */
    private static final String[] DIDS = {"FOUR-100001-AAAAA", "FOUR-100002-BBBBB"};
    private static final String PW = "123456";
    private StandInCamera camera;

    @Before
    public void setUp() throws Exception {
        // Port 0 leaves the port choice to the system; camera.address() hands the resulting
        // address to the P2P layer.
        camera = new StandInCamera(0);
        for (String did : DIDS) {
            camera.addDevice(did, PW);
        }
        camera.start();
        System.setProperty(PPCS_APIs.SERVER_PROPERTY, camera.address());
        IpCamManager manager = IpCamManager.getInstance();
        manager.setContext(RuntimeEnvironment.getApplication());
        for (String did : DIDS) {
            CameraMate mate = new CameraMate(did, PW, "Cam " + did.charAt(10));
            // The comparison is by reference, which holds because did is taken from the same
            // array: the first camera gets type "02" and the second "01", which the ptz-icon
            // checks in the second test depend on.
            mate.dev_type = did == DIDS[0] ? "02" : "01";
            OWN.own().getCameras().add(mate);
            manager.initP2PApi(did, new Base_P2P_Api_Data());
            manager.connect(did, PW);
            // Marks the camera as online in the model, as the device list would after its own
            // connect.
            mate.online = 2;
        }
        // Uses RealACTest's await, which drains the looper without advancing its clock; both
        // sessions must reach DEV_CONNECTED before any screen opens.
        RealACTest.await("connected", () -> manager.getConnectStatus(DIDS[0]) == IpCamManager.DEV_CONNECTED
                && manager.getConnectStatus(DIDS[1]) == IpCamManager.DEV_CONNECTED);
        // The pause lets callbacks posted from the connection threads land on the main looper
        // before it is drained below.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle(); // the connect answers go to the device list, not to the grid
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() throws Exception {
        for (String did : DIDS) {
            IpCamManager.getInstance().disConnect(did);
            IpCamManager.getInstance().removeApi(did);
        }
        OWN.own().getCameras().clear();
        camera.stop();
    }

    /** Waits with the clock running, so the screen's delayed starts and ticks run. */
    static void await(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    @Test
    public void theCameraListsTopBarOpensTheGridWithTheAccountsCameras() throws Exception {
        // Drops the sessions setUp opened, so the main screen must bring the cameras online
        // through its own connect.
        for (String did : DIDS) {
            IpCamManager.getInstance().disConnect(did);
        }
        StandInServer server = MainACTest.loggedIn();
        for (String did : DIDS) {
            MainACTest.addDevice(server, did, "Cam " + did.charAt(10));
        }
        ActivityController<MainBaseAC> main = Robolectric.buildActivity(MainBaseAC.class).setup();
        // Both account cameras must be listed and at online == 2 before the grid button is tapped.
        await("devices online", () -> OWN.own().getCameras().size() == 2
                && OWN.own().getCameras().get(0).online == 2 && OWN.own().getCameras().get(1).online == 2);
        main.get().findViewById(R.id.fmCameraFour).performClick();
        // The tap starts RealACFour by intent; the test takes that intent and builds the activity
        // from it.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<RealACFour> controller = Robolectric.buildActivity(RealACFour.class, next).setup().visible();
        RecyclerView rv = ShadowDialog.getLatestDialog().findViewById(R.id.rv);
        // The picker sits in a dialog that is never laid out under the test host, so the list is
        // measured and laid out by hand to turn its rows into child views.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        // One row for each of the two account cameras.
        assertEquals(2, rv.getChildCount());
        controller.pause().stop().destroy();
        MainACTest.close(main);
        server.stop();
    }

    @Test
    public void chosenCamerasStreamAndTheSelectedOneListensTalksAndTurns() throws Exception {
        // Built without an intent and with no saved choice, the screen opens its camera picker
        // dialog.
        ActivityController<RealACFour> controller = Robolectric.buildActivity(RealACFour.class).setup().visible();
        RealACFour ac = controller.get();
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView rv = picker.findViewById(R.id.rv);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        rv.getChildAt(0).performClick();
        rv.getChildAt(1).performClick();
        picker.findViewById(R.id.sureBt).performClick();
        await("live frames", () -> camera.device(DIDS[0]).liveFramesSent > 0
                && camera.device(DIDS[1]).liveFramesSent > 0);
        // The choice is saved as each id followed by "=::=", in the order the rows were picked.
        assertEquals(DIDS[0] + "=::=" + DIDS[1] + "=::=", PreferBox.getString("more_pic_load_dev"));
        // The second tile carries the second camera's name.
        assertEquals("Cam 2", ((TextView) ac.findViewById(R.id.simOperatorTV_2_b)).getText().toString());

        ac.findViewById(R.id.rl_tc_1).performClick();
        // Selecting the first tile (type "02") shows the no-ptz marker.
        assertEquals(View.VISIBLE, ac.findViewById(R.id.iv_ptz_not_can).getVisibility());
        View tile = ac.findViewById(R.id.rl_tc_2);
        tile.performClick();
        // After two taps on the second tile its width equals the screen width, and selecting this
        // type "01" camera hides the no-ptz marker.
        tile.performClick();
        assertEquals(MainAC.getScreenWidthW(), tile.getLayoutParams().width);
        assertEquals(View.GONE, ac.findViewById(R.id.iv_ptz_not_can).getVisibility());
        // Listen, talk and ptz below all go to the selected tile's camera, the second one.
        ac.findViewById(R.id.ll_voc).performClick();
        await("listen", () -> camera.device(DIDS[1]).received.containsKey(4));
        ac.findViewById(R.id.ll_speak_s).performClick();
        await("talk", () -> camera.device(DIDS[1]).talkBytes > 0);
        ac.findViewById(R.id.iv_ptz_up).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        await("ptz", () -> camera.device(DIDS[1]).received.containsKey(4097));
        assertEquals(1, camera.device(DIDS[1]).received.get(4097)[0]);
        assertFalse(camera.device(DIDS[0]).received.containsKey(4097));
        controller.pause().stop().destroy();
        // By the time the screen is destroyed the first camera has received command 3.
        assertTrue(camera.device(DIDS[0]).received.containsKey(3));
    }

    @Test
    public void thePickerTakesAtMostFourAndConfirmsFromTwo() throws Exception {
        for (int i = 3; i <= 5; i++) {
            // Three more cameras bring the list to five, one more than the picker may take.
            OWN.own().getCameras().add(new CameraMate("FOUR-10000" + i + "-XXXXX", PW, "Cam " + i));
        }
        ActivityController<RealACFour> controller = Robolectric.buildActivity(RealACFour.class).setup().visible();
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView rv = picker.findViewById(R.id.rv);
        // Without the item animator, rebinding replaces rows at once, so after the re-layout the
        // child index still matches the row position.
        rv.setItemAnimator(null);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        rv.getChildAt(0).performClick();
        // A single pick leaves the confirm button unclickable.
        assertFalse(picker.findViewById(R.id.sureBt).isClickable());
        for (int i = 1; i < 5; i++) {
            // Picks rows 1 to 4 on top of row 0: four are accepted and the fifth tap is refused.
            rv.getChildAt(i).performClick();
        }
        // A second layout makes the list rebind, so the check boxes show the kept state.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        assertTrue(((CheckBox) rv.getChildAt(3)).isChecked());
        assertFalse(((CheckBox) rv.getChildAt(4)).isChecked());
        assertTrue(picker.findViewById(R.id.sureBt).isClickable());
        controller.pause().stop().destroy();
    }

    @Test
    public void theSavedChoiceComesBackAndAnOfflineCameraIsShownOffline() throws Exception {
        String off = "FOUR-100003-CCCCC";
        CameraMate mate = new CameraMate(off, PW, "Off");
        mate.dev_type = "01";
        OWN.own().getCameras().add(mate);
        IpCamManager.getInstance().initP2PApi(off, new Base_P2P_Api_Data());
        // The saved list holds an id no camera has, the offline camera, then a connected one; the
        // unknown id must be dropped.
        PreferBox.putString("more_pic_load_dev", "GONE-000000-XXXXX=::=" + off + "=::=" + DIDS[0] + "=::=");
        ActivityController<RealACFour> controller = Robolectric.buildActivity(RealACFour.class).setup().visible();
        RealACFour ac = controller.get();
        await("live frames", () -> camera.device(DIDS[0]).liveFramesSent > 0);
        // Tile 1 holds the offline camera and shows its offline image; tile 2 streams from the
        // first camera, so its image is hidden.
        assertEquals(View.VISIBLE, ac.findViewById(R.id.iv_show_1).getVisibility());
        assertEquals(View.GONE, ac.findViewById(R.id.iv_show_2).getVisibility());
        assertEquals(off + "=::=" + DIDS[0] + "=::=", PreferBox.getString("more_pic_load_dev"));
        controller.pause().stop().destroy();
        // The offline camera's API is removed here, since tearDown removes only the two in DIDS.
        IpCamManager.getInstance().removeApi(off);
    }
}
