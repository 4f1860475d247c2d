/*
 * Checks that choosing the big or the small device list on SettingAC is stored in PreferBox and
 * posted on the default EventBus as an Opera.CameraStyle. One StandInServer serves the whole
 * class, its address set under a system property. The test registers itself as a subscriber, so
 * onStyle keeps the last style posted, and tearDown unregisters it and destroys the activity.
 */
package com.belsato.hapseemate.fm.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ac.SettingAC;
import com.belsato.own.app.App;
import com.belsato.own.app.Opera;
import com.belsato.own.box.PreferBox;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import server.StandInServer;

/** App settings: the big/small device list choice is kept and told to the device list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class SettingFMTest {
    private static StandInServer server;
    /**
     * Last CameraStyle seen by onStyle; null until one is posted.
     */
    private Opera.CameraStyle style;

    /** The app's start-up requests go to the stand-in server. */
    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for every test in the class and stopped only after the last one.
        server = new StandInServer().start(0);
        System.setProperty("hapseemate.server", server.base());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("hapseemate.server");
        server.stop();
    }

    private ActivityController<SettingAC> controller;

    @Subscribe
    public void onStyle(Opera.CameraStyle event) {
        style = event;
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        if (controller != null) {
            controller.destroy();
        }
    }

    @Test
    public void bigAndSmallListAreKeptAndPosted() {
        // Registered before the activity is built, so a style posted at any point from here on is
        // caught.
        EventBus.getDefault().register(this);
        Intent intent = new Intent().putExtra("did", "MATE-000001-ABCDE");
        controller = Robolectric.buildActivity(SettingAC.class, intent).setup();
        // Runs what setup left queued on the main looper before anything is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        SettingAC ac = controller.get();

        ac.findViewById(R.id.fmSettingBig).performClick();
        // The default is 0, so only a stored 1 passes; the small case below uses default 1 for the
        // same reason.
        assertEquals(1, PreferBox.getInt("appisbigimage", 0));
        assertNotNull(style);
        assertTrue(style.isBig());

        ac.findViewById(R.id.fmSettingSmall).performClick();
        assertEquals(0, PreferBox.getInt("appisbigimage", 1));
        assertEquals(false, style.isBig());
    }
}
