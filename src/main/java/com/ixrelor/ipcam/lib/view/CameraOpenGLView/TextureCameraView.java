/*
 * Decodes a camera's H.264 or H.265 stream with Android MediaCodec and shows the frames in a
 * TextureView. The surface callbacks store the SurfaceTexture, and onFrameChange then builds a
 * decoder on a Surface wrapping it, or flushes the existing decoder, and opens the gate checked by
 * sendRawBuf. Each frame runs sendRawBuf → setFramDaya → onFrame, which queues one input buffer
 * and drains at most one output buffer without blocking. The decoder either draws straight to the
 * Surface or hands copied bytes to RenderHelp. releaseNvrGl tears the session down when the
 * surface is destroyed, and stream and render state reach listeners through OpenGLCameraInfterface
 * and RenderVideoListener.
 */
package com.ixrelor.ipcam.lib.view.CameraOpenGLView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;

import com.ixrelor.ipcam.lib.control.Base_P2P_Api;
import com.ixrelor.ipcam.lib.control.FrameChangeInterface;
import com.ixrelor.ipcam.lib.control.H264Data;
import com.ixrelor.ipcam.lib.util.FileUtils;
import com.ixrelor.ipcam.lib.util.LogUtil;
import com.qianniao.libyuv.RenderHelp;

import java.nio.ByteBuffer;

public class TextureCameraView extends TextureView implements TextureView.SurfaceTextureListener, FrameChangeInterface {

    private Context mContext;
    /**
     * Changed only by setDecodeType, between "video/avc" and "video/hevc"; createMeadiaCodec reads
     * it when choosing and configuring a decoder.
     */
    private String MIME_TYPE = "video/avc";
    private SurfaceTexture mSurfaceTexture;
    /**
     * Built lazily in createMeadiaCodec over mSurfaceTexture and kept across decoder rebuilds by
     * releaseGl; only releaseNvrGl releases it.
     */
    private Surface mOutputSurface;

    /**
     * Holds the view's pixel size from onSurfaceTextureAvailable until onFrameChange overwrites it
     * with the stream size; the resize handler divides by it.
     */
    private int m_dataWidth = 0; // 视频 长 度 &宽 度 , 用 于 大 小 显 示 的 处 理
    private int m_dataHeight = 0;
    private int m_viewWidth = 0;
    private int m_viewHeight = 0;


    /**
     * Static, so one setting applies to every instance.
     */
    public static int sType; // 为 1 时把收到的帧数据写入文件
    /**
     * Used only by initView: 0 opens the frame gate at once, 1 or 2 close it, and other values
     * leave it as it was.
     */
    private int decodeWay = 0;
    private MediaCodec decoder;
    /**
     * Source of presentation timestamps: the nth queued input gets n × 30000 µs, so the frame's
     * own timestamp is not passed to the codec.
     */
    private int mCount = 1;
    /**
     * Gate for sendRawBuf; opened at the end of onFrameChange and closed during rebuilds and by
     * releaseNvrGl.
     */
    private boolean flg_mediacode_init_over = false;
    /**
     * Set by the first texture update and never cleared here, so snapShot returns null only before
     * anything has been drawn.
     */
    private boolean issnapshot = false;
    /**
     * Once set, setFramDaya stops calling onFrame until the next onFrameChange clears it.
     */
    private boolean decode_fail = false;

    private String did;
    private final String TAG = "TextureView";
    private OpenGLCameraInfterface openGLCameraInfterface;
    private RenderHelp renderHelp;
    private int renderMode = 0; //0 由 MediaCodec 直接渲染到 Surface，其他值交给 RenderHelp 渲染
    private RenderVideoListener renderVideoListener;
    /**
     * Makes onVideoRender(true) fire once per decode session; releaseNvrGl clears it.
     */
    private boolean renderVideoSend = false;
    /**
     * Last frame number seen; while it is -1, releaseNvrGl sends no stop notification because no
     * frame has arrived.
     */
    private int sub = -1;
    private boolean isHaveImage = false;


    public TextureCameraView(Context context) {
        super(context);
        // The no-argument Handler binds to the constructing thread's Looper, so resize messages
        // posted from onFrameChange run on that thread.
        m_Habdler = createSizeHandler("---设置宽高001");
        this.mContext = context;
        setSurfaceTextureListener(this);
    }

    public TextureCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_Habdler = createSizeHandler("---设置宽高000");
        this.mContext = context;

