package com.belsato.hapseemate.ac;

import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.dialog.old.DialogSingleButtonMesg;
import com.belsato.own.box.CustomCommand;
import com.belsato.own.box.DataTransUtil;
import com.belsato.own.box.DeviceUtil;
import com.belsato.own.box.IoCtrl;
import com.belsato.own.box.LogBox;
import com.belsato.own.md.mate.CameraMate;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.util.CMDUtil;
import com.ixrelor.ipcam.lib.util.req.SIoctrlStartLiveReq;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.TextureCameraView;

public class ThreeCameraActivity extends AppCompatActivity implements IpCamInterFace{
    private CameraMate cameraMate;
    private String did ;
    private IpCamManager ipCamManager=IpCamManager.getInstance();

    private TextView ptzScaleHintTv,hpScaleHintTv,oneOsdTimeTv,twoOsdTimeTv,simTv
            ;

    private FrameLayout oneVideoLayout,playbackVideoLayout;

    private RelativeLayout yuntaiLayout,hpMenuLayout,titleLayout;

    private ImageView ptzScaleResetIv,hpScaleResetIv,batteryIv,batteryChargingIv
            ;

    private ImageView signalLeaveIv;

    private ImageView playbackPlayAndStopIv,playbackLandFilelistIv,playbackLandRecodeTv,playbackLandDownloadlistIv,playbackLandDeletelistIv;

    private LinearLayout  batteryLayout,signalLayout,playbackBottomLayout,playbackRightLandLayout;
    private RelativeLayout hpVideoScaleLayout, playBackTitleBarLayout;


    private TextureCameraView videoOneView,videoTwoView,videoThreeView,playBackVideoView;




    private int videoQuality = 2;
    private int videoWidth,videoHeight;


    private boolean videoDataIsCome =false;


    private int screenMode =1;

    private int nowSelectVideoView =1;

    private boolean nowPlayBackModeIsSD =true;

