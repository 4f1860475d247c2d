/*
 * Drives ThreeCameraActivity end to end against a StandInCamera reached over P2P and a
 * StandInServer that answers account and cloud requests. The server is shared by the whole class.
 * Each test gets a fresh camera with three lenses, a matching CameraMate in OWN, UTC as the
 * default zone and a new EventBus; tearDown closes the activity, drops the P2P link and restores
 * the zone. Helpers open the screen in live, card-playback or cloud-playback mode and poll with
 * await, which advances the paused main looper between real sleeps so that timers and worker
 * results land. The tests cover lens switching, talk, record, snapshot, day and ruler seeking,
 * cloud play, download and delete, outgoing links, and share or cloud gating.
 */
package com.belsato.hapseemate.ac;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.belsato.hapseemate.R;
import com.belsato.own.app.GpApp;
import com.belsato.own.app.OWN;
import com.belsato.own.app.Power;
import com.belsato.own.box.Util;
import com.belsato.own.md.mate.CameraMate;
import com.belsato.hapseemate.ui.old.rule.TimeRuleView;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.p2p.pppp_api.PPCS_APIs;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import camera.standin.StandInCamera;
import server.StandInServer;

/** The three-lens screen against the stand-in camera, opened as the device list opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GpApp.class)
public class ThreeCameraTest {
    /**
     * The same id is registered with the camera and the CameraMate, and is used in every
     * assertion, so all of these must stay equal.
     */
    private static final String DID = "TRIO-123456-ABCDE";
    private StandInCamera camera;
    private ActivityController<ThreeCameraActivity> controller;

    /**
     * Static because it is started once for the class; start(0) lets the system pick a free port,
     * and base() gives the resulting URL.
     */
    private static StandInServer server;
    /**
     * Captured when the test instance is built, before setUp switches to UTC, so tearDown can put
     * the phone's zone back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandInServer().start(0);
        // The Power.Url.SERVER system property holds the server's base URL for the whole class;
        // stopServer clears it again before stopping the server.
        System.setProperty(Power.Url.SERVER, server.base());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty(Power.Url.SERVER);
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC")); // the stand-in camera's clock
        // The app's bus outlives each test's main looper: a fresh one delivers what workers post to it.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // With the static instance null, the next EventBus.getDefault() builds a new bus, so no
        // subscriber or poster survives from the previous test.
        bus.set(null, null);
        Power.Url.setACCESS_ROOT(server.base());
        // Clips left by an earlier test would appear on today's timeline. The cloud tests rely on
        // exactly the three clips openCloudPlayback adds, and the empty-day test relies on none.
        server.cloudClips.clear();
        camera = new StandInCamera(0).addDevice(DID, "123456").start();
        // Three lenses, so that lens two and its TextureView receive a stream.
        camera.device(DID).lenses = 3;
        // Points P2P connections at this test's camera; the camera listens on a fresh port each
        // time, so the property is reset in every setUp.
        System.setProperty(PPCS_APIs.SERVER_PROPERTY, camera.address());
        IpCamManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        CameraMate mate = new CameraMate(DID, "123456", "Trio");
        mate.dev_type = "27";
        // The screen is given only the DID, so this CameraMate supplies the password the camera
        // expects and the name "Trio" that prefixes downloaded file names.
        OWN.own().getCameras().add(mate);
        // Granted ahead of time so that talk and saving snapshots do not stop at a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_MEDIA_IMAGES);
    }

    @After
    public void tearDown() throws Exception {
        // controller is always set by openLive, and every test goes through it. When a test
        // reopens the screen, the field points at the latest controller, and only that one is
        // closed here.
        controller.pause().stop().destroy();
        IpCamManager.getInstance().disConnect(DID);
        IpCamManager.getInstance().removeApi(DID);
        OWN.own().getCameras().clear();
        camera.stop();
        TimeZone.setDefault(zone);
    }

    /** Opens the screen as the device list does and waits for the first lens's picture. */
    private ThreeCameraActivity openLive() throws InterruptedException {
        // A bare Activity acts as the caller, so startThreeCameraActivity builds its Intent as it
        // does from the device list, and the test takes that Intent back from the shadow.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        ThreeCameraActivity.startThreeCameraActivity(list, DID);
        Intent started = shadowOf(list).getNextStartedActivity();
        // visible() attaches the window, which views need for layout, surfaces and touch dispatch.
        controller = Robolectric.buildActivity(ThreeCameraActivity.class, started).setup().visible();
        ThreeCameraActivity ac = controller.get();
        await("loading gone", () -> ac.findViewById(R.id.loading).getVisibility() == View.GONE);
        return ac;
    }

    /** Opens the screen and switches to card playback, which starts with today's first record. */
    private ThreeCameraActivity openPlayback() throws InterruptedException {
        ThreeCameraActivity ac = openLive();
        ac.findViewById(R.id.playback_tv).performClick();
        // An offset of 0 reported by the camera means playback was requested from the very start
        // of the record.
        await("today's first record plays", () -> camera.device(DID).playbackOffset == 0);
        return ac;
    }

    /** Waits while the screen's clock runs with real time, so its delayed steps happen. */
    static void await(String what, BooleanSupplier done) throws InterruptedException {
        // The deadline is 20 s of wall-clock time. Each round advances the looper by 20 ms and
        // sleeps 20 ms, so there are roughly 500 rounds before the AssertionError.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            // Moves the looper clock forward and runs the delayed posts that come due; the sleep
            // that follows gives network and P2P threads real time to progress.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at (5,5) only 50 ms apart, well short of a long press, so the view sees
        // a plain tap. The following 500 ms of looper time lets the click handling finish.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    @Test
    public void liveOnEachLensSwitchTalkSnapshotAndRecord() throws Exception {
        ThreeCameraActivity ac = openLive();

        View lensTwo = ac.findViewById(R.id.video_two_layout);
        // The tap is retried on every poll until lens two's background becomes a ColorDrawable of
        // exactly this colour.
        await("second lens", () -> {
            tap(lensTwo);
            return lensTwo.getBackground() instanceof ColorDrawable
                    && ((ColorDrawable) lensTwo.getBackground()).getColor() == 0xFF70FD84;
        });

        ac.findViewById(R.id.speak_iv).performClick();
        await("talk", () -> camera.device(DID).talkBytes > 0);

        // The directory is resolved before recording, and the later check expects exactly one
        // file, so it must start empty.
        File videos = new File(Util.getVideoPathByDid(ac, DID));
        ac.findViewById(R.id.record_tv).performClick();
        assertEquals(View.VISIBLE, ac.findViewById(R.id.record_video_layout).getVisibility());
        // Real time passes while recording, so the recorder collects data and the saved file is
        // longer than zero bytes.
        Thread.sleep(1500);
        ac.findViewById(R.id.record_tv).performClick();
        await("video saved", () -> videos.listFiles().length == 1 && videos.listFiles()[0].length() > 0);

        ((TextureView) ac.findViewById(R.id.video_two)).setSurfaceTexture(new SurfaceTexture(0));
        File images = new File(Util.getImagePathByDid(ac, DID));
        ac.findViewById(R.id.photo_tv).performClick();
        await("snapshot saved", () -> images.listFiles().length == 1);
    }

    @Test
    public void cardPlaybackOfAPickedDayPlaysFromTheTimeChosenOnTheRuler() throws Exception {
        ThreeCameraActivity ac = openPlayback();

        ac.findViewById(R.id.calendar_select_iv).performClick();
        // The day picker is started for a result; its "flag" byte array is sent back unchanged,
        // together with the chosen date.
        Intent picker = shadowOf(ac).getNextStartedActivityForResult().intent;
        assertEquals(SelectDayActivity.class.getName(), picker.getComponent().getClassName());
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        String yesterday = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
        // Reset to -1 so that the next await passes only after a new playback request starts at
        // offset 0.
        camera.device(DID).playbackOffset = -1;
        shadowOf(ac).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("date", yesterday).putExtra("flag", picker.getByteArrayExtra("flag")));
        await("the day's last record plays", () -> camera.device(DID).playbackOffset == 0);
        assertEquals(yesterday, ((TextView) ac.findViewById(R.id.time_tv)).getText().toString());

        TimeRuleView ruler = ac.findViewById(R.id.time_rule_bar);
        int start = ruler.getCurrentTime();
        // Playing the day's last record must put the ruler past 43200 s, which is 12:00:00.
        assertTrue(start > 12 * 3600);
        assertEquals(TimeRuleView.formatTimeHHmmss(start), ((TextView) ac.findViewById(R.id.playback_time_tv)).getText().toString());
        long now = SystemClock.uptimeMillis();
        // A drag one pixel to the left followed by a release. Playback must restart at the time
        // the ruler now shows, which the camera reports as offset 30.
        ruler.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 5, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 99, 5, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 99, 5, 0));
        await("played from the chosen time", () -> camera.device(DID).playbackOffset == 30);
    }

    /** Three clips uploaded today at 01:00, 01:01 and 02:00, a minute each, played from one file. */
    private ThreeCameraActivity openCloudPlayback() throws InterruptedException {
        String day = TODAY;
        for (String ts : new String[]{"0010000", "0010100", "0020000"}) {
            server.addCloudClip(DID, day, ts, 60, tsPackets(ts));
        }
        // ShadowMediaPlayer can only prepare a data source registered in advance. The URL has to
        // match the one the screen requests for the day's file, and 180000 ms is three 60-second
        // clips, with a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.base() + "/cloud/file/" + DID + "/" + day + ".ts"),
                new ShadowMediaPlayer.MediaInfo(180000, 0));
        ThreeCameraActivity ac = openPlayback();
        ac.findViewById(R.id.cloud_playback).performClick();
        TextView time = ac.findViewById(R.id.playback_time_tv);
        // 02:00:02 to 02:00:09 shows that the 02:00 clip, the day's last, was chosen and has
        // played for at least 2 s.
        await("cloud clip plays", () -> time.getText().toString().matches("02:00:0[2-9]"));
        return ac;
    }

    /** Two MPEG-TS packets (sync byte 0x47, 188 bytes each) carrying the clip's name. */
    private static byte[] tsPackets(String ts) {
        // Two packets make 376 bytes. For i = 0 and i = 188, the sync byte goes at i and the name
        // goes after the 4-byte header at i + 4; all other bytes stay zero. The name's characters
        // are digits, so its byte count equals ts.length().
        byte[] data = new byte[2 * 188];
        for (int i = 0; i < data.length; i += 188) {
            data[i] = 0x47;
            System.arraycopy(ts.getBytes(), 0, data, i + 4, ts.length());
        }
        return data;
    }

    /**
     * The server's day keys and the cloud file URL use the yyyyMMdd form, so this must match what
     * the screen asks for.
     */
    private static final String TODAY = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());

    /** The latest dialog once it holds the given view. */
    private static Dialog awaitDialog(int viewId) throws InterruptedException {
        // Both conditions are polled because an earlier dialog can still be the latest one until
        // the expected view shows up.
        await("dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void cloudPlaybackPlaysTheDaysLastClipFromTheServer() throws Exception {
        ThreeCameraActivity ac = openCloudPlayback();
        TextView time = ac.findViewById(R.id.playback_time_tv);
        // The time label must agree with the ruler's current time, formatted as HH:mm:ss.
        assertEquals(time.getText().toString(),
                TimeRuleView.formatTimeHHmmss(((TimeRuleView) ac.findViewById(R.id.time_rule_bar)).getCurrentTime()));
    }

    @Test
    public void cloudDownloadOfThePlayedClipEndsInTheAlbumAsTheUploadedStream() throws Exception {
        ThreeCameraActivity ac = openCloudPlayback();
        ac.findViewById(R.id.cloud_file_manager_tv).performClick();
        // Confirms the download in the first dialog; the result then arrives in a second dialog.
        awaitDialog(R.id.dlCloudDownloadYes).findViewById(R.id.dlCloudDownloadYes).performClick();
        TextView result = awaitDialog(R.id.dlCloudResultTitle).findViewById(R.id.dlCloudResultTitle);
        assertNotEquals(ac.getString(R.string.dl_cloud_download_result_title_no), result.getText().toString());
        File videos = new File(Util.getVideoPathByDid(ac, DID));
        assertEquals(Arrays.toString(videos.list()), 1, videos.list().length);
        File mp4 = videos.listFiles()[0];
        assertTrue(mp4.getName().matches("Trio_CLOUD1_\\d+\\.mp4"));
        // Although it is named .mp4, the saved file is byte for byte the stream uploaded for the
        // 02:00 clip.
        assertArrayEquals(tsPackets("0020000"), Files.readAllBytes(mp4.toPath()));
    }

    @Test
    public void confirmedCloudDeleteEmptiesTheDayOnTheServerAndTheTimeline() throws Exception {
        ThreeCameraActivity ac = openCloudPlayback();
        ac.findViewById(R.id.cloud_delete_tv).performClick();
        awaitDialog(R.id.dlSureYes).findViewById(R.id.dlSureYes).performClick();
        // cloudClips maps DID to day to clips; only today's list has to be empty.
        await("deleted", () -> server.cloudClips.get(DID).get(TODAY).isEmpty());
        await("timeline reset", () -> ((TimeRuleView) ac.findViewById(R.id.time_rule_bar)).getCurrentTime() == 0);
        assertEquals("00:00:00", ((TextView) ac.findViewById(R.id.playback_time_tv)).getText().toString());
    }

    @Test
    public void linksOpenSettingsShareCloudPurchaseAlbumAndEventsOfThisCamera() throws Exception {
        OWN.own().getCameras().get(0).remoteId = "1"; // the camera's id on the account
        ThreeCameraActivity ac = openLive();
        // Each row holds the view to click, the activity it must start, and the extra that carries
        // the DID. A null target means nothing is started: playback_tv only switches the screen to
        // playback, which comes before the playback file-manager link in the table.
        Object[][] links = {
                {R.id.live_setting_tv, HostSetting00Activity.class, "_did"},
                {R.id.live_share_tv, DeviceShareActivity.class, "_did"},
                {R.id.cloud_4g_layout, CloudJumpActivity.class, "did"},
                {R.id.picture_tv, PicAVAC.class, "DID"},
                {R.id.playback_tv, null, null},
                {R.id.playback_file_manager_tv, EventList00Activity.class, "_did"},
        };
        for (Object[] link : links) {
            ac.findViewById((Integer) link[0]).performClick();
            if (link[1] != null) {
                // getNextStartedActivity removes the Intent it returns, so each row checks only
                // the activity its own click started.
                Intent next = shadowOf(ac).getNextStartedActivity();
                assertEquals(((Class<?>) link[1]).getName(), next.getComponent().getClassName());
                assertEquals(DID, next.getStringExtra((String) link[2]));
            }
        }
        OWN.own().getCameras().get(0).remoteId = "-1"; // not numbered on the account
        ac.findViewById(R.id.live_share_tv).performClick();
        assertNull(shadowOf(ac).getNextStartedActivity());
    }

    private static String lastToast() {
        // The app's toasts use a custom view, so the text is read from tv_toast_mesg instead of
        // the toast's text.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_mesg)).getText().toString();
    }

    @Test
    public void qualityStaysWhileRecordingAndLeavingForPlaybackSavesTheRecording() throws Exception {
        ThreeCameraActivity ac = openLive();
        TextView quality = ac.findViewById(R.id.switch_hd_tv);
        String before = quality.getText().toString();
        ac.findViewById(R.id.record_tv).performClick();
        quality.performClick();
        // While recording, tapping the quality view only shows the is_recording toast and leaves
        // the label unchanged.
        assertEquals(ac.getString(R.string.is_recording), lastToast());
        assertEquals(before, quality.getText().toString());

        ac.findViewById(R.id.playback_tv).performClick();
        // Switching to playback ends the recording: its layout goes away and one video file is
        // saved.
        assertEquals(View.GONE, ac.findViewById(R.id.record_video_layout).getVisibility());
        assertEquals(1, new File(Util.getVideoPathByDid(ac, DID)).list().length);
    }

    @Test
    public void aSharedCameraOffersNoShareNorCloudAndAnUnboughtCloudLeadsToPurchase() throws Exception {
        OWN.own().getCameras().get(0).isShareDevice = true;
        ThreeCameraActivity shared = openLive();
        assertEquals(View.INVISIBLE, shared.findViewById(R.id.live_share_tv).getVisibility());
        assertEquals(View.GONE, shared.findViewById(R.id.sd_cloud_layout).getVisibility());
        // The shared-camera screen is closed here; openPlayback then replaces controller, so
        // tearDown closes the second screen.
        controller.pause().stop().destroy();

        OWN.own().getCameras().get(0).isShareDevice = false;
        // With cloudstatus "-2", choosing cloud playback opens a dialog whose tv_right button must
        // lead to CloudJumpActivity.
        OWN.own().getCameras().get(0).cloudstatus = "-2";
        ThreeCameraActivity ac = openPlayback();
        ac.findViewById(R.id.cloud_playback).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        assertEquals(CloudJumpActivity.class.getName(), shadowOf(ac).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCloudDayWithoutClipsKeepsDownloadAndDeleteShut() throws Exception {
        ThreeCameraActivity ac = openPlayback();
        ac.findViewById(R.id.cloud_playback).performClick();
        // No clips were added in this test, so today's cloud day is empty.
        await("no record", () -> ShadowToast.getLatestToast() != null && lastToast().equals(ac.getString(R.string.live_day_no_record)));
        assertFalse(ac.findViewById(R.id.cloud_file_manager_tv).isClickable());
        // Cleared so that the next toast read can only come from the delete click.
        ShadowToast.reset();
        ac.findViewById(R.id.cloud_delete_tv).performClick();
        assertEquals(ac.getString(R.string.live_day_no_record), lastToast());
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.dlSureYes));
    }
}
