/*
 * Tests the album tab of the main screen against files that setUp makes on disk: two empty photos
 * and one video in a camera folder under Util.getPhoneRootPath. SaveFM keeps its photo and video
 * lists in static state, so setUp clears them before the main screen loads and waits until the
 * album holds the photos and the one video. Tests then open a photo in PicAC, play the video,
 * delete chosen photos, and check that the camera album in PicAVAC reloads without holding up the
 * caller. Deletions and reloads finish later, so results are polled before asserting.
 */
package com.belsato.hapseemate.fm.save;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ac.MainACTest;
import com.belsato.hapseemate.ac.MainBaseAC;
import com.belsato.hapseemate.ac.PicAVAC;
import com.belsato.hapseemate.ac.PicAC;
import com.belsato.hapseemate.ac.VideoPalyActivity;
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox;
import com.belsato.own.app.Opera;
import com.belsato.own.box.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import server.StandInServer;

/** The album tab: the photos and videos saved in the camera folders, newest first; PicAC pages through the photos and deletes one; a video opens the player; chosen photos are deleted. */
@RunWith(RobolectricTestRunner.class)
public class SaveFMTest {
    private StandInServer server;
    private ActivityController<MainBaseAC> controller;
    private MainBaseAC ac;
    private File older;
    private File newer;

    @Before
    public void setUp() throws Exception {
        server = MainACTest.loggedIn();
        // Read permission is granted before the tab scans the folders.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Files sit under the root path, then the did, then image or video; the part of a file
        // name before the underscore is what the asserts read as the camera name (Porch, Yard).
        File dir = new File(Util.getPhoneRootPath(RuntimeEnvironment.getApplication()), "MATE-000003-ABCDE");
        new File(dir, "image").mkdirs();
        new File(dir, "video").mkdirs();
        older = new File(dir, "image/Porch_1000.png");
        newer = new File(dir, "image/Yard_2000.png");
        older.createNewFile();
        newer.createNewFile();
        new File(dir, "video/Porch_3000.mp4").createNewFile();
        // The companion lists outlive a single test, so they are emptied before the tab loads
        // again.
        SaveFM.Companion.getPhotos().clear();
        SaveFM.Companion.getVideos().clear();
        // visible() attaches the window, so list and grid rows get laid out and can be counted.
        controller = Robolectric.buildActivity(MainBaseAC.class).setup().visible();
        ac = controller.get();
        ac.findViewById(R.id.mdBarSave).performClick();
        // A first photo group plus a video count of one mark the end of loading.
        MainACTest.await("album", () -> SaveFM.getPhotoList(0) != null && SaveFM.getVideoListSize() == 1);
    }

    @After
    public void tearDown() {
        MainACTest.close(controller);
        server.stop();
    }

    private View firstCell() throws Exception {
        ListView days = ac.findViewById(R.id.fmSavePhotoList);
        // Both photos fall in one row of the day list, and that row's grid draws two cells; cell 0
        // is the newer photo.
        MainACTest.await("photo rows", () -> days.getChildCount() == 1);
        GridView grid = ((ViewGroup) days.getChildAt(0)).findViewById(R.id.mdSavePhotoGrid);
        MainACTest.await("photo cells", () -> grid.getChildCount() == 2);
        return grid.getChildAt(0);
    }

    @Test
    public void photosListNewestFirstAndOpenInPicAC() throws Exception {
        assertEquals(2, SaveFM.getPhotoList(0).mates.size());
        assertEquals(newer.getPath(), SaveFM.getPhotoList(0).mates.get(0).getPath());
        assertEquals("Porch", SaveFM.getVideoBean(0).getCamName());

        firstCell().performClick();
        Intent open = shadowOf(ac).getNextStartedActivity();
        assertEquals(PicAC.class.getName(), open.getComponent().getClassName());
        // The album marks this start with from set to main.
        assertEquals("main", open.getStringExtra("from"));
        PicAC pic = Robolectric.buildActivity(PicAC.class, open).setup().get();
        assertEquals("Yard", ((android.widget.TextView) pic.findViewById(R.id.mdTitleText)).getText().toString());

        ((androidx.viewpager.widget.ViewPager) pic.findViewById(R.id.acPicPager)).setCurrentItem(1);
        // Paging to item 1 shows the older photo's camera name.
        assertEquals("Porch", ((android.widget.TextView) pic.findViewById(R.id.mdTitleText)).getText().toString());

        pic.findViewById(R.id.acPicDelete).performClick();
        // Confirming deletes the photo on view, the older one, and closes PicAC, while the newer
        // file stays.
        MainACTest.dialogView(R.id.tv_right).performClick();
        assertFalse(older.exists());
        assertTrue(newer.exists());
        assertTrue(pic.isFinishing());
    }

