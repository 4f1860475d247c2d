package com.belsato.hapseemate.ac;

import android.graphics.Bitmap;

import com.belsato.own.app.Opera;
import com.belsato.own.box.IoCtrl;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.tutk.IOTC.AVIOCTRLDEFs;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Comparator;

/**
 * Live view of a gun-ball camera: the single live view plus the linkage calibration. The
 * calibration page (BullZhunActivity) shows the pictures left in JZBitmap and JZQJBitmap and posts
 * the point chosen on them, which this view sends to the camera.
 */
public class RealBallActivity extends RealAC {

    public static Bitmap JZBitmap;
    public static Bitmap JZQJBitmap;

    /** Card records in time order, oldest first. */
    public static class ComparatorEvent implements Comparator<AVIOCTRLDEFs.SAvEvent> {
        @Override
        public int compare(AVIOCTRLDEFs.SAvEvent a, AVIOCTRLDEFs.SAvEvent b) {
            return Long.compare(a.timeDay.getTimeInMillis(), b.timeDay.getTimeInMillis());
        }
    }

    /** The point chosen on the picture, in percent of its width and height. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdjust(Opera.ADJUST adjust) {
        byte[] buff = IoCtrl.SMsgAVIoctr1AdjustPTZReq.createBuff(1, adjust.getX(), adjust.getY());
        manager.sendCmd(new CMD_Head(did, 0, IoCtrl.IOTYPE_ADJUST_PTZ_REQ, buff));
    }
}
