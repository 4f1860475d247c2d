/*
 * Tests SelectDayCloudActivity, the day picker for cloud records, started with the extras the
 * three-camera screen passes: the camera id, today as the selected day, and a per-day flag array.
 * tapDay finds the month grid in the screen's container and clicks a day's cell through the
 * adapter. The single test marks only today in the flags, then checks that an unmarked day leaves
 * the screen open and that the marked day finishes it with RESULT_OK and the date. tearDown clears
 * OWN's camera list, which start fills.
 */
package com.belsato.hapseemate.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.belsato.hapseemate.R;
import com.belsato.own.app.GpApp;
import com.belsato.own.app.OWN;
import com.belsato.own.box.DateUtils;
import com.belsato.own.md.mate.CameraMate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** Cloud record-day picker as the three-camera screen starts it: marked days are chosen, others refused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GpApp.class)
public class SelectDayCloudTest {
    private static final String DID = "CLOU-123456-ABCDE";

    @After
    public void tearDown() {
        OWN.own().getCameras().clear();
    }

    /**
     * flag holds one byte per day of the month, with index 0 for day 1; a nonzero byte marks a day
     * with records.
     */
    private SelectDayCloudActivity start(byte[] flag) {
        OWN.own().getCameras().add(new CameraMate(DID, "123456", "Door"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectDayCloudActivity.class)
                .putExtra("_did", DID).putExtra("selday", DateUtils.getCurrentDay())
                .putExtra("flag", flag).putExtra("getflag", true).putExtra("iscloudflag", true);
        return Robolectric.buildActivity(SelectDayCloudActivity.class, intent).setup().get();
    }

    /** Taps the grid cell of the given day of the shown month. */
    static void tapDay(Activity ac, int day) {
        LinearLayout container = ac.findViewById(R.id.ll);
        // The grid of the shown month is the first child of the container's last child.
        GridView grid = (GridView) ((LinearLayout) container.getChildAt(container.getChildCount() - 1)).getChildAt(0);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each cell is a comma-separated string whose second field is the day number, e.g.
            // "x,15" for the 15th.
            String[] cell = ((String) grid.getAdapter().getItem(i)).split(",");
            if (cell[1].equals(String.valueOf(day))) {
                // With no recycled view passed, getView builds a fresh one that performItemClick
                // can report to the listener.
                View view = grid.getAdapter().getView(i, null, grid);
                grid.performItemClick(view, i, i);
                return;
            }
        }
        // Reached when the shown month has no cell for that day.
        throw new AssertionError("no cell for day " + day);
    }

    @Test
    public void markedDayIsReturnedAndUnmarkedDayRefused() {
        int today = DateUtils.getDay(DateUtils.getCurrentDay());
        byte[] flag = new byte[32];
        // Marks only today: on the 10th, byte 9 is set and day 9 stays unmarked.
        flag[today - 1] = 1;
        SelectDayCloudActivity ac = start(flag);

        // On the 1st there is no earlier day of the month to try.
        if (today > 1) {
            tapDay(ac, today - 1);
            assertFalse(ac.isFinishing());
        }
        tapDay(ac, today);
        assertTrue(ac.isFinishing());
        Intent result = Shadows.shadowOf(ac).getResultIntent();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(ac).getResultCode());
        // The result carries the chosen day in the same form getCurrentDay returns.
        assertEquals(DateUtils.getCurrentDay(), result.getStringExtra("date"));
    }
}
