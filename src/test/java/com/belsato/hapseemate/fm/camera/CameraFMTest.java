/*
 * Exercises the main screen's device list under Robolectric against a local camera (StandInCamera,
 * on a loopback socket) and a test server. setUp starts the camera with one device, points the
 * PPCS transport at it through a system property, logs in and registers the same id on the server.
 * Each test then opens MainBaseAC, waits for the camera to settle, and drives rows, dialogs and
 * results. It checks started intents, toasts, server records or the commands the camera received.
 * tearDown undoes setUp in reverse order.
 */
package com.belsato.hapseemate.fm.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ac.CloudSelectActivity;
import com.belsato.hapseemate.ac.HostSetting00Activity;
import com.belsato.hapseemate.ac.MainACTest;
import com.belsato.hapseemate.ac.MainBaseAC;
import com.belsato.hapseemate.ac.RealBallActivity;
import com.belsato.hapseemate.ac.ThreeCameraActivity;
import com.belsato.hapseemate.ac.add.AddDeviceActivity;
import com.belsato.hapseemate.fm.me.MeFMTest;
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox;
import com.belsato.own.app.OWN;
import com.belsato.own.app.Opera;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.ixrelor.ipcam.lib.control.Base_P2P_Api;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import camera.standin.StandInCamera;
import server.StandInServer;

