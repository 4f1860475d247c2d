package com.belsato.hapseemate.ac;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.belsato.hapseemate.R;
import com.belsato.own.app.Power;
import com.belsato.own.box.PreferBox;

import org.junit.After;
import org.junit.Before;

import java.util.function.BooleanSupplier;

import server.StandInServer;

/** Base of the account tests: the stand-in server as the app's user and version server, the privacy consent given. */
public abstract class ServerCase {
    protected StandInServer server;
    private String userRoot;
    private String doRoot;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer().start(0);
        userRoot = Power.Url.getUSER_ROOT();
        doRoot = Power.Url.getUSER_DO_ROOT();
        Power.Url.setUSER_ROOT(server.base());
        Power.Url.setUSER_DO_ROOT(server.base());
        PreferBox.putBoolean("p_protect", true);
    }

    @After
    public void stopServer() {
        Power.Url.setUSER_ROOT(userRoot);
        Power.Url.setUSER_DO_ROOT(doRoot);
        server.stop();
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
