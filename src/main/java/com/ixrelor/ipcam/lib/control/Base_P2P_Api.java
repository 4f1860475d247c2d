/*
 * Keeps the per-device state of a P2P camera link and runs two background loops for it.
 * baseConnect starts a thread that connects or checks the session in a loop through IpCamManager
 * and posts each change of curConnectValue to the Handler as a P2p_Action_Response. readVideoData
 * starts a thread that takes frames from h264Queue, hands video frames to the FrameChangeInterface
 * and to each TextureCameraView in p2P_api_data, and gives every frame back to dataInfo through
 * unLockFrame. Several methods, such as connect, getSession and sessionCheck, only return fixed
 * values here.
 */
package com.ixrelor.ipcam.lib.control;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.bean.Base_P2P_Api_Data;
import com.decoder.util.DecADPCM;
import com.ixrelor.ipcam.lib.util.LogUtil;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.TextureCameraView;
import com.p2p.pppp_api.PPCS_APIs;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

public class Base_P2P_Api {
	//read cmd thread
	protected Thread cmdWriteThread = null;
	protected Thread cmdReadThread = null;
	protected Thread cmdReadEyesThread = null;
	///read H264 data thread
	private Thread readVideoThread = null;

	//check session thread
	private volatile Thread baseConnectThread = null;

	/**
	 * Receives connection-status messages; it must be non-null once the connect loop runs, since
	 * both report paths send to it without a check.
	 */
	protected Handler handler = null;
	
	public Base_P2P_Api baseP2PApiSave;
	
	public Context mContext;

	public String base_did = "";

	public String pw = "";

	protected int model = 1;
	
	public boolean isnormalnet = true;
	
	protected int connectCount = 0;

	/**
	 * Last status posted to the handler; -1 matches no status used here, so the first report
	 * always goes out. curConnectValue below holds 1 while connecting, 2 when connected, 0 after
	 * disConnect and -100 after stopCheckSession.
	 */
	protected int lastConnectValue = -1;

	//current connect value 
	protected int curConnectValue = 1;
	
	protected DataInfo dataInfo = new DataInfo(0);

	/**
	 * Up to 200 frames wait here for the read thread; take() blocks while it is empty.
	 */
	protected ArrayBlockingQueue<H264Data> h264Queue = new ArrayBlockingQueue<H264Data>(200);

	    /**
	     * Filled by sendCmd; add() throws IllegalStateException when 40 commands are already
	     * waiting instead of returning false.
	     */
	    protected ArrayBlockingQueue<CMD_Head> cmdHeads = new ArrayBlockingQueue<CMD_Head>(40);
	/**
	 * 1920 × 320 × 2 = 1,228,800.
	 */
	public int frameBufferSize = 1920 * 320 * 2;

	public int dataInfoSize = 50;

    public boolean base_InitAudio = false;

	public int fps = 10;

    public AudioTrack base_AudioTrack = null;

	/**
	 * 1 or 2 sends video frames down the display path in parseData; any other value releases them
	 * without display.
	 */
	public int decodeWayFlg = 0;

	private FrameChangeInterface frameChangeInterface;

	/**
	 * True while the connect loop should keep running; also makes repeated baseConnect calls
	 * return at once.
	 */
	private volatile boolean isBaseConnect = false;

	public boolean isIFrame_RealLive = false;
	
	public boolean isreturnaudio = false;
	
	public int returntype = 0;

	/**
	 * Gate for the read thread: while false it discards queued frames instead of passing them to
	 * parseData.
	 */
	private boolean isReadVideo = false;
	
	/**
	 * A height or width of 0 means no size has been chosen; parseData then treats the next video
	 * frame as the first one.
	 */
	private int height = 0;

	private int width = 0;

	private boolean isNormalWidthAndHeight = false;
	
	/**
	 * -1 means the low-power branch must connect again on its next pass; 1 after a successful
	 * connect().
	 */
	private volatile int keepConnect = -1;
	
