/*
 * Shows the records of one device's hosts in two tabs, a record list and record settings, with the
 * host chosen from a drop-down popup under the toolbar title. onCreate loads the host list from
 * DeviceRegistry using the "_did" extra. initToolbar then wires the toolbar, tabs and popup list,
 * and onResume shows the tab held in tabIndex, creating that tab's fragment on first use and
 * reusing it afterwards. The chosen host is kept in the public static sensorId and sensorName.
 * While the static isDownloading flag is set, going back, opening the settings tab or changing
 * host asks for confirmation first. The options menu's OK item is visible only on the settings tab
 * and saves the settings.
 */
package com.belsato.hapseemate;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belsato.hapseemate.adapter.RecodeDateAdapter;
import com.belsato.hapseemate.adapter.HelpDialog;
import com.belsato.hapseemate.adapter.ConfirmDialog;
import com.belsato.hapseemate.commutil.CommonUtil;
import com.belsato.hapseemate.commutil.DensityUtils;
import com.belsato.hapseemate.util.ToastUtil;
import com.belsato.hapseemate.registry.DeviceRegistry;
import com.belsato.hapseemate.registry.RecordListFragment;
import com.belsato.hapseemate.registry.RecordSettingFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecodeDateActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView tabList, tabSetting;
    private TextView titleView;
    private LayoutInflater inflater;
    private PopupWindow popupWindow;
    private View popupView;
    private ListView list;
    private RecodeDateAdapter adapter;
    /**
     * Host entries of the device from DeviceRegistry. They back the popup adapter, the initial
     * title and getRecordDateById.
     */
    private List<ToastUtil.HostEntry> mList;
    private final String tag = "RecodeDateActivity";

    private Menu optionsMenu;
    private String deviceId;
    /**
     * Being public static, this is shared by every instance and outlives the activity. It stays -1
     * until bindRecords or a popup selection sets it, and an empty host list leaves whatever value
     * it already had.
     */
    public static int sensorId = -1;
    public static String sensorName;
    /**
     * This class only reads the flag; the confirmation dialogs depend on it.
     */
    public static boolean isDownloading = false;
    /**
     * 0 selects the list tab and 2 the settings tab; switchTab does nothing for any other value.
     * The field survives pause, so onResume returns to the same tab.
     */
    private int tabIndex = 0;
    /**
     * Each fragment is created lazily by whichever path first needs it and then reused, so tab
     * switches and host changes all use the same instance.
     */
    private RecordListFragment listFragment;
    private RecordSettingFragment settingFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recode_date);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            deviceId = bundle.getString("_did");
            mList = DeviceRegistry.get(deviceId).getHostList();
        }
        initToolbar();
    }

    /**
     * initTabs must run before bindRecords, because it inflates the popup layout and finds the
     * ListView that bindRecords fills. Any exception is printed and the remaining steps are
     * skipped.
     */
    private void initToolbar() {
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            titleView = (TextView) findViewById(R.id.tv_title);
            CommonUtil.setDrawableRight(this, titleView, R.mipmap.sensor_list_drop_down);
            titleView.setOnClickListener(this);
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isDownloading) {
                        ConfirmDialog confirmDialog = new ConfirmDialog();
                        confirmDialog.show(RecodeDateActivity.this, RecodeDateActivity.this.getText(R.string.dialog_hint).toString(), RecodeDateActivity.this.getString(R.string.recode_downloading), RecodeDateActivity.this.getText(R.string.cancel).toString(), RecodeDateActivity.this.getText(R.string.ok).toString(),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        confirmDialog.dismiss();
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        confirmDialog.dismiss();
                                        // The list fragment may not exist yet if the list tab was
                                        // never shown, so it is created here before download() is
                                        // called on it and the activity finishes.
                                        if (listFragment == null) {
                                            try {
                                                listFragment = new RecordListFragment(RecodeDateActivity.this, deviceId);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        listFragment.download();
                                        finish();
                                    }
                                });
                    } else {
                        finish();
                    }
                }
            });
            initTabs();
            bindRecords();
            tabList.setText(R.string.recode_list);
            tabSetting.setText(R.string.recode_setting);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches the host list to the popup's ListView and preselects the first entry. Its formatted
     * name becomes the title, its id becomes sensorId and the title's tag, and sensorName gets
     * ToastUtil.formatTime of that name. An empty list shows the none title and a toast instead.
     */
    private void bindRecords() {
        adapter = new RecodeDateAdapter(this, mList);
        list.setAdapter(adapter);
        if (mList.size() > 0) {
            titleView.setText(ToastUtil.formatName(mList.get(0).name));
            sensorId = mList.get(0).id;
            sensorName = ToastUtil.formatTime(mList.get(0).name);
            titleView.setTag(sensorId);
        } else {
            titleView.setText(getString(R.string.none));
            ToastUtil.show(this, getString(R.string.recode_no_camera));
        }
    }

    private void initTabs() {
        tabList = (TextView) findViewById(R.id.btn_tab1);
        tabSetting = (TextView) findViewById(R.id.btn_tab2);
        tabList.setOnClickListener(this);
        tabSetting.setOnClickListener(this);
        // This color holds only until the first switchTab, which recolors both tabs red and gray.
        tabSetting.setTextColor(Color.BLUE);
        inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Inflated once with no parent; every popup built in showSensorPopup reuses this same view
        // and its ListView.
        popupView = inflater.inflate(R.layout.popwindowlayout, null);
        list = (ListView) popupView.findViewById(R.id.lv_popwin_list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the current tab on each resume, which replaces the fragment in the container
        // and sets the OK item's visibility again.
        switchTab(tabIndex);
    }

    /**
     * Builds a new PopupWindow around the shared popupView each time it is called. Focusable and
     * outside-touchable let a tap elsewhere close it.
     */
    private void showSensorPopup() {
        popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        int titleWidth = titleView.getWidth();
        int popWidth = DensityUtils.dp2px(this, 150.0F);
        // Centers the popup under the title, assuming the popup is 150 dp wide: the x offset is
        // minus half the width difference. For a 300 px title and a 450 px popup, the offset is
        // -(450 - 300) / 2 = -75, shifting the popup 75 px left.
        popupWindow.showAsDropDown(titleView, -(popWidth - titleWidth) / 2, 0);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                TextView sensorName = (TextView) item.findViewById(R.id.tv_sensor_name);
                titleView.setText(sensorName.getText());
                // The row's tv_sensor_name must carry the host id as its tag; a tag whose text is
                // not an integer makes parseInt throw.
                sensorId = Integer.parseInt(sensorName.getTag().toString());
                // Qualified with the class name because the local TextView named sensorName hides
                // the static field.
                RecodeDateActivity.sensorName = getRecordDateById(sensorId);
                // Only the visible tab is refreshed. The list tab reloads records for the new id
                // using the fragment's current channel, and the settings tab calls reload().
                if (tabIndex == 0) {
                    if (listFragment == null) {
                        try {
                            listFragment = new RecordListFragment(RecodeDateActivity.this, deviceId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    listFragment.loadRecords(sensorId, listFragment.channel);
                } else if (tabIndex == 2) {
                    if (settingFragment == null) {
                        try {
                            settingFragment = new RecordSettingFragment(RecodeDateActivity.this, deviceId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    settingFragment.reload();
                }
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Returning to the list tab never asks for confirmation, even during a download.
            case R.id.btn_tab1:
                tabIndex = 0;
                switchTab(tabIndex);
                break;
            case R.id.btn_tab2:
                // Opening the settings tab during a download asks first. Here OK only switches
                // tabs; unlike back, it calls no download method.
                if (isDownloading) {
                    ConfirmDialog confirmDialog = new ConfirmDialog();
                    confirmDialog.show(this, getText(R.string.dialog_hint).toString(), getString(R.string.recode_downloading), getText(R.string.cancel).toString(), getText(R.string.ok).toString(),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmDialog.dismiss();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmDialog.dismiss();
                                    tabIndex = 2;
                                    switchTab(tabIndex);
                                }
                            });
                } else {
                    tabIndex = 2;
                    switchTab(tabIndex);
                }
                break;
            // Changing host during a download also asks first, and OK opens the popup.
            case R.id.tv_title:
                if (isDownloading) {
                    ConfirmDialog confirmDialog = new ConfirmDialog();
                    confirmDialog.show(this, getText(R.string.dialog_hint).toString(), getString(R.string.recode_downloading), getText(R.string.cancel).toString(), getText(R.string.ok).toString(),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmDialog.dismiss();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmDialog.dismiss();
                                    showSensorPopup();
                                }
                            });
                } else {
                    showSensorPopup();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The tab is reset to the list tab before the back key is handled. While the
            // confirmation dialog is showing the event is consumed; otherwise it goes to super.
            tabIndex = 0;
            if (isDownloading) {
                ConfirmDialog confirmDialog = new ConfirmDialog();
                confirmDialog.show(this, getText(R.string.dialog_hint).toString(), getString(R.string.recode_downloading), getText(R.string.cancel).toString(), getText(R.string.ok).toString(),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmDialog.dismiss();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmDialog.dismiss();
                                if (listFragment == null) {
                                    try {
                                        listFragment = new RecordListFragment(RecodeDateActivity.this, deviceId);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                listFragment.download();
                                finish();
                            }
                        });
                return true;
            } else {
                finish();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Creates the fragment for the index on first use, sets the OK item and the tab colors, and
     * replaces the fragment in the container. commitAllowingStateLoss lets the switch run even
     * after the activity's state has been saved, as from a dialog callback, instead of throwing
     * IllegalStateException.
     */
    public void switchTab(int selectIndex) {
        if (selectIndex == 0) {
            if (listFragment == null) {
                try {
                    listFragment = new RecordListFragment(this, deviceId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            hideOkMenuItem();
            updateTabColors(tabList, tabSetting);
            getSupportFragmentManager().beginTransaction().replace(R.id.recode_fragment_content, listFragment).commitAllowingStateLoss();
        } else if (selectIndex == 2) {
            if (settingFragment == null) {
                try {
                    settingFragment = new RecordSettingFragment(this, deviceId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            showOkMenuItem();
            updateTabColors(tabSetting, tabList);
            getSupportFragmentManager().beginTransaction().replace(R.id.recode_fragment_content, settingFragment).commitAllowingStateLoss();
        }
    }

    /**
     * The first argument is highlighted red and the second dimmed gray. The icons are picked by
     * the selected tab's id, so each tab gets its matching selected or plain icon.
     */
    public void updateTabColors(TextView selectedTab, TextView defaultTab) {
        selectedTab.setTextColor(Color.RED);
        defaultTab.setTextColor(Color.GRAY);
        switch (selectedTab.getId()) {
            case R.id.btn_tab1:
                CommonUtil.setDrawable(this, selectedTab, R.mipmap.recode_list_tab_list_select);
                CommonUtil.setDrawable(this, defaultTab, R.mipmap.recode_list_tab_setting);
                break;
            case R.id.btn_tab2:
                CommonUtil.setDrawable(this, selectedTab, R.mipmap.recode_list_tab_setting_select);
                CommonUtil.setDrawable(this, defaultTab, R.mipmap.recode_list_tab_list);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so hideOkMenuItem and showOkMenuItem can change visibility later. The first
        // onResume may call switchTab before the menu exists, so the visibility is applied again
        // here from tabIndex.
        optionsMenu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.recode_date_menu, menu);
        if (tabIndex == 0) {
            hideOkMenuItem();
        } else {
            showOkMenuItem();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_ok:
                // OK is visible only on the settings tab, but the fragment is still created if it
                // is missing, so save() has a target.
                if (settingFragment == null) {
                    try {
                        settingFragment = new RecordSettingFragment(this, deviceId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                settingFragment.save();
                return true;
            case R.id.action_help:
                showHelpDialog();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides only the action_ok item, while showOkMenuItem makes every item visible. Both do
     * nothing before the menu is created.
     */
    private void hideOkMenuItem() {
        if (optionsMenu != null) {
            for (int index = 0; index < optionsMenu.size(); index++) {
                if (optionsMenu.getItem(index).getItemId() == R.id.action_ok) {
                    optionsMenu.getItem(index).setVisible(false);
                }
            }
        }
    }

    private void showOkMenuItem() {
        if (optionsMenu != null) {
            for (int index = 0; index < optionsMenu.size(); index++) {
                optionsMenu.getItem(index).setVisible(true);
            }
        }
    }

    /**
     * Returns ToastUtil.formatTime of the first entry whose id matches, or an empty string when
     * none does; the popup stores the result in sensorName.
     */
    public String getRecordDateById(int recordId) {
        for (ToastUtil.HostEntry record : mList) {
            if (record.id == recordId) {
                return ToastUtil.formatTime(record.name);
            }
        }
        return "";
    }

    /**
     * Builds five entries, each a map with "desc" text and an "icon" resource id, and passes them
     * to HelpDialog in list order.
     */
    private void showHelpDialog() {
        List<Map<String, Object>> helpList = new ArrayList<>();
        Map<String, Object> map1 = new HashMap<>();
        map1.put("desc", getString(R.string.You_can_switch_different_camera_to_look_up_record_file_and_settings));
        map1.put("icon", R.mipmap.help_drop_down);
        helpList.add(map1);
        Map<String, Object> map2 = new HashMap<>();
        map2.put("desc", getString(R.string.You_can_download_the_record_file_to_the_device_s_photos));
        map2.put("icon", R.mipmap.recode_list_download_bg);
        helpList.add(map2);
        Map<String, Object> map3 = new HashMap<>();
        map3.put("desc", getString(R.string.You_can_change_quality_of_video_record));
        map3.put("icon", R.mipmap.recode_setting_quality);
        helpList.add(map3);
        Map<String, Object> map4 = new HashMap<>();
        map4.put("desc", getString(R.string.You_can_change_mode_of_video_record_such_as_full_time_or_plan_time));
        map4.put("icon", R.mipmap.recode_setting_mode);
        helpList.add(map4);
        Map<String, Object> map5 = new HashMap<>();
        map5.put("desc", getString(R.string.You_can_pick_every_hours_within_a_week));
        map5.put("icon", R.mipmap.recode_setting_date);
        helpList.add(map5);
        HelpDialog dialog = new HelpDialog();
        dialog.show(this, helpList);
    }
}
