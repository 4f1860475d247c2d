/*
 * Checks the privacy consent dialog that LoginAC shows while p_protect is false. openLogin resets
 * that flag, builds the screen, drains the main looper and asserts the dialog is up. One test
 * follows the two links in the dialog text and then agrees. The other disagrees under a
 * SecurityManager that turns System.exit into an exception and records its status. Each test
 * removes the sticky consent event it leaves on the default EventBus, so later tests start without
 * it.
 */
package com.belsato.hapseemate.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.belsato.hapseemate.R;
import com.belsato.own.app.Opera;
import com.belsato.own.box.PreferBox;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

/** The privacy consent on first open: its pages, agree goes on, disagree ends the app. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {

    private static LoginAC openLogin() {
        // Clearing the stored consent makes the dialog appear. The looper drain lets it show
        // before the check.
        PreferBox.putBoolean("p_protect", false);
        LoginAC login = Robolectric.buildActivity(LoginAC.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return login;
    }

    private static String openLink(TextView text, String phrase) {
        Spanned spanned = (Spanned) text.getText();
        // Finds the span over the phrase's first character and clicks it as the view would, then
        // returns the class of the activity that started. If the phrase were absent, at would be
        // -1.
        int at = spanned.toString().indexOf(phrase);
        spanned.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(text);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void agreeStoresConsentAndTheLinksOpenTheirPages() {
        openLogin();
        Dialog consent = ShadowDialog.getLatestDialog();
        TextView text = consent.findViewById(R.id.dlProtectText);
        assertEquals(UserAgreementActivity.class.getName(), openLink(text, text.getContext().getString(R.string.dl_protect_user)));
        assertEquals(PrivacyPolicyActivity.class.getName(), openLink(text, text.getContext().getString(R.string.dl_protect_secret)));

        consent.findViewById(R.id.dlProtectSure).performClick();
        // Removes the sticky PrivacyAgree event so subscribers in later tests do not receive it.
        EventBus.getDefault().removeStickyEvent(Opera.PrivacyAgree.class);
        assertFalse(consent.isShowing());
        assertTrue(PreferBox.getBoolean("p_protect"));
        assertTrue(PreferBox.getBoolean("mob_init"));
    }

    @Test
    public void disagreeEndsTheApp() {
        LoginAC login = openLogin();
        // The current manager is kept so the finally block can put it back, whatever the click
        // does.
        SecurityManager before = System.getSecurityManager();
        int[] exit = {-1};
        // checkPermission is left empty so every other check passes. checkExit records the status
        // and throws, so the JVM keeps running and the test can assert on it.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            ShadowDialog.getLatestDialog().findViewById(R.id.dlProtectNo).performClick();
        } finally {
            // Restores the earlier manager and drops the sticky PrivacyUnAgree event, even if the
            // click throws.
            System.setSecurityManager(before);
            EventBus.getDefault().removeStickyEvent(Opera.PrivacyUnAgree.class);
        }
        assertTrue(login.isFinishing());
        // The status seen by the stubbed checkExit; -1 would mean exit was never requested.
        assertEquals(0, exit[0]);
        assertFalse(PreferBox.getBoolean("p_protect"));
    }
}
