package com.belsato.hapseemate.ac;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.belsato.hapseemate.R;
import com.belsato.own.app.Power;
import com.belsato.own.box.PreferBox;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.p2p.pppp_api.PPCS_APIs;

import org.junit.After;
import org.junit.Before;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import camera.standin.StandInCamera;
import server.StandInServer;

/** Base of the tests against the stand-ins: the server as the app's user, version and push server, the privacy consent given; a camera where a test starts one. */
public abstract class ServerCase {
    protected StandInServer server;
    protected StandInCamera camera;
    private String cameraDid;
    private String userRoot;
    private String doRoot;
    private String pushRoot;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer().start(0);
        userRoot = Power.Url.getUSER_ROOT();
        doRoot = Power.Url.getUSER_DO_ROOT();
        Power.Url.setUSER_ROOT(server.base());
        Power.Url.setUSER_DO_ROOT(server.base());
        pushRoot = Power.Url.getPUSH_MOB_ROOT();
        Power.Url.setPUSH_MOB_ROOT(server.base());
        PreferBox.putBoolean("p_protect", true);
    }

    @After
    public void stopServer() throws Exception {
        Power.Url.setUSER_ROOT(userRoot);
        Power.Url.setUSER_DO_ROOT(doRoot);
        Power.Url.setPUSH_MOB_ROOT(pushRoot);
        server.stop();
        if (camera == null) return;
        IpCamManager.getInstance().disConnect(cameraDid);
        IpCamManager.getInstance().removeApi(cameraDid);
        System.clearProperty(PPCS_APIs.SERVER_PROPERTY);
        camera.stop();
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        RealACTest.await("the app's answer", done);
    }

    /** An account on the stand-in server, as registration leaves it. */
    protected StandInServer.User addUser(int id, String account, String pwd) {
        StandInServer.User user = new StandInServer.User();
        user.id = id;
        if (account.contains("@")) user.email = account; else user.phone = account;
        user.pwd = pwd;
        server.users.put(account, user);
        return user;
    }

    /** Waits for done while the main looper's clock runs on, for screens that poll with delayed messages. */
    public static void awaitTicking(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    /** An account the app is signed in to, as login leaves it: its token is the one the app sends. */
    protected StandInServer.User signIn(int id, String email) {
        StandInServer.User user = addUser(id, email, "abc12345");
        user.token = email + "-token";
        PreferBox.putString("token", user.token);
        return user;
    }

    /** The stand-in camera with one device, where the app's P2P transport looks for it; its session is dropped after the test. */
    protected void startCamera(String did, String pwd) throws Exception {
        camera = new StandInCamera(0).addDevice(did, pwd).start();
        cameraDid = did;
        System.setProperty(PPCS_APIs.SERVER_PROPERTY, camera.address());
    }

    protected static void click(Activity ac, int id) {
        ac.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity ac, int id, String text) {
        ((EditText) ac.findViewById(id)).setText(text);
    }

    /** Asks the server for a code for account from the register form in ac and types the code it sent. */
    protected void typeSentCode(Activity ac, String account) throws Exception {
        type(ac, R.id.fmRegisterAccount, account);
        click(ac, R.id.fmRegisterTime);
        String counting = ac.getString(R.string.fm_register_time, "60");
        await(() -> counting.equals(((TextView) ac.findViewById(R.id.fmRegisterTime)).getText().toString()));
        type(ac, R.id.fmRegisterCode, server.codes.get(account));
    }
}
