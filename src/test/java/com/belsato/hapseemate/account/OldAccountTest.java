/*
 * Reaches the older account services as the system would, through their binders. bind grants
 * ACCOUNT_MANAGER and wraps TempAuthService's binder as IAccountAuthenticator; answer makes one
 * call with a response stub and returns the bundle given to onResult. The tests check that adding
 * an account leads to AuthenticatorActivity, which adds it, that a token never holds the stored
 * password and a password-less account is sent to sign in, and that a sync on TempSyncService
 * notifies TempAccountProvider's URI.
 */
package com.belsato.hapseemate.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Process;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBinder;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The older keep-alive account as the system reaches it: the bound authenticator answers, the sign-in screen adds the account, a sync reaches the provider. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OldAccountTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The authenticator behind the binder the bound service hands the system (which holds ACCOUNT_MANAGER). */
    private IAccountAuthenticator bind() {
        // The caller is granted this permission, which the system holds when it calls an
        // authenticator.
        shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        return IAccountAuthenticator.Stub.asInterface(Robolectric.setupService(TempAuthService.class)
                .onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
    }

    private interface Call {
        void on(IAccountAuthenticatorResponse response) throws RemoteException;
    }

    /**
     * The result is kept in a one-slot array because the anonymous stub can only write to an
     * effectively final local. It returns null when the call answers only through onError or
     * onRequestContinued, or answers later than the call.
     */
    private static Bundle answer(Call call) throws RemoteException {
        Bundle[] got = new Bundle[1];
        call.on(new IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle value) {
                got[0] = value;
            }

            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        });
        return got[0];
    }

    @Test
    public void addAccountStartsSignInWhichAddsTheAccount() throws Exception {
        IAccountAuthenticator authenticator = bind();
        // addAccount answers with an intent in KEY_INTENT instead of adding the account.
        Bundle asked = answer(r -> authenticator.addAccount(r, AuthenticatorActivity.ACCOUNT_TYPE, null, null, new Bundle()));
        Intent signIn = asked.getParcelable(AccountManager.KEY_INTENT);
        assertEquals(AuthenticatorActivity.class.getName(), signIn.getComponent().getClassName());

        // The sign-in screen takes the account name from ACCOUNT_NAME; running it through setup
        // leaves exactly one account "cam1".
        signIn.putExtra("ACCOUNT_NAME", "cam1");
        Robolectric.buildActivity(AuthenticatorActivity.class, signIn).setup();
        Account[] accounts = AccountManager.get(app).getAccountsByType(AuthenticatorActivity.ACCOUNT_TYPE);
        assertEquals(1, accounts.length);
        assertEquals("cam1", accounts[0].name);
    }

    @Test
    public void tokenCarriesNoPasswordOrAsksForSignIn() throws Exception {
        IAccountAuthenticator authenticator = bind();
        AccountManager manager = AccountManager.get(app);
        Account withPassword = new Account("cam1", AuthenticatorActivity.ACCOUNT_TYPE);
        // cam1 has the password "pw" stored and cam2 has none, which picks the path each
        // getAuthToken call takes.
        manager.addAccountExplicitly(withPassword, "pw", null);
        Account without = new Account("cam2", AuthenticatorActivity.ACCOUNT_TYPE);
        manager.addAccountExplicitly(without, null, null);

        Bundle token = answer(r -> authenticator.getAuthToken(r, withPassword, "full", new Bundle()));
        String issued = token.getString(AccountManager.KEY_AUTHTOKEN);
        assertNotNull(issued);
        // The issued token must not contain the stored password; the token itself is the failure
        // message.
        assertFalse(issued, issued.contains("pw"));

        Bundle none = answer(r -> authenticator.getAuthToken(r, without, "full", new Bundle()));
        // With no password there is no token, but a sign-in intent naming cam2.
        assertNull(none.getString(AccountManager.KEY_AUTHTOKEN));
        Intent signIn = none.getParcelable(AccountManager.KEY_INTENT);
        assertEquals("cam2", signIn.getStringExtra("ACCOUNT_NAME"));
    }

    @Test
    public void syncStartedByTheSystemNotifiesTheProvidersData() throws Exception {
        // The sync is started with the system's uid as the caller, as when the system starts one.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(Robolectric.setupService(TempSyncService.class)
                .onBind(new Intent("android.content.SyncAdapter")));
        // The sync finishes off the calling thread, so the test waits up to 5 seconds for
        // onFinished.
        CountDownLatch finished = new CountDownLatch(1);
        adapter.startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                finished.countDown();
            }
        }, "com.raltazo.ihomecare.provider", new Account("cam1", AuthenticatorActivity.ACCOUNT_TYPE), new Bundle());
        assertTrue(finished.await(5, TimeUnit.SECONDS));
        // Some notified URI must equal the provider's CONTENT_URI.
        assertTrue(shadowOf(app.getContentResolver()).getNotifiedUris().stream()
                .anyMatch(n -> TempAccountProvider.CONTENT_URI.equals(n.uri)));
    }
}
