package com.belsato.hapseemate.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The older keep-alive account: the system asks the authenticator, the sign-in screen answers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OldAccountTest {

    @Test
    public void addAccountStartsSignInWhichAddsTheAccount() throws Exception {
        TempAuthService service = Robolectric.setupService(TempAuthService.class);
        TempAuthService.TempAuthenticator authenticator = service.new TempAuthenticator(service);

        Bundle asked = authenticator.addAccount(null, AuthenticatorActivity.ACCOUNT_TYPE, null, null, null);
        Intent signIn = asked.getParcelable(AccountManager.KEY_INTENT);
        assertEquals(AuthenticatorActivity.class.getName(), signIn.getComponent().getClassName());

        signIn.putExtra("ACCOUNT_NAME", "cam1");
        Robolectric.buildActivity(AuthenticatorActivity.class, signIn).setup();
        Account[] accounts = AccountManager.get(service).getAccountsByType(AuthenticatorActivity.ACCOUNT_TYPE);
        assertEquals(1, accounts.length);
        assertEquals("cam1", accounts[0].name);
    }

    @Test
    public void tokenIsNameAndPasswordOrAsksForSignIn() throws Exception {
        TempAuthService service = Robolectric.setupService(TempAuthService.class);
        TempAuthService.TempAuthenticator authenticator = service.new TempAuthenticator(service);
        AccountManager manager = AccountManager.get(service);
        Account withPassword = new Account("cam1", AuthenticatorActivity.ACCOUNT_TYPE);
        manager.addAccountExplicitly(withPassword, "pw", null);
        Account without = new Account("cam2", AuthenticatorActivity.ACCOUNT_TYPE);
        manager.addAccountExplicitly(without, null, null);

        Bundle token = authenticator.getAuthToken(null, withPassword, "full", null);
        assertEquals("cam1pw", token.getString(AccountManager.KEY_AUTHTOKEN));

        Bundle none = authenticator.getAuthToken(null, without, "full", null);
        assertNull(none.getString(AccountManager.KEY_AUTHTOKEN));
        Intent signIn = none.getParcelable(AccountManager.KEY_INTENT);
        assertEquals("cam2", signIn.getStringExtra("ACCOUNT_NAME"));
    }
}
