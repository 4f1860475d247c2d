/*
 * Opens the app: it sets up push messaging, the Weibo SSO handler and the camera library, shows
 * the app version, then leaves for the next screen. onCreate reads the saved token, but both
 * branches do the same thing: they hide the pager and its dot row and open MainActivity after 10
 * ms with the nickname test. Push registration picks one service, Firebase when Google Play
 * services work and yield a token, otherwise a vendor service chosen from the ROM or brand. Two
 * Handlers carry replies from login steps: userInfoHandler reads a server user record into
 * CommonUtil, and socialLoginHandler chains WeChat token-refresh and user-info lookups until a
 * nickname is found or a new WeChat login is requested.
 */
package com.belsato.hapseemate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belsato.hapseemate.device.ApiResponse;
import com.belsato.hapseemate.commutil.RomUtil;
import com.belsato.hapseemate.commutil.CommonUtil;
import com.belsato.hapseemate.hms.HmsPushConnector;
import com.belsato.hapseemate.net.TokenLoginTask;
import com.belsato.hapseemate.util.SharedPrefs;
import com.belsato.hapseemate.wxapi.WeChatUtils;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.meizu.cloud.pushsdk.PushManager;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SplashScreenActivity extends Activity {
    private Context context = this;
    private ViewPager viewPager;
    private ProgressBar progressBar;

    private TextView versionText;
    private final int permissionRequestCode = 100;
    private final int retryRequestCode = 99;

    public SsoHandler ssoHandler;

    /**
     * Reply handler for a user-info request, keyed by message code: -1 closes the splash, 1
     * carries a JSON reply, and 9 is only logged.
     */
    private Handler userInfoHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            if (msg.what == -1) {
                finish();
            } else if (msg.what == 1) {
                if (progressBar != null) progressBar.setVisibility(View.GONE);
                if(msg.obj != null){
                    // The reply is parsed as an ApiResponse holding a string map, and only code
                    // "0" counts as success. On success the name is decoded through
                    // SharedPrefs.decodeText, the ip, id, phone, email and pwd entries are stored
                    // as they are in CommonUtil's static fields, and the app goes to main. Any
                    // other code, or a null obj, goes to login.
                    ApiResponse<Map<String, String>> resp =  new Gson().fromJson(msg.obj.toString(), new TypeToken<ApiResponse<Map<String, String>>>(){}.getType());
                    if("0".equals(resp.getCode())){
                        Map<String, String> params = resp.getData();
                        CommonUtil.userName= SharedPrefs.decodeText(params.get("name"));
                        CommonUtil.ip= params.get("ip");
                        CommonUtil.userId= params.get("id");
                        CommonUtil.phone = params.get("phone");
                        CommonUtil.email = params.get("email");
                        CommonUtil.password = params.get("pwd");

                        goToMain(CommonUtil.userName);
                    }else{
                        goToLogin();
                    }
                }else {
                    goToLogin();
                }
            } else if (msg.what == 9) {
                Log.i("AAAAAA", "999----object.toString() = "+ msg.obj.toString());
            }
        };
    };
    /**
     * Only request code 100 is taken here, by pairing each permission name with its grant result
     * in a map; other codes go to the superclass. The loop reads grantResults at the same index,
     * so the two arrays are taken to be of equal length.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        if(requestCode == permissionRequestCode) {
            Map<String, Integer> perms = new HashMap<String, Integer>();
            for (int i = 0; i < permissions.length; i++)
                perms.put(permissions[i], grantResults[i]);

        }else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    /**
     * Orientation and the no-title feature are set before super.onCreate and setContentView,
     * because requestWindowFeature must come before content is added.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        Log.i("aaaa","splash onCreate");

        // Push setup starts first, but its Firebase branch runs only 3 s later on a posted
        // Runnable.
        initPush();

        CommonUtil.init(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        // 微博
        ssoHandler = new SsoHandler(this, IhomeCareApp.weiboAuthInfo);

        versionText = (TextView)findViewById(R.id.tv_ver);
        // The version label shows V followed by the installed versionName; if the lookup fails,
        // the layout's own text stays.
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            String version = info.versionName;
            versionText.setText("V" + version);
        }catch(PackageManager.NameNotFoundException e){

        }

        LinearLayout ll = (LinearLayout) findViewById(R.id.ll_point);

        viewPager = (ViewPager) findViewById(R.id.view_pager1);
        // The camera library is given the application context, not this Activity, plus a frame
        // size that CommonUtil computes for this screen.
        IpCamManager.getInstance().setContext(getApplicationContext());
        IpCamManager.getInstance().setFrameSize(getApplicationContext(), CommonUtil.getFrameSize(SplashScreenActivity.this));
        // Both branches post goToMain with test after 10 ms, so the token's value does not change
        // where the app goes. Posting makes the switch run only after onCreate has returned.
        String token = CommonUtil.getPreference(SplashScreenActivity.this, "token" );
        if(token != null && ! "".equals(token)){

            viewPager.setVisibility(View.GONE);
            ll.setVisibility(View.GONE);
            Handler lurcher = new Handler();
            lurcher.postDelayed(new Runnable() {
                @Override
                public void run() {
                    goToMain("test");
                }
            }, 10);

        }else{
            viewPager.setVisibility(View.GONE);
            ll.setVisibility(View.GONE);
            Handler lurcher = new Handler();
            lurcher.postDelayed(new Runnable() {
                @Override
                public void run() {
                    goToMain("test");
                }
            }, 10);
        }
    }
    public void onResume() {
        super.onResume();
    }

    /**
     * Google Play services come first: after a 3000 ms delay the Firebase instance token is read.
     * A null token falls back to registerPush, and a non-null one sets RomUtil.pushType to
     * gcm_push. Without Play services, registerPush runs at once.
     */
    private void initPush(){
        if(isGoogleServicesAvailable()){
            Log.i("aaaa","splash--->use GCM");
            Handler lurcher = new Handler();
            lurcher.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String token = FirebaseInstanceId.getInstance().getToken();
                    if (token == null) {
                        registerPush();
                    } else {
                        Log.i("aaaa", "default gcm token: " + token);
                        RomUtil.pushType = "gcm_push";
                    }
                }
            }, 3000);
        }else {
            registerPush();
        }
    }

    /**
     * Reads the ro.build.version.emui system property through reflection on
     * android.os.SystemProperties.get, passing the class as receiver, which a static method
     * ignores. The value is returned only when non-empty. A missing class or method, or any other
     * exception, is logged and gives "", which registerPush reads as not EMUI.
     */
    public static String getEmuiVersion(){
        Class<?> clz;
        String emuiVer = "";
        try {
            clz = Class.forName("android.os.SystemProperties");
            Method method = clz.getDeclaredMethod("get", String.class);
            emuiVer = (String) method.invoke(clz, "ro.build.version.emui");
            Log.i("aaaa", "get EMUI version is:" + emuiVer);

            if(! TextUtils.isEmpty(emuiVer)){
                return emuiVer;
            }
        } catch (ClassNotFoundException e) {
            Log.i("aaaa", " getEmuiVersion wrong, ClassNotFoundException");
        } catch (LinkageError e) {
            Log.i("aaaa", " getEmuiVersion wrong, LinkageError");
        } catch (NoSuchMethodException e) {
            Log.i("aaaa", " getEmuiVersion wrong, NoSuchMethodException");
        } catch (NullPointerException e) {
            Log.i("aaaa", " getEmuiVersion wrong, NullPointerException");
        } catch (Exception e) {
            Log.i("aaaa", " getEmuiVersion wrong");
        }
        return "";
    }
    /**
     * Picks one vendor push in order. Flyme gives Meizu push, MIUI or a brand of Xiaomi or
     * containing xiaomi gives Mi push, and a non-empty EMUI version gives the Huawei path. A
     * device matching none of these registers nothing here.
     */
    private void registerPush(){
        if("sys_flyme".equals(RomUtil.getRomType())){
            Log.i("aaaa", "splash --->use meizu push");
            PushManager.register(this, CommonUtil.meizuAppId, CommonUtil.meizuAppKey);
        }else if("sys_miui".equals(RomUtil.getRomType()) || Build.BRAND.equals("Xiaomi") || Build.BRAND.contains("xiaomi")){
            Log.i("aaaa","splash --->use Mi push");
            MiPushClient.registerPush(this, "YOUR_MI_PUSH_APP_ID", "YOUR_MI_PUSH_APP_KEY");
        }else if(getEmuiVersion().length() > 0 ){
            // On EMUI, availability code 1 leads to Baidu push with the key from resources; any
            // other code connects a HuaweiApiClient for the push API.
            int code = HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(this, 20601301);
            if(code == 1){
                Log.i("aaaa","splash --->no huawei mobile apk,use BaiDu push");
                com.baidu.android.pushservice.PushManager.startWork(getApplicationContext(),
                        0,
                        getString(R.string.baidu_push_key));
            }else {
                Log.i("aaaa", "splash --->use Hms push");

                // One HmsPushConnector serves as both the connection callback and the failure
                // listener. It receives the client before connect is called, so it already holds
                // the client when a callback arrives.
                HmsPushConnector connector = new HmsPushConnector();
                HuaweiApiClient seeClient = new HuaweiApiClient.Builder(this)
                        .addApi(HuaweiPush.PUSH_API)
                        .addConnectionCallbacks(connector)
                        .addOnConnectionFailedListener(connector)
                        .build();
                connector.setClient(seeClient);
                seeClient.connect(this);
            }
        }
    }
    /**
     * Returns true only for ConnectionResult.SUCCESS. A user-resolvable error returns false, so
     * initPush falls back to vendor push. Any other error also returns false but first calls
     * finish(), so the splash closes while initPush still goes on to registerPush.
     */
    public boolean isGoogleServicesAvailable() {
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int isAvailable = api.isGooglePlayServicesAvailable(this);
        if (isAvailable == ConnectionResult.SUCCESS) {
            return true;
        } else if (api.isUserResolvableError(isAvailable)) {
            return false;
        } else {
            finish();
            return false;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // SSO 授权回调
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
    /**
     * Both exits call finish() after starting the next screen, so pressing back there does not
     * return to the splash.
     */
    private void goToLogin(){
        if (progressBar != null) progressBar.setVisibility(View.GONE);
        Intent intent = new Intent(context, LoginActivity.class);
        startActivity(intent);
        finish();
    }
    /**
     * Passes the nickname as the nickname extra and replaces the default transition with a fade;
     * overridePendingTransition must follow startActivity to apply to it.
     */
    private void goToMain(String nickName){
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("nickname", nickName);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
        finish();
    }

    private boolean started = false;
    /**
     * Handles replies from social-login steps inside one try, so a malformed reply is only
     * printed. Code 0 carries a JSONObject and goes to main when it has a nickname, and code 4
     * goes to main with the reply text as nickname.
     */
    public Handler socialLoginHandler = new Handler(){
        public void handleMessage(android.os.Message msg){
            super.handleMessage(msg);
            try {
                if(msg.what == 0){
                    JSONObject jo = (JSONObject) msg.obj;
                    if(jo.has("nickname")) {
                        String nickName = null;
                        try {
                            nickName = jo.getString("nickname");
                            goToMain(nickName);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }


                }else if( msg.what == 7){
                    String user = msg.obj.toString();
                    JSONObject respObj = new JSONObject(user);
                    if(respObj != null && respObj.has("nickname")) {
                        String nickName = respObj.getString("nickname");
                        goToMain(nickName);
                    }else{
                        String wx_refresh_token= WeChatUtils.getSavedValue(SplashScreenActivity.this, "wx_refresh_token");
                        if(wx_refresh_token != null && ! "".equals(wx_refresh_token)){
                            new TokenLoginTask(this, 8).execute(WeChatUtils.buildRefreshTokenUrl(wx_refresh_token));
                        }else{//重新登录
                            IhomeCareApp.getInstance().requestWechatLogin(userInfoHandler);
                        }
                    }
                }else if( msg.what == 8){
                    String user = msg.obj.toString();
                    JSONObject respObj = new JSONObject(user);
                    if(respObj != null && respObj.has("access_token") && respObj.has("openid") && respObj.has("refresh_token")) {
                        //微信登录成功
                        String access_token = respObj.getString("access_token");
                        String openid = respObj.getString("openid");
                        String refresh_token = respObj.getString("refresh_token");
                        WeChatUtils.saveTokens(SplashScreenActivity.this,access_token, refresh_token, openid);
                        //取用户信息
                        new TokenLoginTask(this, 7).execute(WeChatUtils.buildUserInfoUrl(access_token, openid));
                    }else{//重新登录
                        IhomeCareApp.getInstance().requestWechatLogin(userInfoHandler);
                    }
                }else if( msg.what == 4){
                    String resp = msg.obj.toString();
                    goToMain(resp);
                }
            }catch(Exception  ex){
                ex.printStackTrace();
            }
        }
    };

}
