/*
 * Lists one camera's recorded events for a day, pages through them in four-hour windows, and plays
 * or downloads a chosen event. The camera manager's onConnect and onCmdIn callbacks wrap each
 * device reply into a Message, and the main-thread handler switches on its connection result or
 * command type. onCreate asks for the month's record flags, the 1288 reply picks the last flagged
 * day, and each 793 reply merges new events into the static list, then requests the next earlier
 * window or shows the sorted result. Day picking, the type filter and load-more re-enter the same
 * paging, and filepath marks a running download.
 */
package com.belsato.hapseemate.ac;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.adapter.old.EventList00Adapter;
import com.belsato.hapseemate.ui.adapter.old.SensorPopWinAdapter;
import com.belsato.hapseemate.ui.dialog.old.DialogMesg;
import com.belsato.hapseemate.ui.dialog.old.DialogSingleButtonMesg;
import com.belsato.hapseemate.ui.dialog.old.ProgressDialogMesg;
import com.belsato.hapseemate.ui.old.pulltorefresh.XListView;
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox;
import com.belsato.own.app.OWN;
import com.belsato.own.app.Opera;
import com.belsato.own.box.AudioManagerUtil;
import com.belsato.own.box.DataTransUtil;
import com.belsato.own.box.DateUtils;
import com.belsato.own.box.DeviceUtil;
import com.belsato.own.box.IoCtrl;
import com.belsato.own.box.LogBox;
import com.belsato.own.box.PreferBox;
import com.belsato.own.box.ThreadManager;
import com.belsato.own.box.TransformUtils;
import com.belsato.own.box.Util;
import com.belsato.own.md.db.Device;
import com.belsato.own.md.mate.CameraMate;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.ixrelor.ipcam.lib.control.Ret_Cmd;
import com.ixrelor.ipcam.lib.intface.DownloadRecodeInterface;
import com.ixrelor.ipcam.lib.util.CMDUtil;
import com.ixrelor.ipcam.lib.util.NetworkUtil;
import com.google.zxing.activity.GGGGUtil;
import com.gyf.immersionbar.ImmersionBar;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.AVIOCTRLDEFs.SAvEvent;
import com.tutk.IOTC.AVIOCTRLDEFs.SIoctrlDownloadFileReq;
import com.tutk.IOTC.AVIOCTRLDEFs.SIoctrlStopDownloadFileReq;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlListEventReq;
import com.tutk.IOTC.AVIOCTRLDEFs.STimeDay;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EventList00Activity extends AppCompatActivity implements IpCamInterFace, View.OnClickListener, XListView.IXListViewListener, EventList00Adapter.IPlayRecodeListener {
    /**
     * Device ID from the "_did" extra. onConnect and onCmdIn compare every callback against it, so
     * replies for other devices reaching the same manager never reach the handler.
     */
    private String DID;

    /**
     * Loading dialog for the current request. Every place that dismisses it also sets it to null,
     * which is what the isShowing checks throughout the handler rely on.
     */
    private ProgressDialogMesg progress_dialog;

    private PopupWindow popupWindow;

    private ListView lv_popwin_list;

    /**
     * Popup rows, each a label followed by a comma and the number 0, 1 or 2.
     */
    private final List<String> strList = new ArrayList<>();

    private SensorPopWinAdapter sensorPopWinAdapter;
    private CameraMate hostDevBean;
    private View view;

    /**
     * Month record flags. The 1288 reply copies one byte per day of the queried month into the
     * front of this array, and the day picker both receives it and returns 32 bytes that overwrite
     * it.
     */
    private final byte[] flag = new byte[32];

    /**
     * Day being listed, in the form DateUtils.getCurrentDay returns. The 1288 handler rebuilds it
     * from its first seven characters plus a two-digit day, and onActivityResult replaces it with
     * the picked date.
     */
    public String queryDate;

    /**
     * Merged events for queryDate. Being static, it outlives this activity and is shared by any
     * other instance, so back(), the 1288 handler and onActivityResult clear it before a different
     * day is listed.
     */
    private static final ArrayList<AVIOCTRLDEFs.SAvEvent> list = new ArrayList<>();

    /**
     * Width in hours of each listing window. Six windows of 4 hours cover a day, which is why
     * every paging step stops once searchpageindex reaches 6.
     */
    private final int searchhour = 4;
    private String deviceType;

    /**
     * Which window is being requested, counted back from the end of the day: 1 is 20:00:00 to
     * 23:59:59 and 6 is 00:00:00 to 03:59:59. It is incremented before each further request and
     * stepped back when a load is abandoned.
     */
    private int searchpageindex = 0;

    private TextView tv_title;

    /**
     * Filter chosen in the popup: 0 shows every event, 1 only events whose event field is 1, and
     * any other value only events whose event field is 0.
     */
    private int showtype = 0;

    /**
     * Static so the static getters at the end can read the displayed list by position without a
     * reference to this activity; each onCreate replaces it.
     */
    private static EventList00Adapter adapter;
    private XListView ls_event;

    /**
     * Set by the first 1288 reply so later month-flag replies are ignored; nothing in this class
     * sets it back to false.
     */
    private boolean isGetMonthFlg = false;

    private IpCamManager m_IpCamManager;
    /**
     * Set when a low-power camera reports result 1 while the phone has no network; the next result
     * 2 then reconnects through keepSendConnect instead of starting keep-alive.
     */
    boolean isNetDisconnect = false;

    /**
     * Channel from the "cn" extra. It is copied into hostDevBean.ch for listing requests and used
     * directly in download requests and the saved file name.
     */
    private int cn = 0;
    /**
     * 23:59:59 of the queried day, rebuilt by each window request as the anchor from which that
     * window's start and end are subtracted.
     */
    private Calendar beginTime;

    /**
     * Built on the main thread with no Looper argument, so messages are handled on the main
     * looper. msg.what is either a connection result from onConnect (0 to 3) or a command type
     * from onCmdIn.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            byte[] resp = bundle.getByteArray("resp");
            String did = bundle.getString("did");
            // Every case writes state into this object, so a device the host registry does not
            // know ends handling here.
            CameraMate hostDevBean = OWN.own().getHost(did);
            if (hostDevBean == null) {
                return;
            }
            switch (msg.what) {
                // Result 1 sets state 1, which checkHostState reports with the connecting message
                // and which blocks every request.
                case 1:
                    hostDevBean.online = 1;
                    if (did.equals(DID)) {
                        Log.i("TTTUUUU", "----DEV_CONNECTING-----设置不可点击1");
                        if (DeviceUtil.isLowPowerCamera(DID, deviceType)) {
                            if (!NetworkUtil.isNetworkAvailable(EventList00Activity.this)) {
                                isNetDisconnect = true;
                            }
                        }
                    }
                    break;
                case 2:
                    // For cameras that are not low-power, connecting is not enough: a command 16
                    // login carrying the password is sent, and state 2 is only set when its reply
                    // arrives as case 16. Shared devices send 0 where the user ID would go.
                    if (!DeviceUtil.isLowPowerCamera(hostDevBean)) {
                        hostDevBean.online = 1;
                        if (!hostDevBean.isShareDevice) {
                            CMD_Head cmd_head = new CMD_Head(did, 0, 16, IoCtrl.SLOGINReq.createBuff(hostDevBean.pw.getBytes(), OWN.own().getUserID()));
                            m_IpCamManager.sendCmd(cmd_head);
                        } else {
                            CMD_Head cmd_head = new CMD_Head(did, 0, 16, IoCtrl.SLOGINReq.createBuff(hostDevBean.pw.getBytes(), 0));
                            m_IpCamManager.sendCmd(cmd_head);
                        }
                    } else {
                        // Low-power cameras become usable at once with state 2 and are kept open
                        // by the keep-alive loop rather than by a login.
                        hostDevBean.online = 2;
                        LogBox.v("----文件管理 KEEP 接收到连接成功指令，" + did + ",device.did:" + DID);
                        if (EventList00Activity.this.hostDevBean != null && EventList00Activity.this.hostDevBean.did.equals(did)) {
                            // If the phone lost its network while connecting, the connection is
                            // rebuilt; otherwise keepAliveRun starts and re-posts itself every 25
                            // seconds.
                            if (isNetDisconnect) {
                                LogBox.v("----文件管理 KEEP 接收到连接成功指令，是断网情况，需要从新连接");
                                isNetDisconnect = false;
                                keepSendConnect();
                            } else {
                                EventList00Activity.this.hostDevBean.online = 2;
                                handler.post(keepAliveRun);
                            }
                        }
                    }
                    break;
                case 0:
                    // Disconnect: the dialog and loading are only reset for this screen's device,
                    // while the state becomes 0 for any device.
                    if (did.equals(DID)) {
                        if (progress_dialog != null && progress_dialog.isShowing()) {
                            progress_dialog.dismiss();
                            progress_dialog = null;
                        }
                        ls_event.setAutoLoadEnable(false);
                        // Footer state 2 is checked the same way in onPause. Stepping
                        // searchpageindex back undoes the increment made before the abandoned
                        // request, so the next load-more asks for that same window again.
                        if (ls_event.getFooterViewState() == 2) {
                            searchpageindex--;
                            onLoad();
                        }
                        IoCtrl.showMesg(EventList00Activity.this, getString(R.string.connstus_disconnect));
                    }
                    hostDevBean.online = 0;
                    break;
                case 3:
                    hostDevBean.online = 3;
                    IoCtrl.showMesg(EventList00Activity.this, getString(R.string.connstus_wrong_password));
                    break;

                case 16:
                    // The first little-endian int of the login reply is the result: 0 is success,
                    // 3 leads to state 5 with the max-number message, and any other value is
                    // handled as a wrong password.
                    int loginString = DataTransUtil.byteArrayToInt_Little(resp, 0);
                    if (loginString == 0) {
                        // A login that succeeds after a wrong-password mark stores the current
                        // password through Device.onKey.
                        if (hostDevBean.isWrongPwd) {
                            hostDevBean.isWrongPwd = false;
                            Device.onKey(hostDevBean.id, hostDevBean.pw);
                        }
                        hostDevBean.online = 2;

                        // Capability bits: byte 11 bits 0 and 3 and byte 8 bits 0 to 4 are only
                        // ever switched on here, while byte 8 bits 5 and 6 set isLEDView and
                        // isMobPush both ways on each login. For example byte 8 equal to 0x21 sets
                        // isSupportPlanFlag and isLEDView and clears isMobPush.
                        if ((resp[11] & 1) == 1) {
                            hostDevBean.isSupportMonthFlag = true;
                        }

                        if ((resp[11] & 0x08) == 0x08) {
                            hostDevBean.isReordDownload = true;
                        }

                        if ((resp[8] & 0x01) == 0x01) {
                            hostDevBean.isSupportPlanFlag = true;
                        }
                        if ((resp[8] & 0x02) == 0x02) {
                            hostDevBean.isResetFlag = true;
                        }
                        if ((resp[8] & 0x04) == 0x04) {
                            hostDevBean.isRulerViewFlag = true;
                        }
                        if ((resp[8] & 0x08) == 0x08) {
                            hostDevBean.isCloudRecordFlag = true;
                        }
                        if ((resp[8] & 0x10) == 0x10) {
                            hostDevBean.isLEDTime = true;
                        }
                        if ((resp[8] & 0x20) == 0x20) {
                            hostDevBean.isLEDView = true;
                        } else {
                            hostDevBean.isLEDView = false;
                        }
                        if ((resp[8] & 0x40) == 0x40) {
                            hostDevBean.isMobPush = true;
                        } else {
                            hostDevBean.isMobPush = false;
                        }

                        if (did.equals(DID)) {
                            IoCtrl.showMesg(EventList00Activity.this, getString(R.string.connstus_connected));
                        }
                        // Auto-load, switched off by case 0 and onPause, comes back on after a
                        // successful login.
                        ls_event.setAutoLoadEnable(true);
                    } else if (loginString == 3) {
                        hostDevBean.online = 5;
                        if (did.equals(DID)) {
                            if ((progress_dialog != null) && progress_dialog.isShowing()) {
                                progress_dialog.dismiss();
                                progress_dialog = null;
                            }
                            IoCtrl.showMesg(EventList00Activity.this, getString(R.string.connstus_max_number));
                        }
                    } else {
                        hostDevBean.isWrongPwd = true;
                        hostDevBean.online = 3;
                        // After a rejected password the device is disconnected and left in state
                        // 3, which checkHostState answers with its dialog.
                        m_IpCamManager.disConnect(hostDevBean.did);
                        if (did.equals(DID)) {
                            if ((progress_dialog != null) && progress_dialog.isShowing()) {
                                progress_dialog.dismiss();
                                progress_dialog = null;
                            }
                            IoCtrl.showMesg(EventList00Activity.this, getString(R.string.connstus_wrong_password));
                        }
                    }
                    break;

                case 1288:
                    try {
                        // Only the first month-flag reply is used. The payload's first 4 bytes are
                        // skipped and one byte per day follows; for a 30-day month, 30 bytes are
                        // copied into the front of flag.
                        if (!isGetMonthFlg) {
                            isGetMonthFlg = true;
                            int length = DateUtils.getThisMonthDays(queryDate);
                            System.arraycopy(resp, 4, flag, 0, length);
                            String monthstr = TransformUtils.Byte2String(flag);
                            Log.i("BelsaTo", "----monthstr:" + monthstr);

                            // lastIndexOf("1") + 1 treats character position n as day n + 1, so a
                            // last '1' at index 14 gives day 15. No '1' at all gives 0, which
                            // takes the no-recordings branch.
                            int day = monthstr.lastIndexOf("1") + 1;
                            if (day > 0) {
                                // Events from an earlier day are dropped before the flagged day is
                                // listed, so its windows are not merged with them.
                                if (list.size() > 0) {
                                    list.clear();
                                    adapter.notifylistchange(list);
                                }
                                // queryDate becomes its first seven characters plus a dash and the
                                // day as two digits, so day 3 is appended as -03.
                                queryDate = String.format("%s-%02d", queryDate.substring(0, 7), day);
                                getRecodeListforday(day);

                            } else {
                                if ((progress_dialog != null) && progress_dialog.isShowing()) {
                                    progress_dialog.dismiss();
                                    progress_dialog = null;
                                }
                                IoCtrl.showMesg(EventList00Activity.this, getString(R.string.recode_no_recodes));
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if ((progress_dialog != null) && progress_dialog.isShowing()) {
                            progress_dialog.dismiss();
                            progress_dialog = null;
                        }
                    }
                    break;

                case 793:
                    LogBox.e("---IOTYPE_USER_IPCAM_LISTEVENT 回调");
                    // Event-list reply. Little-endian ints are read at offsets 0 (discarded), 4
                    // and 8 (the record count), and byte 13 is the end flag; a payload under 16
                    // bytes only closes the dialog.
                    if (resp.length >= 16) {
                        DataTransUtil.byteArrayToInt_Little(resp, 0);
                        int index = DataTransUtil.byteArrayToInt_Little(resp, 4);
                        int endflg = resp[13];
                        int count = DataTransUtil.byteArrayToInt_Little(resp, 8);
                        Log.i("BelsaTo", "----total:" + index + "--count:" + count + "--endflg:" + endflg);
                        int repeat = 0;
                        if (count > 0) {
                            // One buffer is reused for the records that start at offset 16, each
                            // SAvEvent.getTotalSize() bytes long. Record i is copied only while 16
                            // + i times that size is at most resp.length − 12, so records past
                            // that bound are skipped even when count includes them.
                            byte[] eventbyte = new byte[SAvEvent.getTotalSize()];
                            for (int i = 0; i < count; i++) {
                                if (SAvEvent.getTotalSize() * i + 16 <= (resp.length - 12)) {
                                    System.arraycopy(resp,
                                            SAvEvent.getTotalSize() * i + 16, eventbyte, 0, SAvEvent.getTotalSize());
                                    SAvEvent packet = new SAvEvent(eventbyte);
                                    STimeDay packetTime = new STimeDay(packet.utctime);
                                    // Keeps events on queryDate's day whose hour is at or after
                                    // the current window's start, 24 − searchpageindex × 4: at
                                    // index 3 that is hour 12 or later. Events dated 1970 pass
                                    // whatever their day.
                                    if ((packetTime.hour >= (24 - (searchpageindex) * searchhour)
                                            && packetTime.day == DateUtils.getDay(queryDate))
                                            || packetTime.year == 1970) {
                                        boolean isNew = false;
                                        String time1 = "";
                                        String time2 = "";
                                        // Each packet is compared with every merged event: equal
                                        // utctime bytes, or equal year-to-second strings built
                                        // through STimeDay, count as a repeat. isNew is set on
                                        // such a match, and only packets without a match are
                                        // added.
                                        for (SAvEvent es : list) {
                                            if (Arrays.equals(es.utctime, packet.utctime)) {
                                                isNew = true;
                                                repeat++;
                                                break;
                                            }
                                            STimeDay packetTime1 = new STimeDay(es.utctime);
                                            STimeDay packetTime2 = new STimeDay(packet.utctime);
                                            time1 = packetTime1.year + "" + packetTime1.month + "" + packetTime1.day + "" + packetTime1.hour + "" + packetTime1.minute + "" + packetTime1.second;
                                            time2 = packetTime2.year + "" + packetTime2.month + "" + packetTime2.day + "" + packetTime2.hour + "" + packetTime2.minute + "" + packetTime2.second;
                                            if (null != time1 && null != time2) {
                                                if (time1.equals(time2)) {
                                                    isNew = true;
                                                    repeat++;
                                                    break;
                                                }
                                            }
                                        }
                                        if (!isNew) {
                                            list.add(packet);
                                        }
                                    }
                                }

                            }
                        }
                        // Records in this reply not counted as repeats; records dropped by the day
                        // and hour test or by the bound check still count here.
                        int size = count - repeat;
                        // With fewer than 8 merged events, the next earlier window is requested
                        // until index 6. At index 6 the result is final: it is shown once the end
                        // flag is 1, and loading is switched off either way.
                        if (list.size() < 8) {
                            if (searchpageindex < 6) {
                                searchpageindex++;
                                pulltorefresh(DateUtils.getDay(queryDate));
                            } else {
                                if (list.size() == 0) {
                                    IoCtrl.showMesg(EventList00Activity.this, getString(R.string.recode_no_recode_files));
                                }

                                if (endflg == 1) {
                                    if ((progress_dialog != null) && progress_dialog.isShowing()) {
                                        progress_dialog.dismiss();
                                        progress_dialog = null;
                                    }
                                    // ComparatorEvent orders the merged list newest first before
                                    // it is shown.
                                    Collections.sort(list, new ComparatorEvent());
                                    // Type 0 hands the adapter the merged list itself; types 1 and
                                    // 2 hand it a filtered copy, so the static list keeps every
                                    // event for later filter changes.
                                    if (showtype == 0) {
                                        if ((list != null) && (list.size() > 0)) {
                                            adapter.notifylistchange(list);
                                        }
                                    } else {
                                        if ((list != null) && (list.size() > 0)) {
                                            ArrayList<SAvEvent> templist = new ArrayList<>();
                                            for (SAvEvent bean : list) {
                                                if (showtype == 1) {
                                                    if (bean.event == 1) {
                                                        templist.add(bean);
                                                    }
                                                } else {
                                                    if (bean.event == 0) {
                                                        templist.add(bean);
                                                    }
                                                }
                                            }
                                            adapter.notifylistchange(templist);
                                        }
                                    }

                                }
                                onLoad();
                                ls_event.setAutoLoadEnable(false);
                                ls_event.setPullLoadEnable(false);
                            }
                        } else if (size > 0) {
                            if (endflg == 1) {
                                Collections.sort(list, new ComparatorEvent());
                                if (showtype == 0) {
                                    if ((progress_dialog != null) && progress_dialog.isShowing()) {
                                        progress_dialog.dismiss();
                                        progress_dialog = null;
                                    }
                                    if ((list != null) && (list.size() > 0)) {
                                        adapter.notifylistchange(list);
                                    }
                                    onLoad();

                                } else {
                                    if ((list != null) && (list.size() > 0)) {
                                        ArrayList<SAvEvent> templist = new ArrayList<>();
                                        for (SAvEvent bean : list) {
                                            if (showtype == 1) {
                                                if (bean.event == 1) {
                                                    templist.add(bean);
                                                }
                                            } else {
                                                if (bean.event == 0) {
                                                    templist.add(bean);
                                                }
                                            }
                                        }
                                        if (templist.size() < 8) {
                                            if (searchpageindex < 6) {
                                                searchpageindex++;
                                                pulltorefresh(DateUtils.getDay(queryDate));
                                            } else {
                                                if ((progress_dialog != null) && progress_dialog.isShowing()) {
                                                    progress_dialog.dismiss();
                                                    progress_dialog = null;
                                                }
                                                adapter.notifylistchange(templist);
                                                onLoad();
                                                ls_event.setAutoLoadEnable(false);
                                                ls_event.setPullLoadEnable(false);
                                            }

                                        } else {
                                            if ((progress_dialog != null) && progress_dialog.isShowing()) {
                                                progress_dialog.dismiss();
                                                progress_dialog = null;
                                            }
                                            adapter.notifylistchange(templist);
                                            onLoad();
                                        }
                                    }

                                }
                            }
                            Log.i("BelsaTo", "单次有数据停止刷新");
                        } else {
                            if (searchpageindex < 6) {
                                searchpageindex++;
                                pulltorefresh(DateUtils.getDay(queryDate));
                            } else {
                                if (endflg == 1) {
                                    if ((progress_dialog != null) && progress_dialog.isShowing()) {
                                        progress_dialog.dismiss();
                                        progress_dialog = null;
                                    }
                                    Collections.sort(list, new ComparatorEvent());
                                    if (showtype == 0) {
                                        if ((list != null) && (list.size() > 0)) {
                                            adapter.notifylistchange(list);
                                        }
                                    } else {
                                        if ((list != null) && (list.size() > 0)) {
                                            ArrayList<SAvEvent> templist = new ArrayList<>();
                                            for (SAvEvent bean : list) {
                                                if (showtype == 1) {
                                                    if (bean.event == 1) {
                                                        templist.add(bean);
                                                    }
                                                } else {
                                                    if (bean.event == 0) {
                                                        templist.add(bean);
                                                    }
                                                }
                                            }
                                            adapter.notifylistchange(templist);
                                        }
                                    }

                                }
                                onLoad();
                                ls_event.setAutoLoadEnable(false);
                                ls_event.setPullLoadEnable(false);
                            }
                        }
                    } else {
                        if ((progress_dialog != null) && progress_dialog.isShowing()) {
                            progress_dialog.dismiss();
                            progress_dialog = null;
                        }
                    }
                    // Runs for every event-list reply, including those that only sent another
                    // window request.
                    adapter.notifyDataSetChanged();
                    break;
                // Download state reply: a negative first int shows the failure dialog and clears
                // filepath, so onPause, onResume and onConnect stop treating a download as
                // running.
                case 33069:
                    int state = DataTransUtil.byteArrayToInt_Little(resp, 0);
                    if (state < 0) {
                        dialogMesg = new DialogMesg();
                        dialogMesg.dialogRecode_download(EventList00Activity.this, getString(R.string.record_failed),
                                getString(R.string.record_try), R.mipmap.ac_error_icon, R.color.dialog_error, view -> {
                                    dialogMesg.dismissDialog();
                        });
                        filepath = null;
                    }
                    LogBox.v("视频下载数据反馈：" + state);
                    break;
                // Reply to the 33070 stop request sent by delefile and by the cancel button; it is
                // only logged.
                case 33071:
                    LogBox.v("视频下载取消反馈：" + DataTransUtil.byteArrayToInt_Little(resp, 0));
                    break;
            }
        }
    };
    /**
     * Target file of the running download. Non-null means a download is in progress, and each
     * abort path deletes the file and sets this back to null.
     */
    private String filepath = null;
    public DialogMesg dialogMesg;

    private final int ALIVE_VALUE = 30;
    /**
     * Sends a keep-alive with the value 30 and re-posts itself after 30 × 1000 − 5000 = 25000 ms,
     * so each request goes out 5 seconds before the previous 30-second period ends. Case 2 starts
     * it for low-power cameras.
     */
    Runnable keepAliveRun = new Runnable() {

        @Override
        public void run() {
            LogBox.v("-----文件管理，下发30s保活指令");
            CMD_Head cmd = CMDUtil.deviceKeepAliveReq(hostDevBean.did, ALIVE_VALUE);
            m_IpCamManager.sendCmd(cmd);
            if (handler != null) {
                handler.postDelayed(this, (ALIVE_VALUE * 1000 - 5000));
            }
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_list00_activity);
        ImmersionBar.with(this)
                .fitsSystemWindows(true)    //使用该属性,必须指定状态栏颜色
                .statusBarColorInt(Color.parseColor("#2abda0"))
                .navigationBarColorInt(Color.BLACK
                ).autoDarkModeEnable(true).init();

        // getRecodeListforday sets the index again for the first window, so this only fixes the
        // start state.
        searchpageindex = 0;

        Intent intent = getIntent();
        if (null != intent) {
            // A DID the host registry does not know leaves hostDevBean null, and the screen closes
            // below with the init-fail message.
            DID = intent.getStringExtra("_did");
            cn = intent.getIntExtra("cn", 0);
            hostDevBean = OWN.own().getHost(DID);
            if (null != hostDevBean) {
                // Listing requests read the channel from hostDevBean.ch, so it is set from cn
                // before any of them is sent.
                hostDevBean.ch = cn;
                deviceType = hostDevBean.dev_type;
            }
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.default_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        // Registers this activity as the manager's callback target; onDestroy removes it again.
        m_IpCamManager = IpCamManager.getInstance();
        m_IpCamManager.setIpCamInterFace(this);

        if (m_IpCamManager == null || hostDevBean == null) {
            IoCtrl.showMesg(this, getString(R.string.init_fail));
            finish();
            return;
        }

        // The title is also the button that opens the type filter popup through onClick.
        tv_title = findViewById(com.renrotor.sdk.R.id.tv_title);
        // The popup layout is inflated once here; showPopwindow builds a new PopupWindow around it
        // on each open.
        view = View.inflate(this, R.layout.popwindowlayout, null);

        lv_popwin_list = view.findViewById(R.id.lv_popwin_list);


        initStringList();

        tv_title.setText(R.string.event_list00_all);
        Util.setTextViewRightImage(this, tv_title, R.mipmap.sensor_list_drop_down);
        tv_title.setOnClickListener(this);

        ls_event = findViewById(R.id.ls_event);
        // Only pulling up is used: each load-more asks for the next earlier window through
        // onLoadMore.
        ls_event.setPullRefreshEnable(false);
        ls_event.setPullLoadEnable(true);
        ls_event.setAutoLoadEnable(true);
        ls_event.setXListViewListener(this);
        ls_event.setRefreshTime(getTime());
        // The adapter receives the static list, so list changes followed by notify calls update
        // the screen.
        adapter = new EventList00Adapter(this, list, hostDevBean.isReordDownload, hostDevBean.ch);
        adapter.setPlayRecodeListener(this);
        ls_event.setAdapter(adapter);
        // Listing starts from today; the 1288 reply may move queryDate to the last flagged day of
        // this month.
        queryDate = DateUtils.getCurrentDay();
        //获取当前月有录像的标志
        if (!isGetMonthFlg) {
            LogBox.e("---EventList 获取月标识");
            // getMonthFlag only sends when checkHostState passes, that is in state 2. Otherwise a
            // status message is shown and nothing is listed until the user picks a day.
            getMonthFlag();
        } else {
            if (list.size() > 0) {
                list.clear();
                adapter.notifylistchange(list);
            }
            progress_dialog = new ProgressDialogMesg(this, getString(R.string.dialog_loading), false, 30);
            progress_dialog.show();
            getRecodeListforday(DateUtils.getDay(DateUtils.getCurrentDay()));
        }

    }

    /**
     * Clears the static event list before finishing, since it would otherwise still hold this
     * device's events the next time the screen opens.
     */
    private void back() {
        if (null != list && list.size() > 0) {
            list.clear();
            adapter.notifylistchange(list);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        back();
    }

    /**
     * Sends command 1287 with queryDate's year, its month plus one because Calendar.MONTH counts
     * from zero, and the channel; the reply is handled as case 1288.
     */
    private void getMonthFlag() {
        if (checkHostState(this, hostDevBean)) {
            progress_dialog = new ProgressDialogMesg(this, getString(R.string.dialog_loading), false, 30);
            progress_dialog.show();
            byte[] m_byte = IoCtrl.SIoctrlGetEverydayExistedRecordFlagReq.createBuff(1,
                    DateUtils.ConverToCalendar(queryDate).get(Calendar.YEAR), DateUtils.ConverToCalendar(queryDate).get(Calendar.MONTH) + 1,
                    hostDevBean.ch);
            CMD_Head m_cmd_head = new CMD_Head(DID, 0, 1287, m_byte);
            m_IpCamManager.sendCmd(m_cmd_head);
        }
    }

    /**
     * Sends the first 792 window request for a day. For today the index is 6 − currentHour / 4,
     * the window holding the current hour: at 14:00 that is 6 − 3 = 3, covering 12:00:00 to
     * 15:59:59. Other days start at index 1, covering 20:00:00 to 23:59:59.
     */
    public void getRecodeListforday(int day) {
        if (checkHostState(this, hostDevBean)) {
            if (queryDate.equals(DateUtils.getCurrentDay())) {
                LogBox.e("---EventList 获取今天文件列表");
                int currentHour = DateUtils.getCurrentHour();
                searchpageindex = (24 / searchhour) - currentHour / searchhour;
                beginTime = Calendar.getInstance();
                beginTime.set(DateUtils.getYear(queryDate),
                        DateUtils.getMonth(queryDate) - 1, day, 23, 59, 59);
                // Bounds from the 23:59:59 anchor: start is anchor − index × 4 h + 1 s and end is
                // anchor − (index × 4 − 4) h. For index 2 that gives 16:00:00 to 19:59:59, and
                // index 6 starts exactly at midnight.
                byte[] m_byte = SMsgAVIoctrlListEventReq.parseConent(hostDevBean.ch,
                        beginTime.getTimeInMillis() - searchpageindex
                                * searchhour * 60 * 60 * 1000 + 1000,
                        beginTime.getTimeInMillis()
                                - (searchpageindex * searchhour - searchhour)
                                * 60 * 60 * 1000, (byte) 0, (byte) 0);
                CMD_Head m_cmd_head = new CMD_Head(DID, 0,
                        792, m_byte);
                m_IpCamManager.sendCmd(m_cmd_head);
            } else {
                LogBox.e("---EventList 获取其它天文件列表");
                searchpageindex = 1;
                beginTime = Calendar.getInstance();
                beginTime.set(DateUtils.getYear(queryDate),
                        DateUtils.getMonth(queryDate) - 1, day, 23, 59, 59);
                byte[] m_byte = SMsgAVIoctrlListEventReq.parseConent(hostDevBean.ch,
                        beginTime.getTimeInMillis() - searchpageindex
                                * searchhour * 60 * 60 * 1000 + 1000,
                        beginTime.getTimeInMillis()
                                - (searchpageindex * searchhour- searchhour)
                                * 60 * 60 * 1000, (byte) 0, (byte) 0);
                CMD_Head m_cmd_head = new CMD_Head(DID, 0,
                        792, m_byte);
                m_IpCamManager.sendCmd(m_cmd_head);
            }
        }
    }

    /**
     * Requests the window for the current searchpageindex, which every caller has already
     * incremented; both branches build the same request with the same bounds as
     * getRecodeListforday.
     */
    public void pulltorefresh(int day) {
        if (checkHostState(this, hostDevBean)) {
            boolean curDay = DateUtils.getDay(queryDate) == day; //是否查询当前日的录像
            if (curDay) {
                DateUtils.getCurrentHour();
                beginTime = Calendar.getInstance();
                beginTime.set(DateUtils.getYear(queryDate), DateUtils.getMonth(queryDate) - 1, day, 23, 59, 59);
                byte[] m_byte = SMsgAVIoctrlListEventReq.parseConent(hostDevBean.ch, beginTime.getTimeInMillis()
                                - searchpageindex * searchhour * 60 * 60 * 1000 + 1000,
                        beginTime.getTimeInMillis() - (searchpageindex * searchhour
                                - searchhour) * 60 * 60 * 1000, (byte) 0, (byte) 0);
                CMD_Head m_cmd_head = new CMD_Head(DID, 0,
                        792, m_byte);
                m_IpCamManager.sendCmd(m_cmd_head);
            } else {
                beginTime = Calendar.getInstance();
                beginTime.set(DateUtils.getYear(queryDate), DateUtils.getMonth(queryDate) - 1, day, 23, 59, 59);
                byte[] m_byte = SMsgAVIoctrlListEventReq.parseConent(hostDevBean.ch, beginTime.getTimeInMillis()
                                - searchpageindex * searchhour * 60 * 60 * 1000 + 1000,
                        beginTime.getTimeInMillis() - (searchpageindex * searchhour
                                - searchhour) * 60 * 60 * 1000, (byte) 0, (byte) 0);
                CMD_Head m_cmd_head = new CMD_Head(DID, 0,
                        792, m_byte);
                m_IpCamManager.sendCmd(m_cmd_head);
            }


        }
    }

    /**
     * Fills the filter popup, so it has to run after onCreate has found lv_popwin_list.
     */
    public void initStringList() {
        strList.add(getString(R.string.event_list00_all) + ",0");
        strList.add(getString(R.string.recode_alarm) + ",1");
        strList.add(getString(R.string.recode_plan) + ",2");

        sensorPopWinAdapter = new SensorPopWinAdapter(this, strList, 1);
        lv_popwin_list.setAdapter(sensorPopWinAdapter);
    }

    /**
     * A download still marked in filepath when the screen resumes is aborted through delefile,
     * which also deletes its partial file.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (null != ls_event) {
            ls_event.setAutoLoadEnable(true);
        }
        if (null != filepath) {
            delefile();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_picker, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menuPicker) {
            if (checkHostState(this, hostDevBean)) {
                searchDayBtDayBtMethod();
            }
        }
        return true;
    }

    /**
     * Opens the day picker with the current flags, channel and day; its result comes back under
     * request code 200 to onActivityResult.
     */
    private void searchDayBtDayBtMethod() {
        Intent intent = new Intent(this, SelectDayActivity.class);
        intent.putExtra("flag", flag);
        intent.putExtra("_did", DID);
        intent.putExtra("ch", hostDevBean.ch);
        intent.putExtra("selday", queryDate);
        intent.putExtra("type", 1);
        startActivityForResult(intent, 200);
    }

    /**
     * Does what case 0 does for loading: auto-load stops, an in-flight load is undone by stepping
     * the index back, and a running download is aborted.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ls_event.setAutoLoadEnable(false);
        if (ls_event.getFooterViewState() == 2) {
            searchpageindex--;
            onLoad();
        }
        if (null != filepath) {
            delefile();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        AudioManagerUtil.setNormalModel(getApplicationContext());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Flags returned by the picker replace flag even when the same day is chosen again. A
        // different day clears the list, re-enables both loading modes and restarts paging through
        // getRecodeListforday.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            if (null != intent
                    && !"".equals(intent.getExtras().getString("date"))) {
                String selectedday = intent.getExtras().getString("date");
                byte[] dayflag = intent.getByteArrayExtra("flag");
                if ((null != dayflag)) {
                    System.arraycopy(dayflag, 0, flag, 0, 32);
                }
                // Choosing the day already listed keeps the current list and sends nothing.
                if (queryDate.equals(selectedday)) {
                    return;
                }

                if (checkHostState(this, hostDevBean)) {
                    queryDate = selectedday;
                    ls_event.setAutoLoadEnable(true);
                    ls_event.setPullLoadEnable(true);
                    progress_dialog = new ProgressDialogMesg(this, getString(R.string.dialog_loading), false, 30);
                    progress_dialog.show();
                    if (list.size() > 0) {
                        list.clear();
                        adapter.notifylistchange(list);
                    }
                    int day = DateUtils.getDay(queryDate);
                    getRecodeListforday(day);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    private void showPopwindow() {
        popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        int width = tv_title.getWidth();
        int popwinwidth = DateUtils.dip2px(this, 150);
        // The x offset centres the 150 dp popup under the title: a 200 px title with a 450 px
        // popup gives −(450 − 200) / 2 = −125 px.
        popupWindow.showAsDropDown(tv_title, -(popwinwidth - width) / 2, 0);

        lv_popwin_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView tv_sensor_name = view.findViewById(R.id.tv_sensor_name);
                String name = tv_sensor_name.getText().toString();
                tv_title.setText(name);

                if (null != popupWindow) {
                    popupWindow.dismiss();
                    // The filter type is parsed as an int from the tapped row's tag.
                    int type = Integer.parseInt(tv_sensor_name.getTag().toString());

                    showtype = type;
                    // Filtering reads the static list, so switching back to type 0 restores every
                    // merged event without a new request.
                    if (showtype == 0) {
                        if ((list != null) && (list.size() > 0)) {
                            adapter.notifylistchange(list);
                        }
                    } else {
                        if ((list != null) && (list.size() > 0)) {
                            ArrayList<SAvEvent> templist = new ArrayList<>();
                            for (SAvEvent bean : list) {
                                if (showtype == 1) {
                                    if (bean.event == 1) {
                                        templist.add(bean);
                                    }
                                } else {
                                    if (bean.event == 0) {
                                        templist.add(bean);
                                    }
                                }
                            }
                            adapter.notifylistchange(templist);
                        }
                    }
                }
            }
        });


    }

    /**
     * Connection callback. Any result other than 2 while filepath is set aborts the download; the
     * result is then sent to the handler as msg.what with a null payload.
     */
    @Override
    public void onConnect(P2p_Action_Response resp) {
        if (resp.did.equals(DID)) {
            if (filepath != null && resp.ret_Connect != 2) {
                delefile();
            }
            if (resp != null) {
                String did = resp.did;
                byte[] data = null;
                Bundle bundle = new Bundle();
                bundle.putString("did", did);
                bundle.putByteArray("resp", data);
                Message msg = this.handler.obtainMessage();
                msg.what = resp.ret_Connect;
                msg.setData(bundle);
                this.handler.sendMessage(msg);
            }
        }
    }

    /**
     * Command callback: only the first entry of ioCtrlType becomes msg.what, and the data bytes go
     * into the bundle unchanged as "resp".
     */
    @Override
    public void onCmdIn(P2p_Action_Response resp) {
        if (resp == null) {
            return;
        }
        final Ret_Cmd retCmdIn = resp.ret_CmdIn;
        byte[] data = retCmdIn.data;
        int[] ioCtrlType = retCmdIn.ioCtrlType;
        String did = resp.did;
        if (did.equals(DID)) {
            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", data);
            Message msg = this.handler.obtainMessage();
            msg.what = ioCtrlType[0];
            msg.setData(bundle);
            this.handler.sendMessage(msg);
        }
    }

    @Override
    public void onVideo(P2p_Action_Response resp) {

    }

    @Override
    public void onLanSearch(ArrayList<LanSearchData> resp) {

    }

    @Override
    public void onCmdOut(P2p_Action_Response resp) {

    }

    /**
     * Pull-to-refresh is switched off in onCreate, so this only redraws the list.
     */
    @Override
    public void onRefresh() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Scrolling to the bottom pages one window earlier; once index 6 has been asked for, the whole
     * day is covered and loading is turned off.
     */
    @Override
    public void onLoadMore() {
        adapter.notifyDataSetChanged();
        if (searchpageindex < 6) {
            searchpageindex++;
            pulltorefresh(DateUtils.getDay(queryDate));
        } else {
            ls_event.setAutoLoadEnable(false);
            ls_event.setPullLoadEnable(false);
        }
    }

    /**
     * Ends both list spinners and stamps the refresh label; called whenever a listing pass
     * finishes or is abandoned.
     */
    private void onLoad() {
        ls_event.stopRefresh();
        ls_event.stopLoadMore();
        ls_event.setRefreshTime(getTime());
    }

    @SuppressLint("SimpleDateFormat")
    private String getTime() {
        SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return df.format(new Date());
    }

    /**
     * Checked before every request: it returns true only in state 2. States 1, 3 and 0 show a
     * message or dialog and return false, and any other state, such as 5 after the max-number
     * login reply, returns false without a message.
     */
    public boolean checkHostState(Context context, CameraMate host) {
        if (host == null) {
            return false;
        }
        if (host.online == 2) {
            return true;
        } else if (host.online == 1) {
            IoCtrl.showMesg(context, context.getString(R.string.connstus_connecting));
        } else if (host.online == 3) {
            final DialogSingleButtonMesg dialog = DialogSingleButtonMesg.createDialogConfig();
            dialog.showDialog(this, getText(R.string.dialog_hint).toString(), getString(R.string.real_ac_rebang),
                    getString(R.string.ok), v -> dialog.dismissDialog());
        } else if (host.online == 0) {
            IoCtrl.showMesg(context, context.getString(R.string.connstus_disconnect));
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == com.renrotor.sdk.R.id.tv_title) {
            // The popup is opened only when none is showing, so repeated taps do not stack
            // windows.
            if (null == popupWindow || !popupWindow.isShowing()) {
                showPopwindow();
            }

        }

    }

    /**
     * Adapter callback for a row. Playback passes PlayRecordActivity the device, the time bytes,
     * the row position and the event type from the adapter's list; download needs timedata and
     * runs the steps below. Exceptions are only printed.
     */
    @Override
    public void play(byte[] timedata, int position, boolean isDownload) {
        try {
            if (!checkHostState(this, hostDevBean)) {
                return;
            }
            if (null == list || list.size() <= 0) {
                return;
            }
            if (list.size() > position) {
                if (!isDownload) {
                    Intent playBacakIntent = new Intent(this,
                            PlayRecordActivity.class);
                    Bundle playBacakBundle = new Bundle();
                    playBacakBundle.putString("did", DID);
                    SAvEvent packet = adapter.getList().get(position);
                    playBacakBundle.putByteArray("time", timedata);
                    playBacakBundle.putInt("index", position);
                    playBacakBundle.putInt("eventtype", packet.event);
                    playBacakIntent.putExtras(playBacakBundle);
                    startActivity(playBacakIntent);
                } else {
                    if (null == timedata) {
                        return;
                    }
                    // The file name is the device's video folder, its name, "type", the channel,
                    // "TF_", the event's local time in epoch milliseconds and ".mp4".
                    // getLocalTime1 has to return the yyyy-MM-dd HH:mm:ss form parsed here, or
                    // parse throws and the catch ends before any request is sent.
                    String path = Util.getVideoPathByDid(this, DID);
                    STimeDay timeDay = new STimeDay(timedata);
                    String timeString = DateUtils.getLocalTime1(timeDay.getTimeInMillis(), false);


                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = format.parse(timeString);
                    long time = date.getTime();
                    filepath = path + hostDevBean.name + "type" + cn + "TF_" + time + ".mp4";

                    // The loading dialog's button cancels: it stops receiving, sends 33070 for the
                    // channel, deletes the partial file, clears filepath and closes the dialog.
                    dialogMesg = new DialogMesg();
                    dialogMesg.dialogRecode_loading(EventList00Activity.this,
                            getString(R.string.dl_cloud_download_running_title), getString(R.string.hint_no),
                            R.mipmap.xiazaizhong_now, v -> {
                        m_IpCamManager.stopDownLoad(DID);
                        byte[] stopDown = SIoctrlStopDownloadFileReq.createBuff(cn);
                        CMD_Head downCmd = new CMD_Head(DID, 0, 33070, stopDown);
                        m_IpCamManager.sendCmd(downCmd);

                        if ((null != filepath)) {
                            File file = new File(filepath);
                            if (file.exists()) {
                                file.delete();
                            }
                            filepath = null;
                        }

                        if (null != dialogMesg) {
                            dialogMesg.dismissDialog();
                        }
                        LogBox.v("视频下载取消");
                    });

                    // The 33068 command asks the device for the file, and then startDownLoad is
                    // handed filepath, once the listener below is set. The device's state reply
                    // arrives under 33069.
                    byte[] m_byte = SIoctrlDownloadFileReq.createBuff(cn, timedata);
                    CMD_Head head = new CMD_Head(DID, 0, 33068, m_byte);
                    m_IpCamManager.sendCmd(head);

                    // Callbacks switch to the UI thread with runOnUiThread before touching dialogs
                    // or the adapter; onDownloading only logs progress.
                    m_IpCamManager.setDownloadRecodeInterface(DID, new DownloadRecodeInterface() {
                        @Override
                        public void onDownloadSaving() {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (null != dialogMesg) {
                                        dialogMesg.dismissDialog();
                                    }
                                }
                            });
                            LogBox.v("视频下载保存");
                        }

                        @Override
                        public void onDownloading(int p) {
                            LogBox.v("视频下载加载中：" + p);
                        }

                        @Override
                        public void onDownloadEnd(final int type, String filename) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LogBox.v("视频下载结束: " + type + " :" + filename);
                                    // End type 1 goes through delefile, which shows the failure
                                    // dialog; any other type is handled as a saved file.
                                    if (type == 1) {
                                        delefile();
                                    } else {
                                        // A SaveResult(1) event is posted on the event bus, and
                                        // the completion dialog replaces the loading one.
                                        EventBusBox.getDefault(EventList00Activity.this).post(new Opera.SaveResult(1));
                                        if (dialogMesg != null) {
                                            dialogMesg.dismissDialog();
                                        }
                                        dialogMesg = new DialogMesg();
                                        dialogMesg.dialogRecode_download(EventList00Activity.this,
                                                getString(R.string.record_complete), getString(R.string.dl_cloud_download_result_hint_yes),
                                                R.mipmap.download_c, R.color.color_1871FF, view -> dialogMesg.dismissDialog());


                                        filepath = null;
                                        String down = timeString.replace(" ", "");
                                        // Records the download in preferences under
                                        // video_download, the channel and the time string with its
                                        // space removed, then redraws the list.
                                        PreferBox.putString("video_download" + cn + down, "1");
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    });
                    m_IpCamManager.startDownLoad(DID, true, filepath);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Aborts a download: stops the manager's receive, sends 33070 for the channel, deletes and
     * forgets the partial file, and replaces any open dialog with the failure dialog. Exceptions
     * are only printed.
     */
    public void delefile() {
        try {
            m_IpCamManager.stopDownLoad(DID);
            byte[] stopDown = SIoctrlStopDownloadFileReq.createBuff(cn);
            CMD_Head downCmd = new CMD_Head(DID, 0, 33070, stopDown);
            m_IpCamManager.sendCmd(downCmd);
            if (null != filepath) {
                File file = new File(filepath);
                if (file.exists()) {
                    file.delete();
                }
                filepath = null;
            }

            if (null != dialogMesg) {
                dialogMesg.dismissDialog();
            }

            dialogMesg = new DialogMesg();
            dialogMesg.dialogRecode_download(EventList00Activity.this,
                    getString(R.string.record_failed), getString(R.string.record_try),
                    R.mipmap.ac_error_icon, R.color.dialog_error, view -> dialogMesg.dismissDialog());
            LogBox.v("视频下载取消");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static lookups by row position in the adapter's current list. Positions past the end, or an
     * adapter that is missing or holds a null or empty list, return null here and 0 in the
     * event-type lookup below.
     */
    public static byte[] getPlayTimeFromList(int position) {
        if (null != adapter) {
            if ((null != adapter.getList()) && (adapter.getList().size() > 0)) {
                if (position > adapter.getList().size() - 1) {
                    return null;
                }
                SAvEvent packet1 = adapter.getList().get(position);
                if (null != packet1) {
                    return packet1.utctime;
                }
            }
        }
        return null;
    }
    public static byte getPlaytypeFromList(int position) {
        if (null != adapter) {
            if ((null != adapter.getList()) && (adapter.getList().size() > 0)) {
                if (position > adapter.getList().size() - 1) {
                    return 0;
                }
                SAvEvent packet1 = adapter.getList().get(position);
                if (null != packet1) {
                    return packet1.event;
                }
            }
        }
        return 0;
    }

    /**
     * Size of the adapter's list, or 0 when there is no adapter or its list is null or empty.
     */
    public static int getSizeFromList() {
        if (null != adapter) {
            if ((null != adapter.getList()) && (adapter.getList().size() > 0)) {
                return adapter.getList().size();
            }
        }
        return 0;
    }

    /**
     * Rebuilds a low-power camera's connection after the phone lost its network: four capability
     * flags are set to true, the base keep-connection is stopped, a connect model is chosen by
     * device type, and connect runs on a pool thread instead of the handler's main thread. Its
     * result comes back through onConnect.
     */
    private void keepSendConnect() {
        hostDevBean.isRulerViewFlag = true;
        hostDevBean.isSupportMonthFlag = true;
        hostDevBean.isSupportPlanFlag = true;
        hostDevBean.isCloudRecordFlag = true;
        m_IpCamManager.keepBaseconnetStop(hostDevBean.did);
        if (GGGGUtil.isGGGGType(hostDevBean.dev_type)) {
            m_IpCamManager.setconnectmodel(hostDevBean.did, 94);
        } else {
            m_IpCamManager.setconnectmodel(hostDevBean.did, 126);
        }
        ThreadManager.getThreadPollProxy().execute(() -> {
            m_IpCamManager.connect(hostDevBean.did, hostDevBean.pw);
        });
    }


    /**
     * Orders events newest first by STimeDay milliseconds. The fields are scratch space
     * overwritten on every compare, so an instance must not be shared by two sorts running at
     * once.
     */
    public class ComparatorEvent implements Comparator {
        SAvEvent bean1 = null;
        SAvEvent bean2 = null;
        STimeDay sTimeDay1 = null;
        STimeDay sTimeDay2 = null;


        public int compare(Object obj1, Object obj2) {
            bean1 = (SAvEvent) obj1;
            bean2 = (SAvEvent) obj2;
            sTimeDay1 = new STimeDay(bean1.utctime);
            sTimeDay2 = new STimeDay(bean2.utctime);

            if (sTimeDay1.getTimeInMillis() > sTimeDay2.getTimeInMillis()) {
                return -1;
            } else {
                return 1;
            }
        }

    }

    /**
     * Stops the manager from calling back into this finished activity; the static list and adapter
     * keep their contents.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        m_IpCamManager.removeIpCamInterFace(this);

    }
}
