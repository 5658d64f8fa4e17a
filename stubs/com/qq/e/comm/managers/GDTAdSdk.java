// Stand-in for Tencent's GDT ad SDK, whose ad service can't be reached here: only what Adnet calls.
package com.qq.e.comm.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.qq.e.comm.util.AdError;

public class GDTAdSdk {
    private static final String TAG = "GDTAdSdk";
    private static String s_appId;

    public static void init(Context context, String appId) {
        Log.d(TAG, "init " + appId);
        s_appId = appId;
    }

    /** Stand-in only: the error every load answers until init has had an app id, else null. */
    public static AdError noAdError() {
        if (s_appId == null || s_appId.isEmpty()) {
            return new AdError(1, "no ad: GDTAdSdk.init has had no app id");
        }
        return null;
    }

    /** Stand-in only: callbacks come on the main thread, as the SDK's do. */
    public static void post(Runnable callback, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(callback, delayMillis);
    }
}
