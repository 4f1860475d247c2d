package com.belsato.hapseemate.ac;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.belsato.own.app.OWN;
import com.belsato.own.box.PreferBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

/** LogoAC routes by token like the splash: a stored token opens the main screen and is renewed with the server. */
@RunWith(RobolectricTestRunner.class)
public class LogoTest extends ServerCase {

    /**
     * Waits for LogoAC to finish after routing, then returns the class of the last activity it
     * started, so each check depends on the screen closing itself.
     */
    private static String next(LogoAC logo) throws Exception {
        await(logo::isFinishing);
        return shadowOf(logo).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void tokenOpensMainElseLogin() throws Exception {
        StandInServer.User user = addUser(21, "13800000021", "secret88");
        user.token = "logo-token";
        OWN.own().logo = true;
        PreferBox.putString("token", user.token);
        assertEquals(MainBaseAC.class.getName(), next(Robolectric.buildActivity(LogoAC.class).setup().get()));
        // The test stores only the token, so the phone appearing in preferences and user id 21
        // show that LogoAC fetched this user from the server.
        await(() -> user.phone.equals(PreferBox.getString("user_phone")));
        assertEquals(21, OWN.own().getUserID());

        // An empty token counts as none, so the same screen routes to login.
        PreferBox.putString("token", "");
        assertEquals(LoginAC.class.getName(), next(Robolectric.buildActivity(LogoAC.class).setup().get()));
    }
}
