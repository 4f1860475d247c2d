/*
 * Exercises the app's HTTP helpers against a StandInServer started for each test on a free port,
 * with the user, user-do and push roots pointed at it. Results arrive two ways: HttpSyncPostUtil
 * sends a Message to handler, and Volley calls a Listener. Both write into reply[0], and await
 * idles the main looper until that slot is set, then clears it so the next call starts empty.
 */
package com.belsato.own.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.volley.VolleyError;
import com.belsato.own.app.Power;
import com.belsato.own.md.mate.CameraMate;
import com.belsato.own.md.net.BannerArray;
import com.belsato.own.md.net.Force;
import com.belsato.own.md.net.VersionArray;
import com.belsato.own.md.old.GsonResultBean;
import com.belsato.own.md.old.UserInfo;
import com.belsato.own.net.base.BaseGetNet;
import com.belsato.own.net.base.BodyBox;
import com.belsato.own.net.base.MultiRequest;
import com.belsato.own.net.base.OneResponse;
import com.belsato.own.net.base.VolleyBox;
import com.belsato.own.net.httputil.AESUtil;
import com.belsato.own.net.httputil.HttpSyncPostUtil;
import com.belsato.own.net.httputil.RSAUtils;
import com.belsato.own.box.UpdateCheckUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import server.StandInServer;

