// Stand-in for the GL renderer of hardware-decoded video (a renderer is not rebuilt): see BaseRenderer.
package com.ixrelor.ipcam.lib.view.CameraOpenGLView;

import android.content.Context;

public class MediaCodecRenderer extends BaseRenderer {
    public boolean isBigScreen;

    public MediaCodecRenderer(Context context) {
    }
}
