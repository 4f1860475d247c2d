package com.belsato.hapseemate.thirdparty.social;

import android.app.Activity;
import android.content.Intent;

/**
 * Sign-in through a network whose SDK this build does not have (Facebook, Twitter): it is
 * reported as cancelled, and activity results carry nothing for it.
 */
public class SocialLogin {

    protected final Activity activity;
    protected final ShareCallbacks.LoginCallback callback;

    public SocialLogin(Activity activity, ShareCallbacks.LoginCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void login() {
        callback.onLoginCancel();
    }

    /** Where the screen hands its activity results; none belong to this network. */
    public ResultHandler getCallbackManager() {
        return new ResultHandler();
    }

    public ResultHandler getAuthClient() {
        return getCallbackManager();
    }

    public static class ResultHandler {
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            return false;
        }
    }
}
