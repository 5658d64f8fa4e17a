// Stand-in for Tencent's GDT ad SDK, whose ad service can't be reached here: only what Adnet calls.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.util.Log;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.util.Collections;

public class RewardVideoAD {
    private static final String TAG = "GDTAdSdk";
    private final String posId;
    private final RewardVideoADListener listener;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        Log.d(TAG, "RewardVideoAD loadAD " + posId);
        final AdError error = GDTAdSdk.noAdError();
        GDTAdSdk.post(() -> {
            if (error != null) {
                listener.onError(error);
            } else {
                listener.onADLoad();
                listener.onVideoCached();
            }
        }, 0);
    }

    /**
     * Fires show through close at once with an empty reward map; the real SDK plays the video
     * before rewarding.
     */
    public void showAD() {
        Log.d(TAG, "RewardVideoAD showAD " + posId);
        GDTAdSdk.post(() -> {
            listener.onADShow();
            listener.onADExpose();
            listener.onVideoComplete();
            listener.onReward(Collections.emptyMap());
            listener.onADClose();
        }, 0);
    }
}
