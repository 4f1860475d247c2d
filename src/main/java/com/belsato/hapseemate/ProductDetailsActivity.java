/*
 * Shows one product's detail screen, where the user sets a quantity, picks a color variant and a
 * delivery address, and then adds the item to the cart or goes straight to order submission.
 * onCreate binds the views and starts three requests: product info, banner images and detail
 * images. Each HttpTask gets this activity's handler and a code, and handleMessage switches on
 * that code, parses the JSON reply with Gson and updates the shared fields and views. onClick
 * ignores every click while productInfo is null, so nothing works until the info reply is bound.
 * Cart entries are read from MainActivity.eventItems and addresses from MainActivity.recordItems.
 */
package com.belsato.hapseemate;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belsato.hapseemate.adapter.AddressAdapter;
import com.belsato.hapseemate.adapter.ImageAdapter;
import com.belsato.hapseemate.adapter.LoadingDialog;
import com.belsato.hapseemate.adapter.SimpleImageBanner;
import com.belsato.hapseemate.commutil.CommonUtil;
import com.belsato.hapseemate.commutil.DensityUtils;
import com.belsato.hapseemate.device.AddressItem;
import com.belsato.hapseemate.device.ApiResponse;
import com.belsato.hapseemate.device.BannerItem;
import com.belsato.hapseemate.device.CartData;
import com.belsato.hapseemate.device.OrderItem;
import com.belsato.hapseemate.device.ProductInfo;
import com.belsato.hapseemate.net.HttpTask;
import com.belsato.hapseemate.ui.ScrollViewWithListView;
import com.belsato.hapseemate.util.ToastUtil;
import com.belsato.hapseemate.wxapi.WXPayEntryActivity;
import com.flyco.banner.widget.Banner.base.BaseBanner;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity that owns the product views, the two bottom popups (color and address) and the network
 * replies; it also receives the clicks of its own buttons through the OnClickListener it
 * implements.
 */
public class ProductDetailsActivity extends BaseShareActivity implements View.OnClickListener {
    private TextView   hostNameView;
    private TextView   priceView;
    private TextView   selectedProductView;
    private TextView   buyNumberView;
    private TextView   productNameView;
    private TextView   sellDateView;
    private TextView   noView;
    private TextView   comboView;
    private TextView   brandView;
    private TextView   placeView;
    private TextView   usePlaceView;
    private TextView   weightView;
    private TextView   useTimeView;
    private ImageButton minusButton;
    private ImageButton plusButton;
    private ImageButton selectColorButton;
    private ImageButton changeAddressButton;
    private TextView   receiverInfoView;
    private TextView   addressView;
    private ImageButton shopCareButton;
    private TextView   addToCartView;
    private TextView   buyNowView;

    private TextView  pointView;
    private DisplayMetrics displayMetrics;
    private TextView  titleView;

    /**
     * Both popups are built once in initViews and reused; each show call only refills and re-shows
     * them.
     */
    private PopupWindow   colorPopup;
    private PopupWindow   addressPopup;
    private RelativeLayout colorPopupView;
    private RelativeLayout addressPopupView;
    private ImageView     popupImageView            ;
    private ImageButton   popupCancelButton         ;
    private TextView      popupPriceView            ;
    private TextView      popupLeftView             ;
    private TextView      popupNoView               ;

    private LoadingDialog       loadingDialog;
    private ScrollViewWithListView imageListView;
    /**
     * Banner replies append here, and the first entry also supplies the popup thumbnail and the
     * order image URL; it stays empty until the banner reply arrives.
     */
    private List<BannerItem> bannerImages = new ArrayList<BannerItem>();
    /**
     * Backing list of the detail ImageAdapter; the adapter is created over this same list object,
     * so appending to it and notifying is enough to refresh the list.
     */
    private List<BannerItem> detailImages = new ArrayList<BannerItem>();

    private SimpleImageBanner   banner;
    private Toolbar             toolbar;
    private ImageAdapter        imageAdapter;
    private AddressAdapter      addressAdapter;

    /**
     * Product id from the launching intent's "pid" extra; it is 0 when the extra is absent.
     */
    private int           productId;
    /**
     * Dim overlay that is made visible while a popup is open and hidden again when the popup
     * closes.
     */
    private LinearLayout  maskLayout;
    /**
     * Null until the product-info reply with code "0" is bound; onClick uses this as its gate.
     */
    private ProductInfo   productInfo;

