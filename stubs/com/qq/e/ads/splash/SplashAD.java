// Stand-in for Tencent's GDT ad SDK, whose ad service can't be reached here: only what Adnet calls.
package com.qq.e.ads.splash;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

public class SplashAD {
    private static final String TAG = "GDTAdSdk";
    private static final long EXPIRE_MILLIS = 30 * 60 * 1000;
    private static final long SHOW_MILLIS = 5000;
    private final Context context;
    private final String posId;
    private final SplashADListener listener;

    /**
     * fetchDelay is ignored here; the real SDK uses it as the time limit for fetching an ad.
     */
    public SplashAD(Context context, String posId, SplashADListener listener, int fetchDelay) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    public void preLoad() {
        Log.d(TAG, "SplashAD preLoad " + posId);
    }

    public void fetchAdOnly() {
        Log.d(TAG, "SplashAD fetchAdOnly " + posId);
        final AdError error = GDTAdSdk.noAdError();
        GDTAdSdk.post(() -> {
            if (error != null) {
                listener.onNoAD(error);
            } else {
                listener.onADLoaded(SystemClock.elapsedRealtime() + EXPIRE_MILLIS);
            }
        }, 0);
    }

    public void showAd(ViewGroup container) {
        Log.d(TAG, "SplashAD showAd " + posId);
        container.addView(new View(context));
        GDTAdSdk.post(() -> {
            listener.onADPresent();
            listener.onADExposure();
        }, 0);
        GDTAdSdk.post(listener::onADDismissed, SHOW_MILLIS);
    }
}
