/*
 * Tests the card-record screens EventList00Activity, SelectDayActivity and PlayRecordActivity
 * against a StandInCamera reached through the P2P layer. setUp switches the default zone to UTC
 * and starts the camera. It then registers a CameraMate in OWN and connects it through
 * IpCamManager before any screen opens. Screens are built through open, which records each
 * controller. tearDown backs out of the list, destroys every recorded screen, drops the session
 * and restores the zone. openPlayback chains on openList: playback opens from the intent started
 * by the list's first row, and rows are read from the list's static accessors.
 */
package com.belsato.hapseemate.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bean.Base_P2P_Api_Data;
import com.belsato.hapseemate.R;
import com.belsato.own.app.GpApp;
import com.belsato.own.app.OWN;
import com.belsato.own.box.DateUtils;
import com.belsato.own.box.PreferBox;
import com.belsato.own.md.mate.CameraMate;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.TextureCameraView;
import com.p2p.pppp_api.PPCS_APIs;
import com.tutk.IOTC.AVIOCTRLDEFs;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Calendar;
import java.util.TimeZone;

import camera.standin.StandInCamera;

/** Card records of a day, their day picker and their playback, against the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GpApp.class)
public class PlaybackTest {
    private static final String DID = "PLAY-123456-ABCDE";
    private static final String PW = "123456";
    private StandInCamera camera;
    private IpCamManager manager;
    private CameraMate mate;
    /**
     * The list opened by openList or directly by a test; tearDown backs out of it only when it is
     * set.
     */
    private EventList00Activity list;
    /**
     * Every controller built by open, walked by tearDown.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * The zone in place before setUp replaced it, restored in tearDown so other tests keep the
     * host's zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC")); // the stand-in camera's clock
        camera = new StandInCamera(0).addDevice(DID, PW).start();
        System.setProperty(PPCS_APIs.SERVER_PROPERTY, camera.address());
        manager = IpCamManager.getInstance();
        manager.setContext(RuntimeEnvironment.getApplication());
        mate = new CameraMate(DID, PW, "Door");
        // The mate goes into OWN's camera list, so screens that look up the device id find it.
        OWN.own().getCameras().add(mate);
        // Initialises the device's P2P API, then connects with the camera's password. The wait
        // polls the manager until it reports DEV_CONNECTED.
        manager.initP2PApi(DID, new Base_P2P_Api_Data());
        manager.connect(DID, PW);
        RealACTest.await("online", () -> manager.getConnectStatus(DID) == IpCamManager.DEV_CONNECTED);
        // The short sleep and looper drain let callbacks posted after the login run before the
        // mate's flags below are set.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // as the live view leaves it after the login
        mate.online = 2;
        mate.isSupportMonthFlag = true;
    }

    @After
    public void tearDown() throws Exception {
        if (list != null) {
            list.onBackPressed(); // its records outlive the screen until it is left
        }
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy(); // a screen listens to the camera until destroyed
        }
        manager.disConnect(DID);
        manager.removeApi(DID);
        OWN.own().getCameras().clear();
        camera.stop();
        TimeZone.setDefault(zone);
    }

    /**
     * Builds the screen through its whole start-up and records its controller for tearDown.
     */
    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** The event list as the three-camera screen opens it, once its records are shown. */
    private EventList00Activity openList() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventList00Activity.class).putExtra("_did", DID);
        EventList00Activity ac = open(EventList00Activity.class, intent);
        list = ac;
        // Both conditions must hold: records are counted, and the latest dialog is no longer
        // showing, so rows are read only after loading ends.
        RealACTest.await("records of the day", () -> EventList00Activity.getSizeFromList() > 0
                && !ShadowDialog.getLatestDialog().isShowing());
        return ac;
    }

    private static View row(EventList00Activity ac, int position) {
        ListView list = ac.findViewById(R.id.ls_event);
        // Builds the row straight from the adapter, shifted by the header count so position 0 is
        // the first record and not a header. Only the new view's click handlers are used.
        return list.getAdapter().getView(list.getHeaderViewsCount() + position, null, list);
    }

    /** The playback screen as a tap on the list's first record opens it. */
    private PlayRecordActivity openPlayback() throws Exception {
        row(openList(), 0).findViewById(R.id.ibtn_recode_play).performClick();
        // Playback opens from the exact intent the first row's play button started, so it carries
        // the extras the list put in.
        return open(PlayRecordActivity.class, shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void recordsOfTheLatestDayAreListedAndOneOpensPlayback() throws Exception {
        EventList00Activity ac = openList();
        // With no day picked, the list queries the current day, and the record it opens carries
        // today's day of month in its time extra.
        assertEquals(DateUtils.getCurrentDay(), ac.queryDate);
        row(ac, 0).findViewById(R.id.ibtn_recode_play).performClick();
        Intent play = shadowOf(ac).getNextStartedActivity();
        assertEquals(PlayRecordActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(DID, play.getStringExtra("did"));
        // The time extra is an STimeDay in byte form, rebuilt here to read its day field.
        AVIOCTRLDEFs.STimeDay time = new AVIOCTRLDEFs.STimeDay(play.getByteArrayExtra("time"));
        assertEquals(DateUtils.getDay(DateUtils.getCurrentDay()), time.day);
    }

    @Test
    public void typeFilterShowsOneKindAndItsRecordOpensWithItsOwnType() throws Exception {
        EventList00Activity ac = openList();
        // Tapping the title opens the kind popup. Item 2 selects the kind labelled recode_plan,
        // which also becomes the title.
        ac.findViewById(com.renrotor.sdk.R.id.tv_title).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView kinds = popup.getContentView().findViewById(R.id.lv_popwin_list);
        // The adapter's fresh view for item 2 is passed with 2 as both position and id.
        kinds.performItemClick(kinds.getAdapter().getView(2, null, kinds), 2, 2);
        assertEquals(ac.getString(R.string.recode_plan), ((TextView) ac.findViewById(com.renrotor.sdk.R.id.tv_title)).getText().toString());

        int shown = EventList00Activity.getSizeFromList();
        assertTrue(shown > 0);
        // Every listed record must now carry play type 0, and opening the first passes that 0 as
        // eventtype.
        for (int i = 0; i < shown; i++) {
            assertEquals(0, EventList00Activity.getPlaytypeFromList(i));
        }
        row(ac, 0).performClick();
        assertEquals(0, shadowOf(ac).getNextStartedActivity().getIntExtra("eventtype", -1));
    }

    @Test
    public void dayPickedInTheCalendarReloadsTheListForThatDay() throws Exception {
        EventList00Activity ac = openList();
        // The picker menu item starts SelectDayActivity for a result. The test opens that screen
        // itself from the intent, then later feeds its result back.
        shadowOf(ac).clickMenuItem(R.id.menuPicker);
        Intent pick = shadowOf(ac).getNextStartedActivityForResult().intent;
        assertEquals(SelectDayActivity.class.getName(), pick.getComponent().getClassName());

        SelectDayActivity days = open(SelectDayActivity.class, pick);
        days.findViewById(R.id.ibtn_next_month).performClick(); // no month after this one
        assertTrue(ShadowToast.showedCustomToast(days.getString(R.string.recode_list_serch_befor), R.id.tv_toast_mesg));
        // Going back one month reloads the calendar. The idle, the sleep and a second idle give
        // the month's answer time to arrive and be handled before a day is tapped.
        days.findViewById(R.id.ibtn_preview_month).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        SelectDayCloudTest.tapDay(days, 1);
        assertTrue(days.isFinishing());
        Intent picked = shadowOf(days).getResultIntent();
        // Calendar uses the UTC default set in setUp, matching the camera. Months count from 0,
        // hence the +1: in the third month, add gives 1, printed as 02, so the string ends -02-01.
        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, -1);
        String first = String.format("%d-%02d-01", month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1);
        assertEquals(first, picked.getStringExtra("date"));

        // Returns the picked date as the result of the original request. The list takes it as
        // queryDate and reloads.
        shadowOf(ac).receiveResult(pick, Activity.RESULT_OK, picked);
        assertEquals(first, ac.queryDate);
        RealACTest.await("records of the picked day", () -> EventList00Activity.getSizeFromList() > 0
                && !ShadowDialog.getLatestDialog().isShowing());
        byte[] time = EventList00Activity.getPlayTimeFromList(0);
        // The first record of the reloaded list falls on day 1, the day picked.
        assertEquals(1, new AVIOCTRLDEFs.STimeDay(time).day);
    }

    @Test
    public void aMonthWithoutRecordsListsNothingAndItsDaysCannotBePicked() throws Exception {
        for (int day = 1; day <= 31; day++) {
            camera.device(DID).emptyDays.add(day);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventList00Activity.class).putExtra("_did", DID);
        list = open(EventList00Activity.class, intent);
        String none = list.getString(R.string.recode_no_recodes);
        RealACTest.await("no-records message", () -> ShadowToast.showedCustomToast(none, R.id.tv_toast_mesg));
        assertEquals(0, EventList00Activity.getSizeFromList());

        shadowOf(list).clickMenuItem(R.id.menuPicker);
        SelectDayActivity days = open(SelectDayActivity.class, shadowOf(list).getNextStartedActivityForResult().intent);
        // Today has no records, so the tap keeps the picker open and shows a toast instead of
        // returning a date.
        SelectDayCloudTest.tapDay(days, DateUtils.getDay(DateUtils.getCurrentDay()));
        assertFalse(days.isFinishing());
        assertTrue(ShadowToast.showedCustomToast(days.getString(R.string.recode_no_recode_files), R.id.tv_toast_mesg));
    }

    @Test
    public void recordDownloadedFromTheListIsSavedAndMarked() throws Exception {
        // With the mate's download flag on, each row's download icon is expected to be visible.
        mate.isReordDownload = true;
        EventList00Activity ac = openList();
        View row = row(ac, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_download).getVisibility());
        row.findViewById(R.id.img_download).performClick();

        byte[] time = EventList00Activity.getPlayTimeFromList(0);
        // The mark key is video_download0 followed by the record's local time with spaces removed.
        // The test rebuilds it from the first record's time and polls for the stored 1.
        String local = DateUtils.getLocalTime1(new AVIOCTRLDEFs.STimeDay(time).getTimeInMillis(), false);
        RealACTest.await("download marked", () -> "1".equals(PreferBox.getString("video_download0" + local.replace(" ", ""), "")));
        File[] saved = new File(com.belsato.own.box.Util.getVideoPathByDid(ac, DID)).listFiles();
        assertEquals(1, saved.length);
        assertEquals(3 * 4096, saved[0].length());
        // A freshly built row reflects the stored mark, so the download icon is gone.
        assertEquals(View.GONE, row(ac, 0).findViewById(R.id.img_download).getVisibility());
    }

    @Test
    public void playbackStreamsPausesResumesSeeksAndStopsAtTheEnd() throws Exception {
        PlayRecordActivity ac = openPlayback();
        StandInCamera.Device device = camera.device(DID);
        // Playback is confirmed on the camera's side by its count of sent frames, and on the
        // screen by the total length reaching 01:00.
        RealACTest.await("frames", () -> device.playbackFramesSent > 0);
        TextView length = ac.findViewById(R.id.tv_all_time);
        RealACTest.await("length", () -> "01:00".equals(length.getText().toString()));

        TextView pause = ac.findViewById(R.id.tv_play_pause);
        pause.performClick();
        assertEquals(ac.getString(R.string.play), pause.getText().toString());
        Thread.sleep(300);
        // Frames are counted after a settle time. While paused, at most one more frame is
        // tolerated.
        int sent = device.playbackFramesSent;
        Thread.sleep(800); // also the screen's guard against repeated taps
        assertTrue("frames while paused", device.playbackFramesSent - sent <= 1);
        pause.performClick();
        assertEquals(ac.getString(R.string.pause), pause.getText().toString());
        // Resuming is shown by the count rising more than one past the paused value.
        RealACTest.await("frames again", () -> device.playbackFramesSent > sent + 1);

        SeekBar bar = ac.findViewById(R.id.seekbar_playback);
        // The seek is driven by calling onStopTrackingTouch by hand, as a finished drag would. The
        // camera's reported playback second then becomes 2.
        bar.setProgress(2);
        ac.onStopTrackingTouch(bar);
        RealACTest.await("stream at the sought second", () -> device.playbackSecond == 2);

        String finished = ac.getString(R.string.play_record_play_finished);
        // Playing on from second 2 reaches the end of the record. The screen is then expected to
        // toast, show Play, rewind the bar to 0 and show the centre play button.
        RealACTest.await("end of the record", () -> ShadowToast.showedCustomToast(finished, R.id.tv_toast_mesg));
        assertEquals(ac.getString(R.string.play), pause.getText().toString());
        assertEquals(0, bar.getProgress());
        assertEquals(View.VISIBLE, ac.findViewById(R.id.ibtn_play_puase_center).getVisibility());
    }

    @Test
    public void snapshotOfThePlayingRecordLandsInTheAlbumOnceAFrameIsDrawn() throws Exception {
        PlayRecordActivity ac = openPlayback();
        TextureCameraView video = ac.findViewById(R.id.glPlayback);
        SurfaceTexture texture = new SurfaceTexture(0);
        video.setSurfaceTexture(texture);
        // the host's part: hand the view its surface (no hardware layer under the test host)
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, video.getWidth(), video.getHeight());
        RealACTest.await("a record's frame through the decoder", video::isHaveImage);
        // The device's album folder, checked before and after the snapshots.
        File images = new File(com.belsato.own.box.Util.getImagePathByDid(ac, DID));
        // A frame has been decoded but not yet drawn, so the snapshot is refused with the no
        // message and nothing is saved.
        ac.findViewById(R.id.ibtn_snapshot).performClick();
        assertTrue(ShadowToast.showedCustomToast(ac.getString(R.string.live_snapshoot_no), R.id.tv_toast_mesg));
        assertEquals(0, images.listFiles().length);

        video.getSurfaceTextureListener().onSurfaceTextureUpdated(texture); // the decoded frame is drawn
        ac.findViewById(R.id.ibtn_snapshot).performClick();
        assertTrue(ShadowToast.showedCustomToast(ac.getString(R.string.live_snapshoot_yes), R.id.tv_toast_mesg));
        File[] saved = images.listFiles();
        assertEquals(1, saved.length);
        Bitmap photo = BitmapFactory.decodeFile(saved[0].getPath());
        // The saved image has the same width and height as the view.
        assertEquals(video.getWidth(), photo.getWidth());
        assertEquals(video.getHeight(), photo.getHeight());
    }

    @Test
    public void previousStopsAtTheFirstRecordAndNextPlaysTheFollowingOne() throws Exception {
        PlayRecordActivity ac = openPlayback();
        RealACTest.await("frames", () -> camera.device(DID).playbackFramesSent > 0);
        // The playback was opened at index 0, so Previous is refused with the is_first_one toast.
        ac.findViewById(R.id.tv_play_pre).performClick();
        assertTrue(ShadowToast.showedCustomToast(ac.getString(R.string.is_first_one), R.id.tv_toast_mesg));

        Thread.sleep(1100); // the screen's guard against repeated taps
        ac.findViewById(R.id.tv_play_next).performClick();
        // The expected label is the second record's time, formatted by the same local-time helper.
        String second = DateUtils.getLocalTime1(new AVIOCTRLDEFs.STimeDay(EventList00Activity.getPlayTimeFromList(1)).getTimeInMillis(), false);
        assertEquals(second, ((TextView) ac.findViewById(R.id.tv_recode_time_val)).getText().toString());
        // Frames counted before the wait, so only frames of the next record satisfy it.
        int before = camera.device(DID).playbackFramesSent;
        RealACTest.await("the next record plays", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // it starts a second after the stop is answered
            return camera.device(DID).playbackFramesSent > before + 2;
        });
    }

    @Test
    public void aCameraThatDropsOutMarksItOfflineAndHoldsThePlaybackControls() throws Exception {
        // A start time one minute back is passed as STimeDay bytes with index 0 and eventtype 0,
        // opening playback directly without the list.
        byte[] time = AVIOCTRLDEFs.STimeDay.parseContent(System.currentTimeMillis() - 60000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayRecordActivity.class)
                .putExtra("did", DID).putExtra("time", time).putExtra("index", 0).putExtra("eventtype", 0);
        PlayRecordActivity ac = open(PlayRecordActivity.class, intent);
        TextView length = ac.findViewById(R.id.tv_all_time);
        RealACTest.await("playing", () -> "01:00".equals(length.getText().toString()));
        // Dropping every session is expected to bring the mate's online state down to 0.
        manager.disConnAll();
        RealACTest.await("offline", () -> mate.online == 0);
        TextView pause = ac.findViewById(R.id.tv_play_pause);
        Thread.sleep(1000); // the page lets one tap through a second (CliockNoMoreUtil): the previous test's last tap may be that recent
        // While offline, the tap is refused: the disconnect toast shows and the button text stays
        // on Pause.
        pause.performClick();
        assertTrue(ShadowToast.showedCustomToast(ac.getString(R.string.connstus_disconnect), R.id.tv_toast_mesg));
        assertEquals(ac.getString(R.string.pause), pause.getText().toString());
    }

    @Test
    public void aRecordTheCardDoesNotHoldIsRefusedAndThePlaybackCloses() throws Exception {
        long yesterday = System.currentTimeMillis() - 24 * 3600 * 1000L;
        byte[] time = AVIOCTRLDEFs.STimeDay.parseContent(yesterday);
        // Yesterday's day of month, read as an unsigned byte through the 0xff mask, is marked
        // empty on the camera.
        camera.device(DID).emptyDays.add(new AVIOCTRLDEFs.STimeDay(time).day & 0xff);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayRecordActivity.class)
                .putExtra("did", DID).putExtra("time", time).putExtra("index", 0).putExtra("eventtype", 0);
        PlayRecordActivity ac = open(PlayRecordActivity.class, intent);
        String error = ac.getString(R.string.play_record_file_error);
        // The camera refuses the day, so the screen finishes itself, shows the file error toast,
        // and the camera sends no frame.
        RealACTest.await("refused", ac::isFinishing);
        assertTrue(ShadowToast.showedCustomToast(error, R.id.tv_toast_mesg));
        assertEquals(0, camera.device(DID).playbackFramesSent);
    }
}
