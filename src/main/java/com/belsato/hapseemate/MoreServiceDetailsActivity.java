/*
 * Shows one add-on service for a host device and lets the user pick an option and a target device,
 * then add it to the cart or order it at once. loadServiceInfo, loadDetailImages, addToCart and
 * updateCartQuantity each start an HttpTask, and messageHandler handles their replies by what
 * codes 0, 1, 2 and 3. The replies fill serviceList, the banner and the image list. Bottom popups
 * write the shared selection state: notifyType, selectableList, selectedItem and selectedDeviceId.
 * The add-to-cart and buy-now buttons read that state. When position is 0 or 1, the options are
 * durations from serviceList. For other positions the user first picks notify type "a" or "b",
 * then a quantity from the filtered list.
 */
package com.belsato.hapseemate;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belsato.hapseemate.adapter.SimpleImageBanner;
import com.belsato.hapseemate.adapter.ImageListAdapter;
import com.belsato.hapseemate.adapter.ServiceOptionAdapter;
import com.belsato.hapseemate.adapter.LoadingDialog;
import com.belsato.hapseemate.device.CartData;
import com.belsato.hapseemate.device.ApiResponse;
import com.belsato.hapseemate.device.DeviceInfo;
import com.belsato.hapseemate.device.HostDevice;
import com.belsato.hapseemate.device.SelectableItem;
import com.belsato.hapseemate.device.ServiceImage;
import com.belsato.hapseemate.device.OrderItem;
import com.belsato.hapseemate.device.BannerItem;
import com.belsato.hapseemate.commutil.CommonUtil;
import com.belsato.hapseemate.commutil.DensityUtils;
import com.belsato.hapseemate.util.ToastUtil;
import com.belsato.hapseemate.util.SharedPrefs;
import com.belsato.hapseemate.registry.DeviceRegistry;
import com.belsato.hapseemate.net.HttpTask;
import com.belsato.hapseemate.ui.ScrollViewWithListView;
import com.flyco.banner.widget.Banner.base.BaseBanner;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 说明：  服务详情
 */

public class MoreServiceDetailsActivity extends BaseShareActivity implements View.OnClickListener{
    /**
     * Views are bound in initViews. The popup-related fields further down are filled only when
     * their popup is built.
     */
    private Toolbar toolbar;
    private SimpleImageBanner bannerView;
    private ScrollViewWithListView imageListView;
    private LinearLayout maskLayout;
    /**
     * This field and the msg/voice fields below belong to the notify popup layout. showNotifyPopup
     * rebinds them on every call because it inflates that layout again each time.
     */
    private RelativeLayout notifyPopupView;//确定消息通知或语音通知弹窗
    private RelativeLayout msgOptionView;//短信通知选项
    private ImageView msgIconView;//短信通知图标
    private TextView msgTextView;
    private TextView msgHintView;//短信通知中备注文字View
    private RelativeLayout voiceOptionView;//语音通知选项
    private ImageView voiceIconView;//语音通知图标
    private TextView voiceTextView;
    private TextView voiceHintView;//语音通知中备注文字View
    private ImageButton canUseTimeButton;//可用时长ibtn
    private ImageButton selectDevButton;//选择设备ibtn
    private ImageButton notifyServiceButton;//服务类型ibtn
    private TextView descView;
    private TextView priceView;//价格
    /**
     * Each showDevicePopup call replaces this with a new PopupWindow. It is null until the first
     * call, which is why onClick null-checks it before calling isShowing.
     */
    private PopupWindow devicePopup;//选择设备或服务弹窗
    /**
     * Inflated once and shared by every device/option popup. Its title and list adapter must be
     * set before showDevicePopup is called, and they stay in place between showings.
     */
    private RelativeLayout popupView;
    /**
     * Recreated by each showNotifyPopup call. It is null until the first call.
     */
    private PopupWindow optionPopup;//选择通知类型弹窗
    private TextView popTitleView;
    private TextView titleView;
    private TextView twoNameView;
    private TextView twoDescView;
    private TextView threeNameView;
    private TextView threeDescView;
    private RelativeLayout twoRow;
    private TextView lineView;
    private ListView popListView;
    private TextView addToCartView;
    private TextView buyNowView;
    private TextView selectedHostView;//当前所选设备view
    private TextView pointView;
    private ImageButton shopCareButton;

    /**
     * Read from the intent. 0 and 1 select the duration layout and skip the notify-type step.
     * Other values (2 and 3 in updateTypeViews) need a notify type and a bound phone before
     * ordering.
     */
    private int position;
    private int serviceId;//选中的服务ID
    /**
     * Only "a" (the message option) or "b" (the voice option) is ever assigned.
     * initDefaultSelection derives it from the first loaded item, and the notify popup rows change
     * it.
     */
    private String notifyType = "a";//消息和语音通知选定type
    private LoadingDialog loadingDialog;
    /**
     * Defaults to the first registry device in initContent and is replaced by the device popup. It
     * is sent as "did" when adding to the cart and placed on the OrderItem for buy now.
     */
    public String selectedDeviceId;//选中设备ID
    /**
     * Set by initDefaultSelection, by the notify option rows and by the option list callbacks. The
     * cart and buy-now paths dereference it.
     */
    public SelectableItem selectedItem;//选中的项
    private int selectedPosition;
    private HostDevice  hostDevice;
    private ImageListAdapter imageAdapter;
    private ServiceOptionAdapter serviceOptionAdapter;
    /**
     * Starts empty and is replaced wholesale by the list from the service-info reply (handler case
     * 0).
     */
    private List<SelectableItem> serviceList=new ArrayList<SelectableItem>();
    private List<ServiceImage> imageList=new ArrayList<ServiceImage>();
    /**
     * A subset of serviceList with one option value. It is built lazily in onClick or rebuilt when
     * a notify row is tapped. Its items are the same objects as in serviceList.
     */
    private List<SelectableItem> selectableList;//根据通知消息类型筛选的结果列表
    /**
     * The first image of type "5" in the detail-image reply. It drives the banner and the order
     * image URL, and stays null when no such image came back.
     */
    private ServiceImage bannerImage=null;//轮播图
    /**
     * Taken from the add reply (a numeric string) or from an existing cart entry.
     */
    private int cartItemId;//添加到购物车后产生的购物车项ID
    /**
     * Seeded from MainActivity.countItems and then only raised locally after successful cart
     * replies. The cart is not reloaded.
     */
    private int cartCount;//  购物车项数量

