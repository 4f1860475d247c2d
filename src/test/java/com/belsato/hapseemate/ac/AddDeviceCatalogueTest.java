/*
 * Points the app's USER_DO_ROOT at a fresh StandInServer for each test and restores the earlier
 * root afterwards. It then walks the device-type catalogue: the group row, the type row and the
 * add-mode page reached from it. Stored device types are deleted first, so only the types this
 * server sends are listed.
 */
package com.belsato.hapseemate.ac;

import static com.belsato.hapseemate.ac.ServerCase.awaitTicking;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ac.add.AddProcessStepsActivity;
import com.belsato.own.app.GpApp;
import com.belsato.own.app.Power;
import com.belsato.own.md.db.DeviceType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.StandInServer;

/** Device-type catalogue: the server's types are listed under their group; a type opens the add modes it allows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GpApp.class)
public class AddDeviceCatalogueTest {
    private StandInServer server;
    private String doRoot;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer().start(0);
        DeviceType.onDelete(); // the main screen's earlier runs store their types too
        doRoot = Power.Url.getUSER_DO_ROOT();
        // The previous root is kept in doRoot so tearDown can put it back for later tests.
        Power.Url.setUSER_DO_ROOT(server.base());
    }

    @After
    public void tearDown() {
        Power.Url.setUSER_DO_ROOT(doRoot);
        server.stop();
    }

    @Test
    public void typeOpensItsAddModes() throws Exception {
        AddDeviceAC catalogue = Robolectric.buildActivity(AddDeviceAC.class).setup().get();
        RecyclerView list = catalogue.findViewById(R.id.rc_add_device);
        // The server's answer arrives asynchronously; the three items include the group row and
        // the type rows under it.
        awaitTicking(() -> list.getAdapter().getItemCount() == 3);
        // RecyclerView creates child views only after measure and layout, so the list is given a
        // 1080 × 1920 size before getChildAt is used.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals("Cameras", ((TextView) list.getChildAt(0).findViewById(R.id.tv_type)).getText().toString());
        assertEquals("Camera", ((TextView) list.getChildAt(1).findViewById(R.id.tv_dev_type)).getText().toString());
        list.getChildAt(0).performClick();
        // Row 0 is the group header "Cameras"; clicking it starts nothing.
        assertEquals(null, shadowOf(catalogue).getNextStartedActivityForResult());
        list.getChildAt(1).performClick();
        Intent modes = shadowOf(catalogue).getNextStartedActivityForResult().intent;
        assertEquals(AddModeAC.class.getName(), modes.getComponent().getClassName());
        // The type row passes its code "01" on to AddModeAC, which uses it to choose the add modes
        // it shows.
        assertEquals("01", modes.getStringExtra("deviceType"));

        AddModeAC mode = Robolectric.buildActivity(AddModeAC.class, modes).setup().get();
        assertEquals(View.VISIBLE, mode.findViewById(R.id.rl_qr).getVisibility());
        // For type "01" the QR and rl_3 entries are shown and rl_1 is hidden.
        assertEquals(View.VISIBLE, mode.findViewById(R.id.rl_3).getVisibility());
        assertEquals(View.GONE, mode.findViewById(R.id.rl_1).getVisibility());
        mode.findViewById(R.id.rl_qr).performClick();
        Intent qr;
        // Intents without a component are skipped until one naming an activity is found; the QR
        // mode leads to the step-by-step add page with TitleType 1.
        do {
            qr = shadowOf(mode).getNextStartedActivity();
        } while (qr != null && qr.getComponent() == null);
        assertEquals(AddProcessStepsActivity.class.getName(), qr.getComponent().getClassName());
        assertEquals(1, qr.getIntExtra("TitleType", 0));
        assertEquals("01", qr.getStringExtra("deviceType"));
    }
}
