/*
 * Drives a forced-update flow in Robolectric. The test server is set to require version 3 with a
 * repair message. A Wi-Fi state posted on the EventBus makes LoginAC query it and start ForceAC,
 * which is then built from that same intent. Lowering the server's version and cycling pause and
 * resume makes ForceAC check again and leave for SplashAcNew. The stored "p_force" value follows
 * the server's version at each step.
 */
package com.belsato.hapseemate.ac;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belsato.hapseemate.R;
import com.belsato.own.app.Opera;
import com.belsato.own.box.NetBox;
import com.belsato.own.box.PreferBox;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Forced update: the server's version answer opens ForceAC, which returns to the splash once it is lifted. */
@RunWith(RobolectricTestRunner.class)
public class ForceTest extends ServerCase {

    @Test
    public void serverRepairShowsForceUntilLifted() throws Exception {
        server.forceVer = 3;
        server.forceMessage = "Servers under repair";
        LoginAC login = Robolectric.buildActivity(LoginAC.class).setup().get();
        // Posting WIFI on the default EventBus starts the login screen's server check, and nothing
        // is started before this event.
        EventBus.getDefault().post(new Opera.NetBox(NetBox.WIFI));
        await(login::isFinishing);
        Intent toForce = shadowOf(login).getNextStartedActivity();
        assertEquals(ForceAC.class.getName(), toForce.getComponent().getClassName());
        // The intent carries force type 2, and the server's version 3 has already been saved under
        // "p_force" before ForceAC opens.
        assertEquals(2, toForce.getIntExtra("bundle_default_force_type", 0));
        assertEquals(3, PreferBox.getInt("p_force"));

        ActivityController<ForceAC> controller = Robolectric.buildActivity(ForceAC.class, toForce).setup();
        ForceAC force = controller.get();
        assertEquals(server.forceMessage, ((TextView) force.findViewById(R.id.acForceTip)).getText().toString());
        // While the server reports repair, acForceSure is expected to be hidden.
        assertEquals(View.GONE, force.findViewById(R.id.acForceSure).getVisibility());

        server.forceVer = 1;
        // The version is lowered before the pause and resume, so the check that runs on resume
        // reads 1.
        controller.pause().resume();
        await(force::isFinishing);
        assertEquals(SplashAcNew.class.getName(), shadowOf(force).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, PreferBox.getInt("p_force"));
    }
}
