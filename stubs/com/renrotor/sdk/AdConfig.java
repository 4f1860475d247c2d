// Stand-in for the ad SDK (com.renrotor.sdk) ad configuration holder: no ad server, so no configuration.
package com.renrotor.sdk;

import com.renrotor.sdk.dto.AdInfo;

class AdConfig {
    static AdInfo adInfo;
}