        setSurfaceTextureListener(this);
    }


    public void setRenderVideoListener(RenderVideoListener renderVideoListener) {
        this.renderVideoListener = renderVideoListener;
    }

    //0 由 MediaCodec 直接渲染，其他值需要 RenderHelp
    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
        // RenderHelp is created only for non-zero modes and kept if the mode later returns to 0.
        // The decoder reads renderMode when it is configured, so set it before onFrameChange.
        if (renderMode != 0) {
            if (renderHelp == null) {
                renderHelp = new RenderHelp();
            }
        }
    }

    /**
     * Fallback that uses the platform's default decoder for MIME_TYPE; if this also throws,
     * decoder may stay null and onFrame then returns false.
     */
    private void createSystemMediaCodec(int widths, int heights) {
        try {
            MediaFormat mediaFormat = MediaFormat.createVideoFormat(MIME_TYPE, widths, heights);
            // The same profile key is set for both AVC and HEVC formats.
            mediaFormat.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileHigh10);
            decoder = MediaCodec.createDecoderByType(MIME_TYPE);
            if (renderMode == 0) {
                decoder.configure(mediaFormat, mOutputSurface, null, 0);
            } else {
                decoder.configure(mediaFormat, null, null, 0);
            }
            decoder.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the Google software HEVC decoder, chosen by name, only when it is listed and MIME_TYPE
     * is HEVC; otherwise it uses the default decoder. On any exception the half-built decoder is
     * released and createSystemMediaCodec retries.
     */
    private void createMeadiaCodec(int widths, int heights, SurfaceTexture surface) {
        try {
            Log.i(TAG, "----TextureCameraView,createMeadiaCodec,dataWidth:" + widths + ",dataHeight:" + heights + ",MIME_TYPE:" + MIME_TYPE);
            if (mOutputSurface == null) {
                mOutputSurface = new Surface(surface);
            }
            MediaFormat mediaFormat = MediaFormat.createVideoFormat(MIME_TYPE, widths, heights);
            mediaFormat.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileHigh10);

            if (isSupportGoogleH265()) {
                if (MIME_TYPE.equals("video/avc")) {
                    decoder = MediaCodec.createDecoderByType(MIME_TYPE);
                } else {
                    decoder = MediaCodec.createByCodecName("OMX.google.hevc.decoder");
                }
            } else {
                decoder = MediaCodec.createDecoderByType(MIME_TYPE);
            }


            // With a Surface, releaseOutputBuffer(…, true) draws the frame; without one, output
            // buffers carry raw pixels for RenderHelp.
            if (renderMode == 0) {
                decoder.configure(mediaFormat, mOutputSurface, null, 0);
            } else {
                decoder.configure(mediaFormat, null, null, 0);
            }
            decoder.start();
        } catch (Exception e) {
            e.printStackTrace();
            if (decoder != null) {
                decoder.release();
                decoder = null;
            }

            createSystemMediaCodec(widths, heights);

        }

    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Log.i(TAG, "----onSurfaceTextureAvailable =>宽 " + width + "------高" + height);
        // View size stored as the data size; onFrameChange replaces it with the stream's size when
        // it builds a decoder.
        m_dataWidth = width; //本机需要显示的宽度
        m_dataHeight = height;
        // Until this is set, onFrameChange returns false and no decoder is built.
        mSurfaceTexture = surface;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Log.i(TAG, "----TextureCameraView onSurfaceTextureSizeChanged =>宽 " + width + "------高" + height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the view release the SurfaceTexture. Resetting
        // connectValue makes the next drawn frame report "has stream" again.
        connectValue = 0;
        // Also releases the Surface, so the next onFrameChange needs a fresh texture from
        // onSurfaceTextureAvailable.
        releaseNvrGl();
        mSurfaceTexture = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // Called for every drawn frame, but sendFlowStatue notifies only when the state flips, so
        // listeners see one "has stream" per transition.
        sendFlowStatue(1);
        issnapshot = true;
    }

    public void initView(Base_P2P_Api base_p2P_api) {
        this.did = base_p2P_api.base_did;
        decodeWay = base_p2P_api.getDecodeWay();
        if (decodeWay == 0) {
            flg_mediacode_init_over = true;
        } else if (decodeWay == 1) {
            flg_mediacode_init_over = false;
        } else if (decodeWay == 2) {
            flg_mediacode_init_over = false;
        }


    }

    public void setOpenGLCamraInterface(OpenGLCameraInfterface openGLCameraInfterface) {
        this.openGLCameraInfterface = openGLCameraInfterface;
    }

    private boolean m_isAutoChange = false;

    /**
     * Stores the target width; with isAutoChange true, onFrameChange later posts message 100 to
     * derive the height from the stream's aspect ratio.
     */
    public void setAutoSize(int width, int height, boolean isAutoChange) {
        this.m_viewWidth = width;
        this.m_viewHeight = height;
        this.m_isAutoChange = isAutoChange;
        ViewGroup.LayoutParams pp = this.getLayoutParams();
        if (pp == null) {
            pp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        Log.d(TAG, "----TextureCameraView setAutoSize：m_viewWidth：" + m_viewWidth + ",m_viewHeight:" + m_viewHeight);
        pp.width = m_viewWidth;
        pp.height = m_viewHeight;
        setLayoutParams(pp);
    }

    public void setViewSize(int width, int height) {

        this.m_viewWidth = width;
        this.m_viewHeight = height;
        ViewGroup.LayoutParams pp = this.getLayoutParams();
        if (pp == null) {
            pp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        pp.width = m_viewWidth;
        pp.height = m_viewHeight;
        Log.d(TAG, "---TextureCameraView setViewSize:宽" + m_viewWidth + ",高:" + m_viewHeight);
        setLayoutParams(pp);
    }

    private long lastTime = -1;
    private int connectValue = 0; //0 没有流 1 有流

    // H264Data
    public void setFramDaya(H264Data db) {

        byte[] bts = db.bts;
        sub = db.num;
        // Records the raw frame with its codec id before decoding, whatever the decode result.
        if (sType == 1) { //保存文件用
            FileUtils.getInstance(mContext).writeBytes(bts, db.avData.nCodecID);
        }
        // Short-circuit: once decode_fail is set, onFrame is skipped and the else branch still
        // reports the timestamp. decode_fail is set only when a listener exists, so without one
        // each failing frame is retried.
        if (!decode_fail && !onFrame(bts, 0, bts.length, db.avData.nTimeStamp, db.num)) {
            if (openGLCameraInfterface != null) {
                openGLCameraInfterface.onDecodFail(did);
                decode_fail = true;
            }
        } else {
            if (openGLCameraInfterface != null) {
                openGLCameraInfterface.onShowTimeScale(db.avData.nTimeStamp);
            }
        }


    }

    /**
     * Uses zero timeouts, so it never waits. If no input buffer is free the frame is dropped and
     * true is still returned; false means only a null decoder or an exception.
     */
    public boolean onFrame(byte[] buf, int offsets, int frameLength, long timeStamp, int num) {
        try {
            if (decoder == null) {
                return false;
            }
            int inputBufferId = decoder.dequeueInputBuffer(0);
            if (inputBufferId >= 0) {
                ByteBuffer inputBuffer = decoder.getInputBuffers()[inputBufferId];
                inputBuffer.clear();
                //put需要解码的数据
                inputBuffer.put(buf, offsets, frameLength);
                //解码
                decoder.queueInputBuffer(inputBufferId, 0, frameLength, mCount * 30000L, 0);
                // Counts only queued frames; for example, the third queued frame got 3 × 30000 =
                // 90000 µs.
                mCount++;
            } else {
                Log.d(TAG, "---no avai input buffer,inputBufferId:" + inputBufferId);
            }
            // Uses the array-based buffer API and fetches the arrays on every call rather than
            // caching them.
            ByteBuffer outputBuffers[] = decoder.getOutputBuffers();
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            //所有准备工作做完后，拿出解码数据！
            int outputBufferId = decoder.dequeueOutputBuffer(bufferInfo, 0);

            if (outputBufferId >= 0) {
                if (renderMode != 0) {
                    // Colour format and size are read from the current output format on each frame
                    // and passed to RenderHelp.
                    int colorFormat = decoder.getOutputFormat().getInteger(MediaFormat.KEY_COLOR_FORMAT);
                    int mVideoWidth = decoder.getOutputFormat().getInteger(MediaFormat.KEY_WIDTH);
                    int mVideoHeight = decoder.getOutputFormat().getInteger(MediaFormat.KEY_HEIGHT);

                    ByteBuffer outputBuffer = outputBuffers[outputBufferId];
                    // Limits the buffer to the valid region, then copies it into a new array each
                    // frame.
                    outputBuffer.position(bufferInfo.offset);
                    outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                    byte[] data = new byte[outputBuffer.remaining()];
                    outputBuffer.get(data);//数据给了byte[] data
                    // Without a Surface the decoded frame is discarded, but its buffer is still
                    // returned below.
                    if (mOutputSurface != null) {
                        renderHelp.render(mOutputSurface, data, colorFormat, mVideoWidth, mVideoHeight, data.length, renderMode);
                    }

                    // false because this decoder has no Surface; RenderHelp has already drawn the
                    // copy.
                    decoder.releaseOutputBuffer(outputBufferId, false);
                } else {
                    // true draws to the Surface, which later triggers onSurfaceTextureUpdated.
                    decoder.releaseOutputBuffer(outputBufferId, true);//和是否渲染有关
                    if (!renderVideoSend) {
                        if (renderVideoListener != null) {
                            renderVideoListener.onVideoRender(this, true, num);
                            renderVideoSend = true;
                        }

                    }

                }

                // Set by the first dequeued output frame and never cleared here.
                isHaveImage = true;


            } else if (outputBufferId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Subsequent data will conform to new format.
                MediaFormat format = decoder.getOutputFormat();
                // Only logged; m_dataWidth, m_dataHeight and the view size are left unchanged.
                int mVideoWidth = format.getInteger(MediaFormat.KEY_WIDTH);
                int mVideoHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
                Log.e(TAG, "---INFO_OUTPUT_FORMAT_CHANGED该分辨率，mVideoWidth:" + mVideoWidth + ",mVideoHeight:" + mVideoHeight);
                Log.e(TAG, "---[AudioDecoder]output format has changed to " + format);
            } else if (outputBufferId == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                Log.e(TAG, "---[AudioDecoder]output buffers have changed.");
            } else {
                Log.e(TAG, "---no avai output buffer ,outputBufferId:" + outputBufferId);
            }


            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Frees only the decoder. The Surface, gate flag and listener state stay as they are, so
     * setDecodeType can rebuild on the same Surface. Errors from flush or stop are caught, so
     * release still runs.
     */
    public void releaseGl() {
        try {
            if (decoder != null) {
                try {
                    decoder.flush();
                    decoder.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                decoder.release();
                decoder = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Full session teardown: decoder, Surface, the one-shot render flag and the frame gate. The
     * stop notification carries the last frame number.
     */
    public void releaseNvrGl() {
        try {
            if (decoder != null) {
                decoder.stop();
                decoder.release();
                decoder = null;
            }
            if (mOutputSurface != null) {
                mOutputSurface.release();
                mOutputSurface = null;
                // mSurfaceTexture is kept, so onFrameChange can create a new surface on it.
            }
            renderVideoSend = false;
            if (renderVideoListener != null && sub != -1) {

                renderVideoListener.onVideoRender(this, false, sub);
            }
            flg_mediacode_init_over = false;
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public boolean onFrameChange(Base_P2P_Api base_P2P_api, int m_dataWidth, int m_dataHeight) {
        // Reports "no stream", so the next drawn frame flips the state back and notifies
        // listeners.
        sendFlowStatue(0);
        this.did = base_P2P_api.base_did;
        // Closed while the decoder is rebuilt so sendRawBuf drops incoming frames meanwhile.
        flg_mediacode_init_over = false;
        // With an existing decoder only flush runs, so the new dimensions are ignored and the
        // previous ones are reported.
        if (decoder == null) {
            if (mSurfaceTexture == null) {
                return false;
            }
            this.m_dataWidth = m_dataWidth; //底层的宽度
            this.m_dataHeight = m_dataHeight; //底层宽度 m_dataHeight

            if (m_isAutoChange) {
                if (m_Habdler != null) {
                    // The dimensions were assigned just above, so the handler computes the height
                    // from the new stream size.
                    m_Habdler.sendEmptyMessage(100);
                }
            }

            createMeadiaCodec(m_dataWidth, m_dataHeight, mSurfaceTexture);
        } else {
            decoder.flush();
        }
        if (openGLCameraInfterface != null) {
            openGLCameraInfterface.onShowVideo(this.m_dataWidth, this.m_dataHeight);
        }
        flg_mediacode_init_over = true;
        decode_fail = false;

        return true;
    }


    @Override
    public void sendRawBuf(Base_P2P_Api base_P2P_api, H264Data h264DataFrame) {
        // Frames arriving before onFrameChange succeeds, or with a null argument, are dropped
        // silently.
        if (flg_mediacode_init_over) {
            if (h264DataFrame != null && base_P2P_api != null)
                setFramDaya(h264DataFrame);
        }
    }

    @Override
    public void refreshDid(String did) {
        this.did = did;
    }

    // 5 切换为 h265，3 切换为 h264；解码器已存在时重新创建
    @Override
    public void setDecodeType(int value) {
        // With a live decoder, it rebuilds only when the type actually changes, starting at
        // 1280×720. Without one it only records the type, and any value other than 5 means AVC.
        if (decoder != null) {
            if (value == 5 && !MIME_TYPE.equals("video/hevc")) {
                MIME_TYPE = "video/hevc";
                LogUtil.getInstance().d("----解码类型变换：" + value);
                releaseGl();
                createMeadiaCodec(1280, 720, mSurfaceTexture);
            } else if (value == 3 && !MIME_TYPE.equals("video/avc")) {
                MIME_TYPE = "video/avc";
                LogUtil.getInstance().d("----解码类型变换：" + value);

                releaseGl();
                createMeadiaCodec(1280, 720, mSurfaceTexture);

            }

        } else {
            LogUtil.getInstance().d("----解码类型变换不：" + value);
            if (value != 5) {
                MIME_TYPE = "video/avc";

            } else {
                MIME_TYPE = "video/hevc";
            }
        }


    }

    /**
     * The result goes through onSnapshot; it is null if nothing has been drawn yet or no bitmap is
     * available.
     */
    public void snapShot() {
        if (issnapshot) {
            if (getBitmap() != null) {
                Bitmap bitmap = getBitmap();
                if (bitmap != null && openGLCameraInfterface != null) {
                    openGLCameraInfterface.onSnapshot(bitmap);
                }
            }

        } else {
            if (openGLCameraInfterface != null) {
                openGLCameraInfterface.onSnapshot(null);
            }
        }


    }

    /**
     * Edge-triggered: callers pass 0 or 1, and listeners hear only changes, as a boolean.
     */
    private void sendFlowStatue(int value) {
        if (connectValue != value) {
            connectValue = value;
            if (openGLCameraInfterface != null) {
                Log.e(TAG, "---流播放，value:1,did:" + did);
                openGLCameraInfterface.onVideoFlowHas(connectValue != 0);
            }
        }
    }

    public boolean isHaveImage() {

        return isHaveImage;
    }

    @Override
    public boolean getflg_mediacode_init_over() {
        return flg_mediacode_init_over;
    }


    private Handler m_Habdler;

    // 按视频宽高比例调整控件高度
    private Handler createSizeHandler(final String sizeLog) {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 100:
                        try {
                            // Integer arithmetic, multiplying first: a width of 1080 with
                            // 1920×1080 data gives 1080 × 1080 / 1920 = 607. A zero m_dataWidth
                            // throws, and the catch leaves the size unchanged.
                            m_viewHeight = m_dataHeight * m_viewWidth / m_dataWidth;
                            Log.d(TAG, sizeLog);
                            setViewSize(m_viewWidth, m_viewHeight);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        };
    }

    /**
     * Matches by name, case-sensitively: any codec whose name contains both "decoder" and "hevc",
     * hardware or software.
     */
    public static boolean isH265DecoderSupport() {
        int numCodecs = MediaCodecList.getCodecCount();
        String codeName;
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            codeName = codecInfo.getName();
            if (codeName.contains("decoder") && codeName.contains("hevc"))
                return true;
        }
        return false;
    }


    /**
     * Exact name match ignoring case; createMeadiaCodec uses it to decide whether it may request
     * that decoder by name.
     */
    private boolean isSupportGoogleH265() {
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo mci = MediaCodecList.getCodecInfoAt(i);
            if (mci.getName().toLowerCase().equals("omx.google.hevc.decoder")) {
                Log.e("codec", "suppourth265");
                return true;
            }
        }
        return false;
    }


    /**
     * value is true once, when MediaCodec first draws a frame in mode 0, and false from
     * releaseNvrGl; num is the frame number from H264Data.
     */
    public interface RenderVideoListener {
        void onVideoRender(TextureCameraView textureCameraView, boolean value, int num);
    }


}
