/*
 * Shows the sensors attached to one home device, loads them over the camera manager's command
 * channel, and lets the user filter, toggle, delete and configure them. onResume registers the
 * activity as the manager's callback and sends six list requests. Each reply arrives through
 * onCmdIn or onConnect and is posted to messageHandler, which parses it into SensorInfo records,
 * appends them to the static sensors list and counts the reply in onBatchLoaded until all six have
 * arrived. Toggle and delete actions store their target in selectedSensorDid and send a command
 * whose reply is matched back through that id. Each action first passes checkDeviceConnected,
 * which reads the device's connectState and may open dialogs to reconnect or re-enter a password.
 */
package com.belsato.hapseemate;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.belsato.hapseemate.adapter.DropdownAdapter;
import com.belsato.hapseemate.adapter.HelpDialog;
import com.belsato.hapseemate.adapter.InputDialog;
import com.belsato.hapseemate.adapter.ConfirmDialog;
import com.belsato.hapseemate.adapter.LoadingDialog;
import com.belsato.hapseemate.adapter.SensorListAdapter;
import com.belsato.hapseemate.commutil.CommonUtil;
import com.belsato.hapseemate.commutil.DensityUtils;
import com.belsato.hapseemate.device.DeviceInfo;
import com.belsato.hapseemate.device.SensorInfo;
import com.belsato.hapseemate.listener.SensorActionListener;
import com.belsato.hapseemate.registry.DeviceRegistry;
import com.belsato.hapseemate.util.ByteUtil;
import com.belsato.hapseemate.util.SensorTypes;
import com.belsato.hapseemate.util.ToastUtil;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.ixrelor.ipcam.lib.control.Ret_Cmd;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements SensorActionListener so the list adapter can report row actions here, and
 * IpCamInterFace so the camera manager can deliver replies; of its callbacks, only onConnect and
 * onCmdIn act on them.
 */
public class SensorListActivity extends AppCompatActivity implements SensorActionListener, IpCamInterFace {

