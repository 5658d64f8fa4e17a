/*
 * Wraps an ad SDK so a host can show banner, full-screen interstitial, splash and rewarded-video
 * ads, keeping all state in static fields. initPlugin parses a JSON config on the UI thread,
 * stores the ad unit ids, initialises the SDK and registers an activity callback that removes the
 * banner when the activity stops. The public entry points preloadAds, showAds and hideAds post
 * work to the UI thread and dispatch on an integer type: -1 splash, 0 banner, 1 full-screen, 2
 * rewarded. Banner and splash views sit in FrameLayout containers added straight to the
 * WindowManager. Outcomes go back to the host as formatted call strings passed to
 * OpenSDK.invokeCallback.
 */
package com.pelsania;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.qq.e.comm.util.AdError;

import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every field is static, so one set of ads exists per process, and any call reaching these methods
 * shares it.
 */
public class Adnet {
    private static final String TAG = "Adnet";
    private static String appId;
    private static String bannerId;
    private static String fullId;
    private static String splashId;
    private static String rewardId;
    /**
     * Fetched lazily on the first splash or banner show; hideBannerAd checks it for null because
     * it may not be set yet.
     */
    private static WindowManager s_wm;
    /**
     * True only between onADReceive and onADOpened of the current interstitial;
     * do_showFullScreenAd uses it to decide whether the loaded ad can be shown as is.
     */
    private static boolean s_interstitial_ok;
    private static UnifiedBannerView s_bannerAd;
    private static FrameLayout s_container;
    private static UnifiedInterstitialAD s_interstitialAd;
    private static SplashAD s_splashAd;
    private static RewardVideoAD s_rewardVideoAD;
    /**
     * 0 means reset or not loaded, 1 means loaded (onADLoad), 2 means reward granted (onReward);
     * onADClose reports success only in state 2.
     */
    private static int s_rewardVideo_state;
    /**
     * Index into the gravity switch in updateAdView; 4 places the banner at the bottom, and
     * parseConfig resets it to 4.
     */
    private static int bannerPos = 4;
    /**
     * Epoch seconds (milliseconds divided by 1000.0) of the last accepted full-screen show;
     * starting at 0 lets the first call pass the 30-second check.
     */
    private static double prevFullTime;
    /**
     * Same timing rule as prevFullTime, applied to banner shows.
     */
    private static double prevBannerTime;

    /**
     * Parsing is posted to the UI thread, so SDK init and callback registration run there rather
     * than on the caller's thread.
     */
    public static void initPlugin(final String config) {
        OpenSDK.s_activity.runOnUiThread(() -> Adnet.parseConfig(config));
    }

