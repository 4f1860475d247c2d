/*
 * Lists the cameras the home host reports and asks the host to add the one the user taps. onResume
 * registers the page as the IpCamManager listener and requests the list, and onPause unregisters
 * it, so replies are handled only while the page is in front. onCmdIn reads each reply on the
 * callback thread and posts it to the main-looper handler. There, a list reply refills the cameras
 * list that the adapter shows, and an add reply shows a toast and, on success, finishes the page.
 */
package com.belsato.hapseemate;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.belsato.hapseemate.ui.adapter.old.AddHostCamAdapter;
import com.belsato.hapseemate.util.ByteUtil;
import com.belsato.hapseemate.util.ToastUtil;
import com.belsato.own.box.IoCtrl;
import com.belsato.own.md.old.HiWifiSearchResult;
import com.belsato.own.md.old.ScamraListBean;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Adds a camera to the home host "_did": lists the cameras the host sees on its network (1298,
 * reply 1299: count, 56-byte entries) and adds the one tapped (1097, reply 1104: result); an added
 * camera closes the page with RESULT_OK so the live view lists its channels again.
 */
public class AddHostCameraActivity extends AppCompatActivity implements IpCamInterFace {

    private String deviceId;
    private IpCamManager camManager;
    /**
     * Backing list handed to the adapter. It is cleared and refilled in place on each list reply,
     * so the adapter must be notified after every change.
     */
    private final List<ScamraListBean> cameras = new ArrayList<>();
    private AddHostCamAdapter adapter;
    /**
     * Replies come in on the manager's callback thread and are posted here before they touch the
     * list, the adapter or any view.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceId = getIntent().getStringExtra("_did");
        camManager = IpCamManager.getInstance();
        ListView list = new ListView(this);
        adapter = new AddHostCamAdapter(this, cameras) {
            @Override
            protected void onClickCam(ScamraListBean camera) {
                // The add request carries the camera id twice, cut or zero-padded by Arrays.copyOf
                // to 32 and to 20 bytes, and its IP padded to 32 bytes, followed by a zeroed
                // 64-byte field. For example, a 9-character id gives 9 id bytes followed by zeros
                // in each field. getBytes uses the platform default charset.
                camManager.sendCmd(new CMD_Head(deviceId, 0, IoCtrl.IOCTRL_HOST_ADD_CAMERA_REQ, IoCtrl.SIoctrlAddCameraReq.createBuff(0,
                        Arrays.copyOf(camera.getCamID().getBytes(), 32), Arrays.copyOf(camera.getCamID().getBytes(), 20), 1,
                        Arrays.copyOf(camera.getIP().getBytes(), 32), new byte[64])));
            }

            @Override
            protected void onItemClickHost(HiWifiSearchResult host) {
            }
        };
        list.setAdapter(adapter);
        setContentView(list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering and requesting the list on every resume means that coming back to the page
        // refreshes the list.
        camManager.setIpCamInterFace(this);
        camManager.sendCmd(new CMD_Head(deviceId, 0, IoCtrl.IOCTRL_HOST_GET_CAMERA_LIST_REQ, IoCtrl.SIoctrlGetCameraListReq.createBuff(0)));
    }

    @Override
    protected void onPause() {
        super.onPause();
        camManager.removeIpCamInterFace(this);
    }

    @Override
    public void onCmdIn(P2p_Action_Response resp) {
        // Type and data are read before posting, and only the first ioCtrlType entry is checked.
        final int type = resp.ret_CmdIn.ioCtrlType[0];
        final byte[] data = resp.ret_CmdIn.data;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (type == IoCtrl.IOCTRL_HOST_GET_CAMERA_LIST_RESP) {
                    cameras.clear();
                    // The loop stops at the count held in the first 4 bytes, or earlier if the
                    // next 56-byte entry would run past the data. With a count of 3 and 120 bytes,
                    // the entries at 4..60 and 60..116 fit, but the third would end at 172, so two
                    // are added.
                    for (int i = 0; i < ByteUtil.readInt(data, 0) && 4 + (i + 1) * 56 <= data.length; i++) {
                        cameras.add(new ScamraListBean(Arrays.copyOfRange(data, 4 + i * 56, 4 + (i + 1) * 56)));
                    }
                    adapter.notifyDataSetChanged();
                } else if (type == IoCtrl.IOCTRL_HOST_ADD_CAMERA_RESP) {
                    // A zero int at offset 0 means the camera was added; any other value shows the
                    // failure toast and keeps the page open so another camera can be tried.
                    boolean added = ByteUtil.readInt(data, 0) == 0;
                    ToastUtil.show(AddHostCameraActivity.this, getString(added ? R.string.host_setting_success : R.string.host_setting_fail));
                    if (added) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }
        });
    }

    @Override
    public void onLanSearch(ArrayList<LanSearchData> list) {
    }

    @Override
    public void onConnect(P2p_Action_Response response) {
    }

    @Override
    public void onCmdOut(P2p_Action_Response response) {
    }

    @Override
    public void onVideo(P2p_Action_Response response) {
    }
}
