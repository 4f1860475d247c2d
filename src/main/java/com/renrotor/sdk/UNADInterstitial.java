/*
 * Loads one interstitial ad for a configured placement and shows it, trying several ad networks in
 * turn until one delivers. loadAD checks SDK init and reads AdConfig.adInfo to find the
 * "Interstitial" unit whose id matches adPosId. It then picks a starting source from a rotating
 * index kept in preferences and builds a fallback queue with SourceSelector. loadCurrentSource
 * sends the current source to its network's loader. A loader that fails calls tryNextSource while
 * the queue is non-empty, and reportError otherwise; a loader that succeeds stores its ad object
 * and calls listener.onADReceive. show() then shows the first usable stored ad in a fixed priority
 * order, and the shared loading and adReady flags track progress across all these asynchronous
 * callbacks.
 */
package com.renrotor.sdk;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.hailiang.advlib.api.AiClkAdManager;
import com.hailiang.advlib.core.AdRequestParam;
import com.hailiang.advlib.core.IMultiAdObject;
import com.hailiang.advlib.core.IMultiAdRequest;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.octopus.ad.InterstitialAdListener;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.compliance.DownloadConfirmCallBack;
import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.util.AdError;
import com.tencent.klevin.ads.ad.InterstitialAd;
import com.tencent.klevin.ads.ad.InterstitialAdRequest;
import com.renrotor.sdk.dto.AdInfo;
import com.renrotor.sdk.dto.AdItem;
import com.renrotor.sdk.dto.SourceVO;
import com.renrotor.sdk.dto.UnadError;
import com.renrotor.sdk.listener.UNADDownloadConfirmCallBack;
import com.renrotor.sdk.listener.UNADDownloadConfirmListener;
import com.renrotor.sdk.utils.ClassUtils;
import com.renrotor.sdk.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one network ad object per field, and callbacks from every network write into the same
 * loading, adReady and listener state. A caller drives it as loadAD, then isAdValid or waiting for
 * onADReceive, then show, and finally close or destroy.
 */
public class UNADInterstitial extends BaseAd {
    /**
     * Context for every network SDK, string resources, preferences and show calls; set only by the
     * public constructor.
     */
    Activity activity;
    private UNADInterstitialListener listener;
    private String adPosId;
    /**
     * Ad object for the "tencent" source; createTencentAd closes and destroys the previous one
     * before replacing it.
     */
    private UnifiedInterstitialAD unifiedAd;
    //是否全屏，在腾讯中，有信息流样式和全屏样式
    private boolean fullScreen = false;
    /**
     * Created lazily by the first ByteDance load and reused by later loads on this instance.
     */
    private TTAdNative ttAdNative;
    /**
     * Matched config unit; loadFromConfig keeps the last unit in the list with type "Interstitial"
     * and this adPosId.
     */
    private AdItem adItem;
    /**
     * Re-entry guard for loadAD. loadAD sets it; load success, load failure, show, close and
     * destroy clear it.
     */
    private boolean loading = false;
    /**
     * Fallback sources still to try. tryNextSource consumes it from the front, and its emptiness
     * decides whether a failure falls back or reaches the listener as onADError.
     */
    private ArrayList<SourceVO> sourceQueue = new ArrayList<>();
    /**
     * Source now loading; tryNextSource matches its index, and the octopus and qumeng loaders use
     * its price for bidding.
     */
    private SourceVO currentSource;
    /**
     * Decides whether reportError also sends the error to ErrorReporter; replaced by the unit's
     * setting in loadFromConfig.
     */
    private boolean openLogs = true;
    /**
     * Read when the Tencent video option is built (muted = !audioEnabled) and when Kuaishou play
     * config is built at show time.
     */
    private boolean audioEnabled = true;
    private TTFullScreenVideoAd ttFullScreenAd;
    private KsInterstitialAd ksInterstitialAd;
    private com.octopus.ad.InterstitialAd octopusAd;
    /**
     * Loaded qumeng ad; show() treats any non-null value as showable.
     */
    private IMultiAdObject multiAdObject;
    /**
     * Only bridged into the Tencent ad, and only when it is set before that ad's onVideoCached
     * fires.
     */
    private UNADDownloadConfirmListener downloadConfirmListener;

    /**
     * Loaded Klevin ad; cleared when it closes, so isAdValid and show stop offering it.
     */
    private InterstitialAd klevinAd;

    //ready适配
    private boolean adReady;

    /**
     * Runs the load only after UNAD reports a successful init; otherwise it clears loading so
     * loadAD can be retried, and reports a -1 error.
     */
    private void load() {

        if (!UNAD.isInitSuccess()) {
            loading = false;
            reportError("unadsdk", new UnadError("-1", "adgo sdk is not initialized"));
            return;
        }
        prepare();
        loadFromConfig();
    }

