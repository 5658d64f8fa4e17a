// Stand-in for Tencent's GDT ad SDK, whose ad service can't be reached here: only what Adnet calls.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {
    private static final String TAG = "GDTAdSdk";
    private final String posId;
    private final UnifiedBannerADListener listener;
    private boolean destroyed;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * Answers only from the app id given to init, without the network ad request the real SDK
     * makes.
     */
    public void loadAD() {
        Log.d(TAG, "UnifiedBannerView loadAD " + posId);
        final AdError error = GDTAdSdk.noAdError();
        GDTAdSdk.post(() -> {
            if (destroyed) {
                return;
            }
            if (error != null) {
                listener.onNoAD(error);
            } else {
                listener.onADReceive();
                listener.onADExposure();
            }
        }, 0);
    }

    public void destroy() {
        Log.d(TAG, "UnifiedBannerView destroy " + posId);
        destroyed = true;
    }
}
