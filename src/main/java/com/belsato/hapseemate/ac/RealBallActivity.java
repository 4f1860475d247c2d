package com.belsato.hapseemate.ac;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.bean.Base_P2P_Api_Data;
import com.belsato.hapseemate.R;
import com.belsato.own.app.Opera;
import com.belsato.own.box.IoCtrl;
import com.ixrelor.ipcam.lib.control.Base_P2P_Api;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.TextureCameraView;
import com.tutk.IOTC.AVIOCTRLDEFs;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Comparator;

/**
 * Live view of a gun-ball camera: the single live view with its controls, and the second lens in a
 * view of its own, read as ThreeCameraActivity reads a second lens (the session under did +
 * "T_T_T", channel 5). The linkage control leaves the two lenses' current pictures in JZBitmap
 * (first lens) and JZQJBitmap (second lens) and opens the calibration page (BullZhunActivity),
 * which posts the point chosen on them; this view sends it to the camera.
 */
public class RealBallActivity extends RealAC {

    public static Bitmap JZBitmap;
    public static Bitmap JZQJBitmap;
    private static final String LENS_TWO = "T_T_T";
    private TextureCameraView videoTwoView;

    /** Card records in time order, oldest first. */
    public static class ComparatorEvent implements Comparator<AVIOCTRLDEFs.SAvEvent> {
        @Override
        public int compare(AVIOCTRLDEFs.SAvEvent a, AVIOCTRLDEFs.SAvEvent b) {
            return Long.compare(a.timeDay.getTimeInMillis(), b.timeDay.getTimeInMillis());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoTwoView = findViewById(R.id.realVideoTwo);
        videoTwoView.setVisibility(View.VISIBLE);
        Base_P2P_Api api = lensTwo();
        manager.useHardWayDecode(did + LENS_TWO, 2);
        videoTwoView.initView(api);
        api.setFrameChangeInterface(videoTwoView);
        View linkage = findViewById(R.id.realLinkage);
        linkage.setVisibility(View.VISIBLE);
        linkage.setOnClickListener(v -> {
            JZBitmap = videoView.getBitmap();
            JZQJBitmap = videoTwoView.getBitmap();
            startActivity(new Intent(this, BullZhunActivity.class));
        });
    }

    /** The second lens's session, made on the camera's own session (once; later calls find it). */
    private Base_P2P_Api lensTwo() {
        Base_P2P_Api_Data data = new Base_P2P_Api_Data();
        data.did_End = LENS_TWO;
        return manager.QFinitP2PApi(did, data);
    }

    @Override
    protected void startLive() {
        super.startLive();
        lensTwo();
        manager.readVideo(did + LENS_TWO, true, (byte) 0, (byte) 0);
    }

    @Override
    protected void stopLive() {
        super.stopLive();
        manager.readVideo(did + LENS_TWO, false, (byte) 0, (byte) 0);
    }

    /** The point chosen on the picture, in percent of its width and height. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdjust(Opera.ADJUST adjust) {
        byte[] buff = IoCtrl.SMsgAVIoctr1AdjustPTZReq.createBuff(1, adjust.getX(), adjust.getY());
        manager.sendCmd(new CMD_Head(did, 0, IoCtrl.IOTYPE_ADJUST_PTZ_REQ, buff));
    }
}
