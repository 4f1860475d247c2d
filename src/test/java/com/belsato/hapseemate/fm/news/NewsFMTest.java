/*
 * Runs the messages tab of the main screen against a StandInServer that each test logs in and
 * seeds with one camera named Gate. openNews builds the main screen, waits until that camera is
 * known, switches to the messages bar and returns the list. Tests add alarm messages to the server
 * before or after that, then check row order, deletion, pull-to-refresh, the empty state and what
 * tapping a picture starts. Much of the work does not finish on the calling thread, so the tests
 * poll with MainACTest.await or with sleep loops before asserting.
 */
package com.belsato.hapseemate.fm.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ac.BannerLargenAC;
import com.belsato.hapseemate.ac.CloudJumpActivity;
import com.belsato.hapseemate.ac.MainACTest;
import com.belsato.hapseemate.ac.MainBaseAC;
import com.belsato.own.app.OWN;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.StandInServer;

/** The messages tab: the account's alarm messages from the server, newest first; chosen ones deleted there too; a picture opens large, or the cloud page for a camera without cloud storage. */
@RunWith(RobolectricTestRunner.class)
public class NewsFMTest {
    private static final String DID = "MATE-000002-ABCDE";
    private StandInServer server;
    private ActivityController<MainBaseAC> controller;
    private MainBaseAC ac;

    @Before
    public void setUp() throws Exception {
        server = MainACTest.loggedIn();
        // Every test starts with the one device DID, named Gate.
        MainACTest.addDevice(server, DID, "Gate");
    }

    @After
    public void tearDown() {
        MainACTest.close(controller);
        server.stop();
    }

    private RecyclerView openNews() throws Exception {
        controller = Robolectric.buildActivity(MainBaseAC.class).setup();
        ac = controller.get();
        // The tab is opened only once OWN knows exactly one camera, the one added in setUp.
        MainACTest.await("device list", () -> OWN.own().getCameras().size() == 1);
        ac.findViewById(R.id.mdBarNews).performClick();
        return ac.findViewById(R.id.fmNewsRecycler);
    }

    @Test
    public void messagesListNewestFirstAndChosenOnesAreDeleted() throws Exception {
        server.addMessage(DID, 4);
        server.addMessage(DID, 5);
        RecyclerView list = openNews();
        // Both the adapter count and a drawn child are needed, because the texts below are read
        // from the first drawn row.
        MainACTest.await("messages", () -> list.getAdapter().getItemCount() == 2 && list.getChildCount() > 0);
        // Row 0 must be the message added second, with code 5, above the one with code 4.
        assertEquals(ac.getString(R.string.msg_battery_low),
                ((TextView) list.getChildAt(0).findViewById(R.id.mdNewsContent)).getText().toString());
        assertEquals("Gate", ((TextView) list.getChildAt(0).findViewById(R.id.tv_did_name)).getText().toString());

        // Edit mode, select all, delete, then the yes button of the confirm dialog.
        ac.findViewById(R.id.fmNewsAction).performClick();
        ac.findViewById(R.id.fmNewsAll).performClick();
        ac.findViewById(R.id.fmNewsDeleteLayout).performClick();
        MainACTest.dialogView(R.id.dlSureYes).performClick();
        // The tab drops the rows off the main thread; the list is drawn again once its own list and the server have them gone
        // (the bus is the process's: another tab left open by an earlier test would clean the server's messages too).
        java.util.List<?> news = ((NewsFM) ac.getFms()[1]).getNews();
        // Polls at most 500 times 10 ms, about 5 s, until both the server and the tab's own list
        // are empty; running out does not fail here but in the asserts below.
        for (int i = 0; i < 500 && !(server.messages.isEmpty() && news.isEmpty()); i++) {
            Thread.sleep(10);
        }
        // Runs the redraw queued on the main thread so the adapter count reflects the emptied
        // list.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.messages.isEmpty());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void anAlarmRaisedAfterTheTabOpenedShowsAfterAPullOnTheList() throws Exception {
        server.addMessage(DID, 4);
        RecyclerView list = openNews();
        MainACTest.await("message", () -> list.getChildCount() == 1);
        server.addMessage(DID, 5);
        // The gesture is placed from the list's window position: down 10 px inside its top-left
        // corner, a drag 390 px straight down, and up at that point, at 0, 10 and 20 ms.
        int[] at = new int[2];
        list.getLocationInWindow(at);
        View root = list.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, at[0] + 10, at[1] + 400, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, at[0] + 10, at[1] + 400, 0));
        // The message added after opening comes in only through the pull, so the count reaching 2
        // shows the refresh ran.
        MainACTest.await("pulled in", () -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void aMessagePictureOpensLarge() throws Exception {
        server.devices.get(0).suitState = "0"; // its cloud service bought
        // A message with code 7 carrying a picture the test server serves.
        server.addMessage(DID, 7).imgPath = server.base() + "/pic.jpg";
        RecyclerView list = openNews();
        MainACTest.await("message", () -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.iv_img).performClick();
        // The start is read from the application's shadow rather than from the activity's.
        Intent large = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BannerLargenAC.class.getName(), large.getComponent().getClassName());
        assertEquals(server.base() + "/pic.jpg", large.getStringExtra("imgPath"));
    }

    @Test
    public void aPictureOfACameraWithoutCloudOffersTheCloudPage() throws Exception {
        // With suitState -2 the picture tap opens a dialog first; its right button leads to
        // CloudJumpActivity for this did.
        server.devices.get(0).suitState = "-2";
        server.addMessage(DID, 4).imgPath = server.base() + "/pic.jpg";
        RecyclerView list = openNews();
        MainACTest.await("message", () -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.iv_img).performClick();
        MainACTest.dialogView(R.id.tv_right).performClick();
        Intent cloud = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CloudJumpActivity.class.getName(), cloud.getComponent().getClassName());
        assertEquals(DID, cloud.getStringExtra("did"));
    }

    @Test
    public void noMessagesShowsTheEmptyHintAndNoEditMode() throws Exception {
        openNews();
        // With no messages added, the empty layout turns visible once the load finishes.
        MainACTest.await("empty hint", () -> ac.findViewById(R.id.fmNewsEmptyLayout).getVisibility() == View.VISIBLE);
        ac.findViewById(R.id.fmNewsAction).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // In edit mode with nothing to choose, the select-all control stays hidden.
        assertTrue(ac.findViewById(R.id.fmNewsAll).getVisibility() != View.VISIBLE);
    }
}
