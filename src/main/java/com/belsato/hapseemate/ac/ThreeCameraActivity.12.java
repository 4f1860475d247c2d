package com.belsato.hapseemate.ac;

import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.belsato.own.app.OWN;
import com.belsato.own.box.CustomCommand;
import com.belsato.own.box.DataTransUtil;
import com.belsato.own.box.DateUtils;
import com.belsato.own.box.DeviceUtil;
import com.belsato.own.box.IoCtrl;
import com.belsato.own.box.LogBox;
import com.belsato.own.md.mate.CameraMate;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.TextureCameraView;
import com.google.zxing.activity.GGGGUtil;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.util.Calendar;

/**
 * Shows two camera views, each with its own pinch zoom and pan. screenMode 1 and 2 toggle the
 * scale overlays on tap, 3 moves to 4 on tap, and 4 toggles the full-screen title and menu.
 */
public class ThreeCameraActivity extends AppCompatActivity implements IpCamInterFace {

    private CameraMate cameraMate;
    private String did;
    private String queryDate;

    private RelativeLayout oneScaleLayout;
    private ImageView oneScaleResetIv;

    private RelativeLayout twoScaleLayout;
    private ImageView twoScaleResetIv;

    private RelativeLayout titleLayout;
    private RelativeLayout hpMenuLayout;

    private FrameLayout twoVideoLayout;
    private FrameLayout threeVideoLayout;

    private TextureCameraView videoTwoView;
    private TextureCameraView videoThreeView;

    private int screenMode = 1;
    private int nowSelectVideoView = 1;
    private boolean nowPlayBackModeIsSD = true;
    private boolean nowIsLiveMode = true;

    private int lightMode;
    private int nowSetLightMode;


    private byte[] deviceMode;
    private byte[] exitDayFlags=new byte[32];


    private TextView oneScaleHintTv;
    private TextView twoScaleHintTv;
    private TextView hpScaleHintTv;
    private ImageView hpScaleResetIv;







    private IpCamManager ipCamManager;
    private boolean videoDataIsCome;

    /**
     * deviceMode is sized for the 16 bytes copied from a device info response. Both light mode
     * fields start at 0 until the device reports a mode.
     */
    public ThreeCameraActivity() {
        ipCamManager = IpCamManager.getInstance();
        videoDataIsCome = false;

        lightMode = 0;
        nowSetLightMode = 0;

        deviceMode = new byte[16];


    }






    private void initTwoVideoScale() {
        //缩放手势监听
        ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The detector's factor only picks the direction. Each scale event moves the zoom
                // by a fixed 0.05, so going from 1 to 8 takes 140 events however fast the pinch
                // is.
                if (detector.getScaleFactor() > 1.0f) {
                    oneScale += 0.05f;
                } else {
                    oneScale -= 0.05f;
                }
                if (oneScale < 1) {
                    oneScale = 1;
                } else if (oneScale > 8) {
                    oneScale = 8;
                }
                videoTwoView.setScaleX(oneScale);
                videoTwoView.setScaleY(oneScale);
                // Any pan offset is dropped on every zoom step, so the onScroll bounds are always
                // checked against a centred view.
                videoTwoView.setTranslationX(0);
                videoTwoView.setTranslationY(0);
                if (oneScale <= 1) {
                    oneScaleHintTv.setVisibility(View.VISIBLE);
                    oneScaleResetIv.setVisibility(View.GONE);
                } else {
                    oneScaleHintTv.setVisibility(View.GONE);
                    oneScaleResetIv.setVisibility(View.VISIBLE);
                }
                return super.onScale(detector);
            }

