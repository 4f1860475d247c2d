/*
 * Tests the account screens against the server from ServerCase; server, addUser, click, await and
 * typeSentCode come from that superclass. Before each test, setUp stores user 11 as signed in:
 * token, phone, encrypted password and id in PreferBox, and the id in OWN. The flows covered are
 * changing the password, logging out, deleting the account, binding sign-in providers, handling a
 * WeChat callback and changing the login phone. Later assertions read the same user object,
 * expecting the server's changes to show up there.
 */
package com.belsato.hapseemate.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.fm.login.LoginFM;
import com.belsato.hapseemate.fm.other.OtherLoginAccountFM;
import com.belsato.hapseemate.wxapi.WXEntryActivity;
import com.belsato.own.app.OWN;
import com.belsato.own.box.PreferBox;
import com.belsato.own.net.httputil.AESUtil;

import com.kyleduo.switchbutton.SwitchButton;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;

import server.StandInServer;

/** The account page: its fields, the password change, logging out and deleting the account. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ServerCase {
    /**
     * The same record the server holds, so its pwd, token and phone fields show what the server
     * changed.
     */
    private StandInServer.User user;

    @Before
    public void setUp() {
        user = addUser(11, "13800000011", "oldpass1");
        user.token = "account-token";
        PreferBox.putString("token", user.token);
        PreferBox.putString("user_phone", user.phone);
        // The password is saved in the encrypted form from AESUtil.encryptDataweb, as the sign-in
        // state holds it.
        PreferBox.putString("user_pwd", AESUtil.encryptDataweb(user.pwd));
        PreferBox.putString("user_id", "11");
        // Id 11 matches the "user_id" preference and the "bundle_default_id" extra in openAccount,
        // so every source gives the same user.
        OWN.own().setUserID(11);
    }

    /**
     * Presses yes on the newest dialog, then idles so work the click posts has run before the
     * caller continues.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dlSureYes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AccountAC openAccount() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AccountAC.class).putExtra("bundle_default_id", "11");
        AccountAC account = Robolectric.buildActivity(AccountAC.class, start).setup().get();
        // Idling after setup lets the page fill its id and phone fields before tests read them.
        shadowOf(Looper.getMainLooper()).idle();
        return account;
    }

    /**
     * Each call overwrites all three fields before pressing confirm, so the calls in one test do
     * not depend on each other's text.
     */
    private static void typeKeys(Activity ac, String old, String once, String twice) {
        ((EditText) ac.findViewById(R.id.fmKeyOld)).setText(old);
        ((EditText) ac.findViewById(R.id.fmKeyOnce)).setText(once);
        ((EditText) ac.findViewById(R.id.fmKeyTwice)).setText(twice);
        click(ac, R.id.fmKeySure);
    }

    @Test
    public void changePasswordThenLogOut() throws Exception {
        AccountAC account = openAccount();
        assertEquals("11", ((TextView) account.findViewById(R.id.fmAccountIDContent)).getText().toString());
        assertEquals(user.phone, ((TextView) account.findViewById(R.id.fmAccountPhoneContent)).getText().toString());
        click(account, R.id.fmAccountKey);
        typeKeys(account, "oldpass1", "newpass9", "newpass9");
        // Both conditions are awaited because the new password and the new token arrive
        // separately; the token check below then shows a new token was issued.
        await(() -> "newpass9".equals(user.pwd) && user.token.equals(PreferBox.getString("token")));
        assertFalse(user.token.equals("account-token"));
        confirm();

        click(account, R.id.fmAccountLogout);
        confirm();
        Intent next = shadowOf(account).getNextStartedActivity();
        assertEquals(LoginAC.class.getName(), next.getComponent().getClassName());
        // Logging out leaves the stored token as an empty string rather than the old value.
        assertEquals("", PreferBox.getString("token"));
        assertTrue(account.isFinishing());
    }

    @Test
    public void passwordChangeRules() {
        AccountAC account = openAccount();
        click(account, R.id.fmAccountKey);
        // The faults are tried in order: wrong old password, a five-character new one, and a
        // repeat that differs. Each assertion checks only the warning for its own call, and the
        // final line checks that the server password never changed.
        typeKeys(account, "wrongold", "newpass9", "newpass9");
        assertEquals(View.VISIBLE, account.findViewById(R.id.fmKeyOldWarn).getVisibility());
        typeKeys(account, "oldpass1", "short", "short");
        assertEquals(View.VISIBLE, account.findViewById(R.id.fmKeyOnceWarn).getVisibility());
        typeKeys(account, "oldpass1", "newpass9", "newpass8");
        assertEquals(View.VISIBLE, account.findViewById(R.id.fmKeyTwiceWarn).getVisibility());
        assertEquals("oldpass1", user.pwd);
    }

    @Test
    public void deleteAccountShowsResultThenLoginRefusesIt() throws Exception {
        SafeAC safe = Robolectric.buildActivity(SafeAC.class).setup().get();
        click(safe, R.id.acSafeSure);
        Intent toDelete = shadowOf(safe).getNextStartedActivity();
        DeleteAC delete = Robolectric.buildActivity(DeleteAC.class, toDelete).setup().get();
        click(delete, R.id.acDeleteSure);
        confirm();
        // The delete page finishes only after the server answers; the user's phone is then gone
        // from server.users.
        await(delete::isFinishing);
        assertFalse(server.users.containsKey(user.phone));
        assertEquals(99, shadowOf(delete).getResultCode());
        // Handing result 99 back to the safety page closes it too, so both pages leave the stack.
        shadowOf(safe).receiveResult(toDelete, 99, null);
        assertTrue(safe.isFinishing());

        Intent toLogin = shadowOf(delete).getNextStartedActivity();
        // The "delete" flag is what makes LoginAC open DeleteResultAC at once, before showing its
        // form.
        assertTrue(toLogin.getBooleanExtra("delete", false));
        LoginAC login = Robolectric.buildActivity(LoginAC.class, toLogin).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent toResult = shadowOf(login).getNextStartedActivity();
        assertEquals(DeleteResultAC.class.getName(), toResult.getComponent().getClassName());
        // The sign-in button is absent while the result page is pending; after the cancelled
        // result returns, the form is there for the fields set below.
        assertNull(login.findViewById(R.id.fmLoginSure));
        DeleteResultAC result = Robolectric.buildActivity(DeleteResultAC.class, toResult).setup().get();
        click(result, R.id.acDeleteResultSure);
        assertTrue(result.isFinishing());
        shadowOf(login).receiveResult(toResult, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) login.findViewById(R.id.fmLoginAccount)).setText(user.phone);
        ((EditText) login.findViewById(R.id.fmLoginKey)).setText(user.pwd);
        click(login, R.id.fmLoginSure);
        String invalid = login.getString(R.string.user_name_or_password_invalid);
        // The deleted account's old phone and password are refused with the invalid-credentials
        // text, shown in the app's custom toast view.
        await(() -> ShadowToast.showedCustomToast(invalid, R.id.tv_toast_mesg));
    }

    @Test
    public void googleBindIsCancelledAndUnbindReachesServer() throws Exception {
        // With "0" stored, checking the Google switch starts an outside sign-in; a cancelled
        // result unchecks the switch. With "3" stored, the switch starts checked, and unchecking
        // it calls the server, shows the unbind toast and stores "0".
        PreferBox.putString("user_type_login_", "0");
        OtherLoginAccountAC other = Robolectric.buildActivity(OtherLoginAccountAC.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SwitchButton google = other.findViewById(R.id.fmSettingVerticalChooseN);
        google.setChecked(true);
        shadowOf(other).receiveResult(shadowOf(other).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertFalse(google.isChecked());

        PreferBox.putString("user_type_login_", "3");
        other = Robolectric.buildActivity(OtherLoginAccountAC.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        google = other.findViewById(R.id.fmSettingVerticalChooseN);
        assertTrue(google.isChecked());
        google.setChecked(false);
        String unbound = other.getString(R.string.fm_account_unbind_succ);
        await(() -> ShadowToast.showedCustomToast(unbound, R.id.tv_toast_mesg));
        assertEquals("0", PreferBox.getString("user_type_login_"));
    }

    @Test
    public void weChatCodeFromTheOtherAccountScreenDoesNotReachAnEarlierLoginScreen() {
        WXEntryActivity.mContext = RuntimeEnvironment.getApplication();
        // The proxy answers true for every boolean method and null for anything else, so the
        // WeChat calls succeed without the real SDK.
        WXEntryActivity.api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.TRUE : null);
        // A login fragment is registered first and the account fragment second; the response
        // should go to the second one, whose handler shows the error toast.
        WXEntryActivity.longinWx(new LoginFM());
        OtherLoginAccountAC other = Robolectric.buildActivity(OtherLoginAccountAC.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WXEntryActivity.longinWx((OtherLoginAccountFM) other.getSupportFragmentManager().findFragmentById(R.id.acOtherLoginAccontLayout));

        // The entry activity is built without setup, so onResp runs without that activity's
        // lifecycle calls.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "wx-code";
        entry.onResp(resp);
        // The statics are cleared before the assertion, so a failure here still leaves no stale
        // API or fragment for later tests.
        WXEntryActivity.api = null;
        WXEntryActivity.mLoginFM = null;
        WXEntryActivity.mOtherLoginAccountFM = null;
        assertTrue(ShadowToast.showedCustomToast("请求Code出错", R.id.tv_toast_mesg));
    }

    @Test
    public void changeLoginPhoneWithCodesToOldAndNewPhone() throws Exception {
        AccountAC account = openAccount();
        click(account, R.id.fmAccountPhone);
        confirm();
        Intent toChange = shadowOf(account).getNextStartedActivity();
        ChangeAccountAC change = Robolectric.buildActivity(ChangeAccountAC.class, toChange).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The first fragment is remembered so the await below can tell when verifying the old
        // phone has swapped in the next step.
        Object verifyOld = change.getSupportFragmentManager().findFragmentById(R.id.acChangeAccountLayout);
        typeSentCode(change, user.phone);
        click(change, R.id.fmRegisterSure);
        await(() -> change.getSupportFragmentManager().findFragmentById(R.id.acChangeAccountLayout) != verifyOld);
        // The second code goes to the new number, and finishing is awaited before the server
        // record and the saved "user_phone" are compared.
        typeSentCode(change, "13800000099");
        click(change, R.id.fmRegisterSure);
        await(change::isFinishing);
        assertEquals("13800000099", user.phone);
        assertEquals(user.phone, PreferBox.getString("user_phone"));
    }
}
