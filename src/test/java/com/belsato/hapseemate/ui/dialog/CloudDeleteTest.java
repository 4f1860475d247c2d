/*
 * Checks cloud deletion in two halves: the confirmation dialog, then the request CloudDeleteNet
 * sends. The test registers itself on the default EventBus before each test, so onConfirmed
 * receives the event posted when Yes is clicked, and unregisters afterwards. The second half
 * starts a local HttpServer on a free port, points Power.Url.API_CLOUD_DEL at it, sends the
 * request and idles the main looper until the response callback stores the server's code.
 */
package com.belsato.hapseemate.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.belsato.hapseemate.R;
import com.belsato.own.app.App;
import com.belsato.own.app.Opera;
import com.belsato.own.app.Power;
import com.belsato.own.md.net.Base;
import com.belsato.own.net.CloudDeleteNet;
import com.belsato.own.net.base.OneResponse;
import com.belsato.own.net.base.VolleyBox;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/** Cloud delete: the confirmation, then the delete request for the day's records. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class CloudDeleteTest {
    /**
     * Set by EventBus; with the default posting mode the subscriber runs on the clicking thread,
     * so it is already true when the click returns.
     */
    private boolean confirmed;

    @Subscribe
    public void onConfirmed(Opera.RealCloudDeleteDialogNew e) {
        confirmed = true;
    }

    @Before
    public void setUp() {
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void confirmedDeleteAsksTheServerToDropTheDay() throws Exception {
        Activity ac = Robolectric.buildActivity(Activity.class).setup().get();
        // The constructor shows the dialog itself; ShadowDialog.getLatestDialog is how the test
        // gets hold of it.
        new CloudDeleteSureDialog(ac, "DID1", "2026-12-17");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.dlSureText)).getText().toString().contains("2026-12-17"));
        dialog.findViewById(R.id.dlSureYes).performClick();
        assertTrue(confirmed);
        assertFalse(dialog.isShowing());

        // A one-element array lets the handler lambda, run on the server's thread, hand the
        // request body back.
        String[] body = new String[1];
        // Port 0 lets the system pick a free port, read back below with getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cloud/delete", exchange -> {
            // The body is form-encoded, so it is URL-decoded before the key=value checks.
            body[0] = URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8");
            byte[] answer = "{\"code\":0}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        try {
            // The delete URL is set before the request is built, so CloudDeleteNet sends to the
            // local server.
            Power.Url.API_CLOUD_DEL = "http://127.0.0.1:" + server.getAddress().getPort() + "/cloud/delete";
            VolleyBox.initialize(ac);
            // -1 marks "no answer yet", distinct from the 0 the server returns.
            int[] code = {-1};
            new CloudDeleteNet("DID1", "0", "20261217", "ts9", new OneResponse<Base>() {
                @Override
                public void onResponse(Base response) {
                    code[0] = response.code;
                }
            });
            // Up to 100 rounds of 50 ms, about 5 s; Volley hands results to the main looper, which
            // under Robolectric runs only when idled.
            for (int i = 0; i < 100 && code[0] == -1; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(0, code[0]);
            // The decoded body is the failure message, and each field matches an argument given to
            // CloudDeleteNet above.
            assertTrue(body[0], body[0].contains("did=DID1") && body[0].contains("date=20261217")
                    && body[0].contains("ts=ts9") && body[0].contains("dsIndex=0"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
