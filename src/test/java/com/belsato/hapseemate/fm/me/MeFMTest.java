/*
 * Drives the Me tab, the push settings page and the About page under Robolectric against a
 * StandInServer that each test gets from MainACTest.loggedIn, points the app at through a system
 * property, and stops afterwards. Tests that open the main screen click the Me bar first, drain
 * the intents the launch queued, and then check the intent each later click queues. shareCode
 * prepares a share code on the server side: it registers an owner and a device, has the server
 * sign the share, and encrypts the resulting JSON. aScannedShareCodeAddsTheDeviceOnce feeds that
 * code back to the tab as a scan result.
 */
package com.belsato.hapseemate.fm.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ac.AboutAC;
import com.belsato.hapseemate.ac.AccountAC;
import com.belsato.hapseemate.ac.BannerWebAC;
import com.belsato.hapseemate.ac.ConnectActivity;
import com.belsato.hapseemate.ac.GGGGBuyWeb;
import com.belsato.hapseemate.ac.HelpAndFeedback;
import com.belsato.hapseemate.ac.MainACTest;
import com.belsato.hapseemate.ac.MainBaseAC;
import com.belsato.hapseemate.ac.PrivacyPolicyActivity;
import com.belsato.hapseemate.ac.PushSettingAC;
import com.belsato.hapseemate.ac.SettingAC;
import com.belsato.own.app.OWN;
import com.belsato.own.app.Power;
import com.belsato.own.box.PreferBox;
import com.belsato.own.net.httputil.AESUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import server.StandInServer;

