package com.belsato.hapseemate.thirdparty.social;

import android.app.Activity;

/**
 * Twitter sign-in (no Twitter SDK here: reported as cancelled).
 */
public class TwitterLogin extends SocialLogin {

    public TwitterLogin(Activity activity, ShareCallbacks.LoginCallback callback) {
        super(activity, callback);
    }
}
