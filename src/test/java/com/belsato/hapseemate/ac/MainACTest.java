package com.belsato.hapseemate.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox;
import com.belsato.own.app.OWN;
import com.belsato.own.app.Opera;
import com.belsato.own.app.Power;
import com.belsato.own.box.PreferBox;
import com.belsato.own.box.RunningBox;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.BooleanSupplier;

import camera.standin.StandInCamera;
import server.StandInServer;

/** The main screen after login: the device list from the server, the four tabs, back, call and alarm pushes, the token check. */
@RunWith(RobolectricTestRunner.class)
public class MainACTest {
    static final String DID = "MAIN-123456-ABCDE";
    private StandInServer server;
    private StandInCamera camera;
    /**
     * Set by each test. tearDown closes it only when it is non-null, so a test that fails before
     * building the screen still stops the server and camera.
     */
    private ActivityController<MainBaseAC> controller;

    /** A server with a logged-in account (id 7) whose token the app holds; every root points at it. */
    public static StandInServer loggedIn() throws Exception {
        StandInServer server = new StandInServer().start(0);
        StandInServer.User user = new StandInServer.User();
        user.id = 7;
        user.email = "main@mail.example.com";
        user.pwd = "abc12345";
        user.token = "main-token";
        server.users.put(user.email, user);
        // The stored token and user id match the server's user, so the screen's requests are
        // accepted. anExpiredTokenLeadsBackToLogin overwrites this token to get the opposite case.
        PreferBox.putString("token", user.token);
        OWN.own().setUserID(7);
        Power.Url.setUSER_ROOT(server.base());
        Power.Url.setUSER_DO_ROOT(server.base());
        Power.Url.setPUSH_MOB_ROOT(server.base());
        Power.Url.setACCESS_ROOT(server.base());
        return server;
    }

    /** RealACTest's wait, for the tab tests in other packages. */
    public static void await(String what, BooleanSupplier done) throws InterruptedException {
        RealACTest.await(what, done);
    }

    /** Closes the main screen and drops the device sessions it opened, and the shared busy dialog, so later tests meet none of them. */
    public static void close(ActivityController<MainBaseAC> controller) {
        // For each camera the app holds, the session is disconnected and its API removed, before
        // the screen itself is destroyed.
        for (CameraMate mate : OWN.own().getCameras()) {
            IpCamManager.getInstance().disConnect(mate.did);
            IpCamManager.getInstance().removeApi(mate.did);
        }
        controller.pause().stop().destroy();
        // The busy dialog lives in a shared singleton, so clearing it here keeps one test's dialog
        // out of the next.
        RunningBox.INSTANCE.setDialog(null);
    }

