/*
 * Runs the older pairing host, AddHotAiActivity, signed in as user 6 with fine location granted.
 * top idles the looper and returns the view of the newest fragment, which each helper and test
 * treats as the page on screen. wifiEntered starts the host for type "01", passes the first page
 * and submits Wi-Fi "Home"/"secret2". With TitleType 0 this leads to the AP set-up page; with
 * TitleType 1 it leads to the QR page.
 */
package com.belsato.hapseemate.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.belsato.hapseemate.R;
import com.belsato.own.app.GpApp;
import com.belsato.own.app.OWN;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

/** The older pairing host: AP pairing reaches the AP set-up page for the joined hotspot's camera, QR pairing shows the QR and hands on the reported did. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GpApp.class)
public class AddHotAiTest extends ServerCase {
    /**
     * Used both as the hotspot name suffix and as the did the server returns for the pairing.
     */
    private static final String DID = "AIHO-123456-ABCDE";

    @Before
    public void setUp() {
        signIn(6, "ai@mail.example.com");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        // OWN.own() lasts across tests, so cameras added by one test are cleared before the next.
        OWN.own().getCameras().clear();
    }

    private static View top(AddHotAiActivity host) {
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> shown = host.getSupportFragmentManager().getFragments();
        // The last entry is taken because the host adds pages as fragments; idling first lets
        // pending changes finish.
        return shown.get(shown.size() - 1).getView();
    }

    private static AddHotAiActivity wifiEntered(int titleType) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AddHotAiActivity.class)
                .putExtra("deviceType", "01").putExtra("add_type", 1).putExtra("TitleType", titleType);
        AddHotAiActivity host = Robolectric.buildActivity(AddHotAiActivity.class, start).setup().get();
        top(host).findViewById(R.id.btn_next).performClick();
        View wifi = top(host);
        ((EditText) wifi.findViewById(R.id.et_wifi_ssid)).setText("Home");
        ((EditText) wifi.findViewById(R.id.et_wifi_pwd)).setText("secret2");
        wifi.findViewById(R.id.start_wifi_config).performClick();
        return host;
    }

    private static int guideImage(String deviceType) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AddHotAiActivity.class)
                .putExtra("deviceType", deviceType).putExtra("TitleType", 1);
        AddHotAiActivity host = Robolectric.buildActivity(AddHotAiActivity.class, start).setup().get();
        ImageView guide = top(host).findViewById(R.id.iv_device_type);
        // getCreatedFromResId reports which resource the shown drawable was loaded from, so the
        // test can compare resource ids.
        return shadowOf(guide.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void qrGuideShowsTheTypeImageAndTheHostImageOnlyForAnUnknownType() {
        assertEquals(R.mipmap.ic_device_type_qr_kg, guideImage("02"));
        // Known type "02" gets its own image; unknown "99" falls back to the host image.
        assertEquals(R.mipmap.ic_device_type_host_xm, guideImage("99"));
    }

    @Test
    public void apPairingReachesTheSetUpPage() {
        AddHotAiActivity host = wifiEntered(0);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The phone is made to report SSID "HAP-AIHO-123456-ABCDE"; the AP page is expected to
        // receive the part after "HAP-" as its did.
        shadowOf(info).setSSID("HAP-" + DID);
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // Pressing start a second time, now with the hotspot joined, is what opens the set-up page
        // carrying the Wi-Fi name and password typed earlier.
        top(host).findViewById(R.id.start_wifi_config).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent set = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(ApConnectSetActivity.class.getName(), set.getComponent().getClassName());
        assertEquals(DID, set.getStringExtra("_did"));
        assertEquals("Home", set.getStringExtra("ssid"));
        assertEquals("secret2", set.getStringExtra("ssid_pwd"));
    }

    @Test
    public void qrPairingHandsOnTheReportedDid() throws Exception {
        AddHotAiActivity host = wifiEntered(1);
        assertNotNull(top(host).findViewById(R.id.bt_qr_next));
        // The pairing is keyed by SSID and password joined with "&", and it is added only after
        // the QR page is up. So the did must come from a query made after that point.
        server.pairings.put("Home&secret2", Collections.singletonList(DID));
        awaitTicking(() -> {
            // Each check moves the looper clock by one second, so timed queries on the page get to
            // run between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return shadowOf(host).peekNextStartedActivityForResult() != null;
        });
        Intent config = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(WifiConfigSetActivity.class.getName(), config.getComponent().getClassName());
        // The did the server reported is passed on to WifiConfigSetActivity under the "did" extra.
        assertEquals(DID, config.getStringExtra("did"));
    }
}
