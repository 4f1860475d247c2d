/*
 * Runs one camera or recorder session over the PPCS peer-to-peer API: connect and sessionCheck
 * open and classify a session, and background threads then move data over its numbered channels. A
 * writer thread takes CMD_Head items from cmdHeads and frames each with a 24-byte little-endian
 * header on channel 0, while reader threads on channels 0 and 5 unpack replies and notifications
 * for the handler or P2PNotifyInterface. Live frames come from channel cn, playback from channel 3
 * and downloads from channel 4; video goes to h264Queue, audio to dataQueue, and both go to
 * mp4Queue once recording has started. The listen and talk threads play incoming G.711A audio and
 * send microphone audio on channel 1, sharing voiceDetected and echoCounter for echo cancellation.
 * The threads share state through plain and volatile fields, and each loop keys off a flag such as
 * readVideoFlg, listenFlag or talkFlag, which disConnect clears.
 */
package com.ixrelor.ipcam.lib.control;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bean.Base_P2P_Api_Data;
import com.ixrelor.ipcam.lib.intface.DownloadRecodeInterface;
import com.ixrelor.ipcam.lib.intface.P2PNotifyInterface;
import com.ixrelor.ipcam.lib.intface.PlayRecodeInterface;
import com.ixrelor.ipcam.lib.intface.RealLiveInfoInterface;
import com.ixrelor.ipcam.lib.util.DataTransUtil;
import com.ixrelor.ipcam.lib.util.LogUtil;
import com.raltazo.echo.AACDecoderUtil;
import com.raltazo.echo.EchoCancel;
import com.raltazo.echo.RealTimeAacDecoder;
import com.lib.icare.mp4.FileTool;
import com.lib.icare.mp4.MP4Util;
import com.lib.icare.mp4.Mp4Info;
import com.p2p.pppp_api.AVFrameHead;
import com.p2p.pppp_api.AVIOCtrlHead;
import com.p2p.pppp_api.AVStreamIOHead;
import com.p2p.pppp_api.DownloadRecFileStreamHead;
import com.p2p.pppp_api.PPCS_APIs;
import com.p2p.pppp_api.st_PPCS_Session;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

public class Dy_P2P_Api extends Base_P2P_Api {
    /**
     * Session handle from PPCS_ConnectByServer; -1 means no open session. It is volatile because
     * the reader threads read it while connect and the disconnect methods rewrite it.
     */
    public volatile int sessionValue = -1;// session的值

    /**
     * One object is reused by every PPCS_Check call in getSessionInfo, sessionCheck and
     * keepSessionCheck to receive the session details.
     */
    private st_PPCS_Session ppcs_session = new st_PPCS_Session();
    /**
     * Result of the last PPCS_Check made by getSessionInfo. It is static, so all instances share
     * it.
     */
    public static int checkResult;//返回码

    //线程等
    private byte[] cmdBts = new byte[4 * 1024];//命令发送缓冲区
    /**
     * True while startReadVideo wants live frames. While it is false, the live reader idles and
     * resets its frame-order and keyframe state.
     */
    private boolean readVideo = false;//是否读取视频
    /**
     * The playback reader reads channel 3 only while this is set. Clearing it makes the reader
     * reset its codec detection and its wait for a start frame.
     */
    private boolean playbackFlag = false;//是否在读取回放视频
    /**
     * Keeps the listen thread's loop running. listen(false) and both disconnect methods clear it.
     */
    private boolean listenFlag = false;// 是否在监听声音
    /**
     * Keeps the talk thread's loop running. talk(false) and both disconnect methods clear it.
     */
    private boolean talkFlag = false;//是否在对讲

    private Thread readVideoDataThread = null;
    private Thread recodeThread = null;
    private Thread readVideoPlaybackThread = null;
    private Thread downloadThread = null;
    private Thread listenDataThread = null;
    private Thread talkThread = null;


    /**
     * Raw audio frames from the live and playback readers, consumed by the listen thread. The
     * capacity is 100, and offer returns false and drops the frame when the queue is full.
     */
    private ArrayBlockingQueue<byte[]> dataQueue = new ArrayBlockingQueue<byte[]>(100);
    /**
     * Items waiting for the MP4 encoder in recode's thread: type 0 is a video frame and type 1 is
     * PCM audio. It is bounded at 100, so offers to a full queue drop the item.
     */
    protected ArrayBlockingQueue<Mp4Info> mp4Queue = new ArrayBlockingQueue<Mp4Info>(100);

    /**
     * Set by the recorder thread once MP4Util.initMp4Encoder returns 1. The live reader feeds
     * mp4Queue only while this is set and mp4Started is true.
     */
    private boolean isInitMp4 = false;
    /**
     * Chooses whether played audio first passes through EchoCancel.farNS. listen sets it when
     * initFarns(8000) returns 0.
     */
    private boolean echoEnabled = true; // 是否对播放的声音做降噪处理


    /**
     * Link kind set by the session checks: 2 when the remote and local IPs share the same prefix
     * before the last dot, otherwise the PPCS mode, and -1 after a failed check.
     */
    private int model = -1;
    private boolean unusedFlag2 = false;
    /**
     * Set once the recorder thread exists, and keeps that thread's loop alive.
     */
    private boolean recodeFlg = false;
    /**
     * Becomes true on the first parameter-set frame after the encoder opens, so the MP4 starts on
     * a keyframe. Until then no video or audio is queued for recording.
     */
    private boolean mp4Started = false;
    /**
     * Recording state requested through recode. The recorder thread opens or closes the encoder to
     * match it.
     */
    private boolean isRecode = false;
    private String filePath = "";
    /**
     * Frame rate passed to MP4Util.mp4VEncode. FpsMonitorThread overwrites it every second, and
     * setFps sets it directly.
     */
    private int fps;
    /**
     * While true, the live reader throws frames away until a head arrives with the start-frame
     * flag.
     */
    boolean waitingStartFrame = true;
    /**
     * Lifetime flag of the live reader thread; false ends its loop. An end or target frame sets it
     * false, and so does either disconnect method.
     */
    private boolean readVideoFlg = false;
    /**
     * startReadVideo resets this to 0, and the live reader sets it to 1 the first time it goes
     * idle.
     */
    private int readState = 0;
    /**
     * Device frame counter of the last accepted video frame, with 0 meaning unknown. It is used to
     * drop stale frames and to detect gaps.
     */
    private int lastVideoFrameCount = 0;
    /**
     * Set when the playback reader is created. The reader exits only after this becomes false.
     */
    private boolean playbackRunning = false;
    /**
     * Latest values taken from the live stream head and passed to onUpdateFpsAndOnlines. A change
     * of shot triggers a report at once instead of waiting for the next second.
     */
    private int onlineNum = 0;
    private int pts = 0;
    private int shot = 0;
    private int lastShot = 0;
    private int lastFrameCount;

    /**
     * Frames and bytes the live reader has counted since the last FpsMonitorThread tick. The
     * monitor reads both and resets them to zero each second.
     */
    private volatile int frameCount = 0;
    private volatile int kpsCount = 0;
    /**
     * Started on the first I-frame when no monitor is running, and stopped when live reading
     * stops.
     */
    private FpsMonitorThread statsThread = null;
    /**
     * Reset to 0 when the live reader first sees the requested stream index.
     */
    private int streamIndex;
    private boolean liveFlag = false;
    private boolean unusedFlag = false;
    private String unusedText1 = null;
    private String unusedText2 = null;
    private FileTool fileTool = null;
    private int unusedCount = 0;

    /**
     * True once the talk thread is reading the microphone. The listen thread then plays audio in
     * 160-byte blocks through EchoCancel.capture, giving the canceller its far-end reference.
     */
    private boolean recordingAudio = false;
    /**
     * Set by the listen thread when it plays a far-end block that vad marks as voice; reset when
     * listening stops. While set, the talk thread runs its echo-cancel path.
     */
    private boolean voiceDetected = false;
    /**
     * Counts the 160-byte far-end voice blocks that have been played. The talk thread uses up two
     * of them for each 320-byte microphone block it passes to EchoCancel.process.
     */
    private int echoCounter = 0;
    /**
     * Microphone source opened by talk(true) and stopped and released by talk(false).
     */
    private AudioRecord audioRecord = null;
    private int writeCount = 0;
    // 读取实时视频的通道号
    public byte cn = 2;

    // 下载线程是否继续运行
    private boolean downLoadThreadRun = false;

    /**
     * Filled with zeros for keys 2 to 25 (24 entries) each time a FpsMonitorThread starts.
     */
    private Map<Integer, Integer> counters = new HashMap<>();

    private int FRAME_MIN_LEN = 50;
    /**
     * 100 * 1024 = 102400 bytes.
     */
    private static int FRAME_MAX_LEN = 100 * 1024;

    /**
     * Created and started on the first realTimeAacDecode call.
     */
    private RealTimeAacDecoder realTimeAacDecoder;
    private AACDecoderUtil aacDecoderUtil;

    private DownloadRecodeInterface downloadRecodeInterface;
    private PlayRecodeInterface playRecodeInterface;
    private RealLiveInfoInterface realLiveInfoInterface;
    private P2PNotifyInterface pNotifyInterface;
    /**
     * Non-null only while a recorder live view is shown. The live reader then also pushes each
     * audio frame into the manager's audioQueue.
     */
    private volatile IpCamManager nvrManager;


    /**
     * IDs containing T_T get no command threads of their own. Every other ID starts the command
     * writer and the channel 0 reader, and IDs containing EYES also start the channel 5 reader. A
     * T_T ID that also contains EYES gets only the channel 5 reader.
     */
    public Dy_P2P_Api(String did, Handler handler, Base_P2P_Api_Data base_p2P_api_data) {
        super(did, handler, base_p2P_api_data);
        if (!did.contains("T_T")) {
            mlWrite();
            openCommandRead();
        }
        if (base_did.contains("EYES"))
            openCommandReadEyes();

    }

