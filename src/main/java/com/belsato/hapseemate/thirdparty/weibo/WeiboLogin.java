package com.belsato.hapseemate.thirdparty.weibo;

import android.app.Activity;
import android.os.Handler;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.util.ToastUtil;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

/**
 * Weibo sign-in. A nickname that comes back goes to the handler as message 4. The Weibo SDK in
 * this build has no Weibo app to ask, so an attempt ends cancelled.
 */
public class WeiboLogin {

    private final Activity activity;
    private final SsoHandler ssoHandler;
    private final Handler handler;

    public WeiboLogin(Activity activity, SsoHandler ssoHandler, Handler handler) {
        this.activity = activity;
        this.ssoHandler = ssoHandler;
        this.handler = handler;
    }

    public void login() {
        ToastUtil.show(activity, "Weibo: " + activity.getString(R.string.cancel));
    }
}
