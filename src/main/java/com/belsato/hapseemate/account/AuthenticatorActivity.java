package com.belsato.hapseemate.account;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;

import com.belsato.hapseemate.util.SharedPrefs;

/**
 * Started by the account authenticator (TempAuthService) when the system asks for an account or
 * a token: adds the app's keep-alive account, named after the signed-in user (or the name the
 * request carries), and answers the waiting request with it.
 */
public class AuthenticatorActivity extends AccountAuthenticatorActivity {

    public static final String ACCOUNT_TYPE = "com.raltazo.ihomecare";

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        String name = getIntent().getStringExtra("ACCOUNT_NAME");
        if (name == null || name.isEmpty()) {
            name = SharedPrefs.getString(this, "user_name", "");
        }
        if (name == null || name.isEmpty()) {
            name = getPackageName();
        }
        Account account = new Account(name, ACCOUNT_TYPE);
        AccountManager.get(this).addAccountExplicitly(account, null, null);
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        setAccountAuthenticatorResult(result);
        setResult(RESULT_OK, new Intent().putExtras(result));
        finish();
    }
}
