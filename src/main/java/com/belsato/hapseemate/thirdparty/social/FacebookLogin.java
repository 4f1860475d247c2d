package com.belsato.hapseemate.thirdparty.social;

import android.app.Activity;

/**
 * Facebook sign-in (no Facebook SDK here: reported as cancelled).
 */
public class FacebookLogin extends SocialLogin {

    public FacebookLogin(Activity activity, ShareCallbacks.LoginCallback callback) {
        super(activity, callback);
    }
}