    /**
     * Dropdown entries in menu order. A tapped row's list position indexes straight into this
     * list, so its order must match the adapter built from it in initTypeMenu.
     */
    private List<SensorTypes.SensorType> sensorTypes = new ArrayList<>();
    private Toolbar toolbar;
    private ListView sensorListView;
    private SensorListAdapter sensorAdapter;
    private LayoutInflater inflater;
    private View popupView;
    private ListView popupListView;
    private PopupWindow popupWindow;
    private DropdownAdapter typeMenuAdapter;
    /**
     * Static, so it outlives any one activity instance. The adapter is built over this same list
     * object, so clearing or appending to it changes what the adapter shows once it is notified.
     */
    public static List<SensorInfo> sensors = new ArrayList<SensorInfo>(); // 获取的传感器列表
    private DeviceInfo deviceInfo = null;
    private LoadingDialog loadingDialog = null;
    private IpCamManager camManager = null;
    private String deviceId = null; // 家的ID
    private TextView titleView;
    private PtrClassicFrameLayout refreshLayout;
    /**
     * Id of the sensor that the last toggle or delete targeted. The handler reads only a result
     * code from those replies and finds the sensor through this field.
     */
    private String selectedSensorDid = "";
    /**
     * Rows currently listed. It starts as the very same object as sensors and becomes a filtered
     * copy when a type is chosen; setSwitchListeners indexes this list by adapter position.
     */
    private List<SensorInfo> shownSensors = sensors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sensor_list_activity);

        // 获取摄像机实例
        camManager = IpCamManager.getInstance();
        // Without the manager nothing can be sent, so the method returns after the toast, before
        // the intent is read or any view is set up.
        if (camManager == null) {
            ToastUtil.show(SensorListActivity.this,
                    getString(R.string.init_fail));
            return;
        }

        // The "_did" extra names the home device; its DeviceInfo from DeviceRegistry supplies the
        // username, password and connection state that later commands use.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            deviceId = bundle.getString("_did");
            deviceInfo = DeviceRegistry.find(deviceId);
        }

        initViews();

        // Must run after initViews, because it sets the adapter on popupListView, which initViews
        // inflates.
        initTypeMenu();
    }

    /**
     * 打开或关闭开关切换监听
     *
     * @param isOpen 是否打开切换监听
     */
    public void setSwitchListeners(boolean isOpen) {
        // ListView children are only the visible rows, so child i shows adapter position
        // firstVisible + i. For example, with position 3 as the first visible row, child 2 is
        // entry 5 of shownSensors.
        int firstShowPosition = sensorListView.getFirstVisiblePosition();
        for (int i = 0; i < sensorListView.getChildCount(); i++) {
            View v = sensorListView.getChildAt(i);
            int temp = i + firstShowPosition;
            // Skips a visible row past the end of the shown list so that it cannot index beyond
            // it.
            if (temp >= shownSensors.size()) {
                continue;
            }
            // Final so that the listener created below captures this row's own sensor.
            final SensorInfo sensor = shownSensors.get(temp);
            SwitchButton statueSwitch = (SwitchButton) v.findViewById(R.id.stb_statue);
            if (isOpen) {
                // Any change to the switch sends a toggle for this row's sensor. The new checked
                // value is ignored, because switchSensorStatus derives the requested state from
                // the sensor's stored state.
                statueSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        switchSensorStatus(sensor.getType(), ToastUtil.toDid(sensor.getId()));
                    }
                });
            } else {
                // A null listener means later changes to this switch send nothing.
                statueSwitch.setOnCheckedChangeListener(null);
            }
        }
    }

    private void initViews() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar title is left blank; the separate tv_title view carries the visible title
        // and opens the type dropdown when tapped.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // 返回箭头的点击事件
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleView = (TextView) findViewById(R.id.tv_title);

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.sensor_all);

        CommonUtil.setDrawableRight(SensorListActivity.this, titleView, R.mipmap.sensor_list_drop_down);
        titleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showTypeMenu();
            }
        });

        sensorListView = (ListView) findViewById(R.id.ls_sensor);
        // The adapter receives the static sensors list itself, so requestSensorList and the reply
        // handlers update it in place and only need to call notifyDataSetChanged.
        sensorAdapter = new SensorListAdapter(SensorListActivity.this, sensors);
        sensorAdapter.setActionListener(SensorListActivity.this);
        sensorListView.setAdapter(sensorAdapter);

        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The popup layout is inflated once here and reused by every showTypeMenu call.
        popupView = inflater.inflate(R.layout.popwindowlayout, null);
        popupListView = (ListView) popupView.findViewById(R.id.lv_popwin_list);

        // The size is wrap-content, but showTypeMenu's centering math assumes the popup is 150dp
        // wide.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable, together with a background drawable, so that a tap
        // outside the popup closes it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        initRefreshLayout();
    }

    /**
     * 初始化刷新控件
     */
    private void initRefreshLayout() {
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.custom_view);
        // A pull resends the six list requests. refreshComplete is then called either by
        // requestSensorList when the device is not connected, or by onBatchLoaded after the sixth
        // reply.
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                requestSensorList();
            }
        });
    }

    /**
     * Finds the sensor in the static list whose id, rendered by ToastUtil.toDid, equals didString.
     * The loop never breaks, so with duplicate ids the last match wins; an empty list or no match
     * gives null.
     */
    public static SensorInfo findSensorByDid(String didString) {
        SensorInfo sensor = null;
        if (sensors != null && sensors.size() > 0) {
            for (int i = 0; i < sensors.size(); i++) {
                byte[] sensorId = sensors.get(i).getId();
                String sensorDid = ToastUtil.toDid(sensorId);
                if (sensorDid.equals(didString)) {
                    sensor = sensors.get(i);
                }
            }
        }
        return sensor;
    }

    /**
     * Returns a new list, in list order, of every sensor whose getType equals type. The result is
     * a snapshot, so later changes to sensors do not reach it.
     */
    public static ArrayList<SensorInfo> getSensorsByType(int type) {
        ArrayList<SensorInfo> list = new ArrayList<>();
        if (sensors != null && sensors.size() > 0) {
            for (int i = 0; i < sensors.size(); i++) {
                if (sensors.get(i).getType() == type) {
                    list.add(sensors.get(i));
                }
            }
        }
        return list;
    }

    /**
     * Registers as the manager's callback and starts a fresh load each time the activity comes to
     * the front, including on return from the add or settings screens it opens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        camManager.setIpCamInterFace(SensorListActivity.this);
        // Any old loading dialog is closed first, so only one is on screen and the field points at
        // the one being shown.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = new LoadingDialog(SensorListActivity.this, getString(R.string.dialog_loading), false);
        loadingDialog.show();
        requestSensorList();
    }

    /**
     * Clears the shared list and sends six list commands to the device; messageHandler later
     * appends the records from the replies and counts them in onBatchLoaded. If the device is not
     * connected, nothing is sent and the loading UI is ended at once.
     */
    public void requestSensorList() {
        if (checkDeviceConnected(SensorListActivity.this, deviceInfo)) {
            // Cleared before sending so the replies append to an empty list; notifying now keeps
            // the ListView from showing rows for removed items.
            sensors.clear();
            sensorAdapter.notifyDataSetChanged();
            // The first request is built from 0, while the other five are built from the device's
            // username.
            byte[] idType = ToastUtil.CmdSensorBasic.build(0);
            CMD_Head packet = new CMD_Head(deviceId, 0, 1033, idType);
            camManager.sendCmd(packet);

            byte[] nameType = ToastUtil.CmdDeviceInfo.build(deviceInfo.username);
            CMD_Head packet2 = new CMD_Head(deviceId, 0, 1075, nameType);
            camManager.sendCmd(packet2);

            byte[] sensorListType = ToastUtil.CmdSensorList.build(deviceInfo.username);
            CMD_Head packet3 = new CMD_Head(deviceId, 0, 1043, sensorListType);
            camManager.sendCmd(packet3);

            byte[] socketType = ToastUtil.CmdSensorSocket.build(deviceInfo.username);
            CMD_Head packet4 = new CMD_Head(deviceId, 0, 1047, socketType);
            camManager.sendCmd(packet4);

            byte[] statueType = ToastUtil.CmdSensorStatus.build(deviceInfo.username);
            CMD_Head packet5 = new CMD_Head(deviceId, 0, 1079, statueType);
            camManager.sendCmd(packet5);

            byte[] alarmType = ToastUtil.CmdSensorAlarm.build(deviceInfo.username);
            CMD_Head packet6 = new CMD_Head(deviceId, 0, 1061, alarmType);
            camManager.sendCmd(packet6);
        } else {
            // No replies will arrive to end the loading UI, so the dialog and the refresh spinner
            // are stopped here.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            refreshLayout.refreshComplete();
            ToastUtil.show(SensorListActivity.this,
                    getString(R.string.host_dev_reconnect));
        }
    }

    /**
     * Drops the type menu below the title, centered on it, and filters the list when an entry is
     * tapped.
     */
    private void showTypeMenu() {
        int buttonWidth = titleView.getWidth();
        // 弹出框的宽度为150dp
        int popWidth = DensityUtils.dp2px(SensorListActivity.this, 150.0F);
        // 水平偏移量 = -(弹出框宽度 - 按钮宽度) / 2，使弹出框居中
        int yPos = -(popWidth - buttonWidth) / 2;
        // For example, with a 200px title and 150dp = 450px at 3x density, the offset is -(450 -
        // 200) / 2 = -125, moving the popup 125px left. The value named yPos is passed as
        // showAsDropDown's x offset; the y offset is 0.
        popupWindow.showAsDropDown(titleView, yPos, 0);
        // The item listener is set on each show and replaces the previous one.
        popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SensorTypes.SensorType type = sensorTypes.get(position);
                titleView.setText(type.label);
                // typeValue -1 restores the full list, and shownSensors is pointed back at sensors
                // itself, so setSwitchListeners again indexes the live list.
                if (type.typeValue == -1) {
                    shownSensors = sensors;
                    sensorAdapter.updateList(sensors);
                } else {
                    // Any other type shows a filtered copy built now; records that arrive later
                    // are not added to it until a type is chosen again.
                    ArrayList<SensorInfo> sensorsByType = getSensorsByType(type.typeValue);
                    shownSensors = sensorsByType;
                    sensorAdapter.updateList(sensorsByType);
                }
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Builds the fixed list of seven dropdown entries, each given the context for its label, and
     * binds it to the popup's list.
     */
    private void initTypeMenu() {

        sensorTypes.add(new SensorTypes.AllSensorType(SensorListActivity.this));
        sensorTypes.add(new SensorTypes.ChatouSensorType(SensorListActivity.this));
        sensorTypes.add(new SensorTypes.DoorSensorType2(SensorListActivity.this));
        sensorTypes.add(new SensorTypes.DoorSensorType(SensorListActivity.this));
        sensorTypes.add(new SensorTypes.RthwSensorType(SensorListActivity.this));
        sensorTypes.add(new SensorTypes.PowerSensorType(SensorListActivity.this));
        sensorTypes.add(new SensorTypes.AlarmSensorType(SensorListActivity.this));

        typeMenuAdapter = new DropdownAdapter(SensorListActivity.this, sensorTypes);
        popupListView.setAdapter(typeMenuAdapter);
    }

    /**
     * Stops receiving manager callbacks, resets the reply counter so the next onResume batch
     * counts from zero, and detaches the switch listeners from the visible rows.
     */
    @Override
    protected void onPause() {
        super.onPause();
        camManager.removeIpCamInterFace(this);
        batchCount = 0;
        setSwitchListeners(false);
    }

    /**
     * Number of list replies received since the last request batch; onBatchLoaded resets it to 0
     * when it reaches 6.
     */
    private int batchCount = 0;

    // 六个列表请求都返回后才结束加载
    private void onBatchLoaded() {
        // Every list reply counts, including one that adds no records, so an empty list still
        // finishes loading.
        batchCount++;
        // The list is refreshed after each reply, so rows appear batch by batch.
        sensorAdapter.notifyDataSetChanged();
        if (batchCount == 6) {
            batchCount = 0;
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }

            // Only after all six replies can an empty list be read as the device reporting no
            // sensors.
            if (sensors.size() == 0) {
                ToastUtil.show(SensorListActivity.this,
                        getString(R.string.sensor_list_no_sebsor));
            }

            refreshLayout.refreshComplete();
        }
    }


    /**
     * Built with no Looper while the activity is constructed, so it runs on that thread; all list,
     * dialog and device-state updates happen here. what is either a connect status from onConnect
     * or a reply code from onCmdIn, and the "resp" payload is null for connect statuses.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what;
            int errorCode = 0;
            Bundle bundle = msg.getData();
            byte[] data = bundle.getByteArray("resp");
            String did = bundle.getString("did");

            // Looks up the device that the message came from, shadowing the field. Messages for
            // devices not in the registry are dropped before any case runs.
            DeviceInfo deviceInfo = DeviceRegistry.find(did);

            if (deviceInfo == null) {
                return;
            }

            what = msg.what;

            switch (what) {
                // 0~3: onConnect 返回的连接状态
                case 0:
                    // The connecting dialog is shown only for this screen's device, and only when
                    // no loading dialog is up; for other devices the state is only recorded.
                    if (did.equals(deviceId) && loadingDialog == null) {
                        loadingDialog = new LoadingDialog(SensorListActivity.this,
                                getString(R.string.dev_is_connectiong), true, 0);
                        loadingDialog.show();
                    }
                    deviceInfo.connectState = 0;
                    break;

                case 1:
                    deviceInfo.connectState = 1;
                    break;

                case 2:
                    // For a "00" connection, the link alone marks the device connected.
                    if ("00".equals(deviceInfo.connectType)) {
                        if (did.equals(deviceId) && loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                            ToastUtil.show(SensorListActivity.this, getString(R.string.connstus_connected));
                        }
                        deviceInfo.connectState = 2;
                        break;
                    }
                    // For "A1", the device stays in state 1 until the password check sent here
                    // answers with reply 16. Any other connect type leaves connectState unchanged.
                    if ("A1".equals(deviceInfo.connectType)) {
                        //密文登录
                        deviceInfo.connectState = 1;
                        byte[] auth = ToastUtil.CmdAuth.build(deviceInfo.password.getBytes());
                        CMD_Head packet = new CMD_Head(did, 0, 16, auth);
                        camManager.sendCmd(packet);
                    }
                    break;

                case 3: // 密码错误
                    deviceInfo.connectState = 3;
                    ToastUtil.show(SensorListActivity.this, getString(R.string.connstus_wrong_password));
                    break;

                case 16:
                    //密码验证
                    int result = ByteUtil.readInt(data, 0);
                    if (result == 0) {
                        deviceInfo.connectState = 2;
                        if (did.equals(deviceId)) {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                                ToastUtil.show(SensorListActivity.this, getString(R.string.connstus_connected));
                            }
                        }

                    } else {
                        deviceInfo.connectState = 3;
                        if (did.equals(deviceId)) {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                                ToastUtil.show(SensorListActivity.this, getString(R.string.connstus_wrong_password));
                            }
                        }
                    }
                    break;

                // 以下各列表: 前4字节为记录条数，其后为定长记录
                case 1040: {
                    ByteUtil.checkPacket(data);
                    int num = ByteUtil.readInt(data, 0);
                    // num is accepted only if that many whole records fit after the 4-byte count.
                    // For example, with 64 bytes of data and a record size of 20, (64 - 4) / 20 =
                    // 3, so num from 1 to 3 is read from offsets 4, 24 and 44; any other count
                    // adds nothing.
                    if (num > 0 && num <= (data.length - 4) / ToastUtil.SensorBasicRecord.getSize()) {
                        byte[] b = new byte[ToastUtil.SensorBasicRecord.getSize()];
                        for (int i = 0; i < num; i++) {
                            System.arraycopy(data, i * ToastUtil.SensorBasicRecord.getSize() + 4, b, 0, ToastUtil.SensorBasicRecord.getSize());
                            ToastUtil.SensorBasicRecord basicRecord = new ToastUtil.SensorBasicRecord(b);
                            // Records from each list reply get a fixed type (5 here), which
                            // getSensorsByType compares against the chosen menu entry's typeValue.
                            basicRecord.setType(5);
                            sensors.add(basicRecord);
                        }
                    }
                    // Counted even when no records were added.
                    onBatchLoaded();
                    break;
                }

                case 1044: { //设防列表
                    int num = ByteUtil.readInt(data, 0);
                    // Here the count must equal the number of whole records that fit in the
                    // payload. For example, with room for 3 records, a count of 2 adds nothing.
                    if (num > 0 && (data.length - 4) / ToastUtil.SensorListRecord.getSize() == num) {
                        byte[] b = new byte[ToastUtil.SensorListRecord.getSize()];
                        for (int i = 0; i < num; i++) {
                            System.arraycopy(data, i * ToastUtil.SensorListRecord.getSize() + 4, b, 0, ToastUtil.SensorListRecord.getSize());
                            ToastUtil.SensorListRecord listRecord = new ToastUtil.SensorListRecord(b);
                            // Records from this reply are tagged type 7.
                            listRecord.setType(7);
                            sensors.add(listRecord);
                        }
                    }
                    onBatchLoaded();
                    break;
                }

                case 1048: {
                    ByteUtil.checkPacket(data);
                    int num = ByteUtil.readInt(data, 0);
                    if (num > 0 && num <= (data.length - 4) / ToastUtil.SensorSocketRecord.getSize()) {
                        byte[] b = new byte[ToastUtil.SensorSocketRecord.getSize()];
                        for (int i = 0; i < num; i++) {
                            System.arraycopy(data, i * ToastUtil.SensorSocketRecord.getSize() + 4, b, 0, ToastUtil.SensorSocketRecord.getSize());
                            ToastUtil.SensorSocketRecord socketRecord = new ToastUtil.SensorSocketRecord(b);
                            // Records from this reply are tagged type 6.
                            socketRecord.setType(6);
                            sensors.add(socketRecord);
                        }
                    }
                    onBatchLoaded();
                    break;
                }

                case 1062: {
                    ByteUtil.checkPacket(data);
                    int num = ByteUtil.readInt(data, 0);
                    if (num > 0 && num <= (data.length - 4) / ToastUtil.SensorAlarmRecord.getSize()) {
                        byte[] b = new byte[ToastUtil.SensorAlarmRecord.getSize()];
                        for (int i = 0; i < num; i++) {
                            System.arraycopy(data, i * ToastUtil.SensorAlarmRecord.getSize() + 4, b, 0, ToastUtil.SensorAlarmRecord.getSize());
                            ToastUtil.SensorAlarmRecord alarmRecord = new ToastUtil.SensorAlarmRecord(b);
                            // Records from this reply are tagged type 0.
                            alarmRecord.setType(0);
                            sensors.add(alarmRecord);
                        }
                    }
                    onBatchLoaded();
                    break;
                }

                case 1076: {
                    ByteUtil.checkPacket(data);
                    int num = ByteUtil.readInt(data, 0);
                    if (num > 0 && num <= (data.length - 4) / ToastUtil.SensorDeviceRecord.getSize()) {
                        byte[] b = new byte[ToastUtil.SensorDeviceRecord.getSize()];
                        for (int i = 0; i < num; i++) {
                            System.arraycopy(data, i * ToastUtil.SensorDeviceRecord.getSize() + 4, b, 0, ToastUtil.SensorDeviceRecord.getSize());
                            ToastUtil.SensorDeviceRecord deviceRecord = new ToastUtil.SensorDeviceRecord(b);
                            // Records from this reply are tagged type 13.
                            deviceRecord.setType(13);
                            sensors.add(deviceRecord);
                        }
                    }
                    onBatchLoaded();
                    break;
                }

                case 1080: {
                    ByteUtil.checkPacket(data);
                    int num = ByteUtil.readInt(data, 0);
                    if (num > 0 && num <= (data.length - 4) / ToastUtil.SensorStatusRecord.getSize()) {
                        byte[] b = new byte[ToastUtil.SensorStatusRecord.getSize()];
                        for (int i = 0; i < num; i++) {
                            System.arraycopy(data, i * ToastUtil.SensorStatusRecord.getSize() + 4, b, 0, ToastUtil.SensorStatusRecord.getSize());
                            ToastUtil.SensorStatusRecord statusRecord = new ToastUtil.SensorStatusRecord(b);
                            // Records from this reply are tagged type 14.
                            statusRecord.setType(14);
                            sensors.add(statusRecord);
                        }
                    }
                    onBatchLoaded();
                    break;
                }

                case 1286: // 删除传感器结果
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    // A zero result code removes the sensor chosen in confirmDeleteSensor from the
                    // local list instead of reloading it. If that sensor is no longer found,
                    // remove receives null and the list is unchanged.
                    errorCode = ByteUtil.readInt(data, 0);
                    if (errorCode == 0) {
                        sensors.remove(findSensorByDid(selectedSensorDid));
                        ToastUtil.show(SensorListActivity.this,
                                getString(R.string.host_delete_success));
                    } else {
                        ToastUtil.show(SensorListActivity.this,
                                getString(R.string.host_delete_fail));
                    }
                    sensorAdapter.notifyDataSetChanged();
                    break;

                case 1094: // 设置传感器开关结果
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }

                    // On success the stored state is flipped (0 becomes 1, any other value becomes
                    // 0), matching the opposite state that switchSensorStatus requested. On
                    // failure the stored state is left as it was.
                    errorCode = ByteUtil.readInt(data, 0);
                    SensorInfo sensor = SensorListActivity
                            .findSensorByDid(selectedSensorDid);
                    if (errorCode == 0) {
                        if (sensor != null) {
                            if (sensor.getState() == 0) {
                                sensor.setState(1);
                            } else {
                                sensor.setState(0);
                            }
                            // The toast wording depends on the type: ChatouSensorType and
                            // AlarmSensorType sensors report open or close, and all other types
                            // report available or unavailable.
                            if (sensor.getType() == SensorTypes.ChatouSensorType.typeId
                                    || sensor.getType() == SensorTypes.AlarmSensorType.typeId) {
                                if (sensor.getState() == 1) {
                                    ToastUtil.show(SensorListActivity.this,
                                            ToastUtil.toName(sensor.getName())
                                                    + " "
                                                    + getString(R.string.sensor_list_open));
                                } else {
                                    ToastUtil.show(SensorListActivity.this,
                                            ToastUtil.toName(sensor.getName())
                                                    + " "
                                                    + getString(R.string.sensor_list_close));
                                }
                            } else {
                                if (sensor.getState() == 1) {
                                    ToastUtil.show(SensorListActivity.this,
                                            ToastUtil.toName(sensor.getName())
                                                    + " "
                                                    + getString(R.string.sensor_list_avalible));
                                } else {
                                    ToastUtil.show(SensorListActivity.this,
                                            ToastUtil.toName(sensor.getName())
                                                    + " "
                                                    + getString(R.string.sensor_list_unavilible));
                                }
                            }
                        }

                    } else {
                        ToastUtil.show(SensorListActivity.this,
                                getString(R.string.host_setting_fail));
                    }

                    sensorAdapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }

            super.handleMessage(msg);
        }

    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_sensor_list, menu);
        return true;
    }

    /**
     * "Add" starts AddSensorActivity for this device with request code 0, "help" opens the help
     * dialog, and any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_add_host:
                Intent intent = new Intent(SensorListActivity.this, AddSensorActivity.class);
                intent.putExtra("_did", deviceId);
                startActivityForResult(intent, 0);
                return true;

            case R.id.action_help:
                showHelp();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * onCmdOut and onVideo are part of IpCamInterFace and do nothing here.
     */
    @Override
    public void onCmdOut(final P2p_Action_Response resp) {

    }

    @Override
    public void onVideo(final P2p_Action_Response resp) {

    }

    /**
     * Posts the connect status as the message's what, with a null payload; handleMessage's cases 0
     * to 3 never read the payload.
     */
    @Override
    public void onConnect(final P2p_Action_Response resp) {
        if (resp != null) {
            String did = resp.did;

            Bundle b = new Bundle();

            b.putString("did", did);
            b.putByteArray("resp", null);
            Message msg = messageHandler.obtainMessage();
            msg.what = resp.ret_Connect;
            msg.setData(b);

            messageHandler.sendMessage(msg);
        }
    }

    /**
     * Forwards the reply's first ioCtrlType as what and its data under "resp", so parsing happens
     * on the handler's thread. A null response is ignored.
     */
    @Override
    public void onCmdIn(final P2p_Action_Response resp) {
        if (resp != null) {
            Ret_Cmd ret_CmdIn = resp.ret_CmdIn;
            byte[] data = ret_CmdIn.data;
            int[] ioCtrlType = ret_CmdIn.ioCtrlType;
            String did = resp.did;

            Bundle b = new Bundle();

            b.putString("did", did);
            b.putByteArray("resp", data);
            Message msg = messageHandler.obtainMessage();
            msg.what = ioCtrlType[0];
            msg.setData(b);

            messageHandler.sendMessage(msg);

        }
    }

    @Override
    public void onLanSearch(ArrayList<LanSearchData> _data) {

    }

    /**
     * Opens SensorSettingActivity for a sensor that is still in the list, passing its type, its id
     * string and the home device id. An unknown id does nothing.
     */
    @Override
    public void openSensorSettings(int sensorType, String sensorDid) {
        SensorInfo sensor = SensorListActivity.findSensorByDid(sensorDid);
        if (sensor == null) {
            return;
        }
        Intent intent = new Intent(SensorListActivity.this, SensorSettingActivity.class);
        Bundle b = new Bundle();
        b.putInt("sensor_type", sensorType);
        // Converts the looked-up sensor's id back to a string.
        b.putSerializable("sensor_did", ToastUtil.toDid(sensor.getId()));
        b.putString("_did", deviceId);
        intent.putExtras(b);
        startActivity(intent);
    }

    /**
     * Asks for confirmation, then sends the delete command for the sensor; reply 1286 in
     * messageHandler removes it locally. selectedSensorDid is set before the dialog opens so that
     * reply can find the sensor.
     */
    @Override
    public void confirmDeleteSensor(final String sensorDid) {
        selectedSensorDid = sensorDid;
        final ConfirmDialog dialog = new ConfirmDialog();
        dialog.show(SensorListActivity.this,
                getText(R.string.dialog_hint).toString(),
                getString(R.string.host_delete_dev),
                getText(R.string.cancel).toString(),
                getText(R.string.ok).toString(), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The sensor is looked up again at confirmation time, so one that a reload
                        // has dropped in the meantime is not deleted.
                        SensorInfo sensor = SensorListActivity.findSensorByDid(sensorDid);
                        if (sensor == null) {
                            return;
                        }
                        if (checkDeviceConnected(SensorListActivity.this, deviceInfo)) {
                            loadingDialog = new LoadingDialog(SensorListActivity.this, getString(R.string.dialog_deleteing), false);
                            loadingDialog.show();
                            // The payload is built from the id string's bytes and the sensor's
                            // type.
                            byte[] params = ToastUtil.CmdDeleteSensor.build(sensorDid.getBytes(), sensor.getType());
                            CMD_Head packet = new CMD_Head(deviceId, 0, 1285, params);
                            camManager.sendCmd(packet);
                            setSwitchListeners(false);
                        } else {
                            ToastUtil.show(SensorListActivity.this,
                                    getString(R.string.host_dev_reconnect));
                        }
                    }
                });
    }

    /**
     * Requests the opposite of the sensor's stored state; the stored state itself changes only
     * when reply 1094 reports success. If the device is connected but the sensor is not found,
     * nothing happens.
     */
    @Override
    public void switchSensorStatus(int sensorType, String sensorDid) {
        selectedSensorDid = sensorDid;
        SensorInfo sensor = SensorListActivity.findSensorByDid(sensorDid);
        if (checkDeviceConnected(SensorListActivity.this, deviceInfo)) {
            if (sensor != null) {
                loadingDialog = new LoadingDialog(SensorListActivity.this, getString(R.string.dialog_setting), false);
                loadingDialog.show();
                int state = 0;
                if (sensor.getState() == 0) {
                    state = 1;
                } else {
                    state = 0;
                }
                byte[] params = ToastUtil.CmdCamSettings.build(sensorDid.getBytes(), state, sensorType);
                CMD_Head packet = new CMD_Head(deviceId, 0, 1093, params);
                camManager.sendCmd(packet);

                // Once the command is sent, the visible switches are detached so that further
                // flips send nothing.
                setSwitchListeners(false);
            }
        } else {
            ToastUtil.show(SensorListActivity.this, getString(R.string.host_dev_reconnect));
        }
    }

    /**
     * 检查设备是否是连接上
     */
    public boolean checkDeviceConnected(final Context context,
                                        final DeviceInfo deviceInfo) {
        // Only state 2 returns true. States 1, 3 and 0 return false at once, and any dialog opened
        // below acts later, so the caller's action is dropped and the user must retry. Any other
        // state value returns false with no message.
        if (deviceInfo.connectState == 2) {
            return true;
        }
        if (deviceInfo.connectState == 1) {
            ToastUtil.show(context, context.getString(R.string.connstus_connecting));
            return false;
        }
        // On OK, the new password is stored and the state is set to 1. Then either auth command 16
        // is resent for "A1" or the device is reconnected for "00"; the outcome arrives as reply
        // 16 or as a connect status in messageHandler.
        if (deviceInfo.connectState == 3) {
            final InputDialog dialog = new InputDialog();
            dialog.show(context,
                    getString(R.string.host_input_correct_pwd),
                    getString(R.string.cancel),
                    getString(R.string.ok), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            deviceInfo.connectState = 1;
                            deviceInfo.password = dialog.getInput();
                            if ("A1".equals(deviceInfo.connectType)) {
                                CMD_Head packet = new CMD_Head(deviceInfo.did, 0, 16, ToastUtil.CmdAuth.build(deviceInfo.password.getBytes()));
                                camManager.sendCmd(packet);
                            } else if ("00".equals(deviceInfo.connectType)) {
                                camManager.disConnect(deviceInfo.did);
                                camManager.connect(deviceInfo.did, deviceInfo.password);
                            }
                        }
                    });
            return false;
        }
        // On OK, a full reconnect runs in order: disconnect, reinitialise the P2P API for the
        // device, then connect with the stored password.
        if (deviceInfo.connectState == 0) {
            final ConfirmDialog dialog = new ConfirmDialog();
            dialog.show(context, context.getText(R.string.dialog_hint)
                    .toString(), context
                    .getString(R.string.check_host_state_tip), context
                    .getText(R.string.cancel).toString(), context.getText(
                    R.string.ok).toString(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            }, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    camManager.disConnect(deviceInfo.did);
                    camManager.initP2PApi(deviceInfo.did);
                    camManager.connect(deviceInfo.did, deviceInfo.password);
                }
            });
            return false;
        }

        return false;
    }

    /**
     * Builds six help rows in display order, each a new map holding "desc" text and an "icon"
     * resource, and shows them in a HelpDialog.
     */
    private void showHelp() {
        List<Map<String, Object>> helpList = new ArrayList<>();
        Map<String, Object> item = new HashMap<>();

        item.put("desc", getString(R.string.You_can_choose_different_type_to_look_up_sensor_list));
        item.put("icon", R.mipmap.help_drop_down);
        helpList.add(item);

        item = new HashMap<>();
        item.put("desc", getString(R.string.It_means_sensor_type));
        item.put("icon", R.mipmap.help_door);
        helpList.add(item);

        item = new HashMap<>();
        item.put("desc", getString(R.string.It_means_sensor_power));
        item.put("icon", R.mipmap.help_battary);
        helpList.add(item);

        item = new HashMap<>();
        item.put("desc", getString(R.string.It_means_sensor_signal));
        item.put("icon", R.mipmap.help_signal);
        helpList.add(item);

        item = new HashMap<>();
        item.put("desc", getString(R.string.You_can_control_the_sensor_status_the_status_are_turn_on_or_turn_off_if_sensor_type_are_socket_and_alarm_or_else_available_or_unavailable));
        item.put("icon", R.mipmap.help_sensor_switch);
        helpList.add(item);

        item = new HashMap<>();
        item.put("desc", getString(R.string.You_can_remove_the_sensor_from_the_device));
        item.put("icon", R.mipmap.seneor_list_delete);
        helpList.add(item);
        HelpDialog helpDialog = new HelpDialog();
        helpDialog.show(SensorListActivity.this, helpList);
    }
}
