// Stand-in for Tencent's GDT ad SDK, whose ad service can't be reached here: only what Adnet calls.
package com.qq.e.ads.rewardvideo;

import com.qq.e.comm.util.AdError;

import java.util.Map;

public interface RewardVideoADListener {
    void onADLoad();

    void onVideoCached();

    void onADShow();

    void onADExpose();

    void onReward(Map<String, Object> extra);

    void onADClick();

    void onVideoComplete();

    void onADClose();

    void onError(AdError error);
}
