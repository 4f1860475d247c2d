/*
 * Shows the signed-in user's shopping cart from the server and lets the user select entries,
 * change quantities, delete one or several entries, and send the selection to the order screen.
 * Every request goes through HttpTask with cartHandler and a request code (1 list, 2 single
 * delete, 3 quantity update, 4 batch delete), and the handler parses the JSON reply with Gson into
 * an ApiResponse. allItems is the one list the CartAdapter displays, mixing CartItem and
 * CartComboItem objects, and selectedItems holds the chosen ones among them. refreshTotals
 * recomputes the price, quantity, delete button and select-all box from selectedItems after each
 * selection change or deletion. A single delete depends on confirmDelete storing pendingItem and
 * pendingCartId before the case 2 reply arrives.
 */
package com.belsato.hapseemate;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.belsato.hapseemate.adapter.CartAdapter;
import com.belsato.hapseemate.adapter.ConfirmDialog;
import com.belsato.hapseemate.adapter.LoadingDialog;
import com.belsato.hapseemate.device.ApiResponse;
import com.belsato.hapseemate.device.CartData;
import com.belsato.hapseemate.device.OrderItem;
import com.belsato.hapseemate.commutil.CommonUtil;
import com.belsato.hapseemate.util.ToastUtil;
import com.belsato.hapseemate.net.HttpTask;
import com.belsato.hapseemate.listener.CartActionListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopCareActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, CartActionListener {

    private ListView cartListView;
    private CartAdapter cartAdapter;
    /**
     * Product entries of the last successful list reply; the handler replaces this reference with
     * the parsed list and also publishes it to MainActivity.
     */
    private List<CartData.CartItem> cartItems = new ArrayList();
    /**
     * Combo entries of the last successful list reply, handled the same way as cartItems.
     */
    private List<CartData.CartComboItem> comboItems = new ArrayList();
    /**
     * The adapter keeps this exact list from initViews, so it is only changed in place (clear,
     * addAll, remove); assigning a new list here would leave the adapter showing the old one.
     */
    private List<Object> allItems = new ArrayList();
    private CheckBox selectAllBox;
    /**
     * Chosen entries, filled by setItemSelected one at a time or by onCheckedChanged all at once;
     * deletions remove these same objects from allItems.
     */
    List<Object> selectedItems = new ArrayList();
    /**
     * Sum of price times quantity over selectedItems, set by refreshTotals and passed to the order
     * screen at checkout.
     */
    private double totalPrice = 0.0;
    private TextView totalPriceView;
    private TextView checkoutView;
    private TextView deleteView;
    private TextView lineView;

    /**
     * Two fixed decimals, so a total of 12.5 shows as 12.50 and 3 shows as 3.00.
     */
    private DecimalFormat priceFormat;
    /**
     * The entry whose single delete is awaiting the server; case 2 removes exactly this object
     * from allItems and selectedItems.
     */
    private Object pendingItem = null;
    /**
     * Cart id sent by the single-delete request; it is reset to 0 only after a successful delete.
     */
    private int pendingCartId = 0;// delete
    /**
     * Number of selected entries; two entries with quantities 2 and 3 give a count of 2 but
     * selectedQuantity 5.
     */
    private int selectedCount = 0;
    private int selectedQuantity = 0;

    /**
     * Created by each updateCart call and dismissed when its case 3 reply is handled.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_car);
        // Views and the adapter must exist before loadCart, because the list reply notifies
        // cartAdapter.
        initViews();
        allItems.clear();
        loadCart();
        priceFormat = new DecimalFormat("######0.00");
    }

    private void initViews() {
        cartListView = findViewById(R.id.ls_shop_care);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleView = findViewById(R.id.tv_title);
        titleView.setText("购物车");

        // The adapter holds allItems by reference, which is why the handler fills that list
        // instead of replacing it.
        cartAdapter = new CartAdapter(this, allItems);
        // Row controls in the adapter call back into confirmDelete, increaseQuantity,
        // decreaseQuantity and setItemSelected.
        cartAdapter.setCartActionListener(this);
        cartListView.setAdapter(cartAdapter);

        selectAllBox = findViewById(R.id.cb_select_all);
        selectAllBox.setOnCheckedChangeListener(this);
        totalPriceView = findViewById(R.id.tv_total_price);

        deleteView = findViewById(R.id.tv_delete);

        lineView = findViewById(R.id.tv_line);

        checkoutView = findViewById(R.id.tv_jie_suan);
        checkoutView.setOnClickListener(this);

        deleteView.setOnClickListener(this);
        // Delete stays disabled until refreshTotals sees at least one selected entry.
        deleteView.setClickable(false);
    }

    /**
     * msg.what is the request code given to HttpTask and msg.obj is the reply text; a null obj is
     * treated as a failed request and shows the system error toast.
     */
    public Handler cartHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    // Both lists are emptied first, so a reply that is null or not "0" leaves them
                    // empty.
                    cartItems.clear();
                    comboItems.clear();
                    Object obj = msg.obj;
                    if (obj != null) {
                        Log.i("order_test", "cart list is \n" + obj.toString());
                        Gson gson = new Gson();
                        // The TypeToken keeps the generic CartData type, which a plain class
                        // literal would lose when Gson builds the response.
                        ApiResponse<CartData> cartInfoResponse = gson.fromJson(obj.toString(), new TypeToken<ApiResponse<CartData>>() {
                        }.getType());
                        String code = cartInfoResponse.getCode();
                        if ("0".equals(code)) {// list
                            cartItems = cartInfoResponse.getData().getCartItems();
                            comboItems = cartInfoResponse.getData().getComboItems();
                            MainActivity.deviceItems = cartItems;
                            MainActivity.eventItems = comboItems;
                            // Products are appended before combos, so the list shows all products
                            // above all combos.
                            allItems.addAll(cartItems);
                            allItems.addAll(comboItems);
                            cartAdapter.notifyDataSetChanged();
                        } else {
                            // Each known error code maps to one toast; any other code shows
                            // nothing.
                            if ("-1".equals(code)) {
                                ToastUtil.show(ShopCareActivity.this, getString(R.string.platform_error));
                            } else if ("-2".equals(code)) {
                                ToastUtil.show(ShopCareActivity.this, getString(R.string.cart_list_is_empty));
                            } else if ("-3".equals(code)) {// token
                                ToastUtil.show(ShopCareActivity.this, getString(R.string.the_token_overdue_invalid));
                            } else if ("-4".equals(code)) {
                                ToastUtil.show(ShopCareActivity.this, getString(R.string.not_login));
                            }
                        }
                    } else {
                        ToastUtil.show(ShopCareActivity.this, getString(R.string.sys_err));
                    }
                    break;
                case 2:// delete
                    Object deleteObj = msg.obj;
                    if (deleteObj != null) {
                        Gson gson2 = new Gson();
                        ApiResponse<String> response = gson2.fromJson(deleteObj.toString(), new TypeToken<ApiResponse<String>>() {
                        }.getType());
                        String code2 = response.getCode();
                        if ("0".equals(code2)) {
                            ToastUtil.show(ShopCareActivity.this, getString(R.string.host_delete_success));
                            // Success clears the pending id, then drops the entry from the display
                            // and the selection and recomputes totals so the deleted price no
                            // longer counts.
                            pendingCartId = 0;
                            allItems.remove(pendingItem);
                            if (selectedItems.contains(pendingItem)) {
                                selectedItems.remove(pendingItem);
                            }
                            cartAdapter.notifyDataSetChanged();
                            refreshTotals();
                        } else if ("-1".equals(code2)) {
                            ToastUtil.show(ShopCareActivity.this, getString(R.string.platform_error));
                        } else if ("-2".equals(code2)) {
                            ToastUtil.show(ShopCareActivity.this, getString(R.string.delete_cart_fail));
                        }
                    } else {
                        ToastUtil.show(ShopCareActivity.this, getString(R.string.sys_err));
                    }
                    break;
                case 3:// update
                    // The loading dialog is closed before the reply is checked, so it goes away on
                    // success, on an error code and on a null reply alike.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    Object updateObj = msg.obj;
                    if (updateObj != null) {
                        Gson gson3 = new Gson();
                        ApiResponse<String> response3 = gson3.fromJson(updateObj.toString(), new TypeToken<ApiResponse<String>>() {
                        }.getType());
                        String code3 = response3.getCode();
                        // Nothing to do on success because increaseQuantity or decreaseQuantity
                        // already changed the quantity locally.
                        if ("0".equals(code3)) {
                        } else if ("-1".equals(code3)) {
                            ToastUtil.show(ShopCareActivity.this, getString(R.string.platform_error));
                        } else if ("-2".equals(code3)) {
                            ToastUtil.show(ShopCareActivity.this, getString(R.string.update_cart_faild));
                        }
                    } else {
                        ToastUtil.show(ShopCareActivity.this, getString(R.string.sys_err));
                    }
                    break;
                case 4:// delete selected
                    Object deleteObj4 = msg.obj;
                    if (deleteObj4 != null) {
                        Gson gson4 = new Gson();
                        ApiResponse<String> response4 = gson4.fromJson(deleteObj4.toString(), new TypeToken<ApiResponse<String>>() {
                        }.getType());
                        String code4 = response4.getCode();
                        if ("0".equals(code4)) {
                            ToastUtil.show(ShopCareActivity.this, getString(R.string.host_delete_success));
                            // The selected entries are removed from the display before the
                            // selection is cleared, since removeAll needs the selection contents.
                            allItems.removeAll(selectedItems);
                            selectedItems.clear();
                            cartAdapter.notifyDataSetChanged();
                            refreshTotals();
                        } else if ("-1".equals(code4)) {
                            ToastUtil.show(ShopCareActivity.this, getString(R.string.platform_error));
                        } else if ("-2".equals(code4)) {
                            ToastUtil.show(ShopCareActivity.this, getString(R.string.device_password_invalid));
                        }
                    } else {
                        ToastUtil.show(ShopCareActivity.this, getString(R.string.sys_err));
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public void loadCart() {
        // The stored token is the only parameter; the reply is handled by case 1.
        String deviceImei = CommonUtil.getPreference(this, "token");
        Map paramMap = new HashMap();
        paramMap.put("token", deviceImei);
        Map map = new HashMap();
        map.put("url", "https://www.shop.example/cart/list.html");
        new HttpTask(cartHandler, 1).execute(new Map[]{map, paramMap});
    }

    @Override
    public void confirmDelete(Object o) {
        // Stored before the dialog so the case 2 handler knows which object to remove once the
        // server confirms.
        pendingItem = o;
        if (o instanceof CartData.CartItem) {
            CartData.CartItem cartItem = (CartData.CartItem) o;
            pendingCartId = cartItem.getCartId();
        } else if (o instanceof CartData.CartComboItem) {
            CartData.CartComboItem cartComboItem = (CartData.CartComboItem) o;
            pendingCartId = cartComboItem.getCartId();
        }
        // Only a positive id leads to the confirmation dialog; otherwise a toast is shown and
        // nothing is sent.
        if (pendingCartId > 0) {
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.show(this, getText(R.string.dialog_hint).toString(), "是否删除?", getText(R.string.cancel).toString(), getText(R.string.ok).toString(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v2) {
                    dialog.dismiss();
                    Map paramMap = new HashMap();
                    // The confirm listener reads pendingCartId when it is clicked, so it sends
                    // whatever id is stored at that moment.
                    paramMap.put("cid", String.valueOf(pendingCartId));
                    Map map = new HashMap();
                    map.put("url", "http://www.shop.example/cart/delete.html");
                    new HttpTask(cartHandler, 2).execute(new Map[]{map, paramMap});
                }
            });
        } else {
            ToastUtil.show(ShopCareActivity.this, "cart id error");
        }
    }

    @Override
    public void increaseQuantity(Object o, TextView textView) {
        // Quantity 2 becomes 3 on the item, the server gets a change of +1, and the row text shows
        // 3; any entry that is not a CartItem is cast to CartComboItem.
        int quality = 0;
        if (o instanceof CartData.CartItem) {
            CartData.CartItem cartItem = (CartData.CartItem) o;
            quality = cartItem.getQuantity();
            cartItem.setQuantity(quality + 1);
            updateCart(1, cartItem.getCartId());
            quality = quality + 1;
        } else {
            CartData.CartComboItem comboItem = (CartData.CartComboItem) o;
            quality = comboItem.getQuantity();
            comboItem.setQuantity(quality + 1);
            updateCart(1, comboItem.getCartId());
            quality = quality + 1;
        }
        textView.setText(String.valueOf(quality));
        cartAdapter.notifyDataSetChanged();
    }

    @Override
    public void decreaseQuantity(Object o, TextView textView) {
        // The default of 1 is what the item gets when its quantity is already 1 or less: the entry
        // is held at 1, a toast is shown and no request is sent; quantity 3 becomes 2 with a
        // change of -1 sent.
        int quality = 1;
        if (o instanceof CartData.CartItem) {
            CartData.CartItem cartItem = (CartData.CartItem) o;
            int oleQuality = cartItem.getQuantity();
            if (oleQuality <= 1) {
                ToastUtil.show(this, "受不了了，宝贝不能再减少了");
            } else {
                quality = oleQuality - 1;
                updateCart(-1, cartItem.getCartId());
            }
            cartItem.setQuantity(quality);
        } else {
            CartData.CartComboItem comboItem = (CartData.CartComboItem) o;
            int oleQuality = comboItem.getQuantity();
            if (oleQuality <= 1) {
                ToastUtil.show(this, "受不了了，宝贝不能再减少了");
            } else {
                quality = oleQuality - 1;
                updateCart(-1, comboItem.getCartId());
            }
            comboItem.setQuantity(quality);
        }
        textView.setText(String.valueOf(quality));
        cartAdapter.notifyDataSetChanged();
    }

    /**
     * num is the change in quantity, +1 or -1 from the callers, not the new quantity; cid names
     * the cart entry.
     */
    public void updateCart(int num, int cid) {
        // The non-cancelable dialog blocks further taps until the case 3 reply dismisses it.
        loadingDialog = new LoadingDialog(ShopCareActivity.this, "Loading...", false);
        loadingDialog.show();
        Map paramMap = new HashMap();
        paramMap.put("cid", String.valueOf(cid));
        paramMap.put("num", String.valueOf(num));
        Map map = new HashMap();
        map.put("url", "http://www.shop.example/cart/update.html");
        new HttpTask(cartHandler, 3).execute(new Map[]{map, paramMap});
    }

    @Override
    public void setItemSelected(Object o, boolean selected) {
        // The selected flag on the entry drives the row checkbox in the adapter, while
        // selectedItems drives the totals; both are updated together.
        if (o instanceof CartData.CartItem) {
            CartData.CartItem cartItem = (CartData.CartItem) o;
            cartItem.setSelected(selected);
            if (selected) {
                selectedItems.add(cartItem);
            } else {
                selectedItems.remove(cartItem);
            }
        } else if (o instanceof CartData.CartComboItem) {
            CartData.CartComboItem cartItem = (CartData.CartComboItem) o;
            cartItem.setSelected(selected);
            if (selected) {
                selectedItems.add(cartItem);
            } else {
                selectedItems.remove(cartItem);
            }
        }
        cartAdapter.notifyDataSetChanged();
        refreshTotals();
    }

    public void refreshTotals() {
        // All totals are rebuilt from scratch; a product at 9.9 with quantity 2 and a combo at 20
        // with quantity 1 give total 39.8 shown as 39.80, quantity 3 and count 2.
        totalPrice = 0;
        selectedQuantity = 0;
        selectedCount = selectedItems.size();
        for (Object o : selectedItems) {
            if (o instanceof CartData.CartItem) {
                CartData.CartItem cartItem = (CartData.CartItem) o;
                totalPrice += (cartItem.getPrice() * cartItem.getQuantity());
                selectedQuantity += cartItem.getQuantity();
            } else if (o instanceof CartData.CartComboItem) {
                CartData.CartComboItem cartItem = (CartData.CartComboItem) o;
                totalPrice += (cartItem.getPrice() * cartItem.getQuantity());
                selectedQuantity += cartItem.getQuantity();
            }
        }
        checkoutView.setText("去结算(" + selectedQuantity + ")");
        totalPriceView.setText("合计: " + priceFormat.format(totalPrice));

        // With nothing selected the delete button is disabled and drawn plain with the divider
        // visible; with a selection it becomes clickable with the highlighted background.
        if (selectedCount < 1) {
            lineView.setVisibility(View.VISIBLE);
            deleteView.setClickable(false);
            deleteView.setBackgroundColor(getResources().getColor(R.color.white));
            deleteView.setTextColor(getResources().getColor(R.color.province_line_border));
        } else {
            deleteView.setClickable(true);
            lineView.setVisibility(View.GONE);
            deleteView.setBackgroundResource(R.drawable.add_shop_car_selector);
            deleteView.setTextColor(getResources().getColor(R.color.white));
        }
        // update the select-all box without triggering its listener
        selectAllBox.setOnCheckedChangeListener(null);
        // Calling setChecked with the listener attached would run onCheckedChanged, which would
        // reset the selection to all or none; the box is checked only when every entry is selected
        // and the list is not empty.
        if (selectedCount == allItems.size() && selectedCount > 0) {
            selectAllBox.setChecked(true);
        } else {
            selectAllBox.setChecked(false);
        }
        selectAllBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // An empty cart ignores the select-all box entirely.
        if (allItems.size() > 0) {
            // The selection is rebuilt to either every entry or none, and each entry's own flag is
            // set to match.
            selectedItems.clear();
            if (isChecked) {
                selectedItems.addAll(allItems);
            }
            for (Object o : allItems) {
                if (o instanceof CartData.CartItem) {
                    CartData.CartItem cartItem = (CartData.CartItem) o;
                    cartItem.setSelected(isChecked);
                } else {
                    CartData.CartComboItem cartItem = (CartData.CartComboItem) o;
                    cartItem.setSelected(isChecked);
                }
            }
            cartAdapter.notifyDataSetChanged();
            refreshTotals();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each selected entry becomes an OrderItem: combos get type "0" with the combo id,
            // products get type "1" with product, sku, spec, stock and category; numbers are sent
            // as strings and image paths are joined to the shop site root.
            case R.id.tv_jie_suan:
                if (selectedItems.size() > 0) {
                    Intent intent = new Intent(this, OrderTiJiaoActivity.class);
                    ArrayList<OrderItem> orderItems2 = new ArrayList<>();
                    for (Object o : selectedItems) {
                        if (o instanceof CartData.CartComboItem) {
                            CartData.CartComboItem cartItem = (CartData.CartComboItem) o;
                            OrderItem orderItem = new OrderItem();
                            orderItem.setItemType("0");
                            orderItem.setComboId(cartItem.getComboId());
                            orderItem.setName(cartItem.getName());
                            orderItem.setDescription(cartItem.getDescription());
                            orderItem.setComboQuantity(String.valueOf(cartItem.getQuantity()));
                            orderItem.setPrice(cartItem.getPrice());
                            orderItem.setImageUrl("http://www.shop.example/" + cartItem.getImagePath());
                            orderItems2.add(orderItem);
                        } else {
                            CartData.CartItem cartItem = (CartData.CartItem) o;
                            OrderItem orderItem = new OrderItem();
                            orderItem.setItemType("1");
                            orderItem.setProductId(cartItem.getProductId());
                            orderItem.setSkuId(cartItem.getSkuId());
                            orderItem.setName(cartItem.getName());
                            orderItem.setModel(cartItem.getModel());
                            orderItem.setDescription(cartItem.getDescription());
                            orderItem.setStock(String.valueOf(cartItem.getStock()));
                            orderItem.setSpecName(cartItem.getSpecName());
                            orderItem.setQuantity(String.valueOf(cartItem.getQuantity()));
                            orderItem.setPrice(cartItem.getPrice());
                            orderItem.setImageUrl("http://www.shop.example/" + cartItem.getImagePath());
                            orderItem.setCategory(cartItem.getCategory());
                            orderItems2.add(orderItem);
                        }
                    }
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("select_list", orderItems2);
                    // The total passed along is the one computed by the last refreshTotals, not
                    // recalculated here.
                    bundle.putDouble("total_price", totalPrice);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    ToastUtil.show(this, "请选择要结算的商品");
                }
                break;

            // The dialog appears only with a non-empty selection, so deleteSelected is reached
            // only when at least one id will be joined.
            case R.id.tv_delete:
                if (selectedItems.size() > 0) {
                    ConfirmDialog dialog = new ConfirmDialog();
                    dialog.show(this, getText(R.string.dialog_hint).toString(), "是否全部删除?", getText(R.string.cancel).toString(), getText(R.string.ok).toString(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v2) {
                            dialog.dismiss();
                            deleteSelected();
                        }
                    });
                }
                break;
        }
    }

    public void deleteSelected() {
        StringBuffer buffer = new StringBuffer();
        // Cart ids are joined with commas, so entries with ids 12 and 15 give "12,15" once the
        // trailing comma is dropped below.
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.get(i) instanceof CartData.CartItem) {
                buffer.append(((CartData.CartItem) selectedItems.get(i)).getCartId());
            } else {
                buffer.append(((CartData.CartComboItem) selectedItems.get(i)).getCartId());
            }
            buffer.append(",");
        }
        // drop the trailing comma
        String cids = buffer.deleteCharAt(buffer.length() - 1).toString();
        Map paramMap = new HashMap();
        paramMap.put("cids", cids);
        Map map = new HashMap();
        map.put("url", "http://www.shop.example/cart/delete2.html");
        // The case 4 handler removes every entry still in selectedItems when this reply succeeds.
        new HttpTask(cartHandler, 4).execute(new Map[]{map, paramMap});
    }
}