    //===================开启码流,解析码流回调,进入监测---------------------------------------
    private void startLive(){

        // Low-power cameras get the password bytes added to the start-live request. Other devices
        // get the request without them.
        if(DeviceUtil.isLowPowerCamera(cameraMate)){
            byte[] msgBuff = SIoctrlStartLiveReq.createBuff(videoQuality,2,0,cameraMate.pw.getBytes());
            CMD_Head cmd = new CMD_Head(did,0,1,msgBuff);
            ipCamManager.sendCmd(cmd);
            LogBox.e("liveStart:开启码流");

        }else {
            byte[] msgBuff = SIoctrlStartLiveReq.createBuff(videoQuality,2,0);
            CMD_Head cmd = new CMD_Head(did,0,1,msgBuff);
            ipCamManager.sendCmd(cmd);
        }

        // The OSD time text is 11sp for quality 1 and 8sp for every other quality, including the
        // default 2.
        if(videoQuality==1){
            oneOsdTimeTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,11);
            twoOsdTimeTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,11);

        }else {
            oneOsdTimeTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
            twoOsdTimeTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
        }

        ipCamManager.readVideo(did,true, (byte) 0, (byte) 0);
        // The second stream is read under the device id with "T_T_T" appended, and the third under
        // "T_T_T_T". The same keys must be passed to readVideo in stopLive, or a stream keeps
        // reading after live view stops.
        ipCamManager.readVideo(did+"T_T_T",true, (byte) 0, (byte) 0);
        // The third stream is opened only for devices that isRealThreeCamera accepts. stopLive
        // closes it under the same check.
        if(DeviceUtil.isRealThreeCamera(cameraMate.dev_type)){
            ipCamManager.readVideo(did+"T_T_T_T",true, (byte) 0, (byte) 0);
        }

        videoOneView.releaseGl();
        videoTwoView.releaseGl();
        videoThreeView.releaseGl();
    }
    //==================关闭码流----------------------------------------------------------------
    private void stopLive(){
        ipCamManager.sendCmd(CMDUtil.deviceLiveStopReq(did));

        ipCamManager.readVideo(did,false, (byte) 0, (byte) 0);
        ipCamManager.readVideo(did+"T_T_T",false, (byte) 0, (byte) 0);
        if(DeviceUtil.isRealThreeCamera(cameraMate.dev_type)){
            ipCamManager.readVideo(did+"T_T_T_T",false, (byte) 0, (byte) 0);
        }


    }

    private void getBattery(){
        ipCamManager.sendCmd(CMDUtil.deviceBattryLevelReq(did));
    }
    private void getICCID(){
        byte[] msgBuff = IoCtrl.SMsgIoctrlGetICCIDStatusReq.createBuff(0);
        CMD_Head cmd = new CMD_Head(did,0,33150,msgBuff);
        ipCamManager.sendCmd(cmd);
    }
    private void getLightMode(){
        byte[] msgBuff = CustomCommand.SIoctrlGetdDoubleLightModeReq.createBuff(0);
        CMD_Head cmd = new CMD_Head(did,0,33124,msgBuff);
        ipCamManager.sendCmd(cmd);
    }
    //--------------------------------------------------------------------------------------------
    private void dealStartLiveRespData(byte[] body){
        try {
            LogBox.e("liveStart:开启码流"+"resp1");
            // The response is read as little-endian ints: the result flag at offset 16, width at 4
            // and height at 8. The size is stored only when the flag is 0. Otherwise the previous
            // size stays.
            int flag = DataTransUtil.byteArrayToInt_Little(body,16);
            if (flag==0){
                LogBox.e("liveStart:开启码流"+"resp2");

                videoWidth = DataTransUtil.byteArrayToInt_Little(body,4);
                videoHeight = DataTransUtil.byteArrayToInt_Little(body,8);
            }
        }catch (Exception e){
            LogBox.e("liveStart:开启码流"+"resp3");
            e.printStackTrace();
        }

    }
    private void dealBatteryRespData(byte[] body){
        // The level is at offset 0 and the charging state at offset 8, both little-endian.
        int v1 = DataTransUtil.byteArrayToInt_Little(body,0);
        int v2 = DataTransUtil.byteArrayToInt_Little(body,8);
        int batteryState = v2;
        int batteryLevel = v1;


        int resBatteryLevel = parseBatteryLevel(batteryLevel);
        runOnUiThread(() -> {
            // Only INVISIBLE is switched to VISIBLE. A layout set to GONE stays hidden.
            if (batteryLayout.getVisibility()== View.INVISIBLE)batteryLayout.setVisibility(View.VISIBLE);

            // Any nonzero state counts as charging.
            if(batteryState==0) batteryChargingIv.setVisibility(View.INVISIBLE);
            else batteryChargingIv.setVisibility(View.VISIBLE);

            // A mapped level of 0 shows the low icon. Only 35, 45, 55, 75 and 100 pick a level
            // icon. Any other nonzero value falls back to the default icon.
            if(resBatteryLevel!=0){
                switch (resBatteryLevel){
                    case 35:case 45:{
                        batteryIv.setImageResource(R.mipmap.ic_battry_2);
                    }break;
                    case 55:{
                        batteryIv.setImageResource(R.mipmap.ic_battry_3);
                    }break;

                    case 75:{
                        batteryIv.setImageResource(R.mipmap.ic_battry_4);
                    }break;

                    case 100:{
                        batteryIv.setImageResource(R.mipmap.ic_battry_5);
                    }break;
                    default:{
                        batteryIv.setImageResource(R.mipmap.ic_battry_default);
                    }break;
                }
            }else {
                batteryIv.setImageResource(R.mipmap.ic_battry_low);
            }
        });


    }
    private void dealICCIDRespData(byte[] body){
        int iccidResult = DataTransUtil.byteArrayToInt_Little(body,0);
        int simAndSignal = DataTransUtil.byteArrayToInt_Little(body,4);
        int signalPower = DataTransUtil.byteArrayToInt_Little(body,8);
        // A negative result stops the live streams, disconnects, and closes the activity once the
        // dialog is confirmed. Zero or positive updates the SIM and signal views.
        if(iccidResult>=0){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogBox.e("信号:"+signalPower);

                    // Only GONE is switched to VISIBLE here, unlike the battery layout, which
                    // checks for INVISIBLE.
                    if(signalLayout.getVisibility()==View.GONE)signalLayout.setVisibility(View.VISIBLE);

                    // Unknown codes fall back to the ac_delete_empty string.
                    switch (simAndSignal){
                        case 46000:simTv.setText(R.string.single_CMCC);break;
                        case 46001:simTv.setText(R.string.single_ChinaUnicom);break;
                        case 46011:simTv.setText(R.string.single_ChinaTelecom);break;
                        default:
                            simTv.setText(R.string.ac_delete_empty);
                            break;
                    }
                    // Signal buckets: 1 to 25, 26 to 50, 51 to 75, above 75. Zero or negative
                    // shows the empty-signal icon. For example, 50 maps to single_2 and 51 maps to
                    // single_3.
                    if(signalPower>0&&signalPower<=25){
                        signalLeaveIv.setImageResource(R.mipmap.single_1);
                    }else if(25<signalPower&&signalPower<=50){
                        signalLeaveIv.setImageResource(R.mipmap.single_2);
                    }else if(50<signalPower&&signalPower<=75){
                        signalLeaveIv.setImageResource(R.mipmap.single_3);
                    }else if(signalPower>75){
                        signalLeaveIv.setImageResource(R.mipmap.single_4);
                    }else {
                        signalLeaveIv.setImageResource(R.mipmap.single_0);
                    }
                }
            });
        }else {
            runOnUiThread(() -> {

                stopLive();
                disConnect();
                DialogSingleButtonMesg configDD = DialogSingleButtonMesg.createDialogConfig();
                configDD.showDialog(this, getText(R.string.dialog_hint).toString(), getString(R.string.camera_ka_wrong), getString(R.string.ok), (result)->{
                    configDD.dismissDialog();
                    finish();
                });

            });

        }


    }


    //----------------初始化回放视频缩放------------------------------------------------------------
    private void initPlayBackScale(){

        ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener(){
            float oneScale =1.0f;
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Each onScale callback moves the scale by a fixed 0.05, whatever the size of the
                // pinch factor. A factor of exactly 1 counts as zooming out.
                if(detector.getScaleFactor()>1){
                    oneScale+=0.05f;
                }else {
                    oneScale-=0.05f;
                }
                // The scale is clamped to the range 1 to 8.
                if(oneScale<1){
                    oneScale=1;
                }else if(oneScale>8){
                    oneScale=8;
                }
                playBackVideoView.setScaleX(oneScale);
                playBackVideoView.setScaleY(oneScale);
                // Translation is reset on every scale step, so any pan is lost as soon as a pinch
                // moves.
                playBackVideoView.setTranslationX(0);
                playBackVideoView.setTranslationY(0);
                return super.onScale(detector);
            }
        });
        GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener(){

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // In landscape, one tap shows or hides all playback controls together, keyed off
                // the title bar's visibility. In portrait, only the play/stop button toggles.
                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){

                    if(playBackTitleBarLayout.getVisibility()==View.GONE){

                        playbackBottomLayout.setVisibility(View.VISIBLE);
                        playbackRightLandLayout.setVisibility(View.VISIBLE);
                        // SD playback shows the file-list and record buttons. The other mode shows
                        // download and delete instead.
                        if(nowPlayBackModeIsSD){
                            playbackLandFilelistIv.setVisibility(View.VISIBLE);
                            playbackLandRecodeTv.setVisibility(View.VISIBLE);
                            playbackLandDownloadlistIv.setVisibility(View.GONE);
                            playbackLandDeletelistIv.setVisibility(View.GONE);

                        }else {
                            playbackLandDownloadlistIv.setVisibility(View.VISIBLE);
                            playbackLandDeletelistIv.setVisibility(View.VISIBLE);
                            playbackLandFilelistIv.setVisibility(View.GONE);
                            playbackLandRecodeTv.setVisibility(View.GONE);
                        }
                        playBackTitleBarLayout.setVisibility(View.VISIBLE);
                        playbackPlayAndStopIv.setVisibility(View.VISIBLE);
                    }else {


                        playbackBottomLayout.setVisibility(View.GONE);
                        playbackRightLandLayout.setVisibility(View.GONE);
                        playBackTitleBarLayout.setVisibility(View.GONE);
                        playbackPlayAndStopIv.setVisibility(View.GONE);
                    }
                }else {
                    if(playbackPlayAndStopIv.getVisibility()==View.GONE){
                        playbackPlayAndStopIv.setVisibility(View.VISIBLE);
                    }else {
                        playbackPlayAndStopIv.setVisibility(View.GONE);
                    }
                }

                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                float oneScale = playBackVideoView.getScaleX();

                // At scale 1 nothing pans.
                if(oneScale>1){

                    // distanceX is the previous position minus the current one, so the new
                    // translation, -disX, equals the old translation minus distanceX.
                    float disX = distanceX-playBackVideoView.getTranslationX();
                    float disY = distanceY-playBackVideoView.getTranslationY();
                    float w = playBackVideoView.getWidth();
                    float h = playBackVideoView.getHeight();
                    LogBox.e("disx:"+distanceX+",disX:"+disX+",tranX:"+playBackVideoView.getTranslationX());

                    // The pan keeps the scaled view covering its frame. For w = 1000 at scale 2,
                    // fw = 2000, so translation must stay in (-500, 500]. A step that would leave
                    // that range is dropped on that axis, not clamped to the edge.
                    float fw = w*oneScale;
                    if((w-fw)/2f<=disX&&disX<(fw-w)/2f){
                        playBackVideoView.setTranslationX(-disX);
                    }
                    float fh = h*oneScale;
                    if((h-fh)/2f<=disY&&disY<(fh-h)/2f){
                        playBackVideoView.setTranslationY(-disY);
                    }
                }

                return super.onScroll(e1, e2, distanceX, distanceY);
            }
        });


        playbackVideoLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every event goes to both detectors. Returning true makes the layout consume the
                // whole gesture, so later moves and taps reach it.
                scaleGestureDetector.onTouchEvent(event);
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
    }


    //-----------初始化第一路视频缩放------------
    private void initOneVideoScale(){
        ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener(){
            float oneScale =1.0f;


            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Same fixed-step zoom as playback: 0.05 per callback, clamped to 1..8, and the
                // pan is reset on each step.
                if(detector.getScaleFactor()>1){
                    oneScale+=0.05f;
                }else {
                    oneScale-=0.05f;
                }
                if(oneScale<1){
                    oneScale=1;
                }else if(oneScale>8){
                    oneScale=8;
                }
                videoOneView.setScaleX(oneScale);
                videoOneView.setScaleY(oneScale);
                videoOneView.setTranslationX(0);
                videoOneView.setTranslationY(0);


                // At scale 1 the hint shows. Above it, the reset button shows.
                if(oneScale<=1){
                    ptzScaleHintTv.setVisibility(View.VISIBLE);
                    ptzScaleResetIv.setVisibility(View.GONE);
                }else {
                    ptzScaleHintTv.setVisibility(View.GONE);
                    ptzScaleResetIv.setVisibility(View.VISIBLE);
                }

                return super.onScale(detector);
            }
        });
        GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener(){

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Mode 4 is left for mode 3 through countLandscapeView on the first tap. In mode
                // 3, a tap toggles the title and menu. In any other mode, it toggles the PTZ
                // panel, but only once video data has arrived.
                if(screenMode==4){
                    countLandscapeView();
                    screenMode=3;

                }else if(screenMode==3){

                    if(hpMenuLayout.getVisibility()==View.GONE){
                        hpMenuLayout.setVisibility(View.VISIBLE);
                        titleLayout.setVisibility(View.VISIBLE);
                        // bringToFront keeps the menus above the video views.
                        titleLayout.bringToFront();
                        hpMenuLayout.bringToFront();
                    }else {
                        hpMenuLayout.setVisibility(View.GONE);
                        titleLayout.setVisibility(View.GONE);
                    }

                }else {
                    if(videoDataIsCome){
                        if(yuntaiLayout.getVisibility()==View.GONE) {
                            yuntaiLayout.setVisibility(View.VISIBLE);
                            yuntaiLayout.bringToFront();
                        }
                        else {
                            yuntaiLayout.setVisibility(View.GONE);

                        }
                    }
                }
                // Any confirmed tap on this layout selects view 1, whatever the mode.
                nowSelectVideoView =1;


                // The hint and reset state is updated only while the scale layout is visible, and
                // it is based on view 1's current scale.
                if(hpVideoScaleLayout.getVisibility()==View.VISIBLE){
                    if(videoOneView.getScaleX()<=1){
                        hpScaleHintTv.setVisibility(View.VISIBLE);
                        hpScaleResetIv.setVisibility(View.GONE);
                    }else {
                        hpScaleHintTv.setVisibility(View.GONE);
                        hpScaleResetIv.setVisibility(View.VISIBLE);
                    }
                }
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                float oneScale = videoOneView.getScaleX();

                if(oneScale>1){

                    // Same pan rule as playback: translation stays within ±(w*scale - w)/2 on each
                    // axis.
                    float disX = distanceX-videoOneView.getTranslationX();
                    float disY = distanceY-videoOneView.getTranslationY();
                    float w = videoOneView.getWidth();
                    float h = videoOneView.getHeight();
                    LogBox.e("disx:"+distanceX+",disX:"+disX+",tranX:"+videoOneView.getTranslationX());

                    float fw = w*oneScale;
                    if((w-fw)/2f<=disX&&disX<(fw-w)/2f){
                        videoOneView.setTranslationX(-disX);
                    }
                    float fh = h*oneScale;
                    if((h-fh)/2f<=disY&&disY<(fh-h)/2f){
                        videoOneView.setTranslationY(-disY);
                    }
                }

                return super.onScroll(e1, e2, distanceX, distanceY);
            }
        });

        // The listener sits on the parent layout, so taps and pinches anywhere in it act on view
        // 1.
        oneVideoLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scaleGestureDetector.onTouchEvent(event);
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
    }



}