    @Test
    public void equalTimesCompareAsEqual() {
        com.belsato.own.md.mate.VideoMate a = new com.belsato.own.md.mate.VideoMate();
        com.belsato.own.md.mate.VideoMate b = new com.belsato.own.md.mate.VideoMate();
        a.setTime(1000);
        b.setTime(1000);
        assertEquals(0, new SaveFM.SaveComparator().compare(a, b));
    }

    @Test
    public void aVideoOpensThePlayer() throws Exception {
        // Switches the tab to its video list, a RecyclerView.
        ac.findViewById(R.id.fmSaveVideo).performClick();
        androidx.recyclerview.widget.RecyclerView videos = ac.findViewById(R.id.fmSaveVideoRecycler);
        MainACTest.await("video row", () -> videos.getChildCount() == 1);
        videos.getChildAt(0).findViewById(R.id.mdSaveVideoPic).performClick();
        Intent play = shadowOf(ac).getNextStartedActivity();
        assertEquals(VideoPalyActivity.class.getName(), play.getComponent().getClassName());
        VideoPalyActivity player = Robolectric.buildActivity(VideoPalyActivity.class, play).setup().get();
        // The player's tv_recode_time_val shows the camera name taken from the file name.
        assertEquals("Porch", ((android.widget.TextView) player.findViewById(R.id.tv_recode_time_val)).getText().toString());
        assertFalse(player.isFinishing());
    }

    @Test
    public void chosenPhotosAreDeleted() throws Exception {
        // Waits for the cells to be drawn so select-all has photos to choose.
        firstCell();
        ac.findViewById(R.id.fmSaveAction).performClick();
        ac.findViewById(R.id.fmSaveAll).performClick();
        ac.findViewById(R.id.fmSaveDeleteLayout).performClick();
        MainACTest.dialogView(R.id.dlSureYes).performClick();
        // The album swaps its list off the main thread; the screen is drawn again once that is done.
        for (int i = 0; i < 500 && (older.exists() || newer.exists() || SaveFM.getPhotoList(0) != null); i++) {
            // Up to 500 sleeps of 10 ms while either file still exists or the first group is still
            // listed; running out is caught by the asserts below.
            Thread.sleep(10);
        }
        // Runs the redraw queued on the main thread before the empty layout is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(older.exists() || newer.exists());
        assertEquals(View.VISIBLE, ac.findViewById(R.id.fmSavePhotoEmptyLayout).getVisibility());
    }

    @Test
    public void cameraAlbumReloadsPhotosWithoutHoldingTheMainThread() throws Exception {
        ActivityController<PicAVAC> album = Robolectric.buildActivity(PicAVAC.class).setup().visible();
        // The camera's album (SaveFMForReal) waits 0 ms and 800 ms on alternate reloads, so one of two refreshes takes the long wait.
        long start = System.currentTimeMillis();
        // Two posts in a row with one of them taking the 800 ms wait; a total under 400 ms shows
        // that neither wait runs on the posting thread.
        EventBusBox.getDefault(album.get()).post(new Opera.SaveResult(0));
        EventBusBox.getDefault(album.get()).post(new Opera.SaveResult(0));
        assertTrue(System.currentTimeMillis() - start < 400);
        // The reload still has to finish in the background, listing both photos.
        MainACTest.await("camera album", () -> SaveFMForReal.getPhotoList(0) != null && SaveFMForReal.getPhotoList(0).mates.size() == 2);
        // The album is taken through pause, stop and destroy before the test ends.
        album.pause().stop().destroy();
    }
}
