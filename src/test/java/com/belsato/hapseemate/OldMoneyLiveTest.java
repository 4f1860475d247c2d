/*
 * Smoke-tests the older wallet, subscription and live broadcast pages under Robolectric: each page
 * is built, a control is clicked and the result is read from its title, its toasts, whether it is
 * finishing or its requested orientation.
 */
package com.belsato.hapseemate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.widget.TextView;

import com.belsato.hapseemate.alilivingstreaming.ZhiboPushPlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The older wallet and subscription pages, and the live broadcast's push and play pages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OldMoneyLiveTest {

    /**
     * The wallet's withdraw row must start GetMoneyActivity, which is then built from that very
     * intent and checked by its title.
     */
    @Test
    public void walletOpensWithdraw() {
        MoneyActivity wallet = Robolectric.buildActivity(MoneyActivity.class).setup().get();
        assertEquals("钱包", ((TextView) wallet.findViewById(R.id.tv_title)).getText().toString());
        wallet.findViewById(R.id.rl_get_money).performClick();
        Intent next = shadowOf(wallet).getNextStartedActivity();
        GetMoneyActivity withdraw = Robolectric.buildActivity(GetMoneyActivity.class, next).setup().get();
        assertEquals("提现", ((TextView) withdraw.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void subscriptionPageOpens() {
        DingYueActivity page = Robolectric.buildActivity(DingYueActivity.class).setup().get();
        assertEquals("我的订阅", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("DingYueActivity执行", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Pressing tv_zhubo toasts the connection error with code -1, and back in the default portrait
     * layout closes the page.
     */
    @Test
    public void pushWithoutTheEngineReportsTheConnectionError() {
        ZhiboPushPlayActivity push = Robolectric.buildActivity(ZhiboPushPlayActivity.class).setup().get();
        push.findViewById(R.id.tv_zhubo).performClick();
        assertTrue(ShadowToast.showedToast("Live stream connection error-->-1"));
        back(push);
        assertTrue(push.isFinishing()); // in portrait back leaves
    }

    /**
     * With the land qualifier, back turns the page to sensor portrait instead of closing it.
     */
    @Test
    @Config(qualifiers = "land")
    public void pushPageBackInLandscapeTurnsToPortrait() {
        ZhiboPushPlayActivity push = Robolectric.buildActivity(ZhiboPushPlayActivity.class).setup().get();
        back(push);
        assertFalse(push.isFinishing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, push.getRequestedOrientation());
    }

    /**
     * Sends a full press, down then up, since the platform treats back as pressed on the key's
     * release after its press.
     */
    private static void back(android.app.Activity page) {
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * The like counter goes to 1 once and a second press only toasts; follow toggles between two
     * toasts; the right title button asks for sensor landscape.
     */
    @Test
    public void playPageLikesOnceFollowsAndTurns() {
        ZhiboPlayActivity play = Robolectric.buildActivity(ZhiboPlayActivity.class).setup().get();
        TextView likes = play.findViewById(R.id.tv_zan_number);
        likes.performClick();
        assertEquals("1", likes.getText().toString());
        likes.performClick();
        assertEquals("已经点赞过了", ShadowToast.getTextOfLatestToast());
        play.findViewById(R.id.tv_guanzhu).performClick();
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        play.findViewById(R.id.tv_guanzhu).performClick();
        assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
        play.findViewById(R.id.ibtn_right).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, play.getRequestedOrientation());
    }
}