	protected int deviceType = 0;
	
	public int videoStreamType = 0;

	
	protected int currSession = -1;
	
	protected int nCodecID = 3;
	
	public Base_P2P_Api_Data p2P_api_data;
	
	/**
	 * Used as the first-frame size for devices whose did starts with "EYES"; changed by
	 * setVideoWidthAndHeight.
	 */
	public int videoWidth = 1920;

	public int videoHeight = 1080;
	
	public boolean isPlayBack = false;//是不是回放的录像
	
	public Base_P2P_Api(String did,Handler handler,Base_P2P_Api_Data api_data){
		this.base_did = did;
		this.handler = handler;
		this.p2P_api_data = api_data;
	}


	/**
	 * Cleared when playback reading starts and when the idle read thread flushes frames during
	 * playback.
	 */
	boolean isFirst = false;

	/**
	 * Each frame passed in is released through unLockFrame exactly once on every path, so a new
	 * return path must release it too. Codec ids 78, 3 and 5 take the video path; any other id is
	 * released at once.
	 */
	private void parseData(H264Data  h264) {
		if(h264 != null){

			nCodecID = h264.avData.nCodecID;

			if((nCodecID == 78) || 
					(nCodecID == 3) || 
					(nCodecID == 5)
					){

				// used mediacodec 
				if((decodeWayFlg == 1) || (decodeWayFlg == 2)){
					// First frame after a reset. Example: did "EYES01" with default sizes gives
					// 1920 × 1080, any other did gives 1280 × 720, and isNormalWidthAndHeight
					// overrides both with 960 × 960.
					if(height == 0 || width == 0){
						if(isNormalWidthAndHeight){
							height = 960;
							width = 960;
						}else{
							if(!TextUtils.isEmpty(base_did) && base_did.startsWith("EYES")){
								width = videoWidth;
								height = videoHeight;
							}else{
								height = 720;
								width = 1280;
							}
						}
						boolean isSend = false;
						if(frameChangeInterface != null){
							frameChangeInterface.setDecodeType(h264.avData.nCodecID);
							Log.i("aaaa","---宽out_width:"+width + "--高out_height:"+height);
							// A true return means the receiver has set up for this size and can
							// take this frame right away.
							if(frameChangeInterface.onFrameChange(this, width, height)){
								frameChangeInterface.sendRawBuf(this, h264);
								isSend = true;
							}
						}	
						HashMap<String, TextureCameraView> tvs =p2P_api_data.getTvs();
						if(tvs != null){
							Iterator iterator = tvs.entrySet().iterator();
							while (iterator.hasNext()) {
								Map.Entry entry = (Map.Entry) iterator.next();
								TextureCameraView glView = (TextureCameraView)entry.getValue();
                                glView.setDecodeType(h264.avData.nCodecID);
								if(glView.onFrameChange(this, width, height)){
									glView.sendRawBuf(this, h264);
									isSend = true;
								}
							}
						}
						// The first frame is fully handled here whether or not a view accepted it,
						// so it is released once and not sent a second time below.
						if(isSend){
							unLockFrame(h264);
							return;
						}
						unLockFrame(h264);
						return;
					}
					// Runs for frames after the first, once the size is set.
					if(height > 0 && width > 0){
						if(frameChangeInterface != null){
							// While the receiver's decoder has not finished setting up, the size
							// is offered again before each frame, so setup can complete on a later
							// frame without a reset.
							if(!frameChangeInterface.getflg_mediacode_init_over()){
								frameChangeInterface.onFrameChange(this, width, height);
							}
							frameChangeInterface.sendRawBuf(this, h264);
						}
					}
					
					// Views get the same treatment; the decode type is set on them only in the
					// first-frame branch.
					if(height > 0 && width > 0){
						HashMap<String, TextureCameraView> tvs =p2P_api_data.getTvs();
						if(tvs != null){
							Iterator iterator = tvs.entrySet().iterator();
							while (iterator.hasNext()) {
								Map.Entry entry = (Map.Entry) iterator.next();
								TextureCameraView glView = (TextureCameraView)entry.getValue();
								if(!glView.getflg_mediacode_init_over()){
									glView.onFrameChange(this, width, height);
								}
								glView.sendRawBuf(this, h264);
							}
						}
					}
					// Reached for each frame after the first, whether or not any receiver exists.
					unLockFrame(h264);
				}else{
					// Other decode modes skip display and only release the frame.
					unLockFrame(h264);
				}
			}else{//音频数据
				unLockFrame(h264);
			}
		}
	}
	