    /**
     * Keeps no-argument construction inside the class, so callers always supply activity, position
     * id and listener.
     */
    private UNADInterstitial() {

    }
    /**
     * 用来做插屏
     *
     * @param activity 活动页
     * @param adPosId  广告id
     * @param listener 事件监听
     */
    public UNADInterstitial(Activity activity, String adPosId, UNADInterstitialListener listener) {
        // Only stores the arguments; no network work starts until loadAD.
        this.activity = activity;
        this.adPosId = adPosId;
        this.listener = listener;
    }

    /**
     * 关闭插屏
     */
    public void close() {
        // Only the Tencent ad gets a real close call. The Kuaishou and Klevin references are just
        // dropped, which takes them out of isAdValid and show. The other network fields are left
        // as they are.
        loading = false;
        if (unifiedAd != null) {
            unifiedAd.close();
        }
        if (ksInterstitialAd != null) {
            ksInterstitialAd = null;
        }
        if (klevinAd != null) {
            klevinAd = null;
        }
    }

    /**
     * 销毁插屏
     */
    public void destroy() {
        // Destroys the Tencent ad and drops the Kuaishou reference; the other network fields stay
        // set.
        loading = false;
        if (unifiedAd != null) {
            unifiedAd.destroy();
        }
        if (ksInterstitialAd != null) {
            ksInterstitialAd = null;
        }

    }

    /**
     * 是否启用声音
     *
     * @param enable true:开启 false:关闭
     */
    public void enableAudio(boolean enable) {
        // Takes effect at the next Tencent load (video option) or the next Kuaishou show (play
        // config); calling it after those points has no effect on that ad.
        audioEnabled = enable;
    }

    /**
     * 广告是否有效
     *
     * @return 广告是否有效
     */
    public boolean isAdValid() {
        // Checks in the order Tencent, Kuaishou, Klevin, octopus, qumeng, ByteDance, and returns
        // true on the first hit. Tencent returns true for either display style once isValid()
        // holds.
        if (unifiedAd != null && unifiedAd.isValid()) {
            if (fullScreen) {
                return true;
            } else {
                return true;
            }
        }
        // Kuaishou has no readiness check here; a held object counts as valid.
        if (ksInterstitialAd != null) {
            return true;
        }

        if (klevinAd != null && klevinAd.isValid()) {
            return true;
        }

        if (octopusAd != null && octopusAd.isLoaded()) {
            return true;
        }

        // A held qumeng object counts as valid, as in show().
        if(multiAdObject!=null){
            return true;
        }

        // ByteDance counts only after onFullScreenVideoCached has set adReady; a loaded but
        // uncached video is not valid yet.
        if (ttFullScreenAd != null && adReady == true) {
            return true;
        }
        return false;
    }

    /**
     * 加载广告
     */
    public void loadAD() {
        // prepare runs even for a rejected repeat call; a second loadAD while loading only logs
        // and starts nothing.
        prepare();
        if (loading) {
            Log.e("unadsdk", "已经打开误重复Load,请show或者close");
        }
        // loading is set before load() so that any loadAD arriving during the asynchronous network
        // request is rejected.
        if (!loading) {
            loading = true;
            load();
        }
    }


    /**
     * Removes from the queue the first entry, searching from the back, whose index equals the
     * failed source's index, then moves the queue head into currentSource. Example: queue indices
     * [2,0,3] and current 0 become current 2 with queue [3]. If nothing is left after the removal,
     * it returns without loading or reporting anything.
     */
    private void tryNextSource() {
        //删除同一索引的广告
        for (int i = sourceQueue.size() - 1; i >= 0; i--) {
            if (currentSource.getIndex() == sourceQueue.get(i).getIndex()) {
                sourceQueue.remove(i);
                break;
            }
        }
        if (sourceQueue.size() > 0) {
            currentSource = sourceQueue.get(0);
            sourceQueue.remove(0);
            loadCurrentSource();
        }
    }

    /**
     * Dispatches on the exact lowercase source tag. An unrecognised tag clears loading and either
     * moves on or reports "ad tag is error" under the "bytedance" label.
     */
    private void loadCurrentSource() {

        if ("tencent".equals(currentSource.getSource())) {
            loadTencent(currentSource.getId());
        } else if ("kuaishou".equals(currentSource.getSource())) {
            loadKuaishou(currentSource.getId());
        } else if ("bytedance".equals(currentSource.getSource())) {
            // ByteDance goes through loadBytedanceWhenReady, which waits for the ByteDance SDK
            // init before loading.
            loadBytedanceWhenReady(currentSource.getId());
        } else if ("klevin".equals(currentSource.getSource())) {
            loadKlevin(currentSource.getId());
        } else if ("octopus".equals(currentSource.getSource())) {
            loadOctopus(currentSource.getId());
        } else if ("qumeng".equals(currentSource.getSource())) {
            loadQumeng(currentSource.getId());
        } else {
            loading = false;
            if (sourceQueue.size() <= 0) {
                reportError("bytedance", new UnadError("-1", "ad tag is error"));
            } else {
                tryNextSource();
            }
        }
    }

