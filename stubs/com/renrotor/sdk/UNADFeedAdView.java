// Stand-in for the ad SDK (com.renrotor.sdk) feed ad view (never handed out: the stand-in has no ads).
package com.renrotor.sdk;

import android.content.Context;
import android.widget.FrameLayout;

public class UNADFeedAdView extends FrameLayout {

    public UNADFeedAdView(Context context) {
        super(context);
    }

    public void render() {
    }
}
