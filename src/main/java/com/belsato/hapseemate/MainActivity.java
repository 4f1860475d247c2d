/*
 * Hosts the app's main screen: a toolbar title, a five-tab bottom bar whose tab changes rename the
 * title, a runtime permission request on start, and a back-key confirm that logs out and ends the
 * process. A handler parses JSON replies by message code into static lists of hosts, devices, cart
 * items and address records, and also handles an update check. The static lists, flags and the
 * static instance are shared with other classes. Static lookups such as countItems, getHostName
 * and wxTransactionId read those lists after the handler has filled them.
 */
package com.belsato.hapseemate;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.belsato.hapseemate.adapter.ConfirmDialog;
import com.belsato.hapseemate.adapter.LoadingDialog;
import com.belsato.hapseemate.device.AddressItem;
import com.belsato.hapseemate.device.ApiResponse;
import com.belsato.hapseemate.device.CartData;
import com.belsato.hapseemate.device.HostDevice;
import com.belsato.hapseemate.device.HostInfo;
import com.belsato.hapseemate.registry.AboutFragment;
import com.belsato.hapseemate.registry.AddFragment;
import com.belsato.hapseemate.registry.DeviceRegistry;
import com.belsato.hapseemate.registry.HostRecordFragment;
import com.belsato.hapseemate.registry.PhotosFragment;
import com.belsato.hapseemate.util.SharedPrefs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjm.bottomtabbar.BottomTabBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseShareActivity implements View.OnClickListener {

    /**
     * Static because the tab listener and other screens reach it; it is only valid after
     * initToolbar has run.
     */
    private static TextView titleView;
    /**
     * Filled by handler code 0 and searched by getHostName; it holds the list object taken from
     * the last good reply.
     */
    private static List<HostInfo> hostInfos = new ArrayList<>();

    private String nickname;

    public static List<HostDevice> deviceList = new ArrayList<>();

    /**
     * Starts at -1, which is outside any list position.
     */
    public static int selectedIndex = -1;
    public static int mode = 0;
    /**
     * Set by handler code 4: 0 when the server answers "no", 1 when it answers "yes".
     */
    public static int hasUpdate = 0;// 是否需要更新
    public static String updateNote;
    public static String updateLink;

    /**
     * 1 while an instance exists: onCreate sets it and onDestroy sets it back to 0.
     */
    public static int running = 0;

    public static BottomTabBar bottomTabBar;
    private int tabIndex = 0;

    private LoadingDialog adapter = null;
    private final int permissionRequestCode = 100;
    public static int counter = 0;

    public static List<CartData.CartItem> deviceItems = new ArrayList<>();
    public static List<CartData.CartComboItem> eventItems = new ArrayList<>();

    public static List<AddressItem> recordItems = new ArrayList<>();

    /**
     * Ten numbered cart icons followed by one more entry, in that order.
     */
    public int[] cartIcons = {R.mipmap.shop_car, R.mipmap.shop_car_1, R.mipmap.shop_car_2, R.mipmap.shop_car_3,
            R.mipmap.shop_car_4, R.mipmap.shop_car_5, R.mipmap.shop_car_6, R.mipmap.shop_car_7, R.mipmap.shop_car_8,
            R.mipmap.shop_car_9, R.mipmap.shop_car_more};

    /**
     * Each case parses msg.obj as JSON and stores only replies whose status is "0". A list is
     * cleared first, except in case 1, so a null or failed reply leaves it empty. Case 1 keeps the
     * old device list instead.
     */
    private Handler dataHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // Clearing before parsing means a failed reply leaves no stale host names for
                    // getHostName.
                    hostInfos.clear();
                    if (msg.obj != null) {
                        ApiResponse<List<HostInfo>> res = new Gson().fromJson(msg.obj.toString(),
                                new TypeToken<ApiResponse<List<HostInfo>>>() {
                                }.getType());
                        String result = res.getStatus();
                        if ("0".equals(result)) {
                            // Replaces the list reference rather than copying, so the next code-0
                            // message clears this same list.
                            hostInfos = res.getData();
                        }
                    }
                    break;
                }
                case 1: {
                    if (msg.obj != null) {
                        ApiResponse<List<HostDevice>> res = new Gson().fromJson(msg.obj.toString(),
                                new TypeToken<ApiResponse<List<HostDevice>>>() {
                                }.getType());
                        String result = res.getStatus();
                        if ("0".equals(result)) {
                            // deviceList is not cleared first, so wxTransactionId keeps working
                            // with the previous devices when a reply fails.
                            deviceList = res.getData();
                        }
                    }
                    break;
                }
                case 2: {
                    deviceItems.clear();
                    eventItems.clear();
                    if (msg.obj != null) {
                        ApiResponse<CartData> res = new Gson().fromJson(msg.obj.toString(),
                                new TypeToken<ApiResponse<CartData>>() {
                                }.getType());
                        // Unlike the other cases, a null parse result is checked here and leaves
                        // both cart lists empty.
                        String result = res != null ? res.getStatus() : null;
                        if (res != null && "0".equals(result)) {
                            deviceItems = res.getData().getCartItems();
                            eventItems = res.getData().getComboItems();
                        }
                    }
                    // Runs even when the reply failed, so the menu is rebuilt from whatever the
                    // cart lists now hold.
                    MainActivity.this.invalidateOptionsMenu();
                    break;
                }
                case 3: {
                    recordItems.clear();
                    if (msg.obj != null) {
                        ApiResponse<List<AddressItem>> res = new Gson().fromJson(msg.obj.toString(),
                                new TypeToken<ApiResponse<List<AddressItem>>>() {
                                }.getType());
                        String result = res.getStatus();
                        if ("0".equals(result)) {
                            recordItems = res.getData();
                        }
                    }
                    break;
                }
                case 4: {
                    if (msg.obj != null) {
                        try {
                            JSONObject object = new JSONObject(msg.obj.toString());
                            // get throws JSONException when a key is missing, and that is caught
                            // below and only printed; the String casts assume the values are JSON
                            // strings.
                            String status = (String) object.get("status");
                            String result = (String) object.get("result");
                            if ("no".equals(result)) {
                                hasUpdate = 0;
                            } else if ("yes".equals(result)) {
                                hasUpdate = 1;
                                updateNote = SharedPrefs.decodeText((String) object.get("note"));
                                updateLink = "https://" + object.get("link");
                                Intent intent = new Intent(MainActivity.this, PersonSettingActivity.class);
                                // CLEAR_TOP removes the activities above an existing
                                // PersonSettingActivity, so the note and link reach that one
                                // screen.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("note", updateNote);
                                intent.putExtra("link", updateLink);
                                // FLAG_ONE_SHOT lets the pending intent fire only once.
                                PendingIntent pendingIntent = PendingIntent.getActivity(MainActivity.this, 0,
                                        intent, PendingIntent.FLAG_ONE_SHOT);
                                NotificationCompat.Builder builder = new NotificationCompat.Builder(MainActivity.this)
                                        .setSmallIcon(R.mipmap.ic_launcher)
                                        .setContentTitle("智慧生活")
                                        .setContentText("app更新提示")
                                        .setAutoCancel(true)
                                        .setOngoing(true)
                                        .setContentIntent(pendingIntent);
                                NotificationManager notificationManager =
                                        (NotificationManager) MainActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
                                Notification notification = builder.getNotification();
                                notification.defaults = Notification.DEFAULT_SOUND;
                                // A fixed id of 0 means a later update notice replaces the earlier
                                // one instead of stacking.
                                notificationManager.notify(0, notification);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    public static MainActivity instance = null;

    /**
     * Returns true and appends the permission when it is not granted yet, so each caller can
     * record it with one call.
     */
    private boolean addPermissionIfMissing(List<String> permissionsList, String permission) {
        if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            return true;
        } else {
            return false;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set first so other classes can reach this activity while it is being built; onDestroy
        // clears it.
        instance = this;

        Intent intent = getIntent();
        if (intent != null) {
            String from = intent.getStringExtra("nickname") ;
            if (from != null) {
                this.nickname = from;
            }
        }

        running = 1;
        setContentView(R.layout.content_frame);

        // Must come before the tab bar setup, because the tab-change listener writes to titleView.
        initToolbar();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        bottomTabBar = (BottomTabBar) findViewById(R.id.bottom_bar);
        // Five tabs are added in order, so positions 0 to 4 in the listener match the tab order.
        // setImgSize(0, 0) is passed as given.
        bottomTabBar.init(getSupportFragmentManager())
                .setImgSize(0f,0f)
                .setFontSize(12f)
                .setTabPadding(4f,4f,4f)
                .setChangeColor(Color.parseColor("#3bb3c2"), Color.parseColor("#333333"))
                .addTabItem(getString(R.string.device), R.mipmap.liveselect_tabbar, R.mipmap.livenormal_tabbar, DeviceRegistry.class)
                .addTabItem(getString(R.string.host_recode), R.mipmap.eventselect_tabbar, R.mipmap.eventnormal_tabbar, HostRecordFragment.class)
                .addTabItem(getString(R.string.add), R.mipmap.addselect_tabbar, R.mipmap.add_tabbar, AddFragment.class)
                .addTabItem(getString(R.string.host_photos), R.mipmap.albumselect_tabbar, R.mipmap.albumnormal_tabbar, PhotosFragment.class)
                .addTabItem(getString(R.string.about), R.mipmap.setselect_tabbar, R.mipmap.setnormal_tabbar, AboutFragment.class)
                .setTabBarBackgroundResource(R.color.white)
                .isShowDivider(true)
                .setOnTabChangeListener(new BottomTabBar.OnTabChangeListener() {
                    @Override
                    public void onTabChange(int position, String name) {
                        Log.i("TGA", "位置：" + position + "      选项卡：" + name);
                        switch (position) {
                            case 0:
                                titleView.setText(R.string.device);
                                break;
                            case 1:
                                titleView.setText(R.string.host_event);
                                break;
                            // The third tab, labelled "add", shows the Wi-Fi setup title rather
                            // than its tab label.
                            case 2:
                                titleView.setText(R.string.setup_WiFi);
                                break;
                            case 3:
                                titleView.setText(R.string.host_photos);
                                break;
                            case 4:
                                titleView.setText(R.string.about);
                                break;
                        }
                    }
                });

        final List<String> warnings = new ArrayList<>();
        final List<String> permissionsList = new ArrayList<>();
        if (addPermissionIfMissing(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE)) warnings.add("write External Storage");
        if (addPermissionIfMissing(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION)) warnings.add("Fine Location");
        if (addPermissionIfMissing(permissionsList, Manifest.permission.ACCESS_COARSE_LOCATION)) warnings.add("Coarse Location");
        if (addPermissionIfMissing(permissionsList, Manifest.permission.READ_PHONE_STATE)) warnings.add("Read Phone State");
        if (addPermissionIfMissing(permissionsList, Manifest.permission.RECORD_AUDIO)) warnings.add("Record Audio");
        // Only the missing permissions are requested, in one batch under permissionRequestCode;
        // when all are granted, no request is made.
        if (permissionsList.size() > 0) {
            String[] permissions = permissionsList.toArray(new String[permissionsList.size()]);
            ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
            return;
        }
    }


    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case permissionRequestCode: {
                final Map<String, Integer> perms = new HashMap<>();
                // Pairs each name with the grant result at the same index, which assumes both
                // arrays have the same length.
                for (int i = 0; i < permissions.length; ++i) {
                    perms.put(permissions[i], grantResults[i]);
                }
            }
            // This break ends the permissionRequestCode case, so that code is not also passed to
            // super.
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void initToolbar() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.main_title);
    }

    /**
     * A linear scan that returns the first device whose transaction id equals the argument, or
     * null. equals is called on each device's id, so none of those ids may be null.
     */
    public static HostDevice wxTransactionId(String transactionId){
        for (HostDevice hostDevice : MainActivity.deviceList) {
            if (hostDevice.getTransactionId().equals(transactionId)) {
                return hostDevice;
            }
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainActivity.running = 0;
        // Clears the static only if it still points here, so a newer MainActivity created before
        // this one is destroyed keeps its reference.
        if (instance == this) {
            instance = null;
        }

        Log.i("aaaa", "push onDestroy");
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
        drawerToggle.syncState();
    }

    private Toolbar toolbar;

    private ActionBarDrawerToggle drawerToggle;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is always consumed by returning true; the activity only leaves through the dialog's
        // confirm button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 在这里添加一个dialog
            final ConfirmDialog dialog = new ConfirmDialog();
            dialog.show(MainActivity.this, getText(R.string.dialog_hint).toString(), getText(R.string.message).toString(),
                    getText(R.string.cancel).toString(),
                    getText(R.string.ok).toString(),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirm clears the host list and blanks both stored wx values, then
                            // finishes and kills the process. Static state does not survive into
                            // the next launch.
                            dialog.dismiss();
                            // 清空主机列表
                            DeviceRegistry.clearHosts();

                            SharedPrefs.putString(MainActivity.this, "wx_token", "");
                            SharedPrefs.putString(MainActivity.this, "wx_open_id", "");
                            MainActivity.this.finish();
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    });
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Adds up getCount over combo items, then cart items, skipping nulls; for example combo counts
     * 2 and cart counts 1 and 3 give 6. Both lists come from handler code 2.
     */
    public static int countItems() {
        int count = 0;
        for (CartData.CartComboItem item : eventItems) {
            if (item != null)
                count += item.getCount();
        }
        for (CartData.CartItem item : deviceItems) {
            if (item != null)
                count += item.getCount();
        }
        return count;
    }

    /**
     * Returns the name of the first host whose serial number matches, or an empty string when none
     * does or the host list is empty.
     */
    public static String getHostName(String serialNumber){

        for (HostInfo hostInfo : hostInfos) {

            if (hostInfo.getSerialNumber().equals(serialNumber)) {
                return hostInfo.getName();
            }
        }

        return "";
    }

}