    /** The view with this id in the newest shown dialog that has one. */
    public static View dialogView(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Scans from newest to oldest, so a newer dialog wins over an older one holding the same
        // id. Dialogs no longer showing are skipped. It returns null when nothing matches, which
        // callers use as the not-yet condition of await.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) return shown.get(i).findViewById(id);
        }
        return null;
    }

    /** A device on the account of loggedIn(). */
    public static StandInServer.Dev addDevice(StandInServer server, String did, String name) {
        StandInServer.Dev dev = new StandInServer.Dev();
        // Ids count up from 1 in the order devices are added: the first device gets 1, the second
        // 2.
        dev.id = server.devices.size() + 1;
        // Owner and master are both user 7, the account of loggedIn, so the device appears in that
        // account's list.
        dev.userId = 7;
        dev.masterId = 7;
        dev.did = did;
        dev.pwd = "123456";
        dev.name = name;
        dev.type = "03";
        server.devices.add(dev);
        return dev;
    }

    @Before
    public void setUp() throws Exception {
        // The camera is started and its address set before loggedIn and before any screen connects
        // to it.
        camera = new StandInCamera(0).addDevice(DID, "123456").start();
        System.setProperty(PPCS_APIs.SERVER_PROPERTY, camera.address());
        server = loggedIn();
        addDevice(server, DID, "Hall");
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) close(controller);
        // Clears the property so later tests do not reach this stopped camera.
        System.clearProperty(PPCS_APIs.SERVER_PROPERTY);
        server.stop();
        camera.stop();
    }

    @Test
    public void devicesComeFromTheServerAndOpenTheirLiveView() throws Exception {
        controller = Robolectric.buildActivity(MainBaseAC.class).setup();
        MainBaseAC ac = controller.get();
        // The wait covers both the server's list arriving and the P2P session coming up. Only then
        // is the row's state text expected to read as connected.
        RealACTest.await("device online", () -> OWN.own().getCameras().size() == 1 && OWN.own().getCameras().get(0).online == 2);
        RecyclerView list = ac.findViewById(R.id.fmCameraRecycler);
        assertEquals("Hall", ((TextView) list.getChildAt(0).findViewById(R.id.tv_dev_name)).getText().toString());
        assertEquals(ac.getString(R.string.connstus_connected),
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_dev_state)).getText().toString());

        // Tapping the row content starts RealAC with the device id as the did extra, read here
        // from the application's shadow.
        list.getChildAt(0).findViewById(R.id.rl_index_content).performClick();
        Intent live = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RealAC.class.getName(), live.getComponent().getClassName());
        assertEquals(DID, live.getStringExtra("did"));
    }

    @Test
    public void barSwitchesTabsAndBackKeepsTheApp() {
        controller = Robolectric.buildActivity(MainBaseAC.class).setup();
        MainBaseAC ac = controller.get();
        // Each bar tap swaps the visible fragment. Idling the main looper lets the fragment
        // transaction run before visibility is checked: News shows index 1 and Me shows index 3.
        ac.findViewById(R.id.mdBarNews).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ac.getFms()[1].isVisible());
        assertFalse(ac.getFms()[0].isVisible());
        // Save and Me are tapped before a single idle, so only the last tap's fragment is expected
        // to be visible.
        ac.findViewById(R.id.mdBarSave).performClick();
        ac.findViewById(R.id.mdBarMe).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ac.getFms()[3].isVisible());
        assertFalse(ac.getFms()[2].isVisible());

        // Back on the main screen moves the task behind others instead of finishing, so the app
        // keeps running.
        ac.onBackPressed();
        assertTrue(shadowOf(ac).isTaskMovedToBack());
        assertFalse(ac.isFinishing());
    }

    @Test
    public void callAndAlarmPushesOpenTheirScreens() throws Exception {
        controller = Robolectric.buildActivity(MainBaseAC.class).setup();
        MainBaseAC ac = controller.get();
        // Drains every activity started so far, so the later peeks see only what the pushes start.
        while (shadowOf(ac).getNextStartedActivity() != null) {
            // the permission requests of the start
        }
        // A call push with MT 14 opens VideoCallActivity, carrying the did and the MT value
        // unchanged.
        EventBusBox.getDefault(ac).post(new Opera.RealCallUp(DID, "Hall", "14", null));
        await("call screen", () -> shadowOf(ac).peekNextStartedActivity() != null);
        Intent call = shadowOf(ac).getNextStartedActivity();
        assertEquals(VideoCallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(DID, call.getStringExtra("did"));
        assertEquals("14", call.getStringExtra("MT"));

        // DIDMT is set around the first push only and cleared before the other two. Of these three
        // pushes, exactly one start is expected, and it is RealAC.
        RealAC.DIDMT = DID;
        EventBusBox.getDefault(ac).post(new Opera.RealCallUp(DID, "Hall", "11", null));
        RealAC.DIDMT = "";
        EventBusBox.getDefault(ac).post(new Opera.RealCallUp(DID, "Hall", "4", null));
        EventBusBox.getDefault(ac).post(new Opera.RealCallUp(DID, "Hall", "11", null));
        await("live view", () -> shadowOf(ac).peekNextStartedActivity() != null);
        assertEquals(RealAC.class.getName(), shadowOf(ac).getNextStartedActivity().getComponent().getClassName());
        // The sleep gives any late push handling time to post a start before the looper is
        // drained, so the null check covers it.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(ac).getNextStartedActivity());
    }

    @Test
    public void anExpiredTokenLeadsBackToLogin() throws Exception {
        // A token the server does not know. The screen's token check is expected to show a dialog
        // whose OK leads to login.
        PreferBox.putString("token", "expired");
        controller = Robolectric.buildActivity(MainBaseAC.class).setup();
        await("token dialog", () -> dialogView(R.id.tv_ok) != null);
        dialogView(R.id.tv_ok).performClick();
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginAC.class.getName(), login.getComponent().getClassName());
        // The default x tells an absent key from one reset to empty: the token is expected to be
        // cleared to an empty string and the camera list emptied.
        assertEquals("", PreferBox.getString("token", "x"));
        assertTrue(OWN.own().getCameras().isEmpty());
    }
}