    /**
     * Validates config in order: a non-empty unit list and status "0" (A002), a matching unit
     * (A003), enabled (A004), and at least one source (A003). Each step reports the code with its
     * string resource and clears loading.
     */
    private void loadFromConfig() {
        AdInfo adInfo1 = AdConfig.adInfo;
        int currentIndex = 0;
        if (adInfo1 == null || adInfo1.getAdUnits() == null || adInfo1.getAdUnits().size() <= 0
                || !"0".equals(adInfo1.getStatus())) {
            reportError("unadsdk", new UnadError("A002", activity.getString(R.string.A002)));
            loading = false;
            return;
        }
        // There is no break, so when several units match, the last one is used.
        for (AdItem item : adInfo1.getAdUnits()) {
            if ("Interstitial".equals(item.getType()) && adPosId.equals(item.getAdUnitId())) {
                adItem = item;
            }
        }
        if (adItem == null) {
            reportError("unadsdk", new UnadError("A003", activity.getString(R.string.A003)));
            loading = false;
            return;
        }
        if (!adItem.isEnable()) {
            reportError("unadsdk", new UnadError("A004", activity.getString(R.string.A004)));
            loading = false;
            return;
        }
        // This branch and the no-source return below clear loading so that a later loadAD() can
        // run.
        if (adItem.getAdSource() == null || adItem.getAdSource().isEmpty()) {
            reportError("unadsdk", new UnadError("A003", activity.getString(R.string.A003)));
            loading = false;
            return;
        } else {
            // Indices follow list position; for three sources they are 0, 1 and 2. tryNextSource
            // later matches queue entries by these numbers.
            for (int i = 0; i < adItem.getAdSource().size(); i++) {
                adItem.getAdSource().get(i).setIndex(i);
            }
            // A failure reading the log flag is ignored, and openLogs keeps its previous value.
            try {
                openLogs = adItem.isOpenLogs();
            } catch (Exception ignored) {
            }

            if (activity == null) {
                reportError("unadsdk", new UnadError("A001", "context is null"));
                return;
            }
            SpUtils prefs = new SpUtils(activity);
            // The rotation index is stored as a string under "intersititial_index"; it lets
            // successive loads start from different sources.
            currentIndex = Integer.parseInt(prefs.getString("intersititial_index", "0"));
            // When SourceSelector rejects the stored index for this unit, the rotation restarts at
            // 0.
            if (SourceSelector.isIndexInvalid(adItem, currentIndex)) {
                currentIndex = 0;
            }
            currentSource = SourceSelector.select(adItem, currentIndex, activity);
            if (currentSource == null) {
                reportError("unadsdk", new UnadError("A003", activity.getString(R.string.A003)));
                loading = false;
                return;
            }
            // Fallback order comes from the unit's sources and the chosen first source;
            // tryNextSource consumes this list.
            sourceQueue = SourceSelector.buildQueue(adItem, currentSource);
            // The network request is asynchronous, so the index below is saved before any result
            // arrives.
            loadCurrentSource();

            // The index moves forward whatever the outcome. Example: a stored "1" means this load
            // starts from index 1 and saves "2" for the next one.
            currentIndex += 1;
            saveIndex("" + currentIndex);
        }
    }

