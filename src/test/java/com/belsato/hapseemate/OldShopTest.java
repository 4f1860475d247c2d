/*
 * Drives the older shop, notice and live-host sign-up screens through Robolectric, chaining
 * screens by building each activity from the intent the previous one started. The tests that need
 * network data start a StandInServer on port 0 and publish its base() under the system property
 * hapseemate.server before any activity is built. They clear that property and stop the server in
 * finally, so a failing assertion still leaves nothing for later tests. The static helpers next
 * and waitFor are also called from other test classes, so changing their behaviour affects those
 * tests too.
 */
package com.belsato.hapseemate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belsato.hapseemate.commutil.CommonUtil;
import com.belsato.hapseemate.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import server.StandInServer;

/** The older shop: the cart from the stand-in server, checked out into an order whose payment stays unpaid. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OldShopTest {

    @Test
    public void cartCheckoutEndsUnpaid() throws Exception {
        // start(0) is called before the property is set because base() is only known once the
        // server is running.
        StandInServer server = new StandInServer().start(0);
        System.setProperty("hapseemate.server", server.base());
        try {
            StandInServer.User user = new StandInServer.User();
            // The token "tk1" links the three pieces of setup: the user record, the cart stored
            // under the same key, and the value saved as "token" through CommonUtil for the app to
            // send.
            user.token = "tk1";
            server.users.put("u@mail.example.com", user);
            StandInServer.CartLine line = new StandInServer.CartLine();
            line.cartId = 5;
            line.type = "1";
            line.name = "Camera";
            // The expected totals follow from these two fields: 9.5 × 2 = 19, shown as "19.00" on
            // the cart page and as "19.0" on the order page.
            line.price = 9.5;
            line.quantity = 2;
            server.carts.put("tk1", new java.util.ArrayList<>(java.util.List.of(line)));
            Application app = org.robolectric.RuntimeEnvironment.getApplication();
            CommonUtil.saveValue(app, "token", "tk1");

            ShopCareActivity cart = Robolectric.buildActivity(ShopCareActivity.class).setup().get();
            ListView rows = cart.findViewById(R.id.ls_shop_care);
            // The cart rows arrive asynchronously, so the test polls until the adapter holds the
            // single server line before touching the checkboxes.
            waitFor(() -> rows.getAdapter().getCount() == 1);
            ((CheckBox) cart.findViewById(R.id.cb_select_all)).setChecked(true);
            assertEquals("合计: 19.00", ((TextView) cart.findViewById(R.id.tv_total_price)).getText().toString());
            // Checkout only records a start request; next(cart) takes that intent so its extras
            // reach the order page.
            cart.findViewById(R.id.tv_jie_suan).performClick();

            OrderTiJiaoActivity order = Robolectric.buildActivity(OrderTiJiaoActivity.class, next(cart)).setup().get();
            assertEquals("合计：￥19.0", ((TextView) order.findViewById(R.id.tv_total_price)).getText().toString());
            order.findViewById(R.id.tv_order_tijiao).performClick();

            ZhifuActivity pay = Robolectric.buildActivity(ZhifuActivity.class, next(order)).setup().get();
            // The old payment button sets its state text asynchronously, so the test waits for any
            // text before comparing it with the old_unpaid string.
            pay.findViewById(R.id.old_pay).performClick();
            TextView state = pay.findViewById(R.id.old_pay_state);
            waitFor(() -> state.getText().length() > 0);
            assertEquals(pay.getString(R.string.old_unpaid), state.getText().toString());
            // WXPayEntryActivity.payResultCode is a static field, so this reads whatever value was
            // last stored there.
            assertEquals(-1, WXPayEntryActivity.payResultCode);
        } finally {
            System.clearProperty("hapseemate.server");
            server.stop();
        }
    }

    /**
     * The address form is checked one field at a time: phone first, then name, then place. Each
     * press of OK is expected to toast about the first field that is still missing.
     */
    @Test
    public void addressWithoutPhoneNameOrPlaceRefused() {
        AddAddressActivity page = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
        // The add-host menu item is pressed before the first OK, so the refusals are checked with
        // that mode in effect.
        shadowOf(page).clickMenuItem(R.id.action_add_host);
        shadowOf(page).clickMenuItem(R.id.action_ok);
        assertEquals(page.getString(R.string.phone_rule), ShadowToast.getTextOfLatestToast());
        ((EditText) page.findViewById(R.id.et_phone_number)).setText("13800138000");
        shadowOf(page).clickMenuItem(R.id.action_ok);
        assertEquals(page.getString(R.string.address_name_empt), ShadowToast.getTextOfLatestToast());
        ((EditText) page.findViewById(R.id.et_name)).setText("Li");
        shadowOf(page).clickMenuItem(R.id.action_ok);
        assertEquals(page.getString(R.string.address_empt), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cloudNoticesOfTheChosenDayListed() throws Exception {
        StandInServer server = new StandInServer().start(0);
        System.setProperty("hapseemate.server", server.base());
        try {
            StandInServer.Notice notice = new StandInServer.Notice();
            notice.did = "NOTE-1";
            notice.day = "2026-12-01";
            notice.time = "08:30";
            notice.number = "13800138000";
            server.notices.add(notice);
            // The "_did" extra matches the notice's did, so the server notice belongs to the
            // device this page opens for.
            YunNotifyActivity page = Robolectric.buildActivity(YunNotifyActivity.class,
                    new Intent().putExtra("_did", "NOTE-1")).setup().get();
            page.onDaySelected(null, "2026-12-01-1");
            // The list is taken as the root view of the first fragment, so this cast depends on
            // that fragment's root being a ListView.
            ListView rows = (ListView) page.getSupportFragmentManager().getFragments().get(0).getView();
            waitFor(() -> rows.getAdapter().getCount() == 1);
            // The phone number is checked through the item's toString(), so this depends on that
            // text including the number field.
            assertTrue(rows.getAdapter().getItem(0).toString().contains("13800138000"));
        } finally {
            System.clearProperty("hapseemate.server");
            server.stop();
        }
    }

    /**
     * After each click the main looper is idled so the page switch takes effect and
     * currentFragment points to the next page. After the third page, the activity is expected to
     * finish.
     */
    @Test
    public void liveHostSignUpPagesEndTheRegistration() {
        ZhiboRegisterActivity page = Robolectric.buildActivity(ZhiboRegisterActivity.class).setup().get();
        for (int step = 0; step < 3; step++) {
            page.currentFragment.getView().performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(page.isFinishing());
    }

    /**
     * getNextStartedActivity removes the intent from the shadow's queue, so each call returns a
     * different start. A null fails here rather than as an error inside buildActivity.
     */
    static Intent next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue(intent != null);
        return intent;
    }

    /**
     * Checks the condition before each 10 ms sleep and stops after at most 1000 rounds, about ten
     * seconds. Each round idles the main looper so results posted from worker threads get
     * delivered. The final assert turns a timeout into a test failure.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
