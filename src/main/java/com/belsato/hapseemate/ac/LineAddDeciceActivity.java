/*
 * Shows a guide screen for adding a device over a wired connection, with a picture chosen by the
 * "deviceType" extra. Its confirm button opens NetActivity, and the result is passed back up. In
 * onCreate it registers with the IpCamManager singleton as a callback listener, and it unregisters
 * in onDestroy. Connect and incoming-command callbacks are packed into Bundles and posted to a
 * Handler. The Handler looks up the camera by did and, when the message code is 2 and the camera
 * is not low-power, sends a login command.
 */
package com.belsato.hapseemate.ac;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.other.TitleView;
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox;
import com.belsato.own.app.OWN;
import com.belsato.own.app.Opera;
import com.belsato.own.box.DeviceUtil;
import com.belsato.own.box.IoCtrl;
import com.belsato.own.box.LogBox;
import com.belsato.own.md.mate.CameraMate;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.ixrelor.ipcam.lib.control.Ret_Cmd;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;

public class LineAddDeciceActivity extends AppCompatActivity implements IpCamInterFace {

    private ImageView iv_type;
    private String deviceType;
    /**
     * Request code passed to startActivityForResult when NetActivity is launched.
     */
    private final int req_code_qrcode = 10;
    
    /**
     * Process-wide manager fetched in onCreate; this activity is its callback listener from
     * onCreate until onDestroy.
     */
    private IpCamManager m_IpCamManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_line_add_guide);
       
        // setImgByType switches on this value, and a switch on a null String throws
        // NullPointerException, so the launching Intent must supply this extra.
        deviceType = getIntent().getStringExtra("deviceType");
        initToolBar();
        iv_type = findViewById(R.id.iv_type);
        setImgByType();

        ImmersionBar.with(this).fitsSystemWindows(true).statusBarColorInt(Color.parseColor("#2abda0"))
                .navigationBarColorInt(Color.BLACK).autoDarkModeEnable(true).init();

        // The manager must be released in onDestroy, otherwise it would keep calling back into a
        // destroyed activity.
        m_IpCamManager = IpCamManager.getInstance();
        m_IpCamManager.setIpCamInterFace(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with setIpCamInterFace in onCreate and stops further onConnect and onCmdIn
        // deliveries to this instance.
        m_IpCamManager.removeIpCamInterFace(this);
    }

    private void initToolBar() {
        TitleView titleView = findViewById(R.id.acWifiConfigTip2Title);
        titleView.onData(R.string.use_line_connect);
        titleView.onBack(this);
        titleView.getTitleView().setTypeface(Typeface.defaultFromStyle (Typeface.BOLD));
        titleView.getBackView().setImageResource(R.mipmap.add_dev_back);
        // The confirm text launches NetActivity with the same deviceType, and onActivityResult
        // receives its answer.
        titleView.onOtherText(R.string.fm_register_sure, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent config = new Intent(LineAddDeciceActivity.this, NetActivity.class);
                config.putExtra("deviceType", deviceType);
                startActivityForResult(config, req_code_qrcode);
            }
        });
    }

    private void setImgByType() {

        // Each code has its own image: "09" through "14" except "10"'s neighbours share the
        // "other" image, and "15" gets sw_qj. Any unlisted code falls to default, which shows the
        // same image as "02". The default sitting mid-switch changes nothing, because Java tries
        // every case label before it.
        switch (deviceType) {
            case "01":
                iv_type.setImageResource(R.mipmap.ic_device_type_line_xm);
                break;
            case "02":
                iv_type.setImageResource(R.mipmap.ic_device_type_line_kg);
                break;
            case "03":
                iv_type.setImageResource(R.mipmap.ic_device_type_line_wf);
                break;
            case "06":
                iv_type.setImageResource(R.mipmap.ic_device_type_line_xy);
                break;
            case "07":
                iv_type.setImageResource(R.mipmap.ic_device_type_line_mj);
                break;
            case "08":
                iv_type.setImageResource(R.mipmap.ic_device_type_line_sw);
                break;
            case "10":
                iv_type.setImageResource(R.mipmap.ic_device_type_line_other);
                break;
            case "11":
                iv_type.setImageResource(R.mipmap.ic_device_type_line_other);
                break;
            case "12":
                iv_type.setImageResource(R.mipmap.ic_device_type_line_other);
                break;
            case "13":
                iv_type.setImageResource(R.mipmap.ic_device_type_line_other);
                break;
            case "14":
                iv_type.setImageResource(R.mipmap.ic_device_type_line_other);
                break;
            default:
                iv_type.setImageResource(R.mipmap.ic_device_type_line_kg);
                break;
            case "09":
                iv_type.setImageResource(R.mipmap.ic_device_type_line_other);
                break;
            case "15":
                iv_type.setImageResource(R.mipmap.ic_device_type_line_sw_qj);
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("IpcApp", "LineAddDeciceActivity onActivityResult requestCode:" + requestCode + "resultCode:" + resultCode + "data:" + data);
        // Only RESULT_OK is acted on. With data, the result is passed unchanged to this activity's
        // own caller and the screen closes. Without data, a CameraIP event is posted and the
        // screen stays open.
        if (resultCode == Activity.RESULT_OK) {
            Log.i("IpcApp", "ApActivity----->data:" + data);
            if (data != null) {
                setResult(Activity.RESULT_OK, data);
                finish();
            } else {
                EventBusBox.getDefault(this).post(new Opera.CameraIP());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConnect(P2p_Action_Response p2p_action_response) {
        // A null response is ignored. Work goes through the handler, which was created while the
        // activity was constructed and so processes messages on that thread's looper.
        if (p2p_action_response != null) {
            LogBox.v("-------onConnect");
            String did = p2p_action_response.did;
            int ret_Connect = p2p_action_response.ret_Connect;
            Bundle data = new Bundle();
            data.putString("did", did);
            // A null resp keeps the Bundle keys the same for both callback kinds, so handleMessage
            // reads them uniformly.
            data.putByteArray("resp", null);
            Message msg = handler.obtainMessage();
            // The connect result becomes the message code; a value of 2 leads to the login branch
            // in handleMessage.
            msg.what = ret_Connect;
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onCmdIn(P2p_Action_Response p2p_action_response) {
        if (p2p_action_response != null) {
            LogBox.v("-------onCmdIn");
            Ret_Cmd cmd = p2p_action_response.ret_CmdIn;
            byte[] resp = cmd.data;
            int[] ints = cmd.ioCtrlType;
            String did = p2p_action_response.did;
            Bundle data = new Bundle();
            data.putString("did", did);
            data.putByteArray("resp", resp);
            Message msg = handler.obtainMessage();
            // Only the first ioCtrlType entry is used, so a command whose type is 2 also reaches
            // the login branch.
            msg.what = ints[0];
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onCmdOut(P2p_Action_Response p2p_action_response) {

    }

    @Override
    public void onLanSearch(ArrayList<LanSearchData> arrayList) {

    }

    @Override
    public void onVideo(P2p_Action_Response p2p_action_response) {

    }

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            byte[] resp = data.getByteArray("resp");
            String did = data.getString("did");
            // A did with no known host ends processing silently.
            CameraMate devBean = OWN.own().getHost(did);
            if (devBean == null) {
                return;
            }
            // For example, a connect result of 2 for a mains-powered owned camera sends a login
            // built from its password and the current user ID. Low-power cameras and other codes
            // do nothing here.
            if (msg.what == 2 && !DeviceUtil.isLowPowerCamera(devBean)) {
                
                // An owned device logs in with the account's user ID, while a shared device sends
                // 0 in its place. Both use the stored device password.
                if (!devBean.isShareDevice) {
                    byte[] buff = IoCtrl.SLOGINReq.createBuff(devBean.pw.getBytes(), OWN.own().getUserID());
                    CMD_Head cmd = new CMD_Head(did, 0, 16, buff);
                    m_IpCamManager.sendCmd(cmd);
                } else {
                    byte[] buff = IoCtrl.SLOGINReq.createBuff(devBean.pw.getBytes(), 0);
                    CMD_Head cmd = new CMD_Head(did, 0, 16, buff);
                    m_IpCamManager.sendCmd(cmd);
                }
            }
        }
    };

}
