package com.belsato.hapseemate.fm.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ac.AboutAC;
import com.belsato.hapseemate.ac.AccountAC;
import com.belsato.hapseemate.ac.HelpAndFeedback;
import com.belsato.hapseemate.ac.MainACTest;
import com.belsato.hapseemate.ac.MainBaseAC;
import com.belsato.hapseemate.ac.PushSettingAC;
import com.belsato.hapseemate.ac.SettingAC;
import com.belsato.own.app.Power;
import com.belsato.own.box.PreferBox;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** The Me tab: its entries open their pages; the push switch is kept; the About page's update check. */
@RunWith(RobolectricTestRunner.class)
public class MeFMTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = MainACTest.loggedIn();
        System.setProperty(Power.Url.SERVER, server.base());
    }

    @After
    public void tearDown() {
        System.clearProperty(Power.Url.SERVER);
        server.stop();
    }

    @Test
    public void entriesOpenTheirPages() {
        ActivityController<MainBaseAC> controller = Robolectric.buildActivity(MainBaseAC.class).setup();
        MainBaseAC ac = controller.get();
        ac.findViewById(R.id.mdBarMe).performClick();
        int[] entries = {R.id.fmMeBg, R.id.fmMeSetting, R.id.fmMePushSetting, R.id.fmMeHelp, R.id.fmMeAbout};
        Class<?>[] pages = {AccountAC.class, SettingAC.class, PushSettingAC.class, HelpAndFeedback.class, AboutAC.class};
        for (int i = 0; i < entries.length; i++) {
            ac.findViewById(entries[i]).performClick();
            assertEquals(pages[i].getName(), shadowOf(ac).getNextStartedActivity().getComponent().getClassName());
        }
        MainACTest.close(controller);
    }

    @Test
    public void pushSwitchIsKept() {
        PushSettingAC ac = Robolectric.buildActivity(PushSettingAC.class).setup().get();
        SwitchButton push = ac.findViewById(R.id.fmSettingVerticalChoose);
        push.setChecked(false);
        assertEquals(0, PreferBox.getInt("lick_setting_just", 1));
        PushSettingAC again = Robolectric.buildActivity(PushSettingAC.class).setup().get();
        assertFalse(((SwitchButton) again.findViewById(R.id.fmSettingVerticalChoose)).isChecked());
    }

    @Test
    public void updateCheckOffersANewerReleaseOrSaysLatest() throws Exception {
        AboutAC about = Robolectric.buildActivity(AboutAC.class).setup().get();
        about.findViewById(R.id.rl_use_shouce).performClick();
        String latest = about.getString(R.string.sys_info_new);
        MainACTest.await("latest", () -> ShadowToast.showedCustomToast(latest, R.id.tv_toast_mesg));

        server.storeVersion = "2.7.0";
        about.findViewById(R.id.rl_use_shouce).performClick();
        MainACTest.await("update offer", () -> MainACTest.dialogView(R.id.tv_right) != null);
    }
}
