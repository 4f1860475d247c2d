/*
 * Keeps one registry of per-device P2P session objects, keyed by device id, and passes most public
 * calls to the matching session after a linear lookup. Sessions are built with the shared
 * m_Handler, and this class posts its own P2p_Action_Response messages to that handler, which
 * hands them to every registered IpCamInterFace listener. Low-power devices also get a UdpBean.
 * For them a sender thread sends encrypted wake-up datagrams every 10 s, and a receiver thread on
 * the same port turns the replies into online or offline status messages. NVR audio runs on two
 * more threads: one plays A-law frames from audioQueue, the other records, encodes and writes talk
 * frames to the session. getInstance initialises the PPCS library, and initP2PApi must run for a
 * device before connect and the per-device calls find it.
 */
package com.ixrelor.ipcam.lib.control;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.bean.Base_P2P_Api_Data;
import com.bean.UdpBean;
import com.ixrelor.ipcam.lib.intface.DownloadRecodeInterface;
import com.ixrelor.ipcam.lib.intface.P2PNotifyInterface;
import com.ixrelor.ipcam.lib.intface.PlayRecodeInterface;
import com.ixrelor.ipcam.lib.intface.RealLiveInfoInterface;
import com.ixrelor.ipcam.lib.util.Conments;
import com.ixrelor.ipcam.lib.util.LogUtil;
import com.ixrelor.ipcam.lib.util.NetworkUtil;
import com.ixrelor.ipcam.lib.util.ThreadPoolManager;
import com.ixrelor.ipcam.lib.util.Util;
import com.ixrelor.ipcam.lib.util.req.SMsgAVIoctrlPtzCmd;
import com.raltazo.echo.EchoCancel;
import com.lib.icare.mp4.MP4Util;
import com.p2p.pppp_api.PPCS_APIs;
import com.p2p.pppp_api.st_PPCS_NetInfo;
import com.p2p.pppp_api.st_PPCS_Session;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * IP摄像机管理类
 */
public class IpCamManager
{
	private static final String TAG = "IpCamManager";

	private static final String INIT_KEY = "EEGDFHBLKGJIGEJCECHIFFEKHKNAHBNAHAFJBECFADJELOLDDPAKCHOEGCLGJPLDACMCKODGOGMNBHCCJDMH";

	/**
	 * These action codes also serve as Message.what values that m_Handler switches on;
	 * Action_DisConnect and Action_No have no case there, so such messages reach no listener.
	 */
	public final static int            Action_LanSearch     = 0;     // 局域网搜索
	public final static int            Action_Connect       = 1;     // 连接设备
	public final static int            Action_DisConnect    = 2;     // 断开设备
	public final static int            Action_CmdOut        = 3;     // 发送命令
	public final static int            Action_CmdIn         = 4;      // 接收命令
	public final static int            Action_No            = -1;

	public final static int Action_Video      = 5;    //接收视频

	/**
	 * Compared against getConnectStatus() of a session; getConnectStatus(String) reports
	 * DEV_DISCONNECT for an unregistered did.
	 */
	public final static int            DEV_DISCONNECT = 0x0;                   // 设备未连接
	public final static int            DEV_CONNECTING = 0x1;                   // 正在连接中设备
	public final static int            DEV_CONNECTED  = 0x2;                   // 已经连接
	public final static int            DEV_WRONGPWD   = 0x3;                   // 设备密码错误
	public final static int            DEV_VERIFY_PWD = 0x4;                   // 正在验证密码中

	public final static byte           HI_P2P_SE_REAL_CHN = 2;
	public final static byte		   HI_P2P_SE_REAL_CHN_SENCOD = 4;

	/**
	 * Returned by getP2PTypeByID, which decides only from how many dash-separated parts the id
	 * has.
	 */
	public final static int 			P2P_Type_TUTK = 0;		//tutk
	public final static int 			P2P_Type_PPCS = 1;		//p2p


	/**
	 * Set once by getInstance and cleared by unInitsdk; the next getInstance after that builds a
	 * fresh instance with empty registries.
	 */
	private static IpCamManager        m_Instance;

	private static boolean             isSupportHardwareDecode;

	private Context                    context;

	/**
	 * Static, so it is shared across all devices: listen writes it, and startRecode reads it to
	 * decide whether recording must switch audio on itself.
	 */
	public static boolean				isplaying;
	public static boolean              isheadflag;
	public static boolean              ischecknet;



	public static final String QF = "T_T_T";



	/**
	 * Kilobytes per frame buffer; each session created later gets frameSize * 1024 bytes, so
	 * changing it does not resize sessions that already exist.
	 */
	private int                        frameSize                  = 512;
	private final int                  minSdkVersionForHardDecode = 17;
	private boolean                    isrecord;

	/**
	 * Sessions are found by comparing base_did with equals; the init methods return an existing
	 * entry rather than adding a second one with the same id.
	 */
	private ArrayList<Base_P2P_Api>   m_Base_P2P_Apis             = new ArrayList<Base_P2P_Api>();      // p2p_api对象容器
	/**
	 * One UdpBean per low-power did; while this list is non-empty the wake-up sender keeps sending
	 * for every entry, and removeApi stops the sender once it empties.
	 */
	private ArrayList<UdpBean>         mUdpBeans                   = new ArrayList<UdpBean>();
	private NetDetectInterFace m_NetDetectInterFace = null;
	private NetOKInterFace m_NetOKInterFace = null;
	private CheckDidOnlineInterFace mCheckDidOnlineInterFace = null;

	/**
	 * Bounded to 100 frames; the thread started by listenNvr(true) drains it, polling every 100
	 * ms.
	 */
	public ArrayBlockingQueue<AudioData> audioQueue = new ArrayBlockingQueue<AudioData>(100);

