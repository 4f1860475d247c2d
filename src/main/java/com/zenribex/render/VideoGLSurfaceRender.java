/*
 * Java front for a native renderer: each method passes its arguments unchanged to a static native
 * method. Because those methods take no instance, all renderer state lives on the native side and
 * every instance shares it. The constructor starts that state and destroy ends it; between them
 * come GL setup, surface size, drawing and texture queries, plus touch gestures. The native
 * library must already be loaded when the first instance is built, or the constructor's native
 * call fails.
 */
package com.zenribex.render;

import android.util.Log;

public class VideoGLSurfaceRender
{

	public VideoGLSurfaceRender() {
		super();
		nativeOnCreate();
	}

	public void initGL(int mode, int cameraType, int width, int height, int flags) {

		boolean ret = nativeInitGL(mode, cameraType, width, height, flags);
		// A failed init is only logged, and the caller gets no result back.
		if (!ret) {
			Log.e("VideoGLSurfaceRender", "onSurfaceCreated: failed");
			return;
		}

	}

	public void surfaceChanged(int width, int height)
	{
		nativeOnSurfaceChanged(width, height);
	}

	public void drawFrame() {
		nativeDrawFrame();
	}

	public int getTextureId() {
		return nativeGetTextureId();
	}

	public void setPlayMode(int mode)
	{
		nativeSetPlayMode(mode);
	}

	public void onScale(float scaleFactor)
	{
		nativeOnScale(scaleFactor);
	}

	public void onScroll(float x2, float y2)
	{
		nativeOnScroll(x2, y2);
	}

	public void onFling(float x2, float y2) {
		nativeOnFling(x2, y2);
	}

	public void onDown(float x, float y) {
		nativeOnDown(x, y);
	}

	public void onPinch(float x1, float y1, float x2, float y2) {
		nativeOnPinch(x1, y1, x2, y2);
	}

	public void destroy()
	{
		nativeOnDestroy();
	}

	private static native boolean nativeInitGL(int mode, int cameraType, int width, int height, int flags);

	private static native void nativeOnSurfaceChanged(int width, int height);

	private static native void nativeDrawFrame();

	private static native int nativeGetTextureId();

	private static native void nativeSetPlayMode(int mode);

	private static native void nativeOnScale(float scaleFactor);

	private static native void nativeOnScroll(float x2, float y2);

	private static native void nativeOnFling(float x2, float y2);

	private static native void nativeOnDown(float x, float y);

	private static native void nativeOnPinch(float x1, float y1, float x2, float y2);

	private static native void nativeOnCreate();

	private static native void nativeOnDestroy();
}
