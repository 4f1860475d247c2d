/*
 * Shows a camera's weekly arming schedule as a grid: one column of 25 hour labels and seven day
 * columns, each holding 24 entries decoded two per byte from a buffer of at least 92 bytes
 * returned by the device. onCreate builds the views and sends request 33042. The camera library's
 * onCmdIn callback forwards each reply through the handler, where reply 33043 is split into seven
 * 12-byte days and parsed into the adapters' lists. Tapping a day opens ProtectionSetAC2 with that
 * day's entries and the whole buffer, and a ProitemRefresh event requests the schedule again. For
 * low-power cameras a 55-second keep-alive loop holds the link while the app is in the foreground,
 * disconnects once it is backgrounded, and onResume reconnects.
 */
package com.belsato.hapseemate.ac;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.adapter.ProtectionContentAdapter;
import com.belsato.hapseemate.ui.adapter.ProtectionRuleAdapter;
import com.belsato.hapseemate.ui.dialog.old.ProgressDialogMesg;
import com.belsato.hapseemate.ui.other.TitleView;
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox;
import com.belsato.own.app.OWN;
import com.belsato.own.app.Opera;
import com.belsato.own.box.AppUtil;
import com.belsato.own.box.DataTransUtil;
import com.belsato.own.box.DeviceConnectUtil;
import com.belsato.own.box.DeviceUtil;
import com.belsato.own.box.IoCtrl;
import com.belsato.own.box.LogBox;
import com.belsato.own.box.ThreadManager;
import com.belsato.own.md.mate.CameraMate;
import com.belsato.own.md.old.ProContentBean;
import com.belsato.own.md.old.ProRuleBean;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.ixrelor.ipcam.lib.util.CMDUtil;
import com.google.zxing.activity.GGGGUtil;
import com.gyf.immersionbar.ImmersionBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 布防
 */