/** The app's requests (sync posts, Volley GET/POST, JSON post) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NetLayerTest {

    private StandInServer server;
    /**
     * One slot shared by handler and Listener, so each test waits for one request at a time.
     */
    private final Object[] reply = new Object[1];

    @Before
    public void setUp() throws Exception {
        server = new StandInServer().start(0);
        Power.Url.setUSER_ROOT(server.base());
        Power.Url.setUSER_DO_ROOT(server.base());
        Power.Url.setPUSH_MOB_ROOT(server.base());
        // Volley needs VolleyBox initialized before any request in the tests is built.
        VolleyBox.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A null payload is stored as "null" so await can tell a delivered null from no reply
            // yet.
            reply[0] = msg.obj == null ? "null" : msg.obj;
        }
    };

    private Object await() throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 s.
        for (int i = 0; i < 500 && reply[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Object r = reply[0];
        reply[0] = null;
        return r;
    }

    private String post(String url, Map<String, String> fields) throws InterruptedException {
        Map<String, String> target = new HashMap<>();
        target.put("url", url);
        // The target map carries the URL; the reply comes back through handler and post turns it
        // into a string.
        new HttpSyncPostUtil(handler, 1).execute(target, fields);
        return String.valueOf(await());
    }

    /**
     * Success and failure both land in reply, so a test tells them apart by type.
     */
    private class Listener<T> extends OneResponse<T> {
        @Override
        public void onResponse(T response) {
            reply[0] = response;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            reply[0] = error;
        }
    }

    @Test
    public void signedCodeRequestSendsACodeAndLoginParsesTheAccount() throws Exception {
        Map<String, String> ask = new HashMap<>();
        ask.put("email_phone", "a@b.cd");
        ask.put("type", "0");
        // A request without a sign answers status "1" with an encrypted sign key.
        GsonResultBean<String> first = new Gson().fromJson(post(Power.Url.API_USER_VFCODE_URL, ask),
                new TypeToken<GsonResultBean<String>>() {}.getType());
        assertEquals("1", first.getStatus());
        String signKey = AESUtil.decryptDataweb(first.getData());
        Map<String, String> signed = new HashMap<>();
        // The signed request is the plain parameter string with the decrypted signKey,
        // RSA-encrypted; it makes the server store a six-character code.
        signed.put("sign", RSAUtils.Encrypt("platform=ANDROID&type=0&email_phone=a@b.cd&lang=en&appkey=k&signKey=" + signKey));
        assertEquals("0", new Gson().fromJson(post(Power.Url.API_USER_VFCODE_URL, signed), GsonResultBean.class).getStatus());
        assertEquals(6, server.codes.get("a@b.cd").length());

        StandInServer.User user = new StandInServer.User();
        user.id = 7;
        user.email = "a@b.cd";
        user.pwd = "secret1";
        server.users.put("a@b.cd", user);
        Map<String, String> login = new HashMap<>();
        login.put("name", "a@b.cd");
        // The wrong password is encrypted the same way as the real one and is refused with "-2".
        login.put("pwd", AESUtil.encryptDataweb("wrong"));
        GsonResultBean<UserInfo> refused = new Gson().fromJson(post(Power.Url.API_USER_LOGIN_URL, login),
                new TypeToken<GsonResultBean<UserInfo>>() {}.getType());
        assertEquals("-2", refused.getStatus());
        login.put("pwd", AESUtil.encryptDataweb("secret1"));
        GsonResultBean<UserInfo> ok = new Gson().fromJson(post(Power.Url.API_USER_LOGIN_URL, login),
                new TypeToken<GsonResultBean<UserInfo>>() {}.getType());
        assertEquals("0", ok.getStatus());
        assertEquals(7, ok.getData().getId());
        assertEquals("secret1", AESUtil.decryptDataweb(ok.getData().getPwd()));
        // The token returned at login is the one the server stored on the user.
        assertEquals(ok.getData().getToken(), user.token);
    }

    @Test
    public void volleyPostAndGetReachTheirListenersParsed() throws Exception {
        new BannerNet(new Listener<BannerArray>());
        BannerArray banners = (BannerArray) await();
        assertEquals("0", banners.status);
        assertTrue(banners.onMates().isEmpty());

        // onBegin sends the GET; the same Listener type serves as both success and error listener.
        new BaseGetNet<Force>(Power.Url.FORCE, Force.class, BodyBox.CHARSET_UTF8, new Listener<Force>(), new Listener<Force>()).onBegin();
        Force force = (Force) await();
        assertEquals("200", force.status);
        assertEquals(Integer.valueOf(0), force.ver);
    }

    @Test
    public void uploadRetryBuildsTheSameBody() throws Exception {
        Map<String, String> fields = new HashMap<>();
        fields.put("uid", "7");
        MultiRequest<Force> upload = new MultiRequest<>(server.base(), Force.class, fields, new byte[]{1, 2, 3}, "a.jpg", null, null);
        // Building the body twice gives the same length, as a retry would need.
        assertEquals(upload.getBody().length, upload.getBody().length);
    }

    @Test
    public void volleyRequestWithoutServerReachesTheErrorListener() throws Exception {
        // With the server stopped the request cannot connect, so the error listener fires.
        server.stop();
        new BannerNet(new Listener<BannerArray>());
        assertTrue(await() instanceof VolleyError);
    }

    @Test
    public void jsonPostVersionCheckAnswersEachDevice() throws Exception {
        CameraMate mate = new CameraMate("DID-1", "pw", "cam", "01");
        // The JSON post's answer comes back through handler as text and is parsed below.
        UpdateCheckUtil.checkVersionHttp(mate, "1.0", handler, "GKW", 1);
        VersionArray versions = new Gson().fromJson(String.valueOf(await()), VersionArray.class);
        assertEquals(200, versions.status);
        assertEquals("DID-1", versions.getData().get(0).getDid());
        assertEquals("0", versions.getData().get(0).getVersion());
    }

    @Test
    public void aesRoundTripAndUrlDecryptRefusesPlainText() {
        String enc = AESUtil.encryptDataweb("did-123");
        assertNotNull(enc);
        assertEquals("did-123", AESUtil.decryptDataweb(enc));
        // decryptData turns plain text into "", while decryptDataUrl below throws
        // IllegalArgumentException.
        assertEquals("", AESUtil.decryptData("not encrypted"));
        try {
            AESUtil.decryptDataUrl("http://plain.example");
            // Reached only if decryptDataUrl accepted the plain URL.
            throw new AssertionError("plain text accepted as a root");
        } catch (IllegalArgumentException expected) {
        }
    }
}