    /**
     * Static, so the last cart id set by an add reply or by an existing cart entry outlives this
     * activity instance.
     */
    private static int    cartId;
    /**
     * Static quantity shared by every instance of this screen; onDestroy puts it back to 1 so the
     * next opening starts from 1.
     */
    private static int    quantity = 1;
    /**
     * Copied from productInfo in bindProductInfo and used as the upper bound for the plus button.
     */
    private        int    stock;

    /**
     * Created during activity construction on the main thread, so it binds to the main looper and
     * every case below runs on the UI thread, where touching views is allowed.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The what codes match the numbers passed to each HttpTask: 1 banner, 2 detail images,
            // 4 cart add, 5 cart update, 6 product info; no code 3 is sent from this class.
            switch (msg.what) {
                case 1://load banner images
                    // A null reply is ignored here without any message, unlike cases 4 to 6, which
                    // show sys_err.
                    if (msg.obj != null) {
                        ApiResponse apiResponse =
                                new Gson().fromJson(msg.obj.toString(),
                                                              new TypeToken<ApiResponse<List<Map<String, String>>>>() {
                                                              }.getType());
                        // Code "0" means success; other codes show a toast only for "-1" and "-2",
                        // and any other code is dropped silently.
                        if ("0".equals(apiResponse.getCode())) {
                            List<Map<String, String>> data =
                                    (List<Map<String, String>>) apiResponse.getData();
                            if (data != null && data.size() > 0) {
                                for (Map<String, String> map : data) {
                                    BannerItem bannerItem = new BannerItem();
                                    // Each returned map holds a relative image path, which is
                                    // appended to the server base address to form a full URL.
                                    bannerItem.imageUrl = "http://www.shop.example/" + map.get("imgpath");
                                    bannerImages.add(bannerItem);
                                }
                                if (bannerImages != null) {
                                    banner.setSource(bannerImages).startScroll();
                                    // Item clicks on the banner are deliberately consumed with no
                                    // action.
                                    banner.setOnItemClickL(new BaseBanner.OnItemClickL() {
                                        @Override
                                        public void onItemClick(int position) {
                                        }
                                    });
                                }
                            }
                        } else {
                            String errCode = apiResponse.getCode();
                            if ("-1".equals(errCode)) {
                                ToastUtil.show(ProductDetailsActivity.this,
                                               getString(R.string.platform_error));
                            } else if ("-2".equals(errCode)) {
                                ToastUtil.show(ProductDetailsActivity.this,
                                               getString(R.string.pro_images_is_empty_or_not_upload_yet));
                            }
                        }
                    }
                    break;
                case 2://load detail images
                    // Detail image reply: parsed the same way as the banner reply, but the URLs
                    // are appended to detailImages for the list below the product info.
                    if (msg.obj != null) {
                        ApiResponse apiResponse =
                                new Gson().fromJson(msg.obj.toString(),
                                                              new TypeToken<ApiResponse<List<Map<String, String>>>>() {
                                                              }.getType());
                        if ("0".equals(apiResponse.getCode())) {
                            List<Map<String, String>> data =
                                    (List<Map<String, String>>) apiResponse.getData();
                            if (data != null && data.size() > 0) {
                                for (Map<String, String> map : data) {
                                    BannerItem bannerItem = new BannerItem();
                                    bannerItem.imageUrl = "http://www.shop.example/" + map.get("imgpath");
                                    detailImages.add(bannerItem);
                                }
                                // The adapter already holds detailImages, so it only needs to be
                                // told the data changed.
                                imageAdapter.notifyDataSetChanged();
                            }else{
                                ToastUtil.show(ProductDetailsActivity.this,apiResponse.getMessage());
                            }
                        }
                    }
                    break;
                case 4://add to cart
                    // Cases 4, 5 and 6 each close the loading dialog before handling the reply and
                    // null the field, so a later request creates a fresh dialog.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    if (msg.obj != null) {
                        ApiResponse<String> reposne =
                                new Gson().fromJson(msg.obj.toString(), new TypeToken<ApiResponse<String>>() {
                                }.getType());
                        // Cart add result: on "0" the badge is shown with MainActivity.mode, and
                        // the returned data is stored as the cart id.
                        String code = reposne.getCode();
                        if ("0".equals(code)) {
                            ToastUtil.show(ProductDetailsActivity.this,
                                           getString(R.string.add_success));
                            pointView.setVisibility(View.VISIBLE);
                            pointView.setText(MainActivity.mode+"");
                            // The reply data must be a numeric string; any other value makes
                            // parseInt throw NumberFormatException.
                            cartId = Integer.parseInt(reposne.getData());
                        } else if ("-1".equals(code)) {
                            ToastUtil.show(ProductDetailsActivity.this,
                                           getString(R.string.platform_error));
                        } else if ("-2".equals(code)) {
                            ToastUtil.show(ProductDetailsActivity.this,
                                           getString(R.string.add_cart_fail));
                        } else if ("-3".equals(code)) {
                            ToastUtil.show(ProductDetailsActivity.this,
                                           getString(R.string.the_token_overdue_invalid));
                        } else if ("-4".equals(code)) {
                            ToastUtil.show(ProductDetailsActivity.this,
                                           getString(R.string.not_login));
                        }
                    }else{
                        ToastUtil.show(ProductDetailsActivity.this,
                                       getString(R.string.sys_err));
                    }
                    break;
                case 5://update cart
                    // Cart update result: it handles fewer codes than case 4, has no token or
                    // login codes, and does not touch cartId.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    if (msg.obj != null) {
                        ApiResponse<String> reposne =
                                new Gson().fromJson(msg.obj.toString(), new TypeToken<ApiResponse<String>>() {
                                }.getType());
                        String code = reposne.getCode();
                        if ("0".equals(code)) {
                            pointView.setVisibility(View.VISIBLE);
                            pointView.setText(MainActivity.mode+"");
                            ToastUtil.show(ProductDetailsActivity.this,
                                           getString(R.string.add_success));
                        } else if ("-1".equals(code)) {
                            ToastUtil.show(ProductDetailsActivity.this,
                                           getString(R.string.platform_error));
                        } else if ("-2".equals(code)) {
                            ToastUtil.show(ProductDetailsActivity.this,
                                           getString(R.string.update_cart_faild));
                        }
                    }else{
                        ToastUtil.show(ProductDetailsActivity.this,
                                       getString(R.string.sys_err));
                    }
                    break;
                case 6://load product info
                    // Product-info result; this case is also reached again each time a color
                    // variant is loaded through loadProductInfo.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    if (msg.obj != null) {
                        ApiResponse<ProductInfo> apiResponse =
                                new Gson().fromJson(msg.obj.toString(),
                                                              new TypeToken<ApiResponse<ProductInfo>>() {
                                                              }.getType());
                        String code = apiResponse.getCode();
                        if ("0".equals(code)) {
                            // The new info replaces the old object whole, so stock, price and
                            // colors all follow the latest reply before being re-bound.
                            productInfo = apiResponse.getData();
                            bindProductInfo();
                        } else if ("-1".equals(code)) {
                            ToastUtil.show(ProductDetailsActivity.this,
                                           getString(R.string.platform_error));
                        } else if ("-2".equals(code)) {
                            ToastUtil.show(ProductDetailsActivity.this,
                                           getString(R.string.product_is_empty_or_pro_id_error));
                        }
                    }else{
                        ToastUtil.show(ProductDetailsActivity.this,
                                       getString(R.string.sys_err));
                    }
                    break;
            }
            // Handler's own handleMessage does nothing, so this call only keeps the default chain.
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_product_details_desc);
        // Missing extra gives 0, which is still sent as the pid and leaves the server to reject
        // it.
        productId = this.getIntent().getIntExtra("pid", 0);
        initViews();
        initUi();
        // The request is asynchronous. Its reply is handled as a later main-thread message after
        // onCreate returns, so displayMetrics, set on the next line, is ready before
        // bindProductInfo reads it.
        loadProductInfo(productId);
        displayMetrics = getResources().getDisplayMetrics();
    }

    /**
     * Finds every view and registers this activity as click listener. It also inflates both popup
     * layouts once and looks up the color popup's inner views, which bindProductInfo and
     * showColorPopup fill later.
     */
    public void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        banner = (SimpleImageBanner) findViewById(R.id.sib_banner);
        imageListView = (ScrollViewWithListView) findViewById(R.id.ls_image);

