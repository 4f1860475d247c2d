/*
 * Builds location push settings from a server map with short keys. It reads two on/off flags
 * (value 1 means on), two intervals sent in minutes and stored in milliseconds, a delay, and a
 * list of fence entries. Each entry becomes a GeoFence, and only entries that pass FenceValidator
 * are kept. Any exception is reported to ErrorLogger. Fields assigned before the failure keep
 * their values, and the rest stay at their defaults.
 */
package com.mob.pushsdk.config;

import com.mob.pushsdk.log.error.ErrorLogger;
import com.mob.pushsdk.util.CollectionUtils;
import com.mob.pushsdk.util.FenceValidator;
import com.mob.tools.utils.ResHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationConfig {
    public boolean pushEnabled;
    public boolean collectEnabled;
    // 毫秒，由下发的分钟数换算
    public long maintainInterval;
    // 毫秒，由下发的分钟数换算
    public long clearInterval;
    public long clearDelay;
    //服务端下发的围栏实体列表
    public List<GeoFence> fences;

    /**
     * One fence parsed from a single entry of the cf list. If a cast throws, the fields set before
     * it are kept and the later ones stay at their defaults.
     */
    public static class GeoFence {
        public String fenceId;
        public String fenceName;
        public double longitude;
        public double latitude;
        public Long radius;
        public int eventType;
        public boolean reportEnabled;
        // 仅在 reportEnabled 时读取，否则为 0
        public int reportCount = 0;
        public long expireTime;
        public boolean callbackEnabled;

        public GeoFence(Map<String, Object> hashMap) {
            try {
                // String.valueOf turns a missing key into the text "null", not a null reference.
                fenceId = String.valueOf(hashMap.get("d"));
                fenceName = String.valueOf(hashMap.get("ne"));
                longitude = ResHelper.forceCast(hashMap.get("lot"));
                latitude = ResHelper.forceCast(hashMap.get("lat"));
                radius = ResHelper.forceCast(hashMap.get("rds"), 0L);
                eventType = ResHelper.forceCast(hashMap.get("est"));
                // Only the value 1 enables reporting; a missing key or any other value leaves it
                // false.
                reportEnabled = ResHelper.forceCast(hashMap.get("rpt"), 0) == 1;
                if (reportEnabled) {
                    reportCount = ResHelper.forceCast(hashMap.get("rptc"),0);
                }
                expireTime = ResHelper.forceCast(hashMap.get("et"), 0L);
                callbackEnabled = ResHelper.forceCast(hashMap.get("cb"), 0) == 1;
            } catch (Throwable t) {
                ErrorLogger.getInstance().report(t);
            }
        }
    }

    public LocationConfig(HashMap<String, Object> hallPeer) {
        try {
            // An empty map leaves every field at its default: flags false, intervals 0 and fences
            // null.
            if (CollectionUtils.isEmpty(hallPeer)) {
                return;
            }
            pushEnabled = ResHelper.forceCast(hallPeer.get("lsp"), 0) == 1;
            collectEnabled = ResHelper.forceCast(hallPeer.get("lsc"), 0) == 1;
            // A missing mntR defaults to 15 minutes, which becomes 15 * 60 * 1000 = 900000 ms.
            maintainInterval = ResHelper.forceCast(hallPeer.get("mntR"), 15) * 60 * 1000L;
            clearInterval = ResHelper.forceCast(hallPeer.get("clcR"),0) * 60 * 1000L;
            // clearDelay is stored as sent, with no unit conversion.
            clearDelay = ResHelper.forceCast(hallPeer.get("clcD"),0L);
            List<Map<String, Object>> cfs = ResHelper.forceCast(hallPeer.get("cf"));
            // A missing or empty cf list leaves fences null rather than an empty list.
            if (CollectionUtils.isEmpty(cfs)) {
                return;
            }
            List<GeoFence> fences = new ArrayList<>();
            for (Map<String, Object> hashMap : cfs) {
                GeoFence geoFence = new GeoFence(hashMap);
                //非法围栏 剔除
                if (FenceValidator.isValid(geoFence)) {
                    fences.add(geoFence);
                }
            }
            // Assigned only after the whole loop, so a throw partway through leaves fences null.
            this.fences = fences;
        } catch (Throwable t) {
            ErrorLogger.getInstance().report(t);
        }
    }
}
