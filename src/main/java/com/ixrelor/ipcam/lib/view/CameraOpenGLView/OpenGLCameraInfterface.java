/*
 * Declares the callbacks an implementer receives: click and long-click events with a uid, scale
 * changes, snapshots, frame byte counts and timing, decode failures, video presence and time
 * scale.
 */
package com.ixrelor.ipcam.lib.view.CameraOpenGLView;

import android.graphics.Bitmap;
import android.view.View;

public interface OpenGLCameraInfterface {
	void openGLClick(View v, String uid);

	void openGLLongClick(View v, String uid);

	void onScale(float f);

	void onScaleFinish();

	void onSnapshot(Bitmap b);

	void onShowVideo(int byteCount, int usedTime);

	void onDecodFail(String info);
	void onVideoFlowHas(boolean isHas);
	void onShowTimeScale(long timeScale) ;
}