    /**
     * Starts the thread that sends queued commands. It blocks on cmdHeads.take, writes each
     * command through cmdWriteMethod, and posts an action type 3 response. In that response the
     * error flag is set when the write result is negative, and connectState holds the raw result.
     * Any exception, including an interrupted take, is swallowed, and the outer loop goes back to
     * taking commands.
     */
    private void mlWrite() {
        cmdWriteThread = new Thread() {
            @Override
            public void run() {
                while (true) {
                    try {
                        while (true) {
                            CMD_Head cmdhead;
                            cmdhead = cmdHeads.take();

                            LogUtil.getInstance().e("设备:" + cmdhead.did + "发送命令TYPE:" + cmdhead.cmdparam);
                            if (cmdhead != null) {
                                int ret = cmdWriteMethod(cmdhead);//发送命令
                                if (handler != null) {
                                    // The sign of ret sets the failure flag, and the exact value
                                    // goes into connectState on the next line so the receiver can
                                    // see the PPCS error code.
                                    P2p_Action_Response p2p_Action_Response = new P2p_Action_Response(3, base_did, 0, cmdhead.cmdtype, ret < 0, (Ret_Cmd) null, (YUVData) null);
                                    p2p_Action_Response.connectState = ret;
                                    Message msg = handler.obtainMessage();
                                    msg.what = p2p_Action_Response.action_Type;
                                    msg.obj = p2p_Action_Response;
                                    handler.sendMessage(msg);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // 出错后重新开始取命令
                    }
                }
            }
        };
        cmdWriteThread.start();
    }


    //打开命令接收线程，接收设备发给app的命令
    private void openCommandRead() {
        // Starts at most one reader per instance: a new thread is created only when none exists or
        // the last one has died. The thread polls every 150 ms while curConnectValue is 2, reads a
        // 24-byte header from channel 0, checks the magic value, and then reads the body whose
        // length the header gives.
        if (cmdReadThread == null || !cmdReadThread.isAlive()) {
            // These arrays are allocated once and reused for every message the thread reads.
            final int[] len = new int[1];
            final byte[] data = new byte[frameBufferSize];
            AVIOCtrlHead avioCtrlHead = new AVIOCtrlHead();
            final int[] iArr2 = new int[1];
            cmdReadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            if (curConnectValue == 2) {
                                // Each round asks for exactly the 24-byte header that
                                // cmdWriteMethod writes. The timeout of -1 is passed through to
                                // PPCS_Read on every read here.
                                len[0] = 24;
                                int pppp_Read_Ret = PPCS_APIs.PPCS_Read(sessionValue, (byte) 0, data, len, -1);
                                if (pppp_Read_Ret == 0 && len[0] > 0) {
                                    ByteBuffer readHeadBuffer = ByteBuffer.wrap(data);
                                    readHeadBuffer.order(ByteOrder.LITTLE_ENDIAN);
                                    int nFlag = 0;
                                    int nEncryptionFlag = 0;
                                    readHeadBuffer.position(0);
                                    nFlag = readHeadBuffer.getInt();
                                    // Messages without the 0x76768888 magic are skipped, and the
                                    // rest of their bytes are not read here.
                                    if (nFlag == 0x76768888) {
                                        // The header ints come in order: magic, body length, then
                                        // the int at the spot where cmdWriteMethod writes the
                                        // command type. The body is read into data, over the
                                        // header, only when its length fits that buffer; otherwise
                                        // ret is -1 and nothing more is read.
                                        len[0] = readHeadBuffer.getInt();
                                        nEncryptionFlag = readHeadBuffer.getInt();
                                        int ret = (len[0] > 0 && len[0] <= data.length) ? PPCS_APIs.PPCS_Read(sessionValue, (byte) 0, data, len, -1) : -1;
                                        if (len[0] > 0 && ret == 0) {

                                            // Rebuilds the message as the third header int
                                            // followed by the body. For example, a 40-byte body
                                            // gives a 44-byte buffer: iArr2[0] gets the int and
                                            // body gets the 40 bytes.
                                            ByteBuffer innerByteBuf = ByteBuffer.allocate(len[0] + 4);
                                            innerByteBuf.order(ByteOrder.LITTLE_ENDIAN);
                                            innerByteBuf.putInt(nEncryptionFlag);
                                            innerByteBuf.put(data, 0, len[0]);
                                            innerByteBuf.position(0);
                                            innerByteBuf.order(ByteOrder.LITTLE_ENDIAN);
                                            innerByteBuf.position(0);
                                            iArr2[0] = innerByteBuf.getInt();
                                            int sz = innerByteBuf.capacity() - 4;
                                            byte[] body = new byte[sz];
                                            innerByteBuf.get(body);


                                            // Messages with an empty body, or that arrive while no
                                            // handler is set, are only logged.
                                            if (handler != null && sz > 0) {
                                                Log.i("aaaa", "---iArr2[0]:" + iArr2[0] + ",basedid:" + base_did);
                                                // 0xfffe messages are notifications, and they are
                                                // routed only when a notify listener is set. The
                                                // little-endian int at body offset 16 picks the
                                                // route: 0 goes to onP2PNotifyData with cmdID 0, and
                                                // any other value goes to the handler as action type
                                                // 4.
                                                if (iArr2[0] == 0xfffe) {
                                                    if (pNotifyInterface != null) {
                                                        int chnNo = DataTransUtil.byteArrayToInt_Little(body, 16);
                                                        if (chnNo == 0) {
                                                            pNotifyInterface.onP2PNotifyData(base_did, 0, 0, body);
                                                            Log.i("aaaa", "AVNotify type:0");
                                                        } else {
                                                            P2p_Action_Response p2p_Action_Response = new P2p_Action_Response(4, base_did, 0, 0, false, new Ret_Cmd(iArr2, body), null);
                                                            Message msg = new Message();
                                                            msg.what = p2p_Action_Response.action_Type;
                                                            msg.obj = p2p_Action_Response;
                                                            handler.sendMessage(msg);
                                                        }
                                                    }
                                                } else {
                                                    // Every other message goes to the handler as action
                                                    // type 4, with its type and body wrapped in a
                                                    // Ret_Cmd.
                                                    P2p_Action_Response p2p_Action_Response = new P2p_Action_Response(4, base_did, 0, 0, false, new Ret_Cmd(iArr2, body), null);
                                                    Message msg = new Message();
                                                    msg.what = p2p_Action_Response.action_Type;
                                                    msg.obj = p2p_Action_Response;
                                                    handler.sendMessage(msg);
                                                }
                                            } else {
                                                Log.i("aaaa", "--handle is null  or bArr2.length <=0," + sz);
                                            }
                                        }
                                    }
                                }
                            }
                            // The sleep also runs while disconnected and after a failed read, so
                            // the loop never spins without pausing.
                            Thread.sleep(150);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                }
            });
            cmdReadThread.start();
        }
    }


