/*
 * Lets the user view and change a camera's whole-hour time zone and daylight-saving flag over the
 * ipcam command channel. onResume registers the activity with the manager and sends command 1137.
 * The 1138 reply fills in the device time, zone text, DST switch and zone list, and sets
 * timeZoneIndex. Picking a list row changes timeZoneIndex, and the toolbar OK item sends 1139 with
 * the offset, the phone's UTC seconds and dst. The 1140 result shows a toast and closes the
 * screen. Manager callbacks are posted as Messages to handler, which also tracks each device's
 * connectState; checkConnection gates each request on that state.
 */
package com.belsato.hapseemate;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.belsato.hapseemate.adapter.ConfirmDialog;
import com.belsato.hapseemate.adapter.InputDialog;
import com.belsato.hapseemate.adapter.LoadingDialog;
import com.belsato.hapseemate.adapter.TimeZoneAdapter;
import com.belsato.hapseemate.device.DeviceInfo;
import com.belsato.hapseemate.registry.DeviceRegistry;
import com.belsato.hapseemate.util.ByteUtil;
import com.belsato.hapseemate.util.ToastUtil;
import com.belsato.own.app.OWN;
import com.belsato.own.md.mate.CameraMate;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.ixrelor.ipcam.lib.control.Ret_Cmd;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Packet;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Registered as the manager's IpCamInterFace between onResume and onPause; only onConnect and
 * onCmdIn do anything, while onCmdOut, onVideo and onLanSearch are left empty.
 */