    private static void parseConfig(final String config){
        try {
            // An invalid config makes the constructor throw, and getString throws on a missing
            // key; both go to the catch below, so later ids keep their old values and
            // setActivityCallback never runs.
            JSONObject json = new JSONObject(config);

            OpenSDK.appName = "AdnetApp";
            appId = json.getString("appId");
            bannerPos = 4;
            bannerId = json.getString("bannerId");
            fullId = json.getString("fullId");
            splashId = json.getString("splashId");
            // The rewarded-video id is read from the "videoId" key.
            rewardId = json.getString("videoId");

            Log.e(TAG, "Adnet initPlugin " + appId);

            /** 当用户同意协议后，你需要将对应的Activity的生命周期回调转接到插件中 **/
            Adnet.setActivityCallback();
        } catch (Exception e) {
            Log.e(TAG, "initPlugin error: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * onUserAgreed is called before the SDK is initialised with the stored appId, and the channel
     * is set after init.
     */
    private static void setActivityCallback() {
        OpenSDK.onUserAgreed();
        GDTAdSdk.init(OpenSDK.s_activity, Adnet.appId);
        GlobalSetting.setChannel(9);

        // Only onStop acts: it destroys the banner and removes its container. onResume does not
        // restore it, so the host must call showAds(0) again; onKeyDown returns false and never
        // consumes a key.
        OpenSDK.addActivityCallback(new OpenSDK.iActivityCallback(){

            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                return false;
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onResume() {
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onStop() {
                Adnet.hideBannerAd();
            }

            @Override
            public void onRestart() {
            }

            @Override
            public void onDestroy() {
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
            }

            @Override
            public void onNewIntent(Intent intent) {
            }
        });
    }

    /**
     * REQUEST_INSTALL_PACKAGES is checked only when the READ_PHONE_STATE check returns true; the
     * second result is ignored.
     */
    private static void checkPermissions() {
        
        if (OpenSDK.checkPermission(Manifest.permission.READ_PHONE_STATE)) {

            OpenSDK.checkPermission(Manifest.permission.REQUEST_INSTALL_PACKAGES);
        }
    }

    /**
     * productId is ignored; the host always receives AdnetApp.notifyPayEvent(-1, 'payment
     * cancelled'). Locale.ENGLISH keeps the %d digits ASCII whatever the device locale.
     */
    public static void payForProduct(final String productId) {
        final int retCode = -1;

        final String msg = "payment cancelled";
        final String jsResult = String.format(Locale.ENGLISH, "AdnetApp.notifyPayEvent(%d, '%s')", retCode, msg);
        OpenSDK.invokeCallback(jsResult);
    }

    /**
     * Only types 1 (full-screen) and 2 (rewarded) have a preload path; any other type does
     * nothing.
     */
    public static void preloadAds(final int type) {
        OpenSDK.s_activity.runOnUiThread(() -> {
            if (type == 1) {
                Adnet.preloadFullScreenAd();
            } else if (type == 2) {
                Adnet.preloadRewardAd();
            }
        });
    }

    /**
     * Any type outside -1, 0, 1 and 2 is ignored.
     */
    public static void showAds(final int type) {
        OpenSDK.s_activity.runOnUiThread(() -> {
            if (type == 1) {
                Adnet.showFullScreenAd();
            } else if (type == 0) {
                Adnet.showBannerAd();
            } else if (type == -1) {
                Adnet.showSplashAd();
            } else if (type == 2) {
                Adnet.showRewardAd();
            }
        });
    }

    /**
     * Only full-screen (1) and banner (0) can be hidden here; splash and rewarded ads have no hide
     * path through this entry point.
     */
    public static void hideAds(int type) {

        OpenSDK.s_activity.runOnUiThread(() -> {
            if (type == 1) {
                Adnet.hideFullScreenAd();
            } else if (type == 0) {
                Adnet.hideBannerAd();
            }
        });
    }

    /**
     * Clears s_splashAd so a late onADLoaded will not show into a removed container. If removeView
     * throws, for example because the view is no longer attached, the exception is caught and
     * printed.
     */
    private static void removeContainer(final FrameLayout container) {

        OpenSDK.s_activity.runOnUiThread(() -> {
            try {
                if (s_splashAd != null) {
                    s_splashAd = null;
                }
                s_wm.removeView(container);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Flow: a full-screen panel container is added first, fetchAdOnly loads without displaying,
     * onADLoaded shows the ad into that container, and either onADDismissed or onNoAD removes the
     * container again.
     */
    private static void showSplashAd() {
        if (splashId == null || splashId.isEmpty()) {
            Log.e(TAG, "splashId is null.");
            return;
        }

        if (s_wm == null) {
            s_wm = (WindowManager) OpenSDK.s_activity.getSystemService(Context.WINDOW_SERVICE);
        }

        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
        windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // FLAG_NOT_FOCUSABLE keeps key input focus off this window while it covers the screen.
        windowParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        final FrameLayout container = new FrameLayout(OpenSDK.s_activity);
        // The container is attached before the ad is requested so onADLoaded always has a view to
        // show into.
        s_wm.addView(container, windowParams);

        s_splashAd = new SplashAD(OpenSDK.s_activity, splashId, new SplashADListener() {
            @Override
            public void onADDismissed() {
                Log.d(TAG, "SplashAD onAdDismissed");
                
                Adnet.removeContainer(container);
            }

            @Override
            public void onNoAD(AdError error) {
                Log.e(TAG, String.format(Locale.getDefault(), "SplashAD onNoAD, error code: %d, error msg: %s",
                        error.getErrorCode(), error.getErrorMsg()));

                Adnet.removeContainer(container);
            }

            @Override
            public void onADPresent() {
                Log.d(TAG, "SplashAD onAdPresent");
            }

            @Override
            public void onADClicked() {
                Log.d(TAG, "SplashAD onAdClick");
            }

            @Override
            public void onADTick(long millisUntilFinished) {
                Log.d(TAG, "SplashAD onADTick " + millisUntilFinished + "ms");
            }

            @Override
            public void onADExposure() {
                Log.d(TAG, "SplashAD onADExposure");
            }

            @Override
            public void onADLoaded(long expireTimestamp) {
                Log.d(TAG, "SplashAD onADLoaded " + expireTimestamp + "ms");
                // removeContainer may already have nulled s_splashAd, for example after an earlier
                // dismiss.
                if (s_splashAd != null) {
                    s_splashAd.showAd(container);
                }
            }
        }, 0);
        s_splashAd.preLoad();

        // fetchAdOnly only loads; display waits for onADLoaded above.
        s_splashAd.fetchAdOnly();

    }

    /**
     * Reuses a preloaded interstitial that is received and not yet opened. Otherwise it destroys
     * any existing one and loads a new one whose listener shows it as soon as it arrives.
     */
    private static void do_showFullScreenAd() {
        if (s_interstitialAd != null && s_interstitial_ok) {
            s_interstitialAd.show();
            return;
        }

        // Destroys a stale, opened or still-loading interstitial before its reference is
        // overwritten below.
        Adnet.hideFullScreenAd();

        if (fullId == null || fullId.isEmpty()) {
            Log.e(TAG, "fullId is null.");
            return;
        }
        s_interstitial_ok = false;

        s_interstitialAd = new UnifiedInterstitialAD(OpenSDK.s_activity, fullId,
                new UnifiedInterstitialADListener() {
                    @Override
                    public void onADReceive() {
                        s_interstitial_ok = true;
                        // This load was requested for immediate display, so it shows as soon as it
                        // arrives, unlike the preload listener.
                        s_interstitialAd.show();
                    }

                    @Override
                    public void onVideoCached() {
                    }

                    @Override
                    public void onNoAD(AdError error) {
                        Log.e(TAG,
                                String.format(Locale.getDefault(), "FullScreen onNoAD, error code: %d, error msg: %s",
                                        error.getErrorCode(), error.getErrorMsg()));
                    }

                    @Override
                    public void onADOpened() {
                        // Once opened the ad is no longer reusable, so the next showAds(1) loads a
                        // fresh one.
                        s_interstitial_ok = false;
                    }

                    @Override
                    public void onADExposure() {
                    }

                    @Override
                    public void onADClicked() {
                    }

                    @Override
                    public void onADLeftApplication() {
                    }

                    @Override
                    public void onADClosed() {
                    }

                    @Override
                    public void onRenderSuccess() {
                    }

                    @Override
                    public void onRenderFail() {
                    }
                });
        s_interstitialAd.loadAD();

    }

    /**
     * Throttles to one attempt per 30 seconds. With prevFullTime at 1000.0, a call at 1020.5 gives
     * 20.5 < 30, is rejected and keeps the stamp; a call at 1031 passes and stores 1031. The stamp
     * is stored before loading, so a failed load still uses up the window.
     */
    private static void showFullScreenAd() {

        double now = System.currentTimeMillis()/1000.0;
        if (now - prevFullTime < 30) {
            Log.e(TAG, "full time is too frequent");
            return;
        } else {
            prevFullTime = now;
        }
        
        try {
            // Exceptions from SDK construction or show are caught here instead of escaping the
            // UI-thread Runnable.
            do_showFullScreenAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With no interstitial present, only the ready flag is cleared.
     */
    private static void hideFullScreenAd() {
        s_interstitial_ok = false;
        if (s_interstitialAd != null) {
            s_interstitialAd.destroy();
            s_interstitialAd = null;
        }
    }

    /**
     * Same setup as the show path, but onADReceive only marks the ad ready; display happens later
     * through do_showFullScreenAd's first branch. The caller must destroy any previous ad first.
     */
    private static void do_preloadFullScreenAd() {
        if (fullId == null || fullId.isEmpty()) {
            Log.e(TAG, "fullId is null.");
            return;
        }
        s_interstitial_ok = false;

        s_interstitialAd = new UnifiedInterstitialAD(OpenSDK.s_activity, fullId,
                new UnifiedInterstitialADListener() {
                    @Override
                    public void onADReceive() {
                        s_interstitial_ok = true;
                    }

                    @Override
                    public void onVideoCached() {
                    }

                    @Override
                    public void onNoAD(AdError error) {
                        Log.e(TAG,
                                String.format(Locale.getDefault(),
                                        "Preload Fullscreen onNoAD, error code: %d, error msg: %s",
                                        error.getErrorCode(), error.getErrorMsg()));
                    }

                    @Override
                    public void onADOpened() {
                        s_interstitial_ok = false;
                    }

                    @Override
                    public void onADExposure() {
                    }

                    @Override
                    public void onADClicked() {
                    }

                    @Override
                    public void onADLeftApplication() {
                    }

                    @Override
                    public void onADClosed() {
                    }

                    @Override
                    public void onRenderSuccess() {
                    }

                    @Override
                    public void onRenderFail() {
                    }
                });
        s_interstitialAd.loadAD();

    }

    /**
     * The previous interstitial is destroyed before a new reference replaces it.
     */
    private static void preloadFullScreenAd() {
        try {
            Adnet.hideFullScreenAd();
            do_preloadFullScreenAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each accepted call rebuilds the banner from scratch: permission checks, teardown of the old
     * banner and container, a new container window, then a new banner view.
     */
    private static void showBannerAd() {
        double now = System.currentTimeMillis()/1000.0;
        if (now - prevBannerTime < 30) {
            Log.e(TAG, "banner time is too frequent");
            return;
        } else {
            prevBannerTime = now;
        }
        
        Adnet.checkPermissions();

        // Leaves s_container null unless removeView threw, so the block below normally creates a
        // fresh window.
        Adnet.hideBannerAd();

        if (s_wm == null) {
            s_wm = (WindowManager) OpenSDK.s_activity.getSystemService(Context.WINDOW_SERVICE);
        }

        if (s_container == null) {
            WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            s_container = new FrameLayout(OpenSDK.s_activity);
            s_wm.addView(s_container, windowParams);
            // The container starts centred; it moves to bannerPos only when the banner reports
            // exposure.
            Adnet.updateAdView(0);
        }

        try {
            s_bannerAd = new UnifiedBannerView(OpenSDK.s_activity, bannerId, new UnifiedBannerADListener() {

                @Override
                public void onADReceive() {
                }

                @Override
                public void onNoAD(AdError error) {
                    Log.e(TAG,
                            String.format(Locale.getDefault(), "Banner onNoAD, error code: %d, error msg: %s",
                                    error.getErrorCode(), error.getErrorMsg()));
                }

                @Override
                public void onADExposure() {
                    // Posted to the UI thread before the window layout is updated.
                    OpenSDK.s_activity.runOnUiThread(() -> Adnet.updateAdView(bannerPos));
                }

                @Override
                public void onADClosed() {
                }

                @Override
                public void onADClicked() {
                }

                @Override
                public void onADLeftApplication() {
                }
            });
            // The banner is attached to the container before loadAD, so it is already in the
            // hierarchy when content arrives.
            s_container.addView(s_bannerAd);
            s_bannerAd.loadAD();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds new wrap-content, non-focusable params on every call. pos 0 to 6 map to gravities,
     * for example 5 gives BOTTOM|START; any other value leaves gravity at its default. s_wm and
     * s_container must both be set.
     */
    private static void updateAdView(int pos) {
        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
        windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        switch (pos) {
            case 0:
                windowParams.gravity = Gravity.CENTER;
                break;
            case 1:
                windowParams.gravity = Gravity.TOP;
                break;
            case 2:
                windowParams.gravity = Gravity.TOP | Gravity.START;
                break;
            case 3:
                windowParams.gravity = Gravity.TOP | Gravity.END;
                break;

            case 4:
                windowParams.gravity = Gravity.BOTTOM;
                break;

            case 5:
                windowParams.gravity = Gravity.BOTTOM | Gravity.START;
                break;
            case 6:
                windowParams.gravity = Gravity.BOTTOM | Gravity.END;
                break;

            default:
                break;
        }
        s_wm.updateViewLayout(s_container, windowParams);
    }

    /**
     * Order matters: the banner is destroyed, the container is emptied and removed from the
     * window, then the reference is dropped. If nothing is shown, nothing happens.
     */
    private static void hideBannerAd() {

        if (s_bannerAd != null) {
            s_bannerAd.destroy();
            s_bannerAd = null;
        }
        if (s_container != null) {
            s_container.removeAllViews();
            if (s_wm != null) {
                s_wm.removeView(s_container);
            }
            s_container = null;
        }
    }


    /**
     * The preload listener only tracks state: onADLoad sets 1 so do_showRewardAd can show it
     * later, and onReward sets 2. onError just logs and sends the host nothing.
     */
    private static void do_preloadRewardAd() {
        if (rewardId == null || rewardId.isEmpty()) {
            Log.e(TAG, "rewardId is null.");
            return;
        }
        s_rewardVideo_state = 0;
        s_rewardVideoAD = new RewardVideoAD(OpenSDK.s_activity, 
                rewardId,
                new RewardVideoADListener() {

                    @Override
                    public void onVideoComplete() {

                    }

                    @Override
                    public void onVideoCached() {

                    }

                    @Override
                    public void onReward(Map<String, Object> extra) {
                        s_rewardVideo_state = 2;
                    }

                    @Override
                    public void onError(AdError error) {
                        Log.e(TAG, "Preload reward ad onError: " + error.getErrorCode() + " msg: " + error.getErrorMsg());
                    }

                    @Override
                    public void onADShow() {

                    }

                    @Override
                    public void onADLoad() {
                        s_rewardVideo_state = 1;
                    }

                    @Override
                    public void onADExpose() {

                    }

                    @Override
                    public void onADClose() {
                        // Closing without a reward (state 1) sends nothing. A rewarded close sends
                        // AdnetApp.notifyRewardEvent(1, 'coin').
                        if (s_rewardVideo_state == 2) {
                            final int retCode = 1;
                            final String val = "coin";
                            final String jsResult = String.format(Locale.ENGLISH, "AdnetApp.notifyRewardEvent(%d, '%s')", retCode, val);
                            OpenSDK.invokeCallback(jsResult);
                        }
                    }

                    @Override
                    public void onADClick() {
                    }
                }
        );
        s_rewardVideoAD.loadAD();

    }

    /**
     * State is reset and the old reference dropped before a new load replaces it.
     */
    private static void preloadRewardAd() {
        try {
            Adnet.hideRewardAd();
            do_preloadRewardAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    

    /**
     * Shows a preloaded ad only in state 1. State 0, or 2 after a reward was already given, falls
     * through to a fresh load that shows itself on onADLoad.
     */
    private static void do_showRewardAd() {
        if (s_rewardVideoAD != null && s_rewardVideo_state == 1) {
            s_rewardVideoAD.showAD();
            return;
        }

        // Resets the state to 0 and drops the old ad before creating the new one.
        Adnet.hideRewardAd();

        if (rewardId == null || rewardId.isEmpty()) {
            Log.e(TAG, "rewardId is null.");
            return;
        }
        s_rewardVideo_state = 0;
        s_rewardVideoAD = new RewardVideoAD(OpenSDK.s_activity, rewardId, new RewardVideoADListener() {

                    @Override
                    public void onVideoComplete() {
                    }

                    @Override
                    public void onVideoCached() {
                    }

                    @Override
                    public void onReward(Map<String, Object> extra) {
                        s_rewardVideo_state = 2;
                    }

                    @Override
                    public void onError(AdError error) {
                        // Unlike the preload listener, a load or play error here tells the host
                        // AdnetApp.notifyRewardEvent(-1, 'coin').
                        Log.e(TAG, "reward ad onError: " + error.getErrorCode() + " msg: " + error.getErrorMsg());
                        final int retCode = -1;
                        final String val = "coin";
                        final String jsResult = String.format(Locale.ENGLISH, "AdnetApp.notifyRewardEvent(%d, '%s')", retCode, val);
                        OpenSDK.invokeCallback(jsResult);
                    }

                    @Override
                    public void onADShow() {
                    }

                    @Override
                    public void onADLoad() {
                        s_rewardVideo_state = 1;
                        // This load was requested for immediate display, so the ad is shown as
                        // soon as it loads.
                        s_rewardVideoAD.showAD();
                    }

                    @Override
                    public void onADExpose() {
                    }

                    @Override
                    public void onADClose() {
                        if (s_rewardVideo_state == 2) {
                            final int retCode = 1;
                            final String val = "coin";
                            final String jsResult = String.format(Locale.ENGLISH, "AdnetApp.notifyRewardEvent(%d, '%s')", retCode, val);
                            OpenSDK.invokeCallback(jsResult);
                        }
                    }

                    @Override
                    public void onADClick() {
                    }
                });
        s_rewardVideoAD.loadAD();
    }

    /**
     * There is no 30-second throttle here, unlike the banner and full-screen paths; exceptions are
     * caught and printed.
     */
    private static void showRewardAd() {
        try {
            do_showRewardAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the state to 0 and drops the reference; no SDK call is made on the old ad.
     */
    private static void hideRewardAd() {
        s_rewardVideo_state = 0;
        if (s_rewardVideoAD != null) {
            s_rewardVideoAD = null;
        }
    }
}
