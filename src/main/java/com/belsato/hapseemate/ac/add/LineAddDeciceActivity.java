/*
 * Shows a wired-connection guide with an image chosen from the incoming deviceType; its confirm
 * button opens NetActivity, and a RESULT_OK with data from there is handed back to the caller.
 * While alive, the screen is registered as the IpCamManager callback from onCreate until
 * onDestroy. onConnect and onCmdIn wrap their responses into Messages for handler, which sends a
 * login command to hosts that report the online status.
 */
package com.belsato.hapseemate.ac.add;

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

/**
 * Wired-add guide. While alive it is the IpCamManager callback: it logs in to a camera once its
 * connection reports online and relays NetActivity's result to the caller.
 */
public class LineAddDeciceActivity extends AppCompatActivity implements IpCamInterFace {

    /**
     * 0x0a is request code 10; onActivityResult does not compare it, so any result is handled the
     * same way.
     */
    private final int req_code_qrcode = 0x0a;
    private String deviceType; //设备类型

    private ImageView iv_type;
    private IpCamManager m_IpCamManager = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_line_add_guide);
        Intent sourceIntent = getIntent();
        deviceType = sourceIntent.getStringExtra("deviceType");
        initToolBar();
        iv_type = findViewById(R.id.iv_device_type);
        setImgByType();

        //设置沉浸式
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColorInt(Color.parseColor("#2abda0"))
                .navigationBarColorInt(Color.BLACK)
                .autoDarkModeEnable(true)
                .init();
        m_IpCamManager = IpCamManager.getInstance();
        // Registration is paired with removeIpCamInterFace in onDestroy, so callbacks stop
        // reaching this screen once it is destroyed.
        m_IpCamManager.setIpCamInterFace(this);
    }




    @Override
    public void onLanSearch(ArrayList<LanSearchData> alLanSearch) {

    }

    @Override
    public void onConnect(P2p_Action_Response p2p_action_response) {
        // The connect status is put in msg.what and resp is null, so connect events and command
        // responses go through the same handler path.
        if (p2p_action_response != null) {
            LogBox.v("-------onConnect");
            String did = p2p_action_response.did;
            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", null);
            Message msg = handler.obtainMessage();
            msg.what = p2p_action_response.ret_Connect;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }


    /**
     * Built with no explicit Looper, the Handler binds to the thread that creates the activity,
     * the main thread, so manager callbacks are handled there.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            byte[] data = b.getByteArray("resp");
            String did = b.getString("did");
            CameraMate mate = OWN.own().getHost(did);
            //2: 在线
            if (null == mate || msg.what != 2 || DeviceUtil.isLowPowerCamera(mate)) {
                return;
            }
            // An owned host logs in with the current user ID, while a shared host sends 0 in its
            // place; both use the host's stored password bytes.
            if (!mate.isShareDevice) {
                CMD_Head head = new CMD_Head(did, 0,
                        16,
                        IoCtrl.SLOGINReq.createBuff(mate.pw.getBytes(), OWN.own().getUserID()));
                m_IpCamManager.sendCmd(head);
            } else {
                CMD_Head head = new CMD_Head(did, 0,
                        16,
                        IoCtrl.SLOGINReq.createBuff(mate.pw.getBytes(), 0));
                m_IpCamManager.sendCmd(head);
            }
        }
    };

    @Override
    public void onCmdIn(P2p_Action_Response p2p_action_response) {
        if (p2p_action_response != null) {
            LogBox.v("-------onCmdIn");
            Ret_Cmd ret_cmd = p2p_action_response.ret_CmdIn;
            byte[] respBytes = ret_cmd.data;
            int[] realType = ret_cmd.ioCtrlType;
            String did = p2p_action_response.did;
            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", respBytes);
            Message msg = handler.obtainMessage();
            // Only the first ioCtrlType becomes msg.what, so a command response triggers a login
            // only when that type equals 2.
            msg.what = realType[0];
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onCmdOut(P2p_Action_Response p2p_action_response) {

    }

    @Override
    public void onVideo(P2p_Action_Response p2p_action_response) {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        m_IpCamManager.removeIpCamInterFace(this);
    }

    private void initToolBar() {
        TitleView titleView = findViewById(R.id.acWifiConfigTip2Title);
        titleView.onData(R.string.use_line_connect);
        titleView.onBack(this);
        titleView.getTitleView().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        titleView.getBackView().setImageResource(R.mipmap.add_dev_back);
        titleView.onOtherText(R.string.fm_register_sure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LineAddDeciceActivity.this, com.belsato.hapseemate.ac.NetActivity.class);
                intent.putExtra("deviceType",deviceType);
                // NetActivity's result comes back through onActivityResult below.
                startActivityForResult(intent, req_code_qrcode);
            }
        });
    }
    private void setImgByType() {
        // The starting intent must carry deviceType, because a switch on a null String throws
        // NullPointerException. Codes "09" to "14" share one image, and unknown codes fall back to
        // the "02" image.
        switch (deviceType) {
            case "01": iv_type.setImageResource(R.mipmap.ic_device_type_line_xm); break;
            case "02": iv_type.setImageResource(R.mipmap.ic_device_type_line_kg); break;
            case "03": iv_type.setImageResource(R.mipmap.ic_device_type_line_wf);break;
            case "06": iv_type.setImageResource(R.mipmap.ic_device_type_line_xy); break;
            case "07": iv_type.setImageResource(R.mipmap.ic_device_type_line_mj);break;
            case "08": iv_type.setImageResource(R.mipmap.ic_device_type_line_sw); break;
            case "09": iv_type.setImageResource(R.mipmap.ic_device_type_line_other); break;
            case "10": iv_type.setImageResource(R.mipmap.ic_device_type_line_other); break;
            case "11": iv_type.setImageResource(R.mipmap.ic_device_type_line_other); break;
            case "12": iv_type.setImageResource(R.mipmap.ic_device_type_line_other); break;
            case "13": iv_type.setImageResource(R.mipmap.ic_device_type_line_other); break;
            case "14": iv_type.setImageResource(R.mipmap.ic_device_type_line_other); break;
            case "15": iv_type.setImageResource(R.mipmap.ic_device_type_line_sw_qj); break;
            default: iv_type.setImageResource(R.mipmap.ic_device_type_line_kg); break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("CamApp","LineAddDeciceActivity onActivityResult requestCode:"+requestCode+"resultCode:"+resultCode +"data:"+data);
        // Results other than RESULT_OK are ignored; an OK result without data posts a CameraIP
        // event and keeps this screen open.
        if (resultCode == RESULT_OK) {
            Log.i("CamApp", "ApActivity----->data:" + data);
            if (null != data) {
                setResult(RESULT_OK,data);
                finish();
            }else {
                EventBusBox.getDefault(this).post(new Opera.CameraIP());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