public class ProtectionAC extends AppCompatActivity implements View.OnClickListener, IpCamInterFace {
    ProtectionRuleAdapter adapter;
    /**
     * rvRule is the hour-label column. rvCentent1..7 each show one day, matched by number to
     * contentAdapterN, proContentBeansN and dayN.
     */
    RecyclerView rvRule, rvCentent1, rvCentent2, rvCentent3, rvCentent4, rvCentent5, rvCentent6, rvCentent7;
    ProtectionContentAdapter contentAdapter1, contentAdapter2, contentAdapter3, contentAdapter4, contentAdapter5, contentAdapter6, contentAdapter7;
    TitleView titleView;
    /**
     * Read from the "_did" extra. It addresses every command, and callbacks for any other device
     * are dropped.
     */
    public String DID;
    private String dev_type;
    /**
     * Library singleton. The activity registers itself as its callback listener in onCreate and
     * removes itself in onDestroy.
     */
    private IpCamManager m_IpCamManager = null;
    private CameraMate hostDevBean;
    /**
     * Replaced by a new dialog on every getProData call. notifyAllView dismisses it but keeps the
     * reference, while the handler's case 2 both dismisses and clears it.
     */
    private ProgressDialogMesg progress_dialog = null;
    List<ProRuleBean> proRuleBeans = new ArrayList<>();
    List<ProContentBean> proContentBeans1 = new ArrayList<>();
    List<ProContentBean> proContentBeans2 = new ArrayList<>();
    List<ProContentBean> proContentBeans3 = new ArrayList<>();
    List<ProContentBean> proContentBeans4 = new ArrayList<>();
    List<ProContentBean> proContentBeans5 = new ArrayList<>();
    List<ProContentBean> proContentBeans6 = new ArrayList<>();
    List<ProContentBean> proContentBeans7 = new ArrayList<>();
    /**
     * Points at the reply array itself once a 33043 reply arrives; nothing is copied. It is handed
     * whole to the settings screen.
     */
    byte[] dayAll = new byte[92];
    /**
     * Twelve-byte slices of dayAll at offsets 0, 12, … 72. Each byte yields two entries, so a day
     * has 24.
     */
    byte[] day1 = new byte[12];
    byte[] day2 = new byte[12];
    byte[] day3 = new byte[12];
    byte[] day4 = new byte[12];
    byte[] day5 = new byte[12];
    byte[] day6 = new byte[12];
    byte[] day7 = new byte[12];
    /**
     * Final, so it is assigned in the constructor. The no-argument Handler binds to the looper of
     * the thread that constructs the activity. Each message carries "did" and "resp" in its data
     * bundle.
     */
    private final Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_protection);
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColorInt(Color.parseColor("#2abda0"))
                .navigationBarColorInt(Color.BLACK)
                .autoDarkModeEnable(true)
                .init();
        // Enables onProRefresh; onDestroy unregisters it.
        EventBusBox.getDefault(this).register(this);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            dev_type = bundle.getString("dev_type");
            DID = bundle.getString("_did");
        }
        // If the host record or the manager is missing, the activity closes before any listener,
        // view or command is set up.
        hostDevBean = OWN.own().getHost(DID);
        m_IpCamManager = IpCamManager.getInstance();
        if (null == m_IpCamManager || hostDevBean == null) {
            IoCtrl.showMesg(this, getString(R.string.init_fail));
            finish();
            return;
        }
        // The listener must be registered before getProData, or the 33043 reply would never reach
        // onCmdIn.
        m_IpCamManager.setIpCamInterFace(this);
        initView();
        // The lists and adapters have to exist before the request is sent, because the reply is
        // parsed into them.
        ininRuleData();
        handleViewByData();
        getProData(false);
        // GGGG types get connect model 94 whatever their power mode. Other low-power cameras get
        // 126. The connect call itself runs on the thread pool, not the main thread.
        if (GGGGUtil.isGGGGType(hostDevBean.dev_type)) {
            m_IpCamManager.setconnectmodel(hostDevBean.did, 94);
        }
        if (DeviceUtil.isLowPowerCamera(hostDevBean)) {
            if (GGGGUtil.isGGGGType(hostDevBean.dev_type)) {
                m_IpCamManager.setconnectmodel(hostDevBean.did, 94);
            } else {
                m_IpCamManager.setconnectmodel(hostDevBean.did, 126);
            }
            ThreadManager.getThreadPollProxy().execute(() ->
                    m_IpCamManager.connect(hostDevBean.did, hostDevBean.pw)
            );
        }
    }

    /**
     * 刷新布防数据
     */
    private void getProData(boolean isSaveWait) {
        // The dialog stays up until notifyAllView runs after a parsed 33043 reply. A reply shorter
        // than 92 bytes leaves it showing.
        progress_dialog = new ProgressDialogMesg(ProtectionAC.this, 1, this.getText(R.string.dialog_loading).toString(), false);
        progress_dialog.show();
        // Only onProRefresh passes true. Because that subscriber runs in MAIN mode, the 200 ms
        // sleep blocks the UI thread before the request goes out.
        if (isSaveWait) {
            try {
                Thread.sleep(200);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogBox.v("---发送获取布防数据指令,did:" + DID);
        // The request payload is built with argument 0 and sent as command 33042. Its answer comes
        // back through onCmdIn as ioctrl type 33043.
        byte[] m_buff = IoCtrl.SMsgIoctrlGetIpcMdEnableFlagsReq.createBuff(0);
        CMD_Head cmd_Head_CheckMotionState = new CMD_Head(DID, 0, 33042, m_buff);
        m_IpCamManager.sendCmd(cmd_Head_CheckMotionState);
    }

    /**
     * Instance field initializers, including keepAliveRun, run before this body, so keepAliveRun
     * is already set whenever the handler uses it.
     */
    public ProtectionAC() {
        handler = new Handler() {
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                byte[] _buff = bundle.getByteArray("resp");
                String did = bundle.getString("did");
                CameraMate host = OWN.own().getHost(did);
                // onConnect and onCmdIn already matched the did against DID. This check also drops
                // devices that OWN no longer knows.
                if (null == host) {
                    return;
                }
                switch (msg.what) {
                    // The value 2 arrives as onConnect's ret_Connect. For low-power cameras,
                    // removing pending callbacks before posting keeps a single keep-alive chain
                    // running. The dialog shown by onResume is dismissed here.
                    case 2:
                        if (DeviceUtil.isLowPowerCamera(hostDevBean)) {
                            if (handler != null && keepAliveRun != null) {
                                handler.removeCallbacks(keepAliveRun);
                                handler.post(keepAliveRun);
                                if (progress_dialog != null) {
                                    progress_dialog.dismiss();
                                    progress_dialog = null;
                                }
                            }
                        }
                        break;
                    case 33043:
                        LogBox.v("----获取回调:" + msg.what);
                        LogBox.v("----获取布防回调,msg.what:" + msg.what);
                        // Shorter replies are ignored. Only bytes 0..83 are sliced into days, but
                        // bytes 84..91 stay in dayAll and travel to the settings screen.
                        if (_buff != null && _buff.length >= 92) {
                            dayAll = _buff;
                            // Splitting runs off the main thread. Parsing fills the adapters' own
                            // backing lists, so it runs on the UI thread together with
                            // notifyDataSetChanged.
                            ThreadManager.getThreadPollProxy().execute(() -> {
                                // Day n starts at (n-1)*12. For example, day4 takes bytes 36..47,
                                // and day7 ends at byte 83.
                                System.arraycopy(dayAll, 0, day1, 0, 12);
                                System.arraycopy(dayAll, 12, day2, 0, 12);
                                System.arraycopy(dayAll, 24, day3, 0, 12);
                                System.arraycopy(dayAll, 36, day4, 0, 12);
                                System.arraycopy(dayAll, 48, day5, 0, 12);
                                System.arraycopy(dayAll, 60, day6, 0, 12);
                                System.arraycopy(dayAll, 72, day7, 0, 12);
                                runOnUiThread(() -> {
                                    parseData(day1, proContentBeans1);
                                    parseData(day2, proContentBeans2);
                                    parseData(day3, proContentBeans3);
                                    parseData(day4, proContentBeans4);
                                    parseData(day5, proContentBeans5);
                                    parseData(day6, proContentBeans6);
                                    parseData(day7, proContentBeans7);
                                    notifyAllView();
                                });
                            });
                        }
                        break;
                }
            }
        };
    }

    private void initView() {
        rvRule = findViewById(R.id.rv_protection_rule);
        rvCentent1 = findViewById(R.id.rv_protection_content1);
        rvCentent2 = findViewById(R.id.rv_protection_content2);
        rvCentent3 = findViewById(R.id.rv_protection_content3);
        rvCentent4 = findViewById(R.id.rv_protection_content4);
        rvCentent5 = findViewById(R.id.rv_protection_content5);
        rvCentent6 = findViewById(R.id.rv_protection_content6);
        rvCentent7 = findViewById(R.id.rv_protection_content7);
        titleView = findViewById(R.id.acProtectionTitle);
        titleView.onData(getString(R.string.police_protection));
        // The back button finishes this activity through TitleView.
        titleView.onBack((Activity) this);
        titleView.getTitleView().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        titleView.getBackView().setImageResource(R.mipmap.add_dev_back);
    }

    /**
     * True from the moment the settings screen opens until the next onResume. It stops onPause
     * from scheduling the background disconnect and makes onResume restart the keep-alive.
     */
    boolean isJumpO = false;

    private void ininRuleData() {
        // Labels run 0..24 inclusive, giving 25 rows with both day edges. Values under 10 get a
        // leading zero: i=7 gives "07:00", while i=12 gives "12:00". Every sixth hour is flagged
        // as a header.
        for (int i = 0; i < 25; i++) {
            ProRuleBean proRuleBean;
            if (i < 10) {
                proRuleBean = new ProRuleBean(false, "0" + i + ":00");
            } else {
                proRuleBean = new ProRuleBean(false, i + ":00");
            }
            if (i == 0 || i == 6 || i == 12 || i == 18 || i == 24) {
                proRuleBean.setHeader(true);
            }
            proRuleBeans.add(proRuleBean);
        }
    }

    private void handleViewByData() {
        rvRule.setLayoutManager(new LinearLayoutManager(this));
        // The adapters wrap the field lists directly. parseData refills those same lists in place
        // and never reassigns them, so notifyDataSetChanged is enough to redraw.
        adapter = new ProtectionRuleAdapter(R.layout.item_protection_rule, R.layout.item_protection_rule_hint, proRuleBeans);
        rvRule.setAdapter(adapter);
        rvCentent1.setLayoutManager(new LinearLayoutManager(this));
        contentAdapter1 = new ProtectionContentAdapter(proContentBeans1);
        rvCentent1.setAdapter(contentAdapter1);
        rvCentent2.setLayoutManager(new LinearLayoutManager(this));
        contentAdapter2 = new ProtectionContentAdapter(proContentBeans2);
        rvCentent2.setAdapter(contentAdapter2);
        rvCentent3.setLayoutManager(new LinearLayoutManager(this));
        contentAdapter3 = new ProtectionContentAdapter(proContentBeans3);
        rvCentent3.setAdapter(contentAdapter3);
        rvCentent4.setLayoutManager(new LinearLayoutManager(this));
        contentAdapter4 = new ProtectionContentAdapter(proContentBeans4);
        rvCentent4.setAdapter(contentAdapter4);
        rvCentent5.setLayoutManager(new LinearLayoutManager(this));
        contentAdapter5 = new ProtectionContentAdapter(proContentBeans5);
        rvCentent5.setAdapter(contentAdapter5);
        rvCentent6.setLayoutManager(new LinearLayoutManager(this));
        contentAdapter6 = new ProtectionContentAdapter(proContentBeans6);
        rvCentent6.setAdapter(contentAdapter6);
        rvCentent7.setLayoutManager(new LinearLayoutManager(this));
        contentAdapter7 = new ProtectionContentAdapter(proContentBeans7);
        rvCentent7.setAdapter(contentAdapter7);

        //注册点击
        contentAdapter1.setOnItemClickListener((adapter, view, position) -> toSetAc(proContentBeans1, 1));
        contentAdapter2.setOnItemClickListener((adapter, view, position) -> toSetAc(proContentBeans2, 2));
        contentAdapter3.setOnItemClickListener((adapter, view, position) -> toSetAc(proContentBeans3, 3));
        contentAdapter4.setOnItemClickListener((adapter, view, position) -> toSetAc(proContentBeans4, 4));
        contentAdapter5.setOnItemClickListener((adapter, view, position) -> toSetAc(proContentBeans5, 5));
        contentAdapter6.setOnItemClickListener((adapter, view, position) -> toSetAc(proContentBeans6, 6));
        contentAdapter7.setOnItemClickListener((adapter, view, position) -> toSetAc(proContentBeans7, 7));
    }

    private void toSetAc(List<ProContentBean> proContentBeans, int day) {
        Bundle bundle = new Bundle();
        bundle.putString("_did", DID);
        bundle.putString("dev_type", hostDevBean.dev_type);
        bundle.putInt("time_index", day);
        // The fields are ArrayLists, so the cast to Serializable holds.
        bundle.putSerializable("data", (Serializable) proContentBeans);
        // The full buffer goes along so the settings screen has every day, not just the tapped
        // one.
        bundle.putByteArray("byts", dayAll);
        Intent intent = new Intent(ProtectionAC.this, ProtectionSetAC2.class);
        intent.putExtras(bundle);
        isJumpO = true;
        startActivity(intent);
    }

    /**
     * Set whenever the background path disconnects the device, either from the delayed onPause
     * check or from keepAliveRun. onResume clears it and reconnects.
     */
    boolean isBackground = false;

    @Override
    protected void onPause() {
        // The disconnect runs only if the app is still in the background 5 s later. That check
        // inside the posted task is what stops a brief pause from dropping the link.
        if (DeviceUtil.isLowPowerCamera(hostDevBean) && !isJumpO) {
            handler.postDelayed(() -> {
                if (AppUtil.isBackground(getApplicationContext())) {
                    isBackground = true;
                    DeviceConnectUtil.keepDisConnect(m_IpCamManager, hostDevBean);
                }
            }, 5000);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the settings screen restarts the keep-alive loop at once.
        if (DeviceUtil.isLowPowerCamera(hostDevBean)) {
            if (isJumpO) {
                if (handler != null && keepAliveRun != null) {
                    handler.removeCallbacks(keepAliveRun);
                    handler.post(keepAliveRun);
                }
                isJumpO = false;
            }
        }
        if (GGGGUtil.isGGGGType(hostDevBean.dev_type)) {
            m_IpCamManager.setconnectmodel(hostDevBean.did, 94);
        }

        if (hostDevBean != null && DeviceUtil.isLowPowerCamera(hostDevBean)) {
            // This reconnect mirrors onCreate's connect-model choice. When online equals 2, a
            // dialog is shown that the handler's case 2 dismisses.
            if (isBackground) {
                isBackground = false;
                if (GGGGUtil.isGGGGType(hostDevBean.dev_type)) {
                    m_IpCamManager.setconnectmodel(hostDevBean.did, 94);
                } else {
                    m_IpCamManager.setconnectmodel(hostDevBean.did, 126);
                }
                ThreadManager.getThreadPollProxy().execute(new Runnable() {
                    @Override
                    public void run() {
                        m_IpCamManager.connect(hostDevBean.did, hostDevBean.pw);
                    }
                });
                if (hostDevBean.online == 2) {
                    progress_dialog = new ProgressDialogMesg(ProtectionAC.this, 1, this.getText(R.string.dialog_loading).toString(), true);
                    progress_dialog.show();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * A 60-value keep-alive resent every 55 s, so each renewal goes out 5 s before the previous 60
     * s window ends (the log calls it 60 s).
     */
    private final int ALIVE_VALUE = 60;
    Runnable keepAliveRun = new Runnable() {
        @Override
        public void run() {
            // Only the foreground branch reschedules itself. The background branch disconnects and
            // lets the loop end until case 2 or onResume posts it again.
            if (!AppUtil.isBackground(getApplicationContext())) {
                LogBox.v("-----云存储界面，下发60s保活指令");
                isBackground = false;
                m_IpCamManager.sendCmd(CMDUtil.deviceKeepAliveReq(hostDevBean.did, ALIVE_VALUE));
                handler.postDelayed(this, 55 * 1000);
            } else {
                isBackground = true;
                DeviceConnectUtil.keepDisConnect(m_IpCamManager, hostDevBean, 2);
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProRefresh(Opera.ProitemRefresh proitemRefresh) {
        getProData(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusBox.getDefault(this).unregister(this);
        // Removing the pending keep-alive stops the loop from outliving the activity.
        if (DeviceUtil.isLowPowerCamera(hostDevBean)) {
            if (handler != null && keepAliveRun != null) {
                handler.removeCallbacks(keepAliveRun);
            }
        }
        m_IpCamManager.removeIpCamInterFace(this);
    }

    @Override
    public void onConnect(P2p_Action_Response p2p_action_response) {
        if (p2p_action_response != null) {
            // UDP-back responses are ignored. Other responses are forwarded with a null payload
            // and the connect result as the message code.
            if (p2p_action_response.isUdpBack == true) {
                return;
            } else {
                String did = p2p_action_response.did;
                if (!did.equals(DID)) {
                    return;
                }
                final Bundle bundle = new Bundle();
                bundle.putString("did", did);
                bundle.putByteArray("resp", null);
                Message msg = handler.obtainMessage();
                msg.what = p2p_action_response.ret_Connect;
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onCmdIn(P2p_Action_Response p2p_action_response) {
        if (p2p_action_response != null) {
            LogBox.v("----ProtectionSetAC onCmdIn");
            // The first ioctrl type becomes the message code, so a 33043 reply reaches the parse
            // branch together with its data.
            byte[] data = p2p_action_response.ret_CmdIn.data;
            int[] ioctrl_type = p2p_action_response.ret_CmdIn.ioCtrlType;
            String did = p2p_action_response.did;
            if (!did.equals(this.DID)) {
                return;
            }
            final Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", data);
            Message msg = handler.obtainMessage();
            msg.what = ioctrl_type[0];
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onLanSearch(ArrayList<LanSearchData> mArraylist) {

    }

    @Override
    public void onVideo(P2p_Action_Response p2p_action_response) {

    }

    @Override
    public void onCmdOut(P2p_Action_Response p2p_action_response) {

    }

    /**
     * The dialog is dismissed without clearing the reference.
     */
    private void notifyAllView() {
        if (progress_dialog != null) {
            progress_dialog.dismiss();
        }
        contentAdapter1.notifyDataSetChanged();
        contentAdapter2.notifyDataSetChanged();
        contentAdapter3.notifyDataSetChanged();
        contentAdapter4.notifyDataSetChanged();
        contentAdapter5.notifyDataSetChanged();
        contentAdapter6.notifyDataSetChanged();
        contentAdapter7.notifyDataSetChanged();
    }

    /**
     * Clears the list, then appends two entries per byte across 12 bytes, so data needs at least
     * 12 bytes. Byte i yields entry i*2 from getLowFour and entry i*2+1 from getHeightFour. For
     * example, byte 5 produces entries 10 and 11.
     */
    private static void parseData(byte[] data, List<ProContentBean> proContentBeans) {
        proContentBeans.clear();
        for (int i = 0; i < 12; i++) {
            int low = DataTransUtil.getLowFour(data[i]); //4个0或1低位在前
            int hight = DataTransUtil.getHeightFour(data[i]);    //高4个0或1 高位再后
            proContentBeans.add(new ProContentBean(i * 2, low));      //第一个布防
            proContentBeans.add(new ProContentBean(i * 2 + 1, hight));    //第二个布防
        }
    }

}
