/*
 * Builds the WeChat OAuth request addresses for exchanging a sign-in code, refreshing a token and
 * fetching the user's profile. It stores and reads the resulting tokens through CommonUtil.
 * readValue and getSavedValue are further names for getValue.
 */
package com.belsato.hapseemate.wxapi;

import android.content.Context;

import com.belsato.hapseemate.commutil.CommonUtil;

/**
 * The WeChat sign-in token chain of the older screens: the OAuth addresses it calls and the
 * tokens it keeps (CommonUtil's stored values, keys wx_token, wx_refresh_token, wx_open_id).
 */
public final class WeChatUtils {

    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";
    private static final String OAUTH = "https://api.weixin.qq.com/sns/";

    private WeChatUtils() {
    }

    /**
     * Writes all three tokens, one CommonUtil call per key, so getValue with "wx_token",
     * "wx_refresh_token" or "wx_open_id" reads them back.
     */
    public static void saveTokens(Context context, String accessToken, String refreshToken, String openId) {
        CommonUtil.saveValue(context, "wx_token", accessToken);
        CommonUtil.saveValue(context, "wx_refresh_token", refreshToken);
        CommonUtil.saveValue(context, "wx_open_id", openId);
    }

    public static String getValue(Context context, String key) {
        return CommonUtil.getValue(context, key);
    }

    public static String readValue(Context context, String key) {
        return getValue(context, key);
    }

    public static String getSavedValue(Context context, String key) {
        return getValue(context, key);
    }

    public static String getAccessTokenUrl(String code) {
        // Exchanges an authorization code: the app id, secret and code go straight into the query
        // string, so getAccessTokenUrl("C") ends in &code=C&grant_type=authorization_code.
        return OAUTH + "oauth2/access_token?appid=" + APP_ID + "&secret=" + APP_SECRET
                + "&code=" + code + "&grant_type=authorization_code";
    }

    public static String getRefreshTokenUrl(String refreshToken) {
        // Unlike the code exchange, this address carries no app secret, only the app id and the
        // refresh token.
        return OAUTH + "oauth2/refresh_token?appid=" + APP_ID
                + "&grant_type=refresh_token&refresh_token=" + refreshToken;
    }

    public static String buildRefreshTokenUrl(String refreshToken) {
        return getRefreshTokenUrl(refreshToken);
    }

    public static String getUserInfoUrl(String accessToken, String openId) {
        // For token T and open id O this is the base followed by userinfo?access_token=T&openid=O.
        return OAUTH + "userinfo?access_token=" + accessToken + "&openid=" + openId;
    }

    public static String buildUserInfoUrl(String accessToken, String openId) {
        return getUserInfoUrl(accessToken, openId);
    }
}
