/*
 * Lists a camera device's recorded events over a chosen span of days and opens playback for a
 * tapped event. onCreate reads the device id, builds the event list and a day-span dropdown, and
 * calls loadEvents, which checks the link through ensureConnected and sends a list-event request.
 * Replies come back through the camera manager callbacks onConnect and onCmdIn, which wrap them in
 * messages for messageHandler. The handler parses event records into the static eventList, sorts
 * them newest first once the last reply is in, and updates each device's connectState. The
 * callbacks are registered in onResume and removed in onPause, so replies are handled only between
 * those two calls.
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
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belsato.hapseemate.adapter.ConfirmDialog;
import com.belsato.hapseemate.adapter.DropdownAdapter;
import com.belsato.hapseemate.adapter.EventAdapter;
import com.belsato.hapseemate.adapter.InputDialog;
import com.belsato.hapseemate.adapter.LoadingDialog;
import com.belsato.hapseemate.commutil.CommonUtil;
import com.belsato.hapseemate.commutil.DensityUtils;
import com.belsato.hapseemate.device.DeviceInfo;
import com.belsato.hapseemate.registry.DeviceRegistry;
import com.belsato.hapseemate.util.ByteUtil;
import com.belsato.hapseemate.util.ToastUtil;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.ixrelor.ipcam.lib.control.Ret_Cmd;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EventList00Activity extends AppCompatActivity implements View.OnClickListener, EventAdapter.OnEventClickListener, IpCamInterFace {
    private TextView titleView;
    private PopupWindow popupWindow;
    private View popupView;
    private ListView popupListView;
    private List<String> dropdownItems = new ArrayList<String>();
    private DropdownAdapter dropdownAdapter;
    private LoadingDialog loadingDialog;
    private ListView eventListView;
    private EventAdapter eventAdapter;
    private String deviceId;
    private DeviceInfo device;
    /**
     * Static so the static getters below can read it without an instance; it is also the list
     * handed to the adapter, so appending to it and then calling notifyDataSetChanged is what
     * refreshes the screen.
     */
    private static ArrayList<AVIOCTRLDEFs.SAvEvent> eventList = new ArrayList<>();
    private IpCamManager camManager;

    /**
     * Built with the no-argument Handler constructor while the activity is being created, so it is
     * tied to the main thread's looper and all UI work for camera callbacks runs there. msg.what
     * is either a connection result from onConnect or an io-control type from onCmdIn, and the
     * bundle always holds the device id under "did" and the payload under "resp".
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            byte[] resp = bundle.getByteArray("resp");
            String respDid = bundle.getString("did");
            DeviceInfo deviceInfo = DeviceRegistry.getDevice(respDid);
            // Replies for a device id not in the registry are dropped before any state is touched.
            if (deviceInfo == null)
                return;
            // connectState: 0 not connected, 1 connecting, 2 connected, 3 wrong password
            switch (msg.what) {
                // event list response
                case 793: {
                    // The reply has a 16-byte header (start time, total, count, then index and
                    // end-flag bytes), so anything shorter cannot be parsed.
                    if (resp == null || resp.length < 16)
                        break;
                    int startTime = ByteUtil.readInt(resp, 0);
                    int total = ByteUtil.readInt(resp, 4);
                    byte index = resp[12];
                    byte endFlag = resp[13];
                    int count = ByteUtil.readInt(resp, 8);
                    Log.i("aaaa", "total:" + total + "--count:" + count + "--endflg:" + endFlag);
                    // The count from the header is capped by what the bytes can actually hold:
                    // with a record size of S and a reply of 16 + 3S bytes, maxCount is 3, so a
                    // header count of 5 is cut to 3.
                    int maxCount = (resp.length - 16) / AVIOCTRLDEFs.SAvEvent.getTotalSize();
                    if (count > maxCount)
                        count = maxCount;
                    if (count > 0) {
                        byte[] bsevt = new byte[AVIOCTRLDEFs.SAvEvent.getTotalSize()];
                        for (int i = 0; i < count; i++) {
                            // Record i starts right after the header at 16 + i*S; for i = 2 that
                            // is byte 16 + 2S.
                            System.arraycopy(resp, AVIOCTRLDEFs.SAvEvent.getTotalSize() * i + 16, bsevt, 0, AVIOCTRLDEFs.SAvEvent.getTotalSize());
                            AVIOCTRLDEFs.SAvEvent item = new AVIOCTRLDEFs.SAvEvent(bsevt);
                            eventList.add(item);
                        }
                        eventAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.show(EventList00Activity.this, getString(R.string.recode_no_recode_files));
                    }
                    // Results can arrive across several replies that all append to eventList.
                    // Sorting waits for the reply with end flag 1, so the list is put in order
                    // once the full set is in.
                    if (endFlag == 1) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        Collections.sort(eventList, new EventTimeComparator());
                        eventAdapter.notifyDataSetChanged();
                    }
                    break;
                }
                // login response
                case 16: {
                    // The first int of the login reply is the result; 0 means the password was
                    // accepted.
                    if (ByteUtil.readInt(resp, 0) == 0) {
                        deviceInfo.connectState = 2;
                        if (respDid.equals(deviceId)) {
                            ToastUtil.show(EventList00Activity.this, getString(R.string.connstus_connected));
                        }
                    }
                    else {
                        deviceInfo.connectState = 3;
                        if (respDid.equals(deviceId)) {
                            ToastUtil.show(EventList00Activity.this, getString(R.string.connstus_wrong_password));
                        }
                    }
                    break;
                }
                case 1:
                    deviceInfo.connectState = 1;
                    break;
                case 2:
                    // When the manager reports type 1 for this device, being linked is not enough:
                    // a login carrying the encoded password is sent and the state stays at
                    // connecting until the login reply is handled in case 16.
                    if (camManager.getP2PTypeByID(respDid) == 1) {
                        deviceInfo.connectState = 1;
                        CMD_Head cmdHead = new CMD_Head(respDid, 0, 16, ToastUtil.CmdAuth.encode(deviceInfo.password.getBytes()));
                        camManager.sendCmd(cmdHead);
                        Log.i("aaaa", "IOCTRL_DEV_LOGIN sent");
                    }
                    else {
                        // Dialogs and toasts are only shown for the device this screen is showing;
                        // the registry state below is updated for any device that replies.
                        if (respDid.equals(deviceId)) {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }
                            ToastUtil.show(EventList00Activity.this, getString(R.string.connstus_connected));
                        }
                        deviceInfo.connectState = 2;
                    }
                    break;
                case 3:
                    deviceInfo.connectState = 3;
                    ToastUtil.show(EventList00Activity.this, getString(R.string.connstus_wrong_password));
                    break;
                case 0:
                    if (respDid.equals(deviceId)) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        ToastUtil.show(EventList00Activity.this, getString(R.string.connstus_disconnect));
                    }
                    deviceInfo.connectState = 0;
                    break;
            }
        }
    };

    /**
     * Returns null when the list is empty or the position is past its end, otherwise the raw time
     * bytes of that event.
     */
    public static byte[] getUtcTime(int position) {
        if (eventList != null && eventList.size() > 0) {
            if (position > EventList00Activity.eventList.size()-1) return null;
            AVIOCTRLDEFs.SAvEvent event = EventList00Activity.eventList.get(position);
            if (event != null) {
                return event.utctime;
            }
        }
        else
            return null;
        return null;
    }

    /**
     * Same lookup as getUtcTime, but yields the event type byte, with 0 for an empty list or a
     * position past the end.
     */
    public static byte getEventType(int position) {
        if (eventList != null && eventList.size() > 0) {
            if (position > EventList00Activity.eventList.size()-1) return 0;
            AVIOCTRLDEFs.SAvEvent event = EventList00Activity.eventList.get(position);
            if (event != null) {
                return event.event;
            }
        }
        else
            return 0;
        return 0;
    }

    public static int getEventCount() {
        int count = 0;
        if (eventList != null && eventList.size() > 0) {
            count = eventList.size();
        }
        return count;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_list00_activity);
        // Keeps the display awake while the list is open.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Intent intent = getIntent();
        if (intent != null) {
            deviceId = intent.getStringExtra("_did");
            device = DeviceRegistry.getDevice(deviceId);
        }

        Toolbar toolbar =  findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventList00Activity.this.finish();
            }
        });

        camManager = IpCamManager.getInstance();
        // Without a manager nothing else is set up, so the list, dropdown and request are all
        // skipped.
        if(camManager == null) {
            ToastUtil.show(this, getString(R.string.init_fail));
            return;
        }
        titleView = findViewById(R.id.tv_title);
        popupView = View.inflate(this, R.layout.popwindowlayout, null);
        popupListView = popupView.findViewById(R.id.lv_popwin_list);
        initDropdownItems();
        titleView.setText(R.string.event_list00_one_day);
        CommonUtil.setDrawable(EventList00Activity.this, titleView, R.mipmap.sensor_list_drop_down);
        titleView.setOnClickListener(this);
        eventListView = (ListView)findViewById(R.id.ls_event);
        eventAdapter = new EventAdapter(this, eventList);
        eventAdapter.setOnEventClickListener(this);
        eventListView.setAdapter(eventAdapter);
        // The first load covers one day, matching the title text set above.
        loadEvents(1);
    }

    public void loadEvents(int days) {
        // If the device is not connected the request is not sent; ensureConnected has already
        // shown a toast or dialog, and the user must pick a span again to retry.
        if (!ensureConnected(this, device))
            return;
        loadingDialog = new LoadingDialog(EventList00Activity.this, getString(R.string.dialog_loading), false, 30);
        loadingDialog.show();
        // Replies append to eventList, so results from an earlier span are cleared first to keep
        // them from mixing with the new ones.
        if (eventList.size() > 0) {
            eventList.clear();
            eventAdapter.notifyDataSetChanged();
        }
        Calendar startTime = Calendar.getInstance();
        // The window runs from now minus the given days up to now; for days = 3, a request made at
        // noon covers noon three days ago through noon today.
        startTime.add(Calendar.DAY_OF_YEAR, -1*days);
        Calendar stopTime = Calendar.getInstance();
        Log.i("aaaa", "startTime:" + startTime.toString() + "--stopTime:" + stopTime.toString());
        byte[] data = AVIOCTRLDEFs.SMsgAVIoctrlListEventReq.parseConent(device.channel, startTime.getTimeInMillis(), stopTime.getTimeInMillis(), (byte)0, (byte)0);
        CMD_Head cmdHead = new CMD_Head(deviceId, 0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_REQ, data);
        camManager.sendCmd(cmdHead);
    }

    public void initDropdownItems() {
        // Each entry is a display label, a comma, and its span in days; the last one uses 1825
        // days.
        dropdownItems.add(getString(R.string.event_list00_one_day) + ",1");
        dropdownItems.add(getString(R.string.event_list00_three_day) + ",3");
        dropdownItems.add(getString(R.string.event_list00_one_week) + ",7");
        dropdownItems.add(getString(R.string.event_list00_one_month) + ",30");
        dropdownItems.add(getString(R.string.event_list00_one_year) + ",365");
        dropdownItems.add(getString(R.string.event_list00_all) + ",1825");
        dropdownAdapter = new DropdownAdapter(EventList00Activity.this, dropdownItems, 1);
        popupListView.setAdapter(dropdownAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        camManager.setIpCamInterFace(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        camManager.removeIpCamInterFace(this);
    }

    private void showDropdown() {
        // A new popup is created on every tap but always wraps the same popupView and its list.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set so that touches outside the popup can dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        int w = titleView.getWidth();
        int popupWindowWidth = DensityUtils.dip2px(EventList00Activity.this, 150.0F);
        // The x offset centers the popup under the title: with a 100 px title and a popup of 150
        // dp at density 2 (300 px), the offset is -(300 - 100) / 2 = -100 px.
        popupWindow.showAsDropDown(titleView, -1*(popupWindowWidth-w)/2, 0);
        popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView nameText = view.findViewById(R.id.tv_sensor_name);
                titleView.setText(nameText.getText().toString());
                if(popupWindow != null) {
                    popupWindow.dismiss();
                    // The item's tag must hold just the day count as digits, since it goes
                    // straight to Integer.parseInt, which throws on anything else.
                    String strTag = nameText.getTag().toString();
                    int days = Integer.parseInt(strTag);
                    loadEvents(days);
                }
            }
        });
    }

    /**
     * Returns true only when the device's connectState is 2 (connected). In every other state it
     * returns false and handles that state: a connecting notice for 1, a password prompt for 3,
     * and an offer to reconnect for 0. A null device also returns false.
     */
    public boolean ensureConnected(Context context, final DeviceInfo deviceInfo) {
        if (deviceInfo == null)
            return false;
        if (deviceInfo.connectState == 2)
            return true;
        if (deviceInfo.connectState == 1) {
            // The host is in the connecting state. Please wait a moment.
            ToastUtil.show(context, context.getString(R.string.connstus_connecting));
            return false;
        }
        if (deviceInfo.connectState == 3) {
            final InputDialog inputDialog = new InputDialog();
            inputDialog.show(context, context.getString(R.string
                            .host_input_correct_pwd), context
                            .getString(R.string.cancel),
                    context.getString(R.string.ok), new View
                            .OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            inputDialog.dismiss();
                        }
                    }, new View
                            .OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            inputDialog.dismiss();
                            String devicePassword = inputDialog.getInput();
                            // The new password replaces the stored one before the login is sent.
                            deviceInfo.password = devicePassword;
                            // The login with the new password goes over the link, still open
                            // after the refused one; its reply is handled in case 16. The password
                            // is also saved on the device record, so later reconnects use it.
                            CMD_Head cmdHead = new CMD_Head(deviceInfo.did, 0, 16, ToastUtil.CmdAuth.encode(devicePassword.getBytes()));
                            camManager.sendCmd(cmdHead);
                        }
                    });
            return false;
        }
        if (deviceInfo.connectState == 0) {
            final ConfirmDialog confirmDialog = new ConfirmDialog();
            confirmDialog.show(context, context.getText(R.string.dialog_hint).toString(), getString(R.string.check_host_state_tip),
                            context.getText(R.string.cancel).toString(), context.getText(R.string.ok).toString(),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmDialog.dismiss();
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmDialog.dismiss();
                                    // The device's session is torn down and set up again in this
                                    // order before connecting, so the new connect starts from a
                                    // fresh session; the outcome comes back through onConnect.
                                    camManager.unInit(deviceInfo.did);
                                    camManager.disConnect(deviceInfo.did);
                                    camManager.initP2PApi(deviceInfo.did);
                                    camManager.connect(deviceInfo.did, deviceInfo.password);
                                }
                            });
            return false;
        }
        return false;
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_title) {
            showDropdown();
        }
    }

    @Override
    public void onEventClick(byte[] utctime, int position) {
        Intent intent = new Intent(EventList00Activity.this, PlayRecordActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("did", deviceId);
        AVIOCTRLDEFs.SAvEvent event = eventList.get(position);
        bundle.putByteArray("time", utctime);
        bundle.putInt("index", position);
        bundle.putInt("eventtype", event.event);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public class EventTimeComparator implements Comparator {
        AVIOCTRLDEFs.SAvEvent eventLeft = null;
        AVIOCTRLDEFs.SAvEvent eventRight = null;
        AVIOCTRLDEFs.STimeDay timeDayLeft = null;
        AVIOCTRLDEFs.STimeDay timeDayRight = null;

        // newest first
        @Override
        public int compare(Object o1, Object o2) {
            eventLeft = (AVIOCTRLDEFs.SAvEvent) o1;
            eventRight = (AVIOCTRLDEFs.SAvEvent) o2;
            timeDayLeft = new AVIOCTRLDEFs.STimeDay(eventLeft.utctime);
            timeDayRight = new AVIOCTRLDEFs.STimeDay(eventRight.utctime);
            if (timeDayLeft.getTimeInMillis() == timeDayRight.getTimeInMillis())
                return 0;
            // Later times come first: if the left event is at 2000 ms and the right at 1000 ms,
            // this returns -1, so the left one is placed ahead.
            return timeDayLeft.getTimeInMillis() > timeDayRight.getTimeInMillis() ? -1 : 1;
        }
    }

    /**
     * ret_Connect becomes msg.what and is handled by cases 0 to 3 of the handler; there is no
     * payload, so "resp" is null.
     */
    @Override
    public void onConnect(P2p_Action_Response response) {
        if (response == null)
            return;
        String _did = response.did;
        Bundle bundle = new Bundle();
        bundle.putString("did", _did);
        bundle.putByteArray("resp", null);
        Message message = messageHandler.obtainMessage();
        message.what = response.ret_Connect;
        message.setData(bundle);
        messageHandler.sendMessage(message);
    }

    /**
     * The video, outgoing-command and LAN-search callbacks are required by the interface but do
     * nothing on this screen.
     */
    @Override
    public void onVideo(P2p_Action_Response response) {

    }

    /**
     * Only the first io-control type is used as msg.what, which selects the event-list (793) or
     * login (16) case; the reply bytes travel under "resp".
     */
    @Override
    public void onCmdIn(P2p_Action_Response response) {
        if (response == null)
            return;
        Ret_Cmd ret_Cmd = response.ret_CmdIn;
        byte[] data = ret_Cmd.data;
        int[] cmdtype = ret_Cmd.ioCtrlType;
        String _did = response.did;
        Bundle bundle = new Bundle();
        bundle.putString("did", _did);
        bundle.putByteArray("resp", data);
        Message message = messageHandler.obtainMessage();
        message.what = cmdtype[0];
        message.setData(bundle);
        messageHandler.sendMessage(message);
    }

    @Override
    public void onCmdOut(P2p_Action_Response response) {

    }

    @Override
    public void onLanSearch(ArrayList<LanSearchData> list) {

    }
}
