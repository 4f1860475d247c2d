// Stand-in for MobPush's geofence check (com.mob.pushsdk.util): a fence needs an id, a place on the globe and a radius.
package com.mob.pushsdk.util;

import com.mob.pushsdk.config.LocationConfig;

public class FenceValidator {

    public static boolean isValid(LocationConfig.GeoFence fence) {
        return fence != null
                && fence.fenceId != null && !fence.fenceId.isEmpty() && !"null".equals(fence.fenceId)
                && fence.latitude >= -90 && fence.latitude <= 90
                && fence.longitude >= -180 && fence.longitude <= 180
                && fence.radius != null && fence.radius > 0;
    }
}
