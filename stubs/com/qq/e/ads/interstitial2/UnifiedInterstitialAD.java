// Stand-in for Tencent's GDT ad SDK, whose ad service can't be reached here: only what Adnet calls.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.util.Log;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {
    private static final String TAG = "GDTAdSdk";
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private boolean destroyed;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        Log.d(TAG, "UnifiedInterstitialAD loadAD " + posId);
        final AdError error = GDTAdSdk.noAdError();
        GDTAdSdk.post(() -> {
            if (destroyed) {
                return;
            }
            if (error != null) {
                listener.onNoAD(error);
            } else {
                listener.onADReceive();
            }
        }, 0);
    }

    /**
     * Only posts onADOpened and onADExposure and displays nothing, where the real SDK shows the ad
     * on screen.
     */
    public void show() {
        Log.d(TAG, "UnifiedInterstitialAD show " + posId);
        GDTAdSdk.post(() -> {
            if (!destroyed) {
                listener.onADOpened();
                listener.onADExposure();
            }
        }, 0);
    }

    public void destroy() {
        Log.d(TAG, "UnifiedInterstitialAD destroy " + posId);
        destroyed = true;
    }
}
