/*
 * Handles WeChat Open SDK callbacks for login authorization and for one-time subscribe-message
 * consent, then closes itself. initWx must run first: it stores the context and creates and
 * registers the shared static api, which longinWx uses to check that WeChat is installed and to
 * send an auth request after saving the calling fragment. When WeChat returns, onCreate or
 * onNewIntent hands the intent to the api, which calls onResp. An approved login passes its
 * response to the saved LoginFM. A confirmed subscription fills wxMsg and fetches a token by GET;
 * webHandler then posts wxMsg as JSON to the subscribe endpoint.
 */
package com.belsato.hapseemate.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.fm.login.LoginFM;
import com.belsato.hapseemate.fm.other.OtherLoginAccountFM;
import com.belsato.hapseemate.ui.dialog.old.DialogSingleButtonMesg;
import com.belsato.own.app.Power;
import com.belsato.own.box.IoCtrl;
import com.belsato.own.net.httputil.HttpSyncGetUtil;
import com.belsato.own.net.HttpSyncPostJsonUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

/**
 * 微信登录
 */

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Shared by initWx, both longinWx overloads and this activity; onCreate replaces it with an
     * instance bound to the activity.
     */
    public static IWXAPI api;
    /**
     * Set only by initWx; longinWx treats null as not initialized, and onResp shows its messages
     * on this context rather than on the activity.
     */
    public static Context mContext;
    /**
     * Filled by onResp when a subscription is confirmed, then serialized in the getWxToken branch
     * of webHandler, so the message sent is the one built in this same instance.
     */
    private final WxMsg wxMsg = new WxMsg();
    /**
     * These codes come back as msg.what from the HTTP utilities; the sendwxmsg result is received
     * but not acted on.
     */
    private static final int sendwxmsg = 100;
    private static final int getWxToken = 200;


    /**
     * Receives HTTP results, where msg.obj holds the response body as text, or null when nothing
     * came back.
     */
    private final Handler webHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case getWxToken:
                    if (msg.obj != null) {
                        try {
                            Gson gson = new Gson();
                            // The body is read as a loose map: a "data" entry is expected, whose
                            // string form is parsed again to find access_token.
                            Map<String, Object> map = gson.fromJson(msg.obj.toString(), new TypeToken<Map<String, Object>>() {
                            }.getType());
                            // A missing or null data entry shows the same dialog as a null body,
                            // telling the user how to follow the account by hand.
                            if (!map.containsKey("data") || map.get("data") == null) {
                                //跳转失败
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        final DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
                                        dialogSingleButtonMesg.showDialog(WXEntryActivity.this, "跳转微信失败", "请手动打开微信->通讯录->公众号->\"+\"，搜索\"开心看Pro\"进行关注。", getString(R.string.recode_setting_off), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialogSingleButtonMesg.dismissDialog();
                                            }
                                        });
                                    }
                                });

                            } else {
                                Map<String, Object> test = gson.fromJson(map.get("data").toString(), new TypeToken<Map<String, Object>>() {
                                }.getType());
                                // Without access_token nothing is sent and no dialog appears.
                                if (test.containsKey("access_token")) {
                                    //发送订阅消息
                                    final String accessToken = (String) test.get("access_token");
                                    final String str = new Gson().toJson(wxMsg);
                                    // The token goes in the query string and wxMsg in the JSON
                                    // body; the reply returns to this handler as sendwxmsg.
                                    new HttpSyncPostJsonUtil(webHandler, sendwxmsg).execute("https://api.weixin.qq.com/cgi-bin/message/template/subscribe?access_token=" + accessToken, str);
                                }

                            }

                        } catch (Exception e) {
                            // Parse or cast failures are only printed, so the user sees no dialog
                            // in that case.
                            e.printStackTrace();
                        }
                    } else {
                        //跳转失败
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
                                dialogSingleButtonMesg.showDialog(WXEntryActivity.this, "跳转微信失败", "请手动打开微信->通讯录->公众号->\"+\"，搜索\"开心看Pro\"进行关注。", getString(R.string.recode_setting_off), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialogSingleButtonMesg.dismissDialog();
                                    }
                                });
                            }
                        });
                    }
                    break;

                case sendwxmsg:
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Set by the two longinWx overloads; onResp hands the login code only to mLoginFM.
     */
    public static LoginFM mLoginFM;
    public static OtherLoginAccountFM mOtherLoginAccountFM;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing false skips the signature check. handleIntent below dispatches the returned
        // intent to onReq or onResp, and either one finishes the activity.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        try {
            Intent intent = getIntent();
            api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls see the latest callback rather than
        // the one that started the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests coming from WeChat are not handled; the activity simply closes.
        req.getType();
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        try {
            // errorMesg stays null only when the user approved and a LoginFM is waiting; every
            // other path ends in a message.
            if (resp instanceof SendAuth.Resp) {//登录回调
                String errorMesg = null;
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        errorMesg = "用户拒绝授权";
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        errorMesg = "用户取消";
                        break;
                    // For example, with ERR_OK and mLoginFM set by the LoginFM overload,
                    // getAccessToken receives the response carrying the code. After the
                    // OtherLoginAccountFM overload, mLoginFM is null and "请求Code出错" is shown
                    // instead.
                    case BaseResp.ErrCode.ERR_OK://用户同意
                        SendAuth.Resp sendResp = (SendAuth.Resp) resp;
                        if (mLoginFM != null) {
                            mLoginFM.getAccessToken(sendResp);
                        } else {
                            errorMesg = "请求Code出错";
                        }

                        break;
                    default:
                        // Any other code is shown with its number appended.
                        errorMesg = "微信登录失败：" + resp.errCode;
                        break;
                }

                if (null != errorMesg) {
                    IoCtrl.showMesg(mContext, errorMesg);
                }
            } else if (resp instanceof SubscribeMessage.Resp) {
                SubscribeMessage.Resp subscribeMsgResp = (SubscribeMessage.Resp) resp;
                if (subscribeMsgResp.action != null) {
                    String action = subscribeMsgResp.action;
                    // Only the "confirm" action starts the send; any other action, or a null one,
                    // just closes the activity.
                    if (action.equals("confirm")) {

                        wxMsg.setTouser(subscribeMsgResp.openId);
                        wxMsg.setTemplate_id(subscribeMsgResp.templateID);
                        // scene is an int in the response, so it is turned into text for the
                        // message body.
                        wxMsg.setScene(subscribeMsgResp.scene + "");
                        wxMsg.setTitle("关注公众号");
                        wxMsg.setUrl("https://mp.weixin.qq.com/mp/profile_ext?action=home&__biz=YOUR_ACCOUNT_BIZ&scene=1000#wechat_redirect");
                        WxMsg.DataBean.ContentBean first = new WxMsg.DataBean.ContentBean();
                        first.setColor("#333333");
                        first.setValue("欢迎进入\"开心看Pro\"公众号一键关注流程! 点击详情可进入公众号关注页面，如果已关注\"开心看Pro\",请忽略这条消息。");
                        WxMsg.DataBean dataBean = new WxMsg.DataBean();
                        dataBean.setContent(first);
                        wxMsg.setData(dataBean);
                        final String wxUrl = String.format(Power.Url.WECHAT_URL);
                        // The token reply arrives in webHandler as getWxToken, which then sends
                        // wxMsg.
                        new HttpSyncGetUtil(webHandler, getWxToken).execute(wxUrl);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            // Runs on every path, including after an exception; requests started above still
            // report to webHandler after the activity closes.
            finish();
        }


    }


    /**
     * 微信注册
     */
    public static void initWx(Context context) {
        // Must be called before either longinWx overload, which refuses to run while mContext is
        // null.
        mContext = context;
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");

        // This local api shadows the static field, so the static api set above is the one used
        // elsewhere.
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * 微信登录（LoginFM界面）
     */
    public static void longinWx(LoginFM loginFM) {
        if (mContext == null) {
            IoCtrl.showMesg(mContext, "未初始化");
        } else {
            if (!api.isWXAppInstalled()) {
                IoCtrl.showMesg(mContext, "未安装微信客户端");
            } else {
                // The fragment is saved before sendReq so that onResp can find it when WeChat
                // returns the result.
                mLoginFM = loginFM;
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                // The state value is sent with the request, but onResp does not check it.
                req.state = "app_wechat";
                api.sendReq(req);

            }
        }
    }

    /**
     * 微信登陆（OtherLoginAccountFM界面）
     */
    public static void longinWx(OtherLoginAccountFM otherLoginAccountFM) {
        if (mContext == null) {
            IoCtrl.showMesg(mContext, "未初始化");
        } else {
            if (!api.isWXAppInstalled()) {
                IoCtrl.showMesg(mContext, "未安装微信客户端");
            } else {
                // Saving this fragment alone gives it no code; onResp reaches only mLoginFM.
                mOtherLoginAccountFM = otherLoginAccountFM;
                // This screen takes no code: an earlier login screen must not get this login's code.
                mLoginFM = null;
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "app_wechat";
                api.sendReq(req);
            }
        }
    }
}