    /**
     * Startup order matters. initViews binds the views that initContent, titleView and
     * updateTypeViews use. The two network requests are started last so their replies find every
     * view bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_more_service_details);
        // Used only for the detail-image request. The service-info request takes its id from
        // hostDevice.getServiceId() instead. The default of 0 applies when the extra is absent.
        serviceId=getIntent().getIntExtra("id", 0);
        // The extra key is read as "poision". A missing key yields 0, which picks the duration
        // layout.
        position=getIntent().getIntExtra("poision",0);
        // hostDevice is resolved from the "bean_no" extra. The next lines, initContent and
        // loadServiceInfo all dereference it, so a null result would stop startup.
        hostDevice= MainActivity.wxTransactionId(getIntent().getStringExtra("bean_no"));
        initViews();
        initContent();
        titleView.setText(hostDevice.getName());
        updateTypeViews(position);
        loadServiceInfo();//获取服务信息
        loadDetailImages(serviceId);//获取服务详情图片
    }

    /**
     * Switches the second and third detail rows between the two service kinds. Positions 0 and 1
     * hide the type row and its separator and label the third row as use time. Positions 2 and 3
     * show the type row. Any other value leaves the inflated layout untouched.
     */
    private void updateTypeViews(int position) {
        switch (position){
            case  0:
                twoRow.setVisibility(View.GONE);
                lineView.setVisibility(View.GONE);
                threeNameView.setText(R.string.service_use_time);
                break;
            case 1:
                twoRow.setVisibility(View.GONE);
                lineView.setVisibility(View.GONE);
                threeNameView.setText(R.string.service_use_time);
                break;
            case 2:
                twoRow.setVisibility(View.VISIBLE);
                twoNameView.setText(R.string.service_type);
                threeNameView.setText(R.string.service_use);
                break;
            case  3:
                twoRow.setVisibility(View.VISIBLE);
                twoNameView.setText(R.string.service_type);
                threeNameView.setText(R.string.service_use);
                break;
        }
    }

    /**
     * Binds the activity views and inflates the shared popup layout. The popup list and title are
     * looked up inside popupView, not the activity layout. The same OnClickListener (this
     * activity) serves the toolbar-area buttons and the bottom buttons. It ends by seeding the
     * cart badge.
     */
    public void initViews() {
        toolbar=(Toolbar) findViewById(R.id.toolbar);
        bannerView=(SimpleImageBanner)findViewById(R.id.sib_banner);
        imageListView=(ScrollViewWithListView)findViewById(R.id.ls_image);
        maskLayout=(LinearLayout)findViewById(R.id.ll_mask);
        canUseTimeButton=(ImageButton)findViewById(R.id.ibtn_can_use_time);
        selectDevButton=(ImageButton)findViewById(R.id.ibtn_select_dev);
        notifyServiceButton=(ImageButton)findViewById(R.id.ibtn_notofy_service);
        descView=(TextView)findViewById(R.id.tv_desc);
        priceView=(TextView)findViewById(R.id.tv_product_price);
        // Inflated with a null parent and kept for the activity's life. showDevicePopup wraps this
        // same view each time, so whatever list or title is set on it persists.
        popupView=(RelativeLayout)LayoutInflater.from(this).inflate(R.layout.popwindow_zhiji,null);
        titleView=(TextView)findViewById(R.id.tv_title);
        twoNameView=(TextView)findViewById(R.id.tv_two_name);
        twoDescView=(TextView)findViewById(R.id.tv_two_desc);
        threeNameView=(TextView)findViewById(R.id.tv_three_name);
        threeDescView=(TextView)findViewById(R.id.tv_three_desc);
        twoRow=(RelativeLayout)findViewById(R.id.rl_two);
        lineView=(TextView)findViewById(R.id.tv_line2);
        popListView=(ListView)popupView.findViewById(R.id.lv_pop);
        popTitleView=(TextView)popupView.findViewById(R.id.tv_pop_title);
        addToCartView=(TextView)findViewById(R.id.tv_add_to_shop_car);
        addToCartView.setOnClickListener(this);
        buyNowView=(TextView)findViewById(R.id.tv_immediately_buy);
        selectedHostView=(TextView)findViewById(R.id.tv_yixuan_product);
        buyNowView.setOnClickListener(this);
        pointView=(TextView)findViewById(R.id.tv_point);
        canUseTimeButton.setOnClickListener(this);
        selectDevButton.setOnClickListener(this);
        notifyServiceButton.setOnClickListener(this);
        shopCareButton=(ImageButton)findViewById(R.id.ibtn_shop_care);
        shopCareButton.setOnClickListener(this);
        cartCount=MainActivity.countItems();
        // An empty cart hides the badge. Otherwise the count is shown. Handler cases 1 and 2 make
        // it visible again after a successful reply.
        if(cartCount==0){
            pointView.setVisibility(View.GONE);
        }else{
            pointView.setText(String.valueOf(cartCount));
        }
    }

