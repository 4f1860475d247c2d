package com.belsato.hapseemate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.belsato.hapseemate.registry.DeviceRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The older main screen opens on its device tab. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OldMainTest {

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
}
