/*
 * Starts one StandInServer for the whole class and sets the system property named by
 * Power.Url.SERVER to its base, so the App built for the test forms its lookup URL from it. The
 * test then sets the roots to a placeholder and waits for the lookup's answer to overwrite them,
 * along with the URLs built from them.
 */
package com.belsato.own.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belsato.own.app.App;
import com.belsato.own.app.Power;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.StandInServer;

/** App's start-up root lookup, pointed at the stand-in by the server setting, sets the roots. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class RootLookupTest {

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandInServer().start(0);
        // Set in @BeforeClass so it is in place before Robolectric creates App, which the first
        // assertion shows reads it.
        System.setProperty(Power.Url.SERVER, server.base());
    }

    @AfterClass
    public static void stopServer() {
        // Cleared so later test classes do not build their lookup from this server.
        System.clearProperty(Power.Url.SERVER);
        server.stop();
    }

    @Test
    public void lookupAnswerReplacesTheRootsAndTheirUrls() throws Exception {
        assertEquals(server.base() + "/domainname/all", App.Companion.getURL_ALL1());
        // Placeholders, so the loop below ends only after the lookup writes the real root.
        Power.Url.setUSER_ROOT("http://root.unset");
        Power.Url.setPUSH_MOB_ROOT("http://root.unset");
        // Up to 500 rounds of 10 ms, about 5 s, idling the main looper each round.
        for (int i = 0; i < 500 && !server.base().equals(Power.Url.getUSER_ROOT()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(server.base(), Power.Url.getUSER_ROOT());
        // URLs built from the roots follow the new value.
        assertEquals(server.base() + "/push/mapping", Power.Url.MAPPING_MOB);
        assertEquals(server.base() + "/support", Power.Url.getSUPPORT());
    }
}