/** The Me tab: its entries open their pages; a banner opens its page; a scanned share code adds the device; the push switch is kept; the About page's version, privacy policy and update check. */
@RunWith(RobolectricTestRunner.class)
public class MeFMTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test; its base address goes into the Power.Url.SERVER property before
        // any activity is built.
        server = MainACTest.loggedIn();
        System.setProperty(Power.Url.SERVER, server.base());
    }

    @After
    public void tearDown() {
        // Cleared before the stop so the property does not outlive this test's server.
        System.clearProperty(Power.Url.SERVER);
        server.stop();
    }

    @Test
    public void entriesOpenTheirPages() {
        ActivityController<MainBaseAC> controller = Robolectric.buildActivity(MainBaseAC.class).setup();
        MainBaseAC ac = controller.get();
        ac.findViewById(R.id.mdBarMe).performClick();
        // getNextStartedActivity pops one queued intent per call, so this empties the queue and
        // the checks below see only what their own clicks start.
        while (shadowOf(ac).getNextStartedActivity() != null) {
            // the permission requests of the start
        }
        // The two arrays pair up by index, so entries[i] must start pages[i]; both keep the same
        // order and the same length, seven here.
        int[] entries = {R.id.fmMeBg, R.id.fmMeSetting, R.id.fmMePushSetting, R.id.fmMeHelp, R.id.fmMeAbout, R.id.fmMeGGGG, R.id.fmAp};
        Class<?>[] pages = {AccountAC.class, SettingAC.class, PushSettingAC.class, HelpAndFeedback.class, AboutAC.class,
                GGGGBuyWeb.class, ConnectActivity.class};
        for (int i = 0; i < entries.length; i++) {
            ac.findViewById(entries[i]).performClick();
            // One intent is popped per click, so a click that started two pages would leave its
            // second one to be compared against the next entry.
            assertEquals(pages[i].getName(), shadowOf(ac).getNextStartedActivity().getComponent().getClassName());
        }
        MainACTest.close(controller);
    }

    /** The share code the owner's share page shows: the device, signed by the server for its owner. */
    public static String shareCode(StandInServer server, String did) throws Exception {
        // The owner gets id 8 and a token, and is stored in server.users under its email.
        StandInServer.User owner = new StandInServer.User();
        owner.id = 8;
        owner.email = "owner@mail.example.com";
        owner.token = "owner-token";
        server.users.put(owner.email, owner);
        // The device is created through MainACTest and then handed to the owner: both userId and
        // masterId become 8, the owner's id.
        StandInServer.Dev dev = MainACTest.addDevice(server, did, "Shed");
        dev.userId = 8;
        dev.masterId = 8;
        // One time value goes into the signed form and into the code below, so the two carry the
        // same time.
        long time = System.currentTimeMillis();
        String form = "token=owner-token&did=" + did + "&deviceId=" + dev.id + "&access=1&time=" + time;
        // setDoOutput makes HttpURLConnection send a POST; the form is written as the body, and
        // reading the input stream completes the request.
        HttpURLConnection http = (HttpURLConnection) new URL(server.base() + "/device/shareSign").openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // The reply is JSON whose data field is taken as the signature string.
        String sign = JsonParser.parseReader(new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject().get("data").getAsString();
        JsonObject code = new JsonObject();
        // The code repeats every value of the signed form next to the signature, and adds masterId
        // (the owner id set above), pwd and name.
        code.addProperty("type", "03");
        code.addProperty("did", did);
        code.addProperty("deviceId", String.valueOf(dev.id));
        code.addProperty("access", 1);
        code.addProperty("time", time);
        code.addProperty("masterId", 8);
        code.addProperty("sign", sign);
        code.addProperty("pwd", "123456");
        code.addProperty("name", "Shed");
        // The JSON text is encrypted by AESUtil; this encrypted string is what the test hands to
        // the tab as scanned text.
        return AESUtil.encryptData(code.toString());
    }

    @Test
    public void aScannedShareCodeAddsTheDeviceOnce() throws Exception {
        String did = "MATE-000006-ABCDE";
        // The code is made before the main screen starts, so at that point the device exists only
        // under the owner.
        String code = shareCode(server, did);
        ActivityController<MainBaseAC> controller = Robolectric.buildActivity(MainBaseAC.class).setup();
        MainBaseAC ac = controller.get();
        ac.findViewById(R.id.mdBarMe).performClick();
        // The main screen's fourth fragment gets the code as an activity result: request code 4,
        // RESULT_OK, and the text under the RESULT extra.
        ac.getFms()[3].onActivityResult(4, Activity.RESULT_OK, new Intent().putExtra("RESULT", code));
        // The add does not finish within the call, so await polls until OWN lists a host for the
        // did.
        MainACTest.await("shared device", () -> OWN.own().getHost(did) != null);
        assertTrue(OWN.own().getHost(did).isShareDevice);
        // Two records: the owner's from shareCode and the one the scan created, which belongs to
        // user 7 rather than to the owner 8.
        assertEquals(2, server.devices.size());
        assertEquals(7, server.devices.get(1).userId);

        // The same code a second time brings the device_exist toast instead of a new record.
        ac.getFms()[3].onActivityResult(4, Activity.RESULT_OK, new Intent().putExtra("RESULT", code));
        assertTrue(ShadowToast.showedCustomToast(ac.getString(R.string.device_exist), R.id.tv_toast_mesg));
        // Text that is not an encrypted code brings the invalid-code toast.
        ac.getFms()[3].onActivityResult(4, Activity.RESULT_OK, new Intent().putExtra("RESULT", "not a code"));
        assertTrue(ShadowToast.showedCustomToast(ac.getString(R.string.device_qrcode_invalid), R.id.tv_toast_mesg));
        // Neither the repeat nor the bad text added a device on the server.
        assertEquals(2, server.devices.size());
        MainACTest.close(controller);
    }

    @Test
    public void pushSwitchIsKept() {
        PushSettingAC ac = Robolectric.buildActivity(PushSettingAC.class).setup().get();
        SwitchButton push = ac.findViewById(R.id.fmSettingVerticalChoose);
        push.setChecked(false);
        // getInt falls back to 1 here, so a missing key fails just as a stored 1 would.
        assertEquals(0, PreferBox.getInt("lick_setting_just", 1));
        // A second, freshly built activity has to read the switch state back from the stored
        // value.
        PushSettingAC again = Robolectric.buildActivity(PushSettingAC.class).setup().get();
        assertFalse(((SwitchButton) again.findViewById(R.id.fmSettingVerticalChoose)).isChecked());
    }

    @Test
    public void aBannerOpensItsPage() throws Exception {
        JsonObject banner = new JsonObject();
        banner.addProperty("title", "Offer");
        banner.addProperty("url", server.base() + "/support");
        // Added before the main screen is built, so the banner list the Me tab loads already holds
        // it.
        server.banners.add(banner);
        ActivityController<MainBaseAC> controller = Robolectric.buildActivity(MainBaseAC.class).setup();
        MainBaseAC ac = controller.get();
        ac.findViewById(R.id.mdBarMe).performClick();
        // The banner image view exists only once the banners have loaded, so await polls for it.
        MainACTest.await("banner", () -> ac.findViewById(R.id.banner_image) != null);
        while (shadowOf(ac).getNextStartedActivity() != null) {
            // the permission requests of the start
        }
        ac.findViewById(R.id.banner_image).performClick();
        Intent page = shadowOf(ac).getNextStartedActivity();
        assertEquals(BannerWebAC.class.getName(), page.getComponent().getClassName());
        // The banner's url and title travel to BannerWebAC as the loadurl and loadtitle extras.
        assertEquals(server.base() + "/support", page.getStringExtra("loadurl"));
        assertEquals("Offer", page.getStringExtra("loadtitle"));
        MainACTest.close(controller);
    }

    @Test
    public void aboutShowsTheVersionOpensThePrivacyPolicyAndChecksForUpdates() throws Exception {
        AboutAC about = Robolectric.buildActivity(AboutAC.class).setup().get();
        // The label is the version string resource directly followed by the package's versionName.
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertEquals(about.getString(R.string.version) + version, ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        about.findViewById(R.id.tv_privacy_policy).performClick();
        assertEquals(PrivacyPolicyActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());

        // rl_use_shouce starts the update check; with the server's starting store version the
        // reply leads to the sys_info_new toast.
        about.findViewById(R.id.rl_use_shouce).performClick();
        String latest = about.getString(R.string.sys_info_new);
        MainACTest.await("latest", () -> ShadowToast.showedCustomToast(latest, R.id.tv_toast_mesg));

        // After the store version is raised to 2.7.0, the same click has to open a dialog that has
        // a tv_right button.
        server.storeVersion = "2.7.0";
        about.findViewById(R.id.rl_use_shouce).performClick();
        MainACTest.await("update offer", () -> MainACTest.dialogView(R.id.tv_right) != null);
    }
}