    /**
     * Sets the toolbar (navigation closes the screen) and a banner click handler that does
     * nothing. It binds the image adapter and picks the default device.
     */
    public void initContent() {
        // 标题栏
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //轮播图点击
        bannerView.setOnItemClickL(new BaseBanner.OnItemClickL() {
            @Override
            public void onItemClick(int position) {

            }
        });
        // The adapter starts with the empty initial list. Handler case 3 reassigns imageList to a
        // new list, so the adapter only sees the loaded images through setData.
        imageAdapter=new ImageListAdapter(this,imageList);
        imageListView.setAdapter(imageAdapter);
        // Temporary text: initDefaultSelection overwrites it with the first service item's
        // description once the info reply arrives.
        descView.setText(hostDevice.getDescription());
        //显示当前是选中设备
        if(DeviceRegistry.deviceList!=null && DeviceRegistry.deviceList.size()>0){
            // The first registry device is the default target. When the registry is empty,
            // selectedDeviceId stays null, and the cart and buy buttons stop early on that same
            // empty-registry check.
            selectedHostView.setText(DeviceRegistry.deviceList.get(0).name);
            //获取选定的设备ID
            selectedDeviceId=DeviceRegistry.deviceList.get(0).deviceId;
        }else{
            selectedHostView.setText(R.string.service_no_buy_host);
        }

    }
    //分享菜单
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    /**
     * Only the share item is handled here. It opens the share popup over maskLayout. Every other
     * item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {
            showSharePopup(maskLayout,false);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    //选择设备弹窗
    public void showDevicePopup() {
        // Shows the shared popupView in a new bottom popup, with the mask visible behind it.
        // Callers set popTitleView and the list adapter first. The close button and the delayed
        // dismissals in the adapters hide the mask. The dismiss listener hides it as well, so
        // every way of closing clears it.
        maskLayout.setVisibility(View.VISIBLE);
        devicePopup=new PopupWindow(popupView,LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        devicePopup.setBackgroundDrawable(new BitmapDrawable());
        ImageButton closeBtn=(ImageButton)popupView.findViewById(R.id.ibtn_cancle);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maskLayout.setVisibility(View.GONE);
                if(devicePopup.isShowing()){
                    devicePopup.dismiss();
                }
            }
        });
        // Not focusable. onClick therefore checks isShowing on both popups and ignores taps while
        // one is open, so popups are not stacked.
        devicePopup.setFocusable(false);
        devicePopup.setAnimationStyle(R.style.PopupAnimation);
        // Anchored to the bottom-right of the window's decor view and raised by the pixel offset
        // DensityUtils.getBottomOffset returns.
        devicePopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.RIGHT, 0,
                DensityUtils.getBottomOffset(this)); //设置pop位置
        devicePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                maskLayout.setVisibility(View.INVISIBLE);
            }
        });
    }

    //显示通知选项popWindow弹窗
    public void showNotifyPopup(){
        // Builds the notify-type popup from a fresh layout. A row is shown only when serviceList
        // holds at least one item with that option. The row matching notifyType is highlighted.
        // Tapping a row switches notifyType, updates the second and third detail rows, and
        // rebuilds selectableList with its first item preselected.
        maskLayout.setVisibility(View.VISIBLE);
        notifyPopupView= (RelativeLayout) LayoutInflater.from(MoreServiceDetailsActivity.this).inflate(R.layout.popwindow_notify_service, null);
        msgOptionView = (RelativeLayout) notifyPopupView.findViewById(R.id.rl_duanxin);
        msgIconView = (ImageView) notifyPopupView.findViewById(R.id.iv_duanxin);//短信通知图标
        msgTextView = (TextView) notifyPopupView.findViewById(R.id.tv_msg_notify);
        msgHintView = (TextView) notifyPopupView.findViewById(R.id.tv_red_hint);//短信通知中备注文字View
        voiceOptionView = (RelativeLayout) notifyPopupView.findViewById(R.id.rl_yuyin);
        voiceIconView = (ImageView) notifyPopupView.findViewById(R.id.iv_yuyin);//语音通知图标
        voiceTextView = (TextView) notifyPopupView.findViewById(R.id.tv_msg_notify2);
        voiceHintView = (TextView) notifyPopupView.findViewById(R.id.tv_red_hint2);//语音通知中备注文字View
        optionPopup = new PopupWindow(notifyPopupView,LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        optionPopup.setBackgroundDrawable(new BitmapDrawable());
        // Besides filtering, each filterByType call resets the selected flag on every serviceList
        // item, so only the current selectedItem stays flagged.
        List<SelectableItem> smsuseList=filterByType("a");//短信通知可选项
        List<SelectableItem> recordList=filterByType("b");//语音通知可选项
        if(smsuseList!=null && smsuseList.size()>0){
            msgOptionView.setVisibility(View.VISIBLE);
        }else{
            msgOptionView.setVisibility((View.GONE));
        }
        if(recordList!=null && recordList.size()>0){
            voiceOptionView.setVisibility(View.VISIBLE);
        }else{
            voiceOptionView.setVisibility((View.GONE));
        }

        // notifyType only ever holds "a" or "b", so one branch always applies and exactly one row
        // is highlighted.
        if(notifyType.equals("a")){
            msgIconView.setImageResource(R.mipmap.more_service_msg_select);
            msgTextView.setTextColor(getResources().getColor(R.color.color_red_theme_us));
            msgHintView.setTextColor(getResources().getColor(R.color.color_red_theme_us));
            //语音通知未选中
            voiceIconView.setImageResource(R.mipmap.more_service_voice_no_select);
            voiceTextView.setTextColor(getResources().getColor(R.color.color_text_7c));
            voiceHintView.setTextColor(getResources().getColor(R.color.color_text_7c));
        }else if(notifyType.equals("b")){
            msgIconView.setImageResource(R.mipmap.more_service_msg_no_select);
            msgTextView.setTextColor(getResources().getColor(R.color.color_text_7c));
            msgHintView.setTextColor(getResources().getColor(R.color.color_text_7c));
            voiceIconView.setImageResource(R.mipmap.more_service_voice_select);
            voiceTextView.setTextColor(getResources().getColor(R.color.color_red_theme_us));
            voiceHintView.setTextColor(getResources().getColor(R.color.color_red_theme_us));
        }

        msgOptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyType="a";
                twoDescView.setText(R.string.service_message);//短信
                msgIconView.setImageResource(R.mipmap.more_service_msg_select);
                msgTextView.setTextColor(getResources().getColor(R.color.color_red_theme_us));
                msgHintView.setTextColor(getResources().getColor(R.color.color_red_theme_us));
                voiceIconView.setImageResource(R.mipmap.more_service_voice_no_select);
                voiceTextView.setTextColor(getResources().getColor(R.color.color_text_7c));
                voiceHintView.setTextColor(getResources().getColor(R.color.color_text_7c));
                // The mask is hidden at once, but the popup closes 50 ms later through
                // messageHandler so the new highlight is briefly visible. The inner isShowing
                // check covers the popup being closed by other means during that delay.
                if(optionPopup.isShowing()){
                    maskLayout.setVisibility(View.GONE);
                    //延时一些才消失，保证明显选中效果
                    messageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(optionPopup.isShowing()){
                                optionPopup.dismiss();
                            }
                        }
                    },50);
                }
                // Clearing empties only the old list object. serviceList keeps its items because
                // filterByType returns a fresh ArrayList.
                if(selectableList!=null && selectableList.size()>0){
                    selectableList.clear();
                }
                // The row is visible only when this filter was non-empty at popup time, so get(0)
                // below finds an item as long as serviceList has not been replaced since.
                selectableList =filterByType("a");

                //更新下方选项显示
                threeDescView.setText(selectableList.get(0).getName()+getString(R.string.service_number)+" "+selectableList.get(0).getPrice()+getString(R.string.yuan));
                selectedItem =selectableList.get(0);

            }
        });

        // Mirror of the message row for type "b": same highlighting swap, delayed dismissal and
        // rebuild of selectableList with its first item as the selection.
        voiceOptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyType="b";
                twoDescView.setText(R.string.service_soud);//语音
                msgIconView.setImageResource(R.mipmap.more_service_msg_no_select);
                msgTextView.setTextColor(getResources().getColor(R.color.color_text_7c));
                msgHintView.setTextColor(getResources().getColor(R.color.color_text_7c));
                voiceIconView.setImageResource(R.mipmap.more_service_voice_select);
                voiceTextView.setTextColor(getResources().getColor(R.color.color_red_theme_us));
                voiceHintView.setTextColor(getResources().getColor(R.color.color_red_theme_us));
                if(optionPopup.isShowing()){
                    maskLayout.setVisibility(View.GONE);
                    //延时一些才消失，保证明显选中效果
                    messageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(optionPopup.isShowing()){
                                optionPopup.dismiss();
                            }
                        }
                    },50);
                }
                if(selectableList!=null && selectableList.size()>0){
                    selectableList.clear();
                }
                selectableList =filterByType("b");

                //更新下方选项显示
                threeDescView.setText(selectableList.get(0).getName()+"条 "+selectableList.get(0).getPrice()+"元");
                selectedItem =selectableList.get(0);
            }
        });
        // This close button is looked up in the freshly inflated notify layout, not in the shared
        // popupView, so each popup instance gets its own listener.
        ImageButton closeBtn=(ImageButton)notifyPopupView.findViewById(R.id.ibtn_cancle);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maskLayout.setVisibility(View.GONE);
                if(optionPopup.isShowing()){
                    optionPopup.dismiss();
                }
            }
        });
        optionPopup.setFocusable(false);
        optionPopup.setAnimationStyle(R.style.PopupAnimation);
        // Shares the placement and mask handling of showDevicePopup. Both dismiss paths hide the
        // mask again.
        optionPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.RIGHT, 0,
                DensityUtils.getBottomOffset(this)); //设置pop位置
        optionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                maskLayout.setVisibility(View.INVISIBLE);
            }
        });
    }


    /**
     * Handles every click in the activity. The guards at the top of the option and device cases
     * ignore taps while either popup is open. The cart and buy cases check the same three
     * conditions before acting: the registry has devices, a phone is bound for positions other
     * than 0 and 1, and the third row is non-empty.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ibtn_can_use_time:
                //通知服务未完成情况下点击,无效
                if(optionPopup!=null && optionPopup.isShowing()){
                    return;
                }
                //设备选择无效
                if(devicePopup!=null && devicePopup.isShowing()){
                    return;
                }
                // For positions 0 and 1 this button does nothing. For other positions the
                // notify-type choice comes first.
                if(position!=0 && position!=1){
                    //其他类型的需要先进行消息通知选择弹窗
                    popTitleView.setText(R.string.service_notifiy);
                    showNotifyPopup();
                }
                break;
            case R.id.ibtn_notofy_service:
                //通知服务未完成情况下点击,无效
                if(optionPopup!=null && optionPopup.isShowing()){
                    return;
                }
                //设备选择无效
                if(devicePopup!=null && devicePopup.isShowing()){
                    return;
                }
                // For notify services the list shows only items of the current notifyType. The
                // branch ends with its own break, so the duration path below runs only for
                // positions 0 and 1.
                if(position!=0 && position!=1){
                    popTitleView.setText(R.string.service_use_time);
                    // The old adapter is detached before a new one is built over the current list.
                    popListView.setAdapter(null);
                    serviceOptionAdapter=null;
                    // The list is built lazily on first use. The get(0) needs at least one
                    // serviceList item whose option equals notifyType. For example, with options
                    // [a, b, a] and notifyType "a", the first "a" item becomes selected.
                    if(selectableList==null || selectableList.size()==0){
                        selectableList=filterByType(notifyType);
                        selectedItem=selectableList.get(0);
                    }
                    // A new adapter over the filtered list. Only the item callback is used. The
                    // device callback stays empty because this list holds service items.
                    serviceOptionAdapter=new ServiceOptionAdapter(MoreServiceDetailsActivity.this,selectableList,hostDevice) {
                        @Override
                        public void onItemSelected(SelectableItem item, int position) {
                            selectedPosition=position;
                            selectedItem=item;
                            priceView.setText("￥"+item.getPrice());
                            // Selection flags are matched by id. For example, with ids 11, 12 and
                            // 13, tapping 12 flags only 12. The third row ends up showing the
                            // tapped item's name, quantity string and price.
                            for (SelectableItem si : selectableList) {
                                threeDescView.setText(item.getName()+getString(R.string.service_number)+" "+item.getPrice()+getString(R.string.yuan));
                                if (si.getId() == item.getId()) {
                                    si.setSelected(true);
                                } else {
                                    si.setSelected(false);
                                }

                            }
                            serviceOptionAdapter.notifyDataSetChanged();
                            // devicePopup is non-null here because showDevicePopup runs right
                            // after this adapter is attached, before any item can be tapped.
                            if (devicePopup.isShowing()) {
                                maskLayout.setVisibility(View.GONE);
                                messageHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (devicePopup.isShowing()) {
                                            devicePopup.dismiss();
                                        }
                                    }
                                }, 50);
                            }
                        }

                        @Override
                        public void onDeviceSelected(DeviceInfo deviceInfo, int position) {

                        }
                    };
                    popListView.setAdapter(serviceOptionAdapter);
                    showDevicePopup();
                    break;
                }
                popTitleView.setText(R.string.service_use_time);
                // For positions 0 and 1 the whole serviceList is offered. Here getOption is shown
                // as a duration between the circular_storage and service_month strings, while for
                // notify services it carries "a" or "b".
                serviceOptionAdapter=new ServiceOptionAdapter(MoreServiceDetailsActivity.this,serviceList,hostDevice) {
                    @Override
                    public void onItemSelected(SelectableItem item, int position) {
                        selectedPosition=position;
                        selectedItem=item;
                        priceView.setText("￥"+item.getPrice());
                        threeDescView.setText(getString(R.string.circular_storage)+item.getOption()+getString(R.string.service_month));
                        for (SelectableItem si : serviceList) {
                            if (si.getId() == item.getId()) {
                                si.setSelected(true);
                            } else {
                                si.setSelected(false);
                            }
                        }
                        // Refreshes the list so the new flags show before the popup closes 50 ms
                        // later.
                        serviceOptionAdapter.notifyDataSetChanged();
                        //延时一些才消失，保证明显选中效果
                        if (devicePopup.isShowing()) {
                            maskLayout.setVisibility(View.GONE);
                            messageHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (devicePopup.isShowing()) {
                                        devicePopup.dismiss();
                                    }
                                }
                            }, 50);
                        }
                    }

                    @Override
                    public void onDeviceSelected(DeviceInfo deviceInfo, int position) {

                    }
                };
                popListView.setAdapter(serviceOptionAdapter);
                showDevicePopup();
                break;
            case R.id.ibtn_select_dev:
                //设备选择无效
                if(optionPopup!=null && optionPopup.isShowing()){
                    return;
                }
                //设备选择无效
                if(devicePopup!=null && devicePopup.isShowing()){
                    return;
                }

                popTitleView.setText(R.string.service_choice_host);
                if(devicePopup!=null && devicePopup.isShowing()){
                    return;
                }
                // The same adapter class, built over the device registry with the extra argument
                // 1. Only onDeviceSelected is used here.
                serviceOptionAdapter = new ServiceOptionAdapter(MoreServiceDetailsActivity.this, DeviceRegistry.deviceList,hostDevice,1) {
                    @Override
                    public void onItemSelected(SelectableItem item, int position) {

                    }

                    @Override
                    public void onDeviceSelected(DeviceInfo deviceInfo, int position) {
                        //显示当前选中设备的名字和设备ID
                        selectedHostView.setText(deviceInfo.name);
                        selectedDeviceId=deviceInfo.deviceId;
                        for (DeviceInfo di : DeviceRegistry.deviceList) {
                            if (di.deviceId.equals(deviceInfo.deviceId)) {
                                di.setSelected(true);
                            } else {
                                di.setSelected(false);
                            }
                            serviceOptionAdapter.notifyDataSetChanged();
                            if (devicePopup.isShowing()) {
                                maskLayout.setVisibility(View.GONE);
                                messageHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (devicePopup.isShowing()) {
                                            devicePopup.dismiss();
                                        }
                                    }
                                }, 50);
                            }
                        }
                    }
                };
                popListView.setAdapter(serviceOptionAdapter);
                showDevicePopup();
                break;
            case  R.id.ibtn_shop_care:
                startActivity(new Intent(this,ShopCareActivity.class));
                break;
            case R.id.tv_add_to_shop_car:
                // Without a registered device there is nothing to attach the service to. The hint
                // goes into the selected-device text instead of a toast.
                if(DeviceRegistry.deviceList==null || DeviceRegistry.deviceList.size()==0){
                    selectedHostView.setText(R.string.service_no_add_host);
                    return;
                }
                // Notify services (positions other than 0 and 1) need CommonUtil.phone to be set.
                // Duration services skip this check.
                if(!(position ==0 || position ==1) && TextUtils.isEmpty(CommonUtil.phone)){//未绑定从属手机
                    ToastUtil.show(this,getString(R.string.service_no_add_phone));
                    return;
                }
                // An empty third row is used as the sign that no option was chosen. Every path
                // that fills that row also sets selectedItem.
                if(threeDescView.getText().toString().trim().equals("")){
                    //没有选择使用时长
                    ToastUtil.show(this,getString(R.string.service_choice_use));
                    return;
                }
                // Passes the service item id. addToShopCart decides between adding a new entry and
                // updating an existing one.
                addToShopCart(selectedItem.getId());
                break;
            case R.id.tv_immediately_buy:
                if(DeviceRegistry.deviceList==null || DeviceRegistry.deviceList.size()==0){
                    selectedHostView.setText(R.string.service_no_add_host);
                    return;
                }
                if(!(position ==0 || position ==1) && TextUtils.isEmpty(CommonUtil.phone)){//未绑定从属手机
                    ToastUtil.show(this,getString(R.string.service_no_add_phone));
                    return;
                }
                if(threeDescView.getText().toString().trim().equals("")){
                    //没有选择使用时长
                    ToastUtil.show(this,getString(R.string.service_choice_use));
                    return;
                }
                // The order image is the banner's full-size image URL, or an empty string when the
                // image reply held no type "5" image.
                String imageUrl=bannerImage==null?"":"http://www.shop-service.example/"+bannerImage.getUrl();//原图
                OrderItem singleItem=new OrderItem();
                // Buy-now always orders a single unit of the selected item for the currently
                // selected device. Category "1" marks it as a service, matching type "1" in the
                // cart requests.
                singleItem.setCount("1");//选中的购买数量
                singleItem.setSpecName(selectedItem.getSpecName());//规格名
                singleItem.setBrandId(selectedItem.getBrandId());//品牌ID
                singleItem.setItemId(selectedItem.getId());//项ID
                singleItem.setServiceType(selectedItem.getServiceType());//服务类型
                singleItem.setLogo(selectedItem.getServiceType());//品牌logo
                singleItem.setName(selectedItem.getName());//项名称
                singleItem.setGoodsId(String.valueOf(selectedItem.getBrandId()));//宝贝id
                singleItem.setOption(selectedItem.getOption());//通知类型
                singleItem.setCategory("1");//商品类别，1表示服务
                singleItem.setPrice((double) selectedItem.getPrice());//项价格
                singleItem.setImageUrl(imageUrl);//服务图片
                singleItem.setDeviceId(selectedDeviceId);//设备ID
                ArrayList<OrderItem> selectItems=new ArrayList<>();
                selectItems.add(singleItem);
                Intent confirmOrderIntent=new Intent(this,OrderTiJiaoActivity.class);
                confirmOrderIntent.putExtra("select_list", selectItems);
                // The total is price times a quantity of 1. For example, a price of 30 gives 30.0,
                // which OrderTiJiaoActivity receives with the one-element list.
                confirmOrderIntent.putExtra("total_price",Double.valueOf(selectedItem.getPrice()).doubleValue() * Integer.valueOf("1").intValue());
                startActivity(confirmOrderIntent);
                break;

            // 可分享平台
            case R.id.tv_weixin_share:
                // The two weixin cases call the same helper with 0 and 1 respectively. Every share
                // case passes position on to its helper.
                shareWebpageToWeixin(0,position);
                break;

            case R.id.tv_weixin_friends:
                shareWebpageToWeixin(1,position);
                break;

            case R.id.tv_qq_share:
                shareLinkToQQ(position);
                break;

            case R.id.tv_weibo_share:
                shareToWeibo(true, false, true, false,false,false,position,null,null);
                break;

            case R.id.tv_facebook_share:
                shareLinkToFacebook(position);
                break;
        }
    }
    //根据通知类型筛选列表（消息通知或者是语音通知）
    public List<SelectableItem> filterByType(String itemType){
        // Returns a new list of the serviceList items whose option equals itemType, in list order.
        // For example, options [a, b, a] filtered by "a" give the first and third items. Comparing
        // as itemType.equals(option) tolerates a null option. Every item's selected flag is also
        // rewritten so that only the item with selectedItem's id is flagged. No item is flagged
        // when selectedItem is null.
        List<SelectableItem> result=new ArrayList<>();
        for(SelectableItem si:serviceList){
            if(selectedItem!=null && si.getId()==selectedItem.getId()){
                si.setSelected(true);
            }else{
                si.setSelected(false);
            }
            if(itemType.equals(si.getOption())){
                result.add(si);
            }
        }
        return result;
    }
    //获取服务附表信息
    public void loadServiceInfo(){
        //获取用户Token
        String token=SharedPrefs.getString(this, "token","");
        // The service is identified by hostDevice.getServiceId(), not the "id" extra. An empty
        // token is still sent when none is stored.
        Map<String,String> bodyContent=new HashMap<String,String>();
        bodyContent.put("token", token);
        bodyContent.put("serid", String.valueOf(hostDevice.getServiceId()));
        Map<String,String> urlContent=new HashMap<String,String>();
        urlContent.put("url", "https://www.shop-service.example/service/info.html");
        // messageHandler handles what 0 as this reply. It replaces serviceList and applies the
        // default selection.
        HttpTask task = new HttpTask(messageHandler, 0);
        task.execute(urlContent, bodyContent);
    }

    //获取服务详情图片
    public void loadDetailImages(int serviceId){
        Map<String,String> bodyContent=new HashMap<String,String>();
        // The "id" extra goes out as pno. Image types "5" and "6" are requested, and the handler
        // treats type "5" as the banner.
        bodyContent.put("pno", String.valueOf(serviceId));
        bodyContent.put("imgtype1", "5");
        bodyContent.put("imgtype2", "6");
        Map<String,String> urlContent=new HashMap<String,String>();
        urlContent.put("url", "http://www.shop-service.example/service/detailimgs.html");
        HttpTask task = new HttpTask(messageHandler, 3);
        task.execute(urlContent, bodyContent);
    }
    //初始化服务默认选定项
    private void initDefaultSelection(List<SelectableItem> serviceList) {
        // Runs after a successful info reply and requires a non-empty list, because each step
        // reads item 0. For positions 0 and 1 it fills the duration rows. Otherwise it derives
        // notifyType from the first item: an option of "a" gives "a", and anything else is treated
        // as "b". The parameter shadows the field, but the handler passes the field itself.
        selectedItem = serviceList.get(0);
        priceView.setText(getString(R.string.price_unit) + serviceList.get(0).getPrice());
        descView.setText(serviceList.get(0).getDescription());
        if (position == 0 || position == 1) {
            twoDescView.setText(serviceList.get(0).getName() + getString(R.string.m));
            threeDescView.setText(getString(R.string.circular_storage) + serviceList.get(0).getOption() + getString(R.string.service_month));
        } else {
            if (serviceList.get(0).getOption().equals("a")) {
                twoDescView.setText(R.string.service_message);//短信
                notifyType = "a";
            } else {
                twoDescView.setText(R.string.service_soud);//语音
                notifyType = "b";
            }
            threeDescView.setText(serviceList.get(0).getName() + getString(R.string.service_number) + " " + serviceList.get(0).getPrice() + getString(R.string.yuan));
        }
    }
    //加入购物车接口调用
    public void addToCart(String num,int productId){
        // Adds a new cart entry with type "1" (service) for selectedDeviceId. The reply comes back
        // as what 1, where the loading dialog is closed and the badge is raised.
        String token=CommonUtil.getPreference(this, "token");
        Map<String,String> bodyContent=new HashMap<String,String>();
        bodyContent.put("pid", String.valueOf(productId)); //服务项programId,宝贝id
        bodyContent.put("num", num); //数量
        bodyContent.put("token", token);
        bodyContent.put("type", "1");//商品类别，1表示服务商品
        bodyContent.put("did",selectedDeviceId);//设备ID
        Map<String,String> urlContent=new HashMap<String,String>();
        urlContent.put("url", "https://www.shop-service.example/cart/add.html");
        HttpTask task = new HttpTask(messageHandler, 1);
        task.execute(urlContent, bodyContent);
    }
    //检查购物车数据，添加服务
    public void addToShopCart(int serviceId){
        // The dialog stays up until handler case 1 or 2 closes it. Those cases close it even when
        // the reply is null or an error.
        loadingDialog=new LoadingDialog(this,"Adding...",false);
        loadingDialog.show();
        // Looks in the locally held cart (MainActivity.deviceItems). The cart reply then goes to
        // case 1 for a new entry or case 2 for an existing one.
        CartData.CartItem cartItem=findCartItem(serviceId,"1");
        if(cartItem == null){
            //购物车中没有项则需要加入购物车
            addToCart("1",serviceId);
        }else{
            cartItemId=cartItem.getId();//购物车项Id
            //购物车中已经有项，则直接数量+1
            int num=Integer.valueOf(cartItem.getNum()).intValue()+1;
            cartItem.setNum(num);
            updateCartQuantity("1",cartItem.getId());
        }
    }
    //购物车中查找项
    public CartData.CartItem findCartItem(int productId,String type){
        // A linear scan that returns the first service entry (type "1") with a matching product
        // id, or null when there is none.
        CartData.CartItem result=null;
        for(CartData.CartItem cartItem:MainActivity.deviceItems){
            if(cartItem.getType().equals("1") && cartItem.getProductId()==productId){
                result=cartItem;
                break;
            }
        }
        return result;
    }
    //更新购物车（商城中项数量）
    public void updateCartQuantity(String quantity,int cartId){
        // Sends the cart entry id and quantity. The reply comes back as what 2.
        Map<String,String> bodyContent=new HashMap<String,String>();
        bodyContent.put("cid", String.valueOf(cartId)); //购物车项ID
        bodyContent.put("num", quantity); //数量
        Map<String,String> urlContent=new HashMap<String,String>();
        urlContent.put("url", "http://www.shop-service.example/cart/update.html");
        HttpTask task = new HttpTask(messageHandler, 2);
        task.execute(urlContent, bodyContent);
    }

    /**
     * Created with the no-argument Handler constructor while the activity is being constructed, so
     * it runs on the main thread's looper. It also serves the 50 ms popup dismissals. A null reply
     * object in any case shows the generic system error and stops.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case  0:
                    Object serviceInfoString=msg.obj;
                    if (serviceInfoString != null) {
                        // Parsed through a TypeToken so the data becomes a list of SelectableItem.
                        // On code "0" the list replaces serviceList, and initDefaultSelection then
                        // needs it to be non-empty.
                        ApiResponse res = new Gson().fromJson(serviceInfoString.toString(), new TypeToken<ApiResponse<List<SelectableItem>>>() {}.getType());
                        String code = res.getCode();
                        if ("0".equals(code)) {
                            serviceList = (List<SelectableItem>) res.getData();
                            initDefaultSelection(serviceList);
                        } else if ("-1".equals(code)) {
                            ToastUtil.show(MoreServiceDetailsActivity.this, getString(R.string.platform_error));
                        } else if ("-2".equals(code)) {
                            ToastUtil.show(MoreServiceDetailsActivity.this, getString(R.string.added_service_detail_is_empty));
                        } else if ("-3".equals(code)) {
                            ToastUtil.show(MoreServiceDetailsActivity.this, getString(R.string.the_token_overdue_invalid));
                        }
                    } else {
                        ToastUtil.show(MoreServiceDetailsActivity.this, getString(R.string.sys_err));
                        return;
                    }
                    break;
                case 1:
                    // The dialog is closed before the reply is inspected, so it disappears on
                    // success, on error codes and on a null reply alike.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    Object ddResponse = msg.obj;
                    if (ddResponse != null) {
                        ApiResponse res = new Gson().fromJson(ddResponse.toString(), new TypeToken<ApiResponse<String>>() {}.getType());
                        String code = res.getCode();
                        if ("0".equals(code)) {
                            //刷新购物车
                            pointView.setVisibility(View.VISIBLE);
                            // The badge is raised locally by one on success. The cart itself is
                            // not reloaded.
                            cartCount++;
                            pointView.setText(cartCount + "");
                            ToastUtil.show(MoreServiceDetailsActivity.this, getString(R.string.add_success));
                            String cartItemIdResponse = (String) res.getData();//购物车项ID
                            // On success the data must be a numeric string, because parseInt
                            // throws on anything else.
                            cartItemId = Integer.parseInt(cartItemIdResponse);
                            imageAdapter.notifyDataSetChanged();
                        } else if ("-1".equals(code)) {
                            ToastUtil.show(MoreServiceDetailsActivity.this, getString(R.string.platform_error));
                        } else if ("-2".equals(code)) {
                            ToastUtil.show(MoreServiceDetailsActivity.this, getString(R.string.add_cart_fail));
                        } else if ("-3".equals(code)) {
                            ToastUtil.show(MoreServiceDetailsActivity.this, getString(R.string.the_token_overdue_invalid));
                        } else if ("-4".equals(code)) {
                            ToastUtil.show(MoreServiceDetailsActivity.this, getString(R.string.not_login));
                        }
                    } else {
                        ToastUtil.show(MoreServiceDetailsActivity.this, getString(R.string.sys_err));
                        return;
                    }
                    break;
                case 2:
                    // The same dialog handling as case 1. This case answers the quantity update
                    // made for an entry already in the cart.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    Object ddResponse2 = msg.obj;
                    if (ddResponse2 == null) {
                        ToastUtil.show(MoreServiceDetailsActivity.this, getString(R.string.sys_err));
                        return;
                    }
                    ApiResponse res = new Gson().fromJson(ddResponse2.toString(), new TypeToken<ApiResponse<String>>() {}.getType());
                    String code = res.getCode();
                    if ("0".equals(code)) {
                        //刷新购物车
                        pointView.setVisibility(View.VISIBLE);
                        cartCount++;
                        pointView.setText(cartCount + "");
                        ToastUtil.show(MoreServiceDetailsActivity.this, getString(R.string.add_success));
                    } else if ("-1".equals(code)) {
                        ToastUtil.show(MoreServiceDetailsActivity.this, getString(R.string.platform_error));
                    } else if ("-2".equals(code)) {
                        ToastUtil.show(MoreServiceDetailsActivity.this, getString(R.string.delete_carts_fail));
                    }
                    break;
                case 3:
                    //获取服务详情图片
                    Object imageString=msg.obj;
                    if(imageString != null) {
                        ApiResponse<List<ServiceImage>> imageResponse = new Gson().fromJson(imageString.toString(), new TypeToken<ApiResponse<List<ServiceImage>>>() {}.getType());
                        String result=imageResponse.getCode();
                        if("0".equals(result)){
                            // imageList is replaced by the reply's list. The loop stops at the
                            // first non-null type "5" image. For example, types [6, 5, 6] make the
                            // second image the banner.
                            imageList=imageResponse.getData();
                            for(ServiceImage productImage:imageList){
                                if(productImage!=null && productImage.getImageType().equals("5")){//是轮播图
                                    bannerImage=productImage;
                                    break;
                                }
                            }
                            //赋值轮播图
                            if(bannerImage!=null){
                                // The banner gets a single item built from the server base address
                                // plus the image path.
                                List<BannerItem> bannerList=new ArrayList<>();
                                BannerItem bannerItem=new BannerItem();
                                bannerItem.imageUrl ="http://www.shop-service.example/"+bannerImage.getUrl();
                                bannerList.add(bannerItem);
                                bannerView.setSource(bannerList).startScroll();
                                // The banner image is taken out of the list so it is not shown a
                                // second time below the banner. The remaining images are then
                                // handed to the adapter.
                                imageList.remove(bannerImage);//移除轮播图
                            }
                            imageAdapter.setData(imageList);
                        }else if("-1".equals(result)) {
                            ToastUtil.show(MoreServiceDetailsActivity.this,getString(R.string.platform_error));
                        }else if("-2".equals(result)){
                            ToastUtil.show(MoreServiceDetailsActivity.this,getString(R.string.pno_error));
                        }
                    } else{
                        ToastUtil.show(MoreServiceDetailsActivity.this, getString(R.string.sys_err));
                        return;
                    }
                    break;
                default:
                    break;
            }
        }
    };

}
