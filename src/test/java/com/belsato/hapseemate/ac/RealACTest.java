package com.belsato.hapseemate.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsato.hapseemate.R;
import com.belsato.own.app.GpApp;
import com.belsato.own.app.OWN;
import com.belsato.own.box.IoCtrl;
import com.belsato.own.box.PreferBox;
import com.belsato.own.box.Util;
import com.belsato.own.md.mate.CameraMate;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.TextureCameraView;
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

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.function.BooleanSupplier;

import camera.standin.StandInCamera;

/** The single live view against the stand-in camera, opened as the device list opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GpApp.class)
public class RealACTest {
    private static final String DID = "LIVE-123456-ABCDE";
    private static final String PW = "123456";
    private StandInCamera camera;

    @Before
    public void setUp() throws Exception {
        // The builder calls chain: the device is registered and the server started in one
        // expression.
        camera = new StandInCamera(0).addDevice(DID, PW).start();
        System.setProperty(PPCS_APIs.SERVER_PROPERTY, camera.address());
        // The manager needs the application context before a screen asks it to connect.
        IpCamManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        OWN.own().getCameras().add(new CameraMate(DID, PW, "Door"));
        // Granted up front so the talk button can open the microphone without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() throws Exception {
        // Disconnecting first and then removing the API leaves no session behind for the next
        // test.
        IpCamManager.getInstance().disConnect(DID);
        IpCamManager.getInstance().removeApi(DID);
        IpCamManager.getInstance().removeApi(DID + "T_T_T"); // the gun-ball's second lens
        OWN.own().getCameras().clear();
        camera.stop();
    }

    /**
     * Runs the main looper's due messages without moving its clock, then sleeps 20 ms of real time
     * so the camera threads can make progress; the 10 s deadline is checked before each idle.
     * RealACFourTest and ServerCase reuse this method.
     */
    static void await(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void opensConnectsStreamsTalksAndStopsOnLeaving() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RealAC.class)
                .putExtra("did", DID).putExtra("devName", "Door");
        ActivityController<RealAC> controller = Robolectric.buildActivity(RealAC.class, intent).setup();
        RealAC ac = controller.get();
        // While the screen is open its static DIDMT holds the camera's id; after destroy it is "",
        // as checked further down.
        assertEquals(DID, RealAC.DIDMT);
        assertEquals("Door", ((TextView) ac.findViewById(R.id.mdRealTitle)).getText().toString());

        // Frames flowing shows the screen connected and started the stream by itself, which the
        // title sign then reports as connected.
        await("live frames", () -> camera.device(DID).liveFramesSent > 0);
        assertEquals(ac.getString(R.string.connstus_connected),
                ((TextView) ac.findViewById(R.id.mdRealTitleSignText)).getText().toString());

        // The speak button toggles: the first tap sends talk audio, the second sends the command
        // the test waits on as talk off (7).
        ac.findViewById(R.id.mdBottomSpeak).performClick();
        await("talk", () -> camera.device(DID).talkBytes > 0);
        ac.findViewById(R.id.mdBottomSpeak).performClick();
        await("talk off", () -> camera.device(DID).received.containsKey(7));
        // Listen also toggles, sending command 4 and then command 5.
        ac.findViewById(R.id.mdBottomListen).performClick();
        await("listen", () -> camera.device(DID).received.containsKey(4));
        ac.findViewById(R.id.mdBottomListen).performClick();
        await("listen off", () -> camera.device(DID).received.containsKey(5));

        TextureView video = ac.findViewById(R.id.realVideo);
        // A real SurfaceTexture and an update callback give the view a drawn frame, so the
        // snapshot has a picture to save.
        video.setSurfaceTexture(new SurfaceTexture(0));
        video.getSurfaceTextureListener().onSurfaceTextureUpdated(video.getSurfaceTexture()); // a frame is drawn
        ac.findViewById(R.id.mdBottomSnapshot).performClick();
        // The snapshot adds exactly one file under the camera's image folder.
        assertEquals(1, new File(Util.getImagePathByDid(ac, DID)).listFiles().length);

        controller.pause().stop().destroy();
        assertEquals("", RealAC.DIDMT);
        int sent = camera.device(DID).liveFramesSent;
        // Frames already in flight may still arrive, so up to two more within half a second are
        // allowed before it counts as still streaming.
        Thread.sleep(500);
        assertTrue("frames after leaving", camera.device(DID).liveFramesSent - sent <= 2);
    }

    @Test
    public void qualityPickedInItsPopupIsKeptAndLightModeSent() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RealAC.class).putExtra("did", DID);
        ActivityController<RealAC> controller = Robolectric.buildActivity(RealAC.class, intent).setup().visible();
        RealAC ac = controller.get();
        await("live frames", () -> camera.device(DID).liveFramesSent > 0);
        ac.findViewById(R.id.realQuality).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The quality choice opens as a popup window, taken from the shadow application after the
        // looper runs.
        View hd = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_hd);
        hd.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 1 is the value now stored; the 2 passed in is only getInt's fallback for a missing key.
        assertEquals(1, PreferBox.getInt(DID + "_quality", 2));
        // The stream restarts: command 3 is seen and command 1 now carries 1 in its first byte.
        await("restarted in HD", () -> camera.device(DID).received.containsKey(3) && camera.device(DID).received.get(1)[0] == 1);

        ac.findViewById(R.id.realLight).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_qc).performClick();
        // The light option is sent as command 33126 with 2 in its first byte.
        await("light mode", () -> camera.device(DID).received.containsKey(33126) && camera.device(DID).received.get(33126)[0] == 2);
        controller.pause().stop().destroy();
    }

    @Test
    public void aRefusedLoginStartsNoStream() throws Exception {
        // Changes the password held in the model before the screen reads it, so the screen's login
        // is refused.
        OWN.own().getCameras().get(0).pw = "wrong";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RealAC.class).putExtra("did", DID);
        ActivityController<RealAC> controller = Robolectric.buildActivity(RealAC.class, intent).setup();
        // The P2P session itself still reaches DEV_CONNECTED.
        await("connected", () -> IpCamManager.getInstance().getConnectStatus(DID) == IpCamManager.DEV_CONNECTED);
        // A full second, then a drain, gives a stream time to start; none may.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, camera.device(DID).liveFramesSent);
        controller.pause().stop().destroy();
    }

    @Test
    @Config(qualifiers = "land")
    public void turnedSidewaysItRecordsIntoTheAlbum() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RealAC.class).putExtra("did", DID);
        ActivityController<RealAC> controller = Robolectric.buildActivity(RealAC.class, intent).setup();
        RealAC ac = controller.get();
        await("live frames", () -> camera.device(DID).liveFramesSent > 0);
        File videos = new File(Util.getVideoPathByDid(ac, DID));
        ac.findViewById(R.id.mdBottomRecord).performClick();
        // Records for about 1.5 s of real time so frames reach the file before the second tap
        // stops it.
        Thread.sleep(1500);
        ac.findViewById(R.id.mdBottomRecord).performClick();
        // Exactly one video file, and it is not empty.
        await("video saved", () -> videos.listFiles().length == 1 && videos.listFiles()[0].length() > 0);
        controller.pause().stop().destroy();
    }

    @Test
    public void draggingTheJoystickTurnsTheCameraAndLettingGoStopsIt() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RealAC.class).putExtra("did", DID);
        ActivityController<RealAC> controller = Robolectric.buildActivity(RealAC.class, intent).setup().visible();
        await("live frames", () -> camera.device(DID).liveFramesSent > 0);
        View ptz = controller.get().findViewById(R.id.realPtz);
        // c is half the view width; with the down at (c, c) and the move to (2c, c), the drag goes
        // straight right from the centre.
        float c = ptz.getWidth() / 2f;
        ptz.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, c, c, 0));
        ptz.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 2 * c, c, 0));
        // A drag to the right is sent as ptz command 4097 with 6 in its first byte.
        await("right", () -> camera.device(DID).received.containsKey(4097) && camera.device(DID).received.get(4097)[0] == 6);
        ptz.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 2 * c, c, 0));
        // Letting go sends the same command with 0.
        await("stop", () -> camera.device(DID).received.get(4097)[0] == 0);
        // a gesture the parent takes over ends in a cancel: the camera stops as well
        ptz.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_DOWN, c, c, 0));
        ptz.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_MOVE, 2 * c, c, 0));
        await("right again", () -> camera.device(DID).received.get(4097)[0] == 6);
        // The gesture ends in a cancel instead of an up.
        ptz.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_CANCEL, 2 * c, c, 0));
        await("stop on cancel", () -> camera.device(DID).received.get(4097)[0] == 0);
        controller.pause().stop().destroy();
    }

    @Test
    public void gunBallShowsBothLensesAndItsCalibrationSendsThePointChosenOnTheirPictures() throws Exception {
        camera.device(DID).lenses = 2;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RealBallActivity.class).putExtra("did", DID);
        ActivityController<RealBallActivity> ball = Robolectric.buildActivity(RealBallActivity.class, intent).setup();
        for (int id : new int[]{R.id.realVideo, R.id.realVideoTwo}) {
            TextureCameraView video = ball.get().findViewById(id);
            SurfaceTexture texture = new SurfaceTexture(0);
            video.setSurfaceTexture(texture);
            // the host's part: hand the view its surface (no hardware layer under the test host)
            video.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, video.getWidth(), video.getHeight());
            // Each view must have had a frame decoded before the calibration takes its pictures.
            await("a frame through the decoder of " + id, video::isHaveImage);
        }
        ball.get().findViewById(R.id.realLinkage).performClick();
        // The linkage button starts the calibration screen, and the two lens pictures are handed
        // over in RealBallActivity's static bitmaps.
        Intent started = shadowOf(ball.get()).getNextStartedActivity();
        assertEquals(BullZhunActivity.class.getName(), started.getComponent().getClassName());
        assertNotNull(RealBallActivity.JZBitmap);
        assertNotNull(RealBallActivity.JZQJBitmap);
        ActivityController<BullZhunActivity> zhun = Robolectric.buildActivity(BullZhunActivity.class, started).setup().visible();
        BullZhunActivity ac = zhun.get();
        assertNotNull("the first lens's picture", ((ImageView) ac.findViewById(R.id.qjbt)).getDrawable());
        // Tapping wzdl hides the tip overlay so the box can be dragged.
        ac.findViewById(R.id.wzdl).performClick();
        assertEquals(View.GONE, ac.findViewById(R.id.tip_rl).getVisibility());

        View box = ac.findViewById(R.id.yidong);
        // The drag starts at the box's left margin and moves to x 0, the left edge of the picture.
        int left = ((ViewGroup.MarginLayoutParams) box.getLayoutParams()).leftMargin;
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, left, 50, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 0, 50, 0));
        // jtv shows while the box is being dragged.
        assertEquals(View.VISIBLE, ac.findViewById(R.id.jtv).getVisibility());
        box.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 0, 50, 0));
        // Confirming finishes the screen and sends the adjust-ptz request.
        ac.findViewById(R.id.OKdo).performClick();
        assertTrue(ac.isFinishing());
        await("adjust", () -> camera.device(DID).received.containsKey(IoCtrl.IOTYPE_ADJUST_PTZ_REQ));
        // The payload is read little-endian; the short at byte offset 4 is x as a percentage, near
        // 0 at the left edge.
        ByteBuffer sent = ByteBuffer.wrap(camera.device(DID).received.get(IoCtrl.IOTYPE_ADJUST_PTZ_REQ)).order(ByteOrder.LITTLE_ENDIAN);
        assertTrue("x in percent at the left edge", sent.getShort(4) >= 0 && sent.getShort(4) < 5);
        zhun.pause().stop().destroy();
        // Destroying the calibration screen clears the static bitmap it was given.
        assertNull(RealBallActivity.JZBitmap);
        ball.pause().stop().destroy();
    }
}
