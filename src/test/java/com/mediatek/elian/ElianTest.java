/*
 * Drives ElianActivity under Robolectric with the Wi-Fi manager shadowed. onWifi fakes the
 * connected SSID before the activity is built. start() types a key, clicks start and returns the
 * message of the dialog that is then showing.
 */
package com.mediatek.elian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.TextView;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ac.NetActivity;
import com.belsato.own.app.GpApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

/** One-key config: the current Wi-Fi is filled in, a key is required before the search starts, and skipping hands on what the LAN add page returns. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GpApp.class)
public class ElianTest {

    private static ElianActivity onWifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // setup() takes the activity through create, start and resume, so the SSID set above is
        // already in place when the page reads it.
        return Robolectric.buildActivity(ElianActivity.class).setup().get();
    }

    private static String start(ElianActivity elian, String key, int message) {
        EditText field = elian.findViewById(R.id.wifi_pwd);
        shadowOf(elian).setCurrentFocus(field); // the user taps into the key field (Robolectric reports focus only as set here)
        field.setText(key);
        elian.findViewById(R.id.start_config).performClick();
        // getLatestDialog returns the most recent dialog, which must be showing. The message id
        // picks which view of it is read, because the warning and the searching dialogs use
        // different views.
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        return ((TextView) shown.findViewById(message)).getText().toString();
    }

    @Test
    public void currentWifiIsSearchedWithTheKeyTyped() {
        ElianActivity elian = onWifi("Home");
        assertEquals("Home", ((TextView) elian.findViewById(R.id.wifi_ssid)).getText().toString());
        // An empty key must stop at the warning dialog, while a typed key opens the searching
        // dialog.
        assertEquals(elian.getString(R.string.pwd_is_null), start(elian, "", R.id.tv_mesg));
        assertEquals(elian.getString(R.string.dialog_searching), start(elian, "secret4", R.id.tv_loading_mesg));
    }

    @Test
    public void skipHandsOnTheCameraTheLanPageAdded() {
        ElianActivity elian = onWifi("Home");
        elian.findViewById(R.id.skip).performClick();
        // Skip must start NetActivity for a result. Returning RESULT_OK with a did must finish
        // this page with the same code and did.
        ShadowActivity.IntentForResult next = shadowOf(elian).getNextStartedActivityForResult();
        assertEquals(NetActivity.class.getName(), next.intent.getComponent().getClassName());
        shadowOf(elian).receiveResult(next.intent, Activity.RESULT_OK, new Intent().putExtra("did", "ELIA-123456-ABCDE"));
        assertTrue(elian.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(elian).getResultCode());
        assertEquals("ELIA-123456-ABCDE", shadowOf(elian).getResultIntent().getStringExtra("did"));
    }
}
