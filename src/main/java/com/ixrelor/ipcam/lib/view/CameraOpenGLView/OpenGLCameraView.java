/*
 * Shows a camera channel's video in a GLSurfaceView, with the renderer picked from the decode way.
 * In mode 0, YuvRenderer draws YUV frames. In modes 1 and 2, H.264 data goes through a MediaCodec
 * decoder that outputs onto the renderer's SurfaceTexture, and mode 2 adds pan and zoom gestures.
 * The channel drives the view through onFrameChange, which builds or reconfigures the decoder for
 * a new size and then opens the flag that lets sendRawBuf pass frames on to setFramDaya. initView
 * must run before any frame or renderer-specific call, because those calls cast m_OpenGLRender to
 * the type that matches decodeWay.
 */
package com.ixrelor.ipcam.lib.view.CameraOpenGLView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.ixrelor.ipcam.lib.control.Base_P2P_Api;
import com.ixrelor.ipcam.lib.control.CameraEventListener;
import com.ixrelor.ipcam.lib.control.FrameChangeInterface;
import com.ixrelor.ipcam.lib.control.H264Data;
import com.ixrelor.ipcam.lib.control.VideoFrame;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Calendar;

@SuppressLint({ "ClickableViewAccessibility", "NewApi" })
public class OpenGLCameraView extends GLSurfaceView implements SurfaceHolder.Callback, CameraEventListener, FrameChangeInterface, PanZoomRenderer.OnGLInitListener
{
	// The H.264 type, used both to create the decoder and to build its format.
	private static final String MIME_TYPE = "video/avc";
	private static final int MSG_SetViewSize = 100;
	private static final float ZOOM_MAX = 5.0f;
	// Gets taps, decode results and size changes; it stays null until setOpenGLCamraInterface is
	// called.
	private CameraViewListener openGLCameraInfterface;
	private Context mContext;
	private GLSurfaceView.Renderer m_OpenGLRender = null;
	private boolean m_isAutoChange = false;
	// Size of the incoming video, updated on each frame change; the handler uses it to derive the
	// view height.
	private int m_dataWidth = 0;
	private int m_dataHeight = 0;
	private int m_viewWidth = 0;
	private int m_viewHeight = 0;
	// Set by initView to 0, 1 or 2; it picks both the renderer class and how frames are decoded,
	// and any other value creates no renderer.
	private int decodeWay = 0;
	private MediaCodec decoder = null;
	// Counter for input presentation times: frame n is queued at n * TIME_INTERNAL, so the first
	// frame goes at 30 and the third at 90.
	private int mCount = 1;
	// Gate checked by sendRawBuf, which drops frames while it is false. The YUV path opens it at
	// once, but the decoder paths wait for onFrameChange.
	private boolean flg_mediacode_init_over = false;
	private boolean m_isZoom = true;
	private float m_XDiff = 0, m_YDiff = 0, m_Scale = 1.0f;
	private String did;
	private byte buf[];
	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleGestureDetector;
	private Surface mOutputSurface;
	private final int DIFF = 100;
	private Calendar m_touchDownT;
	private float m_x = 0.0f, m_y = 0.0f, m_dis = 300;
	// Set after a failed decode, so later frames skip decoding and the failure is reported once.
	// onFrameChange clears it, and while it is set reConfigDecoder rebuilds the decoder instead of
	// flushing it.
	private boolean decode_fail = false;
	private static final int TIME_INTERNAL = 30;
	// Built with no Looper argument, so messages run on the thread that constructed the view,
	// which keeps layout changes off the decoder's calling thread.
	private Handler m_Habdler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SetViewSize:
				try {
					// Keeps the view width and scales the height by the video's aspect ratio: a
					// 1280x720 stream in a 1080-wide view gives 720 * 1080 / 1280 = 607.
					m_viewHeight = (int) ((float) (m_dataHeight * m_viewWidth) / m_dataWidth);
					setViewSize(m_viewWidth, m_viewHeight);
				} catch (Exception e) {
				}
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};
	private final float ff = 1.0f;
	private float base = 1.0f;
	private boolean drag_flg = true;

	public OpenGLCameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

	}

	public OpenGLCameraView(Context context) {
		super(context);
		mContext = context;
	}

	public void setIsSupportZoom(boolean isZoom) {
		m_isZoom = isZoom;
	}

	// PanZoomRenderer calls this once its GL setup is done, and it then switches that renderer to
	// display mode 1. The listener is registered only on the decodeWay 2 path.
	@Override
	public void initGLSucceed()
	{
		if(null != m_OpenGLRender)
		{
			Log.e("aaaa", "initGLSucceed: error");
			setDisplayMode(1);
		}
	}

	// Sets up the MediaCodec path without a channel: decodeWay becomes 1 and frames stay gated
	// until onFrameChange. GLSurfaceView needs the client version set before setRenderer, and
	// setRenderMode can only be called after setRenderer.
	public void initView()
	{
		// 设置OpenGL版本

		setEGLContextClientVersion(2);
		decodeWay = 1;
		m_OpenGLRender = new MediaCodecRenderer(mContext);
		setRenderer(m_OpenGLRender);
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		flg_mediacode_init_over = false;
	}
	
	// Records the channel's did and picks the renderer from the channel's decode way, using the
	// same setup order as the no-argument initView.
	public void initView(Base_P2P_Api api)
	{
		
		this.did = api.base_did;
		decodeWay = api.getDecodeWay();
		if (decodeWay == 0) {
			
			setEGLContextClientVersion(2);
			m_OpenGLRender = new YuvRenderer();
			setRenderer(m_OpenGLRender);
			setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
			// YUV frames need no decoder, so frames are let through straight away.
			flg_mediacode_init_over = true;

		} else if (decodeWay == 1)
		{
			
			setEGLContextClientVersion(2);
			m_OpenGLRender = new MediaCodecRenderer(mContext);
			setRenderer(m_OpenGLRender);
			setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
			flg_mediacode_init_over = false;

		} else if (decodeWay == 2)
		{

			setEGLContextClientVersion(2);
			m_OpenGLRender = new PanZoomRenderer(mContext);
			((PanZoomRenderer) m_OpenGLRender).setOnGLInitListener(this);
			setRenderer(m_OpenGLRender);
			// Only pan-zoom mode redraws continuously, so the picture keeps updating between
			// frames; the other modes draw only when requestRender is called.
			setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
			initGestureDetector(mContext);
			flg_mediacode_init_over = false;
		}
		
	}

	// Needs a MediaCodecRenderer, so it applies only with decodeWay 1.
	public void setisbigscreen(boolean isbigscreen)
	{
		((MediaCodecRenderer) m_OpenGLRender).isBigScreen= isbigscreen;
	}
	
	// Only sets the active renderer's takeSnapshot flag; the capture itself happens inside the
	// renderer.
	public void snapShot()
	{
		if(decodeWay ==  0)
		{
			((YuvRenderer)m_OpenGLRender).takeSnapshot = true;
		}else if(decodeWay ==  1)
		{
			((MediaCodecRenderer)m_OpenGLRender).takeSnapshot = true;
		}else if (decodeWay == 2)
		{
			((PanZoomRenderer)m_OpenGLRender).takeSnapshot = true;
		}
	}
	
	// Asks the decoder-path renderer to capture a frame directly; with decodeWay 0 it does
	// nothing.
	public void snapShot2()
	{
		if(decodeWay ==  1)
		{
			((MediaCodecRenderer)m_OpenGLRender).captureFrame();
		}else if (decodeWay == 2)
		{
			((PanZoomRenderer)m_OpenGLRender).captureFrame();
		}
	}
	
	// Built only in decodeWay 2, so every listener here casts the renderer to PanZoomRenderer.
	// onTouchEvent routes one-finger events to mGestureDetector and two-finger events to
	// mScaleGestureDetector.
	private void initGestureDetector(Context context)
	{
		mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
		{
				@Override
				public boolean onScale(ScaleGestureDetector detector)
				{
					if(m_OpenGLRender != null)
					{
						PanZoomRenderer renderer = (PanZoomRenderer)m_OpenGLRender;
						renderer.onScale(detector.getScaleFactor());
					}
					// Returning false keeps the detector accumulating, so each factor passed on is
					// measured from the last handled event rather than the last move.
					return false;
				}
				
				@Override
				public boolean onScaleBegin(ScaleGestureDetector detector)
				{
					return super.onScaleBegin(detector);
				}
				
				@Override
				public void onScaleEnd(ScaleGestureDetector detector)
				{
					super.onScaleEnd(detector);
				}
		});
				mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
				{
			
					@Override
					public boolean onSingleTapUp(MotionEvent e)
					{
						openGLCameraInfterface.onViewClick(OpenGLCameraView.this, did);
						return super.onSingleTapUp(e);
					}
			
					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
					{
						if(m_OpenGLRender != null)
						{
							PanZoomRenderer renderer = (PanZoomRenderer)m_OpenGLRender;
							// Only the current finger position is passed on, not the scroll
							// distances.
							renderer.onScroll(e2.getX(), e2.getY());
						}
						return false;
					}
			
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2, final float velocityX, final float velocityY)
					{
						if(m_OpenGLRender != null)
						{
							PanZoomRenderer renderer = (PanZoomRenderer)m_OpenGLRender;
							renderer.onFling(velocityX, velocityY);
						}
						return false;
					}
			
					@Override
					public boolean onDown(MotionEvent e)
					{
						
						if(m_OpenGLRender != null)
						{
							float x = e.getX();
							float y = e.getY();
							PanZoomRenderer renderer = (PanZoomRenderer)m_OpenGLRender;
							renderer.onDown(x, y);
						}
			
						return false;
					}
			
					@Override
					public boolean onDoubleTap(MotionEvent e)
					{
						if(m_OpenGLRender != null)
						{
							PanZoomRenderer renderer = (PanZoomRenderer)m_OpenGLRender;
							renderer.onDoubleTap();
						}
						return true;
					}
			
					@Override
					public boolean onDoubleTapEvent(MotionEvent e)
					{
						return super.onDoubleTapEvent(e);
					}
			
					@Override
					public boolean onSingleTapConfirmed(MotionEvent e)
					{
						if(m_OpenGLRender != null)
						{
							PanZoomRenderer renderer = (PanZoomRenderer)m_OpenGLRender;
							renderer.onSingleTapConfirmed();
						}
						return true;
					}
				});
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// The detectors are only created when decodeWay is 2; in other modes touches get the
		// default handling.
		if (mGestureDetector == null || mScaleGestureDetector == null)
		{
			return super.onTouchEvent(event);
		}
		int count = event.getPointerCount();
		if (count == 1)
		{
			// The detector's result is ignored; the method always returns true, so the view keeps
			// getting the rest of each gesture, including moves after ACTION_DOWN.
			mGestureDetector.onTouchEvent(event);

		} else if (count == 2)
		{
			// Raw pinch positions go to the renderer only on moves, and they are sent before the
			// scale detector sees the same event.
			if(event.getActionMasked() == MotionEvent.ACTION_MOVE)
			{
				float x1 = event.getX(0);
				float y1 = event.getY(0);
				float x2 = event.getX(1);
				float y2 = event.getY(1);
				if (m_OpenGLRender != null)
				{
					PanZoomRenderer renderer = (PanZoomRenderer)m_OpenGLRender;
					renderer.onPinch(x1, y1,x2,y2);
				}
			}
			mScaleGestureDetector.onTouchEvent(event);
		}
		// Three or more pointers are also consumed, but nothing acts on them.
		return true;
	}
	
	// Must come after initView, since it casts the renderer by decodeWay and gives it the same
	// listener that this view uses.
	public void setOpenGLCamraInterface(CameraViewListener openGLCameraInfterface)
	{
		this.openGLCameraInfterface = openGLCameraInfterface;
		if(decodeWay ==  0)
		{
			((YuvRenderer)m_OpenGLRender).cameraViewListener = openGLCameraInfterface;
		}else if(decodeWay ==  1)
		{
			((MediaCodecRenderer)m_OpenGLRender).cameraViewListener = openGLCameraInfterface;
		}else if (decodeWay == 2)
		{
			((PanZoomRenderer)m_OpenGLRender).cameraViewListener = openGLCameraInfterface;
		}
	}

	/**
	 * 创建硬解码
	 * 
	 * @param width
	 *            视频流的宽度
	 * @param height
	 *            视频流的高度
	 */
	private void createMeadiaCodec(int width, int height) {

		// The decoder renders into a Surface built on the renderer's SurfaceTexture, so decoded
		// pictures reach GL without being copied out. A failure is only printed, and onFrame then
		// returns false, either because the decoder is null or because an unstarted codec throws.
		try {
			if(decodeWay == 2)
			{
				mOutputSurface = new Surface(((PanZoomRenderer) m_OpenGLRender).getSurfaceTexture());
			}else
			{
				mOutputSurface = new Surface(((MediaCodecRenderer) m_OpenGLRender).getSurfaceTexture());
			}
			decoder = MediaCodec.createDecoderByType(MIME_TYPE);
			MediaFormat mediaFormat = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
			mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, 2130706688);
			// 配置解码surface
			decoder.configure(mediaFormat, mOutputSurface, null, 0);
			decoder.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Reuses the decoder for a new size, keeping the same output surface. After normal use, flush
	// and stop return it to the state where configure is allowed. After a failure it is released
	// and a new one is created, since a codec in an error state cannot be configured again until
	// it is reset or released. Nothing happens when no decoder exists yet.
	private void reConfigDecoder(int width, int height) {
		try {
			if (decoder != null) {
				Log.i("aaaa", "OLD:" + m_dataWidth + "NEW:" + width);
				if(!decode_fail)
				{
					decoder.flush();
					decoder.stop();
				}else
				{
					decoder.release();
					decoder = MediaCodec.createDecoderByType(MIME_TYPE);
					Log.i("55555 hhhhhh", "RESET DECODE");
				}
				MediaFormat mediaFormat = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
				decoder.configure(mediaFormat, mOutputSurface, null, 0);
				decoder.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Sets the layout size and whether later video size changes resize it; with auto change on,
	// the handler keeps this width and derives the height from the video.
	public void setAutoSize(int viewW, int viewH, boolean isAutoChange) {
		m_viewWidth = viewW;
		m_viewHeight = viewH;
		m_isAutoChange = isAutoChange;
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (null == lp) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		lp.width = m_viewWidth;
		lp.height = m_viewHeight;
		setLayoutParams(lp);
	}

	// Needs a PanZoomRenderer, so it applies only with decodeWay 2.
	public void setDisplayMode(int displayMode) {
		((PanZoomRenderer)m_OpenGLRender).setDisplayMode(displayMode);
	}

	// The handler calls this with the derived height to apply the new layout size.
	public void setViewSize(int viewW, int viewH) {
		m_viewWidth = viewW;
		m_viewHeight = viewH;
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (null == lp) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		lp.width = m_viewWidth;
		lp.height = m_viewHeight;
		setLayoutParams(lp);
	}

	// Hands one frame to the renderer and then asks for a redraw. In mode 0 the YUV data goes
	// straight to the renderer; in the decoder modes a copy of the encoded bytes goes through
	// onFrame. After a failed decode, later frames skip decoding until onFrameChange clears the
	// flag.
	public void setFramDaya(VideoFrame videoFrame) {

		if (decodeWay == 0)
		{
			// A resize is posted only when auto change is on and the size has actually changed.
			if (m_isAutoChange && (m_dataWidth != videoFrame.yuvFrame.width || m_dataHeight != videoFrame.yuvFrame.height)) {
				m_dataWidth = videoFrame.yuvFrame.width;
				m_dataHeight = videoFrame.yuvFrame.height;
				m_Habdler.sendEmptyMessage(MSG_SetViewSize);
			}
			((YuvRenderer) m_OpenGLRender).setYuvData(videoFrame.yuvFrame.yuvbuffer, videoFrame.yuvFrame.width, videoFrame.yuvFrame.height);
		} else if (decodeWay == 1 || decodeWay == 2)
		{
			// Only the first length bytes of the frame's data are copied and decoded.
			buf = new byte[videoFrame.length];
			System.arraycopy(videoFrame.data, 0, buf, 0, buf.length);
			if (!decode_fail && !onFrame(buf, 0, buf.length))
			{
				// The failure flag is set only when a listener exists; without one, each later
				// frame is tried again.
				if (openGLCameraInfterface != null) {
					openGLCameraInfterface.onDecodeFail(did);
					decode_fail = true;
				}
			}else if (!decode_fail)
			{
				if (openGLCameraInfterface != null)
				{
					openGLCameraInfterface.onFrameDecoded(videoFrame.frameInfo.timestamp);
				}
			}
		}
		// Modes 0 and 1 draw only on request, so every frame ends with this call.
		requestRender();
	}

	// Queues the frame only if an input buffer is free right now, with no waiting, and then
	// renders every ready output buffer to the surface. It waits up to 12000 microseconds for each
	// output buffer. It returns true whenever a decoder exists and nothing threw, even when no
	// input buffer was free and the frame was skipped.
	public boolean onFrame(byte[] buf, int offset, int length) {

		try {
			if (decoder != null) {
				int inputIndex = decoder.dequeueInputBuffer(0L);
				if (inputIndex >= 0) {
					ByteBuffer inputBuffer = decoder.getInputBuffers()[inputIndex];
					inputBuffer.clear();
					inputBuffer.put(buf, offset, length);
					// The presentation time in microseconds comes from the counter: the first
					// frame is queued at 30 and the second at 60.
					decoder.queueInputBuffer(inputIndex, 0, length, mCount * TIME_INTERNAL, 0);
					mCount++;
				}
				MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
				int outputIndex = decoder.dequeueOutputBuffer(bufferInfo, 12000);
				// Any negative index ends the loop, including the timeout and the format- or
				// buffer-change notices.
				while (outputIndex >= 0) {
					decoder.releaseOutputBuffer(outputIndex, true);
					outputIndex = decoder.dequeueOutputBuffer(bufferInfo, 12000);
				}
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/*
	 * 保存截图
	 */
	private boolean saveBitmap(Bitmap bmp, String path, String fileName) {
		File tempFile;
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The name is appended with no separator, so path must end with one: "/a/b/" and "x.png"
		// give "/a/b/x.png".
		tempFile = new File(path + fileName);
		if (tempFile.exists()) {
			tempFile.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(tempFile);
			if (bmp.compress(Bitmap.CompressFormat.PNG, 100, out)) {
				out.flush();
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// The bitmap is recycled whether the write worked or not, so the caller must not use
			// it afterwards.
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}
		}
		return true;
	}

	// Releases the output surface, then the decoder, then the renderer's own resources. An
	// exception skips the remaining steps and is only printed. The nulled fields make onFrame
	// return false afterwards.
	public void releaseGl()
	{
		
		try {
			if (mOutputSurface != null) {
				mOutputSurface.release();
				mOutputSurface = null;
			}
			if (decoder != null) {
				decoder.stop();
				decoder.release();
				decoder = null;
			}
			if (m_OpenGLRender != null)
			{
				if(m_OpenGLRender instanceof MediaCodecRenderer)
				{
					((MediaCodecRenderer)m_OpenGLRender).release();
				}else if(m_OpenGLRender instanceof YuvRenderer)
				{
					((YuvRenderer)m_OpenGLRender).release();
				}else if(m_OpenGLRender instanceof PanZoomRenderer)
				{
					((PanZoomRenderer)m_OpenGLRender).release();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// queueEvent runs the task on the GL rendering thread, where renderer GL state can be touched.
	public void runOnGLThread(Runnable runnable) {
		queueEvent(runnable);
	}

	// Runs when the channel's video size changes. It closes the gate, builds or reconfigures the
	// decoder, records the size, posts a resize when auto change is on, waits, and tells the
	// listener. Only then does it reopen the gate and clear the failure flag. It returns true in
	// every case, since decoder errors are caught inside.
	@Override
	public boolean onFrameChange(Base_P2P_Api channel, int width, int height)
	{
		this.did = channel.base_did;
		flg_mediacode_init_over = false;
		if (decoder == null) {
			createMeadiaCodec(width, height);
		} else {
			reConfigDecoder(width, height);
		}
		m_dataWidth = width;
		m_dataHeight = height;
		if (m_isAutoChange) {
			m_Habdler.sendEmptyMessage(MSG_SetViewSize);
		}
		try {
			// Blocks the calling thread for 150 ms before frames are let through again.
			Thread.sleep(150);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if(openGLCameraInfterface != null)
		{
			openGLCameraInfterface.onVideoSizeChanged(m_dataWidth, m_dataHeight);
		}
		// The gate reopens only after the decoder work, so sendRawBuf never feeds a decoder that
		// is being reconfigured.
		flg_mediacode_init_over = true;
		decode_fail = false;
		
		return flg_mediacode_init_over;
	}

	@Override
	public void sendRawBuf(Base_P2P_Api channel, VideoFrame frame_data)
	{
		// While the gate is closed, each frame is only logged and dropped.
		if (flg_mediacode_init_over) {

			if(frame_data != null)
			{
				if(channel != null)
				{
					setFramDaya(frame_data);
				}
			}
		} else
		{
			Log.i("MKMKMK", "sendRawBuf-------else---did = " + channel.base_did);
		}

	}

	@Override
	public boolean getflg_mediacode_init_over() {
		return flg_mediacode_init_over;
	}

	/**
	 * A received frame as the P2P library hands it on, shown like a VideoFrame.
	 */
	@Override
	public void sendRawBuf(Base_P2P_Api channel, H264Data h264Data) {
		// Wraps the H.264 bytes without copying them; setFramDaya makes the copy it decodes from.
		VideoFrame frame = new VideoFrame();
		frame.data = h264Data.bts;
		frame.length = h264Data.nDataSize;
		frame.frameInfo.timestamp = h264Data.avData.nTimeStamp;
		sendRawBuf(channel, frame);
	}

	/**
	 * The decoder here is H.264 only.
	 */
	@Override
	public void setDecodeType(int type) {
	}

	// Sets the did that tap and decode-failure callbacks report.
	@Override
	public void refreshDid(String did) {
		this.did = did;
	}

	// Size change for the YUV path: it records the size, resizes the view if needed and tells the
	// listener, with no decoder work and no gating.
	public void onFrameChangeSoftDecode(Base_P2P_Api channel, int width, int height) {

		m_dataWidth = width;
		m_dataHeight = height;
		if (m_isAutoChange) {
			m_Habdler.sendEmptyMessage(MSG_SetViewSize);
		}
		if (openGLCameraInfterface != null) {
			openGLCameraInfterface.onVideoSizeChanged(m_dataWidth, m_dataHeight);
		}

	}

	// Distance between the first two pointers: points at (0,0) and (3,4) give 5. It needs at least
	// two pointers on screen.
	private float distance(MotionEvent e) {
		float x = e.getX(1) - e.getX(0);
		float y = e.getY(1) - e.getY(0);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * A start shows the channel's video here: the view takes its frames and its did. A stop needs
	 * nothing more, as the channel stops handing frames on when its reading stops.
	 */
	public void startVideo(Base_P2P_Api channel,boolean isStart)
	{
		if (isStart && channel != null) {
			channel.setFrameChangeInterface(this);
			refreshDid(channel.base_did);
		}
	}
}
