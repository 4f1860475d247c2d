/*
 * Builds the order-confirmation screen from the items passed in the launching intent, recomputes
 * the order total from them, and opens ZhifuActivity for payment when the submit view is tapped.
 * onCreate reads the extras and classifies the items into extraCommon before calling initViews and
 * then refreshContent, which writes into the views initViews looks up. The delivery address comes
 * from MainActivity.recordItems, first from its default entry and then from a bottom popup list,
 * and the chosen id is kept in the static addressId. While that popup shows, a key press closes it
 * instead of reaching the activity.
 */
package com.belsato.hapseemate;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belsato.hapseemate.adapter.AddressAdapter;
import com.belsato.hapseemate.adapter.OrderProductAdapter;
import com.belsato.hapseemate.device.AddressItem;
import com.belsato.hapseemate.device.OrderItem;
import com.belsato.hapseemate.commutil.DensityUtils;
import com.belsato.hapseemate.wxapi.WXPayEntryActivity;

import java.util.ArrayList;
import java.util.List;

public class OrderTiJiaoActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView titleView;
    private TextView totalPriceView;
    private ListView productListView;
    /**
     * Public and static, so other classes can read it after this activity is gone; each onCreate
     * replaces it with the "select_list" extra, which is null when that extra is absent.
     */
    public static List<OrderItem> selectList = new ArrayList<OrderItem>();
    private TextView nameAndPhoneView;
    private TextView addressView;
    /**
     * Id of the address chosen for the order, static like selectList; -1 until loadDefaultAddress
     * finds a default entry or the user picks one in the popup.
     */
    public static int addressId = -1;
    public double totalPrice;
    private LinearLayout maskLayout;
    private RelativeLayout addressPopupView;
    private PopupWindow addressPopup;
    private AddressAdapter addressAdapter;
    private TextView submitView;
    private OrderProductAdapter productAdapter;
    /**
     * Marks which item types the order holds and is sent to the payment screen as "extracommonp";
     * it stays "0" when the list is empty or no item has type "0" or "1".
     */
    private String extraCommon = "0";
    private LinearLayout addAddressLayout;
    /**
     * orderNo and orderId fall back to "0" when the launching intent carries none, so the payment
     * intent never gets null for them.
     */
    private String orderNo = "0";
    private String orderId = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_ti_jiao);
        Intent intent = getIntent();
        if (intent != null){
            Bundle bundle = intent.getExtras();
            selectList = (List<OrderItem>) bundle.getSerializable("select_list");
            totalPrice = bundle.getDouble("total_price", 0.0);
            orderNo = bundle.getString("order_no");
            orderId = bundle.getString("order_id");
            if (orderNo == null){
                orderNo = "0";
            }
            if (orderId == null){
                orderId = "0";
            }
        }
        // The total is rebuilt from the items, so the value read from "total_price" above is
        // replaced, and items of other types add nothing. Example: a type "0" item at price 12.5
        // with quantity "2" adds 25.0, and a type "1" item at 8.0 with alternate quantity "3" adds
        // 24.0, giving 49.0 and extraCommon "-1".
        totalPrice = 0;
        if (selectList != null && selectList.size() > 0){
            boolean hasCommon = false;
            boolean hasTimeLimited = false;
            for (OrderItem item : selectList){
                if ("0".equals(item.getType())){
                    // Quantities are strings; Integer.parseInt throws NumberFormatException if one
                    // is not a whole number, and onCreate then ends before the views are set up.
                    totalPrice += item.getPrice() * Integer.parseInt(item.getQuantity());
                    hasCommon = true;
                }else if ("1".equals(item.getType())){
                    // Type "1" items are priced by their alternate quantity rather than by
                    // getQuantity.
                    totalPrice += item.getPrice() * Integer.parseInt(item.getAltQuantity());
                    hasTimeLimited = true;
                }
            }
            // "-1": both item types, "0": only type "0", "1": only type "1"
            if (hasCommon && hasTimeLimited){
                extraCommon = "-1";
            }else if (hasCommon && !hasTimeLimited){
                extraCommon = "0";
            }else if (!hasCommon && hasTimeLimited){
                extraCommon = "1";
            }
        }
        initViews();
        refreshContent();
    }
    /**
     * The total is shown as its raw double, so a sum of 49.0 appears as "合计：￥49.0".
     */
    private void refreshContent(){
        loadDefaultAddress();
        totalPriceView.setText("合计：￥"+totalPrice);
        productAdapter = new OrderProductAdapter(this, selectList);
        productListView.setAdapter(productAdapter);
    }
    private void initViews(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("填写订单");
        nameAndPhoneView = (TextView) findViewById(R.id.tv__name_phone);
        addressView = (TextView) findViewById(R.id.tv_shouhuo_address);
        totalPriceView = (TextView) findViewById(R.id.tv_total_price);
        submitView = (TextView) findViewById(R.id.tv_order_tijiao);
        submitView.setOnClickListener(this);
        productListView = (ListView) findViewById(R.id.ls_order_ti_jiao);
        maskLayout = (LinearLayout) findViewById(R.id.ll_mask);
        addAddressLayout = (LinearLayout) findViewById(R.id.ll_add_address);
        addAddressLayout.setOnClickListener(this);
        // The popup content is inflated once here and reused by every showAddressPopup call.
        addressPopupView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.popwindow_address, null);
        addressPopup = new PopupWindow(addressPopupView,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Shows the entry whose isDefault() returns 0 with the "[默认]" prefix; if several match, the
     * last one in MainActivity.recordItems wins, and if none does, the views and addressId keep
     * their earlier values.
     */
    public void loadDefaultAddress(){
        for (AddressItem item : MainActivity.recordItems){
            if (item.isDefault() == 0){
                addressId = item.getId();
                nameAndPhoneView.setText(item.getName() +"   "+item.getPhone());
                addressView.setText("[默认]" + item.getAddress());
            }
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_order_tijiao:
                // The shared payment result code goes back to 0 each time a new payment screen is
                // opened.
                WXPayEntryActivity.payResultCode = 0;
                Intent intent = new Intent(OrderTiJiaoActivity.this, ZhifuActivity.class);
                intent.putExtra("total_price", totalPrice);
                // Only the first item's product name is sent, so selectList must hold at least one
                // item when submit is tapped.
                intent.putExtra("product", selectList.get(0).getProductName());
                intent.putExtra("extracommonp", extraCommon);
                intent.putExtra("order_no", orderNo);
                intent.putExtra("order_id", orderId);
                startActivity(intent);
                break;
            case R.id.ll_add_address:
                // A tap while the popup is already open does nothing.
                if (!addressPopup.isShowing()){
                    showAddressPopup();
                }
                break;
        }
    }
    /**
     * Shows the mask and the address popup at the bottom of the window; the cancel button and a
     * pick from the list each hide the mask and dismiss the popup.
     */
    public void showAddressPopup(){
        maskLayout.setVisibility(View.VISIBLE);
        addressPopup.setBackgroundDrawable(new BitmapDrawable());//设置PopupWindow弹出窗体的背景
        ImageButton cancleBtn = (ImageButton) addressPopupView.findViewById(R.id.ibtn_cancle);
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maskLayout.setVisibility(View.GONE);
                if (addressPopup.isShowing()){
                    addressPopup.dismiss();
                }
            }
        });
        ListView addressListView = (ListView) addressPopupView.findViewById(R.id.ls_address);
        // The adapter is made once and kept; a selection stores the picked id in addressId and
        // writes its two strings into the name and address views.
        if (addressAdapter == null){
            addressAdapter = new AddressAdapter(this, MainActivity.recordItems) {
                @Override
                protected void onAddressSelected(String name, String pho, int id) {
                    addressId = id;
                    maskLayout.setVisibility(View.GONE);
                    addressPopup.dismiss();
                    nameAndPhoneView.setText(name);
                    addressView.setText(pho);
                }
            };
        }
        addressListView.setAdapter(addressAdapter);
        //设置外部可点击
        addressPopup.setFocusable(false);
        //添加弹出、弹入的动画
        addressPopup.setAnimationStyle(R.style.PopupAnimation);
        addressPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.RIGHT, 0, DensityUtils.getBottomOffset(this));

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The popup is not focusable, so key events reach the activity; while it shows, any key
        // dismisses it with the mask and is consumed, so back does not finish the activity.
        if (addressPopup != null && addressPopup.isShowing()){
            addressPopup.dismiss();
            maskLayout.setVisibility(View.GONE);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
