/*
 * Shows the device types a user can add as a three-column grid with section headers, first from
 * the list DeviceType.onList returns and then, when the network is available, from fetched data.
 * That JSON reaches MyHandler as INT_GETLIST; it is parsed on a pool thread, the rows are rebuilt
 * and written back through DeviceType.onDelete and onAdd, and they return as INT_GETLIST_SHOW to
 * swap the adapter's list on the handler's looper. Tapping a non-header type opens AddModeAC, and
 * a result code of 100 from it is passed up to this activity's caller before this screen closes.
 */
package com.belsato.hapseemate.ac;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.adapter.AddDeviceTypeAdapter;
import com.belsato.hapseemate.ui.adapter.GridSectionAverageGapItemDecoration;
import com.belsato.hapseemate.ui.other.TitleView;
import com.belsato.own.box.CpNetUtil;
import com.belsato.own.md.db.DeviceType;
import com.belsato.own.md.net.DeviceData;
import com.belsato.own.md.old.GsonResultBean;
import com.belsato.own.net.HttpManage;
import com.ixrelor.ipcam.lib.util.ThreadPoolManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AddDeviceAC extends AppCompatActivity implements View.OnClickListener {

    /**
     * handleMessage parses msg.obj of a message with this code as the device-type JSON;
     * INT_GETLIST_SHOW carries the rebuilt row list back for display.
     */
    private static final int INT_GETLIST = 100;
    private static final int INT_GETLIST_SHOW = 101;

    TitleView titleView;
    RecyclerView recyclerView;
    AddDeviceTypeAdapter adapter;
    List<DeviceType> deviceTypes = new ArrayList<>();
    /**
     * Bound to the looper of the thread creating the activity, and holding the activity only
     * weakly, so queued messages do not keep a destroyed activity alive.
     */
    private MyHandler myHandler = new MyHandler(Looper.myLooper(), this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_add_device);
        // initView builds the adapter in handleViewByData, and initData calls setList on it, so
        // this order is required.
        initView();
        initData();
    }

    private void initView() {
        titleView = findViewById(R.id.acAddDeviceTitle);
        recyclerView = findViewById(R.id.rc_add_device);
        titleView.onData(R.string.setup_WiFi);
        titleView.onBack((Activity) this);
        handleViewByData();
        ImmersionBar.with(this).fitsSystemWindows(true).
                statusBarColorInt(Color.parseColor("#2abda0")).
                navigationBarColorInt(Color.BLACK)
                .autoDarkModeEnable(true)
                .init();
    }

    private void initData() {
        deviceTypes = DeviceType.onList();
        adapter.setList(deviceTypes);
        // Without a network the grid keeps the onList result and no fetch is requested.
        if (CpNetUtil.getInstance().isNetworkAvailable(this)) HttpManage.getDeviceType(myHandler, INT_GETLIST);
    }

    private void handleViewByData() {
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.addItemDecoration(new GridSectionAverageGapItemDecoration(10f, 10f, 10f, 0f));
        // The adapter is given deviceTypes itself, and the click handler indexes deviceTypes by
        // position, so both must stay the same list, which INT_GETLIST_SHOW keeps by setting one
        // and passing it to the other.
        adapter = new AddDeviceTypeAdapter(R.layout.item_device_type, R.layout.item_device_type_head, deviceTypes);
        adapter.setOnItemClickListener((adapter, view, position) -> {
            if (deviceTypes != null && deviceTypes.size() > 0) {
                DeviceType deviceType = deviceTypes.get(position);
                if (deviceType == null) return;
                // Header rows only label a section and open nothing.
                if (!deviceType.isHeader()) {
                    Intent intent = new Intent(this, AddModeAC.class);
                    intent.putExtra("connectType", deviceType.getConnectType());
                    intent.putExtra("deviceType", deviceType.getDevType());
                    // Request code 2 is matched in onActivityResult.
                    startActivityForResult(intent, 2);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public List<DeviceType> getDeviceTypes() {
        return deviceTypes;
    }

    public void setDeviceTypes(List<DeviceType> deviceTypes) {
        this.deviceTypes = deviceTypes;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            // Only result 100 with data is forwarded, with the same code and intent, before this
            // screen closes; any other result leaves it open.
            if (resultCode == 100 && data != null) {
                setResult(100, data);
                finish();
            }
        }
    }

    private static class MyHandler extends Handler {
        WeakReference<AddDeviceAC> mActivity;

        public MyHandler(Looper loop, AddDeviceAC activity) {
            super(loop);
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {

            // Read once per message; null if the activity was collected, and captured as is by the
            // pool task below.
            AddDeviceAC activity = mActivity.get();
            switch (msg.what) {
                case INT_GETLIST:
                    Object object_shared = msg.obj;
                    if (object_shared != null) {
                        Log.i("CamApp", "object_shared:" + object_shared.toString());
                        // Parsing and the onDelete and onAdd calls run on a pool thread; only the
                        // INT_GETLIST_SHOW message touches the adapter.
                        ThreadPoolManager.getInstance().execute(() -> {
                            // Rows are built in a separate list here and handed over to the
                            // activity on the handler's looper in INT_GETLIST_SHOW.
                            List<DeviceType> rows = new ArrayList<>();
                            // Starting from the current rows means a successful reply with an
                            // empty list leaves the shown types as they were.
                            if (activity != null) rows.addAll(activity.getDeviceTypes());
                            GsonResultBean<List<DeviceData>> deviceDataLists = new Gson().fromJson(object_shared.toString(), new TypeToken<GsonResultBean<List<DeviceData>>>() {
                            }.getType());
                            // A reply that fails to parse, or whose status is missing or not "0",
                            // reloads onList and shows that instead.
                            if (deviceDataLists == null
                                    || deviceDataLists.getStatus() == null
                                    || !deviceDataLists.getStatus().equals("0")) {
                                if (activity != null) {
                                    rows.clear();
                                    rows.addAll(DeviceType.onList());
                                    Message msg_deal = obtainMessage();
                                    msg_deal.what = INT_GETLIST_SHOW;
                                    msg_deal.obj = rows;
                                    sendMessage(msg_deal);
                                }
                                return;
                            }
                            List<DeviceData> deviceDataList = deviceDataLists.getData();
                            // No message is sent here, so the grid keeps what it already shows.
                            if (deviceDataList == null) {
                                return;
                            }
                            // onDelete runs only when at least one section arrived, since every
                            // row is then written again below.
                            if (activity != null && deviceDataList.size() > 0) {
                                rows.clear();
                                DeviceType.onDelete();
                            }
                            for (int i = 0; i < deviceDataList.size(); i++) {
                                DeviceData deviceData = deviceDataList.get(i);
                                DeviceType deviceType = new DeviceType(true);
                                deviceType.setBigType(deviceData.getBigType());
                                deviceType.setHead(true);
                                // Header ids are "10" followed by the index: i = 0 gives 100, i =
                                // 3 gives 103, and i = 12 gives 1012.
                                deviceType.setId(Integer.parseInt("10" + i));
                                deviceType.setBigName(deviceData.getBigName());
                                if (activity != null)
                                    rows.add(deviceType);
                                // Each entry in the section is copied field by field into a new
                                // non-header row, placed after its section header.
                                for (DeviceType deviceTypes : deviceData.getList()) {
                                    DeviceType sub = new DeviceType(false);
                                    sub.setId(deviceTypes.getId());
                                    sub.setBigType(deviceTypes.getBigType());
                                    sub.setHead(false);
                                    sub.setBigName(deviceTypes.getBigName());
                                    sub.setDevType(deviceTypes.getDevType());
                                    sub.setDevName(deviceTypes.getDevName());
                                    sub.setConnectType(deviceTypes.getConnectType());
                                    sub.setImgPath(deviceTypes.getImgPath());
                                    if (activity != null)
                                        rows.add(sub);
                                }
                            }
                            // Every row, headers included, is passed to onAdd.
                            if (activity != null && rows.size() > 0) {
                                for (DeviceType deviceType : rows) {
                                    DeviceType.onAdd(deviceType);
                                }
                            }
                            Message msg_deal = obtainMessage();
                            msg_deal.what = INT_GETLIST_SHOW;
                            msg_deal.obj = rows;
                            sendMessage(msg_deal);
                        });
                    }
                    break;
                case INT_GETLIST_SHOW:
                    if (activity != null && activity.adapter != null) {
                        // A List payload becomes deviceTypes, and the adapter gets that same list
                        // and a full redraw.
                        if (msg.obj instanceof List)
                            activity.setDeviceTypes((List<DeviceType>) msg.obj);
                        activity.adapter.setList(activity.getDeviceTypes());
                        activity.adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }
}
