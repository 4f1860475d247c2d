package com.belsato.hapseemate;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.belsato.hapseemate.util.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Base of the older screens that share pictures and pages: the share panel (shown over a mask)
 * and one call per network. WeChat shares go through the WeChat SDK, to the chat (scene 0) or the
 * moments (scene 1), when the WeChat app is installed. QQ, Weibo, Facebook and Twitter have no
 * SDK in this build: a share to them reports that the app is not there and is cancelled.
 */
public abstract class BaseShareActivity extends AppCompatActivity {

    static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    static final String PAGE_URL = "http://www.shop.example/prod/info.html?id=";

    /** Shares a picture to Weibo. */
    protected final Network weiboHelper = new Network("weibo");
    /** Shares a link to another network by name ("twitter", "facebook", ...). */
    protected final Network net = new Network(null);

    /** A network with no SDK here: every share is reported as cancelled. */
    public class Network {
        private final String name;

        Network(String name) {
            this.name = name;
        }

        public void shareBitmap(Bitmap bitmap) {
            notShared(name);
        }

        public void share(String network, Uri uri) {
            notShared(network);
        }
    }

    void notShared(String network) {
        ToastUtil.show(this, network + ": " + getString(R.string.share_cancel));
    }

    /** The screens' own buttons are handled by each screen; the base has none of its own. */
    public void onClick(View v) {
    }

    /** Shows (or hides) the mask under the share panel; the panel's buttons go to the screen's onClick. */
    public void showSharePopup(LinearLayout mask, boolean show) {
        if (mask != null) {
            mask.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        for (int id : new int[]{R.id.tv_weixin_share, R.id.tv_weixin_friends, R.id.tv_qq_share, R.id.tv_weibo_share,
                R.id.tv_facebook_share, R.id.tv_twitter_share, R.id.tv_save_photo}) {
            View button = findViewById(id);
            if (button != null) {
                button.setOnClickListener(this::onClick);
            }
        }
    }

    private IWXAPI weChat() {
        IWXAPI api = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID, false);
        if (!api.isWXAppInstalled()) {
            notShared("WeChat");
            return null;
        }
        api.registerApp(WECHAT_APP_ID);
        return api;
    }

    private void sendToWeChat(IWXAPI api, WXMediaMessage message, int scene) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    public void shareImageToWeixin(int scene, Bitmap bitmap) {
        IWXAPI api = weChat();
        if (api == null || bitmap == null) {
            return;
        }
        sendToWeChat(api, new WXMediaMessage(new WXImageObject(bitmap)), scene);
    }

    public void shareWebpageToWeixin(int scene, int id) {
        IWXAPI api = weChat();
        if (api == null) {
            return;
        }
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = PAGE_URL + id;
        WXMediaMessage message = new WXMediaMessage(page);
        message.title = getString(R.string.app_name);
        sendToWeChat(api, message, scene);
    }

    public void shareImageToQQ(String path) {
        notShared("QQ");
    }

    public void shareLinkToQQ(int id) {
        notShared("QQ");
    }

    public void shareLinkToFacebook(int id) {
        notShared("Facebook");
    }

    public void shareToWeibo(boolean text, boolean image, boolean webpage, boolean music, boolean video,
                             boolean voice, int id, String content, Bitmap bitmap) {
        notShared("Weibo");
    }
}
