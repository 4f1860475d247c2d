package com.belsato.hapseemate.thirdparty.social;

/**
 * What a sign-in through another network tells the screen that started it.
 */
public final class ShareCallbacks {

    private ShareCallbacks() {
    }

    public interface LoginCallback {
        void onLoginSuccess(ShareResult result);

        void onLoginCancel();

        void onLoginError(String error);
    }
}