public class TimeZoomSettingActivity extends AppCompatActivity implements View.OnClickListener,
        IpCamInterFace {
    /**
     * Device id from the "_did" extra; outgoing commands on this screen are addressed to it, and
     * handler compares against it to tell this screen's messages from those of other devices.
     */
    private String did;
    /**
     * Taken from DeviceRegistry, or built from the OWN host entry when the registry has none;
     * checkConnection reads its connectState and handler updates it.
     */
    private DeviceInfo deviceInfo;
    private TextView titleText;
    private TextView zoneText;
    private TextView timeText;
    private ImageButton zoneButton;
    private ListView zoneList;
    private RelativeLayout zoneRow;
    private RelativeLayout zoneContainer;
    /**
     * Sentinel for timeZoneIndex meaning no 1138 reply has set it yet; applyTimeZone then asks the
     * device again instead of sending.
     */
    private static int noValue = -1;// 设备未获取到上一次修改时的记录
    /**
     * List row 0..23, equal to the device offset in hours plus 11; set by the 1138 reply and by
     * list clicks.
     */
    private int timeZoneIndex = noValue;
    private Switch dstSwitch;// 夏令时开关
    /**
     * Dismissed and set to null by handler when a reply arrives; the connect toasts in cases 0 and
     * 2 only appear while it is non-null.
     */
    private LoadingDialog loadingDialog = null;
    private IpCamManager camManager = null;
    private boolean pendingFlag = false;
    private String pendingDid = "";
    /**
     * Mirrors whether zoneList is shown; onClick and the list's item click keep the two in step.
     */
    private boolean listVisible;
    /**
     * 0 or 1, sent as the daylight-saving field of command 1139; the switch listener flips it on
     * every checked change.
     */
    int dst = 0;
    private TimeZoneAdapter zoneAdapter;
    private String devType;
    /**
     * Counts 1140 and 1116 replies together; the 1116 branch closes the screen when the count
     * reaches 2.
     */
    private int replyCount = 0;
    /**
     * Device time in seconds since the epoch, taken from a 1114 reply or from offset 268 of a 1138
     * reply.
     */
    private long utcTime;
    private String[] ntpServers = new String[]{"time.niat.gov", "time.kriss.re.kr",
            "time.windows.com", "time.nuri.net"};
    private String[] timeZoneNames = new String[]{"Local Time", "GTM-11",
            "GTM-10", "GTM-9", "GTM-8", "GTM-7", "GTM-6", "GTM-5", "GTM-4",
            "GTM-3", "GTM-2", "GTM-1", "GTM 0", "GTM+1", "GTM+2", "GTM+3",
            "GTM+4", "GTM+5", "GTM+6", "GTM+7", "GTM+8", "GTM+9", "GTM+10",
            "GTM+11", "GTM+12"};
    /**
     * Backing data for zoneAdapter: one map per zone with the label under "timezoom" and "1" or
     * "0" under "select".
     */
    List<Map<String, String>> timeZoneItems = new ArrayList<Map<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        setContentView(R.layout.timezoom_setting_activity);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            did = extras.getString("_did");
            devType = extras.getString("dev_type");
        }
        // If the manager is unavailable, onCreate returns before the views are set up, and
        // onResume and onPause also return early, so no command is sent.
        camManager = IpCamManager.getInstance();
        if (camManager == null) {
            ToastUtil.showToast(this, getString(R.string.init_fail));
            return;
        }
        deviceInfo = DeviceRegistry.getDevice(did);
        // OWN is consulted only when the registry has no entry for did.
        CameraMate mate = deviceInfo == null ? OWN.own().getHost(did) : null;
        if (deviceInfo == null && mate != null) { // opened by the current settings hub, which keeps its devices in OWN
            deviceInfo = new DeviceInfo();
            // Both ids are set to did because commands here go to did while checkConnection
            // reconnects by uid; connectState is seeded from the manager's current status.
            deviceInfo.did = deviceInfo.uid = did;
            deviceInfo.password = mate.pw;
            deviceInfo.connectState = camManager.getConnectStatus(did);
        }
        // 初始化界面显示
        initViews();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(R.string.host_setting_time_setting);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 初始化界面显示
     */
    private void initViews() {
        timeText = (TextView) findViewById(R.id.tv_dev_time_val);
        zoneText = (TextView) findViewById(R.id.tv_dev_timezone_val);
        zoneButton = (ImageButton) findViewById(R.id.itbn_time_zoom);
        zoneList = (ListView) findViewById(R.id.lv_select_shiqu);
        zoneContainer = (RelativeLayout) findViewById(R.id.rl_xials);
        zoneRow = (RelativeLayout) findViewById(R.id.rl_timezoom);
        zoneButton.setOnClickListener(this);
        zoneRow.setOnClickListener(this);
        dstSwitch = (Switch) findViewById(R.id.st_vilibale);
        // The listener toggles dst instead of reading isChecked, so dst is right only while it
        // starts in step with the switch; the 1138 branch assigns dst again after setChecked for
        // that reason.
        dstSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    dstSwitch.setTrackResource(R.drawable.switch_open_bg);
                } else {
                    dstSwitch.setTrackResource(R.drawable.switch_close_bg);
                }
                if (dst == 0) {
                    dst = 1;
                } else {
                    dst = 0;
                }
            }
        });
    }

    /**
     * 从设备获取时区信息
     */
    public void requestTimeZone() {// 获取时区内容
        if (checkConnection(this, deviceInfo)) {
            // An open loading dialog is dismissed first so only one is shown; handler's 1138
            // branch closes the new one.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            loadingDialog = new LoadingDialog(this, getString(R.string.dialog_loading), false);
            loadingDialog.show();

            byte[] data = AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent();
            // Command 1137 asks for the time zone; the device answers with 1138, which handler
            // turns into the screen's contents.
            CMD_Head msg_Head = new CMD_Head(did, 0, 1137, data);
            camManager.sendCmd(msg_Head);
        } else {
            ToastUtil.showToast(this, getString(R.string.host_dev_reconnect));
        }
    }

    @Override
    public void onClick(View v) {
        // Both the arrow button and the whole row toggle the list; INVISIBLE keeps the list's
        // layout space.
        switch (v.getId()) {
            case R.id.itbn_time_zoom:
            case R.id.rl_timezoom:
                if (!listVisible) {
                    zoneList.setVisibility(View.VISIBLE);
                } else {
                    zoneList.setVisibility(View.INVISIBLE);
                }
                listVisible = !listVisible;
                break;
        }
    }

    /**
     * 界面显示时区信息
     */
    private void showTimeZoneList() {
        final String[] items = new String[]{getString(R.string.gmt_index1),
                getString(R.string.gmt_index2), getString(R.string.gmt_index3),
                getString(R.string.gmt_index4), getString(R.string.gmt_index5),
                getString(R.string.gmt_index6), getString(R.string.gmt_index7),
                getString(R.string.gmt_index8), getString(R.string.gmt_index9),
                getString(R.string.gmt_index10), getString(R.string.gmt_index11),
                getString(R.string.gmt_index12), getString(R.string.gmt_index13),
                getString(R.string.gmt_index14), getString(R.string.gmt_index15),
                getString(R.string.gmt_index16), getString(R.string.gmt_index17),
                getString(R.string.gmt_index18), getString(R.string.gmt_index19),
                getString(R.string.gmt_index20), getString(R.string.gmt_index21),
                getString(R.string.gmt_index22), getString(R.string.gmt_index23),
                getString(R.string.gmt_index24)};
        // Cleared first because the method runs on each 1138 reply; without it the rows would be
        // appended again.
        timeZoneItems.clear();
        for (int i = 0; i < items.length; i++) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("timezoom", items[i]);
            // Exactly one row is marked when timeZoneIndex is 0..23; with noValue no row is.
            if (i == timeZoneIndex) {
                map.put("select", "1");
            } else {
                map.put("select", "0");
            }
            timeZoneItems.add(map);
        }
        zoneAdapter = new TimeZoneAdapter(this, timeZoneItems);
        zoneList.setAdapter(zoneAdapter);
        // Scrolls the list so the device's current zone is in view.
        zoneList.setSelection(timeZoneIndex);
        zoneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Resets every other flag so only the clicked row stays marked.
                for (int i = 0; i < timeZoneItems.size(); i++) {
                    if (i == position) {
                        timeZoneItems.get(i).put("select", "1");
                    } else {
                        timeZoneItems.get(i).put("select", "0");
                    }
                }
                // A click only changes local state; nothing reaches the device until the OK menu
                // item calls applyTimeZone.
                timeZoneIndex = position;
                zoneAdapter.notifyDataSetChanged();
                listVisible = false;
                zoneList.setVisibility(View.INVISIBLE);
                // 设置选中的时区文本不能少
                zoneText.setText(items[position]);
            }
        });
    }

    /**
     * 应用时区设定
     */
    private void applyTimeZone() {
        if (timeZoneIndex == noValue) {
            requestTimeZone();
            return;
        }
        if (checkConnection(this, deviceInfo)) {
            // Unlike requestTimeZone, any earlier dialog reference is simply replaced here.
            loadingDialog = new LoadingDialog(this, getString(R.string.dialog_loading), false);
            loadingDialog.show();

            // The list index maps to a whole-hour offset: index 0 is GMT-11, index 11 is GMT 0,
            // and index 23 is GMT+12. It is the inverse of timeZoneIndex = timezone + 11 in the
            // 1138 branch. With no reply yet, the timezone is requested again instead of sent.
            int zone = timeZoneIndex - 11;
            // The phone's current time, in seconds, is sent along with the zone.
            long utc = System.currentTimeMillis();

            // Label sent with the command: offset 0 gives "GMT 0", 8 gives "GMT+8" and -5 gives
            // "GMT-5".
            String timestr;
            if (0 == zone) {
                timestr = "GMT " + zone;
            } else {
                if (zone > 0) {
                    timestr = "GMT+" + zone;
                } else {
                    timestr = "GMT" + zone;
                }
            }
            zone = timeZoneIndex - 11;
            Log.i("aaaa", "set timeutc:" + utc / 1000 + "--zone:" + zone);
            try {
                // Command 1139 carries the offset, the UTF-8 label, UTC seconds and dst; handler's
                // 1140 branch reports the result and closes the screen.
                byte[] data = AVIOCTRLDEFs.SMsgAVIoctrlTimeZoneExt
                        .parseContent(276, 0,
                                zone, timestr.getBytes("utf-8"), utc / 1000,
                                dst);
                CMD_Head msg_Head = new CMD_Head(did, 0, 1139, data);
                camManager.sendCmd(msg_Head);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtil.showToast(this, getString(R.string.host_dev_reconnect));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_no_help, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The OK item is the only path that writes the zone to the device.
        if (id == R.id.action_ok) {
            applyTimeZone();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConnect(P2p_Action_Response response) {
        // Connect results go to handler with what set to the connect status and no payload under
        // "resp".
        if (response != null) {
            String did = response.did;
            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", null);
            Message message = handler.obtainMessage();
            message.what = response.ret_Connect;
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    @Override
    public void onCmdIn(P2p_Action_Response response) {
        if (response != null) {
            // what takes the command type from ioCtrlType[0] and the payload travels under "resp",
            // so connect statuses and command types share one switch in handler.
            Ret_Cmd ret_CmdIn = response.ret_CmdIn;
            byte[] paramBytes = ret_CmdIn.data;
            int[] ioCtrlType = ret_CmdIn.ioCtrlType;
            String did = response.did;
            Log.i("iiuyyt", ret_CmdIn.ioCtrlType[0] + "------0");
            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", paramBytes);
            Message message = handler.obtainMessage();
            message.what = ioCtrlType[0];
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    @Override
    public void onCmdOut(P2p_Action_Response response) {
    }

    @Override
    public void onVideo(P2p_Action_Response response) {
    }

    @Override
    public void onLanSearch(ArrayList<LanSearchData> lanSearchDatas) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (camManager == null) {
            return;
        }
        camManager.setIpCamInterFace(this);
        requestTimeZone();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camManager == null) {
            return;
        }
        camManager.removeIpCamInterFace(this);
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            byte[] resp = bundle.getByteArray("resp");
            String did = bundle.getString("did");

            // Messages for a device that is neither this screen's nor in the registry are dropped,
            // including connect results.
            DeviceInfo deviceInfo = did.equals(TimeZoomSettingActivity.this.did) ? TimeZoomSettingActivity.this.deviceInfo : DeviceRegistry.getDevice(did);
            if (deviceInfo == null) {
                return;
            }
            switch (msg.what) {
                // Status 0 is a lost connection; the disconnected toast shows only if this
                // screen's loading dialog was open, that is while a request was waiting.
                case 0:
                    if (did.equals(TimeZoomSettingActivity.this.did)) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                            ToastUtil.showToast(TimeZoomSettingActivity.this, getString(R.string.connstus_disconnect));
                        }
                    }

                    deviceInfo.connectState = 0;
                    break;
                case 1:
                    deviceInfo.connectState = 1;
                    break;
                // State 3 is the one checkConnection answers with a password prompt.
                case 3:
                    deviceInfo.connectState = 3;
                    break;
                case 2:
                    // For P2P type 1 the link is not yet usable: the state stays at connecting and
                    // command 16 sends the encoded password, whose reply decides between 2 and 3.
                    if (camManager.getP2PTypeByID(did) == 1) {
                        deviceInfo.connectState = 1;
                        byte[] password = ToastUtil.CmdAuth.encode(deviceInfo.password.getBytes());
                        CMD_Head msg_Head = new CMD_Head(did, 0, 16, password);
                        camManager.sendCmd(msg_Head);
                        // Returning here skips marking the device connected until the 16 reply
                        // arrives.
                        return;
                    }

                    if (did.equals(TimeZoomSettingActivity.this.did)) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                            ToastUtil.showToast(TimeZoomSettingActivity.this, getString(R.string.connstus_connected));
                        }
                    }

                    deviceInfo.connectState = 2;
                    break;
                case 16:
                    // A zero result means the device accepted the password.
                    if (ByteUtil.byteArrayToInt(resp, 0) == 0) {
                        deviceInfo.connectState = 2;
                    } else {
                        deviceInfo.connectState = 3;
                    }
                    break;
                case 1114:
                    // The 8-byte little-endian time is kept, then the zone is requested so the
                    // 1138 reply can refresh the screen; that reply overwrites utcTime again.
                    Log.i("TimeZoneActivity", "IOTYPE_USER_IPCAM_GETDEVUTCTIME_RESP"
                            + TimeZoomSettingActivity.parseUtcTime(resp));
                    utcTime = TimeZoomSettingActivity.parseUtcTime(resp);

                    CMD_Head msg_Head = new CMD_Head(TimeZoomSettingActivity.this.did, 0, 1137,
                            AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());
                    camManager.sendCmd(msg_Head);
                    break;
                case 1140: {
                    replyCount++;
                    // A zero result code means the setting was applied.
                    int v = ByteUtil.byteArrayToInt(resp, 0);
                    Log.i("iiuyyt", "result4 =" + v);
                    if (v == 0) {
                        ToastUtil.showToast(TimeZoomSettingActivity.this, getString(R.string.host_setting_success));
                    } else {
                        ToastUtil.showToast(TimeZoomSettingActivity.this, getString(R.string.host_setting_fail));
                    }
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    // The screen closes after either outcome; the toast already said which.
                    TimeZoomSettingActivity.this.finish();
                }
                break;
                case 1116: {
                    replyCount++;
                    int v = ByteUtil.byteArrayToInt(resp, 0);
                    // Closes once two replies of type 1140 or 1116 have been counted in total.
                    if (replyCount == 2) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        finish();
                    }
                    break;
                }
                case 1138: {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    // As read here, the reply holds the offset in hours as a little-endian int at
                    // byte 8, UTC seconds as an int at byte 268 and the dst flag in the fourth
                    // byte from the end.
                    int timezone = Packet.byteArrayToInt_Little(resp, 8);
                    int dst = 0;
                    if (resp[resp.length - 4] == 1) {
                        dst = 1;
                    } else {
                        dst = 0;
                    }
                    utcTime = Packet.byteArrayToInt_Little(resp, 268);
                    Log.i("aaaa", "get utc_time:" + utcTime);
                    // utcTime is in seconds while formatTime takes milliseconds, hence the factor
                    // of 1000.
                    String time = formatTime(timezone, utcTime * 1000, dst == 1);
                    timeText.setText(time);
                    // Zero shows as "GMT0", unlike the "GMT 0" label applyTimeZone sends.
                    if (timezone > 0) {
                        zoneText.setText("GMT+" + timezone);
                    } else {
                        zoneText.setText("GMT" + timezone);
                    }
                    // Offset -11 gives row 0, 0 gives row 11 and +8 gives row 19, matching the
                    // list order.
                    timeZoneIndex = timezone + 11;
                    // If setChecked changes the switch it fires the listener, which toggles dst;
                    // assigning dst afterwards restores the value read from the device.
                    if (dst == 1) {
                        dstSwitch.setChecked(true);
                        TimeZoomSettingActivity.this.dst = 1;
                    } else {
                        dstSwitch.setChecked(false);
                        TimeZoomSettingActivity.this.dst = 0;
                    }
                    // Rebuilds the list so the row for the received zone is marked.
                    showTimeZoneList();
                    break;
                }
            }
        }
    };


    /**
     * Returns true only in state 2; every other state shows a toast or dialog and returns false,
     * so the caller's action must be repeated once the state changes.
     */
    public boolean checkConnection(final Context context, final DeviceInfo device) {
        if (device.connectState == 2) {
            return true;
        }
        if (device.connectState == 1) {
            ToastUtil.showToast(context, context.getString(R.string.connstus_connecting));
            return false;
        }
        // State 3 prompts for a new password; confirming stores it, marks the device connecting
        // and retries the login.
        if (device.connectState == 3) {
            final InputDialog inputDialog = new InputDialog();
            inputDialog.show(context, getString(R.string.host_input_correct_pwd), getString(R.string.cancel),
                    getString(R.string.ok), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            inputDialog.dismiss();
                        }
                    }, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            inputDialog.dismiss();
                            device.connectState = 1;
                            device.password = inputDialog.getInput();
                            // "A1" re-authenticates over the existing link with command 16. Any
                            // other type drops and reconnects with the new password.
                            if ("A1".equals(device.connectType)) {
                                CMD_Head msg_Head = new CMD_Head(device.uid, 0, 16,
                                        ToastUtil.CmdAuth.encode(device.password.getBytes()));
                                camManager.sendCmd(msg_Head);
                            } else {
                                camManager.disConnect(device.uid);
                                camManager.connect(device.uid, device.password);
                            }
                        }
                    });
            return false;
        }
        // State 0 offers a full reconnect: disconnect, reinitialize the P2P layer for uid, then
        // connect with the stored password.
        if (device.connectState == 0) {
            final ConfirmDialog confirmDialog = new ConfirmDialog();
            confirmDialog.show(context, context.getText(R.string.dialog_hint).toString(),
                    context.getString(R.string.check_host_state_tip),
                    context.getText(R.string.cancel).toString(), context.getText(R.string.ok).toString(),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                        }
                    }, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                            TimeZoomSettingActivity.this.camManager.disConnect(device.uid);
                            TimeZoomSettingActivity.this.camManager.initP2PApi(device.uid);
                            TimeZoomSettingActivity.this.camManager.connect(device.uid, device.password);
                        }
                    });
            return false;
        }
        // Any other state value counts as not connected and shows nothing.
        return false;
    }

    /**
     * 按小端序从前8个字节解析UTC时间
     */
    public static long parseUtcTime(byte[] buf) {
        return (long) (buf[0] & 0xff) | ((long) (buf[1] & 0xff) << 8)
                | ((long) (buf[2] & 0xff) << 16)
                | ((long) (buf[3] & 0xff) << 24)
                | ((long) (buf[4] & 0xff) << 32)
                | ((long) (buf[5] & 0xff) << 40)
                | ((long) (buf[6] & 0xff) << 48)
                | ((long) (buf[7] & 0xff) << 56);
    }

    /**
     * 从时区以及utc时间戳解析出更直观的时间
     */
    private String formatTime(int timezone, long utc, boolean dst) {
        Date date = new Date(utc + timezone * 60 * 60 * 1000
                + (dst ? 1 * 60 * 60 * 1000 : 0));
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        // Without pinning the formatter to UTC, the phone's own zone would be applied on top of
        // the offset already added.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