	/**
	 * 将P2P回调结果分发到界面接口
	 */
	private final Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The no-argument Handler binds to the Looper of the thread that builds the singleton,
			// so the first getInstance call must come from a Looper thread, and every listener
			// callback runs on that thread.
			switch (msg.what) {
				// lanSerch2 sends null rather than an empty list when no device answered, and
				// listeners receive that null unchanged.
				case Action_LanSearch:
					if (ipCamInterFace != null) {
						if (msg.obj != null) {
							for (IpCamInterFace face : ipCamInterFace) {
								face.onLanSearch((ArrayList) msg.obj);
							}
						} else {
							for (IpCamInterFace face : ipCamInterFace) {
								face.onLanSearch(null);
							}
						}
					}
					break;
				case Action_Connect:
					if (ipCamInterFace != null) {
						for (IpCamInterFace face : ipCamInterFace) {
							LogUtil.getInstance().e("这里不断返回:" + ((P2p_Action_Response) msg.obj).did);
							face.onConnect((P2p_Action_Response) msg.obj);
						}
					}
					// 连接消息同样回调 onCmdOut
				case Action_CmdOut:
					if (ipCamInterFace != null) {
						for (IpCamInterFace face : ipCamInterFace) {
							face.onCmdOut((P2p_Action_Response) msg.obj);
						}
					}
					break;
				// Incoming command data goes to every list listener and also to the one
				// command-only listener, if one is set.
				case Action_CmdIn:
					if (ipCamInterFace != null) {
						for (IpCamInterFace face : ipCamInterFace) {
							face.onCmdIn((P2p_Action_Response) msg.obj);
						}
					}
					if (ipCamInterFaceJustCMDType != null) {
						ipCamInterFaceJustCMDType.onCmdIn((P2p_Action_Response) msg.obj);
					}
					break;
				case Action_Video:
					if (ipCamInterFace != null) {
						for (IpCamInterFace face : ipCamInterFace) {
							face.onVideo((P2p_Action_Response) msg.obj);
						}
					}
					break;
			}
		}
	};

	private IpCamManager()
	{
	}

	/**
	 * The singleton is created, and PPCS initialised, inside the class lock only when m_Instance
	 * is null on entry, so later calls return at once without reinitialising.
	 */
	public static IpCamManager getInstance()
	{
		if (m_Instance == null) {
			synchronized (IpCamManager.class) {
				if (m_Instance == null) {
					m_Instance = new IpCamManager();
				}
				m_Instance.initP2p();
			}
		}
		return m_Instance;
	}

	/**
	 * 初始化P2P平台
	 */
	public void initP2p() {
		// The NUL byte appended to the init string ends it as a C string for the native library;
		// the return code is only logged.
		Log.i("aaaaa", "PPCS_Initialize:" + PPCS_APIs.PPCS_Initialize(("EEGDFHBLKGJIGEJCECHIFFEKHKNAHBNAHAFJBECFADJELOLDDPAKCHOEGCLGJPLDACMCKODGOGMNBHCCJDMH" + "\0").getBytes()));
		LogUtil.getInstance().e("version:" + PPCS_APIs.PPCS_GetAPIVersion());
		final st_PPCS_NetInfo info = new st_PPCS_NetInfo();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Network detection blocks, so it runs on its own thread; its result is only
				// logged and affects nothing else here.
				PPCS_APIs.PPCS_NetworkDetect(info, 0);
				LogUtil.getInstance().e("PPCS_NetworkDetect:" + "lan" + info.getMyLanIP() + ",wan" + info.getMyWanIP() + ",netType" + info.getNAT_Type());
			}
		});
		thread.start();
	}

	/**
	 * Releases the native library but leaves m_Base_P2P_Apis as it is; unInitAll also disconnects
	 * and clears the sessions before deinitialising.
	 */
	public void unInitP2p() {
		PPCS_APIs.PPCS_DeInitialize();
	}



	/**
	 * setIpCamInterFace appends without a duplicate check, so a listener added twice gets each
	 * callback twice, and removeIpCamInterFace drops one occurrence per call.
	 */
	private List<IpCamInterFace> ipCamInterFace = new ArrayList<IpCamInterFace>();
	private IpCamInterFaceJustCMDType ipCamInterFaceJustCMDType;

	public void setIpCamInterFace(IpCamInterFace ipCamInterFace) {
		this.ipCamInterFace.add(ipCamInterFace);
	}

	public void removeIpCamInterFace(IpCamInterFace ipCamInterFace) {
		this.ipCamInterFace.remove(ipCamInterFace);
	}

	public IpCamInterFaceJustCMDType getIpCamInterFaceJustCMDType() {
		return ipCamInterFaceJustCMDType;
	}

	public void setIpCamInterFaceJustCMDType(IpCamInterFaceJustCMDType ipCamInterFaceJustCMDType) {
		this.ipCamInterFaceJustCMDType = ipCamInterFaceJustCMDType;
	}

	public Context getContext()
	{
		return context;
	}

	public void setContext(Context context)
	{
		this.context = context;
	}

	/**
	 * Picks a frame buffer size from the free-RAM figure: for example 400 falls into the middle
	 * band and gives 300, so sessions created afterwards get 300 * 1024 = 307200 bytes; exactly
	 * 500 also gives 300, and exactly 300 gives 128.
	 */
	public void setFrameSize(Context context, long freeRamSize)
	{
		if (freeRamSize > 500)
		{
			frameSize = 512;
		} else if (freeRamSize > 300)
		{
			frameSize = 300;
		} else
		{
			frameSize = 128;
		}
	}

	//方法参数解释：did：默认不拼接直接用did的P2pApi对象，Base_P2P_Api_Data：基础拼接信息
	public Base_P2P_Api QFinitP2PApi(String did, Base_P2P_Api_Data base_p2P_api_data) {
		//这里多查询一次，判定需不需要设置默认cn
		Base_P2P_Api wqm = null;
		// First looks for a session registered under the bare did; if one exists, it is linked to
		// the suffixed session below.
		for (int i = 0; i < m_Base_P2P_Apis.size(); i++) {
			Base_P2P_Api item = m_Base_P2P_Apis.get(i);
			if (item.base_did.equals(did)) {
				wqm = item;
				break;
			}
		}

		// The suffixed id is the did with did_End appended, so "DEV1" with did_End "A" is
		// registered as "DEV1A", separate from any "DEV1" session.
		String newDid = did + base_p2P_api_data.did_End;
		for (int i = 0; i < m_Base_P2P_Apis.size(); i++) {
			Base_P2P_Api base_p2P_api = m_Base_P2P_Apis.get(i);
			if (base_p2P_api.base_did.equals(newDid)) {
				// The link and the cn value 5 are applied on every call when a bare-did session
				// exists, even when the suffixed session is returned from the registry.
				if (wqm != null) {
					base_p2P_api.setBaseP2PApiSave(wqm);
					Dy_P2P_Api dy_p2p = (Dy_P2P_Api) base_p2P_api;
					dy_p2p.setCn((byte) 5);
				}
				return base_p2P_api;
			}
		}
		// A new suffixed session gets the context and buffer size, but unlike initP2PApi no
		// UdpBean, even for a low-power device.
		Base_P2P_Api base_p2P_api = new Dy_P2P_Api(newDid, m_Handler, base_p2P_api_data);
		base_p2P_api.setContext(context);
		base_p2P_api.frameBufferSize = frameSize * 1024;
		m_Base_P2P_Apis.add(base_p2P_api);

		if (wqm != null) {
			base_p2P_api.setBaseP2PApiSave(wqm);
			Dy_P2P_Api dy_p2p = (Dy_P2P_Api) base_p2P_api;
			dy_p2p.setCn((byte) 5);
		}
		return base_p2P_api;
	}
	//方法参数解释：did：默认不拼接直接用did的P2pApi对象，Base_P2P_Api_Data：基础拼接信息
	public Base_P2P_Api QFTinitP2PApi(String did, Base_P2P_Api_Data base_p2P_api_data) {
		//这里多查询一次，判定需不需要设置默认cn
		Base_P2P_Api wqm = null;
		// Same lookup and linking as QFinitP2PApi; the only difference is that the linked session
		// gets cn value 6.
		for (int i = 0; i < m_Base_P2P_Apis.size(); i++) {
			Base_P2P_Api item = m_Base_P2P_Apis.get(i);
			if (item.base_did.equals(did)) {
				wqm = item;
				break;
			}
		}

		String newDid = did + base_p2P_api_data.did_End;
		for (int i = 0; i < m_Base_P2P_Apis.size(); i++) {
			Base_P2P_Api base_p2P_api = m_Base_P2P_Apis.get(i);
			if (base_p2P_api.base_did.equals(newDid)) {
				if (wqm != null) {
					base_p2P_api.setBaseP2PApiSave(wqm);
					Dy_P2P_Api dy_p2p = (Dy_P2P_Api) base_p2P_api;
					dy_p2p.setCn((byte) 6);
				}
				return base_p2P_api;
			}
		}
		Base_P2P_Api base_p2P_api = new Dy_P2P_Api(newDid, m_Handler, base_p2P_api_data);
		base_p2P_api.setContext(context);
		base_p2P_api.frameBufferSize = frameSize * 1024;
		m_Base_P2P_Apis.add(base_p2P_api);

		if (wqm != null) {
			base_p2P_api.setBaseP2PApiSave(wqm);
			Dy_P2P_Api dy_p2p = (Dy_P2P_Api) base_p2P_api;
			dy_p2p.setCn((byte) 6);
		}
		return base_p2P_api;
	}
	//方法参数解释：did：默认不拼接直接用did的P2pApi对象，Base_P2P_Api_Data：基础拼接信息
	public Base_P2P_Api QFTTinitP2PApi(String did, Base_P2P_Api_Data base_p2P_api_data) {
		//这里多查询一次，判定需不需要设置默认cn
		Base_P2P_Api wqm = null;
		// Same lookup and linking as QFinitP2PApi; the only difference is that the linked session
		// gets cn value 7.
		for (int i = 0; i < m_Base_P2P_Apis.size(); i++) {
			Base_P2P_Api item = m_Base_P2P_Apis.get(i);
			if (item.base_did.equals(did)) {
				wqm = item;
				break;
			}
		}

		String newDid = did + base_p2P_api_data.did_End;
		for (int i = 0; i < m_Base_P2P_Apis.size(); i++) {
			Base_P2P_Api base_p2P_api = m_Base_P2P_Apis.get(i);
			if (base_p2P_api.base_did.equals(newDid)) {
				if (wqm != null) {
					base_p2P_api.setBaseP2PApiSave(wqm);
					Dy_P2P_Api dy_p2p = (Dy_P2P_Api) base_p2P_api;
					dy_p2p.setCn((byte) 7);
				}
				return base_p2P_api;
			}
		}
		Base_P2P_Api base_p2P_api = new Dy_P2P_Api(newDid, m_Handler, base_p2P_api_data);
		base_p2P_api.setContext(context);
		base_p2P_api.frameBufferSize = frameSize * 1024;
		m_Base_P2P_Apis.add(base_p2P_api);

		if (wqm != null) {
			base_p2P_api.setBaseP2PApiSave(wqm);
			Dy_P2P_Api dy_p2p = (Dy_P2P_Api) base_p2P_api;
			dy_p2p.setCn((byte) 7);
		}
		return base_p2P_api;
	}

	public Base_P2P_Api initP2PApi(String did, Base_P2P_Api_Data base_p2P_api_data)
	{
		// An existing session is returned as it is, so the base_p2P_api_data passed on a later
		// call for the same did is not applied to it.
		for (int i = 0; i < m_Base_P2P_Apis.size(); i++) {  //如果已创建
			Base_P2P_Api base_p2P_api = m_Base_P2P_Apis.get(i);
			if (base_p2P_api.base_did.equals(did)) {
				return base_p2P_api;
			}
		}
		Base_P2P_Api base_p2P_api = new Dy_P2P_Api(did, m_Handler, base_p2P_api_data);
		base_p2P_api.setContext(context);
		base_p2P_api.frameBufferSize = frameSize * 1024;
		m_Base_P2P_Apis.add(base_p2P_api);

		//判断是否为低功耗设备
		if (Base_P2P_Api_Data.isLowPowerCamera(did, base_p2P_api_data.DevType)) {
			// A new low-power device starts with status 1 in its UdpBean; the UDP receiver later
			// replaces it with 2 or 0 once three hosts have replied.
			UdpBean udpBean = new UdpBean(did);
			udpBean.setDid(did);
			udpBean.setUdpStuValue(1);
			mUdpBeans.add(udpBean);
		}
		return base_p2P_api;
	}

	public Base_P2P_Api initP2PApi(String did) {
		return initP2PApi(did, new Base_P2P_Api_Data());
	}

	/**
	 * Returns null for a null or empty did and for any did never registered; callers check for
	 * null, except reGetIFrame.
	 */
	public Base_P2P_Api getP2pApi(String did) {
		if (!TextUtils.isEmpty(did)) {
			for (int i = 0; i < m_Base_P2P_Apis.size(); i++) {
				Base_P2P_Api base_p2P_api = m_Base_P2P_Apis.get(i);
				if (base_p2P_api.base_did.equals(did)) {
					return base_p2P_api;
				}
			}
		}
		return null;
	}

	public UdpBean getUdpBean(String did) {
		if (!TextUtils.isEmpty(did)) {
			for (int i = 0; i < mUdpBeans.size(); i++) {
				UdpBean udpBean = mUdpBeans.get(i);
				if (udpBean.getDid().equals(did))
					return udpBean;
			}
		}
		return null;
	}

	/**
	 * Exactly three dash-separated parts means PPCS: "ABCD-123456-EFGH" gives 3 parts, so
	 * P2P_Type_PPCS; "ABCD123456" gives 1 and "A-B-C-D" gives 4, so both P2P_Type_TUTK. A null did
	 * throws NullPointerException.
	 */
	public int getP2PTypeByID(String did) {
		String[] strings = did.split("-");
		int i = strings.length;
		if (i == 3) {
			return P2P_Type_PPCS;
		} else {
			return P2P_Type_TUTK;
		}
	}


	public void setfps(String did, int model){
		Base_P2P_Api base_p2P_api =getP2pApi(did);
		if (base_p2P_api != null) {
			base_p2P_api.fps = model;
		}
	}

	public void setconnectmodel(String did, int model) {
		Base_P2P_Api base_p2P_api = getP2pApi(did);
		if (base_p2P_api != null) {
			base_p2P_api.setModel(model);
		}
	}

	/**
	 * 设置设备类型
	 *
	 * @param did
	 * @param type
	 */
	public void setDeviceType(String did, int type) {
		Base_P2P_Api base_p2P_api = getP2pApi(did);
		if (base_p2P_api != null) {
			base_p2P_api.setDeviceType(type);
		}
	}

	/**
	 * 连接设备
	 *
	 * @param did
	 * @param pw
	 */
	public void connect(final String did, final String pw) {
		// The password is stored on the session before baseConnect; for a did without a session
		// the call only logs and returns.
		Base_P2P_Api base_p2P_api = getP2pApi(did);
		if (base_p2P_api == null) {
			LogUtil.getInstance().d("Please initP2PApi first");
			return;
		}
		LogUtil.getInstance().d("----baseConnect");
		base_p2P_api.pw = pw;
		base_p2P_api.baseConnect();
	}



	/**
	 * 连接设备
	 *
	 * @param base_p2P_api
	 */
	public static int connect(Base_P2P_Api base_p2P_api) {
		// A session that is already connected is not contacted again and DEV_CONNECTED (2) is
		// returned; otherwise the native connect result is returned as it is.
		int connect = 0;
		if (base_p2P_api.getConnectStatus() != DEV_CONNECTED) {
			base_p2P_api.curConnectValue = 1;
			LogUtil.getInstance().d("----子 connect");
			connect = base_p2P_api.connect(base_p2P_api.base_did, base_p2P_api.model);
		} else {
			connect = DEV_CONNECTED;
		}
		return connect;
	}

	/**
	 * 设备下线
	 *
	 * @param base_p2P_api
	 */
	public static void disConnect(Base_P2P_Api base_p2P_api) {
		// Acts only on a connected session; sessions in any other state are left untouched.
		if (base_p2P_api.getConnectStatus() == DEV_CONNECTED) {
			base_p2P_api.curConnectValue = 1;
			base_p2P_api.disConnect();
		}
	}

	/**
	 * 启动监听
	 *
	 * @param did
	 * @param listen 是否播放
	 * @param
	 */
	public void readVideo(String did, boolean listen, byte video, byte audio) {
		// Only Dy_P2P_Api sessions start streaming; the shared m_Handler goes with the call so the
		// session can post Action_Video and other results.
		Base_P2P_Api base_p2P_api = getP2pApi(did);
		if (base_p2P_api != null) {
			if (base_p2P_api instanceof Dy_P2P_Api) {
				base_p2P_api.startReadVideo(listen, m_Handler, video, audio);
			}
		}
	}

	/**
	 * 启动监听 Nvr的视频
	 *
	 * @param did
	 * @param listen 是否播放
	 */
	public void readNvrVideo(String did, boolean listen) {
		Base_P2P_Api base_p2P_api = getP2pApi(did);
		if (base_p2P_api != null) {
			if (base_p2P_api instanceof Dy_P2P_Api) {
				((Dy_P2P_Api) base_p2P_api).startReadNvrVideo(listen, this);
			}
		}
	}

	/**
	 *  停止 Nvr的视频取流
	 * @param did
	 * @param type
	 */
	public void stopNvrVideo(String did, int type) {
		Base_P2P_Api base_p2P_api = getP2pApi(did);
		if (base_p2P_api != null) {
			if (base_p2P_api instanceof Dy_P2P_Api) {
				((Dy_P2P_Api) base_p2P_api).stopNvrVideo(type);
			}
		}
	}

	/**
	 * 检测连接
	 *
	 * @param base_p2P_api
	 */
	public static int sessionCheck(Base_P2P_Api base_p2P_api) {
		int session = 0;
		session = base_p2P_api.sessionCheck();
		return session;
	}

	/**
	 * conncetBreak runs before the loop; then every session whose curConnectValue is not 3 is
	 * disconnected and reported with an all-zero Action_Connect response, so listeners get
	 * onConnect and then onCmdOut. Sessions stay registered, so the same ids can reconnect later.
	 */
	public void disConnAll() {
		if (m_Base_P2P_Apis != null) {
			Base_P2P_Api.conncetBreak();       //----中断连接
			LogUtil.getInstance().d("----base p2p 设备size:" + m_Base_P2P_Apis.size());
			for (int i = 0; i < m_Base_P2P_Apis.size(); i++) {
				Base_P2P_Api base_p2P_api = m_Base_P2P_Apis.get(i);
				if (base_p2P_api.curConnectValue != 3) {
					base_p2P_api.disConnect();
					// Low-power devices also have their keep-alive link stopped through
					// keepBaseconnetStop.
					if (Base_P2P_Api_Data.isLowPowerCamera(base_p2P_api.base_did, base_p2P_api.p2P_api_data.DevType)) {
						keepBaseconnetStop(base_p2P_api.base_did);         //----keep断开连接
					} else {
						LogUtil.getInstance().d("----不是keep设备");
					}
					P2p_Action_Response p2p_action_response = new P2p_Action_Response(Action_Connect, base_p2P_api.base_did, 0, 0, false, null, null);
					Message message = new Message();
					message.what = p2p_action_response.action_Type;
					message.obj = p2p_action_response;
					m_Handler.sendMessage(message);
				}
			}
			// Both UDP loops are stopped on a pool thread, so they may still run briefly after
			// this method returns.
			stopWeakupSearch();
			stopKeepWeakupSearch();
		}

	}

	public void setM_NetDetectInterFace(NetDetectInterFace m_NetDetectInterFace) {
		this.m_NetDetectInterFace = m_NetDetectInterFace;
	}

	public void setM_NetOKInterFace(NetOKInterFace m_NetOKInterFace) {
		this.m_NetOKInterFace = m_NetOKInterFace;
	}

	public void setmCheckDidOnlineInterFace(CheckDidOnlineInterFace checkDidOnlineInterFace) {
		this.mCheckDidOnlineInterFace = checkDidOnlineInterFace;
	}

	public String getVersionName() {
		return "1.1.4";
	}

	public int getVersionCode() {
		return 5;
	}

	//检测一个设备是否在线
	public void checkdidonline(String did) {
		// Connects synchronously on the calling thread, reports the connect result, then
		// disconnects and removes the session. If the did was already registered, its existing
		// session is reused and then removed from the registry as well.
		Base_P2P_Api_Data base_p2P_api_data = new Base_P2P_Api_Data();
		Base_P2P_Api base_p2P_api_sub = initP2PApi(did, base_p2P_api_data);
		if (base_p2P_api_sub != null) {
			LogUtil.getInstance().d("----checkdidonline connect");
			int status = 3;
			status = connect(base_p2P_api_sub);
			if (mCheckDidOnlineInterFace != null) {
				mCheckDidOnlineInterFace.onCheckDidOnlineState(status);
			}
			base_p2P_api_sub.disConnect();
			removeApi(did);
		}
	}

	/**
	 * 删除Api
	 *
	 * @param did
	 */
	public void removeApi(String did) {
		// Removes the first session with a matching id; the EchoCancel calls are static, so they
		// release the process-wide echo-cancel state whichever device is removed.
		if (m_Base_P2P_Apis != null) {
			for (int i = 0; i < m_Base_P2P_Apis.size(); i++) {
				Base_P2P_Api base_p2P_api = m_Base_P2P_Apis.get(i);
				String s = base_p2P_api.base_did;
				if (s != null) {
					if (s.equals(did)) {
						m_Base_P2P_Apis.remove(base_p2P_api);
						EchoCancel.clearRecorder();
						EchoCancel.destroyFarNS();
						EchoCancel.destroy();
						LogUtil.getInstance().d("----移除该api，EchoCancel 释放操作，did:" + s);
						break;
					}
				}
			}
		}

		//移除低功耗设备的唤醒记录
		if (mUdpBeans != null && mUdpBeans.size() > 0) {
			for (int i = 0; i < mUdpBeans.size(); i++) {
				UdpBean udpBean = mUdpBeans.get(i);
				String s = udpBean.getDid();
				if (s != null && s.equals(did)) {
					mUdpBeans.remove(udpBean);
				}
			}
		}
		// With no low-power device left there is nothing to wake, so the sender and its socket are
		// shut down.
		if (mUdpBeans == null || mUdpBeans.size() == 0) {
			stopWeakupSearch();
		}
	}


	/**
	 * 反初始化api接口，释放相关资源
	 */
	public void unInitAll() {
		// Each session stops its session check before disconnecting; both lists are then cleared,
		// and the native library is deinitialised even when the registry was already empty.
		if (m_Base_P2P_Apis != null && m_Base_P2P_Apis.size() > 0) {
			Base_P2P_Api.conncetBreak();
			for (int i = 0; i < m_Base_P2P_Apis.size(); i++) {
				Base_P2P_Api base_p2P_api = m_Base_P2P_Apis.get(i);
				Log.i("aaaa", "base_p2P_api:" + base_p2P_api.base_did);
				base_p2P_api.stopCheckSession();
				base_p2P_api.disConnect();
			}
			stopWeakupSearch();
			stopKeepWeakupSearch();
			m_Base_P2P_Apis.clear();
			mUdpBeans.clear();
		}
		Base_P2P_Api.deinitP2P();
	}

	/**
	 * 手动注销时
	 */
	public void unInitAll2() {
		// Same teardown as unInitAll, but the P2P library stays initialised, so sessions can be
		// created again without a new getInstance.
		if (m_Base_P2P_Apis != null && m_Base_P2P_Apis.size() > 0) {
			Base_P2P_Api.conncetBreak();
			for (int i = 0; i < m_Base_P2P_Apis.size(); i++) {
				Base_P2P_Api base_p2P_api = m_Base_P2P_Apis.get(i);
				Log.i("aaaa", "base_p2P_api:" + base_p2P_api.base_did);
				base_p2P_api.stopCheckSession();
				base_p2P_api.disConnect();
			}
			stopWeakupSearch();
			stopKeepWeakupSearch();
			m_Base_P2P_Apis.clear();
			mUdpBeans.clear();
		}
	}


	/**
	 * 反初始化api接口，释放相关资源
	 */
	public void unInit(String did) {
		// Disconnects every session with this id but keeps them registered, so connect can use
		// them again without initP2PApi.
		if (m_Base_P2P_Apis != null) {
			for (int i = 0; i < m_Base_P2P_Apis.size(); i++) {
				Base_P2P_Api base_p2P_api = m_Base_P2P_Apis.get(i);
				if (base_p2P_api.base_did != null && base_p2P_api.base_did.equals(did)) {
					base_p2P_api.disConnect();
				}
			}
		}
	}

	/**
	 * 设备断开连接
	 *
	 * @param did
	 */
	public void disConnect(final String did) {
		LogUtil.getInstance().e("-----disConnect");

		Message message = new Message();

		Base_P2P_Api base_p2P_api = getP2pApi(did);
		if (base_p2P_api != null) {
			// Action_DisConnect is posted in every branch, including for an unknown did; m_Handler
			// has no case for it, so the callers set the state they show themselves.
			if (base_p2P_api.getConnectStatus() == DEV_DISCONNECT) {
				P2p_Action_Response p2p_action_response = new P2p_Action_Response(Action_DisConnect, base_p2P_api.base_did, 0, 0, false, null, null);
				message.what = p2p_action_response.action_Type;
				message.obj = p2p_action_response;
				m_Handler.sendMessage(message);
			} else {
				// Low-power devices are closed through their session handle, other devices through
				// the normal disconnect path.
				if (Base_P2P_Api_Data.isLowPowerCamera(did, base_p2P_api.p2P_api_data.DevType)) {
					base_p2P_api.disConnectBySession();
				} else {
					base_p2P_api.disConnect();
				}
				P2p_Action_Response p2p_action_response = new P2p_Action_Response(Action_DisConnect, base_p2P_api.base_did, 0, 0, false, null, null);
				message.what = p2p_action_response.action_Type;
				message.obj = p2p_action_response;
				m_Handler.sendMessage(message);
			}
			base_p2P_api.stopCheckSession();                  //---停止sessionCheck,设备取消活动状态
		}
		//发送要断开设备的消息
		else {
			P2p_Action_Response p2p_action_response = new P2p_Action_Response(Action_DisConnect, did, 0, 0, false, null, null);
			message.what = p2p_action_response.action_Type;
			message.obj = p2p_action_response;
			m_Handler.sendMessage(message);
		}
	}

	/**
	 * 低功耗设备主动断开，这里返回只分断开
	 * @param did
	 */
	public void keepDisConnect(final String did) {
		LogUtil.getInstance().e("-----keepDisConnect");

		Message message = new Message();

		Base_P2P_Api base_p2P_api = getP2pApi(did);
		if (base_p2P_api != null) {
			// Uses the low-power disconnect for any registered device, without checking the device
			// type.
			base_p2P_api.keepBaseDisConnect();
			P2p_Action_Response p2p_action_response = new P2p_Action_Response(Action_DisConnect, base_p2P_api.base_did, 0, 0, false, null, null);
			message.what = p2p_action_response.action_Type;
			message.obj = p2p_action_response;
			m_Handler.sendMessage(message);
			base_p2P_api.stopCheckSession();
		}
		//发送要断开设备的消息
		else {
			P2p_Action_Response p2p_action_response = new P2p_Action_Response(Action_DisConnect, did, 0, 0, false, null, null);
			message.what = p2p_action_response.action_Type;
			message.obj = p2p_action_response;
			m_Handler.sendMessage(message);
		}
	}

	/**
	 * 设备在线状态
	 *
	 * @param did
	 * @return
	 */
	public int getConnectStatus(String did) {
		// An unregistered did reads as DEV_DISCONNECT instead of raising an error.
		Base_P2P_Api base_p2P_api = getP2pApi(did);
		if (base_p2P_api == null) {
			return DEV_DISCONNECT;
		} else {
			return base_p2P_api.getConnectStatus();
		}

	}

	/**
	 * 设备类型
	 *
	 * @param did
	 * @return
	 */
	public int getDeviceType(String did) {
		Base_P2P_Api base_p2P_api = getP2pApi(did);
		if (base_p2P_api == null) {
			return 0;
		} else {
			return base_p2P_api.getDeviceType();
		}
	}


	/**
	 * 设置解码方式
	 *
	 * @param did
	 * @param isDecodeThread
	 */
	public void set_api_decode_type(String did, boolean isDecodeThread) {
		Base_P2P_Api base_p2P_api = getP2pApi(did);
		if (base_p2P_api != null) {
			base_p2P_api.set_api_decode_type(isDecodeThread);
		}
	}

	public void startRecode(String did, boolean isrecord, String filename, int width, int height)
	{
		Base_P2P_Api base_p2P_api = getP2pApi(did);
		if (base_p2P_api != null)
		{
			if (base_p2P_api instanceof Dy_P2P_Api)
			{
				try
				{
					// When live audio is not already on, recording switches audio itself so that
					// it follows isrecord; for example startRecode(true) with isplaying false
					// calls listen(true), and a later startRecode(false) calls listen(false).
					if (!isplaying)
					{
						((Dy_P2P_Api) base_p2P_api).listen(isrecord);
					}
					// Kept so that listen() leaves audio running while a recording is active;
					// listen(did, false) during recording therefore changes only isplaying.
					this.isrecord = isrecord;
					((Dy_P2P_Api) base_p2P_api).recode(isrecord, filename, width, height);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 开始录像
	 *
	 * @param did
	 * @param isRecord
	 * @param localPath
	 * @param width
	 * @param high
	 */
	public void startPlayBackRecord(String did, boolean isRecord, String localPath, int width, int high) {
		Base_P2P_Api base_p2P_api = getP2pApi(did);
		if (base_p2P_api != null) {
			if (base_p2P_api instanceof Dy_P2P_Api) {
				try {
					((Dy_P2P_Api) base_p2P_api).recordPlayBack(isRecord, localPath, width, high);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * 回放查询
	 *
	 * @param did
	 * @param isplaying
	 * @param date
	 */
	public void readPlaybackVideo(String did, boolean isplaying, int date) {
		Base_P2P_Api base_p2P_api = getP2pApi(did);
		if (base_p2P_api != null) {
			if (base_p2P_api instanceof Dy_P2P_Api) {
				((Dy_P2P_Api) base_p2P_api).startReadPlaybackVideo(isplaying, date);
			}
		}
	}

	/**
	 * 开始下载
	 *
	 * @param did
	 * @param isHex
	 * @param name
	 */
	public void startDownLoad(String did, boolean isHex, String name) {
		Base_P2P_Api base_p2P_api = getP2pApi(did);
		if (base_p2P_api != null) {
			if (base_p2P_api instanceof Dy_P2P_Api) {
				((Dy_P2P_Api) base_p2P_api).downloadFile(isHex, name);
			}
		}
	}

	/**
	 * 停止下载
	 *
	 * @param did
	 */
	public void stopDownLoad(String did) {
		Base_P2P_Api base_p2P_api = getP2pApi(did);
		if (base_p2P_api != null) {
			if (base_p2P_api instanceof Dy_P2P_Api) {
				((Dy_P2P_Api) base_p2P_api).stopDownLoad();
			}
		}
	}


	/**
	 * 发送命令
	 *
	 * @param cmdHead
	 * @return
	 */
	public boolean sendCmd(CMD_Head cmdHead) {
		if (cmdHead != null) {
			Base_P2P_Api base_p2P_api = getP2pApi(cmdHead.did);
			if (base_p2P_api != null) {
				return base_p2P_api.sendCmd(cmdHead);
			} else {
				LogUtil.getInstance().e("-----baseP2PApi is  null,return false");
				return false;
			}
		} else {
			LogUtil.getInstance().e("-----cmdHead is  null,return false");
			return false;
		}
	}

	public DeviceInfo getDevInfo(String did) {
		Base_P2P_Api base_p2P_api = getP2pApi(did);
		if (base_p2P_api != null) {
			if (base_p2P_api instanceof Dy_P2P_Api) {
				// Returns a freshly constructed DeviceInfo without setting any of its fields here;
				// getsessioninfo is the variant that fills them.
				return new DeviceInfo();
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * 反初始化SDK， 整个APP结束的时候调用
	 */
	public void unInitsdk() {
		// Deinitialises the native library and drops the singleton; the next getInstance builds a
		// new instance with empty registries and initialises PPCS again.
		Base_P2P_Api.deinitP2P();
		m_Instance = null;
	}

	/**
	 * 获取I帧
	 */
	public void reGetIFrame(String did) {
		// Unlike the other per-device calls there is no null check, so an empty or unregistered
		// did throws NullPointerException.
		getP2pApi(did).reGetIFrame();
	}

	/**
	 * 设置摄像机的Fps和码流值
	 *
	 * @param did
	 * @param Fps
	 * @param Bps
	 * @param value
	 */
	public void setCamFpsBps(String did, int Fps, int Bps, int value, int value2, int value3) {
		// Only Fps is forwarded, through the session's setFps; the other arguments do not reach
		// the session here.
		Base_P2P_Api base_p2P_api = getP2pApi(did);
		if (base_p2P_api != null) {
			if (base_p2P_api instanceof Dy_P2P_Api) {
				((Dy_P2P_Api) base_p2P_api).setFps(Fps);
			}
		}
	}

	public int getConnMode(String did) {
		Base_P2P_Api base_p2P_api = getP2pApi(did);
		if (base_p2P_api != null) {
			if (base_p2P_api instanceof Dy_P2P_Api) {
				return ((Dy_P2P_Api) base_p2P_api).getModel();
			}
		}
		return -1;
	}

	public DeviceInfo getsessioninfo(String did) {
		Base_P2P_Api base_p2P_api = getP2pApi(did);
		if (base_p2P_api == null) {
			return null;
		}
		if (base_p2P_api instanceof Dy_P2P_Api) {
			DeviceInfo info = new DeviceInfo();
			st_PPCS_Session st_tutk_session = ((Dy_P2P_Api) base_p2P_api).getSessionInfo();
			if (st_tutk_session != null) {
				info.remoteip = st_tutk_session.getRemoteIP();
				info.remoteport = st_tutk_session.getRemotePort();
				info.localip = st_tutk_session.getMyLocalIP();
				info.localport = st_tutk_session.getMyLocalPort();
				int indexOf = info.remoteip.lastIndexOf(".");
				int indexOf2 = info.localip.lastIndexOf(".");
				if (indexOf != -1 && indexOf2 != -1) {
					String substring = info.remoteip.substring(0, indexOf);
					String substring2 = info.localip.substring(0, indexOf2);
					boolean equals = substring.equals(substring2);
					if (equals) {
						info.mode = 2;
					} else {
						info.mode = st_tutk_session.getMode();
					}
				} else {
					info.mode = st_tutk_session.getMode();
				}
			}
			// checkResult is static on Dy_P2P_Api, so it reflects the last check of any
			// device, not necessarily this did.
			info.error = Dy_P2P_Api.checkResult;
			return info;
		} else {
			return null;
		}
	}

	/**
	 * 切换硬解码方式
	 *
	 * @param did
	 * @param value 1：硬解  2：软解  其他:主线程
	 * @return
	 */
	public boolean useHardWayDecode(String did, int value) {
		Base_P2P_Api base_p2P_api = getP2pApi(did);
		if (base_p2P_api == null) {
			return false;
		}
		// Any value other than 1 or 2, including 0 and negatives, selects decode way 0; the result
		// is false only when the did has no session.
		switch (value) {
			default:
				base_p2P_api.setDecodeWay(0);
				break;
			case 1:
				base_p2P_api.setDecodeWay(1);
				break;
			case 2:
				base_p2P_api.setDecodeWay(2);
				break;
		}
		return true;
	}

	/**
	 * 设置体感弹出框数据接口
	 *
	 * @param did
	 * @param realLive_info_interface
	 */
	public void setRealLiveInfoInterface(String did, RealLiveInfoInterface realLive_info_interface) {
		Base_P2P_Api base_p2P_api = getP2pApi(did);
		if (base_p2P_api != null) {
			if (base_p2P_api instanceof Dy_P2P_Api) {
				((Dy_P2P_Api) base_p2P_api).setRealLiveInfoInterface(realLive_info_interface);
			}
		}
	}

	/**
	 * 设置应用层需要拉取的视频流
	 *
	 * @param did
	 * @param streamType
	 */
	public void setVideoStreamType(String did, int streamType) {
		Base_P2P_Api base_p2P_api = getP2pApi(did);
		if (base_p2P_api != null) {
			base_p2P_api.setVideoStreamType(streamType);
		}
	}

	/**
	 * 开启播放
	 *
	 * @param did
	 * @param flag
	 */
	public void listen(String did, boolean flag) {

		// Nothing changes, not even isplaying, when the did has no Dy_P2P_Api session; otherwise
		// isplaying always follows flag while audio is switched only outside recording.
		Base_P2P_Api base_p2P_api = getP2pApi(did);
		if (base_p2P_api instanceof Dy_P2P_Api) {
			isplaying = flag;
			if (!isrecord) {
				((Dy_P2P_Api) base_p2P_api).listen(flag);
			}
		}
	}

	/**
	 * Plays the sound of a record played back, as listen does for live view.
	 */
	public void listenPlayBack(String did, boolean flag) {
		listen(did, flag);
	}

	/**
	 * Takes the password and stream sizes a device reported: the first two values are the main
	 * stream's width and height.
	 */
	public void setCamDevInfo(String did, String pw, int channel, int width, int height, int subWidth, int subHeight) {
		Base_P2P_Api base_p2P_api = getP2pApi(did);
		if (base_p2P_api != null) {
			base_p2P_api.pw = pw;
			// Only the main-stream size is applied, and only when both values are positive: 0 x
			// 720 leaves the resolution as it was, while the password is stored in any case.
			if (width > 0 && height > 0) {
				base_p2P_api.setVideoWidthAndHeight(width, height);
			}
		}
	}

	/**
	 * 局域网搜索: the devices found come to onLanSearch (null when none answer).
	 */
	public void lanSerch2() {
		// Runs on the pool thread because the native search blocks while it waits for answers.
		ThreadPoolManager.getInstance().execute(() -> {
			List<String[]> found = new ArrayList<String[]>();
			PPCS_APIs.PPCS_LanSearch(found, 3000);
			ArrayList<LanSearchData> list = new ArrayList<LanSearchData>();
			for (String[] item : found) {
				// Each result array supplies two strings and a number parsed from its third entry;
				// a non-numeric third entry throws on the pool thread and no result message is
				// posted.
				list.add(new LanSearchData(item[0], item[1], Integer.parseInt(item[2])));
			}
			Message message = m_Handler.obtainMessage(Action_LanSearch, list.isEmpty() ? null : list);
			m_Handler.sendMessage(message);
		});
	}

	public void listenNvr(boolean flag) {
		try {
			if (flag) {
				// start to play
				if (!isStartPlayAudio) {
					// Waits for the previous player thread to finish, so its AudioTrack is stopped
					// and released before a new one is created.
					if (playNvrAudioThread != null) {
						playNvrAudioThread.join();
					}
					EchoCancel.initFarns(8000);
					int bufferSize = 640;
					// Playback is 8000 Hz mono 16-bit PCM, matching the format of the talk path.
					audioTrack = EchoCancel.createAudioTrack(8000, AudioFormat.CHANNEL_OUT_MONO,
							AudioFormat.ENCODING_PCM_16BIT, bufferSize);
					audioTrack.play();
					if (context != null) {
						EchoCancel.setplayertospeaker(context);
					}
					isStartPlayAudio = true;
					playNvrAudioThread = new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								while (isStartPlayAudio) {
									AudioData audioData = null;
									// The 100 ms poll timeout lets the loop see isStartPlayAudio
									// turn false within about 100 ms even when no frames arrive.
									audioData = audioQueue.poll(100, TimeUnit.MILLISECONDS);
									if (audioData != null) {
										// A-law carries one byte per sample and PCM needs two, so
										// the output buffer is twice the input: a 320-byte frame
										// becomes 640 bytes, 320 samples or 40 ms at 8 kHz.
										byte[] decode_frame = new byte[audioData.buffer.length * 2];
										byte[] _frame = new byte[audioData.buffer.length * 2];
										int lenn = MP4Util.decodeG711A(decode_frame, decode_frame.length,
												audioData.buffer, audioData.buffer.length);
										audioTrack.write(decode_frame, 0, decode_frame.length);
									}
								}
								audioTrack.stop();
								audioTrack.release();
								EchoCancel.destroyFarNS();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					playNvrAudioThread.start();
				}
			} else {
				// stop playing
				if (!flag) {
					// Stopping only clears the flag; the player thread releases the AudioTrack and
					// the far-end noise suppressor itself after its loop ends.
					audioCount = 0;
					isStartPlayAudio = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private AudioTrack audioTrack;
	private Thread playNvrAudioThread = null;
	private volatile boolean isStartPlayAudio = false;
	private int audioCount = 0;

	public void talkNvr(String did, boolean flag, int channel) {

		Base_P2P_Api base_p2P_api = getP2pApi(did);
		if (base_p2P_api instanceof Dy_P2P_Api) {
			// sessionValue is an instance field that the recording thread reads on every write, so
			// it follows the latest talkNvr call whose did has a Dy_P2P_Api session, including a
			// stop call.
			sessionValue = ((Dy_P2P_Api) base_p2P_api).getSessionValue();
		}
		try {
			if (flag) {
				if (!isNvrTalkStart) {
					if (audioRecordThread != null) {
						// Waits for the earlier recording thread so that its AudioRecord and
						// echo-cancel state are released before talkInit sets them up again.
						audioRecordThread.join();
					}
					// init
					talkInit();

					int bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO,
							AudioFormat.ENCODING_PCM_16BIT);        //----录音最小缓冲区大小
					audioRecord = EchoCancel.createAudioRecorder(8000, AudioFormat.CHANNEL_IN_MONO,
							AudioFormat.ENCODING_PCM_16BIT, bufferSize);
					audioRecord.startRecording();
					isNvrTalkStart = true;
					audioRecordThread = new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								// 640 bytes of 16-bit PCM is 320 samples, or 40 ms at 8 kHz; A-law
								// encoding halves it to 320 bytes.
								int audioFrameSize = 640;
								byte[] tempBuffer = new byte[audioFrameSize];
								byte[] encodeBuff = new byte[tempBuffer.length / 2];
								while (isNvrTalkStart) {
									int iRet = audioRecord.read(tempBuffer, 0, tempBuffer.length);
									// Only full frames are sent; a short or failed read is dropped
									// and the loop reads again.
									if (iRet == tempBuffer.length) {
										int len = MP4Util.encodeG711A(encodeBuff, encodeBuff.length, tempBuffer,
												tempBuffer.length);
										// 先压然后发送
										ByteBuffer buffer = ByteBuffer.allocate(16 + len);
										// The packet is a 16-byte little-endian header of four
										// ints (a constant first word, the payload length, 0, then
										// the adjusted channel) followed by the payload; with len
										// 320 and channel 2 the header is (…, 320, 0, 12289) and
										// the packet is 336 bytes.
										buffer.order(ByteOrder.LITTLE_ENDIAN);
										buffer.putInt(428216306);
										buffer.putInt(len);
										buffer.putInt(0);
										buffer.putInt(channel + 12287);       //----nvr语音通道号加上12287
										buffer.put(encodeBuff);
										buffer.position(0);
										int iZize = buffer.remaining();
										byte[] buff = new byte[iZize];
										buffer.get(buff);

										// The whole packet is written to channel 1 of the stored
										// session; the return value is only logged.
										int iResult = PPCS_APIs.PPCS_Write(sessionValue, (byte) 1, buff, iZize);
										LogUtil.getInstance().e("录音发送:" + iZize + ",发送如何:" + iResult);
									}
								}
								// Cleanup runs on this thread once isNvrTalkStart turns false, so
								// the stop call in talkNvr returns before the recorder is
								// released.
								audioRecord.stop();
								audioRecord.release();
								EchoCancel.clearRecorder();
								EchoCancel.destroy();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					audioRecordThread.start();
				}
			} else {
				// stop
				if (!flag) {
					// Only clears the flag; the recording thread stops, releases the AudioRecord
					// and tears down EchoCancel on its own.
					isNvrTalkStart = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private AudioRecord audioRecord = null;
	private Thread audioRecordThread = null;
	private volatile boolean isNvrTalkStart = false;
	private int sessionValue = -1;

	/**
	 * Sets up the echo canceller at 8000 Hz and applies config 1 only when init returns 0; on any
	 * other result recording still starts.
	 */
	private void talkInit() {
		int iResult = EchoCancel.init(context, "7147164e6bd33e935c80966624637859cf88c6fba705b20858d2ee054cb3de60857cb71446d72a6f6fdac35fec9328e7", null, 8000);
		if (iResult == 0) {
			EchoCancel.setConfig(
					1);
		}
	}

	/**
	 * 发送语音
	 *
	 * @param did
	 * @param flag
	 */
	public void speak(String did, boolean flag) {
		Base_P2P_Api base_p2P_api = getP2pApi(did);
		if (base_p2P_api != null) {
			if (base_p2P_api instanceof Dy_P2P_Api) {
				((Dy_P2P_Api) base_p2P_api).talk(flag);
			}
		}
	}

	public void setDownloadRecodeInterface(String did, DownloadRecodeInterface downloadRecodeInterface) {
		Base_P2P_Api base_p2P_api = getP2pApi(did);
		if (base_p2P_api instanceof Dy_P2P_Api) {
			((Dy_P2P_Api) base_p2P_api).setDownloadRecodeInterface(downloadRecodeInterface);
		}

	}

	/**
	 * 免配位状态反馈
	 *
	 * @param did
	 * @param p2PNotifyInterface
	 */
	public void setP2PNotifyInterface(String did, P2PNotifyInterface p2PNotifyInterface) {
		Base_P2P_Api base_p2P_api = getP2pApi(did);

		if (base_p2P_api instanceof Dy_P2P_Api) {
			((Dy_P2P_Api) base_p2P_api).setP2PNotifyInterface(p2PNotifyInterface);
		}
	}


	public void setPlayRecodeInterface(String did, PlayRecodeInterface playRecodeInterface) {
		Base_P2P_Api base_p2P_api = getP2pApi(did);

		if (base_p2P_api instanceof Dy_P2P_Api) {
			((Dy_P2P_Api) base_p2P_api).setPlayRecodeInterface(playRecodeInterface);
		}
	}


	/**
	 * -1 means no network status has been seen yet, so the first call to test only records a
	 * baseline.
	 */
	private int last_net_status = -1;

	/**
	 * 网络状态变化处理
	 */
	public void test(int net_status) {
		// The listener hears every change. Status 3 is the only value treated as no network: 1
		// then 3 disconnects everything, 3 then 3 does nothing more, and 3 then 1 or 1 then 2
		// calls onNetOK.
		Log.i("aaaa", "网络变化--上一次网络 = "+last_net_status+"----当前网络 = "+net_status);
		if(m_NetDetectInterFace != null){
			m_NetDetectInterFace.onNetChange(net_status);
		}
		if(last_net_status == -1){
			last_net_status = net_status;
			return;
		}
		if(last_net_status == 3 && net_status == 3){
			//上一次也没网络，不继续走了
		}else{
			if(net_status == 3){
				disConnAll();
				Log.i("aaaa", "--断开所有连接--没有网络");
			}else{
				//网络通了
				Log.i("aaaa", "--连接网络:"+net_status+"m_NetOKInterFace:"+m_NetOKInterFace);
				if(m_NetOKInterFace != null){
					m_NetOKInterFace.onNetOK();
				}
			}
		}
		last_net_status = net_status;
	}


	/**
	 * 云台控制
	 */
	public void controlPTZ(String did, int action, byte u8Value, byte i32Amd) {
		byte[] bytes = null;
		// Actions 0, 1, 2, 3 and 6 pass straight through as the first PTZ byte with the other
		// fixed fields; any other action sends nothing.
		switch (action) {
			case 0:
				bytes = SMsgAVIoctrlPtzCmd.parseContent((byte) 0, (byte) 8, (byte) 0, (byte) 0, (byte) 0, (byte) 0, u8Value, i32Amd);
				sendCmd(new CMD_Head(did, 4097, 4097, bytes));
				break;
			case 1:
				bytes = SMsgAVIoctrlPtzCmd.parseContent((byte) 1, (byte) 8, (byte) 0, (byte) 0, (byte) 0, (byte) 0, u8Value, i32Amd);
				sendCmd(new CMD_Head(did, 4097, 4097, bytes));
				break;
			case 2:
				bytes = SMsgAVIoctrlPtzCmd.parseContent((byte) 2, (byte) 8, (byte) 0, (byte) 0, (byte) 0, (byte) 0, u8Value, i32Amd);
				sendCmd(new CMD_Head(did, 4097, 4097, bytes));
				break;
			case 3:
				bytes = SMsgAVIoctrlPtzCmd.parseContent((byte) 3, (byte) 8, (byte) 0, (byte) 0, (byte) 0, (byte) 0, u8Value, i32Amd);
				sendCmd(new CMD_Head(did, 4097, 4097, bytes));
				break;
			case 6:
				bytes = SMsgAVIoctrlPtzCmd.parseContent((byte) 6, (byte) 8, (byte) 0, (byte) 0, (byte) 0, (byte) 0, u8Value, i32Amd);
				sendCmd(new CMD_Head(did, 4097, 4097, bytes));
				break;
		}
	}

	/**
	 * Same mapping as the four-argument overload, but without the i32Amd byte in the payload.
	 */
	public void controlPTZ(String did, int action, byte u8Value) {
		byte[] bytes = null;
		switch (action) {
			case 0:
				bytes = SMsgAVIoctrlPtzCmd.parseContent((byte) 0, (byte) 8, (byte) 0, (byte) 0, (byte) 0, (byte) 0, u8Value);
				sendCmd(new CMD_Head(did, 4097, 4097, bytes));
				break;
			case 1:
				bytes = SMsgAVIoctrlPtzCmd.parseContent((byte) 1, (byte) 8, (byte) 0, (byte) 0, (byte) 0, (byte) 0, u8Value);
				sendCmd(new CMD_Head(did, 4097, 4097, bytes));
				break;
			case 2:
				bytes = SMsgAVIoctrlPtzCmd.parseContent((byte) 2, (byte) 8, (byte) 0, (byte) 0, (byte) 0, (byte) 0, u8Value);
				sendCmd(new CMD_Head(did, 4097, 4097, bytes));
				break;
			case 3:
				bytes = SMsgAVIoctrlPtzCmd.parseContent((byte) 3, (byte) 8, (byte) 0, (byte) 0, (byte) 0, (byte) 0, u8Value);
				sendCmd(new CMD_Head(did, 4097, 4097, bytes));
				break;
			case 6:
				bytes = SMsgAVIoctrlPtzCmd.parseContent((byte) 6, (byte) 8, (byte) 0, (byte) 0, (byte) 0, (byte) 0, u8Value);
				sendCmd(new CMD_Head(did, 4097, 4097, bytes));
				break;
		}
	}

	/**
	 * Same payloads as the three-argument controlPTZ, but the CMD_Head also carries the NVR
	 * channel.
	 */
	public void controlNvrPTZ(String did, int action, byte u8Value, byte vchannel) {
		byte[] bytes = null;
		switch (action) {
			case 0:
				bytes = SMsgAVIoctrlPtzCmd.parseContent((byte) 0, (byte) 8, (byte) 0, (byte) 0, (byte) 0, (byte) 0, u8Value);
				sendCmd(new CMD_Head(did, 4097, 4097, bytes, vchannel));
				break;
			case 1:
				bytes = SMsgAVIoctrlPtzCmd.parseContent((byte) 1, (byte) 8, (byte) 0, (byte) 0, (byte) 0, (byte) 0, u8Value);
				sendCmd(new CMD_Head(did, 4097, 4097, bytes, vchannel));
				break;
			case 2:
				bytes = SMsgAVIoctrlPtzCmd.parseContent((byte) 2, (byte) 8, (byte) 0, (byte) 0, (byte) 0, (byte) 0, u8Value);
				sendCmd(new CMD_Head(did, 4097, 4097, bytes, vchannel));
				break;
			case 3:
				bytes = SMsgAVIoctrlPtzCmd.parseContent((byte) 3, (byte) 8, (byte) 0, (byte) 0, (byte) 0, (byte) 0, u8Value);
				sendCmd(new CMD_Head(did, 4097, 4097, bytes, vchannel));
				break;
			case 6:
				bytes = SMsgAVIoctrlPtzCmd.parseContent((byte) 6, (byte) 8, (byte) 0, (byte) 0, (byte) 0, (byte) 0, u8Value);
				sendCmd(new CMD_Head(did, 4097, 4097, bytes, vchannel));
				break;
		}
	}



	/**
	 * 唤醒设备
	 */
	public void wakeupSearch(String did){
		// The did only names the call: the sender and receiver run for all registered low-power
		// devices, and nothing starts when none are registered.
		if (mUdpBeans != null && mUdpBeans.size() > 0) {
			wakeupSearch();
			wakeudpReceviceSearch();
		}
	}

	/**
	 * 停止探测
	 * @param did
	 */
	public void wakeupSearchStop(String did) {
		if (mUdpBeans != null && mUdpBeans.size() > 0) {
			stopWeakupSearch();
		}
	}

	/**
	 * 低功耗设备断开连接
	 *
	 * @param did
	 */
	public void keepBaseconnetStop(String did) {
		Base_P2P_Api base_p2P_api = getP2pApi(did);
		if (base_p2P_api != null) {
			base_p2P_api.keepConnectStop();
		}
	}

	public void getp2pInfo() {
		if (m_Base_P2P_Apis != null) {
			if (m_Base_P2P_Apis.size() > 0) {
				for (Base_P2P_Api base_p2P_api : m_Base_P2P_Apis) {
					LogUtil.getInstance().d("---信息-did:" + base_p2P_api.base_did);
				}
			}
		}
	}


	private boolean isUdpReceive = false;
	private Thread weakUpReceveThread = null;

	/**
	 * 开启唤醒设备接收线程
	 */
	public void wakeudpReceviceSearch() {
		if (weakUpReceveThread != null && weakUpReceveThread.isAlive()) {            //----防止重复开启线程
			return;
		}
		// The flag must be set before the thread starts, or receiveUdpData would skip its loop and
		// return at once.
		isUdpReceive = true;
		weakUpReceveThread = new Thread(() -> {
			System.out.println("---udp 启动接收线程");
			receiveUdpData();
		});
		weakUpReceveThread.start();
	}

	/**
	 * 唤醒检测界面销毁时停止接收线程
	 */
	public void stopKeepWeakupSearch() {
		//给接收线程发送断开通知
		System.out.println("---udp 接收线程停止");
		// Runs on a pool thread; closing the socket makes a blocked receive in the receiver fail,
		// which ends its loop. The sender shares the same socket.
		ThreadPoolManager.getInstance().execute(() -> {
			isUdpReceive = false;
			weakUpReceveThread = null;
			if (udpSocket != null) {
				udpSocket.close();
			}
			udpSocket = null;
		});
	}


	/**
	 * 接收低功耗设备唤醒数据
	 */
	public void receiveUdpData() {
		// The same key encrypts the wake-up requests in wakeupSearch, so both ends must change
		// together.
		byte[] Key = "GHGHGGFBBGPYYTTW".getBytes();
		try {
			if (udpSocket == null) {
				udpSocket = new DatagramSocket(null);
				udpSocket.setReuseAddress(true);
				udpSocket.setBroadcast(true);
				// With the 8 s timeout, a quiet period makes receive throw; the outer catch then
				// ends the thread until wakeupSearch(did) starts it again. This timeout is set
				// only when the receiver creates the socket, not when the sender does.
				udpSocket.setSoTimeout(8 * 1000);
				udpSocket.bind(new InetSocketAddress(12305));
			}
			System.out.println("---udp isUdpReceive:" + isUdpReceive);
			while (isUdpReceive) {                           //----线程不断接收数据
				byte[] buffer = new byte[2048];
				DatagramPacket reciDpk = new DatagramPacket(buffer, buffer.length);
				udpSocket.receive(reciDpk);                  //----等待数据到来或超时
				byte[] data = reciDpk.getData();
				if (data.length > 0) {

					// Copies only the bytes actually received, because the packet buffer is always
					// 2048 bytes long.
					byte[] bytes1 = new byte[reciDpk.getLength()];
					System.arraycopy(data, 0, bytes1, 0, reciDpk.getLength());

					byte[] buffer2 = new byte[1024];
					// A null result means the reply could not be decrypted, and it is ignored.
					byte[] bytes = Util.iPN_StringDncs(Key, bytes1, buffer2, buffer2.length);

					if (bytes != null) {
						String s = new String(bytes, StandardCharsets.UTF_8);
						InetAddress address = reciDpk.getAddress();
						String hostAddress = address.getHostAddress();
						if (sUdpLog)
							LogUtil.getInstance().e("----解密UDP返回数据:" + s + ",地址:" + reciDpk.getAddress().getHostAddress());
						// The reply must hold at least two "name=value" fields joined by "&": the
						// first value is the did and the second an integer delay, as in
						// "X=DEV1&Y=120". Malformed fields, a non-numeric delay or an unknown did
						// skip the datagram.
						String[] split = s.split("&");
						if (split.length >= 2) {
							String[] didPair = split[0].split("=");
							String[] valuePair = split[1].split("=");
							if (didPair.length < 2 || valuePair.length < 2)
								continue;
							String did = didPair[1];
							String value = valuePair[1];
							int delay;
							try {
								delay = Integer.parseInt(value);
							} catch (NumberFormatException e) {
								continue;
							}
							//不是本APP使用的did
							Base_P2P_Api p2pApi = getP2pApi(did);
							if (p2pApi == null)
								continue;
							UdpBean udpBean = getUdpBean(did);
							// A delay from 0 to UDP_CHECK_TIME counts as a good reply from that
							// host: 190 gives true, while 191 and -1 give false.
							if (delay > UDP_CHECK_TIME || delay <= -1) {
								if (udpBean != null) {
									udpBean.getMap().put(hostAddress, false);
								}
							} else {
								if (udpBean != null) {
									udpBean.getMap().put(hostAddress, true);
								}
							}
							if (udpBean == null)
								continue;
							HashMap<String, Boolean> map = udpBean.getMap();
							// 3个地址都有返回后：只要有一个延迟在0~190之间即为在线，否则为离线
							if (map.keySet().size() >= 3) {
								// The map is keyed by the replying host, so three distinct hosts
								// must answer, and repeat replies from one host only overwrite its
								// entry. Any true value makes the status 2: {a=false, b=true,
								// c=false} ends at 2 whatever the iteration order, and only
								// all-false ends at 0.
								for (String key : map.keySet()) {
									if (map.get(key)) {  //为已得到
										udpBean.setUdpStuValue(2);
										break;  //这里为三个地址只要有一个得到udp就代表在线
									} else {
										udpBean.setUdpStuValue(0);  //----3个网段都没有返回
									}
								}
								//这里直接返回给界面显示信息吧
								updateAllStatueToView(udpBean.getDid(), udpBean.getUdpStuValue());
								// Clearing the map makes each status decision rest on a new set of
								// three replies.
								udpBean.getMap().clear();
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 刷新在线状态
	 *
	 * @param did
	 * @param value
	 */
	private void updateAllStatueToView(String did, int value) {
		// Ignored for a did without a UdpBean; otherwise the value becomes its status and goes out
		// as an Action_Connect response marked isUdpBack, so listeners get onConnect and onCmdOut.
		UdpBean udpBean = getUdpBean(did);
		if (udpBean != null) {
			Log.e("connectUdp", "udp:" + value);
			udpBean.setUdpStuValue(value);
			//根据udp返回刷新连接状态
			P2p_Action_Response p2p_action_response = new P2p_Action_Response(Action_Connect, did, value, 0, false, null, null);
			p2p_action_response.isUdpBack = true;
			Message message = m_Handler.obtainMessage();
			message.what = p2p_action_response.action_Type;
			message.obj = p2p_action_response;
			m_Handler.sendMessage(message);
		}
	}


	private boolean isWeakUpSearch = false;
	private Thread weakUpThread = null;
	/**
	 * One socket bound to port 12305 with address reuse serves both the sender and the receiver;
	 * whichever starts first creates it, and both stop methods close it.
	 */
	private DatagramSocket udpSocket;

	/**
	 * 开启低功耗设备唤醒功能，UDP 发送
	 */
	public void wakeupSearch() {
		// Returns early when the sender thread is still alive, so only one sending loop runs at a
		// time.
		if (mUdpBeans != null && mUdpBeans.size() > 0) {
			try {
				if (weakUpThread != null && weakUpThread.isAlive()) {
					return;
				}
				isWeakUpSearch = true;
				if (udpSocket == null) {
					udpSocket = new DatagramSocket(null);
					udpSocket.setReuseAddress(true);
					udpSocket.setBroadcast(true);
					udpSocket.bind(new InetSocketAddress(12305));
				}
				weakUpThread = new Thread(new Runnable() {
					@Override
					public void run() {
						while (isWeakUpSearch) {
							if (NetworkUtil.isNetworkOnline()) {
								for (int i = 0; i < mUdpBeans.size(); i++) {
									// Each round sends three datagrams per device, one to each
									// host at index 0 to 2, so both host arrays must hold at least
									// three entries; a failed send is only printed and the rest
									// continue.
									for (int k = 0; k < 3; k++) {
										try {
											//需要唤醒的设备
											byte[] str = ("DID=" + mUdpBeans.get(i).getDid() + "&").getBytes();

											byte[] data = Util.iPN_StringEncs(("GHGHGGFBBGPYYTTW").getBytes(), str, new byte[100], 100);

											InetAddress address = null;
											// Ids beginning with "KEEP" use the first host list
											// and all others the second.
											if (mUdpBeans.get(i).getDid().startsWith("KEEP")) {
												address = InetAddress.getByName(Conments.WEAKUP_HOSTS[k]);
											} else {
												address = InetAddress.getByName(Conments.WEAKUP_HOSTS_NEW[k]);
											}

											DatagramPacket outPacket = new DatagramPacket(data, data.length, address, 12305);
											udpSocket.send(outPacket);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							} else {
								// While the phone is offline, every low-power device is reported
								// with status 0 on each round instead of being contacted.
								if (mUdpBeans != null && mUdpBeans.size() > 0) {
									for (int i = 0; i < mUdpBeans.size(); i++) {
										updateAllStatueToView(mUdpBeans.get(i).getDid(), 0);
									}
								}
							}
							try {
								// The stop flag is checked only between rounds, so after
								// stopWeakupSearch the loop may sleep up to 10 s before it exits.
								Thread.sleep(10 * 1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				});
				weakUpThread.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 停止低功耗设备唤醒功能
	 */
	public void stopWeakupSearch() {
		// Runs asynchronously on the pool; closing the shared socket also stops the receiver
		// thread, not only the sender.
		ThreadPoolManager.getInstance().execute(() -> {
			isWeakUpSearch = false;
			weakUpThread = null;
			if (udpSocket != null) {
				udpSocket.close();
			}
			udpSocket = null;
		});
	}

	/**
	 * When true, every decrypted reply is logged together with the host it came from.
	 */
	public static boolean sUdpLog;

	public static final int UDP_CHECK_TIME = 190; //模拟的tutk在线状态，不大于此值为在线，大于此为离线
}
