/*
 * Tests the dialog that picks a cloud clip and the dialog that downloads its segments. Both report
 * by posting events on the default EventBus; the test subscribes to both kinds, stores the event
 * and counts down a one-shot latch, and await waits on that latch while idling the main looper.
 * The picker tests give records as start second and length from midnight, with a parallel list of
 * ts segments. The download tests serve or refuse segment URLs locally and check the joined .mp4
 * file and the removal of the .ts file.
 */
package com.belsato.hapseemate.ui.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.belsato.hapseemate.R;
import com.belsato.own.app.Opera;
import com.belsato.own.md.net.CloudTsBean;
import com.sun.net.httpserver.HttpServer;
import com.tutk.IOTC.AVIOCTRLDEFs;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Cloud download: choosing the clip, then fetching its segments into one file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudDownloadTest {
    /**
     * A count of one means the first event of either kind releases it; a test expecting no event
     * checks that the count is still one.
     */
    private final CountDownLatch posted = new CountDownLatch(1);
    /**
     * Held as Object because either event type can land here; each test casts to the type it
     * expects.
     */
    private Object event;
    private Activity ac;

    @Subscribe
    public void onChosen(Opera.RealCloudDownloadNewDialog e) {
        event = e;
        posted.countDown();
    }

    @Subscribe
    public void onDownloaded(Opera.RealCloudDownloadRunningDialog e) {
        event = e;
        posted.countDown();
    }

    @Before
    public void setUp() {
        ac = Robolectric.buildActivity(Activity.class).setup().get();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private void await() throws InterruptedException {
        // Each round waits up to 100 ms on the latch and then idles the main looper, so 100 rounds
        // allow about 10 s.
        for (int i = 0; i < 100 && posted.getCount() > 0; i++) {
            posted.await(100, TimeUnit.MILLISECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails with a clear message if neither dialog posted an event in time.
        assertEquals("no result posted", 0, posted.getCount());
    }

    @Test
    public void chosenTimeAndDurationPickTheRecordUnderThatTime() throws Exception {
        List<AVIOCTRLDEFs.SAvEvent> records = new ArrayList<>();
        List<CloudTsBean> segments = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Judging from the comment below, the third and fourth arguments are start second and
            // length, giving 3000–3600, 3600–4200 and 4200–4800, paired by index with ts0, ts1 and
            // ts2.
            records.add(new AVIOCTRLDEFs.SAvEvent(1, 0, 3000 + i * 600, 600, 0));
            CloudTsBean ts = new CloudTsBean();
            ts.setTs("ts" + i);
            segments.add(ts);
        }
        // 01:01:40 falls inside the second record (01:00:00 - 01:10:00).
        new CloudDownloadNewDialog(ac, records, segments, "DID1", "0", "2026-12-17", 3700, 3000, 4800);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // Picks the three-minute duration, which is why "180" seconds is expected below.
        dialog.findViewById(R.id.dlCloudDownloadTimeThree).performClick();
        dialog.findViewById(R.id.dlCloudDownloadYes).performClick();
        await();

        Calendar midnight = Calendar.getInstance();
        midnight.set(2026, Calendar.DECEMBER, 17, 0, 0, 0);
        // Calendar.getInstance keeps the current milliseconds, which set() does not clear, so
        // dividing and multiplying by 1000 drops them.
        long zero = midnight.getTimeInMillis() / 1000 * 1000;
        Opera.RealCloudDownloadNewDialog chosen = (Opera.RealCloudDownloadNewDialog) event;
        assertEquals("ts1", chosen.getStartTs());
        assertEquals("180", chosen.getDurationTime());
        // The path holds the duration choice 3 and the chosen record's start in milliseconds:
        // midnight plus 3600 s, the record's start rather than the picked 3700 s.
        assertEquals("_CLOUD3_" + (zero + 3600 * 1000L) + ".ts", chosen.getPath());
    }

    @Test
    public void confirmingThePickedStartTimeKeepsIt() {
        List<AVIOCTRLDEFs.SAvEvent> records = new ArrayList<>();
        records.add(new AVIOCTRLDEFs.SAvEvent(1, 0, 3000, 1800, 0));
        CloudTsBean ts = new CloudTsBean();
        ts.setTs("ts0");
        // A start of 3700 s shows as 01:01:40, since 3700 = 3600 + 60 + 40.
        new CloudDownloadNewDialog(ac, records, Arrays.asList(ts), "DID1", "0", "2026-12-17", 3700, 3000, 4800);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        TextView time = dialog.findViewById(R.id.dlCloudDownloadTimeContent);
        assertEquals("01:01:40", time.getText().toString());
        // Clicking the time row and then Yes must leave the shown start at 01:01:40.
        dialog.findViewById(R.id.dlCloudDownloadTime).performClick();
        dialog.findViewById(R.id.dlCloudDownloadYes).performClick();
        assertEquals("01:01:40", time.getText().toString());
    }

    @Test
    public void aTimeWithNoRecordInItsWindowIsRefused() throws Exception {
        List<AVIOCTRLDEFs.SAvEvent> records = new ArrayList<>();
        records.add(new AVIOCTRLDEFs.SAvEvent(1, 0, 3000, 600, 0));
        CloudTsBean ts = new CloudTsBean();
        ts.setTs("ts0");
        // 01:20:00 is after the only record (00:50:00 - 01:00:00).
        new CloudDownloadNewDialog(ac, records, Arrays.asList(ts), "DID1", "0", "2026-12-17", 4800, 3000, 4800);
        // The start of 4800 s has no record in its window, so Yes shows a warning instead of
        // posting.
        ShadowDialog.getLatestDialog().findViewById(R.id.dlCloudDownloadYes).performClick();
        // Waits up to 50 rounds of 50 ms for the toast to appear.
        for (int i = 0; i < 50 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The toast uses its own layout, so the text is read from tv_toast_mesg.
        TextView shown = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_mesg);
        assertEquals(ac.getString(R.string.dl_cloud_download_warn), shown.getText().toString());
        // The latch is untouched, so no choice event was posted.
        assertEquals(1, posted.getCount());
    }

    @Test
    public void unreachableSegmentsEndInAFailedDownload() throws Exception {
        // Binds a free port and closes it at once, so requests to that port are very likely
        // refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int port = closed.getLocalPort();
        closed.close();
        // The .ts target name; a successful download writes a sibling with the same name and .mp4.
        File ts = new File(ac.getCacheDir(), "cam_CLOUD1_2000.ts");
        new CloudDownloadRunningDialog(ac, ts.getPath(), new ArrayList<>(Arrays.asList("http://127.0.0.1:" + port + "/one.ts")));
        await();
        assertFalse(((Opera.RealCloudDownloadRunningDialog) event).isOK());
        assertFalse(new File(ac.getCacheDir(), "cam_CLOUD1_2000.mp4").exists());
        // The failed download leaves no partial file and closes its dialog.
        shadowOf(Looper.getMainLooper()).idle();
        // After another idle the partial .ts file is gone.
        assertFalse(ts.exists());
        // The download dialog has been closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void segmentsAreJoinedIntoTheTargetFile() throws Exception {
        // The two bodies differ, so the expected joined bytes also check the order of the
        // segments.
        byte[] one = "first segment ".getBytes();
        byte[] two = "second segment".getBytes();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        for (String name : new String[]{"one", "two"}) {
            // Each context's lambda captures the body chosen for its name.
            byte[] body = name.equals("one") ? one : two;
            server.createContext("/" + name + ".ts", exchange -> {
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
        }
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            File ts = new File(ac.getCacheDir(), "cam_CLOUD1_1000.ts");
            new CloudDownloadRunningDialog(ac, ts.getPath(), new ArrayList<>(Arrays.asList(base + "/one.ts", base + "/two.ts")));
            await();

            assertTrue(((Opera.RealCloudDownloadRunningDialog) event).isOK());
            // Expected output is the first segment followed by the second, in URL order.
            byte[] joined = new byte[one.length + two.length];
            System.arraycopy(one, 0, joined, 0, one.length);
            System.arraycopy(two, 0, joined, one.length, two.length);
            // The result goes to the target path with .mp4 in place of .ts.
            assertArrayEquals(joined, Files.readAllBytes(new File(ac.getCacheDir(), "cam_CLOUD1_1000.mp4").toPath()));
            // The .ts file does not remain after a successful join.
            assertFalse(ts.exists());
        } finally {
            server.stop(0);
        }
    }
}