        hostNameView = (TextView) findViewById(R.id.tv_host_name);
        priceView = (TextView) findViewById(R.id.tv_product_price);
        selectedProductView = (TextView) findViewById(R.id.tv_yixuan_product);
        buyNumberView = (TextView) findViewById(R.id.tv_buy_number);
        productNameView = (TextView) findViewById(R.id.tv_product_name);
        sellDateView = (TextView) findViewById(R.id.tv_sellDate);
        usePlaceView = (TextView) findViewById(R.id.tv_use_place);
        placeView = (TextView) findViewById(R.id.tv_place);
        brandView = (TextView) findViewById(R.id.tv_brand);
        noView = (TextView) findViewById(R.id.tv_no);
        useTimeView = (TextView) findViewById(R.id.tv_use_time);
        comboView = (TextView) findViewById(R.id.tv_zuhe);
        receiverInfoView = (TextView) findViewById(R.id.tv__name_phone);
        addressView = (TextView) findViewById(R.id.tv_shouhuo_address);
        weightView = (TextView) findViewById(R.id.tv_weight);
        addToCartView = (TextView) findViewById(R.id.tv_add_to_shop_car);
        addToCartView.setOnClickListener(this);
        buyNowView = (TextView) findViewById(R.id.tv_immediately_buy);
        buyNowView.setOnClickListener(this);
        pointView = (TextView) findViewById(R.id.tv_point);