            // Each listener keeps its own zoom, so the two views zoom independently. The
            // full-screen hint reads the view's scaleX instead.
            float oneScale = 1.0F;//缩放的比例
        });

        //点击和移动手势
        GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // In mode 3 a tap only switches to mode 4. The menus are not toggled until the
                // next tap.
                if (screenMode == 3) {
                    screenMode = 4;
                    countLandscapeThreeView();
                } else if (screenMode == 1 || screenMode == 2) {
                    if (videoDataIsCome) {
                        // Both scale layouts are toggled together, keyed off oneScaleLayout alone.
                        // Nothing changes until video data has arrived.
                        if (oneScaleLayout.getVisibility() == View.GONE) {
                            oneScaleLayout.setVisibility(View.VISIBLE);
                            twoScaleLayout.setVisibility(View.VISIBLE);
                        } else {
                            oneScaleLayout.setVisibility(View.GONE);
                            twoScaleLayout.setVisibility(View.GONE);
                        }
                    }
                } else if (screenMode==4) {
                    if (hpMenuLayout.getVisibility()==View.GONE){
                        hpMenuLayout.setVisibility(View.VISIBLE);
                        titleLayout.setVisibility(View.VISIBLE);
                        titleLayout.bringToFront();
                        hpMenuLayout.bringToFront();
                    } else {
                        titleLayout.setVisibility(View.GONE);
                        hpMenuLayout.setVisibility(View.GONE);
                    }

                }


                // Every confirmed tap makes this view the selected one, whatever screenMode is.
                // getFlip, dealFlipResp and getSDPlayBackMonthFlag then target it.
                nowSelectVideoView = 2;
                if (videoDataIsCome) {
                    twoVideoLayout.setBackgroundColor(Color.parseColor("#70FD84"));
                    threeVideoLayout.setBackgroundColor(Color.BLACK);
                }


                if (videoTwoView.getScaleX() <= 1) {
                    hpScaleHintTv.setVisibility(View.VISIBLE);
                    hpScaleResetIv.setVisibility(View.GONE);
                } else {
                    hpScaleHintTv.setVisibility(View.GONE);
                    hpScaleResetIv.setVisibility(View.VISIBLE);
                }

                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                //distanceX,distanceY是手指在X,Y方向上滚动的距离
                float scale = videoTwoView.getScaleX();
                if (scale > 1) {
                    // disX is the current translation minus this scroll step, sign-flipped, so
                    // setting the translation to -disX makes the picture follow the finger.
                    float disX = distanceX - videoTwoView.getTranslationX();
                    float disY = distanceY - videoTwoView.getTranslationY();
                    float noScaleWidth = videoTwoView.getWidth();
                    float noScaleHeight = videoTwoView.getHeight();

                    LogBox.e("disx:" + distanceX + ",disX:" + disX + ",tranX:" + videoTwoView.getTranslationX());
                    // The pan is accepted only while the new offset stays within half the extra
                    // width the zoom adds. For width 1000 at scale 2, disX must lie in [-500,
                    // 500). A step that would leave that range is dropped for that axis, not
                    // clamped to the edge, so X and Y can move independently.
                    if ((noScaleWidth - (noScaleWidth * scale)) / 2 <= disX && disX < ((noScaleWidth * scale) - noScaleWidth) / 2) {
                        videoTwoView.setTranslationX(-disX);
                    }
                    if ((noScaleHeight - (noScaleHeight * scale)) / 2 <= disY && disY < ((noScaleHeight * scale) - noScaleHeight) / 2) {
                        videoTwoView.setTranslationY(-disY);
                    }
                }
                return super.onScroll(e1, e2, distanceX, distanceY);
            }

        });
        twoVideoLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scaleGestureDetector.onTouchEvent(event);
                gestureDetector.onTouchEvent(event);
                // Returning true consumes every event, so both detectors see the whole gesture
                // stream from the first down event.
                return true;
            }
        });
    }
    private void initThreeVideoScale() {
        //缩放手势监听
        ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (detector.getScaleFactor() > 1.0f) {
                    oneScale += 0.05f;
                } else {
                    oneScale -= 0.05f;
                }
                if (oneScale < 1) {
                    oneScale = 1;
                } else if (oneScale > 8) {
                    oneScale = 8;
                }
                videoThreeView.setScaleX(oneScale);
                videoThreeView.setScaleY(oneScale);
                videoThreeView.setTranslationX(0);
                videoThreeView.setTranslationY(0);
                if (oneScale <= 1) {
                    twoScaleHintTv.setVisibility(View.VISIBLE);
                    twoScaleResetIv.setVisibility(View.GONE);
                } else {
                    twoScaleHintTv.setVisibility(View.GONE);
                    twoScaleResetIv.setVisibility(View.VISIBLE);
                }
                return super.onScale(detector);
            }

            float oneScale = 1.0F;//缩放的比例
        });

        //点击和移动手势
        GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (screenMode == 3) {
                    screenMode = 4;
                    countLandscapeThreeView();
                } else if (screenMode == 1 || screenMode == 2) {
                    if (videoDataIsCome) {
                        if (oneScaleLayout.getVisibility() == View.GONE) {
                            oneScaleLayout.setVisibility(View.VISIBLE);
                            twoScaleLayout.setVisibility(View.VISIBLE);
                        } else {
                            oneScaleLayout.setVisibility(View.GONE);
                            twoScaleLayout.setVisibility(View.GONE);
                        }
                    }
                } else if (screenMode==4) {
                    if (hpMenuLayout.getVisibility()==View.GONE){
                        hpMenuLayout.setVisibility(View.VISIBLE);
                        titleLayout.setVisibility(View.VISIBLE);
                        titleLayout.bringToFront();
                        hpMenuLayout.bringToFront();
                    } else {
                        hpMenuLayout.setVisibility(View.GONE);
                        titleLayout.setVisibility(View.GONE);
                    }

                }


                nowSelectVideoView = 3;
                if (videoDataIsCome) {
                    threeVideoLayout.setBackgroundColor(Color.parseColor("#70FD84"));
                    twoVideoLayout.setBackgroundColor(Color.BLACK);
                }


                if (videoThreeView.getScaleX() <= 1) {
                    hpScaleHintTv.setVisibility(View.VISIBLE);
                    hpScaleResetIv.setVisibility(View.GONE);
                } else {
                    hpScaleHintTv.setVisibility(View.GONE);
                    hpScaleResetIv.setVisibility(View.VISIBLE);
                }

                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                //distanceX,distanceY是手指在X,Y方向上滚动的距离
                float scale = videoThreeView.getScaleX();
                if (scale > 1) {
                    float disX = distanceX - videoThreeView.getTranslationX();
                    float disY = distanceY - videoThreeView.getTranslationY();
                    float noScaleWidth = videoThreeView.getWidth();
                    float noScaleHeight = videoThreeView.getHeight();

                    LogBox.e("disx:" + distanceX + ",disX:" + disX + ",tranX:" + videoThreeView.getTranslationX());
                    if ((noScaleWidth - (noScaleWidth * scale)) / 2 <= disX && disX < ((noScaleWidth * scale) - noScaleWidth) / 2) {
                        videoThreeView.setTranslationX(-disX);
                    }
                    if ((noScaleHeight - (noScaleHeight * scale)) / 2 <= disY && disY < ((noScaleHeight * scale) - noScaleHeight) / 2) {
                        videoThreeView.setTranslationY(-disY);
                    }
                }
                return super.onScroll(e1, e2, distanceX, distanceY);
            }

        });
        threeVideoLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scaleGestureDetector.onTouchEvent(event);
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
    }

    private void setLightMode(int lightMode) {
        // The requested mode is held until the device answers. dealSetLightResp commits it only on
        // a zero result, so a failed set leaves lightMode unchanged.
        nowSetLightMode=lightMode;
        byte[] sendByte = CustomCommand.SIoctrlSetdDoubleLightModeReq.createBuff(lightMode);
        CMD_Head head = new CMD_Head(did, 0, 33126, sendByte);
        ipCamManager.sendCmd(head);
    }

    private void dealSetLightResp(byte[] resp) {
        int set = DataTransUtil.byteArrayToInt_Little(resp, 0);
        if (set == 0) {
            lightMode = nowSetLightMode;
        }
    }
    private void dealLightResp(byte[] resp) {
        // The current mode is the little-endian int at offset 0.
        lightMode = DataTransUtil.byteArrayToInt_Little(resp, 0);
    }


    private void initAutoJiaoZhun() {
        byte[] sendByte = IoCtrl.SMsgAVIoctrlGotoPTZoriginReq.createBuff(0);
        CMD_Head head = new CMD_Head(did, 0, 4110, sendByte);
        ipCamManager.sendCmd(head);
    }

    private void setAutoJiaoZhunData(short x, short y) {
        byte[] sendByte = IoCtrl.SMsgAVIoctr1AdjustPTZReq.createBuff(1, x, y);
        CMD_Head head = new CMD_Head(did, 0, 4108, sendByte);
        ipCamManager.sendCmd(head);
    }

    private void dealInitAutoJiaoZhunResp(byte[] resp) {
        int intResult = DataTransUtil.byteArrayToInt_Little(resp, 0);
        // Any non-negative result triggers the adjust request. Only y changes with deviceMode[1]:
        // '0', '1', unknown characters and non-'P' devices all use (50, 0).
        if (intResult >= 0) {
            // Until a device info response has filled deviceMode, its first byte is not 'P', so
            // the (50, 0) default is sent.
            if (deviceMode[0] == 'P') {  //摇头机
                switch (deviceMode[1]) {
                    case '1':
                    case '0':
                        setAutoJiaoZhunData((short) 50, (short) 0);
                        break;
                    case '2':
                        setAutoJiaoZhunData((short) 50, (short) 100);
                        break;
                    case '3':
                        setAutoJiaoZhunData((short) 50, (short) 35);
                        break;
                    case '4':
                        setAutoJiaoZhunData((short) 50, (short) 50);
                        break;
                    default:
                        setAutoJiaoZhunData((short) 50, (short) 0);
                        break;
                }
            } else {
                setAutoJiaoZhunData((short) 50, (short) 0);
            }
        }
    }

    private int getDeviceInfoCount = -1;


    private void dealDeviceInfoResp(byte[] resp) {
        // Byte 55 is read below, so anything shorter than 56 bytes is ignored without changing any
        // state.
        if (resp.length < 56) {
            return;
        }

        getDeviceInfoCount++;
        // The first 16 bytes fill deviceMode, which dealInitAutoJiaoZhunResp checks later.
        System.arraycopy(resp, 0, deviceMode, 0, 16);

        byte[] tp = new byte[4];
        System.arraycopy(resp, 40, tp, 0, 4);
        // Bytes 40 to 43, read little-endian; a value above zero is taken as a TF card being
        // present.
        int totalInt = DataTransUtil.byteArrayToInt_Little(tp);

        cameraMate.isHasTf = totalInt > 0;
        LogBox.e("是否有tf卡:" + cameraMate.isHasTf + ",totalInt:" + totalInt);
        // This flag is only ever set here, never cleared, so a later response without bit 0x08
        // keeps it true.
        boolean isReordDownload = (resp[55] & 0x08) == 0x08;
        if (isReordDownload) {
            cameraMate.isReordDownload = true;
        }
        byte isTfCardState = resp[55];
        cameraMate.isHardTfcardState = isTfCardState;

        // getDeviceInfoCount starts at -1 and goes up once per valid response. Retries are
        // scheduled at counts 0 and 1, so at most three responses are handled, 1.5 s apart. This
        // applies only to low-power cameras that report no TF card.
        if (!cameraMate.isHasTf && DeviceUtil.isLowPowerCamera(cameraMate)&& getDeviceInfoCount < 2) {
            runOnUIDelay(new Runnable() {
                @Override
                public void run() {
                    LogBox.e("是否有tf卡，重新获取");
                    getDeviceInfo();
                }
            }, 1500);
        }
    }


    private void getDeviceInfo() {
        LogBox.e(" 是否有tf卡:获取设备信息");
        byte[] sendByte = AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent();
        CMD_Head head = new CMD_Head(did, 0, 816, sendByte);
        ipCamManager.sendCmd(head);
    }



    private void getFlip() {
        int mode = -1;
        // Fake three-camera devices have two channels: view 1 maps to 0 and any other view to 1.
        // Otherwise views 1 and 2 map to 0 and 1, and anything else to 2.
        if (DeviceUtil.isFakeThreeCamera(cameraMate.dev_type)) {
            mode = nowSelectVideoView == 1 ? 0 : 1;
        } else {
            switch (nowSelectVideoView) {
                case 1:
                    mode = 0;
                    break;
                case 2:
                    mode = 1;
                    break;
                default:
                    mode = 2;
                    break;
            }

        }

        byte[] sendByte = AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq.parseContent(mode);
        CMD_Head head = new CMD_Head(did, 0, 882, sendByte);
        ipCamManager.sendCmd(head);
    }

    private void dealFlipResp(byte[] resp) {
        // mode is worked out again from the selection as it is when the response arrives, with the
        // same mapping as getFlip.
        int mode = -1;
        if (DeviceUtil.isFakeThreeCamera(cameraMate.dev_type)) {
            mode = nowSelectVideoView == 1 ? 0 : 1;
        } else {
            switch (nowSelectVideoView) {
                case 1:
                    mode = 0;
                    break;
                case 2:
                    mode = 1;
                    break;
                default:
                    mode = 2;
                    break;
            }

        }

        if (resp.length > 4) {
            // A zero at byte 4 is answered with 3, and any other value with 0. The request is only
            // sent if byte 4 exists.
            int value = resp[4] == 0 ? 3 : 0;
            byte[] sendByte = AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(mode, (byte) value);
            CMD_Head head = new CMD_Head(did, 0, 880, sendByte);
            ipCamManager.sendCmd(head);
        }
    }



    private void getSDPlayBackMonthFlag() {
        // The switch has no default, so a selection other than 1 to 3 keeps channel 2.
        int mode = 2;
        if (DeviceUtil.isFakeThreeCamera(cameraMate.dev_type)) {
            mode = nowSelectVideoView == 1 ? 0 : 1;
        } else {
            switch (nowSelectVideoView) {
                case 1:
                    mode = 0;
                    break;
                case 2:
                    mode = 1;
                    break;
                case 3:
                    mode = 2;
                    break;
            }

        }
        byte[] sendByte = IoCtrl.SIoctrlGetEverydayExistedRecordFlagReq.createBuff(1
                , DateUtils.ConverToCalendar(queryDate).get(Calendar.YEAR),
                DateUtils.ConverToCalendar(queryDate).get(Calendar.MONTH) + 1,
                mode);
        CMD_Head head = new CMD_Head(did, 0, 1287, sendByte);
        ipCamManager.sendCmd(head);
    }




    /**
     * Posting on the content root view runs the runnable on the UI thread once the delay has
     * passed.
     */
    private void runOnUIDelay(final Runnable runnable, long delay) {
        final View rootView = this.findViewById(android.R.id.content);
        rootView.postDelayed(runnable, delay);
    }

    /**
     * Only removes a callback if it is given the same Runnable instance that was posted.
     */
    private void removeRunOnUIDelay(final Runnable runnable) {
        final View rootView = this.findViewById(android.R.id.content);
        rootView.removeCallbacks(runnable);
    }


    private void openDeviceSpeak() {
        byte[] sendByte = IoCtrl.SIoctrlTalkStartReq.createBuff(0, 82, 320);
        CMD_Head head = new CMD_Head(did, 0, 6, sendByte);
        ipCamManager.sendCmd(head);
    }

    private void closeDeviceSpeak() {
        byte[] sendByte = IoCtrl.SIoctrlTalkStopReq.createBuff(0);
        CMD_Head head = new CMD_Head(did, 0, 7, sendByte);
        ipCamManager.sendCmd(head);
    }


    private void loginDev() {
        byte[] sendByte = IoCtrl.SLOGINReq.createBuff(cameraMate.pw.getBytes(), OWN.own().getUserID());
        CMD_Head head = new CMD_Head(did, 0, 16, sendByte);
        ipCamManager.sendCmd(head);
    }

    private void dealLoginResp(byte[] resp) {
        // Only a response of at least 8 bytes with a zero first byte counts as a successful login.
        // Anything else is ignored.
        if (resp.length >= 8 && resp[0] == 0) {
            // The live stream is stopped before it is started, so a repeated login restarts it
            // instead of opening a second one. The light mode, device info and, for GGGG types,
            // the ICCID are then fetched again.
            if (nowIsLiveMode) {
                stopLive();
                startLive();
                getLightMode();

                boolean isReordDownload = (resp[11] & 0x08) == 0x08;
                if (isReordDownload) {
                    cameraMate.isReordDownload = true;
                }

                getDeviceInfo();
                if (GGGGUtil.isGGGGType(cameraMate.dev_type)){
                    getICCID();
                }


            } else if (exitDayFlags != null) {
                if (nowPlayBackModeIsSD) {
                    startPlayBackPlay();
                }
            }

        }
    }
}
