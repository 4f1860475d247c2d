/*
 * Covers the older personal settings pages under Robolectric. setUp starts a StandInServer per
 * test, points the app at it, registers one user with a known token and saves that token under
 * "token" in the app's stored values; tearDown clears the property and stops the server. Pages are
 * opened with open and filled with type, and results are checked both on the page (toasts, result
 * code and extras) and in the server's state, through the User object the test keeps.
 */
package com.belsato.hapseemate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import com.belsato.hapseemate.commutil.CommonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import server.StandInServer;

/** The older person settings against the stand-in server: nickname, password, phone, notify number; logout; feedback photos. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OldPersonTest {
    private StandInServer server;
    private StandInServer.User user;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer().start(0);
        System.setProperty("hapseemate.server", server.base());
        user = new StandInServer.User();
        user.id = 3;
        user.email = "me@mail.example.com";
        user.pwd = "abc12345";
        user.token = "tk3";
        server.users.put(user.email, user);
        CommonUtil.saveValue(RuntimeEnvironment.getApplication(), "token", user.token);
    }

    @After
    public void tearDown() {
        System.clearProperty("hapseemate.server");
        server.stop();
    }

    /**
     * Sets the target class on the given intent, so callers only supply extras, and returns the
     * page after its full setup.
     */
    private static <T extends Activity> T open(Class<T> page, Intent intent) {
        return Robolectric.buildActivity(page, intent.setClass(RuntimeEnvironment.getApplication(), page)).setup().get();
    }

    private static void type(Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /**
     * A nickname of one space is refused with the empty toast; a real one is sent, and the page
     * finishes with result code 13, hands the name back in the nick_name extra, and the server's
     * user takes it.
     */
    @Test
    public void nicknameSentAndHandedBack() throws Exception {
        NickNameChangeActivity page = open(NickNameChangeActivity.class, new Intent().putExtra("nick_name", "old"));
        type(page, R.id.et_nick_name, " ");
        shadowOf(page).clickMenuItem(R.id.action_ok);
        assertEquals(page.getString(R.string.nick_name_empt), ShadowToast.getTextOfLatestToast());

        type(page, R.id.et_nick_name, "Grandma");
        shadowOf(page).clickMenuItem(R.id.action_ok);
        OldShopTest.waitFor(page::isFinishing);
        assertEquals(13, shadowOf(page).getResultCode());
        assertEquals("Grandma", shadowOf(page).getResultIntent().getStringExtra("nick_name"));
        assertEquals("Grandma", user.name);
    }

    /**
     * The wrong old password and the mismatched confirmation are both toasted right on the click,
     * before anything is waited for; only a matching pair ends with the server's password changed.
     */
    @Test
    public void passwordChangedOnlyWithTheRightOldOne() throws Exception {
        PwdChangeActivity page = open(PwdChangeActivity.class, new Intent().putExtra("old_pwd", user.pwd)
                .putExtra("email", user.email).putExtra("phone", ""));
        type(page, R.id.et_old_pwd, "wrong123");
        page.findViewById(R.id.btn_next).performClick();
        assertEquals(page.getString(R.string.host_setting_old_pwd_err), ShadowToast.getTextOfLatestToast());

        type(page, R.id.et_old_pwd, user.pwd);
        type(page, R.id.et_new_pwd, "new12345");
        type(page, R.id.et_new_pwd1, "new12346");
        page.findViewById(R.id.btn_next).performClick();
        assertEquals(page.getString(R.string.host_setting_comfirm_err), ShadowToast.getTextOfLatestToast());

        type(page, R.id.et_new_pwd1, "new12345");
        page.findViewById(R.id.btn_next).performClick();
        OldShopTest.waitFor(page::isFinishing);
        assertEquals("new12345", user.pwd);
    }

    /**
     * The new phone number goes in et_new_pwd; the code the server stored for that number is typed
     * back, and the page returns the number in the phone_emali extra.
     */
    @Test
    public void phoneBoundAfterItsCodeIsChecked() throws Exception {
        PhoneNumberChangeActivity page = open(PhoneNumberChangeActivity.class, new Intent().putExtra("mode", "phone"));
        type(page, R.id.et_new_pwd, "13800138000");
        page.findViewById(R.id.btn_get_vfcode1).performClick();
        OldShopTest.waitFor(() -> page.handler.hasMessages(1)); // the code was sent: the countdown runs
        type(page, R.id.et_vfcode1, server.codes.get("13800138000"));
        page.findViewById(R.id.btn_sure).performClick();
        OldShopTest.waitFor(page::isFinishing);
        assertEquals("13800138000", shadowOf(page).getResultIntent().getStringExtra("phone_emali"));
        assertEquals("13800138000", user.phone);
    }

    /**
     * Two verification rounds: the number on file for HOST1 is checked with its code, then the new
     * number gets its own code, after which the server maps HOST1 to the new number.
     */
    @Test
    public void notifyNumberMovedAfterBothNumbersAreChecked() throws Exception {
        server.notifyPhones.put("HOST1", "13800000001");
        NotifyNumberChangeActivity page = open(NotifyNumberChangeActivity.class, new Intent().putExtra("data", "HOST1"));
        type(page, R.id.et_notify_number, "13800000001");
        page.findViewById(R.id.btn_get_vfcode).performClick();
        OldShopTest.waitFor(() -> page.handler.hasMessages(1));
        type(page, R.id.et_vfcode_in, server.codes.get("13800000001"));
        page.findViewById(R.id.btn_next).performClick();
        OldShopTest.waitFor(() -> !page.handler.hasMessages(1)); // checked: the countdown stops, on to the new number

        type(page, R.id.et_new_pwd, "13800000002");
        page.findViewById(R.id.btn_get_vfcode1).performClick();
        OldShopTest.waitFor(() -> page.handler.hasMessages(1));
        type(page, R.id.et_vfcode1, server.codes.get("13800000002"));
        page.findViewById(R.id.btn_sure).performClick();
        OldShopTest.waitFor(page::isFinishing);
        assertEquals("13800000002", server.notifyPhones.get("HOST1"));
    }

    /**
     * The feedback row opens SuggestionActivity; confirming logout in the dialog finishes the page
     * with logout=yes in the result and leaves the stored token empty.
     */
    @Test
    public void settingsOpenFeedbackAndLogOut() {
        PersonSettingActivity page = open(PersonSettingActivity.class, new Intent());
        page.findViewById(R.id.rl_suggest).performClick();
        assertEquals(SuggestionActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        page.findViewById(R.id.tv_quit_app).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        assertTrue(page.isFinishing());
        assertEquals("yes", shadowOf(page).getResultIntent().getStringExtra("logout"));
        assertEquals("", CommonUtil.getValue(page, "token"));
    }

    /**
     * The server serves the update bytes and the package manager is told that the installed app
     * and the archive at the saved path carry the same signature; after the update dialog is
     * confirmed, the page must save the file in private storage and start an ACTION_VIEW intent
     * with a content URI from the app's .fileprovider authority and read permission granted.
     */
    @Test
    public void updateIsSavedPrivatelyAndHandedToTheInstallerThroughTheFileProvider() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File saved = new File(app.getFilesDir(), "iHomeCare.apk");
        server.ossFiles.put("update/iHomeCare.apk", new byte[]{'P', 'K', 3, 4});
        // the downloaded archive is signed as the app is
        Signature signer = new Signature("0102");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{signer};
        PackageInfo update = new PackageInfo();
        update.packageName = app.getPackageName();
        update.signatures = new Signature[]{signer};
        // Archive info is keyed by this exact path, so it only matches if the download lands at
        // iHomeCare.apk in the files directory.
        packages.setPackageArchiveInfo(saved.getAbsolutePath(), update);
        MainActivity.hasUpdate = 1;
        MainActivity.updateLink = server.base() + "/oss/update/iHomeCare.apk";
        try {
            PersonSettingActivity page = open(PersonSettingActivity.class, new Intent());
            page.findViewById(R.id.rl_check_version).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
            OldShopTest.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
            Intent install = shadowOf(page).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("content", install.getData().getScheme());
            assertEquals(app.getPackageName() + ".fileprovider", install.getData().getAuthority());
            assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            assertTrue(saved.exists());
        } finally {
            // These statics are shared with other tests, so they are reset even when an assertion
            // fails.
            MainActivity.hasUpdate = 0;
            MainActivity.updateLink = null;
            MainActivity.updateNote = null;
        }
    }

    /**
     * Picking a photo starts ACTION_PICK; its result leads to a crop intent whose output extra
     * names the file to write. Nothing runs the crop here, so the test writes a 300 by 300 PNG to
     * that path before returning RESULT_OK, and the first thumbnail must then show it.
     */
    @Test
    public void feedbackShowsThePickedAndCroppedPhoto() throws Exception {
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED); // the photo goes to the card
        SuggestionActivity page = open(SuggestionActivity.class, new Intent());
        page.findViewById(R.id.ibtn_get_photo).performClick();
        Intent pick = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/internal/images/media/1")));
        Intent crop = shadowOf(page).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        File cropped = new File(((Uri) crop.getParcelableExtra("output")).getPath());
        cropped.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            android.graphics.Bitmap.createBitmap(300, 300, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(page).receiveResult(crop, Activity.RESULT_OK, null);
        assertNotNull(((ImageView) page.findViewById(R.id.iv_1)).getDrawable());
    }

    /**
     * With the crop cancelled, a file already sitting at the output path must not be shown, so the
     * thumbnail stays empty.
     */
    @Test
    public void feedbackCropCancelledShowsNoPhoto() throws Exception {
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        SuggestionActivity page = open(SuggestionActivity.class, new Intent());
        page.findViewById(R.id.ibtn_get_photo).performClick();
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        Intent crop = shadowOf(page).getNextStartedActivity();
        File old = new File(((Uri) crop.getParcelableExtra("output")).getPath()); // a file already at the crop's output
        old.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(old)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(page).receiveResult(crop, Activity.RESULT_CANCELED, null);
        assertNull(((ImageView) page.findViewById(R.id.iv_1)).getDrawable());
    }
}