    /**
     * 加载腾讯广告
     */
    private void requestTencentAd(String posId) {
        try {
            createTencentAd(posId);
            configureVideo();

            // The unit's fullScreen flag chooses loadFullScreenAD or loadAD here, and the matching
            // showFullScreenAD or show call in show().
            fullScreen = adItem.getFullScreen();
            reportRequest(activity, adPosId, "tencent", "2");
            if (fullScreen) {
                unifiedAd.loadFullScreenAD();

            } else {
                unifiedAd.loadAD();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Every loader handles failure the same way: clear loading, then fall back while
            // sources remain, and report the error to the listener only when the queue is empty.
            loading = false;
            if (sourceQueue.size() <= 0) {
                reportError("tencent", new UnadError("-1", "" + e.getMessage()));
            } else {
                tryNextSource();
            }
        }
    }

    /**
     * The old Tencent ad is closed and destroyed before the new one is created, so only one
     * Tencent ad object is alive per instance.
     */
    private void createTencentAd(String adId) {

        if (unifiedAd != null) {
            unifiedAd.close();
            unifiedAd.destroy();
        }
        unifiedAd = new UnifiedInterstitialAD(activity, adId, new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                // The media listener can be attached only once an ad exists, so it is bound on
                // receive; all of its handlers are empty.
                bindMediaListener();
                if (listener != null) {
                    listener.onADReceive();
                }
                // For Tencent, readiness is taken from unifiedAd.isValid() rather than adReady.
                adReady = false;
                loading = false;
                reportLoad(activity, adPosId, "tencent", "2");
            }

            @Override
            public void onVideoCached() {
                if (listener != null) {
                    listener.onVideoCached();
                }
                // The user's download confirm listener is wrapped here. Its onCancel and onConfirm
                // forward to the platform callback when that callback is non-null, and any
                // exception while installing the bridge is ignored.
                if (downloadConfirmListener != null && unifiedAd != null) {
                    try {
                        unifiedAd.setDownloadConfirmListener(new DownloadConfirmListener() {

                            @Override
                            public void onDownloadConfirm(Activity activity, int i, String s, DownloadConfirmCallBack downloadCallBack) {
                                downloadConfirmListener.onDownloadConfirm(activity, i, s, new UNADDownloadConfirmCallBack() {

                                    @Override
                                    public void onCancel() {
                                        if (downloadCallBack != null) {
                                            downloadCallBack.onCancel();
                                        }
                                    }

                                    @Override
                                    public void onConfirm() {
                                        if (downloadCallBack != null) {
                                            downloadCallBack.onConfirm();
                                        }
                                    }
                                });
                            }
                        });
                    } catch (Exception ignored) {

                    }
                }

            }

            @Override
            public void onNoAD(AdError adError) {
                // No-fill from Tencent goes to the next source, or is reported with Tencent's own
                // code and message.
                loading = false;
                if (sourceQueue.size() <= 0) {
                    reportError("tencent", new UnadError("" + adError.getErrorCode(), adError.getErrorMsg()));
                } else {
                    tryNextSource();
                }
            }

            @Override
            public void onRenderSuccess() {
            }

            @Override
            public void onRenderFail() {
            }

            @Override
            public void onADExposure() {
                if (listener != null) {
                    listener.onADPresent();
                }
                reportExposure(activity, adPosId, "tencent", "2");
            }

            @Override
            public void onADClicked() {
                if (listener != null) {
                    listener.onADClicked();
                }
                reportClick(activity, adPosId, "tencent", "2");
            }

            @Override
            public void onADLeftApplication() {
            }

            @Override
            public void onADOpened() {
                if (listener != null) {
                    listener.onADOpened();
                }
                // Clearing loading on open keeps the instance ready for another loadAD while the
                // ad is on screen.
                loading = false;
            }

            @Override
            public void onADClosed() {
                if (listener != null) {
                    listener.onADClosed();
                }
                loading = false;
            }
        });

    }

    private void loadTencent(String posId) {
        requestTencentAd(posId);
    }

    /**
     * Must run after createTencentAd because it writes into unifiedAd. The final build carries the
     * mute flag (!audioEnabled), the autoplay policy and an unmuted detail page.
     */
    private void configureVideo() {
        VideoOption.Builder builder = new VideoOption.Builder();
        builder.build();
        VideoOption videoOption = builder.setAutoPlayMuted(!audioEnabled)
                .setAutoPlayPolicy(1)
                .setDetailPageMuted(false)
                .build();
        unifiedAd.setVideoOption(videoOption);
    }

    /**
     * Binds a media listener whose callbacks are all empty; video events are not forwarded to the
     * app.
     */
    private void bindMediaListener() {
        if (unifiedAd != null) {
            unifiedAd.setMediaListener(new UnifiedInterstitialMediaListener() {
                @Override
                public void onVideoInit() {

                }

                @Override
                public void onVideoLoading() {

                }

                @Override
                public void onVideoReady(long l) {

                }

                @Override
                public void onVideoStart() {

                }

                @Override
                public void onVideoPause() {

                }

                @Override
                public void onVideoComplete() {

                }

                @Override
                public void onVideoError(AdError adError) {

                }

                @Override
                public void onVideoPageOpen() {

                }

                @Override
                public void onVideoPageClose() {

                }
            });
        }
    }


    /**
     * 展示广告
     */
    public void show() {

        // Clears loading, then shows the first ready ad in the order Tencent, ByteDance (only if
        // adReady), Klevin, octopus, qumeng, Kuaishou. For example, with both a valid Tencent ad
        // and a Klevin ad held, Tencent is shown. When nothing matches, showKuaishou does nothing
        // because ksInterstitialAd is null.
        loading = false;
        if (unifiedAd != null && unifiedAd.isValid()) {
            if (fullScreen) {
                unifiedAd.showFullScreenAD(activity);
            } else {
                unifiedAd.show();
            }
        } else if (ttFullScreenAd != null && adReady == true) {
            ttFullScreenAd.showFullScreenVideoAd(activity);
        } else if (klevinAd != null && klevinAd.isValid()) {
            klevinAd.show();
        } else if (octopusAd != null && octopusAd.isLoaded()) {
            octopusAd.show(activity);
        } else if (multiAdObject != null) {
            showQumeng();
        } else {
            showKuaishou();
        }
    }

    /**
     * Used only by the Tencent path, so it must be set before that ad's video is cached.
     */
    public void setDownloadConfirmListener(UNADDownloadConfirmListener l) {
        downloadConfirmListener = l;
    }


    /**
     * Callbacks the app receives. onADReceive fires once a network's ad is ready, and every error
     * passed to reportError arrives as onADError.
     */
    public interface UNADInterstitialListener {

        /**
         * 广告关闭回调
         */
        void onADClosed();

        /**
         * 广告加载成功回调
         */
        void onADReceive();

        /**
         * 广告请求失败回调
         *
         * @param unadError 错误描述
         */
        void onADError(UnadError unadError);

        /**
         * Tencent fires this from its open callback; Kuaishou, Klevin, octopus, qumeng and
         * ByteDance fire it together with onADPresent when the ad shows.
         */
        void onADOpened();

        void onADPresent();

        /**
         * 广告点击回调
         */
        void onADClicked();

        /**
         * Fired only by the Tencent path.
         */
        void onVideoCached();

    }
    /**
     * The Klevin position id must parse as a long; a parse failure is caught below and follows the
     * common fallback path.
     */
    private void loadKlevin(String adId) {
        try {
            reportRequest(activity, adPosId, "klevin", "2");
            InterstitialAdRequest.Builder builder = new InterstitialAdRequest.Builder();
            builder.setAdCount(1).setPosId(Long.parseLong(adId));
            InterstitialAd.load(builder.build(), new InterstitialAd.InterstitialAdLoadListener() {
                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    reportLoad(activity, adPosId, "klevin", "2");
                    loading = false;
                    // adReady is set as well, but show() and isAdValid rely on klevinAd.isValid()
                    // for this source.
                    adReady = true;
                    klevinAd = ad;
                    if (listener != null) {
                        listener.onADReceive();
                    }
                    if (openLogs) {
                    }
                    setListener(ad);
                }

                // Installed on each loaded ad to map Klevin show, click, error and close events
                // onto the listener and reporters.
                private void setListener(InterstitialAd ad) {
                    ad.setListener(new InterstitialAd.InterstitialAdListener() {
                        @Override
                        public void onAdShow() {
                            loading = false;
                            if (listener != null) {
                                listener.onADOpened();
                            }
                            if (listener != null) {
                                listener.onADPresent();
                            }
                            reportExposure(activity, adPosId, "klevin", "2");
                        }

                        @Override
                        public void onAdClick() {
                            if (listener != null) {
                                listener.onADClicked();
                            }
                            reportClick(activity, adPosId, "klevin", "2");
                        }

                        @Override
                        public void onAdError(int i, String s) {
                            loading = false;
                            adReady = false;
                            reportError("klevin", new UnadError("" + i, s));
                        }

                        @Override
                        public void onAdClosed() {
                            if (listener != null) {
                                listener.onADClosed();
                            }
                            // Dropping the reference after close makes isAdValid and show skip
                            // Klevin until a new load.
                            klevinAd = null;
                            loading = false;
                        }

                        @Override
                        public void onAdDetailClosed(int i) {

                        }
                    });
                }

                // A load error either ends the attempt with a report or moves on to the next
                // source.
                @Override
                public void onAdLoadError(int i, String s) {
                    ttFullScreenAd = null;
                    loading = false;
                    if (sourceQueue.size() <= 0) {
                        reportError("klevin", new UnadError("" + i, s));
                        return;
                    } else {
                        tryNextSource();
                    }
                    klevinAd = null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            loading = false;
            if (sourceQueue.size() <= 0) {
                reportError("klevin", new UnadError("-1", "" + e.getMessage()));
            } else {
                tryNextSource();
            }
        }
    }

    /**
     * When ClassUtils reports the octopus InterstitialAd class absent, the load falls back or
     * reports without touching that library.
     */
    private void loadOctopus(String adId) {
        try {
            if (!ClassUtils.isClassExist("com.octopus.ad.InterstitialAd")) {
                loading = false;
                if (sourceQueue.size() <= 0) {
                    reportError("octopus", new UnadError("-1", "没有合适的广告"));
                } else {
                    tryNextSource();
                }
                return;
            }

            // Cleared before the request so a failed load leaves no earlier octopus ad for show()
            // to pick up.
            octopusAd = null;
            reportRequest(activity, adPosId, "octopus", "2");

            octopusAd = new com.octopus.ad.InterstitialAd(activity, adId, new InterstitialAdListener() {
                @Override
                public void onAdLoaded() {
                    try {
                        // Bids the configured price against the ad's price. Example: price "500"
                        // against an ad price of 300 sends a loss notice and falls back; against
                        // 800 it sends a win notice of 500. A non-numeric price throws, the
                        // exception is swallowed, and the ad is accepted.
                        if (currentSource.getPrice()!=null) {
                            int currentBid = Integer.parseInt(currentSource.getPrice());
                            //配置出价高于本广告出价时，本广告竞价失败
                            if (currentBid>octopusAd.getPrice()){
                                octopusAd.sendLossNotice(currentBid, "1002", "CSJ");
                                loading = false;
                                if (sourceQueue.size() <= 0) {
                                    reportError("octopus", new UnadError("-1", "没有找到合适广告"));
                                } else {
                                    tryNextSource();
                                }
                                return;
                            }else{
                                octopusAd.sendWinNotice(currentBid);
                            }
                        }
                    } catch (Exception e) {
                    }
                    // Reached when no price is configured, the bid wins, or bidding threw; the app
                    // is then told the ad is ready.
                    loading = false;
                    adReady = true;
                    if (listener != null) {
                        listener.onADReceive();
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    loading = false;
                    if (sourceQueue.size() <= 0) {
                        reportError("octopus", new UnadError("" + errorCode, "octo:errorCode" + errorCode));
                    } else {
                        tryNextSource();
                    }
                }

                @Override
                public void onAdShown() {
                    loading = false;
                    if (listener != null) {
                        listener.onADOpened();
                    }
                    if (listener != null) {
                        listener.onADPresent();
                    }
                    reportExposure(activity, adPosId, "octopus", "2");
                }

                @Override
                public void onAdClicked() {
                    if (listener != null) {
                        listener.onADClicked();
                    }
                    reportClick(activity, adPosId, "octopus", "2");
                }

                @Override
                public void onAdClosed() {
                    if (listener != null) {
                        listener.onADClosed();
                    }
                    loading = false;
                    octopusAd = null;
                }
            });
            // Native-browser opening is set before loadAd so that it applies to this request.
            octopusAd.openAdInNativeBrowser(true);
            octopusAd.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
            loading = false;
            if (sourceQueue.size() <= 0) {
                reportError("octopus", new UnadError("-1", "" + e.getMessage()));
            } else {
                tryNextSource();
            }
        }

    }

    /**
     * Tries QumengHelper init when it is not already initialised; an exception from this check is
     * ignored and the load still goes ahead.
     */
    private void loadQumeng(String adId) {
        try {
            if(!QumengHelper.isInitialized() && !QumengHelper.tryInit(activity)){
                loading = false;
                if (sourceQueue.size() <= 0) {
                    reportError("qumeng", new UnadError("-1", "没有找到合适广告"));
                } else {
                    tryNextSource();
                }
                return;
            }

        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        try {
            // Cleared before the request so a failed load leaves nothing for show() or isAdValid
            // to use.
            multiAdObject = null;
            reportRequest(activity, adPosId, "qumeng", "2");

            AdRequestParam requestParam = new AdRequestParam.Builder()
                    .adslotID(adId)
                    .adType(2)
                    .adLoadListener(new AdRequestParam.ADLoadListener() {
                        @Override
                        public void onADLoaded(IMultiAdObject adObject) {
                            // A null ad from the load callback is handled like a load failure.
                            if (adObject == null) {
                                loading = false;
                                if (sourceQueue.size() <= 0) {
                                    reportError("qumeng", new UnadError("-1", "qumeng ad is null"));
                                } else {
                                    tryNextSource();
                                }
                            }else{
                                multiAdObject = adObject;
                                try {
                                    // Same bidding rule as octopus, but compared with getECPM(): a
                                    // configured price above the eCPM sends a loss notice and
                                    // falls back; otherwise a win notice is sent.
                                    if(currentSource.getPrice()!=null) {
                                        int currentBid = Integer.parseInt(currentSource.getPrice());
                                        if (currentBid>multiAdObject.getECPM()) {
                                            multiAdObject.lossNotice(currentBid, "101", "toutiao");
                                            loading = false;
                                            if (sourceQueue.size() <= 0) {
                                                reportError("qumeng", new UnadError("-1", "没有找到合适广告"));
                                            } else {
                                                tryNextSource();
                                            }
                                            return;
                                        } else {
                                            multiAdObject.winNotice(currentBid);
                                        }
                                    }
                                } catch (Exception e){}
                                loading = false;
                                adReady = true;
                                if (listener != null) {
                                    listener.onADReceive();
                                }
                            }
                        }

                        @Override
                        public void onAdFailed(String msg) {
                            loading = false;
                            if (sourceQueue.size() <= 0) {
                                reportError("qumeng", new UnadError("-1", "qumeng:"+msg));
                            } else {
                                tryNextSource();
                            }
                        }
                    })
                    .build();
            // A null request from AiClkAdManager is handled as "qumeng is not init" and goes
            // through the normal fallback.
            IMultiAdRequest request = AiClkAdManager.getInstance().createAdRequest();
            if (request != null) {
                request.invokeADV(requestParam);
            } else {
                loading = false;
                if (sourceQueue.size() <= 0) {
                    reportError("qumeng", new UnadError("-1", "qumeng is not init"));
                } else {
                    tryNextSource();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            loading = false;
            if (sourceQueue.size() <= 0) {
                reportError("qumeng", new UnadError("-1", "" + e.getMessage()));
            } else {
                tryNextSource();
            }
        }
    }

    /**
     * 加载快手广告
     */
    private void loadKuaishou(String adid) {
        // Kuaishou needs a numeric scene id; a parse failure is reported to the listener right
        // away.
        try {
            long kuaishouId = 0;
            try {
                kuaishouId = Long.parseLong(adid);
            } catch (NumberFormatException e) {
                reportError("unadsdk", new UnadError("-1", "adid NumberFormatException"));
                loading = false;
            }

            // Dropped before the request so that only an ad from this load can be shown.
            ksInterstitialAd = null;
            reportRequest(activity, adPosId, "kuaishou", "2");
            KsScene scene = new KsScene.Builder(kuaishouId)
                    .setBackUrl("ksad://returnback")
                    .build();

            KsAdSDK.getLoadManager().loadInterstitialAd(scene, new KsLoadManager.InterstitialAdListener() {
                @Override
                public void onError(int code, String msg) {
                    loading = false;
                    if (sourceQueue.size() <= 0) {
                        reportError("kuaishou", new UnadError("" + code, msg));
                    } else {
                        tryNextSource();
                    }
                }

                @Override
                public void onRequestResult(int i) {

                }

                @Override
                public void onInterstitialAdLoad(List<KsInterstitialAd> list) {
                    // Only the first ad in the list is kept; an empty or null list counts as a
                    // failure.
                    if (list != null && list.size() > 0) {
                        reportLoad(activity, adPosId, "kuaishou", "2");
                        ksInterstitialAd = list.get(0);
                        if (listener != null) {
                            listener.onADReceive();
                        }
                        // Kuaishou readiness is just a non-null ksInterstitialAd, so adReady is
                        // cleared here.
                        adReady = false;
                        loading = false;
                    } else {
                        ksInterstitialAd = null;
                        loading = false;

                        if (sourceQueue.size() <= 0) {
                            reportError("unadsdk", new UnadError("-1", "kuaisou adlist is null"));
                        } else {
                            tryNextSource();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            loading = false;
            if (sourceQueue.size() <= 0) {
                reportError("kuaishou", new UnadError("-1", "" + e.getMessage()));
            } else {
                tryNextSource();
            }
        }
    }
    /**
     * Sets up sound and orientation at show time: landscape only when the activity's requested
     * orientation is SCREEN_ORIENTATION_LANDSCAPE. A new interaction listener is attached on every
     * show.
     */
    private void showKuaishou() {
        if (ksInterstitialAd != null) {
            KsVideoPlayConfig ksVideoPlayConfig = new KsVideoPlayConfig.Builder()
                    .videoSoundEnable(audioEnabled).showLandscape(activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE).build();
            ksInterstitialAd.setAdInteractionListener(new KsInterstitialAd.AdInteractionListener() {

                @Override
                public void onAdClicked() {
                    if (listener != null) {
                        listener.onADClicked();
                    }
                    reportClick(activity, adPosId, "kuaishou", "2");
                }

                @Override
                public void onAdShow() {
                    loading = false;
                    if (listener != null) {
                        listener.onADOpened();
                    }
                    if (listener != null) {
                        listener.onADPresent();
                    }
                    reportExposure(activity, adPosId, "kuaishou", "2");
                }

                @Override
                public void onSkippedAd() {
                    // Skip, page dismiss and close each drop the reference and notify onADClosed,
                    // so one dismissal can produce more than one onADClosed.
                    ksInterstitialAd = null;
                    if (listener != null) {
                        listener.onADClosed();
                    }
                    loading = false;
                }

                @Override
                public void onPageDismiss() {
                    ksInterstitialAd = null;
                    if (listener != null) {
                        listener.onADClosed();
                    }
                    loading = false;
                }

                @Override
                public void onAdClosed() {
                    if (listener != null) {
                        listener.onADClosed();
                    }
                    loading = false;
                    ksInterstitialAd = null;
                }

                @Override
                public void onVideoPlayStart() {

                }

                @Override
                public void onVideoPlayEnd() {

                }

                @Override
                public void onVideoPlayError(int what, int extra) {
                    // A playback error drops the ad without notifying the listener or the
                    // reporters.
                    ksInterstitialAd = null;
                }
            });
            ksInterstitialAd.showInterstitialAd(activity, ksVideoPlayConfig);
        }

    }

    /**
     * Needs a non-null multiAdObject; show() calls this only in that case.
     */
    private void showQumeng() {
        multiAdObject.showInteractionAd(activity, new AdRequestParam.ADInteractionListener() {
            @Override
            public void onAdClick() {
                if(listener!=null) {
                    listener.onADClicked();
                }
                reportClick(activity ,adPosId, "qumeng","2");
            }

            @Override
            public void onADExposed() {
                loading = false;
                if (listener != null) {
                    listener.onADOpened();
                }
                if (listener != null) {
                    listener.onADPresent();
                }
                reportExposure(activity, adPosId, "qumeng", "2");
            }

            @Override
            public void onAdClose(Bundle bundle) {
                if(listener != null) {
                    listener.onADClosed();
                }
                loading = false;
                multiAdObject = null;
            }

            // A show failure is reported directly, and the ad is closed through AiClkAdManager
            // before the reference is dropped.
            @Override
            public void onAdFailed(String s) {
                reportError("qumeng", new UnadError("-1", s));
                loading = false;
                AiClkAdManager.getInstance().closeInteractionAd(multiAdObject);
                multiAdObject = null;
            }
        });
    }

    /**
     * Loads a ByteDance full-screen video. Callers go through loadBytedanceWhenReady so that the
     * ByteDance SDK is initialised first.
     */
    final void loadBytedance(String adId) {
        try {
            if (ttAdNative == null) {
                ttAdNative = UNAD.getTTAdManager().createAdNative(activity);
            }
            fullScreen = adItem.getFullScreen();
            reportRequest(activity, adPosId, "bytedance", "2");
            // The express view accepted size is fixed at 500 by 500 for every request.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(adId)
                    .setExpressViewAcceptedSize(500, 500)
                    .build();
            ttAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
                @Override
                public void onError(int i, String s) {
                    ttFullScreenAd = null;
                    loading = false;
                    if (sourceQueue.size() <= 0) {
                        reportError("bytedance", new UnadError("" + i, s));
                    } else {
                        tryNextSource();
                    }
                }

                @Override
                public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                    // The ad is stored at load time, but adReady stays false and the app is not
                    // told until onFullScreenVideoCached fires, so show() and isAdValid skip an
                    // uncached video.
                    ttFullScreenAd = ttFullScreenVideoAd;
                    //视频缓存完成后才算就绪
                    adReady = false;
                    reportLoad(activity, adPosId, "bytedance", "2");
                    ttFullScreenAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                        @Override
                        public void onAdShow() {
                            loading = false;
                            if (listener != null) {
                                listener.onADOpened();
                            }
                            if (listener != null) {
                                listener.onADPresent();
                            }
                            reportExposure(activity, adPosId, "bytedance", "2");
                        }

                        @Override
                        public void onAdVideoBarClick() {
                            if (listener != null) {
                                listener.onADClicked();
                            }
                            reportClick(activity, adPosId, "bytedance", "2");
                        }

                        @Override
                        public void onAdClose() {
                            if (listener != null) {
                                listener.onADClosed();
                            }
                            ttFullScreenAd = null;
                            loading = false;
                        }

                        @Override
                        public void onVideoComplete() {

                        }

                        @Override
                        public void onSkippedVideo() {

                        }
                    });
                }

                // This overload is left empty; the no-argument onFullScreenVideoCached below marks
                // the ad ready.
                @Override
                public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {

                }

                @Override
                public void onFullScreenVideoCached() {
                    // This is the ByteDance success point: loading is cleared, adReady lets show()
                    // use the ad, and the app gets onADReceive.
                    loading = false;
                    adReady = true;
                    if (listener != null) {
                        listener.onADReceive();
                    }
                    if (openLogs) {

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            loading = false;
            if (sourceQueue.size() <= 0) {
                reportError("bytedance", new UnadError("-1", "" + e.getMessage()));
            } else {
                tryNextSource();
            }
        }
    }

    /**
     * Always notifies the listener; the remote report is sent only when openLogs is true. The
     * description joins source, code and message with "#", for example "kuaishou#123#msg".
     */
    private void reportError(String source, UnadError unadError) {
        if (listener != null) {
            listener.onADError(unadError);
        }
        String desc = source+"#"+ unadError.getCode() + "#" + unadError.getMessage();
        if (openLogs) {
            ErrorReporter.getInstance().report(activity, adPosId, desc, "2");
        }
    }

    /**
     * Reports "ad is not init" when the activity is gone or finishing, or when UNAD init has not
     * succeeded. Until TTInitHelper reports init, the load is deferred to the init callback and
     * posted to the UI thread through runOnUiThread.
     */
    private void loadBytedanceWhenReady(final String adId) {
        if (activity == null || activity.isFinishing() || !UNAD.isInitSuccess()) {
            reportError("unadsdk", new UnadError("-1", "ad is not init"));
            return;
        }
        //头条SDK尚未初始化完成时，等初始化成功后再加载
        if (!TTInitHelper.isInitialized()) {
            TTInitHelper.init(activity, new TTInitHelper.InitCallback() {
                @Override
                public void success() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadBytedance(adId);
                        }
                    });

                }
            });
        } else {
            loadBytedance(adId);
        }
    }


    /**
     * Persists the rotation index as a string for the next loadFromConfig; nothing is written when
     * activity is null.
     */
    private void saveIndex(String currentIndex) {
        if (activity != null) {
            SpUtils prefs = new SpUtils(activity);
            prefs.putString("intersititial_index", currentIndex);
        }
    }

}
