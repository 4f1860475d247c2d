package com.belsato.hapseemate.thirdparty.qq;

import android.app.Activity;
import android.os.Handler;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.util.ToastUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;

/**
 * QQ sign-in. A profile that comes back goes to the handler as message 0 (a JSONObject with the
 * nickname). The QQ SDK in this build has no QQ app to ask, so an attempt ends cancelled.
 */
public class QqLogin {

    private final Activity activity;
    private final Tencent tencent;
    private final Handler handler;

    public final IUiListener loginListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            if (response instanceof JSONObject) {
                handler.sendMessage(handler.obtainMessage(0, response));
            }
        }

        @Override
        public void onCancel() {
            ToastUtil.show(activity, "QQ: " + activity.getString(R.string.cancel));
        }
    };

    public QqLogin(Activity activity, Tencent tencent, Handler handler) {
        this.activity = activity;
        this.tencent = tencent;
        this.handler = handler;
    }

    public void login() {
        loginListener.onCancel();
    }
}
