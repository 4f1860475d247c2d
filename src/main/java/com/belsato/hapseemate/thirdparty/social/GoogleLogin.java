package com.belsato.hapseemate.thirdparty.social;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

/**
 * Google sign-in through Google Play services. An account already signed in is handed to the
 * callback; otherwise the sign-in screen is started with request code 100000001, and the screen
 * calls login() again when it returns OK.
 */
public class GoogleLogin {

    public static final int REQUEST_CODE = 100000001;

    private final Activity activity;
    private final ShareCallbacks.LoginCallback callback;
    private GoogleSignInClient client;

    public GoogleLogin(Activity activity, ShareCallbacks.LoginCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void login() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        if (account != null) {
            callback.onLoginSuccess(new ShareResult("google", account.getId(), account.getDisplayName(),
                    account.getEmail(), account.getPhotoUrl() == null ? "" : account.getPhotoUrl().toString(), ""));
            return;
        }
        if (client == null) {
            client = GoogleSignIn.getClient(activity,
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build());
        }
        activity.startActivityForResult(client.getSignInIntent(), REQUEST_CODE);
    }

    /** Lets go of the sign-in client when the screen closes. */
    public void release() {
        client = null;
    }
}
