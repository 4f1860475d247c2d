package com.belsato.hapseemate.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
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
import com.belsato.own.box.Util;
import com.belsato.own.md.mate.CameraMate;
import com.belsato.hapseemate.ui.old.rule.TimeRuleView;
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
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import camera.standin.StandInCamera;

/** The three-lens screen against the stand-in camera, opened as the device list opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GpApp.class)
public class ThreeCameraTest {
    private static final String DID = "TRIO-123456-ABCDE";
    private StandInCamera camera;
    private ActivityController<ThreeCameraActivity> controller;

    @Before
    public void setUp() throws Exception {
        camera = new StandInCamera(0).addDevice(DID, "123456").start();
        camera.device(DID).lenses = 3;
        System.setProperty(PPCS_APIs.SERVER_PROPERTY, camera.address());
        IpCamManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        CameraMate mate = new CameraMate(DID, "123456", "Trio");
        mate.dev_type = "27";
        OWN.own().getCameras().add(mate);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_MEDIA_IMAGES);
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        IpCamManager.getInstance().disConnect(DID);
        IpCamManager.getInstance().removeApi(DID);
        OWN.own().getCameras().clear();
        camera.stop();
    }

    /** Opens the screen as the device list does and waits for the first lens's picture. */
    private ThreeCameraActivity openLive() throws InterruptedException {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        ThreeCameraActivity.startThreeCameraActivity(list, DID);
        Intent started = shadowOf(list).getNextStartedActivity();
        controller = Robolectric.buildActivity(ThreeCameraActivity.class, started).setup().visible();
        ThreeCameraActivity ac = controller.get();
        await("loading gone", () -> ac.findViewById(R.id.loading).getVisibility() == View.GONE);
        return ac;
    }

    /** Waits while the screen's clock runs with real time, so its delayed steps happen. */
    static void await(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    @Test
    public void liveOnEachLensSwitchListenTalkSnapshotAndRecord() throws Exception {
        ThreeCameraActivity ac = openLive();

        View lensTwo = ac.findViewById(R.id.video_two_layout);
        await("second lens", () -> {
            tap(lensTwo);
            return lensTwo.getBackground() instanceof ColorDrawable
                    && ((ColorDrawable) lensTwo.getBackground()).getColor() == 0xFF70FD84;
        });

        ac.findViewById(R.id.speak_iv).performClick();
        await("talk", () -> camera.device(DID).talkBytes > 0);

        File videos = new File(Util.getVideoPathByDid(ac, DID));
        ac.findViewById(R.id.record_tv).performClick();
        assertEquals(View.VISIBLE, ac.findViewById(R.id.record_video_layout).getVisibility());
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
        ThreeCameraActivity ac = openLive();
        ac.findViewById(R.id.playback_tv).performClick();
        await("today's first record plays", () -> camera.device(DID).playbackOffset == 0);

        ac.findViewById(R.id.calendar_select_iv).performClick();
        Intent picker = shadowOf(ac).getNextStartedActivityForResult().intent;
        assertEquals(SelectDayActivity.class.getName(), picker.getComponent().getClassName());
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        String yesterday = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
        camera.device(DID).playbackOffset = -1;
        shadowOf(ac).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("date", yesterday).putExtra("flag", picker.getByteArrayExtra("flag")));
        await("the day's last record plays", () -> camera.device(DID).playbackOffset == 0);
        assertEquals(yesterday, ((TextView) ac.findViewById(R.id.time_tv)).getText().toString());

        TimeRuleView ruler = ac.findViewById(R.id.time_rule_bar);
        int start = ruler.getCurrentTime();
        assertTrue(start > 12 * 3600);
        assertEquals(TimeRuleView.formatTimeHHmmss(start), ((TextView) ac.findViewById(R.id.playback_time_tv)).getText().toString());
        long now = SystemClock.uptimeMillis();
        ruler.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 5, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 99, 5, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 99, 5, 0));
        await("played from the chosen time", () -> camera.device(DID).playbackOffset == 30);
    }
}
