/*
 * Builds the older splash activity, then moves the paused main looper's clock forward four seconds
 * so its delayed hand-over runs. It then checks that the next started activity is MainActivity.
 */
package com.belsato.hapseemate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The older start screen hands over to the older main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OldSplashTest {

    @Test
    public void splashOpensMain() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // idleFor moves the looper's clock rather than sleeping, so the test runs instantly; a
        // delay longer than four seconds would leave no started intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