        minusButton = (ImageButton) findViewById(R.id.ibtn_jian);
        plusButton = (ImageButton) findViewById(R.id.ibtn_add);
        selectColorButton = (ImageButton) findViewById(R.id.ibtn_select_color);
        changeAddressButton = (ImageButton) findViewById(R.id.ibtn_change_address);
        shopCareButton = (ImageButton) findViewById(R.id.ibtn_shop_care);
        minusButton.setOnClickListener(this);
        plusButton.setOnClickListener(this);
        selectColorButton.setOnClickListener(this);
        changeAddressButton.setOnClickListener(this);
        shopCareButton.setOnClickListener(this);

        maskLayout = (LinearLayout) this.findViewById(R.id.ll_mask);
        colorPopupView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.popwindow_color, null);
        // Full screen width and content height, so the popup sits as a bottom sheet when shown at
        // Gravity.BOTTOM.
        colorPopup = new PopupWindow(colorPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addressPopupView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.popwindow_address, null);
        addressPopup = new PopupWindow(addressPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        popupImageView = (ImageView) colorPopupView.findViewById(R.id.iv_product);
        popupCancelButton = (ImageButton) colorPopupView.findViewById(R.id.ibtn_cancle);
        popupPriceView = (TextView) colorPopupView.findViewById(R.id.tv_pop_price);
        popupLeftView = (TextView) colorPopupView.findViewById(R.id.tv_pop_left);
        popupNoView = (TextView) colorPopupView.findViewById(R.id.tv_pop_no);
    }

    public void initUi() {
        // Both image requests are started from a worker thread; their replies still come back
        // through the main-thread handler as codes 1 and 2.
        new Thread() {
            @Override
            public void run() {
                loadBannerImages();
                loadDetailImages();
                super.run();
            }
        }.start();

        // Fills the address area from already loaded records before any network reply.
        fillDefaultAddress();

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.product_title);

        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        // The toolbar back arrow simply closes this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Keeps the embedded image list from taking focus, so the surrounding scroll view is not
        // scrolled to it when the list fills.
        imageListView.setFocusable(false);
        // The adapter is built over detailImages itself, which case 2 of the handler later appends
        // to.
        imageAdapter = new ImageAdapter(this,detailImages);
        imageListView.setAdapter(imageAdapter);
    }

    /**
     * Copies the loaded productInfo into the main views and the color popup views. It runs only
     * from handler case 6 after a "0" reply, so productInfo is non-null here.
     */
    public void bindProductInfo() {
        stock = productInfo.getStock();
        // The string is the name in brackets followed by the name again; for the name "Tea" this
        // gives "[Tea]Tea".
        String hostName = "[" + productInfo.getName() + "]" + productInfo.getName();
        SpannableStringBuilder style = new SpannableStringBuilder(hostName);
        // The red span ends at name length plus 2, which covers exactly the bracketed prefix:
        // "[Tea]" is characters 0 to 5 of "[Tea]Tea".
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_red_theme_us)), 0, productInfo.getName().length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        hostNameView.setText(style);
        String infoJson = productInfo.getInfoJson();
        // infoJson is a flat JSON object whose keys sellDate, brand, place, usefor, usetime and
        // weight fill the attribute rows.
        Map<String, String> infoMap = new Gson().fromJson(infoJson, Map.class);
        sellDateView.setText(infoMap.get("sellDate"));
        brandView.setText(infoMap.get("brand"));
        placeView.setText(infoMap.get("place"));
        usePlaceView.setText(infoMap.get("usefor"));
        noView.setText(productInfo.getNo());
        useTimeView.setText(infoMap.get("usetime"));
        weightView.setText(infoMap.get("weight"));
        productNameView.setText(productInfo.getName());
        priceView.setText(getString(R.string.price_unit) + productInfo.getPrice());
        selectedProductView.setText(productInfo.getName());
        // Shows the static quantity, which may still be above 1 if it was changed before a variant
        // reload.
        buyNumberView.setText(String.valueOf(quantity));
        // Type values other than 0, 1 and 2 leave the combo row unchanged.
        if (productInfo.getType() == 0) {
            comboView.setText(R.string.product_normal);
        } else if (productInfo.getType() == 1) {
            comboView.setText(R.string.product_combin);
        } else if (productInfo.getType() == 2) {
            comboView.setText(R.string.product_hot);
        }
        // A mode of 0 hides the badge; any other value is shown as its number.
        if(MainActivity.mode==0){
            pointView.setVisibility(View.GONE);
        }else{
            pointView.setText(String.valueOf(MainActivity.mode));
        }
        popupPriceView.setText(getString(R.string.price_unit) + productInfo.getPrice());
        popupLeftView.setText(getString(R.string.product_left) + productInfo.getStock() + getString(R.string.product_jian));
        popupNoView.setText(getString(R.string.product_no) + productInfo.getNo());
        // The thumbnail is scaled to 300/1080 of the screen width, multiplied first so integer
        // division keeps precision; a 1080 px screen gives 300 px and a 720 px screen gives 200
        // px.
        int popupImageWidth = displayMetrics.widthPixels * 300 / 1080;
        // banner images load separately and may not have arrived yet
        if (!bannerImages.isEmpty() && bannerImages.get(0).imageUrl != null) {
            Glide.with(this).load(HttpTask.address(bannerImages.get(0).imageUrl)).centerCrop().diskCacheStrategy(
                    DiskCacheStrategy.ALL).override(
                    popupImageWidth, popupImageWidth).placeholder(R.mipmap.shop_car_default).into(
                    popupImageView);
        }
    }

    /**
     * Requests the banner image list for this product; its reply lands in handler case 1.
     */
    private void loadBannerImages() {
        Map<String, String> params = new HashMap<>();
        params.put("pid", String.valueOf(productId));
        // The two image requests go to the same endpoint and differ only in this type value and in
        // the handler code.
        params.put("type", "5");
        Map<String, String> extraParams = new HashMap<>();
        extraParams.put("url", "http://www.shop.example/prod/image.html");
        new HttpTask(handler,1).execute(extraParams,params);
    }

    /**
     * Requests the detail image list for this product; its reply lands in handler case 2.
     */
    private void loadDetailImages() {
        Map<String, String> params = new HashMap<>();
        params.put("pid", String.valueOf(productId));
        params.put("type", "6");
        Map<String, String> extraParams = new HashMap<>();
        extraParams.put("url", "http://www.shop.example/prod/image.html");
        new HttpTask(handler,2).execute(extraParams,params);
    }

    /**
     * Shows a blocking, non-cancelable dialog, then asks for product info for pid; handler case 6
     * dismisses the dialog and binds the result.
     */
    private void loadProductInfo(int pid) {
        // Each call assigns a new dialog to the field, so if another request is still running only
        // the newest dialog is referenced and later dismissed.
        loadingDialog = new LoadingDialog(this,
                                          "Loading...",false);
        loadingDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("pid", String.valueOf(pid));

        Map<String, String> extraParams = new HashMap<>();
        extraParams.put("url", "http://www.shop.example/prod/info.html");
        new HttpTask(handler,6).execute(extraParams,params);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    /**
     * The share action opens the share popup with the mask layout as its anchor; other items go to
     * the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_share) {
            showSharePopup(maskLayout, false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Until product info is bound, every click, including share and buy, is silently ignored.
        if(productInfo!=null){
        switch (v.getId()) {
            case R.id.ibtn_jian:
                // Decrementing from 1 reaches 0, which is reset to 1 and dims the minus button, so
                // the quantity never drops below 1.
                quantity--;
                if (quantity == 0) {
                    quantity = 1;
                    minusButton.setImageResource(R.mipmap.detail_jian_no_select);
                } else {
                    plusButton.setImageResource(R.drawable.detail_jia_select);
                    minusButton.setImageResource(R.drawable.detail_jian_select);
                }
                buyNumberView.setText(String.valueOf(quantity));
                // The shown price is unit price times quantity; a unit price of 12.5 and a
                // quantity of 3 show 37.5 after the unit string.
                priceView.setText(getString(R.string.price_unit) + productInfo.getPrice() * quantity);
                break;
            case R.id.ibtn_add:
                minusButton.setImageResource(R.drawable.detail_jian_select);
                // Incrementing is allowed only while stock exceeds quantity; with a stock of 3 and
                // a quantity of 3 the plus button dims and a stock toast appears instead.
                if (stock > quantity) {
                    quantity++;
                    plusButton.setImageResource(R.drawable.detail_jia_select);
                    buyNumberView.setText(String.valueOf(quantity));
                    priceView.setText("￥" + productInfo.getPrice() * quantity);
                } else {
                    plusButton.setImageResource(R.mipmap.detail_jia__no_select);
                    ToastUtil.show(ProductDetailsActivity.this,
                                   getString(R.string.product_left_no));
                }
                break;
            case R.id.ibtn_select_color:
                // Neither popup opens while the other or itself is showing, so at most one is
                // visible and the mask state stays consistent.
                if(addressPopup!=null&&addressPopup.isShowing()){
                    return;
                }
                if(colorPopup!=null&&colorPopup.isShowing()){
                    return;
                }
                showColorPopup();
                break;
            case R.id.ibtn_change_address:
                if(addressPopup!=null&&addressPopup.isShowing()){
                    return;
                }
                if(colorPopup!=null&&colorPopup.isShowing()){
                    return;
                }
                showAddressPopup();
                break;
            case R.id.ibtn_shop_care:
                Intent intent = new Intent(ProductDetailsActivity.this,ShopCareActivity.class);
                startActivity(intent);
                break;
            // The add-to-cart label starts the cart add or update in buildWebpageObject for the
            // base product id, not for a chosen color.
            case R.id.tv_add_to_shop_car:
                buildWebpageObject(productId);
                break;
            // These share ids call the base class share helpers with the current product id.
            case R.id.tv_weixin_share:
                shareWebpageToWeixin(0, productId);
                break;
            case R.id.tv_weixin_friends:
                shareWebpageToWeixin(1, productId);
                break;
            case R.id.tv_qq_share:
                shareLinkToQQ(productId);
                break;
            case R.id.tv_facebook_share:
                shareLinkToFacebook(productId);
                break;
            case R.id.tv_weibo_share:
                shareToWeibo(true, false, true, false, false, false, productId, null, null);
                break;
            case R.id.tv_immediately_buy:
                // A static field on the payment activity is set before ordering; the value is not
                // interpreted here.
                WXPayEntryActivity.payType = 1;
                OrderItem orderItem = new OrderItem();
                orderItem.setOrderType("0");
                orderItem.setProductName(productInfo.getName());
                orderItem.setProductId(productInfo.getProductId());
                orderItem.setColorId(productInfo.getSelectedColorId());
                // Quantity is read back from the displayed text, which always mirrors the static
                // quantity after each plus or minus click.
                orderItem.setQuantity(buyNumberView.getText().toString());
                orderItem.setPrice(productInfo.getPrice());
                // Uses the first banner image when available, or null if the banner reply has not
                // arrived or was empty.
                orderItem.setImageUrl(bannerImages.isEmpty() ? null : bannerImages.get(0).imageUrl);

                ArrayList<OrderItem> orderItems = new ArrayList<>();
                orderItems.add(orderItem);

                Intent buyIntent =
                        new Intent(
                                ProductDetailsActivity.this,
                                OrderTiJiaoActivity.class);
                buyIntent.putExtra("select_list", orderItems);
                // Total is unit price times the displayed quantity; a unit price of 20 and a
                // quantity of 2 pass 40.
                buyIntent.putExtra("total_price", productInfo.getPrice() * Integer.valueOf(buyNumberView.getText().toString()));
                startActivity(buyIntent);
                break;
            default:
                break;
        }
        }
    }

    /**
     * Shows a loading dialog, then either adds pid to the cart or updates the existing cart line,
     * depending on whether a type "0" entry for pid is already in MainActivity.eventItems. Handler
     * case 4 or 5 closes the dialog.
     */
    public void buildWebpageObject(int pid) {
        loadingDialog = new LoadingDialog(this,
                                          getString(R.string.dialog_loading),false);
        loadingDialog.show();
        CartData.CartComboItem oldCartItem = findCartItem(pid, "0");
        if (oldCartItem==null) {
            addToCart(String.valueOf(quantity), pid);
        } else {
            // The existing line's id becomes the shared cartId before the update is sent.
            cartId = oldCartItem.getId();
            int productCount = oldCartItem.getNum();
            // The local entry stores the new total, while the request sends only the added amount;
            // an entry with 2 and a quantity of 3 becomes 5 locally and sends "3".
            productCount += quantity;
            oldCartItem.setNum(productCount);
            updateCart(String.valueOf(quantity), oldCartItem.getId());
        }
    }

    /**
     * Sends a cart-line update by cart id with num as given; the reply is handled as code 5.
     */
    public void updateCart(String num, int cid) {
        Map<String, String> params = new HashMap<>();
        params.put("cid", String.valueOf(cid));
        params.put("num", num);

        Map<String, String> extraParams = new HashMap<>();
        extraParams.put("url", "http://www.shop.example/cart/update.html");
        new HttpTask(handler,5).execute(extraParams,params);
    }

    /**
     * Sends a new cart line for pid with the stored login token; the reply codes in handler case 4
     * include an expired token and not logged in.
     */
    public void addToCart(String num, int pid) {
        // The token is read from stored values on each call, so a login made elsewhere is picked
        // up without restarting this screen.
        String token = CommonUtil.getStoredValue(this, "token");
        Map<String, String> params = new HashMap<>();
        params.put("pid", String.valueOf(pid));
        params.put("num", num);
        params.put("token", token);
        params.put("type", "0");
        params.put("did", "");

        Map<String, String> extraParams = new HashMap<>();
        extraParams.put("url", "https://www.shop.example/cart/add.html");
        new HttpTask(handler,4).execute(extraParams,params);
    }

    /**
     * Shows the address list at the bottom over the mask; choosing an entry or pressing cancel
     * closes it again.
     */
    public void showAddressPopup(){
        maskLayout.setVisibility(View.VISIBLE);
        // Gives the popup an empty, non-null background before it is shown.
        addressPopup.setBackgroundDrawable(new BitmapDrawable());
        ImageButton addressCancelButton = (ImageButton) addressPopupView.findViewById(R.id.ibtn_cancle);
        addressCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maskLayout.setVisibility(View.GONE);
                // The mask is set GONE and then INVISIBLE while the popup is open, so after a
                // cancel it ends up INVISIBLE.
                if (addressPopup.isShowing()) {
                    maskLayout.setVisibility(View.INVISIBLE);
                    addressPopup.dismiss();
                }
            }
        });
        ListView addressListView = (ListView) addressPopupView.findViewById(R.id.ls_address);
        // The adapter is built only on the first show and reused after that, so it stays bound to
        // the record list it was given first.
        if(addressAdapter==null){
        addressAdapter = new AddressAdapter(ProductDetailsActivity.this,MainActivity.recordItems){
            @Override
            protected void onAddressSelected(String nameAndPhone, String address, int position) {
                maskLayout.setVisibility(View.GONE);
                addressPopup.dismiss();
                receiverInfoView.setText(nameAndPhone);
                addressView.setText(address);
            }
        };
        }
        addressListView.setAdapter(addressAdapter);
        addressPopup.setFocusable(false);
        addressPopup.setAnimationStyle(R.style.PopupAnimation);
        // Offsetting by the navigation bar height keeps the popup above the system navigation bar.
        addressPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.RIGHT, 0, DensityUtils.getNavigationBarHeight(this));
    }

    /**
     * Rebuilds the color row from productInfo's colors on every show and refreshes the popup
     * texts; the confirm button adds the chosen variant, or the base product if no color was
     * tapped, to the cart.
     */
    public void showColorPopup() {
        maskLayout.setVisibility(View.VISIBLE);
        colorPopup.setBackgroundDrawable(new BitmapDrawable());
        popupCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maskLayout.setVisibility(View.GONE);
                if (colorPopup.isShowing()) {
                    maskLayout.setVisibility(View.INVISIBLE);
                    colorPopup.dismiss();
                }
            }
        });
        // These values repeat bindProductInfo's so the popup reflects the latest loaded variant.
        popupPriceView.setText(getString(R.string.price_unit) + productInfo.getPrice());
        popupLeftView.setText(getString(R.string.product_left) + productInfo.getStock() + getString(R.string.product_jian));
        popupNoView.setText(getString(R.string.product_no) + productInfo.getNo());

        TextView confirmButton = (TextView) (colorPopupView.findViewById(R.id.tv_pop_add_to_car));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 means no color was tapped since this activity started, so the base productId
                // is used.
                if(selectedColorIndex==-1){
                    buildWebpageObject(productId);
                }else{
                    buildWebpageObject(Integer.parseInt(productInfo.getColors().get(selectedColorIndex).getProductId()));
                }
                maskLayout.setVisibility(View.GONE);
                colorPopup.dismiss();
            }
        });
        // 水平布局容器
        LinearLayout colorLayout =
                (LinearLayout) colorPopupView.findViewById(R.id.ll_color);
        // The row is cleared first so child n always belongs to color n, which the click loop
        // below relies on through getChildAt.
        colorLayout.removeAllViews();
        for (int k = 0; k < productInfo.getColors().size(); k++) {
            // 利用java代码创建TextView控件
            TextView textView = new TextView(ProductDetailsActivity.this);
            textView.setBackgroundResource(R.mipmap.color_no_select);
            // 设置布局参数
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            // Converting 15 px to dp and back gives about 15 px; for example, on a density of 3,
            // 15 px is 5 dp, which converts back to 15 px.
            int margin = DensityUtils.dpToPx(ProductDetailsActivity.this,
                                        DensityUtils.pxToDp(ProductDetailsActivity.this,
                                                                                    15));
            params.setMargins(margin, margin, margin, margin);
            textView.setLayoutParams(params);
            // 设置内容居中显示
            textView.setGravity(Gravity.CENTER);
            // The padding is in raw pixels, not dp.
            textView.setPadding(10, 10, 10, 10);
            textView.setText(MainActivity.getHostName(String.valueOf(productInfo.getColors().get(k).getColorId())));
            // The currently selected color is highlighted, and its product info is reloaded each
            // time the popup is built; that starts a loading dialog and a case 6 reply.
            if (productInfo.getSelectedColorId() == productInfo.getColors().get(k).getColorId()) {
                loadProductInfo(Integer.parseInt(productInfo.getColors().get(k).getProductId()));
                textView.setBackgroundResource(R.mipmap.color_select);
                textView.setTextColor(getResources().getColor(R.color.white));
            }
            // A final copy of k lets the click listener capture this color's index.
            final int finalK = k;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a color stores its index and loads that variant's info; the reply
                    // re-binds price, stock and the popup texts through bindProductInfo.
                    selectedColorIndex = finalK;
                    loadProductInfo(Integer.parseInt(productInfo.getColors().get(selectedColorIndex).getProductId()));
                    // Restyles every chip so only the tapped one looks selected; this works
                    // because the children were added in color order after the row was cleared.
                    for (int n = 0; n < productInfo.getColors().size(); n++) {
                        TextView textView = (TextView) colorLayout.getChildAt(n);
                        if(n==selectedColorIndex){
                        textView.setBackgroundResource(R.mipmap.color_select);
                        textView.setTextColor(getResources().getColor(R.color.white));
                        }else{
                        textView.setBackgroundResource(R.mipmap.color_no_select);
                        textView.setTextColor(getResources().getColor(R.color.color_theme_black));
                        }
                    }
                }
            });
            // 将textView添加到水平布局容器当中
            colorLayout.addView(textView);
        }

        // Non-focusable, so key presses still reach the activity, and onKeyDown can close the
        // popup.
        colorPopup.setFocusable(false);
        colorPopup.setAnimationStyle(R.style.PopupAnimation);
        colorPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.RIGHT, 0, DensityUtils.getNavigationBarHeight(this));
    }

    /**
     * Index into productInfo's colors for the chip tapped last, or -1 before any tap.
     */
    public int selectedColorIndex = -1;

    /**
     * Every record with a default flag of 0 writes the address views, so the last matching record
     * wins; with no match the views keep their layout text.
     */
    public void fillDefaultAddress() {
        for (AddressItem item : MainActivity.recordItems) {
            if (item.getDefaultFlag() == 0) {
                receiverInfoView.setText(item.getName() + "   " + item.getPhone());
                addressView.setText(item.getFullAddress());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the static quantity so it does not carry over to the next product screen.
        quantity = 1;
    }

    /**
     * Any key press while a popup is showing closes it and hides the mask instead of reaching the
     * default handling; the color popup is checked first.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(colorPopup!=null&&colorPopup.isShowing()){
            colorPopup.dismiss();
            maskLayout.setVisibility(View.GONE);
            return true;
        }if(addressPopup!=null&&addressPopup.isShowing()){
            addressPopup.dismiss();
            maskLayout.setVisibility(View.GONE);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns the first cart entry in MainActivity.eventItems whose type is "0" and whose product
     * id equals pid, or null when none matches or the list is empty.
     */
    public CartData.CartComboItem findCartItem(int pid, String  type) {
        for (CartData.CartComboItem cart : MainActivity.eventItems) {
            if (cart.getType().equals("0")
                    &&cart.getProductId() == pid) {
                return cart;
            }
        }
        return null;
    }
}
