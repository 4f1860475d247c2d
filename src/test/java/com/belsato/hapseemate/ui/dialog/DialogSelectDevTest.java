/*
 * Drives DialogSelectDev with five cameras by clicking RecyclerView rows and checks the selection
 * rules. The chosen list given to showDialog is the list the dialog fills, so the test reads it
 * directly, and the sure listener collects each list handed back on confirm.
 */
package com.belsato.hapseemate.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.belsato.hapseemate.R;
import com.belsato.own.md.mate.CameraMate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Choosing the four-grid's cameras: at most four, confirm from two on, the choice handed back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DialogSelectDevTest {

    @Test
    public void upToFourAreChosenAndConfirmNeedsTwo() {
        Activity ac = Robolectric.buildActivity(Activity.class).setup().get();
        List<CameraMate> cameras = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            cameras.add(new CameraMate("DID-" + i, "pw", "Cam " + i));
        }
        List<CameraMate> chosen = new ArrayList<>();
        List<List<CameraMate>> sure = new ArrayList<>();
        DialogSelectDev dialog = new DialogSelectDev();
        // sure::add records each list the dialog hands back when confirmed.
        dialog.setOnSureClickListener(sure::add);
        dialog.showDialog(ac, cameras, chosen, "");
        Dialog shown = ShadowDialog.getLatestDialog();
        RecyclerView rv = shown.findViewById(R.id.rv);
        Button sureBt = shown.findViewById(R.id.sureBt);
        // Measure and layout make the RecyclerView create its row views; without them getChildAt
        // has nothing to click.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        // With no camera chosen, confirm cannot be clicked.
        assertFalse(sureBt.isClickable());

        rv.getChildAt(0).performClick();
        // One chosen camera is still not enough to confirm.
        assertFalse(sureBt.isClickable());
        // Clicks rows 1 to 4; the fifth pick goes past the limit of four, so chosen keeps DID-0 to
        // DID-3.
        for (int i = 1; i < 5; i++) {
            rv.getChildAt(i).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, chosen.size());
        assertEquals("DID-3", chosen.get(3).did);
        assertTrue(sureBt.isClickable());

        // Clicking a chosen row removes it, taking the count from 4 to 3.
        rv.getChildAt(0).performClick();
        assertEquals(3, chosen.size());
        sureBt.performClick();
        assertEquals(1, sure.size());
        assertEquals(3, sure.get(0).size());
        // Confirming hands back the three cameras and closes the dialog.
        assertFalse(dialog.isShow());
    }
}