    /**
     * Handles headers and bodies the same way as openCommandRead, but on channel 5. Only 0xfffd
     * messages are passed on, to onP2PNotifyData with cmdID 1. Other messages, and all messages
     * while no handler or notify listener is set, are read and dropped.
     */
    private void openCommandReadEyes() {
        if (cmdReadEyesThread == null || !cmdReadEyesThread.isAlive()) {
            final int[] len = new int[1];
            final byte[] data = new byte[frameBufferSize];
            AVIOCtrlHead avioCtrlHead = new AVIOCtrlHead();
            final int[] iArr2 = new int[1];
            cmdReadEyesThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            if (curConnectValue == 2) {
                                len[0] = 24;
                                // 读取通道5上设备端发来的命令
                                int pppp_Read_Ret = PPCS_APIs.PPCS_Read(sessionValue, (byte) 5, data, len, -1);
                                if (pppp_Read_Ret == 0 && len[0] > 0) {
                                    ByteBuffer readHeadBuffer = ByteBuffer.wrap(data);
                                    // 设置字节序为小端序
                                    readHeadBuffer.order(ByteOrder.LITTLE_ENDIAN);
                                    int nFlag = 0;
                                    int nEncryptionFlag = 0;
                                    // 设置缓冲区的位置
                                    readHeadBuffer.position(0);
                                    // 从缓冲区头部读取4字节标志
                                    nFlag = readHeadBuffer.getInt();
                                    if (nFlag == 0x76768888) {
                                        len[0] = readHeadBuffer.getInt();
                                        nEncryptionFlag = readHeadBuffer.getInt();
                                        // The same length guard as on channel 0: a body that would
                                        // not fit data is not read.
                                        int ret = (len[0] > 0 && len[0] <= data.length) ? PPCS_APIs.PPCS_Read(sessionValue, (byte) 5, data, len, -1) : -1;
                                        if (len[0] > 0 && ret == 0) {
                                            ByteBuffer innerByteBuf = ByteBuffer.allocate(len[0] + 4);
                                            // 设置字节序为小端序
                                            innerByteBuf.order(ByteOrder.LITTLE_ENDIAN);
                                            // 将int放入新byte组中
                                            innerByteBuf.putInt(nEncryptionFlag);
                                            // 将后面的数据放到新byte组中
                                            innerByteBuf.put(data, 0, len[0]);
                                            innerByteBuf.position(0);
                                            innerByteBuf.order(ByteOrder.LITTLE_ENDIAN);
                                            innerByteBuf.position(0);
                                            iArr2[0] = innerByteBuf.getInt();
                                            int sz = innerByteBuf.capacity() - 4;
                                            byte[] body = new byte[sz];
                                            innerByteBuf.get(body);
                                            if (handler != null && sz > 0) {
                                                if (iArr2[0] == 0xfffd &&
                                                        pNotifyInterface != null) {

                                                    pNotifyInterface.onP2PNotifyData(base_did, 1, 0, body);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            Thread.sleep(150);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            cmdReadEyesThread.start();
        }
    }


    /**
     * 视频读取线程
     */
    @Override
    public void startReadVideo(boolean isShow, Handler mHandler, byte newChannel, byte newStreamIndex) {
        // With isShow true, stale audio and video are cleared and reading resumes. With false, the
        // reader waits for a new start frame, the stats thread is stopped and queued audio is
        // dropped. The reader thread is created once and survives false calls: it idles until
        // readVideo is set again.
        super.startReadVideo(isShow, mHandler, newChannel, newStreamIndex);
        readVideo = isShow;
        readState = 0;
        if (readVideo) {
            if (dataQueue != null && dataQueue.size() > 0)
                dataQueue.clear();
            if (h264Queue != null && h264Queue.size() > 0)
                h264Queue.clear();
            Log.i("AAAA", "------PPCS hhhhhh----第一次看，创建读取视频的线程");
        } else {
            Log.i("AAAA", "------PPCS hhhhhh----读取视频停止");
            waitingStartFrame = true;
            if (statsThread != null) {
                try {
                    statsThread.stopRunning();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (dataQueue != null && dataQueue.size() > 0)
                dataQueue.clear();
            listenDataThread = null;
        }


        // readVideoFlg and the alive check allow one reader at a time. Both disconnect methods
        // clear readVideoFlg, so a call made after that thread has ended can start a new one.
        if (!readVideoFlg && (readVideoDataThread == null || !readVideoDataThread.isAlive())) {
            readVideoFlg = true;
            readVideoDataThread = new Thread() {

                @Override
                public void run() {
                    // Per-thread buffers: data holds one frame body and reFrameInfo holds the
                    // 32-byte stream head.
                    byte[] data = new byte[frameBufferSize];
                    byte[] reFrameInfo = new byte[32];
                    int[] size = new int[1];
                    AVStreamIOHead icmdHead = new AVStreamIOHead();
                    AVFrameHead avFrameHead = new AVFrameHead();
                    pts = 0;
                    byte[] sps_buf = new byte[20];
                    byte newStreamIndexSave = -1;
                    H264Data frameP2P = null;

                    while (readVideoFlg) {
                        if (readVideo) {
                            // Compares against the stream index captured when this thread was
                            // created, so only the thread's first pass resets streamIndex.
                            if (newStreamIndex != newStreamIndexSave) {//要显示的码流变了
                                streamIndex = 0;
                                newStreamIndexSave = newStreamIndex;
                            }

                            // An instance on a secondary channel reads through the session of its
                            // saved main connection, as getSessionValue shows.
                            sessionValue = getSessionValue();
                            if (sessionValue >= 0) {
                                size[0] = 32;
                                // Each frame starts with a 32-byte head on channel cn. A return of
                                // -3 is only logged, and the loop tries again at once.
                                int ret = PPCS_APIs.PPCS_Read(sessionValue, cn, reFrameInfo, size, -1);
                                if (ret != -3) {//不等于-3
                                    if (ret == 0 && !(size[0] < 32)) {
                                        icmdHead.setRealStreamHead(reFrameInfo);// 转成对象
                                        int avFrameSize = icmdHead.u32AVFrameLen;
                                        // After a start or restart, the stream is joined only at a
                                        // start frame. Earlier frames have their bodies read and
                                        // discarded so the next read lands on a head. Bodies of
                                        // zero bytes or of 1 MiB and over are not read, only
                                        // logged.
                                        if (waitingStartFrame) {
                                            if (icmdHead.u32AVFrameFlag == AVStreamIOHead.HI_P2P_START_FRAME_FLAG) {
                                                Log.i("aaaa", "-----开始帧");
                                                waitingStartFrame = false;
                                            } else {//不是开始帧，丢掉这一帧
                                                if (avFrameSize > 0 && avFrameSize < (1024 * 1024)) {
                                                    byte[] garbage = new byte[avFrameSize];
                                                    PPCS_APIs.PPCS_Read(sessionValue, cn, garbage, new int[]{avFrameSize}, -1);
                                                } else {
                                                    Log.i("aaaa", "PPCS_Read head AVFrameLen error len:" + avFrameSize);
                                                }
                                                continue;
                                            }
                                        }
                                        int frameFlag = icmdHead.u32AVFrameFlag;
                                        // Only the five known flags are handled. A head with any
                                        // other flag is passed over without reading its body.
                                        switch (frameFlag) {
                                            case AVStreamIOHead.HI_P2P_START_FRAME_FLAG:
                                            case AVStreamIOHead.HI_P2P_AUDIO_FRAME_FLAG:
                                            case AVStreamIOHead.HI_P2P_END_FRAME_FLAG:
                                            case AVStreamIOHead.HI_P2P_TARGET_FRAME_FLAG:
                                            case AVStreamIOHead.HI_P2P_VIDEO_FRAME_FLAG:

                                                avFrameSize = icmdHead.u32AVFrameLen;
                                                size[0] = avFrameSize;
                                                int mFrameCount = icmdHead.u32VideoFrameCount;
                                                // A negative length or one over frameBufferSize goes
                                                // to the else branch. There an oversized body is
                                                // drained in buffer-sized pieces, and a negative
                                                // length reads nothing.
                                                if ((avFrameSize >= 0 && avFrameSize <= frameBufferSize) && frameFlag > 0) {
                                                    switch (frameFlag) {
                                                        case AVStreamIOHead.HI_P2P_VIDEO_FRAME_FLAG:
                                                        case AVStreamIOHead.HI_P2P_START_FRAME_FLAG:
                                                            // getlockFrame hands out a pooled H264Data, and null
                                                            // means none is free. The body is then read into the
                                                            // scratch buffer and discarded so the next read
                                                            // still lands on a head.
                                                            frameP2P = getlockFrame();
                                                            if (frameP2P == null) {
                                                                Log.i("aaaaa", "----frame queue is full");
                                                                PPCS_APIs.PPCS_Read(sessionValue, cn, data, size, -1);
                                                                unLockFrame(frameP2P);
                                                            } else {
                                                                int nRet = PPCS_APIs.PPCS_Read(sessionValue, cn, data, size, -1);
                                                                if (nRet != 0 || size[0] <= 0) {
                                                                    Log.i("aaaaa", "-----read data error:");
                                                                    unLockFrame(frameP2P);
                                                                } else {
                                                                    frameP2P.createBuffer(size[0]);
                                                                    System.arraycopy(data, 0, frameP2P.bts, 0, size[0]);
                                                                    // Ordering check. It is skipped for the first frame
                                                                    // (counter 0) and for start-flag frames that begin
                                                                    // with a parameter set. codecid 3 is H.264, where
                                                                    // (bts[4] & 31) == 7 is an SPS after the 4-byte
                                                                    // start code; codecid 5 is H.265, where NAL types 32
                                                                    // to 34 are VPS, SPS and PPS. A counter below the
                                                                    // last one drops the frame, and exactly one above it
                                                                    // is accepted.
                                                                    if (lastVideoFrameCount != 0 && (icmdHead.u32AVFrameFlag != AVStreamIOHead.HI_P2P_START_FRAME_FLAG || (icmdHead.codecid == 3 && (frameP2P.bts[4] & 31) != 7) || (icmdHead.codecid == 5 && ((frameP2P.bts[4] >> 1) & 63) != 32 && ((frameP2P.bts[4] >> 1) & 63) != 33 && ((frameP2P.bts[4] >> 1) & 63) != 34))) {
                                                                        if (mFrameCount < lastVideoFrameCount) {
                                                                            Log.i("aaaaa", "----before frame curcnt:" + icmdHead.u32VideoFrameCount + ",lastcnt:" + lastVideoFrameCount);
                                                                            unLockFrame(frameP2P);
                                                                            continue;
                                                                        } else if (mFrameCount == lastVideoFrameCount + 1) {
                                                                            if (!waitingStartFrame) {
                                                                                lastVideoFrameCount = icmdHead.u32VideoFrameCount;
                                                                            }
                                                                        } else if ((icmdHead.codecid == 3 && (frameP2P.bts[4] & 31) != 7) || (icmdHead.codecid == 5 && ((frameP2P.bts[4] >> 1) & 63) != 32 && ((frameP2P.bts[4] >> 1) & 63) != 33 && ((frameP2P.bts[4] >> 1) & 63) != 34)) {
                                                                            Log.i("aaaaa", "----lost frame curcnt:" + icmdHead.u32VideoFrameCount + ",lastcnt:" + lastVideoFrameCount);
                                                                            if (!waitingStartFrame) {
                                                                                lastVideoFrameCount = icmdHead.u32VideoFrameCount;
                                                                            }
                                                                            unLockFrame(frameP2P);
                                                                            isIFrame_RealLive = false;
                                                                            continue;
                                                                        } else if (!waitingStartFrame) {
                                                                            lastVideoFrameCount = icmdHead.u32VideoFrameCount;
                                                                        }
                                                                    } else {
                                                                        lastVideoFrameCount = mFrameCount;
                                                                    }
                                                                    // Until a keyframe is seen, H.264 frames over 50
                                                                    // bytes are tested for a leading SPS, and H.265
                                                                    // frames are tested for u32VFrameType 1. Frames that
                                                                    // fail either test are returned to the pool.
                                                                    if (!isIFrame_RealLive) {
                                                                        if (icmdHead.codecid == 3) {
                                                                            if (size[0] > 50) {
                                                                                byte[] buf_frame = new byte[50];
                                                                                System.arraycopy(frameP2P.bts, 0, buf_frame, 0, 50);
                                                                                if ((buf_frame[4] & 31) == 7) {
                                                                                    LogUtil.getInstance().d("---时间,h264 I帧，did:" + base_did);
                                                                                    isIFrame_RealLive = true;
                                                                                } else {
                                                                                    unLockFrame(frameP2P);
                                                                                }
                                                                            } else {
                                                                                // Short H.264 frames of 50 bytes or less that hold a
                                                                                // parameter set are copied into sps_buf, at most its
                                                                                // 20 bytes, and logged.
                                                                                byte[] sps_buf_copy = new byte[size[0]];
                                                                                System.arraycopy(frameP2P.bts, 0, sps_buf_copy, 0, size[0]);

                                                                                if ((icmdHead.codecid == 3 && (frameP2P.bts[4] & 31) == 7) || (icmdHead.codecid == 5 && (((frameP2P.bts[4] >> 1) & 63) == 32 || ((frameP2P.bts[4] >> 1) & 63) == 33 || ((frameP2P.bts[4] >> 1) & 63) == 34))) {
                                                                                    Log.i("aaaa", "---110000000 tutk playback---error frame-----sps_buf len = " + size[0] + "---sps_buf = " + Arrays.toString(sps_buf_copy));
                                                                                    System.arraycopy(sps_buf_copy, 0, sps_buf, 0, Math.min(size[0], sps_buf.length));
                                                                                    int len = size[0];
                                                                                }
                                                                            }
                                                                        } else if (icmdHead.codecid == 5) {
                                                                            if (icmdHead.u32VFrameType == 1) {
                                                                                LogUtil.getInstance().d("---时间,h265 I帧，did:" + base_did);
                                                                                isIFrame_RealLive = true;
                                                                            } else {
                                                                                unLockFrame(frameP2P);
                                                                            }
                                                                        } else {
                                                                            unLockFrame(frameP2P);
                                                                        }
                                                                    }
                                                                    if (isIFrame_RealLive) {
                                                                        // While the encoder is open, recording starts on the
                                                                        // first parameter-set frame so the MP4 begins at a
                                                                        // keyframe, and onInitMp4Res(1) reports that it has
                                                                        // started.
                                                                        if (isInitMp4) {
                                                                            if (((icmdHead.codecid == 3 && (frameP2P.bts[4] & 31) == 7) ||
                                                                                    (icmdHead.codecid == 5 && (
                                                                                            (((frameP2P.bts[4] >> 1) & 63) == 32 ||
                                                                                                    ((frameP2P.bts[4] >> 1) & 63) == 33 ||
                                                                                                    ((frameP2P.bts[4] >> 1) & 63) == 34)))) && !mp4Started) {
                                                                                mp4Started = true;//可以开始保存
                                                                                if (realLiveInfoInterface != null) {
                                                                                    realLiveInfoInterface.onInitMp4Res(1);
                                                                                }
                                                                            }


                                                                            //视频存放保存队列中
                                                                            if (mp4Started) {
                                                                                // Copies exactly size[0] bytes of this frame; type 0
                                                                                // marks it as video for the recorder thread.
                                                                                Mp4Info mp4Info = new Mp4Info();
                                                                                byte[] vv = new byte[size[0]];
                                                                                int lenGG = size[0];
                                                                                System.arraycopy(frameP2P.bts, 0, vv, 0, lenGG);
                                                                                mp4Info.data = vv;
                                                                                mp4Info.type = 0;
                                                                                mp4Queue.offer(mp4Info);
                                                                            }
                                                                        }
                                                                        // Fills the frame head for the decoder: flag is 1
                                                                        // only for u32VFrameType 1, and the device PTS
                                                                        // becomes the timestamp.
                                                                        frameP2P.nDataSize = size[0];
                                                                        avFrameHead.setData(frameP2P.bts);
                                                                        avFrameHead.nCodecID = icmdHead.codecid;
                                                                        avFrameHead.nDataSize = size[0];
                                                                        avFrameHead.flag = (byte) (icmdHead.u32VFrameType == 1 ? 1 : 0);
                                                                        avFrameHead.nTimeStamp = icmdHead.u32AVFramePTS;
                                                                        frameP2P.avData.getData(avFrameHead);
                                                                        frameP2P.num = 1;
                                                                        frameP2P.avStreamIOHead = icmdHead;


                                                                        // If h264Queue is full, offer returns false and this
                                                                        // frame is not queued.
                                                                        h264Queue.offer(frameP2P);
                                                                        // A FpsMonitorThread is started on an I-frame, and
                                                                        // only when no monitor thread is alive.
                                                                        if (statsThread == null || !statsThread.isAlive()) {
                                                                            if (icmdHead.u32VFrameType == 1) {//如果是I帧，开启统计
                                                                                statsThread = new FpsMonitorThread();
                                                                                statsThread.start();
                                                                            }

                                                                        }

                                                                        onlineNum = icmdHead.onlineNum;// 设备端在线人数
                                                                        lastFrameCount = icmdHead.u32VideoFrameCount;//设备端发送的总帧数
                                                                        // pts follows only frames whose u32VFrameType is
                                                                        // nonzero.
                                                                        if (icmdHead.u32VFrameType != 0) {
                                                                            pts = icmdHead.u32AVFramePTS;// 视频时间戳
                                                                        }

                                                                        // szReserved[0] is reported as shot. When it
                                                                        // changes, a report goes out at once with fps 0
                                                                        // instead of waiting for the monitor's tick.
                                                                        shot = icmdHead.szReserved[0];

                                                                        frameCount++;
                                                                        // kpsCount sums bytes, and every report divides it
                                                                        // by 1024: for example, 262144 bytes in one second
                                                                        // is reported as 256.
                                                                        kpsCount += icmdHead.u32AVFrameLen;
                                                                        if (lastShot != shot) {
                                                                            if (realLiveInfoInterface != null) {
                                                                                realLiveInfoInterface.onUpdateFpsAndOnlines(0, onlineNum, kpsCount / 1024, pts, shot);
                                                                            }
                                                                            lastShot = shot;
                                                                        }
                                                                    } else {
                                                                        unLockFrame(frameP2P);
                                                                    }
                                                                }
                                                            }
                                                            break;
                                                        case AVStreamIOHead.HI_P2P_AUDIO_FRAME_FLAG:
                                                            // The audio body is copied once, and the same copy
                                                            // goes to dataQueue for listen and, during a
                                                            // recorder live view, to the manager's audioQueue.
                                                            PPCS_APIs.PPCS_Read(sessionValue, cn, data, size, -1);
                                                            int xx = size[0];
                                                            byte[] copyBuf = new byte[xx];
                                                            System.arraycopy(data, 0, copyBuf, 0, xx);
                                                            dataQueue.offer(copyBuf);
                                                            if (nvrManager != null) {
                                                                nvrManager.audioQueue.offer(new AudioData(copyBuf));
                                                            }
                                                            break;
                                                        default:
                                                            // 结束帧或目标帧：读掉数据后结束本线程
                                                            PPCS_APIs.PPCS_Read(sessionValue, cn, data, size, -1);
                                                            readVideoFlg = false;
                                                            return;
                                                    }

                                                } else {
                                                    // 帧超过缓冲区大小，分段读掉
                                                    size[0] = frameBufferSize;
                                                    // Drains the body one buffer at a time. For example,
                                                    // with a 100-byte buffer, a 250-byte frame is read
                                                    // as 100, 100 and 50 bytes, and the loop ends when
                                                    // avFrameSize falls to zero or below.
                                                    while (avFrameSize > 0) {
                                                        PPCS_APIs.PPCS_Read(sessionValue, cn, data, size, -1);
                                                        avFrameSize -= frameBufferSize;
                                                        size[0] = avFrameSize > frameBufferSize ? frameBufferSize : avFrameSize;
                                                    }
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    } else {
                                        // A failed or short head read waits 50 ms before trying
                                        // again.
                                        try {
                                            Thread.sleep(50);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }


                                } else {
                                    Log.i("aaaa", "---- 值 -3");
                                }
                            } else {
                                // With no session the reader goes idle and releases the frame it
                                // holds, and live reading resumes only when startReadVideo sets
                                // readVideo again.
                                waitingStartFrame = true;
                                readVideo = false;
                                unLockFrame(frameP2P);
                            }
                        } else {
                            // Idle state resets order tracking, the keyframe wait and sps_buf, so
                            // the next resume starts from a clean state.
                            if (readState == 0) {
                                readState = 1;
                            }
                            lastVideoFrameCount = 0;
                            isIFrame_RealLive = false;
                            sps_buf = new byte[20];
                            try {
                                Thread.sleep(50L);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }
            };
            readVideoDataThread.start();
        }
    }


    //=========================================向设备端发送命令================================///
    private int cmdWriteMethod(CMD_Head cmdhead) {
        // A command type of 0 or less is rejected with -1 before anything is written.
        int cmdType = cmdhead.cmdparam;
        if (cmdType <= 0) {
            return -1;
        }
        int writeRet;
        // The message is packed into the shared 4 KiB cmdBts, and the writer thread is the only
        // caller in this class. A body over 4072 bytes (4096 - 24) does not fit, and the put
        // throws.
        ByteBuffer cmdOutBf = ByteBuffer.wrap(cmdBts);
        cmdOutBf.order(ByteOrder.LITTLE_ENDIAN);
        //写数据
        cmdOutBf.position(0);
        // The header is six little-endian ints: magic 0x76768888, body length, command type,
        // channel, then two zeros. The command readers parse the same layout.
        cmdOutBf.putInt(0x76768888); //标志头
        cmdOutBf.putInt(cmdhead.cmdbuf.length);//数据体长度
        cmdOutBf.putInt(cmdType);
        cmdOutBf.putInt(cmdhead.vchannel);
        cmdOutBf.putInt(0);
        cmdOutBf.putInt(0);

        //数据内容
        if (cmdhead.cmdbuf.length > 0) {
            cmdOutBf.put(cmdhead.cmdbuf);
        }

        byte[] bytes = cmdOutBf.array();
        // Bytes sent are 24 plus the body, so an 8-byte body sends the first 32 bytes of cmdBts.
        int len = 24 + cmdhead.cmdbuf.length;
        LogUtil.getInstance().d("---写命令,session：" + sessionValue + ",did:" + base_did);
        writeRet = PPCS_APIs.PPCS_Write(sessionValue, (byte) 0, bytes, len);
        if (writeRet < 0) {
            LogUtil.getInstance().d("---写命令,失败，writeRet：" + writeRet + ",did:" + base_did);
        }
        return writeRet;
    }

    /**
     * 接收声音
     */
    public void listen(final boolean isListen) {
        // While IpCamManager.isplaying is set, stop requests return at once and listening goes on.
        try {
            if (IpCamManager.isplaying && !isListen) {
                return;
            }
            // Only a change of state does anything, so repeated calls with the same value have no
            // effect.
            if (listenFlag != isListen) {
                listenFlag = isListen;
                if (isListen) {
                    // Noise suppression is set up at 8 kHz each time listening starts. If that
                    // fails, echoEnabled keeps its previous value.
                    if (EchoCancel.initFarns(8000) == 0) {
                        echoEnabled = true;
                    }
                }
                if (listenFlag) {
                    // A thread is started only when none is alive, and the method returns right
                    // after starting it. If an old thread is still alive, control falls through to
                    // the reset below.
                    if (listenDataThread == null || !listenDataThread.isAlive()) {
                        listenDataThread = new Thread() {
                            @Override
                            public void run() {
                                // Opens base_AudioTrack if it is not already open; later calls
                                // leave the existing track in place.
                                linstena(8000, 0, 1);
                                // pcmOut holds 2560 bytes, room for G.711A input of up to 1280
                                // bytes, since each encoded byte decodes to two PCM bytes.
                                byte[] pcmOut = new byte[160 * 2 * 8];
                                byte[] respcm = new byte[160];
                                byte[] farens = new byte[160];
                                while (listenFlag) {

                                    byte[] data = dataQueue.poll();
                                    // IDs containing T_T_T also take audio from the saved main
                                    // connection's queue when their own queue is empty.
                                    if (data == null && base_did.contains("T_T_T")) {
                                        data = ((Dy_P2P_Api) baseP2PApiSave).dataQueue.poll();
                                    }


                                    if (data != null) {
                                        // returntype 0 passes the raw G.711A frame to
                                        // onRecvAudioData, and returntype 1 passes decoded PCM. In
                                        // both cases nothing is played or recorded.
                                        if (isreturnaudio && returntype == 0) {
                                            //原始数据回调
                                            if (realLiveInfoInterface != null) {
                                                realLiveInfoInterface.onRecvAudioData(data);
                                            }
                                        } else {
                                            int len = MP4Util.decodeG711A(pcmOut, data.length * 2, data, data.length);
                                            byte[] pcm = new byte[len];
                                            System.arraycopy(pcmOut, 0, pcm, 0, len);

                                            if (isreturnaudio && returntype == 1) {
                                                //pcm数据回调
                                                if (realLiveInfoInterface != null) {
                                                    realLiveInfoInterface.onRecvAudioData(pcm);
                                                }
                                            } else {

                                                // Audio is played only while IpCamManager.isplaying
                                                // is set; recording below does not depend on it.
                                                if (IpCamManager.isplaying) {
                                                    // During talk, PCM is played in 160-byte blocks (80
                                                    // samples, 10 ms at 8 kHz), and each block also goes
                                                    // to EchoCancel.capture as the far-end reference. A
                                                    // 160-byte G.711A frame decodes to 320 bytes and so
                                                    // makes two blocks; a remainder under 160 bytes is
                                                    // not played.
                                                    if (recordingAudio) {

                                                        int idx = 0;
                                                        while (len >= 160) {
                                                            int off = idx * 160;
                                                            System.arraycopy(pcm, off, farens, 0, 160);
                                                            // Blocks that vad marks as voice increase
                                                            // echoCounter and set voiceDetected, which the talk
                                                            // thread reads to choose full echo cancellation.
                                                            if (EchoCancel.vad(farens, 160) == 1) {
                                                                if (echoEnabled) {
                                                                    Log.i("bbbb", "---listen 0000");
                                                                    EchoCancel.farNS(farens, farens.length, respcm, 1);
                                                                    EchoCancel.capture(respcm, respcm.length);
                                                                    base_AudioTrack.write(respcm, 0, respcm.length);
                                                                    // The denoised block overwrites the original in pcm,
                                                                    // so recorded audio matches what was played.
                                                                    System.arraycopy(respcm, 0, pcm, off, respcm.length);
                                                                } else {
                                                                    Log.i("bbbb", "---listen 1111");
                                                                    EchoCancel.capture(farens, farens.length);
                                                                    base_AudioTrack.write(farens, 0, farens.length);
                                                                }
                                                                voiceDetected = true;
                                                                echoCounter++;
                                                            } else {
                                                                if (echoEnabled) {
                                                                    Log.i("bbbb", "---listen 2222");
                                                                    EchoCancel.farNS(farens, farens.length, respcm, 1);
                                                                    EchoCancel.capture(respcm, respcm.length);
                                                                    base_AudioTrack.write(respcm, 0, respcm.length);
                                                                    System.arraycopy(respcm, 0, pcm, off, respcm.length);
                                                                } else {
                                                                    base_AudioTrack.write(farens, 0, farens.length);
                                                                }
                                                            }
                                                            len -= 160;
                                                            idx++;
                                                        }
                                                    } else {
                                                        // When not talking, the whole frame is played in one
                                                        // write, denoised if echoEnabled, with no capture
                                                        // reference.
                                                        if (echoEnabled) {
                                                            byte[] respcmns = new byte[len];
                                                            EchoCancel.farNS(pcm, pcm.length, respcmns, 1);
                                                            base_AudioTrack.write(respcmns, 0, len);
                                                            System.arraycopy(respcmns, 0, pcm, 0, len);
                                                        } else {
                                                            base_AudioTrack.write(pcm, 0, len);
                                                        }

                                                    }
                                                }


                                                // Recorded audio is this PCM, denoised when it was
                                                // played with echoEnabled, and it is queued as type
                                                // 1 for the recorder thread.
                                                if (mp4Started) {
                                                    Mp4Info mp4Info = new Mp4Info();
                                                    mp4Info.data = Arrays.copyOfRange(pcm, 0, pcm.length);
                                                    mp4Info.type = 1;
                                                    mp4Queue.offer(mp4Info);
                                                    LogUtil.getInstance().d("-----监听，获取Mp4 info,mp4Info.data.size:" + mp4Info.data.length);
                                                }

                                            }
                                        }
                                    } else {
                                        // An empty queue waits 10 ms before polling again.
                                        try {
                                            Thread.sleep(10);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                // The noise suppressor set up when listening started is released
                                // when the loop ends.
                                if (echoEnabled) {
                                    Log.i("bbbb", "----destroyFarNS:" + EchoCancel.destroyFarNS());
                                }
                            }
                        };
                        listenDataThread.start();
                        return;
                    }
                }
                // Stop path: clears the far-end voice state and drops queued audio.
                voiceDetected = false;
                listenFlag = false;
                if (dataQueue != null && dataQueue.size() > 0)
                    dataQueue.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Live view of a recorder: the video as startReadVideo, the audio to manager.audioQueue, which
     * IpCamManager.listenNvr plays.
     */
    public void startReadNvrVideo(boolean isShow, IpCamManager manager) {
        // With isShow false the manager reference is cleared, so the live reader stops copying
        // audio to it; reading uses channel cn and stream index 0.
        nvrManager = isShow ? manager : null;
        startReadVideo(isShow, handler, cn, (byte) 0);
    }

    /**
     * Stops the recorder live view started by startReadNvrVideo; type is logged only.
     */
    public void stopNvrVideo(int type) {
        LogUtil.getInstance().d("---stopNvrVideo type:" + type + ",did:" + base_did);
        startReadNvrVideo(false, null);
    }

    /**
     * Records what is played back to localPath, through the same recorder as live view.
     */
    public void recordPlayBack(boolean isRecord, String localPath, int width, int height) {
        recode(isRecord, localPath, width, height);
    }

    public void setCn(byte newChannel) {
        this.cn = newChannel;
    }

    /**
     * The first call starts the recorder thread; later calls only update isRecode and filePath,
     * which the thread polls. width and height come from that first call, because the thread
     * captures them. The thread opens the encoder when recording is requested and then encodes
     * mp4Queue items in order. Clearing isRecode closes the encoder and resets both MP4 flags.
     */
    public void recode(final boolean isRecode, final String file, final int width, final int height) {
        this.isRecode = isRecode;
        this.filePath = file;
        Log.i("YYYY", "----isRecoding = " + mp4Started + "-----file = " + filePath + ",w:" + width + ",h:" + height);
        if (!recodeFlg && recodeThread == null) {
            recodeFlg = true;
            recodeThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (recodeFlg) {
                        if (!Dy_P2P_Api.this.isRecode) {//没有开始录像
                            // The encoder is closed only if it was opened or recording had
                            // started. The loop then sleeps 100 ms per round while recording is
                            // off.
                            if (mp4Started || isInitMp4) {
                                isInitMp4 = false;
                                try {
                                    Log.i("YYYY", "----closeMp4Encoder 000= ");
                                    MP4Util.closeMp4Encoder();
                                    Log.i("YYYY", "----closeMp4Encoder 111= ");
                                    mp4Started = false;


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (!mp4Started) {
                                if (Dy_P2P_Api.this.isRecode && !isInitMp4) {
                                    // nCodecID 3 selects H.264 (flag 0), and any other value asks
                                    // for H.265. Playback, for example, sets nCodecID to 5 when it
                                    // finds an H.265 keyframe.
                                    int is265 = nCodecID == 3 ? 0 : 1;
                                    Log.d("aaaa", "---is265：" + is265 + ",nCodecID:" + nCodecID);
                                    // initMp4Encoder returning 1 means success. Any other value
                                    // cancels the request and reports onInitMp4Res(0), so a new
                                    // recode(true) call is needed to try again.
                                    int res = MP4Util.initMp4Encoder(filePath, width, height, 8000, is265);
                                    if (res == 1) {
                                        isInitMp4 = true;
                                    } else {
                                        isInitMp4 = false;
                                        Dy_P2P_Api.this.isRecode = false;
                                        //回调说明开启mp4失败了
                                        if (realLiveInfoInterface != null) {
                                            realLiveInfoInterface.onInitMp4Res(0);
                                        }
                                    }
                                    // continue re-checks the state at once instead of sleeping.
                                    continue;
                                }

                                try {
                                    Thread.sleep(100);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (mp4Queue.size() > 0) {
                                Mp4Info mp4Info = mp4Queue.poll();
                                if (mp4Info != null) {
                                    byte[] data = mp4Info.data;
                                    int type = mp4Info.type;
                                    Log.d("aaaa", "---mp4AEncode,type：" + type + ",fps:" + fps);
                                    if (type == 0) {//对视频编码
                                        MP4Util.mp4VEncode(data, data.length, fps);
                                    } else if (type == 1) {//对音频编码，每次最多1024字节
                                        int len = data.length;
                                        int l = 0;
                                        Log.d("aaaa", "---mp4AEncode000：" + len);
                                        // Audio is encoded at most 1024 bytes per call: for
                                        // example, 2500 bytes go in as 1024, 1024 and 452.
                                        while (len > 1024) {
                                            MP4Util.mp4AEncode(Arrays.copyOfRange(data, l * 1024, l * 1024 + 1024), 1024, 8000);
                                            len -= 1024;
                                            l++;
                                        }
                                        Log.d("aaaa", "---mp4AEncode111：" + len + ",from:" + l * 1024 + ",to:" + (l * 1024 + len));
                                        if (len > 0) {
                                            MP4Util.mp4AEncode(Arrays.copyOfRange(data, l * 1024, l * 1024 + len), len, 8000);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            });
            recodeThread.start();
        }
    }


    //==============================初始化播放声音====================================/////////
    // 本次完成初始化：return true;已经初始化过：return false;
    private boolean linstena(int sampleRate, int channels, int bitRate) {
        // Creates an 8 kHz mono 16-bit track with a 640-byte buffer, starts it, and routes it to
        // the speaker unless IpCamManager.isheadflag is set. base_InitAudio is set only when the
        // track initialises, while true is returned whenever creation was attempted.
        if (!base_InitAudio) {
            base_AudioTrack = EchoCancel.createAudioTrack(8000, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, 640);
            Log.i("SYSEchoCancel", "base_AudioTrack:" + base_AudioTrack);
            if (base_AudioTrack != null && base_AudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                base_AudioTrack.play();
                if (!IpCamManager.isheadflag && mContext != null) {
                    EchoCancel.setplayertospeaker(mContext);
                }
                base_InitAudio = true;
            }
            return true;
        }
        return false;
    }


    @Override
    public void startReadPlaybackVideo(boolean isPlayBack, int position) {
        // Works like startReadVideo but for playback on channel 3. isPlayBack true clears the
        // queues, and the reader follows playbackFlag.
        super.startReadPlaybackVideo(isPlayBack, position);
        this.isPlayBack = isPlayBack;
        playbackFlag = isPlayBack;
        if (isPlayBack) {
            if (dataQueue != null && dataQueue.size() > 0)
                dataQueue.clear();
            if (h264Queue != null && h264Queue.size() > 0)
                h264Queue.clear();

        } else {
            listenDataThread = null;
        }

        // playbackRunning is set here, so later calls do not start a second playback reader.
        if (!playbackRunning && (readVideoPlaybackThread == null || readVideoPlaybackThread.isAlive())) {
            Log.i("AAAA", "1111 pppppp----第一次看，创建读取视频的线程---回放");
            playbackRunning = true;
            readVideoPlaybackThread = new Thread() {

                @Override
                public void run() {
                    byte[] data = new byte[frameBufferSize];
                    int[] size = new int[1];
                    AVStreamIOHead icmdHead = new AVStreamIOHead();
                    AVFrameHead avFrameHead = new AVFrameHead();
                    boolean isFirst = true;
                    // The session is fixed when the thread starts and is not read again inside the
                    // loop.
                    sessionValue = getSessionValue();
                    H264Data frameP2P = null;
                    int type = -1;
                    while (true) {
                        if (playbackRunning) {
                            if (playbackFlag) {
                                if (sessionValue >= 0) {
                                    // Playback heads are 16 bytes and are parsed by setData,
                                    // unlike the 32-byte live head.
                                    size[0] = 16;
                                    if (PPCS_APIs.PPCS_Read(sessionValue, (byte) 3, data, size, -1) == 0 && size[0] > 0) {// 开始读取视频
                                        int avFrameSize = 0;
                                        byte[] mSendbArrFrameType = data;
                                        icmdHead.setData(mSendbArrFrameType);
                                        // Until the first start or target frame, all other frames
                                        // are skipped. Their bodies are drained only when the
                                        // length is above zero and below frameBufferSize.
                                        if (isFirst) {
                                            if (icmdHead.u32AVFrameFlag != AVStreamIOHead.HI_P2P_START_FRAME_FLAG && icmdHead.u32AVFrameFlag != AVStreamIOHead.HI_P2P_TARGET_FRAME_FLAG) {
                                                avFrameSize = icmdHead.u32AVFrameLen;
                                                if ((avFrameSize > 0) && (avFrameSize < frameBufferSize)) {
                                                    mSendbArrFrameType = new byte[avFrameSize];
                                                    int[] i2 = new int[1];
                                                    i2[0] = avFrameSize;
                                                    PPCS_APIs.PPCS_Read(sessionValue, (byte) 3, mSendbArrFrameType, i2, -1);
                                                    Log.i("aaaa", "org first data:" + getStringData(Arrays.copyOfRange(mSendbArrFrameType, 0, 100)));
                                                }
                                                continue;
                                            } else {
                                                isFirst = false;
                                            }
                                        }

                                        int frameType = icmdHead.u32AVFrameFlag;
                                        switch (frameType) {
                                            case AVStreamIOHead.HI_P2P_START_FRAME_FLAG:
                                            case AVStreamIOHead.HI_P2P_AUDIO_FRAME_FLAG:
                                            case AVStreamIOHead.HI_P2P_END_FRAME_FLAG:
                                            case AVStreamIOHead.HI_P2P_TARGET_FRAME_FLAG:
                                            case AVStreamIOHead.HI_P2P_VIDEO_FRAME_FLAG:
                                                avFrameSize = icmdHead.u32AVFrameLen;
                                                size[0] = avFrameSize;
                                                if (avFrameSize >= 0 && avFrameSize <= frameBufferSize) {
                                                    switch (icmdHead.u32AVFrameFlag) {
                                                        case AVStreamIOHead.HI_P2P_VIDEO_FRAME_FLAG:
                                                        case AVStreamIOHead.HI_P2P_START_FRAME_FLAG:
                                                            // When the pool is exhausted, this frame is drained
                                                            // and the frame queue is emptied.
                                                            frameP2P = getlockFrame();
                                                            if (frameP2P == null) {
                                                                PPCS_APIs.PPCS_Read(sessionValue, (byte) 3, data, size, -1);
                                                                clearFrameQueue();
                                                            } else {
                                                                frameP2P.createBuffer(size[0]);
                                                                int nRet = PPCS_APIs.PPCS_Read(sessionValue, (byte) 3, frameP2P.bts, size, -1);
                                                                if (size[0] != avFrameSize) {
                                                                    Log.i("aaaa", "framesize:" + avFrameSize + "PPCS_Read size:" + size[0]);
                                                                }
                                                                if (nRet != 0 || size[0] <= 0) {
                                                                    unLockFrame(frameP2P);
                                                                    continue;
                                                                }
                                                                // The codec is taken from the first video frame over
                                                                // 50 bytes that begins with a parameter set: an SPS
                                                                // means H.264 (3), and NAL types 32 to 34 mean H.265
                                                                // (5). This also sets nCodecID for the recorder.
                                                                // Frames before that are returned to the pool.
                                                                if (type == -1 && size[0] > 50) {
                                                                    byte[] buf_frame = new byte[50];
                                                                    System.arraycopy(frameP2P.bts, 0, buf_frame, 0, 50);
                                                                    Log.i("aaaa", "----(var15[4] & 31):" + (buf_frame[4] & 31) + ",avStreamIOHead.codecid :" + icmdHead.codecid);
                                                                    if ((buf_frame[4] & 31) == 7) {
                                                                        type = 3;
                                                                        nCodecID = 3;
                                                                        Log.i("aaaa", "----回放，h264 I帧");
                                                                    } else if (((buf_frame[4] >> 1) & 63) == 32 || ((buf_frame[4] >> 1) & 63) == 33 || ((buf_frame[4] >> 1) & 63) == 34) {
                                                                        type = 5;
                                                                        nCodecID = 5;
                                                                        Log.i("aaaa", "----回放，h265 I帧");
                                                                    }
                                                                }
                                                                if (type != -1) {
                                                                    frameP2P.nDataSize = size[0];
                                                                    // Any other nCodecID is passed to the decoder as 3.
                                                                    if (nCodecID == 3 || nCodecID == 5) {
                                                                        avFrameHead.nCodecID = nCodecID;
                                                                    } else {
                                                                        avFrameHead.nCodecID = 3;
                                                                    }
                                                                    avFrameHead.nDataSize = size[0];
                                                                    avFrameHead.flag = 0;
                                                                    avFrameHead.nOnlineNum = 1;
                                                                    avFrameHead.nTimeStamp = icmdHead.u32AVFramePTS;
                                                                    frameP2P.avData.getData(avFrameHead);
                                                                    frameP2P.num = 1;
                                                                    frameP2P.avStreamIOHead = icmdHead;
                                                                    if (playbackFlag)
                                                                        h264Queue.offer(frameP2P);
                                                                    continue;
                                                                }
                                                                // 还没有收到I帧
                                                                unLockFrame(frameP2P);
                                                                continue;
                                                            }
                                                            break;
                                                        case AVStreamIOHead.HI_P2P_AUDIO_FRAME_FLAG:
                                                            // Playback audio is queued for listen only when it
                                                            // was read whole and playback is still on.
                                                            int nRet = PPCS_APIs.PPCS_Read(sessionValue, (byte) 3, data, size, -1);
                                                            if (nRet == 0 && size[0] > 0) {
                                                                byte[] vv = new byte[size[0]];
                                                                System.arraycopy(data, 0, vv, 0, size[0]);
                                                                if (playbackFlag) {
                                                                    dataQueue.offer(vv);
                                                                }
                                                            }
                                                            break;
                                                        // The end-of-recording frame calls onPlayRecodeEnd,
                                                        // and its body is then drained like any other
                                                        // skipped frame.
                                                        case AVStreamIOHead.HI_P2P_END_FRAME_FLAG:
                                                            if (playRecodeInterface != null) {
                                                                playRecodeInterface.onPlayRecodeEnd();
                                                            }
                                                            // 继续执行default，读掉这一帧
                                                        default:
                                                            PPCS_APIs.PPCS_Read(sessionValue, (byte) 3, data, size, -1);//把后面的帧数据读掉
                                                            break;
                                                    }
                                                }


                                                break;
                                            default:


                                                break;
                                        }
                                    } else {
                                        try {
                                            Thread.sleep(100);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }


                                } else {
                                    // With no session the held frame is released and dropped.
                                    if (frameP2P != null) {
                                        unLockFrame(frameP2P);
                                        frameP2P = null;
                                    }
                                }
                            } else {
                                // While paused, codec detection and the wait for a start frame are
                                // reset, so resuming starts over from a start frame and a fresh
                                // keyframe.
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                type = -1;
                                isFirst = true;
                            }
                        } else {
                            break;
                        }
                    }
                }
            };
            readVideoPlaybackThread.start();
        }
    }

    public void stopDownLoad() {
        // The download thread stops at its next loop test after this flag is cleared.
        this.downLoadThreadRun = false;
    }

    /**
     * Each call starts a new thread that reads a recording from channel 4 as packets, each with a
     * 12-byte head, until the last-packet flag, an error or stopDownLoad. onDownloadEnd gets 0 on
     * a normal end and 1 on any failure. fileName is written only when createFile is set and the
     * first packet (seq 0, sFileFlag bit 0, u32Flag 102) opens it. fileTool is a field, so
     * downloads running at once share it.
     */
    public void downloadFile(final boolean createFile, final String fileName) {
        downLoadThreadRun = true;
        this.downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int[] size = new int[1];

                byte[] headRecFile = new byte[12];
                while (downLoadThreadRun) {
                    // Downloads use this instance's own sessionValue, not getSessionValue.
                    if (sessionValue >= 0) {
                        size[0] = 12;
                        int ret = PPCS_APIs.PPCS_Read(sessionValue, (byte) 4,
                                headRecFile, size, -1);
                        // A failed or empty head read ends the download as a failure.
                        if (ret != 0 || size[0] <= 0) {
                            if (downloadRecodeInterface != null) {
                                downloadRecodeInterface.onDownloadEnd(1, fileName);
                            }
                            downLoadThreadRun = false;
                            continue;
                        }
                        DownloadRecFileStreamHead packetHead = new DownloadRecFileStreamHead(headRecFile);
                        if (packetHead.packetSeq == 0 && (packetHead.sFileFlag & 1) != 0 && packetHead.u32Flag == 102 && createFile) {
                            fileTool = new FileTool();
                            fileTool.init(fileName);
                        }
                        LogUtil.getInstance().e("read download packet size:" + packetHead.u32Size);
                        // A packet size outside 0 to frameBufferSize ends the download as a
                        // failure before any body is read.
                        if (packetHead.u32Size < 0 || packetHead.u32Size > frameBufferSize) {
                            if (downloadRecodeInterface != null) {
                                downloadRecodeInterface.onDownloadEnd(1, fileName);
                            }
                            downLoadThreadRun = false;
                            continue;
                        }
                        size[0] = packetHead.u32Size;
                        byte[] fileDatas = new byte[packetHead.u32Size];
                        ret = PPCS_APIs.PPCS_Read(sessionValue, (byte) 4,
                                fileDatas, size, -1);
                        if (ret != 0 || size[0] <= 0) {
                            if (downloadRecodeInterface != null) {
                                downloadRecodeInterface.onDownloadEnd(1, fileName);
                            }
                            downLoadThreadRun = false;
                            continue;
                        }
                        // onDownloading reports only bytes that were written to a file.
                        if (fileTool != null) {
                            fileTool.white(fileDatas);
                            if (downloadRecodeInterface != null) {
                                downloadRecodeInterface.onDownloading(size[0]);
                            }
                        }
                        // sFileFlag bit 1 marks the last packet: the file is closed and success is
                        // reported. A flag of 3 marks a recording that fits in one packet.
                        if ((packetHead.sFileFlag & 2) != 0) {
                            if (fileTool != null) {
                                fileTool.close();
                                fileTool = null;
                            }
                            if (downloadRecodeInterface != null) {
                                downloadRecodeInterface.onDownloadEnd(0, fileName);
                            }
                            downLoadThreadRun = false;
                        }
                    } else {
                        if (downloadRecodeInterface != null) {
                            downloadRecodeInterface.onDownloadEnd(1, fileName);
                        }
                        downLoadThreadRun = false;
                    }
                }
                // Closes any file left open after a stop or failure.
                if (fileTool != null) {
                    fileTool.close();
                    fileTool = null;
                }
            }
        });
        this.downloadThread.start();
    }


    /**
     * 写视频帧数据到通道
     */
    public void writeVideoFrame(byte[] frame, int flag) {
        // Sends with sequence number 0.
        writeVideoFrame(frame, flag, 0);
    }

    /**
     * The same with the frame's sequence number in the head.
     */
    public void writeVideoFrame(byte[] frame, int flag, int seq) {
        // The head is four little-endian ints: magic 0x19860FF1, frame length, seq and flag,
        // followed by the frame. For example, a 1000-byte frame is sent as 1016 bytes on channel
        // 1.
        ByteBuffer bf = ByteBuffer.allocate(16 + frame.length);
        bf.order(ByteOrder.LITTLE_ENDIAN);
        bf.putInt(0x19860FF1);
        bf.putInt(frame.length);
        bf.putInt(seq);
        bf.putInt(flag);
        bf.put(frame);
        bf.position(0);
        byte[] sbuf = new byte[bf.remaining()];
        bf.get(sbuf);
        //发送帧数据
        PPCS_APIs.PPCS_Write(sessionValue, (byte) 1, sbuf, sbuf.length);
    }


    /**
     * 检测实时视频的发送缓冲区
     */
    public int checkVideoWriteBuffer() {
        int[] writeSize = new int[1];
        // Only the write-size output for channel 1 is returned; the second output and the call's
        // result are not used.
        PPCS_APIs.PPCS_Check_Buffer(sessionValue, (byte) 1, writeSize, new int[1]);
        return writeSize[0];
    }

    /**
     * 对讲请求
     */
    public void talk(final boolean isTalk) {
        // talk(true) sets up echo cancellation and, when mContext is set, opens the microphone.
        // talk(false) stops and releases the recorder and tears down EchoCancel. The sending
        // thread is started only when none is alive.
        talkFlag = isTalk;
        if (isTalk) {
            try {
                if (mContext != null) {
                    talkInit();
                    // Minimum buffer size for 8 kHz mono 16-bit capture.
                    int minBufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                    //创建AudioRecord对象
                    audioRecord = EchoCancel.createAudioRecorder(8000, AudioFormat.CHANNEL_IN_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
                    if (audioRecord != null && audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                        audioRecord.startRecording();//开始录音
                    }
                } else {
                    LogUtil.getInstance().d("----mContext is null,please init EchoCancel");
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        } else {
            try {
                recordingAudio = false;
                if (audioRecord != null) {
                    audioRecord.stop();
                    audioRecord.release();
                    EchoCancel.clearRecorder();
                    EchoCancel.destroy();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (talkFlag) {
            if (talkThread == null || !talkThread.isAlive()) {
                talkThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // buffer holds 640 bytes of 16-bit PCM, which is 320 samples or 40 ms at 8
                        // kHz, and it encodes to 320 G.711A bytes.
                        byte[] buffer = new byte[640];
                        //一次构造待发送的帧数据：16字节头 + 320字节G711A
                        byte[] cc = new byte[320 + 16];
                        // dd is the 16-byte frame head: the audio-frame flag at offset 0, the
                        // payload length written at offset 4 before each send, and zeros after
                        // that.
                        byte[] dd = new byte[16];
                        byte[] dataType = intToLittleEndianBytes((int) AVStreamIOHead.HI_P2P_AUDIO_FRAME_FLAG);
                        System.arraycopy(dataType, 0, dd, 0, dataType.length);
                        byte[] buf = new byte[320];
                        byte[] dst = new byte[640];
                        while (talkFlag) {
                            try {
                                // Setting recordingAudio tells the listen thread to feed played
                                // audio into the echo canceller.
                                if (audioRecord != null) {  // 录制声音
                                    recordingAudio = true;
                                    int read = audioRecord.read(buffer, 0, 640);// pcm数据大小
                                    // A short read is dropped whole, and the next round reads
                                    // again.
                                    if (read == 640) {
                                        byte[] buf640 = new byte[320];
                                        byte[] echo640 = new byte[320];
                                        int idx = 0;
                                        int off;
                                        if (voiceDetected) {
                                            //把buffer分割成320字节的块进行回音消除
                                            while (read >= 320) {
                                                off = idx * 320;
                                                System.arraycopy(buffer, off, buf640, 0, 320);
                                                // Each 320-byte block (160 samples) goes through
                                                // EchoCancel.process only when at least two 160-byte
                                                // far-end voice blocks are counted, and it uses up
                                                // two. Otherwise plain noise suppression runs.
                                                if (echoCounter > 1) {
                                                    EchoCancel.process(buf640, 320, echo640);
                                                    echoCounter -= 2;
                                                } else {
                                                    EchoCancel.ns(buf640, 320, echo640, 1);
                                                }
                                                System.arraycopy(echo640, 0, dst, off, 320);
                                                read -= 320;
                                                idx++;
                                            }
                                        } else {
                                            System.arraycopy(buffer, 0, dst, 0, read);
                                        }
                                        // 640 PCM bytes are encoded into buf. A frame is sent only
                                        // when exactly 320 bytes come back, giving 336 bytes on
                                        // channel 1.
                                        int enc = MP4Util.encodeG711A(buf, 320, dst, 640);
                                        if (enc == 320) {
                                            byte[] lenBytes = intToLittleEndianBytes(enc);
                                            System.arraycopy(lenBytes, 0, dd, 4, lenBytes.length);
                                            System.arraycopy(dd, 0, cc, 0, 16);
                                            System.arraycopy(buf, 0, cc, 16, 320);
                                            PPCS_APIs.PPCS_Write(sessionValue, (byte) 1, cc, cc.length);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                talkThread.start();
                return;
            }
        }
        talkFlag = false;

    }

    private void talkInit() {
        // setConfig(1) is applied only when init at 8 kHz returns 0.
        if (EchoCancel.init(mContext, "7147164e6bd33e935c80966624637859cf88c6fba705b20858d2ee054cb3de60857cb71446d72a6f6fdac35fec9328e7", null, 8000) == 0) {
            EchoCancel.setConfig(1);
        }
    }


    /**
     * @return Session的值，附属通道取保存的主连接的值
     */
    public int getSessionValue() {
        // Follows baseP2PApiSave down to the instance that has none, and returns that instance's
        // sessionValue.
        if (baseP2PApiSave != null) {
            return ((Dy_P2P_Api) baseP2PApiSave).getSessionValue();
        } else {
            return sessionValue;
        }
    }

    private void notifyP2P(String did, int cmdID, int param, byte[] data) {
        pNotifyInterface.onP2PNotifyData(did, cmdID, param, data);
    }


    /**
     * Formats bytes as two-digit lowercase hex, each followed by a space: {0x0A, 0xFF} gives "0a
     * ff ". Null or empty input returns null.
     */
    public static String getStringData(byte[] data) {
        StringBuilder str = new StringBuilder("");

        if (data != null && data.length > 0) {
            for (int i = 0; i < data.length; ++i) {
                String hex = Integer.toHexString(0xFF & data[i]);
                if (hex.length() < 2) {
                    str.append(0);
                }
                str.append(hex);
                str.append(" ");
            }
            return str.toString();
        }
        return null;

    }

    /**
     * Opens a session with PPCS_ConnectByServer, passing a server string chosen by ID prefix with
     * a NUL appended. A low-power camera first drops any open session and returns 1 or -1. Other
     * devices return 0 on failure or sessionCheck's result, which is 2 when connected.
     */
    @Override
    public int connect(String local_ID, int mode) {
        Log.i("aaaa", "--连接connect,设备id:" + base_did);
        String allowPrefix = "EIHGFOBCKIIMGMJCEDHJFAEIGANHHENMHMFABMDDAKJJLHKDDHACDEPBGKLOIOLJAKNAKADOOJNJBMCLJGMC";
        if (base_did.startsWith("MATE") || base_did.startsWith("EYES") || base_did.startsWith("ZSYAS") || base_did.startsWith("KEEP") || base_did.startsWith("MNET")) {
            allowPrefix = "EEGDFHBLKGJIGEJCECHIFFEKHKNAHBNAHAFJBECFADJELOLDDPAKCHOEGCLGJPLDACMCKODGOGMNBHCCJDMH";
        }
        Log.i("aaaa", "---PPCS_Connect start:" + base_did);
        if (Base_P2P_Api_Data.isLowPowerCamera(base_did, p2P_api_data.DevType) && sessionValue >= 0) {
            disConnect();
        }
        Log.e("aaaa", "base_did:" + base_did + "connect mode:" + mode);
        sessionValue = PPCS_APIs.PPCS_ConnectByServer(base_did, (byte) mode, 0, allowPrefix + "\0");
        // A failed attempt waits 2 s before returning.
        if (sessionValue == -1) {//连接失败
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }

        Log.i("aaaa", "---PPCS_Connect end:" + base_did + "--ret:" + sessionValue);
        Log.e("aaaa", "进来这里...:" + p2P_api_data.DevType);

        if (Base_P2P_Api_Data.isLowPowerCamera(base_did, p2P_api_data.DevType)) {
            if (sessionValue >= 0) {
                return 1;
            }
            return -1;
        } else {
            // The command readers poll only while curConnectValue is 2.
            if (sessionValue < 0) {
                curConnectValue = 0;
            } else {
                curConnectValue = sessionCheck();
            }
            return curConnectValue;
        }
    }

    /**
     * 开始断开
     */
    @Override
    public void disConnect() {
        // Closes the session, sets sessionValue to -1, and clears the flags that stop the live
        // reader, listen and talk loops at their next test.
        if (sessionValue >= 0) {
            int ret = PPCS_APIs.PPCS_ForceClose(sessionValue);
            Log.i("aaaa", "----disConnect PPCS_Close end,session：" + sessionValue + ",close返回值：" + ret + ",did:" + base_did);
            sessionValue = -1;

        }
        this.curConnectValue = 0;//连接状态
        this.readVideoFlg = false;
        this.listenFlag = false;
        liveFlag = false;
        talkFlag = false;
    }

    @Override
    public void disConnectBySession() {//根据会话断开
        // Closes currSession if it is set, or else whatever getSession returns. Either way, both
        // handles and the loop flags are reset.
        if (currSession >= 0) {
            int ret = PPCS_APIs.PPCS_ForceClose(currSession);
            Log.i("aaaa", "----000 disConnectBySession PPCS_Close end,session：" + currSession + ",close返回值：" + ret + ",did:" + base_did);
        } else {
            currSession = getSession();
            if (currSession >= 0) {
                int ret = PPCS_APIs.PPCS_ForceClose(currSession);
                Log.i("aaaa", "----111 disConnectBySession PPCS_Close end,session：" + currSession + ",close返回值：" + ret + ",did:" + base_did);
            }
        }
        sessionValue = -1;//断开就应该将当前session的值设为-1
        currSession = -1;
        this.curConnectValue = 0;
        this.readVideoFlg = false;
        this.listenFlag = false;
        liveFlag = false;
        talkFlag = false;
    }

    public st_PPCS_Session getSessionInfo() {
        // Returns the shared ppcs_session, refreshed by this check, or null when the check returns
        // nonzero.
        checkResult = PPCS_APIs.PPCS_Check(sessionValue, ppcs_session);
        Log.i("jni", "dana==============getM_SInfo:" + checkResult + "=================");
        if (checkResult == 0 && ppcs_session != null) {
            return ppcs_session;
        } else {
            return null;
        }
    }

    //检测连接
    @Override
    public int sessionCheck() {
        // A successful check marks the link as connected (2) and sets model. A failed one
        // disconnects and returns 0.
        int ret = PPCS_APIs.PPCS_Check(sessionValue, ppcs_session);
        if (ret == 0 && ppcs_session != null) {
            this.curConnectValue = 2;
            String remoteIP = ppcs_session.getRemoteIP();
            String localIP = ppcs_session.getMyLocalIP();
            Log.i("jni", "PPCS_APIs.PPCS_Check:" + "\n" + "remoteIP:" + ppcs_session.getRemoteIP() + "\n" + "RemotePort:" +
                    ppcs_session.getRemotePort() + "\n" + "getMyLocalIP:" + "\n" +
                    "getMyLocalPort:" + ppcs_session.getMyLocalPort() +
                    "\n" + "getMyWanIP:" + ppcs_session.getMyWanIP() + "\n" + "getMyWanPort:" + ppcs_session.getMyWanPort() +
                    "\n" + "getMode:" + ppcs_session.getMode() + "\n" + "getConnectTime:" + ppcs_session.getConnectTime() + "\n" + "getCorD:" + ppcs_session.getCorD());

            // A local link is assumed when the remote and local IPs match up to their last dot:
            // a.b.c.5 and a.b.c.20 both give a.b.c.
            int remoteIndex = remoteIP.lastIndexOf(".");
            int localIndex = localIP.lastIndexOf(".");
            if (remoteIndex != -1 && localIndex != -1) {
                if (remoteIP.substring(0, remoteIndex).equals(localIP.substring(0, localIndex))) {
                    model = 2;  //局域网
                } else {
                    model = ppcs_session.getMode();
                }
            } else {
                model = ppcs_session.getMode();
            }

        } else {
            Log.i("jni", "------dana==============sessionCheck:" + ret + ",isnormalnet" + isnormalnet + "=================,did:" + base_did);
            this.curConnectValue = 0;
            // On connect attempts 3 to 6, a result of -13 or -12 sets the base class model to 94.
            // This instance's own model field is then set to -1 after disConnect.
            if (connectCount >= 3 && connectCount <= 6) {
                if (ret == -13 || ret == -12) {
                    super.model = 94;
                }
            }
            disConnect();
            this.model = -1;
        }
        return curConnectValue;
    }


    @Override
    public int keepSessionCheck() {
        // Same check and classification as sessionCheck, but curConnectValue is left unchanged on
        // success, and the method returns 1 or -1.
        int ret = PPCS_APIs.PPCS_Check(sessionValue, ppcs_session);
        if (ret == 0 && ppcs_session != null) {
            String remoteIP = ppcs_session.getRemoteIP();
            String localIP = ppcs_session.getMyLocalIP();
            int remoteIndex = remoteIP.lastIndexOf(".");
            int localIndex = localIP.lastIndexOf(".");
            if (remoteIndex != -1 && localIndex != -1) {
                if (remoteIP.substring(0, remoteIndex).equals(localIP.substring(0, localIndex))) {
                    model = 2;  //局域网
                } else {
                    model = ppcs_session.getMode();
                }
            } else {
                model = ppcs_session.getMode();
            }
            return 1;
        } else {
            Log.i("jni", "---dana==============KEEP sessionCheck:" + ret + ",isnormalnet" + isnormalnet + "=================");
            if (connectCount >= 3 && connectCount <= 6) {
                if (ret == -13 || ret == -12) {
                    super.model = 94;
                }
            }

            disConnect();
            this.model = -1;
            return -1;
        }
    }

    public void setRealLiveInfoInterface(RealLiveInfoInterface realLiveInfoInterface) {
        this.realLiveInfoInterface = realLiveInfoInterface;
    }

    public void setPlayRecodeInterface(PlayRecodeInterface playRecodeInterface) {
        this.playRecodeInterface = playRecodeInterface;
    }

    public void setDownloadRecodeInterface(DownloadRecodeInterface downloadRecodeInterface) {
        this.downloadRecodeInterface = downloadRecodeInterface;
    }

    public void setP2PNotifyInterface(P2PNotifyInterface pNotifyInterface) {
        this.pNotifyInterface = pNotifyInterface;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    @Override
    public int getSession() {
        return sessionValue;
    }

    @Override
    public int getModel() {
        return model;
    }

    // 每秒统计一次帧率和码率
    private class FpsMonitorThread extends Thread {
        private boolean running = true;
        private Object lock = new Object();

        public void stopRunning() {
            running = false;
        }

        @Override
        public void run() {
            super.run();
            initCounters();
            // Once a second, reports frameCount as fps and kpsCount/1024, then resets both to
            // zero. fps becomes 1 rather than 0 when no frames came, and 25 frames give fps 25.
            while (running) {
                try {
                    synchronized (lock) {
                        // Nothing in this class notifies lock, so the wait works as a 1 s pause
                        // that stopRunning does not shorten.
                        lock.wait(1000);
                    }
                } catch (Throwable e) {
                    // 等待被打断时照常进行下面的统计
                }
                try {
                    int tmp = frameCount;
                    if (realLiveInfoInterface != null) {
                        realLiveInfoInterface.onUpdateFpsAndOnlines(tmp, onlineNum, kpsCount / 1024, pts, shot);
                    }
                    if (tmp == 0) {
                        fps = 1;
                    } else {
                        fps = tmp;
                    }
                    frameCount = 0;
                    kpsCount = 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    private void initCounters() {
        // Keys 2 to 25, 24 entries in all, each set to zero.
        for (int i = 2; i < 26; i++) {
            counters.put(i, 0);
        }
    }


    private int findHead(byte[] bytes, int from, int to) {
        int nextPos = from;
        while (nextPos <= to && !isHead(bytes, nextPos)) {
            nextPos++;
        }
        if (nextPos == to) {
            return -1;
        } else {
            return nextPos;
        }
    }


    private boolean isHead(byte[] bytes, int from) {
        // True when bytes from and from+1 are 0xFF and 0xF1; from+1 must be inside the array.
        return bytes[from] == (byte) 0xff && bytes[from + 1] == (byte) 0xf1;
    }


    /**
     * Prints uppercase two-digit hex to standard output, each followed by a space: {0x0A} prints
     * "0A ".
     */
    public static void printHexString(byte[] b) {
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            System.out.print(hex.toUpperCase() + " ");
        }
        System.out.println("");
    }

    public void realTimeAacDecode() {
        // Creates and starts the decoder only once. aacDecodeStop releases it but keeps the
        // reference, so a later call here does not create a new decoder.
        if (realTimeAacDecoder == null) {
            realTimeAacDecoder = new RealTimeAacDecoder();
            realTimeAacDecoder.start();
        }
    }

    public void aacDecodeStop() {
        if (realTimeAacDecoder != null) {
            realTimeAacDecoder.release();
        }
    }

    /**
     * 把一个int类型分解成4个字节，低位在前，高位在后
     */
    private final byte[] intToLittleEndianBytes(int r) {
        // For example, 320 (0x140) gives 40 01 00 00.
        byte[] ret = new byte[4];
        ret[0] = (byte) (r);
        ret[1] = (byte) (r >>> 8);
        ret[2] = (byte) (r >>> 16);
        ret[3] = (byte) (r >>> 24);
        return ret;
    }


    /**
     * These callbacks have empty bodies here.
     */
    public void onLinkStatus(int channelNo) {

    }

    public void onLinkMessage(String message) {

    }

    public void onBufferLevel(int level) {

    }

    public void onFrameRate(int frameRate) {

    }

    public void onChannelChange(int channelNo) {

    }

}