/** The device list: row actions (the live view by type), a device deleted from its settings, a share code scanned on the add page, a refused password, the big list, pull to refresh against the server, the firmware prompt and update, and a failed list request. */
@RunWith(RobolectricTestRunner.class)
public class CameraFMTest {
    /**
     * The id the camera and the server both know; a test that needs a second device adds it to
     * both under a new id.
     */
    private static final String DID = "MATE-000004-ABCDE";
    private StandInServer server;
    private StandInCamera camera;
    private ActivityController<MainBaseAC> controller;
    private MainBaseAC ac;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the socket take a free port, so parallel runs don't collide; address()
        // reports the one it got.
        camera = new StandInCamera(0).addDevice(DID, "123456").start();
        // Must be set before any activity is built, since the app opens its camera session while
        // the main screen starts.
        System.setProperty(PPCS_APIs.SERVER_PROPERTY, camera.address());
        server = MainACTest.loggedIn();
        MainACTest.addDevice(server, DID, "Garage");
    }

    @After
    public void tearDown() throws Exception {
        // The activity is closed before the property is cleared and the sockets stop, so late
        // session threads still find their peers.
        MainACTest.close(controller);
        System.clearProperty(PPCS_APIs.SERVER_PROPERTY);
        server.stop();
        camera.stop();
    }

    private void open() throws Exception {
        controller = Robolectric.buildActivity(MainBaseAC.class).setup();
        ac = controller.get();
        list = ac.findViewById(R.id.fmCameraRecycler);
        // Waits for exactly one camera in state 2, which this file treats as online; rows clicked
        // before that would act on a camera that is still connecting.
        MainACTest.await("device online", () -> OWN.own().getCameras().size() == 1 && OWN.own().getCameras().get(0).online == 2);
    }

    @Test
    public void rowOpensSettingsAndInTheBigListTheCloudPage() throws Exception {
        open();
        list.getChildAt(0).findViewById(R.id.config).performClick();
        Intent settings = shadowOf(ac).getNextStartedActivity();
        assertEquals(HostSetting00Activity.class.getName(), settings.getComponent().getClassName());
        assertEquals(DID, settings.getStringExtra("_did"));

        // Switching to the big style rebuilds the rows asynchronously, hence the wait for rl_cloud
        // before clicking it.
        EventBusBox.getDefault(ac).post(new Opera.CameraStyle(true));
        MainACTest.await("big rows", () -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.rl_cloud) != null);
        list.getChildAt(0).findViewById(R.id.rl_cloud).performClick();
        Intent cloud = shadowOf(ac).getNextStartedActivity();
        assertEquals(CloudSelectActivity.class.getName(), cloud.getComponent().getClassName());
        assertEquals(DID, cloud.getStringExtra("did"));
    }

    @Test
    public void aRowOpensTheLiveViewOfItsType() throws Exception {
        open();
        // Parallel arrays: type "16" must open RealBallActivity and "26" ThreeCameraActivity.
        String[] types = {"16", "26"};
        Class<?>[] pages = {RealBallActivity.class, ThreeCameraActivity.class};
        for (int i = 0; i < types.length; i++) {
            // Drains the queue of started intents so the next read is the page opened by this
            // click, not a permission request or the previous loop's page.
            while (shadowOf(ac).getNextStartedActivity() != null) {
                // the permission requests of the start, the page opened before
            }
            // Writes the type on the shared camera object; the click handler reads it at click
            // time, so no rebind is needed.
            OWN.own().getCameras().get(0).dev_type = types[i];
            list.getChildAt(0).findViewById(R.id.rl_index_content).performClick();
            assertEquals(pages[i].getName(), shadowOf(ac).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aRefusedPasswordIsShownAndTheRowReconnectsInsteadOfOpening() throws Exception {
        // The app logs in with the password from the server's list, so a wrong one there makes the
        // camera refuse the login; it is set before the screen is built.
        server.devices.get(0).pwd = "wrong";
        controller = Robolectric.buildActivity(MainBaseAC.class).setup();
        ac = controller.get();
        list = ac.findViewById(R.id.fmCameraRecycler);
        // State 3 is what the app holds after the refusal; the row's text is then checked against
        // connstus_wrong_password.
        MainACTest.await("refused", () -> OWN.own().getCameras().size() == 1 && OWN.own().getCameras().get(0).online == 3);
        MainACTest.await("row", () -> list.getChildCount() == 1);
        assertEquals(ac.getString(R.string.connstus_wrong_password),
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_dev_state)).getText().toString());
        while (shadowOf(ac).getNextStartedActivity() != null) {
            // the permission requests of the start
        }
        list.getChildAt(0).findViewById(R.id.rl_index_content).performClick();
        assertTrue(ShadowToast.showedCustomToast(ac.getString(R.string.host_dev_reconnect), R.id.tv_toast_mesg));
        // Null means the refused row started no page, only the reconnect toast.
        assertEquals(null, shadowOf(ac).getNextStartedActivity());
    }

    @Test
    public void pullToRefreshTakesTheServersList() throws Exception {
        open();
        // The server's list is replaced while the app still shows the old one, so only a refresh
        // can bring "Attic".
        server.devices.clear();
        MainACTest.addDevice(server, "MATE-000005-ABCDE", "Attic");
        ((PtrClassicFrameLayout) ac.findViewById(R.id.fmCameraRefresh)).autoRefresh();
        MainACTest.await("new list", () -> OWN.own().getCameras().size() == 1 && "Attic".equals(OWN.own().getCameras().get(0).name));
        MainACTest.await("row", () -> list.getChildCount() == 1
                && "Attic".equals(((TextView) list.getChildAt(0).findViewById(R.id.tv_dev_name)).getText().toString()));
    }

    @Test
    public void newerFirmwareOnTheServerIsOffered() throws Exception {
        // Put on the server before opening, so the check made at start already sees it.
        server.latestFirmware.put(DID, "V1.2.4.20250101");
        open();
        MainACTest.await("update prompt", () -> MainACTest.dialogView(R.id.btn_update_sure) != null);
        assertTrue(OWN.own().getCameras().get(0).isNewBuild);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.tv_build).getVisibility());

        MainACTest.dialogView(R.id.btn_update_sure).performClick();
        MainACTest.await("device to choose", () -> MainACTest.dialogView(R.id.update_net_cb) != null);
        // Ticks the device in the chooser; the second btn_update_sure confirms the choice.
        MainACTest.dialogView(R.id.update_net_cb).performClick();
        MainACTest.dialogView(R.id.btn_update_sure).performClick();
        // 33046 is the command type the camera treats as a firmware upgrade, so its body arriving
        // proves the update was sent.
        MainACTest.await("update sent", () -> camera.device(DID).received.containsKey(33046));
    }

    /** What the window manager does for the stopped main screen: its window is neither drawn nor laid out. */
    private void windowStopped(boolean stopped) {
        // setWindowStopped is not public, so it is called through reflection on the decor view's
        // ViewRootImpl.
        ReflectionHelpers.callInstanceMethod(ac.getWindow().getDecorView().getViewRootImpl(), "setWindowStopped",
                ReflectionHelpers.ClassParameter.from(boolean.class, stopped));
    }

    @Test
    public void aDeviceDeletedFromItsSettingsLeavesTheServerAndTheList() throws Exception {
        open();
        list.getChildAt(0).findViewById(R.id.config).performClick();
        Intent settings = shadowOf(ac).getNextStartedActivity();
        // Skips the permission requests queued at start until the settings hub's intent comes up.
        while (!HostSetting00Activity.class.getName().equals(settings.getComponent().getClassName())) {
            settings = shadowOf(ac).getNextStartedActivity();
        }
        // The main screen stops under the settings hub, as on a phone: the hub drops the device off the main thread.
        controller.pause().stop();
        windowStopped(true);
        // Taken before the delete so the test still holds the session afterwards and can close it.
        Base_P2P_Api session = IpCamManager.getInstance().getP2pApi(DID);
        ActivityController<HostSetting00Activity> hub = Robolectric.buildActivity(HostSetting00Activity.class, settings).setup();
        hub.get().findViewById(R.id.tv_delete).performClick();
        // tv_right confirms the delete dialog.
        MainACTest.dialogView(R.id.tv_right).performClick();
        MainACTest.await("device gone", () -> server.devices.isEmpty() && OWN.own().getCameras().isEmpty());
        hub.pause().stop().destroy();
        session.disConnect(); // the hub may drop the session before its own disconnect thread reaches it
        windowStopped(false);
        // Brings the main screen back to the front, where the list reloads and must show its empty
        // layout.
        controller.restart().resume();
        MainACTest.await("empty list", () -> ac.findViewById(R.id.fmCameraEmptyLayout).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void aShareCodeScannedOnTheAddPageAddsTheDevice() throws Exception {
        String did = "MATE-000007-ABCDE";
        // The camera must know the shared id too, or the app could not connect to it.
        camera.addDevice(did, "123456");
        // Asks the server for a share code of that device, the text a scanner would return.
        String code = MeFMTest.shareCode(server, did);
        open();
        while (shadowOf(ac).getNextStartedActivity() != null) {
            // the permission requests of the start
        }
        ac.findViewById(R.id.fmCameraAdd).performClick();
        Intent add = shadowOf(ac).getNextStartedActivity();
        assertEquals(AddDeviceActivity.class.getName(), add.getComponent().getClassName());
        // Returns the scanner's answer under "RESULT" as the add page would.
        shadowOf(ac).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra("RESULT", code));
        // Two rows: the device from setUp and the shared one.
        MainACTest.await("shared row", () -> OWN.own().getHost(did) != null && list.getAdapter().getItemCount() == 2);
        assertTrue(OWN.own().getHost(did).isShareDevice);
        // The third server record is the shared device, held under user 7.
        assertEquals(7, server.devices.get(2).userId);
        assertEquals(did, server.devices.get(2).did);
    }

    @Test
    public void aFailedListRequestSaysSo() throws Exception {
        // With the server down before the screen opens, the list request fails.
        server.stop();
        controller = Robolectric.buildActivity(MainBaseAC.class).setup();
        String err = controller.get().getString(R.string.net_work_err);
        // The request runs off the main thread, so the toast is awaited rather than checked at
        // once.
        MainACTest.await("network message", () -> ShadowToast.showedCustomToast(err, R.id.tv_toast_mesg));
        assertNotNull(controller.get().findViewById(R.id.fmCameraEmptyLayout));
        // Even with no list, the empty layout must be shown rather than a blank screen.
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.fmCameraEmptyLayout).getVisibility());
    }
}
