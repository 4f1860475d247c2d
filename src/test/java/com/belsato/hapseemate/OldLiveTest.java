/*
 * Drives the older camera screens under Robolectric: the live view, the device tab, multi-view and
 * the doorbell, using the camera and manager fields from OldCameraCase. Most tests open a live
 * view through playChannel, press a control, then poll with OldShopTest.waitFor until the camera's
 * received map holds the request code that control sends, or until its frame or talk counter
 * moves. Payloads are decoded only after the wait has seen their key.
 */
package com.belsato.hapseemate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;

import com.belsato.hapseemate.ac.ServerCase;
import com.belsato.hapseemate.commutil.CommonUtil;
import com.belsato.hapseemate.registry.DeviceRegistry;
import com.belsato.own.app.GpApp;
import com.belsato.own.app.OWN;
import com.belsato.own.box.DataTransUtil;
import com.belsato.own.box.IoCtrl;
import com.belsato.own.md.mate.CameraMate;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.OpenGLCameraView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The older live view, multi-view and doorbell against the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OldLiveTest extends OldCameraCase {

    /**
     * Plays the channel of the default camera DID, for tests that need video running before they
     * press a control.
     */
    private RealLiveActivity playChannel() throws Exception {
        return playChannel(DID);
    }

    /**
     * Opens the live view for one camera, waits for its single channel in the registry and its row
     * on screen, clicks the row's first child and returns once the camera has sent at least one
     * live frame.
     */
    private RealLiveActivity playChannel(String did) throws Exception {
        RealLiveActivity live = start(RealLiveActivity.class, open(RealLiveActivity.class).putExtra("_did", did));
        OldShopTest.waitFor(() -> DeviceRegistry.find(did).getChannels().size() == 1);
        ListView channels = live.findViewById(R.id.ls_real_live);
        OldShopTest.waitFor(() -> channels.getChildCount() == 1); // its row laid out on the screen
        ((ViewGroup) channels.getChildAt(0)).getChildAt(0).performClick();
        // Frames going out show playback began, so callers can press controls straight away.
        OldShopTest.waitFor(() -> camera.device(did).liveFramesSent > 0);
        return live;
    }

    /**
     * Under GpApp the account's camera list comes from OWN.own(); the porch camera is added there
     * and to the camera object, and the list is emptied in finally so later tests start without
     * it.
     */
    @Test
    @Config(application = GpApp.class) // the current app, whose device list keeps the account's cameras
    public void liveViewShowsACameraOfTheAccount() throws Exception {
        String porch = "OLDA-123456-ABCDE";
        camera.addDevice(porch, PW);
        OWN.own().getCameras().add(new CameraMate(porch, PW, "Porch"));
        try {
            online(porch); // not connected by the device list: the registry connects it
            OpenGLCameraView video = playChannel(porch).findViewById(R.id.glRealLive);
            OldShopTest.waitFor(video::getflg_mediacode_init_over);
        } finally {
            OWN.own().getCameras().clear();
        }
    }

    /**
     * After the manager is torn down and replaced, a lookup through online must still leave DID
     * reported as DEV_CONNECTED by the new instance.
     */
    @Test
    public void aCameraLookedUpAfterTheManagerWasReplacedIsConnectedAgain() throws Exception {
        manager.unInitsdk(); // as the current main screen does when it ends
        manager = IpCamManager.getInstance();
        manager.setContext(RuntimeEnvironment.getApplication());
        online(DID);
        assertEquals(IpCamManager.DEV_CONNECTED, manager.getConnectStatus(DID));
    }

    @Test
    public void deviceTabListsTheCamerasAndARowOpensItsLiveView() throws Exception {
        String second = "OLDT-123456-ABCDE";
        camera.addDevice(second, PW);
        connect(second);
        MainActivity main = start(MainActivity.class, new Intent());
        ListView rows = null;
        // The device tab is the DeviceRegistry fragment, whose root view is the ListView; if
        // several fragments match, the last one wins.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DeviceRegistry) rows = (ListView) f.getView();
        }
        assertEquals(2, rows.getCount());
        assertEquals("IPCAM  " + main.getString(R.string.connstus_connected), rows.getItemAtPosition(1));
        shadowOf(rows).performItemClick(1);
        Intent live = shadowOf(main).getNextStartedActivity();
        assertEquals(RealLiveActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(second, live.getStringExtra("_did"));
    }

    /**
     * Request 1308's first four bytes, read little-endian, must give 1: bytes 01 00 00 00 are 1 +
     * 0*256 + 0*65536 + 0*16777216.
     */
    @Test
    public void liveViewPlaysTheChosenChannelAndTurnsTheCamera() throws Exception {
        RealLiveActivity live = playChannel();
        live.findViewById(R.id.tv_live_land_ptz_top).performClick();
        OldShopTest.waitFor(() -> camera.device(DID).received.containsKey(1308));
        assertEquals(1, DataTransUtil.byteArrayToInt_Little(camera.device(DID).received.get(1308), 4));
    }

    /**
     * The listen press sends code 4 and a speak press meanwhile sends no 6; a second listen press
     * sends 5, then speak sends 6 with talk audio flowing and a second speak press sends 7.
     */
    @Test
    public void liveViewListensThenTalksOneAtATime() throws Exception {
        RealLiveActivity live = playChannel();
        live.findViewById(R.id.tv_listener).performClick();
        OldShopTest.waitFor(() -> camera.device(DID).received.containsKey(4));
        live.findViewById(R.id.tv_speak).performClick(); // no talking while listening
        assertTrue(!camera.device(DID).received.containsKey(6));

        live.findViewById(R.id.tv_listener).performClick();
        OldShopTest.waitFor(() -> camera.device(DID).received.containsKey(5));
        live.findViewById(R.id.tv_speak).performClick();
        OldShopTest.waitFor(() -> camera.device(DID).talkBytes > 0 && camera.device(DID).received.containsKey(6));
        live.findViewById(R.id.tv_speak).performClick();
        OldShopTest.waitFor(() -> camera.device(DID).received.containsKey(7));
    }

    /**
     * Records while more than ten further frames arrive, then stops and expects exactly one
     * non-empty .mp4 in the camera's record folder.
     */
    @Test
    public void liveViewRecordsTheStreamToAFile() throws Exception {
        RealLiveActivity live = playChannel();
        live.findViewById(R.id.tv_recode).performClick();
        TextView timer = live.findViewById(R.id.tv_recode_time); // the library reports the start with 1
        OldShopTest.waitFor(() -> timer.isShown() && timer.getText().toString().startsWith("00:00:"));
        assertFalse(ShadowToast.showedToast(live.getString(R.string.live_init_mp4_fail)));
        File folder = new File(CommonUtil.getRecordPath(live, DID));
        // Counter before waiting: if 40 frames were sent so far, the wait below ends at 51 or
        // more.
        int sent = camera.device(DID).liveFramesSent;
        OldShopTest.waitFor(() -> camera.device(DID).liveFramesSent > sent + 10);
        live.findViewById(R.id.tv_recode).performClick();
        OldShopTest.waitFor(() -> {
            // listFiles gives null while the folder does not exist, hence the null check; a second
            // file or an empty one keeps the wait going.
            File[] made = folder.listFiles((dir, name) -> name.endsWith(".mp4"));
            return made != null && made.length == 1 && made[0].length() > 0;
        });
    }

    /**
     * Choosing SD in the quality panel must send request 1 carrying STREAM_SECOND's value in its
     * first four little-endian bytes, and the panel must close.
     */
    @Test
    public void liveViewSwitchesToTheSecondStream() throws Exception {
        RealLiveActivity live = playChannel();
        live.findViewById(R.id.tv_quality).performClick();
        assertEquals(View.VISIBLE, live.findViewById(R.id.ll_change_quality).getVisibility());
        live.findViewById(R.id.tv_sd).performClick();
        ServerCase.awaitTicking(() -> DataTransUtil.byteArrayToInt_Little(camera.device(DID).received.get(1), 4)
                == IoCtrl.ENUM_STREAM_RESOLUTION.STREAM_SECOND.getValue());
        assertEquals(View.GONE, live.findViewById(R.id.ll_change_quality).getVisibility());
    }

    /**
     * Row 0 is built fresh from the adapter; its second child opens the channel settings, where
     * saving a new name must send request 1105 containing it.
     */
    @Test
    public void channelSettingsRenameTheChannel() throws Exception {
        RealLiveActivity live = playChannel();
        ListView channels = live.findViewById(R.id.ls_real_live);
        ((ViewGroup) channels.getAdapter().getView(0, null, channels)).getChildAt(1).performClick();
        Intent settings = shadowOf(live).getNextStartedActivity();
        assertEquals(HostCameraSettingActivity.class.getName(), settings.getComponent().getClassName());
        HostCameraSettingActivity page = start(HostCameraSettingActivity.class, settings);
        ((EditText) page.findViewById(R.id.et_s_camera_name)).setText("Porch");
        page.findViewById(R.id.ibtn_setting_cam_name).performClick();
        OldShopTest.waitFor(() -> camera.device(DID).received.containsKey(1105));
        // Decoded with the platform default charset; containment is enough, so bytes around the
        // name do not matter.
        assertTrue(new String(camera.device(DID).received.get(1105)).contains("Porch"));
    }

    /**
     * The second camera is left at status 1; switching to one view moves it into hiddenCameras and
     * four view returns it to the second cell.
     */
    @Test
    public void multiViewShowsEachOnlineCameraInItsOwnCell() throws Exception {
        String second = "OLDM-123456-ABCDE";
        camera.addDevice(second, PW);
        connect(second).status = 1; // still logging in
        MultiViewActivity grid = start(MultiViewActivity.class, new Intent());
        View first = grid.findViewById(R.id.iv_1);
        View next = grid.findViewById(R.id.iv_2);
        assertEquals(View.GONE, first.getVisibility());
        // Cells carry a camera id under mutl_iv_tag2 and an index under mutl_iv_tag1, here 1 for
        // the second cell and 2 for the third.
        assertEquals(DID, first.getTag(R.id.mutl_iv_tag2));
        assertEquals(1, next.getTag(R.id.mutl_iv_tag1));
        assertEquals(2, grid.findViewById(R.id.iv_3).getTag(R.id.mutl_iv_tag1));
        assertEquals(2, DeviceRegistry.devices.size()); // the empty cells stay out of the registry

        grid.findViewById(R.id.ibtn_one_view).performClick(); // the second camera leaves the grid
        assertEquals(second, grid.hiddenCameras.get(0).get("did"));
        grid.findViewById(R.id.ibtn_four_view).performClick(); // and comes back to its cell
        assertTrue(grid.hiddenCameras.isEmpty());
        assertEquals(second, next.getTag(R.id.mutl_iv_tag2));
    }

    /**
     * The doorbell answers on opening; tv_no_voice starts talk audio, and hanging up must finish
     * the page and stop that audio.
     */
    @Test
    public void doorbellAnswersTalksAndHangsUp() throws Exception {
        Intent ring = open(DoorbellActivity.class).putExtra("hostName", "Door");
        DoorbellActivity bell = start(DoorbellActivity.class, ring);
        OldShopTest.waitFor(() -> camera.device(DID).received.containsKey(800)); // the stream asked for
        assertEquals(View.GONE, bell.findViewById(R.id.tv_answer).getVisibility()); // answered on opening
        TextView quality = bell.findViewById(R.id.tv_fbl_val);
        OldShopTest.waitFor(() -> !"标清".equals(quality.getText().toString())); // the camera's answer labels the stream
        assertEquals(bell.getString(R.string.live_quality_sd), quality.getText().toString()); // quality 1 asked
        OpenGLCameraView video = bell.findViewById(R.id.glCameraView);
        OldShopTest.waitFor(video::getflg_mediacode_init_over); // its frames reach the view, which sets up their decoder
        bell.findViewById(R.id.tv_no_voice).performClick();
        OldShopTest.waitFor(() -> camera.device(DID).talkBytes > 0);
        bell.findViewById(R.id.tv_hand_up).performClick();
        assertTrue(bell.isFinishing());
        // One-element array so the lambda keeps the previous poll's count; -1 makes the first poll
        // count as a change.
        int[] talked = {-1};
        // Counts of 640, 960, 960 on successive polls pass on the third; an interrupted sleep
        // returns false so waitFor just polls again.
        OldShopTest.waitFor(() -> { // the microphone stops: what was sent drains, then nothing more comes
            int now = camera.device(DID).talkBytes;
            boolean still = now == talked[0];
            talked[0] = now;
            try { Thread.sleep(100); } catch (InterruptedException e) { return false; }
            return still;
        });
    }

    /**
     * At status 1 recording is refused with the connecting toast; at status 2 the first press
     * starts a recording without the saved toast and the second press saves it.
     */
    @Test
    public void doorbellRecordsNothingWhileTheCameraConnects() throws Exception {
        DoorbellActivity bell = start(DoorbellActivity.class, open(DoorbellActivity.class));
        OpenGLCameraView video = bell.findViewById(R.id.glCameraView);
        OldShopTest.waitFor(video::getflg_mediacode_init_over); // the video's size is known
        DeviceRegistry.getDevice(DID).status = 1; // logging in again
        bell.findViewById(R.id.tv_record).performClick();
        assertEquals(bell.getString(R.string.connstus_connecting), ShadowToast.getTextOfLatestToast());
        DeviceRegistry.getDevice(DID).status = 2;
        bell.findViewById(R.id.tv_record).performClick(); // starts a recording
        assertFalse(ShadowToast.showedToast(bell.getString(R.string.save_success)));
        bell.findViewById(R.id.tv_record).performClick(); // and saves it
        assertTrue(ShadowToast.showedToast(bell.getString(R.string.save_success)));
    }
}
