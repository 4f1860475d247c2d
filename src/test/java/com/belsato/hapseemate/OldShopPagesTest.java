/*
 * Each test runs the older shop pages against a StandInServer on a free port. The app finds that
 * server through the "hapseemate.server" system property. A user with token "tk1" is registered,
 * and the same token is saved in app storage, so the pages' requests act on that user's carts and
 * receipts. Tests fill the server's collections, build an activity, and poll with waitFor until
 * background loads reach the views. They then click and check the server maps. stopShop clears the
 * property and static state, because static fields outlive a single Robolectric test.
 */
package com.belsato.hapseemate;

import static com.belsato.hapseemate.OldShopTest.next;
import static com.belsato.hapseemate.OldShopTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.belsato.hapseemate.commutil.CommonUtil;
import com.belsato.hapseemate.device.DeviceInfo;
import com.belsato.hapseemate.device.HostDevice;
import com.belsato.hapseemate.registry.DeviceRegistry;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.StandInServer;

/** The older shop's pages against the stand-in server: product, service, cart edit, addresses, manual. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OldShopPagesTest {

    /**
     * New for each test; its maps are both the data the pages load and the place where their
     * writes land.
     */
    private StandInServer server;

    @Before
    public void startShop() throws Exception {
        // Port 0 lets the system pick a free port, and base() returns the matching address.
        server = new StandInServer().start(0);
        System.setProperty("hapseemate.server", server.base());
        StandInServer.User user = new StandInServer.User();
        user.token = "tk1";
        server.users.put("u@mail.example.com", user);
        // Saved under "token" to match the registered user, so the pages' requests reach that
        // user's cart and receipts.
        CommonUtil.saveValue(RuntimeEnvironment.getApplication(), "token", "tk1");
    }

    @After
    public void stopShop() {
        System.clearProperty("hapseemate.server");
        server.stop();
        // The service test sets the static phone; resetting it keeps other tests from seeing a
        // phone.
        CommonUtil.phone = "";
        // Static lists filled by the service test are emptied so that later tests start without
        // devices.
        MainActivity.deviceList.clear();
        DeviceRegistry.devices.clear();
    }

    /**
     * Adds an image record and returns it; owner 7 with type "5" gives the url "img/7-5.png".
     */
    private StandInServer.Image image(List<StandInServer.Image> into, int owner, String type) {
        StandInServer.Image image = new StandInServer.Image();
        image.owner = owner;
        image.type = type;
        image.url = "img/" + owner + "-" + type + ".png";
        into.add(image);
        return image;
    }

    private List<StandInServer.CartLine> cart() {
        // Locks the server while reading its cart map, since the server's threads change carts
        // while the test polls; the result is null until the first line is added.
        synchronized (server) {
            return server.carts.get("tk1");
        }
    }

    @Test
    public void productPageAddsToCartWithinStockAndBuys() throws Exception {
        StandInServer.Product product = new StandInServer.Product();
        product.productId = 7;
        product.name = "Lamp";
        product.no = "L-7";
        product.price = 12.5;
        // Stock 2 caps how many the page lets the user pick.
        product.stock = 2;
        product.infoJson = "{\"brand\":\"Acme\"}";
        server.products.put(7, product);
        // Images of two types: the load counts as done only when the banner has an adapter and the
        // detail list holds one image, so each type feeds a different view.
        image(server.productImages, 7, "5");
        image(server.productImages, 7, "6");
        ActivityController<ProductDetailsActivity> controller = Robolectric.buildActivity(ProductDetailsActivity.class,
                new Intent().putExtra("pid", 7)).setup();
        ProductDetailsActivity page = controller.get();
        ViewPager banner = (ViewPager) ((ViewGroup) page.findViewById(R.id.sib_banner)).getChildAt(0);
        ListView details = page.findViewById(R.id.ls_image);
        waitFor(() -> "Acme".equals(((TextView) page.findViewById(R.id.tv_brand)).getText().toString())
                && banner.getAdapter() != null && details.getAdapter().getCount() == 1);

        // Quantity starts at 1: the first click raises it to 2, and the second is refused at stock
        // 2 with the product_left_no toast.
        page.findViewById(R.id.ibtn_add).performClick();
        page.findViewById(R.id.ibtn_add).performClick();
        assertEquals(page.getString(R.string.product_left_no), ShadowToast.getTextOfLatestToast());
        assertEquals("2", ((TextView) page.findViewById(R.id.tv_buy_number)).getText().toString());
        page.findViewById(R.id.tv_add_to_shop_car).performClick();
        waitFor(() -> cart() != null);
        // The cart line carries the chosen quantity and the product's name.
        assertEquals(2, cart().get(0).quantity);
        assertEquals("Lamp", cart().get(0).name);

        page.findViewById(R.id.tv_immediately_buy).performClick();
        // Buying now passes 2 × 12.5 = 25.0 as total_price to the next screen.
        assertEquals(25.0, next(page).getDoubleExtra("total_price", 0), 0.001);
        // Destroying the controller ends the page before the server stops.
        controller.destroy();
    }

    @Test
    public void servicePageNeedsPhoneThenCartsTheChosenNotice() throws Exception {
        // Gson reads the unquoted JSON; transactionId "T1" matches the bean_no extra the page
        // gets.
        MainActivity.deviceList.add(new Gson().fromJson(
                "{serviceId:3,transactionId:'T1',name:'Alarm notices',description:'d'}", HostDevice.class));
        DeviceInfo camera = new DeviceInfo();
        camera.deviceId = "CAM-1";
        camera.name = "Door";
        DeviceRegistry.devices.add(camera);
        // Two options for service 3: id 31, "100", price 5, option "a"; and id 32, "50", price 8,
        // option "b".
        for (String[] o : new String[][]{{"31", "100", "5", "a"}, {"32", "50", "8", "b"}}) {
            StandInServer.ServiceItem item = new StandInServer.ServiceItem();
            item.id = Integer.parseInt(o[0]);
            item.serviceId = 3;
            item.name = o[1];
            item.price = Float.parseFloat(o[2]);
            item.option = o[3];
            server.services.add(item);
        }
        image(server.serviceImages, 3, "5");
        image(server.serviceImages, 3, "6");
        MoreServiceDetailsActivity page = Robolectric.buildActivity(MoreServiceDetailsActivity.class,
                new Intent().putExtra("id", 3).putExtra("poision", 2).putExtra("bean_no", "T1")).setup().get();
        TextView chosen = page.findViewById(R.id.tv_three_desc);
        ListView details = page.findViewById(R.id.ls_image);
        // The page starts on the first option, whose name begins with "100".
        waitFor(() -> chosen.getText().toString().startsWith("100") && details.getAdapter().getCount() == 1);

        page.findViewById(R.id.ibtn_can_use_time).performClick();
        // Picking rl_yuyin in the popup switches the second line to service_soud and the chosen
        // option to "50", which is item 32.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rl_yuyin).performClick();
        assertEquals(page.getString(R.string.service_soud), ((TextView) page.findViewById(R.id.tv_two_desc)).getText().toString());
        assertTrue(chosen.getText().toString().startsWith("50"));

        page.findViewById(R.id.tv_add_to_shop_car).performClick();
        // With no phone on record the add is refused with a toast; once the phone is set, the same
        // click succeeds.
        assertEquals(page.getString(R.string.service_no_add_phone), ShadowToast.getTextOfLatestToast());
        CommonUtil.phone = "13800138000";
        page.findViewById(R.id.tv_add_to_shop_car).performClick();
        waitFor(() -> cart() != null);
        // The service item id becomes the cart line's productId, and its price becomes the line
        // price.
        assertEquals(32, cart().get(0).productId);
        assertEquals(8.0, cart().get(0).price, 0.001);

        page.findViewById(R.id.tv_immediately_buy).performClick();
        // One item at 8 gives total_price 8.0.
        assertEquals(8.0, next(page).getDoubleExtra("total_price", 0), 0.001);
    }

    @Test
    public void voiceOnlyServiceListsItsOptions() throws Exception {
        MainActivity.deviceList.add(new Gson().fromJson(
                "{serviceId:3,transactionId:'T1',name:'Alarm notices',description:'d'}", HostDevice.class));
        StandInServer.ServiceItem item = new StandInServer.ServiceItem();
        item.id = 32;
        item.serviceId = 3;
        item.name = "50";
        item.option = "b";
        // A single option "b", so the popup lists one row.
        server.services.add(item);
        MoreServiceDetailsActivity page = Robolectric.buildActivity(MoreServiceDetailsActivity.class,
                new Intent().putExtra("id", 3).putExtra("poision", 2).putExtra("bean_no", "T1")).setup().get();
        TextView chosen = page.findViewById(R.id.tv_three_desc);
        waitFor(() -> chosen.getText().toString().startsWith("50"));
        page.findViewById(R.id.ibtn_notofy_service).performClick();
        ListView options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_pop);
        assertEquals(1, options.getAdapter().getCount());
    }

    @Test
    public void cartEditKeepsTheServerCart() throws Exception {
        // Two lines, ids 1 and 2, each with quantity 1 at price 2; computeIfAbsent creates the
        // "tk1" list on the first pass.
        for (int id = 1; id <= 2; id++) {
            StandInServer.CartLine line = new StandInServer.CartLine();
            line.cartId = id;
            line.type = "1";
            line.name = "Item " + id;
            line.price = 2;
            line.quantity = 1;
            server.carts.computeIfAbsent("tk1", k -> new java.util.ArrayList<>()).add(line);
        }
        ShopCareActivity page = Robolectric.buildActivity(ShopCareActivity.class).setup().get();
        ListView rows = page.findViewById(R.id.ls_shop_care);
        waitFor(() -> rows.getAdapter().getCount() == 2);
        ViewGroup first = (ViewGroup) rows.getAdapter().getView(0, null, rows);
        // At quantity 1 the minus click is refused: a toast, no progress dialog, and the server
        // keeps 1.
        first.findViewById(R.id.old_cart_minus).performClick();
        assertEquals("受不了了，宝贝不能再减少了", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowDialog.getLatestDialog()); // no update is sent
        assertEquals(1, cart().get(0).quantity);
        first.findViewById(R.id.old_cart_plus).performClick();
        // Plus sends an update, and the server's line reaches 2.
        waitFor(() -> cart().get(0).quantity == 2);

        ((ViewGroup) rows.getAdapter().getView(1, null, rows)).getChildAt(5).performClick();
        // Confirming the delete dialog removes the second line both from the list and from the
        // server.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        waitFor(() -> rows.getAdapter().getCount() == 1);
        assertEquals(1, cart().size());
        assertEquals("Item 1", cart().get(0).name);
    }

    @Test
    public void newAddressSavedEditedAndDeleted() throws Exception {
        AddAddressActivity page = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
        // An empty address list shows the receipt_address_is_empty toast once loading finishes.
        waitFor(() -> page.getString(R.string.receipt_address_is_empty).equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(page).clickMenuItem(R.id.action_add_host);
        // Idling for one second lets the delayed form appear before its field is used.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        EditText name = page.findViewById(R.id.et_name);
        assertTrue(name.isShown() && name.requestFocus());
        shadowOf(page).setCurrentFocus(name); // the host's record of the focused field, which Robolectric keeps apart
        name.setText("Li");
        ((EditText) page.findViewById(R.id.et_phone_number)).setText("13800138000");
        ((EditText) page.findViewById(R.id.et_address_xiangxi)).setText("No. 1 Road");
        // Confirming the region wheel without scrolling puts the default province, city and
        // county, joined, into the field.
        page.findViewById(R.id.ll_shouhuo).performClick();
        page.findViewById(R.id.tv_wheel_ok).performClick();
        assertEquals("BeijingBeijingDongcheng", ((TextView) page.findViewById(R.id.et_sheng)).getText().toString());
        shadowOf(page).clickMenuItem(R.id.action_ok);
        ListView rows = page.findViewById(R.id.lis_address);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        // The first address saved is stored with defaultFlag "1".
        JsonObject saved = server.receipts.get("tk1").get(0);
        assertEquals("Dongcheng", saved.get("county").getAsString());
        assertEquals("1", saved.get("defaultFlag").getAsString());

        ((ViewGroup) rows.getAdapter().getView(0, null, rows)).getChildAt(1).performClick();
        // Editing fills the form with the saved name.
        assertEquals("Li", name.getText().toString());
        name.setText("Wang");
        shadowOf(page).clickMenuItem(R.id.action_ok);
        waitFor(() -> page.getString(R.string.host_setting_success).equals(ShadowToast.getTextOfLatestToast()));
        // This reads the same JsonObject taken earlier, so it passes only if the server edits the
        // stored record in place.
        assertEquals("Wang", saved.get("name").getAsString());

        ((ViewGroup) rows.getAdapter().getView(0, null, rows)).getChildAt(2).performClick();
        // Confirming the delete dialog empties both the list and the server's receipts.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        waitFor(() -> rows.getAdapter().getCount() == 0);
        assertTrue(server.receipts.get("tk1").isEmpty());
    }

    @Test
    public void addressEditKeepsItsRegion() throws Exception {
        // Stored with its region and zipcode; the edit below changes only the name.
        JsonObject stored = new Gson().fromJson("{id:9,name:'Li',phone:'13800138000',province:'Guangdong',city:'Shenzhen',"
                + "county:'Futian',address:'No. 1 Road',zipcode:'518048',defaultFlag:'1'}", JsonObject.class);
        server.receipts.put("tk1", new java.util.ArrayList<>(List.of(stored)));
        AddAddressActivity page = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
        ListView rows = page.findViewById(R.id.lis_address);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        ((ViewGroup) rows.getAdapter().getView(0, null, rows)).getChildAt(1).performClick();
        EditText name = page.findViewById(R.id.et_name);
        shadowOf(page).setCurrentFocus(name);
        name.setText("Wang");
        shadowOf(page).clickMenuItem(R.id.action_ok);
        waitFor(() -> page.getString(R.string.host_setting_success).equals(ShadowToast.getTextOfLatestToast()));
        // The edited record keeps its county and zipcode after saving through the form.
        assertEquals("Futian", stored.get("county").getAsString());
        assertEquals("518048", stored.get("zipcode").getAsString());
    }

    @Test
    public void manualPageFromTheServer() {
        // Under the default locale the manual URL asks for language=2; under "zh" it asks for
        // language=1.
        assertEquals(server.base() + "/manual.php?language=2", manualAddress());
    }

    @Test
    @Config(qualifiers = "zh")
    public void manualPageInChinese() {
        assertEquals(server.base() + "/manual.php?language=1", manualAddress());
    }

    private static String manualAddress() {
        Product_Introduction page = Robolectric.buildActivity(Product_Introduction.class).setup().get();
        // The shadow WebView reports the last URL the page loaded.
        return shadowOf((android.webkit.WebView) page.findViewById(R.id.wvDirectionForUse)).getLastLoadedUrl();
    }
}
