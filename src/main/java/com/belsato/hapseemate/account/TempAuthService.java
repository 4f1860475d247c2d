/*
 * An Android account authenticator service: onBind hands the system the binder of an inner
 * AbstractAccountAuthenticator, and AccountManager calls into that object. Adding an account, or
 * asking for a token when none can be produced, returns a Bundle holding an Intent to
 * AuthenticatorActivity along with the caller's AccountAuthenticatorResponse. The system then
 * starts that screen, which can answer the original request. Otherwise getAuthToken answers at
 * once with account name, type and token, and the remaining operations return null.
 */
package com.belsato.hapseemate.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 本地驱动(登录验证服务驱动)
 */
public class TempAuthService extends Service {

    /**
     * Created in onCreate; getAuthenticator creates it again if the field is still null when a
     * bind arrives.
     */
    private TempAuthenticator authenticator;

    @Override
    public void onCreate() {
        authenticator = new TempAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // AccountManager reaches the authenticator only through this binder, so every bind gets
        // the instance held in the field.
        return getAuthenticator().getIBinder();
    }

    private TempAuthenticator getAuthenticator() {
        if (authenticator == null)
            authenticator = new TempAuthenticator(this);
        return authenticator;
    }

    class TempAuthenticator extends AbstractAccountAuthenticator {

        private final Context context;
        private AccountManager accountManager;


        public TempAuthenticator(Context context) {
            super(context);
            this.context = context;
            // Used by getAuthToken to read cached tokens and stored account passwords.
            accountManager = AccountManager.get(context);
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
            final Intent intent = new Intent(context, AuthenticatorActivity.class);
            // Passing the response along lets AuthenticatorActivity deliver its result back to
            // whoever called addAccount.
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            final Bundle bundle = new Bundle();
            bundle.putParcelable(AccountManager.KEY_INTENT, intent);
            return bundle;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
            // Returning null, as editProperties, hasFeatures and updateCredentials also do, gives
            // the caller no result bundle for these requests.
            return null;
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            return null;
        }

        /**
         * Uses a cached token first. With none, an account that has a stored password gets a new
         * random token, which AccountManager caches for the next request; the password itself is
         * never put in the token. With no password either, it asks for a new login.
         */
        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
            String authToken = accountManager.peekAuthToken(account, authTokenType);
            if (TextUtils.isEmpty(authToken)) {
                String password = accountManager.getPassword(account);
                // Only null counts as no password, so an account stored with an empty password
                // still gets a token.
                if (null != password) {
                    authToken = UUID.randomUUID().toString();
                }
            }
            final Bundle result = new Bundle();
            if (!TextUtils.isEmpty(authToken)) {
                result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
                result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
            } else {
                final Intent i = new Intent(context, AuthenticatorActivity.class);
                i.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
                // The account name goes under a plain string key, not an AccountManager constant,
                // for the login screen to read.
                i.putExtra("ACCOUNT_NAME", account.name);
                result.putParcelable(AccountManager.KEY_INTENT, i);
            }
            return result;
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            return null;
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
            return null;
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
            return null;
        }


    }
}