	/**
	 * 发送连接状态改变的Message
	 */
	private void sendMessageToView(){
		// A local copy keeps the compared and stored value the same even if the connect thread
		// changes curConnectValue meanwhile.
		int currValue = curConnectValue;
		// Only changes are posted; reporting the same status twice sends nothing.
		if(lastConnectValue != currValue){
			LogUtil.getInstance().d("---连接值不相等，发送通知，curConnectValue:"+curConnectValue + ",base_did:"+base_did);
			lastConnectValue = currValue;
			// The first argument 1 becomes message.what through action_Type; the status travels as
			// the third argument.
			P2p_Action_Response p2p_action_response = new P2p_Action_Response(1, base_did, currValue, 0, false, null,null);
	        Message message = handler.obtainMessage();
	        message.what = p2p_action_response.action_Type;
	        message.obj = p2p_action_response;
	        handler.sendMessage(message);
		}
	}

	/**
	 * Static, so it shuts down the PPCS library for every instance, not only this device.
	 */
	public static void deinitP2P(){
		PPCS_APIs.PPCS_DeInitialize();
	}

    public static void conncetBreak(){
		int result = PPCS_APIs.PPCS_Connect_Break();
		Log.i("aaaa", "conncetBreak:"+result);
    }
	
	public void setContext(Context context){
		if(context != null){
			LogUtil.getInstance().d("----设置 Basep2p context:"+context);
			// The application context is stored instead of the one passed, so this object does not
			// hold an activity alive.
			this.mContext = context.getApplicationContext();
		}
	}
	
	public void setDecodeWay(int m_flg){

		this.decodeWayFlg = m_flg;
	}

	public int getDecodeWay(){
		return this.decodeWayFlg;
	}

	public void setDecodeAudioData(boolean isreturnaudio,int returntype){
		this.isreturnaudio = isreturnaudio;
		this.returntype = returntype;
	}
	
	public Base_P2P_Api_Data getP2P_api_data() {
		return p2P_api_data;
	}
	
	public void set_api_decode_type(boolean isIMEI) {
		
	}

	
	public int connect(String did,int model){
		return 0;
	}
	
	/**
	 * Clearing baseConnectThread makes a running connect thread return at its next check; -100
	 * marks the stopped state.
	 */
	public void stopCheckSession() {
		isBaseConnect = false;
		baseConnectThread = null;
		curConnectValue = -100;
		keepConnect = -1;
		LogUtil.getInstance().e("-----base p2p stopCheckSession,keepConnect:"+keepConnect);
	}

