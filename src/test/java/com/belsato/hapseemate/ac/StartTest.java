/*
 * Checks the first launch under Robolectric: after the app object is confirmed to be CnApp, the
 * splash screen runs with no saved token and starts LoginAC. That login screen is then built from
 * the very Intent the splash sent, and must hold the account, key and confirm views.
 */
package com.belsato.hapseemate.ac;

import android.content.Intent;
import android.os.Looper;

import com.belsato.hapseemate.R;
import com.belsato.own.app.CnApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: CnApp, then the splash with no token opens LoginAC, which shows the login form. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void splashWithoutTokenOpensLoginForm() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CnApp);
        Robolectric.buildActivity(SplashAcNew.class).setup();
        // Runs the tasks already queued on the main looper, so whatever the splash posts in order
        // to navigate has happened before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginAC.class.getName(), next.getComponent().getClassName());
        // Building LoginAC from the captured Intent carries over any extras the splash put on it,
        // as a real launch would.
        LoginAC login = Robolectric.buildActivity(LoginAC.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(login.findViewById(R.id.fmLoginAccount));
        assertNotNull(login.findViewById(R.id.fmLoginKey));
        assertNotNull(login.findViewById(R.id.fmLoginSure));
    }
}
