/*
 * Builds the older MainActivity under Robolectric and inspects its fragments to see which page is
 * visible, first on launch and then after pressing each bottom tab, checking the title text
 * alongside.
 */
package com.belsato.hapseemate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belsato.hapseemate.registry.AboutFragment;
import com.belsato.hapseemate.registry.AddFragment;
import com.belsato.hapseemate.registry.DeviceRegistry;
import com.belsato.hapseemate.registry.HostRecordFragment;
import com.belsato.hapseemate.registry.PhotosFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The older main screen opens on its device tab; each tab shows its page under its title. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OldMainTest {

    /**
     * On launch the visible fragment must be the DeviceRegistry device tab, and
     * MainActivity.running must read 1 after one activity is set up.
     */
    @Test
    public void mainShowsDeviceTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("nickname", "test")).setup().get();
        boolean deviceTab = false;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            deviceTab |= f instanceof DeviceRegistry && f.isVisible();
        }
        assertTrue(deviceTab);
        assertEquals(1, MainActivity.running);
    }

    @Test
    public void eachTabShowsItsPageUnderItsTitle() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tab buttons sit in the bottom bar's third child; its children 1 to 4 map in order to
        // the pages and titles below, and child 0 is not pressed here.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.bottom_bar)).getChildAt(2);
        Class<?>[] pages = {HostRecordFragment.class, AddFragment.class, PhotosFragment.class, AboutFragment.class};
        int[] titles = {R.string.host_event, R.string.setup_WiFi, R.string.host_photos, R.string.about};
        for (int i = 0; i < pages.length; i++) {
            tabs.getChildAt(i + 1).performClick();
            // Runs the work posted by the click, such as the fragment switch, before the title and
            // fragments are checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(main.getString(titles[i]), ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
            boolean shown = false;
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                shown |= pages[i].isInstance(f) && f.isVisible();
            }
            // The page's class name is the failure message, naming the tab that did not show.
            assertTrue(pages[i].getSimpleName(), shown);
        }
    }
}