	/**
	 * Turning reading off zeroes the size so the next start redoes first-frame setup; turning it
	 * on sends base_did to the listener and every view first, then makes sure the read thread is
	 * running.
	 */
	public void startReadVideo(boolean isPlay, Handler handler,
			byte decodeType, byte streamType) {

		this.isReadVideo = isPlay;
		isPlayBack = false;
		if(isPlay == false){
			height = 0;
			width = 0;
		}else{ 					//true   发送did给inn
			if(frameChangeInterface != null){				
				frameChangeInterface.refreshDid(base_did);
			}
			HashMap<String, TextureCameraView> tvs =p2P_api_data.getTvs();
			if(tvs != null){
				Iterator iterator = tvs.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry entry = (Map.Entry) iterator.next();
					TextureCameraView glView = (TextureCameraView)entry.getValue();
					if(glView != null){
						if(glView != null){
							glView.refreshDid(base_did);						
						}
					}
				}
			}
			
			this.readVideoData();
		}
	}
	

	/**
	 * Same as startReadVideo, except that it resets isFirst and leaves isPlayBack unchanged.
	 */
	public void startReadPlaybackVideo(boolean isPlay, int fileIndex) {
		this.isReadVideo = isPlay;
		isFirst = false;
		if(isPlay == false){
			height = 0;
			width = 0;
		}else{			
			if(frameChangeInterface != null){				
				frameChangeInterface.refreshDid(base_did);
			}
			HashMap<String, TextureCameraView> tvs =p2P_api_data.getTvs();
			if(tvs != null){
				Iterator iterator = tvs.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry entry = (Map.Entry) iterator.next();

					TextureCameraView glView = (TextureCameraView)entry.getValue();

					if(glView != null){
						if(glView != null){
							glView.refreshDid(base_did);		
						}
					}
				}
			}
			
			this.readVideoData();
		}
	}
	
	protected void readVideoData() {
		// Only one read thread exists at a time: a new one starts only if none was made or the
		// last one died, and its loop has no exit.
		if(readVideoThread == null ||!readVideoThread.isAlive()){
			readVideoThread = new Thread(() -> {
				while(true){
					if(!isReadVideo){						
						if (h264Queue.size() > 0){
							H264Data stale;
							// Frames are released one by one so dataInfo gets each one back;
							// clearing the queue directly would skip that.
							while((stale = h264Queue.poll()) != null){
								unLockFrame(stale);
							}
							if(isPlayBack){
								isFirst = false;
							}
							Log.i("test_new_decode", "11111 hhhhhh----33333:");
						}
						try {  // 等待开始读取
							// Polls every 100 ms until reading is switched on.
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					}
					H264Data h264Data = null;
					try {
						// Blocks until a frame arrives, so a stop request is noticed only after
						// the next frame.
						h264Data = h264Queue.take();
						if(h264Data != null){
							parseData(h264Data);
                            // Pacing by backlog: 25 or more waiting frames, no pause; 15–24, 18
                            // ms; 11–14, 30 ms; 10 or fewer, 66 ms. Example: 12 frames still
                            // queued after a frame gives a 30 ms pause.
                            if(h264Queue.size() >= 25){
                                continue;
                            }else if(h264Queue.size() >= 15){
                                Thread.sleep(18);
                            }else if(h264Queue.size() <= 10) {
                                Thread.sleep(66);
                            }else{
                                Thread.sleep(30);
                            }
						}
					} catch (Exception e) {
						// Any exception, interruption included, is printed and the loop goes on.
						e.printStackTrace();
					}
				}
			});

			readVideoThread.start();
		}
	}
    //查看时的连接
	private int connectCountTemp = 0;
	/**
	 * Returns 0 in every case. Starts the connect loop unless it is already flagged as running,
	 * and counts calls in connectCountTemp for the log.
	 */
	public int baseConnect(){  /// thread 外层循环
		if(isBaseConnect){
			return 0;
		}
		connectCountTemp += 1;
		LogUtil.getInstance().e(base_did+"connect connectCountTemp:"+connectCountTemp+" isBaseConnect:"+isBaseConnect);
		// The flag is set before the thread starts, so a second call made meanwhile returns early.
		if(baseConnectThread == null ||!baseConnectThread.isAlive()){			
			isBaseConnect = true;			
			baseConnectThread = new Thread(){

				public void run(){

					while(isBaseConnect){
						LogUtil.getInstance().e(base_did+"connect thread id:"+getId());

						// Normal cameras: while the status is not 2, each pass reports 1, connects
						// through IpCamManager and reports the result; at 2 the session is checked
						// once a second.
						if(!Base_P2P_Api_Data.isLowPowerCamera(base_did,p2P_api_data.DevType)){
                            if(curConnectValue != 2){
                                try {
                                    // 1 is posted before the blocking connect so the view can show
                                    // a connecting state.
                                    curConnectValue = 1;
                                    sendMessageToView();
                                    curConnectValue = IpCamManager.connect(Base_P2P_Api.this);
                                    sendMessageToView();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }else{
                                try {
                                    connectCount++;
                                    curConnectValue = IpCamManager.sessionCheck(Base_P2P_Api.this);
                                    sendMessageToView();
                                    try {
                                        Thread.sleep(1000);
                                        Log.i("bbbb", "----baseConnect wait next connect = " + base_did);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Log.i("bbbb", "----baseConnect sessionCheck end = " + base_did + ",curConnectValue:" + curConnectValue);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }else{

							// Low-power cameras connect through this object's connect(), which
							// returns 0 in this class, so keepConnect becomes 0 and later passes
							// run session checks; only a result of 1 marks the link as 2.
							if(keepConnect == -1){
								keepConnect = connect(base_did, model);
								if(keepConnect == 1){
									curConnectValue = 2;
									// lastConnectValue is set with it, so sendMessageToView will
									// not post this status a second time.
									lastConnectValue = 2;
									LogUtil.getInstance().d("---值lastConnectValue:"+lastConnectValue+",值curConnectValue："+curConnectValue);
									P2p_Action_Response p2p_action_response = new P2p_Action_Response(1, base_did, 2, 0, false,  null,null);
									Message message = new Message();
									message.what = p2p_action_response.action_Type;
									message.obj = p2p_action_response;
									handler.sendMessage(message);
								}
							}else{
								curConnectValue = IpCamManager.sessionCheck(Base_P2P_Api.this);
								// A session check of 0 sets keepConnect back to -1, so the next
								// pass connects again.
								if(curConnectValue == 0){
									keepConnect = -1;
								}
								sendMessageToView();
								try {
									Thread.sleep(1000);
									Log.i("bbbb", "----baseConnect wait next connect = " + base_did);
								} catch (Exception e) {
									e.printStackTrace();
								}

							}

						}
						// A newer thread or a stop has replaced the reference; this thread leaves
						// without touching shared state.
						if(baseConnectThread != this){
							return;
						}
						// Stopped while the reference still points here: reset the low-power state
						// and exit.
						if(!isBaseConnect){
							keepConnect = -1;
							baseConnectThread = null;
							return;
						}
					}
				}
			};
			baseConnectThread.start();
		}		
		return 0;
	}

	
	
	/**
	 * Stops the loop at its next check; for normal cameras the status becomes 0 at once, while
	 * low-power cameras keep their last status.
	 */
	public void disConnect(){
		isBaseConnect = false;		
		if(!Base_P2P_Api_Data.isLowPowerCamera(base_did,p2P_api_data.DevType)){
			curConnectValue = 0;
		}
		keepConnect = -1;
		
		baseConnectThread = null;
		LogUtil.getInstance().e("-----base p2p disConnect,keepConnect:"+keepConnect);
	}
	
	/**
	 * Like disConnect, but first saves getSession() in currSession (-1 in this class) and leaves
	 * curConnectValue as it is.
	 */
	public void keepBaseDisConnect() {
		currSession = getSession();
		baseConnectThread = null;
		isBaseConnect = false;
		keepConnect = -1;
		
		LogUtil.getInstance().e("-----keepDisConnect,base p2p disConnect,keepConnect:"+keepConnect+",currSession:"+currSession);
	}
	
	/**
	 * Affects only the low-power branch: its next pass connects again instead of checking the
	 * session.
	 */
	public void keepConnectStop() {
		keepConnect = -1;

	}
	
	public int getConnectStatus(){
		return curConnectValue;
	}
	
	public int getSession() {
		return -1;
	}

	public void disConnectBySession() {

	}
	
	public int sessionCheck() {
		return 0;
	}
	
	public int keepSessionCheck() {
		return 0;
	}

	public int getModel() {
		return model;
	}

	public void setModel(int model) {
		this.model = model;
	}

	public Base_P2P_Api getBaseP2PApiSave() {
		return baseP2PApiSave;
	}

	public void setBaseP2PApiSave(Base_P2P_Api baseP2PApiSave) {
		this.baseP2PApiSave = baseP2PApiSave;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}


	/**
	 * Returns the result of add, true when the command was queued; nothing is queued if cmdHeads
	 * is null.
	 */
	public boolean sendCmd(CMD_Head cmdhead){


		boolean mdata = false;
            if(cmdHeads != null){
                mdata = cmdHeads.add(cmdhead);
            }

		return mdata;

	}
	
	public void setFrameChangeInterface(FrameChangeInterface listener){
		frameChangeInterface = listener;
	}

	/**
	 * Builds a new H264Data on each call; nothing is taken from dataInfo here.
	 */
	public H264Data getlockFrame(){
		H264Data h264 = new H264Data();
		return h264;
	}

	/**
	 * Resets dataInfo only; frames already in h264Queue stay there.
	 */
	public void clearFrameQueue() {

		if (dataInfo != null) {
			dataInfo.reset();
		}

	}

	/**
	 * Must be called once for each frame taken from the queue; parseData and the idle flush do so.
	 */
	public void unLockFrame(H264Data h264){

		dataInfo.resetByData(h264);

	}

	public void setVideoWidthAndHeight(int videoWidth, int videoHeight) {
		this.videoWidth = videoWidth;
		this.videoHeight = videoHeight;
	}
	
	public int getVideoStreamType() {
		return videoStreamType;
	}

	public void setVideoStreamType(int videoStreamType) {
		this.videoStreamType = videoStreamType;
	}

    /**
     * Sets up playback at most once: returns false if already set up or on bad parameters, true
     * after starting. format 1 picks stereo, otherwise mono; bitsPerSample 1 picks 16-bit PCM,
     * otherwise 8-bit.
     */
    protected boolean initAudioTrack(int samplesPerSecond, int format, int bitsPerSample, int audioType){
        if(base_InitAudio){
            return false;
        }
        int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
        if(format == 1){
            channelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
        }
        int sampleSize = AudioFormat.ENCODING_PCM_8BIT;

        if(bitsPerSample == 1){
            sampleSize = AudioFormat.ENCODING_PCM_16BIT;
        }
        // The minimum size is used as the track buffer; an error code here ends setup with false
        // before any track is built.
        int minBufferSize = AudioTrack.getMinBufferSize(samplesPerSecond, channelConfig, sampleSize);

        if(minBufferSize == AudioTrack.ERROR_BAD_VALUE || minBufferSize == AudioTrack.ERROR){
            return false;
        }
        try{
            base_AudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                    samplesPerSecond,
                    channelConfig,
                    sampleSize,
                    minBufferSize,
                    AudioTrack.MODE_STREAM);
        }catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }

        // ADPCM 解码器复位
        if(audioType == 139 || audioType == 140){
            DecADPCM.ResetDecoder();
        }
        // Full gain on both channels.
        base_AudioTrack.setStereoVolume(1, 1);

        base_AudioTrack.play();

        // Set only after play(), so a failed setup can be tried again.
        base_InitAudio = true;
        return true;
    }

	/**
	 * Zeroing the size sends the next video frame through first-frame setup in parseData; dataInfo
	 * is reset too.
	 */
	public void reGetIFrame() {
		isIFrame_RealLive = false;
		height = 0;
		width = 0;
		clearFrameQueue();
	}

}
